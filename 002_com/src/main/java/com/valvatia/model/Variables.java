package com.valvatia.model;

import com.valvatia.common.Variable;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.IXml;
import com.valvatia.util.Message;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * General wrapper for setting and getting variables.
 *
 */
public class Variables implements IVariables {

	private IVariablesAccess variables;
	/**
	 * Shared zero returned by getNumber for null values; each typed getter converts it, for
	 * example getDouble gives 0.0.
	 */
	private static Number emptyNumber = new Integer(0);
	
	/**
	 * Constructor.
	 * @param variables access to underlying variables
	 */
	public Variables(IVariablesAccess variables) {
		this.variables = variables;
	}
	
	/**
	 * Get an integer variable.
	 * @param name name of the variable
	 */
	public int getInt(String name) {
		// Throws VariableNotFoundException if the name is unknown; a non-Number value causes
		// ClassCastException.
		return getNumber(name).intValue();
	}
	
	/**
	 * Set an integer variable.
	 * @param name name of the variable
	 * @param value value of the variable to set
	 */
	public void setInt(String name, int value) {
		// A new variable is created with TYPE_INTEGER; an existing one keeps its declared type and
		// only gets an Integer value.
		Variable variable = variables.getVariable(name);
		if (variable == null) {
			variable = new Variable(name, null, Variable.TYPE_INTEGER);
			variable.setValue(new Integer(value));
			variables.addVariable(variable);
		}
		else {
			variable.setValue(new Integer(value));
		}
		
	}
	
	/**
	 * Get a long variable.
	 * @param name name of the variable
	 */
	public long getLong(String name) {
		return getNumber(name).longValue();
	}
	
	/**
	 * Set a long variable.
	 * @param name name of the variable
	 * @param value value of the variable to set
	 */
	public void setLong(String name, long value) {
		// A new variable is created with TYPE_LONG; an existing one keeps its type and gets a Long
		// value.
		Variable variable = variables.getVariable(name);
		if (variable == null) {
			variable = new Variable(name, null, Variable.TYPE_LONG);
			variable.setValue(new Long(value));
			variables.addVariable(variable);
		}
		else {
			variable.setValue(new Long(value));
		}
		
	}
	
	/**
	 * Get a double variable.
	 * @param name name of the variable
	 */
	public double getDouble(String name) {
		return getNumber(name).doubleValue();
	}
	
	/**
	 * Set a double variable.
	 * @param name name of the variable
	 * @param value value of the variable to set
	 */
	public void setDouble(String name, double value) {
		// A new variable is created with TYPE_DOUBLE; an existing one keeps its type and gets a
		// Double value.
		Variable variable = variables.getVariable(name);
		if (variable == null) {
			variable = new Variable(name, null, Variable.TYPE_DOUBLE);
			variable.setValue(new Double(value));
			variables.addVariable(variable);
		}
		else {
			variable.setValue(new Double(value));
		}
	}
	
	/**
	 * Get a float variable.
	 * @param name name of the variable
	 */
	public float getFloat(String name) {
		return getNumber(name).floatValue();
	}
	
	/**
	 * Set a float variable.
	 * @param name name of the variable
	 * @param value value of the variable to set
	 */
	public void setFloat(String name, float value) {
		// A new variable is created with TYPE_FLOAT; an existing one keeps its type and gets a
		// Float value.
		Variable variable = variables.getVariable(name);
		if (variable == null) {
			variable = new Variable(name, null, Variable.TYPE_FLOAT);
			variable.setValue(new Float(value));
			variables.addVariable(variable);
		}
		else {
			variable.setValue(new Float(value));
		}
	}
	
	/**
	 * Get a boolean variable.
	 * @param name name of the variable
	 */
	public boolean getBoolean(String name) {
		// A null value reads as false; an unknown name throws, and a non-Boolean value causes
		// ClassCastException.
		boolean value = false;
		Object obj = getVariableValue(name);
		if (obj != null) {
			value = ((Boolean)obj).booleanValue();
		}
		return value;
	}
	
	/**
	 * Set a boolean variable.
	 * @param name name of the variable
	 * @param value value of the variable to set
	 */
	public void setBoolean(String name, boolean value) {
		// A new variable is created with TYPE_BOOLEAN; an existing one keeps its type.
		Variable variable = variables.getVariable(name);
		if (variable == null) {
			variable = new Variable(name, null, Variable.TYPE_BOOLEAN);
			variable.setValue(new Boolean(value));
			variables.addVariable(variable);
		}
		else {
			variable.setValue(new Boolean(value));
		}
	}
	
