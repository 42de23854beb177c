/* Stand-in for an SAP system: a small function module registry of its own, kept in memory, behind the com.sap.mw.jco stand-in. */
package standin.sap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import com.sap.mw.jco.JCO;

/**
 * A system, found by its application server host: users, the function modules and the
 * dictionary of the structures their interfaces use. Every system knows RFC_FUNCTION_SEARCH and
 * DDIF_FIELDINFO_GET, which answer from the registry and the dictionary, BAPI_HELPVALUES_GET, which
 * answers from the help values of its data, RFC_CALL_TRANSACTION_USING, which runs a transaction of
 * its data (a new row of a function's table from the batch's field values), and BAPI_TRANSACTION_COMMIT.
 */
public class SapSystem {
	private static final Map<String, SapSystem> systems = new HashMap<>();

	private final String host;
	private final Map<String, String> users = new HashMap<>();
	private final Map<String, FunctionModule> modules = new TreeMap<>();
	private final Map<String, MetaData> dictionary = new TreeMap<>();
	private final Map<String, List<String[]>> rows = new HashMap<>();
	private final List<String[]> helpValues = new ArrayList<>();
	private final Map<String, String> transactions = new HashMap<>();

	private SapSystem(String host) {
		this.host = host;
		define(new FunctionModule("RFC_FUNCTION_SEARCH", "Search function modules by name",
				new MetaData("IMPORTS").field("FUNCNAME"), null,
				new MetaData("TABLES").table("FUNCTIONS", new MetaData("RFCFUNC").field("FUNCNAME").field("STEXT"))) {
			protected void run(SapSystem system, JCO.Function call) {
				String pattern = call.getImportParameterList().getString(0);
				String regex = (pattern == null || pattern.length() == 0 ? "*" : pattern).replace("*", ".*");
				JCO.Table out = call.getTableParameterList().getTable("FUNCTIONS");
				for (FunctionModule m : system.modules())
					if (m.name.matches(regex)) {
						out.appendRow();
						out.setValue(m.name, "FUNCNAME");
						out.setValue(m.description, "STEXT");
					}
			}
		});
		define(new FunctionModule("DDIF_FIELDINFO_GET", "Fields of a dictionary structure",
				new MetaData("IMPORTS").field("TABNAME"), null,
				new MetaData("TABLES").table("DFIES_TAB", new MetaData("DFIES").field("TABNAME").field("FIELDNAME").field("POSITION"))) {
			protected void run(SapSystem system, JCO.Function call) {
				String table = call.getImportParameterList().getString(0);
				MetaData md = system.structure(table);
				if (md == null)
					throw new IllegalArgumentException("NOT_FOUND: structure " + table + " is not in the dictionary of " + system.host);
				JCO.Table out = call.getTableParameterList().getTable("DFIES_TAB");
				for (int i = 0; i < md.getFieldCount(); i++) {
					out.appendRow();
					out.setValue(table, "TABNAME");
					out.setValue(md.getName(i), "FIELDNAME");
					out.setValue(String.valueOf(i + 1), "POSITION");
				}
			}
		});
		define(new FunctionModule("BAPI_HELPVALUES_GET", "Possible values of a field",
				new MetaData("IMPORTS").field("OBJTYPE").field("METHOD").field("PARAMETER").field("FIELD"), null,
				new MetaData("TABLES").table("VALUES_FOR_FIELD", new MetaData("HELPVALUES_VALUE").field("VALUES"))
						.table("HELPVALUES", new MetaData("HELPVALUES_LINE").field("HELPVALUES"))) {
			protected void run(SapSystem system, JCO.Function call) {
				String field = call.getImportParameterList().getString(3);
				JCO.Table values = call.getTableParameterList().getTable("VALUES_FOR_FIELD");
				JCO.Table lines = call.getTableParameterList().getTable("HELPVALUES");
				for (String[] v : system.helpValues)
					if (v[0].equals(field)) {
						values.appendRow();
						values.setValue(v[1], "VALUES");
						lines.appendRow();
						lines.setValue(v[1] + " " + v[2], "HELPVALUES");
					}
			}
		});
		define(new FunctionModule("RFC_CALL_TRANSACTION_USING", "Run a transaction with batch input data",
				new MetaData("IMPORTS").field("TCODE").field("MODE"), new MetaData("EXPORTS").field("SUBRC").field("MESSG"),
				new MetaData("TABLES").table("BT_DATA", new MetaData("BDCDATA").field("PROGRAM").field("DYNPRO").field("DYNBEGIN").field("FNAM").field("FVAL"))) {
			protected void run(SapSystem system, JCO.Function call) {
				String tcode = call.getImportParameterList().getString(0);
				String function = system.transactions.get(tcode);
				if (function == null)
					throw new IllegalArgumentException("TCODE_NOT_FOUND: transaction " + tcode + " is not in system " + system.host);
				// a screen field named STRUCTURE-COLUMN (or COLUMN) fills that column of the function's new row
				MetaData columns = (MetaData) system.find(function).getImportParameterList();
				String[] row = new String[columns.getFieldCount()];
				JCO.Table data = call.getTableParameterList().getTable("BT_DATA");
				for (int r = 0; r < data.getNumRows(); r++) {
					data.setRow(r);
					String name = data.getString(3);
					int i = columns.indexOf(name.substring(name.lastIndexOf('-') + 1));
					if (i >= 0)
						row[i] = data.getString(4);
				}
				system.rows.get(function).add(row);
				call.getExportParameterList().setValue("0", "SUBRC");
				call.getExportParameterList().setValue("Transaction " + tcode + " saved", "MESSG");
			}
		});
		define(new FunctionModule("BAPI_TRANSACTION_COMMIT", "Commit the work of the calls before", new MetaData("IMPORTS").field("WAIT"), null, null) {
			protected void run(SapSystem system, JCO.Function call) {
			}
		});
	}

