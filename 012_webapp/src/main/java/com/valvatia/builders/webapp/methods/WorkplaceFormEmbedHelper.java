package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebAppAccess;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.JspWriter;

/**
 * Helper of the Workplace Form Embed builder. At the builder's page location it writes the object element
 * that embeds the form in the forms viewer: the form (its URL, or the form itself as a parameter), the
 * viewer settings as parameters and the XML data instances of the builder's resolver method.
 */
public class WorkplaceFormEmbedHelper extends BuilderHelper {

	private static final String[] VIEWER_PARAMETERS = { "DetatchID", "RefreshURL", "TimeToLive", "RetainViewer" };

	/**
	 * Writes the embedding object element to the page.
	 * @param webAppAccess the webAppAccess of the request
	 * @param out the page's writer
	 */
	public void embedForm(WebAppAccess webAppAccess, JspWriter out) throws IOException {
		IXml object = XmlUtil.create("object");
		object.setAttribute("type", "application/x-xfdl");
		setAttribute(object, "id", getIndirectValue(webAppAccess, "FormID"));
		setAttribute(object, "name", getIndirectValue(webAppAccess, "ScriptID"));
		Object source = getIndirectValue(webAppAccess, "FormSource");
		if (source != null && !(source instanceof IXml))
			object.setAttribute("data", ContentHelper.getContentURL(webAppAccess, source));
		setAttribute(object, "width", getIndirectValue(webAppAccess, "Width"));
		setAttribute(object, "height", getIndirectValue(webAppAccess, "Height"));
		setAttribute(object, "border", getIndirectValue(webAppAccess, "Border"));
		setAttribute(object, "vspace", getIndirectValue(webAppAccess, "VSpace"));
		setAttribute(object, "hspace", getIndirectValue(webAppAccess, "HSpace"));
		setAttribute(object, "style", getIndirectValue(webAppAccess, "Style"));

		if (source instanceof IXml)
			addParameter(object, "FormSource", source);
		for (int i = 0; i < VIEWER_PARAMETERS.length; i++)
			addParameter(object, VIEWER_PARAMETERS[i], getIndirectValue(webAppAccess, VIEWER_PARAMETERS[i]));

		// one entry { name, value, binding } per data instance of the builder call
		List instances = (List) webAppAccess.callMethod(name + "XMLDataInstancesResolver");
		if (!instances.isEmpty()) {
			IXml dataInstances = XmlUtil.create("XMLDataInstances");
			for (Iterator i = instances.iterator(); i.hasNext();) {
				Object[] instance = (Object[]) i.next();
				IXml dataInstance = dataInstances.addChildElement("XMLDataInstance");
				dataInstance.addChildElement("Name").setText(String.valueOf(instance[0]));
				if (instance[1] != null)
					dataInstance.addChildElement("Value").addChildElement(((IXml) instance[1]).cloneElement());
				dataInstance.addChildElement("Binding").setText(String.valueOf(instance[2]));
			}
			addParameter(object, "XMLDataInstances", dataInstances);
		}
		out.print(object.toString());
	}

	private static void setAttribute(IXml element, String name, Object value) {
		if (value != null && value.toString().length() > 0)
			element.setAttribute(name, value.toString());
	}

	private static void addParameter(IXml object, String name, Object value) {
		if (value != null && value.toString().length() > 0) {
			IXml parameter = object.addChildElement("param");
			parameter.setAttribute("name", name);
			parameter.setAttribute("value", value.toString());
		}
	}
}
