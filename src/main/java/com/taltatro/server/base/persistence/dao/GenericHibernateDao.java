/*
 * Generic data access for one entity type T with primary key PK, running HQL, Criteria and native
 * SQL against a single Hibernate Session that is fetched when the object is constructed. T is read
 * from the subclass's generic superclass, so instances must come from a subclass that fixes the
 * type arguments. Single-entity writes flush right away so their SQL runs inside the call. The
 * bulk HQL delete and update methods record history through HistoryQueryListener only when
 * log.query.switch is "on" and at least one row changed. The table and raw JDBC methods use
 * connections from the session factory's ConnectionProvider instead of the Session.
 */
package com.taltatro.server.base.persistence.dao;

import com.taltatro.common.objects.UserEntity;
import com.taltatro.common.resource.CommonProperties;
import com.taltatro.server.base.persistence.event.HistoryQueryListener;
import com.taltatro.server.base.persistence.event.PostDeleteQueryListener;
import com.taltatro.server.base.persistence.event.PostUpdateQueryListener;
import com.taltatro.server.base.persistence.event.QueryImpl;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Criteria;
import org.hibernate.LockMode;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.connection.ConnectionProvider;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.Expression;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.type.Type;

public class GenericHibernateDao<T extends Serializable, PK extends Serializable>
		implements GenericDao<T, PK> {

	/**
	 * Instantiating this class directly makes getGenericSuperclass return Object, which is not a
	 * ParameterizedType, so the cast throws ClassCastException; a subclass such as "extends
	 * GenericHibernateDao<User, String>" yields User here.
	 */
	public GenericHibernateDao() {
		this.entityClass = (Class<T>) ((ParameterizedType) getClass()
				.getGenericSuperclass()).getActualTypeArguments()[0];
		session = HibernateSessionFactory.getSession();
		// This replaces the "off" field default, because field initializers run before the
		// constructor body; if the property is null, every history check below sees null and skips
		// logging.
		logQuerySwitch = CommonProperties.getStringProperty("log.query.switch");
	}

	/**
	 * The first type argument of the subclass, used as the root of every Criteria, get, load and
	 * "from" query.
	 */
	protected Class<T> entityClass;

	/**
	 * The session shared by every method; nothing in this class closes or clears it except
	 * clear().
	 */
	protected Session session;
	protected String logQuerySwitch = "off";

	/**
	 * Returns null when no row has this id.
	 */
	public T getById(PK id) {
		return (T) this.session.get(this.entityClass, id);
	}

	/**
	 * The flush runs only when an entity was found, so pending changes in the session are written
	 * after the lock is taken.
	 */
	public T getByIdWithLock(PK id, LockMode lock) {
		T t = (T) this.session.get(this.entityClass, id, lock);
		if (t != null) {
			flush();
		}

		return t;
	}

	/**
	 * Hibernate's load may return an uninitialized proxy without querying, so a missing row shows
	 * up as an exception on first access rather than as null.
	 */
	public T loadById(PK id) {
		return (T) this.session.load(this.entityClass, id);
	}

	public T loadByIdWithLock(PK id, LockMode lock) {
		T t = (T) this.session.load(this.entityClass, id, lock);
		if (t != null) {
			flush();
		}

		return t;
	}

	/**
	 * Builds HQL from the fully qualified class name, e.g. "from com.x.User", which loads every
	 * row of the table.
	 */
	public List<T> loadAll() {
		List<T> list = this.session.createQuery(
				new StringBuilder("from ").append(this.entityClass.getName())
						.toString()).list();

		return list;
	}

	/**
	 * pageNo is 1-based: pageNo 3 with pageSize 20 skips 40 rows and returns rows 41 to 60.
	 */
	public List<T> findList(int pageNo, int pageSize) {
		List<T> list = this.session
				.createCriteria(this.entityClass)
				.setFirstResult(((pageNo - 1) * pageSize))
				.setMaxResults(pageSize).list();

		return list;
	}

	public List<T> findList(int pageNo, int pageSize, Order order) {
		List<T> list = this.session
				.createCriteria(this.entityClass)
				.setFirstResult(((pageNo - 1) * pageSize))
				.setMaxResults(pageSize).addOrder(order).list();

		return list;
	}

	/**
	 * sql is a raw SQL fragment added to the WHERE clause through sqlRestriction; a null order
	 * picks the branch that adds no ordering.
	 */
	public List<T> findList(int pageNo, int pageSize, String sql, Order order) {
		if (order == null) {
			List<T> list = this.session
					.createCriteria(this.entityClass)
					.setFirstResult(((pageNo - 1) * pageSize))
					.setMaxResults(pageSize)
					.add(Expression.sqlRestriction(sql)).list();
			return list;
		} else {
			List<T> list = this.session
					.createCriteria(this.entityClass)
					.setFirstResult(((pageNo - 1) * pageSize))
					.setMaxResults(pageSize)
					.add(Expression.sqlRestriction(sql)).addOrder(order).list();

			return list;
		}
	}

	/**
	 * Criteria row-count projection; a null result is reported as 0.
	 */
	public int getCount() {
		Number count = (Number) this.session.createCriteria(this.entityClass)
				.setProjection(Projections.rowCount()).uniqueResult();
		if (count == null) {
			return 0;
		} else
			return count.intValue();
	}

	/**
	 * Same count, narrowed by a raw SQL restriction and returned as a long.
	 */
	public long getCountForLog(String sql) {
		Long count = (Long) this.session.createCriteria(this.entityClass)
				.add(Expression.sqlRestriction(sql))
				.setProjection(Projections.rowCount()).uniqueResult();
		if (count == null) {
			return 0;
		} else
			return count.longValue();
	}

	/**
	 * Flushing after each write sends the SQL now, so constraint errors surface in this call and
	 * not at a later flush.
	 */
	public void update(T entity) {
		this.session.update(entity);
		flush();

	}

	public void updateWithLock(T entity, LockMode lock) {
		this.session.update(entity);
		this.session.lock(entity, lock);
		flush();
	}

	public void save(T entity) {
		this.session.save(entity);
		flush();

	}

	public void saveOrUpdate(T entity) {
		this.session.saveOrUpdate(entity);
		flush();

	}

	/**
	 * All entities are queued first and flushed once at the end, so the writes go out in one
	 * flush.
	 */
	public void saveOrUpdateAll(Collection<T> entities) {
		for (T t : entities) {
			this.session.saveOrUpdate(t);
		}
		flush();
	}

	public void delete(T entity) {
		this.session.delete(entity);
		flush();

	}

	/**
	 * loadById supplies a proxy for delete, and delete already flushes; the second flush finds
	 * nothing left to write unless other changes are pending.
	 */
	public void deleteByKey(PK id) {
		delete(loadById(id));
		flush();
	}

	/**
	 * The flush happens before the loop, so these deletions stay queued in the session until its
	 * next flush.
	 */
	public void deleteAll(Collection<T> entities) {
		flush();
		for (T entity : entities) {
			this.session.delete(entity);
		}
	}

	/**
	 * Returns the session-managed copy, not the argument; no flush is done here.
	 */
	public T merge(T entity) {
		return (T) this.session.merge(entity);
	}

	/**
	 * Runs a bulk HQL statement; the affected-row count is discarded.
	 */
	public void createQuery(String hql) {
		Query query = this.session.createQuery(hql);
		query.executeUpdate();
	}

	/**
	 * Values bind to positional parameters starting at index 0, one per array element.
	 */
	public void createQuery(String hql, Object[] values) {
		Query query = this.session.createQuery(hql);
		for (int i = 0; i < values.length; i++) {
			query.setParameter(i, values[i]);
		}
		query.executeUpdate();
	}

	/**
	 * names[i] pairs with values[i]; names must be at least as long as values. An array value is
	 * bound as a list, e.g. to "in (:ids)".
	 */
	public void createQuery(String hql, String[] names, Object[] values) {
		Query query = this.session.createQuery(hql);
		for (int i = 0; i < values.length; i++) {
			// 数组按列表绑定，如 in (:ids)
			if (values[i] instanceof Object[]) {
				query.setParameterList(names[i], (Object[]) values[i]);
			} else {
				query.setParameter(names[i], values[i]);
			}
		}
		query.executeUpdate();
	}

	/**
	 * The entity is read before the bulk delete so the history listener can receive its state from
	 * before the row is gone; hql must declare the named parameter idName, while history is always
	 * recorded under the property name "id".
	 */
	public void deleteQueryObject(String hql, String idName, String id,
			UserEntity userEntity) {
		Query query = session.createQuery(hql);
		Object obj = session.get(entityClass, id);
		query.setParameter(idName, id);
		int count = query.executeUpdate();
		// When no row was deleted, nothing is logged.
		if (count < 1)
			return;
		if (logQuerySwitch != null && logQuerySwitch.equalsIgnoreCase("on")) {
			PostDeleteQueryListener listener = new HistoryQueryListener();
			QueryImpl impl = new QueryImpl(listener);
			impl.deletQueryById(session, "id", id, obj, userEntity);
		}
	}

	/**
	 * ids bind to positional parameters in array order, and objs[i] holds the entity for ids[i],
	 * or null when it is absent, read before the delete runs.
	 */
	public void deleteQueryObject(String hql, String[] ids,
			UserEntity userEntity) {
		Query query = session.createQuery(hql);
		int len = ids.length;
		Object[] objs = new Object[ids.length];
		for (int i = 0; i < len; i++) {
			query.setParameter(i, ids[i]);
			objs[i] = session.get(entityClass, ids[i]);
		}
		int count = query.executeUpdate();
		if (count < 1)
			return;
		if (logQuerySwitch != null && logQuerySwitch.equalsIgnoreCase("on")) {
			PostDeleteQueryListener listener = new HistoryQueryListener();
			QueryImpl impl = new QueryImpl(listener);
			impl.deleteQueryByIds(session, "id", ids, objs, userEntity);
		}

	}

	/**
	 * props[i] names the parameter that values[i] binds to; history gets the entity's simple class
	 * name and these pairs instead of loaded entities.
	 */
	public void deleteQueryObject(String hql, String[] props, String[] values,
			UserEntity userEntity) {
		Query query = session.createQuery(hql);
		int len = props.length;
		for (int i = 0; i < len; i++)
			query.setParameter(props[i], values[i]);
		int count = query.executeUpdate();
		if (count < 1)
			return;
		if (logQuerySwitch != null && logQuerySwitch.equalsIgnoreCase("on")) {
			PostDeleteQueryListener listener = new HistoryQueryListener();
			QueryImpl impl = new QueryImpl(listener);
			impl.deleteQueryByProps(session, props, values,	entityClass.getSimpleName(), userEntity);
		}
	}

	/**
	 * props and values are paired by index as named parameters; the entity for id is read only
	 * after at least one row changed and only when logging is on.
	 */
	public void updateQueryObject(String hql, String id, String[] props,
			String[] values, UserEntity userEntity) {
		Query query = session.createQuery(hql);
		int len = props.length;
		for (int i = 0; i < len; i++) {
			query.setParameter(props[i], values[i]);
		}
		int count = query.executeUpdate();
		if (count < 1)
			return;

		if (logQuerySwitch != null && logQuerySwitch.equalsIgnoreCase("on")) {
			Object obj = session.get(entityClass, id);
			PostUpdateQueryListener listener = new HistoryQueryListener();
			QueryImpl impl = new QueryImpl(listener);
			impl.updateQueryById(session, userEntity, id, props, values, obj);
		}
	}

	/**
	 * 这个方法用来处理表操作，如建表等；表已存在时不执行sql
	 * 
	 * @param sTableName
	 *            表名称
	 * @param sSQL
	 *            表操作sql
	 * @return ncheck 0 操作成功 -1 数据库操作错误 -2 表已存在
	 */
	public int oprateTable(String sTableName, String sSQL) {
		// Worked case: an existing table returns -2 from inside try, and finally still closes the
		// connection.
		Connection conn = null;
		Statement statement = null;
		int ncheck = -1;
		try {
			// 取数据库连接
			SessionFactoryImplementor sfi = (SessionFactoryImplementor) (session
					.getSessionFactory());
			ConnectionProvider cp = sfi.getConnectionProvider(); // hibernate 取连接
			// This connection comes from the provider and not from the Session, so it commits
			// separately from the session's transaction.
			conn = cp.getConnection();
			// 检查表名是否存在
			boolean checkTableExist = checkTableExist(conn, sTableName);
			if (checkTableExist)
				return -2;
			statement = conn.createStatement();
			statement.executeUpdate(sSQL);
			// This commits the table SQL together with whatever is pending on this connection.
			conn.commit();
			// 0 is set only after commit succeeds; any SQLException leaves the -1 default.
			ncheck = 0;
		} catch (SQLException e) {
			// 操作失败 回滚
			try {
				conn.rollback();// 回滚事务
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		} finally {
			try {
				if (conn != null)
					conn.close();
				if (null != statement) {
					statement.close();
				}
			} catch (SQLException e) {
			}
		}
		return ncheck;
	}

	/**
	 * 这个方法用来处理表操作，如建表等；表已存在时不执行sql
	 * 
	 * @param conn
	 *            connection
	 * @param sTableName
	 *            表名称
	 * @param sSQL
	 *            表操作sql
	 * @return ncheck 0 操作成功 -1 数据库操作错误 -2 表已存在
	 */
	public int oprateTable(Connection conn, String sTableName, String sSQL) {
		// The caller owns conn: this method commits or rolls back on it but never closes it.
		Statement statement = null;
		int ncheck = -1;
		try {
			// 检查表名是否存在
			boolean checkTableExist = checkTableExist(conn, sTableName);
			if (checkTableExist)
				return -2;
			statement = conn.createStatement();
			statement.executeUpdate(sSQL);
			conn.commit();
			ncheck = 0;
		} catch (SQLException e) {
			// 操作失败 回滚
			try {
				conn.rollback();// 回滚事务
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		} finally {
			try {
				if (null != statement) {
					statement.close();
				}
			} catch (SQLException e) {
			}
		}
		return ncheck;
	}

	/**
	 * 这个方法用来检查table是否存在
	 * 
	 * @param conn
	 * @param tableName
	 *            表名
	 * @return
	 */
	private boolean checkTableExist(Connection conn, String tableName) {
		boolean bCheck = false;
		DatabaseMetaData meta = null;
		ResultSet rs = null;
		try {
			meta = conn.getMetaData();
			rs = meta.getTables(null, null, tableName,
					new String[] { "TABLE" });
			if (rs.next()) {
				bCheck = true;
			} else
				bCheck = false;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return bCheck;
	}

	/**
	 * uniqueResult returns null when no row matches and throws when more than one does.
	 */
	public T findEntity(String hsql) {
		Query query = this.session.createQuery(hsql);
		return (T) query.uniqueResult();
	}

	/**
	 * Binds value as a string to the named parameter name.
	 */
	public T findEntity(String hsql, String name, String value) {
		Query query = this.session.createQuery(hsql).setString(name, value);
		return (T) query.uniqueResult();
	}

	public List<T> findEntities(String hsql) {
		Query query = this.session.createQuery(hsql);
		return query.list();
	}

	public List<T> findEntities(String hsql, String name, String value) {
		Query query = this.session.createQuery(hsql).setString(name, value);
		return query.list();
	}

	/**
	 * 命名参数 name 按集合绑定，如 in (:ids)
	 */
	public List<T> findEntites(String hsql, String name, Collection values) {
		// Binds every element of values to the one named parameter, expanding it for "in (:name)".
		Query query = this.session.createQuery(hsql).setParameterList(name, values);
		return query.list();
	}

	/**
	 * 原生SQL分页查询：pageNo 从1开始，结果按 alias 映射为 cls 实体
	 */
	public List<T> findEntitesBySQL(String sql, Object[] values, String alias,
			Class cls, int pageNo, int pageSize) {
		// Worked case: pageNo 2 with pageSize 10 skips 10 rows; each row is mapped to cls under
		// the SQL alias.
		Query query = this.session.createSQLQuery(sql).addEntity(alias, cls);
		for (int i = 0; i < values.length; i++) {
			query.setParameter(i, values[i]);
		}
		query.setFirstResult((pageNo - 1) * pageSize);
		query.setMaxResults(pageSize);
		return query.list();
	}

	/**
	 * 原生SQL计数（select count(*) ...），参数按位置绑定
	 */
	public Long getCountBySQL(String sql, Object[] values) {
		Query query = this.session.createSQLQuery(sql);
		for (int i = 0; i < values.length; i++) {
			query.setParameter(i, values[i]);
		}
		// Casting to Number first covers drivers that return BigInteger or BigDecimal for
		// count(*).
		return ((Number) query.uniqueResult()).longValue();
	}

	public List<T> findEntites(String hsql, Object[] values) {
		Query query = this.session.createQuery(hsql);
		for (int i = 0; i < values.length; i++) {
			query.setParameter(i, values[i]);
		}
		List list = query.list();
		return list;
	}

	public List createQueryList(String hsql) {
		Query query = this.session.createQuery(hsql);
		List list = query.list();
		return list;
	}

	public List createQueryList(String hsql, Object[] values) {
		Query query = this.session.createQuery(hsql);
		for (int i = 0; i < values.length; i++) {
			query.setParameter(i, values[i]);
		}
		List list = query.list();
		return list;
	}

	public T findEntity(String hsql, Object[] values) {
		Query query = this.session.createQuery(hsql);
		for (int i = 0; i < values.length; i++) {
			query.setParameter(i, values[i]);
		}
		return (T) query.uniqueResult();
	}

	/**
	 * start is a 0-based row offset, not a page number; number is the maximum row count.
	 */
	public List<T> findEntites(String hsql, int start, int number) {
		Query query = this.session.createQuery(hsql);
		query.setFirstResult(start);
		query.setMaxResults(number);
		List list = query.list();
		return list;
	}

	public List<T> findEntites(String hsql, int start, int number,
			Object[] values) {
		Query query = this.session.createQuery(hsql);
		for (int i = 0; i < values.length; i++) {
			query.setParameter(i, values[i]);
		}
		query.setFirstResult(start);
		query.setMaxResults(number);
		return query.list();
	}

	/**
	 * named query <xxx.hbm.xml> <query name="MyQZ5MVWMaterial"> from
	 * MyQZ5MVWMaterial <query>
	 */
	public List<T> findByNamedQuery(String queryName) {
		return this.session.getNamedQuery(queryName).list();
	}

	public List<T> findByNamedQuery(String queryName, Object[] values) {
		// The named query is defined in mapping files; values bind positionally from index 0.
		Query query = this.session.getNamedQuery(queryName);
		for (int i = 0; i < values.length; i++) {
			query.setParameter(i, values[i]);
		}
		return query.list();
	}

	public List<T> findByNamedQueryAndNamedParam(String queryName,
			String[] paramNames, Object[] values) {
		Query query = this.session.getNamedQuery(queryName);
		// The loop runs over paramNames, so values must be at least as long.
		for (int i = 0; i < paramNames.length; i++) {
			query.setParameter(paramNames[i], values[i]);
		}
		return query.list();
	}

	public Iterator iterate(String queryString) {
		// Hibernate's iterate fetches identifiers first and then loads each entity as the iterator
		// reaches it.
		return this.session.createQuery(queryString).iterate();
	}

	public Iterator iterate(String queryString, Object[] values) {
		Query query = this.session.createQuery(queryString);
		for (int i = 0; i < values.length; i++) {
			query.setParameter(i, values[i]);
		}

		return query.iterate();
	}

	/**
	 * Create Object Query.
	 */
	@Override
	public DetachedCriteria createDetachedCriteria() {
		return DetachedCriteria.forClass(this.entityClass);
	}

	@Override
	public Criteria createCriteria() {
		// The detached criteria is bound to this DAO's session for immediate execution.
		return createDetachedCriteria().getExecutableCriteria(session);
	}

	/**
	 * Object Query.
	 */
	@Override
	public List<T> findByCriteria(DetachedCriteria criteria) {
		return criteria.getExecutableCriteria(this.session).list();
	}

	@Override
	public List<T> findByCriteria(DetachedCriteria criteria, int firstResult,
			int maxResults) {

		return criteria.getExecutableCriteria(this.session)
				.setFirstResult(firstResult).setMaxResults(maxResults).list();
	}

	@Override
	public List<T> findByCriteria(Criterion... criterion) {
		// Null criteria are skipped, so callers can pass optional conditions without filtering
		// them first.
		Criteria crit = this.session.createCriteria(this.entityClass);
		for (Criterion c : criterion) {
			if (c != null) {
				crit.add(c);
			}
		}
		return crit.list();
	}

	public Integer getRowCount(DetachedCriteria criteria) {
		// The projection is set on the caller's criteria object, so reusing it later still returns
		// a count.
		criteria.setProjection(Projections.rowCount());

		List list = findByCriteria(criteria, 0, 1);

		return (Integer) list.get(0);
	}

	public Object getStatValue(DetachedCriteria criteria, String propertyName,
			String StatName) {
		// StatName is compared in lower case, so "MAX" and "max" both select max; any name other
		// than max, min, avg or sum returns null without querying.
		if (StatName.toLowerCase().equals("max")) {
			criteria.setProjection(Projections.max(propertyName));
		} else if (StatName.toLowerCase().equals("min")) {
			criteria.setProjection(Projections.min(propertyName));
		} else if (StatName.toLowerCase().equals("avg")) {
			criteria.setProjection(Projections.avg(propertyName));
		} else {
			if (!(StatName.toLowerCase().equals("sum")))
				return null;
			criteria.setProjection(Projections.sum(propertyName));
		}

		// Only the first result row is fetched, which holds the single aggregate value.
		List list = findByCriteria(criteria, 0, 1);

		return list.get(0);
	}

	/**
	 * Example query.
	 */
	@Override
	public List<T> findByExample(T entity) {
		Criteria crit = this.session.createCriteria(this.entityClass);
		// String properties match case-insensitively as substrings (LIKE %value%), numeric
		// properties equal to zero are excluded, and Hibernate's Example also skips null
		// properties.
		Example example = Example.create(entity);
		example.ignoreCase().enableLike(MatchMode.ANYWHERE);
		example.excludeZeroes();
		crit.add(example);
		return crit.list();
	}

	/**
	 * Runs a native SQL update; the affected-row count is discarded.
	 */
	public void createSQLQuery(String sql) {
		SQLQuery query = session.createSQLQuery(sql);
		query.executeUpdate();
	}

	public void createSQLQuery(String sql, Object[] values) {
		SQLQuery query = session.createSQLQuery(sql);
		for (int i = 0; i < values.length; i++) {
			query.setParameter(i, values[i]);
		}
		query.executeUpdate();
	}

	public void createSQLQuery(String sql, String[] names, Object[] values) {
		SQLQuery query = session.createSQLQuery(sql);
		for (int i = 0; i < values.length; i++) {
			// The loop runs over values, so names must be at least as long.
			query.setParameter(names[i], values[i]);
		}
		query.executeUpdate();
	}

	public void deleteEntityBySQL(Connection connection, String sql,
			String[] values) throws SQLException {
		PreparedStatement stmt = null;
		try {
			// The caller's connection is used as given: this method neither commits nor closes it,
			// and exceptions other than from close propagate.
			stmt = connection.prepareStatement(sql);
			int len = values.length;
			for (int i = 0; i < len; i++) {
				// JDBC parameters are 1-based, so values[0] binds to the first "?".
				stmt.setString(i + 1, values[i]);
			}

			stmt.executeUpdate();
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
			}
		}
	}

	@Deprecated
	public Object[][] findObjectsBySQL(String sql, String[] values,
			String[] columns) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Object[][] objs = null;

		try {
			SessionFactoryImplementor sfi = (SessionFactoryImplementor) session
					.getSessionFactory();
			ConnectionProvider cp = sfi.getConnectionProvider();
			conn = cp.getConnection();
			stmt = conn.prepareStatement(sql);
			// Every value binds as a string, in order.
			int len = values.length;
			for (int i = 0; i < len; i++) {
				stmt.setString(i + 1, values[i]);
			}
			rs = stmt.executeQuery();
			len = columns.length;
			// An empty columns array means every result column is read, named from the result-set
			// metadata in select order.
			if (0 == len) {
				ResultSetMetaData rsm = rs.getMetaData();
				len = rsm.getColumnCount();
				columns = new String[len];
				for (int i = 0; i < len; i++) {
					columns[i] = rsm.getColumnName(i + 1);
					String column = rsm.getColumnName(i + 1);
					// 如果是别名需要用这种方式来处理
					if (column.lastIndexOf(" ") > 0) {
						String[] strs = column.split(" ");
						column = strs[strs.length - 1];
					}
				}
			}
			Object[] rsArray = null;
			ArrayList<Object[]> list = new ArrayList<Object[]>();
			while (rs.next()) {
				rsArray = new Object[len];
				for (int i = 0; i < len; i++) {
					// Each value is fetched by column name, so row arrays follow the order of
					// columns.
					rsArray[i] = rs.getObject(columns[i]);
				}
				list.add(rsArray);
			}
			int size = list.size();
			// With no rows this returns an empty array, not null.
			objs = list.toArray(new Object[size][]);
		} finally {
			try {
				if (conn != null)
					conn.close();
				if (stmt != null)
					stmt.close();
				if (rs != null)
					rs.close();
			} catch (SQLException e) {
			}
		}
		return objs;
	}

	public List<T> findEntites(String sql, Object[] values, String param,
			Class cls) {
		// Native SQL whose rows are mapped to entity class cls under the SQL alias param.
		Query query = this.session.createSQLQuery(sql).addEntity(param, cls);
		for (int i = 0; i < values.length; i++) {
			query.setParameter(i, values[i]);
		}
		List list = query.list();
		return list;
	}

	/**
	 * 同 findEntites(sql, values, param, cls)：原生SQL查询，结果按 alias 映射为 cls 实体
	 */
	public List<T> findEntitesBySQL(String sql, Object[] values, String alias,
			Class cls) {
		return findEntites(sql, values, alias, cls);
	}

	public List findEntitesBySQL(String sql, Object[] values,
			Map<String, Type> map) {
		SQLQuery s = this.session.createSQLQuery(sql);
		for (int i = 0; i < values.length; i++) {
			s.setParameter(i, values[i]);
		}
		// Each key becomes a scalar column with the mapped Hibernate type; the column order in
		// each result row follows the map's key iteration order.
		Iterator itor = map.keySet().iterator();
		while (itor.hasNext()) {
			String key = (String) itor.next();
			Type value = map.get(key);
			s.addScalar(key, value);
		}
		List list = s.list();
		return list;
	}

	public boolean hasValue(String tableName, HashMap<String, String> valueMaps) {
		boolean res = false;
		// An empty table name or an empty condition map returns false without querying.
		if (tableName == null || tableName.equals("")
				|| valueMaps.size() == 0) {
			return res;
		}
		// "where 1=1" lets every condition be appended as " and key = ?"; for keys a and b this
		// gives "select cmoid from T where 1=1 and a = ? and b = ?". The table must have a cmoid
		// column.
		String sql = new StringBuilder("select cmoid from ").append(tableName).append(" where 1=1 ").toString();
		// 条件值以参数方式绑定
		List<String> params = new ArrayList<String>();
		Set<String> keys = valueMaps.keySet();
		Iterator<String> it = keys.iterator();
		while (it.hasNext()) {
			String key = it.next();
			String value = valueMaps.get(key);
			// Table name and keys are concatenated into the SQL; only the values are bound as
			// parameters.
			sql =  new StringBuilder(sql).append(" and ").append(key).append(" = ?").toString();
			params.add(value);
		}
		Query q = this.session.createSQLQuery(sql);
		for (int i = 0; i < params.size(); i++) {
			// Parameters bind in the same order the keys were appended, positions from 0.
			q.setString(i, params.get(i));
		}
		List l = q.list();
		res = l.size() == 0 ? false : true;

		return res;
	}

	public void lock(T entity, LockMode lockMode) {
		session.lock(entity, lockMode);
	}

	public void flush() {
		session.flush();
	}
	public void clear() {
		// Detaches every entity in the shared session and drops changes not yet flushed.
		session.clear();
	}
}
