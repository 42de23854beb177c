package com.valvatia.dir;

import java.util.Properties;

/**
 * The syntax of an LDAP distinguished name, for CompoundName: components separated by commas,
 * most significant last, compared ignoring case, with backslash escapes and quotes.
 */
class DNProperties extends Properties
{
	DNProperties()
	{
		put("jndi.syntax.direction", "right_to_left");
		put("jndi.syntax.separator", ",");
		put("jndi.syntax.ignorecase", "true");
		put("jndi.syntax.escape", "\\");
		put("jndi.syntax.beginquote", "\"");
		put("jndi.syntax.trimblanks", "true");
		put("jndi.syntax.separator.ava", "+");
		put("jndi.syntax.separator.typeval", "=");
	}
}
