package com.valvatia.builders.webapp.pageautomation.content;

import java.util.Iterator;

   /**
    * Implements an Iterator for a Container's visual children.
    * Note that this class cannot handle modification of the children.
    */
public class VisualIterator {
	/**
	 * One-element look-ahead: holds what the following next() call will return, or null when done.
	 */
	Element next;
	Iterator baseIterator;
	VisualIterator childIterator = null;

	public VisualIterator(Container root) {
		baseIterator = root.getChildren().iterator();
		// Primes the look-ahead. The null this first call returns is discarded.
		next();
	}

	public boolean hasNext() {
		return next != null;
	}

	/**
	 * Returns null when exhausted instead of throwing. remove always throws.
	 */
	public Element next() {
		Element result = next;
		if (childIterator != null) {
			next = childIterator.next();
			if (next == null) {
				childIterator = null;
			}
		}
		if (childIterator == null) {
			next = null;
			while (baseIterator.hasNext()) {
				Element child = (Element)baseIterator.next();
				if (child instanceof Container) {
					Container cChild = (Container)child;
					// A hidden container is skipped along with all its children. A container with
					// no visible children is skipped too.
					if (child.displayMode == 0) {
						continue; // don't show invisible children.
					} else {
						if (cChild.hasVisChildren()) {
							// The elements of a transparent container are returned in its place,
							// with nested transparent containers flattened recursively.
							if (cChild.getBooleanProperty("IsVisuallyTransparentContainer", false)) {
								// Visually transparent containers have no visual representation;
								// their children are treated as belonging to the parent.
								childIterator = new VisualIterator((Container)child);
								next = childIterator.next();
							} else {
								next = child;
							}
						}
					}
				} else {
					if (child.getDisplayMode() != 0) {
						next = child;
					}
				}
				if (next != null) {
					return result;
				}
			}
			return result;
		} else {
			return result;
		}
	}

	public void remove() {
		throw new UnsupportedOperationException("Remove not supported in VisualIterator.");
	}
}
