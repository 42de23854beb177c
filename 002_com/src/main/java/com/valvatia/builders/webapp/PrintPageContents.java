package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.Button;
import com.valvatia.builders.webapp.api.ClientJavaScript;
import com.valvatia.builders.webapp.api.ImageButton;
import com.valvatia.builders.webapp.api.Link;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.foundation.WebAppControlGenHandler;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.builders.webapp.pagelocation.PageLocationEntry;
import com.valvatia.builderutilities.ControlBuilderChecker;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A construction builder which generates JavaScript code to pop up a window
 * and copy specified HTML tags into the pop-up window. Then the print method of
 *  the pop-up window is called.
 */
public class PrintPageContents implements WebAppBuilder {
  
  /**
   * Input names of the builder, plus the AddPrintControl choices and the suffix of the variable
   * that holds the function call.
   */
  public interface Constants {
    String Name = "Name"; //$NON-NLS-1$
    String PageLocation = "PageLocation"; //$NON-NLS-1$
    String AddPrintControl = "AddPrintControl"; //$NON-NLS-1$
    String PrintButtonLocation = "PrintButtonLocation"; //$NON-NLS-1$
    String PrintButtonLabel = "PrintButtonLabel"; //$NON-NLS-1$
    String Image = "Image"; //$NON-NLS-1$
    String ImageAltText = "ImageAltText"; //$NON-NLS-1$
    String CloseWindow = "CloseWindow"; //$NON-NLS-1$
    String DisableLinksButtons = "DisableLinksButtons"; //$NON-NLS-1$
    String PopupHeight = "PopupHeight"; //$NON-NLS-1$
    String PopupWidth = "PopupWidth"; //$NON-NLS-1$
    String GeneratedJSFunction = "GeneratedJSFunction"; //$NON-NLS-1$
    String CoordinatorMessage = "CoordinatorMessage"; //$NON-NLS-1$

    String NONE = "None"; //$NON-NLS-1$
    String BUTTON = "Button"; //$NON-NLS-1$
    String LINK = "Link"; //$NON-NLS-1$
    String IMAGE_BUTTON = "ImageButton"; //$NON-NLS-1$
    String JS_FUNC_SUFFIX = "_printContentsJSFunction"; //$NON-NLS-1$
  };
  
  private static final String SCRIPT_URL = "/factory/clientjavascript/printpagecontents/printpagecontents.jsp"; //$NON-NLS-1$
  public static final String DEFAULT_IMAGE = "/factory/images/tools/print.gif"; //$NON-NLS-1$
  
  /**
   * Set during PostConstruction and read again in the Validation phase, so it only works if both
   * phases run on the same instance. It stays null if PostConstruction failed before locating the
   * source element, and then validation is skipped.
   */
  private PageLocation pageLocation = null;
  protected WebApp webApp;
  
  /**
   * This builder defers itself to the PostConstruction phase, where
   * doBuilderCallPostConstruction is called, and to the Validation phase,
   * where dangerous JavaScript around the source element is reported.
   */
  public void doBuilderCall(
    GenContext genContext,
    WebApp webApp, BuilderCall builderCall,
    BuilderInputs builderInputs)
  {
    // Kept for getWidthAndHeight, which needs it to build an indirect reference.
    this.webApp = webApp;
    
    String generationPhase = genContext.getGenerationPhase();
    if (generationPhase.equals("Construction"))
    { //$NON-NLS-1$
      // Construction does no work itself. The same builder call is run again in each deferred
      // phase, and generationPhase picks the branch.
      genContext.deferBuilderCall("PostConstruction", builderCall);
      genContext.deferBuilderCall("Validation", builderCall);
      
    }
    else if (generationPhase.equals("PostConstruction"))
    { //$NON-NLS-1$
      doBuilderCallPostConstruction(genContext, webApp, builderCall, builderInputs);
    }
    else if (pageLocation != null)
    {
      Page page;
      IXml node;
      Iterator iter = pageLocation.getLocations().iterator();
      while (iter.hasNext())
      {
        PageLocationEntry entry = (PageLocationEntry) iter.next();
        page = entry.getPage();
        node = entry.getLocation();
        
        Collection checkers = ControlBuilderChecker.getPageCheckers(page, "DangerousJavascript"); //$NON-NLS-1$
        Iterator iterator = checkers.iterator();
        while (iterator.hasNext())
        {
          ControlBuilderChecker checker = (ControlBuilderChecker)iterator.next();
          if (checker.isWithin(node))
          {
            String msg = Messages.getString("PrintPageContents.6"); //$NON-NLS-1$
            msg = StringUtil.printf(msg, checker.getBuilderCallName(), page.getName());           
            // Severity 2 is a warning only; generation continues.
            builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
          }
        }
      }
    }
  }
	
