package com.valvatia.webapp.structures;

import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.xml.XmlDOMException;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.VariableContext;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Utility methods for the Variable API.
 */
public class VariableUtil {
  // Property key holding the names of the change listener methods
  private static final String ONCHANGE_METHOD_PROPERTY = "valvatia.OnChangeMethod";

  /**
   * Maps lowercase text to a Boolean. booleanFromString lowercases its input first, so "YES" and
   * "True" also match.
   */
  private static final Map booleanLookup = new HashMap();

  static {
    booleanLookup.put("true", Boolean.TRUE);
    booleanLookup.put("1", Boolean.TRUE);
    booleanLookup.put("yes", Boolean.TRUE);
    booleanLookup.put("false", Boolean.FALSE);
    booleanLookup.put("0", Boolean.FALSE);
    booleanLookup.put("no", Boolean.FALSE);
  }

  // Get variable value valid for the web application request in which this method is called - called
  // from within Variable class.
  protected static Object getRequestScopedValue(
      VariableInternal var, boolean bypassInstantiation) {
    Object object;

    VariableInternal variable = var.getSourceVariable();
    VariableContext variableContext = var.getVariableContext();
    // Without a context there is no request scope, so the variable's own field is the value.
    if (variableContext == null) {
      return var.getValueField();
    } else {
      /* To manage local value */
      object = variableContext.getRequestAttribute(var.getName());
      // This is the first fetch in this request, so the request-local value is seeded from the
      // source variable's field.
      if (object == null) {
        Object sourceValue = variable.getValueField();
        if (sourceValue != null) {
          object = sourceValue;
          if (sourceValue instanceof IXml) {
            // For XML values, the request stores the result of cloneElement rather than the source
            // variable's own element.
            object = ((IXml) sourceValue).cloneElement();
            setValueInternal(var, object);
          } else if (variable.getType() == "Object") {
            object = null;
          } else {
            setValueInternal(var, object);
          }
        }
      }
    }
    // Instantiation runs when no value was found or when the variable wants a fresh value on every
    // fetch. bypassInstantiation lets callers read the stored value without triggering it.
    if ((object == null || var.getInitializeEveryFetch()) && !bypassInstantiation) {
      object = instantiateObjectValue(var);
    }
    return object;
  }

  /**
   * Name and Type are always written. SchemaPath, InstantiateMethod, ObjectClassName and Value
   * appear only when non-null. An XML value is nested under Value; any other value is written as
   * its toString text.
   */
  protected static IXml getXML(VariableInternal var) {
    IXml xml = getBaseXML(var, "Variable");
    xml.setAttribute("Type", var.getType());
    xml.setAttribute("PersistFlag", Integer.toString(var.getPersistFlag()));
    String schemaPath = var.getSchemaPath();
    String methodName = var.getInstantiateMethod();
    String objectClassName = var.getObjectClassName();
    Object value = var.getValueField();
    if (schemaPath != null) {
      xml.addChildWithText("SchemaPath", schemaPath);
    }
    if (methodName != null) {
      xml.addChildWithText("InstantiateMethod", methodName);
    }
    if (objectClassName != null) {
      xml.addChildWithText("ObjectClassName", objectClassName);
    }
    if (value != null) {
      if (value instanceof IXml) {
        IXml xmlValue = (IXml) value;
        IXml v = xml.addChildElement("Value");
        v.addChildElement(xmlValue.cloneElement());
      } else {
        xml.addChildWithText("Value", value.toString());
      }
    }
    return xml;
  }

  /**
   * Each property becomes a Property element with Name and Value text. A null property value is
   * written as the text "null", so reading it back cannot tell it from the string "null".
   */
  protected static IXml getBaseXML(VariableInternal var, String elementName) {
    IXml xml = XmlUtil.create(elementName);
    xml.setAttribute("Name", var.getName());
    IXml props = xml.addChildElement("Properties");
    Iterator i = var.getProperties();
    while (i.hasNext()) {
      IXml prop = props.addChildElement("Property");
      String name = (String) i.next();
      prop.addChildWithText("Name", name);
      Object p = var.getProperty(name);
      prop.addChildWithText("Value", (p == null) ? "null" : p.toString());
    }
    return xml;
  }

