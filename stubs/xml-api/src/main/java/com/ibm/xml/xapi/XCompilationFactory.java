// Stand-in for the application server's XML processing API (not served; comes with the host). It hands on to JAXP.
package com.ibm.xml.xapi;

import javax.xml.transform.Source;

/**
 * Compiles stylesheets ahead of use and loads them again.
 */
public interface XCompilationFactory {
    XCompilationParameters newCompilationParameters(String className);

    /**
     * Returns false when the stylesheet could not be compiled.
     */
    boolean compileXSLT(Source source, XCompilationParameters params);

    XSLTExecutable loadXSLT(XCompilationParameters params);
}
