package com.valvatia.install;

import com.valvatia.util.ExtProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

/**
A subclass of Properties that wraps its load method into a try/catch block
so that IOExceptions can be handled elsewhere.  Also, provides support
for manipulating property groups that use an index to designate group
members.
**/
public class BinJiProperties extends Properties
{

	/**
	This is meant to be a sensible value (probably not zero) that
	indicates that getMinIndex or getMaxIndex returned a bogus value
	because the method was unable to determine a valid index.
	**/
	public static int INVALID_INDEX = -1;

	/**
	Copies all properties of the given object, if any.
	**/
	public BinJiProperties( Properties p ) {
		// A null argument leaves the set empty. Keys are cast to String, so a non-String key
		// throws ClassCastException.
		if ( p != null ) {
			for (Enumeration e=p.keys();e.hasMoreElements();) {
				String key = (String)e.nextElement();
				String value = p.getProperty(key);
				setProperty(key, value);
			}
		}
	}


	/**
	Reads the properties from a file.
	**/
	public BinJiProperties( String filename )
	throws IOException {
		File f = new File( filename );
		init( f );
	}

	public BinJiProperties( File f )
	throws IOException {
		init( f );
	}

	/**
	 * The stream is closed in finally whether load succeeds or not. A close failure is only
	 * printed, so the caller sees load's exception or none.
	 */
	private void init( File f )
	throws IOException
	{
		FileInputStream fin = null;
		try {
			fin = new FileInputStream( f );
			load( fin );
		}
		catch ( IOException ioex ) {
			throw ioex;
		}
		finally {
			if ( fin != null ) {
				try {
					fin.close();
				} catch ( Exception ex ) {
					ex.printStackTrace();
				} finally {
					fin = null;
				}
			}
		}
	}

	/**
	Returns the maximum index for the property group specified by
	propertyPrefix.  If an error is encountered, INVALID_INDEX is
	returned.
	**/
	public int getMaxIndex( String propertyPrefix ) {
		// A blank prefix returns INVALID_INDEX. The prefix is trimmed but keys are not. Only keys
		// whose text after the prefix parses as an int count. For example, prefix "item." with
		// keys "item.0", "item.3" and "item.x" gives 3.
		if ( propertyPrefix == null || propertyPrefix.trim().length() == 0 )
			return INVALID_INDEX;
		propertyPrefix = propertyPrefix.trim();
		// Because max starts at -1, negative indices such as "item.-2" never win. A group holding
		// only negative or unparsable members returns INVALID_INDEX.
		int max = INVALID_INDEX;
		for ( Enumeration e=keys(); e.hasMoreElements(); ) {
			String key = (String) e.nextElement();
			if ( key.startsWith( propertyPrefix ) ) {
				String temp = key.substring( propertyPrefix.length() );
				try {
					int i = Integer.parseInt( temp );
					if ( i > max )
						max = i;
				} catch ( Exception ex ) {
					/* Not an indexed member of the group. */
				}
			}
		}
		return max;
	}


	/**
	Returns the minimum index for the property group specified by
	propertyPrefix.  If an error is encountered, INVALID_INDEX is
	returned.
	**/
	public int getMinIndex( String propertyPrefix ) {
		// Uses the same matching as getMaxIndex. For "item.2", "item.5" and "item.x" the result is
		// 2.
		if ( propertyPrefix == null || propertyPrefix.trim().length() == 0 )
			return INVALID_INDEX;
		propertyPrefix = propertyPrefix.trim();
		int min = Integer.MAX_VALUE;
		for ( Enumeration e=keys(); e.hasMoreElements(); ) {
			String key = (String) e.nextElement();
			if ( key.startsWith( propertyPrefix ) ) {
				String temp = key.substring( propertyPrefix.length() );
				try {
					int i = Integer.parseInt( temp );
					if ( i < min )
						min = i;
				} catch ( Exception ex ) {
					/* Not an indexed member of the group. */
				}
			}
		}
		return ( min == Integer.MAX_VALUE ) ? INVALID_INDEX : min;
	}

