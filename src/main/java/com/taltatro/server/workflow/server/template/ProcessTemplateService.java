/*
 * Answers questions about a deployed jBPM process by walking its JPDL XML. Templates are parsed
 * once per deployment and cached in WorkFlowCahe, and every node, transition and next-node query
 * goes back through getTemplate, so later calls cost only a cache lookup. The next-node search
 * follows transitions through decision, fork and join nodes to the nodes beyond them. Separate
 * lookups read flow business-data ids, the newest deployment of a key, and a category's templates
 * through Hibernate and the jBPM repository.
 */
package com.taltatro.server.workflow.server.template;

import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.workflow.data.ProcessDefinitionInfo;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.workflow.objects.ProcessTemplate;
import com.taltatro.server.workflow.server.JbpmEngine;
import com.taltatro.server.workflow.server.WorkFlowCahe;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jbpm.api.ProcessDefinition;
import org.jbpm.api.ProcessDefinitionQuery;
import org.jbpm.api.RepositoryService;

/**
 * 流程模板：读取已部署流程的 JPDL 模型（任务、连线、下一节点），以及流程定义与流程所带业务数据的查询
 */
public class ProcessTemplateService {

	/**
	 * 流程模板文档，先取缓存，没有时从部署的 *.jpdl.xml 资源读取并放入缓存
	 */
	public Document getTemplate(String jbpmDeploymentId) throws VCIError {
		Document doc = WorkFlowCahe.getTemplateMap().get(jbpmDeploymentId);
		return doc != null ? doc : readTemplate(jbpmDeploymentId);
	}

	/**
	 * 从部署的 *.jpdl.xml 资源读取流程模板并放入缓存（不经过缓存的初始化，供其调用）
	 */
	public Document readTemplate(String jbpmDeploymentId) throws VCIError {
		Document doc;
		RepositoryService rs = JbpmEngine.getProcessEngine().getRepositoryService();
		// Only the first resource ending in .jpdl.xml is parsed. A deployment with none raises
		// 410100 with the deployment id, and a parse failure raises 410100 with the parser
		// message.
		for (String name : rs.getResourceNames(jbpmDeploymentId)) {
			if (name.endsWith(".jpdl.xml")) {
				try (InputStream in = rs.getResourceAsStream(jbpmDeploymentId, name)) {
					SAXReader saxr = new SAXReader();
					// External entities are turned off, so parsing the JPDL cannot pull in outside
					// files or URLs.
					saxr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					saxr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					doc = saxr.read(in);
				} catch (Exception e) {
					throw new VCIError("410100", new String[] { e.getMessage() });
				}
				// The document is cached only after a successful parse, so a failure is retried on
				// the next call.
				WorkFlowCahe.setMap(jbpmDeploymentId, doc);
				return doc;
			}
		}
		throw new VCIError("410100", new String[] { jbpmDeploymentId });
	}

	/**
	 * 按名称取节点，没有时返回 null
	 */
	public Element getNode(String jbpmDeploymentId, String name) throws VCIError {
		// Only direct children of the root are searched, and the first element whose name
		// attribute matches wins; a null name always yields null.
		for (Object o : getTemplate(jbpmDeploymentId).getRootElement().elements()) {
			Element e = (Element) o;
			if (name != null && name.equals(e.attributeValue("name"))) {
				return e;
			}
		}
		return null;
	}

	/**
	 * 获取流程中所有任务节点的名称
	 */
	public String[] getAllTaskNames(String jbpmDeploymentId) throws VCIError {
		List<String> names = new ArrayList<String>();
		for (Object o : getTemplate(jbpmDeploymentId).getRootElement().elements("task")) {
			names.add(((Element) o).attributeValue("name"));
		}
		return names.toArray(new String[0]);
	}

	/**
	 * 节点的出口连线名称
	 */
	public String[] getOutcomes(String jbpmDeploymentId, String taskName) throws VCIError {
		List<String> names = new ArrayList<String>();
		for (Element t : getTransitions(jbpmDeploymentId, taskName, null)) {
			// A transition without a name attribute is reported as an empty string, which keeps
			// this array aligned with getTransitions.
			names.add(t.attributeValue("name") == null ? "" : t.attributeValue("name"));
		}
		return names.toArray(new String[0]);
	}

	/**
	 * 节点的出口连线；outcome 为空时取全部，否则取同名的连线
	 */
	public List<Element> getTransitions(String jbpmDeploymentId, String taskName, String outcome) throws VCIError {
		List<Element> res = new ArrayList<Element>();
		Element node = getNode(jbpmDeploymentId, taskName);
		// An unknown task name yields an empty list, not an error.
		if (node == null) {
			return res;
		}
		for (Object o : node.elements("transition")) {
			Element t = (Element) o;
			// A null outcome and an empty outcome both mean all transitions.
			if (outcome == null || "".equals(outcome) || outcome.equals(t.attributeValue("name"))) {
				res.add(t);
			}
		}
		return res;
	}

