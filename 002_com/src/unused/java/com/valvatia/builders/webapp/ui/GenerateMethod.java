package com.valvatia.builders.webapp.ui;

import java.util.Iterator;
import java.util.List;

/**
 * Holds a method being dynamically created.
 */
public class GenerateMethod{

    /**
     * Counts the blocks currently open; each level adds one TAB of three spaces before a line.
     */
    private int tabLevel=0; //used to indent method correctly
    private static String START_BRACKET="{";
    private static String END_BRACKET="}";
    private static String TAB="   ";
    private StringBuffer method;

    //-------------------------------------------------------------
    //methods to use for manipuating the method
    //-------------------------------------------------------------
    /** tells method that we are starting method body.
     */
    public void startMethod(){
        // This must be called first because it creates the buffer. Calling it again discards the
        // earlier text, but tabLevel keeps counting up.
        method=new StringBuffer(START_BRACKET+"\n");
        tabLevel++;
    }
    
    /** tells we are ending method body
     */
    public void endMethod(){
        // The method's own level is not decremented here, and no newline is added after the
        // bracket.
        method.append(END_BRACKET);
    }
    
    /** method tells start of try block
     */
    public void startTryBlock(){
        for(int i=0;i<tabLevel;i++)
            method.append(TAB);
        method.append("try"+START_BRACKET+"\n");
        tabLevel++;
    }
    
    /** method tells end of try block
     */
    public void endTryBlock(){
        // The level is decremented first so the closing bracket lines up with its "try".
        tabLevel--;
        for(int i=0;i<tabLevel;i++)
            method.append(TAB);
        method.append(END_BRACKET+"\n");
    }
    
    /** start catch block
     */
    public void startCatchBlock(String exception){
        for(int i=0;i<tabLevel;i++)
            method.append(TAB);
        method.append("catch("+exception+"){\n");
        tabLevel++;
    }
    
    /** ends catch block
     */
    public void endCatchBlock(){
        tabLevel--;
        for(int i=0;i<tabLevel;i++)
            method.append(TAB);
        method.append(END_BRACKET+"\n");
    }
    
    /** appends statement to method
     */
    public void appendStatement(String statement){
        for(int i=0;i<tabLevel;i++)
            method.append(TAB);
        method.append(statement+"\n");
    }
    
    /** returns method created by calls to startMethod, endMethod, etc.
     */
    public String returnMethod(){
        return method.toString();
    }




    //---------------------------------------------------------------
    //generation utilities
    //---------------------------------------------------------------
    /** useful for parsing a value out of a ref.
     */
    public String getStatementFromRef(String ref, String type){
        System.out.println("getting statement from ref:\nref="+ref+"\ntype="+type+"<<");
        String refValue=null;
        String ret=null;
        // The type is the text after the last dot, e.g. "java.lang.Integer" gives "Integer". Only
        // "double" is changed, to "Double", for the cast.
        String actualType=type.substring(type.lastIndexOf(".")+1);
        if( actualType.equals("double") ){
            actualType="Double";
        }
        // A value not starting with "$" is a literal: String types get quotes added, with quotes
        // and backslashes escaped, and other types are returned as they are.
        if( !ref.startsWith("$") ){
            if(type.trim().equalsIgnoreCase("String") || type.trim().equalsIgnoreCase("java.lang.String")){
                return "\""+ref.replace("\\", "\\\\").replace("\"", "\\\"")+"\"";
            }else{
                return ref;
            }
        }

        System.out.println(ref+"=ref");
        // The name is the text after the last "/" without the final character, e.g.
        // "${Variables/count}" gives "count".
        refValue=ref.substring(ref.lastIndexOf("/")+1,ref.length()-1);
        // "Variable" is checked first; a reference that matches neither returns null.
        if( ref.substring(0,ref.lastIndexOf("/")+1).indexOf("Variable") > -1 ){
            System.out.println("type="+type);
            ret="("+actualType+")"+"webAppAccess.getVariables().getVariable(\""+refValue+"\").getValue()";
        }else if( ref.indexOf("Inputs") > -1 ){
            ret="("+actualType+")"+"webAppAccess.getRequestInputs().getInputValue(\""+refValue+"\")";
        }
        System.out.println("ret="+ret);
        return ret;
    }
    
    
    /** returns a call statement for the method with the given args
     * e.g. method(a,b);
     */
    public String generateMethodCall(String method, List args){
        // Arguments are joined by commas with no spaces, e.g. "f" with [a, b] gives "f(a,b);", and
        // an empty list gives "f();".
        StringBuffer sb=new StringBuffer(method+"(");
        Iterator iter=args.iterator();
        while( iter.hasNext() ){
            sb.append( (String)iter.next() );
            if( iter.hasNext() )
                sb.append(",");
        }
        sb.append(");");
        return sb.toString();
    }

}
