package com.taltatro.server.bof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.taltatro.corba.bofactory.BOFactoryServicePrx;
import com.taltatro.corba.common.data.VCIInvocationInfo;
import com.taltatro.corba.omd.OMDServicePrx;
import com.taltatro.corba.omd.atm.AttributeDef;
import com.taltatro.corba.omd.btm.BizType;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.omd.utils.ObjectTool;
import com.taltatro.server.ProgramRunner;

import java.util.Collections;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;

/** The BO factory service's jobs, called through Ice on the running program, on a type made through the OMD service. */
public class BOFactoryServiceTest {
	private static BOFactoryServicePrx bof;
	private static String btName;
	private static String attr;

	@BeforeClass
	public static void start() throws Exception {
		String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 8);
		String user = "tester" + uid;
		ProgramRunner program = ProgramRunner.program();
		OMDServicePrx omd = OMDServicePrx.uncheckedCast(program.proxy("OMDService", "ID-" + user, user));
		// A client sends its extra attributes (server events etc.), empty here.
		VCIInvocationInfo info = new VCIInvocationInfo();
		info.userID = "ID-" + user;
		info.userName = user;
		info.clientIPInfo = "127.0.0.1";
		info.extAttribs = new String[0];
		bof = BOFactoryServicePrx.uncheckedCast(program.proxy("BOFactoryService")
				.ice_context(Collections.singletonMap("token", JSONObject.toJSONString(info))));
		attr = "ta" + uid;
		AttributeDef ad = new AttributeDef();
		ad.name = attr;
		ad.vtDataType = "VTString";
		ad.defValue = "dflt";
		ad.other = "length = 50";
		assertTrue(omd.getAttributeService().addAttributeDef(ad));
		BizType bt = new BizType();
		bt.name = "bt" + uid;
		bt.revRuleName = "";
		bt.lifeCycle = "";
		bt.lifeCycles = new String[0];
		bt.apNameArray = new String[] { attr };
		assertTrue(omd.getBTMService().addBizType(bt));
		btName = bt.name;
	}

	/** Init and create two objects of the type, then read them back; an unknown oid reads as an empty object. */
	@Test
	public void createAndRead() throws Exception {
		BusinessObject a = bof.initBusinessObject(btName);
		assertEquals("dflt", ObjectTool.getBOAttributeValue(a, attr));
		assertEquals("-", a.revisionValue);
		a.name = "first";
		ObjectTool.setBOAttributeValue(a, attr, "va");
		BusinessObject b = bof.initBusinessObject(btName);
		b.name = "second";
		BusinessObject[] created = bof.batchCreateBusinessObject(new BusinessObject[] { a, b }, false, false);
		assertEquals(2, created.length);

		BusinessObject readA = bof.readBusinessObject(a.oid, btName);
		assertEquals("first", readA.name);
		assertEquals("va", ObjectTool.getBOAttributeValue(readA, attr));
		assertEquals("dflt", ObjectTool.getBOAttributeValue(bof.readBusinessObject(b.oid, btName), attr));
		assertEquals(2, bof.getBatchBusinessObject(new String[] { a.oid, b.oid }, btName).length);
		assertEquals("", bof.readBusinessObject("no-such-oid", btName).oid);
	}
}
