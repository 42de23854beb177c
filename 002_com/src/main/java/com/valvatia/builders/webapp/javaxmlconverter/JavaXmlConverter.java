/*
 * Uses reflected getter and setter methods to move one bean property at a time into or out of an
 * XML element. Converting to XML invokes the getter and passes the result to a converter chosen by
 * the getter's return type. Converting from XML chooses the converter by the setter's parameter
 * type and invokes the setter with the parsed value. Converters come from a Map stored in the web
 * app variables under name plus "Converters", topped up with the defaults on every lookup.
 */
package com.valvatia.builders.webapp.javaxmlconverter;

import com.valvatia.util.IXml;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.Variables;
import com.valvatia.webapp.WebAppAccess;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class JavaXmlConverter {
  private String name;
  /**
   * Filled by the builder through getGetters and getSetters. Keys are method names such as
   * "getAge", not property names.
   */
  private Map getters = new HashMap();
  private Map setters = new HashMap();
  private Converter defaultConverter = new DefaultConverter();
  private static final Object[] noArgs = new Object[0];

  public JavaXmlConverter(String name) {
    this.name = name;
  }

  public Map getGetters() {
    return getters;
  }

  public Map getSetters() {
    return setters;
  }

  public void convertToXml(WebAppAccess webAppAccess, Object obj, String prop, IXml xml) {
    Method m = (Method) getters.get(prop);
    // A name with no reflected getter is silently ignored, so its element stays empty.
    if (m == null)
      return;

    Object rv = null;
    try {
      rv = m.invoke(obj, noArgs);
    } catch (Exception e) {
      // Reflection failures, including exceptions thrown by the getter itself, are rethrown
      // unchecked.
      throw new WrappedException(e);
    }

    Class cls = m.getReturnType();
    Converter converter = findConverter(
      webAppAccess,
      cls);
    converter.setValueIntoXml(rv, xml, cls);
  }

  public void convertFromXml(WebAppAccess webAppAccess, Object obj, String prop, IXml xml) {
    // A missing element means the setter is not called, so the property keeps its current value.
    if (xml == null)
      return;
    Method m = (Method) setters.get(prop);
    if (m == null)
      return;

    Class cls = m.getParameterTypes()[0];
    Object arg = null;
    Converter converter = findConverter(
      webAppAccess,
      cls);
    // For setAge(int), cls is int.class, so the shared IntegerConverter turns "42" into Integer
    // 42, which reflection unboxes for the call.
    arg = converter.getValueFromXml(xml, cls);

    Object[] args = new Object[] { arg };
    try {
      m.invoke(obj, args);
    } catch (Exception e) {
      throw new WrappedException(e);
    }
  }

  private Converter findConverter(WebAppAccess webAppAccess, Class cls) {
    Variables variables = webAppAccess.getVariables();
    Map converters = (Map) variables.getObject(name + "Converters");
    // With no stored map, a fresh map is filled with the defaults and dropped after this call.
    if (converters == null)
      converters = new HashMap();

    // This adds defaults to the stored map only where a key is absent, so user-supplied converters
    // win.
    DefaultConverter.setDefaultConverters(converters);

    Converter converter = null;
    if (cls != null)
      converter = (Converter) converters.get(cls);
    if (converter == null)
      return defaultConverter;
    return converter;
  }
}
