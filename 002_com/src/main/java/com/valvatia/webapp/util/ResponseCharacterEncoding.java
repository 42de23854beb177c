/*
 * Sets a servlet response's character encoding, either by calling a public
 * setCharacterEncoding(String) found by reflection on the response's class or, if there is none,
 * by writing the charset into the Content-Type header and content type. The choice is cached per
 * response class in one shared static map, so reflection runs only once per class.
 */
package com.valvatia.webapp.util;

import com.valvatia.util.StringUtil;

import java.lang.reflect.Method;
import java.util.HashMap;

import javax.servlet.http.HttpServletResponse;

public class ResponseCharacterEncoding
{
	/**
	 * Parameter types used to look up a one-argument setCharacterEncoding(String).
	 */
	private static final Class[] setterSignature = 
    {
        String.class
    };
	private static HashMap settersForResponseClasses = new HashMap();
	
	public static void setCharacterEncoding(HttpServletResponse response, String encoding, String contentType)
		throws Exception
	{
		Class cls = response.getClass();
		// The setter is chosen once per response class. The lookup and the store are done under
		// the lock so only one setter is stored per class.
		Setter setter;
		synchronized (settersForResponseClasses)
		{
			setter = (Setter) settersForResponseClasses.get(cls);
			if (setter == null)
			{
				Method method = getSetterMethod(cls);
				if (method == null)
				{
					setter = new IndirectSetter();
				} else
				{
					setter = new DirectSetter(method);
				}
				settersForResponseClasses.put(cls, setter);
			}
		}
		setter.setCharacterEncoding(response, encoding, contentType);
	}

	/**
	 * Returns null when the method is absent or access is denied, which selects the header-based
	 * fallback.
	 */
	private static Method getSetterMethod(Class cls)
	{
		try
		{
			return cls.getMethod("setCharacterEncoding", setterSignature);
		} catch (SecurityException e)
		{
			return null;
		} catch (NoSuchMethodException e)
		{
			return null;
		}
	}
	
	private static interface Setter
	{
		void setCharacterEncoding(HttpServletResponse response, String encoding, String contentType)
			throws Exception;
	}
	
	private static class DirectSetter implements Setter
	{
		private Method setter;

		public DirectSetter(Method setter)
		{
			this.setter = setter;
		}

		@Override
		public void setCharacterEncoding(HttpServletResponse response, String encoding, String contentType)
			throws Exception
		{
			// contentType is ignored here; only the encoding is passed to the reflected method.
			setter.invoke(response, new Object[]{encoding});
		}
	}
	
	private static class IndirectSetter implements Setter
	{
		@Override
		public void setCharacterEncoding(HttpServletResponse response, String encoding, String contentType)
			throws Exception
		{
			// For example, "text/html" and "UTF-8" give "text/html; charset=UTF-8".
			contentType = StringUtil.strcat(contentType, "; charset=", encoding);
			response.setHeader("Content-Type", contentType);
			response.setContentType(contentType);
		}
	}
}
