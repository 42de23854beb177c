/*
 * Extends the lookup table builder so lookups can be resolved in the browser when their data is
 * new XML, an XML variable or a data service output. During Construction it runs the parent
 * builder, which reaches the two overridden hooks below. For client-side data it then defers
 * itself to PostConstruction. In PostConstruction it flags the lookup variable for initial load
 * and, for data service data, puts a call to the service method at the top of the initial page.
 */
package com.valvatia.builders.webapp.client;

import com.valvatia.builders.webapp.LookupTableBuilder;
import com.valvatia.builders.webapp.client.api.ClientMethod;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.DataServiceUtils;

public class ClientLookupTableBuilder extends LookupTableBuilder
{
  /**
   * Hold the current call's context for the overridden hooks, which receive no builder inputs of
   * their own; they are overwritten on every doBuilderCall.
   */
  private GenContext _genContext = null;
  private BuilderCall _builderCall = null;
  private BuilderInputs _builderInputs = null;
    
  public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
    // Assigned before the parent's doBuilderCall runs, because that call reaches the hooks that
    // read these fields.
    _builderCall = builderCall;
    _genContext = genContext;
    _builderInputs = builderInputs;
    if (genContext.getGenerationPhase().equals("Construction"))
    {
      super.doBuilderCall(genContext, webApp, builderCall, builderInputs);

      // Client side lookups are finished in post construction, after the lookup method has been generated.
      if(!isServerReference(webApp))
          genContext.deferBuilderCall("PostConstruction", builderCall); 
    }
    else if(genContext.getGenerationPhase().equals("PostConstruction"))
    {
    		// Reached through the deferral above, once the lookup method has been generated.
    		String builderName = StringUtil.normalize(builderInputs.getString("Name", null));
    	
    		Variable variable = getLookupVariable(webApp, builderName);
    		// No variable is found for an unrecognised data type or an empty derived name, and
    		// then nothing is changed.
    		if (variable != null)
    		{
  				variable.putProperty("com.valvatia.client.InitialLoadVariable", "true");

					String dataType = StringUtil.normalize(builderInputs.getString("DataType", null));
	  			if(StringUtil.equals(dataType, "DataServiceData"))
		  		{
		    		String reference = StringUtil.normalize(builderInputs.getString("DataServiceData", null));
		  			
		  			if(DataServiceUtils.isDataService(reference))
		  			{
		  				ServiceOperation serviceOperation = DataServiceUtils.getServiceOperation(webApp, reference);
		  				String methodName = serviceOperation.getExecutionMethodName();
		  	  			
		  				// With execution method fetchStates the scriptlet is <%
		  				// webAppAccess.callMethod("fetchStates"); %>. Inserting it before the
		  				// first child element puts it ahead of the initial page's other content.
		  				Object property = webApp.getProperty("valvatia.client.initialPage");
		  				Page aggregatorPage = webApp.getPage((String)property);
		  	  			IXml contents = aggregatorPage.getContents();

		  	  			IXml code = XmlUtil.createRawTextElement("<% webAppAccess.callMethod(\"" + methodName + "\"); %>");
		  	  			contents.insertBefore(code, contents.getFirstChildElement());
		  			}
		  		}
     		}
    }
  }
  
  protected void generateXmlResolverMethod(WebApp webApp, String builderName, String resolverMethodName, String filterMethodName,
      String xmlData, String xmlDataMethod)
  {
    // Only plain XmlData references are rewritten: a variable name such as Orders becomes
    // ${Variables/Orders}, and a value already starting with ${ passes through unchanged.
    String dataType = StringUtil.normalize(_builderInputs.getString("DataType", null));
    if(StringUtil.equals(dataType, "XmlData") && xmlData != null && !xmlData.startsWith("${")) {
      xmlData = "${Variables/" + xmlData + "}";
    }
      
    super.generateXmlResolverMethod(webApp, builderName, resolverMethodName, filterMethodName, xmlData, xmlDataMethod);
  }

  private String getLookupVariableName(WebApp webApp, String builderName) 
  {
    // The name comes from the DataType input. NewXmlData names it after the builder, so States
    // gives StatesXmlData. XmlData reads it from the XmlData reference, and DataServiceData uses
    // the service's output parameter variable. Any other type yields null.
    String variableName = null;
    
    String dataType = StringUtil.normalize(_builderInputs.getString("DataType", null));

    if(StringUtil.equals(dataType, "NewXmlData")) {
      variableName = builderName + "XmlData";
    } else if(StringUtil.equals(dataType, "XmlData")) {
      String xmlData = _builderInputs.getString("XmlData", null);
      variableName = ClientVariableUtils.getVariableName(xmlData);
    } else if(StringUtil.equals(dataType, "DataServiceData")) {
      variableName = DataServiceUtils.getServiceParameter(webApp, _builderInputs.getString("DataServiceData", null), ServiceParameter.OUTPUT).getVariableName();
    }

    return variableName;
  }
  
  private Variable getLookupVariable(WebApp webApp, String builderName) 
  {
  	// Returns null when no name can be derived, so callers need only one null check.
  	String variableName = getLookupVariableName(webApp, builderName);
  	
  	Variable variable = null;
  	if (!StringUtil.isEmpty(variableName))
  	{
  		variable = webApp.getVariable(variableName);
  	}
  	
  	return variable;
  }
  
  protected String generateLookupMethod(WebApp webApp, String builderName, boolean isValueLookup, String getValueTagNameMethod,
  		String getLabelTagNameMethod, String getMainDataMethod, String additionalXmlData, boolean isResourceType, boolean isLabelEqualToValue)
  {
  	// A client method is made only for label lookups on client-side data with a derivable
  	// variable. Value lookups, server references and a null name fall through to the parent's
  	// method.
  	String variableName = getLookupVariableName(webApp, builderName);
  	if (!isServerReference(webApp) && !isValueLookup && variableName != null)
  	{
      // Inside this branch isValueLookup is false, so builder Colors always gets ColorsToLabel.
      String lookupMethodName = builderName + (isValueLookup ? "ToValue" : "ToLabel");
      	
    	ClientMethod clientMethod = new ClientMethod(_builderCall, _genContext);
    	clientMethod.setName(lookupMethodName);
    	
			/* Create the arguments */
			IXml args = XmlUtil.create("top");
			IXml arg = args.addChildElement("Argument");
			arg.addChildWithText("Name", "key");
			arg.addChildWithText("Type", "String");
    	clientMethod.setArguments(args);
    	
    	StringBuilder body = new StringBuilder(128);
    
    	body.append("{\n");

    	// For variable Colors the resource body is return this.getText('Colors.Data.' + key);.
    	if(isResourceType)
    	{
    		/* We are a resource type, so get the resource value and return it */
    		body.append("return this.getText('");
    		body.append(variableName);
    		body.append(".Data.' + key);");
    	}
    	else
    	{
    		/* Look up the label for the key in the lookup variable */
    		String valueTag = _builderInputs.getString("ValueElementName", "Value");
    		String labelTag = _builderInputs.getString("LabelElementName", "Label");
    		
    		body.append("var value = this.getLookupLabel(key,");
    		body.append("'").append(variableName).append("',");
    		body.append("'").append(valueTag).append("',");
    		body.append("'").append(labelTag).append("'");
    		body.append(");\n");
      	
    		body.append("return value;\n");
    	}
    	body.append("}");
    	
    	clientMethod.setBody(body.toString());
    	clientMethod.setCreationOption("CreateNew");
    	clientMethod.invokeBuilder();
    	return lookupMethodName;
  	}
  	return super.generateLookupMethod(webApp, builderName, isValueLookup, getValueTagNameMethod, getLabelTagNameMethod, getMainDataMethod, additionalXmlData, isResourceType, isLabelEqualToValue);  	
  }
  
  private boolean isServerReference(WebApp webApp)
  {
    // A missing DataType normalises to null and matches none of the three types, so it counts as a
    // server reference. An XmlData value starting with ${MethodCall/ is also server side, whatever
    // the type.
    String type = StringUtil.normalize(_builderInputs.getString("DataType", null));
    String xmlDataInput = _builderInputs.getString("XmlData", "");
    boolean isServerReference = xmlDataInput.startsWith("${MethodCall/") || 
    			!"NewXmlData".equalsIgnoreCase(type) && !"XmlData".equalsIgnoreCase(type) && !"DataServiceData".equalsIgnoreCase(type);
    return isServerReference;
  }
}
