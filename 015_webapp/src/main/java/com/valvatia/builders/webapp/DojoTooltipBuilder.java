package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.api.Link;
import com.valvatia.builders.webapp.foundation.AttributeManager;
import com.valvatia.builders.webapp.foundation.WebAppControlGenHandler;
import com.valvatia.builders.webapp.pagelocation.TargetedPageLocation;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;

import java.util.ArrayList;
import java.util.List;

/**
 * Generates a dijit.Tooltip attached to a page element. Its content is either static text or an
 * action's result loaded into a ContentPane on hover.
 */
public class DojoTooltipBuilder extends DojoControlBuilderBase
{
	private final static String TOOLTIP = 				"dijit.Tooltip"; 
	private final static String CONTENT_PANE = 			"dijit.layout.ContentPane";
	private final static String ACTION = 				"Action";
	private final static String TEXT = 					"Text";
	private final static String GET_NEXT_ID_EXPR = 		"<%= IDGenerator.getNextID(webAppAccess, \"tooltip\") %>";
	private final static String GET_CURRENT_ID_EXPR = 	"<%= IDGenerator.getCurrentID(webAppAccess, \"tooltip\") %>";
	private final static String GET_NEXT_CONTENT_ID_EXPR = 	"<%= IDGenerator.getNextID(webAppAccess, \"content\") %>";
	private final static String GET_CURRENT_CONTENT_ID_EXPR = 	"<%= IDGenerator.getCurrentID(webAppAccess, \"content\") %>";
	
	boolean checkIsLoaded = BSConfig.getPropertyBoolean( "valvatia.dojo.check.content.isLoaded", false );	
	/**
	 * The default follows the base class's performWrapping value.
	 */
	boolean wrapIndirectRef =  BSConfig.getPropertyBoolean( "valvatia.dojo.tooltip.cleanStringValue", performWrapping );

	public static interface Constants 
	{
		public static final String Name = "Name";
		public static final String PageLocation = "PageLocation";
		public static final String TooltipType = "TooltipType";
		public static final String TooltipText = "TooltipText";
		public static final String TooltipAction = "TooltipAction";
		public static final String InputMappings = "InputMappings";
		public static final String Width = "Width";
		public static final String Height = "Height";
		public static final String Position = "Position";
	}
	
