/*
 * Moves a business object from its current lifecycle status to a requested target status. doAction
 * first finds a transition that leaves the object's current status for the target status. It then
 * matches that transition against the cached lifecycle's routes, by connect name, by destination,
 * or by both. The matched route's destination is handed to BOFactoryServices to persist the
 * change, then the route's transition events run and a success log is written. Errors raised
 * inside the main try block are rethrown wrapped under message code P0010SOF-00008.
 */
package com.taltatro.server.bof.server.transfer;

import com.taltatro.corba.common.PLException;
import com.taltatro.corba.common.data.InvocationInfo;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.corba.omd.lcm.LifeCycle;
import com.taltatro.corba.omd.lcm.LifeCycleServicePrx;
import com.taltatro.corba.omd.lcm.TransitionVO;
import com.taltatro.server.base.log.LogUtils;
import com.taltatro.server.base.utility.ServerServiceProvider;
import com.taltatro.server.base.utility.SessionUtils;
import com.taltatro.server.bof.server.ServiceFacadeExecuteHelper;
import com.taltatro.server.bof.service.BOFactoryServices;
import com.taltatro.server.cache.OMCacheProvider;
import com.taltatro.server.omd.lifecycle.pubimpl.LCTransitionEventsImpl;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * 生命周期状态修改
 */
public class TransferBOStatus extends ServiceFacadeExecuteHelper {

	private static ServiceFacadeExecuteHelper instance = null;

	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static ServiceFacadeExecuteHelper getInstance() {
		if (instance == null) {
			instance = new TransferBOStatus();
		}
		return instance;
	}

	@Override
	protected Object doAction() throws Throwable {
		boolean rs = false;
		BusinessObject bo = params.getBo();
		String toStatus = params.getToStatus();
		  InvocationInfo invocationInfo = SessionUtils.getInvocation();
		// 获取系统目标状态
		LifeCycleServicePrx lcService = ServerServiceProvider.getOMDService().getLifeCycleService();
		  // Re-applies the invocation info captured before the lifecycle service lookup.
		  SessionUtils.setInvocation(invocationInfo);
		// Takes the first transition from the current status whose destination equals toStatus; if
		// none exists, false is returned before any validation or change.
		TransitionVO vo = new LCTransitionEventsImpl().getTransitionVOListByNameAndSouce(bo.lctId, bo.lcStatus).stream()
				.filter(t -> t.destination.equals(toStatus)).findFirst().orElse(null);
		if (vo == null)
			return rs;

		TransitionVO transition = null;
		String boLcStatus = bo.lcStatus;

		// A blank current status is rejected here, after the transition lookup has already run
		// with the untrimmed value.
		if (boLcStatus == null || "".equals(boLcStatus.trim())) {
			throw getLocalString("", new PLException("P0010SOF-00023", new String[] { bo.name }));
		}

		boLcStatus = boLcStatus.trim();

		LifeCycle curLC = null;
		try {
			curLC = OMCacheProvider.getLifeCycle(bo.lctId);
			if (curLC == null) {
				throw getLocalString("", new PLException("P0010SOF-00024", new String[] { bo.name }));
			}

			// Picks the match rule. If only connect is set, routes are matched by connect; if only
			// destination is set, by destination; if both are set, by source, connect and
			// destination together.
			if (vo.destination == null || vo.destination.trim().equals("") || vo.connect == null
					|| vo.connect.trim().equals("")) {

				if (vo.destination == null || vo.destination.trim().equals("")) {
					if (vo.connect == null || vo.connect.trim().equals("")) {
						throw getLocalString("", new PLException("P0010SOF-00026", new String[] {}));
					}

					// The first route whose source equals the trimmed status and whose connect
					// matches wins.
					for (int l = 0; l < curLC.routes.length; l++) {
						TransitionVO route = curLC.routes[l];
						if (route.source.equals(boLcStatus) && vo.connect.equals(route.connect)) {
							transition = route;
							break;
						}
					}

					if (transition == null) {
						throw getLocalString("", new PLException("P0010SOF-00025", new String[] { vo.connect }));
					}
				} else {
					for (int l = 0; l < curLC.routes.length; l++) {
						TransitionVO route = curLC.routes[l];
						if (route.source.equals(boLcStatus) && vo.destination.equals(route.destination)) {
							transition = route;
							break;
						}
					}

					if (transition == null) {
						throw getLocalString("", new PLException("P0010SOF-00027", new String[] { vo.destination }));
					}
				}
			} else {

				// Unlike the other branches, this one trims the route's fields before comparing
				// them.
				for (int l = 0; l < curLC.routes.length; l++) {
					TransitionVO route = curLC.routes[l];
					if (route.source.trim().equals(boLcStatus) && vo.connect.trim().equals(route.connect.trim())
							&& vo.destination.trim().equals(route.destination.trim())) {
						transition = route;
						break;
					}
				}

				if (transition == null) {
					throw getLocalString("", new PLException("P0010SOF-00027", new String[] { vo.destination }));
				}
			}

			BOFactoryServices services = BOFactoryServices.getInstance();

			// When the transfer reports false, transition events and logging are skipped and false
			// is returned.
			rs = services.transferBusinessObject(bo, transition.destination, params.getReleaseStatus());
			if (!rs) {
				return rs;
			}

			TransitionEventsExcuter excuter = new TransitionEventsExcuter();
			// Events run only after the status change has succeeded.
			excuter.excute(transition, bo);

			// 写入系统日志
			String logInfo = StringUtils.isNotBlank(bo.name) ? bo.name : (StringUtils.isNotBlank(bo.id) ? bo.id : bo.oid);
			LogUtils.writeGeneralSuccessLog(bo, "跃迁");

		} catch (Exception e) {
			e.printStackTrace();
			throw getLocalString("P0010SOF-00008", e);
		} catch (Throwable t) {
			t.printStackTrace();
			throw getLocalString("P0010SOF-00008", t);
		}
		return rs;
	}

}
