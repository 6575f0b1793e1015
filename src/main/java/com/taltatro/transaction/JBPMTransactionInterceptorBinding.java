/*
 * Defines a jBPM wire binding for the configuration tag vci-transaction-interceptor, so that any
 * configuration using that tag gets a JBPMTransactionInterceptor.
 */
package com.taltatro.transaction;

import org.jbpm.pvm.internal.wire.binding.WireInterceptorBinding;
import org.jbpm.pvm.internal.wire.descriptor.ProvidedObjectDescriptor;
import org.jbpm.pvm.internal.xml.Parse;
import org.jbpm.pvm.internal.xml.Parser;
import org.w3c.dom.Element;

public class JBPMTransactionInterceptorBinding extends WireInterceptorBinding {

  public JBPMTransactionInterceptorBinding() {
    super("vci-transaction-interceptor");
  }
  
  /**
   * The element, parse state and parser are ignored. Each parse creates a new interceptor and
   * wraps that instance in a ProvidedObjectDescriptor.
   */
  public Object parse(Element element, Parse parse, Parser parser) {

    JBPMTransactionInterceptor standardTransactionInterceptor = new JBPMTransactionInterceptor();
    
    return new ProvidedObjectDescriptor(standardTransactionInterceptor);
  }
}
