/*
 * Generates JSP markup for a radio-button group inside a web app page, repeating one input and
 * label per option at run time. During construction, setInputs reads the builder inputs into
 * fields and turns lookup-table choices into method-call references. It also reserves a regen ID
 * key with JSP snippets that advance or read the current control ID, and with alternate rendering
 * it registers a loop variable and a counter variable. handlePage adds the imports the generated
 * scriptlets need. handleControl rewrites the target element into a table whose rows or cells are
 * emitted inside a JSP while loop over the options. The id field, set in setInputs, prefixes every
 * generated Java variable and name attribute.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.RadioButtonGroup;
import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.methods.ControlHelperForDesignView;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenElement;
import com.valvatia.util.GraphicalViewSubscriber;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.IDGenerator;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.util.JSPUtils;

/**
 * Also supplies fresh instances through newInstance and a sample radio group for the design view
 * through prepareForDesignView.
 */
public class RadioButtonGroupBuilder extends BaseWebAppControlBuilder implements IExemplar, GraphicalViewSubscriber.DesignViewFixer {
	
	// each inner repeated region gets this string added to its name, 
	// so other methods can cross reference it.
	
	public static final String REPEAT_SUFFIX = "_Repeat";
	// for the "fancy" rendering, define a loop var and counter variable
	private static final String COUNTER = "Counter";
	/**
	 * Appended to id to form variable names: id "color" gives colorLoopVar and colorCounter.
	 * handleConstruction registers them and addRepeatJSP sets them on each iteration.
	 */
	private static final String LOOP_VAR ="LoopVar";
	
	/**
	 * Fallback id used when there is no Name input and, with alternate rendering, no readable name
	 * either.
	 */
	private static final String DEFAULT_ID = "radiobox";

	/**
	 * setInputs compares MANUAL case-insensitively with the LookupTable input; that value means
	 * options are not taken from a lookup table.
	 */
	public static interface STATICS extends RadioButtonGroup.BuilderStaticValues {
		public static final String MANUAL = "None";
		public static final String MANUAL_VISIBLE =
			Messages.getString("RadioButtonGroupBuilder.None_1");
	}

	// store schematic-specific items
	protected String id = null;
	protected String name = null;
	protected String value = null;
	protected String options = null;
	protected String textKey = null;
	protected String valueKey = null;
	protected String selectedValue = null;
	protected String orientation = null;
	protected boolean alternateRendering = false;
	protected String keyForID = null;
	/**
	 * JSP expression that asks IDGenerator for the next ID under keyForID and is used as the INPUT
	 * id. getControlIDCode reads the same current ID for the label.
	 */
	protected String resetControlIDCode = null;
	protected String getControlIDCode = null;

	/**
	 * setInputs must run first, because alternateRendering and id come from it.
	 */
	protected void handleConstruction() {
		super.handleConstruction();

		setInputs();

		// Some of the ID magic only needs to be set up once, even if
		// the control is in a repeated region. So we use "getUniqueRegenID"
		keyForID = IDGenerator.getUniqueRegenID(webApp, "radioButtonGroup");
		// Set up JSP code to "reset" or "get" the current ID.
		resetControlIDCode = StringUtil.strcat("<%= IDGenerator.getNextID(webAppAccess, \"", keyForID, "\") %>");
		getControlIDCode = StringUtil.strcat("<%= IDGenerator.getCurrentID(webAppAccess, \"", keyForID, "\") %>");

		// Types match what the generated loop stores on each pass: the current item converted to
		// IXml, and the index as an Integer.
		if (alternateRendering) {
			webApp.addVariable(id + LOOP_VAR, "XMLData");
			webApp.addVariable(id + COUNTER, "Integer");
		}
	}

	protected void handlePage(Page page) {
		JSPUtils.addImportsDirective(
			page,
			"com.valvatia.builders.webapp.methods.RepeatedRegion");
		JSPUtils.addImportsDirective(
			page,
			"com.valvatia.builders.webapp.methods.RadioBoxMethods");
	}

	/**
	 * The name attribute is captured before constructElement overwrites it with id + "_Table". It
	 * is then reused on every INPUT, so all the radios share one group name.
	 */
	protected void handleControl(Page page, IXml element) {
		// the "name" of the radio group must not be changed; obtain it
		// ahead of time and then construct it from whole cloth.
		element.setName("table");
		name = element.getAttribute("name");

		// orientation defaults to "vertical" in setInputs; any other value takes the horizontal
		// branch.
		boolean bVertical = orientation.equals("vertical");

		if (bVertical) {
			handleVertical(element);
		}
		else {
			handleHorizontal(element);
		}

	}

	/**
	 * Each iteration emits its own tr, so the options stack in rows.
	 */
	protected void handleVertical(IXml element) {

		// use the same XML node for the root element (the repeat) as
		// the base of the XML we add.
		constructElement(element, element, true);
		
	}

