/*
 * Keeps the date inputs of a column sort builder in step with its data type: DateFormat and
 * DateSample are shown only when DataType is "Date" in any letter case, and DateSample then
 * receives the current time rendered in the chosen format. Initial setup and every non-null input
 * change rerun the same check.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.ColumnSortBuilder;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ColumnSortCoordinator extends WebAppBaseCoordinator
{
	private interface Fields extends ColumnSortBuilder.Fields {}
	
	/**
	 * Sets the initial visibility of the date inputs.
	 */
	public String initializeInputs(boolean isNewBuilderCall)
	{
		setVisibility();		
    
		return null;
	}

	/**
	 * Called whenever an input changes; updates the date inputs.
	 */
	public boolean processInputChange(DynamicBuilderInputDefinition changed)
	{
		if (changed == null)
			return false;
		setVisibility();  
  	return true;
	}

	// Shows the date format and a sample of it only for the "Date" data type.
	private void setVisibility()
	{
		DynamicBuilderInputDefinition dataType = context
				.findInputDefinition("DataType");
		if (dataType == null)
			return;
		DynamicBuilderInputDefinition dateFormat = context.findInputDefinition("DateFormat");
		if (dateFormat == null)
			return;
		String dateFormatString = dateFormat.getString();
		boolean isDate = "Date".equalsIgnoreCase(dataType.getString());
		dateFormat.setVisible(isDate);

		DynamicBuilderInputDefinition dateSample = context.findInputDefinition("DateSample");
		dateSample.setVisible(isDate);
		// This resource text stays as the sample whenever the format cannot be applied and no
		// error message replaces it.
		String result = UIRes.res("ColumnSortCoordinator.xxx_3");
		if (dateSample.isVisible())
		{
			try
			{
				SimpleDateFormat sdf = new SimpleDateFormat(dateFormatString);
				// A format such as "yyyy-MM-dd" shows today's date, which lets the user preview
				// the pattern.
				result = sdf.format(new java.util.Date());
			}
			catch (Exception e)
			{
				// An error message is built only for a format that contains no "${" expression and
				// is neither of the two resource-defined special choices; those values fail to
				// parse but are expected, so they keep the default text.
				if (dateFormatString != null
						&& dateFormatString.indexOf("${") == -1
						&& !dateFormatString.equals(UIRes.res("ColumnSortCoordinator.[The_Server__s_Default]_5"))
						&& !dateFormatString.equals(UIRes.res(
								"ColumnSortCoordinator.[No_Formatting]_6"))) {
					result = dateFormatString
							+ UIRes.res("ColumnSortCoordinator._is_an_invalid_date_format_7");
				}
			}
			dateSample.setString(result);
		}
	}

}
