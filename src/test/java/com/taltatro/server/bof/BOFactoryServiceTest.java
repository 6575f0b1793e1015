/*
 * Exercises the business-object factory over Ice against the running program through bof, using
 * fixture names such as btName, docType, ltName, attr and num. The tests fix the service's rules:
 * defaults come from the type at init, a missing object reads back with an empty oid, and update
 * and delete use optimistic locking on ts, so a stale ts changes nothing without raising an error.
 * The same behaviour is expected from the IceBox host.
 */
package com.taltatro.server.bof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taltatro.corba.bofactory.BOFactoryService.UpdateBusinessObjectResult;
import com.taltatro.corba.bofactory.BOFactoryServicePrx;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.corba.omd.data.LinkObject;
import com.taltatro.omd.utils.ObjectTool;
import com.taltatro.server.ProgramRunner;

import org.junit.Test;

/** The BO factory service's jobs on single types, called through Ice on the running program. */
public class BOFactoryServiceTest extends BofTestBase {

	/** Init takes its defaults from the types; an unknown type is refused. */
	@Test
	public void init() throws Exception {
		BusinessObject a = bof.initBusinessObject(btName);
		BusinessObject d = bof.initBusinessObject(docType);
		assertEquals("dflt", ObjectTool.getBOAttributeValue(a, attr));
		// Revision defaults differ by type: btName starts at A and docType at a dash.
		assertEquals("A", a.revisionValue);
		assertEquals("-", d.revisionValue);
		assertEquals("Editing", a.lcStatus);
		assertEquals("1", a.versionValue);
		assertEquals(user, a.owner);
		LinkObject lo = bof.initLinkObject(ltName);
		assertEquals(ltName, lo.ltName);
		assertEquals(attr, lo.newAttrValList[0].attrName);
		// An unknown type name must raise VCIError; reaching fail means nothing was thrown.
		try {
			bof.initBusinessObject("nosuchtype" + uid);
			fail();
		} catch (VCIError expected) {
		}
	}

	/** Create one and a batch, then read them back singly, by oids and by page. */
	@Test
	public void createAndRead() throws Exception {
		BusinessObject a = bo(btName, "first");
		ObjectTool.setBOAttributeValue(a, attr, "va");
		BusinessObject one = bof.createBusinessObject(a, false, false);
		// The created object keeps the oid already set on the input.
		assertEquals(a.oid, one.oid);
		BusinessObject[] created = created(btName, "second", "third");
		assertEquals(2, created.length);

		BusinessObject readA = bof.readBusinessObject(a.oid, btName);
		assertEquals("first", readA.name);
		assertEquals("va", ObjectTool.getBOAttributeValue(readA, attr));
		// created[0] reads back dflt for attr, matching the default seen at init.
		assertEquals("dflt", ObjectTool.getBOAttributeValue(bof.readBusinessObject(created[0].oid, btName), attr));
		assertEquals(2, bof.getBatchBusinessObject(new String[] { created[0].oid, created[1].oid }, btName).length);
		assertEquals(2, bof.batchGetBusinessObjects(btName, 1, 2).length);
		assertEquals(1, bof.batchGetBusinessObjects(btName, 2, 1).length);
		// A missing oid returns an object with an empty oid rather than raising an error, so
		// callers test the oid for emptiness.
		assertEquals("", bof.readBusinessObject("no-such-oid", btName).oid);
	}

	/** Whole numbers read back as written (40, not 4E+1), and objects holding them get new revisions and versions. */
	@Test
	public void wholeNumbers() throws Exception {
		BusinessObject a = bo(btName, "n40");
		ObjectTool.setBOAttributeValue(a, num, "40");
		bof.createBusinessObject(a, false, false);
		a = bof.readBusinessObject(a.oid, btName);
		assertEquals("40", ObjectTool.getBOAttributeValue(a, num));
		ObjectTool.setBOAttributeValue(a, num, "10");
		assertTrue(bof.updateBusinessObject(a).returnValue);
		a = bof.readBusinessObject(a.oid, btName);
		assertEquals("10", ObjectTool.getBOAttributeValue(a, num));
		// The revision result is read again by its own oid, so the value is checked as stored, not
		// only as returned.
		BusinessObject ver = bof.revisionBusinessObject(a, new LinkObject[0], false, true, false, false);
		assertEquals("10", ObjectTool.getBOAttributeValue(bof.readBusinessObject(ver.oid, btName), num));
		assertEquals("10", ObjectTool.getBOAttributeValue(bof.revisionBusinessObject(ver, new LinkObject[0], true, true, false, false), num));
	}