	@Override
	protected void handleControl( Page page, IXml control )
	{
		// Any type other than "Action" is handled as plain text.
		String tooltipType = builderInputs.getString(Constants.TooltipType, TEXT);
		String tooltipText = builderInputs.getString(Constants.TooltipText, null);
		String tooltipAction = builderInputs.getString(Constants.TooltipAction, null);
		IXml inputMappings = builderInputs.getXml(Constants.InputMappings, null);
		String width = builderInputs.getString(Constants.Width, null);
		String height = builderInputs.getString(Constants.Height, null);
		
		String tagName = "div";
		
		//if no target id on html element, set it with unique id (fetch unique id immediately and store variable)
		String targetID = control.getAttribute("id"); 
		if(targetID.length() == 0)
		{
			// The tooltip div is emitted ahead of the control, so its connectid (getNextID)
			// advances the "tooltip" counter first and this getCurrentID in the control's id then
			// yields the same value. Moving the insertion after the control would break that
			// pairing.
			control.setAttribute("id", GET_CURRENT_ID_EXPR);
			targetID = GET_NEXT_ID_EXPR;
		}
		
		IXml tooltipElement = XmlUtil.create( tagName );
		addDojoType(tooltipElement, TOOLTIP);
		addDojoAttribute(tooltipElement, "connectid", targetID); 
		
		//add position if specified
		String position = builderInputs.getString( Constants.Position, null );
	    if (position != null)
	    	addDojoAttribute(tooltipElement, "position", position);
		
		if (tooltipType.equals(ACTION))
		{
			//get link info with action and inputmappings, add as onmouseover event on html element
			String hrefLink = getHrefLink(tooltipAction, inputMappings, page);
				
			// optional logic to set content only if not yet set.
			String checkIsLoadedJs = "";
			if ( checkIsLoaded ) {
				// When enabled, setHref runs only while the pane reports itself not loaded, so
				// later hovers do not reload it.
				checkIsLoadedJs = "if(content.isLoaded == false)";
			}
				
			String onMouseOverVal = "var content = dijit.byId('" + GET_CURRENT_CONTENT_ID_EXPR + "'); " +
				"display_" + GET_CURRENT_ID_EXPR + " = true; " + 
				checkIsLoadedJs + " content.setHref('" + hrefLink + "')";

			String tooltipTimer = BSConfig.getProperty("valvatia.TooltipContentTimer", "200");
			// A timer value of exactly "0" disables the delay, and the content is then loaded
			// immediately on mouseover.
			boolean isTooltipTimerEnabled= !StringUtil.equals(tooltipTimer, "0");
				
			if (isTooltipTimerEnabled) 
			{
			    // One global timer is shared by every tooltip on the page, so hovering a new
			    // control cancels any load still pending for the previous one. With the default of
			    // 200, setHref runs 200 ms after mouseover unless a mouseout clears it first.
			    onMouseOverVal = StringUtil.strcat("if (typeof(wpfTooltipContentTimer) != 'undefined') clearTimeout(wpfTooltipContentTimer); wpfTooltipContentTimer = setTimeout(function(){", onMouseOverVal,"},", tooltipTimer, ");");	
			}
								
			// prepend the onmouseover value with the getIndirectReference string (for expressions); customer's onmouseover events will be preserved
			AttributeManager.setAttribute(control, "onmouseover", onMouseOverVal,
	                ";", "PrependNew");
			
			String onMouseOutVal = "display_" + GET_CURRENT_ID_EXPR + " = false;" + 
				" try{" +
				"if (dijit._masterTT) {dijit._masterTT.hide(document.getElementById('" + GET_CURRENT_ID_EXPR + "'));}" +
				"}catch(ex){};";
				
			// optional logic to clear Tootip timer on mouseout
			if (isTooltipTimerEnabled) {
			  onMouseOutVal =  "if (typeof(wpfTooltipContentTimer) != 'undefined') clearTimeout(wpfTooltipContentTimer); wpfTooltipContentTimer = undefined; " + onMouseOutVal;
			}
            
			// prepend the onmouseout value with the getIndirectReference string (for expressions); customer's onmouseout events will be preserved
            AttributeManager.setAttribute(control, "onmouseout", onMouseOutVal, ";", "PrependNew");
            
			//add script element as child of tooltip to define global display status of tooltip as false by default
			IXml scriptOuter = tooltipElement.addChildElement( "script" );
			scriptOuter.setAttribute("type", "javascript");
			// Declares the page-level display flag that mouseover sets true and mouseout sets
			// false. It starts false.
			scriptOuter.setText( "var display_" + GET_CURRENT_ID_EXPR + " = false;" );

			//add content pane child element of tooltip
			IXml contentPane = tooltipElement.addChildElement( "div" );
			addDojoType(contentPane, CONTENT_PANE);
			setWidthAndHeight(contentPane, width, height);
			// The pane takes the next "content" id here, and the control's handlers read it back
			// with getCurrentID. This only matches because the tooltip, and so this pane, renders
			// before the control.
			contentPane.setAttribute("id", GET_NEXT_CONTENT_ID_EXPR);
			
			//add script element as child of contentpane to show contentpane only if mouse is still over tooltip
			IXml scriptInner = contentPane.addChildElement( "script" );
			scriptInner.setAttribute("type", "dojo/method");
			scriptInner.setAttribute("event", "onLoad");
			// The href load finishes asynchronously, so the master tooltip is shown only if the
			// display flag is still true, that is, if the mouse has not left the control
			// meanwhile.
			scriptInner.setText( "try{if(dijit._masterTT && display_" + GET_CURRENT_ID_EXPR + " == true){" +
					"dijit._masterTT.show(this.domNode.innerHTML, document.getElementById('" + GET_CURRENT_ID_EXPR+ "'), null);}}" +
					"catch(ex){}" );			
		}
		else
		{
			//if customer entered text source as text, add directly as child to tooltip
			if(tooltipText != null && tooltipText.length() > 0) 
			{
				tooltipElement.setText(resolvePageIndirectReference(tooltipText, "String"));
				// The text stays hidden in the page, and dijit.Tooltip displays it. If the text is
				// empty, the tooltip has no content.
				tooltipElement.setAttribute("style", "display: none;");				
			}			
		}
		
		//insert tooltip before html element
		control.getParentElement().insertBefore(tooltipElement, control);
	}

	@Override
	protected String wrapIndirectRefCodeWithJSPSupport( String str )
	{
		String res = str;
		if ( wrapIndirectRef ) {
			res = super.wrapIndirectRefCodeWithJSPSupport(str);
		}
		return res;
	}

