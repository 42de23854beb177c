/*
 * Represents one data field on a generated page and turns its settings into page markup, generated
 * code and design-view sample content. The settings are the control type, display versus
 * data-entry mode, enumeration options, and formatter, translator and validator expressions.
 * fixupNode and generateNode first call updateTypeInfo once, then chooseAndLockControlType. That
 * method resolves the control type through chooseControlType, which depends on
 * chooseInputOutputType, and the result decides whether required-prompt and validation-error spans
 * are found or created. The choose methods store their results in controlType, inputOutputType and
 * enumOptions, so the first resolution sticks for later calls. generateJSP hands code generation
 * to the runtime agent and adds column sorting and summaries, while tagNodes fills the design view
 * with sample data.
 */
package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.builders.PageElementBuilderAPI;
import com.valvatia.builders.webapp.methods.ControlHelperForDesignView;
import com.valvatia.builders.webapp.pageautomation.AutomationHelper;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.GenElement;
import com.valvatia.methods.CollectionUtil;
import com.valvatia.util.GraphicalViewSubscriber;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.DataDefinitionLeaf;
import com.valvatia.webapp.FormatData;
import com.valvatia.webapp.PageDataLeaf;
import com.valvatia.webapp.ValidationData;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.structures.FormatDataImpl;
import com.valvatia.webapp.structures.ValidationDataImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Several choose methods write their answer back into fields, so a property changed after the
 * first resolution no longer changes the stored control type, input/output type or enumeration
 * option.
 */
public class Leaf extends Element implements DataDefinitionLeaf, PageDataLeaf {
	/**
	 * Type name that getType reports for a "string" leaf that has enumeration values, a lookup
	 * table or select options.
	 */
	public static final String STRING_ENUMERATION = "string_enumeration";

	/**
	 * The PageElementBuilder that will be invoked that isn't a registered builder -- a provider for example, or
	 * that is anonymous, or overriding a builder's registered default inputs.
	 */
	protected PageElementBuilderAPI api = null;

	/**
	 * Inputs for the builder associated with this leaf.
	 */
	protected BuilderInputs builderInputs = null;

	/**
	 * The ID of the Page Element Builder to run; used instead of the API if the method to run is a registered builder.
	 */
	protected String builderDefID = null;

	/**
	 * Return the Page Element Builder that has been set manually, or null if not set which means that a registered
	 * builder is to run.
	 *
	 * @return
	 */
	public PageElementBuilderAPI getPageElementBuilderAPI() {
		return api;
	}

	/**
	 * Return the Builder inputs for the leaf, if set.
	 *
	 * @return The builder inputs for the leaf, or null.
	 */
	public BuilderInputs getPageElementBuilderInputs() {
		return builderInputs;
	}

	/**
	 * A non-null list counts as enumerated in chooseControlType and getType even when it is empty;
	 * toString prints it only when it is not empty.
	 */
	protected List<String> enumerationValues = null;

	public List<String> getEnumerationValues() {
		return enumerationValues;
	}

	public void setEnumerationValues(List<String> vals) {
		enumerationValues = vals;
	}

	/**
	 * -1 until chooseInputOutputType stores 1 (display) or 2 (data entry); once stored, the
	 * InputOutputType property is no longer read.
	 */
	protected int inputOutputType = -1;

	/**
	 * Returns the raw field, which may still be -1; callers such as getControlType treat every
	 * value other than 1 as data entry.
	 */
	public int getInputOutputType() {
		return inputOutputType;
	}

	/**
	 * Forces display mode in chooseInputOutputType, and makes setInputOutputType reject 2 or 3.
	 */
	protected boolean isReadOnly = false;

	public boolean getIsReadOnly() {
		return isReadOnly;
	}

	public void setIsReadOnly(boolean b) {
		isReadOnly = b;
	}

	/**
	 * chooseAndLockControlType replaces this only while it equals CT_UNKNOWN, so a value set
	 * beforehand through setControlType skips all inference.
	 */
	protected int controlType = 0;

	public int getInternalControlType() {
		return controlType;
	}

	public void setControlType(int i) {
		controlType = i;
	}

	/**
	 * -1 until chooseEnumerationOptions stores 0, 1, 2 or 3.
	 */
	protected int enumOptions = -1;

	public int getEnumOptions() {
		return enumOptions;
	}

	public void setEnumOptions(int i) {
		enumOptions = i;
	}

	/**
	 * Each variable and expression pair is set by setFormatterInfo; the expression holds Java
	 * source for a string value built by evaluateExpressionAndArg.
	 */
	protected String formatterVariable = null;

	protected String translateVariable = null;

	protected String validateVariable = null;

	protected String formatExpr = null;

	protected String translateExpr = null;

	protected String validateExpr = null;

	public String getFormatterVariable() {
		return formatterVariable;
	}

	public String getTranslateVariable() {
		return translateVariable;
	}

	public String getValidateVariable() {
		return validateVariable;
	}

	public String getFormatExpr() {
		return formatExpr;
	}

	public String getTranslateExpr() {
		return translateExpr;
	}

	public String getValidateExpr() {
		return validateExpr;
	}

	protected String initialValue = null;

	public String getInitialValue() {
		return initialValue;
	}

	public void setInitialValue(String s) {
		initialValue = s;
	}

	protected boolean isSpecialCounter = false;

	public boolean getIsSpecialCounter() {
		return isSpecialCounter;
	}

	private boolean isKeyField = false;

	public boolean getIsKeyField() {
		return isKeyField;
	}

	public void setIsKeyField(boolean b) {
		isKeyField = b;
	}

	private String alternatePageMatch = null;

	public String getAlternatePageMatch() {
		return alternatePageMatch;
	}

	public void setAlternatePageMatch(String s) {
		alternatePageMatch = s;
	}

	/**
	 * Constructor. All parameters are passed to the superclass's constructor.
	 *
	 * @param webApp
	 * @param builderCall
	 * @param parent
	 * @param name
	 * @param type
	 */
	public Leaf(WebApp webApp, BuilderCall builderCall, Container parent, String name, String type) {
		super(webApp, builderCall, parent, name, type);
	}

	/**
	 * Runs the type, control-type and validation steps without building the leaf's markup;
	 * displayMode 0 means the leaf is not shown, so nothing happens. Type info is added first so
	 * the later steps see it.
	 */
	public void fixupNode() {
		if (displayMode == 0)
			return;

		updateTypeInfo();

		chooseAndLockControlType();

		findOrGenerateValidationNodes();
	}

