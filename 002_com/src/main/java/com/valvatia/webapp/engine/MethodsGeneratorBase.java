package com.valvatia.webapp.engine;

import com.valvatia.BSConfig;
import com.valvatia.appserver.ServerStats;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.util.CaseInsensitiveStringComparator;
import com.valvatia.util.ClusterUtils;
import com.valvatia.util.NameValuePair;
import com.valvatia.util.SimpleNameValuePair;
import com.valvatia.util.StringUtil;
import com.valvatia.util.UnicodeEscapingWriter;
import com.valvatia.webapp.ActionList;
import com.valvatia.webapp.ActionListAction;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.structures.MethodImpl;
import com.valvatia.webapp.structures.WebAppImpl;
import com.valvatia.webapp.structures.WebAppObjectBase;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Utility class for generating methods source file
 */
public abstract class MethodsGeneratorBase extends SourceWriter implements
        WebAppMethodsGenerator {
    /**
     * Generated return statements are wrapped in "if (alwaysTrue)" so that actions after a Return
     * action in the same list still compile. A bare return followed by more statements would be an
     * unreachable-code compile error. The trailing newline and spaces indent the return text
     * appended after it.
     */
    private static final String UNREACHABLE_CODE_GUARD = "    if (com.valvatia.webapp.engine.MethodsGeneratorBase.alwaysTrue) // prevents \"Unreachable Code\" error\n   ";

    public static final String VOID_RETURN_TYPE = "void";

    /**
     * Generated classes read this field by its fully qualified name, so renaming, moving or hiding
     * it breaks every generated methods class.
     */
    public static boolean alwaysTrue = true;;

    /**
     * Name of the property in the BuilderCall (supplied by the action list
     * Builder) that specifies the name of a String output parameter to receive
     * the method code for the ActionList.
     */
    public static final String METHODS_GENERATOR_BASE_SAVE_BODY_TO = "MethodsGeneratorBase_SaveBodyTo";

    /**
     * Holds fully qualified names without the "import" keyword. getImports sorts this list in
     * place.
     */
    protected List imports = new ArrayList();

    protected StringBuffer methods = new StringBuffer();

    protected StringBuffer members = new StringBuffer();

    protected Map importMap = new Hashtable();

    protected File defaultFile = null;

    protected WebAppImpl webApp;

    protected boolean useCommonClass = false;

    protected String className;

    public static final String METHOD_CLASS = "valvatia.method.class";

    protected static final String PACKAGE = "<package>";

    protected static final String IMPORTS = "<imports>";

    protected static final String IMPORTS_END = "</imports>";

    protected static final String CLASS_NAME = "<class_name>";

    protected static final String METHODS = "<methods>";

    protected static final String EXTENDS = "<extends>";

    protected static final String TIME = "<time>";

    protected static final String PROFILES = "<profiles>";

    protected static final String MEMBERS = "<members>";

    protected static final String BEGIN_IMPORT_CODE = "/* begin method imports */";

    protected static final String END_IMPORT_CODE = "/* end method imports */";

    protected static final String BEGIN_CLASS_DECLARATION = "public class";

    protected static final String END_CLASS_DECLARATION = "{";

    protected static final String BEGIN_METHOD_CODE = "/*begin*/";

    public static final String GENERATED_METHOD_COMMENT_START =
        "\n/**\n * Generated ";

    public static final String RETURN_SCHEMA_COMMENT_START = " * return schema ";

    protected static final String SOURCE_DIR_PROPERTY = "valvatia.methods.sourceDirectory";

    protected static final String TARGET_DIR_PROPERTY = "valvatia.methods.targetDirectory";

    protected static final String PACKAGE_PREFIX_PROPERTY = "valvatia.methods.packagePrefix";

    protected static final String SOURCE_TEMPLATE_PROPERTY = "valvatia.methods.sourceTemplate";

    protected static final String PROFILE_COMMENTS_PROPERTY = "valvatia.methods.comments.profileNameOnly";

    /**
     * Read once when the class loads. Changing the property later has no effect until restart.
     */
    protected static final boolean profileNameOnlyComments = BSConfig
            .getPropertyBoolean(PROFILE_COMMENTS_PROPERTY, false);

    protected static String sourceDirectory = null;

    protected static String targetDirectory = null;

    protected static String templateName = null;

    protected static String outputFileExtension = null;

    /**
     * Root package of every generated class. getClassAndPackage always puts it in front of the
     * model's folder path.
     */
    protected static String packagePrefix = "genjava";

    protected String extendsClass = "";

    protected static String templateSource = null;

    protected static List defaultImports = null;

    /**
     * The method text starts with the same marker that beginCode is set to, so both point at the
     * same start of the generated methods.
     */
    public MethodsGeneratorBase() {
        beginCode = BEGIN_METHOD_CODE;
        methods.append(BEGIN_METHOD_CODE);
    }

    /**
     * Initialize method generator.
     */
    public void init(WebApp webApp) {
        this.webApp = (WebAppImpl) webApp;
    }

    /**
     * Generate methods source code for <code>webApp</code>.
     * 
     * @return
     * @throws MethodGeneratorException
     */
    public String generateSource() {
        // A null base class leaves extendsClause empty, and the <extends> tag is then replaced by
        // nothing.
        String className = webApp.getMethodsBaseClass();
        if (className != null) {
            extendsClass = "extends " + className;
        }
        if (templateSource == null) {
            templateSource = getSourceTemplate(templateName);
        }

        // This must run after the template is loaded, because loading the template fills
        // defaultImports. Before that, the built-in list is used.
        getDefaultMethodImports(imports);

        Iterator iterator = webApp.getMethods();
        while (iterator.hasNext()) {
            Method method = (Method) iterator.next();
            Iterator methodImports = method.getImports();
            while (methodImports.hasNext()) {
                addImport((String) methodImports.next());
            }
            addMethodHeaderComments("Method", method);
            addMethodBody(method);
        }

        iterator = webApp.getActionLists();
        while (iterator.hasNext()) {
            ActionList actionList = (ActionList) iterator.next();
            addActionList(actionList);
        }

        // This must come after all methods and action lists are added, since createMethodSource
        // reads the collected imports and method text.
        String source = createMethodSource();
        try {
            // The whole source goes through UnicodeEscapingWriter. writeCommonSource applies the
            // same conversion to class names so they still match this text.
            StringWriter encoded = new StringWriter(source.length());
            UnicodeEscapingWriter encoder = new UnicodeEscapingWriter(encoded);
            encoder.write(source.toCharArray());
            encoder.close();
            source = encoded.toString();
        } catch (IOException ioe) {
            
        }

        return source;
    }

    /**
     * Return whether we need to actually create a methods class. For example, a
     * method might be declared in a base class, so it the client doesn't have
     * to provide an implementation.
     * 
     * @return
     */
    public boolean needMethodsClass() {
        // A base class alone is enough to need the class. The result is false when init has not
        // been called.
        boolean needMethodsClass = false;
        if (webApp != null) {
            if (webApp.getMethodsBaseClass() != null) {
                needMethodsClass = true;
            }
            Iterator iterator = webApp.getMethods();
            if (iterator.hasNext()) {
                needMethodsClass = true;
            }
            iterator = webApp.getActionLists();
            if (iterator.hasNext()) {
                needMethodsClass = true;
            }
        }
        return needMethodsClass;
    }

    /**
     * Add import (if not added previously)
     * 
     * @param className
     */
    public void addImport(String className) {
        // Duplicates are found with equals, so names that differ only in case are both kept.
        if (!imports.contains(className)) {
            imports.add(className);
        }
    }

    /**
     * Add member to generated source.
     * 
     * @param name
     * @param type
     * @param value
     */
    protected abstract void addMember(String name, String type, String value);

    /**
     * Return whether we need to compile the generated source code (in case we
     * skipped recompilation since the content didn't change)
     * 
     * @return a boolean.
     */
    public abstract boolean needsSourceCompiled();

    /**
     * Return File (class file or DLL) object for written source.
     * 
     * @return
     */
    public abstract File getClassFile();

    /**
     * Add generated method body.
     * 
     * @param method
     */
    protected void addMethodBody(Method method) {
        // Every generated method takes WebAppAccess as its first parameter. A null return type is
        // written as void.
        methods.append("\npublic ");
        methods.append(method.getReturnType() == null ? VOID_RETURN_TYPE
                : method.getReturnType());
        methods.append(" ");
        methods.append(method.getName());
        methods.append("(WebAppAccess webAppAccess");
        Iterator iterator = method.getArguments();
        while (iterator.hasNext()) {
            NameValuePair argument = (NameValuePair) iterator.next();
            methods.append(", ");
            // Each argument's value holds its type and its name holds the variable name. For
            // example, name "count" and value "int" give ", int count".
            methods.append(argument.getValue());// type
            methods.append(" ");
            methods.append(argument.getName());// variable name
        }
        methods.append(")\n");
        // The body is appended as given, so it must carry its own braces. Action list bodies start
        // with "{".
        methods.append(method.getBody());
        methods.append("\n");
    }

    /**
     * Add generated comments about this action
     */
    protected void addMethodHeaderComments(String actionType, Method method) {
        methods.append(MethodsGeneratorBase.GENERATED_METHOD_COMMENT_START);
        methods.append(actionType);
        methods.append(" [");
        methods.append(method.getName());
        methods.append("]\n");
        String returnType = method.getReturnType();
        // The schema line is written only for return types ending in "IXml" that also have a
        // schema path.
        if (returnType != null && returnType.endsWith("IXml")) {
            String schemaPath = method.getSchemaPath();
            if (schemaPath != null) {
                methods.append(RETURN_SCHEMA_COMMENT_START);
                methods.append(schemaPath);
                methods.append("\n");
            }
        }
        methods.append(" */");
    }

    /**
     * Return source with methods, members, etc.
     * 
     * @return
     */
    protected String createMethodSource() {
        NameValuePair nameValuePair = getClassAndPackage(getFileName());
        String classPackage = (String) nameValuePair.getValue();
        // This is stored in the field because writeCommonSource later searches the source for this
        // exact name and renames it.
        className = nameValuePair.getName();
        String source;
        String template = templateSource;
        if (template == null) {
            template = getSourceTemplate(templateName);
        }
        source = StringUtil.replace(template, PACKAGE, getPackageName(classPackage));
        source = StringUtil.replace(source, IMPORTS, BEGIN_IMPORT_CODE + '\n'
                + IMPORTS + END_IMPORT_CODE);
        source = StringUtil.replace(source, IMPORTS, getImports());
        source = StringUtil.replace(source, CLASS_NAME, className);
        source = StringUtil.replace(source, MEMBERS, members.toString());
        // Members and methods are inserted before <extends>, <time> and <profiles> are replaced,
        // so those tags inside method text are replaced as well.
        source = StringUtil.replace(source, METHODS, methods.toString());
        source = StringUtil.replace(source, EXTENDS, extendsClass);
        source = StringUtil.replace(source, TIME, dateFormat.format(new Date()));

        if (webApp.isProfiled()) {
            String profileData;
            // By default (property false) the verbose profile data is written. With the property
            // set, only the profile name is written.
            if (profileNameOnlyComments) {
                profileData = webApp.getRegenSettings().getProfileData()
                        .getName();
            } else {
                profileData = webApp.getRegenSettings().getProfileData()
                        .getVerboseProfileData();
            }
            source = StringUtil.replace(source, PROFILES, profileData);
        } else {
            source = StringUtil.replace(source, PROFILES, Messages.getString("MethodsGeneratorBase.0")); //$NON-NLS-1$
        }

        //replace matcher character \r with space
        return source.replace('\r', ' ');
    }

    /**
     * Write source to java file.
     * 
     * @param source
     * @param forceWrite
     * @throws MethodGeneratorException
     */
    public void writeSource(String source, boolean forceWrite) {
        try {
            // Unprofiled models always write to the file named from the unique key. Profiled
            // models try to share one common file named from the model.
            if (!webApp.isProfiled()) {
                File file = getSourceFile();
                writeSource(file, source, forceWrite, null);
            } else {
                File commonFile = getSourceFile(getCommonFileName());
                if (commonFile.exists()) {
                    // An existing common file that matches is reused without writing. forceWrite
                    // skips the comparison.
                    if (!forceWrite && doesSourceMatch(commonFile, source)) {
                        useCommonClass = true;
                    } else {
                        long commonLastModified = commonFile.lastModified();
                        long webAppLastModified = webApp.getLastModified();
                        // A model changed after the common file was written replaces the common
                        // file. Otherwise this profile gets its own file.
                        if (webAppLastModified > commonLastModified) {
                            writeCommonSource(source);
                        } else {
                            File file = getSourceFile();
                            writeSource(file, source, forceWrite, null);
                        }
                    }
                } else {
                    writeCommonSource(source);
                }
            }
        } catch (IOException ex) {
            // IOException is rethrown unchecked, because this method declares no checked
            // exceptions.
            throw new MethodGeneratorException(ex);
        }
    }

    private void writeCommonSource(String source) throws IOException {
        // This must be set first. getSourceFile and getFileName then resolve to the model-based
        // name instead of the unique key.
        useCommonClass = true;
        File file = getSourceFile();
        NameValuePair nameValuePair = getClassAndPackage(getFileName());
        String oldClassName = native2ASCII(this.className);
        String newClassName = native2ASCII(nameValuePair.getName());
        // The source was generated under the unique-key class name. Every occurrence of that name
        // is replaced by the common name, and both names are escaped the same way as the source.
        source = StringUtil.replace(source, oldClassName, newClassName);
        writeSource(file, source, true, null);
    }

    /**
     * Compare <code>sourceFile</code> with <code>newSource</code> to see if
     * they're the same
     * 
     * @param sourceFile
     * @param newSource
     * @return
     * @throws IOException
     */
    protected boolean doesSourceMatch(File sourceFile, String newSource)
            throws IOException {
        // A missing file never matches.
        boolean matches = false;
        if (!sourceFile.exists())
            return matches;

        String originalSource = readTextFile(sourceFile);
        matches = doesSourceMatch(newSource, originalSource);
        
        // Bodies, then import regions, then extends clauses must all agree. The first difference
        // stops the checks.
        if (matches) {
	        // compare imports
	        matches = compareRegion(newSource, originalSource, BEGIN_IMPORT_CODE,
	                END_IMPORT_CODE);
	        if (matches) {
	            String newExtends = getExtendsClause(newSource);
	            String originalExtends = getExtendsClause(originalSource);
	            // A null clause in the new source counts as different.
	            matches = (newExtends != null && newExtends.equals(originalExtends));
	        }
        }
        return matches;
    }

    /**
     * Compare regions between <code>beginTag</code> and <code>endTag</code>
     * in source1 and source2
     * 
     * @param source1
     * @param source2
     * @param beginTag
     * @param endTag
     * @return
     */
    protected boolean compareRegion(String source1, String source2,
            String beginTag, String endTag) {
        // This is false when either source lacks the begin tag. The compared region runs from the
        // begin tag up to, but not including, the end tag, and the lengths must be equal.
        boolean matches = false;
        int begin1 = source1.indexOf(beginTag);
        int begin2 = source2.indexOf(beginTag);
        if (begin1 != -1 && begin2 != -1) {
            int end1 = source1.indexOf(endTag, begin1);
            int end2 = source2.indexOf(endTag, begin2);
            int length1 = end1 - begin1;
            int length2 = end2 - begin2;
            if (length1 == length2)
                matches = source1.regionMatches(begin1, source2, begin2, length1);
        }
        return matches;
    }

    protected String getExtendsClause(String source) {
        String extendsClause = null;
        int begin = source.indexOf(BEGIN_CLASS_DECLARATION);
        if (begin != -1) {
            int end = source.indexOf(END_CLASS_DECLARATION, begin);
            if (end != -1) {
                // For example, "public class _Foo extends Bar {" gives "_Foo extends Bar ", then
                // "_Foo extends Bar", then "extends Bar". Without an extends clause no space
                // remains, and the class name itself is returned.
                extendsClause = source
                        .substring(begin + BEGIN_CLASS_DECLARATION.length() + 1, end);
                extendsClause = extendsClause.trim();
                extendsClause = extendsClause.substring(extendsClause.indexOf(' ') + 1);
            }
        }
        return extendsClause;
    }

    protected File getSourceFile() {
        return getSourceFile(getFileName());
    }

    protected File getSourceFile(String modelName) {
        NameValuePair nameValuePair = getClassAndPackage(modelName);
        String classPackage = (String) nameValuePair.getValue();
        File dir;
        // For example, package "genjava.a.b" gives the directory sourceDirectory/genjava/a/b.
        if (classPackage != null && classPackage.length() > 0) {
            // create dir for package
            dir = new File(sourceDirectory + File.separator
                    + classPackage.replace('.', File.separatorChar));
        } else {
            dir = new File(sourceDirectory);
        }
        return new File(dir, nameValuePair.getName() + outputFileExtension);
    }

    /**
     * Reads the specified template file and returns its contents. The first
     * time, this reads the file and remembers it. If it can't read the file,
     * then it throws an exception. After that, it just returns the saved
     * contents.
     * 
     * Before saving, it collects the default imports listed between the import
     * tags and removes them from the template.
     * 
     * @param templateName
     * @return a String containing the contents of the template file.
     * 
     * @throws MethodGeneratorException
     */
    protected synchronized String getSourceTemplate(String templateName) {
        // The template is read once and cached in a static field. Later calls, from any instance,
        // return the cached text.
        if (templateSource == null) {
            try {
                String template = readTextFile(new File(templateName));
                //Find the imports section delimited with "<imports>..</imports>"
                int beginImports = template.indexOf(IMPORTS);
                int endImports = template.indexOf(IMPORTS_END);
                if (beginImports != -1 && endImports != -1) { // Found them
                    String importsSection = template.substring(beginImports
                            + IMPORTS.length(), endImports);
                    // Spaces, semicolons and newlines split the section, and the "import" keywords
                    // are dropped. For example, "import java.util.*;\nimport a.B;" gives
                    // "java.util.*" and "a.B".
                    StringTokenizer tokenizer = new StringTokenizer(importsSection,
                            " ;\n", false); //$NON-NLS-1$
                    defaultImports = new ArrayList(tokenizer.countTokens());
                    while (tokenizer.hasMoreElements()) {
                        String token = (String) tokenizer.nextElement();
                        if (!token.equals("import")) { //$NON-NLS-1$
                            defaultImports.add(token.trim());
                        }
                    }

                    // Remove the imports stuff from template
                    templateSource = StringUtil
                            .strcat(template
                                    .substring(0, beginImports + IMPORTS.length()),
                                    template.substring(endImports
                                            + IMPORTS_END.length()));
                } else {
                    //No imports ever specified. Just use the template as it is
                    templateSource = template;
                }
            } catch (IOException ex) {
                throw new MethodGeneratorException(ex);
            }
        }
        return templateSource;
    }

    protected NameValuePair getClassAndPackage(String modelName) {
        String modelPath = null;
        String className = modelName;
        char slash = '/';
        // '/' is tried first. Backslash is used only when the name has no '/'.
        int index = modelName.lastIndexOf(slash);
        if (index == -1) {
            slash = '\\';
            index = modelName.lastIndexOf(slash);
        }
        if (index != -1) {
            modelPath = modelName.substring(0, index);
            modelPath = modelPath.replace(slash, '.');
            className = modelName.substring(index + 1);
        }
        String name;
        if (modelPath != null) {
            name = packagePrefix + '.' + modelPath;
        } else {
            name = packagePrefix;
        }
        // Name holds the class and value holds the package. For example, "a/b/model" gives
        // "_model" in "genjava.a.b", and "model" gives "_model" in "genjava". The underscore is
        // always added.
        className = '_' + className;
        return new SimpleNameValuePair(className, name);
    }

    protected String getPackageName(String packageName) {
        // This version ignores its argument, so the <package> tag is replaced by nothing.
        return "";
    }

    /**
     * Generate method source from an action list
     * 
     * @param actionList
     */
    protected void addActionList(ActionList actionList) {
        Method method = new MethodImpl(actionList.getName());

        String actionReturnType = actionList.getReturnType();
        // Action lists with no return type or "void" still get an Object return type, through the
        // two-argument overload.
        if (!StringUtil.isEmpty(actionReturnType)
                && !VOID_RETURN_TYPE.equals(actionReturnType)) {
            createActionListMethod(actionList, method, actionReturnType);
        } else {
            createActionListMethod(actionList, method);
        }
        addMethodHeaderComments("ActionList", method);
        addMethodBody(method);
        // Imports are collected after the body is built, because building the body may add the
        // Logger import.
        Iterator actionImports = method.getImports();
        while (actionImports.hasNext()) {
            addImport((String) actionImports.next());
        }
    }

    /**
     * Return name of the methods source file, based on the model name when the
     * common class is used and on the unique key otherwise.
     * 
     * @return
     */
    protected String getFileName() {
        if (useCommonClass) {
            // Dots become underscores, so the name can be used as a file and class name.
            return webApp.getModelName().replace('.', '_');
        } else {
            return webApp.getUniqueKey().replace('.', '_');
        }
    }

    protected String getCommonFileName() {
        return webApp.getModelName().replace('.', '_');
    }

    protected synchronized void setStaticProperties(String setCompiler) {
        //must get cluster unique dir path
        sourceDirectory = ClusterUtils
                .getClusterUniquePath(BSConfig.getProperty(SOURCE_DIR_PROPERTY));
        targetDirectory = ClusterUtils
                .getClusterUniquePath(BSConfig.getProperty(TARGET_DIR_PROPERTY));
        templateName = BSConfig.getProperty(SOURCE_TEMPLATE_PROPERTY);
        if (!StringUtil.isEmpty(targetDirectory)) {
            File target = new File(targetDirectory);
            if (!target.exists()) {
                target.mkdirs();
            }
        }
    }

    protected void updateServerStats() {
        ServerStats.logEvent(ServerStats.STAT_WebAppMethodClassWritten);
    }

    /**
     * Combine list of imports and return them as source.
     * 
     * @return
     */
    protected String getImports() {
        StringBuffer names = new StringBuffer();

        // Imports are sorted case-insensitively, so the import region is stable across runs and
        // compareRegion can match it.
        Collections.sort(imports, new CaseInsensitiveStringComparator());
        Iterator iterator = imports.iterator();

        while (iterator.hasNext()) {
            String name = (String) iterator.next();
            names.append("import ");
            names.append(name);
            names.append(";\n");
        }
        return names.toString();
    }

    /**
     * This method creates the method code for action lists. It is required as
     * reflection can not be used because the method source code does not exist
     * during the generation phase.
     * 
     * @param actionList ActionList obejct.
     * @param method The method object that represents this actionlist.
     */
    public static void createActionListMethod(ActionList actionList,
            Method method) {
        createActionListMethod(actionList, method, "Object");
    }

    /**
     * A null return type is treated as "Object". A "void" type gets no trailing return.
     */
    public static void createActionListMethod(ActionList actionList,
            Method method, String explicitReturnType) {
        boolean processedPage = false;
        StringBuffer methodBody = new StringBuffer();

        if (explicitReturnType == null)
            explicitReturnType = "Object";
        method.setReturnType(explicitReturnType);

        methodBody.append("{\n");
        methodBody.append("    Object returnValue = null;\n");
        // Logging is set up only when the list's "SystemOut.Action" property is exactly "true".
        if (usesSystemOut(actionList)) {
            method.addImport("org.apache.log4j.Logger");
            methodBody
                    .append("    Logger logger = Logger.getLogger(\"valvatia.system.out\");\n");
            methodBody
                    .append("    boolean loggingIsEnabled = (logger != null) ? logger.isInfoEnabled() : false;\n");
        }

        Iterator actions = actionList.getActions();
        int lineCount = 0;
        while (actions.hasNext()) {
            ActionListAction action = (ActionListAction) actions.next();
            lineCount++;
            String originalText = action.getOriginalText();
            methodBody.append("\n    // Line "); // Line number in virtual methods file
            methodBody.append(lineCount);
            methodBody.append(": ");
            // Original text that already starts with "//" is left out and only the line label is
            // written.
            if (originalText != null && !originalText.startsWith("//")) {
                methodBody.append(originalText); // Get the text from the original
                // action
            }
            methodBody.append("\n");
            
            String actionType = action.getActionType();

            // "Method" is matched as a prefix; the other types must match exactly. Unknown types
            // fall through to processAction.
            if (actionType.equals("Page")) {
                processedPage = true;
                String pageName = action.getActionName();
                methodBody.append("    webAppAccess.processPage(\"" + pageName
                        + "\");\n");
            } else if (actionType.startsWith("Method")) {
                String methodName = action.getActionName();
                methodBody.append("    returnValue = webAppAccess.callMethod(\""
                        + methodName + "\", new Object[] { ");
                String separator = "";
                Iterator args = action.getArgumentSources();
                while (args.hasNext()) {
                    String argSource = (String) args.next();
                    methodBody.append(separator);
                    methodBody.append(argSource);
                    separator = ", ";
                }
                methodBody.append(" });\n");
            } else if (actionType.equals("ActionList")) {
                String actionListName = action.getActionName();
                methodBody.append("    returnValue = webAppAccess.callMethod(\""
                        + actionListName + "\");\n");
            } else if (actionType.equals("Assignment")) {
                String targetName = action.getActionName();
                Iterator args = action.getArgumentSources();
                // An assignment with no arguments generates only its line comment.
                if (args.hasNext()) {
                    String argSource = (String) args.next();
                    // With one argument, the value is assigned directly. With more, the first
                    // names the method to call and the rest are its arguments.
                    if (!args.hasNext()) {
                        // This is assignments like "a = x;"
                        methodBody.append("    webAppAccess.getVariables().getVariable(\""
                                                  + targetName
                                                          + "\").setValue(" + argSource + ");\n");
                    } else {
                        // This is assignments like "a = b.c();". In this case the line
                        // contains one more argument than it should - containing the method
                        // name to call.
                        methodBody.append("    webAppAccess.getVariables().getVariable(\""
                                                  + targetName
                                                          + "\").setValue(");
                        methodBody.append(formatMethodCall(argSource, args));
                        methodBody.append(");\n");
                    }
                }
            } else if (actionType.equals("Return")) {
                String returnType = method.getReturnType();
                if (returnType != null && !returnType.equals(VOID_RETURN_TYPE)) {
                    Iterator args = action.getArgumentSources();
                    if (args.hasNext()) {
                        String argSource = (String) args.next();
                        if (!args.hasNext()) {
                            // This is a return like "return x;"
                            methodBody.append("    returnValue = " + argSource + ";\n");
                        } else {
                            // This is a return like "return x.y()", where we are returning
                            // the result of a method call. In this case, the first argument
                            // contains the name of the method.
                            methodBody.append("    returnValue = ");
                            methodBody.append(formatMethodCall(argSource, args));
                            methodBody.append(";\n");
                        }
                        methodBody.append(UNREACHABLE_CODE_GUARD + "       return (" + returnType + ")returnValue;\n");
                    } else {
                        // A return without arguments in a non-void method returns null.
                        methodBody.append(UNREACHABLE_CODE_GUARD + "       return null;\n");
                    }
                } else {
                    // The method is void, so generate a plain "return;" statement.
                    methodBody.append(UNREACHABLE_CODE_GUARD + "       return;\n");
                }
            } else if (actionType.equals("Code")) {
                Iterator args = action.getArgumentSources();
                // Only the first argument is written, as raw code. Any others are ignored.
                if (args.hasNext()) {
                    String argSource = (String) args.next();
                    methodBody.append("    " + argSource + "\n");
                }
            } else {
                String actionName = action.getActionName();
                methodBody.append("    returnValue = webAppAccess.processAction(\""
                        + actionName + "\");\n");
            }
        }
        String returnType = method.getReturnType();
        if (returnType != null && !returnType.equals(VOID_RETURN_TYPE)) {
            // Once any page has been processed, the method returns null instead of the last
            // returnValue.
            if (processedPage) {
                methodBody.append("    return null;\n");
            } else {
                methodBody.append("    return (" + returnType
                        + ")returnValue;\n");
            }
        }
        methodBody.append("}\n");
        String bodyStr = methodBody.toString();
        method.setBody(bodyStr);
        
        // Is there supposed to be a String parameter that receives the method body?
        if (actionList instanceof WebAppObjectBase) {
        WebAppObjectBase waob = (WebAppObjectBase)actionList;
        BuilderCall bc = waob.getBuilderCall();
        if (bc != null) {
        BuilderInputs builderInputs = bc.getBuilderInputs();
        String saveTo = builderInputs.getString(
            METHODS_GENERATOR_BASE_SAVE_BODY_TO, null);
        if (saveTo != null && saveTo.length() != 0) {
        builderInputs.setString(saveTo, bodyStr);
        }
        }
        }
    }

    /**
     * Formats a line of code that calls a method. This exists as a separate
     * method because lines of code that assign to variables and return values
     * both have method calls in them.
     * 
     * @param methodName The name of the method to call.
     * @param args Iterator giving the arguments to the method.
     * @return The method call, which can be inserted in the method code we generate.
     */
    public static String formatMethodCall(String methodName, Iterator args) {
        StringBuffer methodCall = new StringBuffer();
        // The last character, the closing paren, is dropped so arguments can be appended. For
        // example, webAppAccess.callMethod("m") with argument x becomes
        // webAppAccess.callMethod("m", new Object[] { x }).
        if (methodName.startsWith("webAppAccess.callMethod(")) {
            // This is WebApp method call that doesn't take any arguments. The argument
            // is everything up to the close paren.
            methodCall.append(methodName.substring(0, methodName.length() - 1));
        } else {
            methodCall.append("webAppAccess.callMethod(\"");
            methodCall.append(methodName);
            methodCall.append("\"");
        }
        
        // A null or empty iterator gives a call with no argument array, for example
        // webAppAccess.callMethod("m").
        if (args != null && args.hasNext()) {
            methodCall.append(", new Object[] { ");
            String separator = "";
            while (args.hasNext()) {
                String argSource = (String) args.next();
                methodCall.append(separator);
                methodCall.append(argSource);
                separator = ", ";
            }
            methodCall.append(" }");
        }
        methodCall.append(")");
        return methodCall.toString();
    }

    public static void getDefaultMethodImports(List imports) {
        if (defaultImports != null) {
            // These are appended to the caller's list without any duplicate check.
            imports.addAll(defaultImports);
        } else {
            imports.add("com.valvatia.util.IExemplar");
            imports.add("com.valvatia.util.IXml");
            imports.add("com.valvatia.util.XmlUtil");
            imports.add("com.valvatia.util.XmlTreeWalker");
            imports.add("com.valvatia.util.SystemProperties");
            imports.add("com.valvatia.util.SystemTrace");
            imports.add("com.valvatia.webapp.*");
            imports.add("com.valvatia.webapp.util.*");
            imports.add("com.valvatia.webapp.WebAppAccess");
            imports.add("com.valvatia.util.cache.CacheManager");

            imports.add("javax.servlet.http.*");
            imports.add("java.util.*");
        }
    }

    protected static String native2ASCII(String s) throws IOException {
        // This uses the same escaping as generateSource, so names searched for in the escaped
        // source still match.
        StringWriter sw = new StringWriter();
        UnicodeEscapingWriter writer = new UnicodeEscapingWriter(sw);
        writer.write(s);

        return sw.toString();
    }

    protected static boolean usesSystemOut(ActionList actionList) {
        // This is false for a null list.
        return actionList != null
                && "true".equals(actionList.getProperty("SystemOut.Action"));
    }

}
