/*
 * Coordinates the step builder's inputs: it toggles the page-rendering inputs from the bRenderPage
 * and PageType choices, and hands the OnInitialize, OnEnter and OnSubmit action lists to three
 * ActionListCoordinator sub-coordinators. initializeInputs sets visibility, fills pickers and then
 * creates the sub-coordinators. processInputChange forwards each change by input name to the
 * matching sub-coordinator and recomputes visibility.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

public class StepCoordinator  extends WebAppBaseCoordinator {
   
   /**
    * Stays null until initCoordinators runs; changes that arrive before then are not forwarded.
    */
   WebAppBaseCoordinator initCoordinator = null;
   
   WebAppBaseCoordinator enterCoordinator = null;

   WebAppBaseCoordinator submitCoordinator = null;
      
   public String initializeInputs(boolean isNewBuilderCall)
   {
      setVisibility();
      populatePickers();
      initCoordinators(isNewBuilderCall);
      
      return null;
   }
   
   /**
    * populatePickers runs even for a null change, which then returns false; every non-null change
    * returns true whether or not a sub-coordinator received it.
    */
   public boolean processInputChange(DynamicBuilderInputDefinition changed)
   {
		// update pickers that depend on other inputs
		populatePickers();

      if(changed == null) return false;
      
      // Pass on to initialize coordinator
      if(changed.getName().equals("OnInitialize") && initCoordinator != null)
         initCoordinator.processInputChange(changed);
            
      // Pass on to enter coordinator
      if ((changed.getName().equals("OnEnter") || changed.getName().equals("OnEnterArguments")) && enterCoordinator != null)  
         enterCoordinator.processInputChange(changed);
      
      // Pass on to submit coordinator
      if((changed.getName().equals("OnSubmit") || changed.getName().equals("OnSubmitArguments")) && submitCoordinator != null)
         submitCoordinator.processInputChange(changed);
            
		// Determine visibility for inputs
		setVisibility();
  
      return true;
   }
   
   
   /**
    * Set the visibility for the builder inputs, based on user selections.
    */
   protected void setVisibility()
   {
      DynamicBuilderInputDefinition bRenderPage = context.findInputDefinition("bRenderPage");
      DynamicBuilderInputDefinition pageType = context.findInputDefinition("PageType");

      // Get Input Definitions
      DynamicBuilderInputDefinition   pageName = context.findInputDefinition("PageName");
      DynamicBuilderInputDefinition         url = context.findInputDefinition("URL");
      DynamicBuilderInputDefinition designTimeImport = context.findInputDefinition("DesignTimeImport");
      DynamicBuilderInputDefinition   absoluteURLs = context.findInputDefinition("AbsoluteURLs");
      
      // Set visibility
      if (bRenderPage.getBoolean())
      {
         // Render page option has been selected
         pageType.setVisible(true);
         

         if (pageType.getString().equals("Existing"))
         {
            pageName.setVisible(true);
            url.setVisible(false);
            designTimeImport.setVisible(false);
            absoluteURLs.setVisible(false);
         }
         else
         {
            pageName.setVisible(false);
            url.setVisible(true);
            designTimeImport.setVisible(true);
            absoluteURLs.setVisible(true);
         }
      }
      else
      {
         // render page option not selected
         pageType.setVisible(false);
         pageName.setVisible(false);
         url.setVisible(false);
         designTimeImport.setVisible(false);
         absoluteURLs.setVisible(false);
      }
   }
   
   /**
    * Empty hook that subclasses can override; it runs on initialization and on every input change.
    */
   protected void populatePickers()
   {
   }

   
   /**
    * Initializes sub-coordinators. 
    */
   private void initCoordinators(boolean isNewBuilderCall)
   {
      initCoordinator = new ActionListCoordinator("OnInitialize", "_OnInitialize_Warnings");
      if (initCoordinator != null)
      {
         initCoordinator.setContext(this.context, builderInputDefs);
         initCoordinator.initializeInputs(isNewBuilderCall);
      }
      enterCoordinator = new ActionListCoordinator("OnEnter", "_OnEnter_Warnings", "OnEnterArguments");
      if (enterCoordinator != null)
      {
         enterCoordinator.setContext(this.context, builderInputDefs);
         enterCoordinator.initializeInputs(isNewBuilderCall);
      }
      submitCoordinator = new ActionListCoordinator("OnSubmit", "_OnSubmit_Warnings", "OnSubmitArguments");
      if (submitCoordinator != null)
      {
         submitCoordinator.setContext(this.context, builderInputDefs);
         submitCoordinator.initializeInputs(isNewBuilderCall);
      }
   }

		 
}
