/*
 * Tracks the expanded or collapsed state of collapsible page sections by section ID and produces
 * what the page needs to show them. Each section's state is created on first lookup from the
 * InitiallyExpanded value and then kept in the states map. getDisplay, getImage and getTitleText
 * read that map to choose the CSS display value, the image and its alternate text. toggleSection
 * and toggleSectionByID flip a section's state and, when the PageRefresh property is "client",
 * return a script that updates the section and its image in the browser; otherwise they return
 * null. Every value placed in that script goes through escapeScriptString.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebAppAccess;

import java.util.HashMap;
import java.util.Map;

public class CollapsibleSection extends BuilderHelper
{
    /**
     * Section ID to expanded state; a section appears here only after it has been looked up or
     * toggled, so the count and positional lookups cover only those sections.
     */
    protected Map<String, Boolean> states = new HashMap<String, Boolean>();
    
    /**
     * Return wether or not the section is expanded
     * @param webAppAccess
     * @param sectionID The ID of the section from a helper object.  
     */
    public boolean isExpanded(WebAppAccess webAppAccess, String sectionID)
    {
        Boolean expanded = states.get(sectionID);
        // An unknown ID gets the initial state and is stored, so asking about it also adds it to
        // the section count.
        if (expanded == null)
        {
            expanded = new Boolean(isInitiallyExpanded(webAppAccess));
            states.put(sectionID, expanded);
        }
        return expanded;
    }
    
    /**
     * Get the section ID at the given 1-based position, or null if there are fewer sections.
     * @param webAppAccess
     * @param count
     */
    public String getSectionID(WebAppAccess webAppAccess, int count)
    {
        // count must be at least 1; a count past the number of known sections returns null.
        // Positions follow the HashMap key set's iteration order, which need not match the order
        // sections were added.
        if (states.size() < count)
            return null;
        return (String)states.keySet().toArray()[count-1];
    }
    
    public int getSectionCount(WebAppAccess webAppAccess)
    {
        return states.size();
    }

    public String toggleSection(WebAppAccess webAppAccess)
    {
        // Both IDs come from the request; a missing section ID falls back to the first known
        // section and a missing image ID is derived from the section ID.
        String sectionID = webAppAccess.getRequestInputs().getInputValue("sectionID");
        String imageID = webAppAccess.getRequestInputs().getInputValue("imageID");
        if (StringUtil.isEmpty(sectionID))
            sectionID = getSectionID(webAppAccess, 1);
        if (StringUtil.isEmpty(imageID))
            imageID = getImageIDFromSectionID(sectionID);
        // The flipped value is stored before the script is built, so getDisplay, getImage and
        // getTitleText below already see the new state.
        boolean isExpanded = !isExpanded(webAppAccess, sectionID);
        states.put(sectionID, new Boolean(isExpanded));
        String pageRefresh = (String)getProperty(webAppAccess, "PageRefresh");
        // Only a PageRefresh of "client" returns a script; any other value, or none, returns null.
        if (pageRefresh != null && pageRefresh.equals("client"))
        {
            String display = escapeScriptString(getDisplay(webAppAccess, sectionID));
            String img = escapeScriptString(ContentHelper.getContentURL(webAppAccess, getImage(webAppAccess, sectionID)));
            String title = escapeScriptString(getTitleText(webAppAccess, sectionID));
            String lookup = StringUtil.strcat("var wpf_cs_sect = document.getElementById('", escapeScriptString(sectionID), "'); var wpf_cs_img = document.getElementById('", escapeScriptString(imageID), "'); ");
            return StringUtil.strcat(lookup, "if (wpf_cs_sect && wpf_cs_sect.style) wpf_cs_sect.style.display = '", display,"'; if (wpf_cs_img) { wpf_cs_img.src = '",img,"'; wpf_cs_img.title = '",title,"';}");
        }
        return null;
    }
    
    private String getImageIDFromSectionID(String sectionID)
    {
        // Keeps the text after the first "Sect", e.g. "mySect3" gives name + "CollapseSectImg3";
        // if "Sect" is absent, indexOf gives -1 and the text from index 3 onward is used.
        return name + "CollapseSectImg" + sectionID.substring(sectionID.indexOf("Sect") + 4);
    }
    
    private static String escapeScriptString(String value)
    {
        if (value == null)
            return null;
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&'
                    || c < 0x20 || c == 0x2028 || c == 0x2029)
                sb.append(String.format("\\u%04x", (int)c));
            else
                sb.append(c);
        }
        return sb.toString();
    }
    
    /**
     * Same steps as toggleSection, except the section ID is passed in rather than read from the
     * request.
     */
    public String toggleSectionByID(WebAppAccess webAppAccess, String sectionID)
    {
        String imageID = webAppAccess.getRequestInputs().getInputValue("imageID");
        if (StringUtil.isEmpty(sectionID))
            sectionID = getSectionID(webAppAccess, 1);
        if (StringUtil.isEmpty(imageID))
            imageID = getImageIDFromSectionID(sectionID);
        boolean isExpanded = !isExpanded(webAppAccess, sectionID);
        states.put(sectionID, new Boolean(isExpanded));
        String pageRefresh = (String)getProperty(webAppAccess, "PageRefresh");
        if (pageRefresh != null && pageRefresh.equals("client"))
        {
            String display = escapeScriptString(getDisplay(webAppAccess, sectionID));
            String img = escapeScriptString(ContentHelper.getContentURL(webAppAccess, getImage(webAppAccess, sectionID)));
            String title = escapeScriptString(getTitleText(webAppAccess, sectionID));
            String lookup = StringUtil.strcat("var wpf_cs_sect = document.getElementById('", escapeScriptString(sectionID), "'); var wpf_cs_img = document.getElementById('", escapeScriptString(imageID), "'); ");
            return StringUtil.strcat(lookup, "if (wpf_cs_sect && wpf_cs_sect.style) wpf_cs_sect.style.display = '", display,"'; if (wpf_cs_img) { wpf_cs_img.src = '",img,"'; wpf_cs_img.title = '",title,"';}");
        }
        return null;
    }
    
    
    public String getDisplay(WebAppAccess webAppAccess, String sectionID)
    {
        boolean isExpanded = isExpanded(webAppAccess, sectionID);
        // Gives the CSS display value: "block" when expanded, "none" when collapsed.
        return (isExpanded) ? "block" : "none";
    }
    
    
    public String getImage(WebAppAccess webAppAccess, String sectionID)
    {
        String img;
        if (isExpanded(webAppAccess, sectionID))
        {
            // Each state falls back to the other state's image when its own is empty, so one
            // configured image serves both; with neither set the result may be null or empty.
            img = (String)getIndirectValue(webAppAccess, "ExpandedImage");
            if (StringUtil.isEmpty(img)) 
                img = (String)getIndirectValue(webAppAccess, "CollapsedImage");
        }
        else
        {
            img = (String)getIndirectValue(webAppAccess, "CollapsedImage");
            if (StringUtil.isEmpty(img)) 
                img = (String)getIndirectValue(webAppAccess, "ExpandedImage");
        }
        return img;
    }
    
    
    public String getTitleText(WebAppAccess webAppAccess, String sectionID)
    {
        String title;
        if (isExpanded(webAppAccess, sectionID))
        {
            title = (String)getIndirectValue(webAppAccess, "ExpandedAlternateText");
            if (StringUtil.isEmpty(title)) 
                title = (String)getIndirectValue(webAppAccess, "CollapsedAlternateText");
        }
        else
        {
            title = (String)getIndirectValue(webAppAccess, "CollapsedAlternateText");
            if (StringUtil.isEmpty(title))
                title = (String)getIndirectValue(webAppAccess, "ExpandedAlternateText");
        }
        // Unlike getImage, a missing title becomes an empty string, so callers always get a
        // string.
        if (title == null)
            title = "";
        return title;
    }
    
    
    public boolean isInitiallyExpanded(WebAppAccess webAppAccess)
    {
        Object initialState = getIndirectValue(webAppAccess, "InitiallyExpanded");
        // No value means collapsed; a non-Boolean value counts as expanded unless its text is
        // exactly "false", so "False" or "no" expand the section.
        if (initialState == null)
            initialState = Boolean.FALSE;
        else if (!(initialState instanceof Boolean))
            initialState = new Boolean(!initialState.toString().equals("false"));
        return (Boolean)initialState;
    }
    
}
