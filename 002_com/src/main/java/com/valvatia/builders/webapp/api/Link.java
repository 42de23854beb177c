/*
 * Exposes the inputs of the builder named by BuilderDefId as typed getter and setter pairs over
 * the inherited builderInputs store. Each getter reads under a key from BuilderStaticValues and
 * passes null, or false for booleans, as the fallback argument. Each setter writes under that same
 * key through the matching inherited setStringInput, setObjectInput, setBooleanInput or
 * setXmlInput call. The constructor hands the builder id to the base class and lists no required
 * inputs, and initializeBuilderInputs then writes the starting values. The nested interface holds
 * the input keys and the string constants for input values.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * Each getter and setter pair stays in step only while both use the same BuilderStaticValues
 * constant, so a new input needs one key constant and a pair of accessors that refer to it.
 */
public class Link extends BaseBuilderAPI {
	public String getName() {
		return builderInputs.getString(BuilderStaticValues.Name, null);
	}
	public void setName( String newValue ) {
		this.setStringInput(BuilderStaticValues.Name, newValue);
	}

	/**
	 * PageLocation is read and written as Object, so the stored value can be of any type and
	 * callers must cast what the getter returns.
	 */
	public Object getPageLocation() {
		return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
	}
	public void setPageLocation( Object newValue ) {
		this.setObjectInput(BuilderStaticValues.PageLocation, newValue);
	}

	public String getText() {
		return builderInputs.getString(BuilderStaticValues.Text, null);
	}
	public void setText( String newValue ) {
		this.setStringInput(BuilderStaticValues.Text, newValue);
	}

	public String getActionType() {
		return builderInputs.getString(BuilderStaticValues.ActionType, null);
	}
	public void setActionType( String newValue ) {
		this.setStringInput(BuilderStaticValues.ActionType, newValue);
	}

	/**
	 * initializeBuilderInputs never writes IsModelAction or EarlyArgumentEvaluation, so for these
	 * two flags the false passed to getBoolean is the only default this class supplies.
	 */
	public boolean getIsModelAction() {
		return builderInputs.getBoolean(BuilderStaticValues.IsModelAction, false);
	}
	public void setIsModelAction( boolean newValue ) {
		this.setBooleanInput(BuilderStaticValues.IsModelAction, newValue);
	}

	public String getAction() {
		return builderInputs.getString(BuilderStaticValues.Action, null);
	}
	public void setAction( String newValue ) {
		this.setStringInput(BuilderStaticValues.Action, newValue);
	}

	public String getActionURL() {
		return builderInputs.getString(BuilderStaticValues.ActionURL, null);
	}
	public void setActionURL( String newValue ) {
		this.setStringInput(BuilderStaticValues.ActionURL, newValue);
	}

	public String getScript() {
		return builderInputs.getString(BuilderStaticValues.Script, null);
	}
	public void setScript( String newValue ) {
		this.setStringInput(BuilderStaticValues.Script, newValue);
	}

	public String getForm() {
		return builderInputs.getString(BuilderStaticValues.Form, null);
	}
	public void setForm( String newValue ) {
		this.setStringInput(BuilderStaticValues.Form, newValue);
	}

	public boolean getEarlyArgumentEvaluation() {
		return builderInputs.getBoolean(BuilderStaticValues.EarlyArgumentEvaluation, false);
	}
	public void setEarlyArgumentEvaluation( boolean newValue ) {
		this.setBooleanInput(BuilderStaticValues.EarlyArgumentEvaluation, newValue);
	}

	/**
	 * HTMLAttributes and InputMappings are kept as IXml, read with getXml and written with
	 * setXmlInput, so their value is an XML tree rather than a plain string.
	 */
	public IXml getHTMLAttributes() {
		return builderInputs.getXml(BuilderStaticValues.HTMLAttributes, null);
	}
	public void setHTMLAttributes( IXml newValue ) {
		this.setXmlInput(BuilderStaticValues.HTMLAttributes, newValue);
	}

	public IXml getInputMappings() {
		return builderInputs.getXml(BuilderStaticValues.InputMappings, null);
	}
	public void setInputMappings( IXml newValue ) {
		this.setXmlInput(BuilderStaticValues.InputMappings, newValue);
	}

	public String getPostActionBehavior() {
		return builderInputs.getString(BuilderStaticValues.PostActionBehavior, null);
	}
	public void setPostActionBehavior( String newValue ) {
		this.setStringInput(BuilderStaticValues.PostActionBehavior, newValue);
	}

	/**
	 * RefreshPageLocation is typed as Object, as PageLocation is, while DefaultRefreshPageLocation
	 * next to it is a separate boolean input.
	 */
	public Object getRefreshPageLocation() {
		return builderInputs.getObject(BuilderStaticValues.RefreshPageLocation, null);
	}
	public void setRefreshPageLocation( Object newValue ) {
		this.setObjectInput(BuilderStaticValues.RefreshPageLocation, newValue);
	}

	public boolean getDefaultRefreshPageLocation() {
		return builderInputs.getBoolean(BuilderStaticValues.DefaultRefreshPageLocation, false);
	}
	public void setDefaultRefreshPageLocation( boolean newValue ) {
		this.setBooleanInput(BuilderStaticValues.DefaultRefreshPageLocation, newValue);
	}

	public boolean getExecuteEmbeddedScripts() {
		return builderInputs.getBoolean(BuilderStaticValues.ExecuteEmbeddedScripts, false);
	}
	public void setExecuteEmbeddedScripts( boolean newValue ) {
		this.setBooleanInput(BuilderStaticValues.ExecuteEmbeddedScripts, newValue);
	}

