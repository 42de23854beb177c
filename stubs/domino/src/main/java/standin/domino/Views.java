/* Stand-in for a Domino server: views of the in-memory server, computed from the stored documents. */
package standin.domino;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.NotesException;
import lotus.domino.View;
import lotus.domino.ViewColumn;
import lotus.domino.ViewEntry;
import lotus.domino.ViewEntryCollection;
import lotus.domino.ViewNavigator;

import standin.domino.DominoServer.Column;
import standin.domino.DominoServer.Note;
import standin.domino.DominoServer.ViewDef;

/**
 * A view: selects the documents of its form, computes the column values, sorts by the sorted
 * columns and adds a category row per new category value and a total row when a column totals.
 */
class ViewImpl extends Handle implements View {
	private final DatabaseImpl db;
	private final ViewDef def;
	private String query;

	ViewImpl(DatabaseImpl db, ViewDef def) {
		this.db = db;
		this.def = def;
	}

	public String getName() {
		return def.name;
	}

	public String getUniversalID() {
		return def.unid;
	}

	public Database getParent() {
		return db;
	}

	public Vector getColumns() {
		Vector<Object> v = new Vector<>();
		for (int i = 0; i < def.columns.length; i++)
			v.add(new ColumnImpl(def.columns[i], i + 1));
		return v;
	}

	/** Restricts the view to documents with an item value containing every word of the query; returns their count. */
	public int FTSearch(String query) throws NotesException {
		this.query = query;
		return getAllEntries().getCount();
	}

	public void clear() {
		query = null;
	}

	public ViewEntryCollection getAllEntries() throws NotesException {
		List<EntryImpl> docs = new ArrayList<>();
		for (EntryImpl e : entries())
			if (e.kind == EntryImpl.DOCUMENT)
				docs.add(e);
		return new EntryList(docs);
	}

	public Document getFirstDocument() throws NotesException {
		for (EntryImpl e : entries())
			if (e.kind == EntryImpl.DOCUMENT)
				return new DocumentImpl(db, e.note, false);
		return null;
	}

	public ViewNavigator createViewNav() throws NotesException {
		return new EntryList(entries());
	}

	/** The rows under the top-level category of that name (not the category row itself). */
	public ViewNavigator createViewNavFromCategory(String category) throws NotesException {
		List<EntryImpl> all = entries(), under = new ArrayList<>();
		boolean in = false;
		for (EntryImpl e : all) {
			if (e.indent == 0 && e.kind != EntryImpl.DOCUMENT) {
				in = e.kind == EntryImpl.CATEGORY && category.equalsIgnoreCase(e.categoryText());
				continue;
			}
			if (in)
				under.add(e);
		}
		return new EntryList(under);
	}

	public ViewNavigator createViewNavMaxLevel(int level) throws NotesException {
		List<EntryImpl> list = new ArrayList<>();
		for (EntryImpl e : entries())
			if (e.indent <= level)
				list.add(e);
		return new EntryList(list);
	}

	private List<EntryImpl> entries() throws NotesException {
		Column[] cols = def.columns;
		List<Object[]> rows = new ArrayList<>();
		List<Note> notes = new ArrayList<>();
		for (Note n : db.open().allNotes()) {
			if (def.selectForm != null && !def.selectForm.equalsIgnoreCase(ItemData.text(n.first("Form"))))
				continue;
			if (query != null && !matches(n, query))
				continue;
			Object[] values = new Object[cols.length];
			for (int c = 0; c < cols.length; c++) {
				if (cols[c].formula == null) {
					values[c] = n.first(cols[c].item);
				} else {
					Vector<?> r = new Formula(db.session, db, n.items).evaluate(cols[c].formula);
					values[c] = r.isEmpty() ? null : r.size() == 1 ? r.get(0) : r;
				}
			}
			rows.add(values);
			notes.add(n);
		}
		Integer[] order = new Integer[rows.size()];
		for (int i = 0; i < order.length; i++)
			order[i] = i;
		java.util.Arrays.sort(order, Comparator.comparing(i -> rows.get(i), this::compareRows));

		List<Integer> catCols = new ArrayList<>();
		boolean totals = false;
		for (int c = 0; c < cols.length; c++) {
			if (cols[c].category)
				catCols.add(c);
			totals |= cols[c].total;
		}
		List<EntryImpl> out = new ArrayList<>();
		EntryImpl[] open = new EntryImpl[catCols.size()];
		Object[] prev = null;
		double[] grand = new double[cols.length];
		for (int i : order) {
			Object[] values = rows.get(i);
			int level = 0;
			while (prev != null && level < catCols.size() && compare(prev[catCols.get(level)], values[catCols.get(level)]) == 0)
				level++;
			for (int l = level; l < catCols.size(); l++) {
				Vector<Object> cv = new Vector<>();
				for (int c = 0; c < cols.length; c++)
					cv.add(c == catCols.get(l) ? values[c] : null);
				open[l] = new EntryImpl(EntryImpl.CATEGORY, cv, null, l, def.unid + l + ":" + ItemData.text(values[catCols.get(l)]));
				out.add(open[l]);
			}
			EntryImpl doc = new EntryImpl(EntryImpl.DOCUMENT, new Vector<>(java.util.Arrays.asList(values)), notes.get(i), catCols.size(), null);
			out.add(doc);
			for (int c = 0; c < cols.length; c++) {
				if (!cols[c].total || !(values[c] instanceof Double))
					continue;
				grand[c] += (Double) values[c];
				for (EntryImpl cat : open)
					cat.values.set(c, (cat.values.get(c) == null ? 0d : (Double) cat.values.get(c)) + (Double) values[c]);
			}
			prev = values;
		}
		if (totals) {
			Vector<Object> tv = new Vector<>();
			for (int c = 0; c < cols.length; c++)
				tv.add(cols[c].total ? (Object) grand[c] : null);
			out.add(new EntryImpl(EntryImpl.TOTAL, tv, null, 0, def.unid + ":total"));
		}
		return out;
	}

