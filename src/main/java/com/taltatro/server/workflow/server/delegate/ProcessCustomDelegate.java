/*
 * Serves workflow calls for process categories, deployed process definitions, process instances
 * and tasks. It turns Hibernate rows and jBPM engine objects into the CORBA info structs callers
 * receive, and reports failures as VCIError codes. Deploying writes the jPDL, graph XML and image
 * into the engine, then records one ProcessTemplate row and one ProcessTask row per task
 * configuration under the new deployment id. Later lookups go from an execution id through the
 * engine to its process definition and deployment id, and from there to the template document that
 * ProcessTemplateService reads. Starting a process sets variables, saves FlowInstance and
 * PLFlowObject rows, and completes the first tasks as the starter. Completing a task writes an
 * opinion row, completes the task, and assigns only the tasks that did not exist before, with
 * countersign nodes split into one subtask per user; task lists share one native-SQL filter and
 * paging path.
 */
package com.taltatro.server.workflow.server.delegate;

import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.common.data.UserEntityInfo;
import com.taltatro.corba.workflow.data.FlowApproveHistoryInfo;
import com.taltatro.corba.workflow.data.FlowInstanceInfo;
import com.taltatro.corba.workflow.data.FlowObjectInfo;
import com.taltatro.corba.workflow.data.FlowTaskInfo;
import com.taltatro.corba.workflow.data.MapTransfersInfo;
import com.taltatro.corba.workflow.data.NodeHideInfo;
import com.taltatro.corba.workflow.data.ProcessCategoryInfo;
import com.taltatro.corba.workflow.data.ProcessDefinitionInfo;
import com.taltatro.corba.workflow.data.ProcessTaskInfo;
import com.taltatro.corba.workflow.data.QueryParamInfo;
import com.taltatro.corba.workflow.data.SubprocessTemInfo;
import com.taltatro.corba.workflow.data.TaskDescInfo;
import com.taltatro.corba.workflow.data.TaskRevokeInfo;
import com.taltatro.corba.workflow.data.TasksAssignedInfo;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.workflow.dao.FlowInstanceDaoImpl;
import com.taltatro.server.workflow.dao.NodeHideDaoImpl;
import com.taltatro.server.workflow.dao.PLFlowObjectDaoImpl;
import com.taltatro.server.workflow.dao.PlflowapproveopinionDaoImpl;
import com.taltatro.server.workflow.dao.ProcessTaskDaoImpl;
import com.taltatro.server.workflow.dao.ProcessTemplateDaoImpl;
import com.taltatro.server.workflow.dao.RMTemplateProcessDaoImpl;
import com.taltatro.server.workflow.dao.TasksAssignedDaoImpl;
import com.taltatro.server.workflow.objects.FlowInstance;
import com.taltatro.server.workflow.objects.NodeHide;
import com.taltatro.server.workflow.objects.PLFlowObject;
import com.taltatro.server.workflow.objects.Plflowapproveopinion;
import com.taltatro.server.workflow.objects.ProcessCategory;
import com.taltatro.server.workflow.objects.ProcessTask;
import com.taltatro.server.workflow.objects.ProcessTemplate;
import com.taltatro.server.workflow.objects.RMTemplateProcess;
import com.taltatro.server.workflow.objects.TaskDescSObject;
import com.taltatro.server.workflow.objects.TaskRevokeSObject;
import com.taltatro.server.workflow.server.ExImp.ExAssginImp;
import com.taltatro.server.workflow.server.JbpmEngine;
import com.taltatro.server.workflow.server.WorkFlowCahe;
import com.taltatro.server.workflow.server.event.Sign;
import com.taltatro.server.workflow.server.interfaces.IWorkflowUserService;
import com.taltatro.server.workflow.server.template.ProcessCustomService;
import com.taltatro.server.workflow.server.template.ProcessTemplateService;
import com.taltatro.server.workflow.server.template.TasksAssigned;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.hibernate.Query;
import org.hibernate.Session;
import org.jbpm.api.Execution;
import org.jbpm.api.JbpmException;
import org.jbpm.api.ProcessEngine;
import org.jbpm.api.ProcessInstance;
import org.jbpm.api.TaskService;
import org.jbpm.api.task.Task;
import org.jbpm.pvm.internal.history.model.HistoryTaskInstanceImpl;
import org.omg.CORBA.LongHolder;

/**
 * 流程自定义的业务入口：流程分类、流程定义的部署与维护、流程模型的读取、流程实例与任务的办理；
 * 工作在流程的 DAO、实体与流程引擎之上，错误以 VCIError 返回
 */
public class ProcessCustomDelegate extends BaseDelegate {

	/**
	 * Format used for every time string this class produces, in the approval history and in the
	 * task lists.
	 */
	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Category operations, instance info and definition deletion go through this service. The
	 * user-aware constructor builds it from getUserEntity(), while the default constructor builds
	 * it without a user.
	 */
	private ProcessCustomService service = null;

	/**
	 * Parsed template documents come from this service. Every model lookup below (nodes,
	 * transitions, next task names, the first task) is delegated to it by deployment id.
	 */
	private final ProcessTemplateService templateService = new ProcessTemplateService();

	public ProcessCustomDelegate() {
		service = new ProcessCustomService();
	}

	/**
	 * The caller's identity is handed to BaseDelegate first, so getUserEntity() is ready when the
	 * service is built on the next line.
	 */
	public ProcessCustomDelegate(UserEntityInfo userEntityInfo) {
		super(userEntityInfo);
		service = new ProcessCustomService(getUserEntity());
	}

	/**
	 * Looked up through JbpmEngine on every use. No field here keeps the engine.
	 */
	private ProcessEngine engine() {
		return JbpmEngine.getProcessEngine();
	}

	/**
	 * A null userEntityInfo gives an empty user name. checkOwner lets an empty name handle any
	 * task, and the same '' is stored as creator, applicant or modifier in the rows written here.
	 */
	private String userName() {
		return userEntityInfo == null ? "" : userEntityInfo.userName;
	}

	/**
	 * Every info field filled through this helper gets '' instead of null. Other values go through
	 * String.valueOf, so a BigDecimal 5 read from a native query becomes "5".
	 */
	private static String nvl(Object s) {
		return s == null ? "" : String.valueOf(s);
	}

	/**
	 * An existing VCIError is returned unchanged, so its original code survives nested calls. Any
	 * other throwable becomes a VCIError with the given code and its message as the only argument,
	 * or '' when the message is null.
	 */
	private static VCIError error(String code, Throwable e) {
		if (e instanceof VCIError) {
			return (VCIError) e;
		}
		return new VCIError(code, new String[] { nvl(e.getMessage()) });
	}

	/**
	 * Runs HQL on the current Hibernate session and binds positional ? parameters from index 0 in
	 * argument order. The number of args must match the ? marks in the query.
	 */
	@SuppressWarnings("unchecked")
	private static <T> List<T> hql(String hql, Object... args) {
		Query q = HibernateSessionFactory.getSession().createQuery(hql);
		for (int i = 0; i < args.length; i++) {
			q.setParameter(i, args[i]);
		}
		return q.list();
	}

