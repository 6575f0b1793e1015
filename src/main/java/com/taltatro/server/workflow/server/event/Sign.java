/*
 * Completes one countersign subtask (the join task) under a parent task and reports whether the
 * countersign round has ended. execute reads the join task's "sign" vote, blanks the parent's
 * assignee by SQL and reads the votePercent attribute that the deployed process XML sets on the
 * parent's activity. With a nonzero percentage, each vote is collected on the parent, and once no
 * subtasks remain the share of approvals decides resultInCounter. Without one, a "不同意" vote
 * completes every remaining subtask and hands their executions to a configurable
 * PLMWorkItemInterface, while a "同意" vote records the outcome and completes the join task. The
 * result is true when the parent has no subtasks left, and always true after such a rejection.
 */
package com.taltatro.server.workflow.server.event;

import com.taltatro.common.resource.CommonProperties;
import com.taltatro.corba.common.VCIError;
import com.taltatro.server.base.persistence.dao.HibernateTemplate;
import com.taltatro.server.workflow.dao.PlflowapproveopinionDaoImpl;
import com.taltatro.server.workflow.server.JbpmEngine;
import com.taltatro.server.workflow.server.interfaces.PLMWorkItemInterface;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jbpm.api.ProcessEngine;
import org.jbpm.api.RepositoryService;
import org.jbpm.api.TaskService;
import org.jbpm.api.cmd.Command;
import org.jbpm.api.cmd.Environment;
import org.jbpm.api.task.Task;

/**
 * @Describe   会签...
 */
public class Sign implements Command<Boolean> {
	private static final long serialVersionUID = 1L;
	/**
	 * Name of the join-task variable that holds the vote, compared in execute with "同意" and "不同意".
	 */
	public static String VAR_SIGN = "sign";
	/**
	 * Parent-task variable that collects each vote in percentage mode; it is emptied when the
	 * round is tallied.
	 */
	private static final String VAR_OUTCOME_IN_COUNTER = "outComeInCounter";
	public static final String VAR_SIGN_RESULT = "resultInCounter";
	/**
	 * Transition name stored as the OUTCOME variable on the join task when its vote is "同意".
	 */
	private String outcom;
	private String parentTaskId;
	private Task parentTask;
	private Task joinTask;
	/**
	 * Execution id of the parent task, set by execute; getPid returns null before execute runs.
	 */
	String pid;
	String deploymentId;
	/**
	 * 参与者
	 */
	private String userName = "";

	/**
	 * 构造函数
	 */
	public Sign(String parentTaskId, Task joinTask, String outcom, String userName, String deploymentId) {
		this.parentTaskId = parentTaskId;
		this.outcom = outcom;
		this.userName = userName;
		this.joinTask = joinTask;
		this.deploymentId = deploymentId;
	}

	public String getPid() {
		return pid;
	}

	/**
	 * 将流读取为byte[]
	 *
	 * @param is
	 * @return
	 * @throws IOException
	 */
	private static byte[] InputStreamToByte(InputStream is) throws IOException {
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		int ch;
		// Reads one byte at a time until read returns -1, so the whole resource is buffered in
		// memory; the stream passed in is not closed here.
		while ((ch = is.read()) != -1) {
			bytestream.write(ch);
		}
		byte imgdata[] = bytestream.toByteArray();
		bytestream.close();
		return imgdata;
	}

	/**
	 * 获取流程模板文件
	 *
	 * @param jbpmDeploymentId
	 * @param resourceType
	 * 资源名称的后缀，若没有匹配的资源则返回空数组
	 * @return
	 * @throws Exception
	 */
	public byte[] getProcessResource(String jbpmDeploymentId, String resourceType) throws Exception {
		ProcessEngine processEngine = JbpmEngine.getProcessEngine();
		RepositoryService repositoryService = processEngine.getRepositoryService();
		Set<String> resourceNames = repositoryService.getResourceNames(jbpmDeploymentId);
		// Returns the first resource whose name ends with the suffix, and if several match, the
		// set's iteration order decides which one; a suffix that matches nothing yields an empty
		// array.
		for (String resourceName : resourceNames) {
			if (resourceName.endsWith(resourceType)) {
				InputStream is = repositoryService.getResourceAsStream(jbpmDeploymentId, resourceName);
				byte[] result = InputStreamToByte(is);
				return result;
			}
		}
		return new byte[0];
	}

