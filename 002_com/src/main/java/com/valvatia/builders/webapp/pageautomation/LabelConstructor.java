package com.valvatia.builders.webapp.pageautomation;

/**
 * An interface for anything that knows how to construct
 * a label for a field in a data hierarchy.
*/
public interface LabelConstructor
{
  /**
  * Allows anything that knows how to construct a label
  * to do so in a standard way.
  */
  public String makeDefaultLabel(String name);
}
