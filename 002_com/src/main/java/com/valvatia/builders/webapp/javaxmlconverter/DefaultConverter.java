/*
 * Converts between the text of an XML element and Java values. A static table maps the Boolean,
 * Integer, Long, Float and Double classes and their primitive types, plus Date, to converter
 * instances. setDefaultConverters copies those entries into a caller's map without replacing
 * existing ones. The base class reads text as a String and writes any object through toString.
 * Each numeric and boolean subclass overrides only the reading side, so writing uses the inherited
 * toString path.
 */
package com.valvatia.builders.webapp.javaxmlconverter;

import com.valvatia.util.IXml;
import com.valvatia.util.WrappedException;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DefaultConverter implements Converter {
  /**
   * Keyed by Class. A wrapper and its primitive share one instance, so int and Integer parse the
   * same way. String is not listed here; isSupported accepts it separately.
   */
  static Map defaultConverters = new HashMap();
  static {
    Converter c;
    defaultConverters.put(Boolean.class, c = new BooleanConverter());
    defaultConverters.put(Boolean.TYPE, c);
    defaultConverters.put(Integer.class, c = new IntegerConverter());
    defaultConverters.put(Integer.TYPE, c);
    defaultConverters.put(Long.class, c = new LongConverter());
    defaultConverters.put(Long.TYPE, c);
    defaultConverters.put(Float.class, c = new FloatConverter());
    defaultConverters.put(Float.TYPE, c);
    defaultConverters.put(Double.class, c = new DoubleConverter());
    defaultConverters.put(Double.TYPE, c);
    // Date has no primitive twin. Lookup is by exact class, so a subclass of Date finds no entry.
    defaultConverters.put(Date.class, c = new DateConverter());
  }

  /**
   * Adds the default converter for each class that has no converter in the given map yet.
   */
  public static void setDefaultConverters(Map map) {
    Iterator i = defaultConverters.keySet().iterator();
    while (i.hasNext()) {
      Class cl = (Class) i.next();
      // Only keys that are absent or map to null are filled, so a custom converter already
      // registered for Integer.class is kept.
      if (map.get(cl) == null)
        map.put(cl, defaultConverters.get(cl));
    }
  }

  public boolean isSupported(Class cl) {
    return defaultConverters.get(cl) != null || cl.equals(String.class);
  }

  public Object getValueFromXml(IXml xml, Class declaredClass) {
    return xml.getText();
  }

  public void setValueIntoXml(Object obj, IXml xml, Class declaredClass) {
    // A null value is written as empty text rather than the word null.
    String txtVal = "";
    if (obj != null)
      txtVal = obj.toString();
    xml.setText(txtVal);
  }


  public static class IntegerConverter extends DefaultConverter
  {
    public Object getValueFromXml(IXml xml, Class declaredClass) {
      // Integer.valueOf throws NumberFormatException on empty or non-numeric text, such as "" or
      // "12a". No empty-text check is made here.
      return Integer.valueOf(xml.getText());
    }
  }

  public static class BooleanConverter extends DefaultConverter
  {
    public Object getValueFromXml(IXml xml, Class declaredClass) {
      // Boolean.valueOf returns true only for "true" in any letter case; any other text, including
      // null, gives false.
      return Boolean.valueOf(xml.getText());
    }
  }

  public static class DoubleConverter extends DefaultConverter
  {
    public Object getValueFromXml(IXml xml, Class declaredClass) {
      return Double.valueOf(xml.getText());
    }
  }

  public static class FloatConverter extends DefaultConverter
  {
    public Object getValueFromXml(IXml xml, Class declaredClass) {
      return Float.valueOf(xml.getText());
    }
  }

  public static class LongConverter extends DefaultConverter
  {
    public Object getValueFromXml(IXml xml, Class declaredClass) {
      return Long.valueOf(xml.getText());
    }
  }

  public static class DateConverter implements Converter
  {
    /**
     * DateFormat instances are not safe for concurrent use, which is why both methods below are
     * synchronized. The default locale's date-time style is used for both parsing and formatting.
     */
    private DateFormat dateFormat = DateFormat.getDateTimeInstance();

    public synchronized Object getValueFromXml(IXml xml, Class declaredClass) {
      try {
        String txt = xml.getText();
        // Null or empty text yields a null Date rather than a parse error.
        if (txt == null || txt.length() == 0)
          return null;
        return dateFormat.parse(txt);
      } catch (Exception e) {
        throw new WrappedException(e);
      }
    }

    public synchronized void setValueIntoXml(Object obj, IXml xml, Class declaredClass) {
      String txt = "";
      // Objects that are not Dates are written as empty text.
      if (obj != null && obj instanceof Date) {
        txt = dateFormat.format((Date) obj);
      }
      xml.setText(txt);
    }
  }

}
