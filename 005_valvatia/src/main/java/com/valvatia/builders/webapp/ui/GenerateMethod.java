package com.valvatia.builders.webapp.ui;

import java.util.Iterator;
import java.util.List;

/**
 * Builds method source text into a buffer, indenting each line by three spaces for every open
 * block.
 */
public class GenerateMethod {

    private int tabLevel = 0;
    private static String START_BRACKET = "{";
    private static String END_BRACKET = "}";
    private static String TAB = "   ";

    private StringBuffer method;

    public GenerateMethod() {
    }

    /**
     * Should be called at beginning of building a method, starts off with bracket
     */
    public void startMethod() {
        // This creates the buffer, so any append before it throws NullPointerException. tabLevel
        // is kept here, not reset.
        method = new StringBuffer(START_BRACKET + "\n");
        tabLevel++;
    }

    /**
     * Should be called at the very end of method, ends off with bracket
     */
    public void endMethod() {
        method.append(END_BRACKET);
    }

    /**
     * Appends a try block start into the method with START_BRACKET after it
     */
    public void startTryBlock() {
        for (int i = 0; i < tabLevel; i++) {
            method.append(TAB);
        }
        method.append("try" + START_BRACKET + "\n");
        tabLevel++;
    }


    /**
     * Appends an end bracket to the end of the try block
     */
    public void endTryBlock() {
        // Decremented before indenting so the closing bracket lines up with its "try{" line.
        tabLevel--;
        for (int i = 0; i < tabLevel; i++) {
            method.append(TAB);
        }
        method.append(END_BRACKET + "\n");
    }

    /**
     * Starts a catch block with an start bracket, assuming exception is passed in as String such as "Exception ex"
     *
     * @param exception
     */
    public void startCatchBlock(String exception) {
        for (int i = 0; i < tabLevel; i++) {
            method.append(TAB);
        }
        method.append("catch(" + exception + "){\n");
        tabLevel++;
    }

   /**
     * Appends an end bracket to the end of the catch block
     */
    public void endCatchBlock() {
        // Decremented first so the bracket lines up with its "catch(" line.
        tabLevel--;
        for (int i = 0; i < tabLevel; i++) {
            method.append(TAB);
        }
        method.append(END_BRACKET + "\n");
    }


    public void appendStatement(String statement) {
        for (int i = 0; i < tabLevel; i++) {
            method.append(TAB);
        }
        method.append(statement + "\n");
    }

    public String returnMethod() {
        return method.toString();
    }


    public String getStatementFromRef(String ref, String type) {
        System.out.println("getting statement from ref:\n"
            + "ref=" + ref + "\n"
            + "type=" + type + "<<");
        String refValue = null;
        String ret = null;
        // Only the simple name is used in the cast, so "java.lang.Double" becomes "Double". Only
        // "double" is turned into its wrapper; other primitive names pass through unchanged.
        String actualType = type.substring(type.lastIndexOf(".")+1);
        if(actualType.equals("double")){
            actualType="Double";
        }
        // A ref not starting with "$" is a literal. String types are wrapped in quotes, and any
        // other type goes into the source as written.
        if (!ref.startsWith("$")) {
            // Constant value
            if (
                type.trim().equalsIgnoreCase("String")
                    || type.trim().equalsIgnoreCase("java.lang.String")){
            return "\""+ref.replace("\\", "\\\\").replace("\"", "\\\"")+"\"";
            }
                return ref;
        } else {
            System.out.println(ref + "=ref");
            // Takes the text after the last "/" and drops the final character, e.g.
            // "${Variables/total}" gives "total".
            refValue = ref.substring(ref.lastIndexOf("/") + 1, ref.length() - 1);
            if (ref.substring(0, ref.lastIndexOf("/") + 1).indexOf("Variable") > -1) {
                System.out.println("type="+type);
                ret = "(" + actualType + ")webAppAccess.getVariables().getVariable(\"" + refValue + "\").getValue()";
            } else if (ref.indexOf("Inputs") > -1) {
                ret = "(" + actualType + ")webAppAccess.getRequestInputs().getInputValue(\"" + refValue + "\")";
            }
        }
        // A "$" ref naming neither Variable nor Inputs returns null.
        System.out.println("ret="+ret);
        return ret;
    }

    /**
     * e.g. ("save", ["a","b"]) gives "save(a,b);" and an empty list gives "save();". Every element
     * must be a String.
     */
    public String generateMethodCall(String method, List args){
        StringBuffer sb = new StringBuffer(method+"(");
        Iterator iter = args.iterator();
        while(iter.hasNext()){
            sb.append((String) iter.next());
            if(iter.hasNext()){
                sb.append(",");
                }
            }
        sb.append(");");
        return sb.toString();
        }
}
