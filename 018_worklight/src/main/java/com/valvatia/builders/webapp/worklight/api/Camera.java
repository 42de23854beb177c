/*
 * Wraps the inputs of the builder with definition id
 * com.valvatia.builders.webapp.worklight.CameraBuilder in typed accessors. Each getter reads a
 * named entry from the inherited builderInputs, and each setter writes that entry through
 * setStringInput, setBooleanInput or setXmlInput. The constructor binds the wrapper to a
 * BuilderCall and GenContext and declares no required inputs. initializeBuilderInputs then fills
 * the optional inputs with defaults. The nested BuilderStaticValues interface repeats each input
 * key and its allowed literal values, so the accessor keys must stay identical to those constants.
 */
package com.valvatia.builders.webapp.worklight.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.io.IOException;

public class Camera extends BaseBuilderAPI {

  /**
   * Passes null as the fallback to getString, so an unset Name reads as null; every String and
   * IXml getter in this class follows the same pattern.
   */
  public String getName() {
    return builderInputs.getString("Name", null);
  }

  public void setName(String arg) {
    setStringInput("Name", arg);
  }

  public String getPageName() {
    return builderInputs.getString("PageName", null);
  }

  public void setPageName(String arg) {
    setStringInput("PageName", arg);
  }

  public String getLayoutHtml() {
    return builderInputs.getString("LayoutHtml", null);
  }

  public void setLayoutHtml(String arg) {
    setStringInput("LayoutHtml", arg);
  }

  public String getCameraTemplateLocation() {
    return builderInputs.getString("CameraTemplateLocation", null);
  }

  public void setCameraTemplateLocation(String arg) {
    setStringInput("CameraTemplateLocation", arg);
  }

  public String getPictureSourceType() {
    return builderInputs.getString("PictureSourceType", null);
  }

  public void setPictureSourceType(String arg) {
    setStringInput("PictureSourceType", arg);
  }

  public String getThumbnailDisplayType() {
    return builderInputs.getString("ThumbnailDisplayType", null);
  }

  public void setThumbnailDisplayType(String arg) {
    setStringInput("ThumbnailDisplayType", arg);
  }

  public String getUploadButtonLocation() {
    return builderInputs.getString("UploadButtonLocation", null);
  }

  public void setUploadButtonLocation(String arg) {
    setStringInput("UploadButtonLocation", arg);
  }

  /**
   * Reads with false as the fallback, so an unset flag reads as false unless
   * initializeBuilderInputs has run.
   */
  public boolean getEnableGeolocation() {
    return builderInputs.getBoolean("EnableGeolocation", false);
  }

  public void setEnableGeolocation(boolean arg) {
    setBooleanInput("EnableGeolocation", arg);
  }

  /**
   * Stores the text form under the same EnableGeolocation key as the boolean overload, so a value
   * set either way is read back through getEnableGeolocation.
   */
  public void setEnableGeolocation(String arg) {
    setStringInput("EnableGeolocation", arg);
  }

  /**
   * The stored XML holds TargetMapping elements; the TFVAL constants name SourceField and
   * TargetVariable as their child elements.
   */
  public IXml getTargetFields() {
    return builderInputs.getXml("TargetFields", null);
  }

  public void setTargetFields(IXml arg) {
    setXmlInput("TargetFields", arg);
  }

  /**
   * The stored XML holds NameValuePair elements with Name and Value children; the COVAL constants
   * list the recognised names.
   */
  public IXml getCameraOptions() {
    return builderInputs.getXml("CameraOptions", null);
  }

  public void setCameraOptions(IXml arg) {
    setXmlInput("CameraOptions", arg);
  }

  /**
   * An unset value reads as false here, but initializeBuilderInputs stores true.
   */
  public boolean getHideIfNotHybrid() {
    return builderInputs.getBoolean("HideIfNotHybrid", false);
  }

  public void setHideIfNotHybrid(boolean arg) {
    setBooleanInput("HideIfNotHybrid", arg);
  }

  public void setHideIfNotHybrid(String arg) {
    setStringInput("HideIfNotHybrid", arg);
  }

