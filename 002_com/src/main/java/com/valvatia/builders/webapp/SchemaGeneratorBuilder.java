/*
 * Derives an XML schema from sample XML held in a variable and registers it through the Schema
 * builder API as explicit source text. The variable must already exist and hold XML, otherwise the
 * call stops with an error. Optionally the variable's schema path is pointed at the new schema's
 * root element. At design time the formatted schema source is written back into the builder inputs
 * under SCHEMA_DATA_INPUT.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.Schema;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.FormattedXml;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppUtil;
import com.valvatia.webapp.util.SchemaSampleData;

import java.text.MessageFormat;

public class SchemaGeneratorBuilder implements WebAppBuilder, IExemplar {
    /**
     * Same input name that SchemaBuilder reads for explicit schema source text.
     */
    public static final String SCHEMA_DATA_INPUT = "SchemaSourceValue";
    
    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall,
            BuilderInputs builderInputs)
    {
        // //////////////////////////////////////////////////
        // Create and initialize the schema source builder instance
        // //////////////////////////////////////////////////
        String name = builderInputs.getString("Name", "SchemaGenerator");
        String variableName = builderInputs.getString("SampleData", null);
        
        // ///////////////////////////////////////////////////////////////
        // Read the variable specified by the customer
        // This variable should contain the sample message
        // ///////////////////////////////////////////////////////////////
        Variable sampleVar = webApp.getVariable(variableName);
        // The variable must be defined by an earlier builder call, since it is looked up in the
        // web app as built so far.
        if (sampleVar == null)
        {
            String pattern = Messages.getString("SchemaGeneratorBuilder.Variable_must_come_before_this_call_in_the_builder_call_list");
            String message = MessageFormat.format(pattern, variableName);
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
            return;
        }
        
        // instanceof is also false for a null value, so an empty variable takes this error path.
        if (!(sampleVar.getValue() instanceof IXml))
        {
            String pattern = Messages.getString("SchemaGeneratorBuilder.Variable_is_empty_or_does_not_contain_XML");
            String message = MessageFormat.format(pattern, variableName);
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
            return;
        }
        
        boolean includeAttributes = builderInputs.getBoolean("IncludeAttributes", false);
        
        String pfx = builderInputs.getString("TargetNamespacePrefix", null);
        String uri = builderInputs.getString("TargetNamespaceURI", null);
        // A trailing colon is dropped, e.g. "tns:" becomes "tns", so the prefix is passed without
        // its separator.
        if (pfx != null && pfx.length() > 0 && pfx.charAt(pfx.length() - 1) == ':')
            pfx = pfx.substring(0, pfx.length() - 1);
        
        // ////////////////////////////////////////////////////
        // Build the schema from the sample data
        // ////////////////////////////////////////////////////        
        IXml sampleData = (IXml) sampleVar.getValue();
        IXml schemaData = SchemaSampleData.createSchemaFromSampleData(sampleData, pfx, uri, includeAttributes);
        if (schemaData == null)
        {
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
                    Messages.getString("SchemaGeneratorBuilder.Unable_to_create_schema_from_sample_data_10"));
            return;
        }
        
        // The generated schema text is passed as an explicit source under the chosen name, which
        // defaults to "SchemaGenerator".
        Schema schema = new Schema(builderCall, genContext);
        schema.setName(name);
        schema.setSchemaSourceType("Explicit");
        schema.setSchemaSourceValue(schemaData.toString());
        schema.invokeBuilder();
        if (builderInputs.getBoolean("ModifyVariable", false))
        {
            IXml sd = (IXml) sampleVar.getValue();
            if (sd != null && sd.getLocalName() != null)
            {
                // The path is the schema name plus the sample's root element name, e.g.
                // "Orders/order".
                sampleVar.setSchemaPath(name + "/" + sd.getLocalName());
                WebAppUtil.addModifierReference(webApp, sampleVar, builderCall.getBuilderCallID());
            }    
        }
            
        // ////////////////////////////////////////////////////
        // Store the generated schema source in the builder inputs
        // ////////////////////////////////////////////////////                
        if (genContext.isDesignTime())
        {
            // The source is stored with CRLF line breaks, so it reads as multi-line text in the
            // builder input.
            FormattedXml formattedXml = new FormattedXml(schemaData, "\r\n");
            builderInputs.setString(SchemaGeneratorBuilder.SCHEMA_DATA_INPUT, formattedXml.toString());            
        }
    }
    
    public Object newInstance()
    {   
        return new SchemaGeneratorBuilder();
    }
}
