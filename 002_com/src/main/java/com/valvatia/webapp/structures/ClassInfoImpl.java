package com.valvatia.webapp.structures;

import com.valvatia.generation.DomainObject;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.ClassInfo;
import com.valvatia.webapp.ClassItem;
import com.valvatia.webapp.Initializer;
import com.valvatia.webapp.Member;
import com.valvatia.webapp.Method;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Represents a Java class
 * 
 */
public class ClassInfoImpl extends WebAppObjectSelfDomainObject implements ClassInfo, DomainObject
{
    /**
     * Marker lines that enclose every item flagged as generated when a section is written; see
     * writeClassItems.
     */
    protected static final String GENERATED_BEGIN = "/*##GENERATED_BEGIN*/";
    protected static final String GENERATED_END = "/*##GENERATED_END*/";
    
    /**
     * NL.
     */
    public static final String NL = "\r\n";
    
    /**
     * A null or empty extendsName writes no extends clause.
     */
    private String extendsName = null; 
    /**
     * A null or empty modifier writes the class header with no leading modifier.
     */
    private String modifier = "public";  // NON-NLS
    private String className = null;
    /**
     * Derived by setClassName and used as the name in the class header, so setClassName must be
     * called before writing.
     */
    private String localClassName = null;
    /**
     * Stays null when the class name has no dot; the package line is then left out.
     */
    private String packageName = null;
    private List implementsList = new ArrayList();
    private List members = new ArrayList();
    /**
     * Written sorted through asSortedList, while getMethods and getAllMethods iterate without
     * asSortedList.
     */
    private WebAppObjectList methods = new WebAppObjectList();
    private List imports = new ArrayList();
    private List initializers = new ArrayList();
    private WebAppObjectList innerClasses = new WebAppObjectList();
    private int classType = 0;
    private String comment = null;
    private String description = null;
    /**
     * Inner classes write no description, package line or imports, and processImports skips them.
     */
    private boolean innerClass = false;
    private boolean interfaceClass = false;

    /**
     * One indent level is four spaces.
     */
    private static final String indentString = "    ";
    private boolean generated = false;

    /**
     * Describes the static initializer for a class
     *
     */
    public static class InitializerImpl implements Initializer
    {
        private String comment = null;
        private StringBuffer body = new StringBuffer();
        private boolean generated = false;

        /**
          * Creates a new initializer.
          */
        public InitializerImpl()
        {
            super();
        }

        /* (non-Javadoc)
         * @see com.valvatia.webapp.Initializer#getBody()
         */
        public String getBody()
        {
            return body.toString();
        }

        /* (non-Javadoc)
         * @see com.valvatia.webapp.Initializer#setBody(String)
         */
        public void setBody(String body)
        {
            // Replaces existing text; when the body is empty, appending has the same result.
            if (this.body.length() > 0)
                this.body = new StringBuffer(body);
            else
                this.body.append(body);
            
        }
        
        /* (non-Javadoc)
         * @see com.valvatia.webapp.Initializer#getModifier()
         */
        public String getModifier()
        {
            /**
             * Modifier ignored: Initializer is always static
             */
            return "static";
        }
        /* (non-Javadoc)
         * @see com.valvatia.webapp.Initializer#addLine(java.lang.String)
         */
        public void addLine(String line)
        {
            // Lines are indented two levels and end in CRLF, but write trims the whole body, so
            // the first line's indent and the last CRLF are dropped.
            body.append(getIndentString(2));
            body.append(line);
            body.append(NL);
        }
        /* (non-Javadoc)
         * @see com.valvatia.webapp.ClassItem#getComment()
         */
        public String getComment()
        {
            return comment;
        }
        /* (non-Javadoc)
         * @see com.valvatia.webapp.ClassItem#isGenerated()
         */
        public boolean isGenerated()
        {
            return this.generated;
        }

        /* (non-Javadoc)
         * @see com.valvatia.webapp.ClassItem#setComment(java.lang.String)
         */
        public void setComment(String comment)
        {
            this.comment = comment;
        }
        /* (non-Javadoc)
         * @see com.valvatia.webapp.ClassItem#setGenerated(boolean)
         */
        public void setGenerated(boolean param)
        {
            this.generated = param;
        }

