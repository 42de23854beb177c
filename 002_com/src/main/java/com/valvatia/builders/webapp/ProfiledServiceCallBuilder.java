/*
 * Builds inputs for the ServiceCallBuilder from a profile-driven builder call, then runs that
 * builder through the GenContext. doBuilderCall stores the web app and the caller's inputs in
 * fields that every helper reads, then branches on ServiceCallType. WSDL fetches a service
 * description, or reuses the cached one at runtime when DesignTimeOnly is set. SOAP and HTTP
 * rename the caller's inputs directly, and Local reads the description of another model. An input
 * whose value starts with "${Variables/" is replaced by that web app variable's value at
 * generation time. On failure the error is logged and reported; at design time or with
 * ContinueOnError, a per-session helper variable and a reply variable holding the exception are
 * added instead of rethrowing.
 */
package com.valvatia.builders.webapp;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.wsdl.WSDLInfo;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.util.Iterator;

public class ProfiledServiceCallBuilder implements WebAppBuilder, IExemplar
{

/**
 * Overwritten by each doBuilderCall; resolveVariable and setWSDLArgs use it to read and create
 * variables, so helpers only work after doBuilderCall has set it.
 */
private WebApp _webApp = null;
/**
 * The caller's inputs, read by every helper; setWSDLArgs can also write an Args element back into
 * it.
 */
private BuilderInputs _builderInputs = null;



public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs)
  {
  _webApp = webApp;
  _builderInputs = builderInputs;

  BuilderInputs targetInputs = null;

  try {
    // If ServiceCallType is absent, type is null and the equals call below throws; the catch block
    // then reports it like any other failure.
    String type = getResolvedBuilderInput("ServiceCallType",null);

    // gather up the info we want
    // and then call the real ServiceCallBuilder

    targetInputs = genContext.makeBuilderInputs();

    if (type.equals("WSDL"))
      {
      // get the WSDL stuff

      IXml wsdlInfo = null;

      // At runtime with DesignTimeOnly set, the description cached into builderInputs by an
      // earlier run is reused and no network fetch happens. In every other case it is fetched
      // again and re-cached. If nothing was cached, wsdlInfo stays null and the failure surfaces
      // in the catch block.
      if (
          (genContext.isDesignTime() == false) &&
          (builderInputs.getBoolean("DesignTimeOnly",false) == true))
        {
        wsdlInfo = (IXml)builderInputs.getObject("wsdlinfo", null);
        }
      else
        {
        // not cached, fetch it and cache it in builderinputs.
        
        String WSDL_URL
          = getResolvedBuilderInput("WSDL_URL",null);
        // Only a null URL is rejected here; because the value went through
        // getResolvedBuilderInput, a "${Variables/...}" reference has already been replaced by
        // that variable's value.
        if (WSDL_URL == null)
          {
          builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
                     Messages.getString("ProfiledServiceCallBuilder.WSDLRequired")); //$NON-NLS-1$
          // Returns after recording the message, so ServiceCallBuilder is never invoked for this
          // call.
          return;
          }

        // Tracing is on whenever the property exists, whatever its value.
        if (webApp.getProperty("valvatia.DebugTracing") != null) //$NON-NLS-1$
          {
          System.out.println("fetching WSDL: " + WSDL_URL); //$NON-NLS-1$
          }

        String basicAuthUser
          = getResolvedBuilderInput("WSDL_BasicAuthUser",null);
        String basicAuthPasswd
          = getResolvedBuilderInput("WSDL_BasicAuthPasswd",null);
        String desiredOperation
          = getResolvedBuilderInput("WSDL_DesiredOperation",null);

        WSDLInfo wi = new WSDLInfo();

        // The auth and operation inputs are null when not given, and are passed on unchanged.
        wsdlInfo
          = wi.getInfoFromURL( WSDL_URL, basicAuthUser, basicAuthPasswd, desiredOperation );

        // Caches the result so that a later runtime regeneration with DesignTimeOnly can skip the
        // fetch.
        builderInputs.setObject("wsdlinfo", wsdlInfo);

        }

      setWSDLInputs(genContext, targetInputs, wsdlInfo);

      }
    else if (type.equals("SOAP"))
      {
      setSOAPInputs(targetInputs);
      }
    else if (type.equals("HTTP"))
      {
      setHTTPInputs(targetInputs);
      }
    else if (type.equalsIgnoreCase("Local"))
      {
      String path
        = getResolvedBuilderInput("LocalServiceModelPath",null);
      // Unlike the WSDL_URL check, an empty path is rejected here as well as a null one.
      if ((path == null) || (path.length() == 0))
        {
          builderCall.addMessage(BuilderCall.SEVERITY_ERROR,Messages.getString("ServiceCallBuilder.Model_name_is_required_205")); //$NON-NLS-1$
          return;
          }

      String desiredOperation
        = getResolvedBuilderInput("WSDL_DesiredOperation",null);

      WSDLInfo wi = new WSDLInfo();

      // Filled by getInfoForModel as an out-parameter and copied into a hidden input.
      StringBuffer relModelPath = new StringBuffer();
      IXml wsdlInfo
        = wi.getInfoForModel( path, desiredOperation, relModelPath );

      targetInputs.setString("hidden_LocalServiceModelRelativeFileName", //$NON-NLS-1$
                             relModelPath.toString());

      setLocalInputs(genContext, targetInputs, wsdlInfo);
      }
    else
      {
      // The catch block below catches this, so an unknown type becomes an error message, and is
      // then either swallowed or rethrown as a WebAppRuntimeException.
      throw new Exception(StringUtil.printf(Messages.getString("ProfiledServiceCallBuilder.Unexpected_service_call_type__16"), type)); //$NON-NLS-1$
      }

    // Set for every call type after the type-specific setup; it defaults to "false" when the
    // caller gave no value.
    targetInputs.setString("ExamineWSDL_createInputVariables", //$NON-NLS-1$
                           builderInputs.getString("ExamineWSDL_createInputVariables","false")); //$NON-NLS-1$ //$NON-NLS-2$

    targetInputs.setString("ExamineWSDL_Bindings", //$NON-NLS-1$
                           " "); //$NON-NLS-1$

    // now regenerate

    genContext.invokeBuilder(builderCall,
                             "com.valvatia.builders.webapp.ServiceCallBuilder", //$NON-NLS-1$
                             targetInputs);
    }
  catch (Throwable e)
    {
    // Catching Throwable means Errors take this path too, not just exceptions.
    LogEvent.writeLogEntry(Severity.ERROR, Component.ALL, e);

    builderCall.addMessage(BuilderCall.SEVERITY_ERROR,e.getMessage());
    
    // At design time, or when ContinueOnError is set, the failure is recorded in the model and
    // generation goes on. Otherwise it is rethrown and the regeneration stops.
    if (
        (genContext.isDesignTime())
        ||
        (builderInputs.getBoolean("ContinueOnError", false) == true)
        )
      {
      // targetInputs may still be null if the failure came before makeBuilderInputs returned;
      // saveErrorInfo does not read it.
      saveErrorInfo(genContext, webApp, builderInputs, targetInputs, e);
      return;
      }
    RuntimeException re;
    // RuntimeExceptions are rethrown unchanged. Checked exceptions and Errors are wrapped, since
    // this method declares no checked exceptions.
    if (e instanceof RuntimeException) 
      {
      re = (RuntimeException) e;
      } 
    else 
      {
      re = new WebAppRuntimeException(e, Messages.getString("ProfiledServiceCallBuilder.ProfiledServiceCallBuilder_builder_call_error.__22")); //$NON-NLS-1$
      }
    throw re;
    }
  }

