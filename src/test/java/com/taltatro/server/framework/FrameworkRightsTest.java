/*
 * Exercises operations and their links to modules, role rights on modules, data-type rules, and
 * how a user's rights follow the roles the user holds. The private helpers save a module, an
 * operation or a role under unique names and answer the id; right only builds an unsaved
 * RoleRightInfo of rightType 2. Most modules hang under the parent id "modules".
 */
package com.taltatro.server.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.framework.data.CheckValue;
import com.taltatro.corba.framework.data.FuncOperationInfo;
import com.taltatro.corba.framework.data.FunctionInfo;
import com.taltatro.corba.framework.data.GrandValue;
import com.taltatro.corba.framework.data.OperateInfo;
import com.taltatro.corba.framework.data.RoleInfo;
import com.taltatro.corba.framework.data.RoleRightInfo;
import com.taltatro.corba.framework.data.UserInfo;

import java.util.Arrays;

import org.junit.Test;

/** Operations, module operations, role rights and data-type rights, called through Ice on the running program. */
public class FrameworkRightsTest extends FrameworkTestBase {

	/**
	 * Only the id is returned; name and alias are the same unique string.
	 */
	private static String module(String parentId) throws VCIError {
		FunctionInfo f = new FunctionInfo();
		f.name = unique("mod");
		f.aliasName = f.name;
		f.parentId = parentId;
		f.isValid = true;
		return fw.saveModule(f, caller());
	}

	private static OperateInfo operate() throws VCIError {
		OperateInfo o = new OperateInfo();
		o.name = unique("op");
		o.identify = unique("id");
		o.alias = o.name;
		o.seq = (long) (Math.random() * 1e9);
		o.id = fw.saveOperate(o, caller());
		return o;
	}

	private static String role() throws VCIError {
		RoleInfo r = new RoleInfo();
		r.name = unique("role");
		r.type = 2;
		return fw.saveRole(r, caller());
	}

	private static RoleRightInfo right(String roleId, String funcId, long value) {
		RoleRightInfo r = new RoleRightInfo();
		r.roleId = roleId;
		r.funcId = funcId;
		r.rightValue = value;
		r.rightType = 2;
		return r;
	}

	@Test
	public void operationsAndModuleOperations() throws Exception {
		OperateInfo a = operate(), b = operate();
		// clash shares a's name but has another identify and seq; saveOperate refuses it with "1"
		// instead of an id.
		OperateInfo clash = new OperateInfo("", a.name, unique("id"), "x", "", a.seq + 1);
		assertEquals("1", fw.saveOperate(clash, caller()));
		b.desc = "changed";
		assertEquals(b.id, fw.updateOperate(b, caller()));
		assertEquals("changed", fw.getOperatetById(b.id).desc);
		assertEquals(a.id, fw.getOperateByIdentify(a.identify).id);
		assertEquals(b.id, fw.fetchOperateTypeByName(b.name).id);
		// Passing the total count to getAllOperitions makes it return every operation.
		long all = fw.getAllOperitionsNum();
		assertEquals(all, fw.getAllOperitions(all).length);
		// With an empty module id the tree lists every operation, a included.
		assertTrue(Arrays.stream(fw.getOperateTreeList("")).anyMatch(o -> o.id.equals(a.id)));

		String mod = module("modules");
		FuncOperationInfo fa = new FuncOperationInfo("", mod, a.id, 0, "", "", "aliasA", "", true);
		FuncOperationInfo fb = new FuncOperationInfo("", mod, b.id, 0, "", "", "aliasB", "", true);
		assertTrue(fw.saveFuncOperation(new FuncOperationInfo[] { fa, fb }, caller()));
		// Both links show for mod, and a now counts one reference.
		assertEquals(2, fw.getFuncOperationByModule(mod, "", false).length);
		assertEquals(1, fw.checkOperateIsReferenced(a.id));
		assertTrue(fw.selSameOper(a.name, mod));
		assertEquals(b.id, fw.getFuncOperationByIdentify(mod, b.identify).operId);
		// the operations tree of a module leaves out the ones it already has
		assertFalse(Arrays.stream(fw.getOperateTreeList(mod)).anyMatch(o -> o.id.equals(a.id)));
		// a's link is renamed with the flag false; asked with true, the module then answers only
		// b's link.
		FuncOperationInfo[] mine = fw.getFuncOperationByModule(mod, a.id, false);
		assertTrue(fw.updateFuncOperation(mine[0].id, "renamed", false, caller()));
		assertEquals(1, fw.getFuncOperationByModule(mod, "", true).length);
		// fb is passed without an id, and afterwards b has no link on mod.
		assertTrue(fw.deleteFuncOperation(fb, caller()));
		assertEquals(0, fw.getFuncOperationByModule(mod, b.id, false).length);
		// saveFuncOperation2 takes an id made here; updateOperation then finds the link by
		// operation name and module and sets number 5.
		assertTrue(fw.saveFuncOperation2(new FuncOperationInfo(unique("FO-"), mod, b.id, 9, "", "", "again", "", true), caller()));
		assertTrue(fw.updateOperation(new FuncOperationInfo("", mod, b.id, 5, "", "", "five", "", true), caller(), b.name, mod));
		assertEquals(5, fw.getFuncOperationByIdentify(mod, b.identify).number);
		// A second module linked to a; the answer isn't checked.
		fw.saveFunOper(new FuncOperationInfo("", module("modules"), a.id, 1, "", "", "", "", true));

		OperateInfo c = operate();
		assertEquals(0, fw.checkOperateIsReferenced(c.id));
		// An operation with no references can be deleted, and getOperatetById then throws
		// VCIError.
		assertTrue(fw.deleteOperate(c.id, caller()));
		try {
			fw.getOperatetById(c.id);
			fail("deleted operation found");
		} catch (VCIError expected) {
		}
	}

