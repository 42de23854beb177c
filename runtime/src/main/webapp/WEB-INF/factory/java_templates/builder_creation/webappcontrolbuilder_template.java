package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppControlBuilder;
import com.valvatia.builders.webapp.methods.BuilderHelperUtil;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.webapp.WebApp;

/**
 * A page control builder made by the Builder Skeleton builder.
 */
public class TemplateControlBuilder implements WebAppControlBuilder
{
    /**
     * Builds the control at the page location from the builder call's inputs.
     */
    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs, PageLocation pageLocation)
    {
        /*##GENERATED_PLACEHOLDER#InputAccessorCode#*/
    }
}
