/*
 * Exercises the workflow service at run time: starting processes with business objects attached,
 * completing tasks, the to-do, done and track lists, countersigning, hand-ons, copies, delegations
 * and the engine's listeners. start builds one invocation token for a random user and attaches it
 * as Ice context to the BO factory and workflow proxies. It then makes sure, through OMD, that the
 * wfobject type and its life cycle exist, because every start attaches two new objects of that
 * type. Each test deploys its own model under a fresh key and names its users after the run's
 * user, so per-user counts see only that test's tasks.
 */
package com.taltatro.server.workflow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.common.data.UserEntityInfo;
import com.taltatro.corba.common.data.VCIInvocationInfo;
import com.taltatro.corba.bofactory.BOFactoryServicePrx;
import com.taltatro.corba.omd.OMDServicePrx;
import com.taltatro.corba.omd.btm.BizType;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.corba.omd.lcm.Bound;
import com.taltatro.corba.omd.lcm.LifeCycle;
import com.taltatro.corba.omd.lcm.TransitionVO;
import com.taltatro.corba.omd.lcm.TransitionVOEvent;
import com.taltatro.corba.workflow.WorkflowService;
import com.taltatro.corba.workflow.WorkflowServicePrx;
import com.taltatro.corba.workflow.data.FlowInstanceInfo;
import com.taltatro.corba.workflow.data.FlowTaskInfo;
import com.taltatro.corba.workflow.data.MapTransfersInfo;
import com.taltatro.corba.workflow.data.ProcessCategoryInfo;
import com.taltatro.corba.workflow.data.ProcessTaskInfo;
import com.taltatro.corba.workflow.data.QueryParamInfo;
import com.taltatro.corba.workflow.data.TaskCCInfo;
import com.taltatro.corba.workflow.data.TasksAssignedInfo;
import com.taltatro.corba.framework.FrameworkServicePrx;
import com.taltatro.corba.framework.data.DeptInfo;
import com.taltatro.corba.framework.data.UserInfo;
import com.taltatro.omd.utils.ObjectTool;
import com.taltatro.server.ProgramRunner;
import com.taltatro.server.framework.cache.RoleCacheUtil;
import com.taltatro.server.framework.cache.UserCacheUtil;

import com.alibaba.fastjson.JSONObject;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Collections;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;

/** The workflow service's running jobs (start, complete, task lists, instances), called through Ice on the running program. */
public class WorkflowRunTest {
	/**
	 * Carries the token context set in start; every test depends on that setup.
	 */
	private static WorkflowServicePrx wf;
	private static String user;
	/**
	 * Used by objects() and by the listener test; it carries the same token as wf.
	 */
	private static BOFactoryServicePrx bof;

	@BeforeClass
	public static void start() throws Exception {
		// For example "wr" plus the first 8 characters of a UUID; every user name in the tests
		// ends with it.
		user = "wr" + UUID.randomUUID().toString().substring(0, 8);
		ProgramRunner program = ProgramRunner.program();
		// The token is this object as JSON. Its user id and name have the same "ID-" plus name
		// form that the OMD proxy is opened with below.
		VCIInvocationInfo info = new VCIInvocationInfo();
		info.userID = "ID-" + user;
		info.userName = user;
		info.clientIPInfo = "127.0.0.1";
		info.extAttribs = new String[0];
		// a client sends its extra attributes (server events etc.), empty here; the service passes them on to the BO factory
		bof = BOFactoryServicePrx.uncheckedCast(program.proxy("BOFactoryService").ice_context(Collections.singletonMap("token", JSONObject.toJSONString(info))));
		wf = WorkflowServicePrx.uncheckedCast(program.proxy("WorkflowService").ice_context(Collections.singletonMap("token", JSONObject.toJSONString(info))));
		objectType(OMDServicePrx.uncheckedCast(program.proxy("OMDService", "ID-" + user, user)));
	}

	/** the type of the process objects, with its life cycle, made through OMD where missing (the work item types are the program's) */
	private static void objectType(OMDServicePrx omd) throws Exception {
		// Created only when missing, so reruns reuse the same life cycle. Its single route,
		// release, takes Editing to Released, and the TransferStatus listener in listeners()
		// relies on that route.
		if (omd.getLifeCycleService().getLifeCycle("wflifecycle") == null) {
			LifeCycle lc = new LifeCycle();
			lc.name = lc.tag = "wflifecycle";
			lc.startState = "Editing";
			lc.bounds = new Bound[] { new Bound("Editing", "10", "10", "40", "20", ""), new Bound("Released", "90", "10", "40", "20", "") };
			lc.routes = new TransitionVO[] { new TransitionVO("Editing", "Released", "release", new TransitionVOEvent[0]) };
			lc.creator = "workflow";
			omd.getLifeCycleService().addLifeCycle(lc);
		}
		BizType bt = omd.getBTMService().getBizTypeByName("wfobject");
		// A missing type may come back as null or as a type with an empty name; both count as
		// missing.
		if (bt == null || bt.name == null || bt.name.isEmpty()) {
			bt = new BizType();
			bt.name = "wfobject";
			bt.revRuleName = "";
			bt.lifeCycle = "wflifecycle";
			bt.lifeCycles = new String[] { "wflifecycle" };
			bt.apNameArray = new String[0];
			omd.getBTMService().addBizType(bt);
		}
	}

