// Stand-in for the UDDI client API (never fetched): the members its callers use, kept in memory.
package com.ibm.uddi.datatype.binding;

/** A reference from a binding template to a tModel, with the details of that use. */
public class TModelInstanceInfo {
	private String tModelKey;
	private InstanceDetails instanceDetails;

	public TModelInstanceInfo(String tModelKey) {
		this.tModelKey = tModelKey;
	}

	public String getTModelKey() {
		return tModelKey;
	}

	public InstanceDetails getInstanceDetails() {
		return instanceDetails;
	}

	public void setInstanceDetails(InstanceDetails instanceDetails) {
		this.instanceDetails = instanceDetails;
	}
}
