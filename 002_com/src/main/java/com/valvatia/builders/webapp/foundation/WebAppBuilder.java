package com.valvatia.builders.webapp.foundation;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.webapp.WebApp;

/**
 * A builder that WebAppGenHandler runs for each of its builder calls.
 */
public interface WebAppBuilder
{
    /**
     * Adds to or changes the WebApp for one builder call, using that call's inputs.
     */
    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs);
}
