/*
 * Builds a collapsible section by configuring and invoking other builders rather than editing
 * markup directly. A uniquely named CollapsibleSection helper holds the state; the trigger
 * location is wrapped in a link that calls the helper's toggleSection. The section's visibility
 * and the optional icon are bound to helper calls keyed by a runtime section ID. IDs come from
 * IDGenerator: JSP code inserted before the trigger calls getNextID, and the later id attributes
 * and helper arguments use getCurrentID. The PageRefresh input picks between a full page refresh,
 * a client-side style toggle, and refreshing only the trigger's parent element.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.AttributeSetter;
import com.valvatia.builders.webapp.api.Image;
import com.valvatia.builders.webapp.api.Link;
import com.valvatia.builders.webapp.api.Text;
import com.valvatia.builders.webapp.api.VisibilitySetter;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.foundation.WebAppControlGenHandler;
import com.valvatia.builders.webapp.methods.BuilderHelperUtil;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.builders.webapp.pagelocation.PageLocationParseException;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebApp;

public class CollapsibleSectionBuilder implements WebAppBuilder{
	/**
	 * Input names read from BuilderInputs by this builder and its helper.
	 */
	public static interface Constants {
		String Name = "Name";
		String TriggerPageLocation = "TriggerPageLocation";
		String ExpandedImage = "ExpandedImage";
		String ExpandedAlternateText = "ExpandedAlternateText";
		String CollapsedImage = "CollapsedImage";
		String CollapsedAlternateText = "CollapsedAlternateText";
		String ExpandCollapseTrigger = "ExpandCollapseTrigger";
		String InitiallyExpanded = "InitiallyExpanded";
		String SectionLocation = "SectionLocation";
		String PageRefresh = "PageRefresh";
	}
	
	/**
	 * Set by makeHelper, which doBuilderCall must run before any generated code that names the
	 * helper.
	 */
	protected String helperName;
	private void makeHelper (BuilderInputs builderInputs, WebApp webApp) {
		
		
		// A missing Name falls back to "collapsibleSection" before being made unique within the
		// web app.
		helperName = builderInputs.getString(Constants.Name, null);
		if (helperName == null) {
			helperName = "collapsibleSection";
		}
		helperName = webApp.generateUniqueName (helperName);
		// PageRefresh is passed to the helper as a property; the image and text inputs are added
		// as String indirect references.
		BuilderHelperUtil util = new BuilderHelperUtil (webApp, helperName, "com.valvatia.builders.webapp.methods.CollapsibleSection", builderInputs); 
		util.setHelperProperty (Constants.PageRefresh);
		util.addIndirectReference(Constants.CollapsedImage, "String");
		util.addIndirectReference(Constants.ExpandedImage, "String");
		util.addIndirectReference(Constants.CollapsedAlternateText, "String");
		util.addIndirectReference(Constants.ExpandedAlternateText, "String");
		util.addIndirectReference(Constants.InitiallyExpanded, "String");
	}
	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.foundation.WebAppBuilder#doBuilderCall(com.valvatia.generation.GenContext, com.valvatia.webapp.WebApp, com.valvatia.generation.BuilderCall, com.valvatia.generation.BuilderInputs)
	 */
	public void doBuilderCall(GenContext genContext, WebApp webApp,
			BuilderCall builderCall, BuilderInputs builderInputs) {
		String name = builderInputs.getString(Constants.Name, null);
		String expandedImage = builderInputs.getString(Constants.ExpandedImage, null);
		String collapsedImage = builderInputs.getString(Constants.CollapsedImage, null);
		String pageRefresh = builderInputs.getString(Constants.PageRefresh, null);
		
		makeHelper (builderInputs, webApp);
		PageLocation mainPageLocation = getPageLocation(webApp, builderCall, builderInputs, Constants.TriggerPageLocation); 
		// The insert's name matches the Image builder's name set further down.
		PageLocation imagePageLocation = PageLocationConstructor.addInsert(mainPageLocation, "InsideTop", name + "Icon");
			/*
			 * get base names for IDs
			 */
		String baseID = StringUtil.strcat(name, "CollapseSect");
		String baseImageID = StringUtil.strcat(name, "CollapseSectImg");
		String baseWrapperID = StringUtil.strcat(name, "CollapseSectWrapper");
		
		/**
		 * Stick an ID on the collapsible element
		 */
		PageLocation sectionPageLocation = getPageLocation(webApp, builderCall, builderInputs, Constants.SectionLocation);
			AttributeSetter setId = new AttributeSetter (builderCall, genContext);
			setId.setName(name + "SetID");
			setId.setPageLocation(sectionPageLocation);
			setId.setAttributeName("id");
			// Written with getCurrentID, so the section reuses the value advanced by the Init
			// text.
			setId.setAttributeValue (StringUtil.strcat("<%= ", getCodeForID(baseID), " %>"));
			setId.invokeBuilder();
			
		/*
		 * place the link around that image
		 */
		 
	    	Link link = new Link(builderCall, genContext);
	    	link.setName(name + "Trigger");
	    	link.setPageLocation(mainPageLocation);
			link.setActionType("link"); 
			link.setAction(StringUtil.strcat(helperName, ".toggleSection"));
			String postActionBehavior;
			
			// An empty value or "full_page_refresh" gives Default, "client" gives EvalJavaScript,
			// and any other value refreshes the trigger's parent.
			if (StringUtil.isEmpty(pageRefresh) || pageRefresh.equals("full_page_refresh")) {
				postActionBehavior = "Default";     // This is actually refresh outer page
				link.setRenderOuterPage (true);
			} else if (pageRefresh.equals("client")) {
				postActionBehavior = "EvalJavaScript";
			} else {
				postActionBehavior = "RefreshLocation";
					// refresh the parent of the trigger location, so the whole
					// structure is redrawn
				PageLocation refreshRegion = PageLocationConstructor.addSearch (mainPageLocation, "XPath", "..");
				link.setRefreshPageLocation(refreshRegion);
				link.setRenderOuterPage (true);
				if (builderInputs.getBoolean("ExecuteEmbeddedScripts", false)) {
					link.getBuilderInputs().setBoolean("ExecuteEmbeddedScripts", true);
				}
				// give the refresh region an ID
				AttributeSetter wrapperSetter = new AttributeSetter (builderCall, genContext);
				wrapperSetter.setName (StringUtil.strcat(name, "SetWrapperID"));
				wrapperSetter.setPageLocation(refreshRegion);
				wrapperSetter.setAttributeName("id");
				wrapperSetter.setAttributeValue(StringUtil.strcat("<%= ", getCodeForID (baseWrapperID), " %>"));
				wrapperSetter.invokeBuilder();
				
				// Placed at the inside bottom so the wrapper's id attribute is written with the
				// current ID before this code advances it.
				PageLocation insideWrapper = PageLocationConstructor.addInsert(refreshRegion, "InsideBottom", StringUtil.strcat(name, "BumpID"));
				// we want to 'bump' this guy or else this if block will be displayed 'twice' and
				// the layout will be wonky
					Text bumpWrapperID = new Text (builderCall, genContext);
					bumpWrapperID.setName(StringUtil.strcat(name, "BumpID"));
					bumpWrapperID.setPageLocation(insideWrapper);
					bumpWrapperID.setText(StringUtil.strcat("<%", getCodeForNewID(baseWrapperID), "; %>"));
					bumpWrapperID.invokeBuilder(); 
			}
			link.setPostActionBehavior(postActionBehavior);
			
			// Passes toggleSection the current section and image IDs, so the helper knows which
			// instance to toggle.
			IXml mappings = XmlUtil.create ("Mappings");
			IXml mapping = mappings.addChildElement("Mapping");
			mapping.setText("Name", "sectionID");
			mapping.setText("Value", StringUtil.strcat("<%= ", getCodeForID(baseID), "%>"));
			mapping = mappings.addChildElement("Mapping");
			mapping.setText("Name", "imageID");
			mapping.setText("Value", StringUtil.strcat("<%= ", getCodeForID(baseImageID), "%>"));
			
			// Only an explicit "full_page_refresh" adds the ".u" timestamp; an empty PageRefresh
			// also uses Default but gets no timestamp.
			if (!StringUtil.isEmpty(pageRefresh) && pageRefresh.equals("full_page_refresh")) {
				mapping = mappings.addChildElement("Mapping");
				mapping.setText("Name", ".u");
				mapping.setText("Value", "<%= Long.toString(System.currentTimeMillis()) %>");
			}
			link.setInputMappings(mappings);
	    
			IXml linkAttrs = XmlUtil.create("HTMLAttributes");
			linkAttrs.setText("style", "text-decoration:none");
			link.setHTMLAttributes (linkAttrs);
		
		link.invokeBuilder();
		
			// text 'init'. Probably not necessary, but doesn't hurt anything
		PageLocation initIdPageLocation = PageLocationConstructor.addInsert(mainPageLocation, "Before", name + "Init");
			Text initId = new Text(builderCall, genContext);
			initId.setName(name + "Init");
			initId.setPageLocation(initIdPageLocation);
			initId.setText(StringUtil.strcat("<% ",
					 getCodeForNewID(baseID), "; ",
					 
					 getCodeForNewID(baseImageID),
					 		
					 "; %>"));
			initId.invokeBuilder();
		/*
		 * Bind the section's visibility to the helper: through the 'display'
		 * style on the client, otherwise through a visibility setter
		 */
			
			if (!StringUtil.isEmpty(pageRefresh) && pageRefresh.equals("client")) {
				AttributeSetter setVisibility = new AttributeSetter(builderCall, genContext);
				setVisibility.setName(StringUtil.strcat(name, "SetStyle"));
				setVisibility.setPageLocation(sectionPageLocation);
				setVisibility.setAttributeName("style");
				String visCode = StringUtil.strcat("display:<%= webAppAccess.callMethod(\"", helperName, ".getDisplay\", ", getCodeForID(baseID) ,") %>");
				setVisibility.setAttributeValue (visCode);
				setVisibility.invokeBuilder();
			} else {
				VisibilitySetter vis = new VisibilitySetter(builderCall, genContext);
				vis.setName(StringUtil.strcat(name, "Visibility"));
				vis.setPageLocation(sectionPageLocation);
				vis.setComparisonType("HideWhenFalse");
				vis.setFirstValue(StringUtil.strcat("${Java/webAppAccess.callMethod(\"", helperName, ".isExpanded\", ", getCodeForID(baseID) ,")}"));
				vis.invokeBuilder();
			}
		// place the image as a sub-element
		if (!StringUtil.isEmpty(expandedImage) && !StringUtil.isEmpty(collapsedImage)) {
			Image image = new Image(builderCall, genContext);
			
			image.setPageLocation(imagePageLocation);
			image.setName(name + "Icon");
			// The image source, alt text and id are all resolved at request time from the same
			// section ID.
			image.setImageName(StringUtil.strcat("<%= webAppAccess.callMethod(\"", helperName, ".getImage\", ", getCodeForID(baseID) ,") %>"));
			IXml imageAttrs = XmlUtil.create("HTMLAttributes");
			imageAttrs.setText("border", "0");
			imageAttrs.setText("align", "absmiddle");
				/**
				 * Bind 'id' attribute to image ID
				 */
				imageAttrs.setText("id", StringUtil.strcat("<%= ", getCodeForID(baseImageID), " %>"));
			imageAttrs.setText("alt", StringUtil.strcat("<%= webAppAccess.callMethod(\"", helperName, ".getTitleText\", ", getCodeForID(baseID) ,") %>"));
			image.setHTMLAttributes(imageAttrs);
			image.invokeBuilder();
			
				/*
				 * put a little kerning space after the image
				 */
			PageLocation spacerPageLocation = PageLocationConstructor.addInsert(imagePageLocation, "After", name + "Spacer");
			Text spacer = new Text(builderCall, genContext);
			spacer.setName(name + "Spacer");
			spacer.setPageLocation(spacerPageLocation);
			spacer.setText("&nbsp;");
			// The spacer replaces its own inserted target element, leaving just the non-breaking
			// space after the image.
			spacer.setReplaceTargetElement(true);
			spacer.invokeBuilder();
		}
	}

	protected PageLocation getPageLocation(WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs, String inputName)
	{
		try {
    		// A parse failure in the location input is rethrown unchecked as a WrappedException.
    		return WebAppControlGenHandler.getPageLocation(builderCall, builderInputs, webApp, inputName);
    	} 
		catch (PageLocationParseException e) {
    		throw new WrappedException(e);
    	}
	}
	/**
	 * Code that reads the ID last issued for base without advancing it.
	 */
	protected String getCodeForID (String base) {
		return getCodeForID (base, false);
	}
	
	/**
	 * Code that advances the ID for base and returns the new value.
	 */
	protected String getCodeForNewID (String base) {
		return getCodeForID (base, true);
	}
	/**
	 * For example, getCodeForID("aCollapseSect", true) yields
	 * com.valvatia.webapp.IDGenerator.getNextID(webAppAccess, "aCollapseSect").
	 */
	protected String getCodeForID (String base, boolean setNewID) {
		// With setNewID false, "aCollapseSect" yields
		// com.valvatia.webapp.IDGenerator.getCurrentID(webAppAccess, "aCollapseSect").
		String method = setNewID ? "getNextID" : "getCurrentID";
		return StringUtil.strcat("com.valvatia.webapp.IDGenerator.", method, "(webAppAccess, " + "\"" + base + "\")");
	}


}
