/*
 * Builds a WSDL 1.1 document for a web app model from the service description held in the web
 * app's "_wsdlDoc" variable. The static getWsdl methods find the WebApp and construct a
 * WebAppWSDL, which creates the root definitions element with its namespace declarations. The
 * instance getWsdl then passes each service entry to generateWsdlOperation. That method builds
 * request, response and header messages and an operation, mapping Java type names to XSD types
 * through normalizearg and getXsdType, or copying in app schemas through addComplexType. Messages
 * and operations collect in the inner WsdlDoc, whose fillInWsdlDefinitions appends messages, port
 * types, bindings and the service to the root. The root, the wsdl:types section, the prefix
 * counter and the map of schema paths to prefixes are shared across all of these calls. The types
 * section is attached to the root when first needed, so it comes before any message.
 */
package com.valvatia.xml.wsdl;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.factory.model.implementation.FileModelManager;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.WebAppRuntimeException;
import com.valvatia.webapp.engine.WebAppUtils;
import com.valvatia.xml.schema.SchemaUtils;

import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * One instance serves one generation run: the state below is filled in while service entries are
 * processed and is never reset.
 */
public class WebAppWSDL {

  public static final String backslash = "\\";
  public static final String forwardslash = "/";
  
  /**
   * Names of child elements read from each service entry by generateWsdlOperation; the style and
   * encodingStyle values are copied into the binding's soap:operation style and soap:body use.
   */
  public static final String METHOD = "method";
  public static final String NAMESPACE = "namespace";
  public static final String STYLE = "style";
  public static final String STYLE_RPC = "rpc";
  public static final String STYLE_DOC = "document";
  public static final String ENCODING_STYLE = "encodingStyle";
  public static final String ENCODING_STYLE_ENCODED = "encoded";
  public static final String ENCODING_STYLE_LITERAL = "literal";
  public static final String CONTENT_LENGTH_ZERO = "contentLengthZero";
  public static final String DESCRIPTION = "description";
  public static final String ARG_TYPE = "argtype";
  public static final String ARG_DESCRIPTION = "argdescription";
  public static final String RETURN_NAME = "returnname";
  public static final String RETURN_TYPE = "returntype";
  public static final String RETURN_DESCRIPTION = "returndescription";
  public static final String ANNOTATED_METHOD_INFO = "annotatedMethodInfo";
  /**
   * REAL_ARG_NAME overrides an argument element's own name; SCHEMA_PATH and SCHEMA_ELEMENT are
   * attributes on a return or argument type element that point into an app schema.
   */
  public static final String REAL_ARG_NAME = "realargname";
  public static final String SCHEMA_PATH = "SchemaPath";
  public static final String SCHEMA_ELEMENT = "SchemaElement";

  public static final String XML_SCHEMA_URI = "http://www.w3.org/2001/XMLSchema";
  public static final String XML_SOAP_URI = "http://schemas.xmlsoap.org/wsdl/soap/";
  public static final String XML_WSDL_URI = "http://schemas.xmlsoap.org/wsdl/";
  public static final String SOAP_ENC_URI = "http://schemas.xmlsoap.org/soap/encoding/";

  /**
   * The soapenc prefix is declared on the root in the constructor, and SOAP_ENC_ARRAY is the
   * restriction base of every generated ArrayOf type.
   */
  public static final String SOAP_ENC_PREFIX = "soapenc";
  public static final String SOAP_ENC_PREFIX_DEFN = "xmlns:" + SOAP_ENC_PREFIX;
  public static final String SOAP_ENC_ARRAY = SOAP_ENC_PREFIX + ":Array";
  
  /**
   * Read once when the class loads; prefix plus model name is the default target namespace and the
   * default soap:body namespace for rpc operations.
   */
  public static final String URI_PREFIX = BSConfig.getProperty("valvatia.soap.targetModelURIPrefix");

  // standard prefix used for XML Schema namespace
  private static final String XSD_PREFIX = "xsd";
  
  // array schema
  private static final String ARRAY_SCHEMA_PREFIX = "simpletypearray";
  /**
   * Declared on both the array schema and the root, so a part type such as
   * "simpletypearray:ArrayOfint" resolves anywhere in the document.
   */
  private static final String ARRAY_SCHEMA_PREFIX_DEFN = "xmlns:" + ARRAY_SCHEMA_PREFIX;
  private static final String ARRAY_SCHEMA_URI = "http://valvatia.com/2002/07/schemas/ArrayOfSimpleTypes";
  /**
   * Compared with serverURL in addComplexType to decide whether schema import locations are
   * rebased onto serverURL.
   */
  private static final String LOCAL_URL = "http://localhost/webengine";

	/**
	 * Root element returned to callers; types and arraySchema are created lazily, and complexTypes
	 * counts prefixes handed out (xsd1, xsd2, ...).
	 */
	protected IXml wsdlDefinitions;
	protected IXml types = null;
	protected int complexTypes=0;
  protected IXml arraySchema = null;

	/**
	 * Holds a detached wsdl:message element that joins the document only when addMessage is called
	 * from fillInWsdlDefinitions.
	 */
	class WsdlMessage {		
		IXml message;
		String name;
		boolean isInput = false;
		public WsdlMessage(String name, boolean isInput) {
			this.name = name;
			this.isInput = isInput;
			message = XmlUtil.create("wsdl:message");
			message.setAttribute("name", this.name);
		}

