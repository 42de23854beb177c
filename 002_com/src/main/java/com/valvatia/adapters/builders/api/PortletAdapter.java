/*
 * Exposes the inputs of one portlet adapter builder call as typed properties. Each getter reads a
 * value from the inherited builderInputs by a key constant, and each setter stores under that same
 * key through an inherited typed setter, so a getter and its setter always agree on the key. The
 * constructor binds the object to its builder call, its generation context and the builder
 * definition id, and names no required inputs. initializeBuilderInputs writes starting values for
 * the locale and page-type inputs. The nested BuilderStaticValues interface holds every key and
 * the listed choice strings.
 */
package com.valvatia.adapters.builders.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * Every input follows one pattern: a get method that passes null, or false for booleans, as the
 * lookup default, and a set method of the matching type. Renaming a key means changing only its
 * constant in BuilderStaticValues.
 */
public class PortletAdapter extends BaseBuilderAPI {
    /**
     * Reads the Name input as a string, with null as the default handed to the lookup.
     */
    public String getName() {
        return builderInputs.getString(BuilderStaticValues.Name, null);
    }
    /**
     * Stores under the same Name key that getName reads, through the inherited string setter.
     */
    public void setName(String value) {
        setStringInput(BuilderStaticValues.Name, value)  ;
    }
    public String getPortletTitle() {
        return builderInputs.getString(BuilderStaticValues.PortletTitle, null);
    }
    public void setPortletTitle(String value) {
        setStringInput(BuilderStaticValues.PortletTitle, value)  ;
    }
    public String getPortletShortTitle() {
        return builderInputs.getString(BuilderStaticValues.PortletShortTitle, null);
    }
    public void setPortletShortTitle(String value) {
        setStringInput(BuilderStaticValues.PortletShortTitle, value)  ;
    }
    public String getPortletKeywords() {
        return builderInputs.getString(BuilderStaticValues.PortletKeywords, null);
    }
    public void setPortletKeywords(String value) {
        setStringInput(BuilderStaticValues.PortletKeywords, value)  ;
    }
    public String getPortletDescription() {
        return builderInputs.getString(BuilderStaticValues.PortletDescription, null);
    }
    public void setPortletDescription(String value) {
        setStringInput(BuilderStaticValues.PortletDescription, value)  ;
    }
    /**
     * initializeBuilderInputs sets this input to en; the lookup default passed here is null.
     */
    public String getPortletDefaultLocale() {
        return builderInputs.getString(BuilderStaticValues.PortletDefaultLocale, null);
    }
    public void setPortletDefaultLocale(String value) {
        setStringInput(BuilderStaticValues.PortletDefaultLocale, value)  ;
    }
    /**
     * initializeBuilderInputs also sets this to en, the same code as the default locale, and it is
     * read back as a single string.
     */
    public String getPortletAdditionalLocales() {
        return builderInputs.getString(BuilderStaticValues.PortletAdditionalLocales, null);
    }
    public void setPortletAdditionalLocales(String value) {
        setStringInput(BuilderStaticValues.PortletAdditionalLocales, value)  ;
    }
    public String getUserHelpFile() {
        return builderInputs.getString(BuilderStaticValues.UserHelpFile, null);
    }
    public void setUserHelpFile(String value) {
        setStringInput(BuilderStaticValues.UserHelpFile, value)  ;
    }
    public String getDummyPlaceHolder() {
        return builderInputs.getString(BuilderStaticValues.DummyPlaceHolder, null);
    }
    public void setDummyPlaceHolder(String value) {
        setStringInput(BuilderStaticValues.DummyPlaceHolder, value)  ;
    }
    /**
     * Holds one of the CEPTVAL choice strings: None, ImportedEditPage or CustomEditModel.
     * initializeBuilderInputs sets it to None. EditPage and CustomEditModel are separate inputs,
     * each stored under its own key beside this selector.
     */
    public String getCustomEditPageType() {
        return builderInputs.getString(BuilderStaticValues.CustomEditPageType, null);
    }
    public void setCustomEditPageType(String value) {
        setStringInput(BuilderStaticValues.CustomEditPageType, value)  ;
    }
    public String getEditPage() {
        return builderInputs.getString(BuilderStaticValues.EditPage, null);
    }
    public void setEditPage(String value) {
        setStringInput(BuilderStaticValues.EditPage, value)  ;
    }
    public String getCustomEditModel() {
        return builderInputs.getString(BuilderStaticValues.CustomEditModel, null);
    }
    public void setCustomEditModel(String value) {
        setStringInput(BuilderStaticValues.CustomEditModel, value)  ;
    }
    /**
     * Follows the same selector pattern as the edit page type, with the CEDPTVAL choices and None
     * as its starting value.
     */
    public String getCustomEditDefaultsPageType() {
        return builderInputs.getString(BuilderStaticValues.CustomEditDefaultsPageType, null);
    }
    public void setCustomEditDefaultsPageType(String value) {
        setStringInput(BuilderStaticValues.CustomEditDefaultsPageType, value)  ;
    }
    public String getEditDefaultsPage() {
        return builderInputs.getString(BuilderStaticValues.EditDefaultsPage, null);
    }
    public void setEditDefaultsPage(String value) {
        setStringInput(BuilderStaticValues.EditDefaultsPage, value)  ;
    }
    public String getCustomEditDefaultsModel() {
        return builderInputs.getString(BuilderStaticValues.CustomEditDefaultsModel, null);
    }
    public void setCustomEditDefaultsModel(String value) {
        setStringInput(BuilderStaticValues.CustomEditDefaultsModel, value)  ;
    }
    /**
     * Follows the same selector pattern again, with the CCPTVAL choices and None as its starting
     * value.
     */
    public String getCustomConfigurePageType() {
        return builderInputs.getString(BuilderStaticValues.CustomConfigurePageType, null);
    }
    public void setCustomConfigurePageType(String value) {
        setStringInput(BuilderStaticValues.CustomConfigurePageType, value)  ;
    }
    public String getConfigurePage() {
        return builderInputs.getString(BuilderStaticValues.ConfigurePage, null);
    }
    public void setConfigurePage(String value) {
        setStringInput(BuilderStaticValues.ConfigurePage, value)  ;
    }
    public String getCustomConfigureModel() {
        return builderInputs.getString(BuilderStaticValues.CustomConfigureModel, null);
    }
    public void setCustomConfigureModel(String value) {
        setStringInput(BuilderStaticValues.CustomConfigureModel, value)  ;
    }
    /**
     * Boolean input with false as the lookup default; initializeBuilderInputs does not set it.
     */
    public boolean getRequiresConfiguration() {
        return builderInputs.getBoolean(BuilderStaticValues.RequiresConfiguration, false);
    }
    public void setRequiresConfiguration(boolean value) {
        setBooleanInput(BuilderStaticValues.RequiresConfiguration, value)  ;
    }
    /**
     * XML inputs go through getXml and setXmlInput, with null as the lookup default.
     */
    public IXml getPublicRenderParameters() {
        return builderInputs.getXml(BuilderStaticValues.PublicRenderParameters, null);
    }
    public void setPublicRenderParameters(IXml value) {
        setXmlInput(BuilderStaticValues.PublicRenderParameters, value)  ;
    }
    public String getTestPortalPage() {
        return builderInputs.getString(BuilderStaticValues.TestPortalPage, null);
    }
    public void setTestPortalPage(String value) {
        setStringInput(BuilderStaticValues.TestPortalPage, value)  ;
    }
    /**
     * Preferences are held as one XML value whose field names are listed by the PPVAL constants:
     * Name, IsReadOnly and Values.
     */
    public IXml getPortletPreferences() {
        return builderInputs.getXml(BuilderStaticValues.PortletPreferences, null);
    }
    public void setPortletPreferences(IXml value) {
        setXmlInput(BuilderStaticValues.PortletPreferences, value)  ;
    }
    public IXml getPortletInitParameters() {
        return builderInputs.getXml(BuilderStaticValues.PortletInitParameters, null);
    }
    public void setPortletInitParameters(IXml value) {
        setXmlInput(BuilderStaticValues.PortletInitParameters, value)  ;
    }
    /**
     * Passes BuilderDefId up, so the base class receives the builder definition id along with the
     * parent call and the context.
     */
    public PortletAdapter(BuilderCall parent, GenContext gc) {
        super(parent, gc, BuilderStaticValues.BuilderDefId);
        // This array is empty, so no input of this builder is named as required.
        setRequiredInputNames (new String[] {
        } );
    }
    /**
     * Writes starting values for five inputs through the public setters, so each value lands under
     * the same key its getter reads. The other inputs get no starting value here.
     */
    public void initializeBuilderInputs() {
        // Both locale inputs start with the same code, en.
        setPortletDefaultLocale("en")  ;
        setPortletAdditionalLocales("en")  ;
        // All three page-type selectors start at None, the same text held by CEPTVAL_None,
        // CEDPTVAL_None and CCPTVAL_None. These literals and those constants must be changed
        // together.
        setCustomEditPageType("None")  ;
        setCustomEditDefaultsPageType("None")  ;
        setCustomConfigurePageType("None")  ;
    }
    /**
     * As interface fields these are implicitly static. Being compile-time string constants, they
     * are copied into every class that uses them, so changing one requires recompiling those
     * classes.
     */
    public interface BuilderStaticValues {
        /**
         * Names the builder definition that the constructor hands to the base class.
         */
        public final String BuilderDefId = "com.valvatia.adapters.builders.PortletAdapterBuilder";
        public final String Name = "Name";
        public final String PortletTitle = "PortletTitle";
        public final String PortletShortTitle = "PortletShortTitle";
        public final String PortletKeywords = "PortletKeywords";
        public final String PortletDescription = "PortletDescription";
        public final String PortletDefaultLocale = "PortletDefaultLocale";
        public final String PortletAdditionalLocales = "PortletAdditionalLocales";
        public final String UserHelpFile = "UserHelpFile";
        public final String DummyPlaceHolder = "DummyPlaceHolder";
        public final String CustomEditPageType = "CustomEditPageType";
        /**
         * Constants with a VAL infix are choice values for the input declared just before them;
         * they are not keys.
         */
        public final String CEPTVAL_None = "None";
        public final String CEPTVAL_ImportedEditPage = "ImportedEditPage";
        public final String CEPTVAL_CustomEditModel = "CustomEditModel";
        public final String EditPage = "EditPage";
        /**
         * This key has the same text as CEPTVAL_CustomEditModel, so the string CustomEditModel can
         * be either a key or a selector value depending on where it is used.
         */
        public final String CustomEditModel = "CustomEditModel";
        public final String CustomEditDefaultsPageType = "CustomEditDefaultsPageType";
        public final String CEDPTVAL_None = "None";
        public final String CEDPTVAL_ImportedEditDefaultsPage = "ImportedEditDefaultsPage";
        public final String CEDPTVAL_CustomEditDefaultsModel = "CustomEditDefaultsModel";
        public final String EditDefaultsPage = "EditDefaultsPage";
        public final String CustomEditDefaultsModel = "CustomEditDefaultsModel";
        public final String CustomConfigurePageType = "CustomConfigurePageType";
        public final String CCPTVAL_None = "None";
        public final String CCPTVAL_ImportedConfigurePage = "ImportedConfigurePage";
        public final String CCPTVAL_CustomConfigureModel = "CustomConfigureModel";
        public final String ConfigurePage = "ConfigurePage";
        public final String CustomConfigureModel = "CustomConfigureModel";
        public final String RequiresConfiguration = "RequiresConfiguration";
        public final String PublicRenderParameters = "PublicRenderParameters";
        public final String TestPortalPage = "TestPortalPage";
        /**
         * The only listed choice for TestPortalPage, a bracketed sentence rather than a page name.
         * initializeBuilderInputs sets no starting value for that input.
         */
        public final String TPPVAL_Donotautomaticallyplacethisportletonatestportalpage = "[Do not automatically place this portlet on a test portal page]";
        public final String PortletPreferences = "PortletPreferences";
        public final String PPVAL_Name = "Name";
        public final String PPVAL_IsReadOnly = "IsReadOnly";
        public final String PPVAL_Values = "Values";
        /**
         * Unlike PortletPreferences, this XML input has no field-name constants declared here.
         */
        public final String PortletInitParameters = "PortletInitParameters";
    }
}
