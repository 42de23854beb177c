package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * TreeView is UI component used to display tree data.  The data may be in
 * a text data field, either as delimited lines, or as XML.  If
 * the data is delimited, then multiple levels of indentation are used
 * to create the tree structure.  If the data is delimited XML, then the XML
 * tags are used to make the tree.
 * For example:
 * <p>
 * When giving the source of the data as a text data type, each line marks a node on the tree.
 * For example:
 * <pre>
 * Foo
 * &nbsp;&nbsp; Thag
 * &nbsp;&nbsp; Lamp
 * &nbsp;&nbsp;&nbsp;&nbsp;  Buzz
 * &nbsp;&nbsp; Splot
 * </pre>
 * This will result in a tree with four nodes, "Foo", "Thag", "Lamp", and "Buzz", "Thag" and "Lamp"
 * being children of "Foo" and "Buzz" being the child of "Lamp".
 * <p>
 * When using the XML format, then the prime delimiter is the XML tags. For example:
 * <pre>
 * &lt;Foo&gt;
 * &nbsp;&nbsp; &lt;Thag&gt; &lt;/Thag&gt;
 * &nbsp;&nbsp; &lt;Lamp&gt;
 * &nbsp;&nbsp; &nbsp;&nbsp;  &lt;Buzz&gt; &lt;/Buzz&gt;
 * &nbsp;&nbsp;&lt;/lamp&gt;
 * &nbsp;&nbsp; &lt;Splot&gt; &lt;/splot&gt;
 * &lt;/Foo&gt;
 * </pre>
 */
public class TreeView extends BaseBuilderAPI
{
  /**
   * An ID used within the Factory to uniquely identify this builder call.
   */
  public String getName()
  {
    return builderInputs.getString("Name", null);
  }

  /**
   * An ID used within the Factory to uniquely identify this builder call.
   */
  public void setName(String value)
  {
    setStringInput("Name", value);
  }

  /**
   * Used to select which page to generate this UI object on.
   */
  public Object getPageLocation()
  {
    return builderInputs.getObject("PageLocation", null);
  }

  /**
   * Used to select which page to generate this UI object on.
   */
  public void setPageLocation(Object value)
  {
    setObjectInput("PageLocation", value);
  }

  /**
   * The kind of data used to provide the data for the tree.
   */
  public String getDataType()
  {
    // Falls back to null if read before initializeBuilderInputs has stored "xml".
    return builderInputs.getString("DataType", null);
  }

  /**
   * The kind of data used to provide the data for the tree.
   */
  public void setDataType(String value)
  {
    setStringInput("DataType", value);
  }

  /**
   * The XML data used to create the tree.  If Text format is used, then each
   * line entry is used to create a new line in the tree.  If XML format is
   * used, then each element is used to create a new line in the tree.
   */
  public String getTreeData()
  {
    // Reads only the TreeData key. The XMLTreeData and FileTreeData inputs listed in
    // BuilderStaticValues are not consulted.
    return builderInputs.getString("TreeData", null);
  }

  /**
   * The XML data used to create the tree.  If Text format is used, then each
   * line entry is used to create a new line in the tree.  If XML format is
   * used, then each element is used to create a new line in the tree.
   */
  public void setTreeData(String value)
  {
    setStringInput("TreeData", value);
  }

  /**
   * If this is true, and xml format is used, then the root tag is used as the root of the tree.
   * Otherwise this is ignored.
   */
  public boolean getShowRoot()
  {
    // ShowRoot gets no default in initializeBuilderInputs, so this returns false until set. The
    // value only matters when the data type is xml.
    return builderInputs.getBoolean("ShowRoot", false);
  }

  /**
   * If this is true, and xml format is used, then the root tag is used as the root of the tree.
   * Otherwise this is ignored.
   */
  public void setShowRoot(boolean value)
  {
    setBooleanInput("ShowRoot", value);
  }

  /**
   * If set to true, then more than one node can be selected at a time. Default is false.
   */
  public boolean getMultiple()
  {
    return builderInputs.getBoolean("Multiple", false);
  }

  /**
   * If set to true, then more than one node can be selected at a time. Default is false.
   */
  public void setMultiple(boolean value)
  {
    setBooleanInput("Multiple", value);
  }

