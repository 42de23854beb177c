package com.valvatia.builders.webapp.sapbw;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.BuilderHelperUtil;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

/**
 * Registers its name in the SAPBWMetadata property, adds a response variable, and generates a
 * SAPBWDataHelper wired to the builder inputs.
 */
public class SAPBWDataBuilder implements WebAppBuilder {
	private static final String NL = System.getProperty("line.separator");

	private String name;
	private WebApp webApp; // set in doBuilderCall

	public void doBuilderCall(
		GenContext context,
		WebApp webApp,
		BuilderCall bc,
		BuilderInputs inputs) {
		try {
			// A blank or whitespace-only name becomes null here.
			name = suppressBlankString(inputs.getString(Constants.Name, null));

			this.webApp = webApp;

			// Record this builder in the SAPBWMetadata property of the webapp,
			// which lists the webapp's SAPBW builders
			IXml mdata = (IXml) webApp.getProperty(SAPBW_METADATA);
			if (mdata == null) {
				mdata = XmlUtil.create(SAPBW_METADATA);
			}

			// add a child with the name, which is expected to be unique throughout
			// this webapp's builders...
			mdata.addChildWithText("BuilderName", name);

			// Stored back so that newly created metadata is kept and later builders append to the
			// same element.
			webApp.putProperty(SAPBW_METADATA, mdata);

			webApp
				.addVariable(getMDXResponseVarName(this.name), "XMLData")
				.putProperty(
				"Information",
				SAPBWMessages.getString("SAPBWDataBuilder.12"));

		} catch (Exception ex) {
			// Failures become builder messages instead of stopping generation.
			ex.printStackTrace();
			bc.addMessage(BuilderCall.SEVERITY_ERROR, ex.getLocalizedMessage());
		}
		// Runs even when the registration above failed.
		makeHelper(inputs, webApp);
	}
	/**
	 * The coordinator reads this same key to fill its data builder picker.
	 */
	public static final String SAPBW_METADATA = "SAPBWMetadata";

	/**
	 * For example, "inv" gives "inv_xmlaResponse".
	 */
	public static String getMDXResponseVarName(String baseName) {
		return baseName + "_xmlaResponse";
	}

	/**
	 * Blank inputs are skipped. Values containing "${" are referenced as expressions. Literal XML
	 * goes into a variable named builder name, underscore, key, for example "q1_Command".
	 */
	private void addXmlIndirectReference(
		BuilderHelperUtil helperUtil,
		BuilderInputs inputs,
		String key) {
		String xmlStringFromUser =
			suppressBlankString(inputs.getString(key, null));
		if (xmlStringFromUser == null) return;

		if (xmlStringFromUser.indexOf("${") >= 0) {
			// value is an expression; reference it directly
			helperUtil.addIndirectReference(key, "XMLData");
		} else {
			// static XML string: hold it in a variable named after the builder and the input key
			String myVarName = this.name + "_" + key;

			// create the variable with our value in it
			Variable myStupidVar = webApp.addVariable(myVarName, "XMLData");
			myStupidVar.setValue(xmlStringFromUser);
			myStupidVar.putProperty(
				"Information",
				SAPBWMessages.getString("SAPBWDataBuilder.16"));

			// now hook up our new variable
			helperUtil.addIndirectReference(
				key,
				"${Variables/" + myVarName + "}",
				"XMLData");
		}
	}

	private void makeHelper(BuilderInputs inputs, WebApp webApp) {
		String helperName = inputs.getString(Constants.Name, null);
		// Uses the raw Name, so only a null name falls back. A blank name is kept as it is.
		if (helperName == null) helperName = "builderHelper";
		// Construct the helper class.
		BuilderHelperUtil helperUtil =
			new BuilderHelperUtil(
				webApp,
				helperName,
				"com.valvatia.builders.webapp.sapbw.SAPBWDataHelper",
				inputs);

		// Add the property metadata for the helper.
		helperUtil.setHelperProperty("Name");
		helperUtil.addIndirectReference(Constants.URL, "String");
		addXmlIndirectReference(helperUtil, inputs, Constants.Command);
		helperUtil.addIndirectReference(Constants.Timeout, "Integer");
		helperUtil.addIndirectReference(Constants.BasicAuthUser, "String");
		helperUtil.addIndirectReference(Constants.BasicAuthPasswd, "String");
		helperUtil.addIndirectReference(Constants.Logging, "Boolean");
		addXmlIndirectReference(helperUtil, inputs, Constants.Properties);
		addXmlIndirectReference(helperUtil, inputs, Constants.StubResult);
	}

	/**
	 * Whitespace-only input gives null, so "  " becomes null. Any other value is returned
	 * untrimmed.
	 */
	public static String suppressBlankString(String theString) {
		return theString == null || theString.trim().length() == 0
			? null
			: theString;
	}

	public interface Constants {
		// properties
		public static final String Name = "Name";
		public static final String URL = "URL";
		public static final String Command = "Command";
		public static final String Properties = "Properties";
		public static final String Timeout = "Timeout";
		public static final String Logging = "Logging";
		public static final String StubResult = "StubResult";
		public static final String BasicAuthUser = "BasicAuthUser";
		public static final String BasicAuthPasswd = "BasicAuthPasswd";
	}
}
