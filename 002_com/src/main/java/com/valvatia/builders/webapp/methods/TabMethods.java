package com.valvatia.builders.webapp.methods;

import com.valvatia.webapp.WebAppAccess;

/**
 * The "TabHelper" of the Tab builder: keeps the selected tab in its variable and picks the image or
 * style class of each tab, selected or not.
 */
public class TabMethods extends BuilderHelper {

	/** Stores tabID in the variable named selectedTabVariable; returns the tab ID. */
	public Object setSelectedTab(WebAppAccess webAppAccess, String selectedTabVariable, String tabID) {
		webAppAccess.getVariables().setString(selectedTabVariable, tabID);
		return tabID;
	}

	/** The selected image for the selected tab (currentItem equals selectedItem), else the other. */
	public String getImage(WebAppAccess webAppAccess, String selectedImage, String unselectedImage, String selectedItem, String currentItem) {
		return currentItem != null && currentItem.equals(selectedItem) ? selectedImage : unselectedImage;
	}

	/** The selected style class for the selected tab, else the unselected one. */
	public String getStyleClass(WebAppAccess webAppAccess, String selectedClass, String unselectedClass, String selectedItem, String currentItem) {
		return getImage(webAppAccess, selectedClass, unselectedClass, selectedItem, currentItem);
	}
}
