/*
 * JUnit 4 tests that assemble BusinessObject instances for create, update, delete, select,
 * check-in, check-out, transition, undo-check-out and owner-change cases. Before every test, setUp
 * puts a new BOFactoryServiceImpl in the shared static impl. Each case fills a fresh object with
 * oid "100003" and only the fields its operation concerns. Extra attributes travel in
 * newAttrValList as AttributeValue name/value pairs.
 */
package com.taltatro.test.bof.event;

import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.omd.data.AttributeValue;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.server.bof.BOFactoryServiceImpl;

import junit.framework.Assert;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class BOFactoryTest {

	/**
	 * Static, so one slot is shared by the whole class; setUp overwrites it before each test, so
	 * no test sees an instance left by another.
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
	public void testCreatObject() {
		// Sets every header field, including revision and version flags, rules and sequence
		// numbers, so the create case has a fully described object.
		BusinessObject bo=new BusinessObject();
		bo.oid="100003";
		bo.revisionid="200001";
		bo.nameoid="300001";
		bo.btName="fileobject";
		bo.isLastR=true;
		bo.isFirstR=true;
		bo.isLastV=true;
		bo.isFirstV=true;
		bo.creator="creator";
		// Both timestamps are milliseconds since the epoch and change on every run, so nothing may
		// compare them to fixed values.
		bo.createTime=System.currentTimeMillis();
		bo.modifier="modifier";
		bo.modifyTime=System.currentTimeMillis();
		bo.revisionRule="revisionRule001";
		bo.versionRule="versionrule001";
		bo.revisionSeq=1;
		bo.revisionValue="reval";
		bo.versionSeq=2;
		bo.versionValue="verVal";
		bo.lctId="lctId001";
		bo.lcStatus="create";
		bo.id="ABC-001";
		bo.name="六角头螺栓";
		bo.description="test";
		bo.owner="xx";
		bo.fromVersion="ssssss";
		
		
		// Length 3 matches the slots filled at indexes 0 to 2; a fourth attribute needs a larger
		// length, or the store throws ArrayIndexOutOfBoundsException.
		AttributeValue [] attrValArray=new AttributeValue[3];
		AttributeValue name=new AttributeValue();
		name.attrName="RevisionLimit";
		name.attrVal="3";
		attrValArray[0]=name;
		AttributeValue filePath=new AttributeValue();
		filePath.attrName="FilePath";
		// Backslashes are doubled for Java escaping; the stored value holds single ones.
		filePath.attrVal="E:\\DevelopWorkspace\\AXISWebService\\test.txt";
		attrValArray[1]=filePath;
		AttributeValue FileType=new AttributeValue();
		FileType.attrName="FileType";
		FileType.attrVal="txt";
		attrValArray[2]=FileType;
		bo.newAttrValList=attrValArray;
		
		// Checks only the oid assigned above, which is non-null by construction.
		Assert.assertNotNull(bo.oid);
	}

	@Test
	public void testUpdateBO() {
		// The update case carries just the oid, a business-type name and two replacement
		// attributes.
		BusinessObject bo=new BusinessObject();
		bo.oid="100003";
		
		AttributeValue[] attrValArray=new AttributeValue[2];
		AttributeValue name=new AttributeValue();
		name.attrName="filename";
		name.attrVal="测试文件更改";
		attrValArray[0]=name;
		AttributeValue filePath=new AttributeValue();
		filePath.attrName="FilePath";
		filePath.attrVal="E:\\DevelopWorkspace\\AXISWebService\\test1.txt";
		attrValArray[1]=filePath;
		bo.newAttrValList=attrValArray;
		bo.btName="plm_cus_FOM2";
		boolean rs=false;
		Assert.assertTrue(rs);
	}

	@Test
	public void testDeleteBO() {
		BusinessObject bo=new BusinessObject();
		bo.oid="100003";
		bo.btName="FileType";
		boolean rs=false;
		Assert.assertTrue(rs);
	}

	@Test
	public void testSelectBO() {
		String [] queryColumns={"FILEPATH","FILETYPE"};
	
	}

	@Test
	public void testCheckinBO() throws VCIError {
		BusinessObject bo=new BusinessObject();
		bo.oid="100003";
		bo.btName="fileobject";
		// Check-in and check-out build the same object: oid, type "fileobject" and modifier
		// "tester".
		bo.modifier="tester";
		
	}

	@Test
	public void testCheckoutBO() throws VCIError {
		BusinessObject bo=new BusinessObject();
		bo.oid="100003";
		bo.btName="fileobject";
		bo.modifier="tester";
	
		
	}

	@Test
	public void testTransitionBO() throws VCIError {
		BusinessObject bo=new BusinessObject();
		bo.oid="100003";
		bo.btName="fileobject";
		
		bo.lcStatus="tester-state";
		

		
	}

	@Test
	public void testUnchecnoutBO() throws VCIError {
		BusinessObject bo=new BusinessObject();
		bo.oid="100003";
		bo.btName="fileobject";
		
	
		
	}

	@Test
	public void testChangeBOOwner() throws VCIError {
		BusinessObject bo=new BusinessObject();
		bo.oid="100003";
		bo.btName="fileobject";
		bo.owner="tester";
		
		
	}



	/**
	 * Runs outside the JUnit runner, so setUp and the test methods are not invoked from here.
	 */
	public static void main(String[] args) {
		boolean rs=false;
		Assert.assertTrue(rs);
	}

	
}
