package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.Button;
import com.valvatia.builders.webapp.api.ClientJavaScript;
import com.valvatia.builders.webapp.api.ImageButton;
import com.valvatia.builders.webapp.api.Text;
import com.valvatia.builders.webapp.api.TextInput;
import com.valvatia.builders.webapp.foundation.BasePageContentInserterBuilder;
import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.methods.ControlHelperForDesignView;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.builders.webapp.pagelocation.PageLocationEntry;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.GenElement;
import com.valvatia.util.GraphicalViewSubscriber;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.util.UserLocale;

import java.awt.ComponentOrientation;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

/**
 * I am a Builder that creates an input field and, next to it, a button that
 * opens a calendar popup. The widget names are generated from the builder name.
 * <p>
 * <B>Inputs</B>
 * <UL>
 * <LI>Name - String - Used as the base name for the widgets. With name N, the
 * input field is named 'calendarInput_N', the button is named 'calendarButton_N',
 * the CJS script is named 'calendarJS_N' and the head imports 'calendarImports_N'.
 * <LI>ButtonType - String - "Text" for a text button or "Image" for an image button.
 * <LI>Label, ButtonImage, ButtonHoverImage, ButtonPressedImage, ImageAltText,
 * ImageAlignment, ButtonStyleClass - String - Appearance of the button.
 * <LI>Format - String - The format of the date. The value can be
 * null to use the preferred local format, or a format string using '%' codes
 * which is converted to a date pattern.
 * <LI>Value - String - Initial value of the input field.
 * <LI>PageLocation - Xml - The page location.
 * <LI>HtmlAttributes - IXml - Normal text input attributes.
 * <LI>LocalizedResource - String - Name of an XML variable containing
 * localized strings for the calendar. No default is supplied.
 * <LI>CalendarStyleSheet - String - The style sheet used by the calendar.
 * </UL>
 */
public class CalendarPickerBuilder extends BaseWebAppControlBuilder implements GraphicalViewSubscriber.DesignViewFixer {
	/**
	 * Constants and BuilderDefinition extension for the Builder
	 */
	public interface Constants {
		/**
		 * Name of the builder
		 */
		public static final String Name = "Name";

		/**
		 * Location to insert to
		 */
		public static final String PageLocation = "PageLocation";

		/**
		 * Type of the calendar button
		 */
		public static final String ButtonType = "ButtonType";

		// inputs
		public static final String Label = "Label";
		public static final String ButtonImage = "ButtonImage";
		public static final String ButtonHoverImage = "ButtonHoverImage";
		public static final String ButtonPressedImage = "ButtonPressedImage";
		public static final String ImageAltText = "ImageAltText";
		public static final String FlatTarget = "FlatTarget";

		/**
		 * Format for the date 
		 */
		public static final String Format = "Format";

		/**
		 * Theme for the calendar
		 */
		public static final String Theme = "Theme";

		/**
		 * One or two click.
		 */
		public static final String Click = "SingleClick";

		/**
		 * Size (equivalent when coming in via a text box)
		 */
		public static final String Size = "Size";

		/**
		 * Maxlength (equivalent when coming in via a text box)
		 */
		public static final String Maxlength = "Maxlength";

		/**
		 * HTMLAttributes, same as used for a text box.
		 */
		public static final String HtmlAttributes = "HtmlAttributes";

		/**
		 * Date can be set to a default language whose format will be used
		 */
		public static final String DefaultLanguage = "DefaultLanguage";

		/**
		 * Initial value to display
		 */
		public static final String InitialValue = "Value";

		/**
		 * Horizontal orientation of the header within the calendar.
		 */
		public static final String HorizontalOrientation = "HorizontalOrientation";

		/**
		 * Constants for valid button types
		 */
		public static final String TEXT_BUTTON = "Text";
		public static final String IMAGE_BUTTON = "Image";

