package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.builders.webapp.api.AttributeSequencer;
import com.valvatia.builders.webapp.api.AttributeSetter;
import com.valvatia.builders.webapp.api.Button;
import com.valvatia.builders.webapp.api.CheckBox;
import com.valvatia.builders.webapp.api.HiddenInput;
import com.valvatia.builders.webapp.api.Image;
import com.valvatia.builders.webapp.api.ImageButton;
import com.valvatia.builders.webapp.api.Link;
import com.valvatia.builders.webapp.api.PagingAssistant;
import com.valvatia.builders.webapp.api.Password;
import com.valvatia.builders.webapp.api.RadioButton;
import com.valvatia.builders.webapp.api.RadioButtonGroup;
import com.valvatia.builders.webapp.api.RepeatedRegion;
import com.valvatia.builders.webapp.api.Select;
import com.valvatia.builders.webapp.api.Text;
import com.valvatia.builders.webapp.api.TextArea;
import com.valvatia.builders.webapp.api.TextInput;
import com.valvatia.builders.webapp.api.VisibilitySetter;
import com.valvatia.builders.webapp.foundation.AJAX;
import com.valvatia.builders.webapp.pageautomation.AutomationHelper;
import com.valvatia.builders.webapp.pageautomation.StandardFormatter;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;

import java.util.Iterator;

/**
 * Runtime agent that generates the WebApp builder calls used by page automation.
 */
public class WebAppRuntimeAgent extends AbstractRuntimeAgent {
    /**
     * The ARIA required attribute. Used when the Dojo feature set is not available.
     * See also {@link #DOJO_REQUIRED}.
     */
    private static final String ARIA_REQUIRED = "aria-required";

    /**
     * The Dojo required attribute. Used when the Dojo feature set is available.
     * See also {@link #ARIA_REQUIRED}.
     */
    private static final String DOJO_REQUIRED = "required";

    /**
     * This property key is marked "true" on both the formatter and the error variables created
     * here.
     */
    public static final String VALVATIA_LOCALIZATION_LJO = "valvatia.localizationLJO";
    /*
     * Variant action type. The code generation resolves it to either "link" or "form",
     * depending on whether the node is inside a form.
     */
    public static final String IF_IN_FORM = "IfInForm";

    /**
     * This is the opening and closing of the generated errors init method. Readable-name calls are
     * inserted between them, and "result" is the name those calls use.
     */
    private static final String INIT_METHOD_BODY_START =
        "{\n    PageAutomationMessages result = new PageAutomationMessages();\n\n";
    private static final String INIT_METHOD_BODY_END = "\n    return result;\n}";
    /**
     * The lengths work out to START 69 and END 21, so INIT_METHOD_BODY is 90 characters.
     * addSetReadableNameCalls relies on these lengths to strip and detect the end and start of an
     * init method body. Any edit to either string changes both checks.
     */
    private final static int INIT_METHOD_BODY_START_LEN = INIT_METHOD_BODY_START.length();
    private final static int INIT_METHOD_BODY_END_LEN = INIT_METHOD_BODY_END.length();

    private static final String INIT_METHOD_BODY = INIT_METHOD_BODY_START + INIT_METHOD_BODY_END;

    public static final String ETKEY_BOOLEAN = "ErrorMessage.Boolean";
    public static final String ETKEY_INTEGER = "ErrorMessage.Integer";
    public static final String ETKEY_FLOATINGPOINT = "ErrorMessage.FloatingPoint";
    public static final String ETKEY_DATETIME = "ErrorMessage.DateTime";
    public static final String ETKEY_LONG = "ErrorMessage.Long";
    public static final String ETKEY_BYTE = "ErrorMessage.Byte";
    public static final String ETKEY_DATECOMPARE = "ErrorMessage.DateCompare";
    public static final String ETKEY_REQUIRED = "ErrorMessage.Required";
    public static final String ETKEY_ERROR_INTRO = "ErrorMessage.ErrorIntro";

