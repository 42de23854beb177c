/*
 * Wraps a single named property value as a web app domain object that always reports itself hidden
 * and has no second constructor argument passed to its superclass. Its text form lists collection
 * values one per line and prints any other value directly.
 */
package com.valvatia.webapp.structures;

import com.valvatia.webapp.WebApp;

import java.util.Collection;
import java.util.Iterator;

public class PropertyDomainObject extends WebAppDomainObject
{
	protected Object propertyValue;
	protected String propertyName;
	
	public PropertyDomainObject(WebApp webApp, String propertyName, Object value)
	{
		super(webApp, null);
		this.propertyValue = value;
		this.propertyName = propertyName;
	}
	
	public Object getPropertyValue()
	{
		return propertyValue;
	}
	
	public String getPropertyName()
	{
		return propertyName;
	}
	
	public boolean isHidden()
	{
		return true;
	}
	
	public String toString()
	{
		if( propertyValue instanceof Collection)
		{
			// Each element is followed by a newline, so a collection of a and b yields "a\nb\n",
			// and an empty collection yields "".
			StringBuffer sb = new StringBuffer();
			Collection collection = (Collection)propertyValue;
			Iterator i  = collection.iterator();
			while( i.hasNext())
			{
				sb.append(i.next().toString());
				sb.append("\n");
				
			}
			return sb.toString();
		}
		else
			return ""+propertyValue;
	}

}
