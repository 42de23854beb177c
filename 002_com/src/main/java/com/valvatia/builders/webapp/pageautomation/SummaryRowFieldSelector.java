package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.editor.ListInputWidgetCoordinator;
import com.valvatia.util.IXml;

/**
 * This ListInputWidgetCoordinator selects whether a field should be displayed or not from the user's
 * point of view.
 * 
 * The fields are:
 * Operation
 * Column1
 * Column2
 * Value
 * Argument
 * TextBefore
 * TextAfter
 * 
 * Column1 and Column2 only show for the operations on two columns.
 * 
 * The value should be shown for Text or Custom Value operation
 * 
 * Argument should only be shown for Sum of Values, Average of Values,
 * Count Number of Values and operations with two columns.
 * 
 * TextBefore and TextAfter are not shown for No Summary.
 */
public class SummaryRowFieldSelector implements ListInputWidgetCoordinator {

	/**
	 * Return true if we display this field based upon the contents of that row.
	 * We return false if there is no point in displaying that field (such as Value
	 * if the operation is not Text or Custom Value).
	 * 
	 * If rowData is null, or the row has no name, return false.
	 */
	public boolean displayField(String fieldName,IXml rowData) {
		// If row is null, just punt.
		if (rowData==null) {
			// With no row, every field is hidden, Operation included.
			return false;
		}
		
		// Get the name and operation
		String name=rowData.getText("Name");
		
		// if no name, just punt
		if ((name==null)||(name.length()==0)) {
			// A row with no name also hides every field.
			return false;
		}
		
		// Get the operation
		String operation=rowData.getText("Operation");
		
		// In all cases, we show operation and summary name
		boolean display=true;
		
		// Now do your thing for the various fields
		// Operation names include: Sum of Values,Average of Values,Count Number of Values,Add two columns,
		// Subtract two columns,Multiply two columns,Divide two columns,Divide and present as percent
		if ("Operation".equalsIgnoreCase(fieldName)) {
			// Nothing special here
		} else if ("Column1".equalsIgnoreCase(fieldName)||"Column2".equalsIgnoreCase(fieldName)) {
			// Membership is a substring test on the comma-separated text, so any operation text
			// found inside the list passes, not only whole entries.
			if (operation==null||"Add two columns,Subtract two columns,Multiply two columns,Divide two columns,Divide and present as percent".indexOf(operation)==-1) {
				display=false;
			}
		} else if ("Value".equalsIgnoreCase(fieldName)) {
			// Value shows only when the operation text occurs within "Text or Custom Value", e.g.
			// "Text".
			if (operation==null||"Text or Custom Value".indexOf(operation)==-1) {
				display=false;
			}
		} else if ("Argument".equalsIgnoreCase(fieldName)) {
			if (operation==null||"Sum of Values,Average of Values,Count Number of Values,Add two columns,Subtract two columns,Multiply two columns,Divide two columns,Divide and present as percent".indexOf(operation)==-1) {
				display=false;
			}
		} else if ("TextBefore".equalsIgnoreCase(fieldName)||"TextAfter".equalsIgnoreCase(fieldName)) {
			// This is an exact, case-sensitive match, unlike the field-name checks.
			if ("No Summary".equals(operation)) {
				display=false;
			}
		}
		
		// Field names not listed above are always displayed.
		return display;
	}

}
