/*
 * Turns query-level update and delete notifications from QueryImpl into HistoryEntry rows. Each
 * callback first drops events from the "developer" and "admin" accounts, then copies user name, IP
 * and module from the event's UserEntity into one entry per affected object or property. Every
 * entry gets a fresh 36-character id and is written through recordHistory, which uses a separate
 * session. Entity-based callbacks record only objects that implement Historizable.
 */
package com.taltatro.server.base.persistence.event;

import com.taltatro.common.objects.Historizable;
import com.taltatro.common.utility.ObjectUtility;
import com.taltatro.server.base.persistence.history.HistoryEntry;
import com.taltatro.server.base.persistence.history.OperationType;

import java.util.Date;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class HistoryQueryListener implements PostUpdateQueryListener,PostDeleteQueryListener{

	/**
	 * Records one DELETE entry for a single removed object, keyed by the event's value, with the
	 * object's simple class name and toString() as the description.
	 */
	public void onPostDeleteById(PostDeleteQueryEvent event) {
		// Precondition: the event's UserEntity and its user name are non-null, since equals is
		// called on the name; a null name throws before any entry is built.
		if(event.getUserEntity().getUserName().equals("developer")||event.getUserEntity().getUserName().equals("admin"))
		{
			return ;
		}
		if(event.getObj() instanceof Historizable){
			HistoryEntry entry = new HistoryEntry();
			String id = ObjectUtility.getNewObjectID36();
			entry.setId(id);
			entry.setUser(event.getUserEntity().getUserName());
			entry.setIp(event.getUserEntity().getIp());
			entry.setOperationType(OperationType.DELETE);
			entry.setModule(event.getUserEntity().getModule());
			entry.setTimestamp(new Date());
			entry.setEntityId(event.getValue());
			entry.setEntity(event.getObj().getClass().getSimpleName());
			entry.setDescription(event.getObj().toString());	
			recordHistory(event.getSession(), entry);
		}
	}

	@Override
	public void onPostDeleteByIds(PostDeleteQueryEvent event) {
		if(event.getUserEntity().getUserName().equals("developer")||event.getUserEntity().getUserName().equals("admin"))
		{
			return ;
		}
		String[] ids = event.getValues();
		for(int i=0,len = ids.length;i<len;i++){
			if(event.getObjs()[i] instanceof Historizable){
				HistoryEntry entry = new HistoryEntry();
				String id = ObjectUtility.getNewObjectID36();
				entry.setId(id);
				entry.setUser(event.getUserEntity().getUserName());
				entry.setIp(event.getUserEntity().getIp());
				entry.setOperationType(OperationType.DELETE);
				entry.setModule(event.getUserEntity().getModule());
				entry.setTimestamp(new Date());
				entry.setEntityId(ids[i]);
				entry.setEntity(event.getObjs()[i].getClass().getSimpleName());
				entry.setDescription(event.getObjs()[i].toString());	
				recordHistory(event.getSession(), entry);
			}
		}
	}
	
	@Override
	public void onPostDeleteByProperties(PostDeleteQueryEvent event) {	
		if(event.getUserEntity().getUserName().equals("developer")||event.getUserEntity().getUserName().equals("admin"))
		{
			return ;
		}
		
		String[] props = event.getProps();
		String[] values = event.getValues();
		String desc = "";
		// Joins property/value pairs by index, separated by ";", so props {"name","code"} with
		// values {"a","b"} gives "name:a;code:b"; values must be at least as long as props, and
		// empty props leave the description "".
		for(int i=0,len= props.length;i<len;i++){
			if(i!=0){
				desc+=";";
			}
			desc +=props[i]+":"+values[i];
		}
		HistoryEntry entry = new HistoryEntry();
		String id = ObjectUtility.getNewObjectID36();
		entry.setId(id);
		entry.setUser(event.getUserEntity().getUserName());
		entry.setIp(event.getUserEntity().getIp());
		entry.setOperationType(OperationType.DELETE);
		entry.setModule(event.getUserEntity().getModule());
		entry.setTimestamp(new Date());
		entry.setDescription(desc);
		entry.setEntity(event.getClassName());
		recordHistory(event.getSession(), entry);
	}

	
	
	@Override
	public void onPostUpdateById(PostUpdateQueryEvent event) {
		if(event.getUserEntity().getUserName().equals("developer")||event.getUserEntity().getUserName().equals("admin"))
		{
			return ;
		}
		if(event.getObj() instanceof Historizable){
			String objId = event.getId();
			String[] props = event.getProps();
			String[] values = event.getValues();
			for(int i=0,len = props.length;i<len-1;i++){
				HistoryEntry entry = new HistoryEntry();
				String id = ObjectUtility.getNewObjectID36();
				entry.setId(id);
				entry.setEntityId(objId);
				entry.setUser(event.getUserEntity().getUserName());
				entry.setIp(event.getUserEntity().getIp());
				entry.setOperationType(OperationType.UPDATE);
				entry.setModule(event.getUserEntity().getModule());
				entry.setTimestamp(new Date());
				entry.setProperty(props[i]);
				entry.setNewValue(values[i]);
				entry.setEntity(event.getObj().getClass().getSimpleName());
				entry.setDescription(event.getObj().toString());	
				recordHistory(event.getSession(), entry);
			}
			
		}
	}

	
	//record the history 
	private void recordHistory(Session session,HistoryEntry entry){
		Session tempSession = session.getSessionFactory().openSession();
		Transaction tx = tempSession.beginTransaction();
		try
		{
			tempSession.save(entry);
			tempSession.flush();
			tx.commit();
		}
		catch(Exception ex){
			ex.printStackTrace();
			try{
				tx.rollback();
			}catch (Exception e){
			}
		}
		finally{
			try {
				tempSession.close();
			} catch (Exception e) {
			}
		}
	}
	
}
