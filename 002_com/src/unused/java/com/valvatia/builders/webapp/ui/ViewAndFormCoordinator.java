/*
 * Drives the editor inputs of a builder call whose inputs describe a view page, a detail page
 * reached from a link column, an input page and an update page. initializeInputs looks up every
 * input definition by name into the shared myDefs holder, then rebuilds three kinds of derived
 * state: the sample-page message, the link-column choices and the visibility and required flags.
 * processInputChange reruns only the parts affected by the changed input. Every other method reads
 * myDefs, so initializeInputs must run first.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.ViewAndFormBuilder;
import com.valvatia.builders.webapp.pageautomation.AutomationHelper;
import com.valvatia.builders.webapp.pageautomation.DataPageCoordinator;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.util.DataServiceUtils;
import com.valvatia.xml.schema.ElementPathData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Both initializeInputs and processInputChange call the superclass version before adding handling
 * for this builder's own inputs.
 */
public class ViewAndFormCoordinator extends WebAppBaseCoordinator {

    /**
     * Holds one input definition per builder input. The fields are package-private and are filled
     * only by initializeInputs. The code checks a few of them (the input and detail HTML
     * templates, createUpdatePage, updateMethod) for null before use.
     */
    public static class InputDefinitions {
        DynamicBuilderInputDefinition name;
        DynamicBuilderInputDefinition viewVariable;
        DynamicBuilderInputDefinition viewMethod;
        DynamicBuilderInputDefinition viewPageURL;
        DynamicBuilderInputDefinition viewPageHTMLTemplate;
        DynamicBuilderInputDefinition viewPageUIFromSchema;
        DynamicBuilderInputDefinition viewBackButtonLabel;
        DynamicBuilderInputDefinition enableDataPaging;
        DynamicBuilderInputDefinition rowsPerPage;
        DynamicBuilderInputDefinition createColumnLink;
        DynamicBuilderInputDefinition linkColumn;
        DynamicBuilderInputDefinition linkActionChoice;
        DynamicBuilderInputDefinition linkAction;
        DynamicBuilderInputDefinition linkText;
        DynamicBuilderInputDefinition detailPageURL;
        DynamicBuilderInputDefinition detailPageHTMLTemplate;
        DynamicBuilderInputDefinition detailPageUIFromSchema;
        DynamicBuilderInputDefinition detailMethod;
        DynamicBuilderInputDefinition detailVariable;
        DynamicBuilderInputDefinition detailBackButton;
        DynamicBuilderInputDefinition createInputPage;
        DynamicBuilderInputDefinition inputPageVariable;
        DynamicBuilderInputDefinition inputPageURL;
        DynamicBuilderInputDefinition inputPageHTMLTemplate;
        DynamicBuilderInputDefinition inputPageUIFromSchema;
        DynamicBuilderInputDefinition inputSubmitText;
        DynamicBuilderInputDefinition insertInputPage;
        DynamicBuilderInputDefinition createMain;
        DynamicBuilderInputDefinition createSampleInputPage;
        DynamicBuilderInputDefinition createSampleViewPage;
        DynamicBuilderInputDefinition createSampleDetailsPage;
        DynamicBuilderInputDefinition createSampleMessage;
        DynamicBuilderInputDefinition enableInputValidation;
        DynamicBuilderInputDefinition createUpdatePage;
        DynamicBuilderInputDefinition updateMethod;
        DynamicBuilderInputDefinition updatePageVariable;
        DynamicBuilderInputDefinition updatePageURL;
        DynamicBuilderInputDefinition enableUpdateValidation;
        DynamicBuilderInputDefinition updateSuccessAction;
        DynamicBuilderInputDefinition updateLinkText;
        DynamicBuilderInputDefinition updateCancelText;
        DynamicBuilderInputDefinition updateSubmitText;
        DynamicBuilderInputDefinition updateAutoInitializeData;
        DynamicBuilderInputDefinition updateInitialData;
    }

    /**
     * One holder per coordinator instance, refilled on each initializeInputs call, so references
     * from an earlier call are replaced.
     */
    InputDefinitions myDefs = new InputDefinitions();
  
    /**
     * Link action choices that show the detail page inputs. Of these, "dataservice" also shows the
     * detail method and variable inputs.
     */
    private static final List showDetailPageLookup = Arrays.asList(new String[] {"rowdata", "dataservice"});
 
