package com.valvatia.builders.webapp.psoft;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

import org.apache.commons.pool.KeyedPoolableObjectFactory;

import psft.pt8.joa.API;
import psft.pt8.joa.IPSMessage;
import psft.pt8.joa.IPSMessageCollection;
import psft.pt8.joa.ISession;

/**
 * Creates and destroys the sessions of a keyed commons-pool pool. The keys are PSSessionKey
 * objects and the pooled values are PSSessionWrapper objects.
 */
public class PSSessionFactory implements KeyedPoolableObjectFactory {
    /**
     * Validate an object before it is returned to the pool. Pooled sessions are always treated as valid.
     * @param key a PSSessionKey object holding our connection info
     * @param obj the PSSessionWrapper object to validate.
     */
    public boolean validateObject(Object key, Object obj) {
        return true;
    }

    /**
     * This is an implementation method; it does nothing.
     * @param key a PSSessionKey object holding our connection info
     * @param obj the PSSessionWrapper object to activate.
     */
    public void activateObject(Object key, Object obj) {
    }

    /**
     * This is an implementation method; it does nothing.
     * @param key a PSSessionKey object holding our connection info
     * @param obj the PSSessionWrapper object to passivate.
     */
    public void passivateObject(Object key, Object obj) {
    }

    /**
     * This method validates the server information in the PSSessionKey. Each server in the comma-delimited list is
     * checked in turn until one of them fails.
     * @param sessionKey the PSSessionKey with the server information.
     * @return a message with a description of the first error, or return null if no error.
     */
    private String validateServer(PSSessionKey sessionKey) {
        String errorMessage = null;

        // Connection string is stored in the constructed key. Get it now.
        if (sessionKey != null && sessionKey.getServer() != null) {
            String server = sessionKey.getServer().trim();

            // Empty entries between commas are skipped. Example: "//hostA:9000,hostB" checks
            // "//hostA:9000" and then "hostB".
            StringTokenizer tokenizer = new StringTokenizer(server, ",", false);
            while (errorMessage == null && tokenizer.hasMoreTokens()) {
                errorMessage = validateServer(tokenizer.nextToken());
            }
        }
        return errorMessage;
    }

    private String validateServer(String server) {
        String errorMessage = null;
        if (server != null) {
            try {
                // Check that we got a valid server name, optionally followed by :port.
                int port = -1;
                // The port is only checked for being an integer; its value is not used. Example:
                // "host:" or "host:abc" gives the port error, while "host:9000" goes on to check
                // "host".
                int separator = server.indexOf(":");
                if (separator > -1) {
                    port = Integer.parseInt(server.substring(separator + 1));
                    server = server.substring(0, separator);
                }
                // The user may have typed a // in front of the host name - trim it off.
                if (server.startsWith("//")) {
                    server = server.substring(2);
                }
                // Then try to resolve the name and get the address.
                InetAddress.getByName(server);

            }
            catch (NumberFormatException nfe) {
                // Port number was messed up
                errorMessage = PeopleSoftMessages.getString("PSSessionFactory.PortNumberNotAnInteger");
            }
            catch (UnknownHostException uhe) {
                // Host name not found.
                errorMessage = PeopleSoftMessages.getString("PSSessionFactory.HostNameNotValid");
            }
        }
        // Return our error (or null if none).
        return errorMessage;
    }

    /**
     * Make a PeopleSoft connection based on the information in the key.
     */
    public Object makeObject(Object key) {
        // Cast it down to its proper type.
        PSSessionKey sessionKey = (PSSessionKey) key;

        // Validate the server information before trying to connect.
        String propertyError = validateServer(sessionKey);
        // The server list is checked before a session is created, so a bad list throws without
        // opening a connection.
        if (propertyError != null) {
            throw new RuntimeException(propertyError);
        }

        // Create a session, with no debug flag and no trace parameters
        ISession session = API.createSession(false, 0);

        // try to connect with the server and credentials from the key.
        if (!session.connect(1L, sessionKey.getServer(), sessionKey.getUser(),
                sessionKey.getPassword(), null)) {
            // Report the available messages from the session.
            throw new RuntimeException(getMessages(session));
        }

        // This holds our PeopleSoft session together with the key it was made for.
        PSSessionWrapper psSession = new PSSessionWrapper(session, sessionKey);

        // This is our object, return it out.
        return psSession;
    }

    /**
     * Destroy the server object by disconnecting its session.
     */
    public void destroyObject(Object key, Object obj) {
        // Cast it down to its proper type.
        PSSessionWrapper sessionWrapper = (PSSessionWrapper) obj;

        // A null wrapper or a wrapper without a session is ignored.
        ISession session = sessionWrapper == null ? null : sessionWrapper.getSession();

        if (session != null) {
            session.disconnect();
        }
    }

    /**
     * Collects the messages of the session into one string and clears them from the session.
     */
    protected String getMessages(ISession session) {
        // Each message is followed by one line separator, and null entries are skipped. The
        // messages are deleted afterwards, so a second call returns an empty string unless new
        // messages arrive.
        final String NL = System.getProperty("line.separator");

        StringBuffer messages = new StringBuffer();
        IPSMessageCollection messageCollection = session.getPSMessages();

        // gather the messages up into the string.
        for (int i = 0; i < messageCollection.getCount(); i++) {
            IPSMessage message = messageCollection.item(i);
            if (message != null) {
                messages.append(message.getText());
                messages.append(NL);
            }
        }

        // After we have gathered them up, delete them from the list.
        messageCollection.deleteAll();

        // All done.
        return messages.toString();
    }
}
