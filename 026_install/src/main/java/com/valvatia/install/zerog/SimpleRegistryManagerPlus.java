package com.valvatia.install.zerog;

import com.zerog.ia.api.pub.InstallerProxy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads and writes Windows registry keys for the install actions through the system's reg
 * command. Keys are full paths such as "HKEY_LOCAL_MACHINE\SOFTWARE\Vendor"; installer variables
 * ($NAME$) in keys are resolved through the proxy first. Where the registry cannot be
 * reached, exists is false, a read gives null and a write gives false.
 */
public class SimpleRegistryManagerPlus {
	/** A value line of "reg query": four spaces between name, type and data. */
	private static final Pattern VALUE_LINE = Pattern.compile("^\\s+(.+?) {4}(REG_\\w+)(?: {4}(.*))?$");

	private InstallerProxy proxy;

	public SimpleRegistryManagerPlus(InstallerProxy proxy) {
		this.proxy = proxy;
	}

	public boolean exists(String key) {
		return run(new String[] {"query", proxy.substitute(key)}, null);
	}

	/**
	 * The data of the named value under the key, as reg prints it, or null when the key or the
	 * value is missing.
	 */
	public Object getRegistryKeyValue(String key, String valueName) {
		List lines = new ArrayList();
		if (!run(new String[] {"query", proxy.substitute(key), "/v", valueName}, lines))
			return null;
		for (int i = 0; i < lines.size(); i++) {
			Matcher m = VALUE_LINE.matcher((String) lines.get(i));
			if (m.matches() && m.group(1).equalsIgnoreCase(valueName))
				return m.group(3) == null ? "" : m.group(3);
		}
		return null;
	}

	public boolean createRegistryKey(String key) {
		return run(new String[] {"add", proxy.substitute(key), "/f"}, null);
	}

	/**
	 * Writes a string value, creating the key when it is missing and replacing an existing value.
	 */
	public boolean setRegistryKeyValue(String key, String valueName, String value) {
		return run(new String[] {"add", proxy.substitute(key), "/v", valueName, "/t", "REG_SZ", "/d", value, "/f"}, null);
	}

	/**
	 * Runs reg with the arguments, collects its output lines into lines when given, and answers
	 * whether it ended with exit code 0.
	 */
	private boolean run(String[] args, List lines) {
		List cmd = new ArrayList();
		cmd.add("reg");
		cmd.addAll(Arrays.asList(args));
		try {
			Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				if (lines != null)
					lines.add(line);
			}
			in.close();
			return p.waitFor() == 0;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}
}
