/*
 * Generates value-assignment code for simple variables, addressing each one by its leaf name.
 * Saving containers or pages and extending a parent data source are not supported and throw
 * UnsupportedOperationException with a localized message.
 */
package com.valvatia.builders.webapp.pageautomation.content;

public class SimpleVariableDataSourceManager extends WebAppDataSourceManager {
	/**
	 * For a leaf named "count" and valueStr "x", the buffer gets
	 * runtime.setValueFromString("count", x); with valueStr inserted as a code expression.
	 */
	protected void addAssignmentCode(
			Leaf leaf,
			StringBuffer buffer,
			String dataRootName,
			String valueStr)
		{
			// the dataRootName is not used at this time.
		buffer.append("runtime.setValueFromString(\"");
			buffer.append(leaf.getName());
			buffer.append("\", ");
			buffer.append(valueStr);
			buffer.append(");\n");
		}

		public boolean addDataSaveCode(
			Container container,
			CodeGenerationContext context,
			String dataRootName,
			String requestInputsSuffix)
		{
			throw new UnsupportedOperationException(Messages.getString("SimpleVariableDataSourceManager.SimpleVariableCodeGenerator_trying_to_process_a_Container._4")); //$NON-NLS-1$
		}
		public boolean constructSaveDataMethod(
			PageReference pageReference,
			CodeGenerationContext context,
			String postSaveAction)
		{
			throw new UnsupportedOperationException(Messages.getString("SimpleVariableDataSourceManager.SimpleVariableCodeGenerator_trying_to_process_a_PageReference._5")); //$NON-NLS-1$
		}
		public String extendParentDataSource(
			String parentDataSource,
			String dataSourceExtension)
		{
			throw new UnsupportedOperationException(Messages.getString("SimpleVariableDataSourceManager.SimpleVariableCodeGenerator_trying_to_extend_a_parent_Data_Source._6")); //$NON-NLS-1$
		}

}
