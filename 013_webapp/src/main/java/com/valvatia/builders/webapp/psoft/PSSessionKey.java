/*
 * Identifies a PeopleSoft session by server, user and password, and is the key PSSessionPool uses
 * to borrow and return PSSessionWrapper objects. Server and user compare ignoring case, while the
 * password compares exactly. The hash is computed once in the constructor, so the fields must not
 * change after construction.
 */
package com.valvatia.builders.webapp.psoft;

public class PSSessionKey
{
	protected String server;
	protected String user;
	protected String password;
	protected int hashCode;
	
	public PSSessionKey(String server, String username, String password) {
		this.server = server;
		this.user = username;
		this.password = password;
		hashCode = _hashCode();
	}
	
	public boolean equals(Object otherVal) {
		if (otherVal == this)
			return true;
		
		PSSessionKey other = (PSSessionKey)otherVal;
		
		if (!server.equalsIgnoreCase(other.server))
			return false;
		
		if (user == null ? other.user != null : !user.equalsIgnoreCase(other.user))
			return false;
		
		if (password == null ? other.password != null : !password.equals(other.password))
			return false;
		
		return true;
	}
	
	protected int _hashCode() {
		int hc = (server == null ? 0 : foldedHash(server)) |
			(user == null ? 0 : foldedHash(user)) |
			(password == null ? 0 : password.hashCode());
		
		return hc;
	}
	
	public int hashCode() {
		return hashCode;
	}	
	
	private static int foldedHash(String s) {
		int h = 0;
		for (int i = 0; i < s.length(); ) {
			int cp = s.codePointAt(i);
			// Folding each code point to upper case and then to lower case makes names that differ
			// only in case, such as SRV and srv, hash alike, which matches the case-insensitive
			// equals.
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(cp));
			i += Character.charCount(cp);
		}
		return h;
	}
	
	public String getServer() {
		return server;
	}	

	public String getUser() {
		return user;
	}
	
	public String getPassword() {
		return password;
	}
}
