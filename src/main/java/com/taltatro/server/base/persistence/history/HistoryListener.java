/*
 * Hooks into Hibernate's post-insert, post-update and post-delete events to audit changes to
 * Historizable entities. Attribution comes from the entity's own UserEntity, and the "developer"
 * and "admin" accounts are never recorded. Inserts and deletes produce one entry each; updates
 * produce one entry per changed scalar or reference property. Every entry is saved through
 * recordHistory in a separate session, so audit writes commit on their own and never abort the
 * triggering operation.
 */
package com.taltatro.server.base.persistence.history;

import com.taltatro.common.annotaion.CustomAnnotaion;
import com.taltatro.common.objects.AbstractEntity;
import com.taltatro.common.objects.Historizable;
import com.taltatro.common.utility.ObjectUtility;

import java.lang.reflect.Field;
import java.util.Date;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.collection.PersistentCollection;
import org.hibernate.event.PostDeleteEvent;
import org.hibernate.event.PostDeleteEventListener;
import org.hibernate.event.PostInsertEvent;
import org.hibernate.event.PostInsertEventListener;
import org.hibernate.event.PostUpdateEvent;
import org.hibernate.event.PostUpdateEventListener;

public class HistoryListener implements PostInsertEventListener, PostUpdateEventListener, PostDeleteEventListener {
	private static final long serialVersionUID = -7290772791116036254L;

	/**
	 * Records one CREATE entry that links the new entity itself; the entity's UserEntity and user
	 * name must be non-null.
	 */
	public void onPostInsert(PostInsertEvent event) {
		// 判断实体是否是历史类的子类
		if (event.getEntity() instanceof Historizable) {
			Historizable entity = (Historizable) event.getEntity();
			if (entity.getUserEntity().getUserName().equals("developer") || entity.getUserEntity().getUserName().equals("admin")) {
				// developer和admin用户不记录到历史表
			} else {
				HistoryEntry entry = new HistoryEntry();
				String id = ObjectUtility.getNewObjectID36();
				entry.setId(id);
				entry.setUser(entity.getUserEntity().getUserName());
				entry.setIp(entity.getUserEntity().getIp());
				entry.setModule(entity.getUserEntity().getModule());
				entry.setOperationType(OperationType.CREATE);
				entry.setTimestamp(new Date());
				entry.setHistorizableEntity(entity);
				recordHistory(event.getSession(), entry);
			}
			
		}
	}

	/**
	 * Compares Hibernate's old and new state arrays position by position, using the persister's
	 * property names at the same index as labels.
	 */
	public void onPostUpdate(PostUpdateEvent event) {
		if (event.getEntity() instanceof Historizable) {
			Historizable entity = (Historizable) event.getEntity();
			if (entity.getUserEntity().getUserName().equals("developer") || entity.getUserEntity().getUserName().equals("admin")) {
				// developer和admin用户不记录到历史表
			} else {
				// Update the historical record
				for (int i = 0; i < event.getState().length; i++) {
					// A missing old-state snapshot yields null here and, through the check below,
					// no entry for any property.
					Object oldValue = event.getOldState() == null ? null : event.getOldState()[i];
					Object newValue = event.getState()[i];
					// Collection-valued properties are skipped entirely, so changes to collections
					// never produce entries.
					if (newValue instanceof PersistentCollection) {
						
					} else {
						// Fires only when an old snapshot exists and the values differ under
						// null-aware equals: old "A" to new "B" records, null to "x" records, null
						// to null and "A" to "A" do not.
						if (event.getOldState() != null && (oldValue != null ? !oldValue.equals(newValue) : newValue != null)) {
							HistoryEntry entry = new HistoryEntry();
							String id = ObjectUtility.getNewObjectID36();
							entry.setId(id);
							entry.setUser(entity.getUserEntity().getUserName());
							entry.setIp(entity.getUserEntity().getIp());
							entry.setModule(entity.getUserEntity().getModule());
							String pro = event.getPersister().getPropertyNames()[i];
							
							
							try {
								// Uses the CustomAnnotaion description as the label when present;
								// getDeclaredField sees only fields declared on the entity's own
								// class, so inherited fields throw NoSuchFieldException and fall
								// back to the raw property name.
								Field f=entity.getClass().getDeclaredField(event.getPersister().getPropertyNames()[i]);
								if(f!=null){
									   CustomAnnotaion an= f.getAnnotation(CustomAnnotaion.class);
									   if(an!=null)
										   pro = an.CustomDescription();
								}
								else{
									pro = event.getPersister().getPropertyNames()[i];
								}
							} catch (SecurityException e) {
								e.printStackTrace();
								pro = event.getPersister().getPropertyNames()[i];
							} catch (NoSuchFieldException e) {
								e.printStackTrace();
								pro = event.getPersister().getPropertyNames()[i];
							}
							entry.setProperty(pro);
							entry.setOperationType(OperationType.UPDATE);
							// Referenced entities are recorded by their id rather than their
							// toString(), for both the previous and the new value.
							if (oldValue instanceof AbstractEntity) {
								entry.setPreviousValue(((AbstractEntity) oldValue).getId().toString());
							} else {
								entry.setPreviousValue(oldValue != null ? oldValue.toString() : null);
							}
							if (newValue instanceof AbstractEntity) {
								entry.setNewValue(((AbstractEntity) newValue).getId().toString());
							} else {
								entry.setNewValue(newValue!=null?newValue.toString():null);
							}
							entry.setTimestamp(new Date());
							entry.setHistorizableEntity(entity);
							recordHistory(event.getSession(), entry);
						}
					
					}
				}
				
			}
			
		}
	}

	/**
	 * Records one DELETE entry that links the removed entity, with the same user checks as insert.
	 */
	public void onPostDelete(PostDeleteEvent event) {
		if (event.getEntity() instanceof Historizable) {
			Historizable entity = (Historizable) event.getEntity();
			if (entity.getUserEntity().getUserName().equals("developer") || entity.getUserEntity().getUserName().equals("admin")) {
				// developer和admin用户不记录到历史表
			} else {
				HistoryEntry entry = new HistoryEntry();
				String id = ObjectUtility.getNewObjectID36();
				entry.setId(id);
				entry.setUser(entity.getUserEntity().getUserName());
				entry.setIp(entity.getUserEntity().getIp());
				entry.setModule(entity.getUserEntity().getModule());
				entry.setOperationType(OperationType.DELETE);
				entry.setTimestamp(new Date());
				entry.setHistorizableEntity(entity);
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
