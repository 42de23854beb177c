/*
 * Walks a tree of content elements depth first, in pre-order, yielding each element once. A stack
 * holds the sibling iterators of containers whose children are being visited, and hasNext pops one
 * when the current level runs out. An optional filter lets a container itself be returned while
 * its children are skipped.
 */
package com.valvatia.builders.webapp.pageautomation.content;

import java.util.Collection;
import java.util.Iterator;
import java.util.Stack;

public class ContentTreeWalker {

	public interface ContainerFilter {
		boolean isFiltered(Container container);
	}
	/**
	 * Skips the children of containers that have display mode 0, that are marked visually
	 * transparent, or that have no visible children.
	 */
	public static class VisibleContainerFilter implements ContainerFilter {

		
		public boolean isFiltered(Container container) {
			boolean rVal = (container.getDisplayMode() == 0);
			if (!rVal) rVal = container.getBooleanProperty("IsVisuallyTransparentContainer", false);
			if (!rVal) rVal = ! container.hasVisChildren();
			return rVal;
		}
		
	}
	private Element current = null;
	
	public Element getCurrent() {
		return current;
	}
	
	private Iterator currentIterator = null;
	private Stack iterators = new Stack();
	
	private ContainerFilter filter = null;
	
	public ContentTreeWalker(Element top) {
		current = top;
		if (current instanceof Container) currentIterator = ((Container)current).getChildren().iterator();
	}
	
	/**
	 * If the top container is filtered, no iterator is set, so hasNext is false at once.
	 */
	public ContentTreeWalker(Element top, ContainerFilter filter) {
		this.filter = filter;
		current = top;
		if (current instanceof Container && (filter == null || ! filter.isFiltered((Container)current))) 
			currentIterator = ((Container)current).getChildren().iterator();
	}

	/**
	 * The first item of the collection becomes current at once, so the next call to next() returns
	 * whatever follows it in the walk.
	 */
	public ContentTreeWalker(Collection pageReferences, ContainerFilter filter) {
		this.filter = filter;
		currentIterator = pageReferences.iterator();
		next();
	}
	
	public ContentTreeWalker(Collection pageReferences) {
		currentIterator = pageReferences.iterator();
		next();
	}
	
	/**
	 * Besides answering, this resumes a saved sibling iterator when the current one is exhausted,
	 * so it changes state. Iterators are pushed only while they still have items, so a popped one
	 * is not empty.
	 */
	public boolean hasNext() {
		boolean result = false;
		if (currentIterator != null && currentIterator.hasNext()) {
			result = true;
		} else if (! iterators.isEmpty()) {
			currentIterator = (Iterator) iterators.pop();
			result = true;
		}
		return result;
	}


	/**
	 * Returns null once the walk is finished.
	 */
	public Element next() {
		current = null;
		if (hasNext()) {
			current = (Element) currentIterator.next();
			if (current instanceof Container) {
				// the sibling iterator is only saved when we actually descend into the children
				if (filter == null || !filter.isFiltered((Container)current)) {
					if (currentIterator.hasNext()) iterators.push(currentIterator);
					currentIterator = ((Container)current).getChildren().iterator();
				}
			}
			
		}
		return current;
	}

}