	/** two new objects of the process object type (its life cycle goes from Editing to Released) */
	private static String[] objects() throws Exception {
		// The BO factory sets each object's oid at init, and that oid is what is returned once
		// both objects are created together.
		BusinessObject a = bof.initBusinessObject("wfobject"), b = bof.initBusinessObject("wfobject");
		a.name = "o1";
		b.name = "o2";
		bof.batchCreateBusinessObject(new BusinessObject[] { a, b }, false, false);
		return new String[] { a.oid, b.oid };
	}

	private static UserEntityInfo as(String name) {
		// The identity sent with each call. Its name decides whose task a completion is, and a
		// completion by a user who does not hold the task is refused.
		return new UserEntityInfo(name, "127.0.0.1", "workflow");
	}

	/** deploys the two-task process of WorkflowDefinitionTest under a new key */
	private static String deploy() throws VCIError {
		// For example "r" plus 8 UUID characters. Processes are started by key, so each deployment
		// gets its own.
		String key = "r" + UUID.randomUUID().toString().substring(0, 8);
		return deploy(key, WorkflowDefinitionTest.jpdl(key));
	}

	private static String deploy(String key, String jpdl) throws VCIError {
		// Each deployment gets its own category, under a parent string built from the key.
		String cat = wf.saveProcessCategory(new ProcessCategoryInfo("", "run-" + key, "R-" + key, "", "", 0, "", "", "", 0, "", "", ""), as(user));
		assertTrue(wf.deployProcess(new byte[] { 1 }, jpdl, "<graph/>", cat, new ProcessTaskInfo[0], as(user)));
		return key;
	}

	private static FlowInstanceInfo instance(String name) {
		// Only the object type wfobject and the name are set, the name twice. Callers put the key
		// into the name, so instances can be told apart.
		return new FlowInstanceInfo("", "", "", "", "", "", "", "wfobject", name, "t", "", name);
	}

	@Test
	public void startAndCompleteToTheEnd() throws Exception {
		String key = deploy();
		String b1 = "b1" + user, b2 = "b2" + user;
		// The user starts the process and 提交 is completed with 同意. The instance then waits at 审核,
		// with b1 and b2 as its users. Returns the execution id.
		String exId = wf.startPocessByPLM(key, instance("run " + key), objects(), as(user), new String[] { b1, b2 }, "同意",
				new String[0], new String[0][], new MapTransfersInfo[0]);
		FlowTaskInfo[] todo = wf.getTodoTaskByUserId(b1, 0, 10, "", "", as(b1));
		assertEquals(1, todo.length);
		assertEquals("审核", todo[0].name);
		try {
			// A user who does not hold the task cannot complete it.
			wf.completeTask(todo[0].id, "同意", "", "ok", as("x" + user), new String[0]);
			fail("a task that is not the user's is refused");
		} catch (VCIError e) {
			assertEquals("410151", e.code);
		}
		// b2 completes 审核 with 同意, which goes to end1, so b1's list empties as well.
		assertTrue(wf.completeTaskByPlatform(todo[0].id, "同意", "", "ok", as(b2), new String[0]));
		assertEquals(0, wf.getTodoTaskByUserId(b1, 0, 10, "", "", as(b1)).length);
		// Both started objects stay linked to the instance after it ends.
		assertEquals(2, wf.getFlowObjectByExecutionId(exId).length);
		assertEquals(user, wf.getProcessStartUser(exId));
	}

	/** a new process started by starter, whose first task went to 审核 with b1 and b2 as candidates; returns the execution id, the objects in objs */
	private static String started(String starter, String b1, String b2, String[] objs) throws Exception {
		String key = deploy();
		// Fills the caller's array, which must hold at least two entries, with the new object ids
		// so the test can query by them later.
		System.arraycopy(objects(), 0, objs, 0, 2);
		FlowInstanceInfo fi = instance("run " + key);
		// A task type unique to this key, which listFilters uses to tell two starts apart.
		fi.taskType = "tt" + key;
		return wf.startPocessByPLM(key, fi, objs, as(starter), new String[] { b1, b2 }, "同意", new String[0], new String[0][], new MapTransfersInfo[0]);
	}

