/*
 * Checks that OutputTaggedData exposes its service status as text in its own tree, and that
 * ServiceDefinition setters replace what they held rather than add to it.
 */
package com.valvatia.services.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** URLServiceEx reads a call's status at Outputs/ServiceStatus/Status. */
public class OutputTaggedDataTest {

    @Test
    public void statusIsInTheOutputTree() {
        OutputTaggedData out = new OutputTaggedData();
        // A new OutputTaggedData reads Success before any status has been set.
        assertEquals("Success", out.getText("Outputs/ServiceStatus/Status"));
        // Setting ERROR through getServiceStatus shows up at the same path, so the status object
        // and the tree share their state.
        out.getServiceStatus().setStatus(ServiceStatus.ERROR);
        assertEquals("Error", out.getText("Outputs/ServiceStatus/Status"));
    }

    /** A service definition's roles and parameters, set again, replace the ones it held. */
    @Test
    public void serviceDefinitionReplacesRolesAndParameters() {
        ServiceDefinition def = new ServiceDefinition();
        def.setRoles(new String[] { "admin" });
        def.setRoles(new String[] { "support" });
        assertArrayEquals(new String[] { "support" }, def.getRoles());
        // Each pass builds a new ServiceParameters tree; reading A as 2 afterwards shows that the
        // second tree replaced the first.
        for (String value : new String[] { "1", "2" }) {
            TaggedData parameters = new TaggedData("ServiceParameters", false);
            parameters.addElementWithText("A", value);
            def.setServiceParameters(parameters);
        }
        assertEquals("2", def.getServiceParameters().getChildText("A"));
    }
}
