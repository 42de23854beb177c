/*
 * Orders profile definition entries by the column named by the sort id, comparing the chosen text
 * of each entry without regard to case. Each key is read by getString, which falls back to the
 * name for an unknown id and turns failures and null values into an empty string.
 */
package com.valvatia.designer.eclipse.editors.profiles;

import com.valvatia.designer.profiles.ProfileSetContext;
import com.valvatia.profiles.NamedObject;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileDefEntry;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileValue;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * A content sorter for entries.
 */

public class EntryContentSorter extends ViewerSorter {
	
	/**
	 * Sort ids accepted by the constructor; any id not listed here sorts by name.
	 */
	public static String[] colID = {"NAME", "PROMPT", "TYPE", "EXTRA", "DEFAULT", "EXEC"};  //$NON-NLS-6$ //$NON-NLS-5$ //$NON-NLS-4$ //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
	
	String id = colID[0];
	
	ProfileSetContext context;
	
	public EntryContentSorter(ProfileSetContext context, String sortID) {
	    this.context = context;
		id = sortID;
	}
	
	public int compare (Viewer viewer, Object e1, Object e2) {
		if (e1 instanceof ProfileDefEntry && e2 instanceof ProfileDefEntry) {
			ProfileDefEntry pde1 = (ProfileDefEntry)e1;
			ProfileDefEntry pde2 = (ProfileDefEntry)e2;

			String s1 = getString(context, pde1, id);
			String s2 = getString(context, pde2, id);

			return s1.compareToIgnoreCase(s2);
		}
		// Pairs that are not both entries use the ViewerSorter's own ordering.
		return super.compare(viewer, e1, e2);
	}

	private static String getString(ProfileSetContext context, ProfileDefEntry e, String id) {
		String s = null;
		try {		
			if (id.equals(colID[1])) { // Prompt
				s = e.getUIPrompt();
			} else if (id.equals(colID[2])) { // Type
				s = e.getUIType();  
			} else if (id.equals(colID[3])) { // Extra Data
				s = e.getUIExtraData();
			} else if (id.equals(colID[4])) { // Default Value
			    // Default-value sorting reads each entry's value from the set's default profile.
			    ProfileSet set = context.getEditableProfileSet().getProfileSet();
				Profile profile = set.getDefaultProfile();
				ProfileValue val = profile.getValue(((NamedObject)e).getName());
				s = val.getData();
			} else if (id.equals(colID[5])) { // Exec
				// Sorts as the text true or false, so runtime entries come after the others.
				s = String.valueOf(e.isRuntime());
			} else {
				s = ((NamedObject)e).getName();		// Name
			}
		} catch (Exception ex) {
		}
		// An entry whose key is missing or whose lookup threw sorts as an empty string, ahead of
		// any non-empty value.
		if (s == null) {
			s = ""; //$NON-NLS-1$
		}
		return s;
	}

}
