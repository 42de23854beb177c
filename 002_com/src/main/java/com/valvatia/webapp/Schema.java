package com.valvatia.webapp;

import java.util.Collection;

/**
 * Interface to the package level representation of a SDL Schema.
 */
public interface Schema extends WebAppObject {

    /**
     * Origin codes returned by getType. No constant here uses the value 2.
     */
    public final static int SCHEMA_ORIGIN_URL = 1;
    
    public final static int SCHEMA_ORIGIN_SOURCE = 3;
    
    public final static int SCHEMA_CONSTRUCTED = 4;

    /**
     * Returns the underlying com.valvatia.xml.schema.Schema, not this interface. The types share
     * a simple name, so the fully qualified name is needed.
     */
    public com.valvatia.xml.schema.Schema getSchema();
    
    /**
     * Returns the type of schema data origination.  One of:<br/>
     * (1) SCHEMA_ORIGIN_URL<br/>
     * (3) SCHEMA_ORIGIN_SOURCE<br/>
     * (4) SCHEMA_CONSTRUCTED<br/>
     * @return The type of schema origination
     */
    public int getType();
    
    /**
     * Object that contains the string representation of the origin.
     * @return The object that contains the string representation of the origin.
     */
    public Object getOriginObject();

    /**
     * Return all the child objects of data definition. 
     * @return All the child data definitions.
     */
    public Collection<DataDefinitionElement> getDataDefinitions();
    
    /**
     * Finds a specific data definition of the schema.
     * @param theName The name of the data definition to find.
     * @return The named data definition.  Null if can't find.
     */
    public DataDefinitionElement findDataDefinition(String theName);

    /**
     * Adds a container to the data model for this schema under the root.
     * @param theName The name of the container.
     * @return The newly added container;
     */
    public DataDefinitionContainer addDataDefinitionContainer(String theName);

    /**
     * Adds a leaf to the data model for this schema under the root.
     * @param theName The name of the leaf.
     * @return The newly added leaf;
     */
    public DataDefinitionLeaf addDataDefinitionLeaf(String theName);

    /** 
     * Adds an already constructed data definition under the root.
     * @param ddDataDefinition The ddDataDefinition leaf to attach
     */
    public void addDataDefinition(DataDefinitionElement ddDataDefinition);

    
    /**
     * Returns the location where this element came from(including the fragment id).
     * @return The location where this element came from(including the fragment id).
     */
    public String getImportsLoc();


}
