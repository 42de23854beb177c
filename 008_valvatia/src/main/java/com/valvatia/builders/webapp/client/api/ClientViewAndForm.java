package com.valvatia.builders.webapp.client.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * This is a typed wrapper over one builder call's inputs. Each getter and setter pair reads and
 * writes a single key from BuilderStaticValues. String and XML inputs fall back to null, and
 * boolean inputs fall back to false.
 */
public class ClientViewAndForm extends BaseBuilderAPI {
    /**
     * Static API for the ClientViewAndForm Builder.
     *
    **/
    public interface BuilderStaticValues {
        /**
         * This id has to name the builder whose inputs the keys below describe. If it points
         * elsewhere, every getter and setter works on keys that builder does not define.
         */
        static final String BuilderDefId = "com.valvatia.builders.webapp.client.ClientViewAndFormBuilder";

        // BuilderInputs
        static final String Name = "Name";

        static final String ViewMethod = "ViewMethod";

        static final String ViewMethodInputs = "ViewMethodInputs";
                // Subinputs
                static final String VMIVAL_Name = "Name";
                static final String VMIVAL_Value = "Value";

        static final String ViewVariable = "ViewVariable";

        static final String UseTheme = "UseTheme";

        static final String CreateInitialClientAction = "CreateInitialClientAction";

        static final String RefetchData = "RefetchData";
            // Values
            static final String RDVAL_onupdate = "onupdate";
            static final String RDVAL_ondisplay = "ondisplay";

        static final String ViewPageURL = "ViewPageURL";

        static final String ViewPageHTMLTemplate = "ViewPageHTMLTemplate";

        static final String ViewPageStyleSheetOverride = "ViewPageStyleSheetOverride";

        static final String EnableDataPaging = "EnableDataPaging";

        /**
         * The value is text, and it applies only when EnableDataPaging is true.
         */
        static final String RowsPerPage = "RowsPerPage";

        static final String CreateInputPage = "CreateInputPage";

        static final String InputPageVariable = "InputPageVariable";

        static final String InputPageURL = "InputPageURL";

        static final String InputPageHTMLTemplate = "InputPageHTMLTemplate";

        static final String InputPageStyleSheetOverride = "InputPageStyleSheetOverride";

        static final String EnableInputValidation = "EnableInputValidation";

        static final String InputValidationMethod = "InputValidationMethod";

        static final String InputValidationMethodBehavior = "InputValidationMethodBehavior";
            // Values
            static final String IVMBVAL_CallAlways = "CallAlways";
            static final String IVMBVAL_CallOnlyOnValidData = "CallOnlyOnValidData";

        static final String InputSubmitText = "InputSubmitText";

        static final String ViewPageBackButtonText = "ViewPageBackButtonText";

        static final String InsertInputPage = "InsertInputPage";

        static final String CreateColumnLink = "CreateColumnLink";

        static final String LinkColumn = "LinkColumn";

        static final String LinkText = "LinkText";

        static final String LinkActionChoice = "LinkActionChoice";
            // Values
            static final String LACVAL_dataservice = "dataservice";
            static final String LACVAL_action = "action";
            static final String LACVAL_rowdata = "rowdata";

        static final String LinkAction = "LinkAction";

        static final String DetailsMethod = "DetailsMethod";

        static final String DetailsMethodInputs = "DetailsMethodInputs";
                // Subinputs
                static final String DMIVAL_Name = "Name";
                static final String DMIVAL_Value = "Value";

        static final String DetailsVariable = "DetailsVariable";

        static final String DetailPageURL = "DetailPageURL";

        static final String DetailPageHTMLTemplate = "DetailPageHTMLTemplate";

        static final String DetailPageStyleSheetOverride = "DetailPageStyleSheetOverride";

        static final String DetailPageBackButtonText = "DetailPageBackButtonText";

        static final String CreateUpdatePage = "CreateUpdatePage";

        static final String UpdateMethod = "UpdateMethod";

        static final String UpdatePageVariable = "UpdatePageVariable";

        static final String UpdateSuccessAction = "UpdateSuccessAction";

        static final String UpdateAutoInitializeData = "UpdateAutoInitializeData";
            // Values
            static final String UAIDVAL_true = "true";
            static final String UAIDVAL_false = "false";

