/*
 * Moves the business objects of a workflow execution to a configured lifecycle status. doEvent
 * skips all work when the process variable "intermit" is "true". Otherwise it looks up, for each
 * object, the lifecycle route from its current status to targetStatus. It then submits all routes
 * to the BOF service in one batch, with releaseStatus repeated for every object. targetStatus and
 * releaseStatus are set through their setters, for example from listener configuration.
 */
package com.taltatro.server.workflow.event;

import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.corba.omd.lcm.LifeCycle;
import com.taltatro.corba.omd.lcm.TransitionVO;
import com.taltatro.server.base.utility.ServerServiceProvider;

import org.jbpm.api.listener.EventListenerExecution;

public class TransferStatus extends BaseEvent {

	private static final long serialVersionUID = -8638494241304071397L;

	private String targetStatus = "";

	private String releaseStatus = "";

	public String getTargetStatus() {
		return targetStatus;
	}

	public void setTargetStatus(String targetStatus) {
		this.targetStatus = targetStatus;
	}

	public String getReleaseStatus() {
		return releaseStatus;
	}

	public void setReleaseStatus(String releaseStatus) {
		this.releaseStatus = releaseStatus;
	}

	/**
	 * Only the exact lowercase string "true" counts; "TRUE", "yes" or a missing variable all
	 * return false. The null and empty checks are already covered by the final equals.
	 */
	protected boolean isIntermitting(EventListenerExecution e) {
		boolean res = false;
		String intermit = (String) e.getProcessInstance().getVariable("intermit");
		if (intermit != null && !"".equals(intermit) && "true".equals(intermit)) {
			res = true;
		}
		return res;
	}

	@Override
	public void doEvent(EventListenerExecution e) throws Exception {
		if (isIntermitting(e)) {
			return;
		} else {
			doEventDetail(e);
		}
	}

	/**
	 * Fails fast on a blank target before loading any objects.
	 */
	protected void doEventDetail(EventListenerExecution e) throws Exception {
		if (getTargetStatus() == null || "".equals(getTargetStatus())) {
			throw new IllegalArgumentException("跃迁业务对象生命周期状态异常：'targetStatus' 的参数值为 null 或 空");
		}
		BusinessObject[] bos = super.getBusinessObjects();
		// The lifecycle name comes from the first object only, so every object is resolved against
		// that one lifecycle. An empty object list fails here before any transfer.
		String lcName = bos[0].lctId;
		TransitionVO[] vos = new TransitionVO[bos.length];
		String[] releaseStatus = new String[bos.length];
		for (int i = 0; i < releaseStatus.length; i++) {
			// Example: two objects in status A and B with target C need routes A→C and B→C. If
			// either is missing, the whole batch is rejected and nothing is transferred.
			TransitionVO targetTVO = getTransitionVO(lcName, bos[i].lcStatus, this.getTargetStatus());
			if (targetTVO == null) {
				throw new IllegalArgumentException("跃迁业务对象生命周期状态异常：'targetStatus' 的参数值 '" + this.getTargetStatus() + "' 无效，在生命周期 '" + lcName
						+ "' 里不存在。" + " 或者是生命周期里从 '" + bos[i].lcStatus + "' 到 '"
						+ this.getTargetStatus() + "' 之间的连线不存在，无法进行跃迁!");
			}
			vos[i] = targetTVO;
			releaseStatus[i] = this.getReleaseStatus();
		}
		ServerServiceProvider.getBOFService().batchTransferBusinessObjectAndRelease(bos, vos,
				releaseStatus);
		return;
	}

	/**
	 * Returns null when either status is null, the lifecycle is not found, no route matches, or
	 * the lookup throws VCIError. The caller turns each of these into the same error. Statuses are
	 * trimmed, but route fields are compared exactly as stored.
	 */
	protected TransitionVO getTransitionVO(String lcName, String lcSrcStatus, String lcDestStatus) {
		if (lcSrcStatus == null || lcDestStatus == null) {
			return null;
		}
		lcSrcStatus = lcSrcStatus.trim();
		lcDestStatus = lcDestStatus.trim();

		try {
			LifeCycle lc = ServerServiceProvider.getOMDService().getLifeCycleService()
					.getLifeCycle(lcName);
			if (lc == null) {
				return null;
			}
			for (int i = 0; i < lc.routes.length; i++) {
				TransitionVO route = lc.routes[i];
				if (route.destination.equals(lcDestStatus) && route.source.equals(lcSrcStatus)) {
					return route;
				}
			}
			return null;
		} catch (VCIError e) {
			e.printStackTrace();
		}
		return null;
	}
}
