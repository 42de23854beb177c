package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * ViewAndForm
 *
 */
public class ViewAndForm extends BaseBuilderAPI {

    /**
     * Name of resource.<br>
     * Required: false<br>
     * 
     * @return the value of the Name input.
     */
    public String getName() {
        return builderInputs.getString(BuilderStaticValues.Name, null);
    }

    /**
     * Set the value of the Name input.
     * @param value of the Name input.
     * Required: false<br>
     */
    public void setName(String value) {
        setStringInput(BuilderStaticValues.Name, value);
    }

    /**
     * Data method<br>
     * Required: false<br>
     * 
     * @return the value of the ViewMethod input.
     */
    public String getViewMethod() {
        return builderInputs.getString(BuilderStaticValues.ViewMethod, null);
    }

    /**
     * Set the value of the ViewMethod input.
     * @param value of the ViewMethod input.
     * Required: false<br>
     */
    public void setViewMethod(String value) {
        setStringInput(BuilderStaticValues.ViewMethod, value);
    }

    /**
     * Variable name<br>
     * Required: false<br>
     * 
     * @return the value of the ViewVariable input.
     */
    public String getViewVariable() {
        return builderInputs.getString(BuilderStaticValues.ViewVariable, null);
    }

    /**
     * Set the value of the ViewVariable input.
     * @param value of the ViewVariable input.
     * Required: false<br>
     */
    public void setViewVariable(String value) {
        setStringInput(BuilderStaticValues.ViewVariable, value);
    }

    /**
     * Use current theme<br>
     * Required: false<br>
     *  Default: true
     * 
     * @return the value of the UseTheme input.
     */
    public boolean getUseTheme() {
        // The fallback is false even though the documented default is true. True holds only after
        // initializeBuilderInputs has set it.
        return builderInputs.getBoolean(BuilderStaticValues.UseTheme, false);
    }

    /**
     * Set the value of the UseTheme input.
     * @param value of the UseTheme input.
     * Required: false<br>
     */
    public void setUseTheme(boolean value) {
        setBooleanInput(BuilderStaticValues.UseTheme, value);
    }

    /**
     * Create main<br>
     * Required: false<br>
     *  Default: true
     * 
     * @return the value of the CreateMain input.
     */
    public boolean getCreateMain() {
        // As with UseTheme, the true default comes only from initializeBuilderInputs. An unset
        // input reads as false.
        return builderInputs.getBoolean(BuilderStaticValues.CreateMain, false);
    }

    /**
     * Set the value of the CreateMain input.
     * @param value of the CreateMain input.
     * Required: false<br>
     */
    public void setCreateMain(boolean value) {
        setBooleanInput(BuilderStaticValues.CreateMain, value);
    }

    /**
     * View page name<br>
     * Required: false<br>
     *  Default: ${Properties/valvatia.Theme/ViewAndForm_ViewPageBase}
     * 
     * @return the value of the ViewPageURL input.
     */
    public String getViewPageURL() {
        return builderInputs.getString(BuilderStaticValues.ViewPageURL, null);
    }

    /**
     * Set the value of the ViewPageURL input.
     * @param value of the ViewPageURL input.
     * Required: false<br>
     */
    public void setViewPageURL(String value) {
        setStringInput(BuilderStaticValues.ViewPageURL, value);
    }

    /**
     * HTML Template<br>
     * Required: false<br>
     *  Default: ${Properties/valvatia.Theme/ViewAndForm_ViewPageHTMLTemplate}
     * 
     * @return the value of the ViewPageHTMLTemplate input.
     */
    public String getViewPageHTMLTemplate() {
        return builderInputs.getString(BuilderStaticValues.ViewPageHTMLTemplate, null);
    }

    /**
     * Set the value of the ViewPageHTMLTemplate input.
     * @param value of the ViewPageHTMLTemplate input.
     * Required: false<br>
     */
    public void setViewPageHTMLTemplate(String value) {
        setStringInput(BuilderStaticValues.ViewPageHTMLTemplate, value);
    }

    /**
     * Style Sheet Override<br>
     * Required: false<br>
     *  Default: ${Properties/valvatia.Theme/ViewAndForm_ViewPageStyleSheetOverride}
     * 
     * @return the value of the ViewPageStyleSheetOverride input.
     */
    public String getViewPageStyleSheetOverride() {
        return builderInputs.getString(BuilderStaticValues.ViewPageStyleSheetOverride, null);
    }

    /**
     * Set the value of the ViewPageStyleSheetOverride input.
     * @param value of the ViewPageStyleSheetOverride input.
     * Required: false<br>
     */
    public void setViewPageStyleSheetOverride(String value) {
        setStringInput(BuilderStaticValues.ViewPageStyleSheetOverride, value);
    }

