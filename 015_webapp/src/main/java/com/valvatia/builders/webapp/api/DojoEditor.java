/*
 * Exposes the inputs of the editor builder definition in BuilderDefId as typed getters and setters
 * over the inherited builderInputs, and also implements PageElementBuilderAPI. Each input name in
 * BuilderStaticValues is the single key shared by one getter and its setters. The editor's content
 * and sizes are plain strings, while the Enable flags and DecodeContent are booleans read with a
 * false fallback. initializeBuilderInputs turns the link, image and text color options on and the
 * three font options off, and leaves DecodeContent unset.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.builders.PageElementBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class DojoEditor extends BaseBuilderAPI implements PageElementBuilderAPI {

    public interface BuilderStaticValues {
        public static final String BuilderDefId = "com.valvatia.builders.webapp.DojoEditorBuilder";
        public static final String Name = "Name";
        public static final String PageLocation = "PageLocation";
        public static final String Value = "Value";
        public static final String Height = "Height";
        public static final String MinimumHeight = "MinimumHeight";
        public static final String EnableLinkDialog = "EnableLinkDialog";
        public static final String EnableImageDialog = "EnableImageDialog";
        public static final String EnableTextColor = "EnableTextColor";
        public static final String EnableFontChoice = "EnableFontChoice";
        public static final String EnableFontSize = "EnableFontSize";
        public static final String EnableFontFormat = "EnableFontFormat";
        public static final String DecodeContent = "DecodeContent";
    }
    
    public String getName() { return builderInputs.getString(BuilderStaticValues.Name, null); }
    public void setName(String value) { setStringInput(BuilderStaticValues.Name, value); }

    public Object getPageLocation() { return builderInputs.getObject(BuilderStaticValues.PageLocation, null); }
    public void setPageLocation(Object value) { setObjectInput(BuilderStaticValues.PageLocation, value); }
    public void setPageLocation(String value) { setStringInput(BuilderStaticValues.PageLocation, value); }

    /**
     * Provide the initial content of the editor window
     */
    public String getValue() { return builderInputs.getString(BuilderStaticValues.Value, null); }
    public void setValue(String value) { setStringInput(BuilderStaticValues.Value, value); }

    /**
     * Height and MinimumHeight are read and written as strings, so no unit or number format is
     * checked here; "300px" and "300" are both stored exactly as given.
     */
    public String getHeight() { return builderInputs.getString(BuilderStaticValues.Height, null); }
    public void setHeight(String value) { setStringInput(BuilderStaticValues.Height, value); }

    public String getMinimumHeight() { return builderInputs.getString(BuilderStaticValues.MinimumHeight, null); }
    public void setMinimumHeight(String value) { setStringInput(BuilderStaticValues.MinimumHeight, value); }

    /**
     * Every Enable getter falls back to false, so a flag reads true only after true has been
     * stored, for example by initializeBuilderInputs.
     */
    public boolean getEnableLinkDialog() { return builderInputs.getBoolean(BuilderStaticValues.EnableLinkDialog, false); }
    public void setEnableLinkDialog(boolean value) { setBooleanInput(BuilderStaticValues.EnableLinkDialog, value); }
    /**
     * The String overload stores text under the same key as the boolean overload; how getBoolean
     * reads text such as "true" is left to builderInputs.
     */
    public void setEnableLinkDialog(String value) { setStringInput(BuilderStaticValues.EnableLinkDialog, value); }

    public boolean getEnableImageDialog() { return builderInputs.getBoolean(BuilderStaticValues.EnableImageDialog, false); }
    public void setEnableImageDialog(boolean value) { setBooleanInput(BuilderStaticValues.EnableImageDialog, value); }
    public void setEnableImageDialog(String value) { setStringInput(BuilderStaticValues.EnableImageDialog, value); }

    public boolean getEnableTextColor() { return builderInputs.getBoolean(BuilderStaticValues.EnableTextColor, false); }
    public void setEnableTextColor(boolean value) { setBooleanInput(BuilderStaticValues.EnableTextColor, value); }
    public void setEnableTextColor(String value) { setStringInput(BuilderStaticValues.EnableTextColor, value); }

    public boolean getEnableFontChoice() { return builderInputs.getBoolean(BuilderStaticValues.EnableFontChoice, false); }
    public void setEnableFontChoice(boolean value) { setBooleanInput(BuilderStaticValues.EnableFontChoice, value); }
    public void setEnableFontChoice(String value) { setStringInput(BuilderStaticValues.EnableFontChoice, value); }

    public boolean getEnableFontSize() { return builderInputs.getBoolean(BuilderStaticValues.EnableFontSize, false); }
    public void setEnableFontSize(boolean value) { setBooleanInput(BuilderStaticValues.EnableFontSize, value); }
    public void setEnableFontSize(String value) { setStringInput(BuilderStaticValues.EnableFontSize, value); }

    public boolean getEnableFontFormat() { return builderInputs.getBoolean(BuilderStaticValues.EnableFontFormat, false); }
    public void setEnableFontFormat(boolean value) { setBooleanInput(BuilderStaticValues.EnableFontFormat, value); }
    public void setEnableFontFormat(String value) { setStringInput(BuilderStaticValues.EnableFontFormat, value); }

    /**
     * DecodeContent is not seeded in initializeBuilderInputs, so unless it is set elsewhere it
     * reads the getter's false fallback.
     */
    public boolean getDecodeContent() { return builderInputs.getBoolean(BuilderStaticValues.DecodeContent, false); }
    public void setDecodeContent(boolean value) { setBooleanInput(BuilderStaticValues.DecodeContent, value); }
    public void setDecodeContent(String value) { setStringInput(BuilderStaticValues.DecodeContent, value); }

    /** Required Args: none */
    public DojoEditor(BuilderCall parentCall, GenContext genContext) {
        super(parentCall, genContext, BuilderStaticValues.BuilderDefId);
        // The list is empty, so neither Value nor either height is registered as required.
        setRequiredInputNames(new String[]{
            });
    }

    /**
     * Defaults are seeded through the public setters, and a later set call on the same input
     * replaces the seeded value.
     */
    public void initializeBuilderInputs() {
        // True differs from the getters' false fallback, so these three lines are what turn the
        // link, image and text color options on by default.
        setEnableLinkDialog(true);
        setEnableImageDialog(true);
        setEnableTextColor(true);
        // The three font options are stored as false explicitly, the same value their getters
        // would fall back to.
        setEnableFontChoice(false);
        setEnableFontSize(false);
        setEnableFontFormat(false);
    }

}
