package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.AttributeSetter;
import com.valvatia.builders.webapp.api.ClientEventHandler;
import com.valvatia.builders.webapp.api.ClientJavaScript;
import com.valvatia.builders.webapp.api.DojoEnable;
import com.valvatia.builders.webapp.api.Image;
import com.valvatia.builders.webapp.api.ImportedPage;
import com.valvatia.builders.webapp.api.InsertedPage;
import com.valvatia.builders.webapp.api.Text;
import com.valvatia.builders.webapp.api.UniqueClientSideID;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.foundation.WebAppControlGenHandler;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationParseException;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.ScriptUtil;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.IDGenerator;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Theme;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @fsdj.component Dojo Progress Indicator
 * @fsdj.description Adds a progress indicator shown during AJAX requests
 */
public class DojoProgressIndicatorBuilder implements WebAppBuilder
{
    // The name of the property which is set on pages bundled 
    // via the DojoProgressIndicatorBuilder.  The pages themselves
    // are HTML-type pages, so this property is a way of seeing
    // if a page has/is a progress indicator.
    private static final String IS_PROGRESS_INDICATOR_HTML_PROPERTY 
            = "valvatia_IsProgressIndicatorHTML";

    /**
     * Location prefix matching every page that lacks the indicator property, so the script,
     * inserted HTML and handlers never land on the indicator page itself.
     */
    private static final String ALL_PAGES_EXCEPT_INDICATOR 
            = "PagesWhere !"+IS_PROGRESS_INDICATOR_HTML_PROPERTY+" Exists ";
    
    /**
     * The prefix to the theme property names.
     */
    public static final String THEME_PROPERTY_PREFIX = "Progress_Indicator_"; //$NON-NLS-1$

	/**
	 * Builder input names.
	 */
	public interface Constants
	{
        /**
         * @fsdj.argument Name
         * @fsdj.type String
         * @fsdj.help The name of the progress indicator
         */
		public static final String Name = "Name";
		
        /**
         * @fsdj.argument Message
         * @fsdj.type String
         * @fsdj.help The progress message, if any. This input can be themed
         */
		public static final String Message = "Message";
		
        /**
         * @fsdj.argument ImageStyle
         * @fsdj.type String
         * @fsdj.enum Spinner
         * @fsdj.enum Bar
         * @fsdj.enum None
         * @fsdj.enum Custom
         * @fsdj.help The style of icon to be used. This input can be themed. Defaults to Spinner when no image is specified, Custom otherwise.
         */
		public static final String ImageStyle = "ImageStyle";
		
        /**
         * @fsdj.argument Image
         * @fsdj.type String
         * @fsdj.help The image to use as a progress indicator for ImageStyle Custom. This input can be themed.
         */
		public static final String Image = "Image";
		
        /**
         * @fsdj.argument DisplayMode
         * @fsdj.type String
         * @fsdj.enum Dialog
         * @fsdj.enum SpecificLocation
         * @fsdj.enum OverRegion
         * @fsdj.enum InsertBottom
         * @fsdj.enum InsertTop
         * @fsdj.help Where the progress indicator is shown. This input can be themed.
         */
		public static final String DisplayMode = "DisplayMode";
		
        /**
         * @fsdj.argument DisplayLocation
         * @fsdj.type Location
         * @fsdj.help When DisplayMode is SpecificLocation, this specifies the page location where the progress indicator is shown.
         */
		public static final String DisplayLocation = "DisplayLocation";
		
        /**
         * @fsdj.argument BasePage
         * @fsdj.type Page
         * @fsdj.help The imported HTML page which defines the contents of the progress indicator. This input can be themed.
         */
		public static final String BasePage = "BasePage";
		
        /**
         * @fsdj.argument Selection
         * @fsdj.type String
         * @fsdj.enum AllRequests
         * @fsdj.help Pick 'AllRequests' to cover all AJAX updates; otherwise the Event Prefix selects the request to cover.
         */
		public static final String Selection = "Selection";
		
        /**
         * @fsdj.argument EventPrefix
         * @fsdj.type String
         * @fsdj.help When Selection is not 'AllRequests', this specifies which AJAX request to use.
         */
		public static final String EventPrefix = "EventPrefix";
		
        /**
         * @fsdj.argument UseTheme
         * @fsdj.type boolean
         * @fsdj.help Uses theme values, where present, in place of the themeable inputs.
         */
		public static final String UseTheme = "UseTheme";
	}

