/*
 * Tests the life-cycle, state-pool and version-rule services in one pattern: add two named
 * entries, find them in the full list and by name, change one field of the first and check both
 * the service and the stored row, rename the second so its old name no longer resolves, then
 * delete both. count() reads the names out of whichever kind of entry a list holds, so each test
 * checks only its own names among any others.
 */
package com.taltatro.server.omd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taltatro.corba.omd.lcm.Bound;
import com.taltatro.corba.omd.lcm.LifeCycle;
import com.taltatro.corba.omd.lcm.LifeCycleServicePrx;
import com.taltatro.corba.omd.lcm.TransitionVO;
import com.taltatro.corba.omd.lcm.TransitionVOEvent;
import com.taltatro.corba.omd.stm.StatePool;
import com.taltatro.corba.omd.stm.StatePoolServicePrx;
import com.taltatro.corba.omd.vrm.VersionRule;
import com.taltatro.corba.omd.vrm.VersionRuleServicePrx;

import java.util.Arrays;

import org.junit.Test;

/** Life cycles, state pools and version rules, through Ice on the running program. */
public class LifeCycleStateRuleTest extends OmdTestBase {

	/**
	 * Counts entries whose name is in names; an object that is neither a LifeCycle nor a StatePool
	 * is cast to VersionRule, so only these three types may be passed. Example: a list holding a,
	 * b and one unrelated entry gives 2.
	 */
	private static long count(Object[] all, String... names) {
		return Arrays.stream(all).map(o -> o instanceof LifeCycle ? ((LifeCycle) o).name : o instanceof StatePool ? ((StatePool) o).name : ((VersionRule) o).name)
				.filter(n -> Arrays.asList(names).contains(n)).count();
	}

	@Test
	public void lifeCycles() throws Exception {
		LifeCycleServicePrx lcs = omd.getLifeCycleService();
		String a = name("lca"), b = name("lcb");
		for (String n : new String[] { a, b }) {
			LifeCycle lc = new LifeCycle();
			lc.name = n;
			lc.tag = n;
			lc.startState = "Editing";
			// One bound for each of the two states the route uses.
			lc.bounds = new Bound[] { new Bound("Editing", "10", "10", "40", "20", ""), new Bound("Released", "90", "10", "40", "20", "") };
			// One route from Editing to Released, carrying a single event with key
			// "transitionEvents".
			lc.routes = new TransitionVO[] { new TransitionVO("Editing", "Released", "release", new TransitionVOEvent[] { new TransitionVOEvent("transitionEvents", "check") }) };
			lc.creator = "omdtester";
			assertTrue(lcs.addLifeCycle(lc));
		}
		assertEquals(2, count(lcs.getLifeCycles(), a, b));
		LifeCycle la = lcs.getLifeCycle(a);
		assertEquals("Released", la.routes[0].destination);
		assertEquals("transitionEvents", la.routes[0].transitionVOEvents[0].id);
		assertNull(lcs.getLifeCycle(name("none")));
		// The event key list holds exactly that one key, which maps to the class name checked
		// next.
		assertArrayEquals(new String[] { "transitionEvents" }, lcs.getLCEventKeys());
		assertEquals("com.taltatro.server.omd.lifecycle.pubimpl.LCTransitionEventsImpl", lcs.getLCEventValueByKey("transitionEvents"));

		la.startState = "Released";
		assertTrue(lcs.modifyLifeCycle(la));
		assertEquals("Released", lcs.getLifeCycle(a).startState);
		// The content column of the row reflects the new start state.
		assertTrue(rows("select content from pllifecycle where name = ?", a).get(0).contains("Released"));
		LifeCycle lb = lcs.getLifeCycle(b);
		lb.name = name("lcc");
		// Renames through modify; the old name then returns null.
		assertTrue(lcs.modifyLifeCycle(lb));
		assertNull(lcs.getLifeCycle(b));
		assertTrue(lcs.deleteLifeCycle(lcs.getLifeCycle(a)));
		// The renamed life cycle is fetched by its new name for deletion.
		assertTrue(lcs.deleteLifeCycles(new LifeCycle[] { lcs.getLifeCycle(lb.name) }));
		assertEquals(0, count(lcs.getLifeCycles(), a, b));
		// No rows remain under the original names.
		assertEquals(0, rows("select name from pllifecycle where name in (?, ?)", a, b).size());
	}

