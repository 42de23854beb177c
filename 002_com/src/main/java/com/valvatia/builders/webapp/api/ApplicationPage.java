package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.io.IOException;

/**
 * Creates a complete web page with common Theme formatting, support for Model&View pages
 * and Model&View containers, support for ajax rendering, etc.<br>
 */


public class ApplicationPage extends BaseBuilderAPI {

    /**
     * Input keys stored in builderInputs, plus the allowed values of the choice inputs.
     * BuilderDefId selects the builder definition through the base constructor.
     */
    public interface BuilderStaticValues {
        String BuilderDefId = "com.valvatia.builders.webapp.ApplicationPageBuilder";
        String Name = "Name";
        String PageType = "PageType";
        /**
         * Allowed values for PageType. initializeBuilderInputs writes the literal "ViewOnly"
         * rather than PTVAL_ViewOnly, so changing this constant would leave the default out of
         * step.
         */
        String PTVAL_ViewOnly = "ViewOnly";
        String PTVAL_DataEntry = "DataEntry";
        String PTVAL_PageNavigation = "PageNavigation";
        String PTVAL_ModelContainer = "ModelContainer";
        String PTVAL_EmptyPage = "EmptyPage";
        String PageHeaderText = "PageHeaderText";
        String UseTheme = "UseTheme";
        String GenerateMain = "GenerateMain";
        String CreateInitialClientAction = "CreateInitialClientAction";
        String ApplicationPageType = "ApplicationPageType";
        /**
         * Allowed values for ApplicationPageType. The default "ImportedPage" is also written as a
         * literal in initializeBuilderInputs.
         */
        String APTVAL_ImportedPage = "ImportedPage";
        String APTVAL_SimplePage = "SimplePage";
        String PageURL = "PageURL";
        String InputPageURL = "InputPageURL";
        String PageHeaderLocation = "PageHeaderLocation";
        String ApplicationPageData = "ApplicationPageData";
        String DataPageCreateTagsLocation = "DataPageCreateTagsLocation";
        String DataPageInputCreateTagsLocation = "DataPageInputCreateTagsLocation";
        String DataPageVariable = "DataPageVariable";
        String DataPageSuccessAction = "DataPageSuccessAction";
        String DataPageAddSubmitButton = "DataPageAddSubmitButton";
        String DataPageSubmitButtonLabel = "DataPageSubmitButtonLabel";
        String DataPageSubmitButtonLocation = "DataPageSubmitButtonLocation";
        String DataPageSubmitActionType = "DataPageSubmitActionType";
        /**
         * Allowed values for DataPageSubmitActionType. They carry the same strings as the
         * DPCATVAL_ values used for the cancel button.
         */
        String DPSATVAL_MODEL_FORM = "MODEL_FORM";
        String DPSATVAL_MODEL_LINK = "MODEL_LINK";
        String DPSATVAL_RUN_SCRIPT = "RUN_SCRIPT";
        String DataPageViewSubmitAction = "DataPageViewSubmitAction";
        String DataPageViewFormName = "DataPageViewFormName";
        String DataPageViewSubmitScript = "DataPageViewSubmitScript";
        String DataPageAddCancelButton = "DataPageAddCancelButton";
        String DataPageCancelButtonLabel = "DataPageCancelButtonLabel";
        String DataPageCancelButtonLocation = "DataPageCancelButtonLocation";
        String DataPageCancelActionType = "DataPageCancelActionType";
        /**
         * Allowed values for DataPageCancelActionType. Cancel defaults to "MODEL_LINK", while
         * submit defaults to "MODEL_FORM".
         */
        String DPCATVAL_MODEL_FORM = "MODEL_FORM";
        String DPCATVAL_MODEL_LINK = "MODEL_LINK";
        String DPCATVAL_RUN_SCRIPT = "RUN_SCRIPT";
        String DataPageCancelAction = "DataPageCancelAction";
        String DataPageCancelFormName = "DataPageCancelFormName";
        String DataPageCancelScript = "DataPageCancelScript";
        String PageNavContentsLocation = "PageNavContentsLocation";
        String PageNavTemplateFile = "PageNavTemplateFile";
        String PageNavTemplateDescription = "PageNavTemplateDescription";
        String PageNavStyleSheetFile = "PageNavStyleSheetFile";
        String PageNavNavigation = "PageNavNavigation";
        /**
         * Child names within PageNavNavigation entries. The same GroupName key also appears among
         * the PNGVAL_ names for PageNavGroups.
         */
        String PNNVAL_TargetAction = "TargetAction";
        String PNNVAL_Name = "Name";
        String PNNVAL_Description = "Description";
        String PNNVAL_Icon = "Icon";
        String PNNVAL_GroupName = "GroupName";
        String PageNavGroups = "PageNavGroups";
        String PNGVAL_GroupName = "GroupName";
        String PNGVAL_Description = "Description";
        String ModelContainerContentsLocation = "ModelContainerContentsLocation";
        String ModelContainerModelFile = "ModelContainerModelFile";
        String DataPageFullErrorLocation = "DataPageFullErrorLocation";
        String DataPageTemplateFile = "DataPageTemplateFile";
        String DataPageResourceBundle = "DataPageResourceBundle";
        String DataPageValidateFromSchema = "DataPageValidateFromSchema";
        /**
         * Allowed values for DataPageValidateFromSchema. initializeBuilderInputs sets "Both".
         */
        String DPVFSVAL_None = "None";
        String DPVFSVAL_RequiredOnly = "RequiredOnly";
        String DPVFSVAL_TypeOnly = "TypeOnly";
        String DPVFSVAL_Both = "Both";
        String DataPagePostSaveMethod = "DataPagePostSaveMethod";
        String DataPageFailureAction = "DataPageFailureAction";
        String DataPageRequiredTextPrompt = "DataPageRequiredTextPrompt";
        String DataPageGenerateLabels = "DataPageGenerateLabels";
        String DataPageInitializeInputs = "DataPageInitializeInputs";
        /**
         * Allowed values for DataPageInitializeInputs. initializeBuilderInputs sets "OnModelLoad".
         */
        String DPIIVAL_OnModelLoad = "OnModelLoad";
        String DPIIVAL_OnPageLoad = "OnPageLoad";
        String DPIIVAL_Never = "Never";
        String DataPageDisableSubmit = "DataPageDisableSubmit";
        String DataPageDisplayBehavior = "DataPageDisplayBehavior";
        /**
         * Names used in DataPageDisplayBehavior XML rows. Hide takes the text "true" or "false",
         * not a Java boolean.
         */
        String DPDBVAL_Name = "Name";
        String DPDBVAL_Hide = "Hide";
        String DPDBVAL_Hide_false = "false";
        String DPDBVAL_Hide_true = "true";
    }

