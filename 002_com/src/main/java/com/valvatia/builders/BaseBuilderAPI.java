package com.valvatia.builders;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.implementation.XmlBuilderCall;
import com.valvatia.generation.implementation.XmlBuilderInputs;
import com.valvatia.util.IXml;

public abstract class BaseBuilderAPI
{
    // ----------------------------------------------------------------------------------------------
    //    MEMBER VARIABLES
    // ----------------------------------------------------------------------------------------------

    /**
     * Where the inputs to the call are being stored.
     */
    protected BuilderInputs builderInputs;

    /** the calling builder call. */
    protected BuilderCall parentBuilderCall;

    /** generation context we're running within. */
    protected GenContext genContext;

    /** The fully qualified name of the builder or builder type. */
    protected String builderID;

    /** An array of required inputs. */
    protected String[] requiredInputNames = new String[0];

    // ----------------------------------------------------------------------------------------------
    //    CONSTRUCTOR
    // ----------------------------------------------------------------------------------------------

    /**
     * Sole constructor.
     */
    protected BaseBuilderAPI(BuilderCall bcall, GenContext gc, String builderID)
    {
        // A null GenContext is allowed. Inputs can still be set and read through getBuilderCall,
        // but invokeBuilderBC will not invoke anything.
        this.parentBuilderCall = bcall;
        this.genContext = gc;
        this.builderID = builderID;
        if(genContext != null)
        {
            builderInputs = genContext.makeBuilderInputs();
        }
        else
        {
            builderInputs = new XmlBuilderInputs(null);
        }
    }

    // ----------------------------------------------------------------------------------------------
    //    INITIALIZATION METHODS
    // ----------------------------------------------------------------------------------------------

    protected void setRequiredInputNames(String[] n)
    {
        // Null becomes an empty array so invokeBuilderBC can loop without a null check.
        if (n == null)
        {
            requiredInputNames = new String[0];
        }
        else
        {
            requiredInputNames = n;
        }
    }

    /**
     * Sets a string input into the command.
     *
     * @param inputName the name of the input to set
     * @param value the value to set into that input
     */
    protected void setStringInput(String inputName, String value)
    {
        builderInputs.setString(inputName, value);
    }

    protected void setBooleanInput(String inputName, boolean value)
    {
        builderInputs.setBoolean(inputName, value);
    }

    protected void setXmlInput(String inputName, IXml value)
    {
        builderInputs.setXml(inputName, value);
    }

    /**
     * Many builders take xml as strings.  If the value is a
     * string then set it with the setString call otherwise set it as an object.
     * @param inputName the name of the input to set
     * @param value the value to set into that input could be a String or and Xml
     */
    protected void setObjectInput(String inputName, Object value)
    {
        // instanceof is already false for null, so a null value goes to setObject.
        if(value != null && value instanceof String)
            builderInputs.setString(inputName, (String) value);
        else
            builderInputs.setObject(inputName, value);
    }


    /**
     * Unchecked, so a missing input propagates from invokeBuilderBC without a throws clause.
     */
    class MissingRequiredBuilderInputException extends RuntimeException
    {
        public MissingRequiredBuilderInputException(String msg)
        {
            super(msg);
        }
    }



    public void invokeBuilder()
    {
        invokeBuilderBC();
    }


    /**
     * Every required input is checked before invoking, even when the call will return null. The
     * first input whose value is null is reported by name. Returns null without invoking when
     * there is no context or parent call.
     */
    public BuilderCall invokeBuilderBC()
    {
        for (int i = 0; i < requiredInputNames.length; i++)
        {
            if (builderInputs.getObject(requiredInputNames[i], null) == null)
            {
                throw new MissingRequiredBuilderInputException(requiredInputNames[i]);
            }
        }
        if(genContext != null && parentBuilderCall != null)
        {
            return genContext.invokeBuilderBC(parentBuilderCall, builderID, builderInputs);
        }
        else
        {
            return null;
        }
    }

    public BuilderInputs getBuilderInputs()
    {
        return this.builderInputs;
    }
    /**
     * Later set calls write into the new inputs object, and the one made by the constructor is
     * dropped.
     */
    public void setBuilderInputs(BuilderInputs inputs)
    {
        this.builderInputs = inputs;
    }

    public void initializeBuilderInputs()
    {
        ;// Used to initialize the inputs before return
    }
    
    /**
     * Builds a new call from the current inputs each time, without needing a GenContext.
     */
    public BuilderCall getBuilderCall()
    {
        return new XmlBuilderCall(builderID, builderInputs);
    }
}
