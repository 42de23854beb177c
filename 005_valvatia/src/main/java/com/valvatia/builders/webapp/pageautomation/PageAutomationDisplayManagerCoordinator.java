/*
 * Drives the editor inputs of the display-manager builder from the web application page named by
 * the PageName input. initializeInputs copies the label choices of the second cell editor in
 * another builder's ChildrenInfo input into the first editor of the LayoutInfo input. hideShow
 * looks the page up. When there is no page, it hides every input except Name and PageName. When
 * the page exists, it shows all inputs, sets up a fresh page reference and PADM_BuilderHelper in
 * fields, and then runs updatePageInfo before updateLayoutInfo. Both of those methods read the
 * fields hideShow has just set.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.pageautomation.api.DisplayManager;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.PageReference;
import com.valvatia.builderutilities.PageAutomationRuntime;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderInputDefinition;
import com.valvatia.generation.BuilderManager;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * PageAutomationDisplayManagerCoordinator
 *
 **/
public class PageAutomationDisplayManagerCoordinator extends PageAutomationCoordinatorBase {

    public interface I2 
        extends DisplayManager.BuilderStaticValues
    {
    }

    public interface Inputs 
        extends PageAutomationDisplayManagerBuilder.Inputs
    {
        /**
         * Heading text loaded from Res. updateLayoutInfo sets it as the LayoutInfo "headings"
         * argument when a child element of the page carries a LabelTranslateTable property.
         */
        String      ALT_TABLE_COLHEADS = Res.getString("PageAutomationDisplayManagerCoordinator.0");
    }

    /**
     * Replaced by a new helper each time hideShow finds the page. updatePageInfo and
     * updateLayoutInfo dereference it, so they depend on that call having happened first.
     */
    protected PADM_BuilderHelper    pHelper = null;
    /**
     * Reference to the current page, set by hideShow. It supplies the base title label for
     * generated pages and the child elements scanned in updateLayoutInfo.
     */
    protected PageReference         sourcePageRef = null;
    /**
     * The PageName value read at the start of each hideShow. It is the stem of generated page
     * names ("Home" gives "Home_1") and the fallback title label.
     */
    protected String                pageName = null;
    /**
     * Parsed PagesProduced value. Only 2 through 9 produce per-page entries; any other count takes
     * the single-page branch.
     */
    protected int                   pages = 1;
    protected boolean               expandRepeatedContainers = false;
    
    /**
     * Names of inputs that updatePageInfo hides when multi-page output uses no imported pages,
     * meaning BaseURL is empty and no page entry has a URL.
     */
    protected static Collection     importPageSettings;

    static
    {
        Collection  t = new ArrayList();
        t.add ("AbsoluteURLs");
        t.add ("AddBaseTag");
        t.add ("PreserveAppContext");
        t.add ("BaseURL");
        importPageSettings = t;
    }
    
    public String initializeInputs (boolean isNew)
    {
    	// The base class initializes first, and its result is passed back unchanged after the
    	// LayoutInfo editor has been adjusted.
    	String              result = super.initializeInputs (isNew);
        DynamicBuilderInputDefinition   biDef;
        BuilderDef          bdef;
        BuilderInputDefinition  ciInfo;
        Map                 args;
        IXml                ed, editors, labels;
        String              text;

      // Tweak the ChildrenInfo input to insert a "[Do Not Change]" selection
      //	into the Label choices
      // First, get the existing Editor XML
        bdef = BuilderManager.getManager ().getBuilderDef ("com.valvatia.builders.webapp.pageautomation.DataPageTableModifier");
        ciInfo = bdef.getInputDefinition ("ChildrenInfo");
        args = ciInfo.getArguments();
        editors = (IXml) args.get ("cellEditors");
        // Selects the ListLabels argument of the second Editor in the ChildrenInfo cell editors.
        // When it is missing, the default two-choice list on the next line is used instead.
        labels = editors.findElement ("Editors/Editor[2]/Argument[@name=ListLabels]");
        text = (labels == null) ? "[Blank],[Do Not Change]" : labels.getText ();

      // Next, get the InputDefinition named "LayoutInfo".
        biDef = context.findInputDefinition ("LayoutInfo");
      // Then, add the label choices as a ListLabels argument of the first Editor
      //  in a copy of the Editor XML
        args = biDef.getArguments ();
        editors = (IXml) args.get ("inputEditors");
        // The edits are made on the result of cloneElement, and that result is stored back through
        // setArgument at the end.
        editors = editors.cloneElement();
        ed = editors.findElement ("Editors/Editor[1]");
        // The label text becomes the body of a new Argument child, which is then named ListLabels.
        labels = ed.addChildWithText ("Argument", text);
        labels.setAttribute ("name", "ListLabels");
      // Finally, set the argument XML back
        biDef.setArgument ("inputEditors", editors);
        
        return result;
    }

