package com.valvatia.builders.webapp.ui;

import com.valvatia.generation.DynamicBuilderInputDefinition;

/**
 * Shows or hides the paging link inputs from the current UseTheme and OverrideLinkText values.
 */
public class PagingLinksCoordinator extends BasePagingCoordinator{
	/**
	 * Every time a new instance of this Coordinator class is created, this method is called.
	 * For an existing builder call without a QuoteText value, QuoteText defaults to false.
	 */
	
	public String initializeInputs(boolean isNewBuilderCall) {
		super.initializeInputs(isNewBuilderCall);
		// Existing calls saved without QuoteText get "false". New calls are left to their declared
		// defaults.
		if (!isNewBuilderCall){
			DynamicBuilderInputDefinition quote = context.findInputDefinition("QuoteText");
			if (quote != null){
				String val = quote.getString();
				if (val == null || val.length()==0)
					quote.setString("false");
			}
		}
		// Runs on every initialization so visibility matches the stored values before any change
		// comes in.
		handleVisibility();
		return null; 
	}


	/**
	 * This method is called to inform the coordinator that the value of 
	 * one of its associated inputs has changed.
	 */
	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		if (changed == null)
			return false;
		// Recomputes on every change, because visibility depends on two inputs together. Any
		// non-null change reports true.
		handleVisibility();
		return true;
	}

	/**
	 * Decides which inputs are visible based on the values of
	 * OverrideLinkText and UseTheme
	 */
	private void handleVisibility(){
		DynamicBuilderInputDefinition useThemeInput = context.findInputDefinition("UseTheme");
		boolean useTheme = (useThemeInput != null) ? useThemeInput.getBoolean() : false;
		
		DynamicBuilderInputDefinition selector =
		    context.findInputDefinition("OverrideLinkText");
		boolean doOverride = (selector != null) ? selector.getBoolean() :false;
		// Example: OverrideLinkText true with UseTheme true still hides the five text inputs. A
		// theme always wins over overriding.
		doOverride =  doOverride&&!useTheme ;
		String[] inputs = {"FirstLinkText", "PrevLinkText", "NextLinkText", "LastLinkText", "QuoteText"};
		for (int i=0; i<inputs.length; i++)
			setVisibility(doOverride,inputs[i]);
		// With a theme on, the override selector, HTMLPage and StyleSheet are hidden too.
		setVisibility(!useTheme,"OverrideLinkText");
		setVisibility(!useTheme,"HTMLPage");
		setVisibility(!useTheme,"StyleSheet");
	}
	
	private void setVisibility(boolean doOverride, String inputName){
		// Inputs missing from the context are skipped.
		DynamicBuilderInputDefinition lnk = context.findInputDefinition(inputName);
		if (lnk != null){
			lnk.setVisible(doOverride);
		}
	}

}
