/*
 * Gives typed access to the three text inputs (Name, RuntimeAgent and DataSourceManager) of one
 * builder. Each getter reads its key from the inherited builderInputs with null as the fallback,
 * and each setter writes it through setStringInput. The constructor registers the builder Id with
 * BaseBuilderAPI.
 */
package com.valvatia.builders.webapp.pageautomation.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/*
 * Builder API. The Id of the builder is
 * "com.valvatia.builders.webapp.pageautomation.DataPageAgentModifier"
 */
public class DataPageAgentModifier extends BaseBuilderAPI
{

    /**
     * Each input-name constant must match the literal key its accessors use.
     */
    public interface BuilderStaticValues
    {
        public static final String BuilderDefId = "com.valvatia.builders.webapp.pageautomation.DataPageAgentModifier";
        public static final String Name = "Name";
        public static final String RuntimeAgent = "RuntimeAgent";
        public static final String DataSourceManager = "DataSourceManager";
	}

    /*
    * Start of Methods for the "Name" Input
    */
    public String getName()
    {
        return builderInputs.getString("Name", null);
    }

    public void setName(String val)
    {
        setStringInput("Name", val);
    }

    /*
    * Start of Methods for the "RuntimeAgent" Input
    */
    public String getRuntimeAgent()
    {
        return builderInputs.getString("RuntimeAgent", null);
    }

    public void setRuntimeAgent(String val)
    {
        setStringInput("RuntimeAgent", val);
    }

    /*
    * Start of Methods for the "DataSourceManager" Input
    */
    public String getDataSourceManager()
    {
        return builderInputs.getString("DataSourceManager", null);
    }

    public void setDataSourceManager(String val)
    {
        setStringInput("DataSourceManager", val);
    }
    
    public DataPageAgentModifier(BuilderCall parent, GenContext gn)
    {
        super(parent, gn, BuilderStaticValues.BuilderDefId);
        // The empty array lists no input as required.
        setRequiredInputNames(new String[]{});
    }

    /**
     * Sets nothing, so all three inputs read null until a caller sets them.
     */
    public void initializeBuilderInputs()
    {
    }
}
