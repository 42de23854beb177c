package com.valvatia.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * Writes properties into a properties file, keeping the rest of the file as it is.
 */
public class ExtProperties
{
	private ExtProperties()
	{
	}

	/**
	 * Stores the properties in the file.
	 * @param keepOldValue true to keep the file's other lines (its comments and the properties
	 *        not given), replacing the values of the given properties in place and adding the
	 *        new ones at the end; false to write the file with the given properties only
	 */
	public static void store(Properties props, String fileName, boolean keepOldValue) throws IOException
	{
		File file = new File(fileName);
		List<String> lines = new ArrayList<String>();
		Set<String> written = new HashSet<String>();
		if (keepOldValue && file.exists())
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "ISO-8859-1"));
			try
			{
				String line;
				boolean skipContinuation = false;
				boolean keptContinuation = false;
				while ((line = in.readLine()) != null)
				{
					boolean continued = endsWithContinuation(line);
					if (skipContinuation)
					{
						// a continuation line of a replaced value
						skipContinuation = continued;
						continue;
					}
					if (keptContinuation)
					{
						// a continuation line of a kept value
						lines.add(line);
						keptContinuation = continued;
						continue;
					}
					String key = keyOf(line);
					if (key != null && props.containsKey(key) && !written.contains(key))
					{
						lines.add(entry(key, props.getProperty(key)));
						written.add(key);
						skipContinuation = continued;
					}
					else
					{
						lines.add(line);
						keptContinuation = key != null && continued;
					}
				}
			}
			finally
			{
				in.close();
			}
		}
		for (Iterator i = props.keySet().iterator(); i.hasNext();)
		{
			String key = (String) i.next();
			if (!written.contains(key))
				lines.add(entry(key, props.getProperty(key)));
		}
		Writer out = new OutputStreamWriter(new FileOutputStream(file), "ISO-8859-1");
		try
		{
			for (int i = 0; i < lines.size(); i++)
			{
				out.write(lines.get(i));
				out.write(System.getProperty("line.separator"));
			}
		}
		finally
		{
			out.close();
		}
	}

	/**
	 * @return the key of a property line, unescaped as Properties reads it; null for a comment
	 *         or blank line
	 */
	private static String keyOf(String line) throws IOException
	{
		String trimmed = line.trim();
		if (trimmed.length() == 0 || trimmed.startsWith("#") || trimmed.startsWith("!"))
			return null;
		Properties p = new Properties();
		p.load(new java.io.StringReader(line));
		return p.isEmpty() ? null : (String) p.keySet().iterator().next();
	}

	private static boolean endsWithContinuation(String line)
	{
		int slashes = 0;
		for (int i = line.length() - 1; i >= 0 && line.charAt(i) == '\\'; i--)
			slashes++;
		return slashes % 2 == 1;
	}

	/**
	 * @return the property as a line of a properties file, escaped as Properties writes it
	 */
	private static String entry(String key, String value) throws IOException
	{
		Properties p = new Properties();
		p.setProperty(key, value);
		StringWriter w = new StringWriter();
		p.store(w, null);
		String[] stored = w.toString().split("\\r?\\n");
		for (int i = 0; i < stored.length; i++)
		{
			if (stored[i].length() > 0 && !stored[i].startsWith("#"))
				return stored[i];
		}
		return key + "=";
	}
}
