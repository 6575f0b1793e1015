/*
 * Exercises users, departments and roles: saving them one at a time and in batches, linking users
 * to departments and roles, querying them many ways, then updating, stopping and deleting. The
 * static helpers tag, user, dept and role are shared with FrameworkModuleTest and
 * FrameworkRulesTest. dept and role save at once and keep the answered id. user only builds the
 * object, with an id made here, so callers save it themselves. A fresh tag starts every name, so
 * counts and like-filters see one test's rows only.
 */
package com.taltatro.server.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taltatro.corba.framework.data.DeptInfo;
import com.taltatro.corba.framework.data.RoleInfo;
import com.taltatro.corba.framework.data.UserInfo;

import java.util.UUID;

import org.junit.Test;

/** Users, departments and roles on the framework service, through Ice on the running program. */
public class FrameworkOrgTest extends FrameworkTestBase {

	/**
	 * A name prefix that differs on each call, built by unique from "t".
	 */
	static String tag() {
		return unique("t");
	}

	/**
	 * Nothing is saved here; every user gets a random UUID id, password pw123456 and userType 2.
	 */
	static UserInfo user(String name) {
		UserInfo u = new UserInfo();
		u.id = UUID.randomUUID().toString();
		u.userName = name;
		u.pwd = "pw123456";
		u.trueName = name;
		u.userType = 2;
		return u;
	}

	static DeptInfo dept(String name, String parentId) throws Exception {
		DeptInfo d = new DeptInfo();
		d.name = name;
		d.parentId = parentId;
		d.id = fw.saveDepartment(d, caller());
		return d;
	}

	static RoleInfo role(String name) throws Exception {
		RoleInfo r = new RoleInfo();
		r.name = name;
		r.type = 2;
		r.id = fw.saveRole(r, caller());
		return r;
	}

	@Test
	public void users() throws Exception {
		String t = tag();
		DeptInfo d = dept(t + "d", "");
		RoleInfo r = role(t + "r");
		UserInfo a = user(t + "a"), b = user(t + "b");
		fw.saveUser(a, caller());
		// b is saved together with its department as the pair {user id, dept id}; a is linked
		// later with saveUserDept, so d ends with both.
		fw.batchSaveUsers(new UserInfo[] { b }, new String[][] { { b.id, d.id } }, caller());
		fw.saveUserDept(new String[] { a.id }, d.id, caller());
		// Every listed role goes to every listed user, here r to both a and b.
		fw.saveRights(new String[] { r.id }, new String[] { a.id, b.id }, caller());
		assertEquals(2, fw.getUserByDeptId(d.id).length);
		assertEquals(2, fw.fetchUsersByRoleId(r.id).length);
		assertEquals(2, fw.fetchUserInfoByDeptAndRole(new String[] { d.id }, new String[] { r.id }).length);
		// The arguments are positional: the tag in second place and r.id in fourth match both
		// users, on page 1 of size 10.
		assertEquals(2, fw.fetchUserInfoByCondition("", t, "", r.id, "", 1, 10).length);
		assertEquals(2, fw.getUserTotalByCondition("", t, d.id, "", "admin"));
		// The filter is an SQL fragment added to the server's query, so it starts with "and" and
		// quotes the department id.
		String filter = " and pldept.pluid = '" + d.id + "'";
		assertEquals(2, fw.fetchUserInfoByFilterString(filter, 1, 10).length);
		assertEquals(2, fw.fetchUserInfoByFilterStringCount(filter));
		assertEquals(2, fw.fetchUserInfosByFilterStringsql(filter).length);
		// An unknown volume id or model name matches no user and answers an empty array.
		assertEquals(0, fw.fetchUserInfoByPvolumeId("PV-" + t, (short) 2).length);
		assertEquals(0, fw.fetchUserInfoByModel("no model " + t).length);
		assertEquals(2, fw.fetchUserInfoByNames(new String[] { a.userName, b.userName }).length);
		assertEquals(2, fw.getUserObjectByoids(new String[] { a.id, b.id }).length);
		assertEquals(b.userName, fw.getUserObjectByoid(b.id).userName);
		// Other users of type 2 may exist, so only a's presence is checked.
		assertTrue(java.util.Arrays.stream(fw.fetchUserInfoByType((short) 2)).anyMatch(u -> u.id.equals(a.id)));
		a.trueName = "Changed";
		assertTrue(fw.updateUser(a, caller()));
		assertEquals("Changed", fw.fetchUserInfoByName(a.userName).trueName);
		b.trueName = "Saved";
		// b already has an id, so saveOrUpdateUser updates the row.
		assertTrue(fw.saveOrUpdateUser(b, caller()));
		assertEquals("Saved", fw.getUserObjectByoid(b.id).trueName);
		assertEquals(a.id, fw.checkLogin(a.userName, "pw123456").id);
		assertTrue(fw.stopUsers(new String[] { a.id }, true, caller()));
		assertEquals("", fw.checkLogin(a.userName, "pw123456").id); // a stopped user is refused
		// A deleted user is found as null by name and leaves only a in d.
		assertTrue(fw.deleteUser(new String[] { b.id }, caller()));
		assertNull(fw.fetchUserInfoByName(b.userName));
		assertEquals(1, fw.getUserByDeptId(d.id).length);
	}

