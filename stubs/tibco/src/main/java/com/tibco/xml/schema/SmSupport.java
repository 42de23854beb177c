// Stand-in for the TIBCO schema model API (not served): the members its callers use, over the Xerces schema model.
package com.tibco.xml.schema;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.XMLConstants;

import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSModelGroup;
import org.apache.xerces.xs.XSNamedMap;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSParticle;
import org.apache.xerces.xs.XSTerm;
import org.apache.xerces.xs.XSTypeDefinition;

/** Type and path lookup over a schema. */
public class SmSupport {

    /** The global named types of the schema (SmType), the built-in XML Schema types left out. */
    public static Iterator getTypes(SmSchema schema) {
        XSNamedMap map = schema.model.getComponents(XSConstants.TYPE_DEFINITION);
        List<SmType> types = new ArrayList<SmType>();
        for (int i = 0; i < map.getLength(); i++) {
            XSTypeDefinition type = (XSTypeDefinition) map.item(i);
            if (!XMLConstants.W3C_XML_SCHEMA_NS_URI.equals(type.getNamespace()))
                types.add(new SmType(type));
        }
        return types.iterator();
    }

    /**
     * The element at a path of local names, "Order/items/item": a global element, then child elements
     * of its content model; null if a step is not found.
     */
    public static SmDataComponent getComponentByPath(SmSchema schema, String path) {
        String[] steps = path.split("/");
        XSElementDeclaration element = null;
        XSNamedMap globals = schema.model.getComponents(XSConstants.ELEMENT_DECLARATION);
        for (int i = 0; i < globals.getLength() && element == null; i++) {
            if (steps[0].equals(globals.item(i).getName()))
                element = (XSElementDeclaration) globals.item(i);
        }
        for (int s = 1; s < steps.length && element != null; s++) {
            XSTypeDefinition type = element.getTypeDefinition();
            XSParticle content = type instanceof XSComplexTypeDefinition
                ? ((XSComplexTypeDefinition) type).getParticle() : null;
            element = content == null ? null : findChild(content.getTerm(), steps[s]);
        }
        return element == null ? null : new SmDataComponent(element);
    }

    /** The element of the name in a term, searching nested groups (sequence, choice, all). */
    private static XSElementDeclaration findChild(XSTerm term, String name) {
        if (term instanceof XSElementDeclaration)
            return name.equals(term.getName()) ? (XSElementDeclaration) term : null;
        if (!(term instanceof XSModelGroup))
            return null;
        XSObjectList particles = ((XSModelGroup) term).getParticles();
        for (int i = 0; i < particles.getLength(); i++) {
            XSElementDeclaration found = findChild(((XSParticle) particles.item(i)).getTerm(), name);
            if (found != null)
                return found;
        }
        return null;
    }
}
