/*
 * Keeps objects both in an ordered list and in a keyed map that subclasses fill. clear empties
 * both together. keyChanged moves a map entry to its new key, so lookups still find an object
 * whose key changed; the list is left as it is.
 */
package com.valvatia.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base for object lists kept both as an ordered list and as a map by key.
 * 
 */
public class BaseObjectList implements Serializable, KeyChangeHandler
{
  private static final long serialVersionUID = 3245599957903901741L;

  protected List<Object> list;
  protected Map<Object, Object> map;

  public BaseObjectList()
  {
    super();
    list = new ArrayList<Object>();
    map = new HashMap<Object, Object>();
  }

  public void clear()
  {
    map.clear();
    list.clear();
  }

  public List<Object> asSortedList()
  {
    return list;
  }

  public Iterator<Object> iterator()
  {
    return list.iterator();
  }

  public int size()
  {
    // Counts map entries, so the result can differ from the list length if subclasses let the two
    // diverge.
    return map.size();
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.valvatia.util.KeyChangeHandler#keyChanged(java.lang.Object, java.lang.Object)
   */
  public void keyChanged(Object oldKey, Object newKey)
  {
    Object object = map.get(oldKey);
    // An unknown old key, or one mapped to null, is ignored; an existing entry under newKey is
    // overwritten.
    if (object != null)
    {
      map.remove(oldKey);
      map.put(newKey, object);
    }
  }
}
