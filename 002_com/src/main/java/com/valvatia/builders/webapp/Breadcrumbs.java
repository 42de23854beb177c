/*
 * Generates breadcrumb navigation for a web application at build time by calling other builders
 * and adding generated methods and variables. doBuilderCall reads the inputs into fields and, in
 * the fixed style, stops early when no Breadcrumbs list is given. Otherwise it imports a base HTML
 * page that holds the breadcrumb elements and then takes one of two paths. The fixed style turns
 * the level list into an XML page-data variable, inserts the breadcrumb page on each listed page,
 * repeats the item over that data and generates methods whose step state drives visibility
 * setters. The dynamic style inserts the page everywhere and hands the crumbs to a linked
 * BreadcrumbsAssistant fed by a data provider. Most values pass between steps through instance
 * fields, so the order of calls inside doBuilderCall matters.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.AttributeSetter;
import com.valvatia.builders.webapp.api.Breadcrumbs2;
import com.valvatia.builders.webapp.api.EventHandler;
import com.valvatia.builders.webapp.api.ImportedPage;
import com.valvatia.builders.webapp.api.InsertedPage;
import com.valvatia.builders.webapp.api.Link;
import com.valvatia.builders.webapp.api.LinkedJavaObject;
import com.valvatia.builders.webapp.api.RepeatedRegion;
import com.valvatia.builders.webapp.api.StyleSheet;
import com.valvatia.builders.webapp.api.Text;
import com.valvatia.builders.webapp.api.VisibilitySetter;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.BreadcrumbsAssistant;
import com.valvatia.builders.webapp.methods.BreadcrumbsDataProvider;
import com.valvatia.builders.webapp.methods.BuilderHelperUtil;
import com.valvatia.builders.webapp.methods.DefaultBreadcrumbsDataProvider;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This builder builds breadcrumbs according to the inputs passed to it.
 *   Name --
 * Used to uniquely identify this instance of the builder.
 *   PreparePageMethod --
 * Method passed to the breadcrumbs data provider.
 *   GetTextMethod --
 * Method that the generated code can use to find text based on a string tag.
 *   Breadcrumbs --
 * The list of levels. Each level has:
 *   Level -- page identifier,
 *   ActionToCall -- the model action associated with the level,
 *   BreadcrumbText -- the text displayed in the breadcrumb,
 *   PageDisplayMode -- how the breadcrumb is displayed.
 *   TagOnPages --
 * The name of the tag on the pages where the breadcrumbs are inserted.
 *   BreadcrumbsSeparator --
 * The separator between breadcrumbs.
 *   BreadcrumbsPrefixText --
 * The static text that precedes the first breadcrumb.
 *   BaseHTMLPage --
 * URL of the base page holding the breadcrumbs elements.
 *   BreadcrumbsStylesheet --
 * URL of the stylesheet for the breadcrumbs.
 *   StyleClass --
 * CSS class for the breadcrumb items.
 *   SeparatorStyleClass --
 * CSS class for the breadcrumbs separator.
 *   TitleTextStyleClass --
 * CSS class for the breadcrumbs prefix text.
 *   DataProvider / UseEmptyConstructor --
 * The data provider class used in the dynamic style and whether it is
 * created with its empty constructor.
 *   AutomaticReferences --
 * Whether the pages listed in PagesParticipating are handled automatically.
 *   PagesParticipating --
 * Lists the pages that take part in the breadcrumbs.
 *   Page --
 * The name of the page.
 *   Selector --
 * If supplied, used by the generated code to identify the breadcrumb
 * when the user clicks the link; otherwise the page name is used.
 *   Readable --
 * If supplied, the text shown for the breadcrumb of this page.
 */
public class Breadcrumbs implements WebAppBuilder {
   /**
    *     Inputs for the builder.
    */
   private static final String CONTROL_STYLE="ControlStyle";
   /**
    * Compared without regard to case against the ControlStyle builder data; any other value,
    * including null, selects the fixed style.
    */
   private static final String CONTROL_STYLE_DYNAMIC = "Dynamic";
   
   /**
    * Suffixes appended to the Name input to derive object names; for Name "nav" the breadcrumb
    * page is "nav_breadcrumbsPage" and the fixed-style loop variable is "navBreadcrumbLoopVar".
    */
   private static final String BREADCRUMBS_PAGE_SUFFIX = "_breadcrumbsPage";
   private static final String BREADCRUMB_COUNTER_VAR_SUFFIX = "BreadcrumbCounterVar";
   private static final String BREADCRUMB_LOOP_VAR_SUFFIX = "BreadcrumbLoopVar";
   private static final String BREADCRUMBS_ASST_SUFFIX = "_breadcrumbsAsst";
   
   /**
    * Element names looked up by NameSearch on the imported base page; the text, link, repeat,
    * attribute and visibility builders below target the breadcrumb page through these names.
    */
   private static final String BREADCRUMBS_SEPARATOR_TEXT = "BreadcrumbsSeparatorText";
   private static final String BREADCRUMBS_ITEM = "BreadcrumbsItem";
   private static final String BREADCRUMBS_ITEM_TEXT = "BreadcrumbsItemText";
   private static final String BREADCRUMBS_ITEM_LINK = "BreadcrumbsItemLink";
   private	static final String  BREADCRUMBS_ITEM_REPEAT="BreadcrumbsItemRepeat";
   private static final String BREADCRUMBS_TITLE_TEXT = "BreadcrumbsTitleText";
   private static final String BREADCRUMBS_FINAL_ITEM_TEXT = "BreadcrumbsFinalItemText";
   
   /**
    * Parallel lists filled in processFixedArrayStyle, where index i holds the Level and
    * PageDisplayMode of the same crumb; later loops treat pages.size() as the number of usable
    * crumbs.
    */
   private ArrayList pages; 
   private ArrayList pageDisplayMode;
   
   /**
    * Saved by doBuilderCall so that every helper method can construct sub-builders from
    * builderCall and genContext without receiving them as arguments.
    */
   private GenContext genContext;
   private WebApp webApp;
   private BuilderCall builderCall;
   
