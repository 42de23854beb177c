/* Stand-in for a Domino server: the session, database, document and item handles of the in-memory server. */
package standin.domino;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import lotus.domino.Agent;
import lotus.domino.Database;
import lotus.domino.DbDirectory;
import lotus.domino.Document;
import lotus.domino.EmbeddedObject;
import lotus.domino.Form;
import lotus.domino.Item;
import lotus.domino.NotesException;
import lotus.domino.RichTextItem;
import lotus.domino.Session;
import lotus.domino.View;
import lotus.domino.cso.DateTime;

import standin.domino.DominoServer.AgentDef;
import standin.domino.DominoServer.Db;
import standin.domino.DominoServer.FormDef;
import standin.domino.DominoServer.Note;
import standin.domino.DominoServer.ViewDef;

/** Item types as stored. */
final class Notes {
	static final int TEXT = 1280, NUMBERS = 768, DATETIMES = 1024, RICHTEXT = 1;

	private Notes() {
	}
}

/** The values of one item; attachments are kept for rich text items. */
class ItemData {
	final String name;
	int type;
	final Vector<Object> values = new Vector<>();
	final List<String> attachments = new ArrayList<>();

	ItemData(String name) {
		this.name = name;
	}

	static ItemData of(String name, Object value) {
		ItemData d = new ItemData(name);
		if (value instanceof Object[])
			for (Object o : (Object[]) value)
				d.values.add(normalize(o));
		else if (value instanceof List)
			for (Object o : (List<?>) value)
				d.values.add(normalize(o));
		else if (value != null)
			d.values.add(normalize(value));
		d.type = d.values.isEmpty() ? Notes.TEXT : typeOf(d.values.get(0));
		return d;
	}

	private static Object normalize(Object o) {
		return o instanceof Number ? (Object) Double.valueOf(((Number) o).doubleValue()) : o;
	}

	static int typeOf(Object o) {
		return o instanceof Double ? Notes.NUMBERS : o instanceof DateTime ? Notes.DATETIMES : Notes.TEXT;
	}

	ItemData copy() {
		ItemData d = new ItemData(name);
		d.type = type;
		d.values.addAll(values);
		d.attachments.addAll(attachments);
		return d;
	}

	/** Item names are not case sensitive. */
	static ItemData find(Map<String, ItemData> items, String name) {
		for (ItemData d : items.values())
			if (d.name.equalsIgnoreCase(name))
				return d;
		return null;
	}

	static String text(Object o) {
		if (o instanceof Double) {
			double d = (Double) o;
			return d == Math.rint(d) ? Long.toString((long) d) : Double.toString(d);
		}
		return String.valueOf(o);
	}
}

/** Recycling releases the handle; the in-memory server holds no native memory to release. */
abstract class Handle implements lotus.domino.Base {
	public void recycle() {
	}

	public void recycle(Vector objects) throws NotesException {
		if (objects != null)
			for (Object o : objects)
				((lotus.domino.Base) o).recycle();
		recycle();
	}
}

class SessionImpl extends Handle implements Session {
	final DominoServer server;
	final String user;

	SessionImpl(DominoServer server, String user) {
		this.server = server;
		this.user = user;
	}

	/** A database that is not on the server comes back closed (isOpen false). */
	public Database getDatabase(String serverName, String filePath) {
		return new DatabaseImpl(this, server.findDatabase(filePath), filePath);
	}

	public DbDirectory getDbDirectory(String serverName) {
		return new DirImpl(this);
	}

	public Vector evaluate(String formula, Document context) throws NotesException {
		DocumentImpl doc = (DocumentImpl) context;
		return new Formula(this, doc == null ? null : doc.db, doc == null ? null : doc.items).evaluate(formula);
	}

	public DateTime createDateTime(String text) throws NotesException {
		try {
			return DateTime.parse(text);
		} catch (ParseException e) {
			throw new NotesException("Cannot convert text to a date-time: " + text);
		}
	}
}

class DirImpl extends Handle implements DbDirectory {
	private final SessionImpl session;
	private List<Db> dbs;
	private int next;

	DirImpl(SessionImpl session) {
		this.session = session;
	}

	public Database getFirstDatabase(int type) {
		dbs = session.server.allDatabases();
		next = 0;
		return getNextDatabase();
	}

	public Database getNextDatabase() {
		if (dbs == null || next >= dbs.size())
			return null;
		Db db = dbs.get(next++);
		return new DatabaseImpl(session, db, db.filePath);
	}
}

class DatabaseImpl extends Handle implements Database {
	final SessionImpl session;
	final Db store;
	private final String filePath;

	DatabaseImpl(SessionImpl session, Db store, String filePath) {
		this.session = session;
		this.store = store;
		this.filePath = filePath;
	}

	Db open() throws NotesException {
		if (store == null)
			throw new NotesException("Database " + filePath + " has not been opened yet");
		return store;
	}

	public boolean isOpen() {
		return store != null;
	}

	public String getFilePath() {
		return filePath;
	}

	public Session getParent() {
		return session;
	}

