package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.AttributeSetter;
import com.valvatia.builders.webapp.api.ClientJavaScript;
import com.valvatia.builders.webapp.api.Select;
import com.valvatia.builders.webapp.api.Text;
import com.valvatia.builders.webapp.api.UniqueClientSideID;
import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.foundation.LocalizedUserText;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;

/**
 * List builder creates a custom component from two Select controls
 * and four buttons that allow the user to move options between them.
 */
public class ListBuilder extends BaseWebAppControlBuilder implements IExemplar {

  /**
   * Default pages, picked by Orientation when ImportedPageURL is empty.
   */
  public static final String DEFAULT_HORIZONTAL_HTML = "/factory/pages/list_builder_horizontal.html";
  public static final String DEFAULT_VERTICAL_HTML = "/factory/pages/list_builder_vertical.html";

  /**
   * Default title for the "source" Select control.
   */
  protected String sourceTitle;
  /**
   * Default options for the "source" Select control.
   */
  protected String sourceOptions;
  /**
   * Default text key for the "source" Select control.
   */
  protected String sourceTextKey;
  /**
   * Default value key for the "source" Select control.
   */
  protected String sourceValueKey;
  /**
   * Default title for the "target" Select control.
   */
  protected String targetTitle;
  /**
   * Default options for the "target" Select control.
   */
  protected String targetOptions;
  /**
   * Default text key for the "target" Select control.
   */
  protected String targetTextKey;
  /**
   * Default value key for the "target" Select control.
   */
  protected String targetValueKey;
  /**
   * Orientation of component.
   */
  protected String orientation;
  /**
   * URL of the imported page.
   */
  protected String pageURL;
  /**
   * Whether an imported page is used.
   */
  protected boolean isCustomHTML;

  /**
   * Indexes into buttonLocations, buttonInputs, keySuffixes, readableKeyNames and
   * buttonDefaultText. All these arrays must keep the same button order.
   */
  private static final int ADD = 0;
  private static final int REMOVE = 1;
  private static final int ADD_ALL = 2;
  private static final int REMOVE_ALL = 3;
  
  private static final String[] buttonLocations = {"listAddButton",
												   "listRemoveButton",
												   "listAddAllButton",
												   "listRemoveAllButton",
												  };

  private static final String[] buttonInputs = {"AddButtonText",
												   "RemoveButtonText",
												   "AddAllButtonText",
												   "RemoveAllButtonText",
												  };

  /**
   * Filled in handleConstruction from keySuffixes, in the same order.
   */
  private String[] buttonDefaultText;

  private static final String RESOURCE_KEY_PREFIX = "List_";
  private static final String[] keySuffixes = {"AddButton", "RemoveButton", "AddAllButton", "RemoveAllButton"};
  private static final String[] readableKeyNames = {
    Messages.getString("ListBuilder.0"), //$NON-NLS-1$
    Messages.getString("ListBuilder.1"), //$NON-NLS-1$
    Messages.getString("ListBuilder.2"), //$NON-NLS-1$
    Messages.getString("ListBuilder.3"), //$NON-NLS-1$
    };

  /**
   * The raw contents of the page that this builder is going to modify.
   */
  protected IXml pageContents;

  /**
   * Reads the inputs and imports the page once. handleControl reuses pageContents for every
   * control.
   */
  protected void handleConstruction() {
    sourceTitle = getBuilderInputs().getString("SourceTitle", "");
    sourceOptions = getBuilderInputs().getString("SourceOptions", "");
    sourceTextKey = getBuilderInputs().getString("SourceTextKey", "");
    sourceValueKey = getBuilderInputs().getString("SourceValueKey", "");
    
    targetTitle = getBuilderInputs().getString("TargetTitle", "");
    targetOptions = getBuilderInputs().getString("TargetOptions", "");
    targetTextKey = getBuilderInputs().getString("TargetTextKey", "");
    targetValueKey = getBuilderInputs().getString("TargetValueKey", "");

    orientation = getBuilderInputs().getString("Orientation", "horizontal");

    pageURL = getBuilderInputs().getString("ImportedPageURL", null);

    // An empty or missing URL picks a default page. Any orientation other than "horizontal", an
    // indirect reference included, gets the vertical page. isCustomHTML is set only for an
    // explicit URL.
    if (pageURL == null || pageURL.length() == 0) {
      if ("horizontal".equals(orientation))
	pageURL = DEFAULT_HORIZONTAL_HTML;
      else 
	pageURL = DEFAULT_VERTICAL_HTML;
    }
    else {
      isCustomHTML = true;
    }

    // importHTML wraps any failure in WrappedException, so a page that cannot be imported aborts
    // construction.
    pageContents = importHTML(pageURL);

    buttonDefaultText = getButtonDefaultText();
  }