    /**
     * Build Page UI from Schema<br>
     * Required: false<br>
     * 
     * @return the value of the ViewPageUIFromSchema input.
     */
    public String getViewPageUIFromSchema() {
        // A string, not a boolean. The VPUIFSVAL_ constants give its two values. No default is
        // written, so null is a third state callers must handle.
        return builderInputs.getString(BuilderStaticValues.ViewPageUIFromSchema, null);
    }

    /**
     * Set the value of the ViewPageUIFromSchema input.
     * @param value of the ViewPageUIFromSchema input.
     * Required: false<br>
     */
    public void setViewPageUIFromSchema(String value) {
        setStringInput(BuilderStaticValues.ViewPageUIFromSchema, value);
    }

    /**
     * Enable Data Paging<br>
     * Required: false<br>
     *  Default: false
     * 
     * @return the value of the EnableDataPaging input.
     */
    public boolean getEnableDataPaging() {
        return builderInputs.getBoolean(BuilderStaticValues.EnableDataPaging, false);
    }

    /**
     * Set the value of the EnableDataPaging input.
     * @param value of the EnableDataPaging input.
     * Required: false<br>
     */
    public void setEnableDataPaging(boolean value) {
        setBooleanInput(BuilderStaticValues.EnableDataPaging, value);
    }

    /**
     * Rows per Page<br>
     * Required: false<br>
     * 
     * @return the value of the RowsPerPage input.
     */
    public String getRowsPerPage() {
        // The row count is kept as a string and is not parsed here. No number check is made, and
        // it is null when unset, since no default is written.
        return builderInputs.getString(BuilderStaticValues.RowsPerPage, null);
    }

    /**
     * Set the value of the RowsPerPage input.
     * @param value of the RowsPerPage input.
     * Required: false<br>
     */
    public void setRowsPerPage(String value) {
        setStringInput(BuilderStaticValues.RowsPerPage, value);
    }

    /**
     * Use Partial Refresh for paging buttons<br>
     * Required: false<br>
     *  Default: false
     * 
     * @return the value of the UsePartialRefreshForPaging input.
     */
    public boolean getUsePartialRefreshForPaging() {
        // initializeBuilderInputs does not write this input. The documented false comes only from
        // the getter's fallback.
        return builderInputs.getBoolean(BuilderStaticValues.UsePartialRefreshForPaging, false);
    }

    /**
     * Set the value of the UsePartialRefreshForPaging input.
     * @param value of the UsePartialRefreshForPaging input.
     * Required: false<br>
     */
    public void setUsePartialRefreshForPaging(boolean value) {
        setBooleanInput(BuilderStaticValues.UsePartialRefreshForPaging, value);
    }

    /**
     * Create input page<br>
     * Required: false<br>
     *  Default: false
     * 
     * @return the value of the CreateInputPage input.
     */
    public boolean getCreateInputPage() {
        return builderInputs.getBoolean(BuilderStaticValues.CreateInputPage, false);
    }

    /**
     * Set the value of the CreateInputPage input.
     * @param value of the CreateInputPage input.
     * Required: false<br>
     */
    public void setCreateInputPage(boolean value) {
        setBooleanInput(BuilderStaticValues.CreateInputPage, value);
    }

    /**
     * Variable Name<br>
     * Required: false<br>
     * 
     * @return the value of the InputPageVariable input.
     */
    public String getInputPageVariable() {
        return builderInputs.getString(BuilderStaticValues.InputPageVariable, null);
    }

    /**
     * Set the value of the InputPageVariable input.
     * @param value of the InputPageVariable input.
     * Required: false<br>
     */
    public void setInputPageVariable(String value) {
        setStringInput(BuilderStaticValues.InputPageVariable, value);
    }

    /**
     * Input page name<br>
     * Required: false<br>
     *  Default: ${Properties/valvatia.Theme/ViewAndForm_InputPageBase}
     * 
     * @return the value of the InputPageURL input.
     */
    public String getInputPageURL() {
        return builderInputs.getString(BuilderStaticValues.InputPageURL, null);
    }

    /**
     * Set the value of the InputPageURL input.
     * @param value of the InputPageURL input.
     * Required: false<br>
     */
    public void setInputPageURL(String value) {
        setStringInput(BuilderStaticValues.InputPageURL, value);
    }

    /**
     * HTML Template<br>
     * Required: false<br>
     *  Default: ${Properties/valvatia.Theme/ViewAndForm_InputPageHTMLTemplate}
     * 
     * @return the value of the InputPageHTMLTemplate input.
     */
    public String getInputPageHTMLTemplate() {
        return builderInputs.getString(BuilderStaticValues.InputPageHTMLTemplate, null);
    }

    /**
     * Set the value of the InputPageHTMLTemplate input.
     * @param value of the InputPageHTMLTemplate input.
     * Required: false<br>
     */
    public void setInputPageHTMLTemplate(String value) {
        setStringInput(BuilderStaticValues.InputPageHTMLTemplate, value);
    }

