/*
 * Runs the copy at runtime using the properties and indirect references registered by
 * TransformCopyBuilder.makeHelper. invoke loads the mapping document from the hidden transforms
 * variable. If the target has no value, invoke first creates an empty one from the target schema.
 * It then applies each transform in order and, when enabled, fits the result to the target schema.
 */
package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.methods.BuilderHelper;
import com.valvatia.builders.webapp.transform.SchemaMatcher;
import com.valvatia.util.IXml;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.util.SchemaSampleData;
import com.valvatia.xml.util.Grouper;
import com.valvatia.xml.util.Merger;

import java.util.Iterator;

public class TransformCopyDataHelper extends BuilderHelper {	
    public void invoke(WebAppAccess webAppAccess) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        // Sets a JVM-wide system property on every call, so it is visible to all code in the
        // process.
        System.setProperty("com.valvatia.builders.transformsort.sortargsorder", "source,dest");
        String name = (String)getProperty(webAppAccess, TransformCopyBuilder.Constants.Name);

        String targetVariable = (String)getIndirectValue(webAppAccess, TransformCopyBuilder.Constants.TargetVariable);
        String sourceVariable = (String)getIndirectValue(webAppAccess, TransformCopyBuilder.Constants.SourceVariable);
        
        // Both flags are true only for the text "true", ignoring case; a missing property gives
        // false.
        boolean clearTargetVarFirst =  String.valueOf(true).equalsIgnoreCase((String)getProperty(webAppAccess, TransformCopyBuilder.Constants.ClearTargetVarFirst));
        boolean fitToSchema =  String.valueOf(true).equalsIgnoreCase((String)getProperty(webAppAccess, TransformCopyBuilder.Constants.FitToSchema));
        
  		IXml x = (IXml)webAppAccess.getVariables().getObject(TransformCopyBuilder.getTransformsVariableName(name));

  		
        // A missing target is built from schema sample data, emptied of children, and stored back
        // into the variable, so later reads of the variable see the same object.
        IXml target = (IXml)webAppAccess.getVariables().getObject(targetVariable);
        if (target == null){
            Variable v = webAppAccess.getVariables().getVariable(targetVariable);
            target = SchemaSampleData.create(webAppAccess.getWebApp(),v.getSchemaPath());
            target.removeChildren();
            v.setValue(target);
        }
        IXml source = (IXml)webAppAccess.getVariables().getObject(sourceVariable);
        // With no source value the method returns without merging; a target created above stays in
        // place.
        if (source == null){
            return;
        }

        // iterate over all the transforms for the source
        Iterator transforms = x.findElement("transforms").getChildren().iterator();
        while (transforms.hasNext()) {
            IXml transform = (IXml)transforms.next();

            // Map transforms merge into the target, and each merge result replaces target so the
            // next transform builds on it. Other types run a Grouper on the source, driven by the
            // transform's classname, source and newParent texts.
            if (transform.getAttribute("type").equals("map")) {
                Merger m = new Merger();
                m.setWebAppAccess(webAppAccess);
                m.setKeepChildrenOnCopy(true);
                m.setEmptyTargetVar(clearTargetVarFirst); 

                target = m.merge(target, source, transform);
            } else {
                Grouper g = new Grouper();
                g.group(source, 
                        Class.forName(transform.getText("classname")),
                        transform.getText("source"),
                        transform.getText("newParent")
                        );
            }
        }

        // Fitting needs both the FitToSchema property and the configuration flag, which defaults
        // to true.
        if(fitToSchema){
        	if(BSConfig.getPropertyBoolean("valvatia.transformCopy.addNamespaceInfo",true)){
        		SchemaMatcher.fitToSchema(webAppAccess,webAppAccess.getVariables().getVariable(targetVariable).getSchemaPath(), target);
        	}
        	
        }
    }
}
