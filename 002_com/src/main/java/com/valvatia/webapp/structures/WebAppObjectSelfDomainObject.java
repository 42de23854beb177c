package com.valvatia.webapp.structures;

import com.valvatia.generation.DomainObject;
import com.valvatia.generation.GenElement;
import com.valvatia.generation.ViewableDomainObject;

/**
 * This WebAppDomainObject provides a convenience class for WebAppObjects
 * that want to use the same class for themselves and their associated
 * WebAppDomainObject.
 */
public class WebAppObjectSelfDomainObject extends WebAppObjectBase
implements DomainObject, ViewableDomainObject {

	/**
	 * Constructs a domain object.
	 */
	public WebAppObjectSelfDomainObject() {
		super();
	}

	/**
	 * Constructor.
	 *
	 * @param name The name of the object.
	 */
	public WebAppObjectSelfDomainObject(String name) {
		super(name);
	}

	/**
	 * Constructor.
	 *
	 * @param name The name of the object.
	 * @param isPublic Passed on to the super constructor.
	 */
	public WebAppObjectSelfDomainObject(String name, boolean isPublic) {
		// isPublic is ignored by the base class.
		super(name, isPublic);
	}


    /**
     * A helper that keeps the elements referencing this object.
     */
    DomainObjectImpl domainObjectImpl = new DomainObjectImpl();


    /**
     * Add an element to the list of elements referencing this object.
     *
     * @param genElement The element.
     */
	public void addElementReferencing(GenElement genElement) {
		// Each instance has its own DomainObjectImpl. A clone made through newInstance starts with
		// an empty reference list, because setClassMembers does not copy this field.
		domainObjectImpl.addElementReferencing(genElement);
	}


    /**
     * Return the objects referencing this object.
     */
    public java.util.Collection getElementsReferencing() {
		return domainObjectImpl.getElementsReferencing();
	}

}
