/*
 * Serves as the entry point of OMDService: when it is built it loads the enum, attribute pool,
 * state pool, life cycle, version rule, business type and link type caches, and then hands callers
 * proxies to the sub-services. Each get...Service method builds its servant only when its cached
 * proxy field is still null. It wraps the servant in a ServerContextInterceptor, registers it
 * under a fresh UUID on the adapter that carried the request, and keeps the checked proxy in a
 * per-instance field for reuse. Every returned proxy is a copy bound to the caller's request
 * context, and a failure is reported as a PLException with a fixed code.
 */
package com.taltatro.server.omd;

import com.taltatro.common.ServiceNames;
import com.taltatro.corba.common.PLException;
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
import com.taltatro.server.mw.ServerContextInterceptor;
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
import com.zeroc.Ice.ObjectPrx;

import java.util.Date;

/**
 * OMD服务接口实现类
 */
public class OMDServiceImpl extends BaseService implements OMDService {

    /**
     * All seven cache loaders run inside the constructor, so they finish before any sub-service
     * proxy can be requested; an exception from any one of them propagates and no instance is
     * created.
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

    /** 枚举服务接口 */
    private EnumServicePrx _emService = null;
    /** 属性池服务接口 */
    private AttPoolServicePrx _apService = null;
    /** 状态池服务接口 */
    private StatePoolServicePrx _spService = null;
    /** 生命周期服务接口 */
    private LifeCycleServicePrx _lcService = null;
    /** 版本规则服务接口 */
    private VersionRuleServicePrx _vrService = null;
    /** 业务类型服务接口 */
    private BTMServicePrx _btService = null;
    /** 链接服务接口 */
    private LinkTypeServicePrx _ltService = null;
    /** 键值索引服务接口 */
    private TypeIndexServicePrx _timService = null;
    /** QTD服务接口 */
    private QTDServicePrx _qtdService=null;

    /**
     * Diagnostic call that prints one line to standard output and returns nothing, for example "==
     * <now> [OMDService.test] (adapter=A, id=B, op=test)", built from the request's adapter name,
     * target identity name and operation.
     */
    @Override
    public void test(Current current) {
        String op = current.operation;
        String adapter = current.adapter.getName();
        String id = current.id.name;
        String time = (new Date()).toString();
        System.out.println(String.format("== %s [OMDService.test] (adapter=%s, id=%s, op=%s)", time, adapter, id, op));
    }

    /**
     * 获取系统模型信息接口
     */
    @Override
    public SystemModelData getSysModelData(String[] boTypes, Current current) throws PLException {
        // The delegate is asked for all configuration data with an empty String array.
        try {
            return SystemConfDelegate.getInstance().getAllConfigurationData(new String[0]);
        } catch (Throwable e) {
            // Any Throwable, Errors included, is replaced by PLException "OMD-100001" with no
            // arguments, so the original cause is not passed on to the client.
            throw new PLException("OMD-100001", new String[0]);
        }
    }

    /**
     * 返回枚举管理接口
     */
    @Override
    public EnumServicePrx getEnumService(Current current) throws PLException {
        try {
            // The servant is created and registered only while the cached proxy is null; after the
            // first success every later call reuses the same remote object.
            if (this._emService == null) {
                // addWithUUID gives the interceptor-wrapped servant a random identity on the
                // adapter that received this request, so the identity changes whenever a new
                // OMDServiceImpl builds its own servant.
                ObjectPrx obj = current.adapter.addWithUUID(new ServerContextInterceptor(new EnumServiceImpl()));
                // checkedCast asks the new object whether it implements the enum service
                // interface, sending the caller's context with that request, before the proxy is
                // cached.
                this._emService = EnumServicePrx.checkedCast(obj, current.ctx);
            }
            // ice_context returns a new proxy carrying this caller's context, so the shared cached
            // proxy is not changed and each caller's context travels only with its own calls.
            return this._emService.ice_context(current.ctx);
        } catch (Exception e) {
            // Any Exception, including a failed registration or cast, is printed and then reaches
            // the client only as "OMD-100002".
            e.printStackTrace();
            throw new PLException("OMD-100002", new String[0]);
        }
    }

    /**
     * 返回属性池服务接口
     */
    @Override
    public AttPoolServicePrx getAttributeService(Current current) throws PLException {
        try {
            // The same lazy creation and registration applies to the attribute pool servant, and
            // failures map to "OMD-100003".
            if (this._apService == null) {
                ObjectPrx obj = current.adapter.addWithUUID(new ServerContextInterceptor(new APServiceImpl()));
                this._apService = AttPoolServicePrx.checkedCast(obj, current.ctx);
            }
            return this._apService.ice_context(current.ctx);
        } catch (Exception e) {
            e.printStackTrace();
            throw new PLException("OMD-100003", new String[0]);
        }
    }