    /**
     * Return the code to ultimately call the given method.
     * @see com.valvatia.builders.webapp.pageautomation.content.AwareActions#createMethodCallCode(java.lang.String, java.lang.String[])
     */
    public String createMethodCallCode(String methodName, String[] args) {
        // The args are inserted verbatim as Java expressions. For example, ("doDelete", {"new
        // Integer(ordinal)"}) gives webAppAccess.callMethod("doDelete", new Integer(ordinal)). A
        // null args array adds no arguments.
        StringBuffer buffer = new StringBuffer();
        buffer.append("webAppAccess.callMethod(\"");
        buffer.append(methodName);
        buffer.append("\"");
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                buffer.append(", ");
                buffer.append(args[i]);
            }
        }
        buffer.append(")");
        return buffer.toString();
    }

    /**
     * @see com.valvatia.builders.webapp.pageautomation.content.AwareActions#generateJSP(com.valvatia.builders.webapp.pageautomation.content.Leaf, com.valvatia.generation.GenContext, java.lang.String)
     */
    public boolean generateJSP(Leaf leaf, GenContext genContext, String nameMorphSuffix) {
        boolean result = super.generateJSP(leaf, genContext, nameMorphSuffix);
        IXml labelNode = leaf.getLabelNode();
        if (labelNode != null) {
            String noErrorStyle = leaf.getStringProperty("LabelClass_NoError", null); //$NON-NLS-1$
            String errorStyle = leaf.getStringProperty("LabelClass_Error", null); //$NON-NLS-1$
            // The class expression is written only when both styles are non-empty and the leaf has
            // an error variable.
            if (errorStyle == null || noErrorStyle == null || errorStyle.length() == 0 || noErrorStyle.length() == 0) {
                // no styles to set
            } else {
                String errorVariableName = PageReference.getErrorVariableName(leaf, false);
                if (errorVariableName != null) {
                    WebApp webApp = leaf.getWebApp();
                    errorStyle = webApp.generateIndirectReference(errorStyle, "String");
                    noErrorStyle = webApp.generateIndirectReference(noErrorStyle, "String");

                    StringBuffer buffer = new StringBuffer();
                    // The generated JSP picks the error style when the error variable reports an
                    // error for this leaf's name, and the no-error style otherwise.
                    buffer.append("<%= com.valvatia.builderutilities.PageAutomationMessages.hasError(webAppAccess, \"");
                    buffer.append(errorVariableName);
                    buffer.append("\", \"");
                    buffer.append(leaf.getName());
                    buffer.append("\") ? ");
                    buffer.append(errorStyle);
                    buffer.append(" : ");
                    buffer.append(noErrorStyle);
                    buffer.append("%>");
                    String attr = buffer.toString();
                    labelNode.setAttribute("class", attr);
                }
            }
        }
        return result;
    }

    /**
     * @see com.valvatia.builders.webapp.pageautomation.content.AwareActions#insertText(com.valvatia.util.IXml, java.lang.String, com.valvatia.builders.webapp.pageautomation.content.Element, com.valvatia.generation.GenContext)
     */
    public void insertText(IXml node, String value, Element element, GenContext genContext) {
        insertText(node, value, element, genContext, false);
    }

    private void insertText(IXml node, String value, Element element, GenContext genContext, boolean forceTextEscape) {
        // Avoid coming up with a GenContext if the value references nothing.
        if (value != null && value.indexOf("${") == -1) {
            // A value with no "${" needs no builder. Dropping the GenContext sends it to
            // node.setText below, which keeps its line breaks. A null value also ends up in
            // setText.
            genContext = null;
        } else if (genContext == null) {
            genContext = element.getGenContext();
        }

        // Only use Text if something is referenced. Otherwise, I want to preserve the
        // original format, with line breaks and all, which is lost if we use Text.
        if (value != null && genContext != null) {
            Text textAPI = new Text(element.getBuilderCall(), genContext);
            if (forceTextEscape) {
                // When forced, quoting is turned off no matter what the EscapeOutputText property
                // says. The combined error HTML uses this so that its markup is emitted as is.
                textAPI.setQuoteText(false);
            } else {
                setTextEscapingOption(element, textAPI);
            }
            String name = node.getAttribute("name");
            if (name != null && name.length() != 0) {
                textAPI.setName(name);
            }
            textAPI.setValue(value);
            textAPI.setPageLocation(element.constructPageLocation(node));
            textAPI.setReplaceContents(true);
            textAPI.invokeBuilder();
        } else {
            node.setText(value);
        }
    }

    /**
     * Override - in the case of WebApp, we must do additional work so that the aria-invalid
     * attribute can be set correctly.
     * @see com.valvatia.builders.webapp.pageautomation.content.AbstractRuntimeAgent#processValidateErrorNode(Leaf, GenContext, String, IXml)
     */
    protected void processValidateErrorNode(Leaf leaf, GenContext genContext, String nameMorphSuffix,
        IXml validateErrorNode) {
        super.processValidateErrorNode(leaf, genContext, nameMorphSuffix, validateErrorNode);
        if (validateErrorNode != null) {
            String errorVarName = PageReference.getErrorVariableName(leaf, false);
            if (errorVarName != null) {
                String invalidTest;
                // Inside a repeated section, the per-row suffix is passed through so that each
                // row's own invalid state is tested.
                if (nameMorphSuffix != null && nameMorphSuffix.length() != 0) {
                    invalidTest =
                        StringUtil.strcat("${MethodCall/", errorVarName, ".getIsInvalidInRepeatedSection(",
                            leaf.getName(), ",", nameMorphSuffix, ")}");
                } else {
                    invalidTest = StringUtil.strcat("${MethodCall/", errorVarName, ".getIsInvalidString(", leaf
                        .getName(), ")}");
                }
                // A null location makes setAttribute use the leaf's own page location. If the leaf
                // has none, nothing is set.
                setAttribute((PageLocation) null, "aria-invalid", invalidTest, leaf, genContext);
            }
        }
    }

    /**
     * Override so as to produce Method Call code
     * @see com.valvatia.builders.webapp.pageautomation.content.AwareActions#constructValidationErrorReference(com.valvatia.builders.webapp.pageautomation.content.Leaf, java.lang.String, java.lang.String)
     */
    protected String constructValidationErrorReference(Leaf leaf, String validateErrorVariable, String nameMorphSuffix) {
        String result;
        // This uses the same repeated-section split as the aria-invalid test, so the message and
        // the flag address the same row.
        if (nameMorphSuffix != null && nameMorphSuffix.length() != 0) {
            result =
                StringUtil.strcat("${MethodCall/", validateErrorVariable, ".getMessageInRepeatedSection(", leaf
                    .getName(), ",", nameMorphSuffix, ")}");
        } else {
            result = StringUtil.strcat("${MethodCall/", validateErrorVariable, ".getMessage(", leaf.getName(), ")}");
        }
        return result;
    }

    /**
     * @see com.valvatia.builders.webapp.pageautomation.content.AwareActions#buildText(com.valvatia.builders.webapp.pageautomation.content.Leaf, com.valvatia.generation.GenContext)
     */
    protected BaseBuilderAPI buildText(Leaf leaf, GenContext genContext) {
        Text result = new Text(leaf.builderCall, genContext);
        result.setValue(leaf.getAppliedDataSourceString());
        setTextEscapingOption(leaf, result);

        String lookupTable = leaf.getStringProperty("OptionsSource", null);
        if (lookupTable != null) {
            result.setLookupTable(lookupTable);
        }

        result.setReplaceContents(true);
        return result;
    }

    /**
     * @see com.valvatia.builders.webapp.pageautomation.content.AwareActions#buildSelect(com.valvatia.builders.webapp.pageautomation.content.Leaf, com.valvatia.generation.GenContext)
     */
    protected BaseBuilderAPI buildSelect(Leaf leaf, GenContext genContext) {
        Select result = new Select(leaf.builderCall, genContext);
        result.setMultiple(false);
        result.setValue(leaf.getAppliedDataSourceString());

        Leaf.EnumerationData data = leaf.getEnumerationData();
        if (data.lookupTable != null) {
            result.setLookupTable(data.lookupTable);
        } else {
            result.setOptions(data.options);
            if (data.textKey != null) {
                result.setTextKey(data.textKey);
            }
            if (data.valueKey != null) {
                result.setValueKey(data.valueKey);
            }
            int enumOptions = leaf.chooseEnumerationOptions();

            boolean retain = true;
            // Options 0 and 3 turn off retaining the page's existing options, and option 2 also
            // removes duplicates. These apply only without a lookup table.
            if (enumOptions == 0 || enumOptions == 3) {
                retain = false;
            }
            result.setRetainOptions(retain);

            if (enumOptions == 2) {
                result.setRemoveDuplicateOptions(true);
            }
        }

        return result;
    }

    /**
     * @see com.valvatia.builders.webapp.pageautomation.content.AwareActions#buildRadio(com.valvatia.builders.webapp.pageautomation.content.Leaf, com.valvatia.generation.GenContext)
     */
    protected BaseBuilderAPI buildRadio(Leaf leaf, GenContext genContext) {
        RadioButtonGroup result = new RadioButtonGroup(leaf.builderCall, genContext);
        result.setValue(leaf.getAppliedDataSourceString());

        String orientation = leaf.getStringProperty("Orientation", null);
        result.setOrientation(orientation);
        Leaf.EnumerationData data = leaf.getEnumerationData();
        if (data.lookupTable != null) {
            result.setLookupTable(data.lookupTable);
        } else {
            result.setSelectionOptions(data.options);
            if (data.textKey != null) {
                result.setTextKey(data.textKey);
            }
            if (data.valueKey != null) {
                result.setValueKey(data.valueKey);
            }
        }

        return result;
    }

    /**
     * @see com.valvatia.builders.webapp.pageautomation.content.AwareActions#buildRadioButtonSpecial(com.valvatia.builders.webapp.pageautomation.content.Leaf, com.valvatia.generation.GenContext)
     */
    protected BaseBuilderAPI buildRadioButtonSpecial(Leaf leaf, GenContext genContext) {
        RadioButton result = null;
        String name = leaf.getNodeName();
        // A leaf without a node name gets no radio button, and null is returned.
        if (name != null && name.length() != 0) {
            result = new RadioButton(leaf.builderCall, genContext);
            PageLocation pl = PageLocationConstructor.createPageLocation(leaf.getPage(), null);
            // The button is located by its name attribute on the whole page, not by the leaf's
            // node.
            pl = PageLocationConstructor.addSearch(pl, "NameSearch", name);
            result.setPageLocation(pl);
            result.setSelectedValue(leaf.getAppliedDataSourceString());
        }
        return result;
    }

    /**
     * @see com.valvatia.builders.webapp.pageautomation.content.AwareActions#buildCheckBox(com.valvatia.builders.webapp.pageautomation.content.Leaf, com.valvatia.generation.GenContext)
     */
    protected BaseBuilderAPI buildCheckBox(Leaf leaf, GenContext genContext) {
        BaseBuilderAPI result = null;

        String checkedValue = leaf.getStringProperty("CheckBoxCheckedValue", null);
        String unCheckedValue = leaf.getStringProperty("CheckBoxUncheckedValue", null);
        String text = leaf.getStringProperty("CheckBoxText", null);
        if (checkedValue == null) {
            // The first enumeration value becomes the checked value and the second the unchecked
            // value. The collection must hold at least one value.
            if (leaf.enumerationValues != null) {

                Iterator iter = leaf.enumerationValues.iterator();
                checkedValue = (String) iter.next();
                unCheckedValue = null;
                if (iter.hasNext()) {
                    unCheckedValue = (String) iter.next();
                }
                // More than two values cannot fit a check box, so a select is built instead, and
                // the CheckBox below is skipped.
                if (iter.hasNext()) {
                    // Too many for a check box. Make a select instead
                    result = buildSelect(leaf, genContext);
                }
            } else {
                // With no checked value and no enumeration, the defaults are "true" and "false".
                checkedValue = "true";
                unCheckedValue = "false";
            }
        }
        if (result == null) {
            CheckBox checkBox = new CheckBox(leaf.builderCall, genContext);
            checkBox.setCheckedValue(checkedValue);
            checkBox.setUncheckedValue(unCheckedValue);
            checkBox.setText(text);
            result = checkBox;
            checkBox.setValue(leaf.getAppliedDataSourceString());
        }

        return result;
    }

    /**
     * @see com.valvatia.builders.webapp.pageautomation.content.AwareActions#buildTextArea(com.valvatia.builders.webapp.pageautomation.content.Leaf, com.valvatia.generation.GenContext)
     */
    protected BaseBuilderAPI buildTextArea(Leaf leaf, GenContext genContext) {
        TextArea result = new TextArea(leaf.builderCall, genContext);
        result.setValue(leaf.getAppliedDataSourceString());

        String str = leaf.getStringProperty("TextAreaCols", null);
        if (str != null) {
            result.setCols(str);
        }
        str = leaf.getStringProperty("TextAreaRows", null);
        if (str != null) {
            result.setRows(str);
        }
        str = leaf.getStringProperty("TextAreaWrap", null);
        if (str != null) {
            result.setWrap(str);
        }

        return result;
    }

    /**
     * @see com.valvatia.builders.webapp.pageautomation.content.AwareActions#buildTextInput(com.valvatia.builders.webapp.pageautomation.content.Leaf, com.valvatia.generation.GenContext)
     */
    protected BaseBuilderAPI buildTextInput(Leaf leaf, GenContext genContext) {
        TextInput result = new TextInput(leaf.builderCall, genContext);
        result.setValue(leaf.getAppliedDataSourceString());
        return result;
    }

    /**
     * @see com.valvatia.builders.webapp.pageautomation.content.AwareActions#buildPasswordInput(com.valvatia.builders.webapp.pageautomation.content.Leaf, com.valvatia.generation.GenContext)
     */
    protected BaseBuilderAPI buildPasswordInput(Leaf leaf, GenContext genContext) {
        Password result = new Password(leaf.builderCall, genContext);
        result.setValue(leaf.getAppliedDataSourceString());
        return result;
    }

    /**
     * @see com.valvatia.builders.webapp.pageautomation.content.AwareActions#buildHiddenInput(com.valvatia.builders.webapp.pageautomation.content.Leaf, com.valvatia.generation.GenContext)
     */
    protected BaseBuilderAPI buildHiddenInput(Leaf leaf, GenContext genContext) {
        HiddenInput result = new HiddenInput(leaf.builderCall, genContext);
        result.setValue(leaf.getAppliedDataSourceString());
        return result;
    }

    /**
     * @see com.valvatia.builders.webapp.pageautomation.content.AwareActions#buildHiddenInputWithText(com.valvatia.builders.webapp.pageautomation.content.Leaf, com.valvatia.generation.GenContext)
     */
    protected BaseBuilderAPI buildHiddenInputWithText(Leaf leaf, GenContext genContext) {
        HiddenInput result = new HiddenInput(leaf.builderCall, genContext);
        result.setValue(leaf.getAppliedDataSourceString());
        result.setAlsoDisplayValue(true);
        return result;
    }

    /**
     * @see com.valvatia.builders.webapp.pageautomation.content.AwareActions#buildImage(com.valvatia.builders.webapp.pageautomation.content.Leaf, com.valvatia.generation.GenContext)
     */
    protected BaseBuilderAPI buildImage(Leaf leaf, GenContext genContext) {
        Image result = new Image(leaf.builderCall, genContext);
        String imageName = getImageText(leaf);
        result.setImageName(imageName);
        return result;
    }

    protected String getImageText(Leaf leaf) {
        String prefix = leaf.getStringProperty("ImagePrefix", null);
        String suffix = leaf.getStringProperty("ImageSuffix", null);
        // The image name is prefix, data source value and suffix joined in that order.
        String imageName = StringUtil.strcat(prefix, leaf.getAppliedDataSourceString(), suffix);
        return imageName;
    }

    /**
     * @see com.valvatia.builders.webapp.pageautomation.content.AwareActions#buildLink(com.valvatia.builders.webapp.pageautomation.content.Leaf, com.valvatia.generation.GenContext)
     */
    protected BaseBuilderAPI buildLink(Leaf leaf, GenContext genContext) {
        Link result = new Link(leaf.builderCall, genContext);

        String lts = leaf.getStringProperty("LinkTextSource", null);
        String linkText = null;
        if (lts != null && lts.equals("FieldLabel")) {
            linkText = leaf.bestReadableName();
        } else if (lts != null && lts.equals("Specify")) {
            linkText = leaf.getStringProperty("LinkText", null);
        }
        // An empty or missing link text falls back to the data source value. The same rule applies
        // to the button label below.
        if (linkText == null || linkText.length() == 0) {
            linkText = leaf.getAppliedDataSourceString();
        }
        result.setText(linkText);

        addActionInfo(leaf, result);

        return result;
    }

    /**
     * @see com.valvatia.builders.webapp.pageautomation.content.AwareActions#buildButton(com.valvatia.builders.webapp.pageautomation.content.Leaf, com.valvatia.generation.GenContext)
     */
    protected BaseBuilderAPI buildButton(Leaf leaf, GenContext genContext) {
        Button result = new Button(leaf.builderCall, genContext);

        String bls = leaf.getStringProperty("ButtonLabelSource", null);
        String buttonText = null;
        if (bls != null && bls.equals("FieldLabel")) {
            buttonText = leaf.bestReadableName();
        } else if (bls != null && bls.equals("Specify")) {
            buttonText = leaf.getStringProperty("ButtonLabel", null);
        }
        if (buttonText == null || buttonText.length() == 0) {
            buttonText = leaf.getAppliedDataSourceString();
        }
        result.setLabel(buttonText);

        addActionInfo(leaf, result);

        return result;
    }

    /**
     * @see com.valvatia.builders.webapp.pageautomation.content.AwareActions#buildImageButton(com.valvatia.builders.webapp.pageautomation.content.Leaf, com.valvatia.generation.GenContext)
     */
    protected BaseBuilderAPI buildImageButton(Leaf leaf, GenContext genContext) {
        ImageButton result = new ImageButton(leaf.builderCall, genContext);

        String imageName = getImageText(leaf);
        result.setImage(imageName);

        addActionInfo(leaf, result);

        return result;
    }

    protected void addActionInfo(Leaf leaf, BaseBuilderAPI action) {
        BuilderInputs bi = action.getBuilderInputs();
        // EarlyArgumentEvaluation is set on every action, before any of the optional inputs below.
        bi.setBoolean("EarlyArgumentEvaluation", true);

        String str = leaf.getStringProperty("Action", null);
        if (str != null) {
            bi.setString("Action", str);
        }
        str = leaf.getStringProperty("ActionURL", null);
        if (str != null) {
            bi.setString("ActionURL", str);
        }
        str = leaf.getStringProperty("ActionScript", null);
        if (str != null) {
            bi.setString("Script", str);
        }
        str = leaf.getStringProperty("ActionForm", null);
        if (str != null) {
            bi.setString("Form", str);
        }
        str = leaf.getStringProperty("ActionTarget", null);
        if (str != null) {
            bi.setString("Target", str);
        }
        str = leaf.getStringProperty("IsModelAction", null);
        if (str != null) {
            bi.setString("IsModelAction", str);
        }
        str = leaf.getStringProperty("ActionType", null);
        if (str != null) {
            // Look up the node hierarchy to determine whether we're in a form
            if (str.equalsIgnoreCase(IF_IN_FORM)) {
                IXml node = leaf.getNode();
                // The default is "link". The walk starts at the leaf's own node and goes up
                // through its ancestors. The first element named "form", in any case, makes it
                // "form". A leaf without a node stays "link".
                str = "link";
                for (; node != null; node = node.getParentElement()) {
                    if (node.getName().equalsIgnoreCase("form")) { //$NON-NLS-1$
                        str = "form";
                        break;
                    }
                }
            }
            bi.setString("ActionType", str);
        }
        str = leaf.getStringProperty("RenderOuterPage", null);
        if (str != null) {
            bi.setString("RenderOuterPage", str);
        }
        str = leaf.getStringProperty("ActionArgumentName", null);
        String counterStr = leaf.getStringProperty("ActionArgCounterName", null);
        // A mapping block is built when either the argument name or the counter name is non-empty.
        // Each one adds its own InputMapping.
        if ((str != null && str.length() != 0) || (counterStr != null && counterStr.length() != 0)) {
            IXml top = XmlUtil.create("top"); //$NON-NLS-1$
            if (str != null && str.length() != 0) {
                IXml mapping = top.addChildElement("InputMapping");
                mapping.addChildWithText("Name", str);
                mapping.addChildWithText("Value", leaf.getAppliedDataSourceString());
            }
            if (counterStr != null && counterStr.length() != 0) {
                IXml mapping = top.addChildElement("InputMapping");
                mapping.addChildWithText("Name", counterStr);
                String appliedCounterVar = leaf.getDataSourceManager().getAppliedCounterVarString(leaf.getParent());
                // Normally, you would think you could not use an int, because a null
                // might well be mapped. But, in this case, we can always map an int
                // and we know it will be the row number.
                mapping.addChildWithText("Value", appliedCounterVar);
                // The counter mapping is typed int, while the argument mapping above carries no
                // type.
                mapping.addChildWithText("Type", "int");
            }
            bi.setXml("InputMappings", top); //$NON-NLS-1$
        }
    }

    protected void setAttribute(PageLocation pagelocation, String attribute, String value, Leaf leaf, GenContext genContext) {
        if (pagelocation == null) {
            // Without a given location, the leaf's own location is used.
            pagelocation = leaf.constructPageLocation();
        }
        
        // Might be optional. In this case, we have no PageLocation. Do not set anything.
        if (pagelocation == null) {
            return;
        }
        
        AttributeSetter setter = new AttributeSetter(leaf.builderCall, genContext);
        setter.setName(leaf.getName());
        setter.setPageLocation(pagelocation);
        setter.setAttributeName(attribute);
        setter.setAttributeValue(value);
        setter.invokeBuilder();
    }

    protected void setAttributes(PageLocation pagelocation, IXml attributeArray, String handleExisting,
         String separator, Leaf leaf, GenContext genContext) {
        AttributeSetter setter = new AttributeSetter(leaf.builderCall, genContext);
        setter.setName(leaf.getName());
        setter.setPageLocation(pagelocation);
        setter.setAttributes(attributeArray);
        setter.setHandleExisting(handleExisting);
        setter.setSeparator(separator);
        setter.invokeBuilder();
    }

    protected void flagAsRequiredOnPage(Leaf leaf) {
        IXml node = leaf.getNode();
        if (node != null) {
            WebApp webApp = leaf.getWebApp();
            // With the Dojo feature set, "required" is set instead of "aria-required"; only one of
            // the two is ever set.
            if (AJAX.isDojoFeatureSetAvailable(webApp, true)) {
                // In this case, we do not use the "aria-required" attribute
                node.setAttribute(DOJO_REQUIRED, "true");
            } else {
                node.setAttribute(ARIA_REQUIRED, "true");
            }
        }

    }
    
    /**
     * If needed, invoke the paging.
     * @return The data source to use. This may be unchanged from the dataSource
     * entry to the method, but if there is paging, it will refer to the variable
     * created to hold the result.
     * @see com.valvatia.builders.webapp.pageautomation.content.AbstractRuntimeAgent#invokePaging(com.valvatia.builders.webapp.pageautomation.content.Container, com.valvatia.generation.GenContext, java.lang.String)
     */
    public String invokePaging(Container container, GenContext genContext, String dataSource) {
        String dpps = container.getDataPagingPageSize();
        if (dpps != null) {
            PagingAssistant asst = new PagingAssistant(container.getBuilderCall(), genContext);
            String asstName = container.getPagingAssistantName();
            // The returned data source points at this derived name. For example, assistant
            // "ordersPaging" yields "${Variables/ordersPagingData}", which replaces the original
            // source for the repeater.
            String asstVarName = asstName + "Data";
            asst.setName(asstName);
            asst.setDataSource(dataSource);
            asst.setPageSize(dpps);
            container.decoratePagingAssistant(asst);
            boolean b = container.getBooleanProperty("PagingAutoReset", false);
            asst.setAutomaticReset(b);
            IXml node = container.getNode();
            Element par = container.getParent();
            // A container with no node of its own takes the refresh location from the nearest
            // ancestor that has one. If no ancestor has a node, no refresh location is set.
            while (node == null && par != null) {
                node = par.getNode();
                par = par.getParent();
            }
            if (node != null) {
                PageLocation pl = PageLocationConstructor.createPageLocation(container.getPage(), node);
                asst.setRefreshLocation(pl);
            }
            Container parent = container.getParent();
            // If we're in a multiple loop and we are not the only thing in the loop, filter elements. If we're the only thing
            // in the loop, then we don't need to worry about filtering elements- node filtering has already been done at the
            // level of our parent.
            if (container.getDataSourceManager().getLoopVarType() == 2 && parent != null && parent.getChildren().size() > 1) {
                // Filtering is applied only for loop variable type 2 with siblings present. A sole
                // child was already filtered at the parent's level.
                asst.setFilterElements(container.getDataSourceExtension());
            }
            asst.invokeBuilder();
            dataSource = StringUtil.strcat("${Variables/", asstVarName, "}");
        }
        
        return dataSource;
    }

    /**
     * @see com.valvatia.builders.webapp.pageautomation.content.AbstractRuntimeAgent#invokeRepeater(com.valvatia.builders.webapp.pageautomation.content.Container, com.valvatia.generation.GenContext, com.valvatia.builders.webapp.pagelocation.PageLocation, java.lang.String)
     */
    public void invokeRepeater(Container container, GenContext genContext, PageLocation repeatedRegionPageLocation,
        String dataSourceText) {

        BuilderCall builderCall = container.getBuilderCall();
        RepeatedRegion rpt = new RepeatedRegion(builderCall, genContext);
        rpt.setPageLocation(repeatedRegionPageLocation);
        rpt.setName(container.getName());
        rpt.setSourceList(dataSourceText);

        // My normal getter will pick up property from my parent, but I really
        // want something local.
        container.putLocalProperty("RepeatedRegionVariable", dataSourceText);

        WebApp webApp = container.getWebApp();
        String loopVarName = container.getStringProperty("RepeatedRegionLoopVariable", null);

        Variable existingVariable = webApp.getVariable(loopVarName);
        // Check if an existing variable exists in the webApp that matches the name of
        // this variable
        if (existingVariable != null) {
            // If it does, the variable can only be reused if they match in type and characteristics.
            boolean canUseExistingVariable = false;
            // Loop variable type 2 is the case that gets an XMLData variable and element filtering
            // below. An existing variable is reused only if its schema path is equal, with null
            // matching only null.
            if (container.getDataSourceManager().getLoopVarType() == 2) {
                // We have XML. So, if the schema path matches that of the XSD variable, use it
                // (even if those are null).
                String schemaPath = container.getSchemaPath();
                if (schemaPath != null) {
                    canUseExistingVariable = schemaPath.equals(existingVariable.getSchemaPath());
                } else {
                    // if the schema path of the variable is null then ok to reuse.
                    canUseExistingVariable = existingVariable.getSchemaPath() == null;
                }
            } else {
                // We want an Object variable. Check if the class of the reference variable
                // on ourselves matches that of the existing variable. Note that this does not
                // test for super-type/sub-type compatibility.
                if ("Object".equals(existingVariable.getType())) {
                    // For an Object variable, the class name must match exactly, or both must be
                    // null. A variable of any other type is never reused.
                    String classname = null;
                    if (container instanceof BeanReference) {
                        classname = ((BeanReference) container).getClassname();
                    }
                    if (classname != null) {
                        canUseExistingVariable = classname.equals(existingVariable.getObjectClassName());
                    } else {
                        canUseExistingVariable = existingVariable.getObjectClassName() == null;
                    }
                }
            }

            if (!canUseExistingVariable) {
                // The existing variable cannot be bound to this loop, so generate a new variable name
                String oldName = loopVarName;
                // createLoopVar also stores the new name as this container's local
                // RepeatedRegionLoopVariable, so later lookups see the renamed variable.
                loopVarName = createLoopVar(container);

                // Issue a message saying that the variable name is being changed.
                BuilderCall bc = (BuilderCall) container.getProperty("DCMBuilderCall");
                if (bc != null) {
                    String msg = StringUtil.printf(Messages.getString("WebAppRuntimeAgent.1"), oldName, loopVarName); //$NON-NLS-1$
                    bc.addMessage(BuilderCall.SEVERITY_WARNING, msg);
                }
            }
        }

        // Create a loop variable name if we do not have one of our own
        if (loopVarName == null) {
            loopVarName = createLoopVar(container);
        }

        AutomationHelper helper = new AutomationHelper(webApp);
        // Variables added below are attributed to this container's builder call. The previous
        // active call is put back once the variables exist.
        BuilderCall saveBC = helper.setActiveBuilderCall(builderCall);
        // Make sure the variable is there
        if (webApp.getVariable(loopVarName) == null) {
            if (container.getDataSourceManager().getLoopVarType() == 2) {
                Variable variable = webApp.addVariable(loopVarName, "XMLData");
                variable.setSchemaPath(container.getSchemaPath());

                rpt.setFilterElements(container.getDataSourceExtension());
            } else {
                String classname = null;
                 if (container instanceof BeanReference) {
                    BeanReference beanRef = (BeanReference) container;
                    classname = beanRef.getClassname();
                 }
                if (classname != null) {
                    webApp.addLinkedObjectVariable(loopVarName, classname);
                } else {
                    webApp.addVariable(loopVarName, "Object");
                }
                
            }
        }
        
        // The counter variable is shared by name. It is added only if missing, so a second
        // repeater with the same counter name reuses it.
        if (webApp.getVariable(container.getCounterVarName()) == null) {
            webApp.addVariable(container.getCounterVarName(), "Integer");
        }

        helper.setActiveBuilderCall(saveBC);

        rpt.setLoopVariable(loopVarName);
        rpt.setCountVariable(container.getCounterVarName());

        String asstName = container.getPagingAssistantName();
        if (asstName != null) {
            // With paging, the loop starts at the assistant's first displayed row. Otherwise it
            // starts at 1, so counters are 1-based. The delete code's ordinal relies on that.
            rpt.setStartIndex(StringUtil.strcat("${MethodCall/", asstName, ".getFirstDisplayRow}"));
        } else {
            rpt.setStartIndex("1");
        }

        rpt.invokeBuilder();

        // Child fields now read from the loop variable. For example, loop variable "ordersLoopVar"
        // and extension "Order" give "Variables/ordersLoopVar/Order".
        container.setDataSourceOverride(StringUtil.strcat("Variables/", loopVarName, "/", container
            .getDataSourceExtension()));
    }

    private String createLoopVar(Container container) {
        WebApp webApp = container.getWebApp();
        String loopVarName = webApp.generateUniqueName(container.getName() + "LoopVar");
        container.putLocalProperty("RepeatedRegionLoopVariable", loopVarName);
        return loopVarName;
    }

    /**
     * @see com.valvatia.builders.webapp.pageautomation.content.AbstractRuntimeAgent#handleEmptyDataProcessing(com.valvatia.builders.webapp.pageautomation.content.Container, com.valvatia.generation.GenContext, java.lang.String, com.valvatia.builders.webapp.pagelocation.PageLocation, com.valvatia.builders.webapp.pagelocation.PageLocation, java.lang.String)
     */
    public void handleEmptyDataProcessing(Container container, GenContext genContext, String dataSourceText, PageLocation hideLoc,
            PageLocation messageLoc, String message) {
        WebApp webApp = container.getWebApp();
        BuilderCall builderCall = container.getBuilderCall();
        String emptyTest = getEmptyTest(webApp, builderCall, dataSourceText);
        if (hideLoc != null) {
            
            VisibilitySetter vis = new VisibilitySetter(builderCall, genContext);
            vis.setComparisonType("HideWhenEqual");
            vis.setPageLocation(hideLoc);
            vis.setFirstValue(emptyTest);
            // The region is hidden when the empty test yields "true". The column summary, if any,
            // is hidden by the same test.
            vis.setSecondValue("true");
            vis.invokeBuilder();
        
            IXml summaryNode = container.getXmlProperty("ColumnSummaryNode", null);
            if (summaryNode != null) {
                PageLocation summaryLoc = PageLocationConstructor.createPageLocation(container.getPage(), summaryNode);
                
                vis = new VisibilitySetter(builderCall, genContext);
                vis.setComparisonType("HideWhenEqual");
                vis.setPageLocation(summaryLoc);
                vis.setFirstValue(emptyTest);
                vis.setSecondValue("true");
                vis.invokeBuilder();
            }
        }
        
        if (messageLoc != null) {
            VisibilitySetter vis = new VisibilitySetter(builderCall, genContext);
            vis.setComparisonType("HideWhenEqual");
            vis.setPageLocation(messageLoc);
            vis.setFirstValue(emptyTest);
            // The message is hidden when the data is not empty, so it shows only for empty data.
            vis.setSecondValue("false");
            vis.invokeBuilder();
            
            if (message != null) {
                Text text = new Text(builderCall, genContext);
                text.setPageLocation(messageLoc);
                text.setText(message);
                text.invokeBuilder();
            }
        }
    }

    /**
     * Get the code for seeing if the given expression is empty
     * @param webApp The WebApp in use
     * @param builderCall The builder call in use
     * @param dataSourceText The data source for the variable
     * @return The test expression
     */
    protected String getEmptyTest(WebApp webApp, BuilderCall builderCall, String dataSourceText) {
        // The data source is turned into an XMLData Java reference for the isEmpty call.
        dataSourceText = webApp.generateIndirectReference(dataSourceText, "XMLData");
        return "${Java/com.valvatia.builderutilities.PageAutomationRuntime.isEmpty(" + dataSourceText + ")}";
    }

    /**
     * Insert fields needed to handle repeated data
     * @see com.valvatia.builders.webapp.pageautomation.content.AbstractRuntimeAgent#prepareForRepeatedInputFields(com.valvatia.builders.webapp.pageautomation.content.Container, com.valvatia.generation.GenContext, com.valvatia.builders.webapp.pagelocation.PageLocation, java.lang.String)
     */
    public void prepareForRepeatedInputFields(Container container, GenContext genContext,
            PageLocation repeatedRegionPageLocation, String dataSourceText) {
        String asstName = container.getPagingAssistantName();

        String ordinalMaxName = container.getName() + "_MaxOrdinal";
        PageLocation ordinalMaxPL = PageLocationConstructor.addInsert(repeatedRegionPageLocation, "After", ordinalMaxName);
        
        BuilderCall builderCall = container.getBuilderCall();
        HiddenInput ordinalMax = new HiddenInput(builderCall, genContext);
        ordinalMax.setPageLocation(ordinalMaxPL);
        ordinalMax.setName(ordinalMaxName);
        // Without paging, the max ordinal is the item count: the collection size for a bean
        // reference, otherwise the number of child elements named by the data source extension.
        if (asstName == null) {
            if (container instanceof BeanReference) {
                String ordinalMaxValue = container.getWebApp().generateIndirectReference(dataSourceText, "Object");
                ordinalMaxValue = StringUtil.strcat("${Java/((java.util.Collection)", ordinalMaxValue, ").size()}");
                ordinalMax.setValue(ordinalMaxValue);
            } else {
                String ordinalMaxValue = container.getWebApp().generateIndirectReference(dataSourceText, "XMLData");
                ordinalMaxValue = StringUtil.strcat("${Java/com.valvatia.util.XmlUtil.countChildren(", ordinalMaxValue, ", \"", container.getDataSourceExtension(), "\")}");
                ordinalMax.setValue(ordinalMaxValue);
            }
        } else {
            
            // With paging, the page's last and first displayed rows bound the ordinals, and
            // _MinOrdinal is inserted right after _MaxOrdinal.
            String ordinalMaxValue = StringUtil.strcat("${MethodCall/", asstName, ".getLastDisplayRow}");
            ordinalMax.setValue(ordinalMaxValue);
            
            String ordinalMinName = container.getName() + "_MinOrdinal";
            PageLocation ordinalMinPL = PageLocationConstructor.addInsert(ordinalMaxPL, "After", ordinalMinName);
            HiddenInput ordinalMin = new HiddenInput(builderCall, genContext);
            ordinalMin.setPageLocation(ordinalMinPL);
            String ordinalMinValue = StringUtil.strcat("${MethodCall/", asstName, ".getFirstDisplayRow}");
            ordinalMin.setValue(ordinalMinValue);
            ordinalMin.setName(ordinalMinName);
            ordinalMin.invokeBuilder();
            
        }
        ordinalMax.invokeBuilder();
    }
    
    /**
     * @see com.valvatia.builders.webapp.pageautomation.content.AbstractRuntimeAgent#provideAlternatingStylesOnTableRows(com.valvatia.builders.webapp.pageautomation.content.Container, com.valvatia.generation.GenContext)
     */
    public void provideAlternatingStylesOnTableRows(Container container, GenContext genContext) {
        IXml attributeSequencerNode = container.attributeSequencerNode;
        if (attributeSequencerNode == null) {
            attributeSequencerNode = container.childrenRepeatNode; 
        }
        // Only do this for nodes which are not leaf nodes and are not already elements that have style and class
        // references.
        if (attributeSequencerNode != null && !attributeSequencerNode.getName().equals("HTMLWRAPPER")) {
            // Any existing class, sequence_class, style or sequence_style leaves the row styling
            // untouched.
            String existingClass = attributeSequencerNode.getAttribute("class");
            if (existingClass == null || existingClass.length() == 0) {
                existingClass = attributeSequencerNode.getAttribute("sequence_class");
            }
            if (existingClass == null || existingClass.length() == 0) {
                existingClass = attributeSequencerNode.getAttribute("style");
            }
            if (existingClass == null || existingClass.length() == 0) {
                existingClass = attributeSequencerNode.getAttribute("sequence_style");
            }
            if (existingClass == null || existingClass.length() == 0) {
                HTMLClassNameGenerator gen = container.getHTMLClassNameGenerator();
                String evenOdd = gen.getOddEvenText();
                // Without odd and even text, a single "tableRow" class is added to the repeat node
                // instead of a sequencer.
                if (evenOdd == null) {
                    gen.addClassName(container.childrenRepeatNode, "tableRow");
                } else {
                    PageLocation pl = container.constructPageLocation(attributeSequencerNode);
                    if (pl != null) {
                        AttributeSequencer seq = new AttributeSequencer(container.getBuilderCall(), genContext);
                        seq.setAttributeName("class");
                        seq.setAttributeValues(evenOdd);
                        seq.setName(container.getName());
                        seq.setPageLocation(pl);
                        seq.invokeBuilder();
                    } else {
                        String msg = Messages.getString("Container.No_Pagelocation_for_Attribute_Sequencer_69");
                        LogEvent.writeLogEntry(8, 2048, msg);
                        container.addError(msg);
                    }
                }
            }
        }
    }

    /**
     * @see com.valvatia.builders.webapp.pageautomation.content.AbstractRuntimeAgent#validatorAndFormatterProcessing(com.valvatia.builders.webapp.pageautomation.content.PageReference)
     */
    public void validatorAndFormatterProcessing(PageReference pageReference) {

        // Independent of the need to build this variable, if the Standard formatter variable
        // exists, we must update references to it if they are using the default name
        // in case it is not the default name this time.
        WebApp webApp = pageReference.getWebApp();
        String sfVariable = "StandardFormatter";
        Variable variable = webApp.getVariable(sfVariable);
        boolean createSFVar = true;
        if (variable != null) {
            // The standard name is kept only when it already holds a StandardFormatter. Any other
            // use of the name forces a generated unique name.
            if (variable.getObjectClassName() != null && variable.getObjectClassName().equals("com.valvatia.builders.webapp.pageautomation.StandardFormatter")) {
                // In this case, the standard name is in use for the type of variable we
                // want.  Do not recreate.
                createSFVar = false;
            } else {
                // In this case, the name is in use for something else. Use a different name.
                sfVariable = webApp.generateUniqueName("StandardFormatter");
            }
        }

        // The update runs even when the variable already exists, so references move to whichever
        // name was chosen this time. Creation happens only if something uses the formatter.
        if (updateStandardFormatterVariable(pageReference, sfVariable)) {
            // Something needs the shared formatter. Make sure we
            // have a variable to refer to.
            if (createSFVar) {
                buildStandardFormatterVariable(sfVariable, pageReference);
            }
        }

    }

    /**
     * Construct the Standard Formatter variable.
     * @param varName The name to use for the variable.
     * @param pageReference The page reference holding the translation settings
     */
    protected static void buildStandardFormatterVariable(String varName, PageReference pageReference) {
        WebApp webApp = pageReference.getWebApp();
        Variable sfVar = webApp.addLinkedObjectVariable(varName, "com.valvatia.builders.webapp.pageautomation.StandardFormatter");
        sfVar.putProperty(VALVATIA_LOCALIZATION_LJO, "true");
        // Hide this variable, since no one else should make use of it.
        sfVar.setVisibility(WebAppObject.SOMETIMES_VISIBLE);

        // Find the translation table if there is one
        IXml translateTable = pageReference.getXmlProperty("LabelTranslateTable", null);
        String translateVariable = pageReference.getStringProperty("LabelTranslateVariable", null);
        if (translateTable != null) {
            // Set any translated error messages on the formatter.
            boolean anyIncluded = false;
            StringBuffer buffer = new StringBuffer("{\n  StandardFormatter formatter = new StandardFormatter();\n\n");
            // The |= is used rather than || so that every key is still checked and appended once
            // an earlier one has matched.
            anyIncluded |= addStandardFormatterErrorMessage(translateVariable, translateTable, buffer, ETKEY_REQUIRED, "RequiredField");
            anyIncluded |= addStandardFormatterErrorMessage(translateVariable, translateTable, buffer, ETKEY_BOOLEAN, "Boolean");
            anyIncluded |= addStandardFormatterErrorMessage(translateVariable, translateTable, buffer, ETKEY_INTEGER, "Integer");
            anyIncluded |= addStandardFormatterErrorMessage(translateVariable, translateTable, buffer, ETKEY_FLOATINGPOINT, "FloatingPoint");
            anyIncluded |= addStandardFormatterErrorMessage(translateVariable, translateTable, buffer, ETKEY_DATETIME, "DateTime");
            anyIncluded |= addStandardFormatterErrorMessage(translateVariable, translateTable, buffer, ETKEY_LONG, "Long");
            anyIncluded |= addStandardFormatterErrorMessage(translateVariable, translateTable, buffer, ETKEY_BYTE, "Byte");
            anyIncluded |= addStandardFormatterErrorMessage(translateVariable, translateTable, buffer, ETKEY_DATECOMPARE, "DateCompare");

            // An instantiate method is generated only if at least one error message was found.
            // Otherwise the variable gets no instantiate method from here.
            if (anyIncluded) {
                buffer.append("\n  return formatter;\n}");

                // Go create a method to use in the instantiation
                String methodName = webApp.generateUniqueName(varName + "Instantiate");
                Method method = webApp.addMethod(methodName);
                method.setHidden(true);
                method.addImport("com.valvatia.builders.webapp.pageautomation.StandardFormatter");
                method.setReturnType("com.valvatia.builders.webapp.pageautomation.StandardFormatter");
                method.setBody(buffer.toString());

                sfVar.setInstantiateMethod(methodName);
            }
        }
    }

    private static boolean addStandardFormatterErrorMessage(String translateVariable, IXml translateTable, StringBuffer buffer, String etKey, String setMethod) {
        boolean result = false;
        String message = translateTable.getText(etKey);
        if (message != null && message.length() != 0) {
            // With a translate variable, the message is read at runtime by key. The table text
            // then only decides whether the setter is emitted. For example, setMethod "Integer"
            // produces "formatter.setIntegerErrorMessage(...)".
            if (translateVariable != null) {
                message = makeTranslateVariableAccessCode(translateVariable, etKey);
            } else {
                // Escape double quotes and surround by quotes.
                message = StringUtil.strcat("\"", prepareText(message), "\"");
            }
            result = true;
            buffer.append("  formatter.set");
            buffer.append(setMethod);
            buffer.append("ErrorMessage(");
            buffer.append(message);
            buffer.append(");\n");
        }
        return result;
    }

    private static String makeTranslateVariableAccessCode(String translateVariable, String etKey) {
        // For example, ("Labels", "ErrorMessage.Required") gives
        // webAppAccess.getVariables().getXmlText("Labels", "ErrorMessage.Required").
        return StringUtil.strcat(
            "webAppAccess.getVariables().getXmlText(",
            "\"", translateVariable, "\"", ", \"", etKey, "\")");
    }

    /**
     * Update any validation/translation references so that they include the name of
     * the StandardFormatter variable.
     * <p>Return true if one of the items uses a StandardFormatter.
     * @param standardFormatterVariable The formatter variable that should be used.
     * @returns boolean true if something uses a Standard Formatter
     */
    public boolean updateStandardFormatterVariable(Container container, String standardFormatterVariable) {
        boolean result = false;
        Iterator iter = container.getDataChildren().iterator();
        while (iter.hasNext()) {
            Element item = (Element) iter.next();
            if (item instanceof Leaf) {
                // The |= does not short-circuit, so every child is visited and rewritten, even
                // after one has already reported a formatter use.
                result |= updateStandardFormatterVariable((Leaf) item, standardFormatterVariable);
            } else {
                result |= updateStandardFormatterVariable((Container) item, standardFormatterVariable);
            }
        }
        return result;
    }

    /**
     * Update any validation/translation references so that they include the name of
     * the StandardFormatter variable if they referred to the old StandardFormatter.
     * @param leaf the leaf that may refer to a Standard Formatter
     * @param standardFormatterVariable The formatter variable that should be used.
     * @return true if a change was made
     */
    public boolean updateStandardFormatterVariable(Leaf leaf, String standardFormatterVariable) {
        // Sequence is not important for these calls, other than that the prefix update
        // requires that the formatter name be put in place.
        boolean result = false;
        // References still holding the full StandardFormatter class name are treated as
        // placeholders and replaced with the actual variable name.
        if (leaf.formatExpr != null && "com.valvatia.builders.webapp.pageautomation.StandardFormatter".equals(leaf.formatterVariable)) {
            leaf.formatterVariable = standardFormatterVariable;
            result = true;
        }
        if (leaf.chooseInputOutputType() == 2) {
            if (leaf.translateExpr != null && "com.valvatia.builders.webapp.pageautomation.StandardFormatter".equals(leaf.translateVariable)) {
                leaf.translateVariable = standardFormatterVariable;
                result = true;
            }
            if (leaf.validateExpr != null && "com.valvatia.builders.webapp.pageautomation.StandardFormatter".equals(leaf.validateVariable)) {
                leaf.validateVariable = standardFormatterVariable;
                if (!leaf.validateExpr.startsWith("Optional ") && !leaf.validateExpr.startsWith("Required ")) {
                    // In this case, we do not have required updated. Do that adjustment. In this case, if it is
                    // required but not flagged with required, this could change the code
                    leaf.validateExpr = StandardFormatter.addPrefix(leaf.validateExpr, leaf.getIsRequired());
                    // Only a non-null result from addPrefix counts as a change. Expressions that
                    // already start with "Optional " or "Required " count without being rewritten.
                    if (leaf.validateExpr != null) {
                        result = true;
                    }
                } else {
                    result = true;
                }
            }
            // A BeanLeaf with its own validation is pointed at the formatter only when no explicit
            // expression above was updated.
            if (!result && leaf instanceof BeanLeaf) {
                BeanLeaf bl = (BeanLeaf) leaf;
                if (bl.hasValidation()) {
                    leaf.validateVariable = standardFormatterVariable;
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * @see com.valvatia.builders.webapp.pageautomation.content.AbstractRuntimeAgent#prepareCombinedErrorText(com.valvatia.builders.webapp.pageautomation.content.PageReference, com.valvatia.generation.GenContext, java.lang.String, com.valvatia.util.IXml)
     */
    public void prepareCombinedErrorText(PageReference pageReference, GenContext genContext, String errorVariable, IXml combinedErrorNode) {
        String text = StringUtil.strcat("${MethodCall/", errorVariable, ".getCompleteMessageHTML}");
        // Passing true means the HTML returned by getCompleteMessageHTML is inserted without
        // quoting.
        insertText(combinedErrorNode, text, pageReference, genContext, true);
    }

    /**
     * @see com.valvatia.builders.webapp.pageautomation.content.AbstractRuntimeAgent#invokeColumnCalculator(com.valvatia.builders.webapp.pageautomation.content.Leaf, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, com.valvatia.builders.webapp.pagelocation.PageLocation, com.valvatia.generation.GenContext)
     */
    public void invokeColumnCalculator(Leaf leaf, String calculator, String operation, String argument, String column1, String column2,
            String textBefore, String textAfter, PageLocation pageLocation, GenContext genContext) {
        // Create a Text builder showing the calculator result
        String parentData = leaf.getParent().getStringProperty("ContainerOriginalDataSource", null);
        // Nothing is produced when the parent has no ContainerOriginalDataSource.
        if (parentData != null) {
            Text text = new Text(leaf.getBuilderCall(), genContext);
            text.setPageLocation(pageLocation);
            // Construct the text
            WebApp webApp = leaf.getWebApp();
            parentData = webApp.generateIndirectReference(parentData, "XMLData");
            argument = webApp.generateIndirectReference(argument, "String");
            StringBuffer buffer = new StringBuffer();
            // textBefore and textAfter go in verbatim, and a null would appear as the text "null".
            buffer.append(textBefore);
            buffer.append("${Java/com.valvatia.builderutilities.PageAutomationRuntime.getColumnCalculatorResult(\"");
            buffer.append(calculator);
            buffer.append("\", \"");
            buffer.append(leaf.getDataSourceExtension());
            buffer.append("\", \"");
            buffer.append(operation);
            buffer.append("\", ");
            buffer.append(argument);
            buffer.append(", ");
            buffer.append(parentData);
            buffer.append(")}");
            buffer.append(textAfter);
            String textArg = buffer.toString();
            text.setText(textArg);
            text.invokeBuilder();
        }
    }
    
    /**
     * @see com.valvatia.builders.webapp.pageautomation.content.AbstractRuntimeAgent#invokeColumnCalculator(com.valvatia.builders.webapp.pageautomation.content.Leaf, java.lang.String, java.lang.String, java.lang.String, com.valvatia.builders.webapp.pagelocation.PageLocation, com.valvatia.generation.GenContext)
     */
    public void invokeColumnCalculator(Leaf leaf, String varName, String textBefore, String textAfter, PageLocation pageLocation, GenContext genContext) {
        // Create a Text builder showing the calculated value
        String parentData = leaf.getParent().getStringProperty("ContainerOriginalDataSource", null);
        if (parentData != null) {
            Text text = new Text(leaf.getBuilderCall(), genContext);
            text.setPageLocation(pageLocation);
            // Construct the text
            StringBuffer buffer = new StringBuffer();
            buffer.append(textBefore);
            buffer.append("${MethodCall/");
            buffer.append(varName);
            buffer.append(".calculateResult(");
            // Here the extension goes into the method call unquoted, unlike the quoted string in
            // the other calculator call.
            buffer.append(leaf.getDataSourceExtension());
            buffer.append(",");
            buffer.append(parentData);
            buffer.append(")}");
            buffer.append(textAfter);
            String textArg = buffer.toString();
            text.setText(textArg);
            text.invokeBuilder();
        }
    }

    /**
     * @see com.valvatia.builders.webapp.pageautomation.content.AbstractRuntimeAgent#constructErrorVariable(com.valvatia.builders.webapp.pageautomation.content.PageReference, java.lang.String)
     */
    public void constructErrorVariable(PageReference pageReference, String errorVariable) {
        WebApp webApp = pageReference.getWebApp();
        Page page = pageReference.getPage();
        String pageName = page.getName();
        // The init method's name is tied to the error variable. The else branch below expects a
        // method of this name to exist already.
        String initMethodName = "_init_" + errorVariable;

        // Do we have an error variable yet? If not, provide calls to check for errors.
        if (webApp.getVariable(errorVariable) == null) {

            // Make sure there is a variable to hold errors
            Variable errors = webApp.addLinkedObjectVariable(errorVariable, "com.valvatia.builderutilities.PageAutomationMessages");
            errors.setVisibility(WebAppObject.SOMETIMES_VISIBLE);
            errors.putProperty(VALVATIA_LOCALIZATION_LJO, "true");

            // Create an instantiation method, so that error messages can be created.
            Method initMethod = webApp.addMethod(initMethodName);
            initMethod.setBody(INIT_METHOD_BODY);
            initMethod.setReturnType("com.valvatia.builderutilities.PageAutomationMessages");
            initMethod.addImport("com.valvatia.builderutilities.PageAutomationMessages");
            addSetReadableNameCalls(pageReference, initMethod);
            
            initMethod.setVisibility(WebAppObject.NEVER_VISIBLE);

            errors.setInstantiateMethod(initMethodName);

            String clearMethodName = StringUtil.strcat("clear_", pageName, "_Errors");
            Method clearMethod = webApp.getMethod(clearMethodName);
            // There is one clear method per page, for example page "main" gives
            // "clear_main_Errors". It is created only if missing, and calls clear on this error
            // variable.
            if (clearMethod == null) {
                clearMethod = webApp.addMethod(clearMethodName);
                String clearMethodBody = StringUtil.strcat("{\n  webAppAccess.callMethod(\"", errorVariable, ".clear\");\n}");
                clearMethod.setBody(clearMethodBody);
                clearMethod.setComment(Messages.getString("WebAppRuntimeAgent.0")); //$NON-NLS-1$
            }
        } else {
            // In this case, the variable is defined, so the initialization method
            // is extended.
            Method initMethod = webApp.getMethod(initMethodName);
            addSetReadableNameCalls(pageReference, initMethod);

        }
    }

    private void addSetReadableNameCalls(PageReference pageReference, Method initMethod) {
        // The body must still end with INIT_METHOD_BODY_END, as it does after INIT_METHOD_BODY or
        // any earlier pass here; the next step cuts exactly that many characters off the end. Each
        // pass appends its calls and then puts the end back, so later passes can extend the same
        // body.
        String body = initMethod.getBody();

        // Strip the closing lines of the existing body so that further calls can be appended.
        body = body.substring(0, body.length() - INIT_METHOD_BODY_END_LEN);

        String translateVariable = pageReference.getStringProperty("LabelTranslateVariable", null);

        StringBuffer buffer = new StringBuffer(body);
        // Find the new readable names
        IXml translateTable = pageReference.getXmlProperty("LabelTranslateTable", null);
        // Only add the translations when the body holds nothing beyond its opening lines;
        // otherwise they were added already.
        if (translateTable != null && body.length() <= INIT_METHOD_BODY_START_LEN) {
            // On the first pass the stripped body is INIT_METHOD_BODY_START alone, 90 - 21 = 69
            // characters, which equals INIT_METHOD_BODY_START_LEN. So the intro and
            // required-message setters are added only then. Once any setReadableName call has been
            // appended, the body is longer and they are not added again.
            addErrorsInitTranslation(translateVariable, buffer, translateTable, ETKEY_ERROR_INTRO, "ErrorIntroString");
            addErrorsInitTranslation(translateVariable, buffer, translateTable, ETKEY_REQUIRED, "RequiredMessage");
        }

        // Now, go through and create calls to build error messages
        ContentTreeWalker cw = new ContentTreeWalker(pageReference);
        Element element = cw.getCurrent();
        // One setReadableName call is emitted for each Leaf the walker visits, and none for
        // containers.
        while (element != null) {
            if (element instanceof Leaf) {
                buffer.append("    result.setReadableName(\"");
                buffer.append(element.getName());
                buffer.append("\", ");
                IXml findTranslateTableElement = null;
                // A translate-table entry is looked up only when a translate variable is set.
                // Otherwise the quoted readable name is used.
                if (translateVariable != null) {
                    findTranslateTableElement = element.findTranslateTableElement();
                }
                if (findTranslateTableElement != null) {
                    buffer.append(makeTranslateVariableAccessCode(translateVariable, findTranslateTableElement.getName()));
                } else {
                    buffer.append("\"");
                    String readableName = element.bestReadableName();
                    readableName = prepareText(readableName);
                    buffer.append(readableName);
                    buffer.append("\"");
                }
                buffer.append(");\n");
            }
            element = cw.next();
        }
        buffer.append(INIT_METHOD_BODY_END);
        initMethod.setBody(buffer.toString());
    }

    /**
     * Add any explicitly-specified error intro or required message to an errors var setup.
     * @param buffer The buffer to which the text should be added
     * @param translateTable The table to scan
     * @param etKey The EtKey to check
     * @param method The name of the setter to call on the errors variable
     */
    private static void addErrorsInitTranslation(String translateVariable, StringBuffer buffer, IXml translateTable, String etKey,
        String method) {
        IXml translation = translateTable.findElement(etKey);
        if (translation != null) {
            buffer.append("    result.set");
            buffer.append(method);
            buffer.append("(");
            if (translateVariable != null) {
                buffer.append(makeTranslateVariableAccessCode(translateVariable, etKey));
            } else {
                String text = prepareText(translation.getText());
                buffer.append("\"");
                buffer.append(text);
                buffer.append("\"");
            }
            buffer.append(");\n");
        }
    }

    /**
     * A null name becomes empty. Only double quotes are escaped, so Say "Hi" becomes Say \"Hi\",
     * ready to sit inside a Java string literal.
     */
    private static String prepareText(String readableName) {
        if (readableName == null) {
            readableName = "";
        }
        // Might have quotes or escape characters
        readableName = StringUtil.replace(readableName, "\"", "\\\"");
        // Assume codegen will handle any escaping
        return readableName;
    }

    /**
     * @see com.valvatia.builders.webapp.pageautomation.content.AbstractRuntimeAgent#preprocessDataPageReference(com.valvatia.builders.webapp.pageautomation.content.Container)
     */
    public void preprocessDataPageReference(Container dataPageReference) {
        // Nothing to do for WebApp
    }
    
    /**
     * Page timing for the final processing.
     * @see com.valvatia.builders.webapp.pageautomation.content.AwareActions#finalProcessPageTiming()
     */
    public int finalProcessPageTiming() {
        return 1;
    }

    /**
     * @see com.valvatia.builders.webapp.pageautomation.content.AbstractRuntimeAgent#handleHTMLEventAction(com.valvatia.builders.webapp.pageautomation.content.Leaf, com.valvatia.generation.BuilderInputs, com.valvatia.generation.GenContext)
     */
    protected void handleHTMLEventAction(Leaf leaf, BuilderInputs builderInputs, GenContext genContext) {
        // Nothing to do for WebApp
    }

    /**
     * @see com.valvatia.builders.webapp.pageautomation.content.AbstractRuntimeAgent#createAddRowMethod(com.valvatia.builders.webapp.pageautomation.content.Container)
     */
    public void createAddRowMethod(Container container) {
        WebApp webApp = container.getWebApp();
        String methodName = webApp.generateUniqueName(container.getName() + "_Add");
        Method method = webApp.addMethod(methodName);

        StringBuffer buffer = new StringBuffer();

        String parent = container.getParent().getAppliedDataSourceString();
        parent = webApp.generateIndirectReference(parent, "XMLData");

        // The generated body is roughly: IXml parent = <parent ref>;
        // PageAutomationRuntime.addXmlNode(parent, "<extension>");
        buffer.append("{\n  IXml parent = ");
        buffer.append(parent);
        buffer.append(";\n  PageAutomationRuntime.addXmlNode(parent, \"");
        buffer.append(container.getDataSourceExtension());
        buffer.append("\");\n}");
        
        method.addImport("com.valvatia.builderutilities.PageAutomationRuntime");
        method.setBody(buffer.toString());
    }

    /**
     * Generate the data modification code to delete a row. Depending on the settings,
     * the user's delete method is called by ordinal or by key, and the XML element
     * for the row is removed.
     * @see com.valvatia.builders.webapp.pageautomation.content.AbstractRuntimeAgent#createRemoveRowMethod(com.valvatia.builders.webapp.pageautomation.content.Container, java.lang.String, int, boolean, java.lang.String)
     */
    public void createRemoveRowMethod(Container container, String deleteMethodName, int constructDeleteMethod, boolean removeXml, String keyColumnName) {
        WebApp webApp = container.getWebApp();
        
        StringBuffer buffer = new StringBuffer();
        buffer.append("{\n");
        boolean parentVariableEstablished = false;

        // With mode 1, the user's method is called with the ordinal. With mode 2, the row node is
        // located by ordinal and the user's method is called with its key. Any other value calls
        // no user method.
        if (constructDeleteMethod == 1) {
            addCodeToCallUserDeleteByOrdinalMethod(container, buffer, deleteMethodName);
        } else if (constructDeleteMethod == 2) {
            String parent = container.getParent().getAppliedDataSourceString();
            parent = webApp.generateIndirectReference(parent, "XMLData");
            buffer.append("  IXml parent = ");
            buffer.append(parent);
            buffer.append(";\n");
            parentVariableEstablished = true;

            // Locate the row's node by its ordinal
            buffer.append("  IXml node = PageAutomationRuntime.locateXmlNode(parent, \"");
            buffer.append(container.getDataSourceExtension());
            buffer.append("\", ordinal);\n");
            buffer.append("  if (node != null) {\n");

            container.addCodeToCallUserDeleteByKeyMethod(buffer, deleteMethodName, keyColumnName, "node");

            buffer.append("  }\n");
        }

        if (removeXml) {
            // The generated code declares the local "parent" only once. The ordinal-2 branch
            // already declared it, and a second declaration in the same Java block would not
            // compile.
            if (!parentVariableEstablished) {
                String parent = container.getParent().getAppliedDataSourceString();
                parent = webApp.generateIndirectReference(parent, "XMLData");
                buffer.append("  IXml parent = ");
                buffer.append(parent);
                buffer.append(";\n");
            }

            buffer.append("  // Note that ordinal is a 1-based index to match with repeat loop counter, ");
            buffer.append(container.getCounterVarName());
            buffer.append("\n");
            buffer.append("  PageAutomationRuntime.removeXmlNode(parent, \"");
            buffer.append(container.getDataSourceExtension());
            buffer.append("\", ordinal);\n");
        }

        if (container.getDataPagingPageSize() != null) {
            container.addCodeToRefreshPagingAsst(buffer);
        }
        
        buffer.append("}");
        String methodName = container.getDeleteMethodName();
        // The delete method must already exist under this name. This step only adds the int
        // "ordinal" argument that the generated body refers to.
        Method method = webApp.getMethod(methodName);
        method.addArgument("ordinal", "int");
        method.setBody(buffer.toString());
        
    }

    /**
     * Add code to call the user's method. This method will construct a method call
     * and then put this in the buffer.
     * @param buffer The buffer to which the code is to be added.
     * @param deleteMethodName The name of the method to be called.
     */
    public void addCodeToCallUserDeleteByOrdinalMethod(Container container, StringBuffer buffer, String deleteMethodName) {
        buffer.append("  // Note that ordinal is a 1-based index to match with repeat loop counter");

        // The int ordinal is boxed so that it can travel as a callMethod argument.
        String[] args = {"new Integer(ordinal)"};
        String methodCallCode = container.getRuntimeAgent().createMethodCallCode(deleteMethodName, args);
        buffer.append("\n  ");
        buffer.append(methodCallCode);
        buffer.append(";\n");
    }

    /**
     * Set the escaping option for an object dependent on the user property.
     * @param element The relevant element
     * @param text The text output
     */
    private void setTextEscapingOption(Element element, Text text) {
        boolean escape = element.getBooleanProperty("EscapeOutputText", true);
        text.setQuoteText(escape);
    }

}
