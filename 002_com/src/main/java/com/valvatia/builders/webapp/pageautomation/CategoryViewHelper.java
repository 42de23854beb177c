package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.BSConfig;
import com.valvatia.util.FactoryURLDecoder;
import com.valvatia.util.FactoryURLEncoder;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.JSPSupport;
import com.valvatia.webapp.WebAppAccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.jsp.JspWriter;

/**
 * CategoryViewHelper represents a category view helper bean.
 */
public class CategoryViewHelper
{
    /**
     * Per-cell toggle state in the request. It holds "" when there is no link, the toggle URL, or
     * "flag" for the JavaScript trigger.
     */
    public static final String TOGGLE_URL_ATTRIBUTE = "valvatia.CategoryView.toggleURL";
    private static final String CURRENTVALUES_ATTRIBUTE = "valvatia.CategoryView.currentValues";

    // Name of the request input which carries the id of the category to toggle.
    private String triggerID;
    
    // True if the current row is a document row, and False for category rows.
    private boolean isDocumentRow = true;

    // List of category names (i.e. the labels of category columns; DocumentList data can contain this superset of names)
    private Set categories = new HashSet();
    
    // The current row of the loop var being iterated over.
    private IXml row = null;
    
    // Categories which have been opened by the user
    // NOTE: Members of this set are CategoryGroups
    private Set expandedCategories = new HashSet();
    
    // The category group of the most recent category row
    private CategoryGroup currentCategoryGroup = null;
    
    // True if currentCategoryGroup is open or expanded
    private boolean isExpanded;
    
    // All category groupings in the current view
    // NOTE: Members are CategoryGroups
    private Set allCategoryGroups = new HashSet();
    
    // Groups waiting to be expanded as soon as they are encountered
    // (See expandCategory and expandCategories)
    private Set pendingExpansions = new HashSet();
    
    // Implementation objects
    private String name;
    private String loopVarName;
    private String expandedImage;
    private String collapsedImage;
    private String expandedAltText;
    private String collapsedAltText;
    // List of complete set of category columns
    private List columnNames = new ArrayList();
    // Map of category column names vs. xpaths
    private Map columnMap = new HashMap();
    // True to combine columns associated with the same category into multicolumn cell beneath group heading
    private boolean doColSpan = false;
    // True to infer category structure from data
    private boolean inferCategoryStructure = false;
    // List of categories (column names) to use to infer category structure
    private String categoriesToInfer = null;
    // Type of user action to expand and collapse category groups
    private String expandCollapseTrigger = "Icon";
    



