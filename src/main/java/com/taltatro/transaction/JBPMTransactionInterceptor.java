/*
 * Carries no state or behaviour beyond a public no-argument constructor.
 */
package com.taltatro.transaction;

/**
 * 工作流引擎的事务拦截器：引擎的写操作使用平台的 Hibernate 会话，随调用一起提交，这里无需另开事务
 */
public class JBPMTransactionInterceptor {

	public JBPMTransactionInterceptor() {
	}
}
