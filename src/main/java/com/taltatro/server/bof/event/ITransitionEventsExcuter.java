package com.taltatro.server.bof.event;

import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.corba.omd.lcm.TransitionVO;

/**
 * 描述：转换事件执行者接口类。 <p>
 */
public interface ITransitionEventsExcuter {
    /**
     * 功能描述：执行。
     * 执行状态转换定义的事件
     *
     * @param transitionVO 状态转换扩展属性
     * @param bo 业务对象
     */
    public void excute(TransitionVO transitionVO, BusinessObject bo);


}
