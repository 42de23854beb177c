package com.valvatia.webapp;

import java.util.Iterator;

/**
 * Interface to represent a method within an IClass.
 *  
 */
public interface Method extends WebAppObject, ClassItem{
    /**
     * Method to indicate that the method within the class is to run on the
     * browser.
     */
    static final String CLIENT_METHOD = "wef.ClientMethod"; //$NON-NLS-1$
    
    /**
     * Method to indicate that the method within the class is to run on the
     * server.
     */
    static final String SERVER_METHOD = "wef.ServerMethod"; //$NON-NLS-1$
    
    /**
     * Takes the type first and the name second, as in a Java declaration. Arguments are read back
     * through getArguments.
     */
    public void addArgument(String type, String name) ;
    

    /**
     * Get the arguments for the method.
     * 
     * @return An <code>Iterator</code>that contains <code>ArgSpec[]</code>
     *         representing the arguments to the method.
     */
    public Iterator getArguments();

    
    /**
     * Method to set the return type of the method, e.g. "String", "int",
     * "MyPackage.MyClass", or "&lt;void&gt;"
     *  
     */
    public void setReturnType(String returnType);

    
    /**
     * Method to get the return type of the method.  e.g. "String", "int", "MyPackage.MyClass", or
     * "&lt;void&gt;"
     *  
     */
    public String getReturnType();

    
    /**
     * Stores a schema path string for the method. Nothing in this interface interprets the value.
     */
    public  void setSchemaPath(String path);

    public  String getSchemaPath();
    

    /**
     * The method's body text. When isInterface is true, the signature is meant to have no body.
     */
    public String getBody();

    
    /**
     * Replaces the body text. Single lines can also be added with addLine.
     */
    public void setBody(String bodyIn);
    

    /**
     * Adds one import. getImports iterates the imports added this way.
     */
    public void addImport(String importIn);
    
    
    public Iterator getImports();
    

    /**
     * Method to get the modifier for a method, e.g. "private",
     * "protected", "public", "private static" ... "private static final"
     *  
     */
    @Override
    public String getModifier();

    
    /**
     * Method to set the modifier for a method.  e.g. "private",
     * "protected", "public", "private static" ... "private static final"
     */
    public void setModifier(String modifier);

    
    /**
     * Method to add a line to the method, should not include the semicolon,
     * e.g. "int i = 3"
     *  
     */
    public void addLine(String line);
    
    
    /**
     * Method to add a Throw Exception class name from the method
     * argument
     * e.g. "exceptionName" e.g. "SQLException" and then the method returned from the
     * getGeneratedMethod should include a "throws SQLException"
     * 
     *
     */
    public void addThrows(String exceptionName);
    
    
    /**
     * Method to get All the exception class names which will be used to
     * create a String "throws exception1, exception2..;
     * exception should be in the below format i.e
     * "Exception1, Exception2.." etc
     */

    public Iterator getThrows();
    
    
    /**
     * Method to Check if the method is an Interface method,
     * which would connote a signature with no body ( no braces)
     *  
     */
    public boolean isInterface();

    
    /**
     * Method to set if the method is an Interface method, which would
     * connote a signature with no body( no braces)
     *  
     */
    public void setInterface(boolean i);
}
