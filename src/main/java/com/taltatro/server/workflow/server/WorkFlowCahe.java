/*
 * Keeps a process-wide map from jBPM deployment id to workflow template document. The first read
 * of an empty map walks every process definition under each category returned for "root" and asks
 * ProcessCustomDelegate to load its template. setMap adds or replaces entries. Both public methods
 * synchronize on the class, so loading and writing do not overlap.
 */
package com.taltatro.server.workflow.server;

import com.taltatro.common.log.ServerWithLog4j;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.workflow.data.ProcessCategoryInfo;
import com.taltatro.corba.workflow.data.ProcessDefinitionInfo;
import com.taltatro.server.workflow.server.delegate.ProcessCustomDelegate;

import java.util.HashMap;
import java.util.Map;

import org.dom4j.Document;

public class WorkFlowCahe {
	
	private static  Map<String, Document> templateMap = new HashMap<String, Document>();
	
	public static synchronized Map<String, Document> getTemplateMap() {
		// The map is reloaded whenever it is empty, so if loading adds nothing, every later call
		// tries again.
		if (templateMap.isEmpty()) {
			initTemplateMap();
		}
		return templateMap;
	}

	private static void initTemplateMap() {
		// reads the field directly; going through getTemplateMap() here would recurse endlessly
		if (null != templateMap && templateMap.size() == 0) {
			ProcessCustomDelegate delegate = new ProcessCustomDelegate();
			try {
				ProcessCategoryInfo[] processCategories = delegate.getProcessCategories("root");
				for (ProcessCategoryInfo pc : processCategories) {
					String id = pc.id;
					ProcessDefinitionInfo[] processDefinitions = delegate.getProcessDefinitions(id);
					for (ProcessDefinitionInfo pf : processDefinitions) {
						String jbpmDeploymentId = pf.jbpmDeploymentId;
						delegate.loadWorkFlowTemplate(jbpmDeploymentId);
					}
				}
			} catch (VCIError e) {
				ServerWithLog4j.logger.error("initTemplateMap error", e);	
			}
		}
	}
	
	public static synchronized void setMap(String jbpmDeploymentId, Document doc) {
		WorkFlowCahe.templateMap.put(jbpmDeploymentId, doc);
	}
}
