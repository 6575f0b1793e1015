/*
 * Callback that QueryImpl invokes after an update by id, with the changed properties.
 */
package com.taltatro.server.base.persistence.event;

public interface PostUpdateQueryListener {

	public void onPostUpdateById(PostUpdateQueryEvent event);
}
