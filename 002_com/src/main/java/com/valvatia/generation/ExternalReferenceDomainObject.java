package com.valvatia.generation;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Elements that references external models use this
 * class to implement the DomainObject interface.
 */
public class ExternalReferenceDomainObject implements DomainObject {
    /**
     * The collection exists from construction, so unlike DomainObjectImpl, getElementsReferencing
     * does not return null unless a subclass replaces coll.
     */
    protected Collection coll = new ArrayList();
    /**
     * Null until setExternal is called.
     */
    protected String external = null;

    /**
     * The ID of the external model.
     */
    public String getExternal() {
        return external;
    }

    /**
     * The ID of the external model.
     * @param external the ID of the external model
     */
    public void setExternal(String external) {
        this.external = external;
    }

    /**
     * Keep a reference in the DomainObject's list of
     * references.
     */
    public void addElementReferencing(GenElement elem) {
        coll.add(elem);
    }

    /**
     * All the GenElements that have references to this
     * DomainObject instance.
     */
    public Collection getElementsReferencing() {
        // Returns the collection itself rather than a copy, so changes made through it change this
        // object's references.
        return coll;
    }
}