	@Test
	public void saveOrUpdateUserReadsBackItsId() throws Exception {
		UserInfo u = user(tag());
		// With the id cleared the first call inserts; the second call, still without an id, must
		// update the same row, which the unchanged id shows.
		u.id = "";
		assertTrue(fw.saveOrUpdateUser(u, caller())); // a new user
		String id = fw.fetchUserInfoByName(u.userName).id;
		assertEquals(u.userName, fw.getUserObjectByoid(id).userName);
		u.trueName = "Updated";
		assertTrue(fw.saveOrUpdateUser(u, caller())); // an update sent without an id
		assertEquals(id, fw.fetchUserInfoByName(u.userName).id);
	}

	@Test
	public void departments() throws Exception {
		String t = tag();
		// root, then c1 and c2 under it in one batch with ids made here, then g under c1: four
		// departments on three levels.
		DeptInfo root = dept(t + "root", "");
		DeptInfo c1 = new DeptInfo(), c2 = new DeptInfo();
		c1.id = UUID.randomUUID().toString();
		c1.name = t + "c1";
		c1.parentId = root.id;
		c2.id = UUID.randomUUID().toString();
		c2.name = t + "c2";
		c2.parentId = root.id;
		assertTrue(fw.batchSaveDepart(new DeptInfo[] { c1, c2 }, caller()));
		DeptInfo g = dept(t + "g", c1.id);
		assertTrue(java.util.Arrays.stream(fw.fetchDepartmentInfoRoot()).anyMatch(x -> x.id.equals(root.id)));
		assertEquals(root.name, fw.fetchDepartmentInfoById(root.id).name);
		assertEquals(2, fw.fetchDepartmentInfoByParentId(root.id).length);
		// From root downward there are 4 records; from g upward, g, c1 and root make 3.
		assertEquals(4, fw.fetchDepartmentInfosById(root.id).length);
		assertEquals(3, fw.fetchDepartmentInfosBySonId(g.id).length);
		// For the same tree the flag changes the count from 4 to 3.
		assertEquals(4, fw.fetchChildrenDeptByParentOid(root.id, true, "").length);
		assertEquals(3, fw.fetchChildrenDeptByParentOid(root.id, false, "").length);
		// Several ids are joined with ";" into one string.
		assertEquals(2, fw.fetchDepartmentInfoByIds(c1.id + ";" + c2.id).length);
		assertEquals(c2.id, fw.fetchDeptByDeptName(c2.name).id);
		assertEquals(c1.id, fw.fetchDeptByParentIdAndName(root.id, c1.name).id);
		// c1's name under c2 matches nothing and answers an empty id, so that name is still free
		// there.
		assertEquals("", fw.fetchDeptByParentIdAndName(c2.id, c1.name).id); // not under that parent: free to use
		String like = " and plname like '" + t + "%'";
		// All four names start with the tag; page 1 of size 3 answers three of them.
		assertEquals(4, fw.gridDeptDataGridsCount(like));
		assertEquals(3, fw.gridDeptDataGrids(like, 1, 3).length);
		UserInfo u = user(t + "u");
		fw.saveUser(u, caller());
		// With u in g, fetchDeptByUserId answers g, and the lookup by user name gives 3 rows, as
		// many as g's chain up to root.
		assertTrue(fw.saveRighForDept(g.id, new String[] { u.id }, caller()));
		assertEquals(g.id, fw.fetchDeptByUserId(u.id).id);
		assertEquals(3, fw.fetchDeptByUserNames(new String[] { u.userName }).length);
		// saveUserDept moves u out of g and into c2.
		assertTrue(fw.saveUserDept(new String[] { u.id }, c2.id, caller()));
		assertEquals(c2.id, fw.fetchDeptByUserId(u.id).id);
		// The rename and the move under c2 are both read back in one fetch.
		g.name = t + "g2";
		assertTrue(fw.updateDepartment(g, caller()));
		assertTrue(fw.updateDeptParentId(g.id, c2.id, caller()));
		DeptInfo moved = fw.fetchDepartmentInfoById(g.id);
		assertEquals(t + "g2", moved.name);
		assertEquals(c2.id, moved.parentId);
		// g now sits under c2, so deleting c2 removes both and leaves root and c1.
		assertTrue(fw.deleteDepartment(new String[] { c2.id }, caller()));
		assertEquals(2, fw.fetchDepartmentInfosById(root.id).length);
	}

