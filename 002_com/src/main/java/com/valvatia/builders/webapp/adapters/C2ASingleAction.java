/*
 * Generates a single C2A encodeProperty tag for a cooperative portlet source and records the
 * matching action and output parameter in the web app's shared C2AInfo. handleConstruction
 * registers the action and its output, handlePage adds the C2A and portlet tag library directives
 * and the portletAPI init tag, and handleControl nests the tag under the target element and flags
 * the model as a C2A source. handleValidation saves the WSDL document and checks the attributes of
 * each recorded tag against a fixed allow-list. Tags are recorded only at design time, so at run
 * time validation has no tags to check.
 */
package com.valvatia.builders.webapp.adapters;

import com.valvatia.builders.webapp.adapters.methods.C2AInfo;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IXml;
import com.valvatia.util.MapOfLists;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.util.JSPUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * C2A Builder
 */
public class C2ASingleAction extends CooperativePortletSourceBase {
	private static final String BROADCAST = "C2ABroadcast";
	private static final String MARKUP_WHEN_NESTED = "C2AGenerateMarkupWhenNested";
	private static final String ENCODE_PROPERTIES = "encodeProperties";
	private static final String ENCODE_PROPERTY = "encodeProperty";
	public static final String C2A_SOURCE = "C2ASourceProperty";
	/**
	 * Tags built by addEncodePropertyTag during design-time generation; handleValidation can only
	 * check tags from handleControl calls that ran earlier on this same instance.
	 */
	protected List elementList = new ArrayList();
	/**
	 * Allow-list keyed by tag local name, built lazily on first use and shared by every instance
	 * because it is static.
	 */
	private static MapOfLists tagAttributes = null;

	protected void handleConstruction() {
		String actionName = getActionName();

		addC2AWsdl(actionName);
	}

	protected void handleControl(Page page, IXml element) {
		addEncodePropertyTag(element);

		// This runs even when addEncodePropertyTag returned early on a missing input, so the model
		// is flagged as a C2A source whether or not a tag was added.
		genContext.addExternalModelProperty(C2A_SOURCE, "true");
	}

	protected void handlePage(Page page) {
		JSPUtils.addTagLibDirective(page, "/WEB-INF/tld/c2a.tld", "C2A");
		JSPUtils.addTagLibDirective(page, "/WEB-INF/tld/portlet.tld",
				"portletAPI");

		JSPUtils.addContentToPageHeader(page, "<portletAPI:init/>\n");
	}

	protected void handleValidation() {
		String resourceFile = builderInputs.getString("C2AResource", null);

		// The resource input may be null here; it is passed on as is.
		C2AEventDeclarationBuilder.saveWsdlDoc(genContext, webApp,
				resourceFile);

		// Verify c2a tags

		Iterator elements = elementList.iterator();
		MapOfLists validAttributes = getTagAttributes();

		while (elements.hasNext()) {
			IXml element = (IXml) elements.next();
			// The lookup key is the element's local name, which must match one of the
			// encodeProperty or encodeProperties keys in getTagAttributes.
			String elementName = element.getLocalName();

			if (element.getAttributes() != null) {
				Iterator names = element.getAttributes().keySet().iterator();

				while (names.hasNext()) {
					String attrName = (String) names.next();

					// Every unknown attribute adds its own error and the loop keeps going. For
					// example, an attribute named foo on an encodeProperty tag formats the message
					// with foo as argument 0 and encodeProperty as argument 1.
					if (attrName != null
							&& !validAttributes.contains(elementName, attrName)) {
						String message = Messages
								.getString("C2ATagBuilder.Invalid_C2A_Tag_Attribute");
						message = MessageFormat.format(message, attrName,
								elementName);

						builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
					}
				}
			}
		}
	}

	/**
	 * The allow-list is filled only when the field is still null. matchOnSelf is listed under both
	 * tag names, while a tag name with no entries rejects every attribute.
	 */
	private static MapOfLists getTagAttributes() {
		if (tagAttributes == null) {
			tagAttributes = new MapOfLists();

			tagAttributes.put(ENCODE_PROPERTY, "namespace");
			tagAttributes.put(ENCODE_PROPERTY, "name");
			tagAttributes.put(ENCODE_PROPERTY, "type");
			tagAttributes.put(ENCODE_PROPERTY, "value");
			tagAttributes.put(ENCODE_PROPERTY, "broadcast");
			tagAttributes.put(ENCODE_PROPERTY, "generateMarkupWhenNested");
			tagAttributes.put(ENCODE_PROPERTY, "matchOnSelf");
			tagAttributes.put(ENCODE_PROPERTIES, "caption");
			tagAttributes.put(ENCODE_PROPERTIES, "description");
			tagAttributes.put(ENCODE_PROPERTIES, "matchOnSelf");

		}

		return tagAttributes;
	}