		/**
		 * isaType chooses between the "type" and "element" attributes, e.g. addPart("count",
		 * "xsd:int", true, null) yields a part named count with type="xsd:int" and no
		 * documentation child.
		 */
		public void addPart(String name, String type, boolean isaType, String description) {
			IXml part = message.addChildElement("wsdl:part");
			part.setAttribute("name", name);
			if(isaType)
				part.setAttribute("type", type);
			else
				part.setAttribute("element", type);
			
			if(description!=null && description.length()>0)
				part.addChildWithText("wsdl:documentation", description);
		}
	
		public boolean getIsInput() {
			return isInput;
		}
		
		public String getName() {
			return name;
		}
		
		public String toString() {
			return message.toString();
		}

		public void addMessage(IXml definitions) {
			definitions.addChildElement(message);
		}

	}

	
	/**
	 * Keeps two views of one operation: the portType element built here, which references the
	 * messages, and the style, encoding, namespace and headers that fillInWsdlDefinitions later
	 * uses to build the matching binding operation.
	 */
	class WsdlOperation {

		WsdlMessage request;
		WsdlMessage response;
		String opName;
		String namespace = null;
		String style = STYLE_RPC;
		String encodingStyle = ENCODING_STYLE_ENCODED;
		IXml operation;
    IXml headers = null;
    IXml responseHeaders = null;
		
		public WsdlOperation(
			String opname, 
			String ns, 
			String style, 
			String encodingStyle,
			String description,
			WsdlMessage request, 
			WsdlMessage response) {
			
			setOpName(opname);
			this.request = request;
			this.response = response;
			this.namespace = ns;
			// A null style or encoding keeps the rpc/encoded defaults from the field initialisers.
			if(style != null) this.style = style;
			if(encodingStyle != null) this.encodingStyle = encodingStyle;
			
			operation = XmlUtil.create("wsdl:operation");
			operation.setAttribute("name", opname);
			if(description!=null && description.length()>0)
				operation.addChildWithText("wsdl:documentation", description);

			// References use the "tns:" prefix, which the outer constructor binds to the target
			// namespace.
			if(request!=null) {
				IXml input = operation.addChildElement("wsdl:input");			
				input.setAttribute("message", "tns:" + request.getName());
				input.setAttribute("name", request.getName());
			}
			
			if(response!=null) {
				IXml output = operation.addChildElement("wsdl:output");
				output.setAttribute("message", "tns:" + response.getName());
				output.setAttribute("name", response.getName());
			}
		}
    
    private void setOpName(String opname) {
      this.opName = opname;
    }
    
    /**
     * Container of soap:header elements whose children are copied into the binding's wsdl:input;
     * the response variant goes into wsdl:output.
     */
    void setHeaders(IXml inHeaders) {
      headers = inHeaders;
    }
    
    IXml getHeaders() {
      return headers;
    }
    
    void setResponseHeaders(IXml inHeaders) {
      responseHeaders = inHeaders;
    }
    
    IXml getResponseHeaders() {
      return responseHeaders;
    }

		/**
		 * An operation built this way has no input, no output and no namespace, and keeps the
		 * rpc/encoded defaults.
		 */
		public WsdlOperation(String opname, String description) {
			setOpName(opname);
			this.request = null;
			this.response = null;
			operation = XmlUtil.create("wsdl:operation");
			operation.setAttribute("name", opname);
			if(description!=null && description.length()>0)
				operation.addChildWithText("wsdl:documentation", description);
		}

		public String getNamespace() {
			return namespace;
		}

		public WsdlMessage getRequest() {
			return request;
		}
		public WsdlMessage getResponse() {
			return response;
		}

		public String getOpName() {
			return opName;
		}

		public String getStyle() {
			return style;
		}
		
		public String getEncodingStyle() {
			return encodingStyle;
		}

		public String toString() {
			return operation.toString();
		}

		public void addOperation(IXml parent) {
			parent.addChildElement(operation);	
		}
	}

	/**
	 * Collects messages and operations in the order they were added and tracks which binding
	 * styles occur, then writes the whole service description in one pass.
	 */
	class WsdlDoc {
		
		String svcName = null;  // may be complete or partial model path
    String modelPath = null; // part of the name before the last '/'
    String modelName = null; // last segment of the name
		String ns = null;
		String servletRPCURLLocal = null;
		String servletDOCURLLocal = null;
		Vector messages = new Vector();
		Vector operations = new Vector();
		boolean hasRPC = false;
		boolean hasDOC = false;
		String doc = null;
		
		/**
		 * Splits the name at its last slash: "sales/orders/Orders" gives modelName "Orders" and
		 * modelPath "sales/orders", and "Orders" gives an empty modelPath. modelName names port
		 * types, bindings and the service, while svcName feeds the default namespace.
		 */
		public WsdlDoc(String servletRPCURL, String servletDOCURL, String name, String ns) {
		  svcName = name;
      int pos = name.indexOf("/");
      if (pos == -1) {
        modelName = name;
        modelPath = "";
      } else {
       modelName = name.substring(name.lastIndexOf("/") + 1);
       modelPath = name.substring(0, name.lastIndexOf("/"));
      }
			this.ns = ns;
			servletRPCURLLocal = servletRPCURL;
			servletDOCURLLocal = servletDOCURL;
		}

		public void setDocumentation(String doc) {
			this.doc = doc;
		}
		
		/**
		 * A style other than "rpc" or "document" sets neither flag, so that operation has no port
		 * type or binding to attach to.
		 */
		public void addOperation(WsdlOperation operation) {
			if(!hasRPC && operation.getStyle().equals(STYLE_RPC))
				hasRPC = true;
			if(!hasDOC && operation.getStyle().equals(STYLE_DOC))
				hasDOC = true;
			operations.add(operation);
		}
		
