/*
 * Runs when the jBPM event fires: it reads the outcome, user, deployment, object-id and type
 * variables from the process instance and builds a UserEntity from the user's name, IP address and
 * module.
 */
package com.taltatro.server.workflow.server.event.event617;

import com.taltatro.common.objects.UserEntity;

import org.jbpm.api.listener.EventListener;
import org.jbpm.api.listener.EventListenerExecution;
import org.jbpm.api.model.OpenProcessInstance;

public class GroupListener implements EventListener {

	private static final long serialVersionUID = 1L;

	public void notify(EventListenerExecution eventListenerExecution)
			throws Exception {
		OpenProcessInstance processInstance = eventListenerExecution
				.getProcessInstance();
		// Each cast assumes the variable holds a String (or null); a value of another type makes
		// the cast throw a ClassCastException.
		String outcome = (String) processInstance.getVariable("OUTCOME");
		String userName = (String) processInstance.getVariable("userName");
		String userIP = (String) processInstance.getVariable("userIP");
		String userModule = (String) processInstance.getVariable("userModule");
		String deploymentId = (String) processInstance.getVariable("deploymentId");
		// Here the variable must hold a String array for the cast to work.
		String[] objectids = (String[]) eventListenerExecution.getProcessInstance().getVariable("objIds");
		String btmtype = (String) eventListenerExecution.getProcessInstance().getVariable("btmtype");
        UserEntity user = new UserEntity();
        user.setIp(userIP);
        user.setModule(userModule);
        user.setUserName(userName);
	}
}
