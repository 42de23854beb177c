/*
 * Generates page-automation output for a page: the controls for each leaf, the methods that save
 * form data and set initial input values, the NextAction methods that route after validation, and
 * the design-time gen elements. finalProcessPage is the entry point; it stores the page reference
 * and generation context in fields, then handles every form, builds the initial-values method,
 * prepares the error variable, generates the JSP and builds the NextAction methods, in that order.
 * Subclasses supply the control-specific builders, text insertion, attribute setting and
 * error-reference code. The static helpers that create methods and classes switch the active
 * builder call to the element's own while they run.
 */
package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.BSConfig;
import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.builders.PageElementBuilderAPI;
import com.valvatia.builders.webapp.api.AttributeSequencer;
import com.valvatia.builders.webapp.api.ColumnSort;
import com.valvatia.builders.webapp.api.EventHandler;
import com.valvatia.builders.webapp.api.HiddenInput;
import com.valvatia.builders.webapp.api.SubmitFormEvent;
import com.valvatia.builders.webapp.pageautomation.AutomationHelper;
import com.valvatia.builders.webapp.pageautomation.DataPageBuilder;
import com.valvatia.builders.webapp.pageautomation.PageAutoLayoutListener;
import com.valvatia.builders.webapp.pageautomation.Res;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.editor.uitools.designlistener.IModelEditorLayoutListener;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.GenElement;
import com.valvatia.generation.implementation.XmlBuilderInputs;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.ClassInfo;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.WebAppUtil;
import com.valvatia.webapp.structures.PageDomainObject;
import com.valvatia.webapp.util.ReferenceGenerator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Base class for creating the runtime code in support of the controls.
 */
public abstract class AbstractRuntimeAgent implements RuntimeAgent {

    /**
     * Key under which the Leaf object is stored in the builder inputs. It is used for the control
     * builder and for each modifier builder, so those builders can reach the leaf.
     */
    public static final String BUILDERINPUT_PAGEAUTOMATIONLEAF = "PageAutomationLeaf";

    /**
     * Attribute that gives the builder input name on each child of a leaf's AdditionalInputs XML.
     */
    public static final String INPUTNAME = "name";

    /** notification key for the special action events on one of the fields */
    public static final String KEY_HTML_EVENT_ACTION = "HTMLEventActionModifier";

    /**
     * Configuration key read through BSConfig in processForm. When it is false, every form that
     * gets a save-data method is marked noValidate.
     */
    private static final String ENABLE_CLIENT_FORM_VALIDATION = "valvatia.pageautomation.enable_client_form_validation";

    /**
     * Set only by finalProcessPage. processAllForms, constructSaveDataMethod and the other
     * page-level steps read it, so they work only after that call.
     */
    protected PageReference pageReference = null;

    /**
     * Set together with pageReference in finalProcessPage and read by the same page-level steps.
     */
    protected GenContext genContext = null;

    public abstract String createMethodCallCode(String methodName,
        String[] args);

    /**
     * Containers produce no JSP output here.
     */
    public boolean generateJSP(Container container, GenContext genContext,
        String nameMorphSuffix) {
        return false;
    }

