package com.valvatia.methods.clienttree;

import com.valvatia.services.base.TaggedData;

/**
 * Turns a data node of a tree into its client tree node, as the style node says.
 */
public interface INodeHandler
{
	public TaggedData getClientTreeNode(TaggedData data);

	public void setStyleNode(TaggedData styleNode);

	public void setBaseTree(ITree baseTree);

	public ITree getBaseTree();

	public String getDataPath();
}
