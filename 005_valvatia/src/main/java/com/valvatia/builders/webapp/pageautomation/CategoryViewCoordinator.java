package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.VisualIterator;
import com.valvatia.editor.Coordinator;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

/**
 * Coordinator for the CategoryViewBuilder.
 */

public class CategoryViewCoordinator extends WebAppBaseCoordinator {

	/* (non-Javadoc)
	 * @see com.valvatia.editor.uitools.coordinator.BaseGetCoordinator#initializeInputs(boolean)
	 */
	@Override
	public String initializeInputs(boolean isNewBuilderCall) {

		// _DataType is forced to Date on every open and run through processInputChange like a user
		// edit.
		DynamicBuilderInputDefinition def = context.findInputDefinition("_DataType");
		if (def != null) {
			def.setString("Date");
			((Coordinator) context).processInputChange(def);
		}

		def = context.findInputDefinition("DataCategorization");
		if (def != null) {
			if (def.getString() == null || def.getString().length() == 0) {
				// This is so that the default value is correctly set to "None".
				def.setString("None");
			}
		}

		// A new builder call always rebuilds both lists. An existing one keeps any non-empty list.
		setCategoryList(isNewBuilderCall);

		// Runs after the lists are set so the Date check reads the current categorization types.
		showHide();

		return null;  // return null to indicate no error
	}


	/* (non-Javadoc)
	 * @see com.valvatia.editor.uitools.coordinator.BaseGetCoordinator#processInputChange(com.valvatia.generation.DynamicBuilderInputDefinition)
	 */
	@Override
	public boolean processInputChange(DynamicBuilderInputDefinition def) {


		// A null input changes nothing but is still reported as handled.
		if (def != null) {
			// This is so that changing the category list when the field path changes works.
			setCategoryList(def.getName().equals("Field"));
			showHide();
		}
		return true;
	}

	/**
	 * This function sets the list of categories that will appear in the builder UI.  The list
	 *  is from all of the non-hidden children of the container named by the Field input.
	 * If the list presently has values, no update occurs.
	 * @param forceUpdate   If this parameter is set to true, the input is changed no matter what
	 *
	 */
	private void setCategoryList(boolean forceUpdate) {

		String fieldPath = null;
		DynamicBuilderInputDefinition def = context.findInputDefinition("Field");
		if (def != null) {
			fieldPath = def.getString();
		}
		else {
			// With no Field input, or with a null path, both lists stay as they are.
			return;
		}

		if (fieldPath != null) {
			AutomationHelper helper = new AutomationHelper(getWebApp());
			Element element = helper.findElement(fieldPath);
			// Also returns when the path finds nothing, since null is not a Container.
			if (!(element instanceof Container)) {
				return;
			}
			Container container = (Container) element;
			def = context.findInputDefinition("CategoryList");
			if (forceUpdate || (def.getXml() == null || def.getXml().getFirstChildElement() == null)) {
				// Only make the list if user hasn't already.
				def.setXml(makeTagsForCategories(container, "Normal"));
			}
			// Rebuilt under the same rule as CategoryList, with every type defaulting to
			// CaseSensitive.
			def = context.findInputDefinition("CategorizationTypes");
			if ( forceUpdate ||(def.getXml() == null || def.getXml().getFirstChildElement() == null)) {
				def.setXml(makeTagsForCategories(container, "CaseSensitive"));
			}

		}
	}

	/**
	 * Builds one Field entry per visible child, in VisualIterator order, each with the given type.
	 * For example, visible child a and hidden child b with "Normal" give a single Field with Name
	 * a and Type Normal.
	 */
	private IXml makeTagsForCategories(Container container, String defaultValue) {

		IXml fields = XmlUtil.create("Fields");
		VisualIterator i = new VisualIterator(container);
		while (i.hasNext()) {
			Element childElement = i.next();
			// Skip hidden elements
			if (childElement.getDisplayMode() == 0) {
				continue;
			}
			IXml field = fields.addChildElement("Field");
			field.setText("Name", childElement.getName());
			field.setText("Type", defaultValue);
		}
		return fields;
	}

	/**
	 * This function sets whether certain input parameters are visible based on user actions.
	 *
	 */
	private void showHide() {

		// This function sets ensures that a user can not see the mappings for a category unless the
		// UseExplicitCategoryRows property is set to false.
		DynamicBuilderInputDefinition useExplicitCategories = context.findInputDefinition("UseExplicitCategoryRows");
		// Hidden by default when UseExplicitCategoryRows is absent.
		boolean categoryListVisible = false;
		if (useExplicitCategories != null) {
			categoryListVisible = !useExplicitCategories.getBoolean();
		}
		DynamicBuilderInputDefinition def = context.findInputDefinition("CategoryList");
		if (def != null) {
			def.setVisible(categoryListVisible);
		}

		// This code sets ensures that the categorization types are only shown when the mode is set to Method or Auto.
		boolean showColumnCategorizationValues = false;

		def = context.findInputDefinition("DataCategorization");
		// A null mode or any other mode, including None, hides the types.
		showColumnCategorizationValues = ("Method".equals(def.getString()) || "Auto".equals(def.getString()));
		def = context.findInputDefinition("CategorizationTypes");
		def.setVisible(showColumnCategorizationValues);

		// This code sets ensures that the date info is only shown when  there is a column that has type Date.
		boolean showDateInfo = showColumnCategorizationValues;
		// Date info needs at least one field typed Date. The first match ends the search.
		if (showColumnCategorizationValues) {
			boolean foundDate = false;
			IXml types = context.findInputDefinition("CategorizationTypes").getXml();
			if (types != null) {
				for (IXml field = types.getFirstChildElement(); field != null; field = field.getNextSiblingElement()) {
					if ("Date".equals(field.getText("Type"))) {
						foundDate = true;
						break;
					}
				}
			}
			if (!foundDate) {
				showDateInfo = false;
			}
		}
		def = context.findInputDefinition("DateFormat");
		def.setVisible(showDateInfo);
		def  = context.findInputDefinition("DateSample");
		def.setVisible(showDateInfo);
	}
}
