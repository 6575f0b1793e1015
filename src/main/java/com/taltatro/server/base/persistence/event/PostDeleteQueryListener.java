/*
 * Callbacks for the three delete forms QueryImpl reports: by one id, by several ids, or by
 * property values.
 */
package com.taltatro.server.base.persistence.event;

public interface PostDeleteQueryListener {

	
	public void onPostDeleteById(PostDeleteQueryEvent event);
	
	
	public void onPostDeleteByIds(PostDeleteQueryEvent event);
	
	public void onPostDeleteByProperties(PostDeleteQueryEvent event);
}