  /**
   * Describes what to show as the text of each node.
   * <UL><LI>Auto - this option is valid only when the original
   * data has been generated from a source that stored
   * additional text information in the attributes of the tree
   * nodes (such as the builder's XML configuration
   * parameters). It behaves a the Text option except
   * if the attribute text is available in which case it is shown.
   * This option has been added to make it easy to create
   * tree structures cascading menus in web sites that you
   * can generate automatically in web pages thanks to the
   * NavBar builder. <UL>
   * <LI> Text - is the text of the node.</UL>
   * <LI> Tag - is the name of the tag of the node. </UL>
   * <LI> Full - is the full tag of the node (XML sub-tree)</UL>
   */
  public String getDisplayStyle()
  {
    return builderInputs.getString("DisplayStyle", null);
  }

  /**
   * Describes what to show as the text of each node.
   * <UL><LI>Auto - this option is valid only when the original
   * data has been generated from a source that stored
   * additional text information in the attributes of the tree
   * nodes (such as the builder's XML configuration
   * parameters). It behaves a the Text option except
   * if the attribute text is available in which case it is shown.
   * This option has been added to make it easy to create
   * tree structures cascading menus in web sites that you
   * can generate automatically in web pages thanks to the
   * NavBar builder. <UL>
   * <LI> Text - is the text of the node.</UL>
   * <LI> Tag - is the name of the tag of the node. </UL>
   * <LI> Full - is the full tag of the node (XML sub-tree)</UL>
   */
  public void setDisplayStyle(String value)
  {
    setStringInput("DisplayStyle", value);
  }

  /**
   * Describes the way the nodes can be selected. If None, then no nodes can be selected.
   * If All, then any node can be selected. If Leaf, then only leaf nodes can be
   * selected.
   */
  public String getSelectionStyle()
  {
    return builderInputs.getString("SelectionStyle", null);
  }

  /**
   * Describes the way the nodes can be selected. If None, then no nodes can be selected.
   * If All, then any node can be selected. If Leaf, then only leaf nodes can be
   * selected.
   */
  public void setSelectionStyle(String value)
  {
    setStringInput("SelectionStyle", value);
  }

  /**
   * The name of the variable to pass the selected nodes into.
   */
  public String getSelectedValue()
  {
    return builderInputs.getString("SelectedValue", null);
  }

  /**
   * The name of the variable to pass the selected nodes into.
   */
  public void setSelectedValue(String value)
  {
    setStringInput("SelectedValue", value);
  }

  /**
   * Describes what should go into the data tag of the each
   * node. The math is the same as the Tag style, except
   * that the numeric value of the data is stored here.
   * <UL><LI> Text - is the text of the node.</UL>
   * <UL><LI> Full Text - is the text of the sub-tree of the node. </UL>
   * <UL><LI> Tag - is the name of the tag of the node. </UL>
   * <UL><LI> Full Tag - is the full tag of the node (XML sub-tree)</UL>
   * <UL><LI> Special Full Tag - is the full tag of the node (XML sub-tree)
   * plus the configuration parameters used to generate the tree (allows you
   * to modify the node subtree and restore it)</UL>
   * <UL><LI>Node XML - This options builds an XML structure for each leaf
   * that it show the history of the path to that node. When combined with
   * the ASL generator: APPLY_TEMPLATES_TO_SELECTED_PATH command,
   * you can create a full interactive tree
   * without having to have a variable with an initialized tree.</UL>
   *
   */
  public String getDataStyle()
  {
    return builderInputs.getString("DataStyle", null);
  }

  /**
   * Describes what should go into the data tag of the each
   * node. The math is the same as the Tag style, except
   * that the numeric value of the data is stored here.
   * <UL><LI> Text - is the text of the node.</UL>
   * <UL><LI> Full Text - is the text of the sub-tree of the node. </UL>
   * <UL><LI> Tag - is the name of the tag of the node. </UL>
   * <UL><LI> Full Tag - is the full tag of the node (XML sub-tree)</UL>
   * <UL><LI> Special Full Tag - is the full tag of the node (XML sub-tree)
   * plus the configuration parameters used to generate the tree (allows you
   * to modify the node subtree and restore it)</UL>
   * <UL><LI>Node XML - This options builds an XML structure for each leaf
   * that it show the history of the path to that node. When combined with
   * the ASL generator: APPLY_TEMPLATES_TO_SELECTED_PATH command,
   * you can create a full interactive tree
   * without having to have a variable with an initialized tree.</UL>
   *
   */
  public void setDataStyle(String value)
  {
    setStringInput("DataStyle", value);
  }

  /**
   * Image used with open nodes.
   */
  public String getExpandedFolderImage()
  {
    return builderInputs.getString("ExpandedFolderImage", null);
  }