    /**
     * 返回状态池服务接口
     */
    @Override
    public StatePoolServicePrx getStateService(Current current) throws PLException {
        try {
            // The state pool servant is created on first request, and errors map to "OMD-100004".
            if (this._spService == null) {
                ObjectPrx obj = current.adapter.addWithUUID(new ServerContextInterceptor(new StatePoolServiceImpl()));
                this._spService = StatePoolServicePrx.checkedCast(obj, current.ctx);
            }
            return this._spService.ice_context(current.ctx);
        } catch (Exception e) {
            e.printStackTrace();
            throw new PLException("OMD-100004", new String[0]);
        }
    }

    /**
     * 返回生命周期服务接口
     */
    @Override
    public LifeCycleServicePrx getLifeCycleService(Current current) throws PLException {
        try {
            // The life cycle proxy is cached after the first successful cast, and errors map to
            // "OMD-100005".
            if (this._lcService == null) {
                LifeCycleServiceImpl sv = new LifeCycleServiceImpl();
                ObjectPrx obj = current.adapter.addWithUUID(new ServerContextInterceptor(new LifeCycleServiceImpl()));
                this._lcService = LifeCycleServicePrx.checkedCast(obj, current.ctx);
            }
            return this._lcService.ice_context(current.ctx);
        } catch (Exception e) {
            e.printStackTrace();
            throw new PLException("OMD-100005", new String[0]);
        }
    }

    /**
     * 返回版本规则服务接口
     */
    @Override
    public VersionRuleServicePrx getVerRuleService(Current current) throws PLException {
        try {
            // The version rule servant is registered once per OMDServiceImpl instance, and errors
            // map to "OMD-100006".
            if (this._vrService == null) {
                ObjectPrx obj = current.adapter.addWithUUID(new ServerContextInterceptor(new VersionRuleServiceImpl()));
                this._vrService = VersionRuleServicePrx.checkedCast(obj, current.ctx);
            }
            return this._vrService.ice_context(current.ctx);
        } catch (Exception e) {
            e.printStackTrace();
            throw new PLException("OMD-100006", new String[0]);
        }
    }

    /**
     * 返回业务类型服务接口
     */
    @Override
    public BTMServicePrx getBTMService(Current current) throws PLException {
        try {
            // The business type servant follows the same pattern, and errors map to "OMD-100007".
            if (this._btService == null) {
                ObjectPrx obj = current.adapter.addWithUUID(new ServerContextInterceptor(new BTMServiceImpl()));
                this._btService = BTMServicePrx.checkedCast(obj, current.ctx);
            }
            return this._btService.ice_context(current.ctx);
        } catch (Exception e) {
            e.printStackTrace();
            throw new PLException("OMD-100007", new String[0]);
        }
    }

    /**
     * 返回链接服务接口
     */
    @Override
    public LinkTypeServicePrx getLinkTypeService(Current current) throws PLException {
        try {
            // The link type servant is created on first request, and errors map to "OMD-100008".
            if (this._ltService == null) {
                ObjectPrx obj = current.adapter.addWithUUID(new ServerContextInterceptor(new LinkTypeServiceImpl()));
                this._ltService = LinkTypeServicePrx.checkedCast(obj, current.ctx);
            }
            return this._ltService.ice_context(current.ctx);
        } catch (Exception e) {
            e.printStackTrace();
            throw new PLException("OMD-100008", new String[0]);
        }
    }

    /**
     * 获取键值索引服务接口
     */
    @Override
    public TypeIndexServicePrx getTypeIndexService(Current current) throws PLException {
        try {
            // The type index servant is created on first request, and errors map to "OMD-100009".
            if (this._timService == null) {
                ObjectPrx obj = current.adapter.addWithUUID(new ServerContextInterceptor(new TypeIndexServiceImpl()));
                this._timService = TypeIndexServicePrx.checkedCast(obj, current.ctx);
            }
            return this._timService.ice_context(current.ctx);
        } catch (Exception e) {
            e.printStackTrace();
            throw new PLException("OMD-100009", new String[0]);
        }
    }

    @Override
    public QTDServicePrx getQTDService(Current current) throws PLException {
        try {
            // The QTD servant is wrapped and registered the same way, and errors are reported with
            // code "OMD-100009".
            if (this._qtdService == null) {
                ObjectPrx obj = current.adapter.addWithUUID(new ServerContextInterceptor(new QTDefineServiceImpl()));
                this._qtdService = QTDServicePrx.checkedCast(obj, current.ctx);
            }
            return this._qtdService.ice_context(current.ctx);
        } catch (Exception e) {
            e.printStackTrace();
            throw new PLException("OMD-100009", new String[0]);
        }
    }

}
