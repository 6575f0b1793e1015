/*
 * Tests of link objects between the part type and the document type from `BofTestBase`, whose link
 * type `ltName` is 1:1 and carries the attribute `attr`. Links are built unsaved with `lo` and
 * counted with `linksFrom`; the three-argument `lo` builds links of the extra types made by
 * `linkType`. Tests create through the service, then read links back by id, by source or by target
 * to check what was stored, deleted or left alone. Several checks rest on the `ts` a link or
 * object carries: a call with an older `ts` than the stored one changes nothing.
 */
package com.taltatro.server.bof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.omd.data.AttributeValue;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.corba.omd.data.LinkObject;
import com.taltatro.corba.omd.ltm.LinkType;
import com.taltatro.omd.utils.ObjectTool;

import org.junit.Test;

/** Link objects, objects created with their links, deletes that take links along, mixed batches and transactions. */
public class BOLinkTest extends BofTestBase {
	/**
	 * Empty arrays fill the slots of batch calls that a test leaves unused.
	 */
	private static final BusinessObject[] NO_BOS = new BusinessObject[0];
	private static final LinkObject[] NO_LOS = new LinkObject[0];

	/** A stored value of a link read back. */
	private static String value(LinkObject lo, String name) {
		// Names are compared ignoring case; a name the link does not carry gives null.
		for (AttributeValue av : lo.hisAttrValList) {
			if (av.attrName.equalsIgnoreCase(name)) {
				return av.attrVal;
			}
		}
		return null;
	}

	/**
	 * Only links of `ltName` are counted, so links of the types from `linkType` never show here.
	 */
	private static int linksFrom(BusinessObject bo) throws Exception {
		return bof.readLinkObjectByFromBO(bo, ltName).length;
	}

	/** Create, read, update and delete links singly and in batches; a second link from the same object breaks 1:1; a stale ts changes and deletes nothing. */
	@Test
	public void links() throws Exception {
		BusinessObject[] parts = created(btName, "p1", "p2", "p3");
		BusinessObject[] docs = created(docType, "d1", "d2", "d3");
		LinkObject l1 = bof.createLinkObject(lo(parts[0], docs[0]));
		try {
			// Under 1:1 a second link from `parts[0]` is refused, even to another document.
			bof.createLinkObject(lo(parts[0], docs[1]));
			fail();
		} catch (VCIError expected) {
		}
		// The batch returns the links it created, one per input.
		assertEquals(2, bof.batchCreateLinkObject(new LinkObject[] { lo(parts[1], docs[1]), lo(parts[2], docs[2]) }).length);
		assertEquals(1, linksFrom(parts[0]));
		assertEquals(parts[1].oid, bof.readLinkObjectByToBO(docs[1], ltName)[0].fromOid);
		LinkObject read = bof.readLinkObjectById(l1.oid, ltName);
		assertEquals(docs[0].oid, read.toOid);

		ObjectTool.setLOAttributeValue(read, attr, "linked");
		// The `ts` from the read is put back after the update, so the second update carries a `ts`
		// older than the stored one and answers false.
		long staleTs = read.ts;
		assertTrue(bof.updateLinkObject(read));
		read.ts = staleTs;
		ObjectTool.setLOAttributeValue(read, attr, "stale");
		assertFalse(bof.updateLinkObject(read));
		// The stored value is still the one from the first update.
		assertEquals("linked", value(bof.readLinkObjectById(l1.oid, ltName), attr));
		// Fresh reads, so the batch update carries the current `ts` of each link.
		LinkObject[] others = { bof.readLinkObjectByFromBO(parts[1], ltName)[0], bof.readLinkObjectByFromBO(parts[2], ltName)[0] };
		ObjectTool.setLOAttributeValue(others[0], attr, "b1");
		ObjectTool.setLOAttributeValue(others[1], attr, "b2");
		assertTrue(bof.batchUpdateLinkObject(others));
		assertEquals("b2", value(bof.readLinkObjectByFromBO(parts[2], ltName)[0], attr));

		// A fresh read, since `read` holds the stale `ts`.
		assertTrue(bof.deleteLinkObject(bof.readLinkObjectById(l1.oid, ltName)));
		assertEquals(0, linksFrom(parts[0]));
		// `others` still hold the `ts` from before their batch update, so this delete answers true
		// yet deletes nothing: `docs[2]` keeps its link.
		assertTrue(bof.batchDeleteLinkObject(others));
		assertEquals(1, bof.readLinkObjectByToBO(docs[2], ltName).length);
		// With fresh reads the same batch delete removes both links.
		assertTrue(bof.batchDeleteLinkObject(new LinkObject[] { bof.readLinkObjectById(others[0].oid, ltName),
				bof.readLinkObjectById(others[1].oid, ltName) }));
		assertEquals(0, bof.readLinkObjectByToBO(docs[2], ltName).length);
	}

