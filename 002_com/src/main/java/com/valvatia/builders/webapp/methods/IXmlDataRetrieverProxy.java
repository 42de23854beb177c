package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;
import com.valvatia.util.IXmlProxy;

import java.io.Serializable;

/**
 * IXml proxy that delegates data retrieval to a DataRetriever.
 */
public class IXmlDataRetrieverProxy extends IXmlProxy
	implements DataRetriever, Serializable
{
	protected DataRetriever retriever;
	protected IXml fullData = null; //the data retrieved if getChildren is called
	
	public IXmlDataRetrieverProxy(DataRetriever retriever)
	{
		this.retriever = retriever;
		
	}

	/**
	 * Overrides IXmlProxy implementation to return all rows from the retriever.
	 */
	@Override
	protected IXml getIXml() {
		// Rows are fetched once and cached; later calls return the same merged document.
		if(fullData != null)
			return fullData;
				
		IXml chunk = null;
		
		int startingRow = 0, chunkSize;
		
		// Fetching stops on a null or empty chunk. For example, chunks of 50, 50 and 0 rows
		// request start rows 0, 50 and 100.
		while ( (chunk=getData(startingRow)) != null ) {
			if(fullData == null) {
				fullData = chunk;
			} else {
				// The first chunk becomes the container, and later chunks' content is copied into
				// it.
				fullData.copyContent(chunk);
			}
			
			//an empty chunk marks the end of the data
			chunkSize = chunk.getChildren().size();
			if(chunkSize == 0) break;
			else startingRow += chunkSize;
		}
				
		return fullData;
	}
	
	
	/* --- Implement the DataRetriever interface --- */

	@Override
	public IXml getData(int startRow)
	{
		return retriever.getData(startRow);
	}
	
	@Override
	public int getFetchSize()
	{
		return retriever.getFetchSize();
	}

	@Override
	public int getRowCount()
	{
		return retriever.getRowCount();
	}
}
