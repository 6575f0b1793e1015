/*
 * Tests of the business-object life cycle, run against the service on the running program through
 * the shared proxy `bof` and the model from `BofTestBase`. Each test makes fresh objects with
 * `created`, drives one family of calls, then reads the objects back with `readBusinessObject` to
 * check what the server stored. A call the server refuses arrives as `VCIError`, so a try block
 * with `fail()` inside and an empty catch asserts a refusal. `printed` looks for output of
 * life-cycle events in the logs of programs started by the tests.
 */
package com.taltatro.server.bof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taltatro.corba.bofactory.BOFactoryServicePrx;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.framework.data.UserInfo;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.corba.omd.data.LinkObject;
import com.taltatro.corba.omd.data.RevisionDataInfo;
import com.taltatro.corba.omd.lcm.TransitionVO;
import com.taltatro.corba.omd.lcm.TransitionVOEvent;
import com.taltatro.omd.utils.ObjectTool;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.Test;

/** Check in/out, revisions and versions, life-cycle transfer and owner changes, through Ice on the running program. */
public class BOLifeTest extends BofTestBase {

	/** Check out two objects, undo one (its values come back) and check in the other; a second check-out is refused. */
	@Test
	public void checkInOut() throws Exception {
		// `created` returns the objects as stored by the batch create, so they already carry oids,
		// revision and version values.
		BusinessObject[] bos = created(btName, "c1", "c2");
		assertTrue(bof.batchCheckoutBusinessObject(bos));
		// The batch already checked out `bos[0]`, so a second checkout is refused by answering
		// false, not by throwing.
		assertFalse(bof.checkoutBusinessObject(bos[0]));
		// A fresh read is updated, not the array entry, so the update works on the values the
		// server holds now.
		BusinessObject a = bof.readBusinessObject(bos[0].oid, btName);
		ObjectTool.setBOAttributeValue(a, attr, "edited");
		assertTrue(bof.updateBusinessObject(a).returnValue);
		assertTrue(bof.unCheckOutBusinessObject(a));
		// The undo drops the update, so the attribute is back at "dflt", the default given to it
		// in `BofTestBase`.
		assertEquals("dflt", ObjectTool.getBOAttributeValue(bof.readBusinessObject(a.oid, btName), attr));
		assertTrue(bof.checkInBusinessObject(bos[1]));
		// Both objects are free again here, one undone and one checked in, so each batch call
		// below starts from a free pair and must succeed.
		assertTrue(bof.batchCheckoutBusinessObject(bos));
		assertTrue(bof.batchCheckInBusinessObject(bos));
		assertTrue(bof.batchCheckoutBusinessObject(bos));
		assertTrue(bof.batchUnCheckOutBusinessObject(bos));
	}

	/** What one user checked out another cannot check out, until it is checked in. */
	@Test
	public void checkOutOwnership() throws Exception {
		// A second proxy whose token names another user, so the server sees a different caller for
		// the same objects.
		BOFactoryServicePrx other = bof("other" + uid);
		BusinessObject[] bos = created(btName, "o1", "o2");
		assertTrue(bof.checkoutBusinessObject(bos[0]));
		// The other user gets false for the object `bof` holds, yet can take `bos[1]` that nobody
		// holds.
		assertFalse(other.checkoutBusinessObject(bos[0]));
		assertTrue(other.checkoutBusinessObject(bos[1]));
		assertTrue(bof.checkInBusinessObject(bos[0]));
		assertTrue(other.checkoutBusinessObject(bos[0]));
	}