/**
 * Uses the raw Name input, not the resolved one. Example: Name "getQuote" gives linked variable
 * "getQuote", hidden method "getQuoteOnLoadHandler" and reply variable "getQuote_reply".
 */
private void saveErrorInfo(GenContext genContext, WebApp webApp, BuilderInputs builderInputs, BuilderInputs targetInputs, Throwable e) {
  String _builderName = _builderInputs.getString("Name", null); //$NON-NLS-1$
  String ljoname = _builderName;
  String replyVariableName = _builderName+"_reply"; //$NON-NLS-1$
  // The guard keeps repeated failing regenerations from adding the handler method, the linked
  // variable and the listener a second time.
  if (!webApp.variableExists( _builderName ))
    {
    // Java source stored as the body of the generated method below; it builds one helper per
    // session and puts it in the linked variable.
    String onLoadHandlerBody = "{\n" + //$NON-NLS-1$
    "  // this is an OnModelLoad event handler, and it's how we make sure \n" + //$NON-NLS-1$
    "  // that every user (every session thread) gets their own unique \n" + //$NON-NLS-1$
    "  // service call LJO so it can be stateful - so runtime code can call \n" + //$NON-NLS-1$
    "  // setTimeout etc and the object can hold the value safely until \n" + //$NON-NLS-1$
    "  // the invoke is called. Instantiating the LJO in the regen would mean \n" + //$NON-NLS-1$
    "  // that it would have to be stateless since there would be one instance \n" + //$NON-NLS-1$
    "  // shared by all users of that profile. \n" + //$NON-NLS-1$
    "  com.valvatia.builders.webapp.methods.ServiceCallAntiMethods helper = new com.valvatia.builders.webapp.methods.ServiceCallAntiMethods();\n" + //$NON-NLS-1$
    "  helper.init( webAppAccess, \"" + replyVariableName + "\");\n" + //$NON-NLS-1$ //$NON-NLS-2$
    "  com.valvatia.webapp.Variable ljo = webAppAccess.getVariables().getVariable(\"" + ljoname + "\");\n" + //$NON-NLS-1$ //$NON-NLS-2$
    "  ljo.setValue(helper);\n" + //$NON-NLS-1$
    "}\n"; //$NON-NLS-1$

    String onLoadHandler = _builderName+"OnLoadHandler"; //$NON-NLS-1$

    Method m = webApp.addMethod( onLoadHandler );

    m.setBody( onLoadHandlerBody );

    m.setHidden( true );

    // Declared with the helper class; its value is only assigned when the load handler runs.
    Variable ljo = webApp.addLinkedObjectVariable( 
                                                 ljoname, 
                                                 "com.valvatia.builders.webapp.methods.ServiceCallAntiMethods"); //$NON-NLS-1$

    ljo.putProperty("Information", StringUtil.printf(Messages.getString("ProfiledServiceCallBuilder.Helper_for__42"), _builderName)); //$NON-NLS-1$ //$NON-NLS-2$

    // Without this registration the handler never runs, and the linked variable would stay without
    // a helper.
    webApp.addEventListener("OnWebAppLoad",onLoadHandler); //$NON-NLS-1$

    ljo.setVisibility( WebAppObject.SOMETIMES_VISIBLE );
    }
  Variable rv;
  // The reply variable is reused if it exists, so only its value changes here.
  if (webApp.variableExists( replyVariableName ))
    {
    rv = webApp.getVariable( replyVariableName );
    }
  else
    {
    rv =
      webApp.addVariable( replyVariableName,
                                "Object"); //$NON-NLS-1$
    // Created read-only for persistence and visible only sometimes, as the linked variable is.
    rv.setPersistFlag( Variable.PERSIST_READONLY );
    rv.setVisibility( WebAppObject.SOMETIMES_VISIBLE );
    }
  // Stores the latest throwable, replacing any earlier one.
  rv.setValue(e);
}

