/*
 * Produces a Dojo border container whose region panes come from a stored HTML input or from a
 * built-in headline or sidebar template. Region settings can remove panes, toggle splitters and
 * set initial sizes. The style and HTML inputs are computed on demand through
 * getBuilderInputString. getHTMLContent also records the container name and design, which the
 * design-view methods later use to outline each region. A TargetPhase input chooses whether
 * content goes in during construction or in a later phase.
 */
package com.valvatia.builders.webapp;

import com.valvatia.generation.GenElement;
import com.valvatia.util.GraphicalViewSubscriber;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

/**
 * Control builder for the Dojo Border Container.
 */
public class DojoBorderContainerBuilder extends DojoFormElementsBuilder implements GraphicalViewSubscriber.DesignViewFixer
{

    /**
     * Input keys plus two plain strings: the HTML style attribute name and the target phase key.
     */
    public interface Constants
    {
       
        public static final String BorderContainerGutters = "BorderContainerGutters";
        public static final String BorderContainerDesign = "BorderContainerDesign";
        public static final String BorderContainerWidth = "BorderContainerWidth";
        public static final String BorderContainerHeight = "BorderContainerHeight";
        public static final String BorderContainerStyle = "BorderContainerStyle";
        public static final String BorderContainerRegions = "BorderContainerRegions";
        public static final String Name = "Name";
        public static final String PageLocation = "PageLocation";
        public static final String Value = "Value";
        public static final String RequiresList = "RequiresList";
        public static final String Script = "Script";
        public static final String HTMLContent = "HTMLContent";
        public static final String STYLE_ATTR = "style";
        public static final String TARGET_PHASE = "TargetPhase";        
    }

    /**
     * name and design are set by getHTMLContent and read by the design-view methods, so those
     * methods reflect the most recent HTML generation.
     */
    String name;
    String design = "headline";
    
    /**
     * Filled from the TargetPhase input at the start of handleConstruction.
     */
    protected String targetPhase = "PostConstruction";

    /**
     * The headline template declares its regions in the order top, leading, center, trailing,
     * bottom. Inner div names start with "border" so that getHTMLContent can prefix them.
     */
    private static final String headlineHTMLContent = "<HTMLWrapper> " +
    "<div dojotype=\"dijit.layout.ContentPane\" splitter=\"true\" region=\"top\">" +
    "<div name=\"borderContainerTopRegion\" class=\"wefBorderContainerTopRegion\"></div>" +
    "</div> " +
    "<div dojotype=\"dijit.layout.ContentPane\" splitter=\"true\" region=\"leading\">" +
    "<div name=\"borderContainerLeadingRegion\" class=\"wefBorderContainerLeadingRegion\"></div>" +
    "</div> " + 
    "<div dojotype=\"dijit.layout.ContentPane\" splitter=\"true\" region=\"center\">" +
    "<div name=\"borderContainerCenterRegion\" class=\"wefBorderContainerCenterRegion\"></div>" +
    "</div> " +
    "<div dojotype=\"dijit.layout.ContentPane\" splitter=\"true\" region=\"trailing\">" +
    "<div name=\"borderContainerTrailingRegion\" class=\"wefBorderContainerTrailingRegion\"></div>" +
    "</div> " +
    "<div dojotype=\"dijit.layout.ContentPane\" splitter=\"true\" region=\"bottom\">" +
    "<div name=\"borderContainerBottomRegion\" class=\"wefBorderContainerBottomRegion\"></div>" +
    "</div>" + 
    "</HTMLWrapper>";
    
    /**
     * Has the same regions as the headline template, declared in the order leading, top, trailing,
     * center, bottom.
     */
    private static final String sidebarHTMLContent = "<HTMLWrapper> " +
    "<div dojotype=\"dijit.layout.ContentPane\" splitter=\"true\" region=\"leading\">" +
    "<div name=\"borderContainerLeadingRegion\" class=\"wefBorderContainerLeadingRegion\"></div>" +
    "</div> " + 
    "<div dojotype=\"dijit.layout.ContentPane\" splitter=\"true\" region=\"top\">" +
    "<div name=\"borderContainerTopRegion\" class=\"wefBorderContainerTopRegion\"></div>" +
    "</div> " +
    "<div dojotype=\"dijit.layout.ContentPane\" splitter=\"true\" region=\"trailing\">" +
    "<div name=\"borderContainerTrailingRegion\" class=\"wefBorderContainerTrailingRegion\"></div>" +
    "</div> " +
    "<div dojotype=\"dijit.layout.ContentPane\" splitter=\"true\" region=\"center\">" +
    "<div name=\"borderContainerCenterRegion\" class=\"wefBorderContainerCenterRegion\"></div>" +
    "</div> " +
    "<div dojotype=\"dijit.layout.ContentPane\" splitter=\"true\" region=\"bottom\">" +
    "<div name=\"borderContainerBottomRegion\" class=\"wefBorderContainerBottomRegion\"></div>" +
    "</div>" + 
    "</HTMLWrapper>";
    
    
    
