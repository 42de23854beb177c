/*
 * Drives the editor inputs of a view-and-form builder call: it shows, hides and requires inputs,
 * fills defaults and builds the link-column choice list from the web app's data services,
 * variables and page UI. initializeInputs must run first, because it binds every InputDefinitions
 * field through the context and the other methods read and write the inputs only through those
 * fields. After binding, it seeds defaults for a new call and then runs the HTML-message,
 * link-choice and visibility refreshes. processInputChange later reruns the matching refreshes
 * whenever one input changes. updateOperationChoices and updateDefaultViewVariable pull defaults
 * from data service operations when the view method changes.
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
import com.valvatia.webapp.ActionList;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.LogicalOperationDescriptor;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.ServiceOperation;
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
 * All helpers share the single myDefs instance, so any input read or written here goes through the
 * handles that initializeInputs stored in it.
 */
public class ViewAndFormCoordinator extends WebAppBaseCoordinator {

    // Input Defs
    public static class InputDefinitions {
        /**
         * Each field stays null until initializeInputs assigns it the handle that
         * context.findInputDefinition returns for the input name paired with it there.
         */
        DynamicBuilderInputDefinition name;
        DynamicBuilderInputDefinition viewVariable;
        DynamicBuilderInputDefinition viewMethod;
        DynamicBuilderInputDefinition useTheme;
        DynamicBuilderInputDefinition viewPageURL;
        DynamicBuilderInputDefinition viewPageHTMLTemplate;
        DynamicBuilderInputDefinition viewPageStyleSheetOverride;
        DynamicBuilderInputDefinition viewPageUIFromSchema;
        DynamicBuilderInputDefinition viewBackButtonLabel;
        DynamicBuilderInputDefinition enableDataPaging;
        DynamicBuilderInputDefinition enablePagingButtons;
        DynamicBuilderInputDefinition rowsPerPage;
        DynamicBuilderInputDefinition createColumnLink;
        DynamicBuilderInputDefinition linkColumn;
        DynamicBuilderInputDefinition linkActionChoice;
        DynamicBuilderInputDefinition linkAction;
        DynamicBuilderInputDefinition linkText;
        DynamicBuilderInputDefinition detailPageURL;
        DynamicBuilderInputDefinition detailPageHTMLTemplate;
        DynamicBuilderInputDefinition detailPageStyleSheetOverride;
        DynamicBuilderInputDefinition detailPageUIFromSchema;
        DynamicBuilderInputDefinition detailMethod;
        DynamicBuilderInputDefinition detailVariable;
        DynamicBuilderInputDefinition detailBackButton;
        DynamicBuilderInputDefinition createInputPage;
        DynamicBuilderInputDefinition inputPageVariable;
        DynamicBuilderInputDefinition inputPageURL;
        DynamicBuilderInputDefinition inputPageHTMLTemplate;
        DynamicBuilderInputDefinition inputPageStyleSheetOverride;
        DynamicBuilderInputDefinition inputPageUIFromSchema;
        DynamicBuilderInputDefinition inputSubmitText;
        DynamicBuilderInputDefinition insertInputPage;
        DynamicBuilderInputDefinition createMain;
        DynamicBuilderInputDefinition createSampleInputPage;
        DynamicBuilderInputDefinition createSampleViewPage;
        DynamicBuilderInputDefinition createSampleDetailsPage;
        DynamicBuilderInputDefinition createSampleMessage;
        DynamicBuilderInputDefinition enableInputValidation;
        DynamicBuilderInputDefinition inputValidationMethod;
        DynamicBuilderInputDefinition inputValidationMethodBehavior;
        DynamicBuilderInputDefinition createUpdatePage;
        DynamicBuilderInputDefinition updateMethod;
        DynamicBuilderInputDefinition updatePageVariable;
        DynamicBuilderInputDefinition updatePageURL;
        DynamicBuilderInputDefinition enableUpdateValidation;
        DynamicBuilderInputDefinition updateValidationMethod;
        DynamicBuilderInputDefinition updateValidationMethodBehavior;
        DynamicBuilderInputDefinition updateSuccessAction;
        DynamicBuilderInputDefinition updateLinkText;
        DynamicBuilderInputDefinition updateCancelText;
        DynamicBuilderInputDefinition updateSubmitText;
        DynamicBuilderInputDefinition updateAutoInitializeData;
        DynamicBuilderInputDefinition updateInitialData;
        DynamicBuilderInputDefinition usePartialRefreshForPaging;
    }

