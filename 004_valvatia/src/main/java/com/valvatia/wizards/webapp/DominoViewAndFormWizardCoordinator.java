/*
 * Drives a multi-page wizard for a Domino view-and-form builder. It binds named input definitions
 * from the editor context, keeps dependent inputs in step whenever one changes, and reacts as
 * wizard pages are shown. processInputChange is the hub: each recognised input updates related
 * inputs, and every call ends by recomputing visibility. The column grid is stored three times
 * (sortable, no-sorting and table-modifier copies), and setDcmChildrenInfo writes all three
 * together. lastChildInfo holds the columns from the last successful generation; normalizeContent
 * and revert both rely on it. initializeInputs must run first, because every other method
 * dereferences the defs fields it fills.
 */
package com.valvatia.wizards.webapp;

import com.valvatia.builders.webapp.pageautomation.AutomationHelper;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.editor.Coordinator;
import com.valvatia.editor.Generator;
import com.valvatia.editor.PageActivationListener;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Schema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Domino View and Form wizard coordinator.
 */
public class DominoViewAndFormWizardCoordinator extends WebAppBaseCoordinator
		implements PageActivationListener {
	
	private static final boolean DEBUG = false;
	
	/**
	 * Input names passed to findInputDefinition; each string must match the name of an input in
	 * the builder definition, or the lookup in initializeInputs will not find it.
	 */
	public class Constants {
		
        // Inputs	
		public static final String Name = "Name";
		public static final String DocDeleteEnabled = "DocDeleteEnabled";
		public static final String DocViewEnabled = "DocViewEnabled";
		public static final String DocumentSupport = "DocumentSupport";
		public static final String DocumentSupportProxy = "DocumentSupportProxy";
		public static final String DocCreateEnabled = "DocCreateEnabled";
		public static final String DatabaseName = "DatabaseName";
		public static final String ViewName = "ViewName";
		public static final String DominoPortlet_Name = "DominoPortlet_Name";
		public static final String DocEditEnabled = "DocEditEnabled";
		public static final String DocSchemaFormName = "DocSchemaFormName";
		public static final String DocViewField = "DocViewField";
		public static final String DataPageTableModifier_Name = "DataPageTableModifier_Name";
		public static final String DataPageTableModifier_ChildrenInfo = "DataPageTableModifier_ChildrenInfo";
		public static final String WPSPortletAdapter_BuilderCallEnabled = "WPSPortletAdapter_BuilderCallEnabled";
		public static final String WPSPortletAdapter_PortletTitle = "WPSPortletAdapter_PortletTitle";
        public static final String GetDatabaseList = "GetDatabaseList";
        public static final String ConfirmChoices = "ConfirmChoices";
        public static final String DCMChildrenInfo = "DCMChildrenInfo";
        public static final String DCMChildrenInfoNoSorting = "DCMChildrenInfoNoSorting";
        public static final String ShowAll = "ShowAll";
        public static final String HideAll = "HideAll";
        public static final String Revert = "Revert";
        public static final String ShowSearch = "ShowSearch";
        public static final String ConnectionWarningMessage = "ConnectionWarningMessage";
        public static final String RowsToInclude = "RowsToInclude";
        public static final String UntitledCategoryColumnsMessage = "UntitledCategoryColumnsMessage";
        public static final String IncludeUntitledColumns = "IncludeUntitledColumns";
        public static final String DocumentLinkField = "DocumentLinkField";
        public static final String RegenWarningMessage = "RegenWarningMessage";
        public static final String CategoryView_BuilderCallEnabled = "CategoryView_BuilderCallEnabled";
        public static final String CategoryView_Name = "CategoryView_Name";
        public static final String DominoPortlet_DoDataPaging = "DominoPortlet_DoDataPaging";
        public static final String ConnectionFile = "ConnectionFile";
    
	}
	
	/**
	 * Collection of input definitions.
	 */
	static class InputDefinitions {
        DynamicBuilderInputDefinition name;
        DynamicBuilderInputDefinition docDeleteEnabled;
        DynamicBuilderInputDefinition docViewEnabled;
        DynamicBuilderInputDefinition password;
        DynamicBuilderInputDefinition documentSupport;
        DynamicBuilderInputDefinition documentSupportProxy;
        DynamicBuilderInputDefinition userName;
        DynamicBuilderInputDefinition docCreateEnabled;
        DynamicBuilderInputDefinition databaseName;
        DynamicBuilderInputDefinition viewName;
        DynamicBuilderInputDefinition dominoPortlet_Name;
        DynamicBuilderInputDefinition serverName;
        DynamicBuilderInputDefinition docEditEnabled;
        DynamicBuilderInputDefinition docSchemaFormName;
        DynamicBuilderInputDefinition docViewField;   
        DynamicBuilderInputDefinition dataPageTableModifier_Name;
        DynamicBuilderInputDefinition dataPageTableModifier_ChildrenInfo;
        DynamicBuilderInputDefinition wPSPortletAdapter_BuilderCallEnabled;
        DynamicBuilderInputDefinition wPSPortletAdapter_PortletTitle;
        DynamicBuilderInputDefinition getDatabaseList;
        DynamicBuilderInputDefinition confirmChoices;
        DynamicBuilderInputDefinition dcmChildrenInfo;
        DynamicBuilderInputDefinition dcmChildrenInfoNoSorting;
        DynamicBuilderInputDefinition showAll;
        DynamicBuilderInputDefinition hideAll;
        DynamicBuilderInputDefinition revert;
        DynamicBuilderInputDefinition showSearch;
        DynamicBuilderInputDefinition connectionWarningMessage;
        DynamicBuilderInputDefinition rowsToInclude;
        DynamicBuilderInputDefinition untitledCategoryColumnsMessage;
        DynamicBuilderInputDefinition includeUntitledColumns;
        DynamicBuilderInputDefinition documentLinkField;
        DynamicBuilderInputDefinition regenWarningMessage;
        DynamicBuilderInputDefinition categoryView_BuilderCallEnabled;
        DynamicBuilderInputDefinition categoryView_Name;
        DynamicBuilderInputDefinition dominoPortlet_DoDataPaging;
        DynamicBuilderInputDefinition connectionFile;
    }
    
    
    /** Holds the name of the previous page. */
    private String lastPage = null;
    
    /** Holds the prepared children info for the last generation. */
    private IXml lastChildInfo = null;
    
    /** Holds the input definitions for this coordinator. */
    private InputDefinitions defs = new InputDefinitions();
    

    /**
     * Initialize inputs.
     */
    public String initializeInputs(boolean isNewBuilderCall) {

        // All lookups finish before the processInputChange call below, because that call and
        // setVisibility dereference many of these fields.
        defs.name = super.context.findInputDefinition(Constants.Name);
        defs.docDeleteEnabled = super.context.findInputDefinition(Constants.DocDeleteEnabled);
        defs.docViewEnabled = super.context.findInputDefinition(Constants.DocViewEnabled);
        defs.documentSupport = super.context.findInputDefinition(Constants.DocumentSupport);
        defs.documentSupportProxy = super.context.findInputDefinition(Constants.DocumentSupportProxy);
        defs.docCreateEnabled = super.context.findInputDefinition(Constants.DocCreateEnabled);
        defs.databaseName = super.context.findInputDefinition(Constants.DatabaseName);
        defs.viewName = super.context.findInputDefinition(Constants.ViewName);
        defs.dominoPortlet_Name = super.context.findInputDefinition(Constants.DominoPortlet_Name);
        defs.docEditEnabled = super.context.findInputDefinition(Constants.DocEditEnabled);
        defs.docSchemaFormName = super.context.findInputDefinition(Constants.DocSchemaFormName);
        defs.docViewField = super.context.findInputDefinition(Constants.DocViewField);
        defs.dataPageTableModifier_Name = super.context.findInputDefinition(Constants.DataPageTableModifier_Name);
        defs.dataPageTableModifier_ChildrenInfo = super.context.findInputDefinition(Constants.DataPageTableModifier_ChildrenInfo);
        defs.wPSPortletAdapter_BuilderCallEnabled = super.context.findInputDefinition(Constants.WPSPortletAdapter_BuilderCallEnabled);
        defs.wPSPortletAdapter_PortletTitle = super.context.findInputDefinition(Constants.WPSPortletAdapter_PortletTitle);
        defs.getDatabaseList = super.context.findInputDefinition(Constants.GetDatabaseList);
        defs.confirmChoices = super.context.findInputDefinition(Constants.ConfirmChoices);
        defs.dcmChildrenInfo = super.context.findInputDefinition(Constants.DCMChildrenInfo);
        defs.dcmChildrenInfoNoSorting = super.context.findInputDefinition(Constants.DCMChildrenInfoNoSorting);
        defs.showAll = super.context.findInputDefinition(Constants.ShowAll);
        defs.hideAll = super.context.findInputDefinition(Constants.HideAll);
        defs.revert = super.context.findInputDefinition(Constants.Revert);
        defs.showSearch = super.context.findInputDefinition(Constants.ShowSearch);
        defs.connectionWarningMessage = super.context.findInputDefinition(Constants.ConnectionWarningMessage);
        defs.rowsToInclude = super.context.findInputDefinition(Constants.RowsToInclude);
        defs.untitledCategoryColumnsMessage = super.context.findInputDefinition(Constants.UntitledCategoryColumnsMessage);
        defs.includeUntitledColumns = super.context.findInputDefinition(Constants.IncludeUntitledColumns);
        defs.documentLinkField = super.context.findInputDefinition(Constants.DocumentLinkField);
        defs.regenWarningMessage = super.context.findInputDefinition(Constants.RegenWarningMessage);
        defs.categoryView_BuilderCallEnabled = super.context.findInputDefinition(Constants.CategoryView_BuilderCallEnabled);
        defs.categoryView_Name = super.context.findInputDefinition(Constants.CategoryView_Name);
        defs.dominoPortlet_DoDataPaging = super.context.findInputDefinition(Constants.DominoPortlet_DoDataPaging);
        defs.connectionFile = super.context.findInputDefinition(Constants.ConnectionFile);
        
        // Replays a proxy change so documentSupport starts with the proxy's value and the context
        // is told of it; this also runs setVisibility, so visibility matches the loaded values
        // from the start.
        processInputChange(defs.documentSupportProxy);
        
        return null;
    }
    
    /**
     * Set input definition visibility.
     */
    protected void setVisibility() {
        
        // Portlet title input visibility
        boolean createPortletAdapter = defs.wPSPortletAdapter_BuilderCallEnabled.getBoolean();
        // The title input is shown only while the portlet adapter builder call is enabled.
        defs.wPSPortletAdapter_PortletTitle.setVisible(createPortletAdapter);        
    
        // Exactly one of the two grids is visible: "AllRows" shows the no-sorting grid, and any
        // other value, including null, shows the sortable one.
        boolean useCategoryBuilder = "AllRows".equalsIgnoreCase(defs.rowsToInclude.getString());
        defs.dcmChildrenInfo.setVisible(!useCategoryBuilder);
        defs.dcmChildrenInfoNoSorting.setVisible(useCategoryBuilder);
        
        // The untitled-column message and checkbox appear for "AllRows" or "CategoryRows"; any
        // other value hides both, and null does too, because equalsIgnoreCase(null) returns false.
        boolean showIncludeUntitledColumns = 
               "AllRows".equalsIgnoreCase(defs.rowsToInclude.getString()) 
            || "CategoryRows".equalsIgnoreCase(defs.rowsToInclude.getString());
        defs.untitledCategoryColumnsMessage.setVisible(showIncludeUntitledColumns);
        defs.includeUntitledColumns.setVisible(showIncludeUntitledColumns);        
    }
    
    /**
     * Process input change.
     */
    public boolean processInputChange(DynamicBuilderInputDefinition changed) {

        // Branches compare by identity with the objects stored in defs, so only those exact
        // instances match; an unmatched input only refreshes visibility. Example: name "Orders"
        // gives "Orders_DVF" and "Orders_DCM"; a null name gives "null_DVF".
        if (changed == defs.name) {
            defs.dominoPortlet_Name.setString(defs.name.getString() +  "_DVF");
            defs.dataPageTableModifier_Name.setString(defs.name.getString() +  "_DCM");
        }
        else
        if (changed == defs.wPSPortletAdapter_BuilderCallEnabled) {
            
            // Only enabling the adapter fills in a title; disabling it leaves the name and the
            // title as they were.
            if (defs.wPSPortletAdapter_BuilderCallEnabled.getBoolean()) {
                
                // A blank name gets the default "DVF" and the title "DVF Portlet"; otherwise the
                // title is the name plus " Portlet", for example "Orders Portlet".
                if (defs.name.getString() == null || defs.name.getString().length() == 0) {
                    defs.name.setString("DVF");
                    defs.wPSPortletAdapter_PortletTitle.setString("DVF Portlet");
                }
                else {
                    defs.wPSPortletAdapter_PortletTitle.setString(defs.name.getString() + " Portlet");
                }
            }
        }
        else
        if (changed == defs.rowsToInclude) {
            // "AllRows" turns on the category view builder call, named like "Orders_CV", turns
            // paging off and includes untitled columns. Any other value turns the category view
            // off and paging on; only "CategoryRows" still includes untitled columns.
            if ("AllRows".equalsIgnoreCase(changed.getString())) {
    	        defs.categoryView_BuilderCallEnabled.setBoolean(true);
    	        defs.categoryView_Name.setString(defs.name.getString() + "_CV");
    	        defs.dominoPortlet_DoDataPaging.setBoolean(false);
    	        defs.includeUntitledColumns.setBoolean(true);
    	    }
    	    else {
    	        defs.categoryView_BuilderCallEnabled.setBoolean(false);
    	        defs.dominoPortlet_DoDataPaging.setBoolean(true);
                if ("CategoryRows".equalsIgnoreCase(changed.getString())) {
                    defs.includeUntitledColumns.setBoolean(true);
                }
                else {
                    defs.includeUntitledColumns.setBoolean(false);
                }
    	    }
        }
        else
        if (changed == defs.documentSupportProxy) {
            // Copies the proxy value into the real input, then hands that input to the context
            // coordinator so whatever depends on documentSupport reacts too.
            defs.documentSupport.setString(defs.documentSupportProxy.getString());
            ((Coordinator)super.context).processInputChange(defs.documentSupport);
        }
        else
        if (changed == defs.dcmChildrenInfo 
         || changed == defs.dcmChildrenInfoNoSorting) {
             
            // Reads the grid that is active for the current rows mode, drops rows whose names are
            // not in the generation baseline, then writes the result back to all three copies.
            // With no baseline, the rows pass through unchanged.
            IXml childInfo = getDcmChildrenInfo();            
            childInfo = normalizeContent(childInfo, lastChildInfo);
            setDcmChildrenInfo(childInfo);
        }
        else
        if (changed == defs.showAll) {
            // Clones before editing so the XML held by the input is not changed in place; every
            // column's Status becomes "Show", and the result is then spread to all copies.
            IXml childInfo = getDcmChildrenInfo();
            if (childInfo != null) {
                childInfo = childInfo.cloneElement();
                setColumnValues(childInfo, "Status", "Show");
                setDcmChildrenInfo(childInfo);
            }
        }
        else
        if (changed == defs.hideAll) {
            // Same as show-all, with every column's Status set to "Hide".
            IXml childInfo = getDcmChildrenInfo();
            if (childInfo != null) {
                childInfo = childInfo.cloneElement();
                setColumnValues(childInfo, "Status", "Hide");
                setDcmChildrenInfo(childInfo);
            }
        }
        else
        if (changed == defs.revert) {
            // Restores the columns from the last successful generation, cloned so later edits
            // cannot alter the baseline. Nothing happens if no generation has succeeded yet, or if
            // the last one failed.
            if (lastChildInfo != null) {
                setDcmChildrenInfo(lastChildInfo.cloneElement());
            }
        }
        
        // Runs after every branch, including inputs no branch recognises, so visibility always
        // reflects the current values.
        setVisibility();
        
        return true;
        
    }

    /**
     * Get the columns info for the grid.
     */
    protected IXml getDcmChildrenInfo() {
        
        // Both copies hold the same columns, because setDcmChildrenInfo writes them together; they
        // differ only in that every Sortable in the no-sorting copy is "Not Sortable".
        return "AllRows".equalsIgnoreCase(defs.rowsToInclude.getString()) 
             ? defs.dcmChildrenInfoNoSorting.getXml()
             : defs.dcmChildrenInfo.getXml();
    }
    
    /**
     * Set the columns info for the grid and dependents.
     */
    protected void setDcmChildrenInfo(IXml info) {
        
        // A null info is ignored and all three copies keep their old XML. Each target gets its own
        // clone, so editing one copy never changes another or the caller's object.
        if (info != null) {
            defs.dcmChildrenInfo.setXml(info.cloneElement());
            defs.dataPageTableModifier_ChildrenInfo.setXml(info.cloneElement());
            
            IXml nonSortingXml = info.cloneElement();
            // Example: a column with Sortable "Sortable" keeps that value in the sortable copy but
            // reads "Not Sortable" in the no-sorting copy.
            setColumnValues(nonSortingXml, "Sortable", "Not Sortable");
            defs.dcmChildrenInfoNoSorting.setXml(nonSortingXml);
        }
    }
    
    /**
     * Set a column value for each column. 
     */
    protected void setColumnValues(IXml childInfo, String element, String status) {
        
        if (childInfo != null) {
            // Sets the named child text on each direct child, that is, each Column row. A null
            // childInfo is a no-op.
            Iterator i = childInfo.getChildren().iterator();
            while (i.hasNext()) {
                IXml child = (IXml)i.next();
                child.setText(element, status);
            }
        }
    }
    
    /**
     * Normalize the XML fragment. Remove any nodes from the children
     * information which are not part of view columns prepared for the
     * baseline.
     * @param childInfo The children info.
     * @param baseLineInfo Prepared children info for generation baseline.
     * @return Normalized children info.
     */
    protected IXml normalizeContent(IXml childInfo, IXml baseLineInfo) {
        
        // The same object is returned and rows are removed from it in place, so callers that pass
        // an input's XML change that XML. If either argument is null, childInfo comes back
        // untouched.
        IXml normalizedInfo = childInfo;

        Set validNameSet = new HashSet();
        if (childInfo != null && baseLineInfo != null) {
            // Collects the Name of every baseline column; a row is kept only if its name is in
            // this set.
            IXml row = baseLineInfo.getFirstChildElement();
            while (row != null) {
                validNameSet.add(row.getText("Name"));
                row = row.getNextSiblingElement();
            }
            
            row = childInfo.getFirstChildElement();
            while (row != null) {
                String name = row.getText("Name");
                // The next sibling is read before removal so traversal can continue past a removed
                // row. Example: with baseline columns Subject and Author, a row named Date, or a
                // row with a blank Name, is removed.
                IXml nextRow = row.getNextSiblingElement();
                if (name == null || name.trim().length() == 0 || !validNameSet.contains(name) ) {
                    childInfo.removeChildElement(row);
                }
                row = nextRow;
            }
        }
        
        return normalizedInfo;
    }
    
    
    public void terminate() {
    }

    /** 
     * @see com.valvatia.editor.PageActivationListener#pageActivated(java.lang.String)
     */
    public void pageActivated(String pageID) {
        
        // Asks the context to process the database-list input, then checks the list it put in
        // databaseName's listData argument.
        if ("ViewDisplayAndLayout".equalsIgnoreCase(pageID)) {
            ((Coordinator) super.context).processInputChange(defs.getDatabaseList);
            
            Map argumentMap = defs.databaseName.getArguments();
            // A missing argument map or listData key leaves choices null, which counts as an empty
            // list below.
            List choices = argumentMap == null ? null : (List)argumentMap.get("listData");
            boolean listIsEmpty = choices == null || choices.size() <= 0;
            // The connection warning is shown when the list is empty or holds one entry whose text
            // starts with "No "; the context is then told of the visibility change.
            boolean listIsDefault = choices != null && choices.size() == 1 && choices.get(0).toString().startsWith("No ");
            defs.connectionWarningMessage.setVisible(listIsEmpty || listIsDefault);
            ((Coordinator)super.context).processInputChange(defs.connectionWarningMessage);
        }
        else
        if ("ManageViewColumns".equalsIgnoreCase(pageID) 
        &&  "DocumentAndFormSupport".equalsIgnoreCase(lastPage)) {
            
            // Columns are regenerated only when ManageViewColumns is reached directly from
            // DocumentAndFormSupport, which is why lastPage is recorded at the end of every call.
            // The errors and warnings maps are filled by generate but not read here.
            Map errors = new HashMap();
            Map warnings = new HashMap();
            
            if ( ((Generator)super.context).generate(errors,warnings)) {
                
                defs.regenWarningMessage.setVisible(false);
                
                // Builds the columns from the generated data page's row container, using the
                // locator string passed below.
                IXml childInfo = prepareChildrenInfo(
                    "[DVFviewDataViewPage]DataPage/ViewData/Row");

                // The grid is replaced only when the column set differs from the baseline, so the
                // user's Status and Heading edits survive a regeneration that yields the same
                // columns. The grid gets a clone and the baseline keeps the original.
                if (!isEqual(lastChildInfo, childInfo)) {
                    setDcmChildrenInfo(childInfo.cloneElement());
                    lastChildInfo = childInfo;
                }
            }
            else {
                // A failed generation shows the regeneration warning and clears the baseline;
                // until a later success, revert does nothing and normalizeContent keeps every row.
                defs.regenWarningMessage.setVisible(true);
                lastChildInfo = null;
            }
            
        }
        else
		if ("NewModelConfirmation".equalsIgnoreCase(pageID)) {
			
		    // Pushes the active grid into the table modifier input once more before the
		    // confirmation summary.
		    IXml childInfo = getDcmChildrenInfo();
		    if (childInfo != null) {
		        defs.dataPageTableModifier_ChildrenInfo.setXml(childInfo.cloneElement());
		    }
		    
		    // Builds a Choices document with one Choice per summary line, each holding an Input
		    // label and a Value. Values are the raw input strings, except for rows-to-show and
		    // document support, which are turned into display labels.
		    IXml choices = XmlUtil.create("Choices");
		    Map valueToLabelMap = null;
		    
		    IXml choice;
		    choice = choices.addChildElement("Choice");
		    choice.addChildWithText("Input", "Builder Call Name Prefix");
		    choice.addChildWithText("Value", defs.name.getString());
		    
            choice = choices.addChildElement("Choice");
            choice.addChildWithText("Input", "Connection File");
            choice.addChildWithText("Value", defs.connectionFile.getString());
            
	        choice = choices.addChildElement("Choice");
	        choice.addChildWithText("Input", "Database Name");
	        choice.addChildWithText("Value", defs.databaseName.getString());
	        
	        choice = choices.addChildElement("Choice");
	        choice.addChildWithText("Input", "Domino View");
	        choice.addChildWithText("Value", defs.viewName.getString());
		    
	        choice = choices.addChildElement("Choice");
	        choice.addChildWithText("Input", "Rows to Show");
	        // If the current value is not among the listData entries, the lookup yields null and a
	        // null Value is passed to addChildWithText.
	        valueToLabelMap = buildValueToLabelMap(defs.rowsToInclude);
	        choice.addChildWithText("Value", (String) valueToLabelMap.get(defs.rowsToInclude.getString()));

	        choice = choices.addChildElement("Choice");
	        choice.addChildWithText("Input", "Enable Portlet");
	        choice.addChildWithText("Value", defs.wPSPortletAdapter_BuilderCallEnabled.getString());
	        
	        choice = choices.addChildElement("Choice");
	        choice.addChildWithText("Input", "Enable Search");
	        choice.addChildWithText("Value", defs.showSearch.getString());

	        choice = choices.addChildElement("Choice");
	        choice.addChildWithText("Input", "Document Support");
	        valueToLabelMap = buildValueToLabelMap(defs.documentSupport);
	        choice.addChildWithText("Value", (String) valueToLabelMap.get(defs.documentSupport.getString()));

	        choice = choices.addChildElement("Choice");
	        choice.addChildWithText("Input", "Domino Form Name");
	        choice.addChildWithText("Value", defs.docSchemaFormName.getString());
	        
	        choice = choices.addChildElement("Choice");
	        choice.addChildWithText("Input", "Enable View");
	        choice.addChildWithText("Value", defs.docViewEnabled.getString());
	        
	        choice = choices.addChildElement("Choice");
	        choice.addChildWithText("Input", "Enable Create");
	        choice.addChildWithText("Value", defs.docCreateEnabled.getString());
	        
	        choice = choices.addChildElement("Choice");
	        choice.addChildWithText("Input", "Enable Delete");
	        choice.addChildWithText("Value", defs.docDeleteEnabled.getString());
	        
	        choice = choices.addChildElement("Choice");
	        choice.addChildWithText("Input", "Enable Edit");
	        choice.addChildWithText("Value", defs.docEditEnabled.getString());
	        
	        defs.confirmChoices.setXml(choices);
		}
		// Recorded for every page, so the next activation can check which page it came from.
		lastPage = pageID;
    }

    /**
     * Prepare a new children info for the grid.
     * @return A new children info buffer.
     */
    protected IXml prepareChildrenInfo(String locator) {
        
        // Column order comes from the Row subelements of the DVFview schema; any exception leaves
        // this null, and the columns then keep container order.
        List schemaSequence = null;
        try {
            Schema s = getWebApp().getSchema("DVFview");
            com.valvatia.xml.schema.Schema schema = s.getSchema();
            schemaSequence = schema.getSubElements("ViewData/Row", true);
        }
        catch (Exception e) {
            schemaSequence = null;
        }
        
        // The result is always a Columns root; it stays empty when the locator does not resolve to
        // a Container.
        IXml childrenInfo = XmlUtil.create("Columns");
        
        AutomationHelper helper = new AutomationHelper(getWebApp());
        Element element = helper.findElement(locator);
        if (element != null && element instanceof Container) {
            Container container = (Container)element;
            
            List list = new ArrayList();
            Map map = new HashMap();
            
            Iterator i = container.getChildren().iterator();
            while (i.hasNext()) {
                element = (Element) i.next();
                // Elements flagged IsPostGeneratedElement are excluded. The list keeps container
                // order, and the map supplies each element for its label.
                boolean isGenerated = element.getBooleanProperty("IsPostGeneratedElement", false);
                if (!isGenerated) {
                    String name = element.getName();
                    list.add(name);
                    map.put(name, element);
                }
            }
            
            // When the schema was read, IsDocumentRow always comes first, even if the container
            // lacks it; in that case its Heading is just its name.
            if (schemaSequence != null) {
                String name = "IsDocumentRow";
                IXml newNode = createColumnInfoNode(name, map);
                childrenInfo.addChildElement(newNode);
                
                list.remove(name);
                
	            Iterator i1 = schemaSequence.iterator();
	            while (i1.hasNext()) {
	                // Drops the 13 characters of "ViewData/Row/" from each schema path, so
	                // "ViewData/Row/Subject" becomes "Subject"; a path shorter than 13 characters
	                // would throw StringIndexOutOfBoundsException.
	                name = ((String)i1.next()).substring(13);
	                // Schema names missing from the container are skipped, and removing each
	                // matched name keeps it from being added again below.
	                if (list.contains(name)) {
	                    newNode = createColumnInfoNode(name, map);
	                    childrenInfo.addChildElement(newNode);
	                    list.remove(name);
	                }
	            }
            }
            
            // Columns not named in the schema, or all of them when there is no schema, are
            // appended in container order.
            Iterator i1 = list.iterator();
            while (i1.hasNext()) {
                String name = (String)i1.next();
                IXml newNode = createColumnInfoNode(name, map);
                childrenInfo.addChildElement(newNode);
            }
        }
        
        return childrenInfo;
    }
    
    /**
     * Get the initial show/hide status for a column.
     */
    private String getDefaultStatus(String columnName) {
        // UNID, URL and IsDocumentRow start hidden, matched without regard to case; every other
        // column starts shown.
        String status = "Show";
        if ("UNID".equalsIgnoreCase(columnName)) {
            status = "Hide";
        }
        else
        if ("URL".equalsIgnoreCase(columnName)) {
            status = "Hide";
        }
        else
        if ("IsDocumentRow".equalsIgnoreCase(columnName)) {
            status = "Hide";
        }
        return status;
    }
    
    /**
     * Reusable helper method to create an xml node with
     * name and heading.
     */
    private IXml createColumnInfoNode(String name, Map map) {
        // The Heading is the element's untranslated label, falling back to the column name when
        // the element is absent from the map or has no label.
        String label = null;
        Element element = (Element) map.get(name);
        if (element != null) {
            label = element.getUntranslatedLabel();
        }
        if (label == null) {
            label = name;
        }
        String status = getDefaultStatus(name);
        return createColumnInfoNode(name, status, label);
    }
    
    
    /**
     * Compare two content objects for equality.
     * @param lastChildInfo The first content buffer.
     * @param childInfo The second content buffer.
     * @return True if the two buffers are equal.
     */
    protected boolean isEqual(IXml lastChildInfo, IXml childInfo) {
        // Two nulls count as equal and one null against a non-null value counts as unequal;
        // otherwise the result comes from IXml.equals.
        if (lastChildInfo != null) {
            return lastChildInfo.equals(childInfo);
        }
        else {
            return childInfo == null;
        }
    }

    /**
     * Reusable helper method to create an xml node with
     * name and heading.
     */
    protected IXml createColumnInfoNode(String name, String status, String label) {
        // Every new column starts with an empty Width, "Default" alignment and "Not Sortable", so
        // sorting must be turned on in the grid.
        IXml node = XmlUtil.create("Column");
        node.addChildWithText("Name", name);
        node.addChildWithText("Status", status);
        node.addChildWithText("Heading", label);
        node.addChildWithText("Width", "");
        node.addChildWithText("Alignment", "Default");
        node.addChildWithText("Sortable", "Not Sortable");
        return node;
    }

    /**
     * Build a map of values (keys) to labels, where the equivalent
     * values and labels are in separate strings with a comma (",")
     * delimiter. Each single value and label are delimited by the
     * comma.
     */
    protected Map buildValueToLabelMap(DynamicBuilderInputDefinition def) {
        // A null def yields an empty map; a non-null def must return a non-null arguments map.
        Map map = new HashMap();
        if (def != null) {
            Map arguments = def.getArguments();
            
            // Pairs the i-th comma-separated label with the i-th value, stopping when either list
            // runs out. Without labels, each value maps to itself. Example: listData
            // "AllRows,CategoryRows" with no labels maps each to itself. Parts are not trimmed.
            String labels = (String) arguments.get("listLabels");
            String values = (String) arguments.get("listData");
            if (labels == null) {
                labels = values;
            }
            
            while (labels != null && values != null) {
                int index = labels.indexOf(",");
                // With no comma left, the whole remainder is taken and the variable is set to
                // null, which ends the loop after this pair.
                String label = index > -1 ? labels.substring(0, index) : labels;
                labels = index > -1 ? labels.substring(index+1) : null;
                
                index = values.indexOf(",");
                String value = index > -1 ? values.substring(0, index) : values;
                values = index > -1 ? values.substring(index+1) : null;
                
                if (value != null && label != null) {
                    map.put(value, label);
                }
            }
        }
        return map;
    }
    
	
}
