package com.valvatia.profiles;

import com.valvatia.builders.webapp.adapters.PortletInfo;
import com.valvatia.webapp.ModelInstanceCreator;

import javax.servlet.http.HttpServletRequest;

/**
 * The is simple ProfileUpdateValue that sets the location of the portlet's portal-based
 * edit page/URL to a portlet-specific profile entry.
 * The information necessary to set this value is inside the PortletInfo object (for the
 * portlet), which was placed in the HttpServletRequest as an attribute.
 * <p>
 * This logic determines if the portlet info has entry for the portlet's edit page (or the
 * configure page when in configure mode).  If it exists, the page name is placed into a
 * profile value named "PortletEditPage".
 */
public class SelectPortletEditPage implements ProfileUpdateValue
{
	/**
	 * Name of the profile value that receives the page name. It is an instance field, not static.
	 */
	public final String EDIT_PAGE_PROFILE_ENTRY = "PortletEditPage";
	
	public SelectPortletEditPage()
	{
		
	}
	
	
	/** 
	 * Overridden method just gets the portlet info, and places the edit page URL info into
	 * the profile, If a profile value exists with the name "PortletEditPage".
	 */
	public void updateProfileValues(HttpServletRequest request, Profile profile, String modelName, String valueName, ModelInstanceCreator modelInstanceCreator)
	{
	  	// A null request leaves the profile unchanged.
	  	if(request != null) {
			PortletInfo info = (PortletInfo)request.getAttribute("valvatia.portletInfo");
			if (info != null) {
				// Configure mode is signalled only by the attribute being present; its value is
				// ignored.
				boolean editMode = (request.getAttribute("valvatia.portletConfigureMode") != null);
				if (editMode) {
					String editPageName = info.getConfigurePageName();
					if (editPageName != null) {
						// The value must already exist in the profile; none is added. A null page
						// name leaves the existing data in place.
						ProfileValue pv = profile.getValue(EDIT_PAGE_PROFILE_ENTRY);
						if (pv != null) {
							pv.setData(editPageName);
						}
					}	
				}
				else {
					String editPageName = info.getEditPageName();
					if (editPageName != null) {
						ProfileValue pv = profile.getValue(EDIT_PAGE_PROFILE_ENTRY);
						if (pv != null) {
							pv.setData(editPageName);
						}
					}
				}
			}
		}	
	}
	

}