    /**
     * Style Sheet Override<br>
     * Required: false<br>
     *  Default: ${Properties/valvatia.Theme/ViewAndForm_InputPageStyleSheetOverrideHTMLTemplate}
     * 
     * @return the value of the InputPageStyleSheetOverride input.
     */
    public String getInputPageStyleSheetOverride() {
        return builderInputs.getString(BuilderStaticValues.InputPageStyleSheetOverride, null);
    }

    /**
     * Set the value of the InputPageStyleSheetOverride input.
     * @param value of the InputPageStyleSheetOverride input.
     * Required: false<br>
     */
    public void setInputPageStyleSheetOverride(String value) {
        setStringInput(BuilderStaticValues.InputPageStyleSheetOverride, value);
    }

    /**
     * Build Page UI from Schema<br>
     * Required: false<br>
     * 
     * @return the value of the InputPageUIFromSchema input.
     */
    public String getInputPageUIFromSchema() {
        // Same string form as ViewPageUIFromSchema, with values from the IPUIFSVAL_ constants. It
        // is null when unset.
        return builderInputs.getString(BuilderStaticValues.InputPageUIFromSchema, null);
    }

    /**
     * Set the value of the InputPageUIFromSchema input.
     * @param value of the InputPageUIFromSchema input.
     * Required: false<br>
     */
    public void setInputPageUIFromSchema(String value) {
        setStringInput(BuilderStaticValues.InputPageUIFromSchema, value);
    }

    /**
     * Enable input validation<br>
     * Required: false<br>
     *  Default: false
     * 
     * @return the value of the EnableInputValidation input.
     */
    public boolean getEnableInputValidation() {
        return builderInputs.getBoolean(BuilderStaticValues.EnableInputValidation, false);
    }

    /**
     * Set the value of the EnableInputValidation input.
     * @param value of the EnableInputValidation input.
     * Required: false<br>
     */
    public void setEnableInputValidation(boolean value) {
        setBooleanInput(BuilderStaticValues.EnableInputValidation, value);
    }

    /**
     * Validation method name<br>
     * Required: false<br>
     * 
     * @return the value of the InputValidationMethod input.
     */
    public String getInputValidationMethod() {
        return builderInputs.getString(BuilderStaticValues.InputValidationMethod, null);
    }

    /**
     * Set the value of the InputValidationMethod input.
     * @param value of the InputValidationMethod input.
     * Required: false<br>
     */
    public void setInputValidationMethod(String value) {
        setStringInput(BuilderStaticValues.InputValidationMethod, value);
    }

    /**
     * Call validation method behavior<br>
     * Required: false<br>
     *  Default: CallAlways
     * 
     * @return the value of the InputValidationMethodBehavior input.
     */
    public String getInputValidationMethodBehavior() {
        // Null until initializeBuilderInputs writes IVMBVAL_CallAlways. The other listed value is
        // IVMBVAL_CallOnlyOnValidData.
        return builderInputs.getString(BuilderStaticValues.InputValidationMethodBehavior, null);
    }

    /**
     * Set the value of the InputValidationMethodBehavior input.
     * @param value of the InputValidationMethodBehavior input.
     * Required: false<br>
     */
    public void setInputValidationMethodBehavior(String value) {
        setStringInput(BuilderStaticValues.InputValidationMethodBehavior, value);
    }

    /**
     * Submit button text<br>
     * Required: false<br>
     *  Default: Submit
     * 
     * @return the value of the InputSubmitText input.
     */
    public String getInputSubmitText() {
        return builderInputs.getString(BuilderStaticValues.InputSubmitText, null);
    }

    /**
     * Set the value of the InputSubmitText input.
     * @param value of the InputSubmitText input.
     * Required: false<br>
     */
    public void setInputSubmitText(String value) {
        setStringInput(BuilderStaticValues.InputSubmitText, value);
    }

    /**
     * Back button text<br>
     * Required: false<br>
     *  Default: Back
     * 
     * @return the value of the ViewPageBackButtonText input.
     */
    public String getViewPageBackButtonText() {
        return builderInputs.getString(BuilderStaticValues.ViewPageBackButtonText, null);
    }

    /**
     * Set the value of the ViewPageBackButtonText input.
     * @param value of the ViewPageBackButtonText input.
     * Required: false<br>
     */
    public void setViewPageBackButtonText(String value) {
        setStringInput(BuilderStaticValues.ViewPageBackButtonText, value);
    }

    /**
     * Insert Button<br>
     * Required: false<br>
     *  Default: false
     * 
     * @return the value of the InsertInputPage input.
     */
    public boolean getInsertInputPage() {
        return builderInputs.getBoolean(BuilderStaticValues.InsertInputPage, false);
    }

    /**
     * Set the value of the InsertInputPage input.
     * @param value of the InsertInputPage input.
     * Required: false<br>
     */
    public void setInsertInputPage(boolean value) {
        setBooleanInput(BuilderStaticValues.InsertInputPage, value);
    }

