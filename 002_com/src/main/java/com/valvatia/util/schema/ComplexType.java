/*
 * Holds a complex schema type's attribute declarations and particles, and when constructed it
 * makes itself the type of the enclosing element declaration, either directly or through a
 * particle's declaration. addChild sorts each incoming node into one of the two collections and
 * rejects anything else. getChildElements flattens the elements of each particle, in particle
 * order.
 */
package com.valvatia.util.schema;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ComplexType extends TypeImpl {
	private Set attributeDeclarations = new HashSet();

	private int contentType;
	public static final int EMPTY = 1;
	public static final int SIMPLE = 2;
	public static final int MIXED = 3;
	public static final int ELEMENT_ONLY = 4;

	private SimpleType simpleType;

	private List particles = new ArrayList();

	public ComplexType(Node root, Node parent) {
		super(root, parent);
		if (parent instanceof Particle) {
			((Particle) parent).getElementDeclaration().setType(this);
		} else if (parent instanceof ElementDeclaration) {
			((ElementDeclaration) parent).setType(this);
		}
	}

	protected void addChild(Node child) {
		if (child instanceof AttributeDeclaration) {
			attributeDeclarations.add(child);
		} else if (child instanceof Particle) {
			particles.add(child);
		} else {
			throw new RuntimeException(
					"tried to add something other than attribute or particle to ComplexType:"
							+ child);
		}
	}
	public List getChildElements() {
		List childElements = new ArrayList();
		Iterator i = particles.iterator();
		while (i.hasNext()) {
			Particle particle = (Particle) i.next();
			childElements.addAll(particle.getElements());
		}
		return childElements;
	}

	/**
	 * Returns the field itself, so anything a caller adds to this set changes the type's
	 * attributes.
	 */
	public Set getAttributes() {
		return attributeDeclarations;
	}
}