	@Test
	public void taskLists() throws Exception {
		String s = "s" + user, b1 = "c1" + user, b2 = "c2" + user;
		String[] objs = new String[2];
		String exId = started(s, b1, b2, objs);
		UserEntityInfo u = as(s);
		// The starter has no to-do, since 提交 was completed at the start.
		assertEquals(0, wf.getTodoTaskByUserId(s, 0, 10, "", "", u).length);
		FlowTaskInfo todo = wf.getTodoTaskCompositorByUserId(b2, 0, 10, "", "", "t.NAME_", as(b2))[0];
		// Both candidates see the same single 审核 task.
		assertEquals(1, wf.queryTodoTaskCount(b1, "", as(b1)));
		assertEquals(todo.id, wf.getTaskId("审核", exId));
		assertEquals(todo.id, wf.getProcessTaskId(exId));
		assertEquals(todo.id, wf.getFlowTaskInfoByDataId(objs[1], "wfobject")[0].id);
		assertEquals(todo.id, wf.getTaskByCondition(new String[] { "", "审核" }, 0, 10, objs[0], u)[0].id);
		assertEquals(1, wf.queryFlowTaskCount(new String[] { "", "审核" }, objs[0], true, u));
		// Finds the open 审核 task by the instance's desc and the task name.
		assertEquals(todo.id, wf.searchComplateTask(new String[] { wf.getFlowInstanceInfo(exId).desc, "审核", "" }, u));
		assertEquals("审核", wf.getFlowTaskInfo(exId, todo.id).name);
		// Both objects map to the one open task.
		assertEquals(2, wf.getFlowTaskInfoByDataIds(objs, "wfobject").length);
		// The starter's done list and its count hold the 提交 completed at the start.
		assertEquals(1, wf.getDoneTaskByUserId(s, 0, 10, "", "", u).length);
		assertEquals(1, wf.queryDoneTaskCount(s, "", u));
		assertEquals(1, wf.getTrackTaskByUserId(s, 0, 10, "", "", u).length);
		assertEquals(1, wf.getMyTrackProcessByUserId(s, 0, 10, u, "").length);
		assertEquals(1, wf.queryProcessControlCount(s, "", u));
		// b1 completes 审核 and the process ends. The starter's trace count drops to 0, and b1 finds
		// the process among its done ones.
		assertTrue(wf.completeTask(todo.id, "同意", "", "ok", as(b1), new String[0]));
		assertEquals(0, wf.queryTraceTaskCount(s, "", u));
		assertEquals(1, wf.getDoneProcessByUserId(b1, 0, 10, "", "", as(b1)).length);
		assertEquals(1, wf.queryDoneProcessCount(s, "", u));
	}

	/** a list keeps the task type asked for and the caller's condition; a bad type finds nothing */
	@Test
	public void listFilters() throws Exception {
		String s = "f" + user, b1 = "d1" + user;
		String exId = started(s, b1, "d2" + user, new String[2]);
		String type = wf.getFlowInstanceInfo(exId).taskType;
		// The same starter and b1 again, but a new key and therefore a different task type, so b1
		// now holds two 审核 tasks.
		started(s, b1, "d3" + user, new String[2]);
		assertEquals(2, wf.queryTodoTaskCount(b1, "", as(b1)));
		// Filtering by the first start's type leaves one of b1's two tasks, and a type no start
		// has leaves none.
		assertEquals(1, wf.getTodoTaskByUserId(b1, 0, 10, type, "", as(b1)).length);
		assertEquals(0, wf.queryTodoTaskCount(b1, "no" + type, as(b1)));
		// The caller's extra SQL condition on f.PLEXECUTIONID narrows the starter's two tracked
		// processes to one.
		assertEquals(1, wf.queryMyTraceProcessCount(s, as(s), "f.PLEXECUTIONID = '" + exId + "'"));
		assertEquals(2, wf.getMyTrackProcessByUserId(s, 0, 10, as(s), "").length);
		// With 0 and 1 as the paging arguments, one of the starter's two done 提交 tasks is
		// returned.
		assertEquals(1, wf.getDoneTaskByUserId(s, 0, 1, "", "", as(s)).length);
	}

	@Test
	public void instancesAndHistory() throws Exception {
		String s = "h" + user, b1 = "e1" + user;
		String exId = started(s, b1, "e2" + user, new String[2]);
		UserEntityInfo u = as(s);
		FlowInstanceInfo fi = wf.getFlowInstanceInfo(exId);
		assertEquals(s, fi.applicant);
		// The instance is found again by its desc.
		assertEquals(exId, wf.getFlowInstancesname(fi.desc)[0].executionid);
		String dep = wf.getDepolymentID(exId);
		assertEquals(dep, wf.getDeploymentIdByExecutionId(exId));
		// The deployment id agrees whether it is reached from the execution or from the current
		// task.
		assertEquals(dep, wf.getDeployId(wf.getProcessTaskId(exId))[0]);
		// One image entry for the 审核 node.
		assertEquals(1, wf.getExecutionImageByExecutionId(exId, "审核").length);
		// A bare instance is saved with only an execution id and the starter in two fields. It
		// returns a non-empty id and makes the starter's second instance.
		assertTrue(wf.saveFlowInstance(new FlowInstanceInfo("", "x" + exId, s, s, "", "", "", "", "", "", "", ""), u).length() > 0);
		assertEquals(2, wf.getFlowInstances(s).length);
		// userName holds the starter, which is the value 提交's #{userName} assignee was read from.
		assertEquals(s, wf.getProcessVariable(exId, "userName", u));
		assertEquals(s, wf.getProcessStartUser(exId));
		// In the history, 提交's outcome 同意 comes first, and the PLM variant lists two activities.
		assertEquals("同意", wf.getHistoryActivityByProInsId(exId)[0].outcome);
		assertEquals(2, wf.getHistoryActivityByProInsIdbyPLM(exId).length);
		try {
			// An unknown execution id cannot be ended and gives its own code.
			wf.endProcessInstance("no" + exId, u);
			fail("an unknown instance cannot be ended");
		} catch (VCIError e) {
			assertEquals("410131", e.code);
		}
		// Ending the instance by platform takes 审核 off b1's to-do list and puts the instance among
		// the starter's done processes.
		wf.endProcessInstanceByplatform(exId, u);
		assertEquals(0, wf.queryTodoTaskCount(b1, "", as(b1)));
		assertEquals(1, wf.getDoneProcessByUserId(s, 0, 10, "", "", u).length);
	}

