/*
 * Defines the abstract base of the element tree a data page is built from: each element holds a
 * name, type, occurrence bounds, display mode, labels, generated XML nodes and a link to its
 * parent container. Settings travel down the tree through two property maps. getProperty reads an
 * element's local map first and then walks up the parents' inherited maps, except for keys in a
 * shared local-only set. Data source paths, save code and runtime label text are handed to a
 * DataSourceManager and a RuntimeAgent found through those properties, so these must be stored on
 * the element or an ancestor before those methods run. Labels are resolved through an optional
 * translate table, and tagNodes marks the generated nodes with design-view and drag-and-drop
 * attributes.
 */
package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.builders.webapp.pageautomation.AutomationHelper;
import com.valvatia.builders.webapp.pageautomation.DataPageBuilder;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.DomainObject;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.GenElement;
import com.valvatia.util.GraphicalViewSubscriber;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.DataDefinitionContainer;
import com.valvatia.webapp.DataDefinitionElement;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.PageDataContainer;
import com.valvatia.webapp.PageDataElement;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppUtil;
import com.valvatia.webapp.structures.PageDomainObject;
import com.valvatia.webapp.structures.PageImpl;
import com.valvatia.webapp.structures.WebAppDomainObject;
import com.valvatia.webapp.structures.WebAppImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * This is the superclass for all nodes in the data page.
 */

