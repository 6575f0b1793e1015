/*
 * Hands out Ice proxies to the platform's remote services (framework, log, OMD, BO factory, object
 * query, UI, workflow, volume). Each proxy is parsed from "<service name>:<configured endpoints>"
 * by getObjectByName, cast without a server round trip, and tagged with the context map of an Ice
 * Current so every call carries it. Most services have two getters: one takes the Current and logs
 * and returns null on failure, and one reads the Current stored for this thread by setCurrent and
 * throws VCIError when none is stored. setCurrentCTX replaces the token in that stored Current, so
 * it must run after setCurrent and before proxies are fetched.
 */
package com.taltatro.server.base.utility;

import com.taltatro.common.ServiceNames;
import com.taltatro.common.log.ServerWithLog4j;
import com.taltatro.common.resource.IceClientProperties;
import com.taltatro.corba.bofactory.BOFactoryServicePrx;
import com.taltatro.corba.common.VCIError;
import com.taltatro.corba.framework.FrameworkServicePrx;
import com.taltatro.corba.log.LogServicePrx;
import com.taltatro.corba.omd.OMDServicePrx;
import com.taltatro.corba.portal.PortalServicePrx;
import com.taltatro.corba.query.ObjectQueryServicePrx;
import com.taltatro.corba.volume.VolumeServicePrx;
import com.taltatro.corba.workflow.WorkflowServicePrx;
import com.zeroc.Ice.Communicator;
import com.zeroc.Ice.Current;
import com.zeroc.Ice.ObjectPrx;

import org.apache.commons.lang3.StringUtils;

/**
 * 提供获取各种不同Service的工具类。 通过Ice的Current对象获取Service引用。
 *
 */

@SuppressWarnings("Duplicates")
public final class ServerServiceProvider {

    /**
     * One Current per thread; the no-argument getters and setCurrentCTX read it, so they only see
     * a Current set earlier on the same thread.
     */
    private static final ThreadLocal<Current> threadLocal = new ThreadLocal<>();

    public static void setCurrent(Current current) {
        // Setting null makes the no-argument getters throw VCIError again.
        threadLocal.set(current);
    }

    /**
     * 把当前线程调用上下文中的 token 换成给定的调用信息(JSON)，之后取得的服务引用都带上它
     */
    public static void setCurrentCTX(String tokenInfo) {
        Current current = threadLocal.get();
        // With no stored Current the token is silently dropped.
        if (current != null) {
            // The map is copied before the put, so the token lands in a new map and the map object
            // the Current held before is left unchanged; a null ctx would make the HashMap copy
            // constructor throw NullPointerException.
            current.ctx = new java.util.HashMap<>(current.ctx);
            current.ctx.put("token", tokenInfo);
        }
    }

    /**
     * 获取FrameService服务的远程引用
     * @param current
     * @return
     */
    public static FrameworkServicePrx getFrameService(Current current){
        // Every failure, including a NullPointerException from a null current, is logged and
        // turned into a null result, so callers must check for null.
        try{
            ObjectPrx prx = getObjectByName(current.adapter.getCommunicator(), ServiceNames.FRAMESERVICE);
            // uncheckedCast makes no remote call, so a wrong name or unreachable endpoint shows up
            // only when the first operation is invoked.
            FrameworkServicePrx prxTemp = FrameworkServicePrx.uncheckedCast(prx);
            // ice_context returns a new proxy that sends this map with each invocation; the proxy
            // from uncheckedCast is left without it.
            return prxTemp.ice_context(current.ctx);
        }catch (Exception e){
            ServerWithLog4j.logger.error(e);
            return null;
        }
    }

    /**
     * Only VCIError is caught and logged; a runtime exception from the lookup propagates without
     * being logged.
     */
    public static FrameworkServicePrx getFrameService() throws VCIError {
        try {
            Current current = threadLocal.get();
            if(current == null){
                // Error code "ServerServiceProvider-0001" is also used by getLogService, so the
                // code alone does not tell these two apart.
                throw new VCIError("ServerServiceProvider-0001",new String[]{"获取当前上下文失败！"});
            }

            ObjectPrx prx = getObjectByName(current.adapter.getCommunicator(), ServiceNames.FRAMESERVICE);
            FrameworkServicePrx prxTemp = FrameworkServicePrx.uncheckedCast(prx);
            return prxTemp.ice_context(current.ctx);
        }catch (VCIError e){
            ServerWithLog4j.logger.error(e);
            throw e;
        }
    }

