/*
 * Generates a typed Java wrapper class for each builder definition from the BuilderManager whose
 * ID matches an optional prefix filter; the class has getters and setters for the builder's
 * inputs. Depending on flags, it also compiles each wrapper, writes starter Builder and
 * Coordinator sources, writes a properties resource file, and prints a plain-text report.
 * runFromArgs must call processFlags before anything else, because that call fills in the root
 * paths, filter and flags that the processing methods read. The report stream rOut and the
 * categories and keywords maps are instance state shared by the reporting helpers. The nested
 * BuilderAPIWrapper collects constants in its own buffer while streaming the class, and the nested
 * Compiler holds the file and class name for its inherited compile step.
 */
package com.valvatia.builderutilities;

import com.valvatia.BSConfig;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderInputDefinition;
import com.valvatia.generation.BuilderManager;
import com.valvatia.generation.BuilderReference;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.generation.implementation.XmlBuilderDef;
import com.valvatia.generation.implementation.XmlBuilderInputDefinition;
import com.valvatia.generation.implementation.XmlEditorUtil;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.webapp.engine.JavaMethodsGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * Generate a source wrapper to support type safety when
 * calling the builder.
 */
public class BuilderAPIGenerator {

	// dir separator
	protected static final String sep = File.separator;

    /**
     * Key used to extract static initializers from the builder data
     */
    public static final String PREDEFINED_STATICS = "PreDefinedStatics";
    /**
     * Both default template paths are relative; processFlags prefixes them with the resolved
     * source root when -t or -u does not supply a path.
     */
    public static final String BUILDER_CLASS_TEMPLATE_DEFAULT = "com/valvatia/builderutilities/builder.javatemplate";
    public static final String COORDINATOR_CLASS_TEMPLATE_DEFAULT = "com/valvatia/builderutilities/coordinator.javatemplate";

	// the root for the app folders
	protected static String rootDir = BSConfig.getHomedirCanonical();

	// a global flag to ignore broken builderdef dependencies
	protected boolean ignoreBuilderDependencyErrors = false;

	// flag to force skipping the compile and just create the java source
	protected boolean nocompile = false;

	// flag to force runtime build mode (used during builds)
	protected boolean buildMode = false;

	// flag to suppress output messages on nominal events
	protected boolean silent = false;

	// flag to force compatibility output for backwards compatibility with methods we intend to deprecate
	protected boolean compatMode = false;

	// flag to suppress creation of source files that aren't older than the corresponding bdef
	protected boolean checkFileDates = false;
    /** flag to force creating the API class [default true] */
	protected boolean createAPI = true;
    /** flag to force NOT processing any builder definitions */
	protected boolean skipOperation = false;
    /** flag to force writing the processing flags before processing builders [default false] */
	protected boolean showFlags = false;
	/**
	 * Set by -create_all or by the public processOneBuilderDef overload. When true, each processed
	 * builder also gets starter Builder and Coordinator sources.
	 */
	protected boolean createBuilderClass = false;
    /**
     * Set by -save_res. Each processed builder then gets a properties file, and
     * countBDefPropertiesCreated is incremented.
     */
    protected boolean saveResourceInfo = false;

	// for compiling at runtime
	protected Compiler compiler = null;

	// various counts
	protected int countAPIClassesCreated = 0;
	/**
	 * Both counts are printed to stderr at the end of processBuilderDefs, but only when they are
	 * non-zero.
	 */
	protected int countBDefPropertiesCreated = 0;

    /**
     * All three roots are resolved to defaults or canonical paths by processFlags before any
     * processing.
     */
    protected String sourceFileRoot = null;
    protected String classFileRoot = null;
    protected String resourceFileRoot = null;
    protected String builderClassTemplate = null;
    protected String coordinatorClassTemplate = null;
    /**
     * Prefix matched against each builder ID; null or empty means every builder is processed.
     */
    protected String builderDefIDFilter = null;

    /**
     * The value Sysout (any case) sends the report to System.out; any other value names a file to
     * create.
     */
    protected String reportFilename = null;
    /**
     * Non-null only when a report file was opened; runFromArgs closes it, so System.out is never
     * closed.
     */
    protected OutputStream report = null;
    /**
     * A non-null rOut is what turns on every report step, in processFlags, processBuilderDefs and
     * processOneBuilderDef.
     */
    protected PrintStream rOut = null;
    /**
     * When true, bdefReport also lists builders that are in no domain or in the WebAppHidden
     * domain.
     */
    protected boolean reportAllBuilders = false;

    /**
     * Command line entry point.
     *
     * @param argv a <code>String[]</code> value
     */
    public static void main (String argv[])
    {
        // Each invocation uses a fresh instance, so flags and counters start at their field
        // defaults.
        BuilderAPIGenerator generator = new BuilderAPIGenerator();
		generator.runFromArgs(argv);
    }

	public void runFromArgs (String[] args)
	{
        // The static flag is cleared before any builder definitions are fetched below.
        XmlBuilderDef.isPruneBdefXml = false;

		try
        {
            // Must come first: it fills in paths, filter and flags, and it can set skipOperation
            // for -help.
            processFlags(args);
            if (!skipOperation)
            {
    			log("*** Generating builder API wrappers");
                processBuilderDefs();
    			log("*** Finished generating builder API wrappers");
            }
            // report is null when output goes to System.out or when the file could not be opened,
            // so only a real file stream is closed here.
            if ( report != null )
            {
                report.flush();
                report.close();
            }
		}
		catch ( Exception e )
		{
			// Any exception from flag parsing or builder processing ends the run here, so the
			// builders not yet reached are skipped.
			e.printStackTrace();
			System.err.println("Error generating builder API classes");
		}
	}

