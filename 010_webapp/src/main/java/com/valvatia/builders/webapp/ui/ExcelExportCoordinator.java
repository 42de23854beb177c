/*
 * Drives the editor inputs of an Excel export builder. initializeInputs looks each input
 * definition up once and stores it in a holder, then recomputes which inputs are visible and which
 * page choices are offered. processInputChange reruns only the steps that the changed input
 * affects and returns true when either step ran. Both steps read the holder, so initializeInputs
 * has to run before any change is processed.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.webapp.Page;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExcelExportCoordinator extends WebAppBaseCoordinator {

    /**
     * The holder's fields stay null until initializeInputs fills them from the builder context.
     */
    InputDefinitions    defs               = new InputDefinitions();

    @Override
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

    @Override
    public boolean processInputChange(DynamicBuilderInputDefinition changed) {
    	boolean updateUI = false;

    	// changed is compared by reference with the definitions stored at initialization. A
    	// DataProviderType change matches both tests, so it reruns visibility and choices.
    	if ( changed == defs.dataProviderType || changed == defs.addButtonControl ) {
    		setVisiblity();
    		updateUI = true;
    	}

    	if ( changed == defs.dataProviderType || changed == defs.pageSourceData ) {
    		setChoices();
    		updateUI = true;
    	}

        return updateUI;
    }

    public void terminate() {
    }

    protected void setVisiblity() {

        {
        	String addButtonControl = defs.addButtonControl.getString();

        	// A null or unrecognised control value makes all three flags false, which hides every
        	// button-related input. For example, "ImageButton" shows the image, alt text and
        	// location, and hides the label.
        	boolean addButton = "Button".equals(addButtonControl);
        	boolean addImageButton =  "ImageButton".equals(addButtonControl);
        	boolean addLink = "Link".equals(addButtonControl);

        	defs.buttonImage.setVisible(addImageButton);
        	// The default image is set only when none is stored, so an image the user picked
        	// survives later visibility passes.
        	if ( addImageButton && defs.buttonImage.getString() == null )
        		defs.buttonImage.setString("/factory/images/tools/excel.gif");

        	defs.imageAltText.setVisible(addImageButton);

        	defs.buttonLabel.setVisible(addButton||addLink);

        	defs.buttonLocation.setVisible(addButton||addImageButton||addLink);
        }

        {
            String dataProviderType = defs.dataProviderType.getString();

            // Only "PageElement" and "IndirectReference" show any source inputs; any other value,
            // including null, hides all four.
            boolean usePageLocation = "PageElement".equals(dataProviderType);
            boolean useIndirect = "IndirectReference".equals(dataProviderType);

            defs.pageSourceData.setVisible(usePageLocation);
            defs.pageElementSourceData.setVisible(usePageLocation);

            defs.indirectSourceData.setVisible(useIndirect);
            defs.tableElementNames.setVisible(useIndirect);
        }
    }

    protected void setChoices() {
        String dataProviderType = defs.dataProviderType.getString();

        boolean usePageLocation = "PageElement".equals(dataProviderType);

    	String pageName = defs.pageSourceData.getString();

        // Outside PageElement mode the page arguments are left as they were, not cleared.
        if ( usePageLocation ) {
	        Iterator pages = getWebApp().getPages();
	        List pageNames = new ArrayList();

	        while (pages.hasNext())
	        	pageNames.add(((Page)pages.next()).getName());

	        defs.pageSourceData.setArgument("listDataObject", pageNames);
			// The page argument is set only when a page is chosen; a null page name leaves any
			// earlier argument in place.
			if ( pageName != null )
				defs.pageElementSourceData.setArgument("page", pageName);
        }

    }

    static class InputDefinitions {

        DynamicBuilderInputDefinition	name;
        DynamicBuilderInputDefinition	dataProviderType;
        DynamicBuilderInputDefinition	addButtonControl;
        DynamicBuilderInputDefinition	buttonLocation;
        DynamicBuilderInputDefinition	buttonLabel;
        DynamicBuilderInputDefinition	buttonImage;
        DynamicBuilderInputDefinition	imageAltText;
        DynamicBuilderInputDefinition	pageSourceData;
        DynamicBuilderInputDefinition	pageElementSourceData;
        DynamicBuilderInputDefinition	indirectSourceData;
        DynamicBuilderInputDefinition	tableElementNames;
    }
}
