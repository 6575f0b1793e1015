/*
 * Drives the portal service's view, action, action class, action parameter, type-action link and
 * icon jobs through a remote proxy. uid and vi are static helpers that the other test classes
 * import. Each test makes its own rows under random names, so counts by those names are exact, and
 * reads over all rows are checked only as lower bounds. The action class and parameter jobs answer
 * with string codes instead of booleans: "1" for success and other codes for refusals. A save's
 * result comes from the service, and a later read through the proxy checks what was stored.
 */
package com.taltatro.server.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taltatro.corba.portal.PortalService;
import com.taltatro.corba.portal.PortalServicePrx;
import com.taltatro.corba.portal.data.Constraint;
import com.taltatro.corba.portal.data.PLAction;
import com.taltatro.corba.portal.data.PLActionCls;
import com.taltatro.corba.portal.data.PLActionParam;
import com.taltatro.corba.portal.data.PLIcon;
import com.taltatro.corba.portal.data.PLTypeAction;
import com.taltatro.corba.portal.data.PortalVI;
import com.taltatro.server.ProgramRunner;

import java.util.Arrays;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;

/** The portal service's cache, view, action and icon jobs, called through Ice on the running program. */
public class PortalViewTest {
	static PortalServicePrx ui;

	@BeforeClass
	public static void start() throws Exception {
		// uncheckedCast makes no remote type check, so a wrong service identity only shows at the
		// first call.
		ui = PortalServicePrx.uncheckedCast(ProgramRunner.program().proxy("UIService", "ID-admin", "admin"));
	}

	static String uid() {
		// A UUID string has 36 characters; dropping its four hyphens leaves 32 hex digits, and the
		// first 20 are kept.
		return UUID.randomUUID().toString().replace("-", "").substring(0, 20);
	}

	static PortalVI vi(String type, String name, short viType) {
		// Every view gets the same "<prm/>" parameter XML; the tests pass 0 for form views and 1
		// for list views.
		return new PortalVI(uid(), (short) 0, type, name, viType, "<prm/>");
	}

	/** A blank type loads every cache; a name no cache has is ignored. */
	@Test
	public void initCacheForAllAndEachName() throws Exception {
		// No assertion follows, so each name passes as long as initCache returns without an
		// exception.
		for (String type : new String[] { "", "ACTIONCLS", "component", "PAGEBUTTON", "PORTALVI", "UICONTEXT", "TABPAGE", "ICON", "ACTION", "NO-SUCH-CACHE" }) {
			ui.initCache(type);
		}
		String type = "t" + uid();
		assertTrue(ui.savePortalVI(vi(type, "form", (short) 0)) && ui.savePortalVI(vi(type, "list", (short) 1)));
		// Reloading the view cache from the table must still yield both views just saved.
		ui.initCache("PORTALVI");
		assertEquals(2, ui.getPortalVIArrayByTypeName(type).length);
	}

	@Test
	public void formAndListViews() throws Exception {
		String type = "t" + uid();
		PortalVI form = vi(type, "form1", (short) 0), list = vi(type, "list1", (short) 1), other = vi(type, "list2", (short) 1);
		assertTrue(ui.savePortalVI(form) && ui.savePortalVI(list) && ui.savePortalVI(other));
		list.prm = "<changed/>";
		assertTrue(ui.updatePortalVI(list));
		assertEquals("<changed/>", ui.getPortalVIById(list.id).prm);
		assertEquals(3, ui.getPortalVIArrayByTypeName(type).length);
		assertEquals(3, ui.getPortalVICountByTypeName(type));
		// Two views have view type 1 and a name containing "list".
		assertEquals(2, ui.getPortalVICountByCondition(type, (short) 1, "list"));
		assertEquals(form.id, ui.getPortalVIByTypeNameAndVIName(type, "form1").id);
		// The symbol "list" matches list1 and list2 but not form1.
		assertEquals(2, ui.getPortalVIBySymbolAndTypeName("list", type).length);
		assertTrue(ui.getAllPortalVI().length >= 3);
		// Page 2 of size 1 over the two matching lists returns one row, and total stays 2.
		PortalService.GetPagePortalVIArrayByPageInfoResult page = ui.getPagePortalVIArrayByPageInfo(type, "list", (short) 1, (short) -1, 2, 1);
		assertEquals(1, page.returnValue.length);
		assertEquals(2, page.total);
		assertTrue(ui.deletePortalVI(form) && ui.deletePortalVIByID(list.id));
		// Only list2 is left.
		assertEquals(1, ui.getPortalVIArrayByTypeName(type).length);
		// a name that is not there and a blank id find nothing
		assertNull(ui.getPortalVIByTypeNameAndVIName(type, "form1"));
		assertNull(ui.getPortalVIById(""));
	}