	@Test
	public void roleRights() throws Exception {
		String role = role(), m1 = module("modules"), m2 = module("modules"), m3 = module("modules");
		UserInfo u = new UserInfo();
		u.userName = unique("u");
		u.pwd = "abc12345";
		u.userType = 2;
		u.id = fw.saveUser(u, caller());
		assertTrue(fw.saveRight(role, new String[] { u.id }, caller()));
		// An empty grant throws VCIError rather than answering false.
		try {
			fw.saveRoleRight(new RoleRightInfo[0], role, "admin", caller());
			fail("an empty grant was saved");
		} catch (VCIError expected) {
		}
		// saveRoleRight sets m1 to 1 and m2 to 3; addRoleRight adds m3 and leaves m2 at 3, as the
		// rightValue check shows, so the role has three rights.
		assertTrue(fw.saveRoleRight(new RoleRightInfo[] { right(role, m1, 1), right(role, m2, 3) }, role, "admin", caller()));
		assertTrue(fw.addRoleRight(new RoleRightInfo[] { right(role, m2, 7), right(role, m3, 1) }, role, "admin", caller()));
		assertEquals(3, fw.getRoleRightList(role, "admin").length);
		// Removing m1 leaves m2 and m3, which u gets through the role.
		assertTrue(fw.removeRoleRight(new RoleRightInfo[] { right(role, m1, 1) }, role, "admin", caller()));
		assertEquals(2, fw.getRoleRightByUserName(u.userName).length);
		assertEquals(2, fw.getFunctionRoleRightByUserName(u.userName).length);
		assertEquals(3, fw.getRoleRightByModule(m2, u.userName)[0].rightValue);
		assertTrue(Arrays.stream(fw.getRoleRightListByType(new String[] { "2", "2" })).anyMatch(r -> r.funcId.equals(m3)));
		// clearRoleRight with type 2 removes every right of the role.
		assertTrue(fw.clearRoleRight(role, "", caller(), (short) 2));
		assertEquals(0, fw.getRoleRightList(role, "admin").length);
	}

	@Test
	public void dataTypeRights() throws Exception {
		String type = unique("part");
		// Two rules share one rule name, for type_query and type_edit, both with condition 1=1 and
		// isGrand '1'.
		GrandValue read = new GrandValue("", "", "", "", type + "_query", "1=1", (byte) '1', "all", "", unique("rule"), "0", "", "", "");
		GrandValue edit = new GrandValue("", "", "", "", type + "_edit", "1=1", (byte) '1', "all", "", read.ruleName, "0", "", "", "");
		assertTrue(fw.saveGrand(new GrandValue[] { read, edit }));
		try {
			// The rule name is already taken, so saving it again throws VCIError with code
			// grandRight_0001.
			fw.saveGrand(new GrandValue[] { read });
			fail("a rule name saved twice");
		} catch (VCIError expected) {
			assertEquals("grandRight_0001", expected.code);
		}
		GrandValue[] rules = fw.queryGrand(type);
		assertEquals(2, rules.length);
		assertEquals('1', (char) rules[0].isGrand);
		// deleteTypeRuleGrand with type and rule name removes both entries; the rule saved again
		// goes with deleteGrand by name alone.
		assertTrue(fw.deleteTypeRuleGrand(type, read.ruleName));
		assertEquals(0, fw.queryGrand(type).length);
		assertTrue(fw.saveGrand(new GrandValue[] { read }));
		assertTrue(fw.deleteGrand(read.ruleName));
		assertArrayEquals(new GrandValue[0], fw.queryGrand(type));
		CheckValue admin = new CheckValue("admin", "", "", "", type, "query", "o1", "", "");
		// checkRight answers an empty string for admin.
		assertEquals("", fw.checkRight(admin));
	}

	@Test
	public void rightsFollowTheUsersRoles() throws Exception {
		String r1 = role(), r2 = role(), m1 = module("modules"), m2 = module("modules");
		UserInfo u = new UserInfo();
		u.userName = unique("u");
		u.pwd = "abc12345";
		u.userType = 2;
		u.id = fw.saveUser(u, caller());
		// The rights go to the roles while u holds neither, so u has none; after saveRight u gets
		// only r1's m1, and saveRights with both roles gives 2.
		fw.saveRoleRight(new RoleRightInfo[] { right(r1, m1, 1) }, r1, "admin", caller());
		fw.saveRoleRight(new RoleRightInfo[] { right(r2, m2, 1) }, r2, "admin", caller());
		assertEquals(0, fw.getRoleRightByUserName(u.userName).length);
		fw.saveRight(r1, new String[] { u.id }, caller());
		assertEquals(m1, fw.getRoleRightByUserName(u.userName)[0].funcId);
		assertEquals(0, fw.getRoleRightByModule(m2, u.userName).length);
		fw.saveRights(new String[] { r1, r2 }, new String[] { u.id }, caller());
		assertEquals(2, fw.getRoleRightByUserName(u.userName).length);
	}
}
