/*
 * Decides whether a bean passes a list of filters, each naming a field or no-argument method of
 * the bean class whose string value is compared with an operand. setBeanClass must run before
 * setFilters, which resolves each filter name to a reflective member once. accept reads that
 * member on the object, compares through one shared Comparator reconfigured for each filter, and
 * requires every filter to pass; the answer is inverted when matching items are not to be kept.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.StringUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class BeanFilterComparator
{

  public void setKeepMatchingItems(boolean keepMatchingItems)
  {
    this.keepMatchingItems = keepMatchingItems;
  }
  public void setBeanClass(String beanClassName) throws ClassNotFoundException
  {
    beanClass = DynamicClassLoader.loadClass(beanClassName);
  }
  
  public void setFilters(List filters)
  {
    filterArray = (FilterDesc[]) filters.toArray(new FilterDesc[filters.size()]);
    
    // store the Method or Field for each filter description
    for (int i = 0; i < filterArray.length; i++)
    {
      String filterString = filterArray[i].getFilterString();
      boolean isMethod = false;
      // A trailing "()" marks a method, so "getPrice()" resolves the method getPrice, while any
      // other string resolves a field.
      if (filterString.endsWith("()"))
      {
        filterString = filterString.substring(0, (filterString.length() - 2));
        isMethod = true;
      }
      // Only members declared on the bean class itself are found; a failed lookup is printed and
      // sets no member for that filter.
      try
      {
        if (isMethod)
        {
          Method m = beanClass.getDeclaredMethod(filterString, (Class[])null);
          if (m != null)
            filterArray[i].setFilterMember(m);
        }
        else
        {
          Field f = beanClass.getDeclaredField(filterString);
          if (f != null) 
            filterArray[i].setFilterMember(f);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Checks the object against all filters. The result is inverted
   * when matching items are not to be kept.
   */  
  public boolean accept(Object currentObject)
  {
    // With no filters the object is accepted, before any inversion.
    boolean result = true;
    
    FilterDesc currentDesc = null;
    Object currentMember = null;
    
    for (int i = 0; i < filterArray.length; i++)
    {
      currentDesc = filterArray[i];
      
//        check compare type
      String cType = currentDesc.getCompareType();
      if (cType == null)
        cType = "CaseSensitive";
      // The comparator is shared, so its type is reset for each filter; a Date filter with no
      // format keeps whatever date format an earlier filter set.
      this.comparator.setCompareType(cType);
      if ("Date".equals(cType) && !StringUtil.isEmpty(filterArray[i].getDateFormat())) 
      {
        comparator.setDateFormat(currentDesc.getDateFormat());
      }
      
//          evaluate this node
      String str1 = "";
      currentMember = currentDesc.getFilterMember();
      
      
      if (currentMember instanceof Method)
      {
        try
        {
          str1 = ((Method)currentMember).invoke(currentObject, (Object[])null).toString();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      else
      {
        try
        {
          str1 = ((Field)currentMember).get(currentObject).toString();
        }  
        catch(Exception e)
        {}
      }

      
      int compare = this.comparator.compare(str1, currentDesc.getOperand());
      int operator = currentDesc.getOperator();
      
      // fails unless the comparison result satisfies the operator
      if ((compare != 0 || (operator != 0 && operator != 3 && operator != 4)) &&
          (compare >=0  || (operator != 5 && operator != 2 && operator != 4)) &&
          (compare <=0  || (operator != 5 && operator != 1 && operator != 3)))
      {
        result = false;
        break;
      }
      
    }
    return keepMatchingItems ? result : !result;
  }
  
  /**
   * Casts both arguments to String, so it is fed only the strings built in accept.
   */
  private class BeanComparator extends Comparator
  {
   	public int compare(Object obj1, Object obj2)
   	{
   		return super.compare((String)obj1, (String)obj2);
   	}
  } //end inner class
 
  private boolean keepMatchingItems = true;
  private Class beanClass;
  private Comparator comparator = new BeanComparator();
  private FilterDesc[] filterArray;
}
