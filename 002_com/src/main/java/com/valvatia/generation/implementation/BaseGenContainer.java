package com.valvatia.generation.implementation;

import com.valvatia.generation.DomainObject;
import com.valvatia.generation.GenContainer;
import com.valvatia.generation.GenElement;
import com.valvatia.generation.GenerationSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class BaseGenContainer implements GenContainer {

	HashGenElement			root;

	Set	builderDefIDs	= null;

	Vector exceptions = null;

	GenerationSource				generationSource;

	public   Set getBuilderDefIDs() {
		return builderDefIDs;
	}

	@Override
	public GenElement getRoot() {
		return root;
	}

	@Override
	public GenerationSource getGenerationSource() {
		return generationSource;
	}

	public BaseGenContainer(GenerationSource generationSource, boolean isDesignTime) {
		this.generationSource = generationSource;
		root = new HashGenElement(null, null, null, null, null, null, isDesignTime);
	}

	@Override
	public GenElement findSingleElement(String pathName) {
		GenElement result = null;
		if (pathName != null) {
			// A leading slash is ignored. A plain name with no '/' or ':' is looked up directly,
			// using the same string as both type and name.
			if (pathName.startsWith("/")) //$NON-NLS-1$
				pathName = pathName.substring(1);
			if (pathName.indexOf('/') == -1 && pathName.indexOf(':') == -1) {
				result = root.getChildElement(pathName, pathName);
			} else {
				Collection coll = findElements(pathName);
				// Returns null unless exactly one element matches, so both zero and several
				// matches give null.
				if (coll != null && coll.size() == 1) {
					result = (GenElement) coll.iterator().next();
				}
			}
		}
		return result;
	}

	@Override
	public Collection findElements(String pathName) {
		List list = new ArrayList();
		int slashPos;
		// Empty segments are skipped, so "a//b/" becomes ["a", "b"]. A null path throws here.
		while ((slashPos = pathName.indexOf('/')) != -1) {
			String nodeName = pathName.substring(0, slashPos);
			if (nodeName.length() != 0)
				list.add(nodeName);
			pathName = pathName.substring(slashPos + 1);
		}
		if (pathName.length() != 0)
			list.add(pathName);
		return findElements(list);
	}

	@Override
	public Collection findElements(List nodeNames) {
		if (nodeNames.size() == 0)
			return Collections.EMPTY_LIST;
		// Node names are removed from the caller's list as they are consumed, so the list is
		// emptied.
		String nodeName = (String) nodeNames.remove(0);
		ArrayList startingPoints = new ArrayList();
		startingPoints.add(root);
		return findElements(startingPoints, nodeName, nodeNames);
	}

	private List findElements(List startingPoints, String nodeName, List continuation) {
		// split the node name between type and name
		String type, name;
		// For example, "page:main" gives type "page" and name "main", while "main" gives "main"
		// for both.
		int pos = nodeName.indexOf(':');
		if (pos == -1) {
			type = nodeName;
			name = nodeName;
		} else {
			type = nodeName.substring(0, pos);
			name = nodeName.substring(pos + 1);
		}

		// iterate over the starting points and aggregate the children
		List nextPoints = new ArrayList();
		// An empty name or "*" collects every child of the type. A "*" type with a specific name
		// matches neither branch and yields nothing.
		if (name == null || name.length() == 0 || name.equals("*")) {
			// search for all nodes of that type
			for (Iterator iter = startingPoints.iterator(); iter.hasNext();) {
				GenElement elem = (GenElement) iter.next();
				Collection children = elem.getChildElements(type);
				if (children != null)
					nextPoints.addAll(children);
			}
		} else if (type == null || !type.equals("*")) {
			// null type implies any type
			if (type != null && type.length() == 0)
				type = null;
			// search for a specific node having that name and type
			for (Iterator iter = startingPoints.iterator(); iter.hasNext();) {
				GenElement elem = (GenElement) iter.next();
				GenElement val = elem.getChildElement(type, name);
				if (val != null)
					nextPoints.add(val);
			}
		}

		// continue the recursion if there are more nodes to process
		if (continuation.size() != 0) {
			nodeName = (String) continuation.remove(0);
			nextPoints = findElements(nextPoints, nodeName, continuation);
		}
		return nextPoints;
	}
	
	@Override
	public Collection findElementsReferencing(Object domainObject) {
		return findElementsReferencing(domainObject, getRoot());
	}
	
	/**
	 * Finds the elements that reference the given domain object. Objects that
	 * are no <code>DomainObject</code> are searched for below the given element.
	 * 
	 * @param domainObject
	 *            the object referenced by the elements you are looking for
	 * @param root
	 *            the element to start the search from
	 * @return the elements that reference the object, or null for a null object
	 */
	 public static Collection findElementsReferencing(Object domainObject, GenElement root) {
		Collection result = null;
		// A DomainObject answers from its own list and ignores root. A null object returns null
		// rather than an empty collection.
		if (domainObject instanceof DomainObject) {
			DomainObject dobj = (DomainObject) domainObject;
			result = dobj.getElementsReferencing();
		} else if (domainObject != null) {
			result = new ArrayList();
			findElementsReferencing(domainObject, result, root);
		}
		return result;
	}
	
	
	private static void findElementsReferencing(Object domainObject, Collection collection, GenElement genElement) {
		// This compares by identity. The whole subtree is walked depth-first, so a parent is added
		// before its children.
		if (domainObject == genElement.getDomainObject()) {
			collection.add(genElement);
		}
		Collection children = genElement.getChildElements("*"); //$NON-NLS-1$
		if (children != null) {
			for (Iterator iter = children.iterator(); iter.hasNext();) {
				GenElement child = (GenElement) iter.next();
				findElementsReferencing(domainObject, collection, child);
			}
		}
	}

	/**
	 * The set is created on first add, so getBuilderDefIDs returns null until then. The same holds
	 * for getExceptions.
	 */
	void addBuilderDefID(String id) {
		if (builderDefIDs == null)
			builderDefIDs = new HashSet();
		builderDefIDs.add(id);
	}

	@Override
	public void addException(Throwable thr) {
		if (exceptions == null)
			exceptions = new Vector();
		exceptions.add(thr);
	}

	@Override
	public Collection getExceptions() {
		return exceptions;
	}
}