    // Call manually in JSP
    // Only call once per row
    // Returns an IXml rows object containing a clone of the current row and if needed
    //  one or more cloned category-label rows.  In each category label row, the column for
    //  a specific category contains the category label corresponding to the current row,
    //  and it contains empty strings for any columns corresponding to later categories.
    //  (The columns for earlier categories are filled in with the values
    //  from the previous CategoryView row).
    public IXml initRow(WebAppAccess webAppAccess) {
        IXml rowData = XmlUtil.create("rows");
        try {
            // One map per request, shared by every initRow call in that request, so each row is
            // compared with the category values seen on earlier rows. It is created on the first
            // call.
            Object currentValuesObj = webAppAccess.getHttpServletRequest().getAttribute(CURRENTVALUES_ATTRIBUTE);
            Hashtable currentValues = (Hashtable)currentValuesObj;
            if (currentValues == null) {
                currentValues = new Hashtable();
                webAppAccess.getHttpServletRequest().setAttribute(CURRENTVALUES_ATTRIBUTE, currentValues);
            }
        
            row = webAppAccess.getVariables().getXml(loopVarName);
            if (row == null)
                return rowData;   // no rows at all

            String docrow = row.getAttribute("IsDocumentRow");
            // Only an explicit "false" marks a category row. A missing attribute counts as a
            // document row.
            isDocumentRow = (docrow == null || !docrow.equals("false"));
            rowData.addChildElement(row.cloneElement());

            if (inferCategoryStructure && isDocumentRow) {
                // rowData holds only the cloned row, so with insert true any new category rows are
                // placed ahead of it. With categories "A,B" and no saved values, a row A=p, B=q
                // yields [A=p B="", A="" B=q, document row]. A row that repeats A=p but has B=r
                // yields one row for B only.
                getCategoryRows(rowData, categoriesToInfer, true, currentValues);
            }
        
        } catch (Exception e) {
            throw new WrappedException(e);  
        }
        return rowData;
    }
    
    
    // Call from JSP. Returns true if current loop row should be output
    // (i.e., has not been nulled out by the CategoryView).
    // Expects as input a row IXml item corresponding to the current
    // row in loopVarName.
    public boolean showDefaultRow(WebAppAccess webAppAccess, IXml row) {
        try {
    	    if (row == null)
                return false; // no rows at all

            // A row which holds nothing but a UNID is not displayed
            boolean rowHasMoreThanJustUNID = false;
            // A row with no children, or with only UNID children, is hidden.
            for (IXml el = row.getFirstChildElement(); el != null; el = el.getNextSiblingElement()) {
                String elementName = el.getName();
                if (!elementName.equals("UNID")) {
                    rowHasMoreThanJustUNID = true;
                    break;
                }
            }
            if (!rowHasMoreThanJustUNID)
                return false;
            
            String docrow = row.getAttribute("IsDocumentRow");
        	isDocumentRow = (docrow == null || !docrow.equals("false"));
            
        	// First deal with behavior for category rows.
        	if (!isDocumentRow) {
                // Identify and store category state information for this 
                //  category row, and use that state to determine whether
                //  it should be displayed.
            
                // Remember current row
                currentCategoryGroup = new CategoryGroup(row);
                boolean showRow = true;
                
                boolean expansionRequested = false;
                if (pendingExpansions != null && pendingExpansions.size() > 0) {

                    // Iterate over a copy because matched entries are removed from
                    // pendingExpansions inside the loop, and removing from the set being iterated
                    // would throw ConcurrentModificationException.
                    Set pendingExpansionsCopy = new HashSet();
                    pendingExpansionsCopy.addAll(pendingExpansions);
                    Iterator ec = pendingExpansionsCopy.iterator();
                    while (ec.hasNext()) {
                        CategoryGroup cg = (CategoryGroup)ec.next();
                        // A pending group equal to this row's group is consumed here. A pending
                        // group nested inside this row only opens this container and stays
                        // pending, so it can match its own row when that row arrives later.
                        if (cg.equals(currentCategoryGroup)) {
                            expansionRequested = true;
                            expandedCategories.add(cg);
                            pendingExpansions.remove(cg);
                        } else if (currentCategoryGroup.contains(cg)) {
                            expansionRequested = true;
                            expandedCategories.add(currentCategoryGroup);
                        }
                    }
                }
                
                if (expansionRequested) {
                    // A pending expansion matched this group, so display it expanded.
                    isExpanded = true;
                    showRow = true;
                } else {
                    
                    // If the user has not explicitly expanded a certain category, then 
                    //  don't treat the row as expanded just because it exists.
                    // Rows inside a collapsed container are hidden.

                    if (isContainerCollapsed(currentCategoryGroup)) {
                        // A collapsed container hides this row even if the row itself is marked
                        // expanded.
                        isExpanded = false;
                        showRow = false;
                    } else if (expandedCategories.contains(currentCategoryGroup)) {
                        isExpanded = true;
                        showRow = true;
                    } else {
                        isExpanded = false;
                        showRow = true;
                    }
                }
            
            	return showRow;
                
            } else {
                // A document row is displayed only if the category
                //     whose state is stored in currentCategoryGroup is open.
                if (!isExpanded)
                	return false;
                else
                    return true;
            }
                            
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }
    
    
    // Call manually in JSP.
    // Returns true if the category column corresponding to
    //  the currently-selected category row contains useful content.
    // Side effect: if current row is a category row, then outputs 
    //  an open/closed indicator to the output parameter out.
    public boolean showDefaultCell(WebAppAccess webAppAccess, String elementName, JspWriter out) {
        try {
            // Set link default (null -- no link)
            webAppAccess.getHttpServletRequest().setAttribute(TOGGLE_URL_ATTRIBUTE, "");
        
            // Category columns are not displayed on document rows;
            //  the category values are shown once, on the category rows.
            if (isDocumentRow && categories.contains(elementName))
                return false;  
        
            if (isDocumentRow) {
                return true;
                
            } else {
                // Only the first category cell of a category row gets the indicator. The other
                // cells of that row are not shown.
                if (elementName.equals(currentCategoryGroup.getFirstCategory())) {
                    // Attributes of the link which toggles the open/closed state of this row
                    String linkAttrs = getLinkActionAttributes(webAppAccess, false);
                    
                    String imgref = isExpanded ? expandedImage : collapsedImage;
                    // The link attributes were already set just above, so the text-link helpers
                    // still produce a link for this cell even though no image is written.
                    if (StringUtil.isEmpty(imgref)) {
                        imgref = "";
                        return true; // show the cell as usual, but without the image
                    }
                    imgref = webAppAccess.getURLMapper().getStaticContentURL(imgref, null);

                    final String altTag;
                    final String altText = isExpanded ? expandedAltText : collapsedAltText;
                    if (StringUtil.isEmpty(altText)) {
                    	altTag = " alt=\"\" ";
                    } else {
                    	altTag = StringUtil.strcat(" alt=\"", altText, "\" ");
                    }
                    
                    imgref = StringUtil.strcat("<img class=\"wpf_cv_image\" border=\"0\" src=\"", imgref, "\"",
                    		altTag, ">");
                    
                    // For other trigger values the image is written without a link.
                    if ("Icon".equals(expandCollapseTrigger) || "Both".equals(expandCollapseTrigger)) {
                        imgref = StringUtil.strcat("<a ", linkAttrs, " class=\"wpf_cv_link\">", imgref, "</a>");
                    }
                    out.println(imgref);
                    return true;
  
                } else {
                    return false;
                }
            }

        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }
    
    
    // Call manually in JSP.
    // Returns a colspan value to render around a call to showDefaultCell.
    // The colspan value is used to associate that cell with all of the siblings 
    //  in a given category group which do not have values.
    // colspan will be at least 1.
    public int getColSpan(WebAppAccess webAppAccess, String columnName) {
        int nCols = columnNames.size();
        if (isCurrentCategoryColumn(columnName)) { // If the current category is that of the column
        	int ix = columnNames.indexOf(columnName);
        	// A column not listed in columnNames spans 1.
        	if (ix < 0) {
        		return 1;
        	}
        	// With columns [A,B,C] and current category B this gives 2.
        	return nCols - ix;
        } else {
            return 1;
        }
    }
    
    // Call manually in JSP.
    // Returns true if we should display the td for the given 
    //  columnName.  On document rows, just return true.  Otherwise, return
    //  true if the column should be displayed within the current
    //  spanned (grouped) category.
    public boolean showSpannedCol(WebAppAccess webAppAccess, String columnName) {
    	if (isDocumentRow)
    		return true;
        if (isCurrentCategoryColumn(columnName)) { 
            return true;
        } else {
            // Columns after the current first category are hidden because that cell spans them.
            // With columns [A,B,C] and current category B: A and B are shown, C is not.
            int firstCategoryIndex = columnNames.indexOf(currentCategoryGroup.getFirstCategory());
            int ix = columnNames.indexOf(columnName);
            if (ix > firstCategoryIndex) {
                return false;
            } else {
                return true;
            }
        }
    }
    
    
     
    // Call manually in JSP.
    // Output complete link tag
    public void makeColumnExpandCollapseLink(WebAppAccess webAppAccess, JspWriter out) {
        try {
            String linkAttrs = getLinkActionAttributes(webAppAccess, true);
            if (StringUtil.isEmpty(linkAttrs)) {
                return;
            }
            
            final String titleTag;
            final String titleText = isExpanded ? expandedAltText : collapsedAltText;
            if (StringUtil.isEmpty(titleText)) {
            	titleTag = "";
            } else {
            	titleTag = StringUtil.strcat(" title=\"", titleText, "\" ");
            }
            out.print(StringUtil.strcat("<a class=\"wpf_cv_text_link\" ", linkAttrs, "", titleTag, ">"));
            
        } catch (Exception e) {
        }
    }
    
    /**
     * With passive true, only a link already set up for this cell by showDefaultCell is reused,
     * and "" is returned otherwise. With passive false, the request attribute is set, so the end
     * tag will be written.
     */
    private String getLinkActionAttributes(WebAppAccess webAppAccess, boolean passive) {
        String id = currentCategoryGroup.getID();
            
        // Just reuse link previously created for this category
        String url = (String)webAppAccess.getHttpServletRequest().getAttribute(TOGGLE_URL_ATTRIBUTE);
        
        // If there is no trigger action, then link is disabled
        if (StringUtil.isEmpty(url) && passive)
            return "";
        
        // Either a real toggle URL cached in the request attribute, or a JavaScript handler; the
        // latter stores the marker "flag" so the attribute is non-empty.
        if (BSConfig.getPropertyBoolean("valvatia.CategoryView.useLowLevelTrigger", false)) {
            // Create toggle URL if it was not already created
            if (StringUtil.isEmpty(url)) {
                url = JSPSupport.getContainedActionURL(webAppAccess, 
                                                       name + ".toggleCategory");
                id = FactoryURLEncoder.encode(id);
                url = webAppAccess.getURLMapper().addQueryParameter( 
                        url, triggerID, id);
                webAppAccess.getHttpServletRequest().setAttribute(TOGGLE_URL_ATTRIBUTE, url);
            }
            return StringUtil.strcat(" href=\"", url, "\" ");
         
        } else {
            
            // Cue the toggle handler to know its action is needed
            webAppAccess.getHttpServletRequest().setAttribute(TOGGLE_URL_ATTRIBUTE, "flag");

            // Escape the id for a JavaScript string inside an HTML attribute
            String jsId = FactoryURLEncoder.encode(id).replace("\\", "\\\\").replace("'", "\\'");
            jsId = jsId.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");

            // Action is manifested through JavaScript instead of a URI
            String clickHandler = StringUtil.strcat("var el = document.getElementById('",triggerID,
                                                    "'); el.value = '", jsId, "'; el.onchange()");
            return StringUtil.strcat(" href=\"javascript:void 0\" onclick=\"", clickHandler, "\" ");
        }
    }
    
    
    // Call manually in JSP.
    // Output the end of a link -- a terminal </a> -- if appropriate
    public void makeColumnExpandCollapseLinkEndTag(WebAppAccess webAppAccess, JspWriter out) {
        try {
            String url = (String)webAppAccess.getHttpServletRequest().getAttribute(TOGGLE_URL_ATTRIBUTE);
            if (url != null && url.length() > 0)
                out.print("</a>");
        } catch (Exception e) {
        }
    }
            


  
    // Call manually in JSP.
    // Returns true if categoryName is the first category of the current category row
    public boolean isCurrentCategoryColumn(String categoryName) {
    	if (isDocumentRow)
            return false;
    	else if (categoryName.equals(currentCategoryGroup.getFirstCategory()))
        	return true;
    	else 
        	return false;
    }


    //********************************************************************************
    //
    // U T I L I T Y    M E T H O D S


    // Call manually in JSP.
    // Open all categories
    public void expandAll(IXml data) {
        if (categoriesToInfer == null)
            return;                 // cannot automate expansion without knowing the names of the category columns
    
        // Each returned row becomes a pending expansion, applied when its group is next met.
        IXml allCategories = getCategoryRows(data, categoriesToInfer, false); // false => data is unchanged
        expandCategories(allCategories);
    }

    // Call manually in JSP.
   // Close all categories
    public void collapseAll() {
        // Replacing the set collapses everything, but pendingExpansions is left in place.
        expandedCategories = new HashSet();
    }

    // Call manually in JSP, lets you create a category view workalike
    // without using DLCs or SQLCs
    public IXml createCategorySelector(IXml data, String categoryList) {
        return getCategoryRows(data, categoryList, false);  // false => data is unchanged
    }
    
    
    
    // Returns an IXml "CategoryRows" object containing a set of new cloned rows
    // for each category group in data, where a category for a particular group
    // in categoryList is set to the value of that category in that group in data,
    // and later categories (ones occuring later in categoryList) are left blank
    // in the new cloned row.
    //
    // If insert is true, each new row is inserted in data above the first row which
    // contains that category group; otherwise data is unchanged.
    //
    // currentValues holds the last value seen for each category.  Earlier categories
    // which are empty in a new row are then set from that saved value.
    public IXml getCategoryRows(IXml data, String categoryList, boolean insert) {
        return getCategoryRows(data, categoryList, insert, null);
    }
    
    public IXml getCategoryRows(IXml data, String categoryList, boolean insert, Map currentValues) {
        String[] categories = StringUtil.tokenize(categoryList, ",", false);
        boolean hasCategoryRows = false;
        
        IXml crows = XmlUtil.create("CategoryRows");
        // A null category list or null data gives an empty CategoryRows element.
        if (categories == null || data == null)
            return crows;
        
        // Without a caller's map, comparison starts empty, so the first document row yields one
        // row for each of its non-empty categories.
        if (currentValues == null) {
            currentValues = new Hashtable();
        }

        List dataChildren = data.getChildren();
        for (int iChild=0; iChild<dataChildren.size(); ++iChild) {
            IXml drow = (IXml)dataChildren.get(iChild);
                
            String docrow = drow.getAttribute("IsDocumentRow");
            boolean isDocumentRow = (docrow == null || !docrow.equals("false"));
                
            if (!isDocumentRow) {
                // assume that all category rows occur before all document rows, so
                //  once a category row is encountered, we should never hit an empty column cat 
                crows.addChildElement(drow.cloneElement());   
                hasCategoryRows = true;
            
            } else if (!hasCategoryRows) {
                boolean mismatch = false;
                for (int iii=0; iii<categories.length; ++iii) {
                    String categoryName = categories[iii];

                    String value = getText(drow, categoryName);
                    // An empty category cell neither creates a row nor sets mismatch.
                    if (value == null || value.length() == 0)
                        continue;

                    String currentValue = (String)currentValues.get(categoryName);
                    // Once one category differs, every later non-empty category also gets a new
                    // row. A new parent value starts new child groups even when a child value
                    // repeats.
                    if (mismatch || currentValue == null || !currentValue.equals(value)) {
                        // new vals in this row triggers a new category row
                        mismatch = true;
                        
                        IXml crow = crows.addChildElement(drow.getName());
                        crow.setAttribute("IsDocumentRow", "false");
                        for (int iColumn=0; iColumn<categories.length; ++iColumn) {
                            if (iColumn == iii) {
                                crow.setText(categoryName, value);
                            } else {
                                crow.setText(categories[iColumn], ""); // has to be empty, or template will get thrown off
                            }
                        }
                        
                        currentValues.put(categoryName, value);
                        
                        if (insert) {
                            // The clone is taken before the parent columns are filled below, so
                            // the inserted row carries only this category's value. The row kept in
                            // crows also gets the parents. The CategoryGroup constructor recovers
                            // empty parent cells from the previous group.
                            data.insertBefore(crow.cloneElement(), drow);
                        }
                        
                        // fill in the parent categories from the saved values
                        for (int iColumn=0; iColumn<iii; ++iColumn) {
                            // keep a value that is already set, otherwise take the saved one
                            String cval = getText(crow, categories[iColumn]);
                            if (cval == null || cval.length() == 0) {
                                crow.setText(categories[iColumn], (String)currentValues.get(categories[iColumn]));
                            }
                        }
                    }
                }
            }
        }


        return crows;
    }
    

    
    
    // Call from JSP.
    // Toggle the open/closed state of the specified category
    public void toggleCategory(WebAppAccess webAppAccess) {
        // The lookup uses matchesID, so the order of the tokens in the id does not matter. An id
        // that matches no group is ignored.
        String id = webAppAccess.getRequestInputs().getInputValue(triggerID);
        id = FactoryURLDecoder.decode(id);
        CategoryGroup cg = lookupCategoryGroup(id);
        
        // If no category, that's completely harmless -- ignore the request
        if (cg == null)
            return;
        
        if (expandedCategories.contains(cg)) {
            expandedCategories.remove(cg);
        } else {
            expandedCategories.add(cg);
        }

        return;
    }
    


    
    //***************************************************************************
    //
    // M I S C    H E L P E R    M E T H O D S
    


    // Return true if the CategoryGroup cg is contained in any
    //  CategoryGroup which is itself not marked as expanded.
    private boolean isContainerCollapsed(CategoryGroup cg) {
        // Only groups constructed so far are considered as containers.
        Iterator i = allCategoryGroups.iterator();
        while (i.hasNext()) {
            CategoryGroup container = (CategoryGroup)i.next();
            // Check for a non-expanded container
            if (!container.equals(cg) && container.contains(cg) && !expandedCategories.contains(container))
                return true;
        }
        return false;
    }
                
    
    // Normalize access to xml data columns to account for the possibility
    //  that data columns will be renamed in DLC or SQLC.
    private String getText(IXml xml, String name) {
    	// columnMap maps renamed columns to their xpath. Unmapped names are read directly.
    	String path = (String)columnMap.get(name);
        if (path == null)
    		return xml.getText(name);
        else
    		return xml.getText(path);
    }
      
    
    //***********************************************************************
    //
    // J A V A B E A N   A C C E S S   M E T H O D S
    public String getCollapsedImage() {
        return collapsedImage;
    }
   
    public String getExpandedImage() {
        return expandedImage;
    }
 
    public String getName() {
        return name;
    }
    
    public void setCollapsedImage(String value) {
        collapsedImage = value;
    }
   
    public void setExpandedImage(String value) {
        expandedImage = value;
    }
 
    public void setName(String value) {
        name = value;
    }
    
    // The name of the variable holding the current loop row
    public String getLoopVarName() {
        return loopVarName;
    }
   
    public void setLoopVarName(String value) {
        loopVarName = value;
    }
    
    // The list of all category columns
    public List getColumnNames() {
        return columnNames;
    }
        
    // Maps category column names to xpaths.
    public Map getColumnMap() {
        return columnMap;
    }

    public boolean getDoColSpan() {
        return doColSpan;
    }
    
    public void setColumnNames(List names) {
        columnNames = names;
    }

    public void setDoColSpan(boolean value) {
        doColSpan = value;
    }
    
    public boolean getInferCategoryStructure() {
        return inferCategoryStructure;
    }
    
    public void setInferCategoryStructure(boolean value) {
        inferCategoryStructure = value;
    }
    
    // Comma-separated list of category names -- used when inferring the categories
    public String getCategoriesToInfer() {
        return categoriesToInfer;
    }
    
    // List of categories (comma-separated)
    public void setCategoriesToInfer(String value) {
        categoriesToInfer = value;
    }
    
    // What type of user action will trigger the expand/collapse of category headers.
    //  "Icon" or "Both" put the link around the open/closed image.
    public String getExpandCollapseTrigger() {
        return expandCollapseTrigger;
    }

    public String getCollapsedAltText() {
		return collapsedAltText;
	}

	public void setCollapsedAltText(String collapsedAltText) {
		this.collapsedAltText = collapsedAltText;
	}

	public String getExpandedAltText() {
		return expandedAltText;
	}

	public void setExpandedAltText(String expandedAltText) {
		this.expandedAltText = expandedAltText;
	}

	public void setExpandCollapseTrigger(String expandCollapseTrigger) {
        this.expandCollapseTrigger = expandCollapseTrigger;
    }


    
    
    
    
    
    
    // Lookup CategoryGroup cg given id key generated from category names and values
    private CategoryGroup lookupCategoryGroup(String id) {
        Iterator i = allCategoryGroups.iterator();
        while (i.hasNext()) {
            CategoryGroup cg = (CategoryGroup)i.next();
            if (cg.matchesID(id))
                return cg;
        }
        return null;
    }


    // Represents a category name and associated selection value
    // Not full hash map because sometimes we have incomplete
    //  info about value of each category at a table row
    // ** Must consider possibility that a category label contains multiple tokens,
    //  because id is composed of tokens (surrounding '@') in category => 
    //            value keys.
    class CategoryGroup {
        
        // Map of tags in this category set, and their corresponding text values
        private Map categoryValues = new Hashtable();
        
        private String firstCategory;
        
        /**
         * Side effects: every non-UNID column name is added to the outer categories set, and the
         * group registers itself in allCategoryGroups. Groups with equal values collapse there.
         * Empty cells before the first non-empty one inherit values from currentCategoryGroup, so
         * construction order matters.
         */
        CategoryGroup(IXml row) {
            boolean haveFirstCategory = false;
            for (IXml el=row.getFirstChildElement(); el!=null; el=el.getNextSiblingElement()) {
                String elementName = el.getName();
                if (elementName.equals("UNID"))
                    continue;
                String txt = el.getText();
                
                // Record every non-UNID column name as a category
                categories.add(elementName);

                if (txt != null && txt.trim().length() > 0) {
                    // add col to firstCategory if non-null and we dont have one
                    // and save the text for the category as well..
                    if (!haveFirstCategory) {
                        firstCategory = elementName;
                        haveFirstCategory = true;
                    }
                    categoryValues.put(elementName, txt);
                    // Without inference, the group holds the first non-empty value plus any
                    // inherited parent values.
                    if (!inferCategoryStructure)
                        break; // only the first non-empty category counts unless inferring
                } else if (!haveFirstCategory && currentCategoryGroup != null) {
                    // elementName is a category in a parent node (because firstcat
                    //  not yet encountered), so it is redundant with current group.
                    //  this will make matchesID "work".
                    // we only enter this code if we haven't encountered a nonempty category slot yet
                    // (if haveFirstCategory set, we've encountered one and can't have any more parents,
                    //  so we only process while !haveFirstCategory) 
                    
                    // we've found an empty category value cell when looking in an unselected group, so
                    // just include the corresponding element (from the selection criteria) in the current ID
                    Object vals = currentCategoryGroup.categoryValues.get(elementName);
                    if (vals != null)
                        categoryValues.put(elementName, vals);
                }
             }
             allCategoryGroups.add(this);
        }
        
        // True if this group contains only one category
        public boolean isTopLevel() {
            return (categoryValues.size() < 2);
        }
        
        // True if id holds the same "category=value" tokens (separated by '@')
        //  as the id of this group, in any order.
        public boolean matchesID(String id) {
            String[] cats = StringUtil.tokenize(id, "@", false);
            String[] ourCats = StringUtil.tokenize(getID(), "@", false);
            if (cats.length != ourCats.length)
                return false;            
            for (int i=0; i<cats.length; ++i) {
                boolean found = false;
                for (int j=0; j<ourCats.length; ++j) {
                    if (cats[i].equals(ourCats[j])) {
                        found = true;
                        break;
                    }
                }
                if (!found)
                    return false;
            }
            return true;
        }
        
        // Returns the "category=value" pairs of this group joined by '@'
        public String getID() {
            String id = "";
            String sep = "";
            
            Iterator i = categoryValues.keySet().iterator();
            while (i.hasNext()) {
                String key = (String)i.next();
                id += sep + key +"="+categoryValues.get(key);
                sep="@";
            }
            
            return id;
        }
        
        // First category-label name in the sort (e.g. Books)
        public String getFirstCategory() {
            return firstCategory;
        }
        
        
        // Return true if this contains other
        //  i.e., other has more keys than this, and
        //  all keys of other which this also has carry the same value
        public boolean contains(CategoryGroup other) {
            // Containment is strict: other must hold more values. With this {A=x}: other {A=x,
            // B=y} is contained, {A=z, B=y} is not, and {C=w, B=y} is, because keys this lacks are
            // not compared.
            if (other.categoryValues.size() <= categoryValues.size())
                return false;       // longer or a tie
            Iterator i = other.categoryValues.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry entry = (Map.Entry)i.next();
                String otherKey = (String)entry.getKey();
                Object otherValue = entry.getValue();
                
                Object thisValue = categoryValues.get(otherKey);
                // keys missing from this group do not prevent containment
                if (thisValue != null && !thisValue.equals(otherValue))
                    return false;
            }
            return true;
        }
        
        
        // equals() -- two CategoryGroups are equal iff their
        //   category values hashtables are equal
        @Override
        public boolean equals(Object otherObj) {
            // Equality and hashCode both depend only on categoryValues, so groups rebuilt from the
            // same row on later requests match entries already in expandedCategories,
            // pendingExpansions and allCategoryGroups.
            if (otherObj != null && otherObj instanceof CategoryGroup) {
                CategoryGroup other = (CategoryGroup) otherObj;
                return other.categoryValues.equals(categoryValues);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return categoryValues.hashCode();
        }
        
        @Override
        public String toString() {
            return "CategoryGroup: " + categoryValues.toString();
        }
    }


    // Force the category group of the given row to be expanded the next time it is encountered
    // in the initRow/showDefaultRow iterator.
    // Calling this method does not affect the display until that next encounter happens
    public void expandCategory(IXml categoryRowData) {
        CategoryGroup cg = new CategoryGroup(categoryRowData);
        // Constructing the group also updates categories and allCategoryGroups, and inherits
        // parent values from the current group.
        pendingExpansions.add(cg);
    }
    
    
    // Force all of the category group rows in categoryRowData to be expanded when the CategoryView renders them.
    // Calling this method does not affect the display until that next encounter happens
    public void expandCategories(IXml categoryRowData) {
        
        for (IXml cat = categoryRowData.getFirstChildElement(); cat != null; cat=cat.getNextSiblingElement()) {
            CategoryGroup cg = new CategoryGroup(cat);
            pendingExpansions.add(cg);
        }
    }


    public String getTriggerID() {
        return triggerID;
    }

    public void setTriggerID(String triggerID) {
        this.triggerID = triggerID;
    }


}