        static final String UpdateInitialData = "UpdateInitialData";

        static final String UpdatePageURL = "UpdatePageURL";

        static final String EnableUpdateValidation = "EnableUpdateValidation";

        static final String UpdateValidationMethod = "UpdateValidationMethod";

        static final String UpdateValidationMethodBehavior = "UpdateValidationMethodBehavior";
            // Values
            static final String UVMBVAL_CallAlways = "CallAlways";
            static final String UVMBVAL_CallOnlyOnValidData = "CallOnlyOnValidData";

        static final String UpdateLinkText = "UpdateLinkText";

        static final String UpdateSubmitText = "UpdateSubmitText";

        static final String UpdateCancelText = "UpdateCancelText";

        static final String ResourceBundleName = "ResourceBundleName";

        static final String EnablePagingButtons = "EnablePagingButtons";


    }

    // BuilderInputs


    /**
     * Name<p>
     *
     * The unique name of this component.
     *
    **/
    public String getName() {
        // The fallback is null. initializeBuilderInputs gives Name no default, so it stays null
        // until set.
        return builderInputs.getString(BuilderStaticValues.Name, null);
    }
    public void setName(String value) {
        // The setter passes the value straight through. No check for null, empty or duplicate
        // names happens in this class.
        setStringInput(BuilderStaticValues.Name, value);
    }

    /**
     * ViewMethod<p>
     *
     * The url that links to the override method.
     *
    **/
    public String getViewMethod() {
        // This input has no default, so it reads null until a caller sets it.
        return builderInputs.getString(BuilderStaticValues.ViewMethod, null);
    }
    public void setViewMethod(String value) {
        setStringInput(BuilderStaticValues.ViewMethod, value);
    }

    /**
     * ViewMethodInputs<p>
     *
     * The id and value for the parameter of the method.
     *
    **/
    public IXml getViewMethodInputs() {
        // The fallback is null, so an unset list of method inputs arrives as null, not as an empty
        // XML value.
        return builderInputs.getXml(BuilderStaticValues.ViewMethodInputs, null);
    }
    /**
     * The XML is handed over as given. This class neither copies it nor validates its Name and
     * Value rows.
     */
    public void setViewMethodInputs(IXml value) {
        setXmlInput(BuilderStaticValues.ViewMethodInputs, value);
    }


    public String getViewVariable() {
        return builderInputs.getString(BuilderStaticValues.ViewVariable, null);
    }
    public void setViewVariable(String value) {
        setStringInput(BuilderStaticValues.ViewVariable, value);
    }


    /**
     * The fallback here is false, but initializeBuilderInputs sets this input to true. The result
     * therefore depends on whether the defaults were applied.
     */
    public boolean getUseTheme() {
        return builderInputs.getBoolean(BuilderStaticValues.UseTheme, false);
    }
    public void setUseTheme(boolean value) {
        setBooleanInput(BuilderStaticValues.UseTheme, value);
    }


    /**
     * Like UseTheme, this falls back to false when unset, while the generated defaults set it to
     * true.
     */
    public boolean getCreateInitialClientAction() {
        return builderInputs.getBoolean(BuilderStaticValues.CreateInitialClientAction, false);
    }
    public void setCreateInitialClientAction(boolean value) {
        setBooleanInput(BuilderStaticValues.CreateInitialClientAction, value);
    }

    /**
     * RefetchData<p>
     *
     * This enumeration specifies how the client should handle
     *   refetching data from the server.
     * <ul>
     * <li><strong>Refetch on Update</strong> - This makes the call
     *     for data immediately after the input page or detail page is
     *     updated.
     *  </li>
     * <li><strong>Refetch on Display</strong> - This fetches the data
     *      whenever the view is displayed.
     *   </li>
     * </ul>
     *
    **/
    public String getRefetchData() {
        // Expected values are RDVAL_onupdate and RDVAL_ondisplay. Any other string is returned as
        // is, because nothing here restricts it.
        return builderInputs.getString(BuilderStaticValues.RefetchData, null);
    }
    public void setRefetchData(String value) {
        setStringInput(BuilderStaticValues.RefetchData, value);
    }


    public String getViewPageURL() {
        return builderInputs.getString(BuilderStaticValues.ViewPageURL, null);
    }
    public void setViewPageURL(String value) {
        setStringInput(BuilderStaticValues.ViewPageURL, value);
    }


