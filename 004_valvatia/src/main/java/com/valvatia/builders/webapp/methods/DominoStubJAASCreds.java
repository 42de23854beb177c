/*
 * Credential holder that copies its two arguments into the inherited user ID and password fields.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.methods.adapters.credentials.CredentialBase;

public class DominoStubJAASCreds extends CredentialBase
{
	public DominoStubJAASCreds()
	{
		super();
	}

	public DominoStubJAASCreds(String u, String p)
	{
		super.userID = u;
		super.password = p;
	}

}