	public static synchronized SapSystem get(String host) {
		SapSystem system = systems.get(host);
		if (system == null) {
			systems.put(host, system = new SapSystem(host));
			system.load(System.getProperty("standin.sap.data"));
		}
		return system;
	}

	/**
	 * Reads this system's section of a data file: lines of fields split by "|" ("#" starts a
	 * comment line). "system|host" starts a section; in it "user|name|password",
	 * "function|NAME|description|TABLE|COLUMN,COLUMN,..." (a function module with one import per
	 * column that returns the rows of TABLE, of structure TABLE_ROW, whose columns equal its
	 * non-empty imports),
	 * "row|NAME|value|value|..." (a row of that function's table), "helpvalue|FIELD|value|text" (a
	 * value that BAPI_HELPVALUES_GET lists for the field) and "transaction|TCODE|NAME" (a transaction
	 * that adds a row to that function's table).
	 */
	void load(String file) {
		if (file == null)
			return;
		try {
			boolean mine = false;
			for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get(file))) {
				final String[] f = line.trim().split("\\|");
				if (line.trim().isEmpty() || line.trim().startsWith("#"))
					continue;
				if (f[0].equals("system"))
					mine = f[1].equals(host);
				else if (!mine)
					continue;
				else if (f[0].equals("user"))
					addUser(f[1], f[2]);
				else if (f[0].equals("row"))
					rows.get(f[1]).add(java.util.Arrays.copyOfRange(f, 2, f.length));
				else if (f[0].equals("helpvalue"))
					helpValues.add(java.util.Arrays.copyOfRange(f, 1, f.length));
				else if (f[0].equals("transaction"))
					transactions.put(f[1], f[2]);
				else if (f[0].equals("function")) {
					final String[] columns = f[4].split(",");
					final List<String[]> table = new ArrayList<>();
					rows.put(f[1], table);
					MetaData imports = new MetaData("IMPORTS"), type = new MetaData(f[3] + "_ROW");
					for (String c : columns) {
						imports.field(c);
						type.field(c);
					}
					define(new FunctionModule(f[1], f[2], imports, null, new MetaData("TABLES").table(f[3], type)) {
						protected void run(SapSystem system, JCO.Function call) {
							JCO.Table out = call.getTableParameterList().getTable(f[3]);
							for (String[] row : table) {
								boolean match = true;
								for (int i = 0; i < columns.length; i++) {
									String in = call.getImportParameterList().getString(i);
									match &= in == null || in.length() == 0 || (i < row.length && in.equals(row[i]));
								}
								if (!match)
									continue;
								out.appendRow();
								for (int i = 0; i < columns.length && i < row.length; i++)
									out.setValue(row[i], columns[i]);
							}
						}
					});
				}
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException("SAP stand-in data " + file + ": " + e.getMessage(), e);
		}
	}

	/** The system named by jco.client.ashost, or else jco.client.mshost. */
	public static SapSystem of(Properties logon) {
		String host = logon.getProperty("jco.client.ashost", logon.getProperty("jco.client.mshost"));
		if (host == null)
			throw new IllegalArgumentException("No application server or message server host in the logon properties");
		return get(host);
	}

	public synchronized SapSystem addUser(String user, String password) {
		users.put(user.toUpperCase(), password);
		return this;
	}

	public synchronized SapSystem define(FunctionModule module) {
		modules.put(module.name, module);
		addToDictionary((MetaData) module.getImportParameterList());
		addToDictionary((MetaData) module.getExportParameterList());
		addToDictionary((MetaData) module.getTableParameterList());
		return this;
	}

	private void addToDictionary(MetaData list) {
		for (int i = 0; list != null && i < list.getFieldCount(); i++) {
			MetaData child = (MetaData) list.getMetaData(i);
			if (child != null) {
				dictionary.put(child.getName(), child);
				addToDictionary(child);
			}
		}
	}

	public synchronized FunctionModule find(String name) {
		return name == null ? null : modules.get(name);
	}

	synchronized List<FunctionModule> modules() {
		return new ArrayList<>(modules.values());
	}

	synchronized MetaData structure(String name) {
		return dictionary.get(name);
	}

	/** User names are not case sensitive; passwords are. */
	public synchronized void logon(Properties logon) {
		String user = logon.getProperty("jco.client.user");
		String password = logon.getProperty("jco.client.passwd");
		if (user == null || password == null || !password.equals(users.get(user.toUpperCase())))
			throw new SecurityException("Name or password is incorrect (repeat logon): " + user + "@" + host);
	}

	public void execute(JCO.Function call, String functionName) {
		FunctionModule module = find(functionName);
		if (module == null)
			throw new IllegalArgumentException("FU_NOT_FOUND: function module " + functionName + " is not in system " + host);
		module.run(this, call);
	}
}