   private String  name;
   private String  LevelDefinitionSource;
   private IXml Breadcrumbs;
   private String  BreadcrumbsSeparator;
   private String  BreadcrumbsPrefixText;
   private String  BaseHTMLPage;
   private String         BreadcrumbsStylesheet;
   private String         StyleClass;
   private String         SeparatorStyleClass;
   private String         TitleTextStyleClass;
   private IXml BreadcrumbXMLData;
   private String LevelID;
   private String LevelText;
   private String BreadcrumbsLinkAction;
   private IXml InputMappings;
   private String LocationForBreadcrumbs;
   private String  TagOnPages;
   private String controlStyle;
   private String preparePageMethod;
   /**
    * getTextMethod starts as the GetTextMethod input and may be replaced by a generated method
    * name in supportAutomaticProcessing; userGetTextMethod keeps the input so that the generated
    * method can fall back to it.
    */
   private String getTextMethod,userGetTextMethod;
   private String breadcrumbsPageName;
   private String dataProvider;
   /**
    * emptyConstructor can be true only when a custom DataProvider is named and UseEmptyConstructor
    * is set; automatic mirrors the AutomaticReferences input.
    */
   private boolean emptyConstructor, automatic;
   /**
    * Read only when automatic is true and left null otherwise, which makes the dynamic style skip
    * automatic processing.
    */
   private IXml pagesParticipating = null;
   
   private BuilderHelperUtil builderHelper;
   
   /**
    * Child element names of each Breadcrumb entry in the Breadcrumbs input; processFixedArrayStyle
    * reads the same names as string literals.
    */
   public interface Constants extends com.valvatia.builders.webapp.api.Breadcrumbs.BuilderStaticValues{
     String Level = "Level";
     String ActionToCall="ActionToCall";
     String BreadcrumbText = "BreadcrumbText";
     String PageDisplayMode = "PageDisplayMode";
   }
   public static interface Constants2 extends Breadcrumbs2.BuilderStaticValues {}
   
   /**
    * doBuilderCall()
    *      This is the builder starting point. It reads the builder inputs
    *  and generates the breadcrumbs in the fixed or the dynamic style.
    *
    * @param genContext -- the generation context
    * @param webApp -- the webapp being generated
    * @param builderCall -- this object represents the builder we are creating 
    *                       and provides access to builder inputs.
    * @param builderInputs -- this object provides access to the inputs for the 
    *                         builder
    */
   @Override
   public void doBuilderCall(
      GenContext genContext,
      WebApp webApp,
      BuilderCall builderCall,
      BuilderInputs builderInputs)
      {
      // Stored first because every helper called below builds its sub-builders from these fields.
      this.builderCall = builderCall;   
      this.webApp = webApp;
      this.genContext = genContext;
      // read in the builder inputs
      name = builderInputs.getString("Name", null);
      // The style comes from the builder definition's data, not from this call's inputs, so all
      // calls of one builder definition share a style.
      controlStyle = builderCall.getBuilderDef().getBuilderDataString(CONTROL_STYLE);

      preparePageMethod = builderInputs.getString("PreparePageMethod", null);
      getTextMethod = builderInputs.getString("GetTextMethod", null);
      userGetTextMethod = getTextMethod;
      LevelDefinitionSource= "ListOfLevels";
      Breadcrumbs = builderInputs.getXml("Breadcrumbs", null);
      TagOnPages = builderInputs.getString("TagOnPages", null);
      BreadcrumbsSeparator = 
         builderInputs.getString("BreadcrumbsSeparator", null);
      BreadcrumbsPrefixText = 
         builderInputs.getString("BreadcrumbsPrefixText", null);
         
      BaseHTMLPage = 
         builderInputs.getString("BaseHTMLPage", null);
         
      BreadcrumbsStylesheet = builderInputs.getString("BreadcrumbsStylesheet", null);
      StyleClass = builderInputs.getString("StyleClass", null);
      SeparatorStyleClass = builderInputs.getString("SeparatorStyleClass", null);
      TitleTextStyleClass = builderInputs.getString("TitleTextStyleClass", null);
      dataProvider = builderInputs.getString("DataProvider", null);
      // A missing or empty DataProvider falls back to the default provider, which is always
      // created through the two-argument constructor whatever UseEmptyConstructor says.
      if (dataProvider == null || dataProvider.length() == 0) {
         dataProvider = DefaultBreadcrumbsDataProvider.class.getName();
         emptyConstructor = false;
      }
      else
         emptyConstructor = builderInputs.getBoolean("UseEmptyConstructor", false);
      
      breadcrumbsPageName = name + BREADCRUMBS_PAGE_SUFFIX;
      // PagesParticipating is read only when this flag is set, so supportAutomaticProcessing runs
      // only for automatic references in the dynamic style.
      automatic = builderInputs.getBoolean("AutomaticReferences", false);
      if (automatic) 
         pagesParticipating = builderInputs.getXml("PagesParticipating", null);
         
      
      
   //-- skip construction if no breadcrumbs are defined
      if ( ! CONTROL_STYLE_DYNAMIC.equalsIgnoreCase(controlStyle) &&
            LevelDefinitionSource.equals("ListOfLevels") && 
            Breadcrumbs == null) {
         // Only the fixed style needs the Breadcrumbs list; the dynamic style goes on without it
         // because its crumbs come from the assistant's getLinksIterator at runtime.
         return;
      }
      
      /*
       * create the page to hold the navigation elements referenced at runtime
       */
      createBreadcrumbsPage();
      
      // createBreadcrumbsPage has to run before either style, because both place text, links and
      // regions on elements of the page it imports.
      if (! CONTROL_STYLE_DYNAMIC.equalsIgnoreCase(controlStyle) )
         processFixedArrayStyle (builderInputs);
      else 
         processDynamicStyle();
      
   }

