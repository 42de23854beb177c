/* Stand-in for the SAP Java connector: only the types and members this project calls, written from its callers. */
package com.sap.mw.jco;

/** The description of a parameter list, structure or table row: named fields with a type. */
public interface IMetaData {
	int TYPE_STRUCTURE = 17;
	int TYPE_TABLE = 99;

	int getFieldCount();
	String getName(int index);
	int getType(int index);
	/** The name of the structure (or table row type) of a field. */
	String getTabName(int index);
	boolean hasField(String name);
	IMetaData getMetaData(int index);
	IMetaData getMetaData(String name);
}
