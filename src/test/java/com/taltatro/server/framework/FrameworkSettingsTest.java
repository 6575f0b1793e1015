/*
 * Exercises password strategies, combinations with their values, special-character classes with
 * their characters, and app-config categories with their details, each through create, list, page,
 * edit and delete calls on the remote service. Tests that count rows take the count first and
 * assert relative to it, so entries already present do not upset them. strategy() and user() build
 * the fixtures: a strategy saved under an id the test sets, then a user bound to it, so the
 * password checks run against known length and character rules. Duplicate saves are expected to
 * throw VCIError, and several tests also assert the error code returned.
 */
package com.taltatro.server.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.framework.data.AppConfigCategoryInfo;
import com.taltatro.corba.framework.data.AppConfigDetailInfo;
import com.taltatro.corba.framework.data.CombinationInfo;
import com.taltatro.corba.framework.data.CombinationValueInfo;
import com.taltatro.corba.framework.data.PasswordStrategyInfo;
import com.taltatro.corba.framework.data.SpecialCharClsfInfo;
import com.taltatro.corba.framework.data.SpecialCharInfo;
import com.taltatro.corba.framework.data.UserInfo;

import java.util.Arrays;

import org.junit.Test;

/** Password strategies, combinations, special characters and app configuration, called through Ice on the running program. */
public class FrameworkSettingsTest extends FrameworkTestBase {

	/** A non-default strategy: length min..max, allowed char types as bits (1 digits, 2 lower, 4 upper, 8 symbols), each of them required. */
	private static PasswordStrategyInfo strategy(int min, int max, int types) throws VCIError {
		PasswordStrategyInfo p = new PasswordStrategyInfo();
		// The id is set here rather than returned by the save, unlike users and combinations,
		// whose ids come back from their save calls.
		p.id = unique("PST-");
		p.name = unique("pst");
		p.passwordLen = (short) min;
		p.passwordMaxLen = (short) max;
		// Every allowed type is also required: types 3 (digits, lower) gives requiredType 2, and
		// types 15 gives 4.
		p.requiredType = (short) Integer.bitCount(types);
		p.charTypes = (short) types;
		p.retryTime = 5;
		p.overdueDay = 90;
		assertTrue(fw.savePasswordStrategy(p, caller()));
		return p;
	}

	private static String user(String pstId) throws VCIError {
		UserInfo u = new UserInfo();
		u.userName = unique("u");
		// This starting password is the old password that passwordChecksFollowTheStrategy passes
		// to modifyUserPassword.
		u.pwd = "abc12345";
		u.userType = 2;
		u.id = fw.saveUser(u, caller());
		// Binds the one new user to the strategy, so the by-user strategy calls in the tests see
		// this strategy.
		assertTrue(fw.saveUserPasswordStrateg(new String[] { u.id }, pstId, caller()));
		return u.id;
	}

	@Test
	public void passwordStrategies() throws Exception {
		// Taken before the two saves so the later totals are checked as offsets from it.
		long total = fw.getPasswordStrategyTotal();
		PasswordStrategyInfo a = strategy(6, 12, 3), b = strategy(8, 20, 15);
		assertEquals(total + 2, fw.getPasswordStrategyTotal());
		assertEquals(total + 2, fw.fetchAllPasswordStrategy().length);
		// Page 1 of size 2 must be full, since at least the two new strategies exist.
		assertEquals(2, fw.fetchAllPasswordStrategyByPage(1, 2).length);
		assertFalse(fw.fetchAllPasswordStrategy()[0].id.isEmpty());
		b.desc = "edited";
		assertTrue(fw.editPasswordStrategy(b, caller()));
		String user = user(a.id);
		assertEquals(a.id, fw.fetchPasswordStrategyByUserId(user).id);
		// One user now references strategy a.
		assertEquals(1, fw.checkPasswordStrategyIsquotedCount(a.id));
		// An empty string means the password passes: "abc123" is 6 characters, within a's 6..12,
		// with both digits and lower case; "abc" fails on length alone.
		assertEquals("", fw.checkPasswordStrategyByUserId(user, "abc123", caller()));
		assertNotEquals("", fw.checkPasswordStrategyByUserId(user, "abc", caller()));
		// No combinations are linked to strategy a.
		assertEquals(0, fw.fetchCombinationsByPstId(a.id).length);
		// Only b is removed; a, still referenced by the user, stays, so the total ends one above
		// the start.
		assertTrue(fw.deletePasswordStrategy(new String[] { b.id }, caller()));
		assertEquals(total + 1, fw.getPasswordStrategyTotal());
	}

