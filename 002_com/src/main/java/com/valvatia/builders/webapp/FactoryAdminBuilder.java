/*
 * Generates an administration detail page from the shared admin metadata XML for the page named by
 * the AdminPage input. handleConstruction reads and (in Studio) validates the inputs, creates a
 * non-public page whose HTML is a table of labels and empty named span placeholders, adds an
 * XMLData variable holding the data map, and adds a helper linked Java object if the web app has
 * none. handlePostConstruction then inserts that page at the builder's location, sets the page
 * title, and for every metadata item appends a data map entry and runs a Text, TextInput, Checkbox
 * or Select builder on the item's span, bound to that entry's Value. The metadata is loaded once
 * in a static initializer and shared by all instances. Page lookups depend on bi_AdminPage, so
 * getInputs must run before any of them.
 */
package com.valvatia.builders.webapp;

import com.valvatia.admin.webapp.AdminMetadata;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.builders.webapp.api.AttributeSetter;
import com.valvatia.builders.webapp.api.CheckBox;
import com.valvatia.builders.webapp.api.InsertedPage;
import com.valvatia.builders.webapp.api.LinkedJavaObject;
import com.valvatia.builders.webapp.api.Page;
import com.valvatia.builders.webapp.api.Select;
import com.valvatia.builders.webapp.api.Text;
import com.valvatia.builders.webapp.api.TextInput;
import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.structures.PageImpl;

/******************************************************************************
 * Builder that generates an administration data detail page based on the
 * admin metadata.
 *
 *****************************************************************************/
