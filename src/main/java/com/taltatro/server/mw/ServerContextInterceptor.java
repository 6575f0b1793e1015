/*
 * Wraps every Ice dispatch to one servant so that each call runs inside a Hibernate transaction,
 * with the caller's user details on the thread. For each call it opens the session and
 * transaction, then reads the "token" context entry into ServerContextVariable,
 * HibernateSessionFactory and SessionUtils. It then publishes the Ice Current, dispatches, commits
 * on success or rolls back on failure, and closes the session. Collocated calls, which have no
 * connection, keep the outer call's user state and leave commit and close to the outer call.
 */
package com.taltatro.server.mw;

import com.alibaba.fastjson.JSONObject;
import com.taltatro.common.log.ServerWithLog4j;
import com.taltatro.corba.common.data.InvocationInfo;
import com.taltatro.corba.common.data.VCIInvocationInfo;
import com.taltatro.server.BaseService;
import com.taltatro.server.base.persistence.dao.HibernateSessionFactory;
import com.taltatro.server.base.utility.ServerServiceProvider;
import com.taltatro.server.base.utility.SessionUtils;
import com.zeroc.Ice.Current;
import com.zeroc.Ice.DispatchInterceptor;
import com.zeroc.Ice.OutputStream;
import com.zeroc.Ice.Request;
import com.zeroc.Ice.UserException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletionStage;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Session;

public class ServerContextInterceptor extends DispatchInterceptor {
	/***
	 * 实际的服务程序
	 */
	private com.zeroc.Ice.Object _servant = null;

	/**
	 * 不拦截的方法清单
	 */
	private static List<String> _lstOP = null;
	static {
		// These are Ice's built-in operations; they bypass transaction and user setup entirely.
		_lstOP = new ArrayList<String>();
		_lstOP.add("ice_isA");
		_lstOP.add("ice_ping");
		_lstOP.add("ice_ids");
		_lstOP.add("ice_id");
	}

	public ServerContextInterceptor(com.zeroc.Ice.Object servant) {
		_servant = servant;
	}

	@SuppressWarnings("deprecation")
	public CompletionStage<OutputStream>  dispatch(Request request)	throws UserException {
		Current current = request.getCurrent();
		//拦截的方法
		String op = current.operation;
		if (_lstOP.contains(op)) {
			return _servant.ice_dispatch(request); // Let the servant deal with it
		}
        // Used only for logging; it stays empty when the servant is not a BaseService.
        String serviceName = "";
        if(_servant instanceof BaseService) {
			BaseService bs = (BaseService)_servant;
			serviceName = bs.getServiceName();
		}
		
		ServerWithLog4j.logger.debug( "ServerContextInterceptor.dispatch begin : " + serviceName + "." + op);
		// Any setup failure is logged and swallowed, so the servant still runs even if the session
		// or the token could not be prepared.
		try {
			// 开启事务
			Session session = HibernateSessionFactory.getSession();
			// The commit and rollback below fetch the session again through getSession rather than
			// keeping this reference.
			session.beginTransaction();

			/**
			 * 获得jsonobject登录用户信息格式化
			 */
			String token = current.ctx.get("token");
			// 远程调用先清除本线程上次调用留下的用户信息；并置调用沿用外层调用的用户信息
			if (current.con != null) {
				ServerContextVariable.setInvocationInfo(null);
				HibernateSessionFactory.setVciSessionInfo(null);
			}
			// For a remote call with a blank token, or a token without userID, the user info
			// cleared above stays null.
			if (!StringUtils.isBlank(token)) {
				VCIInvocationInfo vcii = JSONObject.parseObject(token,VCIInvocationInfo.class);
				// 同一线程内的并置调用（无连接）沿用外层调用的用户信息，不再从 token 重读
				if (vcii != null && !StringUtils.isBlank(vcii.userID) && current.con != null) {
					// 设置用户信息
					ServerWithLog4j.logger.debug("ServerContextInterceptor.dispatch : curUser = " + vcii.userName);
					ServerContextVariable.setInvocationInfo(vcii);
					HibernateSessionFactory.setVciSessionInfo(vcii);
				}
			} else {
				ServerWithLog4j.logger.debug("ServerContextInterceptor.receive_request no login user");
			}
			// 会话令牌（token 中的 "token" 项）供 SessionUtils 取当前用户；token 不是会话信息时不设
			SessionUtils.setInvocation(null);
			// The same token text is parsed again as InvocationInfo; if that fails, the null set
			// just before stays in place.
			try {
				SessionUtils.setInvocation(StringUtils.isBlank(token) ? null : JSONObject.parseObject(token, InvocationInfo.class));
			} catch (com.alibaba.fastjson.JSONException e) {
				ServerWithLog4j.logger.debug("ServerContextInterceptor.dispatch : token is no session invocation");
			}
		} catch (Throwable e) {
			ServerWithLog4j.logger.error("dispatch begin Throwable expression", e);
		}
		try {
			// 设置服务器端环境
			ServerServiceProvider.setCurrent(current);
			// 调用服务程序
			CompletionStage<OutputStream> os = _servant.ice_dispatch(request);
			// 提交以上事务（同一线程内的并置调用不提交，由外层调用提交）
			Session session = HibernateSessionFactory.getSession();
			// The commit runs as soon as ice_dispatch returns the CompletionStage.
			if (current.con != null && session != null && session.getTransaction().isActive())session.getTransaction().commit();
			return os;
		} catch (Throwable e) { // 处理服务程序异常
			ServerWithLog4j.logger.error("dispatch exec throwable exception", e);
			// 回滚事务
			try {
				Session session = HibernateSessionFactory.getSession();
				// Unlike the commit, this has no connection check, so a failing collocated call
				// also rolls back the transaction of the session getSession returns.
				if (session != null && session.getTransaction().isActive())session.getTransaction().rollback();
			} catch (Throwable ex) {
				ServerWithLog4j.logger.error("HibernateSessionFactory rollback exception", ex);
			}
			// Precise rethrow lets this Throwable pass the throws clause, since the try block can
			// only throw UserException or unchecked exceptions.
			throw e; // 向客户端传送异常
		} finally {
			// 关闭本次调用的会话，下次调用重新打开；同一线程内的并置调用（无连接）留给外层调用关闭
			if (current.con != null) HibernateSessionFactory.closeSession();
			ServerWithLog4j.logger.debug("ServerContextInterceptor.dispatch end");
		}
	}

}