    public String getViewPageHTMLTemplate() {
        return builderInputs.getString(BuilderStaticValues.ViewPageHTMLTemplate, null);
    }
    public void setViewPageHTMLTemplate(String value) {
        setStringInput(BuilderStaticValues.ViewPageHTMLTemplate, value);
    }

    /**
     * ViewPageStyleSheetOverride<p>
     *
     * Use style sheet override only if no theme is used.
     *
    **/
    public String getViewPageStyleSheetOverride() {
        return builderInputs.getString(BuilderStaticValues.ViewPageStyleSheetOverride, null);
    }
    public void setViewPageStyleSheetOverride(String value) {
        setStringInput(BuilderStaticValues.ViewPageStyleSheetOverride, value);
    }

    /**
     * EnableDataPaging<p>
     *
     * Enable paging of the data if it exceeds the maximum number of rows
     *   per page.
     *
    **/
    public boolean getEnableDataPaging() {
        return builderInputs.getBoolean(BuilderStaticValues.EnableDataPaging, false);
    }
    public void setEnableDataPaging(boolean value) {
        setBooleanInput(BuilderStaticValues.EnableDataPaging, value);
    }

    /**
     * RowsPerPage<p>
     *
     * Maximum number of rows to show on one page if EnableDataPaging is true.
     *
    **/
    public String getRowsPerPage() {
        // The row count is kept as a string, not a number. Nothing here checks that it is numeric
        // or positive, so "abc" or "0" is stored as given.
        return builderInputs.getString(BuilderStaticValues.RowsPerPage, null);
    }
    public void setRowsPerPage(String value) {
        setStringInput(BuilderStaticValues.RowsPerPage, value);
    }


    public boolean getCreateInputPage() {
        return builderInputs.getBoolean(BuilderStaticValues.CreateInputPage, false);
    }
    public void setCreateInputPage(boolean value) {
        setBooleanInput(BuilderStaticValues.CreateInputPage, value);
    }



    public String getInputPageVariable() {
        return builderInputs.getString(BuilderStaticValues.InputPageVariable, null);
    }
    public void setInputPageVariable(String value) {
        setStringInput(BuilderStaticValues.InputPageVariable, value);
    }

    /**
     * InputPageURL<p>
     *
     * The name of the component to use for this page.
     *
    **/
    public String getInputPageURL() {
        return builderInputs.getString(BuilderStaticValues.InputPageURL, null);
    }
    public void setInputPageURL(String value) {
        setStringInput(BuilderStaticValues.InputPageURL, value);
    }

    /**
     * InputPageHTMLTemplate<p>
     *
     * The name of the component to use for the page template
     *
    **/
    public String getInputPageHTMLTemplate() {
        return builderInputs.getString(BuilderStaticValues.InputPageHTMLTemplate, null);
    }
    public void setInputPageHTMLTemplate(String value) {
        setStringInput(BuilderStaticValues.InputPageHTMLTemplate, value);
    }

    /**
     * InputPageStyleSheetOverride<p>
     *
     * Use only if ViewPageHTMLTemplate does not use themes.
     *
    **/
    public String getInputPageStyleSheetOverride() {
        return builderInputs.getString(BuilderStaticValues.InputPageStyleSheetOverride, null);
    }
    public void setInputPageStyleSheetOverride(String value) {
        setStringInput(BuilderStaticValues.InputPageStyleSheetOverride, value);
    }


    public boolean getEnableInputValidation() {
        return builderInputs.getBoolean(BuilderStaticValues.EnableInputValidation, false);
    }
    public void setEnableInputValidation(boolean value) {
        setBooleanInput(BuilderStaticValues.EnableInputValidation, value);
    }

    /**
     * InputValidationMethod<p>
     *
     * The url that links to the validation call
     *
    **/
    public String getInputValidationMethod() {
        return builderInputs.getString(BuilderStaticValues.InputValidationMethod, null);
    }
    public void setInputValidationMethod(String value) {
        setStringInput(BuilderStaticValues.InputValidationMethod, value);
    }