    /**
     * @return Name for page (will be used in URL/filename)
     */

    public String getName() {
        return builderInputs.getString(BuilderStaticValues.Name, null);
    }

    /**
     * @param value Name for page (will be used in URL/filename)
     */

    public void setName(String value) {
        setStringInput(BuilderStaticValues.Name, value);
    }

    /**
     * ViewOnly - Simple page most typically included as a portal (view window).
     *
     * @return Select the type of page that will be created.
     */

    public String getPageType() {
        // Stored as free text. Nothing here checks it against the PTVAL_ values.
        return builderInputs.getString(BuilderStaticValues.PageType, null);
    }

    /**
     * ViewOnly - Simple page most typically included as a portal (view window).
     *
     * @param value Select the type of page that will be created.
     */

    public void setPageType(String value) {
        setStringInput(BuilderStaticValues.PageType, value);
    }

    /**
     * @return Header text for page
     */

    public String getPageHeaderText() {
        return builderInputs.getString(BuilderStaticValues.PageHeaderText, null);
    }

    /**
     * @param value Header text for page
     */

    public void setPageHeaderText(String value) {
        setStringInput(BuilderStaticValues.PageHeaderText, value);
    }

    /**
     * @return Use Theme for page creation
     */

    public boolean getUseTheme() {
        // false is only the fallback for an unset input. initializeBuilderInputs sets UseTheme to
        // true, so a freshly initialized instance reports true.
        return builderInputs.getBoolean(BuilderStaticValues.UseTheme, false);
    }

    /**
     * @param value Use Theme for page creation
     */

