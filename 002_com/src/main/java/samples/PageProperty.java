/*
 * Sets one string property on a named page of the web app from three builder inputs: page name,
 * property key and property value. Each input is checked by checkString, which records a message
 * on the builder call when it is missing. The page is looked up and changed only when all three
 * checks pass. Progress is printed to standard output throughout.
 */
package samples;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;

public class PageProperty implements WebAppBuilder
{
	public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs inputs)
	{
		System.out.println("In PageProperty...");
		String pageName = inputs.getString("PageName", "");
		String propertyKey = inputs.getString("PropertyKey", "");
		String propertyValue = inputs.getString("PropertyValue", "");
		Page page = null;
		// All three checks run before the combined test, so each missing input adds its own
		// message rather than stopping at the first.
		boolean validPage = checkString(pageName, "page name", builderCall);
		boolean validKey = checkString(propertyKey, "property key", builderCall);
		boolean validValue = checkString(propertyValue, "property value", builderCall);
		// If any input is missing, the web app is left unchanged and only the messages remain.
		if (validPage && validKey && validValue) {
			System.out.println("Setting page property");
			page = webApp.getPage(pageName);
			page.putProperty(propertyKey, propertyValue);
				                                                                                                        } // if valid inputs
		System.out.println("Done with PageProperty");
	}                                                                                                                                   

	public boolean checkString(String stringValue, String stringName, BuilderCall builderCall)
	{
		boolean returnValue = false;
		System.out.println("About to check string value for "+stringName);
		System.out.println("String value is "+stringValue);
		// Null and "" both count as missing, but a whitespace-only value such as " " passes. For
		// "page name" the message reads "Required: page name - No page name was specified".
		if (stringValue == null || stringValue.equals("")) {
			builderCall.addMessage
				(1, "Required: "+stringName+" - No "+stringName+" was specified");
		} // if no value was specified
		else {
			returnValue = true;
		} // else there was something specified
		System.out.println("Returning "+returnValue);
		return returnValue;
	} // checkString

}
