package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;
import com.valvatia.webapp.WebAppAccess;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Stack;

/**
 * Helper class for the Breadcrumbs LJO methods.
 * A stack stores the keys of previously visited breadcrumbs.
 *
 */
public class BreadcrumbsAssistant implements Serializable

{  
  private static final long serialVersionUID = 863719620444943443L;
  
    /**
     * Holds the previously visited keys, oldest at the bottom. The current key is kept apart and
     * is never on the stack.
     */
    private Stack stack = new Stack();
    
    private Object currentKey = null;
    
    /**
     * Creates the assistant using the given data provider.
     */ 
    public BreadcrumbsAssistant(BreadcrumbsDataProvider provider)
    {
      this.provider = provider;
    }
    
    /**
     * Selects the breadcrumb identified by the selector and processes
     * the resulting action, if any.
     */
    public void select(WebAppAccess access, String selIndex) {
      String result = selectWithoutNav(access, selIndex);
      // A null or empty result means there is nothing to navigate to.
      if (result != null && result.length() != 0)
        access.processAction(result);
    }

    /**
     * Selects the breadcrumb identified by the selector without navigating.
     * 
     * @return the name of the action to perform to cause the appropriate page to be
     *         displayed (or a null string if none needed)
     */
    public String selectWithoutNav(WebAppAccess access, String selIndex)
    {
      
      Object key = provider.selectorToKey(access, selIndex);

      // Going back truncates the trail. Example: stack [A, B] with current C; selecting A pops B
      // and then A, leaving the stack empty and A current.
      if(stack.contains(key))
        {
        // if key is in the stack, pop stack until that key is current again
        Object b = null;
        while(!(b = stack.pop()).equals(key))
          {
          }                       
        currentKey = b;
        }
      else
        {
        // Reselecting the current key pushes nothing, so it never appears twice.
        if (currentKey != null && !currentKey.equals(key))
          {
          stack.push(currentKey);
          }
        currentKey = key;
        }
        
      // The page is prepared whether the key was new or revisited.
      String result = provider.preparePage(access, key);
      return result;
    }
    
    public void clear()
    {
      currentKey = null;
      stack.clear();
    }
    
    public String getText(WebAppAccess access, Object key)
      {
        return provider.getText(access, key);
      }
      
    /**
     * Gets the links in the breadcrumbs except for the last
     * one which is the currently selected label. The iterator returned
     * iterates only through the keys of the visited entries.
     */
    public Iterator getLinksIterator()
      {
      // A Stack iterates from bottom to top, so the oldest link comes first.
      Iterator iter = stack.iterator();
      return iter;
      }

    /**
     * Convenience method that gets the text for the last show
     * item in the list of breadcrumbs.
     * 
     * @return the text for the current key, or an empty string if there is none
     */
    public String getCurrentText(WebAppAccess access)
    {
      String result = "";
      if (currentKey != null) {
        result = provider.getText(access, currentKey);
      }
      
      return result;
    }
    
    /**
     * Gets the selector string for the given key from the data provider.
     */
    public String getSelectorFromKey(WebAppAccess access, Object key)
    {
      return provider.keyToSelector(access, key);
    }

    BreadcrumbsDataProvider provider = null;

    /**
     * Gets the resource.
     * @return Returns a IXml
     */
    public final IXml getLocalizedResource()
    {
      return localizedResource;
    }
    /**
     * Sets the resource.
     * @param resource The resource to set
     */
    public final void setLocalizedResource(IXml resource)
    {
      this.localizedResource = resource;
    }
    
    public String getTextFromResource(Object obj)
    {
      // Falls back to the key's own string when there is no resource or no text for it.
      String result = obj == null ? "" : obj.toString();
      if(obj != null && localizedResource != null)
      {
        String s = localizedResource.getText(obj.toString());
        if(s != null)
        {
          result = s;
        }
      }
      return result;
    }

    IXml localizedResource = null;
}
