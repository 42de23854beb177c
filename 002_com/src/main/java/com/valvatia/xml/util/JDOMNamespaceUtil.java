package com.valvatia.xml.util;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;
import org.jdom.IllegalAddException;
import org.jdom.Namespace;

public class JDOMNamespaceUtil {
	
	/**
	 * Declares on the given element all namespaces that are in scope for it,
	 * i.e. those of the element itself and of its ancestors.
	 * 
	 * @param element The element to propagate the namespaces to 
	 */
	public static void propagateNamespaces(Element element) {
		List namespaces = collectNamespaces(element);
		addNamespaces(element, namespaces);
	}
	
	/**
	 * Collects all namespaces used for the given element and its ancestors,
	 * one per prefix, the innermost declaration winning.
	 * 
	 * @param element The element to collect namespaces for
	 * @return A list of Namespace objects
	 */
	public static List collectNamespaces(Element element) {
		List namespaces = new LinkedList();
		collectNamespacesRecursive(element, namespaces);
		return namespaces;
	}

	/**
	 * Walks from the element up to the root; the first namespace seen for a prefix is kept, so
	 * inner declarations shadow outer ones.
	 */
	private static void collectNamespacesRecursive (Element element, List namespaces) {
		Namespace currentNS = element.getNamespace();
		// The element's own namespace is checked before its additional declarations, so it wins
		// when both use the same prefix.
		if (!containsPrefix(namespaces, currentNS.getPrefix())) {
			namespaces.add(currentNS);
		}
		// collect additional namespaces declared on this element
		Iterator iterator = element.getAdditionalNamespaces().iterator();
		while (iterator.hasNext()) {
			Namespace ns = (Namespace) iterator.next();
			if (!containsPrefix(namespaces, ns.getPrefix())) {
				namespaces.add(ns);
			}
		}
		
		// Recursion stops at the document root or at the top of a detached tree.
		if (!element.isRootElement() && element.getParent() != null) {
			collectNamespacesRecursive(element.getParent(), namespaces);
		}
	}
	   
	/**
	 * Linear scan per check; the default namespace counts under the empty prefix.
	 */
	private static boolean containsPrefix(List namespaces, String prefix) {
		Iterator iterator = namespaces.iterator();
		while (iterator.hasNext()) {
			Namespace ns = (Namespace) iterator.next();
			if (ns.getPrefix().equals(prefix)) {
				return true;
			}
		}    	
		return false;
	}
	   
	/**    
	 * Adds all given namespaces to the given element as declarations.
	 * Namespaces that cannot be added are skipped.
	 * 
	 * @param element The element to add namespaces to
	 * @param namespaces A list of namespaces to add
	 */    
	public static void addNamespaces(Element element, List namespaces) {
		Iterator iterator = namespaces.iterator(); 
		while (iterator.hasNext()) {
			try {
				// The list holds at most one namespace per prefix when it comes from
				// collectNamespaces, so each prefix is declared only once here.
				Namespace ns = (Namespace) iterator.next();
				element.addNamespaceDeclaration(ns);
			} catch (IllegalAddException illegalAddException) {
				// the declaration conflicts with the element; skip it
			}
		}    	
	}
}
