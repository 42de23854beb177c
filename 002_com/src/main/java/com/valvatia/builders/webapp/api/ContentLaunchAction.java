package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

// Define a class to implement the API
public class ContentLaunchAction extends BaseBuilderAPI {

    // The name to assign to the content launch action instance.
    public String getName() {
        // Returns null when Name has not been set. Every String and XML getter in this class falls
        // back to null in the same way.
        return builderInputs.getString("Name", null);
    }

    // The name to assign to the content launch action instance.
    public void setName(String in) {
        setStringInput("Name", in);
    }

    // The page on which the action should appear.
    public Object getPageLocation() {
        // The location is held as a plain Object, so callers must not assume it is a String.
        return builderInputs.getObject("PageLocation", null);
    }

    // The page on which the action should appear.
    public void setPageLocation(Object in) {
        setObjectInput("PageLocation", in);
    }

    // Determines what type of UI element should be used to invoke this content launch action.
    public String getPageControlType() {
        // After initializeBuilderInputs this reads "link" (PCTVAL_link). With that value LinkText
        // is the label in use, and the button and image inputs do not apply.
        return builderInputs.getString("PageControlType", null);
    }

    // Determines what type of UI element should be used to invoke this content launch action.
    public void setPageControlType(String in) {
        setStringInput("PageControlType", in);
    }

    // The button label for button content launch actions (ignored for other kinds of content launch
    // actions).
    public String getButtonLabel() {
        return builderInputs.getString("ButtonLabel", null);
    }

    // The button label for button content launch actions (ignored for other kinds of content launch
    // actions).
    public void setButtonLabel(String in) {
        setStringInput("ButtonLabel", in);
    }

    // The image for image button content launch actions (ignored for other kinds of content launch
    // actions).
    public String getImageButtonImage() {
        return builderInputs.getString("ImageButtonImage", null);
    }

    // The image for image button content launch actions (ignored for other kinds of content launch
    // actions).
    public void setImageButtonImage(String in) {
        setStringInput("ImageButtonImage", in);
    }

    // The hover state image for image button content launch actions (ignored for other kinds of
    // content launch actions).
    public String getImageButtonHoverImage() {
        return builderInputs.getString("ImageButtonHoverImage", null);
    }

    // The hover state image for image button content launch actions (ignored for other kinds of
    // content launch actions).
    public void setImageButtonHoverImage(String in) {
        setStringInput("ImageButtonHoverImage", in);
    }

    // The pressed state image for image button content launch actions (ignored for other kinds of
    // content launch actions).
    public String getImageButtonPressedImage() {
        return builderInputs.getString("ImageButtonPressedImage", null);
    }

    // The pressed state image for image button content launch actions (ignored for other kinds of
    // content launch actions).
    public void setImageButtonPressedImage(String in) {
        setStringInput("ImageButtonPressedImage", in);
    }

    // The alternate text for image button content launch actions (ignored for other kinds of
    // content launch actions).
    public String getImageButtonAltText() {
        return builderInputs.getString("ImageButtonAltText", null);
    }

    // The alternate text for image button content launch actions (ignored for other kinds of
    // content launch actions).
    public void setImageButtonAltText(String in) {
        setStringInput("ImageButtonAltText", in);
    }

    // The hyperlink text for a hyperlink (ignored for other kinds of content launch actions).
    public String getLinkText() {
        return builderInputs.getString("LinkText", null);
    }

    // The hyperlink text for a hyperlink (ignored for other kinds of content launch actions).
    public void setLinkText(String in) {
        setStringInput("LinkText", in);
    }

    // Determines the kind of action that will be triggered by this content launch action
    public String getActionType() {
        return builderInputs.getString("ActionType", null);
    }

    // Determines the kind of action that will be triggered by this content launch action
    public void setActionType(String in) {
        setStringInput("ActionType", in);
    }

    // Whether the action is a "model" action
    public boolean getIsModelAction() {
        // Falls back to false when unset. The boolean getters never return null.
        return builderInputs.getBoolean("IsModelAction", false);
    }