	/** a new process of the starter tag+user whose countersign (会签, 60%) went to the voters; returns the execution id */
	private static String signing(String tag, String... voters) throws Exception {
		String key = "v" + UUID.randomUUID().toString().substring(0, 8), s = tag + user;
		// 提交 leads to 会签, and votePercent 60 makes 会签 a countersign: a parent task with one
		// sub-task per voter.
		deploy(key, "<process name='" + key + "' key='" + key + "' xmlns='http://jbpm.org/4.4/jpdl'><start name='start1'><transition to='提交'/></start>"
				+ "<task name='提交' assignee='#{userName}'><transition name='同意' to='会签'/></task>"
				+ "<task name='会签' votePercent='60'><transition name='同意' to='end1'/><transition name='不同意' to='提交'/></task><end name='end1'/></process>");
		// This start returns only a boolean, so the execution id is read back as the starter's one
		// tracked process. The per-tag starter name keeps that process the only one.
		assertTrue(wf.startProcessInstanceByKey(key, instance("vote " + key), objects(), as(s), voters, "同意"));
		return wf.getMyTrackProcessByUserId(s, 0, 1, as(s), "")[0].executionId;
	}

	/** a countersign of three voters on a task needing 60%; returns the starter's to-do count after the votes (0: the process ended, 1: back to 提交) */
	private static long countersign(String tag, String... votes) throws Exception {
		String s = tag + user;
		String[] voters = { tag + "1" + user, tag + "2" + user, tag + "3" + user };
		String exId = signing(tag, voters);
		// One sub-task per voter under the 会签 parent.
		assertEquals(3, wf.getsubTasks(wf.getTaskId("会签", exId)).length);
		for (int i = 0; i < 3; i++) {
			// The condition t.SUPERTASK_ is not null keeps only sub-tasks, so each voter gets his
			// vote and not the parent.
			FlowTaskInfo sub = wf.getTodoTaskByUserId(voters[i], 0, 10, "", "t.SUPERTASK_ is not null", as(voters[i]))[0];
			assertTrue(wf.completeTask(sub.id, votes[i], "", "", as(voters[i]), new String[0]));
			if (i == 0) {
				try {
					// Completing the same vote a second time is refused.
					wf.completeTask(sub.id, "同意", "", "", as(voters[0]), new String[0]);
					fail("a vote is cast once");
				} catch (VCIError e) {
					assertEquals("410150", e.code);
				}
			}
		}
		// The votes 同意, 不同意, 同意 give 2 of 3, about 67%, which meets 60%, so 会签 takes 同意 to end1
		// and the starter has 0 to-dos. A single agreement gives about 33%, so the parent takes
		// 不同意 back to 提交 and the starter has 1.
		return wf.queryTodoTaskCount(s, "", as(s));
	}

	/** a voter, too, finds the ended process among his done ones */
	@Test
	public void countersignByVote() throws Exception {
		assertEquals(0, countersign("v", "同意", "不同意", "同意"));
		String v2 = "v2" + user;
		// v2 voted 不同意 and still finds the ended process among its done ones.
		assertEquals(1, wf.getDoneProcessByUserId(v2, 0, 10, "", "", as(v2)).length);
	}

	/** the vote rule: 2 of 3 agreeing pass 60% (above); 1 of 3 does not, the parent takes 不同意 */
	@Test
	public void countersignRejectedByVotes() throws Exception {
		assertEquals(1, countersign("w", "不同意", "同意", "不同意"));
	}

	/** a voter's list holds his vote, not the countersign's parent, which only the votes complete */
	@Test
	public void countersignParentIsNoVotersTask() throws Exception {
		String[] voters = { "y1" + user, "y2" + user };
		// The 会签 parent of a fresh two-voter countersign.
		String parent = wf.getTaskId("会签", signing("y", voters));
		FlowTaskInfo[] todo = wf.getTodoTaskByUserId(voters[0], 0, 10, "", "", as(voters[0]));
		assertEquals(1, todo.length);
		assertFalse(parent.equals(todo[0].id));
		try {
			// A voter cannot complete the parent task directly.
			wf.completeTask(parent, "同意", "", "", as(voters[0]), new String[0]);
			fail("the parent is not a voter's task");
		} catch (VCIError e) {
			assertEquals("410151", e.code);
		}
	}

