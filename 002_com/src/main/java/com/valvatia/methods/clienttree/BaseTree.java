/*
 * Builds the client-side tree document, a tree element holding an imageList and a root, from a
 * data TaggedData and an optional style TaggedData. Without a style, it registers fixed default
 * images and delegates to TreeUtils.addNode with the display style string. With a style, each
 * style child becomes a BaseNodeHandler keyed by tag name. The handler found for the data's root
 * tag then converts the data recursively, calling back into getNodeHandler and addImage. Each
 * build recreates the output from scratch.
 */
package com.valvatia.methods.clienttree;

import com.valvatia.services.base.TaggedData;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class BaseTree implements ITree {
	private String m_DefaultOpenedImage = "";
	private String m_DefaultClosedImage = "";
	private String m_DefaultLeafImage = "";

	private String m_DataStyle = "";
	private String m_DisplayStyle = "";
	private String m_DataSuffix = "";
	private String m_DataPrefix = "";
	private String m_SelectedValue = "";
	private boolean b_foundNode = false;
	/**
	 * Data set through setTreeData or getClientSideXML is stored as a clone(true) copy, whereas
	 * the style is kept by reference.
	 */
	protected TaggedData m_Data = null;
	protected TaggedData m_Display = null;
	protected TaggedData m_ClientTreeData = null;
	protected TaggedData m_ImageList = null;
	protected TaggedData m_Root = null;

	/**
	 * Contains nodename to node handler mappings.
	 */
	protected Hashtable handlerHash = new Hashtable();

	public BaseTree() {
		super();

	}
	/*
	(non-Javadoc)
	@see com.valvatia.methods.clienttree.ITree#setOpenImage(java.lang.String)
	*/

	public void setOpenImage(String imageKey) {
		m_DefaultOpenedImage = imageKey;
	}

	/*
	(non-Javadoc)
	@see com.valvatia.methods.clienttree.ITree#setCloseImage(java.lang.String)
	*/

	public void setCloseImage(String imageKey) {
		m_DefaultClosedImage = imageKey;
	}

	/*
	(non-Javadoc)
	@see com.valvatia.methods.clienttree.ITree#setImageImage(java.lang.String)
	*/

	public void setImageImage(String imageKey) {
		m_DefaultLeafImage = imageKey;
	}

	/*
	(non-Javadoc)
	@see com.valvatia.methods.clienttree.ITree#setDataStyle(java.lang.String)
	*/

	public void setDataStyle(String dataStyle) {
		m_DataStyle = dataStyle;
	}

	/*
	(non-Javadoc)
	@see com.valvatia.methods.clienttree.ITree#setDisplayStyle(java.lang.String)
	*/

	public void setDisplayStyle(String displayStyle) {
		m_DisplayStyle = displayStyle;
	}

	/*
	(non-Javadoc)
	@see com.valvatia.methods.clienttree.ITree#setDataSuffix(java.lang.String)
	*/

	public void setDataSuffix(String dataSuffix) {
		m_DataSuffix = dataSuffix;
	}

	/*
	(non-Javadoc)
	@see com.valvatia.methods.clienttree.ITree#setDataPrefix(java.lang.String)
	*/

	public void setDataPrefix(String dataPrefix) {
		m_DataPrefix = dataPrefix;
	}

	/*
	(non-Javadoc)
	@see com.valvatia.methods.clienttree.ITree#getSelectedValue()
	*/

	public String getSelectedValue() {
		return m_SelectedValue;
	}

	/*
	(non-Javadoc)
	@see com.valvatia.methods.clienttree.ITree#getOpenImage()
	*/

	public String getOpenImage() {
		return m_DefaultOpenedImage;
	}

	/*
	(non-Javadoc)
	@see com.valvatia.methods.clienttree.ITree#getCloseImage()
	*/

	public String getCloseImage() {
		return m_DefaultClosedImage;
	}

	/*
	(non-Javadoc)
	@see com.valvatia.methods.clienttree.ITree#getImageImage()
	*/

	public String getImageImage() {
		return m_DefaultLeafImage;
	}

	/*
	(non-Javadoc)
	@see com.valvatia.methods.clienttree.ITree#getDataStyle()
	*/

	public String getDataStyle() {
		return m_DataStyle;
	}

	/*
	(non-Javadoc)
	@see com.valvatia.methods.clienttree.ITree#getDisplayStyle()
	*/

	public String getDisplayStyle() {
		return m_DisplayStyle;
	}

	/*
	(non-Javadoc)
	@see com.valvatia.methods.clienttree.ITree#getDataSuffix()
	*/

	public String getDataSuffix() {
		return m_DataSuffix;
	}

	/*
	(non-Javadoc)
	@see com.valvatia.methods.clienttree.ITree#getDataPrefix()
	*/

	public String getDataPrefix() {
		return m_DataPrefix;
	}

	/*
	(non-Javadoc)
	@see com.valvatia.methods.clienttree.ITree#getTreeData()
	*/

	public TaggedData getTreeData() {
		return m_Data;
	}

	/*
	(non-Javadoc)
	@see com.valvatia.methods.clienttree.ITree#getTreeStyle()
	*/

	public TaggedData getTreeStyle() {
		return m_Display;
	}

	/*
	(non-Javadoc)
	@see com.valvatia.methods.clienttree.ITree#setTreeData(com.valvatia.services.base.TaggedData)
	*/

	public void setTreeData(TaggedData treeData) {
		m_Data = treeData.clone(true);
	}

	/*
	(non-Javadoc)
	@see com.valvatia.methods.clienttree.ITree#setTreeStyle(com.valvatia.services.base.TaggedData)
	*/

	public void setTreeStyle(TaggedData styleData) {
		m_Display = styleData;
	}

	/*
	(non-Javadoc)
	@see com.valvatia.methods.clienttree.ITree#getClientSideXML()
	*/

	public TaggedData getClientSideXML() {
		// If no data has been set, createClientTreeData returns early and the previously built
		// tree, or null, is returned.
		createClientTreeData();
		return m_ClientTreeData;
	}

	/*
	(non-Javadoc)
	@see com.valvatia.methods.clienttree.ITree#getClientSideXML(com.valvatia.services.base.TaggedData, com.valvatia.services.base.TaggedData)
	*/

	public TaggedData getClientSideXML(TaggedData treeData, TaggedData styleData) {
		m_Data = treeData.clone(true);
		m_Display = styleData;
		createClientTreeData();
		return m_ClientTreeData;
	}

	/*
	(non-Javadoc)
	@see com.valvatia.methods.clienttree.ITree#getNodeHandler(java.lang.String)
	*/

	public INodeHandler getNodeHandler(String tagName) {
		Object oHandler = null;
		// Null, empty and unregistered tags all fall back to the DefaultNodeStyle handler. If the
		// style defined no default, the result is null and the caller drops that node.
		if ((tagName == null) || (tagName.equalsIgnoreCase(""))) {
			oHandler = handlerHash.get("DefaultNodeStyle");
			return (INodeHandler) oHandler;
		}

		oHandler = handlerHash.get(tagName);
		if (oHandler != null) {
			return (INodeHandler) oHandler;
		}
		else {
			oHandler = handlerHash.get("DefaultNodeStyle");
			return (INodeHandler) oHandler;
		}
	}

	/*
	(non-Javadoc)
	@see com.valvatia.methods.clienttree.ITree#foundFirst()
	*/

	public boolean foundFirst() {
		return b_foundNode;
	}

	/*
	(non-Javadoc)
	@see com.valvatia.methods.clienttree.ITree#setFound(boolean)
	*/

	public void setFound(boolean found) {
		b_foundNode = found;
	}

	private void createClientTreeData() {
		if (m_Data == null) {
			return;
		}
		// A null style selects the built-in default rendering; any style, even one with no
		// children, selects the handler-driven path.
		if (m_Display == null) {
			createDefaultTreeData();
		}
		else {
			createCustomTreeData();
		}
	}

	private void initData() {
		// standard nodes
		m_ClientTreeData = new TaggedData("tree");
		// m_ImageList must exist before initStyle runs, because building each handler registers
		// its images through addImage into this list.
		m_ImageList = new TaggedData("imageList");
		m_ClientTreeData.addElement(m_ImageList);
		m_Root = new TaggedData("root");
		m_ClientTreeData.addElement(m_Root);

		// create node handler hash
		if (m_Display != null) {
			initStyle();
		}
	}

	private void initStyle() {
		// Handlers are recreated on each build, so edits to the style object take effect on the
		// next getClientSideXML call.
		handlerHash = new Hashtable();

		List styles = m_Display.getChildren();
		Iterator it = styles.iterator();
		String tagName = "";
		while (it.hasNext()) {
			Object oStyle = it.next();
			if (oStyle instanceof TaggedData) {
				TaggedData style = (TaggedData) oStyle;
				tagName = style.getName(); // could be DefaultNodeStyle

				BaseNodeHandler nodeHandler = new BaseNodeHandler();
				// setBaseTree must come before setStyleNode, because reading the style calls
				// addImage on this tree.
				nodeHandler.setBaseTree(this);
				nodeHandler.setStyleNode(style);
				String handlerKey = "";
				// The name comparison ignores case, but the handler is stored under the exact key
				// DefaultNodeStyle, which is the key getNodeHandler looks up.
				if (tagName.equalsIgnoreCase("DefaultNodeStyle")) {
					handlerKey = "DefaultNodeStyle";
				}
				else {
					TaggedData tagNameNode = style.getExactElement("TagName");
					if (tagNameNode != null) {
						handlerKey = tagNameNode.getText();
					}
				}

				// A non-default style without a TagName element is built but never registered. A
				// later style with the same key replaces an earlier one.
				if (!handlerKey.equalsIgnoreCase("")) {
					handlerHash.put(handlerKey, nodeHandler);
				}
			}
		}
	}

	public void addImage(String key, String src) {
		TaggedData tdImage = new TaggedData("image");
		tdImage.setAttribute("name", key);
		tdImage.setAttribute("file", src);
		m_ImageList.addElement(tdImage);
	}

	private void createDefaultTreeData() {
		initData();
		// Registers the five generic keys that the root's z_ attributes set below refer to.
		addImage("OpenedNode", "../oBook.gif");
		addImage("ClosedNode", "../Images/ArrowHeadLeft.gif");
		addImage("LeafNode", "../Images/ArrowHeadLeft.gif");
		addImage("ExpandNode", "plus");
		addImage("UnexpandNode", "minus");
		m_Root.setAttribute("z_cImage", "ClosedNode");
		m_Root.setAttribute("z_oImage", "OpenedNode");
		m_Root.setAttribute("z_eImage", "ExpandNode");
		m_Root.setAttribute("z_ueImage", "UnexpandNode");
		m_Root.setAttribute("name", "root");

		TreeUtils.addNode(m_Root, m_Data, m_DisplayStyle);

	}

	private void createCustomTreeData() {
		initData();
		// No generic images are registered on this path, so imageList holds only the images added
		// by style handlers, even though the root names the generic keys.
		m_Root.setAttribute("z_cImage", "ClosedNode");
		m_Root.setAttribute("z_oImage", "OpenedNode");
		m_Root.setAttribute("z_eImage", "ExpandNode");
		m_Root.setAttribute("z_ueImage", "UnexpandNode");
		m_Root.setAttribute("name", "");

		// Read from the style root and exposed through getSelectedValue.
		m_SelectedValue = m_Display.getAttribute("selectedValue");

		INodeHandler nodeHandler = getNodeHandler(m_Data.getName());
		TaggedData base = (nodeHandler != null) ? nodeHandler.getClientTreeNode(m_Data) : null;
		// With showroot false, the converted root node is dropped and clones of its element
		// children go directly under root; any other value attaches the converted node whole. For
		// example, data <list><a/><b/></list> with showroot false gives a root whose children are
		// the converted a and b nodes.
		if (m_Display.getAttribute("showroot").equals("false")) {
			// exclude root tag
			TaggedData baseChild = (base != null) ? base.getFirstElementChild() : null;
			while (baseChild != null) {
				// The loop walks base's children as siblings and adds clones, leaving base itself
				// unchanged.
				m_Root.addElement(baseChild.clone(true));
				baseChild = baseChild.getNextElementSibling();
			}
		}
		else {
			// include root tag
			if (base != null) {
				m_Root.addElement(base);
			}
		}
	}

}
