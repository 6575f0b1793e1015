/*
 * Drives the portal service's layout tree through a remote proxy: layouts own tab pages through
 * plContextOId, tab pages own components, components own buttons through plTableOId, and buttons
 * own command parameters through plCommandOId. The static builders give every row a fresh uid, and
 * layout, tab and component save at once and assert that the save succeeded. PortalRulesTest
 * imports these builders statically. Each test hangs its rows under a random type or parent id, so
 * counts by parent stay exact, while counts over all rows are only checked as lower bounds. start
 * must run before any builder, since every builder calls through ui.
 */
package com.taltatro.server.portal;

import static com.taltatro.server.portal.PortalViewTest.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taltatro.corba.portal.PortalService;
import com.taltatro.corba.portal.PortalServicePrx;
import com.taltatro.corba.portal.data.PLCommandParameter;
import com.taltatro.corba.portal.data.PLPageDefination;
import com.taltatro.corba.portal.data.PLTabButton;
import com.taltatro.corba.portal.data.PLTabPage;
import com.taltatro.corba.portal.data.PLUILayout;
import com.taltatro.server.ProgramRunner;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** The portal service's layout, tab page, component and button jobs, called through Ice on the running program. */
public class PortalLayoutTest {
	/**
	 * Null until start runs; the static builders read this field even when another class calls
	 * them, so that class must run start first.
	 */
	static PortalServicePrx ui;

	@BeforeClass
	public static void start() throws Exception {
		// uncheckedCast makes no remote type check, so a wrong service identity only fails at the
		// first call on the proxy.
		ui = PortalServicePrx.uncheckedCast(ProgramRunner.program().proxy("UIService", "ID-admin", "admin"));
	}

	/**
	 * plRelatedType groups the layouts so a test can count its own by a random type; the name is
	 * derived from the code.
	 */
	static PLUILayout layout(String type, String code) throws Exception {
		PLUILayout l = new PLUILayout();
		l.plOId = uid();
		l.plCode = code;
		l.plName = "name " + code;
		l.plRelatedType = type;
		assertTrue(ui.savePLUILayout(l));
		return l;
	}

	/**
	 * seq and area are narrowed to short, so a value outside that range wraps: 40000 would be
	 * saved as -25536. The area is what getTabPagesByContextIdAndType filters on.
	 */
	static PLTabPage tab(String layoutId, String code, int seq, int area) throws Exception {
		PLTabPage t = new PLTabPage();
		t.plOId = uid();
		t.plCode = code;
		t.plName = code;
		t.plSeq = (short) seq;
		t.plContextOId = layoutId;
		t.plAreaType = (short) area;
		assertTrue(ui.savePLTabPage(t));
		return t;
	}

	static PLPageDefination component(String tabId, String name, int seq) throws Exception {
		// The XML argument carries the name as templateId and the show type "st", the same pair
		// the button tests later pass to judgeUpdateButton.
		PLPageDefination d = new PLPageDefination(uid(), tabId, (short) 1, "<templateId>" + name + "</templateId><showType>st</showType>", name, "", (short) seq);
		assertTrue(ui.savePLPageDefination(d));
		return d;
	}

	/**
	 * Built but not saved, so each test picks savePLTabButton or savePLTabButtonAndParams and the
	 * order of saves, which decides how sequences shift.
	 */
	static PLTabButton button(String componentId, String label, int seq) {
		PLTabButton b = new PLTabButton();
		b.plOId = uid();
		b.plTableOId = componentId;
		b.plLabel = label;
		b.plSeq = (short) seq;
		return b;
	}

	/**
	 * Also left unsaved; the value is derived from the key, for example k1 gives v-k1.
	 */
	static PLCommandParameter param(String buttonId, String key) {
		PLCommandParameter p = new PLCommandParameter();
		p.plOId = uid();
		p.plCommandOId = buttonId;
		p.plKey = key;
		p.plValue = "v-" + key;
		return p;
	}

