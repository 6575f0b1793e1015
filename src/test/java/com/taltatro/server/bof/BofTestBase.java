/*
 * Shared setup for the BO factory tests, built once in `start` and kept in static fields that all
 * subclasses read. `start` first makes the model through the OMD service, in order: attributes, a
 * version rule, a life cycle, the part type using both, the document type, and a link type between
 * the two types. Every name ends in `uid`, a random 8-character suffix, so a run never collides
 * with names stored by earlier runs. The `bof` overloads build service proxies whose Ice context
 * carries a JSON token for a caller, which is how tests act as other users or name server events.
 */
package com.taltatro.server.bof;

import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.taltatro.corba.bofactory.BOFactoryServicePrx;
import com.taltatro.corba.common.data.VCIInvocationInfo;
import com.taltatro.corba.omd.OMDServicePrx;
import com.taltatro.corba.omd.atm.AttributeDef;
import com.taltatro.corba.omd.btm.BizType;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.corba.omd.data.LinkObject;
import com.taltatro.corba.omd.lcm.Bound;
import com.taltatro.corba.omd.lcm.LifeCycle;
import com.taltatro.corba.omd.lcm.TransitionVO;
import com.taltatro.corba.omd.lcm.TransitionVOEvent;
import com.taltatro.corba.omd.ltm.LinkType;
import com.taltatro.corba.omd.vrm.VersionRule;
import com.taltatro.omd.utils.ObjectTool;
import com.taltatro.server.ProgramRunner;

import java.util.Collections;
import java.util.UUID;

import org.junit.BeforeClass;

/**
 * What the BO factory tests share: the service on the running program for a caller, and a model
 * made through the OMD service: an attribute, a part type (revisions and versions, revision rule "A", life cycle
 * Editing -> Released) and a document type, and a 1:1 link type from part to document.
 */
public abstract class BofTestBase {
	protected static OMDServicePrx omd;
	protected static BOFactoryServicePrx bof;
	protected static String uid, user, attr, num, btName, docType, ltName, lcName;

	@BeforeClass
	public static void start() throws Exception {
		// The fields are static and shared by every subclass, so the first test class to run
		// builds the model and later ones reuse it.
		if (bof != null) {
			return;
		}
		// The first 8 hex digits of a random UUID without dashes.
		uid = UUID.randomUUID().toString().replace("-", "").substring(0, 8);
		user = "tester" + uid;
		omd = OMDServicePrx.uncheckedCast(ProgramRunner.program().proxy("OMDService", "ID-" + user, user));
		// The default proxy acts as `user`; most calls in the tests go through it.
		bof = bof(user);
		// `attr` defaults to "dflt", the value tests see on objects they never updated.
		attr = attribute("ta" + uid, "VTString", "dflt", "length = 50");
		num = attribute("tn" + uid, "VTInteger", "", "");
		VersionRule vr = new VersionRule();
		vr.name = "vr" + uid;
		// Initial value "A" with step 1 gives the revisions "A", "B", "C" that the tests expect.
		vr.initialValue = "A";
		vr.stepLength = "1";
		vr.jumpCharacter = "";
		vr.prefixion = "";
		vr.suffix = "";
		assertTrue(omd.getVerRuleService().addVersionRule(vr));
		lcName = "lc" + uid;
		LifeCycle lc = new LifeCycle();
		lc.name = lcName;
		lc.startState = "Editing";
		lc.bounds = new Bound[0];
		// The only route, Editing to Released, carries one event class; no route leaves
		// "Released".
		lc.routes = new TransitionVO[] { new TransitionVO("Editing", "Released", "release",
				new TransitionVOEvent[] { new TransitionVOEvent("a", "com.taltatro.test.bof.event.TransationEventa") }) };
		assertTrue(omd.getLifeCycleService().addLifeCycle(lc));
		btName = "bt" + uid;
		BizType bt = bizType(btName);
		// The part type alone gets the revision rule and the life cycle; `bizType` leaves both
		// empty.
		bt.revLevel = 2;
		bt.revRuleName = vr.name;
		bt.lifeCycle = lcName;
		bt.lifeCycles = new String[] { lcName };
		assertTrue(omd.getBTMService().addBizType(bt));
		docType = "dt" + uid;
		assertTrue(omd.getBTMService().addBizType(bizType(docType)));
		LinkType lt = new LinkType();
		lt.name = "lt" + uid;
		lt.btmItemsFrom = new String[] { btName };
		lt.primitivesFrom = btName;
		lt.btmItemsTo = new String[] { docType };
		lt.primitivesTo = docType;
		lt.relation = "1:1";
		lt.relationFrom = "1";
		lt.relationTo = "1";
		// The link type carries `attr`, so link values can be set and read back.
		lt.attributes = new String[] { attr };
		assertTrue(omd.getLinkTypeService().addLinkType(lt));
		ltName = lt.name;
	}

