/*
 * Ice servant for the message interface: every operation builds a fresh MessageServiceDelegate,
 * forwards its arguments and returns the delegate's result, so no state is kept between calls and
 * the Ice Current is never read. Operations named My take the user from SessionUtils instead of a
 * parameter, while the others take an explicit user name. PLException from the delegate is not
 * caught and reaches the caller unchanged.
 */
package com.taltatro.server.message;

import com.taltatro.common.ServiceNames;
import com.taltatro.corba.common.PLException;
import com.taltatro.corba.message.MessageCallbackPrx;
import com.taltatro.corba.message.MessageService;
import com.taltatro.corba.message.data.PLMessage;
import com.taltatro.corba.message.data.PLMsgStatus;
import com.taltatro.server.BaseService;
import com.taltatro.server.base.utility.SessionUtils;
import com.taltatro.server.message.delegate.MessageServiceDelegate;
import com.zeroc.Ice.Current;

/**
 * 消息服务
 */
public class MessageServiceImpl extends BaseService implements MessageService {
	
	/**
	 * Returns the fixed ServiceNames.MSGSERVICE constant.
	 */
	public String getServiceName() {
		return ServiceNames.MSGSERVICE;
	}
	
	@Override
	public void regMessageCallback(MessageCallbackPrx messageCallbackPrx, Current __current) {
	}
	
	@Override
	public long checkMyMessageTotal(PLMsgStatus messageQueryTargetStatus, Current __current) throws PLException {
		// No user name is passed here; the delegate's single-argument overload decides whose
		// messages are counted.
		MessageServiceDelegate msgDel = new MessageServiceDelegate();
		
		return msgDel.checkMyMessageTotal(messageQueryTargetStatus);
	}
	
	@Override
	public long checkUserMessageTotal(String userName, PLMsgStatus messageQueryTargetStatus, Current __current) throws PLException {
		MessageServiceDelegate msgDel = new MessageServiceDelegate();
		
		// The status filter is forwarded exactly as given, null included, so any defaulting
		// happens in the delegate.
		return msgDel.checkUserMessageTotal(userName, messageQueryTargetStatus);
	}
	
	
	@Override
	public PLMessage getMessage(String msgId, Current __current) throws PLException {
		MessageServiceDelegate msgDel = new MessageServiceDelegate();
		
		// Whatever the delegate returns for an unknown id is returned unchanged.
		return msgDel.getMessage(msgId);
	}
	
	@Override
	public PLMessage[] getMyMessages(Current __current) throws PLException {
		MessageServiceDelegate msgDel = new MessageServiceDelegate();
		
		// Resolves the session's user name and then makes the same delegate call as getMessages,
		// so both operations return the same data for the same user.
		String userName = SessionUtils.getUserName();
		
		return msgDel.getMessages(userName);
	}
	
	@Override
	public PLMessage[] getMessages(String userName, Current __current) throws PLException {
		MessageServiceDelegate msgDel = new MessageServiceDelegate();
		
		return msgDel.getMessages(userName);
	}
	
	@Override
	public PLMessage[] getMessagesByIds(String[] originalData, Current __current) throws PLException {
		MessageServiceDelegate msgDel = new MessageServiceDelegate();
		
		// originalData carries the message ids and is passed straight through.
		return msgDel.getMessagesByIds(originalData);
	}
	
	@Override
	public PLMessage[] getMyMessagesByPage(PLMsgStatus statusFilter, int currentPageNum, int defaultPageSize, Current __current) throws PLException {
		MessageServiceDelegate msgDel = new MessageServiceDelegate();
		
		// Same paging path as getMessagesByPage, with the user name taken from the session rather
		// than from the request.
		String userName = SessionUtils.getUserName();
		
		return msgDel.getMessagesByPage(userName, statusFilter, currentPageNum, defaultPageSize);
	}
	
	@Override
	public PLMessage[] getMessagesByPage(String userName, PLMsgStatus statusFilter, int currentPageNum, int defaultPageSize, Current __current) throws PLException {
		MessageServiceDelegate msgDel = new MessageServiceDelegate();
		
		// Page number and size are passed unchanged and interpreted by the delegate.
		return msgDel.getMessagesByPage(userName, statusFilter, currentPageNum, defaultPageSize);
	}
	
