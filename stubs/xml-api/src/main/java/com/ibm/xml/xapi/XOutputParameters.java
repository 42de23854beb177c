// Stand-in for the application server's XML processing API (not served; comes with the host). It hands on to JAXP.
package com.ibm.xml.xapi;

/**
 * How the result of a stylesheet is written.
 */
public class XOutputParameters {
    private boolean omitXMLDeclaration;

    public void setOmitXMLDeclaration(boolean omit) {
        this.omitXMLDeclaration = omit;
    }

    public boolean isOmitXMLDeclaration() {
        return omitXMLDeclaration;
    }
}
