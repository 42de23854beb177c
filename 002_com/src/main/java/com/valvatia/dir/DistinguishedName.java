package com.valvatia.dir;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.naming.CompoundName;
import javax.naming.InvalidNameException;

/**
 * The Distinguished Name is the unique identifier for objects in the directory.
 */
public class DistinguishedName extends CompoundName {
	// CompoundName requires a properties class to identify the syntax
	private static final Properties syntax = new DNProperties();

	public DistinguishedName(String name)
		throws InvalidNameException {
		// The shared syntax decides how components are split and ordered. A malformed string
		// throws InvalidNameException.
		super(name, syntax);
	}

	public void add(DistinguishedName dn)
		throws InvalidNameException {

		Enumeration e = null;

		// Appends each component of dn to the end of this name, keeping dn's order.
		for (e = dn.getAll(); e != null && e.hasMoreElements();) {
			String typedName = (String)e.nextElement();
			add(typedName);
		}
	}

	public boolean startsWith(String name)
		throws InvalidNameException {

		// Parsed with the same syntax, so a malformed prefix throws instead of returning false.
		DistinguishedName dn = new DistinguishedName(name);
		return startsWith(dn);
	}

	public Enumeration getAll(boolean withType) {

		Enumeration e = null;

		if (withType) {
			e = getAll();
		}
		else {

			int index = -1;
			Vector names = new Vector();

			for (e = getAll(); e != null && e.hasMoreElements();) {

				// Strip type and corresponding separator
				String typedName = (String)e.nextElement();

				// Only the first '=' splits, so "cn=a=b" yields "a=b". A component with no '=' is
				// kept whole.
				index = typedName.indexOf("=");

				if (index >= 0) {
					String name = typedName.substring(index + 1);
					names.addElement(name);
				}
				else {
					names.addElement(typedName);
				}
			}
			e = names.elements();
		}

		return e;
	}

	// Returns the DN without its first component, or null if it
	// has fewer than two components.
	public DistinguishedName getParent()
		throws InvalidNameException {

		Enumeration e = null;
		DistinguishedName dn = null;

		e = this.getAll();

		if (e != null && e.hasMoreElements()) {
			// Skip first
			String typedName = (String)e.nextElement();

			while (e.hasMoreElements() ) {
				// Each remaining component is added back in order, so for "cn=a", "o=b", "c=c" the
				// parent holds "o=b", "c=c".
				typedName = (String)e.nextElement();
				if (dn == null)
					dn = new DistinguishedName(typedName);
				else
					dn.add(typedName);
			}
			return dn;
		}
		else {
			return null;
		}
	}

	public String getUnTypedName(String seperator)
		throws javax.naming.InvalidNameException {

		StringBuffer name = new StringBuffer();
		Enumeration e = null;

		// Components are joined in getAll order. An empty name returns "". For "cn=a", "o=b" and
		// "." the result is "a.b".
		e = getAll(false);

		if (e != null && e.hasMoreElements()) {
			name.append((String)e.nextElement());

			while (e.hasMoreElements()) {
				name.append(seperator);
				name.append((String)e.nextElement());
			}
			return name.toString();
		}
		else {
			return name.toString();
		}
	}

	/**
	 * Returns the type at the given index.
	 */
	public String getType(int index)
		throws javax.naming.InvalidNameException {

		String typedName = get(index);
		if (typedName == null) {
			throw new InvalidNameException("Index out of bounds");
		}
		return getType(typedName);
	}

	/**
	 * Returns the name portion at the given index.
	 */
	public String getName(int index)
		throws javax.naming.InvalidNameException {

		String typedName = get(index);
		if (typedName == null) {
			throw new InvalidNameException("Index out of bounds");
		}
		return getName(typedName);
	}

	/**
	 * Returns the type for the given component.
	 */
	public String getType(String typedName) {
		String type = "";
		// Returns "" when the component has no '='. For example "cn=a" gives "cn".
		int index = typedName.indexOf("=");
		if (index >= 0) {
			type = typedName.substring(0, index);
		}
		return type;
	}

	/**
	 * Returns the name portion for the given component.
	 */
	public String getName(String typedName) {
		// A component with no '=' is returned unchanged.
		int index = typedName.indexOf("=");
		if (index >= 0) {
			typedName = typedName.substring(index + 1);
		}
		return typedName;
	}
}
