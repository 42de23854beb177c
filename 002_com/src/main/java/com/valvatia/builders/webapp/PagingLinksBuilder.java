/*
 * Generates a paging-links control by creating helper code and an HTML fragment, then wiring that
 * fragment to a paging assistant named by the builder inputs. During construction it adds a hidden
 * linked-object variable, built by a generated method that wraps the assistant in a PagingLinks
 * helper. It also imports the link page, with an optional theme and stylesheet, and inserts that
 * page at the builder's location. Post-construction fills the page's named elements: numbered
 * links on each side of the current page, the current page number, and first, previous, next and
 * last links. Those steps use pageName, pageLocBase, ljoName, loopVarName and useTheme, which
 * construction sets.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.AttributeSetter;
import com.valvatia.builders.webapp.api.ImportedPage;
import com.valvatia.builders.webapp.api.InsertedPage;
import com.valvatia.builders.webapp.api.Link;
import com.valvatia.builders.webapp.api.RepeatedRegion;
import com.valvatia.builders.webapp.api.StyleSheet;
import com.valvatia.builders.webapp.api.Text;
import com.valvatia.builders.webapp.api.VisibilitySetter;
import com.valvatia.builders.webapp.foundation.LocalizedUserText;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builderutilities.CodeFormatter;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.JSPSupport;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Theme;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebAppObject;

public class PagingLinksBuilder extends PagingBuilderBase implements IExemplar
{
    /**
     * Name of the input that carries the chosen page number. It is also the name-searched element
     * that the per-request visibility check hides.
     */
    private static final String	    PG_INPUT_NAME				   = "_pg";
    /**
     * Prefix of a request attribute; the builder name is appended to it, so each paging-links
     * instance gets its own flag.
     */
    private static final String	    WPF_PAGING_LINKS_INDEX	       = "wpf.pagingLinksIndex";
    /**
     * Class of the helper object; it is also used as the return type of the generated constructor
     * method.
     */
    private static final String	    LJO_CLASS					   = "com.valvatia.builders.webapp.methods.PagingLinks";
    /**
     * Theme keys looked up under this builder's name when UseTheme is on. Each value, when
     * present, replaces the matching builder input.
     */
    public static final String      PAGINGLINKS_HTMLPAGE           = "PagingLinks_HTMLPage";
    public static final String      PAGINGLINKS_STYLESHEET         = "PagingLinks_StyleSheet";
    public static final String      PAGINGLINKS_OVERRIDELINKTEXT   = "PagingLinks_OverrideLinkText";
    public static final String      PAGINGLINKS_FIRSTLINKTEXT      = "PagingLinks_FirstLinkText";
    public static final String      PAGINGLINKS_PREVLINKTEXT       = "PagingLinks_PrevLinkText";
    public static final String      PAGINGLINKS_NEXTLINKTEXT       = "PagingLinks_NextLinkText";
    public static final String      PAGINGLINKS_LASTLINKTEXT       = "PagingLinks_LastLinkText";
    public static final String      PAGINGLINKS_ALWAYS_SHOW_LINKS  = "PagingLinks_AlwaysShowLinks";
    
    
    /**
     * Names of the builder inputs read in handleConstruction.
     */
    public interface Constants
    {
        String Name                = "Name";
        String StyleSheet          = "StyleSheet";
        String UseTheme            = "UseTheme";
    }
    
    /**
     * Link kinds accepted by buildRelativeLink; any other value makes it throw.
     */
    private static final int FIRST_PAGE = 0;
    private static final int PREV_PAGE = 1;
    private static final int NEXT_PAGE = 2;
    private static final int LAST_PAGE = 3;
    
    private String pageName;
    /**
     * Prefix for name-search locations inside the imported page, e.g. "Page PagingLinksPage
     * NameSearch firstlink" for the element named firstlink.
     */
    private String pageLocBase;
    /**
     * "form" when DoFormSubmission is set, otherwise "link"; every generated link uses this action
     * type.
     */
    private String actionType;
    private boolean submitForm = false;
    private String name;
    private String ljoName;
    /**
     * Loop variable shared by both repeated regions; each numbered link reads its page number from
     * it.
     */
    private String loopVarName;
    private boolean useTheme = false;
    /**
     * Set in handlePostConstruction; true only when partial refresh is requested and a refresh
     * location exists.
     */
    private boolean usePPR;
    private PageLocation refreshLoc;
    /**
     * When true, relative links stay visible and get a disable CSS class instead of being hidden.
     */
    private boolean alwaysShowLinks = false;

    
    @Override
    protected void handleConstruction()
    {
        
        name = builderInputs.getString(Constants.Name, "PagingLinks");
        
        String assistant = getAssistantName();
        // Defaults to "-1" when absent. The value is turned into an Integer indirect reference and
        // pasted into the generated method as an expression.
        String maxLinks = builderInputs.getString("MaxLinks","-1");
        
        maxLinks = webApp.generateIndirectReference(maxLinks, "Integer");
        
        //Does this paging links go to a form on the page?
        submitForm = builderInputs.getBoolean("DoFormSubmission",false);
        
        actionType = submitForm? "form" : "link";
        
        String pageURL = builderInputs.getString("HTMLPage","/factory/pages/data_paging_links.html");
        String styleSheetFile = builderInputs.getString(Constants.StyleSheet, null);
        
        useTheme = builderInputs.getBoolean(Constants.UseTheme, false);

        // Theme values override the page, stylesheet and always-show inputs, each falling back to
        // the value already held.
        if (useTheme)
        {
            pageURL = Theme.getString(webApp, name, PAGINGLINKS_HTMLPAGE, pageURL);
            styleSheetFile = Theme.getString(webApp, name, PAGINGLINKS_STYLESHEET, styleSheetFile);
            alwaysShowLinks = Theme.getBoolean(webApp, name, PAGINGLINKS_ALWAYS_SHOW_LINKS, alwaysShowLinks);

            // At design time, each of the eight theme keys is registered as a theme override for
            // this builder name.
            if (genContext.isDesignTime())
            {
                Theme.addThemeOverride(webApp, name, PAGINGLINKS_HTMLPAGE);        		
                Theme.addThemeOverride(webApp, name, PAGINGLINKS_STYLESHEET);        		
                Theme.addThemeOverride(webApp, name, PAGINGLINKS_OVERRIDELINKTEXT);        		
                Theme.addThemeOverride(webApp, name, PAGINGLINKS_FIRSTLINKTEXT);        		
                Theme.addThemeOverride(webApp, name, PAGINGLINKS_PREVLINKTEXT);        		
                Theme.addThemeOverride(webApp, name, PAGINGLINKS_NEXTLINKTEXT);        		
                Theme.addThemeOverride(webApp, name, PAGINGLINKS_LASTLINKTEXT);
                Theme.addThemeOverride(webApp, name, PAGINGLINKS_ALWAYS_SHOW_LINKS);        		
            }
        }

        
        //Build linked object to hold information about pages
        ljoName = name + "Helper";
        // Made unique against existing model names before the variable is added.
        ljoName = webApp.generateUniqueName(ljoName);
        Variable ljo  = webApp.addLinkedObjectVariable(ljoName, LJO_CLASS);
        
        ljo.setHidden(true);
        String constructorMethodName = name + "_CreateHelper";
        constructorMethodName = webApp.generateUniqueName(constructorMethodName);
        
        Method method = webApp.addMethod(constructorMethodName);
        
        // Generated body: looks up the assistant object in the model variables by its name, wraps
        // it in PagingLinks, applies the max-links expression and returns the helper.
        String methodBody="{\n    PagingAssistant asst;\n";
        methodBody +="    asst = (PagingAssistant)webAppAccess.getVariables().getObject(\"" + assistant + "\");\n";
        methodBody += "    PagingLinks lnks = new PagingLinks(asst);\n";
        methodBody += "    lnks.setMaxLinks("+maxLinks+".intValue());\n";
        methodBody += "    return lnks;\n}";
 
        
        method.setReturnType(LJO_CLASS);
        method.setBody(methodBody);
        // Wildcard import so the short class names in the generated body resolve.
        method.addImport("com.valvatia.builders.webapp.methods.*");
        method.setHidden(true);
        
        // The helper variable is instantiated by calling the generated method.
        ljo.setInstantiateMethod(constructorMethodName);

        
        //Import a page assuming we'll apply the StyleSheet to the imported page.
        pageName = name + "Page";
        pageName = webApp.generateUniqueName(pageName);
        // All later page locations in this builder are built from this prefix plus an element
        // name.
        pageLocBase = "Page "+pageName+" NameSearch ";
        
        ImportedPage page = new ImportedPage(builderCall,genContext);
        page.setName(pageName);
        page.setURL(pageURL);
        page.setURLModification("Relative");
        page.invokeBuilder();
        
        // The imported page is hidden in the model; it reaches output through the InsertedPage
        // below.
        webApp.getPage(pageName).setHidden(true);
 
        // A stylesheet is linked into the element named stylesheet_location only when the input or
        // the theme supplies one.
        if (styleSheetFile != null)
        {
            StyleSheet styleSheet = new StyleSheet(builderCall,genContext);
            styleSheet.setPageLocation("Page "+pageName+" NameSearch stylesheet_location");
            styleSheet.setPageLocationType("Explicit");
            styleSheet.setSourceType("Link");
            styleSheet.setExternalLocation(styleSheetFile);
            styleSheet.invokeBuilder();
        }
        
        InsertedPage insPg = new InsertedPage(builderCall,genContext);
        // The fragment goes at this builder's own page location.
        insPg.setPageLocation(pageLocation);
        insPg.setPage(pageName);
        insPg.invokeBuilder();
        
        addVisibilityControl();
        
        //Create loop variable for RepeatedRegions
        loopVarName = webApp.generateUniqueName(name + "LinkLoop");
        
        // Holds each page value while a repeated region iterates.
        Variable variable = webApp.addVariable(loopVarName, "String");
        variable.setVisibility(WebAppObject.SOMETIMES_VISIBLE);
    }
    
    @Override
    protected void handlePostConstruction()
    {
        // The base class runs first, before the refresh location and partial-refresh check are
        // read.
        super.handlePostConstruction();

        refreshLoc = getRefreshPageLocation();
        // With partial refresh, every link built below refreshes refreshLoc after its action
        // instead of relying on a full reload.
        usePPR = usePartialPageRefresh() && (refreshLoc != null);

        //Setup to iterate over the left pages.
        //Name the loop variable
        RepeatedRegion rpt = new RepeatedRegion(builderCall,genContext);
        // Repeats the prepagelinks element once per value returned by the helper's getLeftPages.
        rpt.setPageLocation(pageLocBase + "prepagelinks");
        rpt.setSourceList("${MethodCall/"+ljoName+".getLeftPages}");
        rpt.setLoopVariable(loopVarName);
        
        rpt.invokeBuilder();
        
        //Put link to specified page
        Link lnk = new Link(builderCall,genContext);
        lnk.setPageLocation(pageLocBase + "prepagelink");
        // The link text and the _pg input value are both the loop variable, so the clicked number
        // becomes the argument to setCurrentPage.
        lnk.setText("${Variables/"+loopVarName+"}");
        lnk.setAction(ljoName+".setCurrentPage");
        lnk.setActionType(actionType);
        
        IXml inputMappings = XmlUtil.create("Mappings");
        IXml mapping = inputMappings.addChildElement("InputMapping");
        mapping.setText("Name","_pg");
        mapping.setText("Value","${Variables/"+loopVarName+"}");
        mapping.setText("Type","String");
        lnk.setInputMappings(inputMappings);
        lnk.setIsModelAction(true);
        lnk.setEarlyArgumentEvaluation(true);
        lnk.setRenderOuterPage(true);
        if(usePPR) {
            lnk.setPostActionBehavior("RefreshLocation");
            lnk.setRefreshPageLocation(refreshLoc);
        }
        lnk.invokeBuilder();
        
        //Get the position of the current page.
        Text curPg = new Text(builderCall,genContext);
        // Writes the helper's current page into the currentpage element, between the left and
        // right link groups.
        curPg.setPageLocation(pageLocBase + "currentpage");
        curPg.setText("${MethodCall/"+ljoName+".getCurrentPage}");
        curPg.invokeBuilder();
        
        //Set up to iterate over the right pages.
        rpt = new RepeatedRegion(builderCall,genContext);
        // Mirrors the left-page setup for the pages returned by getRightPages.
        rpt.setPageLocation(pageLocBase + "postpagelinks");
        rpt.setSourceList("${MethodCall/"+ljoName+".getRightPages}");
        rpt.setLoopVariable(loopVarName);
        rpt.invokeBuilder();
        
        //Link to the page
        lnk = new Link(builderCall,genContext);
        lnk.setPageLocation(pageLocBase + "postpagelink");
        lnk.setText("${Variables/"+loopVarName+"}");
        lnk.setAction(ljoName+".setCurrentPage");
        lnk.setActionType(actionType);
        
        inputMappings = XmlUtil.create("Mappings");
        mapping = inputMappings.addChildElement("InputMapping");
        mapping.setText("Name",PG_INPUT_NAME);
        mapping.setText("Value","${Variables/"+loopVarName+"}");
        mapping.setText("Type","String");
        lnk.setInputMappings(inputMappings);
        lnk.setIsModelAction(true);
        lnk.setEarlyArgumentEvaluation(true);
        lnk.setRenderOuterPage(true);
        if(usePPR) {
            lnk.setPostActionBehavior("RefreshLocation");
            lnk.setRefreshPageLocation(refreshLoc);
        }
        lnk.invokeBuilder();
        
        //Build First Link
        buildRelativeLink(FIRST_PAGE,name);
        
        //Build Previous Link
        buildRelativeLink(PREV_PAGE,name);
        
        //Build Next Link
        buildRelativeLink(NEXT_PAGE,name);
        
        //Build Last Link
        buildRelativeLink(LAST_PAGE,name);
        
        //With several page locations, render the _pg element only once per request.
        if (submitForm && (getPageLocationEntries().size() > 1))
        {
            // The inline method sets a request attribute the first time it runs and returns false
            // once that attribute exists. Only the first location shows _pg; for name
            // "PagingLinks" the attribute is "wpf.pagingLinksIndexPagingLinks".
            VisibilitySetter visibilitySetter = new VisibilitySetter(builderCall,genContext);
            visibilitySetter.setPageLocation(pageLocBase + PG_INPUT_NAME);
            visibilitySetter.setComparisonType("InlineMethod");

            String attrName = WPF_PAGING_LINKS_INDEX + name;
            CodeFormatter method = new CodeFormatter();
            method.addLine("{");
            method.addLine("if(webAppAccess.getHttpServletRequest().getAttribute(\""+attrName+"\") != null)");
            method.addLine("    return false;");
            method.addLine("webAppAccess.getHttpServletRequest().setAttribute(\""+attrName+"\", \"true\");");
            method.addLine("return true;");
            method.addLine("}");
            
            visibilitySetter.setMethodBody(method.toString());
                                            
            visibilitySetter.invokeBuilder();
        }
    }
    
    /**
     * Builds one relative link that calls the assistant directly. First and previous depend on
     * hasPreviousPage, while next and last depend on hasNextPage. An overridden empty text removes
     * the element; otherwise a link is built and then hidden, or marked disabled when
     * alwaysShowLinks is on.
     */
    protected void buildRelativeLink(int linkType, String name)
    {
        String linkTxt;
        String linkLoc;
        String linkAct;
        
        // Inputs are read on every call, so each of the four links sees the same override
        // settings.
        boolean doOverride = builderInputs.getBoolean("OverrideLinkText",false);
        boolean quoteText = builderInputs.getBoolean("QuoteText",false);
        
        String assistant = getAssistantName();
        String defaultText = "";
        // Started here and finished after the switch, e.g. "${MethodCall/asst.hasNextPage}" for
        // the next link.
        String linkShowAct = StringUtil.strcat("${MethodCall/",assistant);
        String methodName = "";
        
        if (useTheme)
        {
            doOverride = Theme.getBoolean(webApp, name, PAGINGLINKS_OVERRIDELINKTEXT, doOverride);
        }
        
        switch(linkType)
        {
           case FIRST_PAGE:
               linkTxt = getLinkText("FirstLinkText", PAGINGLINKS_FIRSTLINKTEXT, name);
               linkLoc = StringUtil.strcat(pageLocBase,"firstlink");
               linkAct = StringUtil.strcat(assistant,".firstPage");
               methodName = "hasPreviousPage";
               break;
           case PREV_PAGE:
               // Only previous and next have a localized default text; first and last keep an
               // empty default.
               defaultText = LocalizedUserText.getResourceLookupCode("PagingLinks_prev_link");
               linkTxt = getLinkText("PrevLinkText", PAGINGLINKS_PREVLINKTEXT, name);
               linkLoc = StringUtil.strcat(pageLocBase,"prevlink");
               linkAct = StringUtil.strcat(assistant,".previousPage");
               methodName = "hasPreviousPage";
               break;
           case NEXT_PAGE:
               defaultText = LocalizedUserText.getResourceLookupCode("PagingLinks_next_link");
               linkTxt = getLinkText("NextLinkText", PAGINGLINKS_NEXTLINKTEXT, name);
               linkLoc = StringUtil.strcat(pageLocBase,"nextlink");
               linkAct = StringUtil.strcat(assistant,".nextPage");
               methodName = "hasNextPage";
               break;
           case LAST_PAGE:
               linkTxt = getLinkText("LastLinkText", PAGINGLINKS_LASTLINKTEXT, name);
               linkLoc = StringUtil.strcat(pageLocBase,"lastlink");
               linkAct = StringUtil.strcat(assistant,".lastPage");
               methodName = "hasNextPage";
               break;
           default:
               // Reached only if a caller passes a value other than the four link constants.
               throw new RuntimeException(Messages.getString("PagingLinksBuilder.Internal_error__bad_link_type_85")); //$NON-NLS-1$
        }
        linkShowAct = StringUtil.strcat(linkShowAct, ".", methodName, "}");

        // Overriding with empty text replaces the target element with nothing, so that link
        // disappears entirely.
        if (doOverride && (StringUtil.isEmpty(linkTxt)))         
        {
            Text defTxt = new Text(builderCall,genContext);
            defTxt.setPageLocation(linkLoc);
            defTxt.setText("");
            defTxt.setReplaceTargetElement(true);
            defTxt.invokeBuilder();
        }
        else
        {
            Link lnk = new Link(builderCall,genContext);
            lnk.setPageLocation(linkLoc);
            lnk.setAction(linkAct);
            lnk.setActionType(actionType);
            lnk.setIsModelAction(true);
            lnk.setRenderOuterPage(true);
            // With override, the given text is used as is or quoted as a JSP string value when
            // QuoteText is set.
            if(doOverride)
            {
                if (quoteText)
                {
                    linkTxt = JSPSupport.stringValue(linkTxt, quoteText);
                }
                lnk.setText(linkTxt);
            }
            else if(StringUtil.isEmpty(linkTxt) && !StringUtil.isEmpty(defaultText))
            {
                lnk.setText(defaultText);
            }
            
            if(usePPR) {
                lnk.setPostActionBehavior("RefreshLocation");
                lnk.setRefreshPageLocation(refreshLoc);
            }
            
            lnk.invokeBuilder();
            
            // The link is hidden whenever the assistant's has-page method returns false.
            if(!alwaysShowLinks) {
            VisibilitySetter vis = new VisibilitySetter(builderCall,genContext);
            vis.setPageLocation(linkLoc);
            vis.setComparisonType("HideWhenFalse");
            vis.setFirstValue(linkShowAct);
            vis.invokeBuilder();
            } else {
                AttributeSetter attr = new AttributeSetter(builderCall,genContext);
                attr.setPageLocation(linkLoc);
                attr.setAttributeName("class");
                // Evaluated per request: when the method returns TRUE nothing is added, otherwise
                // "dataPagingLinkDisable" is appended to the existing class with a space.
                String classValue = StringUtil.strcat("${Java/webAppAccess.callMethod(\"",
                        assistant,".", methodName, "\").equals(Boolean.TRUE)?\"\":\"dataPagingLinkDisable\"}");
                attr.setAttributeValue(classValue);
                attr.setHandleExisting("AppendNew");
                attr.setSeparator(" ");
                attr.invokeBuilder();
            }
        }
    }
    
    /**
     * Reads the input with an empty default; with a theme, the theme value replaces it and the
     * input value is the fallback.
     */
    private String getLinkText(String inputName, String overrideName, String name)
    {
        String value = builderInputs.getString(inputName, "");
        
        if (useTheme)
        {
            value = Theme.getString(webApp, name, overrideName, value);
        }
        
        return value;
    }
    
    /**
     * Each call returns a new, unconfigured builder.
     */
    @Override
    public Object newInstance()
    {
        return new PagingLinksBuilder();
    }
}
