/*
 * Holds a process-wide cache of dom4j workflow template documents keyed by jBPM deployment id.
 * getTemplateMap runs initTemplateMap whenever the map is empty. That walk visits every category
 * under "root" and each process definition in it, and asks ProcessCustomDelegate to load each
 * template. This class writes entries only in setMap, and both public methods lock on the class,
 * so a fill and an insertion never interleave.
 */
package com.taltatro.server.workflow.server;

import com.taltatro.common.log.ServerWithLog4j;
import com.taltatro.corba.common.PLException;
import com.taltatro.corba.workflow.data.ProcessCategoryInfo;
import com.taltatro.corba.workflow.data.ProcessDefinitionInfo;
import com.taltatro.server.workflow.server.delegate.ProcessCustomDelegate;

import java.util.HashMap;
import java.util.Map;

import org.dom4j.Document;

public class WorkFlowCahe {

	private static Map<String, Document> templateMap = new HashMap<String, Document>();

	/**
	 * The shared map itself is returned, not a copy, so callers read it outside this lock.
	 */
	public static synchronized Map<String, Document> getTemplateMap() {
		if (templateMap.isEmpty()) {
			initTemplateMap();
		}
		return templateMap;

	}

	private static void initTemplateMap() {
		if (templateMap != null && templateMap.size() == 0) {

			ProcessCustomDelegate delegate = new ProcessCustomDelegate();
			try {
				// 1.获取所有分类
				ProcessCategoryInfo[] processCategories = delegate.getProcessCategories("root");

				for (ProcessCategoryInfo pc : processCategories) {

					String id = pc.id;
					// 获取所有流程模板
					ProcessDefinitionInfo[] processDefinitions = delegate.getProcessDefinitions(id);

					for (ProcessDefinitionInfo pf : processDefinitions) {
						String jbpmDeploymentId = pf.jbpmDeploymentId;
						// 加载流程模板
						delegate.loadWorkFlowTemplate(jbpmDeploymentId);
					}

				}

			} catch (PLException e) {
				// A failure is logged and swallowed, so the map can stay empty and the next
				// getTemplateMap call repeats the whole walk.
				ServerWithLog4j.logger.error("initTemplateMap error", e);
			}

			

		}
	}

	public static synchronized void setMap(String jbpmDeploymentId, Document doc) {
		templateMap.put(jbpmDeploymentId, doc);

	}

}
