/*
 * Converts one TaggedData element into a client-side tree node for a single configured node style,
 * recursing into children through the owning ITree. setBaseTree must be called before
 * setStyleNode, because reading the style registers custom images with that tree. The style sets
 * the caption rule, the behaviors, the image keys and an include or exclude list of child tag
 * names. getClientTreeNode builds a folder from the accepted children that convert, falls back to
 * a leaf when none do, and then stamps images, caption, behaviors and a data string onto the
 * result.
 */
package com.valvatia.methods.clienttree;

import com.valvatia.services.base.TaggedData;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class BaseNodeHandler implements INodeHandler {
    
	 ITree m_BaseTree = null;
    TaggedData m_Style = null;
    String m_TagName = "";
    String m_CaptionPath = "";
    String m_DataPath = "";
    /**
     * The image keys default to the generic names that the tree root refers to. handleImages
     * replaces a key with a per-tag key, such as oImage_book, when the style supplies that image.
     */
    String m_OpenImageKey = "OpenedNode";
    String m_CloseImageKey = "ClosedNode";
    String m_LeafImageKey = "LeafNode";
    String m_ExpandImageKey = "ExpandNode";
    String m_UnexpandImageKey = "UnexpandNode";
    /**
     * Child tag names from ItemList, keyed by each item's nodename attribute; include() reads this
     * according to m_listType.
     */
    Hashtable m_ItemHash = new Hashtable();
    /**
     * Any value other than include (ignoring case) makes m_ItemHash an exclusion list.
     */
    String m_listType = "exclude";
    NodeBehavior m_NodeBehavior = null;

    public BaseNodeHandler() {
        super();
    }
    
    /*
    (non-Javadoc)
    @see com.valvatia.methods.clienttree.INodeHandler#getClientTreeNode(com.valvatia.services.base.TaggedData)
    */
    public TaggedData getClientTreeNode(TaggedData data) {
        TaggedData tempNode = null;
        // Null input yields null, which the parent handler treats as no child.
        if (data == null) {
            return tempNode;
        }
        
        tempNode = new TaggedData("folder");
        Iterator it = data.getChildren().iterator();
        while (it.hasNext()) {
            Object oChild = it.next();
            if (oChild instanceof TaggedData) {
                TaggedData child = (TaggedData) oChild;
                String tagName = child.getName();
				if (include(tagName)) {
					INodeHandler nodeHandler = m_BaseTree.getNodeHandler(tagName);
					// This recurses: each child uses the handler registered for its tag, or the
					// tree's default handler. A child with neither is left out.
					TaggedData childTreeNode = (nodeHandler != null) ? nodeHandler.getClientTreeNode(child) : null;
					if (childTreeNode != null) {
						tempNode.addElement(childTreeNode);
					}
				}
			}
		}

		// No child survived filtering or conversion, so the folder is discarded and a leaf is
		// built instead. A leaf carries a single image key, while a folder carries the four open,
		// close, expand and unexpand keys.
		if ((tempNode.getChildren() == null) || (tempNode.getChildren().size() < 1)) {
			tempNode = new TaggedData("leaf");
			if (m_NodeBehavior != null) {
                m_NodeBehavior.setNodeBehavior(tempNode, data);
            }
            tempNode.setAttribute("image", m_LeafImageKey);
            String sCaption = getCaption(data);
            tempNode.setAttribute("name", sCaption);
        }
        else {
            tempNode.setAttribute("z_cImage", m_CloseImageKey);
            tempNode.setAttribute("z_oImage", m_OpenImageKey);
            tempNode.setAttribute("z_eImage", m_ExpandImageKey);
            tempNode.setAttribute("z_ueImage", m_UnexpandImageKey);
			if (m_NodeBehavior != null) {
                m_NodeBehavior.setNodeBehavior(tempNode, data);
            }
            String sCaption = getCaption(data);
            tempNode.setAttribute("name", sCaption);
        }
		
		if (m_NodeBehavior != null) {
		    String dataString = m_NodeBehavior.getDataSetterString(data);
		    // Keeps only the text after the first character with code 94. When that character is
		    // absent, indexOf gives -1, so the whole string is kept.
		    dataString = dataString.substring(dataString.indexOf(94)+1);
		    tempNode.setAttribute("data",dataString);
		}
        return tempNode;
    }
    /*
    (non-Javadoc)
    @see com.valvatia.methods.clienttree.INodeHandler#setStyleNode(com.valvatia.services.base.TaggedData)
    */
    public void setStyleNode(TaggedData styleNode) {
        m_Style = styleNode;
        initStyle();
    }
    /*
    (non-Javadoc)
    @see com.valvatia.methods.clienttree.INodeHandler#setBaseTree(com.valvatia.methods.clienttree.ITree)
    */
    public void setBaseTree(ITree baseTree) {
        m_BaseTree = baseTree;
    }
    /*
    (non-Javadoc)
    @see com.valvatia.methods.clienttree.INodeHandler#getBaseTree()
    */
    public ITree getBaseTree() {
        return m_BaseTree;
    }

	public String getDataPath() {
		return m_DataPath;
	}

	/**
	 * Order matters here: handleName must run before handleImages, because the image keys are
	 * built from m_TagName.
	 */
	private void initStyle() {
        if (m_Style == null) {
            return;
        }

        TaggedData tempNode = null;
        tempNode = m_Style.getExactElement("TagName");
        handleName(tempNode);

        tempNode = m_Style.getExactElement("Caption");
        handleCaption(tempNode);

        tempNode = m_Style.getExactElement("Data");
        handleData(tempNode);

        tempNode = m_Style.getExactElement("Behaviors");
        handleBehaviors(tempNode);

        tempNode = m_Style.getExactElement("Images");
        handleImages(tempNode);

        tempNode = m_Style.getExactElement("ItemList");
        handleItemList(tempNode);

    }

    private void handleName(TaggedData node) {
        if (node != null) {
            m_TagName = node.getText();
        }
    }
    private void handleCaption(TaggedData node) {
        if (node != null) {
            m_CaptionPath = node.getText();
        }
    }
    private void handleData(TaggedData node) {
        if (node != null) {
            m_DataPath = node.getText();
        }
    }
    /**
     * A NodeBehavior is created even when the style has no Behaviors element. As a result, any
     * handler given a non-null style sets behaviors and a data attribute in getClientTreeNode.
     */
    private void handleBehaviors(TaggedData node) {
        m_NodeBehavior = new NodeBehavior(this);
        if (node != null) {
            m_NodeBehavior.setBehaviors(node);
        }
    }

    /**
     * Each image present is registered with the base tree under a tag-specific key. For example,
     * with TagName book and an OpenedNodeImage, m_OpenImageKey becomes oImage_book. Images absent
     * from the style keep their generic default keys.
     */
    private void handleImages(TaggedData node) {
        TaggedData image = null;
        if (node != null) {
            image = node.getExactElement("OpenedNodeImage");
            if (image != null) {
                m_OpenImageKey = "oImage_" + m_TagName;
                m_BaseTree.addImage(m_OpenImageKey, image.getText());
            }

            image = node.getExactElement("ClosedNodeImage");
            if (image != null) {
                m_CloseImageKey = "cImage_" + m_TagName;
                m_BaseTree.addImage(m_CloseImageKey, image.getText());
            }

            image = node.getExactElement("LeafNodeImage");
            if (image != null) {
                m_LeafImageKey = "lImage_" + m_TagName;
                m_BaseTree.addImage(m_LeafImageKey, image.getText());
            }

            image = node.getExactElement("ExpandNodeImage");
            if (image != null) {
                m_ExpandImageKey = "eImage_" + m_TagName;
                m_BaseTree.addImage(m_ExpandImageKey, image.getText());
            }

            image = node.getExactElement("UnexpandNodeImage");
            if (image != null) {
                m_UnexpandImageKey = "ueImage_" + m_TagName;
                m_BaseTree.addImage(m_UnexpandImageKey, image.getText());
            }

        }
    }

    private void handleItemList(TaggedData node) {
        // The hash is rebuilt on each call, so a new style replaces the item list rather than
        // merging with it. Items without a non-empty nodename are skipped, and when a nodename
        // repeats the last item wins.
        m_ItemHash = new Hashtable();
        if (node != null) {
            m_listType = node.getAttribute("listtype");
            List items = node.getChildren();
            Iterator it = items.iterator();
            while (it.hasNext()) {
                Object oItem = it.next();
                if (oItem instanceof TaggedData) {
                    TaggedData item = (TaggedData) oItem;
                    String itemKey = item.getAttribute("nodename");
                    if ((itemKey != null) && (!itemKey.equalsIgnoreCase(""))) {
                        m_ItemHash.put(itemKey, item);
                    }
                }
            }
        }

    }

    /**
     * With listtype include, only listed tags pass; otherwise every tag except the listed ones
     * passes. With no ItemList element the hash is empty and the default exclude mode lets every
     * tag through.
     */
    private boolean include(String tagName) {
        Object oCheck = m_ItemHash.get(tagName);
        if (m_listType.equalsIgnoreCase("include")) {
            if (oCheck != null) {
                return true;
            }
            else {
                return false;
            }
        }
        else {
            if (oCheck == null) {
                return true;
            }
            else {
                return false;
            }
        }
    }

    /**
     * Chooses the caption from m_CaptionPath. The keywords tagtext, tag and text match ignoring
     * case, while the prefixes path^, default^ and const^ match case-sensitively. Anything else,
     * including the empty default, gives the tag name in angle brackets, two spaces, then the
     * element text, for example <item>  Apples.
     */
    private String getCaption(TaggedData data) {
        String sCaption;
        if (m_CaptionPath.equalsIgnoreCase("tagtext")) {
            sCaption = "<" + data.getName() + ">" + "  " + data.getText();
            return sCaption;
        }

        if (m_CaptionPath.equalsIgnoreCase("tag")) {
            sCaption = data.getName();
            return sCaption;
        }

        if (m_CaptionPath.equalsIgnoreCase("text")) {
            sCaption = data.getText();
            return sCaption;
        }

        if (m_CaptionPath.startsWith("path^")) {
            String xpath = m_CaptionPath.substring("path^".length());
            sCaption = data.getText(xpath);
            // If the path finds no text, an empty caption is used rather than null.
            if (sCaption == null) {
                sCaption = "";
            }
            return sCaption;
        }
           
        if (m_CaptionPath.startsWith("default^")) {
            String defaultType = m_CaptionPath.substring("default^".length());
            if (defaultType.equalsIgnoreCase("tagtext")) {
                sCaption = "<" + data.getName() + ">" + "  " + data.getText();
                return sCaption;
            }
            else if (defaultType.equalsIgnoreCase("tag")) {
                sCaption = data.getName();
                return sCaption;
            }
            else if (defaultType.equalsIgnoreCase("text")) {
                sCaption = data.getText();
                return sCaption;
            }
            else {
                sCaption = "<"+data.getName()+">" + "  "+data.getText();
                return sCaption;
            }
        }
        // For example, const^Folder gives the caption Folder to every node that uses this style.
        if (m_CaptionPath.startsWith("const^")) {
            sCaption = m_CaptionPath.substring("const^".length());
            return sCaption;
        }

        //default handling
        sCaption = "<"+data.getName()+">" + "  "+data.getText();
        return sCaption;
    }

}
