package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;
import com.valvatia.webapp.WebAppAccess;

import java.util.Iterator;
import java.util.List;

/**
 * Helper for manipulating the tabs variable defined for a Tabs
 * accelerator.
 *
 */
public class PageTabsHelper extends BuilderHelper {

	/**
	 * Returns the tab definition that has the specified value
	 * for the provided element. If there is no matching tab,
	 * this method returns null.
	 */
	protected IXml findTabDef(IXml tabDefs, String elementName, String matchingValue) {

		IXml tabDef = null;
		// Any null argument returns null without searching.
		if (tabDefs != null && elementName != null && matchingValue != null) {
			Iterator i = tabDefs.getChildren().iterator();
			// Both loops stop at the first match. The result is the child of tabDefs that owns the
			// matching element, not the element itself.
			while(tabDef == null && i.hasNext()) {
                IXml pageTabsElement = (IXml)i.next();
                Iterator j = pageTabsElement.getChildren(elementName).iterator();
                while(tabDef == null && j.hasNext()) {
                    IXml targetElement = (IXml)j.next();
                    String targetValue = targetElement.getText(elementName);
                    tabDef = matchingValue.equals(targetValue) ? pageTabsElement : null;
                }
            }
		}
		return tabDef;
	}

	/**
	 * Updates the tab names. If a tab name contains an indirect
	 * reference, its value is retrieved from the model state and
	 * stored in the matching tab definition.
	 */
	public void evaluateTabNames(WebAppAccess webAppAccess) {

		String tabVariableName = this.name + "_Tabs";
		IXml tabs = webAppAccess.getVariables().getXml(tabVariableName);
		// The loop reads a clone, while findTabDef below searches and updates the live tabs
		// variable. The variable named by this.name plus "_Tabs" must exist.
		List tabsList = tabs.cloneElement().getChildren();

		for (int i = 0; i < tabsList.size(); i++) {
			IXml tab = (IXml) tabsList.get(i);
      
      // "${" marks a tab name that holds an indirect reference.
      if ( tab.getText("TabText").indexOf("${") != -1 ) {
                    
				// The reference name is the page plus "_TabText". Example: page "Home" gives
				// "Home_TabText".
				String tabValue = (String) getIndirectValue(webAppAccess, tab.getText("Page") + "_TabText");
				IXml tabDef = findTabDef(tabs, "Page", tab.getText("Page"));
				if (tabDef != null) {
					tabDef.setText("PageTabs/TabText", tabValue);
				}
			}
		}
	}

	/**
	 * Sets the selectedTabVariable value to the tab corresponding to
	 * the provided page. If no such tab exists, it will use an
	 * associated page.
	 */
	public String setSelectedTab(WebAppAccess webAppAccess) {
		String currentTabID = null;
		
		IXml tabDefs = webAppAccess.getVariables().getXml(this.name + "_Tabs");
		String currentPage = webAppAccess.getCurrentPage();
		
  	IXml selectedTabDef = findTabDef(tabDefs, "Page", currentPage);
		
		// A tab whose own Page matches is preferred over one whose AssociatedPage matches.
		if (selectedTabDef == null) {
			// No such tab, check the AssociatedPage value.
			selectedTabDef = findTabDef(tabDefs, "AssociatedPage", currentPage);
		}
		
		if (selectedTabDef != null) {
			currentTabID = selectedTabDef.getText("TabID");
			// The page last shown under this tab is recorded so that performTabClick can return to
			// it.
			selectedTabDef.setText("CurrentPage",currentPage);
		}
		
		// When no tab matches, the selected tab variable keeps its previous value.
		if (currentTabID != null) {
			webAppAccess.getVariables().setString(this.name + "_selectedTabVariable",currentTabID);
		}

		return currentTabID;
	}

	/**
	 * Sets the selectedTabVariable value to the provided tab ID
	 * and processes the associated page.
	 */
	public void performTabClick(WebAppAccess webAppAccess, String tabID) {
		IXml tabDefs = webAppAccess.getVariables().getXml(this.name + "_Tabs");
		IXml clickedTabDef = findTabDef(tabDefs, "TabID", tabID);
		
		if (clickedTabDef != null) {
			webAppAccess.getVariables().setString(this.name + "_selectedTabVariable",clickedTabDef.getText("TabID"));
			String currentPage = clickedTabDef.getText("CurrentPage");
			// Without a recorded CurrentPage, the tab becomes selected but no page is processed.
			if (currentPage != null) {
				webAppAccess.processPage(currentPage);
			}
		}
	}
}
