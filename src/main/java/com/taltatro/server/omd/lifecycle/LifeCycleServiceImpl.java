/*
 * Answers the lifecycle remote interface by passing each call, minus the Ice `Current` argument it
 * never reads, to the shared `LifeCycleServerDelegate` singleton and returning its result
 * unchanged. The event-path getters answer null without calling the delegate. The event-value
 * lookup differs from the rest: it catches every failure itself and returns null.
 */
package com.taltatro.server.omd.lifecycle;

import com.taltatro.corba.common.PLException;
import com.taltatro.corba.omd.lcm.LifeCycle;
import com.taltatro.corba.omd.lcm.LifeCycleService;
import com.taltatro.corba.omd.lcm.TransationHistoryRecord;
import com.taltatro.server.omd.lifecycle.delegate.ILifeCycleServerDelegate;
import com.taltatro.server.omd.lifecycle.delegate.LifeCycleServerDelegate;
import com.zeroc.Ice.Current;

public class LifeCycleServiceImpl implements LifeCycleService {

	/**
	 * Looks the delegate up on every call rather than holding it in a field, so all methods work
	 * against the single instance that `getInstance` hands out.
	 */
	private ILifeCycleServerDelegate getLifeCycleServerDelegate() {
		ILifeCycleServerDelegate lifeCycleDelegate = null;
		lifeCycleDelegate = LifeCycleServerDelegate.getInstance();
		return lifeCycleDelegate;
	}

	@Override
	public boolean addLifeCycle(LifeCycle lifeCycle, Current __current) throws PLException {

		// The delegate stores the lifecycle first and writes it to the Redis cache only when the
		// store returns true, so false means neither happened.
		return this.getLifeCycleServerDelegate().addLifeCyle(lifeCycle);
	}

	@Override
	public boolean modifyLifeCycle(LifeCycle lifeCycle, Current __current) throws PLException {

		return this.getLifeCycleServerDelegate().modifyLifeCyle(lifeCycle);
	}

	@Override
	public boolean deleteLifeCycle(LifeCycle lifeCycle, Current __current) throws PLException {

		return this.getLifeCycleServerDelegate().deleteLifeCyle(lifeCycle);
	}

	@Override
	public LifeCycle[] getLifeCycles(Current __current) throws PLException {
		return this.getLifeCycleServerDelegate().getLifeCyles();
	}

	@Override
	public LifeCycle getLifeCycle(String name, Current __current) throws PLException {
		return this.getLifeCycleServerDelegate().getLifeCycle(name);
	}

	/**
	 * Returns null on every call; the delegate's own path method is not consulted, so callers must
	 * handle a null path.
	 */
	@Override
	public String getLifeCycleEventPath(Current __current) throws PLException {
		return null;
	}

	@Override
	public String getLifeCycleEventViewPath(Current __current) throws PLException {

		return null;

	}

	@Override
	public String getLifeCycleEventViewSavePath(Current __current) throws PLException {
		return null;
	}

	@Override
	public String getLifecycleEventPath2(Current __current) throws PLException {
		return null;
	}

	@Override
	public boolean recordTransitionHistory(TransationHistoryRecord transationHistoryRecord, Current __current) throws PLException {
		return this.getLifeCycleServerDelegate().recordTransitionHistory(transationHistoryRecord);
	}

	@Override
	public String[] getLCEventKeys(Current __current) throws PLException {
		return this.getLifeCycleServerDelegate().getLCEventKeys();
	}

	/**
	 * Declares no `PLException` because the delegate method may throw any `Throwable`; both kinds
	 * are printed and swallowed, so null here means either no value for the key or a failed
	 * lookup.
	 */
	@Override
	public String getLCEventValueByKey(String key, Current __current) {
		String str=null;
		try {
			str = this.getLifeCycleServerDelegate().getLCEventValueByKey(key);
		} catch (PLException ex) {
			ex.printStackTrace();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		return str;
	}

	@Override
	public boolean deleteLifeCycles(LifeCycle[] lcs, Current __current) throws PLException {
		
		// Returns the delegate's single result for the whole batch; cache entries are dropped only
		// when that result is true.
		return this.getLifeCycleServerDelegate().deleteLifeCyles(lcs);
	}

}
