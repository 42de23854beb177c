/* Stand-in for a Domino server: a small evaluator of the formula language, run against a document of the in-memory server. */
package standin.domino;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import lotus.domino.NotesException;

import standin.domino.DominoServer.Db;
import standin.domino.DominoServer.Note;

/**
 * Statements separated by ";": "FIELD name := expr", "name := expr" (a temporary) or an
 * expression; the value of the last one is the result. Expressions: "text" and number literals,
 * item and temporary names, ":" (list), "+" / "-" (pairwise), "=" (1 or 0) and the functions
 * &#64;GetProfileField, &#64;DbColumn, &#64;DbLookup, &#64;UpperCase, &#64;LowerCase, &#64;Trim,
 * &#64;Text, &#64;Unique and &#64;Elements.
 */
class Formula {
	private final SessionImpl session;
	private final DatabaseImpl db;
	private final Map<String, ItemData> items;
	private final Map<String, List<Object>> temps = new HashMap<>();
	private String src;
	private int pos;

	Formula(SessionImpl session, DatabaseImpl db, Map<String, ItemData> items) {
		this.session = session;
		this.db = db;
		this.items = items;
	}

	Vector<Object> evaluate(String formula) throws NotesException {
		src = formula;
		pos = 0;
		List<Object> last = new ArrayList<>();
		while (true) {
			skip();
			if (pos >= src.length())
				break;
			last = statement();
			skip();
			if (pos < src.length() && !eat(';'))
				throw error("';' expected");
		}
		return new Vector<>(last);
	}

	/**
	 * A REM comment statement is not recognised here: REM is read as an item name and the text
	 * after it fails with "';' expected", whereas Domino skips REM statements.
	 */
	private List<Object> statement() throws NotesException {
		int start = pos;
		String word = peekName();
		if ("FIELD".equalsIgnoreCase(word)) {
			pos += word.length();
			skip();
			String name = name();
			expect(":=");
			List<Object> v = expr();
			if (items == null)
				throw error("FIELD needs a document");
			ItemData old = ItemData.find(items, name);
			if (old != null)
				items.remove(old.name);
			items.put(name, ItemData.of(name, v));
			return v;
		}
		if ("SELECT".equalsIgnoreCase(word)) {
			pos += word.length();
			return expr();
		}
		if (word != null) {
			pos += word.length();
			skip();
			if (src.startsWith(":=", pos)) {
				pos += 2;
				List<Object> v = expr();
				temps.put(word.toLowerCase(), v);
				return v;
			}
			pos = start;
		}
		return expr();
	}

	private List<Object> expr() throws NotesException {
		List<Object> left = sum();
		skip();
		if (pos < src.length() && src.charAt(pos) == '=' && !src.startsWith("=:", pos)) {
			pos++;
			List<Object> right = sum();
			boolean eq = false;
			// Every element is compared with every other, as Domino's permuted *= does, and always
			// as text, so 1 = "1" gives 1; Domino's = compares lists pairwise and rejects a number
			// compared with text.
			for (Object a : left)
				for (Object b : right)
					eq |= ItemData.text(a).equalsIgnoreCase(ItemData.text(b));
			return list(eq ? 1d : 0d);
		}
		return left;
	}

	private List<Object> sum() throws NotesException {
		List<Object> left = listExpr();
		while (true) {
			skip();
			if (eat('+'))
				left = pairwise(left, listExpr(), true);
			else if (pos < src.length() && src.charAt(pos) == '-' && !src.startsWith("-=", pos) && eat('-'))
				left = pairwise(left, listExpr(), false);
			else
				return left;
		}
	}

	private List<Object> pairwise(List<Object> a, List<Object> b, boolean plus) throws NotesException {
		List<Object> r = new ArrayList<>();
		int n = Math.max(a.size(), b.size());
		for (int i = 0; i < n; i++) {
			Object x = a.isEmpty() ? "" : a.get(Math.min(i, a.size() - 1));
			Object y = b.isEmpty() ? "" : b.get(Math.min(i, b.size() - 1));
			if (x instanceof Double && y instanceof Double)
				r.add(plus ? (Double) x + (Double) y : (Double) x - (Double) y);
			else if (plus && !(x instanceof Double) && !(y instanceof Double))
				r.add(ItemData.text(x) + ItemData.text(y));
			else
				throw error("incorrect data type for operator");
		}
		return r;
	}

	private List<Object> listExpr() throws NotesException {
		List<Object> r = new ArrayList<>(primary());
		while (true) {
			skip();
			if (pos < src.length() && src.charAt(pos) == ':' && !src.startsWith(":=", pos) && eat(':'))
				r.addAll(primary());
			else
				return r;
		}
	}

	private List<Object> primary() throws NotesException {
		skip();
		if (pos >= src.length())
			throw error("value expected");
		char c = src.charAt(pos);
		if (c == '"' || c == '{')
			return list(string());
		// A leading minus sign is not read here, so -5 fails with "name expected", whereas Domino
		// accepts negative numbers.
		if (Character.isDigit(c) || c == '.') {
			int s = pos;
			while (pos < src.length() && (Character.isDigit(src.charAt(pos)) || src.charAt(pos) == '.'))
				pos++;
			return list(Double.valueOf(src.substring(s, pos)));
		}
		if (eat('(')) {
			List<Object> v = expr();
			expect(")");
			return v;
		}
		if (c == '@') {
			pos++;
			String fn = name();
			List<List<Object>> args = new ArrayList<>();
			skip();
			if (eat('(')) {
				skip();
				if (!eat(')')) {
					do
						args.add(expr());
					while (eat(';'));
					expect(")");
				}
			}
			return function(fn, args);
		}
		String n = name();
		List<Object> t = temps.get(n.toLowerCase());
		if (t != null)
			return t;
		ItemData d = items == null ? null : ItemData.find(items, n);
		return d == null ? list("") : new ArrayList<>(d.values);
	}

