/*
 * Wraps one tagged-data value in a public field, built from either a TaggedData or a
 * TaggedDataRefsHolder, and prints it under a fixed header.
 */
package com.valvatia.methods;

import com.valvatia.services.base.ITaggedData;
import com.valvatia.services.base.TaggedData;
import com.valvatia.services.base.TaggedDataRefsHolder;

public class ITaggedDataHolder {

	public ITaggedData itd;
	
	public ITaggedDataHolder(TaggedData itd) {
		this.itd = itd;
	}
	
	public ITaggedDataHolder(TaggedDataRefsHolder itd) {
		this.itd = itd;
	}
	
	public String toString() {
		return "ITaggedDataHolder:\n" + itd.toString();
	}
}
