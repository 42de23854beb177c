package com.valvatia.generation;

import com.valvatia.util.IXml;

/**
 * BuilderCallConverter - analyzes a builder call and possible change the 
 * call, delete it, or split it into several builder calls.
 */
public interface BuilderCallConverter 
{

    /**
     * Configure this converter with the xml <mapping> element that is
     * describing it.
     *
     * @param config an Xml object to configure your converter.
     */
    public void configure(IXml config);

    /**
     * The call conversion method. Examine the passed in builderCall
     * and populate the generatedModelContext with new builder calls
     * or change the passed in one (if possible). The builderDefID
     * parameter reflects the new builder id with which this builder
     * call will be invoked.
     *
     * @param builderCall
     * @param builderDefID
     * @param generatedModelContext
     */
    public void convert(BuilderCall builderCall,
			String builderDefID,
			GeneratedModelContext generatedModelContext);
}
