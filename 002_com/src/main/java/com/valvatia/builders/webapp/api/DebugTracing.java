/*
 * Typed accessors for the DebugTracingBuilder inputs. They read string and boolean values from
 * builderInputs and write them through the inherited setters under identical keys. The constructor
 * ties the object to the builder definition id with no required inputs. initializeBuilderInputs
 * adds no starting values, so each input reads as whatever builderInputs already holds or the
 * getter's fallback argument: null for strings, false for booleans.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * BaseBuilderAPI class for DebugTracingBuilder
 * 
 */
public class DebugTracing extends BaseBuilderAPI 
{
    /**
     * Key names for the inputs; the accessors repeat them as literals, so a rename must touch
     * both.
     */
    public interface BuilderStaticValues
    {
        public static final String 
        	BuilderDefId = "com.valvatia.builders.webapp.DebugTracingBuilder",
        	Name = "Name",
			AllActions = "AllActions",
			Action = "Action",
			LogRequestParameters = "LogRequestParameters",
			AdditionalDebugOutput = "AdditionalDebugOutput";
    }

    public String getName()
    {
        return builderInputs.getString("Name", null);
    }

    public void setName(String value)
    {
        setStringInput("Name", value);
    }
    /**
     * AllActions and Action are separate inputs; nothing in these accessors clears Action when
     * AllActions is set, or the other way round.
     */
    public boolean getAllActions()
    {
        return builderInputs.getBoolean("AllActions", false);
    }

    public void setAllActions(boolean value)
    {
        setBooleanInput("AllActions", value);
    }
    public String getAction()
    {
        return builderInputs.getString("Action", null);
    }

    public void setAction(String value)
    {
        setStringInput("Action", value);
    }
    public boolean getLogRequestParameters()
    {
        return builderInputs.getBoolean("LogRequestParameters", false);
    }

    public void setLogRequestParameters(boolean value)
    {
        setBooleanInput("LogRequestParameters", value);
    }
    public String getAdditionalDebugOutput()
    {
        return builderInputs.getString("AdditionalDebugOutput", null);
    }

    public void setAdditionalDebugOutput(String value)
    {
        setStringInput("AdditionalDebugOutput", value);
    }
    
	/**
	 * The empty array lists no input as required.
	 */
	public DebugTracing(BuilderCall parent, GenContext gc)
	{
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		setRequiredInputNames(new String[] {});
	}
	
	public void initializeBuilderInputs()
	{
	}

}
