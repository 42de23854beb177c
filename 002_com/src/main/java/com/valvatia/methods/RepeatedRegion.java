/*
 * Walks a source list as a paged sequence of XML items: skip drops leading entries once, start
 * offsets the reported index, and max caps that index. CollectionUtil builds the iterator from
 * sourceList and filter on first use, so the setters must be called before iteration begins.
 * Callers loop on hasNext, read getCurrentItem, then call next.
 */
package com.valvatia.methods;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

import java.util.Collections;
import java.util.Iterator;

public class RepeatedRegion {

  protected Iterator iterator = null;
  protected int index = 0;
  protected int skip = 0;
  protected int start = 0;
  /**
   * Compared with start + index, so it bounds the reported index rather than counting items; with
   * start 5 and max 8, three items are returned.
   */
  protected int max = Integer.MAX_VALUE;
  protected IXml currentItem = null;
  protected Object sourceList;
  protected String filter = null;

  public void setSourceList(Object sourceList) {
    this.sourceList = sourceList;
  }
  public Object getSourceList() {
    return sourceList;
  }
  public void setFilter(String filter) {
    this.filter = filter;
  }
  public String getFilter() {
    return filter;
  }
  public void setStartCount(String startCount) {
    start = StringUtil.safeParseInt(startCount, start);
  }
  public void setMaxCount(String maxCount) {
    max = StringUtil.safeParseInt(maxCount, max);
  }
  public void setSkip(String skipCount) {
    skip = StringUtil.safeParseInt(skipCount, skip);
  }
  protected Iterator getIterator() {
    if (iterator != null)
      return iterator;
    try {
      iterator = CollectionUtil.getIterator(sourceList, filter);
      for (int i = 0; i < skip && iterator.hasNext(); i++) {
        iterator.next();
      }
    } catch (Exception e) {
      // Any failure while building the iterator or skipping gives an empty iterator, so hasNext
      // returns false instead of throwing.
      iterator = Collections.EMPTY_SET.iterator();
    }
    return iterator;
  }
  public boolean hasNext() {
    return getIterator().hasNext() && getCurrentIndex() < max;
  }
  public IXml getCurrentItem() {
    // The item is read from the iterator and kept until next is called; items that are not XML are
    // wrapped in an Item element holding their toString text, with null becoming empty text.
    if (currentItem == null && getIterator().hasNext()) {
      Object item = getIterator().next();
      if (item instanceof IXml)
        currentItem = (IXml) item;
      else {
        currentItem = XmlUtil.create("Item");
        currentItem.setText(item == null ? "" : item.toString());
      }
    }
    return currentItem;
  }
  public int getCurrentIndex() {
    return start + index;
  }
  public void next() {
    // Consumes the current item even if it was never read, so calling next alone still advances
    // the source.
    getCurrentItem(); // load current item if needed.
    currentItem = null; // force it to load next.
    index++;
  }
}
