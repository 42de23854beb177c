package com.valvatia.webapp.structures;

import com.valvatia.model.VariableNotFoundException;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.IXml;
import com.valvatia.util.Message;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.VariableContext;
import com.valvatia.webapp.Variables;
import com.valvatia.webapp.WebAppRes;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/** A collection of variables. */
public class VariablesImpl implements Variables, Serializable, Map {

  private WebAppObjectList variables = new WebAppObjectList();
  /**
   * Shared default for unset numeric variables: getLong, getDouble and getFloat return 0 when the
   * value is null.
   */
  private static Number emptyNumber = new Integer(0);

  /** Constructor that takes no arguments. */
  public VariablesImpl() {
  }

  /**
   * Wraps each given variable in a runtime variable bound to the given context.
   *
   * @param iterator The variables to wrap
   * @param variableContext The context for the runtime variables
   */
  public VariablesImpl(Iterator iterator, VariableContext variableContext) {
    while (iterator.hasNext()) {
      // Every element must be a VariableInternal, or a ClassCastException is thrown. Each one is
      // wrapped so that it is bound to the given context.
      VariableInternal variableInternal = (VariableInternal) iterator.next();
      RuntimeVariableImpl newVariable = new RuntimeVariableImpl(variableInternal);
      variables.put(newVariable);
      newVariable.setVariableContext(variableContext);
    }
  }

  /* (non-Javadoc)
   * @see com.valvatia.webapp.Variables#addVariable(com.valvatia.webapp.Variable)
   */
  public void addVariable(Variable v) {
    // Names must be unique; a duplicate throws RuntimeException. Only VariableImpl instances are
    // accepted, because of the cast below.
    Variable variableExists = getVariable(v.getName());
    if (variableExists == null) {
      ((VariableImpl) v).setRuntimeCreated(true);
      variables.put(v);
    } else {
      String msg = Message.format(WebAppRes.res(), "VARIABLE_EXISTS", v.getName());
      throw new RuntimeException(msg);
    }
  }

  /* (non-Javadoc)
   * @see com.valvatia.webapp.Variables#addVariable(String name, String type)
   */
  public Variable addVariable(String name, String type) {
	Variable v = new VariableImpl(name, null, type);
	// Throws if a variable of this name already exists.
	addVariable(v);
	return v;
  }

  /* (non-Javadoc)
   * @see com.valvatia.webapp.Variables#addLinkedObjectVariable(java.lang.String, java.lang.String)
   */
  public Variable addLinkedObjectVariable(String name, String className) {
	Variable v = new VariableImpl(name, null, "Object");
	// With no instantiate method set, the value can later be created from this class name.
	v.setObjectClassName(className);
	addVariable(v);
	return v;
  }

  /**
   * Get the value of an integer variable.
   *
   * @param name The name of the variable
   *
   * @return int The int value
   */
  public int getInt(String name) {
    // A missing variable throws VariableNotFoundException and a null value gives 0. String values
    // are parsed, so "42" gives 42 but "4.2" throws NumberFormatException. Other numbers are
    // truncated, e.g. 4.9 gives 4.
    Object value = getVariableValue(name);
    int result = 0;

    if (value != null) {
      if (value instanceof Number) {
        result = ((Number) value).intValue();
      } else if (value instanceof String) {
        result = Integer.parseInt((String) value);
      } else {
        throw new WebAppRuntimeException(
            StringUtil.printf(
                Messages.getString("VariablesImpl.0"), // $NON-NLS-1$
                "Variables.getInt(\"" + name + "\")", // $NON-NLS-1$ //$NON-NLS-2$
                value.getClass().getName()));
      }
    }

    return result;
  }

  /**
   * Assign an integer value to an integer variable.
   *
   * @param name The name of the variable
   * @param value The value to be used as the variable's value
   */
  public void setInt(String name, int value) {
    // When the variable is missing, it is created with this type and given its value before it is
    // added. An existing variable keeps its type.
    Variable variable = getVariable(name);
    if (variable == null) {
      variable = new VariableImpl(name, null, "Integer");
      variable.setValue(new Integer(value));
      addVariable(variable);
    } else {
      variable.setValue(new Integer(value));
    }
  }

  /**
   * Get the value of a long integer variable.
   *
   * @param name The name of the variable
   *
   * @return long The long value
   */
  public long getLong(String name) {
    // A non-Number value throws ClassCastException. Unlike getInt, string values are not parsed.
    return getNumber(name).longValue();
  }

  /**
   * Assign a long integer value to a variable.
   *
   * @param name The name of the variable
   * @param value The value to be used as the variable's value
   */
  public void setLong(String name, long value) {
    Variable variable = getVariable(name);
    if (variable == null) {
      variable = new VariableImpl(name, null, "Long");
      variable.setValue(new Long(value));
      addVariable(variable);
    } else {
      variable.setValue(new Long(value));
    }
  }

  /**
   * Get the value of a double variable.
   *
   * @param name The name of the variable
   *
   * @return double The double value
   */
  public double getDouble(String name) {
    return getNumber(name).doubleValue();
  }

