/*
 * Moves a batch of business objects along their life cycles. Each object is paired by index with a
 * requested transition, which is matched against the routes of its life cycle from the object's
 * current status. The matched route's event handlers run, then the factory service persists the
 * whole batch and a batch log is written. Errors raised inside the loop are caught by the same
 * handlers and rethrown through getLocalString with the transfer-failure key.
 */
package com.taltatro.server.bof.server.transfer;

import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.corba.omd.lcm.LifeCycle;
import com.taltatro.corba.omd.lcm.TransitionVO;
import com.taltatro.server.base.utility.LogRecordUtil;
import com.taltatro.server.bof.server.ServiceFacadeExecuteHelper;
import com.taltatro.server.bof.service.BOFactoryServices;
import com.taltatro.server.cache.OMCacheProvider;

import java.util.HashMap;
import java.util.Map;

public class BatchTransferBO extends ServiceFacadeExecuteHelper {
	private static ServiceFacadeExecuteHelper instance = null;

	public static ServiceFacadeExecuteHelper getInstance() {
		if (instance == null)
			instance = new BatchTransferBO();
		return instance;
	}

	protected Object doAction() throws Throwable {

		boolean rs = false;
		BusinessObject[] bos = params.getBos();
		TransitionVO[] vos = params.getVos();
		// Holds the life cycles fetched during this call, so objects that share a life cycle look
		// it up in the cache provider only once.
		Map<String, LifeCycle> mapLifeCycle = new HashMap<String, LifeCycle>();
		try {
			// vos must have at least as many entries as bos, because vos[i] is read for each
			// object.
			for (int i = 0; i < bos.length; i++) {
				TransitionVO curTrans = null;
				TransitionVO vo = null;
				String boLcStatus = bos[i].lcStatus;
				if (boLcStatus == null || boLcStatus.equals("")) {
					throw getLocalString("", new VCIError("P0010SOF-00023", new String[] { bos[i].name }));
				}
				LifeCycle curLC = null;
				if (mapLifeCycle.containsKey(bos[i].lctId)) {
					curLC = mapLifeCycle.get(bos[i].lctId);
				} else {
					curLC = OMCacheProvider.getLifeCycle(bos[i].lctId);
					if (curLC != null)
						mapLifeCycle.put(curLC.id, curLC);
				}

				if (curLC == null) {
					throw getLocalString("", new VCIError("P0010SOF-00024", new String[] { bos[i].name }));
				}

				// There are three cases. With only a destination, the route must match on source
				// and destination. With only a connect, it must match on source and connect. With
				// both, it must match all three. Both empty is rejected.
				if (vos[i].destination.equals("") || vos[i].connect.equals("")) {
					if (!vos[i].destination.equals("")) {
						for (int j = 0; j < curLC.routes.length; j++) {
							vo = curLC.routes[j];
							if (vo.source.equals(boLcStatus) && vos[i].destination.equals(vo.destination)) {
								curTrans = vo;
								break;
							}
						}
						if (curTrans == null) {
							throw getLocalString("", new VCIError("P0010SOF-00027", new String[] { vos[i].destination }));
						}
					} else {
						if (vos[i].connect.equals("")) {
							throw getLocalString("", new VCIError("P0010SOF-00026", new String[] {}));
						}
						for (int j = 0; j < curLC.routes.length; j++) {
							vo = curLC.routes[j];
							if (vo.source.equals(boLcStatus) && vos[i].connect.equals(vo.connect)) {
								curTrans = vo;
								break;
							}
						}
						if (curTrans == null) {
							throw getLocalString("", new VCIError("P0010SOF-00025", new String[] { vos[i].connect }));
						}
					}
				} else {
					for (int j = 0; j < curLC.routes.length; j++) {
						vo = curLC.routes[j];
						if (vo.source.equals(boLcStatus) && vos[i].destination.equals(vo.destination)
								&& vos[i].connect.equals(vo.connect)) {
							curTrans = vo;
							break;
						}
					}
					if (curTrans == null) {
						throw getLocalString("", new VCIError("P0010SOF-00027", new String[] { vos[i].destination }));
					}
				}
				// Handlers run per object before the batch is persisted, so if a later object
				// fails its lookup, the handlers of earlier objects have already run.
				TransitionEventsExcuter excuter = new TransitionEventsExcuter();
				excuter.excute(curTrans, bos[i]);
			}

			BOFactoryServices services = BOFactoryServices.getInstance();
			rs = services.batchTransferBusinessObject(bos, vos, params.getReleaseStatuss());
			if (!rs)
				return rs;
			LogRecordUtil.batchWriteLog(bos, "跃迁");
		} catch (Exception e) {
			e.printStackTrace();
			throw getLocalString("P0010SOF-00008", e);
		} catch (Throwable e) {
			e.printStackTrace();
			throw getLocalString("P0010SOF-00008", e);
		}

		return rs;

	}

}
