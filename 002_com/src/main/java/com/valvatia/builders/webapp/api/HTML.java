/*
 * Gives typed access to the inputs of the builder whose definition id is BuilderDefId: a name, an
 * Object page location, the HTML string itself, a boolean replace flag and a string parse mode.
 * Each getter reads builderInputs by a BuilderStaticValues key, and each setter writes back
 * through the inherited typed setter. initializeBuilderInputs sets only the flag and the parse
 * mode.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Builder API giving typed access to the inputs of the HTML builder.
 *
 */
public class HTML extends BaseBuilderAPI
{
    /**
     * One constant here, HTML, has the same name as the enclosing class. Code outside this
     * interface therefore reaches that constant as HTML.BuilderStaticValues.HTML.
     * ReplaceTargetElement is exposed as a boolean even though RTEVAL_false and RTEVAL_true are
     * declared as strings.
     */
    public interface BuilderStaticValues
    {
        public static final String BuilderDefId = "com.valvatia.builders.webapp.HTMLBuilder";
        public static final String Name = "Name";
        public static final String PageLocation = "PageLocation";
        public static final String HTML = "HTML";
        public static final String ReplaceTargetElement = "ReplaceTargetElement";
        public static final String RTEVAL_false = "false";
        public static final String RTEVAL_true = "true";
        public static final String ParseMode = "ParseMode";
        public static final String PMVAL_fullParse = "fullParse";
        public static final String PMVAL_rawText = "rawText";
        public static final String PMVAL_guess = "guess";
    }
    
    /**
     * Passes the parent call, the context and BuilderDefId up to BaseBuilderAPI, and registers an
     * empty array of required input names.
     */
    public HTML(BuilderCall parent, GenContext gc)
    {
        super(parent, gc, HTML.BuilderStaticValues.BuilderDefId);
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
    
    public Object getPageLocation()
    {
         return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
    }
    
    public void setPageLocation(Object value)
    {
        setObjectInput(BuilderStaticValues.PageLocation, value);
    }
    
    /**
     * The markup is held as one String input under the key "HTML", read with null as the default
     * argument.
     */
    public String getHTML()
    {
         return builderInputs.getString(BuilderStaticValues.HTML, null);
    }
    
    public void setHTML(String value)
    {
        setStringInput(BuilderStaticValues.HTML, value);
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
     * ParseMode is a free string. PMVAL_fullParse, PMVAL_rawText and PMVAL_guess are the values
     * declared for it, and setParseMode does no check of its own against them.
     */
    public String getParseMode()
    {
         return builderInputs.getString(BuilderStaticValues.ParseMode, null);
    }
    
    public void setParseMode(String value)
    {
        setStringInput(BuilderStaticValues.ParseMode, value);
    }
    
    /**
     * Sets ReplaceTargetElement to false and ParseMode to "guess", and leaves the name, page
     * location and markup unwritten.
     */
    public void initializeBuilderInputs()
    {
        setReplaceTargetElement(false);
        setParseMode(BuilderStaticValues.PMVAL_guess);
    }
}
