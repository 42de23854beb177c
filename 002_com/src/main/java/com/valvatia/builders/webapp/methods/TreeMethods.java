/*
 * Turns an XML tree into either HTML for a tree applet or data for a select list, based on values
 * set through the setters first. buildTree decides the UI type, builds or completes a TreeStyle
 * from the display style, data style, images and selection, and passes tree and style to BaseTree
 * to get client-side tree XML. In applet mode that XML is escaped into an inline script that
 * initialises the applet inside a generated DIV. In select mode buildTree returns "" and keeps the
 * XML, which getSelectListOptions and getSelectListSize then read, so they are only useful after
 * buildTree has run with useApplet false. webAppAccess is held only while buildTree runs, so
 * getServerURL and the image path conversion depend on being called inside it.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.BSConfig;
import com.valvatia.methods.CollectionUtil;
import com.valvatia.methods.clienttree.BaseTree;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.AppletUtil;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XMLClientUtil;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.IDGenerator;
import com.valvatia.webapp.WebAppAccess;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * One instance keeps its unique ID and its joined selection string after the first computation, so
 * a second buildTree on the same instance reuses both.
 */
public class TreeMethods {
	// Display and data styles
	static final int dsTag = 1;
	static final int dsFullTag = 2;
	static final int dsText = 3;
	static final int dsFullText = 4;
	static final int dsXML = 5;
	static final int dsNodeXML = 6;
	/**
	 * Reached only through the data style "specialFullTag"; dsFeature below is reached only
	 * through the display style "BS_SpecialFeatureDisplay" and gets the default "tagtext" caption.
	 */
	static final int dsRootlessFullTag = 7; // internal setting
	static final int dsFeature = 99; // internal setting

	protected WebAppAccess webAppAccess = null;

	protected String name = null;
	protected IXml xmlTreeData = null;
	protected IXml xmlTreeStyleData = null;
	protected Object selectedItemList;
	/**
	 * Accumulates across every setSelectedValues call; as a HashSet it drops duplicates and does
	 * not keep input order, so the joined selection string may list values in any order.
	 */
	protected Set selectedValues = new HashSet();

	protected String prefix = null;
	protected String suffix = null;
	protected String showRoot = null;

	protected int displayStyle = dsText;
	protected int dataStyle = dsTag;

	protected String selectionStyle = null;

	/**
	 * Relative defaults; createDefaultStyle overwrites these fields with the URLs it resolves, so
	 * they no longer hold the relative form afterwards.
	 */
	protected String closedImage = "../../Images/ArrowHeadLeft.gif";
	protected String openImage = "../../Images/ArrowHeadDown.gif";
	protected String leafImage = "../../Images/ArrowHeadLeft.gif";
	protected String expandNodeImage = "";
	protected String unexpandNodeImage = "";
	protected String selectedImage = null;

	protected String width = null;
	protected String height = null;
	protected String allowMultiple = "true";

	/**
	 * Cache filled by getSelectedValueString; once non-empty it is returned as is, even if more
	 * values are added later.
	 */
	protected String selectedValueString = "";

	protected String nodeIndent = "";
	protected boolean _showborder = true;

	protected String altText = null;

	protected String uiType = "Auto";

	protected boolean useApplet = false;

	/**
	 * Set only by buildApplet when useApplet is false; stays null in applet mode.
	 */
	protected IXml clientTreeData = null;

	protected String uniqueID = null;

