/*
 * Creates and destroys PeopleSoft sessions for PSSessionPool, which also calls makeObject and
 * destroyObject directly for unpooled sessions. makeObject checks the key's server string,
 * connects a new ISession with the key's credentials, and wraps it with the key and a creation
 * time. Activation and passivation do nothing, validation accepts every session, and destroy
 * disconnects the wrapped session.
 */
package com.valvatia.builders.webapp.psoft;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ResourceBundle;

import org.apache.commons.pool.KeyedPoolableObjectFactory;

import psft.pt8.joa.API;
import psft.pt8.joa.IPSMessage;
import psft.pt8.joa.IPSMessageCollection;
import psft.pt8.joa.ISession;

public class PSSessionFactory implements KeyedPoolableObjectFactory
{
	private static final String BUNDLE_NAME = "com.valvatia.builders.webapp.psoft.package"; //$NON-NLS-1$
    private static final ResourceBundle resourceBundle = ResourceBundle.getBundle(BUNDLE_NAME);

	public void activateObject(Object key, Object psSession) {
	}

	public void passivateObject(Object key, Object psSession) {
	}

	public boolean validateObject(Object key, Object psSession) 
	{
		// Validation always reports true, so testOnBorrow and testOnReturn never reject a session.
		boolean sessionValid = true;
		return sessionValid;
	}
	
	private String validateServer(PSSessionKey key)
	{
		String errorMessage = null;
		if (key != null && key.getServer() != null)
		{
			try
			{
				String server = key.getServer().trim();
				int port = -1;
				// A server such as host1:9000 is split into host1 and port 9000. A non-numeric
				// port such as host1:abc gives the port message, an unresolvable host gives the
				// host-name message, and a null key or server returns null.
				int separator = server.indexOf(":");
		        if (separator > -1)
		        {
		            port = Integer.parseInt(server.substring(separator+1));
		            server = server.substring(0, separator);
		        }
		        InetAddress.getByName(server);
			}
			catch (NumberFormatException nfe)
			{
				errorMessage = resourceBundle.getString("PSSessionFactory.PortNumberNotAnInteger"); //$NON-NLS-1$
			}
			catch (UnknownHostException uhe)
			{
				errorMessage = resourceBundle.getString("PSSessionFactory.HostNameNotValid"); //$NON-NLS-1$
			}
		}
		return errorMessage;
	}

	public Object makeObject(Object key)
	{
		PSSessionKey sessionKey = (PSSessionKey)key;
		String propertyError = validateServer(sessionKey);
		if (propertyError != null)
		{
	    	throw new RuntimeException(propertyError);
		}

		ISession psSession;
		psSession = API.createSession(false, 0);
		if (!psSession.connect(1,sessionKey.getServer(), sessionKey.getUser(), sessionKey.getPassword(), null))
		{
	    	// A failed connect is reported with the session's messages joined into the exception
	    	// text.
	    	throw new RuntimeException(getMessages(psSession));
		}
		PSSessionWrapper session = new PSSessionWrapper(psSession, sessionKey);
		return session;
	}

	public void destroyObject(Object key, Object value) {
		PSSessionWrapper psSession = (PSSessionWrapper)value;
		// The key is ignored and a null wrapper is accepted; PSSessionPool passes a null key here.
		ISession session = psSession == null ? null : psSession.getSession();
		if (session != null) {
			session.disconnect();
		}
	}
	
	protected String getMessages(ISession session)
	{
	    String NL = System.getProperty("line.separator"); //$NON-NLS-1$
		StringBuffer messages = new StringBuffer();
		IPSMessageCollection messageCollection = session.getPSMessages();
		for (int i = 0 ; i < messageCollection.getCount() ; i++)
		{
			IPSMessage message = messageCollection.item(i);
			if (message != null)
			{
	            messages.append(message.getText());
	            messages.append(NL);
			}
		}
		// Each non-null message text is followed by a line separator, and the collection is
		// cleared so the same messages are not reported twice; an empty collection yields an empty
		// string.
		messageCollection.deleteAll();
		return messages.toString();
	}
	
}