  public String getSubFolder() {
    return builderInputs.getString("SubFolder", null);
  }

  public void setSubFolder(String arg) {
    setStringInput("SubFolder", arg);
  }

  /**
   * An unset value reads as false here, but initializeBuilderInputs stores true.
   */
  public boolean getAddFolderPrefix() {
    return builderInputs.getBoolean("AddFolderPrefix", false);
  }

  public void setAddFolderPrefix(boolean arg) {
    setBooleanInput("AddFolderPrefix", arg);
  }

  public void setAddFolderPrefix(String arg) {
    setStringInput("AddFolderPrefix", arg);
  }

  public String getIncludeWorklightJS() {
    return builderInputs.getString("IncludeWorklightJS", null);
  }

  public void setIncludeWorklightJS(String arg) {
    setStringInput("IncludeWorklightJS", arg);
  }

  public String getWorklightSupportHtml() {
    return builderInputs.getString("WorklightSupportHtml", null);
  }

  public void setWorklightSupportHtml(String arg) {
    setStringInput("WorklightSupportHtml", arg);
  }

  public String getHybridAppName() {
    return builderInputs.getString("HybridAppName", null);
  }

  public void setHybridAppName(String arg) {
    setStringInput("HybridAppName", arg);
  }

  public String getHybridAppId() {
    return builderInputs.getString("HybridAppId", null);
  }

  public void setHybridAppId(String arg) {
    setStringInput("HybridAppId", arg);
  }

  public String getOverrideCameraJsFile() {
    return builderInputs.getString("OverrideCameraJsFile", null);
  }

  public void setOverrideCameraJsFile(String arg) {
    setStringInput("OverrideCameraJsFile", arg);
  }

  /**
   * Expected to hold Name/Value pairs, matching the JPVAL constants.
   */
  public IXml getJsParameters() {
    return builderInputs.getXml("JsParameters", null);
  }

  public void setJsParameters(IXml arg) {
    setXmlInput("JsParameters", arg);
  }

  /**
   * The definition id passed to super is the same string as BuilderStaticValues.BuilderDefId. The
   * empty array declares no required inputs, so any getter may return its fallback.
   */
  public Camera(BuilderCall caller, GenContext gc) {
    super(caller, gc, "com.valvatia.builders.webapp.worklight.CameraBuilder");
    setRequiredInputNames(new String[] {

    });
  }

  /**
   * Sets default values for optional inputs.
   */
  public void initializeBuilderInputs() {
    // The defaults below give concrete values to inputs whose getters would otherwise return null
    // or false.
    setLayoutHtml("factory/pages/worklight/camera_layouts/camera_icon_with_button.html");
    setPictureSourceType("Camera");
    setThumbnailDisplayType("ServerURI");
    setEnableGeolocation(false);
    // The default mapping lists five source fields, none of them with a TargetVariable. If parsing
    // throws IOException, the stack trace is printed and setTargetFields is skipped, so
    // TargetFields keeps any earlier value.
    try { setTargetFields(XmlUtil.parseXml("<top><TargetMapping><SourceField>ImageFilename</SourceField>\n</TargetMapping>\n<TargetMapping><SourceField>GeneratedId</SourceField>\n</TargetMapping>\n<TargetMapping><SourceField>DateCreated</SourceField>\n</TargetMapping>\n<TargetMapping><SourceField>Latitude</SourceField>\n</TargetMapping>\n<TargetMapping><SourceField>Longitude</SourceField>\n</TargetMapping>\n</top>")); } catch(IOException ex) { ex.printStackTrace(); }
    // The defaults are quality 50, targetHeight 600 and targetWidth 600, while saveToPhotoAlbum is
    // left out. On IOException the options are left unset, just as for TargetFields.
    try { setCameraOptions(XmlUtil.parseXml("<top><NameValuePair><Name>quality</Name>\n<Value>50</Value>\n</NameValuePair>\n<NameValuePair><Name>targetHeight</Name>\n<Value>600</Value>\n</NameValuePair>\n<NameValuePair><Name>targetWidth</Name>\n<Value>600</Value>\n</NameValuePair>\n</top>")); } catch(IOException ex) { ex.printStackTrace(); }
    setHideIfNotHybrid(true);
    setAddFolderPrefix(true);
    // Matches IWJSVAL_IncludeAlways; WLEnable uses the same default and the same support page
    // path.
    setIncludeWorklightJS("IncludeAlways");
    setWorklightSupportHtml("/factory/pages/worklight/worklight_js.jsp");
  }