	/** A new revision and a new version of an object, with and without its links, and a batch revision; a type without revisions refuses one. */
	@Test
	public void revise() throws Exception {
		BusinessObject[] bos = created(btName, "r1", "r2");
		// With the first flag true the call makes a new revision: the rule starts at "A" with step
		// 1, so the second revision is "B" with sequence 2.
		BusinessObject rev = bof.revisionBusinessObject(bos[0], new LinkObject[0], true, true, false, false);
		assertEquals("B", rev.revisionValue);
		assertEquals(2, rev.revisionSeq);
		// All revisions of an object share its `nameoid`; the older one loses `isLastR`.
		assertEquals(bos[0].nameoid, rev.nameoid);
		assertFalse(bof.readBusinessObject(bos[0].oid, btName).isLastR);
		// With the first flag false the call makes a new version inside revision "B", so the
		// revision stays "B" and the version goes from 1 to "2".
		BusinessObject ver = bof.revisionBusinessObject(rev, new LinkObject[0], false, true, false, false);
		assertEquals("B", ver.revisionValue);
		assertEquals("2", ver.versionValue);
		assertFalse(bof.readBusinessObject(rev.oid, btName).isLastV);
		// a create of a taken revision or version stores the next one
		BusinessObject copy = bof.readBusinessObject(created(btName, "r3")[0].oid, btName);
		// A new oid makes this a second object in the same revision "A" of r3, so with flags false
		// and true the create stores version "2" instead of refusing.
		copy.oid = UUID.randomUUID().toString();
		BusinessObject sameRevision = bof.createBusinessObject(copy, false, true);
		assertEquals("2", sameRevision.versionValue);
		copy.oid = UUID.randomUUID().toString();
		// A new revision id with version reset to 1, created with flags true and false, gets the
		// next free revision: "A" is taken by r3, so "B".
		copy.revisionid = UUID.randomUUID().toString();
		copy.versionValue = "1";
		copy.versionSeq = 1;
		assertEquals("B", bof.createBusinessObject(copy, true, false).revisionValue);

		// The document type has no revision rule, so the revision of `doc` below is refused.
		BusinessObject doc = created(docType, "doc")[0];
		bof.createLinkObject(lo(bos[1], doc));
		// Naming the link type carries the link from `bos[1]` onto the new revision, which then
		// has one link of `ltName`.
		BusinessObject rev2 = bof.revisionBusinessObjectWithLink(bos[1], new String[] { ltName }, true, true, true, false);
		assertEquals(1, bof.readLinkObjectByFromBO(rev2, ltName).length);
		// The batch revision takes oids and the type name instead of objects.
		assertTrue(bof.batchRevisonBusinessObject(new String[] { rev.oid, rev2.oid }, btName));
		try {
			bof.revisionBusinessObject(doc, new LinkObject[0], true, true, false, false);
			fail();
		} catch (VCIError expected) {
		}
	}

	/** The next revision and version values, from the stored objects and from a given value; a taken revision is refused. */
	@Test
	public void nextValues() throws Exception {
		BusinessObject a = created(btName, "n1")[0];
		String rule = a.revisionRule;
		// With the fourth argument false the next value comes from the stored revisions of the
		// `nameoid`: only "A" exists, so "B" with sequence 2.
		RevisionDataInfo next = bof.getNextRevisionValueObject(btName, a.nameoid, rule, false, "");
		assertEquals("B", next.revisionVal);
		assertEquals(2, next.revisionSeq);
		// With it true the given value is used as it stands when no revision holds it; "A" below
		// is held by `a` itself, so it is refused.
		assertEquals("X9", bof.getNextRevisionValueObject(btName, a.nameoid, rule, true, "X9").revisionVal);
		// From a given value and sequence, without reading stored objects: "C" at 3 gives "D".
		assertEquals("D", bof.getNextRevisionValue("C", (short) 3, rule).revisionVal);
		// The next version inside `a`'s revision: version 1 exists, so "2".
		assertEquals("2", bof.getNextVersionValue(btName, a.revisionid, a.nameoid, 0).versionVal);
		try {
			bof.getNextRevisionValueObject(btName, a.nameoid, rule, true, "A");
			fail();
		} catch (VCIError expected) {
		}
	}