	/** a role with its users, written as the framework keeps them */
	private static String role(String... users) throws Exception {
		String role = "R" + UUID.randomUUID().toString().substring(0, 8);
		// plm.db.dir is set to ProgramRunner.DB_DIR before the driver is loaded and the connection
		// opened.
		System.setProperty("plm.db.dir", ProgramRunner.DB_DIR);
		Class.forName("oracle.jdbc.OracleDriver");
		// Writes straight to plrole, pluser and pluserrole. Ids take the form "ID-" plus the name,
		// the same form the proxies use, and the role type is 0.
		try (Connection conn = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:plm", "plm", "plm")) {
			PreparedStatement st = conn.prepareStatement("insert into plrole (pluid, plname, pltype) values (?, ?, 0)");
			st.setString(1, "ID-" + role);
			st.setString(2, role);
			st.executeUpdate();
			// One user row per name, each linked to the role.
			for (String u : users) {
				st = conn.prepareStatement("insert into pluser (pluid, plusername, pltruename, plusertype, plstatus) values (?, ?, ?, 0, 0)");
				st.setString(1, "ID-" + u);
				st.setString(2, u);
				st.setString(3, u);
				st.executeUpdate();
				st = conn.prepareStatement("insert into pluserrole (pluseruid, plroleuid) values (?, ?)");
				st.setString(1, "ID-" + u);
				st.setString(2, "ID-" + role);
				st.executeUpdate();
			}
		}
		// the framework reads roles from the caches the cache service fills at start
		UserCacheUtil.initCache();
		RoleCacheUtil.initCache();
		return role;
	}

	/** the next task's users set before the start, by user and by role (resolved through workflow.userService), and reset later */
	@Test
	public void startWithPreAssignedUsers() throws Exception {
		String key = deploy(), s = "p" + user, p1 = "p1" + user, p2 = "p2" + user, p3 = "p3" + user;
		String r = role(p1, p2);
		// No next users are given directly. Instead 审核 is preset to role r, which brings p1 and
		// p2, and to the "user:" entry p3, so each of the three has one to-do.
		String exId = wf.startPocessSetUser(key, instance("pre " + key), objects(), as(s), new String[0], "同意", new String[] { "审核" },
				new String[][] { { "role:" + r, "user:" + p3 } });
		for (String p : new String[] { p1, p2, p3 }) {
			assertEquals(1, wf.queryTodoTaskCount(p, "", as(p)));
		}
		String dep = wf.getDepolymentID(exId);
		// resetNodeUser takes a comma-joined list per node, so the current candidates after 提交's
		// 同意 become p2 and p3.
		assertTrue(wf.resetNodeUser(exId, new String[] { "审核" }, new String[] { p2 + "," + p3 }));
		assertArrayEquals(new String[] { p2, p3 }, wf.getCurCandidates(dep, "提交", "同意", exId));
		// configTaskAndUser then narrows 审核 to p3 alone.
		wf.configTaskAndUser(dep, new String[] { exId }, new String[] { "审核" }, new String[][] { { p3 } });
		assertArrayEquals(new String[] { p3 }, wf.getCurCandidates(dep, "提交", "同意", exId));
		// A second start names role r as the next users, which gives p1 a second to-do, and with
		// paging 0 and 1 the new task is listed first.
		String ex2 = wf.startProcessAndExecuteFirstNode(key, instance("first " + key), objects(), as(s), new String[] { "role:" + r }, "同意",
				new String[0], new String[0][], new MapTransfersInfo[0], new String[0], new String[0][]);
		assertEquals(2, wf.queryTodoTaskCount(p1, "", as(p1)));
		assertEquals(wf.getProcessTaskId(ex2), wf.getTodoTaskByUserId(p1, 0, 1, "", "", as(p1))[0].id);
		try {
			// An unknown process key is refused before anything starts.
			wf.startPocessSetUserForVar("no" + key, instance("none"), objects(), as(s), new String[] { p1 }, "同意", new String[0], new String[0][],
					new String[] { "k" }, new String[] { "v" });
			fail("an unknown process key is refused");
		} catch (VCIError e) {
			assertEquals("410140", e.code);
		}
	}

	/** the next task handed to a department goes to its users */
	@Test
	public void handedToADepartment() throws Exception {
		// An admin proxy for the framework service, used to create the department and its user.
		FrameworkServicePrx fw = FrameworkServicePrx.uncheckedCast(ProgramRunner.program().proxy("FrameworkService", "PLUSER-ADMIN", "admin"));
		DeptInfo d = new DeptInfo();
		d.name = "dp" + user;
		d.id = fw.saveDepartment(d, as("admin"));
		UserInfo u = new UserInfo();
		u.id = UUID.randomUUID().toString();
		u.userName = u.trueName = "dp1" + user;
		u.pwd = "dept1234";
		// User type 2; the same value is used for the mail users in listeners().
		u.userType = 2;
		fw.saveUser(u, as("admin"));
		fw.saveUserDept(new String[] { u.id }, d.id, as("admin"));
		// The "dept:" prefix names a department by its name, and its one user receives 审核.
		wf.startPocessByPLM(deploy(), instance("dept " + user), objects(), as(user), new String[] { "dept:" + d.name }, "同意", new String[0], new String[0][],
				new MapTransfersInfo[0]);
		assertEquals("审核", wf.getTodoTaskByUserId(u.userName, 0, 10, "", "", as(u.userName))[0].name);
	}

