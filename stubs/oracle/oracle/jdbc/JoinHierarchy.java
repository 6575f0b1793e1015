package oracle.jdbc;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Oracle (with {@link OracleDriver}): the hierarchical queries the object query
 * service sends that the driver's one-table rewrite leaves out, {@code select <cols> from <table>
 * [alias] {join <table> [alias] on <cond>} [where <w>] [start with <s>] connect by [nocycle] <c>}
 * over joined tables or views or selecting {@code CONNECT_BY_ISLEAF}, as a recursive query over the
 * OID of each table's row (views have no _ROWID_; every table and view of the program has an OID). {@code CONNECT_BY_ISLEAF} is 1 when no row connects to the row; as in the
 * driver, cycles are not detected. Parts holding '?' are left alone.
 */
final class JoinHierarchy {
	/**
	 * ORDER SIBLINGS BY is taken as a plain ORDER BY over all rows, unlike Oracle, which sorts
	 * only rows of the same parent and keeps each row below its parent. NOCYCLE is read and
	 * dropped. A CONNECT BY written before START WITH, which Oracle also accepts, does not match.
	 */
	private static final Pattern QUERY = Pattern.compile("(?is)\\s*select\\s+(.+?)\\s+from\\s+(.+?)"
			+ "(?:\\s+where\\s+(.+?))?(?:\\s+start\\s+with\\s+(.+?))?\\s+connect\\s+by\\s+(?:nocycle\\s+)?(.+?)"
			+ "(?:\\s+order\\s+(?:siblings\\s+)?by\\s+(.+?))?\\s*");
	private static final Pattern JOIN = Pattern.compile("(?i)\\s+join\\s+");
	private static final Pattern TABLE = Pattern.compile("(?is)\\s*(\\w+)(?:\\s+(?!on\\b)(\\w+))?(?:\\s+on\\s+.*)?");
	private static final Pattern PRIOR = Pattern.compile("(?i)\\bprior\\s+([\\w.]+)");
	private static final Pattern LEVEL = Pattern.compile("(?i)\\blevel\\b(?=(?:[^']*'[^']*')*[^']*$)");
	private static final Pattern ISLEAF = Pattern.compile("(?i)\\bconnect_by_isleaf\\b");

	/** The part rewritten, or null when it is no such query. */
	static String rewrite(String part) {
		Matcher m = QUERY.matcher(part);
		if (part.contains("?") || !m.matches() || !(JOIN.matcher(m.group(2)).find() || ISLEAF.matcher(m.group(1)).find())) {
			return null;
		}
		String cols = m.group(1), from = m.group(2), where = m.group(3), start = m.group(4), connect = m.group(5), order = m.group(6);
		List<String> aliases = new ArrayList<String>();
		for (String table : JOIN.split(from)) {
			Matcher t = TABLE.matcher(table);
			if (!t.matches()) {
				return null;
			}
			aliases.add(t.group(2) == null ? t.group(1) : t.group(2));
		}
		StringBuilder rids = new StringBuilder(), ridCols = new StringBuilder(), same = new StringBuilder();
		for (int i = 0; i < aliases.size(); i++) {
			rids.append(aliases.get(i)).append(".OID, ");
			ridCols.append("CB_RID").append(i).append(", ");
			same.append(i == 0 ? "" : " AND ").append(aliases.get(i)).append(".OID = CB_TREE.CB_RID").append(i);
		}
		StringBuilder priors = new StringBuilder(), priorCols = new StringBuilder(), cond = new StringBuilder();
		Matcher p = PRIOR.matcher(connect);
		int last = 0;
		for (int n = 1; p.find(); n++) {
			priors.append(", ").append(p.group(1));
			priorCols.append(", CB_P").append(n);
			cond.append(connect, last, p.start()).append("CB_TREE.CB_P").append(n);
			last = p.end();
		}
		cond.append(connect.substring(last));
		String level = "CB_TREE.CB_LEVEL";
		String child = LEVEL.matcher(cond).replaceAll("(" + level + " + 1)");
		String leaf = "CASE WHEN EXISTS (SELECT 1 FROM " + from + " WHERE " + child + ") THEN 0 ELSE 1 END";
		String select = "*".equals(cols.trim()) ? String.join(".*, ", aliases) + ".*" : insertLeaf(cols, leaf, level);
		return "WITH RECURSIVE CB_TREE(" + ridCols + "CB_LEVEL" + priorCols + ") AS (SELECT " + rids + "1" + priors
				+ " FROM " + from + " WHERE " + (start == null ? "1=1" : start)
				+ " UNION ALL SELECT " + rids + level + " + 1" + priors + " FROM CB_TREE, " + from + " WHERE " + child
				+ ") SELECT " + select + " FROM CB_TREE, " + from + " WHERE " + same
				+ (where == null ? "" : " AND (" + LEVEL.matcher(where).replaceAll(level) + ")")
				+ (order == null ? "" : " ORDER BY " + LEVEL.matcher(order).replaceAll(level));
	}

	/** The columns with LEVEL the depth and CONNECT_BY_ISLEAF the leaf test. */
	private static String insertLeaf(String cols, String leaf, String level) {
		StringBuilder out = new StringBuilder();
		Matcher i = ISLEAF.matcher(cols);
		int last = 0;
		while (i.find()) {
			out.append(LEVEL.matcher(cols.substring(last, i.start())).replaceAll(level)).append(leaf).append(" CONNECT_BY_ISLEAF");
			last = i.end();
		}
		return out.append(LEVEL.matcher(cols.substring(last)).replaceAll(level)).toString();
	}
}
