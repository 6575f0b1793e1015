/*
 * Runs the object query service end to end against the running program, on data that the class
 * setup creates once and every test only reads. The setup registers two string attributes, a
 * business type bt with a child type, and two link types through the OMD service, then creates
 * four objects and four links through the BO factory. Through the reference attribute, gamma
 * refers to beta, beta refers to alpha, and alpha refers to nothing; delta is of the child type.
 * lt links alpha→beta and beta→gamma; lt2 links alpha→beta and alpha→delta. Templates are built by
 * template() and sent to the service as text made by OQueryHelper.
 */
package com.taltatro.server.query;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSONObject;
import com.taltatro.common.qt.object.ChildrenInfo;
import com.taltatro.common.qt.object.Condition;
import com.taltatro.common.qt.object.ConditionItem;
import com.taltatro.common.qt.object.LeafInfo;
import com.taltatro.common.qt.object.LeafValue;
import com.taltatro.common.qt.object.OrderInfo;
import com.taltatro.common.qt.object.QueryTemplate;
import com.taltatro.corba.bofactory.BOFactoryServicePrx;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.common.data.VCIInvocationInfo;
import com.taltatro.corba.framework.FrameworkServicePrx;
import com.taltatro.corba.framework.data.CheckValue;
import com.taltatro.corba.framework.data.GrandValue;
import com.taltatro.corba.omd.OMDServicePrx;
import com.taltatro.corba.omd.atm.AttributeDef;
import com.taltatro.corba.omd.btm.BizType;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.corba.omd.data.LinkObject;
import com.taltatro.corba.omd.ltm.LinkType;
import com.taltatro.corba.query.ObjectQueryService;
import com.taltatro.corba.query.ObjectQueryServicePrx;
import com.taltatro.corba.query.data.BOAndLO;
import com.taltatro.corba.query.data.BtmRefQueryOption;
import com.taltatro.corba.query.data.KV;
import com.taltatro.corba.query.data.RefPath;
import com.taltatro.corba.query.data.RefValue;
import com.taltatro.omd.utils.ObjectTool;
import com.taltatro.server.ProgramRunner;
import com.taltatro.server.base.utility.OQueryHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;

/** The object query service's jobs, through Ice on the running program, on a type and a link type made through the OMD service and objects and links made through the BO factory. */
public class QueryServiceTest {
	/**
	 * Carries the token context set in start(), so every query runs as the generated user.
	 */
	private static ObjectQueryServicePrx oq;
	/**
	 * All names share the random suffix, so repeated runs against one database never reuse a type,
	 * attribute or link type name; ref's "btm = bt" setting points it at bt.
	 */
	private static String bt, lt, lt2, attr, ref;
	/**
	 * a, b and c are of type bt and d is of the child type bt + "c"; their oids are filled in by
	 * the factory on creation.
	 */
	private static BusinessObject a, b, c, d;

