/*
 * Tests of custom SQL sent through the service and of server events that a caller names in its
 * token. SQL runs on the part type's table, whose name `table` derives from `btName`, with
 * conditions bound by name or position. Event tests make extra proxies with `bof(user, ...)` whose
 * token carries `serverPreEvent` or `serverPostEvent` with an event class name, then count rows in
 * the history table with `histories`. `historyType` must run first, since the history events write
 * to that type.
 */
package com.taltatro.server.bof;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taltatro.corba.bofactory.BOFactoryServicePrx;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.omd.atm.AttPoolServicePrx;
import com.taltatro.corba.omd.atm.AttributeDef;
import com.taltatro.corba.omd.btm.BizType;
import com.taltatro.corba.omd.data.AttributeValue;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.corba.omd.data.LinkObject;
import com.taltatro.omd.utils.ObjectTool;

import org.junit.Test;

/** Custom SQL through the service, and the server events a caller names in its token. */
public class BOSqlEventTest extends BofTestBase {

	/**
	 * For example `btName` "bt1a2b3c4d" gives "PLATFORMBTM_BT1A2B3C4D".
	 */
	private static String table() {
		return "PLATFORMBTM_" + btName.toUpperCase();
	}

	/** Queries with bound conditions, unions of custom SQL; an update finding no row answers false, a bad table is refused. */
	@Test
	public void customSql() throws Exception {
		// The names carry `uid` because the queries select by name from a table that other tests'
		// objects share.
		BusinessObject[] bos = created(btName, "sq1" + uid, "sq2" + uid);
		// `:n` in the SQL is bound to the value of the attribute named "n".
		AttributeValue[] cond = { new AttributeValue("n", "sq1" + uid) };
		// The first column of each matching row is returned, here the one oid.
		assertArrayEquals(new String[] { bos[0].oid }, bof.getClssficationValue("select oid from " + table() + " where name = :n", cond));
		// `:n%` with "sq" bound matches every name starting with "sq", so there can be more than
		// the two rows made here.
		String[][] rows = bof.getSqlQueryResult("select name, " + attr + " from " + table() + " where name like :n% order by name",
				new AttributeValue[] { new AttributeValue("n", "sq") });
		assertTrue(rows.length >= 2);
		assertEquals("dflt", rows[0][1]);
		// The rows of each query are joined into one result, one row per query here.
		String[][] union = bof.getCustomSqlValue(new String[] { "select 1, name from " + table() + " where oid = '" + bos[0].oid + "'",
				"select 2, name from " + table() + " where oid = '" + bos[1].oid + "'" });
		assertEquals(2, union.length);

		// An update answers true when it changed a row and false when no row matched.
		assertTrue(bof.executeUpdateSql("update " + table() + " set " + attr + " = 'x' where name = 'sq1" + uid + "'"));
		assertFalse(bof.executeUpdateSql("update " + table() + " set " + attr + " = 'x' where name = 'none" + uid + "'"));
		assertTrue(bof.executeUpdateSqls(new String[] { "update " + table() + " set " + attr + " = 'y' where oid = '" + bos[1].oid + "'",
				"update " + table() + " set " + attr + " = 'z' where oid = '" + bos[0].oid + "'" }));
		assertEquals("z", ObjectTool.getBOAttributeValue(bof.readBusinessObject(bos[0].oid, btName), attr));
		// Here the names "0" and "1" bind the `?` marks by position.
		assertTrue(bof.executeUpdateSqlByParams("update " + table() + " set " + attr + " = ? where oid = ?",
				new AttributeValue[] { new AttributeValue("0", "p"), new AttributeValue("1", bos[1].oid) }));
		assertEquals("p", ObjectTool.getBOAttributeValue(bof.readBusinessObject(bos[1].oid, btName), attr));
		try {
			bof.executeUpdateSql("update nosuchtable" + uid + " set a = 1");
			fail();
		} catch (VCIError expected) {
		}
	}

