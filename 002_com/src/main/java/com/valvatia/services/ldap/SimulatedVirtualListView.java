package com.valvatia.services.ldap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Manage a partial list of search results
 *
 * All this does is maintain a set of searchresults for presentation in a
 * partial list.  The list is maintained in a Vector and saved to a cache file.
 *
 */


class SimulatedVirtualListView {

    /**
     * Holds the SearchResult entries in display order. This is what gets serialized to the cache
     * file and indexed by the enumerations.
     */
    private Vector searchResults;
    /**
     * One-based start of the last enumeration handed out. Stays 0 until the first one is built.
     */
    private int currentOffset = 0;
    /**
     * Attribute read by SearchResultComparator. It must match the key the cached list was ordered
     * by, or getHead searches an order it does not assume.
     */
    private String sortKey;

  /**
   * Constructor using supplied list
   *
   * Runs the search, keeps up to subcount results, sorts them locally if the
   * server did not sort them and the complete list was received, and writes
   * the list to the cache file.
   *
   * @param ctx directory context to search in
   * @param searchContext searchbase dn
   * @param filter filter definition
   * @param constraints search modifiers
   * @param serverSide flag capabilty of server
   * @param skey sort attribute
   * @param subcount number of cache entries
   * @param cachePath file cache location
   * @throws NamingException
   * @throws FileNotFoundException
   */

    SimulatedVirtualListView( DirContext ctx, String searchContext, String filter,
                    SearchControls constraints, boolean serverSide, String skey,
                    int subcount, String cachePath ) throws NamingException,
                                        FileNotFoundException, IOException   {

        sortKey = skey;

        // Runs before the search because it edits the caller's SearchControls. The sort attribute
        // must come back in every result for the comparator, and the count limit makes the server
        // stop at subcount.
        updateConstraints( constraints, skey, subcount );

        NamingEnumeration answer = ctx.search( searchContext, filter, constraints );

        searchResults = new Vector();
        boolean moreEntries = false;

        int count = 0;
        try {
            for( ; count < subcount && answer.hasMore(); count++) {    // fill the cache up to subcount entries
                searchResults.add( (SearchResult)answer.next() );
            }
            if( count == subcount ) { moreEntries = true; }  // we got the cache max; condition for "=" unknown...
        } catch( SizeLimitExceededException se ) { moreEntries = true; }  // ... but for ">" we know for sure.


        // Sorting only the first subcount entries of a larger set would not give the first
        // subcount of the sorted whole, so a truncated list keeps the server's order.
        if ( !serverSide && !moreEntries )  {
            Collections.sort( searchResults, new SearchResultComparator() );  // use same comparator as in get head...
        }


 		/**
 		 * Save result list and sorted results
         */

	    File f = new File( cachePath );
 		// Replaces any existing file at cachePath. The second constructor reads it back.
 		ObjectOutputStream oos = new ObjectOutputStream( new FileOutputStream( f ) );

		try {
			oos.writeObject( searchResults );
		} finally {
			oos.close();
		}

    }



  /**
   * Constructor using stored resultset
   *
   * @throws FileNotFoundException
   */
    SimulatedVirtualListView( String storeLocation, String skey ) throws FileNotFoundException,
                                            java.lang.ClassNotFoundException, java.io.IOException {

        sortKey = skey;
	    File f = new File( storeLocation );
 		ObjectInputStream ois = new ObjectInputStream( new FileInputStream( f ) );

 		// The file holds whatever the first constructor wrote, so skey should be the key that list
 		// was ordered by.
 		try {
 			searchResults = (Vector)ois.readObject(); // can ClassCastException
 		} finally {
			ois.close();
		}
    }



   /**
    * Get VLV subset of search
    *
    * @param key search key
    * @param range size of child list
    */

    public NamingEnumeration getEntries( String key, int range ) {

        // The head is one-based, the form getEntries(int, int) expects for offset.
        int head = getHead( key );                      // no checks for consistancy...

        return getEntries( head, range );

    }


    /**
     * offset is one-based and range is the count wanted. Example with 10 cached entries: offset 3
     * and range 4 give rangeEnd 6, so the third to sixth entries are returned.
     */
    public NamingEnumeration getEntries( int offset, int range ) {

		int rangeEnd;                                                       // relative to the cache only


        if ( (offset + range - 1) > searchResults.size() ) {              // hit the end, truncate
            rangeEnd = searchResults.size();
        } else {
            rangeEnd = offset + range - 1;
        }

        return new VLVEnumaration( offset, rangeEnd );

    }


   /**
    * Add sort key attr to search results, positive size limit
    *
    * @param constraints search constraints
    * @param skey sort attribute
    * @param subcount cache size or 0 for no limit,
    */


    private void updateConstraints( SearchControls constraints, String skey, int subcount ) {

		int i=0;

		// A null array means all attributes are returned, so the sort key already comes back and
		// nothing is added.
		String[] attrs = constraints.getReturningAttributes();

        if ( attrs != null ) {

			for ( ; i < attrs.length; i++) {    // check for sort key already requested
			   // LDAP attribute names are case-insensitive, hence the ignore-case match.
			   if ( attrs[i].equalsIgnoreCase( skey ) ) {
			   	 break;
			   }
			}

			if ( i == attrs.length ) {          // didn't get a sort key request in the orrigonal search
			   String[] newattrs = new String[attrs.length + 1];
			   // The sort key goes first and the original attributes follow in order. Example:
			   // {"mail"} with key "sn" becomes {"sn", "mail"}.
			   newattrs[0] = new String( skey );
			   System.arraycopy(attrs, 0, newattrs, 1, attrs.length);
			   constraints.setReturningAttributes( newattrs );
			}

		}
		constraints.setCountLimit( subcount );

    }