	/**
	Inserts a new property into the current property group specified
	by propertyPrefix.  If the new index already exists, then any
	properties with an index >= newIndex are incremented.

	Duplicate values are allowed in the property group.
	**/
	public void insertProperty(
		String propertyPrefix, String propertyValue, int newIndex )
	throws NumberFormatException {
		insertProperty(propertyPrefix, propertyValue, Integer.toString(newIndex));
	}

	/**
	Inserts a new property into the current property group specified
	by propertyPrefix.  If the new index already exists, then any
	properties with an index >= newIndex are incremented.

	Duplicate values are allowed in the property group.
	**/
	public void insertProperty(
		String propertyPrefix, String propertyValue, String newIndex )
	throws NumberFormatException {
		insertProperty( propertyPrefix,  propertyValue,  newIndex, true );
	}

	/**
	Inserts a new property into the current property group specified
	by propertyPrefix.  If the new index already exists, then any
	properties with an index >= newIndex are incremented.

	If allowDuplicateValue is false, then this method makes sure that
	duplicate values cannot be added to the property group.
	**/
	public void insertProperty(
		String propertyPrefix, String propertyValue, int newIndex,
			boolean allowDuplicateValue )
	throws NumberFormatException {
		insertProperty(propertyPrefix, propertyValue, Integer.toString(newIndex), allowDuplicateValue);
	}

	/**
	Inserts a new property into the current property group specified
	by propertyPrefix.  If the new index already exists, then any
	properties with an index >= newIndex are incremented.

	If allowDuplicateValue is false, then this method makes sure that
	duplicate values cannot be added to the property group.
	**/
	public void insertProperty(
		String propertyPrefix, String propertyValue, String newIndex,
			boolean allowDuplicateValue )
	throws NumberFormatException {
		// Blank prefix, blank index or null value make this a silent no-op. An index that is not a
		// number throws NumberFormatException before anything is changed.
		if ( propertyPrefix == null || propertyPrefix.trim().length() == 0 )
			return;
		if ( propertyValue == null )
			return;
		if ( newIndex == null || newIndex.trim().length() == 0 )
			return;
		propertyPrefix = propertyPrefix.trim();
		propertyValue = propertyValue.trim();
		newIndex = newIndex.trim();
		int new_i = Integer.parseInt( newIndex );

		if ( !allowDuplicateValue ) {
			// Only keys that are exactly prefix plus the canonical int are compared, so "item.03"
			// is skipped. The compare uses the trimmed new value against the stored value as is.
			for ( Enumeration e=keys(); e.hasMoreElements(); ) {
				String key = (String) e.nextElement();
				if ( key.startsWith( propertyPrefix ) ) {
					String temp = key.substring( propertyPrefix.length() );
					try {
						int i = Integer.parseInt( temp );
						if ( key.equals( propertyPrefix+Integer.toString( i ) ) ) {
							String v = getProperty( key );
							if ( v.equals( propertyValue ) )
								return;
						}
					} catch ( Exception ex ) {
						ex.printStackTrace();
					}
				}
			}
		}

		int max = getMaxIndex( propertyPrefix );
		getMinIndex( propertyPrefix );
		// An index above every existing one needs no shifting.
		if ( new_i > max ) {}
		else {
			/* Start at the max, and move to the new index */
			for ( int i=max; i>=new_i; i-- ) {
				String v = getProperty( propertyPrefix+Integer.toString( i ) );
				if ( v != null )
					setProperty( propertyPrefix+Integer.toString( i+1 ), v );
			}
		}
		// The key uses the index text as given, not the parsed number, so "01" is stored as prefix
		// plus "01".
		setProperty( propertyPrefix+newIndex, propertyValue );
	}

	/**
	Stores the properties to a file through ExtProperties.
	@param filename The filename and path of the file to write to.
	@param keepOldProperties Passed on to ExtProperties.store.
	**/
	public void store( String filename, boolean keepOldProperties )
	throws IOException {
		ExtProperties.store( this, filename, keepOldProperties );
	}

}
