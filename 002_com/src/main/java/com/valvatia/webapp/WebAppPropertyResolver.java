package com.valvatia.webapp;

import com.valvatia.generation.PropertyAccess;
import com.valvatia.generation.PropertyResolver;
import com.valvatia.util.StringUtil;

import java.util.Map;

/**
 * A property resolver for elements in a WebApp
 */
public class WebAppPropertyResolver implements PropertyResolver
{
	private WebApp webApp = null;
	
	/**
	 * Constructor
	 * @param webApp the application
	 */
	public WebAppPropertyResolver(WebApp webApp)
	{
		this.webApp = webApp;
	}
	
	/**
	 * Get the app
	 * @return the app
	 */
	public WebApp getWebApp()
	{
		return webApp;
	}
	
	/**
	 * Replaces the first ${Properties/...} reference in the input with its value
	 * @param input text containing a property reference
	 * @return the input with the reference replaced, or null if not found
	 */
	public String getString(String input)
	{
		String result = null;
		// Only the first reference is resolved. A null input throws NullPointerException.
		int index = input.indexOf("${Properties/");
		if (index!=-1)
		{
			int index2 = input.indexOf("}", index + "${Properties/".length());
			if (index2!=-1)
			{
				String propertyName = null; 
				Object propertyObject = null;
				String propertyValue = null;
                // The text to replace includes the "${" and the closing "}".
                String propertyReplace = input.substring(index,index2+1);
                 // The search starts one character past the prefix, so the property name has at
                 // least one character. For example, "${Properties/Theme/Color}" gives name
                 // "Theme" and key "Color", and "${Properties/Foo}" reads the whole property
                 // "Foo".
                 int index3 = propertyReplace.indexOf('/',"${Properties/".length()+1);
                if (index3 != -1)
                {    
                    // this looks like a property reference
                    propertyName = propertyReplace.substring("${Properties/".length(), index3);
                    
                    // The key is everything after the second slash and may itself contain slashes.
                    propertyValue = getString(propertyName, propertyReplace.substring(index3+1, propertyReplace.length() -1));
                }
                else
                {
                    // look for references to a Properties/ reference
                    propertyName = propertyReplace.substring("${Properties/".length(), propertyReplace.length()-1);
                    propertyObject = webApp.getProperty(propertyName);
                    if (propertyObject != null)
                    {    
                        propertyValue = propertyObject.toString();
                    }
                }    
				if (propertyValue!=null)
					result = StringUtil.replace(input, propertyReplace, propertyValue);
			}
		}
		// Null when there is no reference, no closing brace, or no value. The input is never
		// returned unchanged.
		return result;
	}
    /**
     * Use a property to find the string property off a webApp
     * @param propertyRef
     * @param propertyKey
     * @return returns the string, null if it can't be found, never returns a nonstring
     */
    public String getString(String propertyRef, String propertyKey) {
        String propertyValue=null;
        Object propertyObject = webApp.getProperty(propertyRef); 
        if (propertyKey == null) 
        {   
            if (propertyObject != null)
            {
                propertyValue = propertyObject.toString();
            }        
        }
        else 
        {
            // Theme implements PropertyAccess, so theme keys here follow its bracketed-value rule.
            if (propertyObject instanceof PropertyAccess)
            {
                PropertyAccess propertyAccess = (PropertyAccess) propertyObject;
                propertyValue = propertyAccess.getString(propertyKey);
            }
            else if (propertyObject instanceof Map)
            {
                // look for maps
                Map map = (Map) propertyObject;
                Object valueObject = map.get(propertyKey);
                if (valueObject != null)
                {
                    propertyValue = valueObject.toString();
                }
            }
            else if (propertyObject != null)
            {
                // A value that is neither PropertyAccess nor Map ignores the key and gives the
                // whole object's toString().
                propertyValue = propertyObject.toString();
            }   
        }
        return propertyValue;
    }

    /**
     * @param type text to check
     * @return true if the text contains a ${Properties/ reference
     */
    public boolean isPropertyReference(String type) {
        return ((type != null) && (type.indexOf("${Properties/")!=-1));
    }
}
