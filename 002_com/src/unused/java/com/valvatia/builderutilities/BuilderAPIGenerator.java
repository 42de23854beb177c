/*
 * Reads builder definitions from the BuilderManager and, for each one whose ID passes a prefix
 * filter, writes a Java API wrapper source into a package ending in ".api". It can then compile
 * that source and write starter builder and coordinator sources. processFlags fills the instance
 * fields that generate and generateOne read later, so flags must be processed before any
 * generation runs. BuilderAPIWrapper turns one definition into source text: a getter/setter pair
 * per callable input, a constructor, and a nested interface of string constants collected while
 * writing. Compiler wraps the methods generator so each written file is compiled into the class
 * root.
 */
package com.valvatia.builderutilities;

import com.valvatia.BSConfig;
import com.valvatia.editor.EditorFactory;
import com.valvatia.editor.uitools.widgets.WidgetUtil;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderInputDefinition;
import com.valvatia.generation.BuilderManager;
import com.valvatia.generation.implementation.XmlBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.webapp.engine.JavaMethodsGenerator;
import com.valvatia.webapp.engine.MethodsGeneratorBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * This class generates Builder API wrappers, starter builder classes, and starter coordinator classes.
 * See the help screen (show when -?, -h, or -help are specified) for information about runtime flags.
 */

public class BuilderAPIGenerator
{
   protected static final String sep = File.separator;

   public static final String PREDEFINED_STATICS 
      = "PreDefinedStatics";

   public static final String BUILDER_CLASS_TEMPLATE_DEFAULT 
      = "com/valvatia/builderutilities/builder.javatemplate";
   public static final String COORDINATOR_CLASS_TEMPLATE_DEFAULT
      = "com/valvatia/builderutilities/coordinator.javatemplate";

   /**
    * Home directory used for the default source and class roots and, under -check_dates, for
    * locating .bdef files. It is static, so all instances share it.
    */
   protected static String rootDir = BSConfig.getHomedirCanonical();
   /**
    * Set by processFlags. -build_mode turns on buildMode, silent and checkFileDates together, and
    * a help flag sets skipOperation so runFromArgs generates nothing.
    */
   protected boolean nocompile = false;
   protected boolean buildMode = false;
   protected boolean silent = false;
   protected boolean checkFileDates = false;
   protected boolean skipOperation = false;
   protected boolean createBuilderClass = false;

   /**
    * Stays null under -nocompile, which turns safeCompile into a no-op.
    */
   protected Compiler compiler = null;

   protected String sourceFileRoot = null;
   protected String classFileRoot = null;

   protected String builderClassTemplate = null;
   protected String coordinatorClassTemplate = null;

   /**
    * Prefix matched against builder IDs by generate. Null or empty selects every builder.
    */
   protected String builderDefIDFilter = null;

   public static void main(String args[])
   {
      BuilderAPIGenerator generator = new BuilderAPIGenerator();
      generator.runFromArgs(args);
   }

