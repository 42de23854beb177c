package com.valvatia.xml.core;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.xml.XMLException;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Registry object for XML-ized objects. Two utility methods
 *
 * - getObjectWalker: which walks any registered object representation
 * - getObjectBuilder: which _instantiates_ any registered object
 *   builder
 *
 * all processor components should use these methods to get access to
 * builders & walkers and should _not_ access any of the other 
 * components to make them easier to manage over time
 *
 *
 */

public class ObjectRepresentationRegistry {
	
	private final static String REGISTRY_SOURCE_FILE = "ObjectRepresentations.xml"; //$NON-NLS-1$
	/**
	 * Filled once, in file order. Every lookup returns the first match in that order.
	 */
	private static ArrayList registry = null;
	
	private static final String ANY_NAMESPACE_URI = "http://www.w3.org/2001/XMLSchema"; //$NON-NLS-1$
	private static final String ANY_TYPE_NAME = "anyType"; //$NON-NLS-1$
	
	/**
	 * The registry file is read on first use of the class. Any exception here surfaces as
	 * ExceptionInInitializerError, and later uses of the class then fail with
	 * NoClassDefFoundError.
	 */
	static 
	{
      	initializeRegistry();
	}
	
	
	private ObjectRepresentationRegistry() {
	
		
	}
	
	/** Returns a list (java.util.List) of Strings representing the class names of
	 *   all classes whose namespaceURI = "http://www.w3.org/2001/XMLSchema" and typeName = "anyType"
	 *
	 * @return  list of names
	 * @throws XMLException if List cannot be returned
	 */
	 
	public static List getAnyTypeClassNames() 
	throws XMLException
	{
		return getObjectClassNames(ANY_NAMESPACE_URI, ANY_TYPE_NAME);
	}
	
		
	/** Returns a list (java.util.List) of Strings representing the class names of
	 *   all classes that implement the type <code>typeName</code>
	 *
	 * @return  list of names
	 * @throws XMLException if List cannot be returned
	 */
	 
	public static List getObjectClassNames(String namespaceURI, String typeName)
	throws XMLException
	{
		// Both fields must match exactly. An unknown pair gives an empty list, not an error. Both
		// arguments must be non-null.
		List	classNames = new ArrayList(2); // most will be 1 entry
		
		Iterator i = registry.iterator();
		
		while (i.hasNext())
		{
			ObjectRepresentation rep = (ObjectRepresentation)i.next();
			if (namespaceURI.equals(rep.getNamespaceURI()) && typeName.equals(rep.getTypeName()))
					classNames.add(rep.getObjectClassName());	
		}
	
		return classNames;
	
	}
	
	/** Returns a list (java.util.List) of Strings representing the class names of
	 *   of registered objects in the registry
	 *
	 * @return  list of names
	 * @throws XMLException if List cannot be returned
	 */
	 
	public static List getObjectClassNames()
	throws XMLException
	{
		// One name per entry in registration order. Loading rejects duplicate class names, so none
		// repeat.
		List	result = new ArrayList(registry.size());
		
		Iterator i = registry.iterator();
		
		while (i.hasNext())
		{
			ObjectRepresentation rep = (ObjectRepresentation)i.next();
			result.add(rep.getObjectClassName());
		}
	
		return result;
	}
	
	/** Returns the ObjectRepresentation associated with the class
	 * named 'objectName'.
	 *
	 * @param   objectName   class name whose representation you want
	 * @return              the ObjectRepresentation, or null if none is registered
	 *
	 */
	public static ObjectRepresentation getObjectRepresentation(String objectName) 
	throws XMLException
	{
		
		Iterator i = registry.iterator();
		
		while (i.hasNext())
		{
			ObjectRepresentation rep = (ObjectRepresentation)i.next();
			// Exact class-name match only. There is no supertype fallback here, unlike the Object
			// overload.
			if (objectName.equals(rep.getObjectClassName()))
				return rep;
		}
					
		return null;
	}
	
