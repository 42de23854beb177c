package com.valvatia.util;

/**
 * Defines a comparable object. Use this if you want to use the normal compare() methods on a string. This is useful for collecting a plain string into a 
 * comparing collection.
 * 
 * For Example:
 * 
 * TreeSet alerts = new TreeSet();
 * 
 * ComparableString id = new ComparableString( alertId );
 * 
 * alerts.add(id);
 * 
 * if ( alerts.contains(id) == true) { // Do Something }
 * 
 * 
 */
public class ComparableString implements Comparable
{
  private String idString;

  /**
   * Instance Constructor
   * 
   * @param id_str
   *          - the string to be wrapped.
   */
  public ComparableString(String id_str)
  {
    idString = id_str;
  }

  /**
   * toString Methods
   * 
   * @return String - the wrapped string.
   */
  public String toString()
  {
    return (idString);
  }

  /**
   * The compareTo() method.
   * 
   * @param other -
   *          the string to be compared too.
   * 
   * @return int - the difference.
   */
  public int compareTo(Object other)
  {
    // Compares against any object's toString, so a plain String works as the argument. equals and
    // hashCode are not overridden, so only sorted collections match by content.
    return (idString.compareTo(other.toString()));
  }

} // Class ComparableString
