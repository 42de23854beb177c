package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * This is the builder API for calling WorkplaceFormLaunchBuilder, which hands all of these inputs
 * on to the ContentLaunchAction builder.
 */
public class WorkplaceFormLaunch extends BaseBuilderAPI {

   public interface BuilderStaticValues {
      /**
       * This must equal the builder's fully qualified class name. The constructor passes it to the
       * base class to pick the builder to run.
       */
      public static final String BuilderDefId = "com.valvatia.builders.webapp.WorkplaceFormLaunchBuilder";

      public static final String Name = "Name";
      public static final String PageLocation = "PageLocation";
      public static final String PageControlType = "PageControlType";
      /**
       * These are the accepted values of the PageControlType input.
       */
      public static final String PCTVAL_button = "button";
      public static final String PCTVAL_imageButton = "imageButton";
      public static final String PCTVAL_link = "link";
      public static final String ButtonLabel = "ButtonLabel";
      public static final String ImageButtonImage = "ImageButtonImage";
      public static final String ImageButtonHoverImage = "ImageButtonHoverImage";
      public static final String ImageButtonPressedImage = "ImageButtonPressedImage";
      public static final String LinkText = "LinkText";
      public static final String ActionTypeUI = "ActionTypeUI";
      public static final String ActionType = "ActionType";
      public static final String IsModelAction = "IsModelAction";

      public static final String Action = "Action";
      public static final String ActionURL = "ActionURL";
      public static final String Script = "Script";
      public static final String InputMappings = "InputMappings";
      public static final String EarlyArgumentEvaluation = "EarlyArgumentEvaluation";

      public static final String Form = "Form";
      public static final String Target = "Target";
      public static final String RenderOuterPage = "RenderOuterPage";

      public static final String PostActionBehavior = "PostActionBehavior";

      /**
       * CharsetName, ContentType and AdditionalResponseHeaders have no setters here. The builder
       * always replaces them with UTF-8, the XFDL content type and the no-transform headers, so
       * caller values would not take effect.
       */
      public static final String CharsetName = "CharsetName";
      public static final String ContentType = "ContentType";

      public static final String AdditionalResponseHeaders = "AdditionalResponseHeaders";
   }

   //START - BuilderCallBase section. Setters and Getters for BuilderCallBase (base class of BaseBuilderAPI) elements

   //-- GETTER Method for BuilderCallEnabled--
   public String getBuilderCallEnabled() {
      // The BuilderCallEnabled, BuilderCallCategory and BuilderCallComment accessors cover the
      // base builder-call inputs. Each getter returns null when its input is unset.
      return builderInputs.getString("BuilderCallEnabled", null);
   }
   //-- SETTER Method for BuilderCallEnabled--
   public void setBuilderCallEnabled(String value) {
      setStringInput("BuilderCallEnabled", value);
   }

   //-- GETTER Method for BuilderCallCategory--
   public String getBuilderCallCategory() {
      return builderInputs.getString("BuilderCallCategory", null);
   }
   //-- SETTER Method for BuilderCallCategory--
   public void setBuilderCallCategory(String value) {
      setStringInput("BuilderCallCategory", value);
   }

   //-- GETTER Method for BuilderCallComment--
   public String getBuilderCallComment() {
      return builderInputs.getString("BuilderCallComment", null);
   }
   //-- SETTER Method for BuilderCallComment--
   public void setBuilderCallComment(String value) {
      setStringInput("BuilderCallComment", value);
   }
   //END - BuilderCallBase section.


	//START - Builder element property section
   //-- GETTER Method for Name --
   public String getName() {
   	return builderInputs.getString(BuilderStaticValues.Name, null);
   }

   //-- SETTER Method for Name --
   public void setName(String value) {
      setStringInput(BuilderStaticValues.Name, value);
   }
   //-- GETTER Method for PageLocation --
   public Object getPageLocation() {
   	// PageLocation is held as an Object so that an XML page location can be passed through
   	// unchanged.
   	return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
   }
   //-- SETTER Method for PageLocation --
   public void setPageLocation(Object value) {
      setObjectInput(BuilderStaticValues.PageLocation, value);
   }

