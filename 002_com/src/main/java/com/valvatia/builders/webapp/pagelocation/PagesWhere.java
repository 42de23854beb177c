package com.valvatia.builders.webapp.pagelocation;

import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * A GenericContentLocation identifying location within all pages in the Web
 * application which meet a selection criterion.
 *  
 */
public class PagesWhere extends AbstractPageLocation
{
  WebApp webApp; // the application in which the location set is defined
  Criteria criteria; // optional filter criterion for page selection

  /**
   * Create a GenericContentLocation for all pages in the application identified
   * by the webApp argument.
   *  
   */
  public PagesWhere(WebApp webApp)
  { this.webApp = webApp;
    criteria = null;
  }

  /**
   * Create a GenericContentLocation for all pages in the application identified
   * by the webApp argument which meet the criterion identified by the criteria
   * argument.
   *  
   */
  public PagesWhere(WebApp webApp, Criteria criteria)
  { this.webApp = webApp;
    this.criteria = criteria;
  }

  /**
   * Rebuilds both sets on every call, with pages filled as a by-product of locations. A null
   * webApp leaves both sets empty.
   */
  protected void evaluateLocations()
  { Object redirect;
    locations = new HashSet();
    pages = new HashSet();

    if (webApp != null) {
        // Iterate over all pages in the application
        Iterator iter = webApp.getPages();
        while (iter.hasNext()) {
        	PageLocationEntry entry;
            Page page = (Page) iter.next();

            // Process each page which meets the optional criteria
            if (criteria == null || criteria.test(page)) {
                // A page carrying PageLocationRedirect adds no entry for its own contents. Its
                // location comes from the page the redirect names.
                if ((redirect = page.getProperty("PageLocationRedirect")) != null) { //$NON-NLS-1$
                    // With no criterion a redirecting page adds nothing here. Its target's entries
                    // are pulled in only when a criterion selected the redirecting page.
                    if (criteria != null) {
                        /* This page gets its GenericContentLocation from the
                         some other page. If we are processing a criteria, we
                         need to add this other page to the page set.
                         */
                        Collection defer = SinglePage.evaluateRedirect(page, redirect, webApp);
                        locations.addAll(defer);
                        Iterator deferIter = defer.iterator();
                        while (deferIter.hasNext()) {
                            // Pages are taken from the redirect's entries, so the page set can
                            // hold pages other than the ones the criterion tested.
                            Page p = ((PageLocationEntry)deferIter.next()).getPage();
                            pages.add(p);
                        }
                    }
                } else { // This page specifies it's location
                    entry = new PageLocationEntry(page, page.getContents());
                    locations.add(entry);
                    pages.add(page);
                }
            }
        }
    }
  }

  protected void evaluatePages()
  { evaluateLocations(); // pages are a by-product of locations
  }

  public String toString()
  { StringBuffer buffer;
    Iterator iter;
    Page page;
    if (criteria == null)
    { // All pages
      buffer = new StringBuffer("AllPages");
    }
    else
    { buffer = new StringBuffer("PagesWhere ");
      buffer.append(criteria.toString());
    }
    if (webApp != null)
    { iter = getPages().iterator();
      // Page names are listed only when at least one page was found. For pages a and b this
      // appends " #(a, b}#".
      if (iter.hasNext())
      { page = (Page)iter.next();
        buffer.append(" #("); //$NON-NLS-1$
        buffer.append(page.getName());
        while(iter.hasNext())
        { page = (Page)iter.next();
          buffer.append(", "); //$NON-NLS-1$
          buffer.append(page.getName());
        }
        buffer.append("}#"); //$NON-NLS-1$
      }
    }
    return buffer.toString();
  }

}