	/** Updates carry the object's ts: a stale ts changes nothing. */
	@Test
	public void update() throws Exception {
		BusinessObject[] bos = created(btName, "u1", "u2");
		BusinessObject a = bof.readBusinessObject(bos[0].oid, btName);
		ObjectTool.setBOAttributeValue(a, attr, "changed");
		UpdateBusinessObjectResult r = bof.updateBusinessObject(a);
		assertTrue(r.returnValue);
		// A successful update returns a new ts, while a still holds the old one.
		assertTrue(r.ts != a.ts);
		// With the same object and the same old ts, the second update is refused with false, not
		// with an exception.
		assertFalse(bof.updateBusinessObject(a).returnValue);
		// Copying r.ts into a makes it current again, so the next write succeeds.
		a.ts = r.ts;
		ObjectTool.setBOAttributeValue(a, attr, "out");
		assertTrue(bof.updateBusinessObjectOut(a));
		assertEquals("out", ObjectTool.getBOAttributeValue(bof.readBusinessObject(a.oid, btName), attr));

		BusinessObject b = bof.readBusinessObject(bos[1].oid, btName);
		BusinessObject c = bof.readBusinessObject(a.oid, btName);
		ObjectTool.setBOAttributeValue(b, attr, "b2");
		ObjectTool.setBOAttributeValue(c, attr, "c2");
		// c was read after the out update, so both b and c carry a current ts and the batch
		// applies to both.
		assertTrue(bof.batchUpdateBusinessObject(new BusinessObject[] { b, c }));
		assertEquals("b2", ObjectTool.getBOAttributeValue(bof.readBusinessObject(b.oid, btName), attr));
		assertEquals("c2", ObjectTool.getBOAttributeValue(bof.readBusinessObject(a.oid, btName), attr));
	}

	/** Delete one object, then a batch; a copy with a stale ts deletes nothing. */
	@Test
	public void delete() throws Exception {
		BusinessObject[] bos = created(btName, "d1", "d2", "d3");
		assertTrue(bof.deleteBusinessObject(bos[0], 1));
		assertEquals("", bof.readBusinessObject(bos[0].oid, btName).oid);
		BusinessObject c = bof.readBusinessObject(bos[2].oid, btName);
		ObjectTool.setBOAttributeValue(c, attr, "newer");
		// Updating c moves the stored ts past the one that bos[2] still holds.
		assertTrue(bof.updateBusinessObject(c).returnValue);
		// The batch still returns true, yet only bos[1] is removed: the stale ts of bos[2] leaves
		// c in place, as the two reads below show.
		assertTrue(bof.batchDeleteBusinessObject(new BusinessObject[] { bos[1], bos[2] }, 1));
		assertEquals("", bof.readBusinessObject(bos[1].oid, btName).oid);
		assertEquals(c.oid, bof.readBusinessObject(c.oid, btName).oid);
	}

	/** The IceBox host serves the same service: objects made there read back there; a stale ts still changes nothing. */
	@Test
	public void underIceBox() throws Exception {
		ProgramRunner box = ProgramRunner.iceBox("properties/icebox.properties", "tcp -h 127.0.0.1 -p 10005", "BOFactoryService");
		try {
			// the host's OMD service reloads the type caches when it starts, maybe after this one
			for (int i = 0; !ping("OMDService:tcp -h 127.0.0.1 -p 10002"); i++) {
				assertTrue(i < 100);
				Thread.sleep(300);
			}
			BOFactoryServicePrx boxed = bof(box, user);
			BusinessObject[] bos = boxed.batchCreateBusinessObject(new BusinessObject[] { bo(btName, "box1"), bo(btName, "box2") }, false, false);
			assertEquals(2, boxed.getBatchBusinessObject(new String[] { bos[0].oid, bos[1].oid }, btName).length);
			BusinessObject a = boxed.readBusinessObject(bos[0].oid, btName);
			// a was just read, so its ts is current; repeating the update with that same ts must
			// then fail.
			assertTrue(boxed.updateBusinessObject(a).returnValue);
			assertFalse(boxed.updateBusinessObject(a).returnValue);
		} finally {
			box.stop();
		}
	}

	private static boolean ping(String proxy) {
		// Any Ice local error, such as a refused connection, counts as the service not being up
		// yet.
		try {
			ProgramRunner.communicator().stringToProxy(proxy).ice_ping();
			return true;
		} catch (com.zeroc.Ice.LocalException e) {
			return false;
		}
	}
}