	static PLAction action(String code, String cls) {
		PLAction a = new PLAction();
		a.plOId = uid();
		a.plCode = code;
		a.plName = "name " + code;
		a.plActionCls = cls;
		return a;
	}

	@Test
	public void actions() throws Exception {
		String code = "a" + uid();
		// Blank action classes; these actions belong to no class.
		PLAction a1 = action(code + "1", ""), a2 = action(code + "2", ""), a3 = action(code + "3", "");
		assertTrue(ui.savePLAction(a1) && ui.savePLAction(a2) && ui.savePLAction(a3));
		a2.plDesc = "edited";
		assertTrue(ui.updatePLAction(a2));
		assertEquals("edited", ui.getPLActionById(a2.plOId).plDesc);
		// The code prefix alone matches all three actions.
		assertEquals(3, ui.getPLActionsByConsArray(new Constraint[] { new Constraint("plCode", code) }).length);
		// Constraint values match in part: "edit" finds a2's "edited", and both constraints must
		// hold.
		assertEquals(1, ui.getPLActionsByConsArray(new Constraint[] { new Constraint("plCode", code), new Constraint("plDesc", "edit") }).length);
		assertTrue(ui.deletePLAction(a1) && ui.deletePLActionByID(a3.plOId));
		// Only a2 is left of the three.
		assertEquals(1, Arrays.stream(ui.getAllPLAction()).filter(a -> a.plCode.startsWith(code)).count());
		assertNull(ui.getPLActionById(""));
	}

	@Test
	public void actionClassesAndParameters() throws Exception {
		String pid = uid(), name = "c" + uid();
		// The last argument is the serial number: c1 takes 1 and c2 takes 2 under the same parent
		// pid.
		PLActionCls c1 = new PLActionCls(uid(), name + "1", pid, "", "admin", 0, 1), c2 = new PLActionCls(uid(), name + "2", pid, "", "admin", 0, 2);
		assertEquals("1", ui.creaetePLActionCls(c1));
		assertEquals("1", ui.creaetePLActionCls(c2));
		// the same serial number under the same parent is refused
		assertEquals("02", ui.creaetePLActionCls(new PLActionCls(uid(), name + "3", pid, "", "admin", 0, 1)));
		c2.description = "edited";
		c2.name = name + "2b";
		assertEquals("1", ui.editPLActionCls(c2));
		// the renamed class is listed once, under its new name
		assertEquals(2, Arrays.stream(ui.getPLActionClsArray()).filter(c -> pid.equals(c.pid)).count());
		assertEquals("1", ui.deletePLActionClsById(c1.id));
		assertEquals("1", ui.deletePLActionCls(c2));
		assertEquals(0, Arrays.stream(ui.getPLActionClsArray()).filter(c -> pid.equals(c.pid)).count());

		// A random action id that was never saved is enough to own the parameters.
		String actionId = uid();
		PLActionParam p1 = new PLActionParam("", "p1", "v1", "", actionId), p2 = new PLActionParam("", "p2", "v2", "", actionId);
		assertEquals("1", ui.createPLActionParam(p1));
		assertEquals("1", ui.createPLActionParam(p2));
		// A second parameter with an existing name under the same action is refused with "01" and
		// not stored.
		assertEquals("01", ui.createPLActionParam(new PLActionParam("", "p1", "x", "", actionId)));
		PLActionParam[] params = ui.getPLActionParamArrayByActionId(actionId);
		assertEquals(2, params.length);
		// params[0] is edited and params[1] deleted, so the final check relies on the read
		// returning rows in the same order each time.
		PLActionParam first = params[0];
		first.defaultValue = "edited";
		assertEquals("1", ui.editPLActionParam(first));
		assertEquals("1", ui.deletePLActionParam(params[1].oid));
		params = ui.getPLActionParamArrayByActionId(actionId);
		assertEquals(1, params.length);
		assertEquals("edited", params[0].defaultValue);
	}

