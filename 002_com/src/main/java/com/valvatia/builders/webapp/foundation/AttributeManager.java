package com.valvatia.builders.webapp.foundation;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

/**
 * 
 * A class to help manage setting new and possibly duplicate attributes
 */
public class AttributeManager {

		public static final String PREPEND_NEW = "PrependNew";
		public static final String APPEND_NEW = "AppendNew";
		public static final String REPLACE = "Replace";
		public static final String SKIP = "Skip";
		public static final String IGNORE = "Ignore";
		public static final String REMOVE = "Remove";
		public static final String USE_NAME = "UseName";
		public static final String USE_EMPTY_STRING = "UseEmptyString";
		
		
		/**
		 * Set the an attribute on an element, allow existing attributes to be concatenated.
		 * 
		 * Also handle commas in the attribute name, setting the value on each named attribute.
		 * 
		 * @param IXml element - The element to add the attribute to.
		 * @param String attrName - The name of the new attribute to add.
		 * @param String attrValue - The value to add.
		 * @param String sep - The separator to use.
		 * @param String handleExisting - The handle type to use.
		 * 
		 */
		public static void setAttribute(IXml element, String attrName, String attrValue, String sep, String handleExisting) {
			setAttribute(element, attrName, attrValue, sep, handleExisting, IGNORE);
		}
	
		/**
		 * Set the an attribute on an element, allow existing attributes to be concatenated.
		 * 
		 * Also handle commas in the attribute name, setting the value on each named attribute.
		 * 
		 * @param IXml element - The element to add the attribute to.
		 * @param String attrName - The name of the new attribute to add.
		 * @param String attrValue - The value to add.
		 * @param String sep - The separator to use.
		 * @param String handleExisting - The handle type to use.
		 * @param String handleMissingValue - What to do if no value is given. The default is to 
		 * do nothing.
		 * 
		 */
		public static void setAttribute(IXml element, String attrName, String attrValue, String sep, String handleExisting, String handleMissingValue) {
			String[] attrNames;
			if (attrName == null) {
				return;
			}
			if (attrName.length() == 0) {
				return;
			}
			// Names are split only when the comma is not the first character and the name holds no
			// ${ or <% expression. Example: "class, title" sets both attributes, while ",a" stays
			// one name.
			if (attrName.indexOf(',') > 0 && 
					attrName.indexOf("$" + "{") < 0 &&
					attrName.indexOf("<" + "%") < 0) { // comma handling
				attrNames = StringUtil.tokenize(attrName,",",false);
				for (int i = 0; attrNames != null && i < attrNames.length; i++) {
					String name = attrNames[i];
					name = name.trim();
					// Each part is trimmed and handled recursively. Parts that end up empty return
					// early at the length check.
					setAttribute(element, name, attrValue, sep, handleExisting, handleMissingValue);
				}
				return;
			}
			
			if (attrValue == null || attrValue.length() == 0) {
				// A null mode, IGNORE and any unrecognised mode all leave the element untouched.
				if (handleMissingValue == null || handleMissingValue.equals(IGNORE)) {
					return;
				}
				if (handleMissingValue.equals(REMOVE)) {
					// This path returns before the HTMLWRAPPER rename below, so removing an
					// attribute never renames the element.
					element.removeAttribute(attrName);
					return;
				}
				if (handleMissingValue.equals(USE_NAME)) {
					attrValue = attrName;
				}
				else if (handleMissingValue.equals(USE_EMPTY_STRING)) {
					attrValue = "";
				}
				else {
					return;
				}
			}
			
			
			if (sep == null) sep = "";
			
			String prevValue = element.getAttribute(attrName);
			// An existing empty attribute is treated as absent and overwritten. Example with
			// previous "a", new "b" and sep " ": PrependNew gives "b a", AppendNew gives "a b",
			// Skip keeps "a", anything else gives "b".
			if (prevValue != null && prevValue.length() > 0) {
				
				if (PREPEND_NEW.equals(handleExisting)) {
					attrValue = StringUtil.strcat(attrValue, sep, prevValue);
				}
				else if (APPEND_NEW.equals(handleExisting)) {
					attrValue = StringUtil.strcat(prevValue, sep, attrValue);
				}
				else if (SKIP.equals(handleExisting)) {
					attrValue = prevValue;
				}
				else {
				//	replace is the default setting
				}
			}
			
			element.setAttribute(attrName, attrValue);
			// Any attribute actually set turns an HTMLWRAPPER element into a span.
			if (element.getName().equals("HTMLWRAPPER")) {
				element.setName("span");
			}
		}
		
}
