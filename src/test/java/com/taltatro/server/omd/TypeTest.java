/*
 * Runs business types end to end over Ice. The tests cover the three-level hierarchy with its
 * reverse lookups, the PLATFORMBTM_ tables with their views, data, indexes and column sizes, and
 * the consistency check with its repair. They also cover type index definitions, which must add
 * and drop real PI_ indexes. The last test starts its own IceBox, in a copied working directory,
 * with both the cache service and the OMD service. It shows that image paths are listed once each
 * even though both services load the type caches. Each test removes its types and tables, children
 * first.
 */
package com.taltatro.server.omd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taltatro.corba.common.PLException;
import com.taltatro.corba.omd.OMDServicePrx;
import com.taltatro.corba.omd.btm.BTMServicePrx;
import com.taltatro.corba.omd.btm.BizType;
import com.taltatro.corba.omd.tim.TypeIndexDef;
import com.taltatro.corba.omd.tim.TypeIndexServicePrx;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import com.taltatro.server.ProgramRunner;

import org.junit.Test;

/** Business types, their tables and views, the consistency check and the type indexes, through Ice on the running program. */
public class TypeTest extends OmdTestBase {

	private static String[] names(BizType[] bts) {
		// Sorted so the comparisons do not depend on the order the service returns.
		return Arrays.stream(bts).map(b -> b.name).sorted().toArray(String[]::new);
	}

	@Test
	public void bizTypes() throws Exception {
		BTMServicePrx btm = omd.getBTMService();
		String a = name("ta"), b = name("tb"), c = name("tc"), code = name("code"), size = name("size"), more = name("more");
		attr(code, "VTString", "length = 30");
		attr(size, "VTInteger", "");
		attr(more, "VTDouble", "");
		BizType parent = bt(a, "", code);
		// The rule name and the life cycle name are unique names with nothing behind them; they
		// serve only the reverse lookups below.
		parent.revRuleName = name("vr");
		parent.lifeCycles = new String[] { "lc" + a };
		assertTrue(btm.addBizType(parent));
		assertTrue(btm.addBizType(bt(b, a, code, size))); // a child holds its parent's attributes too
		// c is a's grandchild, and getChildrenNames(a) must list it along with b.
		assertTrue(btm.addBizType(bt(c, b, code, size)));
		assertTrue(btm.checkRowIsExists(b));
		assertFalse(btm.checkRowIsExists(name("none")));
		assertTrue(rows("select table_name from user_tables where table_name = ?", "PLATFORMBTM_" + a.toUpperCase()).size() == 1);

		assertArrayEquals(new String[] { b, c }, Arrays.stream(btm.getChildrenNames(a)).sorted().toArray());
		assertArrayEquals(new String[] { b, c }, names(btm.getChildrenBizTypes(a)));
		assertEquals(1, btm.getBizTypes(b).length);
		assertEquals(a, btm.getBizTypeByName(b).fName);
		// Only a's own attribute is listed, though the children hold more.
		assertArrayEquals(new String[] { code }, btm.getAttributeNames(a));
		assertArrayEquals(new String[] { b, c }, Arrays.stream(btm.getBTNamesByAPName(size)).sorted().toArray());
		assertArrayEquals(new String[] { a }, btm.getBTNamesByVerName(parent.revRuleName));
		assertArrayEquals(new String[] { a }, btm.getBTNamesByLCName("lc" + a));
		// b's definitions cover code and size.
		assertEquals(2, btm.getAttributeDefs(b).length);
		assertEquals(30, btm.getSysAttributeNames().length);
		assertEquals(30, btm.getSysAttributeDefs().length);
		assertEquals(18, btm.getBTNameMaxLength());
		assertFalse(btm.hasData(a));
		// The unquoted table name is folded to upper case by H2, so the lower-case name reaches
		// the same table.
		exec("insert into PLATFORMBTM_" + a + " (oid) values ('1')");
		assertTrue(btm.hasData(a));
		// The result is not checked; the call only has to complete.
		btm.getImagePaths();

		BizType stored = btm.getBizTypeByName(a);
		stored.apNameArray = new String[] { more };
		// Replacing code with more must add the more column and drop the code column.
		assertTrue(btm.updateBizType(stored));
		List<String> cols = columns("PLATFORMBTM_" + a.toUpperCase());
		assertTrue(cols.contains(more.toUpperCase()));
		assertFalse(cols.contains(code.toUpperCase()));
		assertTrue(columns("PLATFORMBTM_" + b.toUpperCase()).contains(more.toUpperCase())); // the direct children's tables follow
		assertArrayEquals(new String[] { more }, btm.getBizTypeByName(a).apNameArray);

		// The types are deleted child first, then b in a batch, then a with its table.
		assertTrue(btm.deleteBizType(btm.getBizTypeByName(c)));
		assertTrue(btm.deleteBizTypes(new BizType[] { btm.getBizTypeByName(b) }));
		assertTrue(btm.deleteBtsAndTables(new BizType[] { btm.getBizTypeByName(a) }));
		assertFalse(btm.checkRowIsExists(a));
		assertEquals(0, btm.getBizTypes(a).length);
		assertEquals(0, rows("select table_name from user_tables where table_name = ?", "PLATFORMBTM_" + a.toUpperCase()).size());
	}