    // Whether the action is a "model" action
    public void setIsModelAction(boolean in) {
        setBooleanInput("IsModelAction", in);
    }

    // The action to be triggered, when the UI element is activated.
    public String getAction() {
        return builderInputs.getString("Action", null);
    }

    // The action to be triggered, when the UI element is activated.
    public void setAction(String in) {
        setStringInput("Action", in);
    }

    // The action to be triggered, when the UI element is activated.
    public String getActionURL() {
        return builderInputs.getString("ActionURL", null);
    }

    // The action to be triggered, when the UI element is activated.
    public void setActionURL(String in) {
        setStringInput("ActionURL", in);
    }

    // The script to be triggered, when the UI element is activated.
    public String getScript() {
        return builderInputs.getString("Script", null);
    }

    // The script to be triggered, when the UI element is activated.
    public void setScript(String in) {
        setStringInput("Script", in);
    }

    // The form to be submitted, when the UI element is activated.
    public String getForm() {
        return builderInputs.getString("Form", null);
    }

    // The form to be submitted, when the UI element is activated.
    public void setForm(String in) {
        setStringInput("Form", in);
    }

    // The mappings between action arguments and values.
    public IXml getInputMappings() {
        // The IMVAL_ constants in BuilderStaticValues name the fields that belong to this XML
        // input.
        return builderInputs.getXml("InputMappings", null);
    }

    // The mappings between action arguments and values.
    public void setInputMappings(IXml in) {
        setXmlInput("InputMappings", in);
    }

    // Whether to evaluate the action's input expressions *before* triggering the action, or
    // *within* the action.
    public boolean getEarlyArgumentEvaluation() {
        // Unset reads as false. BuilderStaticValues lists EAEVAL_false and EAEVAL_true as the text
        // forms of this flag.
        return builderInputs.getBoolean("EarlyArgumentEvaluation", false);
    }

    // Whether to evaluate the action's input expressions *before* triggering the action, or
    // *within* the action.
    public void setEarlyArgumentEvaluation(boolean in) {
        setBooleanInput("EarlyArgumentEvaluation", in);
    }

    // The content type to place in the HTTP response for this action.
    public String getContentType() {
        return builderInputs.getString("ContentType", null);
    }

    // The content type to place in the HTTP response for this action.
    public void setContentType(String in) {
        setStringInput("ContentType", in);
    }

    // Additional headers to place in the HTTP response for this action.
    public IXml getAdditionalResponseHeaders() {
        // Header names for this input can be taken from the ARHVAL_Name_ constants, which are
        // standard HTTP response header names such as Cache-Control and Set-Cookie.
        return builderInputs.getXml("AdditionalResponseHeaders", null);
    }

    // Additional headers to place in the HTTP response for this action.
    public void setAdditionalResponseHeaders(IXml in) {
        setXmlInput("AdditionalResponseHeaders", in);
    }

    // The character set to use for responses run by the action
    public String getCharsetName() {
        // Reads "UTF-8" once initializeBuilderInputs has run, and null before that.
        return builderInputs.getString("CharsetName", null);
    }

    // The character set to use for responses run by the action
    public void setCharsetName(String in) {
        setStringInput("CharsetName", in);
    }

    // Add the named attribute to a hyperlink (ignored for other kinds of content launch actions).
    public String getTarget() {
        return builderInputs.getString("Target", null);
    }

    // Add the named attribute to a hyperlink (ignored for other kinds of content launch actions).
    public void setTarget(String in) {
        setStringInput("Target", in);
    }

    // Whether the outer page (template) is rendered when the action is triggered.
    public boolean getRenderOuterPage() {
        return builderInputs.getBoolean("RenderOuterPage", false);
    }

    // Whether the outer page (template) is rendered when the action is triggered.
    public void setRenderOuterPage(boolean in) {
        setBooleanInput("RenderOuterPage", in);
    }

