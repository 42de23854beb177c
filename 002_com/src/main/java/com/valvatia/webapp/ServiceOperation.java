package com.valvatia.webapp;

import java.util.Iterator;

/**
 * Represents information about a service operation (the equivalent of a method in an object model)
 */
public interface ServiceOperation {

    /**
     * Return the name of the operation
     */
    String getName();

    /**
     * Set the name of the operation
     */
    void setName(String name);

    /**
     * Return a description of the operation
     */
    String getDescription();

    /**
     * Set the description of this method
     */
    void setDescription(String description);

    /**
     * Return the name of the java method that is executed when this operation is run
     */
    String getExecutionMethodName();

    /**
     * Set the name of the java method that is executed when this operation is run at runtime
     */
    void setExecutionMethodName(String name);

    /**
     * Add a new parameter (attribute) to this service operation
     * 
     * @param name
     *            Name of the attribute to add
     * @param type
     *            Type of this attribute
     * @param direction
     *            INPUT, OUTPUT or IN_OUT depending on the expected direction of param flow
     */
    ServiceParameter addParameter(String name, String type, int direction);

    /**
     * Return the object definition for the parameter with the specified name
     */
    ServiceParameter getParameter(String name);

    /**
     * Return all of the parameters of this operation
     */
    Iterator<ServiceParameter> getParameters();

    /**
     * Return all the properties for this service operation. Returns an Iterator over the keys of the
     * map.
     */
    Iterator<String> getProperties();

    /**
     * Return the value of a specific property. Null if no key is not found.
     */
    Object getProperty(String name);

    /**
     * Set the value of a specific property.
     */
    void putProperty(String key, Object property);

    /**
     * Return whether this operation belongs to a stateful service offering
     */
    boolean isStateful();
    
    /**
     * Sets the flag read back by isStateful.
     */
    void setStateful(boolean stateful);

}