	@SuppressWarnings("unchecked")
    public void doBuilderCall(GenContext gc, WebApp webapp, BuilderCall bc, BuilderInputs bi)
	{
		// Defer until the PostConstruction phase.
		if (gc.getGenerationPhase().equals("Construction")) {
		    // Re-queued for PostConstruction, so the page scan and event lookup below see the
		    // result of the Construction phase.
		    gc.deferBuilderCall("PostConstruction", bc);
		    return;
		}
		
        // When no non-indicator page has a BODY, nothing would receive the insertions, so the
        // builder adds nothing.
        if (!hasValidPages(webapp)) {
            return;
        }

		String name = bi.getString(Constants.Name, null);
		String message = getThemeableStringInput(webapp, bi, Constants.Message, null);
		String image = getThemeableStringInput(webapp, bi, Constants.Image, null);
		// ImageStyle defaults to Custom when an Image is given, and to Spinner otherwise.
		String imageStyle = getThemeableStringInput(webapp, bi, Constants.ImageStyle, StringUtil.isEmpty(image)?"Spinner":"Custom");
		String displayMode = getThemeableStringInput(webapp, bi, Constants.DisplayMode, "OverRegion");
		String uniquePagePrefix = "DojoProgressIndicatorPage";
		String basePage = getThemeableStringInput(webapp, bi, Constants.BasePage, null);
		String selection = bi.getString(Constants.Selection, null);
		String eventPrefix = bi.getString(Constants.EventPrefix, null);
		// This one name is shared by the inserted indicator HTML, its client-side ID getter and
		// the display:none setter; all three locate the HTML by it.
		String uniquePageId = IDGenerator.getUniqueRegenID(webapp, uniquePagePrefix);
		
		IXml requiresList = XmlUtil.create("RequiresList");
		
		// add the progress indicator script to all pages
		ClientJavaScript jsb = new ClientJavaScript(bc, gc);
		jsb.setPageLocation(ALL_PAGES_EXCEPT_INDICATOR + " XPath //BODY InsertInsideTop DojoProgressIndicatorScript");
		jsb.setScriptSourceType("Link");
		jsb.setScriptExternalLocation("/factory/clientjavascript/dojo/progress_indicator.js");
		jsb.invokeBuilder();	
		
		// Import the progress indicator html
		ImportedPage impb = new ImportedPage(bc, gc);
		// The imported page is then marked with IS_PROGRESS_INDICATOR_HTML_PROPERTY. That marker
		// excludes it from ALL_PAGES_EXCEPT_INDICATOR and from hasValidPages.
		String pageName = webapp.generateUniqueName(StringUtil.strcat(name,"IndicatorHTML"));
		impb.setName(pageName);
		if (StringUtil.isEmpty(basePage))
		{
		    basePage = "/factory/pages/dojo_progress_indicator_base.html";
		}
		impb.setURL(basePage);
		impb.setName(pageName);
		impb.invokeBuilder();
					
		// get the page that was just imported
		Page ppage = webapp.getPage(pageName);
		// set property so that we know it was set by this builder
		ppage.putProperty(IS_PROGRESS_INDICATOR_HTML_PROPERTY, Boolean.TRUE);
		// change the page's visibility
		ppage.setVisibility(WebAppObject.SOMETIMES_VISIBLE);
		
		// If default, hide it
		boolean isDefault = bi.getBoolean("IsDefaultProgressIndicator", false);
		// This input is not listed in Constants and defaults to false.
		if (isDefault) {
		    ppage.setHidden(true);
		}

		
		// insert the imported html on to each page
		InsertedPage insp = new InsertedPage(bc, gc);
		// The same HTML is inserted at the top of every other page's BODY, under the name
		// uniquePageId.
		insp.setPageLocation(ALL_PAGES_EXCEPT_INDICATOR + " XPath //BODY InsertInsideTop " + uniquePageId + "");
		insp.setPage(pageName);
		insp.invokeBuilder();
		
		// Add Message text as necessary		
		if (!StringUtil.isEmpty(message))
		{
			Text tb = new Text(bc,gc);
			// The base page's element named "message" receives the text. The image options below
			// likewise target the element named "image".
			tb.setPageLocation("Page " + pageName + " NameSearch message");
			tb.setValue(message);
			tb.invokeBuilder();
		}
		
		// generate an ID getter to be used by other expressions
		String pageID = webapp.generateUniqueName(StringUtil.strcat("get",name,"ProgressIndicatorPageID"));		
		UniqueClientSideID ucb = new UniqueClientSideID(bc, gc);
		ucb.setName(pageID);
		ucb.setPageLocation(ALL_PAGES_EXCEPT_INDICATOR + " NameSearch " + uniquePageId + "");
		ucb.invokeBuilder();
		
		// The target-ID getter is created only for SpecificLocation; the other modes target
		// this.ids.
		String targetID = webapp.generateUniqueName(StringUtil.strcat("get",name,"ProgressIndicatorTargetID"));
		
		if (!StringUtil.isEmpty(displayMode) && displayMode.equals("SpecificLocation"))
		{
			PageLocation locToUse = null;
			try
            {
                locToUse = WebAppControlGenHandler.getPageLocation(bc, bi, webapp, "DisplayLocation");
            } 
            catch (PageLocationParseException e)
            {
                // An unparsable DisplayLocation aborts generation with an unchecked exception.
                throw new WrappedException(e);
            }
            
            ucb = new UniqueClientSideID(bc, gc); 
            ucb.setName(targetID);			
            ucb.setPageLocation(locToUse);
            ucb.invokeBuilder();        							
		}

		AttributeSetter as = new AttributeSetter(bc, gc);
		as.setPageLocation(ALL_PAGES_EXCEPT_INDICATOR + " NameSearch " + uniquePageId + "");
		as.setAttributeName("style");
		// The indicator starts hidden; the client script shows it.
		as.setAttributeValue("display:none");
		as.invokeBuilder();
		// create the image as necessary
		
		if (StringUtil.isEmpty(imageStyle))
		{
			imageStyle = "None";
		}

		// Spinner always uses the stock GIF and ignores the Image input. Custom falls back to the
		// same GIF when no Image is given.
		if (imageStyle.equals("Spinner") || StringUtil.isEmpty(image))
		{
			image = "/factory/images/progressindicator/spinning_spokes.gif";
		}
			
		// Bar turns the image element into an indeterminate, 100px-wide dijit.ProgressBar. None,
		// or any unrecognised style, adds no image.
		if (imageStyle.equals("Spinner") || imageStyle.equals("Custom"))
		{
			Image ib = new Image(bc, gc);
			ib.setPageLocation("Page " + pageName + " NameSearch image");
			ib.setImageName(image);
			ib.invokeBuilder();			
		}
		else if (imageStyle.equals("Bar"))
		{
			requiresList.addChildElement("Requires").setText("Name", "dijit.ProgressBar");
			
			AttributeSetter as2 = new AttributeSetter(bc, gc);
			as2.setPageLocation("Page " + pageName + " NameSearch image");

			IXml attrs = XmlUtil.create("Attributes");
			IXml ixml = attrs.addChildElement("Attribute");
			ixml.setText("Name", "dojoType");
			ixml.setText("Value", "dijit.ProgressBar");
			ixml = attrs.addChildElement("Attribute");
			ixml.setText("Name", "indeterminate");
			ixml.setText("Value", "true");
			ixml = attrs.addChildElement("Attribute");
			ixml.setText("Name", "style");
			ixml.setText("Value", "width:100px");
			as2.setAttributes(attrs);
			as2.invokeBuilder();			
		}

		// create an event handler calling show on the first event, and a hide on the refresh event.
		List events = new ArrayList();
			
		// Uses every prefix from getAjaxLoadEventPrefixes for AllRequests, otherwise the single
		// EventPrefix. When both are empty, no handlers are added.
		if (!StringUtil.isEmpty(selection) && selection.equals("AllRequests"))
		{
			events = getAjaxLoadEventPrefixes(webapp);		
		}
		else if (!StringUtil.isEmpty(eventPrefix))
		{
			events.add(eventPrefix);
		}

		for (Iterator iter = events.iterator(); iter.hasNext();)
		{
		    // create an event handler
			String sEventPrefix = (String) iter.next();
			
			ClientEventHandler ceh = new ClientEventHandler(bc, gc);
			// The indicator is shown on PreLoad and hidden on PreUpdate for the same prefix. For
			// example, prefix "save" gives savePreLoad and savePreUpdate.
			ceh.setEvent(StringUtil.strcat(sEventPrefix,"PreLoad"));
			ceh.setPageLocation(ALL_PAGES_EXCEPT_INDICATOR + " XPath //BODY InsertInsideTop DojoProgressIndicator");
			ceh.setActionType("script");
			String useDialog = "";
			if (!StringUtil.isEmpty(displayMode) && displayMode.equals("Dialog"))
			{
				useDialog = ", useDialog:true";
			}
			
			// SpecificLocation replaces the default this.ids with a JSP call to the target-ID
			// getter and adds hide:true.
			String widgetId = "this.ids";
			String sizing = "";
			
			if (!StringUtil.isEmpty(displayMode) && (displayMode.equals("SpecificLocation")||displayMode.equals("OverRegion")||displayMode.equals("InsertBottom")||displayMode.equals("InsertTop")))
			{
				if (displayMode.equals("SpecificLocation"))
				{
					widgetId = StringUtil.strcat("['<%= webAppAccess.callMethod(\"",targetID,"\") %>']");
					sizing = ", hide:true";
				}

				if (displayMode.equals("InsertBottom"))
				{
					sizing = StringUtil.strcat(sizing,", insertInsideBottom:true");
				}

				if (displayMode.equals("InsertTop"))
				{
					sizing = StringUtil.strcat(sizing,", insertInsideTop:true");
				}

				if (displayMode.equals("OverRegion"))
				{
					sizing = StringUtil.strcat(sizing,", overRegion:true");
				}
			}
			String sProcess = ScriptUtil.getObjectName("wpf_ppr");
			String source = StringUtil.strcat("'<%= webAppAccess.callMethod(\"",pageID,"\") %>'");
			// For example, Dialog mode gives show({ppr:'…',ids:this.ids,source:'<%= … %>',
			// useDialog:true}).
			ceh.setScript(StringUtil.strcat("wpf_dojo_progress_indicator.show({ppr:'",sProcess, "',ids:",widgetId,",source:",source, useDialog, sizing, "})"));
			ceh.invokeBuilder();
			
			ceh = new ClientEventHandler(bc, gc);
			ceh.setEvent(StringUtil.strcat(sEventPrefix,"PreUpdate"));
			ceh.setPageLocation(ALL_PAGES_EXCEPT_INDICATOR + " XPath //BODY InsertInsideTop DojoProgressIndicator");
			ceh.setActionType("script");
			// The arguments match those of show, so hide addresses the same indicator.
			ceh.setScript(StringUtil.strcat("wpf_dojo_progress_indicator.hide({ppr:'",sProcess, "',ids:",widgetId,",source:",source, useDialog, sizing, "})"));
			ceh.invokeBuilder();
		}
		
		if (!StringUtil.isEmpty(displayMode) && displayMode.equals("Dialog"))
		{
			// Dialog needs dijit.Dialog; the Bar style has already added dijit.ProgressBar.
			requiresList.addChildElement("Requires").setText("Name", "dijit.Dialog");			
		}
		
		// invoke the enable builder with the appropriate requires list
		DojoEnable de = new DojoEnable(bc, gc);
		// A single DojoEnable covers all pages with the accumulated requires list.
		de.setPageName("AllPages");
		de.setRequiresList(requiresList);
		de.invokeBuilder();
	}

