/*
 * Exercises the workflow service's definition side end to end through one remote proxy. The proxy
 * and a random user name are created once in start() before any test, and every test reuses both.
 * Each category, key, template and opinion a test creates embeds that name, so a run's rows stay
 * apart from other runs' rows, and the filters and queries below pick out only this run's data.
 * The helpers category(), jpdl(), deployed() and key() build the fixtures, and the tests then
 * check return values, read-backs and the service's error codes.
 */
package com.taltatro.server.workflow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.common.data.UserEntityInfo;
import com.taltatro.corba.workflow.WorkflowService;
import com.taltatro.corba.workflow.WorkflowServicePrx;
import com.taltatro.corba.workflow.data.EventInfo;
import com.taltatro.corba.workflow.data.FlowApproveContentInfo;
import com.taltatro.corba.workflow.data.FlowInstanceInfo;
import com.taltatro.corba.workflow.data.NodeHideInfo;
import com.taltatro.corba.workflow.data.PlwfinstancetemplateInfo;
import com.taltatro.corba.workflow.data.PlwfpersonsetInfo;
import com.taltatro.corba.workflow.data.ProcessCategoryInfo;
import com.taltatro.corba.workflow.data.ProcessDefinitionInfo;
import com.taltatro.corba.workflow.data.ProcessTaskInfo;
import com.taltatro.corba.workflow.data.QueryParamInfo;
import com.taltatro.corba.workflow.data.SubprocessTemInfo;
import com.taltatro.server.ProgramRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

/** The workflow service's definition jobs (categories, deployed definitions), called through Ice on the running program. */
public class WorkflowDefinitionTest {
	private static WorkflowServicePrx wf;
	/**
	 * Random per run, for example "wf3f2a9c1b": "wf" plus the first eight characters of a UUID.
	 */
	private static String user;

	@BeforeClass
	public static void start() throws Exception {
		user = "wf" + UUID.randomUUID().toString().substring(0, 8);
		// uncheckedCast makes no remote call to confirm the type; compare the checkedCast in the
		// IceBox test, which does.
		wf = WorkflowServicePrx.uncheckedCast(ProgramRunner.program().proxy("WorkflowService", "ID-" + user, user));
	}

	/**
	 * Passed as the acting identity on every call that takes one; only the user part varies
	 * between runs.
	 */
	private static UserEntityInfo caller() {
		return new UserEntityInfo(user, "127.0.0.1", "workflow");
	}

	private static String category(String parentId, String name) throws VCIError {
		// The empty first field leaves the id to the service, and the returned string is that id,
		// which later tests pass to update, delete and existence checks.
		return wf.saveProcessCategory(new ProcessCategoryInfo("", parentId, name, "d", "", 0, "", "", "", 0, "", "", ""), caller());
	}

	/**
	 * The key doubles as process name and key, so getDeploymentID(key) finds the deployment. The
	 * model is start → 提交, then 同意 → 审核 or 不同意 → end1.
	 */
	static String jpdl(String key) {
		return "<process name='" + key + "' key='" + key + "' xmlns='http://jbpm.org/4.4/jpdl'>"
				+ "<start name='start1'><transition to='提交'/></start>"
				+ "<task name='提交' assignee='#{userName}'><transition name='同意' to='审核'/><transition name='不同意' to='end1'/></task>"
				+ "<task name='审核' candidate-users='a,b'><transition name='同意' to='end1'/></task>"
				+ "<end name='end1'/></process>";
	}

	/** Deploys a process whose 提交 leads through a decision to 审核 and 会签 (审核 configured with users) and returns its definition. */
	private static ProcessDefinitionInfo deployed(String cat, String key) throws VCIError {
		// Task configuration for 审核: URL "/check.jsp", users "u1;a", then "r1" and "d1".
		// processModel expects these joined as "u1;a;r1;d1" and merged into the candidate list.
		ProcessTaskInfo task = new ProcessTaskInfo("", "", "审核", "task", "/check.jsp", "u1;a", "r1", "d1", "");
		String model = "<process name='" + key + "' key='" + key + "'><start name='start1'><transition to='提交'/></start>"
				+ "<task name='提交' assignee='#{userName}'><transition name='同意' to='分支'/><transition name='不同意' to='end1'/></task>"
				+ "<decision name='分支'><transition to='审核'/><transition to='会签'/></decision>"
				+ "<task name='审核' candidate-users='a,b'><transition name='同意' to='会签'/><transition name='驳回' to='提交'/></task>"
				+ "<task name='会签' assignee='c'><transition name='同意' to='end1'/></task><end name='end1'/></process>";
		// The one-byte image and "<graph/>" are placeholders, and the boolean result is ignored.
		wf.deployProcess(new byte[] { 1 }, model, "<graph/>", cat, new ProcessTaskInfo[] { task }, caller());
		return wf.getProcessDefinitionByDeployId(wf.getDeploymentID(key));
	}

