package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * TreeBuilder is used to display tree data.  The data may be in
 * a text data field, either as delimited lines, or as XML.  If
 * the data is delimited, then multiple levels of indentation are used
 * to create the tree structure.  If the structure is delimited XML, then the XML
 * tags are used to make the tree.
 * For example:
 * <p>
 * When giving the source of the data as a text area, each line marks a node on the tree.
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
 * For XML encoded data, there is a parameter to determine whether to include tags between successive elements.
 */
public class Tree extends BaseBuilderAPI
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
   * Name of the variable to source the data from.
   */
  public String getXMLData()
  {
    // Holds the name of a variable to read the data from, not the XML itself, despite the input
    // name.
    return builderInputs.getString("XMLData", null);
  }

  /**
   * Name of the variable to source the data from.
   */
  public void setXMLData(String value)
  {
    setStringInput("XMLData", value);
  }

  /**
   * Whether the root node is shown in the tree.
   */
  public boolean getShowRoot()
  {
    // ShowRoot gets no default in initializeBuilderInputs, so this returns false until set.
    return builderInputs.getBoolean("ShowRoot", false);
  }

  /**
   * Whether the root node is shown in the tree.
   */
  public void setShowRoot(boolean value)
  {
    setBooleanInput("ShowRoot", value);
  }

  /**
   * Whether more than one node can be selected.
   */
  public boolean getMultiple()
  {
    return builderInputs.getBoolean("Multiple", false);
  }

  /**
   * Whether more than one node can be selected.
   */
  public void setMultiple(boolean value)
  {
    setBooleanInput("Multiple", value);
  }

  /**
   * Describes what to show as the text for each node. If Text, then this is
   * simply the value of the text of the current node. If tag, then the name of
   * the current node is shown on the tree. If xml, then the contents of this
   * node are shown, including all the sub-element tags. If pretty xml, then the contents of this node are shown,
   * including all the sub-element tags with prefixs and suffixes.
   */
  public String getDisplayStyle()
  {
    // Only text, tag and xml appear as DisplayStyle values in BuilderStaticValues. The pretty xml
    // style described above has no constant.
    return builderInputs.getString("DisplayStyle", null);
  }

  /**
   * Describes what to show as the text for each node. If Text, then this is
   * simply the value of the text of the current node. If tag, then the name of
   * the current node is shown on the tree. If xml, then the contents of this
   * node are shown, including all the sub-element tags. If pretty xml, then the contents of this node are shown,
   * including all the sub-element tags with prefixs and suffixes.
   */
  public void setDisplayStyle(String value)
  {
    setStringInput("DisplayStyle", value);
  }

  /**
   * Describes the way the nodes can be selected. If "None," then no nodes can be selected.
   * If "All", then any node can be selected. If "Leaf", then only leaf nodes can be
   * selected.
   */
  public String getSelectionStyle()
  {
    return builderInputs.getString("SelectionStyle", null);
  }

  /**
   * Describes the way the nodes can be selected. If "None," then no nodes can be selected.
   * If "All", then any node can be selected. If "Leaf", then only leaf nodes can be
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
   * the Select Node option on the Stylesheet Builder and the WebGen
   * &lt;GENERATE_TREE&gt tag, tou can create a full interactive tree
   * without having to have a local variable with an initialized tree or a
   * read and write static-file XML.</UL>
   *
   */
  public String getDataStyle()
  {
    // Values are the DataStyleVAL_ constants, such as "fulltext" or "specialFullTag". The value is
    // stored exactly as given.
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
   * the Select Node option on the Stylesheet Builder and the WebGen
   * &lt;GENERATE_TREE&gt tag, tou can create a full interactive tree
   * without having to have a local variable with an initialized tree or a
   * read and write static-file XML.</UL>
   *
   */
  public void setDataStyle(String value)
  {
    setStringInput("DataStyle", value);
  }

  /**
   * The indent between racks.
   */
  public String getIndent()
  {
    return builderInputs.getString("Indent", null);
  }

  /**
   * The indent between racks.
   */
  public void setIndent(String value)
  {
    setStringInput("Indent", value);
  }

  /**
   * Image used with closed nodes.
   */
  public String getClosedImage()
  {
    return builderInputs.getString("ClosedImage", null);
  }

  /**
   * Image used with closed nodes.
   */
  public void setClosedImage(String value)
  {
    setStringInput("ClosedImage", value);
  }

  /**
   * Image used with open nodes.
   */
  public String getOpenImage()
  {
    return builderInputs.getString("OpenImage", null);
  }

  /**
   * Image used with open nodes.
   */
  public void setOpenImage(String value)
  {
    setStringInput("OpenImage", value);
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
   * Image used to denote that a node is expandable.
   */
  public String getExpandNodeImage()
  {
    // No default is set for this image, so this returns null unless assigned. The same holds for
    // UnexpandNodeImage.
    return builderInputs.getString("ExpandNodeImage", null);
  }

  /**
   * Image used to denote that a node is expandable.
   */
  public void setExpandNodeImage(String value)
  {
    setStringInput("ExpandNodeImage", value);
  }

  /**
   * Image used to denote that a node is un-expandable.
   */
  public String getUnexpandNodeImage()
  {
    return builderInputs.getString("UnexpandNodeImage", null);
  }

  /**
   * Image used to denote that a node is un-expandable.
   */
  public void setUnexpandNodeImage(String value)
  {
    setStringInput("UnexpandNodeImage", value);
  }

  /**
   * Image used to denote that the node is selected
   */
  public String getSelectedImage()
  {
    return builderInputs.getString("SelectedImage", null);
  }

  /**
   * Image used to denote that the node is selected
   */
  public void setSelectedImage(String value)
  {
    setStringInput("SelectedImage", value);
  }

  /**
   * Width of the displayed tree.
   */
  public String getWidth()
  {
    return builderInputs.getString("Width", null);
  }

  /**
   * Width of the displayed tree.
   */
  public void setWidth(String value)
  {
    setStringInput("Width", value);
  }

  /**
   * Height of the displayed tree.
   */
  public String getHeight()
  {
    return builderInputs.getString("Height", null);
  }

  /**
   * Height of the displayed tree.
   */
  public void setHeight(String value)
  {
    setStringInput("Height", value);
  }

  /**
   * If true, then tree will be un-bordered.
   */
  public boolean getNoBorder()
  {
    return builderInputs.getBoolean("NoBorder", false);
  }

  /**
   * If true, then tree will be un-bordered.
   */
  public void setNoBorder(boolean value)
  {
    setBooleanInput("NoBorder", value);
  }

  /**
   * Any alternate text that you want associated with the tree.
   */
  public String getAlternateText()
  {
    return builderInputs.getString("AlternateText", null);
  }

  /**
   * Any alternate text that you want associated with the tree.
   */
  public void setAlternateText(String value)
  {
    setStringInput("AlternateText", value);
  }

  /**
   * This is the kind of UI component you want generated.
   */
  public String getUIType()
  {
    return builderInputs.getString("UIType", null);
  }

  /**
   * This is the kind of UI component you want generated.
   */
  public void setUIType(String value)
  {
    setStringInput("UIType", value);
  }

  /**
   * This is the kind of XML tree you want generated.
   */
  public String getXMLTreeStyle()
  {
    return builderInputs.getString("XMLTreeStyle", null);
  }

  /**
   * This is the kind of XML tree you want generated.
   */
  public void setXMLTreeStyle(String value)
  {
    setStringInput("XMLTreeStyle", value);
  }

  /**
   * Any text you want in front of each tree node.
   */
  public String getPrefix()
  {
    return builderInputs.getString("Prefix", null);
  }

  /**
   * Any text you want in front of each tree node.
   */
  public void setPrefix(String value)
  {
    setStringInput("Prefix", value);
  }

  /**
   * Any text you want after the each tree node.
   */
  public String getSuffix()
  {
    return builderInputs.getString("Suffix", null);
  }

  /**
   * Any text you want after the each tree node.
   */
  public void setSuffix(String value)
  {
    setStringInput("Suffix", value);
  }

  /**
   * This creates a new instance of the Tree API.
   * @param parent the parent builder call
   * @param gc    the generation context
   */
  public Tree(BuilderCall parent, GenContext gc)
  {
    // Must stay equal to BuilderStaticValues.BuilderDefId, which repeats the same ID as a separate
    // literal.
    super(parent, gc, "com.valvatia.builders.webapp.TreeBuilder");
    // Empty, so this API enforces no required input. XMLData may be left null.
    setRequiredInputNames(new String[]{
    });
  }

  /**
   * Each API must initialize itself with the builder's default
   * values as entered in the builder's .xml file.
   */
  public void initializeBuilderInputs()
  {
    // Each default must be one of the values listed in BuilderStaticValues where a list exists.
    // "text" is DSVAL_text and DataStyleVAL_text, and "all" is SSVAL_all. ShowRoot, SelectedValue,
    // ExpandNodeImage, UnexpandNodeImage, AlternateText, XMLTreeStyle, Prefix and Suffix get no
    // default and read back as false or null.
    setMultiple(false);
    setDisplayStyle("text");
    setSelectionStyle("all");
    setDataStyle("text");
    // Indent, Width and Height are stored as strings, so "20" and "400" are kept as text, not
    // numbers.
    setIndent("20");
    // These paths have no leading slash. The TreeView defaults for the same image files start with
    // "/factory/", so the two builders give the same images in different forms.
    setClosedImage("factory/images/tree/closenode.gif");
    setOpenImage("factory/images/tree/opennode.gif");
    setLeafImage("factory/images/tree/nodeleaf.gif");
    setSelectedImage("factory/images/tree/rightarrow.gif");
    setWidth("400");
    setHeight("400");
    // Set explicitly to false, the same as the getter's fallback. The stored default and an unset
    // read therefore agree.
    setNoBorder(false);
    // "Auto" has no matching constant in BuilderStaticValues, and no fixed set of UIType values is
    // listed.
    setUIType("Auto");
  }


  public interface BuilderStaticValues
  {

    public static final String BuilderDefId  = "com.valvatia.builders.webapp.TreeBuilder";


    // Builder Input Identifiers
    public static final String Name                                      = "Name";
    public static final String PageLocation                              = "PageLocation";
    public static final String XMLData                                   = "XMLData";
    public static final String ShowRoot                                  = "ShowRoot";


    public static final String Multiple                                  = "Multiple";
    public static final String DisplayStyle                              = "DisplayStyle";


    // Sub-Builder Value Identifiers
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


    public static final String Indent                                    = "Indent";
    public static final String ClosedImage                               = "ClosedImage";
    public static final String OpenImage                                 = "OpenImage";
    public static final String LeafImage                                 = "LeafImage";
    public static final String ExpandNodeImage                           = "ExpandNodeImage";
    public static final String UnexpandNodeImage                         = "UnexpandNodeImage";
    public static final String SelectedImage                             = "SelectedImage";
    public static final String Width                                     = "Width";
    public static final String Height                                    = "Height";
    public static final String NoBorder                                  = "NoBorder";
    public static final String AlternateText                             = "AlternateText";
    public static final String UIType                                    = "UIType";
    public static final String XMLTreeStyle                              = "XMLTreeStyle";
    public static final String Prefix                                    = "Prefix";
    public static final String Suffix                                    = "Suffix";

  }
}
