package oracle.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.io.StringReader;
import java.io.StringWriter;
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
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Stand-in for the Oracle JDBC driver (no Oracle database runs here): it serves
 * {@code jdbc:oracle:...} URLs from an embedded H2 database in Oracle mode, kept in
 * {@code <plm.db.dir>/<sid>} (default {@code data/}, relative to the working directory).
 * It adds only what H2 lacks and the code's SQL uses: whole numbers come back as Oracle's
 * NUMBER ({@link BigDecimal}), the product name is "Oracle", {@code get_uuid()}, the
 * dictionary views {@code USER_TABLES}, {@code USER_VIEWS} and {@code USER_TAB_COLUMNS}, XML
 * columns ({@code xmltype(?)}, {@code .getclobval()}, {@code extractvalue}, {@code
 * extract(...).getstringval()}, kept as CLOB text and read with XPath) and hierarchical queries
 * ({@code START WITH ... CONNECT BY [PRIOR]} with {@code LEVEL}, rewritten to recursive queries,
 * see {@link #rewrite}). The first connection of a process runs the schema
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

	/** Oracle's extractvalue(xml, xpath): the text of the node found, NULL when there is none or it is empty. */
	public static String extractValue(String xml, String path) throws Exception {
		// XPathConstants.NODE gives the first node found, so a path matching several nodes yields
		// the first one's text, where Oracle's extractvalue raises an error.
		Node node = xml == null ? null : (Node) XPathFactory.newInstance().newXPath().evaluate(path, parse(xml), XPathConstants.NODE);
		String text = node == null ? null : node.getTextContent();
		return text == null || text.isEmpty() ? null : text;
	}

	/** Oracle's extract(xml, xpath).getstringval(): the nodes found, written out as XML. */
	public static String extractXml(String xml, String path) throws Exception {
		NodeList nodes = xml == null ? null : (NodeList) XPathFactory.newInstance().newXPath().evaluate(path, parse(xml), XPathConstants.NODESET);
		if (nodes == null || nodes.getLength() == 0) {
			return null;
		}
		StringWriter out = new StringWriter();
		Transformer tf = TransformerFactory.newInstance().newTransformer();
		tf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		for (int i = 0; i < nodes.getLength(); i++) {
			tf.transform(new DOMSource(nodes.item(i)), new StreamResult(out));
		}
		return out.toString();
	}

	/** xmltype(text): the column keeps the XML text as it is. */
	public static String xmlType(String xml) {
		return xml;
	}

	private static org.w3c.dom.Document parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	/** SQL rewritten for H2; params[i] is the caller's number of the (i+1)-th '?' (null when unchanged). */
	static final class Sql {
		String text;
		int[] params;
	}

	private static final Pattern GETCLOBVAL = Pattern.compile("(?i)\\.getclobval\\(\\)");
	private static final Pattern EXTRACT = Pattern.compile("(?i)\\bextract\\s*\\(([^()]*)\\)\\s*\\.getstringval\\(\\)");
	private static final Pattern DROP_TABLE = Pattern.compile("(?is)\\s*drop\\s+table\\s+[\\w$#\"]+\\s*");
	private static final Pattern CONNECT_BY = Pattern.compile("(?i)\\bconnect\\s+by\\b");
	/**
	 * ORDER SIBLINGS BY becomes a plain ORDER BY over all rows found, not Oracle's sort among each
	 * parent's children. A CONNECT BY placed before START WITH, which Oracle accepts, matches
	 * neither this nor JoinHierarchy and reaches H2 unchanged.
	 */
	private static final Pattern HIERARCHY = Pattern.compile("(?is)\\s*select\\s+(.+?)\\s+from\\s+(\\w+)(?:\\s+(?!start\\b|where\\b|connect\\b)(\\w+))?"
			+ "(?:\\s+where\\s+(.+?))?(?:\\s+start\\s+with\\s+(.+?))?\\s+connect\\s+by\\s+(?:nocycle\\s+)?(.+?)"
			+ "(?:\\s+order\\s+(?:siblings\\s+)?by\\s+(.+?))?\\s*");
	private static final Pattern PRIOR = Pattern.compile("(?i)\\bprior\\s+([\\w.]+)\\s*");
	private static final Pattern LEVEL = Pattern.compile("(?i)\\blevel\\b(?=(?:[^']*'[^']*')*[^']*$)");
	private static final Pattern ISLEAF = Pattern.compile("(?i)\\bconnect_by_isleaf\\b");

	/**
	 * Oracle SQL in H2's words: {@code .getclobval()} is dropped, {@code extract(...).getstringval()}
	 * becomes {@code EXTRACTXML(...)}, {@code drop table t} takes the views on t with it (Oracle
	 * leaves them invalid, H2 refuses), and each hierarchical query over one table, {@code select
	 * <cols> from <table> [alias] [where <w>] [start with <s>] connect by [nocycle] <c> [order by <o>]}
	 * (at the top or in parentheses), becomes a recursive query over the rows' _ROWID_: the roots
	 * are the rows matching s (all rows without it), a row's children those matching c with each
	 * {@code prior <expr>} taken from the parent, {@code LEVEL} is the depth, {@code
	 * CONNECT_BY_ISLEAF} is 1 for a row without children, and w filters the rows found. Siblings come breadth-first, not in Oracle's depth-first order; cycles are not
	 * detected. As the parts move, the '?' are renumbered ({@link Sql#params}).
	 */
	static Sql rewrite(String sql) {
		Sql out = new Sql();
		String text = EXTRACT.matcher(GETCLOBVAL.matcher(sql).replaceAll("")).replaceAll("EXTRACTXML($1)");
		text = DROP_TABLE.matcher(text).matches() ? text.trim() + " CASCADE" : text;
		text = OracleDates.rewrite(text); // to_timestamp/to_date in the object query service's formats
		List<Integer> params = new ArrayList<Integer>();
		for (int i = 1; i <= count(text); i++) {
			params.add(i);
		}
		int searchEnd = text.length();
		while (true) {
			int at = -1;
			Matcher cb = CONNECT_BY.matcher(text).region(0, searchEnd);
			while (cb.find()) {
				at = cb.start();
			}
			if (at < 0) {
				break;
			}
			int begin = at, depth = 0;
			for (; begin > 0 && !(text.charAt(begin - 1) == '(' && depth == 0); begin--) {
				depth += text.charAt(begin - 1) == ')' ? 1 : text.charAt(begin - 1) == '(' ? -1 : 0;
			}
			int end = at;
			for (depth = 0; end < text.length() && !(text.charAt(end) == ')' && depth == 0); end++) {
				depth += text.charAt(end) == '(' ? 1 : text.charAt(end) == ')' ? -1 : 0;
			}
			String joined = JoinHierarchy.rewrite(text.substring(begin, end));
			if (joined != null) { // hierarchies over joins or with CONNECT_BY_ISLEAF (the object query service)
				text = text.substring(0, begin) + joined + text.substring(end);
				searchEnd = begin;
				continue;
			}
			Matcher m = HIERARCHY.matcher(text.substring(begin, end));
			if (!m.matches()) {
				searchEnd = at;
				continue;
			}
			String cols = m.group(1), alias = m.group(3) == null ? m.group(2) : m.group(3);
			String table = m.group(2) + (m.group(3) == null ? "" : " " + alias);
			String where = m.group(4), start = m.group(5), connect = m.group(6), order = m.group(7);
			StringBuilder priors = new StringBuilder(), priorCols = new StringBuilder();
			StringBuilder cond = new StringBuilder();
			Matcher p = PRIOR.matcher(connect);
			int last = 0;
			for (int n = 1; p.find(last); n++) {
				int e = p.end();
				if (e < connect.length() && connect.charAt(e) == '(') {
					for (depth = 0; e < connect.length(); e++) {
						depth += connect.charAt(e) == '(' ? 1 : connect.charAt(e) == ')' ? -1 : 0;
						if (depth == 0) {
							e++;
							break;
						}
					}
				} else {
					e = p.end(1);
				}
				priors.append(", ").append(connect, p.start(1), e);
				priorCols.append(", CB_P").append(n);
				cond.append(connect, last, p.start()).append("CB_TREE.CB_P").append(n).append(' ');
				last = e;
			}
			cond.append(connect.substring(last));
			String from = " FROM CB_TREE, " + table;
			String level = "CB_TREE.CB_LEVEL";
			cols = ISLEAF.matcher(cols).replaceAll("(SELECT CASE WHEN COUNT(*) = 0 THEN 1 ELSE 0 END FROM CB_TREE CB_C WHERE CB_C.CB_UP = CB_TREE.CB_RID)");
			String rewritten = "WITH RECURSIVE CB_TREE(CB_RID, CB_UP, CB_LEVEL" + priorCols + ") AS (SELECT " + alias + "._ROWID_, NULL, 1" + priors
					+ " FROM " + table + " WHERE " + (start == null ? "1=1" : start)
					+ " UNION ALL SELECT " + alias + "._ROWID_, CB_TREE.CB_RID, " + level + " + 1" + priors + from + " WHERE "
					+ LEVEL.matcher(cond).replaceAll("(" + level + " + 1)") + ") SELECT "
					+ ("*".equals(cols.trim()) ? alias + ".*" : LEVEL.matcher(cols).replaceAll(level)) + from + " WHERE " + alias
					+ "._ROWID_ = CB_TREE.CB_RID" + (where == null ? "" : " AND (" + LEVEL.matcher(where).replaceAll(level) + ")")
					+ (order == null ? "" : " ORDER BY " + LEVEL.matcher(order).replaceAll(level));
			// the '?' of the roots and children come first now, then those of the columns, the filter and the order
			int before = count(text.substring(0, begin));
			List<Integer> span = params.subList(before, before + count(text.substring(begin, end)));
			List<Integer> moved = new ArrayList<Integer>();
			int[] parts = { count(cols), count(where), count(start), count(connect), count(order) };
			for (int part : new int[] { 2, 3, 0, 1, 4 }) {
				int from0 = 0;
				for (int k = 0; k < part; k++) {
					from0 += parts[k];
				}
				moved.addAll(span.subList(from0, from0 + parts[part]));
			}
			span.clear();
			span.addAll(moved);
			text = text.substring(0, begin) + rewritten + text.substring(end);
			searchEnd = begin;
		}
		out.text = text;
		for (int i = 0; i < params.size(); i++) {
			if (params.get(i) != i + 1) {
				out.params = params.stream().mapToInt(Integer::intValue).toArray();
				break;
			}
		}
		return out;
	}

	private static int count(String part) {
		return part == null ? 0 : part.length() - part.replace("?", "").length();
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
		// Nothing checks nth or offset for values below 1: nth 0 returns offset - 1 and offset 0
		// searches from the start, where Oracle's DBMS_LOB.INSTR answers NULL. Only the
		// four-argument form is bound, while Oracle lets offset and nth default to 1.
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
			st.execute("CREATE ALIAS IF NOT EXISTS XMLTYPE FOR 'oracle.jdbc.OracleDriver.xmlType'");
			st.execute("CREATE ALIAS IF NOT EXISTS EXTRACTVALUE FOR 'oracle.jdbc.OracleDriver.extractValue'");
			st.execute("CREATE ALIAS IF NOT EXISTS EXTRACTXML FOR 'oracle.jdbc.OracleDriver.extractXml'");
			st.execute("CREATE ALIAS IF NOT EXISTS ORA_TO_DATETIME FOR 'oracle.jdbc.OracleDates.toDatetime'");
			// This USER_TABLES has only TABLE_NAME and BLOCKS, far fewer columns than Oracle's
			// view, and BLOCKS counts in 8 KB blocks.
			st.execute("CREATE OR REPLACE VIEW USER_TABLES AS SELECT TABLE_NAME, CAST(CEIL(DISK_SPACE_USED(TABLE_NAME) / 8192.0) AS NUMBER) BLOCKS"
					+ " FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = SCHEMA() AND TABLE_TYPE = 'BASE TABLE'");
			// the dictionary views of tablespace usage: one tablespace (the schema) in one data file (the database file)
			st.execute("CREATE OR REPLACE VIEW USER_USERS AS SELECT USER() USERNAME, SCHEMA() DEFAULT_TABLESPACE");
			st.execute("CREATE OR REPLACE VIEW DBA_DATA_FILES AS SELECT 1 FILE_ID, SCHEMA() TABLESPACE_NAME, CAST(SETTING_VALUE AS NUMBER) BYTES"
					+ " FROM INFORMATION_SCHEMA.SETTINGS WHERE SETTING_NAME = 'info.FILE_SIZE'");
			// One row estimated from H2's chunk fill rate stands for all free space, where
			// Oracle's DBA_FREE_SPACE lists each free extent with its blocks.
			st.execute("CREATE OR REPLACE VIEW DBA_FREE_SPACE AS SELECT f.FILE_ID, f.TABLESPACE_NAME, f.BYTES * (100 - CAST(s.SETTING_VALUE AS NUMBER)) / 100 BYTES"
					+ " FROM DBA_DATA_FILES f, INFORMATION_SCHEMA.SETTINGS s WHERE s.SETTING_NAME = 'info.CHUNKS_FILL_RATE'");
			st.execute("CREATE OR REPLACE VIEW USER_VIEWS AS SELECT TABLE_NAME VIEW_NAME, VIEW_DEFINITION TEXT"
					+ " FROM INFORMATION_SCHEMA.VIEWS WHERE TABLE_SCHEMA = SCHEMA()");
			// NULLABLE carries H2's YES or NO where Oracle writes Y or N, and DATA_TYPE holds H2's
			// own type names, not Oracle's such as VARCHAR2 or NUMBER.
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
		// The proxy implements only the one JDBC interface, so a cast to one of Oracle's extension
		// interfaces, such as OracleConnection, fails.
		return (T) Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class<?>[] { type },
				new Handler(type, target));
	}

	/** Passes every call on to H2 and turns what comes back into what Oracle would answer. */
	private static class Handler implements InvocationHandler {
		private final Class<?> type;
		private final Object target;

		private int[] params;

		Handler(Class<?> type, Object target) {
			this.type = type;
			this.target = target;
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String name = method.getName();
			Sql sql = null;
			if (args != null && args.length > 0 && args[0] instanceof String && (type == Connection.class
					? name.startsWith("prepare") : name.startsWith("execute") || name.equals("addBatch"))) {
				sql = rewrite((String) args[0]);
				args[0] = sql.text;
			}
			if (params != null && name.startsWith("set") && args.length > 1 && args[0] instanceof Integer) {
				int index = (Integer) args[0];
				for (int i = 0; i < params.length; i++) {
					if (params[i] == index) {
						args[0] = i + 1;
						call(method, args);
					}
				}
				return null;
			}
			if (name.equals("enquoteIdentifier")) { // the JDBC default, as Oracle's: a simple identifier stays as it is
				return InvocationHandler.invokeDefault(proxy, method, args);
			}
			Object result = call(method, args);
			// a plain NUMBER column is DECFLOAT in H2, which keeps 40 as 4E+1: Oracle answers 40
			if (type == ResultSet.class && result instanceof BigDecimal && ((BigDecimal) result).scale() < 0) {
				return ((BigDecimal) result).setScale(0);
			}
			if (type == ResultSet.class && name.equals("getString") && result != null && ((String) result).indexOf('E') > 0) {
				ResultSet rs = (ResultSet) target;
				int column = args[0] instanceof Integer ? (Integer) args[0] : rs.findColumn((String) args[0]);
				return "DECFLOAT".equals(rs.getMetaData().getColumnTypeName(column)) ? new BigDecimal((String) result).toPlainString() : result;
			}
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
			// Only the product name is changed: getDatabaseProductVersion, getDriverName and the
			// other metadata still answer as H2.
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
			if (result instanceof PreparedStatement) {
				Class<?> kind = result instanceof CallableStatement ? CallableStatement.class : PreparedStatement.class;
				Object statement = wrap(kind, result);
				((Handler) Proxy.getInvocationHandler(statement)).params = sql == null ? null : sql.params;
				return statement;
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

		private Object call(Method method, Object[] args) throws Throwable {
			try {
				return method.invoke(target, args);
			} catch (InvocationTargetException e) {
				// Failures reach the caller as H2 raised them, with H2's error codes, SQL states
				// and messages rather than Oracle's ORA- numbers.
				throw e.getCause();
			}
		}

		private static boolean isWholeNumber(int sqlType) {
			return sqlType == Types.BIGINT || sqlType == Types.INTEGER || sqlType == Types.SMALLINT
					|| sqlType == Types.TINYINT;
		}
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	/**
	 * The version is fixed at 11.2 here, while the H2 engine that runs the SQL reports its own
	 * version through DatabaseMetaData.
	 */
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
