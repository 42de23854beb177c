package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.DynamicBuilderInputDefinition;

import java.util.Iterator;

/**
 * Coordinator class for the ErrorHandler builder.
 *
 */
public class ErrorHandlerCoordinator extends WebAppBaseCoordinator
{

    /**
     * this method is called whenever a tab is selected to let the coordinator initialize any inputs it needs to
     */
    public String initializeInputs(boolean bNewBuilderCall)
    {
        DynamicBuilderInputDefinition watchSpecificDef = context.findInputDefinition("WatchSpecificAction");
        // Defaults to true when the input definition is absent, on a new call, or when the builder
        // inputs hold no value for it yet.
        boolean watchSpecific = watchSpecificDef != null ? watchSpecificDef.getBoolean() : true;
        if (bNewBuilderCall || !isInputPresent("WatchSpecificAction"))
            watchSpecific = true;
        if (watchSpecificDef != null)
            watchSpecificDef.setBoolean(watchSpecific);
        DynamicBuilderInputDefinition tryDef = context.findInputDefinition("ErrorAction");
        // ErrorAction is shown only while watching a specific action.
        if (tryDef != null)
            tryDef.setVisible(watchSpecific);

        // Base initialization runs after the visibility is set.
        return super.initializeInputs(bNewBuilderCall);
    }

    /**
     * called every time a user changes any input in the input form.
     *
     * @param defChanged Definition that had a value changed
     */
    public boolean processInputChange(DynamicBuilderInputDefinition defChanged)
    {
        // Returns false for every other input, so only this toggle is handled here.
        if (defChanged == null || !defChanged.getName().equals("WatchSpecificAction"))
            return false;
        boolean watchSpecific = defChanged.getBoolean();
        DynamicBuilderInputDefinition tryDef = context.findInputDefinition("ErrorAction");
        if (tryDef == null)
            return false;
        tryDef.setVisible(watchSpecific);
        // Watching any action stores "*"; switching back clears the value so a specific action can
        // be chosen.
        if (!watchSpecific)
            tryDef.setString("*");
        else
            tryDef.setString("");
        return true;
    }

    /**
     * determine whether the specified input is present
     *
     * @param name	the name of the input
     */
    private boolean isInputPresent( String name ) {

        BuilderCall builderCall = context.getBuilderCall( );
        if ( builderCall == null ) {
            return false;
        }

        BuilderInputs inputs = builderCall.getBuilderInputs( );
        if ( inputs == null ) {
            return false;
        }

        Iterator i = inputs.getIterator( );
        while ( i.hasNext( ) ) {
            Object sInput = i.next( );
            // True on the first element of the inputs iterator that equals the name.
            if ( name.equals( sInput ) ) {
                return true;
            }

        }

        return false;
    }
}
