/*
 * Gives typed access to the inputs of the builder whose definition id is BuilderDefId. The class
 * extends BaseBuilderAPI and also implements PageElementBuilderAPI. Each getter reads
 * builderInputs by a key from BuilderStaticValues, and each setter writes back through the
 * matching inherited typed setter. The pairs therefore differ only in value type: String for most
 * inputs, boolean for the two replacement flags and Object for the page location.
 * initializeBuilderInputs fills in Type, Editable, NumberOutputFormat and the two flags, and
 * leaves the remaining inputs unwritten.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.builders.PageElementBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Builder API giving typed access to the inputs of the formatted text builder.
 *
 */
public class FormattedText extends BaseBuilderAPI implements PageElementBuilderAPI
{
    /**
     * Declares the input names together with their value strings. For example, TypeVAL_Number is
     * the string "Number" that initializeBuilderInputs stores under Type. Most date format value
     * strings use the letter syntax of java.text.SimpleDateFormat, DIFVAL_long aside. The input
     * and output lists repeat the same three pattern strings.
     */
    public interface BuilderStaticValues
    {
        public static final String BuilderDefId = "com.valvatia.builders.webapp.FormattedTextBuilder";
        public static final String Name = "Name";
        public static final String PageLocation = "PageLocation";
        public static final String Type = "Type";
        public static final String TypeVAL_Date = "Date";
        public static final String TypeVAL_Number = "Number";
        public static final String Editable = "Editable";
        public static final String EditableVAL_Yes = "Yes";
        public static final String EditableVAL_No = "No";
        public static final String DateInputFormat = "DateInputFormat";
        public static final String DIFVAL_EMMMddyyyyhhmma = "E MMM dd yyyy hh:mma";
        public static final String DIFVAL_MMMddyyyyhhmma = "MMM dd yyyy hh:mma";
        public static final String DIFVAL_yyyyMMddHHmmss = "yyyy-MM-dd HH:mm:ss";
        public static final String DIFVAL_long = "long";
        public static final String DateOutputFormat = "DateOutputFormat";
        public static final String DOFVAL_EMMMddyyyyhhmma = "E MMM dd yyyy hh:mma";
        public static final String DOFVAL_MMMddyyyyhhmma = "MMM dd yyyy hh:mma";
        public static final String DOFVAL_yyyyMMddHHmmss = "yyyy-MM-dd HH:mm:ss";
        public static final String NumberOutputFormat = "NumberOutputFormat";
        public static final String NOFVAL_Currency = "Currency";
        public static final String NOFVAL_Percent = "Percent";
        public static final String NOFVAL_Integer = "Integer";
        public static final String FormatExpression = "FormatExpression";
        public static final String Value = "Value";
        public static final String ReplaceContents = "ReplaceContents";
        public static final String ReplaceTargetElement = "ReplaceTargetElement";
        public static final String RTEVAL_false = "false";
        public static final String RTEVAL_true = "true";
    }
    
    /**
     * Passes the parent call, the generation context and BuilderDefId to BaseBuilderAPI, then
     * registers an empty array of required input names.
     */
    public FormattedText(BuilderCall parent, GenContext gc)
    {
        super(parent, gc, FormattedText.BuilderStaticValues.BuilderDefId);
        setRequiredInputNames(new String[]{            });
    }
    
    public String getName()
    {
         return builderInputs.getString(BuilderStaticValues.Name, null);
    }
    
    public void setName(String value)
    {
        setStringInput(BuilderStaticValues.Name, value);
    }
    
    /**
     * Page location is an untyped Object, read with getObject and written with setObjectInput.
     */
    public Object getPageLocation()
    {
         return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
    }
    
    public void setPageLocation(Object value)
    {
        setObjectInput(BuilderStaticValues.PageLocation, value);
    }
    
    /**
     * Type is stored as a plain string. setType does no check against TypeVAL_Date or
     * TypeVAL_Number before calling setStringInput.
     */
    public String getType()
    {
         return builderInputs.getString(BuilderStaticValues.Type, null);
    }
    
    public void setType(String value)
    {
        setStringInput(BuilderStaticValues.Type, value);
    }
    
    /**
     * Editable is a "Yes"/"No" string rather than a boolean. Compare it against EditableVAL_Yes
     * and EditableVAL_No, not against true or false.
     */
    public String getEditable()
    {
         return builderInputs.getString(BuilderStaticValues.Editable, null);
    }
    
    public void setEditable(String value)
    {
        setStringInput(BuilderStaticValues.Editable, value);
    }
    
    /**
     * The date input format and the date output format are separate keys, so each can hold a
     * different pattern and is set independently.
     */
    public String getDateInputFormat()
    {
         return builderInputs.getString(BuilderStaticValues.DateInputFormat, null);
    }
    
    public void setDateInputFormat(String value)
    {
        setStringInput(BuilderStaticValues.DateInputFormat, value);
    }
    
    public String getDateOutputFormat()
    {
         return builderInputs.getString(BuilderStaticValues.DateOutputFormat, null);
    }
    
    public void setDateOutputFormat(String value)
    {
        setStringInput(BuilderStaticValues.DateOutputFormat, value);
    }
    
    /**
     * NumberOutputFormat is a string; NOFVAL_Currency, NOFVAL_Percent and NOFVAL_Integer are the
     * values declared for it.
     */
    public String getNumberOutputFormat()
    {
         return builderInputs.getString(BuilderStaticValues.NumberOutputFormat, null);
    }
    
    public void setNumberOutputFormat(String value)
    {
        setStringInput(BuilderStaticValues.NumberOutputFormat, value);
    }
    
    /**
     * FormatExpression and Value are free string inputs with no value constants declared for them.
     */
    public String getFormatExpression()
    {
         return builderInputs.getString(BuilderStaticValues.FormatExpression, null);
    }
    
    public void setFormatExpression(String value)
    {
        setStringInput(BuilderStaticValues.FormatExpression, value);
    }
    
    public String getValue()
    {
         return builderInputs.getString(BuilderStaticValues.Value, null);
    }
    
    public void setValue(String value)
    {
        setStringInput(BuilderStaticValues.Value, value);
    }
    
    /**
     * Both replacement flags are read with getBoolean, and false is passed as the default
     * argument.
     */
    public boolean getReplaceContents()
    {
         return builderInputs.getBoolean(BuilderStaticValues.ReplaceContents, false);
    }
    
    public void setReplaceContents(boolean value)
    {
        setBooleanInput(BuilderStaticValues.ReplaceContents, value);
    }
    
    public boolean getReplaceTargetElement()
    {
         return builderInputs.getBoolean(BuilderStaticValues.ReplaceTargetElement, false);
    }
    
    public void setReplaceTargetElement(boolean value)
    {
        setBooleanInput(BuilderStaticValues.ReplaceTargetElement, value);
    }
    
    /**
     * Sets Type to "Number", Editable to "No", NumberOutputFormat to "Currency", ReplaceContents
     * to true and ReplaceTargetElement to false. ReplaceContents is the only input started at
     * true, which is the opposite of the false its getter passes to getBoolean. The name, page
     * location, date formats, format expression and value are not written here.
     */
    public void initializeBuilderInputs()
    {
        setType(BuilderStaticValues.TypeVAL_Number);
        setEditable(BuilderStaticValues.EditableVAL_No);
        setNumberOutputFormat(BuilderStaticValues.NOFVAL_Currency);
        setReplaceContents(true);
        setReplaceTargetElement(false);
    }
}
