/*
 * Holds the inputs for a people-awareness page element builder call, storing them in the inherited
 * builderInputs store and implementing PageElementBuilderAPI. The constructor binds it to the
 * PeopleAwarenessBuilder definition id with no input required. initializeBuilderInputs sets
 * defaults for Mode, ValueType and MicroformatValueType. BuilderStaticValues lists each input name
 * and the allowed values of those three inputs.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.builders.PageElementBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

@SuppressWarnings("unused")
public class PeopleAwareness extends BaseBuilderAPI implements PageElementBuilderAPI {
    public String getName() { return builderInputs.getString("Name", null); }
    public void setName(String value) { setStringInput("Name", value); }
    public Object getPageLocation() { return builderInputs.getObject("PageLocation", null); }
    public void setPageLocation(Object value) { setObjectInput("PageLocation", value); }
    public String getPersonName() { return builderInputs.getString("PersonName", null); }
    public void setPersonName(String value) { setStringInput("PersonName", value); }
    public String getValue() { return builderInputs.getString("Value", null); }
    public void setValue(String value) { setStringInput("Value", value); }
    /**
     * Mode, ValueType and MicroformatValueType are plain strings. Their setters store any text,
     * not only the listed constants.
     */
    public String getMode() { return builderInputs.getString("Mode", null); }
    public void setMode(String value) { setStringInput("Mode", value); }
    public String getValueType() { return builderInputs.getString("ValueType", null); }
    public void setValueType(String value) { setStringInput("ValueType", value); }
    public String getMicroformatValueType() { return builderInputs.getString("MicroformatValueType", null); }
    public void setMicroformatValueType(String value) { setStringInput("MicroformatValueType", value); }
    
    public PeopleAwareness(BuilderCall parent, GenContext context) {
        super(parent, context, BuilderStaticValues.BuilderDefId);
        setRequiredInputNames(new String[0]);
    }
    

    public void initializeBuilderInputs() {
        // "JSP" equals ModeVAL_JSP, the first of the two listed modes.
        setMode("JSP");
        // "LDAPDN" equals VTVAL_LDAPDN, one of the five value types listed in BuilderStaticValues.
        setValueType("LDAPDN");
        // "email" equals MVTVAL_email, the only microformat value type listed.
        setMicroformatValueType("email");
    }
    
    public static interface BuilderStaticValues {
        static final String BuilderDefId = "com.valvatia.builders.webapp.PeopleAwarenessBuilder";
        static final String Name = "Name";
        static final String PageLocation = "PageLocation";
        static final String PersonName = "PersonName";
        static final String Value = "Value";
        static final String Mode = "Mode";
        /**
         * Mode values are ModeVAL_JSP and ModeVAL_Mircoformat; code comparing Mode must use the
         * constant's exact spelling.
         */
        static final String ModeVAL_JSP = "JSP";
        static final String ModeVAL_Mircoformat = "Mircoformat";
        static final String ValueType = "ValueType";
        /**
         * Five ValueType values are listed: CN, EMAIL, LDAPDN, MEMBERDN and WMMID. They are
         * uppercase, unlike the lowercase microformat value "email".
         */
        static final String VTVAL_CN = "CN";
        static final String VTVAL_EMAIL = "EMAIL";
        static final String VTVAL_LDAPDN = "LDAPDN";
        static final String VTVAL_MEMBERDN = "MEMBERDN";
        static final String VTVAL_WMMID = "WMMID";
        static final String MicroformatValueType = "MicroformatValueType";
        static final String MVTVAL_email = "email";
    }
}
