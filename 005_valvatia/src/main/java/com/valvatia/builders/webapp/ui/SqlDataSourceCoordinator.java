package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.methods.SqlDbMetaDataService;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;

import java.util.ArrayList;
import java.util.Iterator;

/** 
 * The SqlDataSourceCoordinator class is a BaseCoordinator subclass
 * that adapts the behavior specified by the SqlDataSourceBuilder to
 * be interactive within the Assembly Designer.
 *
 */
public class SqlDataSourceCoordinator extends WebAppBaseCoordinator {
  
  /** Designer cheat sheet for help when the data services cannot be called */
  private final String CHEAT_SHEET_ID =
      "designercheatsheets.SqlBldrConnHelp";
  
  /**
   * Utility method to suppress empty strings as null strings.
   * 
   * @param value a String value or null.
   * @return the String is not null, and is not a string of all whitespace;
   * null otherwise.
   */
  protected static String suppressBlankString(String value) {
    // Whitespace only input becomes null, e.g. "  " gives null. Other values come back untrimmed,
    // e.g. " a " stays " a ".
    return ((value != null) && (value.trim().length() == 0)) ? null : value;
  }
  
  /**
   * Show the message, if it is non-null.
   * 
   * @param message a String, or null.
   */
  protected void showMessage(String message) {
    if (message != null) {
      context.messageBox(message);
    }
  }  
  
  /**
   * Set the value of the DataSourceName argument for the DataSourceName
   * input (that is, set the values in the choicer). If true is passed as 
   * input parameter, show any fetch warnings and errors.
   *  
   * @param handleMessages true if fetch errors and warnings are to be shown;
   * false otherwise.
   */
  private void setDataSourceNameChoices(boolean handleMessages) {
    // The fetched names are also joined into DataSourceNameValues, so that
    // restoreDataSourceNameChoices can rebuild the list on reopen without calling the server.
    DynamicBuilderInputDefinition inputDefinition = 
      context.findInputDefinition("DataSourceName");
    ArrayList values = new ArrayList();
    if (inputDefinition != null) {
      SqlDbMetaDataService serviceInstance = 
           SqlDbMetaDataService.getDataSourceNamesServiceInstance();
      IXml dataSourceNames = serviceInstance.invoke();

      // The help sheet opens on any fetch error, even when handleMessages is false.
      if (serviceInstance.getErrorMessages().hasNext()) {
        context.getDesigner().openCheatSheet(CHEAT_SHEET_ID);
      }

      if (handleMessages) {
        showMessages(serviceInstance.getWarningMessages(), 
                     serviceInstance.getErrorMessages(), 
                     serviceInstance.getThrowable(), this.context);
      }

      if (dataSourceNames != null) {
        for (Iterator i = dataSourceNames.getChildren().iterator(); i.hasNext();) {
          IXml nameXml = (IXml)i.next();
          // Blank names are skipped rather than offered as choices.
          String dataSourceName = suppressBlankString(nameXml.getText());
          if (dataSourceName != null) {
            values.add(dataSourceName);
          }
        }
        
      }
    
      inputDefinition.setArgument("listDataObject", 
                                  values);
    }
    
    // If DataSourceName is missing or the fetch returned null, values is empty and
    // DataSourceNameValues becomes "".
    inputDefinition = 
      context.findInputDefinition("DataSourceNameValues");
    if (inputDefinition != null) {
      StringBuffer buffer = new StringBuffer();
      for (Iterator i = values.iterator(); i.hasNext();) {
        buffer.append(i.next().toString());
        if (i.hasNext()) {
          buffer.append(',');
        }
      }
      inputDefinition.setString(buffer.toString());
    }
  }
  
  /**
   * Uses the saved comma-separated DataSourceNameValues as the choices. A blank saved value is
   * passed on as null.
   */
  private void restoreDataSourceNameChoices() {
    BuilderCall builderCall = context.getBuilderCall();
    BuilderInputs builderInputs = builderCall.getBuilderInputs();
    DynamicBuilderInputDefinition inputDefinition =
      context.findInputDefinition("DataSourceName");  
    if (inputDefinition != null) {
      String values =
           suppressBlankString(builderInputs
               .getString("DataSourceNameValues",
                          null));
      inputDefinition.setArgument("listData", values);
    }
  }
  
  /** 
   * Sets the options in the combo box that have been saved in the DataSourceNameValues
   * parameter.
   * 
   * @param isNewBuilderCall true if the builder has never been run before (which means
   * all single-valued input parameters are in their default state), or false if the
   * input parameters have values from a previous run.
   * @return null to indicate no errors in configuration.
   */
  public String initializeInputs(boolean isNewBuilderCall) {
    restoreDataSourceNameChoices();
    return null;
  }
  
  /**
   * Responds to a change in the FetchDataSourceNames input by reloading the
   * data source name and data source values inputs. If true is passed as
   * the handleMessages property, messages and warnings are shown. If false,
   * they are ignored.
   */
  protected boolean handleFetchDataSourceNamesChange(
      DynamicBuilderInputDefinition changed, boolean handleMessages) {
    setDataSourceNameChoices(handleMessages);

    return true;
  }

  /**
   * When the FetchDataSourceNames input changes, fetch the data source
   * names from the server and populate the data source name choices.
   * 
   * @return true, if the data source name choices were reloaded.
   */
  public boolean processInputChange(DynamicBuilderInputDefinition changed) {
    boolean interfaceUpdated = false;
    
    // The input name is matched case-insensitively.
    if ("FetchDataSourceNames".equalsIgnoreCase(changed.getName())) {
      interfaceUpdated = handleFetchDataSourceNamesChange(changed, true);
    }

    return interfaceUpdated;
  }
}