/**
 * Returns a new instance each time, so the _webApp and _builderInputs fields belong to that
 * instance.
 */
public Object newInstance()
  {
  return new ProfiledServiceCallBuilder();
  }


/**
 * Only values beginning with "${Variables/" are resolved; all others, including null, are returned
 * as read. Example: "${Variables/Port}" becomes the value of variable "Port", cast to String.
 */
private String getResolvedBuilderInput(String name, String defaultval)
  {
  String val = _builderInputs.getString(name, defaultval);
  if (val != null)
    {
    if (val.startsWith("${Variables/"))  //$NON-NLS-1$
      {
      val = resolveVariable(val);
      }
    }
  return val;
  }

private String resolveVariable(String varexpr)
  {
  // A ClassCastException results if the variable holds something other than a String.
  return (String)
    (_webApp.getVariable( getVarName(varexpr) ).getValue());
  }

/**
 * Returns the text after the first slash, minus the last character. Example: "${Variables/Port}"
 * has its slash at 11 and length 17, so substring(12, 16) is "Port". "${Variables/a/b}" yields
 * "a/b".
 */
private String getVarName( String varexpr )
  {
  int i = varexpr.indexOf("/"); //$NON-NLS-1$
  if (i == -1)
    {
    return varexpr;
    }
  return varexpr.substring(i+1,varexpr.length()-1);
  }


