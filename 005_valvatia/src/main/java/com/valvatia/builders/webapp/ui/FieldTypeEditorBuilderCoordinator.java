/*
 * Drives the inputs of a field type editor builder. FieldMapperName lists mapper names taken from
 * web app variable names, and Field lists the item names in the chosen mapper's mappings XML.
 * FormatExpression, ValidateExpression and TranslateExpression list what the class named in
 * FormatterClass returns. initializeInputs fills all of these from the saved inputs, and
 * processInputChange refreshes them when FieldMapperName or FormatterClass changes. The mapper's
 * FormType decides whether the validation inputs appear.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.methods.IInputFieldFormatter;
import com.valvatia.util.IXml;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FieldTypeEditorBuilderCoordinator extends WebAppBaseCoordinator {

	public String initializeInputs(boolean isNewBuilderCall) {

		WebApp webApp = getWebApp();
		DynamicBuilderInputDefinition fieldMapperSelectionDef = context.findInputDefinition("FieldMapperName");

		List fmList = null;
		fmList = getFieldMappers(webApp);
		fieldMapperSelectionDef.setArgument("ListDataObject", fmList);
		DynamicBuilderInputDefinition fieldSelectionDef = context.findInputDefinition("Field");
		String fieldValue = fieldSelectionDef.getString();
		// The Field list is rebuilt only when both a mapper and a field are saved. SelectItem then
		// marks the saved field in the new list.
		if (fieldMapperSelectionDef.getString() != null && fieldMapperSelectionDef.getString().length() > 0
				&& fieldValue != null && fieldValue.length() > 0) {
			updateDynamicItemsForMappers(fieldMapperSelectionDef);
			fieldSelectionDef.setArgument("SelectItem", fieldValue);
		}

		DynamicBuilderInputDefinition fcDefinition = context.findInputDefinition("FormatterClass");
		String vValue = fcDefinition.getString();
		// An empty class name still passes this check, and it clears the three expression lists.
		if (vValue != null) {
			updateDynamicActionExpressions(fcDefinition);
		}
		return null;
	}

	/**
	 * A variable named "Orders_FieldMapperHelper" adds "Orders". A name starting with the suffix
	 * is skipped, since indexOf must be above 0.
	 */
	private List getFieldMappers(WebApp webApp) {
		ArrayList list = new ArrayList();
		Iterator variables = webApp.getVariables();
		while (variables.hasNext()) {
			Variable v = (Variable) variables.next();
			String vName = v.getName();
			if (vName != null && vName.indexOf("_FieldMapperHelper") > 0) {
				String fmName = vName.substring(0, vName.indexOf("_FieldMapperHelper"));
				list.add(fmName);
			}
		}
		return list;
	}

	private void updateDynamicItemsForMappers(DynamicBuilderInputDefinition fmDefinition) {
		ArrayList list = new ArrayList();
		String fmName = fmDefinition.getString();
		WebApp webApp = getWebApp();
		// The mapping variable is the mapper name plus "_FieldMappings", for example
		// "Orders_FieldMappings". A missing one leaves the Field list empty; it must hold XML.
		Variable mappings = webApp.getVariable(fmName + "_" + "FieldMappings");
		if (mappings == null) {
			context.findInputDefinition("Field").setArgument("ListDataObject", list);
			return;
		}
		IXml mappingsIXml = (IXml) mappings.getValue();
		// Each child element contributes its text at field-item/item-name, which may be null if
		// that path is absent.
		for (IXml child = mappingsIXml.getFirstChildElement(); child != null; child = child.getNextSiblingElement()) {
			String tagName = child.getText("field-item/item-name");
			list.add(tagName);
		}
		DynamicBuilderInputDefinition fieldSelectionDef = context.findInputDefinition("Field");
		fieldSelectionDef.setArgument("ListDataObject", list);

		// Only a mapper with a mappings variable reaches this, so a missing one leaves the
		// validation inputs' visibility as it was.
		String mapperType = (String) mappings.getProperty("FormType");
		toggleExpressionDisplays(mapperType);

	}

	private void updateDynamicActionExpressions(DynamicBuilderInputDefinition fcDefinition) {
		String formatterClassName = fcDefinition.getString();
		if (formatterClassName == null || formatterClassName.length() == 0) {
			DynamicBuilderInputDefinition fExpressionsDef = context
					.findInputDefinition("FormatExpression");
			fExpressionsDef.setArgument("ListDataObject", new ArrayList());
			fExpressionsDef = context.findInputDefinition("ValidateExpression");
			fExpressionsDef.setArgument("ListDataObject", new ArrayList());
			fExpressionsDef = context.findInputDefinition("TranslateExpression");
			fExpressionsDef.setArgument("ListDataObject", new ArrayList());
		} else {
			// The class is loaded with ServiceClassLoader, built with its no-argument constructor,
			// and must implement IInputFieldFormatter. Any failure is printed to standard error,
			// and lists set before the failure stay as they were.
			try {
				ClassLoader cl = ServiceClassLoader.getInstance();
				Class cls = cl.loadClass(formatterClassName);
				IInputFieldFormatter obj = (IInputFieldFormatter) cls.newInstance();
				DynamicBuilderInputDefinition fExpressionsDef = context
						.findInputDefinition("FormatExpression");
				fExpressionsDef.setArgument("ListDataObject", obj.getFormatExpressionList());
				fExpressionsDef = context.findInputDefinition("ValidateExpression");
				fExpressionsDef.setArgument("ListDataObject", obj.getValidateExpressionList());
				fExpressionsDef = context.findInputDefinition("TranslateExpression");
				fExpressionsDef.setArgument("ListDataObject", obj.getTranslateExpressionList());
			} catch (Throwable e) {
				System.err.println(e);
			}
		}
	}

	public boolean processInputChange(DynamicBuilderInputDefinition changed) {

		// An empty mapper name clears the Field list without touching expression visibility.
		// Inputs other than the two handled here return false.
		if (changed.getName().equals("FieldMapperName")) {
			String fmName = changed.getString();
			if (fmName == null || fmName.length() == 0) {
				context.findInputDefinition("Field").setArgument("ListDataObject", new ArrayList());
				return true;
			}
			updateDynamicItemsForMappers(changed);
			return true;
		}
		if (changed.getName().equals("FormatterClass")) {
			updateDynamicActionExpressions(changed);
			return true;
		}
		return false;
	}

	/**
	 * ValidateExpression's visibility stands for all three inputs, which change together. The
	 * method returns true only when they were changed, so "ViewForm" hides them once and any other
	 * type shows them once.
	 */
	public boolean toggleExpressionDisplays(String mapperType){
		boolean returnValue = false;
		DynamicBuilderInputDefinition vDef = context.findInputDefinition("ValidateExpression");
		DynamicBuilderInputDefinition rDef = context.findInputDefinition("Required");
		DynamicBuilderInputDefinition tDef = context.findInputDefinition("TranslateExpression");

		// If this is a view form field mapper, set Validate, Required and
		// Translate hidden otherwise visible.
		if (mapperType.equals("ViewForm")) {
			if (vDef.isVisible()) {
				vDef.setVisible(false);
				rDef.setVisible(false);
				tDef.setVisible(false);
				returnValue = true;
			}
		} else if (!vDef.isVisible()) {
			vDef.setVisible(true);
			rDef.setVisible(true);
			tDef.setVisible(true);
			returnValue = true;
		}
		return returnValue;
	}

}
