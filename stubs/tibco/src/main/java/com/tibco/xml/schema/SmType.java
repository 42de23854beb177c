// Stand-in for the TIBCO schema model API (not served): the members its callers use, over the Xerces schema model.
package com.tibco.xml.schema;

import java.util.ArrayList;
import java.util.List;

import org.apache.xerces.xs.XSAttributeUse;
import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSTypeDefinition;

/** A simple or complex type definition. */
public class SmType extends SmComponent {

    SmType(XSTypeDefinition xs) {
        super(xs);
    }

    static SmType of(XSTypeDefinition xs) {
        return xs == null ? null : new SmType(xs);
    }

    /** The type this one derives from; null at the root (anyType is its own base in Xerces). */
    public SmType getBaseType() {
        XSTypeDefinition base = ((XSTypeDefinition) xs).getBaseType();
        return base == xs ? null : of(base);
    }

    /** The attributes of a complex type, one data component each; null for a simple type. */
    public SmAttributeGroup getAttributeModel() {
        if (!(xs instanceof XSComplexTypeDefinition))
            return null;
        XSObjectList uses = ((XSComplexTypeDefinition) xs).getAttributeUses();
        List<SmDataComponent> attributes = new ArrayList<SmDataComponent>();
        for (int i = 0; i < uses.getLength(); i++)
            attributes.add(new SmDataComponent(((XSAttributeUse) uses.item(i)).getAttrDeclaration()));
        return new SmAttributeGroup(attributes);
    }
}