    // my inputs
    InputDefinitions myDefs = new InputDefinitions();
    
    // constants
    private static final List<String> showDetailPageLookup = Arrays.asList("rowdata", "dataservice");

    /**
     * Binds every input, seeds defaults for a new call, then refreshes the message, link choices
     * and visibility. It always returns null.
     */
    public String initializeInputs(boolean isNewBuilderCall) {

        super.initializeInputs(isNewBuilderCall);

        // look up all input definitions
        myDefs.name                             = context.findInputDefinition("Name");
        // The strings are the builder's input names. Later code calls most handles without a null
        // check; only inputPageHTMLTemplate, detailPageHTMLTemplate, createUpdatePage and
        // updateMethod are tested for null, and updateMethod only in some places.
        myDefs.viewVariable                     = context.findInputDefinition("ViewVariable");
        myDefs.viewMethod                       = context.findInputDefinition("ViewMethod");
        myDefs.useTheme                         = context.findInputDefinition("UseTheme");
        myDefs.viewPageURL                      = context.findInputDefinition("ViewPageURL");
        myDefs.viewPageHTMLTemplate             = context.findInputDefinition("ViewPageHTMLTemplate");
        myDefs.viewPageStyleSheetOverride       = context.findInputDefinition("ViewPageStyleSheetOverride");
        myDefs.viewPageUIFromSchema             = context.findInputDefinition("ViewPageUIFromSchema");
        // The input name here differs from the field name, so search for "ViewPageBackButtonText"
        // when tracing this input.
        myDefs.viewBackButtonLabel              = context.findInputDefinition("ViewPageBackButtonText");
        myDefs.enableDataPaging                 = context.findInputDefinition("EnableDataPaging");
        myDefs.enablePagingButtons              = context.findInputDefinition("EnablePagingButtons");
        myDefs.rowsPerPage                      = context.findInputDefinition("RowsPerPage");
        myDefs.createColumnLink                 = context.findInputDefinition("CreateColumnLink");
        myDefs.linkColumn                       = context.findInputDefinition("LinkColumn");  
        myDefs.linkAction                       = context.findInputDefinition("LinkAction");
        myDefs.linkText                         = context.findInputDefinition("LinkText");
        myDefs.linkActionChoice                 = context.findInputDefinition("LinkActionChoice");
        myDefs.detailPageURL                    = context.findInputDefinition("DetailPageURL");
        myDefs.detailPageHTMLTemplate           = context.findInputDefinition("DetailPageHTMLTemplate");
        myDefs.detailPageStyleSheetOverride     = context.findInputDefinition("DetailPageStyleSheetOverride");
        myDefs.detailPageUIFromSchema           = context.findInputDefinition("DetailPageUIFromSchema");
        // Bound to the "DetailsMethod" and "DetailsVariable" inputs, with an added "s" that the
        // field names lack.
        myDefs.detailMethod                     = context.findInputDefinition("DetailsMethod");  
        myDefs.detailVariable                   = context.findInputDefinition("DetailsVariable");
        myDefs.detailBackButton                 = context.findInputDefinition("DetailPageBackButtonText");
        myDefs.createInputPage                  = context.findInputDefinition("CreateInputPage");
        myDefs.inputPageVariable                = context.findInputDefinition("InputPageVariable");
        myDefs.inputPageURL                     = context.findInputDefinition("InputPageURL");
        myDefs.inputPageHTMLTemplate            = context.findInputDefinition("InputPageHTMLTemplate");
        myDefs.inputPageStyleSheetOverride      = context.findInputDefinition("InputPageStyleSheetOverride");
        myDefs.inputPageUIFromSchema            = context.findInputDefinition("InputPageUIFromSchema");
        myDefs.inputSubmitText                  = context.findInputDefinition("InputSubmitText");
        myDefs.insertInputPage                  = context.findInputDefinition("InsertInputPage");
        myDefs.createMain                       = context.findInputDefinition("CreateMain");
        myDefs.createSampleInputPage            = context.findInputDefinition("CreateSampleInputPage");
        myDefs.createSampleViewPage             = context.findInputDefinition("CreateSampleViewPage");
        myDefs.createSampleDetailsPage          = context.findInputDefinition("CreateSampleDetailsPage");
        myDefs.createSampleMessage              = context.findInputDefinition("CreateSampleMessage");
        myDefs.enableInputValidation            = context.findInputDefinition("EnableInputValidation");
        myDefs.inputValidationMethod            = context.findInputDefinition("InputValidationMethod");
        myDefs.inputValidationMethodBehavior    = context.findInputDefinition("InputValidationMethodBehavior");
        myDefs.createUpdatePage                 = context.findInputDefinition("CreateUpdatePage");
        myDefs.updateMethod                     = context.findInputDefinition("UpdateMethod");
        myDefs.updatePageVariable               = context.findInputDefinition("UpdatePageVariable");
        myDefs.updatePageURL                    = context.findInputDefinition("UpdatePageURL");
        myDefs.enableUpdateValidation            = context.findInputDefinition("EnableUpdateValidation");
        myDefs.updateValidationMethod            = context.findInputDefinition("UpdateValidationMethod");
        myDefs.updateValidationMethodBehavior    = context.findInputDefinition("UpdateValidationMethodBehavior");
        myDefs.updateSuccessAction              = context.findInputDefinition("UpdateSuccessAction");
        myDefs.updateLinkText                   = context.findInputDefinition("UpdateLinkText");
        myDefs.updateCancelText                 = context.findInputDefinition("UpdateCancelText");
        myDefs.updateSubmitText                 = context.findInputDefinition("UpdateSubmitText");
        myDefs.updateAutoInitializeData         = context.findInputDefinition("UpdateAutoInitializeData"); 
        myDefs.updateInitialData                = context.findInputDefinition("UpdateInitialData");
        myDefs.usePartialRefreshForPaging       = context.findInputDefinition("UsePartialRefreshForPaging");
        
        // The template fields are seeded only when the view template is empty, and the input and
        // detail templates are seeded only in that same case, never on their own.
        if(isNewBuilderCall) {
            if( !myDefs.viewPageHTMLTemplate.hasValue()) {
                DataPageCoordinator.initializeHTMLTemplateFileField("ViewPageHTMLTemplate", context);
                if( null != myDefs.inputPageHTMLTemplate ) {
                    DataPageCoordinator.initializeHTMLTemplateFileField("InputPageHTMLTemplate", context);
                }
                if( null != myDefs.detailPageHTMLTemplate ) {
                    DataPageCoordinator.initializeHTMLTemplateFileField("DetailPageHTMLTemplate", context);
                }
            }

            // createMain is checked only when neither a "main" method nor a "main" action list
            // exists. For example, an existing main action list with no main method still gives
            // false.
            Method mainMethod = getWebApp().getMethod("main");
            ActionList actionList = getWebApp().getActionList("main");
            myDefs.createMain.setBoolean((mainMethod == null) && (actionList == null));
        }
        
        // default checked
        if( myDefs.updateAutoInitializeData.getString() == null) {
            // getString returns null only for an input never set, so a stored "false" is kept and
            // only an unset input defaults to true. The same holds for enablePagingButtons below.
            myDefs.updateAutoInitializeData.setBoolean(true);
        }
        
        // default checked
        if( myDefs.enablePagingButtons.getString() == null) {
            myDefs.enablePagingButtons.setBoolean(true);
        }
        
        // updateVisibility runs last because it reads every input, including the values the two
        // earlier calls may have written.
        manageHtmlGenButtons();
        
        // update linked column drop down
        updateLinkChoices();
        updateVisibility();
        // The return value is always null whatever the inputs hold.
        return null;
    }
    
