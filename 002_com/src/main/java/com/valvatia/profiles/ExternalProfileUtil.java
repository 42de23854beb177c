package com.valvatia.profiles;

import com.valvatia.util.AbstractDataSet;
import com.valvatia.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * This class handles the code for storying the profile information from the user.
 * 
 * 
 */
public class ExternalProfileUtil {
	
	public static final String EXPLICIT_PROFILE_PREFIX = "_explicit_profile:";
	public static final String DATA_PREFIX = "bpf.";
	public static final String CUSTOM_DATA_PARM = "valvatia.custom.edit.data";
	
	protected ProfileSetStorageManager profileStorage = null;
	
	public ExternalProfileUtil(ProfileSetStorageManager manager) {
		profileStorage = manager;
	}
	
	private static final Map emptyMap = new HashMap();
	
	public static Map getProfileData(AbstractDataSet dataset) {
		// This shared empty map is returned when the dataset has no attributes, so callers must
		// not modify the result.
		Map profileData = emptyMap;
		
		Iterator attributeNames = dataset.getAttributeNames();
		if (attributeNames.hasNext()) {
			profileData = new HashMap();
			while (attributeNames.hasNext()) {         
				String name = (String) attributeNames.next();
				if (name.startsWith(DATA_PREFIX)) {
					String attrValue = (String) dataset.getAttribute(name);
					// The prefix is stripped, so "bpf.Sales:Region" becomes "Sales:Region". Null
					// values are dropped.
					name = name.substring(DATA_PREFIX.length());
					
					if (attrValue != null) {
						profileData.put(name, attrValue);
					}
				}
			}
		}
		
		return profileData;
	}
	
	public static void updateDataSet(AbstractDataSet dataset, Map profileData) {
		Iterator itr = profileData.keySet().iterator();
		while (itr.hasNext()) {
			String name = (String) itr.next();
			String value = (String) profileData.get(name);
			// The prefix is added back before storing. The dataset is stored once, after all
			// values are set.
			name = StringUtil.strcat(DATA_PREFIX, name);
			dataset.setAttribute(name, value);
		}
		
		// save the stuff
		dataset.store();
	}
	
	/**
	 * Build up the profile data from what was stored in the dataset
	 */
	public String buildProfileData(HttpServletRequest request, AbstractDataSet dataset, String modelName, String profileName) {
		Map profileData = new HashMap();
		
		buildProfileSetMap(dataset, profileData);
		
		// With any data, the name is rebuilt from the explicit entries only. Otherwise the session
		// map is removed so stale values do not remain.
		if (profileData.size() > 0) {
			request.getSession().setAttribute("valvatia.profiles.custome.value.map", profileData);
			profileName = buildExplicitProfileName(profileData);
		} else {
			request.getSession().removeAttribute("valvatia.profiles.custome.value.map");
		}
		
		return profileName;
	}
	
	public void buildProfileSetMap(AbstractDataSet dataset, Map profileData) {
		if (dataset == null)
			return;
		
		// first try to get the value from the data set
		 Iterator attributeNames = dataset.getAttributeNames();
		 while (attributeNames.hasNext()) {         
			 String name = (String) attributeNames.next();
             if (name.startsWith(DATA_PREFIX)) {
                 String attrName = name.substring(DATA_PREFIX.length());
			     String attrValue = (String) dataset.getAttribute(name);
			     
			     addProfileValue(profileData, attrName, attrValue);
             }
         }
	}
	
	public String buildExplicitProfileName(Map profileData) {
		StringBuffer explicitName = new StringBuffer();
		
		Iterator itr = profileData.keySet().iterator();
		while (itr.hasNext()) {
			String name = (String) itr.next();

			// processer explicit profiles
			if (name.startsWith(EXPLICIT_PROFILE_PREFIX)) {
				if (explicitName.length() > 0)
					explicitName.append('$');
					
				// get the name of the profile
				String value = (String) profileData.get(name);
				name = name.substring(EXPLICIT_PROFILE_PREFIX.length());
				// For example, "_explicit_profile:Region"→"West" and
				// "_explicit_profile:Tier"→"Gold" give "Region!West$Tier!Gold". The order follows
				// HashMap iteration.
				explicitName.append(name + '!' + value);
			}
		}
		
		return explicitName.toString();
	}
	
	private void addProfileValue(Map profileData, String name, String attrValue) {
		if (name == null)
			return;

		// see if this is an explicit profile.
		if (name.startsWith(EXPLICIT_PROFILE_PREFIX)) {
			if (attrValue != null) {
				// get the actual data
				String profileName = attrValue;
				if (profileName != null) {
                    profileData.put(name, profileName);
				}
			}
		}

		// custom profile value
		else {
			// get the name of the profileset and name of the profile value
			int index = name.indexOf(':');
			if (index != -1) {
				String profileSetName = name.substring(0, index);
				String entryName = name.substring(index + 1);				
				
				// The map holds ProfileSet objects under set names, next to explicit-profile
				// strings.
				ProfileSet profileSet = (ProfileSet) profileData.get(profileSetName);
				
				// get the profileset information for this entry and store it in the profile data
				if (profileSet == null) {
					// gets the profileset
					profileSet = profileStorage.getProfileSet(profileSetName, "Default");

					// Each set is loaded once per call and reused for its later entries.
					if (profileSet != null) {
						// store it into the collection
						profileData.put(profileSetName, profileSet);

						// make sure to calculate its values
						profileSet.calculateProfileValues();
					}
				}

				// only do this is it is not null
				// we are always dealing with default profiles here
				if (profileSet != null) {
					// now we have the profileset
					Profile profile = profileSet.getProfile("Default");
					
					// if there is no default profile create one
					if (profile == null) {
						// Values are recalculated after adding the profile so it reflects the set.
						profile = new Profile("Default");
						profileSet.addProfile(profile);
						
						// we have a new profile calculate the values again
						profileSet.calculateProfileValues();
					}

					// set the value onto the profile.
					if (attrValue == null)
						attrValue = "null";
					
					// now we have the profile
					ProfileValue profileValue = profile.getValue(entryName);
					// An existing value is overwritten; otherwise a new value is added.
					if (profileValue == null) {
						profileValue = new ProfileValue(entryName, attrValue);
						profile.addValue(profileValue);
					} else {
						profileValue.setData(attrValue);
					}
				}
			}
		}
	}

}
