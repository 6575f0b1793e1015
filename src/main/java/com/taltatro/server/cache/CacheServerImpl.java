/*
 * Ice servant for the cache service that fills the server's caches and lets clients reload them.
 * The constructor and resetCache both run initCatch, which loads every cache in a fixed order:
 * Hibernate session, session cache, app config, users, departments, roles, volumes, then the
 * object-model types, then the portal UI caches. resetTypeCache reloads a single cache chosen by a
 * string key. The cached data lives in the static or singleton cache utilities, not in fields of
 * this object.
 */
package com.taltatro.server.cache;

import com.taltatro.common.ServiceNames;
import com.taltatro.corba.cache.CacheService;
import com.taltatro.corba.common.PLException;
import com.taltatro.server.BaseService;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.framework.cache.AppConfigDetailCatch;
import com.taltatro.server.framework.cache.DeptCacheUtil;
import com.taltatro.server.framework.cache.RoleCacheUtil;
import com.taltatro.server.framework.cache.SessionCacheUtil;
import com.taltatro.server.framework.cache.UserCacheUtil;
import com.taltatro.server.framework.cache.VolumeCatch;
import com.taltatro.server.omd.attribpool.cache.APServerCacheUtil;
import com.taltatro.server.omd.biztype.cache.BizTypeCacheUtil;
import com.taltatro.server.omd.enumtype.cache.EnumServerCacheUtil;
import com.taltatro.server.omd.lifecycle.cache.LifeCycleCacheUtil;
import com.taltatro.server.omd.linktype.cache.LinkTypeCacheUtil;
import com.taltatro.server.omd.statepool.cache.StatePoolServerCacheUtil;
import com.taltatro.server.omd.versionrule.cache.VRServerCacheUtil;
import com.taltatro.server.portal.cache.ActionCacheUtil;
import com.taltatro.server.portal.cache.ActionClsCacheUtil;
import com.taltatro.server.portal.cache.ActionParamCacheUtil;
import com.taltatro.server.portal.cache.ButtonParamCacheUtil;
import com.taltatro.server.portal.cache.ComponentBtnCacheUtil;
import com.taltatro.server.portal.cache.ComponentCacheUtil;
import com.taltatro.server.portal.cache.PortalVICacheUtil;
import com.taltatro.server.portal.cache.TabPageCacheUtil;
import com.taltatro.server.portal.cache.UIContextCacheUtil;
import com.zeroc.Ice.Current;

public class CacheServerImpl extends BaseService implements CacheService{

	public CacheServerImpl() {
		// The caches are loaded during construction, so a new instance is ready to serve as soon
		// as it exists.
		initCatch();
	}
	
	/**
	 * The same sequence serves both first load and full reset. An exception from any step stops
	 * the steps after it, so the later caches keep whatever they held before.
	 */
	private void initCatch() {
	
		System.out.println();
		System.out.println("#############   Init CacheServerImpl Beign  #############");
		System.out.println();
		//初始化hibernate
		HibernateSessionFactory.getSession();
		//初始化session
		SessionCacheUtil.initCache();
		//初始化登录系统配置信息
		AppConfigDetailCatch.InitCatch();
		//初始化用户缓存
		UserCacheUtil.initCache();
		//初始化部门缓存
		DeptCacheUtil.initCache();
		//初始化系统角色缓存
		RoleCacheUtil.initCache();
		//初始化服务器卷缓存
		VolumeCatch.InitCatch();
		//初始化枚举缓存
		EnumServerCacheUtil.initCache();
		//初始化属性包缓存
		APServerCacheUtil.initCache();
		//初始化状态包缓存
		StatePoolServerCacheUtil.initCache();
		//初始化生命周期缓存
		LifeCycleCacheUtil.initCache();
		//初始化版本规则缓存
		VRServerCacheUtil.initCache();
		//初始化业务对象类型缓存
		BizTypeCacheUtil.initCache();
		//初始化连接关系定义缓存
		LinkTypeCacheUtil.initCache();
		//初始化活动定义缓存
		ActionClsCacheUtil.getInstance().initCache();
		//初始化活动映射缓存
		ActionCacheUtil.getInstance().initCache();
		//初始化活动参数定义缓存
		ActionParamCacheUtil.getInstance().initCache();
		//初始化视图缓存
		ComponentCacheUtil.getInstance().initCache();
		//初始化视图和按钮映射缓存
		ComponentBtnCacheUtil.getInstance().initCache();
		//初始化按钮参数定义缓存
		ButtonParamCacheUtil.getInstance().initCache();
		//基础UI上下文缓存
		UIContextCacheUtil.getInstance().initCache();
		//初始化PortalVI配置缓存
		PortalVICacheUtil.getInstance().initCache();
		//初始化TabPage分页的缓存信息
		TabPageCacheUtil.getInstance().initCache();

		System.out.println();
		System.out.println("#############   Init CacheServerImpl End  #############");
		System.out.println();
		
	}
	
	@Override
	public String getServiceName() {
		return ServiceNames.CACHESERVICE;
	}

	@Override
	public boolean resetCache(Current current) throws PLException{
		// A full reset repeats the complete startup order. It returns true only if every load
		// finished; otherwise the exception propagates to the caller.
		initCatch();
		return true;
	}

	/**
	 * 只重置某一类缓存
	 * @param type
	 */
	public void resetTypeCache(String type, Current current) throws PLException {
		// Keys must match exactly and are case-sensitive; the component cache is keyed "Comonent"
		// as written. An unknown key matches no case and returns without reloading anything or
		// raising an error. A null key throws NullPointerException, because a switch on a String
		// reads its hash code. Example: "Role" reloads only RoleCacheUtil. The session cache has
		// no key here, so only resetCache reloads it.
		switch (type) {
			case "Volume":
				VolumeCatch.InitCatch();
				break;
			case "EnumType":
				EnumServerCacheUtil.initCache();
				break;
			case "Attribute":
				APServerCacheUtil.initCache();
				break;
			case "State":
				StatePoolServerCacheUtil.initCache();
				break;
			case "LifeCycle":
				LifeCycleCacheUtil.initCache();
				break;
			case "VerRule":
				VRServerCacheUtil.initCache();
				break;
			case "BizType":
				BizTypeCacheUtil.initCache();
				break;
			case "LinkType":
				LinkTypeCacheUtil.initCache();
				break;
			case "UIContext":
				UIContextCacheUtil.getInstance().initCache();
				break;
			case "ActionCls":
				ActionClsCacheUtil.getInstance().initCache();
				break;
			case "Action":
				ActionCacheUtil.getInstance().initCache();
				break;
			case "ActionParam":
				ActionParamCacheUtil.getInstance().initCache();
				break;
			case "Comonent":
				ComponentCacheUtil.getInstance().initCache();
				break;
			case "ComponentBtn":
				ComponentBtnCacheUtil.getInstance().initCache();
				break;
			case "BtnParam":
				ButtonParamCacheUtil.getInstance().initCache();
				break;
			case "User":
				UserCacheUtil.initCache();
				break;
			case "Dept":
				DeptCacheUtil.initCache();
				break;
			case "Role":
				RoleCacheUtil.initCache();
				break;
			case "AppConfig":
				AppConfigDetailCatch.InitCatch();
				break;
			case "PortalVI":
				PortalVICacheUtil.getInstance().initCache();
				break;
			case "TabPage":
				TabPageCacheUtil.getInstance().initCache();
				break;
		}

	}

}
