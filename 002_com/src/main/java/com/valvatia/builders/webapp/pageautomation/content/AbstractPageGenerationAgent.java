/*
 * Routes each page-building request to a subclass method chosen from the element's own flags. Page
 * wrappers and leaves split only on isDataEntryPage. Containers first split on display mode: mode
 * 3 goes to the table method whatever the data entry flag, mode 2 then splits on data entry, and
 * any other mode throws. Each public method returns the boolean from the chosen subclass method
 * unchanged. The design-time flag is only stored and returned here, for subclasses and callers to
 * read.
 */
package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.util.IXml;

/** A partial implementation of PageGenerationAgent.
 * 
 * Dispatches the build of page wrappers, containers and leaves to data entry,
 * display only or table specific methods that subclasses implement.
*/

public abstract class AbstractPageGenerationAgent implements PageGenerationAgent
{
	/**
	 * Defaults to false until setIsDesignTime is called; no dispatch method in this class reads
	 * it.
	 */
	private boolean bIsDesignTime = false;
  
  @Override
  public boolean isDesignTime()
  {
  	return bIsDesignTime;
  }
  
  @Override
  public void setIsDesignTime(boolean isDesignTime)
  {
  	bIsDesignTime=isDesignTime;
  }
    
	@Override
	public boolean buildPageWrapper(DataPageReference dataPageReference, IXml node)
	{
		boolean result=false;

	  // The data entry flag is read from the page reference, not from the node, so the same node
	  // can be built either way.
	  boolean dataEntry = dataPageReference.isDataEntryPage();

		if (dataEntry)
		{
			result = buildDataEntryPageWrapper(dataPageReference, node);
		}
		else
		{
			result = buildDisplayOnlyPageWrapper(dataPageReference, node);
		}

		return result;
	}

	protected abstract boolean buildDataEntryPageWrapper(DataPageReference dataPageReference, IXml node);
	
	protected abstract boolean buildDisplayOnlyPageWrapper(DataPageReference dataPageReference, IXml node);

	@Override
	public boolean buildContainerInWrapper(Container container, IXml wrapper)
	{
		boolean result=false;

		// Container display mode decides the branch; for example, mode 2 with isDataEntryPage true
		// reaches buildDataEntryInWrapper.
		int dmode = container.getDisplayMode();

		if (dmode == 3) // table
		{
			result = buildTableInWrapper(container, wrapper);
		}
		else if (dmode == 2) // panel
		{
	  		boolean dataEntry = container.isDataEntryPage();

			if (dataEntry)
			{
				result = buildDataEntryInWrapper(container, wrapper);
			}
			else
			{
				result = buildDisplayOnlyInWrapper(container, wrapper);
			}
		}
		else{
			// Any mode other than 2 or 3, such as 0 or 1, ends here, with the message text looked
			// up through Messages and the container name appended.
			throw new RuntimeException(Messages.getString("AbstractPageGenerationAgent.0") + container.getName()); 
		}

		return result;
	}

	protected abstract boolean buildTableInWrapper(Container container, IXml wrapper);

	protected abstract boolean buildDataEntryInWrapper(Container container, IXml wrapper);

	protected abstract boolean buildDisplayOnlyInWrapper(Container container, IXml wrapper);

  /**
   * Uses the same mode test as buildContainerInWrapper, so wrapper and contents for one container
   * always reach matching table, data entry or display only methods.
   */
  @Override
  public boolean buildContainerContents(Container container, IXml node)
	{
		boolean result=false;

		int dmode = container.getDisplayMode();

		if (dmode == 3) // table
		{
			result = buildTableContents(container, node);
		}
		else if (dmode == 2) // panel
		{
	  		boolean dataEntry = container.isDataEntryPage();

			if (dataEntry)
			{
				result = buildDataEntryContents(container, node);
			}
			else
			{
				result = buildDisplayOnlyContents(container, node);
			}
		}
		else{
			// The message key differs from the wrapper case, so the two failures can be told apart
			// by their text.
			throw new RuntimeException(Messages.getString("AbstractPageGenerationAgent.1") + container.getName()); 
		}

		return result;
	}

	protected abstract boolean buildTableContents(Container container, IXml node);
	protected abstract boolean buildDataEntryContents(Container container, IXml node);
	protected abstract boolean buildDisplayOnlyContents(Container container, IXml node);
  

	/**
	 * Leaves have no display mode test; only the leaf's own data entry flag chooses between the
	 * two subclass methods.
	 */
	@Override
	public boolean buildLeafInWrapper(Leaf leaf, IXml wrapper)
	{
		boolean result=false;

		boolean dataEntry = leaf.isDataEntryPage();

		if (dataEntry)
		{
			result = buildDataEntryLeafInWrapper(leaf, wrapper);
		}
		else
		{
			result = buildDisplayOnlyLeafInWrapper(leaf, wrapper);
		}

		return result;
	}

	protected abstract boolean buildDataEntryLeafInWrapper(Leaf leaf, IXml wrapper);

	protected abstract boolean buildDisplayOnlyLeafInWrapper(Leaf leaf, IXml wrapper);
}