	/**
	 * 沿 outcome 连线到达的下一批节点（任务、子流程、结束节点）；途经的判断、分支、汇聚节点继续向后找
	 */
	public List<Element> getNextNodes(String jbpmDeploymentId, String taskName, String outcome) throws VCIError {
		List<Element> res = new ArrayList<Element>();
		// This set is shared across all starting transitions, so a node reached by two paths is
		// returned once and cycles through gateways end.
		Set<String> seen = new LinkedHashSet<String>();
		for (Element t : getTransitions(jbpmDeploymentId, taskName, outcome)) {
			collectNext(jbpmDeploymentId, t.attributeValue("to"), res, seen);
		}
		return res;
	}

	private void collectNext(String jbpmDeploymentId, String name, List<Element> res, Set<String> seen) throws VCIError {
		// Set.add returns false for a name already visited, which stops repeats and loops.
		if (!seen.add(name)) {
			return;
		}
		Element node = getNode(jbpmDeploymentId, name);
		// Targets that name no node are dropped silently.
		if (node == null) {
			return;
		}
		String type = node.getName();
		// Gateway nodes are passed through. For example, A leads to decision D, and D leads to
		// task B and end E; the result is [B, E] in transition order. Any other element type,
		// including end and sub-process nodes, is collected.
		if ("decision".equals(type) || "fork".equals(type) || "join".equals(type)) {
			for (Object o : node.elements("transition")) {
				collectNext(jbpmDeploymentId, ((Element) o).attributeValue("to"), res, seen);
			}
		} else {
			res.add(node);
		}
	}

	/**
	 * 下一批任务节点的名称
	 */
	public String[] getNextTaskNames(String jbpmDeploymentId, String taskName, String outcome) throws VCIError {
		List<String> names = new ArrayList<String>();
		for (Element e : getNextNodes(jbpmDeploymentId, taskName, outcome)) {
			// Next nodes that are not tasks, such as end or sub-process nodes, are filtered out.
			if ("task".equals(e.getName())) {
				names.add(e.attributeValue("name"));
			}
		}
		return names.toArray(new String[0]);
	}

	/**
	 * 开始节点之后的第一个任务节点，没有时返回 null
	 */
	public Element getFirstTask(String jbpmDeploymentId) throws VCIError {
		Element start = getTemplate(jbpmDeploymentId).getRootElement().element("start");
		if (start == null) {
			return null;
		}
		// The search starts from the start node's outgoing transitions. The first task in
		// transition order is returned, so an end node reached earlier is skipped.
		for (Element e : getNextNodes(jbpmDeploymentId, start.attributeValue("name"), null)) {
			if ("task".equals(e.getName())) {
				return e;
			}
		}
		return null;
	}

	/**
	 * 流程实例所带业务数据的 id（plflowobject）
	 */
	@SuppressWarnings("unchecked")
	public String[] getDataId(String executionId) {
		// This is native SQL on plflowobject; String.valueOf turns whatever column type the driver
		// returns into text.
		List<Object> list = HibernateSessionFactory.getSession()
				.createSQLQuery("select t.plobjectid from plflowobject t where t.plexecutionid = ?")
				.setString(0, executionId).list();
		String[] ids = new String[list.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = String.valueOf(list.get(i));
		}
		return ids;
	}

	/**
	 * 流程 key 的最新版本的部署id，没有时返回空串
	 */
	public String getDepolymentID(String processDefinitionKey) {
		List<ProcessDefinition> pds = JbpmEngine.getProcessEngine().getRepositoryService()
				.createProcessDefinitionQuery().processDefinitionKey(processDefinitionKey)
				.orderDesc(ProcessDefinitionQuery.PROPERTY_VERSION).list();
		return pds.isEmpty() ? "" : pds.get(0).getDeploymentId();
	}

	/**
	 * 流程分类下的流程定义
	 */
	@SuppressWarnings("unchecked")
	public List<ProcessDefinitionInfo> getProcessDefinitions(String processCategoryId) {
		List<ProcessTemplate> list = HibernateSessionFactory.getSession()
				.createQuery("from ProcessTemplate t where t.categoryId = ? order by t.createTime")
				.setString(0, processCategoryId).list();
		List<ProcessDefinitionInfo> infos = new ArrayList<ProcessDefinitionInfo>();
		for (ProcessTemplate t : list) {
			infos.add(toInfo(t));
		}
		return infos;
	}

	/**
	 * 流程模板转为传输对象，null 转为空串
	 */
	public static ProcessDefinitionInfo toInfo(ProcessTemplate t) {
		ProcessDefinitionInfo info = new ProcessDefinitionInfo();
		info.id = nvl(t.getId());
		info.name = nvl(t.getName());
		info.key = nvl(t.getProcessKey());
		info.version = t.getVersion();
		info.jbpmDeploymentId = nvl(t.getJbpmDeploymentId());
		info.jbpmProcessDefinitionId = nvl(t.getJbpmProcessDefinitionId());
		info.categoryId = nvl(t.getCategoryId());
		info.status = t.getStatus();
		info.desc = nvl(t.getDesc());
		info.createUser = nvl(t.getCreateUser());
		// A null create time is sent as 0 epoch milliseconds.
		info.createTime = t.getCreateTime() == null ? 0 : t.getCreateTime().getTime();
		return info;
	}

	private static String nvl(String s) {
		return s == null ? "" : s;
	}
}
