package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * This class is generated file that provides access to 
 * the inputs of the <b>AJAXRegion</b> builder.
 */

public class AJAXRegion extends BaseBuilderAPI
{
    /**
     * Interface AJAXRegion.BuilderStaticValues.
     * Use this interface to access the static values needed for this class
     * i.e BuilderDefId, org.mypackage.MyBuilderStaticValues.BuilderDefId  
     */
    public static interface BuilderStaticValues
    {
        /** Builder Definition Id that this class is associated with. */    
        public static final String BuilderDefId = "com.valvatia.builders.webapp.AJAXRegionBuilder";
        /** The name to be provided to the generated object. */    
        public static final String Name = "Name";
        /** The region to refresh when this function runs. */    
        public static final String RefreshLocationType = "RefreshLocationType";
        /** Possible value for RefreshLocationType. */    
        public static final String RLTVAL_PageLocation = "PageLocation";
        /** Possible value for RefreshLocationType. */    
        public static final String RLTVAL_Page = "Page";
        /** Possible value for RefreshLocationType. */    
        public static final String RLTVAL_AllPages = "AllPages";
        /** The region to refresh when this function runs. */    
        public static final String RefreshPage = "RefreshPage";
        /** The region to refresh when this function runs. */    
        public static final String RefreshRegion = "RefreshRegion";
        /** The region that, when it is shown, enables the runtime code for this region. */    
        public static final String UseTriggerLocation = "UseTriggerLocation";
        /** The region that will be the trigger, which when it is shown enables this AJAX Region. */    
        public static final String TriggerRegion = "TriggerRegion";
        /** The region that will be the trigger, which when it is hidden disables this AJAX Region. */    
        public static final String RefreshTriggerLocation = "RefreshTriggerLocation";
        /** The client-side function, if any, that should enable this region. */    
        public static final String RuntimeEnable = "RuntimeEnable";
    }
    /** Gets the name to be provided to the generated object.
     * @return value of the Name input
     */
    public String getName(){
        // Returns null when no Name input has been set; the constructor and
        // initializeBuilderInputs never assign one, so callers must handle null.
        return builderInputs.getString(BuilderStaticValues.Name,null);
    }
    /** Sets the name to be provided to the generated object.
     * @param value  The desired value for the Name input
     */
    public void setName(String value){
        setStringInput(BuilderStaticValues.Name,value);
    }
    /** Gets the region to refresh when this function runs.
     * This is an ObjectRef to a ObjectRef instance.
     * @return value of the RefreshRegion input
     */
    public Object getRefreshRegion(){
        // The value is returned as a plain Object under the RefreshRegion key, with no type check
        // here. It is null when the input is unset.
        return builderInputs.getObject(BuilderStaticValues.RefreshRegion,null);
    }
    /** Sets the region to refresh when this function runs.
     * @param value  The desired value for the RefreshRegion input
     */
    public void setRefreshRegion(Object value)
    {
        // Stored as an object input, not a string, so the getter above returns whatever object was
        // passed in.
        setObjectInput(BuilderStaticValues.RefreshRegion,value);
    }
    /** Gets the region that, when it is shown, enables the runtime code for this region.
     * @return value of the UseTriggerLocation input
     */
    public boolean getUseTriggerLocation(){
        // Read as a boolean flag, even though the description speaks of a region. It falls back to
        // false when unset, the same value initializeBuilderInputs writes.
        return builderInputs.getBoolean(BuilderStaticValues.UseTriggerLocation,false);
    }
    /** Sets the region that, when it is shown, enables the runtime code for this region.
     * @param value  The desired value for the UseTriggerLocation input
     */
    public void setUseTriggerLocation(boolean value){
        setBooleanInput(BuilderStaticValues.UseTriggerLocation,value);
    }
    /** Gets the region that will be the trigger, which when it is shown enables this AJAX Region.
     * This is an ObjectRef to a ObjectRef instance.
     * @return value of the TriggerRegion input
     */
    public Object getTriggerRegion(){
        // Like RefreshRegion, returned untyped and null when unset; this getter does not tie it to
        // UseTriggerLocation.
        return builderInputs.getObject(BuilderStaticValues.TriggerRegion,null);
    }
    /** Sets the region that will be the trigger, which when it is shown enables this AJAX Region.
     * @param value  The desired value for the TriggerRegion input
     */
    public void setTriggerRegion(Object value)
    {
        setObjectInput(BuilderStaticValues.TriggerRegion,value);
    }
    /** Gets the region that will be the trigger, which when it is hidden disables this AJAX Region.
     * @return value of the RefreshTriggerLocation input
     */
    public boolean getRefreshTriggerLocation(){
        // Read as a boolean under the RefreshTriggerLocation key and false when unset. The
        // description of a region does not match the stored type.
        return builderInputs.getBoolean(BuilderStaticValues.RefreshTriggerLocation,false);
    }
    /** Sets the region that will be the trigger, which when it is hidden disables this AJAX Region.
     * @param value  The desired value for the RefreshTriggerLocation input
     */
    public void setRefreshTriggerLocation(boolean value){
        setBooleanInput(BuilderStaticValues.RefreshTriggerLocation,value);
    }
    /** Gets the client-side function, if any, that should enable this region.
     * @return value of the RuntimeEnable input
     */
    public String getRuntimeEnable(){
        return builderInputs.getString(BuilderStaticValues.RuntimeEnable,null);
    }
    /** Sets the client-side function, if any, that should enable this region.
     * @param value  The desired value for the RuntimeEnable input
     */
    public void setRuntimeEnable(String value){
        setStringInput(BuilderStaticValues.RuntimeEnable,value);
    }
    /** Constructor which provides the parent builder call
     * and the current generation context.  These two objects
     * keep track of what is being generated and the current
     * state of the generation engine.
     * 
     * @param parent The parent builder call.
     * @param gc The current generation context.
     */
    public AJAXRegion(BuilderCall parent, GenContext gc)
    {
        // BuilderDefId binds this API object to its builder definition; every input key below is
        // looked up against that definition.
        super(parent,gc,BuilderStaticValues.BuilderDefId);	
        // The empty array means no input is required, so every getter here must tolerate its unset
        // fallback.
        setRequiredInputNames(new String[] {
        });
    }
    /** Initializes the inputs in the Builder Defaults even if they are optional, except for readonly or hidden inputs ***/
    @Override
	public void initializeBuilderInputs(){
        // Both boolean flags are written out explicitly so they appear in the Builder Defaults.
        // Their getters would already read false without this.
        setUseTriggerLocation(false);
        setRefreshTriggerLocation(false);
    }
}
