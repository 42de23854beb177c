package com.valvatia.builders.webapp.methods;

import com.valvatia.util.WrappedException;

import java.util.Vector;

import lotus.domino.NotesException;
import lotus.domino.View;
import lotus.domino.ViewEntry;
import lotus.domino.ViewNavigator;

public class DominoCategoryViewRetriever extends DominoViewRetriever
{

    private String category;
    private boolean includeDocumentRows;
    private boolean includeCategoryRows;		    
    private boolean includeTotalRows;		    
    private ViewNavigator viewNavigator;
    
	public DominoCategoryViewRetriever(DominoUtil dominoUtil, View dominoView, String category,
            boolean includeDocumentRows, boolean includeCategoryRows, boolean includeTotalRows) throws NotesException
    {
        super( dominoUtil, dominoView );
        this.includeDocumentRows = includeDocumentRows;
        this.includeCategoryRows = includeCategoryRows;
        this.includeTotalRows = includeTotalRows;
        this.category = category;
        dominoView.clear();

        if( category == null )
            viewNavigator = dominoView.createViewNav();
        else
            viewNavigator = dominoView.createViewNavFromCategory( category );
    }

    /**
     * Counts the valid rows by walking the whole view
     */
    public int getRowCount()
    {
        int rowCount = 0;
        try
        {
            if (initViewNavigation(0) != null)
            {
                // The first row is valid don't do a getNext
                rowCount = 1;            
                while( getNextEntryInternal() != null )
                {
                    rowCount++;
                }            
            }
        }
        catch( NotesException e )
        {
            throw new WrappedException( e );
        }
        return rowCount;
    }

    /**
     * Initialize the ViewNavigation
     */
    protected ViewEntry initViewNavigation(int startRow) throws NotesException
    {
        return getNextValidEntry( viewNavigator.getNth(startRow + 1) );
    }

    protected ViewEntry getNextEntryInternal() throws NotesException
    {
        return getNextValidEntry( viewNavigator.getNext() );
    }

    /**
     * @return Returns the first valid entry starting at the given one, or null if there is none
     */
    protected ViewEntry getNextValidEntry(ViewEntry entry) throws NotesException
    {
        while( entry != null && !isValidEntry(entry) )
        {
            entry = viewNavigator.getNext();
        }        
        return entry;
    }

    /**
     * @return Returns true if the viewEntry is valid (if it should be returned as a row)
     */
    private boolean isValidEntry(ViewEntry entry) throws NotesException
    {
        // Rows of any other kind are shown by default
        boolean showRow = true;
        if( entry.isCategory() )
        {
            showRow = includeCategoryRows;
        }
        else if( entry.isTotal() )
        {
            showRow = includeTotalRows;
        }
        else if( entry.isDocument() )
        {
            showRow = includeDocumentRows;
        }                
        return showRow;    
    }
        
    /**
     * Needed to add recycle objects
     * @param recycleObjects
     */
    public void addRecycleObjects(Vector recycleObjects)
    {
        if( viewNavigator != null )
            recycleObjects.add(viewNavigator);
    }
    
}