        /**
         * Writes the initializer to the given writer
         * with indent of indent
         */
        public void write(Writer writer, int indent) throws IOException
        {
            if (comment != null)
            {
                writer.write(getIndentString(indent));
                writer.write(comment);
                writer.write(NL);
            }
            
            writer.write(getIndentString(indent));
            writer.write("static ");  // NON-NLS
            String data = body.toString().trim();
            // A body that already starts with a brace is written as given; any other body gets
            // braces around it.
            boolean needBraces = !data.startsWith("{");
            
            writer.write(getIndentString(indent));
            if (needBraces)
            {
                writer.write("{");  // NON-NLS
                writer.write(NL);
                writer.write(getIndentString(indent));
            }
            writer.write(data);
            writer.write(NL);
            if (needBraces)
            {
                writer.write(getIndentString(indent));
                writer.write("}");  // NON-NLS
            }
            writer.write(NL);
        }
        
        /**
         * Prints the initializer
         */
        public String toString()
        {
            // StringWriter does no I/O, so the catch is only there to satisfy the checked
            // exception of write.
            Writer writer = new StringWriter();
            try
            {
                write(writer, 0);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        
            return writer.toString();
        }
    }

    /**
     * Describes a member variable for a class
     *
     */
    public static class MemberImpl implements Member
    {
        private String comment = null;
        private String type = null;
        private String modifier = null;
        private List declarators = new ArrayList();
        private boolean generated = false;
        
        /**
         * Creates a member from the given name, type, modifier and default value
         * 
         * @param name the name of the member
         * @param type the type of the member
         * @param modifier the modifier of the member
         * @param defaultValue the default value fo the member
         */
        public MemberImpl(String name, String type, String modifier, String defaultValue)
        {
            super();
            
            this.type = type;
            this.modifier = modifier;
            // A null name adds no declarator, and getName then returns null until addDeclarator is
            // called.
            if (name != null)
                this.declarators.add(new VariableDeclarator(name, defaultValue));
        }

        /**
          * Creates a new member.
          */
        public MemberImpl(String type, String modifier)
        {
            super();
        
            this.type = type;
            this.modifier = modifier;
        }

        /* (non-Javadoc)
         * @see com.valvatia.webapp.Member#getType()
         */
        public String getType()
        {
            return type;
        }

        /* (non-Javadoc)
         * @see com.valvatia.webapp.Member#setType(java.lang.String)
         */
        public void setType(String type)
        {
            this.type = type;
        }

        /* (non-Javadoc)
         * @see com.valvatia.webapp.Member#getModifier()
         */
        public String getModifier()
        {
            return modifier;
        }

        /* (non-Javadoc)
         * @see com.valvatia.webapp.Member#setModifier(java.lang.String)
         */
        public void setModifier(String modifier)
        {
            this.modifier = modifier;
        }
        
        /* (non-Javadoc)
         * @see com.valvatia.webapp.Member#addDeclarator(java.lang.String, java.lang.String)
         */
        public void addDeclarator(String name, String defaultValue)
        {
            declarators.add(new VariableDeclarator(name, defaultValue));
        }

        /* (non-Javadoc)
         * @see com.valvatia.webapp.Member#getDeclarators()
         */
        public Iterator getDeclarators()
        {
            return declarators.iterator();
        }
        
        /*
         * @see com.valvatia.webapp.Member#getName
         */
        public String getName()
        {
            // The first declarator's name stands for the member; later declarators are ignored
            // here.
            String name = null;
            
            if (declarators.isEmpty())
                return name;
            VariableDeclarator vd = (VariableDeclarator) declarators.get(0);
            if (vd != null)
                name = vd.getName();
            
            return name;
        }

        /**
         * 
         * @see com.valvatia.webapp.ClassItem#getComment()
         */
        public String getComment()
        {
            return comment;
        }
        /**
         * @see com.valvatia.webapp.ClassItem#setComment(java.lang.String)
         */
        public void setComment(String comment)
        {
            this.comment = comment;
        }
        /**
         * 
         * @see com.valvatia.webapp.ClassItem#isGenerated()
         */
        public boolean isGenerated()
        {
            return generated;
        }
        /**
         * @see com.valvatia.webapp.ClassItem#setGenerated(boolean)
         */
        public void setGenerated(boolean param)
        {
            this.generated = param;
        }