    /**
     * Emits one leaf's control and returns false only when the leaf has no node or its display
     * mode is 0. The builder is picked by precedence. A builder definition ID on the leaf comes
     * first, then a PageElementBuilderAPI on the leaf, and otherwise a builder chosen from the
     * control type. Post-processing follows (required prompt, validation message, HTML event
     * action, modifiers) unless the leaf sets SkipJSPPostProcessing.
     */
    public boolean generateJSP(Leaf leaf, GenContext genContext,
        String nameMorphSuffix) {
        IXml node = leaf.getNode();
        BuilderCall builderCall = leaf.getBuilderCall();
        BuilderInputs builderInputs = leaf.getPageElementBuilderInputs();

        // A display mode of 0 means the leaf is hidden, so no page location, builder or
        // post-processing is produced.
        if (node == null || leaf.getDisplayMode() == 0) {
            return false; // no output
        }

        // if we are not hidden, output the pageLocation and build
        // the input widget
        String newName = null;
        PageLocation pl = null;

        // The control name is changed only when a suffix is given and the leaf chooses
        // input/output type 2. For example, node name "city" with suffix "_3" gives "city_3". In
        // every other case newName stays null and no renaming happens.
        if (nameMorphSuffix != null) {
            if (leaf.chooseInputOutputType() == 2) {

                newName = StringUtil.strcat(leaf.getNodeName(), nameMorphSuffix);
            }
        }

        // Read once and reused below. It is passed as the Value input in the first two builder
        // paths only.
        String value = leaf.getAppliedDataSourceString();

        // We have to set the control type on the leaf element if it has not already been
        // set.
        leaf.chooseAndLockControlType();

        // First path: invoke the builder definition directly with the leaf's page element inputs,
        // or with fresh inputs if it has none.
        String builderDefID = leaf.builderDefID;
        if (builderDefID != null) {
            pl = leaf.constructPageLocation();
            // Attributes are applied to the page location before the builder runs, in all three
            // paths.
            prepareAttributes(leaf, genContext, pl, newName);
            if (builderInputs == null) {
                builderInputs = genContext.makeBuilderInputs();
            }
            builderInputs.setString("Name", leaf.getName());
            builderInputs.setObject("PageLocation", pl);
            builderInputs.setObject(BUILDERINPUT_PAGEAUTOMATIONLEAF, leaf);
            if (value != null) {
                builderInputs.setString("Value", value);
            }
            if (newName != null) {
                builderInputs.setString("DynamicControlName", newName);
            }
            // When the leaf has enumeration values, the same options string goes into both Options
            // and SelectionOptions, so builders that read either name see it.
            if (leaf.getEnumerationValues() != null) {
                String options = Leaf.buildOptions(leaf);
                builderInputs.setString("Options", options);
                builderInputs.setString("SelectionOptions", options);
            }
            BuilderCall bCall =
                genContext.invokeBuilderBC(builderCall, builderDefID, builderInputs);
            // The builder's class instance is kept on the leaf as ElementDesignFixer for later
            // use.
            Object bldrObj = bCall.getClassInstance("BuilderClassName");
            leaf.putLocalProperty("ElementDesignFixer", bldrObj);
        } else if (leaf.api != null) {
            // Second path: a builder API already on the leaf is filled in and invoked.
            PageElementBuilderAPI api = leaf.api;
            pl = leaf.constructPageLocation();
            prepareAttributes(leaf, genContext, pl, newName);
            api.setName(leaf.getName());
            api.setPageLocation(pl);
            if (value != null) {
                api.setValue(value);
            }
            // The leaf is added to the API's own inputs after the name, location and value are
            // set, and just before the builder runs.
            BuilderInputs builderInputs2 = api.getBuilderInputs();
            builderInputs2.setObject(BUILDERINPUT_PAGEAUTOMATIONLEAF, leaf);
            api.invokeBuilder();
        } else {
            // Third path: the builder is chosen by control type. chooseBuilderAPI returns null for
            // CT_BLANK; then no builder runs, but the post-processing below still does.
            pl = leaf.constructPageLocation();
            prepareAttributes(leaf, genContext, pl, newName);
            BaseBuilderAPI baseAPI = chooseBuilderAPI(leaf, genContext);
            if (baseAPI != null) {
                // fill in any missing data in INPUTS
                BuilderInputs bi = baseAPI.getBuilderInputs();
                bi.setString("Name", leaf.getName());
                // If the chosen builder already has a PageLocation, that location wins. Attributes
                // are applied to it as well, so they land where the builder writes, and later
                // modifiers use it too.
                PageLocation tempPL = (PageLocation) bi.getObject(
                    "PageLocation", null);
                if (tempPL == null)
                    bi.setObject("PageLocation", pl);
                else {
                    pl = tempPL;
                    prepareAttributes(leaf, genContext, pl, newName);
                }
                if (newName != null) {
                    bi.setString("DynamicControlName", newName);
                }
                // add in the additional inputs for the control (a single level structure)
                IXml additionalInputs = leaf.getXmlProperty("AdditionalInputs",
                    null);
                if (additionalInputs != null) {
                    for (IXml input = additionalInputs.getFirstChildElement(); input != null; input = input
                        .getNextSiblingElement()) {
                        String inputName = input.getAttribute(INPUTNAME);
                        // only add if not already in the builder inputs
                        if (bi.getObject(inputName, null) == null) {
                            Object value2 = null;
                            // if there is a child - text and attributes are ignored
                            IXml xValue = input.getFirstChildElement();
                            // A child element is cloned so the builder gets its own copy rather
                            // than the leaf's XML, and any text or attributes on the input itself
                            // are ignored.
                            if (xValue != null)
                                value2 = xValue.cloneElement();
                            else
                                value2 = input.getText();
                            // only add entry if there is some value (any)
                            if (value2 != null) {
                                bi.setObject(inputName, value2);
                            }
                        }
                    }
                }
                // add in the control builder inputs for the leaf - these are overrides
                BuilderInputs leafBi = leaf.getControlBuilderInputs();
                if (leafBi != null) {
                    Iterator biIter = leafBi.getIterator();
                    while (biIter.hasNext()) {
                        String inputName = (String) biIter.next();
                        Object biValue = leafBi.getObject(inputName, null);
                        if (biValue instanceof IXml)
                            biValue = ((IXml) biValue).cloneElement();
                        bi.setObject(inputName, biValue);
                    }
                }
                // set after the inputs from the control builder inputs
                bi.setObject(BUILDERINPUT_PAGEAUTOMATIONLEAF, leaf);
                baseAPI.invokeBuilder();
            }
        }
        // leaves can ask to skip the required prompt, validation message,
        // event action and modifier processing
        boolean skipPostProcessing = leaf.getBooleanProperty(
            "SkipJSPPostProcessing", false);
        // Leaves can opt out of the required prompt, the validation message, the event action and
        // the modifiers through the SkipJSPPostProcessing property.
        if (!skipPostProcessing) {
            // Input/output type 1 is the output case used in chooseBuilderAPI, so a required
            // prompt and a validation message are added only for other types.
            if (leaf.getInputOutputType() != 1) {
                IXml requiredPromptNode = leaf.requiredPromptNode;
                if (requiredPromptNode != null) {
                    // Without a RequiredPrompt property the prompt text is "*".
                    String requiredPromptText = leaf.getStringProperty(
                        "RequiredPrompt", "*");
                    insertText(requiredPromptNode, requiredPromptText, leaf, genContext);
                }
                IXml validateErrorNode = leaf.getValidateErrorNode();
                if (validateErrorNode != null) {
                    processValidateErrorNode(leaf, genContext, nameMorphSuffix,
                        validateErrorNode);
                }
            }
            // now generate any other code that is associated with this leaf
            Object obj = leaf.getProperty(KEY_HTML_EVENT_ACTION);
            // Only a BuilderInputs value under the event action key is handled; any other object
            // there is ignored.
            if (obj != null && (obj instanceof BuilderInputs)) {
                BuilderInputs htmlEventActionInputs = (BuilderInputs) obj;
                handleHTMLEventAction(leaf, htmlEventActionInputs, genContext);
            }
            // do the modifiers last
            Collection modifiers = leaf.getCurrentModifiersList(false);
            if (modifiers != null) {
                Iterator iter = modifiers.iterator();
                while (iter.hasNext()) {
                    IXml modifierXml = (IXml) iter.next();
                    IXml biXml = modifierXml.findElement("Inputs");
                    builderDefID = modifierXml
                        .getText("BuilderDefID");
                    if (biXml != null && builderDefID != null
                        && builderDefID.length() != 0) {
                        BuilderInputs modifierBuilderInputs = new XmlBuilderInputs(biXml);
                        modifierBuilderInputs.setString("Name", leaf
                            .getName());
                        modifierBuilderInputs
                            .setObject("PageLocation", pl);
                        modifierBuilderInputs.setObject(BUILDERINPUT_PAGEAUTOMATIONLEAF,
                            leaf);
                        genContext.invokeBuilder(leaf.getBuilderCall(), builderDefID,
                            modifierBuilderInputs);
                    }
                }
            }
        }
        // True means output was produced for this leaf, even if no builder was chosen.
        return true;
    }

    /**
     * Special processing for the validation error node.
     */
    protected void processValidateErrorNode(Leaf leaf, GenContext genContext,
        String nameMorphSuffix, IXml validateErrorNode) {
        // Passing false gets the name without creating it. When there is none, or the subclass's
        // reference builder returns null, nothing is inserted.
        String validateErrorText = PageReference.getErrorVariableName(leaf, false);
        if (validateErrorText != null) {
            validateErrorText = constructValidationErrorReference(leaf, validateErrorText,
                nameMorphSuffix);
            if (validateErrorText != null)
                insertText(validateErrorNode, validateErrorText, leaf, genContext);
        }
    }

