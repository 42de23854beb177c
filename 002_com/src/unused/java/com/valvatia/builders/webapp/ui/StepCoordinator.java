/*
 * Shows or hides the page-related inputs of the Step builder according to whether a page is
 * rendered and which page type is chosen, and delegates the three action-list inputs to child
 * coordinators. initializeInputs sets visibility, then creates and initializes one
 * ActionListCoordinator each for OnInitialize, OnEnter and OnSubmit, sharing this coordinator's
 * context and input definitions. processInputChange forwards changes on those inputs, and on
 * OnEnterArguments and OnSubmitArguments, to the matching child, then recomputes visibility.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

/**
 * This class functions as a helper for the Step builder.
 * 
 */

public class StepCoordinator extends WebAppBaseCoordinator
{

    /**
     * These fields are null until initializeInputs runs, and each initializeInputs call replaces
     * them with new instances, so changes that arrive earlier are not forwarded.
     */
    WebAppBaseCoordinator initCoordinator = null;
    WebAppBaseCoordinator enterCoordinator = null;
    WebAppBaseCoordinator submitCoordinator = null;
      
    public StepCoordinator()
    {
    }
    
    /** Completes initialization of the inputs.
     * 
     * @return null
     */
    public String initializeInputs( boolean isNewBuilderCall )
    {
            setVisibility();
            populatePickers();
            initCoordinators( isNewBuilderCall );

            return null;
    }
    
    /** Processes an input change.
     * 
     * @return true if any changes were made to the UI
     */
    public boolean processInputChange( DynamicBuilderInputDefinition input )
    {
            // populatePickers runs even for a null input, because it comes before the null check.
            populatePickers();

        if (input == null)
            return false;

        // Names are matched case-sensitively here, so an input named "onInitialize" would not be
        // forwarded.
        if (input.getName().equals("OnInitialize") && (initCoordinator != null))
            initCoordinator.processInputChange( input );

        if ((input.getName().equals("OnEnter") || input.getName().equals("OnEnterArguments")) && (enterCoordinator != null))
            enterCoordinator.processInputChange( input );

        if ((input.getName().equals("OnSubmit") || input.getName().equals("OnSubmitArguments")) && (submitCoordinator != null))
            submitCoordinator.processInputChange( input );


        // Visibility is recomputed after every non-null change, whichever input changed, so that
        // case always returns true.
        setVisibility();
        return true;
    }

    /** 
     *  Update the input visibilities based on the bRenderPage and PageType values
     * 
     */
    protected void setVisibility() {
        DynamicBuilderInputDefinition bRenderPage = context.findInputDefinition("bRenderPage");
        DynamicBuilderInputDefinition pageType = context.findInputDefinition("PageType");
        DynamicBuilderInputDefinition pageName = context.findInputDefinition("PageName");
        DynamicBuilderInputDefinition url = context.findInputDefinition("URL");
        DynamicBuilderInputDefinition designTimeImport = context.findInputDefinition("DesignTimeImport");
        DynamicBuilderInputDefinition absoluteURLs = context.findInputDefinition("AbsoluteURLs");
        
        // Example: with bRenderPage true and PageType "Existing", PageType and PageName are shown
        // and URL, DesignTimeImport and AbsoluteURLs are hidden. Any other PageType swaps those
        // two groups, and bRenderPage false hides all five inputs.
        if (bRenderPage.getBoolean() == true) {
            pageType.setVisible( true );
            if ( pageType.getString().equals("Existing") ) {
                pageName.setVisible( true );
                url.setVisible( false );
                designTimeImport.setVisible( false );
				absoluteURLs.setVisible( false );
            } else {
                pageName.setVisible( false );
                url.setVisible( true );
                designTimeImport.setVisible( true );
				absoluteURLs.setVisible( true );
            }
        } else {
                pageType.setVisible( false );
                pageName.setVisible( false );
                url.setVisible( false );
                designTimeImport.setVisible( false );
				absoluteURLs.setVisible( false );
        }
    }
    
    /** Populates various picker inputs
     * 
     */
    protected void populatePickers() {
    }
        
    private void initCoordinators(boolean isNewBuilderCall)
    {
              initCoordinator = new com.valvatia.builders.webapp.ui.ActionListCoordinator("OnInitialize", "_OnInitialize_Warnings");
        if (initCoordinator != null) {
            // Each child gets this coordinator's context and input definitions before its own
            // initializeInputs call, so it works on the same builder call.
            initCoordinator.setContext(context, builderInputDefs);
            initCoordinator.initializeInputs( isNewBuilderCall );
        }

        enterCoordinator = new com.valvatia.builders.webapp.ui.ActionListCoordinator("OnEnter", "_OnEnter_Warnings","OnEnterArguments");
        if (enterCoordinator != null) {
            enterCoordinator.setContext(context, builderInputDefs);
            enterCoordinator.initializeInputs( isNewBuilderCall );
        }

        submitCoordinator = new com.valvatia.builders.webapp.ui.ActionListCoordinator("OnSubmit", "_OnSubmit_Warnings","OnSubmitArguments");
        if (submitCoordinator != null) {
            submitCoordinator.setContext(context, builderInputDefs);
            submitCoordinator.initializeInputs( isNewBuilderCall );
        }

    }

}