        /**
         * Writes the member to the writer with indent of indent chars
         */
        public void write(Writer writer, int indent) throws IOException
        {
            if (comment != null)
            {
                writer.write(getIndentString(indent));
                writer.write(comment.trim());
                writer.write(NL);
            }
            
            /**
             * Writes all declarators defined for the member
             */
            writer.write(getIndentString(indent));
            writer.write(modifier);
            writer.write(" ");                      // NON-NLS
            writer.write(type);
            writer.write(" ");                      // NON-NLS
            // Each declarator is written as name or name = value, joined by commas, giving for
            // example "private int a = 1, b;" for one statement.
            Iterator iter = declarators.iterator();
            while (iter.hasNext())
            {
                VariableDeclarator vd = (VariableDeclarator) iter.next();
                writer.write(vd.getName());
                if (vd.getDefaultValue() != null)
                {
                    writer.write(" = ");                                // NON-NLS
                    writer.write(vd.getDefaultValue());
                }
                
                if (iter.hasNext())
                    writer.write(", ");             // NON-NLS
            }
            writer.write(";");                      // NON-NLS
            writer.write(NL);
        }
        
        /**
         * Prints out the member to a string
         */
        public String toString()
        {
            Writer writer = new StringWriter();
            try
            {
                write(writer, 0);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            
            return writer.toString();
        }
    }
    
    /**
     * A name, with an optional default value, representing a single
     * member variable being declared.
     *
     */
    public static class VariableDeclarator
    {
        private String name = null;
        private String defaultValue = null;
        
        public VariableDeclarator(String name, String defaultValue)
        {
            super();
        
            this.name = name;
            this.defaultValue = defaultValue;
        }
    
        /**
         * Returns the defaultValue.
         * @return String
         */
        public String getDefaultValue()
        {
            return defaultValue;
        }
    
        /**
         * Returns the name.
         * @return String
         */
        public String getName()
        {
            return name;
        }
    
        /**
         * Sets the defaultValue.
         * @param defaultValue The defaultValue to set
         */
        public void setDefaultValue(String defaultValue)
        {
            this.defaultValue = defaultValue;
        }
    
        /**
         * Sets the name.
         * @param name The name to set
         */
        public void setName(String name)
        {
            this.name = name;
        }
    
    }
    
    /**
      * Creates a new class info.
      * 
      * @param name the name of the class info
      */
    public ClassInfoImpl(String name)
    {
        super(name);
    }

    /**
     * Creates a new, unnamed class info.
     */
    public ClassInfoImpl()
    {
        super();
    }

    /*
     * @see com.valvatia.webapp.ClassInfo#addInnerClass(java.lang.String)
     */
    public ClassInfo addInnerClass(String name)
    {
        // Marks the new class as inner so it writes no package, imports or description, and its
        // imports are merged into this class by processImports.
        ClassInfoImpl info = new ClassInfoImpl(name);
        info.setClassName(name);
        info.innerClass = true;
        
        innerClasses.put(info);
        
        return info;
    }

    /*
     * @see com.valvatia.webapp.ClassInfo#getInnerClass(java.lang.String)
     */
    public ClassInfo getInnerClass(String name)
    {
        return (ClassInfo) innerClasses.get(name);
    }

    /*
     * @see com.valvatia.webapp.ClassInfo#getInnerClasses()
     */
    public Iterator getInnerClasses()
    {
        return innerClasses.iterator();
    }
    
    /*
     * @see com.valvatia.webapp.ClassInfo#addImport(java.lang.String)
     */
    public void addImport(String name)
    {
        // Duplicate imports are dropped; comparison is by string equality.
        if (!imports.contains(name))
            imports.add(name);
    }
    /*
     * @see com.valvatia.webapp.ClassInfo#getImports()
     */
    public Iterator getImports()
    {
        // Sorts the stored list in place, so each call also reorders the list itself.
        Collections.sort(imports);
        return imports.iterator();
    }
    /*
     * @see com.valvatia.webapp.ClassInfo#addMember(java.lang.String, java.lang.String, java.lang.String)
     */
    public Member addMember(String name, String type, String modifier)
    {
        Member info = new MemberImpl(name, type, modifier, null);
        members.add(info);
        return info;
    }