   /**
    * Builds the dynamic style: the breadcrumb page goes on every page, and a linked assistant
    * supplies the crumbs, their link texts and the current text at runtime through method-call
    * expressions.
    */
   private void processDynamicStyle() {

      /*
       * insert the breadcrumbs page on all pages
       */
      InsertedPage ip = new InsertedPage(builderCall,genContext);  
      
      // The location uses the page name AllPages with the TagOnPages element instead of a list of
      // pages, so no per-page insertion loop is needed here.
      ip.setPageLocation(createSimplePageLocation("AllPages", TagOnPages));      
      ip.setPage(breadcrumbsPageName);
      ip.invokeBuilder();
      // Marked SOMETIMES_VISIBLE like the other generated objects below; the null check skips the
      // change when no page exists under that name.
      Page page = webApp.getPage(breadcrumbsPageName);
      if (page != null)
         page.setVisibility( WebAppObject.SOMETIMES_VISIBLE );
       
      /*
       * CREATE THE ASST
       */
      String asstName = webApp.generateUniqueName(name + BREADCRUMBS_ASST_SUFFIX);
      
      // Must run before createAsstLJO, because it may replace getTextMethod, and the generated
      // instantiation method passes getTextMethod to the provider constructor.
      if (automatic && pagesParticipating != null)
         supportAutomaticProcessing(asstName);
         
      // create the linked java object
      createAsstLJO(asstName);
      
      //  create the loop var
      String loopVarName = webApp.generateUniqueName(name + BREADCRUMB_LOOP_VAR_SUFFIX);
      // Typed Object because each element from the assistant's iterator is only handed back to the
      // assistant's getText and getSelectorFromKey and never inspected here.
      Variable v = webApp.addLinkedObjectVariable(loopVarName, "java.lang.Object");
      v.setVisibility( WebAppObject.SOMETIMES_VISIBLE );
      
      RepeatedRegion rr = new RepeatedRegion(builderCall,genContext);
      rr.setSkipCount("0");
      rr.setPageLocation(createSimplePageLocation(breadcrumbsPageName, BREADCRUMBS_ITEM_REPEAT));
      // The region repeats over whatever getLinksIterator returns, so one breadcrumb item is
      // rendered per element.
      String src = "${MethodCall/" + asstName + ".getLinksIterator}";
      rr.setSourceList(src);
      rr.setLoopVariable(loopVarName);
      rr.invokeBuilder();
      
      /* Link */      
      Link link = new Link(builderCall,genContext);
      // The link calls a model action instead of navigating to a URL, and its arguments are
      // evaluated when the link is rendered, so each repeated item carries its own loop element.
      link.setActionType("link");
      link.setIsModelAction(true);
      link.setEarlyArgumentEvaluation(true);

      // Clicking a crumb calls the assistant's select action; the input mapping built below
      // supplies its argument as toSection_Arg1.
      link.setAction(asstName + ".select");
      // The link text is computed on each iteration by passing the current loop element to the
      // assistant's getText.
      String linkText = "${MethodCall/" + asstName + ".getText(${Variables/" + loopVarName + "})}";
      link.setText(linkText);
    
      link.setPageLocation(createSimplePageLocation(breadcrumbsPageName, BREADCRUMBS_ITEM_LINK));
      // Input mappings are given as XML with one InputMapping child holding a Name and a Value.
      IXml top = XmlUtil.create("top");
      IXml im = top.addChildElement("InputMapping");
      im.addChildWithText("Name", "toSection_Arg1");
      // The argument is the selector that the assistant derives from the same loop element, so
      // select receives a selector rather than the raw element.
      String valText = "${MethodCall/" + asstName + ".getSelectorFromKey(${Variables/" + loopVarName + "})}";
      
      im.addChildWithText("Value", valText);
      
      link.setInputMappings(top);
      link.invokeBuilder();

      Text text = new Text(builderCall,genContext);
      // The last crumb is plain text from getCurrentText and goes on its own element instead of
      // inside the repeated region.
      text.setValue("${MethodCall/" + asstName + ".getCurrentText}");
      text.setPageLocation(createSimplePageLocation(breadcrumbsPageName, BREADCRUMBS_FINAL_ITEM_TEXT));
      text.invokeBuilder();     
   }
   