	protected void addEncodePropertyTag(IXml element) {
		// Both the type and namespace inputs are required. If either is missing, one error is
		// added and no tag is created or recorded.
		boolean broadcast = builderInputs.getBoolean(BROADCAST, false);
		boolean markup = builderInputs.getBoolean(MARKUP_WHEN_NESTED, false);
		String type = builderInputs.getString("C2AInputTypeName", null);
		String namespace = builderInputs.getString("C2ANamespace", null);

		if (type == null) {
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages
					.getString("C2ATagBuilder.Missing___Output_Type_Name___input._18"));
			return;
		}

		if (namespace == null) {
			builderCall
					.addMessage(
							BuilderCall.SEVERITY_ERROR,
							Messages
									.getString("C2ATagBuilder.Missing___Namespace___input._19"));
			return;
		}

		String outputName = builderInputs.getString("C2AOutputName", null);
		IXml encodeProperty = XmlUtil.create("C2A:encodeProperty");

		if (outputName != null) {
			encodeProperty.setAttribute("name", outputName);
		}

		encodeProperty.setAttribute("namespace", namespace);
		encodeProperty.setAttribute("type", type);
		// The default of "" means the value attribute is always written. Text that holds "${"
		// becomes a JSP expression, as described at getPageIndirectText.
		encodeProperty.setAttribute("value", getPageIndirectText("Value", ""));

		// The broadcast and generateMarkupWhenNested attributes are written only when their inputs
		// are true, and then as "true". When an input is false, the attribute is left off rather
		// than written as "false".
		if (broadcast) {
			encodeProperty.setAttribute("broadcast", "" + broadcast);
		}

		if (markup) {
			encodeProperty.setAttribute("generateMarkupWhenNested", "" + markup);
		}

		element.addChildElement(encodeProperty);

		if (genContext.isDesignTime()) {
			// Save the element so that we can validate it
			elementList.add(encodeProperty);
		}
	}

	/**
	 * Registers the action and its one output parameter in C2AInfo. Without an output name,
	 * nothing is registered at all.
	 */
	private void addC2AWsdl(String actionName) {
		String outputName = builderInputs.getString("C2AOutputName", null);
		if (outputName == null) { // nothing to do
			return;
		}
		// When no output type input is given, the type defaults to xsd:string.
		String outputType = builderInputs.getString("C2AOutputType",
				"xsd:string");
		String outputTypeName = builderInputs.getString("C2AInputTypeName",
				null);

		String outputCaption = builderInputs.getString("C2AOutputCaption",
				null);
		String outputNamespace = builderInputs.getString("C2AOutputNamespace",
				null);
		String caption = builderInputs.getString("C2ACaption", null);
		String description = builderInputs.getString("C2ADescription", null);
		String namespace = builderInputs.getString("C2ANamespace", null);

		C2AInfo c2aInfo = C2AInfo.getC2AInfo(webApp);

		// The first builder that reaches this creates the shared C2AInfo with its own action name
		// and namespace; later builders reuse that object.
		if (c2aInfo == null) {
			c2aInfo = C2AInfo.createC2AInfo(webApp, actionName, namespace);
		}

		// The caption, description and output caption are each replaced by the value that
		// addResourceValue returns before they are stored in the action info.
		caption = c2aInfo.addResourceValue(caption);
		description = c2aInfo.addResourceValue(description);
		outputCaption =c2aInfo.addResourceValue(outputCaption);

		C2AInfo.ActionInfo actionInfo = c2aInfo.addActionInfo(actionName,
				caption, description);

		actionInfo.addOutputParam(outputName,
				outputType, outputTypeName, outputCaption, outputNamespace);
	}

	/**
	 * Text without "${" is returned unchanged, and null stays null. Text such as ${Variables/x} is
	 * turned into an indirect reference, which is then wrapped as "<%= JSPSupport.stringValue(" +
	 * reference + ", false) %>".
	 */
	protected String getPageIndirectText(String inputName,
			String defaultValue) {
		String text = builderInputs.getString(inputName, defaultValue);

		if (text != null && text.indexOf("${") >= 0) {
			text = webApp.generateIndirectReference(text, "String");
			text = StringUtil.strcat("<%= JSPSupport.stringValue(", text, ", "
					, "false", ") %>");
		}

		return text;
	}
}
