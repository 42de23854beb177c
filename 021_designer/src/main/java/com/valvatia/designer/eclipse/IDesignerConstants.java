/*
 * Declares the string keys for designer preferences and properties as interface constants, which
 * are implicitly public static final. StringComparatorUtil reads DEF_KEY_COLLATOR_STRENGTH from
 * the plugin preference store.
 */
package com.valvatia.designer.eclipse;

public interface IDesignerConstants {
  
  //**** Preference Keys ****//
  
  public static final String DEF_KEY_REDIRECT_JSP ="valvatia.designer.redirectJSP";
  public static final String DEF_KEY_BROWSER_COMMAND ="valvatia.designer.browserCommand";
  public static final String DEF_KEY_USE_DIALOG ="valvatia.designer.useDialogEditor";
  public static final String DEF_KEY_PUBLISH_SERVER = "valvatia.designer.publish.server";
  public static final String DEF_KEY_PUBLISH_WP_PORTLET = "valvatia.designer.publish.wpPortlet";
  public static final String DEF_KEY_PUBLISH_ORACLE_PORTLET = "valvatia.designer.publishOraclePortlet";
  public static final String DEF_KEY_SHOW_HIDDEN = "valvatia.designer.showHiddenObjects";
  public static final String DEF_KEY_OVERRIDE_PROPS = "valvatia.overrideProperties";
  public static final String DEF_KEY_POP_TASK_VIEW = "valvatia.designer.popTaskView";
  public static final String DEF_KEY_WRAP_VIEWERS = "valvatia.designer.wrapViewers";
  public static final String DEF_KEY_DISABLE_WSAD_WARNING = "valvatia.designer.disableWSADWarning";
  public static final String DEF_KEY_IS_WSAD = "valvatia.designer.isWSAD";
  public static final String DEF_KEY_OVERRIDE_JSR = "override.jsr.page";
  /**
   * StringComparatorUtil accepts primary, secondary, tertiary or identical in any case. Any other
   * value keeps SECONDARY.
   */
  public static final String DEF_KEY_COLLATOR_STRENGTH = "valvatia.designer.collator.strength";
  public static final String DEF_KEY_ROOT_DIR = "valvatia.rootDirectory";
  /**
   * The stored string must stay spelled as it is, because changing it would orphan values already
   * saved under the old key.
   */
  public static final String DEF_KEY_SUPRESS_UPGRADE_WARNING = "valvatia.designer.supressUpgradWarning";

}