	/** a start whose first task has not the outcome given is refused and leaves no process behind */
	@Test
	public void refusedStartLeavesNothing() throws Exception {
		String s = "z" + user;
		try {
			// noway is not a transition of 提交, so completing the first task fails during the
			// start.
			wf.startProcessAndExecuteFirstNode(deploy(), instance("refused " + s), objects(), as(s), new String[] { "z1" + user }, "noway",
					new String[0], new String[0][], new MapTransfersInfo[0], new String[0], new String[0][]);
			fail("an outcome the first task has not is refused");
		} catch (VCIError e) {
			assertEquals("410152", e.code);
		}
		// Neither a tracked process nor a to-do remains for the starter.
		assertEquals(0, wf.getMyTrackProcessByUserId(s, 0, 10, as(s), "").length);
		assertEquals(0, wf.queryTodoTaskCount(s, "", as(s)));
	}

	/** the completion variants over two instances; an outcome the task has not is refused */
	@Test
	public void completeVariants() throws Exception {
		String s = "q" + user, b1 = "q1" + user;
		// Two instances with b1 as a user of both 审核 tasks.
		String ex1 = started(s, b1, "q2" + user, new String[2]), ex2 = started(s, b1, "q3" + user, new String[2]);
		String t1 = wf.getProcessTaskId(ex1), t2 = wf.getProcessTaskId(ex2);
		try {
			// 驳回 is not an outcome of 审核 in this model.
			wf.completeTask(t1, "驳回", "", "", as(b1), new String[0]);
			fail("an unknown outcome is refused");
		} catch (VCIError e) {
			assertEquals("410152", e.code);
		}
		assertTrue(wf.completeTaskForVar(t1, "同意", "", "ok", as(b1), new String[0], new String[] { "level" }, new String[] { "A" }));
		// 审核's 同意 ends the process, so there is no current task and the id is empty.
		assertEquals("", wf.getProcessTaskId(ex1));
		assertTrue(wf.completeTaskByPlatformv1(t2, "同意", "", "ok", as(b1), new String[0], new String[0], new String[0][]));
		assertEquals(0, wf.queryTodoTaskCount(b1, "", as(b1)));
		// Two more instances, completed together by one batch call.
		String ex3 = started(s, b1, "q4" + user, new String[2]), ex4 = started(s, b1, "q5" + user, new String[2]);
		assertTrue(wf.completeTasksByPlatformv1(new String[] { wf.getProcessTaskId(ex3), wf.getProcessTaskId(ex4) }, "同意", "", "", as(b1),
				new String[0], new String[0], new String[0][]));
		String ex5 = started(s, b1, "q6" + user, new String[2]);
		wf.completeTaskforRMCode(wf.getProcessTaskId(ex5), "同意", "", new String[0], as(b1));
		// b1 has completed five 审核 tasks, from ex1 to ex5.
		assertEquals(5, wf.queryDoneTaskCount(b1, "", as(b1)));
	}

	/** who is next: the model's next node, its candidates, and the users set for this instance */
	@Test
	public void whoIsNext() throws Exception {
		String s = "n" + user, x = "x" + user;
		String exId = started(s, "n1" + user, "n2" + user, new String[2]);
		String dep = wf.getDepolymentID(exId);
		assertEquals("审核", wf.getNextTaskNameByJbpmId(dep, "提交", "同意"));
		// 不同意 goes straight to end1, whose type is end, and an unknown transition gives an empty
		// name.
		assertEquals("end", wf.getNextTaskTypeByJbpmId(dep, "提交", "不同意"));
		assertEquals("", wf.getNextTaskNameByJbpmId(dep, "提交", "无此连线"));
		// Read from the model: 审核's candidate-users are a and b, even though this instance was
		// started with n1 and n2.
		assertArrayEquals(new String[] { "a", "b" }, wf.getCurConstituents(dep, "提交", "同意"));
		assertArrayEquals(new String[] { "a", "b" }, wf.getAllUserListForTask("提交", dep, "同意", new String[0], new String[0]));
		assertArrayEquals(new String[] { "a", "b" }, wf.getUserNames(exId, "提交", "同意"));
		// Presets for 审核: a plain name and one with the "user:" prefix. The results drop the
		// prefix, and the assigner strings join the names with ','.
		wf.setTaskAndUserForComplete(exId, new String[] { "审核" }, new String[][] { { x, "user:y" + user } }, as(s));
		assertArrayEquals(new String[] { x, "y" + user }, wf.nextTaskCandidateUsers(exId, "提交"));
		assertEquals(x + ",y" + user, wf.getNextTaskAssigner(exId, "提交"));
		assertEquals(x + ",y" + user, wf.getNextSubTaskAssigner(exId, "提交", "同意"));
		assertEquals("提交", wf.getFirstProcessTaskByExecId(exId).taskName);
		assertEquals("审核", wf.findTaskPropertyById(dep, "审核").taskName);
		// the model read through the running process and its current task (审核)
		String t = wf.getProcessTaskId(exId);
		// Read through the running instance and its current task, 审核, whose only outcome is 同意.
		assertArrayEquals(new String[] { "同意" }, wf.getAllOutComes(t));
		assertArrayEquals(new String[] { "审核" }, wf.getNextTask(exId, "提交", "同意"));
		assertTrue(wf.isEndNode(exId, "end1"));
		assertFalse(wf.isEndNode(exId, "审核"));
		// The expected answers here are false for 审核 itself and 审核 for 提交's 同意.
		assertFalse(wf.getProcessTaskByTaskName(t, "审核", "同意"));
		assertEquals("审核", wf.getAllNoAgreeProcessTaskByTaskName(t, "提交", "同意"));
		// The process name of an instance is its definition's key.
		assertEquals(wf.getProcessDefinitionByDeployId(dep).key, wf.getProcessName(exId));
	}