    // The constructor that gets the context and the parent call and creates the builder.
    public ContentLaunchAction(BuilderCall theParent, GenContext gc) {
        // The id passed here must match BuilderStaticValues.BuilderDefId, since both name the same
        // builder definition. The required list is empty, so the builder can be called with any
        // subset of inputs set.
        super(theParent, gc, "com.valvatia.builders.webapp.ContentLaunchActionBuilder");

        // set any required values
        setRequiredInputNames(new String[]{});

    }

    /**
     * Input names and allowed values for this builder. Each input-name constant equals the key
     * string used by the matching getter and setter, so renaming a key means changing both places.
     * Constants with a VAL_ part are choices for the input their prefix abbreviates; for example,
     * PCTVAL_ belongs to PageControlType and ARHVAL_ to AdditionalResponseHeaders.
     */
    public interface BuilderStaticValues {
        String BuilderDefId = "com.valvatia.builders.webapp.ContentLaunchActionBuilder";
        String Name = "Name";
        String PageLocation = "PageLocation";
        String PageControlType = "PageControlType";
        String PCTVAL_button = "button";
        String PCTVAL_imageButton = "imageButton";
        String PCTVAL_link = "link";
        String ButtonLabel = "ButtonLabel";
        String ImageButtonImage = "ImageButtonImage";
        String ImageButtonHoverImage = "ImageButtonHoverImage";
        String ImageButtonPressedImage = "ImageButtonPressedImage";
        String ImageButtonAltText = "ImageButtonAltText";
        String LinkText = "LinkText";
        /**
         * ActionTypeUI takes one of the ATUIVAL_ choices: model or external form, model or
         * external link, or running a script.
         */
        String ActionTypeUI = "ActionTypeUI";
        String ATUIVAL_MODEL_FORM = "MODEL_FORM";
        String ATUIVAL_EXT_FORM = "EXT_FORM";
        String ATUIVAL_MODEL_LINK = "MODEL_LINK";
        String ATUIVAL_EXT_LINK = "EXT_LINK";
        String ATUIVAL_RUN_SCRIPT = "RUN_SCRIPT";
        String ActionType = "ActionType";
        String IsModelAction = "IsModelAction";
        String Action = "Action";
        String ActionURL = "ActionURL";
        String Script = "Script";
        String Form = "Form";
        String InputMappings = "InputMappings";
        String IMVAL_Name = "Name";
        String IMVAL_Value = "Value";
        String EarlyArgumentEvaluation = "EarlyArgumentEvaluation";
        String EAEVAL_false = "false";
        String EAEVAL_true = "true";
        String ContentType = "ContentType";
        String AdditionalResponseHeaders = "AdditionalResponseHeaders";
        String ARHVAL_Name = "Name";
        String ARHVAL_Value = "Value";
        String ARHVAL_Name_Age = "Age";
        String ARHVAL_Name_CacheControl = "Cache-Control";
        String ARHVAL_Name_ContentDisposition = "Content-Disposition";
        String ARHVAL_Name_ContentEncoding = "Content-Encoding";
        String ARHVAL_Name_ContentLanguage = "Content-Language";
        String ARHVAL_Name_ContentLength = "Content-Length";
        String ARHVAL_Name_ContentLocation = "Content-Location";
        String ARHVAL_Name_Expires = "Expires";
        String ARHVAL_Name_LastModified = "Last-Modified";
        String ARHVAL_Name_Pragma = "Pragma";
        String ARHVAL_Name_Refresh = "Refresh";
        String ARHVAL_Name_SetCookie = "Set-Cookie";
        String ARHVAL_Name_TransferEncoding = "Transfer-Encoding";
        String CharsetName = "CharsetName";
        String Target = "Target";
        String RenderOuterPage = "RenderOuterPage";
        String ROPVAL_false = "false";
        String ROPVAL_true = "true";
    }

    /**
     * Seeds default inputs. Any input not set here keeps reading as null or false until a setter
     * is called.
     */
    @Override
    public void initializeBuilderInputs() {
        setPageControlType("link");
        setCharsetName("UTF-8");
        // Writes false explicitly even though the getter already falls back to false, so the input
        // carries a stored value rather than relying on the fallback.
        setRenderOuterPage(false);
    }
}
// End class ContentLaunchAction
