package com.valvatia.axis;

import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.WebAppRuntimeException;
import com.valvatia.xml.schema.ElementPathData;
import com.valvatia.xml.soap.TypeMapping;
import com.valvatia.xml.wsdl.WebAppWSDL;

import java.io.StringReader;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.axis.utils.XMLUtils;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * The Axis deployment (WSDD) of the web service enabled methods that the models publish for one
 * namespace. Each method is a "service" entry of a model's "_wsdlDoc" variable (see
 * WebServiceEnableBuilder); rpc entries belong to the namespace they name, document entries to the
 * namespace of their argument's schema element. The service is handled by the "java:BWST" provider
 * (WebAppProviderFactory), whose providers run the model method through WebAppRPCInterface.
 */
public class WebAppWSDD {

	private static final String VARIABLE_WSDLDOC = "_wsdlDoc";
	private static final String WSDD_URI = "http://xml.apache.org/axis/wsdd/";
	private static final String WSDD_JAVA_URI = "http://xml.apache.org/axis/wsdd/providers/java";

	private String namespace;
	private List webApps = new ArrayList();
	// the "service" entries of the models for this namespace
	private List methods = new ArrayList();

	public WebAppWSDD(String namespace) {
		this.namespace = namespace;
	}

	/**
	 * Adds the methods that the model's webapp publishes for this namespace.
	 */
	public void addWebAppMethodInfo(WebApp webApp) {
		webApps.add(webApp);
		Variable var = webApp.getVariable(VARIABLE_WSDLDOC);
		IXml wsdlDoc = var == null ? null : (IXml) var.getValue();
		if (wsdlDoc == null)
			return;
		for (IXml service = wsdlDoc.getFirstChildElement(); service != null; service = service.getNextSiblingElement()) {
			if (namespace.equals(getNamespace(webApp, service)))
				methods.add(service);
		}
	}

	public int getWebAppCount() {
		return webApps.size();
	}

	/**
	 * The names of the models added, one a line.
	 */
	public String getModelNames() {
		StringBuffer sb = new StringBuffer();
		for (Iterator iter = webApps.iterator(); iter.hasNext();)
			sb.append(((WebApp) iter.next()).getModelName()).append('\n');
		return sb.toString();
	}

	/**
	 * The Java class of each input parameter of the operation, in order; null where the type has
	 * no plain Java class.
	 */
	public Object[] getJavaInParams(String operationName) {
		IXml service = getMethod(operationName);
		IXml ami = service == null ? null : service.findElement(WebAppWSDL.ANNOTATED_METHOD_INFO);
		if (ami == null)
			return new Object[0];
		List args = ami.getChildren();
		Object[] types = new Object[args.size()];
		for (int i = 0; i < types.length; i++)
			types[i] = getJavaClass(((IXml) args.get(i)).getText(WebAppWSDL.ARG_TYPE));
		return types;
	}

	/**
	 * The WSDD "service" element, as IXml.
	 */
	public IXml getAsIXml() {
		boolean message = isMessageStyle();
		IXml wsdd = XmlUtil.create("service");
		wsdd.setAttribute("xmlns", WSDD_URI);
		wsdd.setAttribute("xmlns:java", WSDD_JAVA_URI);
		wsdd.setAttribute("xmlns:xsd", WebAppWSDL.XML_SCHEMA_URI);
		wsdd.setAttribute("xmlns:ns", namespace);
		wsdd.setAttribute("name", webApps.isEmpty() ? namespace : ((WebApp) webApps.get(0)).getModelName());
		wsdd.setAttribute("provider", "java:BWST");
		wsdd.setAttribute("style", message ? "message" : WebAppWSDL.STYLE_RPC);
		String use = methods.isEmpty() ? null : ((IXml) methods.get(0)).getText(WebAppWSDL.ENCODING_STYLE);
		wsdd.setAttribute("use", message || WebAppWSDL.ENCODING_STYLE_LITERAL.equals(use) ? "literal" : "encoded");
		wsdd.addChildWithText("namespace", namespace);
		addParameter(wsdd, "className", WebAppRPCInterface.class.getName());

		StringBuffer allowed = new StringBuffer();
		for (Iterator iter = methods.iterator(); iter.hasNext();) {
			IXml service = (IXml) iter.next();
			String name = service.getText(WebAppWSDL.METHOD);
			allowed.append(name).append(' ');
			IXml operation = wsdd.addChildElement("operation");
			operation.setAttribute("name", name);
			if (message) {
				// a message is dispatched by the element of its body
				IXml argType = service.findElement("annotatedMethodInfo/arg1/argtype");
				String element = argType == null ? null : argType.getAttribute(WebAppWSDL.SCHEMA_ELEMENT);
				operation.setAttribute("qname", "ns:" + (element == null || element.length() == 0 ? name : element.substring(element.lastIndexOf('/') + 1)));
				continue;
			}
			operation.setAttribute("qname", "ns:" + name);
			String returnType = getXsdType(service.getText(WebAppWSDL.RETURN_TYPE));
			if (returnType != null)
				operation.setAttribute("returnType", returnType);
			if (!"void".equals(service.getText(WebAppWSDL.RETURN_TYPE)))
				operation.setAttribute("returnQName", getReturnName(service));
			IXml ami = service.findElement(WebAppWSDL.ANNOTATED_METHOD_INFO);
			List args = ami == null ? new ArrayList() : ami.getChildren();
			for (int i = 0; i < args.size(); i++) {
				IXml arg = (IXml) args.get(i);
				String argName = arg.getText(WebAppWSDL.REAL_ARG_NAME);
				IXml param = operation.addChildElement("parameter");
				param.setAttribute("name", argName == null || argName.length() == 0 ? arg.getName() : argName);
				String type = getXsdType(arg.getText(WebAppWSDL.ARG_TYPE));
				if (type != null)
					param.setAttribute("type", type);
			}
		}
		addParameter(wsdd, "allowedMethods", allowed.toString().trim());
		return wsdd;
	}