   /**
    * In order to generate the code that converts the arg to the
    * corresponding readable text, we need to merge the text in the
    * PagesParticipating into the builder parms. This operation
    * must occur before the ASST is actually generated.
    */
   private void supportAutomaticProcessing(String asstName) {
      // Gathers one comparison block for each participating page that has Readable text; if the
      // buffer is still empty after the loop, no generated method is needed.
      StringBuffer buffer = new StringBuffer();
      IXml node = pagesParticipating.getFirstChildElement();
      
      for(;node != null; node=node.getNextSiblingElement()){
      
         // An entry is skipped only when its normalized Page is null; a null Selector defaults to
         // the page name below.
         String pageName  = StringUtil.normalize(node.getText("Page"));
         String  selector = StringUtil.normalize(node.getText("Selector"));
         String readable = StringUtil.normalize(node.getText("Readable"));
         
         if (pageName == null) continue;
         
         if (selector == null) selector = pageName;
         
         // For Page "Order", no Selector and Readable "Your order", the block sets sample from the
         // indirect reference generated for "Order", compares it with key and on a match returns
         // the indirect reference for "Your order"; blocks run in input order, so the first match
         // wins.
         if (readable != null) {
            buffer.append("   sample = ");
            buffer.append(webApp.generateIndirectReference( selector, "String"));
            buffer.append(";\n   if (sample != null && sample.equals(key))\n      return ");
            buffer.append(webApp.generateIndirectReference( readable, "String"));
            buffer.append(";\n\n");
         }
      
      /*
       * add the event handler for the page onload
       */
         EventHandler ev = new EventHandler(builderCall,genContext);
         // An onload handler is added for every named page, even one without Readable text, and it
         // calls the assistant's selectWithoutNav with the selector written into the action
         // string, for example selectWithoutNav(Order).
         ev.setUseInlineHandler(true);
         ev.setReturnType("void");
         ev.setEventName("Page:"+pageName+":OnPageLoad");
         IXml actions = XmlUtil.create("Actions");
         IXml action = actions.addChildElement ("Action");
         action.addChildWithText("ActionType","Method");
         action.addChildWithText("ActionName", asstName + ".selectWithoutNav(" + selector + ")");
         ev.setActions(actions);
         ev.invokeBuilder();
      }
      
      // When no page has Readable text, getTextMethod keeps the user's value and no method is
      // added.
      String methodContents = buffer.toString();
      if(methodContents == null || methodContents.length() == 0)
         return;
         
   /*
    * the getTextMethod is being overridden. Its value will be the
    * generated method (if necessary)
    */
      getTextMethod = name + "GetText";
      // Wraps the collected blocks in a method body that first declares sample, so every block can
      // assign it.
      buffer = new StringBuffer();
      buffer.append("{\n   Object sample;\n\n");
      buffer.append(methodContents);
      // A key that matches no selector goes on to the user's GetTextMethod through callMethod when
      // one was given; otherwise key is cast to String and returned.
      if (userGetTextMethod != null && userGetTextMethod.length() != 0) {
         buffer.append("   return (String)webAppAccess.callMethod(\"");
         buffer.append(userGetTextMethod);
         buffer.append("\", new Object[] {key});\n}\n");
      }
      else
         buffer.append("   return (String)key;\n}\n");
      methodContents = buffer.toString();

      // Added directly to webApp with one Object argument named key, the name the generated blocks
      // compare against.
      Method method = webApp.addMethod(getTextMethod);
      method.setReturnType("String");
      method.addArgument("key", "Object");
      method.setBody(methodContents);
      method.setVisibility( WebAppObject.SOMETIMES_VISIBLE );
   }

  
   /**
    * create the LJO and its instantiation method
    */
   private void createAsstLJO(String asstName) {
      // The instantiation method is named after the assistant plus "Create", and the linked object
      // is told to call it to build its instance.
      String instMethodName = asstName + "Create";
      LinkedJavaObject ljo = new LinkedJavaObject(builderCall, genContext);
      ljo.setName(asstName);
      ljo.setClassName(BreadcrumbsAssistant.class.getName());
      
      ljo.setInstantiateMethod(instMethodName);
      ljo.invokeBuilder();

       // hide ljo
      Variable variable = webApp.getVariable(asstName);
      if (variable != null)
         variable.setVisibility( WebAppObject.SOMETIMES_VISIBLE );

   // create the instantiation method
      StringBuffer buffer = new StringBuffer();
      // For the default provider with PreparePageMethod "prep" and no GetTextMethod, the body
      // creates the provider with ("prep", null) and returns a new BreadcrumbsAssistant around it,
      // using fully qualified class names.
      buffer.append("{\n   ");
      buffer.append(BreadcrumbsDataProvider.class.getName());
      buffer.append(" provider = new ");
      buffer.append(dataProvider);
      buffer.append("(");
      // With the empty constructor the provider is built with no arguments, and neither the
      // prepare-page nor the get-text method name reaches it.
      if (! emptyConstructor) {
         addArg(buffer, preparePageMethod);
         buffer.append(", ");
         addArg(buffer, getTextMethod);
      }
      buffer.append(");\n   return new ");
      buffer.append(BreadcrumbsAssistant.class.getName());
      buffer.append("(provider);\n}\n");
      
      com.valvatia.builders.webapp.api.Method meth = new com.valvatia.builders.webapp.api.Method(builderCall,genContext);
      meth.setName(instMethodName);
      meth.setReturnType(BreadcrumbsAssistant.class.getName());
      meth.setBody(buffer.toString());
      meth.invokeBuilder();

   // hide the method
      Method method = webApp.getMethod(instMethodName);
      // Looked up after invokeBuilder so that the visibility change applies to the method that
      // builder added.
      if (method != null)
         method.setVisibility( WebAppObject.SOMETIMES_VISIBLE );

   }
   
   /**
    * Appends the supplied arg or null to the specified buffer
    */
   private void addArg(StringBuffer buffer, String arg) {
      // A missing or empty name becomes the Java literal null in the generated source; anything
      // else is wrapped in double quotes as a string literal.
      if (arg != null && arg.length() != 0) {
         buffer.append("\"");
         buffer.append(arg);
         buffer.append("\"");
      }
      else
         buffer.append("null");
   }

