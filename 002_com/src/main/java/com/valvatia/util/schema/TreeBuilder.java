package com.valvatia.util.schema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;

/**
 * Builds the schema tree from the SAX events of a schema document. Each element is made into
 * a node by the maker the mapping gives for its name, in the form namespaceURI^localName; the
 * node of the root element is the schema. An element with no maker of its own (a plain Node)
 * is left out of the tree, and its children go to the nearest node above it. Text and
 * processing instructions make no nodes.
 */
public class TreeBuilder extends HandlerBase
{
	private Mapping mapping;
	private Node root;

	/** the node each open element made, or the node its children go to */
	private final List<Node> parents = new ArrayList<Node>();

	/** the namespace prefixes declared by each open element */
	private final List<Map<String, String>> namespaces = new ArrayList<Map<String, String>>();

	public void setMapping(Mapping mapping)
	{
		this.mapping = mapping;
	}

	/**
	 * @return the schema built, once the document has ended
	 */
	public Schema getSchema()
	{
		return (Schema) root;
	}


	public void startDocument()
	{
		root = null;
		parents.clear();
		namespaces.clear();
	}

	public void endDocument()
	{
		parents.clear();
	}

	public void startElement(String name, AttributeList atts)
	{
		Map<String, String> declared = new HashMap<String, String>();
		for (int i = 0; i < atts.getLength(); i++)
		{
			String attName = atts.getName(i);
			if (attName.equals("xmlns"))
				declared.put("", atts.getValue(i));
			else if (attName.startsWith("xmlns:"))
				declared.put(attName.substring(6), atts.getValue(i));
		}
		namespaces.add(declared);

		int colon = name.indexOf(':');
		String prefix = colon < 0 ? "" : name.substring(0, colon);
		String localName = name.substring(colon + 1);
		String key = namespaceURI(prefix) + "^" + localName;

		Node parent = parents.isEmpty() ? null : parents.get(parents.size() - 1);
		Node node = mapping.getMaker(key).make(root, parent, atts);
		if (node.getClass() == Node.class && parent != null)
		{
			// a generic element: its children belong to the parent
			parents.add(parent);
			return;
		}
		if (root == null)
			root = node;
		else if (parent != null)
			parent.addChild(node);
		parents.add(node);
	}

	public void endElement(String name)
	{
		Node node = parents.remove(parents.size() - 1);
		Node parent = parents.isEmpty() ? null : parents.get(parents.size() - 1);
		if (node != parent)
			node.end();
		namespaces.remove(namespaces.size() - 1);
	}

	/**
	 * @return the namespace the prefix is bound to in the open elements, "" if none
	 */
	private String namespaceURI(String prefix)
	{
		for (int i = namespaces.size() - 1; i >= 0; i--)
		{
			String uri = namespaces.get(i).get(prefix);
			if (uri != null)
				return uri;
		}
		return "";
	}
}
