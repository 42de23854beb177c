/*
 * Sets up and updates the Excel Export builder dialog. initializeInputs looks up each input
 * definition by name into a shared holder, then applies visibility and choice lists.
 * processInputChange reruns those steps when a relevant input changes and reports whether the UI
 * must refresh. Visibility follows two selectors, the button control kind and the data provider
 * type; initializeInputs must run first, since the holder's fields start null.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.webapp.Page;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Helps the Excel Export dialog initialize.
 * Alters the visibility of inputs based on the value of the addButtonControl input.
 * Populates the choice boxes based on all the data known thus far.
 */
public class ExcelExportCoordinator extends WebAppBaseCoordinator {
	
	/**
	 * Shared by every method; filled only by initializeInputs.
	 */
	InputDefinitions defs = new InputDefinitions();
	

	/**
	 * Lookups must come before setVisiblity and setChoices, since both read these fields. Always
	 * returns null.
	 */
	public String initializeInputs(boolean isNewBuilderCall) {
		defs.name = context.findInputDefinition("Name");
		defs.addButtonControl = context.findInputDefinition("AddButtonControl");
		defs.buttonLocation = context.findInputDefinition("ButtonLocation");
		defs.buttonLabel = context.findInputDefinition("ButtonLabel");
		defs.buttonImage = context.findInputDefinition("ButtonImage");
		defs.imageAltText = context.findInputDefinition("ImageAltText");

		defs.dataProviderType = context.findInputDefinition("DataProviderType");
		defs.pageSourceData = context.findInputDefinition("PageSourceData");
		defs.pageElementSourceData = context.findInputDefinition("PageElementSourceData");
		defs.indirectSourceData = context.findInputDefinition("IndirectSourceData");
		defs.tableElementNames = context.findInputDefinition("TableElementNames");
		setVisiblity();
		setChoices();
		return null;
	}

	/**
	 * Matches by identity against the stored definitions. A dataProviderType change triggers both
	 * refreshes; a buttonLabel change returns false.
	 */
	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		boolean updateUI = false;

		if (changed == defs.dataProviderType || changed == defs.addButtonControl) {
			setVisiblity();
			updateUI = true;
		}

		if (changed == defs.dataProviderType || changed == defs.pageSourceData) {
			setChoices();
			updateUI = true;
		}
		
		return updateUI;
	}
	
	public void terminate() {
	}
	
	protected void setVisiblity() {
		String addButtonControl = defs.addButtonControl.getString();
		// Any other value, including null, hides all four button inputs.
		boolean addButton = "Button".equals(addButtonControl);
		boolean addImageButton = "ImageButton".equals(addButtonControl);
		boolean addLink = "Link".equals(addButtonControl);

		defs.buttonImage.setVisible(addImageButton);
		// The default image is filled in only when none is set, so a chosen image is kept.
		if (addImageButton && defs.buttonImage.getString() == null) {
			defs.buttonImage.setString("/factory/images/tools/excel.gif");
		}
		defs.imageAltText.setVisible(addImageButton);
		defs.buttonLabel.setVisible(addButton || addLink);
		defs.buttonLocation.setVisible(addButton || addImageButton || addLink);

		String dataProviderType = defs.dataProviderType.getString();
		// Any other provider type hides all four source inputs.
		boolean usePageLocation = "PageElement".equals(dataProviderType);
		boolean useIndirect = "IndirectReference".equals(dataProviderType);
		defs.pageSourceData.setVisible(usePageLocation);
		defs.pageElementSourceData.setVisible(usePageLocation);
		defs.indirectSourceData.setVisible(useIndirect);
		defs.tableElementNames.setVisible(useIndirect);
	}
	
	protected void setChoices() {
		String dataProviderType = defs.dataProviderType.getString();
		boolean usePageLocation = "PageElement".equals(dataProviderType);
		String pageName = defs.pageSourceData.getString();

		// Choices are built only for PageElement; otherwise earlier arguments are left as they
		// were.
		if (usePageLocation) {
			Iterator pages = getWebApp().getPages();
			List pageNames = new ArrayList();
			
			while(pages.hasNext()) {
				pageNames.add(((Page)pages.next()).getName());
			}
			defs.pageSourceData.setArgument("listDataObject", pageNames);
			// Passes the chosen page so the element input can list that page's elements; skipped
			// until a page is picked.
			if (pageName != null) {
				defs.pageElementSourceData.setArgument("page", pageName);
			}
		}
	}

	static class InputDefinitions {
		DynamicBuilderInputDefinition name;

		DynamicBuilderInputDefinition dataProviderType;
		DynamicBuilderInputDefinition addButtonControl;
		DynamicBuilderInputDefinition buttonLocation;
		DynamicBuilderInputDefinition buttonLabel;
		DynamicBuilderInputDefinition buttonImage;
		DynamicBuilderInputDefinition imageAltText;

		DynamicBuilderInputDefinition pageSourceData;
		DynamicBuilderInputDefinition pageElementSourceData;
		DynamicBuilderInputDefinition indirectSourceData;
		DynamicBuilderInputDefinition tableElementNames;		
		
	}
	
}