	/**
	 * Return null if the display mode says the leaf is not printed; otherwise create or update the leaf's node.
	 *
	 * @param wrapper
	 * @return
	 */
	public IXml generateNode(IXml wrapper) {
		if (displayMode == 0)
			return null;

		updateTypeInfo();

		/**
		 * Use the parent node override, if one has been set.
		 */
		IXml wrapperOverride = getXmlProperty("ParentNodeOverride", null);
		if (wrapperOverride != null && (wrapper == null || wrapper.getParentElement() != wrapperOverride)) {
			wrapper = wrapperOverride;
		}

		// 14: hidden input
		if (chooseAndLockControlType() == CT_HIDDEN_INPUT_SPECIAL) {
			// An existing node is renamed to INPUT and marked hidden; no label, required prompt or
			// validation span is built on this path.
			if (node == null) {
				node = createNode(wrapper, "INPUT", "", SN_ALWAYS);
			} else {
				node.setName("INPUT");
			}
			node.setAttribute("type", "hidden");
		} else {

			// Builds a new label and data row when none exists; for an existing node, only the
			// label text is refreshed, and only when TranslateHTMLLabels is set.
			if (node == null) {
				node = constructTwoColumnNode(wrapper);
			} else if (getLabelNode() != null && getBooleanProperty("TranslateHTMLLabels", false)) {
				insertLabelText();
			}

			findOrGenerateValidationNodes();

		}

		return node;
	}

	/**
	 * Guard that lets updateTypeInfo do its work only once per leaf.
	 */
	private boolean typeInfoUpdated = false;

	protected void updateTypeInfo() {
		// The flag is set before the helper runs, so a repeat call made during that work returns
		// at once.
		if (!typeInfoUpdated) {
			typeInfoUpdated = true;
			boolean inferTypeValidation = getBooleanProperty("inferTypeValidationFromSchema", true);
			AutomationHelper.addTypeInfoToLeaf(this, getType(), inferTypeValidation);
		}
	}

	/**
	 * Needs the node, because both the span names and the positions used by createRelative come
	 * from it.
	 */
	protected void findOrGenerateValidationNodes() {
		if (node == null)
			return;

		// 2: data entry
		if (chooseInputOutputType() == 2) {
			String visName = getNodeName();

			// look for the required prompt (not used for checkboxes)...
			if (chooseAndLockControlType() == CT_CHECKBOX || minOccurs == 0) {
				requiredPromptNode = null;
			} else {
				String requiredPromptName = visName + "_RequiredPrompt";
				// An element already on the page named <name>_RequiredPrompt is reused; a new span
				// is created only when none exists and the placement is not 0.
				if (requiredPromptNode == null)
					requiredPromptNode = AutomationHelper.findNamedElementOnPage(getPage(), requiredPromptName);
				if (requiredPromptNode == null) {
					int where = getIntProperty("RequiredPromptPlacement", 0);
					requiredPromptNode = createRelative(where, requiredPromptName, "Required");
				}
				if (requiredPromptNode != null) {
					String requiredPromptText = getStringProperty("RequiredPrompt", "*");
					// Text without "${" is literal, so it is written at once and the reference
					// dropped. For example, the default "*" becomes the span's text. Text with
					// "${" leaves the reference in place.
					if (requiredPromptText.indexOf("${") == -1) {
						requiredPromptNode.removeChildren();
						requiredPromptNode.setText(requiredPromptText);
						requiredPromptNode = null; // no longer needed
					}
				}
			}

			// look for the validation error node...
			if (hasValidation()) {
				String validateErrorName = visName + "_ValidationError";
				if (validateErrorNode == null)
					validateErrorNode = AutomationHelper.findNamedElementOnPage(getPage(), validateErrorName);
				if (validateErrorNode == null) {
					int where = getIntProperty("ValidationErrorPlacement", 0);
					validateErrorNode = createRelative(where, validateErrorName, "ErrorMessage");
				}
			}
		} else {
			// Display-only leaves never keep a required prompt.
			requiredPromptNode = null;
		}
	}

	/**
	 * True when both the validation variable and expression are set, or when a ValidationData
	 * object exists; getValidationData creates that object lazily, so calling it alone makes this
	 * true.
	 */
	public boolean hasValidation() {
		updateTypeInfo();
		boolean result = (validateVariable != null && validateExpr != null) || validationData != null;
		return result;
	}

	/**
	 * Inserts a named SPAN beside the node. Placement 1 puts it before the node; 2 puts it after;
	 * 3 gives span, BR, node; 4 gives node, BR, span. Placement 0 or a node without a parent
	 * returns null.
	 */
	protected IXml createRelative(int where, String nodeName, String className) {
		IXml result = null;
		IXml parent = node.getParentElement();

		if (parent != null && where != 0) {
			result = XmlUtil.create("SPAN");
			result.setAttribute("name", nodeName);
			result.setAttribute("class", className);
			switch (where) {
			case 1:
				parent.insertBefore(result, node);
				break;
			case 2:
				parent.insertBefore(result, node.getNextSiblingElement());
				break;
			case 3:
				parent.insertBefore(result, node);
				parent.insertBefore(XmlUtil.create("BR"), node);
				break;
			case 4:
				parent.insertBefore(result, node.getNextSiblingElement());
				// The BR goes in before the span that was just placed after the node, which gives
				// node, BR, span.
				parent.insertBefore(XmlUtil.create("BR"), result);
				break;
			default:
				break;
			}
		}
		return result;
	}

	/**
	 * Choosing an explicit API clears the registered builder ID and its inputs;
	 * setPageElementBuilder does the reverse, so only one of the two is ever active.
	 */
	public void setPageElementBuilderAPI(PageElementBuilderAPI api) {
		this.api = api;
		builderDefID = null;
		builderInputs = null;
	}

	public void setPageElementBuilder(String builderDefID, BuilderInputs builderInputs) {
		this.builderDefID = builderDefID;
		this.builderInputs = builderInputs;
		api = null;
	}