  /**
   * This is really the main function of the builder.  It is called in the
   * PostConstruction phase.
   */
  public void doBuilderCallPostConstruction (
    GenContext genContext,
    WebApp webApp,
    BuilderCall       builderCall,
    BuilderInputs     builderInputs)
  {
    String name = builderInputs.getString(Constants.Name, null);
    String addPrintControl = builderInputs.getString(Constants.AddPrintControl, null);
    String printButtonLabel = builderInputs.getString(Constants.PrintButtonLabel, null);
    String image = builderInputs.getString(Constants.Image, DEFAULT_IMAGE);
    String imageAltText = builderInputs.getString(Constants.ImageAltText, null);
    
    // Use the default button/link label when none is given
    if (printButtonLabel == null)
    {
      printButtonLabel = Messages.getString("PrintPageContents.7"); //$NON-NLS-1$
    }
    
    //Get unique function name
    String uniquePrefix = getUniqueKey(webApp);
    // With a unique key "m_1" and name "Report" this gives "m_1_Report_printContentsPopup()". The
    // variable below stores this call text under "Report_printContentsPopupJSFunction".
    String jsName = uniquePrefix + "_" + name + "_printContentsPopup()"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    Variable var = webApp.addVariable (name + Constants.JS_FUNC_SUFFIX, "String"); //$NON-NLS-1$
    var.setValue(jsName);
    
    try {
      pageLocation = getPageLocation (webApp, builderInputs);
      
      Collection c = pageLocation.getLocations();
      Iterator pageEntries = c.iterator();
      List pageNames = new ArrayList();
      
      while (pageEntries.hasNext()) {
        PageLocationEntry entry = (PageLocationEntry) pageEntries.next();
        Page page = entry.getPage();
        // A page listed twice stops the loop. Pages handled earlier already have their script
        // added.
        if (pageNames.contains(page.getName())) {
          builderCall.addMessage(BuilderCall.SEVERITY_ERROR, 
             Messages.getString("PrintPageContents.10")); //$NON-NLS-1$
          return;
        }
        IXml node = entry.getLocation();
        // A null location means the named element was not found on that page.
        if (node == null) {
          String msg = Messages.getString("PrintPageContents.11"); //$NON-NLS-1$
          msg = StringUtil.printf(msg, page.getName()); 
          builderCall.addMessage(BuilderCall.SEVERITY_ERROR,msg);
          return;
        }
        pageNames.add(page.getName());
        addJavaScript(genContext, webApp, builderCall, name, jsName, uniquePrefix, entry);
      }
      
      // "None" or any unrecognised value adds no print control. All three controls call the same
      // jsName.
      if (Constants.BUTTON.equals(addPrintControl) == true) {
        PageLocation printButtonPageLocation = WebAppControlGenHandler.getPageLocation (builderCall, builderInputs, webApp, Constants.PrintButtonLocation);
        
        Button button = new Button (builderCall, genContext);
        button.setPageLocation (printButtonPageLocation);
        button.setLabel(printButtonLabel);
        button.setActionType("Script");
        button.setScript(jsName + ";");
        button.invokeBuilder();
      }
      else if (Constants.LINK.equals(addPrintControl) == true) {
        PageLocation printButtonPageLocation = WebAppControlGenHandler.getPageLocation (builderCall, builderInputs, webApp, Constants.PrintButtonLocation);
        
        Link link = new Link (builderCall, genContext);
        link.setPageLocation(printButtonPageLocation);
        link.setText (printButtonLabel);
        link.setActionType("Script");
        link.setScript (jsName + ";");
        link.invokeBuilder();
      }
      else if (Constants.IMAGE_BUTTON.equals(addPrintControl) == true) {
        PageLocation printButtonPageLocation = WebAppControlGenHandler.getPageLocation (builderCall, builderInputs, webApp, Constants.PrintButtonLocation);
        
        ImageButton button = new ImageButton (builderCall, genContext);
        button.setPageLocation (printButtonPageLocation);
        button.setImage(image);
        button.setActionType("Script");
        button.setScript(jsName + ";");
        // The alt attribute is only set for a non-empty text.
        if (imageAltText != null && imageAltText.length() > 0) {
					IXml attrs = XmlUtil.create("HTMLAttributes"); //$NON-NLS-1$
					attrs.addChildWithText("alt", imageAltText); //$NON-NLS-1$
					button.setHTMLAttributes(attrs);
        }
        button.invokeBuilder();
      }
    }
    catch (Exception e) {
      // Any failure, including a bad page location, is rethrown unchecked.
      throw new WrappedException (e);
    }
  }
  