    /**
     * True when any page other than an indicator page has a BODY element, written in either upper
     * or lower case.
     */
    private boolean hasValidPages(WebApp app) {
        for (Iterator iter = app.getPages(); iter.hasNext();) {
            Page p = (Page) iter.next();
            if (p.getProperty(IS_PROGRESS_INDICATOR_HTML_PROPERTY) != null) {
               continue;
            }
            IXml documentContext = p.getContents();
            if (documentContext.findElement("//BODY") != null||
                    documentContext.findElement("//body") != null) {
                return true;
            }            
        }
        return false;
    }
	
	/**
	 * Returns each prefix X for which both XPreLoad and XPostLoad are declared in
	 * _EventDeclarations; for example, savePreLoad with savePostLoad gives "save". The list is
	 * empty when that variable is absent or holds null.
	 */
	public static List getAjaxLoadEventPrefixes(WebApp webAppAccess)
	{
		List eventPrefixes = new ArrayList();
		
		Variable eventDeclarations = webAppAccess.getVariable("_EventDeclarations");
		IXml events = eventDeclarations == null ? null : (IXml)eventDeclarations.getValue();	
		
		if (events == null)
		{
			return eventPrefixes;
		}
		
		for (IXml currentEvent = events.getFirstChildElement(); currentEvent != null; currentEvent = currentEvent.getNextSiblingElement())
		{
			String name = currentEvent.getText("Name");
			
			if (name != null && name.endsWith("PreLoad"))
			{
				String prefix = name.substring(0,name.length()-"PreLoad".length());
				String postFixed = StringUtil.strcat(prefix,"PostLoad");
				if (events.findElement(StringUtil.strcat("//[Name=",postFixed,"]")) != null)
				{
					eventPrefixes.add(prefix);
				}
			}
		}
		
		return eventPrefixes;
	}
	
	/**
	 * For example, key "Message" reads the theme property Progress_Indicator_Message. Otherwise
	 * the builder input is used, or defaultValue when the input is unset.
	 */
	private String getThemeableStringInput(WebApp app, BuilderInputs builderInputs, String key, String defaultValue)
	{
		// when UseTheme is on, a theme value overrides the builder input
		if (builderInputs.getBoolean(Constants.UseTheme, false))
		{
			String value = Theme.getString(app, THEME_PROPERTY_PREFIX+key);			  		
			if (value != null)
			{
				return value;
			}
		}	  	
		
		return builderInputs.getString(key, defaultValue);
	}

}
