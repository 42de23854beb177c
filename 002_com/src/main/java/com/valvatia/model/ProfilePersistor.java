package com.valvatia.model;

import com.valvatia.generation.implementation.ProfileDataManager;
import com.valvatia.profiles.Profile;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Used to persist information about profiles
 */
public class ProfilePersistor implements Externalizable {
	
	/** the name of the profileset this model is associated with. */
	private String strProfileSetName;
	
	/** the name of the profile */
	private String strProfileName;
	
	/** the actual profile object */
	private Profile profile;
	
	/** true if this has custom profile values */
	private boolean customValues = false;
	
	/** true if this is for a runtime profile */
	private boolean isRuntime = false;

	
	/**
	 * Externalizable needs a public no-argument constructor; the fields are filled in afterwards
	 * by readExternal.
	 */
	public ProfilePersistor() {
	}
	
	public ProfilePersistor(String strProfileSetName, Profile profile,
			boolean customValues, boolean isRuntime) {
		this.strProfileSetName = strProfileSetName;
		// The profile is dereferenced here, so this constructor needs a non-null profile.
		this.strProfileName = profile.getName();
		this.profile = profile;
		this.customValues = customValues;
		this.isRuntime = isRuntime;
	}

	public ProfilePersistor(String strProfileSetName, Profile profile,
			boolean customValues) {
		this(strProfileSetName, profile, customValues, false);
	}

	/**
	 * Gets the profile associated with this persistor. If no profile is held,
	 * it is loaded through a ProfileDataManager by profile set and profile name.
	 * 
	 * @return the profile associated
	 */
	public Profile getProfile() {
		// Loaded by name only when no profile is held, as after readExternal without custom
		// values. The loaded profile is then kept.
		if (profile == null) {
			ProfileDataManager pd = new ProfileDataManager();
	
			profile = pd.getProfile(strProfileSetName, strProfileName);
		}

		return profile;
	}
	
	/** 
	 * Compares the profiles of both persistors, loading either profile first if needed.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof ProfilePersistor) {
			ProfilePersistor profilePersistor = (ProfilePersistor) obj;

			// see if there is a profile
			if (this.profile == null) {
				getProfile();
			}
			// Only the profiles are compared. The other persistor's profile is loaded first if
			// needed.
			return(this.profile.equals(profilePersistor.getProfile()));
		} else {
			return false;
		}
	}
	

	/* (non-Javadoc)
	 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
	 */
	public void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException {
		this.strProfileSetName = in.readUTF();
		this.strProfileName = in.readUTF();
		this.customValues = in.readBoolean();
		this.isRuntime = in.readBoolean();

		// The profile travels in the stream only with custom values. Otherwise it is looked up
		// later by set and profile name.
		if (customValues) {
			profile = (Profile) in.readObject();
		} else {
			profile = null;
		}
	}

	/* (non-Javadoc)
	 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		// The order must match readExternal: two names, two flags, then the profile only when
		// customValues is true.
		out.writeUTF(strProfileSetName);
		out.writeUTF(strProfileName);
		out.writeBoolean(customValues);
		out.writeBoolean(isRuntime);
		if (customValues)
			out.writeObject(profile);
	}

	public String toString() {
		return getProfile().toString();
	}

	/**
	 * @return the customValues
	 */
	public boolean hasCustomValues() {
		return customValues;
	}
 
	/**
	 * @return the isRuntime
	 */
	public boolean isRuntime() {
		return isRuntime;
	}

	/** For the persistor to set the profile */
	public void setProfile(Profile profile) {
		this.profile = profile;
	}
	

}
