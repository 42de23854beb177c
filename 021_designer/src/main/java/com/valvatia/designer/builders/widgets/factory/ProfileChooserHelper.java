/*
 * Returns the names of all profile sets as a sorted array. The storage manager is created on the
 * first call and reused after that. If reading the descriptions fails, the stack trace is printed
 * and the names gathered so far are returned, which may be none.
 */
package com.valvatia.designer.builders.widgets.factory;

import com.valvatia.designer.eclipse.StringComparatorUtil;
import com.valvatia.profiles.NamedObject;
import com.valvatia.profiles.ProfileSetDescription;
import com.valvatia.profiles.ProfileSetStorageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Helper class for the Profile Chooser Panel
 */
public class ProfileChooserHelper {
	private ProfileSetStorageManager profileStorage;

	public ProfileChooserHelper() {
		super();
	}

	public String[] getProfiles() {
		if (this.profileStorage == null) {
			this.profileStorage = new ProfileSetStorageManager();
		}
		List profileSetNames = new ArrayList();

		try {
			List list = this.profileStorage.getProfileSetDescriptions();
			for (int i = 0; i < list.size(); i++) {
				ProfileSetDescription desc = (ProfileSetDescription) list.get(i);
				// The name is read through the NamedObject view of each description.
				profileSetNames.add(((NamedObject) desc).getName());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		Collections.sort(profileSetNames, StringComparatorUtil.getDefaultComparator());
		return (String[]) profileSetNames.toArray(new String[profileSetNames.size()]);
	}
}