    /**
     * InputValidationMethodBehavior<p>
     *
     * There are two choices.
     *                 Call Always - Validate the form but always post the data before
     *                 continuing. Valid = Post data, Show view Acion. Invalid = Show error message and continue
     *                 on input page
     *
     *                 Call Only On Status Valid - Only post the data if the form is
     *                 valid. Valid = Post data, Show View Action. Invalid = Show error message on input page.
     *
    **/
    public String getInputValidationMethodBehavior() {
        // Expected values are IVMBVAL_CallAlways and IVMBVAL_CallOnlyOnValidData. The text is
        // stored unchecked.
        return builderInputs.getString(BuilderStaticValues.InputValidationMethodBehavior, null);
    }
    public void setInputValidationMethodBehavior(String value) {
        setStringInput(BuilderStaticValues.InputValidationMethodBehavior, value);
    }


    public String getInputSubmitText() {
        return builderInputs.getString(BuilderStaticValues.InputSubmitText, null);
    }
    public void setInputSubmitText(String value) {
        setStringInput(BuilderStaticValues.InputSubmitText, value);
    }


    public String getViewPageBackButtonText() {
        return builderInputs.getString(BuilderStaticValues.ViewPageBackButtonText, null);
    }
    public void setViewPageBackButtonText(String value) {
        setStringInput(BuilderStaticValues.ViewPageBackButtonText, value);
    }


    public boolean getInsertInputPage() {
        return builderInputs.getBoolean(BuilderStaticValues.InsertInputPage, false);
    }
    public void setInsertInputPage(boolean value) {
        setBooleanInput(BuilderStaticValues.InsertInputPage, value);
    }

    /**
     * CreateColumnLink<p>
     *
     * Setting this to true will create a column in the table that will be a
     * hyperlink.  The user should select a column that can be generated from the columnArray.
     *
     *         It will map to a function call that takes no parameters on the client.  When the
     *         user clicks that link, the specified column will be used as the parameter for the
     *         action or data service that was specified.
     *
    **/
    public boolean getCreateColumnLink() {
        return builderInputs.getBoolean(BuilderStaticValues.CreateColumnLink, false);
    }
    public void setCreateColumnLink(boolean value) {
        setBooleanInput(BuilderStaticValues.CreateColumnLink, value);
    }

    /**
     * LinkColumn<p>
     *
     * LinkColumn should be provided the value of a column specified in the columnArray.
     *
    **/
    public String getLinkColumn() {
        // No default is set. The value is meant to name one of the table's columns, but nothing
        // here checks it against them.
        return builderInputs.getString(BuilderStaticValues.LinkColumn, null);
    }
    public void setLinkColumn(String value) {
        setStringInput(BuilderStaticValues.LinkColumn, value);
    }


    public String getLinkText() {
        return builderInputs.getString(BuilderStaticValues.LinkText, null);
    }
    public void setLinkText(String value) {
        setStringInput(BuilderStaticValues.LinkText, value);
    }

    /**
     * LinkActionChoice<p>
     *
     * Choose dataservice, action, or rowdata
     *
    **/
    public String getLinkActionChoice() {
        // Expected values are LACVAL_dataservice, LACVAL_action and LACVAL_rowdata. This getter
        // does not enforce them.
        return builderInputs.getString(BuilderStaticValues.LinkActionChoice, null);
    }
    public void setLinkActionChoice(String value) {
        setStringInput(BuilderStaticValues.LinkActionChoice, value);
    }

    /**
     * LinkAction<p>
     *
     * This should be the object path, for example
     *         CustomActions/sendMessage.  At runtime, if the object is a RunnableAction,
     *         the sendMessage function will be called with no parameters.  If the object
     *         is a DataService, the getData call will be made where the data service DataServiceParameter will be the
     *         value of the column that was selected.
     *
     *         Data service will generate a detail page.
     *         Action will run the action and then show a generated confirmation page that
     *         allows the user to return.
     *
    **/
    public String getLinkAction() {
        // No default is set. The value is read together with LinkActionChoice, whose default is
        // the data service choice.
        return builderInputs.getString(BuilderStaticValues.LinkAction, null);
    }
    public void setLinkAction(String value) {
        setStringInput(BuilderStaticValues.LinkAction, value);
    }

    /**
     * DetailsMethod<p>
     *
     * The url that links to the override method.
     *
    **/
    public String getDetailsMethod() {
        return builderInputs.getString(BuilderStaticValues.DetailsMethod, null);
    }
    public void setDetailsMethod(String value) {
        setStringInput(BuilderStaticValues.DetailsMethod, value);
    }

