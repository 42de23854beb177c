package com.valvatia.editor.uitools.designlistener;

/**
 * Used so that a property listener can communicate
 * data with the footer in the properties view.
 */
public interface IGetData {
	
	/**
	 * Gets the data from the control.
	 * 
	 * @return Object The data to get.
	 */
	Object getData();
	
	/**
	 * Updates the control with new information.
	 * 
	 * @param data Object containing the data.
	 */
	void setData(Object data);
}
