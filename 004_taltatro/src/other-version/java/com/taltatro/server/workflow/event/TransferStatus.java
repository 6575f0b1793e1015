/*
 * Lifecycle-transition listener that acts when the process variable "intermit" is not "true". It
 * then moves every business object of the process to targetStatus in one batch call, tagging each
 * object with releaseStatus. Each object's route is looked up in the lifecycle named by the first
 * object's lctId. All routes are resolved before the batch call, so one missing route stops the
 * whole transfer.
 */
package com.taltatro.server.workflow.event;

import com.taltatro.corba.common.PLException;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.corba.omd.lcm.LifeCycle;
import com.taltatro.corba.omd.lcm.TransitionVO;
import com.taltatro.server.base.utility.ServerServiceProvider;

import org.jbpm.api.listener.EventListenerExecution;

/**
 * @description: 生命周期跃迁事件类
 */
public class TransferStatus extends BaseEvent {
	private static final long serialVersionUID = -8638494241304071397L;

	/**
	 * Empty by default, and doEventDetail rejects a null or empty value, so it must be set before
	 * the event fires.
	 */
	private String targetStatus = "";

	private String releaseStatus = "";

	// get , set 方法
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
	 * 是否在流程中间
	 * 
	 * @return
	 */
	protected boolean isIntermitting(EventListenerExecution e) {
		boolean res = false;
		String intermit = (String) e.getProcessInstance().getVariable("intermit");
		// Matching is exact and case-sensitive: null, "", "TRUE" and "yes" all count as not
		// intermitting.
		if (intermit != null && (!"".equals(intermit)) && "true".equals(intermit)) {
			res = true;
		}
		return res;
	}

	@Override
	public void doEvent(EventListenerExecution e) throws Exception {
		if (!isIntermitting(e)) {
			doEventDetail(e);
		}
	}

	/**
	 * 跃迁生命周期信息
	 */
	protected void doEventDetail(EventListenerExecution e) throws Exception {
		// 验证目标状态是否为空
		if (getTargetStatus() == null || "".equals(getTargetStatus())) {
			throw new IllegalArgumentException("跃迁业务对象生命周期状态异常：'targetStatus' 的参数值为 null 或 空");
		}

		// 读取事务的业务对象列表
		BusinessObject[] bos = super.getBusinessObjects();
		// At least one object is required here, and the first object's lifecycle is used for every
		// object in the batch.
		String lcName = bos[0].lctId;

		// 设置业务对象的目标状态和释放状态
		TransitionVO[] vos = new TransitionVO[bos.length];
		String[] releaseStatus = new String[bos.length];

		for (int i = 0; i < releaseStatus.length; i++) {
			// 寻找从当前状态到指定状态的目标状态VO
			TransitionVO targetTVO = getTransitionVO(lcName, bos[i].lcStatus, this.getTargetStatus());

			// 验证是否找到
			if (targetTVO == null) {
				throw new IllegalArgumentException(
						"跃迁业务对象生命周期状态异常：'targetStatus' 的参数值 '" + this.getTargetStatus() + "' 无效"
								+ "，在生命周期 '" + lcName + "' 里不存在。" + " 或者是生命周期里从 '" + bos[i].lcStatus
								+ "' 到 '" + this.getTargetStatus() + "' 之间的连线不存在，无法进行跃迁!");
			}

			vos[i] = targetTVO;
			// Every object gets the same release status.
			releaseStatus[i] = this.getReleaseStatus();
		}

		// 调用接口中批量跃迁业务对象生命周期状态的方法
		ServerServiceProvider.getBOFService().batchTransferBusinessObjectAndRelease(bos, vos,
				releaseStatus);
	}

	/**
	 * 根据源状态和目标状态，从生命周期服务读取的生命周期定义中查找对应的VO对象
	 *
	 * @param strLcsSrc：起始状态
	 * @param strLcsDest：目标状态
	 * @return TransitionVO
	 */
	protected TransitionVO getTransitionVO(String lcName, String strLcsSrc, String strLcsDest) {
		// Returns null for a null source or destination, a missing lifecycle, no matching route,
		// or a PLException raised by the lookup.
		if (null != strLcsSrc && null != strLcsDest) {
			int i = 0;

			// 去掉空格
			strLcsSrc = strLcsSrc.trim();
			strLcsDest = strLcsDest.trim();

			try {
				LifeCycle lc = ServerServiceProvider.getOMDService().getLifeCycleService()
						.getLifeCycle(lcName);

				if (lc == null) {
					return null;
				}

				// 遍历生命周期定义，选择目标
				for (i = 0; i < lc.routes.length; i++) {
					TransitionVO route = lc.routes[i];

					// 找到匹配的，则返回
					if (route.destination.equals(strLcsDest) && route.source.equals(strLcsSrc)) {
						return route;
					}
				}

				// 找不到匹配的，返回 null
				return null;
			} catch (PLException e) {
				e.printStackTrace();
			}
		}

		return null;
	}
}