	/**
	 * A single tr is created up front and each iteration adds only a td, so the options line up in
	 * one row.
	 */
	protected void handleHorizontal(IXml element) {

		IXml tr = element.addChildElement("tr");
		addTrName(tr);
		constructElement(tr, element, false);
	}

	/**
	 * Emits, in order: an opening brace, the RadioBoxMethods setup, the loop head, a wrapper
	 * holding the input and label, and the loop end. The loop end closes both the while and the
	 * opening brace, so the two must stay paired. For id "color", the vertical case gives
	 * HTMLWRAPPER color_Repeat containing tr color_Row, containing td color_Column.
	 */
	protected void constructElement(IXml base, IXml element, boolean vertical) {
		
		IXml child = base.addChildElement("HTMLContent");
		// Opens a scope so the variables declared by addKeys and addRepeatJSP (e.g. color and
		// colorRepeat) stay local. The second section in addRepeatEnd closes it.
		child.addCDATASection("<% { %>");

		addKeys(child);

		child = base.addChildElement("HTMLContent");
		addRepeatJSP(child);

		IXml xmlWrapper = base.addChildElement("HTMLWRAPPER");
		IXml xmlTD = null;
		if (vertical) {
			IXml tr = xmlWrapper.addChildElement("tr");
			addTrName(tr);
			xmlTD = tr.addChildElement("td");
		}
		else {
			xmlTD = xmlWrapper.addChildElement("td");
		}

		addRepeatName(xmlWrapper);
		addTdName(xmlTD);

		addInputXml(xmlTD);

		addLabelSection(xmlTD);

		child = base.addChildElement("HTMLContent");
		addRepeatEnd(child);

		// because we are using it for the root node of the wrapper, we need
		// to change the name so it doesn't match the name on the INPUT
		element.setAttribute("name", id + "_Table");
	}

