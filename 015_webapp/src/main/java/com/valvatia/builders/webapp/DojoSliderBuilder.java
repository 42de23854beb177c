/*
 * Builds a Dojo slider. getAttributes folds the Width and Height inputs into the style attribute.
 * handleConstruction registers a shared helper linked object, and handleControl rewrites the
 * slider value to pass through that helper. handleControl can also add a disabled text input that
 * mirrors the value, then adds rule and label decorations on two sides driven by Top- and
 * Bottom-prefixed inputs. Whether the slider is vertical follows the dojo type, which also picks
 * the design-view image added by prepareForDesignView.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.TextInput;
import com.valvatia.builders.webapp.api.UniqueClientSideID;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.generation.GenElement;
import com.valvatia.util.GraphicalViewSubscriber;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;

public class DojoSliderBuilder extends DojoFormElementsBuilder implements GraphicalViewSubscriber.DesignViewFixer {
	
	private static final String VERTICAL_SLIDER_DIJIT = "dijit.form.VerticalSlider";
	private static final String HORIZONTAL_RULE_DIJIT = "dijit.form.HorizontalRule";
	private static final String HORIZONTAL_RULE_LABELS_DIJIT = "dijit.form.HorizontalRuleLabels";
	private static final String VERTICAL_RULE_DIJIT = "dijit.form.VerticalRule";
	private static final String VERTICAL_RULE_LABELS_DIJIT = "dijit.form.VerticalRuleLabels";
	/**
	 * This is the variable name of the helper linked object. Prefixed with the methods package, it
	 * also gives the helper's class name. The generated value expressions call its getValue
	 * method.
	 */
	private static final String HELPER_LJO_NAME = "DojoSliderHelper";
	/**
	 * These prefixes are joined to the Constants label keys, for example Top + LabelType gives
	 * TopLabelType, so each side reads its own inputs.
	 */
	private static final String TOP_PREFIX = "Top";
	private static final String BOTTOM_PREFIX = "Bottom";
	
	/**
	 * Constants used by the builder.
	 */
	public interface Constants {
		/**
		 * The label-related keys here are never read unprefixed by this class; addLabels always
		 * combines them with Top or Bottom, which is what the prefixed keys below spell out.
		 */
		public static final String Width = "Width";
		public static final String Height = "Height";
		public static final String Minimum = "Minimum";
		public static final String Maximum = "Maximum";
		public static final String ShowValue = "ShowValue";
		public static final String LabelType = "LabelType";
		public static final String LabelCount = "LabelCount";
		public static final String LabelFormat = "LabelFormat";
		public static final String CustomLabels = "CustomLabels";
		public static final String RuleSize = "RuleSize";
		public static final String RuleStyle = "RuleStyle";
		public static final String LabelSize = "LabelSize";
		public static final String LabelStyle = "LabelStyle";
		
		public static final String TopLabelType = "TopLabelType";
		public static final String TopLabelCount = "TopLabelCount";
		public static final String TopLabelFormat = "TopLabelFormat";
		public static final String TopCustomLabels = "TopCustomLabels";
		public static final String TopRuleSize = "TopRuleSize";
		public static final String TopRuleStyle = "TopRuleStyle";
		public static final String TopLabelSize = "TopLabelSize";
		public static final String TopLabelStyle = "TopLabelStyle";
		
		public static final String BottomLabelType = "BottomLabelType";
		public static final String BottomLabelCount = "BottomLabelCount";
		public static final String BottomLabelFormat = "BottomLabelFormat";
		public static final String BottomCustomLabels = "BottomCustomLabels";
		public static final String BottomRuleSize = "BottomRuleSize";
		public static final String BottomRuleStyle = "BottomRuleStyle";
		public static final String BottomLabelSize = "BottomLabelSize";
		public static final String BottomLabelStyle = "BottomLabelStyle";
		
		/**
		 * Minimum and Maximum fall back to these values when absent. NONE through CUSTOM are the
		 * accepted values of a LabelType input.
		 */
		public static final String DEFAULT_MINIMUM = "0";
		public static final String DEFAULT_MAXIMIM = "100";
		public static final String NONE = "none";
		public static final String NUMERIC = "numeric";
		public static final String PERCENT = "percent";
		public static final String CUSTOM = "custom";
	}
	
	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.DojoBuilderBase#getAttributes()
	 */
	protected IXml getAttributes() {
		IXml attributes = super.getAttributes();
		//decode width and height into style
		String width = builderInputs.getString(Constants.Width, null);
		String height = builderInputs.getString(Constants.Height, null);
		// For example, Width 200px and Height 20px give width:200px;height:20px;. An absent input
		// adds nothing, so with neither input the style is empty.
		String style = "";
		if (width != null) style += "width:" + width + ";";
		if (height != null) style += "height:" + height + ";";
		IXml styleAttr = attributes.findElement("Attribute[Name=style]");
		//if there is no style, just set it
		if (styleAttr == null) {
			IXml newStyle = attributes.addChildElement("Attribute");
			newStyle.addChildWithText("Name", "style");
			newStyle.addChildWithText("Value", style);
		}
		//if there is, append style and width
		else {
			// An existing style is kept and joined to the size rules with a semicolon. For
			// example, color:red becomes color:red;width:200px;.
			styleAttr.setText("Value", styleAttr.getText("Value") + ";" + style);
		}
		
		return attributes;
	}
	
	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.DojoFormElementsBuilder#handleConstruction()
	 */
	protected void handleConstruction() {
		// The helper is added only when the web app has no variable of that name, so every slider
		// in the model shares one helper.
		super.handleConstruction();
		
		//add the slider helper as a linked java object if it is not there yet
		if (webApp.getVariable(HELPER_LJO_NAME) == null)
			webApp.addLinkedObjectVariable(HELPER_LJO_NAME, "com.valvatia.builders.webapp.methods." + HELPER_LJO_NAME);
	}
	
	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.DojoFormElementsBuilder#handleControl(com.valvatia.webapp.Page, com.valvatia.util.IXml)
	 */
	protected void handleControl(Page page, IXml control) {
		// The base handling runs first. The code below then reads and replaces the value attribute
		// the control holds at that point.
		super.handleControl(page, control);
		
		// Only the exact vertical slider type counts as vertical; any other dojo type is laid out
		// horizontally.
		boolean vertical = VERTICAL_SLIDER_DIJIT.equals(getDojoType());
		
		String currentValue = control.getAttribute("value");
		String wrappedJava;
		if (currentValue != null && currentValue.startsWith("<%=")) {
			// A value in JSP expression form is unwrapped by dropping the first three and last two
			// characters and trimming. For example, <%= x %> gives x. Any other value, including
			// null, becomes a quoted Java literal, so null gives "null".
			wrappedJava = currentValue.substring(3, currentValue.length() - 2).trim();
		}
		else {
			wrappedJava = "\"" + currentValue + "\"";
		}
		// The rewritten value is a JSP expression that calls the helper's getValue. It passes the
		// original value and the Minimum input, which defaults to 0, rendered as a String
		// reference.
		String getValue = "<%= webAppAccess.callMethod(\"" + HELPER_LJO_NAME + ".getValue\", " + wrappedJava 
				+ ", " + generateIndirectReference(builderInputs.getString(Constants.Minimum, Constants.DEFAULT_MINIMUM), "String") + ") %>";
		control.setAttribute("value", getValue);
		
		// ShowValue defaults to true, so the mirror field is added unless it is turned off.
		if (builderInputs.getBoolean(Constants.ShowValue, true)) {
			String name = control.getAttribute("name");
			String valueInsertLocation = "TableWrapRight";
			// The mirror field, named <name>_value, goes to the right of a horizontal slider and
			// below a vertical one.
			if (vertical) valueInsertLocation = "TableWrapBelow";
			PageLocation location = PageLocationConstructor.createPageLocation(page, control);
			location = PageLocationConstructor.addInsert(location, valueInsertLocation, name + "_value");
			TextInput textInput = new TextInput(builderCall, genContext);
			textInput.setPageLocation(location);
			textInput.setValue(getValue);
			IXml htmlAttrs = XmlUtil.create("attrs");
			// The field is disabled so it only shows the value and cannot be edited. It starts
			// from the same getValue expression as the slider.
			htmlAttrs.addChildWithText("disabled", String.valueOf(Boolean.TRUE));
			textInput.setHTMLAttributes(htmlAttrs);
			textInput.invokeBuilder();
			// The unique name, built from the control name plus uid, is given to a
			// UniqueClientSideID at the same location. onchange then resolves the
			// ${MethodCall/<name>} reference to look up that element and copies the slider's first
			// callback argument into its value.
			String callBack = webApp.generateUniqueName(name + "uid");
			UniqueClientSideID id = new UniqueClientSideID(builderCall, genContext);
			id.setPageLocation(location);
			id.setName(callBack);
			id.invokeBuilder();
			control.setAttribute("onchange", "dojo.byId('" + generatePageIndirectReference("${MethodCall/" + callBack + "}", "String") + "').value=arguments[0];");
		}
		
		
		// Top decorations are added before bottom ones. Each side is skipped when its LabelType is
		// none.
		addLabels(control, vertical, TOP_PREFIX);
		addLabels(control, vertical, BOTTOM_PREFIX);
		
	}

	/**
	 * Adds the labels around the slider.
	 * @param control The dojo slider element
	 * @param vertical True if the slider is vertical
	 * @param prefix The prefix of the labels, so Top or Bottom
	 */
	protected void addLabels(IXml control, boolean vertical, String prefix) {
		// A missing LabelType means none, so that side gets no rule or labels at all.
		String labelType = builderInputs.getString(prefix + Constants.LabelType, Constants.NONE);
		if (!Constants.NONE.equals(labelType)) {
			String ruleDijit = HORIZONTAL_RULE_DIJIT;
			String ruleLabelsDijit = HORIZONTAL_RULE_LABELS_DIJIT;
			// Horizontal sliders use topDecoration or bottomDecoration, and vertical sliders use
			// leftDecoration or rightDecoration. Any prefix other than Top is treated as the
			// bottom side.
			String container = TOP_PREFIX.equals(prefix) ? "topDecoration" : "bottomDecoration";
			if (vertical) {
				ruleDijit = VERTICAL_RULE_DIJIT;
				ruleLabelsDijit = VERTICAL_RULE_LABELS_DIJIT;
				container = TOP_PREFIX.equals(prefix) ? "leftDecoration" : "rightDecoration";
			}
			
			//Add the rule
			IXml rule = XmlUtil.create("div");
			rule.setAttribute("dojoType", ruleDijit);
			rule.setAttribute("container", container);
			String style = getPageIndirectText(prefix  + Constants.RuleStyle, null);
			String size = getPageIndirectText(prefix  + Constants.RuleSize, null);
			// The size becomes a height on a horizontal slider and a width on a vertical one. For
			// example, RuleSize 10px on a horizontal slider appends ;height:10px.
			if (!StringUtil.isEmpty(size)) {
				style += (vertical ? ";width:" : ";height:") + size;
			}
			rule.setAttribute("style", style);
			
			//Add the ruleLabels
			IXml ruleLabels = XmlUtil.create("ol");
			ruleLabels.setAttribute("dojoType", ruleLabelsDijit);
			ruleLabels.setAttribute("container", container);
			style = getPageIndirectText(prefix + Constants.LabelStyle, null);
			size = getPageIndirectText(prefix + Constants.LabelSize, null);
			if (!StringUtil.isEmpty(size)) {
				style += (vertical ? ";width:" : ";height:") + size;
			}
			ruleLabels.setAttribute("style", style);
			
			// Numeric and percent labels both take their tick count from LabelCount. Only numeric
			// labels also get minimum, maximum and a number pattern, which defaults to # and gives
			// constraints {pattern:'#'}.
			if (Constants.NUMERIC.equals(labelType) || Constants.PERCENT.equals(labelType)) {
				rule.setAttribute("count", getPageIndirectText(prefix + Constants.LabelCount, null));
				ruleLabels.setAttribute("count", getPageIndirectText(prefix + Constants.LabelCount, null));
				if (Constants.NUMERIC.equals(labelType)) {
					ruleLabels.setAttribute("minimum", getPageIndirectText(Constants.Minimum, Constants.DEFAULT_MINIMUM));
					ruleLabels.setAttribute("maximum", getPageIndirectText(Constants.Maximum, Constants.DEFAULT_MAXIMIM));
					String format = getPageIndirectText(prefix + Constants.LabelFormat, "#");
					ruleLabels.setAttribute("constraints", "{pattern:'" + format + "'}");
				}
			}
			else if (Constants.CUSTOM.equals(labelType)) {
				// Custom labels come from an expression that turns the CustomLabels input into a
				// comma-separated string. The rule's tick count is the size of that string parsed
				// back into a list, so ticks and labels match. Any other label type gets only
				// container and style.
				String labels = "${Java/com.valvatia.methods.CollectionUtil.buildCommaSeparatedListString(com.valvatia.methods.CollectionUtil.getIterator(" 
					+ getIndirectInput(prefix + Constants.CustomLabels, null, "Object") + "))}";
				rule.setAttribute("count", generatePageIndirectReference("${Java/com.valvatia.util.StringUtil.parseDelimitedList(" + generateIndirectReference(labels, "Object") + ").size()}", "String"));
				ruleLabels.setAttribute("labels", generatePageIndirectReference(labels, "String"));
			}
			
			// The children are added in mirrored order: labels then rule on the top side, rule
			// then labels on the bottom.
			if (TOP_PREFIX.equals(prefix)) {
				control.addChildElement(ruleLabels);
				control.addChildElement(rule);
			}
			else {
				control.addChildElement(rule);
				control.addChildElement(ruleLabels);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.valvatia.util.GraphicalViewSubscriber.DesignViewFixer#prepareForDesignView(com.valvatia.generation.GenElement, java.lang.String, com.valvatia.util.IXml)
	 */
	public boolean prepareForDesignView(GenElement changeElement, String instance, IXml mark) {
		//add something in to mark where the data is
		IXml span = mark.addChildElement("span");
		// The span is marked with the attributes the design view uses to identify added sample
		// nodes and the generated element instance.
		span.setAttribute("_sampleDataAddedAttr", "_sampleDataAddedNode");
		span.setAttribute("_genElement", instance);
		span.setAttribute("_DragType", "Special");
		IXml img = span.addChildElement("img");
		String image = "slider.gif";
		// The image is chosen by orientation, using the same dojo type test as handleControl.
		if (VERTICAL_SLIDER_DIJIT.equals(getDojoType())) image = "slider_vertical.gif";
		img.setAttribute("src", "${WebContent}/factory/images/" + image);
		
		return false;
	}

}
