package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.builders.PageElementBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * This class is generated file that provides access to 
 * the inputs of the <b>ActiveText</b> builder.
 * 
 * <p>Variant of the Text Element Builder which takes more
 * action based on Active Text.</p> 
 */

public class ActiveText extends BaseBuilderAPI implements PageElementBuilderAPI
{
    /**
     * Interface ActiveText.BuilderStaticValues.
     * Use this interface to access the static values needed for this class
     * i.e BuilderDefId, org.mypackage.MyBuilderStaticValues.BuilderDefId  
     */
    public static interface BuilderStaticValues
    {
        /** Builder Definition Id that this class is associated with. */    
        public static final String BuilderDefId = "com.valvatia.builders.webapp.ActiveTextBuilder";
        /** The name to be provided to the generated object. */    
        public static final String Name = "Name";
        /** The page location for the object. */    
        public static final String PageLocation = "PageLocation";
        /** The scheme we are using - this corresponds to the "active" definition file, which must be in the common/activetext folder.  */    
        public static final String Scheme = "Scheme";
        /** The text whose value we want to use.  */    
        public static final String Text = "Text";
        /** If this value is an Action, the name of a lookup table we should pass to the scheme.  */    
        public static final String LookupTable = "LookupTable";
        /** Whatever we should use for our calculated value; defaults to the element's Text property.  */    
        public static final String Value = "Value";
        /** If quote text is set to true, quotes will be added to the beginning and ending of the value result.  */    
        public static final String QuoteText = "QuoteText";
        /** Possible value for QuoteText. */    
        public static final String QTVAL_false = "false";
        /** Possible value for QuoteText. */    
        public static final String QTVAL_true = "true";
        /** If replace contents is set to true, any plain text within the surrounding markers will be replaced.  */    
        public static final String ReplaceContents = "ReplaceContents";
        /** If this is set to true, the text of the target element itself will be replaced, instead of contents inside of it.  */    
        public static final String ReplaceTargetElement = "ReplaceTargetElement";
        /** Possible value for ReplaceTargetElement. */    
        public static final String RTEVAL_false = "false";
        /** Possible value for ReplaceTargetElement. */    
        public static final String RTEVAL_true = "true";
    }
    /** Gets the name to be provided to the generated object.
     * @return value of the Name input
     */
    @Override
    public String getName(){
        // Overrides the PageElementBuilderAPI accessor, so generic page-element code reads this
        // same Name input. Null when unset.
        return builderInputs.getString(BuilderStaticValues.Name,null);
    }
    /** Sets the name to be provided to the generated object.
     * @param value  The desired value for the Name input
     */
    @Override
    public void setName(String value){
        setStringInput(BuilderStaticValues.Name,value);
    }
    /** Gets the page location for the object.
     * This is an ObjectRef to a ObjectRef instance.
     * @return value of the PageLocation input
     */
    @Override
    public Object getPageLocation(){
        // Returned untyped as stored and null when unset. Page-element code reads the location
        // through this override.
        return builderInputs.getObject(BuilderStaticValues.PageLocation,null);
    }
    /** Sets the page location for the object.
     * @param value  The desired value for the PageLocation input
     */
    @Override
    public void setPageLocation(Object value)
    {
        setObjectInput(BuilderStaticValues.PageLocation,value);
    }
    /** Gets the scheme we are using - this corresponds to the "active" definition file, which must be in the common/activetext folder. 
     * @return value of the Scheme input
     */
    public String getScheme(){
        // Returns the scheme string as stored. This getter does not check that a matching
        // definition file exists.
        return builderInputs.getString(BuilderStaticValues.Scheme,null);
    }
    /** Sets the scheme we are using - this corresponds to the "active" definition file, which must be in the common/activetext folder. 
     * @param value  The desired value for the Scheme input
     */
    public void setScheme(String value){
        setStringInput(BuilderStaticValues.Scheme,value);
    }
    /** Gets the text whose value we want to use. 
     * @return value of the Text input
     */
    public String getText(){
        return builderInputs.getString(BuilderStaticValues.Text,null);
    }
    /** Sets the text whose value we want to use. 
     * @param value  The desired value for the Text input
     */
    public void setText(String value){
        setStringInput(BuilderStaticValues.Text,value);
    }
    /** Gets the if this value is an action, the name of a lookup table we should pass to the scheme. 
     * @return value of the LookupTable input
     */
    public String getLookupTable(){
        return builderInputs.getString(BuilderStaticValues.LookupTable,null);
    }
    /** Sets the if this value is an action, the name of a lookup table we should pass to the scheme. 
     * @param value  The desired value for the LookupTable input
     */
    public void setLookupTable(String value){
        setStringInput(BuilderStaticValues.LookupTable,value);
    }
    /** Gets the whatever we should use for our calculated value; defaults to the element's text property. 
     * @return value of the Value input
     */
    @Override
    public String getValue(){
        // Null when unset. The fallback to the element's Text property is not applied here, so
        // callers see null rather than the text.
        return builderInputs.getString(BuilderStaticValues.Value,null);
    }
    /** Sets the whatever we should use for our calculated value; defaults to the element's text property. 
     * @param value  The desired value for the Value input
     */
    @Override
    public void setValue(String value){
        // Overrides the PageElementBuilderAPI setter, so a value set through the interface lands
        // in this builder's Value input.
        setStringInput(BuilderStaticValues.Value,value);
    }
    /** Gets the if quote text is set to true, quotes will be added to the beginning and ending of the value result. 
     * @return value of the QuoteText input
     */
    public boolean getQuoteText(){
        // Falls back to false when unset, whereas initializeBuilderInputs writes true. An
        // uninitialised call therefore reads differently from one built from the defaults. It is
        // stored as a boolean; QTVAL_true and QTVAL_false are string forms of the same two values.
        return builderInputs.getBoolean(BuilderStaticValues.QuoteText,false);
    }
    /** Sets the if quote text is set to true, quotes will be added to the beginning and ending of the value result. 
     * @param value  The desired value for the QuoteText input
     */
    public void setQuoteText(boolean value){
        setBooleanInput(BuilderStaticValues.QuoteText,value);
    }
    /** Gets the if replace contents is set to true, any plain text within the surrounding markers will be replaced. 
     * @return value of the ReplaceContents input
     */
    public boolean getReplaceContents(){
        // Same split as QuoteText: false when unset, but true after initializeBuilderInputs.
        return builderInputs.getBoolean(BuilderStaticValues.ReplaceContents,false);
    }
    /** Sets the if replace contents is set to true, any plain text within the surrounding markers will be replaced. 
     * @param value  The desired value for the ReplaceContents input
     */
    public void setReplaceContents(boolean value){
        setBooleanInput(BuilderStaticValues.ReplaceContents,value);
    }
    /** Gets the if this is set to true, the text of the target element itself will be replaced, instead of contents inside of it. 
     * @return value of the ReplaceTargetElement input
     */
    public boolean getReplaceTargetElement(){
        // Stored as a boolean, while RTEVAL_true and RTEVAL_false give its string forms. False
        // both when unset and after initialization.
        return builderInputs.getBoolean(BuilderStaticValues.ReplaceTargetElement,false);
    }
    /** Sets the if this is set to true, the text of the target element itself will be replaced, instead of contents inside of it. 
     * @param value  The desired value for the ReplaceTargetElement input
     */
    public void setReplaceTargetElement(boolean value){
        setBooleanInput(BuilderStaticValues.ReplaceTargetElement,value);
    }
    /** Constructor which provides the parent builder call
     * and the current generation context.  These two objects
     * keep track of what is being generated and the current
     * state of the generation engine.
     * 
     * @param parent The parent builder call.
     * @param gc The current generation context.
     */
    public ActiveText(BuilderCall parent, GenContext gc)
    {
        // Binds this API to the ActiveText builder definition; every input key is resolved against
        // it.
        super(parent,gc,BuilderStaticValues.BuilderDefId);	
        // Nothing is required, so Scheme, Text and Value may all be null when read.
        setRequiredInputNames(new String[] {
        });
    }
    /** Initializes the inputs in the Builder Defaults even if they are optional, except for readonly or hidden inputs ***/
    @Override
	public void initializeBuilderInputs(){
        // These three defaults are written explicitly. QuoteText and ReplaceContents must be set
        // here because their getters would otherwise read false instead of true.
        setQuoteText(true);
        setReplaceContents(true);
        setReplaceTargetElement(false);
    }
}
