package com.valvatia.axis;

import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.engine.WebAppRunner;
import com.valvatia.xml.wsdl.WebAppWSDL;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;

import org.apache.axis.MessageContext;
import org.apache.axis.constants.Style;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.transport.http.HTTPConstants;
import org.apache.axis.utils.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The service class of the models' web services (see WebAppWSDD): the providers map every
 * operation to aMethod, which runs the model method of the operation's name in the model the
 * service is named after, within the current Axis HTTP request.
 */
public class WebAppRPCInterface {

	/**
	 * RPC style: the arguments are the operation's parameter values, and the method's result is
	 * returned. Message style: the arguments are the body elements; the first is handed to the
	 * method as the type it takes (IXml, or an org.jdom.Element), and its result comes back as
	 * the body element of the response.
	 */
	public Object aMethod(Object[] args) throws Exception {
		MessageContext msgContext = MessageContext.getCurrentContext();
		SOAPService service = msgContext.getService();
		HttpServlet servlet = (HttpServlet) msgContext.getProperty(HTTPConstants.MC_HTTP_SERVLET);
		HttpServletRequest req = (HttpServletRequest) msgContext.getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST);
		HttpServletResponse res = (HttpServletResponse) msgContext.getProperty(HTTPConstants.MC_HTTP_SERVLETRESPONSE);
		WebAppRunner runner = WebAppRunner.getInstance(servlet.getServletConfig());
		String modelName = service.getName();

		if (service.getStyle() != Style.MESSAGE) {
			return runner.doSOAPRequest(req, res, modelName, "", msgContext.getOperation().getName(), args);
		}

		Element body = (Element) args[0];
		OperationDesc operation = service.getServiceDescription().getOperationByElementQName(
				new QName(body.getNamespaceURI(), body.getLocalName()));
		String methodName = operation.getName();
		IXml wsdlDoc = (IXml) runner.getWebApp(modelName, "", req).getVariable("_wsdlDoc").getValue();
		String argType = WebAppWSDL.getService(wsdlDoc, methodName).getText("annotatedMethodInfo/arg1/argtype");
		Object arg = XmlUtil.parseXml(XMLUtils.ElementToString(body), argType != null && argType.indexOf("Element") != -1 ? "org.jdom.Element" : IXml.class.getName());
		Object result = runner.doSOAPRequest(req, res, modelName, "", methodName, new Object[] { arg });
		if (result == null)
			return null;
		return new Element[] { ((Document) XmlUtil.createObject(result, "org.w3c.dom.Document")).getDocumentElement() };
	}
}
