/*
 * Generates a method callable from client script, together with a server method of the same name
 * that only throws ClientOnlyMethodException. In Construction it rejects duplicate client actions.
 * For names without a dot it builds that stub at once for CreateNew, or defers to PostConstruction
 * otherwise. It then registers the client body and installs a script override calling webAppAccess
 * with mapped input arguments. PostConstruction builds a missing stub or marks an existing server
 * action as both kinds. At design time a Modification pass copies the client signature and body
 * into the server method as a comment.
 */
package com.valvatia.builders.webapp.client;

import com.valvatia.builders.webapp.client.api.ClientMethod;
import com.valvatia.builders.webapp.foundation.ActionInputOverrides;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;

import java.util.List;
import java.util.Map;

public class ClientMethodBuilder implements WebAppBuilder, ClientMethod.BuilderStaticValues
{
  private static final String ReturnType = "ReturnType";
  private static final String XMLType = "XMLType";
  
	public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall,
			BuilderInputs builderInputs) {
	  	String name = builderInputs.getString("Name", null);
	  	IXml arguments = builderInputs.getXml("Arguments", null);
	  	String returnType = builderInputs.getString(ReturnType, "void");
	  	String xmlType = null;
	  	String body = builderInputs.getString("Body", null);
	  	String creationOption = builderInputs.getString("CreationOption", "Automatic");
	  	
	  	if (StringUtil.equals(returnType, "IXml")) 
	  	{
			/* The XMLType input only applies when the return type is IXml */
	  	    xmlType = builderInputs.getString(XMLType, null);
	  	}
	  	
	    if(genContext.getGenerationPhase().equals("Construction"))
	    {
	        
			/* See if the method already exists */
			if (ClientActionUtils.isClientAction(webApp, name))
			{
				String message = Messages.getString("ClientMethodBuilder.DuplicateClientMethod");
			    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(message, name));
			    return;
			}			
				
		    if(name.indexOf('.') < 0) 
		    {
		      /*
		       * Only generate a server method now if the client method name doesn't have a dot in it.
		       */
		      if (StringUtil.equals(creationOption, "CreateNew"))
		      {
		      	createClientOnlyMethod(genContext, builderCall, name, arguments, returnType, xmlType, webApp);
		      }
		      else
		      {
		      	// Other creation options wait for PostConstruction, where an existing server
		      	// action of this name is kept and flagged instead of replaced.
		      	genContext.deferBuilderCall("PostConstruction", builderCall); 
		      }
		    }
		
		    // Two arguments typed String and int give
		    // (&quot;${InputMappings/arg1}&quot;,${InputMappings/arg2}). Quotes are entity-escaped
		    // and untyped arguments count as String.
		    StringBuilder argumentList = new StringBuilder("(");
			  if(arguments != null)
		    {
		    	// sep is empty for the first argument and a comma afterwards; arguments are
		    	// numbered from 1 in document order.
		    	String sep = "";
		    	int index = 1;
		    	String prefix = "${InputMappings/arg";
		    	String suffix = "}";
		    	
		    	List<IXml> argumentElements = arguments.getChildren();
		    	for (IXml argumentElement : argumentElements) 
		    	{
		    		String type = argumentElement.getText("Type");
		    		
		    		/* If we have no type, String is the default */
		    		boolean isStringArgument = (StringUtil.isEmpty(type) || type.equalsIgnoreCase("String"));
		    		
		    		argumentList.append(sep);

		    		if (isStringArgument)
		    		{
		    			/* Add in quotes if we have a string argument.*/
		    			argumentList.append("&quot;");
		    		}
		    		argumentList.append(prefix).append(Integer.toString(index++)).append(suffix);
		    		if (isStringArgument)
		    		{
		    			/* Add in quotes if we have a string argument.*/
		    			argumentList.append("&quot;");
		    		}
		    		sep = ",";
		    	}
		    }
			argumentList.append(")");
		    
				// Dots are replaced in the generated call, so grid.refresh becomes
				// webAppAccess.grid_refresh(...). The client method is registered under that same
				// underscored name.
				String cleanName = name.replace('.', '_');
				String code = "webAppAccess." + cleanName + argumentList;
				
			  // The override is keyed by the original name, and the returned map also carries the
			  // event-bus flag.
			  Map<String, Object> inputOverrides = ActionInputOverrides.setScriptOverride(webApp, name, code);
			  
			  // Mark the override as requiring the client event bus
			  inputOverrides.put("_REQUIRES_EVENT_BUS", Boolean.TRUE);

		      ClientActionUtils.addClientMethod(webApp, cleanName, body, arguments);
		      
		      // The Modification pass is scheduled only at design time, so the comment merging
		      // below runs only then.
		      if(genContext.isDesignTime()) {
		        genContext.deferBuilderCall("Modification", builderCall);
		      }
	    }
	    else if(genContext.getGenerationPhase().equals("PostConstruction"))
	    {
	      /*
	       * The server method may already be generated, just make it a client method.
	       */
	    	
		      WebAppObject action = webApp.getAction(name);
		      // A null action means no server action of this name exists yet, so the throwing stub
		      // is generated here.
		      if(action == null) {
	 	    	
			        /* We have to generate it now, as it does not exist */
			    	createClientOnlyMethod(genContext, builderCall, name, arguments, returnType, xmlType, webApp);
			         
		      } else {
		        // Both flags are set because the existing server code stays callable alongside the
		        // client version.
		        action.putProperty("wef.ClientMethod", Boolean.TRUE);
		        action.putProperty("wef.ServerMethod", Boolean.TRUE);
		      }
	    }
	    else if(genContext.getGenerationPhase().equals("Modification"))
	    {
	      /*
	       * Show the client method code as a comment in the server method body.
	       */
	      Method method = webApp.getMethod(name);
	      if(method != null) {
	        String serverCode = method.getBody();
	        // A body shorter than three characters, such as the two-character {}, counts as empty.
	        // It is replaced by a throw of ClientOnlyMethodException, and the import that throw
	        // needs is added.
	        if (serverCode == null || serverCode.length() < 3) {
	        	method.addImport("com.valvatia.builders.webapp.client.ClientOnlyMethodException");
	          serverCode = "{\n"+
	              "/* This is a client only method */\n"+
	              "throw new ClientOnlyMethodException(\"" + name + "\");\n"+
	              "}";
	        }
	        String clientCode = ClientActionUtils.getClientMethodBody(webApp, name);
	        String signature = ClientActionUtils.getClientMethodSignature(webApp, name);
	        // Wrapping the client code in a block comment shows it in the server method without
	        // compiling it.
	        String newServerCode = "/* This is the client method:\n" +
	            signature + "\n"+
	            clientCode + "\n"+
	            "*/\n";
	        newServerCode += "/* Server method */ \n" + serverCode;
	        
	        method.setBody(newServerCode);
	      }    	  
	    }
	}    		  

  private void createClientOnlyMethod(GenContext genContext, BuilderCall builderCall, String name, IXml arguments, String returnType, String xmlType, WebApp webApp)
  {
      // Builds the stub through the method builder API with the client method's name, arguments,
      // return type and XML type. Its body only throws, and the generated method is then tagged as
      // a client method.
      com.valvatia.builders.webapp.api.Method stub = new com.valvatia.builders.webapp.api.Method(builderCall, genContext);
      stub.setName(name);
      IXml imports = new TaggedData("Imports");
      imports.addChildWithText("Import", "com.valvatia.builders.webapp.client.ClientOnlyMethodException");
      stub.setImports(imports);
      if(arguments != null) {
        stub.setArguments(arguments.cloneElement());
      }

      stub.setReturnType(returnType);
      stub.setXMLType(xmlType);
      stub.setBody(
          "{\n"+
          "throw new ClientOnlyMethodException(\"" + name + "\");\n"+
          "}"
          );
      stub.invokeBuilder();
      
      Method method = webApp.getMethod(name);
      // The tag is applied only if the stub produced a method under this name.
      if (method != null)
    	{
    		method.putProperty("wef.ClientMethod", Boolean.TRUE);
    	}
  }
}
