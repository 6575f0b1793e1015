/*
 * Checks the rules underneath the OMD services rather than single calls. The first test checks the
 * columns, constraint and view that adding a business type produces. The second checks that a
 * stale ts blocks updates and deletes, both for business types and for attribute definitions. The
 * third checks the cache: it edits the Redis hash directly, restarts the program, and shows the
 * cache rebuilt from the tables. Every check reads the database itself through rows.
 */
package com.taltatro.server.omd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltatro.corba.omd.atm.AttPoolServicePrx;
import com.taltatro.corba.omd.atm.AttributeDef;
import com.taltatro.corba.omd.btm.BTMServicePrx;
import com.taltatro.corba.omd.btm.BizType;
import com.taltatro.server.ProgramRunner;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import redis.clients.jedis.Jedis;

/** The rules the OMD jobs rest on: the DDL a type produces, optimistic locking on ts, the cache kept in step with the tables. */
public class OmdRulesTest extends OmdTestBase {

	/**
	 * concat_ws skips nulls, so only the parts a column has appear, for example "NUMERIC 10 3" for
	 * a length of 10 and an accuracy of 3. The rows are joined, so one matching column gives one
	 * line.
	 */
	private static String column(String table, String col) throws Exception {
		return String.join(" ", rows("select concat_ws(' ', data_type, character_maximum_length, numeric_precision, numeric_scale, column_default)"
				+ " from information_schema.columns where table_name = ? and column_name = ?", table, col.toUpperCase()));
	}

	@Test
	public void ddlOfABizType() throws Exception {
		String t = name("dt"), child = name("dc"), s = name("s"), i = name("i"), d = name("d"), b = name("b"), dt = name("dd"), c = name("c");
		AttributeDef sd = attr(s, "VTString", "length = 20");
		// An apostrophe in the default checks quoting: the stored default reads 'it''s', with the
		// quote doubled.
		sd.defValue = "it's";
		omd.getAttributeService().modifyAttributeDef(sd);
		attr(i, "VTInteger", "");
		attr(d, "VTDouble", "length = 10;accuracy = 3");
		attr(b, "VTBoolean", "");
		attr(dt, "VTDateTime", "");
		attr(c, "VTClob", "");
		BTMServicePrx btm = omd.getBTMService();
		assertTrue(btm.addBizType(bt(t, "", s, i, d, b, dt, c)));
		// child extends t, which the view check below depends on.
		assertTrue(btm.addBizType(bt(child, t, s)));
		String table = "PLATFORMBTM_" + t.toUpperCase();
		List<String> cols = columns(table);
		assertEquals(36, cols.size()); // the 30 system fields, then the attributes
		assertEquals(Arrays.asList("OID", "REVISIONOID"), cols.subList(0, 2));
		assertEquals("CHARACTER VARYING 20 'it''s'", column(table, s));
		assertEquals("DECFLOAT 40", column(table, i));
		assertEquals("NUMERIC 10 3", column(table, d));
		assertEquals("CHARACTER VARYING 8", column(table, b));
		// Only the type's leading text is compared ("TIMESTAMP" is 9 characters and the large
		// object type 22), because precision or a default may follow it.
		assertEquals("TIMESTAMP", column(table, dt).substring(0, 9));
		assertEquals("CHARACTER LARGE OBJECT", column(table, c).substring(0, 22));
		// The primary key constraint is named PKBTM_ plus the type's name, upper-cased.
		assertEquals(Arrays.asList("PRIMARY KEY"), rows("select constraint_type from information_schema.table_constraints where constraint_name = ?", ("PKBTM_" + t).toUpperCase()));
		BizType labelled = btm.getBizTypeByName(child);
		labelled.label = "R&D <parts>"; // the type's stored XML stays readable
		assertTrue(btm.updateBizType(labelled));
		assertTrue(btm.createView());
		// The label column must return the text exactly as set, with & and < left as they are.
		assertEquals("R&D <parts>", rows("select label from plbtmtype where name = ?", child).get(0));
		exec("insert into " + table + " (oid) values ('1')");
		exec("insert into PLATFORMBTM_" + child + " (oid) values ('2')");
		// t's view must show the rows of t's table and of its child's table: oids 1 and 2.
		assertEquals(Arrays.asList("1", "2"), rows("select oid from " + t + "_V order by oid"));
		// The child comes before its parent in the batch.
		btm.deleteBtsAndTables(new BizType[] { btm.getBizTypeByName(child), btm.getBizTypeByName(t) });
	}

