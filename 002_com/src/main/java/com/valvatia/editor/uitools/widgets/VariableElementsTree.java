/*
 * Lists the sub-elements of a named variable's schema as tree data and writes the chosen element
 * path into the editable text field. setArgument stores the variable name or the trim flag and
 * runs initialize again.
 */
package com.valvatia.editor.uitools.widgets;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.Variable;

public class VariableElementsTree extends BAbstractSchemaTree
{

	public static final String VARNAME = "variableElementsTreeVarname";

	public static final String TRIM_PARENT = "variableElementsTreeTrim";

	private String _vname = null;

	private boolean _trimParentPath = false;
	
	protected String getSchemaTreeTitle()
	{
		return "SubElement Chooser";
	}

	protected void initialize()
	{
		super.initialize();
		textField.setEditable(true);
	}

	protected java.util.List getSchemaTreeData()
	{
		java.util.List list = new java.util.ArrayList();

		// If there is no variable name, the variable is unknown or it has no schema path, the data
		// is an empty list.
		if (_vname == null)
		{ return list; }
		Variable v = wa.getVariable(_vname);
		if (v == null || v.getSchemaPath() == null)
		{ return list; }
		String vSchemaPath = v.getSchemaPath();
		String schemaName = null;
		String _parentPath = null;
		// Splits at the first slash: "S/a/b" gives schema S and parent path "a/b"; with no slash,
		// the whole path is the schema name and the parent path is empty.
		int idx = vSchemaPath.indexOf("/");
		if (idx < 0)
		{
			_parentPath = "";
			schemaName = vSchemaPath;
		}
		else
		{
			_parentPath = vSchemaPath.substring(idx + 1);
			schemaName = vSchemaPath.substring(0, idx);
		}
		Schema waschema = wa.getSchema(schemaName);

		try
		{
			com.valvatia.xml.schema.Schema schema = waschema.getSchema();

			java.util.List elements = null;
			try
			{
				// A failure while listing sub-elements gives an empty list; any other exception,
				// such as one from getSchema, is logged and rethrown wrapped.
				elements = schema.getSubElements(_parentPath, false);
			}
			catch (Exception e)
			{
				elements = new java.util.Vector();
			}

			for (int j = 0; j < elements.size(); j++)
			{
				String element = (String) elements.get(j);
				if (_trimParentPath)
				{
                    // Removes the parent path plus one separator, so parent "a/b" turns "a/b/c"
                    // into "c"; elements shorter than that prefix are dropped.
                    if (element.length() < _parentPath.length() + 1)
                    {
                         continue;
                    }
					element = element.substring(_parentPath.length() + 1);
				}

				list.add(element);
			}

			return list;

		}
		catch (Exception e)
		{
			com.valvatia.appserver.logmanager.LogEvent.writeLogEntry(Severity.ERROR, Component.ALL, "ERROR IN WIDGET:" + e.toString());
			throw new WrappedException(e);
		}

	}

	public void updateTextField(Object[] nodes)
	{
		StringBuffer sb = new StringBuffer();

		// Skips the root at index 0 and replaces all of the field's text: [root, a, b] gives
		// "a/b".
		for (int i = 1; i < nodes.length; i++)
		{
			if (i > 1)
				sb.append("/");
			sb.append(nodes[i].toString());
		}
		textField.setSelectionStart(0);
		textField.setSelectionEnd(textField.getText().length());
		textField.replaceSelection(sb.toString());

	}

	public void setArgument(String name, Object value)
	{
		if (name.equalsIgnoreCase("variableName"))
		{
			_vname = (String) value;
			initialize();
		}
		// Only "true", in any case, sets the flag. Every name except trimParentPath also reaches
		// super.setArgument, variableName included.
		if (name.equalsIgnoreCase("trimParentPath"))
		{
			_trimParentPath = Boolean.valueOf((String) value).booleanValue();
			initialize();
		}
		else
			super.setArgument(name, value);
	}

}
