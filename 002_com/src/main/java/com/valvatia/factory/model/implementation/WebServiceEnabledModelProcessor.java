/*
 * Marks models that define a _wsdlDoc variable as web-service enabled, and answers static queries
 * over the stored external model properties. evaluateModel records WebServiceEnabled=true for each
 * such model. The static methods read the shared ExternalModelProperties and rebuild the set of
 * enabled models on every call. getModelsForNamespace then filters that set by the models'
 * namespace properties.
 */
package com.valvatia.factory.model.implementation;

import com.valvatia.factory.model.ExternalModelProperties;
import com.valvatia.factory.model.ModelProcessor;
import com.valvatia.factory.model.Quadruple;
import com.valvatia.factory.model.SourceModel;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.WebAppUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class WebServiceEnabledModelProcessor implements ModelProcessor
{
    public static final String WEB_SERVICE_ENABLED = "WebServiceEnabled";
    public static final String WSE_NAMESPACE = "WSE_Namespace";

    private static final String STANDARD_MODEL_PROCESSOR = "com.valvatia.factory.model.implementation.StandardModelProcessor";

    @Override
    public void evaluateModel(SourceModel model, QuadrupleGenerator generator, SourceModelManager manager)
    {
        WebApp webApp = WebAppUtils.getWebApp(model, null);
        final Variable varWsdlDoc = webApp.getVariable("_wsdlDoc");
        // Only the true case is written; a model without the variable gets no property at all
        // rather than false.
        if (varWsdlDoc != null)
            generator.add(WEB_SERVICE_ENABLED, "true");
    }

    @Override
    public void modelDeleted(String modelID)
    {
        // no action necessary
    }

    @Override
    public void clearAll()
    {
        // don't need to clear anything

    }

    public static Set<String> getWSEnabledModelsInternal()
    {
        ExternalModelProperties emp = SourceModelManager.getExternalModelProperties();
        // Looks the flag up under the standard processor's name, and keeps only models whose
        // stored value is exactly "true".
        Collection<Quadruple> c = emp.findByProcessorAndProperty(STANDARD_MODEL_PROCESSOR, WEB_SERVICE_ENABLED);
        Iterator<Quadruple> iter = c.iterator();
        Set<String> wsModels = new HashSet<String>();
        while (iter.hasNext())
        {
            Quadruple item = iter.next();
            if ("true".equals(item.getPropertyValue()))
                wsModels.add(item.getModelID());
        }
        return wsModels;
    }

    public static List<String> getWSEnabledModels()
    {
        // Copies the freshly built set into a list, so callers may change it freely. Its order
        // follows the HashSet and is unspecified.
        return new ArrayList<String>(getWSEnabledModelsInternal());
    }

    public static Iterator<String> getWebServiceEnabledModels()
    {
        return getWSEnabledModelsInternal().iterator();
    }

    public static Iterator<String> getModelsForNamespace(String namespace)
    {
        ExternalModelProperties emp = SourceModelManager.getExternalModelProperties();
        Iterator<String> iter = getWebServiceEnabledModels();
        HashSet<String> models = new HashSet<String>();
        while (iter.hasNext())
        {
            String modelId = iter.next();
            Iterator<Quadruple> quadIter = emp.findByModelID(modelId).iterator();
            while (quadIter.hasNext())
            {
                Object o = quadIter.next();
                Quadruple item = (Quadruple) o;
                // Matches by prefix, so names such as WSE_Namespace2 count as well. The namespace
                // argument must be non-null whenever such a property exists.
                if (item.getPropertyName().startsWith(WSE_NAMESPACE))
                {
                    if (namespace.equals(item.getPropertyValue()))
                    {
                        models.add(modelId);
                        // One matching property is enough, so the scan of this model's remaining
                        // quadruples stops here.
                        break;
                    }
                }
            }
        }
        return models.iterator();
    }
}