	/** Pre and post events named in the token run around an operation and save history; an unknown event class stops the call. */
	@Test
	public void serverEvents() throws Exception {
		historyType();
		String events = "com.taltatro.server.bof.event.impl.";
		// The token's extra attributes name the event class to run before or after each call of
		// that proxy.
		BOFactoryServicePrx pre = bof(user, "serverPreEvent=" + events + "BOSaveHistroyEvent");
		BOFactoryServicePrx post = bof(user, "serverPostEvent=" + events + "MultiBOSaveHistroyEvent");
		BusinessObject[] bos = created(btName, "e1", "e2");
		BusinessObject a = bof.readBusinessObject(bos[0].oid, btName);
		ObjectTool.setBOAttributeValue(a, attr, "evented");
		assertTrue(pre.updateBusinessObject(a).returnValue);
		// The post event runs around a batch in which the only part is one update.
		assertTrue(post.batchCUDBOLO(new BusinessObject[0], new LinkObject[0], new BusinessObject[] { bof.readBusinessObject(bos[1].oid, btName) },
				new LinkObject[0], new BusinessObject[0], new LinkObject[0]));
		// Each object got one history, whether the event ran before a single update or after a
		// batch.
		assertEquals(1, histories(bos[0].oid));
		assertEquals(1, histories(bos[1].oid));

		BusinessObject b = bof.readBusinessObject(bos[1].oid, btName);
		ObjectTool.setBOAttributeValue(b, attr, "never");
		try {
			// An event class the server cannot find stops the call, so the update of `b` is never
			// stored.
			bof(user, "serverPreEvent=com.taltatro.NoSuchEvent").updateBusinessObject(b);
			fail();
		} catch (VCIError expected) {
		}
		assertEquals("dflt", ObjectTool.getBOAttributeValue(bof.readBusinessObject(b.oid, btName), attr));
	}

	/** The history event as post on a create and an update writes one history each and none of the histories; as pre and post on a create, one. */
	@Test
	public void historyEventOnce() throws Exception {
		historyType();
		String event = "com.taltatro.server.bof.event.impl.BOSaveHistroyEvent";
		BOFactoryServicePrx post = bof(user, "serverPostEvent=" + event);
		// The post event runs on the create and on the update, so two histories.
		BusinessObject a = post.createBusinessObject(bo(btName, "h1" + uid), false, false);
		assertTrue(post.updateBusinessObject(bof.readBusinessObject(a.oid, btName)).returnValue);
		assertEquals(2, histories(a.oid));
		// No history has a history of its own: the history rows the event writes do not trigger it
		// again.
		assertEquals(0, bof.getClssficationValue("select oid from PLATFORMBTM_OBJECTHISTORYINFO where hoid in "
				+ "(select oid from PLATFORMBTM_OBJECTHISTORYINFO where hoid = :o)", new AttributeValue[] { new AttributeValue("o", a.oid) }).length);
		// A token with both events on one create still writes one history.
		BusinessObject b = bof(user, "serverPreEvent=" + event, "serverPostEvent=" + event).createBusinessObject(bo(btName, "h2" + uid), false, false);
		assertEquals(1, histories(b.oid));
	}

	/**
	 * Histories point at their object through `hoid`.
	 */
	private static int histories(String oid) throws Exception {
		return bof.getClssficationValue("select oid from PLATFORMBTM_OBJECTHISTORYINFO where hoid = :o",
				new AttributeValue[] { new AttributeValue("o", oid) }).length;
	}

	/** The type the history events write to, made once through the OMD service (the facade caches the stored types when it starts). */
	private static void historyType() throws Exception {
		AttPoolServicePrx ap = omd.getAttributeService();
		String[] names = { "hoid", "hrevisionoid", "hnameoid", "btmtype", "plhistory" };
		// Only missing attributes and the type are added, so calling this again from a second test
		// changes nothing and asserts nothing.
		for (String name : names) {
			if (!ap.checkRowIsExists(name)) {
				AttributeDef ad = new AttributeDef();
				ad.name = name;
				// `plhistory` is a CLOB without a length; the other attributes are strings of
				// length 100.
				ad.vtDataType = name.equals("plhistory") ? "VTClob" : "VTString";
				ad.defValue = "";
				ad.other = name.equals("plhistory") ? "" : "length = 100";
				assertTrue(ap.addAttributeDef(ad));
			}
		}
		if (!omd.getBTMService().checkRowIsExists("objecthistoryinfo")) {
			BizType bt = new BizType();
			bt.name = "objecthistoryinfo";
			bt.revRuleName = "";
			bt.lifeCycle = "";
			bt.lifeCycles = new String[0];
			bt.apNameArray = names;
			assertTrue(omd.getBTMService().addBizType(bt));
		}
	}
}