	/**
	 * Native SQL reader that normalises rows. A single-column query returns bare values, so each
	 * one is wrapped into a one-element array and callers can always read row[0]. For example,
	 * select count(*) yields [[n]].
	 */
	@SuppressWarnings("unchecked")
	private static List<Object[]> sql(String sql, Object... args) {
		Query q = HibernateSessionFactory.getSession().createSQLQuery(sql);
		for (int i = 0; i < args.length; i++) {
			q.setParameter(i, args[i]);
		}
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Object r : q.list()) {
			rows.add(r instanceof Object[] ? (Object[]) r : new Object[] { r });
		}
		return rows;
	}

	/**
	 * Runs a native update, insert or delete with positional arguments and returns the affected
	 * row count. setProcessHide compares that count with zero.
	 */
	private static int sqlUpdate(String sql, Object... args) {
		Query q = HibernateSessionFactory.getSession().createSQLQuery(sql);
		for (int i = 0; i < args.length; i++) {
			q.setParameter(i, args[i]);
		}
		return q.executeUpdate();
	}

	// ------------------------------------------------------------------ 流程分类

	public ProcessCategoryInfo[] getProcessCategories(String parentId) throws VCIError {
		// A VCIError from the service passes through with its own code. Any other exception is
		// reported as 410101.
		try {
			return toCategoryInfos(service.getProcessCategories(parentId));
		} catch (Exception e) {
			throw error("410101", e);
		}
	}

	public ProcessCategoryInfo[] getProcessCategoriesByPage(String parentId, int pageSize, int pageIndex) throws VCIError {
		try {
			return toCategoryInfos(service.getProcessCategoriesByPage(parentId, pageSize, pageIndex));
		} catch (Exception e) {
			throw error("410101", e);
		}
	}

	/**
	 * 名称已被其他分类使用时拒绝保存（410103）；返回新分类的id
	 */
	public String saveProcessCategory(ProcessCategoryInfo processCategory) throws VCIError {
		// The name check runs with an empty id here, while updateProcessCategory passes its own
		// id. The check sits outside the try, so its own failures are not mapped to 410102.
		if (service.existProcessCategory("", processCategory.name)) {
			throw new VCIError("410103", new String[] { processCategory.name });
		}
		ProcessCategory object = toCategory(processCategory);
		// A fresh id is always generated, so any id carried on the incoming info is discarded.
		// Create and modify stamps share one Date, so both times are equal on a new category.
		object.setId(ObjectUtility.getNewObjectID36());
		Date now = new Date();
		object.setCreateTime(now);
		object.setCreateUser(userName());
		object.setModifyTime(now);
		object.setModifyUser(userName());
		try {
			service.saveProcessCategory(object);
		} catch (Exception e) {
			throw error("410102", e);
		}
		return object.getId();
	}

	public boolean updateProcessCategory(ProcessCategoryInfo processCategory) throws VCIError {
		// Unlike saveProcessCategory, this category's own id goes into the name check.
		if (service.existProcessCategory(processCategory.id, processCategory.name)) {
			throw new VCIError("410103", new String[] { processCategory.name });
		}
		// toCategory leaves create time and create user unset. Only the modify stamps are filled
		// here before the service update.
		ProcessCategory object = toCategory(processCategory);
		object.setModifyTime(new Date());
		object.setModifyUser(userName());
		try {
			return service.updateProcessCategory(object);
		} catch (Exception e) {
			throw error("410102", e);
		}
	}

	public boolean deleteProcessCategory(String id) throws VCIError {
		try {
			return service.deleteProcessCategory(id);
		} catch (Exception e) {
			throw error("410104", e);
		}
	}

	public boolean existProcessCategory(String id, String name) throws VCIError {
		try {
			return service.existProcessCategory(id, name);
		} catch (Exception e) {
			throw error("410101", e);
		}
	}

	/**
	 * Null dates become 0 milliseconds, so a missing time reaches the client as the epoch. Text
	 * fields go through nvl and are never null.
	 */
	private ProcessCategoryInfo[] toCategoryInfos(List<ProcessCategory> list) {
		ProcessCategoryInfo[] infos = new ProcessCategoryInfo[list.size()];
		for (int i = 0; i < infos.length; i++) {
			ProcessCategory c = list.get(i);
			ProcessCategoryInfo info = new ProcessCategoryInfo();
			info.id = nvl(c.getId());
			info.parentId = nvl(c.getParentId());
			info.name = nvl(c.getName());
			info.desc = nvl(c.getDesc());
			info.icon = nvl(c.getIcon());
			info.createTime = c.getCreateTime() == null ? 0 : c.getCreateTime().getTime();
			info.createUser = nvl(c.getCreateUser());
			info.createRole = nvl(c.getCreateRole());
			info.createOrg = nvl(c.getCreateOrg());
			info.modifyTime = c.getModifyTime() == null ? 0 : c.getModifyTime().getTime();
			info.modifyUser = nvl(c.getModifyUser());
			info.modifyRole = nvl(c.getModifyRole());
			info.modifyOrg = nvl(c.getModifyOrg());
			infos[i] = info;
		}
		return infos;
	}

	/**
	 * Copies the id, parent, name, description, icon and role/org fields only. Times and user
	 * names are stamped by the callers.
	 */
	private ProcessCategory toCategory(ProcessCategoryInfo info) {
		ProcessCategory c = new ProcessCategory();
		c.setId(info.id);
		c.setParentId(info.parentId);
		c.setName(info.name);
		c.setDesc(info.desc);
		c.setIcon(info.icon);
		c.setCreateRole(info.createRole);
		c.setCreateOrg(info.createOrg);
		c.setModifyRole(info.modifyRole);
		c.setModifyOrg(info.modifyOrg);
		return c;
	}

	// ------------------------------------------------------------------ 流程定义的部署与维护

	/**
	 * 部署流程：JPDL、图形 XML 与流程图作为部署资源，流程模板与任务配置写入平台表；
	 * 没有开始节点或无法解析的 JPDL 被拒绝（410110）
	 */
	public boolean deployProcess(byte[] jbpmImage, String jbmpXml, String graphXml, String processCategoryId,
			ProcessTaskInfo[] processTaskInfos) throws VCIError {
		// The new deployment id that deploy returns is dropped. Callers only learn success, and
		// any failure arrives as a VCIError.
		deploy(jbpmImage, jbmpXml, graphXml, processCategoryId, processTaskInfos, null);
		return true;
	}

	/**
	 * 更新流程：部署新版本，原流程模板改为指向新部署，任务配置随新部署写入；原部署及其任务配置保留给运行中的实例
	 */
	public boolean updateProcess(byte[] jbpmImage, String jbmpXml, String graphXml, String processCategoryId,
			ProcessTaskInfo[] processTaskInfos, String deployId) throws VCIError {
		// Same path as deployProcess, but the previous deployment id lets deploy reuse and repoint
		// the existing ProcessTemplate row instead of creating a new one.
		deploy(jbpmImage, jbmpXml, graphXml, processCategoryId, processTaskInfos, deployId);
		return true;
	}

	private String deploy(byte[] image, String jpdl, String graphXml, String categoryId, ProcessTaskInfo[] tasks,
			String oldDeployId) throws VCIError {
		Element root;
		try {
			// The parser refuses DOCTYPE declarations. A jPDL that carries one fails with 410110
			// here, before anything reaches the engine.
			SAXReader reader = new SAXReader();
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			root = reader.read(new StringReader(jpdl)).getRootElement();
		} catch (Exception e) {
			throw new VCIError("410110", new String[] { nvl(e.getMessage()) });
		}
		// Only a direct child element named start counts. Without it the deployment stops before
		// the engine is called.
		if (root.element("start") == null) {
			throw new VCIError("410110", new String[] { "no start node" });
		}
		// The root name attribute names both the deployment and its three resources. For example,
		// name "leave" gives leave.jpdl.xml, leave.graph.xml and leave.png.
		String name = root.attributeValue("name");
		String deployId;
		// A null graph XML or image is deployed as an empty resource. A later getProcessResource
		// for ".png" then finds the resource and returns an empty array.
		try {
			deployId = engine().getRepositoryService().createDeployment().setName(name)
					.addResourceFromString(name + ".jpdl.xml", jpdl)
					.addResourceFromString(name + ".graph.xml", graphXml == null ? "" : graphXml)
					.addResourceFromInputStream(name + ".png", new ByteArrayInputStream(image == null ? new byte[0] : image))
					.deploy();
		} catch (JbpmException e) {
			throw new VCIError("410110", new String[] { nvl(e.getMessage()) });
		}
		// Looks up the definition the engine created for this deployment, which supplies the key,
		// version and definition id for the template row.
		org.jbpm.api.ProcessDefinition pd = engine().getRepositoryService().createProcessDefinitionQuery()
				.deploymentId(deployId).uniqueResult();
		ProcessTemplateDaoImpl dao = new ProcessTemplateDaoImpl();
		ProcessTemplate template = null;
		// On update, the template row that points at the old deployment is reused. It keeps its
		// id, creator and create time and is repointed below. When no row is found, a new one is
		// made as on a first deploy.
		if (oldDeployId != null) {
			List<ProcessTemplate> old = hql("from ProcessTemplate t where t.jbpmDeploymentId = ?", oldDeployId);
			if (!old.isEmpty()) {
				template = old.get(0);
			}
		}
		if (template == null) {
			template = new ProcessTemplate();
			template.setId(ObjectUtility.getNewObjectID36());
			template.setCreateUser(userName());
			template.setCreateTime(new Date());
		}
		// Name, key, version, both jBPM ids and category are overwritten on every deploy, so the
		// template row names the newest deployment.
		template.setName(name);
		template.setProcessKey(pd.getKey());
		template.setVersion(pd.getVersion());
		template.setJbpmDeploymentId(deployId);
		template.setJbpmProcessDefinitionId(pd.getId());
		template.setCategoryId(categoryId);
		dao.saveOrUpdate(template);
		// Each task info becomes a new row with a fresh id under the new deployment id, and a null
		// array writes none. Rows saved for earlier deployments are left as they are.
		ProcessTaskDaoImpl taskDao = new ProcessTaskDaoImpl();
		for (ProcessTaskInfo info : tasks == null ? new ProcessTaskInfo[0] : tasks) {
			ProcessTask t = new ProcessTask();
			t.setId(ObjectUtility.getNewObjectID36());
			t.setJbpmDeploymentId(deployId);
			t.setTaskName(info.taskName);
			t.setTaskType(info.taskType);
			t.setUrl(info.url);
			t.setUsers(info.users);
			t.setRoles(info.roles);
			t.setDepts(info.depts);
			t.setTaskTypeProperty(info.taskTypeProperty);
			taskDao.save(t);
		}
		return deployId;
	}

	/**
	 * 有运行中或已完成的实例时拒绝删除（410114）
	 */
	public boolean deleteProcessDefinition(String deployId, String pdId) throws VCIError {
		// An empty definition id is resolved from the template row. When the deployment has no
		// template, getProcessDefinitionByDeployId throws 410111.
		if (pdId == null || "".equals(pdId)) {
			pdId = getProcessDefinitionByDeployId(deployId).jbpmProcessDefinitionId;
		}
		boolean res = service.deleteProcessDefinition(deployId, pdId);
		// The cached template for this deployment is removed whatever the service returned. If the
		// cache is empty at that moment, getTemplateMap() first loads every template and then
		// removes this one.
		WorkFlowCahe.getTemplateMap().remove(deployId);
		return res;
	}

	public boolean moveDefinition(String deploymentId, String categoryId) throws VCIError {
		return service.moveDefinition(deploymentId, categoryId);
	}

	/**
	 * status：0 显示，1 隐藏
	 */
	public boolean setProcessHide(String jbpmdeplotmentId, short status) throws VCIError {
		// Returns true only when at least one template row has this deployment id. Status is bound
		// as a short value.
		return sqlUpdate("update PLPROCESSTEMPLATE set PLSTATUS = ? where PLJBPMDEPLOYMENTID = ?", status, jbpmdeplotmentId) > 0;
	}

	/**
	 * 读取部署的流程模板放入缓存
	 */
	public void loadWorkFlowTemplate(String jbpmDeploymentId) throws VCIError {
		templateService.readTemplate(jbpmDeploymentId);
	}

	/**
	 * 名称以 resourceType 结尾的第一个部署资源，没有时返回空数组
	 */
	public byte[] getProcessResource(String jbpmDeploymentId, String resourceType) throws VCIError {
		org.jbpm.api.RepositoryService rs = engine().getRepositoryService();
		// The first resource whose name ends with the suffix wins, for example ".png" matches
		// leave.png. The stream is closed by try-with-resources, and a read failure becomes
		// 410100.
		for (String name : rs.getResourceNames(jbpmDeploymentId)) {
			if (name.endsWith(resourceType)) {
				try (InputStream in = rs.getResourceAsStream(jbpmDeploymentId, name)) {
					return in.readAllBytes();
				} catch (IOException e) {
					throw error("410100", e);
				}
			}
		}
		// A missing resource is not an error. Callers get an empty array.
		return new byte[0];
	}

	public byte[] getFlowImageByDeployID(String deployID) throws VCIError, IOException {
		return getProcessResource(deployID, ".png");
	}

	// ------------------------------------------------------------------ 流程定义的查询

	private ProcessDefinitionInfo[] toInfos(List<ProcessTemplate> list) {
		// Uses the same ProcessTemplateService.toInfo as the service itself, so every definition
		// list here yields the same struct layout.
		ProcessDefinitionInfo[] infos = new ProcessDefinitionInfo[list.size()];
		for (int i = 0; i < infos.length; i++) {
			infos[i] = ProcessTemplateService.toInfo(list.get(i));
		}
		return infos;
	}

	public ProcessDefinitionInfo getProcessDefinitionByDeployId(String deployId) throws VCIError {
		// Only the first template with this deployment id is used. When there is none, 410111 is
		// thrown with the id.
		List<ProcessTemplate> list = hql("from ProcessTemplate t where t.jbpmDeploymentId = ?", deployId);
		if (list.isEmpty()) {
			throw new VCIError("410111", new String[] { deployId });
		}
		return ProcessTemplateService.toInfo(list.get(0));
	}

	public ProcessDefinitionInfo[] getProcessDefinitions(String processCategoryId) throws VCIError {
		return templateService.getProcessDefinitions(processCategoryId).toArray(new ProcessDefinitionInfo[0]);
	}

	/**
	 * 只含未隐藏的流程定义
	 */
	public ProcessDefinitionInfo[] getProcessDefinitionsForRMCode(String processCategoryId) throws VCIError {
		// Hidden definitions have a status other than 0 and are excluded. The rest come back in
		// creation-time order.
		return toInfos(hql("from ProcessTemplate t where t.categoryId = ? and t.status = 0 order by t.createTime", processCategoryId));
	}

	/**
	 * name 为空时不按名称过滤；pageIndex 从 1 开始
	 */
	public ProcessDefinitionInfo[] getProcessDefinitionsByPage(String processCategoryId, String name, int pageSize,
			int pageIndex) throws VCIError {
		// One query serves both cases. When the name is empty, :n = '' is true and the like test
		// no longer matters. Example: pageSize 10 and pageIndex 3 skip 20 rows and return at most
		// 10; a pageIndex of 0 or below behaves like 1.
		Query q = HibernateSessionFactory.getSession().createQuery(
				"from ProcessTemplate t where t.categoryId = :c and (:n = '' or t.name like :l) order by t.createTime");
		q.setString("c", processCategoryId);
		q.setString("n", nvl(name));
		q.setString("l", "%" + nvl(name) + "%");
		q.setFirstResult((Math.max(pageIndex, 1) - 1) * pageSize);
		q.setMaxResults(pageSize);
		@SuppressWarnings("unchecked")
		List<ProcessTemplate> list = q.list();
		return toInfos(list);
	}

	public ProcessDefinitionInfo[] getProcessDefinitionByProcessDefinitionName(String processCategoryName,
			String processCategoryId) throws VCIError {
		return toInfos(hql("from ProcessTemplate t where t.name = ? and t.categoryId = ?", processCategoryName, processCategoryId));
	}

	public ProcessDefinitionInfo[] getProcessDefinitionAll() throws VCIError {
		return toInfos(hql("from ProcessTemplate t order by t.createTime"));
	}

	/**
	 * 只含未隐藏的流程定义
	 */
	public ProcessDefinitionInfo[] getAllProcessDefinitions() throws VCIError {
		return toInfos(hql("from ProcessTemplate t where t.status = 0 order by t.createTime"));
	}

	/**
	 * 绑定到该流程类型的流程定义
	 */
	public ProcessDefinitionInfo[] getProcessDefinitionByType(String processType) throws VCIError {
		// Follows the RMTemplateProcess bindings. Only templates whose deployment id is bound to
		// this process type are returned.
		return toInfos(hql("from ProcessTemplate t where t.jbpmDeploymentId in (select r.jbpmDeploymentId from RMTemplateProcess r where r.processType = ?)", processType));
	}

	/**
	 * key 已被其他名称的流程使用时返回 true
	 */
	public boolean checkKey(String name, String keyValue) throws VCIError {
		// A null name is compared as ''. So any template that uses this key under a different,
		// non-empty name makes the key count as taken.
		return !hql("from ProcessTemplate t where t.processKey = ? and t.name <> ?", keyValue, nvl(name)).isEmpty();
	}

	public String getDeploymentID(String processDefinitionKey) {
		return templateService.getDepolymentID(processDefinitionKey);
	}

	public String getDeployIdByProcessDefintionId(String processDifId) {
		// An unknown definition id gives '' instead of throwing.
		org.jbpm.api.ProcessDefinition pd = engine().getRepositoryService().createProcessDefinitionQuery()
				.processDefinitionId(processDifId).uniqueResult();
		return pd == null ? "" : pd.getDeploymentId();
	}

	/**
	 * 流程实例（executionid）所用流程的名称
	 */
	public String getProcessName(String executionid) {
		// Resolves execution to definition to deployment first. An execution with neither a live
		// nor a history record ends at '' and so at an empty name.
		List<ProcessTemplate> list = hql("from ProcessTemplate t where t.jbpmDeploymentId = ?", getDepolymentID(executionid));
		return list.isEmpty() ? "" : nvl(list.get(0).getName());
	}

	// ------------------------------------------------------------------ 流程定义与模板（业务模板）的绑定

	public ProcessDefinitionInfo[] getProcessDefinition(String rmTemplateId, String processType) throws VCIError {
		return toInfos(hql("from ProcessTemplate t where t.jbpmDeploymentId in (select r.jbpmDeploymentId from RMTemplateProcess r where r.rmTemplateId = ? and r.processType = ?)",
				rmTemplateId, processType));
	}

	/**
	 * 原有的绑定全部换为传入的（processTypes 与 jbpmDeploymentIds 按下标对应）
	 */
	public void saveRMTemplateProcess(String rmTemplateId, String[] processTypes, String[] jbpmDeploymentIds) throws VCIError {
		// All existing bindings are deleted first, so an empty processTypes array just clears
		// them. jbpmDeploymentIds must be at least as long as processTypes.
		deleteRMTemplateProcess(rmTemplateId);
		RMTemplateProcessDaoImpl dao = new RMTemplateProcessDaoImpl();
		for (int i = 0; i < processTypes.length; i++) {
			RMTemplateProcess r = new RMTemplateProcess();
			r.setId(ObjectUtility.getNewObjectID36());
			r.setRmTemplateId(rmTemplateId);
			r.setProcessType(processTypes[i]);
			r.setJbpmDeploymentId(jbpmDeploymentIds[i]);
			dao.save(r);
		}
	}

	public boolean deleteRMTemplateProcess(String rmTemplateId) throws VCIError {
		// Always returns true. How many rows were deleted, including none, is not reported.
		new RMTemplateProcessDaoImpl().createQuery("delete RMTemplateProcess r where r.rmTemplateId = ?", new Object[] { rmTemplateId });
		return true;
	}

	// ------------------------------------------------------------------ 流程模型

	public String[] getAllTaskNames(String jbpmDeploymentId) throws VCIError {
		return templateService.getAllTaskNames(jbpmDeploymentId);
	}

	public String[] getAllOutComes(String taskID) throws VCIError {
		try {
			// Outcomes come from the live task in the engine, unlike getOutComesByTaskName, which
			// reads the deployed template. Engine errors become 410120.
			return engine().getTaskService().getOutcomes(taskID).toArray(new String[0]);
		} catch (JbpmException e) {
			throw error("410120", e);
		}
	}

	public String[] getOutComesByTaskName(String jbpmDeploymentId, String taskName) throws VCIError {
		return templateService.getOutcomes(jbpmDeploymentId, taskName);
	}

	/**
	 * 节点出口连线的名称；outcome 非空时只取同名连线
	 */
	public String[] getTrainName(String jbpmDeploymentId, String taskName, String outcome) throws VCIError {
		List<String> names = new ArrayList<String>();
		// One entry per transition the template service returns. A transition without a name
		// attribute gives ''.
		for (Element t : templateService.getTransitions(jbpmDeploymentId, taskName, outcome)) {
			names.add(nvl(t.attributeValue("name")));
		}
		return names.toArray(new String[0]);
	}

	public String[] getNextTaskNames(String jbpmDeploymentId, String taskName, String outcome) throws VCIError {
		return templateService.getNextTaskNames(jbpmDeploymentId, taskName, outcome);
	}

	public String[] getNextTask(String executionId, String taskName, String outcome) throws VCIError {
		// The deployment is resolved from the execution first; otherwise this behaves like
		// getNextTaskNames.
		return templateService.getNextTaskNames(getDepolymentID(executionId), taskName, outcome);
	}

	public String getNextTaskNameByJbpmId(String jbpmDeploymentId, String taskname, String outcome) throws VCIError {
		// Only the first node that the outcome leads to is used, and the rest are ignored. When
		// there is no next node, the result is ''.
		List<Element> next = templateService.getNextNodes(jbpmDeploymentId, taskname, outcome);
		return next.isEmpty() ? "" : next.get(0).attributeValue("name");
	}

	public String getNextTaskTypeByJbpmId(String jbpmDeploymentId, String taskname, String outcome) throws VCIError {
		List<Element> next = templateService.getNextNodes(jbpmDeploymentId, taskname, outcome);
		// Returns the node's element name, which is its jPDL kind such as task, decision or end,
		// rather than its name attribute.
		return next.isEmpty() ? "" : next.get(0).getName();
	}

	public String getUrlPath(String jbpmDeploymentId, String taskName) throws VCIError {
		ProcessTask t = processTask(jbpmDeploymentId, taskName);
		return t == null ? "" : nvl(t.getUrl());
	}

	/**
	 * 任务某一连线的处理页面（PLPROCESSTASKPROPERTY）
	 */
	public String[] getTrainsitionUrlPath(String jbpmDeploymentId, String taskName, String trainsitionName) throws VCIError {
		// Joins on the task's type-property key. Each PLPROCESSTASKPROPERTY row with that key and
		// transition name adds one URL, so several rows give several entries and none gives an
		// empty array.
		List<Object[]> rows = sql("select p.PLURL from PLPROCESSTASKPROPERTY p, PLPROCESSTASK t where p.PLTASKPROPERTY = t.PLTASKTYPEPROPERTY"
				+ " and t.PLJBPMDEPLOYMENTID = ? and t.PLTASKNAME = ? and p.PLTRANSITIONNAME = ?", jbpmDeploymentId, taskName, trainsitionName);
		String[] urls = new String[rows.size()];
		for (int i = 0; i < urls.length; i++) {
			urls[i] = nvl(rows.get(i)[0]);
		}
		return urls;
	}

	public boolean isEndNode(String executionId, String endTaskName) {
		// The deployment comes from the execution. A template that cannot be read counts as not an
		// end node.
		return getEndNode(getDepolymentID(executionId), endTaskName);
	}

	/**
	 * 模板无法读取时返回 false
	 */
	public boolean getEndNode(String jbpmDeploymentId, String endTaskName) {
		try {
			Element node = templateService.getNode(jbpmDeploymentId, endTaskName);
			// A node counts as an end when its element name starts with "end", which covers end,
			// end-cancel and end-error.
			return node != null && node.getName().startsWith("end");
		} catch (VCIError e) {
			return false;
		}
	}

	private ProcessTask processTask(String jbpmDeploymentId, String taskName) {
		// Only the first configuration row for the node is used. Null means the node has no
		// ProcessTask row.
		List<ProcessTask> list = hql("from ProcessTask t where t.jbpmDeploymentId = ? and t.taskName = ?", jbpmDeploymentId, taskName);
		return list.isEmpty() ? null : list.get(0);
	}

	private ProcessTaskInfo toTaskInfo(String jbpmDeploymentId, String taskName) {
		// The deployment id and task name are always filled. The configuration fields keep the
		// struct's defaults when no ProcessTask row exists.
		ProcessTask t = processTask(jbpmDeploymentId, taskName);
		ProcessTaskInfo info = new ProcessTaskInfo();
		info.jbpmDeploymentId = nvl(jbpmDeploymentId);
		info.taskName = nvl(taskName);
		if (t != null) {
			info.id = nvl(t.getId());
			info.taskType = nvl(t.getTaskType());
			info.url = nvl(t.getUrl());
			info.users = nvl(t.getUsers());
			info.roles = nvl(t.getRoles());
			info.depts = nvl(t.getDepts());
			info.taskTypeProperty = nvl(t.getTaskTypeProperty());
		}
		return info;
	}

	public ProcessTaskInfo getFirstProcessTask(String jbpmDeploymentId) throws VCIError {
		Element first = templateService.getFirstTask(jbpmDeploymentId);
		// A template with no first task looks up the configuration for an empty task name.
		return toTaskInfo(jbpmDeploymentId, first == null ? "" : first.attributeValue("name"));
	}

	public ProcessTaskInfo getFirstProcessTaskByExecId(String execId) throws VCIError {
		return getFirstProcessTask(getDepolymentID(execId));
	}

	/**
	 * 流程本身（开始节点）的配置
	 */
	public ProcessTaskInfo findTaskPropertyByProcessId(String jbpmDeploymentId) throws VCIError {
		// The start node's name attribute is used as the task name. So the configuration row saved
		// under the start node's name is what comes back.
		Element start = templateService.getTemplate(jbpmDeploymentId).getRootElement().element("start");
		return toTaskInfo(jbpmDeploymentId, start == null ? "" : start.attributeValue("name"));
	}

	public ProcessTaskInfo findTaskPropertyById(String jbpmDeploymentId, String name) throws VCIError {
		return toTaskInfo(jbpmDeploymentId, name);
	}

	public TaskDescInfo[] getTaskDescList(String taskName, String deploymentId) throws VCIError {
		// Rows are matched on task name and deployment id. pltreatment is copied as it is, while
		// the text fields go through nvl.
		List<TaskDescSObject> list = hql("from TaskDescSObject t where t.pltask = ? and t.pljbpmdeploymentid = ?", taskName, deploymentId);
		TaskDescInfo[] infos = new TaskDescInfo[list.size()];
		for (int i = 0; i < infos.length; i++) {
			TaskDescSObject o = list.get(i);
			TaskDescInfo info = new TaskDescInfo();
			info.id = nvl(o.getId());
			info.pltaskdesc = nvl(o.getPltaskdesc());
			info.pljbpmdeploymentid = nvl(o.getPljbpmdeploymentid());
			info.pltask = nvl(o.getPltask());
			info.pltreatment = o.getPltreatment();
			info.popUserDialog = nvl(o.getPopUserDialog());
			info.plcustomclassname = nvl(o.getPlcustomclassname());
			info.plcustomparam = nvl(o.getPlcustomparam());
			infos[i] = info;
		}
		return infos;
	}

	public TaskRevokeInfo[] getTaskRevokeList(String taskName, String deploymentId) throws VCIError {
		// Same matching as getTaskDescList, for the revoke configuration rows.
		List<TaskRevokeSObject> list = hql("from TaskRevokeSObject t where t.pltask = ? and t.pljbpmdeploymentid = ?", taskName, deploymentId);
		TaskRevokeInfo[] infos = new TaskRevokeInfo[list.size()];
		for (int i = 0; i < infos.length; i++) {
			TaskRevokeSObject o = list.get(i);
			TaskRevokeInfo info = new TaskRevokeInfo();
			info.id = nvl(o.getId());
			info.pljbpmdeploymentid = nvl(o.getPljbpmdeploymentid());
			info.pltask = nvl(o.getPltask());
			info.plclassname = nvl(o.getPlclassname());
			info.plrevoke = nvl(o.getPlrevoke());
			infos[i] = info;
		}
		return infos;
	}

	/**
	 * 任务（taskId 所在流程）沿 outcome 的下一批任务中是否有 taskName
	 */
	public boolean getProcessTaskByTaskName(String taskId, String taskName, String outcome) throws VCIError {
		// The walk starts at the live task's current node, in the deployment resolved from its
		// execution. The check is a plain name comparison against the next task names.
		Task task = needTask(taskId);
		for (String n : templateService.getNextTaskNames(getDepolymentID(task.getExecutionId()), task.getActivityName(), outcome)) {
			if (n.equals(taskName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * taskName 沿 outcome 到达的任务名称，以逗号连接
	 */
	public String getAllNoAgreeProcessTaskByTaskName(String taskId, String taskName, String outcome) throws VCIError {
		Task task = needTask(taskId);
		// Unlike getProcessTaskByTaskName, the walk starts at the given taskName, not at the
		// task's current node. The task only supplies the deployment. Example: next tasks A and B
		// give "A,B".
		return String.join(",", templateService.getNextTaskNames(getDepolymentID(task.getExecutionId()), taskName, outcome));
	}

	/**
	 * 各流程（按名称取最新部署）的任务名称，去重
	 */
	public String[] getTasksNameByProcessName(String[] processNames) throws VCIError {
		// LinkedHashSet keeps first-seen order and drops names repeated across processes. A
		// process name with no template adds nothing.
		Set<String> names = new LinkedHashSet<String>();
		for (String p : processNames) {
			// Templates are sorted by version in descending order, so list.get(0) is the highest
			// version deployed under that name.
			List<ProcessTemplate> list = hql("from ProcessTemplate t where t.name = ? order by t.version desc", p);
			if (!list.isEmpty()) {
				for (String n : templateService.getAllTaskNames(list.get(0).getJbpmDeploymentId())) {
					names.add(n);
				}
			}
		}
		return names.toArray(new String[0]);
	}

	/**
	 * 流程开始后所处的阶段：第一个任务的名称
	 */
	public String getTaskPhaseName(String processDefinitionKey, String jbpmdeploymentid, FlowInstanceInfo flowInstanceInfo) throws VCIError {
		// flowInstanceInfo is not read here. An empty deployment id falls back to the deployment
		// that getDeploymentID finds for the key.
		String deployId = jbpmdeploymentid == null || "".equals(jbpmdeploymentid) ? getDeploymentID(processDefinitionKey) : jbpmdeploymentid;
		Element first = templateService.getFirstTask(deployId);
		return first == null ? "" : first.attributeValue("name");
	}

	/**
	 * 下一批任务的候选人：任务配置的用户与 JPDL 中的 assignee、candidate-users
	 */
	public String[] getNextCandidates(String jbpmDeploymentId, String taskName, String outcome) throws VCIError {
		Set<String> users = new LinkedHashSet<String>();
		// Only task nodes add users. Decisions, forks and end nodes reached by the outcome are
		// skipped.
		for (Element e : templateService.getNextNodes(jbpmDeploymentId, taskName, outcome)) {
			if (!"task".equals(e.getName())) {
				continue;
			}
			ProcessTask t = processTask(jbpmDeploymentId, e.attributeValue("name"));
			addAll(users, t == null ? null : t.getUsers());
			addAll(users, e.attributeValue("assignee"));
			addAll(users, e.attributeValue("candidate-users"));
		}
		return users.toArray(new String[0]);
	}

	private static void addAll(Set<String> set, String csv) {
		// Values that start with "#{" are jBPM expressions, so they are not split into user names.
		// Example: "u1; u2,," adds u1 and u2 and skips the blank pieces.
		if (csv != null && !csv.startsWith("#{")) {
			for (String s : csv.split("[,;]")) {
				if (!s.trim().isEmpty()) {
					set.add(s.trim());
				}
			}
		}
	}

	/**
	 * 下一任务候选人的配置原文：用户;角色;部门
	 */
	public String getNextCandidatesDefineString(String jbpmDeploymentId, String taskName, String outcome) throws VCIError {
		// Only the first next node is used. Users, roles and depts are joined with ';', so a task
		// with users "u1,u2", role "r1" and no depts gives "u1,u2;r1;".
		String next = getNextTaskNameByJbpmId(jbpmDeploymentId, taskName, outcome);
		ProcessTask t = processTask(jbpmDeploymentId, next);
		return t == null ? "" : nvl(t.getUsers()) + ";" + nvl(t.getRoles()) + ";" + nvl(t.getDepts());
	}

	public String[] getAllCandidatesForTask(String jbpmDeploymentId, String taskName, String outcome) throws VCIError {
		return getNextCandidates(jbpmDeploymentId, taskName, outcome);
	}

	public String[] getCurCandidates(String jbpmDeploymentId, String taskName, String outcome, String excutionId) throws VCIError {
		// Users preconfigured for this instance and the next node win. Only when none are
		// configured does it fall back to the template's candidates.
		String[] configured = configuredUsers(excutionId, getNextTaskNameByJbpmId(jbpmDeploymentId, taskName, outcome));
		return configured.length > 0 ? configured : getNextCandidates(jbpmDeploymentId, taskName, outcome);
	}

	public String[] getCurConstituents(String jbpmDeploymentId, String taskName, String outcome) throws VCIError {
		return getNextCandidates(jbpmDeploymentId, taskName, outcome);
	}

	public String[] getFirstTasksAssigneeByCatid(String jbpmDeploymentId) throws VCIError {
		// Same sources as getNextCandidates, applied to the first task of the deployment instead
		// of the next tasks.
		Element first = templateService.getFirstTask(jbpmDeploymentId);
		Set<String> users = new LinkedHashSet<String>();
		if (first != null) {
			ProcessTask t = processTask(jbpmDeploymentId, first.attributeValue("name"));
			addAll(users, t == null ? null : t.getUsers());
			addAll(users, first.attributeValue("assignee"));
			addAll(users, first.attributeValue("candidate-users"));
		}
		return users.toArray(new String[0]);
	}

	// ------------------------------------------------------------------ 节点隐藏与子流程

	public boolean setNodeHide(String deploymentId) throws VCIError {
		NodeHideDaoImpl dao = new NodeHideDaoImpl();
		// Any earlier hide row for the deployment is deleted first, so after this call the
		// deployment has exactly one row, flagged "1".
		dao.createQuery("delete NodeHide n where n.deploymentId = ?", new Object[] { deploymentId });
		NodeHide n = new NodeHide();
		n.setId(ObjectUtility.getNewObjectID36());
		n.setDeploymentId(deploymentId);
		n.setHide("1");
		dao.save(n);
		return true;
	}

	public NodeHideInfo[] getNodeHideDeploymentId() throws VCIError {
		List<NodeHide> list = hql("from NodeHide n");
		NodeHideInfo[] infos = new NodeHideInfo[list.size()];
		for (int i = 0; i < infos.length; i++) {
			infos[i] = new NodeHideInfo(nvl(list.get(i).getId()), nvl(list.get(i).getDeploymentId()), nvl(list.get(i).getHide()));
		}
		return infos;
	}

	public boolean deleteHideFlow(String deployId) throws VCIError {
		// Removes the hide rows for the deployment and always returns true.
		new NodeHideDaoImpl().createQuery("delete NodeHide n where n.deploymentId = ?", new Object[] { deployId });
		return true;
	}

	/**
	 * 保存流程任务引用的子流程；同一部署同一任务原有的引用被替换
	 */
	public void saveSubProcess(SubprocessTemInfo[] subprocessTemInfos) {
		for (SubprocessTemInfo info : subprocessTemInfos) {
			// Delete then insert for each entry. If the same deployment and task pair appears
			// twice in the array, only the last subprocess stays.
			sqlUpdate("delete from PLSUBPROCESSTEM where PLJBPMDEPLOYMENTID = ? and PLTASKNAME = ?", info.jbpmDeploymentId, info.taskName);
			sqlUpdate("insert into PLSUBPROCESSTEM (PLOID, PLJBPMDEPLOYMENTID, PLTASKNAME, PLSUBPROCESS) values (?, ?, ?, ?)",
					ObjectUtility.getNewObjectID36(), info.jbpmDeploymentId, info.taskName, info.subProcess);
		}
	}

	/**
	 * 引用该子流程的次数
	 */
	public long checkSubprocessQuote(String subProcess) {
		// The count is read through Number because the driver decides the numeric type of
		// count(*).
		return ((Number) sql("select count(*) from PLSUBPROCESSTEM where PLSUBPROCESS = ?", subProcess).get(0)[0]).longValue();
	}

	// ------------------------------------------------------------------ 流程实例

	public String getDepolymentID(String executionId) {
		// Execution to definition id, then definition id to deployment id. Either step can end at
		// null or '', and the result is then ''.
		String pdId = processDefinitionId(executionId);
		return pdId == null ? "" : getDeployIdByProcessDefintionId(pdId);
	}

	public String getDeploymentIdByExecutionId(String executionId) {
		return getDepolymentID(executionId);
	}

	/**
	 * 运行中的实例取执行，已结束的取历史
	 */
	private String processDefinitionId(String executionId) {
		// A live execution answers directly. Otherwise the id is cut to its process instance:
		// "leave.7.sub.3" becomes "leave.7" by keeping the text up to the second dot, and ids with
		// one dot or none are used whole. The history query then supplies the definition id, or
		// null when nothing is found.
		Execution e = engine().getExecutionService().findExecutionById(executionId);
		if (e != null) {
			return e.getProcessDefinitionId();
		}
		String pi = executionId.indexOf('.') != executionId.lastIndexOf('.') ? executionId.substring(0, executionId.indexOf('.', executionId.indexOf('.') + 1)) : executionId;
		List<org.jbpm.api.history.HistoryProcessInstance> h = engine().getHistoryService().createHistoryProcessInstanceQuery().processInstanceId(pi).list();
		return h.isEmpty() ? null : h.get(0).getProcessDefinitionId();
	}

	public String[] getDeployId(String taskId) throws VCIError {
		Task task = needTask(taskId);
		// Order of the result: deployment id, execution id, then the task's current activity name.
		return new String[] { getDepolymentID(task.getExecutionId()), task.getExecutionId(), task.getActivityName() };
	}

	public FlowInstanceInfo getFlowInstanceInfo(String executionId) throws VCIError {
		try {
			return service.getFlowInstanceInfo(executionId);
		} catch (Exception e) {
			throw error("410130", e);
		}
	}

	public FlowObjectInfo[] getFlowObjectByExecutionId(String executionId) throws VCIError {
		// One FlowObjectInfo per PLFlowObject row saved for this execution at start, one row per
		// business object.
		List<PLFlowObject> list = hql("from PLFlowObject t where t.plexecutionid = ?", executionId);
		FlowObjectInfo[] infos = new FlowObjectInfo[list.size()];
		for (int i = 0; i < infos.length; i++) {
			PLFlowObject o = list.get(i);
			infos[i] = new FlowObjectInfo(nvl(o.getPloid()), nvl(o.getPlexecutionid()), nvl(o.getPlprocesstype()), nvl(o.getPlobjectid()));
		}
		return infos;
	}

	public String getProcessVariable(String executionId, String varName) throws VCIError {
		Object v = engine().getExecutionService().getVariable(executionId, varName);
		// Array values, such as the objId variable set at start, come back joined with commas.
		// Other values go through String.valueOf, and a missing variable gives ''.
		return v instanceof String[] ? String.join(",", (String[]) v) : nvl(v);
	}

	public String getProcessStartUser(String execId) throws VCIError {
		List<FlowInstance> list = hql("from FlowInstance t where t.executionid = ?", execId);
		return list.isEmpty() ? "" : nvl(list.get(0).getApplicant());
	}

	public String getProcessTaskId(String execId) throws VCIError {
		// Only the first open task of the instance is returned, in the order the query yields. No
		// open task gives ''.
		List<Task> tasks = engine().getTaskService().createTaskQuery().processInstanceId(execId).list();
		return tasks.isEmpty() ? "" : tasks.get(0).getId();
	}

	public String getTaskId(String currActivityName, String executionId) throws VCIError {
		List<Task> tasks = engine().getTaskService().createTaskQuery().processInstanceId(executionId).activityName(currActivityName).list();
		return tasks.isEmpty() ? "" : tasks.get(0).getId();
	}

	public String[] getsubTasks(String taskId) {
		List<Task> tasks = engine().getTaskService().getSubTasks(taskId);
		String[] ids = new String[tasks.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = tasks.get(i).getId();
		}
		return ids;
	}

	public FlowApproveHistoryInfo[] getHistoryActivityByProInsId(String processInstanceId) throws VCIError {
		// For each history task, the note comes from the first opinion row saved under that task
		// id. The outcome and assignee come from the history task itself.
		List<HistoryTaskInstanceImpl> list = engine().getHistoryService().findTaskInstances(processInstanceId);
		List<FlowApproveHistoryInfo> infos = new ArrayList<FlowApproveHistoryInfo>();
		// SimpleDateFormat keeps internal state, so a fresh one is made per call instead of being
		// shared.
		SimpleDateFormat f = new SimpleDateFormat(PATTERN);
		for (HistoryTaskInstanceImpl h : list) {
			FlowApproveHistoryInfo info = new FlowApproveHistoryInfo();
			info.taskId = nvl(h.getHistoryTask().getId());
			info.taskName = nvl(h.getActivityName());
			info.assignee = nvl(h.getHistoryTask().getAssignee());
			info.outcome = nvl(h.getHistoryTask().getOutcome());
			List<Plflowapproveopinion> notes = hql("from Plflowapproveopinion t where t.pltaskid = ?", info.taskId);
			info.note = notes.isEmpty() ? "" : nvl(notes.get(0).getPlapprovenote());
			info.createTime = h.getStartTime() == null ? "" : f.format(h.getStartTime());
			info.endTime = h.getEndTime() == null ? "" : f.format(h.getEndTime());
			info.executionId = nvl(h.getExecutionId());
			infos.add(info);
		}
		return infos.toArray(new FlowApproveHistoryInfo[0]);
	}

	public FlowApproveHistoryInfo[] getHistoryActivityByProInsIdbyPLM(String processInstanceId) throws VCIError {
		return getHistoryActivityByProInsId(processInstanceId);
	}

	/**
	 * 流程图；正在办理的节点由客户端按 getFlowTaskInfo 标出
	 */
	public byte[] getExecutionImage(String executionId) throws VCIError, IOException {
		// Returns the deployment's stored image for the execution. An execution that cannot be
		// resolved looks up deployment '' and normally gets an empty array.
		return getProcessResource(getDepolymentID(executionId), ".png");
	}

	public byte[] getExecutionImageByExecutionId(String executionId, String taskName) throws VCIError, IOException {
		return getExecutionImage(executionId);
	}

	public void endProcessInstance(String processInstanceId) throws VCIError {
		try {
			// "ended" is the end state handed to the engine. Engine errors become 410131.
			engine().getExecutionService().endProcessInstance(processInstanceId, "ended");
		} catch (JbpmException e) {
			throw error("410131", e);
		}
	}

	/**
	 * 结束流程，并由工作项处理类（workflow.plmworkitem）结束平台侧的工作项
	 */
	public void endProcessInstanceByplatform(String processInstanceId) throws VCIError {
		endProcessInstance(processInstanceId);
		// The engine instance ends first. The work-item hook then runs only when a handler class
		// is configured.
		com.taltatro.server.workflow.server.interfaces.PLMWorkItemInterface w = workItem();
		if (w != null) {
			w.endProcess(processInstanceId);
		}
	}

	private com.taltatro.server.workflow.server.interfaces.PLMWorkItemInterface workItem() throws VCIError {
		// The class comes from the workflow.plmworkitem property, and an empty value disables the
		// hook. A new instance is created on each call, so the class needs an accessible
		// no-argument constructor. Load failures become a VCIError with an empty code.
		String cls = com.taltatro.server.workflow.common.resouce.WorkflowProperties.getStringProperty("workflow.plmworkitem");
		if ("".equals(cls)) {
			return null;
		}
		try {
			return (com.taltatro.server.workflow.server.interfaces.PLMWorkItemInterface) Class.forName(cls).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw error("", e);
		}
	}

	// ------------------------------------------------------------------ 启动流程

	/**
	 * 启动流程：流程变量带上业务对象、启动人与部署id，流程实例与业务对象写入平台表，
	 * 第一个任务由启动人按 outcome 办理，之后的任务交给 userName
	 */
	private String start(String key, FlowInstanceInfo flowInstanceInfo, String[] objId, String[] userName, String outcome,
			String[] tasknames, String[][] taskUserNames, Map<String, Object> vars) throws VCIError {
		// A key with no known deployment is refused with 410140 before any engine call.
		String deployId = getDeploymentID(key);
		if ("".equals(deployId)) {
			throw new VCIError("410140", new String[] { key });
		}
		// These variables are put after the caller's map is filled, so they overwrite caller
		// entries with the same names: objId, boType, userName, deploymentId and participants.
		vars.put("objId", objId);
		vars.put("boType", nvl(flowInstanceInfo.tableName));
		vars.put("userName", userName());
		vars.put("deploymentId", deployId);
		// 接手后续任务的人，MessageListener 给他们发邮件
		vars.put("participants", new ArrayList<String>(Arrays.asList(users(userName))));
		ProcessInstance pi;
		try {
			// Engine refusals during start, including listener failures the engine reports, become
			// 410140.
			pi = engine().getExecutionService().startProcessInstanceByKey(key, vars);
		} catch (JbpmException e) {
			throw error("410140", e);
		}
		// The jBPM instance id is written back into the caller's flowInstanceInfo as well as into
		// the new FlowInstance row, so the caller sees the execution id after the call.
		String exId = pi.getId();
		flowInstanceInfo.executionid = exId;
		flowInstanceInfo.applicant = userName();
		flowInstanceInfo.creator = userName();
		FlowInstance fi = new FlowInstance();
		fi.setId(ObjectUtility.getNewObjectID36());
		fi.setExecutionid(exId);
		fi.setApplicant(userName());
		fi.setCreator(userName());
		fi.setTemplatePuid(flowInstanceInfo.templatePuid);
		fi.setTemplateName(flowInstanceInfo.templateName);
		fi.setClsfOid(flowInstanceInfo.clsfOid);
		fi.setTableName(flowInstanceInfo.tableName);
		fi.setDesc(flowInstanceInfo.desc);
		fi.setProcessType(flowInstanceInfo.processType);
		fi.setTaskType(flowInstanceInfo.taskType);
		fi.setProcessName(flowInstanceInfo.processName);
		fi.setCreateTime(new Date());
		fi.setUserEntity(getUserEntity());
		new FlowInstanceDaoImpl().save(fi);
		PLFlowObjectDaoImpl foDao = new PLFlowObjectDaoImpl();
		// One PLFlowObject row per business object id, all tagged with the instance's table name.
		// A null objId saves none.
		for (String oid : objId == null ? new String[0] : objId) {
			foDao.save(new PLFlowObject(ObjectUtility.getNewObjectID36(), exId, flowInstanceInfo.tableName, oid));
		}
		// Per-task users are recorded before the first tasks are completed. completeAndAssign can
		// then find them through configuredUsers when userName is empty.
		if (tasknames != null && tasknames.length > 0) {
			setTaskAndUserForComplete(exId, tasknames, taskUserNames);
		}
		// Every task open right after start is assigned to the starter and completed with the
		// given outcome, so the instance moves past its first node within this call.
		List<Task> first = engine().getTaskService().createTaskQuery().processInstanceId(exId).list();
		com.taltatro.server.workflow.server.interfaces.PLMWorkItemInterface w = workItem();
		for (Task t : first) {
			engine().getTaskService().assignTask(t.getId(), userName());
			completeAndAssign(t, outcome, "", userName);
			// The work-item hook receives each first task after it has been completed, together
			// with the same variable map that started the instance.
			if (w != null) {
				w.saveForStart(flowInstanceInfo, t, userName(), t.getId(), exId, objId, vars);
			}
		}
		return exId;
	}

	public boolean startProcessInstanceByKey(String processDefinitionKey, FlowInstanceInfo flowInstanceInfo, String[] objId,
			String[] userName, String outcome) throws VCIError {
		start(processDefinitionKey, flowInstanceInfo, objId, userName, outcome, null, null, new HashMap<String, Object>());
		return true;
	}

	public String startPocessSetUser(String processDefinitionKey, FlowInstanceInfo flowInstanceInfo, String[] objId,
			UserEntityInfo userEnt, String[] userName, String outcome, String[] tasknames, String[][] taskUserNames) throws VCIError {
		return start(processDefinitionKey, flowInstanceInfo, objId, userName, outcome, tasknames, taskUserNames, new HashMap<String, Object>());
	}

	public String startPocessSetUser(String processDefinitionKey, FlowInstanceInfo flowInstanceInfo, String[] objId,
			UserEntityInfo userEnt, String[] userName, String outcome, String[] tasknames, String[][] taskUserNames,
			String[] keys, String[] values) throws VCIError {
		Map<String, Object> vars = new HashMap<String, Object>();
		// keys and values are parallel arrays, and values must be at least as long as keys. A null
		// keys array adds nothing.
		for (int i = 0; keys != null && i < keys.length; i++) {
			vars.put(keys[i], values[i]);
		}
		return start(processDefinitionKey, flowInstanceInfo, objId, userName, outcome, tasknames, taskUserNames, vars);
	}

	public String startPocessByPLM(String processDefinitionKey, FlowInstanceInfo flowInstanceInfo, String[] objId,
			UserEntityInfo userEnt, String[] userName, String outcome, String[] tasknames, String[][] taskUserNames,
			MapTransfersInfo[] mapTransfersInfos) throws VCIError {
		Map<String, Object> vars = new HashMap<String, Object>();
		// Caller entries go in first. Any key equal to one of start's own variable names is
		// overwritten there.
		for (MapTransfersInfo m : mapTransfersInfos == null ? new MapTransfersInfo[0] : mapTransfersInfos) {
			vars.put(m.key, m.value);
		}
		return start(processDefinitionKey, flowInstanceInfo, objId, userName, outcome, tasknames, taskUserNames, vars);
	}

	public String startPocessByPLM_v1(String processDefinitionKey, FlowInstanceInfo flowInstanceInfo, String[] objId,
			UserEntityInfo userEnt, String[] userName, String outcome, String[] tasknames, String[][] taskUserNames,
			MapTransfersInfo[] mapTransfersInfos, String[] objectProperty, String[][] objectPropertyValues) throws VCIError {
		Map<String, Object> vars = new HashMap<String, Object>();
		for (MapTransfersInfo m : mapTransfersInfos == null ? new MapTransfersInfo[0] : mapTransfersInfos) {
			vars.put(m.key, m.value);
		}
		// The property names and their value rows are stored as instance variables exactly as
		// passed.
		vars.put("objectProperty", objectProperty);
		vars.put("objectPropertyValues", objectPropertyValues);
		return start(processDefinitionKey, flowInstanceInfo, objId, userName, outcome, tasknames, taskUserNames, vars);
	}

	public String startProcessAndExecuteFirstNode(String processDefinitionKey, FlowInstanceInfo flowInstanceInfo, String[] objId,
			UserEntityInfo userEnt, String[] userName, String outcome, String[] tasknames, String[][] taskUserNames,
			MapTransfersInfo[] mapTransfersInfos, String[] objectProperty, String[][] objectPropertyValues) throws VCIError {
		// Delegates to startPocessByPLM_v1 with the same arguments, so starting and executing the
		// first node follow the same path.
		return startPocessByPLM_v1(processDefinitionKey, flowInstanceInfo, objId, userEnt, userName, outcome, tasknames,
				taskUserNames, mapTransfersInfos, objectProperty, objectPropertyValues);
	}

	// ------------------------------------------------------------------ 任务与人员的预先配置

	public void configTaskAndUser(String deploymentId, String[] dataIds, String[] tasknames, String[][] userNames) {
		// Each dataId is stored as the instance id for the same task and user lists.
		for (String dataId : dataIds) {
			setTaskAndUserForComplete(dataId, tasknames, userNames);
		}
	}

	/**
	 * 记录流程实例后续各任务的办理人（JBPM4_TASKANDUSERCONFIGEX，每个任务一行，用户以逗号分隔，
	 * 可写 user:、role:、dept:），同一任务原有的记录被替换
	 */
	public void setTaskAndUserForComplete(String executionid, String[] tasknames, String[][] taskUserNames) {
		// tasknames and taskUserNames are parallel. Each task's users are joined with commas, so
		// {u1, role:r1} is stored as "u1,role:r1". The delete first keeps one row per instance and
		// task.
		for (int i = 0; i < tasknames.length; i++) {
			sqlUpdate("delete from JBPM4_TASKANDUSERCONFIGEX where PROCESSINSTANSID = ? and TASKNAME = ?", executionid, tasknames[i]);
			sqlUpdate("insert into JBPM4_TASKANDUSERCONFIGEX (DBID_, PROCESSINSTANSID, TASKNAME, USERNAME) values (?, ?, ?, ?)",
					ObjectUtility.getNewObjectID36(), executionid, tasknames[i], String.join(",", taskUserNames[i]));
		}
	}

	public boolean resetNodeUser(String executionId, String[] taskNames, String[] userNames) throws VCIError {
		String[][] users = new String[taskNames.length][];
		for (int i = 0; i < taskNames.length; i++) {
			// Each entry of userNames is a comma-separated list. It is split into an array here
			// and joined again when stored.
			users[i] = userNames[i].split(",");
		}
		setTaskAndUserForComplete(executionId, taskNames, users);
		return true;
	}

	/**
	 * 预先配置的办理人，由 workflow.userService 解析成用户名
	 */
	private String[] configuredUsers(String executionId, String taskName) throws VCIError {
		try {
			// ExAssginImp reads the preconfigured users for this instance and task. Failures that
			// are not already a VCIError become 410153.
			return new ExAssginImp().userList(executionId, taskName);
		} catch (Exception e) {
			throw error("410153", e);
		}
	}

	/**
	 * 调用方给出的办理人（用户名或 user:、role:、dept:），由 workflow.userService 解析成用户名
	 */
	private static String[] users(String[] names) throws VCIError {
		String cls = com.taltatro.server.workflow.common.resouce.WorkflowProperties.getStringProperty("workflow.userService");
		// Without a configured resolver, or with no names, the names come back as given, and null
		// becomes an empty array. Entries such as "role:r1" are then used literally as user names.
		if ("".equals(cls) || names == null || names.length == 0) {
			return names == null ? new String[0] : names;
		}
		try {
			// The resolver class named by workflow.userService is instantiated on each call and
			// given the names with an empty second argument.
			return ((IWorkflowUserService) Class.forName(cls).getDeclaredConstructor().newInstance()).getAllUsers2Task(names, "");
		} catch (Exception e) {
			throw error("410153", e);
		}
	}

	// ------------------------------------------------------------------ 办理任务

	private Task needTask(String taskId) throws VCIError {
		// An id with no open task in the engine is refused with 410150.
		Task t = engine().getTaskService().getTask(taskId);
		if (t == null) {
			throw new VCIError("410150", new String[] { taskId });
		}
		return t;
	}

	/**
	 * 只有任务的办理人或候选人可以办理（410151），候选人办理前领取任务
	 */
	private void checkOwner(Task t) throws VCIError {
		String u = userName();
		// An empty user name passes without any check, and so does the current assignee.
		if ("".equals(u) || u.equals(t.getAssignee())) {
			return;
		}
		// An unassigned task with a JBPM4_PARTICIPATION row for this user is claimed before
		// returning. A task assigned to someone else is refused with 410151 even if this user is a
		// candidate.
		if (t.getAssignee() == null && !sql("select 1 from JBPM4_PARTICIPATION where TASK_ = ? and USERID_ = ?", t.getId(), u).isEmpty()) {
			// 候选人办理时先领取任务，办理记录记在他名下
			engine().getTaskService().assignTask(t.getId(), u);
			return;
		}
		throw new VCIError("410151", new String[] { t.getId(), u });
	}

	/**
	 * 按 outcome 完成任务，记录审批意见；本次新产生的任务交给 userName，没有时交给预先配置的办理人
	 */
	private void completeAndAssign(Task t, String outcome, String approvalNote, String[] userName) throws VCIError {
		TaskService ts = engine().getTaskService();
		// The execution id is cut to its instance id, so the task queries below see every open
		// task of the instance, not only those of one child execution.
		String pi = instanceOf(t.getExecutionId());
		// A task with a parent is a countersign subtask. It is handled as a vote instead of a
		// normal completion.
		if (t.getSuperTaskId() != null) {
			vote(t, outcome, approvalNote, userName, pi);
			return;
		}
		// Task ids that are open before completion are remembered, and after completion only ids
		// missing from this set get assignees. Example: with t1 and t2 open, completing t1 leaves
		// t2 and t3, so only t3 is assigned.
		Set<String> before = new LinkedHashSet<String>();
		for (Task o : ts.createTaskQuery().processInstanceId(pi).list()) {
			before.add(o.getId());
		}
		// The opinion row is written before completion, under the task id that
		// getHistoryActivityByProInsId later reads.
		opinion(t, outcome, approvalNote, userName);
		if (userName != null && userName.length > 0) {
			// The participants variable is replaced only when users are passed. Otherwise the
			// earlier value stays.
			engine().getExecutionService().setVariable(pi, "participants", new ArrayList<String>(Arrays.asList(users(userName))));
		}
		try {
			// An empty outcome is sent as null, so '' is never passed to the engine as a
			// transition name.
			ts.completeTask(t.getId(), outcome == null || "".equals(outcome) ? null : outcome);
		} catch (RuntimeException e) {
			// 引擎与连线上的监听器（如 TransferStatus）拒绝时
			throw error("410152", e);
		}
		// The deployment is resolved once for all new tasks. It is needed to read each new node's
		// votePercent attribute.
		String deployId = getDepolymentID(pi);
		for (Task n : ts.createTaskQuery().processInstanceId(pi).list()) {
			if (before.contains(n.getId())) {
				continue;
			}
			// Explicit users apply to every new task. Only without them does each task use the
			// users preconfigured for its own node.
			String[] users = userName != null && userName.length > 0 ? users(userName) : configuredUsers(pi, n.getActivityName());
			Element node = templateService.getNode(deployId, n.getActivityName());
			// A node with a votePercent attribute gets one subtask per resolved user under the new
			// task instead of an assignee. Each later completion of such a subtask comes back
			// through vote().
			if (node != null && node.attributeValue("votePercent") != null) {
				// 会签：每个参与者一个子任务
				for (String u : users) {
					Task sub = ts.newTask(n.getId());
					sub.setAssignee(u);
					ts.saveTask(sub);
				}
			} else {
				// Other nodes are assigned directly or given candidates, depending on how many
				// users resolved.
				assign(n, users);
			}
		}
	}

	/**
	 * 会签的一票：子任务的 outcome 记为表决（Sign），子任务都办完后父任务按表决结果流转
	 */
	private void vote(Task t, String outcome, String approvalNote, String[] userName, String pi) throws VCIError {
		TaskService ts = engine().getTaskService();
		// The vote is stored as the Sign.VAR_SIGN variable on the subtask, and an opinion row is
		// written, before the Sign command runs.
		Map<String, Object> v = new HashMap<String, Object>();
		v.put(Sign.VAR_SIGN, outcome);
		ts.setVariables(t.getId(), v);
		opinion(t, outcome, approvalNote, userName);
		Task parent = ts.getTask(t.getSuperTaskId());
		boolean done;
		try {
			// The Sign command runs inside the engine and reports whether voting on the parent is
			// finished. Until then the parent stays open and nothing else moves.
			done = engine().execute(new Sign(parent.getId(), t, outcome, userName(), getDepolymentID(pi)));
		} catch (JbpmException e) {
			throw error("410152", e);
		}
		// When voting is finished, the parent is completed through completeAndAssign with the
		// stored result, or with this subtask's outcome when no result was stored. That call also
		// assigns the tasks created after the parent.
		if (done) {
			Object result = ts.getVariable(parent.getId(), Sign.VAR_SIGN_RESULT);
			completeAndAssign(ts.getTask(parent.getId()), result == null ? outcome : nvl(result), approvalNote, userName);
		}
	}

	private void opinion(Task t, String outcome, String approvalNote, String[] userName) {
		// Records the outcome, the note and the users the work is handed to, joined with commas,
		// under the task id.
		Plflowapproveopinion op = new Plflowapproveopinion();
		op.setPloid(ObjectUtility.getNewObjectID36());
		op.setPltaskid(t.getId());
		op.setPlapproveopinion(nvl(outcome));
		op.setPlapprovenote(nvl(approvalNote));
		op.setPlassgin(userName == null ? "" : String.join(",", userName));
		new PlflowapproveopinionDaoImpl().save(op);
	}

	private void assign(Task n, String[] users) {
		// One user gets the task as assignee. Several users each become a candidate, and with none
		// the task stays unassigned.
		if (users.length == 1) {
			engine().getTaskService().assignTask(n.getId(), users[0]);
		} else {
			for (String u : users) {
				engine().getTaskService().addTaskParticipatingUser(n.getId(), u, "candidate");
			}
		}
	}

	private static String instanceOf(String executionId) {
		// Keeps the text up to the second dot: "leave.7.sub.2" gives "leave.7", while "leave.7"
		// and ids without a dot are returned whole.
		int first = executionId.indexOf('.');
		int second = first < 0 ? -1 : executionId.indexOf('.', first + 1);
		return second < 0 ? executionId : executionId.substring(0, second);
	}

	public boolean completeTask(String taskId, String outcome, String nextTask, String approvalNote, String[] userName) throws VCIError {
		Task t = needTask(taskId);
		// Ownership is checked, and a candidate claims the task, before the shared completion path
		// runs.
		checkOwner(t);
		completeAndAssign(t, outcome, approvalNote, userName);
		return true;
	}

	public void completeTask(String taskId, String outcome, String approvalNote, String[] userName) throws VCIError {
		completeTask(taskId, outcome, "", approvalNote, userName);
	}

	public boolean completeTask(String taskId, String outcome, String nextTask, String approvalNote, String[] userName,
			String[] keys, String[] values) throws VCIError {
		Task t = needTask(taskId);
		Map<String, Object> vars = new HashMap<String, Object>();
		for (int i = 0; keys != null && i < keys.length; i++) {
			vars.put(keys[i], values[i]);
		}
		// Variables are set on the task's own execution before the completion is attempted.
		engine().getExecutionService().setVariables(t.getExecutionId(), vars);
		return completeTask(taskId, outcome, nextTask, approvalNote, userName);
	}

	/**
	 * 办理任务，并由工作项处理类同步平台侧的工作项
	 */
	public boolean completeTaskByPlatform(String taskId, String outcome, String nextTask, String approvalNote, String[] userName) throws VCIError {
		Task t = needTask(taskId);
		checkOwner(t);
		// When a handler is configured, it receives the instance's business data id and
		// FlowInstance details before the task is completed.
		com.taltatro.server.workflow.server.interfaces.PLMWorkItemInterface w = workItem();
		if (w != null) {
			String pi = instanceOf(t.getExecutionId());
			FlowInstanceInfo fi = getFlowInstanceInfo(pi);
			w.saveForComplete(userName(), new ProcessTemplateService().getDataId(pi), t, fi.tableName, fi.desc, fi.processName, nextTask, approvalNote);
		}
		completeAndAssign(t, outcome, approvalNote, userName);
		return true;
	}

	public boolean completeTaskByPlatform_v1(String taskId, String outcome, String nextTask, String approvalNote,
			UserEntityInfo userEnt, String[] userName, String[] objectProperty, String[][] objectPropertyValues) throws VCIError {
		return completeTaskByPlatform(taskId, outcome, nextTask, approvalNote, userName);
	}

	public boolean completeTasksByPlatform_v1(String[] taskIds, String outcome, String nextTask, String approvalNote,
			UserEntityInfo userEnt, String[] userName, String[] objectProperty, String[][] objectPropertyValues) throws VCIError {
		// Tasks are completed one at a time. A failure on one id stops the ids after it.
		for (String id : taskIds) {
			completeTaskByPlatform(id, outcome, nextTask, approvalNote, userName);
		}
		return true;
	}

	// ------------------------------------------------------------------ 任务转交

	public boolean assignTask(String executionId, String username) throws VCIError {
		// Every open task of the instance goes to this one user, including tasks that only had
		// candidates.
		for (Task t : engine().getTaskService().createTaskQuery().processInstanceId(instanceOf(executionId)).list()) {
			engine().getTaskService().assignTask(t.getId(), username);
		}
		return true;
	}

	public boolean assignTaskByPlatform(String executionId, String username) throws VCIError {
		return assignTask(executionId, username);
	}

	public boolean transmitTask(String taskId, String toUsername, UserEntityInfo userEnt) throws VCIError {
		Task t = needTask(taskId);
		checkOwner(t);
		// Only the current assignee, or a candidate who claims it in checkOwner, can pass the task
		// on.
		engine().getTaskService().assignTask(taskId, toUsername);
		return true;
	}

	public boolean transmitTaskByPlatform(String[] taskIds, String toUsername, UserEntityInfo userEnt) throws VCIError {
		for (String id : taskIds) {
			transmitTask(id, toUsername, userEnt);
		}
		return true;
	}

	public void setParticipation(String nextTaskId, String[] userNames) throws VCIError {
		// One user becomes the assignee; several become candidates, as in assign().
		assign(needTask(nextTaskId), userNames);
	}

	/**
	 * 节点 taskName 通向 activity 的连线名；没有时取与 activity 同名的连线
	 */
	private String transitionTo(String executionId, String taskName, String activity) throws VCIError {
		// Transitions are read without an outcome filter, and the first whose to attribute equals
		// the target wins. Example: a transition named "back" leading to "Draft" gives "back".
		for (Element tr : templateService.getTransitions(getDepolymentID(executionId), taskName, "")) {
			if (activity.equals(tr.attributeValue("to"))) {
				return tr.attributeValue("name");
			}
		}
		return activity;
	}

	/**
	 * 撤回：流程从当前节点 taskName 退到 destActivityName（沿通向它的连线）
	 */
	public boolean revokeTask(String taskName, String destActivityName, String executionId) throws VCIError {
		String taskId = getTaskId(taskName, executionId);
		if ("".equals(taskId)) {
			throw new VCIError("410150", new String[] { taskName });
		}
		try {
			// Completing the current task along that transition moves the instance back. No
			// opinion row is written and no assignee is set for the task that is reached.
			engine().getTaskService().completeTask(taskId, transitionTo(executionId, taskName, destActivityName));
		} catch (JbpmException e) {
			throw error("410153", e);
		}
		return true;
	}

	public boolean appointTask(String destActivityName, String tagActivityName, String[] classNames, String executionId,
			String[] userNames) throws VCIError {
		String taskId = getTaskId(destActivityName, executionId);
		if ("".equals(taskId)) {
			throw new VCIError("410150", new String[] { destActivityName });
		}
		// Unlike revokeTask, this goes through completeAndAssign, so an opinion row is written and
		// the reached task gets userNames or the configured users.
		completeAndAssign(needTask(taskId), transitionTo(executionId, destActivityName, tagActivityName), "", userNames);
		return true;
	}

	public boolean appointTask2(String destActivityName, String tagActivityName, String[] classNames, String executionId,
			String[] userNames, UserEntityInfo userEnt) throws VCIError {
		return appointTask(destActivityName, tagActivityName, classNames, executionId, userNames);
	}

	public String[] getUserNames(String executionId, String taskName, String outcome) throws VCIError {
		// The deployment comes from the execution, and the instance id is used for the
		// preconfigured users.
		return getCurCandidates(getDepolymentID(executionId), taskName, outcome, instanceOf(executionId));
	}

	public String[] nextTaskCandidateUsers(String excutionId, String taskName) throws VCIError {
		return getUserNames(excutionId, taskName, "");
	}

	/**
	 * 模板无法读取时返回空串
	 */
	public String getNextTaskAssigner(String executionId, String taskName) {
		try {
			// Template read errors give '' here instead of a VCIError.
			return String.join(",", nextTaskCandidateUsers(executionId, taskName));
		} catch (VCIError e) {
			return "";
		}
	}

	public String getNextSubTaskAssigner(String executionId, String taskName, String outcome) throws VCIError {
		return String.join(",", getUserNames(executionId, taskName, outcome));
	}

	public String[] getAllUserListForTask(String taskName, String deploymentId, String outcome, String[] varkey, String[] varValue) throws VCIError {
		return getNextCandidates(deploymentId, taskName, outcome);
	}

	// ------------------------------------------------------------------ 任务列表

	private static final String TASK_COLS = "select t.DBID_, t.NAME_, t.EXECUTION_ID_, t.ASSIGNEE_, t.CREATE_, t.PROCINST_ from JBPM4_TASK t ";

	/**
	 * A task is to-do for a user when it is assigned to them, or when it has no assignee and the
	 * user is among its participants, so the user id is bound twice. TASK_COLS columns are read by
	 * position in taskInfos.
	 */
	private static final String TODO = "where (t.ASSIGNEE_ = ? or t.ASSIGNEE_ is null and t.DBID_ in (select p.TASK_ from JBPM4_PARTICIPATION p where p.USERID_ = ?))";

	/**
	 * Rows are read by position: 0 id, 1 name, 2 execution, 3 assignee, 4 time, 5 instance id
	 * looked up in FlowInstance, and an optional column 6 for the deployment id. Each row costs
	 * one extra HQL query.
	 */
	private FlowTaskInfo[] taskInfos(List<Object[]> rows) {
		SimpleDateFormat f = new SimpleDateFormat(PATTERN);
		FlowTaskInfo[] infos = new FlowTaskInfo[rows.size()];
		for (int i = 0; i < infos.length; i++) {
			Object[] r = rows.get(i);
			FlowTaskInfo info = new FlowTaskInfo();
			info.id = nvl(r[0]);
			info.name = nvl(r[1]);
			info.executionId = nvl(r[2]);
			info.assignee = nvl(r[3]);
			// Column 4 is cast to java.util.Date, which SQL timestamps satisfy because they extend
			// it.
			info.createTime = r[4] == null ? "" : f.format((Date) r[4]);
			List<FlowInstance> fi = hql("from FlowInstance t where t.executionid = ?", nvl(r[5]));
			if (!fi.isEmpty()) {
				info.processName = nvl(fi.get(0).getProcessName());
				info.processType = nvl(fi.get(0).getProcessType());
				info.flowInstanceId = nvl(fi.get(0).getId());
				info.desc = nvl(fi.get(0).getDesc());
			}
			info.jbpmDeploymentId = nvl(r.length > 6 ? r[6] : "");
			info.endTime = "";
			info.outcome = "";
			info.note = "";
			info.url = "";
			// A null assignee marks a group task "Y"; any assignee marks "N".
			info.isGroupTask = r[3] == null ? "Y" : "N";
			infos[i] = info;
		}
		return infos;
	}

	/**
	 * A pageSize of 0 or below returns every row, which searchComplateTask and getFlowTaskInfo
	 * rely on. A negative first is treated as 0.
	 */
	private List<Object[]> page(String sql, int first, int pageSize, Object... args) {
		Query q = HibernateSessionFactory.getSession().createSQLQuery(sql);
		for (int i = 0; i < args.length; i++) {
			q.setParameter(i, args[i]);
		}
		if (pageSize > 0) {
			q.setFirstResult(Math.max(first, 0));
			q.setMaxResults(pageSize);
		}
		@SuppressWarnings("unchecked")
		List<Object[]> rows = q.list();
		return rows;
	}

	private long count(String sql, Object... args) {
		// Wraps any query as a subquery, so "select ... where ..." becomes "select count(*) from
		// (select ... where ...)". The same arguments are bound.
		return ((Number) sql("select count(*) from (" + sql + ")", args).get(0)[0]).longValue();
	}

	/**
	 * 列表的过滤：taskType 非空时只取该任务类型的流程（col 是流程实例id的列），sql 是调用方附加的条件，并入 where；
	 * orderStr 非空时替代默认排序
	 */
	private static String filter(String query, String col, String taskType, String sql, String orderStr, String order, List<Object> args) {
		// Arguments are appended in the order their ? marks are added, after the base query's own
		// arguments. Example: the to-do query with taskType "T" binds user, user, then "T". Caller
		// sql is inserted as written and binds nothing.
		if (taskType != null && !"".equals(taskType)) {
			query += " and " + col + " in (select ft.PLEXECUTIONID from PLFLOWINSTANCE ft where ft.PLTASKTYPE = ?)";
			args.add(taskType);
		}
		if (sql != null && !"".equals(sql.trim())) {
			query += " and (" + sql + ")";
		}
		// Without orderStr the given default order is appended. The counting path passes '', so no
		// order by reaches the count subquery.
		return query + (orderStr != null && !"".equals(orderStr.trim()) ? " order by " + orderStr : order);
	}

	private FlowTaskInfo[] list(String query, String col, int first, int pageSize, String taskType, String sql, String orderStr, String order,
			Object... args) {
		// The fixed arguments are copied into a growable list, so filter can append the taskType
		// argument behind them.
		List<Object> all = new ArrayList<Object>(Arrays.asList(args));
		return taskInfos(page(filter(query, col, taskType, sql, orderStr, order, all), first, pageSize, all.toArray()));
	}

	private long count(String query, String col, String taskType, String sql, Object... args) {
		List<Object> all = new ArrayList<Object>(Arrays.asList(args));
		return count(filter(query, col, taskType, sql, null, "", all), all.toArray());
	}

	public FlowTaskInfo[] getTodoTaskByUser(String pluseroid, int first, int pageSize) throws VCIError {
		return getTodoTaskCompositorByUserId(pluseroid, first, pageSize, "", "", "");
	}

	public FlowTaskInfo[] getTodoTaskByUserId(String pluseroid, int first, int pageSize, String taskType, String sql) throws VCIError {
		return getTodoTaskCompositorByUserId(pluseroid, first, pageSize, taskType, sql, "");
	}

	public FlowTaskInfo[] getTodoTaskCompositorByUserId(String pluseroid, int first, int pageSize, String taskType, String sql,
			String orderStr) throws VCIError {
		return list(TASK_COLS + TODO, "t.PROCINST_", first, pageSize, taskType, sql, orderStr, " order by t.CREATE_ desc", pluseroid, pluseroid);
	}

	public long queryTodoTaskCount(String pluser, String taskType) throws VCIError {
		return count(TASK_COLS + TODO, "t.PROCINST_", taskType, "", pluser, pluser);
	}

	/**
	 * Completed history tasks of the user. The execution column is selected twice, so column 5
	 * fills the instance-id slot that taskInfos expects.
	 */
	private static final String DONE = "select h.DBID_, a.ACTIVITY_NAME_, h.EXECUTION_, h.ASSIGNEE_, h.END_, h.EXECUTION_ PI_ from JBPM4_HIST_TASK h"
			+ " left join JBPM4_HIST_ACTINST a on a.HTASK_ = h.DBID_ where h.ASSIGNEE_ = ? and h.STATE_ = 'completed'";

	public FlowTaskInfo[] getDoneTaskByUserId(String pluseroid, int first, int pagesize, String taskType, String querySQL) throws VCIError {
		return getDoneTaskCompositorByUserId(pluseroid, first, pagesize, taskType, querySQL, "");
	}

	public FlowTaskInfo[] getDoneTaskCompositorByUserId(String pluseroid, int first, int pagesize, String taskType, String querySQL,
			String orderStr) throws VCIError {
		return list(DONE, "h.EXECUTION_", first, pagesize, taskType, querySQL, orderStr, " order by h.END_ desc", pluseroid);
	}

	public long queryDoneTaskCount(String pluser, String expandSql) throws VCIError {
		return count(DONE, "h.EXECUTION_", "", expandSql, pluser);
	}

	/**
	 * Ended instances in which some history task was assigned to the user. A task matches the
	 * instance id itself or any child execution id that starts with the instance id plus a dot.
	 */
	private static final String DONE_PROCESS = "select f.PLOID, f.PROCESSNAME, f.PLEXECUTIONID, f.PLAPPLICANT, f.PLCREATETIME, f.PLEXECUTIONID PI_ from PLFLOWINSTANCE f"
			+ " where f.PLEXECUTIONID in (select h.ID_ from JBPM4_HIST_PROCINST h where h.END_ is not null)"
			+ " and exists (select 1 from JBPM4_HIST_TASK x where x.ASSIGNEE_ = ? and (x.EXECUTION_ = f.PLEXECUTIONID or x.EXECUTION_ like f.PLEXECUTIONID || '.%'))";

	public FlowTaskInfo[] getDoneProcessByUserId(String pluseroid, int first, int pagesize, String taskType, String querySQL) throws VCIError {
		return list(DONE_PROCESS, "f.PLEXECUTIONID", first, pagesize, taskType, querySQL, "", "", pluseroid);
	}

	public long queryDoneProcessCount(String pluser, String taskType) throws VCIError {
		return count(DONE_PROCESS, "f.PLEXECUTIONID", taskType, "", pluser);
	}

	/**
	 * Instances still present in JBPM4_EXECUTION where the user completed a history task whose
	 * execution id equals the instance id.
	 */
	private static final String TRACE = "select f.PLOID, f.PROCESSNAME, f.PLEXECUTIONID, f.PLAPPLICANT, f.PLCREATETIME, f.PLEXECUTIONID PI_ from PLFLOWINSTANCE f"
			+ " where f.PLEXECUTIONID in (select x.EXECUTION_ from JBPM4_HIST_TASK x where x.ASSIGNEE_ = ? and x.STATE_ = 'completed')"
			+ " and f.PLEXECUTIONID in (select e.ID_ from JBPM4_EXECUTION e)";

	public FlowTaskInfo[] getTrackTaskByUserId(String pluseroid, int first, int pageSize, String taskType, String querySQL) throws VCIError {
		return list(TRACE, "f.PLEXECUTIONID", first, pageSize, taskType, querySQL, "", "", pluseroid);
	}

	public long queryTraceTaskCount(String pluser, String expandSql) throws VCIError {
		return count(TRACE, "f.PLEXECUTIONID", "", expandSql, pluser);
	}

	/**
	 * Instances the user applied for, in any state. Its list and count pass no taskType.
	 */
	private static final String MY_TRACE = "select f.PLOID, f.PROCESSNAME, f.PLEXECUTIONID, f.PLAPPLICANT, f.PLCREATETIME, f.PLEXECUTIONID PI_ from PLFLOWINSTANCE f where f.PLAPPLICANT = ?";

	public FlowTaskInfo[] getMyTrackProcessByUserId(String pluseroid, int first, int pageSize, String expandSql) throws VCIError {
		return getMyTrackProcessCompositorByUserId(pluseroid, first, pageSize, expandSql, "");
	}

	public FlowTaskInfo[] getMyTrackProcessCompositorByUserId(String pluseroid, int first, int pageSize, String expandSql, String orderStr) throws VCIError {
		return list(MY_TRACE, "f.PLEXECUTIONID", first, pageSize, "", expandSql, orderStr, " order by f.PLCREATETIME desc", pluseroid);
	}

	public long queryMyTraceProcessCount(String pluseroid, String expandSql) throws VCIError {
		return count(MY_TRACE, "f.PLEXECUTIONID", "", expandSql, pluseroid);
	}

	/**
	 * Running instances where the user is applicant or creator. The user id is bound twice.
	 */
	private static final String CONTROL = "select f.PLOID, f.PROCESSNAME, f.PLEXECUTIONID, f.PLAPPLICANT, f.PLCREATETIME, f.PLEXECUTIONID PI_ from PLFLOWINSTANCE f"
			+ " where f.PLEXECUTIONID in (select e.ID_ from JBPM4_EXECUTION e) and (f.PLAPPLICANT = ? or f.PLCREATOR = ?)";

	public FlowTaskInfo[] getProcessControlByUserId(String pluseroid, int first, int pagesize, String taskType, String querySQL) throws VCIError {
		return list(CONTROL, "f.PLEXECUTIONID", first, pagesize, taskType, querySQL, "", "", pluseroid, pluseroid);
	}

	public long queryProcessControlCount(String pluser, String taskType) throws VCIError {
		return count(CONTROL, "f.PLEXECUTIONID", taskType, "", pluser, pluser);
	}

	/**
	 * Open tasks whose node is listed in PLTASKCC for the same deployment, linked through the
	 * process definition id. PLCC is matched with like '%user%', so u1 matches a value "u1,u2".
	 */
	private static final String CC = TASK_COLS + "where t.PROCINST_ in (select e.ID_ from JBPM4_EXECUTION e, PLPROCESSTEMPLATE p, PLTASKCC c"
			+ " where c.PLJBPMDEPLOYMENTID = p.PLJBPMDEPLOYMENTID and e.PROCDEFID_ = p.PLJBPMPROCESSDEFINITIONID and c.PLTASKNAME = t.NAME_ and c.PLCC like ?)";

	public FlowTaskInfo[] getCCTaskByUserId(String pluseroid, int first, int pageSize) throws VCIError {
		// This list does not go through filter, so no task type, extra condition or custom order
		// applies.
		return taskInfos(page(CC, first, pageSize, "%" + pluseroid + "%"));
	}

	public long queryCCTaskCount(String pluser) throws VCIError {
		return count(CC, "%" + pluser + "%");
	}

	/**
	 * values：流程名称、任务名称、办理人（空串不过滤）；objectId 非空时只取带该业务对象的流程
	 */
	private String condition(String[] values, String objectId, List<Object> args) {
		// values are positional: 0 process name and 1 task name, both matched with like '%v%', and
		// 2 the exact assignee. Extra entries are ignored. Example: {"", "Review", "u1"} adds the
		// task-name and assignee filters with args "%Review%" and "u1".
		StringBuilder sb = new StringBuilder(TASK_COLS + "where 1 = 1");
		String[] cols = { "t.PROCINST_ in (select f.PLEXECUTIONID from PLFLOWINSTANCE f where f.PROCESSNAME like ?)", "t.NAME_ like ?", "t.ASSIGNEE_ = ?" };
		for (int i = 0; values != null && i < values.length && i < cols.length; i++) {
			if (values[i] != null && !"".equals(values[i])) {
				sb.append(" and ").append(cols[i]);
				args.add(i < 2 ? "%" + values[i] + "%" : values[i]);
			}
		}
		if (objectId != null && !"".equals(objectId)) {
			sb.append(" and t.PROCINST_ in (select o.PLEXECUTIONID from PLFLOWOBJECT o where o.PLOBJECTID = ?)");
			args.add(objectId);
		}
		return sb.toString();
	}

	public FlowTaskInfo[] getTaskByCondition(String[] values, int first, int pagesize, String objectId) throws VCIError {
		List<Object> args = new ArrayList<Object>();
		String s = condition(values, objectId, args);
		return taskInfos(page(s, first, pagesize, args.toArray()));
	}

	public long queryFlowTaskCount(String[] values, String objectId, boolean flag) throws VCIError {
		List<Object> args = new ArrayList<Object>();
		String s = condition(values, objectId, args);
		return count(s, args.toArray());
	}

	public String searchComplateTask(String[] param) throws VCIError {
		List<Object> args = new ArrayList<Object>();
		String s = condition(param, null, args);
		StringBuilder ids = new StringBuilder();
		// pageSize 0 fetches every match. The ids are joined with commas, and no match gives ''.
		for (Object[] r : page(s, 0, 0, args.toArray())) {
			ids.append(ids.length() == 0 ? "" : ",").append(nvl(r[0]));
		}
		return ids.toString();
	}

	public FlowTaskInfo getFlowTaskInfo(String executionid, String taskid) throws VCIError {
		// Only the task id selects the row. An id with no open task is refused with 410150.
		FlowTaskInfo[] infos = taskInfos(page(TASK_COLS + "where t.DBID_ = ?", 0, 0, taskid));
		if (infos.length == 0) {
			throw new VCIError("410150", new String[] { taskid });
		}
		return infos[0];
	}

	public FlowTaskInfo[] getFlowTaskInfoByDataId(String dataId, String tableName) throws VCIError {
		// Open tasks of every instance linked to the business object through PLFLOWOBJECT.
		return taskInfos(page(TASK_COLS + "where t.PROCINST_ in (select o.PLEXECUTIONID from PLFLOWOBJECT o where o.PLOBJECTID = ?)", 0, 0, dataId));
	}

	public String[] getFlowTaskInfoByDataIds(String[] dataIds, String tableName) throws VCIError {
		List<String> ids = new ArrayList<String>();
		for (String d : dataIds) {
			// Task ids are collected object by object, so a task linked to two listed objects
			// appears twice.
			for (FlowTaskInfo f : getFlowTaskInfoByDataId(d, tableName)) {
				ids.add(f.id);
			}
		}
		return ids.toArray(new String[0]);
	}

	// ------------------------------------------------------------------ 任务委托

	private TasksAssignedInfo toInfo(TasksAssigned t) {
		// Null times become 0 and text fields become '', so the struct never holds null text.
		TasksAssignedInfo info = new TasksAssignedInfo();
		info.id = nvl(t.getId());
		info.userName = nvl(t.getUserName());
		info.assignedName = nvl(t.getAssignedName());
		info.startTime = t.getStartTime() == null ? 0 : t.getStartTime().getTime();
		info.endTime = t.getEndTime() == null ? 0 : t.getEndTime().getTime();
		info.isTrue = nvl(t.getIsTrue());
		info.desc = nvl(t.getDesc());
		info.createUser = nvl(t.getCreateUser());
		info.createTime = t.getCreateTime() == null ? 0 : t.getCreateTime().getTime();
		return info;
	}

	public boolean saveOrUpdateTasksAssigned(TasksAssignedInfo info) throws VCIError {
		TasksAssigned t = new TasksAssigned();
		// An empty id gets a new one, so merge inserts a row; an existing id makes merge update
		// that row. Create user and create time are reset to the current user and now on every
		// save.
		t.setId(info.id == null || "".equals(info.id) ? ObjectUtility.getNewObjectID36() : info.id);
		t.setUserName(info.userName);
		t.setAssignedName(info.assignedName);
		t.setStartTime(new Date(info.startTime));
		t.setEndTime(new Date(info.endTime));
		t.setIsTrue(info.isTrue);
		t.setDesc(info.desc);
		t.setCreateUser(userName());
		t.setCreateTime(new Date());
		new TasksAssignedDaoImpl().merge(t);
		return true;
	}

	public TasksAssignedInfo getTasksAssignedByUserName(String userName) throws VCIError {
		TasksAssignedInfo[] all = getAllTasksAssignedByUserName(userName);
		// When there is no delegation, the result is built from an empty TasksAssigned: '' strings
		// and 0 times rather than null.
		return all.length == 0 ? toInfo(new TasksAssigned()) : all[0];
	}

	public TasksAssignedInfo[] getAllTasksAssignedByUserName(String userName) throws VCIError {
		List<TasksAssigned> list = hql("from TasksAssigned t where t.userName = ? order by t.createTime desc", userName);
		TasksAssignedInfo[] infos = new TasksAssignedInfo[list.size()];
		for (int i = 0; i < infos.length; i++) {
			infos[i] = toInfo(list.get(i));
		}
		return infos;
	}

	public TasksAssignedInfo[] getTasksAssignedByPageing(LongHolder total, QueryParamInfo queryParamInfo) throws VCIError {
		// customQueryString 是调用方附加的条件（别名 t）
		String where = queryParamInfo.customQueryString == null || "".equals(queryParamInfo.customQueryString.trim()) ? ""
				: " where (" + queryParamInfo.customQueryString + ")";
		// total counts every matching row, while the page holds at most pageSize rows. The HQL
		// count comes back as a Number and is read through longValue.
		total.value = ((Number) hql("select count(*) from TasksAssigned t" + where).get(0)).longValue();
		Query q = HibernateSessionFactory.getSession().createQuery("from TasksAssigned t" + where + " order by t.createTime desc");
		// Example: pageIndex 2 and pageSize 15 skip 15 rows. A pageIndex below 1 behaves like 1.
		q.setFirstResult((Math.max(queryParamInfo.pageIndex, 1) - 1) * queryParamInfo.pageSize);
		q.setMaxResults(queryParamInfo.pageSize);
		@SuppressWarnings("unchecked")
		List<TasksAssigned> list = q.list();
		TasksAssignedInfo[] infos = new TasksAssignedInfo[list.size()];
		for (int i = 0; i < infos.length; i++) {
			infos[i] = toInfo(list.get(i));
		}
		return infos;
	}

	public boolean deleteTasksAssignedByUserName(String[] userName) throws VCIError {
		for (String u : userName) {
			// One delete per user name. A name with no rows is skipped silently, and the result is
			// always true.
			new TasksAssignedDaoImpl().createQuery("delete TasksAssigned t where t.userName = ?", new Object[] { u });
		}
		return true;
	}

	public boolean deleteTasksAssignedByIds(String[] ids) throws VCIError {
		for (String id : ids) {
			// Deletes by id one at a time. Unknown ids change nothing and still return true.
			new TasksAssignedDaoImpl().createQuery("delete TasksAssigned t where t.id = ?", new Object[] { id });
		}
		return true;
	}
}
