/*
 * Declares events for client-side delivery only. It turns off the targeted method and forces the
 * delivery inputs before the base event declaration builder runs.
 */
package com.valvatia.builders.webapp.client;

import com.valvatia.builders.webapp.EventDeclarationBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.webapp.WebApp;

public class ClientEventDeclarationBuilder extends EventDeclarationBuilder
{
    @Override
    public void doBuilderCall(GenContext genContext, 
                              WebApp webApp,
                              BuilderCall builderCall, 
                              BuilderInputs builderInputs)
    {
        // Events declared here are delivered on the client only, without a targeted method.
        createTargetedMethod = false;
        // These inputs overwrite whatever the caller set. They must be set before the super call
        // so that the base builder reads these values.
        builderInputs.setBoolean("ClientSideDelivery", true);
        builderInputs.setBoolean("ServerDelivery", false);
        super.doBuilderCall(genContext, webApp, builderCall, builderInputs);
    }

	public Object newInstance()
	{
		return new ClientEventDeclarationBuilder();
	}
}