   /**
    * Builds the fixed style from the Breadcrumbs list in this order: helper references, an XML
    * page-data variable, one insertion per level page, a repeated item, four generated methods,
    * the item text and link, and four visibility setters.
    */
   private void processFixedArrayStyle (BuilderInputs builderInputs) {
      /*
       *  create the helper that holds the indirect references
       *  for the actions and texts of the levels
       */
       makeHelper(builderInputs, webApp);
       pages = new ArrayList();
       pageDisplayMode = new ArrayList();
       if(LevelDefinitionSource.equals("ListOfLevels")){   
         Iterator iter = Breadcrumbs.getChildren().iterator();
         while(iter.hasNext()) {
            IXml crumb = (IXml) iter.next();
            // Collection stops at the first Breadcrumb without a Level, and because later loops
            // count only to pages.size(), entries after that one are ignored throughout this
            // method.
            if(crumb.getText("Level") == null)
               break;
            pages.add(crumb.getText("Level"));
            pageDisplayMode.add(crumb.getText("PageDisplayMode"));
         }
      } else{
         Iterator iter = BreadcrumbXMLData.getChildren().iterator();
         while(iter.hasNext()) {
            IXml crumb = (IXml) iter.next();
            if(crumb.getText(LevelID) == null)
               break;
            pages.add(crumb.getText(LevelID));
            pageDisplayMode.add("CallAnAction");
         }
      }
      
   /*
    * run through the breadcrumbs and add indirect references
    * for the action and the text of each level
    */
      if(LevelDefinitionSource.equals("ListOfLevels")){
          for(int i =0; i<pages.size();i++){
               // The action and text for each level are found by matching the Level value in the
               // path, not by the crumb's position.
               IXml actionToCall = Breadcrumbs.findElement("top/Breadcrumb[Level=" + pages.get(i) + "]/ActionToCall");
               IXml breadcrumbText = Breadcrumbs.findElement("top/Breadcrumb[Level=" + pages.get(i) + "]/BreadcrumbText");
               String action = actionToCall.getText();
               String text = breadcrumbText.getText();
               // Two references are registered per level, named by the Level plus "Action" and
               // "Text"; for Level "Home" they are HomeAction and HomeText.
               builderHelper.addIndirectReference((String)pages.get(i) + "Action",action,"String");
               builderHelper.addIndirectReference((String)pages.get(i) + "Text",text,"String");
         }
      } else{
         Iterator iter = BreadcrumbXMLData.getChildren().iterator();
         while(iter.hasNext()) {
            IXml crumb = (IXml) iter.next();
            String action = "";
            String text = "";
            if (BreadcrumbsLinkAction != null && !BreadcrumbsLinkAction.equals("")) 
               action = crumb.getText(BreadcrumbsLinkAction);
            if(LevelText != null && !LevelText.equals(""))
               text = crumb.getText(LevelText);
            else
               text = crumb.getText(LevelID);
            builderHelper.addIndirectReference(crumb.getText(LevelID) + "Action",action,"String");
            builderHelper.addIndirectReference(crumb.getText(LevelID) + "Text",text,"String");
         }
      }

   //Adding the XML variable holding the page data
      com.valvatia.builders.webapp.api.Variable v = new com.valvatia.builders.webapp.api.Variable(builderCall,genContext);
      // The variable name is Name plus "_breadcrumbsPageData"; the generated GetStepData method
      // reads it back by that same name.
      v.setName(name + "_breadcrumbsPageData");
      v.setPersistChoice("0");
      v.setGenerateSampleData(false);
      v.setRenameExisting(false);
      v.setType("XML");
      v.invokeBuilder();
      if(LevelDefinitionSource.equals("ListOfLevels")){
         IXml top = XmlUtil.create("Pages");
         Iterator iter = Breadcrumbs.getChildren().iterator();
         // Walks the same leading crumbs as the collection loop, since the iterator advances
         // exactly pages.size() times; a crumb with Level Home, BreadcrumbText Start,
         // PageDisplayMode Link and ActionToCall goHome becomes a page with PageName Home,
         // PageLabel Start, PageDisplayMode Link and PageDisplayAction goHome.
         for(int i =0; i<pages.size();i++){
            IXml crumb = (IXml) iter.next();
            IXml x = top.addChildElement("page");
            x.addChildWithText("PageName", crumb.getText("Level"));
            x.addChildWithText("PageLabel",crumb.getText("BreadcrumbText"));
            x.addChildWithText("PageDisplayMode",crumb.getText("PageDisplayMode"));
            x.addChildWithText("PageDisplayAction",crumb.getText("ActionToCall"));
         }
         // Fetched by name right after the Variable builder ran, so the XML built here becomes the
         // initial content of that variable.
         webApp.getVariable(name + "_breadcrumbsPageData").setValue(top);
      }else{
         IXml top = XmlUtil.create("Pages");
         Iterator iter = BreadcrumbXMLData.getChildren().iterator();
         for(int i =0; i<pages.size();i++){
            IXml crumb = (IXml) iter.next();
            IXml x = top.addChildElement("page");
            x.addChildWithText("PageName", crumb.getText(LevelID));
            x.addChildWithText("PageLabel",crumb.getText(LevelText));
         }
         webApp.getVariable(name + "_breadcrumbsPageData").setValue(top);
      }
      if(LevelDefinitionSource.equals("ListOfLevels")){
         Iterator iter = Breadcrumbs.getChildren().iterator();
         // Inserts the breadcrumb page at the TagOnPages element of each level's page, in list
         // order.
         for(int i =0; i<pages.size();i++){
            IXml crumb = (IXml) iter.next();
            String pageName = crumb.getText("Level");
            insertBreadcrumbsPage(pageName);
         }
      
      } else{
         insertBreadcrumbsPageForCustomXML(LocationForBreadcrumbs);
      }
      
   //Repeat the breadcrumb item over the page data
      RepeatedRegion rr = new RepeatedRegion(builderCall,genContext);
      rr.setName(name + "_breadcrumbsRR");
      rr.setStartIndex("1");
      rr.setSkipCount("0");
      rr.setPageLocation(createSimplePageLocation(breadcrumbsPageName,BREADCRUMBS_ITEM_REPEAT));
      rr.setSourceList("${Variables/" + name + "_breadcrumbsPageData}");
      // The loop and count variables get fixed names derived from Name instead of
      // generateUniqueName, because the text, link and visibility expressions below refer to the
      // loop variable by exactly this name.
      rr.setLoopVariable(name + BREADCRUMB_LOOP_VAR_SUFFIX);
      rr.setCountVariable(name + BREADCRUMB_COUNTER_VAR_SUFFIX);
      rr.invokeBuilder();
   
   /*
    * Creation of _breadcrumbsSelectPage method
    */
      com.valvatia.builders.webapp.api.Method m = new com.valvatia.builders.webapp.api.Method(builderCall,genContext);
      m.setName(name + "_breadcrumbsSelectPage");
      m.setReturnType("void");
      m.setRenameExisting(false);
      m.setArguments(createArgumentXMLForSelectPage());
      // The generated select method passes the selected page name to processAction, so the page
      // name is used as an action name.
      m.setBody("{\n\t webAppAccess.processAction(selectedPage);\n }");
      m.invokeBuilder();
      
      com.valvatia.builders.webapp.api.Method method = new com.valvatia.builders.webapp.api.Method(builderCall,genContext);
      method.setName(name + "_breadcrumbsGetStepData");
      method.setReturnType("IXml");
      method.setRenameExisting(false);
      // Returns the page-data variable created above; the generated GetStepState walks its
      // children.
      method.setBody("{ \n\t IXml stepData= null;" +
                   "\n\t stepData = webAppAccess.getVariables().getXml(\"" + name + "_breadcrumbsPageData\");" +
                   "\n\t return stepData; \n}");
      method.invokeBuilder();

      com.valvatia.builders.webapp.api.Method methodGetCurrentStep = new com.valvatia.builders.webapp.api.Method(builderCall,genContext);
      methodGetCurrentStep.setName(name + "_breadcrumbsGetCurrentStep");
      methodGetCurrentStep.setReturnType("String");
      methodGetCurrentStep.setRenameExisting(false);
      // GetStepState calls this method by its name, so the name and the generated body must stay
      // in step.
      methodGetCurrentStep.setBody(getBodyForBreadcrumbsGetCurrentStep());
      methodGetCurrentStep.invokeBuilder();
      
      com.valvatia.builders.webapp.api.Method methodGetStepState = new com.valvatia.builders.webapp.api.Method(builderCall,genContext);
      methodGetStepState.setName(name + "_breadcrumbsGetStepState");
      methodGetStepState.setReturnType("String");
      methodGetStepState.setRenameExisting(false);
      // GetStepState takes one String argument named step, the name its generated body compares.
      methodGetStepState.setArguments(createArgumentXMLForGetStepState());
      methodGetStepState.setBody(getBodyForBreadcrumbsGetStepState());
      methodGetStepState.invokeBuilder();

      Text breadcrumbText = new Text(builderCall,genContext);
      breadcrumbText.setQuoteText(false);
      breadcrumbText.setReplaceContents(true);
      breadcrumbText.setReplaceTargetElement(false);
      breadcrumbText.setLookupTable("None");
      breadcrumbText.setPageLocation(createSimplePageLocation(breadcrumbsPageName, BREADCRUMBS_ITEM_TEXT));
      if (!LevelDefinitionSource.equals("ListOfLevels")) {
         breadcrumbText.setText("${Variables/" + name + BREADCRUMB_LOOP_VAR_SUFFIX + "/PageName}");
      }else{
         // The item text is resolved at runtime by passing the loop element's PageName to the
         // helper's getIndirectValueForReference; the helper can be reached as name because
         // makeHelper names it after the Name input.
         breadcrumbText.setText ("${MethodCall/" + name + ".getIndirectValueForReference(${Variables/" + name + BREADCRUMB_LOOP_VAR_SUFFIX + "/PageName})}");
      }
      breadcrumbText.invokeBuilder();
      
      Link breadcrumbLink = new Link(builderCall,genContext);
      breadcrumbLink.setRenderOuterPage(false);
      breadcrumbLink.setBreakContainment(false);
      breadcrumbLink.setPreservePage(false);
      breadcrumbLink.setActionType("link");
      breadcrumbLink.setIsModelAction(true);
      breadcrumbLink.setEarlyArgumentEvaluation(true);
      
      breadcrumbLink.setPageLocation(createSimplePageLocation(breadcrumbsPageName, BREADCRUMBS_ITEM_LINK));
      if (!LevelDefinitionSource.equals("ListOfLevels")) {
         breadcrumbLink.setText("${Variables/" + name + BREADCRUMB_LOOP_VAR_SUFFIX + "/PageName}");  
      }
      else{
         breadcrumbLink.setText("${MethodCall/" + name + ".getIndirectValueForReference(${Variables/" + name + BREADCRUMB_LOOP_VAR_SUFFIX + "/PageName})}");
      }
      if(LevelDefinitionSource.equals("ListOfLevels")){
         // Clicking a crumb runs the helper's selectPageOrAction, and the mapping from
         // createInputMappingForBreadcrumbLink supplies the loop element's PageName.
         breadcrumbLink.setAction(name + ".selectPageOrAction");
         breadcrumbLink.setInputMappings(createInputMappingForBreadcrumbLink());
      } else{
         breadcrumbLink.setAction(BreadcrumbsLinkAction);
         if(InputMappings != null){
            breadcrumbLink.setInputMappings(InputMappings.cloneElement());
         }
      }
      breadcrumbLink.invokeBuilder();

      VisibilitySetter itemLinkVS = new VisibilitySetter(builderCall,genContext);
      itemLinkVS.setName(name + "_" + BREADCRUMBS_ITEM_LINK);
      // The four setters all test GetStepState for the loop element's PageName: the link shows
      // only for "link", the plain text only for "text", the whole item hides for "hide", and the
      // separator shows only for "link". With pages A, B, C and current page B, A renders as a
      // link followed by a separator, B as text with no separator, and C is hidden.
      itemLinkVS.setComparisonType("HideWhenNotEqual");
      itemLinkVS.setPageLocation(createSimplePageLocation(breadcrumbsPageName, BREADCRUMBS_ITEM_LINK));
      // One expression is shared by all four setters, so each of them evaluates the same step
      // state for an item.
      String getStepStateStr = "${MethodCall/" + name + "_breadcrumbsGetStepState(${Variables/" + name + BREADCRUMB_LOOP_VAR_SUFFIX + "/PageName})}";
      itemLinkVS.setFirstValue(getStepStateStr);
      itemLinkVS.setSecondValue("link");
      itemLinkVS.invokeBuilder();

      VisibilitySetter itemTextVS = new VisibilitySetter(builderCall,genContext);
      itemTextVS.setName(name + "_" + BREADCRUMBS_ITEM_TEXT);
      itemTextVS.setComparisonType("HideWhenNotEqual");
      itemTextVS.setPageLocation(createSimplePageLocation(breadcrumbsPageName, BREADCRUMBS_ITEM_TEXT));
      itemTextVS.setFirstValue(getStepStateStr);
      itemTextVS.setSecondValue("text");
      itemTextVS.invokeBuilder();      
      
      VisibilitySetter itemCellVS = new VisibilitySetter(builderCall,genContext);
      itemCellVS.setName(name + "_" + BREADCRUMBS_ITEM);
      itemCellVS.setComparisonType("HideWhenEqual");
      itemCellVS.setPageLocation(createSimplePageLocation(breadcrumbsPageName, BREADCRUMBS_ITEM));
      itemCellVS.setFirstValue(getStepStateStr);
      itemCellVS.setSecondValue("hide");
      itemCellVS.invokeBuilder();
      
      VisibilitySetter separatorCellVS = new VisibilitySetter(builderCall,genContext);
      separatorCellVS.setName(name + "_" + BREADCRUMBS_SEPARATOR_TEXT);
      separatorCellVS.setComparisonType("HideWhenNotEqual");
      separatorCellVS.setPageLocation(createSimplePageLocation(breadcrumbsPageName, BREADCRUMBS_SEPARATOR_TEXT));
      separatorCellVS.setFirstValue(getStepStateStr);
      separatorCellVS.setSecondValue("link");
      separatorCellVS.invokeBuilder();
   }

