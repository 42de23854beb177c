/*
 * Reports a fixed list of seventeen built-in type names as a schema named "Builtin". getVector
 * builds the names into a Vector on first use. getDataDescriptions, elementNames, toString and
 * getElementNames all read from that one list, while getDataDescription returns null for any type.
 */
package com.valvatia.common;

import com.valvatia.services.base.DataDescription;
import com.valvatia.util.schema.Schema;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Pretends to be a schema that contains the builtin types.
 */

public class BuiltinSchema extends DefaultSchema implements Schema
{
  /**
   * Filled lazily by getVector and stays null until the first listing call.
   */
  private Vector typeNames;

  private static final String NAME = "Builtin";

  public BuiltinSchema()
  {
  }

  public DataDescription getDataDescription(String type)
  {
    return null;
  }

  public java.util.Collection getDataDescriptions()
  {
    return getVector();
  }

  /**
   * Returns the cached list itself, not a copy, so any change a caller makes to the Collection
   * from getDataDescriptions also changes later results.
   */
  private Vector getVector()
  {
    if (typeNames == null)
    {
      typeNames = new Vector();
      typeNames.add("String");
      typeNames.add("XMLData");
      typeNames.add("Byte");
      typeNames.add("ByteArray");
      typeNames.add("Integer");
      typeNames.add("Long");
      typeNames.add("Double");
      typeNames.add("Float");
      typeNames.add("Short");
      typeNames.add("Date");
      typeNames.add("Time");
      typeNames.add("Timestamp");
      typeNames.add("ResultSet");
      typeNames.add("Map");
      typeNames.add("List");
      typeNames.add("Boolean");
      typeNames.add("Object");
    }
    return typeNames;
  }

  public java.util.Iterator elementNames()
  {
	return getVector().iterator();
  }

  public String getName()
  {
    return NAME;
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer();
	java.util.Iterator i = getVector().iterator();
    while (i.hasNext())
      sb.append(i.next() + "\n");
	return sb.toString();
  }

	/**
	 * Copies the names into a new HashSet on each call, so list order is lost and callers may
	 * change the set freely.
	 */
	public Set getElementNames() {
		Set hs = new HashSet();
		java.util.Iterator i = getVector().iterator();
	    while (i.hasNext())
	      hs.add(i.next());
		return hs;
	}
}
