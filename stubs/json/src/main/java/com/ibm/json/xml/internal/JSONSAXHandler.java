// Stand-in for the SAX handler of a JSON library that comes with the portal server (not fetched);
// string escaping is handed on to the served json-simple library.
package com.ibm.json.xml.internal;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONValue;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Turns the SAX events of an XML document into JSON, written (UTF-8) to the stream by
 * flushBuffer. The document is an object holding the root element under its name. An element
 * with only text is its text; else it is an object with its attributes as "@name" members, its
 * child elements under their names (an array when a name repeats) and its text as "#text".
 * Verbose output is indented, one member a line; else it is compact.
 */
public class JSONSAXHandler extends DefaultHandler
{
	private static class Node
	{
		final String name;
		final Map<String, String> attributes = new LinkedHashMap<String, String>();
		final List<Node> children = new ArrayList<Node>();
		final StringBuffer text = new StringBuffer();

		Node(String name)
		{
			this.name = name;
		}
	}

	private final OutputStream out;
	private final boolean verbose;
	private final List<Node> stack = new ArrayList<Node>();
	private Node root;

	public JSONSAXHandler(OutputStream out, boolean verbose)
	{
		this.out = out;
		this.verbose = verbose;
	}

	public void startElement(String uri, String localName, String qName, Attributes atts)
	{
		Node node = new Node(qName != null && qName.length() > 0 ? qName : localName);
		for (int i = 0; i < atts.getLength(); i++)
		{
			String name = atts.getQName(i);
			node.attributes.put(name != null && name.length() > 0 ? name : atts.getLocalName(i), atts.getValue(i));
		}
		if (stack.isEmpty())
			root = node;
		else
			stack.get(stack.size() - 1).children.add(node);
		stack.add(node);
	}

	public void endElement(String uri, String localName, String qName)
	{
		stack.remove(stack.size() - 1);
	}

	public void characters(char[] ch, int start, int length)
	{
		if (!stack.isEmpty())
			stack.get(stack.size() - 1).text.append(ch, start, length);
	}

	/**
	 * Writes the JSON of the document read so far to the stream.
	 */
	public void flushBuffer() throws IOException
	{
		Writer w = new OutputStreamWriter(out, "UTF-8");
		w.write("{");
		if (root != null)
		{
			member(w, root.name, true, 1);
			writeNode(w, root, 1);
			newline(w, 0);
		}
		w.write("}");
		w.flush();
	}

	private static String quote(String s)
	{
		return "\"" + JSONValue.escape(s) + "\"";
	}

	private void newline(Writer w, int level) throws IOException
	{
		if (!verbose)
			return;
		w.write("\n");
		for (int i = 0; i < level; i++)
			w.write("  ");
	}

	private void writeNode(Writer w, Node node, int level) throws IOException
	{
		String text = node.text.toString().trim();
		if (node.attributes.isEmpty() && node.children.isEmpty())
		{
			w.write(quote(text));
			return;
		}
		// children grouped by name, in the order each name first appears
		Map<String, List<Node>> groups = new LinkedHashMap<String, List<Node>>();
		for (Iterator<Node> i = node.children.iterator(); i.hasNext();)
		{
			Node child = i.next();
			List<Node> group = groups.get(child.name);
			if (group == null)
			{
				group = new ArrayList<Node>();
				groups.put(child.name, group);
			}
			group.add(child);
		}
		w.write("{");
		boolean first = true;
		for (Iterator<Map.Entry<String, String>> i = node.attributes.entrySet().iterator(); i.hasNext();)
		{
			Map.Entry<String, String> attr = i.next();
			first = member(w, "@" + attr.getKey(), first, level + 1);
			w.write(quote(attr.getValue()));
		}
		for (Iterator<Map.Entry<String, List<Node>>> i = groups.entrySet().iterator(); i.hasNext();)
		{
			Map.Entry<String, List<Node>> group = i.next();
			first = member(w, group.getKey(), first, level + 1);
			List<Node> nodes = group.getValue();
			if (nodes.size() == 1)
			{
				writeNode(w, nodes.get(0), level + 1);
				continue;
			}
			w.write("[");
			for (int j = 0; j < nodes.size(); j++)
			{
				if (j > 0)
					w.write(",");
				newline(w, level + 2);
				writeNode(w, nodes.get(j), level + 2);
			}
			newline(w, level + 1);
			w.write("]");
		}
		if (text.length() > 0)
		{
			first = member(w, "#text", first, level + 1);
			w.write(quote(text));
		}
		newline(w, level);
		w.write("}");
	}

	/**
	 * Writes the separator and name of an object member.
	 * @return false, for the next member
	 */
	private boolean member(Writer w, String name, boolean first, int level) throws IOException
	{
		if (!first)
			w.write(",");
		newline(w, level);
		w.write(quote(name));
		w.write(verbose ? ": " : ":");
		return false;
	}
}
