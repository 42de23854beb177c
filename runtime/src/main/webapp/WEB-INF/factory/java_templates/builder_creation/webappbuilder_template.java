package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.BuilderHelperUtil;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.webapp.WebApp;

/**
 * A builder made by the Builder Skeleton builder.
 */
public class TemplateBuilder implements WebAppBuilder
{
    /**
     * Builds the builder call's part of the web application from its inputs.
     */
    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs)
    {
        /*##GENERATED_PLACEHOLDER#InputAccessorCode#*/
    }
}
