/*
 * Keeps the settings for a builder that describes a JSP directive: the directive name, a page name
 * and location, and the attribute values the directive carries. Each getter reads builderInputs,
 * and the matching typed setter writes under the same key from BuilderStaticValues. Most values
 * are strings, PageLocation is an untyped Object, and the autoFlush and isErrorPage attributes are
 * booleans. initializeBuilderInputs sets nothing, so every input starts unset.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class JSPDirective extends BaseBuilderAPI {

  public String getName() {
    return builderInputs.getString(BuilderStaticValues.Name, null);
  }

  public void setName(String value) {
    setStringInput(BuilderStaticValues.Name, value);
  }

  public String getDirectiveName() {
    // Expected to hold one of the DNVAL_ strings: include, page or taglib, the three JSP directive
    // names. The attr_ inputs below match the attributes those directives take, such as file for
    // include and prefix and uri for taglib.
    return builderInputs.getString(BuilderStaticValues.DirectiveName, null);
  }

  public void setDirectiveName(String value) {
    setStringInput(BuilderStaticValues.DirectiveName, value);
  }

  public String getPageName() {
    return builderInputs.getString(BuilderStaticValues.PageName, null);
  }

  public void setPageName(String value) {
    setStringInput(BuilderStaticValues.PageName, value);
  }

  public Object getPageLocation() {
    // Returned as Object because PageLocation is written with setObjectInput, so callers must know
    // the runtime type they stored.
    return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
  }

  public void setPageLocation(Object value) {
    setObjectInput(BuilderStaticValues.PageLocation, value);
  }

  public String getattr_file() {
    return builderInputs.getString(BuilderStaticValues.attr_file, null);
  }

  public void setattr_file(String value) {
    setStringInput(BuilderStaticValues.attr_file, value);
  }

  public boolean getattr_autoFlush() {
    // Boolean inputs are read with getBoolean and false as the second argument, where the string
    // getters pass null.
    return builderInputs.getBoolean(BuilderStaticValues.attr_autoFlush, false);
  }

  public void setattr_autoFlush(boolean value) {
    setBooleanInput(BuilderStaticValues.attr_autoFlush, value);
  }

  public String getattr_buffer() {
    // Stored as a String, which fits the JSP buffer attribute since it takes text such as 8kb or
    // none.
    return builderInputs.getString(BuilderStaticValues.attr_buffer, null);
  }

  public void setattr_buffer(String value) {
    setStringInput(BuilderStaticValues.attr_buffer, value);
  }

  public String getattr_errorPage() {
    return builderInputs.getString(BuilderStaticValues.attr_errorPage, null);
  }

  public void setattr_errorPage(String value) {
    setStringInput(BuilderStaticValues.attr_errorPage, value);
  }

  public String getattr_extends() {
    return builderInputs.getString(BuilderStaticValues.attr_extends, null);
  }

  public void setattr_extends(String value) {
    setStringInput(BuilderStaticValues.attr_extends, value);
  }

  public String getattr_import() {
    // Holds the whole import attribute as one string, and nothing in this class splits a
    // comma-separated list.
    return builderInputs.getString(BuilderStaticValues.attr_import, null);
  }

  public void setattr_import(String value) {
    setStringInput(BuilderStaticValues.attr_import, value);
  }

  public String getattr_info() {
    return builderInputs.getString(BuilderStaticValues.attr_info, null);
  }

  public void setattr_info(String value) {
    setStringInput(BuilderStaticValues.attr_info, value);
  }

  public boolean getattr_isErrorPage() {
    return builderInputs.getBoolean(BuilderStaticValues.attr_isErrorPage, false);
  }

  public void setattr_isErrorPage(boolean value) {
    setBooleanInput(BuilderStaticValues.attr_isErrorPage, value);
  }

  public String getattr_prefix() {
    return builderInputs.getString(BuilderStaticValues.attr_prefix, null);
  }

  public void setattr_prefix(String value) {
    setStringInput(BuilderStaticValues.attr_prefix, value);
  }

  public String getattr_uri() {
    return builderInputs.getString(BuilderStaticValues.attr_uri, null);
  }

  public void setattr_uri(String value) {
    setStringInput(BuilderStaticValues.attr_uri, value);
  }

  public JSPDirective(BuilderCall parent, GenContext gc) {
    // Registers BuilderDefId with the base class along with an empty required-input array, so even
    // DirectiveName is not marked required.
    super(parent, gc, BuilderStaticValues.BuilderDefId);
    setRequiredInputNames(new String[] {});
  }

  /**
   * Sets no defaults, so until a setter runs the two boolean attributes are read through
   * getBoolean with false as the second argument.
   */
  public void initializeBuilderInputs() {
  }

  /**
   * DNVAL_ constants are values for DirectiveName. Apart from BuilderDefId, the rest are keys
   * whose text equals the constant name.
   */
  public interface BuilderStaticValues {
    String BuilderDefId                  = "com.valvatia.builders.webapp.JSPDirectiveBuilder";
    String Name                          = "Name";
    String DirectiveName                 = "DirectiveName";
    String DNVAL_include                 = "include";
    String DNVAL_page                    = "page";
    String DNVAL_taglib                  = "taglib";
    String PageName                      = "PageName";
    String PageLocation                  = "PageLocation";
    String attr_file                     = "attr_file";
    String attr_autoFlush                = "attr_autoFlush";
    String attr_buffer                   = "attr_buffer";
    String attr_errorPage                = "attr_errorPage";
    String attr_extends                  = "attr_extends";
    String attr_import                   = "attr_import";
    String attr_info                     = "attr_info";
    String attr_isErrorPage              = "attr_isErrorPage";
    String attr_prefix                   = "attr_prefix";
    String attr_uri                      = "attr_uri";
  }
}
