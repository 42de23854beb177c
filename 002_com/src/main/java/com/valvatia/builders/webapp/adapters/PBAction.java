package com.valvatia.builders.webapp.adapters;

import com.valvatia.builders.webapp.adapters.methods.C2AInfo;
import com.valvatia.builderutilities.CodeFormatter;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates an action in a method that fires Property Broker events for each
 * associated output parameter.
 */
public class PBAction extends CooperativePortletSourceBase {

	/**
	 * Marks a parameter whose value is computed inside the action method
	 * instead of being passed in as a link mapping.
	 */
	protected static final String COMPLEX_DATA = "ComplexData";

	protected void handleConstruction() {
		addPropertyBrokerAction(false);
	}

	protected void handleControl(Page page, IXml control) {
		super.handleControl(page, control);
	}

	protected void handleModification() {
		super.handleModification();
	}

	protected void handlePage(Page page) {
		super.handlePage(page);
	}

	protected void handlePostConstruction() {
		super.handlePostConstruction();
	}

	protected void handleValidation() {
        // resave the input wsdl
        String fileName = builderInputs.getString("C2AResource", null);
        C2AEventDeclarationBuilder.saveWsdlDoc(genContext, webApp, fileName);
        // output our event information
        C2AEventDeclarationBuilder.saveEventData(genContext, webApp);
	}

	protected void preprocessControl(Page page, IXml control) {
		super.preprocessControl(page, control);
	}

	/**
	 * Builds the action method and, when related is false, a second method named by
	 * get286ActionName with the same body. Returns the outputs that carry a mapping: related
	 * simple-type outputs keep their mapping, and all others are tagged COMPLEX_DATA. Outputs
	 * without a mapping are left out.
	 */
	protected List addPropertyBrokerAction(boolean related) {

		// get related inputs
		String ns = builderInputs.getString("C2ANamespace", null);
		String caption = builderInputs.getString("C2ACaption", null);
		String description = builderInputs.getString("C2ADescription", null);

		List arrayList = new ArrayList();

		// add the method to fire our events
		Method method286 = null;
		String actionName = getActionName();

		// if not related then check if we will fire a 286 event
		// handler
		if (!related) {
			method286 = webApp.addMethod(get286ActionName());
		}

		// create method
		Method method = webApp.addMethod(actionName);
		method.addImport("com.valvatia.methods.adapters.events.PropertyBrokerManager");
		if (method286 != null)
			method286
					.addImport("com.valvatia.methods.adapters.events.PropertyBrokerManager");

		// add argument for our action name
		addActionName(method);

		// method code
		CodeFormatter cf = new CodeFormatter();
		cf.addLine("{");

		// get or create c2a info
		C2AInfo c2aInfo = C2AInfo.getC2AInfo(webApp);
		// One C2AInfo is kept per webApp. The first action creates it with its own name and
		// namespace, and later actions add to it.
		if (c2aInfo == null) {
			c2aInfo = C2AInfo.createC2AInfo(webApp, actionName, ns);
		}

		// our caption and description need to go to the
		// resource list
		caption = c2aInfo.addResourceValue(caption);
		description = c2aInfo.addResourceValue(description);

		// create action
		C2AInfo.ActionInfo action = c2aInfo.addActionInfo(actionName, caption,
				description);

		// get our outputs
		IXml outputList = builderInputs.getXml("OutputDefinitions", null);
		if (outputList != null) {

			// add each output param
			IXml value = outputList.getFirstChildElement();
			while (value != null) {

				// get our parameters
				String name = value.getText("C2AOutputName");
				String mapping = value.getText("Value");
				String type = value.getText("C2AOutputType");
				// An output with no type is treated as xsd:string.
				if (type == null)
					type = "xsd:string";
				String typeName = value.getText("C2AOutputTypeName");
				String optionalCaption = value.getText("C2AOutputCaption");
				String optionalNS = value.getText("C2AOutputNamespace");

				// An entry without C2AOutputName is skipped completely: it gets no argument, no
				// output parameter and no event.
				if (name != null) {

					// add argument to our method, but only if there is
					// not a mapping
					if (StringUtil.isEmpty(mapping) || !related
							|| !C2AInfo.isSimpleType(type)) {
						if (StringUtil.isEmpty(mapping)) {
							method.addArgument(makeJavaName(name),
									C2AInfo.isStringType(type) ? "String"
											: "Object");
							if (method286 != null)
								method286.addArgument(makeJavaName(name),
										C2AInfo.isStringType(type) ? "String"
												: "Object");
						}
						else {
							C2AInfo.ParameterInfo param = new C2AInfo.ParameterInfo(
									name, type, typeName, optionalCaption,
									StringUtil.isEmpty(optionalNS) ? ns
											: optionalNS, COMPLEX_DATA);
							arrayList.add(param);

							// get the mapping
							String mapName = webApp.generateIndirectReference(
									mapping, C2AInfo.isStringType(type) ? "String"
											: "Object");

							// add local variable
							String mapCode = StringUtil.strcat("    Object ",
									makeJavaName(name), " = ", mapName, ";");
							// The local variable must be named makeJavaName(name), because
							// generateEventCode refers to that name when firing the event.
							cf.addLine(mapCode);
						}
					}
					else {
						C2AInfo.ParameterInfo param = new C2AInfo.ParameterInfo(
								name, type, typeName, optionalCaption,
								StringUtil.isEmpty(optionalNS) ? ns
										: optionalNS, mapping);
						arrayList.add(param);

						// add argument
						method.addArgument(makeJavaName(name), "String");
						if (method286 != null)
							method286.addArgument(makeJavaName(name), "String");
					}

					// add in the output parameter
					optionalCaption = c2aInfo.addResourceValue(optionalCaption);

					C2AInfo.ParameterInfo objParam = action.addOutputParam(
							name, type, typeName, optionalCaption,
							StringUtil.isEmpty(optionalNS) ? ns : optionalNS);
					// Each child under AliasList/top adds one alias, given by its Name and
					// Namespace.
					addAliasInfo(objParam, value);

					// fire our event
					String genCode = generateEventCode(objParam);
					cf.addLine(genCode);
				}

				// get the next sibling
				value = value.getNextSiblingElement();
			}
		}

		// process the currrent page
		cf.addLine("    webAppAccess.processPage(webAppAccess.getCurrentPage());");

		// close method
		cf.addLine("}");

		// add method code
		String methodCode = cf.toString();
		method.setBody(methodCode);

		// set the 286 method body if there is one
		if (method286 != null)
			method286.setBody(methodCode);
		return arrayList;
	}

	private void addAliasInfo(C2AInfo.ParameterInfo objParam, IXml value) {
		IXml aliasParent = value.findElement("AliasList/top");

		if (aliasParent != null) {
			IXml aliasChild = aliasParent.getFirstChildElement();
			while (aliasChild != null) {
				objParam.addAliasInfo(aliasChild.getText("Name"), aliasChild
						.getText("Namespace"));
				aliasChild = aliasChild.getNextSiblingElement();
			}
		}
	}

	protected void addActionName(Method method) {
		method.addArgument("actionName", "String");
	}

	/**
	 * The event is fired under the raw output name, but its value is the argument or local named
	 * makeJavaName of that name. Both must be built the same way.
	 */
	protected String generateEventCode(C2AInfo.ParameterInfo objParam) {
		return StringUtil
				.strcat(
						"    PropertyBrokerManager.fireEvent(webAppAccess, \"",
						objParam.getName(),
						"\", null, "+ makeJavaName(objParam.getName())+ ");");
	}
}