	/** Returns the ObjectRepresentation associated with the classof the
	 * passed in object.
	 *
	 * 1. gets the class name associated with the object and searches for
	 * that class
	 * 
	 * 2. if (1) fails, iterates through all classes and determines if the object
	 * is assignable to that class i.e. class.isInstance(obj)
	 *
	 * @param   object    object whose representation you want
	 * @return              the ObjectRepresentation, or null if none is registered
	 *
	 */
	private static ObjectRepresentation getObjectRepresentation(Object object) 
	throws XMLException
	{
		
		// The exact class is tried first, so a registered concrete class wins over a registered
		// supertype. object must not be null.
		String objectName = object.getClass().getName();
				
		Iterator i = registry.iterator();
		ObjectRepresentation rep = null;
		while (i.hasNext())
		{
			rep = (ObjectRepresentation)i.next();
			if (objectName.equals(rep.getObjectClassName()))
				return rep;
		}
		
		// Fallback takes the first entry in file order whose class accepts the object. When
		// several registered supertypes match, file order decides.
		i = registry.iterator();
		rep = null;
		while (i.hasNext())
		{
			rep = (ObjectRepresentation)i.next();
			if (rep.getObjectClass().isInstance(object))
				return rep;
		}
		
		return null;
	
	
	}


    /**
     * Returns an ObjectWalker for the passed in 'object' parameter
     *
     * @param   object    object whose walker you want
     * @return            walker for the object
     *
     * @throws XMLException if object is not in the ObjectRepresentationRegistry
     *
     */
	public static ObjectWalker getObjectWalker(Object object) 
	throws XMLException
	{
					
			final ObjectRepresentation rep = getObjectRepresentation(object);
			
			if (rep != null) {
						
				Class c = rep.getObjectWalkerClass();
				
				try {	
					// A new walker is made on every call. Each walker holds its own content
					// handler, so walkers are not shared between callers.
					return (ObjectWalker) createClassInstance(c);	
				}
				catch (ClassCastException cce) {
					// Reached when the configured walker class does not implement ObjectWalker.
					final String errorMessage = StringUtil.printf(Messages.getString("ObjectRepresentationRegistry.3"), c.getName());//$NON-NLS-1$
					LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER, errorMessage, cce);
					throw new XMLException(errorMessage, cce);
				}

			} 
			else {
				final String errorMessage = StringUtil.printf(Messages.getString("ObjectRepresentationRegistry.4"), object.getClass().getName());//$NON-NLS-1$
				LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, errorMessage);
				throw new XMLException(errorMessage);
			}
	}
		    

    /**
     * Returns an ObjectBuilder for the passed in 'objectClassName' parameter
     *
     * @param   objectClassName of object to retrieve builder
     * @return  			       object builder instance
     *
     * @throws XMLException if objectClassName is not in the ObjectRepresentationRegistry
     *
     */
	public static ObjectBuilder getObjectBuilder(String objectClassName) 
	throws XMLException	
	{
			
			// Lookup by exact class name only; a supertype's entry is not used.
			final ObjectRepresentation rep = getObjectRepresentation(objectClassName);
			
			if (rep != null) {
						
				Class c = rep.getObjectBuilderClass();
				
				try {	
					return (ObjectBuilder) createClassInstance(c);	
				}
				catch (ClassCastException cce) {
					// Reached when the configured builder class does not implement ObjectBuilder.
					final String errorMessage = StringUtil.printf(Messages.getString("ObjectRepresentationRegistry.5"), c.getName());//$NON-NLS-1$
					LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER, errorMessage, cce);
					throw new XMLException(errorMessage, cce);
				}
			} 
			else {
				final String errorMessage = StringUtil.printf(Messages.getString("ObjectRepresentationRegistry.6"), objectClassName);//$NON-NLS-1$
				LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, errorMessage);
				throw new XMLException(errorMessage);
			}
			
	}
	
	// utility method to instantiate a class given its
	// Class object
	private static Object createClassInstance(Class inClass)
	throws XMLException
	{
		try {
			// Needs an accessible no-argument constructor. Exceptions thrown inside that
			// constructor pass through without being wrapped here.
			return inClass.newInstance();	
		}
		catch (IllegalAccessException iae) {
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, iae);
			throw new XMLException(iae);			
		}
		catch (InstantiationException ie) {
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, ie);
			throw new XMLException(ie);			
		}
	
	}
	
		
	/**
     * Initializes the Object Representation Registry with the object representations
     * found in the registry file REGISTRY_SOURCE_FILE
     *
     * @throws   XMLException   if an ObjectRepresentation cannot be created
     */
	private static void initializeRegistry() 
	throws XMLException
	{
		// Reset on each call, but only the static initializer calls this method.
		registry = new ArrayList(5);
		
		TaggedData nextRep = new TaggedData();
		
		// Resolves to <home>/config/ObjectRepresentations.xml, where <home> comes from
		// BSConfig.getHomedir().
		final String sourceFile = BSConfig.getHomedir() + File.separator + "config" + File.separator + REGISTRY_SOURCE_FILE; //$NON-NLS-1$
		
		try {

			FileReader ref = new FileReader(sourceFile);
			// Any read or parse failure becomes a single XMLException carrying the path and the
			// cause's message.
			try {
				nextRep.setFromReader(ref);
			}
			finally {
				ref.close();
			}
		}
		catch (Exception loadError) {
			final String errorMessage = StringUtil.printf(Messages.getString("ObjectRepresentationRegistry.24"), sourceFile, loadError.getMessage());//$NON-NLS-1$
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER, errorMessage, loadError);
			throw new XMLException(errorMessage);
		}


		// registry is essentially a list of object representations in an XML form

		

		
		IXml unit = nextRep.findElement("ObjectRepresentation"); //$NON-NLS-1$
		{
			
			
			// Entries are read as consecutive sibling elements, starting from the first
			// ObjectRepresentation element. If there is none, the registry stays empty.
			while (unit != null) {
								
				String typeName = unit.getText("TypeName"); //$NON-NLS-1$
				String namespaceURI = unit.getText("NamespaceURI"); //$NON-NLS-1$
				String className = unit.getText("ObjectClassName"); //$NON-NLS-1$
				String builderName = unit.getText("ObjectBuilderName"); //$NON-NLS-1$
				String walkerName = unit.getText("ObjectWalkerName"); //$NON-NLS-1$

				// A repeated class name aborts the whole load with an error naming the file and
				// the class. Lookups by class name therefore never see two entries.
				if (isRegistered(className)) {
						final String errorMessage = StringUtil.printf(Messages.getString("ObjectRepresentationRegistry.31"), REGISTRY_SOURCE_FILE, className);//$NON-NLS-1$
					LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, errorMessage);
					throw new XMLException(errorMessage);
				}
			
				// Validation or a class-load failure here also aborts the load.
				ObjectRepresentation newRep = new ObjectRepresentation(namespaceURI, 
																				typeName,  
																				className, 
																				builderName, 
																				walkerName);
				registry.add(newRep);	
				unit = unit.getNextSiblingElement();
			 }
		}

	}
	
	/**
	 * Loading n entries therefore costs about n²/2 comparisons in total.
	 */
	private static boolean isRegistered(String className) 
	throws XMLException
	{
		//  iterates through the entire list - call with
		// knowledge that we're approaching n time
		// n = number of items in registry.
		
		Iterator i  = registry.iterator();
		while (i.hasNext()) {
			ObjectRepresentation rep = (ObjectRepresentation)i.next();
			String repClass = rep.getObjectClassName();
			if (className.equals(repClass))
					return true;
		}
		return false;
		
	}
	
	
	/**
     * Returns a printable listing of all registered object representations.
     */
	public static String dump()
	throws XMLException
	{
		// Each entry is followed by a blank line.
		StringBuffer buffer = new StringBuffer("\n\n"); //$NON-NLS-1$
				   
		Iterator i = registry.iterator();

		while (i.hasNext()) {
			ObjectRepresentation rep = (ObjectRepresentation)i.next();
			buffer.append(rep.toString())
					.append("\n\n"); //$NON-NLS-1$
		}

		return buffer.toString();
    } // dump
	
}
