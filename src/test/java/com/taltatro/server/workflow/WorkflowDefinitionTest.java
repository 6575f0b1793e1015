package com.taltatro.server.workflow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.common.data.UserEntityInfo;
import com.taltatro.corba.workflow.WorkflowServicePrx;
import com.taltatro.corba.workflow.data.ProcessCategoryInfo;
import com.taltatro.corba.workflow.data.ProcessDefinitionInfo;
import com.taltatro.corba.workflow.data.ProcessTaskInfo;
import com.taltatro.server.ProgramRunner;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;

/** The workflow service's definition jobs (categories, deployed definitions), called through Ice on the running program. */
public class WorkflowDefinitionTest {
	private static WorkflowServicePrx wf;
	private static String user;

	@BeforeClass
	public static void start() throws Exception {
		user = "wf" + UUID.randomUUID().toString().substring(0, 8);
		wf = WorkflowServicePrx.uncheckedCast(ProgramRunner.program().proxy("WorkflowService", "ID-" + user, user));
	}

	private static UserEntityInfo caller() {
		return new UserEntityInfo(user, "127.0.0.1", "workflow");
	}

	private static String category(String parentId, String name) throws VCIError {
		return wf.saveProcessCategory(new ProcessCategoryInfo("", parentId, name, "d", "", 0, "", "", "", 0, "", "", ""), caller());
	}

	static String jpdl(String key) {
		return "<process name='" + key + "' key='" + key + "' xmlns='http://jbpm.org/4.4/jpdl'>"
				+ "<start name='start1'><transition to='提交'/></start>"
				+ "<task name='提交' assignee='#{userName}'><transition name='同意' to='审核'/><transition name='不同意' to='end1'/></task>"
				+ "<task name='审核' candidate-users='a,b'><transition name='同意' to='end1'/></task>"
				+ "<end name='end1'/></process>";
	}

	@Test
	public void categories() throws Exception {
		String root = "cats-" + user;
		String a = category(root, "A-" + user);
		category(root, "B-" + user);
		try {
			category(root, "A-" + user);
			fail("a duplicate category name is refused");
		} catch (VCIError e) {
			assertEquals("410103", e.code);
		}
		assertEquals(2, wf.getProcessCategories(root).length);
		assertEquals(1, wf.getProcessCategoriesByPage(root, 1, 2).length);
		assertTrue(wf.existProcessCategory("", "A-" + user));
		assertFalse(wf.existProcessCategory(a, "A-" + user));
		assertTrue(wf.updateProcessCategory(new ProcessCategoryInfo(a, root, "C-" + user, "", "", 0, "", "", "", 0, "", "", ""), caller()));
		assertTrue(wf.existProcessCategory("", "C-" + user));
		assertTrue(wf.deleteProcessCategory(a, caller()));
		assertEquals(1, wf.getProcessCategories(root).length);
	}

	@Test
	public void deployAndMaintain() throws Exception {
		String cat = category("defs-" + user, "D-" + user);
		String other = category("defs-" + user, "E-" + user);
		String key = "k" + UUID.randomUUID().toString().substring(0, 8);
		byte[] image = { 1, 2, 3 };
		ProcessTaskInfo task = new ProcessTaskInfo("", "", "审核", "task", "/check.jsp", "a,b", "", "", "");
		try {
			wf.deployProcess(image, "<process name='x'><task name='t'/></process>", "", cat, new ProcessTaskInfo[0], caller());
			fail("a process without a start node is refused");
		} catch (VCIError e) {
			assertEquals("410110", e.code);
		}
		assertTrue(wf.deployProcess(image, jpdl(key), "<graph/>", cat, new ProcessTaskInfo[] { task }, caller()));
		ProcessDefinitionInfo def = wf.getProcessDefinitions(cat)[0];
		assertEquals(key, def.key);
		assertArrayEquals(image, wf.getFlowImageByDeployID(def.jbpmDeploymentId));
		assertEquals("<graph/>", new String(wf.getProcessResource(def.jbpmDeploymentId, ".graph.xml"), StandardCharsets.UTF_8));
		wf.loadWorkFlowTemplate(def.jbpmDeploymentId);

		assertTrue(wf.updateProcess(image, jpdl(key), "<graph2/>", cat, new ProcessTaskInfo[] { task }, caller(), def.jbpmDeploymentId));
		ProcessDefinitionInfo v2 = wf.getProcessDefinitions(cat)[0];
		assertEquals(2, v2.version);
		assertTrue(wf.setPocessHide(v2.jbpmDeploymentId, (short) 1, caller()));
		assertEquals(1, wf.getProcessDefinitionByDeployId(v2.jbpmDeploymentId).status);
		assertTrue(wf.moveDefinition(v2.jbpmDeploymentId, other));
		assertEquals(0, wf.getProcessDefinitions(cat).length);
		assertTrue(wf.deleteProcessDefinition(v2.jbpmDeploymentId, v2.jbpmProcessDefinitionId, caller()));
		assertEquals(0, wf.getProcessDefinitions(other).length);
	}

	@Test
	public void iceBoxHostsTheWorkflowService() throws Exception {
		ProgramRunner box = ProgramRunner.iceBox("properties/icebox.properties", "tcp -h 127.0.0.1 -p 10009", "WorkflowService");
		try {
			WorkflowServicePrx boxed = WorkflowServicePrx.checkedCast(box.proxy("WorkflowService"));
			String name = "box-" + user;
			boxed.saveProcessCategory(new ProcessCategoryInfo("", "box-" + user, name, "", "", 0, "", "", "", 0, "", "", ""), caller());
			assertTrue(boxed.existProcessCategory("", name));
		} finally {
			box.stop();
		}
	}
}