protected void checkOperationSpecified(GenContext genContext, BuilderCall builderCall)
  {
  }

/**
 * Maps the fetched WSDL description onto the ExamineWSDL_* inputs of ServiceCallBuilder.
 */
private void setWSDLInputs(GenContext genContext, BuilderInputs targetInputs, IXml wsdlInfo)
  {
  // Must be set before setWSDLArgs runs, because setWSDLArgs reads Name back from targetInputs to
  // build variable names.
  targetInputs.setString("Name",getResolvedBuilderInput("Name", null)); //$NON-NLS-1$ //$NON-NLS-2$
  // Copied raw, not resolved through variables.
  targetInputs.setString("ServiceCallType", //$NON-NLS-1$
                         _builderInputs.getString("ServiceCallType", null)); //$NON-NLS-1$
  targetInputs.setString("ExamineWSDL_URL", //$NON-NLS-1$
                         wsdlInfo.getText("ExamineWSDL_URL")); //$NON-NLS-1$
  targetInputs.setString("ExamineWSDL_MethodName", //$NON-NLS-1$
                         wsdlInfo.getText("ExamineWSDL_MethodName")); //$NON-NLS-1$
  targetInputs.setString("ExamineWSDL_MethodNamespaceURI", //$NON-NLS-1$
                         wsdlInfo.getText("ExamineWSDL_MethodNamespaceURI")); //$NON-NLS-1$
  targetInputs.setString("hidden_ExamineWSDL_isSOAP", //$NON-NLS-1$
                         wsdlInfo.getText("hidden_ExamineWSDL_isSOAP")); //$NON-NLS-1$

  targetInputs.setString("ExamineWSDL_SOAPStyle", //$NON-NLS-1$
                         wsdlInfo.getText("ExamineWSDL_SOAPStyle")); //$NON-NLS-1$
  
  setWSDLArgs(genContext, targetInputs, wsdlInfo);

  // Passed to setWSDLReply before the null check below.
  IXml schemas = wsdlInfo.findElement("hidden_ExamineWSDL_Schema"); //$NON-NLS-1$
  setWSDLReply( schemas, targetInputs, wsdlInfo );

  // When the description has no schema element, an empty "schemas" element is stored so the target
  // input is never left unset.
  if (schemas != null)
    {
    targetInputs.setObject("hidden_ExamineWSDL_Schema", schemas); //$NON-NLS-1$
    }
  else
    {
    targetInputs.setObject("hidden_ExamineWSDL_Schema", //$NON-NLS-1$
                           XmlUtil.create("schemas"));  //$NON-NLS-1$
    }

  // The raw WSDL_URL is passed on, not the resolved one used for fetching.
  targetInputs.setString("WSDL_URL",_builderInputs.getString("WSDL_URL", null)); //$NON-NLS-1$ //$NON-NLS-2$

  targetInputs.setString("hidden_ExamineWSDL_SchemaNamespace", //$NON-NLS-1$
                         wsdlInfo.getText("hidden_ExamineWSDL_SchemaNamespace")); //$NON-NLS-1$

  targetInputs.setString("ExamineWSDL_SOAPAction", //$NON-NLS-1$
                         wsdlInfo.getText("ExamineWSDL_SOAPAction")); //$NON-NLS-1$

  setSOAPHeaders(targetInputs);
  setHTTPHeaders(targetInputs);
  setCookies(targetInputs);
  setAdvancedInputs(targetInputs);

  // The caller's Override* inputs are renamed to the ExamineWSDL_override* names, unresolved.
  targetInputs.setString("ExamineWSDL_overrideURL", //$NON-NLS-1$
                         _builderInputs.getString("OverrideURL",null)); //$NON-NLS-1$
  targetInputs.setString("ExamineWSDL_overrideHost", //$NON-NLS-1$
                         _builderInputs.getString("OverrideHost",null)); //$NON-NLS-1$
  targetInputs.setString("ExamineWSDL_overridePort", //$NON-NLS-1$
                         _builderInputs.getString("OverridePort",null)); //$NON-NLS-1$

  // Defaults to false when the caller left the box unset.
  targetInputs.setBoolean("FilterWSDLSchemas", //$NON-NLS-1$
                          _builderInputs.getBoolean("FilterWSDLSchemas",false)); //$NON-NLS-1$

  }