	/** Objects created together with their links, in every form; a link breaking 1:1 stops its call. */
	@Test
	public void createWithLinks() throws Exception {
		// The objects are unsaved, but `initBusinessObject` already gave them oids, so a link can
		// name them before they exist.
		BusinessObject p1 = bo(btName, "cp1"), d1 = bo(docType, "cd1");
		assertTrue(bof.createBusinessObjectWithLink(new BusinessObject[] { p1, d1 }, lo(p1, d1)));
		assertEquals(1, linksFrom(p1));
		BusinessObject p2 = bo(btName, "cp2"), d2 = bo(docType, "cd2");
		// The TS forms return a result carrying a `ts` or `returnValue` instead of a plain
		// boolean.
		assertTrue(bof.createBusinessObjectWithLinkTS(new BusinessObject[] { p2, d2 }, lo(p2, d2)).ts > 0);
		BusinessObject p3 = bo(btName, "cp3"), d3 = bo(docType, "cd3"), p4 = bo(btName, "cp4"), d4 = bo(docType, "cd4");
		assertTrue(bof.batchCreateBusinessObjectWithLink(new BusinessObject[] { p3, d3 }, new LinkObject[] { lo(p3, d3) }));
		assertTrue(bof.batchCreateBusinessObjectWithLinkTS(new BusinessObject[] { p4, d4 }, new LinkObject[] { lo(p4, d4) }).returnValue);
		BusinessObject p5 = bo(btName, "cp5"), d5 = bo(docType, "cd5");
		assertTrue(bof.batchCreateBOWithLinkNoCheckNoLog(new BusinessObject[] { p5, d5 }, new LinkObject[] { lo(p5, d5) }));
		for (BusinessObject p : new BusinessObject[] { p2, p3, p4, p5 }) {
			// The part's name is the assertion message, so a failure shows which form lost its
			// link.
			assertEquals(p.name, 1, linksFrom(p));
		}
		BusinessObject p6 = bo(btName, "cp6");
		try {
			// `d1` already has its source `p1` under 1:1, so a link from `p6` to it stops the
			// whole call.
			bof.createBusinessObjectWithLink(new BusinessObject[] { p6 }, lo(p6, d1));
			fail();
		} catch (VCIError expected) {
		}
		// `p6` was not stored: reading a missing object gives one with an empty oid rather than an
		// error.
		assertEquals("", bof.readBusinessObject(p6.oid, btName).oid);
	}

	/** Deleting an object takes its links along; deleting a revision moves the latest flags back; deleting by name takes every revision. */
	@Test
	public void deleteRules() throws Exception {
		BusinessObject[] parts = created(btName, "x1", "x2");
		BusinessObject doc = created(docType, "xd")[0];
		bof.createLinkObject(lo(parts[0], doc));
		// The second argument sets the scope of a delete: with 1 the object goes and its link to
		// `doc` goes with it.
		assertTrue(bof.deleteBusinessObject(parts[0], 1));
		assertEquals(0, bof.readLinkObjectByToBO(doc, ltName).length);

		BusinessObject rev = bof.revisionBusinessObject(parts[1], NO_LOS, true, true, false, false);
		BusinessObject rev3 = bof.revisionBusinessObject(rev, NO_LOS, true, true, false, false);
		// Two revisions on "A" give "B" and then "C".
		assertEquals("C", rev3.revisionValue);
		// Deleting the latest revision "C" makes "B" the latest again, while "A" stays not latest.
		assertTrue(bof.deleteBusinessObject(rev3, 2));
		assertTrue(bof.readBusinessObject(rev.oid, btName).isLastR);
		assertFalse(bof.readBusinessObject(parts[1].oid, btName).isLastR);
		// With 3 deleting "B" takes every revision of the same name, so "A" is gone too.
		assertTrue(bof.batchDeleteBusinessObject(new BusinessObject[] { rev }, 3));
		assertEquals("", bof.readBusinessObject(parts[1].oid, btName).oid);
	}

	/** 1:N lets one object link many, but no object have two sources; N:1 the other way round. */
	@Test
	public void linkCardinality() throws Exception {
		// Two more link types, named for example "l1N" or "lN1" followed by `uid`.
		String oneMany = linkType("1", "N"), manyOne = linkType("N", "1");
		BusinessObject[] parts = created(btName, "k1", "k2");
		BusinessObject[] docs = created(docType, "kd1", "kd2");
		// Under 1:N one part may link both documents.
		bof.batchCreateLinkObject(new LinkObject[] { lo(oneMany, parts[0], docs[0]), lo(oneMany, parts[0], docs[1]) });
		// Under N:1 one document may be linked from both parts.
		bof.batchCreateLinkObject(new LinkObject[] { lo(manyOne, parts[0], docs[0]), lo(manyOne, parts[1], docs[0]) });
		assertEquals(2, bof.readLinkObjectByFromBO(parts[0], oneMany).length);
		assertEquals(2, bof.readLinkObjectByToBO(docs[0], manyOne).length);
		// Each row is a type and an index: {1:N, "1"} links `parts[0]` to `docs[1]`, a document
		// that already has a 1:N source; {N:1, "0"} links `parts[1]` to `docs[0]` from a part that
		// already has an N:1 target; both are refused.
		for (String[] bad : new String[][] { { oneMany, "1" }, { manyOne, "0" } }) {
			try {
				bof.createLinkObject(lo(bad[0], parts[1 - Integer.parseInt(bad[1])], docs[Integer.parseInt(bad[1])]));
				fail(bad[0]);
			} catch (VCIError expected) {
			}
		}
	}