    public void setUseTheme(boolean value) {
        setBooleanInput(BuilderStaticValues.UseTheme, value);
    }

    /**
     * @return Generate application main session code for page
     */

    public boolean getGenerateMain() {
        // Also set to true by initializeBuilderInputs, so the false fallback shows only when the
        // input was never written.
        return builderInputs.getBoolean(BuilderStaticValues.GenerateMain, false);
    }

    /**
     * @param value Generate application main session code for page
     */

    public void setGenerateMain(boolean value) {
        setBooleanInput(BuilderStaticValues.GenerateMain, value);
    }

    /**
     * @return Create initial client action
     */

    public boolean getCreateInitialClientAction() {
        // Set to true by initializeBuilderInputs, like UseTheme and GenerateMain.
        return builderInputs.getBoolean(BuilderStaticValues.CreateInitialClientAction, false);
    }

    /**
     * @param value Create initial client action
     */

    public void setCreateInitialClientAction(boolean value) {
        setBooleanInput(BuilderStaticValues.CreateInitialClientAction, value);
    }

    /**
     * ImportedPage - Defines a page constructed from a reference to a template html file.
     *
     * @return Specifies the underlying structure of the page.
     */

    public String getApplicationPageType() {
        // Expected to hold one of the APTVAL_ values; the setter stores any string unchecked.
        return builderInputs.getString(BuilderStaticValues.ApplicationPageType, null);
    }

    /**
     * ImportedPage - Defines a page constructed from a reference to a template html file.
     *
     * @param value Specifies the underlying structure of the page.
     */

    public void setApplicationPageType(String value) {
        setStringInput(BuilderStaticValues.ApplicationPageType, value);
    }

    /**
     * @return What Page template should be used for page (J025.first.html, PopUpBase.html, ...).
     */

    public String getPageURL() {
        // The default is a ${Properties/...} expression kept as plain text. This class does not
        // resolve it.
        return builderInputs.getString(BuilderStaticValues.PageURL, null);
    }

    /**
     * @param value What Page template should be used for page (J025.first.html, PopUpBase.html, ...).
     */

    public void setPageURL(String value) {
        setStringInput(BuilderStaticValues.PageURL, value);
    }

    /**
     * @return What Input Page template should be used for page.
     */

    public String getInputPageURL() {
        return builderInputs.getString(BuilderStaticValues.InputPageURL, null);
    }

    /**
     * @param value What Input Page template should be used for page.
     */

    public void setInputPageURL(String value) {
        setStringInput(BuilderStaticValues.InputPageURL, value);
    }

    /**
     * @return Full location (including tag (domref)) for defining page header item. (<tag:pageheader_item/>)
     */

    public String getPageHeaderLocation() {
        return builderInputs.getString(BuilderStaticValues.PageHeaderLocation, null);
    }

    /**
     * @param value Full location (including tag (domref)) for defining page header item. (<tag:pageheader_item/>)
     */

    public void setPageHeaderLocation(String value) {
        setStringInput(BuilderStaticValues.PageHeaderLocation, value);
    }

    /**
     * @return Complete variable reference for page data object (${maybase/rootchild/Item}).
     * @Default (null)
     */

    public String getApplicationPageData() {
        return builderInputs.getString(BuilderStaticValues.ApplicationPageData, null);
    }

    /**
     * @param value Complete variable reference for page data object (${maybase/rootchild/Item}).
     * @Default (null)
     */

    public void setApplicationPageData(String value) {
        setStringInput(BuilderStaticValues.ApplicationPageData, value);
    }

    /**
     * @return Full location (including tag - domref) for defining content for view only display.
     */

    public String getDataPageCreateTagsLocation() {
        return builderInputs.getString(BuilderStaticValues.DataPageCreateTagsLocation, null);
    }

    /**
     * @param value Full location (including tag - domref) for defining content for view only display.
     */

    public void setDataPageCreateTagsLocation(String value) {
        setStringInput(BuilderStaticValues.DataPageCreateTagsLocation, value);
    }

    /**
     * @return Full location (including tag - domref) for defining content for data entry display.
     */

    public String getDataPageInputCreateTagsLocation() {
        return builderInputs.getString(BuilderStaticValues.DataPageInputCreateTagsLocation, null);
    }

