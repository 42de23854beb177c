// Stand-in for the UDDI client API (never fetched): the members its callers use, kept in memory.
package com.ibm.uddi.datatype.binding;

import java.util.Vector;

/** The binding templates of a service. */
public class BindingTemplates {
	private Vector bindingTemplateVector = new Vector();

	public Vector getBindingTemplateVector() {
		return bindingTemplateVector;
	}

	public void setBindingTemplateVector(Vector bindingTemplateVector) {
		this.bindingTemplateVector = bindingTemplateVector;
	}
}