    /**
     * BorderContainerStyle and HTMLContent are computed values rather than stored ones. Every
     * other key is read unchanged.
     */
    protected String getBuilderInputString(String key, String defaultValue){
    	if (Constants.BorderContainerStyle.equals(key)) {
    		return getBorderContainerStyle();
    	} else if (Constants.HTMLContent.equals(key)) {    	
    		return getHTMLContent(key, defaultValue);
    	} else {
    	return builderInputs.getString(key, defaultValue);
    	}
    	

    }
    
    /**
     * Resolves the pane markup, then applies each region setting to the parsed tree and serializes
     * it back as HTML.
     */
    private String getHTMLContent(String nodeName, String attributeName ) {
    	design = builderInputs.getString(Constants.BorderContainerDesign, "headline");
    	    	
    	String content = builderInputs.getString(nodeName, attributeName);
    	
    	// A stored HTMLContent value is used as is. Only an empty one falls back to the template
    	// for the chosen design.
    	if (StringUtil.isEmpty(content)) { 
    		if ("sidebar".equals(design)) {
    			content = sidebarHTMLContent;
    		} else {
    			content = headlineHTMLContent;
    		}
    	}
    	name = builderInputs.getString(Constants.Name, "");
    	// Prefixes each "border…" name with the control name. For example, the Name "main" turns
    	// borderContainerTopRegion into mainborderContainerTopRegion, which
    	// prepareRegionForDesignView searches for.
    	content = content.replaceAll("name\\=\"border", "name=\"" + name + "border");
    	
    	try {
    		IXml contentNode = XmlUtil.parseXml(content);
    	    IXml regionConfig = builderInputs.getXml(Constants.BorderContainerRegions, null);    	
    	    
    	    // Regions are matched by their region attribute. A configured region missing from the
    	    // markup is skipped.
    	    for (IXml e: (List<IXml>) regionConfig.getChildren()) {
    	    	String enabled = e.getText("Enabled");
    	    	String region = e.getText("RegionName");
    	    	IXml regionNode = null;
    	    	if (region != null) {
    	    		regionNode = contentNode.findElement("//div[@region=" + region + "]");
    	    	}
    	    	
    	    	if (regionNode == null) {
    	    		continue;
    	    	} else if (!"true".equalsIgnoreCase(enabled)) {
    				IXml parentRegion = regionNode.getParentElement();
    				parentRegion.removeChildElement(regionNode);
    			} else {
    				String resize = e.getText("Resize");
    				if (!StringUtil.isEmpty(resize)) {
    					// Resize overrides the splitter attribute only when it is non-empty.
    					regionNode.setAttribute("splitter", resize);
    				}
    				
    				String initialSize = e.getText("InitialSize");
    				if (!StringUtil.isEmpty(initialSize)) {
    				 	// Indirect references are resolved as page references. Other values
    				 	// without a % or px suffix become percentages, so "25" becomes "25%".
    				 	if (initialSize.indexOf("${") >= 0) {
    				 		initialSize = generatePageIndirectReference(initialSize, "String");
    	    		    } else if (!(initialSize.endsWith("%") || initialSize.endsWith("px"))) {
    				 		initialSize = initialSize + "%";
    				 	}
    				 	// Top and bottom regions size their height and the other regions size
    				 	// their width. For example, leading with "25" and an existing "color:red"
    				 	// style becomes "width:25%;color:red".
    				 	String dim = "top".equals(region) || "bottom".equals(region) ? "height:" : "width:";
    				 	String style = regionNode.getAttribute(Constants.STYLE_ATTR);
    				 	style = StringUtil.isEmpty(style) ? dim + initialSize : dim + initialSize + ";" + style;
    				 	regionNode.setAttribute(Constants.STYLE_ATTR, style);
    				}
    			} 			
    	    } 
    	    
    	    // The edited tree is written back as HTML, so output formatting follows writeHtml
    	    // rather than the input text.
    	    StringWriter sw = new StringWriter();
    	    contentNode.writeHtml(sw);
    	    content = sw.toString();
    	    
    	} catch (IOException ioe) {
    		// Parsing or writing failures surface as an unchecked WebAppRuntimeException.
    		throw new WebAppRuntimeException(ioe);
    	}
    	return content;
    }
    
