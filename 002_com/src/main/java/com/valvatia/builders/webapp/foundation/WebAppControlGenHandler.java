package com.valvatia.builders.webapp.foundation;

import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationEntry;
import com.valvatia.builders.webapp.pagelocation.PageLocationParseException;
import com.valvatia.builders.webapp.pagelocation.PageLocationParser;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.GenElement;
import com.valvatia.generation.ModelGenerateException;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppUtil;
import com.valvatia.webapp.structures.PageDomainObject;
import com.valvatia.webapp.structures.WebAppImplDesignTime;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/***
 * Gen handler for control builders. The builder class named by the
 * "BuilderClassName" builder data must be a WebAppControlBuilder; this handler
 * resolves the page location from the builder inputs and passes it on to
 * doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall,
 * BuilderInputs inputs, PageLocation pageLocation) of that builder.
 */
public class WebAppControlGenHandler extends WebAppGenHandler
{
    public static final String BUILDER_CLASS_NAME = "BuilderClassName";
    public static final String MAKE_CONTROL_GEN_ELEMENTS = "MakeControlGenElements";
    public static final String HIDDENTYPE_CONTROL = "Control";
    
    public static final String WARNING_OVERWRITENODE =
        Messages.getString("WebAppControlGenHandler.overwrite_warning");
    
    /**
     * Return codes of addControlGenElement. Only ACGE_WARNING is tested, and it means the location
     * already had a gen element from another builder call.
     */
    private static final int ACGE_OK = 0;
    private static final int ACGE_WARNING = 2;

// ---------------------------------------------------------------------- //
//               WebAppGenHandler subclass implementation                 //
// ---------------------------------------------------------------------- //    
    /***
     * Looks up the control builder and its page location. At design time,
     * in the post construction phase, creates GenElement wrapper objects
     * (wrapping BuilderCall/PageDomainObject objects) and adds them to the
     * page of each page location entry. The call is then forwarded to the
     * control builder.
     */
    public void doBuilderCall(BuilderCall builderCall)
    {
        webApp.setBuilderCall(builderCall);
        
        builderCall.setPropertyResolver(propertyResolver);

        // A missing builder class and a class that is not a WebAppControlBuilder both throw, and
        // the message names the class from the builder data.
        Object bldrObj = builderCall.getClassInstance(BUILDER_CLASS_NAME);
        if (bldrObj == null)
        {
            BuilderDef builderDef = builderCall.getBuilderDef();
            String className = builderDef.getBuilderDataString(BUILDER_CLASS_NAME);
            String fmt = Messages.getString("WebAppControlGenHandler.lookup_failed");
            String s = StringUtil.printf(fmt,className);
            throw new ModelGenerateException(s);
        }
        if (!(bldrObj instanceof WebAppControlBuilder))
        {
            BuilderDef builderDef = builderCall.getBuilderDef();
            String className = builderDef.getBuilderDataString(BUILDER_CLASS_NAME);
            String fmt = Messages.getString("WebAppControlGenHandler.not_webappcontrol_builder");
            String s = StringUtil.printf(fmt,className);
            throw new ModelGenerateException(s);
        }
        WebAppControlBuilder builder = (WebAppControlBuilder)bldrObj;
        
        BuilderInputs inputs = builderCall.getBuilderInputs();

        // Get (or create) the StuffToRemember: the makeGenElement flag and
        // the generated PageLocation object.
        PageLocation loc;
        // The parsed location is cached on the builder call, so it is parsed only on the first
        // call. A cached null location is parsed again on the next call.
        StuffToRemember stuff = (StuffToRemember)builderCall.getGenHandlerData();
        if (stuff==null || (loc=stuff.pageLocation)==null)
        {
            try
            {
                loc = getPageLocation(builderCall,inputs,webApp);
            }
            catch (PageLocationParseException plpe)
            {
                String fmt = Messages.getString("WebAppControlGenHandler.bad_page_location");
                // A parse failure becomes a level 1 message and returns early, so the control
                // builder is not called at all.
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR,StringUtil.printf(fmt,plpe.getMessage()));
                return;
            }

            // The context attribute can turn off creation of control gen elements
            boolean makeGenElement = true;
            // Only "false", in any case, turns gen elements off; null or any other value keeps
            // them on. The flag is cached with the location, so later changes to the attribute are
            // ignored.
            String makeGenElementStr = (String)context.getAttribute(MAKE_CONTROL_GEN_ELEMENTS);
            if (makeGenElementStr!=null && makeGenElementStr.equalsIgnoreCase("false"))
            {
                makeGenElement = false;
            }
            stuff = new StuffToRemember(makeGenElement,loc);
            builderCall.setGenHandlerData(stuff);
        }
        