	@Test
	public void uiLayouts() throws Exception {
		// A random type and code prefix keep the counts below clear of rows that other tests or
		// runs left.
		String type = "t" + uid(), c = "c" + uid();
		PLUILayout l1 = layout(type, c + "1"), l2 = layout(type, c + "2"), l3 = layout(type, c + "3");
		l2.plDesc = "edited";
		assertTrue(ui.updatePLUILayout(l2));
		assertEquals("edited", ui.getPLUILayoutById(l2.plOId).plDesc);
		assertEquals(3, ui.getPLUILayoutsByRelatedType(type).length);
		assertEquals(l1.plOId, ui.getPLUILayoutEntityByTypeAndCode(type, c + "1")[0].plOId);
		// Both numeric arguments are 2, so the second page of two rows holds only the third match,
		// while total still counts all three.
		PortalService.GetPLUILayoutsByRelatedTypeAndQueryInfoResult page = ui.getPLUILayoutsByRelatedTypeAndQueryInfo(type, "", c, 2, 2);
		assertEquals(1, page.returnValue.length);
		assertEquals(3, page.total);
		// The three layouts are found by the shared code prefix alone, with no type given.
		assertEquals(3, ui.getPLUILayoutEntity(c).length);
		assertTrue(ui.getAllPLUILayouts().length >= 3);
		// The && chain stops at the first false, so one failing delete job fails the assertion and
		// leaves the later rows in place.
		assertTrue(ui.deletePLUILayout(l1) && ui.deletePLUILayoutByID(l2.plOId) && ui.deletePLUILayoutByOidsForCascade(new String[] { l3.plOId }));
		assertEquals(0, ui.getPLUILayoutsByRelatedType(type).length);
		// a blank id and an unknown code find nothing
		assertNull(ui.getPLUILayoutById(""));
		assertEquals(0, ui.getPLUILayoutEntityByTypeAndCode(type, "nope").length);
	}

	@Test
	public void tabPages() throws Exception {
		String type = "t" + uid();
		PLUILayout l = layout(type, "main"), target = layout(type, "other");
		// Two pages sit in area 1 and one in area 2, which is why the area-1 read further down
		// returns 2.
		PLTabPage t1 = tab(l.plOId, "p1", 1, 1), t2 = tab(l.plOId, "p2", 2, 1), t3 = tab(l.plOId, "p3", 3, 2);
		t2.plLabel = "edited";
		assertTrue(ui.updatePLTabPage(t2));
		assertEquals("edited", ui.getPLTabPageById(t2.plOId).plLabel);
		assertEquals(3, ui.getPLTabPagesByPageDefinationOId(l.plOId).length);
		assertEquals(2, ui.getTabPagesByContextIdAndType(l.plOId, (short) 1).length);
		// Pages are found through their layout's type and code, and all three belong to the "main"
		// layout.
		assertEquals(3, ui.getPLTabPagesByTypeANDCode(type, "main").length);
		assertTrue(ui.getAllPLTabPages().length >= 3);
		// copying a page whose code the layout already has appends _copy
		tab(target.plOId, "p1", 5, 1);
		assertTrue(ui.copyTabPageToPageLayout(new String[] { t1.plOId, t2.plOId }, target, (short) 1));
		PLTabPage[] copied = ui.getTabPagesByContextIdAndType(target.plOId, (short) 1);
		// Three pages: the p1 placed beforehand and the two copies.
		assertEquals(3, copied.length);
		assertTrue(Arrays.stream(copied).anyMatch(t -> t.plCode.equals("p1_copy") && t.plSeq == 6));
		assertTrue(Arrays.stream(copied).anyMatch(t -> t.plCode.equals("p2") && t.plSeq == 7));
		assertTrue(ui.deletePLTabPage(t1) && ui.deletePLTabPageByID(t2.plOId) && ui.deletePLTabPageByOidsForCascade(new String[] { t3.plOId }));
		assertEquals(0, ui.getTabPagesByContextIdAndType(l.plOId, (short) -1).length);
		assertEquals(0, ui.getPLTabPagesByPageDefinationOId(l.plOId).length);
		assertNull(ui.getPLTabPageById(""));
	}

