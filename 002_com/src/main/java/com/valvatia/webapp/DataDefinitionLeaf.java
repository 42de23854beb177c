package com.valvatia.webapp;

import com.valvatia.generation.BuilderInputs;
import com.valvatia.util.IXml;

import java.util.List;

/**
 * A leaf of a data definition: one field with its control types, enumeration values, initial value
 * and formatter settings.
 */
public interface DataDefinitionLeaf extends DataDefinitionElement {

  // -----------------------------------------------------------------------------------------------------
  // Convenience constants.
  public static final String ctUNKNOWN = null;
  /**
   * ctBLANK and ctHIDDEN_WITH_TEXT are not builder class names, unlike the other control types, so
   * they cannot be resolved to a builder class. ctUNKNOWN is null, so compare against it with ==,
   * not equals().
   */
  public static final String ctBLANK = "controltype.blank";
  
  // Control types, named by the class of the builder that generates the control.
  public static final String ctSELECT = "com.valvatia.builders.webapp.SelectBuilder";
  /**
   * Each value must match the fully qualified builder class name exactly, because the control type
   * is that class name.
   */
  public static final String ctRADIO = "com.valvatia.builders.webapp.RadioButtonGroupBuilder";
  public static final String ctTEXTINPUT = "com.valvatia.builders.webapp.TextInputBuilder";
  public static final String ctTEXTAREA = "com.valvatia.builders.webapp.TextAreaBuilder";
  public static final String ctCHECKBOX = "com.valvatia.builders.webapp.CheckBoxBuilder";
  public static final String ctTEXTOUTPUT = "com.valvatia.builders.webapp.TextBuilder";
  public static final String ctIMAGE = "com.valvatia.builders.webapp.ImageBuilder";
  public static final String ctLINK = "com.valvatia.builders.webapp.LinkBuilder";
  public static final String ctBUTTON = "com.valvatia.builders.webapp.ButtonBuilder";
  public static final String ctIMAGEBUTTON = "com.valvatia.builders.webapp.ImageButtonBuilder";
  public static final String ctRADIO_BUTTON_SPECIAL = "com.valvatia.builders.webapp.RadioButtonBuilder";
  public static final String ctHIDDEN_INPUT_SPECIAL = "com.valvatia.builders.webapp.HiddenInputBuilder";
  public static final String ctPASSWORDINPUT = "com.valvatia.builders.webapp.PasswordBuilder";
  public static final String ctHIDDEN_WITH_TEXT = "controltype.HiddenWithText";

  // ----------------------------------------------------------------------------------------------------
  // Convenience constants: for specifying changes to enum options
  public static final int EO_UNKNOWN = -1;
  /**
   * EO_* values are passed to setEnumOptions and returned by getEnumOptions. EO_UNKNOWN is -1, so
   * it can never be taken for a valid option.
   */
  public static final int EO_SCHEMA = 0;
  public static final int EO_HTML = 1;
  public static final int EO_MERGE = 2;
  public static final int EO_SPECIAL = 3;

  // -----------------------------------------------------------------------------------------------------
  // Field properties

  public boolean getIsReadOnly();
  public void setIsReadOnly(boolean isReadOnly);

  public boolean getIsKeyField();
  public void setIsKeyField(boolean isKeyField);

  // Data entry and display controls, each given by a control class and its builder inputs.

  public void setDataEntryControl(String controlClass, BuilderInputs controlInputs);
  /**
   * Returns a control class name such as ctTEXTINPUT, or ctUNKNOWN (null).
   */
  public String getDataEntryControlType();
  public BuilderInputs getDataEntryBuilderInputs();

  /**
   * Takes only the class. setDataEntryControl sets the class and its builder inputs together.
   */
  public void setDataEntryControlType(String controlClass);

  public void setDisplayControl(String controlClass, BuilderInputs controlInputs);
  public String getDisplayControlType();
  public BuilderInputs getDisplayBuilderInputs();

  /**
   * Takes only the class. setDisplayControl sets the class and its builder inputs together.
   */
  public void setDisplayControlType(String controlClass);

  // Enumeration values of the field.
  public List<String> getEnumerationValues();
  public void setEnumerationValues(List<String> enumerationValues);

  // Convenience method that takes EO constants
  public int getEnumOptions();
  public void setEnumOptions(int enum_options);

  // get the default value for this field; this is the value to use if no value is set on the context
  public String getInitialValue();
  public void setInitialValue(String initialValue);

  // Formatter settings used to format, validate, and translate the field's data.
  public ValidationData getValidationData();
  public FormatData getFormatData();
  /**
   * All formatter settings go through this one call. Read them back through getValidationData and
   * getFormatData.
   */
  public void setFormatterInfo(String formatterClassname, String formatExpr, String validateExpr, String translateExpr,
                               String errorMsg, String groupName, String reorder);
  /**
   * Each flag selects one expression to clear: format, validate or translate.
   */
  public void clearFormatterInfo(boolean clearFormatExpr, boolean clearValidateExpr, boolean clearTranslateExpr);
  
  //used to add control element modifiers builder (using a new xml element) and buffer
  // the builder in the dataentry bag or display bag if used.
  public void addModifierBuilder (IXml controlElementModifiersBuilder,boolean use_dataentry,boolean use_display);
}
