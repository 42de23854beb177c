package com.valvatia.util;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * This ValueHolder is Externalizable so it can be serialized using
 * ToString.
 */
public class SerializableIXmlValueHolder implements ValueHolder, Externalizable {

	/** The IXml object instance */
	private IXml value;
	/** The String version of the IXml */
	private String stringValue;
	
	/**
	 * Creates a new instance with the specified IXml initial value.
	 * @param value the initial value; this may be set to null.
	 */
	public SerializableIXmlValueHolder(IXml value) {
		this.value = value;
	}
	
	/**
	 * Creates a new instance with a null initial value.
	 */
	public SerializableIXmlValueHolder() {
	}
	
	/*
	 *  Javadoc inherited from ValueHolder.
	 */
	public Object getValue() {
		// If we haven't yet parsed the XML, do so here:
		if (value == null) {
			// If we don't have a string value we'll return null
			if (stringValue == null)
				return null;

			// Set the local String to null, so it can be gc'd
			String valueToParse = stringValue;
			stringValue = null;
			
			// Parse the XML
			try {
				value = XmlUtil.parseXml(valueToParse);
			} catch (Exception e) {
				// If we get an exception, try removing all the xsi:nil's and try again
				valueToParse = StringUtil.replace(valueToParse, "xsi:nil=\"true\"", ""); //$NON-NLS-1$ //$NON-NLS-2$
				try {
					value = XmlUtil.parseXml(valueToParse);
				} catch (Exception e2) {
					// The first parse failure is reported
					throw new WrappedException(e);
				}
			}
		}
		return value;
	}

	/*
	 *  Javadoc inherited from Externalizable
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		if (value != null)
			stringValue = value.toString();
		out.writeObject(stringValue);
	}

	/*
	 *  Javadoc inherited from Externalizable
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		stringValue = (String)in.readObject();
	}
	
	/*
	 * Javadoc inherited from Object
	 */
	public String toString() {
		if (stringValue != null)
			return stringValue;
		if (value != null)
			return value.toString();
		return StringUtil.printf(Messages.getString("SerializableIXmlValueHolder.0"), getClass().getName()); //$NON-NLS-1$
	}
	
}
