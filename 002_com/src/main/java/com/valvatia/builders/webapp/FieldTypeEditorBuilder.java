/*
 * Edits one field's entry in a field mapper's mappings XML: the required flag, formatter class and
 * format, translate and validate expressions. It can also seed a default value into the mapper's
 * data variable. doBuilderCall only defers itself during "Construction", so doBuilderCallReal
 * always runs in a later phase. The mappings come from the variable
 * "<FieldMapperName>_FieldMappings", whose "FieldData" property names the data variable. Default
 * values go through setFieldDefaultValue, which builds a root element from the schema path when
 * the data variable has no XML yet, then through doSetFieldDefaultValue.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

public class FieldTypeEditorBuilder
  implements WebAppBuilder
{
  public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs)
  {
    if (genContext.getGenerationPhase().equals("Construction")) {
      genContext.deferBuilderCall("PostConstruction", builderCall);
    } else {
      doBuilderCallReal(genContext, webApp, builderCall, builderInputs);
    }
  }
  
  public void doBuilderCallReal(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
    String fieldMapperName = builderInputs.getString("FieldMapperName", null);
    String fieldName = builderInputs.getString("Field", null);
    boolean valueRequired = builderInputs.getBoolean("Required", false);
    String defaultValue = builderInputs.getString("DefaultValue", "");
    String formatterClassName = builderInputs.getString("FormatterClass", "");
    String formatExpression = builderInputs.getString("FormatExpression", "");
    String translateExpression = builderInputs.getString("TranslateExpression", "");
    String validateExpression = builderInputs.getString("ValidateExpression", "");
    // A missing mapper name or field name ends the call without a message.
    if ((fieldMapperName == null) || (fieldName == null)) {
      return;
    }
    String fieldMappingName = fieldMapperName + "_" + "FieldMappings";
    Variable vMappings = webApp.getVariable(fieldMappingName);
    if (vMappings == null) {
      return;
    }
    String dataVariableName = (String)vMappings.getProperty("FieldData");
    // Looked up here but used only when a default value is given.
    Variable dataVariable = webApp.getVariable(dataVariableName);
    
    IXml iMappings = (IXml)vMappings.getValue();
    // For field "zip" the query is "field-mappings/field-item[item-name='zip']"; no match means
    // nothing is changed.
    String searchCriterea = "field-mappings/field-item[item-name='" + fieldName + "']";
    IXml iMapping = iMappings.findElement(searchCriterea);
    if (iMapping != null)
    {
      // Only ever sets "true"; a false input leaves any existing value-required text as it is.
      if (valueRequired) {
        iMapping.setText("value-required", "true");
      }
      if (formatterClassName.length() > 0)
      {
        iMapping.setText("field-formatter/class-name", formatterClassName);
        // The formatter class is recorded as a generation dependency alongside its name in the
        // mapping.
        genContext.addDependency("Class", formatterClassName);
      }
      // Each formatter expression is written only when non-empty, so blank inputs keep whatever
      // the mapping already held.
      if (formatExpression.length() > 0) {
        iMapping.setText("field-formatter/format-data", formatExpression);
      }
      if (translateExpression.length() > 0) {
        iMapping.setText("field-formatter/translate-data", translateExpression);
      }
      if (validateExpression.length() > 0) {
        iMapping.setText("field-formatter/validate-data", validateExpression);
      }
      String dataSourceName = iMapping.getText("item-datasource-name");
      if (defaultValue.length() > 0) {
        setFieldDefaultValue(dataVariable, fieldName, defaultValue, dataSourceName);
      }
    }
  }
  
  /**
   * If the data variable already has XML, the default goes straight into it. Otherwise, with a
   * schema path such as "schemas/order/Order", the text after the last slash ("Order") becomes a
   * new root element. A path with no slash, or whose only slash is at position 0, is used whole.
   * With neither an XML value nor a schema path, nothing is set.
   */
  private void setFieldDefaultValue(Variable dataVariable, String fieldName, String value, String dataSourceName) {
    IXml iDataSource = (IXml)dataVariable.getValue();
    if (iDataSource != null)
    {
      doSetFieldDefaultValue(iDataSource, value, fieldName, dataSourceName);
    } else if (dataVariable.getSchemaPath() != null)
    {
      String spName = dataVariable.getSchemaPath();
      
      int idx = 0;
      String rootPath = spName;
      if ((idx = spName.lastIndexOf("/")) > 0) {
        rootPath = spName.substring(idx + 1, spName.length());
      }
      IXml iRoot = XmlUtil.create(rootPath);
      dataVariable.setValue(iRoot);
      doSetFieldDefaultValue((IXml)dataVariable.getValue(), value, fieldName, dataSourceName);
    }
  }
  
  private void doSetFieldDefaultValue(IXml dataSource, String value, String fieldName, String dataSourceName) {
    // An existing non-empty value wins, so the default only fills a missing or empty field.
    String currentValue = dataSource.getText(fieldName);
    if ((currentValue != null) && (currentValue.length() > 0)) {
      return;
    }
    dataSource.setText(fieldName, value);
  }
}