	@Test
	public void tablesAndViews() throws Exception {
		BTMServicePrx btm = omd.getBTMService();
		String a = name("va"), b = name("vb"), note = name("note");
		attr(note, "VTString", "length = 10");
		assertTrue(btm.addBizType(bt(a, "", note)));
		assertTrue(btm.addBizType(bt(b, a, note)));
		String table = "PLATFORMBTM_" + a.toUpperCase();

		assertTrue(btm.createView());
		// The view is named after the upper-cased type name with _V added.
		assertEquals(1, rows("select view_name from user_views where view_name = ?", a.toUpperCase() + "_V").size());

		exec("insert into " + table + " (oid) values ('1')");
		assertTrue(btm.truncateTable(a));
		assertFalse(btm.hasData(a));
		exec("insert into " + table + " (oid) values ('2')");
		// deleteTable leaves hasData false just as truncateTable does, and the table is still
		// there for the index below.
		assertTrue(btm.deleteTable(a));
		assertFalse(btm.hasData(a));

		// The array holds the index name, then the columns; ID and NAME are system columns of the
		// table.
		assertTrue(btm.addIndex(a, new String[] { "IX_" + a, "ID,NAME" }));
		assertFalse(btm.addIndex(a, new String[] { "IX_" + a })); // the columns are missing
		assertEquals(1, rows("select index_name from information_schema.indexes where index_name = ?", ("IX_" + a).toUpperCase()).size());
		assertTrue(btm.dropIndex(a, new String[] { "IX_" + a }));
		assertEquals(0, rows("select index_name from information_schema.indexes where index_name = ?", ("IX_" + a).toUpperCase()).size());

		// attr runs again with a longer length. The definition it returns is saved, and
		// modifyBTAttribute must then widen the column to 99.
		attr(note, "VTString", "length = 99");
		omd.getAttributeService().modifyAttributeDef(omd.getAttributeService().getAttributeDefByName(note));
		assertTrue(btm.modifyBTAttribute(a, note));
		assertEquals("99", rows("select character_maximum_length from information_schema.columns where table_name = ? and column_name = ?", table, note.toUpperCase()).get(0));

		exec("drop table " + table + " cascade");
		// With the table missing, checkTable returns false, and the table afterwards has only the
		// single column of the given statement.
		assertFalse(btm.checkTable(a, "create table " + table + " (oid varchar2(36))"));
		assertEquals(1, columns(table).size());
		exec("drop table PLATFORMBTM_" + b + " cascade");
		// createTable rebuilds b's table from the stored definition, attribute columns included.
		assertTrue(btm.createTable(b));
		assertTrue(columns("PLATFORMBTM_" + b.toUpperCase()).contains(note.toUpperCase()));
		try {
			// Asking for the table of an unknown type throws PLException with code P0010BTM-00017.
			btm.createTable(name("none"));
			fail();
		} catch (PLException e) {
			assertEquals("P0010BTM-00017", e.code);
		}
		btm.deleteBtsAndTables(new BizType[] { btm.getBizTypeByName(b), btm.getBizTypeByName(a) });
	}

	@Test
	public void consistencyCheckAndRepair() throws Exception {
		BTMServicePrx btm = omd.getBTMService();
		String a = name("ca"), b = name("cb"), x = name("x"), y = name("y");
		attr(x, "VTString", "");
		attr(y, "VTString", "");
		assertTrue(btm.addBizType(bt(a, "", x, y)));
		assertTrue(btm.addBizType(bt(b, "", x)));
		// Drops a column from a's table and all of b's table, so the stored types and the tables
		// disagree in two ways.
		exec("alter table PLATFORMBTM_" + a + " drop column " + y);
		exec("drop table PLATFORMBTM_" + b);
		List<String> found = Arrays.asList(btm.btmConsistencyCheck());
		// Entries read type/DML_ADD(attribute) for a missing column and type/DML_CREATE for a
		// missing table.
		assertTrue(found.toString(), found.contains(a + "/DML_ADD(" + y + ")"));
		assertTrue(found.toString(), found.contains(b + "/DML_CREATE"));
		// The entry for an unknown type is passed over, and only the repaired types a and b are
		// returned.
		assertArrayEquals(new String[] { a, b }, btm.executeRepair(new String[] { a + "/DML_ADD(" + y + ")", b + "/DML_CREATE", name("none") + "/DML_CREATE" }));
		assertTrue(columns("PLATFORMBTM_" + a.toUpperCase()).contains(y.toUpperCase()));
		assertEquals(1, rows("select table_name from user_tables where table_name = ?", "PLATFORMBTM_" + b.toUpperCase()).size());

		exec("insert into PLATFORMBTM_" + a + " (oid, " + x + ") values ('1', 'v')");
		// x holds data in a row and cannot be removed; y is empty everywhere and so is not listed.
		assertArrayEquals(new String[] { x }, btm.getUnRemovableFields(a, new String[] { x, y }));
		btm.deleteBtsAndTables(new BizType[] { btm.getBizTypeByName(a), btm.getBizTypeByName(b) });
	}

