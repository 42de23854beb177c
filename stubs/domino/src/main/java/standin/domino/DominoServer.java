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
		return servers.computeIfAbsent(name == null ? "" : name, DominoServer::new);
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
