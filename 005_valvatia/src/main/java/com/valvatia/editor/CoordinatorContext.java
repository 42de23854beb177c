package com.valvatia.editor;

import com.valvatia.editor.uitools.IDesigner;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.generation.GenContainer;
import com.valvatia.generation.GenElement;
import com.valvatia.util.IXml;

/**
 * Handed to a Coordinator through setContext together with the input definition list. It lets the
 * coordinator add, find and remove input definitions, report errors and show messages.
 * TestCoordinator adds inputs with an empty UI type, priority 0 and order 1. Error here is the
 * Error interface of this package, which AbstractError implements, not java.lang.Error.
 * addPseudoInputDefinition builds a new definition from an existing definition and its editor XML,
 * with pseudoId keeping the new id unique. isStaticInput marks definitions that
 * removeInputDefinition cannot take away. findInputDefinition returns null for unknown names.
 */
public interface CoordinatorContext {
    /**
     * Get the GenContainer being used by the property page.
     * @return GenContainer
     */
    public GenContainer getGenContainer();
    
    public BuilderCall getBuilderCall();
    
    /**
     * Add a new input definition
     */
    public DynamicBuilderInputDefinition addInputDefinition(String id, String label, String uitype, int priority, int order);
    
    /**
     * Add a new input definition that is part of a group
     */
    public DynamicBuilderInputDefinition addInputDefinition(String id, String label, String uitype, int priority, int order, String groupId);
    
	/**
	 * Add a new pseudo-input definition based on an existing input definition.
     * @param baseDef The base input definition
     * @param baseXml The base editor XML
     * @param pseudoId A string to make the pseudo-id unique
     * @param label The pseudo-label
     * @param objectType The type of the object that will be returned
     * @param uitype The UI type
     * @param visible The default visible
     * @param xml Editor XML
     * @param value The default value for the object
     * @return The new pseudo-definition
     */
    public DynamicBuilderInputDefinition addPseudoInputDefinition
    		(DynamicBuilderInputDefinition baseDef, 
    		IXml baseXml,
    		String pseudoId, 
    		String label, 
    		int objectType, 
    		String uitype, 
    		boolean visible, 
    		IXml xml, 
    		String value);

    
    /**
     * @param name The name of the input you want
     * @return The input definition with given name or null if no such definition exists
     */
    public DynamicBuilderInputDefinition findInputDefinition(String name);
    
    /**
     * Removes the input definition with the given name.
     * @param name The name of the definition you want to remove.
     */
    public void removeInputDefinition(String name);
    
    /**
     * @param def
     * @return true if the definition can't be removed
     */
    public boolean isStaticInput(DynamicBuilderInputDefinition def);

    /**
     * Get the builder definition.
     */
    public BuilderDef getBuilderDef();
    
    /**
     * Set an error with the given message
     * @param message The error message
     * @return The error
     */
    public Error setError(String message);
    /**
     * Get latest error
     * @return The error
     */
    public Error getError();
    
    /**
     * Display a simple error message
     * @param header The message
     */
    public void messageBox(String header);
    
    /**
     * Display a simple error message
     * @param message The message
     * @param title The title of the message box
     */
    public void messageBox(String message, String title);
    
    /**
     * Display the stack trace of the given exception
     * @param message The header of the message
     * @param t A Throwable to get the stack trace from
     */
    public void messageBox(String message, Throwable t);
    
    /**
     * Get the designer if we're running in Factory Designer
     * @return The Designer or null if we're not running in Designer
     */
    public IDesigner getDesigner();
    
    /**
     * Get a copy of the property page's GenElement tree
     * @return A copy of the GenElement tree
     */
    public GenElement [] getPropertyPageGenElements();
    
	/**
	 * Get the ID of the model editor page that the builder
	 * wizard is prompting for completion data on. Use
	 * this to tell which page you are involved with.
	 * @return The property page id
	 */
	public String getPageId();

}