	/**
	 * Order matters. Special-character checks see the raw inputs, and Value fills in only an empty
	 * SelectedValue. A lookup table overrides options, textKey and valueKey before
	 * generateIndirectReference turns all four into expressions for the scriptlets.
	 */
	protected void setInputs() {

		options = getBuilderInputs().getString("SelectionOptions", "null");
		textKey = getBuilderInputs().getString("TextKey", "");
		valueKey = getBuilderInputs().getString("ValueKey", "");
		selectedValue = getBuilderInputs().getString("SelectedValue", "");
		orientation = getBuilderInputs().getString("Orientation", "vertical");
		alternateRendering = getBuilderInputs().getBoolean("AlternateRendering", false);
		// With alternate rendering the builder call's readable name seeds id, but a Name input
		// still wins when present.
		if (alternateRendering) {
			id = getBuilderCall().getReadableName();
			if (id == null) {
				id = DEFAULT_ID;
			}
			id = getBuilderInputs().getString("Name", id);
		}
		else {
			id = getBuilderInputs().getString("Name", DEFAULT_ID);
		}
		if (containsSpecialCharacters(options))
			builderCall.addMessage(
				BuilderCall.SEVERITY_WARNING,
				Messages.getString(
					"RadioButtonGroupBuilder.RadioGroupData_contains_special_characters"));
		if (containsSpecialCharacters(selectedValue))
			builderCall.addMessage(
				BuilderCall.SEVERITY_WARNING,
				Messages.getString(
					"RadioButtonGroupBuilder.SelectedValue_contains_special_characters"));
		if ((selectedValue == null) || (selectedValue.length() == 0))
			selectedValue = getBuilderInputs().getString("Value", "");

		// LU Stuff
		String lookupTableName = getBuilderInputs().getString("LookupTable", null);
		// For a lookup table named T, options becomes ${MethodCall/TGetLookupTable} and textKey
		// ${MethodCall/TGetLabelTagName}. valueKey becomes ${MethodCall/TGetValueTagName}. A
		// missing TGetLookupTable method only adds a warning; the references are still built.
		if ((lookupTableName != null)
				&& (!lookupTableName.equalsIgnoreCase(STATICS.MANUAL))) {
			String getLookupTableMethod =
				StringUtil.strcat(lookupTableName, "GetLookupTable");
			if (webApp.getMethod(getLookupTableMethod) == null) {
				builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("RadioButtonGroupBuilder.LU_not_found"));
			}
			options =
				StringUtil.strcat("${MethodCall/", getLookupTableMethod, "}");
			textKey =
				StringUtil.strcat(
					"${MethodCall/",
					lookupTableName,
					"GetLabelTagName",
					"}");
			valueKey =
				StringUtil.strcat(
					"${MethodCall/",
					lookupTableName,
					"GetValueTagName",
					"}");
		}
		options = generateIndirectReference(options, "Object");
		textKey = generateIndirectReference(textKey, "String");
		valueKey = generateIndirectReference(valueKey, "String");
		selectedValue = generateIndirectReference(selectedValue, "String");

	}

	/**
	 * Each attribute value is a JSP expression evaluated per iteration against the current item of
	 * the id + "Repeat" region.
	 */
	protected void addInputXml(IXml xmlTD) {

		IXml xmlInput = XmlUtil.create("INPUT");
		xmlInput.setAttribute("id", resetControlIDCode);
		xmlInput.setAttribute("type", "radio");
		xmlInput.setAttribute("name", name);

		value =
			StringUtil.strcat(
				"<%= ",
				id,
				".getValue(" + id + "Repeat.getCurrentItem()) %>");
		xmlInput.setAttribute("value", value);
		String checkedName =
			StringUtil.strcat(
				"<%= ",
				id,
				".getCheckedName(",
				id,
				"Repeat.getCurrentItem()) %>");
		String checkedAttribute =
			StringUtil.strcat(
				"<%= ",
				id,
				".getCheckedAttribute(" + id + "Repeat.getCurrentItem()) %>");
		// The attribute name itself comes from getCheckedName at run time and is paired with
		// getCheckedAttribute as its value. So what is written for the current item is decided per
		// item.
		xmlInput.setAttribute(checkedName, checkedAttribute);

		xmlTD.addChildElement(xmlInput);
	}

	/**
	 * Declares a RadioBoxMethods instance named by id, e.g. "color". addInputXml and
	 * addLabelSection call it for value, checked state and label.
	 */
	protected void addKeys(IXml child) {
		String script =
			StringUtil.strcat(
				"<% \nRadioBoxMethods ",
				id,
				" = new RadioBoxMethods();\n",
				id,
				".setTextKey(",
				textKey,
				");\n",
				id,
				".setValueKey(",
				valueKey,
				");\n",
				id,
				".setSelectedValue(",
				selectedValue,
				");\n",
				" %>");
		child.addCDATASection(script);
	}

	/**
	 * Opens a while loop over options that addRepeatEnd closes after calling next(); id "color"
	 * declares colorRepeat.
	 */
	protected void addRepeatJSP(IXml child) {

		String script =
			StringUtil.strcat(
				"<% \nRepeatedRegion ",
				id,
				"Repeat = new RepeatedRegion();\n",
				id,
				"Repeat.setSourceList(",
				options,
				");\n",
				"while (" + id + "Repeat.hasNext()) {\n ");
				// Copies the current item, converted to IXml, and the current index into the
				// variables registered in handleConstruction.
				if (alternateRendering) {
					script = StringUtil.strcat(script, "webAppAccess.getVariables().getVariable(\"",
					  id, LOOP_VAR, "\").setValue(DataConverter.toIXml(", id, "Repeat.getCurrentItem()));\n"); 
					script = StringUtil.strcat(script, "webAppAccess.getVariables().getVariable(\"",
					  id, COUNTER, "\").setValue(new Integer(", id, "Repeat.getCurrentIndex()));\n"); 
				}
			    script = StringUtil.strcat(script, "%>");
		child.addCDATASection(script);
	}

	// just add a custom attribute to the repeat, so that it
	// can be found as needed (also used to signify that we are a
	// member of this repeated region)
	protected void addRepeatName(IXml repeat) {
		
		String repeatName = StringUtil.strcat(id, REPEAT_SUFFIX);
		repeat.setAttribute("name", repeatName );
	}

	protected void addTdName(IXml td) {
		String tdName = StringUtil.strcat(id, "_Column" );
		td.setAttribute("name", tdName);
	}

	protected void addTrName(IXml tr) {
		String trName = StringUtil.strcat(id, "_Row" );
		tr.setAttribute("name", trName);
	}

	/**
	 * The for attribute reads the current ID instead of advancing it. Because addInputXml runs
	 * first in the same iteration, it matches the INPUT's id.
	 */
	protected void addLabelSection(IXml td) {
		String label =
			StringUtil.strcat(
				"<%= ",
				id,
				".getLabel(" + id + "Repeat.getCurrentItem()) %>");
		IXml labelNode = td.addChildWithText("label", label);
		String labelName = StringUtil.strcat(id, "_Label");
		labelNode.setAttribute("name", labelName);
		labelNode.setAttribute("for", getControlIDCode);
	}

	/**
	 * Advances the region before closing the while brace; without next() the loop would not
	 * progress.
	 */
	protected void addRepeatEnd(IXml child) {
		String endRepeat = StringUtil.strcat("<% ", id, "Repeat.next(); } %>");
		child.addCDATASection(endRepeat);

		// this closes the block opened before the keys were set up.
		child.addCDATASection("<% } %>");
	}

	/**
	 * Returns a new, unconfigured builder on each call.
	 */
	public Object newInstance() {
		return new RadioButtonGroupBuilder();
	}

	/**
	 * @see GraphicalViewSubscriber.DesignViewFixer#prepareForDesignView(GenElement, String, IXml)
	 */
	public boolean prepareForDesignView(GenElement genElement, String tag, IXml node) {
		// Prefers the Name input and falls back to the node's current name attribute when building
		// the sample group.
		String name = builderInputs.getString("Name", null);
		if (name==null)
			name = node.getAttribute("name");
		ControlHelperForDesignView.createRadioGroupSample(node, name, tag);
		return true;
	}
}
