/*
 * Orders beans by a sequence of fields or no-argument methods named by the keys of a type-mapping
 * map, whose values give each key's compare type. setBeanClass must come before setTypeMappings,
 * which stores the map and resolves its keys to reflective members. compare reads the first member
 * on both beans as strings and moves on to the next member only on a tie.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.util.DynamicClassLoader;

import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class BeanSortComparator extends Comparator
{

  public void setTypeMappings(HashMap typeMapping) 
  {
    this.typeMappings = typeMapping;
    setMemberMap(typeMapping);
  }
	
  /**
   * Compares two beans by their sort members, in order.
   * 
   */
  public int compare(Object val1, Object val2)
  {
    // With no member found, every bean compares as "" and so all are equal.
    if (members.length == 0)
      return 0;
    return(doCompare(val1, val2, 0));
  }
	
  public void setBeanClass(String beanClassName) throws ClassNotFoundException
  {
    beanClass = DynamicClassLoader.loadClass(beanClassName);
  }
  
  public void setMemberMap(HashMap mtypeMap)
  {
    Set keys = mtypeMap.keySet();
    members = new Member[keys.size()];
    String currentSortString = null;
    int loopCounter = 0;
    
    // Members are stored in the HashMap's key iteration order, which decides which key is compared
    // first; keys that fail to resolve are skipped.
    for (Iterator iter = keys.iterator(); iter.hasNext(); )
    {
      currentSortString = (String)iter.next();
      try
      {
        // Names ending in "()" are methods
        if (currentSortString.endsWith("()")) {
          Method m = beanClass.getDeclaredMethod(currentSortString.substring(0, currentSortString.length() - 2),
                                                (Class[])null);
          if (m != null)
          {
            members[loopCounter++] = m;
          }
        }
        else {
          // Otherwise look up a field
          Field f = beanClass.getDeclaredField(currentSortString);
          if (f != null) 
          {
            members[loopCounter++] = f;
          }
        }
      }
      catch(Exception e){e.printStackTrace();}
    }
    // Trims the array to the members found, so three keys with one unresolved leave two.
    if (loopCounter < members.length)
    {
      Member[] found = new Member[loopCounter];
      System.arraycopy(members, 0, found, 0, loopCounter);
      members = found;
    }
  }
	
  private int doCompare(Object obj1, Object obj2, int compareLevel)
  {
    String str1 = "";
    String str2 = "";
    
    // The map key is rebuilt from the member name, with "()" added for methods, so it matches the
    // key form read in setMemberMap.
    String cType = (String) typeMappings.get(members[compareLevel].getName()
                                             + (members[compareLevel] instanceof Method ? "()" : ""));
    if (cType == null) 
      cType = "CaseSensitive";
    // A type such as "Date/yyyy-MM-dd" sets the date format to "yyyy-MM-dd" and the compare type
    // to "Date".
    if (cType.startsWith("Date/")) 
    {
      setDateFormat(cType.substring(5));
      cType = "Date";
    }
    setCompareType(cType);
    // If a read throws, any value not yet read stays "" for the comparison.
    try
    {
      Member currentMember = members[compareLevel];
      if (currentMember instanceof Method)
      {
        str1 = asString(((Method)currentMember).invoke(obj1, (Object[])null));
        str2 = asString(((Method)currentMember).invoke(obj2, (Object[])null));
      }
      else
      {
        str1 = asString(((Field)currentMember).get(obj1));
        str2 = asString(((Field)currentMember).get(obj2));
      }
    }  
    catch(Exception e){ }
 
    int compare = super.compare(str1, str2);
    // A tie moves on to the next member, and the last member's result stands even when it is zero.
    if (compare == 0 && members.length > (compareLevel + 1))
    {
      return doCompare(obj1, obj2, compareLevel+1);
    }
 
    return compare;
  }

  private static String asString(Object value)
  {
    return value == null ? "" : value.toString();
  }

  private Member[] members;
  private Class beanClass;
  private HashMap typeMappings;
}
