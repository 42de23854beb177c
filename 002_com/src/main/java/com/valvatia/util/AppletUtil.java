package com.valvatia.util;

public class AppletUtil {
	/**
	 * Adds a div to the applet tag holding the message that is shown when
	 * the browser can't load the applet.
	 * 
	 * @param appletTag
	 *                      the applet element to add the message to
	 */
	public static void createAppletNotSupportedMessage(IXml appletTag) {
		//Content for <div> tag
		IXml noAppletSupportMessage = appletTag.addChildElement("div");
		// Each call adds a new div, so calling this twice on the same applet tag produces two
		// messages.
		noAppletSupportMessage.setAttribute("style", "background-color:white; color: black");
		noAppletSupportMessage.setText("Failed to load applet. It is possible that your browser does not have a Java plug-in installed.");
		noAppletSupportMessage.addChildElement("br");
		noAppletSupportMessage.addChildWithText("span", "Please visit ");
		noAppletSupportMessage.addChildElement("nbsp");

		IXml sunLink = noAppletSupportMessage.addChildWithText("a", "java.com");
		sunLink.setAttribute("href", "http://java.com");

		noAppletSupportMessage.addChildElement("nbsp");
		noAppletSupportMessage.addChildWithText("span", "and install the Java plug-in.");
	}
	
	/**
	 * Private constructor: the class has only static methods and is never instantiated.
	 */
	private AppletUtil() {
	}
}