    // Apply the name morph, the extra node attributes and the required flag
    private void prepareAttributes(Leaf leaf, GenContext genContext, PageLocation pl,
        String nameMorph) {
        // With a null page location nothing is applied, not even the required flag.
        if (pl != null) {
            if (nameMorph != null) {
                // keep the original name in _name_ and set the morphed name
                String oldName = leaf.getNodeName();
                setAttribute(pl, "_name_", oldName, leaf, genContext);
                setAttribute(pl, "name", nameMorph, leaf, genContext);
            }
            // How existing attribute values are handled, and the separator used, come from the
            // leaf properties and are passed through to the subclass's setAttributes unchanged.
            IXml attributes = leaf.getXmlProperty("LeafNodeAttributes",
                null);
            if (attributes != null) {
                String handleExisting = leaf.getStringProperty(
                    "LNA_HandleExisting", null);
                String separator = leaf.getStringProperty("LNA_Separator",
                    null);
                setAttributes(pl, attributes, handleExisting, separator, leaf, genContext);
            }
            // check if this needs to be flagged as a required field
            if (leaf.getInputOutputType() == 2
                && leaf.getIsRequired()) {
                flagAsRequiredOnPage(leaf);
            }
        }
    }

    /**
     * Chooses the control builder for the leaf's control type.
     */
    protected BaseBuilderAPI chooseBuilderAPI(Leaf leaf, GenContext genContext) {
        // Maps the locked control type to the matching build method. The result is null only for
        // CT_BLANK or when a build method returns null.
        BaseBuilderAPI result = null;

        // Called again even though generateJSP already called it; this keeps the choice locked for
        // the leaf either way.
        int inputType = leaf.chooseAndLockControlType();

        switch (inputType) {
        case Element.CT_SELECT:
            result = buildSelect(leaf, genContext);
            break;
        case Element.CT_LINK:
            result = buildLink(leaf, genContext);
            break;
        case Element.CT_IMAGE:
            result = buildImage(leaf, genContext);
            break;
        case Element.CT_RADIO:
            result = buildRadio(leaf, genContext);
            break;
        case Element.CT_RADIO_BUTTON_SPECIAL:
            result = buildRadioButtonSpecial(leaf, genContext);
            break;
        case Element.CT_TEXTINPUT:
            result = buildTextInput(leaf, genContext);
            break;
        case Element.CT_TEXTAREA:
            result = buildTextArea(leaf, genContext);
            break;
        case Element.CT_TEXTOUTPUT:
            result = buildText(leaf, genContext);
            break;
        case Element.CT_PASSWORDINPUT:
            result = buildPasswordInput(leaf, genContext);
            break;
        case Element.CT_CHECKBOX:
            result = buildCheckBox(leaf, genContext);
            break;
        case Element.CT_BUTTON:
            result = buildButton(leaf, genContext);
            break;
        case Element.CT_IMAGEBUTTON:
            result = buildImageButton(leaf, genContext);
            break;
        case Element.CT_BLANK:
            break;
        case Element.CT_HIDDEN_INPUT_SPECIAL:
            result = buildHiddenInput(leaf, genContext);
            break;
        case Element.CT_HIDDEN_WITH_TEXT:
            result = buildHiddenInputWithText(leaf, genContext);
            break;
        default:
            // An unrecognised control type falls back on the input/output type: type 1 gets a text
            // output, and anything else gets a text input.
            if (leaf.chooseInputOutputType() == 1) {
                // default is TEXT, for data output
                result = buildText(leaf, genContext);
            }
            else {
                // default is INPUT, for data input
                result = buildTextInput(leaf, genContext);
            }
        }
        return result;
    }

    public abstract void insertText(IXml node, String text, Element element,
        GenContext genContext);

    protected abstract String constructValidationErrorReference(Leaf leaf,
        String validateErrorText, String nameMorphSuffix);

    /**
     * The leaf node should emit plain text
     */
    protected abstract BaseBuilderAPI buildText(Leaf leaf, GenContext genContext);

    /**
     * The leaf should use a Builder with a select control.
     */
    protected abstract BaseBuilderAPI buildSelect(Leaf leaf, GenContext genContext);

    /**
     * The leaf node uses a radio button.
     */
    protected abstract BaseBuilderAPI buildRadio(Leaf leaf, GenContext genContext);

    /**
     * The leaf node uses a radio button special style.
     */
    protected abstract BaseBuilderAPI buildRadioButtonSpecial(Leaf leaf,
        GenContext genContext);

    /**
     * The leaf node uses a checkbox.
     */
    protected abstract BaseBuilderAPI buildCheckBox(Leaf leaf, GenContext genContext);

    /**
     * Add a TextArea control to the page.
     */
    protected abstract BaseBuilderAPI buildTextArea(Leaf leaf, GenContext genContext);

    /**
     * Add a regular TextInput control to the page.
     */
    protected abstract BaseBuilderAPI buildTextInput(Leaf leaf, GenContext genContext);

    /**
     * Add a password input control to the page.
     */
    protected abstract BaseBuilderAPI buildPasswordInput(Leaf leaf, GenContext genContext);

    /**
     * Add an HiddenInput control to the page.
     */
    protected abstract BaseBuilderAPI buildHiddenInput(Leaf leaf, GenContext genContext);

    /**
     * Add an HiddenInput control that also displays its text to the page.
     */
    protected abstract BaseBuilderAPI buildHiddenInputWithText(Leaf leaf,
        GenContext genContext);

    /**
     * The leaf node uses an image.
     */
    protected abstract BaseBuilderAPI buildImage(Leaf leaf, GenContext genContext);

    /**
     * In this case, we can treat it like an Anchor or Link
     */
    protected abstract BaseBuilderAPI buildLink(Leaf leaf, GenContext genContext);

    /**
     * Standard button
     */
    protected abstract BaseBuilderAPI buildButton(Leaf leaf, GenContext genContext);

    /**
     * Image Button
     */
    protected abstract BaseBuilderAPI buildImageButton(Leaf leaf, GenContext genContext);

    /**
     * this will handle the special HTMLAction callbacks for any of the specific html
     * stuff
     */
    protected abstract void handleHTMLEventAction(Leaf leaf,
        BuilderInputs htmlEventActionInputs, GenContext genContext);

