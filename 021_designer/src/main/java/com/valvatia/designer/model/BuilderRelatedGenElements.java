/*
 * Collects every generated element whose builder ID matches a builder call, searching depth-first
 * from the element found under WebApp in the model context's container. The public method builds
 * the result list and the helper fills it by recursion.
 */
package com.valvatia.designer.model;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BuilderRelatedGenElements {

	public static List getGenElements(BuilderCall builderCall, ModelContext modelContext) {
		// Create the return ArrayList
		ArrayList relatedGenElements = new ArrayList();

		String builderID = builderCall.getBuilderCallID();

		GenElement webAppNode = modelContext.getGenContainer().findSingleElement("WebApp");

		// Find the related Gen Elements
		findChildRelatedElements(builderID, relatedGenElements, webAppNode);

		return relatedGenElements;
	}


	/**
	 * Matches are added before their own subtree is searched, so ancestors come before
	 * descendants; null types and null children are skipped.
	 */
	private static void findChildRelatedElements(String builderID, ArrayList relatedGenElements, GenElement parent) {

		// Walk every child of every type, collect the matches and recurse into each child.
		for (Iterator iter = parent.getChildTypes().iterator(); iter.hasNext();) {
			String elementType = (String) iter.next();
			if (elementType == null) {
				continue;
			}
			for (Iterator childIter =  parent.getChildElements(elementType).iterator(); childIter.hasNext();) {
				GenElement childElement = (GenElement)childIter.next();
				if (childElement == null) {
					continue;
				}
				if (childElement.getBuilderId().equals(builderID)) {
					relatedGenElements.add(childElement);
				}
				findChildRelatedElements(builderID, relatedGenElements, childElement);
			}
		}
	}

}
