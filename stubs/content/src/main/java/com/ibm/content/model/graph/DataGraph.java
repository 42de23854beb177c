// Stand-in for the content repository API: the tree an item belongs to, with the log of its changes.
package com.ibm.content.model.graph;

public class DataGraph {
	private final ChangeSummary changeSummary = new ChangeSummary();

	public ChangeSummary getChangeSummary() {
		return changeSummary;
	}
}
