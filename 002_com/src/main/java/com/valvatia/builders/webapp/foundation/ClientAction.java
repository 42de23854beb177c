package com.valvatia.builders.webapp.foundation;

import com.valvatia.BSConfig;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.JSPSupport;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A ClientAction object represents something the client control should do when the user 
 * clicks the control.
 */

public abstract class ClientAction {
	
	public static final int QUERY_STRING = 0;
	public static final int FORM_SCRIPT = 1;
	
  protected HashMap inputMappings = new HashMap();
  /**
   * Quote used around element names and values in FORM_SCRIPT output: a single quote when
   * valvatia.alternate.action.javascript is set, otherwise a double quote.
   */
  private String JS_QUOTE = (BSConfig.getPropertyBoolean("valvatia.alternate.action.javascript"))?"'":"\"";
  private boolean ESCAPE_ARGS = BSConfig.getPropertyBoolean("valvatia.escape.form.submit.args", true);
  
  /**
   * Maps an input name to the value to set when the action runs.
   *
   */
  public void setInputMapping(String name, String value) {
	  inputMappings.put (name, value);
  	
  }
  
  public Map getMap() {
		return inputMappings;
  }
  
  /**
   * QUERY_STRING joins pairs with "&", for example a=1&b=2. FORM_SCRIPT joins statements with ";",
   * for example _els["a"].value = "1";_els["b"].value = "2". Pair order follows the HashMap and is
   * unspecified. Any other format gives an empty string.
   */
  public String getInputMapping(int format) {
  	
  	String mappingString = "";
  	
	Set entries = inputMappings.entrySet();
	Iterator it = entries.iterator();
	String sep = "";
	
	while (it.hasNext()) {
		Map.Entry entry = (Map.Entry)it.next();

		String input = (String)entry.getKey();
		String value = (String)entry.getValue();
		    
		if (format == QUERY_STRING) {

			mappingString = mappingString + sep + input + "=" + value;
			sep = "&";
			
		} else if (format == FORM_SCRIPT) {

			mappingString += sep;
					
			if (ESCAPE_ARGS && !StringUtil.isEmpty(value)) { // only escapes if property is on
				if (value.startsWith("<%=")) {
					// A JSP expression is escaped at request time: "<%= x %>" becomes "<%=
					// JSPSupport.escapeQuotedJSAttr( x ) %>", which drops the first three and last
					// two characters.
					value = "<%= JSPSupport.escapeQuotedJSAttr(" + value.substring(3,value.length()-2) + ") %>";
				} else {					
					value = JSPSupport.escapeQuotedJSAttr(value);
				}
			}
			mappingString = mappingString + "_els[" + JS_QUOTE + input + JS_QUOTE + "].value = " + JS_QUOTE + value + JS_QUOTE; 
			sep = ";";
		}
	}
  	
  	return mappingString;
  }
  
  public void addAdditionalElements(IXml element) {
  	return; // do nothing
  }
}
