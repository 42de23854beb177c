package com.valvatia.builders.webapp.methods;

import com.valvatia.util.StringUtil;
import com.valvatia.webapp.engine.WebAppRuntimeException;

/**
 * Pool key. Server and user compare ignoring case, and password compares exactly.
 */
public class DominoSessionKey
{
	protected String	server;

	protected String	user;

	protected String	password;

	protected int		hashCode;

	public DominoSessionKey(String server, String username, String password)
	{
		super();

		if (server == null)
		{
			String message = DominoMessages.getString("DominoSessionKey_cannot_create_session_with_null_servername");
			throw new WebAppRuntimeException(message);
		}

		this.server = server;
		this.user = username;
		this.password = password;
		// The hash is computed once, so changing a field after construction leaves it stale.
		this.hashCode = _hashCode();
	}

	public boolean equals(Object otherVal)
	{
		if (otherVal == this)
		{
			return true;
		}
		DominoSessionKey other = (DominoSessionKey) otherVal;

		// account for one or both of user/password being null
		if (	// first, match servers
		this.server.equalsIgnoreCase(other.server)
		// match users (either they're both null or their values are equal)
				&& ((this.user == null && other.user == null) || (this.user != null && this.user.equalsIgnoreCase(other.user)))
				// match passwords, same rules as user matching
				&& ((this.password == null && other.password == null) || (this.password != null && this.password.equals(other.password))))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Null fields add 0, and the three string hashes are combined with bitwise OR.
	 */
	protected int _hashCode()
	{
		// If one of the fields is null, then don't hashCode() it
		int hc = (this.server == null ? 0 : foldedHash(this.server)) | (this.user == null ? 0 : foldedHash(this.user))
				| (this.password == null ? 0 : this.password.hashCode());

		return hc;
	}

	private static int foldedHash(String s)
	{
		int h = 0;
		for (int i = 0; i < s.length();)
		{
			int cp = s.codePointAt(i);
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(cp));
			i += Character.charCount(cp);
		}
		return h;
	}

	public int hashCode()
	{
		return this.hashCode;
	}

	public String getServer()
	{
		return server;
	}

	public String getUser()
	{
		return user;
	}

	public String getPassword()
	{
		return password;
	}

	public String toString()
	{
		// The password is left out of the string form.
		return StringUtil.strcat(server, " - ", user);
	}

}
