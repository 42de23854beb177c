package com.valvatia.builders.webapp.transform;

import com.valvatia.util.IXml;

import java.util.Iterator;

/**
 * Wraps one xsd:element node. Adding an element whose name already exists under the same parent
 * reuses that node and merges the type and occurrence bounds instead of adding a duplicate.
 */
public class SchemaElement extends SchemaNode {
	
	private static final String NAME = "name"; //$NON-NLS-1$
	
	private static final String TYPE = "type"; //$NON-NLS-1$
	
	private static final String BASE = "base"; //$NON-NLS-1$
	
	private static final String UNBOUNDED = "unbounded"; //$NON-NLS-1$

	private static final String MIN_OCCURS = "minOccurs"; //$NON-NLS-1$

	private static final String MAX_OCCURS = "maxOccurs"; //$NON-NLS-1$
	
	private static final String ELEMENT = "xsd:element"; //$NON-NLS-1$
	
	private static final String ATTRIBUTE = "xsd:attribute"; //$NON-NLS-1$
	
	private static final String COMPLEX_TYPE = "xsd:complexType"; //$NON-NLS-1$
	
	private static final String SEQUENCE = "xsd:sequence"; //$NON-NLS-1$
	
	private static final String SIMPLE_CONTENT = "xsd:simpleContent"; //$NON-NLS-1$

	private static final String EXTENSION = "xsd:extension"; //$NON-NLS-1$
	
	private static final String XSD_STRING = "xsd:string"; //$NON-NLS-1$
	
	private static final String XSD_PREFIX = "xsd:"; //$NON-NLS-1$
	
