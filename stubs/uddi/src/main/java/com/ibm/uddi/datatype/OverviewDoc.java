// Stand-in for the UDDI client API (never fetched): the members its callers use, kept in memory.
package com.ibm.uddi.datatype;

/** A document that describes a tModel or a tModel instance: a description and a URL. */
public class OverviewDoc {
	private String description;
	private OverviewURL overviewURL;

	public void setDefaultDescriptionString(String description) {
		this.description = description;
	}

	public void setOverviewURL(OverviewURL overviewURL) {
		this.overviewURL = overviewURL;
	}

	public OverviewURL getOverviewURL() {
		return overviewURL;
	}

	public String getOverviewURLString() {
		return overviewURL == null ? null : overviewURL.getText();
	}
}