	/**
	 * Set up file-generation code for the leaf.
	 * <p>
	 *
	 * @param genContext
	 * @param nameMorphSuffix
	 * @return true if the leaf should print; false if not -- this allows superclasses to modify what is actually printed
	 */
	public boolean generateJSP(GenContext genContext, String nameMorphSuffix) {
		// The runtime agent generates the leaf's own code first; the sorting, width and summary
		// steps below add to that.
		RuntimeAgent agent = getRuntimeAgent();
		agent.generateJSP(this, genContext, nameMorphSuffix);

		String columnSortType = getStringProperty("ColumnSortType", null);
		// Sorting needs a label node to attach to. "Undecided" falls back to
		// PotentialColumnSortType, which defaults to "CaseSensitive".
		if (columnSortType != null && getLabelNode() != null) {
			if (columnSortType.equalsIgnoreCase("Undecided"))
				columnSortType = getStringProperty("PotentialColumnSortType", "CaseSensitive");

			agent.invokeColumnSorting(this, columnSortType, genContext);
		}

		// Set column width and alignment for collection table cells
		if (parent != null) {
			// The parent is checked first, then the grandparent, so a leaf nested one container
			// below the table also gets the column settings.
			if (parent.getDisplayMode() == 3) {
				WebAppPageGenerationAgent.setColumnWidthAndAlignment(this, wrappingNode, node);
			} else {
				Container grandParent = parent.getParent();
				if (grandParent != null && grandParent.getDisplayMode() == 3) {
					WebAppPageGenerationAgent.setColumnWidthAndAlignment(this, wrappingNode, node);
				}
			}
		}

		// add in column summary code
		IXml calcElement = getXmlProperty("ColumnSummaryNode", null);
		// A standard summary variable takes precedence. A custom calculation needs both
		// ColumnSummary and ColumnSummaryOperation; with neither, the property is cleared and the
		// placeholder element is removed from the page.
		if (calcElement != null) {
			PageLocation calcPageLocation = PageLocationConstructor.createPageLocation(getPage(), calcElement);
			String calcVar = getStringProperty("ColumnSummaryStandardVariable", null);
			if (calcVar != null) {
				String textBefore = getStringProperty("ColumnSummaryTextBefore", "");
				String textAfter = getStringProperty("ColumnSummaryTextAfter", "");
				agent.invokeColumnCalculator(this, calcVar, textBefore, textAfter, calcPageLocation, genContext);
			} else {
				String calc = getStringProperty("ColumnSummary", null);
				String operation = getStringProperty("ColumnSummaryOperation", null);
				if (calc != null && operation != null) {
					String argument = getStringProperty("ColumnSummaryArgument", "");
					String textBefore = getStringProperty("ColumnSummaryTextBefore", "");
					String textAfter = getStringProperty("ColumnSummaryTextAfter", "");
					String column1 = getStringProperty("ColumnSummaryColumn1", "");
					String column2 = getStringProperty("ColumnSummaryColumn2", "");
					agent.invokeColumnCalculator(this, calc, operation, argument, column1, column2, textBefore, textAfter, calcPageLocation, genContext);
				} else {
					putLocalProperty("ColumnSummaryNode", null);
					WebAppPageGenerationAgent.safeRemoveFromParent(calcElement);
				}
			}
		}

		// Always reports that the leaf should print.
		return true;
	}

	public String toString() {
		// Output looks like "Leaf name:    <superclass text>  (data entry: <control text>)",
		// followed by the formatter, validation and translator lines and the enumeration values.
		StringBuffer result = new StringBuffer("Leaf ");
		result.append(name);
		result.append(":  ");
		result.append("  ");

		result.append(super.toString());

		/**
		 * Determine what to print out in parens after the way this leaf is used.
		 * Example is: (data entry: select: E5428fl)
		 */
		if (isReadOnly) {
			result.append("  (read only: ");
		} else if (chooseInputOutputType() == 2) {
			result.append("  (data entry: ");
		} else {
			result.append("  (display: ");
		}
		result.append(chooseControlTypeText());
		// Uses the stored controlType, while the text above comes from chooseControlType; links
		// and buttons show their Action, and builder-driven leaves show the control type string.
		switch (controlType) {
		case 8: // link
		case 9: // button
		case 10: // image button
			String action = getStringProperty("Action", null);
			if (action != null) {
				result.append(" --> ");
				result.append(action);
			}
			break;
		case 11: // builder
			result.append(": ");
			result.append(getControlType());
		}
		result.append(")");

		/**
		 * Append the formatter, validation and translator info.
		 */
		if (formatterVariable != null) {
			result.append("\n  Formatter -- Variable: ");
			result.append(formatterVariable);
			result.append("  Expression: ");
			result.append(formatExpr);
		}
		if (validateVariable != null) {
			result.append("\n  Validation -- Variable: ");
			result.append(validateVariable);
			result.append("  Expression: ");
			result.append(validateExpr);
		}
		if (translateVariable != null) {
			result.append("\n  Translator -- Variable: ");
			result.append(translateVariable);
			result.append("  Expression: ");
			result.append(translateExpr);
		}

		/**
		 * Finally, we add the enumeration items in curly braces if we have any.
		 */
		if (enumerationValues != null && !enumerationValues.isEmpty()) {
			// The earlier non-empty check makes the first next() safe. Every item except the last
			// is followed by ", ", so ["a","b","c"] gives "  {a, b, c}".
			result.append("  {");
			Iterator<String> iter = enumerationValues.iterator();
			String item;
			for (;;) {
				item = iter.next();
				if (iter.hasNext() == false)
					break;
				result.append(item.toString());
				result.append(", ");
			}
			result.append(item.toString());
			result.append("}");
		}

		return result.toString();
	}

	/**
	 * Case-insensitive; tag must not be null.
	 */
	public static boolean isInputType(String tag) {
		return (tag.equalsIgnoreCase("input") || tag.equalsIgnoreCase("select") || tag.equalsIgnoreCase("textarea"));
	}

	/**
	 * Return 2 for data entry or 1 for display only.
	 */
	protected int chooseInputOutputType() {
		int result = inputOutputType;

		if (isReadOnly)
			result = 1;

		if (result == -1) {
			result = getIntProperty("InputOutputType", -1);
		}

		if ((result == -1 || result == 0) && node != null) {
			String tag = node.getName();
			if (isInputType(tag)) {
				result = 2;
			} else {
				result = 1;
			}
		}

		if (result != 2) {
			result = 1;
		}

		// The result is stored; if there was no node yet, the leaf stays display-only even after a
		// node appears.
		inputOutputType = result;
		return result;
	}

	/**
	 * Looks up the inherited controlTypeText array by code without locking the choice; codes
	 * outside the array give null.
	 */
	public String chooseControlTypeText() {
		String result = null;
		int controlType = chooseControlType();
		if (controlType >= 0 && controlType < controlTypeText.length) {
			result = controlTypeText[controlType];
		}

		return result;
	}

	/**
	 * The first call stores the computed type; later calls return the stored value even if
	 * properties or the node change.
	 */
	public int chooseAndLockControlType() {
		if (controlType == CT_UNKNOWN)
			controlType = chooseControlType();
		return controlType;
	}

