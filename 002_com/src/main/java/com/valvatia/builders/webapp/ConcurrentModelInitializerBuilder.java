/*
 * Adds a linked object of the ConcurrentModelInitializer class and a method call that passes it
 * the model data, then registers that call to run on OnWebAppLoad. The work is deferred from
 * Construction and happens only in PostConstruction.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.ActionListAction;
import com.valvatia.webapp.WebApp;

/**
 * Builder that adds a concurrent model initializer and calls it when the webapp loads.
 *
 */
public class ConcurrentModelInitializerBuilder implements WebAppBuilder, IExemplar{
    
    public static final String LJO_CLASS = "com.valvatia.builders.webapp.methods.ConcurrentModelInitializer";

    /**
     * Name "Orders" gives the linked object "OrdersInitializer" and a call
     * "OrdersDoInitialization" that invokes OrdersInitializer.initialize.
     */
    public void doBuilderCall(GenContext genCtxt, WebApp webApp, BuilderCall bCall, BuilderInputs inds){
        String phase = genCtxt.getGenerationPhase();
        if("Construction".equals(phase)){
            genCtxt.deferBuilderCall("PostConstruction", bCall);
        }else if(phase.equals("PostConstruction")){
            try{
                String name = inds.getString("Name", "ConcurrentModelInitializer");
                String ljoName = name+"Initializer";
                String models = inds.getString("Models", "");
                // An empty Models input falls back to the Modules input. An error message is added
                // either way, saying that an obsolete input was used or that no value was given,
                // but generation continues.
                if((models == null) || (models.length() == 0)){
                    models = inds.getString("Modules", "");
                    String msg = null;
                    if((models != null) && (models.length() > 0)){
                        msg = Messages.getString("ConcurrentModelInitializerBuilder.Obsolete_input___Modules___used_9");
                    }else{
                        msg = Messages.getString("ConcurrentModelInitializerBuilder.No_value_provided_for_Model_data_input_11");
                    }
                    bCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
                }
                // Converted to an Object-typed reference that becomes the only argument of
                // initialize.
                models = webApp.generateIndirectReference(models, "Object");
                webApp.addLinkedObjectVariable(ljoName, LJO_CLASS);
                String callName = name+"DoInitialization";
                String methName = ljoName+".initialize";
                ActionListAction aLA = webApp.addMethodCall(callName, methName);
                aLA.addArgumentSource(models);
                webApp.addEventListener("OnWebAppLoad", callName);
            }catch(Exception e){
                throw new WrappedException(e);
            }
        }
    }
    
    /**
     * Returns a new, unconfigured builder for each request.
     */
    public Object newInstance(){
        return new ConcurrentModelInitializerBuilder();
    }
}
