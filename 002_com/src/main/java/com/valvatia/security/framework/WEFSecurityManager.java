/*
 * Central gate for file-path, model-name, system-property and content checks, chosen per caller
 * class. initialize reads the WAR root and two properties files once, with override.properties
 * winning, and sets three static flags; until it runs enforceChecks is false, so getInstance hands
 * out the permissive manager. With checks on, getInstance builds a whitelist manager from a
 * per-class config file, preferring the override file, and falls back to the deny-all manager on a
 * null class or any failure. The static helpers for header splitting, regex whitelisting, HTML
 * encoding and dev-server restriction read the same flags directly.
 */
package com.valvatia.security.framework;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletContextEvent;

/**
 * The private constructor means only the three nested managers can subclass this, and instances
 * come only from getInstance.
 */
public abstract class WEFSecurityManager {

	/**
	 * Handed out whenever enforceChecks is off: every check returns its argument unchanged and
	 * server-container execution is permitted.
	 */
	private static class AllAccessManager extends WEFSecurityManager {
		
		private AllAccessManager() {
		}
		
		public void allowServerContainerExecution() {
		}
		
		public File checkAccess(File requestedFile) {
			return requestedFile;
		}
		
		public String checkAccess(String requestedPath) {
			return requestedPath;
		}
		
		public String checkSystemPropertyAccess(String value) {
			return value;
		}
		
		public String validateModelName(String path) {
			return path;
		}
	
	}
	
	/**
	 * Returned for a null client class or when building a whitelist manager fails: any non-null
	 * path or model name throws FilePathAccessViolation, system properties always read as null,
	 * and container execution throws.
	 */
	private static class NoAccessManager extends WEFSecurityManager {
		
		private NoAccessManager() {
		}
		
		public void allowServerContainerExecution() {
			throw new CodeAccessViolation();
		}
	
		public File checkAccess(File requestedFile) {
			if (requestedFile == null) {
				return null;
			}
			throw new FilePathAccessViolation(requestedFile.getAbsolutePath());
		}
	
		public String checkAccess(String requestedPath) {
			if (requestedPath == null) {
				return requestedPath;
			}
			throw new FilePathAccessViolation(requestedPath);
		}
		
		public String checkSystemPropertyAccess(String value) {
			return null;
		}
		
		public String validateModelName(String path) {
			if (path == null) {
				return path;
			}
			throw new FilePathAccessViolation(path);
		}
	
	}
	
	/**
	 * Delegates only the two path checks to the validator; allowServerContainerExecution,
	 * checkSystemPropertyAccess and validateModelName come from the base class and so follow the
	 * global flags.
	 */
	private static class WhitelistAccessManager extends WEFSecurityManager {
		
		private final FilePathAccessValidator pathValidator;
		
		public WhitelistAccessManager(FilePathAccessValidator pathValidator) {
			this.pathValidator = pathValidator;
		}
	
		public File checkAccess(File requestedFile) {
			return pathValidator.checkAccess(requestedFile);
		}
	
		public String checkAccess(String requestedPath) {
			return pathValidator.checkAccess(requestedPath);
		}
	
	}
	
	public static final String allowSystemPropertyFallbackProperty =
		"com.valvatia.security.allowSystemPropertyFallback";
	public static final String encodeHtmlContentProperty =
		"com.valvatia.security.encodeHtmlContent";
	public static final String enforceChecksProperty =
		"com.valvatia.security.enforceChecks";
	
	private static final WEFSecurityManager allAcccessManager = new AllAccessManager();
	
	private static boolean allowSystemPropertyFallback = false;
	
	private static final Properties valvatiaProperties = new Properties();
	
	private static boolean encodeHtmlContent = true;
	
	/**
	 * Stays false until initialize runs, so the checks gated on it are off until then.
	 */
	private static boolean enforceChecks = false;
	
	/**
	 * Canonical WEB-INF/models directory that validateModelName resolves names against.
	 */
	private static String modelsRootCP = null;
	
	private static final WEFSecurityManager noAcccessManager = new NoAccessManager();
	
	private static final Properties overrideProperties = new Properties();
	
	/**
	 * Canonical WAR root; a non-null value marks initialize as done and makes a second call throw.
	 */
	private static String warRootCP = null;
		
	/**
	 * Class names already use dots, so for com.x.Foo this yields the WAR root plus
	 * WEB-INF/config/security/com.x.Foo.txt.
	 */
	private static File getConfigFilePath(Class clientClass) {
		String cleanClassName = clientClass.getName().replace('/', '.');
		String configFileName = "WEB-INF/config/security/" + cleanClassName + ".txt";
		return new File(warRootCP, configFileName);
	}
	