	/**
	 * The WSDD "service" element, as DOM for Axis' WSDDService.
	 */
	public Element getWSDD() {
		try {
			return XMLUtils.newDocument(new InputSource(new StringReader(getAsIXml().toString()))).getDocumentElement();
		} catch (Exception e) {
			throw new WebAppRuntimeException(e);
		}
	}

	/**
	 * The name of the return value, as the WSDL's response part has it: the return name given,
	 * else the schema element of an XML return, else "return".
	 */
	private static String getReturnName(IXml service) {
		String name = service.getText(WebAppWSDL.RETURN_NAME);
		IXml returnType = service.findElement(WebAppWSDL.RETURN_TYPE);
		String element = returnType == null ? null : returnType.getAttribute(WebAppWSDL.SCHEMA_ELEMENT);
		String path = returnType == null ? null : returnType.getAttribute(WebAppWSDL.SCHEMA_PATH);
		if (name == null && element != null && path != null && path.length() > 0)
			name = element.substring(element.lastIndexOf('/') + 1);
		return name == null || name.length() == 0 ? "return" : name;
	}

	private static void addParameter(IXml wsdd, String name, String value) {
		IXml param = wsdd.addChildElement("parameter");
		param.setAttribute("name", name);
		param.setAttribute("value", value);
	}

	private boolean isMessageStyle() {
		return !methods.isEmpty() && WebAppWSDL.STYLE_DOC.equals(((IXml) methods.get(0)).getText(WebAppWSDL.STYLE));
	}

	private IXml getMethod(String operationName) {
		for (Iterator iter = methods.iterator(); iter.hasNext();) {
			IXml service = (IXml) iter.next();
			if (operationName.equals(service.getText(WebAppWSDL.METHOD)))
				return service;
		}
		return null;
	}

	/**
	 * A document style method belongs to the namespace of its argument's schema element, where
	 * the schema has one; any other to the namespace it names.
	 */
	private static String getNamespace(WebApp webApp, IXml service) {
		if (WebAppWSDL.STYLE_DOC.equals(service.getText(WebAppWSDL.STYLE))) {
			IXml argType = service.findElement("annotatedMethodInfo/arg1/argtype");
			String path = argType == null ? null : argType.getAttribute(WebAppWSDL.SCHEMA_PATH);
			Schema schema = path == null ? null : webApp.getSchema(path);
			ElementPathData data = schema == null ? null : schema.getSchema().getElementPathData(argType.getAttribute(WebAppWSDL.SCHEMA_ELEMENT));
			if (data != null && data.getNamespace() != null)
				return data.getNamespace();
		}
		return service.getText(WebAppWSDL.NAMESPACE);
	}

	/**
	 * "int", "java.lang.Integer" and "Integer" give Integer; "int[]" gives int[].
	 */
	private static Class getJavaClass(String javaType) {
		if (javaType == null)
			return null;
		if (javaType.endsWith("[]")) {
			Class component = TypeMapping.getClassForJavaArrayType(WebAppWSDL.argCommonName(javaType.substring(0, javaType.length() - 2)));
			return component == null ? null : Array.newInstance(component, 0).getClass();
		}
		return TypeMapping.getClassForJavaType(WebAppWSDL.argCommonName(javaType));
	}

	private static String getXsdType(String javaType) {
		Class cls = javaType == null || javaType.endsWith("[]") ? null : getJavaClass(javaType);
		String xsdType = cls == null ? null : TypeMapping.getXSDTypeForClass(cls);
		return xsdType == null ? null : "xsd:" + xsdType;
	}
}
