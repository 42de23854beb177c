package com.valvatia.webapp.structures;

import com.valvatia.util.IXml;
import com.valvatia.webapp.Method;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * method information
 *
 */
public class MethodImpl extends WebAppObjectBase
    implements Method {

    private static final String IXML_SHORT_CLASSNAME = "IXml";
    public static final String IXML_CLASSNAME = "com.valvatia.util.IXml";
    public static final String VOID_RETURN_TYPE = "void";
    private static final String IMPORT_PREFIX = "import ";

    /**
     * Every line written by addLine and write ends in CR LF, whatever the platform.
     */
    public static final String NL = "\r\n";

    // arguments will be null unless one is added
    private ArrayList arguments = null;

    // to avoid null processing of types,
    // this type defaults to the void class
    // and is changed when needed.
    private String returnType = VOID_RETURN_TYPE;
    private String schemaPath = null;

    private HashSet importList = new HashSet();

    // save comment for method
    private String comment = null;

    // the modifier (public private none)
    private String modifier = null;

    // declared exceptions
    private List throwsList = null;
    
    // the method body (null unless explicitly set)
    private StringBuffer body = null;

    // change the write behavior if parent is interface = true
    private boolean interfaceMethod = false;

    // whether this class has been genenerated by a writer
    // as opposed to an existing java file
    private boolean generated = false;

    /*****************************************************************************/
    /* Constructor
    /*****************************************************************************/

    /*****************************************************************************/
    /**
     * to maintain compatibility with java reflections API methods provide name
     * without the package or return type, or arguments, or exceptions
    /*****************************************************************************/
    public MethodImpl(String name) {
        super(name);
    }

    /*****************************************************************************/
    /* Arguments
    /*****************************************************************************/
    
    /*****************************************************************************/
    /**
     * get iterator of ArgumentInfo objects describing the arguments prefer this
     * interface so we can swap implementation
     *
     * return empty list if no arguments
    /*****************************************************************************/
    public java.util.Iterator getArguments() {
        if(arguments == null) {
            return Collections.EMPTY_LIST.iterator();
        }
        return arguments.iterator();
    }

    /*****************************************************************************/
    /* Return type
    /*****************************************************************************/
    
    /*****************************************************************************/
    /**
     * may be null or blank in which case set to void
     * 
     * @param type the return type
    /*****************************************************************************/
    public void setReturnType(String type) {
        // Together with the "void" default, this keeps returnType from ever being null.
        if(type == null || type.trim().length() == 0)
            type = VOID_RETURN_TYPE;
        this.returnType = type;
    }

    /*****************************************************************************/
    /**
     * will not return null
    /*****************************************************************************/
    public String getReturnType() {
        return returnType;
    }

    /*****************************************************************************/
    /**
     * @see com.valvatia.webapp.Method#getSchemaPath()
    /*****************************************************************************/
    public final String getSchemaPath() {
        // The path is only reported while the return type is IXml, in short or full name. The
        // stored value is kept, so switching the type back to IXml brings it back.
        if (isIXml(returnType))
            return schemaPath;
        else
            return null;
    }

    /*****************************************************************************/
    /**
     * @see com.valvatia.webapp.Method#setSchemaPath(String schemaPath)
    /*****************************************************************************/
    public final void setSchemaPath(String schemaPath) {
        // A path with no '/' is stored as null. For example "Data" becomes null, while "Data/Row"
        // is kept.
        if (schemaPath != null && schemaPath.indexOf('/') == -1)
            schemaPath = null;
        this.schemaPath = schemaPath;
    }

    /*****************************************************************************/
    /* Imports
    /*****************************************************************************/
    
    /*****************************************************************************/
    /**
     * will convert to canonical form automatically
    /*****************************************************************************/
    public void addImport(String importName) {
        // The set keeps one entry per canonical name, so "import java.util.List;" and
        // "java.util.List" end up as one. Iteration order is not defined.
        importList.add(getCanonicalImportFormat(importName));
    }

    /*****************************************************************************/
    /**
     * get iterator of Strings representing required imports
     */
    /*****************************************************************************/
    public java.util.Iterator getImports() {
        return importList.iterator();
    }

    /*****************************************************************************/
    /**
     * Get the access modifier ("public", "private", etc) for this method
     */
    /*****************************************************************************/
    public String getModifier() {
        return modifier;
    }

    /*****************************************************************************/
    /**
     * Set the access modifier ("public", "private", etc) for this method
     *
     * @param modifier the modifier
     */
    /*****************************************************************************/
    public void setModifier(String modifier) {
        this.modifier = modifier;
    }

    /*****************************************************************************/
    /**
     * get the body of the method, if any
     */
    /*****************************************************************************/
    public String getBody() {
        if(body == null) {
            return "";
        }
        return body.toString();
    }

    /*****************************************************************************/
    /**
     * set body of this method
     * body will be inserted as is inside the method with
     * curly-braces added by writer if it doesn't start with one
     */
    /*****************************************************************************/
    public void setBody(String body) {
        if(body == null) {
            this.body = null;
            return;
        }
        // Whether or not a body already exists, the result is exactly the given text. Lines added
        // earlier with addLine are discarded.
        if(this.body == null) {
            this.body = new StringBuffer();
        }
        if(this.body.length() > 0) {
            this.body = new StringBuffer(body);
        }
        else {
            this.body.append(body);
        }
    }

    /*****************************************************************************/
    /**
     * add a formatted line to the body
     */
    /*****************************************************************************/
    public void addLine(String line) {
        if(body == null) {
            body = new StringBuffer();
        }
        // Lines get a fixed two-level indent, whatever indent write is later given.
        body.append(ClassInfoImpl.getIndentString(2));
        body.append(line);
        body.append(NL);
    }

    /*****************************************************************************/
    /* Arguments
    /*****************************************************************************/
    
    /*****************************************************************************/
    /**
     * add a new argument
    /*****************************************************************************/
    public void addArgument(String name, String type) {
        ArgumentInfo argumentInfo = new ArgumentInfo(name, type);
        if(arguments == null) {
            arguments = new ArrayList();
        }
        arguments.add(argumentInfo);
    }

    /*****************************************************************************/
    /**
     * add a possible Exception
    /*****************************************************************************/
    public void addThrows(String name) {
        if(throwsList == null) {
            throwsList = new ArrayList();
        }
        // Order is kept and duplicates are not removed.
        throwsList.add(name);
    }

    /*****************************************************************************/
    /**
     * return iterator over Strings naming Exceptions thrown
    /*****************************************************************************/
    public java.util.Iterator getThrows() {
        if(throwsList == null) {
            return Collections.EMPTY_LIST.iterator();
        }
        return throwsList.iterator();
    }
    

    /*****************************************************************************/
    /**
     * get the saved comment for this method if any
     */
    /*****************************************************************************/
    public String getComment() {
        return comment;
    }
    
    /*****************************************************************************/
    /**
     * set a saved comment for this method
     */
    /*****************************************************************************/
    public void setComment(String comment) {
        this.comment = comment;
    }

    /*****************************************************************************/
    /**
     * if this a method in an interface?
     */
    /*****************************************************************************/
    public boolean isInterface() {
        return interfaceMethod;
    }

    /*****************************************************************************/
    /**
     * change the output format of this method depending on whether
     * it's parent class is an Interface
     */
    /*****************************************************************************/
    public void setInterface(boolean isInterface) {
        this.interfaceMethod = isInterface;
    }

    /*****************************************************************************/
    /**
     * Was this written explicitly, or generated by the system (not in original source)
    /*****************************************************************************/
    
    public boolean isGenerated() {
       return generated;
    }

    /*****************************************************************************/
    /**
     * see isGenerated()
    /*****************************************************************************/
    public void setGenerated(boolean generated) {
        this.generated = generated;
    }

    /*****************************************************************************/
    /**
     * write / print the Method to an output stream of some sort
     * @param writer to write to
     * @param indent initial indent for entire class
     */
    /*****************************************************************************/
    
    public void write(Writer writer, int indent) throws IOException {
        // java doc comment goes first.
        if(comment != null) {
            writer.write(ClassInfoImpl.getIndentString(indent));
            // Only the first comment line gets the indent, and later lines are written as stored.
            writer.write(comment.trim()); // no trim indent
            writer.write(NL);
        }

        // indent again for method declaration
        writer.write(ClassInfoImpl.getIndentString(indent));
        if(modifier != null) {
            writer.write(modifier);
            writer.write(" ");
        }

        // unless we're in a constructor, this is a required return type
        if(returnType != null) {
            writer.write(returnType);
            writer.write(" ");
        }

        // method name
        writer.write(name);
        writer.write("(");

        // arguments
        Iterator iterator = getArguments();
        while(iterator.hasNext()) {
            ArgumentInfo argumentInfo = (ArgumentInfo) iterator.next();
            writer.write(argumentInfo.getType());
            writer.write(" ");
            writer.write(argumentInfo.getName());
            // The separator is written only between items, so the last one has no trailing comma.
            // The throws list below follows the same rule.
            if(iterator.hasNext()) {
                writer.write(", ");
            }
        }
        writer.write(")");
        
        // exception list
        iterator = getThrows();
        if(iterator.hasNext()) {
            writer.write(" throws ");
        }
        
        while(iterator.hasNext()) {
            String name = (String) iterator.next();
            writer.write(name);
            if(iterator.hasNext()) {
                writer.write(", ");
            }
        }

        // method body
        if(isInterface()) {
            // Interface methods end with a semicolon and never write a body.
            writer.write(";");
            writer.write(NL);
        }
        else {
            // write body beginning at indent
            writer.write(NL);
            
            // a body with a trailing CR LF would leave an extra blank
            // line, so trim it.
            //
            // notice, too, that we don't indent inside the body
            String data = getBody().trim();

            // add braces if the body doesn't have them
            boolean needBraces = !data.startsWith("{");
            writer.write(ClassInfoImpl.getIndentString(indent));
            if (needBraces) {
                writer.write("{");
                writer.write(NL);
                writer.write(ClassInfoImpl.getIndentString(indent+1));
            }
            writer.write(data);
            writer.write(NL);
            if (needBraces) {
                // indent before closing brace to line up with opening one.
                writer.write(ClassInfoImpl.getIndentString(indent));
                writer.write("}");
                writer.write(NL);
            }
        }
    }

    /*****************************************************************************/
    /* Misc
    /*****************************************************************************/
    
    /*****************************************************************************/
    /**
     * return the method as a string,
     * generally for debugging.
     */
    /*****************************************************************************/
    public String toString() {
        StringWriter writer = new StringWriter();
        try {
            write(writer, 0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return writer.toString();
    }

    /*****************************************************************************/
    /**
     * coerce into form
     * 'package.name'
     *
     * remove leading import and trailing semicolon
     */
    /*****************************************************************************/
    public static String getCanonicalImportFormat(String importName) {
        if(importName == null) return null;
        // For example " import java.util.List; " becomes "java.util.List". Null stays null and an
        // empty string stays empty. Trimming first means text always follows the prefix, so start
        // never passes end.
        importName = importName.trim();

        int start = 0;
        int end = importName.length();

        // strip leading import statement
        if(importName.startsWith(IMPORT_PREFIX)) {
            start = IMPORT_PREFIX.length();
        }

        // coerce end
        if(end > 0 && importName.charAt(importName.length() - 1) == ';') {
            // Only one trailing semicolon is removed.
            end--;
        }

        return importName.substring(start, end).trim();
    }

    /*****************************************************************************/
    /**
     * create IXml representation of this method
     */
    /*****************************************************************************/
    public IXml getXML() {
        // use base class for name and comments
        IXml xml = getBaseXML("Method");

        // write body and return type
        xml.addChildWithText("Body", getBody());
        xml.addChildWithText("ReturnType", getReturnType());
        // The Imports element is always added, even when there are no imports.
        IXml imports = xml.addChildElement("Imports");

        // write imports if any
        for (Iterator i = getImports(); i.hasNext();) {
            imports.addChildWithText("Import", (String) i.next());
        }

        return xml;
    }

    public static boolean isIXml(String returnType) {
        if (returnType == null)
            return false;

        // Exact, case-sensitive match, so forms such as "IXml[]" do not count.
        boolean isXml = returnType.equals(IXML_SHORT_CLASSNAME)
            || returnType.equals(IXML_CLASSNAME);
        return isXml;
    }

}
