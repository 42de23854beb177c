package com.valvatia.editor;

/**
 * Listener for asking for a page's completeness.
 * Implemented by model editor.
 *
 */
public interface PageCompleteListener {

	/**
	 * @param id The property page Id.
	 * @return Any status message you want to send back.
	 */
	public String checkPageComplete(String id);
}
