// Stand-in for the TIBCO schema model API (not served): the members its callers use, over the Xerces schema model.
package com.tibco.xml.schema;

import org.apache.xerces.xs.XSAttributeDeclaration;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSObject;

/** An element or attribute declaration. */
public class SmDataComponent extends SmComponent {

    SmDataComponent(XSObject xs) {
        super(xs);
    }

    /** The type of the declared element or attribute. */
    public SmType getType() {
        if (xs instanceof XSElementDeclaration)
            return SmType.of(((XSElementDeclaration) xs).getTypeDefinition());
        return SmType.of(((XSAttributeDeclaration) xs).getTypeDefinition());
    }
}