    /**
     * 获取LogService服务的远程引用
     * @param current
     * @return
     */
    public static LogServicePrx getLogService(Current current){
        try{
            ObjectPrx prx = getObjectByName(current.adapter.getCommunicator(), ServiceNames.LOGSERVICE);
            LogServicePrx prxTemp = LogServicePrx.uncheckedCast(prx);
            return prxTemp.ice_context(current.ctx);
        }catch (Exception e){
            ServerWithLog4j.logger.error(e);
            return null;
        }
    }

    public static LogServicePrx getLogService() throws VCIError {
        try {
            Current current = threadLocal.get();
            if(current == null){
                throw new VCIError("ServerServiceProvider-0001",new String[]{"获取当前上下文失败！"});
            }

            ObjectPrx prx = getObjectByName(current.adapter.getCommunicator(), ServiceNames.LOGSERVICE);
            LogServicePrx prxTemp = LogServicePrx.uncheckedCast(prx);
            return prxTemp.ice_context(current.ctx);
        }catch (VCIError e){
            ServerWithLog4j.logger.error(e);
            throw e;
        }
    }
    
    /**
     * 获取OMDService服务的远程引用
     *
     * @return
     */
    public static OMDServicePrx getOMDService() throws VCIError {
        // Unlike getFrameService(), this catches Exception, so runtime failures are logged too;
        // the rethrow still compiles against "throws VCIError" because Java rethrows only the
        // checked types the try block can throw.
        try {
            Current current = threadLocal.get();
            if(current == null){
                throw new VCIError("ServerServiceProvider-0004",new String[]{"获取当前上下文失败！"});
            }

            ObjectPrx prx = getObjectByName(current.adapter.getCommunicator(), ServiceNames.OMDSERVICE);
            OMDServicePrx prxTemp = OMDServicePrx.uncheckedCast(prx);
            return prxTemp.ice_context(current.ctx);
        } catch (Exception e) {
            ServerWithLog4j.logger.error(e);
            throw e;
        }
    }

    /**
     * 获取OMDService服务的远程引用
     *
     * @param current
     * @return
     */
    public static OMDServicePrx getOMDService(Current current) {
        // Same null-on-failure contract as getFrameService(Current).
        try {
            ObjectPrx prx = getObjectByName(current.adapter.getCommunicator(), ServiceNames.OMDSERVICE);
            OMDServicePrx prxTemp = OMDServicePrx.uncheckedCast(prx);
            return prxTemp.ice_context(current.ctx);
        } catch (Exception e) {
            ServerWithLog4j.logger.error(e);
            return null;
        }
    }
    
    /**
     * 获取BOFactoryService服务的远程引用
     * @param current
     * @return
     */
    public static BOFactoryServicePrx getBOFService(Current current){
        try{
            ObjectPrx prx = getObjectByName(current.adapter.getCommunicator(), ServiceNames.BOFSERVICE);
            BOFactoryServicePrx prxTemp = BOFactoryServicePrx.uncheckedCast(prx);
            return prxTemp.ice_context(current.ctx);
        }catch (Exception e){
            ServerWithLog4j.logger.error(e);
            return null;
        }
    }

    /**
     * Like getOMDService(), the BOF and object-query no-argument getters catch Exception and so
     * log runtime failures, while the UI and workflow ones catch only VCIError.
     */
    public static BOFactoryServicePrx getBOFService() throws VCIError {
        try {
            Current current = threadLocal.get();
            if(current == null){
                throw new VCIError("ServerServiceProvider-0005",new String[]{"获取当前上下文失败！"});
            }

            ObjectPrx prx = getObjectByName(current.adapter.getCommunicator(), ServiceNames.BOFSERVICE);
            BOFactoryServicePrx prxTemp = BOFactoryServicePrx.uncheckedCast(prx);
            return prxTemp.ice_context(current.ctx);
        }catch (Exception e){
            ServerWithLog4j.logger.error(e);
            throw e;
        }
    }
    
    /**
     * 获取ObjectQueryService服务的远程引用
     * @param current
     * @return
     */
    public static ObjectQueryServicePrx getOQService(Current current){
        try{
            ObjectPrx prx = getObjectByName(current.adapter.getCommunicator(), ServiceNames.OQSERVICE);
            ObjectQueryServicePrx prxTemp = ObjectQueryServicePrx.uncheckedCast(prx);
            return prxTemp.ice_context(current.ctx);
        }catch (Exception e){
            ServerWithLog4j.logger.error(e);
            return null;
        }
    }