    public Member addMember(String name, String type, String modifier, String defaultValue)
    {
        Member info = new MemberImpl(name, type, modifier, defaultValue);
        members.add(info);
        return info;
    }

    /*
     * @see com.valvatia.webapp.ClassInfo#getMembers()
     */
    public Iterator getMembers()
    {
        return members.iterator();
    }

    /*
     * @see com.valvatia.webapp.ClassInfo#addMethod(java.lang.String)
     */
    public Method addMethod(String name)
    {
        // The method takes this class's interface flag at creation time; setInterface called later
        // does not update methods already added.
        Method method = new MethodImpl(name);
        methods.put(method);
        method.setInterface(this.isInterface());
        return method;
    }
    /*
     * @see com.valvatia.webapp.ClassInfo#getMethod(java.lang.String)
     */
    public Method getMethod(String methodName)
    {
        return (Method) methods.get(methodName);
    }
    /*
     * @see com.valvatia.webapp.ClassInfo#addConstructor(java.lang.String)
     */
    public Method addConstructor(String classReference)
    {
        // The constructor is stored as a method named after classReference, with its return type
        // cleared.
        Method method = addMethod(classReference);
        method.setReturnType(null);
        return method;
    }

    /*
     * @see com.valvatia.webapp.ClassInfo#getMethods()
     */
    public Iterator getMethods()
    {
        return methods.iterator();
    }
    
    /*
     * Returns the text of all methods concatenated.
     */
    protected String getAllMethods()
    {
        // Each method is appended through its toString, in iteration order, with no separator
        // added.
        StringBuffer classMethods = new StringBuffer();
        
        Iterator iter = methods.iterator();
        while (iter.hasNext())
        {
            Object item = iter.next();
            classMethods.append(item);
        }

        return classMethods.toString();
    }    

    public Initializer addInitializer()
    {
        Initializer initializer = new InitializerImpl();
        initializers.add(initializer);
        return initializer;
    }
    
    public Iterator getInitializers()
    {
        return initializers.iterator();
    }
    
    /*
     * @see com.valvatia.webapp.ClassInfo#getClassName()
     */
    public String getClassName()
    {
        return className;
    }

    /*
     * @see com.valvatia.webapp.ClassInfo#setClassName(java.lang.String)
     */
    public void setClassName(String className)
    {
        this.className = className;
        // For example "a.b.C" gives package "a.b" and local name "C"; with no dot the local name
        // is the whole string and packageName is left as it was.
        int index = className.lastIndexOf('.');
        if (index != -1)
        {
            packageName = className.substring(0, index);
            localClassName = className.substring(index + 1);
        }
        else
            localClassName = className;
    }

    /*
     * @see com.valvatia.webapp.ClassInfo#getExtends()
     */
    public String getExtends()
    {
        return extendsName;
    }

    /*
     * @see com.valvatia.webapp.ClassInfo#setExtends(java.lang.String)
     */
    public void setExtends(String extendsName)
    {
        this.extendsName = extendsName;
    }

    /*
     * @see com.valvatia.webapp.ClassInfo#getClassType()
     */
    public int getClassType()
    {
        return classType;
    }

    /*
     * @see com.valvatia.webapp.ClassInfo#setClassType(int)
     */
    public void setClassType(int classType)
    {
        this.classType = classType;
    }

    /*
     * @see com.valvatia.webapp.ClassInfo#getModifier()
     */
    public String getModifier()
    {
        return modifier;
    }

    /*
     * @see com.valvatia.webapp.ClassInfo#setModifier(java.lang.String)
     */
    public void setModifier(String modifier)
    {
        this.modifier = modifier;
    }

    /*
     * @see com.valvatia.webapp.ClassInfo#getImplements()
     */
    public Iterator getImplements()
    {
        return implementsList.iterator();
    }

    /*
     * @see com.valvatia.webapp.ClassInfo#addImplements(java.lang.String)
     */
    public void addImplements(String implementsName)
    {
        // Duplicate interface names are dropped, so each appears once in the implements clause.
        if (!implementsList.contains(implementsName))
            implementsList.add(implementsName);
    }
    /*
     * @see com.valvatia.webapp.ClassInfo#getPackage()
     */
    public String getPackage()
    {
        return packageName;
    }
    
