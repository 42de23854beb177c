package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.generation.BuilderCall;
import com.valvatia.webapp.WebApp;

/**
 * Provide functionality for a variable
 */
public class SimpleVariableReference extends Leaf
{
	protected String variableName;

	public SimpleVariableReference(
		WebApp webApp,
		BuilderCall builderCall,
		Container parent,
		String name,
		String type,
		String variableName)
	{
		super(webApp, builderCall, parent, name, type);
		this.variableName = variableName;
		// The data source is "Variables/" plus the variable name, not the element name.
		dataSourceOverride = "Variables/"+variableName; //$NON-NLS-1$
	}

	/**
	 * Emits runtime.setValueFromString("variableName", value). The name is quoted without
	 * escaping.
	 */
	protected void addAssignmentCode(
		StringBuffer buffer,
		String dataRootName,
		String valueStr)
	{
		// the dataRootName is not used at this time.
	buffer.append("runtime.setValueFromString(\""); //$NON-NLS-1$
		buffer.append(variableName);
		buffer.append("\", "); //$NON-NLS-1$
		buffer.append(valueStr);
		buffer.append(");\n"); //$NON-NLS-1$
	}


}