  /**
   *  Constants of Camera
   *  Identifiers defined in this interface are used to access the properties of a Camera builder.
   */
  public interface BuilderStaticValues {
    /**
     * The constructor passes this same string to super.
     */
    public static final String BuilderDefId = "com.valvatia.builders.webapp.worklight.CameraBuilder";

    public static final String Name = "Name";

    public static final String PageName = "PageName";

    public static final String LayoutHtml = "LayoutHtml";

    public static final String CameraTemplateLocation = "CameraTemplateLocation";

    public static final String PictureSourceType = "PictureSourceType";

    /**
     * PSTVAL values are the choices for PictureSourceType, and the default stored by
     * initializeBuilderInputs is PSTVAL_Camera.
     */
    public static final String PSTVAL_Camera = "Camera";

    public static final String PSTVAL_PhotoLibrary = "PhotoLibrary";

    public static final String PSTVAL_UserChoice = "UserChoice";

    public static final String ThumbnailDisplayType = "ThumbnailDisplayType";

    /**
     * TDTVAL values are the choices for ThumbnailDisplayType, and the default is TDTVAL_ServerURI.
     */
    public static final String TDTVAL_ServerURI = "ServerURI";

    public static final String TDTVAL_Base64Data = "Base64Data";

    public static final String TDTVAL_NoDisplay = "NoDisplay";

    public static final String UploadButtonLocation = "UploadButtonLocation";

    public static final String EnableGeolocation = "EnableGeolocation";

    public static final String TargetFields = "TargetFields";

    /**
     * The first two constants are element names inside TargetFields, and the remaining five are
     * SourceField values; all five appear in the default mapping.
     */
    public static final String TFVAL_SourceField = "SourceField";
    public static final String TFVAL_TargetVariable = "TargetVariable";
    public static final String TFVAL_SourceField_ImageFilename = "ImageFilename";
    public static final String TFVAL_SourceField_GeneratedId = "GeneratedId";
    public static final String TFVAL_SourceField_DateCreated = "DateCreated";
    public static final String TFVAL_SourceField_Latitude = "Latitude";
    public static final String TFVAL_SourceField_Longitude = "Longitude";

    public static final String CameraOptions = "CameraOptions";

    /**
     * COVAL_Name and COVAL_Value are element names in each pair, and the rest are allowed Name
     * values.
     */
    public static final String COVAL_Name = "Name";
    public static final String COVAL_Value = "Value";
    public static final String COVAL_Name_quality = "quality";
    public static final String COVAL_Name_targetWidth = "targetWidth";
    public static final String COVAL_Name_targetHeight = "targetHeight";
    public static final String COVAL_Name_saveToPhotoAlbum = "saveToPhotoAlbum";

    public static final String HideIfNotHybrid = "HideIfNotHybrid";

    public static final String SubFolder = "SubFolder";

    public static final String AddFolderPrefix = "AddFolderPrefix";

    public static final String IncludeWorklightJS = "IncludeWorklightJS";

    /**
     * One of three choices for IncludeWorklightJS.
     */
    public static final String IWJSVAL_IncludeAlways = "IncludeAlways";

    public static final String IWJSVAL_IncludeWhenStandalone = "IncludeWhenStandalone";

    public static final String IWJSVAL_IncludeNever = "IncludeNever";

    public static final String WorklightSupportHtml = "WorklightSupportHtml";

    public static final String HybridAppName = "HybridAppName";

    public static final String HybridAppId = "HybridAppId";

    public static final String OverrideCameraJsFile = "OverrideCameraJsFile";

    public static final String JsParameters = "JsParameters";

    /**
     * Element names for each JsParameters pair.
     */
    public static final String JPVAL_Name = "Name";
    public static final String JPVAL_Value = "Value";
  }

}
