/*
 * Checks the exact SQL text the parser factory builds from templates made by
 * QueryServiceTest.template, with no running service. Each test sets one feature of a template and
 * compares the whole string. The expected strings pin down the table name (PLATFORMBTM_ plus the
 * upper-cased type), column qualification with the table name, spacing, timestamps and rownum
 * paging, so any change to the parsers' formatting must be matched here.
 */
package com.taltatro.server.query;

import static org.junit.Assert.assertEquals;

import com.taltatro.common.qt.object.ChildrenInfo;
import com.taltatro.common.qt.object.ConditionItem;
import com.taltatro.common.qt.object.LeafValue;
import com.taltatro.common.qt.object.OrderInfo;
import com.taltatro.common.qt.object.PageInfo;
import com.taltatro.common.qt.object.QueryTemplate;
import com.taltatro.server.base.utility.OQueryHelper;
import com.taltatro.server.query.parsers.ParserFactory;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** The SQL the parsers build from a template: version modes, condition trees, nested templates, order and paging, and the template's text. */
public class QuerySqlTest {
	/**
	 * The table for type "part" as the parsers name it.
	 */
	private static final String T = "PLATFORMBTM_PART";

	@BeforeClass
	public static void factory() {
		LeafValue.setParserFactory(ParserFactory.getInstance()); // as the query service does when it starts
	}

	private static String sql(QueryTemplate qt) {
		return ParserFactory.getInstance().parseToSql(qt, false);
	}

	@Test
	public void versionModes() {
		QueryTemplate qt = QueryServiceTest.template("btm", "part");
		// "where 1 = 1" is written even with no condition, so every further filter can start with
		// " and".
		assertEquals("select * from " + T + " where 1 = 1", sql(qt));
		qt.setVersion(2);
		assertEquals("select * from " + T + " where 1 = 1 and ISLastV = '1'", sql(qt));
		qt.setVersion(3);
		assertEquals("select * from " + T + " where 1 = 1 and ISLastR = '1' and ISLastV = '1'", sql(qt));
		qt.setVersion(7);
		assertEquals("select * from " + T + " join PLRELEASEDOBJ on " + T + ".OID = PLRELEASEDOBJ.OID where 1 = 1", sql(qt));
	}

	/** (name = 'a' or id like b*) and ts = time; "或者" is "or"; an empty value is "is null". */
	@Test
	public void conditionTree() {
		// The four leaves become l0 to l3 with and nodes n1 to n3, root n3: ((l0 and l1) and l2)
		// and l3.
		QueryTemplate qt = QueryServiceTest.template("btm", "part", new String[] { "name", "=", "a" }, new String[] { "id", "like", "b*" },
				new String[] { "TS", ">", "2020-01-01 00:00:00" }, new String[] { "description", "=", "" });
		ConditionItem or = new ConditionItem();
		or.setId("or");
		or.setChildrenInfo(new ChildrenInfo("l0", "或者", "l1"));
		qt.getCondition().getCIMap().put("or", or);
		// n2's left side moves from n1 to the or node, so n1 stays in the map but is no longer
		// reached from the root, giving ((l0 or l1) and l2) and l3; the "*" in b* turns into "%"
		// in the SQL.
		qt.getCondition().getCIMap().get("n2").getChildrenInfo().setLeftCIName("or");
		assertEquals("select * from " + T + " where 1 = 1 and (((" + T + ".name = 'a' or " + T + ".id like 'b%') and " + T
				+ ".TS > to_timestamp('2020-01-01 00:00:00', 'syyyy-mm-dd hh24:mi:ss.ff')) and " + T + ".description  is null )", sql(qt));
	}

	@Test
	public void nestedTemplateIsSubSql() {
		// Selecting only OID makes the inner select return one column, as "in" needs.
		QueryTemplate sub = QueryServiceTest.template("btm", "user", new String[] { "name", "=", "x" });
		sub.setClauseList(new ArrayList<>(Arrays.asList("OID")));
		QueryTemplate qt = QueryServiceTest.template("btm", "part", new String[] { "owner", "in", "" });
		qt.getCondition().getCIMap().get("l0").getLeafInfo().getValue().setQueryTemplate(sub);
		assertEquals("select * from " + T + " where 1 = 1 and " + T + ".owner in (select OID from PLATFORMBTM_USER where 1 = 1 and PLATFORMBTM_USER.name = 'x')", sql(qt));
	}

	/** Orders by their level, then rows 11-20 by rownum. */
	@Test
	public void orderAndPage() {
		QueryTemplate qt = QueryServiceTest.template("btm", "part");
		// Given in the order id then name, but their levels 2 and 1 put name first. PageInfo(2,
		// 10) gives rownum < 2 × 10 + 1 = 21 and RN >= (2 − 1) × 10 + 1 = 11.
		qt.setOrderInfoList(new ArrayList<>(Arrays.asList(order("id", "desc", 2), order("name", "asc", 1))));
		qt.setPageInfo(new PageInfo(2, 10));
		assertEquals("select * from (select A.* , rownum RN from (select * from " + T + " where 1 = 1 order by name asc, id desc) A where rownum < 21) where RN >= 11", sql(qt));
	}

	/** The template's text gives back every property. */
	@Test
	public void templateTextRoundTrip() throws Exception {
		// Every property is set to a value other than its default, so the round trip covers each
		// of them.
		QueryTemplate qt = QueryServiceTest.template("link", "*", new String[] { "F_OID", "=", "o1" }, new String[] { "name", "like", "*a" });
		qt.setLinkType("lt");
		qt.setVersion(3);
		qt.setLevel(-1);
		qt.setDirection("opposite");
		qt.setRecReturnMode(2);
		qt.setQueryChildrenFlag(true);
		qt.setQueryISLeaf(true);
		qt.setRightFlag(false);
		qt.setSecretFlag(false);
		qt.setOrderInfoList(new ArrayList<>(Arrays.asList(order("name", "asc", 1))));
		qt.setPageInfo(new PageInfo(3, 5));
		String text = OQueryHelper.getQTTextByQT(qt);
		// The texts are compared, not the objects, so writing the parsed template back must give
		// the same text.
		assertEquals(text, OQueryHelper.getQTTextByQT(OQueryHelper.getQTByQTText("q", text)));
		// Blank text parses to null rather than to an empty template.
		assertEquals(null, OQueryHelper.getQTByQTText("q", " "));
	}

	private static OrderInfo order(String field, String mode, int level) {
		OrderInfo o = new OrderInfo();
		o.setOrderField(field);
		o.setOrderMode(mode);
		o.setLevel(level);
		return o;
	}
}