    /**
     * Starts from the base class's answer and turns it to true whenever this class reacts to the
     * changed input. An input handled by none of the branches keeps the base result.
     */
    @Override
    public boolean processInputChange(DynamicBuilderInputDefinition changed) {
        boolean retval = super.processInputChange(changed);
        if( changed == myDefs.viewVariable ) { 
            // view variable has changed         
            myDefs.linkColumn.setString("");
            updateLinkChoices();
            retval = true;
        }
        else if( changed == myDefs.viewMethod ) {
            // The default view variable is set first, so the updateLinkChoices call below reads
            // the variable that belongs to the new method.
            updateDefaultViewVariable();
            // changing view method means a new set of link columns and operation defaults
            myDefs.linkColumn.setString("");
            updateLinkChoices();
            // Blanking linkColumn beforehand lets updateOperationChoices fill it from the key
            // field, since it fills the column only when the column is empty. Visibility is
            // refreshed after, because that call can change createInputPage, detailMethod and
            // linkActionChoice.
            updateOperationChoices();
            updateVisibility();
            retval = true;
        }
        else if( (changed == myDefs.enableDataPaging) ||
                 (changed == myDefs.createInputPage) ||
                 (changed == myDefs.createUpdatePage) ||
                 (changed == myDefs.updateMethod) ||
                 (changed == myDefs.updateAutoInitializeData) ||
                 (changed == myDefs.createColumnLink) ||
                 (changed == myDefs.linkActionChoice) ||
                 (changed == myDefs.detailMethod) ||
                 (changed == myDefs.useTheme) ) {
            // The choices are rebuilt only when the link is switched on. updateLinkChoices passes
            // this flag into the row path lookup, and the list is ignored while the link is off.
            if( changed == myDefs.createColumnLink ) {
                if( myDefs.createColumnLink.getBoolean() ) {
                    updateLinkChoices();
                }
            }
            updateVisibility();
            retval = true;
        }    
        else if( changed == myDefs.createSampleInputPage ||
                 changed == myDefs.createSampleViewPage ||
                 changed == myDefs.createSampleDetailsPage) {
            
            // Make sure it has an html extension
            String filename = changed.getInputEditor().getStringData();
            if( null != filename && filename.trim().length() > 0 ) {
                if( filename.lastIndexOf('.') <= filename.lastIndexOf(File.separatorChar)) {
                    filename = filename + ".html";
                }
            }
            // The value is written back even when it is null or blank, and untrimmed, so "  " is
            // stored as "  " with no extension added.
            changed.setString(filename);
            
            // modify the create sample html files message
            manageHtmlGenButtons();
            // The sample-file message has just been rebuilt from all three names, so the caller is
            // told something changed.
            retval = true;
        }
        
        return retval;
    }
    
