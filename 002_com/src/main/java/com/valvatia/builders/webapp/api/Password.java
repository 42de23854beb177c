/*
 * Holds the inputs for a password page element builder call: a name, a page location, a value and
 * an XML block of HTML attributes, all kept in the inherited builderInputs store. It implements
 * PageElementBuilderAPI. Its constructor marks no input as required, and initializeBuilderInputs
 * sets no defaults.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.builders.PageElementBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

@SuppressWarnings("unused")
public class Password extends BaseBuilderAPI implements PageElementBuilderAPI {
    public String getName() { return builderInputs.getString("Name", null); }
    public void setName(String value) { setStringInput("Name", value); }
    public Object getPageLocation() { return builderInputs.getObject("PageLocation", null); }
    public void setPageLocation(Object value) { setObjectInput("PageLocation", value); }
    public String getValue() { return builderInputs.getString("Value", null); }
    public void setValue(String value) { setStringInput("Value", value); }
    /**
     * HTMLAttributes is the one XML input, read with getXml and written with setXmlInput as an
     * IXml value.
     */
    public IXml getHTMLAttributes() { return builderInputs.getXml("HTMLAttributes", null); }
    public void setHTMLAttributes(IXml value) { setXmlInput("HTMLAttributes", value); }
    
    public Password(BuilderCall parent, GenContext context) {
        super(parent, context, BuilderStaticValues.BuilderDefId);
        // An empty array means no input is marked required.
        setRequiredInputNames(new String[0]);
    }
    

    /**
     * Left empty, so every input is unset until a caller calls a setter.
     */
    public void initializeBuilderInputs() {
    }
    
    public static interface BuilderStaticValues {
        static final String BuilderDefId = "com.valvatia.builders.webapp.PasswordBuilder";
        static final String Name = "Name";
        static final String PageLocation = "PageLocation";
        static final String Value = "Value";
        static final String HTMLAttributes = "HTMLAttributes";
    }
}