	/**
	 * 从模板文件中获取任务节点所配置的会签比例
	 *
	 * @param parentTakName
	 * 任务节点名称
	 * @return
	 * @throws Exception
	 */
	private Integer getVotePercent(String parentTakName) throws Exception {
		InputStream in = null;
		try {
			// For a deployment with no .xml resource the empty array makes parsing fail, and the
			// catch below turns that into the generic exception.
			byte[] processXml = getProcessResource(deploymentId, ".xml");
			in = new ByteArrayInputStream(processXml);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
			SAXReader saxr = new SAXReader();
			// 不解析外部实体
			saxr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxr.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = saxr.read(reader);
			Element root = doc.getRootElement();

			// Only direct children of the root are checked, and the first task element named after
			// the parent activity decides the result.
			Iterator<?> elements = root.elementIterator();
			while (elements.hasNext()) {
				Element element = (Element) elements.next();
				String cellType = element.getName();
				String cellName = element.attributeValue("name");
				// An element without a name attribute gives a null cellName, so equals throws and
				// the call ends in the generic exception.
				if (("task".equals(cellType)) && (cellName.equals(parentTakName))) {
					Attribute at = element.attribute("votePercent");
					if (at != null) {
						// A non-numeric votePercent throws NumberFormatException, which is wrapped
						// the same way.
						return Integer.valueOf(at.getValue());
					}
					// A matching task without votePercent stops the search, and null is returned,
					// meaning no percentage voting.
					break;
				}
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
			throw new Exception("获取流程模板中配置的会签比例出错了，请联系管理员检查");
		} finally {
			if (in != null) {
				in.close();
			}
		}
		return null;
	}

	@Override
	public Boolean execute(Environment environment) throws Exception {
		final TaskService taskService = environment.get(TaskService.class);
		//父任务
		parentTask = taskService.getTask(parentTaskId);

		pid = parentTask.getExecutionId();

		boolean result = false;
		String sign = (String) taskService.getVariable(joinTask.getId(), VAR_SIGN);
		// Though run through deleteEntityBySQL, this statement blanks the parent task's assignee
		// rather than deleting a row.
		String delPartSql = "update jbpm4_task set ASSIGNEE_ = '' where  dbid_=?";
		Connection conn = new HibernateTemplate().getSessionConnection();
		new PlflowapproveopinionDaoImpl().deleteEntityBySQL(conn, delPartSql, new String[] { parentTaskId });
		// 模板中配置的会签比例
		Integer vote = getVotePercent(parentTask.getActivityName());
		// A missing or zero percentage falls through to the plain approve and reject branches.
		if ((vote != null) && (vote.intValue() != 0)) {
			taskService.completeTask(joinTask.getId());

			// Links the history record of the join task's execution to the parent task.
			String updateSupperTaskSql = "update jbpm4_hist_task t set t.supertask_ = ? where execution_ =?";
			new PlflowapproveopinionDaoImpl().deleteEntityBySQL(conn, updateSupperTaskSql,
					new String[] { parentTaskId, joinTask.getExecutionId() });

			// Removes the parent's participation entry for the user assigned to the join task.
			String delSql = "delete jbpm4_participation where task_=? and userid_=(select t.assignee_ from jbpm4_task t where t.dbid_=? )";
			new PlflowapproveopinionDaoImpl().deleteEntityBySQL(conn, delSql,
					new String[] { parentTaskId, joinTask.getId() });

			List<String> outcomeList = (List<String>) taskService.getVariable(parentTask.getId(), VAR_OUTCOME_IN_COUNTER);
			if (outcomeList == null) {
				outcomeList = new ArrayList<>();
			}
			// A null vote is also appended, and it later counts as an approval because only "不同意"
			// is excluded.
			outcomeList.add(sign);
			Map<String, Object> varMap = new HashMap<>();
			varMap.put(VAR_OUTCOME_IN_COUNTER, outcomeList);

			taskService.setVariables(parentTask.getId(), varMap);

			// Only the last subtask to finish tallies the votes; earlier ones just store their
			// vote and return false.
			if (taskService.getSubTasks(parentTaskId).size() == 0) {
				// Storing an empty list resets the parent for any later round, while the local
				// outcomeList still holds this round's votes.
				varMap.put(VAR_OUTCOME_IN_COUNTER, new ArrayList<>());
				taskService.setVariables(parentTask.getId(), varMap);
				int allowCount = 0;
				for (int i = 0; i < outcomeList.size(); i++) {
					if (!"不同意".equalsIgnoreCase(outcomeList.get(i))) {
						allowCount++;
					}
				}
				// Float division keeps fractions: for votes 同意, 同意, 不同意 and votePercent 60,
				// 2/3*100 ≈ 66.7 ≥ 60 passes, but with 70 it fails. The list cannot be empty here
				// because a vote was just added.
				boolean passFlag = (float) allowCount / outcomeList.size() * 100.0F >= vote.intValue();
				varMap.clear();
				varMap.put(VAR_SIGN_RESULT, passFlag ? "同意" : "不同意");
				taskService.setVariables(parentTask.getId(), varMap);
				result = true;
			} else {
				result = false;
			}
		} else if ((sign != null) && (sign.equals("不同意"))) {
			// Without a percentage, a single rejection ends the whole countersign.
			taskService.completeTask(joinTask.getId());
			// The list is fetched once and reused, so deleteForkTask below runs for exactly the
			// subtasks completed in this loop.
			List<Task> subTasks = taskService.getSubTasks(parentTaskId);
			for (Task subTask : subTasks) {
				taskService.completeTask(subTask.getId());
			}

			for (final Task s : subTasks) {

				deleteForkTask(s.getExecutionId());

			}
			result = true;
		} else {
			// A null or any other vote leaves the join task uncompleted, yet the history link
			// below still runs.
			if ((sign != null) && (sign.equals("同意"))) {
				final Map<String, Object> map = new HashMap<>();
				map.put("OUTCOME", outcom);

				taskService.setVariables(joinTask.getId(), map);

				System.out.println("joinTask.completeTask开始！");

				taskService.completeTask(joinTask.getId());

				System.out.println("joinTask.completeTask开始！");

				String delSql = "delete jbpm4_participation where task_=? and userid_=(select t.assignee_ from jbpm4_task t where t.dbid_=? )";
				new PlflowapproveopinionDaoImpl().deleteEntityBySQL(conn, delSql,
						new String[] { parentTaskId, joinTask.getId() });

			}
			String updateSupperTaskSql = "update jbpm4_hist_task t set t.supertask_ = ? where execution_ =?";
			new PlflowapproveopinionDaoImpl().deleteEntityBySQL(conn, updateSupperTaskSql,
					new String[] { parentTaskId, joinTask.getExecutionId() });

			if (taskService.getSubTasks(parentTaskId).size() == 0) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * 删除任务
	 *
	 * @param excutionid
	 * @throws VCIError
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws SecurityException
	 * @throws NoSuchMethodException
	 * @throws ClassNotFoundException
	 * @throws InstantiationException
	 */
	private void deleteForkTask(String excutionid) throws VCIError, IllegalArgumentException, IllegalAccessException,
			InvocationTargetException, SecurityException, NoSuchMethodException, ClassNotFoundException,
			InstantiationException {
		// 从配置信息中获取自定义处理方法的全类名
		String workitemClass = CommonProperties.getStringProperty("workflow.plmworkitem");
		// If no class name is configured, the fork tasks are left untouched.
		if ((workitemClass != null) && (!"".equals(workitemClass))) {
			// 自定义处理逻辑
			PLMWorkItemInterface pwService = (PLMWorkItemInterface) Class.forName(workitemClass).newInstance();
			// The class is loaded by name and instantiated through its no-argument constructor on
			// every call, and it must implement PLMWorkItemInterface or the cast fails.
			pwService.deleteForkTask(excutionid);
		}
	}
}
