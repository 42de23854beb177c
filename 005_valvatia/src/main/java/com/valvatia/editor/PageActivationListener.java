package com.valvatia.editor;

/**
 * Called with the name of a page when that page is activated.
 */
public interface PageActivationListener {
	//notify listeners that a page has been activated
	public void pageActivated(String pageName);
}
