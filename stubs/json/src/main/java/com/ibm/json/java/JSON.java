// Stand-in for the JSON parser entry of a JSON library that comes with the portal server (not fetched);
// the parsing is handed on to the served json-simple library.
package com.ibm.json.java;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.List;
import java.util.Map;

import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Parses JSON text into JSONObject, JSONArray, String, Long, Double, Boolean or null.
 */
public class JSON
{
	private static final ContainerFactory CONTAINERS = new ContainerFactory() {
		public Map createObjectContainer() {
			return new JSONObject();
		}

		public List creatArrayContainer() {
			return new JSONArray();
		}
	};

	private JSON()
	{
	}

	/**
	 * @throws IOException if the text cannot be read or is not JSON
	 */
	public static Object parse(Reader reader) throws IOException
	{
		try
		{
			return new JSONParser().parse(reader, CONTAINERS);
		}
		catch (ParseException e)
		{
			throw new IOException(e.toString());
		}
	}

	public static Object parse(String json) throws IOException
	{
		return parse(new StringReader(json));
	}
}
