/*
 * Generates the inner HTML of a Dojo accordion container from builder inputs. It takes the stored
 * content, adds the child-selection script, then appends one ContentPane div for each configured
 * pane. It also recognises accordion container nodes by their dojoType.
 */
package com.valvatia.builders.webapp;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

import java.util.List;

public class DojoAccordionContainerBuilder
    extends DojoContainerBuilder
{

    public interface Constants
    {

        public static final String Name = "Name";
        public static final String AccordionPanes = "AccordionPanes";

    }


    public DojoAccordionContainerBuilder()
    {
    }

    /**
     * Each pane's markup is appended to the running string, so panes come out in configuration
     * order. Without an AccordionPanes input, only the content plus the selection script is
     * returned.
     */
    protected String getHTMLContent(String nodeName, String attributeName) {
    	String controlName = builderInputs.getString("Name", "");
    	String content = builderInputs.getString(nodeName, attributeName);
    	if (content == null) {
    		content = "";
    	}
    	String script = content + getSelectChildScript(controlName);
        IXml panes = builderInputs.getXml(Constants.AccordionPanes, null);
        if (panes == null) {
        	return script;
        }
        for (IXml pane: (List<IXml>) panes.getChildren()) {
        	String paneName = pane.getText(Constants.Name);
        	String title = pane.getText("Title");
        	// A pane with neither a name nor a title produces no markup.
        	if (StringUtil.isEmpty(paneName) &&  StringUtil.isEmpty(title)) {
        		continue;
        	}
        	// For example, the pane name "Details" gives "DetailsContentPane". The derived name is
        	// used for the selected value even when the name attribute is left out.
        	String name =getContentPaneName(paneName);
            String childContent = script + "<div dojoType=\"dijit.layout.ContentPane\" ";
            if (!StringUtil.isEmpty(paneName)) {
            	childContent = childContent + "name=\"" + name + "\" ";
            }
            childContent = childContent + "title=\"" +  generatePageIndirectReference(title, "String") + "\" " ;
            childContent = childContent + "selected=\"" + getSelectedPaneAttrValue(controlName, name) + "\"";
            childContent = childContent + ">";
            
            if (!StringUtil.isEmpty(paneName)) {
            	// The inner div carries the bare pane name, so other content can target the pane's
            	// body by that name.
            	childContent = childContent + "<div name = \"" + paneName + "\" ></div>";
            }

            childContent = childContent + "</div>\n";
            script = childContent;
        }
        return script;

    }    
    
    protected String getContentPaneName(String name) {
    	return	name + "ContentPane";
    }
    
    protected String getContentPaneSuffix() {
        return "ContentPane";
    }
    @Override
	protected boolean isContainerNode(IXml node) {
        // Only an exact dojoType match counts. Other attributes are not checked.
        return "dijit.layout.AccordionContainer".equals(node.getAttribute("dojoType"));
	}


}
