/* Stand-in for the SAP Java connector: only the types and members this project calls, written from its callers. */
package com.sap.mw.jco;

/** Looks up function module interfaces; null for a name the system does not know. */
public interface IRepository {
	IFunctionTemplate getFunctionTemplate(String functionName);
}
