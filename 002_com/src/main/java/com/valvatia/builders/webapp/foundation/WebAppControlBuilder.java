package com.valvatia.builders.webapp.foundation;

import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.webapp.WebApp;

/**
 * A builder that WebAppControlGenHandler runs for each of its builder calls, with the page
 * location the call names.
 */
public interface WebAppControlBuilder
{
    /**
     * Adds to or changes the WebApp for one builder call at the given page location.
     */
    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall,
                              BuilderInputs builderInputs, PageLocation pageLocation);
}
