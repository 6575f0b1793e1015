/*
 * Checks behaviour that spans the service's Redis cache and its database. Tests delete Redis
 * hashes directly, so the next read must reload from the tables. They write and read role rights
 * with SQL against plroleright, to see what cascade deletes and sequence shifts do to them. Paging
 * results are checked for their totals. The proxy and the row builders come from PortalLayoutTest,
 * and start calls that class's start first because those builders read PortalLayoutTest.ui, not
 * the field here.
 */
package com.taltatro.server.portal;

import static com.taltatro.server.portal.PortalLayoutTest.button;
import static com.taltatro.server.portal.PortalLayoutTest.component;
import static com.taltatro.server.portal.PortalLayoutTest.layout;
import static com.taltatro.server.portal.PortalLayoutTest.param;
import static com.taltatro.server.portal.PortalLayoutTest.tab;
import static com.taltatro.server.portal.PortalViewTest.uid;
import static com.taltatro.server.portal.PortalViewTest.vi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taltatro.corba.portal.PortalService;
import com.taltatro.corba.portal.PortalServicePrx;
import com.taltatro.corba.portal.data.PLCommandParameter;
import com.taltatro.corba.portal.data.PLIcon;
import com.taltatro.corba.portal.data.PLPageDefination;
import com.taltatro.corba.portal.data.PLTabButton;
import com.taltatro.corba.portal.data.PLTabPage;
import com.taltatro.corba.portal.data.PLUILayout;
import com.taltatro.server.ProgramRunner;
import com.taltatro.server.omd.OmdTestBase;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;

/** The rules the portal jobs rest on: cascade deletes, cache reloads, button sequences and paging totals. */
public class PortalRulesTest {
	/**
	 * The same proxy object as PortalLayoutTest.ui.
	 */
	static PortalServicePrx ui;

	@BeforeClass
	public static void start() throws Exception {
		PortalLayoutTest.start();
		ui = PortalLayoutTest.ui;
	}

