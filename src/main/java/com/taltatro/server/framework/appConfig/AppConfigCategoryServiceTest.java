/*
 * JUnit tests that run AppConfigCategoryService against whatever database its HibernateTemplate
 * reaches, with no mocks. setUp fills the shared userEntity before each test, and every service is
 * built with it so writes are tied to that test user. The lookup tests depend on stored data:
 * exactly two categories, one of them with id 123.
 */
package com.taltatro.server.framework.appConfig;

import com.taltatro.common.objects.UserEntity;

import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class AppConfigCategoryServiceTest {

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
	public void testSaveAppConfigCategory() {

		AppConfigCategory object = new AppConfigCategory();
		AppConfigCategoryService service = new AppConfigCategoryService(userEntity);

		// These empty strings equal the field defaults, so the save uses an empty id.
		object.setId("");
		object.setName("");
		object.setDesc("");
		boolean res = service.saveAppConfigCategory(object);
		Assert.assertEquals(true, res);
	}

	@Test
	public void testUpdateAppConfigCategory() {
		AppConfigCategory object = new AppConfigCategory();
		AppConfigCategoryService service = new AppConfigCategoryService(userEntity);

		object.setId("");
		object.setName("");
		object.setDesc("");
		// With an empty id, update takes the save path whenever getById finds no row.
		boolean res = service.updateAppConfigCategory(object);
		Assert.assertEquals(true, res);
	}

	@Test
	public void testDeleteAppConfigCategoryStringArray() {
		AppConfigCategoryService service = new AppConfigCategoryService(userEntity);
		// Passes as long as the delete call returns, whether or not rows 123 and 456 exist.
		boolean res = service.deleteAppConfigCategory(new String[] { "123", "456" });
		Assert.assertEquals(true, res);
	}

	@Test
	public void testGetAppConfigCategorys() {
		AppConfigCategoryService service = new AppConfigCategoryService(userEntity);

		List<AppConfigCategory> objects = service.getAppConfigCategorys();
		int size = objects.size();
		for (AppConfigCategory object : objects) {
			System.out.println(object);
		}
		// Depends on the table holding exactly two categories when the test runs.
		Assert.assertEquals(2, size);
	}
	
	@Test
	public void testGetAppConfigCategoryById() {
		AppConfigCategoryService service = new AppConfigCategoryService(userEntity);

		AppConfigCategory object = service.getAppConfigCategoryById("123");
		Assert.assertEquals("123", object.getId());
	}
}
