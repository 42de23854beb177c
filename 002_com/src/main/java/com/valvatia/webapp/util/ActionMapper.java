package com.valvatia.webapp.util;

import com.valvatia.util.StringUtil;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;

/**
 * This class is responsible for obfuscating the action names and 
 * mapping from their obfuscated references back to the real action names.
 * 
 * This is necessary to prevent malicious clients from directly accessing
 * actions that normally would not be available from the general user of the
 * application.
 * 
 * The obfuscated action ID will look like this:
 *    "72a1b01_com.valvatia.webapp.Action"
 * The original "real" action name is prefixed by a random ID string.
 * Since the server must maintain a Map of these to the real action names,
 * it can enforce not only that the action in question exist, but that it
 * had been assigned to the given client session.
 *
 */
public class ActionMapper 
{
	/**
	 * Shared by every map and only advanced inside the synchronized computeRandomKey, so no two
	 * keys get the same serial suffix.
	 */
	private static long serialNumber = 1;

	/**
	 * One generator shared by all callers. Only used under the class lock in computeRandomKey.
	 */
	private static final SecureRandom random = new SecureRandom();
	
	/**
	 * This method takes the real action name and either:
	 * A) Computes a new obfuscated key value and stores it in the map (if that real action 
	 *    name has not yet been assigned)
	 * B) Returns the already computed obfuscated key (if that real action name has already
	 *    been assigned)
	 * @param keyToNameMap The Map for tracking action IDs
	 * @param key The real action name
	 * @return The obfuscated action ID
	 */
	public static String getKeyFromName(Map<String,String> keyToNameMap, String key)
	{
		// First look for an already assigned key for this action name
		synchronized(keyToNameMap)
		{
		for (Iterator<Map.Entry<String, String>> i = keyToNameMap.entrySet().iterator(); i.hasNext(); )
		{
			// A name that is already present returns its existing key, so repeated calls for the
			// same action give the same ID.
			Map.Entry<String, String> e = i.next();
			if (e.getValue().equals(key))
				return e.getKey();
		}

		// If we fell through to this point, then we have to figure out
		// a random, unique key. The rather naive algorithm that follows
		// tries repeatedly to pick a key until it lands on one that
		// seems to be unique -- and repeats until it works.
		String compoundKey = null;
		do
		{
			// The candidate is built while the map's lock is held, together with the lookup above
			// and the check and insert below.
			compoundKey = computeRandomKey(key);
			// The containsKey test and the put run under the map's lock, so two callers cannot
			// claim the same key.
			synchronized(keyToNameMap)
			{
				if (keyToNameMap.containsKey(compoundKey))
					continue; // Repeat if failure
				keyToNameMap.put(compoundKey,key);
			}
			break; // Success!
		}
		while (true);
		return compoundKey;
		}
	}
	
	/**
	 * This method returns a real action name for a given obfuscated action ID.
	 * If no name can be found, then either A) the obfuscated ID is invalid, 
	 * or B) the client has attempted to access an action ID that has either expired
	 * or has not yet been assigned. Either way, A SecurityException is thrown 
	 * (because the action ID in question cannot be trusted).
	 * @param keyToNameMap The Map for tracking action IDs
	 * @param key The obfuscated action ID for which the real name in needed
	 * @return The real name for the action
	 * @throws SecurityException If the action ID is invalid, this exception is thrown.
	 */
	public static String getNameFromKey(Map<String,String> keyToNameMap, String key)
	{
		// A null and an empty name are both treated as unknown.
		String name;
		synchronized(keyToNameMap)
		{
			name = keyToNameMap.get(key);
		}
		if (StringUtil.isEmpty(name))
		{
			// This SecurityException denotes very sketchy activity and
			// almost certainly means that someone is attempting to access
			// a hidden page.
			name = key;
			if (key != null)
			{
				int iSep = key.indexOf('_');
				if ((iSep > 0)&&(iSep < key.length() - 1))
				{
					name = key.substring(iSep + 1);
				}
			}
	        String msg = StringUtil.printf(Messages.getString("ActionMapper.0"), key);
			throw new SecurityException(msg);
		}
		// Only a non-empty mapped name is ever returned. Every other case throws.
		return name;
	}

	/**
	 * This method splits an obfuscated action ID at its first underscore.
	 * @param key The obfuscated action ID to split
	 * @return A two element array; the first element is the text after the
	 *         underscore, the second the text from the underscore on
	 */
	public String[] splitKey(String key)
	{
		String[] vals = new String[2];
		if (key == null) return vals;
		// The random and serial parts are hex and hold no underscore, so the first underscore is
		// the separator even when the action name has its own underscores.
		int iSep = key.indexOf('_');
		// An underscore at position 0 or at the end leaves both elements null. For example, "ab_x"
		// gives {"x", "_x"}.
		if ((iSep > 0)&&(iSep < key.length() - 1))
		{
			vals[0] = key.substring(iSep + 1);
			vals[1] = key.substring(iSep);
		}
		return vals;
	}

	/**
	 * This method does the work of actually computing a random key. The logic is
	 * 24 bits of random data (provided by java.security.SecureRandom). To this, a serial
	 * number is appended. Then, an underscore character is appended, followed by
	 * the action name provided.<br/><br/> An example key computed from this algorithm 
	 * looks like:<br/><br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;
	 * <i>1c455200_com.valvatia.webapp.Action_login</i>
	 * @param name The name of the action
	 * @return A compound key, comprising the random obfuscated portion, and the
	 *         action name portion.
	 */
	protected static synchronized String computeRandomKey(String name)
	{
		// The range is 0..16777214, which is at most 6 hex digits. Shorter values are left-padded
		// to exactly 6. For example, 0x1a2b becomes "001a2b".
		String r = Integer.toHexString(random.nextInt(16777215)); // 6 hex digits
		int padlen = 6 - r.length();
		while (padlen-- > 0)
			r = StringUtil.strcat("0",r);
		// The serial has no fixed width. For example, serial 10 with name "login" gives
		// "001a2ba_login".
		String n = Long.toHexString(serialNumber++);
		return StringUtil.strcat(r,n,"_",name);
	}
	
}
