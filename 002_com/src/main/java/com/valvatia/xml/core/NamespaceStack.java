package com.valvatia.xml.core;

import java.util.List;
import java.util.Stack;
import java.util.Vector;

/**
 * Class implementing a stack of local namespace URI bindings for a
 * a node within an XML document.
 *
 * Namespace prefix to namespace URI mappings are stored
 * within an instance of this class on a level-by-level basis.
 * A level operates much like a scope block of code in C or Java;
 * levels can be nested to multiple depths.
 * However, unlike bounding braces of a code scope block, the
 * beginning of a sibling level occurs immeditely outside the end of
 * the previous equal level.
 *
 * Level transitions are handled by the addLevel() and
 * removeLevel() methods.
 * Declaration of namespaces (prefix/URI mappings) within a level
 * is handled by the declareNamespace() method.
 * Removing ("forgeting") a namespace from those defined
 * within a level is handled by the removeNamespace() method.
 *
 */

public class NamespaceStack
{
	/**
	 * Internal data structure class for namespace prefix/URI bindings
	 *
	 */
	protected static class NamespaceMap
	{
		/**
		 * String naming the prefix for this mapping
		 */
		String prefix;

		/**
		 * String naming the URI for this mapping
		 */
		String uri;

		/**
		 * The level at which this binding was established
		 */
		int level;

		NamespaceMap(String prefix, String uri, int level)
		{
			this.prefix = prefix;
			this.uri = uri;
			this.level = level;
		}
	}

	/**
	 * Current nesting depth. It never goes below 0 because removeLevel does nothing at 0.
	 */
	private int level;
	private Stack namespaceStack;

	/**
	 * Constructs a new instance of NamespaceStack.
	 * 
	 * Level starts at 0 (zero) {@link #addLevel()}
	 */
	public NamespaceStack()
	{
		level = 0;
		namespaceStack = new Stack();
		// The two base entries carry level -1. popNamespaces is only called with a level of 0 or
		// more, so removeLevel never pops them, and they stop its loop before the stack empties.
		namespaceStack.push(
					new NamespaceMap("xml",
												"http://www.w3.org/XML/1998/namespace",
												-1));
		namespaceStack.push(new NamespaceMap("", "", -1));   // for default namespace
	}

	/**
	 * Adds a new level in the heirarchy.  The parent level declarations
	 * are inherited.
	 *
	 */
	public void addLevel()
	{
		level++;
	}

	/**
	 * Removes the current level.  Namespace declarations in the current
	 * level are removed from the stack, and out-of-scope declarations revert
	 * to what they were in the parent.
	 *
	 * @return List of unmapped namespace prefixes
	 * 
	 */
	public List removeLevel()
	{
		List unmapped = null;

		// At level 0 this returns null, not an empty list.
		if (level > 0)
		{
			level--;
			// Decrement first, then pop everything above the new level. Leaving level 2 pops the
			// entries declared at 2, which are those with level > 1.
			unmapped = popNamespaces(level);
		}

		return unmapped;
	}

	/**
	 * Obtains the current level.
	 *
	 * @return  current level
	 * 
	 */
	public int getLevel()
	{
		return level;
	}

	/**
	 * Declares the prefix/URI binding on the current level.
	 *
	 * @param   prefix    the namespace prefix
	 * @param   uri       the namespace URI
	 * 
	 */
	public void declareNamespace(String prefix, String uri)
	{
		// A later declaration of the same prefix shadows earlier ones, because lookups scan from
		// the top.
		namespaceStack.push(new NamespaceMap(prefix, uri, level));
	}

	/**
	 * Undeclares previously declared namespaces above (i.e., at higher levels)
	 * than the level specified.
	 *
	 * @param  level  the level below which all namespace declarations are retained
	 * @return A List containing all of the out-of-scope namespace prefixes.
	 * 
	 */
	private List popNamespaces(int level)
	{
		List unmapped = new Vector();

		// Stopping at the first entry at or below the level relies on levels never decreasing from
		// bottom to top. That holds because declarations are pushed at the current level and
		// higher levels are popped on exit.
		while (((NamespaceMap)namespaceStack.peek()).level > level)
		{
			NamespaceMap namespace = (NamespaceMap)namespaceStack.pop();
			// Prefixes are listed top first, in reverse declaration order. A prefix declared twice
			// in the level appears twice.
			unmapped.add(namespace.prefix);
		}

		return unmapped;
	}

	/**
	 * Removes, or "forgets", a previously declared namespace.
	 *
	 * @param   prefix    the namespace prefix
	 * 
	 */
	public void removeNamespace(String prefix)
	{
		Stack tempStack = new Stack();
		NamespaceMap currentEntry = null;

		// Retain all but the namespace intended for removal
		while ( ! namespaceStack.empty()
					&& (currentEntry = (NamespaceMap)namespaceStack.pop()) != null)
		{
			// Only the topmost entry for the prefix is dropped, and older bindings of it survive.
			// Entries with a null prefix are always kept. If nothing matches, every entry is
			// restored.
			if (currentEntry.prefix == null || ! currentEntry.prefix.equals(prefix))
				tempStack.push(currentEntry);
			else
				break;
		}

		// Restore namespaces on the real stack
		while ( ! tempStack.empty()
					&& (currentEntry = (NamespaceMap)tempStack.pop()) != null)
		{
			// Popping from the temporary stack restores the original order.
			namespaceStack.push(currentEntry);
		}
	}

	/**
	 * Obtains the URI for the specified namespace prefix.
	 *
	 * @param   prefix    the namespace prefix
	 * @return  The URI for the prefix binding; null if the prefix is not bound.
	 * 
	 */
	public String findURI(String prefix)
	{
		// Scans top down, so the innermost binding wins. A null prefix throws
		// NullPointerException.
		for (int i = namespaceStack.size()-1; i >= 0; --i)
		{
			NamespaceMap namespace = (NamespaceMap)namespaceStack.elementAt(i);
			if (prefix.equals(namespace.prefix))
			{
				return namespace.uri;
			}
		}

		return null;
	}

	/**
	 * Determines whether the specified namespace prefix is declared.
	 *
	 * @param   prefix    the namespace prefix
	 * @return  True if prefix is declared, false otherwise.
	 * 
	 */
	public boolean contains(String prefix)
	{
		// Same top-down scan as findURI. A null prefix throws NullPointerException.
		for (int i = namespaceStack.size()-1; i >= 0; --i)
		{
			NamespaceMap namespace = (NamespaceMap)namespaceStack.elementAt(i);
			if (prefix.equals(namespace.prefix))
			{
				return true;
			}
		}

		return false;
	}
}