	@Test
	public void components() throws Exception {
		// The parent ids are random and never saved as layouts; a component only needs its tab
		// page's id.
		PLTabPage tab = tab(uid(), "p", 1, 1), other = tab(uid(), "q", 1, 1);
		PLPageDefination d1 = component(tab.plOId, "grid", 1), d2 = component(tab.plOId, "form", 2), d3 = component(tab.plOId, "tree", 3);
		d2.desc = "edited";
		assertTrue(ui.updatePLPageDefination(d2));
		assertEquals("edited", ui.getPLPageDefinationById(d2.plOId).desc);
		assertEquals(3, ui.getPLPageDefinationsByPageContextOId(tab.plOId).length);
		// Both reads must include at least the three components saved here.
		assertTrue(ui.getAllPLPageDefinations().length >= 3 && ui.getAllPLPageDefinationsWithNoConf().length >= 3);
		// a component copied next to one of the same name is renamed with _copy
		component(other.plOId, "grid", 4);
		assertTrue(ui.copyComptToTabPage(new String[] { d1.plOId, d2.plOId }, other));
		PLPageDefination[] copied = ui.getPLPageDefinationsByPageContextOId(other.plOId);
		// The grid placed beforehand plus the two copies.
		assertEquals(3, copied.length);
		assertTrue(Arrays.stream(copied).anyMatch(d -> d.name.equals("grid_copy") && d.seq == 5));
		assertTrue(ui.deletePLPageDefination(d1) && ui.deletePLPageDefinationByID(d2.plOId) && ui.deletePLPageDefinationByOidsForCascade(new String[] { d3.plOId }));
		assertEquals(0, ui.getPLPageDefinationsByPageContextOId(tab.plOId).length);
		assertNull(ui.getPLPageDefinationById(""));
	}

	@Test
	public void buttonsAndTheirParameters() throws Exception {
		PLTabPage tab = tab(uid(), "p", 1, 1);
		// A random component name makes judgeUpdateButton's lookup by name match only this
		// component.
		PLPageDefination d = component(tab.plOId, "v" + uid(), 1);
		PLTabButton b1 = button(d.plOId, "add", 1), b2 = button(d.plOId, "edit", 2), b3 = button(d.plOId, "del", 3);
		// b1 is saved alone with no display mode set.
		assertTrue(ui.savePLTabButton(b1));
		// an empty display mode and authorization get their defaults
		assertEquals("textandimage", ui.getPLTabButtonById(b1.plOId).displayMode);
		// One call saves b2 and b3 together with the two parameters of b2.
		assertTrue(ui.savePLTabButtonAndParams(new PLTabButton[] { b2, b3 }, new PLCommandParameter[] { param(b2.plOId, "k1"), param(b2.plOId, "k2") }));
		b3.plDesc = "edited";
		assertTrue(ui.updatePLTabButton(b3));
		assertEquals("edited", ui.getPLTabButtonById(b3.plOId).plDesc);
		assertEquals(3, ui.getPLTabButtonsByTableOId(d.plOId).length);
		assertTrue(ui.getAllPLTabButtons().length >= 3);
		assertTrue(ui.judgeUpdateButton((short) 0, d.name, "st"));
		assertFalse(ui.judgeUpdateButton((short) 1, d.name, "st"));
		// A random type for b1's id gives false.
		assertFalse(ui.judgeDeleteButton(b1.plOId, "t" + uid()));

		PLCommandParameter p3 = param(b1.plOId, "k3"), p4 = param(b1.plOId, "k4");
		assertTrue(ui.savePLCommandParameter(p3) && ui.savePLCommandParameter(p4));
		p3.plValue = "edited";
		assertTrue(ui.updatePLCommandParameter(p3));
		assertEquals("edited", ui.getPLCommandParameterById(p3.plOId).plValue);
		// Only the two parameters saved with b2 count; k3 and k4 belong to b1.
		assertEquals(2, ui.getPLCommandParametersByCommandOId(b2.plOId).length);
		// k1 to k4 make at least four.
		assertTrue(ui.getAllPLCommandParameters().length >= 4);
		assertTrue(ui.deletePLCommandParameter(p3) && ui.deletePLCommandParameterByID(p4.plOId));
		assertEquals(0, ui.getPLCommandParametersByCommandOId(b1.plOId).length);
		// Every parameter of b2 goes in one call, with no ids given.
		assertTrue(ui.deletePLCommandParameterByTabButtonId(b2.plOId));
		assertEquals(0, ui.getPLCommandParametersByCommandOId(b2.plOId).length);
		assertTrue(ui.deletePLTabButton(b1) && ui.deletePLTabButtonByID(b2.plOId) && ui.deletePLTabButtonByOidsForCascade(new String[] { b3.plOId }));
		assertEquals(0, ui.getPLTabButtonsByTableOId(d.plOId).length);
		assertNull(ui.getPLTabButtonById(""));
	}
}
