/*
 * Typed wrapper for reading and writing the data-column customizer builder's inputs by name, bound
 * to that builder's id in the constructor. Getters read builderInputs, setters write through the
 * inherited setStringInput or setBooleanInput, and initializeBuilderInputs supplies the defaults.
 */
package com.valvatia.builders.webapp.portletcustomizer.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class DataColumnCustomizer extends BaseBuilderAPI
{

    public interface BuilderStaticValues
    {
        /**
         * The fully qualified name of the builder class that consumes these inputs; the
         * constructor passes the same string to the superclass.
         */
        public final static String BuilderDefId =
            "com.valvatia.builders.webapp.portletcustomizer.DataColumnCustomizer";
        public final static String Name = "Name";
        public final static String Container_Field = "Container_Field";
        public final static String Reorder_Columns = "Reorder_Columns"; // Boolean
        /**
         * These five "…1" flags are inverted by the builder into Column_Name, Hide_Heading_Column,
         * Column_Width, Column_Alignment and Column_Sorting.
         */
        public final static String Column_Name1 = "Column_Name1"; // Boolean
        public final static String Hide_Heading_Column1 = "Hide_Heading_Column1"; // Boolean
        public final static String Column_Width1 = "Column_Width1"; // Boolean
        public final static String Column_Alignment1 = "Column_Alignment1"; // Boolean
        public final static String Column_Sorting1 = "Column_Sorting1"; // Boolean
        public final static String Localized_Resource = "Localized_Resource";
    }

    public String getName()
    {
        return builderInputs.getString(BuilderStaticValues.Name, null);
    }

    public void setName(String value)
    {
        setStringInput(BuilderStaticValues.Name, value);
    }

    public String getContainer_Field()
    {
        return builderInputs.getString(BuilderStaticValues.Container_Field, null);
    }

    public void setContainer_Field(String value)
    {
        setStringInput(BuilderStaticValues.Container_Field, value);
    }

    public boolean getReorder_Columns()
    {
        return builderInputs.getBoolean(BuilderStaticValues.Reorder_Columns, false);
    }

    public void setReorder_Columns(boolean value)
    {
        setBooleanInput(BuilderStaticValues.Reorder_Columns, value);
    }

    /**
     * Reads false when unset, while the builder reads the same input with default true.
     * initializeBuilderInputs sets it true, so the two agree.
     */
    public boolean getColumn_Name1()
    {
        return builderInputs.getBoolean(BuilderStaticValues.Column_Name1, false);
    }

    public void setColumn_Name1(boolean value)
    {
        setBooleanInput(BuilderStaticValues.Column_Name1, value);
    }

    public boolean getHide_Heading_Column1()
    {
        return builderInputs.getBoolean(BuilderStaticValues.Hide_Heading_Column1, false);
    }

    public void setHide_Heading_Column1(boolean value)
    {
        setBooleanInput(BuilderStaticValues.Hide_Heading_Column1, value);
    }

    public boolean getColumn_Width1()
    {
        return builderInputs.getBoolean(BuilderStaticValues.Column_Width1, false);
    }

    public void setColumn_Width1(boolean value)
    {
        setBooleanInput(BuilderStaticValues.Column_Width1, value);
    }

    public boolean getColumn_Alignment1()
    {
        return builderInputs.getBoolean(BuilderStaticValues.Column_Alignment1, false);
    }

    public void setColumn_Alignment1(boolean value)
    {
        setBooleanInput(BuilderStaticValues.Column_Alignment1, value);
    }

    public boolean getColumn_Sorting1()
    {
        return builderInputs.getBoolean(BuilderStaticValues.Column_Sorting1, false);
    }

    public void setColumn_Sorting1(boolean value)
    {
        setBooleanInput(BuilderStaticValues.Column_Sorting1, value);
    }

    public String getLocalized_Resource()
    {
        return builderInputs.getString(BuilderStaticValues.Localized_Resource, null);
    }

    public void setLocalized_Resource(String value)
    {
        setStringInput(BuilderStaticValues.Localized_Resource, value);
    }

    public DataColumnCustomizer(BuilderCall parent, GenContext gc) 
    {
        super(parent, gc, "com.valvatia.builders.webapp.portletcustomizer.DataColumnCustomizer");
        // Passes an empty list, so no input is named as required.
        setRequiredInputNames(new String []{});
    }

    public void initializeBuilderInputs()
    {
		// Every flag defaults to true. Because the builder inverts each "…1" flag, Column_Name,
		// Hide_Heading_Column, Column_Width, Column_Alignment and Column_Sorting all end up false
		// by default.
		setReorder_Columns(true);
		setColumn_Name1(true);
		setHide_Heading_Column1(true);
		setColumn_Width1(true);
		setColumn_Alignment1(true);
		setColumn_Sorting1(true);
		// The builder looks up "LocaleData" as a web-app variable when it applies localization to
		// the page.
		setLocalized_Resource("LocaleData");
    }

}