    /**
     * @param value Full location (including tag - domref) for defining content for data entry display.
     */

    public void setDataPageInputCreateTagsLocation(String value) {
        setStringInput(BuilderStaticValues.DataPageInputCreateTagsLocation, value);
    }

    /**
     * @return Variable name (for expressions) of the primary data item appearing on the page.
     * @Default (null)
     */

    public String getDataPageVariable() {
        return builderInputs.getString(BuilderStaticValues.DataPageVariable, null);
    }

    /**
     * @param value Variable name (for expressions) of the primary data item appearing on the page.
     * @Default (null)
     */

    public void setDataPageVariable(String value) {
        setStringInput(BuilderStaticValues.DataPageVariable, value);
    }

    /**
     * @return Name of ActionElement to move to browser in the event of successful save. (must be top level).
     * @Default (null)
     */

    public String getDataPageSuccessAction() {
        return builderInputs.getString(BuilderStaticValues.DataPageSuccessAction, null);
    }

    /**
     * @param value Name of ActionElement to move to browser in the event of successful save. (must be top level).
     * @Default (null)
     */

    public void setDataPageSuccessAction(String value) {
        setStringInput(BuilderStaticValues.DataPageSuccessAction, value);
    }

    /**
     * @return Add the submit button when creating a Modeller & View based "DataEntry" or "FromTable" page.
     */

    public boolean getDataPageAddSubmitButton() {
        // initializeBuilderInputs writes false explicitly, so the stored default and this fallback
        // agree.
        return builderInputs.getBoolean(BuilderStaticValues.DataPageAddSubmitButton, false);
    }

    /**
     * @param value Add the submit button when creating a Modeller & View based "DataEntry" or "FromTable" page.
     */

    public void setDataPageAddSubmitButton(boolean value) {
        setBooleanInput(BuilderStaticValues.DataPageAddSubmitButton, value);
    }

    /**
     * @return Label for submit button.
     * @Default (null)
     */

    public String getDataPageSubmitButtonLabel() {
        // Unlike the cancel label, which defaults to "Back", no submit label is set by
        // initializeBuilderInputs, so this returns null until set.
        return builderInputs.getString(BuilderStaticValues.DataPageSubmitButtonLabel, null);
    }

    /**
     * @param value Label for submit button.
     * @Default (null)
     */

    public void setDataPageSubmitButtonLabel(String value) {
        setStringInput(BuilderStaticValues.DataPageSubmitButtonLabel, value);
    }

    /**
     * @return Full location (including tag (domref)) for defining submit button for page. (<tag:view_submit_button/>)
     */

    public String getDataPageSubmitButtonLocation() {
        return builderInputs.getString(BuilderStaticValues.DataPageSubmitButtonLocation, null);
    }

    /**
     * @param value Full location (including tag (domref)) for defining submit button for page. (<tag:view_submit_button/>)
     */

    public void setDataPageSubmitButtonLocation(String value) {
        setStringInput(BuilderStaticValues.DataPageSubmitButtonLocation, value);
    }

    /**
     * @return What style ModelFormLink or ModelLink will be added.
     */

    public String getDataPageSubmitActionType() {
        // Expected to be one of the DPSATVAL_ values. It is stored as given, without a check.
        return builderInputs.getString(BuilderStaticValues.DataPageSubmitActionType, null);
    }

    /**
     * @param value What style ModelFormLink or ModelLink will be added.
     */

    public void setDataPageSubmitActionType(String value) {
        setStringInput(BuilderStaticValues.DataPageSubmitActionType, value);
    }

    /**
     * @return Action in Model element tree to be performed when model save is successful .
     * @Default (null)
     */

    public String getDataPageViewSubmitAction() {
        return builderInputs.getString(BuilderStaticValues.DataPageViewSubmitAction, null);
    }

    /**
     * @param value Action in Model element tree to be performed when model save is successful .
     * @Default (null)
     */

    public void setDataPageViewSubmitAction(String value) {
        setStringInput(BuilderStaticValues.DataPageViewSubmitAction, value);
    }

    /**
     * @return Optional name for form when creating a ModelFormLink.
     * @Default (null)
     */