   /**
    * Imports BaseHTMLPage under breadcrumbsPageName and applies the shared classes, separator and
    * prefix text that both styles reuse.
    */
   private void createBreadcrumbsPage() {
      /*
       * Imports the base page holding the breadcrumbs elements
       */      
      ImportedPage ip = new ImportedPage(builderCall,genContext);
      ip.setName(breadcrumbsPageName);
      ip.setDesignTimeImport(false);
      ip.setURLModification("Relative");
      ip.setAbsoluteURLs(true);
      ip.setUseJSPCode(true);
      ip.setAddBaseTag(false);
      ip.setLocalizeUrl(false);
      ip.setPreserveAppContext(true);
      ip.setRenameExisting(false);
      ip.setLocalizationVariable("LocaleInfo");
      ip.setURL(BaseHTMLPage);
      ip.setMethodAttribute(true);
      ip.invokeBuilder();

      addStylesheet(breadcrumbsPageName);
      
      // Classes are set only for a non-blank StyleClass, and then on the item text, item link and
      // final item text elements alike.
      if (StyleClass != null && !StyleClass.trim().equals("")) {
         setAttribute(breadcrumbsPageName,
                      BREADCRUMBS_ITEM_TEXT,
                      "class",
                      StyleClass);
         setAttribute(breadcrumbsPageName,
                      BREADCRUMBS_ITEM_LINK,
                      "class",
                      StyleClass);
         setAttribute(breadcrumbsPageName,
                      BREADCRUMBS_FINAL_ITEM_TEXT,
                      "class",
                      StyleClass);          
      }                                          
      Text separatorText = new Text(builderCall,genContext);
      separatorText.setQuoteText(false);
      separatorText.setReplaceContents(true);
      separatorText.setReplaceTargetElement(false);
      separatorText.setLookupTable("None");
      separatorText.setPageLocation(createSimplePageLocation(breadcrumbsPageName, BREADCRUMBS_SEPARATOR_TEXT));
      // The separator and prefix texts are set whether or not the inputs were given; a null input
      // is passed on unchanged.
      separatorText.setText(BreadcrumbsSeparator);
      separatorText.invokeBuilder();
   
      if (SeparatorStyleClass != null && !SeparatorStyleClass.trim().equals("")) {
         setAttribute(breadcrumbsPageName,
                      BREADCRUMBS_SEPARATOR_TEXT,
                      "class",
                      SeparatorStyleClass);
      }
   
      Text titleText = new Text(builderCall,genContext);
      titleText.setQuoteText(false);
      titleText.setReplaceContents(true);
      titleText.setReplaceTargetElement(false);
      titleText.setLookupTable("None");
      titleText.setPageLocation(createSimplePageLocation(breadcrumbsPageName,BREADCRUMBS_TITLE_TEXT));
      titleText.setText(BreadcrumbsPrefixText);
      titleText.invokeBuilder();
      
      if (TitleTextStyleClass != null && !TitleTextStyleClass.trim().equals("")) {
         setAttribute(breadcrumbsPageName,
                      BREADCRUMBS_TITLE_TEXT,
                      "class",
                      TitleTextStyleClass);
      }
   }
   
