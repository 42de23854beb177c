package com.valvatia.generation.implementation;

import com.valvatia.builders.webapp.pageautomation.AutomationHelper;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderInputDefinition;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenElement;
import com.valvatia.generation.ModifierBuilderInitializer;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.IXml;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.structures.PageDomainObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Copies information from a GenElement into a builder call's inputs, routed through
 * builderInputNameMap, which translates source keys to builder input names.
 */
public class ModifierBuilderInitializerBase
  implements ModifierBuilderInitializer {

  public static final String PAGELOCATION_BUILDERINPUT = "PageLocation";
  public static final String PAGE_BUILDERINPUT = "Page";
  public static final String PAGELOCATIONTYPE_BUILDERINPUT = "PageLocationType";
  public static final String PAGELOCATIONTYPE_IMPLICIT = "Implicit";

  public static final String MODIFIER_INITIALIZE_TRANSLATIONS =
    "ModifierInitializerTranslations";
  public static final String TO_ATTRIBUTE = "builderinput";
  public static final String FROM_ATTRIBUTE = "genelement";

  BuilderCall builderCall = null;
  GenElement genElement = null;
  public Object domainObject = null;
  // Be sure to call saveArgsCreateMap to set this up
  // and readTranslationsFromBDEF to read builder translations from bdef
  BuilderDef builderDef = null;
  BuilderInputs builderInputs = null;
  // builderInputNameMap maps what comes from the GenElement
  // to builder input names
  public Map<String, String> builderInputNameMap = new HashMap<String, String>();

  public void initializeBuilderInputs(
    BuilderCall builderCall, GenElement genElement) {

    // This must run first because it sets builderDef, which readTranslationsFromBDEF reads. The
    // translations are read afterwards so they overwrite the identity mappings it creates.
    saveArgsCreateMap(builderCall, genElement);
    readTranslationsFromBDEF();
    // The element's type is used as a map key. Its name is assigned only if that type maps to a
    // builder input, for example "[All Named Elements]" to "Control".
    setBuilderInput(genElement.getTypeForced(), 
      genElement.getName());

    // assign the Page and PageLocation inputs from the element's page and control
    extractPageLocationXml(genElement, true, true);
  }

  public boolean exclusivelySelects(
    BuilderCall builderCall, GenElement genElement) {

    boolean result = true;
    // Only the arguments are saved here; the name map is not rebuilt, and nothing is assigned to
    // the inputs.
    saveArguments(builderCall, genElement);
    IXml pl = extractPageLocationXml(genElement, false, false);
    // If no page location can be built, or the call's PageLocation is not XML, the element counts
    // as exclusively selected.
    if (pl != null) {
      Object plo = builderInputs.getObject(PAGELOCATION_BUILDERINPUT, null);
      if (plo instanceof IXml) {
        IXml bcPl = (IXml) plo;
        result = pl.equals(bcPl);
      }
    }
    return result;
  }
  
  /**
   * Checks whether the builder call selects exactly the given field,
   * either through "SingleField" or through a single-row "Fields" table.
   * @param builderCall
   * @param dObject
   * @return
   */
  public static boolean exclusivelySelectsField(
    BuilderCall builderCall, Object dObject) {

    boolean result = false;
    BuilderInputs inputs = builderCall.getBuilderInputs();
    String selector = inputs.getString("SingleField", null);
    // "SingleField" takes precedence over the "Fields" table.
    if (selector == null) {
      // fall back to a "Fields" table holding exactly one entry
      IXml selectorTable = inputs.getXml("Fields", null);
      if (selectorTable != null) {
        IXml child = selectorTable.getFirstChildElement();
        // The table is used only when it has exactly one row.
        if (child != null
          && child.getNextSiblingElement() == null) {
          selector = child.getText();
        }
      }
    }
    if (selector != null) {
      if (dObject instanceof PageDomainObject) {
        // A page domain object is compared through its deferred subscriber.
        dObject = ((PageDomainObject) dObject).getDeferredSubscriber();
      }
      if (dObject instanceof Element) {
        Element element = (Element) dObject;
        result = selector.equals(AutomationHelper.buildSelector(element));
      }
    }
    return result;
  }
  
  /**
   * To be used by type where data input "Fields" is in a table
   * @param builderCall
   * @param dObject
   * @return
   */
  public static boolean selectsField(
	      BuilderCall builderCall, Object dObject) {

	    boolean result = false;
	    BuilderInputs inputs = builderCall.getBuilderInputs();
	    String selector = null;
        IXml selectorTable = inputs.getXml("Fields", null);
        if (dObject instanceof PageDomainObject) {
          dObject = ((PageDomainObject) dObject).getDeferredSubscriber();
        }
        if (selectorTable != null && dObject instanceof Element) {
          IXml child = selectorTable.getFirstChildElement();
          // The next row is taken before comparing, and the loop stops at the first matching
          // selector.
          while (child != null && result == false) {
            selector = child.getText();
            child = child.getNextSiblingElement();
            if (selector != null) {
              Element element = (Element) dObject;
              result = selector.equals(AutomationHelper.buildSelector(element));
            }
          }
        }
	    return result;
	  }
  
  /***
   * override this method if the subclass is not storing the 
   * ModifierInitializerTranslations in the BDEF
   */
  protected void readTranslationsFromBDEF() {
    // default mappings, may be overridden by the translations in the bdef
    builderInputNameMap.put(
        "[Unassigned Elements]", "Control");
      // These defaults are set before the bdef entries, so bdef translations with the same key
      // replace them. Entries with an empty attribute are ignored.
      builderInputNameMap.put(
        "[All Named Elements]", "Control");
    
    IXml translations =
      builderDef.getBuilderDataXml(MODIFIER_INITIALIZE_TRANSLATIONS);
    if (translations != null) {
      for (IXml node = translations.getFirstChildElement();
        node != null;
        node = node.getNextSiblingElement()) {
        String from = node.getAttribute(FROM_ATTRIBUTE);
        String to = node.getAttribute(TO_ATTRIBUTE);
        if (from != null && from.length() != 0 &&
          to != null && to.length() != 0) {
          builderInputNameMap.put(from, to);
        }
      }
    }
  }

  protected IXml extractPageLocationXml(
    GenElement genElement, boolean assignPL, boolean assignPage) {
    return extractPageLocationXml(this,
    		domainObject, genElement, assignPL, assignPage);
  }
  /***
   * Builds the page location for the given domain object and optionally
   * assigns it (and the page) to the builder inputs of baseBuilder.
   * @param baseBuilder
   * @param dObject
   * @param genElement
   * @param assignPL
   * @param assignPage
   * @return
   */
  public static IXml extractPageLocationXml(ModifierBuilderInitializerBase baseBuilder,
		  Object dObject, GenElement genElement, boolean assignPL, boolean assignPage) {

	Object domainObject = dObject;
    IXml pl = null;
    Page page = null;
    IXml control = null;
    // Only page domain objects and elements give a page. For anything else, null is returned and
    // nothing is assigned.
    if (domainObject instanceof PageDomainObject) {
      PageDomainObject pdo = (PageDomainObject)domainObject;
      page = (Page)pdo.getWebAppObject();
      control = pdo.getWrappingNode();
    } else if (domainObject instanceof Element) {
      Element element = ((Element)domainObject);
      page = element.getPage();
      control = element.getWrappingNode();
    }
    if (page != null) {
      String controlName = "";
      String insertType = null;
      String newNodeName = null;
      if (assignPage && baseBuilder != null) {
        String pageName = page.getName();
        baseBuilder.setBuilderInput(PAGE_BUILDERINPUT, pageName);
        baseBuilder.setBuilderInput("PageName",
                                    pageName);
        
        // Fill in the Pages_For_Tabs data set input
        String tabs = "Pages_For_Tabs";
        // The tab data set is filled in only when the builder maps that input.
        if (baseBuilder.builderInputNameMap.get(tabs) != null) {
          IXml data = new TaggedData("Tab");
          IXml tData = data.addChildElement("PageTabs");
          tData.addChildWithText("Page", pageName);
          tData.addChildWithText("TabText", pageName);
          baseBuilder.setBuilderInput(tabs, data);
        }
      }
      if (control != null) {
        controlName = control.getAttribute("name");
        // A control without a name attribute yields an empty control name and no insert type.
        if (controlName == null) {
          controlName = "";
        }
        else {
          String controlTag = control.getName();
          // don't create PL if control is an empty span
          if (!controlTag.equalsIgnoreCase("span") || !isEmptyXml(control)) {
            
            // By default, insert after control
            newNodeName = controlName + "After";
            insertType = "After";
            
            if (controlTag.equalsIgnoreCase("HTMLWRAPPER")) {
              // look for a parent outside the HTML wrappers that is a TR
              IXml t = control;
              do {
                t = t.getParentElement();
              } while (t != null && t.getName().equalsIgnoreCase("HTMLWRAPPER"));
              if (t != null && t.getName().equalsIgnoreCase("tr")) {
                control = t;
                controlTag = control.getName();
              }
            }
            
            if (controlTag.equalsIgnoreCase("div") ||
                controlTag.equalsIgnoreCase("td")) {
              insertType = "InsideBottom";
            } else if (controlTag.equalsIgnoreCase("tr")) {
              // A row is located through its enclosing table. The table's name replaces the
              // control name, and without a named table the location falls back to the page alone.
              while (control != null && !control.getName().equalsIgnoreCase("table")) {
                control = control.getParentElement();
              }
              if (control == null) {
                // TR not in a table
                controlName = "";
                insertType = null;
                newNodeName = null;
              } else {
            	controlName = control.getAttribute("name");
            	if (controlName == null || controlName.length() == 0) {
                  // table not named
                  controlName = "";
                  insertType = null;
                  newNodeName = null;
                } 
              }
            }
          }
        }
      }
      
      // builder data may override the page location type
      if (baseBuilder != null && baseBuilder.builderDef != null) {
        String bData = baseBuilder.builderDef.getBuilderDataString(PAGELOCATION_BUILDERINPUT);
        if (bData != null) {
          // "onNamedTag" keeps the control name but drops the insert type and new node name.
          if ("onNamedTag".equalsIgnoreCase(bData)) {
            insertType = null;
            newNodeName = null;
          } else 
            if (PAGELOCATIONTYPE_IMPLICIT.equalsIgnoreCase(bData)) {
            // With assignPL set, an implicit location sets only the type input and returns null.
            // Without assignPL, the control-based defaults are still used.
            if (assignPL) {
              baseBuilder.setBuilderInput(PAGELOCATIONTYPE_BUILDERINPUT, PAGELOCATIONTYPE_IMPLICIT);
              return null;
            }
          } else {
            // a specific PL type, overriding control default
            insertType = bData;
            newNodeName = null;
          }
        }
      }
      pl = PageLocationConstructor.createBuilderInputValue(page.getName(),
          controlName, insertType, newNodeName);
      
      if (assignPL && baseBuilder != null) {
        baseBuilder.setBuilderInput(PAGELOCATION_BUILDERINPUT, pl);
      }
    }
    return pl;
  }
  
  /**
   * Return whether the xml is empty, as in it has no non-blank text and no child.
   * @param control
   * @return isEmpty
   */
  public static boolean isEmptyXml(
      IXml control) {
    
    String text = control.getText();
    // Text made only of whitespace counts as empty.
    if (text != null && text.trim().length() != 0) {
      return false;
    } 
    if (control.getFirstChildElement() != null) {
      return false;
    }
    return true;
  }
  
  public void setBuilderInput(String potentialBIName, Object value) {
    String builderInputName = builderInputNameMap.get(potentialBIName);
    // Values for names missing from the map are silently dropped.
    if (builderInputName != null) {
      builderInputs.setObject(builderInputName, value);
    }
  }
  
  protected void saveArgsCreateMap(
    BuilderCall builderCall, GenElement genElement) {

    saveArguments(builderCall, genElement);
    // map each builder input name to itself
    for (Iterator iter = builderDef.getInputDefinitons().iterator();
      iter.hasNext();) {
      BuilderInputDefinition biDef =
        (BuilderInputDefinition) iter.next();
      String name = biDef.getName();
      // Maps each builder input name to itself, so inputs can be set directly by their own names.
      builderInputNameMap.put(name, name);
    }
  }

  protected void saveArguments(BuilderCall builderCall, GenElement genElement) {
        this.builderCall = builderCall;
        this.genElement = genElement;
        // The domain object is refreshed from the element on every call.
        domainObject = genElement.getDomainObject();
        builderDef = builderCall.getBuilderDef();
        builderInputs = builderCall.getBuilderInputs();
    }
}