	@Test
	public void statePools() throws Exception {
		StatePoolServicePrx sps = omd.getStateService();
		String a = name("spa"), b = name("spb");
		// Only pool a gets an image path, which is read back below.
		assertTrue(sps.addStatePool(new StatePool("", a, "Editing", "", "images/edit.png", "", "omdtester", 0, "", 0)));
		assertTrue(sps.addStatePool(new StatePool("", b, "Released", "", "", "", "omdtester", 0, "", 0)));
		assertEquals(2, count(sps.getStatePools(), a, b));
		assertEquals("images/edit.png", sps.getStatePool(a).imagePath);
		assertNull(sps.getStatePool(name("none")));
		// The result is not checked; the call only has to finish without an exception.
		sps.getImagePaths();

		StatePool sa = sps.getStatePool(a);
		sa.tag = "Checked";
		assertTrue(sps.modifyStatePool(sa));
		assertEquals("Checked", sps.getStatePool(a).tag);
		// The tag is stored in the label column.
		assertEquals("Checked", rows("select label from plstatepool where name = ?", a).get(0));
		StatePool sb = sps.getStatePool(b);
		sb.name = name("spc");
		assertTrue(sps.modifyStatePool(sb));
		assertNull(sps.getStatePool(b)); // a renamed pool leaves its old name
		assertTrue(sps.deleteStatePool(sps.getStatePool(a)));
		assertTrue(sps.deleteStatePools(new StatePool[] { sps.getStatePool(sb.name) }));
		assertEquals(0, count(sps.getStatePools(), a, b));
		assertEquals(0, rows("select name from plstatepool where name in (?, ?)", a, b).size());
	}

	@Test
	public void versionRules() throws Exception {
		VersionRuleServicePrx vrs = omd.getVerRuleService();
		String a = name("vra"), b = name("vrb");
		assertTrue(vrs.addVersionRule(new VersionRule("", a, a, "", "I,O", "A", "1", "", "", "", "", "omdtester", 0, "", 0)));
		// b's rule carries prefixion "V", read back below.
		assertTrue(vrs.addVersionRule(new VersionRule("", b, b, "", "", "1", "1", "V", "", "", "", "omdtester", 0, "", 0)));
		assertEquals(2, count(vrs.getVersionRules(), a, b));
		assertEquals("V", vrs.getVersionRule(b).prefixion);
		assertNull(vrs.getVersionRule(name("none")));

		VersionRule ra = vrs.getVersionRule(a);
		// The new stepLength must come back from the service and appear in the content column.
		ra.stepLength = "2";
		assertTrue(vrs.modifyVersionRule(ra));
		assertEquals("2", vrs.getVersionRule(a).stepLength);
		assertTrue(rows("select content from plversionrule where name = ?", a).get(0).contains("2"));
		VersionRule rb = vrs.getVersionRule(b);
		rb.name = name("vrc");
		assertTrue(vrs.modifyVersionRule(rb));
		// After the rename, the old name returns null, as with the other two services.
		assertNull(vrs.getVersionRule(b));
		assertTrue(vrs.deleteVersionRule(vrs.getVersionRule(a)));
		assertTrue(vrs.deleteVersionRules(new VersionRule[] { vrs.getVersionRule(rb.name) }));
		assertEquals(0, count(vrs.getVersionRules(), a, b));
		assertEquals(0, rows("select name from plversionrule where name in (?, ?)", a, b).size());
	}
}