	public Document createDocument() throws NotesException {
		return new DocumentImpl(this, open().newNote(), true);
	}

	/** Null when no document has that id. */
	public Document getDocumentByUNID(String unid) throws NotesException {
		Note n;
		synchronized (open()) {
			n = store.notes.get(unid == null ? null : unid.toUpperCase());
		}
		return n == null ? null : new DocumentImpl(this, n, false);
	}

	DocumentImpl byNoteId(String noteId) throws NotesException {
		for (Note n : open().allNotes())
			if (n.noteId.equalsIgnoreCase(noteId))
				return new DocumentImpl(this, n, false);
		throw new NotesException("Invalid note id: " + noteId);
	}

	public View getView(String name) throws NotesException {
		synchronized (open()) {
			for (ViewDef v : store.views.values())
				if (v.name.equalsIgnoreCase(name))
					return new ViewImpl(this, v);
		}
		return null;
	}

	public Vector getViews() throws NotesException {
		Vector<Object> v = new Vector<>();
		synchronized (open()) {
			for (ViewDef d : store.views.values())
				v.add(new ViewImpl(this, d));
		}
		return v;
	}

	public Form getForm(String name) throws NotesException {
		synchronized (open()) {
			for (FormDef f : store.forms.values())
				if (f.name.equalsIgnoreCase(name))
					return new FormImpl(this, f);
		}
		return null;
	}

	public Vector getForms() throws NotesException {
		Vector<Object> v = new Vector<>();
		synchronized (open()) {
			for (FormDef f : store.forms.values())
				v.add(new FormImpl(this, f));
		}
		return v;
	}

	public Agent getAgent(String name) throws NotesException {
		synchronized (open()) {
			for (AgentDef a : store.agents.values())
				if (a.name.equalsIgnoreCase(name))
					return new AgentImpl(this, a);
		}
		return null;
	}

	public Vector getAgents() throws NotesException {
		Vector<Object> v = new Vector<>();
		synchronized (open()) {
			for (AgentDef a : store.agents.values())
				v.add(new AgentImpl(this, a));
		}
		return v;
	}
}

/** A document handle: works on a copy of the stored items until save. */
class DocumentImpl extends Handle implements Document {
	final DatabaseImpl db;
	final Note note;
	final Map<String, ItemData> items = new java.util.LinkedHashMap<>();
	private boolean isNew;
	private boolean saveOnSend;

	DocumentImpl(DatabaseImpl db, Note note, boolean isNew) {
		this.db = db;
		this.note = note;
		this.isNew = isNew;
		synchronized (db.store) {
			for (ItemData d : note.items.values())
				items.put(d.name, d.copy());
		}
	}

	public String getUniversalID() {
		return note.unid;
	}

	public String getNoteID() {
		return note.noteId;
	}

	public String getURL() {
		return "http://" + db.session.server.name + "/" + db.getFilePath().replace('\\', '/') + "/0/" + note.unid + "?OpenDocument";
	}

	public Database getParentDatabase() {
		return db;
	}

	public Vector getItems() {
		Vector<Object> v = new Vector<>();
		for (ItemData d : items.values())
			v.add(new ItemImpl(d));
		return v;
	}

	public Item getFirstItem(String name) {
		ItemData d = ItemData.find(items, name);
		return d == null ? null : new ItemImpl(d);
	}

	public String getItemValueString(String name) {
		ItemData d = ItemData.find(items, name);
		return d == null || d.values.isEmpty() ? "" : ItemData.text(d.values.get(0));
	}

	public Item replaceItemValue(String name, Object value) {
		removeItem(name);
		ItemData d = ItemData.of(name, value);
		items.put(name, d);
		return new ItemImpl(d);
	}

	public void removeItem(String name) {
		ItemData d = ItemData.find(items, name);
		if (d != null)
			items.remove(d.name);
	}

	/**
	 * Converts the items to the types of the document's form fields (its Form item names the
	 * form). Text that does not convert is an error when raiseError is set, otherwise false.
	 */
	public boolean computeWithForm(boolean doDataTypes, boolean raiseError) throws NotesException {
		String formName = getItemValueString("Form");
		FormImpl form = formName.length() == 0 ? null : (FormImpl) db.getForm(formName);
		if (form == null)
			return true;
		for (Map.Entry<String, Integer> f : form.def.fields.entrySet()) {
			ItemData d = ItemData.find(items, f.getKey());
			if (d == null || f.getValue() == d.type || (f.getValue() != Notes.NUMBERS && f.getValue() != Notes.DATETIMES))
				continue;
			for (int i = 0; i < d.values.size(); i++) {
				String text = ItemData.text(d.values.get(i)).trim();
				try {
					d.values.set(i, f.getValue() == Notes.NUMBERS ? (Object) Double.valueOf(text) : DateTime.parse(text));
				} catch (NumberFormatException | ParseException e) {
					if (raiseError)
						throw new NotesException("Field " + f.getKey() + " of form " + form.def.name + ": incorrect data type: " + text);
					return false;
				}
			}
			d.type = f.getValue();
		}
		return true;
	}

