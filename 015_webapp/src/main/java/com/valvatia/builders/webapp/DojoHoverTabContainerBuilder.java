package com.valvatia.builders.webapp;

import com.valvatia.util.IXml;
import com.valvatia.util.NameValuePair;
import com.valvatia.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This builder allows the user to create the Dojo Hover Tab. This
 * container shows its tab panes as content panes with titles.
 */
public class DojoHoverTabContainerBuilder extends DojoContainerBuilder
{
    /** Internal interface. */
    public interface Constants 
    {
        /** Name of the container input and of the tab pane name field */
        String Name = "Name";
        
        /** Name of child node containing tab pane information */
        String TabPanes = "TabPanes";
    }
    
    /**
     * Generates the HTML content for the hover tab. This adds
     * the container's HTML section and the sub-components, ContentPane.
     * <p>
     * </p>
     */
    protected String getHTMLContent(String htmlSectionName, 
        String defaultValue)
    {
        String result = "";
        
        String containerName = builderInputs.getString(Constants.Name, "");
        
        // Add in the beginning section of the container.
        //
        result = builderInputs.getString(htmlSectionName, defaultValue);
        // A missing section is treated as empty, so the appends below never start from null.
        if (result == null)
        {
            result = "";
        }
        
        // Add in the connection script for the tab container.
        //
        result += getSelectChildScript(containerName);
        
        // Obtain the pane informaton. If there is none then
        // simply return what we have obtained thus far.
        //
        IXml parent = builderInputs.getXml(Constants.TabPanes, null);
        if (parent == null)
        {
            return result;
        }
        
        // Go through each of the TabPane and create
        // content pane
        // 
        List children = parent.getChildren();
        Iterator iterator = children.iterator();
        while (iterator.hasNext())
        {
            IXml child = (IXml) iterator.next();
            
            String name = child.getText(Constants.Name);
            String title = child.getText("Title");
            String background = child.getText("Background");
            // A pane needs a name or a title. With neither, it is left out entirely.
            if (StringUtil.isEmpty(name) && StringUtil.isEmpty(title))
            {
                continue;
            }
            
            if (StringUtil.isEmpty(background))
            {
                // Panes without a background default to white.
                background = "#ffffff";
            }
            
            // For example, the name "Details" gives "DetailsContentPane", the value used for the
            // name and the selected check.
            String tabName = getContentPaneName(name);
            result += "<div dojoType=\"dijit.layout.ContentPane\" ";
            
            if (!StringUtil.isEmpty(name))
            {
                result += "name=\"" + tabName + "\" ";
            }
            
            // Title and background go through page-indirect references, so they may hold
            // page-resolved values.
            result += "title=\"" + 
                generatePageIndirectReference(title, 
                "String") + "\" ";
            
            result += "selected=\"" + getSelectedPaneAttrValue(containerName, tabName) + "\" ";
            result +=  "style=\"background: " + 
                generatePageIndirectReference(background, 
                "String") + ";" + 
                getContainerStyle() + "\"";
            
            result += ">";
            if (!StringUtil.isEmpty(name))
            {
                // The inner div carries the bare name, while the outer pane carries the suffixed
                // name.
                result += "<div name=\"" + name + "\">";
                result += "</div>";
            }
            result += "</div>\n";
        }       
        return result;
    }
    
    /** 
     * {@inheritDoc}
     * <p>
     * </p>
     */
    protected String getContentPaneName(String tabName)
    {
        return tabName + "ContentPane";
    }

    /** 
     * {@inheritDoc}
     * <p>
     * </p>
     */
    protected String getContentPaneSuffix()
    {
        // This must match the suffix appended in getContentPaneName.
        return "ContentPane";
    }
    
    /** 
     * {@inheritDoc}
     * <p>
     * </p>
     */
    protected boolean isContainerNode(IXml node)
    {
        boolean result = false;
        String dojoType = node.getAttribute("dojoType");
        if (dojoType != null)
        {
            // This is a prefix match, so any dojoType beginning with this text counts as a
            // container node.
            result = dojoType.startsWith("wpf.widget.RadioGroup");
        }
        return result;
    }
    
	/**
	 * Get the CSS files forced by this builder.
	 *  
	 * @return List containing the files
	 */
	protected List<NameValuePair> getModuleURLCSSFiles()
	{
		// This always returns this single fixed entry. Unlike the parent, it never reads the
		// ModuleUrlCSSFiles input.
		ArrayList list = new ArrayList();
		addNameValue(list, "dojox.layout", "resources/RadioGroup.css");
		return list;
	}
}
