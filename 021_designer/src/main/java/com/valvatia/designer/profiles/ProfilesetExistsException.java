/*
 * Checked exception that carries the name of a profile set that already exists;
 * ProfileSetContext.saveAs declares it.
 */
package com.valvatia.designer.profiles;

public class ProfilesetExistsException extends Exception {
	private String profilesetName; 
	
	public ProfilesetExistsException() {
		super();
	}
	public ProfilesetExistsException(String profilesetName) {
		super();
		this.setProfilesetName(profilesetName);
	}

	public String getProfilesetName() {
		return profilesetName;
	}

	public void setProfilesetName(String string) {
		profilesetName = string;
	}

}
