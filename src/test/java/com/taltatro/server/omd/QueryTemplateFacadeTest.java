/*
 * Runs the query template services and the OMD facade end to end. QTDService is reached directly
 * by its own identity and run through definitions, which are tied to a business or a link type,
 * and through templates. The facade test asks the facade for the model and for each sub-service.
 * The last test starts a second host in IceBox. It shows that services added there reach the same
 * cache and database as the main program, and it stops that host even when an assertion fails.
 */
package com.taltatro.server.omd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taltatro.corba.common.PLException;
import com.taltatro.corba.omd.OMDServicePrx;
import com.taltatro.corba.omd.atm.AttributeDef;
import com.taltatro.corba.omd.data.SystemModelData;
import com.taltatro.corba.omd.qtm.QTD;
import com.taltatro.corba.omd.qtm.QTDServicePrx;
import com.taltatro.corba.omd.qtm.QTInfo;
import com.taltatro.server.ProgramRunner;

import java.util.Arrays;

import org.junit.Test;

/** Query template definitions and templates, and the facade under ServiceManagerMain and under the IceBox host. */
public class QueryTemplateFacadeTest extends OmdTestBase {

	private static QTDServicePrx qtds() throws Exception {
		// Reaches QTDService by its own identity instead of through the facade.
		return QTDServicePrx.uncheckedCast(ProgramRunner.program().proxy("QTDService", "ID-omdtester", "omdtester"));
	}

	@Test
	public void queryTemplateDefinitions() throws Exception {
		QTDServicePrx qs = qtds();
		String a = name("qda"), b = name("qdb"), bt = name("qbt"), lt = name("qlt");
		// a belongs to the business type bt and b to the link type lt; the other field stays empty
		// in each.
		assertTrue(qs.addQTD(new QTD(a, "omdtester", 0, bt, new String[] { "name", "id" }, "")));
		assertTrue(qs.addQTD(new QTD(b, "omdtester", 0, "", new String[] { "oid" }, lt)));
		try {
			// Adding a name that already exists must throw PLException with code PLMQTD-00002;
			// fail() catches the case where nothing is thrown.
			qs.addQTD(new QTD(a, "omdtester", 0, bt, new String[0], ""));
			fail();
		} catch (PLException e) {
			assertEquals("PLMQTD-00002", e.code);
		}
		assertTrue(qs.isExistsQTD(a));
		assertFalse(qs.isExistsQTD(name("none")));
		assertArrayEquals(new String[] { "name", "id" }, qs.getQTDByName(a).abNames);
		assertEquals(1, qs.getBizTypeQTDs(bt).length);
		assertEquals(1, qs.getLinkTypeQTDs(lt).length);
		assertEquals(2, Arrays.stream(qs.getAllQTDs()).filter(q -> q.name.equals(a) || q.name.equals(b)).count());
		assertTrue(Arrays.stream(qs.getAllBizTypeQTDs()).anyMatch(q -> q.name.equals(a)));
		assertTrue(Arrays.stream(qs.getAllLinkTypeQTDs()).anyMatch(q -> q.name.equals(b)));

		QTD qa = qs.getQTDByName(a);
		qa.abNames = new String[] { "code" };
		assertTrue(qs.modifyQTD(qa));
		assertArrayEquals(new String[] { "code" }, qs.getQTDByName(a).abNames);
		// With a single name the abnames column holds just "code".
		assertEquals("code", rows("select abnames from pl_qtemplatedef where qtdname = ?", a).get(0));
		assertTrue(qs.deleteQTD(a));
		assertTrue(qs.deleteQTD(b));
		assertNull(qs.getQTDByName(a));
		assertEquals(0, rows("select qtdname from pl_qtemplatedef where qtdname in (?, ?)", a, b).size());
	}