   /**
    * Each call inserts the same breadcrumb page into one target page at its TagOnPages element and
    * leaves the target element in place.
    */
   private void insertBreadcrumbsPage(String pageName) {
      InsertedPage insertedPage = new InsertedPage(builderCall,genContext);
      insertedPage.setName("breadcrumbsInsertedPage");
      insertedPage.setReplaceTargetElement(false);
      /*
       * The breadcrumbs page is placed at the TagOnPages location
       * of the given page.
       */
      insertedPage.setPageLocation(createSimplePageLocation(pageName, TagOnPages));
      insertedPage.setPage(breadcrumbsPageName);      
      insertedPage.invokeBuilder();
   }     
   
   /**
    * The location is used exactly as given instead of being built by createSimplePageLocation.
    */
   private void insertBreadcrumbsPageForCustomXML(String locationForpage) {
      InsertedPage insertedPage = new InsertedPage(builderCall,genContext);
      insertedPage.setName("breadcrumbsInsertedPage");
      insertedPage.setReplaceTargetElement(false);
      insertedPage.setPageLocation(locationForpage);
      insertedPage.setPage(breadcrumbsPageName);      
      insertedPage.invokeBuilder();
   }
   
   public void setAttribute(String pageName,
                            String tagName,
                            String attributeName,
                            String attributeValue) {
      AttributeSetter as = new AttributeSetter(builderCall,genContext);
      // The builder name joins page, tag and attribute, for example nav_breadcrumbsPage,
      // BreadcrumbsItemText, class and Attribute, so each element and attribute pair gets its own
      // setter; an existing value is replaced.
      as.setName(pageName+tagName+attributeName+"Attribute");
      as.setHandleExisting("Replace");
      as.setHandleMissingValue("Ignore");
      as.setSeparator(";");
      as.setPageLocation(createSimplePageLocation(pageName,tagName));
      as.setAttributeName(attributeName);
      as.setAttributeValue(attributeValue);
      as.invokeBuilder();
   }   
   
