/*
 * Shows the "XMLType" input only when the "ReturnType" string is an XML type according to
 * MethodImpl.isIXml. When it is shown and empty, it is filled with UNTYPED_XML. UNTYPED_XML is
 * also passed to XMLType as its built-in choice. This check runs after the superclass's init and
 * after each superclass change handling, and processInputChange always returns true.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.api.Method;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.structures.MethodImpl;

public class MethodCoordinator extends WebAppBaseCoordinator {

	public static String UNTYPED_XML = Messages.getString("MethodCoordinator.0");
	/**
	 * Stays null when the builder has no XMLType input, and then all updates are skipped.
	 * ReturnType must exist whenever XMLType does, because it is read without a null check.
	 */
	private DynamicBuilderInputDefinition xmlTypeDef = null;
	private DynamicBuilderInputDefinition returnTypeDef = null;

	public MethodCoordinator() {
	}

	@Override
	public String initializeInputs(boolean isNewBuilderCall) {
		String result = super.initializeInputs(isNewBuilderCall);
		xmlTypeDef = context.findInputDefinition("XMLType");
		returnTypeDef = context.findInputDefinition("ReturnType");
		if (xmlTypeDef != null) {
			xmlTypeDef.setArgument("builtIns", UNTYPED_XML);
			updateXmlTypeDef();
		}
		return result;
	}

	private void updateXmlTypeDef() {
		String returnType = returnTypeDef.getString();
		boolean isXml = MethodImpl.isIXml(returnType);
		xmlTypeDef.setVisible(isXml);
		// A non-empty XML type already chosen is kept, and only an empty one gets the UNTYPED_XML
		// default.
		if (isXml && StringUtil.isEmpty(xmlTypeDef.getString())) {
			xmlTypeDef.setString(UNTYPED_XML);
		}
	}

	@Override
	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		super.processInputChange(changed);
		if (xmlTypeDef != null) {
			updateXmlTypeDef();
		}
		return true;
	}

	private static interface FIELDS extends Method.BuilderStaticValues {
	}

}
