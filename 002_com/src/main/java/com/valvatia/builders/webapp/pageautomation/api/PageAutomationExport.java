/*
 * Exposes the inputs of a page export builder as typed getters and setters, each keyed by a
 * constant from BuilderStaticValues. Getters read the inherited builderInputs and pass null as the
 * fallback, and setters write through the inherited setStringInput and setXmlInput helpers. The
 * constructor binds the instance to BuilderDefId and declares no required inputs.
 * initializeBuilderInputs seeds the two directory inputs, so Name, ExportInfo and the ExportOne_*
 * inputs start unset.
 */
package com.valvatia.builders.webapp.pageautomation.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 ** BuilderClass for page automation export builder. 
* 
 */
public class PageAutomationExport extends BaseBuilderAPI
{
    /**
     * The key passed here and in each setter below must match the constant exactly, because that
     * string is the input name the base class stores and looks up.
     */
    public String getName () {
        return builderInputs.getString(BuilderStaticValues.Name, null);
    }

    public void setName (String value) {
        setStringInput(BuilderStaticValues.Name, value);
		}
    public String getHTMLDirectory () {
        return builderInputs.getString(BuilderStaticValues.HTMLDirectory, null);
    }

    public void setHTMLDirectory (String value) {
        setStringInput(BuilderStaticValues.HTMLDirectory, value);
		}
    public String getResourceDirectory () {
        return builderInputs.getString(BuilderStaticValues.ResourceDirectory, null);
    }

    public void setResourceDirectory (String value) {
        setStringInput(BuilderStaticValues.ResourceDirectory, value);
		}
    /**
     * ExportInfo is held as an IXml document, not a string, so it goes through getXml and
     * setXmlInput rather than the string helpers.
     */
    public IXml getExportInfo () {
        return builderInputs.getXml(BuilderStaticValues.ExportInfo, null);
    }

    public void setExportInfo (IXml value) {
        setXmlInput(BuilderStaticValues.ExportInfo, value);
		}
    /**
     * The ExportOne_* inputs are independent string inputs; nothing in this class links them to
     * the entries inside ExportInfo.
     */
    public String getExportOne_Page () {
        return builderInputs.getString(BuilderStaticValues.ExportOne_Page, null);
    }

    public void setExportOne_Page (String value) {
        setStringInput(BuilderStaticValues.ExportOne_Page, value);
		}
    public String getExportOne_HTMLFilename () {
        return builderInputs.getString(BuilderStaticValues.ExportOne_HTMLFilename, null);
    }

    public void setExportOne_HTMLFilename (String value) {
        setStringInput(BuilderStaticValues.ExportOne_HTMLFilename, value);
		}
    public String getExportOne_ResourceFilename () {
        return builderInputs.getString(BuilderStaticValues.ExportOne_ResourceFilename, null);
    }

    public void setExportOne_ResourceFilename (String value) {
        setStringInput(BuilderStaticValues.ExportOne_ResourceFilename, value);
		}
    public String getExportOne_FieldList_Filename () {
        return builderInputs.getString(BuilderStaticValues.ExportOne_FieldList_Filename, null);
    }

    public void setExportOne_FieldList_Filename (String value) {
        setStringInput(BuilderStaticValues.ExportOne_FieldList_Filename, value);
		}
    public String getExportOne_TagLocation () {
        return builderInputs.getString(BuilderStaticValues.ExportOne_TagLocation, null);
    }

    public void setExportOne_TagLocation (String value) {
        setStringInput(BuilderStaticValues.ExportOne_TagLocation, value);
		}

    /**
	 * Constructor
	 */
    public PageAutomationExport (BuilderCall parent, GenContext gc) {
        // The definition id passed to super is the value from BuilderStaticValues, which differs
        // from this class's own package path.
        super(parent, gc, BuilderStaticValues.BuilderDefId);
        // With an empty array, no input of this builder is enforced as required, so every getter
        // can yield its null fallback.
        setRequiredInputNames(new String[0]); // Create new array of required input names.
    }
	
    /**	
	 * Sets the initial defaults for the builder inputs.
	 */
    @Override
    public void initializeBuilderInputs() {
        // The value is a relative path with no leading separator, and nothing in this class
        // resolves it against a base directory.
        setHTMLDirectory("html");
        // The ${valvatia.rootDirectory} placeholder is stored exactly as written; nothing in this
        // class substitutes it.
        setResourceDirectory("${valvatia.rootDirectory}/WEB-INF/work/source");
    }
    
	
	/** 
	 * Constants for all the inputs of the builder, and for all the choices
	 * of the inputs which allow a user selection from a set of identifiers.
	 *
	 * DO NOT CHANGE THESE VALUES 
	 */
    public interface BuilderStaticValues {
    
    	// Builder identifier
    	static final String BuilderDefId = "com.valvatia.builders.webapp.pageautomation.PageAutomationExport";

    	//input names
        static final String Name = "Name";
        /**
         * These strings are the stored input names, so renaming one would orphan values saved
         * under the old name.
         */
        static final String HTMLDirectory = "HTMLDirectory";
        static final String ResourceDirectory = "ResourceDirectory";
        static final String ExportInfo = "ExportInfo";
        /**
         * The EIVAL_* names are declared beside ExportInfo but are not read by any method of this
         * class.
         */
        static final String EIVAL_Page = "Page";
        static final String EIVAL_ExportHTML = "ExportHTML";
        static final String EIVAL_HTMLFile = "HTMLFile";
        static final String EIVAL_ExportResource = "ExportResource";
        static final String EIVAL_ResourceFile = "ResourceFile";
        /**
         * Each ExportOne_ name includes its prefix in the stored key, so it does not collide with
         * similarly named EIVAL_ values such as "Page".
         */
        static final String ExportOne_Page = "ExportOne_Page";
        static final String ExportOne_HTMLFilename = "ExportOne_HTMLFilename";
        static final String ExportOne_ResourceFilename = "ExportOne_ResourceFilename";
        static final String ExportOne_FieldList_Filename = "ExportOne_FieldList_Filename";
        static final String ExportOne_TagLocation = "ExportOne_TagLocation";
    }
}