/**
 * Reply inputs are set only when the description has an outputs/body/type. The reply count is
 * copied in every case.
 */
private void setWSDLReply(IXml schemas, BuilderInputs targetInputs, IXml wsdlInfo)
  {
  // set targetinputs here, setting the type appropriately
  targetInputs.setString("ExamineWSDL_replynamespace", //$NON-NLS-1$
                         wsdlInfo.getText("outputs/body/namespace")); //$NON-NLS-1$

  targetInputs.setString("ExamineWSDL_replyname", //$NON-NLS-1$
                         wsdlInfo.getText("outputs/body/name")); //$NON-NLS-1$

  String replynamespace = wsdlInfo.getText("outputs/body/namespace"); //$NON-NLS-1$
  String replytype = wsdlInfo.getText("outputs/body/type"); //$NON-NLS-1$

  if (replytype != null)
    {
    String replyclass = ServiceCallBuilder.getClassForType(replytype);

    // For XML replies, the type is rewritten against the schemas and the WSDL URL. The class below
    // is then derived from that rewritten type, not from the original.
    if (replyclass.equals("com.valvatia.util.IXml")) //$NON-NLS-1$
      {
      replytype
        = ServiceCallBuilder.fixupElementPath(schemas,
                                              replytype,
                                              replynamespace,
                                              _builderInputs.getString("WSDL_URL", null)); //$NON-NLS-1$
      }

    targetInputs.setString("ExamineWSDL_replytype", replytype); //$NON-NLS-1$
    targetInputs.setString("hidden_ExamineWSDL_replyclass", //$NON-NLS-1$
                           ServiceCallBuilder.getClassForType(replytype));
    }

  targetInputs.setString("hidden_WSDL_replycount", //$NON-NLS-1$
                         wsdlInfo.getText("hidden_WSDL_replycount")); //$NON-NLS-1$
  }

/**
 * Renames the caller's SOAP inputs to the DoNiceSOAP_* names. No WSDL is read and no values are
 * resolved, except Name.
 */
private void setSOAPInputs(BuilderInputs targetInputs)
  {
  targetInputs.setString("Name",getResolvedBuilderInput("Name", null)); //$NON-NLS-1$ //$NON-NLS-2$
  targetInputs.setString("ServiceCallType", //$NON-NLS-1$
                         _builderInputs.getString("ServiceCallType", null)); //$NON-NLS-1$
  targetInputs.setString("DoNiceSOAP_URL", //$NON-NLS-1$
                         _builderInputs.getString("URL", null)); //$NON-NLS-1$
  targetInputs.setString("DoNiceSOAP_Method", //$NON-NLS-1$
                         _builderInputs.getString("MethodName", null)); //$NON-NLS-1$
  targetInputs.setString("DoNiceSOAP_MethodNamespace", //$NON-NLS-1$
                         _builderInputs.getString("MethodNamespaceURI", null)); //$NON-NLS-1$
  targetInputs.setString("DoNiceSOAP_SchemaNamespace", //$NON-NLS-1$
                         _builderInputs.getString("SchemaNamespaceURI", null)); //$NON-NLS-1$
  targetInputs.setString("DoNiceSOAP_SOAPAction", //$NON-NLS-1$
                         _builderInputs.getString("SOAPAction", null)); //$NON-NLS-1$
  targetInputs.setString("DoNiceSOAP_replyclass", //$NON-NLS-1$
                         _builderInputs.getString("ReplyType", null)); //$NON-NLS-1$
  targetInputs.setString("DoNiceSOAP_LiteralCheckBox", //$NON-NLS-1$
                         _builderInputs.getString("LiteralData", null)); //$NON-NLS-1$

  setSOAPArgs(targetInputs);

  setSOAPHeaders(targetInputs);
  setHTTPHeaders(targetInputs);
  setCookies(targetInputs);
  setAdvancedInputs(targetInputs);
  }

/**
 * Renames the caller's HTTP inputs to the DoHTTP_* names. SOAP headers are not passed on for this
 * type.
 */