    /**
     * Create column link<br>
     * Required: false<br>
     *  Default: false
     * 
     * @return the value of the CreateColumnLink input.
     */
    public boolean getCreateColumnLink() {
        return builderInputs.getBoolean(BuilderStaticValues.CreateColumnLink, false);
    }

    /**
     * Set the value of the CreateColumnLink input.
     * @param value of the CreateColumnLink input.
     * Required: false<br>
     */
    public void setCreateColumnLink(boolean value) {
        setBooleanInput(BuilderStaticValues.CreateColumnLink, value);
    }

    /**
     * Link Column<br>
     * Required: false<br>
     * 
     * @return the value of the LinkColumn input.
     */
    public String getLinkColumn() {
        return builderInputs.getString(BuilderStaticValues.LinkColumn, null);
    }

    /**
     * Set the value of the LinkColumn input.
     * @param value of the LinkColumn input.
     * Required: false<br>
     */
    public void setLinkColumn(String value) {
        setStringInput(BuilderStaticValues.LinkColumn, value);
    }

    /**
     * Link Text<br>
     * Required: false<br>
     * 
     * @return the value of the LinkText input.
     */
    public String getLinkText() {
        return builderInputs.getString(BuilderStaticValues.LinkText, null);
    }

    /**
     * Set the value of the LinkText input.
     * @param value of the LinkText input.
     * Required: false<br>
     */
    public void setLinkText(String value) {
        setStringInput(BuilderStaticValues.LinkText, value);
    }

    /**
     * Link to<br>
     * Required: false<br>
     *  Default: dataservice
     * 
     * @return the value of the LinkActionChoice input.
     */
    public String getLinkActionChoice() {
        // Expected to be one of LACVAL_dataservice, LACVAL_action or LACVAL_rowdata. It reads
        // "dataservice" only after initializeBuilderInputs, and null before.
        return builderInputs.getString(BuilderStaticValues.LinkActionChoice, null);
    }

    /**
     * Set the value of the LinkActionChoice input.
     * @param value of the LinkActionChoice input.
     * Required: false<br>
     */
    public void setLinkActionChoice(String value) {
        setStringInput(BuilderStaticValues.LinkActionChoice, value);
    }

    /**
     * Link Action<br>
     * Required: false<br>
     * 
     * @return the value of the LinkAction input.
     */
    public String getLinkAction() {
        // No default is written, so it stays null until set, whatever LinkActionChoice holds.
        return builderInputs.getString(BuilderStaticValues.LinkAction, null);
    }

    /**
     * Set the value of the LinkAction input.
     * @param value of the LinkAction input.
     * Required: false<br>
     */
    public void setLinkAction(String value) {
        setStringInput(BuilderStaticValues.LinkAction, value);
    }

    /**
     * Method name<br>
     * Required: false<br>
     * 
     * @return the value of the DetailsMethod input.
     */
    public String getDetailsMethod() {
        return builderInputs.getString(BuilderStaticValues.DetailsMethod, null);
    }

    /**
     * Set the value of the DetailsMethod input.
     * @param value of the DetailsMethod input.
     * Required: false<br>
     */
    public void setDetailsMethod(String value) {
        setStringInput(BuilderStaticValues.DetailsMethod, value);
    }

    /**
     * Variable Name<br>
     * Required: false<br>
     * 
     * @return the value of the DetailsVariable input.
     */
    public String getDetailsVariable() {
        return builderInputs.getString(BuilderStaticValues.DetailsVariable, null);
    }

    /**
     * Set the value of the DetailsVariable input.
     * @param value of the DetailsVariable input.
     * Required: false<br>
     */
    public void setDetailsVariable(String value) {
        setStringInput(BuilderStaticValues.DetailsVariable, value);
    }

    /**
     * Detail Page Name<br>
     * Required: false<br>
     *  Default: ${Properties/valvatia.Theme/ViewAndForm_DetailPageBase}
     * 
     * @return the value of the DetailPageURL input.
     */
    public String getDetailPageURL() {
        return builderInputs.getString(BuilderStaticValues.DetailPageURL, null);
    }

    /**
     * Set the value of the DetailPageURL input.
     * @param value of the DetailPageURL input.
     * Required: false<br>
     */
    public void setDetailPageURL(String value) {
        setStringInput(BuilderStaticValues.DetailPageURL, value);
    }

    /**
     * HTML Template<br>
     * Required: false<br>
     *  Default: ${Properties/valvatia.Theme/ViewAndForm_DetailPageHTMLTemplate}
     * 
     * @return the value of the DetailPageHTMLTemplate input.
     */
    public String getDetailPageHTMLTemplate() {
        return builderInputs.getString(BuilderStaticValues.DetailPageHTMLTemplate, null);
    }

    /**
     * Set the value of the DetailPageHTMLTemplate input.
     * @param value of the DetailPageHTMLTemplate input.
     * Required: false<br>
     */
    public void setDetailPageHTMLTemplate(String value) {
        setStringInput(BuilderStaticValues.DetailPageHTMLTemplate, value);
    }

