/*
 * Keeps the Labels grid of LabelItem rows (Element, Label) in step with the web application's
 * elements. The Container input is visible only while UseFilter is on. Turning UseFilter off
 * rebuilds the list from every page; changing Refresh or Container rebuilds it with the current
 * filter. refreshElementList gathers element names from the selected containers and keeps any
 * label already entered for the same element name.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * PageAutomation Labels Builder coordinator.  Handles
 * filtering of label list, and presetting of grid contents.
 *
 **/
public class PageAutomationLabelsCoordinator extends WebAppBaseCoordinator {

    /**
     * Filled in initializeInputs. processInputChange compares the changed input against these by
     * identity, so initialization must happen first.
     */
    InputDefinitions            defs = new InputDefinitions ();
	
    public PageAutomationLabelsCoordinator() {
    }

    public String initializeInputs(boolean isNewBuilderCall) 
    {
        defs.name = context.findInputDefinition ("Name");
        defs.useFilter = context.findInputDefinition ("UseFilter");
        defs.container = context.findInputDefinition ("Container");
        defs.refresh = context.findInputDefinition ("Refresh");
        defs.labels = context.findInputDefinition ("Labels");
        
        // A new builder starts unfiltered, so Container starts hidden.
        if (isNewBuilderCall)
            defs.useFilter.setBoolean (false);
        
        showHide ();
        return null;
    }

    public boolean processInputChange(DynamicBuilderInputDefinition changed) 
    {
        if (changed == defs.useFilter)
        {
            IXml    labelData;
            
            showHide ();

          // Refresh the labels for all pages
            if (!defs.useFilter.getBoolean())
            {
                // Turning the filter on only reveals Container; the list is rebuilt once Container
                // or Refresh changes.
                labelData = refreshElementList (getWebApp(), defs.labels.getXml(), 
                		defs.container.getString(), defs.useFilter.getBoolean());
                // A null result leaves the current grid untouched.
                if (labelData != null)
                    defs.labels.setXml (labelData);
            }
            return true;
        }
        
        if (changed == defs.refresh || changed == defs.container)
        {
            IXml    labelData;
            
            labelData = refreshElementList (getWebApp(), defs.labels.getXml(), 
            		defs.container.getString(), 
            		defs.useFilter.getBoolean ());
            if (labelData != null)
                defs.labels.setXml (labelData);
            return true;
        }
        // Changes to Name, Labels or unknown inputs return false.
        return false;
    }

    private void showHide ()
    {
        boolean     useFilter;
        
        useFilter = defs.useFilter.getBoolean();
        defs.container.setVisible (useFilter);
    }

    /**
     * Clears and refills labelData with one row per resolvable element name. It returns null
     * without changing anything when filtering is on and the container name is empty or does not
     * name a Container.
     */
    public static IXml refreshElementList (WebApp webApp, IXml labelData, 
    			String fieldName, boolean useFilter)
    {
        String      pfx;
        AutomationHelper helper;
        Collection  containers;
        List        selectors;
        Iterator    iter;
        Element     e, el;
        IXml        item;
        String      label, s;
        int			iEnd;
        Map         existingLabels;

        if (labelData == null)
            labelData = XmlUtil.create ("Labels");
        
        // The map of existing labels is built before removeChildren, so labels the user typed
        // survive the rebuild.
        existingLabels = PageAutomationLabelsBuilder.makeLabelMap (labelData);
        
        helper = new AutomationHelper(webApp);
    
        pfx = "";
        if (useFilter)
        {
            containers = new ArrayList();
            if (fieldName != null && fieldName.length() != 0)
            {
            	e = helper.findElement (fieldName);
                if (e instanceof Container)
                    containers.add (e);
                else
                	return null;

              // The addElementNames method returns the full names of
              //	the fields, including the extra 'container name' of the
              //	current container, so strip the filter text off
                iEnd = fieldName.lastIndexOf ('/');
                // Example: "Page1/Table" gives the prefix "Page1/". A name with no '/' falls back
                // to the last ']', and a name with neither gives iEnd -1 and an empty prefix.
                if (iEnd < 0)
                	iEnd = fieldName.lastIndexOf (']');
                pfx = fieldName.substring (0, iEnd+1);
            }
            else
                return null;
        }
        else
        	containers = helper.getPageReferences ();

        labelData.removeChildren ();

        selectors = new ArrayList();
        iter = containers.iterator ();
        while (iter.hasNext ())
        {
            el = (Element) iter.next ();
            // Each container appends its element names to the shared selectors list, using the
            // prefix worked out above.
            el.addElementNames (selectors, pfx, false);
        }

        iter = selectors.iterator();
        while (iter.hasNext ())
        {
        	s = (String) iter.next();
			el = helper.findElement (s);
			// Names that findElement cannot resolve get no row.
			if (el == null)
			    continue;
			
			item = labelData.addChildElement ("LabelItem");
			item.setText ("Element", s);
			label = (String) existingLabels.get (s);
			if (label == null)
			    label = el.getUntranslatedLabel();
			item.setText ("Label", label);
        }

        return (labelData);
     }

    static class InputDefinitions
    {
        DynamicBuilderInputDefinition   name;
        DynamicBuilderInputDefinition   useFilter;
        DynamicBuilderInputDefinition   container;
        DynamicBuilderInputDefinition   refresh;
        DynamicBuilderInputDefinition   labels;
    }
}
