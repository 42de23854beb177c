/*
 * Keeps the sorted form of a WebAppObjectList of linked models, or null when none is given.
 */
package com.valvatia.webapp.engine;

import com.valvatia.webapp.structures.WebAppObjectList;

import java.util.List;

public class LinkedModels {
	List linkedModelsList = null;
	
	public LinkedModels(WebAppObjectList linkedModelsList) {
		if (linkedModelsList != null) {
			this.linkedModelsList = linkedModelsList.asSortedList();
		}
	}
}