	private List<Object> function(String fn, List<List<Object>> args) throws NotesException {
		switch (fn.toLowerCase()) {
		case "getprofilefield": {
			Db store = db.open();
			Note p;
			synchronized (store) {
				p = store.profiles.get(Db.profileKey(arg(args, 0), args.size() > 2 ? arg(args, 2) : null));
			}
			ItemData d = p == null ? null : ItemData.find(p.items, arg(args, 1));
			return d == null ? list("") : new ArrayList<>(d.values);
		}
		case "dbcolumn":
		case "dblookup":
			return lookup(fn.equalsIgnoreCase("dblookup"), args);
		case "uppercase":
		case "lowercase":
		case "trim":
		case "text": {
			List<Object> r = new ArrayList<>();
			for (Object o : args.get(0)) {
				String t = ItemData.text(o);
				t = fn.equalsIgnoreCase("uppercase") ? t.toUpperCase() : fn.equalsIgnoreCase("lowercase") ? t.toLowerCase() : fn.equalsIgnoreCase("trim") ? t.trim() : t;
				if (!fn.equalsIgnoreCase("trim") || t.length() > 0)
					r.add(t);
			}
			return r;
		}
		case "unique":
			// With no arguments this fails with IndexOutOfBoundsException, whereas Domino's
			// @Unique then returns a new unique text value.
			return new ArrayList<>(new LinkedHashSet<>(args.get(0)));
		case "elements":
			// A single empty string, which a missing item gives, counts as 1 here, whereas
			// Domino's @Elements returns 0 for it.
			return list((double) args.get(0).size());
		default:
			throw error("unknown function @" + fn);
		}
	}

	/** @DbColumn(class; server:database; view; column) and @DbLookup(class; server:database; view; key; column or item). */
	private List<Object> lookup(boolean isLookup, List<List<Object>> args) throws NotesException {
		List<Object> where = args.get(1);
		// The server element is ignored and the last element is always taken as a file path on
		// this in-memory server, whereas Domino opens the database on the named server and also
		// accepts a replica ID there.
		String path = where.isEmpty() ? "" : ItemData.text(where.get(where.size() - 1));
		DatabaseImpl target = path.length() == 0 ? db : (DatabaseImpl) session.getDatabase(null, path);
		ViewImpl view = (ViewImpl) target.getView(arg(args, 2));
		if (view == null)
			throw error("view not found: " + arg(args, 2));
		List<Object> key = isLookup ? args.get(3) : null;
		List<Object> which = args.get(isLookup ? 4 : 3);
		List<Object> r = new ArrayList<>();
		lotus.domino.ViewEntryCollection all = view.getAllEntries();
		for (lotus.domino.ViewEntry e = all.getFirstEntry(); e != null; e = all.getNextEntry()) {
			EntryImpl entry = (EntryImpl) e;
			if (key != null) {
				// the key is matched against the first column, which a lookup view sorts on
				Object first = entry.values.isEmpty() ? null : entry.values.get(0);
				boolean hit = false;
				for (Object k : key)
					hit |= ItemData.text(k).equalsIgnoreCase(ItemData.text(first));
				if (!hit)
					continue;
			}
			Object w = which.get(0);
			if (w instanceof Double) {
				Object v = entry.values.get(((Double) w).intValue() - 1);
				if (v instanceof List)
					r.addAll((List<?>) v);
				else if (v != null)
					r.add(v);
			} else {
				ItemData d = ItemData.find(entry.note.items, ItemData.text(w));
				if (d != null)
					r.addAll(d.values);
			}
		}
		if (isLookup && r.isEmpty())
			throw error("entry not found in index: " + key);
		return r;
	}

	private static String arg(List<List<Object>> args, int i) {
		List<Object> a = args.get(i);
		return a.isEmpty() ? "" : ItemData.text(a.get(0));
	}

	private String string() throws NotesException {
		char close = src.charAt(pos) == '{' ? '}' : '"';
		pos++;
		StringBuilder b = new StringBuilder();
		while (pos < src.length() && src.charAt(pos) != close) {
			if (src.charAt(pos) == '\\' && pos + 1 < src.length())
				pos++;
			b.append(src.charAt(pos++));
		}
		if (pos >= src.length())
			throw error("unterminated string");
		pos++;
		return b.toString();
	}

	private String peekName() {
		int s = pos;
		int e = s;
		while (e < src.length() && (Character.isLetterOrDigit(src.charAt(e)) || src.charAt(e) == '_' || src.charAt(e) == '$'))
			e++;
		return e > s && !Character.isDigit(src.charAt(s)) ? src.substring(s, e) : null;
	}

	private String name() throws NotesException {
		String n = peekName();
		if (n == null)
			throw error("name expected");
		pos += n.length();
		return n;
	}

	private void expect(String s) throws NotesException {
		skip();
		if (!src.startsWith(s, pos))
			throw error("'" + s + "' expected");
		pos += s.length();
	}

	private boolean eat(char c) {
		skip();
		if (pos < src.length() && src.charAt(pos) == c) {
			pos++;
			return true;
		}
		return false;
	}

	private void skip() {
		while (pos < src.length() && Character.isWhitespace(src.charAt(pos)))
			pos++;
	}

	private static List<Object> list(Object o) {
		List<Object> l = new ArrayList<>();
		l.add(o);
		return l;
	}

	private NotesException error(String what) {
		return new NotesException("Formula error at " + pos + " (" + what + "): " + src);
	}
}
