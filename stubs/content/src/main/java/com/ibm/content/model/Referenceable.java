// Stand-in for the content repository API: an item that has a repository id.
package com.ibm.content.model;

public interface Referenceable {
	String getId();
}
