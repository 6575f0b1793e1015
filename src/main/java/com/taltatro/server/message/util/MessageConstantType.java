package com.taltatro.server.message.util;

/**
 * 文件名: MessageConstantType.java<br>
 * 功能描述: 消息类型<br>
 * 
 */
public class MessageConstantType
{
	/**
	 * DialogEventType : 会话事件消息类型
	 */
	public static String DialogEventType = "1";
	
	/**
	 * WorkFlowEventType : 流程事件消息类型
	 */
	public static String WorkFlowEventType = "2";
	
	/**
	 * CADIntegerationEventType : CAD集成面板触发消息类型
	 */
	public static String CADIntegerationEventType = "3";
	
	/**
	 * SystemShutDownEventType : 系统即将关闭消息类型
	 */
	public static String SystemShutDownEventType = "4";
	
	/**
	 * ProjectAlarmEventType : 项目定时器事件消息类型
	 */
	public static String ProjectAlarmEventType = "5";
	
	/**
	 * EMailArriveEventType : 邮件到达事件消息类型
	 */
	public static String EMailArriveEventType = "6";

	/**
	 * TaskAssignEventType : 任务分配事件消息类型
	 */
	public static String TaskAssignEventType = "7";
}
