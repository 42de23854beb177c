/* Stand-in for the SAP Java connector: only the types and members this project calls, written from its callers. */
package com.sap.mw.jco;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import standin.sap.FunctionModule;
import standin.sap.SapSystem;

/**
 * Clients, client pools, repositories and the parameter lists of a call, against the in-memory
 * systems of standin.sap.SapSystem (chosen by jco.client.ashost or jco.client.mshost).
 */
public class JCO {
	public static final int TYPE_STRUCTURE = IMetaData.TYPE_STRUCTURE;
	public static final int TYPE_TABLE = IMetaData.TYPE_TABLE;

	private static final PoolManager poolManager = new PoolManager();

	public static Client createClient(Properties logon) {
		return new Client(logon, null);
	}

	public static PoolManager getClientPoolManager() {
		return poolManager;
	}

	public static void addClientPool(String poolName, int maxConnections, Properties logon) {
		synchronized (poolManager) {
			poolManager.pools.put(poolName, new Pool(poolName, maxConnections, logon));
		}
	}

	/** A connected client of the pool; fails when all its connections are in use. */
	public static Client getClient(String poolName) {
		Pool pool = poolManager.getPool(poolName);
		if (pool == null)
			throw new IllegalStateException("No client pool named " + poolName);
		synchronized (pool) {
			// When every connection is in use, this stub fails at once with IllegalStateException.
			// JCo instead waits for a connection to come free, up to the pool's maximum wait time,
			// and reports failure with JCO.Exception.
			if (pool.inUse >= pool.max)
				throw new IllegalStateException("Client pool " + poolName + " is exhausted (" + pool.max + " connections in use)");
			pool.inUse++;
		}
		Client client = new Client(pool.logon, pool);
		try {
			client.connect();
		} catch (RuntimeException e) {
			releaseClient(client);
			throw e;
		}
		return client;
	}

	public static void releaseClient(Client client) {
		if (client.pool != null && client.connected) {
			synchronized (client.pool) {
				client.pool.inUse--;
			}
		}
		client.connected = false;
	}

	/** A repository reading function interfaces through a connection of the pool. */
	public static IRepository createRepository(String name, String poolName) {
		// JCo's repository borrows a connection of the pool to read an interface it has not
		// cached. This stub instead logs on once, when the repository is created, and never takes
		// one of the pool's connections.
		final Pool pool = poolManager.getPool(poolName);
		if (pool == null)
			throw new IllegalStateException("No client pool named " + poolName);
		final SapSystem system = SapSystem.of(pool.logon);
		system.logon(pool.logon);
		return new IRepository() {
			public IFunctionTemplate getFunctionTemplate(String functionName) {
				return system.find(functionName);
			}
		};
	}

	public static class PoolManager {
		private final Map<String, Pool> pools = new HashMap<>();

		public synchronized Pool getPool(String poolName) {
			return pools.get(poolName);
		}
	}

	public static class Pool {
		final String name;
		final int max;
		final Properties logon;
		int inUse;
		boolean trace;

		Pool(String name, int max, Properties logon) {
			this.name = name;
			this.max = max;
			this.logon = logon;
		}

		/** With tracing on, each call of a pooled client is written to standard output with its time. */
		public void setTrace(boolean trace) {
			this.trace = trace;
		}
	}

	public static class Client {
		private final Properties logon;
		private final Pool pool;
		private boolean connected;

		Client(Properties logon, Pool pool) {
			this.logon = logon;
			this.pool = pool;
		}

		public void connect() {
			SapSystem.of(logon).logon(logon);
			connected = true;
		}

		public void execute(Function function) {
			if (!connected)
				connect();
			long start = System.currentTimeMillis();
			SapSystem.of(logon).execute(function, function.name);
			if (pool != null && pool.trace)
				System.out.println("[JCO trace] " + pool.name + " " + function.name + " " + (System.currentTimeMillis() - start) + " ms");
		}
	}

	/** A call of a function module: its import, export and table parameters. */
	public static class Function {
		final String name;
		private final ParameterList imports, exports, tables;

		public Function(IFunctionTemplate template) {
			// The cast makes this stub accept only templates of the in-memory systems
			// (standin.sap.FunctionModule), while JCo builds a function from any
			// IFunctionTemplate.
			this.name = ((FunctionModule) template).getName();
			imports = list(template.getImportParameterList());
			exports = list(template.getExportParameterList());
			tables = list(template.getTableParameterList());
		}

		private static ParameterList list(IMetaData md) {
			return md == null ? null : new ParameterList(md);
		}

		public ParameterList getImportParameterList() {
			return imports;
		}

		public ParameterList getExportParameterList() {
			return exports;
		}

		public ParameterList getTableParameterList() {
			return tables;
		}

		/** Writes the parameters and their current values as an HTML page. */
		public void writeHTML(String filename) throws IOException {
			try (Writer w = new FileWriter(filename)) {
				w.write("<html><head><title>" + name + "</title></head><body><h1>" + name + "</h1>\n");
				String[] titles = { "Imports", "Exports", "Tables" };
				ParameterList[] lists = { imports, exports, tables };
				for (int i = 0; i < lists.length; i++) {
					w.write("<h2>" + titles[i] + "</h2>\n");
					if (lists[i] != null)
						lists[i].writeHTML(w);
				}
				w.write("</body></html>\n");
			}
		}
	}

