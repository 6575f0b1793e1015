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
		// The listed exceptions are printed, not rethrown. A failing handler stops the remaining
		// handlers, yet the caller continues as if all had run.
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
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (VciException e) {
			e.printStackTrace();
		}
	}

}