	@Test
	public void aStaleTsChangesNothing() throws Exception {
		BTMServicePrx btm = omd.getBTMService();
		String t = name("ot");
		assertTrue(btm.addBizType(bt(t, "")));
		// stale is read before the first update and so keeps the ts of that moment.
		BizType stale = btm.getBizTypeByName(t);
		stale.label = "first";
		assertTrue(btm.updateBizType(stale)); // the cached copy now holds the new ts, stale still the old one
		stale.label = "second";
		// Lowering ts makes sure it cannot match the stored value, so the update must return false
		// and leave label as "first" in the cache and the table.
		stale.ts -= 1;
		assertFalse(btm.updateBizType(stale));
		assertEquals("first", btm.getBizTypeByName(t).label);
		assertEquals("first", rows("select label from plbtmtype where name = ?", t).get(0));
		// a stale delete keeps the type and its table, singly and in a batch
		assertFalse(btm.deleteBizType(stale));
		// The batch delete must return false for a stale entry as well.
		assertFalse(btm.deleteBtsAndTables(new BizType[] { stale }));
		assertEquals(1, rows("select table_name from user_tables where table_name = ?", "PLATFORMBTM_" + t.toUpperCase()).size());
		assertEquals(t, btm.getBizTypeByName(t).name);
		btm.deleteBtsAndTables(new BizType[] { btm.getBizTypeByName(t) });

		AttPoolServicePrx ap = omd.getAttributeService();
		String a = name("oa");
		AttributeDef def = attr(a, "VTString", "");
		def.label = "first";
		assertTrue(ap.modifyAttributeDef(def));
		def.label = "second";
		// An attribute definition's ts is a timestamp string, and an old one is rejected the same
		// way.
		def.ts = "2000-01-01 00:00:00.000";
		assertFalse(ap.modifyAttributeDef(def));
		assertEquals("first", ap.getAttributeDefByName(a).label);
		assertEquals("first", rows("select label from plattribute where name = ?", a).get(0));
		ap.deleteAttributeDef(ap.getAttributeDefByName(a));
	}

	@Test
	public void theCacheFollowsTheTables() throws Exception {
		AttPoolServicePrx ap = omd.getAttributeService();
		String a = name("ca");
		AttributeDef def = attr(a, "VTString", "");
		// attr returns the definition as the service holds it, so its oid and ts must equal the
		// stored row. ts is compared as Timestamp so that differences in text format do not
		// matter.
		assertEquals(rows("select oid from plattribute where name = ?", a).get(0), def.oid);
		assertEquals(Timestamp.valueOf(rows("select ts from plattribute where name = ?", a).get(0)), Timestamp.valueOf(def.ts));
		// The hash ATTRIBUTES is keyed by the lower-cased attribute name.
		try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
			jedis.hdel("ATTRIBUTES", a.toLowerCase()); // the cache loses an entry and holds one the tables lack
			jedis.hset("ATTRIBUTES", "gone" + a, "{\"name\":\"gone" + a + "\"}");
		}
		// The row is still in the table, so false here shows that checkRowIsExists answers from
		// the cache.
		assertFalse(ap.checkRowIsExists(a));
		ProgramRunner.stopProgram();
		// The earlier proxy belongs to the stopped program, so the service is fetched again from
		// the new facade.
		start(); // the program starts again and loads its caches from the tables
		ap = omd.getAttributeService();
		assertTrue(ap.checkRowIsExists(a));
		// A reload from the tables must drop the entry that exists only in the cache.
		assertFalse(ap.checkRowIsExists("gone" + a));
		assertEquals(def.oid, ap.getAttributeDefByName(a).oid);
		ap.deleteAttributeDef(ap.getAttributeDefByName(a));
	}
}
