// Stand-in for the content repository API: the items a search found.
package com.ibm.content.model.graph;

import java.util.List;

public class DataContainer {
	private final List data;

	public DataContainer(List data) {
		this.data = data;
	}

	public List getData() {
		return data;
	}
}
