package com.taltatro.server.bof.server.transfer;

import com.taltatro.common.exception.VciException;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.corba.omd.lcm.TransitionVO;
import com.taltatro.corba.omd.lcm.TransitionVOEvent;
import com.taltatro.server.bof.event.ITransitionEvent;
import com.taltatro.server.bof.event.ITransitionEventsExcuter;

/**
 * Runs the event handlers attached to a transition, calling init, Service and destroy on each in
 * turn.
 */
public class TransitionEventsExcuter implements ITransitionEventsExcuter {

	@Override
	public void excute(TransitionVO tVo, BusinessObject bo) {
		// The listed exceptions are rethrown unchecked. A failing handler stops the remaining
		// handlers, and the caller sees the failure.
		try {
			// each event name is the class name of an ITransitionEvent implementation
			for (TransitionVOEvent transitionVOEvent : tVo.transitionVOEvents) {
				String class_name = transitionVOEvent.name;
				// Each handler class needs an accessible no-arg constructor. A fresh instance is
				// created per event.
				ITransitionEvent transitionEvent = (ITransitionEvent)Class.forName(class_name).newInstance();
				transitionEvent.init(tVo, bo);
				transitionEvent.Service();
				transitionEvent.destroy();
			}
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		} catch (VciException e) {
			throw new RuntimeException(e);
		}
	}

}
