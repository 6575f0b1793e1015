/*
 * Moves one business object to a new life-cycle status. Its trimmed current status and the
 * requested destination, connect, or both select a route from the object's life cycle. The factory
 * service moves the object to that route's destination, and only after a successful move are the
 * route's event handlers run and a success log written. A missing status, a missing life cycle or
 * no matching route each raise a localised error.
 */
package com.taltatro.server.bof.server.transfer;

import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.common.data.VCIInvocationInfo;
import com.taltatro.corba.omd.data.BusinessObject;
import com.taltatro.corba.omd.lcm.LifeCycle;
import com.taltatro.corba.omd.lcm.TransitionVO;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.base.utility.LogRecordUtil;
import com.taltatro.server.bof.server.ServiceFacadeExecuteHelper;
import com.taltatro.server.bof.service.BOFactoryServices;
import com.taltatro.server.cache.OMCacheProvider;

import org.apache.commons.lang3.StringUtils;

public class TransferBO extends ServiceFacadeExecuteHelper {

	private static ServiceFacadeExecuteHelper instance = null;

	public static ServiceFacadeExecuteHelper getInstance() {
		if (instance == null)
			instance = new TransferBO();
		return instance;
	}

	protected Object doAction() throws Throwable {
		boolean rs = false;
		BusinessObject bo = params.getBo();
		TransitionVO vo = params.getVo();
		TransitionVO curTrans = null;
		String boLcStatus = bo.lcStatus;
		// This check sits outside the try block, so its error reaches the caller without the
		// transfer-failure wrapping that later errors get.
		if (boLcStatus == null || boLcStatus.trim().equals(""))
			throw getLocalString("", new VCIError("P0010SOF-00023", new String[] { bo.name }));
		boLcStatus = boLcStatus.trim();
		LifeCycle curLC = null;
		try {
			curLC = OMCacheProvider.getLifeCycle(bo.lctId);
			if (curLC == null) {
				throw getLocalString("", new VCIError("P0010SOF-00024", new String[] { bo.name }));
			}

			// Null and blank values both count as missing. For example, a blank destination with
			// connect "X" takes the connect-only branch, which picks the first route whose source
			// equals the status and whose connect equals "X".
			if (vo.destination == null || vo.destination.trim().equals("") || vo.connect == null
					|| vo.connect.trim().equals("")) {
				if (vo.destination == null || vo.destination.trim().equals("")) {
					if (vo.connect == null || vo.connect.trim().equals("")) {
						throw getLocalString("", new VCIError("P0010SOF-00026", new String[] {}));
					}
					for (int j = 0; j < curLC.routes.length; j++) {
						TransitionVO tempvo = curLC.routes[j];
						if (tempvo.source.equals(boLcStatus) && vo.connect.equals(tempvo.connect)) {
							curTrans = tempvo;
							break;
						}
					}
					if (curTrans == null) {
						throw getLocalString("", new VCIError("P0010SOF-00025", new String[] { vo.connect }));
					}
				} else {
					for (int j = 0; j < curLC.routes.length; j++) {
						TransitionVO tempvo = curLC.routes[j];
						if (tempvo.source.equals(boLcStatus) && vo.destination.equals(tempvo.destination)) {
							curTrans = tempvo;
							break;
						}
					}
					if (curTrans == null) {
						throw getLocalString("", new VCIError("P0010SOF-00027", new String[] { vo.destination }));
					}
				}
			} else {
				// Only this branch trims the route's source, connect and destination before
				// comparing; the single-field branches compare the route values untrimmed.
				for (int j = 0; j < curLC.routes.length; j++) {
					TransitionVO tempvo = curLC.routes[j];
					if (tempvo.source.trim().equals(boLcStatus) && vo.connect.trim().equals(tempvo.connect.trim())
							&& vo.destination.trim().equals(tempvo.destination.trim())) {
						curTrans = tempvo;
						break;
					}
				}
				if (curTrans == null) {
					throw getLocalString("", new VCIError("P0010SOF-00027", new String[] { vo.destination }));
				}
			}

			BOFactoryServices services = BOFactoryServices.getInstance();
			// The object goes to the matched route's destination rather than the requested one,
			// which may be blank.
			rs = services.transferBusinessObject(bo, curTrans.destination, params.getReleaseStatus());
			if (!rs)
				return rs;
			
			// Handlers run only after the service reports success, so a failing handler surfaces
			// as the transfer error even though the move was already accepted.
			TransitionEventsExcuter excuter = new TransitionEventsExcuter();
			excuter.excute(curTrans, bo);
			
			VCIInvocationInfo info = HibernateSessionFactory.getVciSessionInfo();
			String ip = "127.0.0.1";
			if (info != null) {
				ip = info.clientIPInfo;
				if (info.clientIPInfo == null || "".equals(info.clientIPInfo))
					ip = "127.0.0.1";
			}
            // Takes the name if it is not blank, otherwise the id if it is not blank, otherwise
            // the oid.
            String logInfo = StringUtils.isNotBlank(bo.name) ? bo.name : StringUtils.isNotBlank(bo.id) ? bo.id : bo.oid ;

			LogRecordUtil.writeGeneralSuccessLog(bo, "跃迁");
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
