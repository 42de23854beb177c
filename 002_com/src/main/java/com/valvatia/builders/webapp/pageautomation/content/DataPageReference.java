/*
 * Represents a data page as a container with no type or schema path. It builds its markup by
 * wrapping its children and saves data only through them.
 */
package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IXml;
import com.valvatia.webapp.WebApp;

import java.util.List;

public class DataPageReference extends Container {

	public DataPageReference(WebApp webApp, BuilderCall builderCall, Container parent, String name) {
		super(webApp, builderCall, parent, name, null, null);
	}

	/**
	 * Returns null when the display mode is 0. If the children are unmatched and UI should be
	 * built, a PageGenerator property may build the wrapper itself. Otherwise a TABLE child is
	 * added unless the node already is a table, or a SPAN directly under a TABLE. The children
	 * then generate into that node, which is returned.
	 */
	public IXml generateNode(IXml wrapper) {
		if (displayMode == 0) return null;
		if (node == null) node = wrapper;
		boolean constructionComplete = false;
		boolean childrenMatched = childrenMatchedToPage();
		if (! childrenMatched && shouldBuildUI()) {
			if (node == null) return null;
			if (node != null && ! childrenMatched && shouldBuildUI()) {
				PageGenerationAgent pageGen = (PageGenerationAgent) getProperty("PageGenerator");
				if (pageGen != null) constructionComplete = pageGen.buildPageWrapper(this, node);
				if (! constructionComplete) {
					if (! node.getName().equalsIgnoreCase("table")
						&& (!node.getName().equalsIgnoreCase("SPAN") || node.getParentElement() == null 
							|| !node.getParentElement().getName().equalsIgnoreCase("TABLE"))) {
						node = node.addChildElement("TABLE");
					}
				}
			}
		} 
		if (! constructionComplete) childrenGenerateNode(node);
		return node;
	}
	public String toString() {
		return "DataPageReference " + super.toString();
	}
	
	/**
	 * Appends nothing and returns false when the children yield no save code.
	 */
	public boolean addDataSaveCode(CodeGenerationContext context, String dataRootName, String requestInputsSuffix) {
		String chCode = getChildrenDataSaveCode(context, dataRootName, requestInputsSuffix, false);
		if (chCode != null) {
			context.getBuffer().append(chCode);
			return true;
		} else {
			return false;
		}
    }

	public void addElementNames(List list, String prefix, boolean containersOnly) {
		
		// An element with this name adds neither itself nor its children to the list.
		if (getName().equals("NotARealDataPageReference")) return;

		super.addElementNames(list, prefix, containersOnly);
	}
}