        // Do the "nanny systems" thing only at design time...
        if (loc != null && context.isDesignTime() && 
            context.getGenerationPhase().equals("PostConstruction"))
        {                    
            Collection<PageLocationEntry> locations = loc.getLocations();
            if (locations.isEmpty())
            {
                String fmt = Messages.getString("WebAppControlGenHandler.no_locations");
                String msg = StringUtil.printf(fmt,loc.toString());
                // An empty location list is only a level 2 warning; the control builder is still
                // called below.
                builderCall.addMessage(BuilderCall.SEVERITY_WARNING,msg);
            }
            else if (stuff.makeGenElement)
            {
                // pages.add(page) is true only the first time a page appears, so the builder call
                // is registered as a page modifier once per page even when several entries share
                // that page.
                Set<Page> pages = new HashSet<Page>();
                Iterator<PageLocationEntry> iter = locations.iterator();
                boolean addOverwriteWarning = false;
                while (iter.hasNext())
                {                    
                    PageLocationEntry entry = iter.next();
                    Page page = entry.getPage();
                    IXml location = entry.getLocation();

                    // Name precedence: the "Name" input, then "DefaultName", then a name derived
                    // from the location string and the element's name attribute.
                    String name = getTopLevelReadableName(builderCall);// to see if the name attribute is defined
                    if (name==null)
                    {
                        String altName = location.getAttribute("name");
                        // An empty name attribute counts as absent.
                        if (altName!=null && altName.length()==0)
                           altName = null;
                        name = PageLocationParser.extractName(loc.toString(),altName);
                    }
    
                    // |= collects warnings from all entries so that the overwrite warning is added
                    // once, after the loop.
                    addOverwriteWarning |=
                        addPageControlGenElement(webApp,webAppGenElement,builderCall,page,name,
                                                 location,pages.add(page));
                    
                    // Warn when the element's name or id is "name" or "submit"
                    String unsafeValue = null;
                    String nameAttr = location.getAttribute("name");
                    String idAttr = location.getAttribute("id");
                    if ("name".equals(nameAttr) || "submit".equals(nameAttr))
                        unsafeValue = nameAttr;
                    // The id check runs second, so when both name and id are flagged, the id value
                    // is the one reported.
                    if ("name".equals(idAttr) || "submit".equals(idAttr))
                        unsafeValue = idAttr;
                    if (unsafeValue!=null)
                    {
                        String msg = StringUtil.printf(
                          Messages.getString("WebAppControlGenHandler.unsafe_element_name"),
                          unsafeValue);
                        builderCall.addMessage(BuilderCall.SEVERITY_WARNING,msg);
                    }
                }
                if (addOverwriteWarning)
                    builderCall.addMessage(BuilderCall.SEVERITY_WARNING,WARNING_OVERWRITENODE);
            }
        }
        // Called in every phase, at design time and run time, and loc may be null.
        builder.doBuilderCall(context,webApp,builderCall,inputs,loc);
    }
    
    private String getTopLevelReadableName(BuilderCall builderCall)
    {
      String result = builderCall.getBuilderInputs().getString("Name",null);
      if (result == null)
        result = builderCall.getBuilderInputs().getString("DefaultName",null);
      return result;
    }
    
    /**
     * Class StuffToRemember-- stores the 'stuff' that the WebAppControlGenHandler
     * wants to remember.
     * <p>
     * The 'stuff' that this class needs to remember is the boolean flag
     * <code>makeGenElement</code> and a generated PageLocation object. The
     * PageLocation is remembered from the first doBuilderCall to subsequent
     * doBuilderCall() calls.
     */
    public static class StuffToRemember
    {
        protected boolean makeGenElement;
        protected PageLocation pageLocation;
    
        /**
         * Create a new StuffToRemember containing the given boolean and PageLocation
         * data.
         * 
         * @param mge -- the "makeGenElement" boolean
         * @param pl the PageLocation object to remember
         */
        public StuffToRemember(boolean mge, PageLocation pl)
        {
            makeGenElement = mge;
            pageLocation = pl;
        }
    }
    
    /**
     * Add a page control gen element to the given page for the control
     * generated by the specified builder call, registering the builder call
     * as a modifier of the page. Returns true if a warning was generated.
     */
    public static boolean addPageControlGenElement(WebApp webApp, BuilderCall builderCall,
                     Page page, String name,
                     IXml location)
    {
        // Always registers the builder call as a page modifier.
        return addPageControlGenElement(webApp,builderCall,page,name,location,true);
    }
    
    /**
     * Add a page control gen element to the given page for the control
     * generated by the specified builder call. Does nothing unless the WebApp
     * is a design time WebApp. Returns true if a warning was generated.
     */
    public static boolean addPageControlGenElement(WebApp webApp, BuilderCall builderCall,
                     Page page, String name, IXml location, boolean savePageModifier)
    {
        boolean addOverwriteWarning = false;
        // Only a design-time WebApp carries a gen element; for any other WebApp nothing is added
        // and false is returned.
        if (webApp instanceof WebAppImplDesignTime)
        {
            GenElement webAppGenElement = ((WebAppImplDesignTime)webApp).getGenElement();
            addOverwriteWarning = addPageControlGenElement(webApp,webAppGenElement,builderCall,
                                      page,name,location,savePageModifier);
        }
        return addOverwriteWarning;
    }
    /**
     * Find the gen element wrapping the given page and, if found, add a
     * control gen element for the control generated by the specified builder
     * call. If savePageModifier is true, the builder call is registered as a
     * modifier of the page gen element. Returns true if a warning was generated.
     */
    protected static boolean addPageControlGenElement(WebApp webApp, GenElement webAppGenElement, BuilderCall builderCall,
                     Page page, String name,
                     IXml location, boolean savePageModifier)
    {
        boolean addOverwriteWarning = false;
            {
                GenElement pageElement = WebAppUtil.findGenElementFor(webApp,page);
                // A page with no gen element gets nothing added and yields no warning.
                if (pageElement != null)
                {   
                    String builderCallID = builderCall.getBuilderCallID();
                    if (savePageModifier)
                        pageElement.addModifierBuilderId(builderCallID);
                    int acge = addControlGenElement(webApp,page,pageElement,name,
                                                    builderCall,location);
                    if (acge==ACGE_WARNING)
                    {
                        addOverwriteWarning = true;
                    }
                }
            }
        
        return addOverwriteWarning;
    }
    
    /**
     * The method getPageLocation() reads the page location of the control
     * from the builder input named "PageLocation".
     * 
     * @param builderCall the BuilderCall
     * @param inputs the inputs to the control builder
     * @param webApp the WebApp being designed
     * @throws PageLocationParseException 
     */
    public static PageLocation getPageLocation(BuilderCall builderCall,
        BuilderInputs inputs, WebApp webApp) throws PageLocationParseException
    {
        return getPageLocation(builderCall,inputs,webApp,"PageLocation");
    }

    /**
     * The method getPageLocation() reads the page location of the control
     * from the given builder input, which may hold XML, a PageLocation object
     * or a string.
     * 
     * @param builderCall the BuilderCall
     * @param inputs the inputs to the control builder
     * @param webApp the WebApp being designed
     * @param inputName -- the name of the builder input to use to get the page location
     * @throws PageLocationParseException 
     */
    public static PageLocation getPageLocation(BuilderCall builderCall,
        BuilderInputs inputs, WebApp webApp, String inputName) throws PageLocationParseException
    {
        PageLocation result = null;
        // Input forms are tried in order: XML, then a PageLocation object, then a string. A string
        // starting with "<" after trimming is parsed as XML. When the input is absent the result
        // is null.
        IXml pageLocationXml = inputs.getXml(inputName,null);
        if (pageLocationXml != null)
        {
            result = PageLocationParser.parse(null,pageLocationXml,webApp);
        }
        else
        {
            Object pageLocationObj = inputs.getObject(inputName,null);
            if (pageLocationObj != null && 
                pageLocationObj instanceof PageLocation)
            {
                result = (PageLocation)pageLocationObj;
            }
            else
            {
                String pageLocationString = inputs.getString(inputName,null);
                if (pageLocationString != null)
                {
                    if (pageLocationString.trim().startsWith("<"))
                    {
                        pageLocationXml = XmlUtil.safeParseXml(pageLocationString);
                        result = PageLocationParser.parse(null,pageLocationXml,webApp);
                    }
                    else
                    {
                        result = PageLocationParser.parse(null,pageLocationString,webApp);
                    }
                }
            }
        }
        return result;
    }    

    /**
     * Adds a gen element wrapping a PageDomainObject for the control to the
     * page element. If the control location already has a gen element from
     * another builder call, the builder call is registered as its modifier
     * and the new gen element is added under it.
     * 
     * @return 0 if all goes ok, or ACGE_WARNING
     */
    private static int
    addControlGenElement(WebApp webApp, Page page, GenElement pageElement,
                         String controlName,
                         BuilderCall builderCall, IXml controlLocation)
    {
        int result = ACGE_OK;
        String builderCallID = builderCall.getBuilderCallID();
        // With no gen element at this location, a new one is created under the page. If an element
        // exists from the same builder call, nothing is done and ACGE_OK is returned, so repeated
        // calls do not create duplicates. If it comes from another call, that call is recorded as
        // a modifier and the new element is nested under the existing one.
        GenElement ge = WebAppUtil.findControlGenElement(pageElement,controlLocation);
        if (ge==null)
            createGenElement(webApp,page,pageElement,controlName,builderCall,controlLocation);
        else
        {
            if (!builderCallID.equals(ge.getBuilderId()))
            {
                ge.addModifierBuilderId(builderCallID);
                result = ACGE_WARNING;
                createGenElement(webApp,page,ge,controlName,builderCall,controlLocation);
            }
        }
        return result;
    }
    
    private static void
    createGenElement(WebApp webApp, Page page, GenElement pageElement,
        String controlName,
        BuilderCall builderCall, IXml controlLocation)
    {
        int x = 1;
        String tControlName = controlName;
        // Make the name unique; the first numbered candidate is "(2)"
        while (pageElement.getName().equals(tControlName)
        ||  pageElement.getChildElement(null,tControlName)!=null)
        {
            ++x;
            tControlName = StringUtil.strcat(controlName,"(",Integer.toString(x),")");
        }

        PageDomainObject domainObject = new PageDomainObject(webApp,page,controlLocation);
        Object bldrObj = builderCall.getClassInstance(BUILDER_CLASS_NAME);
        // The design view fixer is the same builder class instance that was looked up in
        // doBuilderCall.
        domainObject.setDesignViewFixer(bldrObj);
        GenElement ge = pageElement.addChildDomainObject(null,tControlName,builderCall,
            builderCall.getBuilderCallID(),domainObject);
        ge.setHiddenType(HIDDENTYPE_CONTROL);
    }

    /**
     * Level 2 messages also carry the no-location and unsafe-name warnings, so the message is
     * cleared only when it begins with the overwrite warning, and only at design time.
     */
    public static void removeOverwriteWarning(GenContext context,
                                              BuilderCall builderCall)
    {
        if (context.isDesignTime())
        {
            String warning = builderCall.getMessage(BuilderCall.SEVERITY_WARNING);
            if (warning!=null && warning.startsWith(WARNING_OVERWRITENODE))
                builderCall.clearMessage(BuilderCall.SEVERITY_WARNING);
        }
    }
}