	/**
	 * Always returns null. The order matters: the superclass is initialized first, the lookups
	 * fill myDefs, and only then can the refresh methods read the inputs.
	 */
	public String initializeInputs(boolean isNewBuilderCall) {
		super.initializeInputs(isNewBuilderCall);

        myDefs.name = context.findInputDefinition("Name");
        myDefs.viewVariable = context.findInputDefinition("ViewVariable");
        myDefs.viewMethod = context.findInputDefinition("ViewMethod");
        myDefs.viewPageURL = context.findInputDefinition("ViewPageURL");
        myDefs.viewPageHTMLTemplate = context.findInputDefinition("ViewPageHTMLTemplate");
        myDefs.viewPageUIFromSchema = context.findInputDefinition("ViewPageUIFromSchema");
        myDefs.viewBackButtonLabel = context.findInputDefinition("ViewPageBackButtonText");
        myDefs.enableDataPaging = context.findInputDefinition("EnableDataPaging");
        myDefs.rowsPerPage = context.findInputDefinition("RowsPerPage");
        myDefs.createColumnLink = context.findInputDefinition("CreateColumnLink");
        myDefs.linkColumn = context.findInputDefinition("LinkColumn");
        myDefs.linkAction = context.findInputDefinition("LinkAction");
        myDefs.linkText = context.findInputDefinition("LinkText");
        myDefs.linkActionChoice = context.findInputDefinition("LinkActionChoice");
        myDefs.detailPageURL = context.findInputDefinition("DetailPageURL");
        myDefs.detailPageHTMLTemplate = context.findInputDefinition("DetailPageHTMLTemplate");
        myDefs.detailPageUIFromSchema = context.findInputDefinition("DetailPageUIFromSchema");
        myDefs.detailMethod = context.findInputDefinition("DetailsMethod");
        myDefs.detailVariable = context.findInputDefinition("DetailsVariable");
        myDefs.detailBackButton = context.findInputDefinition("DetailPageBackButtonText");
        myDefs.createInputPage = context.findInputDefinition("CreateInputPage");
        myDefs.inputPageVariable = context.findInputDefinition("InputPageVariable");
        myDefs.inputPageURL = context.findInputDefinition("InputPageURL");
        myDefs.inputPageHTMLTemplate = context.findInputDefinition("InputPageHTMLTemplate");
        myDefs.inputPageUIFromSchema = context.findInputDefinition("InputPageUIFromSchema");
        myDefs.inputSubmitText = context.findInputDefinition("InputSubmitText");
        myDefs.insertInputPage = context.findInputDefinition("InsertInputPage");
        myDefs.createMain = context.findInputDefinition("CreateMain");
        myDefs.createSampleInputPage = context.findInputDefinition("CreateSampleInputPage");
        myDefs.createSampleViewPage = context.findInputDefinition("CreateSampleViewPage");
        myDefs.createSampleDetailsPage = context.findInputDefinition("CreateSampleDetailsPage");
        myDefs.createSampleMessage = context.findInputDefinition("CreateSampleMessage");
        myDefs.enableInputValidation = context.findInputDefinition("EnableInputValidation");
        myDefs.createUpdatePage = context.findInputDefinition("CreateUpdatePage");
        myDefs.updateMethod = context.findInputDefinition("UpdateMethod");
        myDefs.updatePageVariable = context.findInputDefinition("UpdatePageVariable");
        myDefs.updatePageURL = context.findInputDefinition("UpdatePageURL");
        myDefs.enableUpdateValidation = context.findInputDefinition("EnableUpdateValidation");
        myDefs.updateSuccessAction = context.findInputDefinition("UpdateSuccessAction");
        myDefs.updateLinkText = context.findInputDefinition("UpdateLinkText");
        myDefs.updateCancelText = context.findInputDefinition("UpdateCancelText");
        myDefs.updateSubmitText = context.findInputDefinition("UpdateSubmitText");
        myDefs.updateAutoInitializeData = context.findInputDefinition("UpdateAutoInitializeData");
        myDefs.updateInitialData = context.findInputDefinition("UpdateInitialData");

        // Done only for a new builder call. The view template field is always initialized here,
        // while the input and detail template fields are skipped when their definitions were not
        // found.
        if (isNewBuilderCall) {
            DataPageCoordinator.initializeHTMLTemplateFileField("ViewPageHTMLTemplate", context);
            if (myDefs.inputPageHTMLTemplate != null)
                DataPageCoordinator.initializeHTMLTemplateFileField("InputPageHTMLTemplate", context);
            if (myDefs.detailPageHTMLTemplate != null)
                DataPageCoordinator.initializeHTMLTemplateFileField("DetailPageHTMLTemplate", context);
        }
        // A null string means no value is stored, so automatic initialization defaults to on. As a
        // result, updateVisibility keeps updateInitialData hidden until the user turns it off.
        if (myDefs.updateAutoInitializeData.getString() == null) {
            myDefs.updateAutoInitializeData.setBoolean(true);
        }
        // These rebuild everything derived from the current values: the sample-file message, the
        // linkColumn choice list, and which inputs are visible or required.
        manageHtmlGenButtons();
        updateLinkChoices();
        updateVisibility();

        return null;
    }

