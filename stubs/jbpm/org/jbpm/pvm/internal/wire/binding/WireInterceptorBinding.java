package org.jbpm.pvm.internal.wire.binding;

import org.jbpm.pvm.internal.xml.Parse;
import org.jbpm.pvm.internal.xml.Parser;
import org.w3c.dom.Element;

/** Stand-in for jBPM 4 (WireInterceptorBinding): only the members the platform calls; see org.jbpm.pvm.internal.EngineImpl. */
public abstract class WireInterceptorBinding {
	private final String tagName;
	public WireInterceptorBinding(String tagName) { this.tagName = tagName; }
	public String getTagName() { return tagName; }
	public abstract Object parse(Element element, Parse parse, Parser parser);
}
