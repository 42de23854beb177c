/*
 * Runs one web-app control builder across the generation phases and applies it to each page
 * element that its page location selects. doBuilderCall first stores the call's context through
 * saveCriticalFields. It then runs the hook for the current phase and re-queues itself for the
 * next phase, in the order Construction, PostConstruction, Modification, Validation. Only in the
 * preferred phase (PostConstruction by default) does it walk the location entries, calling
 * handlePage once per distinct page and the element hooks once per entry. Subclasses override the
 * empty hooks, while the other helpers turn builder inputs holding ${ references into JSP or Java
 * text and edit the XML tree.
 */
package com.valvatia.builders.webapp.foundation;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationEntry;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.GenElement;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.PageContentInserter;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.structures.PageDomainObject;
import com.valvatia.webapp.util.OverridableBuilderInputs;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BaseWebAppControlBuilder implements WebAppControlBuilder
{
  protected WebApp webApp;
  protected GenContext genContext;
  protected BuilderCall builderCall;
  protected BuilderInputs builderInputs;
  protected PageLocation pageLocation;

  /**
   * Snapshot of pageLocation's entries, taken on first use by initializePageLocationEntries and
   * never refreshed, even when a later call stores a different pageLocation.
   */
  protected Collection<PageLocationEntry> pageLocationEntries;

  /**
   * Read again from the web app's valvatia.PageContentInserter property on every call; when it is
   * non-null, the indirect-text helpers hand all their work to it.
   */
  protected PageContentInserter pageContentInserter = null;

  protected static boolean removeDojoType =
    BSConfig.getPropertyBoolean("valvatia.webapp.removeDojoType", true);

  protected static final boolean performWrapping =
    BSConfig.getPropertyBoolean("valvatia.PageIndirectReference.cleanStringValue", true);

  protected static final String TRUE = "true";
  protected static final String DOJO_ADDED = "dojoAdded";
  protected static final String DOJO_TYPE = "dojoType";
  public static final String ESCAPE_INPUT_TEXT_PROPERTY = "valvatia.security.escapeInputText";
  protected static boolean escapeInputText =
    BSConfig.getPropertyBoolean(ESCAPE_INPUT_TEXT_PROPERTY, true);

  @Override
  public void doBuilderCall(GenContext genContext,
                            WebApp webApp,
                            BuilderCall builderCall,
                            BuilderInputs builderInputs,
                            PageLocation pageLocation)
  {
    // Stored first so that every hook below, and every getter, sees this call's context.
    saveCriticalFields(genContext, webApp, builderCall, builderInputs, pageLocation);

    try
    {
      String phase = genContext.getGenerationPhase();
      
      // Construction returns right after deferring, so it never reaches the preferred-phase check
      // below; deferSelfFirst only decides whether the PostConstruction deferral is queued before
      // or after handleConstruction runs.
      if ("Construction".equals(phase)) {
        if (!deferSelfFirst()) {
          handleConstruction();
          
          genContext.deferBuilderCall("PostConstruction", builderCall);
          return;
        } else {
          genContext.deferBuilderCall("PostConstruction", builderCall);
          handleConstruction();
          
          return;
        }
      }
      else if ("Validation".equals(phase)) {
        handleValidation();
      }
      else if ("Modification".equals(phase)) {
        // The deferral comes after the hook, so an exception thrown by handleModification goes to
        // the catch below and Validation is never queued; the PostConstruction branch behaves the
        // same way.
        handleModification();
        genContext.deferBuilderCall("Validation", builderCall);
      }
      else if ("PostConstruction".equals(phase)) {
        // The entry snapshot is taken before handlePostConstruction, so the hook and the later
        // loop share one set of locations.
        initializePageLocationEntries();
        handlePostConstruction();
        genContext.deferBuilderCall("Modification", builderCall);
      }

      String preferredPhase = getPreferredPhase();
      // Every phase except Construction falls through to here; elements are processed only when
      // the current phase is the preferred one.
      if (!phase.equals(preferredPhase))
      {
        return;
      }
      else if (pageLocation == null)
      {
        // A missing page location is only a warning naming the builder definition's ID, and the
        // call makes no page changes.
        String msg = Messages.getString("BaseWebAppControlBuilder.no_page_location"); //$NON-NLS-1$
        msg =
          StringUtil.printf(msg, builderCall.getBuilderDef().getID());
        builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);

        return;
      }

      // This is a fresh HashSet copy, so iteration order is unspecified and changes to the cached
      // set during the loop do not disturb it.
      Collection<PageLocationEntry> collection = getPageLocationEntries();
      Iterator<PageLocationEntry> locations = collection.iterator();

      Set<Page> pagesSeen = new HashSet<Page>();

      while (locations.hasNext())
      {
        PageLocationEntry entry = locations.next();
        Page page = entry.getPage();
        IXml element = entry.getLocation();

        // Set.add returns false for a page already seen, so handlePage runs once per page; for
        // example, three entries on one page give one handlePage call and three handleControl
        // calls.
        if (pagesSeen.add(page))
        {
          handlePage(page);
        }

        // Per-element order is: strip dojoType, run subclass preprocessing, add the common HTML
        // attributes, then handle the control, so handleControl sees the attributes already set.
        preprocessElement(element);
        preprocessControl(page, element);
        processCommonInputs(element);
        handleControl(page, element);
      }
    }
    catch (IllegalArgumentException e)
    {
      // The argument error's message is reported unchanged as an error; any other exception is
      // reported together with its class name.
      builderCall.addMessage(BuilderCall.SEVERITY_ERROR, e.getMessage());
    }
    catch (Exception e)
    {
      String msg = Messages.getString("BaseWebAppControlBuilder.unhandled_exception"); //$NON-NLS-1$
      msg =
        StringUtil.printf(msg,
                          e.getClass().getName(),
                          e.getMessage());
      builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
    }
  }

  protected void saveCriticalFields(GenContext genContext,
                                    WebApp webApp,
                                    BuilderCall builderCall,
                                    BuilderInputs builderInputs,
                                    PageLocation pageLocation)
  {
    this.genContext = genContext;
    this.builderCall = builderCall;

    // The inputs are wrapped only on the first call; later phases reuse that same
    // OverridableBuilderInputs and ignore the inputs they are passed.
    if (this.builderInputs == null)
    {
      builderInputs = new OverridableBuilderInputs(builderInputs);
      this.builderInputs = builderInputs;
    }

    this.webApp = webApp;
    this.pageLocation = pageLocation;
    this.pageContentInserter =
      (PageContentInserter) webApp.getProperty("valvatia.PageContentInserter");
  }

  protected void preprocessElement(IXml element)
  {
    // dojoType is removed only from elements marked dojoAdded="true", and only while
    // valvatia.webapp.removeDojoType is on (default true).
    if (removeDojoType && element.getAttribute(DOJO_ADDED).equals(TRUE))
    {
      element.removeAttribute(DOJO_TYPE);
    }
  }

  /**
   * Subclasses return true to have the PostConstruction deferral queued before handleConstruction
   * runs rather than after it.
   */
  public boolean deferSelfFirst()
  {
    return false;
  }

  /**
   * Subclasses override this to choose the phase in which handlePage and the per-element hooks
   * run.
   */
  protected String getPreferredPhase()
  {
    return "PostConstruction";
  }

  /**
   * Called once per distinct page, before that page's first element is processed.
   */
  protected void handlePage(Page page)
  {
    return;
  }

  /**
   * Called last for each location entry, after the common HTML attributes have been applied.
   */
  protected void handleControl(Page page, IXml element)
  {
    return;
  }

  protected void handleConstruction()
  {
    return;
  }

  protected void handlePostConstruction()
  {
    return;
  }

  protected void handleModification()
  {
    return;
  }

  protected void handleValidation()
  {
    return;
  }

  protected void preprocessControl(Page page, IXml element)
  {
    return;
  }

  protected WebApp getWebApp()
  {
    return webApp;
  }

  protected BuilderInputs getBuilderInputs()
  {
    return builderInputs;
  }

  public BuilderCall getBuilderCall()
  {
    return builderCall;
  }

  protected GenContext getGenContext()
  {
    return genContext;
  }

  /**
   * Returns false for null, for any text containing ${, and for text that starts with <% after
   * trimming. Otherwise it returns true at the first bare double quote, or at a backslash that
   * ends the string or is followed by anything but b, t, n, f, r, a quote, a backslash or an octal
   * digit. For example, say "hi" gives true, a\tb gives false, C:\data gives true and abc\ gives
   * true.
   */
  public boolean containsSpecialCharacters(String candidate)
  {
    boolean specialsFound = false;

    if (candidate != null && candidate.indexOf("${") == -1
      && !candidate.trim().startsWith("<%"))
    {
      for (int index = 0; !specialsFound && index < candidate.length(); index++)
      {
        if (candidate.charAt(index) == '\\')
        {
          // Steps past the escaped character, so an escaped quote such as \" is not counted as a
          // bare quote.
          index++;
          specialsFound =
            index == candidate.length()
              ||
              /* valid escapes are btnfr"'\ and octal digits */
            "btnfr\"'\\01234567".indexOf(candidate.charAt(index)) == -1;
        }
        else if (candidate.charAt(index) == '"')
        {
          specialsFound = true;
        }
      }
    }
    return specialsFound;
  }

  public String generateIndirectReference(String input, String runtimeType)
  {
    return getWebApp().generateIndirectReference(input, runtimeType);
  }

  public String resolvePageIndirectReference(String input, String runtimeType)
  {
    // When an inserter is present, everything, including null handling, is left to it.
    if (pageContentInserter != null)
    {
      return pageContentInserter.resolvePageIndirectReference(input, runtimeType);
    }
    else
    {
    	// Without an inserter, null becomes empty and text without ${ is returned as a literal.
    	// Otherwise the web app's generated Java is wrapped and placed in a JSP expression, so
    	// with wrapping on, ${x} becomes <%= JSPSupport.stringValue(code,false) %>, where code is
    	// the generated reference.
    	if (input == null) return "";
    	
      boolean hasIndirect = input.indexOf("${") >= 0;

      if (!hasIndirect)
        return input;

      input = getWebApp().generateIndirectReference(input, runtimeType);
      input = wrapIndirectRefCodeWithJSPSupport(input);

      return StringUtil.strcat("<%= ", input, " %>");
    }
  }

