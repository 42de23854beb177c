// Stand-in for the TIBCO schema model API (not served): the members its callers use, over the Xerces schema model.
package com.tibco.xml.schema;

import org.apache.xerces.xs.XSObject;

/** A named component of a schema. */
public class SmComponent {

    final XSObject xs;

    SmComponent(XSObject xs) {
        this.xs = xs;
    }

    /** The local name; null for an anonymous component. */
    public String getName() {
        return xs.getName();
    }
}
