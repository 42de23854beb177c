/* Stand-in for the installer program's proxy (not served): keeps the install variables in memory. */
package com.zerog.ia.api.pub;

import java.util.HashMap;
import java.util.Map;

/**
 * The installer's variables. A name may be given bare or between dollar signs ("VERSION" or
 * "$VERSION$"); both name the same variable.
 */
public class InstallerProxy {
	private final Map variables = new HashMap();

	/**
	 * Replaces each "$NAME$" in the text with the variable's value; a variable that is not set
	 * gives the empty string. A lone dollar sign stays as it is.
	 */
	public String substitute(String text) {
		StringBuffer sb = new StringBuffer();
		int pos = 0;
		int start;
		while ((start = text.indexOf('$', pos)) >= 0) {
			int end = text.indexOf('$', start + 1);
			if (end < 0)
				break;
			sb.append(text, pos, start);
			Object value = getVariable(text.substring(start + 1, end));
			sb.append(value == null ? "" : value.toString());
			pos = end + 1;
		}
		return sb.append(text.substring(pos)).toString();
	}

	public Object getVariable(String name) {
		return variables.get(bare(name));
	}

	public void setVariable(String name, Object value) {
		variables.put(bare(name), value);
	}

	private static String bare(String name) {
		if (name.length() > 1 && name.startsWith("$") && name.endsWith("$"))
			return name.substring(1, name.length() - 1);
		return name;
	}
}
