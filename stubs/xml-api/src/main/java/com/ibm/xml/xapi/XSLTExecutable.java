// Stand-in for the application server's XML processing API (not served; comes with the host). It hands on to JAXP.
package com.ibm.xml.xapi;

import javax.xml.transform.Source;

/**
 * A stylesheet ready to run.
 */
public interface XSLTExecutable {
    XSequenceCursor execute(Source source, XDynamicContext context);

    XOutputParameters getOutputParameters();
}