	private ValidationDataImpl validationData = null;

	private FormatDataImpl formatData = null;

	/**
	 * Created on first request; this alone makes hasValidation return true.
	 */
	public ValidationData getValidationData() {
		if (validationData == null)
			validationData = new ValidationDataImpl(this);
		return validationData;
	}

	public FormatData getFormatData() {
		if (formatData == null)
			formatData = new FormatDataImpl();
		return formatData;
	}

	/**
	 * Only an existing ValidationData object is updated; one created later does not receive the
	 * flag here.
	 */
	public void setIsRequired(boolean required) {
		super.setIsRequired(required);
		if (validationData != null)
			validationData.setRequired(required);
	}

	/**
	 * Return the internal control type which will be used by the control generation. Don't modify the value of the
	 * internal controlType here -- just compute whatever type has been requested.
	 *
	 * @return
	 */
	protected int chooseControlType() {
		int result = controlType;

		boolean infer = getBooleanProperty("InferInputType", true);

		boolean hasLookupTable = hasLookupTable();

		int iot = chooseInputOutputType();

		if (result == CT_UNKNOWN) {
			// With no explicit type, the data-entry or display type is taken according to the
			// mode, together with its matching builder inputs.
			if (userAppliedControlType == null) {
				if (iot == 2) {
					userAppliedControlType = dataEntryControlType;
					builderInputs = dataEntryBuilderInputs;
				} else {
					userAppliedControlType = displayControlType;
					builderInputs = displayBuilderInputs;
				}
			}

			result = translateStringControlTypeToInt(userAppliedControlType);
			// A non-null string that translateStringControlTypeToInt does not know becomes
			// builderDefID, and api is cleared so the registered builder is used.
			if (result == CT_UNKNOWN && userAppliedControlType != null) {
				// not a known control type: run it as a builder
				result = CT_SPECIAL;
				builderDefID = userAppliedControlType;
				api = null;
			}

		}

		// Display leaves default to text output, or to an image when inference is on and the node
		// is an img tag.
		if (result == CT_UNKNOWN && iot == 1) {
			result = CT_TEXTOUTPUT;
			if (infer) {
				if (node != null && node.getName().equalsIgnoreCase("img")) {
					result = CT_IMAGE;
				}
			}
		}

		String selectOptions = getStringProperty("SelectOptions", null);
		// Inference from an existing node. input maps by its type attribute (checkbox, radio,
		// text, password, hidden); a missing or other type stays unknown and falls through to the
		// defaults below.
		if (result == CT_UNKNOWN && infer && node != null) {
			String tag = node.getName();

			if (tag.equalsIgnoreCase("input")) {
				String type = node.getAttribute("type");
				if (type != null && type.length() != 0) {
					if (type.equalsIgnoreCase("checkbox")) {
						result = CT_CHECKBOX;
					} else if (type.equalsIgnoreCase("radio")) {
						result = CT_RADIO_BUTTON_SPECIAL;
					} else if (type.equalsIgnoreCase("text")) {
						result = CT_TEXTINPUT;
					} else if (type.equalsIgnoreCase("password")) {
						result = CT_PASSWORDINPUT;
					} else if (type.equalsIgnoreCase("hidden")) {
						result = CT_HIDDEN_INPUT_SPECIAL;
					}
				}
			} else if (tag.equalsIgnoreCase("textarea")) {
				result = CT_TEXTAREA;
			} else if (tag.equalsIgnoreCase("select")) {
				result = CT_SELECT;
			}

			// a select or radio group with no options becomes a text input
			if (result == CT_SELECT || result == CT_RADIO) {
				// "No options" here means no enumeration list, EnumeratedOptions resolving to 0,
				// no lookup table and no SelectOptions.
				if (enumerationValues == null && chooseEnumerationOptions() == 0 && hasLookupTable == false && selectOptions == null) {
					result = CT_TEXTINPUT;
				}
			}

		}

		// Last fallback: enumerated data uses the EnumType property (default 1, the select code);
		// a boolean field type gives a checkbox; everything else is a text input. This reads the
		// raw type field, not getType.
		if (result == CT_UNKNOWN) {
			if (enumerationValues != null || hasLookupTable || selectOptions != null) {
				result = getIntProperty("EnumType", 1);
			} else if (type != null && (type.equals("boolean") || type.equals("Boolean"))) {
				result = CT_CHECKBOX;
			} else {
				result = CT_TEXTINPUT;
			}
		}

		// Checkboxes and radio buttons are never required, which also suppresses the required
		// prompt in findOrGenerateValidationNodes.
		if (result == CT_CHECKBOX || result == CT_RADIO_BUTTON_SPECIAL) {
			setMinOccurs(0);
		}

		return result;
	}

	/**
	 * Any OptionsSource other than a case-sensitive "None" counts as a lookup table.
	 */
	private boolean hasLookupTable() {
		boolean hasLookupTable = false;

		String lookupTable = getStringProperty("OptionsSource", null);
		if (lookupTable != null && lookupTable.equals("None") == false) {
			hasLookupTable = true;
		}
		return hasLookupTable;
	}

	/**
	 * Only 0, 1 and 3 are kept; anything else, including the property default, becomes 2 (for
	 * example, a property value of 5 gives 2). The result is stored in enumOptions.
	 */
	public int chooseEnumerationOptions() {
		int result = enumOptions;

		if (result == -1) {
			result = getIntProperty("EnumeratedOptions", 2);
		}

		if (result != 1 && result != 0 && result != 3)
			result = 2;

		enumOptions = result;
		return result;
	}

	/**
	 * Exact, case-sensitive matches only; the codes agree with those in the switches of toString
	 * and callDesignFixerForInputControl (for example 9 button, 5 checkbox, 3 text input). Null or
	 * any other string gives 0.
	 */
	public static int translateStringControlTypeToInt(String type) {
		int result = 0;
		if (type != null) {
			if (type.equals("controltype.blank")) {
				result = 13;
			} else if (type.equals("com.valvatia.builders.webapp.ButtonBuilder")) {
				result = 9;
			} else if (type.equals("com.valvatia.builders.webapp.CheckBoxBuilder")) {
				result = 5;
			} else if (type.equals("com.valvatia.builders.webapp.HiddenInputBuilder")) {
				result = 14;
			} else if (type.equals("controltype.HiddenWithText")) {
				result = 15;
			} else if (type.equals("com.valvatia.builders.webapp.ImageBuilder")) {
				result = 7;
			} else if (type.equals("com.valvatia.builders.webapp.ImageButtonBuilder")) {
				result = 10;
			} else if (type.equals("com.valvatia.builders.webapp.LinkBuilder")) {
				result = 8;
			} else if (type.equals("com.valvatia.builders.webapp.PasswordBuilder")) {
				result = 16;
			} else if (type.equals("com.valvatia.builders.webapp.RadioButtonGroupBuilder")) {
				result = 2;
			} else if (type.equals("com.valvatia.builders.webapp.RadioButtonBuilder")) {
				result = 12;
			} else if (type.equals("com.valvatia.builders.webapp.SelectBuilder")) {
				result = 1;
			} else if (type.equals("com.valvatia.builders.webapp.TextAreaBuilder")) {
				result = 4;
			} else if (type.equals("com.valvatia.builders.webapp.TextInputBuilder")) {
				result = 3;
			} else if (type.equals("com.valvatia.builders.webapp.TextBuilder")) {
				result = 6;
			}
		}
		return result;
	}

