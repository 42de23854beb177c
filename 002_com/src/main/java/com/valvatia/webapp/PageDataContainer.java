package com.valvatia.webapp;

/**
 * A page data element holding other elements.
 */
public interface PageDataContainer extends PageDataElement, DataDefinitionContainer
{
    public PageDataContainer addPDContainerChild(String name);

    public PageDataLeaf addPDLeafChild(String name);
}