  /**
   * Change the page so that the control is as specified by the params.
   * @see com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder#handleControl(com.valvatia.webapp.Page, com.valvatia.util.IXml)
   */
  protected void handleControl(Page page, IXml element) {
    String name = element.getAttribute("name");	
    String readableName = name;

	  // A name containing JSP code cannot serve as a readable name or name prefix, so a fixed name
	  // is used instead.
	  if (readableName.indexOf("<%") >= 0) {
		  readableName = "repeatedListBuilder";	
	  } 

    // When orientation is an indirect reference and the default pages are used, both layouts are
    // emitted and JSP picks one at runtime. A custom page ignores orientation.
    if (orientation != null && orientation.indexOf("${") >= 0 && !isCustomHTML) {
      /** 
       * orientation provided in an indirect reference.
       * Needs to be evaluated at runtime.
       */
      String expr = webApp.generateIndirectReference(orientation, "String");
      // Opens a JSP if block. The else and the closing brace below must be added in this order so
      // the block stays balanced around the two spans.
      String code = "<% if (\"horizontal\".equals("+expr+")) { %>";
      IXml codeNode = XmlUtil.createRawTextElement(code);
      element.addChildElement(codeNode);

      IXml horizontal = element.addChildElement("span");
      horizontal.setAttribute("name", "listHorizontal");
      IXml html = importHTML(DEFAULT_HORIZONTAL_HTML);
      horizontal.copyContent(html);

      codeNode = XmlUtil.createRawTextElement("<% } else { %>");
      element.addChildElement(codeNode);

      IXml vertical = element.addChildElement("span");
      vertical.setAttribute("name", "listVertical");
      html = importHTML(DEFAULT_VERTICAL_HTML);
      vertical.copyContent(pageContents);

      codeNode = XmlUtil.createRawTextElement("<% } %>");
      element.addChildElement(codeNode);

      // Child builder calls run once per branch so both layouts get titles, lists and buttons.
      addChildBuilderCalls(page, horizontal, name, readableName);
      addChildBuilderCalls(page, vertical, name, readableName);
    }
    else {
      element.copyContent(pageContents);
      addChildBuilderCalls(page, element, name, readableName);
    }
    // Renamed only after the child calls have located their parts, e.g. "colors" becomes
    // "colorsWrapper".
    element.setAttribute("name", readableName + "Wrapper");
  }
  
