/*
 * Holds one ProfilePersistor per profile set name and resolves names of the form "set:entry" to
 * profile values. Features marked profiled receive these values. Values flagged runtime resolve to
 * a "${Profile/set/entry}" placeholder instead of their data. getName, getUniqueKey and
 * getVerboseProfileData describe only non-runtime sets. The unique key is replaced by an Adler32
 * checksum when it grows too long, with collisions tracked in a static map shared by every
 * instance. An optional ProfileMapper supplies an alternative entry name when the direct lookup
 * finds nothing.
 */
package com.valvatia.model;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileException;
import com.valvatia.profiles.ProfileMapper;
import com.valvatia.profiles.ProfileValue;
import com.valvatia.services.base.TaggedData;
import com.valvatia.services.base.TreeWalker;
import com.valvatia.util.IXml;
import com.valvatia.util.MapOfLists;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.Adler32;
import java.util.zip.Checksum;

public class ProfileDataSet implements IProfileData,Serializable
{
	/**
	 * Keyed by profile set name; adding a set under an existing name replaces its persistor.
	 */
	private Hashtable<String, ProfilePersistor> profiles = new Hashtable<String,ProfilePersistor>();
	private String explicitProfiles = null;
	private ProfileMapper profileMapper = null;
	/**
	 * Maps each checksum string issued by getUniqueKey to the full key it stands for; access is
	 * synchronized on this map.
	 */
	private static Map<String,String> keys = new Hashtable<String,String>();
	
	public static final String MAX_KEY_LENGHT_PROPERTY_NAME = "valvatia.profiles.maxKeyLength";

	/**
	 * A value of -1 means the configured limit has not been read yet; getMaxKeyLength loads it
	 * once.
	 */
	private static int maxKeyLength = -1; 

