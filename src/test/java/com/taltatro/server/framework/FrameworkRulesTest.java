/*
 * Checks the rules that deletes and caches must keep: deleting a department or a module takes its
 * whole subtree and the rights hanging on it, and cached reads return the same values as the
 * tables after writes. It builds on the static helpers of FrameworkOrgTest and FrameworkModuleTest
 * and reaches the cache service through its own proxy, set once before the tests run.
 */
package com.taltatro.server.framework;

import static com.taltatro.server.framework.FrameworkOrgTest.dept;
import static com.taltatro.server.framework.FrameworkOrgTest.role;
import static com.taltatro.server.framework.FrameworkOrgTest.tag;
import static com.taltatro.server.framework.FrameworkOrgTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.taltatro.corba.cache.CacheServicePrx;
import com.taltatro.corba.framework.data.DeptInfo;
import com.taltatro.corba.framework.data.FunctionInfo;
import com.taltatro.corba.framework.data.RoleInfo;
import com.taltatro.corba.framework.data.RoleRightInfo;
import com.taltatro.corba.framework.data.UserInfo;
import com.taltatro.server.ProgramRunner;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the organisation and module jobs rest on: tree deletes, and the caches kept in step with the tables. */
public class FrameworkRulesTest extends FrameworkTestBase {
	/**
	 * Set in start; cachesMatchTheTablesAfterWrites uses it to reset the server caches.
	 */
	private static CacheServicePrx cache;

	@BeforeClass
	public static void start() throws Exception {
		cache = CacheServicePrx.uncheckedCast(ProgramRunner.program().proxy("CacheService"));
	}

	/**
	 * Deleting root must remove child and grandchild too: nothing under root, the grandchild is
	 * null by id, and no department carries the tag.
	 */
	@Test
	public void departmentTreeDeleteLeavesNoCachedChild() throws Exception {
		String t = tag();
		DeptInfo root = dept(t + "root", "");
		DeptInfo child = dept(t + "child", root.id);
		DeptInfo grandchild = dept(t + "grandchild", child.id);
		assertEquals(grandchild.name, fw.fetchDepartmentInfoById(grandchild.id).name);
		fw.deleteDepartment(new String[] { root.id }, caller());
		assertEquals(0, fw.fetchDepartmentInfosById(root.id).length);
		assertNull(fw.fetchDepartmentInfoById(grandchild.id));
		assertFalse(Arrays.stream(fw.fetchDepartmentInfo()).anyMatch(d -> d.name.startsWith(t)));
	}

	/**
	 * The right is on b, one level below a, and still goes when a is deleted.
	 */
	@Test
	public void moduleTreeDeleteTakesItsRights() throws Exception {
		String t = tag();
		FunctionInfo a = FrameworkModuleTest.module(t + "a", "root-" + t, null);
		FunctionInfo b = FrameworkModuleTest.module(t + "b", a.id, null);
		RoleInfo r = role(t + "r");
		RoleRightInfo right = new RoleRightInfo();
		right.roleId = r.id;
		right.funcId = b.id;
		right.rightValue = -1;
		right.rightType = 2;
		fw.addRoleRight(new RoleRightInfo[] { right }, r.id, "PLUSER-ADMIN", caller());
		assertEquals(1, fw.getRoleRightList(r.id, "PLUSER-ADMIN").length);
		fw.deleteModule(a.id, caller());
		assertEquals(0, fw.getRoleRightList(r.id, "PLUSER-ADMIN").length);
	}

	@Test
	public void cachesMatchTheTablesAfterWrites() throws Exception {
		// A department move, a user update and a role update are each read straight after writing
		// and again after resetCache, so both the cached values and the reload must show them.
		String t = tag();
		DeptInfo d1 = dept(t + "d1", ""), d2 = dept(t + "d2", "");
		DeptInfo d = dept(t + "d", d1.id);
		fw.updateDeptParentId(d.id, d2.id, caller());
		UserInfo u = user(t + "u");
		fw.saveUser(u, caller());
		u.trueName = t + "changed";
		fw.updateUser(u, caller());
		RoleInfo r = role(t + "r");
		r.description = t + "changed";
		fw.updateRole(r, caller());
		for (int i = 0; i < 2; i++) { // as written, then as reloaded from the tables
			assertEquals(d2.id, fw.fetchDepartmentInfoById(d.id).parentId);
			assertEquals(t + "changed", fw.fetchUserInfoByName(u.userName).trueName);
			assertEquals(t + "changed", fw.fetchRoleByName(r.name).description);
			cache.resetCache();
		}
	}
}
