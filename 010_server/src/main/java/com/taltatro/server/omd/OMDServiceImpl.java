/*
 * Serves as the entry point to the object-model sub-services. The constructor fills the caches for
 * enums, attribute pools, state pools, life cycles, version rules, business types and link types.
 * Each getter hands out a proxy to one sub-service. On a getter's first call, the matching servant
 * is created and added under a generated UUID identity to the adapter that received the request.
 * It is verified with checkedCast, and the proxy is kept in a field for reuse. Every return
 * rebinds that proxy to the caller's request context. Any failure is printed and reported to the
 * client as a VCIError with a fixed code.
 */
package com.taltatro.server.omd;

import com.taltatro.common.ServiceNames;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.omd.OMDService;
import com.taltatro.corba.omd.atm.AttPoolServicePrx;
import com.taltatro.corba.omd.btm.BTMServicePrx;
import com.taltatro.corba.omd.data.SystemModelData;
import com.taltatro.corba.omd.etm.EnumServicePrx;
import com.taltatro.corba.omd.lcm.LifeCycleServicePrx;
import com.taltatro.corba.omd.ltm.LinkTypeServicePrx;
import com.taltatro.corba.omd.qtm.QTDServicePrx;
import com.taltatro.corba.omd.stm.StatePoolServicePrx;
import com.taltatro.corba.omd.tim.TypeIndexServicePrx;
import com.taltatro.corba.omd.vrm.VersionRuleServicePrx;
import com.taltatro.server.BaseService;
import com.taltatro.server.omd.attribpool.APServiceImpl;
import com.taltatro.server.omd.attribpool.cache.APServerCacheUtil;
import com.taltatro.server.omd.biztype.BTMServiceImpl;
import com.taltatro.server.omd.biztype.cache.BizTypeCacheUtil;
import com.taltatro.server.omd.delegate.SystemConfDelegate;
import com.taltatro.server.omd.enumtype.EnumServiceImpl;
import com.taltatro.server.omd.enumtype.cache.EnumServerCacheUtil;
import com.taltatro.server.omd.lifecycle.LifeCycleServiceImpl;
import com.taltatro.server.omd.lifecycle.cache.LifeCycleCacheUtil;
import com.taltatro.server.omd.linktype.LinkTypeServiceImpl;
import com.taltatro.server.omd.linktype.cache.LinkTypeCacheUtil;
import com.taltatro.server.omd.qt.QTDefineServiceImpl;
import com.taltatro.server.omd.statepool.StatePoolServiceImpl;
import com.taltatro.server.omd.statepool.cache.StatePoolServerCacheUtil;
import com.taltatro.server.omd.typeindex.TypeIndexServiceImpl;
import com.taltatro.server.omd.versionrule.VersionRuleServiceImpl;
import com.taltatro.server.omd.versionrule.cache.VRServerCacheUtil;
import com.zeroc.Ice.Current;

public class OMDServiceImpl extends BaseService implements OMDService {
	/**
	 * Proxy cache with one field per sub-service, null until its getter first succeeds. After
	 * that, every later call on this instance reaches the same servant.
	 */
	private EnumServicePrx _emService = null;
	private AttPoolServicePrx _apService = null;
	private StatePoolServicePrx _spService = null;
	private LifeCycleServicePrx _lcService = null;
	private VersionRuleServicePrx _vrService = null;
	private BTMServicePrx _btService = null;
	private LinkTypeServicePrx _ltService = null;
	private TypeIndexServicePrx _timService = null;
	private QTDServicePrx _qtdService = null;

	/**
	 * The caches are filled once per instance, before any request arrives. The query template
	 * cache is not among them; QTDefineServiceImpl's constructor loads it when getQTDService first
	 * creates that servant.
	 */
	public OMDServiceImpl() {
		EnumServerCacheUtil.initCache();
		APServerCacheUtil.initCache();
		StatePoolServerCacheUtil.initCache();
		LifeCycleCacheUtil.initCache();
		VRServerCacheUtil.initCache();
		BizTypeCacheUtil.initCache();
		LinkTypeCacheUtil.initCache();
	}

	@Override
	public String getServiceName() {
		return ServiceNames.OMDSERVICE;
	}

	@Override
	public SystemModelData getSysModelData(String[] boTypes, Current __current) throws VCIError {
		try {
			SystemConfDelegate scd = SystemConfDelegate.getInstance();
			return scd.getAllConfigurationData(new String[0]);
		} catch (Throwable e) {
			throw new VCIError("OMD-100001", new String[0]);
		}
	}

	@Override
	public EnumServicePrx getEnumService(Current __current) throws VCIError {
		try {
			// addWithUUID returns a proxy for the new servant. checkedCast then asks that object
			// whether it implements EnumService, sending the caller's context. The verified proxy
			// is stored so later calls skip both steps.
			if (_emService == null) {
				_emService = EnumServicePrx.checkedCast(__current.adapter.addWithUUID(new EnumServiceImpl()),
						__current.ctx);
			}
			// ice_context yields a copy of the proxy bound to this request's context. Calls the
			// client makes on it carry that context, and the stored field stays unchanged.
			return _emService.ice_context(__current.ctx);
		} catch (Exception e) {
			// The stack trace goes to standard error. The client only sees the code OMD-100002
			// with an empty parameter array.
			e.printStackTrace();
			throw new VCIError("OMD-100002", new String[0]);
		}
	}

