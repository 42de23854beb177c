/*
 * Rebuilds the ExportInfo table each time initializeInputs runs, and ignores every input change by
 * returning false. prepareTable indexes the existing PageInfo rows by their Page text and empties
 * the table. It then adds one row for each page reference from AutomationHelper, in that order. A
 * page keeps its earlier row; a new page gets a row with ExportHTML and ExportResource set to
 * "false". Rows for pages that are no longer listed are dropped.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.pageautomation.api.PageAutomationExport;
import com.valvatia.builders.webapp.pageautomation.content.PageReference;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * PageAutomationExportCoordinator Coordinates input definitions for the PageAutomationExportBuilder
 *
 **/
public class PageAutomationExportCoordinator extends WebAppBaseCoordinator {

    public interface Fields extends PageAutomationExport.BuilderStaticValues {
    }

    public PageAutomationExportCoordinator() {
    }

    public String initializeInputs(boolean isNewBuilderCall) {
        prepareTable();
        return null;
    }

    public boolean processInputChange(DynamicBuilderInputDefinition ibd) {
        return false;
    }
    
    public void prepareTable ()
    {
		DynamicBuilderInputDefinition	def;
        IXml					            info, node;
        Map					                map;
        Collection				            pageReferences;
        AutomationHelper		            helper;
        Iterator				            iter;
        PageReference			            ref;
        String					            name;

    	def = context.findInputDefinition ("ExportInfo");
        info = def.getXml();
        if (info == null)
        {
        	info = XmlUtil.create ("top");
        }
        def.setXml (info);
        
      // Map previous settings
        map = new HashMap ();
        for (node = info.getFirstChildElement(); node != null; node = node.getNextSiblingElement())
        {
            // Rows are keyed by their Page text, so if two rows share a page name, the later one
            // wins.
            map.put (node.getText ("Page"), node);
        }

      // Empty the table
        info.removeChildren();
        helper = new AutomationHelper(getWebApp());
        pageReferences = helper.getPageReferences();
        iter = pageReferences.iterator();
        
        while (iter.hasNext())
        {
            ref = (PageReference) iter.next();
            name = ref.getPage().getName();
            // Reusing the old row keeps the user's export choices for pages that still exist.
            node = (IXml) map.get (name);
            if (node == null)
            {
                node = XmlUtil.create ("PageInfo");
                node.addChildWithText ("Page", name);
                node.addChildWithText ("ExportHTML", "false");
                node.addChildWithText ("ExportResource", "false");
            }
            info.addChildElement (node);
        }
    }

}
