/*
 * Holds the ResourcePopulator given to feature sets when they configure or unconfigure a project;
 * the constructor stores it and getPopulator returns it.
 */
package com.valvatia.designer.eclipse.extensions.features;

import com.valvatia.designer.eclipse.util.ResourcePopulator;

public class FeatureSetContext {

    ResourcePopulator populator;
    
    public FeatureSetContext( ResourcePopulator pop ) {

        populator = pop;
    }
    public ResourcePopulator getPopulator() {
        return populator;
    }
    public void setPopulator( ResourcePopulator populator ) {
    }

}
