package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseActionCreator;
import com.valvatia.builders.webapp.foundation.BaseWebAppActionBuilder;
import com.valvatia.builders.webapp.foundation.LinkActionCreator;
import com.valvatia.builders.webapp.foundation.WebAppControlGenHandler;
import com.valvatia.builders.webapp.methods.ControlHelperForDesignView;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.GenElement;
import com.valvatia.util.GraphicalViewSubscriber;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.SimpleNameValuePair;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;

import java.util.HashMap;
import java.util.Map;

/**
 * The Link builder turns its page element into an HTML anchor. When the link has been
 * remapped to an HTML event target, an HTML event is generated on the target element instead.
 */
public class LinkBuilder extends BaseWebAppActionBuilder implements IExemplar, GraphicalViewSubscriber.DesignViewFixer {

	/**
	 * This annotation indicates that the resulting link is an HTML event link
	 */
	public static final String HTML_EVENT_MAPPING_TYPE = "HTMLEvent"; //$NON-NLS-1$
	
	/**
	 * This annotation indicates that the resulting link is a regular (non-HTML event based link)
	 */
	public static final String LINK_MAPPING_TYPE = "Link"; //$NON-NLS-1$
	
	/**
	 * Property key used to remap targets
	 */
	private final static String LINK_REMAPPING = "valvatia.LinkRemapping"; //$NON-NLS-1$

	// Construct elements
	/**
	 * Handle the control in rawHtml
	 * 	 - change the element to an anchor and set its action attributes
	 * 	 - set the link text if specified
	 */
	@Override
	protected void handleControl(Page page, IXml element) {
		
		// Check to see if we've been remapped
		TargetRemapInfo targetInfo = getMappedTarget(page, element);
		// The remapped target element replaces the builder's own element from here on.
		if (targetInfo != null) {
			element = targetInfo.element;
			
			// if the event is HTMLEvent, generate the HTML event code and don't
			// perform any of the normal remapping
			if (StringUtil.equals(HTML_EVENT_MAPPING_TYPE, targetInfo.linkType)) {
				if (element.getName().equals("HTMLWRAPPER")){
					// XML name is case sensitive, so set a valid name
					element.setName("DIV"); //$NON-NLS-1$
				}
				// The HTML event is generated on the target, and the anchor conversion below is
				// skipped.
				HTMLEventAction htmlEvent = new HTMLEventAction();
				htmlEvent.init(genContext, webApp, builderCall, builderInputs);
				htmlEvent.handleControl(page, element);
				return;
			}
		}
		
		// change this to HTML anchor tag
		element.setName("a"); //$NON-NLS-1$
		
		BaseActionCreator act = getActionCreator();
		act.setActionAttributes(element);
		act.addAdditionalElements(element);
		
		// setup the display text of this link
		String linkText = this.getBuilderInputs().getString("Text",null); //$NON-NLS-1$
		if( !StringUtil.isEmpty( linkText ) ){
			// An indirect reference is wrapped in JSPSupport.stringValue inside a JSP expression,
			// so it resolves per request. Literal text is inserted as-is.
			if( linkText.indexOf("${")>=0){ //$NON-NLS-1$ indirect reference
				linkText = StringUtil.strcat("JSPSupport.stringValue(",generateIndirectReference(linkText, "String"),", ","false",")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				linkText = StringUtil.strcat("<%= ",linkText," %>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			// Given link text replaces whatever the element already contained.
			element.removeChildren();
			element.addChildElement(XmlUtil.createRawTextElement(linkText));
		}else{
			// If link text is not specified we do NOT want to overwrite the existing children
			WebAppControlGenHandler.removeOverwriteWarning(genContext, builderCall);
		}
	
	}
	
	@Override
	protected BaseActionCreator makeActionCreator(){
		return new LinkActionCreator(getBuilderInputs(),getWebApp());
	}
	
	@Override
	public Object newInstance() {
		return new LinkBuilder();
	}
	
	/**
	 * Replace the control with a representation on the design view
	 */
	@Override
	public boolean prepareForDesignView(GenElement genElement, String tag, IXml node) {
		ControlHelperForDesignView.createImageSample(node, null);
		return true;
	}

	/**
	 * Determine if the link described by element and page have been remapped.
	 * 
	 * @param page The page in which the element resides
	 * @param element The IXml element for the builder's invocation
	 * @return The mapped target (if any)
	 */
	protected TargetRemapInfo getMappedTarget(Page page, IXml element) {
		// Keys are built by addLinkTargetMapping, so a lookup matches only when this builder's
		// page location string has the same "Page ... NameSearch ..." form.
		Map<String, SimpleNameValuePair> remapping = (Map<String, SimpleNameValuePair>) page.getProperty(LINK_REMAPPING);
		if (remapping != null) {
			// Ok. We've got remapping, check to see if the name of this is one of the entries
			
			SimpleNameValuePair mapping = remapping.get(this.pageLocation.toString());
			if (mapping != null) {
				// Takes the first element whose name attribute equals the mapped target. If none
				// is found the method returns null and the normal link is built.
				IXml newElement = page.getContents().findElement("//*[@name=" + mapping.getName() + "]"); //$NON-NLS-1$ //$NON-NLS-2$
				if (newElement != null) {
					// found target, build the return result
					TargetRemapInfo info = new TargetRemapInfo();
					info.element = newElement;
					info.linkType = (String) mapping.getValue();
					return info;
				}
			}
		}
		return null;
	}

	/**
	 * Add a link target remapping
	 * 
	 * @param pageName The name of the page that contains the link
	 * @param originalName The original name of the link builder
	 * @param targetName The name of the thing to link to
	 * @param type The type of link: HTML event or normal HREF link
	 */
	public static void addLinkTargetMapping(WebApp webApp, String pageName, String originalName, String targetName, String type) {
		// If the page is missing, nothing is recorded. The map is created on first use and stored
		// on the page, and a later mapping for the same key replaces the earlier one.
		Page page = webApp.getPage(pageName);
		if (page != null) {
			Map<String, SimpleNameValuePair> remapping = (Map<String, SimpleNameValuePair>) page.getProperty(LINK_REMAPPING);
			if (remapping == null) {
				remapping = new HashMap<String, SimpleNameValuePair>();
				page.putProperty(LINK_REMAPPING, remapping);
			}
			
			remapping.put("Page " + pageName + " NameSearch " + originalName, new SimpleNameValuePair(targetName, type)); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	/**
	 * Represents remapping info
	 */
	class TargetRemapInfo {
		/**
		 * Defaults to a normal link. getMappedTarget always overwrites it with the mapping's
		 * value.
		 */
		String linkType = LINK_MAPPING_TYPE;
		IXml element;
	}

	/**
	 * HTMLEvent implementation
	 */
	class HTMLEventAction extends HTMLEventActionBuilder {
		/**
		 * Copies the generation context into the inherited fields. Construction and
		 * post-construction then run at once, because this action is created inside handleControl
		 * rather than invoked as a builder call of its own.
		 */
		public void init(GenContext genContext, WebApp webApp, BuilderCall builderCall,
				BuilderInputs builderInputs) {
			this.genContext = genContext;
			this.webApp = webApp;
			this.builderCall = builderCall;
			this.builderInputs = builderInputs;

			handleConstruction();
			handlePostConstruction();
		}
	}
}