	/**
	 * Returns the superclass result, but forces true whenever one of the inputs handled here
	 * changed.
	 */
	public boolean processInputChange(DynamicBuilderInputDefinition inputDef) {
        boolean retval = super.processInputChange(inputDef);
        // The column choices come from the view variable's schema, so the selected link column is
        // cleared before the list is rebuilt. Visibility is not recomputed for this input.
        if (inputDef == myDefs.viewVariable) {
            myDefs.linkColumn.setString("");
            updateLinkChoices();
            retval = true;
        } else if (inputDef == myDefs.viewMethod) {
            myDefs.linkColumn.setString("");
            updateLinkChoices();
            updateVisibility();
            retval = true;
        } else if (inputDef == myDefs.enableDataPaging || inputDef == myDefs.createInputPage
                || inputDef == myDefs.createUpdatePage || inputDef == myDefs.updateMethod
                || inputDef == myDefs.updateAutoInitializeData || inputDef == myDefs.createColumnLink
                || inputDef == myDefs.linkActionChoice || inputDef == myDefs.detailMethod) {
            updateVisibility();
            retval = true;
        } else if (inputDef == myDefs.createSampleInputPage
                || inputDef == myDefs.createSampleViewPage
                || inputDef == myDefs.createSampleDetailsPage) {
            // Reads the editor's raw text. ".html" is appended to a non-empty name when no dot
            // follows the last separator: "view" becomes "view.html", while "view.htm" is kept.
            String filename = inputDef.getInputEditor().getStringData();
            // The check uses the platform separator. For example, with '/' as the separator,
            // "dir.v2/view" has its last '.' at 3 and its last '/' at 6, so it becomes
            // "dir.v2/view.html".
            if (filename != null && filename.length() > 0
                    && filename.lastIndexOf('.') <= filename.lastIndexOf(File.separatorChar)) {
                filename += ".html";
            }
            // The normalized name is written back to the input, and the message listing the sample
            // files is then rebuilt from it.
            inputDef.setString(filename);
            manageHtmlGenButtons();
            retval = true;
        }
        return retval;
    }

