/* Stand-in for a PeopleSoft application server: a small component interface store of its own, kept in memory, behind the psft.pt8.joa stand-in. */
package standin.psoft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import psft.pt8.joa.INamespace;
import psft.pt8.joa.IClassInfo;
import psft.pt8.joa.IPSMessage;
import psft.pt8.joa.IPSMessageCollection;
import psft.pt8.joa.ISession;
import psft.pt8.joa.JOAException;

/**
 * A server, found by "host:port": users and component interfaces, each with its properties
 * (keys, fields and collections of rows) and its stored instances.
 */
public class CIServer {
	private static final Map<String, CIServer> servers = new HashMap<>();
	private static boolean loaded;

	private final String address;
	private final Map<String, String> users = new HashMap<>();
	final Map<String, Component> components = new TreeMap<>();

	private CIServer(String address) {
		this.address = address;
	}

	public static synchronized CIServer get(String address) {
		return servers.computeIfAbsent(address.toLowerCase(), CIServer::new);
	}

	static synchronized CIServer find(String address) {
		if (!loaded) {
			loaded = true;
			load(System.getProperty("standin.psoft.data"));
		}
		return servers.get(address.toLowerCase());
	}

	/**
	 * Reads the servers of a data file: lines of fields split by "|" ("#" starts a comment line).
	 * "server|host:port" starts a server; in it "user|name|password" and "component|name", then
	 * for that component interface "key|prop|label", "search|prop|label", "field|prop|label"
	 * (add "|required" for a required one), "collection|prop|label" with "rowkey|prop|label" and
	 * "rowfield|prop|label" for its rows, "instance|prop=value|..." and, for the last instance,
	 * "row|collection|prop=value|...". A prop may end in ":type" (a type code; 1, text, when none).
	 */
	@SuppressWarnings("unchecked")
	static void load(String file) {
		if (file == null)
			return;
		try {
			CIServer server = null;
			Component ci = null, rows = null;
			Map<String, Object> instance = null;
			for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get(file))) {
				String[] f = line.trim().split("\\|");
				if (line.trim().isEmpty() || line.trim().startsWith("#"))
					continue;
				String prop = f.length > 1 ? f[1].split(":")[0] : null, label = f.length > 2 ? f[2] : prop;
				int type = f[0].matches("key|search|field|rowkey|rowfield") && f[1].contains(":") ? Integer.parseInt(f[1].split(":")[1]) : 1;
				switch (f[0]) {
				case "server": server = get(f[1]); break;
				case "user": server.addUser(f[1], f[2]); break;
				case "component": ci = server.define(f[1]); break;
				case "key": ci.key(prop, type, label); break;
				case "search": ci.searchField(prop, type, label); break;
				case "field": ci.field(prop, type, label, f.length > 3 && f[3].equals("required")); break;
				case "collection": rows = ci.collection(prop, label); break;
				case "rowkey": rows.rowKey(prop, type, label); break;
				case "rowfield": rows.field(prop, type, label, f.length > 3 && f[3].equals("required")); break;
				case "instance":
				case "row":
					Map<String, Object> m = new LinkedHashMap<>();
					for (int i = f[0].equals("row") ? 2 : 1; i < f.length; i++)
						m.put(f[i].substring(0, f[i].indexOf('=')), f[i].substring(f[i].indexOf('=') + 1));
					if (f[0].equals("row"))
						((List<Map<String, Object>>) instance.computeIfAbsent(f[1], k -> new ArrayList<Map<String, Object>>())).add(m);
					else
						ci.instances.add(instance = m);
					break;
				default: throw new IllegalArgumentException("unknown line " + line);
				}
			}
		} catch (java.io.IOException | RuntimeException e) {
			throw new IllegalStateException("PeopleSoft stand-in data " + file + ": " + e.getMessage(), e);
		}
	}

	public static ISession newSession() {
		return new Session();
	}

	public synchronized CIServer addUser(String user, String password) {
		users.put(user.toUpperCase(), password);
		return this;
	}

	synchronized boolean authenticate(String user, String password) {
		return user != null && password != null && password.equals(users.get(user.toUpperCase()));
	}

	/** Defines a component interface (replacing one of that name). */
	public synchronized Component define(String name) {
		Component c = new Component(name);
		components.put(name, c);
		return c;
	}

	/**
	 * The properties of a component interface or of a collection's rows, and, for a component
	 * interface, its stored instances (maps of property values; a collection holds a list of maps).
	 */
	public static class Component {
		final String name;
		final List<Prop> props = new ArrayList<>();
		final List<Map<String, Object>> instances = new ArrayList<>();

		Component(String name) {
			this.name = name;
		}

		/** A key used by Get, Find and Create. */
		public Component key(String prop, int type, String label) {
			return add(new Prop(prop, type, label, true, true, true, true, null));
		}

		/** A property that Find can search on. */
		public Component searchField(String prop, int type, String label) {
			return add(new Prop(prop, type, label, false, true, false, false, null));
		}

		public Component field(String prop, int type, String label, boolean required) {
			return add(new Prop(prop, type, label, false, false, false, required, null));
		}

		/** A collection of rows; returns the description of its rows. */
		public Component collection(String prop, String label) {
			Component rows = new Component(prop);
			add(new Prop(prop, 0, label, false, false, false, false, rows));
			return rows;
		}

		/** A collection row key: rows of a collection are matched by it. */
		public Component rowKey(String prop, int type, String label) {
			return add(new Prop(prop, type, label, true, false, false, true, null));
		}

		private Component add(Prop p) {
			props.add(p);
			return this;
		}

		/** Stores an instance given as property name and value pairs. */
		public synchronized Component insert(Object... namesAndValues) {
			Map<String, Object> m = new LinkedHashMap<>();
			for (int i = 0; i + 1 < namesAndValues.length; i += 2)
				m.put((String) namesAndValues[i], namesAndValues[i + 1]);
			instances.add(m);
			return this;
		}

		/** A copy of the stored instances. */
		public synchronized List<Map<String, Object>> instances() {
			List<Map<String, Object>> copy = new ArrayList<>();
			for (Map<String, Object> m : instances)
				copy.add(CIObject.deepCopy(m));
			return copy;
		}

		Prop prop(String propName) {
			for (Prop p : props)
				if (p.name.equalsIgnoreCase(propName))
					return p;
			return null;
		}
	}

	/** The description of one property; rows is set for a collection. */
	static class Prop {
		final String name, label;
		final int type;
		final boolean getKey, findKey, createKey, required;
		final Component rows;

		Prop(String name, int type, String label, boolean getKey, boolean findKey, boolean createKey, boolean required, Component rows) {
			this.name = name;
			this.type = type;
			this.label = label;
			this.getKey = getKey;
			this.findKey = findKey;
			this.createKey = createKey;
			this.required = required;
			this.rows = rows;
		}
	}

	/** A session: connected to one server; collects the server's messages. */
	static class Session implements ISession, IPSMessageCollection {
		CIServer server;
		String user;
		final List<String> messages = new ArrayList<>();

		public boolean connect(long version, String serverList, String user, String password, byte[] appData) {
			for (String address : serverList.split(",")) {
				CIServer s = find(address.trim().replaceFirst("^//", ""));
				if (s == null)
					continue;
				if (!s.authenticate(user, password)) {
					messages.add("Invalid user ID or password for " + address.trim() + ": " + user);
					return false;
				}
				server = s;
				this.user = user;
				return true;
			}
			messages.add("No application server is listening at " + serverList);
			return false;
		}

		public void disconnect() {
			server = null;
		}

		CIServer server() throws JOAException {
			if (server == null)
				throw new JOAException("The session is not connected");
			return server;
		}

		/** A new instance of the component interface, or null when the server has none of that name. */
		public Object getComponent(String name) throws JOAException {
			Component c;
			synchronized (server()) {
				c = server.components.get(name);
			}
			return c == null ? null : new CIObject(this, c, null);
		}

		/** "CompIntfc" lists the component interfaces; any other namespace is empty. */
		public INamespace getNamespace(String name) {
			final List<Component> list = new ArrayList<>();
			if ("CompIntfc".equals(name) && server != null)
				synchronized (server) {
					list.addAll(server.components.values());
				}
			return new INamespace() {
				public int getCount() {
					return list.size();
				}

				public IClassInfo item(final int index) {
					return new IClassInfo() {
						public String getName() {
							return list.get(index).name;
						}

						public Object getPropertyByName(String prop) {
							return "compIntfcName".equals(prop) ? list.get(index).name : null;
						}
					};
				}
			};
		}

		public IPSMessageCollection getPSMessages() {
			return this;
		}

		public synchronized int getCount() {
			return messages.size();
		}

		public synchronized IPSMessage item(int index) {
			final String text = messages.get(index);
			return new IPSMessage() {
				public String getText() {
					return text;
				}
			};
		}

		public synchronized void deleteAll() {
			messages.clear();
		}

		synchronized void message(String text) {
			messages.add(text);
		}
	}
}
