/*
 * Exposes the inputs of the builder named by BuilderDefId as typed getters and setters: Name and
 * SingleField as strings and ChildrenInfo as an IXml document. Each pair reads builderInputs and
 * writes through an inherited setter, both using the same key from the nested BuilderStaticValues
 * interface, so a getter returns what its setter stored. No input is declared required, and
 * initializeBuilderInputs assigns no defaults.
 */
package com.valvatia.builders.webapp.pageautomation.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class DataTableSummary extends BaseBuilderAPI  {

    /**
     * Reads the Name string with null as the second argument to getString. The key is the constant
     * Name, whose value is the same text "Name".
     */
    public String getName() {return builderInputs.getString(BuilderStaticValues.Name,null);}
    public void setName(String value) {setStringInput(BuilderStaticValues.Name,value);}

    public String getSingleField() {return builderInputs.getString(BuilderStaticValues.SingleField,null);}
    public void setSingleField(String value) {setStringInput(BuilderStaticValues.SingleField,value);}

    /**
     * ChildrenInfo is held as an IXml document rather than a string. It is read with getXml and
     * written with setXmlInput, so the two calls must stay paired to the same key.
     */
    public IXml getChildrenInfo() {return builderInputs.getXml(BuilderStaticValues.ChildrenInfo,null);}
    public void setChildrenInfo(IXml value) {setXmlInput(BuilderStaticValues.ChildrenInfo,value);}

    public DataTableSummary (BuilderCall parent, GenContext gc) {
        super (parent, gc, BuilderStaticValues.BuilderDefId);
        setRequiredInputNames (new String[] {
                });
    }

    public interface BuilderStaticValues {

        public static final String BuilderDefId = "com.valvatia.builders.webapp.pageautomation.DataTableSummary";

        // Input Property definition strings.

        public static final String Name =
                "Name";

        public static final String SingleField =
                "SingleField";

        public static final String ChildrenInfo =
                "ChildrenInfo";
        /**
         * The CIVAL_ constants follow ChildrenInfo and hold the strings Name, Operation, Column1,
         * Column2, Value, Argument, TextBefore and TextAfter. The fixed choices for Operation,
         * Column1 and Column2 sit in constants whose names extend those names.
         */
        public static final String CIVAL_Name =
                "Name";
        public static final String CIVAL_Operation =
                "Operation";
        /**
         * The Operation choices are readable labels with spaces, for example "Sum of Values". Any
         * string comparison against them has to use these exact values, not the constant names.
         */
        public static final String CIVAL_Operation_NoSummary =
                "No Summary";
        public static final String CIVAL_Operation_SumofValues =
                "Sum of Values";
        public static final String CIVAL_Operation_AverageofValues =
                "Average of Values";
        public static final String CIVAL_Operation_CountNumberofValues =
                "Count Number of Values";
        public static final String CIVAL_Operation_TextorCustomValue =
                "Text or Custom Value";
        public static final String CIVAL_Operation_Addtwocolumns =
                "Add two columns";
        public static final String CIVAL_Operation_Subtracttwocolumns =
                "Subtract two columns";
        public static final String CIVAL_Operation_Multiplytwocolumns =
                "Multiply two columns";
        public static final String CIVAL_Operation_Dividetwocolumns =
                "Divide two columns";
        public static final String CIVAL_Operation_Divideandpresentaspercent =
                "Divide and present as percent";
        public static final String CIVAL_Column1 =
                "Column1";
        /**
         * The Column1 choices run a to f, and the Column2 choices run z down to u, in the order
         * declared here.
         */
        public static final String CIVAL_Column1_a =
                "a";
        public static final String CIVAL_Column1_b =
                "b";
        public static final String CIVAL_Column1_c =
                "c";
        public static final String CIVAL_Column1_d =
                "d";
        public static final String CIVAL_Column1_e =
                "e";
        public static final String CIVAL_Column1_f =
                "f";
        public static final String CIVAL_Column2 =
                "Column2";
        public static final String CIVAL_Column2_z =
                "z";
        public static final String CIVAL_Column2_y =
                "y";
        public static final String CIVAL_Column2_x =
                "x";
        public static final String CIVAL_Column2_w =
                "w";
        public static final String CIVAL_Column2_v =
                "v";
        public static final String CIVAL_Column2_u =
                "u";
        public static final String CIVAL_Value =
                "Value";
        public static final String CIVAL_Argument =
                "Argument";
        public static final String CIVAL_TextBefore =
                "TextBefore";
        public static final String CIVAL_TextAfter =
                "TextAfter";

    }

    /**
     * No default input values are assigned here.
     */
    @Override
    public void initializeBuilderInputs() {
    }



}