    /**
     * Recomputes visibility and required flags from the current inputs. Nothing else is changed,
     * apart from the UI-from-schema inputs, which are only ever made visible here.
     */
    private void updateVisibility() {
        
        // first determine whether the view and detail methods are data services
        boolean usingDataService = false;
        boolean usingDetailDataService = false;
        
        String viewMethodName = myDefs.viewMethod.getString();
        if(DataServiceUtils.isDataService(viewMethodName)) {
            usingDataService = true;
        }
        
        String detailMethodName = myDefs.detailMethod.getString();
        if(DataServiceUtils.isDataService(detailMethodName)) {
            usingDetailDataService = true;
        }
        boolean enablePaging = myDefs.enableDataPaging.getBoolean();
        boolean createInput  = myDefs.createInputPage.getBoolean();
        boolean useTheme     = myDefs.useTheme.getBoolean();
        
        // Visible only when a view method is chosen and it is not a data service, but required
        // whenever it is not a data service. An empty view method therefore leaves the input
        // hidden yet required.
        myDefs.viewVariable.setVisible(!usingDataService && !StringUtil.isEmpty(viewMethodName));
        myDefs.viewVariable.setRequired(!usingDataService);

        myDefs.rowsPerPage.setVisible( enablePaging );
        myDefs.enablePagingButtons.setVisible( enablePaging );
        myDefs.usePartialRefreshForPaging.setVisible(enablePaging);
               
        myDefs.inputPageVariable.setVisible( createInput && !usingDataService );
        myDefs.inputPageURL.setVisible( createInput && !useTheme);
        myDefs.inputPageHTMLTemplate.setVisible( createInput && !useTheme);
        myDefs.inputPageStyleSheetOverride.setVisible( createInput && !useTheme);
        myDefs.inputSubmitText.setVisible( createInput );
        myDefs.enableInputValidation.setVisible( createInput );
        myDefs.inputValidationMethod.setVisible( createInput );
        myDefs.inputValidationMethodBehavior.setVisible( createInput );
        myDefs.viewBackButtonLabel.setVisible(createInput);
        myDefs.insertInputPage.setVisible(createInput);
        
        // The link flag is read by comparing the stored string with "true", unlike the getBoolean
        // reads above. Keep the two styles in mind when changing how the checkbox stores its
        // value.
        boolean createColumnLink = "true".equals(myDefs.createColumnLink.getString());
        myDefs.linkColumn.setVisible( createColumnLink );
        myDefs.linkText.setVisible( createColumnLink );
        myDefs.linkActionChoice.setVisible( createColumnLink );
        
        // only show the link action parameter if we want a link AND "action" is chosen
        boolean showAction = createColumnLink && "action".equals(myDefs.linkActionChoice.getString());
        myDefs.linkAction.setVisible( showAction );
        
        // The detail-page inputs appear for the link choices "rowdata" and "dataservice". The
        // choice "action" shows only linkAction, and any other value shows neither.
        boolean showDetailPage = createColumnLink && showDetailPageLookup.contains(myDefs.linkActionChoice.getString()); 
        myDefs.detailPageURL.setVisible( showDetailPage && !useTheme );
        myDefs.detailPageHTMLTemplate.setVisible( showDetailPage && !useTheme );
        myDefs.detailPageStyleSheetOverride.setVisible( showDetailPage && !useTheme );
        myDefs.createSampleDetailsPage.setVisible( showDetailPage );
        myDefs.detailBackButton.setVisible(showDetailPage);
        
        // showDetailPage already includes createColumnLink, so the detail method and variable
        // appear only for a column link whose choice is "dataservice".
        boolean showDSRelatedFields = showDetailPage && "dataservice".equals(myDefs.linkActionChoice.getString()); 
        myDefs.detailMethod.setVisible( showDSRelatedFields );
        myDefs.detailMethod.setRequired( showDSRelatedFields );
        // Mirrors the view-variable rule: the detail variable is hidden while no detail method is
        // set or the method is a data service, and required whenever the method is not a data
        // service.
        myDefs.detailVariable.setVisible( showDSRelatedFields && !usingDetailDataService && !StringUtil.isEmpty(detailMethodName));
        myDefs.detailVariable.setRequired( showDSRelatedFields && !usingDetailDataService );
        
        boolean showUpdatePage = (myDefs.createUpdatePage != null) && myDefs.createUpdatePage.getBoolean();
        // usingUpdateDataService stays true when there is no update input or no update method
        // name. It becomes false only for a non-null name that is not a data service, so
        // updatePageVariable shows only in that case.
        boolean usingUpdateDataService = true;
        if(myDefs.updateMethod != null) {
            String updateMethodName = myDefs.updateMethod.getString();
            if(updateMethodName != null && !DataServiceUtils.isDataService(updateMethodName)) {
                usingUpdateDataService = false;
            }
        }
        
        myDefs.updateMethod.setRequired( showUpdatePage );
        myDefs.updateCancelText.setVisible(showUpdatePage);
        myDefs.updatePageURL.setVisible( showUpdatePage && !useTheme  );
        myDefs.enableUpdateValidation.setVisible(showUpdatePage);
        myDefs.updateValidationMethod.setVisible(showUpdatePage);
        myDefs.updateValidationMethodBehavior.setVisible(showUpdatePage);
        myDefs.updateSuccessAction.setVisible(showUpdatePage);
        myDefs.updateLinkText.setVisible(showUpdatePage);
        myDefs.updateCancelText.setVisible(showUpdatePage);
        myDefs.updateMethod.setVisible(showUpdatePage);
        myDefs.updatePageVariable.setVisible(showUpdatePage && !usingUpdateDataService);
        myDefs.updateSubmitText.setVisible(showUpdatePage);
        myDefs.updateAutoInitializeData.setVisible(showUpdatePage);
        // The initial-data input appears only when the update page is on and auto-initialize is
        // unchecked.
        myDefs.updateInitialData.setVisible(showUpdatePage && !myDefs.updateAutoInitializeData.getBoolean());
        myDefs.createSampleInputPage.setVisible(createInput);
        
        // only show the UI From Schema checkboxes if the view page input has a value
        if(null != myDefs.viewPageUIFromSchema.getString()) {
        	// There is no else branch, so when the view input is null these three inputs keep
        	// whatever visibility they had before.
        	myDefs.viewPageUIFromSchema.setVisible(true);
        	
        	myDefs.detailPageUIFromSchema.setVisible(createColumnLink);
        	myDefs.inputPageUIFromSchema.setVisible(createInput);
        }
        // The view page's URL, template and stylesheet follow the same !useTheme rule already
        // applied to the input, detail and update page inputs.
        myDefs.viewPageURL.setVisible( !useTheme );
        myDefs.viewPageHTMLTemplate.setVisible( !useTheme );
        myDefs.viewPageStyleSheetOverride.setVisible( !useTheme );
    }
    
