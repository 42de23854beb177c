package com.valvatia.builders.webapp.client.methods;

import com.valvatia.builders.webapp.methods.DataRetriever;
import com.valvatia.builders.webapp.methods.PagingAssistant;
import com.valvatia.util.StringUtil;

/**
 * Paging assistant that tells the client action dispatcher which paging variables changed, so the
 * client receives them. Each setter reads the old value before calling the superclass and notifies
 * only when the value actually changed.
 */
public class ClientPagingAssistant extends PagingAssistant
{
  
	private static final long serialVersionUID = 1321494533940930893L;

	public ClientPagingAssistant() {}

	/***
     * Creates a paging assistant that uses the given data retriever.
     * 
     * @param dataRetriever the retriever used to load pages
     */
	public ClientPagingAssistant(DataRetriever dataRetriever)
    {
        super(dataRetriever);
    }

    /***
     * Resets the paging assistant via the superclass, then notifies
     * the client that the paging data and metadata variables changed.
     */
    protected void reset()
    {
    	// Unlike the setters, reset notifies both variables without comparing old and new values.
    	super.reset();
    	
    	// ensure client knows that paging data var and metadata var are changed as well.
    	notifyPagingDataVarChanged();
    	notifyPagingMetadataVarChanged();
    }

    /***
     * Set the current displayed page number.
     * <P>
     *
     * If the current page changes, notifyPagingDataVarChanged() and
     * notifyPagingMetadataVarChanged() are called to notify the client so
     * the paging variables get serialized.
     * 
     * @param pg The page number to make the current page. 1 based.
     */
	public void setCurrentPage(int pg)
	{
		// The page is read before the superclass call. If the superclass leaves it unchanged, no
		// notification is sent, e.g. setting page 3 while already on page 3.
		int originalPage = getCurrentPage();
    	super.setCurrentPage(pg);
    	if (getCurrentPage() != originalPage)
    	{
    		notifyPagingDataVarChanged();
    		notifyPagingMetadataVarChanged();
    	}
	}

	/***
     * Sets row size per page.
     * <P>
     * 
     * If the row size value changes, then notifyPagingDataVarChanged() and notifyPagingMetadataVarChanged()
     * are called to notify the client the paging data var and metadata var have changed.
     * 
     * @param rows Number of rows per page
     */
	public void setRowsPerPage(int rows) 
	{
		int originalRowsPerPage = getRowsPerPage();
    	super.setRowsPerPage(rows);
    	// Same rule for the row count: an unchanged value sends no notification.
    	if (getRowsPerPage() != originalRowsPerPage)
    	{
    		notifyPagingDataVarChanged();
    		notifyPagingMetadataVarChanged();
    	}
	}
	
    /***
     * Advances to the next page.  
     * <P>
     *
     * notifyPagingDataVarChanged() and notifyPagingMetadataVarChanged() will be called if the
     * current page number has changed.
     * 
     */
    public void nextPage()
    {
		int originalPage = getCurrentPage();
    	super.nextPage();
    	if (getCurrentPage() != originalPage)
    	{
    		notifyPagingDataVarChanged();
    		notifyPagingMetadataVarChanged();
    	}
    }

    /***
     * Moves to the previous page.  
     * <P>
     *
     * If the current page changes, then the notifyPagingDataVarChanged() and notifyPagingMetadataVarChanged()
     * methods are called to notify the client the corresponding variables should be updated.
     */
    public void previousPage()
    {
		int originalPage = getCurrentPage();
    	super.previousPage();
    	if (getCurrentPage() != originalPage)
    	{
    		notifyPagingDataVarChanged();
    		notifyPagingMetadataVarChanged();
    	}
    }

    /***
     * Moves to the first page.
     * <P>
     *
     * If the current page changes, then the notifyPagingDataVarChanged() and notifyPagingMetadataVarChanged()
     * methods are called to notify the client the corresponding variables should be updated.
     */
    public void firstPage()
    {
		int originalPage = getCurrentPage();
    	super.firstPage();
    	if (getCurrentPage() != originalPage)
    	{
    		notifyPagingDataVarChanged();
    		notifyPagingMetadataVarChanged();
    	}
    }

    /***
     * Moves to the last page.
     * <P>
     *
     * If the current page changes, then the notifyPagingDataVarChanged() and notifyPagingMetadataVarChanged()
     * methods are called to notify the client the corresponding variables should be updated.
     */
    public void lastPage()
    {
		int originalPage = getCurrentPage();
		super.lastPage();
    	if (getCurrentPage() != originalPage)
    	{
    		notifyPagingDataVarChanged();
    		notifyPagingMetadataVarChanged();
    	}
    }
    
    /** Sets the format of the range of currently displayed rows.
     * <P/>
     * If the range format value changes, the notifyPagingDataVarChanged() and
     * notifyPagingMetadataVarChanged() methods are called to notify
     * the client the paging data variable and metadata variable have changed.
     *
     * @param fmt format for the range of currently displaying rows. i.e. 
     * '{0} - {1} of {2}' "Currently displaying rows {0} through {1} of {2}"
     */
    public void setRangeFormat(String fmt)
    {
    	String originalFormat = getRangeFormat();
    	super.setRangeFormat(fmt);
    	// Compared with StringUtil.equals rather than !=, because a reference comparison would not
    	// detect an equal string passed in again.
    	if (!StringUtil.equals(getRangeFormat(), originalFormat))
    	{
    		notifyPagingDataVarChanged();
    		notifyPagingMetadataVarChanged();
    	}
    }
	    
    /** Called by paging methods when the paging data changes. Tells the
     * client action dispatcher that the paging data variable has changed.
     */
    private void notifyPagingDataVarChanged()
    {
    	// The name comes from this assistant's name, e.g. "orders" gives "ordersData".
    	String dataVariableName = this.name + "Data";
		getWebAppAccess().callMethod("ClientActionDispatcher.addChangedVariable", dataVariableName);
    }
	
    /** If paging metadata changes, this is called to inform the client so the metadata variable
     * is serialized.
     */
	private void notifyPagingMetadataVarChanged()
    {
    	// e.g. "orders" gives "ordersClientPagingMetadata".
    	String metadataVariableName = this.name + "ClientPagingMetadata";
    	getWebAppAccess().callMethod("ClientActionDispatcher.addChangedVariable", metadataVariableName);
    }
}
