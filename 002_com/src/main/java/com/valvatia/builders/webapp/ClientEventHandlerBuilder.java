package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.AJAX;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.IDGenerator;
import com.valvatia.webapp.Page;

/**
 * Generates a client script handler, which listens for client-side events in
 * particular controls and calls the specified server-side handlers <p>
 * 
 * The event bus script is added to the page as a script reference. <p> 
 * 
 * This builder generates a value of the following general form:<br>
 * 
 * <input type=hidden id=wpf_foo_bar> <br>
 * <script type="text/javascript"> <br>
 * wpf_event_bus.addListener ("clientEventPrefix.clientEventName", { handle:
 * function() {r}, _handlerID: "id" }); <br>
 * </script> <br>
 * where [r] is the contents of the onChange {@link #handleControl(Page, IXml)}
 * method
 */
public class ClientEventHandlerBuilder extends HTMLEventActionBuilder {

	/**
	 * The control element itself is left alone. A hidden input is inserted after it, and the
	 * onchange action generated for that input is moved into an event bus listener.
	 */
	protected void handleControl(Page page, IXml element) {
		String event = builderInputs.getString("Event", "Event");
		String clientEvent = getClientEventName(event);
		clientEvent = generatePageIndirectReference(clientEvent, "String");

		// Forces the superclass to emit its action as an onchange attribute, which is read back
		// after the super call below.
		builderInputs.setString("EventName", "onchange");
		IXml parent = element;
		element = XmlUtil.create("input");
		// The new input must have a parent before ensureID runs, because ensureID inserts a
		// scriptlet before it through its parent.
		insertAfter(parent, element);
		element.setAttribute("type", "hidden");

		// generate a unique ID, and make sure it is used on the HTML element
		String id = ensureID(element);

		// call this again, as the calling context will be different
		super.handleControl(page, element);

		String eventBus = "wpf_event_bus";
		IXml scriptNode = XmlUtil.create("script");
		scriptNode.setAttribute("type", "text/javascript");

		// Get the javascript code
		String handler = element.getAttribute("onchange");
		// Order matters: quotes that touch a string concatenation become escaped quotes so they
		// stay inside JavaScript string literals. Only then are the remaining entities turned into
		// plain quotes. Running the last replace first would leave nothing for these two to match.
		handler = StringUtil.replace(handler, "&quot; +", "\\\" +");
		handler = StringUtil.replace(handler, "+ &quot;", "+ \\\"");
		handler = StringUtil.replace(handler, "&quot;", "\"");
		handler = StringUtil.strcat("function() { ", handler, "}");
		String script = StringUtil.strcat(eventBus, ".addListener(", "\"",
				clientEvent, "\", { handle: ", handler, ", _handlerID: ",
				"\"", id, "\" }", ");");

		IXml scriptHolder = XmlUtil.createRawTextElement(script);
		scriptNode.addChildElement(scriptHolder);
		// The resulting order is the original control, then the hidden input, then the listener
		// script.
		insertAfter(element, scriptNode);
	}

	protected void handlePage(Page page) {
		super.handlePage(page);

		page.addScriptReference(AJAX.EVENT_BUS_JS_PATH);
	}

	/**
	 * Given an HTML element, this method returns that element's 'id'
	 * attribute, generating a new id if none is defined
	 */
	protected String ensureID(IXml element) {
		String id = element.getAttribute("id");
		if (!StringUtil.isEmpty(id)) {
			return id;
		}

		// The id is JSP code, not a literal. The getNextID scriptlet placed before the element
		// advances the sequence for baseID, and the getCurrentID expression then reads that value,
		// so each rendering gets its own id.
		String baseID = IDGenerator.getUniqueRegenID(webApp,
				"wpf_client_event_handler");
		String code = StringUtil.strcat(
				"<% IDGenerator.getNextID(webAppAccess, \"", baseID, "\"); %>");

		insertCodeBefore(element, code);

		id = StringUtil.strcat(
				"<%= IDGenerator.getCurrentID(webAppAccess, \"", baseID,
				"\") %>");

		element.setAttribute("id", id);

		return id;
	}

	/**
	 * Inserts the given code before the given element, at the current position
	 * in the calling element
	 */
	private static void insertCodeBefore(IXml element, String code) {
		IXml codeNode = XmlUtil.createRawTextElement(code);
		insertBefore(element, codeNode);
	}

	/**
	 * Inserts the given node before the given element, at the current position
	 * in the calling element
	 */
	private static void insertBefore(IXml element, IXml codeNode) {
		IXml parent = element.getParentElement();
		parent.insertBefore(codeNode, element);
	}

	/**
	 * Inserts the given node after the given element, at the current position
	 * in the calling element
	 */
	private static void insertAfter(IXml element, IXml codeNode) {
		IXml parent = element.getParentElement();
		IXml sibling = element.getNextSiblingElement();
		if (sibling != null) {
			parent.insertBefore(codeNode, sibling);
		} else {
			parent.addChildElement(codeNode);
		}
	}

	/**
	 * See the JavaDoc in {@link EventDeclarationBuilder#getClientEventName}.
	 * This is a simple helper method to also get the event prefix for this
	 * event
	 */
	private String getClientEventName(String eventName) {
		return EventDeclarationBuilder.getClientEventName(
				getEventPrefix(eventName), eventName);
	}

	/**
	 * Returns the EventPrefix for the given event, or null if there is none
	 */
	private String getEventPrefix(String eventName) {
		IXml arguments = EventHandlerBuilder
				.getEventArguments(webApp, eventName);
		if (arguments != null) {
			// ClientEventPrefix lives on the parent of the arguments node. This returns null when
			// the event has no arguments.
			return arguments.getParentElement().getText("ClientEventPrefix");
		}

		return null;
	}

	public Object newInstance() {
		return new ClientEventHandlerBuilder();
	}
}