	/** a task handed on: transmitted, assigned, withdrawn to an earlier node, appointed to a later one */
	@Test
	public void handOn() throws Exception {
		String key = "h" + UUID.randomUUID().toString().substring(0, 8), s = "o" + user;
		// 提交 leads to 审核, then to 批准, then to end1; 审核's 退回 leads back to 提交. 审核 and 批准 have no
		// users in the model.
		deploy(key, "<process name='" + key + "' key='" + key + "' xmlns='http://jbpm.org/4.4/jpdl'><start name='start1'><transition to='提交'/></start>"
				+ "<task name='提交' assignee='#{userName}'><transition name='同意' to='审核'/></task>"
				+ "<task name='审核'><transition name='同意' to='批准'/><transition name='退回' to='提交'/></task>"
				+ "<task name='批准'><transition name='同意' to='end1'/></task><end name='end1'/></process>");
		String[] h = { "o1" + user, "o2" + user, "o3" + user, "o4" + user };
		// Starts with h0 as 审核's only user.
		String exId = wf.startPocessByPLM(key, instance("hand " + key), objects(), as(s), new String[] { h[0] }, "同意", new String[0], new String[0][],
				new MapTransfersInfo[0]);
		String t = wf.getProcessTaskId(exId);
		// Once h0 has transmitted the task to h1, h0 no longer holds it and cannot transmit it
		// again.
		assertTrue(wf.transmitTask(t, h[1], as(h[0])));
		try {
			wf.transmitTask(t, h[2], as(h[0]));
			fail("a task handed on is no longer the user's");
		} catch (VCIError e) {
			assertEquals("410151", e.code);
		}
		// h1 passes the task on by the platform call to h2.
		assertTrue(wf.transmitTaskByPlatform(new String[] { t }, h[2], as(h[1])));
		assertEquals(1, wf.queryTodoTaskCount(h[2], "", as(h[2])));
		// Assigning the task to h3 and then to h0 leaves h3 without it.
		assertTrue(wf.assignTask(exId, h[3]));
		assertTrue(wf.assignTaskByPlatform(exId, h[0]));
		assertEquals(0, wf.queryTodoTaskCount(h[3], "", as(h[3])));
		// Revoking from 审核 back to 提交 puts the instance's current task on the starter's list.
		assertTrue(wf.revokeTask("审核", "提交", exId));
		assertEquals(wf.getProcessTaskId(exId), wf.getTodoTaskByUserId(s, 0, 1, "", "", as(s))[0].id);
		// After the two appoint calls the process stands at 批准, which is on h2's list.
		assertTrue(wf.appointTask("提交", "审核", new String[0], exId, new String[] { h[1] }));
		assertTrue(wf.appointTask2("审核", "批准", new String[0], exId, new String[] { h[2] }, as(s)));
		assertEquals("批准", wf.getTodoTaskByUserId(h[2], 0, 1, "", "", as(h[2]))[0].name);
		// Adding h3 as a participant of the current task gives h3 one to-do.
		wf.setParticipation(wf.getProcessTaskId(exId), new String[] { h[3] });
		assertEquals(1, wf.queryTodoTaskCount(h[3], "", as(h[3])));
	}

	/** copies of a task to others, configured per deployment and task; a user not copied sees nothing */
	@Test
	public void copiesToOthers() throws Exception {
		String s = "k" + user, c1 = "k1" + user, c2 = "k2" + user;
		String exId = started(s, "k3" + user, "k4" + user, new String[2]);
		String dep = wf.getDepolymentID(exId);
		// Copies are set per deployment and task: 审核 to c1 and c2, 提交 to c1. The instance stands
		// at 审核.
		assertTrue(wf.saveTaskCCInfo(new TaskCCInfo[] { new TaskCCInfo("", dep, "审核", s, c1 + "," + c2), new TaskCCInfo("", dep, "提交", s, c1) }));
		assertEquals(2, wf.getTaskCCInfos(dep).length);
		// c2 sees one copied task, and c1's first copy is 审核.
		assertEquals(1, wf.queryCCTaskCount(c2, as(c2)));
		assertEquals("审核", wf.getCCTaskByUserId(c1, 0, 10, as(c1))[0].name);
		// A user named in no entry sees no copies.
		assertEquals(0, wf.queryCCTaskCount("k5" + user, as(s)));
		// Deleting by deployment and by the user who set the copies removes both entries and the
		// copies they gave.
		assertTrue(wf.deleteTaskCC(dep, s));
		assertEquals(0, wf.getTaskCCInfos(dep).length);
		assertEquals(0, wf.queryCCTaskCount(c1, as(c1)));
	}