  /**
   * Determine which page location to use
   */
  private PageLocation getPageLocation (WebApp webApp, BuilderInputs inputs) {
    String pageName = inputs.getString ("SourcePage", null);
    String htmlTag = inputs.getString ("SourceElement", null);
    
    // Older calls only carry the PageLocation input. Its values are written back as SourcePage and
    // SourceElement so that later reads see the new inputs.
    if (pageName == null && htmlTag == null)
    {
      // Fall back to the older PageLocation input
      IXml pageLocationOld = inputs.getXml(Constants.PageLocation, null);
      if (pageLocationOld != null)
      {
        pageName = pageLocationOld.getText("Page");
        htmlTag = pageLocationOld.getText("NameSearch");
        inputs.setString("SourcePage", pageName);
        inputs.setString("SourceElement", htmlTag);
      }
    }
    
    PageLocation pageLocation;
    // A missing page name or "AllPages" targets the element on every page.
    if (pageName != null && !pageName.equals("AllPages"))
    {
      pageLocation = PageLocationConstructor.parsePageLocation(webApp, "Page " + pageName + " NameSearch " + htmlTag);
    }
    else
    {
      pageLocation = PageLocationConstructor.parsePageLocation(webApp, "AllPages NameSearch " + htmlTag);
    }
    return pageLocation;
  }
  