		public void addMessage(WsdlMessage msg) {
			messages.add(msg);
		}

		/**
		 * Writes, in this order, all messages, then one port type per style in use, then one
		 * binding per style, then the service with one port per binding. The hasRPC and hasDOC
		 * checks read the enclosing wsdlDoc field, which the instance getWsdl sets to this object
		 * before calling.
		 */
		public void fillInWsdlDefinitions(IXml definitions) throws IOException {	
			int i=0;
			for(i=0; i<messages.size(); i++) {
				((WsdlMessage)messages.get(i)).addMessage(definitions);
			}
			//now add the portTypes
			IXml rpcPortType = null;
			IXml docPortType = null;
			String rpcPortTypeName = null;
			String docPortTypeName = null;
			if( (wsdlDoc.hasRPC) ) {
				rpcPortType = XmlUtil.create("wsdl:portType");
				rpcPortTypeName = modelName + "RPCPortType";
				rpcPortType.setAttribute("name", rpcPortTypeName);
				definitions.addChildElement(rpcPortType);
			}
			
			if( (wsdlDoc.hasDOC) ) {
				docPortType = XmlUtil.create("wsdl:portType");
				docPortTypeName = modelName + "DOCPortType";
				docPortType.setAttribute("name", docPortTypeName);
				definitions.addChildElement(docPortType); 
			}
			
			for(i=0; i<operations.size(); i++) {
				WsdlOperation op = (WsdlOperation)operations.get(i);
				// how to determine if it is rpc or document? go by style
				String style = op.getStyle();
				// Any style other than "document" goes to the RPC port type.
				IXml portType = rpcPortType;
				if( (style!=null) && style.equals(STYLE_DOC) )
					portType = docPortType;
				op.addOperation(portType);
			}

			IXml rpcBinding = null;
			IXml docBinding = null;
			if( (wsdlDoc.hasRPC) ) {
				rpcBinding = XmlUtil.create("wsdl:binding");
				rpcBinding.setAttribute("name", modelName + "RPCBinding");
				rpcBinding.setAttribute("type", "tns:" + rpcPortTypeName);
				definitions.addChildElement(rpcBinding);
				IXml soapBinding = rpcBinding.addChildElement("soap:binding");
				soapBinding.setAttribute("style", "rpc");
				soapBinding.setAttribute("transport", "http://schemas.xmlsoap.org/soap/http");
			}
			
			if( (wsdlDoc.hasDOC) ) {
				docBinding = XmlUtil.create("wsdl:binding");
				docBinding.setAttribute("name", modelName + "DOCBinding");
				docBinding.setAttribute("type", "tns:" + docPortTypeName);
				definitions.addChildElement(docBinding);
				IXml soapBinding = docBinding.addChildElement("soap:binding");
				soapBinding.setAttribute("style", "document");
				soapBinding.setAttribute("transport", "http://schemas.xmlsoap.org/soap/http");
			}
			
			for(i=0; i<operations.size(); i++) {
				WsdlOperation op = (WsdlOperation)operations.get(i);
				String namespace = op.getNamespace();
				// Without its own namespace, an operation on model "sales/Orders" uses URI_PREFIX
				// + "sales/Orders".
				if(namespace == null)
					namespace = URI_PREFIX + svcName;
				String style = op.getStyle();
				IXml binding = rpcBinding;
				if( (style!=null) && style.equals(STYLE_DOC) )
					binding = docBinding;
					
				IXml wsdlOp = binding.addChildElement("wsdl:operation");

				wsdlOp.setAttribute("name", op.getOpName());

				IXml soapOp = wsdlOp.addChildElement("soap:operation");
				// Every operation gets an empty soapAction.
				soapOp.setAttribute("soapAction", "");
				soapOp.setAttribute("style", op.getStyle());
			
				// Only the exact value "literal" turns off the encodingStyle attributes below;
				// "encoded" or any other value keeps them, and the value itself is copied into
				// use.
				String useType = ENCODING_STYLE_ENCODED;
				boolean isEncoded = true;
				String tmp = op.getEncodingStyle();
				if(tmp != null) {
					useType = tmp;
					if(useType.equals(ENCODING_STYLE_LITERAL)) isEncoded = false;
				}

				IXml wsdlIn = wsdlOp.addChildElement("wsdl:input");
				IXml soapBodyIn = wsdlIn.addChildElement("soap:body");
				soapBodyIn.setAttribute("use", useType);
				// Document-style bodies get no namespace attribute; rpc bodies carry the
				// operation's namespace.
				if( ! op.getStyle().equals(STYLE_DOC) ) {
					soapBodyIn.setAttribute("namespace", namespace);
				}
        IXml headers = op.getHeaders();
        if (headers != null) {
          // Header elements are copied after soap:body, so each input holds its body followed by
          // its soap:header entries.
          wsdlIn.copyContent(headers);
        }	
				IXml wsdlOut = wsdlOp.addChildElement("wsdl:output");
				IXml soapBodyOut = wsdlOut.addChildElement("soap:body");
				soapBodyOut.setAttribute("use", useType);
				if( ! op.getStyle().equals(STYLE_DOC) ) {
					soapBodyOut.setAttribute("namespace", namespace);
				}	
        IXml responseHeaders = op.getResponseHeaders();
        if (responseHeaders != null) {
          wsdlOut.copyContent(responseHeaders);
        }
				if(isEncoded) {
					soapBodyIn.setAttribute("encodingStyle", SOAP_ENC_URI);
					soapBodyOut.setAttribute("encodingStyle", SOAP_ENC_URI);
				}
			}
		
			// The service is appended last, after all bindings, and named with the last segment of
			// the model name.
			IXml service = XmlUtil.create("wsdl:service");
			service.setAttribute("name", modelName);
			definitions.addChildElement(service);
			
			if(doc != null && doc.length() > 0)
				service.addChildWithText("wsdl:documentation", doc);

			// Port names come from modelName, e.g. "OrdersSOAPRPC" and "OrdersSOAPDocument", each
			// pointing at the binding made above for the same style.
			if( (wsdlDoc.hasRPC) ) {
				String rpcBindingName = modelName + "RPCBinding";
				String rpcPortName = modelName + "SOAPRPC";
				IXml wsdlPort = service.addChildElement("wsdl:port");
				wsdlPort.setAttribute("name", rpcPortName);
				wsdlPort.setAttribute("binding", "tns:" + rpcBindingName);
				IXml soapAddr = wsdlPort.addChildElement("soap:address");
				soapAddr.setAttribute("location", servletRPCURLLocal);
			}
			if( (wsdlDoc.hasDOC) ) {
				String docBindingName = modelName + "DOCBinding";
				String docPortName = modelName + "SOAPDocument";
				IXml wsdlPort = service.addChildElement("wsdl:port");
				wsdlPort.setAttribute("name", docPortName);
				wsdlPort.setAttribute("binding", "tns:" + docBindingName);
				IXml soapAddr = wsdlPort.addChildElement("soap:address");
				soapAddr.setAttribute("location", servletDOCURLLocal);
			}
		}
	}

