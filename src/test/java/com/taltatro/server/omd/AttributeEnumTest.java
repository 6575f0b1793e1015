/*
 * Tests the attribute-pool and enumeration services: create two entries, query them by name, type
 * and search text, edit one, rename the other, then delete both. Some edits are checked both
 * through the service and by querying the stored table row directly.
 */
package com.taltatro.server.omd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taltatro.corba.omd.atm.AttPoolServicePrx;
import com.taltatro.corba.omd.atm.AttributeDef;
import com.taltatro.corba.omd.etm.EnumItem;
import com.taltatro.corba.omd.etm.EnumServicePrx;
import com.taltatro.corba.omd.etm.EnumType;

import java.util.Arrays;

import org.junit.Test;

/** The attribute pool and the enumerations, through Ice on the running program. */
public class AttributeEnumTest extends OmdTestBase {

	@Test
	public void attributePool() throws Exception {
		AttPoolServicePrx ap = omd.getAttributeService();
		String a = name("ata"), b = name("atb"), enumName = name("em");
		attr(a, "VTString", "length = 20");
		// b's definition is kept for the later edits, and its setting ties b to enumName.
		AttributeDef bDef = attr(b, "VTInteger", "enumName = " + enumName);
		assertTrue(ap.checkRowIsExists(a));
		assertFalse(ap.checkRowIsExists(name("none")));
		assertEquals("VTInteger", ap.getAttributeDefDataType(b));
		assertEquals("VTString", ap.getAttributeDefDataType(name("none"))); // unknown names count as text
		assertEquals(2, ap.getAttributeDefsByNames(new String[] { a, b }).length);
		// substring(3) drops the first three characters, and the two page-1 searches by those
		// tails return two definitions between them.
		assertEquals(2, ap.getAttributeDefs(a.substring(3), 1, 10).length + ap.getAttributeDefs(b.substring(3), 1, 10).length);
		// Only b's setting names enumName, so only b comes back.
		assertArrayEquals(new String[] { b }, ap.getAttrubyteNamesByEMName(enumName));
		// Excludes b and searches by a's tail, which leaves just a.
		assertEquals(Arrays.asList(a), Arrays.asList(Arrays.stream(ap.getAttributeDefsOutNames(new String[] { b }, a.substring(3))).map(d -> d.name).toArray()));

		bDef.label = "changed";
		assertTrue(ap.modifyAttributeDef(bDef));
		assertEquals("changed", ap.getAttributeDefByName(b).label);
		assertEquals("changed", rows("select label from plattribute where name = ?", b).get(0));
		// Fetched again so the rename starts from the stored definition.
		bDef = ap.getAttributeDefByName(b);
		bDef.name = name("atc");
		assertTrue(ap.modifyAttributeDef(bDef));
		// After the rename, the old name finds nothing.
		assertNull(ap.getAttributeDefByName(b));

		assertTrue(ap.deleteAttributeDef(ap.getAttributeDefByName(a)));
		assertTrue(ap.deleteAttributeDefs(new AttributeDef[] { ap.getAttributeDefByName(bDef.name) }));
		assertNull(ap.getAttributeDefByName(a));
		// Neither a nor b's old name is left in plattribute.
		assertEquals(0, rows("select name from plattribute where name in (?, ?)", a, b).size());
	}

	@Test
	public void enumerations() throws Exception {
		EnumServicePrx es = omd.getEnumService();
		String a = name("ena"), b = name("enb"), type = name("type");
		for (String n : new String[] { a, b }) {
			// Both enums share one type string and hold the same two items, with values "1" and
			// "2".
			assertTrue(es.addEnumType(new EnumType("", n, n, type, 10, new EnumItem[] { new EnumItem("one", "1", ""), new EnumItem("two", "2", "") }, "", "omdtester", 0, "", 0)));
		}
		assertTrue(es.isExists(a));
		assertFalse(es.isExists(name("none")));
		// Both are found by their shared type; an unknown type gives an empty array rather than
		// null.
		assertEquals(2, es.getEnumTypesByType(type).length);
		assertEquals(0, es.getEnumTypesByType(name("none")).length);
		assertEquals(1, es.getEnumTypes(b, 1, 10).length);
		EnumType ea = es.getEnumTypeByName(a);
		// Items come back in saved order: index 1 is "two", with value "2".
		assertEquals("2", ea.items[1].value);

		// Replaces the whole item list with a single item.
		ea.items = new EnumItem[] { new EnumItem("three", "3", "") };
		assertTrue(es.modifyEnumType(ea));
		assertEquals("three", es.getEnumTypeByName(a).items[0].name);
		// The content column of the row now contains the new item's name.
		assertTrue(rows("select content from plenumtype where name = ?", a).get(0).contains("three"));

		EnumType eb = es.getEnumTypeByName(b);
		eb.name = name("enc");
		// Renaming through modifyEnumType drops the old name, as isExists(b) shows.
		assertTrue(es.modifyEnumType(eb));
		assertFalse(es.isExists(b));
		assertTrue(es.deleteEnumType(es.getEnumTypeByName(a)));
		assertTrue(es.deleteEnumTypes(new EnumType[] { es.getEnumTypeByName(eb.name) }));
		assertFalse(es.isExists(b));
		assertEquals(0, rows("select name from plenumtype where name in (?, ?)", a, b).size());
	}
}