	/** Named fields; scalars hold text, structures and tables are records of their own. */
	public static class Record {
		final IMetaData md;
		Object[] values;

		Record(IMetaData md) {
			this.md = md;
			this.values = md == null ? null : newRow(md);
		}

		static Object[] newRow(IMetaData md) {
			Object[] row = new Object[md.getFieldCount()];
			for (int i = 0; i < row.length; i++) {
				if (md.getType(i) == TYPE_STRUCTURE)
					row[i] = new Structure(md.getMetaData(i), md.getName(i));
				else if (md.getType(i) == TYPE_TABLE)
					row[i] = new Table(md.getMetaData(i), md.getTabName(i));
			}
			return row;
		}

		Object[] row() {
			return values;
		}

		int index(String name) {
			for (int i = 0; i < md.getFieldCount(); i++)
				if (md.getName(i).equals(name))
					return i;
			throw new IllegalArgumentException("Field " + name + " not a member of " + this);
		}

		public int getFieldCount() {
			return md.getFieldCount();
		}

		public String getName(int index) {
			return md.getName(index);
		}

		public int getType(int index) {
			return md.getType(index);
		}

		public String getString(int index) {
			Object v = row()[index];
			return v == null ? "" : v.toString();
		}

		public Structure getStructure(int index) {
			return (Structure) row()[index];
		}

		public Structure getStructure(String name) {
			return getStructure(index(name));
		}

		public Table getTable(int index) {
			return (Table) row()[index];
		}

		public Table getTable(String name) {
			return getTable(index(name));
		}

		public boolean isStructure(String name) {
			return md.hasField(name) && md.getType(index(name)) == TYPE_STRUCTURE;
		}

		public boolean isTable(String name) {
			return md.hasField(name) && md.getType(index(name)) == TYPE_TABLE;
		}

		/** Note the order: the value first, then the field name. */
		public void setValue(String value, String name) {
			int i = index(name);
			if (md.getType(i) == TYPE_STRUCTURE || md.getType(i) == TYPE_TABLE)
				throw new IllegalArgumentException("Field " + name + " is not a scalar field");
			// The stub stores the text as given, without the conversion to the field's type and
			// length that JCo performs.
			row()[i] = value;
		}

		public FieldIterator fields() {
			return new FieldIterator(this);
		}

		void writeHTML(Writer w) throws IOException {
			w.write("<table border=\"1\">\n");
			for (int i = 0; i < getFieldCount(); i++) {
				w.write("<tr><td>" + getName(i) + "</td><td>");
				if (getType(i) == TYPE_STRUCTURE || getType(i) == TYPE_TABLE)
					((Record) row()[i]).writeHTML(w);
				else
					w.write(getString(i).replace("&", "&amp;").replace("<", "&lt;"));
				w.write("</td></tr>\n");
			}
			w.write("</table>\n");
		}
	}

	public static class ParameterList extends Record {
		ParameterList(IMetaData md) {
			super(md);
		}

		public int getType(String name) {
			return getType(index(name));
		}

		public Object getValue(int index) {
			return row()[index];
		}

		public boolean hasField(String name) {
			return md.hasField(name);
		}
	}

	public static class Structure extends Record {
		private final String name;

		Structure(IMetaData md, String name) {
			super(md);
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	/** Rows of one type; the record accessors work on the current row. */
	public static class Table extends Record {
		private final String name;
		private final List<Object[]> rows = new ArrayList<>();
		private int current = -1;

		Table(IMetaData md, String name) {
			super(md);
			this.name = name;
			values = null;
		}

		Object[] row() {
			if (current < 0 || current >= rows.size())
				throw new IndexOutOfBoundsException("No current row in table " + name + " (" + rows.size() + " rows)");
			return rows.get(current);
		}

		public String getName() {
			return name;
		}

		public int getNumRows() {
			return rows.size();
		}

		public void appendRow() {
			rows.add(newRow(md));
			current = rows.size() - 1;
		}

		public void deleteAllRows() {
			rows.clear();
			current = -1;
		}

		public void firstRow() {
			current = rows.isEmpty() ? -1 : 0;
		}

		public void setRow(int index) {
			current = index;
		}

		void writeHTML(Writer w) throws IOException {
			int keep = current;
			for (current = 0; current < rows.size(); current++)
				super.writeHTML(w);
			current = keep;
		}
	}

	public static class FieldIterator {
		private final Record record;
		private final Object[] row;
		private int next;

		FieldIterator(Record record) {
			this.record = record;
			this.row = record.row();
		}

		public boolean hasMoreElements() {
			return next < row.length;
		}

		public Field nextField() {
			return new Field(record, row, next++);
		}
	}

	public static class Field {
		private final Record record;
		private final Object[] row;
		private final int index;

		Field(Record record, Object[] row, int index) {
			this.record = record;
			this.row = row;
			this.index = index;
		}

		public String getName() {
			return record.getName(index);
		}

		public int getType() {
			return record.getType(index);
		}

		public String getString() {
			return row[index] == null ? "" : row[index].toString();
		}

		public Structure getStructure() {
			return (Structure) row[index];
		}

		public Table getTable() {
			return (Table) row[index];
		}
	}
}