    public String getDataPageViewFormName() {
        return builderInputs.getString(BuilderStaticValues.DataPageViewFormName, null);
    }

    /**
     * @param value Optional name for form when creating a ModelFormLink.
     * @Default (null)
     */

    public void setDataPageViewFormName(String value) {
        setStringInput(BuilderStaticValues.DataPageViewFormName, value);
    }

    /**
     * @return Script to run when submit button is selected. (use escaped characters)
     * @Default (null)
     */

    public String getDataPageViewSubmitScript() {
        return builderInputs.getString(BuilderStaticValues.DataPageViewSubmitScript, null);
    }

    /**
     * @param value Script to run when submit button is selected. (use escaped characters)
     * @Default (null)
     */

    public void setDataPageViewSubmitScript(String value) {
        setStringInput(BuilderStaticValues.DataPageViewSubmitScript, value);
    }

    /**
     * @return Add the cancel button when creating a Modeller & View based "DataEntry" or "FromTable" page.
     */

    public boolean getDataPageAddCancelButton() {
        return builderInputs.getBoolean(BuilderStaticValues.DataPageAddCancelButton, false);
    }

    /**
     * @param value Add the cancel button when creating a Modeller & View based "DataEntry" or "FromTable" page.
     */

    public void setDataPageAddCancelButton(boolean value) {
        setBooleanInput(BuilderStaticValues.DataPageAddCancelButton, value);
    }

    /**
     * @return Label for cancel button.
     */

    public String getDataPageCancelButtonLabel() {
        // Set to "Back" by initializeBuilderInputs.
        return builderInputs.getString(BuilderStaticValues.DataPageCancelButtonLabel, null);
    }

    /**
     * @param value Label for cancel button.
     */

    public void setDataPageCancelButtonLabel(String value) {
        setStringInput(BuilderStaticValues.DataPageCancelButtonLabel, value);
    }

    /**
     * @return Full location (including tag (domref)) for defining cancel button. (<tag:view_cancel_button/>)
     */

    public String getDataPageCancelButtonLocation() {
        return builderInputs.getString(BuilderStaticValues.DataPageCancelButtonLocation, null);
    }

    /**
     * @param value Full location (including tag (domref)) for defining cancel button. (<tag:view_cancel_button/>)
     */

    public void setDataPageCancelButtonLocation(String value) {
        setStringInput(BuilderStaticValues.DataPageCancelButtonLocation, value);
    }

    /**
     * @return What style ModelFormLink or ModelLink will be added.
     */

    public String getDataPageCancelActionType() {
        // Expected to be a DPCATVAL_ value. Defaults to "MODEL_LINK", not the submit side's
        // "MODEL_FORM".
        return builderInputs.getString(BuilderStaticValues.DataPageCancelActionType, null);
    }

    /**
     * @param value What style ModelFormLink or ModelLink will be added.
     */

    public void setDataPageCancelActionType(String value) {
        setStringInput(BuilderStaticValues.DataPageCancelActionType, value);
    }

    /**
     * @return Action in Model element tree to be performed when model cancel is selected .
     * @Default (null)
     */

    public String getDataPageCancelAction() {
        return builderInputs.getString(BuilderStaticValues.DataPageCancelAction, null);
    }

    /**
     * @param value Action in Model element tree to be performed when model cancel is selected .
     * @Default (null)
     */

    public void setDataPageCancelAction(String value) {
        setStringInput(BuilderStaticValues.DataPageCancelAction, value);
    }

    /**
     * @return Optional name for form when creating a ModelFormLink.
     * @Default (null)
     */

    public String getDataPageCancelFormName() {
        return builderInputs.getString(BuilderStaticValues.DataPageCancelFormName, null);
    }

    /**
     * @param value Optional name for form when creating a ModelFormLink.
     * @Default (null)
     */

    public void setDataPageCancelFormName(String value) {
        setStringInput(BuilderStaticValues.DataPageCancelFormName, value);
    }

    /**
     * @return Script to run when cancel button is selected. (use escaped characters)
     * @Default (null)
     */

    public String getDataPageCancelScript() {
        return builderInputs.getString(BuilderStaticValues.DataPageCancelScript, null);
    }