    /** args used when none are given */
    private final static String[] helpArgs = new String[] { "-help" };
    /**
     *  Process command line args.
     * @param args the command line args
     * @return the number of flags processed
     */
    protected int processFlags(String[] args)
	{
        // With null arguments the method behaves as if -help had been given: help is printed and
        // skipOperation stops the run.
        if (args == null)
        {
            args = helpArgs;
        }
		int argIndex = 0;
		// Flags are the leading arguments that start with '-'. The first argument without the dash
		// ends flag parsing and is read as positional below.
		while ( args.length > argIndex && args[argIndex].startsWith("-") )
		{
			String arg = args[argIndex];
			if ( arg.equalsIgnoreCase("-nocompile") )
			{
				nocompile = true;
			}
			else if ( arg.equalsIgnoreCase("-ignoreBuilderDependencyErrors") )
			{
				ignoreBuilderDependencyErrors = true;
				// Besides setting the flag, this option sets a system property that builder
				// definition loading can read.
				System.setProperty("valvatia.location.builderdef.dumpInfoLevel","0");
			}
			else if ( arg.equalsIgnoreCase("-silent") )
			{
				silent = true;
			}
			else if ( arg.equalsIgnoreCase("-compat") )
			{
				compatMode = true;
			}
			else if ( arg.equalsIgnoreCase("-check_dates") )
            {
				checkFileDates = true;
			}
			else if ( arg.equalsIgnoreCase("-save_res") )
            {
                saveResourceInfo = true;
            }
			else if ( arg.equalsIgnoreCase("-noAPI") )
            {
				createAPI  = false;
			}
			else if ( arg.equalsIgnoreCase("-nop") )
            {
			}
			else if ( arg.equalsIgnoreCase("-build_mode"))
			{
				// handle runtime-build option
				silent = true;
				// Build mode also changes the default source root further down, which is computed
				// with fixPath from rootDir.
				checkFileDates = true;
				builderDefIDFilter = "com.valvatia.builders.webapp";
				buildMode = true;
			}
            else if (arg.equalsIgnoreCase("-info") || arg.equalsIgnoreCase("-i"))
            {
                this.showFlags = true;
            }
			else if ( arg.equalsIgnoreCase("-help") || arg.equalsIgnoreCase("-h") || arg.equals("-?"))
			{
				// break leaves argIndex on the help argument. skipOperation then makes runFromArgs
				// skip all processing, whatever the positional handling below picks up.
				showHelp();
                skipOperation = true;
				break;
			}
            else if ( arg.equalsIgnoreCase("-create_all"))
            {
                createBuilderClass  = true;
            }
			else
            {
				// Every other flag is read as a single case-insensitive letter. Its value is
				// either attached, as in -s/tmp/src, or taken from the next argument when that
				// argument does not start with '-', as in -s /tmp/src.
				char c = Character.toLowerCase(arg.charAt(1));
				String followup = null;

				// Any characters after the letter count as the value, so -eout.txt sets the report
				// file to out.txt.
				if ( arg.length() > 2 )
                {
					followup = arg.substring(2);
                }
				else if ( args.length > argIndex+1 && args[argIndex+1].charAt(0) != '-')
				{
					// get the flag's argument from the next arg index, if present
					followup = args[++argIndex];
				}
				// process any additional flags here based on the single character flag, if any:
				switch ( c )
				{
					case 's':
						sourceFileRoot = followup;
						break;
					case 'c':
						classFileRoot = followup;
						break;
					case 'r':
						resourceFileRoot = followup;
						break;
					case 't':
						builderClassTemplate = followup;
						break;
					case 'u':
						coordinatorClassTemplate = followup;
						break;
					case 'e':
						reportFilename = followup;
						break;
					// Letters other than s, c, r, t, u and e are ignored, together with the value
					// consumed for them.
					default:
						break;
				}

            }
			// After a two-part flag such as -s /tmp/src, the index has already moved onto the
			// value, so this step moves past both arguments.
			argIndex++;
		}
		// Positional arguments are, in order, the ID filter, the source root and the class root.
		// For example, "-silent com.x /src /cls" sets the filter to com.x, the source root to /src
		// and the class root to /cls, and these override any -s or -c given earlier.
		if ( args.length > argIndex )
		{
			builderDefIDFilter = args[argIndex];
			if ( args.length > argIndex+1 )
            {
				sourceFileRoot = args[argIndex+1];
            }
			if ( args.length > argIndex+2 )
            {
				classFileRoot = args[argIndex+2];
            }
		}

		// set defaults
		if ( sourceFileRoot != null )
        {
			// An explicit root is canonicalized. Without one, build mode uses fixPath(rootDir,
			// "../../Source"), and otherwise the root is rootDir/work/source.
			sourceFileRoot = cleanUpFilePath(sourceFileRoot);
        }
		else if ( buildMode )
        {
			// using the default for file root
			sourceFileRoot = fixPath(rootDir, ".." + sep + ".." + sep + "Source");
        }
		else
        {
			sourceFileRoot = rootDir + sep + "work" + sep + "source";
        }
		if ( resourceFileRoot != null )
        {
			resourceFileRoot = cleanUpFilePath(resourceFileRoot);
        }
		else
        {
			// Falls back to the source root, which has already been resolved at this point, so -r
			// is only needed to separate properties files from sources.
			resourceFileRoot = sourceFileRoot;
        }
		if ( classFileRoot != null )
        {
			classFileRoot = cleanUpFilePath(classFileRoot);
        }
		else
        {
			classFileRoot = rootDir + sep + "classes";
        }
		if ( builderClassTemplate == null )
        {
            // The default template paths depend on the resolved sourceFileRoot, so they must be
            // set after the source root block.
            builderClassTemplate = sourceFileRoot + sep + BUILDER_CLASS_TEMPLATE_DEFAULT;
        }
		if ( coordinatorClassTemplate == null )
        {
            coordinatorClassTemplate = sourceFileRoot + sep + COORDINATOR_CLASS_TEMPLATE_DEFAULT;
        }
        if ( reportFilename != null )
        {
            if ( reportFilename.equalsIgnoreCase("Sysout"))
            {
                rOut = System.out;
            }
            else
            {
                File reportFile = new File(reportFilename);
                File dir = reportFile.getParentFile();
                // getParentFile is null for a bare file name such as report.txt; in that case no
                // directories are created.
                if ( dir != null )
                {
                    dir.mkdirs();
                }
                try {
                    // If the file cannot be created or opened, the stack trace is printed and rOut
                    // stays null, which turns reporting off without stopping the run.
                    reportFile.createNewFile();
                    report = new FileOutputStream(reportFile);
                    rOut = new PrintStream(report);
                } catch (FileNotFoundException ex) {
                    ex.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if ( rOut != null )
            {
                // Legend for the indicator columns that bdefReport prints in front of each builder
                // input.
                rOut.println("\r\n  r = Required\r\n  A = Advanced\r\n  d = deprecated\r\n\r\n  X = is a property\r\n  _ = is not a property\r\n\r\n");
            }
        }
        // Shown after all defaults are applied, so the printed roots are the ones that will
        // actually be used.
        if (this.showFlags)
            showFlagInfo();
		// Returns the index of the first positional argument. If -help was given, it returns the
		// index of that flag.
		return argIndex;
	}

	/**
	 * Returns the canonical form of the path. If resolving it throws IOException, the path is
	 * returned unchanged.
	 */
	protected String cleanUpFilePath(String path)
	{
		try {
			File file = new File(path);
			path = file.getCanonicalPath();
		} catch (IOException e) {
			// ignore it
		}
		return path;
	}
	protected static void showHelp()
	{
		System.out.println("GenerateAPI [arguments] <BuilderDefID Filter>\n\n" +
		          "Flags:\n" +
                  "   -h -help -?:    Display this help message and abort processing\n" +
                  "   -i -info        Flag information.  After flags are read, will display results\n" +
                  "   -check_dates:   Only create API class if it is older than bdef\n" +
                  "   -noAPI:         Skip creation of API classes altogether\n" +
                  "   -save_res:      Append I18N info to resource (properties) files\n" +
                  "   -nocompile:     Skip the compile step\n" +
				  "   -silent:        Silent operation\n" +
				  "   -compat:        Backwards compatibility mode (internal use only)\n" +
				  "   -s <pathname>   Specify file directory root for source files\n" +
				  "   -c <pathname>   Specify file directory root for class files\n" +
				  "   -r <pathname>   Specify file directory root for properties files (default: same as source file root)\n" +
                  "   -e <rEport filename> Specify a filename for report output \n" +
				  "   -build_mode:    Shortcut for \n" +
				            "                      -check_dates \n" +
				            "                      -silent\n" +
				            "                      -s <Factory Source root path, which is calculated>\n" +
				            "                      builderDefID Filter of com.valvatia.builders.webapp\n" +
                  "   -nop:           Does nothing\n\n" +
                  "All arguments are case-insensitive\n");
	}

    /**
     * Prints the effective settings to System.out, whether or not -silent was given.
     */
    protected void showFlagInfo()
    {
        showBooleanInfo("Skip API creation", ! this.createAPI );
        showBooleanInfo("Check Dates", this.checkFileDates );
        showBooleanInfo("Skip Compile", this.nocompile );
        showBooleanInfo("Silent", this.silent );
        showBooleanInfo("Backwards Compatibility", this.compatMode );
        showBooleanInfo("Build BDef Resources", this.saveResourceInfo);
        showBooleanInfo("Build Mode", this.buildMode);

        showStringInfo("Source Root", this.sourceFileRoot);
        showStringInfo("Class Root", this.classFileRoot);
        showStringInfo("Resource Root", this.resourceFileRoot);
        showStringInfo("BDef filter", this.builderDefIDFilter);
        showStringInfo("Report filename", this.reportFilename);
        showBooleanInfo("Report output file created", this.report != null);
    }
    protected void showBooleanInfo(String label, boolean b)
    {
        System.out.println(label + ":  " + (b ? "true" : "false"));
    }
    protected void showStringInfo(String label, String value)
    {
        System.out.println(label + ":  " + value);
    }

	/**
	 * Creates the API wrapper source and class files.
	 */
	public void processBuilderDefs() throws Exception
	{
        // The maps are created only when reporting, because reportCollection, which fills them, is
        // reached only through bdefReport when rOut is non-null.
        if ( rOut != null )
        {
            categories = new HashMap<String, Collection<String>>();
            keywords = new HashMap<String, Collection<String>>();
        }
    	// Only the API class count is reset here; the properties file count keeps accumulating
    	// across calls on the same instance.
    	countAPIClassesCreated = 0;

		boolean showAll = builderDefIDFilter == null || builderDefIDFilter.length() == 0;

		File srcBaseFile = new File(sourceFileRoot);
		File classBaseFile = new File(classFileRoot);

		// Creates both root trees up front so that per-package mkdirs and the compiler output
		// directory have a base to work from.
		srcBaseFile.mkdirs(); // make sure the directory structure is present
		classBaseFile.mkdirs(); // make sure the directory structure is present

		if ( ! nocompile )
        {
			compiler = new Compiler(classBaseFile);
        }

		// get all the builder definitions
		BuilderManager mgr = BuilderManager.getManager();
		Iterator<BuilderDef> builders = mgr.getBuilderDefs(false);
		while ( builders.hasNext() )
		{
			BuilderDef builderDef = builders.next();
			// The wrapper is built before filtering, because the ID used for the prefix test comes
			// from it.
			BuilderAPIWrapper wrapper = new BuilderAPIWrapper(builderDef);
            String id = wrapper.getID();
			// A plain prefix test: the filter com.valvatia.builders.webapp matches
			// com.valvatia.builders.webapp.Foo, and it also matches any ID that merely begins with
			// those characters.
			if ( ! showAll && ! id.startsWith(builderDefIDFilter))
            {
				continue;
            }
			log(new StringBuilder("... processing builder ").append(id).toString());
			processOneBuilderDef(srcBaseFile, builderDef, wrapper);
		}

		// The summaries go straight to stderr, so they appear even with -silent.
		if ( countAPIClassesCreated > 0 )
        {
            System.err.println(new StringBuilder("*** wrote ").append(countAPIClassesCreated).append(" API wrapper source(s) to ").append( sourceFileRoot ).toString());
        }
		if ( countBDefPropertiesCreated > 0 )
        {
            System.err.println(new StringBuilder("*** wrote ").append(countBDefPropertiesCreated).append(" BDef Properties Files to ").append( resourceFileRoot ).toString());
        }
        // The category and keyword cross-reference sections are written once, after every builder
        // has added to the maps.
        if ( rOut != null )
        {
            reportMapOfLists(categories, "Category");
            reportMapOfLists(keywords, "Keyword");
        }
	}

    /**
     * Prints each map key followed by the indented builder names collected under it. HashMap order
     * is used, so keys are not sorted.
     */
    private void reportMapOfLists(HashMap<String, Collection<String>> map, String title)
    {
    	rOut.println("\r\n\f\r\n************************\r\n" + title + " Report");
        Iterator<Map.Entry<String, Collection<String>>> iter;
        iter = map.entrySet().iterator();
        while ( iter.hasNext() )
        {
            Map.Entry<String, Collection<String>> entry = iter.next();
            rOut.println("\r\n" + entry.getKey());
            Collection<String> coll = entry.getValue();
            for (Iterator<String> iterator = coll.iterator(); iterator.hasNext();)
            {
                String name = iterator.next();
                rOut.println("  " + name);
            }
        }
    }

    /**
     * Each maps a category or keyword to the names of the builders that list it. They stay null
     * unless a report is being written.
     */
    HashMap<String, Collection<String>> categories = null;
    HashMap<String, Collection<String>> keywords = null;

    /**
    * Generates and compiles the API wrapper for a single builder definition.
    */
	public void processOneBuilderDef (String srcBase, String classBase, String builderID, boolean createBuilderClass) throws FileNotFoundException, IOException
	{
        // Stores the argument in the field, so the choice stays in effect for later calls on this
        // instance.
        this.createBuilderClass = createBuilderClass;
		File srcBaseFile = new File(srcBase);
		File classBaseFile = new File(classBase);

		srcBaseFile.mkdirs(); // make sure the directory structure is present
		classBaseFile.mkdirs(); // make sure the directory structure is present

		// make sure we compile
		compiler = new Compiler(classBaseFile);

		BuilderManager mgr = BuilderManager.getManager();
		BuilderDef builderDef = mgr.getBuilderDef(builderID);
		BuilderAPIWrapper wrapper = new BuilderAPIWrapper(builderDef);
		processOneBuilderDef(srcBaseFile, builderDef, wrapper);
	}

	/**
	* @return always true
	*/
	protected boolean processOneBuilderDef (File srcBaseFile, BuilderDef builderDef, BuilderAPIWrapper wrapper) throws FileNotFoundException, IOException
	{
        // The report entry is written first, whether or not any file is regenerated below.
        if ( rOut != null )
        {
            bdefReport(builderDef);
        }
        // Example: the ID com.example.builders.FooBuilder gives the package
        // com.example.builders.api, the base name Foo and the output file
        // com/example/builders/api/Foo.java under the source root.
        String pkg = wrapper.getPackage();
		String name = wrapper.getBaseName();
        String dirName = getPackagePath(pkg);
		String fileName = name + ".java";
		File outDir = new File(srcBaseFile, dirName);
		outDir.mkdirs();
		File outFile = new File(outDir, fileName);
        boolean buildAPIClass = createAPI;
		if ( checkFileDates )
		{
			// fetch the date of the bdef and the date of the generated source file
			String bdefDir = dirName.substring(0, dirName.length()-3);
	        // First looks for the .bdef file named base name plus Builder, which matches IDs whose
	        // Builder suffix was stripped, and otherwise for the base name alone.
	        File bdefFileName = new File(rootDir + sep + "builders" + sep + bdefDir + sep + name + "Builder.bdef");
			if ( ! bdefFileName.exists())
            {
                bdefFileName = new File(rootDir + sep + "builders" + sep + bdefDir + sep + name + ".bdef");
            }
			// File.lastModified returns 0 for a missing file, so when no .bdef is found the source
			// is regenerated only if it does not exist yet.
			if (!needsUpdate(bdefFileName, outFile))
            {
                buildAPIClass = false;
            }
		}
		if ( buildAPIClass )
		{
			log(new StringBuilder("... generating API source ").append(outFile).toString());
			// The file stream is closed in the finally block even if write throws. The PrintStream
			// is only flushed, which is enough because it wraps that same stream.
			FileOutputStream fos = new FileOutputStream(outFile);
			try
			{
				PrintStream out = new PrintStream(fos);
				// Compatibility mode must be set before write, because write decides per input
				// whether to emit the extra String setters.
				wrapper.setCompatMode(compatMode);
				wrapper.write(out);
				out.flush();
			}
			finally
			{
				fos.close();
			}
			// Compiled only after the file is closed. A compile failure produces just a warning,
			// and the class is still counted below.
			safeCompile(outFile, wrapper.getFullClassName());
            countAPIClassesCreated++;
		}

        // Starter classes and resource files do not depend on buildAPIClass, so they are still
        // produced when the date check skips the API source.
        if (createBuilderClass)
        {
            makeStarterClasses(builderDef, wrapper.getFullClassName());
        }
        if ( saveResourceInfo )
        {
            makeResourceFile(builderDef);
    		countBDefPropertiesCreated++;
        }
		return true;
	}

    /**
     * The reported domain is the first domain name; if that is Favorites and another name follows,
     * the second is used instead. For example, [Favorites, WebApp] reports WebApp. A domain of
     * WebAppHidden counts as not in a domain.
     */
    private void bdefReport(BuilderDef builderDef)
    {
        Iterator<String> domainNames = builderDef.getDomainNames();
        boolean inDomain = domainNames.hasNext();
        String domain = "";
        if ( inDomain )
        {
            domain = domainNames.next();
            if ( "Favorites".equalsIgnoreCase(domain) && domainNames.hasNext() )
            {
                domain = domainNames.next();
            }
            if ( "WebAppHidden".equalsIgnoreCase(domain) )
            {
                inDomain = false;
            }
        }
        // Builders that are in no domain, or only in WebAppHidden, are listed only when
        // reportAllBuilders is set.
        if ( this.reportAllBuilders || inDomain )
        {
            rOut.println("\r\n************************************\r\n" + builderDef.getName());
            rOut.println("ID: " + builderDef.getID());
            if ( ! inDomain )
            {
                rOut.println(" --  Not in WebApp domain.");                            
            }
            else 
            {
                rOut.println(" -- Domain:  " + domain);
            }
            reportCollection("Categories", builderDef.getCategories(), builderDef.getName(), categories);
            reportCollection("Keywords", builderDef.getKeywords(), builderDef.getName(), keywords);
            reportCreateModifiyList(builderDef.getCanCreateList(), "Can Create: ");                
            reportCreateModifiyList(builderDef.getCanModifyList(), "Can Modify: ");                
            rOut.println("---- Builder Inputs ----");
            Iterator<BuilderInputDefinition> iter = builderDef.getInputDefinitons().iterator();
            iter.next(); // skip first input
            iter.next(); // skip second input
            iter.next(); // skip third input
            while ( iter.hasNext() )
            {
                BuilderInputDefinition iDef = iter.next();
                // Builds the indicator columns from the legend written by processFlags. For
                // example, a required, advanced, property-panel input prints as "  rA X  "
                // followed by its prompt.
                String propertyInd = iDef.isAvailableInPropertyPanel() ? " X  " : " _  ";
                String deprecatedInd =  iDef.isDeprecated() ? " d" : "  "; 
                String requiredInd =  iDef.isRequired() ? "r" : " "; 
                String groupID = ((DynamicBuilderInputDefinition)iDef).getGroupID(); 
                // The A column is set when the input's group ID contains "Advanced" anywhere in
                // it.
                String advancedInd =  (groupID != null) && groupID.indexOf("Advanced") != -1 ? "A" : " "; 
                rOut.print(deprecatedInd);
                rOut.print(requiredInd);
                rOut.print(advancedInd);
                rOut.print(propertyInd);
                rOut.print(iDef.getPrompt());
                rOut.print(" (");
                rOut.print(iDef.getName());
                rOut.print(") ");
                String helpText = iDef.getHelpText();
                if ( helpText == null || helpText.length() == 0 )
                {
                    rOut.print("  -- no help text --");
                }
                rOut.println();
            }
        }
    }

    /**
     * Prints the prefix on the first line and a run of blanks of the same length on the following
     * lines, so the entries line up under the first one. The category is shown as underscores when
     * it is just Modify or Create. The iterator returned has been fully consumed.
     */
    private Iterator<BuilderReference> reportCreateModifiyList(List<BuilderReference> list, String prefix)
    {
        int len = prefix.length();
        char[] array = new char[len];
        for ( int i = 0; i < array.length; i++ )
        {
            array[i] = ' ';
        }
        String blankStr = new String(array);
        Iterator<BuilderReference> iter = list.iterator();
        while ( iter.hasNext() )
        {
            BuilderReference bRef = iter.next();
            rOut.print(prefix);
            rOut.print( bRef.getGenElementType());
            rOut.print(" (");
            String category = bRef.getCategory();
            if ( category.equals("Modify") || category.equals("Create") )
            {
                category = "____________";
            }
            rOut.print(category);
            rOut.print(")  (");
            rOut.print(bRef.getDescription());
            rOut.println(")");
            prefix = blankStr;
        }
        return iter;
    }

    /**
     * Prints every value followed by ", ", including after the last one, and adds the builder name
     * to the map list for each value. A value listed twice adds the name twice.
     */
    private void reportCollection(String str, Collection<String> coll, String name, HashMap<String, Collection<String>> map)
    {
        Collection<String> c;
        rOut.print(str + ":  ");
        Iterator<String> iter = coll.iterator();
        while ( iter.hasNext() )
        {
            String s = iter.next();
            rOut.print(s + ", ");
            c = map.get(s);
            if ( c == null )
            {
                c = new ArrayList<String>();
                map.put(s, c);
            }
            c.add(name);
        }
        rOut.println();
    }

    protected void makeStarterClasses(BuilderDef builderDef, String apiClassName)
    {
        // The Builder class name comes from the builder data entry BuilderClassName; the
        // Coordinator name comes from the definition itself. Either may be null, in which case
        // that starter file is skipped.
        String builderClassname = builderDef.getBuilderDataString("BuilderClassName");
        makeStarterClass(builderDef, apiClassName, builderClassname, "Builder");
        String coordinatorClassname = builderDef.getCoordinatorClassName();
        makeStarterClass(builderDef, apiClassName, coordinatorClassname, "Coordinator");
    }

    /**
     * Writes a starter source only when no file exists yet, so existing sources under the source
     * root are never overwritten.
     */
    protected void makeStarterClass(BuilderDef builderDef, String apiClassName, String classname, String type)
    {
        File file = fileFromClassname(classname, sourceFileRoot, ".java");
		if ( file != null && ! file.exists() )
		{
			try
            {
    			log("... generating " + type + " class source " + file.getCanonicalPath());
    			// fileFromClassname creates only the top package directory, so the full parent
    			// chain is created here before the file is opened.
    			file.getParentFile().mkdirs();
    			FileOutputStream fos = new FileOutputStream(file);
    			try {
    			PrintStream out = new PrintStream(fos);
                // The type string chooses the generator hook. Any other type would leave the new
                // file empty.
                if ( type.equals("Builder") )
                {
                    createBuilderClassSource(builderDef, apiClassName, out);
                }
                else if ( type.equals("Coordinator") )
                {
                    createCoordinatorClassSource(builderDef, apiClassName, out);
                }
    			out.flush();
    			} finally {
    			fos.close();
    			}
    			safeCompile(file, classname);
            }
			catch ( Exception e )
			{
    			log(new StringBuilder("Error generating ").append(type).append(" class source ").append(classname).toString());
				e.printStackTrace();
			}
		}
    }

    /**
     * Both hooks have empty bodies, so unless a subclass overrides them, the starter files are
     * created empty and then compiled.
     */
    protected void createBuilderClassSource(BuilderDef builderDef, String apiClassName, PrintStream out)
    {
    }
    protected void createCoordinatorClassSource(BuilderDef builderDef, String apiClassName, PrintStream out)
    {
    }

    protected String findTemplate(String templateName)
    {
        File file = null;

        templateName.replace('/', File.separatorChar);
        file = new File(templateName);
        if ( ! file.exists() )
        {
            File srcBaseFile = new File(sourceFileRoot);
            file = new File(srcBaseFile, templateName);
        }
        if ( file.exists() )
        {
            try
            {
                new FileInputStream(file);
            }
            catch ( Exception e )
            {
            }
        }
        return null;
    }

    /**
     * Only the first dot becomes a directory here. For example, com.acme.Foo with ".java" gives
     * root/com plus the relative name acme/Foo.java, so the final path is root/com/acme/Foo.java,
     * and only root/com is created by this method. Returns null for a null class name.
     */
    protected File fileFromClassname(String classname, String fileRoot, String append)
    {
        if ( classname == null )
        {
            return null;
        }
        String filename = classname.replace('.', File.separatorChar);
        String dirname = null;
        int pos = filename.indexOf(File.separatorChar);
        if ( pos != -1)
        {
            dirname = filename.substring(0, pos);
            filename = filename.substring(pos+1);
        }
        filename += append;
        File srcBaseFile = new File(fileRoot);
        srcBaseFile.mkdirs();
        if ( dirname != null )
        {
            srcBaseFile = new File(srcBaseFile, dirname);
            srcBaseFile.mkdirs();
        }
        return new File(srcBaseFile, filename);
    }

	protected void makeResourceFile(BuilderDef builderDef)
	{
        // The suffix is appended straight to the last ID segment, and the file is placed in the
        // ID's package path under the resource root.
        File file  = fileFromClassname(builderDef.getID(), resourceFileRoot, "bdef.properties");
		if ( file != null )
		{
    		String filename = "";
            // Every key written by printResourceFile is prefixed with the builder ID followed by a
            // dot.
            String keyBase = builderDef.getID() + ".";
			try
			{
				filename = file.getCanonicalPath();
                File dir = file.getParentFile();
                dir.mkdirs();
    			log(new StringBuilder("... generating properties file ").append(filename).toString());
    			FileOutputStream fos = new FileOutputStream(file);
    			try {
    			PrintStream out = new PrintStream(fos);
                out.println("# NLS_ENCODING=UTF-8");
                out.println("# NLS_MARKUP=IBMJDK12");
                out.println("# G11N SA UI - Special IT Audience resources follow");
                out.println("# NLS_MESSAGEFORMAT_NONE");
                out.println("");
                // Only XML-backed definitions produce entries; any other definition gets a file
                // that contains just the header lines.
                if ( builderDef instanceof XmlBuilderDef )
                {
                    XmlBuilderDef xbd = (XmlBuilderDef)builderDef;
                    xbd.printResourceFile(out, keyBase);
                }
				out.flush();
    			} finally {
				fos.close();
    			}
			}
			catch ( Exception e )
			{
    			log(new StringBuilder("Error generating properties file ").append(filename).toString());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Catches Throwable, so even errors raised by the compiler end as a two-line warning on
	 * stderr, printed whatever -silent says.
	 */
	protected void safeCompile(File outFile, String className)
	{
		if ( compiler != null )
		{
			log("... compiling source file");
			try {
				compiler.compile(outFile, className);
			} catch ( Throwable t ) {
				System.err.println("... warning: unable to compile "+outFile.getName());
				System.err.println("... error --> "+t.getClass().getName()+" "+t.getMessage());
			}
		}
	}

	protected void log (String s)
	{
		if ( ! silent )
        {
			System.err.println(s);
        }
	}

	/**
	 * Example: com.example.api becomes com/example/api with the platform separator.
	 */
	protected static String getPackagePath (String pkg)
	{
		StringBuffer path = new StringBuffer(pkg.length());
		for ( int i = 0; i < pkg.length(); i++ )
		{
			char c = pkg.charAt(i);
			if ( c == '.' )
            {
				c = File.separatorChar;
            }
			path.append(c);
		}
		return path.toString();
	}

   /**
	* Maps a relative folder path to a full path using the
	* rootDir convention.
	*/
	protected static String fixPath(String root, String path)
	{
		// Each leading "../" cuts the last segment off the root and three characters off the path.
		// For example, root /a/b/c/home with ../../Source becomes /a/b/Source, assuming a
		// one-character separator.
		for ( ; path.startsWith(".."); path = path.substring(3))
		{
			// we want to collapse ".." and any front portion
			int lastSlash = root.lastIndexOf(File.separatorChar);
			root = root.substring(0, lastSlash);
		}
		return root + File.separator + path;
	}

	/**
	 * True when the destination is missing or older than the source. When the source does not
	 * exist, its lastModified of 0 makes this false for any existing destination.
	 */
	protected static boolean needsUpdate(File source, File dest)
	{
		if (!dest.exists())
		{
			return true;
		}
		if (source.lastModified() > dest.lastModified())
		{
			return true;
		}
		return false;
	}

	/**
	* Tokenize a delimited list of words.  If the first character is ':' or ';'
	* that character is used as the delimiter.  Otherwise, a comma is assumed
	* as the delimiter.
	* @param delimitedList String - containing a list of delimited words.
	* @return Collection<String> - tokenized list of words
	*/
   public static Collection<String> parseDelimitedList(String delimitedList)
   {
      List<String> list = new ArrayList<String>();

      // A null or empty string yields an empty list.
      if ( delimitedList != null && delimitedList.length() > 0 )
      {
         String delimiter = ",";
         // avoid checking every character for delimiter but check the first char
         // to see if there's a specific one before defaulting to comma
         char firstChar = delimitedList.charAt(0);
         if ( firstChar == ':' || firstChar == ';' )
         {
            delimiter = (new Character(firstChar)).toString();
         }

         // StringTokenizer never returns empty tokens, so ";a; b;c" gives [a, b, c] and "x,,y"
         // gives [x, y]. A token of only spaces is trimmed to an empty string and kept.
         StringTokenizer st = new StringTokenizer(delimitedList, delimiter);
         for ( int i = 0 ; st.hasMoreTokens(); i++ )
         {
            list.add(st.nextToken().trim());
         }
      }
      return list;
   }

	/**
	* This inner class contains the logic for generating the builder
	* wrapper source using data contained in the BuilderDef summary
	* structure.
	*/
	static class BuilderAPIWrapper
	{
		/**
		 * A wrapper holds state for one write: the buffer is never cleared, so writing twice would
		 * emit the accumulated constants again.
		 */
		private BuilderDef builderDef;
		/**
		 * Names of the constants already emitted. Because it is sorted, lookups are by name, and
		 * the first value given for a name wins.
		 */
		private Set<String> definedStatics = new TreeSet<String>();
        /**
         * The uppercase-letter prefixes already handed out by makePrefix, used to detect
         * collisions.
         */
        private Set<String> prefixes = new TreeSet<String>();
		private boolean compatMode = false;
		/**
		 * Collects the body of the BuilderStaticValues interface. addStatic fills it during write,
		 * and it is printed only at the end.
		 */
		private StringBuffer buffer = new StringBuffer();

		public BuilderAPIWrapper(BuilderDef builderDef)
		{
			this.builderDef = builderDef;
		}

		public void setCompatMode(boolean compatMode)
		{
			this.compatMode = compatMode;
		}

		public String getID()
		{
			return builderDef.getID();
		}
		/**
		 * Drops the last ID segment and appends .api. The ID must contain a dot, otherwise
		 * substring fails.
		 */
		public String getPackage()
		{
			String id = getID();
			String pkg = id.substring(0, id.lastIndexOf('.'));
			return pkg+".api";
		}

        /*
         * Get the class name which should be generated or constructed.
         */
		public String getBaseName()
		{
			String id = getID();
            String BUILDER = "Builder"; 
            int bldrLen = BUILDER.length();
			String name = id.substring(id.lastIndexOf('.') + 1);
            if ( name.length() > bldrLen && name.substring(name.length() - bldrLen).equals(BUILDER) )
            {
                name = name.substring(0, name.length() - bldrLen);
            }
			return name;
		}

        /**
         * 
         * @return package name + base name
         */
		protected String getFullClassName()
        {
            return this.getPackage() + "." + this.getBaseName();
        }
		/**
		 * True only when the definition has inputs named PageLocation, Name and Value, in any
		 * order. write then adds the PageElementBuilderAPI interface and its import.
		 */
		private boolean implementsPageElementBuilderAPI()
		{
			boolean seenPageLocation = false;
			boolean seenName = false;
			boolean seenValue = false;
			Iterator<BuilderInputDefinition> iter = builderDef.getInputDefinitons().iterator();
			while ( iter.hasNext() )
			{
				BuilderInputDefinition biDef = iter.next();
				String name = biDef.getName();
				if ( "PageLocation".equals(name) )
				{
					seenPageLocation = true;
				}
				else if ( "Name".equals(name) )
				{
					seenName = true;
				}
				else if ( "Value".equals(name) )
				{
					seenValue = true;
				}
			}
			return seenPageLocation && seenName && seenValue;
		}

        /**
         * A null text is returned as null; callers then check for null or empty.
         */
        private String escapeHTML(String text)
        {
            final String LT = "<";
            final String GT = ">";
            final String AMP = "&";
            final String ESCAPED_LT = "&lt;";
            final String ESCAPED_GT = "&gt;";
            final String ESCAPED_AMP = "&amp;";

            if (text != null)
            {
                // The ampersand must be escaped first; otherwise the ampersands inside "&lt;" and
                // "&gt;" would be escaped again into "&amp;lt;" and "&amp;gt;".
                text = text.replace(AMP, ESCAPED_AMP);
                text = text.replace(LT, ESCAPED_LT);
                text = text.replace(GT, ESCAPED_GT);
            }
            return text;
        }
		/**
		 * The constant interface header goes into buffer first, and the class header and the
		 * accessors stream straight to out. Because the input loop keeps adding constants to
		 * buffer, the interface and the initializeBuilderInputs body are printed only after the
		 * constructor, both nested inside the generated class.
		 */
		public void write(PrintStream out)
		{
            buffer.append("\n    /**");
            buffer.append("\n     * Constant values imported from the");
            buffer.append("\n     * builder definition file.\n");
            buffer.append("\n     * @include");
            // A deprecated builder gets the deprecation tag; the suppress tag is used only for
            // non-deprecated builders outside the WebApp domain.
            if (builderDef.isDeprecated())
            {
                buffer.append("\n     * @deprecated " + escapeHTML(builderDef.getDeprecationMessage()));
            }
            else if (isHidden(builderDef))
            {
                buffer.append("\n     * @suppress");
            }
            buffer.append("\n     */");
            buffer.append("\n    public static interface BuilderStaticValues {\n");

            StringBuffer iniBuffer = new StringBuffer("\n    public void initializeBuilderInputs()\n    {");
            // Each child element of the PreDefinedStatics data becomes a constant, with its name
            // attribute as the name and its text as the value. These are added before any input
            // constants, so they win any name clash.
            IXml statics = builderDef.getBuilderDataXml(PREDEFINED_STATICS);
            if (statics != null)
            {
                statics = statics.getFirstChildElement();
            }
            while (statics != null)
            {
                String sName = statics.getAttribute("name");
                String sValue = statics.getText();
                addStatic(sName,sValue);
                statics = statics.getNextSiblingElement();
            }
			String id = getID();
            // Every generated interface contains a BuilderDefId constant holding the builder's
            // full ID, unless a predefined static already used that name.
            addStatic("BuilderDefId", id);

			String pkg = getPackage();
			String name = getBaseName();
            boolean implementsPageElement = implementsPageElementBuilderAPI();
			out.println("package "+pkg+";");
			out.println("import com.valvatia.builders.BaseBuilderAPI;");
			// The IXml import is emitted only when some callable input has the XML type, which is
			// the case that produces IXml accessors.
			if (usesIXml(builderDef))
			{
				out.println("import com.valvatia.util.IXml;");
			}
			out.println("import com.valvatia.generation.*;");
			if (implementsPageElement)
			{
				out.println("import com.valvatia.builders.PageElementBuilderAPI;");
			}

			out.println("/**");
			out.println(" * "+escapeHTML(builderDef.getDescription()));
            out.println(" * <br/><i>Note:</i> this is a builder API wrapper class, intended to be called by the regen logic of a builder. It can be used to programmatically add a call to the "
                + escapeHTML(name) + " builder to a model.");
			out.println(" * @include");
			if (builderDef.isDeprecated())
			{
				out.println(" * @deprecated " + escapeHTML(builderDef.getDeprecationMessage()));
			}
			else if (isHidden(builderDef))
			{
				out.println(" * @suppress");
			}
			out.println(" */");
			String implementList = "";
			if (implementsPageElement)
			{
				implementList = " implements PageElementBuilderAPI";
			}
			out.println("public class "+name+" extends BaseBuilderAPI"+implementList);
			out.println("{");

            List<BuilderInputDefinition> inputs = builderDef.getInputDefinitons();
            // Inputs with a name already seen are skipped, so a duplicated input name yields one
            // accessor pair.
            Set<String> inputsHandled = new HashSet<String>();
            String requiredInputNames =  "";
			for (int i = 0; i < inputs.size(); i++)
			{
                BuilderInputDefinition input = inputs.get(i);
                String inputName = input.getName();
                String propertyName = input.getName();
                if (inputsHandled.add(inputName))
                {
                    // Special inputs get no constants, but when callable they still get accessors.
                    if ( ! isSpecialInput( inputName ))
                    {
                        // The input's own name becomes a constant whose value is that name. For
                        // example, PageLocation gives PageLocation = "PageLocation". Constants for
                        // its editor arguments follow, under the prefix from makePrefix.
                        addStatic(inputName,inputName);
                        addArgumentStatics(input,inputName);
                    }
                    // Non-callable inputs contribute constants only: no accessors, no required
                    // entry and no initial value.
                    if ( ! input.isCallable())
                    {
                        continue;
                    }
                    // Builds the body of an array initializer, for example "A", "B", . The
                    // trailing comma is legal in Java array initializers.
                    if (input.isRequired())
                    {
                        requiredInputNames += "\"" + inputName + "\", ";
                    }
                    // now do some math to determine the appropriate methods
                    String ty = "String";
                    String tyOut = "String";
                    String defval = "null";
                    int inputType = input.getType();
                    // The BuilderName input is exposed as getName and setName, but it is still
                    // read and written under the key BuilderName.
                    if ("BuilderName".equals(inputName))
                    {
                        propertyName = "Name";
                    }
                    // PageLocation is always treated as an object input, whatever type the
                    // definition declares.
                    if ("PageLocation".equals(inputName))
                    {
                        inputType = 3; // object
                    }
                    // ty selects the base-class methods (getXml, setXmlInput and so on), and tyOut
                    // is the Java type of the value. For example, a boolean input Enabled produces
                    // boolean getEnabled() returning builderInputs.getBoolean("Enabled", false).
                    switch (inputType)
                    {
                    case 1: // xml
                        ty = "Xml";
                        tyOut = "IXml";
                        break;
                    case 2: // boolean
                        ty = "Boolean";
                        tyOut = "boolean";
                        defval = "false";
                        break;
                    case 3: // object
                        ty = "Object";
                        tyOut = "Object";
                        break;
                    default:
                        break;
                    }
                    String comment = escapeHTML(input.getHelpText());
                    if (comment == null || comment.length() == 0)
                    {
                        comment = escapeHTML(propertyName);
                    }

                    // Reads the editor's ListData and ListLabels arguments. If only labels exist,
                    // they are used as the values and no labels are shown.
                    String listData   = getArgument(input, "ListData");
                    String listLabels = getArgument(input, "ListLabels");
                    if (listData == null && listLabels != null)
                    {
                        listData = listLabels;
                        listLabels = null;
                    }
                    if (listData != null)
                    {
                        // For example, ListData a,b with ListLabels Alpha,Beta adds "Legal values:
                        // a (Alpha), b (Beta)" to the doc comment. Values without a matching label
                        // are listed bare.
                        String[] vals   = StringUtil.tokenize(listData,   ",", false);
                        String[] labels = null;
                        if ( listLabels != null )
                        {
                            labels = StringUtil.tokenize(listLabels, ",", false);
                        }
                        comment += "\n     * <br/>Legal values: ";
                        for (int iv = 0; iv < vals.length; iv++)
                        {
                            if (iv != 0)
                            {
                                comment += ", ";
                            }
                            comment += escapeHTML(vals[iv]);
                            if ( labels != null && iv < labels.length )
                            {
                                comment += " ("+ escapeHTML(labels[iv]) + ")";
                            }
                        }
                    }

                    out.println("    /**");
                    out.println("     * " + comment);
                    if ( input.isDeprecated() )
                    {
                        out.println("     * @deprecated");
                    }
                    out.println("     */");
                    // The getter and setter pair share the same doc comment and deprecation tag.
                    out.println("    public "+tyOut+" get"+propertyName+"()");
                    out.println("    {");
                    out.println("        return builderInputs.get"+ty+"(\""+inputName+"\", " + defval + "); //$NON-NLS-1$");
                    out.println("    }");

                    out.println("    /**");
                    out.println("     * " + comment);
                    if ( input.isDeprecated() )
                    {
                        out.println("     * @deprecated");
                    }
                    out.println("     */");
                    out.println("    public void set"+propertyName+"("+tyOut+" value)");
                    out.println("    {");
                    out.println("        set"+ty+"Input(\""+inputName+"\", value); //$NON-NLS-1$");
                    out.println("    }");
    			
                    // in compat mode, boolean and object inputs also get a deprecated String setter
                    if (compatMode && ( inputType == 2 || inputType == 3 ))
                    {
    					out.println("    /**");
    					out.println("     * " + comment);
                        out.println("     * @deprecated");
    					out.println("     */");
    					out.println("    public void set"+propertyName+"(String value)");
    					out.println("    {");
    	                out.println("        setStringInput(\""+inputName+"\", value); //$NON-NLS-1$");
    					out.println("    }");
                    }
                    // gather initial values for initializeBuilderInputs()
                    if ( input instanceof XmlBuilderInputDefinition)
                    {
                        XmlBuilderInputDefinition xInput = (XmlBuilderInputDefinition)input;
                        Object initialValue = xInput.getInitialValue();
                        if (initialValue != null )
                        {
                            String initCode;
                            // For XML text longer than two characters, one trailing newline is
                            // removed, the text is turned into a Java string literal, and it is
                            // wrapped in a setter call that parses it. An IOException from parsing
                            // is printed rather than thrown.
                            if( inputType == 1 )
                            {
                                initCode = initialValue.toString();
                                int strLenM1 = initCode.length() - 1;
                                if ( strLenM1 > 1 )
                                {
                                    if ( initCode.charAt(strLenM1) == '\n')
                                    {
                                        initCode = initCode.substring(0, strLenM1);
                                    }
                                    initCode = makeJavaString( initCode );
                                    initCode = StringUtil.strcat("\n         try {", "\n             set", propertyName, "(com.valvatia.util.XmlUtil.parseXml(", initCode, "));  //$NON-NLS-1$\n         } catch (java.io.IOException ex) {ex.printStackTrace();}");
                                }
                            }
                            else if( inputType == 2 )
                            {
                                // A boolean initial value produces a setter call only for true or
                                // false in any case; any other text adds no code.
                                initCode = initialValue.toString().toLowerCase();
                                if (initCode.equals("true") || initCode.equals("false"))
                                {
                                    initCode = StringUtil.strcat("\n        set", propertyName, "(", initCode, ");");
                                }
                                else
                                {
                                    initCode = "";
                                }
                            }
                            else
                            {
                                // All remaining types receive the value as a quoted Java string
                                // literal through the matching setter.
                                initCode = makeJavaString( initialValue.toString() );
                                initCode = StringUtil.strcat("\n        set", propertyName, "(", initCode, ");  //$NON-NLS-1$");
                            }
                            iniBuffer.append(initCode);
                        }
                    }
                    input.getProfileType();
                }
			}
            // The constructor passes the builder ID to the base class and registers the names of
            // the required inputs.
            out.println("    public "+name+"(BuilderCall parent, GenContext gc)");
            out.println("    {");
            out.println("        super(parent, gc, \"" + id + "\"); //$NON-NLS-1$");
            out.println("        setRequiredInputNames(new String[] { " + requiredInputNames + "});");
            out.println("    }");
            // Closes the constant interface. Printing it after the constructor nests it inside the
            // generated class.
            buffer.append("    }\n");
            out.println(buffer.toString());
            iniBuffer.append("\n    }\n");
            out.println(iniBuffer.toString());
			out.println("}");
		}

        /**
         * Backslashes are escaped first, so the backslashes added for quotes are not doubled. Each
         * newline ends the current literal with \n and continues on a new source line with a +,
         * and carriage returns are dropped. For example, a"b, a newline, then c becomes "a\"b\n" +
         * on one line and "c" on the next.
         */
        private String makeJavaString(String str)
        {
            str = StringUtil.replace(str, "\\", "\\\\");
            str = StringUtil.replace(str, "\"", "\\\"");
            str = StringUtil.replace(str, "\n", "\\n\" +  //$NON-NLS-1$ \n                 \"");
            str = StringUtil.replace(str, "\r", "");
            str = StringUtil.strcat("\"", str, "\"");
            return str;
        }
        /** Inputs that get no static constants.
         * 
         * @param inputName the name of the builder input.
         * @return true if this input is excluded from the static constants
         */
        private static boolean isSpecialInput( String inputName )
        {
            if (inputName == null)
            {
                return true;
            }
            boolean result = false;
            if ( inputName.equals("BuilderCallCategory")
            		|| inputName.equals("BuilderCallComment")
            		|| inputName.equals("BuilderCallEnabled"))
            {
                result = true;
            }
            return result;
        }

        /*
         * Returns true if any callable input is of the XML type.
         */
        private static boolean usesIXml(BuilderDef builderDef)
        {
            boolean result = false;
			Iterator<BuilderInputDefinition> iter = builderDef.getInputDefinitons().iterator();
			while ( iter.hasNext() )
            {
				BuilderInputDefinition biDef = iter.next();
		        if (biDef.getType() == 1) // xml
				{
					if (biDef.isCallable())
					{
						result = true;
						break;
					}
				}
			}
            return result;
        }

        /*
         * Find and output constant definitions to represent arguments defined by the
         * bdef.
         */
        protected void addArgumentStatics(BuilderInputDefinition input, String inputName)
        {
            String prefix = makePrefix(inputName);
            Map args = input.getArguments();
            addArgumentStatics( prefix, args );
        }

        /*
         * Find and output constant definitions to represent arguments defined by the
         * bdef.
         */
        protected void addArgumentStatics(String prefix, Map args)
        {
            if ( args != null )
            {
                Iterator iter = args.entrySet().iterator();
                while (iter.hasNext())
                {
                    Map.Entry entry = (Map.Entry)iter.next();
                    String argname = (String)entry.getKey();
                    if (argname.equalsIgnoreCase("listdata") && entry.getValue() instanceof String)
                    {
                        String value = (String)entry.getValue();
                        addStaticsForDelimitedList(prefix, value);
                    }
                    else if (argname.equalsIgnoreCase("celleditors") && entry.getValue() instanceof IXml)
                    {
                        // Argument names are matched ignoring case, but columnTags is looked up
                        // with exact case. A missing value gives a null list, which produces no
                        // constants.
                        String colHeads = (String)args.get("columnTags");
                        addStaticsForDelimitedList(prefix, colHeads);
                        IXml editors = (IXml)entry.getValue();
                        if ( editors != null && colHeads != null )
                        {
                            Collection<String> colNames = parseDelimitedList(colHeads);
                            IXml editor = editors.getFirstChildElement();
                            Iterator<String> iterator = colNames.iterator();
                            // Pairs the nth column tag with the nth child editor and stops at
                            // whichever runs out first.
                            while (iterator.hasNext() && editor != null )
                            {
                                String colName = iterator.next();
                                Map subArgs = getEditorArguments(editor);
                                // For example, PLVAL_ with the column Col 1 gives the prefix
                                // PLVAL_Col1_ for that editor's own argument constants.
                                addArgumentStatics(prefix + removeUnsafeChars(colName) + "_", subArgs);
                                editor = editor.getNextSiblingElement();
                            }
                        }
                    }
                    else if (argname.equalsIgnoreCase("inputeditors") && entry.getValue() instanceof IXml)
                    {
                        IXml editors = (IXml)entry.getValue();
                        if ( editors != null )
                        {
                            IXml editor = editors.getFirstChildElement();
                            while ( editor != null )
                            {
                                // The input name comes from the editor's Argument element whose
                                // name attribute is name. Editors without one are skipped, along
                                // with their nested arguments.
                                String inputName = editor.getText("Argument[@name='name']");
                                if ( inputName != null )
                                {
                                    String safeVal = removeUnsafeChars(inputName);
                                    addStatic(prefix + safeVal, inputName);
                                    Map subArgs = getEditorArguments(editor);
                                    addArgumentStatics(prefix + safeVal + "_", subArgs);
                                }
                                editor = editor.getNextSiblingElement();
                            }
                        }
                    }
                }
            }
        }

        /*
        * Properly handle editor arguments for indirect "reference" operations.
        *
        * The XML passed here is the editor <Argument ...> definition.
        */
        protected Map getEditorArguments(IXml editor)
        {
            Map arguments = XmlEditorUtil.getArguments(editor);
            if (arguments.containsKey("editor") && "com.valvatia.widget.Reference".equals(editor.getAttribute("JavaClass"))) 
            {
               // this arg references another editor - fetch it
               IXml nestedEditor = (IXml)arguments.get("editor");
               arguments = XmlEditorUtil.getArguments(nestedEditor);
            }
            return arguments;
        }

        /*
         * Find and output constant definitions to represent arguments defined by the
         * bdef.
         */
        protected void addStaticsForDelimitedList(String prefix, String value)
        {
            // For example, prefix PLVAL_ with the value before,top left adds PLVAL_before =
            // "before" and PLVAL_topleft = "top left".
            Iterator<String> iter = parseDelimitedList(value).iterator();
            while (iter.hasNext())
            {
                String val = iter.next();
                String safeVal = removeUnsafeChars(val);
                addStatic(prefix + safeVal, val);
            }
        }

        /*
         * Remove any "illegal" characters from the source and return the result.
         */
        protected String removeUnsafeChars(String source)
        {
            StringBuffer result = new StringBuffer();
            for ( int i = 0; i < source.length(); i++ )
            {
                char c = source.charAt(i);
                if (Character.isJavaIdentifierPart(c))
                {
                    result.append(c);
                }
            }
            return result.toString();
        }

        /**
         * Walks the editor node tree and returns the text of the first Argument element whose name
         * attribute matches, ignoring case, or null if there is none. The input must be an
         * XmlBuilderInputDefinition.
         */
        private String getArgument(BuilderInputDefinition input, String name)
        {
            IXml node = ((XmlBuilderInputDefinition)input).getEditorNode();
            XmlTreeWalker tw = new XmlTreeWalker(node);
            IXml el;
            while ((el = tw.getNext()) != null)
            {
                if ("Argument".equalsIgnoreCase(el.getName()) && name.equalsIgnoreCase(el.getAttribute("name")))
                {
                    return el.getText();
                }
            }
            return null;
        }
        /**
         * A builder is hidden unless one of its domain names is exactly WebApp.
         */
        private boolean isHidden(BuilderDef bdef)
        {
            Iterator<String> i = bdef.getDomainNames();
            while (i.hasNext())
            {
                if ("WebApp".equals(i.next()))
                {
                    return false;
                }
            }
            return true;
        }
        /**
         * The first call for a name wins. The name is recorded even when the value is null or
         * empty, so that name never gets a constant later. Backslashes and quotes in the value are
         * escaped, so a"b is written as "a\"b".
         */
        private void addStatic(String name, String value)
        {
            if (name == null || name.length() == 0)
            {
                return;
            }
            if ( definedStatics.add(name) && value != null && value.length() != 0 )
            {
                buffer.append("        public static final String ");
                buffer.append(name);
                buffer.append(" = \"");
                buffer.append(StringUtil.replace(StringUtil.replace(value, "\\", "\\\\"), "\"", "\\\""));
                buffer.append("\"; //$NON-NLS-1$\n");
            }
        }

        /* 
         * Create a prefix from the upper-case letters of the input name which will be
         * "highly likely" to be unique from the other ones.
         */
        private String makePrefix(String inputName)
        {
            String result = "";
            for ( int i = 0; i < inputName.length(); i++ )
            {
                char c = inputName.charAt(i);
                if (Character.isUpperCase(c))
                {
                    result += c;
                }
            }
            if ( result.length() < 2 || (! prefixes.add(result)) )
            {
                result = inputName; // too short or not unique
            }
            result += "VAL_";
            return result;
        }
    }

    /**
     * Class <code>Compiler</code> is a subclass of JavaMethodsGenerator,
     * which supports the compile method in that tool.  We just
     * make the compile method call public.
     */
    static class Compiler extends JavaMethodsGenerator
    {
        private File sourceFile;
        private String className;

        public Compiler (File outputDirectory)
        {
            // Sets the inherited target directory to the absolute path of the class root, which is
            // where compiled classes are written.
            targetDirectory = outputDirectory.getAbsolutePath();
        }

        /**
         * The file and class name are kept so that getSourceFile and getClassFile can return
         * them during compile(true).
         */
        public void compile (File sourceFile, String className)
        {
            // The stored values stay until the next call, so a single Compiler can be reused for
            // one file after another, but not for overlapping compiles.
            this.sourceFile = sourceFile;
            this.className = className;
            compile(true);
        }

        protected File getSourceFile ()
        {
            return sourceFile;
        }

        public String getClassName ()
        {
            return className;
        }
    }

}