    /**
     * Builds the message listing the sample HTML files to create, or hides it when no name is
     * given.
     */
    private void manageHtmlGenButtons() {
        StringBuffer buffer = new StringBuffer();
        
        String createViewHtml    = myDefs.createSampleViewPage.getString();
        String createInputHtml   = myDefs.createSampleInputPage.getString();
        String createDetailHtml  = myDefs.createSampleDetailsPage.getString();
        String plural = "";        
        // The view, input and detail names count only when not blank after trimming. Each name
        // after the first is preceded by ", " and sets plural to "s". For example, view "v.html"
        // and detail "d.html" give "v.html, d.html" with plural "s".
        if( (null != createViewHtml) && (createViewHtml.trim().length() > 0)) {
            buffer.append(createViewHtml.trim());
        }
        if( (null != createInputHtml) && (createInputHtml.trim().length() > 0)) {
            if( buffer.length() > 0) {
                plural = "s";
                buffer.append(", ");
            }
            buffer.append(createInputHtml.trim());
        }
        if( (null != createDetailHtml)&& (createDetailHtml.trim().length() > 0)) {
            if( buffer.length() > 0) {
                plural = "s";
                buffer.append(", ");
            }
            buffer.append(createDetailHtml.trim());
        }
        
        if( buffer.length() > 0) {
            // put a message up in the ui
            String message = StringUtil.printf(UIRes.res("ViewAndFormCoordinator.When_this_BuilderCall_is_applied"), plural, buffer.toString());            
            myDefs.createSampleMessage.setVisible(true);
            myDefs.createSampleMessage.setString(message);
        }
        else {    
            // The message is cleared to null as well as hidden, so no stale file list stays stored
            // in the input.
            myDefs.createSampleMessage.setVisible(false);
            myDefs.createSampleMessage.setString(null);
        }
    }
    
