/*
 * Holds a field's type and name; instances sort by name, ignoring case.
 */
package com.valvatia.designer.builders.widgets.methodeditor;

class FieldDef implements Comparable
{
  public String type, name;
  
  public int compareTo(Object o)
  {
    return (name.compareToIgnoreCase(((FieldDef)o).name));
  }
}