	protected SchemaElement(String elementName, String type, IXml parent) {
		
		// allow the type to be null
		if (type != null) {
			// Callers pass unprefixed type names, so "int" becomes "xsd:int"; a null type stays
			// null.
			type = XSD_PREFIX + type;
		}
		
		// check for pre-existence
		IXml existing = parent.findElement(ELEMENT + "[@" + NAME + "=" + elementName + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// An element that already has a sequence is complex, so a requested type is ignored for
		// it.
		if (existing != null) {
			node = existing;
			if (type != null && this.getSequence() == null) {
				// target is a simple element (not a complex element with a sequence)
				// (attach datatype to a leaf node - whether under a complexType or simpleContent extension
				String existingType = getType();
				if (existingType != null && existingType.length() != 0) {
					// Conflicting types widen to xsd:string: a first add as "xsd:int" and a second
					// as "xsd:date" leave "xsd:string".
					if (!type.equals(existingType)) {
						// multiple types (last one requested changed the type, so setting to String)
						setType(XSD_STRING);
					}
				} else {
					// attach new type only when the element did not have one already
					setType(type);
				}
				
			}
		} else {
			node = parent.addChildElement(ELEMENT);
			node.setAttribute(NAME, elementName);
			if (type != null) {
				node.setAttribute(TYPE, type);
			}
		}
	}
	
	/**
	 * Returns null for elements with a sequence. For simple content with attributes, the type is
	 * the extension base, not the type attribute.
	 */
	protected String getType() {		
		
		String type = null;
		if (getSequence() == null) {
			// return the simple content extension base, if a simple content extension exists
			IXml extension = getSimpleContentExtension();
			if (extension != null) {
				type = extension.getAttribute(BASE);
			} else {
				// return just the type (may be null)
				type = node.getAttribute(TYPE);
			}
		}
		// return null for complex elements
		return type;
	}
	
	protected void setType(String type) {
		if (type != null && getSequence() == null) {
			// attach type to the simple content extension base, if a simple content extension exists
			IXml extension = getSimpleContentExtension();
			if (extension != null) {
				extension.setAttribute(BASE, type);
			} else {
				// just attach the type to this schema element
				node.setAttribute(TYPE, type);
			}
		}
	}
	
	protected IXml getSequence() {
		return node.findElement(COMPLEX_TYPE + "/" + SEQUENCE); //$NON-NLS-1$
	}
	
	protected IXml getSimpleContentExtension() {
		return node.findElement(COMPLEX_TYPE + "/" + SIMPLE_CONTENT + "/" + EXTENSION); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
	
	/**
	 * Turns the element complex on demand. With a simpleContent extension, its children (the
	 * attributes) are added to the complexType, the simpleContent is dropped along with its base
	 * type, and a sequence takes its place.
	 */
	@Override
	public SchemaElement addElement(String elementName, String type) {
		
		IXml sequence = getSequence();
		if (sequence == null) {
			IXml extension = getSimpleContentExtension();
			if (extension != null) {
				// extract the existing attributes into the existing complex type and convert the simple content to a sequence
				IXml simpleContent = extension.getParentElement();
				IXml complexType = simpleContent.getParentElement();
				// add the sequence to the parent complexType
				sequence = complexType.addChildElement(SEQUENCE);
				// move all of the extension children to the parent complexType
				Iterator < IXml > iterator = extension.getChildren().iterator();
				while (iterator.hasNext()) {
					IXml attribute = iterator.next();
					complexType.addChildElement(attribute);
				}
				// Removing simpleContent only after its children were re-added under complexType
				// keeps the attributes.
				complexType.removeChildElement(simpleContent);
			} else {
				// create a new sequence with a parent complexType
				IXml complexType = node.addChildElement(COMPLEX_TYPE);
				sequence = complexType.addChildElement(SEQUENCE);
				// remove the base type
				node.removeAttribute(TYPE);
			}
		}
		return new SchemaElement(elementName, type, sequence);
	}
	
	/**
	 * Attributes go on the complexType when a sequence exists. Otherwise they go into a
	 * simpleContent extension whose base is the element's former type attribute.
	 */
	public void addAttribute(String attributeName, String type) {
		
		// always force the type to be a schema type
		type = XSD_PREFIX + type;
		IXml target = null;
		
		// first check if adding the attribute to a simple content extension or a complex type
		IXml sequence = getSequence();
		if (sequence != null) {
			target = sequence.getParentElement();
		} else {
			// add to simple content extension
			target = getSimpleContentExtension();
			if (target == null) {
				// simpleContent extension does not exist (create one)
				String baseType = node.getAttribute(TYPE);
				node.removeAttribute(TYPE);

				// create a new complexType with simple content
				IXml complexType = node.addChildElement(COMPLEX_TYPE);
				IXml simpleContent = complexType.addChildElement(SIMPLE_CONTENT);
				target = simpleContent.addChildElement(EXTENSION);
				// copy the base type
				target.setAttribute(BASE, baseType);
			}
		}
		// look for existing attribute
		IXml attribute = target.findElement(ATTRIBUTE + "[@" + NAME + "=" + attributeName + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (attribute != null) {
			// check if the datatype changed, and set to string if it did
			String existingType = attribute.getAttribute(TYPE);
			// A second add with a different type widens the attribute to xsd:string.
			if (!type.equals(existingType)) {
				attribute.setAttribute(TYPE, XSD_STRING);
			}
		} else {
			// create the attribute in the sequence or complex type
			attribute = target.addChildElement(ATTRIBUTE);
			attribute.setAttribute(NAME, attributeName);
			attribute.setAttribute(TYPE, type);
		}
	}

	/**
	 * Keeps the smaller bound, e.g. current 1 and new 0 give 0. If either value is absent or not
	 * an integer, the new value is stored as given.
	 */
	public void setMinOccurs(String minOccurs) {
		
		String current = node.getAttribute(MIN_OCCURS);
		
		//select the min of the two
		try {
			int currentMin = Integer.parseInt(current);
			int newMin = Integer.parseInt(minOccurs);
			minOccurs = String.valueOf(Math.min(currentMin, newMin));
		} catch (Throwable ignore) {
			// a value was null or not an integer, so use the new minOccurs
		}
		
		node.setAttribute(MIN_OCCURS, minOccurs);
	}

	
	public void setMaxOccurs(String maxOccurs) {
		
		String current = node.getAttribute(MAX_OCCURS);
		
		// "unbounded" is sticky and never replaced. Otherwise the larger bound wins, e.g. 1 and 3
		// give 3, and a new "unbounded" fails to parse and so replaces a number.
		if (!UNBOUNDED.equals(current)) {
			//select the max of the two
			try {
				int currentMax = Integer.parseInt(current);
				int newMax = Integer.parseInt(maxOccurs);
				maxOccurs = String.valueOf(Math.max(currentMax, newMax));
			} catch (Throwable ignore) {
				// a value was null or not an integer, so use the new maxOccurs
			}
			
			node.setAttribute(MAX_OCCURS, maxOccurs);
		}
	}

}
