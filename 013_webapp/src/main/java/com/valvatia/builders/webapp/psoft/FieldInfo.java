package com.valvatia.builders.webapp.psoft;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  Field information of a component interface.
 *
 */
public class FieldInfo
{
  private String name;
  private String shortLabel;
  private String longLabel;
  private int type = -1;
  private boolean isCollection;
  private boolean isRequired;
  private boolean isKey;
  private List childFieldInfo;
  private String rowName;
  
  /**
   * Maps type codes to XSD type names. Codes not listed, including the -1 of an unset type, fall
   * back to anyType in getXsdType.
   */
  private static final Map xsdTypeMap;
  
  static
  {
    xsdTypeMap = new HashMap();
    xsdTypeMap.put(new Integer(0), "string");  // none
    xsdTypeMap.put(new Integer(1), "string");  // 1 char
    xsdTypeMap.put(new Integer(2), "decimal");  // int
    xsdTypeMap.put(new Integer(3), "decimal");  // float
    xsdTypeMap.put(new Integer(4), "string");  // fixed char
    xsdTypeMap.put(new Integer(5), "time");  // time
    xsdTypeMap.put(new Integer(6), "dateTime");  // date
    xsdTypeMap.put(new Integer(7), "anyType");  // long char
    xsdTypeMap.put(new Integer(8), "anyType");  // image
    xsdTypeMap.put(new Integer(9), "anyType");  // joedattim
  }
  
  /**
   * @return true if this is a collection.
   */
  public boolean isCollection()
  {
    return isCollection;
  }

  /** 
   * @return true if the value is required.
   */
  public boolean isRequired()
  {
    return isRequired;
  }
  
  public boolean isKey()
  {
    return isKey;
  }

  public String getRowName()
  {
    if (rowName == null)
    {
      // Derived once and cached. For example, "PHONES" gives "PHONES_Row". If name is still null
      // on the first call, "null_Row" stays cached even after a later setName.
      rowName = name + "_Row";
    }
    return rowName;
  }

  /**
   * @return the component interface tag name 
   */
  public String getName()
  {
    return name;
  }

  /**
   * 
   * @return the intended short label
   */
  public String getShortLabel()
  {
    return shortLabel;
  }

  /**
   * 
   * @return the intended long label
   */
  public String getLongLabel()
  {
    return longLabel;
  }

  /**
   * 
   * @return the integer type in source code
   */  
  public int getType()
  {
    return type;
  }
  
  public String getXsdType()
  {
    // Integer keys match by value through equals, so a fresh Integer finds the stored entry.
    String xsdType = (String) xsdTypeMap.get(new Integer(type));
    return xsdType == null ? "anyType" : xsdType;
  }

  public void setCollection(boolean collection)
  {
    isCollection = collection;
  }

  public void setRequired(boolean required)
  {
    isRequired = required;
  }
  
  public void setKey(boolean key)
  {
    isKey = key;
  }

  public void setName(String value)
  {
    name = value;
  }

  public void setShortLabel(String value)
  {
    shortLabel = value;
  }

  public void setLongLabel(String value)
  {
    longLabel = value;
  }

  /**
   * Type:
   * ------------
   * 0 - None      
   * 1 - char1     
   * 2 - int readonly
   * 3 - float     
   * 4 - char fixed
   * 5 - time readonly
   *
   * 6 - date readonly
   * 7 - char long
   * 8 - image
   * 9 - JOE Datatime1
   * 
   */
  public void setType(int value)
  {
    type = value;
  }

  public List getChildFieldInfo()
  {
    return childFieldInfo;
  }
   
  public void setChildFieldInfo(List info)
  {
    childFieldInfo = info;
  }
  
  public String toString()
  {
    // Includes childFieldInfo, so nested collections print recursively.
    return "[" + name + "," + type + "=" + getXsdType() + ",coll=" + isCollection + ",req=" + isRequired + ",key=" + isKey +
      "," + childFieldInfo + "]";
  }
  
}
