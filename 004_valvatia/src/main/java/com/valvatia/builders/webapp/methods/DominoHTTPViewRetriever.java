/*
 * Reads a Domino view over HTTP instead of through the Notes object API. The constructor sends one
 * ReadViewEntries request and keeps the returned entry elements as the full row list. getData
 * copies a slice of that list into a new XML element, one row per entry, holding the UNID, an
 * optional URL and the mapped column values.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.util.HTTPRequest;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;

import java.net.URL;
import java.util.List;
import java.util.Vector;

import lotus.domino.NotesException;
import lotus.domino.View;
import lotus.domino.ViewEntry;

public class DominoHTTPViewRetriever extends DominoViewRetriever
{
	protected int rowCount;
	protected IXml data;
	protected List rows;
	protected int currentRow;
	
	public DominoHTTPViewRetriever( DominoUtil dominoUtil, View dominoView )	throws NotesException
	{
		super( dominoUtil, dominoView );
	    HTTPRequest req = new HTTPRequest();
	    String viewName = dominoView.getUniversalID();
	    String urlstr = StringUtil.strcat( "http://", dominoUtil.getHostServer(), "/", StringUtil.replace( dominoView.getParent().getFilePath(), "\\", "/" ), "/", viewName , "?ReadViewEntries&ExpandView&Count=6000", "&PreFormat" );
	    
	    String ltpaToken = dominoUtil.getLtpaToken();
	    // A non-empty LTPA token takes precedence; the user name and password are set only when
	    // there is no token and a user name exists, otherwise the request carries no
	    // authentication.
	    if( ltpaToken != null && ltpaToken.length() > 0 )
        {
	        req.addCookie( StringUtil.strcat( "LtpaToken=", ltpaToken ) );
        }
        else if( dominoUtil.getUserName() != null )
        {
	        req.setUsername( dominoUtil.getUserName() );
	        req.setPassword( dominoUtil.getPassword() );
        }
        try
        {
           URL url = new URL( urlstr );
           req.setURL( url );
           req.setContentType( "text/xml" );
	       data = req.invoke();
	       if( data != null )
	       {
	       	// The rows are the children of the first child element of the response, not of the
	       	// response itself.
	       	data = data.getFirstChildElement();
	       }
        }
        catch( Exception e )
        {
         	e.printStackTrace();
         	throw new WrappedException(e);
        }
        // A missing response, or one with no child element, ends construction with an error, so
        // rows is never null afterwards.
        if( data == null )
        {
        	throw new WrappedException( new IllegalStateException( StringUtil.strcat( "No view data returned from ", urlstr ) ) );
        }
        rows = data.getChildren();
        rowCount = rows.size();
	
    }

    /**
     * Construct the view data
     * @param startRow
     * @param count
     * @return
     */
    public IXml getData(int startRow, int count)
    {
		// limit the number of rows to the rows remaining in the view
		if (count + startRow >= rowCount)
			count = rowCount - startRow;
	
		// With rowCount 10, startRow 8 and count 5, count is cut to 2 and rows 8 and 9 are copied;
		// when startRow is at or past rowCount the loop never runs and the empty top element is
		// returned.
		IXml results = XmlUtil.create( super.dominoUtil.getViewTopElementName() ); 

		// run through the view
		for (int i = startRow; i < (startRow + count); i++)
		{
		    try
		    {
		    	addRow( i, results );
		    }
		    catch( NotesException e )
		    {
		    	throw new WrappedException( e );
		    }
		}
		return results;
    }
    
    private String getCleanViewName(String viewName)
    {
    	return StringUtil.replace( viewName, "\\", "/" );
    }

    private void addRow(int rowIndex, IXml results ) throws NotesException
	{
		String data, url, itemName;
	
		IXml row = results.addChildElement( super.dominoUtil.getViewRowElementName()); 
		IXml viewEntry = (IXml) rows.get(rowIndex);
		// Only entries with a unid attribute get UNID and URL children; other entries still
		// produce a row holding just their column values.
		String unid = viewEntry.getAttribute( "unid" );
		if( unid != null )
		{
			row.addChildWithText( "UNID", unid );
			
			if (!super.dominoUtil.getOmitUrlColumn())	
			{
				url = getDocumentURL( unid );
				row.addChildWithText( "URL", url );
			}
		}
		// Skip to firstchild
		IXml entryData = viewEntry.getFirstChildElement();
		while( entryData != null )
		{
			String columnNumber = entryData.getAttribute( "columnnumber" );
			int columnIndex = 0;
			try
			{
				columnIndex = Integer.parseInt( columnNumber );
			}
			catch(Exception e)
			{
			}
			itemName = entryData.getAttribute( "name" );
			if( itemName != null )
			{
				// Columns whose name has no mapping in DominoUtil are dropped, and only the text
				// of the first child element of each kept column is used.
				String name = super.dominoUtil.findColumnName(itemName);
				if( name != null )
				{
					IXml firstChild = entryData.getFirstChildElement();
					if( firstChild != null )
					{
						data = firstChild.getText();
						row.addChildWithText( name, data );
					}
				}
			}
			entryData = entryData.getNextSiblingElement();
		}
	}	

	private String findColumnName(int columnIndex) throws NotesException
	{
		int nonHiddenColumns = 0;
		for( int i =0; i < super.dominoUtil.getColumnNames().size(); i++ )
		{
			String name = super.dominoUtil.getColumnName( i );
			if( name != null )
			{
				if( nonHiddenColumns == columnIndex )
					return name;
				nonHiddenColumns++;
			}
		}
		return null;
	}
	
	/**
	     * Not used for HTTP retrieval, always returns null
	     */
	protected ViewEntry initViewNavigation(int startRow) throws NotesException
	{
		return null;
	}
	
	
	public int getRowCount()
	    {
			return rowCount;	
	    }
	
	    /**
	     * Needed to add recycle objects
	     * @param recycleObjects
	     */
	public void addRecycleObjects(Vector recycleObjects)
	{
	
	}
}
