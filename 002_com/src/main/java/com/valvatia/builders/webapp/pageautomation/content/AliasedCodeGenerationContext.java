package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.util.IXml;
import com.valvatia.webapp.WebApp;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/** Code generation context that locates a leaf's node through its alias in the display tree, if any.
*/

public class AliasedCodeGenerationContext extends WebAppCodeGenerationContext
{
	protected Map aliasMap;

	public AliasedCodeGenerationContext(String generationMode, StringBuffer buffer, boolean isDesignTime, WebApp webApp,
		IXml formNode, Collection exclusionNodes, Collection displayTree)
	{
		super(generationMode, buffer, isDesignTime, webApp, formNode, exclusionNodes);

		// create the (actual) leaf -> alias map
		aliasMap = new HashMap();
		ContentTreeWalker tw = new ContentTreeWalker(displayTree);
		Element element;
		// The walker is advanced before the element is checked, and the loop ends when getCurrent
		// returns null.
		while((element = tw.getCurrent()) != null)
		{
			tw.next();
			if(element instanceof LeafAlias)
			{
				Leaf actualLeaf = ((LeafAlias)element).getAlias();
				// If two aliases refer to the same leaf, the one met later in the walk replaces
				// the earlier one.
				aliasMap.put(actualLeaf, element);
			}
		}
	}

	@Override
	protected IXml locateNode(Leaf leaf)
	{
		// A leaf with no alias in the display tree keeps its own node.
		IXml result = leaf.getNode();
		LeafAlias alias = (LeafAlias)aliasMap.get(leaf);
		if(alias != null)
			result = alias.getNode();
		return result;
	}
}