	/**
	 * Same as getConfigFilePath but with an override. prefix, e.g. override.com.x.Foo.txt.
	 */
	private static File getConfigFileOverridePath(Class clientClass) {
		String cleanClassName = clientClass.getName().replace('/', '.');
		String configFileName = "WEB-INF/config/security/override." + cleanClassName + ".txt";
		return new File(warRootCP, configFileName);
	}
	
	public static WEFSecurityManager getInstance(Class clientClass) {
		if (clientClass == null) {
			return noAcccessManager;
		}
		
		if (!enforceChecks) {
			return allAcccessManager;
		}
		
		try {
			// The override file is checked first, so when both files exist the plain one is
			// ignored.
			File configFilePath = getConfigFileOverridePath(clientClass);
			if (configFilePath.exists()) {
				return new WhitelistAccessManager(new WhitelistFilePathValidator(warRootCP, configFilePath));
			}
			
			configFilePath = getConfigFilePath(clientClass);
			if (configFilePath.exists()) {
				return new WhitelistAccessManager(new WhitelistFilePathValidator(warRootCP, configFilePath));
			}
			
			return new WhitelistAccessManager(new WhitelistFilePathValidator(warRootCP, warRootCP)); // Without a config file only the WAR root path itself is whitelisted
		}
		catch (Exception e) {
			// Reading a whitelist can fail with an IOException or with a RuntimeException from
			// path canonicalisation; either way the caller gets the deny-all manager below.
			e.printStackTrace();
		}
		
		return noAcccessManager;
	}
	
	private static boolean getProperty(String propertyName, boolean defaultValue) {
		// override.properties wins over valvatia.properties. Any value other than "true"
		// (case-insensitive) parses as false.
		if (overrideProperties.containsKey(propertyName)) {
			return Boolean.valueOf(overrideProperties.getProperty(propertyName)).booleanValue();
		}
		if (valvatiaProperties.containsKey(propertyName)) {
			return Boolean.valueOf(valvatiaProperties.getProperty(propertyName)).booleanValue();
		}
		return defaultValue;
	}
	
	/**
	 * Same precedence as the boolean overload, returning the raw string, or the default when
	 * neither file has the key.
	 */
	private static String getProperty(String propertyName, String defaultValue) {
		if (overrideProperties.containsKey(propertyName)) {
			return overrideProperties.getProperty(propertyName);
		}
		if (valvatiaProperties.containsKey(propertyName)) {
			return valvatiaProperties.getProperty(propertyName);
		}
		return defaultValue;
	}
	
	public static synchronized void initialize(ServletContextEvent event) {
		// Start from the most restrictive settings in case initialization fails
		allowSystemPropertyFallback = false;
		encodeHtmlContent = true;
		enforceChecks = true;
		
		if (event == null) {
			throw new IllegalArgumentException();
		}
		
		// A second call throws here, after the three flags above have already been reset.
		if (warRootCP != null) {
			throw new IllegalStateException();
		}
		
		// getRealPath gives null when the container cannot map the WAR to a file-system path, and
		// that case is refused.
		String warRoot = event.getServletContext().getRealPath("/");
		if (warRoot == null) {
			throw new IllegalStateException();
		}
		
		try {
			warRootCP = new File(warRoot).getCanonicalPath();
			modelsRootCP = new File(warRootCP, "WEB-INF/models").getCanonicalPath();
			// A missing file is skipped, so keys absent from both files take the defaults passed
			// to getProperty.
			loadProperties(new File(warRoot, "WEB-INF/config/valvatia.properties"), valvatiaProperties);
			loadProperties(new File(warRoot, "WEB-INF/config/override.properties"), overrideProperties);
			
			allowSystemPropertyFallback = getProperty(allowSystemPropertyFallbackProperty, false);
			encodeHtmlContent = getProperty(encodeHtmlContentProperty, true);
			enforceChecks = getProperty(enforceChecksProperty, true);
		}
		catch (Exception e) {
			// On failure the restrictive values set at the top stay in force; if warRootCP was
			// already assigned, a later call is refused.
			e.printStackTrace();
		}
	}
	
	/**
	 * Merges the file into the given Properties; a missing file leaves them unchanged and read
	 * errors are only printed.
	 */
	private static void loadProperties(File propertiesFile, Properties properties) {
		try {
			if (propertiesFile.exists()) {
				FileInputStream fis = new FileInputStream(propertiesFile);
				try {
					properties.load(fis);
				}
				finally {
					fis.close();
				}
			}
		}
		catch (Exception e) {
			// Logged and otherwise ignored
			e.printStackTrace();
		}
	}
	
	private WEFSecurityManager() {
	}
	
