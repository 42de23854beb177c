/*
 * Supplies rows for a collection view from a source fixed by the constructor used: a no-argument
 * method invoked reflectively on a variable's value, a webapp method called through the
 * WebAppAccess, or a variable's value itself. getCollection re-reads that source on every call,
 * and every row query (count, subset, lookup by hash code) goes through it, so results reflect the
 * source at the time of the call. A source that yields an Iterator is drained into a reused
 * Vector. getRetriever builds an instance from a "${Variables/...}" or "${MethodCall/...}"
 * reference string.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebAppAccess;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class BeanCollectionDataRetriever
    implements CollectionDataRetriever, WebAppAccessConsumer
{
  private static final String EXCEPTION_INVOKING_METHOD_MSG =
    Messages.getString("BeanCollectionDataRetriever.method_exception");
  private static final String UNEXPECTED_OBJECT_TYPE_MSG =
    Messages.getString("BeanCollectionDataRetriever.unexpected_type");

  private static final boolean DEBUG = false;

  private Variable collectionVar;
  private Method ljoMethod = null;
  private com.valvatia.webapp.Method webappMethod = null;
  /**
   * Set by setWebAppAccess; it must be set before any row query on a retriever built from a webapp
   * method, since that path calls through it.
   */
  private WebAppAccess waa = null;
  private Collection collection = null;
  /**
   * Reused for Iterator sources; it holds the rows of the most recent iterator that had any.
   */
  private Vector collectionCache = null;
  
  public BeanCollectionDataRetriever(Variable v)
  {
    collectionVar = v;
  }
  
  public BeanCollectionDataRetriever(Variable ljo, Method m)
  {
    collectionVar = ljo;
    ljoMethod = m;
  }

  public BeanCollectionDataRetriever(com.valvatia.webapp.Method m)
  {
    webappMethod = m;
  }

  public Variable getCollectionVar()
  {
    return collectionVar;
  }
  
  public void setWebAppAccess(WebAppAccess wa)
  {
    waa = wa;
  }
  
  private Collection buildCollection(Iterator iter)
  {
    if (collectionCache == null) 
      collectionCache = new Vector();

    // An iterator with no rows leaves the cache untouched, so the rows of the previous non-empty
    // iterator are returned, or an empty Vector on the first call.
    if (!iter.hasNext()) {
      return collectionCache;
    }

    // If it has rows, then we must flush the cache and build
    // the collection over!
    collectionCache.clear();
    while (iter.hasNext()) {
      collectionCache.add(iter.next());
    }

    return collectionCache;
  }

  // Called to refresh the rows when collection is updated.
  private Collection getCollection()
  {
    if (ljoMethod != null) {
      try {
        // Invokes the no-argument method on the variable's current value; a Collection result is
        // returned directly, while an Iterator is drained into the cache.
        Object o = ljoMethod.invoke(collectionVar.getValue(), (Object[])null);
        if(o == null)
        {
          return null;
        }
        if(o instanceof Collection)
        {
          return (Collection)o;
        }
        else if(o instanceof Iterator)
        {
          return buildCollection((Iterator)o);
        }
        else
        {
          throw new WrappedException(StringUtil.printf(UNEXPECTED_OBJECT_TYPE_MSG, o.getClass().getName()));
        }        
      } catch (Exception e) {
        // Any failure here, including the unexpected-type exception above, is reported with a
        // message naming the variable, and the original exception is kept as its target.
        throw new WrappedException(e,
          StringUtil.printf(EXCEPTION_INVOKING_METHOD_MSG, collectionVar));
      }
    }
    else if (webappMethod != null) {
      // Calls the webapp method by name with no arguments; the cast means a result that is not a
      // Collection fails here with ClassCastException.
      Collection c = (Collection)waa.callMethod(webappMethod.getName());
      return c;
    }
    else if (collectionVar != null)
    {
      Object o = collectionVar.getValue();
      if(o == null)
      {
        return null;
      }
      if(o instanceof Collection)
      {
        return (Collection)o;
      }
      else if(o instanceof Iterator)
      {
        return buildCollection((Iterator)o);
      }
      else
      {
        throw new WrappedException(StringUtil.printf(UNEXPECTED_OBJECT_TYPE_MSG, o.getClass().getName()));
      }
    }
    else
    {
      // With no method and no variable, this falls back to the collection field.
      return collection;
    }
  }

  // Find the Object with the same hashcode.
  public Object getObj(int hashcode) {
    // Linear scan that returns the first row whose hashCode equals the argument, or null when no
    // row matches or the source is null.
    Collection c = getCollection();
    if (c == null)
      return null;
    Iterator iter = c.iterator();
    while(iter.hasNext()) {
      Object o = iter.next();
      if(o.hashCode() == hashcode)
        return o;
    }
    return null;
  }

  // Returns all rows from startRow on.
  public Collection getCollection(int startRow)
  {
    // The source is read twice, once for the count and once for the rows; with 10 rows and
    // startRow 4 this gives rows 4 to 9, and a startRow at or past the count gives an empty
    // collection.
    return getRowSubset(startRow, getRowCount() - startRow);
  }

  public Collection getUpdatedCollection()
  {
    return getCollection();
  }

  public IXml getData(int startRow)
  {
    // not supported
    throw new NoSuchMethodError();
  }
  
  public int getFetchSize()
  {
    int n = getRowCount();
    return n;
  }
  
  public Collection getRowSubset(int start, int n)
  {
    Collection c = getCollection();
    Collection d = new Vector();
    // Negative arguments, a null source or a start past the end give an empty Vector instead of an
    // exception.
    if (start < 0 || n < 0 ||
       (c == null) || (start >= c.size()))
    {
      return d;
    }
    else
    {
      Iterator iter = c.iterator();
      for (int i = 0; i < start; ++i)
      {
        iter.next();
      }
      // Copies at most n rows and stops early at the end: 10 rows, start 7, n 5 yields rows 7 to
      // 9.
      for (int i = 0; i < n && iter.hasNext(); ++i)
      {
        d.add(iter.next());
      }
    }
    return d;
  }

  public int getRowCount()
  {
    int n = 0;
    Collection c = getCollection();
    if (c != null) {
      n = c.size();
    }
    return n;
  }
  
  public static BeanCollectionDataRetriever getRetriever(WebAppAccess webAppAccess,
                                                         String reference)
  {
    String varname = null;
    if (reference.startsWith("${Variables/"))
    {
      // variable name ends before "}"
      varname = reference.substring(12, reference.length() -1);
    }
    if (varname != null)
    {
      Variable v = webAppAccess.getVariables().getVariable(varname);
      return new BeanCollectionDataRetriever(v);
    }
    else if (reference.startsWith("${MethodCall/"))
    {
      // get method name between first and second "/"
      int pos = reference.indexOf("/");
      int pos2 = reference.substring(pos+1).indexOf("/");
      String refname;
      if (pos2 < 0) {
        // no second "/"
        // get method name up to "}" 
        refname = reference.substring(pos + 1, reference.length() - 1);
      }
      else {
        // second "/"
        // get method name to start of second "/"
        refname = reference.substring(pos + 1, pos + 1 + pos2);
      }
      com.valvatia.webapp.Method m = webAppAccess.getWebApp().getMethod(refname);
      if (m != null) 
        return new BeanCollectionDataRetriever(m);
      else if (refname.indexOf(".") > 0) {
        try {
          int pos2a = refname.indexOf(".");
          String ljoname = refname.substring(0, pos2a);
          Variable ljo = webAppAccess.getVariables().getVariable(ljoname);
          String ljoclass = ljo.getObjectClassName();
          Class c = Class.forName(ljoclass);

          String methodname = refname.substring(pos2a+1);
          Method m2 =
              c.getMethod(methodname, (Class[])null);

          return new BeanCollectionDataRetriever(ljo, m2);
        } catch (Exception e) {
          throw new WrappedException(e);
        }
      }
    }
    // Reached for any other prefix, and for a method name that matches no webapp method and has no
    // dot after its first character.
    throw new IllegalArgumentException(
        StringUtil.printf(
            Messages.getString("BeanCollectionDataRetriever.bad_reference"),reference));
  }
}