	public ProfileDataSet()
	{
	}
	public ProfileDataSet(ProfileMapper profileMapper)
	{
		this.profileMapper = profileMapper;
	}	
	public void addProfile(String strProfileSetName, Profile profile, boolean customValues, boolean isRuntime)
	{
		ProfilePersistor profilePersistor = new ProfilePersistor(strProfileSetName, profile, customValues, isRuntime);
		profiles.put(strProfileSetName, profilePersistor);
	}
	public void addProfile(String strProfileSetName, Profile profile, boolean customValues) 
	{
		addProfile(strProfileSetName, profile, customValues, false);
	}
	/**
	 * False for a set name that has no persistor.
	 */
	public boolean hasCustomValues(String profileSetName)
	{
		boolean hasCustomValues = false;
		ProfilePersistor profilePersistor = profiles.get(profileSetName);
		if (profilePersistor != null)
			hasCustomValues = profilePersistor.hasCustomValues();
		return hasCustomValues;
	}
	@Override
	public String getMappedEntryName(String profileSetEntryName)
	{
		if (profileMapper != null)
		{
			profileSetEntryName = profileMapper.getEntryName(profileSetEntryName);
		}
		return profileSetEntryName;
	}
	/**
	 * A name without ':' fails with ProfileException before any mapping is tried. A missing set or
	 * entry triggers one retry with the mapped name, then a RuntimeException. A runtime value
	 * yields a placeholder built from the original name, so "Region:Color" gives
	 * "${Profile/Region/Color}" even if only the mapped name matched.
	 */
	public String getProfileValue(String strName) throws ProfileException
	{
		String result = null;
		ProfileValue profileValue = getProfileValueObject(strName);
		if(null == profileValue)
		{
			// Retry with the name translated by the ProfileMapper
			// 
			String mappedName = getMappedEntryName(strName);
			profileValue = getProfileValueObject(mappedName);
			if(null == profileValue)
			{
				String extStrPattern = Messages.getString("ProfileDataSet.1"); //$NON-NLS-1$
				String extStrMessage = StringUtil.printf(extStrPattern, strName);
				throw new RuntimeException(extStrMessage);
			}
		}
			
		if(profileValue.isRuntime())
			result = getRuntimeValueCode(strName);
		else
			result  =profileValue.getData();
		return result;
	}
	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof ProfileDataSet)
		{
			ProfileDataSet dataSet = (ProfileDataSet) obj;
			return profiles.equals(dataSet.profiles);
		}
		return false;
	}
	@Override
	public boolean equals(Object obj, MapOfLists entryData)
	{
		if (obj instanceof ProfileDataSet)
		{
			ProfileDataSet dataSet = (ProfileDataSet) obj;
			for (Iterator profileSetNames = entryData.getKeys() ; profileSetNames.hasNext() ;)
			{	
				String profileSetName = (String) profileSetNames.next();
				ProfilePersistor profilePersistor1 = profiles.get(profileSetName);
				ProfilePersistor profilePersistor2 = dataSet.profiles.get(profileSetName);
				if (profilePersistor1 == null || profilePersistor2 == null)
					return false;
				for (Iterator entryNames = entryData.get(profileSetName) ; entryNames.hasNext() ;)
				{	
					String entryName = (String) entryNames.next();
					Profile profile1 = profilePersistor1.getProfile();
					Profile profile2 = profilePersistor2.getProfile();
					
					ProfileValue profileValue1 = profile1.getValue(entryName);
					ProfileValue profileValue2 = profile2.getValue(entryName);
					
					if((null == profileValue1) && (null == profileValue2))
						continue;  // to next entryName
					if((null == profileValue1) || (null == profileValue2))
						return false;  // one is null, other isn't
					
					if (!profileValue1.isRuntime()) // runtime values are not compared
					{
						String value1 = profileValue1.getData();
						String value2 = profileValue2.getData();
						
						if (value1 == null ^ value2 == null)
							return false;
						if(value1 != null && !value1.equals(value2))
							return false;
					}
				}
			}
			return true;
		}
		return false;
	}
	@Override
	public String toString()
	{
		return profiles.toString();
	}
	// The name lists each non-runtime profile set with the name of its profile.
	//
	@Override
	public String getName()
	{
		// With sets "Region" on profile "East" and "Lang" on "en", the result reads
		// "Region:East,Lang:en" in the Hashtable's enumeration order.
		StringBuffer buffer = new StringBuffer();
		for (Enumeration<String> enumeration = profiles.keys();enumeration.hasMoreElements();)
		{
			String profileSetName = enumeration.nextElement();
			ProfilePersistor profilePersistor = profiles.get(profileSetName);
			if (!profilePersistor.isRuntime())
			{
				if (buffer.length() != 0)
					buffer.append(',');
				buffer.append(profileSetName);
				buffer.append(":");
				buffer.append(profilePersistor.getProfile().getName());
			}
		}
		return buffer.toString();
	}
	// The key is built from the profile names of the non-runtime profile sets.
	// Profile sets with custom values contribute a checksum of their values instead.
	// Keys longer than the maximum key length are replaced by a checksum.
	//
	@Override
	public String getUniqueKey()
	{
		StringBuffer buffer = new StringBuffer();
		for (Enumeration<String> enumeration = profiles.keys();enumeration.hasMoreElements();)
		{
			String profileSetName = enumeration.nextElement();
			ProfilePersistor profilePersistor = profiles.get(profileSetName);
			if (!profilePersistor.isRuntime())
			{
				if (buffer.length() != 0)
					buffer.append('_');
				if (profilePersistor.hasCustomValues())
				{
					Profile profile = profilePersistor.getProfile();
					buffer.append(getCustomValueKey(profile));
				}
				else
					buffer.append(profilePersistor.getProfile().getName());
			}
		}
		String key = buffer.toString();
		// Example: with the default limit of 70, an 80-character key becomes the decimal Adler32
		// value of its bytes. If that checksum is already registered for a different key, the
		// value is incremented and retried, with a warning each time, until it is free or maps to
		// this same key. The chosen number is then registered.
		if(key.length() > getMaxKeyLength())
		{
			long value = getChecksum(key);
			String checksum = Long.toString(value);
			synchronized(keys)
			{
			String existingKey = keys.get(checksum);
			while((existingKey != null) && !existingKey.equals(key)) 
			{
				LogEvent.writeLogEntry(Severity.WARNING, Component.PROFILING, "ProfileDataSet.getUniqueKey() (checksum=="+checksum+") && (\""+existingKey+"\"!=\""+key+"\")"); //$NON-NLS-1$ //$NON-NLS-2$
				// try another key
				value++;
				checksum = Long.toString(value);
				existingKey = keys.get(checksum);
			}
			if(!keys.containsKey(checksum))
			{
				keys.put(checksum, key);
			}
			}
			key = checksum;
		}
		return key;
	}
	/**
	 * Concatenates the non-null data of every value in iteration order, without names or
	 * separators, and returns the decimal checksum of that string.
	 */
	private String getCustomValueKey(Profile profile)
	{
		StringBuffer buffer = new StringBuffer(""); //$NON-NLS-1$
		for(Iterator iterator = profile.getValues(); iterator.hasNext();)
		{
			ProfileValue value = (ProfileValue) iterator.next();
			String data = value.getData();
			if (data != null)
			{
				buffer.append(data);
			}
		}
		long value = getChecksum(buffer.toString());
		return Long.toString(value);
	}
	private long getChecksum(String data)
	{
		// String.getBytes() uses the platform default charset, so non-ASCII data can give
		// different checksums under different default encodings.
		byte[] dataBytes = data.getBytes();
		// Adler32 checksum of the data
		Checksum checksum = new Adler32();
		checksum.update(dataBytes,0, dataBytes.length);
		return checksum.getValue();
	}
	/**
	 * Returns tdFeature itself when it is null, has no FeatureInputs child, or its "profiled"
	 * attribute is not exactly "true". Otherwise it fills the copy from clone(true), not the
	 * passed object. Each walked element with a non-empty "profile" attribute gets its text
	 * replaced by the resolved value.
	 */
	@Override
	public  TaggedData updateFeature(TaggedData tdFeature)
	{
		// If the feature is not profiled, return it unchanged.
		// Otherwise, fill every element with a profile attribute
		// from the profile data set.
		if( tdFeature != null )
		{
			TaggedData featureInputs = tdFeature.getChild("FeatureInputs"); //$NON-NLS-1$
			if(null == featureInputs)
				return tdFeature;
			String profiled = featureInputs.getAttribute("profiled"); //$NON-NLS-1$
			if((profiled == null) || !profiled.equals("true")) //$NON-NLS-1$
				return tdFeature; //profiled="false"

			tdFeature = tdFeature.clone(true);

			TreeWalker treeWalker = new TreeWalker(tdFeature);
			TaggedData element = treeWalker.getNext();

			try 
			{
				for (; element != null; element = treeWalker.getNext()) 
				{
					String strName = element.getAttribute("profile"); //$NON-NLS-1$
					if((null != strName) && (strName.length() > 0))
					{
						String value = this.getProfileValue(strName);
						element.setText(value);
					}
				} 
			} 
			catch (ProfileException ex) 
			{
				// A ProfileException ends the walk at that element, so the partly filled copy is
				// returned. The RuntimeException for an unresolvable name is not caught here.
				LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL,ex.getMessage());
			}
		}
		return tdFeature;
	}
	@Override
	public boolean isFeatureEnabled(TaggedData tdFeature)
	{
		String strEnabled ,featureEnabled;
		boolean enabled;

		strEnabled = tdFeature.getExactElementText("FeatureInputs/Enabled"); //$NON-NLS-1$

		if ( strEnabled == null )
		{
			// Fall back to the enabled attribute; enabled unless it is "false"
			featureEnabled = tdFeature.getAttribute( "enabled" ); //$NON-NLS-1$
            enabled = (null == featureEnabled) || !"false".equals(featureEnabled); //$NON-NLS-1$
		}
		else
			enabled = !(strEnabled.equalsIgnoreCase("false")); //$NON-NLS-1$
        
		return enabled;
	}
	@Override
	public String getString(String entryName)
	{
		String result;
		try
		{
			result = getProfileValue(entryName);
		}
		catch (Exception ex)
		{
			result = null;
			LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, ex.getMessage());
		}
		return result;
	}
	@Override
	public IXml getXml(String entryName)
	{
		IXml result = null;
		String strValue = getString(entryName);
		if (strValue != null && strValue.length() != 0)
		{
			if (strValue.indexOf('<') != -1)
			{
				try
				{
					result = XmlUtil.parseXml(strValue);
				}
				catch (Exception ex)
				{
					String extStrPattern = Messages.getString("ProfileDataSet.2"); //$NON-NLS-1$
					String extStrMessage = StringUtil.printf(extStrPattern, entryName);
					LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.MODEL, extStrMessage, ex);
				}
			}
			else
			{
				result = XmlUtil.create(strValue);
				result.setText(strValue);
			}
		}
		return result;
	}
	@Override
	public String getExplicitProfiles()
	{
		return explicitProfiles;
	}
	public void setExplicitProfiles(String explicitProfiles)
	{
		this.explicitProfiles = explicitProfiles;
	}
	/**
	 * Does nothing for a set name that was never added; it only replaces the profile of an
	 * existing persistor.
	 */
	public void updateProfile(String profileSetName, Profile profile)
	{
		ProfilePersistor profilePersistor = profiles.get(profileSetName);  
		if (profilePersistor != null)
		{
			profilePersistor.setProfile(profile);
		}
	}
	@Override
	public Profile getProfile(String profileSetName)
	{
		ProfilePersistor profilePersistor = profiles.get(profileSetName);  
		if (profilePersistor == null)
			return null;
		return profilePersistor.getProfile();
	}
	/**
	 * Splits at the first colon, so "A:B:C" looks up entry "B:C" in set "A". Null is returned when
	 * the set is unknown, its profile is null, or the entry is missing.
	 */
	private ProfileValue getProfileValueObject(String strName) throws ProfileException
	{
		int index = strName.indexOf(':');
		if(-1 == index)
		{
			String extStrPattern = Messages.getString("ProfileDataSet.0"); //$NON-NLS-1$
			String extStrMessage = StringUtil.printf(extStrPattern, strName);
			throw new ProfileException(extStrMessage);
		}
		String profileSetName = strName.substring(0, index);
		ProfilePersistor profilePersistor = profiles.get(profileSetName);  
		if(null == profilePersistor)
			return null;
		Profile profile = profilePersistor.getProfile();
		if(profile == null)
			return null;
		String ValueName = strName.substring(index + 1);
		return profile.getValue(ValueName);
	}
	/**
	 * Returns null for a name without ':'; getProfileValue reaches this only after
	 * getProfileValueObject has checked for one.
	 */
	private static String getRuntimeValueCode(String name)
	{
		String result = null;
		int index = name.indexOf(':');
		if (index != -1)
		{
			String profileSetName = name.substring(0, index);
			String entry = name.substring(index + 1);
			result = getRuntimeValueCode(profileSetName, entry);
		}
		return result;
	}
	private static String getRuntimeValueCode(String profileSetName, String entryName)
	{
		return "${Profile/" + profileSetName + "/" + entryName + "}"; //$NON-NLS-1$ //$NON-NLS-2$
	}
	/**
	 * Reads "valvatia.profiles.maxKeyLength" once, defaulting to 70, under a lock on the runtime
	 * class, and re-checks inside the lock so concurrent first calls load it once.
	 */
	public int  getMaxKeyLength()
	{
		if(maxKeyLength < 0)
		{
			synchronized(getClass())
			{
				if(maxKeyLength < 0)
				{
					maxKeyLength = BSConfig.getPropertyInt(MAX_KEY_LENGHT_PROPERTY_NAME, 70); 
				}
			}
		}
		return maxKeyLength;
	}
	
	private String getVerboseCustomValues(Profile profile)
	{
		StringBuffer buffer = new StringBuffer();
		for(Iterator iterator = profile.getValues(); iterator.hasNext();)
		{
			ProfileValue value = (ProfileValue) iterator.next();
			if (buffer.length() == 0)
				buffer.append("\n   {\"customValues\": [\n");
			String data = value.getData();
			if (data != null)
			{
				data = StringUtil.replace(data, "*/", "*\\/");
				buffer.append("    {\"");
				buffer.append(value.getName());
				buffer.append("\" : \"");
				buffer.append(data);
				buffer.append("\"}\n");
			}
		}
		if (buffer.length() > 0)
			buffer.append("   ]}\n");
		return buffer.toString();
	}
	
	@Override
	public String getVerboseProfileData()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("\n {\n");
		for (Enumeration<String> enumeration = profiles.keys(); enumeration.hasMoreElements();)
		{
			String profileSetName = enumeration.nextElement();
			ProfilePersistor profilePersistor = profiles.get(profileSetName);
			if (!profilePersistor.isRuntime())
			{
				buffer.append("  { ").append(profileSetName).append(" : ");
				if (profilePersistor.hasCustomValues())
				{
					Profile profile = profilePersistor.getProfile();
					buffer.append(getVerboseCustomValues(profile));
				}
				else
					buffer.append(profilePersistor.getProfile().getName());
				buffer.append("  }\n");
			}
		}
		buffer.append(" }");
		
		return buffer.toString();
	}

}