    /**
     * Sets an attribute at the given page location.
     */
    protected abstract void setAttribute(PageLocation pl, String attr, String val,
        Leaf leaf, GenContext genContext);

    // sets the attribute through the page location of the node
    protected void setAttribute(IXml node, String attr, String val, Leaf leaf,
        GenContext genContext) {
        // Turns the node into a page location through the leaf, then uses the abstract
        // location-based overload.
        PageLocation pl = leaf.constructPageLocation(node);
        setAttribute(pl, attr, val, leaf, genContext);
    }

    protected abstract void setAttributes(PageLocation pl, IXml xmlAttrs,
        String handleExisting, String separator, Leaf leaf, GenContext genContext);

    /**
     * Flag the leaf as a required field.
     */
    protected void flagAsRequiredOnPage(Leaf leaf) {
    }

    // RuntimeAgent
    public boolean generateNode(Container container, IXml wrapper, int displayMode) {
        // do nothing here
        return false;
    }

    /**
     * Default with no effect; returning false reports that no table was built.
     */
    public boolean constructHorizontalTableWithoutSample(Container container,
        IXml tableNode) {
        // do nothing here
        return false;
    }

    // RuntimeAgent
    public boolean createDataAccessorMethod() {
        // Default answer of true for this agent.
        return true;
    }

    // RuntimeAgent
    public FormTagInfo getFormTag() {
        // Returns one shared static value that processAllForms uses to recognise form tags and
        // read their names.
        return formTagInfo;
    }

    /**
     * Built from the tag "form", the flag false and the attribute "name". processAllForms reads
     * tagName, isCaseSensitive and identifyingAttribute from it.
     */
    private static RuntimeAgent.FormTagInfo formTagInfo = new RuntimeAgent.FormTagInfo(
        "form",
        false, "name");

    /**
     * Construct the NextAction method, if needed.
     */
    public void createNextAction(PageReference pageReference, GenContext genContext,
        String errorVariable, IXml formNode, String formName) {
        // Without a ValidationSuccessAction there is nothing to route to, so no method is created.
        String validationSuccessAction = pageReference.getStringProperty(
            "ValidationSuccessAction", null);
        if (validationSuccessAction == null || validationSuccessAction.length() == 0) {
            return;
        }
        WebApp webApp = pageReference.getWebApp();
        String pageName = pageReference.getPage().getName();
        String nextActionName = null;
        // A null form name is the single-form case from constructNextActionMethods. For a page
        // named "Home" the method is Home_NextAction, or a unique variant of it.
        if (formName == null) {
            nextActionName = webApp.generateUniqueName(pageName + "_NextAction");
        }
        else {
            // With several forms, a method is created only when the page reference's node lies
            // inside that form, giving e.g. Home_Form1_NextAction. Otherwise nextActionName stays
            // null and nothing is created.
            IXml pageNode = pageReference.findNode();
            if (pageNode != null && XmlUtil.isContainedWithin(pageNode, formNode)) {
                nextActionName = webApp.generateUniqueName(StringUtil.strcat(pageName,
                    "_", formName, "_NextAction"));
            }
        }
        if (nextActionName != null) {
            BuilderCall builderCall = pageReference.getBuilderCall();
            // A type of -1 means the web app does not know the action. Then no method is made, and
            // only design time reports an error.
            if (webApp.getActionType(validationSuccessAction) == -1) {
                String message;

                /* ACTION NOT FOUND */
                if (genContext.isDesignTime()) {
                    message = StringUtil.printf(Res
                        .getString("AbstractRuntimeAgent.4"),
                        validationSuccessAction, nextActionName);
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
                }
            }
            else if (pageReference.isDataEntryPage()) {
                // On data-entry pages a failed validation returns to the page itself by default.
                // An unknown failure action is reported as a warning at design time and then
                // replaced by the page name.
                String validationFailureAction = pageReference.getStringProperty(
                    "ValidationFailureAction", null);
                if (validationFailureAction == null
                    || validationFailureAction.length() == 0) {
                    validationFailureAction = pageReference.getPage().getName();
                }
                else if (webApp.getActionType(validationFailureAction) == -1) {
                    String message = null;

                    /* ACTION NOT FOUND */
                    if (genContext.isDesignTime()) {
                        message = StringUtil.printf(Res
                            .getString("AbstractRuntimeAgent.5"),
                            validationFailureAction, pageName);
                        builderCall.addMessage(BuilderCall.SEVERITY_WARNING, message);
                    }
                    validationFailureAction = pageName;
                }
                createErrorTestAction(webApp, nextActionName, errorVariable,
                    validationSuccessAction, validationFailureAction);
            }
            else {
                // Pages that are not data-entry pages get no error test; the method always
                // processes the success action.
                createErrorTestAction(webApp, nextActionName, null,
                    validationSuccessAction, null);
            }
        }
    }

    /**
     * Builds the Java source text of the NextAction method and adds it to the web app. With an
     * error variable the generated code checks three cases in order. A force action set on the
     * messages object is taken first, then the failure action if any messages exist, else the
     * success action. For example, success "Done" with no messages runs processAction("Done").
     */
    public static void createErrorTestAction(WebApp webApp, String nextActionName,
        String errorVariable, String validationSuccessAction,
        String validationFailureAction) {
        StringBuffer buffer = new StringBuffer();
        // without an error variable there is nothing to test, just go on
        if (errorVariable == null) {
            // No error variable, so the body is a single call to the success action.
            buffer.append("{\n    webAppAccess.processAction(\"");
            buffer.append(validationSuccessAction);
            buffer.append("\");\n}");
        }
        else {
            // The generated body reads the messages object from the web app variables under the
            // error variable name and casts it to PageAutomationMessages.
            buffer
                .append("{\n    PageAutomationMessages errors = (PageAutomationMessages)webAppAccess.getVariables().getObject(\"");
            buffer.append(errorVariable);
            buffer.append("\");\n");
            buffer
                .append("    String action = errors.getForceAction();\n    if (action != null)\n        webAppAccess.processAction(action);\n    else");
            buffer.append("    if (errors.hasMessages())\n        webAppAccess.processAction(\"");
            buffer.append(validationFailureAction);
            buffer.append("\");\n    else\n        webAppAccess.processAction(\"");
            buffer.append(validationSuccessAction);
            buffer.append("\");\n}");
        }
        // Now create the method
        Method nextAction = webApp.addMethod(nextActionName);
        nextAction.setBody(buffer.toString());
        nextAction.addImport("com.valvatia.builderutilities.PageAutomationMessages");
    }