  /**
   * Set the value of the variable without marking it as having been runtime modified.
   * 
   * @param var The variable to set.
   * @param object The new value for the variable.
   */
  protected static void setValueInternal(VariableInternal var, Object object) {
    // Persist flag 3 keeps the value per request, in the context's request attributes, rather than
    // in the variable's field.
    if (var.getPersistFlag() == 3) {
      setRequestScopeValue(var, object);
    } else {
      var.setValueField(object);
    }
    // Listeners are notified on every set, even when the value is unchanged.
    notifyValueChanged(var, object);
  }

  /**
   * This method is called after the value of this variable has changed.
   */
  protected static void notifyValueChanged(VariableInternal var) {
    // getValue is not called at all when no listener is registered.
    if (var.getProperty(ONCHANGE_METHOD_PROPERTY) != null) {
      notifyValueChanged(var, var.getValue());
    }
  }

  protected static void notifyValueChanged(VariableInternal var, Object newValue) {
    VariableContext variableContext = var.getVariableContext();
    // Listeners are method names called through the context, each with the variable name and the
    // new value. Without a context, no listener is called. HashSet order is unspecified, so
    // listeners must not depend on call order.
    if (variableContext != null) {
      Set changeListeners = (Set) var.getProperty(ONCHANGE_METHOD_PROPERTY);
      if (changeListeners != null) {
        Iterator i = changeListeners.iterator();
        while (i.hasNext()) {
          String changeListener = (String) i.next();
          variableContext.callMethod(changeListener, new Object[] {var.getName(), newValue});
        }
      }
    }
  }

  /**
   * The listener set is created on first use. Adding the same name twice registers it only once.
   */
  public static void addChangeListener(Variable variable, String listenerName) {
    Set changeListeners = (Set) variable.getProperty(ONCHANGE_METHOD_PROPERTY);
    if (changeListeners == null) {
      changeListeners = new HashSet(1);
      variable.putProperty(ONCHANGE_METHOD_PROPERTY, changeListeners);
    }
    changeListeners.add(listenerName);
  }

  /**
   * Without a context, the value falls back to the variable's own field.
   */
  private static void setRequestScopeValue(VariableInternal var, Object object) {
    VariableContext variableContext = var.getVariableContext();
    if (variableContext != null) {
      variableContext.setRequestAttribute(var.getName(), object);
    } else {
      var.setValueField(object);
    }
  }

  protected static Object instantiateObjectValue(VariableInternal var) {
    Object object;
    // Synchronize on variable to ensure that only one variable instance of a shared variable
    // instantiates the variable
    synchronized (var) {
      object = var.getValueField();
      // If variable has default value and initializeEveryFetch property isn't set, value has already been
      // initialized so far so just return the value
      if (var.getInitializeEveryFetch() || object == null) {
        String methodName = var.getInstantiateMethod();
        VariableContext variableContext = var.getVariableContext();
        String objectClassName = var.getObjectClassName();
        // An instantiate method takes precedence over a class name, and it is only used when a
        // context exists to call it. If neither applies, the current value is stored again and
        // listeners are still notified.
        if ((methodName != null) && (methodName.length() > 0) && (variableContext != null)) {
          object = variableContext.callMethod(methodName);
        } else if ((objectClassName != null) && (objectClassName.length() > 0)) {
          object = instantiateVariableObjectClass(var.getName(), objectClassName);
        }
        setValueInternal(var, object);
        VariableInternal sourceVariable = var.getSourceVariable();
        // With persist flag 2, a newly created non-null value is also written to the source
        // variable.
        if (object != null && var.getPersistFlag() == 2 && sourceVariable != null) {
          sourceVariable.setValueField(object);
        }
      }
    }
    return object;
  }

  /**
   * The class must have a public no-argument constructor. Any failure in loading or constructing
   * it is rethrown as a WebAppRuntimeException naming the class and the variable.
   */
  public static Object instantiateVariableObjectClass(String varName, String objectClassName) {
    Object object = null;

    try {
      ClassLoader cl = ServiceClassLoader.getInstance();
      Class selectionClass = cl.loadClass(objectClassName);

      object = selectionClass.newInstance();

    } catch (Exception e) {
      throw new WebAppRuntimeException(
          e,
          StringUtil.printf(
              Messages.getString("VariableImpl.1"), // $NON-NLS-1$
              objectClassName,
              varName));
    }

    return object;
  }

