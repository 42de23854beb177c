package com.valvatia.util.parser;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A scope stack of prefix-to-URI bindings. Each binding records the nesting level it was declared
 * at and is popped when that level is left.
 */
public class NamespaceStack {

	private int level = 0;
	private Stack namespaceStack = new Stack();
    boolean namespaceDeclared = false;

	public NamespaceStack() {
		// These bindings sit at level -1, below any level removeLevel pops to, so they always stay
		// on the stack.
		namespaceStack.push(new NamespaceMap("xml", "http://www.w3.org/XML/1998/namespace", -1));
		// set the default namespace
		namespaceStack.push(new NamespaceMap("", "", -1));
	}

	static protected class NamespaceMap {
		String prefix;
		String uri;
		int level;

		NamespaceMap(String prefix, String uri, int level) {
			this.prefix = prefix;
			this.uri = uri;
			this.level = level;
		}
	}

	public void addLevel() {
		level++;
        namespaceDeclared = false;
	}

	public void removeLevel() {
		// Calls made at level 0 are ignored, so the level never goes negative.
		if (level > 0) {
			level--;
			// Drops the bindings declared deeper than the new level, which are those of the tag
			// just closed.
			popNamespaces(level);
		}
	}

	public int getLevel() {
		return(level);
	}

	public void declareNamespace(String prefix, String uri) {
		namespaceStack.push(new NamespaceMap(prefix, uri, level));
	}

	public boolean namespaceDeclaredHere() {
		return(namespaceDeclared);
	}

	private void popNamespaces(int level) {
		while (((NamespaceMap)namespaceStack.peek()).level > level)
			namespaceStack.pop();
	}

	String findURI(String prefix) {
		// The search runs from the top, so the innermost declaration of a prefix wins.
		for (int i = namespaceStack.size()-1; i >= 0; i--) {
			NamespaceMap nsMap = (NamespaceMap)namespaceStack.elementAt(i);
			if (prefix.equals(nsMap.prefix))
				return(nsMap.uri);
		}
		return(null);
	}

	/**
	 * Matches only the first len characters of prefix; "ns:tag" with len 2 matches "ns". A len of
	 * -1 means there is no colon and selects the nearest empty prefix, i.e. the default namespace.
	 */
	String findURI(String prefix, int len) {
		for (int i = namespaceStack.size()-1; i >= 0; i--) {
			NamespaceMap nsMap = (NamespaceMap)namespaceStack.elementAt(i);
			int pl = nsMap.prefix.length();
			if ((len == -1 && pl == 0) || (len == pl && prefix.regionMatches(0, nsMap.prefix, 0, pl)))
				return(nsMap.uri);
		}
		return(null);
	}

    /**
     * Returns a <code>Map</code> containing all the newly declared
     * namespaces that are local to the current tag.
     *
     * @return A <code>java.util.Map</code> containing the declared
     * namespaces. They are returned in the form:<br/>
     * <code>&lt;prefix, uri&gt;</code><br/>
     * <code>null</code> if no new namespaces are present on the current tag.
     */
	public Map getNewNamespaces() {
		Map newNamespaces = null;

		// Bindings of the current level are on top of the stack, so the scan stops at the first
		// outer-level entry. If one tag declares a prefix twice, the earlier declaration
		// overwrites the later one in the map.
		for (int i = namespaceStack.size()-1; i >= 0; i--) {
			NamespaceMap nsMap = (NamespaceMap)namespaceStack.elementAt(i);

			if (level == nsMap.level) {
				if (newNamespaces == null)
					newNamespaces = new HashMap();
				newNamespaces.put(nsMap.prefix, nsMap.uri);
			}
			else
				break;
		}
		return newNamespaces;
	}


	/**
	 * Minimal stack built on a <code>Vector</code>.
	 */
	public class Stack extends Vector {

		/**
		 * Pushes an item onto the top of this stack.
		 */
		public Object push(Object item) {
			addElement(item);
			return item;
		}

		/**
		 * Removes the object at the top of this stack and returns that
		 * object as the value of this function.
		 */
		public synchronized Object pop() {
		    int len = size();
			Object obj = peek();
			removeElementAt(len - 1);
			return obj;
		}

		/**
		 * Looks at the object at the top of this stack without removing it
		 * from the stack.
		 */
		public synchronized Object peek() {
		    int len = size();

			if (len == 0)
				return null;
			return elementAt(len - 1);
		}

		/**
		 * Tests if this stack is empty.
		 */
		public boolean empty() {
			return size() == 0;
		}

		/**
		 * Returns the 1-based position where an object is on this stack.
		 */
		public synchronized int search(Object o) {
			int i = lastIndexOf(o);

			if (i >= 0) {
				// The top of the stack is position 1.
				return size() - i;
			}
			return -1;
		}
	}
}