    protected void hideShow ()
    {
        DynamicBuilderInputDefinition   createTagsLocInput;
        Iterator                        iter;
        DynamicBuilderInputDefinition   def;
        String                          name;
        Page                            page;
        
        pageName = context.findInputDefinition ("PageName").getString();
        createTagsLocInput = context.findInputDefinition ("CreateTagsLocation");
        // The navigation and title location inputs are retargeted only when CreateTagsLocation
        // exists, so all three point at the same page.
        if (createTagsLocInput != null)
        {
            createTagsLocInput.setArgument ("page", pageName);
            context.findInputDefinition ("NavigationToolLocation").setArgument ("page", pageName);
            context.findInputDefinition ("TitleLocation").setArgument ("page", pageName);
        }

        page = null;
        // A null or empty page name skips the lookup, leaves page null and is handled like a page
        // that does not exist.
        if (pageName == null || pageName.length() == 0)
            ;   // cannot call getPage with a null
        else
            page = helper.getWebApp().getPage (pageName);
        
      // If page does not exist yet, hide everything but 'name' and 'page name'
        if (page == null)
        {
            iter = builderInputDefs.iterator();
            while (iter.hasNext())
            {
                def = (DynamicBuilderInputDefinition) iter.next();
                name = def.getName();
                if (!name.equals ("Name") && !name.equals ("PageName"))
                    def.setVisible (false);
            }
        }

      // Page exists
        else
        {
          // Show all of my InputDefinitions
            iter = builderInputDefs.iterator();
            while (iter.hasNext())
            {
                def = (DynamicBuilderInputDefinition) iter.next();
                // Everything is made visible first; updatePageInfo may then hide the multi-page or
                // import inputs again.
                def.setVisible (true);
            }
            
          // Load the page information
            sourcePageRef = AutomationHelper.getPageReference(page);
            pHelper = new PADM_BuilderHelper ();
            // The flag is given to the helper here, before updateLayoutInfo passes the helper its
            // layout and sources.
            expandRepeatedContainers = context.findInputDefinition ("ExpandRepeatedContainers").getBoolean ();

            pHelper.setExpandRepeatedContainers (expandRepeatedContainers);
            
            {
                // Points the page argument of the PageLocationLayoutInfo cell editor at the
                // current page. It adds an Argument named page when none is found and stores the
                // editor XML back; any missing input or element along the way skips the step.
                DynamicBuilderInputDefinition   definition = context.findInputDefinition ("PageLocationLayoutInfo");
                if (definition != null)
                {
                    IXml    editors = (IXml) definition.getArguments().get ("cellEditors");
                    if (editors != null)
                    {
                        IXml    elem = editors.findElement ("Editors/Editor");
                        if (elem != null)
                        {
                            IXml    pageArg = elem.findElement ("Editor/Argument[@name=page]");
                            if (pageArg == null)
                            {
                                pageArg = elem.addChildElement ("Argument");
                                pageArg.setAttribute ("name", "page");
                            }
                            pageArg.setText (pageName);
                            definition.setArgument ("cellEditors", editors);
                        }
                    }
                }
            }
            
            // Order matters: updatePageInfo registers a start/end tag entry with the helper for
            // each generated page name before updateLayoutInfo hands the helper the layout and
            // sources.
            updatePageInfo ();
            updateLayoutInfo ();
        }
    }
    