	@Test
	public void passwordChecksFollowTheStrategy() throws Exception {
		// A strategy of 6..8 characters that allows and requires digits and lower case (types 3).
		String user = user(strategy(6, 8, 3).id);
		// Cases below, in order: 6 characters valid; 5 too short; 10 too long; upper case not
		// allowed; '!' not allowed; no digit. Each rejection returns a non-empty message.
		assertEquals("", fw.checkPasswordStrategyByUserId(user, "abcd12", caller()));
		assertNotEquals("", fw.checkPasswordStrategyByUserId(user, "abc12", caller()));
		assertNotEquals("", fw.checkPasswordStrategyByUserId(user, "abcd123456", caller()));
		assertNotEquals("", fw.checkPasswordStrategyByUserId(user, "ABCD12", caller()));
		assertNotEquals("", fw.checkPasswordStrategyByUserId(user, "abcd1!", caller()));
		assertNotEquals("", fw.checkPasswordStrategyByUserId(user, "abcdef", caller()));
		// a new password goes through the same check
		assertNotEquals("", fw.modifyUserPassword(user, "abc12345", "ABCD12", caller()));
		// With a valid new password the same call returns the empty string.
		assertEquals("", fw.modifyUserPassword(user, "abc12345", "abcd12", caller()));
	}

	@Test
	public void combinationsAndValues() throws Exception {
		// Counted before saving, so the final assertion shows both combinations removed.
		long before = fw.fetchAllCombinations().length;
		CombinationInfo c = new CombinationInfo();
		c.name = unique("comb");
		c.description = "first";
		// The save returns the id, stored back for the later update and delete calls.
		c.id = fw.saveCombination(c, caller());
		CombinationInfo d = new CombinationInfo();
		d.name = unique("comb");
		d.id = fw.saveCombination(d, caller());
		assertEquals(before + 2, fw.fetchAllCombinations().length);
		assertEquals(2, fw.fetchCombinationsToPage(1, 2).length);
		c.description = "second";
		assertTrue(fw.updateCombination(c, caller()));
		// No strategy refers to the new combination yet.
		assertEquals(0, fw.checkCombinationIsquotedCount(c.id));

		// Ids are left empty; the values are fetched back below to learn their ids.
		fw.saveCombinationValue(new CombinationValueInfo[] { new CombinationValueInfo("", c.id, "x1"), new CombinationValueInfo("", c.id, "x2") }, caller());
		try {
			// Saving "x1" again under the same parent must throw VCIError; its code is not checked
			// here.
			fw.saveCombinationValue(new CombinationValueInfo[] { new CombinationValueInfo("", c.id, "x1") }, caller());
			fail("a value saved twice");
		} catch (VCIError expected) {
		}
		CombinationValueInfo[] values = fw.fetchCombinationValuesByParentId(c.id);
		assertEquals(2, values.length);
		values[0].value = "x3";
		assertTrue(fw.updateCombinationValue(values[0], caller()));
		// anyMatch is used because the fetch order of the two values is not assumed.
		assertTrue(Arrays.stream(fw.fetchCombinationValuesByParentId(c.id)).anyMatch(v -> v.value.equals("x3")));
		assertTrue(fw.deletCombinationValues(new String[] { values[1].id }, caller()));
		assertEquals(1, fw.fetchCombinationValuesByParentId(c.id).length);
		// Deleting both parents brings the count back to its starting value.
		assertTrue(fw.deleteCombination(new String[] { c.id, d.id }, caller()));
		assertEquals(before, fw.fetchAllCombinations().length);
	}