  /**
   * Image used with open nodes.
   */
  public void setExpandedFolderImage(String value)
  {
    setStringInput("ExpandedFolderImage", value);
  }

  /**
   * Image used with closed nodes.
   */
  public String getCollapsedFolderImage()
  {
    return builderInputs.getString("CollapsedFolderImage", null);
  }

  /**
   * Image used with closed nodes.
   */
  public void setCollapsedFolderImage(String value)
  {
    setStringInput("CollapsedFolderImage", value);
  }

  /**
   * Image used with leaf nodes.
   */
  public String getLeafImage()
  {
    return builderInputs.getString("LeafImage", null);
  }

  /**
   * Image used with leaf nodes.
   */
  public void setLeafImage(String value)
  {
    setStringInput("LeafImage", value);
  }

  /**
   * If set to false (default), the tree will act exactly like the
   * XML builder. When set to true, then the tree will generate
   * event handlers that will call server side handler functions
   * each time the user clicks either at a folder or a leaf,
   * and to handle collapsing and expanding at folder.
   */
  public boolean getFireEvents()
  {
    // Falls back to false, which matches the default stored by initializeBuilderInputs.
    return builderInputs.getBoolean("FireEvents", false);
  }

  /**
   * If set to false (default), the tree will act exactly like the
   * XML builder. When set to true, then the tree will generate
   * event handlers that will call server side handler functions
   * each time the user clicks either at a folder or a leaf,
   * and to handle collapsing and expanding at folder.
   */
  public void setFireEvents(boolean value)
  {
    setBooleanInput("FireEvents", value);
  }

  /**
   * Only when "FireEvent" is set to true: Name of the Web page to be
   * loaded when the user clicks on a leaf.
   */
  public String getLeafViewPageName()
  {
    return builderInputs.getString("LeafViewPageName", null);
  }

  /**
   * Only when "FireEvent" is set to true: Name of the Web page to be
   * loaded when the user clicks on a leaf.
   */
  public void setLeafViewPageName(String value)
  {
    setStringInput("LeafViewPageName", value);
  }

  /**
   * Only when "FireEvent" is set to true: Name of the Web page to be
   * loaded when the user clicks on a node and you want to
   * change the drill down settings (should be of IFVAL_EventRootVariable type).
   */
  public String getNodeViewPageName()
  {
    return builderInputs.getString("NodeViewPageName", null);
  }

  /**
   * Only when "FireEvent" is set to true: Name of the Web page to be
   * loaded when the user clicks on a node and you want to
   * change the drill down settings (should be of IFVAL_EventRootVariable type).
   */
  public void setNodeViewPageName(String value)
  {
    setStringInput("NodeViewPageName", value);
  }

  /**
   * Only when "FireEvent" is set to true: Name of the loop variable
   * to use to display the sub-nodes (whenever the user clicks on a node,
   * if you don't change the entire page, you can call a generate block of
   * yours and use this variable name to generate nested content at that
   * level.
   */
  public String getLoopVariableName()
  {
    // Returns null unless set. No default is stored for this input.
    return builderInputs.getString("LoopVariableName", null);
  }

  /**
   * Only when "FireEvent" is set to true: Name of the loop variable
   * to use to display the sub-nodes (whenever the user clicks on a node,
   * if you don't change the entire page, you can call a generate block of
   * yours and use this variable name to generate nested content at that
   * level.
   */
  public void setLoopVariableName(String value)
  {
    setStringInput("LoopVariableName", value);
  }

  /**
   * Only when "FireEvent" is set to true For the Stylesheet builder:
   * Whether to redirect to the main page (that has created the tree)
   * when clicking on a node or a leaf.
   */
  public boolean getEnableMain()
  {
    return builderInputs.getBoolean("EnableMain", false);
  }

  /**
   * Only when "FireEvent" is set to true For the Stylesheet builder:
   * Whether to redirect to the main page (that has created the tree)
   * when clicking on a node or a leaf.
   */
  public void setEnableMain(boolean value)
  {
    setBooleanInput("EnableMain", value);
  }

  /**
   * Only when "FireEvent" is set to true: Name of the Web page to be
   * loaded to init the reDe variable.
   */
  public Object getInitPageLocation()
  {
    // Returned as a plain Object. It is null until set, because no default is given.
    return builderInputs.getObject("InitPageLocation", null);
  }

