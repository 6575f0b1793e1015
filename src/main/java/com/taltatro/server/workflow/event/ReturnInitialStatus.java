/*
 * Acts only when "intermit" is exactly "true", and returns each business object to the start state
 * of its own lifecycle. It loads all lifecycles once, indexes them by id, and finds each object's
 * route from its current status to that lifecycle's startState in the loaded definition, so no
 * service call is made per object. Any object without a lifecycle or a route throws before the
 * batch transfer, which passes an empty release status for every object.
 */
package com.taltatro.server.workflow.event;

import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.corba.omd.lcm.LifeCycle;
import com.taltatro.corba.omd.lcm.LifeCycleServicePrx;
import com.taltatro.corba.omd.lcm.TransitionVO;
import com.taltatro.server.base.utility.ServerServiceProvider;

import java.util.HashMap;
import java.util.Map;

import org.jbpm.api.listener.EventListenerExecution;

/**
 * @description: 跃迁为初始状态类
 */
public class ReturnInitialStatus extends TransferStatus {
	private static final long serialVersionUID = -8416047141287575412L;

	@Override
	protected boolean isIntermitting(EventListenerExecution e) {
		boolean res = false;
		String intermit = (String) e.getProcessInstance().getVariable("intermit");
		if (intermit != null && (!"".equals(intermit)) && "true".equals(intermit)) {
			res = true;
		}
		return res;
	}

	@Override
	public void doEvent(EventListenerExecution e) throws Exception {
		if (isIntermitting(e)) {
			doEventDetail(e);
		}
	}

	@Override
	protected void doEventDetail(EventListenerExecution e) throws Exception {
		setTargetStatus("Editing");
		// 读取事务的业务对象列表
		BusinessObject[] bos = super.getBusinessObjects();
		String lcName = bos[0].lctId;

		// 设置业务对象的目标状态和释放状态
		TransitionVO[] vos = new TransitionVO[bos.length];
		String[] releaseStatus = new String[bos.length];

		// 目标状态
		String tagStatus = "Editing";

        LifeCycleServicePrx lcService = ServerServiceProvider.getOMDService().getLifeCycleService();
        LifeCycle[] lcs = lcService.getLifeCycles();
        // Keyed by lifecycle id; if two lifecycles share an id, the later one in the array
        // replaces the earlier one.
        Map<String,LifeCycle> mapLC = new HashMap<>();
        for (LifeCycle lc : lcs) {
            mapLC.put(lc.id,lc);
        }
		// 直接跳到各自生命周期的初始状态
		for (int i = 0; i < bos.length; i++) {
		    LifeCycle lc = mapLC.get(bos[i].lctId);
		    if(lc==null){
		        throw new IllegalArgumentException( "对象生命周期模型定义异常，没找到对应的生命周期模型定义信息");
		    }
		    // The target differs per object. For example, an object whose lifecycle starts at
		    // "Draft" is routed from its current status, say "Released", to "Draft".
		    tagStatus=lc.startState;
			// 寻找从当前状态到指定状态的目标状态VO
            TransitionVO targetTVO = getTransitionVO(lc, bos[i].lcStatus, tagStatus);

			// 如果没找到，则抛出异常
			if (targetTVO == null) {
				throw new IllegalArgumentException(
						"跃迁业务对象生命周期状态异常：'targetStatus' 的参数值 '" + tagStatus + "' 无效"
								+ "，在生命周期 '" + lcName + "' 里不存在。" + " 或者是生命周期里从 '" + bos[i].lcStatus
								+ "' 到 '" + tagStatus + "' 之间的连线不存在，无法进行跃迁!");
			}

			vos[i] = targetTVO;
			releaseStatus[i] = "";
		}
		ServerServiceProvider.getBOFService().batchTransferBusinessObjectAndRelease(bos, vos,
				releaseStatus);
	}
	
	/**
     * 根据源状态和目标状态，从指定的生命周期中查找对应的VO对象
     *
     * @param strLcsSrc：起始状态
     * @param strLcsDest：目标状态
     * @return TransitionVO
     */
    protected TransitionVO getTransitionVO(LifeCycle lc, String strLcsSrc, String strLcsDest) {
        // Returns null for a null lifecycle or status, or when no route matches; the first match
        // in array order wins.
        if (null != lc && null != strLcsSrc && null != strLcsDest) {
            int i = 0;

            // 去掉空格
            strLcsSrc = strLcsSrc.trim();
            strLcsDest = strLcsDest.trim();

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
        } else {
            return null;
        }
    }
}
