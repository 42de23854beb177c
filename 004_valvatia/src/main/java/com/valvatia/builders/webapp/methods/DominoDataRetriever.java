/*
 * Implements DataRetriever by forwarding each call to whatever view retriever the shared
 * DominoUtil returns at call time, so it holds no view state of its own.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;

public class DominoDataRetriever implements DataRetriever
{

    protected DominoUtil dominoUtil;
    
    public DominoDataRetriever( DominoUtil dominoUtil )
    {
        this.dominoUtil = dominoUtil;
    }

    public IXml getData(int startRow)
    {
        return dominoUtil.getViewRetriever().getData( startRow );
    }

    public int getFetchSize()
    {
        return dominoUtil.getViewRetriever().getFetchSize();
    }

    public int getRowCount()
    {
        return dominoUtil.getViewRetriever().getRowCount();
    }
    
    
}