   private void makeHelper(BuilderInputs builderInputs, WebApp webApp){
       // The helper is named by the Name input, or "builderHelper" when none is given; the
       // fixed-style expressions address the helper by Name.
       String helperName = builderInputs.getString("Name", null);
      if (helperName == null) {
         helperName = "builderHelper";
      }
      /* 
       * create the helper, and set the helper property name.
       */
      builderHelper = new BuilderHelperUtil(webApp,
                                           helperName,
                                           "com.valvatia.builders.webapp.methods.BreadcrumbsHelper",
                                           builderInputs);
      builderHelper.setHelperProperty("Breadcrumbs");
      
  }
  
  private IXml createInputMappingForBreadcrumbLink(){
      IXml top = XmlUtil.create("top");
      IXml inputMapping = top.addChildElement("InputMapping");
      inputMapping.addChildWithText("Name", BreadcrumbsLinkAction + "_Arg1");
      // The value is the PageName of the current loop element, evaluated for each repeated item.
      inputMapping.addChildWithText("Value", "${Variables/" + name + BREADCRUMB_LOOP_VAR_SUFFIX + "" + "/PageName}");
      return top;
  }
  
  private String getBodyForBreadcrumbsGetStepState(){
     StringBuffer sb = new StringBuffer("{\n");
     // The generated body asks the generated GetCurrentStep method for the current step by name
     // before comparing.
     sb.append("\tString currentStep = (String)webAppAccess.callMethod(\"" + name + "_breadcrumbsGetCurrentStep\");\n");
     // The generated code returns "hide" when the requested step or the current step is null or
     // empty.
     sb.append("\tif(step==null || step.length()<1 || currentStep==null || currentStep.length()<1){\n");
     sb.append("\t\treturn \"hide\";\n");
     sb.append("\t}\n");
     // The current step itself is shown as plain text.
     sb.append("\tif(currentStep.equals(step)){\n");
     sb.append("\t\treturn \"text\";\n");
     sb.append("\t}\n");
     // The page data is walked in order and the loop stops at whichever of the current step or the
     // requested step comes first; only a step listed before the current one yields "link", so
     // later steps and steps missing from the data are hidden.
     sb.append("\tIXml pageData = (IXml)webAppAccess.callMethod(\"" + name + "_breadcrumbsGetStepData\");\n");
     sb.append("\tboolean foundStep = false;\n");
     sb.append("\tList stepList = pageData.getChildren();\n");
     sb.append("\tfor(int i = 0; i < stepList.size(); i++){\n");
     sb.append("\t\tIXml testStep = (IXml)stepList.get(i);\n");
     sb.append("\t\tString testStepName = testStep.getText(\"PageName\");\n");
     sb.append("\t\tif(testStepName.equals(currentStep)){\n");
     sb.append("\t\t\tbreak;\n");
     sb.append("\t\t}\n");
     sb.append("\t\telse if(testStepName.equals(step)){\n");
     sb.append("\t\t\tfoundStep = true;\n");
     sb.append("\t\t\tbreak;\n");
     sb.append("\t\t}\n");
     sb.append("\t}\n");
     sb.append("\tif(foundStep){\n");
     sb.append("\t\treturn \"link\";\n");
     sb.append("\t}\n");
     sb.append("\telse {\n");
     sb.append("\t\treturn \"hide\";\n");
     sb.append("\t}\n");
     sb.append("}\n");
     return sb.toString();
  }
  
  /**
   * The generated body returns a step name that GetStepState compares with the PageName values in
   * the page data.
   */
  private String getBodyForBreadcrumbsGetCurrentStep(){
     StringBuffer sb = new StringBuffer("{\n");
     sb.append("\tString currentPage = \"\";\n");
     sb.append("\tboolean useCustomSelectionSource = false;\n");
     sb.append("\tif(useCustomSelectionSource){\n");
     sb.append("\t\tString customSelectionSource = \"breadcrumbsSelectedPage\";\n");
     sb.append("\t\tcurrentPage = webAppAccess.getVariables().getString(customSelectionSource);\n");
     sb.append("\t} else {\n");
     // The current step is the name of the page the web application is showing, and in the
     // list-of-levels case it is returned unchanged.
     sb.append("\t\tcurrentPage = webAppAccess.getCurrentPage();\n");
     sb.append("\t}\n");
     if (LevelDefinitionSource.equals("ListOfLevels")) {
        sb.append("\treturn currentPage;\n");
     }
     else {
        sb.append("\treturn webAppAccess.getVariables().getString(\"levelNumber\");\n");
     }
     sb.append("}\n");    
     return sb.toString();
  }
  
  /**
   * Declares the single String argument selectedPage that the generated select method body passes
   * to processAction.
   */
  private IXml createArgumentXMLForSelectPage(){
      IXml top = XmlUtil.create("top");
      IXml argument = top.addChildElement("Argument");
      argument.addChildWithText("Name","selectedPage");
      argument.addChildWithText("Type","String");
      return top;
  }
  
  private IXml createArgumentXMLForGetStepState(){
      IXml top = XmlUtil.create("top");
      IXml argument = top.addChildElement("Argument");
      argument.addChildWithText("Name", "step");
      argument.addChildWithText("Type", "String");
      return top;
   }
   
   /**
    * Builds the location XML that every page-targeting builder here receives: a SimplePageLocation
    * element with the page name under Page and the element name under NameSearch.
    */
   private IXml createSimplePageLocation(String pageName, String tag){
      IXml pagelocation = XmlUtil.create("SimplePageLocation");
      pagelocation.addChildWithText("Page",pageName);
      pagelocation.addChildWithText("NameSearch",tag);
      return pagelocation;
   }
   
   private void addStylesheet(String pageName) {

     // The stylesheet is linked only when a non-blank URL is given.
     if(BreadcrumbsStylesheet != null && !(BreadcrumbsStylesheet.trim()).equals("")) {
        StyleSheet ss = new StyleSheet(builderCall,genContext);
        ss.setPageLocationType("Implicit");
        ss.setSourceType("Link");
        ss.setPageName(pageName);
        ss.setExternalLocation(BreadcrumbsStylesheet);
        ss.invokeBuilder();
     }
   }

}