    /*
     * @see com.valvatia.webapp.ClassItem#getComment()
     */
    public String getComment()
    {
        return comment;
    }
    /*
     * @see com.valvatia.webapp.ClassItem#setComment(java.lang.String)
     */
    public void setComment(String comment)
    {
        this.comment = comment;
    }
    /**
     * Returns the description.
     * @return the description
     */
    public String getDescription()
    {
        return description;
    }
    /**
     * Sets the description.
     * @param description The description to set
     */
    public void setDescription(String description)
    {
        this.description = description;
    }
    /*
     * @see com.valvatia.webapp.ClassInfo#isInterface()
     */
    public boolean isInterface()
    {
        return this.interfaceClass;
    }
    /*
     * @see com.valvatia.webapp.ClassInfo#setInterface(boolean)
     */
    public void setInterface(boolean isInterface)
    {
        this.interfaceClass = isInterface;
    }

    /**
     * 
     * @see com.valvatia.webapp.ClassInfo#isGenerated()
     */
    public boolean isGenerated()
    {
        return generated;
    }
    /**
     * @see com.valvatia.webapp.ClassInfo#setGenerated(boolean)
     */
    public void setGenerated(boolean param)
    {
        this.generated = param;
    }

    /**
     * Writes the class to the writer
     * 
     * @param writer the writer
     * @throws java.io.IOException
     */
    public void write(Writer writer) throws IOException
    {
        write(writer, 0);
    }
    
    /**
     * Writes the class to the writer with the given indent
     * 
     * @param writer the writer
     * @param indent the number of indents before each line
     * @throws java.io.IOException
     */
    public void write(Writer writer, int indent) throws IOException
    {
        // Writing without a class name fails at once, before anything is written.
        if (className == null)
        {
            throw new RuntimeException(StringUtil.printf(Messages.getString("ClassInfoImpl.0"), name));         // NON-NLS
        }

        // Must run before the import loop, since it merges method and inner-class imports into
        // this list.
        processImports();
        
            if (!innerClass && description != null)
            {
                writer.write(description);
                writer.write(NL);
            }
            if (packageName != null && !innerClass)
            {
                writer.write("package ");                       // NON-NLS
                writer.write(packageName);
                writer.write(";");                              // NON-NLS
                writer.write(NL);
                writer.write(NL);
            }

            Iterator iterator = null;
            if (!innerClass)
            {
                // does not recurse into innerClasses.
                iterator = getImports();
                while (iterator.hasNext())
                {
                    String importName = (String) iterator.next();
                    writer.write("import ");                    // NON-NLS
                    writer.write(importName);
                    writer.write(";");                          // NON-NLS
                    writer.write(NL);
                }
            }

            writer.write(NL);
            
        if (comment != null)
        {
            writer.write(getIndentString(indent));
            writer.write(comment);
            writer.write(NL);
        }
        
        writer.write(getIndentString(indent));
        if (modifier != null && modifier.length() > 0)
        {
            writer.write(modifier);
            writer.write(" ");                              // NON-NLS
        }
        if (this.isInterface())
            writer.write("interface ");             // NON-NLS
        else    
            writer.write("class ");                 // NON-NLS
                
        writer.write(localClassName);

        if (extendsName != null && extendsName.length() > 0)
        {
            writer.write(" extends ");              // NON-NLS
            writer.write(extendsName);
        }
        
        // Interface names are joined by ", " in the order they were added.
        if (implementsList.size() > 0)
        {
            writer.write(" implements ");                       // NON-NLS
            iterator = implementsList.iterator();
            while (iterator.hasNext())
            {
                writer.write(iterator.next().toString());
                if (iterator.hasNext())
                    writer.write(", ");                     // NON-NLS
            }
        }
        
        writer.write(NL);
        writer.write(getIndentString(indent));
        writer.write("{");                                      // NON-NLS
        writer.write(NL);

        // Sections are written in a fixed order: members, initializers, methods by sorted name,
        // then inner classes by sorted name.
        writeClassItems(writer, members, indent, false);
        
        writeClassItems(writer, initializers, indent, true);
        
        // Inner classes pass the same indent into this call, so their items are nested one level
        // deeper than the outer class items.
        writeClassItems(writer, methods.asSortedList(), indent, true);
        
        writeClassItems(writer, innerClasses.asSortedList(), indent, true);
        
        writer.write(getIndentString(indent));
        writer.write("}");                              // NON-NLS
        writer.write(NL);
    }