		public static final String ButtonStyleClass = "ButtonStyleClass";
		public static final String ImageAlignment = "ImageAlignment";
		public static final String LocalizedResource = "LocalizedResource";
		public static final String CalendarStyleSheet = "CalendarStyleSheet";
		/**
		 * Language subelement within the LocalizedResource element
		 */
		public static final String LOCALIZEDRESOURCE_LOCALINFO_LANGUAGE = "Language";

		/**
		 * Country subelement within the LocalizedResource element
		 */
		public static final String LOCALIZEDRESOURCE_LOCALINFO_COUNTRY = "Country";

	}

	// /////////// CONSTANTS ////////////////

	private static final String ATTR_ID = "id";

	/**
	 * Placeholder in the script list that is replaced by the browser specific layer script
	 */
	private static final String REPLACE_JS = "REPLACE_JS";

	private static final String ONFOCUS = "onfocus";

	/**
	 * Key used to mark whether the script imports have been created
	 */
	private static final String VALVATIA_CALENDAR_SCRIPTS_ADDED = "valvatia.calendar.scripts.added";

	private static final String IE_DIV_LAYER = "/factory/clientjavascript/wclCalendar/js/WIEDivLayer.js";
	private static final String NS_DIV_LAYER = "/factory/clientjavascript/wclCalendar/js/WNSDivLayer.js";

	private static String[] jsFiles = new String[] {
		"/factory/clientjavascript/wclCalendar/js/wcl.js",
		"/factory/clientjavascript/wclCalendar/js/WUtilities.js",
		"/factory/clientjavascript/wclCalendar/js/WClient.js",
		"/factory/clientjavascript/wclCalendar/js/WLayerFactory.js",
		"/factory/clientjavascript/wclCalendar/js/WLayerManager.js",
		"/factory/clientjavascript/wclCalendar/js/WLayer.js",
		"/factory/clientjavascript/wclCalendar/js/WDivLayer.js",
		REPLACE_JS,
		"/factory/clientjavascript/wclCalendar/js/wclCalendar.js",
		"/factory/clientjavascript/wclCalendar/js/CalendarPicker.js"
	};
	
	/**
	 * Identifier of the attribute name to store the index used to generate
	 * unique ids for the input element
	 */
	private static final String ID_INDEX_ATTR = "com.valvatia.builders.webapp.CalendarPickerBuilder.ID_INDEX_ATTR";
	
	/**
	 * Identifier of the attribute name to store the id of the target element
	 */
	private static final String ID_ELEMENT = "com.valvatia.builders.webapp.CalendarPickerBuilder.ID_ELEMENT_NAME";

	/**
	 * Expression for calling the getInputID method
	 */
	private static final String GET_INPUT_ID_EXPR = "<%= com.valvatia.builders.webapp.CalendarPickerBuilder.getInputID(webAppAccess) %>";
	
	/**
	 * Expression for calling the getButtonID method
	 */
	private static final String GET_BUTTON_ID_EXPR = "<%= com.valvatia.builders.webapp.CalendarPickerBuilder.getButtonID(webAppAccess) %>";
	
	/**
	 * Expression for the name of the calendar script variable
	 */
	private static final String GET_DC_ID_EXPR = "<%= com.valvatia.builders.webapp.CalendarPickerBuilder.getInputID(webAppAccess) + \"_dc\" %>";
	
	/**
	 * Method to return the pattern
	 */
	private static final String GET_DATE_PATTERN_EXPR = "<%= com.valvatia.builders.webapp.CalendarPickerBuilder.getPattern(webAppAccess) %>";

	/**
	 * These fields keep state from doBuilderCall for prepareForDesignView.
	 */
	private String buttonType;
	private String imageButtonImage;

	// /////////// BUILDER ////////////////

