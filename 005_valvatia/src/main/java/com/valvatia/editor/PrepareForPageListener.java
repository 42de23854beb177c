package com.valvatia.editor;

/**
 * Listener notified when a property page is to be prepared.
 * Implemented by model editor.
 *
 */
public interface PrepareForPageListener {

	/**
	 * @param id The property page Id.
	 */
	public void prepareForPage(String id);
}
