/*
 * Variant of the lifecycle transfer that acts only when the process variable "intermit" is exactly
 * "true", the reverse of its parent's guard. It then moves every business object to the fixed
 * status "Editing". Routes are found with the inherited lookup in the first object's lifecycle,
 * and every object is released with an empty release status.
 */
package com.taltatro.server.workflow.event;

import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.corba.omd.lcm.TransitionVO;
import com.taltatro.server.base.utility.ServerServiceProvider;

import org.jbpm.api.listener.EventListenerExecution;

public class ReturnEditingStatus extends TransferStatus {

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
        // This overwrites the targetStatus field, so the value stays "Editing" on this instance
        // after the call.
        setTargetStatus("Editing");
        // 读取事务的业务对象列表
        BusinessObject[] bos = super.getBusinessObjects();
        // Needs at least one object; its lctId names the lifecycle that is searched for all
        // objects.
        String lcName = bos[0].lctId;

        // 设置业务对象的目标状态和释放状态
        TransitionVO[] vos = new TransitionVO[bos.length];
        String[] releaseStatus = new String[bos.length];

        // 目标状态
        String tagStatus = this.getTargetStatus();

        for (int i = 0; i < bos.length; i++) {
            // 寻找从当前状态到指定状态的目标状态VO
            TransitionVO targetTVO = getTransitionVO(lcName, bos[i].lcStatus, tagStatus);

            // 如果没找到，则抛出异常
            if (targetTVO == null) {
                throw new IllegalArgumentException(
                        "跃迁业务对象生命周期状态异常：'targetStatus' 的参数值 '" + tagStatus + "' 无效"
                                + "，在生命周期 '" + lcName + "' 里不存在。" + " 或者是生命周期里从 '" + bos[i].lcStatus
                                + "' 到 '" + tagStatus + "' 之间的连线不存在，无法进行跃迁!");
            }

            vos[i] = targetTVO;
            // Each object gets an empty release status, unlike the parent, which uses the
            // releaseStatus field.
            releaseStatus[i] = "";
        }

        ServerServiceProvider.getBOFService().batchTransferBusinessObjectAndRelease(bos, vos,
                releaseStatus);
    }
}