	public boolean save(boolean force) throws NotesException {
		return save(force, false);
	}

	public boolean save(boolean force, boolean makeResponse) throws NotesException {
		Db store = db.open();
		synchronized (store) {
			if (!isNew && !store.notes.containsKey(note.unid))
				throw new NotesException("Document " + note.unid + " has been deleted");
			note.items.clear();
			for (ItemData d : items.values())
				note.items.put(d.name, d.copy());
			store.notes.put(note.unid, note);
		}
		isNew = false;
		return true;
	}

	public boolean remove(boolean force) throws NotesException {
		Db store = db.open();
		synchronized (store) {
			return store.notes.remove(note.unid) != null;
		}
	}

	public void setSaveMessageOnSend(boolean flag) {
		saveOnSend = flag;
	}

	/** Hands a copy to the server's router database (mail.box); saves here too when asked. */
	public void send(boolean attachForm) throws NotesException {
		if (ItemData.find(items, "SendTo") == null)
			throw new NotesException("No recipients specified (SendTo item) for document " + note.unid);
		Db box = db.session.server.createDatabase("mail.box");
		Note mail = box.newNote();
		for (ItemData d : items.values())
			mail.items.put(d.name, d.copy());
		if (attachForm && ItemData.find(items, "Form") != null)
			mail.items.put("$Title", ItemData.of("$Title", getItemValueString("Form")));
		synchronized (box) {
			box.notes.put(mail.unid, mail);
		}
		if (saveOnSend)
			save(true);
	}

	public String generateXML() {
		StringBuilder b = new StringBuilder("<document unid=\"").append(note.unid).append("\">\n");
		for (ItemData d : items.values()) {
			b.append(" <item name=\"").append(esc(d.name)).append("\">");
			for (Object v : d.values)
				b.append("<").append(d.type == Notes.NUMBERS ? "number" : d.type == Notes.DATETIMES ? "datetime" : "text").append(">")
						.append(esc(ItemData.text(v))).append("</").append(d.type == Notes.NUMBERS ? "number" : d.type == Notes.DATETIMES ? "datetime" : "text").append(">");
			b.append("</item>\n");
		}
		return b.append("</document>").toString();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}

class ItemImpl extends Handle implements RichTextItem {
	final ItemData data;

	ItemImpl(ItemData data) {
		this.data = data;
	}

	public String getName() {
		return data.name;
	}

	public int getType() {
		return data.type;
	}

	public Vector getValues() {
		return new Vector<>(data.values);
	}

	public Vector getEmbeddedObjects() {
		Vector<Object> v = new Vector<>();
		for (String file : data.attachments)
			v.add(new AttachmentImpl(file));
		return v;
	}

	/** The text of the item; lines are broken at lineLength and the result cut at maxLength (0: no limit). */
	public String getFormattedText(boolean tabStrip, int lineLength, int maxLength) {
		StringBuilder b = new StringBuilder();
		for (Object v : data.values) {
			String t = ItemData.text(v);
			if (tabStrip)
				t = t.replace("\t", "");
			if (b.length() > 0)
				b.append('\n');
			for (int i = 0; lineLength > 0 && i + lineLength < t.length(); i += lineLength + 1)
				t = t.substring(0, i + lineLength) + "\n" + t.substring(i + lineLength);
			b.append(t);
		}
		return maxLength > 0 && b.length() > maxLength ? b.substring(0, maxLength) : b.toString();
	}
}

class AttachmentImpl extends Handle implements EmbeddedObject {
	private final String name;

	AttachmentImpl(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return EMBED_ATTACHMENT;
	}
}

class FormImpl extends Handle implements Form {
	private final DatabaseImpl db;
	final FormDef def;

	FormImpl(DatabaseImpl db, FormDef def) {
		this.db = db;
		this.def = def;
	}

	public String getName() {
		return def.name;
	}

	public boolean isSubForm() {
		return def.subForm;
	}

	public Vector getFields() {
		return new Vector<Object>(def.fields.keySet());
	}

	public int getFieldType(String field) throws NotesException {
		Integer t = def.fields.get(field);
		if (t == null)
			throw new NotesException("Field " + field + " is not on form " + def.name);
		return t;
	}

	public Database getParent() {
		return db;
	}
}

/** Runs the agent's formula on one document, or on every document of the database, and saves each. */
class AgentImpl extends Handle implements Agent {
	private final DatabaseImpl db;
	private final AgentDef def;

	AgentImpl(DatabaseImpl db, AgentDef def) {
		this.db = db;
		this.def = def;
	}

	public String getName() {
		return def.name;
	}

	public boolean isPublic() {
		return def.isPublic;
	}

	public void run() throws NotesException {
		for (Note n : db.open().allNotes())
			runOn(new DocumentImpl(db, n, false));
	}

	public void run(String noteID) throws NotesException {
		runOn(db.byNoteId(noteID));
	}

	private void runOn(DocumentImpl doc) throws NotesException {
		new Formula(db.session, db, doc.items).evaluate(def.formula);
		doc.save(true);
	}
}
