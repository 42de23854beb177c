// Stand-in for the content repository API: a folder, holding items in its "children" property.
package com.ibm.content.model;

import java.util.List;

public class Folder extends Base {
	public List<Base> getChildren() {
		return getList(getType().getProperty("children"));
	}
}
