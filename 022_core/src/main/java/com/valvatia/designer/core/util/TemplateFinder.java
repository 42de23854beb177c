package com.valvatia.designer.core.util;

import com.valvatia.designer.core.DesignerCorePlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;

/**
 * Methods and Constants used by objects concerned with getting to the templates
 */
public class TemplateFinder {

	/**
	 * Constructor for TemplateFinder
	 */
	private TemplateFinder() {

	}

	/** 
	 * Gets the directory path of the latest version of the given template. 
	 * @param ID String that is used to identify a template (not just a filename)
	 */
	public static String getLatestTemplatePath(String ID) {
		File templatefile = getLatestTemplateProperties(ID);
		String templatedirpath = null;
		if (templatefile != null) {
			// Returns the directory that holds template.properties, not the file itself.
			templatedirpath = templatefile.getParentFile().getAbsolutePath();
		}
		return templatedirpath;
	}

	/** 
	 * Gets the template.properties file of the latest version of the given template. 
	 * @param ID String that is used to identify a template (not just a filename)
	 */
	public static File getLatestTemplateProperties(String ID) {
		String source = ""; //$NON-NLS-1$
		try {

			// A configured feature set directory takes precedence over the folder relative to the
			// plugin.
			source = ((Plugin)DesignerCorePlugin.getDefault()).getPluginPreferences().getString(FEATURE_SET_PROPERTY);

			if (source == null || source.length() == 0) {
				// Fall back to the folder relative to the plugin install location
				URL installURL = ((Plugin) DesignerCorePlugin.getDefault()).getBundle().getEntry("/");
				// Resolves three levels above the install location into FeatureSets, giving a file
				// URL whose path can be scanned.
				URL fileURL = new URL(Platform.resolve(installURL), RELATIVE_TEMPLATE_FOLDER);
				source = fileURL.getPath();
			}
		} catch (Exception pe) {
			DesignerCorePlugin.getDefault().log(
				IStatus.ERROR,
				Messages.getString("TemplateFinder.Error_getting_the_template_directory"), //$NON-NLS-1$
				pe);
			// Null here means no source directory could be found, and getLatestTemplatePath then
			// returns null too.
			return null;
		}

		// Get templates properties contained in the given directory
		File[] templatepropfiles = FileDirectoryScanner.search(TEMPLATE_FILENAME, source, 1, false);
		// Find the highest version property file containing this ID
		Version maxversion = new Version();
		File templatefile = null;
		for (int i = 0; i < templatepropfiles.length; i++) {
			// A file that fails to load leaves these Properties empty, so its id is null and it is
			// skipped.
			Properties templateprops = new Properties();
			InputStream istream = null;
			try {
				istream = new FileInputStream(templatepropfiles[i]);
				templateprops.load(istream);
			} catch (Exception e) {
			} finally {
				if (istream != null) {
					try {
						istream.close();
					} catch (Exception e) {
					}
				}
			}
			String verstr = templateprops.getProperty(PROP_VERSION);
			String id = templateprops.getProperty(PROP_ID);
			if (id != null && id.equals(ID)) {
				Version v = new Version(verstr);
				// The null check makes the first match win even if its version does not compare
				// above the default Version.
				if (v.compare(maxversion) > 0 || templatefile == null) {
					maxversion = v;
					templatefile = templatepropfiles[i];
				}
			}
		}
		// Null when no scanned template.properties carries an id equal to ID.
		return templatefile;
	}
	
	public static final String TEMPLATE_FILENAME = "template.properties"; //$NON-NLS-1$
	public static final String RELATIVE_TEMPLATE_FOLDER = ".." + File.separator + ".." + File.separator + ".." + File.separator + "FeatureSets" + File.separator; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	public static final String FEATURE_SET_PROPERTY = "valvatia.featureSets"; //$NON-NLS-1$
	// Property Keys
	public static final String PROP_ID = "id"; //$NON-NLS-1$
	public static final String PROP_VERSION = "version"; //$NON-NLS-1$
	public static final String PROP_NAME = "name"; //$NON-NLS-1$
	public static final String PROP_DESC = "description"; //$NON-NLS-1$
}
