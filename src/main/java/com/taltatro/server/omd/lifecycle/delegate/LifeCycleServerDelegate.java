/*
 * Implements the lifecycle delegate. Lookups come straight from `OMCacheProvider`, while writes go
 * to `LifeCycleService` and then, only on a true result, update the Redis hashes through
 * `LifeCycleCacheUtil` so later reads match storage. Most service calls print any `Throwable` and
 * rethrow it as a localized `PLException` with a code per operation; `xml2DB` and the cache reads
 * are not wrapped.
 */
package com.taltatro.server.omd.lifecycle.delegate;

import com.taltatro.common.exception.VciExceptionTool;
import com.taltatro.corba.common.PLException;
import com.taltatro.corba.omd.lcm.LifeCycle;
import com.taltatro.corba.omd.lcm.TransationHistoryRecord;
import com.taltatro.server.base.exception.ExceptionLocalHandler;
import com.taltatro.server.cache.OMCacheProvider;
import com.taltatro.server.omd.lifecycle.cache.LifeCycleCacheUtil;
import com.taltatro.server.omd.lifecycle.service.LifeCycleService;

public class LifeCycleServerDelegate implements ILifeCycleServerDelegate {

	/**
	 * Created on the first `getInstance` call and reused from then on.
	 */
	private static LifeCycleServerDelegate instance;

	public static LifeCycleServerDelegate getInstance() {
		if (instance == null) {
			instance = new LifeCycleServerDelegate();
		}
		return instance;
	}

	/**
	 * Shares its localization steps with `LifeCycleCacheUtil`: the exception's summary and detail
	 * become message parameters under the "PLMLIFECYCLE" resource group.
	 */
	protected PLException getLocalVciError(String key, Throwable e) {

		PLException error = new PLException(key, new String[]{VciExceptionTool.getExceptionStr(e), VciExceptionTool.getExceptionDetail(e)});
		PLException rsError = ExceptionLocalHandler.getInstance().getLocalString(error, "PLMLIFECYCLE");
		return rsError;
	}

	@Override
	public LifeCycle[] getLifeCyles() throws PLException {
		// Reads from the cache provider, not the service, so a result reflects what has been
		// cached.
		return OMCacheProvider.getLifeCycles();
	}

	@Override
	public java.lang.String[] getLCEventKeys() {
		return OMCacheProvider.getLCEventKeys();
	}

	@Override
	public java.lang.String getLCEventValueByKey(java.lang.String key) throws Throwable {
		return OMCacheProvider.getLCEventValue(key);
	}

	@Override
	public LifeCycle getLifeCycle(String name) throws PLException {
		return OMCacheProvider.getLifeCycle(name);
	}

	@Override
	public boolean addLifeCyle(LifeCycle lc) throws PLException {

		try {
			// If the store call throws, the cache is left as it was; a failure in the cache write
			// after a true result is also reported under code P0010LIFECYCLE-00001.
			boolean success = LifeCycleService.getInstance().addLifeCyle(lc);
			if (success) {
				LifeCycleCacheUtil.setLifeCycle(lc);
			}
			return success;
		} catch (Throwable ex) {
			ex.printStackTrace();
			throw this.getLocalVciError("P0010LIFECYCLE-00001", ex);
		}
	}

	@Override
	public boolean modifyLifeCyle(LifeCycle lc) throws PLException {

		try {
			// Reads the stored record by oid before modifying it, since after the change its old
			// name can no longer be read.
			LifeCycle old = LifeCycleService.getInstance().getLifeCycleByOid(lc.oid);
			boolean success = LifeCycleService.getInstance().modifyLifeCyle(lc);
			if (success) {
				// a renamed life cycle leaves its old name
				if (old != null && !old.name.equalsIgnoreCase(lc.name)) {
					// Renaming "Draft" to "Review" deletes field "draft" and writes "review"; a
					// case-only change such as "Draft" to "draft" skips the delete because both
					// names share one key, and the write overwrites it.
					LifeCycleCacheUtil.delLifeCycle(old.name);
				}
				LifeCycleCacheUtil.setLifeCycle(lc);
			}
			return success;
		} catch (Throwable ex) {
			ex.printStackTrace();
			throw this.getLocalVciError("P0010LIFECYCLE-00002", ex);
		}
	}

	@Override
	public boolean deleteLifeCyle(LifeCycle lc) throws PLException {

		try {
			boolean success = LifeCycleService.getInstance().deleteLifeCyle(lc);
			if (success) {
				// The entry is removed under the lower-cased form of the name passed in, not a
				// name re-read from storage.
				LifeCycleCacheUtil.delLifeCycle(lc.name);
			}
			return success;
		} catch (Throwable ex) {
			ex.printStackTrace();
			throw this.getLocalVciError("P0010LIFECYCLE-00003", ex);
		}
	}

	@Override
	public boolean deleteLifeCyles(LifeCycle[] lcs) throws PLException {
		try {
			// The batch succeeds or fails as one call, and it shares error code 00003 with the
			// single delete.
			boolean success = LifeCycleService.getInstance().deleteLifeCyles(lcs);
			if (success) {
				for (LifeCycle lc : lcs) {
					LifeCycleCacheUtil.delLifeCycle(lc.name);
				}
			}
			return success;
		} catch (Throwable ex) {
			ex.printStackTrace();
			throw this.getLocalVciError("P0010LIFECYCLE-00003", ex);
		}
	}

	@Override
	public boolean recordTransitionHistory(TransationHistoryRecord transationHistoryRecord) throws PLException {
		try {
			// Only the service call happens here; failures become code P0010LIFECYCLE-000011.
			return LifeCycleService.getInstance().recordTransitionHistory(transationHistoryRecord);
		} catch (Throwable ex) {
			ex.printStackTrace();

			throw this.getLocalVciError("P0010LIFECYCLE-000011", ex);

		}
	}

	@Override
	public boolean xml2DB(String userName) throws PLException {
		// No try block wraps this call, so exceptions reach the caller exactly as the service
		// throws them.
		return LifeCycleService.getInstance().xml2DB(userName);
	}

	@Override
	public String getLifeCycleEventPath() throws PLException {
		try {
			// Event-path failures are localized under codes 00006, 00007 and 00008 for the three
			// path getters in turn.
			return LifeCycleService.getInstance().getLifeCycleEventPath();
		} catch (Throwable ex) {

			ex.printStackTrace();
			throw this.getLocalVciError("P0010LIFECYCLE-00006", ex);
		}
	}

	@Override
	public String getLifeCycleEventViewPath() throws PLException {
		try {
			return LifeCycleService.getInstance().getLifeCycleEventViewPath();
		} catch (Throwable ex) {

			ex.printStackTrace();
			throw this.getLocalVciError("P0010LIFECYCLE-00007", ex);
		}
	}

	@Override
	public String getLifeCycleEventViewSavePath() throws PLException {
		try {
			return LifeCycleService.getInstance().getLifeCycleEventViewSavePath();
		} catch (Throwable ex) {
			ex.printStackTrace();
			throw this.getLocalVciError("P0010LIFECYCLE-00008", ex);
		}
	}

}
