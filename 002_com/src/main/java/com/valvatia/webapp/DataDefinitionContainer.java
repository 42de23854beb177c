package com.valvatia.webapp;

import java.util.List;

/**
 * A data definition node that holds child nodes, either leaves or further containers.
 */
public interface DataDefinitionContainer extends DataDefinitionElement {
    
    /**
     * This method adds a leaf node to the container. 
     * @param name
     * @return Return the DDLeaf object that was just created.
     */
    public DataDefinitionLeaf addDDLeafChild(String name);
    
    /**
     * This method adds a container node to the container.
     * @param name
     * @return Return the DDContainer just created.
     */
    public DataDefinitionContainer addDDContainerChild(String name);
    /**
     * this is a more polymorphic version of the addDDLeafChild or addDDContainerChild methods.
     * @param leaf
     */
    public void addChild(DataDefinitionElement leaf);

    public void removeChild(DataDefinitionElement leaf);
    
    public List<DataDefinitionElement> getChildren();
    public String getDataPagingPageSize();
    /**
     * The page size is kept as a String and is not parsed here.
     */
    public void setDataPagingPageSize(String pageSize);
}
