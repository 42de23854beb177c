/*
 * Builds a Dojo tab container by generating its child HTML. getHTMLContent starts with the
 * constant's HTML plus the select-child script for the container name. It then appends one
 * dijit.layout.ContentPane div per TabPanes entry, with name, title, selected and closable
 * attributes. Pane names are the tab name plus ContentPane, matching getContentPaneSuffix.
 * isContainerNode recognises the generated container by its TabContainer dojo type.
 */
package com.valvatia.builders.webapp;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

import java.util.List;

/**
 * This builder builds an dojo Tab Controller using the ContentPane elements
 * for each pane.
 */
public class DojoTabContainerBuilder extends DojoContainerBuilder {
	public interface Constants {
        public static final String Name = "Name";
        public static final String TabPanes = "TabPanes";
    }
	
	/**
	 * The default constructor necessary for all builders.
	 */
	public DojoTabContainerBuilder() {
	}
	
	/** (non-Javadoc)
	 * @see com.valvatia.builders.webapp.DojoBuilderBase#getHTMLContent(java.lang.String, java.lang.String)
	 */
	protected String getHTMLContent(String constantName, String defaultValue) {
        // Name defaults to empty. It is used both for the select-child script and for each pane's
        // selected value.
        String name = builderInputs.getString(Constants.Name, "");
		String childHTML = builderInputs.getString(constantName, defaultValue);
        // A null constant input is treated as empty so the script and panes can still be appended.
        if (childHTML == null) childHTML = "";
        childHTML += this.getSelectChildScript(name);

        IXml tabPanes = builderInputs.getXml(Constants.TabPanes, null);
        // Without a TabPanes input, only the original HTML and the script are returned.
        if (tabPanes == null) return childHTML;
        for (IXml tabPane : (List<IXml>)tabPanes.getChildren()) {
            String tabPaneName = tabPane.getText(Constants.Name);
            String title = tabPane.getText("Title");
            String closable = tabPane.getText("Closable");
            // An entry is skipped only when name, title and closable are all empty. A partially
            // filled entry still produces a pane.
            if (StringUtil.isEmpty(tabPaneName) && StringUtil.isEmpty(title) && StringUtil.isEmpty(closable))
                //there is nothing for this one, skip it
                continue;
            // Panes are not closable unless the entry says otherwise.
            if (StringUtil.isEmpty(closable))
                closable = "false";
            // For example, a tab named Details gets a pane named DetailsContentPane.
            String contentPaneName = getContentPaneName(tabPaneName);
            childHTML += "<div dojoType=\"dijit.layout.ContentPane\" ";
            childHTML += "name=\"" + contentPaneName + "\" ";
			childHTML += "title=\"" + generatePageIndirectReference(title, "String") + "\" ";
            childHTML += "selected=\"" + getSelectedPaneAttrValue(name, contentPaneName) + "\" ";
			childHTML += "closable=\"" + generatePageIndirectReference(closable, "String") + "\""; 
			childHTML += ">";
            // An empty div carrying the tab name is placed inside the pane only when a name was
            // given.
            if (!StringUtil.isEmpty(tabPaneName))
                //if there is a name, add the wrapper
                childHTML += "<div name = \"" + tabPaneName + "\" ></div>";			
            childHTML += "</div>\n";
        }
        return childHTML;
    }

    /* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.DojoContainerBuilder#getContentPaneName(java.lang.String)
	 */
	protected String getContentPaneName(String tabName) {
        // This must stay in step with getContentPaneSuffix, which returns the same ContentPane
        // suffix.
        return tabName + "ContentPane";
    }
	
    /* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.DojoContainerBuilder#getContentPaneSuffix()
	 */
	protected String getContentPaneSuffix() {
        return "ContentPane";
    }
    
    /* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.DojoContainerBuilder#isContainerNode(com.valvatia.util.IXml)
	 */
	protected boolean isContainerNode(IXml node) {
        if ("dijit.layout.TabContainer".equals(node.getAttribute("dojoType")))
            return true;
        return false;
    }

}
