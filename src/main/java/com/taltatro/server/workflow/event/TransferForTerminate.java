/*
 * Reverses the parent's guard, so the transition to targetStatus with releaseStatus runs only when
 * "intermit" is exactly "true".
 */
package com.taltatro.server.workflow.event;

import org.jbpm.api.listener.EventListenerExecution;

public class TransferForTerminate extends TransferStatus {

    private static final long serialVersionUID = -626065249660347567L;

    @Override
    public void doEvent(EventListenerExecution e) throws Exception {
        if (isIntermitting(e)) {
            doEventDetail(e);
        }
    }

}
