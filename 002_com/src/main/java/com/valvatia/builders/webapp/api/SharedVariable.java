/*
 * Wraps a call to the builder with definition id BuilderDefId. Its inputs are exposed as getters
 * and setters over the inherited builderInputs store; all are strings except the boolean
 * UseOuterSession. Scope is meant to hold one of the four ScopeVAL constants. CustomClass and
 * CustomContext are stored independently of Scope, and nothing here links them.
 * initializeBuilderInputs defaults Scope to Session, Page to the literal "(None)" and
 * UseOuterSession to true.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Builder API for calling the SharedVariableBuilder.
 */
public class SharedVariable extends BaseBuilderAPI
{
    public interface BuilderStaticValues {
        String BuilderDefId = "com.valvatia.builders.webapp.SharedVariableBuilder";
        String Name = "Name";
        String Variable = "Variable";
        String Scope = "Scope";           // Scope of variable (Request, Session, Application, Custom)
        // Different values that can be used for Scope
        String ScopeVAL_Request = "Request";
        String ScopeVAL_Session = "Session";
        String ScopeVAL_Application = "Application";
        String ScopeVAL_Custom = "Custom";
        String UniqueID = "UniqueID";
        String CustomClass = "CustomClass";
        String CustomContext = "CustomContext";
        /**
         * Page may hold one of the two PageVAL constants or other text. The default "(None)"
         * matches neither constant.
         */
        String Page = "Page";
        String PageVAL_One = "One";
        String PageVAL_Two = "Two";
        String UseOuterSession = "UseOuterSession";
    }

    public String getName() {
        return builderInputs.getString(BuilderStaticValues.Name, null);
    }
    public void setName(String name) {
        setStringInput(BuilderStaticValues.Name, name);
    }
    public String getVariable() {
        return builderInputs.getString(BuilderStaticValues.Variable, null);
    }
    public void setVariable(String variable) {
        setStringInput(BuilderStaticValues.Variable, variable);
    }
    public String getScope() {
        return builderInputs.getString(BuilderStaticValues.Scope, null);
    }
    public void setScope(String scope) {
        // Stored as given. Nothing here checks that the value is one of the ScopeVAL constants.
        setStringInput(BuilderStaticValues.Scope, scope);
    }
    public String getUniqueID() {
        return builderInputs.getString(BuilderStaticValues.UniqueID, null);
    }
    public void setUniqueID(String uniqueID) {
        setStringInput(BuilderStaticValues.UniqueID, uniqueID);
    }
    public String getCustomClass() {
        return builderInputs.getString(BuilderStaticValues.CustomClass, null);
    }
    public void setCustomClass(String customClass) {
        setStringInput(BuilderStaticValues.CustomClass, customClass);
    }
    public String getCustomContext() {
        return builderInputs.getString(BuilderStaticValues.CustomContext, null);
    }
    public void setCustomContext(String customContext) {
        setStringInput(BuilderStaticValues.CustomContext, customContext);
    }
    public String getPage() {
        return builderInputs.getString(BuilderStaticValues.Page, null);
    }
    public void setPage(String page) {
        setStringInput(BuilderStaticValues.Page, page);
    }
    public boolean getUseOuterSession() {
        // Passes false as fallback, although initializeBuilderInputs stores true.
        return builderInputs.getBoolean(BuilderStaticValues.UseOuterSession, false);
    }
    public void setUseOuterSession(boolean useOuterSession) {
        setBooleanInput(BuilderStaticValues.UseOuterSession, useOuterSession);
    }

    /**
     * Create an object to call the SharedVariableBuilder
     */
    public SharedVariable(BuilderCall pb, GenContext gc)
    {
        super(pb, gc, BuilderStaticValues.BuilderDefId);

        // Empty array, so no input is declared as required.
        setRequiredInputNames(new String[]{});
    }

    @Override
    public void initializeBuilderInputs()
    {
        setScope(BuilderStaticValues.ScopeVAL_Session);
        // Uses a literal rather than a PageVAL constant, so comparing this default against
        // PageVAL_One or PageVAL_Two matches neither.
        setPage("(None)");
        setUseOuterSession(true);
    }

}
