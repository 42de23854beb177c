// Stand-in for the TIBCO schema model API (not served): the members its callers use, over the Xerces schema model.
package com.tibco.xml.schema;

import java.util.List;

/** The attributes of a complex type; its particles are attribute data components. */
public class SmAttributeGroup extends SmModelGroup {

    SmAttributeGroup(List<SmDataComponent> attributes) {
        super(attributes);
    }
}
