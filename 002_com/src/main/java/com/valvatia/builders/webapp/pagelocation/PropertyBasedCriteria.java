package com.valvatia.builders.webapp.pagelocation;

import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Page;

/**
 * A criterion to select pages based on a specified property and optionally a
 * specified property value. This can either select based on a property value,
 * or based on simple presence of the property.
 *  
 */
public class PropertyBasedCriteria extends Criteria
{
  /**
   * Name of the property to compare against. The PropertyBasedCriteria will
   * either select based on presence of the named property, or based on a value
   * of the named property.
   *  
   */
  private String property;
  /**
   * The property value to compare against. The comparison is not case
   * sensitive. If this value is null, the PropertyBasedCriteria selects based
   * solely on presence of the named property.
   *  
   */
  private String value;

  /**
   * Create a new PropertyBasedCriteria with the named property and property
   * value to compare against.
   * 
   * @param property
   *            the property name
   * @param value
   *            the property value to match; if null, then select based on
   *            presence of a named property
   */
  public PropertyBasedCriteria(String property, String value)
  { this.property = property;
    this.value = value;
  }

  /**
   * A missing property never matches, whatever the value. With a null value, presence alone is
   * enough.
   */
  public boolean test(Page page)
  { /* A null value simply requires the named property to be non-null.
     */
    boolean result = false;
    Object propObj = page.getProperty(property);
    if (propObj != null)
    {
      if (value == null) result = true;
      else
      { String prop = propObj.toString();
        result = value.equalsIgnoreCase(prop);
      }
    }
    return result;
  }

  public String toString()
  { String result;
    if (value == null) result = StringUtil.strcat(property, " Exists"); //$NON-NLS-1$
    else if (value.equalsIgnoreCase("true")) result = property; //$NON-NLS-1$
    else
    { result = StringUtil.strcat(property, " = ", value); //$NON-NLS-1$
    }
    return result;
  }
}