	/** Mixed batches create, update and delete objects and links at once (a stale ts deletes nothing); a transaction keeps its parts until commit. */
	@Test
	public void batchesAndTransactions() throws Exception {
		BusinessObject[] old = created(btName, "m1", "m2");
		BusinessObject p = bo(btName, "m3"), d = bo(docType, "md");
		// One call creates `p`, `d` and their link and deletes `old[0]`.
		assertTrue(bof.batchCreateDeleteBOLO(new BusinessObject[] { p, d }, new LinkObject[] { lo(p, d) }, new BusinessObject[] { old[0] }, NO_LOS));
		assertEquals(1, linksFrom(p));
		assertEquals("", bof.readBusinessObject(old[0].oid, btName).oid);

		BusinessObject upd = bof.readBusinessObject(old[1].oid, btName);
		ObjectTool.setBOAttributeValue(upd, attr, "cud");
		BusinessObject q = bo(btName, "m4");
		// The six slots are created, then updated, then deleted objects and links, each as an
		// object array and a link array; `d` and the link from `p` are deleted here.
		assertTrue(bof.batchCUDBOLO(new BusinessObject[] { q }, NO_LOS, new BusinessObject[] { upd }, NO_LOS, new BusinessObject[] { d },
				bof.readLinkObjectByFromBO(p, ltName)));
		assertEquals("cud", ObjectTool.getBOAttributeValue(bof.readBusinessObject(upd.oid, btName), attr));
		assertEquals(0, linksFrom(p));
		// `old[1]` holds the `ts` from its create and was updated since, so this delete answers
		// true but removes nothing.
		assertTrue(bof.batchCreateDeleteBOLO(NO_BOS, NO_LOS, new BusinessObject[] { old[1] }, NO_LOS));
		assertEquals(old[1].oid, bof.readBusinessObject(old[1].oid, btName).oid);

		// The key ties the calls below into one transaction.
		String key = bof.beginTransaction();
		BusinessObject t1 = bo(btName, "t1"), t2 = bo(btName, "t2");
		bof.batchCUDBOLOByTransaction(key, new BusinessObject[] { t1 }, NO_LOS, NO_BOS, NO_LOS, NO_BOS, NO_LOS);
		// The objects to delete are read fresh so their `ts` is current when the transaction
		// commits.
		bof.batchCUDBOLOByTransaction(key, new BusinessObject[] { t2 }, NO_LOS, NO_BOS, NO_LOS,
				new BusinessObject[] { bof.readBusinessObject(q.oid, btName), bof.readBusinessObject(old[1].oid, btName) }, NO_LOS);
		// Before commit nothing of the transaction is visible: `t1` reads back with an empty oid.
		assertEquals("", bof.readBusinessObject(t1.oid, btName).oid);
		assertTrue(bof.commitTransaction(key).returnValue);
		assertEquals(2, bof.getBatchBusinessObject(new String[] { t1.oid, t2.oid }, btName).length);
		assertEquals("", bof.readBusinessObject(q.oid, btName).oid);
		assertEquals("", bof.readBusinessObject(old[1].oid, btName).oid);
	}

	/** A link type between the part and document types, with the given sides. */
	private static String linkType(String from, String to) throws Exception {
		// The name joins both sides and `uid`, for example "l1N" plus `uid`, so each pair of sides
		// gets its own type.
		LinkType lt = new LinkType();
		lt.name = "l" + from + to + uid;
		lt.btmItemsFrom = new String[] { btName };
		lt.primitivesFrom = btName;
		lt.btmItemsTo = new String[] { docType };
		lt.primitivesTo = docType;
		// The relation is the two sides joined by a colon, as in the base link type "1:1".
		lt.relation = from + ":" + to;
		lt.relationFrom = from;
		lt.relationTo = to;
		lt.attributes = new String[0];
		assertTrue(omd.getLinkTypeService().addLinkType(lt));
		return lt.name;
	}

	/**
	 * Same as the two-argument `lo`, but for a link type given by name.
	 */
	private static LinkObject lo(String type, BusinessObject from, BusinessObject to) throws Exception {
		LinkObject lo = bof.initLinkObject(type);
		ObjectTool.setLOFromBO(lo, from);
		ObjectTool.setLOToBO(lo, to);
		return lo;
	}
}