    /**
     * DetailsMethodInputs<p>
     *
     * An array of input names and values for the parameters to the
     *         method.
     *
    **/
    public IXml getDetailsMethodInputs() {
        // Like ViewMethodInputs, this returns null, not an empty list, when nothing has been set.
        return builderInputs.getXml(BuilderStaticValues.DetailsMethodInputs, null);
    }
    public void setDetailsMethodInputs(IXml value) {
        setXmlInput(BuilderStaticValues.DetailsMethodInputs, value);
    }

    /**
     * DetailsVariable<p>
     *
     * The name of the details variable to generate.
     *
    **/
    public String getDetailsVariable() {
        return builderInputs.getString(BuilderStaticValues.DetailsVariable, null);
    }
    public void setDetailsVariable(String value) {
        setStringInput(BuilderStaticValues.DetailsVariable, value);
    }

    /**
     * DetailPageURL<p>
     *
     * The name of the component to use for this page.
     *
    **/
    public String getDetailPageURL() {
        return builderInputs.getString(BuilderStaticValues.DetailPageURL, null);
    }
    public void setDetailPageURL(String value) {
        setStringInput(BuilderStaticValues.DetailPageURL, value);
    }

    /**
     * DetailPageHTMLTemplate<p>
     *
     * The name of the component to use for the page template
     *
    **/
    public String getDetailPageHTMLTemplate() {
        return builderInputs.getString(BuilderStaticValues.DetailPageHTMLTemplate, null);
    }
    public void setDetailPageHTMLTemplate(String value) {
        setStringInput(BuilderStaticValues.DetailPageHTMLTemplate, value);
    }

    /**
     * DetailPageStyleSheetOverride<p>
     *
     * Use only if ViewPageHTMLTemplate does not use themes.
     *
    **/
    public String getDetailPageStyleSheetOverride() {
        return builderInputs.getString(BuilderStaticValues.DetailPageStyleSheetOverride, null);
    }
    public void setDetailPageStyleSheetOverride(String value) {
        setStringInput(BuilderStaticValues.DetailPageStyleSheetOverride, value);
    }


    public String getDetailPageBackButtonText() {
        return builderInputs.getString(BuilderStaticValues.DetailPageBackButtonText, null);
    }
    public void setDetailPageBackButtonText(String value) {
        setStringInput(BuilderStaticValues.DetailPageBackButtonText, value);
    }


    public boolean getCreateUpdatePage() {
        return builderInputs.getBoolean(BuilderStaticValues.CreateUpdatePage, false);
    }
    public void setCreateUpdatePage(boolean value) {
        setBooleanInput(BuilderStaticValues.CreateUpdatePage, value);
    }

    /**
     * UpdateMethod<p>
     *
     * The url that links to the override method.
     *
    **/
    public String getUpdateMethod() {
        return builderInputs.getString(BuilderStaticValues.UpdateMethod, null);
    }
    public void setUpdateMethod(String value) {
        setStringInput(BuilderStaticValues.UpdateMethod, value);
    }


    public String getUpdatePageVariable() {
        return builderInputs.getString(BuilderStaticValues.UpdatePageVariable, null);
    }
    public void setUpdatePageVariable(String value) {
        setStringInput(BuilderStaticValues.UpdatePageVariable, value);
    }

    /**
     * UpdateSuccessAction<p>
     *
     * This should be the object path, for example
     *         CustomActions/sendMessage.  At runtime, if the object is a RunnableAction,
     *         the sendMessage function will be called with no parameters.  If the object
     *         is a DataService, the getData call will be made where the data service DataServiceParameter will be the
     *         value of the column that was selected.
     *
     *         Any other URL will end up rendering the detail page that was selected.
     *
    **/
    public String getUpdateSuccessAction() {
        // This input has no default and reads null until set.
        return builderInputs.getString(BuilderStaticValues.UpdateSuccessAction, null);
    }
    public void setUpdateSuccessAction(String value) {
        setStringInput(BuilderStaticValues.UpdateSuccessAction, value);
    }

