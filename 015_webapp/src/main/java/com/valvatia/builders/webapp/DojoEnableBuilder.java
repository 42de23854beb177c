/*
 * Generates the head markup and JavaScript that load Dojo into a web app's pages, in two
 * generation phases. In Construction, each call makes sure a shared DojoProvider is stored on the
 * WebApp, increments a shared builder count, and defers itself to Modification. In Modification,
 * each deferred call merges its requires into an app-wide list and its script files, CSS files and
 * inline script into per-page property lists, then decrements the count. Only the call that brings
 * the count to zero writes content into every page, through the app's PageContentInserter or the
 * nested ContentInserter. The page flags dojo.scripts.added and dojo.inline.scripts.added keep
 * each block from being written to a page twice.
 */
package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.adapters.PortletAdapterBuilder;
import com.valvatia.builders.webapp.foundation.BasePageContentInserterBuilder;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.foundation.WebAppControlGenHandler;
import com.valvatia.builders.webapp.methods.DojoProvider;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationEntry;
import com.valvatia.builders.webapp.pagelocation.PageLocationParseException;
import com.valvatia.builders.webapp.pagelocation.PagesWhere;
import com.valvatia.builders.webapp.pagelocation.SinglePage;
import com.valvatia.builderutilities.CodeFormatter;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.NameValuePair;
import com.valvatia.util.ScriptUtil;
import com.valvatia.util.SimpleNameValuePair;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.IDGenerator;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.PageContentInserter;
import com.valvatia.webapp.Theme;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.JSPUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

  /**
   * Builder whose per-instance fields (parser package, compatibility header settings) are read
   * during doBuilderCall; everything shared between calls lives in WebApp and Page properties.
   */
  public class DojoEnableBuilder implements WebAppBuilder {
  
      /**
       * BSConfig key for the minimum Dojo version; it is consulted only when the theme gives no
       * DojoMinVersion value, and the fallback below applies after it.
       */
      public static final String VALVATIA_DOJO_MIN_VERSION_PROPERTY = "valvatia.dojo.minVersion";
      private static final String VALVATIA_DOJO_MIN_VERSION_FALLBACK = "1.4.3";
  
      /**
       * Input names read from BuilderInputs in doBuilderCall; note that DojoCSSFiles maps to the
       * input named ModuleUrlCSSFiles, whose rows carry ModuleName and Name pairs.
       */
      public interface Constants {
          String Name = "Name";
          String PageName = "PageName";
          String PageLocation = "PageLocation";
          String RequiresList = "RequiresList";
          String Script = "Script";
          String ScriptFiles = "ScriptFiles";
          String CSSFiles = "CSSFiles";
          String DojoCSSFiles = "ModuleUrlCSSFiles";
          String Theme = "Theme";
      }
  
      /**
       * External model property that the last Modification call sets to the comma-separated list
       * built by getAllDojoRequires.
       */
      public static final String DOJO_REQUIRES_PROPERTY = "DojoRequires";
        /** Property that webapps with Dojo content will have. */
      public static final String DOJO_ENABLED_PROPERTY = "DojoEnabled";

      /**
       *  WebApp property specifying the minimum version of dojo allowed on this application.
       */
      public static final String DOJO_MIN_VERSION_PROPERTY = "DojoMinVersion";
      /**
       * Theme key for the page theme, used only when neither the page nor the WebApp has a
       * DOJO_THEME property.
       */
      private static final String DOJO_FALLBACK_THEME = "DojoFallbackTheme";
  
      private static final String ADD_COMPATIBILITY_HEADER_METHOD = "addCompatibilityHeader";
      /**
       * Read when the builder instance is created; when true, and not on a portal, the final
       * Modification call adds the hidden header method.
       */
      private boolean addCompatHeader = BSConfig.getPropertyBoolean("valvatia.dojo.addCompatibilityHeader", false);
      private static final String DEFAULT_COMPAT_HEADER = "IE=EmulateIE7";
      /**
       * Header value written literally into the generated method body by addIECompatHeader.
       */
      private String COMPAT_HEADER = BSConfig.getProperty("valvatia.dojo.defaultCompatibilityHeader", DEFAULT_COMPAT_HEADER);
  
  //   property that will optionally write out a placeholder span that the builder can use to insert content
  //   into header
      private static final String DOJO_ADD_PRE_REQUIRE_SPAN = "valvatia.dojo.addPreRequireSpan";

      /**
       * Theme key; when its value is exactly "true", the line writing the theme stylesheet is left
       * out of the CSS block.
       */
      private static final String DOJO_ENABLE_DISABLE_THEME_CSS = "DojoEnable_DisableThemeCSS";
      
      /**
       * When this BSConfig value is non-empty, the DojoProvider is built from it and
       * DOJO_JS_FILE_PROPERTY instead of the local /factory/dojo directory.
       */
      private static final String DOJO_BASE_URL_PROPERTY = "valvatia.dojo.baseURL";
      private static final String DOJO_JS_FILE_PROPERTY = "valvatia.dojo.dojoJSFile";
      private static final String DEFAULT_DOJO_JS = "/dojo/dojo.js";
      /**
       * Passed as the third argument of the generated loadIfNeeded call; defaults to true.
       */
      private static final String DOJO_LOAD_VIA_PARENT = "valvatia.dojo.loadViaParent";

      private static final String ENABLE_DEBUGGING_PROPERTY = "valvatia.dojo.enable.debugging";
      
      private static final String PARSE_ON_LOAD_PROPERTY = "valvatia.dojo.parse_on_load";
      /**
       * Static, so it is read once per class load; when true, setUpManualParsing writes a direct
       * parser call instead of parseIfNeeded.
       */
      private static boolean disableDuplicateManualParseDetection = 
    	        BSConfig.getPropertyBoolean("valvatia.dojo.disableDuplicateManualParseDetection", false);
  
      private static final String LOAD_DOJO_CSS_PROPERTY = "valvatia.dojo.load_dojo_css"; 
      
      private static final String STRIP_DUPLICATE_RESOURCE_REFS = "valvatia.dojo.load.removeDuplicateReferences";
      /**
       * When true (the default), each generated script element is wrapped by
       * JSPUtils.wrapResourceReference under its own key, such as wpf.dojo.loadScript.
       */
      private static boolean stripDuplicateRefs = BSConfig.getPropertyBoolean(STRIP_DUPLICATE_RESOURCE_REFS, true);
  
      /**
       * WebApp property holding the number of DojoEnable calls still waiting for the Modification
       * phase.
       */
      private static final String DOJO_ENABLE_BUILDER = "dojo.enable.builder";
      private static final String DOJO_JS_DIR = "/factory/dojo";
      /**
       * Removed from each page's script list, so the core file is loaded only through the
       * generated loadIfNeeded call and never as a plain script reference.
       */
      private static final String DOJO_JS_FILE_NAME = DOJO_JS_DIR + "/dojo/dojo.js";
      private static final String DOJO_SCRIPTS_REQUIRED = "dojo.scripts.required";
      private static final String DOJO_SCRIPTS_ADDED = "dojo.scripts.added";
      private static final String DOJO_INLINE_SCRIPTS_ADDED = "dojo.inline.scripts.added";
      /**
       * Stored on the WebApp rather than on a page, so requires from every call are shared by all
       * pages; the JavaScript, script file and CSS lists below are stored per page.
       */
      private static final String DOJO_REQUIRES_LIST = "dojo.requires.list";
      private static final String DOJO_JAVASCRIPT_LIST = "dojo.javaScript.list";
      private static final String DOJO_JAVASCRIPT_FILES_LIST = "dojo.javaScript.files.list";
      private static final String DOJO_CSS_FILES_LIST = "dojo.css.files.list";
      private static final String DOJO_MODULEURL_CSS_FILES_LIST = "dojo.moduleUrl.css.files.list";
      /**
       * Added to every page's script list when it is missing, because the generated code calls
       * functions on DOJO_UTILS_CALL.
       */
      private static final String DOJO_UTILS_JS_FILE_NAME =
          "/factory/clientjavascript/dojo/" + ScriptUtil.getObjectName("dojo_utils") + ".js";
      /**
       * Property name used on pages and on the WebApp; a page keeps the first non-empty theme
       * given to it, since later calls set it only when absent.
       */
      private static final String DOJO_THEME = "dojo.requested.theme";
      private static final String WPF_CUSTOM_WIDGETS_PATH = "/factory/dojo/wpf";

      /**
       * Overwritten on each doBuilderCall from the theme key DojoEnable_SetParserPackage; it is
       * used both in the require list and as the object whose parse is called in manual parsing.
       */
      private String dojoParserPackage = "dojo.parser"; 
      
      public static final String DOJO_SET_PARSER_PACKAGE = "DojoEnable_SetParserPackage";
  
  //   this theme variable is used to specify packages that should be required by default 
  //   in addition to dojo.parser.
      public static final String DOJO_DEFAULT_REQUIRES= "DojoEnable_DefaultRequires";
      /**
       * Default for DOJO_DEFAULT_REQUIRES when the theme gives no value.
       */
      private static final String DIJIT_DIJIT = "dijit.dijit";
      
      /**
       * Together with DOJOX_CONTENT_PANE_PACKAGE, these are the smart refresh requires, which are
       * added unless the app is a client application.
       */
      private static final String DIJIT_CONTENT_PANE_PACKAGE = "dijit.layout.ContentPane";
      private static final String DOJOX_CONTENT_PANE_PACKAGE = "wpf.widget.RefreshContainer";
      
  //   the portlet layer is required separately, ahead of the default requires, and only when it is
  //   part of the manually added requires
      private static String PORTLET_LAYER = BSConfig.getProperty("valvatia.dojo.portletLayer", "ibm.portletLayer");

      /**
       * When true (the default), the smart refresh requires are written before the parser require;
       * when false, they are written after the remaining requires.
       */
      private static boolean smartRefreshRequiresFirst = 
    	        BSConfig.getPropertyBoolean("valvatia.dojo.smartRefreshRequiresFirst", true);      
      
      /**
       * Last fallback in the page theme chain: page property, app property, DOJO_FALLBACK_THEME,
       * then this.
       */
      private static final String DEFAULT_THEME = "claro";
      
      /**
       * Required early, right after the portlet layer, and then removed from the remaining
       * requires so it is not written twice.
       */
      private static final String DOJOX_MOBILE = "dojox.mobile"; 

      /**
       * A page name with this value is handled like an empty one: the page location is parsed from
       * the inputs, but a parse failure is not reported, leaving the call with no pages.
       */
      public static final String PAGE_NOT_USED = "(page not used)";
      
      /**
       * Object name used as the receiver of every generated utility call (loadIfNeeded,
       * isDojoStylesLoaded, parseIfNeeded, updateFormInputs).
       */
      private static final String DOJO_UTILS_CALL = ScriptUtil.getObjectName("wpf_dojo_utils");
  
      /**
       * Runs once per phase for each builder call; Construction sets up shared state and defers,
       * while Modification collects data and, on the last call, writes the content. Page selection
       * is resolved first because both phases run this code.
       */
      public void doBuilderCall(GenContext genContext, WebApp codeObj, BuilderCall builderCall, 
              BuilderInputs inputs) {
          String pageName = inputs.getString(Constants.PageName, null);
          IXml requiresList = inputs.getXml(Constants.RequiresList, null);
          IXml scriptFiles = inputs.getXml(Constants.ScriptFiles, null);
          IXml cssFiles = inputs.getXml(Constants.CSSFiles, null);
          IXml dojoCSSFiles = inputs.getXml(Constants.DojoCSSFiles, null);
          String script = inputs.getString(Constants.Script, null);
          String theme = inputs.getString(Constants.Theme, null);
          
          PageLocation pageLocation = null;
          // Re-read on each call, so the theme value in force at the last Modification call
          // decides what the generated code uses.
          dojoParserPackage = Theme.getString(codeObj, DOJO_SET_PARSER_PACKAGE, dojoParserPackage);

          // With forced absolute URLs, the JSP expression request.getScheme() is passed to
          // getStaticContentURL in the generated code; otherwise the literal null is passed.
          boolean forceAbsolute = BSConfig.getPropertyBoolean("valvatia.dojo.enable.forceAbsoluteURLs");
          String scheme = forceAbsolute ? "request.getScheme()" : "null";
          
          if (!StringUtil.isEmpty(pageName) && !pageName.equals(PAGE_NOT_USED)) {
              // "AllPages" selects every page through PagesWhere; any other non-empty name other
              // than PAGE_NOT_USED selects that single page.
              if (pageName.equals("AllPages"))
                  pageLocation = new PagesWhere(codeObj);
              else
                  pageLocation = new SinglePage(codeObj, pageName);
          }
          else {
              // With no usable page name, the page location comes from the builder's page location
              // inputs.
              try {
                  pageLocation = WebAppControlGenHandler.getPageLocation(builderCall, inputs, codeObj);
              }
              catch (PageLocationParseException e) {
                  // Only an empty page name turns a parse failure into an error; with
                  // PAGE_NOT_USED, pageLocation stays null and the Modification loop simply visits
                  // no pages, though the call still takes part in the count.
                  if (StringUtil.isEmpty(pageName)) {
                      builderCall.addMessage(BuilderCall.SEVERITY_ERROR, e.getMessage());
                      return;
                  }
              }
          }
          
          String phase = genContext.getGenerationPhase();
          
          if ("Construction".equals(phase)) {
              //initialize the DojoProvider
              DojoProvider dojoProvider = (DojoProvider) codeObj.getProperty("valvatia.DojoProvider");
              // Only the first call in an app creates the provider, so every later call and the
              // final insertion share the same one.
              if (dojoProvider == null){
                 // A non-empty base URL selects a provider with different flags from the local
                 // /factory/dojo provider; isRemote on the result decides later how the dojo.js
                 // URL is written.
                 String baseUrl = BSConfig.getProperty(DOJO_BASE_URL_PROPERTY, null);
                 if (!StringUtil.isEmpty(baseUrl)){
                     String dojoJSFile = BSConfig.getProperty(DOJO_JS_FILE_PROPERTY, DEFAULT_DOJO_JS);      
                     dojoProvider = new DojoProvider(baseUrl, dojoJSFile, false, true);
                 }else
                     dojoProvider = new DojoProvider(DOJO_JS_DIR, "/dojo/dojo.js", false, false);
                 
                 codeObj.putProperty("valvatia.DojoProvider", dojoProvider);
              }
              
              // get the current count of DojoBuilders
              Integer dojoBuilderCount = (Integer) codeObj.getProperty(DOJO_ENABLE_BUILDER);
              // No count yet means this is the first call; it starts at 0 so that, for example,
              // three calls leave the count at 3.
              if (dojoBuilderCount == null)
                  dojoBuilderCount = new Integer(0);
              codeObj.putProperty(DOJO_ENABLE_BUILDER, new Integer(dojoBuilderCount.intValue() + 1));
              
              // in the designer make DojoEnable_DefaultRequires an overridable theme property so user can change it in the app
              if(genContext.isDesignTime()) 
                  Theme.addThemeOverride(codeObj, null, DOJO_DEFAULT_REQUIRES);
              
              // Defer to the modification phase.  Each DojoEnableBuilder increments the count here;
              // in the modification phase the count is decremented again, and when it reaches 0 the
              // last builder inserts the dojo code collected from all the earlier builders.
              genContext.deferBuilderCall("Modification", builderCall);
          }
          else if ("Modification".equals(phase)) {
              //get the requires, scripts and css information needed by this ui widget and store with the
              // page
              Iterator pageIter = pageLocation == null ? new ArrayList().iterator()
                      : pageLocation.getLocations().iterator();
              // Each page this call targets receives the call's theme, script files, CSS files and
              // inline script.
              while (pageIter.hasNext()) {
                  Page page = ((PageLocationEntry) pageIter.next()).getPage();
  
                  // Marks the page as needing Dojo; this property is only set here, not read.
                  page.putProperty(DOJO_SCRIPTS_REQUIRED, "true");
                  // The first call that names a theme for a page wins; later themes for the same
                  // page are ignored.
                  if(!StringUtil.isEmpty(theme) && page.getProperty(DOJO_THEME) == null){
                      page.putProperty(DOJO_THEME, theme);
                  }
                  
                  // Requires go into the app-wide list, so running this once per page only repeats
                  // the same merge, and addItem drops the duplicates.
                  addDojoInformation(codeObj, requiresList, DOJO_REQUIRES_LIST);
                  addDojoInformation(page, scriptFiles, DOJO_JAVASCRIPT_FILES_LIST);
                  addDojoNameValueInformation(page, dojoCSSFiles, DOJO_MODULEURL_CSS_FILES_LIST, "ModuleName", "Name");
                  addDojoInformation(page, cssFiles, DOJO_CSS_FILES_LIST);
  
                  // Inline script is appended without the duplicate check that addItem makes.
                  if (script != null && script.length() > 0)
                      getPagePropertyList(page, DOJO_JAVASCRIPT_LIST).add(script);
              }
              
              // only the last deferred DojoEnableBuilder call inserts the dojo code
              Integer dojoBuilderCount = (Integer) codeObj.getProperty(DOJO_ENABLE_BUILDER);
              // For example, with three calls the counts after each call are 2, 1 and 0, and only
              // the third call continues past the return below.
              Integer builderCount = new Integer(dojoBuilderCount.intValue() - 1);
  
              codeObj.putProperty(DOJO_ENABLE_BUILDER, builderCount);
              
              if (builderCount.intValue()!= 0)
                  return;
              
              // From here on the code runs once per app, after every call has added its data.
              genContext.addExternalModelProperty(DOJO_ENABLED_PROPERTY, "true");
              // The minimum version comes from the theme first, then the valvatia.dojo.minVersion
              // property, then "1.4.3".
              genContext.addExternalModelProperty(DOJO_MIN_VERSION_PROPERTY,
            		  Theme.getString(codeObj, DOJO_MIN_VERSION_PROPERTY, BSConfig.getProperty(VALVATIA_DOJO_MIN_VERSION_PROPERTY, VALVATIA_DOJO_MIN_VERSION_FALLBACK)));
              // Published as one comma-separated string that also includes the smart refresh
              // packages when they apply.
              genContext.addExternalModelProperty(DOJO_REQUIRES_PROPERTY, getAllDojoRequires(codeObj));
              
              //grab the PageContentInserter for this webapp so we know how we need to insert the dojo 
              // content into the pages
              PageContentInserter pageContentInserter = 
                      (PageContentInserter) codeObj.getProperty("valvatia.PageContentInserter");
              
              // Without an inserter stored on the app, the nested ContentInserter writes elements
              // straight into each page's head.
              if (pageContentInserter == null)
                  // otherwise use the custom ContentInserter code
                  pageContentInserter = new ContentInserter(codeObj);

              DojoProvider dojoProvider = (DojoProvider) codeObj.getProperty("valvatia.DojoProvider");
              
              if (addCompatHeader && !PortletAdapterBuilder.onPortal(genContext))
                  addIECompatHeader(codeObj);
              
              // The BSConfig value overrides the provider's default; when parse on load is off,
              // each page's body is wrapped and parsed manually.
              boolean parseOnLoad = BSConfig.getPropertyBoolean(PARSE_ON_LOAD_PROPERTY, dojoProvider.isParseOnLoad());
              
              // Every page in the app is visited, not only the pages this call targeted, so the
              // head content goes into all of them.
              Iterator pages = codeObj.getPages();
  
              while(pages.hasNext()){
                  Page page = (Page) pages.next();
                  
                  // One formatter is reused for the header blocks and finally holds the module
                  // CSS, remaining requires and inline scripts written after the loop's branches.
                  CodeFormatter codeFormatter = new CodeFormatter(2);
                  StringBuffer localContent = new StringBuffer();
                  String scriptsAdded = (String) page.getProperty(DOJO_SCRIPTS_ADDED);
                  
                  // Set before the content is built so that a page is never given the Dojo loader
                  // twice.
                  if (!"true".equals(scriptsAdded)) {
                      page.putProperty(DOJO_SCRIPTS_ADDED, "true");
                      String manualParsing = null;
                      if (!parseOnLoad)
                          manualParsing = setUpManualParsing(codeObj, page);
                      
                      // get the requested theme for the page
                      String requestedTheme = (String)page.getProperty(DOJO_THEME);
  
                      // get the application theme
                      if(StringUtil.isEmpty(requestedTheme)) requestedTheme = (String)codeObj.getProperty(DOJO_THEME);
            
                      // Theme resolution continues down the chain; for example, with no page or
                      // app theme and no fallback theme key, the page ends up with claro.
                      if(StringUtil.isEmpty(requestedTheme)) 
                          requestedTheme = Theme.getString(codeObj, DOJO_FALLBACK_THEME);
                      if(StringUtil.isEmpty(requestedTheme)) 
                          requestedTheme = DEFAULT_THEME;
            
                      List scripts = getPagePropertyList(page, DOJO_JAVASCRIPT_FILES_LIST);
                      
                      // The core dojo.js path is removed even if a caller listed it, since the
                      // loader call below loads it.
                      scripts.remove(DOJO_JS_FILE_NAME);
                      
                      if(!scripts.contains(DOJO_UTILS_JS_FILE_NAME))
                          scripts.add(DOJO_UTILS_JS_FILE_NAME);
                      
                      Iterator scriptIter = scripts.iterator();
                      while(scriptIter.hasNext()) 
                          page.addScriptReference((String)scriptIter.next());
                          
                      Iterator cssIter = getPagePropertyList(page, DOJO_CSS_FILES_LIST).iterator();
                      while(cssIter.hasNext()){
                          // For example, the CSS entry "themes/${theme}/x.css" on a page whose
                          // theme is claro becomes "themes/claro/x.css".
                          String url = StringUtil.replace((String)cssIter.next(), "${theme}", requestedTheme);
                          pageContentInserter.addCSSReference(page.getName(), url);
                      }
  
                      //debugging and dojo.css options
                      boolean enableDebug = BSConfig.getPropertyBoolean(ENABLE_DEBUGGING_PROPERTY, false);
                      boolean useDojoDotCSS = BSConfig.getPropertyBoolean(LOAD_DOJO_CSS_PROPERTY, false);
                      
                      //load dojo indirectly through parent frame so we don't load it twice
                      // this is the default
                      boolean loadViaParent = BSConfig.getPropertyBoolean(DOJO_LOAD_VIA_PARENT, true);
                      boolean addSpan = BSConfig.getPropertyBoolean(DOJO_ADD_PRE_REQUIRE_SPAN, false);
                      
                      // get the language preference. (assumes com.valvatia.webapp.JSPSupport is accessible from the classpath)
                      String langPref = "<%= com.valvatia.webapp.JSPSupport.getUserDojoLangPref(request) %>";
                      String dojoUrl;
                      // A remote provider's URL is written as a literal; a local one is resolved
                      // at request time by the URL mapper, with the scheme chosen above.
                      if (dojoProvider.isRemote()){
                           dojoUrl = dojoProvider.getBaseUrl() + dojoProvider.getDojoJSFile();
                      }else{
                           dojoUrl = "<%=webAppAccess.getURLMapper().getStaticContentURL(\""
                               + dojoProvider.getBaseUrl() + dojoProvider.getDojoJSFile() + "\"," + scheme + ")%>";
                      }
  
                      // initialize and add dojo in the header
                      codeFormatter.addLine(DOJO_UTILS_CALL + ".loadIfNeeded('"+dojoUrl+"','"+langPref+"',"+loadViaParent+","+enableDebug+")");
                      // The first head script loads Dojo with the user's language preference, the
                      // parent-frame flag and the debug flag.
                      IXml scriptElement = pageContentInserter.addJavaScriptContent(page.getName(), codeFormatter.toString());
                      if (stripDuplicateRefs)
                          JSPUtils.wrapResourceReference(scriptElement, "wpf.SCRIPT", "wpf.dojo.loadScript");
  
                      // load dojo CSS
                      codeFormatter = new CodeFormatter(1);
                      // The stylesheet lines run only when the utility reports that Dojo styles
                      // are not yet loaded.
                      codeFormatter.addLine("if(!" + DOJO_UTILS_CALL + ".isDojoStylesLoaded()){");
                      if(useDojoDotCSS)
                          insertScriptToCreateStyleSheet(codeFormatter,"dojo.moduleUrl('dojo.resources','dojo.css')");
                      // allow user to disable theme css on page via property
                      if (!StringUtil.equals(Theme.getString(codeObj, DOJO_ENABLE_DISABLE_THEME_CSS, null), "true"))
                          insertScriptToCreateStyleSheet(codeFormatter,"dojo.moduleUrl('dijit.themes','" + requestedTheme + "/" + requestedTheme + ".css')");
                      // The block is closed whether or not any stylesheet lines were written, so
                      // it stays well formed.
                      codeFormatter.addLine("}");
                      scriptElement = pageContentInserter.addJavaScriptContent(page.getName(), codeFormatter.toString());
                      if (stripDuplicateRefs)
                          JSPUtils.wrapResourceReference(scriptElement, "wpf.SCRIPT", "wpf.dojo.loadCSS");
                      
                      if(addSpan)
                          addSpanElement(codeObj, page.getName(), "dojo_pre_require");
                      
                      //write out code to configure the custom widgets library
                      codeFormatter = new CodeFormatter(2);
                      // Maps the wpf module prefix to the custom widget directory so that requires
                      // such as wpf.widget.RefreshContainer can be resolved.
                      codeFormatter.addLine("\ndojo.registerModulePath('wpf','<%= webAppAccess.getURLMapper().getStaticContentURL(\""+WPF_CUSTOM_WIDGETS_PATH+"\","+scheme+") %>');");
                      
                      // set the theme class on the body if it has no class yet
                      codeFormatter.addLine("dojo.addOnLoad(function(){if(!document.body.className)"
                              + "document.body.className='"+requestedTheme+"'});");
                      
                      // Copied because portlet layer, mobile and parser entries are removed below,
                      // and the app-wide list must stay whole for the next page.
                      List requires = (List) codeObj.getProperty(DOJO_REQUIRES_LIST);
                      if (requires != null)
                          requires = new ArrayList(requires);

                      //add the portletLayer before the default packages and keep it out of the remaining requires
                      if(!PORTLET_LAYER.equals("false") && requires != null && requires.contains(PORTLET_LAYER)) {
                          // The portlet layer goes first, ahead of every default require, and is
                          // only written when a caller required it and the property is not
                          // "false".
                          codeFormatter.addLine(require(PORTLET_LAYER));
                          requires.remove(PORTLET_LAYER);
                      }
                      
                      if (requires!= null && requires.contains(DOJOX_MOBILE)){
                          codeFormatter.addLine(require(DOJOX_MOBILE));
                          requires.remove(DOJOX_MOBILE);
                      }     
                      // The theme value is split into packages, each written as its own require;
                      // "none" or an empty value writes no default requires.
                      String defaultRequires = Theme.getString(codeObj, DOJO_DEFAULT_REQUIRES, DIJIT_DIJIT);
                      if(!StringUtil.isEmpty(defaultRequires) && !StringUtil.equals(defaultRequires, "none")){
                          Iterator requiresIter = StringUtil.parseDelimitedList(defaultRequires).iterator();
                          while (requiresIter.hasNext())
                              codeFormatter.addLine(require((String)requiresIter.next()));
                      }     
                      
                      // Smart refresh requires are skipped for client applications.
                      if(useSmartRefresh(codeObj)  && smartRefreshRequiresFirst)  {
                    	  addSmartRefreshRequires(codeFormatter);
                      }
                      
                      // The parser package is always required here, so a copy that a caller added
                      // manually is removed from the remaining list.
                      codeFormatter.addLine(require(dojoParserPackage));             

                      // prevent duplicate inclusion if manually added in the app
                      if (requires!= null && requires.contains(dojoParserPackage))
                          requires.remove(dojoParserPackage);
                  
                      // Third head block: the module path, body class, portlet, mobile, default,
                      // smart refresh and parser requires.
                      scriptElement = pageContentInserter.addJavaScriptContent(page.getName(), codeFormatter.toString());
                      if (stripDuplicateRefs)
                          JSPUtils.wrapResourceReference(scriptElement, "wpf.SCRIPT", "wpf.dojo.coreModuleReqs");
                      
                      //module url css files and the remaining requires
                      codeFormatter = new CodeFormatter(2);
        
                      // Each name and value pair becomes a stylesheet written from
                      // dojo.moduleUrl(name, url), with the same ${theme} substitution as the
                      // plain CSS files.
                      Iterator cssIterator = getPagePropertyList(page, DOJO_MODULEURL_CSS_FILES_LIST).iterator();
                      while (cssIterator.hasNext()) {
                          NameValuePair nvp = (NameValuePair) cssIterator.next();
                          String url = (String)nvp.getValue();
                          String name = nvp.getName();
                          url = StringUtil.replace(url, "${theme}", requestedTheme);
                          insertScriptToCreateStyleSheet(codeFormatter, "dojo.moduleUrl('"+name+"', '"+url+"')");
                      }
                            
                      // if there are any dojo.require statements, add them in here
                      if (requires != null) {
                          localContent.append("\n");
                          Iterator iterator = requires.iterator();
                          // Each remaining require is guarded by a JSP check on processedReference
                          // under the key wpf.dojo.requires, so the require is written only once
                          // per request.
                          while (iterator.hasNext()) {
  // wrap require statements that are written out in the header w/ <% JSPSupport.processedReference... %>
  // so that we don't write out dupes in the portal env.  Note that this resolves the property at
  // runtime.
                              localContent.append("<% if (!JSPSupport.processedReference(\"wpf.dojo.requires\", \"");
                              String pkg = (String)iterator.next();
                              localContent.append(pkg);
                              localContent.append("\", request)) { %>");
                              localContent.append(require(pkg));
                              localContent.append("<% } %>\n");
                          }
                      }
                      // localContent is reset after use so that the manual parse script and inline
                      // scripts below start from an empty buffer.
                      if (localContent.length() > 0) {
                          codeFormatter.addLine(localContent.toString());
                          localContent = new StringBuffer();
                      }
        
                      // Alternative placement: the smart refresh requires come after the remaining
                      // requires when smartRefreshRequiresFirst is false.
                      if(useSmartRefresh(codeObj)  && !smartRefreshRequiresFirst)   {
                    	  // add smart refresh requires last if optioned to do so.
                    	  addSmartRefreshRequires(codeFormatter);
                      }
                      
                      // The manual parse script is not written here; it joins the inline scripts
                      // in the next block.
                      if (manualParsing != null)
                          localContent.append(manualParsing);
                          
                  }
                          
                  String inlineScriptsAdded = (String) page.getProperty(DOJO_INLINE_SCRIPTS_ADDED);

                  // The inline block runs once per page, on the same pattern as the scripts-added
                  // flag.
                  if (!"true".equals(inlineScriptsAdded)) {
                      page.putProperty(DOJO_INLINE_SCRIPTS_ADDED, "true");
                      List javaScripts = (List) page.getProperty(DOJO_JAVASCRIPT_LIST);
                      if (javaScripts != null) {
                          localContent.append("\n");
                          Iterator iterator = javaScripts.iterator();
                          while (iterator.hasNext()) {
                              localContent.append(iterator.next());
                              localContent.append("\n");
                          }
                      }
                      if (localContent.length() > 0)
                          codeFormatter.addLine(localContent.toString());
                  }
  
                  // Both flags were already true only when a page was fully written before, and
                  // then the formatter is still empty, so nothing is added.
                  if (!("true".equals(inlineScriptsAdded) && "true".equals(scriptsAdded)))
                      pageContentInserter.addJavaScriptContent(page.getName(), codeFormatter.toString());
              }
          }
      }
      
      /**
       * Client applications, marked by the property valvatia.ClientApplication equal to "true",
       * get no smart refresh requires; every other app does.
       */
      private boolean useSmartRefresh(WebApp codeObj) {
    	  // if this is a client application, never use the smartRefresh
      		if ("true".equals(codeObj.getProperty("valvatia.ClientApplication"))) 
    		   return false;
      		return true;
	}


	/**
       * Get the dojo package requires for the whole application
       *     
       * @param codeObj
       * @return a comma separated list of requires
       */
      private String getAllDojoRequires(WebApp codeObj) {
    	  // Smart refresh packages come first, then the app-wide requires; for example, the result
    	  // "dijit.layout.ContentPane,wpf.widget.RefreshContainer,dijit.form.Button".
    	  List list = new ArrayList();
    	  
    	  if (useSmartRefresh(codeObj)) {
    		  list.addAll(getSmartRefreshRequires());
    	  }
    	  list.addAll((List)codeObj.getProperty(DOJO_REQUIRES_LIST));
          return StringUtil.buildDelimitedString(list, ',');
	}


	/**
       * Get the require statement for the specified dojo package
       * 
       * @param pkg the dojo package of the ui widget that will be used
       * @return the full javascript to require the package
       */
      private String require(String pkg) {
          // For example, "dijit.dijit" gives dojo.require("dijit.dijit", true);
          return StringUtil.strcat("dojo.require(\"", pkg, "\", true);");
      }
      
      private List<String> getSmartRefreshRequires(){
    	  // Returns a new list on each call, so callers may change it freely.
    	  List list = new ArrayList();
    	  
          list.add(DIJIT_CONTENT_PANE_PACKAGE);
          // directly require the refresh container
          list.add(DOJOX_CONTENT_PANE_PACKAGE);  
    	  
          return list;
      }
      
      private void addSmartRefreshRequires(CodeFormatter cf) {
    	  
	      // Writes one require line per smart refresh package, in list order.
	      Iterator iter = getSmartRefreshRequires().iterator();
    	  
	      while (iter.hasNext()){
	          cf.addLine(require((String)iter.next()));
	      }	    	  
      }
      
      private void addIECompatHeader(WebApp app) {
          // Builds a hidden method whose body adds the X-UA-Compatible header to the response and
          // prints, rather than rethrows, any exception; it is registered to run on every
          // OnRequest event.
          Method method = app.addMethod(ADD_COMPATIBILITY_HEADER_METHOD);
          method.setHidden(true);
          method.setBody(
              "{\n" +
              "  try{\n" +
              "    webAppAccess.getHttpServletResponse().addHeader(\"X-UA-Compatible\",\"" + COMPAT_HEADER + "\");\n" +
              "  }catch(Exception e){e.printStackTrace();}\n" +
              "}\n");
          
          app.addEventListener("OnRequest", ADD_COMPATIBILITY_HEADER_METHOD);
      }
      
      private static IXml addSpanElement(WebApp webApp, String pageName, String name) {
          // Each call makes a new head location and uses its first entry, so every call adds a
          // fresh element to the page head, renamed to a span that carries the given name
          // attribute.
          BasePageContentInserterBuilder.InHeadPageLocation location 
              = new BasePageContentInserterBuilder.InHeadPageLocation(webApp, pageName, null);
                                  
          PageLocationEntry entry =  location.getLocations().iterator().next();
          IXml elementInHead = entry.getLocation();
          elementInHead.setName("span");
          elementInHead.setAttribute("name", name);
          return elementInHead;
      }

      private static IXml getScriptElement(WebApp webApp, String pageName) {
          // Same pattern as addSpanElement, producing an empty text/javascript script element in
          // the page head.
          BasePageContentInserterBuilder.InHeadPageLocation location 
             = new BasePageContentInserterBuilder.InHeadPageLocation(webApp, pageName, null);
                                 
         PageLocationEntry entry =  location.getLocations().iterator().next();
         IXml elementInHead = entry.getLocation();
         elementInHead.setName("script");
         elementInHead.setAttribute("type", "text/javascript");
          return elementInHead;
      }
      private static IXml getStyleSheetElement(WebApp webApp, String pageName) {
          // Same pattern again, producing a stylesheet link element whose href is set later by
          // insertLinkContent.
          BasePageContentInserterBuilder.InHeadPageLocation location 
              = new BasePageContentInserterBuilder.InHeadPageLocation(webApp, pageName, null);
                                  
          PageLocationEntry entry =  location.getLocations().iterator().next();
          IXml elementInHead = entry.getLocation();
          elementInHead.setName("link");
          elementInHead.setAttribute("type", "text/css");
          elementInHead.setAttribute("rel", "stylesheet");
          return elementInHead;
      }

      /**
       * Page-level form that stores the pairs in the page's list under the given property id,
       * creating the list if it is missing.
       */
      private static void addDojoNameValueInformation(Page page, IXml xml, String id, String appNameValue, String scriptNameValue) {
          addDojoNameValueInformation(getPagePropertyList(page, id), xml, appNameValue, scriptNameValue);
      }
      /**
       * Reads the two named child texts of each child element; a row missing either one is
       * skipped, and repeated pairs are dropped through addItem's contains check.
       */
      static public void addDojoNameValueInformation(List<NameValuePair> list, IXml xml, String appNameValue, String scriptNameValue) {
          if (xml != null) {
              IXml element = xml.getFirstChildElement();
              while (element != null) {
                  String name = element.getText(appNameValue);
                  String value = element.getText(scriptNameValue);
                  
                  if (!StringUtil.isEmpty(name) && !StringUtil.isEmpty(value))
                      addItem(list, new SimpleNameValuePair(name, value));
                  
                  element = element.getNextSiblingElement();
              }
          }
      }
      
      /**
       * Adds the Name text of each row to a list stored on the page.
       */
      private static void addDojoInformation(Page page, IXml xml, String id) {
          addDojoPropertyItemsToList(getPagePropertyList(page, id), xml);
      }

      /**
       * Same as the page form, but the list is stored on the WebApp, as the requires list is.
       */
      private static void addDojoInformation(WebApp app, IXml xml, String id) {
          addDojoPropertyItemsToList(getWebAppPropertyList(app, id), xml);
      }
      
      /**
       * A null xml adds nothing; rows whose Name text is empty are skipped and repeats are
       * dropped.
       */
      private static void addDojoPropertyItemsToList(List list, IXml xml) {
          if (xml != null) {
              IXml element = xml.getFirstChildElement();
              while (element != null) {
                  String item = element.getText(Constants.Name);
                  if (!StringUtil.isEmpty(item))
                      addItem(list, item);
                  element = element.getNextSiblingElement();
              }
          }
      }
  
  
      /**
       * Creates and stores an empty list on first use, so later callers append to the same list
       * object.
       */
      private static List getPagePropertyList(Page page, String id) {
          List list = (List) page.getProperty(id);
          
          if (list == null){
              list = new ArrayList();
              page.putProperty(id, list);
          }

          return list;
      }

      /**
       * WebApp counterpart of getPagePropertyList with the same create-on-first-use rule.
       */
      private static List getWebAppPropertyList(WebApp codeObj, String id) {
          List list = (List) codeObj.getProperty(id);
          
          if (list == null){
              list = new ArrayList();
              codeObj.putProperty(id, list);
          }
  
          return list;
      }

      
      
      /**
       * Keeps lists free of nulls and duplicates as judged by contains.
       */
      private static void addItem(List list, Object item) {
          if (item != null && !list.contains(item))
              list.add(item);
      }
      
      
      private String setUpManualParsing(WebApp codeObj, Page page) {
          // Returns null, so no parse script is written, when the page has no contents or the body
          // has no child element to wrap.
          IXml body = getMainElement(page.getContents());
          if (body == null)
              return null;
              
          IXml firstChild = body.getFirstChildElement();
          
          if (firstChild == null)
              return null;
          
          // The key depends on the page name, so each page gets its own regenerated ID for the
          // wrapper span.
          String idKey = StringUtil.strcat(page.getName(), "DojoWrapper");
          String currentID = IDGenerator.getUniqueRegenID(codeObj, idKey);
          String expr1 = StringUtil.strcat("<%= com.valvatia.webapp.IDGenerator.getCurrentID(webAppAccess, \"", currentID, "\") %>");
          String expr2 = StringUtil.strcat("<%= com.valvatia.webapp.IDGenerator.getNextID(webAppAccess, \"", currentID, "\") %>");
          
          // The opening span is inserted before the first child and the closing span is appended
          // as the last child, so the two raw text pieces wrap the whole body.
          IXml wrapSpan = XmlUtil.createRawTextElement(StringUtil.strcat("<span id=\"", expr1, "\" data-wef-dojo-wrapper=\"true\" >"));
          body.insertBefore(wrapSpan, firstChild);
          
          body.addChildElement(XmlUtil.createRawTextElement("</span>"));
  		// The parse target ID comes from getNextID while the span ID comes from getCurrentID, both
  		// evaluated at request time for the same generated ID.
  		String parseScript = StringUtil.strcat(DOJO_UTILS_CALL, ".parseIfNeeded(", dojoParserPackage, ",'", expr2, "');"); 
  		if(disableDuplicateManualParseDetection)
            parseScript = StringUtil.strcat("try{if(!window.wpf_no_dojo_parse)", dojoParserPackage, ".parse(dojo.byId('", expr2,"'));}catch(ignore){};");
          
          // Both the parse and the form input update run through dojo.addOnLoad, after Dojo has
          // finished loading.
          String parse = StringUtil.strcat("dojo.addOnLoad(function(){", parseScript, "});\n");

          // update the form inputs inside the wrapper once dojo has loaded
          String formInputUpdate = StringUtil.strcat("dojo.addOnLoad(function(){", DOJO_UTILS_CALL, 
             ".updateFormInputs('", expr1, "');});");
           return StringUtil.strcat(parse, formInputUpdate); 
      }
      
      /**
       * Tries the upper-case and lower-case body selectors first, then html, and falls back to the
       * node itself when none is found.
       */
      private static IXml getMainElement(IXml node) {
          if (node == null)
              return null;
              
          String[] xpaths = {"//BODY", "//body", "//HTML", "//html"};
          
          for (int i = 0; i < xpaths.length; i++) {
              IXml found = node.findElement(xpaths[i]);
              if (found != null)
                  return found;
          }
          
          return node;
      }
      
  
      private static void insertScriptToCreateStyleSheet(CodeFormatter codeFormatter, String url) {
          // Writes JavaScript that document.writes a stylesheet link whose href is the given
          // JavaScript expression, evaluated in the browser.
          codeFormatter.addLine("document.write('<'+'link rel=\"stylesheet\" href=\"'+"+url+"+'\">');");
      }

  
      /**
       * Fallback inserter that places script and link elements directly in the page head; the
       * methods below the first three return null, do nothing, or return the path unchanged.
       */
      public static class ContentInserter extends BasePageContentInserterBuilder implements PageContentInserter {
          public ContentInserter(WebApp app) {
              webApp = app;
          }
  
          public IXml addCSSReference(String pageName, String url) {
              IXml styleSheet = getStyleSheetElement(webApp, pageName);
              // The attribute name must be set before insertLinkContent so that the URL lands in
              // href.
              linkAttributeName = "href";
              super.insertLinkContent(styleSheet, url);
              return styleSheet;
          }
  
          public IXml addJavaScriptContent(String pageName, String script) {
              IXml scriptElement = getScriptElement(webApp, pageName);
              // The script is added as raw text, so it is written into the page unescaped.
              scriptElement.addChildElement(XmlUtil.createRawTextElement(script));
              return scriptElement;
          }
  
          public IXml addJavaScriptReference(String pageName, String url) {
              IXml scriptElement = getScriptElement(webApp, pageName);
              insertLinkContent(scriptElement, url);
              return scriptElement;
          }

          public String getPageIndirectText(String text) {
              return null;
          }

          public String getIndirectText(String text) {
              return null;
          }

          public void addCheckBox(IXml body, String tag, String id, String value) {
          }
  
          public void addPageText(IXml div, String tag, boolean addColon, boolean hide, String text) {
          }

          public String buildActionURL(BuilderInputs inputs, String s) {
              return null;
          }

          public String getStaticContentReference(String path) {
              return path;
          }
          
      }
  
  }
