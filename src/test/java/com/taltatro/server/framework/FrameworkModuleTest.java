/*
 * Exercises module records: building a small module tree, importing children, listing them in
 * several views, granting role rights on modules, linking operations, and the model-management
 * level listing. The helpers module and operate save a record and keep the answered id on the
 * returned object; FrameworkRulesTest uses module too. Each test puts a fresh tag in its names, so
 * counts and lookups see only its own rows.
 */
package com.taltatro.server.framework;

import static com.taltatro.server.framework.FrameworkOrgTest.role;
import static com.taltatro.server.framework.FrameworkOrgTest.tag;
import static com.taltatro.server.framework.FrameworkOrgTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltatro.corba.framework.data.FuncOperationInfo;
import com.taltatro.corba.framework.data.FunctionInfo;
import com.taltatro.corba.framework.data.OperateInfo;
import com.taltatro.corba.framework.data.RoleInfo;
import com.taltatro.corba.framework.data.RoleRightInfo;
import com.taltatro.corba.framework.data.UserInfo;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Modules on the framework service, through Ice on the running program. */
public class FrameworkModuleTest extends FrameworkTestBase {

	/**
	 * resourceC is "com.example." plus the name, which getModuleByClass finds later; resourceB
	 * stays null for a module with no page.
	 */
	static FunctionInfo module(String name, String parentId, String resourceB) throws Exception {
		FunctionInfo f = new FunctionInfo();
		f.name = name;
		f.parentId = parentId;
		f.resourceC = "com.example." + name;
		f.resourceB = resourceB;
		f.isValid = true;
		f.id = fw.saveModule(f, caller());
		return f;
	}

	@Test
	public void modules() throws Exception {
		String t = tag();
		// a hangs under a parent id made from the tag; b and c are a's children, and the imported
		// d and e are b's children.
		FunctionInfo a = module(t + "a", "root-" + t, null);
		FunctionInfo b = module(t + "b", a.id, "/b.html"), c = module(t + "c", a.id, null);
		FunctionInfo d = new FunctionInfo(t + "d", t + "d", "", b.id, "", "", "", "", "", 1, true, "", "", "");
		FunctionInfo e = new FunctionInfo(t + "e", t + "e", "", b.id, "", "", "", "/e.html", "", 2, true, "", "", "");
		assertTrue(fw.importModules(new FunctionInfo[] { d, e }, caller()));
		// A module with b's name under the same parent isn't saved: saveModule answers "1" instead
		// of an id.
		assertEquals("1", fw.saveModule(new FunctionInfo("", b.name, "", a.id, "", "", "", "", "", 0, true, "", "", ""), caller())); // same name under a parent
		// a has two children, but only b carries a resourceB page, so the BS list holds one; the
		// CS list asked with false starts with c.
		assertEquals(2, fw.getModuleListByParentId(a.id, true).length);
		assertEquals(1, fw.getModuleListByParentIdForBS(a.id, true).length);
		assertEquals(c.id, fw.getModuleListByParentIdForCS(a.id, false)[0].id);
		// All of a's descendants count: b, c, d and e make 4; checkChildObject answers 1 for a
		// module with children and 0 for the leaf c.
		assertEquals(4, fw.getChildrenFunctionsByParentId(a.id, true).length);
		assertEquals(1, fw.checkChildObject(a.id));
		assertEquals(0, fw.checkChildObject(c.id));
		assertEquals(c.id, fw.getModuleByClass(c.resourceC).id);
		assertEquals(b.id, fw.getModuleByName(b.name).id);
		assertEquals(d.name, fw.getFunctionObjectById(d.id).name);
		c.desc = "changed";
		fw.updateModule(c, caller());
		assertEquals("changed", fw.getFunctionObjectById(c.id).desc);

		RoleInfo r = role(t + "r");
		UserInfo u = user(t + "u");
		fw.saveUser(u, caller());
		// u gets role r, and r is granted b and c with rightValue -1 and rightType 2, so u sees
		// both under a while the BS variant keeps only b.
		fw.saveRight(r.id, new String[] { u.id }, caller());
		RoleRightInfo rb = new RoleRightInfo(), rc = new RoleRightInfo();
		rb.roleId = rc.roleId = r.id;
		rb.funcId = b.id;
		rc.funcId = c.id;
		rb.rightValue = rc.rightValue = -1;
		rb.rightType = rc.rightType = 2;
		assertTrue(fw.addRoleRight(new RoleRightInfo[] { rb, rc }, r.id, "PLUSER-ADMIN", caller()));
		assertEquals(2, fw.getModuleListByRoleRight(a.id, u.userName).length);
		assertEquals(b.id, fw.getModuleListByRoleRightForBS(a.id, u.userName)[0].id);

		assertTrue(fw.deleteModules("business")); // what the module numbers name: none of these
		// deleteModule answers the deleted id and takes the whole subtree; e, two levels down,
		// then comes back with an empty id.
		assertEquals(a.id, fw.deleteModule(a.id, caller()));
		assertEquals(0, fw.getChildrenFunctionsByParentId(a.id, true).length);
		assertEquals("", fw.getFunctionObjectById(e.id).id);
	}