    /**
     * Prints the class out to a string
     * 
     * @return the class as a string.
     */
    public String toString()
    {
        Writer writer = new StringWriter();
        try
        {
            write(writer, 0);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return writer.toString();
    }

    /**
     * Writes the class items to the writer
     * 
     * @param writer the writer
     * @param items the items
     * @param indent the number of indents
     * @param addNewLine whether to add an extra CRLF
     * @throws java.io.IOException
     */
    private void writeClassItems(Writer writer, List items, int indent, boolean addNewLine) throws IOException
    {
        // When any item is generated, all generated items are written first inside the marker
        // pair, followed by a blank line; the remaining items follow in list order.
        boolean hasGenerated = hasGeneratedItems(items.iterator());
        if (hasGenerated)
        {
            writer.write(getIndentString(indent + 1));
            writer.write(GENERATED_BEGIN);                  // NON-NLS
            writer.write(NL);
            Iterator classItems = items.iterator();
            while (classItems.hasNext())
            {
                // Every element must be a ClassItem, or the cast fails.
                ClassItem classItem = (ClassItem) classItems.next();
                if (classItem.isGenerated())
                {
                    classItem.write(writer, indent + 1);
                }
            }
            writer.write(getIndentString(indent + 1));
            writer.write(GENERATED_END);                    // NON-NLS
            writer.write(NL);
            writer.write(NL);
        }

        Iterator classItems = items.iterator();
        while (classItems.hasNext())
        {
            ClassItem classItem = (ClassItem) classItems.next();
            if (!classItem.isGenerated())
            {
                classItem.write(writer, indent + 1);
                // With addNewLine false, as for members, the items are written back to back and a
                // single blank line follows the whole group.
                if (addNewLine)
                    writer.write(NL);
            }
        }
        if (!addNewLine)
            writer.write(NL);
    }

    /**
     * Returns whether the list contains any content marked as generated.
     * @param classItems iterator for a list of ClassItem objects.
     * @return true if the list of ClassItems has any item marked as generated.
     */
    private boolean hasGeneratedItems(Iterator classItems)
    {
        // Stops at the first generated item, and consumes the iterator it is given.
        while (classItems.hasNext())
        {
            ClassItem classItem = (ClassItem) classItems.next();
            if (classItem.isGenerated())
                return true;
        }
        return false;
    }

    /**
     * Processes the imports to the class
     */
    private void processImports()
    {
        //
        // don't do this in any way for inner classes
        //
        if (!innerClass)
        {
            //
            // add the method imports
            //
            addMethodImports(methods.iterator());
            
            //
            // now add all the inner class imports, with those of their methods
            //
            Iterator iterator = innerClasses.iterator();
            while (iterator.hasNext())
            {
                ClassInfo classInfo = (ClassInfo) iterator.next();
                addMethodImports(classInfo.getMethods());
                // Reading an inner class's imports also sorts that inner class's own list.
                Iterator imports = classInfo.getImports();
                while (imports.hasNext())
                {
                    String importName = (String) imports.next();
                    addImport(importName);
                }
            }
        }
    }

    private void addMethodImports(Iterator iterator)
    {
        // Each method's imports are added through addImport, so duplicates are dropped.
        while (iterator.hasNext())
        {
            Method methodInfo = (Method) iterator.next();
            Iterator imports = methodInfo.getImports();
            while (imports.hasNext())
            {
                String importName = (String) imports.next();
                addImport(importName);
            }
        }
    }
    
    /**
     * Returns the indent string representing the given number of indents
     * @param indent the number of indents
     * @return a string representing the indents
     */
    public static String getIndentString(int indent)
    {
        // For example an indent of 2 gives eight spaces; zero or a negative count gives an empty
        // string.
        if (indent == 0)
            return "";
        
        StringBuffer value = new StringBuffer();
        for (int i = 0; i < indent; i++)
        {
            value.append(indentString);
        }
        return value.toString();
    }    
}
