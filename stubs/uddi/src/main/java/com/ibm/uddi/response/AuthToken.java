// Stand-in for the UDDI client API (never fetched): the members its callers use, kept in memory.
package com.ibm.uddi.response;

/** The token a publisher gets at login and hands with each save request. */
public class AuthToken {
	private String authInfo;

	public AuthToken(String authInfo) {
		this.authInfo = authInfo;
	}

	public String getAuthInfoString() {
		return authInfo;
	}
}
