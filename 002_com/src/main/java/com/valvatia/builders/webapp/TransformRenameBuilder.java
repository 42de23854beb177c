/*
 * Generates a "<Name>CallRename" method returning IXml. The method fetches the
 * "<Name>RenameHelper" variable and returns the result of its renameElements call. The source
 * variable name, element name, new element name and target variable name are written into the call
 * as string literals. makeHelper registers that helper variable and hides it.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.BuilderHelperUtil;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.WebApp;

public class TransformRenameBuilder implements WebAppBuilder {

	/**
	 * Every input is read with "" as the default, so an absent value is passed to renameElements
	 * as an empty string.
	 */
	public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {

		String name = builderInputs.getString(TransformRenameBuilder.Constants.Name, "");
		String varName = builderInputs.getString(TransformRenameBuilder.Constants.Variable, "");
		String elementName = builderInputs.getString(TransformRenameBuilder.Constants.ElementToRename, "");
		String newElementName = builderInputs.getString(TransformRenameBuilder.Constants.NewElementName, "");
		String targetVar = builderInputs.getString(TransformRenameBuilder.Constants.TargetVariable, "");

		Method method = webApp.addMethod(name + "CallRename");
		// Values are pasted between quotes verbatim, so they must be valid inside a Java string
		// literal. With name "r", the method is "rCallRename" and it reads the variable
		// "rRenameHelper".
		StringBuffer buffer = new StringBuffer("{");
		buffer.append("com.valvatia.builders.webapp.methods.TransformRenameHelper " + name + "Helper");
		buffer.append("=(com.valvatia.builders.webapp.methods.TransformRenameHelper)webAppAccess.getVariables().getVariable(");
		buffer.append("\"");
		buffer.append(name);
		buffer.append("RenameHelper\").getValue();\n");
		buffer.append("return ");
		buffer.append(name);
		buffer.append("Helper.renameElements(webAppAccess,\"");
		buffer.append(varName);
		buffer.append("\",\"");
		buffer.append(elementName);
		buffer.append("\",\"");
		buffer.append(newElementName);
		buffer.append("\",\"");
		buffer.append(targetVar);
		buffer.append("\");\n");
		buffer.append("}");

		method.setBody(buffer.toString());
		method.setReturnType("IXml");

		makeHelper(builderInputs, webApp);
	}

	private void makeHelper(BuilderInputs builderInputs, WebApp webApp) {
		// The "RenameHelper" suffix must match the one in the generated body of doBuilderCall.
		String helperName = builderInputs.getString(TransformRenameBuilder.Constants.Name, "") + "RenameHelper";
		// The constructed util is not kept; the next line expects the constructor to have added
		// the helper variable to webApp.
		new BuilderHelperUtil(webApp, helperName, "com.valvatia.builders.webapp.methods.TransformRenameHelper", builderInputs);
		webApp.getVariable(helperName).setHidden(true);
	}

	/**
	 * Builder input names; doBuilderCall reads Name, Variable, ElementToRename, NewElementName and
	 * TargetVariable.
	 */
	public static interface Constants {
		String Name = "Name";
		String Variable = "Variable";
		String ElementToRename = "ElementToRename";
		String NewElementName = "NewElementName";
		String TargetVariable = "TargetVariable";
		String GenerateNewSchema = "GenerateNewSchema";
		String NewSchemaName = "NewSchemaName";
	}

}