private void setHTTPInputs(BuilderInputs targetInputs)
  {
  targetInputs.setString("Name",getResolvedBuilderInput("Name", null)); //$NON-NLS-1$ //$NON-NLS-2$
  targetInputs.setString("ServiceCallType", //$NON-NLS-1$
                         _builderInputs.getString("ServiceCallType", null)); //$NON-NLS-1$
  targetInputs.setString("DoHTTP_URL", //$NON-NLS-1$
                         _builderInputs.getString("URL", null)); //$NON-NLS-1$
  targetInputs.setString("DoHTTP_RequestType", //$NON-NLS-1$
                         _builderInputs.getString("HTTP_RequestType", null)); //$NON-NLS-1$
  targetInputs.setString("DoHTTP_ForceContentType", //$NON-NLS-1$
                         _builderInputs.getString("ForceContentType", null)); //$NON-NLS-1$

  setHTTPArgs(targetInputs);

  setHTTPHeaders(targetInputs);
  setCookies(targetInputs);
  setAdvancedInputs(targetInputs);

  }

/**
 * Passes a subset of the WSDL inputs: there are no URL, SOAP action, headers or cookies, because
 * the call targets another model.
 */
private void setLocalInputs(GenContext genContext, BuilderInputs targetInputs, IXml wsdlInfo)
  {
  targetInputs.setString("Name",getResolvedBuilderInput("Name", null)); //$NON-NLS-1$ //$NON-NLS-2$
  targetInputs.setString("ServiceCallType", //$NON-NLS-1$
                         _builderInputs.getString("ServiceCallType", null)); //$NON-NLS-1$
  targetInputs.setString("ExamineWSDL_MethodName", //$NON-NLS-1$
                         wsdlInfo.getText("ExamineWSDL_MethodName")); //$NON-NLS-1$

  setWSDLArgs(genContext, targetInputs, wsdlInfo);

  IXml schemas = wsdlInfo.findElement("hidden_ExamineWSDL_Schema"); //$NON-NLS-1$

  setWSDLReply( schemas, targetInputs, wsdlInfo );


  if (schemas != null)
    {
    targetInputs.setObject("hidden_ExamineWSDL_Schema", schemas); //$NON-NLS-1$
    }
  else
    {
    targetInputs.setObject("hidden_ExamineWSDL_Schema", //$NON-NLS-1$
                           XmlUtil.create("schemas"));  //$NON-NLS-1$
    }

  targetInputs.setString("hidden_ExamineWSDL_SchemaNamespace", //$NON-NLS-1$
                         wsdlInfo.getText("hidden_ExamineWSDL_SchemaNamespace")); //$NON-NLS-1$

  setAdvancedInputs(targetInputs);
  }

/**
 * Writes the numbered ExamineWSDLarg*_N inputs, N counting from 1, for each argument in the
 * description. The values come from the caller's Args table.
 */
