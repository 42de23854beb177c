// Stand-in for the UDDI client API (never fetched): the members its callers use, kept in memory.
package com.ibm.uddi.datatype.binding;

import java.util.Vector;

/** The tModels a binding template implements. */
public class TModelInstanceDetails {
	private Vector tModelInstanceInfoVector = new Vector();

	public Vector getTModelInstanceInfoVector() {
		return tModelInstanceInfoVector;
	}

	public void setTModelInstanceInfoVector(Vector tModelInstanceInfoVector) {
		this.tModelInstanceInfoVector = tModelInstanceInfoVector;
	}
}
