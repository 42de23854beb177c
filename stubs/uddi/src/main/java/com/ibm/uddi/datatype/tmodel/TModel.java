// Stand-in for the UDDI client API (never fetched): the members its callers use, kept in memory.
package com.ibm.uddi.datatype.tmodel;

import com.ibm.uddi.datatype.OverviewDoc;
import com.ibm.uddi.util.CategoryBag;

/** A technical model: a named specification (such as a WSDL interface) that bindings implement. */
public class TModel {
	private String tModelKey;
	private String name;
	private String description;
	private OverviewDoc overviewDoc;
	private CategoryBag categoryBag;

	public String getTModelKey() {
		return tModelKey;
	}

	public void setTModelKey(String tModelKey) {
		this.tModelKey = tModelKey;
	}

	public String getNameString() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDefaultDescriptionString() {
		return description;
	}

	public void setDefaultDescriptionString(String description) {
		this.description = description;
	}

	public OverviewDoc getOverviewDoc() {
		return overviewDoc;
	}

	public void setOverviewDoc(OverviewDoc overviewDoc) {
		this.overviewDoc = overviewDoc;
	}

	public CategoryBag getCategoryBag() {
		return categoryBag;
	}

	public void setCategoryBag(CategoryBag categoryBag) {
		this.categoryBag = categoryBag;
	}
}