    /**
     * Style Sheet Override<br>
     * Required: false<br>
     *  Default: ${Properties/valvatia.Theme/ViewAndForm_DetailStyleSheetOverride}
     * 
     * @return the value of the DetailPageStyleSheetOverride input.
     */
    public String getDetailPageStyleSheetOverride() {
        return builderInputs.getString(BuilderStaticValues.DetailPageStyleSheetOverride, null);
    }

    /**
     * Set the value of the DetailPageStyleSheetOverride input.
     * @param value of the DetailPageStyleSheetOverride input.
     * Required: false<br>
     */
    public void setDetailPageStyleSheetOverride(String value) {
        setStringInput(BuilderStaticValues.DetailPageStyleSheetOverride, value);
    }

    /**
     * Back button text<br>
     * Required: false<br>
     *  Default: Back
     * 
     * @return the value of the DetailPageBackButtonText input.
     */
    public String getDetailPageBackButtonText() {
        return builderInputs.getString(BuilderStaticValues.DetailPageBackButtonText, null);
    }

    /**
     * Set the value of the DetailPageBackButtonText input.
     * @param value of the DetailPageBackButtonText input.
     * Required: false<br>
     */
    public void setDetailPageBackButtonText(String value) {
        setStringInput(BuilderStaticValues.DetailPageBackButtonText, value);
    }

    /**
     * Build Page UI from Schema<br>
     * Required: false<br>
     * 
     * @return the value of the DetailPageUIFromSchema input.
     */
    public String getDetailPageUIFromSchema() {
        // Same string form, with values from the DPUIFSVAL_ constants. It is null when unset.
        return builderInputs.getString(BuilderStaticValues.DetailPageUIFromSchema, null);
    }

    /**
     * Set the value of the DetailPageUIFromSchema input.
     * @param value of the DetailPageUIFromSchema input.
     * Required: false<br>
     */
    public void setDetailPageUIFromSchema(String value) {
        setStringInput(BuilderStaticValues.DetailPageUIFromSchema, value);
    }

    /**
     * Create Update Page<br>
     * Required: false<br>
     *  Default: false
     * 
     * @return the value of the CreateUpdatePage input.
     */
    public boolean getCreateUpdatePage() {
        return builderInputs.getBoolean(BuilderStaticValues.CreateUpdatePage, false);
    }

    /**
     * Set the value of the CreateUpdatePage input.
     * @param value of the CreateUpdatePage input.
     * Required: false<br>
     */
    public void setCreateUpdatePage(boolean value) {
        setBooleanInput(BuilderStaticValues.CreateUpdatePage, value);
    }

    /**
     * Method Name<br>
     * Required: false<br>
     * 
     * @return the value of the UpdateMethod input.
     */
    public String getUpdateMethod() {
        return builderInputs.getString(BuilderStaticValues.UpdateMethod, null);
    }

    /**
     * Set the value of the UpdateMethod input.
     * @param value of the UpdateMethod input.
     * Required: false<br>
     */
    public void setUpdateMethod(String value) {
        setStringInput(BuilderStaticValues.UpdateMethod, value);
    }

    /**
     * Variable name<br>
     * Required: false<br>
     * 
     * @return the value of the UpdatePageVariable input.
     */
    public String getUpdatePageVariable() {
        return builderInputs.getString(BuilderStaticValues.UpdatePageVariable, null);
    }

    /**
     * Set the value of the UpdatePageVariable input.
     * @param value of the UpdatePageVariable input.
     * Required: false<br>
     */
    public void setUpdatePageVariable(String value) {
        setStringInput(BuilderStaticValues.UpdatePageVariable, value);
    }

    /**
     * Action to take on successful update<br>
     * Required: false<br>
     * 
     * @return the value of the UpdateSuccessAction input.
     */
    public String getUpdateSuccessAction() {
        // No default is written and no constants list its values, so it stays null until set.
        return builderInputs.getString(BuilderStaticValues.UpdateSuccessAction, null);
    }

    /**
     * Set the value of the UpdateSuccessAction input.
     * @param value of the UpdateSuccessAction input.
     * Required: false<br>
     */
    public void setUpdateSuccessAction(String value) {
        setStringInput(BuilderStaticValues.UpdateSuccessAction, value);
    }

    /**
     * Auto Initialize Form Data<br>
     * Required: false<br>
     *  Default: true
     * 
     * @return the value of the UpdateAutoInitializeData input.
     */
    public String getUpdateAutoInitializeData() {
        // Kept as a string, not a boolean. Compare with UAIDVAL_true or UAIDVAL_false ("true" or
        // "false"). An unset input returns null, which matches neither.
        return builderInputs.getString(BuilderStaticValues.UpdateAutoInitializeData, null);
    }

    /**
     * Set the value of the UpdateAutoInitializeData input.
     * @param value of the UpdateAutoInitializeData input.
     * Required: false<br>
     */
    public void setUpdateAutoInitializeData(String value) {
        setStringInput(BuilderStaticValues.UpdateAutoInitializeData, value);
    }