	private WsdlDoc wsdlDoc = null;
	private WebApp webApp = null;
	private String servletRPCURL = null;
  private String servletDOCURL = null;
  private String serverURL = null;
	private String documentation = null;

	public WebAppWSDL(String name, WebApp webApp, String serverURL, String soapRPCPath, String soapDOCPath, String modelName) {
		this.webApp = webApp;
		servletRPCURL = serverURL + "/servlet/AxisServlet";
		servletDOCURL = serverURL + "/servlet/AxisServlet";
    this.serverURL = serverURL;

		wsdlDefinitions = XmlUtil.create("definitions", "wsdl", "http://schemas.xmlsoap.org/wsdl/");
		wsdlDefinitions.setAttribute("name", name.replace('/', '_'));
		wsdlDefinitions.setAttribute("xmlns:xsd", XML_SCHEMA_URI);
		wsdlDefinitions.setAttribute("xmlns:soap", XML_SOAP_URI);
		wsdlDefinitions.setAttribute("xmlns:soapenc", SOAP_ENC_URI);
		
		//
		// defaults
		//
		IXml props = null;
		// The "_wsdlDocProperties" variable is optional; without it there is no top-level
		// documentation and the default target namespace is used.
		Variable v = webApp.getVariable("_wsdlDocProperties");
		if(v != null) {
			props = (IXml)v.getValue();	
		}

		String targetNamespace = URI_PREFIX + name;
		String description = null;
		if(props != null) {
			description = props.getText("description");
			if(description != null) {
				wsdlDefinitions.addChildWithText("wsdl:documentation", description);
				documentation = description;
			}
			String tmp = props.getText("namespace");
			// An empty namespace text keeps the URI_PREFIX + name default.
			if(tmp != null && tmp.length() > 0)
				targetNamespace = tmp;
		}
		// tns and targetNamespace share one value so that every "tns:" reference points back into
		// this document.
		wsdlDefinitions.setAttribute("xmlns:tns", targetNamespace);
		wsdlDefinitions.setAttribute("targetNamespace", targetNamespace);

	}

