// Stand-in for the UDDI client API (never fetched): the members its callers use, kept in memory.
package com.ibm.uddi.datatype.binding;

import java.util.Vector;

/** One technical binding of a service: its access point and the tModels it implements. */
public class BindingTemplate {
	private String bindingKey;
	private Vector descriptionVector = new Vector();
	private AccessPoint accessPoint;
	private TModelInstanceDetails tModelInstanceDetails;

	public String getBindingKey() {
		return bindingKey;
	}

	public void setBindingKey(String bindingKey) {
		this.bindingKey = bindingKey;
	}

	public void setDefaultDescriptionString(String description) {
		descriptionVector = new Vector();
		descriptionVector.add(description);
	}

	public Vector getDescriptionVector() {
		return descriptionVector;
	}

	public AccessPoint getAccessPoint() {
		return accessPoint;
	}

	public void setAccessPoint(AccessPoint accessPoint) {
		this.accessPoint = accessPoint;
	}

	public TModelInstanceDetails getTModelInstanceDetails() {
		return tModelInstanceDetails;
	}

	public void setTModelInstanceDetails(TModelInstanceDetails tModelInstanceDetails) {
		this.tModelInstanceDetails = tModelInstanceDetails;
	}
}