    /**
     * "Construction" is reported as PostConstruction because in that case addContentInConstruction
     * adds the content instead. Other phases pass through.
     */
    protected String getPreferredPhase() {
        return "Construction".equals(targetPhase) ?  "PostConstruction" :   targetPhase;
    }
    
    @Override
    protected boolean addContentInConstruction() {
        return "Construction".equals(targetPhase);
    }
    
    protected void handleConstruction() {
    	// Assigned before delegating, so any later call to the phase methods sees the input value
    	// rather than the default.
    	targetPhase = builderInputs.getString(Constants.TARGET_PHASE, "PostConstruction");
    	super.handleConstruction();
	}
    
    private String getBorderContainerStyle() {
    	String width = builderInputs.getString(Constants.BorderContainerWidth, "100%");
    	width = generatePageIndirectReference(width, "String");
    	
    	String height = builderInputs.getString(Constants.BorderContainerHeight, "100%");
    	height = generatePageIndirectReference(height, "String");
    	// Width and height default to "100%" and may be indirect references. The result has the
    	// form "width:<w>;height:<h>;padding:2px".
    	return "width:" + width + ";height:" + height + ";padding:2px";
    }
    
	@Override
    public boolean prepareForDesignView(GenElement e, String uploadName, IXml xml) {    	
    	String dojoType = xml.getAttribute("dojoType");
    	// Only the BorderContainer node itself is changed. The method returns true whether or not
    	// it matched.
    	if ("dijit.layout.BorderContainer".equals(dojoType)) {
	    	String style = xml.getAttribute(Constants.STYLE_ATTR);
	    	// The _sampleData attributes record the original style attribute name and value next
	    	// to the altered style.
	    	xml.setAttribute("_sampleDataAddedAttr", "_sampleDataSavedAttrName");
	    	xml.setAttribute("_sampleDataSavedAttrName", "style");
	    	xml.setAttribute("_sampleDataSavedAttrValue", style);
	    	
	    	// A thick border is prepended so that the container outline is visible in the design
	    	// view.
	    	style = "border:0.15cm groove black;" + style;
	    	xml.setAttribute(Constants.STYLE_ATTR, style);
	        
	    	// Floated percentage boxes roughly reproduce each design's region arrangement, since
	    	// the Dojo layout does not run in the design view.
	    	if ("sidebar".equals(design)) {
		    	prepareRegionForDesignView(xml, "Leading", "width:24%;height:99%;float:left;");
		    	prepareRegionForDesignView(xml, "Top", "width:49%;height:24%;float:left;");
		    	prepareRegionForDesignView(xml, "Trailing", "width:24%;height:99%;float:right;");
		    	prepareRegionForDesignView(xml, "Center", "width:49%;height:49%;float:left;");
		    	prepareRegionForDesignView(xml, "Bottom", "width:49%;height:24%;float:left;");
	    	} else {
		    	prepareRegionForDesignView(xml, "Top", "width:99%;height:24%;");
		    	prepareRegionForDesignView(xml,	"Leading", "width:24%;height:50%;float:left;");
		    	prepareRegionForDesignView(xml, "Center", "width:48%;height:50%;float:left;");
		    	prepareRegionForDesignView(xml, "Trailing", "width:24%;height:50%;float:right;");
		    	prepareRegionForDesignView(xml, "Bottom", "width:99%;height:24%;clear:both;");
	    	}
    	}
    	return true;
    }
    
    private void prepareRegionForDesignView(IXml xml, String positonName, String defaultStyle) {
    	// Finds the named inner div by the same prefixed name that getHTMLContent assigned, then
    	// steps to its parent, the ContentPane that carries the region's style.
    	IXml node = xml.findElement("//DIV[@name=" + name + "borderContainer" + positonName + "Region]/..");
    	if (node != null) {
    		String style = node.getAttribute(Constants.STYLE_ATTR);
	    	node.setAttribute("_sampleDataAddedAttr", "_sampleDataSavedAttrName");
	    	node.setAttribute("_sampleDataSavedAttrName", "style");
	    	node.setAttribute("_sampleDataSavedAttrValue", style);
	    	
	    	// The existing style follows the default. Where both set the same property, as with
	    	// width, the later existing value is the one CSS applies.
	    	style = "border:3px groove black;" + defaultStyle + style;
	    	
	    	
	    	node.setAttribute(Constants.STYLE_ATTR, style);
    		
    	}
    }

}
