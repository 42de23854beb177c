// Stand-in for the application server's XML processing API (not served; comes with the host). It hands on to JAXP.
package com.ibm.xml.xapi;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * The parameter values of one run of a stylesheet.
 */
public class XDynamicContext {
    private final Map<QName, Object> bindings = new LinkedHashMap<QName, Object>();

    public void bind(QName name, Object value) {
        bindings.put(name, value);
    }

    Map<QName, Object> getBindings() {
        return bindings;
    }
}
