package org.jbpm.pvm.internal.wire.descriptor;

/** Stand-in for jBPM 4 (ProvidedObjectDescriptor): only the members the platform calls; see org.jbpm.pvm.internal.EngineImpl. */
public class ProvidedObjectDescriptor {
	private final Object providedObject;
	public ProvidedObjectDescriptor(Object providedObject) { this.providedObject = providedObject; }
	public Object getProvidedObject() { return providedObject; }
}
