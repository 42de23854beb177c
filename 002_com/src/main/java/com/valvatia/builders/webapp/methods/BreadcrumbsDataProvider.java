/*
 * Maps breadcrumb selector strings to keys and back, gives each key's text, and prepares the page
 * for a key.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.webapp.WebAppAccess;

public interface BreadcrumbsDataProvider 
{
  String preparePage(WebAppAccess access, Object key);
  String getText(WebAppAccess access, Object key);
  Object selectorToKey(WebAppAccess access, String s);
  String keyToSelector(WebAppAccess access, Object obj);
}