	/** delegations of a user's tasks: saved, read, paged, deleted by user and by id */
	@Test
	public void delegation() throws Exception {
		String a = "g1" + user, b = "g2" + user;
		// Each delegation runs from now for one day, 86400000 ms.
		long t = System.currentTimeMillis();
		for (String to : new String[] { b, "g3" + user }) {
			// a delegates to two users, b and g3.
			assertTrue(wf.saveOrUpdateTasksAssigned(new TasksAssignedInfo("", a, to, t, t + 86400000L, "1", "away", "", 0), as(a)));
		}
		// b delegates back to a.
		assertTrue(wf.saveOrUpdateTasksAssigned(new TasksAssignedInfo("", b, a, t, t + 86400000L, "1", "away", "", 0), as(b)));
		assertEquals(2, wf.getAllTasksAssignedByUserName(a, as(a)).length);
		// b's delegation targets a, and a user with none gets an entry whose id is empty.
		assertEquals(a, wf.getTasksAssignedByUserName(b, as(b)).assignedName);
		assertEquals("", wf.getTasksAssignedByUserName("g4" + user, as(b)).id);
		// With page 1 and size 2, the condition on a and b matches three entries, and two of them
		// come back.
		WorkflowService.GetTasksAssignedByPageingResult paged = wf.getTasksAssignedByPageing(new QueryParamInfo("t.userName in ('" + a + "', '" + b + "')", 1, 2), as(a));
		assertEquals(3, paged.total);
		TasksAssignedInfo[] page = paged.returnValue;
		assertEquals(2, page.length);
		// The first entry of the page is deleted by id, then everything of a's by user name.
		assertTrue(wf.deleteTasksAssignedByIds(new String[] { page[0].id }, as(a)));
		assertTrue(wf.deleteTasksAssignedByUserName(new String[] { a }, as(a)));
		assertEquals(0, wf.getAllTasksAssignedByUserName(a, as(a)).length);
	}

	/** the engine's listeners: a mail to the users a task is handed to; the objects released on the last transition */
	@Test
	public void listeners() throws Exception {
		String key = "l" + UUID.randomUUID().toString().substring(0, 8), s = "m" + user;
		deploy(key, "<process name='" + key + "' key='" + key + "' xmlns='http://jbpm.org/4.4/jpdl'><start name='start1'><transition to='提交'/></start>"
				+ "<task name='提交' assignee='#{userName}'><transition name='同意' to='审核'>"
				+ "<event-listener class='com.taltatro.server.workflow.server.event.MessageListener'/></transition></task><task name='审核'>"
				+ "<transition name='同意' to='end1'><event-listener class='com.taltatro.server.workflow.event.TransferStatus'><field name='targetStatus'><string value='Released'/></field></event-listener></transition>"
				+ "</task><end name='end1'/></process>");
		FrameworkServicePrx fw = FrameworkServicePrx.uncheckedCast(ProgramRunner.program().proxy("FrameworkService", "PLUSER-ADMIN", "admin"));
		String[] to = { "m1" + user, "m2" + user };
		for (String u : to) {
			UserInfo ui = new UserInfo();
			ui.userName = ui.trueName = u;
			ui.pwd = "mail1234";
			ui.userType = 2;
			// Addresses at localhost, so the local SMTP server started below receives the mail.
			ui.email = u + "@localhost";
			fw.saveUser(ui, as("admin"));
		}
		GreenMail mail = new GreenMail(new ServerSetup(25, "127.0.0.1", "smtp"));
		mail.start();
		String[] objs = objects();
		try {
			String exId = wf.startPocessByPLM(key, instance("mail " + key), objs, as(s), to, "同意", new String[0], new String[0][], new MapTransfersInfo[0]);
			// Waits up to 10 seconds for two mails, one per user; the second received is addressed
			// to m2.
			assertTrue(mail.waitForIncomingEmail(10000, 2));
			assertEquals(to[1] + "@localhost", mail.getReceivedMessages()[1].getAllRecipients()[0].toString());
			String t = wf.getProcessTaskId(exId);
			try {
				// The starter does not hold 审核, so the completion is refused.
				wf.completeTask(t, "同意", "", "", as(s), new String[0]);
				fail("the starter is not the task's user");
			} catch (VCIError e) {
				assertEquals("410151", e.code);
			}
			// to[0] holds 审核. Completing it passes TransferStatus on the way to end1, so both
			// objects end up Released.
			assertTrue(wf.completeTask(t, "同意", "", "", as(to[0]), new String[0]));
			for (BusinessObject bo : bof.getBatchBusinessObject(objs, "wfobject")) {
				assertEquals("Released", bo.lcStatus);
			}
		} finally {
			mail.stop();
		}
	}
}
