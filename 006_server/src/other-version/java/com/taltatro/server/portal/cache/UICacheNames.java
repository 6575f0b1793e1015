package com.taltatro.server.portal.cache;

/**
 * 用于存放UI相关使用到的缓存名称
 */
public class UICacheNames {

	/**
	 * 类反射Action Map
	 */
	public static final String ACTIONCLS = "ACTIONCLS";
	
	/**
	 * Action彼此关联的Map
	 */
	public static final String ACTION = "ACTION";
	
	/**
	 * Action相关参数
	 */
	public static final String ACTIONPARAM = "ACTIONPARAM";
	
	/**
	 * UI上下文
	 */
	public static final String UICONTEXT = "UICONTEXT";
	
	/**
	 * 页签
	 */
	public static final String TABPAGE = "TABPAGE";
	
	/**
	 * 页面上的元素
	 */
	public static final String PAGECOMPONENT = "COMPONENT";
	
	/**
	 * 可视化
	 */
	public static final String PORTALVI = "PORTALVI";

	/**
	 * 界面元素按钮
	 */
	public static final String BUTTON = "PAGEBUTTON";

	/**
	 * 界面按钮上的参数
	 */
	public static final String BUTTONPARAM = "BUTTONPARAM";
}
