/*
 * Registers a user PS and an EMPLOYEE component on the CIServer at localhost:9000. It then calls
 * PSSessionFactory.makeObject with PSSessionKey values holding host and port, user and password. A
 * working key yields a PSSessionWrapper that keeps the key and an open session. Refused
 * credentials and a non-numeric port each come back as a RuntimeException whose message is
 * checked.
 */
package com.valvatia.builders.webapp.psoft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.psoft.CIServer;

/** Opening and refusing PeopleSoft sessions through the pool factory. */
public class PeopleSoftSessionTest {

    @BeforeClass
    public static void server() {
        CIServer.get("localhost:9000").addUser("PS", "secret").define("EMPLOYEE").key("EMPLID", 1, "Employee ID");
    }

    @Test
    public void makeObjectConnectsWithTheKeysCredentials() throws Exception {
        PSSessionKey key = new PSSessionKey("localhost:9000", "PS", "secret");
        // makeObject returns Object; the cast shows the factory builds PSSessionWrapper values.
        PSSessionWrapper wrapper = (PSSessionWrapper) new PSSessionFactory().makeObject(key);
        assertEquals(key, wrapper.getKey());
        assertNotNull(wrapper.getSession().getComponent("EMPLOYEE"));
    }

    @Test
    public void keysThatDifferOnlyInServerAndUserCaseHashAlike() {
        PSSessionKey key = new PSSessionKey("localhost:9000", "PS", "secret");
        // Only server and user change case, and equal keys must also hash alike, as the
        // equals/hashCode contract requires.
        PSSessionKey other = new PSSessionKey("LOCALHOST:9000", "ps", "secret");
        assertEquals(key, other);
        assertEquals(key.hashCode(), other.hashCode());
    }

    @Test
    public void refusedLogonThrowsTheServersMessages() {
        try {
            new PSSessionFactory().makeObject(new PSSessionKey("localhost:9000", "PS", "wrong"));
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Invalid user ID or password"));
        }
    }

    @Test
    public void portThatIsNoNumberIsRefusedBeforeConnecting() {
        try {
            // The text after the colon is the port; "ps" cannot be parsed as an integer, and the
            // message is fixed.
            new PSSessionFactory().makeObject(new PSSessionKey("localhost:ps", "PS", "secret"));
            fail();
        } catch (RuntimeException e) {
            assertEquals("The PeopleSoft port number is not an integer.", e.getMessage());
        }
    }
}
