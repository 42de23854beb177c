// Stand-in for the UDDI client API (never fetched): the members its callers use, kept in memory.
package com.ibm.uddi.datatype.binding;

import com.ibm.uddi.datatype.OverviewDoc;

/** Details of one use of a tModel by a binding. */
public class InstanceDetails {
	private OverviewDoc overviewDoc;

	public OverviewDoc getOverviewDoc() {
		return overviewDoc;
	}

	public void setOverviewDoc(OverviewDoc overviewDoc) {
		this.overviewDoc = overviewDoc;
	}
}