  /**
   * Assign a double value to a variable.
   *
   * @param name The name of the variable
   * @param value The value to be used as the variable's value
   */
  public void setDouble(String name, double value) {
    Variable variable = getVariable(name);
    if (variable == null) {
      variable = new VariableImpl(name, null, "Double");
      variable.setValue(new Double(value));
      addVariable(variable);
    } else {
      variable.setValue(new Double(value));
    }
  }

  /**
   * Get the value of a float variable.
   *
   * @param name The name of the variable
   *
   * @return float The float value
   */
  public float getFloat(String name) {
    return getNumber(name).floatValue();
  }

  /**
   * Assign a float value to a variable.
   *
   * @param name The name of the variable
   * @param value The value to be used as the variable's value
   */
  public void setFloat(String name, float value) {
    Variable variable = getVariable(name);
    if (variable == null) {
      variable = new VariableImpl(name, null, "Float");
      variable.setValue(new Float(value));
      addVariable(variable);
    } else {
      variable.setValue(new Float(value));
    }
  }

  /**
   * Get the value of a boolean variable.
   *
   * @param name The name of the variable
   *
   * @return boolean The boolean value
   */
  public boolean getBoolean(String name) {
    boolean value = false;
    Object obj = getVariableValue(name);
    if (obj != null) {
      // A non-Boolean value, including the string "true", throws ClassCastException. A null value
      // gives false.
      value = ((Boolean) obj).booleanValue();
    }
    return value;
  }

  /**
   * Assign a boolean value to an variable.
   *
   * @param name The name of the variable
   * @param value The value to be used as the variable's value
   */
  public void setBoolean(String name, boolean value) {
    Variable variable = getVariable(name);
    if (variable == null) {
      variable = new VariableImpl(name, null, "Boolean");
      variable.setValue(new Boolean(value));
      addVariable(variable);
    } else {
      variable.setValue(new Boolean(value));
    }
  }

  /**
   * Get the value of a string variable.
   *
   * @param name The name of the variable
   *
   * @return String The string value
   */
  public String getString(String name) {
    Object value = getVariableValue(name);
    // Any value type is accepted and converted with toString.
    return (value == null) ? null : value.toString();
  }

  /**
   * Assign a string value to a variable.
   *
   * @param name The name of the variable
   * @param value The value to be used as the variable's value
   */
  public void setString(String name, String value) {
    setObject(name, value, "String");
  }

  /**
   * Get the value of a variable as an XML object.
   *
   * @param name The name of the variable
   *
   * @return IXml The XML value
   */
  public IXml getXml(String name) {
    IXml value = null;
    // A slash splits the name into a variable name and a path within it, e.g. "order/items/item"
    // means variable "order" with path "items/item". Only the first slash splits.
    int elementOffset = name.indexOf("/"); // $NON-NLS-1$
    if (elementOffset != -1) {
      String car = name.substring(0, elementOffset);
      String cdr = name.substring(elementOffset + 1);
      value = getXmlElement(car, cdr);
    } else {
      // A value that is not IXml throws ClassCastException.
      value = (IXml) getVariableValue(name);
    }
    return value;
  }

  /**
   * Assign an XML object value to a variable.
   *
   * @param name The name of the variable
   * @param value The value to be used as the variable's value
   */
  public void setXml(String name, IXml value) {
    setObject(name, value, "XMLData");
  }

  /**
   * Get the value of a variable as an object.
   *
   * @param name The name of the variable
   *
   * @return Object The value of the variable
   */
  public Object getObject(String name) {
    return getVariableValue(name);
  }

  /**
   * Assign a value to a variable.
   *
   * @param name The name of the variable
   * @param value The value to be used as the variable's value
   */
  public void setObject(String name, Object value) {
    setObject(name, value, "Object");
  }
  
  /*
   * (non-Javadoc)
   * @see com.valvatia.webapp.Variables#getIterator()
   */
  public Iterator getIterator() {          
	// Returns a snapshot of the names. Later additions are not reflected, and removing through the
	// iterator does not remove variables.
	Iterator variablesIterator = variables.iterator();          
	List nameList = new Vector();
	while (variablesIterator.hasNext()) {
		Variable variable = (Variable)variablesIterator.next();
		String strName = variable.getName();
		nameList.add(strName);
	}
	return nameList.iterator();
  }

  /* (non-Javadoc)
   * @see com.valvatia.webapp.Variables#getVariable(java.lang.String)
   */
  public Variable getVariable(String name) {
	// Returns null for an unknown name, whereas the typed getters throw.
	Variable variable = (Variable)variables.get(name);	
	return variable;
  }