    /**
     * @param value Script to run when cancel button is selected. (use escaped characters)
     * @Default (null)
     */

    public void setDataPageCancelScript(String value) {
        setStringInput(BuilderStaticValues.DataPageCancelScript, value);
    }

    /**
     * @return Full location (including tag (domref)) for defining navigation section. ( <tag:navigation_location/>)
     */

    public String getPageNavContentsLocation() {
        return builderInputs.getString(BuilderStaticValues.PageNavContentsLocation, null);
    }

    /**
     * @param value Full location (including tag (domref)) for defining navigation section. ( <tag:navigation_location/>)
     */

    public void setPageNavContentsLocation(String value) {
        setStringInput(BuilderStaticValues.PageNavContentsLocation, value);
    }

    /**
     * @return Selected template file for generating additional page navigation components.
     */

    public String getPageNavTemplateFile() {
        // The default is a fixed factory path, not a theme property like the other template
        // inputs.
        return builderInputs.getString(BuilderStaticValues.PageNavTemplateFile, null);
    }

    /**
     * @param value Selected template file for generating additional page navigation components.
     */

    public void setPageNavTemplateFile(String value) {
        setStringInput(BuilderStaticValues.PageNavTemplateFile, value);
    }

    /**
     * @return Optional Style sheet file name
     */

    public String getPageNavStyleSheetFile() {
        return builderInputs.getString(BuilderStaticValues.PageNavStyleSheetFile, null);
    }

    /**
     * @param value Optional Style sheet file name
     */

    public void setPageNavStyleSheetFile(String value) {
        setStringInput(BuilderStaticValues.PageNavStyleSheetFile, value);
    }

    /**
     * @return List of available navigation targets.
     */

    public IXml getPageNavNavigation() {
        // After initialization this holds an XML with an empty top root. If parsing that literal
        // threw, the input stays unset and null is returned.
        return builderInputs.getXml(BuilderStaticValues.PageNavNavigation, null);
    }

    /**
     * @param value List of available navigation targets.
     */

    public void setPageNavNavigation(IXml value) {
        setXmlInput(BuilderStaticValues.PageNavNavigation, value);
    }

    /**
     * @return List of navigation group information.
     */

    public IXml getPageNavGroups() {
        // Starts as an empty top root like PageNavNavigation, and is likewise unset if its parse
        // failed.
        return builderInputs.getXml(BuilderStaticValues.PageNavGroups, null);
    }

    /**
     * @param value List of navigation group information.
     */

    public void setPageNavGroups(IXml value) {
        setXmlInput(BuilderStaticValues.PageNavGroups, value);
    }

    /**
     * @return Full location (including tag (domref)) for defining container (include) location. ( <tag:container/>)
     */

    public String getModelContainerContentsLocation() {
        return builderInputs.getString(BuilderStaticValues.ModelContainerContentsLocation, null);
    }

    /**
     * @param value Full location (including tag (domref)) for defining container (include) location. ( <tag:container/>)
     */

    public void setModelContainerContentsLocation(String value) {
        setStringInput(BuilderStaticValues.ModelContainerContentsLocation, value);
    }

    /**
     * @return Optional Model file that will be loaded as the container is invoked.
     */

    public String getModelContainerModelFile() {
        return builderInputs.getString(BuilderStaticValues.ModelContainerModelFile, null);
    }

    /**
     * @param value Optional Model file that will be loaded as the container is invoked.
     */

    public void setModelContainerModelFile(String value) {
        setStringInput(BuilderStaticValues.ModelContainerModelFile, value);
    }

    /**
     * @return Full location (including tag (domref)) for defining full error. ( <tag:view_full_error/>)
     * @Default (null)
     */

    public String getDataPageFullErrorLocation() {
        return builderInputs.getString(BuilderStaticValues.DataPageFullErrorLocation, null);
    }

    /**
     * @param value Full location (including tag (domref)) for defining full error. ( <tag:view_full_error/>)
     * @Default (null)
     */

    public void setDataPageFullErrorLocation(String value) {
        setStringInput(BuilderStaticValues.DataPageFullErrorLocation, value);
    }

    /**
     * @return Optional file name of the template will be used to display current data information.
     */