    /**
     * Called from Leaf - invokes an AttributeSequencer connected to the current builder
     * call
     */
    public void invokeAttributeSequencer(BuilderCall base, GenContext genContext,
        String sequencerName, PageLocation pageLocation, String attributeName, String text) {
        // Builds an AttributeSequencer under the given builder call and invokes it at once.
        // Nothing is returned or stored.
        AttributeSequencer seq = new AttributeSequencer(base, genContext);
        seq.setName(sequencerName);
        seq.setPageLocation(pageLocation);
        seq.setAttributeName(attributeName); // class usually
        seq.setAttributeValues(text);

        seq.invokeBuilder();
    }

    /*
     * Invokes a column sort builder for the leaf's column and associates it with the
     * current builder call
     */
    public void invokeColumnSorting(Leaf leaf, String columnSortType, GenContext genContext) {
        // Adds a column sort for a leaf inside a repeated region. It does nothing when the parent
        // has no RepeatedRegionVariable, or when no data source extension can be found.
        ColumnSort sorter = new ColumnSort(leaf.getBuilderCall(), genContext);
        Container parent = leaf.getParent();
        String dataSource = parent.getStringProperty("RepeatedRegionVariable", null);
        if (dataSource != null) {
            String dataSourceExtension = leaf.getDataSourceExtension();
            IXml fieldMergeInfo = leaf.getXmlProperty("FieldMergeDefinition",
                null);
            // For a merged field, the column is taken from the sibling named by the first merge
            // definition entry. An empty definition, or a name with no matching sibling, ends the
            // method with no sort.
            if (fieldMergeInfo != null) {
                IXml node = fieldMergeInfo.getFirstChildElement();
                if (node == null) {
                    return;
                }
                String field = node.getText("Field");
                Element sibling = parent.findChild(field);
                if (sibling == null) {
                    return;
                }
                dataSourceExtension = sibling.getDataSourceExtension();
            }
            if (dataSourceExtension == null) {
                return;
            }
            // For a bean leaf the parent is cast to BeanReference. The data to sort is the
            // variable name parsed from its original reference, and the extension is used both as
            // the column and as the bean getter.
            if (leaf instanceof BeanLeaf) {
                String collectionRef = ((BeanReference) parent)
                    .getOriginalVariableReference();
                String variablename = ReferenceGenerator.parseVariableName(collectionRef);
                sorter.setDataToSort(variablename);
                sorter.setColumn(dataSourceExtension);
                sorter.setCollectionBeanGetter(dataSourceExtension);
                sorter.setCollectionBeanClassName(((BeanReference) parent)
                    .getClassname());
            }
            else {
                sorter.setColumn(dataSourceExtension);
                // For other leaves the rows come from the grandparent's applied data source
                // string.
                sorter.setDataToSort(parent.getParent().getAppliedDataSourceString());
            }
            // The sort control is attached at the leaf's label node, the column header.
            sorter.setPageLocation(leaf.constructPageLocation(leaf.getLabelNode()));
            sorter.setDataType(columnSortType);
            BuilderCall bCall = sorter.invokeBuilderBC();
            // As in generateJSP, the builder's class instance is kept on the leaf, here as
            // LabelDesignFixer.
            Object bldrObj = bCall.getClassInstance("BuilderClassName");
            leaf.putLocalProperty("LabelDesignFixer", bldrObj);
        }
    }

    /**
     * Does nothing here.
     */
    public void invokeColumnCalculator(Leaf leaf, String calculator, String operation,
        String arg, String col1, String col2, String linkText1, String linkText2,
        PageLocation linkName, GenContext genContext) {
    }

    /**
     * Does nothing here.
     */
    public void invokeColumnCalculator(Leaf leaf, String colName, String funcPrefix,
        String funcSuffix, PageLocation linkName, GenContext genContext) {
    }

    // ---------------------------------------------------------------------
    // Other Postprocessing Stuff
    // ---------------------------------------------------------------------
    /**
     * Does nothing here.
     */
    public void handleEmptyDataProcessing(Container container, GenContext genContext,
        String dataSource, PageLocation baseLocation, PageLocation locToFill,
        String requiredIf) {

    }

    /**
     * Adds a method with a unique name based on defaultName, created while the element's builder
     * call is active so the method is tied to that call. The previous active builder call is
     * restored afterwards.
     */
    public static Method createMethodForElement(Element element, String defaultName) {
        WebApp webApp = element.getWebApp();

        // Makes the name unique first, so an existing method of the same name is not reused or
        // clashed with.
        defaultName = webApp.generateUniqueName(defaultName);

        AutomationHelper aHelper = element.getAutomationHelper();
        BuilderCall oldBuilderCall = aHelper.setActiveBuilderCall(element
            .getBuilderCall());

        Method method = webApp.addMethod(defaultName);

        aHelper.setActiveBuilderCall(oldBuilderCall);

        return method;
    }

    /**
     * Same pattern as createMethodForElement, but adds a class instead of a method.
     */
    public static ClassInfo createClassInfoForElement(Element element,
        String defaultName) {
        WebApp webApp = element.getWebApp();

        defaultName = webApp.generateUniqueName(defaultName);

        AutomationHelper aHelper = element.getAutomationHelper();
        BuilderCall oldBuilderCall = aHelper.setActiveBuilderCall(element
            .getBuilderCall());

        ClassInfo classInfo = webApp.addClass(defaultName);

        aHelper.setActiveBuilderCall(oldBuilderCall);

        return classInfo;
    }

    public void prepareToGenerateJSP(PageReference pageReference, GenContext genContext) {
        // Default hook with no effect; subclasses may prepare state before JSP generation.
        return;
    }

    /** post processes the page to add stuff at the end of the automated page */
    public void finalProcessPage(PageReference pageReference, GenContext genContext) {
        // These fields must be set first, because every step below reads them.
        this.pageReference = pageReference;
        this.genContext = genContext;
        // Marks generation as running and is cleared to null at the end. An exception before then
        // leaves it set to "false".
        genContext.setAttribute("MakeControlGenElements", "false");
        processAllForms(); // forms must be done first 
        // before the valueing of the input tags
        constructInitialValuesMethod();
        // The error variable comes before the JSP, whose repeated rows type their message calls by it
        findAndPrepareCombinedError();

        pageReference.generateJSP(genContext, null); // runs after save data has
        // been processed
        // This must run after processAllForms, because processForm is the only code here that
        // registers FormInfos.
        constructNextActionMethods();
        if (genContext.isDesignTime()) {
            createGenElementsForPageReference();
        }
        genContext.setAttribute("MakeControlGenElements", null);
    }