private void setWSDLArgs(GenContext genContext, BuilderInputs targetInputs, IXml wsdlInputs)
  {
  boolean createInputs =
    _builderInputs.getBoolean("ExamineWSDL_createInputVariables", false); //$NON-NLS-1$

  // Relies on Name already being set in targetInputs; it falls back to "" when not set.
  String builderName = targetInputs.getString("Name", ""); //$NON-NLS-1$ //$NON-NLS-2$

  String argcount = wsdlInputs.getText("hidden_WSDL_argcount"); //$NON-NLS-1$

  targetInputs.setString("hidden_WSDL_argcount",argcount); //$NON-NLS-1$

  IXml val = null;

  // With no arguments, only the count is passed on.
  if (argcount.equals("0")) return; //$NON-NLS-1$

  IXml wsdlargs = wsdlInputs.findElement("inputs"); //$NON-NLS-1$

  IXml argvalues
    = (IXml)_builderInputs.getObject("Args", null); //$NON-NLS-1$

  // At runtime, a missing Args table leaves every argument value unset, so runtime code can fill
  // them. At design time, an empty "top" table is created and stored back into the caller's
  // inputs, so the stubs added below persist.
  if (argvalues == null)
    {
    if (genContext.isDesignTime() == false)
      {
      // NOT at design time; don't look at caller's arg values,
      // let the caller's runtime code to have access to fill in fields.
      return;
      }
    
    argvalues = XmlUtil.create("top"); //$NON-NLS-1$

    _builderInputs.setXml("Args",argvalues); //$NON-NLS-1$
    }
  Iterator wsdliter
    = wsdlargs.getChildren().iterator();
  // One-based so the first argument gets suffix _1, matching the counter passed to
  // getAutoInputArgname.
  int i=0;
  while (wsdliter.hasNext())
    {
    i = i + 1;

    IXml wsdlarg = (IXml)wsdliter.next();

    String argname = wsdlarg.getText("name"); //$NON-NLS-1$

    targetInputs.setString("ExamineWSDLargname_"+i, argname); //$NON-NLS-1$

    String argtype = wsdlarg.getText("type"); //$NON-NLS-1$

    targetInputs.setString("ExamineWSDLargtype_"+i, argtype); //$NON-NLS-1$

    targetInputs.setString("hidden_ExamineWSDLargclass_"+i, ServiceCallBuilder.getClassForType( argtype ) ); //$NON-NLS-1$

    targetInputs.setString("ExamineWSDLargdoc_"+i, wsdlarg.getText("doc")); //$NON-NLS-1$ //$NON-NLS-2$

    targetInputs.setString("hidden_WSDL_argschematypename_"+i, wsdlarg.getText("schemaTypeName"));  //$NON-NLS-1$ //$NON-NLS-2$
    targetInputs.setString("hidden_ExamineWSDLargnamespace_"+i, wsdlarg.getText("namespace"));  //$NON-NLS-1$ //$NON-NLS-2$

    val = null;
    // Looks up the Args entry whose Name child equals this argument's name; null when there is no
    // such entry.
    val = argvalues.findElement( "Argument/[Name=" + argname + "]/.."); //$NON-NLS-1$ //$NON-NLS-2$

    // at this point if val is null it means that
    // there wasn't a value for this argument name.  so if the
    // plug wants us to create input variables, then we create
    // a tiny stub arg entry so that the next conditional clause below will kick
    // in and create the variable.

    if (
        (val == null) &&
        (createInputs == true) &&
        (genContext.isDesignTime() == true)
        )
      {
      // Stub entry added only at design time, and only when input variables are requested. Its
      // Value points at an auto-named variable.
      IXml input = argvalues.addChildElement("Argument"); //$NON-NLS-1$
      input.addChildElement("Name").setText(argname); //$NON-NLS-1$

      // Keeps only the simple class name: "com.valvatia.util.IXml" becomes "IXml". A name without
      // a dot is kept whole.
      String className = ServiceCallBuilder.getClassForType(argtype);
      int startOf = className.lastIndexOf('.');
      className = className.substring(startOf+1);
      input.addChildElement("Class").setText(className); //$NON-NLS-1$
      input.addChildElement("Value").setText("${Variables/" +  //$NON-NLS-1$ //$NON-NLS-2$
                                             ServiceCallBuilder.getAutoInputArgname(builderName,i,argname)+
                                             "}"); //$NON-NLS-1$
      val = input;
      }

    // A non-empty Value, which may itself be a "${Variables/...}" reference, is passed on
    // verbatim. An empty or missing Value instead gets a variable "_<builder>_<arg>", for example
    // "_q_sym", built from the entry. If none is created, that argument value stays unset.
    if (val != null)
      {
      String s = val.getText("Value"); //$NON-NLS-1$

      if ((s != null) && (s.equals("") == false)) //$NON-NLS-1$
        {
        targetInputs.setString("ExamineWSDLargval_"+i, s); //$NON-NLS-1$
        }
      else
        {
        String vname = "_"+builderName+"_"+argname; //$NON-NLS-1$ //$NON-NLS-2$

        Variable v
          = ServiceCallBuilder.createVariableForXMLValue(_webApp, vname, val);
        if (v != null)
          {
          targetInputs.setString("ExamineWSDLargval_"+i, "${Variables/" + vname + "}"); //$NON-NLS-1$ //$NON-NLS-2$
          }
        }
      }
    }
  }

/**
 * Args is passed on only when present; otherwise DoNiceSOAP_args stays unset.
 */
private void setSOAPArgs(BuilderInputs targetInputs)
  {
  IXml x
    = (IXml)_builderInputs.getObject("Args", null); //$NON-NLS-1$

  if (x != null)
    {
    targetInputs.setObject("DoNiceSOAP_args", x.cloneElement() ); //$NON-NLS-1$
    }
  }