    public static ObjectQueryServicePrx getOQService() throws VCIError {
        try {
            Current current = threadLocal.get();
            if(current == null){
                throw new VCIError("ServerServiceProvider-0007",new String[]{"获取当前上下文失败！"});
            }

            ObjectPrx prx = getObjectByName(current.adapter.getCommunicator(), ServiceNames.OQSERVICE);
            ObjectQueryServicePrx prxTemp = ObjectQueryServicePrx.uncheckedCast(prx);
            return prxTemp.ice_context(current.ctx);
        }catch (Exception e){
            ServerWithLog4j.logger.error(e);
            throw e;
        }
    }

    /**
     * 获取UIService服务的客户端引用
     *
     * @param current
     * @return
     */
    public static PortalServicePrx getUIService(Current current) {
        // Looks up the UI service name but returns a PortalServicePrx; failures give null.
        try {
            ObjectPrx prx = getObjectByName(current.adapter.getCommunicator(), ServiceNames.UISERVICE);
            PortalServicePrx prxTemp = PortalServicePrx.uncheckedCast(prx);
            return prxTemp.ice_context(current.ctx);
        } catch (Exception e) {
            ServerWithLog4j.logger.error(e);
            return null;
        }
    }
    public static PortalServicePrx getUIService() throws VCIError
    {
        try {
            Current current = threadLocal.get();
            if(current == null){
                throw new VCIError("ServerServiceProvider-0009",new String[]{"获取当前上下文失败！"});
            }

            ObjectPrx prx = getObjectByName(current.adapter.getCommunicator(), ServiceNames.UISERVICE);
            PortalServicePrx prxTemp = PortalServicePrx.uncheckedCast(prx);
            return prxTemp.ice_context(current.ctx);
        }catch (VCIError e){
            ServerWithLog4j.logger.error(e);
            throw e;
        }
    }

    /**
     * 获取WorkflowService服务的客户端引用
     *
     * @param current
     * @return
     */
    public static WorkflowServicePrx getWFService(Current current) {
        try {
            ObjectPrx prx = getObjectByName(current.adapter.getCommunicator(), ServiceNames.WFSERVICE);
            WorkflowServicePrx prxTemp = WorkflowServicePrx.uncheckedCast(prx);
            return prxTemp.ice_context(current.ctx);
        } catch (Exception e) {
            ServerWithLog4j.logger.error(e);
            return null;
        }
    }

    /**
     * Uses error code 0010; runtime exceptions are not logged here since only VCIError is caught.
     */
    public static WorkflowServicePrx getWFService() throws VCIError {
        try {
            Current current = threadLocal.get();
            if(current == null){
                throw new VCIError("ServerServiceProvider-0010",new String[]{"获取当前上下文失败！"});
            }

            ObjectPrx prx = getObjectByName(current.adapter.getCommunicator(), ServiceNames.WFSERVICE);
            WorkflowServicePrx prxTemp = WorkflowServicePrx.uncheckedCast(prx);
            return prxTemp.ice_context(current.ctx);
        }catch (VCIError e){
            ServerWithLog4j.logger.error(e);
            throw e;
        }
    }

    /**
     * 获取VolumeService服务的客户端引用
     *
     * @param current
     * @return
     */
    public static VolumeServicePrx getVolumeService(Current current, String volService) {
        // Unlike the other Current-taking getters, failures here are logged and rethrown rather
        // than turned into null, and there is no thread-local variant.
        try {
            // A null, empty or whitespace-only name falls back to ServiceNames.VOLUMESERVICE, so
            // callers can pass a specific volume service name or nothing.
            if(StringUtils.isBlank(volService)){
                volService = ServiceNames.VOLUMESERVICE;
            }

            ObjectPrx prx = getObjectByName(current.adapter.getCommunicator(), volService);
            VolumeServicePrx prxTemp = VolumeServicePrx.uncheckedCast(prx);
            return prxTemp.ice_context(current.ctx);
        } catch (Exception e) {
            ServerWithLog4j.logger.error(e);
            throw e;
        }
    }

    /**
     * Nothing is cached: IceClientProperties.Endpoints() is called and the string parsed into a
     * new proxy on every call.
     */
    private static ObjectPrx getObjectByName(Communicator communicator, String name) {
        // The proxy string is "<name>:<endpoints>", so every service shares the same endpoints and
        // is told apart only by its identity name.
        String proxyLocator = name + ":" + IceClientProperties.Endpoints();
        // stringToProxy throws a parse exception if the combined string is malformed; only the
        // getters that catch Exception log it.
        return communicator.stringToProxy(proxyLocator);
    }
     
}
