/*
 * Provides typed access to the inputs of the builder named by BuilderDefId, which describe a
 * service operation. These cover its data service and target, how input and result structures are
 * obtained and mapped, caching, pre- and post-execute handling, an error action, context
 * variables, paging and a top element name. Getters read the inherited builderInputs by a key from
 * BuilderStaticValues, and setters write back through setStringInput, setBooleanInput or
 * setXmlInput, so each pair shares one key and value type. The constructor binds the object to its
 * builder definition with no required inputs, and initializeBuilderInputs seeds the mode and flag
 * inputs through the same setters.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class ServiceOperation extends BaseBuilderAPI {

    /**
     * Input keys plus prefixed constants for the fixed values of choice inputs and names tied to
     * the XML tables. Every input key has a getter and setter below except UpdateInputsButton and
     * UpdateResultsButton, which nothing in this class reads or writes.
     */
    public interface BuilderStaticValues {
        public final static String BuilderDefId = "com.valvatia.builders.webapp.ServiceOperationBuilder";
    
        public final static String DataService="DataService";
        public final static String OperationName="OperationName";
        public final static String TargetOperation="TargetOperation";
        public final static String OperationDescription="OperationDescription";
        /**
         * InputStructureHandling holds one of the three ISHVAL_ values as text. The default
         * written in initializeBuilderInputs is the literal "FromOperation", equal to
         * ISHVAL_FromOperation, so the two must change together.
         */
        public final static String InputStructureHandling="InputStructureHandling";
        public final static String ISHVAL_FromOperation="FromOperation";
        public final static String ISHVAL_Specify="Specify";
        public final static String ISHVAL_None="None";
        public final static String InputSchema="InputSchema";
        public final static String InputDescription="InputDescription";
        public final static String InputAllowStructureEdit="InputAllowStructureEdit";
        public final static String UpdateInputsButton="UpdateInputsButton";
        public final static String InputFieldTable="InputFieldTable";
        /**
         * IFTVAL_Type_ lists ten type names, the same ten as RFTVAL_Type_ for the result table.
         * Both are plain strings, so a type added to one list is not added to the other.
         */
        public final static String IFTVAL_Name="Name";
        public final static String IFTVAL_Type="Type";
        public final static String IFTVAL_Type_String="String";
        public final static String IFTVAL_Type_Object="Object";
        public final static String IFTVAL_Type_boolean="boolean";
        public final static String IFTVAL_Type_byte="byte";
        public final static String IFTVAL_Type_char="char";
        public final static String IFTVAL_Type_double="double";
        public final static String IFTVAL_Type_float="float";
        public final static String IFTVAL_Type_int="int";
        public final static String IFTVAL_Type_long="long";
        public final static String IFTVAL_Type_short="short";
        /**
         * InputAutomaticMapping is stored as the text "true" or "false" rather than a boolean, so
         * it is read with getString and compared to the IAMVAL_ values.
         */
        public final static String InputAutomaticMapping="InputAutomaticMapping";
        public final static String IAMVAL_true="true";
        public final static String IAMVAL_false="false";
        public final static String InputMappingTable="InputMappingTable";
        public final static String IMTVAL_Name="Name";
        public final static String IMTVAL_Value="Value";
        /**
         * ResultStructureHandling mirrors InputStructureHandling with its own RSHVAL_ constants of
         * the same three values, so input and result can be set to different modes.
         */
        public final static String ResultStructureHandling="ResultStructureHandling";
        public final static String RSHVAL_FromOperation="FromOperation";
        public final static String RSHVAL_Specify="Specify";
        public final static String RSHVAL_None="None";
        public final static String ResultElement="ResultElement";
        public final static String ResultSchema="ResultSchema";
        public final static String ResultDescription="ResultDescription";
        public final static String ResultAllowStructureEdit="ResultAllowStructureEdit";
        public final static String UpdateResultsButton="UpdateResultsButton";
        /**
         * ResultStyle offers Structure or Array and, unlike the structure-handling modes, is not
         * seeded by initializeBuilderInputs, so its getter falls back to null.
         */
        public final static String ResultStyle="ResultStyle";
        public final static String ResultStyleVAL_Structure="Structure";
        public final static String ResultStyleVAL_Array="Array";
        public final static String ResultFieldTable="ResultFieldTable";
        public final static String RFTVAL_Name="Name";
        public final static String RFTVAL_Type="Type";
        public final static String RFTVAL_Type_String="String";
        public final static String RFTVAL_Type_Object="Object";
        public final static String RFTVAL_Type_boolean="boolean";
        public final static String RFTVAL_Type_byte="byte";
        public final static String RFTVAL_Type_char="char";
        public final static String RFTVAL_Type_double="double";
        public final static String RFTVAL_Type_float="float";
        public final static String RFTVAL_Type_int="int";
        public final static String RFTVAL_Type_long="long";
        public final static String RFTVAL_Type_short="short";
        /**
         * Like InputAutomaticMapping this is a text flag, and its default "true" equals
         * RAMVAL_true.
         */
        public final static String ResultAutomaticMapping="ResultAutomaticMapping";
        public final static String RAMVAL_true="true";
        public final static String RAMVAL_false="false";
        public final static String ResultMappingTable="ResultMappingTable";
        public final static String RMTVAL_Name="Name";
        public final static String RMTVAL_Value="Value";
        public final static String EnableCaching="EnableCaching";
        /**
         * CachingTimeout is a string input, so its default "3600" is kept as text, and parsing is
         * left to whoever reads the value.
         */
        public final static String CachingTimeout="CachingTimeout";
        public final static String PreExecuteEventEnabled="PreExecuteEventEnabled";
        /**
         * Pre- and post-execute handling use separate constant sets with the same three values:
         * disabled, enabled and action. Both inputs default to "disabled", while PreExecuteAction
         * and PostExecuteAction are not seeded.
         */
        public final static String PEEEVAL_disabled="disabled";
        public final static String PEEEVAL_enabled="enabled";
        public final static String PEEEVAL_action="action";
        public final static String PreExecuteAction="PreExecuteAction";
        public final static String PostExecuteEventEnabled="PostExecuteEventEnabled";
        public final static String PostExecuteEventEnabledVAL_disabled="disabled";
        public final static String PostExecuteEventEnabledVAL_enabled="enabled";
        public final static String PostExecuteEventEnabledVAL_action="action";
        public final static String PostExecuteAction="PostExecuteAction";
        public final static String ErrorAction="ErrorAction";
        public final static String ContextVariables="ContextVariables";
        public final static String CVVAL_ID="ID";
        public final static String CVVAL_Variable="Variable";
        public final static String PagedDataResource="PagedDataResource";
        /**
         * PDRVAL_PagedDataResource has the same text as the PagedDataResource input key, so a
         * value and that key cannot be told apart by string alone.
         */
        public final static String PDRVAL_Default="Default";
        public final static String PDRVAL_No="No";
        public final static String PDRVAL_PagedDataResource="PagedDataResource";
        public final static String TopElementName="TopElementName";
    }
    
    /**
     * String getters pass null as the fallback. DataService, OperationName, TargetOperation and
     * the description, schema, element, action and name inputs are never seeded, so callers must
     * handle null for them.
     */
    public String getDataService() {
        return builderInputs.getString(BuilderStaticValues.DataService, null);
    }

    public void setDataService(String value) {
        setStringInput(BuilderStaticValues.DataService, value);
    }

    public String getOperationName() {
        return builderInputs.getString(BuilderStaticValues.OperationName, null);
    }

    public void setOperationName(String value) {
        setStringInput(BuilderStaticValues.OperationName, value);
    }

    public String getTargetOperation() {
        return builderInputs.getString(BuilderStaticValues.TargetOperation, null);
    }

    public void setTargetOperation(String value) {
        setStringInput(BuilderStaticValues.TargetOperation, value);
    }

    public String getOperationDescription() {
        return builderInputs.getString(BuilderStaticValues.OperationDescription, null);
    }

    public void setOperationDescription(String value) {
        setStringInput(BuilderStaticValues.OperationDescription, value);
    }

    public String getInputStructureHandling() {
        return builderInputs.getString(BuilderStaticValues.InputStructureHandling, null);
    }

    public void setInputStructureHandling(String value) {
        setStringInput(BuilderStaticValues.InputStructureHandling, value);
    }

    public String getInputSchema() {
        return builderInputs.getString(BuilderStaticValues.InputSchema, null);
    }

    public void setInputSchema(String value) {
        setStringInput(BuilderStaticValues.InputSchema, value);
    }

    public String getInputDescription() {
        return builderInputs.getString(BuilderStaticValues.InputDescription, null);
    }

    public void setInputDescription(String value) {
        setStringInput(BuilderStaticValues.InputDescription, value);
    }

    /**
     * Boolean getters fall back to false, which matches what initializeBuilderInputs seeds for
     * both AllowStructureEdit flags and EnableCaching. All three boolean inputs therefore read the
     * same whether or not defaults were applied.
     */
    public boolean getInputAllowStructureEdit() {
        return builderInputs.getBoolean(BuilderStaticValues.InputAllowStructureEdit, false);
    }

    public void setInputAllowStructureEdit(boolean value) {
        setBooleanInput(BuilderStaticValues.InputAllowStructureEdit, value);
    }

    /**
     * XML table inputs are read and written as whole IXml values with null as the fallback. None
     * of them is seeded, so callers must handle null for an operation with no fields, mappings or
     * context variables set.
     */
    public IXml getInputFieldTable() {
        return builderInputs.getXml(BuilderStaticValues.InputFieldTable, null);
    }

    public void setInputFieldTable(IXml value) {
        setXmlInput(BuilderStaticValues.InputFieldTable, value);
    }

    public String getInputAutomaticMapping() {
        return builderInputs.getString(BuilderStaticValues.InputAutomaticMapping, null);
    }

    public void setInputAutomaticMapping(String value) {
        setStringInput(BuilderStaticValues.InputAutomaticMapping, value);
    }

    public IXml getInputMappingTable() {
        return builderInputs.getXml(BuilderStaticValues.InputMappingTable, null);
    }

    public void setInputMappingTable(IXml value) {
        setXmlInput(BuilderStaticValues.InputMappingTable, value);
    }

    public String getResultStructureHandling() {
        return builderInputs.getString(BuilderStaticValues.ResultStructureHandling, null);
    }

    public void setResultStructureHandling(String value) {
        setStringInput(BuilderStaticValues.ResultStructureHandling, value);
    }

    public String getResultElement() {
        return builderInputs.getString(BuilderStaticValues.ResultElement, null);
    }

    public void setResultElement(String value) {
        setStringInput(BuilderStaticValues.ResultElement, value);
    }

    public String getResultSchema() {
        return builderInputs.getString(BuilderStaticValues.ResultSchema, null);
    }

    public void setResultSchema(String value) {
        setStringInput(BuilderStaticValues.ResultSchema, value);
    }

    public String getResultDescription() {
        return builderInputs.getString(BuilderStaticValues.ResultDescription, null);
    }

    public void setResultDescription(String value) {
        setStringInput(BuilderStaticValues.ResultDescription, value);
    }

    public boolean getResultAllowStructureEdit() {
        return builderInputs.getBoolean(BuilderStaticValues.ResultAllowStructureEdit, false);
    }

    public void setResultAllowStructureEdit(boolean value) {
        setBooleanInput(BuilderStaticValues.ResultAllowStructureEdit, value);
    }

    public String getResultStyle() {
        return builderInputs.getString(BuilderStaticValues.ResultStyle, null);
    }

    public void setResultStyle(String value) {
        setStringInput(BuilderStaticValues.ResultStyle, value);
    }

    public IXml getResultFieldTable() {
        return builderInputs.getXml(BuilderStaticValues.ResultFieldTable, null);
    }

    public void setResultFieldTable(IXml value) {
        setXmlInput(BuilderStaticValues.ResultFieldTable, value);
    }

    public String getResultAutomaticMapping() {
        return builderInputs.getString(BuilderStaticValues.ResultAutomaticMapping, null);
    }

    public void setResultAutomaticMapping(String value) {
        setStringInput(BuilderStaticValues.ResultAutomaticMapping, value);
    }

    public IXml getResultMappingTable() {
        return builderInputs.getXml(BuilderStaticValues.ResultMappingTable, null);
    }

    public void setResultMappingTable(IXml value) {
        setXmlInput(BuilderStaticValues.ResultMappingTable, value);
    }

    public boolean getEnableCaching() {
        return builderInputs.getBoolean(BuilderStaticValues.EnableCaching, false);
    }

    public void setEnableCaching(boolean value) {
        setBooleanInput(BuilderStaticValues.EnableCaching, value);
    }

    /**
     * The timeout comes back as text; a caller needing a number must parse it and handle text that
     * is not numeric.
     */
    public String getCachingTimeout() {
        return builderInputs.getString(BuilderStaticValues.CachingTimeout, null);
    }

    public void setCachingTimeout(String value) {
        setStringInput(BuilderStaticValues.CachingTimeout, value);
    }

    public String getPreExecuteEventEnabled() {
        return builderInputs.getString(BuilderStaticValues.PreExecuteEventEnabled, null);
    }

    public void setPreExecuteEventEnabled(String value) {
        setStringInput(BuilderStaticValues.PreExecuteEventEnabled, value);
    }

    public String getPreExecuteAction() {
        return builderInputs.getString(BuilderStaticValues.PreExecuteAction, null);
    }

    public void setPreExecuteAction(String value) {
        setStringInput(BuilderStaticValues.PreExecuteAction, value);
    }

    public String getPostExecuteEventEnabled() {
        return builderInputs.getString(BuilderStaticValues.PostExecuteEventEnabled, null);
    }

    public void setPostExecuteEventEnabled(String value) {
        setStringInput(BuilderStaticValues.PostExecuteEventEnabled, value);
    }

    public String getPostExecuteAction() {
        return builderInputs.getString(BuilderStaticValues.PostExecuteAction, null);
    }

    public void setPostExecuteAction(String value) {
        setStringInput(BuilderStaticValues.PostExecuteAction, value);
    }

    public String getErrorAction() {
        return builderInputs.getString(BuilderStaticValues.ErrorAction, null);
    }

    public void setErrorAction(String value) {
        setStringInput(BuilderStaticValues.ErrorAction, value);
    }

    public IXml getContextVariables() {
        return builderInputs.getXml(BuilderStaticValues.ContextVariables, null);
    }

    public void setContextVariables(IXml value) {
        setXmlInput(BuilderStaticValues.ContextVariables, value);
    }

    public String getPagedDataResource() {
        return builderInputs.getString(BuilderStaticValues.PagedDataResource, null);
    }

    public void setPagedDataResource(String value) {
        setStringInput(BuilderStaticValues.PagedDataResource, value);
    }

    public String getTopElementName() {
        return builderInputs.getString(BuilderStaticValues.TopElementName, null);
    }

    public void setTopElementName(String value) {
        setStringInput(BuilderStaticValues.TopElementName, value);
    }

    public ServiceOperation(BuilderCall parent, GenContext gc) {
        super(parent, gc, BuilderStaticValues.BuilderDefId);
        // The empty array registers no input as required.
        setRequiredInputNames(new String[]{
    });
    }
    
    /**
     * Seeds both structure-handling modes to FromOperation and both automatic mappings to "true".
     * It turns caching off with a "3600" timeout, sets both execute events to "disabled" and sets
     * paging to Default. Each string default except "3600" equals a constant above but is written
     * as a literal, so editing a constant does not change these defaults.
     */
    @Override
    public void initializeBuilderInputs() {
        setInputStructureHandling("FromOperation");
        setInputAllowStructureEdit(false);
        setInputAutomaticMapping("true");
        setResultStructureHandling("FromOperation");
        setResultAllowStructureEdit(false);
        setResultAutomaticMapping("true");
        setEnableCaching(false);
        setCachingTimeout("3600");
        setPreExecuteEventEnabled("disabled");
        setPostExecuteEventEnabled("disabled");
        setPagedDataResource("Default");
    }

}//class
