/* Stand-in for a PeopleSoft application server: component interface instances of the in-memory store. */
package standin.psoft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import psft.pt8.joa.CIPropertyInfoCollection;
import psft.pt8.joa.IObject;
import psft.pt8.joa.JOAException;

import standin.psoft.CIServer.Component;
import standin.psoft.CIServer.Prop;

/**
 * An instance of a component interface. Set the keys, then Get (load a stored instance), Find
 * (search on the find keys, a value matching as a prefix) or Create (a new instance); Save
 * stores it, Cancel drops it.
 */
class CIObject implements IObject {
	private final CIServer.Session session;
	private final Component def;
	private Map<String, Object> values = new LinkedHashMap<>();
	/** The standard settings every component interface has; they start off. */
	private final Map<String, Object> settings = new LinkedHashMap<>(Map.of("GetHistoryItems", Boolean.FALSE, "EditHistoryItems", Boolean.FALSE, "GetDummyRows", Boolean.FALSE));
	private Map<String, Object> stored;
	private boolean creating;

	CIObject(CIServer.Session session, Component def, Map<String, Object> keys) {
		this.session = session;
		this.def = def;
		if (keys != null)
			values.putAll(keys);
	}

	public Object getProperty(String name) throws JOAException {
		switch (name) {
		case "ComponentName":
			return def.name;
		case "PropertyInfoCollection":
			return new PropInfoCollection(def.name, def.props);
		case "GetKeyInfoCollection":
		case "FindKeyInfoCollection":
		case "CreateKeyInfoCollection":
			List<Prop> keys = new ArrayList<>();
			for (Prop p : def.props)
				if (name.startsWith("Get") ? p.getKey : name.startsWith("Find") ? p.findKey : p.createKey)
					keys.add(p);
			return new PropInfoCollection(def.name, keys);
		default:
			return settings.containsKey(name) ? settings.get(name) : Row.get(values, def, name);
		}
	}

	public void setProperty(String name, Object value) throws JOAException {
		if (settings.containsKey(name))
			settings.put(name, Boolean.valueOf(String.valueOf(value)));
		else
			Row.set(values, def, name, value);
	}

	public Object invokeMethod(String name, Object[] arguments) throws JOAException {
		synchronized (def) {
			switch (name) {
			case "Get": {
				Map<String, Object> hit = null;
				for (Map<String, Object> m : def.instances)
					if (matches(m, true))
						hit = m;
				if (hit == null) {
					session.message("No rows exist for the specified keys of " + def.name + ".");
					return Boolean.FALSE;
				}
				stored = hit;
				creating = false;
				values = deepCopy(hit);
				return Boolean.TRUE;
			}
			case "Find": {
				final List<Map<String, Object>> found = new ArrayList<>();
				for (Map<String, Object> m : def.instances)
					if (matches(m, false)) {
						Map<String, Object> keys = new LinkedHashMap<>();
						for (Prop p : def.props)
							if (p.getKey || p.findKey)
								keys.put(p.name, m.get(p.name));
						found.add(keys);
					}
				return new IObject() {
					public Object getProperty(String prop) throws JOAException {
						if ("Count".equals(prop))
							return Long.valueOf(found.size());
						throw new JOAException("Unknown property " + prop + " of the find results of " + def.name);
					}

					public void setProperty(String prop, Object value) throws JOAException {
						throw new JOAException("The find results of " + def.name + " cannot be changed");
					}

					public Object invokeMethod(String method, Object[] args) throws JOAException {
						if ("Item".equals(method))
							return new CIObject(session, def, found.get(((Number) args[0]).intValue()));
						throw new JOAException("Unknown method " + method + " of the find results of " + def.name);
					}
				};
			}
			case "Create":
				for (Prop p : def.props)
					if (p.createKey && isBlank(values.get(p.name))) {
						session.message("Create key " + p.name + " of " + def.name + " is required.");
						return Boolean.FALSE;
					}
				for (Map<String, Object> m : def.instances)
					if (matches(m, true)) {
						session.message("The keys of " + def.name + " already exist.");
						return Boolean.FALSE;
					}
				creating = true;
				stored = null;
				return Boolean.TRUE;
			case "Save":
				if (!creating && stored == null) {
					session.message("Nothing to save: no Get or Create was done on " + def.name + ".");
					return Boolean.FALSE;
				}
				// Save in this stub checks only required fields outside collections, so required
				// row keys of collection rows are not checked. A PeopleSoft Save also runs the
				// component's own edits and PeopleCode before it stores anything.
				for (Prop p : def.props)
					if (p.required && p.rows == null && isBlank(values.get(p.name))) {
						session.message("Field " + p.name + " of " + def.name + " is required.");
						return Boolean.FALSE;
					}
				if (creating) {
					stored = deepCopy(values);
					def.instances.add(stored);
					creating = false;
				} else {
					stored.clear();
					stored.putAll(deepCopy(values));
				}
				return Boolean.TRUE;
			case "Cancel":
				values = new LinkedHashMap<>();
				stored = null;
				creating = false;
				return Boolean.TRUE;
			default:
				throw new JOAException("Unknown method " + name + " of component interface " + def.name);
			}
		}
	}

	/** All get keys equal (Get, Create), or every non-blank find key a prefix (Find). */
	private boolean matches(Map<String, Object> instance, boolean exact) {
		for (Prop p : def.props) {
			if (exact ? !p.getKey : !p.findKey)
				continue;
			Object want = values.get(p.name);
			String have = String.valueOf(instance.get(p.name));
			if (exact ? !have.equals(String.valueOf(want)) : !isBlank(want) && !have.toUpperCase().startsWith(want.toString().toUpperCase()))
				return false;
		}
		return true;
	}