    /*
     * Fill in defaults from the view data service: update method, input page, link
     * column from the key field, and details method.
     */
    private void updateOperationChoices() {
        // Does nothing unless the view method is non-null and its data service name resolves to a
        // data service in the web app.
        String viewMethod = myDefs.viewMethod.getString();
        if( viewMethod != null) {
            DataService service = getWebApp().getDataService(DataServiceUtils.getDataServiceName(viewMethod));
            if( service != null ) {
                
                // update method
                if( myDefs.updateMethod != null) {
                    String updateMethodName = myDefs.updateMethod.getString();
                    // A default comes from the service's "Update" logical operation only when no
                    // update method is set, so a chosen method is never overwritten here.
                    if( (updateMethodName == null) || (updateMethodName.length() == 0 )) {
                        LogicalOperationDescriptor update = service.getLogicalOperation("Update");
                        if( update != null ) {
                            myDefs.updateMethod.setString(DataServiceUtils.buildActionStringForOperation(service, update));
                        }
                    }
                }  
                
                // inspect the view method, see if it has parameters
                if( ! myDefs.createSampleInputPage.getBoolean()) {
                    ServiceParameter param = DataServiceUtils.getServiceParameter(getWebApp(), viewMethod, ServiceParameter.INPUT);
                    if( param == null ) {
                        param = DataServiceUtils.getServiceParameter(getWebApp(), viewMethod, ServiceParameter.IN_OUT);
                    }
                    myDefs.createInputPage.setBoolean( param != null );
                }
                
                String linkCol = myDefs.linkColumn.getString();
                // This block runs only with an empty link column, which processInputChange
                // guarantees by blanking it just before a view-method change reaches here.
                if( (linkCol == null) || (linkCol.length() == 0) ) {
                    // see if the view method is a logical operation                                        
                    Iterator ops = service.getLogicalOperations();
                    String keyField = null;
                    // get operation name from the data service operation
                    ServiceOperation op = DataServiceUtils.getServiceOperation(getWebApp(), viewMethod);
                    String opName = op.getName();
                    while( ops.hasNext() ) {
                        LogicalOperationDescriptor object = (LogicalOperationDescriptor) ops.next();
                        if( opName.equals( object.getOperationName() ) ) {
                            keyField = object.getKeyFieldProduced();
                            break;
                        }
                    }
                    // A missing or empty key field leaves the link column empty.
                    if( (keyField != null) && (keyField.length() != 0) ) {
                        // we have a match
                        myDefs.linkColumn.setString(keyField);
                    }
                }
                
                // if not set, ensure a default details method
                String detailsMethod = myDefs.detailMethod.getString();
                // When no details method is set and the service has a "RetrieveOne" operation,
                // that operation becomes the details method and the link action choice is set to
                // "rowdata" at the same moment.
                if( (detailsMethod == null) || (detailsMethod.length() == 0)) {
                     LogicalOperationDescriptor getOne = service.getLogicalOperation("RetrieveOne");
                     if( getOne != null ) {
                         myDefs.detailMethod.setString(DataServiceUtils.buildActionStringForOperation(service, getOne));
                         myDefs.linkActionChoice.setString("rowdata");
                     }
                }
            }
        }
    }

