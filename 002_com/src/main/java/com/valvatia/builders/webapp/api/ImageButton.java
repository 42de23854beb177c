/*
 * Typed wrapper for an image-button builder call, exposing its images, action, post-action and
 * target settings as getters and setters over the inherited builderInputs store. Each accessor
 * pairs one BuilderStaticValues key with a typed read (string, boolean, object or XML) or the
 * matching setter helper. initializeBuilderInputs seeds the post-action behavior and five boolean
 * flags through those same setters. The remaining inputs stay unset, so their getters return null
 * or false. The constructor registers the builder definition id and an empty required-input list.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class ImageButton extends BaseBuilderAPI {

	public String getName() {
		return builderInputs.getString(ImageButton.BuilderStaticValues.Name,null);
	}

	public void setName(String value) {
		this.setStringInput(ImageButton.BuilderStaticValues.Name, value);
	}

	public Object getPageLocation() {
		return builderInputs.getObject(ImageButton.BuilderStaticValues.PageLocation,null);
	}

	public void setPageLocation(Object value) {
		this.setObjectInput(ImageButton.BuilderStaticValues.PageLocation, value);
	}

	public String getImage() {
		return builderInputs.getString(ImageButton.BuilderStaticValues.Image,null);
	}

	public void setImage(String value) {
		this.setStringInput(ImageButton.BuilderStaticValues.Image, value);
	}

	public String getHoverImage() {
		return builderInputs.getString(ImageButton.BuilderStaticValues.HoverImage,null);
	}

	public void setHoverImage(String value) {
		this.setStringInput(ImageButton.BuilderStaticValues.HoverImage, value);
	}

	public String getPressedImage() {
		return builderInputs.getString(ImageButton.BuilderStaticValues.PressedImage,null);
	}

	public void setPressedImage(String value) {
		this.setStringInput(ImageButton.BuilderStaticValues.PressedImage, value);
	}

	public String getalt() {
		return builderInputs.getString(ImageButton.BuilderStaticValues.alt,null);
	}

	public void setalt(String value) {
		this.setStringInput(ImageButton.BuilderStaticValues.alt, value);
	}

	/**
	 * ActionType is a free string. The ATUIVAL_ constants indented under ActionTypeUI list strings
	 * such as MODEL_FORM and RUN_SCRIPT, but nothing in this class checks the stored value against
	 * them.
	 */
	public String getActionType() {
		return builderInputs.getString(ImageButton.BuilderStaticValues.ActionType,null);
	}

	public void setActionType(String value) {
		this.setStringInput(ImageButton.BuilderStaticValues.ActionType, value);
	}

	/**
	 * A separate boolean input that reads false when unset. It is stored independently of
	 * ActionType, so keeping the two consistent is left to the caller.
	 */
	public boolean getIsModelAction() {
		return builderInputs.getBoolean(ImageButton.BuilderStaticValues.IsModelAction,false);
	}

	public void setIsModelAction(boolean value) {
		this.setBooleanInput(ImageButton.BuilderStaticValues.IsModelAction, value);
	}

	public String getAction() {
		return builderInputs.getString(ImageButton.BuilderStaticValues.Action,null);
	}

	public void setAction(String value) {
		this.setStringInput(ImageButton.BuilderStaticValues.Action, value);
	}

	public String getActionURL() {
		return builderInputs.getString(ImageButton.BuilderStaticValues.ActionURL,null);
	}

	public void setActionURL(String value) {
		this.setStringInput(ImageButton.BuilderStaticValues.ActionURL, value);
	}

	public String getScript() {
		return builderInputs.getString(ImageButton.BuilderStaticValues.Script,null);
	}

	public void setScript(String value) {
		this.setStringInput(ImageButton.BuilderStaticValues.Script, value);
	}

	public String getForm() {
		return builderInputs.getString(ImageButton.BuilderStaticValues.Form,null);
	}

	public void setForm(String value) {
		this.setStringInput(ImageButton.BuilderStaticValues.Form, value);
	}

	/**
	 * Handled as a boolean here, even though BuilderStaticValues also lists the string forms
	 * EAEVAL_false and EAEVAL_true under this key.
	 */
	public boolean getEarlyArgumentEvaluation() {
		return builderInputs.getBoolean(ImageButton.BuilderStaticValues.EarlyArgumentEvaluation,false);
	}

	public void setEarlyArgumentEvaluation(boolean value) {
		this.setBooleanInput(ImageButton.BuilderStaticValues.EarlyArgumentEvaluation, value);
	}

	/**
	 * Returned as IXml with a null fallback. IMVAL_Name and IMVAL_Value give the strings "Name"
	 * and "Value" listed under this key.
	 */
	public IXml getInputMappings() {
		return builderInputs.getXml(ImageButton.BuilderStaticValues.InputMappings,null);
	}

	public void setInputMappings(IXml value) {
		this.setXmlInput(ImageButton.BuilderStaticValues.InputMappings, value);
	}

	/**
	 * Plain string input. initializeBuilderInputs sets it to "Default", the same text as
	 * PABVAL_Default, and the other PABVAL_ constants give the alternative strings.
	 */
	public String getPostActionBehavior() {
		return builderInputs.getString(ImageButton.BuilderStaticValues.PostActionBehavior,null);
	}

	public void setPostActionBehavior(String value) {
		this.setStringInput(ImageButton.BuilderStaticValues.PostActionBehavior, value);
	}

	/**
	 * Object-typed location read with a null fallback. It is stored under its own key, apart from
	 * the DefaultRefreshPageLocation flag below.
	 */
	public Object getRefreshPageLocation() {
		return builderInputs.getObject(ImageButton.BuilderStaticValues.RefreshPageLocation,null);
	}

	public void setRefreshPageLocation(Object value) {
		this.setObjectInput(ImageButton.BuilderStaticValues.RefreshPageLocation, value);
	}

	public boolean getDefaultRefreshPageLocation() {
		return builderInputs.getBoolean(ImageButton.BuilderStaticValues.DefaultRefreshPageLocation,false);
	}

	public void setDefaultRefreshPageLocation(boolean value) {
		this.setBooleanInput(ImageButton.BuilderStaticValues.DefaultRefreshPageLocation, value);
	}

	public boolean getExecuteEmbeddedScripts() {
		return builderInputs.getBoolean(ImageButton.BuilderStaticValues.ExecuteEmbeddedScripts,false);
	}

	public void setExecuteEmbeddedScripts(boolean value) {
		this.setBooleanInput(ImageButton.BuilderStaticValues.ExecuteEmbeddedScripts, value);
	}

	/**
	 * Free-form string with a null fallback; initializeBuilderInputs gives it no default.
	 */
	public String getAjaxLoadEventPrefix() {
		return builderInputs.getString(ImageButton.BuilderStaticValues.AjaxLoadEventPrefix,null);
	}

	public void setAjaxLoadEventPrefix(String value) {
		this.setStringInput(ImageButton.BuilderStaticValues.AjaxLoadEventPrefix, value);
	}

	public IXml getHTMLAttributes() {
		return builderInputs.getXml(ImageButton.BuilderStaticValues.HTMLAttributes,null);
	}

	public void setHTMLAttributes(IXml value) {
		this.setXmlInput(ImageButton.BuilderStaticValues.HTMLAttributes, value);
	}

	public String getTarget() {
		return builderInputs.getString(ImageButton.BuilderStaticValues.Target,null);
	}

	public void setTarget(String value) {
		this.setStringInput(ImageButton.BuilderStaticValues.Target, value);
	}

	/**
	 * Boolean accessor for a key whose ROPVAL_ constants spell its values as the strings "false"
	 * and "true".
	 */
	public boolean getRenderOuterPage() {
		return builderInputs.getBoolean(ImageButton.BuilderStaticValues.RenderOuterPage,false);
	}

	public void setRenderOuterPage(boolean value) {
		this.setBooleanInput(ImageButton.BuilderStaticValues.RenderOuterPage, value);
	}

	public boolean getBreakContainment() {
		return builderInputs.getBoolean(ImageButton.BuilderStaticValues.BreakContainment,false);
	}

	public void setBreakContainment(boolean value) {
		this.setBooleanInput(ImageButton.BuilderStaticValues.BreakContainment, value);
	}

	public boolean getPreservePage() {
		return builderInputs.getBoolean(ImageButton.BuilderStaticValues.PreservePage,false);
	}

	public void setPreservePage(boolean value) {
		this.setBooleanInput(ImageButton.BuilderStaticValues.PreservePage, value);
	}

	/**
	 * Passes BuilderDefId to the base class and declares an empty array of required input names,
	 * so no input is listed as mandatory.
	 */
	public ImageButton(BuilderCall parent, GenContext gc) {
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		setRequiredInputNames(new String[] {});
	}

	/**
	 * The order of these calls does not matter, because each writes a different key. The five
	 * false values equal the fallback the boolean getters already use, so on a fresh object
	 * getDefaultRefreshPageLocation reads false either way. Only getPostActionBehavior changes,
	 * from null to "Default".
	 */
	public void initializeBuilderInputs() {
		setPostActionBehavior("Default");
		setDefaultRefreshPageLocation(false);
		setExecuteEmbeddedScripts(false);
		setRenderOuterPage(false);
		setBreakContainment(false);
		setPreservePage(false);
	}
	
	/**
	 * Input keys, with the fixed string values for some keys indented beneath them. ActionTypeUI,
	 * ShowAdvancedPostActionBehaviors and IncludeEmbeddedCSS have keys here but no accessor in the
	 * class.
	 */
	public interface BuilderStaticValues {
		public static final String BuilderDefId="com.valvatia.builders.webapp.ImageButtonBuilder";
		public static final String Name="Name";
		public static final String PageLocation="PageLocation";
		public static final String Image="Image";
		public static final String HoverImage="HoverImage";
		public static final String PressedImage="PressedImage";
		public static final String alt="alt";
		public static final String ActionTypeUI="ActionTypeUI";
			public static final String ATUIVAL_MODEL_FORM="MODEL_FORM";
			public static final String ATUIVAL_EXT_FORM="EXT_FORM";
			public static final String ATUIVAL_MODEL_LINK="MODEL_LINK";
			public static final String ATUIVAL_EXT_LINK="EXT_LINK";
			public static final String ATUIVAL_RUN_SCRIPT="RUN_SCRIPT";
		public static final String ActionType="ActionType";
		public static final String IsModelAction="IsModelAction";
		public static final String Action="Action";
		public static final String ActionURL="ActionURL";
		public static final String Script="Script";
		public static final String Form="Form";
		public static final String EarlyArgumentEvaluation="EarlyArgumentEvaluation";
			public static final String EAEVAL_false="false";
			public static final String EAEVAL_true="true";
		public static final String InputMappings="InputMappings";
			public static final String IMVAL_Name="Name";
			public static final String IMVAL_Value="Value";
		public static final String ShowAdvancedPostActionBehaviors="ShowAdvancedPostActionBehaviors";
		public static final String PostActionBehavior="PostActionBehavior";
			public static final String PABVAL_Default="Default";
			public static final String PABVAL_SmartRefresh="SmartRefresh";
			public static final String PABVAL_RefreshLocation="RefreshLocation";
			public static final String PABVAL_ReplaceElement="ReplaceElement";
			public static final String PABVAL_EvalJavaScript="EvalJavaScript";
			public static final String PABVAL_AlwaysReload="AlwaysReload";
			public static final String PABVAL_Standalone="Standalone";
		public static final String RefreshPageLocation="RefreshPageLocation";
		public static final String DefaultRefreshPageLocation="DefaultRefreshPageLocation";
		public static final String ExecuteEmbeddedScripts="ExecuteEmbeddedScripts";
		public static final String IncludeEmbeddedCSS="IncludeEmbeddedCSS";
		public static final String AjaxLoadEventPrefix="AjaxLoadEventPrefix";
		public static final String HTMLAttributes="HTMLAttributes";
		public static final String Target="Target";
		public static final String RenderOuterPage="RenderOuterPage";
			public static final String ROPVAL_false="false";
			public static final String ROPVAL_true="true";
		public static final String BreakContainment="BreakContainment";
		public static final String PreservePage="PreservePage";
	}

}
