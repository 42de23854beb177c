/*
 * Static helpers for widgets: finding the WebApp from a context, applying named size and style
 * arguments to a Swing component, and lenient converters from text to colors, ints, booleans and
 * lists that fall back to defaults instead of throwing.
 */
package com.valvatia.editor.uitools.widgets;

import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.structures.WebAppImpl;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JComponent;

public class WidgetUtil
{
	private static final String WEBAPP = "WebApp";
	private static Map colors; //match string to RGB coded value
	
    /**
     * Never returns null: with no context, or no WebApp child under the root, it returns a new
     * WebAppImpl built with null.
     */
    public static WebApp getWebApp(WidgetContext context)
    {
        WebApp result = null;
        if (context != null) {
            result =
                (WebApp) context
                    .getGenContainer()
                    .getRoot()
                    .getChildDomainObject(
                    WEBAPP,
                    WEBAPP);
        }

        if (result == null) {
            result = new WebAppImpl(null);
        }

        return result;
    }

    public static List createList(Iterator iterator) {
        List list = new ArrayList();
        while (iterator.hasNext()) {
            list.add(iterator.next());
        }
        return list;
    }

	/**
	 * Returns true when the name was handled. Width is raised to the minimum size, then clamped to
	 * 50..1500, so "30" becomes 50 and unreadable text, read as 0, ends at least at 50. Height is
	 * clamped the same way to 20..1000. Only the changed dimension of the preferred size is
	 * replaced.
	 */
	public static boolean setArgument(JComponent c, String name, Object value)
	{
		if (name.equalsIgnoreCase("enabled"))
		{
			boolean enabled = getBoolean(value, true);
			c.setEnabled(enabled);
		}

		// enabled is applied above but does not match this chain, so the method returns false for
		// it.
		if (name.equalsIgnoreCase("width"))
		{
			int width = getInt(value);
			if (width < c.getMinimumSize().width)
				width = c.getMinimumSize().width; // snap back fix
			if (width < 50)
				width = 50;
			else if (width > 1500)
				width = 1500;
			Dimension d = c.getPreferredSize();
			d.width = width;
			c.setPreferredSize(d);
		}
		else if (name.equalsIgnoreCase("height"))
		{
			int height = getInt(value);
			if (height < c.getMinimumSize().height)
				height = c.getMinimumSize().height; // snap back fix
			if (height < 20)
				height = 20;
			else if (height > 1000)
				height = 1000;
			Dimension d = c.getPreferredSize();
			d.height = height;
			c.setPreferredSize(d);
		}

		else if (name.equals("background"))
		{
			c.setBackground(WidgetUtil.getColor(value.toString()));
		}
		else if (name.equals("foreground"))
		{
			c.setForeground(WidgetUtil.getColor(value.toString()));
		}
		else if (name.equals("ToolTipText"))
		{
			c.setToolTipText(value.toString());
		}
		else
			return false; //this method has not handled the argument
		return true;
	}

	/**
	 * Names are case-sensitive ("darkGray" works, "darkgray" does not); an unknown name or null
	 * gives Color.red.
	 */
	public static Color getColor(String s)
	{
		//init map
		if (colors == null)
		{
			colors = new HashMap();
	        colors.put("black", new Integer(0x000000));
	        colors.put("blue", new Integer(0x0000ff));
	        colors.put("green", new Integer(0x00ff00));
	        colors.put("cyan", new Integer(0x00ffff));
	        colors.put("red", new Integer(0xff0000));
	        colors.put("yellow", new Integer(0xffff00));
	        colors.put("magenta", new Integer(0xff00ff));
	        colors.put("pink", new Integer(0xffafaf));
	        colors.put("orange", new Integer(0xffc800));
	        colors.put("white", new Integer(0xffffff));
	        colors.put("darkGray", new Integer(0x404040));
	        colors.put("gray", new Integer(0x808080));
	        colors.put("lightGray", new Integer(0xc0c0c0));
		}
		
		Object o = colors.get(s);
		if (o == null)
			return Color.red;
		return new Color(((Integer)o).intValue());		
	}


	/**
	 * Reads up to three comma-separated ints as red, green and blue, so "255,128" gives
	 * (255,128,0). Extra parts are ignored and unreadable ones become 0. Color throws
	 * IllegalArgumentException for a part outside 0..255.
	 */
	public static Color getColorFromRGB(String value)
	{
		int red = 0;
		int green = 0;
		int blue = 0;
		
		java.util.StringTokenizer st = new java.util.StringTokenizer(value,",");
		int i = 0;
		while (st.hasMoreTokens())
		{
			int iToken = getInt(st.nextToken());
			if (i == 0)
			{
				red = iToken;
			}
			else if (i == 1)
			{
				green = iToken;
			}
			else if (i == 2)
			{
				blue = iToken;
			}
			i++;
		}
		
		return new Color(red, green, blue);
	}


    /**
     * Numbers are truncated (Double 2.9 gives 2); anything else is parsed from its string form.
     */
    public static int getInt(Object o)
    {
        if (o instanceof Number)
        {
            return ((Number) o).intValue();
        }
        return getInt(o.toString());
    }

    /**
     * Null or non-integer text returns 0, so callers cannot tell a real 0 from unreadable input.
     */
    public static int getInt(String s)
    {
        try
        {
            return Integer.parseInt(s);
        }
        catch (NumberFormatException e)
        {
            //might not alway be valid, might be a variable
        }
        return 0;

    }

	/**
	 * Only "true" or "false", in any case, override the default.
	 */
	public static boolean getBoolean(Object value, boolean defaultValue)
	{
		if (value != null)
		{
			String strVal = value.toString();
			if ("true".equalsIgnoreCase(strVal))
				defaultValue = true;
			else if ("false".equalsIgnoreCase(strVal))
				defaultValue = false;
		}
		return defaultValue;
	}

	/**
	 * The delimiter is a comma unless the text starts with ':' or ';': ";a;b, c" gives ["a", "b,
	 * c"]. Empty tokens are skipped, so ",a,,b" gives ["a", "b"].
	 */
	public static Collection parseDelimitedList(String delimitedList)
	{
		List list = new ArrayList(); //list is used, repeats allowed.

		if (delimitedList != null && delimitedList.length() > 0)
		{
			String delimiter = ",";
			char firstChar = delimitedList.charAt(0);
			if (firstChar == ':' || firstChar == ';')
				delimiter = new Character(firstChar).toString();
				
			StringTokenizer st = new StringTokenizer(delimitedList, delimiter);
			int i = 0;
			while (st.hasMoreTokens())
			{
				list.add(st.nextToken().trim());
				i++;
			}
			return list;
		}

		return list;

	}

	/**
	 * Truncates or pads to exactly size entries: [a] with size 3 gives [a, "undefined",
	 * "undefined"].
	 */
	public static Object[] copyArraySafely(Object[] array, int size)
	{

		Object[] tmp = new Object[size];
		for (int i = 0; i < size; i++)
		{
			tmp[i] = (i < array.length) ? array[i] : "undefined";
		}
		return tmp;

	}



}
