/*
 * Runs an XSLT transform through the IBM XML API. It either prepares the stylesheet for each call
 * or, when PreCompileXSLT is true, compiles it once into a class file under the work directory and
 * loads that class. A static map shared by all instances records which stylesheet each compiled
 * class came from, and a class is rebuilt only when that record is missing, points at another
 * file, or is older than the stylesheet. If the IBM classes cannot be loaded and RevertToJAXP is
 * true, the call falls back to the inherited transform, logs a warning and records the time taken.
 */
package com.valvatia.builders.webapp.transform.methods;

import com.valvatia.BSConfig;
import com.valvatia.appserver.ServerStats;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.util.ClusterUtils;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebAppAccess;
import com.ibm.xml.xapi.XCompilationFactory;
import com.ibm.xml.xapi.XCompilationParameters;
import com.ibm.xml.xapi.XDynamicContext;
import com.ibm.xml.xapi.XFactory;
import com.ibm.xml.xapi.XOutputParameters;
import com.ibm.xml.xapi.XSLTExecutable;
import com.ibm.xml.xapi.XSequenceCursor;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.QName;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

public class XSLTTransformHelperIBM extends XSLTTransformHelper {
	/**
	 * Key: canonical path of a compiled class file. Value: the stylesheet it was compiled from.
	 * The map is static, so it is shared across instances and starts empty in each JVM, which
	 * means the first precompiled call always recompiles.
	 */
	private static Map<String, File> cache = new ConcurrentHashMap<String, File>();

	private static final String CLASS_SUFFIX = ".class"; //$NON-NLS-1$
	/**
	 * Output root for compiled stylesheets, made unique per cluster member by ClusterUtils.
	 */
	private static final String CLASSES_DIR = ClusterUtils.getClusterUniquePath(BSConfig.getHomedir() + "/work/classes"); //$NON-NLS-1$
	private static final String GENXSLT = "genxslt"; //$NON-NLS-1$
	/**
	 * -1 means the statistics event has not been registered yet.
	 */
	private static int serverStatsIndex = -1;

	/**
	 * Package, class name and class file are worked out once per instance on the first load and
	 * reused after that.
	 */
	private boolean initialized = false;
	private String packageName;
	private String className;
	private File compiledClassFile;

	/**
	 * For a cleaned model id "orders/view/Main" and Name "list", packageName is
	 * "genxslt.orders.view", className is "Main_list", and the class file is
	 * CLASSES_DIR/genxslt/orders/view/Main_list.class.
	 */
	protected void init(WebAppAccess webAppAccess) {
		if (!initialized) {
			String name = (String)getProperty(webAppAccess, "Name"); //$NON-NLS-1$
			String modelName = SourceModelManager.cleanUpModelID(webAppAccess.getModelName());
			packageName = GENXSLT + '.' + StringUtil.substringBeforeLast(modelName, '/').replace('/', '.');
			className = StringUtil.substringAfterLast(modelName, '/') + '_' + name;
			compiledClassFile = new File(CLASSES_DIR + '/' + packageName.replace('.', '/') + '/' + className + CLASS_SUFFIX);
			initialized = true;
		}
	}

	/**
	 * The check and compile run while holding the shared cache lock, so only one thread at a time
	 * checks or compiles any stylesheet. The cache is updated only when compileXSLT reports
	 * success. The class is then loaded through ServiceClassLoader from the output directory.
	 */
	protected XSLTExecutable loadXSLT(WebAppAccess webAppAccess, XFactory factory, File xsltFile) {
		init(webAppAccess);
		XCompilationFactory xcf = factory.getCompilationFactory();
		XCompilationParameters params = xcf.newCompilationParameters(className);
		params.setPackageName(packageName);
		synchronized (cache) {
			if (!isUpToDate(xsltFile)) {
				params.setDirectoryName(CLASSES_DIR);
				StreamSource xsltSource = new StreamSource(xsltFile);
				if (xcf.compileXSLT(xsltSource, params)) {
					addToCache(xsltFile);
				}
			}
		}
		params.setClassLoader(ServiceClassLoader.getInstance());
		XSLTExecutable transformer = xcf.loadXSLT(params);
		return(transformer);
	}

