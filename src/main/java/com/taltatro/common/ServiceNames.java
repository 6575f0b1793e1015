/*
 * Constant identity strings, one per service, shared by the side that registers a servant and the
 * side that builds a proxy. Both sides must use the same constant, because a name that does not
 * match finds no servant. These are compile-time constants, so their values are copied into
 * callers, and changing one means rebuilding those callers.
 */
package com.taltatro.common;

/**
 * Ice identities of the services. A servant is registered under its name, and
 * ServerServiceProvider reaches it as "name:endpoints".
 */
public final class ServiceNames {
	public static final String BOFSERVICE = "BOFactoryService";
	public static final String CACHESERVICE = "CacheService";
	public static final String FRAMESERVICE = "FrameworkService";
	public static final String LOGSERVICE = "LogService";
	public static final String MSGSERVICE = "MessageService";
	public static final String OMDSERVICE = "OMDService";
	public static final String OQSERVICE = "ObjectQueryService";
	public static final String QTDSERVICE = "QTDService";
	public static final String UISERVICE = "UIService";
	public static final String VOLUMESERVICE = "VolumeService";
	public static final String WFSERVICE = "WorkflowService";
}