  /**
   * Fills element with the two titles and lists, the four button labels and handlers, and the init
   * script. The target list keeps the control name; the source list gets a prefixed name.
   */
  private void addChildBuilderCalls(Page page, IXml element, String name, String readableName) {

    PageLocation currentPgLoc = PageLocationConstructor.createPageLocation(page, element);
	  
    //placeholder control for attaching client JavaScript at the end
    ClientJavaScript postScript;

    Text title = new Text(builderCall, genContext);
    title.setName("listSourceTitle");
    title.setPageLocation(PageLocationConstructor.addSearch(currentPgLoc, "NameSearch", "listSourceTitle"));
    title.setText(sourceTitle);
    title.invokeBuilder();
    
	Select select;
    
	//setup the Select control for the source list
    select = new Select(builderCall, genContext);
	select.setPageLocation(PageLocationConstructor.addSearch(currentPgLoc, "NameSearch", "listSourceSelect"));
    //special name so we can pick it up in our (name,index) based client JavaScript and not
    //clash w/repeat wrappers
    String fromListName = StringUtil.strcat("_BS_FromList_", name);
    select.setName(fromListName);
    select.setOptions(sourceOptions);
    select.setTextKey(sourceTextKey);
    select.setValueKey(sourceValueKey);
    select.setRetainOptions(true);
    select.invokeBuilder();

    // The generated id goes on the select, and the title's "for" attribute then refers to it
    // through a MethodCall reference.
    UniqueClientSideID uid = new UniqueClientSideID(builderCall, genContext);
    // A unique name keeps the ids distinct when the same control name is wired more than once.
    String uidName = webApp.generateUniqueName(name + "uid1");
    uid.setName(uidName);
    uid.setPageLocation(select.getPageLocation());
    uid.invokeBuilder();
    AttributeSetter setter = new AttributeSetter(builderCall, genContext);
	setter.setPageLocation(title.getPageLocation());
    setter.setAttributeName("for");
    setter.setAttributeValue("${MethodCall/" + uidName + "}");
    setter.setHandleExisting("Replace");
    setter.invokeBuilder();
    
    //add the name attribute last so the other invocations of uniqueClientSideID builder
    //won't pick up the repeat wrapper
    setter = new AttributeSetter(builderCall, genContext);
	setter.setPageLocation(select.getPageLocation());
	setter.setAttributeName("name");
	setter.setAttributeValue(fromListName);
	setter.invokeBuilder();


    title = new Text(builderCall, genContext);
    title.setName("listTargetTitle");
    title.setPageLocation(PageLocationConstructor.addSearch(currentPgLoc, "NameSearch", "listTargetTitle"));
    title.setText(targetTitle);
    title.invokeBuilder();

	//setup the Select control for the target list
    select = new Select(builderCall, genContext);
	select.setPageLocation(PageLocationConstructor.addSearch(currentPgLoc, "NameSearch", "listTargetSelect"));
	select.setName(name);
    select.setOptions(targetOptions);
    select.setTextKey(targetTextKey);
    select.setValueKey(targetValueKey);
    select.setRetainOptions(true);
    select.invokeBuilder();

    uid = new UniqueClientSideID(builderCall, genContext);
    uidName = webApp.generateUniqueName(name + "uid2");
    uid.setName(uidName);
    uid.setPageLocation(select.getPageLocation());
    uid.invokeBuilder();
    setter = new AttributeSetter(builderCall, genContext);
	setter.setPageLocation(title.getPageLocation());
    setter.setAttributeName("for");
    setter.setAttributeValue("${MethodCall/" + uidName + "}");
    setter.setHandleExisting("Replace");
    setter.invokeBuilder();

    setter = new AttributeSetter(builderCall, genContext);
	setter.setPageLocation(select.getPageLocation());
	setter.setAttributeName("name");
	setter.setAttributeValue(name);
	setter.invokeBuilder();

    //text for buttons and its (un)bindings
    for (int i = 0; i < buttonLocations.length; i++) {
      
      if (genContext.isDesignTime()) {
      }                      			    	
	  
      setter = new AttributeSetter(builderCall, genContext);
      // The label setter is named with the readable name, while the onclick setter below uses only
      // the location name.
      setter.setName(readableName + buttonLocations[i]);
      setter.setAttributeName("value");
      // let an explicitly set builder input override the value
      setter.setAttributeValue(getBuilderInputs().getString(buttonInputs[i], buttonDefaultText[i]));
      setter.getBuilderInputs().setString("SpecialReadableInput", readableKeyNames[i]);
      setter.setPageLocation(PageLocationConstructor.addSearch(currentPgLoc, "NameSearch", buttonLocations[i]));
      setter.invokeBuilder();
      String onclick = "";
      switch (i) {
      case ADD :
        // Add handlers get both source and target lists, e.g.
        // list_doSelect('_BS_FromList_colors','colors', ...). Remove handlers get only the target.
        onclick = StringUtil.strcat("list_doSelect('", fromListName, "','", name, "', this && this.form)");
        break;
      case REMOVE :
        onclick = StringUtil.strcat("list_doDeselect('", name, "')");
        break;
      case ADD_ALL :
        onclick = StringUtil.strcat("list_doSelectAll('", fromListName, "','", name, "', this && this.form)");
        break;
      case REMOVE_ALL :
        onclick = StringUtil.strcat("list_doDeselectAll('", name, "', this && this.form)");
        break;
      }
      setter = new AttributeSetter(builderCall, genContext);
      setter.setName(buttonLocations[i]);
      setter.setAttributeName("onclick");
      setter.setAttributeValue(onclick);
      setter.setPageLocation(PageLocationConstructor.addSearch(currentPgLoc, "NameSearch", buttonLocations[i]));
      setter.invokeBuilder();
    }

    postScript = new ClientJavaScript(builderCall, genContext);
	// The listAfter location comes after both lists, so the init call runs once they exist.
	postScript.setPageLocation(PageLocationConstructor.addSearch(currentPgLoc, "NameSearch", "listAfter")); // put the init code after the selections
    postScript.setName("listAfter");
    postScript.setScript(StringUtil.strcat("list_initList('", name, "');"));
    postScript.invokeBuilder();
  }

  /**
   * Imports the page at the given URL as XML.
   */
  protected IXml importHTML(String pageURL) {
    try {
      return ImportedPageBuilder.importPage(
                                            pageURL,
                                            ImportedPageBuilder.getServerURL(genContext),
                                            ImportedPageBuilder.getApplicationContextPath(genContext),
                                            true, false, false, false, false, null, null, null, null, null);
    } catch (Exception e) {
      throw new WrappedException(e);
    }
  }

  private String[] getButtonDefaultText() {
    String[] text = new String[keySuffixes.length];
    for (int i = 0; i < text.length; i++) {
      String key = StringUtil.strcat(RESOURCE_KEY_PREFIX, keySuffixes[i]);
      // Each default is resource lookup code for "List_" plus the suffix, e.g. "List_AddButton",
      // not literal text.
      text[i] = LocalizedUserText.getResourceLookupCode(key);
    }
    return text;
  }

  public Object newInstance() {
    return new ListBuilder();
  }
}