	public TreeMethods() {
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTreeData(Object treeData) {
		if (treeData instanceof IXml) {
			this.xmlTreeData = (IXml) treeData;
		}
	}

	public void setTreeStyleData(Object treeStyleData) {
		if (treeStyleData instanceof IXml) {
			this.xmlTreeStyleData = (IXml) treeStyleData;
		}
	}

	/**
	 * Should be a list of one or more items.
	 * If a string is passed in, then it is assumed that it is a semicolon
	 * separated list.
	 * <br/>
	 * If a List is passed in, then it is treated as a simple list of items.
	 * <br/><b>Note, the values in the list should match the values used in the tree.</b>
	 */
	public void setSelectedValues(Object selectedItemList) {
		// Only a String whose first ';' is past index 0 is split, so "a;b" becomes two items while
		// "a", or a string starting with ';', stays one item.
		if (selectedItemList instanceof String
				&& ((String) selectedItemList).indexOf(';') > 0) {
			selectedItemList = tokenize((String) selectedItemList);
		}
		this.selectedItemList = selectedItemList;
		Iterator selectedItemsIter;
		try {
			// Any failure to iterate the argument counts as no selection rather than propagating.
			selectedItemsIter = CollectionUtil.getIterator(selectedItemList);
		} catch (Exception e) {
			selectedItemsIter = Collections.EMPTY_SET.iterator();
		}
		while (selectedItemsIter.hasNext()) {
			selectedValues.add(selectedItemsIter.next());
		}
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public void setShowRoot(String showRoot) {
		this.showRoot = showRoot;
	}

	public void setNoBorder(String noborder) {
		// Only a case-insensitive "true" hides the border; any other string, or null, leaves it
		// shown.
		boolean val = true;
		try {
			val = Boolean.valueOf(noborder).booleanValue();
			val = !val;
		} catch (Exception e) {
			val = true;
		}
		_showborder = val;
	}

	public void setAllowMultipleSelection(String allowMultiple) {
		this.allowMultiple = allowMultiple;
	}

	public void setNodeIndent(String nodeIndent) {
		this.nodeIndent = nodeIndent;
	}

	public void setDisplayStyle(String strDisplayStyle) {
		// Anything not matched, including "text", falls back to dsText; a null argument throws,
		// and the special feature value is matched case-sensitively unlike the others.
		this.displayStyle = dsText;
		if (strDisplayStyle.equalsIgnoreCase("Tag")) {
			this.displayStyle = dsTag;
		} else if (strDisplayStyle.equalsIgnoreCase("XML")) {
			this.displayStyle = dsXML;
		} else if (strDisplayStyle.equals("BS_SpecialFeatureDisplay")) {
			this.displayStyle = dsFeature;
		}
	}

	public void setDataStyle(String strDataStyle) {
		// Both "tag" and any unrecognised value give dsTag; the argument must not be null.
		this.dataStyle = dsTag;
		if (strDataStyle.equalsIgnoreCase("fullTag")) {
			this.dataStyle = dsFullTag;
		} else if (strDataStyle.equalsIgnoreCase("specialFullTag")) {
			this.dataStyle = dsRootlessFullTag;
		} else if (strDataStyle.equalsIgnoreCase("text")) {
			this.dataStyle = dsText;
		} else if (strDataStyle.equalsIgnoreCase("fullText")) {
			this.dataStyle = dsFullText;
		} else if (strDataStyle.equalsIgnoreCase("nodeXML")) {
			this.dataStyle = dsNodeXML;
		}
	}

	public void setSelectionStyle(String selectionStyle) {
		this.selectionStyle = selectionStyle;
	}

	public void setClosedImage(String closedImage) {
		this.closedImage = closedImage;
	}

	public void setOpenImage(String openImage) {
		this.openImage = openImage;
	}

	public void setLeafImage(String leafImage) {
		this.leafImage = leafImage;
	}

	public void setExpandNodeImage(String image) {
		this.expandNodeImage = image;
	}

	public void setUnexpandNodeImage(String image) {
		this.unexpandNodeImage = image;
	}

	public void setSelectedImage(String selectedImage) {
		this.selectedImage = selectedImage;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	/**
	 * Returns null when no tree data is set, "" in select mode, and the DIV HTML in applet mode;
	 * name must be non-null because getCleanName searches it.
	 */
	public String buildTree(WebAppAccess webAppAccess) {
		this.webAppAccess = webAppAccess;
		// Must come before buildApplet, which branches on useApplet.
		determineTreeType(webAppAccess);

		String serverURL = this.getServerURL();
		// The cleaned name seeds IDGenerator only on the first call; the result prefixes the
		// applet id, the script variable and the boundInput parameter.
		String cleanName = this.getUniqueID(webAppAccess,
				getCleanName(this.name));

		IXml theDiv = XmlUtil.create("DIV");
		// Stops text selection inside the tree in browsers that fire onselectstart.
		theDiv.setAttribute("onselectstart", "event.returnValue=false;");
		theDiv.setAttribute("cleanName", null);

		String rv = null;
		if (xmlTreeData != null) {
			rv = buildApplet(serverURL, cleanName, theDiv);
		}

		// Cleared so the access object is not held after the build; getServerURL returns "" from
		// here on.
		this.webAppAccess = null; // done with this
		return rv;
	}

	private void determineTreeType(WebAppAccess webAppAccess) {
		// An explicit "Applet" or "Select" wins; "Auto" or any other value uses the configured
		// browser list, where "all" or a substring match enables the applet, e.g. list "IE,NS"
		// with browser "IE".
		if (this.uiType != null) {
			if (uiType.equals("Applet")) {
				useApplet = true;
				return;
			} else if (uiType.equals("Select")) {
				useApplet = false;
				return;
			}
		}

		String browserType = webAppAccess.getRequestData().getBrowserType();
		final String appletProp = "valvatia.tree.useAppletForBrowserType";
		String browserOK = BSConfig.getProperty(appletProp, "all");
		this.useApplet = ("all".equals(browserOK) || (browserOK
				.indexOf(browserType) >= 0));
	}

	/**
	 * Removes every ':', '_', '*' and '-', one at a time, e.g. "my_tree:1-a" gives "mytree1a".
	 */
	private String getCleanName(String name) {
		String cleanName = name;
		int pos;

		pos = cleanName.indexOf(":");
		while (pos >= 0) {
			cleanName = cleanName.substring(0, pos) + cleanName.substring(pos + 1);
			pos = cleanName.indexOf(":");
		}
		pos = cleanName.indexOf("_");
		while (pos >= 0) {
			cleanName = cleanName.substring(0, pos) + cleanName.substring(pos + 1);
			pos = cleanName.indexOf("_");
		}
		pos = cleanName.indexOf("*");
		while (pos >= 0) {
			cleanName = cleanName.substring(0, pos) + cleanName.substring(pos + 1);
			pos = cleanName.indexOf("*");
		}
		pos = cleanName.indexOf("-");
		while (pos >= 0) {
			cleanName = cleanName.substring(0, pos) + cleanName.substring(pos + 1);
			pos = cleanName.indexOf("-");
		}
		return cleanName;
	}

	/**
	 * Builds DefaultNodeStyle with Images, Caption and Data children; the image fields are
	 * resolved to content URLs and written back to the fields, and expand images left empty give
	 * empty text.
	 */
	private IXml createDefaultStyle(String baseServer) {
		IXml xmlDefaultStyle = XmlUtil.create("DefaultNodeStyle");

		IXml xmlImages = XmlUtil.create("Images");
		xmlDefaultStyle.addChildElement(xmlImages);

		IXml xmlOpenImage = XmlUtil.create("OpenedNodeImage");
		this.openImage = getAbsolutePath(openImage, baseServer);
		xmlOpenImage.setText(openImage);

		IXml xmlCloseImage = XmlUtil.create("ClosedNodeImage");
		this.closedImage = getAbsolutePath(closedImage, baseServer);
		xmlCloseImage.setText(closedImage);

		IXml xmlLeafImage = XmlUtil.create("LeafNodeImage");
		this.leafImage = getAbsolutePath(leafImage, baseServer);
		xmlLeafImage.setText(leafImage);

		IXml xmlExpandNodeImage = XmlUtil.create("ExpandNodeImage");
		if (this.expandNodeImage != null && !this.expandNodeImage.equals("")) {
			this.expandNodeImage = getAbsolutePath(expandNodeImage, baseServer);
			xmlExpandNodeImage.setText(expandNodeImage);
		} else {
			xmlExpandNodeImage.setText("");
		}

		IXml xmlUnexpandNodeImage = XmlUtil.create("UnexpandNodeImage");
		if (this.unexpandNodeImage != null && !this.unexpandNodeImage.equals("")) {
			this.unexpandNodeImage = getAbsolutePath(unexpandNodeImage, baseServer);
			xmlUnexpandNodeImage.setText(unexpandNodeImage);
		} else {
			xmlUnexpandNodeImage.setText("");
		}

		xmlImages.addChildElement(xmlOpenImage);
		xmlImages.addChildElement(xmlCloseImage);
		xmlImages.addChildElement(xmlLeafImage);
		xmlImages.addChildElement(xmlExpandNodeImage);
		xmlImages.addChildElement(xmlUnexpandNodeImage);

		IXml xmlCaption = XmlUtil.create("Caption");
		xmlDefaultStyle.addChildElement(xmlCaption);
		// dsTag and dsText map directly; XML, feature and any other display style get "tagtext".
		switch (displayStyle) {
		case TreeMethods.dsTag: {
			xmlCaption.setText("default^tag");
			break;
		}
		case TreeMethods.dsText: {
			xmlCaption.setText("default^text");
			break;
		}
		default: {
			xmlCaption.setText("default^tagtext");
			break;
		}
		}
		IXml xmlData = XmlUtil.create("Data");
		xmlDefaultStyle.addChildElement(xmlData);
		// Each data style maps to a BaseTree data key; dsTag and any unlisted style give
		// "nodeName".
		switch (dataStyle) {
		case TreeMethods.dsFullTag: {
			xmlData.setText("default^nodeNamePath");
			break;
		}
		case TreeMethods.dsText: {
			xmlData.setText("default^nodeText");
			break;
		}
		case TreeMethods.dsFullText: {
			xmlData.setText("default^nodeTextPath");
			break;
		}
		case TreeMethods.dsNodeXML: {
			xmlData.setText("default^nodeXML");
			break;
		}
		case TreeMethods.dsRootlessFullTag: {
			xmlData.setText("default^nodeNamePathRootless");
			break;
		}
		default: {
			xmlData.setText("default^nodeName");
			break;
		}
		}
		return xmlDefaultStyle;
	}

	private String buildApplet(String serverURL, String cleanName, IXml theDiv) {
		IXml xmlTreeStyle = null;

		// A supplied style with no DefaultNodeStyle gets one appended to that same supplied
		// object.
		if (xmlTreeStyleData == null) {
			xmlTreeStyle = XmlUtil.create("TreeStyle");
			IXml xmlDefaultStyle = createDefaultStyle(serverURL);
			xmlTreeStyle.addChildElement(xmlDefaultStyle);
		} else {
			xmlTreeStyle = xmlTreeStyleData;
			IXml xmlDefaultStyleNode = xmlTreeStyleData.findElement("DefaultNodeStyle");
			if (xmlDefaultStyleNode == null) {
				IXml xmlDefaultStyle = createDefaultStyle(serverURL);
				xmlTreeStyle.addChildElement(xmlDefaultStyle);
			}
		}

		// Only the exact string "true" shows the root.
		if (showRoot != null && showRoot.equals("true")) {
			xmlTreeStyle.setAttribute("showroot", "true");
		} else {
			xmlTreeStyle.setAttribute("showroot", "false");
		}

		String value = getSelectedValueString();
		// Removed first so a value left on a reused style object does not survive when nothing is
		// selected now.
		xmlTreeStyle.removeAttribute("selectedValue");
		if (value != null && value.length() > 0) {
			xmlTreeStyle.setAttribute("selectedValue",value);
		}

		TaggedData tdTreeData = new TaggedData();
		tdTreeData.addChildElement(xmlTreeData.cloneElement());

		TaggedData tdTreeStyle = new TaggedData();
		tdTreeStyle.addChildElement(xmlTreeStyle.cloneElement());
		
		BaseTree treeFormatter = new BaseTree();
		TaggedData clientTreeData = treeFormatter.getClientSideXML(tdTreeData,
				tdTreeStyle);

		// Select mode keeps the client XML for getSelectListOptions and renders no HTML here.
		if (!useApplet) {
			this.clientTreeData = clientTreeData;
			return "";
		}

		String cleanedXML = XMLClientUtil.PrepareXMLString(clientTreeData
				.toString());

		// build the applet tag inside a table
		IXml innerTable = null;
		// The outer table's grey background shows through the inner table's 1-pixel cell spacing
		// as a border; without a border the inner table sits directly in the DIV.
		if (_showborder) {
			IXml outerTable = theDiv.addChildElement("Table");
			outerTable.setAttribute("cellspacing", "0");
			outerTable.setAttribute("cellPadding", "0");
			outerTable.setAttribute("border", "0");
			outerTable.setAttribute("bgcolor", "#666666");

			IXml newRow = outerTable.addChildElement("TR");
			IXml newCell = newRow.addChildElement("TD");
			innerTable = newCell.addChildElement("Table");
		} else {
			innerTable = theDiv.addChildElement("Table");
		}
		innerTable.setAttribute("cellspacing", "1");
		innerTable.setAttribute("cellPadding", "1");
		innerTable.setAttribute("border", "0");

		IXml newRow1 = innerTable.addChildElement("TR");

		IXml appletCell = newRow1.addChildElement("TD");
		IXml treeApplet = appletCell.addChildElement("Applet");
		AppletUtil.createAppletNotSupportedMessage(treeApplet);
		
		// name and id are the same string so the inline script can find the applet by global name
		// or by getElementById.
		treeApplet.setAttribute("name", cleanName + "tree");
		treeApplet.setAttribute("mayscript", "true");
		treeApplet.setAttribute("id", cleanName + "tree");
		treeApplet.setAttribute("codebase", serverURL + "/factory/classes/");
		treeApplet.setAttribute("code",
				"com.valvatia.clientside.tree.BowTree.class");
		treeApplet.setAttribute("archive", "BowTree.jar");
		treeApplet.setAttribute("Height", this.height);
		treeApplet.setAttribute("Width", this.width);

		if (!StringUtil.isEmpty(this.altText))
			treeApplet.setAttribute("alt", altText);

		addParam(treeApplet, "documentWindowName", "");
		addParam(treeApplet, "openFolderIconFile", "");
		addParam(treeApplet, "closeFolderIconFile", "");
		addParam(treeApplet, "leafIconFile", "");
		addParam(treeApplet, "expandNodeIconFile", "");
		addParam(treeApplet, "unexpandNodeIconFile", "");
		addParam(treeApplet, "documentWindowName", "_self");
		addParam(treeApplet, "useAnimation", "false");
		// Ties the applet to the control named by the cleaned unique ID.
		addParam(treeApplet, "boundInput", cleanName);
		addParam(treeApplet, "allowMultiSelect", this.allowMultiple);
		addParam(treeApplet, "selectionStyle", this.selectionStyle);
		addParam(treeApplet, "nodeIndent", this.nodeIndent);
		addParam(treeApplet, "noBorder", "true");

		IXml script = theDiv.addChildElement("SCRIPT");
		script.setAttribute("src", serverURL
				+ "/factory/clientjavascript/tree/tree.js");
		script.setAttribute("type", "text/javascript");

		script.setText(" ");

		// Call init method for Applet
		String scriptString = "var " + cleanName + "xml='" + cleanedXML + "';\n";
		// For cleanName "mytree12" the script reads: var mytree12xml='...'; then
		// initTreeApplet(mytree12xml,'mytree12tree') if the applet is reachable.
		String treeObjectName = cleanName + "tree";

		scriptString += "if( typeof(" + treeObjectName + ") != 'undefined' || (document.getElementById && document.getElementById('" + treeObjectName + "'))) initTreeApplet(" + cleanName + "xml,'" + treeObjectName + "');\n";

		// The serialised DIV is cut before its first "</DIV>" so the inline script is added as raw
		// text after the applet and the tree.js element, then the DIV is closed by hand.
		String temp = theDiv.toString();
		int index = temp.indexOf("</DIV>");
		String code = temp.substring(0, index);
		code += "<SCRIPT Language=\"javascript\">";
		code += scriptString;
		code += "</SCRIPT></DIV>";

		return code;
	}

	private void addParam(IXml applet, String name, String value) {
		IXml param = applet.addChildElement("param");
		param.setAttribute("name", name);
		param.setAttribute("value", value);
	}

	/**
	 * Resolves through ContentHelper with the stored webAppAccess, so it is only meaningful while
	 * buildTree runs.
	 */
	private String getAbsolutePath(String path, String baseServer) {

		return ContentHelper.getContentURL(webAppAccess,path);
	}

	public String getServerURL() {
		if (webAppAccess == null)
			return "";

		String url = webAppAccess.getURLMapper().getStaticContentURL("", null);
		if (url == null)
			return "";

		// Drops one trailing slash so later appends such as "/factory/classes/" do not double it,
		// e.g. "/app/" becomes "/app".
		if (url.charAt(url.length() - 1) == '/') {
			url = url.substring(0, url.length() - 1);
		}

		return url;
	}

	public String getAltText() {
		return this.altText;
	}

	public void setAltText(String altText) {
		this.altText = altText;
	}

	public String getUIType() {
		return this.uiType;
	}

	public void setUIType(String uiType) {
		this.uiType = uiType;
	}

	/**
	 * Get string value list of all values in tree which should be selected.
	 */
	public String getSelectedValueString() {

		// If the selection style is set to none, 
		// then make sure no node is selected.
		if ("none".equals(selectionStyle)) {
			// Selection style "none" returns "" whatever values were set.
			return "";
		}
		
		// if the list has already been created, return that value
		if ((selectedValueString != null) && (selectedValueString.length() > 0)) {
			return selectedValueString;
		}

		// Joins the text of each selected item with ';'; non-IXml items are wrapped in an Item
		// element to read their string form, e.g. {"a","b"} gives "a;b" in set order. An empty set
		// gives "", which is not cached, so the next call rebuilds it.
		Iterator iterator = selectedValues.iterator();
		String value = "";
		String sep = "";

		while (iterator.hasNext()) {
			Object item = iterator.next();
			IXml currentItem;
			if (item instanceof IXml) {
				currentItem = (IXml) item;
			} else {
				currentItem = XmlUtil.create("Item");
				currentItem.setText(item.toString());
			}
			value += sep;
			value += currentItem.getText();
			sep = ";";
		}
		this.selectedValueString = value;

		return value;
	}

	/**
	 * Unescapes &lt; and &gt; only when &lt; is present, then splits on ';'. For example
	 * "&lt;a&gt;;b" gives "<a>" and "b".
	 */
	private String[] tokenize(String val) {
		if (val.indexOf("&lt;") >= 0) {
			val = StringUtil.replace(val, "&lt;", "<");
			val = StringUtil.replace(val, "&gt;", ">");
		}
		return StringUtil.tokenize(val, ";", false);
	}

	
	public String getUniqueID(WebAppAccess webAppAccess, String ctlName) {

		// Only the first call generates an ID; later calls return it and ignore ctlName.
		if (this.uniqueID == null) {
			this.uniqueID = IDGenerator.getNextID(webAppAccess, ctlName);
		}

		return uniqueID;
	}
	
	public boolean isApplet(){
		return useApplet;
	}

	/**
	 * Number of visible rows for the select list, derived from the height.
	 */
	public int getSelectListSize() {
		// One row per 16 pixels of height; fewer than 8 rows, or a missing or non-numeric height,
		// gives 1, e.g. "200" gives 12 and "100" gives 1.
		int size = StringUtil.safeParseInt(this.height,0) / 16;
		if( size < 8 )
			size = 1;
		return size;
	}
	
	/**
	 * Builds the option elements of the select list from the client tree data.
	 */
	public String getSelectListOptions(){
		
		String opts = "";
		
		// Walks every element of the client tree XML; leaves always become options, folders only
		// when the selection style is "all", and other elements are skipped.
		XmlTreeWalker tw = new XmlTreeWalker(this.clientTreeData);

		IXml el;
		while ((el=tw.getNext()) != null) {
			String name = el.getName();
			if ("folder".equals(name)) {
				if (!"all".equals(this.selectionStyle)) {
					continue;
				}
			} else if (!"leaf".equals(name))
				continue;
			String value = el.getAttribute("data");
			String optText = this.getNamePath(el);
			String selected = "";
			if ("true".equals(el.getAttribute("selected"))) {
				selected = " selected";
			}
			// Value and text are escaped before going into the attribute and the element body; the
			// option is marked selected when the node's selected attribute is "true".
			opts = StringUtil.strcat(opts,"<option value=\"",escapeMarkup(value),"\"",selected,">",escapeMarkup(optText),"</option>\n");
		}
		
		return opts;
	}
	
	/**
	 * Null passes through unchanged. For example a<b"c becomes a&lt;b&quot;c.
	 */
	private static String escapeMarkup(String text) {
		if (text == null)
			return null;
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Builds the label by prepending each ancestor folder's name with '/', stopping at the first
	 * ancestor that is not a folder or has no name, e.g. leaf "c" in folder "b" in folder "a"
	 * gives "a/b/c".
	 */
	private String getNamePath(IXml el) {

		String path = "";
		String sep = "";
		String value = el.getAttribute("name");
		do {
			path = StringUtil.strcat(value, sep, path);
			sep = "/";
			el = el.getParentElement();
		} while (el != null && "folder".equals(el.getName())
				&& (value = el.getAttribute("name")) != null
				&& value.length() > 0);

		return path;
	}
	
}
