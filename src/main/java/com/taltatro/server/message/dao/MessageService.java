/*
 * Hibernate-level message store: every public method builds a HibernateTemplate and runs one
 * callback that creates fresh DAOs and issues its queries or writes, so no state is shared between
 * calls. Messages live in pl_message and each recipient in pl_messageto, joined on msgoid = oid
 * and filtered by user name and recipient status. Lookups by many ids split the ids into chunks
 * with switchCollectionForOracleIn and concatenate the per-chunk results. Status changes update
 * only MessageTo rows for one user, never the message row itself.
 */
package com.taltatro.server.message.dao;

import com.taltatro.corba.message.data.PLMsgStatus;
import com.taltatro.server.base.persistence.dao.BaseService;
import com.taltatro.server.base.persistence.dao.HibernateCallback;
import com.taltatro.server.base.persistence.dao.HibernateTemplate;
import com.taltatro.server.message.objects.MessageEntity;
import com.taltatro.server.message.objects.MessageTo;
import com.taltatro.server.message.objects.RefObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.hibernate.HibernateException;

/**
 * 内嵌的消息service
 */
public class MessageService extends BaseService {
	
	/**
	 * 根据消息状态查询
	 *
	 * @param userName 用户名
	 * @param status 消息状态
	 * @return 可查询该状态消息的总量
	 */
	public long checkUserMessageTotal(final String userName, final PLMsgStatus status){
		// Counts the user's pl_messageto rows in the requested status whose message row has status
		// Valid; the result is cast to Long, so getCountBySQL must return a Long.
		long total = (Long)new HibernateTemplate().run(new HibernateCallback() {
			public Object execute() throws HibernateException {
				MessageToDAOImpl impl = new MessageToDAOImpl();
				String sql = "select count(*) from pl_messageto e inner join pl_message m on e.msgoid = m.oid where e.status =? and e.username = ? and m.status = ?";
				Object[] objs = new Object[3];
				// A null status counts Created rows here, whereas getMessagesByPage and
				// getMessages(userName, status) drop the status filter on null.
				if(status != null){
					objs[0] = status.value();
				}else{
					objs[0] = PLMsgStatus.Created.value();
				}
				
				// Values follow the placeholder order: recipient status, user name, message
				// status.
				objs[1] = userName;
				objs[2] = PLMsgStatus.Valid.value();
					
				return impl.getCountBySQL(sql,objs);
			}
		});
		
		return total;
	}
	
	
	public MessageEntity getMessage(final String msgid){
		MessageEntity message = (MessageEntity)new HibernateTemplate().run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				MessageDAOImpl impl = new MessageDAOImpl();
				
				return impl.getById(msgid);
			}
		});
		
		return message;
	}
	
	public List<RefObject> getRefObjByMsgId(final String msgid){
		List<RefObject> refobjs = (List<RefObject>)new HibernateTemplate().run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				RefObjectDAOImpl impl = new RefObjectDAOImpl();
				String hsql = "from RefObject where msgOid = :id ";
				
				// Binds msgid to the named parameter :id; the result lists every RefObject whose
				// msgOid matches.
				List<RefObject> list = impl.findEntities(hsql,"id",msgid);
				
				return list;
			}
		});
		
		return refobjs;
	}
	
	public List<MessageEntity> getMessages(final String user){
		List<MessageEntity> msgs = (List<MessageEntity>)new HibernateTemplate().run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				MessageDAOImpl impl = new MessageDAOImpl();
				// The {m.*} placeholder together with the alias "m" passed to findEntitesBySQL
				// maps the pl_message columns onto MessageEntity; only recipient rows still in
				// Created status are returned.
				String sql = "select {m.*} from pl_message m inner join pl_messageto e on m.oid = e.msgoid where e.username = ? and e.status = ?";
				Object[] values = new Object[2];
				values[0] = user;
				values[1] = PLMsgStatus.Created.value();
				
				List<MessageEntity> list = impl.findEntitesBySQL(sql,values,"m",MessageEntity.class);
				
				return list;
			}
		});
		
		return msgs;
	}
	
	public List<RefObject> getRefObjByMsgIds(Collection<String> msgOidCollection){
		
		// Example: 2500 ids give three chunks of 1000, 1000 and 500, so three queries run and
		// their results are appended in chunk order.
		Collection<Collection<String>> listHasList = switchCollectionForOracleIn(msgOidCollection, 1000);
		
		List<RefObject> resultList = new ArrayList<RefObject>();
		for(final Collection<String> msgids : listHasList) {
			// Each chunk runs in its own HibernateTemplate call, so the combined list is built
			// from separate runs rather than one.
			List<RefObject> result = (List<RefObject>)new HibernateTemplate().run((new HibernateCallback() {
				public Object execute() throws HibernateException {
					RefObjectDAOImpl impl = new RefObjectDAOImpl();
					String hsql = "from RefObject where msgOid in (:ids) ";
					List<RefObject> list = impl.findEntites(hsql, "ids", msgids);
					
					return list;
				}
			}));
			
			resultList.addAll(result);
		}
		
		return resultList;
	}
	
	/**
	 * Splits a collection into consecutive chunks of at most preSize elements, keeping iteration
	 * order. A null collection gives no chunks, while an empty one gives a single empty chunk.
	 * preSize must be positive once the collection is larger than it, since the modulo by zero
	 * throws ArithmeticException.
	 */
	public static <T> Collection<Collection<T>> switchCollectionForOracleIn (Collection<T> collection, int preSize) {
		Collection<Collection<T>> listHasList = new ArrayList<Collection<T>>();
		if(collection == null) {
			return listHasList;
		}
		
		// Copied into a List because subList needs index access, which Collection lacks.
		List<T> newList = new ArrayList<T>();
		for(T t : collection) {
			newList.add(t);
		}
		
		// muti is the chunk count by ceiling division: for 2500 items and preSize 1000, balance is
		// 500 and muti is 2000 / 1000 + 1 = 3; at or below preSize it stays 1.
		int muti = 1;
		if(newList.size() > preSize) {
			int balance = newList.size() % preSize;
			muti = (newList.size() - balance) / preSize + (balance == 0 ? 0 : 1);
		}
		
		for(int i = 0; i < muti; i++) {
			int start = i * preSize;
			int end = start + preSize;
			// The last chunk is clamped to the list size, so for 2500 items the third chunk covers
			// indices 2000 to 2500.
			if(i == muti-1 || end > newList.size()) {
				end = newList.size();
			}
			// subList returns views backed by newList; newList is local and not modified
			// afterwards, so the views stay consistent.
			List<T> subList = newList.subList(start, end);
			listHasList.add(subList);
		}
		
		return listHasList;
	}
	
	public List<MessageEntity> getMessagesByIds(Collection<String> msgidCollection){
		
		Collection<Collection<String>> listHasList = switchCollectionForOracleIn(msgidCollection, 1000);
		
		List<MessageEntity> resultList = new ArrayList<MessageEntity>();
		for(final Collection<String> msgids : listHasList) {
			List<MessageEntity> result = (List<MessageEntity>)new HibernateTemplate().run((new HibernateCallback() {
				public Object execute() throws HibernateException {
					MessageDAOImpl impl = new MessageDAOImpl();
					String hsql = "from MessageEntity where oid in (:ids) ";
					List<MessageEntity> list = impl.findEntites(hsql, "ids", msgids);
					
					return list;
				}
			}));
			
			resultList.addAll(result);
		}
		
		return resultList;
	}
	
	/**
	 * 分页查询用户的消息；
	 *
	 * @param userName 用户名
	 * @param status 消息状态过滤
	 * @param currentPageNum 当前页
	 * @param defaultPageSize 每页个数
	 * @return 查询出来的消息
	 */
	public List<MessageEntity> getMessagesByPage(final String userName, final PLMsgStatus status, final int currentPageNum, final int defaultPageSize){
		List<MessageEntity> msgs = (List<MessageEntity>)new HibernateTemplate().run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				MessageDAOImpl impl = new MessageDAOImpl();
				
				Object[] values;
				String sql ;
				// With a status, only recipient rows in that status match; with null, all of the
				// user's messages are returned regardless of status.
				if(status != null){
					values= new Object[2];
					sql = "select {m.*} from pl_message m inner join pl_messageto e on m.oid = e.msgoid where e.username = ? and e.status =?";
					values[0] = userName;
					values[1] = status.value();
				}else{
					values = new Object[1];
					sql = "select {m.*} from pl_message m inner join pl_messageto e on m.oid = e.msgoid where e.username = ?";
					values[0] = userName;
				}
				
				// Paging arguments go unchanged to findEntitesBySQL, which decides how page number
				// and size map to rows.
				List<MessageEntity> list = impl.findEntitesBySQL(sql,values,"m",MessageEntity.class,currentPageNum,defaultPageSize);
				
				return list;
			}
		});
		
		return msgs;
	}
	
	/**
	 * 根据消息状态查询用户的消息
	 *
	 * @param userName 用户名
	 * @param status 消息状态，为空时不过滤
	 * @return 查询出来的消息
	 */
	public List<MessageEntity> getMessages(final String userName, final PLMsgStatus status){
		List<MessageEntity> msgs = (List<MessageEntity>)new HibernateTemplate().run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				MessageDAOImpl impl = new MessageDAOImpl();
				
				Object[] values;
				String sql ;
				if(status != null){
					values= new Object[2];
					sql = "select {m.*} from pl_message m inner join pl_messageto e on m.oid = e.msgoid where e.username = ? and e.status =?";
					values[0] = userName;
					values[1] = status.value();
				}else{
					values = new Object[1];
					sql = "select {m.*} from pl_message m inner join pl_messageto e on m.oid = e.msgoid where e.username = ?";
					values[0] = userName;
				}
				
				List<MessageEntity> list = impl.findEntitesBySQL(sql,values,"m",MessageEntity.class);
				
				return list;
			}
		});
		
		return msgs;
	}
	
	
	public void setMessageReaded(final String user,final String msgid){
		new HibernateTemplate().run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				MessageDAOImpl impl = new MessageDAOImpl();
				Object[] values =new Object[3];
				// Positional parameters are bound in array order: new status, user name, message
				// id. Only the MessageTo row for this user and message changes.
				String hql = "update MessageTo m set m.status = ? where m.userName = ? and m.msgOid = ?";
				values[0] =(short) PLMsgStatus.Readed.value();
				values[1] = user;
				values[2] = msgid;
				
				impl.createQuery(hql,values);
				return true;
			}
		});
	}
	
	public void setMessagesReaded(final String user, final String[] msgids){
		new HibernateTemplate().run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				MessageDAOImpl impl = new MessageDAOImpl();
				Object[] values =new Object[3];
				// Names and values are matched by position, so s, un and ids must stay aligned
				// with values[0], values[1] and values[2].
				String hql = "update MessageTo m set m.status =:s where m.userName = :un and m.msgOid in (:ids)";
				values[0] = (short) PLMsgStatus.Readed.value();
				values[1] = user;
				// The whole msgids array is bound to one IN list; unlike the id lookups above, it
				// is not split into chunks.
				values[2] = msgids;
				
				impl.createQuery(hql,new String[]{"s", "un", "ids"} ,values);
				
				return true;
			}
		});
	}
	
	public void setMessageCompleted(final String user,final String msgid){
		new HibernateTemplate().run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				MessageDAOImpl impl = new MessageDAOImpl();
				Object[] values =new Object[3];
				String hql = "update MessageTo m set m.status = ? where m.userName = ? and m.msgOid = ?";
			
				values[0] = (short) PLMsgStatus.Completed.value();
				values[1] = user;
				values[2] = msgid;
				
				impl.createQuery(hql,values);
				
				return true;
			}
		});
	}
	
	public void setMessagesCompleted(final String user,final String[] msgids){
		new HibernateTemplate().run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				MessageDAOImpl impl = new MessageDAOImpl();
				Object[] values =new Object[3];
				// Named-parameter form of setMessageCompleted for many ids, with the same
				// name-to-value alignment as setMessagesReaded.
				String hql = "update MessageTo m set m.status=:s where m.userName=:un and m.msgOid in (:ids)";
				values[0] = (short) PLMsgStatus.Completed.value();
				values[1] = user;
				values[2] = msgids;
				
				impl.createQuery(hql,new String[]{"s","un","ids"},values);
				
				return true;
			}
		});
	}
	
	public void createMessage(final MessageEntity msg){
		new HibernateTemplate().run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				MessageDAOImpl impl = new MessageDAOImpl();
				// Saves only the message row, with no MessageTo rows.
				impl.save(msg);
				return true;
			}
		});
	}
	
	public void createMessage(final MessageEntity msg,final List<MessageTo> msgToList){
		new HibernateTemplate().run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				MessageDAOImpl impl = new MessageDAOImpl();
				// The message is saved before its recipient rows, and both writes happen inside
				// the same run call.
				impl.save(msg);
				
				MessageToDAOImpl toImpl = new MessageToDAOImpl();
				toImpl.saveOrUpdateAll(msgToList);
				return true;
			}
		});
	}
	
	public void sendMessageTo(final List<MessageTo> msgToList){
		new HibernateTemplate().run(new HibernateCallback() {
			@Override
			public Object execute() throws HibernateException {
				MessageToDAOImpl toImpl = new MessageToDAOImpl();
				// Saves or updates only MessageTo rows; the message row itself is not written
				// here.
				toImpl.saveOrUpdateAll(msgToList);
				return true;
			}
		});
	}
}
