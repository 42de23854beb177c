package com.valvatia.builders.webapp.pagelocation;

import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A GenericContentLocation identifying location within a single page in the Web
 * application.
 *  
 */
public class SinglePage extends AbstractPageLocation
{
  String pageName; // name of page within the application
  WebApp webApp; // the application in which the location set is defined

  /**
   * Create a GenericContentLocation for the page in the webApp
   * identified by the pageName.
   *  
   */
  public SinglePage(WebApp webApp, String pageName)
  { this.pageName = pageName;
    this.webApp = webApp;
  }

  protected void evaluateLocations()
  { Object redirect;
    Page page;
    locations = new ArrayList();
    // A null webApp, a null or empty name, or an unknown page leaves an empty location list.
    if (webApp != null && pageName != null && pageName.length() != 0)
    { page = webApp.getPage(pageName);
      if (page != null)
      { if ((redirect = page.getProperty("PageLocationRedirect")) != null) { //$NON-NLS-1$
    	  // The redirect's collection replaces the fresh list, so this location holds whatever
    	  // collection the other location returns.
    	  locations = evaluateRedirect(page, redirect, webApp);
        } else
        { PageLocationEntry entry = new PageLocationEntry(page, page.getContents());
          locations.add(entry);
        }
      }
    }
  }

  /**
   * Also used by PagesWhere. A string redirect is parsed against webApp. A parse failure is
   * rethrown wrapped, with a message naming the redirecting page.
   */
  static Collection<PageLocationEntry> evaluateRedirect(Page page, Object redirect, WebApp webApp)
  {/* 
    The value of the redirect property may be a GenericContentLocation, or
     a string which evaluates to a GenericContentLocation.
     */
	Collection<PageLocationEntry> locations;
    PageLocation other;
    if (redirect instanceof String)
    { try
      { redirect = PageLocationParser.parse(redirect.toString(), webApp);
      }
      catch(PageLocationParseException e)
      { String msg = StringUtil.printf(Messages.getString("SinglePage.0"), page.getName()); //$NON-NLS-1$
        throw new WrappedException(e, msg);
      }
    }
    // A redirect that is not a string must already be a PageLocation, or this cast throws
    // ClassCastException.
    other = (PageLocation)redirect;
    locations = other.getLocations();
	return locations;
  }

  public String toString()
  { return StringUtil.strcat("Page ", pageName); //$NON-NLS-1$
  }
}