    /**
     * UpdateAutoInitializeData<p>
     *
     * Either true or false.  If using an update from inside the same page to drive the update,
     *          use false.
     *
    **/
    public String getUpdateAutoInitializeData() {
        // This returns the raw string, not a boolean, and null when unset. Callers must compare
        // against UAIDVAL_true or UAIDVAL_false.
        return builderInputs.getString(BuilderStaticValues.UpdateAutoInitializeData, null);
    }
    public void setUpdateAutoInitializeData(String value) {
        setStringInput(BuilderStaticValues.UpdateAutoInitializeData, value);
    }


    /**
     * This input has no default and reads null until set. It sits alongside
     * UpdateAutoInitializeData, which defaults to "true".
     */
    public String getUpdateInitialData() {
        return builderInputs.getString(BuilderStaticValues.UpdateInitialData, null);
    }
    public void setUpdateInitialData(String value) {
        setStringInput(BuilderStaticValues.UpdateInitialData, value);
    }

    /**
     * UpdatePageURL<p>
     *
     * The name of the component to use for this page.
     *
    **/
    public String getUpdatePageURL() {
        return builderInputs.getString(BuilderStaticValues.UpdatePageURL, null);
    }
    public void setUpdatePageURL(String value) {
        setStringInput(BuilderStaticValues.UpdatePageURL, value);
    }


    public boolean getEnableUpdateValidation() {
        return builderInputs.getBoolean(BuilderStaticValues.EnableUpdateValidation, false);
    }
    public void setEnableUpdateValidation(boolean value) {
        setBooleanInput(BuilderStaticValues.EnableUpdateValidation, value);
    }

    /**
     * UpdateValidationMethod<p>
     *
     * The url that links to the validation call
     *
    **/
    public String getUpdateValidationMethod() {
        return builderInputs.getString(BuilderStaticValues.UpdateValidationMethod, null);
    }
    public void setUpdateValidationMethod(String value) {
        setStringInput(BuilderStaticValues.UpdateValidationMethod, value);
    }

    /**
     * UpdateValidationMethodBehavior<p>
     *
     * There are two choices.
     *                 Call Always - Validate the form but always post the data before
     *                 continuing. Valid = Post data, Show view Acion. Invalid = Show error message and continue
     *                 on input page
     *
     *                 Call Only On Status Valid - Only post the data if the form is
     *                 valid. Valid = Post data, Show View Action. Invalid = Show error message on input page.
     *
    **/
    public String getUpdateValidationMethodBehavior() {
        // Expected values are UVMBVAL_CallAlways and UVMBVAL_CallOnlyOnValidData. The text is
        // stored unchecked.
        return builderInputs.getString(BuilderStaticValues.UpdateValidationMethodBehavior, null);
    }
    public void setUpdateValidationMethodBehavior(String value) {
        setStringInput(BuilderStaticValues.UpdateValidationMethodBehavior, value);
    }


    public String getUpdateLinkText() {
        return builderInputs.getString(BuilderStaticValues.UpdateLinkText, null);
    }
    public void setUpdateLinkText(String value) {
        setStringInput(BuilderStaticValues.UpdateLinkText, value);
    }


    public String getUpdateSubmitText() {
        return builderInputs.getString(BuilderStaticValues.UpdateSubmitText, null);
    }
    public void setUpdateSubmitText(String value) {
        setStringInput(BuilderStaticValues.UpdateSubmitText, value);
    }


    public String getUpdateCancelText() {
        return builderInputs.getString(BuilderStaticValues.UpdateCancelText, null);
    }
    public void setUpdateCancelText(String value) {
        setStringInput(BuilderStaticValues.UpdateCancelText, value);
    }

    /**
     * ResourceBundleName<p>
     *
     * The resource bundle used to look up resources.  You can specify a fully qualified
     *         path to an asset in an application (ex. "folderName/bundle.xml") or a relative path
     *         (ex. /site/bundle.xml).
     *
    **/
    public String getResourceBundleName() {
        // This input has no default and reads null until set.
        return builderInputs.getString(BuilderStaticValues.ResourceBundleName, null);
    }
    public void setResourceBundleName(String value) {
        setStringInput(BuilderStaticValues.ResourceBundleName, value);
    }