   /**
    * Any exception from flag parsing or generation is printed to stderr and not rethrown, so the
    * caller gets no failure signal.
    */
   public void runFromArgs(String args[]) 
   {
      try
      {
         processFlags(args);
         if (!skipOperation)
         {
            log("*** Generating builder API wrappers");
            generate();
            log("*** Finished generating builder API wrappers");
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
         System.err.println("Error generating builder API classes");
      }
   }

   /**
    * Substituted when args is null, so the run prints help and skips generation.
    */
   private static final String[] helpArgs = { "-help" };

   /**
    * Returns the index of the first positional argument. Flags are read until the first argument
    * that does not start with "-". Then up to three positional values are taken in order: ID
    * filter, source root, class root. Any root or template still unset gets a default at the end.
    */
   protected int processFlags(String[] args)
   {
      if (args == null) args = helpArgs;
      int argIndex;
      for (argIndex = 0; args.length > argIndex && args[argIndex].startsWith("-"); argIndex++)
      {
         String arg = args[argIndex];

         if (arg.equalsIgnoreCase("-nocompile"))
         {
            nocompile = true;
         }
         else if (arg.equalsIgnoreCase("-silent"))
         {
            silent = true;
         }
         else if (arg.equalsIgnoreCase("-check_dates"))
         {
            checkFileDates = true;
         }
         else if (arg.equalsIgnoreCase("-build_mode"))
         {
            silent = true;
            checkFileDates = true;
            builderDefIDFilter = "com.valvatia.builders.webapp"; // filter out everything but webapps
            buildMode = true;
         }
         else if (arg.equalsIgnoreCase("-help")
            || arg.equalsIgnoreCase("-h")
            || arg.equals("-?"))
         {
            showHelp();
            skipOperation = true;
            // The break leaves argIndex on the help flag itself, so the positional step below
            // takes it as the filter. Nothing runs anyway, because skipOperation is set.
            break;
         }
         else if (arg.equalsIgnoreCase("-create_all"))
         {
            createBuilderClass = true;
         }
         else
         {
            // Any other flag is treated as a single-letter option whose value is either attached
            // or the next argument. "-sC:\src" gives followup "C:\src". "-s out" takes "out" and
            // advances argIndex so the loop does not read it again. Letters other than s, c, t and
            // u are ignored.
            char c = Character.toLowerCase(arg.charAt(1));
            String followup = null;
            if (arg.length() > 2)
            {
               followup = arg.substring(2);
            }
            else
            {
               // The next argument counts as a value only when it does not start with '-'. So "-s
               // -nocompile" leaves followup null, and -nocompile is still read as a flag on the
               // next pass.
               if ((args.length > argIndex+1) && (args[argIndex+1].charAt(0) != '-'))
               {
                  followup = args[argIndex+1];
                  argIndex++;
               }
            }
            switch (c)
            {
               case 's':
                  sourceFileRoot = followup;
                  break;
               case 'c':
                  classFileRoot = followup;
                  break;
               case 't':
                  builderClassTemplate = followup;
                  break;
               case 'u':
                  coordinatorClassTemplate = followup;
                  break;
               default:
                  break;
            }
         }
      }

      // Positional values are read after all flags, so they override the -build_mode filter and
      // any -s or -c value.
      if ((args != null) && (args.length > argIndex))
      {
         builderDefIDFilter = args[argIndex];
         if (args.length > argIndex+1)
         {
            sourceFileRoot = args[argIndex+1];
         }
         if (args.length > argIndex+2)
         {
            classFileRoot = args[argIndex+2];
         }
      }

      if (sourceFileRoot == null)
      {
         if (buildMode)
         {
            // Each ".." drops one trailing component of rootDir. For example, "/opt/app/home"
            // becomes "/opt/app", then "/opt", giving "/opt/Source".
            sourceFileRoot = fixPath(rootDir, ".." + sep + ".." + sep + "Source");
         }
         else
         {
            sourceFileRoot = rootDir + sep + "work" + sep + "source";
         }
      }
      if (classFileRoot == null)
      {
         classFileRoot = rootDir + sep + "classes";
      }
      if (builderClassTemplate == null)
      {
         // Template defaults are resolved against the final source root, so -s also moves them
         // unless -t or -u was given.
         builderClassTemplate = sourceFileRoot + sep + BUILDER_CLASS_TEMPLATE_DEFAULT;
      }
      if (coordinatorClassTemplate == null)
      {
         coordinatorClassTemplate = sourceFileRoot + sep + COORDINATOR_CLASS_TEMPLATE_DEFAULT;
      }
      return argIndex;
   }

   protected static void showHelp() 
   {
      System.out.println(
         "GenerateAPI [arguments] <BuilderDefID Filter>\n" +
         "\n" +
         "Flags:\n" +
         "   -check_dates:   Only create API class if it is older than bdef\n" +
         "   -create_all:    Create Builder class and Coordinator class if they don't exist\n" +
         "   -h -help -?:    Display this help message and abort processing\n" +
         "   -nocompile:     Skip the compile step\n" +
         "   -silent:        Silent operation\n" +
         "   -s <pathname>   Specify file directory root for source files\n" +
         "   -c <pathname>   Specify file directory root for class files\n" +
         "   -build_mode:    Shortcut for \n" +
         "                      -check_dates \n" + 
         "                      -silent\n" +
         "                      -s <Factory Source root path, which is calculated>\n" +
         "                      builderDefID Filter of com.valvatia.builders.webapp\n" +
         "\n" +
         "All arguments are case-insensitive\n");
   }

   /**
    * Creates both roots and builds a compiler unless -nocompile is set. It then walks every
    * builder definition and skips those whose wrapper ID fails the prefix filter. Only files
    * actually written are counted: generateOne returns false when the date check finds the output
    * current. The summary goes to stderr even in silent mode.
    */
   public void generate() throws Exception
   {
      int nFiles = 0;
      // The filter is a prefix match on the builder ID, so "com.valvatia.builders.webapp" selects
      // every ID that starts with it.
      boolean showAll = builderDefIDFilter == null || builderDefIDFilter.length() == 0;
      File srcBaseFile = new File(sourceFileRoot);
      File classBaseFile = new File(classFileRoot);
      srcBaseFile.mkdirs();
      classBaseFile.mkdirs();

      if (!nocompile)
      {
         compiler = new Compiler(classBaseFile);
      }

      BuilderManager mgr = BuilderManager.getManager();
      Iterator builders = mgr.getBuilderDefs(false);

      while (builders.hasNext())
      {
         BuilderDef builderDef = (BuilderDef)builders.next();
         BuilderAPIWrapper wrapper = new BuilderAPIWrapper(builderDef);

         String id = wrapper.getID();
         if (showAll || id.startsWith(builderDefIDFilter))
         {
            log("... processing builder " + id);
         }
         else
         {
            continue;
         }

         boolean created = generateOne(srcBaseFile, builderDef, wrapper);
         if (created) nFiles++;
      }

      if (nFiles > 0)
      {
         System.err.println("*** wrote " + nFiles + " API wrapper source(s) to " + sourceFileRoot);
      }
   }

   /**
    * Generates the wrapper for a single builder ID without going through processFlags. It always
    * creates a compiler, whatever nocompile says, and overwrites the createBuilderClass field for
    * any later calls. checkFileDates keeps its current value, which is false on a fresh instance,
    * so the file is rewritten. The boolean result of the inner call is dropped.
    */
   public void generateOne(
      String srcBase, 
      String classBase, 
      String builderID,
      boolean createBuilderClass) 

      throws FileNotFoundException, IOException
   {
      this.createBuilderClass = createBuilderClass;
      File srcBaseFile = new File(srcBase);
      File classBaseFile = new File(classBase);
      srcBaseFile.mkdirs();
      classBaseFile.mkdirs();
      compiler = new Compiler(classBaseFile);
      BuilderManager mgr = BuilderManager.getManager();
      BuilderDef builderDef = mgr.getBuilderDef(builderID);
      BuilderAPIWrapper wrapper = new BuilderAPIWrapper(builderDef);
      generateOne(srcBaseFile, builderDef, wrapper);
   }

   /**
    * Writes the wrapper to <srcBase>/<package path>/<BaseName>.java, so ID "com.x.ButtonBuilder"
    * gives com/x/api/Button.java. Returns false only when the date check finds the output newer
    * than its .bdef. Otherwise it writes and compiles the file, optionally makes starter classes,
    * and returns true.
    */
   protected boolean generateOne(
      File srcBaseFile, 
      BuilderDef builderDef,
      BuilderAPIWrapper wrapper)

      throws FileNotFoundException, IOException
   {
      String pkg       = wrapper.getPackage();
      String name      = wrapper.getBaseName();

      String dirName   = getPackagePath(pkg);

      String fileName  = name + ".java";

      File outDir = new File(srcBaseFile, dirName);
      outDir.mkdirs();
      File outFile = new File(outDir, fileName);

      if (checkFileDates)
      {
         // dirName always ends in "api" because getPackage appends ".api". Cutting three
         // characters gives the parent package directory with a trailing separator, e.g.
         // "com/x/api" becomes "com/x/". Under it, <Name>Builder.bdef is tried first and
         // <Name>.bdef second.
         String bdefDir  = dirName.substring(0,dirName.length()-3);
         File bdefFileName  = new File(
             rootDir +sep +"builders" +sep +bdefDir +sep +name +"Builder.bdef");
         if (!bdefFileName.exists())
         {
             bdefFileName  = new File(
                 rootDir +sep +"builders" +sep +bdefDir +sep +name +".bdef");
         }
         // If neither .bdef exists, File.lastModified returns 0, so an existing output counts as
         // current and is skipped.
         if (!needsUpdate(bdefFileName, outFile)) return false;
      }

      log("... generating API source " + outFile);

      // The finally block closes the stream even if wrapper.write throws. Compiling happens only
      // after the file is closed, so the compiler sees complete source.
      FileOutputStream fos = new FileOutputStream(outFile);
      try
      {
         PrintStream out = new PrintStream(fos);
         wrapper.write(out);

         out.flush();
      }
      finally
      {
         fos.close();
      }

      safeCompile(outFile);

      if (createBuilderClass)
      {
         makeStarterClasses(builderDef, wrapper.getFullClassName());
      }
      return true;
   }

   /**
    * The builder class name comes from the builder data entry "BuilderClassName", and the
    * coordinator name from the definition. A null name makes makeStarterClass do nothing for that
    * class.
    */
   protected void makeStarterClasses(BuilderDef builderDef, String apiClassName)
   {
      String builderClassname =
         builderDef.getBuilderDataString("BuilderClassName");

      makeStarterClass(builderDef, apiClassName, builderClassname, "Builder");

      String coordinatorClassName = builderDef.getCoordinatorClassName();
      makeStarterClass(builderDef, apiClassName, coordinatorClassName, "Coordinator");
   }

   /**
    * Writes a starter only when no file exists at the mapped path, so existing starter sources are
    * never overwritten. Failures are logged and swallowed, so one failing starter does not stop
    * the other or the run. The body is written by the create method that matches type.
    */
   protected void makeStarterClass(BuilderDef builderDef, String apiClassName, String classname, String type)
   {
      File file = fileFromClassname(classname);
      if ((file != null) && !file.exists())
      {
         try
         {
            // classname is reused to hold the canonical path, for the log messages only.
            classname = file.getCanonicalPath();
            log("... generating " + type + " class source " + classname);

            FileOutputStream fos = new FileOutputStream(file);
            PrintStream out = new PrintStream(fos);
            if (type.equals("Builder"))
            {
               createBuilderClassSource(builderDef, apiClassName, out);
            }
            else if (type.equals("Coordinator"))
            {
               createCoordinatorClassSource(builderDef, apiClassName, out);
            }

            out.flush();
            fos.close();

            safeCompile(file);
         }
         catch (Exception e)
         {
            log("Error generating " + type + " class source " + classname);
            e.printStackTrace();
         }
      }
   }

   protected void createBuilderClassSource(
      BuilderDef builderDef, 
      String apiClassName,
      PrintStream out)
   {
	}

   protected void createCoordinatorClassSource(
      BuilderDef builderDef,
      String apiClassName, 
      PrintStream out)
   {
	}

   protected String findTemplate(String templateName)
   {
      File file = null;
      templateName.replace('/', File.separatorChar);
      file = new File(templateName);
      if (!file.exists())
      {
         File srcBaseFile = new File(sourceFileRoot);
         file = new File(srcBaseFile, templateName);
      }
      if ((file != null) && file.exists())
      {
         try
         {
            new FileInputStream(file);
         }
         catch (Exception e)
         {
         }
      }
      return null;
   }

   /**
    * Returns null for a null class name, which makeStarterClass uses to skip that class.
    * Directories are created here even if the caller then writes nothing.
    */
   protected File fileFromClassname(String classname)
   {
      if (classname == null) return null;

      // The last separator splits off the directory. "com.x.Foo" maps to
      // <sourceFileRoot>/com/x/Foo.java, and <sourceFileRoot>/com/x is created here. A class
      // with no package maps to <sourceFileRoot>/Foo.java.
      String filename = classname.replace('.', File.separatorChar);
      String dirname = null;

      int pos = filename.lastIndexOf(File.separatorChar);
      if (pos != -1)
      {
         dirname = filename.substring(0,pos);
         filename = filename.substring(pos+1);
      }

      filename += ".java";
 
      File srcBaseFile = new File(sourceFileRoot);
      srcBaseFile.mkdirs();

      if (dirname != null)
      {
         srcBaseFile = new File(srcBaseFile, dirname);
         srcBaseFile.mkdirs();
      }

      File result = new File(srcBaseFile, filename);
      return result;
   }

   /**
    * Catching Throwable turns even errors from the compiler into a two-line warning on stderr,
    * printed regardless of silent, and generation continues.
    */
   protected void safeCompile(File outFile)
   {
      if (compiler != null)
      {
         log("... compiling source file");
         try
         {
            compiler.compile(outFile);
         }
         catch (Throwable e)
         {
            System.err.println("... warning: unable to compile " + outFile.getName());
            System.err.println("... error --> " + e.getClass().getName() + " " + e.getMessage());
         }
      }
   }

   protected void log(String s)
   {
      if (!silent) System.err.println(s);
   }

   /**
    * Swaps each '.' for the platform separator, e.g. "com.x.api" becomes "com/x/api" on Unix.
    */
   protected static String getPackagePath(String pkg) 
   {
      StringBuffer path = new StringBuffer(pkg.length());
      for (int i=0; i < pkg.length(); i++)
      {
         char c = pkg.charAt(i);
         if (c=='.') c = File.separatorChar;
         path.append(c);
      }
      return path.toString();
   }

   /**
    * Each leading ".." removes the last component of root and three characters of path. That
    * covers "../" and "..\" alike. Example: root "/a/b/c" with path "../../Source" returns
    * "/a/Source".
    */
   protected static String fixPath(String root, String path)
   {
      while (path.startsWith(".."))
      {
         int lastSlash = root.lastIndexOf(File.separatorChar);
         root = root.substring(0,lastSlash);
         path = path.substring("../".length());
      }
      return root + File.separator + path;
   }

   /**
    * True when dest is missing or source is strictly newer. Equal timestamps count as current.
    */
   protected static boolean needsUpdate(File source, File dest)
   {
      if (!dest.exists()) return true;
      if (source.lastModified() > dest.lastModified()) return true;
      return false;
   }

   /**
    * Holds one definition plus state filled during write. definedStatics keeps constant names
    * unique, prefixes keeps short list prefixes unique, and buffer collects the text of the nested
    * BuilderStaticValues interface. generate creates one per definition.
    */
   static class BuilderAPIWrapper 
   {
      private BuilderDef builderDef;
      private Set definedStatics = new TreeSet();
      private Set prefixes = new TreeSet();
      private StringBuffer buffer = new StringBuffer();

      public BuilderAPIWrapper(BuilderDef builderDef)
      {
         this.builderDef = builderDef;
      }

      public String getID()
      {
         String id = builderDef.getID();
         return id;
      }

      /**
       * Drops the last ID segment and appends ".api": "com.x.ButtonBuilder" becomes "com.x.api".
       */
      public String getPackage()
      {
         String id = getID();
         String pkg = id.substring(0,id.lastIndexOf('.'));
         return pkg + ".api";
      }

      /**
       * Strips a trailing "Builder" only when something is left: "ButtonBuilder" becomes "Button",
       * but "Builder" stays "Builder".
       */
      public String getBaseName()
      {
         String id = getID();
         int bldrLen = "Builder".length();
         String name = id.substring(id.lastIndexOf('.')+1);
         if ((name.length() > bldrLen) && 
             (name.substring(name.length()-bldrLen).equals("Builder")))
         {
            name = name.substring(0,name.length()-bldrLen);
         }
         return name;
      }

      /* full classname of the builder instance API */
      protected String getFullClassName()
      {
         String result = getPackage() + "." + getBaseName();
         return result;
      }

      /**
       * True only when inputs named PageLocation, Name and Value are all present. The wrapper then
       * imports and implements PageElementBuilderAPI.
       */
      private boolean implementsPageElementBuilderAPI()
      {
         boolean seenPageLocation = false;
         boolean seenName = false;
         boolean seenValue = false;
         Iterator iter = builderDef.getInputDefinitons().iterator();
         while (iter.hasNext())
         {
            BuilderInputDefinition biDef = (BuilderInputDefinition)iter.next();
            String name = biDef.getName();
            if ("PageLocation".equals(name))
            {
               seenPageLocation = true;
            }
            else 
            if ("Name".equals(name))
            {
               seenName = true;
            }
            else 
            if ("Value".equals(name))
            {
               seenValue = true;
            }
         }
         
         if (seenPageLocation && seenName && seenValue)
         {
            return true;
         }
         
         return false;
      }
      
      /**
       * The class text streams straight to out, while constants pile up in buffer as a side
       * effect. buffer is printed after the constructor, so the interface sits at the end of the
       * class body. Predefined statics are added first, so they win over any later constant of the
       * same name.
       */
      public void write(PrintStream out)
      {
         buffer.append("\n    public static interface BuilderStaticValues {\n");

         // Write out predefined statics
         IXml statics = builderDef.getBuilderDataXml(PREDEFINED_STATICS);
         // Each child element of the PreDefinedStatics block supplies a constant from its name
         // attribute and text. A missing block adds none.
         if (statics != null)
         {
            statics = statics.getFirstChildElement();
         }
         while (statics != null)
         {
            String sName = statics.getAttribute("name");
            String sValue = statics.getText();
            addStatic(sName, sValue);
            statics = statics.getNextSiblingElement();
         }

         String id = getID();
         // Added after the predefined statics, so a predefined BuilderDefId takes precedence.
         addStatic("BuilderDefId", id);

         String pkg = getPackage();
         String name = getBaseName();
         boolean implementsPageElement = implementsPageElementBuilderAPI();

         out.println("package " + pkg + ";");
         out.println("import com.valvatia.builders.BaseBuilderAPI;");
         out.println("import com.valvatia.util.IXml;");
         out.println("import com.valvatia.generation.*;");
         if (implementsPageElement)
         {
             out.println("import com.valvatia.builders.PageElementBuilderAPI;");
         }
         out.println("/**");
         out.println(" * " + builderDef.getDescription());
         out.println(" * <br><i>Note:</i> this is a builder API wrapper class, intended to be called by the regen logic of a builder. It can be used to programmatically add a call to the " + name +" builder to a model.");

         // Don't include deprecated builders
         if (!isDeprecated(builderDef))
         {
            out.println(" * @include");
         }

         out.println(" */");

         String implementList = "";
         if (implementsPageElement)
         {
            implementList = " implements PageElementBuilderAPI";
         }

         out.println("public class " + name + " extends BaseBuilderAPI" + implementList);
         out.println("{");

         List inputs = builderDef.getInputDefinitons();
         Set inputsHandled = new HashSet();
         String requiredInputNames = "";

         for (int i=0; i < inputs.size(); i++)
         {
            BuilderInputDefinition input =
               (BuilderInputDefinition)inputs.get(i);
            String inputName = input.getName();
            String propertyName = input.getName();
            // A repeated input name is handled only the first time, so no duplicate accessors or
            // constants are produced.
            if (inputsHandled.add(inputName))
            {
               // Every input gets a constant holding its own name, plus list-value constants,
               // whether or not it is callable.
               addStatic(inputName,inputName);

               addArgumentStatics(input, inputName);

               if (input.isCallable())
               {
                  if (input.isRequired())
                  {
                     // The trailing ", " is legal inside a Java array initializer: inputs A and B
                     // give new String[] { "A", "B", }, and none gives an empty array.
                     requiredInputNames += "\"" + inputName + "\", ";
                  }
                  String ty = "String";
                  String tyOut = "String";
                  String defval = "null";

                  int inputType = input.getType();

                  // pretend BuilderName is just a normal string property
                  if ("BuilderName".equals(inputName))
                  {
                     // Accessors become getName/setName, but they still read and write the
                     // "BuilderName" input key.
                     propertyName = "Name";
                  }

                  if ("PageLocation".equals(inputName))
                  {
                     // PageLocation is forced to type 3 so its accessors use Object.
                     inputType = 3;
                  }
                  
                  // Type 1 maps to Xml/IXml, 2 to Boolean/boolean with default false, and 3 to
                  // Object. Any other code keeps String with a null default. Example: callable
                  // input "Enabled" of type 2 yields "public boolean getEnabled()" returning
                  // builderInputs.getBoolean("Enabled", false), and setEnabled calling
                  // setBooleanInput("Enabled", value).
                  switch (inputType)
                  {
                     case 1:
                            ty = "Xml";
                            tyOut = "IXml";
                            break;
                     case 2:
                            ty = "Boolean";
                            tyOut = "boolean";
                            defval = "false";
                            break;
                     case 3:
                            ty = "Object";
                            tyOut = "Object";
                            break;
                     default:
                            break;
                  }

                  // Method comment
                  String comment = input.getHelpText();
                  if ((comment == null) || (comment.length() == 0))
                  {
                     comment = propertyName;
                  }

                  // Add allowable values for list editors
                  String listData = getArgument(input, "ListData");
                  String listLabels = getArgument(input, "ListLabels");
                  // When only labels are given, the labels serve as the legal values.
                  if ((listData == null) && (listLabels != null))
                  {
                     listData = listLabels;
                     listLabels = null;
                  }
                  if (listData != null)
                  {
                     String[] vals = StringUtil.tokenize(listData, ",", false);
                     String[] labels = null;
                     if (listLabels != null)
                     {
                        labels = StringUtil.tokenize(listLabels, ",", false);
                     }
                     // Values pair with labels by position. ListData "L,R" with ListLabels "Left"
                     // gives "Legal values: L (Left), R". Labels beyond the value count are
                     // ignored.
                     comment = comment + "\n     * <br>Legal values: ";
                     for (int iv = 0; iv < vals.length; iv++)
                     {
                        if (iv != 0) comment += ", ";
                        comment += vals[iv];
                        if ((labels != null) && (iv < labels.length))
                        {
                           comment += " (" + labels[iv] + ")";
                        }
                     }
                  }

                  out.println("    /**");
                  out.println("     * " + comment);
                  out.println("     */");
                  out.println("    public " + tyOut + " get" + propertyName + "()");
                  out.println("    {");
                  out.println("        return builderInputs.get" + ty + "(\"" + inputName + "\", " + defval + ");");
                  out.println("    }");
                  out.println("    /**");
                  out.println("     * " + comment);
                  out.println("     */");
                  out.println("    public void set" + propertyName + "(" + tyOut + " value)");
                  out.println("    {");
                  out.println("        set" + ty + "Input(\"" + inputName + "\", value);");
                  out.println("    }");
               }
            }
         }
                                                                               
         out.println("    public " + name + "(BuilderCall parent, GenContext gc)");
         out.println("    {");
         // The generated constructor hands the builder ID to BaseBuilderAPI and registers the
         // required input names collected above.
         out.println("        super(parent, gc, \"" + id + "\");");
         out.println("        setRequiredInputNames(new String[] { " + requiredInputNames + "});");
         out.println("    }");
         // Closes the interface that write opened at its start.
         buffer.append("    }\n");
                                                                               
         // Insert the statics fetched above into the class here
         out.println(buffer.toString());
         out.println("}");
      } // write

      // Walk through argument blocks generating string statics for list values
      protected void addArgumentStatics(BuilderInputDefinition input, String inputName)
      {
         String prefix = makePrefix(inputName);
         Map args = input.getArguments(); // argument list or null
         addArgumentStatics(prefix, args);
      }


      /**
       * For a celleditors argument, column names from "columnTags" (looked up by exact key, unlike
       * the case-insensitive checks here) pair in order with the editor's child elements. Pairing
       * stops at the shorter list. Each cell editor's arguments recurse with prefix + column +
       * "_", e.g. "PLVAL_" + "Size" + "_".
       */
      protected void addArgumentStatics(String prefix, Map args)
      {
         if (args != null)
         {
            Iterator iter = args.entrySet().iterator();
            while (iter.hasNext())
            {
               Map.Entry entry = (Map.Entry)iter.next();
               String argname = (String)entry.getKey();

               // ListData counts only when its value is a String. Other arguments add no
               // constants.
               if (argname.equalsIgnoreCase("listdata") 
                  && (entry.getValue() instanceof String) )
               {
                  String value = (String)entry.getValue();
                  addStaticsForDelimitedList(prefix, value);
               }
               else if (argname.equalsIgnoreCase("celleditors") 
                  && (entry.getValue() instanceof IXml))
               {
                  // special case -- row editors
                  String colHeads = (String)args.get("columnTags");
                  IXml editors = (IXml)entry.getValue();

                  // Recursively handle arguments for editors associated
                  // with editable list cells
                  if ((editors != null) && (colHeads != null))
                  {
                     Collection colNames = WidgetUtil.parseDelimitedList(colHeads);
                     IXml editor = editors.getFirstChildElement();
                     Iterator iterator = colNames.iterator();

                     while (iterator.hasNext() && (editor != null))
                     {
                        String colName = (String)iterator.next();
                        Map subArgs = EditorFactory.getArguments(editor);
                        addArgumentStatics(prefix + colName + "_", subArgs);
                        editor = editor.getNextSiblingElement();
                     }
                  }
               }
            }
         }
      }

      /**
       * Each list value becomes a constant named prefix plus the value with non-identifier
       * characters removed; the value itself is kept verbatim. Prefix "PLVAL_" and value "Top
       * Left" give PLVAL_TopLeft = "Top Left". If two values collapse to the same name, the first
       * is kept.
       */
      protected void addStaticsForDelimitedList(String prefix, String value)
      {
         Iterator iter = WidgetUtil.parseDelimitedList(value).iterator();
         while (iter.hasNext())
         {
            String val = (String)iter.next();
            String safeVal = removeUnsafeChars(val);
            addStatic(prefix + safeVal, val);
         }
      }

      /**
       * Keeps only characters Java allows in identifiers. The prefix placed before the result
       * means a value starting with a digit still forms a valid name.
       */
      protected String removeUnsafeChars(String source)
      {
         StringBuffer result = new StringBuffer();
         for (int i=0; i < source.length(); i++)
         {
            char c = source.charAt(i);
            if (Character.isJavaLetterOrDigit(c))
            {
               result.append(c);
            }
         }
         return result.toString();
      }

      /**
       * Walks the editor node tree and returns the text of the first Argument element whose name
       * attribute matches, ignoring case, or null if none does. The cast means the input must be
       * an XmlBuilderInputDefinition.
       */
      private String getArgument(BuilderInputDefinition input, String name)
      {
         IXml node = ((XmlBuilderInputDefinition)input).getEditorNode();
         XmlTreeWalker tw = new XmlTreeWalker(node);
         IXml el;
         while ((el = tw.getNext()) != null)
         {
            if ("Argument".equalsIgnoreCase(el.getName()))
            {
               if (name.equalsIgnoreCase(el.getAttribute("name")))
               {
                  return el.getText();
               }
            }
         }
         return null;
      }

      /** return true if this bdef is not in the WebApp domain */
      private boolean isDeprecated(BuilderDef bdef)
      {
         for (Iterator i = bdef.getDomainNames(); i.hasNext(); )
         {
            if ("WebApp".equals((String)i.next())) return false;
         }
         return true;
      }

      /**
       * The name is claimed before the value is checked. A name first seen with a null or empty
       * value emits nothing, and every later value for that name is ignored. A non-empty value has
       * backslashes and quotes escaped before going into the literal.
       */
      private void addStatic(String name, String value)
      {
         if ((name == null) || (name.length() == 0)) return;
         if (!(definedStatics.add(name))) return;
         if ((value == null) || (value.length() == 0)) return;
         buffer.append("        public static final String ");
         buffer.append(name);
         buffer.append(" = \"");
         // The value is inserted into the string literal with backslashes and quotes escaped.
         buffer.append(value.replace("\\", "\\\\").replace("\"", "\\\""));
         buffer.append("\";\n");
      }

      /**
       * Collects the uppercase letters of the input name. "PageLocation" gives "PL" and so
       * "PLVAL_". "Name" gives only "N", which is too short, so it falls back to "NameVAL_". A
       * later "ParamList" also yields "PL", which is already taken, so it gets "ParamListVAL_".
       */
      private String makePrefix(String inputName)
      {
         String result = "";
         for (int i=0; i < inputName.length(); i++)
         {
            char c = inputName.charAt(i);
            if (Character.isUpperCase(c)) result += c;
         }

         // fall back to the full input name if the prefix is too short or already used
         if (result.length() < 2
            || !prefixes.add(result))
         {
            result = inputName;
         }
         result = result + "VAL_";
         return result;
      }
   }

   /**
    * The constructor writes the static MethodsGeneratorBase.targetDirectory, so the most recently
    * built Compiler sets the output directory for all of them.
    */
   static class Compiler extends JavaMethodsGenerator
   {
      public Compiler(File outputDirectory)
      {
         MethodsGeneratorBase.targetDirectory = outputDirectory.getAbsolutePath();
      }

      private File sourceFile;

      /**
       * Stores the file, which getSourceFile then reports, and then calls the inherited
       * compile(true).
       */
      public void compile(File sourceFile)
      {
         this.sourceFile = sourceFile;
         compile(true);
      }

      protected File getSourceFile()
      {
         return sourceFile;
      }
   }

}
