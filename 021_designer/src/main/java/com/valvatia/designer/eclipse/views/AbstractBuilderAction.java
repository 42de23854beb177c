/*
 * Base for actions on the builder-call outline table. isEnabled reads the current structured
 * selection from bcl's table viewer, keeps only AdaptableBuilderCall elements and hands them as an
 * array to getEnablementStatus, which subclasses may override; by default any non-empty array
 * enables the action. getBuilderCall turns a selected element into a BuilderCall, either directly
 * or through IAdaptable. Subclasses call fireExecutionEvent after their work so registered
 * ExecutionListeners learn of it, and updateStatus lets a caller push an ENABLED property change
 * to the action's listeners.
 */
package com.valvatia.designer.eclipse.views;

import com.valvatia.designer.model.ModelContext;
import com.valvatia.generation.BuilderCall;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;

/**
 *   This is the base class for builder actions.
 */
abstract public class AbstractBuilderAction extends Action {
	
	/**
	 * Callback for code that must react after an action has actually run; fireExecutionEvent is
	 * the caller that invokes it.
	 */
	public interface ExecutionListener {
		public void actionExecuted (ExecutionEvent ev);
	}
	public static class ExecutionEvent {
		public AbstractBuilderAction action;
		public ExecutionEvent(AbstractBuilderAction act) {
			action = act;
		}
	}
	
	// instance variables
	protected ModelContext modelContext;
	/**
	 * Outline page whose table viewer supplies the selection; when it is null, isEnabled sees an
	 * empty selection.
	 */
	protected BuilderListOutlinePage bcl;
	/**
	 * Listeners kept in registration order; a listener added twice is notified twice, and one
	 * remove call drops only its first occurrence.
	 */
	private Vector executionListeners = new Vector();

	public AbstractBuilderAction(ModelContext modelContext, BuilderListOutlinePage bcl, String name) {
		super();
		this.modelContext = modelContext;
		this.bcl = bcl;
		setText(name);
	}
	/**
	 * Enabled when the selection holds builder calls accepted by getEnablementStatus.
	 * @return boolean
	 */
	public boolean isEnabled() {
		LinkedList selectedBuilderCallList = new LinkedList();
		// A null bcl, viewer or modelContext leaves the list empty, so the default
		// getEnablementStatus returns false.
		Viewer viewer = bcl != null ? bcl.getBuilderListTableViewer() : null;
		if (modelContext != null && viewer != null) {
			ISelection selection = viewer.getSelection();
			if (selection instanceof IStructuredSelection) {
				IStructuredSelection ss = (IStructuredSelection)selection;
				for (Iterator it = ss.iterator(); it.hasNext(); ) {
					Object element = it.next();
					if (element instanceof AdaptableBuilderCall) {
						selectedBuilderCallList.add(element);
					}
				}
			}
		}
		// Elements that are not AdaptableBuilderCall were skipped, so a selection of three rows
		// with one other object gives an array of two.
		AdaptableBuilderCall [] abcArray = new AdaptableBuilderCall [selectedBuilderCallList.size()];
		selectedBuilderCallList.toArray(abcArray);
		
		return getEnablementStatus(abcArray);
	}
	/**
	 * @param listener com.valvatia.designer.eclipse.views.AbstractBuilderAction.ExecutionListener
	 */
	public void addExecutionListener(ExecutionListener listener) {
		executionListeners.add(listener);
	}
	/**
	 * @param listener com.valvatia.designer.eclipse.views.AbstractBuilderAction.ExecutionListener
	 */
	public void removeExecutionListener(ExecutionListener listener) {
		executionListeners.remove(listener);
	}
	// get a buildercall out of the object
	static Class builderCallClass;
	protected BuilderCall getBuilderCall(Object o) {
		if (o instanceof BuilderCall) return (BuilderCall)o;
		if (o instanceof IAdaptable) {
			IAdaptable adapt = (IAdaptable)o;
			// The BuilderCall Class is looked up by name once and cached in the static field; the
			// result is null when the adapter has no BuilderCall, and also when the element is
			// neither a BuilderCall nor IAdaptable.
			return (BuilderCall)adapt.getAdapter(builderCallClass == null ? builderCallClass = loadClass("com.valvatia.generation.BuilderCall") : builderCallClass);
		}
		return null;
	}
	/**
	 * Notifies all execution listeners that this action was executed.
	 */
	public void fireExecutionEvent() {
		ExecutionEvent ev = new ExecutionEvent(this);
		for (Iterator i = executionListeners.iterator(); i.hasNext(); ) {
			ExecutionListener el = (ExecutionListener)i.next();
			el.actionExecuted(ev);
		}
	}

	// Change the status.
	public void updateStatus(Boolean oldStatus, Boolean newStatus) {
		// Listeners receive the given old and new values as they are and may then query isEnabled
		// again.
		firePropertyChange(IAction.ENABLED, oldStatus, newStatus);
	}
	/**
	 * @return boolean
	 * @param bcArray com.valvatia.designer.eclipse.views.AdaptableBuilderCall[]
	 */
	protected boolean getEnablementStatus(AdaptableBuilderCall[] bcArray) {
		return bcArray.length > 0;
	}
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException  e) {
			// A missing class is rethrown as NoClassDefFoundError with the same message, so
			// callers need no checked-exception handling.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
