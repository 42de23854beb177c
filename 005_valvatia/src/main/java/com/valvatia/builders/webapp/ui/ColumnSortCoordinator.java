/*
 * Sets which column sort inputs are visible and shows a sample of the chosen date format.
 * setVisibility does all the work, on initialization and on any non-null change, which always
 * returns true. Using the theme hides every styling input; otherwise UIStyle picks which image,
 * CSS class and partial page inputs appear. A date data type also reveals the format input and a
 * sample rendered from the current time.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.ColumnSortBuilder;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ColumnSortCoordinator extends WebAppBaseCoordinator {

	public String initializeInputs(boolean isNewBuilderCall) {				
		setVisibility();
		return null;
	}
	
	public boolean processInputChange( DynamicBuilderInputDefinition changed )
	{		
		if( changed == null ) {
			return false;
		}
		setVisibility();
		
		return true;
	}	

	private void setVisibility() {
		DynamicBuilderInputDefinition uiStyle = context.findInputDefinition( "UIStyle" );
		DynamicBuilderInputDefinition imgAsc = context.findInputDefinition( "ImageNameAsc" );
		DynamicBuilderInputDefinition imgAscSelect = context.findInputDefinition( "ImageNameAscSelect" );
		DynamicBuilderInputDefinition imgDesc = context.findInputDefinition( "ImageNameDesc" );
		DynamicBuilderInputDefinition imgDescSelect = context.findInputDefinition( "ImageNameDescSelect" );
		DynamicBuilderInputDefinition cssClass = context.findInputDefinition( "CSSClass" );
		DynamicBuilderInputDefinition partialPage = context.findInputDefinition( "PartialPageRefresh" );
		DynamicBuilderInputDefinition useTheme = context.findInputDefinition( "UseTheme" );
		
		// With the theme on, all seven style inputs are hidden, UIStyle included.
		if ( useTheme.getBoolean() ) {
			uiStyle.setVisible( false );
			imgAsc.setVisible( false );
			imgAscSelect.setVisible( false );
			imgDesc.setVisible( false );
			imgDescSelect.setVisible( false );
			cssClass.setVisible( false );
			partialPage.setVisible( false );
		} else {
			uiStyle.setVisible( true );
			String uiString = uiStyle.getString();
			// An unset UIStyle counts as style 1, which shows only the CSS class and partial page
			// refresh inputs.
			int style = 1;
			if ( uiString != null ) {
				style = Integer.parseInt( uiString );
			}
			// Styles 2 and 3 show every image input except ImageNameDesc, and style 4 shows all
			// four. Style 5 shows all four images but hides CSSClass and PartialPageRefresh. A
			// number outside 1 to 5 leaves these inputs as they were, though UIStyle is still
			// shown.
			switch ( style ) {
				case 1:
					imgAsc.setVisible( false );
					imgAscSelect.setVisible( false );
					imgDesc.setVisible( false );
					imgDescSelect.setVisible( false );
					cssClass.setVisible( true );
					partialPage.setVisible( true );
					break;
				case 2:
					imgAsc.setVisible( true );
					imgAscSelect.setVisible( true );
					imgDesc.setVisible( false );
					imgDescSelect.setVisible( true );
					cssClass.setVisible( true );
					partialPage.setVisible( true );
					break;
				case 3:
					imgAsc.setVisible( true );
					imgAscSelect.setVisible( true );
					imgDesc.setVisible( false );
					imgDescSelect.setVisible( true );
					cssClass.setVisible( true );
					partialPage.setVisible( true );
					break;
				case 4:
					imgAsc.setVisible( true );
					imgAscSelect.setVisible( true );
					imgDesc.setVisible( true );
					imgDescSelect.setVisible( true );
					cssClass.setVisible( true );
					partialPage.setVisible( true );
					break;
				case 5:
					imgAsc.setVisible( true );
					imgAscSelect.setVisible( true );
					imgDesc.setVisible( true );
					imgDescSelect.setVisible( true );
					cssClass.setVisible( false );
					partialPage.setVisible( false );
					break;
			}
		}

		// show the date format and a sample for date columns
		DynamicBuilderInputDefinition dataType = context.findInputDefinition( "DataType" );
		// Builders without DataType or DateFormat inputs stop here, and their date inputs keep
		// their visibility.
		if ( dataType == null ) {
			return;
		}
		DynamicBuilderInputDefinition dateFormat = context.findInputDefinition("DateFormat");
		if ( dateFormat == null ) {
			return;
		}
		String dateFormatString = dateFormat.getString();
				
		// The date check runs whatever the theme setting and matches "Date" in any letter case.
		boolean isDate = "Date".equalsIgnoreCase( dataType.getString() );
		
		dateFormat.setVisible( isDate );
		
		DynamicBuilderInputDefinition dateSample = context.findInputDefinition("DateSample");
		// Formats that ColumnSortBuilder treats as special get no sample. For example, the pattern
		// "yyyy-MM-dd" shows today's date in that form.
		boolean sampleVis = isDate && dateFormatString != null && ( ! ColumnSortBuilder.isSpecialDateFormat( dateFormatString ) );
		dateSample.setVisible( sampleVis );
		if ( sampleVis ) {
			String result = null;
			try {
				SimpleDateFormat sdf = new SimpleDateFormat( dateFormatString );
				result = sdf.format( new Date() );
			} catch ( Exception e ) {
				result = StringUtil.printf(UIRes.res("ColumnSortCoordinator._is_an_invalid_date_format_7"), dateFormatString );
			}

			dateSample.setString( result );
		}
	}
	/**
	 * Adds no members of its own to ColumnSortBuilder.Fields.
	 */
	private static interface Fields extends ColumnSortBuilder.Fields
	{		
	}
}
