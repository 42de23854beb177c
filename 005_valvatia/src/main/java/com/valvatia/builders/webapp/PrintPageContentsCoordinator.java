/*
 * Manages the inputs of the print-page-contents builder. initializeInputs caches every input
 * definition in defs, shows or hides the print-control inputs, handles the coordinator message and
 * the generated JS function reference, and fills the source page choices. processInputChange
 * compares the changed definition with == against those cached references, so initializeInputs
 * must run first. The AddPrintControl value decides which of the location, label, image and
 * alt-text inputs are visible. The Name value drives both the JS function reference and the
 * message text.
 */
package com.valvatia.builders.webapp;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.webapp.Page;

import java.util.ArrayList;
import java.util.Iterator;

public class PrintPageContentsCoordinator extends WebAppBaseCoordinator {

    /**
     * Filled by initializeInputs; processInputChange identifies the changed input by reference
     * against these fields.
     */
    InputDefinitions defs = new InputDefinitions();


    public String initializeInputs(boolean isNewBuilderCall) {
        defs.name = context.findInputDefinition("Name");
        defs.coordinatorMessage = context.findInputDefinition("CoordinatorMessage");

        defs.sourcePage = context.findInputDefinition("SourcePage");
        defs.sourceElement = context.findInputDefinition("SourceElement");

        defs.addPrintControl = context.findInputDefinition("AddPrintControl");
        defs.printButtonLocation = context.findInputDefinition("PrintButtonLocation");
        defs.printButtonLabel = context.findInputDefinition("PrintButtonLabel");
        defs.image = context.findInputDefinition("Image");
        defs.imageAltText = context.findInputDefinition("ImageAltText");

        defs.closeWindow = context.findInputDefinition("CloseWindow");
        defs.popupHeight = context.findInputDefinition("PopupHeight");
        defs.popupWidth = context.findInputDefinition("PopupWidth");

        defs.generatedJSFunction = context.findInputDefinition("GeneratedJSFunction");

        // This runs before the new-call branch, so for a new builder the message shown for "None"
        // is hidden again straight after.
        setVisibilityForPrintControl();

        // A new builder gets no message, while an existing one rebuilds its JS function reference
        // from the saved Name.
        if (isNewBuilderCall) {
            hideCoordinatorMessage();
        } else {
            setGeneratedJSFunction();
        }
        setChoices();
        return null;
    }


    // Fill the source page choices with the web app's pages and point the
    // source element input at the selected page.
    private void setChoices() {

        Iterator pages = getWebApp().getPages();
        ArrayList pageNamesForChoices = new ArrayList();

        // "AllPages" is added only when the web app has at least one page, so with no pages the
        // choice list stays empty.
        if (pages.hasNext()) {
            pageNamesForChoices.add("AllPages");
        }

        while (pages.hasNext()) {
            Page page = (Page) pages.next();
            String pageName = page.getName();
            pageNamesForChoices.add(pageName);
        }
        // The selected page then narrows the source element input through its "page" argument;
        // with no selection that argument is left as it was.
        defs.sourcePage.setArgument("listDataObject", pageNamesForChoices);
        String selectedPage = defs.sourcePage.getString();

        if (selectedPage != null) {
            defs.sourceElement.setArgument("page", selectedPage);
        }
        
    }


    public boolean processInputChange(DynamicBuilderInputDefinition destInputDef) {

        // A Name change rebuilds the JS function reference but still returns false, because it
        // matches neither check below.
        if (destInputDef == defs.name) {
            setGeneratedJSFunction();
        }
        
        if (destInputDef == defs.addPrintControl) {
            setVisibilityForPrintControl();
            return true;
        }
        if (destInputDef == defs.sourcePage) {
            setChoices();
            return true;
        }
        return false;
    }

    private void setGeneratedJSFunction() {
        // For example, Name "myPrint" yields "${Variables/myPrint_printContentsJSFunction}".
        defs.generatedJSFunction.setString("${Variables/" + defs.name.getString() + "_printContentsJSFunction" + "}");
    }


    private void setVisibilityForPrintControl() {
        String control = defs.addPrintControl.getString();
        // "None" hides every print-control input and shows the message, and "ImageButton" selects
        // the image inputs. Any other value, null included, selects the button or link inputs.
        if ("None".equals(control)) {
            hideAllPrintControlInputs();
            showCoordinatorMessage();
        } else {

            if ("ImageButton".equals(control)) {
                showOnlyImageButtonInputs();
            } else {
                showButtonLinkInputs();
            }
            hideCoordinatorMessage();
        }
    }

    private void showCoordinatorMessage() {
        // With no Name, neither the message text nor its visibility changes.
        if(defs.name.getString() != null) {
            defs.coordinatorMessage.setString(defs.name.getString() + "_printContentsJSFunction");
            defs.coordinatorMessage.setVisible(true);
        }
    }


    private void hideCoordinatorMessage() {
        defs.coordinatorMessage.setVisible(false);
    }

    private void hideAllPrintControlInputs() {
        defs.printButtonLocation.setVisible(false);
        defs.printButtonLabel.setVisible(false);
        defs.image.setVisible(false);
        defs.imageAltText.setVisible(false);
    }

    private void showButtonLinkInputs() {
        defs.printButtonLocation.setVisible(true);
        defs.printButtonLabel.setVisible(true);
        defs.image.setVisible(false);
        defs.imageAltText.setVisible(false);
    }

    private void showOnlyImageButtonInputs() {
        defs.printButtonLocation.setVisible(true);
        defs.printButtonLabel.setVisible(false);
        defs.image.setVisible(true);
        String image = defs.image.getString();
        // A null or empty image is filled with a default print icon path, so a visible image
        // button always has an image.
        if(image == null || image.length() == 0){
            defs.image.setString("/factory/images/tools/print.gif");
        }
        defs.imageAltText.setVisible(true);
    }

    public void terminate() {
        ;
    }

    static class InputDefinitions {
        // Print Page Contents Builder Inputs
        DynamicBuilderInputDefinition coordinatorMessage;
        DynamicBuilderInputDefinition name;
        DynamicBuilderInputDefinition sourcePage;
        DynamicBuilderInputDefinition sourceElement;
        DynamicBuilderInputDefinition addPrintControl;
        DynamicBuilderInputDefinition printButtonLocation;
        DynamicBuilderInputDefinition printButtonLabel;
        DynamicBuilderInputDefinition image;
        DynamicBuilderInputDefinition imageAltText;

        DynamicBuilderInputDefinition closeWindow;
        DynamicBuilderInputDefinition popupHeight;
        DynamicBuilderInputDefinition popupWidth;

        DynamicBuilderInputDefinition generatedJSFunction;

    }

}
