/*
 * Expands one marked page element into a repeated list of dojox.image.Lightbox links, driven by a
 * list named in the LightboxData input. handleControl records where the element sits and its
 * "name" attribute, merges its other attributes into an attribute set, turns it into a span unless
 * it is already a div, span or td, and strips its own attributes. It then appends a generated
 * wrapper tree and configures sub-builders that target that tree by name. Those sub-builders set
 * the link attributes, repeat over the data, write the label and separator texts and hide the last
 * separator. Nested tag names come from the Name input, while the anchor and the loop variable
 * come from the element's own name attribute.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.AttributeSetter;
import com.valvatia.builders.webapp.api.RepeatedRegion;
import com.valvatia.builders.webapp.api.Text;
import com.valvatia.builders.webapp.api.VisibilitySetter;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.util.IXml;
import com.valvatia.util.NameValuePair;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DojoLightboxBuilder extends DojoControlBuilderBase
{
	/**
	 * Page location of the control element; every sub-builder location is a NameSearch below it.
	 */
	protected PageLocation pageLocation;
	protected String tagName;
	/**
	 * Attributes that end up on each generated anchor. It is filled on first use and then keeps
	 * growing, because getAttributes only creates it while it is null.
	 */
	protected IXml attributes;
	/**
	 * The element's "name" is kept as tagName and must not be copied onto the anchor as an
	 * attribute.
	 */
	protected final static List excludes = Arrays.asList(new String[] { "name" });
	
	/**
	 * JSP expressions evaluated at render time. In grouped mode the wrapper and the lightbox div
	 * each take a next ID, and later current-ID expressions reuse the value last issued.
	 */
	protected static final String GET_NEXT_ID_EXPR = "<%= IDGenerator.getNextID(webAppAccess, \"LightboxGroup\") %>";
	protected static final String GET_CURRENT_ID_EXPR = "<%= IDGenerator.getCurrentID(webAppAccess, \"LightboxGroup\") %>";
	
	public interface Constants
	{
		public static final String HrefElement = "HrefElement"; //$NON-NLS-1$
		public static final String LabelElement = "LabelElement"; //$NON-NLS-1$
		public static final String TitleElement = "TitleElement"; //$NON-NLS-1$

		public static final String LightboxData 	= "LightboxData"; //$NON-NLS-1$
		public static final String DisplayMode 	= "DisplayMode"; //$NON-NLS-1$
		public static final String HandleExisting 	= "HandleExisting"; //$NON-NLS-1$
		public static final String HandleMissingValue 	= "HandleMissingValue"; //$NON-NLS-1$
		public static final String Separator 		= "HandleSeparator"; //$NON-NLS-1$
		public static final String LinkSeparator 		= "LinkSeparator"; //$NON-NLS-1$
		public static final String Name				= "Name"; //$NON-NLS-1$
		
		public static final String DojoLightbox = "dojox.image.Lightbox";
		public static final String DojoLightboxCSS = "resources/image.css";
		
		public static final String DISPLAYMODE_INDIVIDUAL = "individual";
		public static final String DISPLAYMODE_GROUPED = "grouped";
	}

	@Override
	protected void handleControl(Page page, IXml controlElement)
	{
		pageLocation = PageLocationConstructor.createPageLocation( page, controlElement );
		// Names both the generated anchor and the loop variable; for example "photos" gives the
		// loop variable "photos_LoopVar".
		tagName = controlElement.getAttribute("name");
				
		getAttributes(controlElement, excludes);
		
		if(!isContainerNode(controlElement.getName()))
		{
			controlElement.setName("span");
		}
		
		// Attributes are cleared only after getAttributes has copied them, so they move to the
		// anchor rather than being lost.
		XmlUtil.removeAttributes(controlElement);
		IXml content = getHtmlContent();
		controlElement.addChildElement(content);
		
		// The sub-builders locate their targets by NameSearch, so the generated tree must be
		// attached to the element before they run.
		setLinkAttributes();
		
		//Link Repeat
		addRepeatedRegion();
		
		//Link label output
		addTextBuilder(getTextTagName(), StringUtil.strcat("${Variables/", getLoopVarName(), "/", getLabelElementInput(), "}"), false);
		// Writes the LinkSeparator input, "&nbsp;" by default, between links.
		addTextBuilder(getSeparatorTagName(), getLinkSeparatorInput(), false);
		// Without this the final link would also be followed by a separator.
		addVisibilitySetter();
		
		super.handleControl(page, controlElement);
	}
	
	protected IXml getHtmlContent()
	{
		IXml wrapper = addNamedTag(null, "div", getWrapperTagName());
		IXml repeat;
		IXml textOutput;
		
		// The lightbox div and hidden launcher input are generated only in "grouped" mode;
		// "individual", the default, gets just the repeated links.
		if(Constants.DISPLAYMODE_GROUPED.equals(getDisplayModeInput()))
		{
			wrapper.setAttribute("id", GET_NEXT_ID_EXPR);
	
			textOutput = addNamedTag(wrapper, "div", "lightbox");
			textOutput.setAttribute("id", GET_NEXT_ID_EXPR);
			// Uses the ID just issued for this div, so the div's group matches the group value
			// each link receives in setLinkAttributes.
			textOutput.setAttribute("group", GET_CURRENT_ID_EXPR);
			textOutput.setAttribute("dojoType", Constants.DojoLightbox);
			
			textOutput = addNamedTag(wrapper, "input", "launchLightBox");
			textOutput.setAttribute("type", "hidden");
			// When its change event fires, the hidden input runs JavaScript that shows the dijit
			// whose id is the current lightbox-group ID.
			textOutput.setAttribute("onchange", "<%=\"dijit.byId(\\\"\"+IDGenerator.getCurrentID(webAppAccess, \"LightboxGroup\") + \"\\\").show()\"%>");
		
		}
		
		//Loop
		repeat = addNamedTag(wrapper, "span", getRepeatTagName()); 
		
		// Resulting nesting: repeat span > anchor named tagName > text span, with a separator span
		// as the anchor's sibling.
		addNamedTag(addNamedTag(repeat, "a", tagName), "span", getTextTagName());
		
		addNamedTag(repeat, "span", getSeparatorTagName());		
		
		return wrapper;
	}
	
	protected IXml addNamedTag( IXml parent, String name, String id)
	{
		IXml e = null;
		
		// With no parent the element is created detached; getHtmlContent uses this for the root
		// wrapper.
		if(parent != null)
		{
			e = parent.addChildElement(name);
			
		}
		else
		{
			e = XmlUtil.create(name);
		}
		
		e.setAttribute("name", id);
		
		return e;
	}

	@Override
	protected void handleConstruction()
	{
		super.handleConstruction();
	}
	
	protected void addRepeatedRegion()
	{
		String repeatTagName = getRepeatTagName();
		
		RepeatedRegion builder = new RepeatedRegion( builderCall, genContext );
		builder.setName(repeatTagName);
		// The source list comes straight from the LightboxData input, "" when unset. Each item is
		// exposed as the loop variable that the label and link expressions read.
		builder.setSourceList(getLighboxDataInput());
		builder.setPageLocation(getRelativePageLocation(getRepeatTagName()));
		builder.setLoopVariable(getLoopVarName());
		builder.invokeBuilder();		
	}
	
	protected void addTextBuilder(String id, String text, boolean replace)
	{
		Text builder = new Text( builderCall, genContext );
		builder.setName(id);
		builder.setText(text);
		builder.setPageLocation(getRelativePageLocation(id));
		builder.setReplaceTargetElement(replace);
		builder.invokeBuilder();
	}

	protected void addVisibilitySetter()
	{
		String separatorId = getSeparatorTagName();
		
		VisibilitySetter builder = new VisibilitySetter( builderCall, genContext );
		builder.setName(separatorId);
		builder.setPageLocation(getRelativePageLocation(separatorId));
		builder.setComparisonType("HideWhenFalse");
		// Taking Name "gallery" gives "${Java/gallery_repeat.hasNext()}", which is false on the
		// last item, so HideWhenFalse hides that item's separator.
		builder.setFirstValue(StringUtil.strcat("${Java/", getRepeatTagName(), ".hasNext()}"));
		builder.invokeBuilder();
	}
	
	protected void setLinkAttributes()
	{
		String targetValueElement = getHrefElementInput();
		// The href is built at render time from the loop item's field named by HrefElement ("href"
		// by default), mapped to a static content URL with "http".
		String targetValue = StringUtil.strcat("<%=webAppAccess.getURLMapper().getStaticContentURL(",genXmlText(targetValueElement), ", \"http\")%>");
		String title = StringUtil.strcat("<%=", genXmlText(getTitleElementInput()), "%>");
		
		addAttribute("title", title);
		addAttribute("href", targetValue);
		addAttribute("dojoType", Constants.DojoLightbox);
		if(Constants.DISPLAYMODE_GROUPED.equals(getDisplayModeInput()))
		{
			addAttribute("group", GET_CURRENT_ID_EXPR);
		}

		String handleExisting = getHandleExistingInput();
		String handleMissingValue = getHandleMissingValueInput();
		String separator = getSeparatorInput();
		AttributeSetter setter = new AttributeSetter( builderCall, genContext );
		// The setter gets a clone, so it works on a separate copy from the attribute set this
		// builder keeps.
		setter.setAttributes(attributes.cloneElement());
		setter.setHandleExisting(handleExisting);
		setter.setHandleMissingValue(handleMissingValue);
		setter.setSeparator(separator);
		// Targets only the anchor, found by the element's original name.
		setter.setPageLocation(getRelativePageLocation(tagName));
		setter.invokeBuilder();
		
	}

	
	
	protected String genXmlText(String fieldName)
	{
		// With tag name "photos" and field "title", yields
		// webAppAccess.getVariables().getXmlText("photos","photos_LoopVar" …) style text:
		// getXmlText("photos_LoopVar","title").
		return StringUtil.strcat("webAppAccess.getVariables().getXmlText(\"", getLoopVarName(), "\",\"", fieldName, "\")");
	}
	
	protected PageLocation getRelativePageLocation(String relativeId)
	{
		return PageLocationConstructor.addSearch( pageLocation, "NameSearch", relativeId );
	}

	protected boolean isContainerNode(String nodeName)
	{
		return "div".equalsIgnoreCase(nodeName) || "span".equalsIgnoreCase(nodeName) || "td".equalsIgnoreCase(nodeName);
	}
	
	protected String getLoopVarName()
	{
		return StringUtil.strcat(tagName, "_LoopVar");
	}
	
	protected void addAttribute(String name, String value)
	{
		addAttribute(attributes, name, value);
	}
	
	protected void getAttributes(IXml controlElement, List excludes)
	{
		// The "Attributes" builder input is cloned, so adding link attributes later leaves the
		// input itself unchanged; with no input an empty "top" element is used.
		if (attributes == null)
		{
			IXml attributes = builderInputs.getXml("Attributes", null);
			if (attributes == null)
				this.attributes = XmlUtil.create("top");
			else
				this.attributes = attributes.cloneElement();
		}
		for (Iterator it = controlElement.getAttributes().entrySet().iterator(); it.hasNext();)
		{
			Map.Entry entry = (Map.Entry) it.next();
			// The field is set just above, so only the excluded keys are skipped here.
			if (attributes == null || !excludes.contains(entry.getKey()))
				addAttribute((String) entry.getKey(), (String) entry.getValue());
		}
	}
	
	@Override
	public java.util.List<String> getRequires()
	{
		java.util.List<String> list = new java.util.ArrayList<String>();
		
		list.add(Constants.DojoLightbox);
		
		return list;
	}
	
	@Override
	protected java.util.List<NameValuePair> getModuleURLCSSFiles()
	{
		java.util.ArrayList<NameValuePair> moduleCSSURLs = new java.util.ArrayList<NameValuePair>();
		
		//Add lightbox css	
		addNameValue(moduleCSSURLs, "dojox.image", Constants.DojoLightboxCSS);

		return moduleCSSURLs;
	}

	
	protected String getDisplayModeInput()
	{
		return builderInputs.getString(Constants.DisplayMode, Constants.DISPLAYMODE_INDIVIDUAL);
	}
	
	protected String getHrefElementInput()
	{
		return builderInputs.getString(Constants.HrefElement, "href");
	}

	protected String getHandleExistingInput()
	{
		return builderInputs.getString(Constants.HandleExisting, "Skip");
	}

	protected String getHandleMissingValueInput()
	{
		return builderInputs.getString(Constants.HandleMissingValue, "Ignore");
	}

	protected String getSeparatorInput()
	{
		return builderInputs.getString(Constants.Separator, ";");
	}
	protected String getLinkSeparatorInput()
	{
		return builderInputs.getString(Constants.LinkSeparator, "&nbsp;");
	}

	protected String getLabelElementInput()
	{
		return builderInputs.getString(Constants.LabelElement, "label");
	}

	protected String getTitleElementInput()
	{
		return builderInputs.getString(Constants.TitleElement, "title");
	}

	protected String getNameInput()
	{
		return builderInputs.getString(Constants.Name, "");
	}

	/**
	 * Name defaults to "", so an unnamed builder produces the names "_wrapper", "_text",
	 * "_separator" and "_repeat".
	 */
	protected String getWrapperTagName()
	{
		return StringUtil.strcat(getNameInput(), "_wrapper");
	}

	protected String getTextTagName()
	{
		return StringUtil.strcat(getNameInput(), "_text");
	}

	protected String getSeparatorTagName()
	{
		return StringUtil.strcat(getNameInput(), "_separator");
	}
	
	protected String getRepeatTagName()
	{
		return StringUtil.strcat(getNameInput(), "_repeat");
	}
	
	protected String getLighboxDataInput()
	{
		return builderInputs.getString(Constants.LightboxData, "");
	}
}