	/**
	 * Returns true only when three things hold: the cache maps this class file to the same
	 * stylesheet path, the class file exists, and its timestamp is not older than the
	 * stylesheet's. For example, a class written at time 200 for a stylesheet changed at 150 is up
	 * to date; a stylesheet changed at 250 forces a recompile.
	 */
	protected boolean isUpToDate(File xsltFile) {
		boolean isUpToDate = false;
		File cachedXSLTFile = getFromCache();
		if (cachedXSLTFile != null && getPath(cachedXSLTFile).equals(getPath(xsltFile)) && compiledClassFile.exists()) {
			long compiledClassTS = compiledClassFile.lastModified();
			long xsltTS = xsltFile.lastModified();
			isUpToDate = (compiledClassTS >= xsltTS);
		}
		return(isUpToDate);
	}

	protected void addToCache(File xsltFile) {
		cache.put(getPath(compiledClassFile), xsltFile);
	}

	protected File getFromCache() {
		return(cache.get(getPath(compiledClassFile)));
	}

	/**
	 * The canonical path resolves "." and ".." segments, so two spellings of the same file compare
	 * equal. If that fails, the absolute path is used.
	 */
	protected String getPath(File file) {
		String path;
		try {
			path = file.getCanonicalPath();
		}
		catch (IOException ioe) {
			path = file.getAbsolutePath();
		}
		return(path);
	}

	/**
	 * Parameters are bound by unqualified name, so stylesheet parameters must not be in a
	 * namespace. The result is written without an XML declaration.
	 */
	public void executeTransform(WebAppAccess webAppAccess, Source source, Result result, Map<String, Object> parameters)
		throws Exception {
		try {
			XSLTExecutable transformer = null;
			XFactory factory = XFactory.newInstance();
			File xsltFile = resolveFile(webAppAccess);
			// String.valueOf turns a missing property into "null", which parses as false, so
			// precompilation is off unless the property is set to true.
			boolean preCompileXSLT = Boolean.parseBoolean(String.valueOf(getProperty(webAppAccess, "PreCompileXSLT"))); //$NON-NLS-1$
			if (preCompileXSLT) {
				transformer = loadXSLT(webAppAccess, factory, xsltFile);
			}
			else {
				StreamSource xsltSource = new StreamSource(xsltFile);
				transformer = factory.prepareXSLT(xsltSource);
			}
			XDynamicContext context = factory.newDynamicContext();
			if (parameters != null) {
				Iterator<Map.Entry<String, Object>> iterator = parameters.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, Object> entry = iterator.next();
					context.bind(new QName(entry.getKey()), entry.getValue());
				}
			}
			XSequenceCursor cursor = transformer.execute(source, context);
			XOutputParameters outputParams = transformer.getOutputParameters();
			outputParams.setOmitXMLDeclaration(true);
			cursor.exportSequence(result, outputParams);
		}
		catch (NoClassDefFoundError e) {
			// IBM XSLT classes unavailable: optionally fall back to the JAXP transform
			boolean revertToJAXP = Boolean.parseBoolean(String.valueOf(getProperty(webAppAccess, "RevertToJAXP"))); //$NON-NLS-1$
			// Unless RevertToJAXP is true, the original error is rethrown unchanged.
			if (!revertToJAXP) {
				throw e;
			}
			String message = StringUtil.printf(Messages.getString("XSLTTransformHelperIBM.0"), e.getMessage()); //$NON-NLS-1$
			LogEvent.writeLogEntry(Severity.WARNING, Component.MODEL, message);
			long startTime = System.currentTimeMillis();
			// Only the fallback transform is timed. The elapsed time is logged under this helper's
			// Name with the tag "RevertToJAXP".
			super.executeTransform(webAppAccess, source, result, parameters);
			ServerStats.logTimedEvent(getServerStatsIndex(), System.currentTimeMillis() - startTime, (String)getProperty(webAppAccess, "Name"), "RevertToJAXP"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Registers the statistics event the first time it is needed. The method is synchronized so
	 * concurrent first calls register it only once.
	 */
	protected static synchronized int getServerStatsIndex() {
	  	if (serverStatsIndex == -1) {
			serverStatsIndex = ServerStats.addServerStatsEvent("XSLTTransformHelperIBM"); //$NON-NLS-1$
	  	}
	  	return(serverStatsIndex);
	}
}
