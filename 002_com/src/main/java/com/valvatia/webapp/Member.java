package com.valvatia.webapp;

import java.util.Iterator;

/**
 * Interface to represent a member within an IClass.
 *  
 */
public interface Member extends ClassItem {

    /**
     * Method to get the type of the member, e.g. "String", "int", or
     * "MyPackage.MyClass".
     *  
     */
    public String getType(); 

    /**
     * Method to set the type of the member.  e.g. "String", "int", or
     * "MyPackage.MyClass".
     *  
     */
    public void setType(String type); 

    /**
     * Method to get the modifier for a member, e.g. "private",
     * "protected", "public", "private static" ...
     *  
     */
    @Override
    public String getModifier();

    /**
     * Method to set the modifier for a member, e.g. "private",
     * "protected", "public", "private static" ...
     *  
     */
    public void setModifier(String modifier);

    /**
     * Method to add a declarator to the member, declarator is added as a
     * string inside the array declaration, could be "10"
     *  
     */
    public void addDeclarator(String string, String value);

    /**
     * Method to get all the declarators for this member, you get a read only
     * list of strings containing the declarators, e.g. "10"
     *  
     */
    public Iterator getDeclarators();

    /**
     * Allows the name of the member to be read.
     */
    public String getName();

}
