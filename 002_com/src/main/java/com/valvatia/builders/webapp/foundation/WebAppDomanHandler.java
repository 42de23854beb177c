/*
 * Domain handler that, after the last generation phase at design time, gets the WebApp from the
 * container stored by initialize and passes it to the generated-method processing. initialize must
 * run before phaseComplete, which reads both stored fields.
 */
package com.valvatia.builders.webapp.foundation;

import com.valvatia.generation.DomainHandler;
import com.valvatia.generation.GenContainer;
import com.valvatia.generation.GenContext;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.WebAppGeneratedMethodUtils;

public class WebAppDomanHandler implements DomainHandler
{
    GenContext genContext;
    GenContainer genContainer;

//  ---------------------------------------------------------------------- //
//                         DomainHandler interface                        //
//  ---------------------------------------------------------------------- //

    public void initialize(GenContext genContext, GenContainer genContainer)
    {
        this.genContext = genContext;
        this.genContainer = genContainer;
    }

    public void phaseComplete(String phaseName, boolean isLastPhase)
    {
        // Earlier phases and generation outside design time do nothing here.
        if (isLastPhase && genContext.isDesignTime())
        {
            WebApp webApp = WebAppGenHandler.getWebAppFromGenContainer(genContainer);
            WebAppGeneratedMethodUtils.processGeneratedMethods(genContext,webApp);
        }
    }
}
