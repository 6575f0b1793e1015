/*
 * Looks up an event configuration value by key through the static
 * EventProperties.getStringProperty.
 */
package com.taltatro.server.workflow.server.delegate;

import com.taltatro.corba.common.VCIError;
import com.taltatro.server.workflow.common.resouce.EventProperties;

public class EventConfServerDelegate {

	public String getStringProperty(String strKey) throws VCIError {
		new EventProperties();
		String value = EventProperties.getStringProperty(strKey);
		return value;
	}
	
}
