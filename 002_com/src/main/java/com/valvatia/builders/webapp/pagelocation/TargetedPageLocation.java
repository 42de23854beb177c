package com.valvatia.builders.webapp.pagelocation;

import com.valvatia.util.IXml;
import com.valvatia.webapp.Page;

import java.util.HashSet;

/**
 * A specialized GenericContentLocation whose single entry is targeted at a pre-existing
 * location in a page.
 *  
 */
public class TargetedPageLocation extends AbstractPageLocation
{
  /**
   * Create a location for the given page; if location is null, the page
   * contents are used.
   *  
   */
  public TargetedPageLocation(Page page, IXml location)
  { /* Pages and locations are set here rather than evaluated on demand.
     */
    pages = new HashSet();
    pages.add(page);
    // A null location targets the whole page contents.
    if (location == null) location = page.getContents();
    locations = new HashSet();
    locations.add(new PageLocationEntry(page, location));
  }

  /**
   * Nothing to recompute, because the constructor fixed both sets. Re-evaluation keeps the single
   * entry.
   */
  protected void evaluateLocations()
  {// locations are evaluated in ctor
  }
}