/**
 *  Wraps java code for an indirect reference in JSPSupport.stringValue,
 *	 when wrapping is enabled.
 */
	protected String wrapIndirectRefCodeWithJSPSupport(String indirectRefCode) 
	{

		// Passes false in the position where getPageIndirectText passes its escapeText result.
		return performWrapping ? StringUtil.strcat("JSPSupport.stringValue(", indirectRefCode, ",false)")
							   : indirectRefCode;
		
	}

  /**
   * This has exactly the same behavior as
   * {@link #resolvePageIndirectReference(String, String) resolvePageIndirectReference},
   * and exists only to increase readability of code in the case where
   *  the result represents indirect <b>text</b>, rather than a
   *  more general indirect <b>something</b>.
   */
  public String generatePageIndirectReference(String input, String runtimeType)
  {
    return resolvePageIndirectReference(input, runtimeType);
  }
  
	/**
	 * Converts a PageIndirect expression into a JSP expression for inserting into HTML.
	 * Special characters are escaped only for inputs selected by escapeText.
	 * 
	 */
  protected String getPageIndirectText(String inputName, String defaultValue) 
  {
    // Unlike getIndirectText, this turns null into an empty string and emits a full <%= %>
    // expression; text without ${ is returned unchanged.
    String text = getBuilderInputs().getString(inputName, defaultValue);
    
    if (pageContentInserter != null) {
      return pageContentInserter.getPageIndirectText(text);
    } 
      
  		if (text == null) 
  		{
  			text = "";		//make sure code generation of null won't happen
  		} 
  		else if (text.indexOf("${") >= 0) 
  		{
  			// True only for the Value and DefaultText inputs while escaping is on; it becomes the
  			// second argument of JSPSupport.stringValue.
  			String escapeText = String.valueOf(escapeText(inputName));
  			
  			text = generateIndirectReference(text, "String");
  			
  			text = StringUtil.strcat("<%= JSPSupport.stringValue(",
									   		text,
									   		", ",
									   		escapeText,
									   		") %>");			
  		}
  	
  	return text;
  	
  }
  
  /**
	* Converts a regular indirect expression into java code for its text value.
	* Special characters are escaped only for inputs selected by escapeText.
	* 
	*/  
  protected String getIndirectText(String inputName, String defaultValue) 
  {
    // Follows the same steps as getPageIndirectText, but the result is a Java expression rather
    // than JSP, and null stays null.
    String text = getBuilderInputs().getString(inputName, defaultValue);
    
    if (pageContentInserter != null) {
      return pageContentInserter.getIndirectText(text);
    } 
      
  		if (text != null && text.indexOf("${") >= 0) 
  		{
  			String escapeText = String.valueOf(escapeText(inputName));
  			
  			text = generateIndirectReference(text, "String");
  			
  			text = StringUtil.strcat("JSPSupport.stringValue(",
									   		text,
									   		", ",
									   		escapeText,
									   		")");			
  		}
  	return text;
  	
  }
  
  /**
   * Escaping applies only to the Value and DefaultText inputs, and only while
   * valvatia.security.escapeInputText is on (default true).
   */
  protected boolean escapeText(String inputName) {
	  	boolean escapeText = (    StringUtil.equals(inputName, "Value")
		  						|| StringUtil.equals(inputName, "DefaultText"))
			  					&&  escapeInputText;
	  	return escapeText;
  }
  

  public String getPageIndirectInput(String inputName, String defaultValue)
  {
    String input = getBuilderInputs().getString(inputName, defaultValue);

    // Unlike getHtmlSafePageIndirectInput, this path never passes the escapeText flag; it goes
    // through resolvePageIndirectReference instead.
    return resolvePageIndirectReference(input, "String");
  }

  public String getHtmlSafePageIndirectInput(String inputName, String defaultValue)
  {
  	return getPageIndirectText(inputName, defaultValue);
  }

  /**
   * Identical to getIndirectStringInput; every input, with or without ${, goes to the web app's
   * generator, unlike resolvePageIndirectReference, which returns plain text itself.
   */
  public String getIndirectInput(String inputName, String defaultValue)
  {
    String input = getBuilderInputs().getString(inputName, defaultValue);

    return getWebApp().generateIndirectReference(input, "String");
  }

  public String getIndirectStringInput(String inputName, String defaultValue)
  {
    String input = getBuilderInputs().getString(inputName, defaultValue);

    return getWebApp().generateIndirectReference(input, "String");
  }

  /**
   * Same as getIndirectStringInput, but asks for the XMLData runtime type.
   */
  public String getIndirectXmlInput(String inputName, String defaultValue)
  {
    String input = getBuilderInputs().getString(inputName, defaultValue);

    return getWebApp().generateIndirectReference(input, "XMLData");
  }

  public String getIndirectInput(String inputName, String defaultValue, String type)
  {
    String input = getBuilderInputs().getString(inputName, defaultValue);

    return getWebApp().generateIndirectReference(input, type);
  }

  /**
   * Convert a JSP string to raw Java code. This means: 1. If the string contains
   * "<%=" then everything after that is Java code when it ends with "%>" everything
   * before that is Java code. 2. If the string doesn't contain "<%=" and doesn't start
   * with a quote, then wrap the string with quotes. Note that if there is
   * text before the JSP expression, then it will NOT be wrapped with quotes.
   */
  public static String getJavaFromJSP(String inp)
  {
    // Null and empty input are returned as they are.
    if (inp == null || inp.length() == 0) return inp;

    String result = "";

    int exprStart = inp.indexOf("<%=");
    if (exprStart >= 0)
    {
      if (exprStart > 0)
      {
        result = inp.substring(0, exprStart);
      }
      // Using lastIndexOf keeps any %> inside the expression, and text after the last %> is
      // dropped. For example, Hi <%= x %> gives Hi followed by " x " with the leading text kept
      // raw, abc gives abc in double quotes, and <%= y with no closing tag gives " y".
      int exprEnd = inp.lastIndexOf("%>");
      if (exprEnd > exprStart)
        result = result + inp.substring(exprStart + 3, exprEnd);
      else
        result = result + inp.substring(exprStart + 3);
    }
    else if (inp.charAt(0) != '"')
    {
      result = "\"" + inp + "\"";
    }
    else
    {
      result = inp;
    }

    return result;
  }

  protected void processCommonInputs(IXml element)
  {
    addCommonHTMLAttributes(element);

    return;
  }

  protected void addCommonHTMLAttributes(IXml element)
  {
    // Each child element of HTMLAttributes names an attribute and carries its default value as
    // text; a builder input with the same name overrides that default.
    IXml attrs = builderInputs.getXml("HTMLAttributes", null);
    if (attrs == null)
      return;

    for (IXml attr = attrs.getFirstChildElement(); attr != null; attr =
      attr.getNextSiblingElement())
    {
      String name = attr.getName();
      String value = attr.getText();

      String valueFromInputs = builderInputs.getString(name, value);

      // Empty or null values add no attribute. For example, a child title with text Help and no
      // title input sets title to Help, resolved as page-indirect text.
      if (valueFromInputs != null && valueFromInputs.length() > 0)
      {
        valueFromInputs = resolvePageIndirectReference(valueFromInputs, "String");

        element.setAttribute(name, valueFromInputs);
      }
    }
  }

  public static boolean tagDisplaysChildContent(String tagName)
  {
    // Null or empty names count as displaying content; the listed tags, matched
    // case-insensitively, do not.
    if (tagName == null || tagName.length() == 0) return true;

    boolean result = true;

    if (tagName.equalsIgnoreCase("INPUT")
      || tagName.equalsIgnoreCase("TEXTAREA")
      || tagName.equalsIgnoreCase("IMG")
      || tagName.equalsIgnoreCase("SELECT")
      || tagName.equalsIgnoreCase("BR")
      || tagName.equalsIgnoreCase("HR")
      || tagName.equalsIgnoreCase("APPLET"))
    {
      result = false;
    }

    return result;
  }

  public static void replaceElement(IXml element, IXml newNode)
  {
    IXml parent = element.getParentElement();
    // With no parent, the element itself stays and its children are replaced by newNode.
    if (parent != null)
    {
      parent.insertBefore(newNode, element);
      parent.removeChildElement(element);
    }
    else
    {
      element.removeChildren();
      element.addChildElement(newNode);
    }

  }

  public static void replaceElement(IXml element, List<IXml> newNodes)
  {
    IXml parent = element.getParentElement();
    if (parent != null)
    {
      // Each node is inserted before element, so the list order is kept in the tree.
      Iterator<IXml> i = newNodes.iterator();

      while (i.hasNext())
      {
        IXml newNode = i.next();
        parent.insertBefore(newNode, element);
      }

      parent.removeChildElement(element);
    }
    else
    {
      element.removeChildren();
      Iterator<IXml> i = newNodes.iterator();

      while (i.hasNext())
      {
        IXml newNode = i.next();
        element.addChildElement(newNode);
      }
    }

  }

  protected PageDomainObject getDomainObjectForBuilderCall(String pageName,
                                                           String builderId,
                                                           IXml node)
  {
    PageDomainObject res = null;

    // Finds the child of the page element created by the given builder
    // whose domain object holds the given node (reference equality).
    GenElement ge = genContext.getGenContainer().findSingleElement("WebApp:WebApp/Page:"
      + pageName);

    if (ge != null)
    {
      Collection genColl = ge.getChildElements(null);

      if (genColl != null)
      {
        Iterator i = genColl.iterator();
        while (i.hasNext())
        {
          GenElement tmpGenElement = (GenElement) i.next();

          if (tmpGenElement.getBuilderId().equals(builderId))
          {
            Object obj = tmpGenElement.getDomainObject();

            if (obj instanceof PageDomainObject)
            {
              PageDomainObject pdo = (PageDomainObject) obj;
              if (node == pdo.getControl())
              {
                res = pdo;
                break;
              }
            }
          }
        }
      }
    }

    // Null when the page element is absent, has no children, or no child from builderId holds this
    // exact node.
    return res;
  }

  private void initializePageLocationEntries()
  {
    // Runs only once, so the first snapshot is kept for the lifetime of this object.
    if (pageLocationEntries != null)
      return;

    this.pageLocationEntries = new HashSet<PageLocationEntry>();

    // A null pageLocation leaves the set empty.
    if (pageLocation != null)
    {
      Collection<PageLocationEntry> collection = pageLocation.getLocations();

      pageLocationEntries.addAll(collection);
    }
  }

  protected Collection<PageLocationEntry> getPageLocationEntries()
  {
    initializePageLocationEntries();

    // Returns a copy, so callers can change it without altering the cached snapshot.
    Collection<PageLocationEntry> collection = new HashSet<PageLocationEntry>();
    collection.addAll(pageLocationEntries);

    return collection;
  }
}
