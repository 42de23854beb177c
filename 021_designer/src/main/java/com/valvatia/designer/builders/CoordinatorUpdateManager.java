package com.valvatia.designer.builders;

import com.valvatia.designer.model.ModelContext;

import java.util.Iterator;
import java.util.Vector;

/**
 * Keeps every registered CoordinatorRunner so that a ModelContext change can be pushed to all of
 * them. Each runner ignores contexts other than its own.
 */
public class CoordinatorUpdateManager {

	private static CoordinatorUpdateManager singleton;
	/**
	 * Static, but assigned by the private constructor, so it is null until getInstance first runs.
	 */
	private static Vector coordinators;
	
	/**
	 * Singleton Constructor
	 */
	private CoordinatorUpdateManager() {
		coordinators = new Vector();
	}
	
	/**
	 * Get a single instance of the CoordinatorUpdateManager
	 * @return a single instance of the CoordinatorUpdateManager
	 */
	public static CoordinatorUpdateManager getInstance() {
		if (singleton == null) {
			singleton = new CoordinatorUpdateManager();
		}
		
		return singleton;
	}

	/**
	 * Adds a CoordinatorRunner to the list of coordinators that need to be notified
	 * whenever a specified ModelContext is modified.
	 * @param coordinator the CoordinatorRunner that should be notified if the ModelContext is modified
	 */
	public void addCoordinator(CoordinatorRunner coordinator) {
		coordinators.add(coordinator);
	}
	
	/**
	 * Removes a CoordinatorRunner from the list of coordinators that need to be notified
	 * whenever a specified ModelContext is modified.
	 * @param coordinator the CoordinatorRunner that should be removed from the list of coordinators
	 */
	public void removeCoordinator(CoordinatorRunner coordinator) {
		// Runners stay registered, and keep receiving updates, until they are removed here.
		coordinators.remove(coordinator);
	}
	
	/**
	 * Goes through each of the coordinators and calls reinitializeData().
	 * @see com.valvatia.designer.builders.CoordinatorRunner#reinitializeData(ModelContext)
	 */
	public void updateCoordinators(ModelContext context) {
		// Adding or removing a runner during this loop makes the Vector iterator throw
		// ConcurrentModificationException.
		for(Iterator i = coordinators.iterator(); i.hasNext();) {
			Object o = i.next();
			((CoordinatorRunner)o).reinitializeData(context);
		}
	}
}
