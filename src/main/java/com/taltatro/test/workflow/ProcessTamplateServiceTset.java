/*
 * Walks the workflow template services from the command line. It fetches the categories under
 * "root", lists the process definitions of the first category, then prints every task name of the
 * first definition's jBPM deployment.
 */
package com.taltatro.test.workflow;

import com.taltatro.corba.workflow.data.ProcessDefinitionInfo;
import com.taltatro.server.workflow.objects.ProcessCategory;
import com.taltatro.server.workflow.server.template.ProcessCustomService;
import com.taltatro.server.workflow.server.template.ProcessTemplateService;

import java.util.List;

public class ProcessTamplateServiceTset {
	public static void main(String[] args) {
		ProcessTemplateService s = new ProcessTemplateService();
		ProcessCustomService s1=new ProcessCustomService();
		List<ProcessCategory> processCategories = s1.getProcessCategories("root");
		// An empty category list throws here, outside the try block and so uncaught. An empty
		// definition list throws inside the try and is printed.
		List<ProcessDefinitionInfo> processDefinitions2 = s.getProcessDefinitions(
				processCategories.get(0).getId());
		try {
			// Task names are looked up by the definition's jBPM deployment id, not by its own id.
			String[] allTaskNames = s.getAllTaskNames(processDefinitions2.get(0).jbpmDeploymentId);
			for (String name : allTaskNames) {
				System.out.println(name);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

}