  /**
   * Add the java script to the page
   */
  private void addJavaScript(
    GenContext genContext,
    WebApp webApp,
    BuilderCall builderCall,
    String name,
    String jsName,
    String uniquePrefix,
    PageLocationEntry ple)
  {
    IXml node = ple.getLocation();
    BuilderInputs builderInputs = builderCall.getBuilderInputs();
    boolean closeWindow = builderInputs.getBoolean(Constants.CloseWindow, false);
    boolean disableLinksButtons = builderInputs.getBoolean(Constants.DisableLinksButtons, false);
    String popupHeight = builderInputs.getString(Constants.PopupHeight, null);
    String popupWidth = builderInputs.getString(Constants.PopupWidth, null);
    
    // When the window closes itself after printing, it defaults to 10 x 10 so it barely shows;
    // explicit sizes still win.
    if (closeWindow)
    {
      if (popupHeight == null)
        popupHeight = "10"; //$NON-NLS-1$
      if (popupWidth == null)
        popupWidth = "10"; //$NON-NLS-1$
    }
    
    // Create the unique key used to reference this html tag
    if (name != null && name.length() > 0)
      uniquePrefix = uniquePrefix + "_" + name; //$NON-NLS-1$
    
    String elemName = node.getAttribute("name"); //$NON-NLS-1$
    if (elemName != null && elemName.length() > 0)
      uniquePrefix = uniquePrefix + "_" + elemName; //$NON-NLS-1$
    
    // Convert an HTMLWRAPPER tag to a span tag.
    if (node.getName().equals("HTMLWRAPPER")) //$NON-NLS-1$
      node.setName("span"); //$NON-NLS-1$
    
    String elemId = node.getAttribute("id"); //$NON-NLS-1$
    // An existing id is kept so other references to the element still work.
    if (elemId == null || elemId.length() <= 0)
    {
      elemId = uniquePrefix + "_printContentsElement"; //$NON-NLS-1$
      node.setAttribute("id", elemId); //$NON-NLS-1$
    }
    
    // fn drops the trailing "()" from jsName, so "m_1_Report_printContentsPopup()" becomes
    // "m_1_Report_printContentsPopup". wh is empty when neither size is given.
    String scriptURL = SCRIPT_URL + "?id=" + elemId + //$NON-NLS-1$
							"&fn=" + jsName.substring(0, jsName.length()-2) + //$NON-NLS-1$
							"&wh=" + getWidthAndHeight(popupHeight, popupWidth); //$NON-NLS-1$
    if (closeWindow)
      scriptURL += "&close=true"; //$NON-NLS-1$
    if (disableLinksButtons)
      scriptURL += "&disable=true"; //$NON-NLS-1$
    ClientJavaScript jsBuilder = new ClientJavaScript(builderCall, genContext);
    // The script is linked into the page that holds the source element, once per page.
    jsBuilder.setPageLocationType("Implicit");
    jsBuilder.setPageName(ple.getPage().getName());
    jsBuilder.setScriptSourceType("Link");
    jsBuilder.setScriptExternalLocation(scriptURL);
    jsBuilder.invokeBuilder();
  }
  
  /**
   * Get a unique key for this call to the builder
   */
  private String getUniqueKey(WebApp webApp)
  {
    String key = webApp.getUniqueKey();
    StringBuffer cleanName = new StringBuffer(key.length());
		for(int i = 0; i < key.length(); i++)
		{
			char c = key.charAt(i);
			// The key becomes part of a JavaScript function name and element id, so non-identifier
			// characters are replaced. For example, "a-b.c" becomes "a_b_c".
			if (! Character.isJavaIdentifierPart(c))
				c = '_';
			cleanName.append(c);
		}
    key = cleanName.toString();
    return key;
  }
  
  /*
		* Return the string used to set the size of a window to the size specified 
		* by POPUPHEIGHT and POPUPWIDTH.  If either of those values are not defined, 
		* they will be defaulted to 700 and 500 respectively.  If both those values 
		* are not set, then an empty string will be returned, used to imply that we
		* are using the defaults set in the download script of the builder
		*/
  private String getWidthAndHeight(String popupHeight, String popupWidth) {
    String hwString = ""; //$NON-NLS-1$
    
    if (popupHeight != null || popupWidth != null) {
      if (popupHeight == null) 
        popupHeight = "700"; //$NON-NLS-1$
      if (popupWidth == null)
        popupWidth = "500"; //$NON-NLS-1$
      hwString = "height=" + popupHeight + ",width=" + popupWidth; //$NON-NLS-1$ //$NON-NLS-2$
      
      // If either size is a runtime reference, the whole "height=...,width=..." text is turned
      // into an indirect reference. It is then written as a JSP expression, so the URL is filled
      // in per request.
      if (hwString.indexOf("${") >= 0) //$NON-NLS-1$
      {
        hwString = webApp.generateIndirectReference(hwString, "String");
        hwString = "<%= " + hwString + " %>"; //$NON-NLS-1$ //$NON-NLS-2$
      }
    }
    
    return(hwString);
  }
}
