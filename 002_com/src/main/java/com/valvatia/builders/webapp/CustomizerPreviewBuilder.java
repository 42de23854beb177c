package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.Button;
import com.valvatia.builders.webapp.api.Method;
import com.valvatia.builders.webapp.api.MethodCall;
import com.valvatia.builders.webapp.foundation.WebAppControlBuilder;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.methods.customizer.WebAppCustomizerBase;
import com.valvatia.util.IExemplar;
import com.valvatia.webapp.WebApp;

/**
 * Create a Preview button for the customizer. Assume that the CustomizerFoundationBuilder has been called.
 */
public class CustomizerPreviewBuilder implements WebAppControlBuilder, IExemplar {
	public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs,
							  PageLocation pageLocation) {

		String builderName = builderInputs.getString("Name", "Preview");
		String strPreviewType = builderInputs.getString("PreviewType", "");
		String strText = builderInputs.getString("ButtonText", "");
		String strRefreshAction = builderInputs.getString("RefreshAction", "");

		String strPreviewVariableName = null;

		// map the select types to the names of the LogicJobject variables that know how to do it

		if (strPreviewType.equals("From Memory")) {
			strPreviewVariableName = "previewFromMemory";
		} else if (strPreviewType.equals("From Profiles")) {
			strPreviewVariableName = "previewFromProfiles";
		} else {
			strPreviewVariableName = "previewModel";
		}

		// create the method that updates the "refreshAction" variable before we initiate a preview

		String assignmentMethodCall = new StringBuffer(builderName).append("setRefreshActionVariable").toString();

		MethodCall mcSetBuilderNameVar = new MethodCall(builderCall, genContext);
		mcSetBuilderNameVar.setName(assignmentMethodCall);
		mcSetBuilderNameVar.setMethodName(new StringBuffer(WebAppCustomizerBase.LJO_NAME).append(".setVariable").toString());
		// Stores the RefreshAction input in the PreviewRefreshAction variable.
		mcSetBuilderNameVar.setArgumentSource1("PreviewRefreshAction");
		mcSetBuilderNameVar.setArgumentSource2(strRefreshAction);
		mcSetBuilderNameVar.invokeBuilder();

		// create the method for the button to invoke and reference the variable just updated

		String previewMethod = new StringBuffer(builderName).append("preview").toString();
		Method preview = new Method(builderCall, genContext);
		preview.setName(previewMethod);

		// The refresh action is assigned first so the preview action sees it. Memory previews then
		// copy the inputs into variables. The preview action runs next, and the redirect page is
		// processed last.
		String methodBody = new StringBuffer("{\n")
			.append("    webAppAccess.processAction(\"")
			.append(assignmentMethodCall).append("\");\n").toString();

		if (strPreviewVariableName.equals("previewFromMemory")) {
			methodBody += new StringBuffer("    webAppAccess.processAction(\"")
			.append(WebAppCustomizerBase.LJO_NAME).append(".updateVariablesFromInputs\");\n").toString();
		}

		methodBody += new StringBuffer("    webAppAccess.processAction(\"")
			.append(WebAppCustomizerBase.LJO_NAME).append(".").append(strPreviewVariableName).append("\");\n")
			.append("    webAppAccess.processPage(\"").append("PreviewRedirectPage").append("\");\n")
			.append("}\n").toString();

		preview.setBody(methodBody);
		preview.invokeBuilder();

		// insert the button and action on the page and pass the name of the method that will be invoked
		Button previewButton = new Button(builderCall, genContext);
		previewButton.setPageLocation(pageLocation);
		previewButton.setLabel(strText);
		previewButton.setActionType("form");
		// The button calls the generated preview method, not the assignment method directly.
		previewButton.setAction(previewMethod);
		previewButton.invokeBuilder();
	}

	/**
	* Create a new instance of this class.
	*/
	public Object newInstance() {
		return new CustomizerPreviewBuilder();
	}

}