	/**
	 * Takes a type already passed through normalizearg. Examples: "byte[]" gives
	 * "xsd:base64Binary"; "int[]" gives "simpletypearray:ArrayOfint" and ensures that array type
	 * exists; "string" gives "xsd:string"; null or "void" gives "xsd:any".
	 */
	protected String getXsdType(String javaType) {
    
    // check if void, return <xsd:any/>
    if ((javaType == null) || javaType.equals("void")) {
      return "xsd:any";
    }
		
		// SOAP expects byte[] to be represented as base64Binary
		if (javaType.equals("byte[]")) {
			return "xsd:base64Binary";
		} else if (javaType.endsWith("[]")) {
      String type = javaType.substring(0, javaType.length() - 2);
      includeArraySchema(type);
      return StringUtil.strcat(ARRAY_SCHEMA_PREFIX, ":ArrayOf", type);      
    } else {
      return StringUtil.strcat(XSD_PREFIX, ":", javaType);
    }
	}
  
  
  /**
   * On the first call creates wsdl:types, if needed, and one array schema; each element type then
   * gets one complexType. For "int" this is ArrayOfint, a restriction of soapenc:Array whose
   * arrayType attribute is "xsd:int[]".
   */
  private void includeArraySchema(String type) {
    // check if we've created the array schema
    boolean newSchema = false;
    if (arraySchema == null) {
      if (types == null) {
        types = XmlUtil.create("wsdl:types");
        wsdlDefinitions.addChildElement(types);
      }
      arraySchema = XmlUtil.create("schema");
      types.addChildElement(arraySchema);
      arraySchema.setAttribute("xmlns", XML_SCHEMA_URI);
      arraySchema.setAttribute("targetNamespace", ARRAY_SCHEMA_URI);
      arraySchema.setAttribute(ARRAY_SCHEMA_PREFIX_DEFN, ARRAY_SCHEMA_URI);
      wsdlDefinitions.setAttribute(ARRAY_SCHEMA_PREFIX_DEFN, ARRAY_SCHEMA_URI);
      newSchema = true;
    }
    
    String arraytype = StringUtil.strcat("ArrayOf", type);
    IXml complexType = null;
    
    // A schema created in this call is still empty, so the lookup is skipped.
    if (!newSchema) {
      complexType = arraySchema.findElement("complexType[@name=" + arraytype + "]");
    }
   
    // The lookup above keeps repeated arrays of one type, e.g. two int[] parameters, down to a
    // single complexType.
    if (complexType == null) {
      // complexType node
      complexType = arraySchema.addChildElement("complexType");
      complexType.setAttribute("name", arraytype);
      
      // complexContent node
      IXml complexContent = complexType.addChildElement("complexContent");
      
      // restriction node
      IXml restriction = complexContent.addChildElement("restriction");
      restriction.setAttribute("base", SOAP_ENC_ARRAY);
      
      // attribute node
      IXml attr = restriction.addChildElement("attribute");
      attr.setAttribute("ref", "soapenc:arrayType");
      attr.setAttribute("wsdl:arrayType", "xsd:" + type + "[]");
    }
  }
  
  
  /**
   * Maps a schema path to the prefix given to its target namespace, letting later references reuse
   * the copy already added to wsdl:types. Only schemas with a non-empty targetNamespace are
   * recorded.
   */
  private Hashtable schemas = new Hashtable();
  
  		
	/**
	 * Returns the element name to put in a part, qualified when the schema has a target namespace.
	 * The first such schema gets "xsd1", so "po/Order" becomes "xsd1:Order" and xmlns:xsd1 is set
	 * on the root. A later call with the same path returns "xsd1:Item" without parsing again.
	 */
	protected String addComplexType(String schemaPath, String schemaElement) throws IOException {
		
		if(types==null) {
			types = XmlUtil.create("wsdl:types");
			wsdlDefinitions.addChildElement(types);
		}
		// Only the last path segment of the element name is kept.
		if (schemaElement.indexOf("/") != -1) {
			schemaElement = schemaElement.substring(schemaElement.lastIndexOf("/") + 1);
		}
    
    // check if we've added this schema already
    String schemaTNSPrefix = (String)schemas.get(schemaPath);

    if (schemaTNSPrefix == null) {
    
      Schema schema = webApp.getSchema(schemaPath);
      if(schema == null) {
        // A schema path the web app does not know stops generation.
        throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("WebAppWSDL.153"), schemaPath));
      } else {
        String tmp = schema.getSchema().getSchemaSource();
        // if the schema imports another schema, that needs to be processed too
        
        // expand schema import locations, but only if there is a serverURL;
        // the base location differs depending on whether the server URL is the local one.
        
				String localURL = LOCAL_URL;
				
        // For type 1 schemas the origin object is cast to URL; import locations are expanded
        // relative to it, or relative to the same path under serverURL when serverURL is not
        // LOCAL_URL.
        if ((schema.getType() == 1) && (serverURL != null)) {
          URL origPath = (URL)schema.getOriginObject();
          String urlPath = origPath.toString();
          if (!serverURL.equals(localURL)) {
            String relativePath = SchemaUtils.findRelativePath(origPath.toString(), null);
            urlPath = SchemaUtils.concatPath(serverURL, relativePath);
          }
          urlPath = SchemaUtils.getLocationFromURL(urlPath);
          if (!serverURL.equals(localURL)) {
            tmp = schema.getSchema().expandSchemaImportLocations(tmp, urlPath, true, true,
              SchemaUtils.getLocationFromURL(origPath.getPath()), serverURL);
          } else {
            tmp = schema.getSchema().expandSchemaImportLocations(tmp, urlPath, true, true, null, null);
          }               
        } else if ((schema.getType() == 3) && (serverURL != null)) {
          if (!serverURL.equals(localURL)) {
            tmp = schema.getSchema().expandSchemaImportLocations(tmp, serverURL, true, true, null, null);
          } else {
            tmp = schema.getSchema().expandSchemaImportLocations(tmp, null, true, true, null, null);
          }
        }
        IXml schemaTypes = XmlUtil.parseXml(tmp);
        String schemaTNS = schemaTypes.getAttribute("targetNamespace");
        if ((schemaTNS != null) && (schemaTNS.length() > 0)) {
          // add the TNS for the complex type as a namespace prefix, to be used to forward
          // the target namespace in the WSDL document.
          String complexTypePrefix = XSD_PREFIX + ++complexTypes;
          schemaElement = StringUtil.strcat(complexTypePrefix, ":", schemaElement);
          // add this TNS as a new namespace prefix in the wsdl document
          wsdlDefinitions.setAttribute("xmlns:" + complexTypePrefix, schemaTNS);
          // for possible reuse any other elements of this type, add to the list, before the
          // imports below, so a schema that imports this one back finds it here
          schemas.put(schemaPath, complexTypePrefix);
        }
        // get the imported schemas, if any, and make sure we process them
        Iterator iterator = schemaTypes.getChildren("import", XML_SCHEMA_URI).iterator();
        while (iterator.hasNext()) {
          IXml importXml = (IXml)iterator.next();
          String namespace = importXml.getAttribute("namespace");
          if (namespace != null) {
            Iterator schemaIterator = webApp.getSchemas();
            while (schemaIterator.hasNext()) {
              Schema tmpSchema = (Schema)schemaIterator.next();
              String tns = tmpSchema.getSchema().getTargetNamespace();
              if (namespace.equals(tns)) {
                addComplexType(tmpSchema.getName(), "");
              }
            }
          }
        }
        //
        // If SOAP import is present, remove the schemaLocation attribute
        //
        removeSchemaLocationFromSOAPImport(schemaTypes);
  			// Schemas added by the import recursion above were appended first, so they come before
  			// this one inside wsdl:types.
  			types.addChildElement(schemaTypes);

      }
      
    } else {
      schemaElement = StringUtil.strcat(schemaTNSPrefix, ":", schemaElement);
    }
		return schemaElement;
	}


  //
  // remove schemaLocation attribute of imported SOAP_ENC schema
  //
  private void removeSchemaLocationFromSOAPImport(IXml schema) {
    List l = schema.getChildren();
    if ((l != null) && (!l.isEmpty())) {
      Iterator iter = l.iterator();
      while (iter.hasNext()) {
        IXml importEl = (IXml)iter.next();
        if (importEl.getName().endsWith("import") && SOAP_ENC_URI.equals(importEl.getAttribute("namespace"))) {
          importEl.removeAttribute("schemaLocation");
          return;
        }
        
      }
    }
  }




	/**
	 * Processes the first "service" element and each element sibling after it, then writes the
	 * collected result into the shared root. Runtime exceptions are logged and rethrown unchanged;
	 * any other exception is logged and wrapped. Every call appends to the same root element.
	 */
	public IXml getWsdl(String modelId, IXml wsdlDocVar) {
		try {
			String ns = URI_PREFIX;
			wsdlDoc = new WsdlDoc(servletRPCURL, servletDOCURL, modelId, ns);
		
			if(documentation != null)
				wsdlDoc.setDocumentation(documentation);
			IXml service = wsdlDocVar.findElement("service");
			while(service!=null) {
				generateWsdlOperation(service);
				service = service.getNextSiblingElement();
			}
		
			wsdlDoc.fillInWsdlDefinitions(wsdlDefinitions);
		} catch(WebAppRuntimeException ex) {
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVICE, ex);
			throw ex;
		} catch(Exception e) {
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVICE, e);
			throw new WebAppRuntimeException(e);
		}
		
		return wsdlDefinitions;
	}
	
  /**
   * True only for the exact attribute value "true"; any other value makes a part use "element"
   * instead of "type".
   */
  private boolean isaType(IXml el) {
    return el.getAttribute("isaType").equals("true");  
  }
	
	/**
	 * The response message is built and registered first, then the request, then the operation, so
	 * each response message comes before its request in the output. For example, returnType
	 * "java.lang.Integer" normalises to "int" and gives a part named "return" with type "xsd:int".
	 */
	private void generateWsdlOperation(IXml service) throws IOException {
		String methodName = service.getText(METHOD);
		String namespace = service.getText(NAMESPACE);
		String description = service.getText(DESCRIPTION);
		
		String returnType = service.getText(RETURN_TYPE);
    IXml returnElem = service.findElement(RETURN_TYPE);

		String returndesc = service.getText(RETURN_DESCRIPTION);
		String returnName = service.getText(RETURN_NAME);
		String style = service.getText(STYLE);
		if(style == null)	
			style = STYLE_RPC;
		String encodingStyle = service.getText(ENCODING_STYLE);
		if(encodingStyle == null)	
			encodingStyle = ENCODING_STYLE_ENCODED;
			
		WsdlMessage wsdlOutputMessage;
		wsdlOutputMessage = new WsdlMessage(methodName + "Response", false);
		
    String actualReturnType = null;
    String returnTypeSchema = null;
    boolean istype = false;
    
    // if it's a known object, and has a schema id, then add it.
    if (((returnType.endsWith("IXml") || (returnType.endsWith("IXml[]")) || 
          (returnType.endsWith("Element") || (returnType.endsWith("Element[]")))) &&
          ((returnTypeSchema = returnElem.getAttribute(SCHEMA_PATH)) != null) &&
          (returnTypeSchema.length() > 0))) {
      String schemaElement = returnElem.getAttribute(SCHEMA_ELEMENT);
      // With no explicit return name, the last segment of the schema element names the part, e.g.
      // "po/Order" gives "Order".
      if ( (schemaElement != null) && (returnName == null)) {
        if (schemaElement.indexOf('/') == -1) {
          returnName = schemaElement;
        } else {
          returnName = schemaElement.substring(schemaElement.lastIndexOf('/') + 1);
        }
      }
      istype = isaType(returnElem);
      actualReturnType = addComplexType(returnTypeSchema, schemaElement);
    } else {
      // A void return makes normalizearg yield null, which leaves returnType null, so the check
      // below adds no part and the response message stays empty.
      if((returnType = normalizearg(returnType)) != null) {
        actualReturnType = getXsdType(returnType);
        istype = true;
      }
    }
    if(returnName == null || returnName.length() == 0)
      returnName = "return";
    if(returnType != null) {
      wsdlOutputMessage.addPart(returnName, actualReturnType, istype, returndesc);
    }
    wsdlDoc.addMessage(wsdlOutputMessage);
    
		// Each child of annotatedMethodInfo describes one argument, in parameter order; its
		// element name is the fallback part name.
		IXml ami = service.findElement(ANNOTATED_METHOD_INFO);
		
		WsdlMessage wsdlInputMessage;
		wsdlInputMessage = new WsdlMessage(methodName+"Request", true);
		for (Iterator i = ami.getChildren().iterator(); i.hasNext(); ) {
			IXml arg = (IXml)i.next();
			String argx = arg.getName();
			String argName = arg.getText(REAL_ARG_NAME);
			if (argName == null || argName.trim().equals("")) {
				argName = argx;
			}
			String argDescription = arg.getText(ARG_DESCRIPTION);
			if (argDescription == null || argDescription.trim().equals("")) {
				// Parts always carry documentation, because a blank description is replaced with
				// this placeholder.
				argDescription = "[no description supplied]";
			}

      String actualArgType = null;
      String argTypeSchema = null;
      IXml argTypeElem = arg.findElement(ARG_TYPE);
      String argType = arg.getText(ARG_TYPE);
      istype = false;      
      // if it's a known object, and has a schema id, then add it.
      if (((argType.endsWith("IXml") || (argType.endsWith("IXml[]")) || 
            (argType.endsWith("Element") || (argType.endsWith("Element[]")))) &&
            ((argTypeSchema = argTypeElem.getAttribute(SCHEMA_PATH)) != null) &&
            (argTypeSchema.length() > 0))) {
        String schemaElement = argTypeElem.getAttribute(SCHEMA_ELEMENT);
        actualArgType = addComplexType(argTypeSchema, schemaElement);
        istype = isaType(argTypeElem);
      } else {
  			if((argType = normalizearg(argType)) != null) {
          actualArgType = getXsdType(argType);
          istype = true;
        }
      }
			
			// A "void" argument type normalises to null and is left out of the request message.
			if (argType != null) {
        wsdlInputMessage.addPart(argName, actualArgType, istype, argDescription);
			}
		}
    wsdlDoc.addMessage(wsdlInputMessage);
    WsdlOperation op = new WsdlOperation(methodName, namespace, style, encodingStyle, description, wsdlInputMessage, wsdlOutputMessage);
    // Headers are processed after the operation exists so that their containers can be attached to
    // it.
    IXml headers = service.findElement("Headers");
    if (headers != null) {
      processHeaders(headers, methodName, op);
    }
    IXml responseHeaders = service.findElement("ResponseHeaders");
    if (responseHeaders != null) {
      processResponseHeaders(responseHeaders, methodName, op);
    }
		wsdlDoc.addOperation(op);
	}

  /**
   * Only header entries whose WSDL text is "true" are described. All of them share one message
   * named method + "Header", and the message and header container are attached only when at least
   * one entry qualifies.
   */
  private void processHeaders(IXml headers, String method, WsdlOperation op) throws IOException {
    boolean foundOne = false;
    String hdrMsgName = StringUtil.strcat(method, "Header");
		WsdlMessage hdrMessage = new WsdlMessage(hdrMsgName, true);
    List l = headers.getChildren();
    Iterator i = l.iterator();
    IXml opHeaders = XmlUtil.create("headers");
    while (i.hasNext()) {
      IXml svchdr = (IXml)i.next();
      String wsdl = svchdr.getText("WSDL");
      if ((wsdl != null) && "true".equals(wsdl)) {
        foundOne = true;
        processHeader(op, hdrMessage, opHeaders, svchdr, hdrMsgName);
      }
    }    
    if (foundOne) {
      wsdlDoc.addMessage(hdrMessage);
      op.setHeaders(opHeaders);
    }
  }

  /**
   * Unlike request headers, every child entry is described here. They share one message named
   * method + "OutputHeader".
   */
  private void processResponseHeaders(IXml responseHeaders, String method, WsdlOperation op) throws IOException {
    boolean foundOne = false;
    String hdrMsgName = StringUtil.strcat(method, "OutputHeader");
		WsdlMessage hdrMessage = new WsdlMessage(hdrMsgName, true);
    List l = responseHeaders.getChildren();
    Iterator i = l.iterator();
    IXml opHeaders = XmlUtil.create("headers");
    while (i.hasNext()) {
      IXml svchdr = (IXml)i.next();
      foundOne = true;
      processHeader(op, hdrMessage, opHeaders, svchdr, hdrMsgName);
      
    }    
    if (foundOne) {
      wsdlDoc.addMessage(hdrMessage);
      op.setResponseHeaders(opHeaders);
    }
  }

  /**
   * The Type text is either a built-in "xsd:" name or "schemaPath/element", split at the first
   * slash: "po/Order" gives schema "po" and element "Order", which is then resolved through
   * addComplexType. Each header adds one part to the shared message and one soap:header element
   * that refers to that part by name.
   */
  private void processHeader(WsdlOperation op, WsdlMessage hdrMessage, IXml opHeaders, IXml svchdr, String hdrMsgName) throws IOException {
    String name = svchdr.getText("Name");
    String uri = svchdr.getText("Namespace");
    IXml typeElem = svchdr.findElement("Type");
    String type = typeElem.getText();
    String reqd = svchdr.getText("Required");
    String use = svchdr.getText("Use");
    String encodingStyle;
    // Only use "encoded" gets the SOAP encoding URI; every other use writes an empty encodingStyle
    // attribute.
    if ("encoded".equals(use)) {
      encodingStyle = SOAP_ENC_URI;
    } else {
      encodingStyle = "";
    }
    boolean istype = isaType(typeElem);
    if ( ! type.startsWith("xsd:") ) {
      int pos = type.indexOf("/");
      if (pos == -1) {
        throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("WebAppWSDL.196"), type));
      }
      String schemaPath = type.substring(0, pos);
      String schemaElement = type.substring(pos + 1);
      type = addComplexType(schemaPath, schemaElement);
    }
    hdrMessage.addPart(name, type, istype, null);
    IXml header = XmlUtil.create("soap:header");
    header.setAttribute("message", "tns:" + hdrMsgName);
    header.setAttribute("part", name);
    header.setAttribute("namespace", uri);
    header.setAttribute("use", use);
    header.setAttribute("encodingStyle", encodingStyle);
    if ("true".equals(reqd)) {
      header.setAttribute("wsdl:required", "true");
    }
    opHeaders.addChildElement(header);    
  }  


	/**
	 * Removes a trailing "[]", drops a leading "java.lang." or "java.util." (both 10 characters),
	 * maps the remaining name to an XSD type name and adds "[]" back. For example,
	 * "java.lang.Integer[]" gives "int[]" and "java.util.Date" gives "dateTime". An unknown name
	 * such as "Foo" throws.
	 */
	private String normalizearg(String arg) throws RuntimeException {
		boolean isArray = arg.endsWith("[]");
		String argType = null;
		if(isArray) {
			arg = arg.substring(0, arg.length()-2);
		}     
		argType = arg;
		
		if(arg.startsWith("java.lang.") || arg.startsWith("java.util."))
			arg = arg.substring(10);

		if (arg.equals("Integer")){   
			argType = "int";
		} else if(arg.equals("Double")) {
			argType = "double";
		} else if(arg.equals("Float")) {
			argType = "float";
		} else if(arg.equals("Long")) {
			argType = "long";
		} else if(arg.equals("Boolean")){
			argType = "boolean";
		} else if(arg.equals("Short")){
			argType = "short";
		} else if(arg.equals("Byte")){
			argType = "byte";
		} else if(arg.equals("String")){
			argType = "string";
		} else if(arg.equals("void")) {
			argType = null;	
		} else if(arg.endsWith("BigDecimal")) {
			argType = "decimal";
		} else if(arg.endsWith("Hex")) {
			argType = "hexBinary";
		} else if(arg.equals("Date")) {
			argType = "dateTime";
		} else if(arg.endsWith("IXml") || arg.endsWith("Element")) {
      argType = "any";
		} else if (arg.equals("string") ||
		           arg.equals("byte") ||
		           arg.equals("short") ||
		           arg.equals("int") ||
		           arg.equals("long") ||
		           arg.equals("float") ||
		           arg.equals("double") ||
		           arg.equals("boolean") ||
		           arg.equals("short") ||
		           arg.equals("byte")) {
			//argType remains the same
		} else {
			throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("WebAppWSDL.152"), arg)); 
		}
		if (isArray) {
			argType += "[]";
		}
		return argType;
	}

	public void debug(String method, String data) {
	}

	/**
	 * Returns the text after the last dot, e.g. "java.lang.String" gives "String"; text with no
	 * dot is returned unchanged.
	 */
	public static String argCommonName(String arg) {
		int index = arg.lastIndexOf(".");
		String newArg = null;
		if(index > -1) { 	
			newArg = arg.substring(index+1);
		} else {
			newArg = arg;
		}
		return newArg;
	}

	/**
	 * Never throws. On any failure, including a missing "_wsdlDoc" variable, the error is logged
	 * and its text is added as wsdl:documentation. If the failure happens before the instance call
	 * returns, the caller gets the bare wsdl:definitions element created here.
	 */
	public static IXml getWsdl(WebApp webApp, String modelId, String serverURL, String soapRPCPath, String soapDocPath) {

		IXml result = null;
		try {
			result = XmlUtil.create("wsdl:definitions");
			result.setAttribute("xmlns:wsdl", "http://schemas.xmlsoap.org/wsdl/");

			Variable varWsdlDoc = webApp.getVariable("_wsdlDoc");
			if(varWsdlDoc == null) {
				throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("WebAppWSDL.252"), modelId));
			} else {
				IXml wsdlDoc = (IXml)varWsdlDoc.getValue();
				WebAppWSDL wsdl = new WebAppWSDL(modelId, webApp, serverURL, soapRPCPath, soapDocPath, modelId);

				result = wsdl.getWsdl(modelId, wsdlDoc);
			}
		} catch(Exception e) {
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVICE, "Wsdl:getWsdl: " + e);
			if(result != null)
				result.addChildWithText("wsdl:documentation", e.toString());
		}
		return result;
	}

	/**
	 * The model name starts 15 characters after the index of "WEB-INF". If "WEB-INF" is at index
	 * 3, the name starts at index 18, and a path shorter than 18 characters returns null. A path
	 * without "WEB-INF" is used whole as the model name.
	 */
	public static IXml getWsdl(String filepath) {

		int i = filepath.indexOf("WEB-INF");
		String modelname = null;
		if(i != -1) {
			if ( i+15 > filepath.length() ) return null;

			modelname = filepath.substring(i+15);
		} else {
			modelname = filepath;
		}
		
		// The ".model" extension is removed using FileModelManager.EXT_LENGTH.
		if (modelname.endsWith(".model")) {
			modelname = modelname.substring(0, modelname.length()-FileModelManager.EXT_LENGTH);
		}
		WebApp wapp = WebAppUtils.getWebApp(modelname,null);

		// "local:LocalService" is passed as the server URL; it is not LOCAL_URL, so schema import
		// locations are expanded against it. Null is returned when the result has no child
		// element.
		IXml data = getWsdl(wapp, modelname, "local:LocalService", "", "");
		IXml res = null;
		if ((data != null) && (data.getFirstChildElement() != null)) {
			res = data;
		}

		return res;
	}
  
  /**
   * Finds the service entry under wsdlDoc whose method child equals methodName; the name is placed
   * between single quotes in the path expression just as it is given.
   */
  public static IXml getService(IXml wsdl, String methodName) {
    return wsdl.findElement("wsdlDoc/service[method='" + methodName + "']");
  }

	
}