   //-- GETTER Method for PageControlType --
   public String getPageControlType() {
   	return builderInputs.getString(BuilderStaticValues.PageControlType, null);
   }
   //-- SETTER Method for PageControlType --
   public void setPageControlType(String value)
   {
      // The value is expected to be one of the PCTVAL_* constants.
      setStringInput(BuilderStaticValues.PageControlType, value);
   }
   //-- GETTER Method for ButtonLabel --
   public String getButtonLabel() {
   	return builderInputs.getString(BuilderStaticValues.ButtonLabel, null);
   }
   //-- SETTER Method for ButtonLabel --
   public void setButtonLabel(String value) {
      setStringInput(BuilderStaticValues.ButtonLabel, value);
   }
   //-- GETTER Method for ImageButtonImage --
   public String getImageButtonImage() {
   	return builderInputs.getString(BuilderStaticValues.ImageButtonImage, null);
   }
   //-- SETTER Method for ImageButtonImage --
   public void setImageButtonImage(String value) {
      setStringInput(BuilderStaticValues.ImageButtonImage, value);
   }
   //-- GETTER Method for ImageButtonHoverImage --
   public String getImageButtonHoverImage() {
   	return builderInputs.getString(BuilderStaticValues.ImageButtonHoverImage, null);
   }
   //-- SETTER Method for ImageButtonHoverImage --
   public void setImageButtonHoverImage(String value) {
      setStringInput(BuilderStaticValues.ImageButtonHoverImage, value);
   }
   //-- GETTER Method for ImageButtonPressedImage --
   public String getImageButtonPressedImage() {
   	return builderInputs.getString(BuilderStaticValues.ImageButtonPressedImage, null);
   }
   //-- SETTER Method for ImageButtonPressedImage --
   public void setImageButtonPressedImage(String value) {
      setStringInput(BuilderStaticValues.ImageButtonPressedImage, value);
   }
   //-- GETTER Method for LinkText --
   public String getLinkText() {
   	return builderInputs.getString(BuilderStaticValues.LinkText, null);
   }
   //-- SETTER Method for LinkText --
   public void setLinkText(String value) {
      setStringInput(BuilderStaticValues.LinkText, value);
   }
   //-- GETTER Method for ActionTypeUI --
   public String getActionTypeUI() {
   	return builderInputs.getString(BuilderStaticValues.ActionTypeUI, null);
   }
   //-- SETTER Method for ActionTypeUI --
   public void setActionTypeUI(String value) {
      setStringInput(BuilderStaticValues.ActionTypeUI, value);
   }
   //-- GETTER Method for ActionType --
   public String getActionType() {
   	return builderInputs.getString(BuilderStaticValues.ActionType, null);
   }
	//-- SETTER Method for ActionType --
   public void setActionType(String value) {
      setStringInput(BuilderStaticValues.ActionType, value);
   }
   //-- GETTER Method for IsModelAction --
   public String getIsModelAction() {
   	return builderInputs.getString(BuilderStaticValues.IsModelAction, null);
   }
   //-- SETTER Method for IsModelAction --
   public void setIsModelAction(String value) {
      setStringInput(BuilderStaticValues.IsModelAction, value);
   }
   //-- GETTER Method for Action --
   public String getAction() {
   	return builderInputs.getString(BuilderStaticValues.Action, null);
   }
   //-- SETTER Method for Action --
   public void setAction(String value) {
      setStringInput(BuilderStaticValues.Action, value);
   }
   //-- GETTER Method for ActionURL --
   public String getActionURL() {
   	return builderInputs.getString(BuilderStaticValues.ActionURL, null);
   }
   //-- SETTER Method for ActionURL --
   public void setActionURL(String value) {
      setStringInput(BuilderStaticValues.ActionURL, value);
   }
   //-- GETTER Method for Script --
   public String getScript() {
   	return builderInputs.getString(BuilderStaticValues.Script, null);
   }
   //-- SETTER Method for Script --
   public void setScript(String value) {
      setStringInput(BuilderStaticValues.Script, value);
   }
   //-- GETTER Method for InputMappings --
   public String getInputMappings() {
   	return builderInputs.getString(BuilderStaticValues.InputMappings, null);
   }
   //-- SETTER Method for InputMappings --
   public void setInputMappings(String value) {
      setStringInput(BuilderStaticValues.InputMappings, value);
   }
   //-- GETTER Method for EarlyArgumentEvaluation --
   public String getEarlyArgumentEvaluation() {
   	return builderInputs.getString(BuilderStaticValues.EarlyArgumentEvaluation, null);
   }
   //-- SETTER Method for EarlyArgumentEvaluation --
   public void setEarlyArgumentEvaluation(String value) {
      setStringInput(BuilderStaticValues.EarlyArgumentEvaluation, value);
   }
   //-- GETTER Method for Form --
   public String getForm() {
   	return builderInputs.getString(BuilderStaticValues.Form, null);
   }
   //-- SETTER Method for Form --
   public void setForm(String value) {
      setStringInput(BuilderStaticValues.Form, value);
   }
   //-- GETTER Method for Target --
   public String getTarget() {
   	return builderInputs.getString(BuilderStaticValues.Target, null);
   }
   //-- SETTER Method for Target --
   public void setTarget(String value) {
      setStringInput(BuilderStaticValues.Target, value);
   }
   //-- GETTER Method for RenderOuterPage --
   public String getRenderOuterPage() {
   	return builderInputs.getString(BuilderStaticValues.RenderOuterPage, null);
   }
   //-- SETTER Method for RenderOuterPage --
   public void setRenderOuterPage(String value) {
      setStringInput(BuilderStaticValues.RenderOuterPage, value);
   }

   //END - Builder element property section

   public WorkplaceFormLaunch(BuilderCall parent, GenContext gc) {
      super(parent, gc, BuilderStaticValues.BuilderDefId);
	   // No input is required here, so every input may be left unset when the builder is invoked.
	   setRequiredInputNames(new String[] { } );
   }
}
