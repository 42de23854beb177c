/*
 * Reworks client JavaScript text before it is placed in a JSP.
 */
package com.valvatia.builders.webapp.client;

import com.valvatia.builders.webapp.ClientJavaScriptBuilder;
import com.valvatia.util.StringUtil;

public class ClientClientJavaScriptBuilder extends ClientJavaScriptBuilder
{
	private static final String DOUBLE_QUOTE = "\"";

	protected String prepareJavascriptCodeForJsp(String javascript)
	{
	    // Only a value that both starts and ends with a double quote is unwrapped and later
	    // rewrapped. Between those steps, escaped quotes become plain quotes and line breaks
	    // become the two characters backslash and n.
	    boolean enclosingDoubleQuotes = javascript.startsWith(DOUBLE_QUOTE) && javascript.endsWith(DOUBLE_QUOTE);
	    if (enclosingDoubleQuotes)
	    	javascript = javascript.substring(1, javascript.length() - 1);
	    javascript = StringUtil.replace(javascript, "\\\"", "\"");
	    
		javascript = StringUtil.replace(javascript, "\n", "\\n");

		StringUtil.replace(javascript, "\"","\\\"");
		
        if (enclosingDoubleQuotes)
        	javascript = "\"" + javascript + "\"";
		return javascript;
	}

	public Object newInstance()
	{
		return new ClientClientJavaScriptBuilder();
	}
}