	/** Revision numbering: letters carry like digits, numbers count on. */
	@Test
	public void revisionNumbering() throws Exception {
		// The rule is read from a fresh unsaved object of the part type.
		String rule = bof.initBusinessObject(btName).revisionRule;
		// "Z" carries into a new letter as 9 carries into 10, giving "AA"; "az" gives "ba",
		// keeping lower case; a value mixing letters and other signs is refused.
		assertEquals("AA", bof.getNextRevisionValue("Z", (short) 26, rule).revisionVal);
		assertEquals("ba", bof.getNextRevisionValue("az", (short) 1, rule).revisionVal);
		assertEquals("10", bof.getNextRevisionValue("9", (short) 9, rule).revisionVal);
		try {
			bof.getNextRevisionValue("A-1", (short) 1, rule);
			fail();
		} catch (VCIError expected) {
		}
	}

	/** Transfer along the life cycle runs the transition's events; a release makes the object the latest released; a missing route is refused. */
	@Test
	public void transfer() throws Exception {
		BusinessObject[] bos = created(btName, "t1", "t2", "t3");
		// Only the target state is given; the object starts in "Editing", and the life cycle's
		// only route from there to "Released" carries the event `TransationEventa`.
		TransitionVO release = new TransitionVO("", "Released", "", new TransitionVOEvent[0]);
		assertTrue(bof.transferBusinessObject(bos[0], release));
		assertEquals("Released", bof.readBusinessObject(bos[0].oid, btName).lcStatus);
		// The event ran in the server program, which printed the object's oid into its log.
		assertTrue(printed("oid=" + bos[0].oid));
		try {
			// The life cycle has no route out of "Released", so a second transfer is refused.
			bof.transferBusinessObject(bof.readBusinessObject(bos[0].oid, btName), release);
			fail();
		} catch (VCIError expected) {
		}
		assertTrue(bof.transferBusinessObjectAndRelease(bos[1], release, "Released"));
		// The released object is the one returned as the latest for its `nameoid`.
		assertEquals(bos[1].oid, bof.getLastRevisionBusinessObject(bos[1].nameoid, btName)[0].oid);
		// The three arrays are matched by position: one transition and one release status per
		// object.
		assertTrue(bof.batchTransferBusinessObjectAndRelease(new BusinessObject[] { bos[2] }, new TransitionVO[] { release }, new String[] { "Released" }));
		assertEquals("Released", bof.readBusinessObject(bos[2].oid, btName).lcStatus);
	}

	/** Owners change singly and in a batch; a batch with fewer users than objects is refused. */
	@Test
	public void changeOwner() throws Exception {
		BusinessObject[] bos = created(btName, "w1", "w2");
		// Only the user name is set; it becomes the stored owner.
		UserInfo u = new UserInfo();
		u.userName = "owner" + uid;
		assertTrue(bof.changeBusinessObjectOwner(bos[0], u));
		assertEquals(u.userName, bof.readBusinessObject(bos[0].oid, btName).owner);
		// Users are matched to objects by position, so two objects need two users; the one-user
		// batch below is refused.
		assertTrue(bof.batchChangeBusinessObjectOwner(bos, new UserInfo[] { u, u }));
		assertEquals(u.userName, bof.readBusinessObject(bos[1].oid, btName).owner);
		try {
			bof.batchChangeBusinessObjectOwner(bos, new UserInfo[] { u });
			fail();
		} catch (VCIError expected) {
		}
	}

	/** Whether a program started by the tests printed the text. */
	static boolean printed(String text) throws Exception {
		// Every file in `target` whose name starts with "program-" is read whole, and the search
		// stops at the first one containing the text.
		for (File log : new File("target").listFiles((d, n) -> n.startsWith("program-"))) {
			if (new String(Files.readAllBytes(log.toPath())).contains(text)) {
				return true;
			}
		}
		return false;
	}
}
