/*
 * Wraps the inputs of the builder with definition id
 * com.valvatia.builders.webapp.worklight.WLEnableBuilder, using the same getter and setter pattern
 * over builderInputs as the Camera wrapper. The inputs cover the name, the page, the Worklight
 * JavaScript inclusion choice, the support page path and the hybrid app name and id. No input is
 * required, and initializeBuilderInputs sets defaults for only the inclusion choice and the
 * support page. All other getters return null until they are set.
 */
package com.valvatia.builders.webapp.worklight.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class WLEnable extends BaseBuilderAPI {

  /**
   * Passes null as the fallback to getString, so any unset input reads as null.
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

  public WLEnable(BuilderCall caller, GenContext gc) {
    super(caller, gc, "com.valvatia.builders.webapp.worklight.WLEnableBuilder");
    // The empty array leaves every input optional.
    setRequiredInputNames(new String[] {

    });
  }

  /**
   * Sets default values for optional inputs.
   */
  public void initializeBuilderInputs() {
    // The default matches IWJSVAL_IncludeAlways.
    setIncludeWorklightJS("IncludeAlways");
    setWorklightSupportHtml("/factory/pages/worklight/worklight_js.jsp");
  }

  /**
   *  Constants of WLEnable
   *  Identifiers defined in this interface are used to access the properties of a WLEnable builder.
   */
  public interface BuilderStaticValues {
    /**
     * Must equal the id passed to super in the constructor.
     */
    public static final String BuilderDefId = "com.valvatia.builders.webapp.worklight.WLEnableBuilder";

    public static final String Name = "Name";

    public static final String PageName = "PageName";

    public static final String IncludeWorklightJS = "IncludeWorklightJS";

    /**
     * This interface lists only IncludeAlways and IncludeWhenStandalone as values for
     * IncludeWorklightJS.
     */
    public static final String IWJSVAL_IncludeAlways = "IncludeAlways";

    public static final String IWJSVAL_IncludeWhenStandalone = "IncludeWhenStandalone";

    public static final String WorklightSupportHtml = "WorklightSupportHtml";

    public static final String HybridAppName = "HybridAppName";

    public static final String HybridAppId = "HybridAppId";
  }

}
