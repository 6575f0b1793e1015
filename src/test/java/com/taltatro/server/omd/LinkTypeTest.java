/*
 * Runs link types end to end over Ice. The service handles both the definitions and their
 * PLATFORMLT_ tables, views and indexes. The test creates two business types and two link types
 * between them. It changes attributes and checks the table columns, then breaks b's table behind
 * the service's back so that the consistency check reports the gap and executeRepair closes it.
 * Finally it drops a's table, rebuilds it, and removes every link type and business type it made.
 */
package com.taltatro.server.omd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltatro.corba.omd.btm.BizType;
import com.taltatro.corba.omd.ltm.LinkType;
import com.taltatro.corba.omd.ltm.LinkTypeServicePrx;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Link types, their tables and views and their consistency check, through Ice on the running program. */
public class LinkTypeTest extends OmdTestBase {

	/**
	 * The name doubles as the tag; the type links one source to one target, and attrs may be
	 * empty.
	 */
	static LinkType lt(String name, String from, String to, String... attrs) {
		LinkType lt = new LinkType();
		lt.name = name;
		lt.tag = name;
		lt.btmItemsFrom = new String[] { from };
		lt.btmItemsTo = new String[] { to };
		lt.attributes = attrs;
		lt.creator = "omdtester";
		return lt;
	}

	@Test
	public void linkTypes() throws Exception {
		LinkTypeServicePrx ltm = omd.getLinkTypeService();
		String from = name("lf"), to = name("lt"), a = name("la"), b = name("lb"), qty = name("qty"), pos = name("pos");
		attr(qty, "VTInteger", "");
		attr(pos, "VTString", "length = 8");
		// Link types point at business types, so both ends are created first and removed together
		// at the end.
		assertTrue(omd.getBTMService().addBizType(bt(from, "")));
		assertTrue(omd.getBTMService().addBizType(bt(to, "")));
		assertTrue(ltm.addLinkType(lt(a, from, to, qty)));
		// b links from to itself, so from is the source of both link types.
		assertTrue(ltm.addLinkType(lt(b, from, from, qty, pos)));
		// H2 keeps unquoted identifiers in upper case, so the metadata queries use the upper-cased
		// table and column names.
		String table = "PLATFORMLT_" + a.toUpperCase();
		assertTrue(columns(table).contains(qty.toUpperCase()));

		assertEquals(2, Arrays.stream(ltm.getLinkTypes()).filter(l -> l.name.equals(a) || l.name.equals(b)).count());
		assertArrayEquals(new String[] { to }, ltm.getLinkType(a).btmItemsTo);
		assertEquals(2, ltm.getLinkTypeByBtmName(from, "from").length);
		assertEquals(1, ltm.getLinkTypeByBtmName(to, "to").length);
		// Sorted because the service promises no order; qty belongs to both link types.
		assertArrayEquals(new String[] { a, b }, Arrays.stream(ltm.getLTNamesByAPName(qty)).sorted().toArray());
		assertEquals(2, ltm.getAttributes(b).length);
		assertEquals(14, ltm.getSysAttributeNames().length);
		assertEquals(14, ltm.getSysAttributeDefs().length);
		assertEquals(19, ltm.getLTNameMaxLength());

		LinkType stored = ltm.getLinkType(a);
		stored.attributes = new String[] { pos };
		// Replacing qty with pos must add a pos column and drop the qty column from a's table.
		assertTrue(ltm.modifyLinkType(stored));
		assertTrue(columns(table).contains(pos.toUpperCase()));
		assertFalse(columns(table).contains(qty.toUpperCase()));
		assertArrayEquals(new String[] { pos }, ltm.getLinkType(a).attributes);

		assertTrue(ltm.createView());
		// createView is expected to give each link type a view with an _FV suffix and one with a
		// _TV suffix.
		assertEquals(2, rows("select view_name from user_views where view_name in (?, ?)", (a + "_FV").toUpperCase(), (a + "_TV").toUpperCase()).size());
		exec("insert into " + table + " (oid, f_oid, t_oid) values ('1', 'f', 't')");
		assertTrue(ltm.hasData(a));
		assertTrue(ltm.truncateTable(a));
		assertFalse(ltm.hasData(a));
		// The array holds the index name first, then the comma-separated column list.
		assertTrue(ltm.addIndex(a, new String[] { "IX_" + a, "F_OID,T_OID" }));
		assertTrue(ltm.dropIndex(a, new String[] { "IX_" + a }));
		assertFalse(ltm.dropIndex(a, new String[0])); // no index named
		// attr runs again with a longer length. The definition it returns is saved through
		// modifyAttributeDef, and modifyLTAttribute must then widen the column to 40.
		attr(pos, "VTString", "length = 40");
		omd.getAttributeService().modifyAttributeDef(omd.getAttributeService().getAttributeDefByName(pos));
		assertTrue(ltm.modifyLTAttribute(a, pos));
		assertEquals("40", rows("select character_maximum_length from information_schema.columns where table_name = ? and column_name = ?", table, pos.toUpperCase()).get(0));

		// Drops pos from b's table directly, so the stored definition and the table disagree.
		exec("alter table PLATFORMLT_" + b + " drop column " + pos);
		List<String> found = Arrays.asList(ltm.linkTypeConsistencyCheck());
		// Entries begin with the link type's name and a slash. If none matches, "none" makes the
		// next assertion fail and print the whole list.
		String repair = found.stream().filter(f -> f.startsWith(b + "/")).findFirst().orElse("none");
		assertTrue(found.toString(), repair.contains(pos));
		// executeRepair returns the names of the link types it repaired.
		assertArrayEquals(new String[] { b }, ltm.executeRepair(new String[] { repair }));
		assertTrue(columns("PLATFORMLT_" + b.toUpperCase()).contains(pos.toUpperCase()));

		exec("drop table " + table + " cascade");
		// createTable must rebuild a's table from the stored definition after it was dropped
		// outside the service.
		assertTrue(ltm.createTable(a));
		assertTrue(ltm.deleteLinkType(ltm.getLinkType(a)));
		// a is added again without attributes so that the batch delete without tables has
		// something to remove.
		assertTrue(ltm.addLinkType(lt(a, to, to)));
		assertTrue(ltm.deleteLinkTypes(new LinkType[] { ltm.getLinkType(a) }));
		assertTrue(ltm.deleteLtsAndTables(new LinkType[] { ltm.getLinkType(b) }));
		assertEquals(null, ltm.getLinkType(a));
		// deleteLinkType and deleteLinkTypes remove only definitions, yet neither table may
		// remain. a's rebuilt table is still gone once the test ends.
		assertEquals(0, rows("select table_name from user_tables where table_name in (?, ?)", table, "PLATFORMLT_" + b.toUpperCase()).size());
		omd.getBTMService().deleteBtsAndTables(new BizType[] { omd.getBTMService().getBizTypeByName(from), omd.getBTMService().getBizTypeByName(to) });
	}
}