	/**
	 * Recomputes every flag from scratch on each call, so no earlier visibility state is relied
	 * on, except the three schema inputs at the end.
	 */
	private void updateVisibility() {
        boolean usingDataService = false;
        boolean usingDetailDataService = false;

        String viewMethodName = myDefs.viewMethod.getString();
        if (DataServiceUtils.isDataService(viewMethodName))
            usingDataService = true;

        String detailMethodName = myDefs.detailMethod.getString();
        if (DataServiceUtils.isDataService(detailMethodName))
            usingDetailDataService = true;

        boolean enablePaging = myDefs.enableDataPaging.getBoolean();
        boolean createInput = myDefs.createInputPage.getBoolean();

        // When the view method is a data service, getViewVariable takes the variable from the
        // service parameter, so this input is hidden. It is also hidden while no method is chosen,
        // yet it stays required whenever the method is not a data service.
        myDefs.viewVariable.setVisible(!usingDataService
                && !StringUtil.isEmpty(viewMethodName));
        myDefs.viewVariable.setRequired(!usingDataService);
        myDefs.rowsPerPage.setVisible(enablePaging);
        myDefs.inputPageVariable.setVisible(createInput && !usingDataService);
        myDefs.inputPageURL.setVisible(createInput);
        myDefs.inputPageHTMLTemplate.setVisible(createInput);
        myDefs.inputSubmitText.setVisible(createInput);
        myDefs.enableInputValidation.setVisible(createInput);
        myDefs.viewBackButtonLabel.setVisible(createInput);
        myDefs.insertInputPage.setVisible(createInput);

        // Compares the stored string with "true" instead of using getBoolean.
        boolean createColumnLink = "true".equals(myDefs.createColumnLink.getString());
        myDefs.linkColumn.setVisible(createColumnLink);
        myDefs.linkText.setVisible(createColumnLink);
        myDefs.linkActionChoice.setVisible(createColumnLink);

        // Example: with the link enabled and choice "rowdata", linkAction stays hidden, the detail
        // page inputs are shown, and detailMethod is hidden. With "dataservice", detailMethod is
        // also shown and required.
        boolean showAction = createColumnLink
                && "action"
                        .equals(myDefs.linkActionChoice.getString());
        myDefs.linkAction.setVisible(showAction);
        
        boolean showDetailPage = createColumnLink && ViewAndFormCoordinator.showDetailPageLookup.contains(myDefs.linkActionChoice.getString());
        myDefs.detailPageURL.setVisible(showDetailPage);
        myDefs.detailPageHTMLTemplate.setVisible(showDetailPage);
        myDefs.createSampleDetailsPage.setVisible(showDetailPage);
        myDefs.detailBackButton.setVisible(showDetailPage);

        boolean showDSRelatedFields = showDetailPage
                && "dataservice".equals(myDefs.linkActionChoice.getString());
        myDefs.detailMethod.setVisible(showDSRelatedFields);
        myDefs.detailMethod.setRequired(showDSRelatedFields);
        // Like the view variable, the detail variable is shown only for a chosen detail method
        // that is not a data service. It is required even while no method is chosen.
        myDefs.detailVariable.setVisible(showDSRelatedFields && !usingDetailDataService
                && !StringUtil.isEmpty(detailMethodName));
        myDefs.detailVariable.setRequired(showDSRelatedFields && !usingDetailDataService);

        boolean showUpdatePage = myDefs.createUpdatePage != null
                && myDefs.createUpdatePage.getBoolean();
        // Starts as true, so updatePageVariable stays hidden when the update method definition is
        // missing or holds no value. It turns false only for a non-null method name that is not a
        // data service.
        boolean usingUpdateDataService = true;
        if (myDefs.updateMethod != null) {
            String updateMethodName = myDefs.updateMethod.getString();
            if (updateMethodName != null && !DataServiceUtils.isDataService(updateMethodName)) {
                usingUpdateDataService = false;
            }
        }
        myDefs.updateMethod.setRequired(showUpdatePage);
        myDefs.updateCancelText.setVisible(showUpdatePage);
        myDefs.updatePageURL.setVisible(showUpdatePage);
        myDefs.enableUpdateValidation.setVisible(showUpdatePage);
        myDefs.updateSuccessAction.setVisible(showUpdatePage);
        myDefs.updateLinkText.setVisible(showUpdatePage);
        myDefs.updateCancelText.setVisible(showUpdatePage);
        myDefs.updateMethod.setVisible(showUpdatePage);
        myDefs.updatePageVariable.setVisible(showUpdatePage && !usingUpdateDataService);
        myDefs.updateSubmitText.setVisible(showUpdatePage);
        myDefs.updateAutoInitializeData.setVisible(showUpdatePage);
        // Initial data can only be entered once automatic initialization is turned off. That
        // option defaults to on in initializeInputs.
        myDefs.updateInitialData.setVisible(showUpdatePage
                && !myDefs.updateAutoInitializeData.getBoolean());
        myDefs.createSampleInputPage.setVisible(createInput);

        
        // The schema-UI inputs are changed only when the view schema input has a value; otherwise
        // their visibility is left as it was. The detail schema input follows createColumnLink
        // alone, not the link action choice.
        if (myDefs.viewPageUIFromSchema.getString() != null) {
            myDefs.viewPageUIFromSchema.setVisible(true);
            myDefs.detailPageUIFromSchema.setVisible(createColumnLink);
            myDefs.inputPageUIFromSchema.setVisible(createInput);
        }
    }

