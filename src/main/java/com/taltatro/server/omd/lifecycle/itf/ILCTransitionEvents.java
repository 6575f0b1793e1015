package com.taltatro.server.omd.lifecycle.itf;

import com.taltatro.corba.omd.lcm.TransitionVO;

import java.util.List;

/**
 * 生命周期跃迁事件接口
 */
public interface ILCTransitionEvents
{
    /**
     * 取生命周期 lcName 中以 currentState 为起始状态的跃迁
     */
    List<TransitionVO> getTransitionVOListByNameAndSouce(String lcName, String currentState);
}
