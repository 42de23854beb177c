// Stand-in for the application server's XML processing API (not served; comes with the host). It hands on to JAXP.
package com.ibm.xml.xapi;

import javax.xml.transform.Result;

/**
 * The result of running a stylesheet, written out on demand.
 */
public interface XSequenceCursor {
    void exportSequence(Result result, XOutputParameters outputParameters);
}
