/*
 * Records which GenElements refer to a domain object; DomainObjectImpl keeps them in a list built
 * on the first add, and a static helper returns the first one found.
 */
package com.valvatia.generation;

import java.util.ArrayList;
import java.util.Collection;

/**
 * DomainObjects provide a reference to the GenElements
 * they are used in.
 */
public interface DomainObject {
    void addElementReferencing(GenElement elem);

    Collection getElementsReferencing();

    static class DomainObjectImpl implements DomainObject {
        Collection elementsReferencing = null;

        public synchronized void addElementReferencing(GenElement elem) {

            // The list is created only on the first add, so getElementsReferencing returns null
            // until an element has been added.
            if (elementsReferencing == null) {
                synchronized (this) {
                    if (elementsReferencing == null) {
                        Collection temp = new ArrayList();

                        elementsReferencing = temp;
                    }
                }
            }

            elementsReferencing.add(elem);
        }

        public Collection getElementsReferencing() {
            return elementsReferencing;
        }

        public static GenElement getFirstElementReferencing(
                DomainObject domainObject) {
            GenElement result = null;
            Collection coll = domainObject.getElementsReferencing();

            // A null collection and an empty one both yield null; otherwise the first element the
            // iterator gives is returned.
            if ((coll != null) && !coll.isEmpty()) {
                result = (GenElement) coll.iterator().next();
            }

            return result;
        }
    }
}
