package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.SqlStatementBuilder;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.text.MessageFormat;

/**
 * The SqlStatementCoordinator class is a BaseCoordinator subclass that 
 * adapts the behavior specified by the SqlStatementBuilder to be
 * interactive within the Assembly Designer.
 *
 */
public class SqlStatementCoordinator extends WebAppBaseCoordinator {
  
  public String initializeInputs(boolean isNewBuilderCall) {
    return null;
  }

  /**
   * Generate list of variables automatically.
   * 
   * @param bindingInput the parameter binding input that selects the kind of variables
   */
  protected boolean autoBindPositionalParameters(DynamicBuilderInputDefinition bindingInput) {
    // Only the two automatic binding types generate anything. The SQL statement and builder name
    // are checked in that order, null before blank. Each failure adds a level 2 message and leaves
    // InputParameters untouched. Returns true only when a new parameter list was set.
    boolean interfaceUpdated = false;
    boolean createDistinctVars = "AutoCreateDistinctVariables"
        .equalsIgnoreCase(bindingInput.getString());
    boolean createXmlVar = "AutoCreateXMLVariable"
        .equalsIgnoreCase(bindingInput.getString());

    if (createDistinctVars || createXmlVar) {
      DynamicBuilderInputDefinition builderNameInputDefinition = context
          .findInputDefinition("Name");
      DynamicBuilderInputDefinition sqlStatementDefinition = context
          .findInputDefinition("SqlStatement");
      DynamicBuilderInputDefinition inputParametersDefinition = context
          .findInputDefinition("InputParameters");
      String builderName = builderNameInputDefinition.getString();
      String sqlStatement = sqlStatementDefinition.getString();

      if (sqlStatement == null) {
        context
            .getBuilderCall()
            .addMessage(
                BuilderCall.SEVERITY_WARNING,
                UIRes
                    .res("SqlStatementCoordinator.The___SQL_Statement___input_is_null;_no_input_Variables_were_automatically_created_8"));
        interfaceUpdated = false;
      } else if (sqlStatement.trim().length() == 0) {
        context
            .getBuilderCall()
            .addMessage(
                BuilderCall.SEVERITY_WARNING,
                UIRes
                    .res("SqlStatementCoordinator.The___SQL_Statement___input_is_blank;_no_input_Variables_were_automatically_created_9"));
        interfaceUpdated = false;
      } else if (builderName == null) {
        context
            .getBuilderCall()
            .addMessage(
                BuilderCall.SEVERITY_WARNING,
                UIRes
                    .res("SqlStatementCoordinator.The_builder__s___Name___input_is_null;_no_input_Variables_were_automatically_created_10"));
        interfaceUpdated = false;
      } else if (builderName.trim().length() == 0) {
        context
            .getBuilderCall()
            .addMessage(
                BuilderCall.SEVERITY_WARNING,
                UIRes
                    .res("SqlStatementCoordinator.The_builder__s___Name___input_is_blank;_no_input_Variables_were_automatically_created_11"));
        interfaceUpdated = false;
      } else if (createDistinctVars) {

        // The generated list replaces the whole InputParameters value, including any manual edits.
        IXml topXml = SqlStatementBuilder.generateDistinctInputParametersList(builderName, sqlStatement);
        inputParametersDefinition.setObject(topXml);
        interfaceUpdated = true;
      } else if (createXmlVar) {
        IXml topXml = SqlStatementBuilder.generateXmlInputParametersList(builderName, sqlStatement);
        inputParametersDefinition.setObject(topXml);
        interfaceUpdated = true;
      }
    }
    return interfaceUpdated;
  }

  /**
   * PreserveAutomaticBindings is shown only for the automatic binding types. Its value is still
   * read when hidden. Unless preserving is on, the bindings are regenerated from the new SQL.
   */
  protected boolean handleSqlStatementChange() {
    String bindingType = getInputString("AutoCreateInputs");
    boolean automaticParameterBinding = "AutoCreateXMLVariable"
        .equalsIgnoreCase(bindingType)
        || "AutoCreateDistinctVariables"
            .equalsIgnoreCase(bindingType);
    setInputVisibility("PreserveAutomaticBindings", automaticParameterBinding);

    if (!getInputBoolean("PreserveAutomaticBindings")) {
      return handleParameterBindingChange(context.findInputDefinition("AutoCreateInputs"));
    }

    return false;
  }

  /**
   * For automatic binding, parameters are generated and OutputParameters is hidden. Otherwise
   * InputParameters is reset to an empty "top" element and OutputParameters is shown. Always
   * returns true, whatever autoBindPositionalParameters reports.
   */
  protected boolean handleAutoCreateInputsChange(DynamicBuilderInputDefinition changed) {
    DynamicBuilderInputDefinition inputParametersDefinition = null;
    boolean createDistinctVars = "AutoCreateDistinctVariables"
        .equalsIgnoreCase(changed.getString());
    boolean createXmlVar = "AutoCreateXMLVariable"
        .equalsIgnoreCase(changed.getString());

    if (createDistinctVars || createXmlVar) {
      autoBindPositionalParameters(changed);
      if ((inputParametersDefinition = context.findInputDefinition("OutputParameters")) != null) {
        inputParametersDefinition.setVisible(false);
      }
      setInputVisibility("PreserveAutomaticBindings", true);
    } else {
      if ((inputParametersDefinition = context.findInputDefinition("InputParameters")) != null) {
        inputParametersDefinition.setXml(XmlUtil.create("top"));
      }
      if ((inputParametersDefinition = context.findInputDefinition("OutputParameters")) != null) {
        inputParametersDefinition.setVisible(true);
      }
      setInputVisibility("PreserveAutomaticBindings", false);
    }

    return true;
  }

