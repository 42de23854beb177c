package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.methods.BuilderHelper;
import com.valvatia.util.IXml;
import com.valvatia.webapp.WebAppAccess;

/**
 * The run-time helper of a builder made by the Builder Skeleton builder. Its properties and
 * indirect references are the builder's inputs.
 */
public class TemplateHelper extends BuilderHelper
{
    /**
     * Called by the web application at run time.
     */
    public void execute(WebAppAccess webAppAccess)
    {
        /*##GENERATED_PLACEHOLDER#PropertyAccessorCode#*/
    }
}
