package org.jbpm.api.task;

import java.util.Date;

/** Stand-in for jBPM 4 (Task): only the members the platform calls; see org.jbpm.pvm.internal.EngineImpl. */
public interface Task {
	String getId();
	String getName();
	String getDescription();
	String getAssignee();
	Date getCreateTime();
	String getExecutionId();
	String getActivityName();
	String getSuperTaskId();
	void setAssignee(String assignee);
}
