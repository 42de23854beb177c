/*
 * Gives typed Java access to the named inputs of the builder definition whose id is in
 * BuilderDefId. Each getter reads from the inherited builderInputs using an input-name constant
 * from BuilderStaticValues. Each setter writes under that same name through the inherited
 * setStringInput, setObjectInput or setBooleanInput, so a getter and its setters always share one
 * key. The constructor binds the definition id. initializeBuilderInputs writes starting values for
 * the drop type, the post-action behavior and the two flags.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class DojoDnDTarget extends BaseBuilderAPI {

    /**
     * The PABVAL_ entries are value strings rather than input names; PABVAL_Default holds the same
     * text that initializeBuilderInputs writes for PostActionBehavior.
     */
    public interface BuilderStaticValues {
        public static final String BuilderDefId = "com.valvatia.builders.webapp.DojoDnDTargetBuilder";
        public static final String Name = "Name";
        public static final String PageLocation = "PageLocation";
        public static final String DropAction = "DropAction";
        public static final String DropType = "DropType";
        public static final String ShowAdvancedPostActionBehaviors = "ShowAdvancedPostActionBehaviors";
        public static final String PostActionBehavior = "PostActionBehavior";
        public static final String PABVAL_Default = "Default";
        public static final String PABVAL_SmartRefresh = "SmartRefresh";
        public static final String PABVAL_RefreshLocation = "RefreshLocation";
        public static final String PABVAL_ReplaceElement = "ReplaceElement";
        public static final String PABVAL_EvalJavaScript = "EvalJavaScript";
        public static final String PABVAL_AlwaysReload = "AlwaysReload";
        public static final String PABVAL_Standalone = "Standalone";
        public static final String RefreshPageLocation = "RefreshPageLocation";
        public static final String DefaultRefreshPageLocation = "DefaultRefreshPageLocation";
        public static final String ExecuteEmbeddedScripts = "ExecuteEmbeddedScripts";
        public static final String AjaxLoadEventPrefix = "AjaxLoadEventPrefix";
    }
    
    public String getName() { return builderInputs.getString(BuilderStaticValues.Name, null); }
    public void setName(String value) { setStringInput(BuilderStaticValues.Name, value); }

    /**
     * The Object and String setters write the same PageLocation key; a call with a bare null picks
     * the String overload, since Java chooses the more specific parameter type.
     */
    public Object getPageLocation() { return builderInputs.getObject(BuilderStaticValues.PageLocation, null); }
    public void setPageLocation(Object value) { setObjectInput(BuilderStaticValues.PageLocation, value); }
    public void setPageLocation(String value) { setStringInput(BuilderStaticValues.PageLocation, value); }

    public String getDropAction() { return builderInputs.getString(BuilderStaticValues.DropAction, null); }
    public void setDropAction(String value) { setStringInput(BuilderStaticValues.DropAction, value); }

    public String getDropType() { return builderInputs.getString(BuilderStaticValues.DropType, null); }
    public void setDropType(String value) { setStringInput(BuilderStaticValues.DropType, value); }

    public String getPostActionBehavior() { return builderInputs.getString(BuilderStaticValues.PostActionBehavior, null); }
    public void setPostActionBehavior(String value) { setStringInput(BuilderStaticValues.PostActionBehavior, value); }

    public Object getRefreshPageLocation() { return builderInputs.getObject(BuilderStaticValues.RefreshPageLocation, null); }
    public void setRefreshPageLocation(Object value) { setObjectInput(BuilderStaticValues.RefreshPageLocation, value); }
    public void setRefreshPageLocation(String value) { setStringInput(BuilderStaticValues.RefreshPageLocation, value); }

    /**
     * Boolean getters pass false as the fallback. The String setter stores text under the same
     * key, so what getBoolean returns for text such as "yes" depends on builderInputs, not on this
     * class.
     */
    public boolean getDefaultRefreshPageLocation() { return builderInputs.getBoolean(BuilderStaticValues.DefaultRefreshPageLocation, false); }
    public void setDefaultRefreshPageLocation(boolean value) { setBooleanInput(BuilderStaticValues.DefaultRefreshPageLocation, value); }
    public void setDefaultRefreshPageLocation(String value) { setStringInput(BuilderStaticValues.DefaultRefreshPageLocation, value); }

    public boolean getExecuteEmbeddedScripts() { return builderInputs.getBoolean(BuilderStaticValues.ExecuteEmbeddedScripts, false); }
    public void setExecuteEmbeddedScripts(boolean value) { setBooleanInput(BuilderStaticValues.ExecuteEmbeddedScripts, value); }
    public void setExecuteEmbeddedScripts(String value) { setStringInput(BuilderStaticValues.ExecuteEmbeddedScripts, value); }

    public String getAjaxLoadEventPrefix() { return builderInputs.getString(BuilderStaticValues.AjaxLoadEventPrefix, null); }
    public void setAjaxLoadEventPrefix(String value) { setStringInput(BuilderStaticValues.AjaxLoadEventPrefix, value); }

    /** Required Args: none */
    public DojoDnDTarget(BuilderCall parentCall, GenContext genContext) {
        // The call to super runs first, binding this instance to the definition id held in
        // BuilderDefId.
        super(parentCall, genContext, BuilderStaticValues.BuilderDefId);
        // The list is empty, so no input name is registered as mandatory; add names here if an
        // input must be supplied.
        setRequiredInputNames(new String[]{
            });
    }

    /**
     * Starting values go through the same public setters callers use, so a later setter call on
     * any of these inputs replaces them.
     */
    public void initializeBuilderInputs() {
        // "*" is stored as plain text; nothing in this class interprets it.
        setDropType("*");
        // This is a literal rather than PABVAL_Default, so changing that constant would not change
        // this default.
        setPostActionBehavior("Default");
        // False is stored explicitly even though the getter already falls back to false, so the
        // input holds a value of its own.
        setDefaultRefreshPageLocation(false);
        setExecuteEmbeddedScripts(false);
    }

}