    public String getDataPageTemplateFile() {
        return builderInputs.getString(BuilderStaticValues.DataPageTemplateFile, null);
    }

    /**
     * @param value Optional file name of the template will be used to display current data information.
     */

    public void setDataPageTemplateFile(String value) {
        setStringInput(BuilderStaticValues.DataPageTemplateFile, value);
    }

    /**
     * @return Name of message bundle that should be used for messages.
     * @Default (null)
     */

    public String getDataPageResourceBundle() {
        return builderInputs.getString(BuilderStaticValues.DataPageResourceBundle, null);
    }

    /**
     * @param value Name of message bundle that should be used for messages.
     * @Default (null)
     */

    public void setDataPageResourceBundle(String value) {
        setStringInput(BuilderStaticValues.DataPageResourceBundle, value);
    }

    /**
     * @return Enable auto-validation (from the schema) for the primary data item.
     */

    public String getDataPageValidateFromSchema() {
        // Takes a DPVFSVAL_ string, not a boolean, despite the wording. Defaults to "Both".
        return builderInputs.getString(BuilderStaticValues.DataPageValidateFromSchema, null);
    }

    /**
     * @param value Enable auto-validation (from the schema) for the primary data item.
     */

    public void setDataPageValidateFromSchema(String value) {
        setStringInput(BuilderStaticValues.DataPageValidateFromSchema, value);
    }

    /**
     * @return Name of element method to be invoked as part of validation
     * @Default (null)
     */

    public String getDataPagePostSaveMethod() {
        return builderInputs.getString(BuilderStaticValues.DataPagePostSaveMethod, null);
    }

    /**
     * @param value Name of element method to be invoked as part of validation
     * @Default (null)
     */

    public void setDataPagePostSaveMethod(String value) {
        setStringInput(BuilderStaticValues.DataPagePostSaveMethod, value);
    }

    /**
     * @return Name of element method to be invoked as part of failure
     * @Default (null)
     */

    public String getDataPageFailureAction() {
        return builderInputs.getString(BuilderStaticValues.DataPageFailureAction, null);
    }

    /**
     * @param value Name of element method to be invoked as part of failure
     * @Default (null)
     */

    public void setDataPageFailureAction(String value) {
        setStringInput(BuilderStaticValues.DataPageFailureAction, value);
    }

    /**
     * @return Optional tag to add for required text entries (defaults to "*"). Use <br> for line break
     */

    public String getDataPageRequiredTextPrompt() {
        // The "*" comes from initializeBuilderInputs. The fallback passed here is null.
        return builderInputs.getString(BuilderStaticValues.DataPageRequiredTextPrompt, null);
    }

    /**
     * @param value Optional tag to add for required text entries (defaults to "*"). Use <br> for line break
     */

    public void setDataPageRequiredTextPrompt(String value) {
        setStringInput(BuilderStaticValues.DataPageRequiredTextPrompt, value);
    }

    /**
     * @return Generate labels based on schema.
     */

    public boolean getDataPageGenerateLabels() {
        // Set to true by initializeBuilderInputs, so false shows only for a never-written input.
        return builderInputs.getBoolean(BuilderStaticValues.DataPageGenerateLabels, false);
    }

    /**
     * @param value Generate labels based on schema.
     */

    public void setDataPageGenerateLabels(boolean value) {
        setBooleanInput(BuilderStaticValues.DataPageGenerateLabels, value);
    }

    /**
     * @return When input values should be set from either the data set or provided values.
     */

    public String getDataPageInitializeInputs() {
        // Expected to be a DPIIVAL_ value. Defaults to "OnModelLoad".
        return builderInputs.getString(BuilderStaticValues.DataPageInitializeInputs, null);
    }

    /**
     * @param value When input values should be set from either the data set or provided values.
     */

    public void setDataPageInitializeInputs(String value) {
        setStringInput(BuilderStaticValues.DataPageInitializeInputs, value);
    }

    /**
     * @return Disable submit button logic on page.
     */

    public boolean getDataPageDisableSubmit() {
        return builderInputs.getBoolean(BuilderStaticValues.DataPageDisableSubmit, false);
    }

