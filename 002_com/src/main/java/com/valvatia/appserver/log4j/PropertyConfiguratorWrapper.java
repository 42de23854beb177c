package com.valvatia.appserver.log4j;

import com.valvatia.security.framework.WEFSecurityManager;
import com.valvatia.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.log4j.Appender;
import org.apache.log4j.Layout;
import org.apache.log4j.config.PropertySetter;
import org.apache.log4j.helpers.OptionConverter;
import org.apache.log4j.spi.OptionHandler;

/**
 * this wraps the PropertyConfiguator of LOG4J, so that we can 
 * configure log4j for use in the Valvatia Application Server
 */
public class PropertyConfiguratorWrapper {
	// security framework class that provides
	// a protective wrapper around a forbidden class.
	private static final WEFSecurityManager secm =
		WEFSecurityManager.getInstance(PropertyConfiguratorWrapper.class);

	// create Hashtable, so that we are thread safe
	private static Hashtable appenders = new Hashtable();

	// prefix used by Log4J for Appenders in the Log4J config file
	private static final String APPENDER_PREFIX = "log4j.appender."; //$NON-NLS-1$

	// these are the properties for configuring Log4J
	private static Properties props = new Properties();

	/**
	 * configures LOG4J using the properties loaded from the given URL
	 */
	public PropertyConfiguratorWrapper(URL url) {

		// props is static, so every constructor loads into the same shared Properties. Keys from a
		// later load replace earlier ones, and keys absent from the new source stay in place. A
		// failed load is only reported and the object is still constructed.
		try {
			InputStream in = url.openStream();
			try {
				props.load(in);
			} finally {
				in.close();
			}
			ValvatiaPropertyConfigurator.dynamicallyLoadValvatiaProperties(
				props);

		} catch (IOException e) {
			String extStrPattern =
				Messages.getString("PropertyConfiguratorWrapper.0"); //$NON-NLS-1$
			String extStrMessage =
				StringUtil.printf(extStrPattern, url, e.toString());
			LogManagerWrapper.processError(extStrMessage);

			extStrPattern =
				Messages.getString("PropertyConfiguratorWrapper.1"); //$NON-NLS-1$
			extStrMessage = StringUtil.printf(extStrPattern, url);
			LogManagerWrapper.processError(extStrMessage);
		}

	}

	/**
	 * Same shared-props rules as the URL constructor. Any IOException is reported rather than
	 * thrown, so callers get an object whether or not anything was loaded.
	 */
	public PropertyConfiguratorWrapper(String fileName) {

		try {
			// this is a security manager check that performs additional checks 
			// for the resources access from applications.
			// for example using "/../" in the file name will fail.
			// the returned string should be the file name.
			File file = new File(secm.checkAccess(fileName));
			// A missing file is only reported here. FileInputStream then throws
			// FileNotFoundException, an IOException, so the catch below reports a second error.
			if (!file.exists()) {
				String extStrPattern =
					Messages.getString("PropertyConfiguratorWrapper.2"); //$NON-NLS-1$
				String extStrMessage =
					StringUtil.printf(extStrPattern, fileName);
				LogManagerWrapper.processError(extStrMessage);
			}
			InputStream in = new FileInputStream(file);
			props.load(in);
			ValvatiaPropertyConfigurator.dynamicallyLoadValvatiaProperties(
				props);

			in.close();
		} catch (IOException e) {
			String extStrPattern =
				Messages.getString("PropertyConfiguratorWrapper.3"); //$NON-NLS-1$
			String extStrMessage = StringUtil.printf(extStrPattern, fileName);
			LogManagerWrapper.processError(extStrMessage);

		}

	}

	/**
	* Returns a premade appender given the appender name.
	*/
	public Appender getAppender(String appenderName) {
		// Appenders are built once per name and reused. A null result is not cached, so an
		// undefined name is parsed again on every call.
		Appender appender = (Appender) appenders.get(appenderName);
		if (appender == null) {
			appender = parseAppender(props, appenderName);
			if (appender != null) {
				appenders.put(appenderName, appender);
			}
		}
		return appender;
	}

	

 
  /**
   * Creates the named appender from the given properties and
   * configures it and its layout.
   */
  private static Appender parseAppender(Properties props, String appenderName)
  {

	// For appenderName "R", prefix is "log4j.appender.R" and layoutPrefix is
	// "log4j.appender.R.layout".
	String prefix = APPENDER_PREFIX + appenderName;
	String layoutPrefix = prefix + ".layout";
	// Reads the class name stored under prefix. With a null default, null comes back when the key
	// is absent or the class cannot be instantiated.
	Appender appender =
	  (Appender) OptionConverter.instantiateByKey(
		props,
		prefix,
		org.apache.log4j.Appender.class,
		null);
	if (appender == null)
	{
	  return null;
	}
	appender.setName(appenderName);
	// Only OptionHandler appenders get a layout and properties applied. Any other appender is
	// returned named but otherwise unconfigured.
	if (appender instanceof OptionHandler)
	{
	  if (appender.requiresLayout())
	  {
		Layout layout =
		  (Layout) OptionConverter.instantiateByKey(
			props,
			layoutPrefix,
			Layout.class,
			null);
		if (layout != null)
		{
		  appender.setLayout(layout);

		  String extStrPattern =
			Messages.getString("PropertyConfiguratorWrapper.4"); //$NON-NLS-1$
		  String extStrMessage =
			StringUtil.printf(extStrPattern, appenderName);
		  LogManagerWrapper.processDebug(extStrMessage);
		
		  // The trailing "." maps keys such as "log4j.appender.R.layout.ConversionPattern" onto
		  // the layout's ConversionPattern property.
		  PropertySetter.setProperties(
			layout,
			props,
			layoutPrefix + ".");
	
		  extStrPattern =
			Messages.getString("PropertyConfiguratorWrapper.5"); //$NON-NLS-1$
		  extStrMessage =
			StringUtil.printf(extStrPattern, appenderName);
		  LogManagerWrapper.processDebug(extStrMessage);
		}
	  }

	  // Runs after setLayout, so the appender already holds its layout when its own properties are
	  // applied.
	  PropertySetter.setProperties(appender, props, prefix + ".");

	  String extStrPattern =
		Messages.getString("PropertyConfiguratorWrapper.6"); //$NON-NLS-1$
	  String extStrMessage =
		StringUtil.printf(extStrPattern, appenderName);
	  LogManagerWrapper.processDebug(extStrMessage);
	}
	return appender;
  }

  
}