	@BeforeClass
	public static void start() throws Exception {
		// Dashes are removed before the cut, so the suffix is always eight hex digits.
		String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 8);
		String user = "tester" + uid;
		ProgramRunner program = ProgramRunner.program();
		OMDServicePrx omd = OMDServicePrx.uncheckedCast(program.proxy("OMDService", "ID-" + user, user));
		// The invocation info travels as JSON in the "token" context entry; ice_context returns a
		// new proxy, so only bof and oq carry it, while omd gets the user through program.proxy's
		// arguments.
		VCIInvocationInfo info = new VCIInvocationInfo();
		info.userID = "ID-" + user;
		info.userName = user;
		info.extAttribs = new String[0];
		Map<String, String> ctx = Collections.singletonMap("token", JSONObject.toJSONString(info));
		BOFactoryServicePrx bof = BOFactoryServicePrx.uncheckedCast(program.proxy("BOFactoryService").ice_context(ctx));
		oq = ObjectQueryServicePrx.uncheckedCast(program.proxy("ObjectQueryService").ice_context(ctx));
		bt = "qb" + uid;
		attr = "qa" + uid;
		ref = "qr" + uid;
		// Both attributes must exist before the type whose apNameArray lists them; ref can name bt
		// before bt is added.
		omd.getAttributeService().addAttributeDef(attribute(attr, "length = 50"));
		omd.getAttributeService().addAttributeDef(attribute(ref, "btm = " + bt));
		BizType type = new BizType();
		type.name = bt;
		type.revRuleName = "";
		type.lifeCycle = "";
		type.lifeCycles = new String[0];
		type.apNameArray = new String[] { attr, ref };
		omd.getBTMService().addBizType(type);
		// The same BizType object is reused: renamed and given fName = bt, it registers the child
		// type with the same attributes, which the children and to-types queries later rely on.
		type.name = bt + "c";
		type.fName = bt;
		omd.getBTMService().addBizType(type);
		LinkType link = new LinkType();
		link.name = lt = "ql" + uid;
		link.btmItemsFrom = new String[] { bt };
		link.btmItemsTo = new String[] { bt };
		link.attributes = new String[0];
		omd.getLinkTypeService().addLinkType(link);
		// The link object is reused, so lt2 keeps bt as its from-type and adds the child type as a
		// to-type, which allows the link to d.
		link.name = lt2 = "qm" + uid;
		link.btmItemsTo = new String[] { bt, bt + "c" };
		omd.getLinkTypeService().addLinkType(link);
		// Called once both link types exist; the opposite-direction link queries go through these
		// views.
		omd.getLinkTypeService().createView();
		// Each object refers to the one made before it: a gets "" (no reference), b refers to a, c
		// refers to b; attr holds x1, x2, x3 in that order.
		a = bof.createBusinessObject(object(bof, "alpha", "x1", ""), false, false);
		b = bof.createBusinessObject(object(bof, "beta", "x2", a.oid), false, false);
		c = bof.createBusinessObject(object(bof, "gamma", "x3", b.oid), false, false);
		// d is initialized directly as the child type and gets only a name, so its attr and ref
		// stay unset.
		d = bof.initBusinessObject(bt + "c");
		d.name = "delta";
		d = bof.createBusinessObject(d, false, false);
		// One batch for the two lt links, giving a two-level chain a→b→c.
		bof.batchCreateLinkObject(new LinkObject[] { link(bof, a, b), link(bof, b, c) });
		// link() always writes lt and bt, so for the lt2 links the link type, and for ad also the
		// to-type, are overwritten before creating.
		LinkObject ab = link(bof, a, b), ad = link(bof, a, d);
		ab.ltName = ad.ltName = lt2;
		ad.toBTName = bt + "c";
		bof.batchCreateLinkObject(new LinkObject[] { ab, ad });
	}

	/**
	 * Both attributes are VTString; the type-specific setting (length or referenced type) goes in
	 * other.
	 */
	private static AttributeDef attribute(String name, String other) {
		AttributeDef ad = new AttributeDef();
		ad.name = name;
		ad.vtDataType = "VTString";
		ad.other = other;
		return ad;
	}

	/**
	 * Starts from the factory's initialized object of type bt, so system fields come from the
	 * service; an empty refOid stores "" as the reference.
	 */
	private static BusinessObject object(BOFactoryServicePrx bof, String name, String value, String refOid) throws VCIError {
		BusinessObject bo = bof.initBusinessObject(bt);
		bo.name = name;
		ObjectTool.setBOAttributeValue(bo, attr, value);
		ObjectTool.setBOAttributeValue(bo, ref, refOid);
		return bo;
	}

	/**
	 * Copies oid, revision id and name oid of both ends; the type names are fixed to bt, and
	 * callers override them for other types.
	 */
	private static LinkObject link(BOFactoryServicePrx bof, BusinessObject from, BusinessObject to) throws VCIError {
		LinkObject lo = bof.initLinkObject(lt);
		lo.fromOid = from.oid;
		lo.fromRevOid = from.revisionid;
		lo.fromNameOid = from.nameoid;
		lo.fromBTName = bt;
		lo.toOid = to.oid;
		lo.toRevOid = to.revisionid;
		lo.toNameOid = to.nameoid;
		lo.toBTName = bt;
		return lo;
	}

	/** A template of the type; leaves are {clause, operator, value} and joined by "and" in order. */
	static QueryTemplate template(String type, String btmType, String[]... leaves) {
		// "q" is the same name the tests pass to the service together with the template text.
		QueryTemplate qt = new QueryTemplate();
		qt.setId("q");
		qt.setType(type);
		qt.setBtmType(btmType);
		// Wrapped in an ArrayList so the clause list can be replaced or changed later; "*" asks
		// for all columns.
		qt.setClauseList(new ArrayList<>(Arrays.asList("*")));
		// With no leaves the template gets no condition at all.
		if (leaves.length > 0) {
			Condition con = new Condition();
			String last = null;
			// The tree is built left-deep: for three leaves it makes l0, l1, n1 = (l0 and l1), l2,
			// n2 = (n1 and l2), with root n2.
			for (int i = 0; i < leaves.length; i++) {
				ConditionItem ci = new ConditionItem();
				ci.setId("l" + i);
				ci.setLeafFlag(true);
				LeafInfo leaf = new LeafInfo();
				leaf.setClause(leaves[i][0]);
				leaf.setOperator(leaves[i][1]);
				LeafValue value = new LeafValue();
				value.setOrdinaryValue(leaves[i][2]);
				leaf.setValue(value);
				ci.setLeafInfo(leaf);
				con.getCIMap().put(ci.getId(), ci);
				// The first leaf has no partner yet, so it becomes last on its own.
				if (last != null) {
					ConditionItem and = new ConditionItem();
					and.setId("n" + i);
					and.setChildrenInfo(new ChildrenInfo(last, "and", ci.getId()));
					con.getCIMap().put(and.getId(), and);
					// last must point at the new and node, not the leaf, so the next and node
					// takes the whole subtree as its left side.
					ci = and;
				}
				last = ci.getId();
			}
			// With one leaf the root is l0 itself.
			con.setRootCIName(last);
			qt.setCondition(con);
		}
		return qt;
	}

	/**
	 * Keeps the service's return order, so array comparisons also check the ordering.
	 */
	private static String[] names(BusinessObject[] bos) {
		return Arrays.stream(bos).map(bo -> bo.name).toArray(String[]::new);
	}

	/** By template: "in" and "like", order and paging, a nested template, referenced columns, child types, by type and version; a blank template finds nothing. */
	@Test
	public void findBusinessObjects() throws Exception {
		// attr in (x1, x3) keeps alpha and gamma; beta also contains 'a' but is x2. Ordered by
		// name descending, this gives gamma then alpha.
		QueryTemplate qt = template("btm", bt, new String[] { attr, "in", "('x1','x3')" }, new String[] { "name", "like", "*a*" });
		OrderInfo order = new OrderInfo();
		order.setOrderField("name");
		order.setOrderMode("desc");
		qt.setOrderInfoList(new ArrayList<>(Arrays.asList(order)));
		assertArrayEquals(new String[] { "gamma", "alpha" }, names(oq.findBTMObjects("q", OQueryHelper.getQTTextByQT(qt))));
		// Second page of one row: only alpha, while count still reports both matches.
		ObjectQueryService.FindBTMObjectsByPageV2Result page = oq.findBTMObjectsByPageV2("q", OQueryHelper.getQTTextByQT(qt), 2, 1);
		assertArrayEquals(new String[] { "alpha" }, names(page.returnValue));
		assertEquals(2, page.count);

		// sub selects the OID of the object with x1 (alpha); the nested template's empty value is
		// replaced by sub, so ref in (alpha's oid) finds beta.
		QueryTemplate sub = template("btm", bt, new String[] { attr, "=", "x1" });
		sub.setClauseList(new ArrayList<>(Arrays.asList("OID")));
		QueryTemplate nested = template("btm", bt, new String[] { ref, "in", "" });
		nested.getCondition().getCIMap().get("l0").getLeafInfo().getValue().setQueryTemplate(sub);
		assertArrayEquals(new String[] { "beta" }, names(oq.findBTMObjects("q", OQueryHelper.getQTTextByQT(nested))));

		// The object with x3 is gamma, whose ref points to beta; the option asks for beta's name
		// through ref, and it comes back as the attribute "ref.name".
		QueryTemplate refs = template("btm", bt, new String[] { attr, "=", "x3" });
		refs.setClauseList(new ArrayList<>(Arrays.asList("name")));
		BusinessObject[] found = oq.findBTMObjectsV3("q", OQueryHelper.getQTTextByQT(refs), new BtmRefQueryOption[] { new BtmRefQueryOption(ref, "", new String[] { "name" }) }).returnValue;
		assertEquals("beta", ObjectTool.getBOAttributeValue(found[0], ref + ".name"));
		refs.setClauseList(new ArrayList<>(Arrays.asList(ref + ".name"))); // referenced columns alone
		assertEquals("beta", ObjectTool.getBOAttributeValue(oq.findBTMObjectsV2("q", OQueryHelper.getQTTextByQT(refs)).returnValue[0], ref + ".name"));
		// No condition and the children flag set: three objects of bt plus d of the child type
		// make 4.
		QueryTemplate children = template("btm", bt);
		children.setQueryChildrenFlag(true);
		assertEquals(4, oq.findBTMObjects("q", OQueryHelper.getQTTextByQT(children)).length);
		// By type name alone only bt's three objects count; d is not included.
		assertEquals(3, oq.findBTMObjectsByTypeNameAndVersion(bt, (short) 0).length);
		// Empty template text gives an empty array rather than an error.
		assertEquals(0, oq.findBTMObjects("q", "").length);
	}

	/** The framework's checkRight for a user who is no administrator, by the rules saved for the type: the rule of one of the user's roles gives its condition, and the user's denying rule is taken out of it; an operation without a rule gives no right (none by default); one object is checked against its row. */
	@Test
	public void dataTypeRightsOfAUser() throws Exception {
		// The rules are saved through an administrator's proxy; checkRight is then asked for a
		// user who is not one.
		FrameworkServicePrx fw = FrameworkServicePrx.uncheckedCast(ProgramRunner.program().proxy("FrameworkService", "PLUSER-ADMIN", "admin"));
		String rule = "rule" + bt;
		fw.saveGrand(new GrandValue[] { new GrandValue("", "", "", "designer,checker", bt + "_query", "name like '%a'", (byte) '1', "", "", rule, "0", "", "", "") });
		fw.saveGrand(new GrandValue[] { new GrandValue("", "x,viewer" + bt, "", "", bt + "_query", "name = 'gamma'", (byte) '0', "", "", rule + "d", "0", "", "", "") });
		// Worked example: name like '%a' matches alpha, beta and gamma; taking out name = 'gamma'
		// leaves alpha and beta, which the SQL on the next lines confirms.
		String where = fw.checkRight(new CheckValue("viewer" + bt, "checker", "", "", bt, "query", a.oid + "," + b.oid, "", ""));
		assertEquals(" and ((name like '%a')) and not ((name = 'gamma'))", where);
		// The fragment begins with " and", so it is appended straight after "where 1 = 1".
		String[][] seen = oq.queryBySqlWithoutKey("select name from PLATFORMBTM_" + bt + " where 1 = 1" + where + " order by name");
		assertArrayEquals(new String[][] { { "alpha" }, { "beta" } }, seen);
		// " and 1=0" makes any where clause match nothing, which is how "no right" comes back.
		assertEquals(" and 1=0", fw.checkRight(new CheckValue("viewer" + bt, "checker", "", "", bt, "delete", "", "", "")));
		// A single oid is checked against its row: alpha passes, so the fragment is blank, while
		// gamma is denied by the user's rule and gets " and 1=0".
		assertEquals("", fw.checkRight(new CheckValue("viewer" + bt, "checker", "", "", bt, "query", a.oid, "", "")).trim());
		assertEquals(" and 1=0", fw.checkRight(new CheckValue("viewer" + bt, "checker", "", "", bt, "query", c.oid, "", "")));
	}

	/** Links one level and two levels down, up from the last object through the link's views, paged; a blank template finds nothing. */
	@Test
	public void findLinkObjects() throws Exception {
		// From a on lt: level 1 gives only a→b; level 2 adds b→c, giving two links.
		QueryTemplate qt = template("link", bt, new String[] { "F_OID", "=", a.oid });
		qt.setLinkType(lt);
		qt.setLevel(1);
		LinkObject[] los = oq.findLTObjects("q", OQueryHelper.getQTTextByQT(qt));
		assertEquals(1, los.length);
		assertEquals(b.oid, los[0].toOid);
		qt.setLevel(2);
		assertEquals(2, oq.findLTObjectsV2("q", OQueryHelper.getQTTextByQT(qt)).returnValue.length);
		// "*" as the type, with T_OID = c and the opposite direction, walks up the chain: b→c at
		// level 1 and a→b at level 2.
		QueryTemplate up = template("link", "*", new String[] { "T_OID", "=", c.oid });
		up.setLinkType(lt);
		up.setDirection("opposite");
		up.setLevel(2);
		los = oq.findLTObjects("q", OQueryHelper.getQTTextByQT(up));
		assertEquals(2, los.length);
		// First page of one row out of those two links.
		ObjectQueryService.FindLTObjectsByPageV2Result page = oq.findLTObjectsByPageV2("q", OQueryHelper.getQTTextByQT(up), 1, 1);
		assertEquals(1, page.returnValue.length);
		assertEquals(0, oq.findLTObjects("q", "").length);
	}

	/** Objects with the links that reached them, and counts by template. */
	@Test
	public void boAndLinksAndCounts() throws Exception {
		QueryTemplate qt = template("link", bt, new String[] { "F_OID", "=", a.oid });
		qt.setLinkType(lt);
		qt.setLevel(1);
		// Each result pairs the object reached (beta) with the link that reached it (from a).
		BOAndLO[] bls = oq.getBOAndLOS("q", OQueryHelper.getQTTextByQT(qt), a.oid);
		assertEquals(1, bls.length);
		assertEquals("beta", bls[0].bo.name);
		assertEquals(a.oid, bls[0].lo.fromOid);
		assertEquals(0, oq.getBOAndLOS("q", "", a.oid).length);
		// attr != x2 keeps alpha and gamma; every object is created after the given time, so the
		// count is 2.
		assertEquals(2, oq.findTotalCount("q", OQueryHelper.getQTTextByQT(template("btm", bt, new String[] { attr, "!=", "x2" },
				new String[] { "CREATETIME", ">", "2000-01-01 00:00:00" }))));
	}

	/** SQL with and without column names and with values; a bad statement is refused. */
	@Test
	public void sqlQueries() throws Exception {
		// The table is PLATFORMBTM_ followed by the type name in upper case.
		String table = "PLATFORMBTM_" + bt.toUpperCase();
		KV[][] rows = oq.queryBySql("select name, " + attr + " from " + table + " where " + attr + " = 'x2'");
		assertEquals(1, rows.length);
		Map<String, String> row = new HashMap<>();
		// Keys are lower-cased first, so the lookups don't depend on the case the database reports
		// column names in.
		for (KV kv : rows[0]) {
			row.put(kv.key.toLowerCase(), kv.value);
		}
		assertEquals("beta", row.get("name"));
		assertEquals("40", oq.queryBySql("select cast(40 as number) n from dual")[0][0].value); // Oracle's plain NUMBER
		assertEquals(3, oq.queryBySqlWithoutKey("select name from " + table).length);
		// The values bind to the ?s in order; ordered by name, alpha's row {alpha, x1} comes
		// first.
		String[][] found = oq.queryBySqlAndValuesWithoutKey("select name, " + attr + " from " + table + " where name = ? or name = ? order by name", new String[] { "gamma", "alpha" });
		assertArrayEquals(new String[] { "alpha", "x1" }, found[0]);
		assertEquals(2, found.length);
		// An unknown column must come back as VCIError; fail() sits inside the try so a statement
		// that runs fails the test.
		try {
			oq.queryBySqlWithoutKey("select nothing from " + table);
			fail();
		} catch (VCIError e) {
			// refused
		}
	}

	/** The referenced object's name for each row's object, two rows of one path; an object with no reference gives "". */
	@Test
	public void referencePaths() throws Exception {
		// The path reads the name at the end of ref for each row's object: row 0 (gamma) gives
		// beta, row 1 (beta) gives alpha, row 2 (alpha) has no reference and gives "".
		RefPath path = new RefPath(bt + "." + ref + ".name", new RefValue[] { new RefValue(0, c.oid), new RefValue(1, b.oid), new RefValue(2, a.oid) });
		// A limit of 10 is above the three rows, so they are all handled in one batch.
		RefPath[] result = oq.limitNumQuery(new RefPath[] { path }, 10);
		List<String> values = new ArrayList<>();
		for (RefValue v : result[0].values) {
			values.add(v.value);
		}
		assertEquals(Arrays.asList("beta", "alpha", ""), values);
	}

	/** "*" forward on a link type with two to-types: the links to both. */
	@Test
	public void linksToEveryToType() throws Exception {
		// "*" lets the query cover both of lt2's to-types: from a it reaches b (bt) and d (the
		// child type).
		QueryTemplate qt = template("link", "*", new String[] { "F_OID", "=", a.oid });
		qt.setLinkType(lt2);
		List<String> to = new ArrayList<>();
		for (LinkObject lo : oq.findLTObjects("q", OQueryHelper.getQTTextByQT(qt))) {
			to.add(lo.toOid);
		}
		// Both lists are sorted, since only which links come back is checked, not their order.
		Collections.sort(to);
		List<String> expected = new ArrayList<>(Arrays.asList(b.oid, d.oid));
		Collections.sort(expected);
		assertEquals(expected, to);
	}

	/** Links at all levels come with their number, whole and by page, with and without the other end's type. */
	@Test
	public void linkCountsAtAllLevels() throws Exception {
		// Each pair is a link type and the other end's type; no level is set. From a, lt gives a→b
		// and b→c, and lt2 gives a→b and a→d, so each counts 2.
		for (String[] types : new String[][] { { lt, bt }, { lt2, "" } }) {
			QueryTemplate qt = template("link", types[1], new String[] { "F_OID", "=", a.oid });
			qt.setLinkType(types[0]);
			String text = OQueryHelper.getQTTextByQT(qt);
			assertEquals(2, oq.findLTObjectsV2("q", text).count);
			// One row per page, while count still reports both links.
			ObjectQueryService.FindLTObjectsByPageV2Result page = oq.findLTObjectsByPageV2("q", text, 1, 1);
			assertEquals(1, page.returnValue.length);
			assertEquals(2, page.count);
		}
	}

	/** Links at all levels by page, ordered by the name at the other end. */
	@Test
	public void linksOrderedByTheOtherEnd() throws Exception {
		QueryTemplate qt = template("link", bt, new String[] { "F_OID", "=", a.oid });
		qt.setLinkType(lt);
		OrderInfo order = new OrderInfo();
		// Orders by the name of the object at the to-end: gamma's link (to c) comes before beta's
		// (to b) in descending order.
		order.setOrderField("T_OID.name");
		order.setOrderMode("desc");
		qt.setOrderInfoList(new ArrayList<>(Arrays.asList(order)));
		LinkObject[] los = oq.findLTObjectsByPageV2("q", OQueryHelper.getQTTextByQT(qt), 1, 2).returnValue;
		assertArrayEquals(new String[] { c.oid, b.oid }, new String[] { los[0].toOid, los[1].toOid });
	}

	/** More rows than the limit: the same values at the same rows as in one batch, at the end of a path and at its first reference, by path, by to-type and by to-types. */
	@Test
	public void referencePathsInBatches() throws Exception {
		// The first path ends at attr: c gives x2, b gives x1, a gives "". The second ends at ref
		// itself, giving the referenced oid: b's, a's, then "".
		List<String> expected = Arrays.asList("0:x2", "1:x1", "2:", "0:" + b.oid, "1:" + a.oid, "2:");
		// Both limits are below the three rows, forcing two and then three batches, which must
		// give the same rows as one.
		for (int limit : new int[] { 2, 1 }) {
			assertEquals(expected, rows(oq.limitNumQuery(paths(), limit)));
			assertEquals(expected, rows(oq.limitNumQueryByToType(paths(), bt, limit)));
			// The to-types array names bt twice plus the child type; the result must match the
			// other two calls.
			assertEquals(expected, rows(oq.limitNumQueryByToTypes(paths(), new String[] { bt, bt + "c", bt }, limit)));
		}
	}

	/**
	 * Both paths share one rows array, so they ask about the same three objects.
	 */
	private static RefPath[] paths() {
		RefValue[] rows = { new RefValue(0, c.oid), new RefValue(1, b.oid), new RefValue(2, a.oid) };
		return new RefPath[] { new RefPath(bt + "." + ref + "." + attr, rows), new RefPath(bt + "." + ref, rows) };
	}

	/**
	 * Flattens every path in order into "row:value" strings, so a value at the wrong row shows up
	 * in the comparison.
	 */
	private static List<String> rows(RefPath[] result) {
		List<String> rows = new ArrayList<>();
		for (RefPath path : result) {
			for (RefValue v : path.values) {
				rows.add(v.row + ":" + v.value);
			}
		}
		return rows;
	}
}
