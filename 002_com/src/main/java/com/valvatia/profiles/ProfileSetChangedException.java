package com.valvatia.profiles;

import java.util.List;

/**
 * If the ProfileSet being saved has changed, then this Exception is thrown
 * to let the caller know, and provide further information
 *
 *
 */
public class ProfileSetChangedException extends Exception {
	/**
	 * The values are kept exactly as passed. The changed-profile list is stored by reference, not
	 * copied.
	 */
	private long lastModifiedRead;
	private long lastModified;
	private String strModifiedBy;
	private List changedProfiles;
	private boolean structureChanged;
	
	/**
	 * Constructor 
	 */
	public ProfileSetChangedException(String message, long lastModifiedRead, long lastModified,
										String modifiedBy, List changedProfiles) {
		super(message);
		this.lastModifiedRead = lastModifiedRead;
		this.lastModified = lastModified;
		this.strModifiedBy = modifiedBy;
		this.changedProfiles = changedProfiles;
	}
	
	public long getlastModifiedRead() {
		return lastModifiedRead;
	}
	
	public long getlastModified() {
		return lastModified;
	}
	
	/**
	 * Also tells whether the structure (the profile definition) of the set changed.
	 */
	public ProfileSetChangedException(String message, long lastModifiedRead, long lastModified,
										String modifiedBy, List changedProfiles, boolean structureChanged) {
		this(message, lastModifiedRead, lastModified, modifiedBy, changedProfiles);
		this.structureChanged = structureChanged;
	}

	public boolean isStructureChanged() {
		return structureChanged;
	}

	public String getModifiedBy() {
		return strModifiedBy;
	}

	public List getChangedProfiles() {
		return this.changedProfiles;
	}

}
