/*
 * Hibernate UserType that stores an enum in one VARCHAR column as its constant name and reads it
 * back with Enum.valueOf. Enum constants are immutable singletons, so equality is identity,
 * isMutable is false, and deepCopy, disassemble, assemble and replace all return the value itself.
 * The constructor is protected, so each subclass fixes the enum class that returnedClass reports.
 */
package com.taltatro.server.base.persistence.history;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.HibernateException;
import org.hibernate.usertype.UserType;

/**
 * 以枚举名保存枚举值的Hibernate类型
 */
public class EnumOperationType<E extends Enum<E>> implements UserType {
	private final Class<E> clazz;

	protected EnumOperationType(Class<E> clazz) {
		this.clazz = clazz;
	}

	public int[] sqlTypes() {
		return new int[] { Types.VARCHAR };
	}

	public Class<E> returnedClass() {
		return clazz;
	}

	public boolean equals(Object x, Object y) throws HibernateException {
		return x == y;
	}

	public int hashCode(Object x) throws HibernateException {
		return x.hashCode();
	}

	public Object nullSafeGet(ResultSet rs, String[] names, Object owner) throws HibernateException, SQLException {
		String name = rs.getString(names[0]);
		// A NULL column maps to null. A stored name that matches no constant makes Enum.valueOf
		// throw IllegalArgumentException, so renaming a constant breaks reading rows written
		// earlier.
		return rs.wasNull() || name == null ? null : Enum.valueOf(clazz, name);
	}

	public void nullSafeSet(PreparedStatement st, Object value, int index) throws HibernateException, SQLException {
		if (value == null) {
			st.setNull(index, Types.VARCHAR);
		} else {
			// Writes name(), not ordinal(), so reordering the constants keeps stored data valid,
			// while renaming one does not.
			st.setString(index, ((Enum<?>) value).name());
		}
	}

	public Object deepCopy(Object value) throws HibernateException {
		return value;
	}

	public boolean isMutable() {
		return false;
	}

	public Serializable disassemble(Object value) throws HibernateException {
		return (Serializable) value;
	}

	public Object assemble(Serializable cached, Object owner) throws HibernateException {
		return cached;
	}

	public Object replace(Object original, Object target, Object owner) throws HibernateException {
		return original;
	}
}