	/**
	 * Writes Java source. Name "city" with no suffix gives "city" in quotes; with suffix sfx it
	 * gives StringUtil.strcat("city", sfx), with the suffix inserted as code.
	 */
	public static void addNameWithSuffix(StringBuffer buffer, String name, String requestInputsSuffix) {
		if (requestInputsSuffix == null) {
			buffer.append('"');
			buffer.append(name);
			buffer.append('"');
		} else {
			buffer.append("StringUtil.strcat(\"");
			buffer.append(name);
			buffer.append("\", ");
			buffer.append(requestInputsSuffix);
			buffer.append(")");
		}
	}

	/**
	 * Add code to the buffer to assign the Java value specified by the "String" valueStr to the data value. The data
	 * source extension names an attribute (when it starts with "@") or a text child node.
	 *
	 * @param buffer
	 * @param dataRootName
	 * @param valueStr
	 */
	protected void addAssignmentCode(StringBuffer buffer, String dataRootName, String valueStr) {

		// Repeated leaves take the first branch and pass the extension unchanged, "@" included.
		// For example, extension "@id", root data and value v give data.setAttribute("id", v);
		// with an empty extension, the root's own text is set.
		String dse = getDataSourceExtension();

		if (isRepeated()) {
			buffer.append("PageAutomationRuntime.parseCommaSeparatedList(");
			buffer.append(dataRootName);
			buffer.append(", \"");
			buffer.append(dse);
			buffer.append("\", ");
			buffer.append(valueStr);
			buffer.append(");\n");
		} else if (dse == null || dse.length() == 0) {
			buffer.append(dataRootName);
			buffer.append(".setText(");
			buffer.append(valueStr);
			buffer.append(");\n");
		} else if (dse.startsWith("@")) {
			buffer.append(dataRootName);
			buffer.append(".setAttribute(\"");
			buffer.append(dse.substring(1));
			buffer.append("\", ");
			buffer.append(valueStr);
			buffer.append(");\n");
		} else {
			buffer.append(dataRootName);
			buffer.append(".setText(\"");
			buffer.append(dse);
			buffer.append("\", ");
			buffer.append(valueStr);
			buffer.append(");\n");
		}
	}

	/**
	 * Same as setFormatterInfo(String, String, String, String, String, String, String) with no arguments for the
	 * expressions.
	 */
	public void setFormatterInfo(String variable, String formatExpr, String translateExpr, String validateExpr) {
		setFormatterInfo(variable, formatExpr, null, translateExpr, null, validateExpr, null);
	}

	/**
	 * Only non-empty expressions are applied, and all of them share the same variable name; a null
	 * or empty expression leaves that pair as it was.
	 */
	public void setFormatterInfo(String variable, String formatExpr, String formatArg, String translateExpr, String translateArg, String validateExpr,
			String validateArg) {

		if (formatExpr != null && formatExpr.length() != 0) {
			formatterVariable = variable;
			this.formatExpr = evaluateExpressionAndArg(formatExpr, formatArg);
		}
		if (translateExpr != null && translateExpr.length() != 0) {
			translateVariable = variable;
			this.translateExpr = evaluateExpressionAndArg(translateExpr, translateArg);
		}

		if (validateExpr != null && validateExpr.length() != 0) {
			validateVariable = variable;
			this.validateExpr = evaluateExpressionAndArg(validateExpr, validateArg);
		}
	}

	/**
	 * Only the expressions are cleared and the variables stay; since hasValidation needs both,
	 * clearing the validation expression turns that check off unless ValidationData exists.
	 */
	public void clearFormatterInfo(boolean clearFormat, boolean clearTranslate, boolean clearValidate) {
		if (clearFormat)
			formatExpr = null;
		if (clearTranslate)
			translateExpr = null;
		if (clearValidate)
			validateExpr = null;
	}

	/**
	 * Produces Java source for a string value. With an argument, the expression is cut after its
	 * first "(". For example, "fmt(x)" with arg "2" becomes "fmt(" and then the literal "fmt(2)".
	 */
	private String evaluateExpressionAndArg(String expression, String arg) {
		int leftParen = expression.indexOf("(");
		if (arg != null && leftParen != -1) {
			expression = expression.substring(0, leftParen + 1);
		}

		String result;
		if (expression.endsWith("(")) {
			// An argument containing "${" is turned into an indirect reference, and the result is
			// a strcat call that builds the text when the generated code runs.
			if (arg != null && arg.indexOf("${") != -1) {
				arg = webApp.generateIndirectReference(arg, "String");
				result = StringUtil.strcat("com.valvatia.util.StringUtil.strcat(\"", expression, "\", ", arg, ", \")\")");
			} else {
				result = StringUtil.strcat("\"", expression, arg, ")\"");
			}
		} else if (expression.startsWith("\"")) {
			result = expression;
		} else {
			result = StringUtil.strcat("\"", expression, "\"");
		}
		return result;
	}

	public boolean hasInputFields() {
		return chooseInputOutputType() == 2;
	}

	/**
	 * Needs both data-entry mode and a validation rule.
	 */
	public boolean hasValidatedInputFields() {
		return hasInputFields() && hasValidation();
	}

	/**
	 * When only containers are wanted, a leaf adds nothing.
	 */
	public void addElementNames(List<String> list, String prefix, boolean containersOnly) {
		if (containersOnly == false) {
			super.addElementNames(list, prefix, containersOnly);
		}
	}

	/**
	 * Turning the flag on forces read-only text output with no label; turning it off does not undo
	 * those changes.
	 */
	public void setIsSpecialCounter(boolean b) {
		isSpecialCounter = b;
		if (isSpecialCounter) {
			// read-only text display
			controlType = CT_TEXTOUTPUT;
			inputOutputType = 1;
			setIsReadOnly(true);
			setLabel(null);
			setDefaultLabel(null);
		}
	}