	/**
	 * Get a String variable.
	 * @param name name of the variable
	 */
	public String getString(String name) {
		// Precondition: the value is a String or null; any other type causes ClassCastException.
		String value = (String)getVariableValue(name);
		return value;
	}
	
	/**
	 * Set a String variable.
	 * @param name name of the variable
	 * @param value value of the variable to set
	 */
	public void setString(String name, String value) {
		setObject(name, value, Variable.TYPE_STRING);
	}
	
	/**
	 * Get an XML variable.
	 * @param name name of the variable
	 */
	public IXml getXml(String name) {
		// The value must be a TaggedData, not just any IXml; other implementations cause
		// ClassCastException.
		TaggedData value = (TaggedData)getVariableValue(name);
		return value;
	}
	
	/**
	 * Set an XML variable.
	 * @param name name of the variable
	 * @param value value of the variable to set
	 */
	public void setXml(String name, IXml value) {
		setObject(name, value, Variable.TYPE_XML_DATA);
	}
	
	/**
	 * Get an Object variable.
	 * @param name name of the variable
	 */
	public Object getObject(String name) {
		return getVariableValue(name);
	}
	
	/**
	 * Set an Object variable.
	 * @param name name of the variable
	 * @param value value of the variable to set
	 */
	public void setObject(String name, Object value) {
		setObject(name, value, Variable.TYPE_OBJECT);
	}
	
	/**
	 * Returns an iterator for all available variables
	 * @return iterator for all names
	 */
	public Iterator getIterator() {
		// Names are copied into a new list, so the iterator does not reflect later additions.
		List list = variables.getVariables();
		List nameList = new Vector();
		
		Iterator variablesIterator = list.iterator();
		while (variablesIterator.hasNext()) {
			IVariable variable = (IVariable)variablesIterator.next();
			String strName = variable.getName();
			nameList.add(strName);
		}		
		return nameList.iterator();
	}
	
	/**
	 * Retrieve a Variable from the Variables collection using the variable name.
	 * @param name The name of the Variable to retrieve
	 * @return IVariable The variable retrieved from the Variables collection
	 */
	public IVariable getVariable(String name) {
		return variables.getVariable(name);
	}
	
	/**
	 * Returns a string representation for the variables
	 * @return a string with all the values
	 */
	public String toString() {
		List list = variables.getVariables();
		StringBuffer buffer = new StringBuffer();
		Iterator it = list.iterator();
		while (it.hasNext()) {
			Variable variable = (Variable) it.next();
			// Entries are separated by a blank line: "a: 1\n\nb: x\n\n".
			buffer.append(variable.getName()).append(": ").append(variable.getValue()).append("\n\n");
		}
		return buffer.toString();
	}
	
	/**
	 * Set a variable.
	 * @param name name of the variable
	 * @param value value of the variable to set
	 * @param strType the type of the variable
	 */
	private void setObject(String name, Object value, String strType) {
		
		// The type only takes effect when the variable is created; setting an existing name
		// replaces its value but not its type.
		Variable variable = variables.getVariable(name);
		
		if (variable == null) {
			variable = new Variable(name, null, strType);
			variable.setValue(value);
			variables.addVariable(variable);
		}
		else {
			variable.setValue(value);
		}
	}


	/**
	 * Get a number variable.
	 * @param name name of the variable
	 */
	private Number getNumber(String name) {
		// Null values become zero, but an unknown name still throws from getVariableValue.
		Number value = (Number)getVariableValue(name);
		if (value != null) {
			return value;
		}
		return emptyNumber;
	}
	
	/**
	 * Get the value of the variable
	 * @param name variable name
	 * @return value of the variable
	 */
	private Object getVariableValue(String name) {
		Object value = null;
		// A variable whose value is null returns null; only a missing variable throws.
		Variable variable = variables.getVariable(name);
		if (variable != null) {
			value = variable.getValue();
			return value;
		}
		String msg = Message.format(ModelRes.res(),"VARIABLE_NOT_FOUND",name);
		throw new VariableNotFoundException(msg);
	}

}