    /**
     * initializeBuilderInputs does not set this input, so until a caller sets it the getter
     * returns the false fallback.
     */
    public boolean getEnablePagingButtons() {
        return builderInputs.getBoolean(BuilderStaticValues.EnablePagingButtons, false);
    }
    public void setEnablePagingButtons(boolean value) {
        setBooleanInput(BuilderStaticValues.EnablePagingButtons, value);
    }

    /**
     * The constructor only binds the wrapper to its parent call and context. Defaults are applied
     * only when initializeBuilderInputs is called.
     */
    public ClientViewAndForm(BuilderCall parent, GenContext gc) {
        // The builder definition id ties this wrapper to its builder. The inputs read and written
        // here are keyed under that builder's call.
        super(parent, gc, BuilderStaticValues.BuilderDefId);

        // The wrapper declares no required inputs, so a call can be generated with every input
        // unset. Each getter then falls back to null or false, and callers have to cope with that.
        this.setRequiredInputNames(new String [] {  });
    }

    /**
     * Sets the builder's default input values.
     */
    public void initializeBuilderInputs() {
        // set generated default values
        setUseTheme(true);
        setCreateInitialClientAction(true);
        // This literal equals RDVAL_onupdate. If the constant's value changes, this default has to
        // change with it, or it will match neither listed value.
        setRefetchData("onupdate");
        // The ${Properties/...} reference is handed over as plain text. This class does no
        // substitution, so the getter returns the reference, not a resolved page name.
        setViewPageURL("${Properties/valvatia.Theme/ViewAndForm_ViewPageBase}");
        setViewPageHTMLTemplate("${Properties/valvatia.Theme/ViewAndForm_ViewPageHTMLTemplate}");
        setViewPageStyleSheetOverride("${Properties/valvatia.Theme/ViewAndForm_ViewPageStyleSheetOverride}");
        // Setting false explicitly gives the same getter result as leaving the input unset,
        // because the fallback is also false.
        setEnableDataPaging(false);
        // When this stays false, the input page inputs below still receive defaults, even though
        // they only matter once an input page is created.
        setCreateInputPage(false);
        setInputPageURL("${Properties/valvatia.Theme/ViewAndForm_InputPageBase}");
        setInputPageHTMLTemplate("${Properties/valvatia.Theme/ViewAndForm_InputPageHTMLTemplate}");
        // This default is one of several theme property references. Each one keys a separate
        // property, so changing one page's default does not affect the others.
        setInputPageStyleSheetOverride("${Properties/valvatia.Theme/ViewAndForm_InputPageStyleSheetOverrideHTMLTemplate}");
        setEnableInputValidation(false);
        // This literal equals IVMBVAL_CallAlways, the first of the two listed behaviours.
        setInputValidationMethodBehavior("CallAlways");
        // The button captions here and below are plain text, not resource keys, even though
        // ResourceBundleName exists as an input.
        setInputSubmitText("Submit");
        setViewPageBackButtonText("Back");
        setInsertInputPage(false);
        setCreateColumnLink(false);
        // This literal equals LACVAL_dataservice. Of the three link choices, only this one is
        // given a default.
        setLinkActionChoice("dataservice");
        setDetailPageURL("${Properties/valvatia.Theme/ViewAndForm_DetailPageBase}");
        setDetailPageHTMLTemplate("${Properties/valvatia.Theme/ViewAndForm_DetailPageHTMLTemplate}");
        setDetailPageStyleSheetOverride("${Properties/valvatia.Theme/ViewAndForm_DetailStyleSheetOverride}");
        setDetailPageBackButtonText("Back");
        // The update page inputs below get defaults even while this stays false. UpdateMethod and
        // UpdatePageVariable get none and stay null.
        setCreateUpdatePage(false);
        // This is stored as the string "true", matching UAIDVAL_true, not as a boolean input.
        // Readers compare text, so "TRUE" or "yes" matches neither listed value.
        setUpdateAutoInitializeData("true");
        setUpdatePageURL("${Properties/valvatia.Theme/ViewAndForm_UpdatePageBase}");
        setEnableUpdateValidation(false);
        // This literal equals UVMBVAL_CallAlways. The input and update behaviours use the same two
        // strings, so a value valid for one is valid for the other.
        setUpdateValidationMethodBehavior("CallAlways");
        setUpdateLinkText("Edit");
        setUpdateSubmitText("Submit");
        setUpdateCancelText("Cancel");
    }
}
