/*
 * Describes one registry entry: a namespace URI and type name tied to the loaded Class objects for
 * an object type, its walker and usually its builder. The constructor checks the string arguments
 * first and only then loads classes through ServiceClassLoader. Any invalid argument or class that
 * cannot be found ends in a logged XMLException, so no instance exists without loaded walker and
 * object classes. The builder class is left null only when the object class is
 * "org.w3c.dom.Document".
 */
package com.valvatia.xml.core;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.util.StringUtil;
import com.valvatia.xml.XMLException;

/**
 * Class describing the mapping between an implementation of
 * an object and its walker, builder, and assorted other properties
 *
 *
 */

public class ObjectRepresentation {

private String namespaceURI = null;
private String typeName = null;
private Class objectBuilderClass = null;
private Class objectWalkerClass = null;
private Class objectClass = null;


	/**
	 * The builder class loads before any field is assigned, so a builder that cannot be found
	 * aborts construction before the walker and object classes are tried.
	 */
	public ObjectRepresentation(String namespaceURI,
											String typeName,
											String objectClassName,
											String objectBuilderClassName,
											String objectWalkerClassName)
	throws XMLException 
	{
		// ensure no null values - needed because object built from XML
		// doc
		
		if (	namespaceURI == null || namespaceURI.length()==0
			 ||typeName == null || typeName.length()==0	
			 ||objectClassName == null || objectClassName.length()==0
			 ||objectWalkerClassName == null || objectWalkerClassName.length()==0
			 )
		{
			
			// All five arguments go into the message, including the builder name, which this check
			// does not test.
			final String msg = StringUtil.printf(com.valvatia.xml.core.Messages.getString("ObjectRepresentation.0"), //$NON-NLS-1$
											 new String[] {namespaceURI, typeName,  objectClassName, objectBuilderClassName, objectWalkerClassName});
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);
			throw new XMLException(msg);
		}
	
		// ensure we have a either a buildername unless the
		// class is org.w3c.dom.Document
		
		if ( (objectBuilderClassName == null || objectBuilderClassName.length()==0))
		{
			// An empty or null builder name is accepted only for DOM Documents; for example,
			// "org.jdom.Document" with no builder name fails here.
			if (!objectClassName.equals("org.w3c.dom.Document")) { //$NON-NLS-1$
			
			final String msg2 = StringUtil.printf(com.valvatia.xml.core.Messages.getString("ObjectRepresentation.1"), //$NON-NLS-1$
											 new String[] {namespaceURI, typeName, objectClassName, objectBuilderClassName, objectWalkerClassName});
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg2);
			throw new XMLException(msg2);
			}
		}
		
		
		// For a DOM Document, any builder name given is ignored, so objectBuilderClass stays null.
		if (!objectClassName.equals("org.w3c.dom.Document")) { //$NON-NLS-1$ 
			objectBuilderClass = createClass(objectBuilderClassName);
		
		}

		this.namespaceURI = namespaceURI;
		this.typeName = typeName;
		objectWalkerClass = createClass(objectWalkerClassName);
		objectClass = createClass(objectClassName);
		
		
		}
	
	public String getNamespaceURI() 
	{
		return namespaceURI;
	}
	
	public String getTypeName() 
	{
		return typeName;
	}	

	public String getObjectClassName() 
	{
		return objectClass.getName();	
	}
	
	/**
	 * The builder class is null for "org.w3c.dom.Document" entries, so those entries need
	 * getObjectBuilderClass and a null check instead.
	 */
	public String getObjectBuilderName()
	{
		return objectBuilderClass.getName();
	}
	
	public String getObjectWalkerName()
	{
		return objectWalkerClass.getName();
	}

	public Class getObjectClass() 
	{
		return objectClass;	
	}
	
	public Class getObjectBuilderClass()
	{
		return objectBuilderClass;
	}
	
	public Class getObjectWalkerClass()
	{
		return objectWalkerClass;
	}
	
	public String toString()
	{
		// Guards the null builder that DOM Document entries carry.
		String builderName = (objectBuilderClass == null)
							 ? "null" //$NON-NLS-1$
							 : objectBuilderClass.getName();
		
		return new StringBuilder().append(
		      "Namespace URI: [" + namespaceURI + "], " //$NON-NLS-1$ //$NON-NLS-2$
		    + "Type Name: [" + typeName + "], " //$NON-NLS-1$ //$NON-NLS-2$
		    + "Class Name: [" + objectClass.getName() + "], " //$NON-NLS-1$ //$NON-NLS-2$
		    + "Builder Name: [" + builderName + "], " //$NON-NLS-1$ //$NON-NLS-2$
		    + "Walker Name: [" + objectWalkerClass.getName() + "]" //$NON-NLS-1$ //$NON-NLS-2$
		    ).toString();
	}
	
	/**
	 * Only ClassNotFoundException is logged and wrapped; other loading errors pass through
	 * unwrapped.
	 */
	private static Class createClass (String className)
	throws XMLException
	{
		try {
			ClassLoader classLoader = ServiceClassLoader.getInstance();
			return classLoader.loadClass(className);
		}
		catch (ClassNotFoundException cnfe) {
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, cnfe);
			throw new XMLException(cnfe);								
		}
	}
}
