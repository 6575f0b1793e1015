/*
 * JUnit 4 tests that assemble LinkObject instances for create, update, select and delete cases of
 * the link type "FILETYPERELATION". A link names its from side and its to side each by oid,
 * revision oid, name oid and business-type name. Before every test, setUp puts a new
 * BOFactoryServiceImpl in the shared static impl. The update case repeats the create case's fields
 * and changes only the two attribute values, ONE to ONE1 and TWO to TWO2.
 */
package com.taltatro.test.bof.event;

import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.omd.data.AttributeValue;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.corba.omd.data.LinkObject;
import com.taltatro.server.bof.BOFactoryServiceImpl;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class LOFactoryTest {

	/**
	 * Static and reassigned in setUp before each test, so every test starts with a new instance.
	 */
	public static BOFactoryServiceImpl impl = null;

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception {
	}

	@Before
	public void setUp() throws Exception {
		impl = new BOFactoryServiceImpl();
	}

	@After
	public void tearDown() throws Exception {
	}

	@Test
	public void createLinkObject() throws VCIError {

		LinkObject lo = new LinkObject();
		lo.oid = "lo001";
		lo.creator = "tester";
		lo.modifier = "tester2";
		lo.fromOid = "fOID";
		lo.fromRevOid = "froid";
		lo.fromNameOid = "fnoid";
		lo.fromBTName = "fbtwname";
		lo.toOid = "toid";
		lo.toRevOid = "troid";
		lo.toNameOid = "tnoid";
		lo.toBTName = "tbtwname";
		// Both the create and the update case set ts to 11, so only the attribute values tell them
		// apart.
		lo.ts = 11;
		lo.ltName = "FILETYPERELATION";
		// Length 2 matches the two slots filled; another attribute needs a larger length, or the
		// store throws ArrayIndexOutOfBoundsException.
		AttributeValue attrval[] = new AttributeValue[2];
		AttributeValue av1 = new AttributeValue();
		av1.attrName = "LINKONW";
		av1.attrVal = "ONE";
		attrval[0] = av1;
		AttributeValue av2 = new AttributeValue();
		av2.attrName = "LINKTWO";
		av2.attrVal = "TWO";
		attrval[1] = av2;
		lo.newAttrValList = attrval;
		
		
	}

	@Test
	public void testUpdateLinkObeject() throws VCIError {
		LinkObject lo = new LinkObject();
		lo.oid = "lo001";
		lo.creator = "tester";
		lo.modifier = "tester2";
		lo.fromOid = "fOID";
		lo.fromRevOid = "froid";
		lo.fromNameOid = "fnoid";
		lo.fromBTName = "fbtwname";
		lo.toOid = "toid";
		lo.toRevOid = "troid";
		lo.toNameOid = "tnoid";
		lo.toBTName = "tbtwname";
		lo.ts = 11;
		lo.ltName = "FILETYPERELATION";
		AttributeValue attrval[] = new AttributeValue[2];
		AttributeValue av1 = new AttributeValue();
		av1.attrName = "LINKONW";
		av1.attrVal = "ONE1";
		attrval[0] = av1;
		AttributeValue av2 = new AttributeValue();
		av2.attrName = "LINKTWO";
		av2.attrVal = "TWO2";
		attrval[1] = av2;
		lo.newAttrValList = attrval;
	
		

	}

	@Test
	public void testSelectLinkObject() throws VCIError {
		LinkObject lo = new LinkObject();
		lo.oid = "lo001";
		lo.ltName = "FILETYPERELATION";
		BusinessObject bo = new BusinessObject();
		bo.oid = "";
			
		
		

	}

	@Test
	public void testDeleteLinkObject() throws VCIError {
		// The delete case, like the select case, identifies the link only by oid and link type
		// name.
		LinkObject lo = new LinkObject();
		lo.oid = "lo001";
		lo.ltName = "FILETYPERELATION";
	
	
	}



}
