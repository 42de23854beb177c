/*
 * Supports page automation over a web app: it finds content elements in the page-reference trees,
 * binds them to named nodes in page markup, and sets up their formatting, validation, labels and
 * templates. Elements are found either by locator strings such as "[page]a/b" (findElement and
 * buildSelector work in opposite directions) or by type names gathered with a ContentTreeWalker
 * across all page references. matchElementsToPage walks an element tree and calls assignNodes for
 * each element, which looks up the name and suffixed variants of it on the page. Static state
 * includes the reserved-word set and a label constructor that is loaded once; the instance holds
 * the design-time view of the web app.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.foundation.WebAppControlGenHandler;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.ContentTreeWalker;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.HTMLTemplate;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.builders.webapp.pageautomation.content.PageReference;
import com.valvatia.builders.webapp.pageautomation.content.WebAppPageGenerationAgent;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.ExemplarManager;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.webapp.DataDefinitionElement;
import com.valvatia.webapp.DataDefinitionManager;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.structures.PageImpl;
import com.valvatia.webapp.structures.WebAppImplDesignTime;
import com.valvatia.webapp.util.WebAppUIHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class AutomationHelper extends WebAppUIHelper 
{
   /**
    * Configuration key read through BSConfig that names the class setDefaultLabel should load as
    * its LabelConstructor.
    */
   private static final String DEFAULT_LABEL_CONSTRUCTOR = "valvatia.pageautomation.defaultLabelConstructor";
   /**
    * Configuration key; when it is false or absent, assignNodes puts the label text directly into
    * the matched label node.
    */
   private static final String USE_HTML_LABELS = "valvatia.pageautomation.useHTMLLabels";

   public static final String AUTOMATION_PROPERTY = "AutomationRootElement";
   /**
    * Set only when the web app given to the constructor is a WebAppImplDesignTime; the methods
    * that use it do nothing when it is null.
    */
   private WebAppImplDesignTime webAppDesignTime = null;

   public WebApp getWebApp()
   {
      return webApp;
   }

   public AutomationHelper(WebApp webApp)
   {
      super(webApp);
      if (webApp instanceof WebAppImplDesignTime)
         webAppDesignTime = (WebAppImplDesignTime)webApp;
   }

   //
   // Methods for dealing with page references
   //
   
   public static PageReference getPageReference(Page page)
   {
      // Returns null for a null page or for any page that is not a PageImpl, so callers must check
      // the result.
      PageReference result = null;
      if (page != null && page instanceof PageImpl)
         result = (PageReference)((PageImpl)page).getPageReference();
      return result;
   }
   
   public static boolean hasPageReference(Page page)
   {
      boolean result = false;
      if (page != null && page instanceof PageImpl)
         result = ((PageImpl)page).hasPageReference();
      return result;
   }
   
   public PageReference getPageReference(String pageName)
   {
      Page page = webApp.getPage(pageName);
      return getPageReference(page);
   }

   public Collection getPageReferences()
   {
      // Every page returned by the web app is cast to PageImpl, so this requires that all pages
      // are PageImpl instances. Pages without a page reference are skipped.
      ArrayList list = new ArrayList();
      Iterator iter = webApp.getPages();
      while ( iter.hasNext() )
      {
         PageImpl page = (PageImpl)iter.next();
         if ( page.hasPageReference() )
         {
            PageReference ref = this.getPageReference( page );
            if ( ref != null)
               list.add( ref );
         }           
      }      
      return list;
   }

   public void releasePageReferences()
   {
   }
   
   public Collection getPageReferenceNames()
   {
      // Keeps the order of getPageReferences; a name can appear more than once if several
      // references share it.
      Collection result = new ArrayList();
      Collection coll = getPageReferences();
      Iterator iter = coll.iterator();
      while ( iter.hasNext() )
      {
         PageReference ref = (PageReference)iter.next();
         result.add(ref.getName());
      }
      return result;
   }
   
   public void addPageReference(Page page, PageReference ref, GenContext genContext)
   {
      // Always throws; page references can be read here but not added.
      throw new UnsupportedOperationException(Res.getString("AutomationHelper.0"));
   }
   
   //
   // Methods to get information from the page references
   // 
	
   public Collection getTypeNames()
   {
      return getTypeNames(false);
   }
	
   public Collection getTypeNames(boolean containersOnly)
   {
      // Assemble set of plausible type names
      Set result = new TreeSet();
      ContentTreeWalker walker = new ContentTreeWalker(getPageReferences());
      while ( walker.hasNext() )
      {
         Element element = walker.next();
         if (containersOnly && ! (element instanceof Container) )
            continue;
         String type = element.getType();
         if (type != null)
            result.add(type);
      } 
      return result;      
   }
	
   //
   // Support for named element in IXmL
   //

   public static IXml findNamedElementOnPage(Page page, String elementName)
   {
      IXml contents = page.getContents();
      
      // Names listed in the page's blocked-names property are never matched.
      Set blockedNames = (Set)page.getProperty("PageAutomation_BlockedNames");
      return findNamedElementInIXml(contents, elementName, blockedNames);
   }
	
   public static IXml findNamedElementInIXml(IXml ixml, String elementName)
   {
      return findNamedElementInIXml( ixml, elementName, null );   
   }

   public static IXml findNamedElementInIXml(IXml ixml, String elementName, Set blockedNames)
   {
      IXml result = null;
      // A blocked name returns null at once, even when a node with that name or id exists.
      if (blockedNames != null && blockedNames.contains(elementName))
         return result;
         
      // Walks the nodes in the walker's order and stops at the first whose "name" or "id"
      // attribute equals elementName exactly. If the walk ends without a match, getNext has
      // returned null, so the result is null.
      XmlTreeWalker tw = new XmlTreeWalker(ixml);
      while ( (result = tw.getNext()) != null )
      {
         String name = result.getAttribute("name");
         if ( name != null && name.equals(elementName) )
            break;
         else
         {
            // Also match on the "id" attribute
            String id = result.getAttribute("id");
            if (id != null && id.equals(elementName) )
               break;
         }   
      }
      return result;      	
   }
		
   public List getAllFields(boolean containersOnly)
   {
      List result = new ArrayList();
      Collection pageRefs = getPageReferences();
      Iterator iter = pageRefs.iterator();
      while ( iter.hasNext() )
      {
         PageReference ref = (PageReference)iter.next();
         // Each page reference appends its own element names to the shared list, starting with an
         // empty prefix.
         ref.addElementNames(result, "", containersOnly);
      } 
      return result;
   }

   public Collection findElementsFromStandardInputs(BuilderInputs builderInputs, Collection warnings)
   {
      IXml locations = null;
      IXml types = null;
      // A selector of "Name" reads only Fields and "Type" reads only FieldTypes; any other value
      // reads both inputs.
      String selector = builderInputs.getString("FieldSelector", "Name");
      if (selector.equals("Name"))
      {
         locations = builderInputs.getXml("Fields", null);
      }
      else if (selector.equals("Type"))
      {
         types = builderInputs.getXml("FieldTypes", null);
      }
      else // Both
      {
         locations = builderInputs.getXml("Fields", null);
         types = builderInputs.getXml("FieldTypes", null);
      }
      
      Collection elements = null;
      // SingleField is used only when neither Fields nor FieldTypes gave XML, so it never adds to
      // a list-based selection.
      if (locations != null || types != null)
         elements = this.findElements(locations, types, warnings);
      else
      {
         // Process the single field input
         String single = builderInputs.getString("SingleField", null);
         if (single != null)
         {
            Element element = this.findElement(single);
            if (element != null)
            {
               elements = new HashSet();
               elements.add(element);
            }
         }   
      }
      if (elements == null)
         elements = Collections.EMPTY_SET;
      return elements;
   }
	
   public Collection findElements(IXml locatorSet, IXml typeSet, Collection warnings)
   {
      // A HashSet ensures that an element selected both by locator and by type appears only once.
      Collection result = new HashSet();
      if (locatorSet != null)
      {
         IXml node = locatorSet.getFirstChildElement();
         while (node != null)
         {
            // Each child's text is one locator such as "[Home]Customer/Name"; warnings is
            // optional, and passing null suppresses both the hidden-element and not-found
            // messages.
            String locator = node.getText();
            Element element = findElement(locator);
            if (element != null)
            {
               result.add(element);
               if (warnings != null)
               {
                  String msg = checkIfElementHidden(element, locator);
                  if (msg != null)
                     warnings.add(msg);
               }
            }
            else if (warnings != null)
            {
               // Warn, can't find element specified by locator    
               String warning = StringUtil.printf(Res.getString("Field_selector_error"), locator);
               warnings.add(warning);
            }
            node = node.getNextSiblingElement(); 
         }
      }

      if ( typeSet != null)
      {
         // Collect up the set of requested types for a later test
         Set types = new HashSet();
         IXml node = typeSet.getFirstChildElement();
         while (node != null)
         {
            types.add(node.getText());
            node = node.getNextSiblingElement();
         } 
         
         // An empty FieldTypes element selects nothing by type.
         if (types.size() > 0)
         {
            // Now visit each element and see if its type matches
            // one of the requested types
            ContentTreeWalker tw = new ContentTreeWalker(getPageReferences());
            // Starts at the walker's current element rather than calling next first, then advances
            // until next returns null. Types are compared as exact strings.
            Element element = tw.getCurrent();
            while ( element != null)
            {
               String type = element.getType();
               if (types.contains(type))
                  result.add(element);
               element = tw.next();
            }
         }
      }
      return result;
   }
	
   public static String checkIfElementHidden(Element element, String locator)
   {
      // Check for element or ancestor being hidden
      String msg = null;
      // Climbs from the element through its ancestors and stops at the first one that is directly
      // hidden. The message tells whether the element itself or an ancestor caused it; null means
      // nothing on the chain is hidden.
      Element current = element;
      while (current != null)
      {
         if ( ! current.isDirectlyHidden() )
            current = current.getParent();
         else
         {
            if ( current == element )
               msg = StringUtil.printf(Res.getString("AutomationHelper.The_locator___{0}___selects_a_node_that_is_hidden._7"), locator);
            else
               msg = StringUtil.printf(Res.getString("AutomationHelper.The_locator___{0}___selects_a_node_that_is_hidden_because_its_ancestor___{1}___is_hidden._8"), locator, current.getName());    
            break;
         }
      }
      return msg;
   }

   public Element findElement(String locator)
   {
      Element result = null;
      // Only locators that begin with '[' are accepted; null, empty or unbracketed strings return
      // null.
      if (locator == null || locator.length() == 0 || ! locator.startsWith("["))
         return null;
      
      // Find page reference ( locator is of the form [pagename]name/name/name )   
      int pos = locator.indexOf(']');
      if (pos == -1)
         return null; // '[' specified but no 'matching' ']' found

      // For "[Home]Customer/Name" pos is 5, pageName is "Home" and the remaining locator is
      // "Customer/Name".
      String pageName = locator.substring(1,pos);
      locator = locator.substring(pos + 1);
      
      PageReference ref = getPageReference(pageName);
      if (ref != null)
      {
         // Try using supplied locator string as a path into tree
         // ( in other words, the elements starting with the
         //   page and continuing without a break upto the
         //   last token in the locator string) 
         String[] tokens= StringUtil.tokenize(locator, "/", false);
 
         // The path starts at the page reference itself, so "[Home]" with no tokens returns the
         // reference. "Customer/Name" looks up the child "Customer", then its child "Name".
         result = ref;
         for (int i=0; result != null && i < tokens.length; i++)
            result = result.findChild(tokens[i]);
         
         // If any step of the path fails, the whole tree is searched for the first element named
         // after the last token, so "[Home]X/Name" can still find a "Name" that is not under "X".
         if (result == null)
         {
            // Ok, that didn't work.  Last ditch, just search 
            // the tree for the last token in the string.
            String lastToken = tokens[tokens.length - 1];
            ContentTreeWalker tw = new ContentTreeWalker(ref);
            while (tw.hasNext())
            {
               Element element = tw.next();
               if (element.getName().equals(lastToken))
                  {
                     result = element;
                     break;
                  }
            }
         }
      }
      return result;
   }

   public String getPageName(String locator)
   {
      // Parses the page name in the same way as findElement but does not check that the page
      // exists.
      if (locator == null || locator.length() == 0 || ! locator.startsWith("["))
         return null;
      
      // Find page reference ( locator is of the form [pagename]name/name/name )   
      int pos = locator.indexOf(']');
      if (pos == -1)
         return null; // '[' specified but no 'matching' ']' found

      return locator.substring(1,pos);
   }
	   
   /**
    * Recurses to the root and builds the inverse of findElement's path. A root gives "[Home]", its
    * child "Customer" gives "[Home]Customer" with no slash because the prefix ends in ']', and a
    * grandchild gives "[Home]Customer/Name".
    */
   public static String buildSelector(Element element)
   {
      String result = null;
      if (element != null)
      {
         Element parent = element.getParent();
         if (parent == null)
            result = StringUtil.strcat("[", element.getPage().getName(), "]" );
         else
         {
            result = buildSelector(parent);
            if (result.charAt(result.length() - 1) != ']')
               result = result + "/";
            result = result + element.getName();             
         }
      }
      return result;
   }
   
   // Code for adding type info to a leaf node
   public static void addTypeInfoToLeaf(Leaf leaf, String type, boolean inferTypeValidationFromSchema)
   {
      // Maps schema type names to formatter expressions. For example, "date" gives "Date Only" for
      // both formatting and validation. Integer-like names, including "decimal", validate as
      // "integer" with no format, and names not listed keep "String" validation with no format.
      String formatExpr = null;
      String validateExpr = "String";
      if (type == null || type.equals("string"))
         validateExpr = "String";  // back to builder format
      else if (type.equals("dateTime"))
      {
         validateExpr = "DateTime";
         formatExpr = "DateTime";
      }
      else if (type.equals("date"))
      {
         validateExpr = "Date Only";
         formatExpr = "Date Only";
      }
      else if (type.equals("time"))
      {
         validateExpr = "Time Only";
         formatExpr = "Time Only";
      }
      else if (type.equals("integer") || type.equals("int") || type.equals("byte") || type.equals("long") || type.equals("decimal") || type.equals("short"))
         validateExpr = "integer";
      else if (type.equals("boolean"))
      {
         validateExpr = "Boolean";
         formatExpr = "Boolean";
      }
      else if (type.equals("float") || type.equals("double"))
         validateExpr = "Floating Point Number";
      
      // When schema inference is off, every type validates as a plain string, but the format
      // chosen above is kept.
      if ( ! inferTypeValidationFromSchema )
         validateExpr = "String";
       
      // Leaf-specific cases
      if ( leaf.getFormatterVariable() != null )
         formatExpr = null;  // Formatter variable use and get/putFormattedValue use are mutually exclusive
      if ( leaf.getValidateVariable() != null )
         validateExpr = null; // Validate variable use and get/putValidatedValue use are mutually exclusive
      // The translate expression follows the format expression unless the leaf has its own
      // translate variable.
      String translateExpr = formatExpr;
      if ( leaf.getTranslateVariable() != null )
         translateExpr = null;

      // Special case - don't need to add strings
      // for strings that aren't required
      if ("String".equals(validateExpr) && ! leaf.getIsRequired())
         validateExpr = null;

      leaf.setFormatterInfo("com.valvatia.builders.webapp.pageautomation.StandardFormatter",
                             formatExpr,
                             translateExpr,
                             validateExpr);

      // Pre-create a data definition for the leaf.   
      WebApp webApp = leaf.getWebApp();
      DataDefinitionManager mgr = webApp.getDataDefinitionManager();
      if (mgr != null)
         mgr.updateDataDefinitionByType(leaf);
   }

   public static void matchElementsToPage(Element root)
   {
      matchElementsToPage( root, null, false);
   }
   
   public static void matchElementsToPage(Element root, boolean bFixup)
   {
      matchElementsToPage( root, null, bFixup);
   }
   
   /**
    * Visits the root first, then every element returned by the walker's next until it returns
    * null.
    */
   public static void matchElementsToPage(Element root, PropertySet propertySet, boolean bFixup)
   {
      ContentTreeWalker tw = new ContentTreeWalker(root);
      Page page = root.getPage();
      // Elements that already have a primary node only get their label node assigned.
      for ( Element element = root; element != null; element = tw.next() )
      {         
         // An element that already has a node only gets its label node assigned; propertySet is
         // applied only to elements whose primary node is searched for.
         boolean findPrimaryNode = (element.getNode() == null);
         assignNodes(element, page, element.getName(), ! findPrimaryNode, propertySet, bFixup);
      }
   }
   
   public static void matchElementsToPage(Element root, PropertySet propertySet)
   {
      matchElementsToPage(root, propertySet, false);
   }

   /**
    * For an element named "Phone", the lookups in order are "Phone", then "Phone_Table"
    * (containers only) and "Phone_GroupContainer" if nothing was found, then "Phone_Repeat"
    * (containers), and for the label "Phonelabel" and then "PhoneHeader". Each lookup is checked
    * separately against the page's blocked names.
    */
   private static void assignNodes(Element element, Page page, String name, boolean labelOnly, PropertySet propertySet, boolean bFixup)
   {
      // Use the leaf's alternate match name, if the match name is different from the element's name
      if (element instanceof Leaf)
      {
         Leaf leaf = (Leaf)element;
         String match = leaf.getAlternatePageMatch();
         // A non-empty alternate match replaces the name for every lookup below, including the
         // suffixed ones.
         if (match != null && match.length() != 0)
            name = match;
      }

      if (! labelOnly)
      {
         // Cache primary match
         IXml pageElement = findNamedElementOnPage(page, name);
         // The node is set even when the lookup returned null, which clears any earlier binding
         // before the fallbacks are tried.
         element.setNode(pageElement);
         if (propertySet != null)
            element.putLocalProperty(propertySet.key, propertySet.value);
      
         if (pageElement != null)
         {
            // Was there a "Generate Labels Assigned" message?
            // If so, it means we tried to generate labels for an element
            // that can't because at the time it was created we didn't appear to have any
            BuilderCall bc = (BuilderCall)element.getProperty("Generate Labels Assigned");
            if (bc != null)
               bc.addMessage(BuilderCall.SEVERITY_WARNING, DataFieldDefinitionBuilder.INAPPROPRIATE_GENLABEL);

            // Was there a "Container Direction Assigned" message?
            // If so, it means we tried to assign a direction to the wrong kind
            // of element.
            bc = (BuilderCall)element.getProperty("Container Direction Assigned");
            if (bc != null)
               bc.addMessage(BuilderCall.SEVERITY_WARNING, DataFieldDefinitionBuilder.INAPPROPRIATE_CONTDIR);
         }
         else
         {
            // For a container, if we couldn't find a primary match look for a table.
            // If that fails, try looking for a "group" 
            if (element instanceof com.valvatia.builders.webapp.pageautomation.content.Container)
               pageElement = findNamedElementOnPage(page, name + "_Table");
            // Non-container elements reach this step too, since pageElement is still null for
            // them.
            if (pageElement == null )
               pageElement = findNamedElementOnPage(page, name + "_GroupContainer");
            if (pageElement != null)
               element.setNode(pageElement);
         }
            
         // Assign repeat nodes (for containers)
         if (element instanceof Container)
         {
            Container container = (Container)element;
            // A repeat node is looked up under the original name, not under the "_Table" or
            // "_GroupContainer" name used as a fallback.
            IXml repeatNode = findNamedElementOnPage(page, name + "_Repeat");
            if (repeatNode != null)
               container.setChildrenRepeatNode(repeatNode);
         }
      }

      // Look for secondary node that acts as label or 
      // error marker or something like that.
      IXml labelNode = findNamedElementOnPage(page, name + "label");
      // The "label" suffix is lower case and comes before "Header"; the first one found wins.
      if (labelNode == null)
         labelNode = findNamedElementOnPage(page, name + "Header");
      if (labelNode != null)
      {
         element.setLabelNode(labelNode);
         // Now that we've attached a label to the element, unless our config
         // tells us to use HTML labels, put the label text directly into the node.
         if (!BSConfig.getPropertyBoolean(USE_HTML_LABELS, false))
            element.insertLabelText();
      }
         
      // For leaves, fix up the bound node if required
      if (bFixup && element instanceof Leaf)
      {
         Leaf leaf = (Leaf)element;
         leaf.fixupNode();
      }
   }

   public static void assignNodes(Element element, Page page, String name, boolean labelOnly)
   {
      assignNodes(element, page, name, labelOnly, null, false);
   }
   
   // 
   // Builder Call support methods
   //

   public String setActiveBuilderCall(String builderCallID)
   {
      // Unsupported: only reports an error
      Exception ex = new Exception(Res.getString("AutomationHelper.1"));
      ex.printStackTrace();
      return null;
   }

   public BuilderCall setActiveBuilderCall(BuilderCall builderCall)
   {
      BuilderCall result = null;
      // Returns null without changing anything when the web app is not design time; otherwise it
      // returns whatever setBuilderCall returns.
      if (webAppDesignTime != null)
         result = webAppDesignTime.setBuilderCall(builderCall);
      return result;
   }

   public void addPageControlGenElement(Element element, IXml node)
   {
      // Control-generation elements are recorded only at design time.
      if (webAppDesignTime == null)
         return;

      BuilderCall builderCall = element.getBuilderCall();
      Page page = element.getPage();
      String name = element.getName();
      WebAppControlGenHandler.addPageControlGenElement(webAppDesignTime, builderCall, page, name, node, false);
   }

   //
   // Utilities for creating PageReferences
   //
   
   public static HTMLTemplate openTemplateFile(String templateFile, GenContext genContext)
   {
      HTMLTemplate result = null;
      // A null or empty file name returns null and reports nothing. A template that fails to load
      // also returns null, with its error added to the current builder call.
      if (templateFile != null && templateFile.length() != 0)
      {
         result = new HTMLTemplate(genContext);
         String errorMessage = result.setTemplate(templateFile);      
         if (errorMessage != null && errorMessage.length() != 0)
         {
            BuilderCall builderCall = genContext.getCurrentBuilderCall();
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, errorMessage);
            result = null;
         }
      }
      return result;
   }

   public static boolean addTemplateInfoToElement(DataDefinitionElement element, HTMLTemplate htmlTemplate, GenContext genContext)
   {
      // Returns false without changing anything when either the template or the element is null.
      boolean result = (htmlTemplate != null && element != null);
      if (result)
      {
         element.putBothProperties("HTMLTemplate", htmlTemplate);
         // if there's no PageGenerator already in place then add one
         if (element.getProperty("PageGenerator") == null)
         {
            WebAppPageGenerationAgent pga = new WebAppPageGenerationAgent();
            pga.setIsDesignTime(genContext.isDesignTime());
            element.putBothProperties("PageGenerator", pga);
         }
      }
         
      return result;
   }

   public static boolean addTemplateInfoToElement(DataDefinitionElement element, String templateFile, GenContext genContext)
   {
      // There's an unfortunate issue here - when things go wrong we don't differentiate
      // between a null template file and a template file that caused an error.  Unlikely to be an
      // issue though.
      HTMLTemplate htmlTemplate = openTemplateFile(templateFile, genContext);
      return addTemplateInfoToElement(element, htmlTemplate, genContext);
   }
   
   // PropertySet is a simple helper class whose instances can be passed as
   // an argument to matchElementsToPage to set a single property value on every
   // node.
   
   public static class PropertySet
   {
      public String key;
      public Object value;
      
      public PropertySet(String key, Object value) 
      {
         this.key = key;
         this.value = value;
      }
   }

   /**
    * Filled once by the static initializer below; every entry is lower case so that
    * checkReservedName can compare names without regard to case.
    */
   static private Set reservedWords = null;
	   
   static
   {
      {
         Set words = new HashSet();
		words.add("abstract");
		words.add("continue");
		words.add("for");
		words.add("new");
		words.add("switch");
		words.add("assert");

		words.add("default");
		words.add("goto");
		words.add("package");
		words.add("synchronized");
		words.add("boolean");
		words.add("do");

		words.add("if");
		words.add("private");
		words.add("this");
		words.add("break");
		words.add("double");

		words.add("implements");
		words.add("protected");
		words.add("throw");
		words.add("byte");
		words.add("else");

		words.add("import");
		words.add("public");
		words.add("throws");
		words.add("case");
		words.add("enum");
		words.add("instanceof");
		words.add("return");
		words.add("transient");
		words.add("catch");

		words.add("extends");
		words.add("int");
		words.add("short");
		words.add("try");
		words.add("char");
		words.add("final");
		words.add("interface");
		words.add("static");
		words.add("void");
		words.add("class");
		words.add("finally");
		words.add("long");
		words.add("strictfp");
		words.add("volatile");
		words.add("const");
		words.add("float");
		words.add("native");
		words.add("super");
		words.add("while");
         words.add("submit");
         
         // jsp keywords
         words.add("action");
         words.add("input");
         words.add("target");
         words.add("request");
         words.add("response");
         words.add("out");
         words.add("session");
         words.add("application");
         words.add("config");         
         words.add("pagecontext");
         words.add("page");
         
         words.add("str");
         
         // internal-to-wa internals
         words.add("performvalidation");
         words.add("variables");
         words.add("webappaccess");
         words.add("formatter");
         words.add("errors");
         reservedWords = words;
      }
   }
   
   public static String checkReservedName(String name, BuilderCall builderCall)
   {
      // The name is lowercased before the lookup, so "Session" matches "session" and becomes
      // "Session1". Only one "1" is appended. The warning is added only when a builder call is
      // given.
      String lName = name.toLowerCase();
      if (reservedWords.contains(lName))
      {
         String oldName = name;
         name = name + "1";
         
         if (builderCall != null)
         {
            String msg = StringUtil.printf(Res.getString("DataPageBuilder.The_element_name___{0}___is_a_reserved_word.__Changing_it_to_be___{1}.__125"),oldName, name);
            builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
         }
      }
      return name;
   }
   

   /**
    * Both fields are static and shared by all callers; labelConstructorClass is set to "" when the
    * configuration key is absent, which keeps the lookup from running again.
    */
   private static LabelConstructor labelConstructor = null;
   private static String labelConstructorClass = null;
   
   public static void setDefaultLabel(Element element, String name)
   {
      // The class is loaded at most once. If it cannot be created or is not a LabelConstructor,
      // labelConstructor stays null while labelConstructorClass is non-null, so no default labels
      // are set and no further attempt is made.
      if (labelConstructor == null && labelConstructorClass == null)
      {
         labelConstructorClass = BSConfig.getProperty(DEFAULT_LABEL_CONSTRUCTOR);
         if (labelConstructorClass == null)
            labelConstructorClass = "";
         else
         {
            Object instance = ExemplarManager.getClassInstance(labelConstructorClass);
            if (instance instanceof LabelConstructor)
               labelConstructor = (LabelConstructor)instance;
         }
      }
         
      if (labelConstructor != null)
      {
         String oldDefaultLabel = element.getDefaultLabel();
         
         name = labelConstructor.makeDefaultLabel(name);         
         // The label is written only when it changes, and the earlier default is kept under
         // "OldDefaultLabel".
         if (! name.equals(oldDefaultLabel))
         {
            element.setDefaultLabel(name);
            element.putLocalProperty("OldDefaultLabel", oldDefaultLabel);
         }
      }
   }

   public static boolean leafIsInTable(Leaf leaf)
   {
      boolean result = false;
      // Only the parent and grandparent are checked for display mode 3; ancestors further up are
      // not considered.
      Container parent = leaf.getParent();
      if (parent != null)
      {
	 if (parent.getDisplayMode() == 3)
            result = true;
         else
         {
            parent = parent.getParent();
            if (parent != null && parent.getDisplayMode() == 3)
	       result = true;
         }
      }
      return result;
   }
   
   public static boolean checkIfRepeats(Element element)
   {
      // Find out if any element from this one up its ancestor chain is a repeat group.
      while (element != null)
      {
         if (element.getIsRepeated())
            return true;
         element = element.getParent();
      }
      return false;
   }
}
