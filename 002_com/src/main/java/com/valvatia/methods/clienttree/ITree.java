/*
 * Declares what a client tree exposes: string settings for its images, styles, prefix and suffix,
 * a pair of TaggedData documents for data and style, a client-side XML built from such a pair, and
 * node handlers looked up by tag name.
 */
package com.valvatia.methods.clienttree;

import com.valvatia.services.base.TaggedData;

/**
 * A tree shown on the client: its data and style, images and the node handlers that turn data nodes into client tree nodes.
 */
public interface ITree
{
	public void setOpenImage(String imageKey);

	public void setCloseImage(String imageKey);

	public void setImageImage(String imageKey);

	public void setDataStyle(String dataStyle);

	public void setDisplayStyle(String displayStyle);

	public void setDataSuffix(String dataSuffix);

	public void setDataPrefix(String dataPrefix);

	public String getSelectedValue();

	public String getOpenImage();

	public String getCloseImage();

	public String getImageImage();

	public String getDataStyle();

	public String getDisplayStyle();

	public String getDataSuffix();

	public String getDataPrefix();

	public TaggedData getTreeData();

	public TaggedData getTreeStyle();

	public void setTreeData(TaggedData treeData);

	public void setTreeStyle(TaggedData styleData);

	public TaggedData getClientSideXML();

	public TaggedData getClientSideXML(TaggedData treeData, TaggedData styleData);

	/**
	 * Keyed by tag name; the handler returned is an INodeHandler, which turns a data node with
	 * that tag into its client tree node.
	 */
	public INodeHandler getNodeHandler(String tagName);

	public boolean foundFirst();

	public void setFound(boolean found);

	public void addImage(String key, String src);
}
