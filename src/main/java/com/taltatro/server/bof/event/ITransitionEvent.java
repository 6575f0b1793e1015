package com.taltatro.server.bof.event;

import com.taltatro.common.exception.VciException;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.corba.omd.lcm.TransitionVO;

/**
 * 描述：定义转换事件接口方法。 <p>
 * <p>
 */
public interface ITransitionEvent {


    /**
     * 功能描述：初始化。
     *
     * @param transitionVO 状态转换扩展属性
     * @param bo 业务对象
     * @throws VciException
     */
    public void init(TransitionVO transitionVO, BusinessObject bo) throws VciException;

    /**
     * 功能描述：服务。
     *
     * @throws VciException
     */
    public void Service() throws VciException;

    /**
     * 功能描述：事件中的资源销毁。
     *
     * @throws VciException
     */
    public void destroy() throws VciException;

}