  /**
   * Only when "FireEvent" is set to true: Name of the Web page to be
   * loaded to init the reDe variable.
   */
  public void setInitPageLocation(Object value)
  {
    setObjectInput("InitPageLocation", value);
  }

  /**
   * This creates a new instance of the TreeView API.
   * @param parent the parent builder call
   * @param gc    the generation context
   */
  public TreeView(BuilderCall parent, GenContext gc)
  {
    // Must stay equal to BuilderStaticValues.BuilderDefId, which repeats the ID as a separate
    // literal.
    super(parent, gc, "com.valvatia.builders.webapp.TreeViewBuilder");
    // Empty, so no input is enforced as required. TreeData may be left null.
    setRequiredInputNames(new String[]{
    });
  }

  /**
   * Each API must initialize itself with the builder's default
   * values as entered in the builder's .xml file.
   */
  public void initializeBuilderInputs()
  {
    // "xml" equals DTVAL_xml. The only other listed data type is DTVAL_file.
    setDataType("xml");
    setMultiple(false);
    // "auto" equals DSVAL_auto, a display style that the Tree builder's value list does not
    // include.
    setDisplayStyle("auto");
    setSelectionStyle("all");
    setDataStyle("text");
    // These paths start with "/", unlike the Tree builder defaults for the same files. Tree's open
    // and closed images map to the expanded and collapsed folder images here.
    setExpandedFolderImage("/factory/images/tree/opennode.gif");
    setCollapsedFolderImage("/factory/images/tree/closenode.gif");
    setLeafImage("/factory/images/tree/nodeleaf.gif");
    // FireEvents is stored as false. LeafViewPageName, NodeViewPageName, LoopVariableName and
    // InitPageLocation only apply when it is true, and they get no default, so they read back as
    // null.
    setFireEvents(false);
    // EnableMain is also only meaningful with FireEvents, and it defaults to false like the getter
    // fallback.
    setEnableMain(false);
  }


  public interface BuilderStaticValues
  {

    public static final String BuilderDefId  = "com.valvatia.builders.webapp.TreeViewBuilder";


    // Builder Input Identifiers
    public static final String Name                                      = "Name";
    public static final String PageLocation                              = "PageLocation";
    public static final String DataType                                  = "DataType";


    // Sub-Builder Value Identifiers
    public static final String DTVAL_xml                                 = "xml";
    public static final String DTVAL_file                                = "file";


    public static final String TreeData                                  = "TreeData";
    /**
     * XMLTreeData and FileTreeData have no typed accessor in this class. Only TreeData is read and
     * written here.
     */
    public static final String XMLTreeData                               = "XMLTreeData";
    public static final String FileTreeData                              = "FileTreeData";
    public static final String ShowRoot                                  = "ShowRoot";


    public static final String Multiple                                  = "Multiple";
    public static final String DisplayStyle                              = "DisplayStyle";


    // Sub-Builder Value Identifiers
    public static final String DSVAL_auto                                = "auto";
    public static final String DSVAL_text                                = "text";
    public static final String DSVAL_tag                                 = "tag";
    public static final String DSVAL_xml                                 = "xml";


    public static final String SelectionStyle                            = "SelectionStyle";


    // Sub-Builder Value Identifiers
    public static final String SSVAL_all                                 = "all";
    public static final String SSVAL_leaf                                = "leaf";
    public static final String SSVAL_none                                = "none";


    public static final String SelectedValue                             = "SelectedValue";
    public static final String DataStyle                                 = "DataStyle";


    // Sub-Builder Value Identifiers
    public static final String DataStyleVAL_text                         = "text";
    public static final String DataStyleVAL_fulltext                     = "fulltext";
    public static final String DataStyleVAL_tag                          = "tag";
    public static final String DataStyleVAL_fulltag                      = "fulltag";
    public static final String DataStyleVAL_specialFullTag               = "specialFullTag";
    public static final String DataStyleVAL_nodeXML                      = "nodeXML";


    public static final String ExpandedFolderImage                       = "ExpandedFolderImage";
    public static final String CollapsedFolderImage                      = "CollapsedFolderImage";
    public static final String LeafImage                                 = "LeafImage";
    public static final String FireEvents                                = "FireEvents";
    public static final String LeafViewPageName                          = "LeafViewPageName";
    public static final String NodeViewPageName                          = "NodeViewPageName";
    public static final String LoopVariableName                          = "LoopVariableName";
    public static final String EnableMain                                = "EnableMain";
    public static final String InitPageLocation                          = "InitPageLocation";

  }
}
