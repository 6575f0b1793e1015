package oracle.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Logger;

/**
 * Stand-in for the Oracle JDBC driver (no Oracle database runs here): it serves
 * {@code jdbc:oracle:...} URLs from an embedded H2 database in Oracle mode, kept in
 * {@code <plm.db.dir>/<sid>} (default {@code data/}, relative to the working directory).
 * It adds only what H2 lacks and the code's SQL uses: whole numbers come back as Oracle's
 * NUMBER ({@link BigDecimal}), the product name is "Oracle", {@code get_uuid()} and the
 * dictionary view {@code USER_TAB_COLUMNS}. The first connection of a process runs the schema
 * script {@code properties/schema.sql} (idempotent), which creates the tables that are missing.
 */
public class OracleDriver implements Driver {

	private static final String SCHEMA_SCRIPT = "properties/schema.sql";

	private static final Set<String> prepared = new HashSet<String>();

	static {
		try {
			DriverManager.registerDriver(new OracleDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** Oracle's sys_guid() as text: 32 upper-case hex digits. */
	public static String getUuid() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith("jdbc:oracle:");
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String sid = url.substring(url.lastIndexOf(url.contains("/") ? '/' : ':') + 1);
		String dir = System.getProperty("plm.db.dir", "data");
		String h2Url = "jdbc:h2:file:./" + dir + "/" + sid + ";MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;AUTO_SERVER=TRUE";
		Connection conn = DriverManager.getConnection(h2Url, info.getProperty("user", "sa"), info.getProperty("password", ""));
		prepare(h2Url, conn);
		return wrap(Connection.class, conn);
	}

	/** Oracle's dbms_lob.instr(lob, pattern, offset, nth): 1-based place of the nth match from offset, 0 when none. */
	public static int lobInstr(String lob, String pattern, int offset, int nth) {
		int at = offset - 2;
		for (int i = 0; i < nth && (at = lob.indexOf(pattern, at + 1)) >= 0; i++);
		return at + 1;
	}

	private static synchronized void prepare(String h2Url, Connection conn) throws SQLException {
		if (!prepared.add(h2Url)) {
			return;
		}
		try (Statement st = conn.createStatement()) {
			st.execute("CREATE ALIAS IF NOT EXISTS GET_UUID FOR 'oracle.jdbc.OracleDriver.getUuid'");
			st.execute("CREATE SCHEMA IF NOT EXISTS DBMS_LOB");
			st.execute("CREATE ALIAS IF NOT EXISTS DBMS_LOB.INSTR FOR 'oracle.jdbc.OracleDriver.lobInstr'");
			st.execute("CREATE OR REPLACE VIEW USER_TAB_COLUMNS AS SELECT TABLE_NAME, COLUMN_NAME, DATA_TYPE,"
					+ " CHARACTER_MAXIMUM_LENGTH DATA_LENGTH, NUMERIC_PRECISION DATA_PRECISION, NUMERIC_SCALE DATA_SCALE,"
					+ " IS_NULLABLE NULLABLE, ORDINAL_POSITION COLUMN_ID FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = SCHEMA()");
			if (new java.io.File(SCHEMA_SCRIPT).exists()) {
				st.execute("RUNSCRIPT FROM '" + SCHEMA_SCRIPT + "' CHARSET 'UTF-8'");
			}
		}
		if (!conn.getAutoCommit()) {
			conn.commit();
		}
	}

	@SuppressWarnings("unchecked")
	static <T> T wrap(Class<T> type, Object target) {
		if (target == null) {
			return null;
		}
		return (T) Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class<?>[] { type },
				new Handler(type, target));
	}

	/** Passes every call on to H2 and turns what comes back into what Oracle would answer. */
	private static class Handler implements InvocationHandler {
		private final Class<?> type;
		private final Object target;

		Handler(Class<?> type, Object target) {
			this.type = type;
			this.target = target;
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			Object result;
			try {
				result = method.invoke(target, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
			String name = method.getName();
			if (type == ResultSetMetaData.class && args != null && args.length == 1 && args[0] instanceof Integer) {
				int sqlType = ((ResultSetMetaData) target).getColumnType((Integer) args[0]);
				if (isWholeNumber(sqlType)) {
					if (name.equals("getColumnType")) {
						return Types.NUMERIC;
					}
					if (name.equals("getColumnTypeName")) {
						return "NUMBER";
					}
					if (name.equals("getColumnClassName")) {
						return BigDecimal.class.getName();
					}
				}
				return result;
			}
			if (type == DatabaseMetaData.class && name.equals("getDatabaseProductName")) {
				return "Oracle";
			}
			if (type == ResultSet.class && name.equals("getObject") && args.length == 1) {
				if (result instanceof Long || result instanceof Integer || result instanceof Short
						|| result instanceof Byte) {
					return BigDecimal.valueOf(((Number) result).longValue());
				}
				if (result instanceof BigInteger) {
					return new BigDecimal((BigInteger) result);
				}
				return result;
			}
			if (result instanceof CallableStatement) {
				return wrap(CallableStatement.class, result);
			}
			if (result instanceof PreparedStatement) {
				return wrap(PreparedStatement.class, result);
			}
			if (result instanceof Statement) {
				return wrap(Statement.class, result);
			}
			if (result instanceof ResultSet) {
				return wrap(ResultSet.class, result);
			}
			if (result instanceof ResultSetMetaData) {
				return wrap(ResultSetMetaData.class, result);
			}
			if (result instanceof DatabaseMetaData) {
				return wrap(DatabaseMetaData.class, result);
			}
			return result;
		}

		private static boolean isWholeNumber(int sqlType) {
			return sqlType == Types.BIGINT || sqlType == Types.INTEGER || sqlType == Types.SMALLINT
					|| sqlType == Types.TINYINT;
		}
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 11;
	}

	public int getMinorVersion() {
		return 2;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
