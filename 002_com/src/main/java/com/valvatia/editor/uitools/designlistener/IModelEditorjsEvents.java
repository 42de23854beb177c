package com.valvatia.editor.uitools.designlistener;

import com.valvatia.generation.GenElement;

import java.util.HashMap;

/**
 * Implementors of this interface must carry out a javascript event interrogation
 * of a domain. The domain object in this case is expected to be a GenElement. 
 */
public interface IModelEditorjsEvents {

	public void setEvents(GenElement genElement, HashMap<String,String> events);
	
	/**
	 * The base implementation ignores both arguments and returns its own shared map.
	 */
	public HashMap<String,String> getEvents(GenElement genElement, int genCount);
}
