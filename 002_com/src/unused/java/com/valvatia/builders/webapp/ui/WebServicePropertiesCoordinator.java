/*
 * Looks up the Description and Namespace builder inputs and, when Namespace has no value, fills it
 * with the WSDL URI prefix followed by the web app's model name; input changes and termination
 * need no extra handling.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.xml.wsdl.WebAppWSDL;

public class WebServicePropertiesCoordinator extends WebAppBaseCoordinator 
{
    public DynamicBuilderInputDefinition descriptionBuilderInput = null;
    public DynamicBuilderInputDefinition namespaceBuilderInput = null;

    public String initializeInputs(boolean isNewBuilderCall)
    {
        // Description is only looked up here and gets no default value.
        descriptionBuilderInput = context.findInputDefinition("Description");

        namespaceBuilderInput = context.findInputDefinition("Namespace");
        String namespace = namespaceBuilderInput.getString();
        // Only null triggers the default; an empty string is kept as it is.
        if (namespace==null) {
            namespace = WebAppWSDL.URI_PREFIX + getWebApp().getModelName();
            namespaceBuilderInput.setString(namespace);
        }

        return null;
    }

    public void terminate() 
    {
    }

    /**
     * Input changes need no extra processing.
     * @param changed the changed input
     * @return always false
     */
    public boolean processInputChange(DynamicBuilderInputDefinition changed) 
    {
        return false;
    }
}