	static boolean isBlank(Object o) {
		return o == null || o.toString().trim().length() == 0;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> deepCopy(Map<String, Object> m) {
		Map<String, Object> c = new LinkedHashMap<>();
		for (Map.Entry<String, Object> e : m.entrySet()) {
			Object v = e.getValue();
			if (v instanceof List) {
				List<Map<String, Object>> rows = new ArrayList<>();
				for (Object r : (List<?>) v)
					rows.add(deepCopy((Map<String, Object>) r));
				v = rows;
			}
			c.put(e.getKey(), v);
		}
		return c;
	}
}

/** A row of a collection; also the property access shared with the component interface. */
class Row implements IObject {
	private final Map<String, Object> values;
	private final Component def;

	Row(Map<String, Object> values, Component def) {
		this.values = values;
		this.def = def;
	}

	@SuppressWarnings("unchecked")
	static Object get(Map<String, Object> values, Component def, String name) throws JOAException {
		Prop p = def.prop(name);
		if (p == null)
			throw new JOAException("Unknown property " + name + " of " + def.name);
		if (p.rows == null)
			return values.get(p.name);
		List<Map<String, Object>> rows = (List<Map<String, Object>>) values.computeIfAbsent(p.name, k -> new ArrayList<Map<String, Object>>());
		return new Rows(rows, p.rows);
	}

	static void set(Map<String, Object> values, Component def, String name, Object value) throws JOAException {
		Prop p = def.prop(name);
		if (p == null || p.rows != null)
			throw new JOAException("Property " + name + " of " + def.name + " cannot be set");
		values.put(p.name, value);
	}

	public Object getProperty(String name) throws JOAException {
		return get(values, def, name);
	}

	public void setProperty(String name, Object value) throws JOAException {
		set(values, def, name, value);
	}

	public Object invokeMethod(String name, Object[] arguments) throws JOAException {
		throw new JOAException("Unknown method " + name + " of a row of " + def.name);
	}
}

/** A collection: Count, Item(i), InsertItem(i) (a new row after i) and DeleteItem(i). */
class Rows implements IObject {
	private final List<Map<String, Object>> rows;
	private final Component def;

	Rows(List<Map<String, Object>> rows, Component def) {
		this.rows = rows;
		this.def = def;
	}

	public Object getProperty(String name) throws JOAException {
		if ("Count".equals(name))
			return Long.valueOf(rows.size());
		throw new JOAException("Unknown property " + name + " of collection " + def.name);
	}

	public void setProperty(String name, Object value) throws JOAException {
		throw new JOAException("Property " + name + " of collection " + def.name + " cannot be set");
	}

	public Object invokeMethod(String name, Object[] arguments) throws JOAException {
		int i = ((Number) arguments[0]).intValue();
		switch (name) {
		case "Item":
			return new Row(rows.get(i), def);
		case "InsertItem":
			Map<String, Object> row = new LinkedHashMap<>();
			rows.add(i + 1, row);
			return new Row(row, def);
		case "DeleteItem":
			if (i < 0 || i >= rows.size())
				return Boolean.FALSE;
			rows.remove(i);
			return Boolean.TRUE;
		default:
			throw new JOAException("Unknown method " + name + " of collection " + def.name);
		}
	}
}

class PropInfoCollection implements CIPropertyInfoCollection {
	private final String name;
	private final List<Prop> props;

	PropInfoCollection(String name, List<Prop> props) {
		this.name = name;
		this.props = props;
	}

	public int getCount() {
		return props.size();
	}

	public IObject item(int index) {
		return new PropInfo(props.get(index));
	}

	public String getNamespaceName() {
		return name;
	}

	public Object getProperty(String prop) throws JOAException {
		if ("Count".equals(prop))
			return Long.valueOf(props.size());
		if ("Name".equals(prop))
			return name;
		throw new JOAException("Unknown property " + prop + " of the property descriptions of " + name);
	}

	public void setProperty(String prop, Object value) throws JOAException {
		throw new JOAException("The property descriptions of " + name + " cannot be changed");
	}

	public Object invokeMethod(String method, Object[] arguments) throws JOAException {
		if ("Item".equals(method))
			return item(((Number) arguments[0]).intValue());
		throw new JOAException("Unknown method " + method + " of the property descriptions of " + name);
	}
}

class PropInfo implements IObject {
	private final Prop p;

	PropInfo(Prop p) {
		this.p = p;
	}

	public Object getProperty(String name) throws JOAException {
		switch (name) {
		case "Name":
			return p.name;
		case "Type":
			return Integer.valueOf(p.type);
		case "Required":
			return Boolean.valueOf(p.required);
		// LabelShort gives the property name here, where PeopleSoft gives the field's short label.
		case "LabelShort":
			return p.name;
		case "LabelLong":
			return p.label;
		case "IsCollection":
			return Boolean.valueOf(p.rows != null);
		case "Key":
			return Boolean.valueOf(p.getKey);
		// In this stub, Format is always 0 and Xlat, Yesno and Prompt are always false, whatever
		// the property. A PeopleSoft application server reports each field's own format, and
		// whether it has translate values, a yes/no list or a prompt table.
		case "Format":
			return Integer.valueOf(0);
		case "Xlat":
		case "Yesno":
		case "Prompt":
			return Boolean.FALSE;
		case "PropertyInfoCollection":
			if (p.rows != null)
				return new PropInfoCollection(p.name, p.rows.props);
		default:
			throw new JOAException("Unknown property " + name + " of the description of " + p.name);
		}
	}

	public void setProperty(String name, Object value) throws JOAException {
		throw new JOAException("The description of " + p.name + " cannot be changed");
	}

	public Object invokeMethod(String name, Object[] arguments) throws JOAException {
		throw new JOAException("Unknown method " + name + " of the description of " + p.name);
	}
}
