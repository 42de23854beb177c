package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.model.ModelRegenException;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.Message;
import com.valvatia.util.NameValuePair;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppRes;
import com.valvatia.webapp.engine.WebAppRuntimeException;
import com.valvatia.webapp.structures.WebAppImpl;
import com.valvatia.webapp.util.WebAppUIHelper;
import com.valvatia.xml.schema.Schema;
import com.valvatia.xml.wsdl.WebAppWSDL;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Web-service enables webapp methods and linked-object methods. Each one becomes a "service" entry
 * in the "_wsdlDoc" XML variable, and external model properties for the namespaces are added.
 */
public class WebServiceEnableBuilder implements WebAppBuilder, IExemplar
{
	private static final String VARIABLE_WSDLDOC = "_wsdlDoc";
	private static final String XMLTAG_WSDLDOC = "wsdlDoc";


	//headers

	public static final String HEADERS = "Headers";
	public static final String ACTORS = "Actors";
	public static final String ACTORURI = "Actor/actorURI";
	public static final String HEADERNAME = "Name";
	public static final String HEADERURI = "Namespace";
	public static final String REQUIRED = "Required";
	public static final String RESPONSE_HEADERS = "ResponseHeaders";
	public static final String XMP_WSE_NAMESPACE = "WSE_Namespace";
	public static final String XMP_WEB_SERVICE_ENABLED = "WebServiceEnabled";

	/* non-public */ WebApp _webApp = null;

	private static boolean debugEnabled = false;
	private BuilderInputs builderInputs;
	private BuilderCall builderCall;

	// Used for style checks of operations
	private String style = null;

	// The namespace of the schema element, if any, found for a document style argument
	private String docStyleElementNamespace = null;


	@Override
    public void doBuilderCall(GenContext genContext,
		WebApp webApp,
		BuilderCall builderCall,
		BuilderInputs inputs)
	{
		// Runs only after the construction phase, so the methods and variables that other builder
		// calls add are already in the webapp when they are listed here.
		if(genContext.getGenerationPhase().equals("Construction"))
		{
			genContext.deferBuilderCall("PostConstruction", builderCall);
			return;
		}

		_webApp = webApp;
		try
		{
			this.builderInputs = inputs;
			this.builderCall = builderCall;
			String name = inputs.getString("Name", null);
			if (name == null || name.trim().equals(""))
			{
				builderCall.addMessage(
					BuilderCall.SEVERITY_ERROR,
					WebAppRes.res().getString("BUILDER_NAME_REQUIRED"));
				return;
			}
			name = name.trim();
		    // Reset because the builder instance keeps fields between calls, and a namespace from
		    // an earlier call must not be published for this one.
		    docStyleElementNamespace = null;

			// initialize the constant variables we use along the way
			createModelObjects(webApp);

			// What method name should we use, if one was provided?
			String fullMethodName = inputs.getString("MethodName", "");
			style = (fullMethodName==null || (fullMethodName.length()==0) || (fullMethodName.equals("all"))) ? null : inputs.getString("Style", "rpc");
			// What namespace did we choose at design time?
			String namespace = inputs.getString("Namespace", null);

			// See if the headers stuff was selected
			IXml headers = inputs.getXml("SOAPHeaders", null);
			IXml actors = null;
			if (headers!=null) {
				if (!processHeaderInfo(headers,builderCall))
					return;
	        	actors = inputs.getXml("SOAPActors", null);
			}
			//  Must Understand (if applicable)
			String mus = inputs.getString("MustUnderstand", "false");

			// See if the response headers stuff was selected
			IXml responseHeaders = inputs.getXml("SOAPResponseHeaders",null);
			if (responseHeaders != null) {
				if (!processResponseHeaderInfo(responseHeaders,builderCall))
					return;
			}

			// if return type is void, get Content-Length setting.
			String clzero = inputs.getString("ContentLengthZero", "false");

			// Generate basic SOAP service.
			if (fullMethodName==null || (fullMethodName.length()==0) || (fullMethodName.equals("all")))
			{
			  addToWsdlDoc(webApp, namespace, headers, responseHeaders, actors, mus, clzero);
			}
			else
			{
			  // We are working with a specific method
			  style = inputs.getString("Style", "rpc");
			  String encoding = inputs.getString("EncodingStyle", "encoded");

			  // This is only a warning, given only at design time. The method is still added.
			  if (genContext.isDesignTime() &&
				  ("document".equals(style)) &&
				  ("encoded".equals(encoding))) {
				// Warn user that document style should use literal encoding.
				builderCall.addMessage(BuilderCall.SEVERITY_WARNING,
							WebAppRes.res().getString("WebServiceEnable.DOC_USES_LITERAL"));
			  }
			  addToWsdlDoc(webApp,
						   fullMethodName,
						   genContext,
						   namespace,
						   style,
						   encoding,
						   builderCall,
						   headers,
						   responseHeaders,
						   actors,
						   mus,
						   clzero);
			}

			// Add the external model properties here.
			genContext.addExternalModelProperty(XMP_WEB_SERVICE_ENABLED, "true");
			// Holds a value only when processComplexTypeInfo found the schema element for a
			// document style argument in this call.
			if (docStyleElementNamespace != null) {
			  // For document style, store the element namespace under a key unique to this method.
			  genContext.addExternalModelProperty(XMP_WSE_NAMESPACE + "_" + fullMethodName, docStyleElementNamespace);
			}

			// For rpc style or the "all" case, store the single chosen namespace.
			if ( ("rpc".equals(style)) || ("all".equals(fullMethodName)) ) {
			  // For rpc style and for the "all" case the key carries the chosen namespace. This
			  // overwrites the document style value stored just above under the same key.
			  genContext.addExternalModelProperty(XMP_WSE_NAMESPACE + "_" + fullMethodName, namespace);
			}

			// Warns only once, at the first repeated operation name, since the scan stops there.
			// Any failure in this check is ignored.
			checkOperationNames(webApp);

		}
		catch (ModelRegenException mre)
		{
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, mre.toString());
			debug("onRegen", "MRE:" + mre.getMessage());
			// At design time errors are only reported as messages. At run time they are wrapped so
			// regeneration fails.
			if (!genContext.isDesignTime()) {
				throw new WebAppRuntimeException(mre);
			}
		}
		catch (Exception e)
		{
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, e.toString());
			debug("onRegen", e.getMessage());