  /**
   * Return the boolean value of the input (implying a switch). If the input
   * definition cannot be found, a false value is returned, and an error message
   * reported.
   * 
   * @param name the name of the input parameter configuration.
   * @return the boolean value of the input, or false if the definition cannot
   *         be found.
   */
  private boolean getInputBoolean(String name) {
    // A missing definition is reported as a level 1 message and read as false.
    boolean value = false;
    DynamicBuilderInputDefinition inputDefinition = context.findInputDefinition(name);
    if (inputDefinition == null) {
      context
          .getBuilderCall()
          .addMessage(
              BuilderCall.SEVERITY_ERROR,
              msg(
                  UIRes.res("SqlCallCoordinator.Input_definition_for___{0}___was_not_found;_cannot_get_it__s_value_251"),
                  name));
    } else {
      value = inputDefinition.getBoolean();
    }
    return value;
  }

  /**
   * Fills {0} in the pattern, e.g. "Input {0} not found" with "Name" gives "Input Name not found".
   * MessageFormat treats single quotes in the pattern as escapes.
   */
  private static String msg(String pat, String param) {
    MessageFormat fmt = new MessageFormat(pat);
    return fmt.format(new Object[] { param });
  }

  public boolean processInputChange(DynamicBuilderInputDefinition changed) {
    boolean interfaceUpdated = false;

    // The builder name is passed to the parameter generators, so renaming regenerates the bindings
    // unless they are preserved.
    if ("Name".equalsIgnoreCase(changed.getName())) {
      if (!getInputBoolean("PreserveAutomaticBindings")) {
        interfaceUpdated = handleParameterBindingChange(context
            .findInputDefinition("AutoCreateInputs"));
      }
    } else if ("PreserveAutomaticBindings".equalsIgnoreCase(changed.getName())) {
      // Unchecking the preserve option regenerates the bindings at once. Checking it changes
      // nothing.
      if (!changed.getBoolean()) {
        interfaceUpdated = handleParameterBindingChange(context
            .findInputDefinition("AutoCreateInputs"));
      }
    } else if ("SqlStatement".equalsIgnoreCase(changed.getName())) {
      interfaceUpdated = handleSqlStatementChange();
    } else if ("AutoCreateInputs".equalsIgnoreCase(changed.getName())) {
      interfaceUpdated = handleAutoCreateInputsChange(changed);
    }
    return interfaceUpdated;
  }

  /**
   * Set the visibility of the input parameter. Instead of returning a
   * value, this operation reports an error message if the input definition
   * cannot be found.
   * 
   * @param name the name of the input parameter configuration.
   * @param value the boolean value of the input parameter visibility.
   */
  private void setInputVisibility(String name, boolean value) {
    DynamicBuilderInputDefinition inputDefinition = context.findInputDefinition(name);
    if (inputDefinition == null) {
      context
          .getBuilderCall()
          .addMessage(
              BuilderCall.SEVERITY_ERROR,
              msg(
                  UIRes
                      .res("SqlCallCoordinator.Input_definition_for___{0}___was_not_found;_cannot_set_it__s_visibility_248"),
                  name));
    } else {
      inputDefinition.setVisible(value);
    }
  }

  /**
   * Return the String value of the input. If the input
   * definition cannot be found, null is returned, and an error message
   * reported.
   * 
   * @param name the name of the input parameter configuration.
   * @return the String value of the input, or null if the definition cannot be
   *         found.
   */
  private String getInputString(String name) {
    // A missing definition is reported as a level 1 message and read as null.
    String value = null;
    DynamicBuilderInputDefinition inputDefinition = context.findInputDefinition(name);
    if (inputDefinition == null) {
      context
          .getBuilderCall()
          .addMessage(
              BuilderCall.SEVERITY_ERROR,
              msg(
                  UIRes.res("SqlCallCoordinator.Input_definition_for___{0}___was_not_found;_cannot_get_it__s_value_251"),
                  name));
    } else {
      value = inputDefinition.getString();
    }
    return value;
  }

  /**
   * Handle specific changes to perform when a parameter binding is selected.
   * This event handler initiates the following actions:
   * <ul>
   * <li>If the binding style is Manual, the Preserve Automatic Bindings field
   * is hidden.</li>
   * <li>If the binding style is Auto Create Variables or Auto Create Xml
   * Variable, the Preserve Automatic Bindings field is shown, and the automatic
   * binding is performed.</li>
   * <li>Otherwise, an error is logged and the Preserve Automatic Bindings field
   * is hidden.</li>
   * </ul>
   */
  protected boolean handleParameterBindingChange(DynamicBuilderInputDefinition changed) {
    // Always returns true, also for Manual and for unrecognised values. The automatic branch reads
    // AutoCreateInputs again rather than using changed. Callers pass that same definition.
    String bindingType = changed.getString();
    if ("Manual".equalsIgnoreCase(bindingType)) {
      setInputVisibility("PreserveAutomaticBindings", false);
    } else if ("AutoCreateXMLVariable"
        .equalsIgnoreCase(bindingType)
        || "AutoCreateDistinctVariables"
            .equalsIgnoreCase(bindingType)) {
        DynamicBuilderInputDefinition bindingInput = context.findInputDefinition("AutoCreateInputs");
        autoBindPositionalParameters(bindingInput);
        setInputVisibility("PreserveAutomaticBindings", true);
      } else {
        context
            .getBuilderCall()
            .addMessage(
                BuilderCall.SEVERITY_ERROR,
                UIRes
                    .res("SqlCallCoordinator.The___Parameter_Binding___input_has_an_invalid_value;_possible_internal_error_317"));
        setInputVisibility("PreserveAutomaticBindings", false);
      }
      return true;
    }

}
