/*
 * Drives the editor form for a client view-and-form builder. It looks up each builder input
 * definition once, then reacts to edits by recomputing which inputs are visible or required,
 * filling defaults from the web app's data services, rebuilding the link-column choice list and
 * regenerating method-input XML. initializeInputs must run before any other method, because every
 * helper dereferences the cached references it stores in _inputs. processInputChange picks a
 * reaction by comparing the changed definition against those cached references. Most paths end in
 * updateVisibility, which reads the values the earlier steps just wrote.
 */
package com.valvatia.builders.webapp.client.ui;

import com.valvatia.builders.webapp.client.ClientViewAndFormBuilder;
import com.valvatia.builders.webapp.client.api.ClientViewAndForm;
import com.valvatia.builders.webapp.pageautomation.AutomationHelper;
import com.valvatia.builders.webapp.pageautomation.DataPageCoordinator;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.DataDefinitionContainer;
import com.valvatia.webapp.DataDefinitionElement;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.LogicalOperationDescriptor;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.DataServiceUtils;
import com.valvatia.xml.schema.ElementPathData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Coordinator class for Client-Views and Forms.
 */
public class ClientViewAndFormCoordinator
   extends WebAppBaseCoordinator
   implements ClientViewAndForm.BuilderStaticValues
{
   /**
    * Utility class to hold cached references to the input definitions for the builder.
    *
    */
   public static class InputDefinitions {
      /**
       * Each reference is null until initializeInputs fills it by name lookup. processInputChange
       * compares incoming definitions against these exact objects by identity, so they must be the
       * same instances the context hands back.
       */
      DynamicBuilderInputDefinition name;
      DynamicBuilderInputDefinition viewVariable;
      DynamicBuilderInputDefinition viewMethod;
      DynamicBuilderInputDefinition viewMethodInputs;
      
      DynamicBuilderInputDefinition useTheme;

      DynamicBuilderInputDefinition viewPageURL;
      DynamicBuilderInputDefinition viewPageHTMLTemplate;
      DynamicBuilderInputDefinition viewPageStyleSheetOverride;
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
      DynamicBuilderInputDefinition detailMethod;
      DynamicBuilderInputDefinition detailMethodInputs;
      DynamicBuilderInputDefinition detailVariable;
      DynamicBuilderInputDefinition detailBackButton;

      DynamicBuilderInputDefinition createInputPage;
      DynamicBuilderInputDefinition inputPageVariable;
      DynamicBuilderInputDefinition inputPageURL;
      DynamicBuilderInputDefinition inputPageHTMLTemplate;
      DynamicBuilderInputDefinition inputPageStyleSheetOverride;
      DynamicBuilderInputDefinition inputSubmitText;
      DynamicBuilderInputDefinition insertInputPage;
      
      DynamicBuilderInputDefinition createInitialClientAction;
      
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
   }
   
   /**
    * List of the SHOW_DETAIL_PAGE enumerations so that fields in the links section
    * can be shown when the link action is going to show the detail page.
    */
   private static final String[] SHOW_DETAIL_PAGE_OPTIONS
      = {
         "rowdata",
         "dataservice"
      };
      
   /**
    * List view over SHOW_DETAIL_PAGE_OPTIONS so updateVisibility can test the current link action
    * choice with contains. A choice of "rowdata" or "dataservice" shows the detail page fields;
    * any other value, including null, hides them.
    */
   private static final List<String> SHOW_DETAIL_PAGE_LOOKUP
      = Arrays.asList(SHOW_DETAIL_PAGE_OPTIONS);

   /**
    * Joins segments of variable references, as in "Variables/<name>/<element>". The schema path
    * split in updateLinkChoices uses the '/' character directly rather than this constant.
    */
   private static final String VARIABLE_SEPARATOR = "/";
   
   /** Cached references to input definitions for the builder. */
   private InputDefinitions _inputs = new InputDefinitions();
   
   /**
    * Initialize all of the references to the specific input definitions.
    */
   @Override
   public String initializeInputs(boolean isNewBuilderCall) {
      // The base implementation runs first and its return value is dropped; this method itself
      // always returns null.
      super.initializeInputs(isNewBuilderCall);
      
      // Lookups are by the builder's input names, which differ from the field names in places, for
      // example viewBackButtonLabel reads "ViewPageBackButtonText" and detailMethod reads
      // "DetailsMethod". Renaming either side breaks the lookup.
      _inputs.name = context.findInputDefinition("Name");
      _inputs.viewVariable = context.findInputDefinition("ViewVariable");
      _inputs.viewMethod = context.findInputDefinition("ViewMethod");
      _inputs.viewMethodInputs = context.findInputDefinition("ViewMethodInputs");
      
      _inputs.useTheme = context.findInputDefinition("UseTheme");

      _inputs.viewPageURL = context.findInputDefinition("ViewPageURL");
      _inputs.viewPageHTMLTemplate = context.findInputDefinition("ViewPageHTMLTemplate");
      _inputs.viewPageStyleSheetOverride = context.findInputDefinition("ViewPageStyleSheetOverride");
      _inputs.viewBackButtonLabel = context.findInputDefinition("ViewPageBackButtonText");
      
      _inputs.enableDataPaging = context.findInputDefinition("EnableDataPaging");
      _inputs.enablePagingButtons = context.findInputDefinition("EnablePagingButtons");
      _inputs.rowsPerPage = context.findInputDefinition("RowsPerPage");
      
      _inputs.createColumnLink = context.findInputDefinition("CreateColumnLink");
      _inputs.linkColumn = context.findInputDefinition("LinkColumn");
      _inputs.linkAction = context.findInputDefinition("LinkAction");
      _inputs.linkText = context.findInputDefinition("LinkText");
      _inputs.linkActionChoice = context.findInputDefinition("LinkActionChoice");
      
      _inputs.detailPageURL = context.findInputDefinition("DetailPageURL");
      _inputs.detailPageHTMLTemplate = context.findInputDefinition("DetailPageHTMLTemplate");
      _inputs.detailPageStyleSheetOverride = context.findInputDefinition("DetailPageStyleSheetOverride");
      _inputs.detailMethod = context.findInputDefinition("DetailsMethod");
      _inputs.detailMethodInputs = context.findInputDefinition("DetailsMethodInputs");
      _inputs.detailVariable = context.findInputDefinition("DetailsVariable");
      _inputs.detailBackButton = context.findInputDefinition("DetailPageBackButtonText");

      _inputs.createInputPage = context.findInputDefinition("CreateInputPage");
      _inputs.inputPageVariable = context.findInputDefinition("InputPageVariable");
      _inputs.inputPageURL = context.findInputDefinition("InputPageURL");
      _inputs.inputPageHTMLTemplate = context.findInputDefinition("InputPageHTMLTemplate");
      _inputs.inputPageStyleSheetOverride = context.findInputDefinition("InputPageStyleSheetOverride");
      _inputs.inputSubmitText = context.findInputDefinition("InputSubmitText");
      _inputs.insertInputPage = context.findInputDefinition("InsertInputPage");
      
      _inputs.createInitialClientAction = context.findInputDefinition("CreateInitialClientAction");
      
      _inputs.enableInputValidation = context.findInputDefinition("EnableInputValidation");
      _inputs.inputValidationMethod = context.findInputDefinition("InputValidationMethod");
      _inputs.inputValidationMethodBehavior = context.findInputDefinition("InputValidationMethodBehavior");
      
      _inputs.createUpdatePage = context.findInputDefinition("CreateUpdatePage");
      _inputs.updateMethod = context.findInputDefinition("UpdateMethod");
      _inputs.updatePageVariable = context.findInputDefinition("UpdatePageVariable");
      _inputs.updatePageURL = context.findInputDefinition("UpdatePageURL");
      _inputs.enableUpdateValidation = context.findInputDefinition("EnableUpdateValidation");
      _inputs.updateValidationMethod = context.findInputDefinition("UpdateValidationMethod");
      _inputs.updateValidationMethodBehavior = context.findInputDefinition("UpdateValidationMethodBehavior");
      _inputs.updateSuccessAction = context.findInputDefinition("UpdateSuccessAction");
      _inputs.updateLinkText = context.findInputDefinition("UpdateLinkText");
      _inputs.updateCancelText = context.findInputDefinition("UpdateCancelText");

      _inputs.updateSubmitText = context.findInputDefinition("UpdateSubmitText");
      _inputs.updateAutoInitializeData = context.findInputDefinition("UpdateAutoInitializeData");
      _inputs.updateInitialData = context.findInputDefinition("UpdateInitialData");
      
      // Template defaults are set only for a new builder call whose view template is still empty,
      // so reopening an existing call keeps the stored templates. The view template definition is
      // dereferenced without a check, so it must exist; the input and detail templates are
      // initialized only when their definitions were found.
      if (isNewBuilderCall && ! _inputs.viewPageHTMLTemplate.hasValue()) {
         DataPageCoordinator.initializeHTMLTemplateFileField("ViewPageHTMLTemplate", context);
         if (_inputs.inputPageHTMLTemplate != null) {
            DataPageCoordinator.initializeHTMLTemplateFileField("InputPageHTMLTemplate", context);
         }
         if (_inputs.detailPageHTMLTemplate != null) {
            DataPageCoordinator.initializeHTMLTemplateFileField("DetailPageHTMLTemplate", context);
         }
      }
      
      // A null string means no value was ever stored, so the default of true applies only then; an
      // explicit false already saved is left as it is.
      if (_inputs.updateAutoInitializeData.getString() == null) {
         _inputs.updateAutoInitializeData.setBoolean(true);
      }
      
      if (_inputs.enablePagingButtons.getString() == null) {
         _inputs.enablePagingButtons.setBoolean(true);
      }
      
      // Link choices are built before visibility is computed, so the form opens with both the
      // column list and the field states consistent with the stored values.
      updateLinkChoices();
      updateVisibility();
      
      return null;
   }
   
   /**
    * Check whether any of the enabled/disabled fields need to change.
    * 
    * @param changed field that has been modified.
    * @return true if any inputs' properties have been changed, false otherwise.
    */
   @Override
   public boolean processInputChange(DynamicBuilderInputDefinition changed) {
      // Starts from the base result so that changes reported by the superclass are not lost when
      // none of the branches below match.
      boolean retVal = super.processInputChange(changed);
      
      // A new view variable can change the row structure, so the old link column may no longer
      // exist; it is cleared and the choice list rebuilt from the new variable.
      if (changed == _inputs.viewVariable) {
         _inputs.linkColumn.setString("");
         updateLinkChoices();
         retVal = true;
      } else
      if (changed == _inputs.viewMethod) {
         // Order matters here. The default view variable is set first because getViewVariable may
         // fall back to that field when building link choices. The link column is cleared before
         // updateOperationChoices, which fills a key-field default only when the column is empty.
         // The view method inputs are regenerated before updateVisibility, which checks whether
         // that XML has any children.
         updateDefaultViewVariable();
         _inputs.linkColumn.setString("");
         updateLinkChoices();
         updateOperationChoices();
         updateViewMethodInputs();
         updateVisibility();
         retVal = true;
      } else
      if (changed == _inputs.detailMethod
          || changed == _inputs.linkActionChoice
      ) {
         // Either change alters which detail inputs apply: a choice other than "dataservice"
         // resets them to an empty Inputs element. Visibility is recomputed afterwards because it
         // reads those inputs.
         updateDetailMethodInputs();
         updateVisibility();
         retVal = true;
      } else
      if (changed == _inputs.createColumnLink) {
         // Choices are rebuilt only when the link is switched on, since getRowElementPath takes
         // the createColumnLink flag; switching it off only hides the link fields.
         if (_inputs.createColumnLink.getBoolean()) {
            updateLinkChoices();
         }
         updateVisibility();
         retVal = true;
      } else
      if (changed == _inputs.enableDataPaging
          || changed == _inputs.createInputPage
          || changed == _inputs.createUpdatePage
          || changed == _inputs.updateMethod
          || changed == _inputs.updateAutoInitializeData
          || changed == _inputs.useTheme
      ) {
         // These inputs affect only which fields are visible or required, so no value is
         // recomputed.
         updateVisibility();
         retVal = true;
      }

      return retVal;
   }
   
   /**
    * Switch the input fields to be editable (or not) depending on user selections.
    */
   private void updateVisibility() {
      // The method name is read as a string; DataServiceUtils decides whether it names a data
      // service operation rather than a plain method.
      boolean usingDataService = false;
      String viewMethodName = _inputs.viewMethod.getString();
      if (DataServiceUtils.isDataService(viewMethodName)) {
         usingDataService = true;
      }
      boolean hasViewInputs = false;
      IXml viewMethodInputs = _inputs.viewMethodInputs.getXml();
      // The view has inputs only when the Inputs XML has at least one child element; a null or
      // empty element counts as none.
      if (viewMethodInputs != null
          && viewMethodInputs.getFirstChildElement() != null
      ) {
         hasViewInputs = true;
      }

      boolean usingDetailDataService = false;
      String detailMethodName = _inputs.detailMethod.getString();
      if (DataServiceUtils.isDataService(detailMethodName)) {
         usingDetailDataService = true;
      }
      boolean hasDetailInputs = false;
      IXml detailMethodInputs = _inputs.detailMethodInputs.getXml();
      if (detailMethodInputs != null
          && detailMethodInputs.getFirstChildElement() != null
      ) {
         hasDetailInputs = true;
      }

      boolean useTheme = _inputs.useTheme.getBoolean();
      boolean enablePaging = _inputs.enableDataPaging.getBoolean();
      boolean createInput = _inputs.createInputPage.getBoolean();

      // Method inputs for the view are hidden when an input page is created, and also when there
      // is nothing to show.
      _inputs.viewMethodInputs.setVisible((! createInput && hasViewInputs));
      // The view variable is hidden when the view method is a data service or not chosen yet, but
      // it stays required whenever the method is not a data service, even while hidden with no
      // method selected.
      _inputs.viewVariable.setVisible((! usingDataService && ! StringUtil.isEmpty(viewMethodName)));
      _inputs.viewVariable.setRequired(! usingDataService);
      _inputs.rowsPerPage.setVisible(enablePaging);
      _inputs.enablePagingButtons.setVisible(enablePaging);
      _inputs.inputPageVariable.setVisible((createInput && ! usingDataService));
      // A theme supplies the page URL, HTML template and style sheet, so those three fields are
      // hidden for every page when useTheme is on, while the text and behavior fields stay
      // governed by their own flags.
      _inputs.inputPageURL.setVisible(createInput && ! useTheme);
      _inputs.inputPageHTMLTemplate.setVisible(createInput  && ! useTheme);
      _inputs.inputPageStyleSheetOverride.setVisible(createInput  && ! useTheme);
      _inputs.inputSubmitText.setVisible(createInput);
      _inputs.enableInputValidation.setVisible(createInput);
      _inputs.inputValidationMethod.setVisible(createInput);
      _inputs.inputValidationMethodBehavior.setVisible(createInput);
      _inputs.viewBackButtonLabel.setVisible(createInput);
      _inputs.insertInputPage.setVisible(createInput);
      
      boolean createColumnLink = _inputs.createColumnLink.getBoolean();
      _inputs.linkColumn.setVisible(createColumnLink);
      _inputs.linkText.setVisible(createColumnLink);
      _inputs.linkActionChoice.setVisible(createColumnLink);

      String linkActionChoice = _inputs.linkActionChoice.getString();
      // Only the choice "action" shows the action field. For example, a choice of "rowdata" gives
      // showAction false, showDetailPage true and showDSRelatedFields false, so the detail page
      // fields appear but the detail method stays hidden and not required.
      boolean showAction = (createColumnLink && StringUtil.equals(linkActionChoice, "action"));
      _inputs.linkAction.setVisible(showAction);
      
      boolean showDetailPage
         = (createColumnLink
            && SHOW_DETAIL_PAGE_LOOKUP.contains(linkActionChoice)
      );
      _inputs.detailPageURL.setVisible(showDetailPage && ! useTheme);
      _inputs.detailPageHTMLTemplate.setVisible(showDetailPage && ! useTheme);
      _inputs.detailPageStyleSheetOverride.setVisible(showDetailPage && ! useTheme);
      _inputs.detailBackButton.setVisible(showDetailPage);

      boolean showDSRelatedFields
         = (showDetailPage
            && StringUtil.equals(linkActionChoice, "dataservice")
      );
      _inputs.detailMethod.setVisible(showDSRelatedFields);
      _inputs.detailMethod.setRequired(showDSRelatedFields);
      _inputs.detailMethodInputs.setVisible((showDSRelatedFields && hasDetailInputs));
      // The detail variable follows the same rule as the view variable: needed only for a
      // non-data-service detail method, and shown only once a method name is present.
      _inputs.detailVariable.setVisible((showDSRelatedFields && ! usingDetailDataService && ! StringUtil.isEmpty(detailMethodName)));
      _inputs.detailVariable.setRequired((showDSRelatedFields && ! usingDetailDataService));

      // Starts as true and turns false only when an update method is set and is not a data
      // service. With no update method chosen, the update page variable therefore stays hidden.
      boolean usingUpdateDataService = true;
      if (_inputs.updateMethod != null) {
         String updateMethodName = _inputs.updateMethod.getString();
         if (updateMethodName != null && ! DataServiceUtils.isDataService(updateMethodName)) {
            usingUpdateDataService = false;
         }
      }
      // When the create-update-page definition is absent this is false, and all the update fields
      // below are hidden.
      boolean showUpdatePage
         = (_inputs.createUpdatePage != null
            && _inputs.createUpdatePage.getBoolean());
      _inputs.updateMethod.setRequired(showUpdatePage);
      _inputs.updateCancelText.setVisible(showUpdatePage);
      _inputs.updatePageURL.setVisible(showUpdatePage && ! useTheme);
      _inputs.enableUpdateValidation.setVisible(showUpdatePage);
      _inputs.updateValidationMethod.setVisible(showUpdatePage);
      _inputs.updateValidationMethodBehavior.setVisible(showUpdatePage);
      _inputs.updateSuccessAction.setVisible(showUpdatePage);
      _inputs.updateLinkText.setVisible(showUpdatePage);
      _inputs.updateCancelText.setVisible(showUpdatePage);
      _inputs.updateMethod.setVisible(showUpdatePage);
      _inputs.updatePageVariable.setVisible((showUpdatePage && ! usingUpdateDataService));
      _inputs.updateSubmitText.setVisible(showUpdatePage);
      _inputs.updateAutoInitializeData.setVisible(showUpdatePage);
      // Initial data is entered by hand only when automatic initialization is off; with it on the
      // field is hidden even though the update page is shown.
      _inputs.updateInitialData.setVisible((showUpdatePage && ! _inputs.updateAutoInitializeData.getBoolean()));

      // These three view page fields depend only on the theme flag, not on any other selection.
      _inputs.viewPageURL.setVisible(! useTheme);
      _inputs.viewPageHTMLTemplate.setVisible(! useTheme);
      _inputs.viewPageStyleSheetOverride.setVisible(! useTheme);
   }
   
   /**
    * Fill in defaults for the update method, the link column and the detail method
    * from the data service of the selected view method, where those inputs are empty.
    */
   private void updateOperationChoices() {
      // The data service is found from the view method's service name; when no service matches, no
      // default is touched.
      String viewMethod = _inputs.viewMethod.getString();
      if (viewMethod != null) {
         DataService service = getWebApp().getDataService(
               DataServiceUtils.getDataServiceName(viewMethod)
         );
         if (service != null) {
            // Update the default for the update page method.
            if (_inputs.updateMethod != null
                && StringUtil.isEmpty(_inputs.updateMethod.getString())
            ) {
               // The update method default is filled only if empty and only when the service
               // defines an "Update" logical operation, so a user's choice is never overwritten.
               String logicalOperationType = "Update";
               LogicalOperationDescriptor update = service.getLogicalOperation(logicalOperationType);
               if (update != null) {
                  _inputs.updateMethod.setString(DataServiceUtils.buildActionStringForOperation(service, update));
               }
            }

            // The link column default comes from the first logical operation whose operation name
            // equals the view operation's name; its produced key field is used. A null or empty
            // key field leaves the column empty.
            String linkColumn = _inputs.linkColumn.getString();
            if (StringUtil.isEmpty(linkColumn)) {
               // Update the default for the column containing the key to pass to the details page.
               ServiceOperation operation = DataServiceUtils.getServiceOperation(getWebApp(), viewMethod);
               if (operation != null) {
                  // Find the name of the key field produced by this operation, if there is one,
                  // for use as the column to use for the link.
                  String operationName = operation.getName();
                  String keyField = null;
                  Iterator<LogicalOperationDescriptor> descriptors = service.getLogicalOperations();
                  while (descriptors.hasNext()) {
                     LogicalOperationDescriptor descriptor = descriptors.next();
                     if (operationName.equals(descriptor.getOperationName())) {
                        keyField = descriptor.getKeyFieldProduced();
                        break;
                     }
                  }
                  if (keyField != null && keyField.length() != 0) {
                     _inputs.linkColumn.setString(keyField);
                  }
               }
            }
            
            // Update the default for the details method.
            String detailsMethod = _inputs.detailMethod.getString();
            // With an empty detail method, a "RetrieveOne" operation becomes the detail method,
            // the link action switches to "dataservice" and detail inputs are regenerated. Without
            // one, the action falls back to "rowdata". In both cases the current link action
            // choice is replaced.
            if (StringUtil.isEmpty(detailsMethod)) {
               // Get the details operation.
               String logicalOperationType = "RetrieveOne";
               LogicalOperationDescriptor getOne = service.getLogicalOperation(logicalOperationType);
               if (getOne != null) {
                  _inputs.detailMethod.setString(DataServiceUtils.buildActionStringForOperation(service, getOne));
                  _inputs.linkActionChoice.setString("dataservice");
                  updateDetailMethodInputs();
               } else {
                  _inputs.linkActionChoice.setString("rowdata");
               }
            }
         }
      }
   }

   /**
    * Set the link column choices based on the selected list data variable.
    * Only "Leaf" nodes found directly under the row data element are listed.
    */
   private void updateLinkChoices() {
      List<String> columnChoices = new ArrayList<String>();
      // The empty first entry gives a blank choice, matching the empty string the column is set to
      // when cleared.
      columnChoices.add("");
      
      Variable viewVariable = getViewVariable();
      if (viewVariable != null) {
         String schemaPath = viewVariable.getSchemaPath();
         if (schemaPath != null) {
            // The schema path is split at its first '/'. For example "Orders/OrderList" gives
            // schema "Orders" and row parent "OrderList"; any later slashes stay in the row
            // parent. A path without '/' yields only the blank choice.
            int separator = schemaPath.indexOf('/');
            if (separator != -1) {
               String schemaName = schemaPath.substring(0, separator);
               String rowParentElementName = schemaPath.substring(separator + 1);
               boolean createColumnLink = _inputs.createColumnLink.getBoolean();
               ElementPathData pathData = ClientViewAndFormBuilder.getRowElementPath(
                  getWebApp(), null, viewVariable.getName(), schemaName, rowParentElementName,
                  createColumnLink
               );
               if (pathData != null) {
                  // Builds a lookup key from the builder name. For name "Orders" it is
                  // "[Orders_ViewPage]Orders_ViewPage/" followed by the row element's XPath
                  // reference.
                  String pageName = _inputs.name.getString() + "_ViewPage";
                  String dfmSearch = "[" + pageName + "]" + pageName
                                     + VARIABLE_SEPARATOR
                                     + pathData.getXPathRef();
                  AutomationHelper helper = new AutomationHelper(getWebApp());
                  Element element = helper.findElement(dfmSearch);
                  // If the generated page element is not found, every schema child of the row
                  // element is offered. If it is a Container, only its Leaf children are offered.
                  // Any other element type adds nothing.
                  if (element == null) {
                     for (ElementPathData child : pathData.getChildElementPathDataList()) {
                        columnChoices.add(child.getName());
                     }
                  } else if (element instanceof Container) {
                     for (DataDefinitionElement child : ((Container) element).getChildren()) {
                        if (child instanceof Leaf) {
                           columnChoices.add(child.getName());
                        }
                     }
                  }
               }
            }
         }
      }

      // The list is handed to the link column input as its "listDataObject" argument, replacing
      // any earlier list.
      _inputs.linkColumn.setArgument("listDataObject", columnChoices);
   }
   
   /**
    * If the selected view method is not a data service, set the view variable to the
    * variable of the first parameter with a non-zero direction of the data service
    * operation executing that method.
    */
   private void updateDefaultViewVariable() {
      String viewMethod = _inputs.viewMethod.getString();
      // Only a plain method, not a data service, gets a default variable. The scan stops at the
      // first operation whose execution method name matches and, within it, the first parameter
      // whose direction is not INPUT, setting "Variables/<variable>". If nothing matches, the view
      // variable keeps its value.
      if (! DataServiceUtils.isDataService(viewMethod)) {
         Iterator<DataService> dataServices = getWebApp().getDataServices();
         while (dataServices.hasNext()) {
            DataService dataService = dataServices.next();
            Iterator<ServiceOperation> operations = dataService.getOperations();
            while (operations.hasNext()) {
               ServiceOperation operation = operations.next();
               if (operation.getExecutionMethodName().equals(viewMethod)) {
                  Iterator<ServiceParameter> parameters = operation.getParameters();
                  while (parameters.hasNext()) {
                     ServiceParameter parameter = parameters.next();
                     // skip parameters with direction 0
                     if (parameter.getDirection() != ServiceParameter.INPUT) {
                        String variable = parameter.getVariableName();
                        _inputs.viewVariable.setString("Variables" + VARIABLE_SEPARATOR + variable);
                        return;
                     }
                  }
               }
            }
         }
         
      }
   }
   
   /**
    * Update the list of method inputs so that the current selected method appears in that listing.
    */
   private void updateViewMethodInputs() {
      // The XML is built from scratch each time, so entries shown for the previous method are
      // replaced, not merged.
      _inputs.viewMethodInputs.setXml(getDataServiceInputs(getWebApp(), _inputs.viewMethod.getString()));
   }

   /**
    * Update the list of method inputs so that the current selected method appears in that listing.
    * Also set the initial values for the method so as to pick up the current row variable.
    */
   private void updateDetailMethodInputs() {
      // For a data service link, each input whose Name matches a child of the view variable's
      // first repeating container gets a Value bound to the selected row. For example, name
      // "Orders", container "Order" and input "id" give
      // "${Variables/Orders_SelectedRowData/Order/id}". Inputs without a matching child, an empty
      // builder name or a missing view variable leave the Value unset.
      if (StringUtil.equals(_inputs.linkActionChoice.getString(), "dataservice")) {
         IXml detailInputs = getDataServiceInputs(getWebApp(), _inputs.detailMethod.getString());
         List<IXml> inputElements = detailInputs.getChildren("Input");
         if (inputElements != null) {
            String name = _inputs.name.getString();
            if (! StringUtil.isEmpty(name)) {
               Variable viewVariable = getViewVariable();
               if (viewVariable != null) {
                  Container repeatingElement = getRepeatingContainerElement(viewVariable.getDataDefinition());
                  if (repeatingElement != null) {
                     String variableName = name + "_SelectedRowData";
                     String pattern = "${Variables/" + variableName + "/" + repeatingElement.getName() + "/{0}}";
                     for (IXml inputElement : inputElements) {
                        String inputName = inputElement.getText("Name");
                        if (! StringUtil.isEmpty(inputName)) {
                           if (repeatingElement.findChild(inputName) != null) {
                              inputElement.addChildWithText("Value", pattern.replace("{0}", inputName));
                           }
                        }
                     }
                  }
               }
            }
         }
         
         // The detail inputs are stored even when no values could be bound, so the listing still
         // shows the operation's inputs.
         _inputs.detailMethodInputs.setXml(detailInputs);
      } else {
         // Any non-data-service choice stores an empty Inputs element, which makes hasDetailInputs
         // false in updateVisibility.
         _inputs.detailMethodInputs.setXml(XmlUtil.create("Inputs"));
      }
   }
   
   /**
    * Scan through the web-app to find the specified data service operation and
    * put its input parameters into the XML format "Inputs".
    * 
    * @param webApp to be searched.
    * @param methodName that should be searched for.
    * @return XML of format "Inputs".
    */
   private static IXml getDataServiceInputs(WebApp webApp, String methodName) {
      // An empty method name or an unknown operation yields an empty Inputs element rather than
      // null, so callers can read children without a check.
      IXml inputs = XmlUtil.create("Inputs");
      if (! StringUtil.isEmpty(methodName)) {
         ServiceOperation operation = DataServiceUtils.getServiceOperation(webApp, methodName);
         if (operation != null) {
            Iterator<ServiceParameter> parameters = operation.getParameters();
            while (parameters.hasNext()) {
               ServiceParameter parameter = parameters.next();
               int direction = parameter.getDirection();
               // Only parameters with direction 0 or 2 are gathered, and only when they name an
               // existing variable of type "XMLData"; each such variable adds its leaf elements
               // under the prefix "Variables/<name>".
               if (direction == 0 || direction == 2) {
                  String variableName = parameter.getVariableName();
                  if (! StringUtil.isEmpty(variableName)) {
                     Variable variable = webApp.getVariable(variableName);
                     if (variable != null
                         // Only XML data variables are used.
                         && variable.getType().equals("XMLData")
                     ) {
                        DataDefinitionElement definition = variable.getDataDefinition();
                        String referencePrefix = "Variables" + VARIABLE_SEPARATOR + variableName;
                        gatherInputs(referencePrefix, definition, inputs);
                     }
                  }
               }
            }
         }
      }
      
      return inputs;
   }
   
   /**
    * Recursive method used to scan the Variable data definition model and generate
    * the equivalent XML of format "Inputs".
    * 
    * @param referencePrefix used to get to the parent variable so that child elements can be resolved.
    * @param definition for the next level of data that should be added.
    * @param inputs XML to which the "Input" elements are added.
    */
   private static void gatherInputs(
      String referencePrefix,
      DataDefinitionElement definition, IXml inputs
   )
   {
      // Each level appends its own name to the prefix. Containers add no Input themselves and
      // recurse; any other definition adds one Input. For example, variable "Cust" with container
      // "Customer" holding "Id" gives Reference "Variables/Cust/Customer/Id" and Name "Id". An
      // empty container adds nothing.
      String variableReference = referencePrefix + VARIABLE_SEPARATOR + definition.getName();
      if (definition instanceof DataDefinitionContainer) {
         DataDefinitionContainer container = (DataDefinitionContainer) definition;
         List<DataDefinitionElement> children = container.getChildren();
         for (DataDefinitionElement childDefinition : children) {
            gatherInputs(variableReference, childDefinition, inputs);
         }
      } else {
         IXml input = inputs.addChildElement("Input");
         input.addChildWithText("Reference", variableReference);
         input.addChildWithText("Required", Boolean.toString(definition.getIsRequired()));
         input.addChildWithText("Name", definition.getName());
      }
   }

   /**
    * Find the first repeating data element definiton under the specified data definiton.
    * 
    * @param dataDefinition variable to search.
    * @return found container or null.
    */
   private Container getRepeatingContainerElement(DataDefinitionElement dataDefinition) {
      // Searches depth first in child order and returns the first repeated container found. A
      // repeated container is returned without searching inside it, and a non-Container definition
      // yields null.
      Container retVal = null;
      if (dataDefinition instanceof Container) {
         Container container = (Container) dataDefinition;
         if (container.getIsRepeated()) {
            retVal = container;
         } else {
            Iterator iterator = container.getChildren().iterator();
            while (iterator.hasNext()) {
               DataDefinitionElement child = (DataDefinitionElement) iterator.next();
               retVal = getRepeatingContainerElement(child);
               if (retVal != null) {
                  break;
               }
            }
         }
      }
      return retVal;
   }
   
   /**
    * Get the list data variable from the web-application based on the selected
    * view method.
    * 
    * @return variable or null if the variable can not be found.
    */
   private Variable getViewVariable() {
      Variable retVal = null;
      String method = _inputs.viewMethod.getString();
      // The view method's parameter with direction 1 is preferred as the source of the variable
      // name; only when there is none does the name come from the view variable field.
      int direction = 1;
      // Try to get the variable name from the method's parameter with this direction.
      ServiceParameter parameter = DataServiceUtils.getServiceParameter(getWebApp(), method, direction);
      String variableName = null;
      if (parameter != null) {
         variableName = parameter.getVariableName();
      } else {
         // Otherwise get the variable name from the field.
         variableName = ClientViewAndFormBuilder.getViewVariableName(
            getWebApp(), _inputs.viewVariable.getString()
         );
      }
      // Returns null when no name is found or the web app has no variable of that name, which
      // makes callers skip link choices and detail value binding.
      if (variableName != null) {
         retVal = getWebApp().getVariable(variableName);
      }
      return retVal;
   }

   /**
    * Releases nothing; the cached input references stay in _inputs.
    */
   public void terminate() {
   }

}
