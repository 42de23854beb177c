/*
 * Compiles a generated Java source file into a class file under the target directory, and loads a
 * new instance of that class through ServiceClassLoader. Static configuration is shared by every
 * instance: class path, compiler choice, debug flag, source level and an optional JDT adapter. The
 * constructor reads it from BSConfig while holding the class lock. compile() does nothing unless
 * forced, or unless the class file is missing or older than the source. Otherwise it takes one of
 * three paths: the JDT adapter if one was built, javac run in process through reflection, or an
 * external compiler process. Member declarations given to addMember collect in the inherited
 * members buffer.
 */
package com.valvatia.webapp.engine;

import com.valvatia.BSConfig;
import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.util.NameValuePair;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.StringTokenizer;

public class JavaMethodsGenerator
	extends MethodsGeneratorBase
	implements FilenameFilter {

	/**
	 * Option names passed in the same order to in-process javac, the external compiler and the JDT
	 * adapter.
	 */
	private static final String CLASSPATH = "-classpath";
	private static final String SOURCE = "-source";
	private static final String TARGET = "-target";
	private static final String JAR_FILTER = ".jar";

	public static final String JAVAC = "javac";
	public static final String JDT = "JDT";

	private static final String GEN_JAVA = "genjava";
	private static final String OUTPUT_FILE_EXTENSION = ".java";

	/**
	 * Loaded only by reflection. This old class is built with an (OutputStream, String)
	 * constructor and has an instance compile(String[]).
	 */
	private static final String OLD_COMPILER_CLASSNAME =
		"sun.tools.javac.Main";
	/**
	 * This class has a static compile(String[], PrintWriter) that returns an int exit code.
	 */
	private static final String NEW_COMPILER_CLASSNAME =
		"com.sun.tools.javac.Main";
	private static final String COMPILE_METHOD_NAME = "compile";

	private static final String DEFAULT_SOURCE_LEVEL =
			"1.5";

	/**
	 * Set true only at the end of setStaticProperties. resetStaticProperties clears it so the next
	 * constructor reads the configuration again.
	 */
	private static boolean propertiesSet = false;
	private static String classPath;
	private static String compiler;
	// The directory where the jar class files reside.
	private static String jarsDir;
	// The jars comprising the classPath, separated by the path separator
	private static String jarsPath = "";
	/**
	 * Passed as a single compiler argument. DEBUG_PROPERTY can override it.
	 */
	private static String debug = "-g:none";
	private static String sourceLevel =
			DEFAULT_SOURCE_LEVEL;

	/**
	 * Non-null once a JDT adapter has been built. compile() then uses it in preference to javac
	 * and the external path.
	 */
	private static Compiler compilerAdapter = null;

	protected static final String COMPILER_PROPERTY =
		"valvatia.methods.compiler";
	protected static final String CLASS_PATH_PROPERTY =
		"valvatia.methods.classPath";
	protected static final String JARS_DIR_PROPERTY =
		"valvatia.methods.jarsDir";
	protected static final String DEBUG_PROPERTY = "valvatia.methods.debug";
	protected static final String SOURCE_LEVEL_PROPERTY =
		"valvatia.methods.sourceLevel";

	public JavaMethodsGenerator(){
		this(null);
	}
	public JavaMethodsGenerator(String setCompiler){
		// The lock is the class because every field set here is static. An explicit compiler
		// argument replaces the configured one even when an earlier instance already set the
		// properties.
		synchronized (JavaMethodsGenerator.class) {
			if (!propertiesSet) {
				setStaticProperties(setCompiler);
			}
			if (setCompiler != null) {
				compiler = setCompiler;
			}
		}
	}
	/* (non-Javadoc)
	 * @see com.valvatia.webapp.engine.MethodsGenerator#compile(boolean)
	 */
	public void compile(boolean forceCompile) {
		// if we're not forcing the compile and we don't need to compile
		if (!forceCompile && !needsSourceCompiled()) {
			// The class file exists and is at least as new as the source, so nothing is rebuilt.
			return;
		}
		try {
			if (compilerAdapter != null) {
				genericCompile();
			} else if (compiler.equals(JAVAC)) {
				javacCompile();
			} else {
				externalCompile();
			}
			return;
		} catch (MethodGeneratorException ex) {
			// All three compile paths wrap their errors in MethodGeneratorException. Deleting the
			// class file makes needsSourceCompiled return true on the next call. The exception is
			// then rethrown unchanged.
			File classFile = getClassFile();
			if (classFile.exists()) {
				classFile.delete();
			}
			throw ex;
		}
	}

	/* (non-Javadoc)
	 * @see com.valvatia.webapp.engine.MethodsGenerator#instantiate()
	 */
	public Object instantiate() {
		Object instance = null;

		try {
			String className = getClassName();
			//remove possible reference to old class loader
			ServiceClassLoader.removeClass(className);
			ClassLoader cl =  ServiceClassLoader.getInstance();
			Class selectionClass = cl.loadClass(getClassName());
			// Needs an accessible no-argument constructor. Any failure in lookup, loading or
			// construction becomes a MethodGeneratorException.
			instance = selectionClass.newInstance();
			return instance;
		} catch (Exception e) {
			throw new MethodGeneratorException(e);
		}
	}

	/* (non-Javadoc)
	 * @see com.valvatia.webapp.engine.MethodsGenerator#needsSourceCompiled()
	 */
	public boolean needsSourceCompiled() {
		File sourceFile = getSourceFile();
		File classFile = getClassFile();
		// if we don't have a classfile, we need to compile
		if (!classFile.exists()) {
			return true;
		}
		// if the sourcefile is now newer than the classfile, we need to
		// compile
		if (sourceFile.lastModified() > classFile.lastModified()) {
			return true;
		}
		return false;
	}

	/**
	 * utility method to return the classFile for the current model
	 */
	public File getClassFile() {
		String classFileName = getClassFileName();
		return new File(classFileName);
	}

	/**
	 * addMember method defined in abstract superclass.
	 */
	public void addMember(String name, String type, String modifier) {
		// Builds an indented declaration. For example, addMember("count", "int", "private")
		// appends "    private int count;\n".
		members.append("    ");
		members.append(modifier);
		members.append(" ");
		members.append(type);
		members.append(" ");
		members.append(name);
		members.append(";\n");
	}

	/**
	 * addMember method taking a preformatted string for
	 * the declaration.
	 */
	public void addMember(String member) {
		// Appended as given, so the caller supplies the indentation and the ";\n".
		members.append(member);
	}

	public static void resetStaticProperties() {
		propertiesSet = false;
	}

	public String getClassName() {

		// The pair carries the class name as its name and the package as its value. For example,
		// package "genjava.a" with name "Foo" gives "genjava.a.Foo", and an empty package gives
		// plain "Foo".
		NameValuePair nameValuePair = getClassAndPackage(getFileName());
		String classPackage = (String) nameValuePair.getValue();
		String className;
		if (!"".equals(classPackage)) {
			className = classPackage + "." + nameValuePair.getName();
		} else {
			className = nameValuePair.getName();
		}
		return className;
	}

	protected String getClassFileName() {
		StringBuffer classFileName = new StringBuffer();
		// Dots become directory separators. For example, targetDirectory "/t" and class
		// "genjava.a.Foo" give "/t/genjava/a/Foo.class" on Unix.
		String className = getClassName().replace('.', File.separatorChar);
		classFileName.append(targetDirectory);
		classFileName.append(File.separator);
		classFileName.append(className);
		classFileName.append(".class");
		return classFileName.toString();
	}

	/**
	 *
	 * Return the package declaration statement
	 */
	protected String getPackageName(String packageName) {
		return "package " + packageName + ";\n";
	}

	protected String createClassPath(String classPath) {
		StringBuffer path = new StringBuffer();
		// Accepts ';' or ',' as separators and rejoins with the platform separator. Empty tokens
		// are dropped. For example, "a.jar;b,,c" becomes "a.jar:b:c" on Unix.
		StringTokenizer strTokenizer = new StringTokenizer(classPath, ";,");
		while (strTokenizer.hasMoreTokens()) {
			String pathName = strTokenizer.nextToken();
			path.append(pathName);
			if (strTokenizer.hasMoreTokens()) {
				path.append(File.pathSeparatorChar);
			}
		}
		return path.toString();
	}

	protected String createJarPath(String dirNames) {
		StringBuffer path = new StringBuffer();
		// Each directory is listed through accept(). Every jar's absolute path is followed by a
		// separator, so a non-empty result ends with one. A missing or unreadable directory makes
		// listFiles return null and is skipped.
		StringTokenizer strTokenizer = new StringTokenizer(dirNames, ";,");
		while (strTokenizer.hasMoreTokens()) {
			String dirName = strTokenizer.nextToken();
			File dir = new File(dirName);
			File[] jars = dir.listFiles(this);
			if (jars != null) {
				for (int x = 0; x < jars.length; x++) {
					path.append(jars[x].getAbsolutePath());
					path.append(File.pathSeparatorChar);
				}
			}
		}
		return path.toString();
	}
	public boolean accept(File dir, String name) {
		// The suffix match is case-sensitive, so "X.JAR" is not picked up.
		return name.endsWith(JAR_FILTER);
	}

	protected synchronized void setStaticProperties(String setCompiler) {
		// Checked again under the instance lock, in addition to the constructor's check under the
		// class lock.
		if (propertiesSet) {
			return;
		}
		super.setStaticProperties(setCompiler);
		jarsDir = BSConfig.getProperty(JARS_DIR_PROPERTY);
		if (jarsDir != null && jarsDir.length() > 0) {
			jarsPath = createJarPath(jarsDir);
		}

		classPath = BSConfig.getProperty(CLASS_PATH_PROPERTY);
		if (classPath != null && classPath.length() > 0) {
			classPath = createClassPath(classPath);
		}
		// A missing property, or one that yields nothing after splitting, falls back to the JVM's
		// own class path.
		if (classPath == null || classPath.length() == 0) {
			classPath = System.getProperty("java.class.path");
		}

		if (jarsPath != null && jarsPath.length() > 0) {
			classPath = classPath + File.pathSeparator + jarsPath;
		}
		if (targetDirectory!= null && targetDirectory.length() > 0) {
			// Classes already compiled into targetDirectory are put on the compile class path.
			classPath = classPath + File.pathSeparator + targetDirectory;
			String baseTargetDirectory = 
						BSConfig.getProperty("valvatia.methods.targetDirectory");
			// if we are a multihomed host, we also need to include the 
			// targetDirectory for the base host
			if (!targetDirectory.equals(baseTargetDirectory)){
				classPath = classPath + File.pathSeparator + baseTargetDirectory;	
			}
		}
		packagePrefix =
			BSConfig.getProperty("valvatia.methods.packagePrefix", GEN_JAVA);
		//If set compiler was set in the constructor, then use it.
		//Otherwise, look for the property.  If no property specified
		//then javac is used.
		if (setCompiler != null) {
			compiler = setCompiler;
		} else {
			compiler = BSConfig.getProperty(COMPILER_PROPERTY, JAVAC);
		}
		// Inherited field. Generated sources get the .java extension.
		outputFileExtension = OUTPUT_FILE_EXTENSION;
		debug = BSConfig.getProperty(DEBUG_PROPERTY, debug);

		sourceLevel = BSConfig.getProperty(SOURCE_LEVEL_PROPERTY, sourceLevel);
		//If we are compiling with javac:
		//Try to instantiate and compile with the latest version of javac (com.sun...)
		//If this fails, instantiate the compiler with the JDT compiler adapter
		//and use this to compile, if that fails, bail.
		// If we are using JDT, build the compiler adapter.
		if (!JAVAC.equals(compiler) && !JDT.equals(compiler)) {
			// An external compiler needs no probe. Returning here leaves propertiesSet false, so a
			// later constructor runs this method again.
			return;
		}
		if (JAVAC.equals(compiler)) {
			try {
				// Only a probe that javac is loadable. javacCompile looks the class up again on
				// every compile.
				Class javacMain = Class.forName(NEW_COMPILER_CLASSNAME);
				if (javacMain != null) {
					return;
				}
			} catch (Throwable toolsNotOnClasspath) {
			}
			try {
				Class javacMain = Class.forName(OLD_COMPILER_CLASSNAME);
				Constructor javacConstructor =
					javacMain.getConstructor(
						new Class[] {
							java.io.OutputStream.class,
							java.lang.String.class });
				// Building the old compiler confirms its constructor works. Its output goes to a
				// throwaway buffer.
				Object compiler =
					javacConstructor.newInstance(
						new Object[] {
							new ByteArrayOutputStream(),
							"javac" });
				if (compiler != null) {
					return;
				}
			} catch (Throwable toolsNotOnClasspath) {
			}
		}
		// Reached when the compiler is JDT, or when it is javac and neither javac class could be
		// used. A failure here makes the constructor throw.
		try {
			buildJDTCompilerAdapter();
		} catch (Throwable t) {
			throw new MethodGeneratorException(
				t,
				Messages.getString("JavaMethodsGenerator.0"));
		}
		propertiesSet = true;
	}

	private void buildJDTCompilerAdapter() throws Exception {
		compilerAdapter = new JDTCompiler();
	}

	protected void genericCompile() {
		boolean compiled = true;
		OutputStream output = new ByteArrayOutputStream();
		try {
			File file = getSourceFile();
			// The lib directory under the home directory is added with a literal "/" after the
			// configured class path.
			String classPathModified = classPath + 
			                           System.getProperty("path.separator") + 
			                           BSConfig.getHomedirCanonical() + 
			                           "/lib";
			// The adapter writes diagnostics into output. When it returns false, that text becomes
			// the exception message.
			compiled =
				compilerAdapter.compile(
					output,
					classPathModified,
					debug,
					sourceLevel,
					targetDirectory,
					file.getAbsolutePath());
		} catch (Exception ex) {
			throw new MethodGeneratorException(ex);
		}
		if (!compiled) {
			throw new MethodGeneratorException(output.toString(), true);
		}
	}

	private static String printArgs(String[] args) {
		String result = "";
		for (int i = 0; i < args.length; i++) {
			result = result + args[i];
			if (i < args.length) {
				result = result + " ";
			}
		}
		return result;
	}

	protected void javacCompile() {
		boolean compiled = true;
		OutputStream output = new ByteArrayOutputStream();
		try {
			File file = getSourceFile();
			// -source and -target both get sourceLevel. The source is given by absolute path
			// because compilation runs inside this JVM.
			String[] args =
				{
					CLASSPATH,
					classPath + 
					System.getProperty("path.separator") + 
					BSConfig.getHomedirCanonical() + "/lib",
					debug,
					SOURCE,
					sourceLevel,
					TARGET,
					sourceLevel,
					"-d",
					targetDirectory,
					file.getAbsolutePath()};
			Object compilerObject = null;
			Method compileMethod = null;
			Object[] compilerArgs = null;
			try {
				Class compilerClass = Class.forName(NEW_COMPILER_CLASSNAME);
				compileMethod =
					compilerClass.getMethod(
						COMPILE_METHOD_NAME,
						new Class[] {
							java.lang.String[].class,
							java.io.PrintWriter.class });
				// The new javac's compile is static, so compilerObject stays null for the invoke
				// below.
				compilerArgs =
					new Object[] {
						args,
						new PrintWriter(output)};
			} catch (Exception newCompilerError) {
				// if we can't find the newest version of javac try the old one.
				try {
					Class compilerClass = Class.forName(OLD_COMPILER_CLASSNAME);
					Constructor constructor =
						compilerClass.getConstructor(
							new Class[] {
								java.io.OutputStream.class,
								java.lang.String.class });
					compileMethod =
						compilerClass.getMethod(
							COMPILE_METHOD_NAME,
							new Class[] { java.lang.String[].class });
					compilerObject =
						constructor.newInstance(
							new Object[] { output, "javac" });
					compilerArgs = new Object[] { args };
				} catch (Exception oldCompilerError) {
					// When both javac classes fail, the error from the newer one is what
					// propagates.
					throw newCompilerError;
				}
			}
			// A null target works for the static method. The new javac returns an Integer where 0
			// means success; a Boolean result is used as is. Any other result type leaves compiled
			// true.
			Object result =
				compileMethod.invoke(compilerObject, compilerArgs);
			if (result instanceof Integer) {
				compiled = (((Integer) result).intValue() == 0);
			} else if (result instanceof Boolean) {
				compiled = ((Boolean) result).booleanValue();
			}
		} catch (Exception ex) {
			throw new MethodGeneratorException(ex);
		}
		if (!compiled) {
			throw new MethodGeneratorException(output.toString(), true);
		}
	}

	protected void externalCompile() {
		int exitVal = 0;
		StringBuffer output = new StringBuffer();
		try {
			File file = getSourceFile();
			// The compiler setting is run as the executable name. Only the file name is passed
			// because the process runs in the source file's directory.
			String[] args =
				{
					compiler,
					CLASSPATH,
					classPath + File.pathSeparatorChar +
                              BSConfig.getHomedirCanonical() + "/lib",
					debug,
					SOURCE,
					sourceLevel,
					TARGET,
					sourceLevel,
					"-d",
					targetDirectory,
					file.getName() };
			Process proc = Runtime.getRuntime().exec(args, null, file.getParentFile());
			// stderr and stdout are drained on separate threads into one StringBuffer, so neither
			// pipe fills and stalls the process. Lines from the two streams may interleave.
			OutputStreamReader osrError =
				new OutputStreamReader(proc.getErrorStream(), output);
			OutputStreamReader osrInput =
				new OutputStreamReader(proc.getInputStream(), output);
			osrError.start();
			osrInput.start();

			// The readers are joined after waitFor so that all output is in the buffer before the
			// exit code is checked.
			exitVal = proc.waitFor();
			osrError.join();
			osrInput.join();
			proc.getOutputStream().close();
		} catch (Exception ex) {
			throw new MethodGeneratorException(ex);
		}
		if (exitVal != 0) {
			throw new MethodGeneratorException(output.toString(), true);
		}
	}

	/**
	 * Returns true when compilation succeeded and writes diagnostics to out.
	 */
	interface Compiler {
		public boolean compile(
			OutputStream out,
			String classPath,
			String debugOptions,
			String sourceLevel,
			String targetDirectory,
			String sourcePath)
			throws Exception;
	}

	public static class JDTCompiler implements Compiler {
		private static final String compilerClassName =
				"org.eclipse.jdt.core.compiler.batch.BatchCompiler";
		private static final String internalCompilerClassName =
				"org.eclipse.jdt.internal.compiler.batch.Main";

		private static final String compilationProgressClassName =
				"org.eclipse.jdt.core.compiler.CompilationProgress";
		
		private boolean useInternalCompilerClass;
		private Class compilerClass;
		private Constructor compilerConstructor;
		private Method compileMethod;

		/**
		 * Prefers the public BatchCompiler and its static compile(args, out, err, progress).
		 * Otherwise it falls back to the internal Main, which is constructed with (out, err,
		 * boolean) and has an instance compile(String[]). If both fail, the first exception is
		 * rethrown.
		 */
		public JDTCompiler() throws Exception {
			try {
				compilerClass = Class.forName(compilerClassName);
				compilerConstructor = null;
				Class compilationProgressClass =
					Class.forName(compilationProgressClassName);
				compileMethod =
					compilerClass.getMethod(
						"compile",
						new Class[] {
							java.lang.String[].class,
							java.io.PrintWriter.class,
							java.io.PrintWriter.class,
							compilationProgressClass });
				useInternalCompilerClass = false;
			} catch (Exception e) {
				try {
					compilerClass =
						Class.forName(internalCompilerClassName);
					compilerConstructor =
						compilerClass.getConstructor(
							new Class[] {
								PrintWriter.class,
								PrintWriter.class,
								boolean.class });
					compileMethod =
						compilerClass.getMethod(
							"compile",
							new Class[] { String[].class });

					useInternalCompilerClass = true;
				} catch (Exception e2) {
					throw e;
				}
			}
		}

		public boolean compile(
			OutputStream out,
			String classPath,
			String debugOptions,
			String sourceLevel,
			String targetDirectory,
			String sourcePath)
			throws Exception {
			// Both the out and err writers of the JDT compiler wrap this one stream.
			PrintWriter pw = new PrintWriter(new OutputStreamWriter(out));
			// "-nowarn" keeps warnings out of the diagnostics that become the failure message.
			String[] argv =
				new String[] {
					CLASSPATH,
					classPath, 
					debugOptions,
					SOURCE,
					sourceLevel,
					TARGET,
					sourceLevel,
					"-nowarn",
					"-d",
					targetDirectory,
					sourcePath };
			Boolean result;
			if (!useInternalCompilerClass) {
				// no compilation progress monitor is passed
				result =
					(Boolean) compileMethod.invoke(
						null,
						new Object[] {
							argv,
							pw,
							pw,
							null });
			} else {
				// A new internal compiler object is created for every call, with false as its
				// third constructor argument.
				Object compilerObject =
					compilerConstructor.newInstance(
						new Object[] { pw, pw, Boolean.FALSE });
				result =
					(Boolean) compileMethod.invoke(
						compilerObject,
						new Object[] { argv });
			}
			return result.booleanValue();
		}
	}
	/**
	 * A thread that copies a stream line by line into a shared buffer, ending each line with "\n",
	 * and closes the stream when finished.
	 */
	static class OutputStreamReader extends Thread {
		InputStream inputStream;
		StringBuffer output;
		OutputStreamReader(InputStream inputStream, StringBuffer output) {
			this.inputStream = inputStream;
			this.output = output;
		}
		public void run() {
			try {
				InputStreamReader inputStreamReader =
					new InputStreamReader(this.inputStream);
				BufferedReader br =
					new BufferedReader(inputStreamReader);
				String line = null;
				while ((line = br.readLine()) != null) {
					output.append(line);
					output.append("\n");
				}
			} catch (IOException ex) {
				// The exception ends only this thread. join() in externalCompile does not pass it
				// on.
				throw new RuntimeException(ex.getMessage());
			} finally {
				try {
					this.inputStream.close();
				} catch (IOException ignored) {
				}
			}
		}

	}

}