    /**
     * Initial Form Data<br>
     * Required: false<br>
     * 
     * @return the value of the UpdateInitialData input.
     */
    public String getUpdateInitialData() {
        return builderInputs.getString(BuilderStaticValues.UpdateInitialData, null);
    }

    /**
     * Set the value of the UpdateInitialData input.
     * @param value of the UpdateInitialData input.
     * Required: false<br>
     */
    public void setUpdateInitialData(String value) {
        setStringInput(BuilderStaticValues.UpdateInitialData, value);
    }

    /**
     * Update page name<br>
     * Required: false<br>
     *  Default: ${Properties/valvatia.Theme/ViewAndForm_UpdatePageBase}
     * 
     * @return the value of the UpdatePageURL input.
     */
    public String getUpdatePageURL() {
        return builderInputs.getString(BuilderStaticValues.UpdatePageURL, null);
    }

    /**
     * Set the value of the UpdatePageURL input.
     * @param value of the UpdatePageURL input.
     * Required: false<br>
     */
    public void setUpdatePageURL(String value) {
        setStringInput(BuilderStaticValues.UpdatePageURL, value);
    }

    /**
     * Enable validation?<br>
     * Required: false<br>
     *  Default: false
     * 
     * @return the value of the EnableUpdateValidation input.
     */
    public boolean getEnableUpdateValidation() {
        return builderInputs.getBoolean(BuilderStaticValues.EnableUpdateValidation, false);
    }

    /**
     * Set the value of the EnableUpdateValidation input.
     * @param value of the EnableUpdateValidation input.
     * Required: false<br>
     */
    public void setEnableUpdateValidation(boolean value) {
        setBooleanInput(BuilderStaticValues.EnableUpdateValidation, value);
    }

    /**
     * Method Name<br>
     * Required: false<br>
     * 
     * @return the value of the UpdateValidationMethod input.
     */
    public String getUpdateValidationMethod() {
        return builderInputs.getString(BuilderStaticValues.UpdateValidationMethod, null);
    }

    /**
     * Set the value of the UpdateValidationMethod input.
     * @param value of the UpdateValidationMethod input.
     * Required: false<br>
     */
    public void setUpdateValidationMethod(String value) {
        setStringInput(BuilderStaticValues.UpdateValidationMethod, value);
    }

    /**
     * Call the validation method<br>
     * Required: false<br>
     *  Default: CallAlways
     * 
     * @return the value of the UpdateValidationMethodBehavior input.
     */
    public String getUpdateValidationMethodBehavior() {
        // Null until initializeBuilderInputs writes UVMBVAL_CallAlways. The other listed value is
        // UVMBVAL_CallOnlyOnValidData.
        return builderInputs.getString(BuilderStaticValues.UpdateValidationMethodBehavior, null);
    }

    /**
     * Set the value of the UpdateValidationMethodBehavior input.
     * @param value of the UpdateValidationMethodBehavior input.
     * Required: false<br>
     */
    public void setUpdateValidationMethodBehavior(String value) {
        setStringInput(BuilderStaticValues.UpdateValidationMethodBehavior, value);
    }

    /**
     * Update Link Text<br>
     * Required: false<br>
     *  Default: Edit
     * 
     * @return the value of the UpdateLinkText input.
     */
    public String getUpdateLinkText() {
        return builderInputs.getString(BuilderStaticValues.UpdateLinkText, null);
    }

    /**
     * Set the value of the UpdateLinkText input.
     * @param value of the UpdateLinkText input.
     * Required: false<br>
     */
    public void setUpdateLinkText(String value) {
        setStringInput(BuilderStaticValues.UpdateLinkText, value);
    }

    /**
     * Update Button Text<br>
     * Required: false<br>
     *  Default: Submit
     * 
     * @return the value of the UpdateSubmitText input.
     */
    public String getUpdateSubmitText() {
        return builderInputs.getString(BuilderStaticValues.UpdateSubmitText, null);
    }

    /**
     * Set the value of the UpdateSubmitText input.
     * @param value of the UpdateSubmitText input.
     * Required: false<br>
     */
    public void setUpdateSubmitText(String value) {
        setStringInput(BuilderStaticValues.UpdateSubmitText, value);
    }

    /**
     * Update Cancel Text<br>
     * Required: false<br>
     *  Default: Cancel
     * 
     * @return the value of the UpdateCancelText input.
     */
    public String getUpdateCancelText() {
        return builderInputs.getString(BuilderStaticValues.UpdateCancelText, null);
    }

    /**
     * Set the value of the UpdateCancelText input.
     * @param value of the UpdateCancelText input.
     * Required: false<br>
     */
    public void setUpdateCancelText(String value) {
        setStringInput(BuilderStaticValues.UpdateCancelText, value);
    }

