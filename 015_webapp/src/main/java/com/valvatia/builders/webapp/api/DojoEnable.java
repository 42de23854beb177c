/*
 * Provides typed getters and setters over the inherited builderInputs for the builder definition
 * named in BuilderDefId, keyed by the input names in BuilderStaticValues. Name, PageName, Script
 * and Theme are strings. RequiresList, ScriptFiles, CSSFiles and ModuleUrlCSSFiles are IXml values
 * stored whole through setXmlInput. Unlike the other builder classes here, its
 * initializeBuilderInputs seeds nothing.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class DojoEnable extends BaseBuilderAPI {

    /**
     * SFVAL_Name, CSSFVAL_Name and MUCSSFVAL_Name all hold "Name", and MUCSSFVAL_ModuleName is the
     * only other field string; ThemeVAL_claro is the one theme value listed.
     */
    public interface BuilderStaticValues {
        public static final String BuilderDefId = "com.valvatia.builders.webapp.DojoEnableBuilder";
        public static final String Name = "Name";
        public static final String PageName = "PageName";
        public static final String RequiresList = "RequiresList";
        public static final String Script = "Script";
        public static final String ScriptFiles = "ScriptFiles";
        public static final String SFVAL_Name = "Name";
        public static final String CSSFiles = "CSSFiles";
        public static final String CSSFVAL_Name = "Name";
        public static final String ModuleUrlCSSFiles = "ModuleUrlCSSFiles";
        public static final String MUCSSFVAL_ModuleName = "ModuleName";
        public static final String MUCSSFVAL_Name = "Name";
        public static final String Theme = "Theme";
        public static final String ThemeVAL_claro = "claro";
    }
    
    public String getName() { return builderInputs.getString(BuilderStaticValues.Name, null); }
    public void setName(String value) { setStringInput(BuilderStaticValues.Name, value); }

    public String getPageName() { return builderInputs.getString(BuilderStaticValues.PageName, null); }
    public void setPageName(String value) { setStringInput(BuilderStaticValues.PageName, value); }

    public IXml getRequiresList() { return builderInputs.getXml(BuilderStaticValues.RequiresList, null); }
    public void setRequiresList(IXml value) { setXmlInput(BuilderStaticValues.RequiresList, value); }

    public String getScript() { return builderInputs.getString(BuilderStaticValues.Script, null); }
    public void setScript(String value) { setStringInput(BuilderStaticValues.Script, value); }

    public IXml getScriptFiles() { return builderInputs.getXml(BuilderStaticValues.ScriptFiles, null); }
    public void setScriptFiles(IXml value) { setXmlInput(BuilderStaticValues.ScriptFiles, value); }

    public IXml getCSSFiles() { return builderInputs.getXml(BuilderStaticValues.CSSFiles, null); }
    public void setCSSFiles(IXml value) { setXmlInput(BuilderStaticValues.CSSFiles, value); }

    public IXml getModuleUrlCSSFiles() { return builderInputs.getXml(BuilderStaticValues.ModuleUrlCSSFiles, null); }
    public void setModuleUrlCSSFiles(IXml value) { setXmlInput(BuilderStaticValues.ModuleUrlCSSFiles, value); }

    /**
     * Theme is a free string with a null fallback; nothing here restricts it to ThemeVAL_claro.
     */
    public String getTheme() { return builderInputs.getString(BuilderStaticValues.Theme, null); }
    public void setTheme(String value) { setStringInput(BuilderStaticValues.Theme, value); }

    /** Required Args: none */
    public DojoEnable(BuilderCall parentCall, GenContext genContext) {
        super(parentCall, genContext, BuilderStaticValues.BuilderDefId);
        // The required-name list is empty, so no input, including the script and the file lists,
        // is marked as one that must be set.
        setRequiredInputNames(new String[]{
            });
    }

    /**
     * No starting values are written, so each getter returns its null fallback until a setter
     * runs, unless inputs arrive some other way.
     */
    public void initializeBuilderInputs() {
    }

}
