/* Stand-in for a Domino server: a small server of its own, kept in memory, behind the lotus.domino stand-in API. */
package standin.domino;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import lotus.domino.NotesException;
import lotus.domino.Session;

/**
 * A server: users, LTPA-like tokens and databases (documents, forms, views, agents and profile
 * documents). Servers are found by name; a new name starts an empty server.
 */
public class DominoServer {
	private static final Map<String, DominoServer> servers = new HashMap<>();

	final String name;
	private final Map<String, String> users = new HashMap<>();
	private final Map<String, String> tokens = new HashMap<>();
	final Map<String, Db> databases = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	private DominoServer(String name) {
		this.name = name;
	}

	public static synchronized DominoServer get(String name) {
		DominoServer server = servers.get(name == null ? "" : name);
		if (server == null) {
			server = new DominoServer(name == null ? "" : name);
			servers.put(server.name, server);
			server.load(System.getProperty("standin.domino.data"));
		}
		return server;
	}

	/**
	 * Reads this server's section of a data file: lines of fields split by "|" ("#" starts a
	 * comment line). "server|name" starts a section; in it "user|name|password",
	 * "database|file.nsf", then for that database "form|name|field[:number|:date]|...",
	 * "view|name|form (or *)|title=item|...", "document|form|item=value|..." and, after a document,
	 * "attachment|item|file name" (a file attached to a rich text item of that document).
	 */
	void load(String file) {
		if (file == null)
			return;
		try {
			boolean mine = false;
			Db db = null;
			String unid = null;
			Session session = new SessionImpl(this, null);
			for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get(file))) {
				String[] f = line.trim().split("\\|");
				if (line.trim().isEmpty() || line.trim().startsWith("#"))
					continue;
				if (f[0].equals("server"))
					mine = f[1].equals(name);
				else if (!mine)
					continue;
				else if (f[0].equals("user"))
					addUser(f[1], f[2]);
				else if (f[0].equals("database"))
					db = createDatabase(f[1]);
				else if (f[0].equals("form")) {
					Object[] fields = new Object[2 * (f.length - 2)];
					for (int i = 2; i < f.length; i++) {
						String[] t = f[i].split(":");
						fields[2 * i - 4] = t[0];
						fields[2 * i - 3] = t.length < 2 ? Notes.TEXT : t[1].equals("number") ? Notes.NUMBERS : Notes.DATETIMES;
					}
					db.addForm(f[1], false, fields);
				} else if (f[0].equals("view")) {
					Column[] columns = new Column[f.length - 3];
					for (int i = 3; i < f.length; i++) {
						String[] c = f[i].split("=");
						columns[i - 3] = Column.item(c[0], c[c.length - 1]);
					}
					db.addView(f[1], f[2].equals("*") ? null : f[2], columns);
				} else if (f[0].equals("document")) {
					lotus.domino.Document d = session.getDatabase(null, db.filePath).createDocument();
					d.replaceItemValue("Form", f[1]);
					for (int i = 2; i < f.length; i++)
						d.replaceItemValue(f[i].substring(0, f[i].indexOf('=')), f[i].substring(f[i].indexOf('=') + 1));
					d.computeWithForm(false, false);
					d.save(true);
					unid = d.getUniversalID();
				} else if (f[0].equals("attachment"))
					db.attach(unid, f[1], f[2]);
			}
		} catch (java.io.IOException | NotesException e) {
			throw new IllegalStateException("Domino stand-in data " + file + ": " + e.getMessage(), e);
		}
	}

	public synchronized void addUser(String user, String password) {
		users.put(user, password);
	}

	/** Issues a single sign-on token for a known user, as the login server would in a cookie. */
	public synchronized String issueToken(String user) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, user);
		return token;
	}

	/** A null user opens an anonymous session; otherwise the user and password must match. */
	public synchronized Session login(String user, String password) throws NotesException {
		if (user != null && (password == null || !password.equals(users.get(user))))
			throw new NotesException("Password or user name is not valid for server " + name + ": " + user);
		return new SessionImpl(this, user);
	}

	public synchronized Session login(String token) throws NotesException {
		String user = tokens.get(token);
		if (user == null)
			throw new NotesException("The single sign-on token is not valid for server " + name);
		return new SessionImpl(this, user);
	}

	public synchronized Db createDatabase(String filePath) {
		return databases.computeIfAbsent(filePath, p -> new Db(this, p));
	}

	synchronized Db findDatabase(String filePath) {
		return filePath == null ? null : databases.get(filePath);
	}

	synchronized List<Db> allDatabases() {
		return new ArrayList<>(databases.values());
	}

	/** A database: the stored notes and the design elements. */
	public static class Db {
		final DominoServer server;
		final String filePath;
		final Map<String, Note> notes = new LinkedHashMap<>();
		final Map<String, Note> profiles = new HashMap<>();
		final Map<String, FormDef> forms = new LinkedHashMap<>();
		final Map<String, ViewDef> views = new LinkedHashMap<>();
		final Map<String, AgentDef> agents = new LinkedHashMap<>();
		private int nextNoteId = 0x8F6;

		Db(DominoServer server, String filePath) {
			this.server = server;
			this.filePath = filePath;
		}

		/** A form; fieldsAndTypes holds pairs of field name and item type (1280 text, 768 number, 1024 date-time, 0 unknown). */
		public synchronized Db addForm(String name, boolean subForm, Object... fieldsAndTypes) {
			FormDef f = new FormDef(name, subForm);
			for (int i = 0; i + 1 < fieldsAndTypes.length; i += 2)
				f.fields.put((String) fieldsAndTypes[i], (Integer) fieldsAndTypes[i + 1]);
			forms.put(name, f);
			return this;
		}

		/** A view selecting the documents of the given form (all documents for null) with the given columns. */
		public synchronized Db addView(String name, String selectForm, Column... columns) {
			views.put(name, new ViewDef(name, selectForm, columns));
			return this;
		}

		/** An agent that evaluates a formula (FIELD assignments) on each document it runs on, then saves it. */
		public synchronized Db addAgent(String name, boolean isPublic, String formula) {
			agents.put(name, new AgentDef(name, isPublic, formula));
			return this;
		}

		/** Sets an item of a profile document (created when missing); key may be null. */
		public synchronized Db setProfileField(String profile, String key, String item, Object... values) {
			Note n = profiles.computeIfAbsent(profileKey(profile, key), k -> newNote());
			n.items.put(item, ItemData.of(item, values));
			return this;
		}

		/** Adds a file attachment to a rich text item of a stored document. */
		public synchronized Db attach(String unid, String richTextItem, String fileName) {
			Note n = notes.get(unid);
			ItemData d = n.items.computeIfAbsent(richTextItem, ItemData::new);
			d.type = Notes.RICHTEXT;
			d.attachments.add(fileName);
			return this;
		}

		static String profileKey(String profile, String key) {
			return profile.toLowerCase() + "|" + (key == null ? "" : key);
		}

		synchronized Note newNote() {
			Note n = new Note(UUID.randomUUID().toString().replace("-", "").toUpperCase(), Integer.toHexString(nextNoteId));
			nextNoteId += 4;
			return n;
		}

		synchronized List<Note> allNotes() {
			return new ArrayList<>(notes.values());
		}
	}

	/** A stored document: its id and items. */
	static class Note {
		final String unid;
		final String noteId;
		final Map<String, ItemData> items = new LinkedHashMap<>();

		Note(String unid, String noteId) {
			this.unid = unid;
			this.noteId = noteId;
		}

		Object first(String item) {
			ItemData d = item == null ? null : ItemData.find(items, item);
			return d == null || d.values.isEmpty() ? null : d.values.get(0);
		}
	}

	static class FormDef {
		final String name;
		final boolean subForm;
		final Map<String, Integer> fields = new LinkedHashMap<>();

		FormDef(String name, boolean subForm) {
			this.name = name;
			this.subForm = subForm;
		}
	}

	/** A view column: shows an item or the result of a formula. */
	public static class Column {
		final String title;
		final String item;
		final String formula;
		boolean category, hidden, sorted, total;

		private Column(String title, String item, String formula) {
			this.title = title;
			this.item = item;
			this.formula = formula;
		}

		public static Column item(String title, String item) {
			return new Column(title, item, null);
		}

		public static Column formula(String title, String formula) {
			return new Column(title, "$" + Integer.toHexString(formula.hashCode() & 0xffff), formula);
		}

		public Column categorized() {
			category = sorted = true;
			return this;
		}

		public Column sortedAscending() {
			sorted = true;
			return this;
		}

		public Column hidden() {
			hidden = true;
			return this;
		}

		public Column totals() {
			total = true;
			return this;
		}
	}

	static class ViewDef {
		final String name;
		final String selectForm;
		final Column[] columns;
		final String unid = UUID.randomUUID().toString().replace("-", "").toUpperCase();

		ViewDef(String name, String selectForm, Column[] columns) {
			this.name = name;
			this.selectForm = selectForm;
			this.columns = columns;
		}
	}

	static class AgentDef {
		final String name;
		final boolean isPublic;
		final String formula;

		AgentDef(String name, boolean isPublic, String formula) {
			this.name = name;
			this.isPublic = isPublic;
			this.formula = formula;
		}
	}
}
