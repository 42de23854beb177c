package com.valvatia.designer.core.util;

import java.util.StringTokenizer;

/**
 * A dotted version number such as "5.1.2", compared part by part as numbers; a missing part
 * counts as 0, and a part that is not a number compares by its text.
 */
public class Version {

	private String[] parts;

	public Version() {
		this("0"); //$NON-NLS-1$
	}

	public Version(String version) {
		StringTokenizer st = new StringTokenizer(version == null ? "0" : version.trim(), "._-"); //$NON-NLS-1$ //$NON-NLS-2$
		parts = new String[st.countTokens()];
		for (int i = 0; i < parts.length; i++)
			parts[i] = st.nextToken();
	}

	/**
	 * @return a negative number, zero or a positive number as this version is lower than, equal
	 * to or higher than the other
	 */
	public int compare(Version other) {
		int n = Math.max(parts.length, other.parts.length);
		for (int i = 0; i < n; i++) {
			String a = i < parts.length ? parts[i] : "0"; //$NON-NLS-1$
			String b = i < other.parts.length ? other.parts[i] : "0"; //$NON-NLS-1$
			int c;
			try {
				c = Long.compare(Long.parseLong(a), Long.parseLong(b));
			} catch (NumberFormatException e) {
				c = a.compareTo(b);
			}
			if (c != 0)
				return c;
		}
		return 0;
	}

	public String toString() {
		return String.join(".", parts); //$NON-NLS-1$
	}
}
