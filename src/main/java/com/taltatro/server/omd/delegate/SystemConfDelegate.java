/*
 * Gathers the whole object-model configuration into one SystemModelData by asking each per-kind
 * server delegate in turn for version rules, business types, state pools, life cycles, link types,
 * enum types and attribute definitions. Each delegate is reached through its own singleton
 * accessor, and the filled container is returned only if every call succeeds.
 */
package com.taltatro.server.omd.delegate;

import com.taltatro.corba.omd.atm.AttributeDef;
import com.taltatro.corba.omd.btm.BizType;
import com.taltatro.corba.omd.data.SystemModelData;
import com.taltatro.corba.omd.etm.EnumType;
import com.taltatro.corba.omd.lcm.LifeCycle;
import com.taltatro.corba.omd.ltm.LinkType;
import com.taltatro.corba.omd.stm.StatePool;
import com.taltatro.corba.omd.vrm.VersionRule;
import com.taltatro.server.omd.attribpool.delegate.AttributeDelegate;
import com.taltatro.server.omd.biztype.delegate.BizTypeServerDelegate;
import com.taltatro.server.omd.enumtype.delegate.EnumTypeServerDelegate;
import com.taltatro.server.omd.lifecycle.delegate.LifeCycleServerDelegate;
import com.taltatro.server.omd.linktype.delegate.LinkTypeServerDelegate;
import com.taltatro.server.omd.statepool.delegate.LCStateServerDelegate;
import com.taltatro.server.omd.versionrule.delegate.VRServerDelegate;

/**
 * 系统配置代理类
 * 
 *
 */
public class SystemConfDelegate {

	/**
	 * Lazily created single instance, guarded by the synchronized getInstance.
	 */
	private static SystemConfDelegate instance = null;

	private SystemConfDelegate() {

	}

	/**
	 * 获得一个单件对象
	 * 
	 * @return
	 */
	public static synchronized SystemConfDelegate getInstance() {
		// Creation happens under the class lock, so concurrent first calls still share one
		// instance.
		if (instance == null) {
			instance = new SystemConfDelegate();
		}
		return instance;
	}

	/**
	 * 获得系统配置数据
	 * 
	 * @param boTypes ：不需要业务类型，传null
	 * @return
	 * @throws Throwable
	 */
	public SystemModelData getAllConfigurationData(String[] boTypes) throws Throwable {
		// Any failure from a delegate propagates unchanged, so a partly filled SystemModelData is
		// never returned.
		try {
			SystemModelData md = new SystemModelData();
			
			VersionRule[] verRules = VRServerDelegate.getInstance().getVersionRules();
			md.verRules = verRules;
			
			BizType[] bizTypes = BizTypeServerDelegate.getInstance().getAllBtmItem("");
			md.bizTypes = bizTypes;
			
			StatePool[] states = LCStateServerDelegate.getInstance().getStatePools();
			md.states = states;
			
			LifeCycle[] lifeCycles = LifeCycleServerDelegate.getInstance().getLifeCyles();
			md.lifeCycles = lifeCycles;
			
			LinkType[] linkTypes = LinkTypeServerDelegate.getInstance().getLinkTypes();
			md.linkTypes = linkTypes;
			
			// Enum types come from the cache through EnumTypeServerDelegate.getEnumTypes, whose
			// result depends on the filter alone.
			EnumType[] enumTypes = EnumTypeServerDelegate.getInstance().getEnumTypes("", 1, 1);
			md.enumTypes = enumTypes;
			
			AttributeDef[] attrItems = AttributeDelegate.getInstance().getAttribItems("", 1, 1);
			md.attrDefs = attrItems;
			
			return md;
		} catch (Throwable e) {
			throw e;
		}
	}
}
