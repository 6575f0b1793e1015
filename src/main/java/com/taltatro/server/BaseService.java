/*
 * Abstract base whose subclasses each report a service name as a string.
 */
package com.taltatro.server;

public abstract class BaseService{
	
	public abstract String getServiceName();
}
