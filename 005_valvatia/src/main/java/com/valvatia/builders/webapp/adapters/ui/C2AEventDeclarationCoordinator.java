/*
 * Sets builder inputs for a C2A event declaration. A new builder gets the default namespace in
 * C2ANamespace. A change to C2AInputName is copied into C2AInputCaption only when the caption is
 * blank. processInputChange returns true only when that copy happens.
 */
package com.valvatia.builders.webapp.adapters.ui;

import com.valvatia.builders.webapp.adapters.C2AEventDeclarationBuilder;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

/**
 * Coordinator for the C2AEventDeclarationBuilder
 * 
 */
public class C2AEventDeclarationCoordinator extends WebAppBaseCoordinator 
{

	/**
	 * Nested alias of the builder's C2AInputs interface, visible to subclasses and this package.
	 */
	protected interface C2AInputs extends C2AEventDeclarationBuilder.C2AInputs{
	}
	/**
	 * Default namespace written into C2ANamespace for new builders.
	 */
	public static final String DEFAULT_NAMESPACE = "http://www.ibm.com/pb/models";
    
	public String initializeInputs(boolean isNewBuilderCall) 
	{
		if( isNewBuilderCall ){
            DynamicBuilderInputDefinition namespace = context.findInputDefinition("C2ANamespace");
            namespace.setString(DEFAULT_NAMESPACE);
		}        
		return null;
	}

	public boolean processInputChange(DynamicBuilderInputDefinition changed) 
	{
        boolean hasChanged = false;
        String value, changedValue;
        DynamicBuilderInputDefinition caption;

    	// A null value leaves the caption untouched even when the name input changed.
    	changedValue = changed.getString();

        if (changed.getName().equals("C2AInputName")) {
        	if ( changedValue != null ) {
        		caption = context.findInputDefinition("C2AInputCaption");
        		value = caption.getString();
        		// A caption the user has typed is never overwritten; for example, name "orderId"
        		// with an empty caption gives the caption "orderId".
        		if ( (value == null) || (value.length() == 0) ) {
        			caption.setString(changedValue);
        			hasChanged = true;
        		}
        	}
        }

        return hasChanged;
	}

	public Object newInstance() 
	{
		return new C2AEventDeclarationCoordinator();
	}
}
