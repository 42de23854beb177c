package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * This class is generated file that provides access to 
 * the inputs of the <b>ActionList</b> builder.
 * 
 * <p>Allows you to create an Action that consists of a series
 * of other Actions.  Other inputs about the Action can be statically
 * set in a single place.</p> 
 */

public class ActionList extends BaseBuilderAPI
{
    /**
     * Interface ActionList.BuilderStaticValues.
     * Use this interface to access the static values needed for this class
     * i.e BuilderDefId, org.mypackage.MyBuilderStaticValues.BuilderDefId  
     */
    public static interface BuilderStaticValues
    {
        /** Builder Definition Id that this class is associated with. */    
        public static final String BuilderDefId = "com.valvatia.builders.webapp.ActionListBuilder";
        /** The Name of the Action .*/    
        public static final String Name = "Name";
        /** Arguments for the Action (optional) .*/    
        public static final String Arguments = "Arguments";
        /** TAG string "Name". */    
        public static final String ArgumentsVAL_Name = "Name";
        /** TAG string "Type". */    
        public static final String ArgumentsVAL_Type = "Type";
        /** Possible value for Type. */    
        public static final String ArgumentsVAL_Type_String = "String";
        /** Possible value for Type. */    
        public static final String ArgumentsVAL_Type_IXml = "IXml";
        /** Possible value for Type. */    
        public static final String ArgumentsVAL_Type_Object = "Object";
        /** Possible value for Type. */    
        public static final String ArgumentsVAL_Type_boolean = "boolean";
        /** Possible value for Type. */    
        public static final String ArgumentsVAL_Type_byte = "byte";
        /** Possible value for Type. */    
        public static final String ArgumentsVAL_Type_char = "char";
        /** Possible value for Type. */    
        public static final String ArgumentsVAL_Type_double = "double";
        /** Possible value for Type. */    
        public static final String ArgumentsVAL_Type_float = "float";
        /** Possible value for Type. */    
        public static final String ArgumentsVAL_Type_int = "int";
        /** Possible value for Type. */    
        public static final String ArgumentsVAL_Type_long = "long";
        /** Possible value for Type. */    
        public static final String ArgumentsVAL_Type_short = "short";
        /** The return type (optional, defaults to Object) .*/    
        public static final String ReturnType = "ReturnType";
        /** Possible value for ReturnType. */    
        public static final String RTVAL_Object = "Object";
        /** Possible value for ReturnType. */    
        public static final String RTVAL_void = "void";
        /** TAG string "String". */    
        public static final String RTVAL_String = "String";
        /** TAG string "IXml". */    
        public static final String RTVAL_IXml = "IXml";
        /** TAG string "Boolean" wrapper object for the primitive type.*/    
        public static final String RTVAL_Boolean = "Boolean";
        /** TAG string "Byte" wrapper object for the primitive type.*/    
        public static final String RTVAL_Byte = "Byte";
        /** TAG string "Char" wrapper object for the primitive type.*/    
        public static final String RTVAL_Char = "Char";
        /** TAG string "Double" wrapper object for the primitive type.*/    
        public static final String RTVAL_Double = "Double";
        /** TAG string "Float" wrapper object for the primitive type.*/    
        public static final String RTVAL_Float = "Float";
        /** TAG string "Integer" wrapper object for the primitive type.*/    
        public static final String RTVAL_Integer = "Integer";
        /** TAG string "Long" wrapper object for the primitive type.*/    
        public static final String RTVAL_Long = "Long";
        /** TAG string "Short" wrapper object for the primitive type.*/    
        public static final String RTVAL_Short = "Short";
        /** If an IXml Return object type is specified, optional XMLType = type of XML object .*/    
        public static final String XMLType = "XMLType";
        /** Any build: build warnings, build errors, runtime warnings, etc - will be disabled if readonly .*/    
        public static final String _Warnings = "_Warnings";
        /** List of Actions which should be run, in the order they are specified in the list .*/    
        public static final String Actions = "Actions";
        /** Desired Action to invoke .*/    
        public static final String ActionListAction1 = "ActionListAction1";
        /** Desired Action to invoke .*/    
        public static final String ActionListAction2 = "ActionListAction2";
        /** Desired Action to invoke .*/    
        public static final String ActionListAction3 = "ActionListAction3";
        /** Desired Action to invoke .*/    
        public static final String ActionListAction4 = "ActionListAction4";
        /** Desired Action to invoke .*/    
        public static final String ActionListAction5 = "ActionListAction5";
        /** Action is public/Exported (optional, default is false - not exported) .*/    
        public static final String Public = "Public";
        /** Renaming an existing Action will copy the existing Action, rename it, with the given name, and delete the previous one.*/    
        public static final String RenameExisting = "RenameExisting";
    }

    /** Gets the the name to be provided to the generated object .*/
    public String getName(){
        // Null when unset; neither the constructor nor initializeBuilderInputs assigns a name.
        return builderInputs.getString(BuilderStaticValues.Name,null);
    }

    /** Sets the the name to be provided to the generated object .*/
    public void setName(String value){
        setStringInput(BuilderStaticValues.Name,value);
    }

    /** Gets the the arguments for the action (optional) .*/
    public IXml getArguments(){
        // Arguments is kept as XML, not a string. The ArgumentsVAL_* constants name its Name and
        // Type fields and the allowed type names; nothing in this getter checks them. Null when no
        // arguments were given.
        return builderInputs.getXml(BuilderStaticValues.Arguments,null);
    }

