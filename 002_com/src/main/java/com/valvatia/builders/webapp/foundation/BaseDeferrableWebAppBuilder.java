/*
 * Decides whether a builder call should run in the current generation phase. isTargetPhase
 * compares the phase named by the target-phase input (default "Construction") with the current
 * phase. On a mismatch during Construction it defers the call to the target phase; in other phases
 * it just returns false. Subclasses can rename the input through getTargetGenerationPhaseInput.
 */
package com.valvatia.builders.webapp.foundation;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.webapp.WebApp;

/**
 * Base algorithm for deferring builder calls to a later generation phase.
 *
 */

public abstract class BaseDeferrableWebAppBuilder implements WebAppBuilder
{
    protected static final String TARGET_PHASE_INPUT = "TargetPhase";

    protected boolean isTargetPhase(GenContext genContext,
                                    WebApp webApp,
                                    BuilderCall builderCall,
                                    BuilderInputs builderInputs)
    {
        boolean     result  = false;

        String      targetPhase    = builderInputs.getString(getTargetGenerationPhaseInput(), "Construction");
        String      currentPhase   = genContext.getGenerationPhase();

        result = currentPhase.equals(targetPhase);

        if(!result && currentPhase.equals("Construction"))
        {
            genContext.deferBuilderCall(targetPhase, builderCall);
        }

        return result;
    }

    protected String getTargetGenerationPhaseInput()
    {
        return TARGET_PHASE_INPUT;
    }
}