	@Override
	public boolean setMessageReaded(String userName, String messageId, Current __current) throws PLException {
		MessageServiceDelegate msgDel = new MessageServiceDelegate();
		
		// Marks one message for the named user; the boolean comes straight from the delegate.
		return msgDel.setMessageReaded(userName, messageId);
	}
	
	@Override
	public boolean setMessagesReaded(String userName, String[] messageIdArr, Current __current) throws PLException {
		MessageServiceDelegate msgDel = new MessageServiceDelegate();
		
		// Batch form of setMessageReaded, taking several message ids for the same user.
		return msgDel.setMessagesReaded(userName, messageIdArr);
	}
	
	@Override
	public boolean setMessageCompleted(String userName, String messageId, Current __current) throws PLException {
		MessageServiceDelegate msgDel = new MessageServiceDelegate();
		
		return msgDel.setMessageCompleted(userName, messageId);
	}
	
	@Override
	public boolean setMessagesCompleted(String userName, String[] messageIdArr, Current __current) throws PLException {
		MessageServiceDelegate msgDel = new MessageServiceDelegate();
		
		return msgDel.setMessagesCompleted(userName, messageIdArr);
	}
	
	@Override
	public String createMessage(PLMessage message, Current __current) throws PLException {
		MessageServiceDelegate msgDel = new MessageServiceDelegate();
		
		// Creates without recipients; the send operations below take an existing message id
		// instead of a PLMessage.
		return msgDel.createMessage(message);
	}
	
	@Override
	public boolean createAndSendMessage(PLMessage message, String[] toUser, Current __current) throws PLException {
		MessageServiceDelegate msgDel = new MessageServiceDelegate();
		
		// createAndSend variants create and deliver in one call, while the send variants deliver a
		// message that already exists, identified by its id.
		return msgDel.createAndSendMessage(message, toUser);
	}
	
	@Override
	public boolean sendMessageTo(String messageId, String[] toUser, Current __current) throws PLException {
		MessageServiceDelegate msgDel = new MessageServiceDelegate();
		
		return msgDel.sendMessageTo(messageId, toUser);
	}
	
	@Override
	public boolean createAndSendMessageToRole(PLMessage message, String[] toRole, Current __current) throws PLException {
		MessageServiceDelegate msgDel = new MessageServiceDelegate();
		
		return msgDel.createAndSendMessageToRole(message, toRole);
	}
	
	@Override
	public boolean sendMessageToRole(String messageId, String[] toRole, Current __current) throws PLException {
		MessageServiceDelegate msgDel = new MessageServiceDelegate();
		
		return msgDel.sendMessageToRole(messageId, toRole);
	}
	
	@Override
	public boolean createAndSendMessageToDept(PLMessage plMessage, String[] toDept, Current current) throws PLException {
		MessageServiceDelegate msgDel = new MessageServiceDelegate();
		
		// Department variants follow the same create-versus-send split as the user and role
		// variants.
		return msgDel.createAndSendMessageToDept(plMessage, toDept);
	}
	
	@Override
	public boolean sendMessageToDept(String messageId, String[] toDepartment, Current current) throws PLException {
		MessageServiceDelegate msgDel = new MessageServiceDelegate();
		
		return msgDel.sendMessageToDept(messageId, toDepartment);
	}
	
	@Override
	public boolean createAndSendMessageToAll(PLMessage plMessage, String[] toUser,
	                                         String[] toRole, String[] toDept, Current current) throws PLException {
		MessageServiceDelegate msgDel = new MessageServiceDelegate();
		
		// Combines user, role and department recipients in one delegate call; how overlapping or
		// null arrays are treated is left to the delegate.
		return msgDel.createAndSendMessageToAll(plMessage, toUser, toRole, toDept);
	}
	
	@Override
	public boolean sendMessageToAll(String messageId, String[] toUser,
	                                String[] toRole, String[] toDept, Current current) throws PLException {
		MessageServiceDelegate msgDel = new MessageServiceDelegate();
		
		return msgDel.sendMessageToAll(messageId, toUser, toRole, toDept);
	}
	
}
