/*
 * Exposes a Domino view as a flat list of rows. The constructor either runs a full-text search on
 * the view or clears any earlier search, then takes all remaining entries and stores their count.
 * Rows are read by jumping to a start entry and then stepping forward through that same
 * collection.
 */
package com.valvatia.builders.webapp.methods;

import java.util.Vector;

import lotus.domino.NotesException;
import lotus.domino.View;
import lotus.domino.ViewEntry;
import lotus.domino.ViewEntryCollection;

public class DominoFullViewRetriever extends DominoViewRetriever
{

	private ViewEntryCollection viewEntryCollection;
	private String fullTextSearch;
	protected int rowCount;
	
	public DominoFullViewRetriever( DominoUtil dominoUtil, View dominoView, String fullTextSearch ) throws NotesException
	{
		super( dominoUtil, dominoView );
		this.fullTextSearch = fullTextSearch;
		if( fullTextSearch != null )
		{
			dominoView.FTSearch( fullTextSearch );
		}
		else
		{
		    dominoView.clear();
		}
		viewEntryCollection = dominoView.getAllEntries();
		rowCount = viewEntryCollection.getCount();
	}
	
	/**
	 * Initialize the ViewNav and return the first entry
	 */
	protected ViewEntry initViewNavigation(int startRow) throws NotesException
	{
		// Collection positions start at 1, so startRow 0 fetches entry 1; getNextEntryInternal
		// then steps on from this entry.
		return viewEntryCollection.getNthEntry( startRow + 1 );
	}

	public int getRowCount()
	{
		return rowCount;	
	}

	protected ViewEntry getNextEntryInternal() throws NotesException
	{
		return viewEntryCollection.getNextEntry();
	}

	/**
	 * Needed to add recycle objects
	 * @param recycleObjects
	 */
	public void addRecycleObjects(Vector recycleObjects)
	{
		if( viewEntryCollection != null )
			recycleObjects.add(viewEntryCollection);
	}
	
	
}