	/**
	 * Joins the trimmed sample file names, in the order view, input, detail, with ", " between
	 * them. For example, view "v.html" and detail "d.html" give "v.html, d.html" with plural "s",
	 * and one name alone gives an empty plural. A name made only of whitespace counts as empty.
	 */
	private void manageHtmlGenButtons() {
        StringBuffer buffer = new StringBuffer();
        String plural = "";

        String createViewHtml = myDefs.createSampleViewPage.getString();
        String createInputHtml = myDefs.createSampleInputPage.getString();
        String createDetailHtml = myDefs.createSampleDetailsPage.getString();

        if (createViewHtml != null && createViewHtml.trim().length() > 0)
            buffer.append(createViewHtml.trim());

        if (createInputHtml != null && createInputHtml.trim().length() > 0) {
            if (buffer.length() > 0) {
                plural = "s";
                buffer.append(", ");
            }
            buffer.append(createInputHtml.trim());
        }

        if (createDetailHtml != null && createDetailHtml.trim().length() > 0) {
            if (buffer.length() > 0) {
                plural = "s";
                buffer.append(", ");
            }
            buffer.append(createDetailHtml.trim());
        }

        // The list and plural fill the resource message. When no name is set, the message input is
        // hidden and cleared so no stale text remains.
        if (buffer.length() > 0) {
            String message = StringUtil.printf(UIRes.res("ViewAndFormCoordinator.When_this_BuilderCall_is_applied"), plural, buffer
                    .toString());

            myDefs.createSampleMessage.setVisible(true);
            myDefs.createSampleMessage.setString(message);
        } else {
            myDefs.createSampleMessage.setVisible(false);
            myDefs.createSampleMessage.setString(null);
        }
        
    }

	/**
	 * Rebuilds the link column choices. The list always starts with an empty entry and stays that
	 * way when no view variable, schema path or row path is found.
	 */
	private void updateLinkChoices() {
        List columnChoices = new ArrayList();
        columnChoices.add("");

        String name = myDefs.name.getString();
        String viewVariableInput = getViewVariable();
        String variableName = ViewAndFormBuilder.getViewVariableName(viewVariableInput);
        // A null variable name skips the web app lookup, leaving only the empty choice.
        Variable viewVariable = variableName == null ? null : getWebApp().getVariable(variableName);
        if (viewVariable != null) {
            String schemaPath = viewVariable.getSchemaPath();
            if (schemaPath != null) {
                // The schema path is split at its first '/', so "a/b/c" gives schema "a" and row
                // parent element "b/c". A path without '/' adds no columns.
                int separator = schemaPath.indexOf('/');
                if (separator != -1) {
                    String schemaName = schemaPath.substring(0, separator);
                    String rowParentElementName = schemaPath.substring(separator + 1);
                    ElementPathData pathData = ViewAndFormBuilder.getRowElementPath(getWebApp(), null,
                            variableName, schemaName, rowParentElementName);

                    if (pathData != null) {
                        // For a builder named "Orders", this searches
                        // "[Orders_ViewPage]Orders_ViewPage/" followed by the row element's XPath
                        // reference.
                        String dfmSearch = "[" + name + "_ViewPage]" + name + "_ViewPage"
                                + "/" + pathData.getXPathRef();

                        // Walk the dfm structure to find a match and get at
                        // the Display Elements
                        AutomationHelper helper = new AutomationHelper(getWebApp());
                        Element element = helper.findElement(dfmSearch);
                        // If no page element matches, every child element of the schema row is
                        // offered. If the match is a container, only its leaf children are
                        // offered. A match that is not a container adds nothing.
                        if (element == null) {
                            Iterator i = pathData.getChildElementPathDataList().iterator();
                            while (i.hasNext()) {
                                ElementPathData child = (ElementPathData) i.next();
                                columnChoices.add(child.getName());
                            }
                        } else if (element instanceof Container) {
                            Container container = (Container) element;
                            List children = container.getChildren();
                            Iterator i = children.iterator();
                            while (i.hasNext()) {
                                Element child = (Element) i.next();
                                if (child instanceof Leaf) { // Only Leaf
                                                                // elements can
                                                                // be a link
                                                                // source
                                    columnChoices.add(child.getName());
                                }
                            }
                        }
                    }
                }
            }
        }
        // Replaces the whole choice list on linkColumn on each call, so columns from an earlier
        // variable do not carry over.
        myDefs.linkColumn.setArgument("listDataObject", columnChoices);
    }

	/**
	 * Asks for service parameter 1 of the view method. If one exists, its variable is used, so
	 * "OrdersIn" yields "Variables/OrdersIn"; otherwise the value typed into the viewVariable
	 * input is returned unchanged, and it may be null.
	 */
	private String getViewVariable() {
        String val;
        String viewMethod = myDefs.viewMethod.getString();

        ServiceParameter serviceParameter = DataServiceUtils.getServiceParameter(getWebApp(),
                viewMethod, 1);
        if (serviceParameter != null) {
            val = "Variables/" + serviceParameter.getVariableName();
        } else {
            val = myDefs.viewVariable.getString();
        }
        return val;
    }

	/**
	 * Does nothing, and unlike the other overrides it does not call the superclass version.
	 */
	public void terminate() {
	}

}
