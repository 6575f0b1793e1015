/*
 * Holds one handling-page setting for a single outgoing transition of a task. A row belongs to
 * every task whose PLPROCESSTASK.PLTASKTYPEPROPERTY equals its taskProperty. It is selected by
 * transition name. getTrainsitionUrlPath in the delegate reads only its URL column through that
 * join.
 */
package com.taltatro.server.workflow.objects;

import java.io.Serializable;

/**
 * WF:流程任务的连线属性（表 PLPROCESSTASKPROPERTY）：某一连线的处理页面
 */
public class ProcessTaskProperty implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;//主键
	private String taskProperty;//属性组，对应 PLPROCESSTASK.PLTASKTYPEPROPERTY
	private String transitionName;//连线名称
	private String url;//处理页面

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTaskProperty() {
		return taskProperty;
	}

	public void setTaskProperty(String taskProperty) {
		this.taskProperty = taskProperty;
	}

	public String getTransitionName() {
		return transitionName;
	}

	public void setTransitionName(String transitionName) {
		this.transitionName = transitionName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
