/*
 * Lists the operation kinds an audit history entry can carry; the shown listeners use only CREATE,
 * UPDATE and DELETE.
 */
package com.taltatro.server.base.persistence.history;

/**
* 审计日志操作类型枚举
*/
public enum OperationType {
	CREATE, // 创建
	UPDATE, // 编辑
	DELETE, // 删除
	FREEZE, // 冻结
	UNFREEZE, // 解冻
	REJECT, // 拒绝
	SYNCTASK, // 同步任务
	AUDIT, // 审核
	RECEIVE, // 收件
	SEND, // 发件
	CUT_PASTE, // 剪切粘贴
	COPY_PASTE,// 复制粘贴
	SETSTRUCT,   //设置Struct
	SETSUPPLIER,//设置Supplier
	DELETESUPPLIER//删除Supplier
}
