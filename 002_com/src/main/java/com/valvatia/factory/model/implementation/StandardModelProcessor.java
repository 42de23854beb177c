package com.valvatia.factory.model.implementation;

import com.valvatia.factory.model.ModelProcessor;
import com.valvatia.factory.model.SourceModel;
import com.valvatia.factory.model.SourceModelManager;

import java.util.Collection;

public class StandardModelProcessor implements ModelProcessor
{
    public static final String STANDARD_MODEL_PROCESSOR = "com.valvatia.factory.model.implementation.StandardModelProcessor";

    @Override
    public void evaluateModel(SourceModel model, QuadrupleGenerator generator, SourceModelManager manager)
    {
        // use what getDescription returns to set the description
        String desc = model.getDescription();
        // Replaced with "" so the generator never gets a null Description.
        if (desc == null)
            desc = "";
        generator.add("Description", desc);

        // use what getDerivableStartingTemplates returns to determine whether we should set
        // the Template Description
        Collection c = manager.getDerivableStartingTemplates();
        // Only derivable starting templates get a TemplateDescription, and it is the same text as
        // Description.
        if (c.contains(model.getModelID()))
            generator.add("TemplateDescription", desc);

        // let the model add its own external model properties
        model.retrieveExternalModelProperties(generator, manager);
    }

    /**
     * Keeps no state of its own, so deleting a model or clearing needs no work here.
     */
    @Override
    public void modelDeleted(String modelID)
    {
    }

    @Override
    public void clearAll()
    {
    }
}