	protected IXml constructTwoColumnNode(IXml table) {
		// At design time the leaf records LeafCreatedUI. A PageGenerator property gets the first
		// chance; if it reports completion, the default row below is skipped and the node is
		// whatever it set.
		if (shouldBuildUI()) {
			if (getGenContext().isDesignTime()) {
				putLocalProperty("LeafCreatedUI", Boolean.TRUE);
			}
			PageGenerationAgent pageGen = (PageGenerationAgent) getProperty("PageGenerator");
			boolean constructionComplete = false;
			if (pageGen != null) {
				constructionComplete = pageGen.buildLeafInWrapper(this, table);
			}

			if (!constructionComplete) {
				HTMLClassNameGenerator gen = getHTMLClassNameGenerator();
				int reqPlacement = getRequiredPromptPlacement();
				int errPlacement = getValidationErrorPlacement();

				// Default layout is one TR: an optional label cell, optional prompt and error
				// cells, then the data cell holding the output SPAN.
				IXml wrapper = createNode(table, "TR", null, 0);

				boolean generateLabels = getBooleanProperty("GenerateLabels", true);
				if (generateLabels) {
					labelNode = createTD(wrapper, "label", false, SN_USUALLY);
					insertLabelText();
					gen.addClassName(labelNode, "label");
				}
				// placement 5: own cell before the data cell
				if (reqPlacement == 5)
					constructReqNode(wrapper, gen);
				if (errPlacement == 5)
					constructErrNode(wrapper, gen);

				IXml tdNode = createTD(wrapper, "cell", false, SN_RARELY);
				// Without a label cell, the data cell spans two columns so the row keeps the
				// table's two-column width.
				if (!generateLabels)
					tdNode.setAttribute("colspan", "2");
				node = createSPAN(tdNode, "", SN_ALWAYS);
				// placement 6: own cell after the data cell
				if (reqPlacement == 6)
					constructReqNode(wrapper, gen);
				if (errPlacement == 6)
					constructErrNode(wrapper, gen);

				gen.addClassName(node, "outputData");
			}
		}

		return node;
	}

	/**
	 * Sets requiredPromptNode, so findOrGenerateValidationNodes later finds it already present and
	 * neither looks it up nor creates another.
	 */
	private void constructReqNode(IXml wrapper, HTMLClassNameGenerator gen) {
		IXml reqTD = createTD(wrapper, "_RequiredPromptCell", false, SN_RARELY);
		requiredPromptNode = createSPAN(reqTD, "_RequiredPrompt", SN_USUALLY);
		gen.addClassName(requiredPromptNode, "required");
	}

	/**
	 * Sets validateErrorNode in the same way, so the later find-or-create step reuses this span.
	 */
	private void constructErrNode(IXml wrapper, HTMLClassNameGenerator gen) {
		IXml reqTD = createTD(wrapper, "_ValidationErrorCell", false, SN_RARELY);
		validateErrorNode = createSPAN(reqTD, "_ValidationError", SN_USUALLY);
		gen.addClassName(validateErrorNode, "errorMessage");
	}

	/**
	 * Stored the first time a node exists: its name attribute, or the leaf name when that
	 * attribute is empty. The stored value does not change afterwards.
	 */
	private String nodeName = null;

	protected String getNodeName() {
		IXml node = getNode();
		if (nodeName == null && node != null) {
			nodeName = node.getAttribute("name");
			if (nodeName == null || nodeName.length() == 0)
				nodeName = getName();
		}
		return nodeName;
	}

	/**
	 * The string page builder ID: this may not be specified -- if the page builder API is specified...
	 */
	String dataEntryControlType = null;
	String displayControlType = null;
	/**
	 * An explicit control type set through setControl or setControlType takes precedence over both
	 * the data-entry and display types.
	 */
	String userAppliedControlType = null;

	BuilderInputs dataEntryBuilderInputs = null;
	BuilderInputs displayBuilderInputs = null;

	public String getDataEntryControlType() {
		return dataEntryControlType;
	}

	/**
	 * Clears the matching inputs so inputs meant for another builder are not reused;
	 * setDataEntryControl sets both together.
	 */
	public void setDataEntryControlType(String builderDefID) {
		this.dataEntryControlType = builderDefID;
		this.dataEntryBuilderInputs = null;
	}

	public String getDisplayControlType() {
		return displayControlType;
	}

	public void setDisplayControlType(String builderDefID) {
		this.displayControlType = builderDefID;
		this.displayBuilderInputs = null;
	}

	public BuilderInputs getDataEntryBuilderInputs() {
		return dataEntryBuilderInputs;
	}

	public BuilderInputs getDisplayBuilderInputs() {
		return displayBuilderInputs;
	}

	public void setDataEntryControl(String builderDefID, BuilderInputs builderInputs) {
		this.dataEntryControlType = builderDefID;
		this.dataEntryBuilderInputs = builderInputs;
	}

	public void setDisplayControl(String builderDefID, BuilderInputs builderInputs) {
		this.displayControlType = builderDefID;
		this.displayBuilderInputs = builderInputs;
	}

	/**
	 * With no explicit type, only a raw input/output type of 1 picks the display type, so an
	 * undecided -1 gives the data-entry type.
	 */
	public String getControlType() {
		String result = userAppliedControlType;
		if (result == null) {
			// use the display or data entry type
			if (getInputOutputType() == 1) {
				result = displayControlType;
			} else {
				result = dataEntryControlType;
			}
		}
		return result;
	}

	/**
	 * Same rule as getControlType, applied to the builder inputs.
	 */
	public BuilderInputs getControlBuilderInputs() {
		BuilderInputs result = builderInputs;
		if (result == null) {
			// use the display or data entry type
			if (getInputOutputType() == 1) {
				result = displayBuilderInputs;
			} else {
				result = dataEntryBuilderInputs;
			}
		}
		return result;
	}

	/**
	 * Because userAppliedControlType is then non-null, chooseControlType keeps this type and these
	 * inputs instead of the mode defaults.
	 */
	public void setControl(String builderDefID, BuilderInputs builderInputs) {
		this.userAppliedControlType = builderDefID;
		this.builderInputs = builderInputs;
	}

	public void setControlType(String builderDefID) {
		this.userAppliedControlType = builderDefID;
	}

