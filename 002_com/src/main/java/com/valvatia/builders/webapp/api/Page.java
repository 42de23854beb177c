/*
 * Wraps one call to the builder named by BuilderDefId and exposes the page's name, its markup in
 * PageData and five boolean switches as typed accessors over the inherited builderInputs store.
 * Getters fall back to null for strings and false for booleans. initializeBuilderInputs seeds the
 * markup and four of the five switches.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/** Simple API for the PageBuilder builder. */
public class Page extends BaseBuilderAPI {
   
    public interface BuilderStaticValues {
        static final String BuilderDefId = "com.valvatia.builders.webapp.PageBuilder";
        
        static final String Name = "Name";
        static final String PageData = "PageData";
        static final String Public = "Public";
        static final String AbsoluteURLs = "AbsoluteURLs";
        static final String RenameExisting = "RenameExisting";
        static final String ReplaceExisting = "ReplaceExisting";
        static final String FullyParse = "FullyParse";
    }
    
    public String getName() { return builderInputs.getString(BuilderStaticValues.Name, null); }
    public void setName(String inValue) { setStringInput(BuilderStaticValues.Name, inValue); }

    public String getPageData() { return builderInputs.getString(BuilderStaticValues.PageData, null); }
    public void setPageData(String inValue) { setStringInput(BuilderStaticValues.PageData, inValue); }

    /**
     * Public is the only boolean that initializeBuilderInputs does not seed, so it reads false
     * through the fallback until set.
     */
    public boolean getPublic() { return builderInputs.getBoolean(BuilderStaticValues.Public, false); }
    public void setPublic(boolean inValue) { setBooleanInput(BuilderStaticValues.Public, inValue); }

    public boolean getAbsoluteURLs() { return builderInputs.getBoolean(BuilderStaticValues.AbsoluteURLs, false); }
    public void setAbsoluteURLs(boolean inValue) { setBooleanInput(BuilderStaticValues.AbsoluteURLs, inValue); }

    public boolean getRenameExisting() { return builderInputs.getBoolean(BuilderStaticValues.RenameExisting, false); }
    public void setRenameExisting(boolean inValue) { setBooleanInput(BuilderStaticValues.RenameExisting, inValue); }

    public boolean getReplaceExisting() { return builderInputs.getBoolean(BuilderStaticValues.ReplaceExisting, false); }
    public void setReplaceExisting(boolean inValue) { setBooleanInput(BuilderStaticValues.ReplaceExisting, inValue); }

    public boolean getFullyParse() { return builderInputs.getBoolean(BuilderStaticValues.FullyParse, false); }
    public void setFullyParse(boolean inValue) { setBooleanInput(BuilderStaticValues.FullyParse, inValue); }

    public Page(BuilderCall parentCall, GenContext trace) {
        super (parentCall, trace, BuilderStaticValues.BuilderDefId);
        setRequiredInputNames(new String[] {   });
    }
    
    /**
     * The default PageData is a minimal HTML document holding a form named myForm, with a span
     * named namedTag inside a div, stored as one string with newlines and escaped quotes.
     * FullyParse is the only switch set to true. The other three seeded switches are stored as
     * false, matching their fallback.
     */
    public void initializeBuilderInputs() {
        setPageData("<html>\n    <body>\n        <form name=\"myForm\" method=\"post\">\n            <div>\n            <span name=\"namedTag\"></span>\n            </div>\n        </form>\n    </body>\n</html>");
        setAbsoluteURLs(false);
        setRenameExisting(false);
        setReplaceExisting(false);
        setFullyParse(true);
    }
}
