/*
 * Forms the base for jBPM event listeners that act on business objects. notify captures the
 * execution, its process instance and the process variables "objId" and "boType" into fields, then
 * hands off to the subclass's doEvent. Subclasses then read those fields, or call
 * getBusinessObjects, which fetches the objects in one batch using the captured ids and type.
 */
package com.taltatro.server.workflow.event;

import com.taltatro.common.log.ServerWithLog4j;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.server.base.utility.ServerServiceProvider;

import java.io.Serializable;

import org.jbpm.api.listener.EventListener;
import org.jbpm.api.listener.EventListenerExecution;
import org.jbpm.api.model.OpenProcessInstance;

public abstract class BaseEvent implements EventListener, Serializable {

	private static final long serialVersionUID = 7558509386989455685L;

	private EventListenerExecution ele = null;
	private OpenProcessInstance opi = null;
	private String[] objIds = null;
	private String btmName = null;

	/**
	 * The fields are set before doEvent so that the subclass sees this execution's values. Any
	 * exception is logged through ServerWithLog4j and rethrown unchanged, so jBPM still sees the
	 * failure.
	 */
	public void notify(EventListenerExecution e) throws Exception {
		try {
			setEle(e);
			setOpi(e.getProcessInstance());
			// Both casts assume how the process was started: "objId" must hold a String[] and
			// "boType" a String, or a ClassCastException is logged and rethrown.
			setObjIds((String[]) e.getProcessInstance().getVariable("objId"));
			setBtmName((String) e.getProcessInstance().getVariable("boType"));
			doEvent(e);
		} catch (VCIError ex) {
			ServerWithLog4j.logger.error(ex);
			throw ex;
		} catch (Exception ex) {
			ServerWithLog4j.logger.error(ex);
			throw ex;
		}
	}

	public abstract void doEvent(EventListenerExecution e) throws Exception;

	/**
	 * Valid only after notify has filled objIds and btmName.
	 */
	public BusinessObject[] getBusinessObjects() throws VCIError {
		return ServerServiceProvider.getBOFService().getBatchBusinessObject(objIds, btmName);
	}

	public EventListenerExecution getEle() {
		return ele;
	}

	public void setEle(EventListenerExecution ele) {
		this.ele = ele;
	}

	public OpenProcessInstance getOpi() {
		return opi;
	}

	public void setOpi(OpenProcessInstance opi) {
		this.opi = opi;
	}

	public String[] getObjIds() {
		return objIds;
	}

	public void setObjIds(String[] objIds) {
		this.objIds = objIds;
	}

	public String getBtmName() {
		return btmName;
	}

	public void setBtmName(String btmName) {
		this.btmName = btmName;
	}

}
