package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.CoordinatorContext;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.text.MessageFormat;

/**
 * Default attribute names per builder type. linkAttributes is the same array as buttonAttributes,
 * so neither may be modified.
 */
public class BaseHTMLCoordinator extends WebAppBaseCoordinator {
	private static final String[] imageAttributes = new String[] { "alt", "width", "height", "border" };
	private static final String[] selectAttributes = new String[] { "size", "class" };
	private static final String[] buttonAttributes = new String[] { "class", "style" };
	private static final String[] linkAttributes = buttonAttributes;
	private static final String[] textInputAttributes = new String[] { "size", "maxlength" };
	private static final String[] noAttributes = new String[0];

	public String initializeInputs(boolean isNewBuilderCall) {
		loadHTMLAttributes(isNewBuilderCall, context, null);
		return null;
	}


	public void terminate() {
		saveHTMLAttributes(context);
	}

	/**
	 * Adds the attribute builder inputs
	 *
	 * @param isNew
	 * @param context
	 * @param defaultAttrs the default attribute names for this builder; null to look them up from the builder ID.
	 */
	public static void loadHTMLAttributes(boolean isNew, CoordinatorContext context, String[] defaultAttrs) {
		// Each element of the HTMLAttributes XML becomes its own visible string input in the
		// HTMLAttributes group. Stored elements are kept, and defaults not yet present are added
		// with empty text.
		final String ATTR_NAME = "HTMLAttributes";

		// read existing XML attributes from builder; if not found, create empty XML
		DynamicBuilderInputDefinition def = context.findInputDefinition(ATTR_NAME);
		IXml attrValues = null;
		if (def == null ||
				((attrValues = def.getXml()) == null))
		{
			attrValues = XmlUtil.create(ATTR_NAME);
		}

		if (defaultAttrs == null) {

			// Look up the builder's type
			BuilderDef builderDef = context.getBuilderDef();
			String builderID = builderDef.getID();

			defaultAttrs = getDefaultAttributeNames(builderID);
		}

		// If the dynamic builder input did not exist, add it
		if (def == null) {
			// Created hidden when the builder does not declare it; it only carries the values
			// between sessions.
			def = context.addInputDefinition(ATTR_NAME, "", "", 1, 2);
			def.setVisible(false);
		}

		// Ensure that all the attributes in the list exist
		for (int i = 0; i < defaultAttrs.length; i++) {
			String name = defaultAttrs[i];
			// Extra stored elements not in the defaults are kept; new defaults are appended after
			// them.
			if (attrValues.findElement(name) == null) {
				// Add a null value to the element
				attrValues.addChildElement(name);
			}
		}


		// Ensure that there is an input def for each attribute in the Vector
		def.setXml(attrValues); // saves XML in dynamic builder input

		MessageFormat msg = new MessageFormat(
			UIRes.res("BaseHTMLCoordinator.Value_for_the_HTML___{0}___attribute_16")
		);
		for (IXml attr = attrValues.getFirstChildElement(); attr != null; attr = attr.getNextSiblingElement())
		{
			String name = attr.getName();
			String value = attr.getText();
			DynamicBuilderInputDefinition attrDef;
			// An input that already exists keeps its current value; XML text is copied only into
			// newly added inputs.
			if ((attrDef = context.findInputDefinition(name)) == null) {
				String prompt = getPromptForAttribute(name);
				String helpText =
					msg.format(new Object[] { name });
				attrDef = context.addInputDefinition(name, prompt, helpText, 0, 1);
				attrDef.setGroupID(ATTR_NAME);
				attrDef.setEditorClassName("com.valvatia.editor.uitools.widgets.BIndirectValue", false);
				attrDef.setVisible(true);
				attrDef.setString(value);
			}
		}
	}

	private static String getPromptForAttribute(String name) {
		// For example, "alt" looks up "BaseHTMLCoordinator.HTMLAttribute_alt".
		String key = "BaseHTMLCoordinator.HTMLAttribute_" + name;
		return Messages.getString(key);
	}

	/**
	 * Copies the attribute input values back into the HTMLAttributes XML.
	 */
	public static void saveHTMLAttributes(CoordinatorContext context) {
		DynamicBuilderInputDefinition attrDefs = context.findInputDefinition("HTMLAttributes");
		if (attrDefs == null) {
			return;
		}

		IXml attrValues = attrDefs.getXml();
		if (attrValues == null) {
			return;
		}
		for  (IXml attr = attrValues.getFirstChildElement(); attr != null; attr = attr.getNextSiblingElement()) {
			String name = attr.getName();
			DynamicBuilderInputDefinition def;
			// Elements with no matching input keep their previous text.
			if ((def = context.findInputDefinition(name)) != null) {
				String value = def.getString();
				attr.setText(value);
			}
		}
		attrDefs.setXml(attrValues); // saves XML
	}

	public static String[] getDefaultAttributeNames(String builderID) {
		// Look up the builder's type
		if ("com.valvatia.builders.webapp.ImageBuilder".equals(builderID))
			return imageAttributes;
		if ("com.valvatia.builders.webapp.ImageButtonBuilder".equals(builderID))
			return imageAttributes;
		if ("com.valvatia.builders.webapp.ButtonBuilder".equals(builderID))
			return buttonAttributes;
		if ("com.valvatia.builders.webapp.LinkBuilder".equals(builderID))
			return linkAttributes;
		if ("com.valvatia.builders.webapp.SelectBuilder".equals(builderID))
			return selectAttributes;
		if ("com.valvatia.builders.webapp.TextInputBuilder".equals(builderID))
			return textInputAttributes;
		// Unknown builders get no defaults, so only attributes already stored appear.
		return noAttributes;
	}

}
