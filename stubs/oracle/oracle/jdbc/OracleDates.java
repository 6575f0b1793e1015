package oracle.jdbc;

import java.sql.Timestamp;
import java.util.regex.Pattern;

/**
 * Stand-in for Oracle (with {@link OracleDriver}): {@code to_timestamp(text, 'syyyy-mm-dd
 * hh24:mi:ss.ff')} and {@code to_date(text, 'syyyy-mm-dd hh24:mi:ss')}, as the object query
 * service writes them, read the text as Oracle does, with the fraction or the time left out.
 */
public final class OracleDates {
	private static final Pattern TO_DATETIME = Pattern.compile(
			"(?i)\\bto_(?:timestamp|date)\\s*\\(\\s*('(?:[^']|'')*')\\s*,\\s*'syyyy-mm-dd hh24:mi:ss(?:\\.ff)?'\\s*\\)");

	/** The SQL with those calls made calls of ORA_TO_DATETIME. */
	static String rewrite(String sql) {
		return TO_DATETIME.matcher(sql).replaceAll("ORA_TO_DATETIME($1)");
	}

	/** ORA_TO_DATETIME(text): "yyyy-mm-dd[ hh:mm:ss[.f...]]" as a time. */
	public static Timestamp toDatetime(String text) {
		String t = text.trim();
		// A signed year, which syyyy lets Oracle read, makes Timestamp.valueOf throw here.
		return Timestamp.valueOf(t.contains(":") ? t : t + " 00:00:00");
	}
}