    /**
     * Construct the NextAction methods, if needed
     */
    protected void constructNextActionMethods() {
        // With exactly one form, no form node or name is passed, so createNextAction skips the
        // containment check and uses the plain page-based name.
        Collection formInfos = pageReference.getFormInfos();
        if (formInfos.size() == 1) {
            PageReference.FormInfo formInfo = (PageReference.FormInfo) (formInfos
                .iterator().next());
            createNextAction(pageReference, genContext, formInfo.getErrorVariable(),
                null, null);
        }
        else {
            // establish a unique name base for each FormInfo
            Iterator iter = formInfos.iterator();
            // With zero forms this loop does nothing and no NextAction method is created.
            while (iter.hasNext()) {
                PageReference.FormInfo formInfo = (PageReference.FormInfo) iter.next();
                createNextAction(pageReference, genContext, formInfo.getErrorVariable(),
                    formInfo.getForm(), formInfo.getName());
            }
        }
    }

    /**
     * Find any <form> tags on the page and emit a SaveDataMethod for each one with the
     * same name as the Form. The contents outside of these forms are then processed
     * using the full page as contents.
     */
    protected void processAllForms() {
        // Walks the page contents in walker order and handles each element that matches the form
        // tag. It uses a case-insensitive name compare when the tag info says so.
        RuntimeAgent.FormTagInfo fti = getFormTag();
        XmlTreeWalker tw = new XmlTreeWalker(pageReference.getPage().getContents());
        // Unnamed forms get "Form" plus a letter counting from 'A': the first is FormA, the second
        // FormB.
        char formID = 'A';
        // Each form is processed with the forms already handled as exclusion nodes, so their
        // inputs are not counted again.
        Collection processedForms = new ArrayList(); // collection of the processed forms
        for (IXml node = tw.getCurrent(); node != null; node = tw.getNext()) {
            String nodeName = node.getName();
            if (!fti.isCaseSensitive && nodeName.equalsIgnoreCase(fti.tagName)
                || fti.isCaseSensitive && nodeName.equals(fti.tagName)) {
                // Process this Form, there may be multiple ones nested within each other.
                String formName = node.getAttribute(fti.identifyingAttribute);
                if (formName == null || formName.length() == 0) {
                    // assign a name for this form to allow connecting it up
                    formName = "Form" + (formID++);
                }
                // processForm runs before the node is added, so a form is never excluded from its
                // own processing.
                processForm(node, formName, processedForms);
                // now add the processed form to the collection
                processedForms.add(node);
            }
        }
        // now do the catch all for the contents of the pagereference that are outside of
        // the forms
        boolean foundSomeOutsideForms = processForm(pageReference.getPage()
            .getContents(), "theForm", processedForms);

        // add in a warning, some part of the contents are not inside a form
        if (foundSomeOutsideForms && genContext.isDesignTime()
            && pageReference.hasInputFields()) {
            String msg = Res
                .getString("PageAutomationGenerationManager.This_builder_is_constructing_contents_which_are_not_inside_a_FORM_tag,_which_may_create_problems_in_the_Model._1");
            BuilderCall builderCall = pageReference.getBuilderCall();
            builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
        }
    }

    /**
     * Builds the save-data method for one form, or for the whole page when node is the page
     * contents. It records a FormInfo only when inputs were found. It returns whether a method was
     * created.
     */
    protected boolean processForm(IXml node, String formName, Collection exclusionNodes) {
        String errorVariable = constructSaveDataMethod(node, formName, exclusionNodes);
        if (errorVariable != null) {
            pageReference.addFormInfo(new PageReference.FormInfo(node, formName,
                errorVariable));
            // The noValidate attribute is added unless client form validation is enabled in the
            // configuration.
            if (node != null
                && !BSConfig
                    .getPropertyBoolean(ENABLE_CLIENT_FORM_VALIDATION)) {
                // add "noValidate" to the Form tag when it is emitted
                node.setAttribute("noValidate", "true");
            }
        }
        return errorVariable != null;
    }

    /**
     * Creates the method that sets the initial values of the inputs and gets it invoked
     * at the configured time.
     */
    protected void constructInitialValuesMethod() {
        // Uses the same save-data traversal as forms, but under the "InitialValue" context with no
        // validation method, so the buffer collects initial-value code instead.
        WebApp webApp = pageReference.getWebApp();

        // get ready for method generation
        StringBuffer buffer = new StringBuffer();

        String initializeInputsWhen = pageReference.getStringProperty(
            "InitializeInputsWhen", null);

        CodeGenerationContext context = new WebAppCodeGenerationContext(
            "InitialValue", buffer, genContext.isDesignTime(), webApp, null, null);
        context.putProperty("InitializeInputsWhen", initializeInputsWhen);
        boolean hasIinitialValues = pageReference.constructSaveDataMethod(context, null);

        // For page "Home" the method is Home_Initialize, or a unique variant of it. It is never
        // visible, and a handler is then added to fire it.
        if (hasIinitialValues) {
            String defaultName = pageReference.getPage().getName() + "_Initialize";
            String methodName = webApp.generateUniqueName(defaultName);
            Method method = webApp.addMethod(methodName);
            method.setBody(buffer.toString());
            method.setVisibility(WebAppObject.NEVER_VISIBLE);
            // now need to create a handler that fires this at the appropriate time
            getInitializeMethodInvoked(methodName, initializeInputsWhen);
        }
    }

    /**
     * The event name is matched case-insensitively. Null or OnModelLoad hooks the web app load
     * event, and OnPageLoad hooks the page's load event. Any other value adds no handler, so the
     * method exists but nothing calls it.
     */
    protected void getInitializeMethodInvoked(String methodName, String invokeWhen) {
        BuilderCall builderCall = pageReference.getBuilderCall();
        if (invokeWhen == null
            || invokeWhen
                .equalsIgnoreCase("OnModelLoad")) {
            EventHandler handler = new EventHandler(builderCall, genContext);
            handler.setEventName("System:OnWebAppLoad");
            handler.setActionName(methodName);
            handler.invokeBuilder();
        }
        else if (invokeWhen
            .equalsIgnoreCase("OnPageLoad")) {
            EventHandler handler = new EventHandler(builderCall, genContext);
            // For a page named "Home" the event is Page:Home:OnPageLoad.
            String eventName = StringUtil.strcat("Page:", pageReference
                .getPage().getName(), ":OnPageLoad");
            handler.setEventName(eventName);
            handler.setActionName(methodName);
            handler.invokeBuilder();
        }
    }