	@Test
	public void anActionClassCreatedWithABlankIdIsListedUnderTheIdItGot() throws Exception {
		String name = "c" + uid();
		// A blank id asks the service to assign one.
		assertEquals("1", ui.creaetePLActionCls(new PLActionCls("", name, uid(), "", "admin", 0, 1)));
		String id = Arrays.stream(ui.getPLActionClsArray()).filter(c -> name.equals(c.name)).findFirst().get().id;
		assertFalse(id.isEmpty());
		// deleting by that id removes the row, so the name is free again
		assertEquals("1", ui.deletePLActionClsById(id));
		assertEquals("1", ui.creaetePLActionCls(new PLActionCls("", name, uid(), "", "admin", 0, 1)));
	}

	@Test
	public void typeActionLinks() throws Exception {
		String type = "t" + uid();
		PLAction a1 = action("ta" + uid(), ""), a2 = action("ta" + uid(), "");
		assertTrue(ui.savePLAction(a1) && ui.savePLAction(a2));
		// Each link pairs an action id with the type; the read below returns the linked actions
		// themselves.
		assertTrue(ui.savePLTypeActionEntity(new PLTypeAction(uid(), a1.plOId, type)));
		assertTrue(ui.savePLTypeActionEntity(new PLTypeAction(uid(), a2.plOId, type)));
		assertEquals(2, ui.getAllPLActionEntityByType(type).length);
		assertTrue(ui.deletePLTypeActionEntityByTypeAndAction(type, a1.plOId));
		PLAction[] left = ui.getAllPLActionEntityByType(type);
		assertEquals(1, left.length);
		assertEquals(a2.plOId, left[0].plOId);
		// a type with no links has no actions
		assertEquals(0, ui.getAllPLActionEntityByType("t" + uid()).length);
	}

	@Test
	public void icons() throws Exception {
		String name = "i" + uid();
		// i3 differs from the others only in type, png instead of svg.
		PLIcon i1 = new PLIcon("", name + "1", "svg1", "svg", "g"), i2 = new PLIcon("", name + "2", "svg2", "svg", "g"), i3 = new PLIcon("", name + "3", "svg3", "png", "g");
		assertTrue(ui.savePLIcon(i1));
		assertTrue(ui.batchSavePLIcon(new PLIcon[] { i2, i3 }));
		PLIcon saved = ui.getPLIconByName(name + "1");
		saved.content = "new";
		assertTrue(ui.updatePLIcon(saved));
		assertEquals("new", ui.getPLIconByName(name + "1").content);
		PLIcon[] two = ui.getPLIconByNames(new String[] { name + "2", name + "3" });
		assertEquals(2, two.length);
		// Writing back the rows just read, unchanged, must still succeed.
		assertTrue(ui.batchUpdatePLIcon(two));
		assertTrue(Arrays.asList(ui.getPLIconName()).contains(name + "2"));
		// Only the name prefix is set, so the count and the page match all three icons.
		PLIcon like = new PLIcon("", name, "", "", "");
		assertEquals(3, ui.getCountPLIcon(like));
		// Page 1 of size 2 returns two of the three.
		assertEquals(2, ui.getPagePLIcon(like, 1, 2).length);
		assertTrue(ui.getAllPLIcon().length >= 3);
		assertTrue(ui.deletePLIcon(saved));
		// The icon is read back by name first, so the batch delete gets the stored row with its
		// id.
		assertTrue(ui.batchDeletePLIcon(new PLIcon[] { ui.getPLIconByName(name + "2") }));
		assertTrue(ui.savePLIcon(new PLIcon("", name + "4", "c", "svg", "g")) && ui.savePLIcon(new PLIcon("", name + "5", "c", "svg", "g")));
		assertTrue(ui.deletePLIconByName(name + "3"));
		assertTrue(ui.deletePlIconByNames(new String[] { name + "4", name + "5" }));
		// Icons 1 to 5 are all deleted by now.
		assertEquals(0, ui.getCountPLIcon(like));
		// an icon without content is refused
		try {
			ui.savePLIcon(new PLIcon("", name + "6", "", "svg", "g"));
			// Reached only when the save did not throw; AssertionError is not a PLException, so
			// the test fails.
			throw new AssertionError();
		} catch (com.taltatro.corba.common.PLException e) {
			// The refused icon was not stored either.
			assertNull(ui.getPLIconByName(name + "6"));
		}
	}
}
