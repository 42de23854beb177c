/*
 * Hands every non-null builder input to a ModelGenerator, which processes the model named by
 * ModelName against TargetModel. Any exception or error from generation is printed to standard
 * error and swallowed, so the builder call records no message and generation continues.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.factory.model.ModelGenerator;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.webapp.WebApp;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class ModelWizardBuilder implements WebAppBuilder {

    public ModelWizardBuilder () {
    }


     /**
     * @see com.valvatia.builders.webapp.foundation.WebAppBuilder#doBuilderCall(GenContext,
     *      WebApp, BuilderCall, BuilderInputs)
     */
    public void doBuilderCall(GenContext genContext,
                              WebApp webApp,
                              BuilderCall builderCall,
                              BuilderInputs builderInputs) {

        // Both names fall back to null when the inputs are absent and are passed on unchanged.
        String modelName = builderInputs.getString(Constants.ModelName, null);
        String targetModel = builderInputs.getString(Constants.TargetModel, null);
       
        try {
            Map inputs = createInputData(builderInputs);
            ModelGenerator modelGenerator = new ModelGenerator();
            modelGenerator.processModel(modelName, targetModel, inputs, null, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }
    
    /**
     * Move inputs to a Map
     */
    private Map createInputData(BuilderInputs inputs) {
        // Hashtable rejects null values, which is why null inputs are dropped below instead of
        // being stored.
        Map data = new Hashtable();
    
        Iterator iterator = inputs.getIterator();
        while (iterator.hasNext()) {
            String inputName = (String) iterator.next();
            Object value = inputs.getObject(inputName, null);
            if (value != null) {
                data.put(inputName, value);
            }
        }
    
        return data;
    }

    /**
     * Builder constants
     */
    public interface Constants
    {
        String Name = "Name";
        String ModelName = "ModelName";
        String TargetModel = "TargetModel";
        String SetProfiledInputValues = "SetProfiledInputValues";
        String ResetInputsFromProfile = "ResetInputsFromProfile";
    }
}