	@Test
	public void typeIndexes() throws Exception {
		String a = name("ia"), pos = name("zpos");
		attr(pos, "VTInteger", "");
		assertTrue(omd.getBTMService().addBizType(bt(a, "", pos)));
		TypeIndexServicePrx ti = omd.getTypeIndexService();
		// The results of the save calls are not checked; the counts below show what was saved.
		ti.saveIndexDef(new TypeIndexDef("", "byid", a, "ID", "", "omdtester", 0, "", 0));
		ti.saveIndexDefs(new TypeIndexDef[] { new TypeIndexDef("", "byname", a, "name," + pos, "", "omdtester", 0, "", 0) }); // names as the attribute pool keeps them
		TypeIndexDef[] defs = ti.getBTIndexDefs(a);
		assertEquals(2, defs.length);
		// Every definition must produce a database index named PI_, the type's upper-cased name,
		// then a further suffix.
		assertEquals(2, rows("select index_name from information_schema.indexes where index_name like ?", "PI_" + a.toUpperCase() + "_%").size());
		// The service returns the definitions in no fixed order, so byid is picked by name.
		TypeIndexDef byId = defs[0].name.equals("byid") ? defs[0] : defs[1];
		byId.attributes = "id,oid";
		ti.updateIndexDef(byId);
		// An empty batch must be accepted without an exception.
		ti.updateIndexDefs(new TypeIndexDef[0]);
		// The updated columns are read back through getLTIndexDefs with the business type's name,
		// again picking byid by name.
		assertEquals("id,oid", ti.getLTIndexDefs(a)[0].name.equals("byid") ? ti.getLTIndexDefs(a)[0].attributes : ti.getLTIndexDefs(a)[1].attributes);
		ti.delIndexDef(byId.oid);
		// The unknown oid in the batch must not stop the valid one from being deleted.
		ti.delIndexDefs(new String[] { ti.getBTIndexDefs(a)[0].oid, "no-such-oid" });
		assertEquals(0, ti.getBTIndexDefs(a).length);
		// Deleting the definitions must also drop their indexes.
		assertEquals(0, rows("select index_name from information_schema.indexes where index_name like ?", "PI_" + a.toUpperCase() + "_%").size());
	}

	/** The images of the folder imagePath names are listed once each, though the OMD facade and the cache service both load the type caches. */
	@Test
	public void imagePathsOnce() throws Exception {
		// A separate working directory, so the appended property changes nothing for the other
		// tests.
		Path home = Paths.get("target/omd-images");
		Files.createDirectories(home.resolve("images"));
		// Two one-byte image files, which the service must list.
		Files.write(home.resolve("images/a.png"), new byte[1]);
		Files.write(home.resolve("images/b.png"), new byte[1]);
		try (Stream<Path> files = Files.walk(Paths.get("properties"))) {
			// Copies the whole properties tree, keeping relative paths, so the new host finds the
			// same configuration.
			for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				Files.createDirectories(home.resolve(f.toString()).getParent());
				Files.copy(f, home.resolve(f.toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		// Appends imagePath to the copied common.properties, pointing the new host at the images
		// folder.
		Files.write(home.resolve("properties/common.properties"), "\nimagePath=images\n".getBytes(), StandardOpenOption.APPEND);
		if (!Files.exists(home.resolve(ProgramRunner.DB_DIR))) { // the program's database, so that the cache service reloads the same types
			Files.createDirectories(home.resolve("target"));
			Files.createSymbolicLink(home.resolve(ProgramRunner.DB_DIR), Paths.get(ProgramRunner.DB_DIR).toAbsolutePath());
		}
		// CacheService is loaded first, and both services inherit the host's properties, imagePath
		// included.
		Files.write(home.resolve("box.properties"), ("IceBox.InheritProperties=1\nIce.Package.corba=com.taltatro\nIceBox.LoadOrder=CacheService\n"
				+ "IceBox.Service.CacheService=com.taltatro.server.CacheBoxService\nCacheService.Endpoints=tcp -h 127.0.0.1 -p 10010\n"
				+ "IceBox.Service.OMDService=com.taltatro.server.OMDBoxService\nOMDService.Endpoints=tcp -h 127.0.0.1 -p 10002\n").getBytes());
		// The host runs in home, so the relative paths above resolve inside it.
		ProgramRunner box = ProgramRunner.iceBox(home.toFile(), "box.properties", "tcp -h 127.0.0.1 -p 10002", "OMDService");
		try {
			String[] paths = OMDServicePrx.uncheckedCast(box.proxy("OMDService")).getBTMService().getImagePaths();
			// Sorted because the order is not fixed; each image must appear exactly once.
			Arrays.sort(paths);
			assertArrayEquals(new String[] { "images/a.png", "images/b.png" }, paths);
		} finally {
			box.stop();
		}
	}
}
