package org.jbpm.pvm.internal.xml;

/** Stand-in for jBPM 4 (Parse): only the members the platform calls; see org.jbpm.pvm.internal.EngineImpl. */
public class Parse {
}