   /**
    * Returns the absolute offset of the searchresult entry that best matches key.
    *
    * Uses the sort key, by this class assumes that the entries are in ascending order.
    *
    * Ignores matching case differences
    *
    * @param key value entry to start returned enumeration from
    */

    private int getHead( String key ) {


        // A String key is searched against SearchResult elements; the comparator reads both forms.
        // The result is only meaningful if the list is ascending under this comparator.
        int hit = Collections.binarySearch( searchResults, key, new SearchResultComparator() );

        if ( hit < 0 ) {
	        // Not found: take the index of the first greater entry. Example: -3 becomes 2.
	        hit = -(hit+1);                      // convert to insertion point
        } else {

   		   boolean match = true;

            // binarySearch may land on any of several equal entries, so
            // do a quick scan back to the first one.

            hit += 1;

            // Steps back one entry per pass. On the first entry whose sort key value differs from key, the
            // step is undone, so hit lands on the earliest adjacent match, or on 0.
            while ( hit > 0 && match ) {                        // make sure we got the head

   				hit -= 1;
        		String dn2 = "";
   	    		try {
				    SearchResult sr2 = (SearchResult)searchResults.get( hit );
                    Attributes attrs2 = sr2.getAttributes();
    			    // A missing attribute raises NullPointerException, caught below, which leaves
    			    // dn2 empty.
    			    dn2 = (String)attrs2.get( sortKey ).get();
   		    	}
           		catch( NamingException ne2 ) { }
   	    		catch( NullPointerException npe2 ) { }

				match = key.equalsIgnoreCase( dn2 );

				if ( !match ) { hit += 1; }

     		}

     	}

	    return hit + 1;  // list offset is 1..n, getEntries corrects by decrement

    }


   /**
    * Return size of list.
	* This is only valid if the LDAP.service was able to return the complete list with the initial search.
    *
    */


    public int size() {
        return searchResults.size();
    }

	/**
	 * Return partial list size
	 *
	 * Offset of inital result or last search offset
	 *
	 */

    public int currentOffset() {
        return currentOffset;
    }



   /**
    * NamingEnumeration for results in cache
    */

    class VLVEnumaration implements NamingEnumeration {

        /**
         * Zero-based indexes into searchResults. current is the next to return and enumerLast the
         * last included.
         */
        int current;                                      // pointers relative to the cache only
        int enumerLast;

        /**
         * Both arguments are one-based. They are shifted to zero-based and clamped so the start
         * lies inside the list and the end is not before it.
         */
        VLVEnumaration ( int _rangeStart, int _rangeEnd ) {


            int listEnd = searchResults.size() - 1;
            int rangeStart = _rangeStart - 1;
            int rangeEnd = _rangeEnd - 1;

            if ( listEnd < 0 )      { listEnd = 0; }         // default to show list head when the list is empty

            if ( rangeStart < 0 )   { rangeStart = 0; }
            if ( rangeStart > listEnd ) { rangeStart = listEnd; }

            if ( rangeEnd < rangeStart ) { rangeEnd = rangeStart; }

            enumerLast = rangeEnd;
            current = rangeStart;

            // Side effect on the outer instance, read back through currentOffset().
            currentOffset = rangeStart + 1;                       // remember what was used after sanitizing upper range

        }


        public void close() { }

        public boolean hasMore () {


             // The size check makes an empty cache yield nothing, even though the clamped start is
             // index 0.
             if ( current > enumerLast || searchResults.size() <= 0 ) {
                 return false;
             }
             return true;
        }

        public boolean hasMoreElements() {
            return this.hasMore();
        }

        public Object nextElement() throws NoSuchElementException {
            return next();
        }


        public Object next() throws NoSuchElementException {

            // bounds check to be sure ...

            if ( current > enumerLast || current >= searchResults.size() ) {
                 throw new NoSuchElementException();
             }

             Object obj = searchResults.get( current ); // or (SearchResult)

             current += 1;

             return obj;

        }

    }


   /**
    * Comparator for the sort
    *
    */
    public class SearchResultComparator implements Comparator {

        SearchResultComparator() { }

        public int compare(Object o1, Object o2) {

            String dn1 = getKeyValue( o1 );
            String dn2 = getKeyValue( o2 );

            return dn1.compareToIgnoreCase( dn2 );
        }


        private String getKeyValue( Object obj ) {

    		String val = "";

            // A plain String is taken as the key itself, which lets getHead search with a bare
            // value.
            if ( obj instanceof String ) {
            	val = (String)obj;
  	    	} else if ( obj instanceof SearchResult ) {
   	    	    SearchResult sr1 = (SearchResult) obj;
   	    	    try {
                    Attributes attrs = sr1.getAttributes();
                    if ( attrs != null ) {
                    	Attribute keyAttr = attrs.get( sortKey );
                    	if ( keyAttr != null )   {
                    		val = (String)keyAttr.get();
                    	}
                    }
    		    } catch ( NamingException ne ) {
    		    } catch ( NoSuchElementException nse ) {
           	    }
            }

    		// Entries lacking the sort attribute, or whose read fails, compare as the empty string
    		// and so sort before all others.
    		return val;
    	}
    }


}
