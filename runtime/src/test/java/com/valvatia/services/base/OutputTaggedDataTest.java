package com.valvatia.services.base;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** URLServiceEx reads a call's status at Outputs/ServiceStatus/Status. */
public class OutputTaggedDataTest {

    @Test
    public void statusIsInTheOutputTree() {
        OutputTaggedData out = new OutputTaggedData();
        assertEquals("Success", out.getText("Outputs/ServiceStatus/Status"));
        out.getServiceStatus().setStatus(ServiceStatus.ERROR);
        assertEquals("Error", out.getText("Outputs/ServiceStatus/Status"));
    }
}
