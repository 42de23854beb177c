/*
 * Pages through a Domino view and builds an XML result with one row element for each entry.
 * Subclasses decide where navigation starts, how many rows exist and how to step forward. getData
 * keeps one entry of lookahead in nextEntry: initViewNavigation must return the first entry,
 * getNextEntryInternal each following one, and null ends the walk.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;

import java.util.Vector;

import lotus.domino.NotesException;
import lotus.domino.View;
import lotus.domino.ViewEntry;

public abstract class DominoViewRetriever implements DataRetriever
{
	private View		view;

	private ViewEntry	nextEntry;

	private String		hostServer;

	/**
	 * Page size used by getData(startRow).
	 */
	private static int	FETCH_SIZE	= 50;

	/**
	 * Row cap used by the no-argument getData.
	 */
	protected static int MAX_ROWS = 100000;
	
	protected DominoUtil dominoUtil;

	protected DominoViewRetriever(DominoUtil dominoUtil, View view) throws NotesException
	{
		super();
		this.hostServer = dominoUtil.getHostServer();
		this.dominoUtil = dominoUtil;
		this.view = view;
	}

	public IXml getData()
	{
		return getData(0, MAX_ROWS);
	}

	/**
	 * The page is clipped at the end of the view. With 120 rows and startRow 100, 50 + 100 >= 120,
	 * so count becomes 120 - 100 = 20.
	 */
	public IXml getData(int startRow)
	{

		int count = FETCH_SIZE;
		if (count + startRow >= getRowCount())
		{
			count = getRowCount() - startRow;
		}

		return getData(startRow, count);
	}

	public int getFetchSize()
	{
		return FETCH_SIZE;
	}

	public abstract int getRowCount();

	public IXml getData(int startRow, int count)
	{
		IXml results = XmlUtil.create(dominoUtil.getViewTopElementName());
		try
		{
			// Resets the lookahead on every call, so each getData starts fresh at startRow
			// whatever earlier calls did.
			nextEntry = initViewNavigation(startRow);

			// Stops at count rows or when the lookahead runs out, whichever comes first.
			for (int i = 0; i < count && hasNext(); i++)
			{
				ViewEntry entry = getNextEntry();
				addRow(results, entry);
			}
		}
		catch (NotesException e)
		{
			throw new WrappedException(e);
		}
		return results;
	}

	protected abstract ViewEntry initViewNavigation(int startRow) throws NotesException;

	protected ViewEntry getNextEntryInternal() throws NotesException
	{
		return null;
	}

	public abstract void addRecycleObjects(Vector objects);

	public boolean hasNext()
	{
		return nextEntry != null;
	}

	/**
	 * Returns the current lookahead entry and fetches the next one in its place.
	 */
	public ViewEntry getNextEntry() throws NotesException
	{
		ViewEntry entry = nextEntry;
		nextEntry = getNextEntryInternal();
		return entry;
	}

	protected DominoUtil getDominoUtil()
	{
		return dominoUtil;
	}

	protected String getDocumentURL(String unid)
	{
		// http://server/db/0/unid
		String url = StringUtil.strcat("http://", hostServer, "/", StringUtil.replace(dominoUtil.getDatabaseFilePath(), "\\", "/"), "/0/", unid);
		return url;
	}

	@SuppressWarnings("unchecked")
	protected void addRow(IXml results, ViewEntry entry) throws NotesException
	{
		Vector values = entry.getColumnValues();
		IXml row = results.addChildElement(dominoUtil.getViewRowElementName());
		String unid = entry.getUniversalID();
		row.addChildWithText("UNID", unid);
		// Only document entries get a URL, and only when it is not switched off. All other entries
		// are marked IsDocumentRow false.
		if (entry.isDocument())
		{
			if (! dominoUtil.getOmitUrlColumn())
			{
				String url = getDocumentURL(unid);
				row.addChildWithText("URL", url);
			}
			row.setAttribute("IsDocumentRow", "true");
		}
		else
		{
			row.setAttribute("IsDocumentRow", "false");
		}

		// Column index i ties each value to its name and its formatting in dominoUtil. Columns
		// with no name, and null values, add no child element.
		for (int i = 0; i < values.size(); i++)
		{
			String name = dominoUtil.getColumnName(i);
			if (name != null)
			{
				Object value = values.get(i);
				if (value != null)
				{
					String formattedValue = dominoUtil.formatValue(i, value);
					row.addChildWithText(name, formattedValue);
				}
			}
		}
	}
}
