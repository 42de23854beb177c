/*
 * Keeps a paging links editor's custom link-text inputs in step with the OverrideLinkText
 * checkbox. The four link-text inputs and QuoteText are shown only while that checkbox is on, and
 * this is applied again after initialization and after each input change.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.generation.DynamicBuilderInputDefinition;

/**
 * A coordinator to support the behaviors of the PagingLinksBuilder UI.
 */
public class PagingLinksCoordinator extends BasePagingCoordinator {
    
    /**
     * Runs the base class setup first. For a reopened builder call only, it then fills a null or
     * empty QuoteText with "false" before visibility is applied.
     */
    public String initializeInputs(boolean isNewBuilderCall){
        super.initializeInputs(isNewBuilderCall);
        if ( isNewBuilderCall == false ) {
            
            DynamicBuilderInputDefinition quote
                     = context.findInputDefinition("QuoteText");
             if ( quote != null ) {
                 String val = quote.getString();
                 if ((val == null) || (val.length() == 0)) {
                     quote.setString("false");
                 }
             }
        }
        handleVisibility();
        return null;
    }
    
    public boolean processInputChange( DynamicBuilderInputDefinition bi ) {
        if ( bi == null ) {
            return false;
        }
        // Any non-null change triggers this, whichever input it was.
        handleVisibility();
        return true;
    }

    private void handleVisibility() {
        
        DynamicBuilderInputDefinition selector 
            = context.findInputDefinition("OverrideLinkText");
        // A missing OverrideLinkText input counts as unchecked, so all listed inputs are hidden.
        boolean doOverride = (selector != null) && selector.getBoolean();
        
        String [] inputs = new String[] { "FirstLinkText",
                                          "PrevLinkText",
                                          "NextLinkText",
                                          "LastLinkText",
                                          "QuoteText" };
        
        for ( int i = 0 ; i < inputs.length ; i++ ) {
            DynamicBuilderInputDefinition lnk 
                = context.findInputDefinition(inputs[i]);
            // Names with no input definition in the context are skipped.
            if ( lnk != null ) {
                lnk.setVisible(doOverride);
            }
        }
    }
}
