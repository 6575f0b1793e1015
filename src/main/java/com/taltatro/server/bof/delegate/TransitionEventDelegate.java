/*
 * Runs the events configured for a lifecycle transition on a business object by handing both to an
 * ITransitionEventsExcuter. The executer is a TransitionEventsExcuter created on first use and
 * kept per delegate instance, so separate delegates do not share it.
 */
package com.taltatro.server.bof.delegate;

import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.corba.omd.lcm.TransationHistoryRecord;
import com.taltatro.corba.omd.lcm.TransitionVO;
import com.taltatro.server.bof.event.ITransitionEventsExcuter;
import com.taltatro.server.bof.server.transfer.TransitionEventsExcuter;

/**
 * 描述：TransitionEventDelegate <p>
 *
 */
public class TransitionEventDelegate {

    /**
     * 事件执行实例
     */
    private ITransitionEventsExcuter transitionEventsExc = null;

    /**
     * 构造函数
     */
    public TransitionEventDelegate(){

    }

    /**
     * 单实例对象
     *
     * @return 事件对象
     */
    public ITransitionEventsExcuter getEventsExcuterInterfaceInstance(){
        // The first call creates the executer, and later calls on the same delegate return that
        // same object.
        if(transitionEventsExc==null){
            this
            .transitionEventsExc = new TransitionEventsExcuter();
        }
        return transitionEventsExc;
    }

    /**
     *
     * @param transationHistoryRecord
     * @return
     */
    public boolean recordTransitionHistory(TransationHistoryRecord transationHistoryRecord) throws Throwable {
        return false;
    }

    /**
     *
     * @param transitionVO
     * @throws Throwable
     */
    public void excuteTransitionEvents(TransitionVO transitionVO,BusinessObject bo) throws Throwable{
        try {
            // Anything thrown by the executer, including unchecked errors, reaches the caller
            // unchanged, since the catch only rethrows it.
            ITransitionEventsExcuter transitionEventsExcuter = this.getEventsExcuterInterfaceInstance();
            if(transitionEventsExcuter!=null){
                transitionEventsExcuter.excute(transitionVO,bo);
            }
        } catch (Throwable e) {
            throw e;
        }
    }

}