	@Test
	public void queryTemplates() throws Exception {
		QTDServicePrx qs = qtds();
		String a = name("qta"), b = name("qtb"), bt = name("qbt");
		// Both templates name the same business type, which getObjTypeQTs and the getAllQTs filter
		// count below.
		assertTrue(qs.saveQT(new QTInfo(a, bt, "omdtester", System.currentTimeMillis(), (short) 0, "<ui/>", "<q>a</q>")));
		assertTrue(qs.saveQT(new QTInfo(b, bt, "omdtester", System.currentTimeMillis(), (short) 1, "", "<q>b</q>")));
		assertTrue(qs.saveQT(new QTInfo(a, bt, "omdtester", System.currentTimeMillis(), (short) 0, "<ui/>", "<q>a2</q>"))); // an existing name is updated
		assertTrue(qs.isExistsQT(a));
		assertFalse(qs.isExistsQT(name("none")));
		assertEquals("<q>a2</q>", qs.getQT(a).qtText);
		assertEquals(2, qs.getObjTypeQTs(bt).length);
		assertEquals(2, Arrays.stream(qs.getAllQTs()).filter(q -> q.btmName.equals(bt)).count());
		// The table must hold the text of the second save, not the first.
		assertEquals("<q>a2</q>", rows("select qttext from pl_qtemplate where qtname = ?", a).get(0));
		// updateQT takes no arguments; afterwards the lookup by business type must still find both
		// templates.
		assertTrue(qs.updateQT());
		assertEquals(2, qs.getObjTypeQTs(bt).length);
		assertTrue(qs.deleteQTs(new String[] { a, b }));
		assertFalse(qs.isExistsQT(a));
		assertEquals(0, rows("select qtname from pl_qtemplate where qtname in (?, ?)", a, b).size());
	}

	@Test
	public void facadeGivesTheModelAndTheSubServices() throws Exception {
		String at = name("fat");
		attr(at, "VTString", "");
		omd.test();
		// An empty array is passed, and every part of the model must still be non-null.
		SystemModelData md = omd.getSysModelData(new String[0]);
		// The attribute just added must already appear in the model.
		assertTrue(Arrays.stream(md.attrDefs).anyMatch(d -> d.name.equals(at)));
		assertNotNull(md.bizTypes);
		assertNotNull(md.linkTypes);
		assertNotNull(md.enumTypes);
		assertNotNull(md.lifeCycles);
		assertNotNull(md.states);
		assertNotNull(md.verRules);
		assertTrue(omd.getAttributeService().checkRowIsExists(at));
		assertEquals(18, omd.getBTMService().getBTNameMaxLength());
		assertEquals(19, omd.getLinkTypeService().getLTNameMaxLength());
		// The unique name exists only as an attribute, so every other service must report it
		// absent.
		assertFalse(omd.getEnumService().isExists(at));
		assertNull(omd.getLifeCycleService().getLifeCycle(at));
		assertNull(omd.getStateService().getStatePool(at));
		assertNull(omd.getVerRuleService().getVersionRule(at));
		assertEquals(0, omd.getTypeIndexService().getBTIndexDefs(at).length);
		assertFalse(omd.getQTDService().isExistsQTD(at));
		omd.getAttributeService().deleteAttributeDef(omd.getAttributeService().getAttributeDefByName(at));
	}

	@Test
	public void iceBoxHostsTheOmdServices() throws Exception {
		// Starts the OMD services in a separate IceBox host on port 10002, next to the running
		// program.
		ProgramRunner box = ProgramRunner.iceBox("properties/icebox.properties", "tcp -h 127.0.0.1 -p 10002", "OMDService");
		try {
			// checkedCast contacts the host at once, so a host that failed to start fails here.
			OMDServicePrx boxed = OMDServicePrx.checkedCast(box.proxy("OMDService"));
			String at = name("bat");
			AttributeDef def = new AttributeDef();
			def.name = at;
			def.vtDataType = "VTString";
			assertTrue(boxed.getAttributeService().addAttributeDef(def));
			assertTrue(omd.getAttributeService().checkRowIsExists(at)); // the same cache and database
			assertEquals(1, rows("select name from plattribute where name = ?", at).size());
			// The IceBox host also offers QTDService, on port 10003.
			QTDServicePrx qs = QTDServicePrx.checkedCast(ProgramRunner.communicator().stringToProxy("QTDService:tcp -h 127.0.0.1 -p 10003"));
			assertFalse(qs.isExistsQTD(at));
			boxed.getAttributeService().deleteAttributeDef(boxed.getAttributeService().getAttributeDefByName(at));
		} finally {
			// Stops the second host even when an assertion above failed.
			box.stop();
		}
	}
}
