package com.valvatia.webapp.structures;

import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Theme;

/**
 *	Provides support for dynamically changing Themes
 */
public class DynamicTheme extends Theme
{

	/**
	 *	Constructor from copy
	 *	@param	other Base theme
	 */
	public DynamicTheme(Theme other)
	{
		// Theme data comes from the base theme passed in.
		super(other);
	}

	/**
	 *	Set a Theme string
	 *	@param	key The key for the Theme string
	 *	@param	value The value for the Theme string
	 */
	public void setString(String key, String value)
	{
		ensureData();
		data.setText(key, value);
	}

	/**
	 *	Get the theme data
	 *	@return theme data
	 */
	public IXml getData()
	{
		ensureData();
		return data;
	}

	/**
	 *	Make sure we have some local data
	 */
	private void ensureData()
	{
		// Lazily creates an empty "theme" element, so setString and getData never work on null
		// data.
		if (data == null)
		{
			data = XmlUtil.create("theme");
		}
	}
}