    /**
     * Resource Bundle Name<br>
     * Required: false<br>
     * 
     * @return the value of the ResourceBundleName input.
     */
    public String getResourceBundleName() {
        // No default is written, so it is null until set. The button texts set in
        // initializeBuilderInputs are plain literals and do not depend on it.
        return builderInputs.getString(BuilderStaticValues.ResourceBundleName, null);
    }

    /**
     * Set the value of the ResourceBundleName input.
     * @param value of the ResourceBundleName input.
     * Required: false<br>
     */
    public void setResourceBundleName(String value) {
        setStringInput(BuilderStaticValues.ResourceBundleName, value);
    }

    /**
     * Enable Previous/Next buttons<br>
     * Required: false<br>
     *  Default: false
     * 
     * @return the value of the EnablePagingButtons input.
     */
    public boolean getEnablePagingButtons() {
        // Also not written by initializeBuilderInputs. False is just the getter's fallback when
        // the input is absent.
        return builderInputs.getBoolean(BuilderStaticValues.EnablePagingButtons, false);
    }

    /**
     * Set the value of the EnablePagingButtons input.
     * @param value of the EnablePagingButtons input.
     * Required: false<br>
     */
    public void setEnablePagingButtons(boolean value) {
        setBooleanInput(BuilderStaticValues.EnablePagingButtons, value);
    }


    /**
     * Initialize the inputs.
     * @param parent is the parent builder to this builder.
     * @param gc is the generation context
     */
    public ViewAndForm(BuilderCall parent, GenContext gc) {
        // The ViewAndForm definition id goes to the base class together with the parent call and
        // the generation context.
        super(parent, gc, BuilderStaticValues.BuilderDefId);
        // The empty array means no input is required. Every getter may return its fallback of null
        // or false.
        setRequiredInputNames(new String[0]);
    }

    /**
     * Without this call, getUseTheme and getCreateMain return false, and every page name,
     * template, style sheet, behaviour and button text getter returns null. The getters' own
     * fallbacks are only false and null.
     */
    @Override
    public void initializeBuilderInputs() {
        setUseTheme(true);
        setCreateMain(true);
        // setViewPageURL hands the ${Properties/...} text to setStringInput unchanged, and nothing
        // in this class expands it. The getter therefore returns the reference text, not its
        // resolved value.
        setViewPageURL("${Properties/valvatia.Theme/ViewAndForm_ViewPageBase}");
        setViewPageHTMLTemplate("${Properties/valvatia.Theme/ViewAndForm_ViewPageHTMLTemplate}");
        setViewPageStyleSheetOverride("${Properties/valvatia.Theme/ViewAndForm_ViewPageStyleSheetOverride}");
        setEnableDataPaging(false);
        setCreateInputPage(false);
        setInputPageURL("${Properties/valvatia.Theme/ViewAndForm_InputPageBase}");
        setInputPageHTMLTemplate("${Properties/valvatia.Theme/ViewAndForm_InputPageHTMLTemplate}");
        // Each property reference is spelled out on its own and not derived from the others. Keep
        // it identical to the Default line in the matching getter's doc.
        setInputPageStyleSheetOverride("${Properties/valvatia.Theme/ViewAndForm_InputPageStyleSheetOverrideHTMLTemplate}");
        setEnableInputValidation(false);
        // Uses IVMBVAL_CallAlways, while the update side uses UVMBVAL_CallAlways. Both hold
        // "CallAlways", but they are separate constants, so editing one does not change the other.
        setInputValidationMethodBehavior(BuilderStaticValues.IVMBVAL_CallAlways);
        // Literal button texts that match the Default lines in the getter docs. Change both
        // together.
        setInputSubmitText("Submit");
        setViewPageBackButtonText("Back");
        setInsertInputPage(false);
        setCreateColumnLink(false);
        setLinkActionChoice(BuilderStaticValues.LACVAL_dataservice);
        setDetailPageURL("${Properties/valvatia.Theme/ViewAndForm_DetailPageBase}");
        setDetailPageHTMLTemplate("${Properties/valvatia.Theme/ViewAndForm_DetailPageHTMLTemplate}");
        setDetailPageStyleSheetOverride("${Properties/valvatia.Theme/ViewAndForm_DetailStyleSheetOverride}");
        setDetailPageBackButtonText("Back");
        setCreateUpdatePage(false);
        // Passed as the string "true" through UAIDVAL_true, because this input is string-typed,
        // unlike the boolean flags around it.
        setUpdateAutoInitializeData(BuilderStaticValues.UAIDVAL_true);
        setUpdatePageURL("${Properties/valvatia.Theme/ViewAndForm_UpdatePageBase}");
        setEnableUpdateValidation(false);
        setUpdateValidationMethodBehavior(BuilderStaticValues.UVMBVAL_CallAlways);
        setUpdateLinkText("Edit");
        setUpdateSubmitText("Submit");
        setUpdateCancelText("Cancel");
    }