	private static String attribute(String name, String type, String defValue, String other) throws Exception {
		AttributeDef ad = new AttributeDef();
		ad.name = name;
		ad.vtDataType = type;
		ad.defValue = defValue;
		ad.other = other;
		assertTrue(omd.getAttributeService().addAttributeDef(ad));
		return name;
	}

	private static BizType bizType(String name) {
		BizType bt = new BizType();
		bt.name = name;
		bt.revRuleName = "";
		bt.lifeCycle = "";
		bt.lifeCycles = new String[0];
		// Both types carry the two attributes made in `start`, so `attribute` must run before
		// this.
		bt.apNameArray = new String[] { attr, num };
		return bt;
	}

	/** The service for a caller whose token carries the given extra attributes (server events etc.). */
	protected static BOFactoryServicePrx bof(String userName, String... extAttribs) throws Exception {
		return bof(ProgramRunner.program(), userName, extAttribs);
	}

	protected static BOFactoryServicePrx bof(ProgramRunner host, String userName, String... extAttribs) {
		// The token names the caller: user id "ID-" plus the name, a local client address and the
		// extra attributes.
		VCIInvocationInfo info = new VCIInvocationInfo();
		info.userID = "ID-" + userName;
		info.userName = userName;
		info.clientIPInfo = "127.0.0.1";
		info.extAttribs = extAttribs;
		// The token is the JSON of this info under the context key "token"; the context is fixed
		// on the returned proxy, so every call through it carries the same caller.
		return BOFactoryServicePrx.uncheckedCast(host.proxy("BOFactoryService")
				.ice_context(Collections.singletonMap("token", JSONObject.toJSONString(info))));
	}

	/** A new object of the type, named, not yet saved. */
	protected static BusinessObject bo(String type, String name) throws Exception {
		// `initBusinessObject` fills the type's defaults and an oid, so the object can be linked
		// before it is saved.
		BusinessObject bo = bof.initBusinessObject(type);
		bo.name = name;
		return bo;
	}

	/** Objects of the type, created. */
	protected static BusinessObject[] created(String type, String... names) throws Exception {
		BusinessObject[] bos = new BusinessObject[names.length];
		for (int i = 0; i < names.length; i++) {
			bos[i] = bo(type, names[i]);
		}
		// The server's copies are returned, with the stored values, not the array built here.
		return bof.batchCreateBusinessObject(bos, false, false);
	}

	/** A new link of the link type from one object to another, not yet saved. */
	protected static LinkObject lo(BusinessObject from, BusinessObject to) throws Exception {
		// Always of the shared 1:1 type `ltName`; the three-argument `lo` in `BOLinkTest` takes
		// another type.
		LinkObject lo = bof.initLinkObject(ltName);
		ObjectTool.setLOFromBO(lo, from);
		ObjectTool.setLOToBO(lo, to);
		return lo;
	}
}
