/*
 * Holds the tag, attribute, protocol and command strings the client tree uses, along with static
 * helpers that turn a data tree into display nodes and build path strings for data nodes. addNode
 * recurses through the data, making a folder for any node that has children and a leaf otherwise,
 * each captioned by the display style. createXPath and createTextPath walk up parent links to
 * build slash-joined paths of tag names with zero-based sibling indexes, or of node texts.
 * NodeBehavior uses these for its nodeNamePath and nodeTextPath data styles.
 */
package com.valvatia.methods.clienttree;

import com.valvatia.services.base.TaggedData;

import java.util.Iterator;
import java.util.List;

public class TreeUtils
{

	public static final String TREETAG = "tree";
    public static final String IMAGELISTTAG = "imageList";
	public static final String IMAGETAG = "image";
	public static final String ROOTTAG = "root";
	public static final String FOLDERTAG = "folder";
	public static final String LEAFTAG = "leaf";
	public static final String TREESTYLETAG = "TreeStyle";
	public static final String NODESTYLETAG = "NodeStyle";
	public static final String DEFAULTNODESTYLETAG = "DefaultNodeStyle";
	public static final String DEFAULTDATASTYLETAG = "TreeDataStyle";
	public static final String DEFAULTDISPLAYSTYLETAG = "TreeDisplayStyle";
	public static final String DISPLAYSTYLETAGTEXT = "tagtext";	
	public static final String DISPLAYSTYLETAG = "tag";
	public static final String DISPLAYSTYLETEXT = "text";
	public static final String SELECTABLEALL = "all";
	public static final String SELECTABLELEAF = "leaf";
	public static final String SELECTABLENONE = "none";
	public static final String DATASTYLENODENAME = "nodeName";
	public static final String DATASTYLENODENAMEPATH = "nodeNamePath";
	public static final String DATASTYLENODENAMEPATHROOTLESS = "nodeNamePathRootless";
	public static final String DATASTYLENODETEXT = "nodeText";
	public static final String DATASTYLENODETEXTPATH = "nodeTextPath";
	public static final String DATASTYLENODETEXTXML = "nodeXML";
    public static final String TAGNAMETAG = "TagName";
    public static final String CAPTIONTAG = "Caption";
    public static final String DATATAG = "Data";
    public static final String IMAGESTAG = "Images";
    public static final String OPENEDNODEIMAGETAG = "OpenedNodeImage";
    public static final String CLOSEDNODEIMAGETAG = "ClosedNodeImage";
    public static final String LEAFNODEIMAGETAG = "LeafNodeImage";
    public static final String EXPANDNODEIMAGETAG = "ExpandNodeImage";
    public static final String UNEXPANDNODEIMAGETAG = "UnexpandNodeImage";
    public static final String BEHAVIORSTAG = "Behaviors";
    public static final String BEHAVIORTAG = "Behavior";
    public static final String EVENTTAG = "Event";
    public static final String TRIGGERTAG = "Trigger";
    public static final String CLIENTTRIGGERTAG = "ClientTrigger";
    public static final String TARGETTAG = "Target";
    public static final String TRIGGERATTRIB = "trigger";
    public static final String TARGETATTRIB = "target";
    public static final String CLIENTTRIGGERATTRIB = "clienttrigger";
    public static final String NODENAMEATRRIB = "nodename";
    public static final String ITEMLISTTAG = "ItemList";
    public static final String ITEMTAG = "Item";
    public static final String LISTTYPEATRIB = "listtype";
	public static final String NAMEATTRIB = "name";
    public static final String FILEATTRIB = "file";
	public static final String OPENIMAGEATTRIB = "z_oImage";
	public static final String CLOSEDIMAGEATTRIB = "z_cImage";
	public static final String	EXPANDIMAGEATTRIB = "z_eImage";
	public static final String	UNEXPANDIMAGEATTRIB = "z_ueImage";
	public static final String LINKATTRIB = "link";
	public static final String DATAATTRIB = "data";
	public static final String OPENIMAGESOURCE = "../oBook.gif";
	public static final String CLOSEDIMAGESOURCE = "../Images/ArrowHeadLeft.gif";
	public static final String LEAFIMAGESOURCE = "../Images/ArrowHeadLeft.gif";
	public static final String OPENEDNODEKEY = "OpenedNode";
	public static final String CLOSEDNODEKEY = "ClosedNode";
	public static final String LEAFNODEKEY = "LeafNode";
	public static final String EXPANDNODEKEY = "ExpandNode";
	public static final String UNEXPANDNODEKEY = "UnexpandNode";
	public static final String ECMACOMMAND = "javascript:";
	public static final String DEFAULTACTIONTEXT = "javascript://";
	public static final String SELECTIONACTIONFUNCTION = "_BS_SetTreeSelection";
	public static final String ACTIONFUNCTION = "BS_HandleEvent1";
	/**
	 * Same text as the literal prefix NodeBehavior.getDataSetterString puts on its link commands.
	 */
	public static final String COMMAND_SETDATA = "setdata^";
	public static final String COMMAND_HANDLEEVENT = "handleevent^";
	public static final String COMMAND_DELIM = "|";
	public static final String LT = "<";
	public static final String GT = ">";
	public static final String JS_START_PEREN = "(";
	public static final String JS_EN_PEREN = ")";
	public static final String JSQUOTE = "'";
	public static final String JSCOMMA = ",";
    /**
     * Separator for every path built or compared here; index searches use only its first
     * character.
     */
    public static final String XPATHDELIM = "/";
	/**
	 * Caption and data protocols share the same three prefixes; the prefix of a command picks how
	 * its value is read.
	 */
	public static final String CAPTIONPATHPROTOCOL = "path^";
	public static final String CAPTIONDEFAULTPROTOCOL = "default^";
	public static final String CAPTIONCONSTPROTOCOL = "const^";
	public static final String DATAPATHPROTOCOL = "path^";
	public static final String DATADEFAULTPROTOCOL = "default^";
	public static final String DATACONSTPROTOCOL = "const^";
    public static final String INCLUSIVE_ITEMLIST = "include";
    public static final String EXCLUSIVE_ITEMLIST = "exclude";
    
