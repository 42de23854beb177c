/*
 * Maps breadcrumb keys to display text and to page names by calling optional model methods, and
 * remembers each key's text in a 32-entry LRU map. Keys and selectors are passed through
 * unchanged, so keys are expected to be Strings. The map is transient and is rebuilt empty after
 * deserialization, so cached text never travels with the object.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.util.LRUMap;
import com.valvatia.webapp.WebAppAccess;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * Built-in support for BreadcrumbsDataProvider. Does not do much. 
 * If you want to have full functionality, you must implement your own provider.
 */
public class DefaultBreadcrumbsDataProvider implements BreadcrumbsDataProvider, Serializable {
	private static final long serialVersionUID = 462390160562493096L;
	
	String preparePageMethod = null;
	String getTextMethod = null;
	/**
	 * Key-to-text cache. Being transient, it comes back null after deserialization, because field
	 * initializers do not run then; readObject recreates it.
	 */
	transient LRUMap map=new LRUMap(32);
	
	public DefaultBreadcrumbsDataProvider(String preparePageMethod, String getTextMethod)
	{
		this.preparePageMethod = preparePageMethod;
		this.getTextMethod = getTextMethod;
	}
	
	public String getText(WebAppAccess webAppAccess, Object key) 
    {
    	// With no key or no text method, the key itself is the text, so the key must be a String
    	// or null here.
    	if (key == null || getTextMethod == null)
    	{
    		return (String)key;
    	}
        String result = (String) map.get(key);
        // A miss, which includes a key stored with a null result, calls the model method with the
        // key as the single argument and stores whatever comes back.
        if (result == null) {
        	result = (String)webAppAccess.callMethod(getTextMethod, new Object[] {key});
        	map.put(key, result);
        }
        return result;
    }
	
	public String preparePage(WebAppAccess webAppAccess, Object key)
	{
		if (key == null)
		{
			// A null key always maps to the page named "main".
			return "main";
		}
		if (preparePageMethod == null)
		{
			return (String)key;
		}
		return (String)webAppAccess.callMethod(preparePageMethod, new Object[] {key});
	}
	
    private void readObject(java.io.ObjectInputStream aInputStream)
            throws ClassNotFoundException, IOException {
        aInputStream.defaultReadObject();
        // Restores the cache that default deserialization leaves null, starting it empty.
        this.map = new LRUMap(32);
    }

	@Override
	public String keyToSelector(WebAppAccess webAppAccess, Object key) {
		return (String)key;
	}

	@Override
	public Object selectorToKey(WebAppAccess webAppAccess, String selector) {
		return selector;
	}
}
