package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.api.List;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

/**
 * ListCoordinator sets the default imported page URL when the orientation input is set.
 * It does not change the URL if it does not conform to one of the default values.
 */
public class ListCoordinator extends WebAppBaseCoordinator implements List.BuilderStaticValues{

	/** 
	 * Sets the default values of:
	 * 1. orientation horizontal
	 * 2. ImportedPageURL to /factory/pages/list_builder_horizontal.html
	 * when they are empty or this is a new builder call.
	 * 
	 *@param isNewBuilderCall true if this is a new Builder just being added
	 *@return null
	 */
	public String initializeInputs(boolean isNewBuilderCall) {		
		System.out.println("========");
		DynamicBuilderInputDefinition orientation = context.findInputDefinition("Orientation");
		String orientationVal = orientation.getString();	
		// A new builder call always resets the orientation to horizontal, even when a value is
		// present. Otherwise only a null or empty value is filled in.
		if((orientationVal==null)||(orientationVal.length()==0)||isNewBuilderCall){
			orientation.setString("horizontal");
		}
		DynamicBuilderInputDefinition basePage = context.findInputDefinition("ImportedPageURL");
		String baseVal = basePage.getString();	
		if((baseVal==null)||(baseVal.length()==0)||isNewBuilderCall){
			// This default matches the horizontal orientation set above, so the two start out
			// consistent.
			basePage.setString("/factory/pages/list_builder_horizontal.html");
		}
		return null;
	}

   /**
    * When Orientation is changed and the imported page URL is empty or one of the defaults,
    * the URL is changed to conform to the new Orientation.
    * @param changed the input that has been changed
    * @return true if the imported page URL was updated, otherwise false
    */
	 public boolean processInputChange(DynamicBuilderInputDefinition changed){
		if (changed == null) return false;
		   if (changed.getName().equals("Orientation")){
			 String orientation = changed.getString();
			 DynamicBuilderInputDefinition basePage = context.findInputDefinition("ImportedPageURL");	
			 if((basePage!=null)&&(orientation!=null)){
				String currentURL = basePage.getString();
				/*
				 * as long as basePage value is either set to an empty string or default, 
				 * then change the basePage value to conform to new Orientation.  
				  */
				boolean isDefault = ((currentURL == null) || (currentURL.length() == 0) || 
									  "/factory/pages/list_builder_horizontal.html".equals(currentURL) || "/factory/pages/list_builder_vertical.html".equals(currentURL)) ;
				// A URL that is neither empty nor one of the two defaults is left untouched, and
				// false is returned.
				if(isDefault){
					if (orientation.equals("horizontal")){
						basePage.setString("/factory/pages/list_builder_horizontal.html");
					}
					if (orientation.equals("vertical")){
						basePage.setString("/factory/pages/list_builder_vertical.html");
					}
					// True is returned even when the orientation is neither "horizontal" nor
					// "vertical" and the URL was left unchanged.
					return true;
				}
				
			 }
		   }
		   return false;
	 }
	   
}
