/*
 * Decides whether an input widget is shown for the selected table row by stripping the id's prefix
 * and matching the rest against the row's DependsOn or Name text, with fixed rules for the Info
 * and InitialState ids.
 */
package com.valvatia.builders.webapp.clientside;

import com.valvatia.editor.ListInputWidgetCoordinator;
import com.valvatia.util.IXml;

/**
 * Coordinates the list entry widget.
 */
public class CSVS_ListInputWidgetCoordinator implements ListInputWidgetCoordinator
{
  /**
   * These prefix lengths are used to strip the id prefix; for example "ValueForCity" minus the 8
   * characters of "ValueFor" gives "City".
   */
  private static final int VALUE_FOR_LEN = "ValueFor".length();

  private static final int COMPARE_FOR_LEN = "CompareFor".length();

  private static final int INFO_FOR_LEN = "InfoFor".length();


  /**
   * Implement the ListInputWidgetCoordinator interface
   * @see com.valvatia.editor.ListInputWidgetCoordinator#displayField(java.lang.String, com.valvatia.util.IXml)
   */
  public boolean displayField(String inputId, IXml selectedRowData)
  {
    if (inputId != null && selectedRowData != null)
    {
      // Ids that match no branch below stay visible.
      boolean result = true;
      String dependsOn = selectedRowData.getText("DependsOn");

      if (inputId.startsWith("ValueFor"))
      {
        String fieldName = inputId.substring(VALUE_FOR_LEN); //strip off base name
        result = fieldName.equals(dependsOn);

        if (result)
        {
          // The value box is hidden when no comparison is set for that field, or when the
          // comparison is isEmpty or isNotEmpty.
          String compareType = selectedRowData.getText("CompareFor" + fieldName);
          if (compareType == null ||
              compareType.equals("isEmpty") ||
              compareType.equals("isNotEmpty"))
          {
            result = false;
          }
        }
      }
      else if (inputId.startsWith("CompareFor"))
      {
        String fieldName = inputId.substring(COMPARE_FOR_LEN);
        result = fieldName.equals(dependsOn);
      }
      else
      if (inputId.equals("Info"))
      {
        result = true;
      }
      else if (inputId.startsWith("InfoFor"))
      {
        String affectedElementName = selectedRowData.getText("Name");
        String fieldName = inputId.substring(INFO_FOR_LEN);
        result = fieldName.equals(affectedElementName);
      }
      else if (inputId.equals("InitialState"))
      {
        // InitialState shows only for rows whose DependsOn is the manual-control marker.
        result = ("[Manual Control]".equals(dependsOn));
      }

      return result;
    }

    // A null id or a null row hides the field.
    return false;
  }

}
