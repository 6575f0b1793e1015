/*
 * Transition-event listener whose init prints a banner-framed line to standard output with the
 * object's btName and oid and the transition's source and destination. The constructor, destroy
 * and Service do nothing.
 */
package com.taltatro.test.bof.event;

import com.taltatro.common.exception.VciException;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.corba.omd.lcm.TransitionVO;
import com.taltatro.server.bof.event.ITransitionEvent;

public class TransationEventa implements ITransitionEvent {

	/**
	 * 测试生命周期事件A，相关监听器
	 */
	public TransationEventa() {

	}

	@Override
	public void destroy() throws VciException {


	}

	@Override
	public void init(TransitionVO tvo, BusinessObject bo) throws VciException {
        System.out.println("===================TransationEvent Begin===================");
        // The letter A in the prefix shows which listener printed.
        System.out.println(String.format("====TransationEventA: btm=%s, oid=%s, tvo.Source=%s, tvo.destination=%s", bo.btName,
                bo.oid, tvo.source, tvo.destination));
        System.out.println("===================TransationEvent End===================");
	}

	@Override
	public void Service() throws VciException {

	}

}
