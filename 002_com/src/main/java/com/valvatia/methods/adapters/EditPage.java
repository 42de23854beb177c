/*
 * Builds an XML list of edit-form entries from profile sets and later stores the submitted form
 * values back into web-app data. getEntries chooses the profile sets from the portlet info in
 * request attributes, or from the source model's profile set names when there is no portlet info
 * and not configure mode. Explicit sets give one Select entry each, and value sets give one entry
 * per profile definition entry. Every emitted entry is recorded in mapOfEntries, so processInputs
 * only sees inputs if getEntries ran earlier on the same instance. Saved values are keyed
 * "set:entry" under CUSTOM_DATA_PARM and prefill the next call.
 */
package com.valvatia.methods.adapters;

import com.valvatia.builders.webapp.adapters.PortletInfo;
import com.valvatia.factory.model.SourceModel;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileDef;
import com.valvatia.profiles.ProfileDefEntry;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileSetStorageManager;
import com.valvatia.profiles.ProfileValue;
import com.valvatia.util.IXml;
import com.valvatia.util.MapOfLists;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.RequestInputs;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.WebAppData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class EditPage 
{
    public static String MODEL_NAME_PARM = "valvatia.model.name";
	public static String CUSTOM_DATA_PARM = "valvatia.custom.edit.data";
	public static String EXPLICIT_PROFILE_SETS_ENTRY_NAME = "_explicit_profile";
	public static final String PORTLET_INFO_PARM = "valvatia.portletInfo";
	public static final String PORTLET_CONFIGURE_MODE_PARM = "valvatia.portletConfigureMode";
	public static final String PORTLET_INFO_VAR_NAME = "_gen_portlet_info";
	
	/**
	 * Static, so this one storage manager is shared by every instance.
	 */
	protected static ProfileSetStorageManager profileStorage = new ProfileSetStorageManager();

	/**
	 * Maps each profile set name (or the explicit-set marker) to the entry names emitted for it;
	 * getEntries rebuilds it and processInputs reads it.
	 */
	protected MapOfLists mapOfEntries = null;

	protected Collection explicitProfileSets = new ArrayList();
	protected Collection valueProfileSets = new ArrayList();

	protected String modelName = null;

	public IXml getEntries(WebAppAccess webAppAccess)
	{
		// Reset on each call so sets and entries from an earlier call on this instance don't carry
		// over.
		explicitProfileSets = new ArrayList();
		valueProfileSets = new ArrayList();
		mapOfEntries = new MapOfLists();
			
	    setModelName(webAppAccess);
		
		PortletInfo portletInfo = getPortletInfo(webAppAccess);
		
		boolean isConfigureMode = isConfigureMode(webAppAccess);
		
		if (portletInfo != null)
		{
			if (!isConfigureMode)
			{
				// In normal mode both lists are appended to; edit-defaults mode adds its sets on
				// top of the edit sets.
				Collection editValues = portletInfo.getRemappedProfileSets();
				if(editValues != null) valueProfileSets.addAll(editValues);
				
				Collection editNames = portletInfo.getExplicitProfileSets();
				if(editNames != null) explicitProfileSets.addAll(editNames);
				
				if (isEditDefaultsMode(webAppAccess))
				{
					Collection editDefaultsValues = portletInfo.getRemappedEditDefaultsProfileSets();
					if(editDefaultsValues != null) valueProfileSets.addAll(editDefaultsValues);
		
					Collection editDefaultsNames = portletInfo.getExplicitEditDefaultsProfileSets();
					if(editDefaultsNames != null) explicitProfileSets.addAll(editDefaultsNames);
				}				
			}
			else
			{
				// Configure mode replaces both lists outright with the configure sets instead of
				// appending.
				valueProfileSets = portletInfo.getRemappedConfigureProfileSets();
				explicitProfileSets = portletInfo.getExplicitConfigureProfileSets();				
			}		
		}		
		
//--------------- Construct an XML tree to represent the result.
		IXml entries = XmlUtil.create("entries");
		
		// With no portlet info, the model's own profile sets become the explicit sets and no value
		// sets are shown; with no portlet info but configure mode, both lists stay empty and so
		// does the result.
		if(portletInfo == null && !isConfigureMode)
		{
			SourceModelManager modelManager = SourceModelManager.getManager();
			SourceModel sourceModel = modelManager.load(modelName);		
				
			explicitProfileSets = new ArrayList();
			Iterator i = sourceModel.getProfileSetNames().iterator();
			while (i.hasNext())
			{
				String profileSetName = (String) i.next();
				ProfileSet ps = profileStorage.getProfileSet(profileSetName);
				explicitProfileSets.add(ps);
			}			
		}
//--------------- Consult WebAppData to read in any previous inputs for these parameters.
		
		WebAppData webAppData = webAppAccess.getWebAppData();
		
		// Holds the map saved by processInputs on an earlier submit; null before the first one.
		Map profileData = (Map) webAppData.get(CUSTOM_DATA_PARM);
		
		addExplicitProfileSetEntries(profileData, entries, explicitProfileSets);
		addValueProfileSetEntries(profileData, entries, valueProfileSets);
		
		return entries; 
	}

	protected void setModelName(WebAppAccess webAppAccess)
	{
	    // The model name is required; a missing attribute throws, and the cleaned-up ID is what
	    // load receives further down.
	    modelName = (String) webAppAccess.getHttpServletRequest().getAttribute(MODEL_NAME_PARM);
	    if (modelName == null)
	    {
	        throw new RuntimeException(Messages.getString("EditPage.0"));   //$NON-NLS-1$
	    }
	    modelName = SourceModelManager.cleanUpModelID(modelName);
	}
		
	protected PortletInfo getPortletInfo(WebAppAccess webAppAccess)
	{
//		PortletInfo is read from the request attribute
		PortletInfo portletInfo = (PortletInfo) webAppAccess.getHttpServletRequest().getAttribute(PORTLET_INFO_PARM);
		
		return portletInfo;
	}
	
	protected boolean isConfigureMode(WebAppAccess webAppAccess)
	{
		// Only the attribute's presence matters, not its value.
		return (webAppAccess.getHttpServletRequest().getAttribute(PORTLET_CONFIGURE_MODE_PARM) != null);
	}
	
	protected boolean isEditDefaultsMode(WebAppAccess webAppAccess)
	{
		return (webAppAccess.getHttpServletRequest().getAttribute("valvatia.portletEditDefaultsMode") != null);
	}
	
	
	protected void addExplicitProfileSetEntries(Map profileData, IXml entries, Collection explicitProfileSets)
	{
		Iterator i = explicitProfileSets.iterator();
		while (i.hasNext())
		{
			// Only the name is taken from the listed set; the set is then reloaded from storage to
			// read its profiles.
			ProfileSet ps = (ProfileSet) i.next();
			String profileSetName = ps.getName();			
			ps = profileStorage.getProfileSet(profileSetName);
			String inputValue = null;
		
			// The contains check keeps one record per set even if the same set is listed twice.
			if (!mapOfEntries.contains(EXPLICIT_PROFILE_SETS_ENTRY_NAME, profileSetName))
			{
			    mapOfEntries.put(EXPLICIT_PROFILE_SETS_ENTRY_NAME, profileSetName);
			}
			
			if (profileData != null)
			{
				// For set "a.b" the key is "_explicit_profile:a.b", matching the key processInputs
				// writes.
				inputValue = (String) profileData.get(EXPLICIT_PROFILE_SETS_ENTRY_NAME + ":" + profileSetName); //$NON-NLS-1$
			}
			
			if (inputValue == null)
			{
				// With no saved choice, the select starts on "Default".
				inputValue = "Default"; //$NON-NLS-1$
			}
			
			IXml entry = entries.addChildElement("entry");
			
			// For set "a.b" the input name is "_explicit_profile_a.b", since only dots in the
			// first argument are replaced.
			entry.addChildWithText("name", getInputName(EXPLICIT_PROFILE_SETS_ENTRY_NAME, profileSetName)); //$NON-NLS-1$
			entry.addChildWithText("prompt", ps.getName() + " profile"); //$NON-NLS-1$ //$NON-NLS-2$
			entry.addChildWithText("value", inputValue); //$NON-NLS-1$
			entry.addChildWithText("uitype", "Select"); //$NON-NLS-1$ //$NON-NLS-2$
			
			
			// Extra data is the profile names joined by commas, with no trailing comma.
			StringBuffer extra = new StringBuffer();
			
			Iterator iProfiles = ps.getProfiles();
			while (iProfiles.hasNext())
			{
				Profile profile = (Profile) iProfiles.next();				
				extra.append(profile.getName());
				if (iProfiles.hasNext())
				{
					extra.append(","); //$NON-NLS-1$
				}
			}
			entry.addChildWithText("extradata", extra.toString()); //$NON-NLS-1$			
		}
	}

	protected void addValueProfileSetEntries(Map profileData, IXml entries, Collection valueProfileSets)
	{
		Iterator i = valueProfileSets.iterator();
		while(i.hasNext())
		{
			ProfileSet ps = (ProfileSet) i.next();
			String profileSetName = ps.getName();
			addValueProfileEntries(profileData, profileSetName, entries); 
		}
	}
	
	protected void addValueProfileEntries(Map profileData, String profileSetName, IXml entries)
	{
//		The ProfileSet that we'll actually use is the Default profile in the set.
		ProfileSet profileSet = profileStorage.getProfileSet(profileSetName, "Default"); //$NON-NLS-1$
		// Entries come from the definition of the set loaded with its "Default" profile.
		ProfileDef profileDef = profileSet.getProfileDef();
		Iterator profileEntries = profileDef.getEntries();
		while (profileEntries.hasNext())
		{
			ProfileDefEntry profileDefEntry = (ProfileDefEntry) profileEntries.next();
			String profileEntryName = profileDefEntry.getName();
			
			if (!mapOfEntries.contains(profileSetName, profileEntryName))
			{
			    mapOfEntries.put(profileSetName, profileEntryName);
			}
			
			String prompt = profileDefEntry.getUIPrompt();
			// A prompt left as the literal "Prompt" is replaced by the entry name.
			if (prompt.equals("Prompt")) //$NON-NLS-1$
			{
				prompt = profileEntryName;
			}
			String inputName = getInputName(profileSetName, profileEntryName);
//			Get any existing values for this parm from the WebAppData.
			String inputValue = null;
			if (profileData != null)
			{
				inputValue = (String) profileData.get(profileSetName + ":" + profileEntryName); //$NON-NLS-1$
			}
			
//			If there is no existing value for this parm, use the value from the default profile.			
			if (inputValue == null)
			{			
				 // Falls back to the default profile's value, or an empty string if it has none.
				 Profile profile = profileSet.getDefaultProfile();
				 ProfileValue profileValue = profile.getValue(profileEntryName);
	             if (profileValue != null)
	             {
	                 inputValue = profileValue.getData();
	             }
	             else
	             {
	                 inputValue = ""; //$NON-NLS-1$
	             }
			}

			String uiType = profileDefEntry.getUIType();
			
			String extraData = profileDefEntry.getUIExtraData();
			
			// A TextInput entry with no extra data gets "50" as its extra data.
			if ("TextInput".equals(uiType) && (extraData == null || extraData.length() == 0))
			{
				extraData = "50";
			}
			
			IXml entry = entries.addChildElement("entry");
			
			entry.addChildWithText("name", inputName); //$NON-NLS-1$
			entry.addChildWithText("prompt", prompt); //$NON-NLS-1$
			entry.addChildWithText("value", inputValue); //$NON-NLS-1$
			entry.addChildWithText("uitype", uiType);		 //$NON-NLS-1$
			entry.addChildWithText("extradata", extraData);
		}
	}
	
	public void processInputs(WebAppAccess webAppAccess)
	{
		RequestInputs requestInputs = webAppAccess.getRequestInputs();

		// Hashtable rejects null values, so a missing input is stored as an empty string below.
		Map profileData = new Hashtable();

		Iterator profileSetNames = mapOfEntries.getKeys();
		
		while (profileSetNames.hasNext())
		{
			String profileSetName = (String) profileSetNames.next();
			Iterator profileEntryNames = mapOfEntries.get(profileSetName);
			
			while (profileEntryNames.hasNext())
			{
				String profileEntryName = (String) profileEntryNames.next();
				String inputName = getInputName(profileSetName, profileEntryName);
				
				String value = requestInputs.getInputValue(inputName);
				if (value != null)
				{
					profileData.put(profileSetName + ":" + profileEntryName, value); //$NON-NLS-1$
				}
				else
				{
					// Storing "" rather than skipping means the next getEntries shows an empty
					// field instead of the default profile value, because the saved value is
					// non-null.
					profileData.put(profileSetName + ":" + profileEntryName, ""); //$NON-NLS-1$
				}
			}			
		}

		WebAppData webAppData = webAppAccess.getWebAppData();

		// The map is only saved if at least one entry was recorded; otherwise any earlier saved
		// data stays.
		if (profileData.size() > 0)
		{
			webAppData.put(CUSTOM_DATA_PARM, profileData);
		}		
	}
	
	/**
	 * Examples: ("com.x", "name") gives "com_x_name"; ("com.x", null) gives "com_x"; ("", "name")
	 * gives "name". Dots in the entry name are kept as they are.
	 */
	protected static String getInputName(String profileSetName, String profileEntryName)
	{
		String name = null;
		if (profileSetName.length() > 0 )
		{
			name = profileSetName.replace('.', '_');
		
			if (profileEntryName != null && profileEntryName.length() > 0)
			{
				name = name + "_" + profileEntryName; //$NON-NLS-1$
			}			
		}
		else
		{
			name = profileEntryName;
		}
		return name;	
	}
}
