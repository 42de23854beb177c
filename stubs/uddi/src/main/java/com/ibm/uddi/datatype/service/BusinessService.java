// Stand-in for the UDDI client API (never fetched): the members its callers use, kept in memory.
package com.ibm.uddi.datatype.service;

import com.ibm.uddi.datatype.binding.BindingTemplates;
import com.ibm.uddi.util.CategoryBag;

/** A service of a business, with its binding templates and categories. */
public class BusinessService {
	private String businessKey;
	private String serviceKey;
	private String name;
	private String description;
	private BindingTemplates bindingTemplates;
	private CategoryBag categoryBag;

	public String getBusinessKey() {
		return businessKey;
	}

	public void setBusinessKey(String businessKey) {
		this.businessKey = businessKey;
	}

	public String getServiceKey() {
		return serviceKey;
	}

	public void setServiceKey(String serviceKey) {
		this.serviceKey = serviceKey;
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

	public BindingTemplates getBindingTemplates() {
		return bindingTemplates;
	}

	public void setBindingTemplates(BindingTemplates bindingTemplates) {
		this.bindingTemplates = bindingTemplates;
	}

	public CategoryBag getCategoryBag() {
		return categoryBag;
	}

	public void setCategoryBag(CategoryBag categoryBag) {
		this.categoryBag = categoryBag;
	}
}
