/*
 * Wraps one call to the builder named by BuilderDefId and exposes a name, an untyped page location
 * and the error message text as accessors over the inherited builderInputs store, with null as
 * every getter's fallback.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/** Simple API for the PageErrorMessageBuilder builder. */
public class PageErrorMessage extends BaseBuilderAPI {
   
    public interface BuilderStaticValues {
        static final String BuilderDefId = "com.valvatia.builders.webapp.PageErrorMessageBuilder";
        
        static final String Name = "Name";
        static final String PageLocation = "PageLocation";
        static final String PageErrorMessage = "PageErrorMessage";
    }
    
    public String getName() { return builderInputs.getString(BuilderStaticValues.Name, null); }
    public void setName(String inValue) { setStringInput(BuilderStaticValues.Name, inValue); }

    public Object getPageLocation() { return builderInputs.getObject(BuilderStaticValues.PageLocation, null); }
    public void setPageLocation(Object inValue) { setObjectInput(BuilderStaticValues.PageLocation, inValue); }

    public String getPageErrorMessage() { return builderInputs.getString(BuilderStaticValues.PageErrorMessage, null); }
    public void setPageErrorMessage(String inValue) { setStringInput(BuilderStaticValues.PageErrorMessage, inValue); }

    /**
     * The constructor binds the builder id and declares no required inputs.
     * initializeBuilderInputs writes nothing, so all three inputs read null until set.
     * getPageLocation returns a plain Object that the caller must cast.
     */
    public PageErrorMessage(BuilderCall parentCall, GenContext trace) {
        super (parentCall, trace, BuilderStaticValues.BuilderDefId);
        setRequiredInputNames(new String[] {   });
    }
    
    public void initializeBuilderInputs() {
    }
}