public abstract class Element implements DataDefinitionElement,
        PageDataElement, DomainObject, GraphicalViewSubscriber {

    public static final String PAGE_AUTOMATION = "PageAutomation";
    public static final String LABEL_SUFFIX = "label";

    protected WebApp webApp;

    protected String name;

    protected String type;

    protected Container parent;

    public WebApp getWebApp() {
        return webApp;
    }

    public GenContext getGenContext() {
        // Returns null when no web app is set. Otherwise the web app must be a WebAppImpl: the
        // cast is unchecked, so any other implementation throws ClassCastException.
        return (webApp == null) ? null
                : ((WebAppImpl) webApp)
                        .getGenContext();
    }

    public void setWebApp(WebApp webApp) {
        this.webApp = webApp;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        // A null name is ignored and the old name is kept. Any other value is stored in the form
        // StringUtil.getSafeXMLName returns, so getName can differ from the text passed in.
        // defaultLabel and dataSourceExtension are not touched here.
        if (name != null) {
            this.name = StringUtil.getSafeXMLName(name);
        }
    }

    /**
     * type
     * Accessors to the <b>type</b> property for this Element
     */
    public String getType() {
        return type;
    }

    public void setType(String typeName) {
        this.type = typeName;
    }

    public Container getParent() {
        return parent;
    }

    public final void setParent(Container parent) {
        this.parent = parent;
    }

    /**
     * This getter and getDDParent return the same Container, seen once as a PageDataContainer and
     * once as a DataDefinitionContainer.
     */
    public PageDataContainer getPDParent() {
        return parent;
    }

    public DataDefinitionContainer getDDParent() {
        return parent;
    }

    // The builderCall that created this element.

    protected BuilderCall builderCall;

    public BuilderCall getBuilderCall() {
        return builderCall;
    }

    public void setBuilderCall(BuilderCall bc) {
        this.builderCall = bc;
    }

    // IDs of the builder calls that modified this element
    protected Collection<String> modifierBuilderCallIDs = null;

    /**
     * Returns the live list, or null until addModifierBuilderCallID is first called.
     */
    public final Collection<String> getModifierBuilderCallIDs() {
        return modifierBuilderCallIDs;
    }

    /**
     * The extension is cleaned by the data source manager in getDataSourceExtension. A non-null
     * override replaces the whole computed path in getDataSourceString.
     */
    protected String dataSourceExtension = null; // The best name for this
                                                    // element we can find
    protected String dataSourceOverride = null; // The name to use, relative to
                                                // the data source, if set.

    public final void setDataSourceExtension(String s) {
        dataSourceExtension = s;
    }

    public void setDataSourceOverride(String s) {
        dataSourceOverride = s;
    }

    public String getDataSourceOverride() {
        return dataSourceOverride;
    }

    protected IXml node = null;
    protected IXml wrappingNode = null;

    public final IXml getNode() {
        return node;
    }

    public void setNode(IXml n) {
        this.node = n;
    }

    public final IXml getWrappingNode() {
        // Falls back to the main node when no wrapping node is set, so tagNodes gets the outermost
        // node available. The result is null when neither node is set.
        return wrappingNode != null ? wrappingNode : getNode();
    }

    public void setWrappingNode(IXml n) {
        this.wrappingNode = n;
    }

    protected IXml labelNode = null;

    public IXml getLabelNode() {
        return labelNode;
    }

    public void setLabelNode(IXml n) {
        labelNode = n;
    }

    public IXml findNode() {
        return node;
    }

    /**
     * label holds an explicit label. defaultLabel starts as the raw constructor name and is used
     * whenever label is null (see getUntranslatedLabel).
     */
    private String label = null;
    private String defaultLabel = null;

    public void setDefaultLabel(String text) {
        defaultLabel = text;
    }

    public String getDefaultLabel() {
        return defaultLabel;
    }

    private String description = null;

    public String getDescription() {
        return description;
    }

    public void setDescription(String desc) {
        description = desc;
    }

    private String shortLabel = null;

    public String getShortLabel() {
        return shortLabel;
    }

    public void setShortLabel(String sl) {
        shortLabel = sl;
    }

    public boolean isRepeated() {
        // Only maxOccurs decides repetition: 1 or less means single, so setIsRepeated's values 10
        // and 1 map to true and false.
        return maxOccurs > 1;
    }

    /**
     * The bounds default to exactly one occurrence. A minOccurs of zero means optional in
     * getIsRequired, and any maxOccurs above one means repeated.
     */
    protected int minOccurs = 1;
    protected int maxOccurs = 1;

    public int getMinOccurs() {
        return minOccurs;
    }

    public void setMinOccurs(int x) {
        minOccurs = x;
    }

    public int getMaxOccurs() {
        return maxOccurs;
    }

    public void setMaxOccurs(int x) {
        maxOccurs = x;
    }

    /**
     * displayMode (0 means not displayed)
     */
    protected int displayMode = 1;

    public int getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
    }

    /**
     * Only mode 0 counts as hidden. Any other value is treated as displayed, both here and in
     * isMatchedToPage.
     */
    public boolean isDirectlyHidden() {
        return displayMode == 0;
    }

    protected boolean clearVariableBeforeSaving = false;

    /**
     * These keys are used with getProperty and the put methods. Several of them (repeated region
     * variable, loop variable, leaf-created UI, old default label) are in the local-only set built
     * in the static block, so they are never inherited.
     */
    public static final String KEY_REPEATED_REGION_VARIABLE = "RepeatedRegionVariable";
    public static final String KEY_LOOP_VARIABLE = "RepeatedRegionLoopVariable";
    public static final String KEY_ADDITIONAL_INPUTS = "AdditionalInputs";
    public static final String KEY_PAGE_GENELEMENT = "PageGenElement";
    public static final String KEY_GENELEMENT = "GenElement";
    public static final String KEY_LEAF_CREATED_UI = "LeafCreatedUI";
    public static final String KEY_VALIDATIONMETHOD = "ValidationMethod";
    public static final String KEY_VALIDATIONSUCCESSACTION = "ValidationSuccessAction";
    public static final String KEY_VALIDATIONFAILUREACTION = "ValidationFailureAction";
    public static final String KEY_INFERTYPEVALIDATION = "inferTypeValidationFromSchema";
    public static final String KEY_COMBINEDERRORLOCATION = "CombinedErrorLocation";
    public static final String KEY_DISABLEEVENTHANDLER = "DisableEventHandler";
    public static final String KEY_INITIALIZEINPUTSWHEN = "InitializeInputsWhen";
    public static final String KEY_ELEMENT_DESIGN_FIXER = "ElementDesignFixer";
    public static final String KEY_LABEL_DESIGN_FIXER = "LabelDesignFixer";
    public static final String KEY_RUNTIME_AGENT = "RuntimeAgent";
    public static final String KEY_OLD_DEFAULT_LABEL = "OldDefaultLabel";
    public static final String KEY_INPUTOUTPUTTYPE = "InputOutputType";
    public static final String KEY_CONTROLTYPE = "ControlType";
    public static final String KEY_ENUMTYPE = "EnumType";

    // Control types (index into controlTypeText)
    public static final int CT_UNKNOWN = 0;
    public static final int CT_SELECT = 1;
    public static final int CT_RADIO = 2;
    public static final int CT_TEXTINPUT = 3;
    public static final int CT_TEXTAREA = 4;
    public static final int CT_CHECKBOX = 5;
    public static final int CT_TEXTOUTPUT = 6;
    public static final int CT_IMAGE = 7;
    public static final int CT_LINK = 8;
    public static final int CT_BUTTON = 9;
    public static final int CT_IMAGEBUTTON = 10;
    public static final int CT_SPECIAL = 11;
    public static final int CT_RADIO_BUTTON_SPECIAL = 12;
    public static final int CT_BLANK = 13;
    public static final int CT_HIDDEN_INPUT_SPECIAL = 14;
    public static final int CT_HIDDEN_WITH_TEXT = 15;
    public static final int CT_PASSWORDINPUT = 16;

    public boolean getClearVariableBeforeSaving() {
        return clearVariableBeforeSaving;
    }

    public void setClearVariableBeforeSaving(boolean b) {
        clearVariableBeforeSaving = b;
    }

    /**
     * Stores the links without checks. A null parent makes this element a root, where property
     * lookups stop. Methods that delegate to the parent, such as getPage and getDataSourceString,
     * need a non-null parent.
     */
    public Element(WebApp webApp, BuilderCall builderCall, Container parent,
            String name, String type) {
        this.webApp = webApp;
        this.builderCall = builderCall;
        this.parent = parent;
        // The cleaned up name is used as the element name; the original
        // name serves as default label and data source extension.
        this.name = StringUtil.getSafeXMLName(name);
        this.type = type;
        this.defaultLabel = name;
        this.dataSourceExtension = name;
    }

    /**
     * Subclasses supply node generation, JSP generation and the two input-field checks. At the
     * root of the tree, isDataEntryPage falls back to hasInputFields.
     */
    public abstract IXml generateNode(IXml parentNode);
    
    public abstract boolean generateJSP(GenContext c, String formName);

    public abstract boolean hasInputFields();

    public abstract boolean hasValidatedInputFields();

    public final String getDataSourceExtension() {
        // Starts from the raw extension. When a data source manager can be found through the
        // properties, its cleaned form is returned instead. Otherwise the raw value, which may be
        // null, is returned unchanged.
        String result = dataSourceExtension;

        DataSourceManager dsm = getDSM_NullOK(); // the data source manager
                                                    // may be absent
        if (dsm != null) {
            result = dsm.cleanUpDataSourceExtension(dataSourceExtension);
        }

        return (result);
    }

    public String getDataSourceString() {
        // An override set by setDataSourceOverride wins outright. Otherwise the path is built by
        // asking the parent for its own string and extending it with this element's cleaned
        // extension, so the result depends on every ancestor up to one with an override. This
        // branch throws when no data source manager is found.
        String result = dataSourceOverride;

        if (result == null) {
            result = getDataSourceManager().extendParentDataSource(
                    parent.getDataSourceString(), getDataSourceExtension());
        }

        return result;
    }

    public String getAppliedDataSourceString() {
        // Delegates entirely to the manager, passing the element itself. Throws RuntimeException
        // when no manager is set.
        return getDataSourceManager().getAppliedDataSourceString(this);
    }

    public Page getPage() {
        return parent.getPage();
    }

    public Element findChild(String name) {
        // Base elements have no children, so this lookup and the DD and PD lookups below return
        // null unless a subclass overrides findChild.
        return null;
    }

    public DataDefinitionElement findDDChild(String name) {
        return findChild(name);
    }

    public PageDataElement findPDChild(String name) {
        return findChild(name);
    }

    public IXml getRepeatNode() {
        return node;
    }

    public boolean addDataSaveCode(CodeGenerationContext context,
            String dataRootName, String requestInputsSuffix) {
        // Dispatches on the runtime class to the manager's Container or Leaf overload. An element
        // that is neither returns false without generating code. The manager is fetched first, so
        // a missing manager throws even for such elements.
        boolean result = false;

        DataSourceManager dsm = getDataSourceManager();
        if (this instanceof Container) {
            result = dsm.addDataSaveCode((Container) this, context,
                    dataRootName, requestInputsSuffix);
        } else if (this instanceof Leaf) {
            result = dsm.addDataSaveCode((Leaf) this, context, dataRootName,
                    requestInputsSuffix);
        }

        return result;
    }

    protected void addError(String s) {
        // Errors go to the builder call that created the element, so builderCall must be set
        // before this is called.
        builderCall.addMessage(BuilderCall.SEVERITY_ERROR, s);
    }

    public PageLocation constructPageLocation() {
        return constructPageLocation(node);
    }

    public PageLocation constructPageLocation(IXml targetNode) {
        // When there is no page or no target node, records a warning on the builder call and
        // returns null, so callers must handle null.
        PageLocation result = null;
        if (getPage() == null || targetNode == null) {
            String msg = StringUtil.printf(Messages
                    .getString("Element._field_does_not_have_a_node_to_operate_on._2"), //$NON-NLS-1$
                    name);
            builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
        } else {
            result = PageLocationConstructor
                    .createPageLocation(getPage(), targetNode);
        }
        return result;
    }

    protected IXml createTD(IXml wrapper, String nameExt, boolean addColspan,
            int nameLevel) {
        // The cell gets the usual name handling. When addColspan is set, the span starts at 2 and
        // grows by one for each of the two placements that is 5 or 6. Example: required-prompt
        // placement 5 and error placement 0 give colspan 3; both at 6 give 4.
        IXml result = createNode(wrapper, "TD", nameExt, nameLevel);
        if (addColspan) {
            // Placements 5 and 6 take an extra column
            int colspan = 2;
            int reqPlacement = getRequiredPromptPlacement();
            if (reqPlacement == 5 || reqPlacement == 6)
                colspan++;
            
            int errPlacement = getValidationErrorPlacement();
            if (errPlacement == 5 || errPlacement == 6)
                colspan++;
            
            // colspan can only be 2, 3 or 4 at this point, so the nested choice covers every
            // value.
            String strColspan = (colspan==2) ? "2" : ((colspan==3) ? "3" : "4");
            result.setAttribute("colspan", strColspan);    
        }
        return result;
    }

    protected IXml createSPAN(IXml wrapper, String nameExt, int nameLevel) {
        return createNode(wrapper, "SPAN", nameExt, nameLevel);
    }

    protected IXml createNode(IXml wrapper, String tag, String nameExt,
            int nameLevel) {
        // Newline text nodes are put before and after the new child, so each generated element
        // sits on its own line in the markup.
        wrapper.addText("\n");
        IXml result = wrapper.addChildElement(tag);
        if (nameExt != null) {
            addQualifiedName(result, nameExt, nameLevel);
        }
        wrapper.addText("\n");
        return result;
    }

    protected void addQualifiedName(IXml node, String nameExt, int nameLevel) {
        // The element's NameLevel property, which defaults to SN_USUALLY (2), is compared with the
        // level the caller asks for. With the default, requests at SN_ALWAYS (1) or SN_USUALLY (2)
        // add a name, and a request at SN_RARELY (3) does not.
        int currentNameLevel = getIntProperty(KEY_NAMELEVEL, SN_USUALLY);
        if (currentNameLevel >= nameLevel) {
            String s = getQualifiedName(nameExt);

            if (s.length() != 0) {
                // An existing non-empty name attribute is never overwritten, and an empty
                // qualified name is never written.
                String curName = node.getAttribute("name");

                if (curName == null || curName.length() == 0) {
                    node.setAttribute("name", s);
                }
            }
        }
    }

    protected String getQualifiedName(String nameExt) {
        // When the element has a name, a non-empty extension is joined to it with
        // StringUtil.strcat, and an empty extension yields the name alone. With a null name, the
        // extension is returned as given. nameExt must not be null when name is set.
        String s = nameExt;
        if (name != null) {
            if (s.length() != 0) {
                s = StringUtil.strcat(name, nameExt);
            } else {
                s = name;
            }
        }
        return s;
    }

    // Methods to support common services for all builders

    public DataSourceManager getDataSourceManager() {
        // Found like any property: the local map first, then the ancestors' inherited maps. A
        // missing manager is an error here; use getDSM_NullOK where a missing manager is
        // acceptable.
        DataSourceManager dataSourceManager = (DataSourceManager) getProperty("DataSourceManager");

        if (dataSourceManager == null) {
            throw new RuntimeException(Messages
                    .getString("Element.No_Data_Source_Manager_!_28")); //$NON-NLS-1$
        }

        return dataSourceManager;
    }

    protected DataSourceManager getDSM_NullOK() {
        return (DataSourceManager) getProperty("DataSourceManager");
    }

    public RuntimeAgent getRuntimeAgent() {
        // Uses the same lookup rule. insertLabelText relies on this getter, so it throws when no
        // agent is configured.
        RuntimeAgent runtimeAgent = (RuntimeAgent) getProperty(KEY_RUNTIME_AGENT);

        if (runtimeAgent == null) {
            throw new RuntimeException(Messages
                    .getString("Element.No_Runtime_Agent_!_30")); //$NON-NLS-1$
        }

        return runtimeAgent;
    }

    public PageGenerationAgent getPageGenerationAgent() {
        // Unlike the two getters above, a missing page generator yields null rather than an
        // exception.
        return (PageGenerationAgent) getProperty(KEY_PAGE_GENERATOR);
    }

    /**
     * Indexed by the CT_ constants: 17 entries cover indices 0 through 16, so a new control type
     * needs its text appended at the matching position. CT_TEXTOUTPUT maps to "text" and
     * CT_HIDDEN_INPUT_SPECIAL maps to "hidden".
     */
    protected static final String[] controlTypeText = { "unknown", "select",
            "radio", "textinput", "textarea", "checkbox", "text", "image",
            "link", "button", "imagebutton", "special", "radiobuttonspecial",
            "blank", "hidden", "hiddenwithtext", "password" };

    public static final String KEY_ENUMERATEDOPTIONS = "EnumeratedOptions";
    public static final String KEY_COLUMNSORTTYPE = "ColumnSortType";
    public static final String KEY_POTENTIAL_COLUMNSORTTYPE = "PotentialColumnSortType";
    public static final String KEY_SKIP_POSTSAVEMETHOD_IF_ERRORS = "SkipPostSaveMethodIfErrors";
    public static final String KEY_PAGING_AUTORESET = "PagingAutoReset";
    public static final String KEY_HTML_TEMPLATE = "HTMLTemplate";
    public static final String KEY_PAGE_GENERATOR = "PageGenerator";
    public static final String KEY_SKIP_JSP_POSTPROCESSING = "SkipJSPPostProcessing";
    public static final String KEY_GENERATED_DELETE_METHODNAME = "GeneratedDeleteMethodName";
    public static final String KEY_GENERATED_PAGINGASST_NAME = "GeneratedPagingAsstName";
    public static final String KEY_DCM_BUILDERCALL = "DCMBuilderCall";
    public static final String KEY_ERRORVARIABLE = "ErrorVariable";
    public static final String KEY_ISBEAN = "IsBean";
    public static final String KEY_BEAN_ATTRNAME = "BeanAttrName";
    public static final String KEY_BUILDUI = "BuildUserInterface";

    // The BuildUserInterface property is read once and then cached
    private boolean lockedInShouldBuildUI = false;
    private boolean saveShouldBuilderUI;
    public static final String KEY_HTMLCLASSNAMEGENERATOR = "HTMLClassNameGenerator";

    public boolean shouldBuildUI() {
        // The first call reads BuildUserInterface, defaulting to false. Later calls return that
        // cached value even if the property changes, so the property must be set before the first
        // call.
        if (!lockedInShouldBuildUI) {
            saveShouldBuilderUI = getBooleanProperty(KEY_BUILDUI, false);
            lockedInShouldBuildUI = true;
        }
        return saveShouldBuilderUI;
    }

    public HTMLClassNameGenerator getHTMLClassNameGenerator() {
        // Only a generator in this element's local map counts. When one is found, it is re-linked
        // to the parent's generator on every call. Without one, a root element creates a new
        // generator on each call, and any other element returns its parent's generator.
        HTMLClassNameGenerator result = null;
        if (localProperties != null) {
            result = (HTMLClassNameGenerator) localProperties.get(KEY_HTMLCLASSNAMEGENERATOR);
        }
        if (result != null) {
            if (parent != null) {
                result.setParent(parent.getHTMLClassNameGenerator());
            }
        } else if (parent == null) {
            result = new HTMLClassNameGenerator();
        } else {
            result = parent.getHTMLClassNameGenerator();
        }
        return result;
    }

    /**
     * Name levels rank how readily names are added: a lower number is a stronger request.
     * addQualifiedName compares them with the NameLevel property.
     */
    public static int SN_ALWAYS = 1;
    public static int SN_USUALLY = 2;
    public static int SN_RARELY = 3;
    public static final String KEY_NAMELEVEL = "NameLevel";

    public static final String KEY_SKIP_DRAGANDDROP = "SkipDragAndDrop";

    /** PageIOType - 1 is output, 2 is input **/

    private int pageIOType = -1;
    public static final String KEY_PAGEIOTYPE = "PageIOType";

    protected static Set<String> localOnlyProperties;

    public boolean isDataEntryPage() {
        // Resolved once and cached. An explicit PageIOType property wins. Otherwise the parent's
        // answer is used, and only a root decides from hasInputFields. PageIOType is local-only,
        // so it must be set on the element itself to count. Example: a child without the property
        // whose parent is a data-entry page caches 2 and returns true.
        if (pageIOType == -1) {
            pageIOType = getIntProperty(KEY_PAGEIOTYPE, -1);

            if (pageIOType == -1) { // No type specified: inherit from the
                                    // parent, or check for input fields
                boolean isDEP;
                if (getParent() != null) {
                    isDEP = getParent().isDataEntryPage();
                } else {
                    isDEP = hasInputFields();
                }
                pageIOType = (isDEP) ? 2
                        : 1;
            }

        }
        return pageIOType == 2;
    }

    /** Label Processing **/

    public static final String KEY_GENERATELABELS = "GenerateLabels";
    public static final String KEY_LABELTRANSLATETABLE = "LabelTranslateTable";

    public String getLabel() {
        // Returns null when GenerateLabels is false. A non-empty untranslated label is replaced by
        // its translate-table entry's text when an entry exists, and the parent's label may then
        // be prepended. An empty or null label is returned as it is.
        String result = null;
        boolean useLabel = getBooleanProperty(KEY_GENERATELABELS, true);
        if (useLabel) {
            result = getUntranslatedLabel();
            if (result != null && result.length() != 0) {
                IXml node = findTranslateTableElement();
                if (node != null)
                    result = node.getText();

                result = possiblyPrependParent(result);
            }
        }
        return result;
    }

    public void insertLabelText() {
        // Does nothing without a label node or when GenerateLabels is false. With a translate
        // entry, a LabelTranslateVariable turns the label into a runtime expression; for variable
        // Labels and entry city this gives ${Variables/Labels/city}. Without that variable, the
        // entry's text is used, and an entry with empty text drops the label to null. The runtime
        // agent writes the result, while an empty untranslated label clears the node's text.
        if (labelNode != null) {
            boolean useLabel = getBooleanProperty(KEY_GENERATELABELS, true);
            if (useLabel) {
                String labelText = getUntranslatedLabel();
                if (labelText != null && labelText.length() != 0) {
                    IXml node = findTranslateTableElement();
                    if (node != null) {
                        String translateText = node.getText();
                        if (translateText != null && translateText.length() != 0) {
                            String translateVar = getStringProperty(
                                    "LabelTranslateVariable",
                                    null);
                            if (translateVar != null)
                                labelText = StringUtil.strcat(
                                        "${Variables/",
                                        translateVar, "/", node.getName(),
                                        "}");
                            else
                                labelText = translateText;
                        } else
                            labelText = null;
                    }
                    labelText = possiblyPrependParent(labelText);
                    getRuntimeAgent().insertText(labelNode, labelText, this,
                            null);
                } else {
                    labelNode.setText(null);
                }
            }
        }
    }

    private String possiblyPrependParent(String result) {
        // Applies only to labels that come from the default (label is null) and only when the
        // direct parent is marked IsVisuallyTransparentContainer. The parent's label, which may
        // itself be prefixed, is put in front with a space. Example: parent label Address and
        // default label City give Address City.
        if (result != null && label == null && defaultLabel != null
                && parent != null &&
        // Our direct parent is considered to be "visually transparent" -- Some
                // containers are not rendered in the view.
                parent.getBooleanProperty(
                        "IsVisuallyTransparentContainer", false)) {
            String parentLabel = parent.getLabel();
            if (parentLabel != null) {
                result = StringUtil.strcat(parentLabel, " ", result);
            }
        }
        return result;
    }

    public IXml findTranslateTableElement() {
        // The table may be stored as an IXml or as XML text, which getXmlProperty parses. Without
        // a table, no lookup happens.
        IXml translateTable = getXmlProperty(KEY_LABELTRANSLATETABLE, null);

        return findTranslateTableElement(translateTable);
    }

    public IXml findTranslateTableElement(IXml translateTable) {
        if (translateTable == null)
            return null;
        String prefix = getStringProperty(
                "ResourceKeyPrefix", null);
        String key = getUntranslatedLabel();
        String alternateKey = getStringProperty(KEY_OLD_DEFAULT_LABEL, null);

        return findTranslateTableElement(translateTable, key, alternateKey,
                prefix);
    }

    private static IXml findTranslateTableElement(IXml translateTable,
            String key, String alternateKey, String prefix) {
        // The label is first normalized to an XML-safe name, and a null result ends the search. If
        // nothing matches, the OldDefaultLabel property is tried the same way, so entries keyed by
        // an earlier default label still resolve.
        String normalized = StringUtil.getSafeXMLName(key, true);

        IXml node;
        if (normalized == null)
            return null;
        node = findTranslateTableElement(translateTable, prefix, normalized);
        if (node == null) {
            normalized = StringUtil.getSafeXMLName(alternateKey, true);
            if (normalized != null)
                node = findTranslateTableElement(translateTable, prefix,
                        normalized);
        }
        return node;
    }

    private static IXml findTranslateTableElement(IXml translateTable,
            String prefix, String normalized) {
        IXml node = null;
        // With a prefix, the prefixed key is tried first and the bare key only if that fails.
        // Example: prefix Emp_ and normalized key City look for Emp_City, then City.
        if (prefix != null)
            node = translateTable.findElement(prefix + normalized);
        if (node == null)
            node = translateTable.findElement(normalized);
        return node;
    }

    public void setLabel(String text) {
        // Clearing the label with null or an empty string also clears defaultLabel, so the
        // constructor's fallback name is no longer used. getUntranslatedLabel then returns the
        // value that was passed in.
        label = text;
        if (text == null || text.length() == 0) {
            defaultLabel = null;
        }
    }

    public String getUntranslatedLabel() {
        // An explicit label wins even when it is empty; only null falls back to defaultLabel.
        String result = label;
        if (result == null) {
            result = defaultLabel;
        }
        return result;
    }

    public String bestReadableName() {
        // Prefers the untranslated label, and falls back to the element name when that is null or
        // empty. A non-empty translation overrides both. Unlike getLabel, it ignores
        // GenerateLabels and never prepends the parent label.
        String result = getUntranslatedLabel();
        if (result == null || result.length() == 0) {
            result = name;
        }
        IXml node = findTranslateTableElement();
        if (node != null) {
            String str = node.getText();
            if (str != null && str.length() != 0) {
                result = str;
            }
        }
        return result;
    }

    /** Automation Helper **/
    public static final String KEY_AUTOMATIONHELPER = "AutomationHelper";

    public AutomationHelper getAutomationHelper() {
        // Created on first use and stored with putBothProperties. This element then finds it in
        // its local map, and its descendants inherit the same instance.
        AutomationHelper result = (AutomationHelper) getProperty(KEY_AUTOMATIONHELPER);
        if (result == null) {
            result = new AutomationHelper(webApp);
            putBothProperties(KEY_AUTOMATIONHELPER, result);
        }
        return result;
    }

    // Local-only properties are never inherited from the parent.
    // The set is replaced (copy on write) rather than modified.

    public static void makePropertyLocalOnly(String property) {
        // The unsynchronized check avoids locking for keys that are already known. The
        // synchronized method checks again and swaps in a new set, so a set reference already read
        // by getProperty is never changed.
        if (!localOnlyProperties.contains(property))
            addToLocalOnlyList(property);
    }

    private static synchronized void addToLocalOnlyList(String property) {
        if (!localOnlyProperties.contains(property)) {
            Set<String> t = new HashSet<String>(localOnlyProperties);
            t.add(property);
            localOnlyProperties = t;
        }
    }

    /**
     * properties holds values passed down to descendants and is read through getInheritedProperty.
     * localProperties holds values read by this element's own getProperty. Both maps are created
     * lazily by the put methods.
     */
    protected Map<String, Object> properties = null;

    protected Map<String, Object> localProperties = null;

    public static final String REQUIRED_SUFFIX = "_RequiredPrompt";
    public static final String VALIDATION_ERROR_SUFFIX = "_ValidationError";

    // Getters and setters for named properties. Useful for passing unnamed
    // values from
    // an AS to child leafs.

    public Map<String, Object> getProperties() {
        return properties;
    }

    public Map<String, Object> getLocalProperties() {
        return localProperties;
    }

    public Object getProperty(String key) {
        // Looks in the local map first, then asks the parent to search the inherited maps upward.
        // This element's own inherited map is not consulted, so a value put with putProperty
        // reaches descendants but not this element. Keys in the local-only set never go to the
        // parent. A stored null counts as absent.
        Object result = null;
        if (localProperties != null) {
            result = localProperties.get(key);
        }
        // some "Local Only" properties never inherit
        if (result == null && parent != null
                && !localOnlyProperties.contains(key))
            result = parent.getInheritedProperty(key);
        return result;
    }

    protected Object getInheritedProperty(String key) {
        // Walks up through each ancestor's inherited map until a non-null value is found. Local
        // maps and the local-only set play no part in this walk.
        Object result = null;
        if (properties != null) {
            result = properties.get(key);
        }
        if (result == null && parent != null)
            result = parent.getInheritedProperty(key);
        return result;
    }

    // Put inherited properties

    public void putProperty(String key, Object value) {
        // Visible only to descendants; use putBothProperties to make the value visible here as
        // well.
        if (properties == null) {
            properties = new HashMap<String, Object>();
        }
        properties.put(key, value);
    }

    // Put LOCAL properties

    public void putLocalProperty(String key, Object value) {
        if (localProperties == null) {
            localProperties = new HashMap<String, Object>();
        }
        localProperties.put(key, value);
    }

    // Put GLOBAL _and_ LOCAL as the same

    public void putBothProperties(String key, Object value) {
        // GLOBAL
        putProperty(key, value);
        // LOCAL
        putLocalProperty(key, value);
    }

    // Typed accessors; the default is returned when the property is missing

    public boolean getBooleanProperty(String key, boolean defaultValue) {
        // A Boolean is used directly. A String changes the result only when it spells the opposite
        // of the default, ignoring case; anything else keeps the default. Example: with default
        // true, FALSE gives false, but no or 0 keep true.
        Object o = getProperty(key);

        if (o instanceof Boolean) {
            defaultValue = ((Boolean) o).booleanValue();
        } else if (o instanceof String) {
            String comp = (defaultValue) ? "false" : "true";
            if (comp.equalsIgnoreCase((String) o)) {
                defaultValue = !defaultValue;
            }
        }
        return defaultValue;
    }

    public int getIntProperty(String key, int defaultValue) {
        Object property = getProperty(key);

        // An Integer is used as it is. Any other non-null value is parsed from its toString by
        // StringUtil.safeParseInt, with the default as the fallback.
        if (property instanceof Integer) {
            defaultValue = ((Integer) property).intValue();
        } else if (property != null)
            defaultValue = StringUtil.safeParseInt(property.toString(),
                    defaultValue);
        return defaultValue;
    }

    public String getStringProperty(String key, String defaultValue) {
        // A null property returns the default; any other value must be a String.
        String x = (String) getProperty(key);

        if (x != null) {
            defaultValue = x;
        }
        return defaultValue;
    }

    public IXml getXmlProperty(String key, IXml defaultValue) {
        Object property = getProperty(key);

        // An IXml value is returned directly. Anything else is parsed as XML text, and an
        // IOException while parsing leaves the default in place. The parsed result is not stored
        // back, so parsing happens again on every call.
        if (property instanceof IXml)
            defaultValue = (IXml) property;
        else if (property != null) {
            try {
                defaultValue = XmlUtil.parseXml(property.toString());
            } catch (IOException e) {
            } // keep the default
        }
        return defaultValue;
    }

    // May need to override in some containers

    public void addElementNames(List<String> list, String prefix,
            boolean containersOnly) {
        // Adds this element's name with the given prefix.
        list.add(prefix + name);
    }

    public boolean isMatchedToPage() {
        // An element counts as matched when it has a node or when its display mode is 0.
        if (node != null)
            return true;
        else if (getDisplayMode() == 0)
            return true;
        else
            return false;
    }

    // Basic support for new design time graphical building ability

    protected IXml requiredPromptNode = null;

    public IXml getRequiredPromptNode() {
        return requiredPromptNode;
    }

    public void setRequiredPromptNode(IXml x) {
        requiredPromptNode = x;
    }

    protected IXml validateErrorNode = null;

    public IXml getValidateErrorNode() {
        return validateErrorNode;
    }

    public void setValidateErrorNode(IXml x) {
        validateErrorNode = x;
    }

    int requiredPromptPlacement = -1;

    protected int getRequiredPromptPlacement() {
        // Read once, defaulting to 0, and cached; -1 marks the value as not yet read. createTD
        // uses this placement and the error placement below to size colspan.
        if (requiredPromptPlacement == -1) {
            requiredPromptPlacement = getIntProperty(
                    "RequiredPromptPlacement",
                    0);
        }
        return requiredPromptPlacement;
    }

    int validationErrorPlacement = -1;

    protected int getValidationErrorPlacement() {
        if (validationErrorPlacement == -1) {
            validationErrorPlacement = getIntProperty(
                    "ValidationErrorPlacement",
                    0);
        }
        return validationErrorPlacement;
    }

    public boolean getIsRequired() {
        // Any nonzero minOccurs counts as required. setIsRequired stores only 0 or 1.
        return minOccurs != 0;
    }

    public void setIsRequired(boolean b) {
        if (b)
            minOccurs = 1;
        else
            minOccurs = 0;
    }

    public boolean getIsRepeated() {
        return this.isRepeated();
    }

    public void setIsRepeated(boolean b) {
        // Repetition is stored as a maxOccurs of 10 or 1. A copy made through copyPropertiesTo
        // therefore keeps whether the element repeats, but not an exact upper bound above one.
        if (b) {
            this.maxOccurs = 10;
        } else
            this.maxOccurs = 1;
    }

    /**
     * Created on the first addElementReferencing call; getElementsReferencing returns null until
     * then.
     */
    private DomainObjectImpl domainObjectImpl = null;

    public static final String KEY_PARENTNODE_OVERRIDE = "ParentNodeOverride";

    static {
        // Built at class initialization, before any makePropertyLocalOnly call can add to it.
        // getProperty reads each key in this set only from an element's own local map.
        Set<String> t = new HashSet<String>();
        t.add(KEY_PARENTNODE_OVERRIDE);

        t.add("IsPostGeneratedElement");

        t.add("IsDataTranparentContainer");

        t.add(KEY_REPEATED_REGION_VARIABLE);
        // Edit Table
        t.add("CreateRowMethods");
        t.add("DeleteMethodType");
        t.add("DeleteMethod");
        t.add("KeyField");
        t.add("CreateMethod");
        t.add("ContainerUsingCheckboxes");
        t.add(KEY_GENERATED_DELETE_METHODNAME);
        // Sorting Support
        t.add(KEY_LOOP_VARIABLE);
        t.add(KEY_COLUMNSORTTYPE);
        t.add(KEY_POTENTIAL_COLUMNSORTTYPE);
        t.add(KEY_PAGEIOTYPE);
        // Bean Stuff
        t.add(KEY_BEAN_ATTRNAME);
        t.add(KEY_SKIP_JSP_POSTPROCESSING);

        t.add("FieldMergeDefinition");

        // Modifiers Builder
        t.add("ModifiersListDataEntry");
        t.add("ModifiersListDisplayOnly");
        // Row based summary
        t.add("ColumnSummary");
        t.add("ColumnSummaryOperation");
        t.add("ColumnSummaryArgument");
        t.add("ColumnSummaryNode");
        t.add("ColumnSummaryTextBefore");
        t.add("ColumnSummaryTextAfter");
        t.add("ColumnSummaryColumn1");
        t.add("ColumnSummaryColumn2");

        // Empty Table Asst
        t.add("EmptyDataAction");
        t.add("EmptyDataMessage");
        t.add("EmptyDataMessageNode");
        t.add("EmptyDataMessageNamedLocation");
        t.add("CustomHideLocation");
        // Grid Generation
        t.add("LayoutGrid");

        // Data Source Asst
        t.add("ErrorMessageOverride");

        t.add("OptionsSource");

        t.add(KEY_OLD_DEFAULT_LABEL);

        // Repeated Region Design Time Asst
        t.add("HasBeenRDDProcessed");

        t.add(KEY_LEAF_CREATED_UI);

        localOnlyProperties = t;
    }

    public void addElementReferencing(GenElement genElement) {
        if (domainObjectImpl == null) {
            domainObjectImpl = new DomainObjectImpl();
        }
        domainObjectImpl.addElementReferencing(genElement);
    }

    public Collection getElementsReferencing() {
        return (domainObjectImpl == null) ? null
                : domainObjectImpl.getElementsReferencing();
    }

    // Support for "Container" for "Modifiers" for "Edit Tables" for "Free
    // Format"

    public final void addModifierBuilderCallID(String builderCallID) {
        // IDs are appended in call order, and duplicates are kept.
        if (modifierBuilderCallIDs == null) {
            modifierBuilderCallIDs = new ArrayList<String>();
        }
        modifierBuilderCallIDs.add(builderCallID);
    }

    public abstract Object clone();

    /**
     * Copies the data source fields and appends the modifier IDs to the target's list, then the
     * shared attributes through copyPropertiesTo. Node references, name, parent and builder call
     * are not copied here.
     */
    protected void copyTo(Element element) {

        element.setDataSourceExtension(dataSourceExtension);
        element.setDataSourceOverride(dataSourceOverride);

        if (modifierBuilderCallIDs != null) {
            Iterator<String> iter = modifierBuilderCallIDs.iterator();
            while (iter.hasNext()) {
                String builderCallID = iter.next();
                element.addModifierBuilderCallID(builderCallID);
            }
        }

        copyPropertiesTo(element);
    }

    public void copyPropertiesTo(Element element) {
        // Map contents are merged into the target's maps with putAll, which overwrites entries
        // with the same key; the values themselves are shared. Labels are assigned directly, so
        // setLabel's clearing of defaultLabel does not run.
        element.setDisplayMode(this.displayMode);
        element.setDescription(this.description);
        element.setIsRepeated(this.getIsRepeated());
        element.setIsRequired(this.getIsRequired());
        element.label = this.label;
        element.defaultLabel = this.defaultLabel;
        element.shortLabel = this.shortLabel;
        element.type = this.type;

        if (this.localProperties != null) {
            Map<String, Object> localCopy = element.localProperties;
            if (localCopy == null) {
                localCopy = new HashMap<String, Object>();
                element.localProperties = localCopy;
            }
            localCopy.putAll(this.localProperties);
        }

        if (this.properties != null) {
            Map<String, Object> propertiesCopy = element.properties;
            if (propertiesCopy == null) {
                propertiesCopy = new HashMap<String, Object>();
                element.properties = propertiesCopy;
            }
            propertiesCopy.putAll(this.properties);
        }
    }

    public String toString() {
        // Builds a one-line summary. The builder definition ID and both property maps are added
        // only when DataPageBuilder.debugDataPage is above 1.
        String result = name;

        if (label != null) {
            result += " (Label: " + label + ")";
        }

        if (type != null) {
            result += " (type: " + type + ")";
        }

        if (this.dataSourceOverride != null) {
            result += " (DataSourceOverride: " + this.dataSourceOverride + ")";
        } else {
            result += " (DataSourceExt: " + this.dataSourceExtension + ")";
        }

        if (this.getIsRequired()) {
            result += " (required)";
        }
        if (this.getDisplayMode() == 0) {
            result += " [DisplayMode == DISPLAY_NONE]";
        }
        if (this.node != null) {
            result += " (has node)";
        }
        if (this.isRepeated()) {
            result += " (is repeating)";
        }
        if (DataPageBuilder.debugDataPage > 1) {
            if (this.builderCall == null) {
                result += "\nBuilderCall is null!";
            } else {
                result += "\nBuilderCall type is "
                        + this.builderCall.getBuilderDef().getID();
            }
            if (this.properties != null) {
                result += "\nProperties: " + this.properties.toString();
            }
            if (this.localProperties != null) {
                result += "\nLocal Properties: " + this.localProperties.toString() + "\n";
            }
        }
        return result;
    }

    public IXml getDesignViewXml() {
        IXml result = null;

        // The page must be a PageImpl. The result is null unless its domain object is a
        // PageDomainObject.
        PageImpl page = (PageImpl) this.getPage();
        WebAppDomainObject wado = page.getWebAppDomainObject();
        if (wado instanceof PageDomainObject) {
            PageDomainObject pdo = (PageDomainObject) wado;
            result = pdo.getDesignViewXml();
        }

        return result;
    }

    public GenElement getDesignViewContainerGenElement() {
        Page page = this.getPage();
        return WebAppUtil.findGenElementFor(page);
    }

    protected void addTag(IXml node, String tag) {
        // A null node is ignored. HTMLWRAPPER nodes are renamed to span, with the old tag name
        // kept in _sampleDataSavedTag. _sampleDataAddedAttr records which attribute was added.
        if (node != null) {
            node.setAttribute("_genElement", tag);
            String nodeName = node.getName();
            if (nodeName.equals("HTMLWRAPPER")) {
                node.setName("span");
                node.setAttribute("_sampleDataAddedAttr", "_sampleDataSavedTag");
                node.setAttribute("_sampleDataSavedTag", nodeName);
            } else {
                node.setAttribute("_sampleDataAddedAttr", "_genElement");
            }
        }
    }

    // These methods should work for container elements. For leaf elements you
    // may have to provide something.

    public void tagNodes(GenElement genElement, String tag) {

        // This is a special case - most of the time the separate "label" node
        // is discovered. However, when the label is wrapped withing a template
        // variable
        // we annotate the data domain object so we can at least "restore" the
        // value.

        IXml labelNode = this.getLabelNode();
        if (labelNode != null) {
            // Nothing changes when the resolved label is null or already equals the node's text.
            // Otherwise the old text is kept in _sampleDataSavedValue, and _sampleDataAddedAttr
            // names that attribute.
            if (getStringProperty(
                    "LabelTranslateVariable", null) != null) {
                String existingLabel = labelNode.getText();
                String label = getLabel();
                if (label != null && !label.equals(existingLabel)) {
                    labelNode.setText(label);
                    labelNode.setAttribute("_sampleDataAddedAttr",
                            "_sampleDataSavedValue");
                    labelNode.setAttribute("_sampleDataSavedValue",
                            existingLabel);
                }
            }
        }

        IXml tagNode = this.getWrappingNode();

        if (tagNode == null)
            return;

        addTag(tagNode, tag);

        // Drag and drop can be switched off by a property
        Object dragAndrop = getProperty(KEY_SKIP_DRAGANDDROP);
        // When present, the property must be a Boolean. A value of true stops after the generic
        // tag, so no drag or drop attributes are written.
        if (dragAndrop != null && ((Boolean) dragAndrop).booleanValue() == true) {
            return;
        }

        // Inside a repeated parent, only drops of the parent's type are valid
        String dragType = PAGE_AUTOMATION;

        // Inside a repeated parent, the parent's name becomes both the drag and the drop type, and
        // the label node also accepts drops of it. Otherwise only the wrapping node is tagged,
        // with PageAutomation.
        if (parent != null && parent.isRepeated()) {
            dragType = parent.getName();
            if (labelNode != null) {
                labelNode.setAttribute("_DropTypes", dragType);
            }
        }
        tagNode.setAttribute("_DragType", dragType);
        tagNode.setAttribute("_DropTypes", dragType);
    }
}
