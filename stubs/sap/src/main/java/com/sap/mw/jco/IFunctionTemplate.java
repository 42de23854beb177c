/* Stand-in for the SAP Java connector: only the types and members this project calls, written from its callers. */
package com.sap.mw.jco;

/** The interface of a function module; a list is null when the module has none of that kind. */
public interface IFunctionTemplate {
	IMetaData getImportParameterList();
	IMetaData getExportParameterList();
	IMetaData getTableParameterList();
}
