/*
 * Adds AJAX partial-refresh regions to generated web app pages, and does nothing when AJAX is off
 * or the platform is a widget. By default it resolves the refresh and trigger page locations and
 * passes them to AJAX.addImplicitRefreshRegion. When the legacy property is set, it runs in two
 * phases. In Construction it creates a hidden helper variable, an on-load initializer and a
 * boolean enable method. In Modification it marks each refresh region, wraps trigger content in
 * URL-mapper calls and adds a script tag to each affected page. Modification reads fields set
 * during Construction, so it relies on Construction having run on this object first.
 */
package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.foundation.AJAX;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.foundation.WebAppControlGenHandler;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationEntry;
import com.valvatia.builders.webapp.pagelocation.PageLocationList;
import com.valvatia.builders.webapp.pagelocation.PageLocationParseException;
import com.valvatia.builderutilities.CodeFormatter;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.ActionListAction;
import com.valvatia.webapp.IDGenerator;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.RuntimePlatformType;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AJAXRegionBuilder implements WebAppBuilder {

	private String name;
	/**
	 * Unique id prefix from Construction; it becomes part of the runtime JavaScript object name
	 * that each region registers with.
	 */
	private String idBase;
	/**
	 * Unique name of the hidden helper variable; every generated call into the helper is built
	 * from it.
	 */
	private String ljoName;
	/**
	 * JSP expression that calls the helper's getPostScript at request time; it becomes the text of
	 * the script added to each trigger region.
	 */
	private String getPostScriptCode;
	private ActionListAction initMethodCall;
	/**
	 * Cache from an original location to the element that holds its region content, so each
	 * location is wrapped at most once.
	 */
	private Map contentTargets = new HashMap();
	
    /**
     * System property that selects the legacy two-phase path when true; it defaults to false.
     */
    public static final String USE_LEGACY_IMPLEMENTATION_PROPERTY = "valvatia.AjaxRegion.useLegacyImplementation";
    
	/**
	 * Input names read from builderInputs by doBuilderCall.
	 */
	public static interface Constants {
		public static String Name								= "Name";
		public static String RefreshRegion						= "RefreshRegion";
		public static String TriggerRegion						= "TriggerRegion";
		public static String UseTriggerLocation					= "UseTriggerLocation";
		public static String RefreshTriggerLocation				= "RefreshTriggerLocation";
		public static String RefreshLocationType				= "RefreshLocationType";
		public static String RefreshPage						= "RefreshPage";
		public static String RuntimeEnable 						= "RuntimeEnable"; 
	}
	
	

	public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
        if (!AJAX.isEnabled(webApp)) return;
        if (RuntimePlatformType.getPlatformType(genContext).isWidget()) return;
        
        // Falls back to "ajaxRegion" when no name is given; the legacy path derives its generated
        // names from this value.
        name = builderInputs.getString(Constants.Name, "ajaxRegion");
        boolean useTriggerLocation = builderInputs.getBoolean(Constants.UseTriggerLocation, false);
        boolean refreshTriggerLocation = builderInputs.getBoolean(Constants.RefreshTriggerLocation, false);
        String runtimeEnable = builderInputs.getString(Constants.RuntimeEnable, null);
        
        
        // Legacy mode is off unless the property is set, so this branch is the normal path.
        if (!BSConfig.getPropertyBoolean(USE_LEGACY_IMPLEMENTATION_PROPERTY, false)) {
	        //use advanced implementation
	        PageLocation refreshLoc = null;
	        PageLocation triggerLoc = null;
	        try {
	            refreshLoc = WebAppControlGenHandler.getPageLocation(builderCall, builderInputs, webApp, Constants.RefreshRegion);
	            // Without a separate trigger input, the refresh region also acts as its own
	            // trigger.
	            if (useTriggerLocation) {            
	                triggerLoc = WebAppControlGenHandler.getPageLocation(builderCall, builderInputs, webApp, Constants.TriggerRegion);
	            } else {
	                triggerLoc = refreshLoc;
	            }
	            // Merges both locations into one refresh list so the trigger region is refreshed
	            // too; for refresh R and trigger T, the refresh location becomes the list [R, T].
	            if (refreshTriggerLocation) {
	                PageLocationList locs = new PageLocationList();
	                locs.addPageLocation(refreshLoc);
	                locs.addPageLocation(triggerLoc);
	                refreshLoc = locs;
	            }
	        } catch (PageLocationParseException parseEx) {
	            // Rethrows the checked parse failure unchecked, which stops generation for this
	            // call.
	            throw new WrappedException(parseEx);
	        }
	        
	        AJAX.addImplicitRefreshRegion(webApp, triggerLoc, refreshLoc);
	        return;
        }
        
        // Any phase other than "Construction" takes the modification branch below.
        if ("Construction".equals(genContext.getGenerationPhase())) {
            //create an instance of our manager helper api and register a startup hook
            
            genContext.deferBuilderCall("Modification", builderCall);
            
            this.idBase = IDGenerator.getUniqueRegenID(webApp, "wpf_ar");
            
            // Based on the region name plus "Helper", made unique so several regions can coexist.
            this.ljoName = webApp.generateUniqueName(StringUtil.strcat(name, "Helper"));
            Variable ljo = webApp.addLinkedObjectVariable(ljoName, "com.valvatia.builders.webapp.methods.AJAXRegionHelper");
            // Hidden so the helper does not show as a user-visible variable.
            ljo.setVisibility(WebAppObject.NEVER_VISIBLE);
            
            this.getPostScriptCode = "<%= webAppAccess.callMethod(\"" + ljoName + ".getPostScript\") %>";
            
//          add an onWebAppLoad event listener that initializes our AJAXRegionHelper object
            String runtimeEnableMethodName = webApp.generateUniqueName(StringUtil.strcat(name, "IsEnabled"));
            String onLoadMethodCallName = webApp.generateUniqueName(StringUtil.strcat(name, "OnLoadHandler"));
            // The initializer gets three quoted string literals: the region name, idBase and the
            // name of the enable method, so the helper can call that method by name at runtime.
            this.initMethodCall = webApp.addMethodCall(onLoadMethodCallName, ljoName + ".initialize");
            initMethodCall.addArgumentSource(StringUtil.strcat("\"",this.name,"\""));
            initMethodCall.addArgumentSource(StringUtil.strcat("\"",this.idBase,"\""));
            initMethodCall.addArgumentSource(StringUtil.strcat("\"",runtimeEnableMethodName,"\""));
            webApp.addEventListener("OnWebAppLoad",onLoadMethodCallName);
            
            /* String rv = <runtimeEnable>;
             * if (rv != null && rv.equals("false")) {
             * 		return false;
             * } else {
             * 		return true;
             * }
             */
            Method runtimeEnableMethod = webApp.addMethod(runtimeEnableMethodName);
            runtimeEnableMethod.setReturnType("boolean");
            CodeFormatter cf = new CodeFormatter();
            
            String ref;
            // With no RuntimeEnable input, enablement defaults to the helper's
            // isBrowserFullySupported result.
            if (StringUtil.isEmpty(runtimeEnable)) {
            	ref = StringUtil.strcat("${MethodCall/",ljoName,".isBrowserFullySupported}");
            } else {
            	ref = runtimeEnable;
            }
            
            cf.addLine("{");
            // The reference is resolved as a String, so only the exact value "false" disables the
            // region; null or any other value enables it.
            cf.addLine(StringUtil.strcat("String rv = ", webApp.generateIndirectReference(ref, "String"), ";"));
            cf.addLine("if (rv != null && rv.equals(\"false\")) {");
            cf.addLine("return false;");
            cf.addLine("} else {");
            cf.addLine("return true;");
            cf.addLine("}");
            cf.addLine("}");
            runtimeEnableMethod.setBody(cf.toString());
        } else { //modification phase - wrap the contents of all of the regions and add code to auto-enable them
            PageLocation refreshLoc = null;
            PageLocation triggerLoc = null;
            try {
                // Resolves locations the same way as the default path, so RefreshTriggerLocation
                // has the same effect here.
                refreshLoc = WebAppControlGenHandler.getPageLocation(builderCall, builderInputs, webApp, Constants.RefreshRegion);
                if (useTriggerLocation) {
                    triggerLoc = WebAppControlGenHandler.getPageLocation(builderCall, builderInputs, webApp, Constants.TriggerRegion);
                } else {
                    triggerLoc = refreshLoc;
                }
                if (refreshTriggerLocation) {
                    PageLocationList locs = new PageLocationList();
                    locs.addPageLocation(refreshLoc);
                    locs.addPageLocation(triggerLoc);
                    refreshLoc = locs;
                }
            } catch (PageLocationParseException parseEx) {
                throw new WrappedException(parseEx);
            }

            Collection refreshLocations = refreshLoc.getLocations();
            // A null trigger location is treated as having no trigger entries.
            Collection triggerLocations = (triggerLoc != null? triggerLoc.getLocations() : Collections.EMPTY_SET);
            // Collects the affected pages before editing, so each page gets one script tag later.
            Set allModifiedPages = getModifiedPages(refreshLocations, triggerLocations);
            
            String baseID = IDGenerator.getUniqueRegenID(webApp, "wpf_ar_region");
            
            Iterator rlocs = refreshLocations.iterator();
            while (rlocs.hasNext()) {
                PageLocationEntry refreshEntry = (PageLocationEntry) rlocs.next();
                IXml location = refreshEntry.getLocation();
                location = getContentLocation(location);
                
                String elementID = location.getAttribute("id");
                
        		// For a region with no id, the id attribute is set to a JSP call that generates
        		// the next id. The script then uses getCurrentID so it refers to the id just
        		// emitted. This works because the script sits inside the element, after its
        		// opening tag.
        		if (StringUtil.isEmpty(elementID)) {
                    // no id on the region: generate one at runtime and refer to it by the current id
        			elementID = StringUtil.strcat("<%= com.valvatia.webapp.IDGenerator.getNextID(webAppAccess, \"", baseID,"\") %>");
        			location.setAttribute("id",elementID);
        			elementID = StringUtil.strcat("<%= com.valvatia.webapp.IDGenerator.getCurrentID(webAppAccess, \"", baseID,"\") %>");
        		}
                
                // At request time the script looks up a global named "wpf_ajax_region_" plus
                // idBase plus the instance id. If that object exists, it calls addRegion with the
                // element id; the obj && guard skips this when it does not.
                String code = StringUtil.strcat(
	                "\n<SCRIPT type='text/javascript'>(function(objName) { var obj = window[objName]; obj && obj.addRegion('", elementID, "'); })('",
	                	"wpf_ajax_region_", idBase, "<%= webAppAccess.getInstanceID() %>')\n</SCRIPT>");
                
                insertCodeAsFirstChild(location, code);
            }
            
            
            Iterator tlocs = triggerLocations.iterator();
            while (tlocs.hasNext()) {
                PageLocationEntry triggerEntry = (PageLocationEntry) tlocs.next();

                IXml contents = triggerEntry.getLocation();   
                // Resolves to the same wrapping DIV as the refresh loop when the location was
                // already handled there.
                contents = getContentLocation(contents);
                
                // Builds the new content in order: set the URL mapper, the original content, the
                // post script, then restore the mapper. The mapper is therefore active only while
                // this region renders.
                IXml wrapper = XmlUtil.create("WRAPPER");
                String setCode = StringUtil.strcat("<% webAppAccess.callMethod(\"",ljoName,".setURLMapper\"); %>");
                wrapper.addChildElement(XmlUtil.createRawTextElement(setCode));

                wrapper.copyContent(contents);

                IXml script = XmlUtil.create("SCRIPT");
                script.setAttribute("type","text/javascript");
                script.setText(getPostScriptCode);
                
                wrapper.addChildElement(script);
                
                String restoreCode = StringUtil.strcat("<% webAppAccess.callMethod(\"",ljoName,".restoreURLMapper\"); %>");
                wrapper.addChildElement(XmlUtil.createRawTextElement(restoreCode));
                
                // Clearing must come after copying into the wrapper; clearing first would lose the
                // original content.
                contents.removeChildren();

                contents.copyContent(wrapper);
            }
            
            // The set holds each page once, so no page gets two script tags.
            Iterator pages = allModifiedPages.iterator();
            while (pages.hasNext()) {
                Page page = (Page) pages.next();
                addScript(page);
            }
        }
	}
	
	/**
	 * Adds a script tag that loads the helper's script URL before the first child of the BODY
	 * (upper or lower case), or of the page root if there is no body. It leaves the page unchanged
	 * when there is no content or no child element to insert before.
	 */
	private void addScript(Page page) {
	    IXml content = page.getContents();
	    if (content == null) return;
	    IXml body = content.findElement("//BODY");
	    if (body == null) {
	        body = content.findElement("//body");
	    }
	    
	    IXml container;
	    IXml firstChild;
	    
	    if (body != null) {
	        container = body;
	        firstChild = body.getFirstChildElement();
	    } else {
	        container = content;
	        firstChild = content.getFirstChildElement();
	    }
	    
	    if (firstChild == null) return;
	    
	    IXml script = XmlUtil.create("SCRIPT");
	    
	    script.setAttribute("type", "text/javascript");
	    script.setAttribute("src", StringUtil.strcat("<%= webAppAccess.callMethod(\"",ljoName,".getScriptURL\") %>"));
	    
	    container.insertBefore(script, firstChild);
	}
	
	/**
	 * Returns the union of the pages behind both location lists; with refresh and trigger on the
	 * same page, the set holds one entry.
	 */
	private Set getModifiedPages(Collection refreshLocations, Collection triggerLocations) {
        Set pages = new HashSet();
        Iterator rlocs = refreshLocations.iterator();
        while (rlocs.hasNext()) {
            PageLocationEntry entry = (PageLocationEntry) rlocs.next();
            pages.add(entry.getPage());
        }
        
        Iterator tlocs = triggerLocations.iterator();
        while (tlocs.hasNext()) {
            PageLocationEntry entry = (PageLocationEntry) tlocs.next();
            pages.add(entry.getPage());
        }
        
        return pages;
	}
	
	private IXml getContentLocation(IXml contents) {
        //Special case handling for whole page refresh:
        //for a top-level element, the content of the body (or first child) is moved into a DIV
        //marked with a special CSS class, and that DIV becomes the region location.
        //Results are cached so each location is wrapped only once.
        
        IXml loc = (IXml) this.contentTargets.get(contents);
        if (loc != null) return loc;
        
	    // A location with no parent is the whole page, so its content is wrapped instead of used
	    // directly.
	    if (contents.getParentElement() == null) {
            loc = contents.findElement("//BODY");
            if (loc == null) loc = contents.findElement("//body");
            // Falls back to the first child, then to the element itself, when no body element is
            // found.
            if (loc == null) loc = contents.getFirstChildElement();
            if (loc == null) loc = contents;
	        
	        IXml wrapper = XmlUtil.create("DIV");
	        // Moves every child into the DIV and then appends the DIV, so the chosen element ends
	        // up with the DIV as its only content.
	        wrapper.moveContent(loc);
	        loc.addChildElement(wrapper);
	        loc = wrapper;
	        
	        wrapper.setAttribute("class", "_wpf_ar_whole_page");
        } else {
            loc = contents;
        }
        
        this.contentTargets.put(contents, loc);
        return loc;
	}
	
	/**
	 * Puts raw code text before the first child element, or appends it when the element has no
	 * child elements.
	 */
	private static void insertCodeAsFirstChild(IXml element, String code) {
		IXml codeNode = XmlUtil.createRawTextElement(code);
		IXml child = element.getFirstChildElement();
        
		if (child != null) element.insertBefore(codeNode, child);
		else element.addChildElement(codeNode);
	}

}
