package com.valvatia.builders.webapp.methods;

import java.lang.reflect.Method;

/**
 * Orders beans by the string form of a getter's result, using Comparator's string comparison.
 */
public class BeanComparator extends Comparator
{

  /**
   * Sets the name of the no-argument method used to read the compared value.
   */
  public void setGetter(String s)
  {
    getter = s;
  }
  
  /**
   * Compares two beans by the string values returned by the getter method.
   * Returns 0 if the getter cannot be invoked.
   */
  public int compare(Object x, Object y)
  {    
    String str1 = null;
    String str2 = null;
    try
    {
      Class c = x.getClass();
      // getDeclaredMethod does not find inherited methods. Any lookup or invoke failure makes the
      // two beans compare as equal.
      Method m = c.getDeclaredMethod(getter, (Class[])null);
      Object o1 = m.invoke(x, (Object[])null);
      Object o2 = m.invoke(y, (Object[])null);
      str1 = o1 == null ? null : o1.toString();
      str2 = o2 == null ? null : o2.toString();
          
    }  
    catch(Exception e)
    {
      return 0;
    }
    
    return super.compare(str1, str2);
  }
	
  private String getter;
}
