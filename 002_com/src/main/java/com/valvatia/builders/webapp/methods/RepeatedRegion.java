/*
 * Steps through a source list, optionally filtered, for a repeated region. The iterator is built
 * lazily on first use, and at that point the first skip items are consumed. hasNext stops once
 * start plus index reaches max. getCurrentObject fetches at most one item per position, so
 * repeated calls before next return the same item.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.methods.CollectionUtil;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

import java.util.Iterator;

public class RepeatedRegion 
{
  protected Iterator iterator = null;
  protected int index = 0;
  protected int skip = 0;
  protected int start = 0;
  protected int max = Integer.MAX_VALUE;
  protected Object currentItem = null;
  private boolean currentFetched = false;
  protected Object sourceList;
  protected Object filter = null;
  
  public void setSourceList(Object sourceList) {
    this.sourceList = sourceList;  
  }
  
  public Object getSourceList() {
    return sourceList;  
  }
  
  public void setFilter (Object filter) {
	this.filter = filter;
  }
  
  public Object getFilter() {
	return this.filter;
  }
  
  public void setStartCount(String startCount) {
    start = StringUtil.safeParseInt(startCount,start);  
  }
  
  public void setMaxCount(String maxCount) {
    max = StringUtil.safeParseInt(maxCount,max);  
  }
  
  public void setSkip(String skipCount) {
    skip = StringUtil.safeParseInt(skipCount,skip);  
  }
  
  protected Iterator getIterator() {
    if (iterator != null)
      return iterator;
    
    this.iterator = CollectionUtil.getIterator(sourceList, filter);
    
    // Skip is applied only when the iterator is first built, so calling setSkip afterwards has no
    // effect.
    for (int i=0; i<skip && iterator.hasNext(); i++) {
      iterator.next();  
    }
    
    return this.iterator;  
  }
  
  public boolean hasNext() {
    // The limit is checked against start plus index, so with start 5 and max 8 the indices 5, 6
    // and 7 pass and three items are returned.
    return getIterator().hasNext() && getCurrentIndex() < max;  
  }
  
  public Object getCurrentObject() {
    if (!currentFetched && getIterator().hasNext()) {
      currentItem = getIterator().next();  
      currentFetched = true;
    }
    return currentItem;  
  }
  
  public IXml getCurrentItem() {
    Object val = getCurrentObject();
    
    IXml item;
    if (val instanceof IXml)
      item = (IXml)val;
    else {
      item = XmlUtil.create("Item");
      // Non-XML values are wrapped in an Item element holding their string text, and a null value
      // becomes empty text.
      item.setText(val == null ? "" : val.toString());  
    }
    return item;    
  }
  
  public int getCurrentIndex() {
    return start + index;    
  }
  
  public void next() {
    // Fetching first makes next move past an item even if nothing read the current position.
    getCurrentObject();
    currentItem = null;
    currentFetched = false;
    index++;
  }

}
