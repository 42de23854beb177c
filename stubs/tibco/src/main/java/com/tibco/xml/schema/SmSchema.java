// Stand-in for the TIBCO schema model API (not served): the members its callers use, over the Xerces schema model.
package com.tibco.xml.schema;

import org.apache.xerces.xs.XSModel;

/** A loaded schema, held as the Xerces model that the schema parser built. */
public class SmSchema {

    final XSModel model;

    public SmSchema(XSModel model) {
        this.model = model;
    }
}