	public String getAjaxLoadEventPrefix() {
		return builderInputs.getString(BuilderStaticValues.AjaxLoadEventPrefix, null);
	}
	public void setAjaxLoadEventPrefix( String newValue ) {
		this.setStringInput(BuilderStaticValues.AjaxLoadEventPrefix, newValue);
	}

	public String getTarget() {
		return builderInputs.getString(BuilderStaticValues.Target, null);
	}
	public void setTarget( String newValue ) {
		this.setStringInput(BuilderStaticValues.Target, newValue);
	}

	public boolean getRenderOuterPage() {
		return builderInputs.getBoolean(BuilderStaticValues.RenderOuterPage, false);
	}
	public void setRenderOuterPage( boolean newValue ) {
		this.setBooleanInput(BuilderStaticValues.RenderOuterPage, newValue);
	}

	public boolean getBreakContainment() {
		return builderInputs.getBoolean(BuilderStaticValues.BreakContainment, false);
	}
	public void setBreakContainment( boolean newValue ) {
		this.setBooleanInput(BuilderStaticValues.BreakContainment, newValue);
	}

	public boolean getPreservePage() {
		return builderInputs.getBoolean(BuilderStaticValues.PreservePage, false);
	}
	public void setPreservePage( boolean newValue ) {
		this.setBooleanInput(BuilderStaticValues.PreservePage, newValue);
	}

	public boolean getKeepCurrentPage() {
		return builderInputs.getBoolean(BuilderStaticValues.KeepCurrentPage, false);
	}
	public void setKeepCurrentPage( boolean newValue ) {
		this.setBooleanInput(BuilderStaticValues.KeepCurrentPage, newValue);
	}

	/**
	 * The base constructor receives BuilderDefId as this builder's identifier, and the empty array
	 * given to setRequiredInputNames means no input name is listed as required.
	 */
	public Link(BuilderCall parent, GenContext gc) {
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		this.setRequiredInputNames( new String[0] );
	}

	/**
	 * Writes the starting values through the public setters, so they are stored under the same
	 * keys the getters read. PostActionBehavior starts as "Default", and six flags are written as
	 * false explicitly. IsModelAction, EarlyArgumentEvaluation and every string, Object and IXml
	 * input except PostActionBehavior stay unwritten.
	 */
	public void initializeBuilderInputs() {
		// Any other default should also be one of the PABVAL_ constants, so that the stored text
		// matches a string declared in BuilderStaticValues.
		this.setPostActionBehavior(BuilderStaticValues.PABVAL_Default);
		this.setDefaultRefreshPageLocation(false);
		this.setExecuteEmbeddedScripts(false);
		this.setRenderOuterPage(false);
		this.setBreakContainment(false);
		this.setPreservePage(false);
		this.setKeepCurrentPage(false);

	}
	
	/**
	 * Each key constant's text matches its Java name. Changing that text changes the key that both
	 * the getter and the setter use.
	 */
	public interface BuilderStaticValues {
		/**
		 * BuilderDefId is the identifier passed to the base constructor and is not one of the
		 * input keys.
		 */
		public static final String BuilderDefId = "com.valvatia.builders.webapp.LinkBuilder";
		
		public static final String Name = "Name";
		public static final String PageLocation = "PageLocation";
		public static final String Text = "Text";
		public static final String ActionTypeUI = "ActionTypeUI";
		/**
		 * The constants with a VAL part in their names are value strings, not keys. EAEVAL_ and
		 * ROPVAL_ hold "true" and "false" text, while EarlyArgumentEvaluation and RenderOuterPage
		 * are read and written here as booleans.
		 */
		public static final String ATUIVAL_MODEL_FORM = "MODEL_FORM";
		public static final String ATUIVAL_EXT_FORM = "EXT_FORM";
		public static final String ATUIVAL_MODEL_LINK = "MODEL_LINK";
		public static final String ATUIVAL_EXT_LINK = "EXT_LINK";
		public static final String ATUIVAL_RUN_SCRIPT = "RUN_SCRIPT";
		public static final String ActionType = "ActionType";
		public static final String IsModelAction = "IsModelAction";
		public static final String Action = "Action";
		public static final String ActionURL = "ActionURL";
		public static final String Script = "Script";
		public static final String Form = "Form";
		public static final String EarlyArgumentEvaluation = "EarlyArgumentEvaluation";
		public static final String EAEVAL_false = "false";
		public static final String EAEVAL_true = "true";
		public static final String HTMLAttributes = "HTMLAttributes";
		public static final String InputMappings = "InputMappings";
		/**
		 * IMVAL_Name has the same text as the Name key, "Name", so the string alone cannot tell
		 * which of the two constants it came from.
		 */
		public static final String IMVAL_Name = "Name";
		public static final String IMVAL_Value = "Value";
		public static final String ShowAdvancedPostActionBehaviors = "ShowAdvancedPostActionBehaviors";
		public static final String PostActionBehavior = "PostActionBehavior";
		/**
		 * PABVAL_Default is the value initializeBuilderInputs stores for PostActionBehavior.
		 */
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
		public static final String IncludeEmbeddedCSS = "IncludeEmbeddedCSS";
		public static final String AjaxLoadEventPrefix = "AjaxLoadEventPrefix";
		public static final String Target = "Target";
		public static final String RenderOuterPage = "RenderOuterPage";
		public static final String ROPVAL_false = "false";
		public static final String ROPVAL_true = "true";
		public static final String BreakContainment = "BreakContainment";
		public static final String PreservePage = "PreservePage";
		public static final String KeepCurrentPage = "KeepCurrentPage";
	}
}