    public static final String OPENIMAGE_PREFIX = "oImage_";
    public static final String CLOSEIMAGE_PREFIX = "cImage_";
    public static final String LEAFIMAGE_PREFIX = "lImage_"; 
    public static final String EXPANDIMAGE_PREFIX = "eImage_";
    public static final String UNEXPANDIMAGE_PREFIX = "ueImage_";

	public static void createTreeImages(TaggedData ImageList, TaggedData displayData)
	{
		if (ImageList == null || displayData == null) return;
        
        List nodes = displayData.getChildren();
        Iterator it = nodes.iterator();
        while (it.hasNext())
        {
            Object imageData = it.next();
            if (imageData instanceof TaggedData)
            {
            }
        }
	}
    
	/**
	 * A node is a folder when getChildren is non-null and non-empty, and a leaf otherwise, so
	 * recursion through addFolder mirrors a data tree of any depth.
	 */
	public static void addNode(TaggedData parentTreeNode, TaggedData data, String displayStyle)
	{
		if (data == null || parentTreeNode == null) return;
		if (data.getChildren() != null && data.getChildren().size() >= 1)
		{
			addFolder(parentTreeNode, data, displayStyle);
		}
		else
		{
			addLeaf(parentTreeNode, data, displayStyle);
		}	
	}