    /*
     * build the link column choices from the view variable's row schema or the existing page UI
     */
    private void updateLinkChoices() {
        // The list always starts with a blank entry, so the drop-down offers an empty choice even
        // when no columns are found.
        List<String> columnChoices = new ArrayList<String>();
        columnChoices.add("");
        
        String name = myDefs.name.getString();
        String viewVariableInput = getViewVariable();
        String variableName = ViewAndFormBuilder.getViewVariableName(getWebApp(), viewVariableInput);
        Variable viewVariable = (variableName == null)? null : getWebApp().getVariable(variableName);
        if( viewVariable != null ) {
            String schemaPath = viewVariable.getSchemaPath();
            if( schemaPath != null ) {
                // The schema path is split at its first '/'. For example, "Orders/Order/Row" gives
                // schema "Orders" and row parent "Order/Row". A path with no '/' leaves only the
                // blank choice.
                int separator = schemaPath.indexOf('/');
                if( separator != -1 ) {                                
                    // load schema                    
                    String schemaName = schemaPath.substring(0, separator);
                    String rowParentElementName = schemaPath.substring(separator + 1);                    
                    boolean createColumnLink = "true".equals(myDefs.createColumnLink.getString());
                    ElementPathData pathData = ViewAndFormBuilder.getRowElementPath(getWebApp(), null, variableName, schemaName, rowParentElementName, createColumnLink );
                    if( pathData != null ) {
                            
                        // now see what the UI elements are                    
                        String dfmSearch = "["+ name + "_ViewPage]" + name + "_ViewPage/" + pathData.getXPathRef();
                        AutomationHelper helper = new AutomationHelper(getWebApp());
                        Element element = helper.findElement(dfmSearch);
                        // With no page element, every schema child of the row becomes a choice. A
                        // container contributes only its Leaf children, and any other element type
                        // adds nothing beyond the blank entry.
                        if( element == null ) {
                            // if no UI, allow the columns as defined by the schema 
                            Iterator i = pathData.getChildElementPathDataList().iterator();
                            while( i.hasNext() ) {
                                ElementPathData child = (ElementPathData) i.next();
                                columnChoices.add(child.getName());
                            }
                        }
                        else if( element instanceof Container ) {
                            // we have a container, limit to leaf nodes               
                            Container container = (Container) element;
                            List children = container.getChildren();
                            Iterator i = children.iterator();
                            while( i.hasNext() ) {
                                Element child = (Element) i.next();
                                if( child instanceof Leaf ) {
                                    columnChoices.add(child.getName());
                                }
                            }
                        }
                    }
                }                
            }
        }
        
        // The list is stored as the "listDataObject" argument of the link column, replacing the
        // previous list even when it holds only the blank entry.
        myDefs.linkColumn.setArgument("listDataObject", columnChoices);
    }
    