    /**
     * Static values.
     *
     */
    public interface BuilderStaticValues {
        /**
         * Each key is shared by a getter and its setter. Changing a string changes the key under
         * which that input is read and written. The xxVAL_ entries are values for the input named
         * just before them, and their prefix is its initials, e.g. VPUIFS for
         * ViewPageUIFromSchema.
         */
        String BuilderDefId = "com.valvatia.builders.webapp.ViewAndFormBuilder";
        String Name = "Name";
        String ViewMethod = "ViewMethod";
        String ViewVariable = "ViewVariable";
        String UseTheme = "UseTheme";
        String CreateMain = "CreateMain";
        String ViewPageURL = "ViewPageURL";
        String ViewPageHTMLTemplate = "ViewPageHTMLTemplate";
        String ViewPageStyleSheetOverride = "ViewPageStyleSheetOverride";
        String ViewPageUIFromSchema = "ViewPageUIFromSchema";
        String VPUIFSVAL_true = "true";
        String VPUIFSVAL_false = "false";
        String EnableDataPaging = "EnableDataPaging";
        String RowsPerPage = "RowsPerPage";
        String UsePartialRefreshForPaging = "UsePartialRefreshForPaging";
        String CreateInputPage = "CreateInputPage";
        String InputPageVariable = "InputPageVariable";
        String InputPageURL = "InputPageURL";
        String InputPageHTMLTemplate = "InputPageHTMLTemplate";
        String InputPageStyleSheetOverride = "InputPageStyleSheetOverride";
        String InputPageUIFromSchema = "InputPageUIFromSchema";
        String IPUIFSVAL_true = "true";
        String IPUIFSVAL_false = "false";
        String EnableInputValidation = "EnableInputValidation";
        String InputValidationMethod = "InputValidationMethod";
        String InputValidationMethodBehavior = "InputValidationMethodBehavior";
        /**
         * These values repeat the UVMBVAL_ pair, but they belong to InputValidationMethodBehavior
         * only.
         */
        String IVMBVAL_CallAlways = "CallAlways";
        String IVMBVAL_CallOnlyOnValidData = "CallOnlyOnValidData";
        String InputSubmitText = "InputSubmitText";
        String ViewPageBackButtonText = "ViewPageBackButtonText";
        String InsertInputPage = "InsertInputPage";
        String CreateColumnLink = "CreateColumnLink";
        String LinkColumn = "LinkColumn";
        String LinkText = "LinkText";
        String LinkActionChoice = "LinkActionChoice";
        /**
         * The three values LinkActionChoice is expected to hold. initializeBuilderInputs selects
         * dataservice.
         */
        String LACVAL_dataservice = "dataservice";
        String LACVAL_action = "action";
        String LACVAL_rowdata = "rowdata";
        String LinkAction = "LinkAction";
        String DetailsMethod = "DetailsMethod";
        String DetailsVariable = "DetailsVariable";
        String DetailPageURL = "DetailPageURL";
        String DetailPageHTMLTemplate = "DetailPageHTMLTemplate";
        String DetailPageStyleSheetOverride = "DetailPageStyleSheetOverride";
        String DetailPageBackButtonText = "DetailPageBackButtonText";
        String DetailPageUIFromSchema = "DetailPageUIFromSchema";
        String DPUIFSVAL_true = "true";
        String DPUIFSVAL_false = "false";
        String CreateUpdatePage = "CreateUpdatePage";
        String UpdateMethod = "UpdateMethod";
        String UpdatePageVariable = "UpdatePageVariable";
        String UpdateSuccessAction = "UpdateSuccessAction";
        String UpdateAutoInitializeData = "UpdateAutoInitializeData";
        /**
         * The string values UpdateAutoInitializeData holds. Its getter returns one of these, or
         * null, never a boolean.
         */
        String UAIDVAL_true = "true";
        String UAIDVAL_false = "false";
        String UpdateInitialData = "UpdateInitialData";
        String UpdatePageURL = "UpdatePageURL";
        String EnableUpdateValidation = "EnableUpdateValidation";
        String UpdateValidationMethod = "UpdateValidationMethod";
        String UpdateValidationMethodBehavior = "UpdateValidationMethodBehavior";
        String UVMBVAL_CallAlways = "CallAlways";
        String UVMBVAL_CallOnlyOnValidData = "CallOnlyOnValidData";
        String UpdateLinkText = "UpdateLinkText";
        String UpdateSubmitText = "UpdateSubmitText";
        String UpdateCancelText = "UpdateCancelText";
        String ResourceBundleName = "ResourceBundleName";
        String CreateSampleViewPage = "CreateSampleViewPage";
        String CreateSampleInputPage = "CreateSampleInputPage";
        String CreateSampleDetailsPage = "CreateSampleDetailsPage";
        String CreateSampleMessage = "CreateSampleMessage";
        String CreateResourceBundle = "CreateResourceBundle";
        String CreateResourceBundleMessage = "CreateResourceBundleMessage";
        String EnablePagingButtons = "EnablePagingButtons";

    }

}
