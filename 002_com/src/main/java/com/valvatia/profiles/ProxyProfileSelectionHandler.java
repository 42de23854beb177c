package com.valvatia.profiles;

import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.webapp.ModelInstanceCreator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Placehold class for a selection class which which actually delegates the selection
 * to the class defined in the handler properties.  The basic attribute
 * loaded is 'SelectionClass=<classname>' where the class implements ProfileSelection.
 * It also implements the SegmentList interface, using the 'SegmentListClass' 
 * attribute.
 */
public class ProxyProfileSelectionHandler extends SelectionHandlerBase implements SegmentList {

	/**
	 * Keys read from the inherited properties map. These are instance fields, not static
	 * constants.
	 */
	public final String SELECTION_CLASS_PROPERTY = "SelectionClass";
	public final String SEGMENT_CLASS_PROPERTY = "SegmentListClass";
	
	
	
	/**
	 * Loads the selection class named by the 'SelectionClass' property and
	 * passes the selection on to it.  Falls back to the "Default" profile
	 * if the class is missing or unusable.
	 */
	public String selectProfile(HttpServletRequest req, ProfileSet profileSet, String modelName, String paramName, ModelInstanceCreator mic) {
		
		// Use the explicitly requested profile if it is valid
		if (validateExplicitProfile(req, paramName, profileSet, null))
			return paramName;
	
		// Get the name of the strategy class in question
		String selectionClass = (String)properties.get(SELECTION_CLASS_PROPERTY);
		
		// If not defined, use the default profile
		if (selectionClass == null)
			return "Default";
	
		// Get a class loader
		ClassLoader loader = ServiceClassLoader.getInstance();
		Class theClass = null;
		Object theObj = null;
		
		// Make sure the class name really describes a real class
		try {
			// Loaded through ServiceClassLoader rather than this class's own loader.
			theClass = loader.loadClass(selectionClass);
		}
		catch (ClassNotFoundException no){
			return "Default";
		}
		
		// Instantiate the class
		try {
			// A new delegate is created and initialised on every call; nothing is cached. Any
			// Throwable from construction falls back to "Default".
			theObj = theClass.newInstance();
		}
		catch (Throwable t) {
			return "Default";
		};
		
		
		// See if we the object determined is the right type.  If so, we
		//	 call the init method, and the selectProfile method
		if (theObj instanceof ProfileSelection) {
	
			((ProfileSelection)theObj).init(properties);
			// The delegate receives this handler's full properties map, so its own settings sit
			// beside SelectionClass.
			return ((ProfileSelection)theObj).selectProfile(req, profileSet, modelName, paramName, mic);
		}
	
		// A class that loads but does not implement ProfileSelection also selects "Default".
		return "Default";
	}

	
	
	/**
	 * This method gets called so that the object can determine the list of segements used
	 * by the ProfileSet.  This implementation delegates this request to the class named
     * by the 'SegmentListClass' property.
	 */
	public Iterator getSegments(ProfileSet profileSet)
	{
		// Empty list returned when no delegate is available
		List emptyList = new ArrayList();
	
		// Get the name of the segment list class in question
		String segListClass = (String)properties.get(SEGMENT_CLASS_PROPERTY);
		
		// If not defined, return no segments
		if (segListClass == null)
			return emptyList.iterator();
	
		// Get a class loader
		ClassLoader loader = ServiceClassLoader.getInstance();
		Class theClass = null;
		Object theObj = null;
		
		// Make sure the class name really describes a real class
		try {
			theClass = loader.loadClass(segListClass);
		}
		catch (ClassNotFoundException no){
			return emptyList.iterator();
		}
		
		// Instantiate the class
		try {
			// As in selectProfile, each call builds a new delegate. Any failure returns an empty
			// iterator, never null.
			theObj = theClass.newInstance();
		}
		catch (Throwable t) {
			return emptyList.iterator();
		};
		
		
		// See if we the object determined is the right type.  If so, we
		//	 call the init method, and the getSegments method
		if (theObj instanceof SegmentList) {
	
			((SegmentList)theObj).init(properties);
			// The delegate is initialised with the same properties map before it is asked for
			// segments.
			return ((SegmentList)theObj).getSegments(profileSet);
		}
		
		// Return the empty list
		return emptyList.iterator();
	}
	
	
}