	private static String key() {
		// "k" plus eight UUID characters, so each deployment gets its own key and versions never
		// collide across tests.
		return "k" + UUID.randomUUID().toString().substring(0, 8);
	}

	@Test
	public void categories() throws Exception {
		// The root is only a parent id string; no category with that id is created, and the
		// children are grouped under it.
		String root = "cats-" + user;
		String a = category(root, "A-" + user);
		category(root, "B-" + user);
		try {
			category(root, "A-" + user);
			fail("a duplicate category name is refused");
		} catch (VCIError e) {
			// Names are unique under a parent, and a repeat is refused with code 410103.
			assertEquals("410103", e.code);
		}
		assertEquals(2, wf.getProcessCategories(root).length);
		// With two categories under the root, the paging arguments 1 and 2 select exactly one of
		// them.
		assertEquals(1, wf.getProcessCategoriesByPage(root, 1, 2).length);
		assertTrue(wf.existProcessCategory("", "A-" + user));
		// Passing A's own id excludes A from the check, so a category never conflicts with its own
		// name when renamed.
		assertFalse(wf.existProcessCategory(a, "A-" + user));
		// Keeps id a and parent root but changes the name from A to C.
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
			// A model with no start node is refused with 410110 before anything is stored.
			wf.deployProcess(image, "<process name='x'><task name='t'/></process>", "", cat, new ProcessTaskInfo[0], caller());
			fail("a process without a start node is refused");
		} catch (VCIError e) {
			assertEquals("410110", e.code);
		}
		assertTrue(wf.deployProcess(image, jpdl(key), "<graph/>", cat, new ProcessTaskInfo[] { task }, caller()));
		// Index 0 is safe because the category was created empty in this test.
		ProcessDefinitionInfo def = wf.getProcessDefinitions(cat)[0];
		assertEquals(key, def.key);
		assertArrayEquals(image, wf.getFlowImageByDeployID(def.jbpmDeploymentId));
		// The graph text is stored as a resource whose name ends in ".graph.xml", and it comes
		// back as UTF-8 bytes.
		assertEquals("<graph/>", new String(wf.getProcessResource(def.jbpmDeploymentId, ".graph.xml"), StandardCharsets.UTF_8));
		wf.loadWorkFlowTemplate(def.jbpmDeploymentId);

