package com.valvatia.util.schema;

import com.valvatia.services.base.DataDescription;

import java.util.Collection;
import java.util.Set;

public interface Schema {

  /**
   * Returns the name of the schema
   */
  public abstract String getName();

  /**
   * Returns a set of strings representing the names of the elements
   */
  public abstract Set getElementNames();

  /**
   * Returns a specific element, or null
   */
  public abstract Element getElement(String name);

  /**
   * Refs to the named element, or null when there are none.
   */
  public abstract Set getElementRefs(String name);

  /**
   * Names of elements whose particle allows more than one occurrence.
   */
  public abstract Set getRepeatingElementNames();

  /**
   * Returns the DataDescription for the given name
   */
  public abstract DataDescription getDataDescription(String type);

  /**
   * Returns the data descriptions of this schema
   */
  public abstract Collection getDataDescriptions();
}