	private int compareRows(Object[] a, Object[] b) {
		for (int c = 0; c < def.columns.length; c++) {
			if (!def.columns[c].sorted)
				continue;
			int r = compare(a[c], b[c]);
			if (r != 0)
				return r;
		}
		return 0;
	}

	private static int compare(Object a, Object b) {
		if (a == null || b == null)
			return a == b ? 0 : a == null ? -1 : 1;
		if (a instanceof Double && b instanceof Double)
			return ((Double) a).compareTo((Double) b);
		return ItemData.text(a).compareToIgnoreCase(ItemData.text(b));
	}

	private static boolean matches(Note n, String query) {
		StringBuilder all = new StringBuilder();
		for (ItemData d : n.items.values())
			for (Object v : d.values)
				all.append(ItemData.text(v).toLowerCase(Locale.ROOT)).append(' ');
		for (String word : query.toLowerCase(Locale.ROOT).split("\\s+"))
			if (word.length() > 0 && all.indexOf(word.replace("\"", "")) < 0)
				return false;
		return true;
	}
}

class ColumnImpl extends Handle implements ViewColumn {
	private final Column col;
	private final int position;

	ColumnImpl(Column col, int position) {
		this.col = col;
		this.position = position;
	}

	public String getTitle() {
		return col.title;
	}

	public String getItemName() {
		return col.item;
	}

	public int getPosition() {
		return position;
	}

	public boolean isHidden() {
		return col.hidden;
	}

	public boolean isCategory() {
		return col.category;
	}
}

class EntryImpl extends Handle implements ViewEntry {
	static final int DOCUMENT = 0, CATEGORY = 1, TOTAL = 2;
	final int kind;
	final Vector<Object> values;
	final Note note;
	final int indent;
	private final String id;

	EntryImpl(int kind, Vector<Object> values, Note note, int indent, String key) {
		this.kind = kind;
		this.values = values;
		this.note = note;
		this.indent = indent;
		this.id = note != null ? note.unid : String.format("%032X", new java.math.BigInteger(1, key.getBytes(java.nio.charset.StandardCharsets.UTF_8)).mod(java.math.BigInteger.ONE.shiftLeft(128)));
	}

	String categoryText() {
		for (Object v : values)
			if (v != null)
				return ItemData.text(v);
		return "";
	}

	public Vector getColumnValues() {
		return new Vector<>(values);
	}

	public String getUniversalID() {
		return id;
	}

	public int getIndentLevel() {
		return indent;
	}

	public boolean isDocument() {
		return kind == DOCUMENT;
	}

	public boolean isCategory() {
		return kind == CATEGORY;
	}

	public boolean isTotal() {
		return kind == TOTAL;
	}
}

/** A list of view rows with a cursor: serves both as navigator and as entry collection. */
class EntryList extends Handle implements ViewNavigator, ViewEntryCollection {
	private final List<EntryImpl> entries;
	private int pos = -1;

	EntryList(List<EntryImpl> entries) {
		this.entries = entries;
	}

	private ViewEntry at(int i) {
		pos = i;
		return i >= 0 && i < entries.size() ? entries.get(i) : null;
	}

	public int getCount() {
		return entries.size();
	}

	public ViewEntry getFirst() {
		return at(0);
	}

	public ViewEntry getNext() {
		return at(Math.min(pos + 1, entries.size()));
	}

	public ViewEntry getNextCategory() {
		int i = pos + 1;
		while (i < entries.size() && entries.get(i).kind != EntryImpl.CATEGORY)
			i++;
		return at(i);
	}

	public ViewEntry getNth(int n) {
		return at(n - 1);
	}

	public ViewEntry getFirstEntry() {
		return getFirst();
	}

	public ViewEntry getNextEntry() {
		return getNext();
	}

	public ViewEntry getNthEntry(int n) {
		return getNth(n);
	}
}
