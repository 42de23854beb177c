/*
 * Answers every type lookup with the single "XMLData" description taken from the builtin schema,
 * and reports no element names under the schema name "Default".
 */
package com.valvatia.common;

import com.valvatia.services.base.DataDescription;
import com.valvatia.util.schema.Element;
import com.valvatia.util.schema.Schema;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * This class provides a default implementation of com.valvatia.util.schema.Schema
 */

public class DefaultSchema implements Schema
{
  public DefaultSchema()
  {
  }

  private static final String DEFAULT_TYPE_NAME = "XMLData";
  /**
   * Cached on the first getDataDescription call; a null result from the builtin schema is not
   * cached, so the lookup repeats on the next call.
   */
  private DataDescription defaultType;

  public String getName()
  {
    return "Default";
  }

  public Set getElementNames()
  {
    return new HashSet();
  }

  public Element getElement(String name)
  {
	throw new RuntimeException("NYI4");
  }

  public Set getElementRefs(String name)
  {
	throw new RuntimeException("NYI5");
  }

  public Set getRepeatingElementNames()
  {
	throw new RuntimeException("NYI6");
  }

  /**
   * The type argument is ignored, so any name yields the same XMLData description.
   */
  public DataDescription getDataDescription(String type)
  {
    return getDefaultType();
  }

  public java.util.Collection getDataDescriptions()
  {
    return getDefaultTypes();
  }

  private DataDescription getDefaultType()
  {
    if (defaultType == null)
    {
      Schema schema = com.valvatia.util.schema.SchemaFactory.getBuiltinSchema();
      defaultType = schema.getDataDescription(DEFAULT_TYPE_NAME);
    }
    return defaultType;
  }

  /**
   * Holds the type name string, not a DataDescription, so callers of getDataDescriptions get names
   * only.
   */
  private java.util.Collection getDefaultTypes()
  {
    Vector v = new Vector(1);
    v.add(DEFAULT_TYPE_NAME);
    return v;
  }
}
