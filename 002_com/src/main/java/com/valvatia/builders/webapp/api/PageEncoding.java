/*
 * Wraps one call to the builder named by BuilderDefId and exposes a name, an encoding string, two
 * boolean switches and an XML PageSettings value as typed accessors over the inherited
 * builderInputs store. initializeBuilderInputs sets the encoding to UTF-8, turns AllPages on and
 * turns DecodeInputs off.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/** Simple API for the PageEncodingBuilder builder. */
public class PageEncoding extends BaseBuilderAPI {
   
    public interface BuilderStaticValues {
        static final String BuilderDefId = "com.valvatia.builders.webapp.PageEncodingBuilder";
        
        static final String Name = "Name";
        static final String Encoding = "Encoding";
        static final String AllPages = "AllPages";
        static final String PageSettings = "PageSettings";
        static final String PSVAL_Name = "Name";
        static final String PSVAL_Use = "Use";
        /**
         * PSVAL_Use_true and PSVAL_Use_false hold true and false as text strings, unlike the
         * boolean accessors below, which store real booleans.
         */
        static final String PSVAL_Use_true = "true";
        static final String PSVAL_Use_false = "false";
        static final String DecodeInputs = "DecodeInputs";
    }
    
    public String getName() { return builderInputs.getString(BuilderStaticValues.Name, null); }
    public void setName(String inValue) { setStringInput(BuilderStaticValues.Name, inValue); }

    public String getEncoding() { return builderInputs.getString(BuilderStaticValues.Encoding, null); }
    public void setEncoding(String inValue) { setStringInput(BuilderStaticValues.Encoding, inValue); }

    public boolean getAllPages() { return builderInputs.getBoolean(BuilderStaticValues.AllPages, false); }
    public void setAllPages(boolean inValue) { setBooleanInput(BuilderStaticValues.AllPages, inValue); }

    /**
     * PageSettings travels as IXml through getXml and setXmlInput. It is not seeded, so it reads
     * null until assigned.
     */
    public IXml getPageSettings() { return builderInputs.getXml(BuilderStaticValues.PageSettings, null); }
    public void setPageSettings(IXml inValue) { setXmlInput(BuilderStaticValues.PageSettings, inValue); }

    public boolean getDecodeInputs() { return builderInputs.getBoolean(BuilderStaticValues.DecodeInputs, false); }
    public void setDecodeInputs(boolean inValue) { setBooleanInput(BuilderStaticValues.DecodeInputs, inValue); }

    public PageEncoding(BuilderCall parentCall, GenContext trace) {
        super (parentCall, trace, BuilderStaticValues.BuilderDefId);
        setRequiredInputNames(new String[] {   });
    }
    
    /**
     * After this call getAllPages returns true instead of its fallback false, and getEncoding
     * returns UTF-8 instead of null. Storing false for DecodeInputs matches its fallback.
     */
    public void initializeBuilderInputs() {
        setEncoding("UTF-8");
        setAllPages(true);
        setDecodeInputs(false);
    }
}
