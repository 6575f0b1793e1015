/*
 * Base jBPM event listener: each notify captures the execution and its process instance, reads the
 * "objId" ids and the "boType" type name from process variables, and then passes control to the
 * subclass's doEvent. The fields are filled before doEvent runs, so subclasses can call
 * getBusinessObjects inside doEvent to batch-read those objects. Any exception is logged and
 * rethrown unchanged, so the workflow engine still sees the failure.
 */
package com.taltatro.server.workflow.event;

import com.taltatro.common.log.ServerWithLog4j;
import com.taltatro.corba.common.PLException;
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
     * 事件监听入口函数
     */
    public void notify(EventListenerExecution e) throws Exception {
        try {
            setEle(e);
            setOpi(e.getProcessInstance());
            // The "objId" variable must hold a String array. Any other type fails this cast with a
            // ClassCastException, which is logged and rethrown below.
            setObjIds((String[]) e.getProcessInstance().getVariable("objId"));
            setBtmName((String) e.getProcessInstance().getVariable("boType"));

            doEvent(e);
        } catch (PLException ex) {
            ServerWithLog4j.logger.error(ex);
            throw ex;
        } catch (Exception ex) {
            ServerWithLog4j.logger.error(ex);
            throw ex;
        }
    }

    public abstract void doEvent(EventListenerExecution e) throws Exception;

    public BusinessObject[] getBusinessObjects() throws PLException {
        // Depends on objIds and btmName, which notify sets. Before notify runs, both are null.
        return ServerServiceProvider.getBOFService().batchReadBusinessObject(objIds, btmName);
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