			if (genContext.isDesignTime()) {
				return;
			} else {
				throw new WebAppRuntimeException(e);
			}
		}
	}

	/**
	 * Warns when two service entries share a method name, as overloaded methods do.
	 */
	private void checkOperationNames(WebApp webApp)
	{

		ArrayList methodList = new ArrayList();
		try

		{
			IXml wsdlDoc = (IXml)webApp.getVariable(VARIABLE_WSDLDOC).getValue();
			if (wsdlDoc != null)
			{
				IXml service = wsdlDoc.getFirstChildElement();
				while (service != null)
				{
					String methodName = service.getText("method");
					// Names seen so far, in document order.
					if (methodList.contains(methodName))
					{
						builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("WebServiceEnableBuilder.0"));
						service = null;
					}
					else
					{
						methodList.add(methodName);
						service = service.getNextSiblingElement();
					}
				}
			}
		}
		catch (Exception e)
		{
		}
	}

    private String parseMethodNameFromSignature(String fullMethodName)
    {
    	// Splits on space and '(', so "String getOrder(int)" gives "String", "getOrder" and
    	// "int)", and the second token is returned. With fewer than two tokens the method name is
    	// "".
    	StringTokenizer st = new StringTokenizer(fullMethodName, " (");
    	if(st.countTokens() < 2)
    		return "";
    	st.nextElement();
    	return (String)st.nextElement();
    }
	/**
	 * Adds every supported webapp method and every supported linked-object method, skipping any
	 * with IXml types.
	 */
	private void addToWsdlDoc(WebApp webApp,
		String namespace,
		IXml headers,
        IXml responseHeaders,
        IXml actors,
        String mustUnderstand,
        String contentLengthZero)
	throws ClassNotFoundException
	{
		Variable wsdlDocVar = webApp.getVariable(VARIABLE_WSDLDOC);
		Iterator methods = webApp.getMethods();
		while (methods.hasNext())
		{
			Method m = (Method)methods.next();
			// Passing true leaves out every method that uses IXml in its return type or arguments.
			// Those types only get schema information from the per-method details.
			if (validateMethodTypes(m, true) != VALID_METHOD)
				continue;
			addMethod( m, wsdlDocVar, namespace, headers, responseHeaders, actors, mustUnderstand, contentLengthZero);
		}

		// Now add the LJO methods.
		WebAppUIHelper wah = new WebAppUIHelper(webApp);
		Iterator iter = webApp.getVariables();
		while (iter.hasNext())
		{
			Variable v = (Variable)iter.next();
			if (v.getObjectClassName() == null)
				continue;
			String ljoName = v.getName();
			Iterator ljoIter = wah.getLinkedObjectMethods(ljoName).iterator();
			while (ljoIter.hasNext())
			{
				java.lang.reflect.Method m =(java.lang.reflect.Method)ljoIter.next();
				if (validateMethodTypes(m, true) != VALID_METHOD)
					continue;
				// The operation is named "object.method", the form that methodExists splits again.
				addLJOMethod( m, ljoName + "." + m.getName(), wsdlDocVar, namespace, headers, responseHeaders, actors,
						  mustUnderstand, contentLengthZero);
			}
		}
	}

    /**
     * Adds the specific method selected by the user, with its style, encoding and
     * argument details, to the wsdl document variable. An existing entry with the
     * same signature is replaced. At design time, the method is also checked
     * against the current state of the webapp.
     */
	private void addToWsdlDoc(WebApp webApp,
                              String fullMethodName,
      						  GenContext genContext,
      						  String namespace,
      						  String style,
               				  String encoding,
			 				  BuilderCall builderCall,
       						  IXml headers,
       						  IXml responseHeaders,
       						  IXml actors,
   			 				  String mustUnderstand,
   			 				  String clzero)
	throws ClassNotFoundException
	{
	  boolean docStyle = false;
	  if (style != null) {
        if (style.equalsIgnoreCase("document"))
		  docStyle = true;
	  }
	  Variable wsdlDocVar = webApp.getVariable(VARIABLE_WSDLDOC);
	  IXml service = XmlUtil.create("service");
	  service.setAttribute("methodSignature", fullMethodName);
	  String methodName = parseMethodNameFromSignature(fullMethodName);
	  service.addChildWithText("method", methodName);
	  if (namespace!=null)
		service.addChildWithText("namespace", namespace);

      // Save the style, encoding, and arg info
      if (style != null)
        service.addChildWithText("style", style.toLowerCase());
      // A missing encoding is stored as "encoded".
      if (encoding == null)
        encoding = "encoded";  // default
      service.addChildWithText("encodingStyle", encoding);

	  IXml ami = service.addChildElement("annotatedMethodInfo");

      IXml details = builderInputs.getXml("WSDLMethodDetails", null);
      String descriptionBIName = details.getAttribute("ServiceDescriptionBIName");
      String wsDescription = builderInputs.getString(descriptionBIName, "");
      service.addChildWithText("description", wsDescription);

	  int arg = 0;
      IXml entry = details.getFirstChildElement();
      // Argument types, kept to check that the method exists.
      Vector args = new Vector();
      // Only the "Returns" child and children whose names start with "Arg" are used. Arguments are
      // numbered in the order the children appear.
      for (; entry != null; entry = entry.getNextSiblingElement()) {
		String entryName = entry.getName();
		if (entryName.equals("Returns")) {
		  // Get the return type as specified in the details
		  String returnType = entry.getAttribute("type");
		  descriptionBIName = entry.getAttribute("descriptionBIName");
		  String retDescription = builderInputs.getString(descriptionBIName, "");
		  IXml argTypeXml = service.addChildWithText("returntype", returnType);
		  service.addChildWithText("returndescription", retDescription);

		  // If return type is void and no Content-Length setting supplied, use false
		  if (returnType != null) {
		    if (returnType.equals("void")) {
              if (clzero == null) {
            	clzero = "false";
              }
		      service.addChildWithText("contentLengthZero", clzero);
		    }
		  }

		  if (returnType != null) {
		    // A substring test, so "IXml[]" and "org.jdom.Element" also match.
		    if ((returnType.indexOf("IXml") > -1) || (returnType.indexOf("Element") > -1)) {
			  appendComplexInfo(entry, argTypeXml, false);

			  if (returnType.endsWith("[]")) {
			    appendComplexArrayElemInfo(entry, argTypeXml);
			  }
			}
		    else if (docStyle) {
			  // Return type is an xsd type.
		      if (!returnType.equals("void"))
                throw new ModelRegenException(
                   Message.format(WebAppRes.res(),
                   "WSE_UNSUPPORTED_DOCSTYLE_RETURN_TYPE",
                   returnType));
		    }
		  }

		  // Drops the last 11 characters, the length of "Description", and appends "ValueName", so
		  // "ReturnDescription" becomes "ReturnValueName". A name shorter than 11 characters
		  // throws StringIndexOutOfBoundsException, which doBuilderCall reports.
		  String returnValueBIName =
			descriptionBIName.substring(0, descriptionBIName.length() - 11) + "ValueName";
		  String returnValueName = builderInputs.getString(returnValueBIName, null);
		  if (returnValueName != null && returnValueName.length() > 0)
	      {
		    if (!com.valvatia.webapp.structures.WebAppImpl.isValidName(returnValueName))
			  builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
      			  Message.format(WebAppRes.res(),
							     "WSE_INVALID_RETURN_VALUE_NAME",
							     returnValueName));
            service.addChildWithText("returnname", returnValueName);
	      }
        } else if (entryName.startsWith("Arg")) {
          String argType = entry.getAttribute("type");
          args.addElement(argType);
          String nameBI = entry.getAttribute("nameBIName");
          String descriptionBI = entry.getAttribute("descriptionBIName");

          // Add tags to store the real name and description of the arguments.
          // The names will be in the form arg1, arg2, etc.
          String realName = builderInputs.getString(nameBI, "");
          String argDescription = builderInputs.getString(descriptionBI, "");
          // Pre-increment, so the first argument is "arg1".
          String argx = "arg" + ++arg;
          IXml argument = ami.addChildElement(argx);
          IXml argTypeXml = argument.addChildWithText("argtype", argType);
          argument.addChildWithText("argdescription", argDescription);
          argument.addChildWithText("realargname", realName);

          if (!WebAppImpl.isValidName(realName))
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
                          Message.format(WebAppRes.res(),
                          			  "WSE_INVALID_ARG_NAME",
                          		      realName));
          // Only arguments of type IXml and Element get schema information. For document style,
          // any other argument type is rejected.
          if (argType != null) {
            if (argType.equals("IXml") ||
                 argType.equals("IXml[]") ||
                 argType.equals("Element") ||
                 argType.equals("Element[]")) {
              appendComplexInfo(entry, argTypeXml, true);
	          if (genContext.isDesignTime() &&
				  docStyle &&
				  !argNameMatchesElement(realName, argTypeXml)) {
				// Just warn that the argument's name does not match that of the schema element.
				builderCall.addMessage(BuilderCall.SEVERITY_WARNING,
						 Message.format(WebAppRes.res(),
  							 "WSE_DOCSTYLE_ARG_NAME_MISMATCH",
  							 realName, argTypeXml.getAttribute("SchemaElement")));
			  }
            } else if (docStyle) {
              throw new ModelRegenException(
			        Message.format(WebAppRes.res(),
       					  "WSE_DOCSTYLE_UNSUPPORTED_ARG_TYPE",
       					   argType));
		    }
          }
        }
      }

	  // A document style operation must have exactly one argument; zero or two or more arguments
	  // abort this builder call.
	  if (docStyle && (arg != 1)) {
		throw new ModelRegenException(
          Message.format(WebAppRes.res(),
               "WSE_DOCSTYLE_UNSUPPORTED_NUM_ARGS",
               ""+arg));
	  }

	  // At design time, make sure the method exists
	  String retType = service.getText("returntype");
	  // The existence check runs only at design time.
	  if (genContext.isDesignTime() && !methodExists(webApp, methodName, retType, args))
	    throw new ModelRegenException(
		  Message.format(WebAppRes.res(),
			"WSE_METHOD_NOT_FOUND",
			fullMethodName));

		// Add the headers and response headers information if applicable
		if (headers != null)
		  addHeaders(service, headers, actors);
		if (responseHeaders != null)
		  addResponseHeaders(service, responseHeaders);

		service.setAttribute("mustUnderstand", mustUnderstand);

	  // Does the method already exist?
	  IXml wsdlDoc = (IXml)wsdlDocVar.getValue();
	  // Entries are keyed by the full signature. Choosing a method here replaces an entry from an
	  // earlier call with the same signature, while addMethod and addLJOMethod keep the first
	  // entry.
	  IXml existingService = wsdlDoc.findElement("service" + "[@methodSignature=" + fullMethodName + "]");
	  if (existingService != null) {
		// If it already exists, just replace existing one with new one
		wsdlDoc.replaceChild(service, existingService);
	  } else {
		// If not, add it
		wsdlDoc.addChildElement(service);
	  }
	  // Stores the changed document back into the variable.
	  wsdlDocVar.setValue(wsdlDoc);
	}

    /**
     * Check to see if the method exists, and if so, if the number of args
     * and types of the args is the same. This is meant to be
     * a sanity check only.
     */
    private boolean methodExists(WebApp webApp,
    							             String method,
    							             String retType,
    							             Vector args) {
      // First check if the method is a BS method
      Method mthd;
      if ( (mthd = webApp.getMethod(method)) != null ) {
        if (!equivalentTypes(retType, mthd.getReturnType()))
          return false;

        Vector margs = getMethodArgTypes(mthd);
        if (args.size() != margs.size())
          return false;
        for (int i=0; i<args.size(); ++i)
          if (!equivalentTypes((String) args.elementAt(i), (String) margs.elementAt(i)))
            return false;
        return true;
      }

      // If not a BS method, check if it is an LJO method
      int tmpIdx;
      // A linked-object method is named "object.method". The name is split at the first '.'.
      if ( (tmpIdx = method.indexOf(".")) != -1 ) {
        String ljoName = method.substring(0, tmpIdx);
        method = method.substring(tmpIdx + 1);
        WebAppUIHelper wah = new WebAppUIHelper(webApp);
        Iterator ljoIter = null;
        try {
          ljoIter = wah.getLinkedObjectMethods(ljoName).iterator();
        }
        catch (ClassNotFoundException cnfe) {
          return false;
        }
        while (ljoIter.hasNext()) {
          java.lang.reflect.Method m =(java.lang.reflect.Method)ljoIter.next();
          String thisMethodName = m.getName();
          if (method.equals(thisMethodName)) {
             // For same-named linked-object overloads, a return type, argument count or type
             // mismatch moves on to the next candidate.
             if (!equivalentTypes(retType, getReturnType(m)))
               continue;
             Vector margs = getMethodArgTypes(m);
             if (args.size() != margs.size())
               continue;
             boolean argsMatch = true;
             for (int j=0; j<args.size() && argsMatch; ++j)
               if (!equivalentTypes((String) args.elementAt(j), (String) margs.elementAt(j)))
                 argsMatch = false;
             if (argsMatch)
               return true;
          }
        }
      }
      return false;
    }

    /**
     * Compare names of two classes. A simple class name and its qualified form
     * are treated as equivalent. Example: target="String", actual="java.lang.String".
     * There is a possibility for name clash, but only
     * when the simple names match but the qualified names are different.
     */
    private boolean equivalentTypes(String t1, String t2) {
      // Either name may be the suffix of the other, so "String" matches "java.lang.String". Two
      // different qualified names with the same simple name would also match.
      if (t1.equals(t2))
        return true;
      else if (t1.endsWith(t2) || t2.endsWith(t1))
        return true;
      else
        return false;
    }

    private void appendComplexInfo(IXml entry, IXml argTypeXml, boolean setElementNamespaceProperty) {
	  String schemaPathBIName = entry.getAttribute("SchemaPathBIName");
	  if (schemaPathBIName != null) {
	    String schemaPath = builderInputs.getString(schemaPathBIName, "");
	    processComplexTypeInfo(schemaPath, argTypeXml, setElementNamespaceProperty);
	  }
    }

    /**
     * Returns true if the argument name is the same as the name of the schema
     * element associated with it, or if the argument is a schema type. This is done by
     * looking at the 'isaType' and 'SchemaElement' attributes of the argTypeXml
     * element, and looking only at the schema element, not the schema file name.
     */
    private boolean argNameMatchesElement(String argName, IXml argTypeXml) {
	  if (argTypeXml == null || argName == null)
		return false;
	  String isaType = argTypeXml.getAttribute("isaType");
	  if (isaType != null && isaType.equals("true"))
	    return true;
	  String schemaElement = argTypeXml.getAttribute("SchemaElement");
	  if (schemaElement == null)
		return false;
	  int idx;
	  // Only the part after the last '/' is compared, so "Orders/order" matches the argument name
	  // "order".
	  if ((idx = schemaElement.lastIndexOf("/")) != -1) {
	    // Extract just the element name.
	    schemaElement = schemaElement.substring(idx+1);
	  }
	  return schemaElement.equals(argName);
    }

    private void processComplexTypeInfo(String schemaPath, IXml argTypeXml, boolean getElementNamespace) {
	  if (schemaPath == null || schemaPath.equals(""))
		return;

	  int pos = schemaPath.indexOf("/");
	  if (pos == -1) {
        builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
						Message.format(WebAppRes.res(),
										 "WSE_SCHEMA_PATH_ERROR",
					                     schemaPath));
	    return;
	  }

      // pos is not -1 after the check above, so the path is always split at its first '/'.
      // "Orders/order" gives the schema "Orders" and the element "order".
      String schemaElement = (pos == -1) ? null : schemaPath.substring(pos + 1);
      if (schemaElement != null) {
        argTypeXml.setAttribute("SchemaElement", schemaElement);
      }

	  schemaPath = (pos == -1) ? schemaPath : schemaPath.substring(0, pos);

  	  // Set the schema path attribute
	  argTypeXml.setAttribute("SchemaPath", schemaPath);

	  // Next thing is to verify that we have a registered schema to match the name.
      Schema s = null;
      com.valvatia.webapp.Schema waschema = null;
      if (schemaPath != null) {
        waschema = _webApp.getSchema(schemaPath);
      }

      if (waschema != null) {
        s = waschema.getSchema();
	  }

	  // A name that is a type is marked isaType. For document style it is then cleared again if
	  // the name is also an element, and a warning is given if it is only a type.
	  if ((s != null) && (s.isAType(schemaElement))) {
        argTypeXml.setAttribute("isaType", "true");
		if ("document".equals(style)) {
			if (getElementNamespace) {
			  if (s.getElementPathData(schemaElement) != null) {
				docStyleElementNamespace = s.getElementPathData(schemaElement).getNamespace();
			  }
			}
			if (s.isAnElement(schemaElement)) {
		      // Override isaType
		      argTypeXml.setAttribute("isaType", "false");
            } else {
			  // Warn that document style should use an element, not a type
			  builderCall.addMessage(BuilderCall.SEVERITY_WARNING,
				      WebAppRes.res().getString("WebServiceEnable.DOC_USES_ELEMENT"));
			}
	    }
      } else {
		argTypeXml.setAttribute("isaType", "false");
		if (!"document".equals(style)) {
          // Warn that rpc style should use a type
	      builderCall.addMessage(BuilderCall.SEVERITY_WARNING,
				      WebAppRes.res().getString("WebServiceEnable.RPC_USES_TYPE"));
        } else {
		  // For document style, take the namespace of the schema element
		  if (s != null) {
		    if (s.getElementPathData(schemaElement) != null) {
			  docStyleElementNamespace = s.getElementPathData(schemaElement).getNamespace();
			}
		  }
	    }
      }

	  // Warns when the schema is not registered or the name is neither a type nor an element in
	  // it.
	  if ((s == null) || (waschema == null) ||
          ((!s.isAType(schemaElement)) && (!s.isAnElement(schemaElement)))) {
        builderCall.addMessage(BuilderCall.SEVERITY_WARNING,
						Message.format(WebAppRes.res(),
										 "WSE_SCHEMA_NOT_FOUND",
					                     schemaPath, schemaElement));
      }
    }

    /**
     * Scan the <code>headers</code> entries that are marked as WSDL headers and
     * check them for required information. If any information is missing,
     * produce an error message and return false. Otherwise, fill in the schema
     * information of each header type, flag required headers and return true.
     *
     * Note that headers and actors come to us as nested IXml trees
     */
	private boolean processHeaderInfo(IXml headers, BuilderCall builderCall) {
	  List l = headers.getChildren();
	  Iterator i = l.iterator();

	  while(i.hasNext()) {

		IXml svc = (IXml)i.next();
		String wsdl = svc.getText("WSDL");
		// Only headers flagged for WSDL are checked. The others are still copied by addHeaders.
		if (wsdl != null && "true".equals(wsdl)) {

          String uri = svc.getText(HEADERURI);
		  IXml typeElem = svc.findElement("Type");
		  String type = null;
		  if (typeElem != null) {
		   type = typeElem.getText();
		  }

		  String use = svc.getText("Use");

		  if (uri == null || type == null || type.length() == 0 || use == null || typeElem == null) {
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
			Message.format(WebAppRes.res(),
				     "WSE_HEADER_WSDL_MISSING_REQUIRED_INFO",
				     uri, type, use));
            return false;
          }

	    	  // populate schemaPath and schemaElement attributes (if any) of the Type element
	    	  if (!type.startsWith("xsd:")) {
	        	  // Types with the "xsd:" prefix are taken as built-in schema types with no schema
	        	  // lookup. Any other type must have the form "schema/element".
	        	  processComplexTypeInfo(type, typeElem, false);
	    	  } else {
	          	  typeElem.setAttribute("isaType", "true");
	    	  }

	          // if required header, set flag
	          String reqd = svc.getText(REQUIRED);
	          if ("true".equals(reqd)) {
	        	  // The flag is set on the whole headers input, not on the single header.
	        	  headers.setAttribute("hasRequiredHeader","true");
	          }
        }
      }

      return true;
	}

	private boolean processResponseHeaderInfo(IXml headers, BuilderCall builderCall) {
	  List l = headers.getChildren();
	  Iterator i = l.iterator();

	  while(i.hasNext()) {

		IXml svc = (IXml)i.next();
          String uri = svc.getText(HEADERURI);
		  IXml typeElem = svc.findElement("Type");
		  String type = null;
		  if (typeElem != null) {
		   type = typeElem.getText();
		  }

		  String use = svc.getText("Use");

		  if (uri == null || type == null || type.length() == 0 || use == null) {
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
			Message.format(WebAppRes.res(),
				     "WSE_HEADER_WSDL_MISSING_REQUIRED_INFO",
				     uri, type, use));
            return false;
          }

	    	  // populate schemaPath and schemaElement attributes (if any) of the Type element
	    	  if (!type.startsWith("xsd:")) {
	        	  processComplexTypeInfo(type, typeElem, false);
	    	  } else {
	          	  typeElem.setAttribute("isaType", "true");
	    	  }
	    }

		return true;
	}

    private void appendComplexArrayElemInfo(IXml entry, IXml argTypeXml) {
      String schemaPathBIName = entry.getAttribute("ComponentSchemaPathBIName");
      if (schemaPathBIName != null) {
	    String schemaPath = builderInputs.getString(schemaPathBIName, "");

	    if (schemaPath == null || schemaPath.equals("")) {
		  return;
		}

	    // Array component paths follow the same "schema/element" form as processComplexTypeInfo,
	    // but the result is stored in the Component* attributes with no schema lookup.
	    int pos = schemaPath.indexOf("/");
	    if (pos == -1) {
          builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
						Message.format(WebAppRes.res(),
										 "WSE_ARRAY_SCHEMA_ERROR",
					                     schemaPath));
	      return;
        }

        String schemaElement = (pos == -1) ? null : schemaPath.substring(pos + 1);
        if (schemaElement != null) {
          argTypeXml.setAttribute("ComponentSchemaElement", schemaElement);
        }
		schemaPath = (pos == -1) ? schemaPath : schemaPath.substring(0, pos);
        argTypeXml.setAttribute("ComponentSchemaPath", schemaPath);

      }

    }

	/**
	 * Adds a linked-object method unless an entry with the same signature is already there.
	 */
	private void addLJOMethod(java.lang.reflect.Method m,
		String methodName,
		Variable wsdlDocVar,
		String namespace,
		IXml headers,
		IXml responseHeaders,
		IXml actors,
		String mustUnderstand,
		String contentLengthZero)
	{
		IXml service = XmlUtil.create("service");
		String returnType = getReturnType(m);
		service.addChildWithText("method", methodName);
		service.addChildWithText("returntype", returnType);
		// contentLengthZero is written only for void methods.
		if (returnType.equals("void"))
			service.addChildWithText("contentLengthZero", contentLengthZero);

		if (namespace!=null)
			service.addChildWithText("namespace", namespace);

		// Builds the same signature as getLJOMethodSig, so entries can be found by the signatures
		// that getMethodSignatures offers.
		StringBuffer fullMethodName = new StringBuffer(WebAppWSDL.argCommonName(returnType) + " " + methodName + "(");
		boolean needComma = false;

		IXml ami = service.addChildElement("annotatedMethodInfo");
		Class[] argtypes = m.getParameterTypes();
		for (int j = 0; j < argtypes.length; j++)
		{
			// Don't include WebAppAccess in the WSDL
			if (argtypes[j].getName().equals( "com.valvatia.webapp.WebAppAccess"))
				continue;

			if (needComma)
				fullMethodName.append(",");
			else
				needComma = true;
			fullMethodName.append(WebAppWSDL.argCommonName(getTypeString(argtypes[j])));

			// Numbering follows the parameter position, including a skipped WebAppAccess, so a
			// method whose first parameter is WebAppAccess starts at arg2.
			String argx = "arg" + (j + 1);
			IXml arg = ami.addChildElement(argx);
			arg.addChildWithText("argtype", getTypeString(argtypes[j]));
		}
		fullMethodName.append(")");

		if (headers != null)
			addHeaders( service, headers, actors);
		service.setAttribute("MustUnderstand",mustUnderstand);
		if (responseHeaders != null)
			addResponseHeaders( service, responseHeaders);

		// does the method already exist?
		IXml wsdlDoc = (IXml)wsdlDocVar.getValue();
		IXml existingService = wsdlDoc.findElement("service" + "[@methodSignature=" + fullMethodName.toString() + "]");
		if (existingService != null)
		{
			// if it already exists, there's nothing to do
			return;
		}

		// if not, add it and update variable
		service.setAttribute("methodSignature", fullMethodName.toString());
		wsdlDoc.addChildElement(service);
		wsdlDocVar.setValue(wsdlDoc);
	}

	/**
	 * Adds a webapp method unless an entry with the same signature is already there. Argument real
	 * names come from the method's arguments.
	 */
	private void addMethod(Method m,
		Variable wsdlDocVar,
		String namespace,
		IXml headers,
		IXml responseHeaders,
		IXml actors,
		String mustUnderstand,
		String contentLengthZero)
	{
		IXml service = XmlUtil.create("service");
		String returnType = m.getReturnType();
		service.addChildWithText("method", m.getName());
		service.addChildWithText("returntype", returnType);
		if (returnType.equals("void"))
			service.addChildWithText("contentLengthZero", contentLengthZero);

		if (namespace!=null)
			service.addChildWithText("namespace", namespace);

		IXml ami = service.addChildElement("annotatedMethodInfo");
		// Builds the same signature as getBSMethodSig, e.g. "String getOrder(String,int)".
		StringBuffer fullMethodName = new StringBuffer(WebAppWSDL.argCommonName(returnType) + " " + m.getName() + "(");
		boolean needComma = false;
		int j = 0;
		Iterator args = m.getArguments();
		while (args.hasNext())
		{
			NameValuePair argInfo = (NameValuePair)args.next();

			if (needComma)
				fullMethodName.append(",");
			else
				needComma = true;
			fullMethodName.append(WebAppWSDL.argCommonName((String)argInfo.getValue()));

			String argx = "arg" + (j + 1);
			IXml arg = ami.addChildElement(argx);
			arg.addChildWithText("realargname", argInfo.getName());
			arg.addChildWithText("argtype", (String)argInfo.getValue());
			j++;
		}
		fullMethodName.append(")");
		if (headers != null)
			addHeaders( service, headers, actors);
		service.setAttribute("MustUnderstand",mustUnderstand);
		if (responseHeaders != null)
			addResponseHeaders( service, responseHeaders);

		// does the method already exist?
		IXml wsdlDoc = (IXml)wsdlDocVar.getValue();
		IXml existingService = wsdlDoc.findElement("service" + "[@methodSignature=" + fullMethodName.toString() + "]");
		if (existingService != null)
		{
			// if it already exists, there's nothing to do
			return;
		}

		// if not, add it and update variable
		service.setAttribute("methodSignature", fullMethodName.toString());
		wsdlDoc.addChildElement(service);
		wsdlDocVar.setValue(wsdlDoc);
	}

	/**
	* Add headers information to the wsdl document that is attached to the app.
	* Note the inputs are IXml objects that contain the incoming structures.
	* Their content is copied as new children of the service element.
	*/
	private void addHeaders(IXml service, IXml headerInputs, IXml actorInputs) {
	  IXml hdrs = service.addChildElement(HEADERS);
	  hdrs.copyContent(headerInputs);
	  if (actorInputs != null) {
		  IXml actors = service.addChildElement(ACTORS);
		  actors.copyContent(actorInputs);
	  }
	}

	private void addResponseHeaders(IXml service, IXml responseHeaderInputs) {
	  IXml hdrs = service.addChildElement(RESPONSE_HEADERS);
	  hdrs.copyContent(responseHeaderInputs);
	}


	private void createModelObjects(WebApp webApp) throws Exception
	{
		try
		{
			// The document is created only on the first call. Later calls add their entries to the
			// same document.
			createVariableIfNotThere(webApp, VARIABLE_WSDLDOC, "XMLData", XmlUtil.create(XMLTAG_WSDLDOC));
		}
		catch (Exception e)
		{
			debug("createModelObjects", e.toString());
			throw e;
		}
	}




	/**
	 * create a variable of the given type and value, if it doesn't already exist
	 */
	private Variable createVariableIfNotThere(
		WebApp webApp,
		String name,
		String type,
		Object value)
	{
		Variable v = webApp.getVariable(name);
		if (v == null)
		{
			v = webApp.addVariable(name, type);
			if (value != null)
				v.setValue(value);
		}

		return v;
	}

	private void debug(String method, String text)
	{
		if (!debugEnabled)
			return;

		System.out.println("[" + method + "] " + text);
	}

	/**
	 * Drops characters up to ',' (code 44), those from ';' to '@' (59-64), and '/'. Letters,
	 * digits, '-', '.', ':', '[', ']' and '_' are kept. "String[] foo(int,long)" becomes
	 * "String[]foointlong".
	 */
	public static String makeBuilderInputName(String name)
	{
		StringBuffer newName = new StringBuffer(name.length());
		for (int index = 0; index < name.length(); index++)
		{
			char ch = name.charAt(index);

			// drop punctuation characters
			if ((ch <= 44) || ((ch > 58) && (ch < 65)) || ch == '/')
				continue;

			newName.append(ch);
		}

		return newName.toString();
	}

	public static List getMethodSignatures(WebApp webApp) throws ClassNotFoundException
	{
		List sig = new Vector();
		Iterator methods = webApp.getMethods();
		while (methods.hasNext())
		{
			Method m = (Method)methods.next();
			// Hidden methods are not offered.
			if (m.isHidden())
				continue;

			if (validateMethodTypes(m, false) != VALID_METHOD)
				continue;

			sig.add(getBSMethodSig(m));
		}

		// Now add the LJO methods.
		WebAppUIHelper wah = new WebAppUIHelper(webApp);
		Iterator iter = webApp.getVariables();
		while (iter.hasNext())
		{
			Variable v = (Variable)iter.next();
			String objectClassName = v.getObjectClassName();
			if (objectClassName == null)
				continue;
			// Variables of this class are not offered as signatures.
			if (objectClassName.equals("com.valvatia.builders.webapp.methods.ServiceCallMethods"))
				continue;
			String ljoName = v.getName();
			Iterator ljoIter = wah.getLinkedObjectMethods(ljoName).iterator();
			while (ljoIter.hasNext())
			{
				java.lang.reflect.Method m =(java.lang.reflect.Method)ljoIter.next();
				if (validateMethodTypes(m, false) != VALID_METHOD)
					continue;
				sig.add(getLJOMethodSig( m, ljoName + "." + m.getName()));
			}
		}

		return sig;
	}

	public static String getBSMethodSig(Method m)
	{
		StringBuffer sig = new StringBuffer(200);
		sig.append(WebAppWSDL.argCommonName(m.getReturnType()));
		sig.append(" " + m.getName() + "(");
		boolean needComma = false;
		Iterator args = m.getArguments();
		while (args.hasNext())
		{
			NameValuePair argInfo = (NameValuePair)args.next();
			if (needComma)
				sig.append(",");
			else
				needComma = true;
			sig.append(WebAppWSDL.argCommonName((String)argInfo.getValue()));
		}

		sig.append(")");
		return sig.toString();
	}

	public static String getLJOMethodSig(java.lang.reflect.Method m, String methodName)
	{
		StringBuffer sig = new StringBuffer(200);
		sig.append(WebAppWSDL.argCommonName(getReturnType(m)));
		sig.append(" " + methodName + "(");
		boolean needComma = false;
		Class[] argtypes = m.getParameterTypes();
		for (int j = 0; j < argtypes.length; j++)
		{
			// Don't include WebAppAccess in the WSDL
			if (argtypes[j].getName().equals( "com.valvatia.webapp.WebAppAccess"))
				continue;

			if (needComma)
				sig.append(",");
			else
				needComma = true;
			sig.append(WebAppWSDL.argCommonName(getTypeString(argtypes[j])));
		}
		sig.append(")");
		return sig.toString();
	}

	/* The following constants define possible outcome of invoking validateMethodTypes
	 * These are used to report the reason why a method chosen to be webservice enabled
	 * cannot be webservice enabled in relation to its argument types.
	 */
    public static final int VALID_METHOD = 0;
    public static final int UNSUPPORTED_RETURNTYPE = 1;
    public static final int UNSUPPORTED_ARGUMENTTYPE = 2;

	/**
	 * Checks a linked-object method, using Class.getName, which gives "int" or "void" for
	 * primitive types.
	 */
	private static int validateMethodTypes(java.lang.reflect.Method m, boolean ignoreIXml)
	{
		Class cls = m.getReturnType();
		// The component type of an array return is checked with supportedReturnType, which accepts
		// "void", unlike supportedArrayType.
		if (cls.isArray())
			cls = cls.getComponentType();
		String retType = cls.getName();
		if (!supportedReturnType(retType))
		    return UNSUPPORTED_RETURNTYPE;

		// An IXml return type is reported as UNSUPPORTED_ARGUMENTTYPE, not UNSUPPORTED_RETURNTYPE.
		if ("IXml".equals(retType) || "com.valvatia.util.IXml".equals(retType))
		{
			if (ignoreIXml)
				return UNSUPPORTED_ARGUMENTTYPE;
		}

		Class[] argtypes = m.getParameterTypes();
		for (int j = 0; j < argtypes.length; j++)
		{
			// Only a WebAppAccess in the first position is skipped. In any other position it fails
			// supportedType.
			if (j == 0 && argtypes[j].getName().equals("com.valvatia.webapp.WebAppAccess"))
			{
				// Ignore WebAppAccess - it's our arg.
				continue;
			}
			if (argtypes[j].isArray())
			{
				String argtype = argtypes[j].getComponentType().getName();
				if (!supportedArrayType(argtype))
					return UNSUPPORTED_ARGUMENTTYPE;
				if ("IXml".equals(argtype) || "com.valvatia.util.IXml".equals(argtype))
				{
					if (ignoreIXml)
						return UNSUPPORTED_ARGUMENTTYPE;
				}
			}
			else
			{
				String argtype = argtypes[j].getName();
				if (!supportedType(argtype))
					return UNSUPPORTED_ARGUMENTTYPE;
				if ("IXml".equals(argtype) || "com.valvatia.util.IXml".equals(argtype))
				{
					if (ignoreIXml)
						return UNSUPPORTED_ARGUMENTTYPE;
				}
			}
		}
		return VALID_METHOD;
	}

	/**
	 * Checks a webapp method whose types are held as strings.
	 */
	private static int validateMethodTypes(Method m, boolean ignoreIXml)
	{
		String retType = m.getReturnType();
		// just remove array marker if it exists.
		int i;
		// Drops everything from the first "[]", so "String[]" is checked as "String".
		if ((i = retType.indexOf("[]")) != -1) {
		  retType = retType.substring(0, i);
		}
		if (!supportedReturnType(retType))
		    return UNSUPPORTED_RETURNTYPE;

		if ("IXml".equals(retType) || "com.valvatia.util.IXml".equals(retType)) {
			if (ignoreIXml)
				return UNSUPPORTED_ARGUMENTTYPE;
		}

		int j = 0;
		Iterator args = m.getArguments();
		while (args.hasNext())
		{
			NameValuePair argInfo = (NameValuePair)args.next();
			String argType = (String)argInfo.getValue();
			if (j == 0 && argType.equals("com.valvatia.webapp.WebAppAccess"))
			{
				// Ignore WebAppAccess - it's our arg.
				continue;
			}
			int idx;
			if ((idx = argType.indexOf("[]")) != -1) {
			  argType = argType.substring(0, idx);
			  if (!supportedArrayType(argType))
		        return UNSUPPORTED_ARGUMENTTYPE;
			  if ("IXml".equals(argType) || "com.valvatia.util.IXml".equals(argType))
			  {
				if (ignoreIXml)
					return UNSUPPORTED_ARGUMENTTYPE;
			  }
			} else {
			  if (!supportedType(argType))
				return UNSUPPORTED_ARGUMENTTYPE;
			  if ("IXml".equals(argType) || "com.valvatia.util.IXml".equals(argType))
			  {
				if (ignoreIXml)
					return UNSUPPORTED_ARGUMENTTYPE;
			  }
			}
			j++;
		}
		return VALID_METHOD;
	}


	/**
	* Get the argument types for the method. We just report the argument types
	* here, not the names of the arguments. A leading WebAppAccess argument is skipped.
	*/
	private static Vector getMethodArgTypes(java.lang.reflect.Method m) {
		Class[] argtypes = m.getParameterTypes();
		Vector retTypes = new Vector();
		for (int j = 0; j < argtypes.length; j++) {
			if (j == 0 && argtypes[j].getName().equals("com.valvatia.webapp.WebAppAccess"))
				continue;
			retTypes.addElement(getTypeString(argtypes[j]));
		}
		return retTypes;
	}

	private static Vector getMethodArgTypes(Method m) {
	 Vector retval = new Vector();
	 int j = 0;
	 Iterator args = m.getArguments();
	 while (args.hasNext()) {
	   NameValuePair argInfo = (NameValuePair)args.next();
	   if (j == 0 && argInfo.getValue().equals("com.valvatia.webapp.WebAppAccess")) {
		 continue;
	   }
	   retval.addElement(argInfo.getValue());
	   j++;
	 }
	 return retval;
	}

	private static String getReturnType(java.lang.reflect.Method m)
	{
		Class cls = m.getReturnType();
		return getTypeString(cls);
	}

	/**
	 * Class.getName gives "[Ljava.lang.String;" for an array, so the component name is used with
	 * "[]" added, giving "java.lang.String[]".
	 */
	private static String getTypeString(Class cls)
	{
		boolean isArray = cls.isArray();
		if (isArray)
			cls = cls.getComponentType();

		String returnType = cls.getName();
		if (isArray)
			returnType = returnType + "[]";
		return returnType;
	}

	/**
	 * Accepts both simple and qualified names. "void" is included so that return types can use
	 * this check too.
	 */
	private static boolean supportedType(String classname)
	{
		if (    classname.equals("java.lang.String") ||
				classname.equals("String") ||
				classname.equals("void") ||
				classname.equals("java.lang.Integer") ||
				classname.equals("java.lang.Long") ||
				classname.equals("java.lang.Float") ||
				classname.equals("java.lang.Double") ||
				classname.equals("java.lang.Boolean") ||
				classname.equals("java.lang.Short") ||
				classname.equals("java.lang.Byte") ||
				classname.equals("Integer") ||
				classname.equals("Long") ||
				classname.equals("Float") ||
				classname.equals("Double") ||
				classname.equals("Boolean") ||
				classname.equals("Short") ||
				classname.equals("Byte") ||
				classname.equals("int") ||
				classname.equals("long") ||
				classname.equals("float") ||
				classname.equals("double") ||
				classname.equals("boolean")||
				classname.equals("short") ||
				classname.equals("byte") ||
				classname.equals("IXml") ||
				classname.equals("java.math.BigDecimal") ||
				classname.equals("java.util.Date") ||
				classname.equals("Date") ||
				classname.equals("org.jdom.Element") ||
				classname.equals("com.valvatia.util.IXml"))  // Same as IXml
			return true;
		else
			return false;
	}

	/**
	 * Unlike supportedType, "void" is not accepted for array components.
	 */
	private static boolean supportedArrayType(String classname)
	{
		if (    classname.equals("java.lang.String") ||
				classname.equals("String") ||
				classname.equals("java.lang.Integer") ||
				classname.equals("java.lang.Long") ||
				classname.equals("java.lang.Float") ||
				classname.equals("java.lang.Double") ||
				classname.equals("java.lang.Boolean") ||
				classname.equals("java.lang.Short") ||
				classname.equals("java.lang.Byte") ||
				classname.equals("Integer") ||
				classname.equals("Long") ||
				classname.equals("Float") ||
				classname.equals("Double") ||
				classname.equals("Boolean") ||
				classname.equals("Short") ||
				classname.equals("Byte") ||
				classname.equals("byte") ||
				classname.equals("int") ||
				classname.equals("long") ||
				classname.equals("float") ||
				classname.equals("double") ||
				classname.equals("boolean")||
				classname.equals("short")  ||
				classname.equals("IXml") ||
				classname.equals("java.math.BigDecimal") ||
				classname.equals("java.util.Date") ||
				classname.equals("Date") ||
				classname.equals("org.jdom.Element") ||
				classname.equals("com.valvatia.util.IXml"))   // Same as IXml
			return true;
		else
			return false;
	}

	private static boolean supportedReturnType(String classname)
	{
		return supportedType(classname);
	}

	/**
	 * Returns a new builder, so instance fields such as style are not shared with this instance.
	 */
	@Override
	public Object newInstance()
	{
		return new WebServiceEnableBuilder();
	}
}