    /**
     * For a non-data-service view method, it finds operations whose execution method name equals
     * the method and takes the first parameter whose direction is not INPUT. The view variable is
     * set to "Variables/" plus that parameter's variable, and the search stops there. With no
     * match, the view variable is left unchanged.
     */
    private void updateDefaultViewVariable() {
        String viewMethod = myDefs.viewMethod.getString();
        if( DataServiceUtils.isDataService(viewMethod) ) {
            return;
        }
        
        for( Iterator i = getWebApp().getDataServices(); i.hasNext(); ) {
            DataService ds = (DataService) i.next();
            for( Iterator j = ds.getOperations(); j.hasNext(); ) {
                ServiceOperation operation = (ServiceOperation) j.next();
                if( operation.getExecutionMethodName().equals(viewMethod)) {
                    for (Iterator p = operation.getParameters(); p.hasNext();) {
                        ServiceParameter param = (ServiceParameter) p.next();
                        // Any direction other than INPUT qualifies here, so an IN_OUT parameter is
                        // accepted as well as an OUTPUT one.
                        if( param.getDirection() != ServiceParameter.INPUT) {
                            String variable = param.getVariableName();                                
                            myDefs.viewVariable.setString( "Variables/" + variable );
                            return;
                        }                                               
                    }                       
                }
            }
        }
    }
    
    /**
     * Prefers the view operation's OUTPUT parameter and falls back to the view variable input. An
     * operation whose output parameter uses variable "rows" gives "Variables/rows" whatever the
     * input holds.
     */
    private String getViewVariable() {
        String viewMethod = myDefs.viewMethod.getString();
        ServiceParameter serviceParameter = DataServiceUtils.getServiceParameter(getWebApp(), viewMethod, ServiceParameter.OUTPUT);
        String val; 
        if( serviceParameter != null ) {
            // auto connected
            val = "Variables/" + serviceParameter.getVariableName();
        }
        else {
            // get from the view variable input
            val = myDefs.viewVariable.getString();
        }
        return val;
    }

    /**
     * No resources are held beyond myDefs, so there is nothing to release when the coordinator
     * ends.
     */
    public void terminate() {
        // nothing to do
    }
}