	/**
	 * A modifier can be added to the data-entry list, the display list, or both; each list is
	 * created on first use.
	 */
	public void addModifierBuilder(IXml modifierBuilderCall, boolean useWhenDataEntry, boolean useWhenDisplayOnly) {
		if (useWhenDataEntry) {
			Collection<IXml> coll = getCollection("ModifiersListDataEntry", true);
			coll.add(modifierBuilderCall);
		}
		if (useWhenDisplayOnly) {
			Collection<IXml> coll = getCollection("ModifiersListDisplayOnly", true);
			coll.add(modifierBuilderCall);
		}
	}

	public void addModifierBuilder(IXml modifierBuilderCall) {
		Collection<IXml> coll = getCurrentModifiersList(true);
		coll.add(modifierBuilderCall);
	}

	/**
	 * Uses the raw input/output type, so an undecided leaf gets the data-entry list.
	 */
	public Collection<IXml> getCurrentModifiersList(boolean create) {
		String key = "ModifiersListDataEntry";
		if (getInputOutputType() == 1) {
			key = "ModifiersListDisplayOnly";
		}
		return getCollection(key, create);
	}

	public Collection<IXml> getCollection(String key, boolean create) {
		// The unchecked cast assumes anything stored under the key is a collection of IXml; a
		// newly created list is stored as a local property.
		Collection<IXml> coll = (Collection<IXml>) getProperty(key);
		if (create && coll == null) {
			coll = new ArrayList<IXml>();
			putLocalProperty(key, coll);
		}
		return coll;
	}

	public void setInputOutputType(int i) {
		// Read-only leaves reject 2 and 3; a leaf made read-only afterwards still resolves to
		// display in chooseInputOutputType.
		if (isReadOnly && (i == 2 || i == 3)) {
			throw new RuntimeException("Attempting to set read-only field to be an input type in element " + getName());
		}
		inputOutputType = i;
	}

	public Object clone() {
		// The copy starts with no parent; copyTo fills in superclass and leaf settings.
		Leaf result = new Leaf(webApp, builderCall, null, name, type);
		copyTo(result);
		return result;
	}

	protected void copyTo(Element element) {
		super.copyTo(element);
		copyLeafProps(element);
	}

	public void copyPropertiesTo(Element element) {
		super.copyPropertiesTo(element);
		copyLeafProps(element);
	}

	private void copyLeafProps(Element element) {
		// The enumeration list and builder inputs are passed by reference, so both leaves share
		// them; validation and format data get fresh copies tied to the new element. The resolved
		// control type, input/output type and explicit control type are not copied, so the copy
		// resolves them again.
		Leaf otherLeaf = (Leaf) element;
		otherLeaf.setDataEntryControl(this.dataEntryControlType, this.dataEntryBuilderInputs);
		otherLeaf.setDisplayControl(this.displayControlType, this.displayBuilderInputs);
		otherLeaf.setEnumerationValues(enumerationValues);
		otherLeaf.setEnumOptions(enumOptions);
		otherLeaf.setIsKeyField(isKeyField);
		otherLeaf.setIsReadOnly(isReadOnly);
		otherLeaf.setInitialValue(initialValue);

		if (validationData != null) {
			ValidationDataImpl val = new ValidationDataImpl(element);
			validationData.copyTo(val);
			otherLeaf.validationData = val;
		}

		if (formatData != null) {
			FormatDataImpl fmtData = new FormatDataImpl();
			formatData.copyTo(fmtData);
			otherLeaf.formatData = fmtData;
		}

		// Each variable and its already-evaluated expression are copied as they are, so the
		// expression is not evaluated a second time.
		if (formatterVariable != null) {
			otherLeaf.formatterVariable = formatterVariable;
			otherLeaf.formatExpr = formatExpr;
		}

		if (translateVariable != null) {
			otherLeaf.translateVariable = translateVariable;
			otherLeaf.translateExpr = translateExpr;

		}

		if (validateVariable != null) {
			otherLeaf.validateVariable = validateVariable;
			otherLeaf.validateExpr = validateExpr;
		}
	}

	public void tagNodes(GenElement genElement, String tag) {
		// Adds design-view sample content after the superclass tagging; leaves with no node or
		// display mode 0 get nothing more.
		super.tagNodes(genElement, tag);
		IXml curNode = getNode();

		if (curNode == null || getDisplayMode() == 0)
			return;

		// Display leaves show their name as sample text, marked with _sampleDataAddedAttr;
		// data-entry leaves get a control sample.
		if (getInputOutputType() == 1) {

			curNode.setText(getName());
			curNode.setAttribute("_sampleDataAddedAttr", "_sampleDataAddedAttr");

		} else {

			callDesignFixerForInputControl(genElement, curNode, tag);
		}

		callDesignFixer(genElement, getLabelNode(), "LabelDesignFixer");

		// A column summary placeholder gets removable sample text.
		IXml summaryNode = getXmlProperty("ColumnSummaryNode", null);
		if (summaryNode != null) {
			addRemoveableTextNode(Messages.getString("Leaf.2"), summaryNode);
		}

		Object dragAndrop = getProperty("SkipDragAndDrop");
		// The property must hold a Boolean; when it is true, drag-and-drop attributes are not
		// copied to labels.
		if (dragAndrop != null && ((Boolean) dragAndrop).booleanValue()) {
			return;

		}

		IXml labelConstruct = null;
		// Under a repeated parent, the label node receives the wrapping node's drag and drop
		// attributes, and a LabelConstruct property receives them as well.
		if (getParent().isRepeated()) {
			// first check if a label node has been created

			labelConstruct = getLabelNode();
			if (labelConstruct != null) {

				copyAttributeToLabel(labelConstruct, "_DropTypes");
				copyAttributeToLabel(labelConstruct, "_DragType");
			}

		}

		labelConstruct = getXmlProperty("LabelConstruct", null);

		if (labelConstruct != null) {

			copyAttributeToLabel(labelConstruct, "_DropTypes");
			copyAttributeToLabel(labelConstruct, "_DragType");
		}

	}

	/**
	 * Returns true only when the property under the key holds a DesignViewFixer and that fixer
	 * reports handling the node; callers then skip their default samples.
	 */
	private boolean callDesignFixer(GenElement genElement, IXml node, String keyDesignFixer) {
		boolean result = false;
		if (node != null) {
			Object bldrObj = getProperty(keyDesignFixer);
			if (bldrObj == null || !(bldrObj instanceof GraphicalViewSubscriber.DesignViewFixer)) {
				// nothing to do
			} else {
				result = ((GraphicalViewSubscriber.DesignViewFixer) bldrObj).prepareForDesignView(genElement, genElement.getSelector(), node);
			}
		}
		return result;
	}

