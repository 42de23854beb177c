package com.valvatia.methods.adapters.credentials;

import com.valvatia.webapp.WebAppAccess;

/** Credential is an interface represeting the minimum Credential for access to a backend service.
 *  It contains a UserID/Password pair of Strings.  Each implementing class will define the
 *  retrieval of this information a different way.
 */
public interface Credential {

	
	/**
	 * getUserID is the String that identifies the user
	 */
	public String getUserID(WebAppAccess webAppAccess);
	/**
	 * getPassword is the String that authenticates the credential
	 */
	public String getPassword(WebAppAccess webAppAccess);
	
	/**
	 * checks an instance of Credential to determine whether or not access is valid.  This is relative to what we want to do with the
	 * credential.
	 * @param context
	 * @return boolean that indicates valid credential (true) or not (false)
	 */
	public boolean doesCredentialExist(WebAppAccess context);
	
}