	/** Drops the caches' hashes, as when Redis lost them; the next read reloads each from the database. */
	static void dropCaches(String... names) {
		// Connects to Redis on the local host at its default port, and try-with-resources closes
		// the connection. del removes all the named keys in one command, and a name with no key is
		// simply skipped.
		try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
			jedis.del(names);
		}
	}

	/** Gives each function a role right of the value, straight in the program's database. */
	static void grant(long value, String... funcIds) throws Exception {
		for (String funcId : funcIds) {
			// The role id is "role" plus the value, so each value stands for one role. For button
			// rights the function id is the button's table id, and the value holds bit n for the
			// button at sequence n.
			OmdTestBase.exec("insert into plroleright (ploid, plroleoid, plfuncoid, plrightvalue) values ('" + uid() + "', 'role" + value + "', '" + funcId + "', " + value + ")");
		}
	}

	/** The right values saved for the function, by role. */
	static List<String> rights(String funcId) throws Exception {
		// Each row reads as role=value, sorted by role, so a whole list can be compared with
		// Arrays.asList.
		return OmdTestBase.rows("select plroleoid || '=' || plrightvalue from plroleright where plfuncoid = ? order by plroleoid", funcId);
	}

	@Test
	public void cacheReloadsWhenItsHashIsMissing() throws Exception {
		String name = "i" + uid();
		// Both icons have blank ids, and the service assigns them.
		assertTrue(ui.batchSavePLIcon(new PLIcon[] { new PLIcon("", name + "1", "c1", "svg", "g"), new PLIcon("", name + "2", "c2", "svg", "g") }));
		dropCaches("ICON");
		assertEquals("c2", ui.getPLIconByName(name + "2").content);
		assertEquals(2, ui.getPLIconByNames(new String[] { name + "1", name + "2" }).length);
	}

	@Test
	public void cascadeDeleteOfALayoutRemovesItsPagesComponentsButtonsAndParameters() throws Exception {
		String type = "t" + uid();
		PLUILayout gone = layout(type, "gone"), kept = layout(type, "kept");
		PLTabPage tab = tab(gone.plOId, "p", 1, 1), keptTab = tab(kept.plOId, "p", 1, 1);
		PLPageDefination d = component(tab.plOId, "grid", 1);
		PLTabButton b = button(d.plOId, "add", 1);
		PLCommandParameter p = param(b.plOId, "k");
		assertTrue(ui.savePLTabButtonAndParams(new PLTabButton[] { b }, new PLCommandParameter[] { p }));
		// Rights go on the doomed layout, its tab page and its component, and on the kept layout's
		// tab page as a control.
		grant(1, gone.plOId, tab.plOId, d.plOId, keptTab.plOId);
		assertTrue(ui.deletePLUILayoutByOidsForCascade(new String[] { gone.plOId }));
		for (String funcId : new String[] { gone.plOId, tab.plOId, d.plOId }) {
			assertEquals(0, rights(funcId).size());
		}
		// The kept layout's tab page keeps its right.
		assertEquals(1, rights(keptTab.plOId).size());
		// With the hashes gone, the nulls below must come from the tables, not from stale cache
		// entries.
		dropCaches("UICONTEXT", "TABPAGE", "COMPONENT", "PAGEBUTTON", "BUTTONPARAM");
		assertNull(ui.getPLUILayoutById(gone.plOId));
		assertNull(ui.getPLTabPageById(tab.plOId));
		assertNull(ui.getPLPageDefinationById(d.plOId));
		assertNull(ui.getPLTabButtonById(b.plOId));
		assertNull(ui.getPLCommandParameterById(p.plOId));
		assertNotNull(ui.getPLTabPageById(keptTab.plOId));
		// Only the kept layout is left under the type.
		assertEquals(1, ui.getPLUILayoutsByRelatedType(type).length);
	}

	/** A cascade delete at each level (layout, tab page, component, button) leaves none of the children in the reads by parent. */
	@Test
	public void cascadeDeletesDropTheChildrenFromTheCaches() throws Exception {
		for (int level = 1; level <= 4; level++) {
			PLUILayout l = layout("t" + uid(), "c");
			PLTabPage tab = tab(l.plOId, "p", 1, 1);
			PLPageDefination d = component(tab.plOId, "grid", 1);
			PLTabButton b = button(d.plOId, "add", 1);
			assertTrue(ui.savePLTabButtonAndParams(new PLTabButton[] { b }, new PLCommandParameter[] { param(b.plOId, "k") }));
			// A one-element array picks the row to delete by level: 1 the layout, 2 the tab page,
			// 3 the component, 4 the button.
			String[] oid = { new String[] { l.plOId, tab.plOId, d.plOId, b.plOId }[level - 1] };
			// Only the first three levels get rights; button rights are keyed by table id instead.
			grant(1, l.plOId, tab.plOId, d.plOId);
			assertTrue(level == 1 ? ui.deletePLUILayoutByOidsForCascade(oid) : level == 2 ? ui.deletePLTabPageByOidsForCascade(oid)
					: level == 3 ? ui.deletePLPageDefinationByOidsForCascade(oid) : ui.deletePLTabButtonByOidsForCascade(oid));
			// The tab page survives only when the delete starts below it (levels 3 and 4), and the
			// component only at level 4. The button and its parameter go at every level, because
			// each level is the button or one of its ancestors.
			assertEquals(level > 2 ? 1 : 0, ui.getPLTabPagesByPageDefinationOId(l.plOId).length);
			assertEquals(level > 3 ? 1 : 0, ui.getPLPageDefinationsByPageContextOId(tab.plOId).length);
			assertEquals(0, ui.getPLTabButtonsByTableOId(d.plOId).length);
			assertEquals(0, ui.getPLCommandParametersByCommandOId(b.plOId).length);
			if (level == 2) { // a tab page's delete takes its own and its components' role rights along
				assertEquals(1, rights(l.plOId).size());
				assertEquals(0, rights(tab.plOId).size() + rights(d.plOId).size());
			}
		}
	}

	@Test
	public void aButtonSavedAtATakenSequenceShiftsTheOthersUp() throws Exception {
		String table = uid();
		PLTabButton b1 = button(table, "a", 1), b2 = button(table, "b", 2), first = button(table, "c", 1);
		assertTrue(ui.savePLTabButton(b1) && ui.savePLTabButton(b2));
		// Value 4 is bit 2, the button at seq 2.
		grant(4, table); // a role with the right on b2 only
		// Value 6 is bits 1 and 2: 2 + 4.
		grant(6, table); // and one with the rights on both
		// first takes seq 1, which b1 holds, so b1 moves to 2 and b2 to 3.
		assertTrue(ui.savePLTabButton(first));
		// the rights move with their buttons: 2 to 3, and 1 and 2 to 2 and 3
		assertEquals(Arrays.asList("role4=8", "role6=12"), rights(table));
		// the cache holds the shifted numbers, as a reload from the table does
		for (int read = 0; read < 2; read++) {
			assertEquals(1, ui.getPLTabButtonById(first.plOId).plSeq);
			assertEquals(2, ui.getPLTabButtonById(b1.plOId).plSeq);
			assertEquals(3, ui.getPLTabButtonById(b2.plOId).plSeq);
			dropCaches("PAGEBUTTON");
		}
	}

	/** A button moved onto a taken sequence pushes the clashing buttons up in order, one seq each. */
	@Test
	public void aButtonMovedOntoATakenSequenceShiftsTheClashingOnesInOrder() throws Exception {
		String table = uid();
		PLTabButton c = button(table, "c", 3), b = button(table, "b", 2), x = button(table, "x", 5);
		// The three are saved in one call, out of sequence order.
		assertTrue(ui.savePLTabButtonAndParams(new PLTabButton[] { c, b, x }, new PLCommandParameter[0]));
		// Moving x onto 2 pushes b from 2 to 3, which in turn clashes with c, so c goes from 3 to
		// 4; x's old seq 5 is left empty.
		x.plSeq = 2;
		assertTrue(ui.updatePLTabButton(x));
		dropCaches("PAGEBUTTON");
		assertEquals(2, ui.getPLTabButtonById(x.plOId).plSeq);
		assertEquals(3, ui.getPLTabButtonById(b.plOId).plSeq);
		assertEquals(4, ui.getPLTabButtonById(c.plOId).plSeq);
	}

	@Test
	public void pagesCountEveryMatchingRow() throws Exception {
		String type = "t" + uid();
		for (int i = 0; i < 3; i++) {
			assertTrue(ui.savePortalVI(vi(type, "list" + i, (short) 1)));
		}
		assertTrue(ui.savePortalVI(vi(type, "form", (short) 0)));
		// The arguments are page then size. A view type of 1 keeps the three lists, and -1 takes
		// every type. The first page is led by list0.
		PortalService.GetPagePortalVIArrayByPageInfoResult first = ui.getPagePortalVIArrayByPageInfo(type, "", (short) 1, (short) -1, 1, 2);
		// Over all four views, page 2 of size 3 holds one row.
		PortalService.GetPagePortalVIArrayByPageInfoResult last = ui.getPagePortalVIArrayByPageInfo(type, "", (short) -1, (short) -1, 2, 3);
		assertEquals(2, first.returnValue.length);
		assertEquals("list0", first.returnValue[0].viName);
		assertEquals(3, first.total);
		assertEquals(1, last.returnValue.length);
		assertEquals(4, last.total);
		// A name filter that matches nothing gives a total of 0.
		assertEquals(0, ui.getPagePortalVIArrayByPageInfo(type, "none", (short) -1, (short) -1, 1, 2).total);
	}
}
