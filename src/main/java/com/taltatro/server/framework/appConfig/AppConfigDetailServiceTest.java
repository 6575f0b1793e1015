/*
 * JUnit tests that drive AppConfigDetailService against its real persistence layer. setUp fills
 * the shared userEntity before each test, and each service is built with it. Only save, update and
 * delete are exercised; the two lookup test methods have no body and pass without calling
 * anything.
 */
package com.taltatro.server.framework.appConfig;

import com.taltatro.common.objects.UserEntity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class AppConfigDetailServiceTest {

	private UserEntity userEntity = new UserEntity();

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception {
	}

	@Before
	public void setUp() throws Exception {
		userEntity.setUserName("testuser");
		userEntity.setModule(this.getClass().getName());
		userEntity.setIp("192.168.0.26");
	}

	@After
	public void tearDown() throws Exception {
	}

	@Test
	public void testSaveAppConfigDetail() {

		AppConfigDetail object = new AppConfigDetail();
		AppConfigDetailService service = new AppConfigDetailService(userEntity);

		// Each field is set to an empty string, matching the defaults, so the record is saved with
		// an empty id and an empty categoryId.
		object.setId("");
		object.setName("");
		object.setDesc("");
		object.setKey("");
		object.setValue("");
		object.setCategoryId("");
		boolean res = service.saveAppConfigDetail(object);
		Assert.assertEquals(true, res);
	}

	@Test
	public void testUpdateAppConfigDetail() {
		AppConfigDetail object = new AppConfigDetail();
		AppConfigDetailService service = new AppConfigDetailService(userEntity);

		object.setId("");
		object.setName("");
		object.setDesc("");
		object.setKey("");
		object.setValue("");
		object.setCategoryId("");
		// With an empty id, update falls back to saveOrUpdate of this object when getById finds
		// nothing.
		boolean res = service.updateAppConfigDetail(object);
		Assert.assertEquals(true, res);
	}

	@Test
	public void testDeleteAppConfigDetailStringArray() {
		AppConfigDetailService service = new AppConfigDetailService(userEntity);
		// Asserts only that delete returns true; ids 123 and 456 need not exist.
		boolean res = service.deleteAppConfigDetail(new String[] { "123", "456" });
		Assert.assertEquals(true, res);
	}

	@Test
	public void testGetAppConfigDetails() {

	}
	
	@Test
	public void testGetAppConfigDetailById() {

	}
}
