package com.valvatia.webapp;

import java.util.Map;

/**
 * Represents definition information about a service operation parameter
 */
public interface ServiceParameter {

    // CHECKSTYLE_OFF: JavadocVariable
    
    // Values of the 'direction' attribute of an operation parameter
    public final static int INPUT = 0;
    /**
     * Direction codes for getDirection and setDirection: INPUT is 0, OUTPUT is 1, IN_OUT is 2.
     */
    public final static int OUTPUT = 1;
    public final static int IN_OUT = 2;
    
    // CHECKSTYLE_ON: JavadocVariable

    String getName();

    void setName(String name);

    /**
     * Descriptions are stored per locale string, and getDescriptionsMap returns them keyed the
     * same way.
     */
    String getDescription(String locale);

    void setDescription(String locale, String description);

    Map<String, String> getDescriptionsMap();

    int getDirection();

    void setDirection(int direction);

    String getVariableName();

    void setVariableName(String variableName);

}
