/*
 * Creates TDResultSet2 instances through reflection. On first use it loads the class by name,
 * looks up its one-argument and two-argument TaggedData constructors and caches them in static
 * fields; after that, each request invokes the matching cached constructor. A lookup or
 * construction failure is logged and gives a null result, while a missing TaggedData class escapes
 * as NoClassDefFoundError.
 */
package com.valvatia.services.base;

import com.valvatia.appserver.logmanager.LogEvent;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.ResultSet;

public class TDResultSetFactory {

	/**
	 * Cached constructors stay null until a lookup succeeds; each request retries the lookup while
	 * its constructor is null.
	 */
	private static Constructor constrDS = null;
	private static Constructor constrMD_DT = null;
	private static Class theClass = null;
	
	private TDResultSetFactory() { }
	
	/**
	 * Returns null if construction fails. Example: a null argument makes the constructor throw
	 * NullPointerException, which reaches getObj wrapped in InvocationTargetException and is
	 * logged.
	 */
	public static ResultSet getTDResultSet(TaggedData tdResultSetMetaData, TaggedData tdDataTable) {
		Object[] objs = { tdResultSetMetaData, tdDataTable };
		if (constrMD_DT == null)
			getJvmSpecificConstructors();
		return getObj(constrMD_DT, objs);
	}
	
	public static ResultSet getTDResultSet(TaggedData tdDataSet) {
		Object[] objs = { tdDataSet };
		if (constrDS == null)
			getJvmSpecificConstructors();
		return getObj(constrDS, objs);
	}

	private static ResultSet getObj(Constructor constr, Object[] objs) {
		ResultSet rs = null;
		try {
			rs = (ResultSet) constr.newInstance(objs);
		} catch (InstantiationException e) {
		    LogEvent.writeLogEntry(16842756L, e);
		} catch (IllegalAccessException e) {
		    LogEvent.writeLogEntry(16842756L, e);
		} catch (InvocationTargetException e) {
		    LogEvent.writeLogEntry(16842756L, e);
		}
		return rs;
	}
	
    /**
     * Package-visible cache of the TaggedData class; if it is already set, the lookup uses it
     * instead of calling Class.forName.
     */
    static Class taggedDataClass;

	private static void getJvmSpecificConstructors() {
		// Guarded by constrDS alone, so if that lookup failed, the next request repeats both
		// lookups.
		if (constrDS == null) {
			Class[] DS = new Class[1];
			// Each slot reuses the cached class, so the first slot loads it and the other two
			// share that Class object.
			DS[0] = (taggedDataClass != null) ? taggedDataClass : (taggedDataClass = getTaggedDataClass());
			Class[] MD_DT = new Class[2];
			MD_DT[0] = (taggedDataClass != null) ? taggedDataClass : (taggedDataClass = getTaggedDataClass());
			MD_DT[1] = (taggedDataClass != null) ? taggedDataClass : (taggedDataClass = getTaggedDataClass());
			try {
				theClass = Class.forName("com.valvatia.services.base.TDResultSet2");
				constrDS = theClass.getConstructor(DS);
				constrMD_DT = theClass.getConstructor(MD_DT);
			} catch (NoSuchMethodException e) {
			    LogEvent.writeLogEntry(16842756L, e);
			} catch (ClassNotFoundException e) {
			    LogEvent.writeLogEntry(16842756L, e);
			}
		}
	}
	
	/**
	 * Rethrows as NoClassDefFoundError, an Error that the checked-exception handlers in
	 * getJvmSpecificConstructors do not catch.
	 */
	private static Class getTaggedDataClass() {
		try {
			return Class.forName("com.valvatia.services.base.TaggedData");
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	/**
	 * Runs the lookup if it has not been done; returns null if loading TDResultSet2 failed.
	 */
	public static Class getTDResultSetClass() {
		if (theClass == null)
			getJvmSpecificConstructors();
		return theClass;
	}

}