	/**
	 * Builds the folder with all of its TaggedData descendants before appending it to the parent.
	 * Children of other types are skipped, so a node whose children are all non-TaggedData still
	 * becomes an empty folder. The four image attributes hold key names, not image sources.
	 */
	public static void addFolder(TaggedData parentTreeNode, TaggedData data, String displayStyle)
	{
		TaggedData folderNode = new TaggedData(FOLDERTAG);
		
		folderNode.setAttribute(TreeUtils.CLOSEDIMAGEATTRIB, CLOSEDNODEKEY);
		folderNode.setAttribute(TreeUtils.OPENIMAGEATTRIB, OPENEDNODEKEY);
		folderNode.setAttribute(TreeUtils.EXPANDIMAGEATTRIB, EXPANDNODEKEY);
		folderNode.setAttribute(TreeUtils.UNEXPANDIMAGEATTRIB, UNEXPANDNODEKEY);

		String sCaption = getCaption(data, displayStyle);

		folderNode.setAttribute(TreeUtils.NAMEATTRIB, sCaption);
		
		Iterator it = data.getChildren().iterator();
		while(it.hasNext())
		{
			Object child = it.next();
			if (child instanceof TaggedData)
			{
				TreeUtils.addNode(folderNode, (TaggedData) child, displayStyle);
			}
		}
		parentTreeNode.addElement(folderNode);
	}

    /**
     * displayStyle must not be null, since equalsIgnoreCase is called on it. Styles match
     * case-insensitively; tagtext and any unknown style give the tag in angle brackets, two
     * spaces, then the text, e.g. "<item>  Apple".
     */
    public static String getCaption(TaggedData data, String displayStyle)
    {
        if (displayStyle.equalsIgnoreCase(DISPLAYSTYLETAGTEXT))
        {
            return LT + data.getName() + GT + "  " + data.getText();
        }

        if (displayStyle.equalsIgnoreCase(DISPLAYSTYLETAG))
        {
            return data.getName();
        }

        if (displayStyle.equalsIgnoreCase(DISPLAYSTYLETEXT))
        {
            return data.getText();
        }

        return LT + data.getName() + GT + "  " + data.getText();
    }

	public static void addLeaf(TaggedData parentTreeNode, TaggedData data, String displayStyle)
	{
		TaggedData leafNode = new TaggedData(LEAFTAG);

		String slink = TreeUtils.DEFAULTACTIONTEXT;
		leafNode.setAttribute(TreeUtils.LINKATTRIB, slink);

		leafNode.setAttribute(TreeUtils.IMAGETAG, TreeUtils.LEAFNODEKEY);

		String sCaption = getCaption(data, displayStyle);
		
		leafNode.setAttribute(TreeUtils.NAMEATTRIB, sCaption);

		parentTreeNode.addElement(leafNode);		
	}

    /**
     * Recurses to the root, whose bare tag name starts the path, then appends each step's tag with
     * its zero-based index among same-named siblings, left off for the first. Example: root "tree"
     * holding two "item" children gives "tree/item" and "tree/item[1]". The missing index on the
     * first sibling is why NodeBehavior.isEqualXPath treats "x" and "x[0]" as equal.
     */
    public static String createXPath(TaggedData data)
    {
        String sNodeIndex = "";
        String xPath = "";
         
        String tagName = data.getName();
         
        TaggedData parent = data.getParent();
         
        if (parent == null) return tagName;
         
        xPath += createXPath(parent);
                 
        // Prevents a leading slash when the parent path is empty.
        if (!xPath.equalsIgnoreCase(""))
        {
            xPath += XPATHDELIM;
        }
                         
        List children = parent.getChildren(tagName);
         
        // index among same-named siblings; the first one gets no index
        Iterator it = children.iterator();
        boolean done = false;
        int nNodeIndex = 0;
        while(it.hasNext() && !done)
        {
            // Compares by identity, so an equal but distinct sibling is not taken for this node;
            // if the node is never found, no index is added.
            if(it.next() == data)
            {
                if (nNodeIndex > 0)
                {
                    sNodeIndex = "[" + nNodeIndex + "]";
                }
                else
                {
                    sNodeIndex = "";
                }
                 
                done = true;
            }
            nNodeIndex++;
        }
         
        return xPath + tagName + sNodeIndex;    
    }


    /**
     * Joins node texts from the root down with slashes, root text first; a root with text "A" over
     * a child with text "B" gives "A/B".
     */
    public static String createTextPath(TaggedData data)
    {
        TaggedData parent = data.getParent();
        
        if (parent == null) return data.getText();
        
        String textPath = createTextPath(parent);

        textPath += TreeUtils.XPATHDELIM + data.getText();
        
        return textPath;
    }

}
