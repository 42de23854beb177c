package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * This is the builder API for calling WorkplaceFormEmbedBuilder from other builders. Each setter
 * stores a value under an input name that the builder reads.
 */
public class WorkplaceFormEmbed extends BaseBuilderAPI {

   public interface BuilderStaticValues {
      /**
       * This must equal the builder's fully qualified class name. The constructor passes it to the
       * base class to pick the builder to run.
       */
      public static final String BuilderDefId = "com.valvatia.builders.webapp.WorkplaceFormEmbedBuilder";

      public static final String Name = "Name";
      public static final String PageLocation = "PageLocation";

      public static final String FormSource = "FormSource";
      public static final String Height = "Height";
      public static final String Width = "Width";
      public static final String Border = "Border";
      public static final String VSpace = "VSpace";
      public static final String HSpace = "HSpace";
      public static final String Style = "Style";
      public static final String XMLDataInstances = "XMLDataInstances";
      /**
       * The XMLDIVAL_* names are the child elements of each XMLDataInstances entry.
       * buildXMLDataInstancesResolver reads Name, Value and Binding from every entry.
       */
      public static final String XMLDIVAL_Name = "Name";
      public static final String XMLDIVAL_Value = "Value";
      public static final String XMLDIVAL_Binding = "Binding";
      public static final String DetatchID = "DetatchID";
      public static final String RefreshURL = "RefreshURL";
      public static final String TimeToLive = "TimeToLive";
      public static final String RetainViewer = "RetainViewer";
      /**
       * FormID and ScriptID are passed to the helper as String indirect references.
       */
      public static final String FormID = "FormID";
      public static final String ScriptID = "ScriptID";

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
      // PageLocation is held as an Object because the builder reads it as XML, not as a string.
      return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
   }
   //-- SETTER Method for PageLocation --
   public void setPageLocation(Object value) {
      setObjectInput(BuilderStaticValues.PageLocation, value);
   }

   //-- GETTER Method for FormSource --
   public String getFormSource() {
      return builderInputs.getString(BuilderStaticValues.FormSource, null);
   }
   //-- SETTER Method for FormSource --
   public void setFormSource(String value) {
      setStringInput(BuilderStaticValues.FormSource, value);
   }
   //-- GETTER Method for Height --
   public String getHeight() {
      return builderInputs.getString(BuilderStaticValues.Height, null);
   }
   //-- SETTER Method for Height --
   public void setHeight(String value) {
      setStringInput(BuilderStaticValues.Height, value);
   }
   //-- GETTER Method for Width --
   public String getWidth() {
      return builderInputs.getString(BuilderStaticValues.Width, null);
   }
   //-- SETTER Method for Width --
   public void setWidth(String value) {
      setStringInput(BuilderStaticValues.Width, value);
   }
   //-- GETTER Method for Border --
   public String getBorder() {
      return builderInputs.getString(BuilderStaticValues.Border, null);
   }
   //-- SETTER Method for Border --
   public void setBorder(String value) {
      setStringInput(BuilderStaticValues.Border, value);
   }
   //-- GETTER Method for VSpace --
   public String getVSpace() {
      return builderInputs.getString(BuilderStaticValues.VSpace, null);
   }
   //-- SETTER Method for VSpace --
   public void setVSpace(String value) {
      setStringInput(BuilderStaticValues.VSpace, value);
   }
   //-- GETTER Method for HSpace --
   public String getHSpace() {
      return builderInputs.getString(BuilderStaticValues.HSpace, null);
   }
   //-- SETTER Method for HSpace --
   public void setHSpace(String value) {
      setStringInput(BuilderStaticValues.HSpace, value);
   }
   //-- GETTER Method for Style --
   public String getStyle() {
      return builderInputs.getString(BuilderStaticValues.Style, null);
   }
   //-- SETTER Method for Style --
   public void setStyle(String value) {
      setStringInput(BuilderStaticValues.Style, value);
   }

   //-- GETTER Method for XMLDataInstances --
   public String getXMLDataInstances() {
      return builderInputs.getString(BuilderStaticValues.XMLDataInstances, null);
   }
   //-- SETTER Method for XMLDataInstances --
   public void setXMLDataInstances(String value) {
      setStringInput(BuilderStaticValues.XMLDataInstances, value);
   }

   //-- GETTER Method for DetatchID --
   public String getDetatchID() {
      return builderInputs.getString(BuilderStaticValues.DetatchID, null);
   }
   //-- SETTER Method for DetatchID --
   public void setDetatchID(String value) {
      setStringInput(BuilderStaticValues.DetatchID, value);
   }
   //-- GETTER Method for RefreshURL --
   public String getRefreshURL() {
      return builderInputs.getString(BuilderStaticValues.RefreshURL, null);
   }
   //-- SETTER Method for RefreshURL --
   public void setRefreshURL(String value) {
      setStringInput(BuilderStaticValues.RefreshURL, value);
   }
   //-- GETTER Method for TimeToLive --
   public String getTimeToLive() {
      return builderInputs.getString(BuilderStaticValues.TimeToLive, null);
   }
   //-- SETTER Method for TimeToLive --
   public void setTimeToLive(String value) {
      setStringInput(BuilderStaticValues.TimeToLive, value);
   }
   //-- GETTER Method for RetainViewer --
   public String getRetainViewer() {
      return builderInputs.getString(BuilderStaticValues.RetainViewer, null);
   }
   //-- SETTER Method for RetainViewer --
   public void setRetainViewer(String value) {
      setStringInput(BuilderStaticValues.RetainViewer, value);
   }

   //-- GETTER Method for FormID --
   public String getFormID() {
      return builderInputs.getString(BuilderStaticValues.FormID, null);
   }
   //-- SETTER Method for FormID --
   public void setFormID(String value) {
      setStringInput(BuilderStaticValues.FormID, value);
   }
   //-- GETTER Method for ScriptID --
   public String getScriptID() {
      return builderInputs.getString(BuilderStaticValues.ScriptID, null);
   }
   //-- SETTER Method for ScriptID --
   public void setScriptID(String value) {
      setStringInput(BuilderStaticValues.ScriptID, value);
   }

   //END - Builder element property section

   public WorkplaceFormEmbed(BuilderCall parent, GenContext gc) {
      super(parent, gc, BuilderStaticValues.BuilderDefId);
      // No input is required. The builder defaults a missing Name to "builderHelper" for the
      // helper and resolver, and passes a missing PageLocation on as null.
      setRequiredInputNames(new String[0]);
   }
}