	/**
	 * Copies only non-empty values; the wrapping node must exist.
	 */
	private void copyAttributeToLabel(IXml labelConstruct, String attr) {

		IXml tagNode = getWrappingNode();

		String value = tagNode.getAttribute(attr);
		if (value != null && value.length() != 0) {
			labelConstruct.setAttribute(attr, value);

		}

	}

	private void callDesignFixerForInputControl(GenElement genElement, IXml curNode, String tag) {

		// check to see if the designer has defined a DesignViewFixer on this
		// element
		if (callDesignFixer(genElement, curNode, "ElementDesignFixer")) {
			return;
		}

		String elemName = getName();

		int inputType = chooseAndLockControlType();

		/**
		 * An input element with type "text" always gets the text input sample.
		 */
		if (curNode.getName().equalsIgnoreCase("input")) {
			String type = node.getAttribute("type");
			if ("text".equalsIgnoreCase(type)) {
				inputType = 3;
			}
		}

		switch (inputType) {
		case 9: // button
			ControlHelperForDesignView.createButtonSample(curNode, webApp);
			break;
		case 5: // checkbox
			ControlHelperForDesignView.createCheckboxSample(curNode, getStringProperty("CheckBoxText", null));
			break;
		case 7: // image
			ControlHelperForDesignView.createImageSample(curNode, null);
			break;
		case 1: // select
			ControlHelperForDesignView.createSelectSample(curNode, elemName);
			break;
		case 12: // radio button
			ControlHelperForDesignView.createRadioButtonSample(curNode);
			break;
		case 2: // radio button group
			ControlHelperForDesignView.createRadioGroupSample(curNode, elemName, tag);
			break;
		case 6: // text
			curNode.setText(elemName);
			curNode.setAttribute("_sampleDataAddedAttr", "_sampleDataAddedAttr");
			break;
		case 4: // text area
			ControlHelperForDesignView.createTextAreaSample(curNode, elemName);
			break;
		case 3: // text input
			ControlHelperForDesignView.replaceValueAttribute(curNode, elemName, webApp);
			break;
		case 15: // hidden with text
			curNode.setText(elemName);
			curNode.setAttribute("_sampleDataAddedAttr", "_sampleDataAddedAttr");
			break;
		default:
			break;
		}
		// Sample error text appears only when an error span exists and a validation expression is
		// set.
		if (validateErrorNode != null) {

			if (validateExpr != null) { // add red error message
				addRemoveableTextNode(Messages.getString("Leaf.0"), validateErrorNode); //$NON-NLS-1$
			}
		}

	}

	/**
	 * Append a removable sample text span to the node.
	 *
	 * @param string
	 * @param node
	 */
	protected void addRemoveableTextNode(String string, IXml node) {
		// The marker value _sampleDataAddedNode differs from the _sampleDataAddedAttr value set on
		// existing nodes that received sample text.
		IXml newNode = XmlUtil.create("span");
		newNode.setText(string);
		newNode.setAttribute("_sampleDataAddedAttr", "_sampleDataAddedNode");

		node.addChildElement(newNode);
	}

	/**
	 * Only the "string" type is reported differently, as STRING_ENUMERATION when enumerated; all
	 * other types are returned unchanged.
	 */
	public String getType() {
		String result = type;
		if ("string".equals(result)
				&& (enumerationValues != null || hasLookupTable() || getStringProperty("SelectOptions", null) != null)) {
			result = STRING_ENUMERATION;
		}
		return result;
	}

	public EnumerationData getEnumerationData() {
		// Builds a new snapshot on each call, so later changes to the leaf do not reach an object
		// already returned.
		return new EnumerationData(this);
	}

	/**
	 * Encapsulates the enumeration data from a leaf so that accessor logic can be reused by the genadors. Also provides
	 * classes with a type-safe way to determine the data type when generating data aggregation code.
	 *
	 */
	public static class EnumerationData {
		public boolean isCheckbox = false; // true if boolean/checkbox; does not mean 'showCheckUI'
		public String lookupTable = null;
		public String options = null;
		public String textKey = null;
		public String valueKey = null;

		public EnumerationData(Leaf leaf) {
			// determine which type of data we have, map fields in this class
			String text = leaf.chooseControlTypeText();
			// A checkbox is recognized by a field type of "boolean" or "base_CheckBox", or by the
			// control type text naming a checkbox builder.
			if ("boolean".equals(leaf.getType()) || "base_CheckBox".equals(leaf.getType())
					|| "com.valvatia.builders.webapp.DojoCheckBoxBuilder".equals(text) || "com.valvatia.builders.webapp.CheckBoxBuilder".equals(text)) {
				isCheckbox = true;
			}

			String optionsSource = leaf.getStringProperty("OptionsSource", null);
			// Any OptionsSource other than "None" is used as the lookup table here, and the option
			// fields stay null.
			if (leaf.hasLookupTable()) {
				lookupTable = optionsSource;
			} else {
				// Enumeration option 0 or 2 with a value list builds options from the list; option
				// 3 reads text and value keys along with SelectOptions; otherwise SelectOptions is
				// used as is.
				int enumOptions = leaf.chooseEnumerationOptions();
				if (leaf.enumerationValues != null && (enumOptions == 0 || enumOptions == 2)) {
					options = Leaf.buildOptions(leaf);
				} else if (enumOptions == 3) {
					textKey = leaf.getStringProperty("SelectTextKey", null);
					valueKey = leaf.getStringProperty("SelectValueKey", null);
					options = leaf.getStringProperty("SelectOptions", null);
				} else {
					options = leaf.getStringProperty("SelectOptions", null);
				}
			}
		}

		/*
		 * Return a comma-separated string or null, does not contain '${' which are managed already
		 */
		public String getCommaSepData() {
			// Options containing "${" are not returned; a checkbox then falls back to
			// "true,false", so options "${x}" on a checkbox give "true,false".
			if (options != null && options.contains("${") == false) {
				return options;
			} else if (isCheckbox) {
				return "true,false";
			} else {
				return null;
			}
		}
	}

	/*
	 * Build a comma-separated list of the leaf's enumeration values.
	 */
	protected static String buildOptions(Leaf leaf) {
		// Null when the leaf has no enumeration values; otherwise the list is joined by the
		// collection helper.
		String result = null;
		List<?> enumerationValues = leaf.getEnumerationValues();
		if (enumerationValues != null) {
			Iterator<?> iter = enumerationValues.iterator();
			result = CollectionUtil.buildCommaSeparatedListString(iter);
		}
		return result;
	}
}
