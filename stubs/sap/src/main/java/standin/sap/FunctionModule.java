/* Stand-in for an SAP system: a small function module registry of its own, kept in memory, behind the com.sap.mw.jco stand-in. */
package standin.sap;

import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IMetaData;
import com.sap.mw.jco.JCO;

/** A function module of the system: its interface and the code that runs a call. */
public abstract class FunctionModule implements IFunctionTemplate {
	final String name;
	final String description;
	private final MetaData imports, exports, tables;

	protected FunctionModule(String name, String description, MetaData imports, MetaData exports, MetaData tables) {
		this.name = name;
		this.description = description;
		this.imports = imports;
		this.exports = exports;
		this.tables = tables;
	}

	public String getName() {
		return name;
	}

	public IMetaData getImportParameterList() {
		return imports;
	}

	public IMetaData getExportParameterList() {
		return exports;
	}

	public IMetaData getTableParameterList() {
		return tables;
	}

	/** Reads the imports and tables of the call and fills its exports and tables. */
	protected abstract void run(SapSystem system, JCO.Function call);
}
