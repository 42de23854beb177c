// Stand-in for the widget style of a chart server's API (a renderer, not served).
package com.gp.api.styles;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The style of a chart widget. A style is read from and written to XML: the root element's
 * class attribute names the style class, and each public field is a child element of its name,
 * holding the text of a simple value (string, number, boolean, enum constant) or the elements of
 * a nested style. Fields the XML leaves out keep their defaults.
 */
public class MxWidgetStyle
{
	public MxDecoratedTextStyle title = new MxDecoratedTextStyle();
	public MxPopupStyle popup = new MxPopupStyle();

	/**
	 * @param loader loads the style class the XML names; null for this library's loader
	 */
	public static MxWidgetStyle read(String xml, ClassLoader loader)
	{
		try
		{
			return read(new ByteArrayInputStream(xml.getBytes("UTF-8")), loader);
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static MxWidgetStyle read(InputStream xml, ClassLoader loader)
	{
		try
		{
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml);
			Element root = doc.getDocumentElement();
			String className = root.getAttribute("class");
			Class c = className.length() == 0 ? MxWidgetStyle.class
				: Class.forName(className, true, loader != null ? loader : MxWidgetStyle.class.getClassLoader());
			Object style = c.getDeclaredConstructor().newInstance();
			readFields(style, root);
			return (MxWidgetStyle) style;
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("Not a chart style: " + e, e);
		}
	}

	private static void readFields(Object target, Element element) throws Exception
	{
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n.getNodeType() != Node.ELEMENT_NODE)
				continue;
			Field f;
			try
			{
				f = target.getClass().getField(n.getNodeName());
			}
			catch (NoSuchFieldException e)
			{
				continue;
			}
			Class type = f.getType();
			String text = n.getTextContent().trim();
			if (type == String.class)
				f.set(target, text);
			else if (type == boolean.class)
				f.setBoolean(target, Boolean.valueOf(text).booleanValue());
			else if (type == int.class)
				f.setInt(target, Integer.parseInt(text));
			else if (type == double.class)
				f.setDouble(target, Double.parseDouble(text));
			else if (type.isEnum())
				f.set(target, Enum.valueOf(type, text));
			else
			{
				Object value = f.get(target);
				if (value == null)
				{
					value = type.getDeclaredConstructor().newInstance();
					f.set(target, value);
				}
				readFields(value, (Element) n);
			}
		}
	}

	/**
	 * @return this style as XML, in the form read takes
	 */
	public String toXML()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<style class=\"").append(getClass().getName()).append("\">");
		writeFields(this, sb);
		sb.append("</style>");
		return sb.toString();
	}

	private static void writeFields(Object source, StringBuffer sb)
	{
		Field[] fields = source.getClass().getFields();
		for (int i = 0; i < fields.length; i++)
		{
			Field f = fields[i];
			if (Modifier.isStatic(f.getModifiers()))
				continue;
			Object value;
			try
			{
				value = f.get(source);
			}
			catch (IllegalAccessException e)
			{
				continue;
			}
			if (value == null)
				continue;
			sb.append('<').append(f.getName()).append('>');
			Class type = f.getType();
			if (type == String.class || type.isPrimitive() || type.isEnum())
				sb.append(escape(String.valueOf(value)));
			else
				writeFields(value, sb);
			sb.append("</").append(f.getName()).append('>');
		}
	}

	private static String escape(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