	public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs, PageLocation pageLocation) {
		String name = builderInputs.getString(Constants.Name, null);
		String label = builderInputs.getString(Constants.Label, "...");
		// Any value other than IMAGE_BUTTON produces a text button.
		buttonType = builderInputs.getString(Constants.ButtonType, Constants.TEXT_BUTTON);
		String format = parseDataFormat(builderInputs.getString(Constants.Format, null));		
		String value = builderInputs.getString(Constants.InitialValue, null);
		String imageAlignment = builderInputs.getString(Constants.ImageAlignment, null);
		String imageAltText = builderInputs.getString(Constants.ImageAltText, null);
		String buttonStyleClass = builderInputs.getString(Constants.ButtonStyleClass, null);		
		String localizedResource = builderInputs.getString(Constants.LocalizedResource, null);
		IXml htmlAttributes = builderInputs.getXml(Constants.HtmlAttributes, null);
		String calendarStyleSheet = builderInputs.getString(Constants.CalendarStyleSheet, "/factory/clientjavascript/wclCalendar/css/WclBaseSkinCSS.css");

		// The generated output depends on the style sheet file.
		genContext.addDependency("File", calendarStyleSheet);

		String phase = genContext.getGenerationPhase();
		if ("Construction".equals(phase)) {
			// Nothing is generated in Construction. The call is only deferred and does its work
			// when the PostConstruction phase runs.
			genContext.deferBuilderCall("PostConstruction", builderCall);
		} else if ("PostConstruction".equals(phase)) {
			String elementID = null;
			// use the id of the target element, if it has one, as the input id
			Collection<PageLocationEntry> locations = pageLocation.getLocations();
			// only when there is exactly one location
			if (locations.size() == 1) {
				PageLocationEntry entry = locations.iterator().next();
				IXml location = entry.getLocation();
				elementID = location.getAttribute(ATTR_ID);
				// An empty id counts as no id, so a generated id is used instead.
				if (elementID != null && elementID.length() == 0) {
					elementID = null;
				}
				if (elementID != null) {
					if (elementID.startsWith("<%=")) {
						// An id given as a "<%= ... %>" expression is stripped to its inner Java
						// expression and passed unevaluated into the generated call. A plain id
						// such as start is quoted, becoming the Java literal "start".
						elementID = elementID.substring(3, elementID.length() - 2);
					} else {
						elementID = StringUtil.strcat("\"", elementID, "\"");
					}
				}
			}
			
			// the text field to hold the date
			TextInput txtInput = new TextInput(builderCall, genContext);
			txtInput.setPageLocation(pageLocation);
			txtInput.setValue(value);
			// With no builder name, the bare prefix is used as the widget name.
			txtInput.setName(createName("calendarInput", name));

			if (htmlAttributes == null) {
				htmlAttributes = XmlUtil.create("HTMLAttributes");
			} else {
				// The input is cloned so that adding the id and onfocus children does not change
				// the builder input itself.
				htmlAttributes = htmlAttributes.cloneElement();
			}
			
			// When the target element has its own id, that id is used through updateID, so no id
			// attribute is added here.
			if (elementID == null) {
				addHTMLAttribute(htmlAttributes, ATTR_ID, GET_INPUT_ID_EXPR);
			}
			
			// Focusing the input hides the calendar. The variable name is the input id plus "_dc",
			// which matches the var declared in generateCalendarScript.
			addHTMLAttribute(htmlAttributes, ONFOCUS, GET_DC_ID_EXPR + ".setVisible(false);");
			
			txtInput.setHTMLAttributes(htmlAttributes);
			
			txtInput.invokeBuilder();

			// the button that shows the calendar
			PageLocation calButtonLocation = PageLocationConstructor.addInsert(pageLocation, "After", createName("cjsButton", name));
			IXml buttonAttributes = XmlUtil.create("HTMLAttributes");
			addHTMLAttribute(buttonAttributes, ATTR_ID, GET_BUTTON_ID_EXPR);
			
			// A style class replaces the default margin style for image buttons.
			if (!StringUtil.isEmpty(buttonStyleClass)) {
				addHTMLAttribute(buttonAttributes, "class", buttonStyleClass);
			} else if (Constants.IMAGE_BUTTON.equals(buttonType)) {
				// default spacing for image buttons
				addHTMLAttribute(buttonAttributes, "style", "margin-bottom: 0px; margin-left: 1px;");				
			}
			
			// Alignment and alt text apply only to image buttons.
			if (!StringUtil.isEmpty(imageAlignment) && Constants.IMAGE_BUTTON.equals(buttonType)){
				addHTMLAttribute(buttonAttributes, "align", imageAlignment);
			}

			if (!StringUtil.isEmpty(imageAltText) && Constants.IMAGE_BUTTON.equals(buttonType)) {
				addHTMLAttribute(buttonAttributes, "alt", imageAltText);
			}
			
			if (Constants.IMAGE_BUTTON.equals(buttonType)) {
				ImageButton cb = new ImageButton(builderCall, genContext);
				cb.setName(createName("calendarButton", name));
				cb.setPageLocation(calButtonLocation);
				// The image is kept in a field so that prepareForDesignView can show it.
				imageButtonImage = builderInputs.getString(Constants.ButtonImage, null);
				cb.setImage(imageButtonImage);
				cb.setHoverImage(builderInputs.getString(Constants.ButtonHoverImage, null));
				cb.setPressedImage(builderInputs.getString(Constants.ButtonPressedImage, null));
				cb.setActionType("script");
				cb.setScript(GET_DC_ID_EXPR + ".setVisible(true);");
				cb.setHTMLAttributes(buttonAttributes);
				cb.invokeBuilder();
			} else {
				Button cb = new Button(builderCall, genContext);
				cb.setPageLocation(calButtonLocation);
				cb.setName(createName("calendarButton", name));
				cb.setLabel(label);
				cb.setActionType("script");
				cb.setScript(GET_DC_ID_EXPR + ".setVisible(true);"); 
				cb.setHTMLAttributes(buttonAttributes);

				cb.invokeBuilder();
			}
			
			//the CJS used to show the calendar
			ClientJavaScript scpt = new ClientJavaScript(builderCall, genContext);
			// The script goes in before the input so that, when the page renders,
			// generateCalendarScript runs updateID first and the input and button id expressions
			// that follow read the same request attributes.
			PageLocation scriptLocation = PageLocationConstructor.addInsert(pageLocation, "Before", "");
			scpt.setName(createName("calendarJS", name));
			scpt.setScriptSourceType("Explicit");
			scpt.setPageLocation(scriptLocation);

			if (localizedResource == null) {
				// A missing resource becomes the Java literal null in the generated call, and a
				// given name becomes a quoted string.
				localizedResource = "null";
			} else {
				localizedResource = StringUtil.strcat("\"", localizedResource, "\"");
			}

			// The format is turned into an indirect reference so it can be placed inside the
			// generated call.
			// The default pattern is already a JSP expression: its Java goes into the call as is.
			format = GET_DATE_PATTERN_EXPR.equals(format) ? getJavaFromJSP(format) : webApp.generateIndirectReference(format, "String"); 
			
			// A null elementID is concatenated as the text "null", so the five-argument overload
			// receives null and generates an index-based id.
			scpt.setScript(	"<%= com.valvatia.builders.webapp.CalendarPickerBuilder.generateCalendarScript(webAppAccess, " 
				+ format + ", "		
				+ localizedResource + ", "
				+ "\"" + calendarStyleSheet + "\", " 
				+ elementID
				+ ") %>");
			scpt.invokeBuilder();

			Iterator pages = pageLocation.getPages().iterator();
			while (pages.hasNext()) {
				Page page = (Page) pages.next();
				// The page property ensures the head imports are added once per page, even when
				// several pickers share the page.
				String scriptsAdded = (String) page.getProperty(VALVATIA_CALENDAR_SCRIPTS_ADDED);
				if (!"true".equals(scriptsAdded)) {
					page.putProperty(VALVATIA_CALENDAR_SCRIPTS_ADDED, "true");

					// the script imports
					String pageName = page.getName();

					PageLocation childLoc = new BasePageContentInserterBuilder.InHeadPageLocation(webApp, pageName, "");
					Text scriptlet1 = new Text(builderCall, genContext);
					scriptlet1.setPageLocation(childLoc);

					scriptlet1.setText("<%= com.valvatia.builders.webapp.CalendarPickerBuilder.generateJSImports(webAppAccess, " + "\"" + calendarStyleSheet + "\"" + ") %>");
					scriptlet1.setName(createName("calendarImports", name));
					scriptlet1.invokeBuilder();
				}
			}
		}
	}

	/**
	 * Joins the prefix and the builder name, or returns the prefix if there is no builder name
	 */
	private String createName(String prefix, String builderName) {
		String name = null;
		if (builderName == null) {
			name = prefix;
		} else {
			name = StringUtil.strcat(prefix, "_", builderName);
		}

		return name;
	}


	/**
	 * Helper to add text under the specified element name
	 */
	private void addHTMLAttribute(IXml attributes, String name, String value) {
		IXml attr = attributes.addChildElement(name);
		attr.setText(value);		
	}

	/**
	 * Convert a date format using '%' codes to a date pattern
	 * @param dateFormatString date format, possibly using '%' codes
	 * @return the date pattern
	 */
	public String parseDataFormat(String dateFormatString) {
		// With no format, the JSP expression is used, so the user's locale short pattern is
		// computed at request time.
		if (dateFormatString == null){
			//return the pattern for the default language
			return GET_DATE_PATTERN_EXPR;
		}		
		// Tokens are split on '%', '/' and ':'. Each is looked up in formatMappings, and unmapped
		// or empty results are dropped. The rest are joined with "/". For example, "%m/%d/%Y"
		// becomes "M/dd/yyyy". A token with other separators attached, such as "d-", is dropped.
		if (dateFormatString.indexOf("%") != -1) { //if the format uses '%' codes
			StringTokenizer tokenizer = new StringTokenizer(dateFormatString, "%/:"); 
			StringBuffer dateFormat = new StringBuffer();
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				String converted = (String)formatMappings.get(token);
				if ((converted != null) && (converted.length() > 0)) {
					if (dateFormat.length() > 0) {
						dateFormat.append("/");									
					}
					dateFormat.append(converted);
				}
			}
			dateFormatString = dateFormat.toString();
		}
		// A format without '%' is returned unchanged and used as a date pattern.
		return dateFormatString;
	}

	//convert '%' format codes to date pattern parts
	private static HashMap formatMappings = new HashMap();
	
	static {
		// unmappable format codes convert to ""
		formatMappings.put("A", "");  // locale's full weekday name
		formatMappings.put("m", "M");  // month as a decimal number
		formatMappings.put("b", "MM");  // locale's abbreviated month name
		formatMappings.put("B", "MM");  // locale's full month name
		formatMappings.put("e", "d");  // day of the month as a decimal number
		formatMappings.put("d", "dd");  // day of the month as a decimal number
		formatMappings.put("I", "");  // hour (12-hour) as a decimal number
		formatMappings.put("H", "");  // hour (24-hour) as a decimal number
		formatMappings.put("l", "");  // hour (12-hour) as a decimal number 1-12
		formatMappings.put("k", "");  // hour (24-hour) as a decimal number 0-23
		formatMappings.put("M", "");  // minute as a decimal number
		formatMappings.put("j", "d");  // day of the year as a decimal number 001-366
		formatMappings.put("p", "");  // localized equivalent to "AM" or "PM"
		formatMappings.put("S", "");  // second as a decimal number
		formatMappings.put("U", "MM");  // week number of the year as a decimal 00-53 (Sunday)
		formatMappings.put("y", "yy");  // two-digit year
		formatMappings.put("Y", "yyyy");  // year with century as a four digit decimal number
	}

	/**
	 * Get the CJS string that can be written out to an HTML file. This script
	 * instantiates the CalendarPicker object for the input element that will
	 * receive the date values
	 * 
	 * @param webAppAccess the webapp access object
	 * @param format the date pattern
	 * @param resourceVariableName the name of the variable containing the resource for the 
	 * localized strings. Not defaulted.
	 * @param styleSheet the style sheet of the calendar
	 */
	public static String generateCalendarScript(WebAppAccess webAppAccess, String format, String resourceVariableName, String styleSheet) {
		return generateCalendarScript(webAppAccess, format, resourceVariableName, styleSheet, null);
	}

	
	public static String generateCalendarScript(WebAppAccess webAppAccess, String format, String resourceVariableName, String styleSheet, String elementID) {
		// This must run before any getInputID call below, because it decides whether the element
		// id or a fresh index is used for this picker.
		updateID(webAppAccess, elementID);
		
		StringBuffer script = new StringBuffer();
		
		// The declared "<id>_dc" variable is what the onfocus handler and the button script call
		// setVisible on.
		script.append("var ");
		script.append(getInputID(webAppAccess));
		script.append("_dc = ");
		script.append("CalendarPicker('");
		script.append(getInputID(webAppAccess));
		script.append("', '");
		script.append(getResourceString(webAppAccess, resourceVariableName, "MONTH_NAMES"));
		script.append("', '");
		script.append(getResourceString(webAppAccess, resourceVariableName, "DAY_NAMES"));
		script.append("', '");
		script.append(getWeekendDays(webAppAccess, resourceVariableName));
		script.append("', '");
		script.append(format);
		script.append("', ");
		script.append(isLTR(webAppAccess));
		script.append(", '");
		script.append(webAppAccess.getURLMapper().getStaticContentURL("/factory/clientjavascript/wclCalendar/images", null));
		script.append("', '");
		script.append(getResourceString(webAppAccess, resourceVariableName, "CLOSE"));
		script.append("', '");
		script.append(getResourceString(webAppAccess, resourceVariableName, "PREVIOUS_MONTH"));
		script.append("', '");
		script.append(getResourceString(webAppAccess, resourceVariableName, "NEXT_MONTH"));
		script.append("', '");
		script.append(getResourceString(webAppAccess, resourceVariableName, "OK"));
		script.append("', '");
		script.append(getResourceString(webAppAccess, resourceVariableName, "CANCEL"));
		script.append("', '");
		script.append(webAppAccess.getURLMapper().getStaticContentURL(styleSheet, null));
		script.append("');");
		
		return script.toString();
	}

	/**
	 * Get a string of imports that can be written out to an HTML file.
	 * This string references the CSS file and the calendar script files.
	 * 
	 * @param webAppAccess the webapp access object
	 * @param calendarStyleSheet the style sheet of the calendar
	 * @return the string for the script and link imports
	 */
	public static String generateJSImports(WebAppAccess webAppAccess, String calendarStyleSheet) {
		getInputID(webAppAccess);
		
		StringBuffer script = new StringBuffer();
		 
		script.append("<link rel=\"stylesheet\" type=\"text/css\" ");
		script.append("href='");
		script.append(webAppAccess.getURLMapper().getStaticContentURL(calendarStyleSheet, null));
		script.append("' >\n");
		
		for (int i = 0; i < jsFiles.length; i++) {
			String fileName = jsFiles[i];
			// The REPLACE_JS slot is swapped for the browser-specific layer file. Keeping it in
			// list position makes that file load between WDivLayer.js and wclCalendar.js.
			if (fileName.endsWith(REPLACE_JS)) {
				// swap the JS file based on the browser type
				if("MSIE".equals(webAppAccess.getRequestData().getBrowserType())) {
					fileName = IE_DIV_LAYER;
				} else {
					fileName = NS_DIV_LAYER;
				}
			}
			
			script.append("<script type=\"text/javascript\" ");
			script.append("src='");			
			script.append(webAppAccess.getURLMapper().getStaticContentURL(fileName, null));
			
			script.append("' > </script>\n");
		}
		
		return script.toString();
	}
	
	/**
	 * get value specified in the input resource xml element if available and then fallback to the message 
	 * resource file if the value is not specified in the input resource xml element
	 * 
	 * @param webAppAccess
	 * @param resourceVariableName
	 * @param key
	 * @return String
	 */
	public static String getResourceString(WebAppAccess webAppAccess, String resourceVariableName, String key) {
		String text = null;
		
		if (resourceVariableName != null) {
			if (webAppAccess.getWebApp().getVariable(resourceVariableName) != null) {
				IXml resData = webAppAccess.getVariables().getXml(resourceVariableName);
				if (resData != null) {				
					text = resData.getText(key);
				}
			}
		}
		
		// An empty value from the resource variable is treated like a missing one and falls back
		// to the message file.
		if (text == null || text.length() == 0) {
			// check to see if the locale is set by the user
			webAppAccess.getHttpServletRequest();
			Locale locale = UserLocale.getCurrentLocale(webAppAccess);
			if (locale != null) {
				// The user's locale is used when one is set. Otherwise the message file's default
				// lookup is used.
				text = Messages.getString(locale, "CalendarPickerBuilder." + key);
			} else {
				text = Messages.getString("CalendarPickerBuilder." + key);
			}
		}
		return text;
	}
	
	/**
	 * Get a string indicating the weekend days. The string contains
	 * digits separated by the OR (|) character, "0|6" if none is configured.
	 */
	public static String getWeekendDays(WebAppAccess webAppAccess, String resourceVariableName) {
		String weekendDays = getResourceString(webAppAccess, resourceVariableName, "WEEKEND_DAYS");
		weekendDays = StringUtil.normalize(weekendDays);
		// When normalize yields null, "0|6" is returned.
		return weekendDays != null ? weekendDays : "0|6";
	}
	
	/**
	 * 
	 * @return String the short date pattern for the user's locale
	 */
	public static String getPattern(WebAppAccess webAppAccess){
		//get the preferred locale of the user
		Locale locale = UserLocale.getCurrentLocale(webAppAccess);
	 	//get the common short date format from locale
		SimpleDateFormat df = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, locale);
		//return the pattern for the default language
		return df.toPattern();
	}

	/**
	 *
	 * Indicates whether the browser should render LTR (left to right) or
	 * RTL (right to left).
	 * 
	 * @return true if LTR, false otherwise
	 */
	public static boolean isLTR(WebAppAccess webAppAccess) {
		//get the preferred locale of the user
		Locale locale = UserLocale.getCurrentLocale(webAppAccess);
		
		// The text direction comes from the user's locale. The calendar header is laid out right
		// to left when the locale is not left to right.
		return ComponentOrientation.getOrientation(locale).isLeftToRight(); 
	}
	
	/**
	 * Update the ID used for this instance of the Builder. This should be
	 * called for each instance of the builder and the resulting ID's should
	 * be used to generate the ID's referenced by the input field and the 
	 * popup dialog script.
	 */
	public static void updateID(WebAppAccess webAppAccess) {
		updateID(webAppAccess, null);
	}
	
	/**
	 * Update the ID used for this instance of the Builder. This should be
	 * called for each instance of the builder and the resulting ID's should
	 * be used to generate the ID's referenced by the input field and the 
	 * popup dialog script.
	 * 
	 * @param elementID the id of the element where the Builder is used 
	 * 		or null to generate a new index based ID.
	 * 
	 * @see #getInputID
	 */
	public static void updateID(WebAppAccess webAppAccess, String elementID) {
		HttpServletRequest request = webAppAccess.getHttpServletRequest();
		
		if (elementID != null) {
			request.setAttribute(ID_ELEMENT, elementID);
		} else {
			// Each picker without an element id advances the per-request index, which starts from
			// the request's hashCode. For example, a hashCode of 255 gives index 256, rendered
			// later as hex "100".
			Integer ixObj = (Integer) request.getAttribute(ID_INDEX_ATTR);
			if (ixObj == null) {
				ixObj = new Integer(request.hashCode());
			}
		
			int i = ixObj.intValue();
			// Incrementing past Integer.MAX_VALUE wraps to a negative number. toHexString still
			// gives an unsigned hex string.
			request.setAttribute(ID_INDEX_ATTR, new Integer(++i));
			// Clearing the element id keeps a previous picker's element id from being reused by
			// this one.
			request.removeAttribute(ID_ELEMENT);
		}
	}
	
	/**
	 * Get the ID for the text input field. This should have been updated
	 * by a previous call to the {@link #updateID} method.
	 */
	public static String getInputID(WebAppAccess webAppAccess) {
		return getID(webAppAccess, "");
	}
	
	/**
	 * Get the ID for the popup button. This should have been updated
	 * by a previous call to the {@link #updateID} method.
	 */
	public static String getButtonID(WebAppAccess webAppAccess) {
		return getID(webAppAccess, "button_Calendar_");
	}

	/**
	 * Generate an ID based on the specified prefix, the unique key of the
	 * Web App and the element id or index. This should have been updated
	 * by a previous call to the {@link #updateID} method.
	 */
	private static String getID(WebAppAccess webAppAccess, String pfx) {
		HttpServletRequest request = webAppAccess.getHttpServletRequest();
		
		String val = (String) request.getAttribute(ID_ELEMENT);
		// The element id is returned as-is only for the input id. The button id always gets the
		// prefix and the Web App key, even when an element id is set.
		if ((val != null) && (pfx.length() == 0)) {
			return val;
		}
		
		if (val == null) {
			Integer ix = (Integer) request.getAttribute(ID_INDEX_ATTR);
			if (ix == null) {
				// If updateID was never called in this request, the index is taken as 0.
				ix = new Integer(0);
			}
			val = Integer.toHexString(ix.intValue());

		}

		
		// For example, prefix "button_Calendar_", key "app" and index 256 give
		// "button_Calendar_app100".
		return StringUtil.strcat(pfx, getUniqueKey(webAppAccess), val);
	}


	/**
	 * Get some kind of identifier for the Web App that will help prevent
	 * collisions when the page is used by multiple Apps.
	 */
	private static String getUniqueKey(WebAppAccess webAppAccess) {
		WebApp webApp = webAppAccess.getWebApp();
		String name = webApp.getUniqueKey();
		name = StringUtil.getSafeXMLName(name);
		
		// Verify we have no invalid characters since this can be problematic in
		// building the resulting ID
		StringBuffer cleanName = new StringBuffer(name.length());
		for (int i=0; i<name.length(); i++) {
			char c = name.charAt(i);
			// Characters that are not Java identifier parts become '_', so the id can also name
			// the generated "<id>_dc" JavaScript variable.
			if (!Character.isJavaIdentifierPart(c)) {
				c = '_';
			}
			cleanName.append(c);
		}
		
		return cleanName.toString();
	}
	
	/**
	 * Modifies the actual design view of the builder
	 * 
	 */
	public boolean prepareForDesignView(GenElement genElement, String tag, IXml node) {
		// Only image buttons get a sample image, placed in the first "a" child of the parent if
		// there is one and otherwise in the parent itself.
		if ( "Image".equals(buttonType) ) {
			List nodes = node.getParentElement().getChildren("a");
			if ( nodes.size() > 0 )
				ControlHelperForDesignView.createImageSample((IXml)nodes.get(0), imageButtonImage);
			else
				ControlHelperForDesignView.createImageSample(node.getParentElement(), imageButtonImage);
		}
		// Returning false leaves the rest of the design view processing unchanged.
		return false;
	}
}