public class FactoryAdminBuilder extends BaseWebAppControlBuilder
                                 implements IExemplar
{

  //----------------------------------------------------------------------------
  // Member variables.
  //

  // Builder input variables
  private static final String BI_NAME               = "Name";               // Builder name
  /**
   * Value is matched against the name attribute of a Metadata/Pages/Page element in
   * getPageMetadata.
   */
  public static final String  BI_ADMIN_PAGE         = "AdminPage";          // Selected admin page

  // Data Map variable name and tags
  public static final String  VARNAME_DATAMAP       = "_DataMap";
  /**
   * The data map is an Items element with one Item per metadata item, holding ID, HtmlTag and an
   * empty Value, plus FileName, ValidationRules and Name when present; the same tag names are also
   * read from the metadata items.
   */
  public static final String  DATAMAP_TAG_ITEMS     = "Items";
  public static final String  DATAMAP_TAG_ITEM      = "Item";
  public static final String  DATAMAP_TAG_ID        = "ID";
  public static final String  DATAMAP_TAG_FILENAME  = "FileName";
  public static final String  DATAMAP_TAG_HTML_TAG  = "HtmlTag";
  public static final String  DATAMAP_TAG_VALUE     = "Value";
  public static final String  DATAMAP_TAG_VALIDATION_RULES  = "ValidationRules";
  public static final String  DATAMAP_TAG_NAME      = "Name";
  public static final String  DATAMAP_ATTR_NAME     = "name";

  /**
   * Used both as the metadata attribute holding page and group titles and as the element name the
   * page title Text builder searches for in the container page.
   */
  private static final String HTML_TITLE            = "title";

  // Builder types
  public static final String BUILDER_TYPE_TEXT       = "Text";
  /**
   * Compared against each metadata item's Builder text in addItems; any other value is only
   * logged.
   */
  public static final String BUILDER_TYPE_TEXTINPUT  = "TextInput";
  public static final String BUILDER_TYPE_CHECKBOX   = "Checkbox";
  public static final String BUILDER_TYPE_SELECT     = "Select";

  /**
   * Shared by createPage, insertPage and every item's page location, so all generated controls
   * land on this one page.
   */
  private static final String PAGE_NAME             = "_DataPage";
  /**
   * Doubles as the variable name addLinkedObject checks to avoid adding the object twice.
   */
  private static final String LJO_NAME              = "_Methods";
  private static final String LJO_CLASS_NAME        = "com.valvatia.admin.webapp.AdminProperties";

  private static final String NEW_LINE              = "\n";

  /**
   * Static, so every builder instance reads the same document; it stays null if AdminMetadata
   * returns null, and then every page lookup yields null.
   */
  private static IXml         metadata              = null;

  /**
   * Set by getInputs on each construction; null when the input is absent.
   */
  private String              bi_Name               = null;
  private String              bi_AdminPage          = null;

  // Initialize metadata
  static
  {
    // Runs once when the class is loaded, before any instance handles construction.
    getMetadata();
  }

  //----------------------------------------------------------------------------
  // Methods implemented from IExemplar
  //
  //----------------------------------------------------------------------------
  // newInstance
  //
  public Object newInstance()
  {
    // Returns a fresh builder whose inputs are still null; they are filled only when
    // handleConstruction calls getInputs.
    return new FactoryAdminBuilder();
  }

  //----------------------------------------------------------------------------
  // Methods implemented from BaseWebAppControlBuilder
  //

  //----------------------------------------------------------------------------
  // handleConstruction
  //
  protected void handleConstruction()
  {
    // Must come first because createPage, addLinkedObject and later addItems all locate metadata
    // through bi_AdminPage.
    getInputs();

    // Validation runs only at design time; at run time construction continues with whatever inputs
    // exist. An invalid input skips page, variable and linked object creation, but
    // handlePostConstruction still runs.
    if (genContext.isDesignTime())    // Validate the inputs only in Studio
      if (!validateInputs())
        return;

    // Create an admin page
    createPage();

    // Add variable to hold data map
    addDataMapVariable();

    // Add a Linked object with helper methods
    addLinkedObject();
  }

  //----------------------------------------------------------------------------
  // handlePostConstruction
  //
  protected void handlePostConstruction()
  {
    // Insert the new page
    insertPage();

    // Add Items
    addItems();
  }

  //----------------------------------------------------------------------------
  // Retrieve the builder inputs
  //
  private void getInputs()
  {
    // A null default means a missing input leaves the field null, which validateInputs treats the
    // same as an empty string.
    bi_Name       = builderInputs.getString(BI_NAME, null);
    bi_AdminPage  = builderInputs.getString(BI_ADMIN_PAGE, null);
  }

  //----------------------------------------------------------------------------
  // Ensure required inputs are set.
  //
  private boolean validateInputs()
  {
    // Returns on the first missing input, so at most one error message is added per call.
    if (bi_Name == null || bi_Name.length() == 0)
    {
      String msg = ("Missing builder name.");
      builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
      return false;
    }
    
    if (bi_AdminPage == null || bi_AdminPage.length() == 0)
    {
      String msg = ("Missing admin page.");
      builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
      return false;
    }

    return true;
  }

  //----------------------------------------------------------------------------
  // Create an empty admin page
  //
  private void createPage()
  {
  	// Without metadata no page is built, and the error is reported through the builder call rather
  	// than thrown.
  	IXml pageMetadata = getPageMetadata();
  	if (pageMetadata == null)
    {
      String msg = ("No metadata found for the selected admin page.");
      builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
      return;
    }
  	
  	Page page = new Page(builderCall, genContext);
  	if (page != null)
    {
      // This name is what insertPage and every createPageLocation call refer to.
      page.setName(PAGE_NAME);
      
      String html = createPageHTML(pageMetadata);
      
      page.setPageData(html);
      // Kept non-public; insertPage then places it inside the builder's page location.
      page.setPublic(false);
  		page.invokeBuilder();
    }
  }

  //----------------------------------------------------------------------------
  // Insert the new admin page
  //
  private void insertPage()
  {
  	InsertedPage insertedPage = new InsertedPage(builderCall, genContext);
  	if (insertedPage != null)
    {
  		insertedPage.setName("insertedPage");
  		insertedPage.setPage(PAGE_NAME);
  		// pageLocation comes from the base class and is the location chosen for this builder, so
  		// the data page appears there.
  		insertedPage.setPageLocation(pageLocation);
  		insertedPage.invokeBuilder();
    }
  }

  //----------------------------------------------------------------------------
  // Generate the HTML for the admin page
  //
  private String createPageHTML(IXml pageMetadata)
  {
    // Computed once so the restart-label check below does not repeat the metadata lookup for every
    // item.
    boolean isStatsPage = isStatisticsPage();
  	StringBuffer html = new StringBuffer();
  	// Tracks indentation depth; each buildHTML call returns the updated value, which must be fed
  	// back into the next call.
  	int level = 0;
  	String line;
  	
  	// Add data table
  	line = "<table class=\"dataField\" cellspacing=\"0\" border=\"0\" cellpadding=\"0\">";
  	level = buildHTML(html, line, level);
  	
  	// Groups are walked as siblings starting from the first Group element; each adds a blank
  	// spacer row, an optional title row, an optional comment row and one row per item.
  	IXml group = pageMetadata.findElement("Group");
  	while (group != null)
  	{
      // Add a blank space above group
      line = "<tr><td colspan=\"4\"><br></td></tr>";
      // This line contains a closing tag, so buildHTML leaves the level unchanged.
      level = buildHTML(html, line, level);
      
      // Add the group title
      String groupTitle = group.getAttribute(HTML_TITLE);
      // The title row uses a narrow spacer cell plus a three-column cell, matching the four
      // columns of the item rows.
      if (groupTitle != null && groupTitle.length() != 0)
      {
	  	  // "<tr>" raises the level and the matching "</tr>" lowers it again, so the cells between
	  	  // are indented one step deeper.
	  	  level = buildHTML(html, "<tr>", level);
      	  level = buildHTML(html, "<td width=\"10\" nowrap></td>", level);
      	  line = new StringBuffer("<td colspan=\"3\" class=\"subHeaderField\"><b>").append(groupTitle).append("</b></td>").toString();
      	  level = buildHTML(html, line, level);
	  	  level = buildHTML(html, "</tr>", level);
      }

      // Add a comment to the group (if any)
      String comment = group.getText("Comment");
      if (comment != null && comment.length() != 0)
      {
	  	  level = buildHTML(html, "<tr>", level);
      	  level = buildHTML(html, "<td colspan=\"2\"></td>", level);
      	  // The comment sits in the last two columns, after a blank two-column cell, and is
      	  // appended verbatim in italics.
      	  line = new StringBuffer("<td colspan=\"2\" class=\"dataField\">").append("<i>").append(comment).append("</i></td>").toString();
          level = buildHTML(html, line, level);
          level = buildHTML(html, "</tr>", level);
      }
      
      IXml items = group.findElement(DATAMAP_TAG_ITEMS);
      if (items != null)
      {
      	IXml item = items.getFirstChildElement();
      	while (item != null)
      	{
          String name         = item.getText(DATAMAP_TAG_NAME);
          String units        = item.getText("Units");
          String labelClass   = "labelField";
          
          // The restart flag is consulted only on non-statistics pages and must equal "true"
          // exactly; a match switches the label to the orangeLabel class.
          if (!isStatsPage)
          {
            String requiresRestart  = item.getText("RequiresRestart");
            if (requiresRestart != null && requiresRestart.equals("true"))
              labelClass = "orangeLabel";
          }
          
	      String htmlTag      = item.getText(DATAMAP_TAG_HTML_TAG);
	      // createLabel joins name and units, e.g. "Port" and "ms" become "Port (ms):".
	      String label        = createLabel(name, units);
          
		  level = buildHTML(html, "<tr>", level);
      	  level = buildHTML(html, "<td width=\"10\" nowrap></td>", level);
      	  level = buildHTML(html, "<td width=\"10\" nowrap></td>", level);
      	  line  = new StringBuffer("<td class=\"").append(labelClass).append("\">").append(label).append("&nbsp;</td>").toString();
      	  level = buildHTML(html, line, level);
		  // The empty span named with the item's HtmlTag is the placeholder that addItems later
		  // targets through a NameSearch page location.
		  line  = new StringBuffer("<td class=\"dataField\">").append("<span name=\"").append(htmlTag).append("\"></span>").append("</td>").toString();
		  level = buildHTML(html, line, level);
		  level = buildHTML(html, "</tr>", level);
      	  
      	  item = item.getNextSiblingElement();
      	}
      }
      
      group = group.getNextSiblingElement();
  	}
		  	
  	// Close table tag
  	line = "</table>";
  	level = buildHTML(html, line, level);
  	
  	return html.toString();
  }
  
  //----------------------------------------------------------------------------
  // Append an indented HTML line and return the new nesting level
  //
  private int buildHTML(StringBuffer buffer, String line, int level)
  {
  	// A null buffer or line appends nothing and returns the level unchanged.
  	if (buffer == null || line == null)
  	  return level;
  	
  	boolean incrementLevel = false;
  	
  	// Check if we need to adjust level
  	if (line.charAt(0) == '<')
  	{
  	  // A closing tag lowers the level before indenting, so it lines up with its opener. An
  	  // opening line with no closing tag, other than link or input, raises the level only after it
  	  // is written. For example, at level 1 "<tr>" gets two spaces and returns 2, a "<td
  	  // ...></td>" line then gets four spaces and leaves 2, and "</tr>" returns to 1 with two
  	  // spaces.
  	  if (line.charAt(1) == '/')
  		level--;
  	  else
  	    if (line.indexOf("</") == -1 && !line.startsWith("<link") && !line.startsWith("<input"))
  	      incrementLevel = true;
  	}
  	
  	// Add spaces for level
  	if (level > 0)
  	{
  	  // Two spaces of indentation per nesting level.
  	  for (int i=0; i<level; i++)
  	  	buffer.append("  ");
  	}
  	
  	buffer.append(line);
  	buffer.append(NEW_LINE);
  	
  	if (incrementLevel)
  	  level++;
  	
  	return level;
  }
  
  //----------------------------------------------------------------------------
  // Build the label text for an item, with its units (if any)
  //
  private String createLabel(String name, String units)
  {
  	StringBuffer label = new StringBuffer();
  	
  	// A null name or units value is handled by StringBuffer: a null name is appended as "null",
  	// while null or empty units skip the parentheses, giving "Port:".
  	label.append(name);
  	if (units != null && units.length() != 0)
  	{
  	  label.append(" (");
  	  label.append(units);
  	  label.append(")");
  	}
  	label.append(":");
  	
  	return label.toString();
  }
  
  //----------------------------------------------------------------------------
  // Add items to the detail page and data map
  //
  private void addItems()
  {
  	// Looked up again here because post-construction cannot rely on values from createPage;
  	// without metadata neither the title nor the items are added.
  	IXml pageMetadata = getPageMetadata();
  	if (pageMetadata == null)
    {
      String msg = ("No metadata found for the selected admin page.");
      builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
      return;
    }
  	
  	// Add title to the detail page
  	Text text = new Text(builderCall, genContext);
  	if (text != null)
    {
  	  String pageTitle = pageMetadata.getAttribute(HTML_TITLE);
  	  text.setText(pageTitle);
  	  text.setReplaceContents(true);
      
      // The title goes into the element named "title" on the first page of the builder's page
      // location, not into the generated data page.
      String containerPage = ((PageImpl)(pageLocation.getPages().iterator().next())).getName();
      text.setPageLocation(createPageLocation(containerPage, HTML_TITLE));
  	  
      text.invokeBuilder();
    }

    boolean isStatsPage = isStatisticsPage();
    
  	// Add items to the detail page and map variables to data fields
  	Variable dataMapVar = webApp.getVariable(VARNAME_DATAMAP);
  	// If construction stopped early the variable does not exist, so no items are added even though
  	// the title was.
  	if (dataMapVar == null)
  	  return;
  	// This is the XML created in addDataMapVariable; entries are added to it in place and written
  	// back at the end.
  	IXml dataMap = (IXml)dataMapVar.getValue();

  	IXml group = pageMetadata.findElement("Group");
  	while (group != null)
  	{
      IXml items = group.findElement(DATAMAP_TAG_ITEMS);
      if (items != null)
      {
      	IXml item = items.getFirstChildElement();
      	while (item != null)
      	{
	      String id           = item.getText(DATAMAP_TAG_ID);
	      String name         = item.getText(DATAMAP_TAG_NAME);
	      String builderType  = item.getText("Builder");
	      String extraData    = item.getText("ExtraData");
          String fileName     = null;
          String validationRules = null;
          
          // Statistics pages store no FileName or ValidationRules, so their data map entries hold
          // only ID, HtmlTag and Value.
          if (!isStatsPage)
          {
	        fileName            = item.getText(DATAMAP_TAG_FILENAME);
	        validationRules     = item.getText(DATAMAP_TAG_VALIDATION_RULES);
          }
          
	      String htmlTag      = item.getText(DATAMAP_TAG_HTML_TAG);

	      // Add item to data map
	      addDataMapItem(dataMap, id, htmlTag, name, fileName, validationRules);
	  	  
	      // Add field for item to the detail page
	      String valueRef = new StringBuffer("${Variables/").append(VARNAME_DATAMAP).append("/")
	                        .append(DATAMAP_TAG_ITEMS).append("/")
	                        .append(DATAMAP_TAG_ITEM).append("/[").append(DATAMAP_TAG_HTML_TAG)
	                        .append("='").append(htmlTag).append("']/../")
	      				    .append(DATAMAP_TAG_VALUE).append("}")
	      				    .toString();
	      
	      // valueRef names the Value of the data map Item whose HtmlTag matches; for tag "port" it
	      // reads ${Variables/_DataMap/Items/Item/[HtmlTag='port']/../Value}. Each builder below
	      // binds its content, value or selection to that reference.
	      if (builderType.equals(BUILDER_TYPE_TEXT))
	      {
	      	text = new Text(builderCall, genContext);
	      	if (text != null)
		    {
	  	      text.setText(valueRef);
	  	      text.setReplaceContents(true);
	  	      // Replaces the span's contents with the referenced value, giving read-only display
	  	      // text.
	  	      text.setPageLocation(createPageLocation(PAGE_NAME, htmlTag));
	  	      text.invokeBuilder();
		    }
	      }
	      else if (builderType.equals(BUILDER_TYPE_TEXTINPUT))
	      {
		      TextInput textInput = new TextInput(builderCall, genContext);
		      if (textInput != null)
		      {
		    	  textInput.setValue(valueRef);
		    	  textInput.setPageLocation(createPageLocation(PAGE_NAME, htmlTag));
		  	  textInput.invokeBuilder();
		  	  
		  	  // For text inputs ExtraData is the value of the input's size attribute, set after
		  	  // the input has been created.
		  	  if (extraData != null && extraData.length() != 0)
		  	  {
				AttributeSetter attrSetter = new AttributeSetter(builderCall, genContext);
				if (attrSetter != null)
				{
					attrSetter.setAttributeName("size");
					attrSetter.setAttributeValue(extraData);
					attrSetter.setPageLocation(createPageLocation(PAGE_NAME, htmlTag));
					attrSetter.invokeBuilder();
				}
			  }
		      }
	      }
	      else if (builderType.equals(BUILDER_TYPE_CHECKBOX))
	      {
		      CheckBox checkbox = new CheckBox(builderCall, genContext);
		      if (checkbox != null)
		      {
		    	  checkbox.setName(htmlTag);
		    	  checkbox.setDefaultValue(valueRef);
		    	  checkbox.setPageLocation(createPageLocation(PAGE_NAME, htmlTag));
		    	  
		  	  if (extraData != null && extraData.length() != 0)
		  	  {
			    // ExtraData is split at its first comma, e.g. "yes,no" gives checked value "yes"
			    // and unchecked value "no"; without a comma both are left at the builder's
			    // defaults.
			    int commaPos = extraData.indexOf(",");
			    if (commaPos != -1)
			    {
			    	checkbox.setCheckedValue(extraData.substring(0, commaPos));
			    	checkbox.setUncheckedValue(extraData.substring(commaPos+1));
			    }
			  }
				
		  	  // Invoked only after the optional checked and unchecked values have been set.
		  	  checkbox.invokeBuilder();
		      }
	      }
	      else if (builderType.equals(BUILDER_TYPE_SELECT))
	      {
		      Select select = new Select(builderCall, genContext);
		      if (select != null)
		      {
		    	  select.setName(htmlTag);
		    	  select.setSelectedValues(valueRef);
		    	  select.setPageLocation(createPageLocation(PAGE_NAME, htmlTag));
		    	  
		  	  // ExtraData is passed unchanged as the option list.
		  	  if (extraData != null && extraData.length() != 0)
		  	    select.setOptions(extraData);
		  	  
		  	  select.invokeBuilder();				
		      }
	      }
	      else
	      {
            // An unknown type is only written to the log, not to the builder messages; its data
            // map entry has already been added, and its span stays empty.
            String msg = new StringBuffer("[FactoryAdminBuilder] ").append("Unexpected ").append(name).append(" builder type: [").append(builderType).append("].").toString();
            LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, msg);
	      }
	      
          item = item.getNextSiblingElement();
      	}
      }

      group = group.getNextSiblingElement();
  	}

    // Writes the updated data map back so the variable holds every added Item.
    dataMapVar.setValue(dataMap);
  }

  //----------------------------------------------------------------------------
  // Add variable for values
  //
  private void addDataMapVariable()
  {
  	// Declared as XMLData so the ${Variables/...} references in addItems can address its elements
  	// by path.
  	Variable variable = webApp.addVariable(VARNAME_DATAMAP, "XMLData");
    
    // Create the datasource for the items
    IXml dataMap = XmlUtil.create(DATAMAP_TAG_ITEMS);
  	// Starts with only the Items root element; addDataMapItem appends an Item for each metadata
  	// item.
  	variable.setValue(dataMap);
  }

  //----------------------------------------------------------------------------
  // Add item to the data map
  //
  private void addDataMapItem(IXml dataMap, String id, String htmlTag, String name, String fileName, String validationRules)
  {
  	if (dataMap == null)
  	  return;
  	
  	// Looks for an Items element and adds one under the root if none is found, so items always go
  	// into a single Items container.
  	IXml items = dataMap.findElement(DATAMAP_TAG_ITEMS);
  	if (items == null)
  	  items = dataMap.addChildElement(DATAMAP_TAG_ITEMS);
      
    // A new Item is appended on every call; entries with the same HtmlTag are not merged.
    IXml item = items.addChildElement(DATAMAP_TAG_ITEM);
  	item.addChildWithText(DATAMAP_TAG_ID, id);
  	item.addChildWithText(DATAMAP_TAG_HTML_TAG, htmlTag);
    // Value starts empty and is what the page controls read and write through valueRef.
    item.addChildElement(DATAMAP_TAG_VALUE);
    
    if (fileName != null && fileName.length() != 0)
        item.addChildWithText(DATAMAP_TAG_FILENAME, fileName);
  	
    // Name is stored only alongside validation rules, so entries without rules carry no name.
    if (validationRules != null && validationRules.length() != 0)
    {
      item.addChildWithText(DATAMAP_TAG_VALIDATION_RULES, validationRules);
      item.addChildWithText(DATAMAP_TAG_NAME, name);
    }
  }

  //----------------------------------------------------------------------------
  // Add LinkedJavaObject with helper methods
  //
  private void addLinkedObject()
  {
  	// Add only if does not exist
  	Variable ljoVariable = webApp.getVariable(LJO_NAME);
  	// The object is shared across the web app, so a second instance of this builder reuses the
  	// first one's object.
  	if (ljoVariable == null)
    {
  		// Make sure meta data exists for this page
  		IXml pageMetadata = getPageMetadata();
    	if (pageMetadata == null)
      {
        String msg = ("No metadata found for the selected admin page.");
        builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
        return;
      }
      
	    LinkedJavaObject ljo = new LinkedJavaObject(builderCall, genContext);
	    if (ljo != null)
	    {
	    	ljo.setName(LJO_NAME);
	    	ljo.setClassName(LJO_CLASS_NAME);
	    	ljo.setPublic(true);
	        ljo.invokeBuilder();
	    }
    }
  }

  // METADATA
  //----------------------------------------------------------------------------
  // getMetadata()
  //
  // Get the admin metadata
  //
  private static void getMetadata()
  {
  	// Called once from the static initializer; its result is shared by every instance.
  	metadata = AdminMetadata.getMetadata();
  }

  //----------------------------------------------------------------------------
  // getPageMetadata()
  //
  // Get meta data for the selected admin page
  //
  private IXml getPageMetadata()
  {
  	IXml pageMetadata = null;
  	if (metadata != null)
  	  pageMetadata = metadata.findElement(new StringBuffer("Metadata/Pages/Page[@name='").append(bi_AdminPage).append("']").toString());
    return pageMetadata;
  }

  //----------------------------------------------------------------------------
  // isStatisticsPage()
  //
  // Returns true if the selected page is for statistics only
  //
  private boolean isStatisticsPage()
  {
    IXml pageMetadata = getPageMetadata();
    if (pageMetadata != null)
    {
      String type = pageMetadata.getAttribute("type");
      // A page with no type attribute counts as statistics, while missing page metadata counts as
      // not statistics.
      if (type == null || type.equals("Statistics"))
        return true;
    }
    
    return false;
  }
  
  //----------------------------------------------------------------------------
  // createPageLocation()
  //
  private Object createPageLocation(String pageName, String htmlTag)
  {
  	// Builds a location string such as "Page _DataPage NameSearch port", meaning the element named
  	// "port" on page _DataPage.
  	return new StringBuffer("Page ").append(pageName).append(" NameSearch ").append(htmlTag).toString();
  }
}
