package com.valvatia.builders.webapp.javaxmlconverter;

import com.valvatia.util.IXml;

/**
 * Moves a value of one Java type between a bean property and the text of an XML element.
 */
public interface Converter {
  /**
   * Reads the element's value as an object of the declared class.
   */
  public Object getValueFromXml(IXml xml, Class declaredClass);

  /**
   * Writes the value into the element.
   */
  public void setValueIntoXml(Object obj, IXml xml, Class declaredClass);
}