  public static Object cloneValue(Variable variable, Object value) {
    // Request-scoped values (flag 3) are never carried over. With flag 2 the value is returned as
    // is; otherwise XML values are replaced by their cloneElement result.
    if (variable.getPersistFlag() == 3) {
      return null;
    }
    if (value != null && variable.getPersistFlag() != 2) {
      if (value instanceof IXml) {
        value = ((IXml) value).cloneElement();
      } else if (variable.getType() == "Object") {
        value = null;
      }
    }
    return value;
  }

  /**
   * Convert a string to a value based on the type If the string is XML, parse that XML
   * 
   * @param s The string contents of the variable
   * @param type The type of the variable
   * @param objectClassName The class used to parse the XML, or null
   * 
   * @return Object the value of appropriate type
   */
  public static Object valueFromString(String s, String type, String objectClassName)
      throws Exception {
    // A null or unrecognised type returns the text unchanged. For number types, blank text yields
    // null and malformed text throws NumberFormatException. Text that looks like XML is parsed for
    // any type checked after Long, e.g. type "Foo" with "  <a/>", whereas type "String" keeps it
    // as text.
    if (type != null) {
      if (type.equals("String")) {
        return s;
      } else if (type.equals("Boolean")) {
        return booleanFromString(s);
      } else if (type.equals("Integer")) {
        return isEmptyString(s) ? null : Integer.valueOf(s);
      } else if (type.equals("Double")) {
        return isEmptyString(s) ? null : Double.valueOf(s);
      } else if (type.equals("Float")) {
        return isEmptyString(s) ? null : Float.valueOf(s);
      } else if (type.equals("Long")) {
        return isEmptyString(s) ? null : Long.valueOf(s);
      } else if (type.equals("XMLData") || (isXml(s))) {
        if (objectClassName != null) { // If the Variable uses a Custom Parser
          return parseObject(s, objectClassName);
        } else {
          return parse(s);
        }
      }
    }
    return s;
  }

  /**
   * Never returns null. Empty input and unlisted words such as "maybe" both give false.
   */
  private static Boolean booleanFromString(String s) {
    Boolean res = null;

    if (StringUtil.isEmpty(s)) {
      res = Boolean.FALSE;
    } else {
      res = (Boolean) booleanLookup.get(s.toLowerCase());
      if (res == null) {
        res = Boolean.FALSE;
      }
    }

    return res;
  }

  private static boolean isEmptyString(String value) {
    boolean isEmpty = false;

    // The trim makes whitespace-only text, e.g. "  ", count as empty.
    if (value == null || value.trim().length() == 0) {
      isEmpty = true;
    }

    return isEmpty;
  }

  private static TaggedData parse(String s) throws Exception {
    // Parsing under a wrapper element lets several top-level elements be detected and rejected.
    // The result is the single child, or null if there is no element child.
    TaggedData t = new TaggedData("parent");
    t.setFromString(s);
    TaggedData child = t.getFirstElementChild();
    if (child != null && child.getNextElementSibling() != null) {
      throw new XmlDOMException(Messages.getString("VariableImpl.2")); // $NON-NLS-1$
    }

    return child;
  }

  private static Object parseObject(String s, String objectClassName) throws Exception {
    Object object = 
         XmlUtil.parseXml(s, objectClassName);

    return object;
  }

  // for our purpose, to be XML, it must start with '<'
  private static boolean isXml(String value) {
    if (value == null || value.length() == 0) {
      return false;
    }
    int p = value.indexOf("<");
    if (p < 0) {
      return false;
    }
    if (p == 0) {
      return true;
    }
    // if we have an option other than the <
    // we will allow for white space
    for (int i = 0; i < p; i++) {
      char ch = value.charAt(i);
      if (Character.isWhitespace(ch) == false) {
        return false;
      }
    }
    return true;
  }
}