    /**
     * Keeps the PageInfo grid to one Group per produced page and hides the inputs that do not
     * apply. When PagesProduced is absent, nothing is changed.
     */
    protected void updatePageInfo ()
    {
        DynamicBuilderInputDefinition   pagesProduceInput;
        String                          str;
        boolean                         importedPagesUsed;
        String                          baseURL;
        
        pagesProduceInput = context.findInputDefinition ("PagesProduced");
        if (pagesProduceInput == null)
            return;
        
        str = pagesProduceInput.getString ();
        pages = PageAutomationRuntime.safeParseInt (str);
        
        importedPagesUsed = false;
        baseURL = context.findInputDefinition ("BaseURL").getString();
        // A non-empty BaseURL on its own counts as using imported pages, so the import settings
        // stay visible.
        if (baseURL != null && baseURL.length() != 0)
            importedPagesUsed = true;

        // Example: PagesProduced "3", page name "Home" and an empty grid create three Groups named
        // Home_1..Home_3, with titles "<label> 1".."<label> 3" and short labels 1..3. A value of
        // 1, 0 or 10 takes the else branch instead.
        if (pages > 1 && pages <= 9)
        {
        	Iterator	iter;
            DynamicBuilderInputDefinition   		def;
            IXml	            pageInfo, pageEntry;
            String              labelBase, pageNoStr;
            String              pName, url;
            IXml	node;
            int		pageNo;
            String	input;
            
            def = context.findInputDefinition ("PageInfo");
            pageInfo= def.getXml();
            if (pageInfo == null)
                pageInfo = XmlUtil.create("Groups");
        
            labelBase = sourcePageRef.getLabel();
            if (labelBase == null)
                labelBase = pageName;

            // Existing entries are walked alongside the page numbers. Each one is renumbered but
            // keeps its stored Name, and only missing positions get generated values.
            pageEntry = pageInfo.getFirstChildElement();
            for (pageNo = 1; pageNo <= pages; pageNo++)
            {
                pageNoStr = Integer.toString (pageNo);
                if (pageEntry == null)
                {
                    pageEntry = XmlUtil.create("Group");
                    pageEntry.addChildWithText ("Number", pageNoStr);
                    pName = pageName + "_" + pageNoStr;
                    pageEntry.addChildWithText ("Name", pName);
                    pageEntry.addChildWithText ("Title", labelBase + " " + pageNoStr);
                    pageEntry.addChildWithText ("ShortLabel", pageNoStr);
                    pageInfo.addChildElement (pageEntry);
                }
                else
                {
                    pageEntry.setText("Number", pageNoStr);
                    pName = pageEntry.getText ("Name");
                    url = pageEntry.getText ("URL");
                    // A URL on any kept entry also marks imported pages as used.
                    if (url != null && url.length() != 0)
                        importedPagesUsed = true;
                }
                pHelper.putStartAndEndTags(pName, null);
                pageEntry = pageEntry.getNextSiblingElement();
            }
            // Entries beyond the page count are dropped; with five entries and pages = 3, entries
            // 4 and 5 go. The next sibling is read before removing the node so the walk can
            // continue.
            while (pageEntry != null)
            {
                node = pageEntry;
                pageEntry = pageEntry.getNextSiblingElement();
                pageInfo.removeChildElement (node);
            }
            def.setXml (pageInfo);
            
            if (!importedPagesUsed)
            {
                iter = importPageSettings.iterator();
                while (iter.hasNext())
                {
                    input = (String) iter.next();
                    context.findInputDefinition (input).setVisible (false);
                }
            }
        }
        
        else
        {
        	Iterator	iter;
        	DynamicBuilderInputDefinition	def;
        	
            // With fewer than 2 or more than 9 pages, every input in the MultiPage group and
            // DeferTo are hidden.
            importedPagesUsed = false;
            iter = builderInputDefs.iterator();
            while (iter.hasNext())
            {
                def = (DynamicBuilderInputDefinition) iter.next();
                if ("MultiPage".equals (def.getGroupID()))
                    def.setVisible (false);
            }
            context.findInputDefinition ("DeferTo").setVisible (false);
        }
    }
    
    /**
     * Hands the LayoutInfo grid, the NewGroupNames and NewLeafNames strings and any NewLayoutGrids
     * XML to the helper, together with the page reference. It stores the grid returned by
     * cleanUpLayoutInfo back into LayoutInfo.
     */
    protected void updateLayoutInfo ()
    {
        DynamicBuilderInputDefinition   def, ltDef;
        IXml	            layoutInfo, addedLayoutTables;
        String              addedGroups, addedLeafs;
        Iterator	        iter;
        Element           	e;
        Object	            translateTable;

        def = context.findInputDefinition ("LayoutInfo");
        layoutInfo = def.getXml();
        if (layoutInfo == null)
            layoutInfo = XmlUtil.create("Groups");
        
        addedGroups = context.findInputDefinition ("NewGroupNames").getString();
        addedLeafs = context.findInputDefinition ("NewLeafNames").getString();
        
        addedLayoutTables = null;
        ltDef = context.findInputDefinition ("NewLayoutGrids");
        // NewLayoutGrids is optional; when the input is absent, null is passed as the layout
        // tables.
        if (ltDef != null)
            addedLayoutTables = ltDef.getXml ();
        
        pHelper.setLayoutInfo (layoutInfo);
        pHelper.setSources (sourcePageRef, addedGroups, addedLeafs, addedLayoutTables, true);
        
        layoutInfo = pHelper.cleanUpLayoutInfo();
        
        def.setXml (layoutInfo);

      // If any child element uses a translateTable, set our special Alt table
      //	column headings for the input
        iter = sourcePageRef.getChildren().iterator();
        // Stops at the first child with a LabelTranslateTable property. When none has one, the
        // headings argument is left as it was.
        while (iter.hasNext())
        {
            e = (Element) iter.next();
            translateTable = e.getProperty ("LabelTranslateTable");
            if (translateTable != null)
            {
                def.setArgument ("headings", Inputs.ALT_TABLE_COLHEADS);
                break;
            }
        }
    }
}