    /**
     * Constructs the SaveData method for the form (or the whole page) and the event
     * handling that invokes it.
     * @return the error variable, or null if there are no data input fields
     */
    protected String constructSaveDataMethod(IXml formNode, String formName,
        Collection exclusionNodes) {
        // The result stays null unless the traversal finds inputs. processForm relies on this to
        // decide whether to record a FormInfo.
        String result = null; // null errorVariable, no data input fields established
        String errorVariable = null;
        String validationMethod = pageReference.getStringProperty("ValidationMethod",
            null);
        WebApp webApp = pageReference.getWebApp();
        BuilderCall builderCall = pageReference.getBuilderCall();
        Page page = pageReference.getPage();
        String pageName = page.getName();

        String autoForward = (String) page.getProperty("RedirectToPage");
        // if this page is redirecting no method is needed
        if (autoForward != null) { // if this page is redirecting
            // A redirecting page gets no save-data method. processForm then records no FormInfo,
            // so no NextAction is created either.
            return null; // short-circuit and carry on
        }

        // Complete the DOM to be the <SomeForm> or whole page
        StringBuffer buffer = new StringBuffer();
        // A validation method the web app does not know is reported as a warning and dropped, so
        // the save-data code runs without it.
        if (validationMethod != null) {
            if (webApp.getActionType(validationMethod) == -1) {
                String warning = StringUtil.printf(Res
                    .getString("bad_validationMethod"), validationMethod);
                builderCall.addMessage(BuilderCall.SEVERITY_WARNING, warning);
                validationMethod = null;
            }
        }

        Collection dataTree = pageReference.getDataChildren();
        Collection displayTree = pageReference.getChildren();
        CodeGenerationContext context;
        // This compares references, not contents. When the data and display trees are different
        // objects, the aliased context is given the display tree.
        if (dataTree == displayTree) {
            context = new WebAppCodeGenerationContext("Page", buffer, genContext
                .isDesignTime(), webApp, formNode, exclusionNodes);
        }
        else {
            context = new AliasedCodeGenerationContext("Page", buffer, genContext
                .isDesignTime(), webApp, formNode, exclusionNodes, displayTree);
        }
        boolean hasInputs = pageReference.constructSaveDataMethod(context,
            validationMethod);

        if (hasInputs) {
            // set info
            errorVariable = PageReference.getErrorVariableName(pageReference, true);
            result = errorVariable;
            String defaultName = pageReference.getPage().getName() + "_SaveData";
            String methodName = webApp.generateUniqueName(defaultName);
            String eventName = methodName + "SubmitEvent";

            PageLocation pl = pageReference.constructPageLocation(formNode);

            // DisableEventHandler skips both the submit event and its handler, so the save-data
            // method is still added but nothing on the form invokes it.
            boolean disableEventHandler = pageReference.getBooleanProperty(
                "DisableEventHandler", false);
            if (!disableEventHandler) {
                SubmitFormEvent event = new SubmitFormEvent(builderCall, genContext);
                event.setName(eventName);
                event.setPageLocation(pl);
                event.invokeBuilder();
            }

            // The imports cover the classes the generated save-data code may reference.
            Method method = webApp.addMethod(methodName);
            method.setBody(buffer.toString());
            method.addImport("com.valvatia.methods.IInputFieldFormatter");
            method.addImport("com.valvatia.builderutilities.PageAutomationRuntime");
            method.addImport("com.valvatia.util.StringUtil");
            method.addImport("com.valvatia.util.XmlUtil");
            method.addImport("com.valvatia.builderutilities.PageAutomationMessages");
            method.addImport("com.valvatia.builders.webapp.pageautomation.StandardFormatter");

            method.setHidden(true);

            if (!disableEventHandler) {
                EventHandler handler = new EventHandler(builderCall, genContext);
                // The handler listens on the submit event named above with the System:Form: prefix
                // added, e.g. System:Form:Home_SaveDataSubmitEvent.
                handler.setEventName("System:Form:" + eventName);
                handler.setActionName(methodName);
                handler.invokeBuilder();
            }

            String doubleSubmitAction = pageReference.getStringProperty(
                "DoubleFormSubmitAction", null);
            // Any DoubleFormSubmitAction value turns on double-submit protection. A hidden input
            // named after the error variable plus "DSP" is inserted at the top inside the form. It
            // is not displayed, and its value calls getNewDoubleSubmitProtectionValue on the error
            // variable.
            if (doubleSubmitAction != null) {
                // create a hidden field to hold the double submit protection value
                HiddenInput hidden = new HiddenInput(pageReference.getBuilderCall(),
                    pageReference.getGenContext());
                pl = PageLocationConstructor.createPageLocation(pageReference.getPage(),
                    formNode);
                String dspName = errorVariable + "DSP";
                pl = PageLocationConstructor.addInsert(pl, "InsideTop",
                    dspName);
                hidden.setPageLocation(pl);
                hidden.setAlsoDisplayValue(false);
                String getDSPVal = StringUtil
                    .strcat("${MethodCall/", errorVariable,
                        ".getNewDoubleSubmitProtectionValue}");
                hidden.setValue(getDSPVal);
                hidden.invokeBuilder();
            }
        }
        return result;
    }

    /**
     * Constructs the error variable and, if a combined error location is set, prepares
     * the combined error text at the named element on the page.
     */
    protected void findAndPrepareCombinedError() {
        // Passing false gets the existing name without creating it. With none, there is no error
        // variable or combined error text to build.
        String errorVariable = PageReference.getErrorVariableName(pageReference, false);
        if (errorVariable != null) {
            RuntimeAgent agent = pageReference.getRuntimeAgent();
            agent.constructErrorVariable(pageReference, errorVariable);

            String combinedErrorLocation = pageReference.getStringProperty(
                "CombinedErrorLocation", null);
            // The combined error text is prepared only when CombinedErrorLocation names an element
            // on the page; a missing element gives a warning.
            if (combinedErrorLocation != null) {
                IXml combinedErrorNode = AutomationHelper.findNamedElementOnPage(
                    pageReference.getPage(), combinedErrorLocation);
                if (combinedErrorNode != null) {
                    // now try to prepare any template stuff
                    agent.prepareCombinedErrorText(pageReference, genContext,
                        errorVariable, combinedErrorNode);
                }
                else {
                    String msg = StringUtil
                        .printf(
                            Res
                                .getString("WebAppPageGenerationAgent.Full_Error_Location___{0}___not_found._1"), combinedErrorLocation);
                    BuilderCall builderCall = pageReference.getBuilderCall();
                    builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
                }
            }
        }
    }