	static OperateInfo operate(String name) throws Exception {
		// seq is a random number below 1e9, so two operations saved in one run rarely share a seq.
		OperateInfo op = new OperateInfo("", name, name, name, "", (long) (Math.random() * 1e9));
		op.id = fw.saveOperate(op, caller());
		return op;
	}

	@Test
	public void funcOperationAliasByIdentify() throws Exception {
		String t = tag();
		FunctionInfo f = module(t + "f", "root-" + t, null);
		OperateInfo op = operate(t + "op");
		assertTrue(fw.saveFuncOperation(new FuncOperationInfo[] { new FuncOperationInfo("", f.id, op.id, 0, "", "", "", "", true) }, caller()));
		// The link's id is read back by module and operation, given an alias, and then found by
		// the operation's identify.
		assertTrue(fw.updateFuncOperation(fw.getFuncOperationByModule(f.id, op.id, false)[0].id, t + "alias", true, caller()));
		assertEquals(t + "alias", fw.getFuncOperationByIdentify(f.id, op.identify).operAlias);
	}

	@Test
	public void saveFunOperAnswersItsId() throws Exception {
		String t = tag();
		FunctionInfo f = module(t + "f", "root-" + t, null);
		OperateInfo op = operate(t + "op");
		String id = fw.saveFunOper(new FuncOperationInfo("", f.id, op.id, 0, "", "", "", "", true));
		assertEquals(fw.getFuncOperationByModule(f.id, op.id, false)[0].id, id);
	}

	@Test
	public void modelManagementLevels() throws Exception {
		String t = tag();
		// The two modules under modelManagmentNode and the operation linked to second add 3 to the
		// count.
		long before = fw.getAllModelManagementNum();
		FunctionInfo first = module(t + "first", "modelManagmentNode", null);
		FunctionInfo second = module(t + "second", first.id, null);
		OperateInfo op = operate(t + "op");
		assertTrue(fw.saveFuncOperation(new FuncOperationInfo[] { new FuncOperationInfo("", second.id, op.id, 0, "", "", "", "", true) }, caller()));
		assertEquals(before + 3, fw.getAllModelManagementNum());
		// each model with its level, and each of its operations after it, marked "-1" where the level stands
		List<String[]> levels = Arrays.asList(fw.checkLevel());
		// The row for second has level "2" at index 14; the row right after is its operation, with
		// "-1" at 14 and the operation name at 18.
		int at = levels.indexOf(levels.stream().filter(r -> r[0].equals(second.name)).findFirst().get());
		assertEquals("2", levels.get(at)[14]);
		assertEquals("-1", levels.get(at + 1)[14]);
		assertEquals(op.name, levels.get(at + 1)[18]);
		assertTrue(levels.stream().anyMatch(r -> r[0].equals(first.name) && r[14].equals("1")));
		// getAllDatas takes the row count and uses other columns: id at 0, level at 16, and the
		// operation id at 19 on the following row.
		List<String[]> datas = Arrays.asList(fw.getAllDatas(before + 3));
		at = datas.indexOf(datas.stream().filter(r -> second.id.equals(r[0])).findFirst().get());
		assertEquals("2", datas.get(at)[16]);
		assertEquals("-1", datas.get(at + 1)[16]);
		assertEquals(op.id, datas.get(at + 1)[19]);
		// firstLevel is true for first and false for second; secondLevel checks second under
		// first.id.
		assertTrue(fw.firstLevel(first.name));
		assertFalse(fw.firstLevel(second.name)); // not a first-level model
		assertTrue(fw.secondLevel(second.name, first.id));
		first.desc = "first changed";
		assertEquals(first.id, fw.changeFirstLevel(first, first.name));
		second.desc = "second changed";
		assertEquals(second.id, fw.changeSecondLevel(second, second.name, first.id));
		assertEquals("second changed", fw.getFunctionObjectById(second.id).desc);
		// Deleting first also takes second and its operation link, so the count returns to where
		// it started.
		fw.deleteModule(first.id, caller());
		assertEquals(before, fw.getAllModelManagementNum());
	}
}
