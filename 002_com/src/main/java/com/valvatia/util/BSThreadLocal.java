/*
 * Gives each thread its own key-value map, created on first access with initial capacity 89; a
 * child thread inherits the parent's map object itself when the parent has already created it.
 */
package com.valvatia.util;

import java.util.HashMap;

public class BSThreadLocal
{
  private static BSThreadLocalData bsTLData = new BSThreadLocalData();

  public static Object get(Object key)
  {
    HashMap ht = (HashMap)bsTLData.get();
    return ht.get(key);
  }

  public static void put(Object key, Object value)
  {
    HashMap ht = (HashMap)bsTLData.get();
    ht.put(key, value);
  }

  public static void remove(Object key)
  {
    HashMap ht = (HashMap)bsTLData.get();
    ht.remove(key);
  }

  /**
   * Per-thread map, inherited by child threads.
   */
  private final static class BSThreadLocalData extends InheritableThreadLocal
  {
    protected Object initialValue()
    {
      return new HashMap(89);
    }
  }
}
