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
 * DDIF_FIELDINFO_GET, which answer from the registry and the dictionary.
 */
public class SapSystem {
	private static final Map<String, SapSystem> systems = new HashMap<>();

	private final String host;
	private final Map<String, String> users = new HashMap<>();
	private final Map<String, FunctionModule> modules = new TreeMap<>();
	private final Map<String, MetaData> dictionary = new TreeMap<>();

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
	 * non-empty imports) and
	 * "row|NAME|value|value|..." (a row of that function's table).
	 */
	void load(String file) {
		if (file == null)
			return;
		try {
			boolean mine = false;
			Map<String, List<String[]>> rows = new HashMap<>();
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
