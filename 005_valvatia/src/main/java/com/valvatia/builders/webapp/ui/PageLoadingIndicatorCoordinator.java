/*
 * Shows the "StyleSheet" input only while "StyleSheetHandling" is exactly "Explicit". The check
 * runs on init and on every input change, and processInputChange always reports the change as
 * handled.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.StringUtil;

public class PageLoadingIndicatorCoordinator extends WebAppBaseCoordinator {

	public String initializeInputs( boolean isNewBuilderCall )
	{
		// Visibility is set before the superclass's initializeInputs runs, and that method's
		// result is returned.
		showHide();
		return super.initializeInputs( isNewBuilderCall );
	}

	public boolean processInputChange( DynamicBuilderInputDefinition changed )
	{
		showHide();
		return true;
	}
	
	protected void showHide()
	{
		DynamicBuilderInputDefinition styleSheetHandlingInput = context.findInputDefinition("StyleSheetHandling");
		if( styleSheetHandlingInput == null )
		{
			return;
		}
		String styleSheetHandling = styleSheetHandlingInput.getString();
		// A null or empty value, or a different case such as "explicit", hides StyleSheet.
		boolean showStyleSheetInput = !StringUtil.isEmpty(styleSheetHandling) && styleSheetHandling.equals("Explicit");
		safeSetVisible( "StyleSheet", showStyleSheetInput);
	}

}