	@Override
	public AttPoolServicePrx getAttributeService(Current current) throws VCIError {
		try {
			// Uses the same create-verify-cache pattern as getEnumService, here for the attribute
			// pool servant. Failures map to OMD-100003.
			if (_apService == null) {
				_apService = AttPoolServicePrx.checkedCast(current.adapter.addWithUUID(new APServiceImpl()), current.ctx);
			}
			return _apService.ice_context(current.ctx);
		} catch (Exception e) {
			e.printStackTrace();
			throw new VCIError("OMD-100003", new String[0]);
		}
	}

	@Override
	public StatePoolServicePrx getStateService(Current __current) throws VCIError {
		try {
			// Creates and caches the state pool servant on first use. Failures map to OMD-100004.
			if (_spService == null) {
				_spService = StatePoolServicePrx
						.checkedCast(__current.adapter.addWithUUID(new StatePoolServiceImpl()), __current.ctx);
			}
			return _spService.ice_context(__current.ctx);
		} catch (Exception e) {
			e.printStackTrace();
			throw new VCIError("OMD-100004", new String[0]);
		}
	}

	@Override
	public LifeCycleServicePrx getLifeCycleService(Current __current) throws VCIError {
		try {
			if (_lcService == null) {
				new LifeCycleServiceImpl();
				// Registers and casts the life cycle servant, then caches its proxy. Failures map
				// to OMD-100005.
				_lcService = LifeCycleServicePrx
						.checkedCast(__current.adapter.addWithUUID(new LifeCycleServiceImpl()), __current.ctx);
			}
			return _lcService.ice_context(__current.ctx);
		} catch (Exception e) {
			e.printStackTrace();
			throw new VCIError("OMD-100005", new String[0]);
		}
	}

	@Override
	public VersionRuleServicePrx getVerRuleService(Current __current) throws VCIError {
		try {
			// Creates and caches the version rule servant on first use. Failures map to
			// OMD-100006.
			if (_vrService == null) {
				_vrService = VersionRuleServicePrx
						.checkedCast(__current.adapter.addWithUUID(new VersionRuleServiceImpl()), __current.ctx);
			}
			return _vrService.ice_context(__current.ctx);
		} catch (Exception e) {
			e.printStackTrace();
			throw new VCIError("OMD-100006", new String[0]);
		}
	}

	@Override
	public BTMServicePrx getBTMService(Current __current) throws VCIError {
		try {
			// Creates and caches the business type servant on first use. Failures map to
			// OMD-100007.
			if (_btService == null) {
				_btService = BTMServicePrx.checkedCast(__current.adapter.addWithUUID(new BTMServiceImpl()),
						__current.ctx);
			}
			return _btService.ice_context(__current.ctx);
		} catch (Exception e) {
			e.printStackTrace();
			throw new VCIError("OMD-100007", new String[0]);
		}
	}

	@Override
	public LinkTypeServicePrx getLinkTypeService(Current __current) throws VCIError {
		try {
			// Creates and caches the link type servant on first use. Failures map to OMD-100008.
			if (_ltService == null) {
				_ltService = LinkTypeServicePrx
						.checkedCast(__current.adapter.addWithUUID(new LinkTypeServiceImpl()), __current.ctx);
			}
			return _ltService.ice_context(__current.ctx);
		} catch (Exception e) {
			e.printStackTrace();
			throw new VCIError("OMD-100008", new String[0]);
		}
	}

	@Override
	public TypeIndexServicePrx getTypeIndexService(Current __current) throws VCIError {
		try {
			// Creates and caches the type index servant on first use. Failures map to OMD-100009.
			if (_timService == null) {
				_timService = TypeIndexServicePrx
						.checkedCast(__current.adapter.addWithUUID(new TypeIndexServiceImpl()), __current.ctx);
			}
			return _timService.ice_context(__current.ctx);
		} catch (Exception e) {
			e.printStackTrace();
			throw new VCIError("OMD-100009", new String[0]);
		}
	}

	@Override
	public QTDServicePrx getQTDService(Current __current) throws VCIError {
		try {
			// Constructing QTDefineServiceImpl here also runs QTDServerCacheUtil.initCache through
			// its constructor, on the first call only.
			if (_qtdService == null) {
				_qtdService = QTDServicePrx
						.checkedCast(__current.adapter.addWithUUID(new QTDefineServiceImpl()), __current.ctx);
			}
			return _qtdService.ice_context(__current.ctx);
		} catch (Exception e) {
			e.printStackTrace();
			throw new VCIError("OMD-100009", new String[0]);
		}
	}

}