	/**
	 * The whitelist manager inherits this, so container execution is refused whenever checks are
	 * enforced.
	 */
	public void allowServerContainerExecution() {
		throw new CodeAccessViolation();
	}
	
	public abstract File checkAccess(File requestedFile);
	
	public abstract String checkAccess(String requestedPath);
	
	/**
	 * Detects CR and LF in raw form, percent-encoded in either case, and as literal backslash
	 * escapes; e.g. a%0Db throws ContentViolation. Null, empty input, or checks switched off
	 * return the input as is.
	 */
	public static String checkForIllegalSplitting(String urlOrHeader) {
		if (enforceChecks && (urlOrHeader != null) && (urlOrHeader.length() > 0)) {
			boolean splitDetected =
				(urlOrHeader.indexOf("\r") > -1) ||
				(urlOrHeader.indexOf("%0d") > -1) ||
				(urlOrHeader.indexOf("%0D") > -1) ||
				(urlOrHeader.indexOf("\\r") > -1) ||
				(urlOrHeader.indexOf("\n") > -1) ||
				(urlOrHeader.indexOf("%0a") > -1) ||
				(urlOrHeader.indexOf("%0A") > -1) ||
				(urlOrHeader.indexOf("\\n") > -1);
			if (splitDetected) {
				throw new ContentViolation(urlOrHeader);
			}
		}
		return urlOrHeader;
	}
	
	public static String checkForIllegalString(String untrustedString, String whitelistRegularExpression) {
		// String.matches requires the whole string to match: with [a-z]+, abc passes but "ab c"
		// throws. Null passes through.
		if (enforceChecks && (untrustedString != null) && (!untrustedString.matches(whitelistRegularExpression))) {
			throw new ContentViolation(untrustedString);
		}
		return untrustedString;
	}
	
	/**
	 * Inherited by the whitelist manager; the value comes back only when the fallback property was
	 * set to true.
	 */
	public String checkSystemPropertyAccess(String value) {
		return allowSystemPropertyFallback ? value : null;
	}
	
	public static String encodeForHTMLContent(String htmlContent) {
		// "<b>" becomes "&lt;b&gt;" and "a/b" becomes "a&#x2F;b". Null, or encoding switched off,
		// returns the input unchanged.
		if (encodeHtmlContent && (htmlContent != null)) {
			StringBuffer builder = new StringBuffer();
			
			for (int i = 0; i < htmlContent.length(); i++) {
				// Only these six characters are replaced; every other character, non-ASCII
				// included, is copied unchanged.
				switch (htmlContent.charAt(i)) {
					case '<' :
						builder.append("&lt;");
						break;
					case '>' :
						builder.append("&gt;");
						break;
					case '&' :
						builder.append("&amp;");
						break;
					case '\'' :
						builder.append("&#x27;");
						break;
					case '"' :
						builder.append("&quot;");
						break;
					case '/' :
						builder.append("&#x2F;");
						break;
					default :
						builder.append(htmlContent.charAt(i));
						break;
				}
			}
			
			htmlContent = builder.toString();
		}
		
		return htmlContent;
	}
	
	/**
	 * Throws unless valvatia.server.type equals development ignoring case, so Development passes
	 * and a missing key fails; with checks off it never throws.
	 */
	public static void restrictToDevServerExecution() {
	    String serverType = getProperty("valvatia.server.type", null);
	    boolean inDevWar = "development".equalsIgnoreCase(serverType);
	    if (enforceChecks && !inDevWar) {
	      throw new CodeAccessViolation();
	    }
	}
	
	public String validateModelName(String name) {
		if (enforceChecks && (name != null) && (name.length() > 0)) {
			try {
				// A name without the suffix gets it added: orders resolves to orders.model under
				// the models root, while orders.model is used as given.
				String extension = name.endsWith(".model") ? "" : ".model";
				File modelFile = new File(modelsRootCP, name + extension);
				// Canonicalising collapses .. segments, so ../secret ends up outside the models
				// directory and is caught below.
				String modelFileCP = modelFile.getCanonicalPath();
				// the model file must lie inside the models directory, not in a sibling with a similar name
				if (!modelFileCP.startsWith(modelsRootCP + File.separator)) {
					throw new FilePathAccessViolation(modelFileCP);
				}
				// A path inside the directory still fails when no such file exists or it names a
				// directory.
				if (!modelFile.exists() || modelFile.isDirectory()) {
					throw new FilePathAccessViolation(modelFileCP);
				}
			}
			catch (IOException e) {
				// Canonicalisation failures surface as a ContentViolation carrying the name as
				// passed.
				throw new ContentViolation(name, e);
			}
		}
		// On success the caller gets the name as passed, not the resolved file path.
		return name;
	}
	
}
