/*
 * Adds a named variable to the web app from builder inputs, setting its type, initial value,
 * persistence and initialization. The Type input is normalized first: XML and any schema path
 * become XMLData, with the path kept on the variable. The Value input is either an indirect
 * reference, turned into a hidden init method, or a literal parsed into the variable. Parsed XML
 * is cached on the builder call at design time and looked up at runtime under the same value
 * string. Warnings flag conflicting initialization settings, and a schema can be generated from
 * the finished variable.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.SchemaGenerator;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.SchemaSampleData;

public class VariableBuilder implements WebAppBuilder, IExemplar
{
    public void doBuilderCall(GenContext genContext, WebApp webApp,
            BuilderCall builderCall, BuilderInputs builderInputs)
    {
    	String builderName = builderInputs.getString("Name", null);
        String type = builderInputs.getString("Type", "String");
        String schemaPath = null;
        // A type with a slash after its first character is a schema path; the text from one
        // character before the first ( is cut off, e.g. a/b (c) becomes a/b.
        if ("XML".equals(type)) type = "XMLData";
        else if (type.indexOf("/") > 0)
        {
            int i = type.indexOf("(");
            if (i != -1) type = type.substring(0, i - 1);
            schemaPath = type;
            type = "XMLData";
        }
        String instantiateMethod = builderInputs.getString("InstantiateMethod", null);
        boolean initializeEveryFetch = builderInputs.getBoolean("InitializeEveryFetch", false);
        // Without a Name nothing is added to the web app; only an error is reported.
        if (builderName == null)
        {
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
                    "Name required");
            return;
        }
        
        //rename any existing variable of this name first
        if (builderInputs.getBoolean("RenameExisting", false))
        {
        	// Renaming runs before the existence check, so any renaming it does is seen by that
        	// check.
        	WebAppObjectModifierBuilder.renameIfNecessary(webApp, builderName);
        }
        
        if (webApp.variableExists(builderName))
        {
            String msg = Messages.getString("VariableBuilder.0"); //$NON-NLS-1$
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil
                    .printf(msg, builderName));
            return;
        }

        
        Variable variable = webApp.addVariable(builderName, type);
        variable.setSchemaPath(schemaPath);

        boolean haveCache = false;
        String value = builderInputs.getString("Value", ""); //$NON-NLS-1$
        
        if (genContext.isDesignTime())
        {
            /* In design time, clear the cache; the value is parsed below
             * and the parsed XML is cached for use at runtime */
            builderCall.clearCacheData(null);
        }
        else
        {
            /* In runtime, pull an existing entry (maybe just added in 
             * design time) from the cache and use it as the value */
            IXml cachedData = builderCall.getCacheData(value);
            // A cache hit sets haveCache, which skips parsing the literal value below.
            if (cachedData != null)
            {
                variable.setValue(cachedData.cloneElement());
                haveCache = true;
            }
        }
        
        if (schemaPath != null)
        {
            boolean generate = builderInputs.getBoolean("GenerateSampleData", false);
            if (generate)
            {
                IXml v = SchemaSampleData.create(webApp, schemaPath);
                if (v != null) value = v.toString();
            }
        }
        
        // A value starting with ${ is a reference, not a literal: it becomes the body of a hidden
        // method returning Object, and that method replaces any InstantiateMethod input. For
        // example, name Orders gives _gen_OrdersInit before it is made unique.
        if (value.startsWith("${"))
        {
            value = webApp.generateIndirectReference(value, type);
            instantiateMethod = "_gen_" + builderName + "Init";
            instantiateMethod = webApp.generateUniqueName(instantiateMethod);
            Method method = webApp.addMethod(instantiateMethod);
            method.setReturnType("Object");
            method.setBody("{\n return " + value + ";\n}");
            method.setHidden(true);
        } 
        else if (!haveCache && value.length() > 0)
        {    
            // At design time XMLData text is first parsed into a DOM so a bad document yields a
            // warning with the parser message; the three catches report general parse errors, a
            // missing library method and any other throwable separately, and none of them stops
            // the builder.
            if (genContext.isDesignTime())
            {    
                if (type.equals("XMLData")) //$NON-NLS-1$
                {
                    try
                    {
                        XmlUtil.createDOM(value);
                    }
                    catch (Exception e)
                    {
                        builderCall.addMessage(BuilderCall.SEVERITY_WARNING, StringUtil
                            .printf(Messages.getString("VariableBuilder.Invalid_XML___19"), e.getMessage(), value.toString())); //$NON-NLS-1$
                    }
                    catch (NoSuchMethodError e)
                    {
                        builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("VariableBuilder.Unable_to_call_JDOM_library_-_possible_version_mismatch_21")); //$NON-NLS-1$
                    }
                    catch (Throwable ex)
                    {
                        builderCall.addMessage(BuilderCall.SEVERITY_WARNING, StringUtil
                                                .printf(Messages.getString("VariableBuilder.Error_parsing_XML__22"), ex.toString())); //$NON-NLS-1$
                    }
                }
            }
            try
            {
                // A failed conversion adds an error but the builder goes on, so persistence and
                // initialization settings are still applied.
                variable.setValueFromString(value);
            }
            catch (Exception e)
            {
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil
                        .printf(Messages.getString("VariableBuilder.Value_is_not_a_valid__23"), type, value)); //$NON-NLS-1$
            }
            
            // Only XML values are cached, keyed by the value string that the runtime lookup above
            // uses.
            Object v = variable.getValue();
            if (v != null && v instanceof IXml) 
            {
                IXml parsedData = (IXml)v;
                builderCall.setCacheData(value, parsedData.cloneElement());
            }
        }

        String persistChoice = builderInputs.getString("PersistChoice", "0"); //$NON-NLS-1$
    	int intChoice = 0; 
    	try 
    	{
    		// A non-numeric PersistChoice falls back to 0, the same as the default.
    		intChoice = Integer.parseInt(persistChoice);
    	} 
    	catch(NumberFormatException e)
    	{
    		intChoice = 0;
    	}
        variable.setPersistFlag(intChoice);
        
        variable.setInstantiateMethod(instantiateMethod);
        variable.setInitializeEveryFetch(initializeEveryFetch);
        // Both checks only warn: every-fetch initialization with no method to call, and an
        // instantiate method given while a value is already set and every-fetch is off.
        if (initializeEveryFetch && (instantiateMethod == null || instantiateMethod.length() == 0))
        {
            String msg = Messages.getString("VariableBuilder.__Initialize_every_fetch___specified_without_an_initialize_method_27"); //$NON-NLS-1$
            builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
        }
        if (!initializeEveryFetch && instantiateMethod != null && instantiateMethod.length() != 0 && variable.getValue() != null)
        {
            String msg = StringUtil.printf(Messages.getString("VariableBuilder.__Instantiate_via___action_(_28"), instantiateMethod); //$NON-NLS-1$
            builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);    
        }
        // Schema generation runs last because it uses the finished variable.
        if (builderInputs.getBoolean("GenerateSchema", false) )
        {    
        	String prefix = builderInputs.getString("NamespacePrefix", null);
        	String namespace = builderInputs.getString("Namespace", null);
        	createSchema(genContext, builderCall, builderName, prefix, namespace);
        }
    }
    
    /**
     * The generator takes the variable, named by varName, as its sample data and is told through
     * setModifyVariable(true) to modify that variable.
     */
    private void createSchema(GenContext genContext,
	        BuilderCall builderCall,
	        String varName, String targetPrefix, String targetNamespace)
	{    	
	        SchemaGenerator schemaGen = new SchemaGenerator(builderCall, genContext);
	    	schemaGen.setName(varName);
	    	schemaGen.setSampleData(varName);
	    	schemaGen.setModifyVariable(true);
	        schemaGen.setTargetNamespacePrefix(targetPrefix);
	        schemaGen.setTargetNamespaceURI(targetNamespace);
	    	schemaGen.invokeBuilder();	    	
	}
    
    /**
     * Factory for IExemplar: each call returns a new builder.
     */
    public Object newInstance()
    {
       return new VariableBuilder();
    }
    

}