	@Test
	public void specialCharactersAndClasses() throws Exception {
		// Counted before, so the totals after the two saves and the deletes compare against it.
		long total = fw.getSpecialCharClsTotal();
		SpecialCharClsfInfo cls = new SpecialCharClsfInfo("", unique("cls"), "");
		cls.id = fw.saveSpecialCharClsf(cls, caller());
		SpecialCharClsfInfo other = new SpecialCharClsfInfo("", unique("cls"), "");
		other.id = fw.saveSpecialCharClsf(other, caller());
		try {
			// Reusing cls's name must fail with code "10061".
			fw.saveSpecialCharClsf(new SpecialCharClsfInfo("", cls.name, ""), caller());
			fail("a class name saved twice");
		} catch (VCIError expected) {
			assertEquals("10061", expected.code);
		}
		assertEquals(total + 2, fw.getSpecialCharClsTotal());
		assertEquals(total + 2, fw.getAllSpecialCharClsfList().length);
		// Page 1 of size 2 must be full, since at least two classes exist.
		assertEquals(2, fw.getSpecialCharClsfList(1, 2).length);
		cls.desc = "math";
		assertTrue(fw.updateSpecialCharClsf(cls, caller()));

		fw.saveSpecialChar(new SpecialCharInfo[] { new SpecialCharInfo("", cls.id, "α"), new SpecialCharInfo("", cls.id, "β") }, caller());
		try {
			// The same character under the same class fails with "10060", a different code from a
			// duplicate class name.
			fw.saveSpecialChar(new SpecialCharInfo[] { new SpecialCharInfo("", cls.id, "α") }, caller());
			fail("a character saved twice");
		} catch (VCIError expected) {
			assertEquals("10060", expected.code);
		}
		SpecialCharInfo[] chars = fw.getBychar(cls.id);
		assertEquals(2, chars.length);
		// getBychar and fetchSpecialChar both list the two characters of the class.
		assertEquals(2, fw.fetchSpecialChar(cls.id).length);
		chars[0].value = "γ";
		assertTrue(fw.updateSpecialChar(chars[0], caller()));
		assertTrue(fw.deletSpecialChar(new String[] { chars[1].id }, caller()));
		// With chars[1] deleted, the one left is the edited chars[0], so index 0 holds "γ".
		assertEquals("γ", fw.getBychar(cls.id)[0].value);
		// Clears the remaining characters by class id before the classes themselves are deleted.
		assertTrue(fw.deleteSpecialCharByParentId(cls.id, caller()));
		assertEquals(0, fw.getBychar(cls.id).length);
		assertTrue(fw.deletSpecialCharClsf(new String[] { cls.id, other.id }, caller()));
		assertEquals(total, fw.getSpecialCharClsTotal());
	}

	@Test
	public void appConfiguration() throws Exception {
		AppConfigCategoryInfo cat = new AppConfigCategoryInfo("", unique("cat"), "");
		cat.id = fw.saveAppConfigCategory(cat, caller());
		try {
			// A duplicate category name is rejected with "107001".
			fw.saveAppConfigCategory(new AppConfigCategoryInfo("", cat.name, ""), caller());
			fail("a category name saved twice");
		} catch (VCIError expected) {
			assertEquals("107001", expected.code);
		}
		cat.desc = "changed";
		assertTrue(fw.updateAppConfigCategory(cat, caller()));
		// Read back by id to confirm the changed description was stored.
		assertEquals("changed", fw.getAppConfigCategoryById(cat.id, caller()).desc);
		assertTrue(Arrays.stream(fw.getAppConfigCategorys(caller())).anyMatch(c -> c.id.equals(cat.id)));

		String key = unique("key");
		AppConfigDetailInfo one = new AppConfigDetailInfo("", unique("n"), key, "v1", cat.id, "");
		// A second key in the same category, distinct by its ".2" suffix, so the category holds
		// two details.
		AppConfigDetailInfo two = new AppConfigDetailInfo("", unique("n"), key + ".2", "v2", cat.id, "");
		one.id = fw.saveAppConfigDetail(one, caller());
		two.id = fw.saveAppConfigDetail(two, caller());
		try {
			// Only the key repeats while the name "again" is new, and the save still fails with
			// "106001".
			fw.saveAppConfigDetail(new AppConfigDetailInfo("", "again", key, "v", cat.id, ""), caller());
			fail("a key saved twice");
		} catch (VCIError expected) {
			assertEquals("106001", expected.code);
		}
		one.value = "v1b";
		assertTrue(fw.updateAppConfigDetail(one, caller()));
		// Lookup by key sees the updated value.
		assertEquals("v1b", fw.getAppConfigDetailByKey(key, caller()).value);
		assertEquals(key, fw.getAppConfigDetailById(one.id, caller()).key);
		assertEquals(2, fw.getAppConfigDetailsByCatId(cat.id, caller()).length);
		assertEquals(2, fw.getAppConfigDetailsByCategory(cat.name, caller()).length);
		assertEquals(1, fw.getAppConfigDetailsByName(two.name, caller()).length);
		// At least two, since details of other categories may also be listed.
		assertTrue(fw.getAppConfigDetails(caller()).length >= 2);
		try {
			// A category that still has details cannot be deleted ("107007"), so the details go
			// first and the category after.
			fw.deleteAppConfigCategory(new String[] { cat.id }, caller());
			fail("a category with details deleted");
		} catch (VCIError expected) {
			assertEquals("107007", expected.code);
		}
		assertTrue(fw.deleteAppConfigDetail(new String[] { one.id, two.id }, caller()));
		assertTrue(fw.deleteAppConfigCategory(new String[] { cat.id }, caller()));
	}
}
