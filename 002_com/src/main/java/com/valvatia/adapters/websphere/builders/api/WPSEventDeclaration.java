/*
 * Exposes the inputs of one event declaration builder call as typed properties. Getters read from
 * builderInputs by a key constant with null or false lookup defaults, and setters write under the
 * same key. The inputs are an event type chosen from listed strings, two event name strings, a
 * fire-locally flag and an XML arguments input. The constructor names no required inputs, and
 * initializeBuilderInputs sets only the flag.
 */
package com.valvatia.adapters.websphere.builders.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class WPSEventDeclaration extends BaseBuilderAPI {
    public String getName() {
        return builderInputs.getString(BuilderStaticValues.Name, null);
    }
    public void setName(String value) {
        setStringInput(BuilderStaticValues.Name, value)  ;
    }
    /**
     * Choices are ETVAL_Model, ETVAL_DefaultMessageEvent and ETVAL_DefaultMessage; no starting
     * value is set.
     */
    public String getEventType() {
        return builderInputs.getString(BuilderStaticValues.EventType, null);
    }
    public void setEventType(String value) {
        setStringInput(BuilderStaticValues.EventType, value)  ;
    }
    public String getEventName() {
        return builderInputs.getString(BuilderStaticValues.EventName, null);
    }
    public void setEventName(String value) {
        setStringInput(BuilderStaticValues.EventName, value)  ;
    }
    /**
     * FixedEventName is stored under its own key, apart from EventName, and neither setter touches
     * the other's key.
     */
    public String getFixedEventName() {
        return builderInputs.getString(BuilderStaticValues.FixedEventName, null);
    }
    public void setFixedEventName(String value) {
        setStringInput(BuilderStaticValues.FixedEventName, value)  ;
    }
    public boolean getFireEventLocally() {
        return builderInputs.getBoolean(BuilderStaticValues.FireEventLocally, false);
    }
    public void setFireEventLocally(boolean value) {
        setBooleanInput(BuilderStaticValues.FireEventLocally, value)  ;
    }
    /**
     * XML input whose field names are ArgumentsVAL_Name and ArgumentsVAL_Type. The Type field
     * takes one of the eleven ArgumentsVAL_Type_ strings, String through Short.
     */
    public IXml getArguments() {
        return builderInputs.getXml(BuilderStaticValues.Arguments, null);
    }
    public void setArguments(IXml value) {
        setXmlInput(BuilderStaticValues.Arguments, value)  ;
    }
    /**
     * Hands BuilderDefId to the base class along with the parent call and the generation context.
     */
    public WPSEventDeclaration(BuilderCall parent, GenContext gc) {
        super(parent, gc, BuilderStaticValues.BuilderDefId);
        // This array is empty, so no input is named as required.
        setRequiredInputNames (new String[] {
        } );
    }
    /**
     * Writes false, the same value the getter passes as its lookup default.
     */
    public void initializeBuilderInputs() {
        setFireEventLocally(false)  ;
    }
    /**
     * These are implicitly static compile-time constants, inlined into any class that uses them,
     * so a change requires recompiling those classes.
     */
    public interface BuilderStaticValues {
        public final String BuilderDefId = "com.valvatia.adapters.websphere.builders.WPSEventDeclarationBuilder";
        public final String Name = "Name";
        public final String EventType = "EventType";
        public final String ETVAL_Model = "Model";
        public final String ETVAL_DefaultMessageEvent = "DefaultMessageEvent";
        public final String ETVAL_DefaultMessage = "DefaultMessage";
        public final String EventName = "EventName";
        public final String FixedEventName = "FixedEventName";
        public final String FireEventLocally = "FireEventLocally";
        public final String Arguments = "Arguments";
        public final String ArgumentsVAL_Name = "Name";
        public final String ArgumentsVAL_Type = "Type";
        public final String ArgumentsVAL_Type_String = "String";
        public final String ArgumentsVAL_Type_IXml = "IXml";
        public final String ArgumentsVAL_Type_Object = "Object";
        public final String ArgumentsVAL_Type_Boolean = "Boolean";
        public final String ArgumentsVAL_Type_Byte = "Byte";
        public final String ArgumentsVAL_Type_Character = "Character";
        public final String ArgumentsVAL_Type_Double = "Double";
        public final String ArgumentsVAL_Type_Float = "Float";
        public final String ArgumentsVAL_Type_Integer = "Integer";
        public final String ArgumentsVAL_Type_Long = "Long";
        public final String ArgumentsVAL_Type_Short = "Short";
        public final String ArgumentName = "ArgumentName";
        public final String FixedArgumentName = "FixedArgumentName";
    }
}