	@Override
	protected List<String> getRequires() 
	{
        List<String> requires = new ArrayList<String>();
        requires.add(TOOLTIP);
        requires.add(CONTENT_PANE);
        return requires;
    }

	
	/**
	 * Invoke link builder; setting input mappings on link to get href attribute string
	 */
	private String getHrefLink(String action, IXml inputMappings, Page page)
	{
		// The link builder writes its output onto this throwaway div, and the href is read back
		// from it afterwards.
		IXml container = XmlUtil.create("div");
		TargetedPageLocation location = new TargetedPageLocation(page, container);
		
		//build link
		Link link = new Link(builderCall, genContext);
		link.setPageLocation(location);
		link.setActionType("link");
		link.setAction(action);
		link.setIsModelAction(true);
		link.setName(action);
		link.setKeepCurrentPage(true);
		if(inputMappings != null) 
		{
			// The link receives a copy of the mappings rather than the builder-input element
			// itself.
			link.setInputMappings(inputMappings.cloneElement());
		}
		link.setEarlyArgumentEvaluation(true);
		link.setPostActionBehavior("Standalone"); 
		
		//invoke link
		link.invokeBuilder();
		String result = container.getAttribute("href");

		// optionally route the tooltip request through a standalone URL mapper
		if ( BSConfig.getPropertyBoolean("valvatia.TooltipUseAjaxServlet", false) && result != null){
			// The mapper method is added to the WebApp only once, and later tooltips reuse it.
			if ( webApp.getMethod("getTooltipURLMapper") == null ){
				Method method = webApp.addMethod("getTooltipURLMapper");
			    method.setReturnType("URLMapper");
			    method.addImport( "com.valvatia.webapp.util.URLMapper" );
			    method.addImport( "com.valvatia.webapp.util.StandaloneURLMapper" );
			    method.addLine("{");
			    method.addLine("    URLMapper standaloneURLMapper = new com.valvatia.webapp.util.StandaloneURLMapper();");
			    method.addLine("    standaloneURLMapper.setRequest(webAppAccess.getHttpServletRequest());");
			    method.addLine("    return standaloneURLMapper;");
			    method.addLine("}");
			}
			// Swaps the backchannel URL mapper in the generated href expression for a call to the
			// standalone mapper method.
			result = StringUtil.replace(result, 
									"webAppAccess.getBackchannelURLMapper(false)", 
									"(com.valvatia.webapp.util.URLMapper)webAppAccess.callMethod(\"getTooltipURLMapper\")");			
		}
		return result;
	}
	
	//add width and/or height style attributes to target, if user has specified values
	private void setWidthAndHeight(IXml xml, String width, String height)
	{
		// If neither dimension is given, the existing style is left untouched.
		if(StringUtil.isEmpty(width) && StringUtil.isEmpty(height))
		{
			return;
		}

		StringBuffer styleAttribute = new StringBuffer(32);
		
		String currentStyle = xml.getAttribute("Style");
		if(!StringUtil.isEmpty(currentStyle))
		{
			// Any existing style is kept and separated from the new entries by ';'.
			styleAttribute.append(currentStyle);
			styleAttribute.append(';');
		}

		addStyleSubAttribute(styleAttribute, "width", width);
		addStyleSubAttribute(styleAttribute, "height", height);
		xml.setAttribute("style", styleAttribute.toString());
	}

	private void addStyleSubAttribute(StringBuffer styleAttribute, String styleAttributeName, String styleAttributeValue)
	{
		if(!StringUtil.isEmpty(styleAttributeValue))
		{
			styleAttribute.append(styleAttributeName).append(":");
			
			// Values containing "${" are turned into a page indirect reference instead of being
			// copied literally.
			boolean isPageIndirectReference = styleAttributeValue.indexOf("${") >= 0;
			if(isPageIndirectReference)
			{
				styleAttribute.append(
						generatePageIndirectReference(styleAttributeValue, "String"));
			}
			else
			{
				styleAttribute.append(styleAttributeValue);
			}
			
			// "px" is always appended, so values are pixel numbers. For example, "300" becomes
			// "width:300px;".
			styleAttribute.append("px;");
		}
	}

	@Override
	protected void handlePostConstruction() 
	{
		super.handlePostConstruction();

		//remove the overwrite warning for this builder call
		WebAppControlGenHandler.removeOverwriteWarning(genContext, builderCall);
	}
	
}
