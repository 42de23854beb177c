package com.valvatia.designer.eclipse.views;

import java.util.Map;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * This is the content provider of the appender list
 */
class AppenderContentProvider implements IStructuredContentProvider {

	/**
	 * Snapshot of the input map's entries, rebuilt in inputChanged. Later changes to the map do
	 * not show until the input is set again.
	 */
	Map.Entry[] appenderArray;

	public AppenderContentProvider() {
		super();
	}
	/**
	 * Disposes of this content provider. This is called by the viewer when
	 * it is disposed.
	 * <p>
	 * The viewer calls this method. The content provider should clean up
	 * any resources they allocated.
	 * </p>
	 */
	public void dispose() {
	}
	/**
	 * Returns the entries of the input map collected in inputChanged.
	 * The inputElement is a Map, not an array.
	 */
	public Object[] getElements(Object inputElement) {
		// Ignores inputElement and returns the array built in inputChanged.
		return appenderArray;
	}
	/**
	 * A null input gives an empty array rather than null, so the viewer shows no rows.
	 */
	private void makeList(Map inputMap) {
		if (inputMap == null) {
			appenderArray = new Map.Entry[0];
			return;
		}
	
		appenderArray = new Map.Entry[inputMap.entrySet().size()];
		inputMap.entrySet().toArray(appenderArray);
	}
	/**
	 * Notifies this content provider that the given viewer's input
	 * has been switched to a different element.
	 * <p>
	 * A typical use for this method is registering the content provider as a listener
	 * to changes on the new input (using model-specific means), and deregistering the viewer 
	 * from the old input. In response to these change notifications, the content provider
	 * propagates the changes to the viewer.
	 * </p>
	 * <p>
	 * The viewer calls this method as part of setting an input.
	 * </p>
	 *
	 * @param viewer the viewer
	 * @param oldInput the old input element, or <code>null</code> if the viewer
	 *   did not previously have an input
	 * @param newInput the new input element, or <code>null</code> if the viewer
	 *   does not have an input
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Any input that is not a Map, including null, clears the list.
		if (newInput instanceof Map)
			makeList((Map)newInput);
		else makeList(null);
	}
}
