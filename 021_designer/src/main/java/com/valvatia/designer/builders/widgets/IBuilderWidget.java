package com.valvatia.designer.builders.widgets;

import com.valvatia.designer.builders.BuilderCallEditorActionListener;
import com.valvatia.util.IXml;

import java.util.Collection;

import org.eclipse.swt.widgets.Control;

/**
 * Interface that is implemented by all builder parameter widgets.
 */
public interface IBuilderWidget extends BuilderCallEditorActionListener {
	
	/**
	 * Called one time to initialize the widget. 
	 * The widget should expect its data to be set after this method is called.
	 */ 
	public void initializeWidget(BuilderWidgetContext context);

	/**
	 * Called when the user hits the "Finish" button on the page. The returned
	 * value will be set via the setter for this widget.
	 */
	public Object getData();

	/**
	 * Called to set the data for this widget..
	 * @param data The data, which will be of the type indicated by the number of elements xml spec.
	 */
	public void setData(Object data);
	
	/**
	 * Sets the widgets parameters 
	 */
	public void setArgument(String name, String val);
	/**
	 * Overloads are chosen by the argument's compile-time type, so a String held in an Object
	 * variable reaches the Object form.
	 */
	public void setArgument(String name, IXml value);
	public void setArgument(String name, Collection value);
	public void setArgument(String name, Object value);	
	
	public BuilderWidgetContext getContext();
	
	/**
	 * Returns the composite control for this widget.
	 */
	public Control getControl();


	/**
	 * Adds a listener that should be notified when this widget's value has been
	 * changed.
	 */
	public void addBuilderWidgetChangedListener(
			BuilderWidgetChangedListener listener);

	/**
	 * Removes a listener that should be notified when this widget's value has
	 * been changed.
	 */
	public void removeBuilderWidgetChangedListener(
			BuilderWidgetChangedListener listener);

	/**
	 * Notifies all listeners when this widget's value has been changed.
	 */
	public void notifyAllListeners(BuilderWidgetChangedEvent event);
	
	/**
	 * Determines if this widget should allow the user to update its UI componets.
	 */
	public boolean isReadOnly();
	
	/**
	 * Notifies the widget that it should disable the user from updating its UI.
	 */
	public void setReadOnly(boolean readOnly);
	
	/**
	 * Tells the widget to reset its value to its original state, before the
	 * user updated it.
	 */
	public void resetData();
	
}