		// Redeploying the same key against the first deployment produces version 2.
		assertTrue(wf.updateProcess(image, jpdl(key), "<graph2/>", cat, new ProcessTaskInfo[] { task }, caller(), def.jbpmDeploymentId));
		ProcessDefinitionInfo v2 = wf.getProcessDefinitions(cat)[0];
		assertEquals(2, v2.version);
		// the first deployment keeps its task configuration for the instances still running on it
		assertEquals("/check.jsp", wf.findTaskPropertyById(def.jbpmDeploymentId, "审核").url);
		// Hide flag 1 is read back as status 1 on the definition.
		assertTrue(wf.setPocessHide(v2.jbpmDeploymentId, (short) 1, caller()));
		assertEquals(1, wf.getProcessDefinitionByDeployId(v2.jbpmDeploymentId).status);
		assertTrue(wf.moveDefinition(v2.jbpmDeploymentId, other));
		// After the move, the original category lists nothing.
		assertEquals(0, wf.getProcessDefinitions(cat).length);
		assertTrue(wf.deleteProcessDefinition(v2.jbpmDeploymentId, v2.jbpmProcessDefinitionId, caller()));
		assertEquals(0, wf.getProcessDefinitions(other).length);
	}

	private static boolean has(ProcessDefinitionInfo[] defs, String key) {
		// Matches on key alone, so any version of that key counts.
		return Arrays.stream(defs).anyMatch(d -> d.key.equals(key));
	}

	@Test
	public void definitionLookups() throws Exception {
		String cat = category("look-" + user, "L-" + user);
		String k1 = key(), k2 = key();
		ProcessDefinitionInfo d1 = deployed(cat, k1), d2 = deployed(cat, k2);
		try {
			// An unknown deployment id raises 410111 rather than returning an empty definition.
			wf.getProcessDefinitionByDeployId("no-such-deployment");
			fail("an unknown deployment is reported");
		} catch (VCIError e) {
			assertEquals("410111", e.code);
		}
		assertEquals(k1, d1.key);
		assertEquals(2, wf.getProcessDefinitions(cat).length);
		assertEquals(1, wf.getProcessDefinitionsByPage(cat, "", 1, 2).length);
		// Filtering by key k2 makes k2 the first result.
		assertEquals(k2, wf.getProcessDefinitionsByPage(cat, k2, 10, 1)[0].key);
		assertEquals(d1.jbpmDeploymentId, wf.getProcessDefinitionByProcessDefinitionName(k1, cat)[0].jbpmDeploymentId);
		assertEquals(d2.jbpmDeploymentId, wf.getDeployIdByProcessDefintionId(d2.jbpmProcessDefinitionId));
		// checkKey reports k1 as taken when another key is given first, but not when the same key
		// is given, the same self-exclusion as existProcessCategory.
		assertTrue(wf.checkKey("other", k1));
		assertFalse(wf.checkKey(k1, k1));
		// Only d1 is hidden, so the next checks split: getProcessDefinitionAll still lists k1,
		// getAllProcessDefinitions drops it, and only k2 is returned for the category.
		wf.setPocessHide(d1.jbpmDeploymentId, (short) 1, caller());
		assertEquals(1, wf.getProcessDefinitionsForRMCode(cat).length);
		assertTrue(has(wf.getProcessDefinitionAll(), k1));
		assertFalse(has(wf.getAllProcessDefinitions(), k1));
		assertTrue(has(wf.getAllProcessDefinitions(), k2));
	}

	@Test
	public void definitionsBoundToTemplates() throws Exception {
		String cat = category("bind-" + user, "N-" + user);
		ProcessDefinitionInfo d1 = deployed(cat, key()), d2 = deployed(cat, key());
		String tpl = "tpl-" + user, type = "审批-" + user, change = "变更-" + user;
		// Types and deployment ids pair by index: type → d1, change → d2.
		wf.saveRMTemplateProcess(tpl, new String[] { type, change }, new String[] { d1.jbpmDeploymentId, d2.jbpmDeploymentId }, caller());
		assertEquals(d1.key, wf.getProcessDefinition(tpl, type)[0].key);
		assertEquals(0, wf.getProcessDefinition(tpl, "no-such-type").length);
		assertEquals(d2.key, wf.getProcessDefinitionByType(change)[0].key);
		// Saving again replaces the template's whole binding set, so change loses its binding and
		// type now points to d2.
		wf.saveRMTemplateProcess(tpl, new String[] { type }, new String[] { d2.jbpmDeploymentId }, caller());
		assertEquals(d2.key, wf.getProcessDefinition(tpl, type)[0].key);
		assertEquals(0, wf.getProcessDefinitionByType(change).length);
		assertTrue(wf.deleteRMTemplateProcess(tpl, caller()));
		assertEquals(0, wf.getProcessDefinition(tpl, type).length);
	}

	@Test
	public void processModel() throws Exception {
		String k = key();
		String d = deployed(category("model-" + user, "M-" + user), k).jbpmDeploymentId;
		// Task names come back in model order, and the decision node 分支 is not one of them.
		String[] tasks = { "提交", "审核", "会签" };
		assertArrayEquals(tasks, wf.getAllTaskNames(d));
		assertArrayEquals(tasks, wf.getTasksNameByProcessName(new String[] { k }, caller()));
		assertArrayEquals(new String[] { "同意", "不同意" }, wf.getOutComesByTaskName(d, "提交"));
		assertEquals(0, wf.getOutComesByTaskName(d, "无此任务").length);
		// Returns the named transition only when the task has it.
		assertArrayEquals(new String[] { "不同意" }, wf.getTrainName(d, "提交", "不同意"));
		// 同意 leads into decision 分支, and both of its branches are followed, giving 审核 and 会签.
		assertArrayEquals(new String[] { "审核", "会签" }, wf.getNextTaskNames(d, "提交", "同意"));
		assertEquals("/check.jsp", wf.getUrlPath(d, "审核"));
		assertEquals(0, wf.getTrainsitionUrlPath(d, "审核", "同意").length);
		assertTrue(wf.getEndNode(d, "end1"));
		assertEquals("提交", wf.getFirstProcessTask(d).taskName);
		// This lookup yields the start node, start1, not the first task.
		assertEquals("start1", wf.findTaskPropertyByProcessId(d).taskName);
		assertEquals(0, wf.getTaskDescList(d, "审核").length);
		assertEquals(0, wf.getTaskRevokeList(d, "审核").length);
		// Only the last field, the process key, is set, and the first task name is derived from
		// it.
		FlowInstanceInfo fi = new FlowInstanceInfo("", "", "", "", "", "", "", "", "", "", "", k);
		assertEquals("提交", wf.getTaskPhaseName(k, "", fi, caller()));
		// u1 and a come from 审核's configured users; b is added from candidate-users "a,b" (a
		// already present); c is 会签's assignee. The expression #{userName} is not a candidate.
		assertArrayEquals(new String[] { "u1", "a", "b", "c" }, wf.getNextCandidates(d, "提交", "同意"));
		assertArrayEquals(new String[] { "u1", "a", "b", "c" }, wf.getAllCandidatesForTask(d, "提交", "同意"));
		assertEquals("u1;a;r1;d1", wf.getNextCandidatesDefineString(d, "提交", "同意"));

		// the rest read a running instance (WorkflowRunTest starts them): here, with none, their refusals
		assertFalse(wf.isEndNode("-1", "end1"));
		assertEquals("", wf.getProcessName("-1"));
		// Each lambda may throw the checked VCIError, which Callable allows. The AssertionError
		// from fail is no VCIError, so it escapes the catch and fails the test.
		for (Callable<?> c : new Callable<?>[] { () -> wf.getAllOutComes("-1"), () -> wf.getNextTask("-1", "提交", "同意"),
				() -> wf.getProcessTaskByTaskName("-1", "会签", "同意"),
				() -> wf.getAllNoAgreeProcessTaskByTaskName("-1", "提交", "同意") }) {
			try {
				c.call();
				fail("an unknown task or instance is reported");
			} catch (VCIError e) {
				// All four refusals share the 4101 code family but not one exact code.
				assertTrue(e.code.startsWith("4101"));
			}
		}
	}

	@Test
	public void instanceTemplatesAndPersonSets() throws Exception {
		String cls = "cls-" + user;
		PlwfpersonsetInfo[] people = { new PlwfpersonsetInfo("", "", "审核", "a,b", "2"), new PlwfpersonsetInfo("", "", "提交", "u1", "1") };
		// The last field is "1" here and "0" for the second template; the lookup by "1" then
		// returns only T, while "" applies no filter and returns both.
		assertTrue(wf.savePlwfinstancetemplate(new PlwfinstancetemplateInfo("", "T-" + user, "", "wf", "", "", user, 1000, user, 2000, "", cls, "1"), people));
		wf.savePlwfinstancetemplate(new PlwfinstancetemplateInfo("", "U-" + user, "", "wf", "", "", user, 1000, user, 2000, "", cls, "0"), new PlwfpersonsetInfo[0]);
		assertEquals(2, wf.getPlwfinstancetemplateByClassAndDefault(cls, "").length);
		PlwfinstancetemplateInfo t = wf.getPlwfinstancetemplateByClassAndDefault(cls, "1")[0];
		assertEquals("T-" + user, wf.getPlwfinstancetemplateById(t.ploid).plname);
		assertTrue(Arrays.stream(wf.getPlwfinstancetemplate()).anyMatch(i -> i.ploid.equals(t.ploid)));
		PlwfpersonsetInfo[] set = wf.getPlwfpersonset(t.ploid);
		// 提交 comes back first although it was saved second, so the read order is not insertion
		// order.
		assertEquals("提交", set[0].plnodename);
		assertTrue(wf.deletePlwfpersonset(set[0]));
		assertEquals(1, wf.getPlwfpersonset(t.ploid).length);
		assertTrue(wf.deletePlwfinstance(t));
		// A deleted template read by id comes back as an object with an empty ploid, not as an
		// error, and its person set is gone too.
		assertEquals("", wf.getPlwfinstancetemplateById(t.ploid).ploid);
		assertEquals(0, wf.getPlwfpersonset(t.ploid).length);
	}

	private static WorkflowService.GetFlowApproveContentByPageingResult opinions(int size) throws VCIError {
		// The query text filters on the PLUSERID column, returning page 1 with the given page
		// size.
		return wf.getFlowApproveContentByPageing(new QueryParamInfo("PLUSERID = '" + user + "'", 1, size), caller());
	}

	@Test
	public void approvalOpinions() throws Exception {
		for (short i = 1; i <= 2; i++) {
			// Saves "同意1" and "同意2", with the loop counter as the short field.
			assertTrue(wf.saveFlowApproveContent(new FlowApproveContentInfo("", user, "同意" + i, i, 0, user, "", "", 0, user, "", "", ""), caller()));
		}
		// another user's opinion counts in no page of this user's
		assertTrue(wf.saveFlowApproveContent(new FlowApproveContentInfo("", "x" + user, "同意", (short) 1, 0, user, "", "", 0, user, "", "", ""), caller()));
		WorkflowService.GetFlowApproveContentByPageingResult page = opinions(1);
		// Page size 1 gives one row, while total still counts both of this user's two opinions.
		assertEquals(1, page.returnValue.length);
		assertEquals(2, page.total);
		FlowApproveContentInfo first = page.returnValue[0];
		assertEquals("同意1", first.approveContent);
		first.approveContent = "已阅";
		assertTrue(wf.updateFlowApproveContent(first, caller()));
		assertEquals("已阅", wf.getFlowApproveContentById(first.id, caller()).approveContent);
		try {
			wf.getFlowApproveContentById("no-such-opinion", caller());
			fail("an unknown opinion is reported");
		} catch (VCIError e) {
			// An unknown opinion id raises 410804.
			assertEquals("410804", e.code);
		}
		String[] ids = Arrays.stream(opinions(10).returnValue).map(o -> o.id).toArray(String[]::new);
		// The unpaged list holds every user's opinions, hence the userId filter.
		assertEquals(2, Arrays.stream(wf.getFlowApproveContents(caller())).filter(o -> user.equals(o.userId)).count());
		assertTrue(wf.deleteFlowApproveContent(ids, caller()));
		assertEquals(0, opinions(10).returnValue.length);
	}

	@Test
	public void nodeHideAndSubProcesses() throws Exception {
		String d1 = "hide1-" + user, d2 = "hide2-" + user, sub = "sub-" + user;
		assertTrue(wf.setNodeHide(d1));
		wf.setNodeHide(d2);
		// Hiding d1 a second time adds no row; the count below stays at two, d1 and d2.
		wf.setNodeHide(d1);
		assertEquals(2, Arrays.stream(wf.getNodeHideDeploymentId()).filter(n -> n.deploymentId.endsWith(user)).count());
		assertTrue(wf.deleteHideFlow(d1));
		NodeHideInfo[] left = Arrays.stream(wf.getNodeHideDeploymentId()).filter(n -> n.deploymentId.endsWith(user)).toArray(NodeHideInfo[]::new);
		assertEquals(d2, left[0].deploymentId);
		assertEquals(1, left.length);
		// Two nodes of d1, 审核 and 会签, refer to sub, so its reference count is 2.
		wf.saveSubProcess(new SubprocessTemInfo[] { new SubprocessTemInfo("", d1, "审核", sub), new SubprocessTemInfo("", d1, "会签", sub) });
		assertEquals(2, wf.checkSubprocessQuote(sub));
		// Saving 会签 for d1 again replaces that node's row, pointing it at another subprocess,
		// while 审核 still refers to sub; the count drops from 2 to 1.
		wf.saveSubProcess(new SubprocessTemInfo[] { new SubprocessTemInfo("", d1, "会签", "other-" + user) });
		assertEquals(1, wf.checkSubprocessQuote(sub));
		assertEquals(0, wf.checkSubprocessQuote("no-such-" + user));
	}

	@Test
	public void eventConfiguration() throws Exception {
		wf.creatTxtFile();
		// Keeps the file's text so the finally block can put it back whatever happens in between.
		String original = wf.readTxtFile();
		try {
			wf.writeTxtFile(new EventInfo[] { new EventInfo("ev.a", "A-" + user), new EventInfo("ev.b", "B") });
			assertEquals("A-" + user, wf.getEventPropertyValue("ev.a"));
			// Replaces the text "A-user" with "C" wherever it appears, so ev.a now reads C and
			// ev.b keeps B.
			wf.replaceTxtByStr("A-" + user, "C");
			assertEquals("C", wf.getEventPropertyValue("ev.a"));
			assertEquals("B", wf.getEventPropertyValue("ev.b"));
			// Entries are stored as key=value lines.
			assertTrue(wf.readTxtFile().contains("ev.a=C"));
			assertEquals("", wf.getEventPropertyValue("no.such.key"));
			assertEquals("Y", wf.getWorkflowPropertiesValue("workflow.plmworkflowInstance.isExist"));
		} finally {
			// Swaps the whole current text for the saved original, undoing both the write and the
			// replacement.
			wf.replaceTxtByStr(wf.readTxtFile(), original);
		}
		assertEquals(original, wf.readTxtFile());
	}

	/** Next tasks pass through forks, joins and decisions; any end-* node ends; expressions are no candidates. */
	@Test
	public void modelRules() throws Exception {
		String k = key();
		wf.deployProcess(new byte[0], "<process name='" + k + "' key='" + k + "'><start name='s'><transition to='f'/></start>"
				+ "<fork name='f'><transition to='t1'/><transition to='t2'/></fork>"
				+ "<task name='t1'><transition name='ok' to='j'/></task><task name='t2'><transition to='j'/></task>"
				+ "<join name='j'><transition to='d'/></join><decision name='d'><transition to='t3'/><transition to='x'/></decision>"
				+ "<task name='t3' assignee='#{boss}' candidate-users='p;q'><transition to='e'/></task>"
				+ "<end-cancel name='x'/><end name='e'/></process>", "", category("rules-" + user, "R-" + user), new ProcessTaskInfo[0], caller());
		String d = wf.getDeploymentID(k);
		// From s, the outcome "" follows the fork into both t1 and t2.
		assertArrayEquals(new String[] { "t1", "t2" }, wf.getNextTaskNames(d, "s", ""));
		// t1's "ok" passes the join j and the decision d; d's other branch x is an end-cancel
		// node, not a task, so only t3 remains.
		assertArrayEquals(new String[] { "t3" }, wf.getNextTaskNames(d, "t1", "ok"));
		// An outcome that is not among t1's transitions yields no tasks.
		assertEquals(0, wf.getNextTaskNames(d, "t1", "no").length);
		assertTrue(wf.getEndNode(d, "x"));
		assertFalse(wf.getEndNode(d, "j"));
		// An unknown deployment answers false rather than raising an error.
		assertFalse(wf.getEndNode("-1", "e"));
		// The #{boss} assignee is dropped and "p;q" is split on the semicolon.
		assertArrayEquals(new String[] { "p", "q" }, wf.getNextCandidates(d, "t2", ""));
		// Empty because this model was deployed with no task configuration.
		assertEquals("", wf.getNextCandidatesDefineString(d, "t2", ""));
		// The start leads to a fork, and its first branch, t1, counts as the first task.
		assertEquals("t1", wf.getFirstProcessTask(d).taskName);
	}

	@Test
	public void iceBoxHostsTheWorkflowService() throws Exception {
		// Starts a second host from the IceBox properties at a fixed local TCP port.
		ProgramRunner box = ProgramRunner.iceBox("properties/icebox.properties", "tcp -h 127.0.0.1 -p 10009", "WorkflowService");
		try {
			// checkedCast contacts the server and confirms that it really serves the workflow
			// interface.
			WorkflowServicePrx boxed = WorkflowServicePrx.checkedCast(box.proxy("WorkflowService"));
			String name = "box-" + user;
			boxed.saveProcessCategory(new ProcessCategoryInfo("", "box-" + user, name, "", "", 0, "", "", "", 0, "", "", ""), caller());
			assertTrue(boxed.existProcessCategory("", name));
		} finally {
			// Stops the box even when an assertion fails, so the fixed port is released.
			box.stop();
		}
	}
}