	@Test
	public void roles() throws Exception {
		String t = tag();
		RoleInfo r1 = role(t + "r1");
		// batchSaveRoles answers only true, so r2 and r3 are fetched by name to learn their ids.
		RoleInfo r2 = new RoleInfo(), r3 = new RoleInfo();
		r2.name = t + "r2";
		r2.type = 2;
		r3.name = t + "r3";
		r3.type = 1;
		assertTrue(fw.batchSaveRoles(new RoleInfo[] { r2, r3 }, caller()));
		r2 = fw.fetchRoleByName(r2.name);
		r3 = fw.fetchRoleByName(r3.name);
		UserInfo u = user(t + "u");
		fw.saveUser(u, caller());
		// The quoted count goes from 0 to 1 once a user holds the role.
		assertEquals(0, fw.checkRoleIsquotedCount(r1.id));
		assertTrue(fw.saveRight(r1.id, new String[] { u.id }, caller()));
		assertEquals(1, fw.checkRoleIsquotedCount(r1.id)); // a quoted role: callers keep it
		// saveSpecialRole adds the type-1 role r3, so u holds two roles: r1 and r3.
		assertTrue(fw.saveSpecialRole(r3.id, new String[] { u.id }, caller()));
		assertEquals(2, fw.fetchRoleInfoByUserId(u.id).length);
		assertEquals(2, fw.fetchRoleInfoByUserName(u.userName).length);
		String r2id = r2.id;
		// u has userType 2, and the roles listed for it include r2, which u doesn't hold.
		assertTrue(java.util.Arrays.stream(fw.fetchRoleInfoByUserType(u.userName)).anyMatch(x -> x.id.equals(r2id)));
		assertEquals(r2.name, fw.fetchRoleInfoById(r2.id).name);
		assertEquals(r3.id, fw.fetchRoleByName(r3.name).id);
		String r3id = r3.id;
		assertTrue(java.util.Arrays.stream(fw.fetchRoleInfoByType((short) 1)).anyMatch(x -> x.id.equals(r3id)));
		assertTrue(fw.getRoleTotalByUserName(u.userName) >= 2); // the roles of the user's type
		assertEquals(2, fw.fetchRoleInfoByUserNameAndPage(1, 2, u.userName).length);
		String like = " and plname like '" + t + "%'";
		// All three roles carry the tag; page 1 of size 2 holds two of them.
		assertEquals(3, fw.queryRoleInfosCount(like));
		assertEquals(2, fw.queryRoleInfos(like, 1, 2).length);
		assertTrue(fw.saveRights(new String[] { r2.id }, new String[] { u.id }, caller()));
		r2.description = "changed";
		assertTrue(fw.updateRole(r2, caller()));
		assertEquals("changed", fw.fetchRoleInfoById(r2.id).description);
		// After deleteRole the lookup by name answers null.
		assertTrue(fw.deleteRole(new String[] { r1.id }, caller()));
		assertNull(fw.fetchRoleByName(r1.name));
	}
}
