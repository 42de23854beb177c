/*
 * Turns a profile set's selection handler into its list of known roles, by loading that handler
 * and gathering every segment it reports for the set.
 */
package com.valvatia.designer.dialogs.profiles;

import com.valvatia.designer.DesignerContext;
import com.valvatia.profiles.ProfileSelectionHandlerManager;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.SegmentList;

import java.util.Iterator;
import java.util.Vector;

/**
 * Methods for getting role set
 * 
 */
class RolesUtility {

	/**
	 * Returns an empty Vector when the set is null, its handler class name is null or empty, or
	 * the handler loads as null. On an exception it reports through DesignerContext and returns
	 * whatever segments were added before the failure.
	 */
	public static Vector getKnownRoles(ProfileSet profileSet) {
		String handlerName = profileSet == null ? null : profileSet.getProfileSelectionClass();
		Vector knownRoles = new Vector();
		if (handlerName == null || handlerName.length() == 0 || profileSet == null) {
			return knownRoles;
		}
		ProfileSelectionHandlerManager mgr = new ProfileSelectionHandlerManager();
		SegmentList segmentList = null;
		try {
			segmentList = mgr.loadSegmentListHandler(handlerName);
			if (segmentList == null) {
				return knownRoles;
			}
			Iterator it = segmentList.getSegments(profileSet);
			while (it.hasNext()) {
				knownRoles.add(it.next());
			}
		} catch (Exception ex) {
			DesignerContext.getInstance().handleException(Messages.getString("NewProfile.Selection_Handler_error"),ex);
		}
		return knownRoles;
	}
}
