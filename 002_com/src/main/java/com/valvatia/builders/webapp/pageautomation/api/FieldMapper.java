/*
 * Exposes the Name and Page strings and the Mapping XML input of the FieldMapper builder through
 * typed accessors over builderInputs. initializeBuilderInputs seeds Mapping with a parsed document
 * that holds a single empty top element.
 */
package com.valvatia.builders.webapp.pageautomation.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.io.IOException;

public class FieldMapper extends BaseBuilderAPI  {

    public String getName() {return builderInputs.getString(BuilderStaticValues.Name,null);}
    public void setName(String value) {setStringInput(BuilderStaticValues.Name,value);}

    public String getPage() {return builderInputs.getString(BuilderStaticValues.Page,null);}
    public void setPage(String value) {setStringInput(BuilderStaticValues.Page,value);}

    public IXml getMapping() {return builderInputs.getXml(BuilderStaticValues.Mapping,null);}
    public void setMapping(IXml value) {setXmlInput(BuilderStaticValues.Mapping,value);}

    public FieldMapper (BuilderCall parent, GenContext gc) {
        super (parent, gc, BuilderStaticValues.BuilderDefId);
        setRequiredInputNames (new String[] {
                });
    }

    public interface BuilderStaticValues {

        public static final String BuilderDefId = "com.valvatia.builders.webapp.pageautomation.FieldMapper";

        // Input Property definition strings.

        public static final String Name =
                "Name";

        public static final String Page =
                "Page";

        public static final String Mapping =
                "Mapping";
        /**
         * The MappingVAL_ constants after Mapping hold htmlElement, Field and UnusedFields, and
         * the Field choices are one and two. MappingVAL_Field and MappingVAL_UnusedFields_Field
         * are both the string "Field".
         */
        public static final String MappingVAL_htmlElement =
                "htmlElement";
        public static final String MappingVAL_Field =
                "Field";
        public static final String MappingVAL_Field_one =
                "one";
        public static final String MappingVAL_Field_two =
                "two";
        public static final String MappingVAL_UnusedFields =
                "UnusedFields";
        public static final String MappingVAL_UnusedFields_Field =
                "Field";
    }

    @Override
    public void initializeBuilderInputs() {
    	try {
			// Parses "<top />" with XmlUtil, which declares IOException. On failure the stack
			// trace is printed and setMapping is skipped, so this method leaves Mapping unchanged
			// and no exception reaches the caller.
			setMapping(XmlUtil.parseXml("<top />"));
		} catch (IOException ex) {
			ex.printStackTrace();
		}
    }
}