/**
 * Any style other than "Table", which is the default, takes the free-text SOAPHeaders_String
 * instead of the table.
 */
private void setSOAPHeaders(BuilderInputs targetInputs)
  {
  String style = _builderInputs.getString("SOAPHeadersInputStyle", "Table"); //$NON-NLS-1$ //$NON-NLS-2$

  if (style.equals("Table")) //$NON-NLS-1$
    {
    IXml x
      = (IXml)_builderInputs.getObject("SOAPHeaders", null); //$NON-NLS-1$

    if (x != null)
      {
      targetInputs.setObject("DoNiceSOAP_headers", x.cloneElement() ); //$NON-NLS-1$
      }
    }
  else
    {
    String s
      = _builderInputs.getString("SOAPHeaders_String", null); //$NON-NLS-1$

    if (s != null)
      {
      // note this is supposed to be a BuilderInput and not just a String plug input.
      targetInputs.setObject("DoNiceSOAP_headers", s ); //$NON-NLS-1$
      }
    }
  }

private void setHTTPArgs(BuilderInputs targetInputs)
  {
  IXml x
    = (IXml)_builderInputs.getObject("Args", null); //$NON-NLS-1$

  if (x != null)
    {
    targetInputs.setObject("DoHTTP_args", x.cloneElement() ); //$NON-NLS-1$
    }
  }


/**
 * Same choice between table and free text as for SOAP headers, targeting DoHTTP_headers. It is
 * used for the WSDL and HTTP types.
 */
private void setHTTPHeaders(BuilderInputs targetInputs)
  {
  String style = _builderInputs.getString("HTTPHeadersInputStyle", "Table"); //$NON-NLS-1$ //$NON-NLS-2$

  if (style.equals("Table")) //$NON-NLS-1$
    {
    IXml x
      = (IXml)_builderInputs.getObject("HTTPHeaders", null); //$NON-NLS-1$

    if (x != null)
      {
      targetInputs.setObject("DoHTTP_headers", x.cloneElement() ); //$NON-NLS-1$
      }
    }
  else
    {
    String s
      = _builderInputs.getString("HTTPHeaders_String", null); //$NON-NLS-1$

    if (s != null)
      {
      // note this is supposed to be a BuilderInput and not just a String plug input.
      targetInputs.setObject("DoHTTP_headers", s ); //$NON-NLS-1$
      }
    }
  }

/**
 * Cookies always go to DoHTTP_cookies, for SOAP and WSDL calls as well as HTTP.
 */
private void setCookies(BuilderInputs targetInputs)
  {
  String style = _builderInputs.getString("CookiesInputStyle", "Table"); //$NON-NLS-1$ //$NON-NLS-2$

  if (style.equals("Table")) //$NON-NLS-1$
    {
    IXml x
      = (IXml)_builderInputs.getObject("Cookies", null); //$NON-NLS-1$

    if (x != null)
      {
      targetInputs.setObject("DoHTTP_cookies", x.cloneElement() ); //$NON-NLS-1$
      }
    }
  else
    {
    String s
      = _builderInputs.getString("Cookies_String", null); //$NON-NLS-1$

    if (s != null)
      {
      // note this is supposed to be a BuilderInput and not just a String plug input.
      targetInputs.setObject("DoHTTP_cookies", s ); //$NON-NLS-1$
      }
    }
  }

/**
 * Copied unresolved. The only renaming is BasicAuth_User to BasicAuth_Username.
 */
private void setAdvancedInputs(BuilderInputs targetInputs)
  {
  targetInputs.setString("DebugCheckBox", //$NON-NLS-1$
                         _builderInputs.getString("DebugCheckBox", null)); //$NON-NLS-1$
  targetInputs.setString("StubResult", //$NON-NLS-1$
                         _builderInputs.getString("StubResult", null)); //$NON-NLS-1$

  targetInputs.setString("Timeout", //$NON-NLS-1$
                         _builderInputs.getString("Timeout", null)); //$NON-NLS-1$

  targetInputs.setString("BasicAuth_Username", //$NON-NLS-1$
                         _builderInputs.getString("BasicAuth_User", null)); //$NON-NLS-1$

  targetInputs.setString("BasicAuth_Password", //$NON-NLS-1$
                         _builderInputs.getString("BasicAuth_Password", null)); //$NON-NLS-1$
  }

}