  /**
   * Override of toString - gives some information about these variables.
   *
   * @return String One line per variable, telling whether its value is set
   */
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    Iterator iterator = variables.iterator();
    while (iterator.hasNext()) {
      Variable variable = (Variable) iterator.next();
      buffer.append(variable.getName());
      buffer.append(": "); //$NON-NLS-1$
      Object v = variable
    	  .getInternalValue();
      // Only reports whether a value is present, never the value itself.
      if (v == null) {
        buffer.append("null"); //$NON-NLS-1$
      } else {
        buffer.append("set"); //$NON-NLS-1$
      }
      buffer.append("\n"); //$NON-NLS-1$
    }
    return buffer.toString();
  }

  /**
   * Get a portion of an XML object from within a variable.
   *
   * @param name The name of the variable
   * @param path A locator within variable for this value
   * @return IXml The value of the XML value
   */
  public IXml getXmlElement(String name, String path) {
    IXml element = null;

    IXml variable = getXml(name);
    if (variable != null) {
      element = variable.findElement(path);
      if (element != null) {
        // Copies the namespace declarations inherited from its ancestors onto the found element.
        element.declareNamespaces(element.getParentNamespaces());
      }
    }
    return element;
  }

  /**
   * Get text or an attribute value of the object within a variable.
   *
   * @param name The name of the variable
   * @param path A locator within variable for this value
   * @return String The value of the text
   */
  public String getXmlText(String name, String path) {
    String value = null;
    IXml variable = getXml(name);
    if (variable != null) {
      value = variable.getValueOf(path);
    }
    return value;
  }

  /**
   * Get text of a child of the object within a variable.
   *
   * @param name The name of the variable
   * @param elementName The name of the child
   * @return String The value of the text
   */
  public String getXmlChildText(String name, String elementName) {
    String value = null;
    // Only TaggedData values work here; other IXml implementations throw ClassCastException.
    TaggedData variable = (TaggedData)getXml(name);
    if (variable != null) {
      value = variable.getChildText(elementName);
    }
    return value;
  }
  
  // Used to set the value of a variable.
  // If the variable does not exist, it is created.
  // setString, setXml and setObject use this method.
  private void setObject(String name, Object value, String strType) {
	// strType is used only when the variable has to be created; an existing variable keeps its
	// type.
	Variable variable = getVariable(name);
		
	if (variable == null) { 
	    variable = new VariableImpl(name, null, strType);
	    variable.setValue(value);
	    addVariable(variable);
	}  else {	  		    	        	      		       			      		
	    variable.setValue(value);
	}		
  }

  // get value from number variable
  private Number getNumber(String name) {
    // A non-Number value throws ClassCastException. A null value becomes 0.
    Number value = (Number) getVariableValue(name);
    if (value != null) {
      return value;
    } else {
      return emptyNumber;
    }
  }

  // get Variable value
  private Object getVariableValue(String name) {
    Object value = null;
    Variable variable = getVariable(name);

    if (variable != null) {
      value = variable.getValue();
      return value;
    } else {
      String msg =
    	Message.format(WebAppRes.res(), "VARIABLE_NOT_FOUND", name);          
      throw new VariableNotFoundException(msg);
    }
  }
  
  ////////////////////////////////////////////////////////////////
  // START of implementation of the Map interface
  ////////////////////////////////////////////////////////////////

  /* (non-Javadoc)
   * @see java.util.Map#clear()
   */
  public void clear() {
	 // The Map view is partial. Only clear, containsKey, get, isEmpty and size work; every other
	 // Map method throws UnsupportedOperationException. Keys must be Strings.
	 variables.clear();
  }

  /* (non-Javadoc)
   * @see java.util.Map#containsKey(java.lang.Object)
   */
  public boolean containsKey(Object key) {
	  // Counts only variables that exist, regardless of whether their values are null.
	  return variables.get((String)key) != null;
  }

  /* (non-Javadoc)
   * @see java.util.Map#containsValue(java.lang.Object)
   */
  public boolean containsValue(Object value) {
	throw new UnsupportedOperationException();
  }

  /* (non-Javadoc)
   * @see java.util.Map#entrySet()
   */
  public Set entrySet() {
	throw new UnsupportedOperationException();
  }

  /* (non-Javadoc)
   * @see java.util.Map#get(java.lang.Object)
   */
  public Object get(Object key) {
	// Returns the Variable object itself, not its value, or null if there is none.
	Object retval = getVariable((String)key);
    return retval;
  }

  /* (non-Javadoc)
   * @see java.util.Map#isEmpty()
   */
  public boolean isEmpty() {
	  return (variables.size() == 0);
  }

  /* (non-Javadoc)
   * @see java.util.Map#keySet()
   */
  public Set keySet() {
	throw new UnsupportedOperationException();
  }

  /* (non-Javadoc)
   * @see java.util.Map#put(java.lang.Object, java.lang.Object)
   */
  public Object put(Object key, Object value) {
	throw new UnsupportedOperationException();
  }

  /* (non-Javadoc)
   * @see java.util.Map#putAll(java.util.Map)
   */
  public void putAll(Map t) {
	throw new UnsupportedOperationException();
  }

  /* (non-Javadoc)
   * @see java.util.Map#remove(java.lang.Object)
   */
  public Object remove(Object key) {
	throw new UnsupportedOperationException();
  }

  /* (non-Javadoc)
   * @see java.util.Map#size()
   */
  public int size() {
	return variables.size();
  }

  /* (non-Javadoc)
   * @see java.util.Map#values()
   */
  public Collection values() {
	throw new UnsupportedOperationException();
  }  
}