    /**
     * Constructs the gen elements for the automated contents of the page, with an
     * association to the variable each one is based on.
     */
    protected void createGenElementsForPageReference() {
        // Builds design-time gen elements for each child of each top-level container under the
        // page's gen element. Nothing is built when the page has no gen element.
        WebApp webApp = pageReference.getWebApp();
        Page page = pageReference.getPage();
        GenElement pageGE = WebAppUtil.findGenElementFor(page);

        if (pageGE != null) {
            Iterator dpRefs = pageReference.getChildren().iterator();
            while (dpRefs.hasNext()) {
                Container dpRef = (Container) dpRefs.next();
                Iterator children = dpRef.getChildren().iterator();
                while (children.hasNext()) {
                    Element element = (Element) children.next();
                    GenElement childGE = createGenElementsFor(element, pageGE, false);
                    if (childGE != null) {

                        // add in the model editor layout listener too
                        IModelEditorLayoutListener listener = new PageAutoLayoutListener();
                        childGE.addModelEditorLayoutListener(listener);

                        // When the element names a variable the web app knows, an isBasedOn
                        // association links the gen element to that variable under the container's
                        // builder call ID.
                        String variableStr = element.getStringProperty(
                            "VariableName", null);
                        if (variableStr != null) {
                            Variable variable = webApp.getVariable(variableStr);
                            if (variable != null) {
                                WebAppUtil.addAssociation(childGE, variable, dpRef
                                    .getBuilderCall().getBuilderCallID(),
                                    "isBasedOn", null,
                                    1);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Recurses through containers. A container with display mode 3 becomes a Table, and every leaf
     * below it becomes a Column with a Header label. isInsideTable is passed by value, so this
     * affects that subtree only. Other leaves become Fields with a Label.
     */
    private static GenElement createGenElementsFor(Element element, GenElement parentGE,
        boolean isInsideTable) {
        GenElement result = null;
        if (element instanceof Container) {
            Container container = (Container) element;
            String type = "Group";
            if (container.getDisplayMode() == 3) {
                type = "Table";
                isInsideTable = true;
            }
            result = createPageAutomationGenElement(parentGE, container, type);

            createSubElementGenElement(container, result, container.getLabelNode(),
                "Label");

            Iterator iter = container.getChildren().iterator();
            while (iter.hasNext()) {
                Element child = (Element) iter.next();
                createGenElementsFor(child, result, isInsideTable);
            }
        }
        else if (element instanceof Leaf) {
            Leaf leaf = (Leaf) element;
            String type = isInsideTable ? "Column" : "Field";
            String labelName = isInsideTable ? "Header" : "Label";
            result = createPageAutomationGenElement(parentGE, leaf, type);

            createSubElementGenElement(leaf, result, leaf.getLabelNode(), labelName);
            createSubElementGenElement(leaf, result, leaf.getNode(), "Control");

            IXml node = leaf.getValidateErrorNode();
            // The validation message sub-element is added only for input/output type 2 leaves. The
            // summary row entry is added whenever the node exists.
            if (leaf.getInputOutputType() == 2) {
                createSubElementGenElement(leaf, result, node,
                    "Validation Message");
            }
            node = leaf.getXmlProperty("ColumnSummaryNode", null);
            createSubElementGenElement(leaf, result, node, "Summary Row Entry");
        }
        return result;
    }

    /**
     * Adds a gen element named "<type>: <element name>". It covers one control node, or a range
     * from the first to the last node.
     */
    private static GenElement createPageAutomationGenElement(GenElement parentGE,
        Element element, String type) {
        String builderCallID = element.getBuilderCall().getBuilderCallID();
        String name = StringUtil.strcat(type, ": ", element.getName());
        PageDomainObject pdo = new PageDomainObject(element.getWebApp(), element
            .getPage(), element);
        IXml first = element.getLabelNode();
        // The range normally starts at the label node. Columns, or elements with no label, start
        // at the control node.
        if (first == null || type.equals("Column")) {
            // columns start at the control node rather than at the label
            first = element.getNode();
        }
        // The range ends at the validation error node when there is one, otherwise at the control
        // node.
        IXml last = element.getValidateErrorNode();
        if (last == null) {
            last = element.getNode();
        }
        if (first == last) {
            pdo.setControl(last);
        }
        else {
            pdo.setControlSetBegin(first);
            pdo.setControlSetEnd(last);
        }
        // The element's text form is shown as the PageAutomation Info property.
        String info = "\n" + element.toString();
        Map map = (new HashMap());
        map.put("PageAutomation Info", info);
        pdo.setPropertiesOverride(map);
        GenElement result = parentGE.addChildDomainObject(null, name, element
            .getBuilderCall(), builderCallID, pdo);
        result.setHiddenType(type);

        // Each modifier builder call ID of the element is added to the gen element.
        Collection mods = element.getModifierBuilderCallIDs();
        if (mods != null) {
            Iterator iter = mods.iterator();
            while (iter.hasNext()) {
                String modID = (String) iter.next();
                result.addModifierBuilderId(modID);
            }
        }
        return result;
    }

    /**
     * Adds a child gen element for one node, such as a label or control, and does nothing when the
     * node is null.
     */
    private static void createSubElementGenElement(Element element, GenElement elementGE,
        IXml node, String name) {
        if (node != null) {
            String builderCallID = element.getBuilderCall().getBuilderCallID();
            PageDomainObject pdo = new PageDomainObject(element.getWebApp(), element
                .getPage(), node);
            GenElement subGE = elementGE.addChildDomainObject(null, name, element
                .getBuilderCall(), builderCallID, pdo);
            subGE.setHiddenType("Control");
        }
    }

    /**
     * Adds no members of its own to DataPageBuilder.Fields.
     */
    private interface DPB_Fields extends DataPageBuilder.Fields {
    }
}
