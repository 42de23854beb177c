package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Adds a div which can be used client side to indicate the page is processing by loading display.</br>
 */


public class AsyncClientLoader extends BaseBuilderAPI {

    /**
     * Input keys for this builder. BuilderDefId selects the builder definition through the base
     * constructor.
     */
    public interface BuilderStaticValues {
        String BuilderDefId = "com.valvatia.builders.webapp.AsyncClientLoaderBuilder";
        String Name = "Name";
        String LoadingMessage = "LoadingMessage";
    }

    /**
     * @return Name for current instance.
     */

    public String getName() {
        return builderInputs.getString(BuilderStaticValues.Name, null);
    }

    /**
     * @param value Name for current instance.
     */

    public void setName(String value) {
        setStringInput(BuilderStaticValues.Name, value);
    }

    /**
     * @return Message to display.
     */

    public String getLoadingMessage() {
        // Returns "Loading..." once initializeBuilderInputs has run. The fallback before that is
        // null.
        return builderInputs.getString(BuilderStaticValues.LoadingMessage, null);
    }

    /**
     * @param value Message to display.
     */

    public void setLoadingMessage(String value) {
        setStringInput(BuilderStaticValues.LoadingMessage, value);
    }

    /**
     * Constructs a new instance of the AsyncClientLoader BuilderAPI.
     *
     * @param parent Parent BuilderCall object (typically "this").
     * @param gc     GenContext object.
     */

    public AsyncClientLoader(BuilderCall parent, GenContext gc) {
        // The required list is empty, so neither Name nor LoadingMessage is enforced.
        super(parent, gc, BuilderStaticValues.BuilderDefId);

        // Define the list of Required inputs
        //
        setRequiredInputNames(new String[]{
        });
    }

    @Override
    public void initializeBuilderInputs() {
        setLoadingMessage("Loading...");
    }

}