    /**
     * @param value Disable submit button logic on page.
     */

    public void setDataPageDisableSubmit(boolean value) {
        setBooleanInput(BuilderStaticValues.DataPageDisableSubmit, value);
    }

    /**
     * @return Display behavior (hide or show) for named fields.
     * @Default (null)
     */

    public IXml getDataPageDisplayBehavior() {
        // Not set by initializeBuilderInputs, so this is null until a caller provides the XML.
        return builderInputs.getXml(BuilderStaticValues.DataPageDisplayBehavior, null);
    }

    /**
     * @param value Display behavior (hide or show) for named fields.
     * @Default (null)
     */

    public void setDataPageDisplayBehavior(IXml value) {
        setXmlInput(BuilderStaticValues.DataPageDisplayBehavior, value);
    }

    /**
     * Constructs a new instance of the ApplicationPage BuilderAPI.
     *
     * @param parent Parent BuilderCall object (typically "this").
     * @param gc     GenContext object.
     */

    public ApplicationPage(BuilderCall parent, GenContext gc) {
        // The required list is empty, so this class enforces none of its many inputs as required.
        super(parent, gc, BuilderStaticValues.BuilderDefId);

        // Define the list of Required inputs
        //
        setRequiredInputNames(new String[]{
        });
    }

    /**
     * Writes the default inputs. The string literals repeat values from BuilderStaticValues, so
     * both must change together.
     */
    @Override
    public void initializeBuilderInputs() {
        setPageType("ViewOnly");
        setUseTheme(true);
        setGenerateMain(true);
        setCreateInitialClientAction(true);
        setApplicationPageType("ImportedPage");
        // Theme-driven defaults are stored as ${Properties/valvatia.Theme/...} text and stay
        // unresolved here.
        setPageURL("${Properties/valvatia.Theme/ApplicationPage_ViewPageBase}");
        setInputPageURL("${Properties/valvatia.Theme/ApplicationPage_InputPageBase}");
        setPageHeaderLocation("${Properties/valvatia.Theme/ApplicationPage_PageHeaderLocation}");
        setDataPageCreateTagsLocation("${Properties/valvatia.Theme/ApplicationPage__ViewDataLocation}");
        setDataPageInputCreateTagsLocation("${Properties/valvatia.Theme/ApplicationPage_InputDataLocation}");
        // Written explicitly even though it matches the getter fallback, so the input exists in
        // builderInputs.
        setDataPageAddSubmitButton(false);
        setDataPageSubmitButtonLocation("${Properties/valvatia.Theme/ApplicationPage_SubmitButtonLocation}");
        // Submit and cancel start with different action styles: form for submit, link for cancel.
        setDataPageSubmitActionType("MODEL_FORM");
        setDataPageAddCancelButton(false);
        setDataPageCancelButtonLabel("Back");
        setDataPageCancelButtonLocation("${Properties/valvatia.Theme/ApplicationPage_CancelButtonLocation}");
        setDataPageCancelActionType("MODEL_LINK");
        // A fixed path, so it does not follow the theme properties used by the other templates.
        setPageNavTemplateFile("/factory/data_layout_templates/mobile_navigation_list_template.html");
        // Each parse has its own try block, so a failure on the navigation list still lets the
        // groups list and the later defaults be set.
        try {
            setPageNavNavigation(XmlUtil.parseXml("<top />"));
        } catch (IOException ex) {
            // The exception is only printed, not rethrown, so initialization continues with this
            // input unset.
            ex.printStackTrace();
        }
        try {
            setPageNavGroups(XmlUtil.parseXml("<top />"));
        } catch (IOException ex) {
            // Same handling as the navigation list: printed, not rethrown, input left unset.
            ex.printStackTrace();
        }
        setDataPageTemplateFile("${Properties/valvatia.Theme/ApplicationPage_HTMLTemplate}");
        // "Both" is one of the DPVFSVAL_ values; the others are None, RequiredOnly and TypeOnly.
        setDataPageValidateFromSchema("Both");
        // This is the "*" default named in the getter's documentation.
        setDataPageRequiredTextPrompt("*");
        setDataPageGenerateLabels(true);
        setDataPageInitializeInputs("OnModelLoad");
    }

}
