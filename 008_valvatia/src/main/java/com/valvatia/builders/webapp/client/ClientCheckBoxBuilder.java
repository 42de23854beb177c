/*
 * Replaces the check box builder's button-methods JSP scriptlet, so the variable is typed as
 * CheckBoxButtonMethods but holds a ClientCheckBoxButtonMethods instance loaded through
 * DynamicClassLoader.
 */
package com.valvatia.builders.webapp.client;

import com.valvatia.builders.webapp.CheckBoxBuilder;
import com.valvatia.util.StringUtil;

public class ClientCheckBoxBuilder extends CheckBoxBuilder {

	protected String buildCheckBoxButtonMethodsCode(String varName)
	{ 
		String baseClassName ="com.valvatia.builders.webapp.methods.CheckBoxButtonMethods";
		String classLoaderName = "com.valvatia.util.DynamicClassLoader";
		String className = "com.valvatia.builders.webapp.client.methods.ClientCheckBoxButtonMethods";
		String constructor = 
			"("+baseClassName+")"
			+ classLoaderName	+ ".getClassInstance(\""+className+"\")";
		// For varName "cb" this yields a scriptlet declaring cb with the fully qualified base
		// type, assigned from the cast getClassInstance call, followed by a newline.
		return StringUtil.strcat("<% " + baseClassName, " ", varName, " = ", constructor, "; %>\n");
	}
	
	public Object newInstance()
	{
		return new ClientCheckBoxBuilder();
	}
	
}