    /** Sets the the arguments for the action (optional) .*/
    public void setArguments(IXml value){
        // Replaces the whole Arguments XML. Individual argument entries cannot be added through
        // this setter.
        setXmlInput(BuilderStaticValues.Arguments,value);
    }

    /** Gets the the return type (optional, defaults to object) .*/
    public String getReturnType(){
        // Returns null, not RTVAL_Object, when the input is unset and initializeBuilderInputs has
        // not run. Code that relies on the "defaults to Object" rule must handle null itself.
        return builderInputs.getString(BuilderStaticValues.ReturnType,null);
    }

    /** Sets the the return type (optional, defaults to object) .*/
    public void setReturnType(String value){
        setStringInput(BuilderStaticValues.ReturnType,value);
    }

    /** Gets the if an ixml return object type is specified, optional xmltype = type of xml object .*/
    public String getXMLType(){
        // Only relevant to the IXml return type, but it is read independently of ReturnType and
        // may be null whatever that holds.
        return builderInputs.getString(BuilderStaticValues.XMLType,null);
    }

    /** Sets the if an ixml return object type is specified, optional xmltype = type of xml object .*/
    public void setXMLType(String value){
        setStringInput(BuilderStaticValues.XMLType,value);
    }

    /** Gets the list of actions which should be run, in the order they are specified in the list .*/
    public IXml getActions(){
        // The order of entries in this XML is the order in which the actions run, so reordering it
        // changes behaviour.
        return builderInputs.getXml(BuilderStaticValues.Actions,null);
    }

    /** Sets the list of actions which should be run, in the order they are specified in the list .*/
    public void setActions(IXml value){
        setXmlInput(BuilderStaticValues.Actions,value);
    }

    /** Gets the desired action to invoke .*/
    public String getActionListAction1(){
        // ActionListAction1 to ActionListAction5 are five separate string inputs, each under its
        // own key. They are neither read from nor written into the Actions XML here.
        return builderInputs.getString(BuilderStaticValues.ActionListAction1,null);
    }

    /** Sets the desired action to invoke .*/
    public void setActionListAction1(String value){
        setStringInput(BuilderStaticValues.ActionListAction1,value);
    }

    /** Gets the desired action to invoke .*/
    public String getActionListAction2(){
        return builderInputs.getString(BuilderStaticValues.ActionListAction2,null);
    }

    /** Sets the desired action to invoke .*/
    public void setActionListAction2(String value){
        setStringInput(BuilderStaticValues.ActionListAction2,value);
    }

    /** Gets the desired action to invoke .*/
    public String getActionListAction3(){
        return builderInputs.getString(BuilderStaticValues.ActionListAction3,null);
    }

    /** Sets the desired action to invoke .*/
    public void setActionListAction3(String value){
        setStringInput(BuilderStaticValues.ActionListAction3,value);
    }

    /** Gets the desired action to invoke .*/
    public String getActionListAction4(){
        return builderInputs.getString(BuilderStaticValues.ActionListAction4,null);
    }

    /** Sets the desired action to invoke .*/
    public void setActionListAction4(String value){
        setStringInput(BuilderStaticValues.ActionListAction4,value);
    }

    /** Gets the desired action to invoke .*/
    public String getActionListAction5(){
        return builderInputs.getString(BuilderStaticValues.ActionListAction5,null);
    }

    /** Sets the desired action to invoke .*/
    public void setActionListAction5(String value){
        setStringInput(BuilderStaticValues.ActionListAction5,value);
    }

    /** Gets the the action is public/exported (optional, default is false - not exported) .*/
    public boolean getPublic(){
        // False when unset, so an action stays not exported unless this is explicitly set to true.
        return builderInputs.getBoolean(BuilderStaticValues.Public,false);
    }

    /** Sets the the action is public/exported (optional, default is false - not exported) .*/
    public void setPublic(boolean value){
        setBooleanInput(BuilderStaticValues.Public,value);
    }

    /** Gets the renaming an existing action will copy the existing action, rename it, with the given name, and delete the previous one.*/
    public boolean getRenameExisting(){
        // False when unset. The copy, rename and delete of an existing action only happens when
        // this is set to true.
        return builderInputs.getBoolean(BuilderStaticValues.RenameExisting,false);
    }

    /** Sets the renaming an existing action will copy the existing action, rename it, with the given name, and delete the previous one.*/
    public void setRenameExisting(boolean value){
        setBooleanInput(BuilderStaticValues.RenameExisting,value);
    }

    /** Constructor which provides the parent builder call
     * and the current generation context.  These two objects
     * keep track of what is being generated and the current
     * state of the generation engine.
     * 
     * @param parent The parent builder call.
     * @param gc The current generation context.
     */
    public ActionList(BuilderCall parent, GenContext gc)
    {
        // Binds this API to the ActionList builder definition; the input keys below resolve
        // against it.
        super(parent,gc,BuilderStaticValues.BuilderDefId);	
        // No input is marked required, so even Name and Actions may be read back as null.
        setRequiredInputNames(new String[] {
        });
    }

    /** Initializes the inputs in the Builder Defaults even if they are optional, except for readonly or hidden inputs ***/
    @Override
	public void initializeBuilderInputs(){
        // Writes the documented default return type into the Builder Defaults, so a freshly
        // initialised call reads "Object" instead of null.
        setReturnType(BuilderStaticValues.RTVAL_Object);
        // Stored explicitly so the Builder Defaults contain the flag, although the getter would
        // already read false.
        setRenameExisting(false);
    }

}
