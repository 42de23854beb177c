/*
 * Fills the choice lists of Domino builder dialog inputs (databases, views, view columns and
 * helper variables) and keeps the DocumentUNID input in step with the selected view helper.
 * Connection settings come either from the builder call's connection properties or, for an
 * existing view, from the property map stored on the chosen helper variable, and each query goes
 * through a DominoUtil that is cleaned up afterwards. Results are written onto input definitions
 * as "listData" or "listDataObject" arguments, and failures are reported through the shared
 * context error instead of being thrown. Callers must set DatabaseName before asking for views,
 * and DatabaseName plus ViewName (or ViewLJO) before asking for columns.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.DominoViewBuilder;
import com.valvatia.builders.webapp.methods.DominoUtil;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * 
 * This class controls some of the business logic of the component
 * It provides
 * 1. Populating the dynamic lookups based on user input changes
 * 2. dependencies between the inputs elements, such as altering state based on changes in other elements
 *  
 */
public class DominoGenericCoordinator extends WebAppBaseCoordinator
{
	// this is shared by all help calls requesting an empty list
    private final static List emptyList = new ArrayList();
    
    /**
     * Initializes inputs for a Builder.
     * @param isNewBuilderCall 
     *      true if this is a new builder call, false if an existing call is being edited.
     *
     * @return
     *      always null.
     */
    public String initializeInputs(boolean isNewBuilderCall)
    {
        // Only run the base initialization when the call creates its own view
        // instead of using an existing one.
        if (getInputBoolean("UseExistingView") != true)
        {
            // getInputBoolean yields false when the UseExistingView input is absent, so base
            // initialization also runs for dialogs that lack that input.
            super.initializeInputs(isNewBuilderCall);
        }
        
        // Offer the names of the existing Domino helper variables as choices
        setHelperInputChoices("ViewLJO", "com.valvatia.builders.webapp.methods.DominoHelper");
        
        return null;
    }
    
    /**
     * @return
     * true if the UI needs to be repainted
     */
    public boolean processInputChange(DynamicBuilderInputDefinition changedInput)
    {
        boolean rv = false;
        // A null changed input maps to an empty name, which matches no case below, so only the
        // base class handles it.
        String name = changedInput == null ? "" : changedInput.getName();
        
        if ("ViewLJO".equals(name) == true)
        {
            String ljo = changedInput.getString();
            
            // Point the document UNID input at the selected UNID variable
            // belonging to the chosen view
            DynamicBuilderInputDefinition unid = context.findInputDefinition("DocumentUNID");
            if (unid != null && ljo != null)
            {
                // The match is case-sensitive; for example "ordersview" gives view "orders" and
                // DocumentUNID becomes "${Variables/ordersselectedUNID}", while "OrdersView" is
                // left untouched.
                if (ljo.endsWith("view") == true)
                {
                    String view = ljo.substring(0, ljo.length() - "view".length());
                    unid.setString(StringUtil.strcat("${Variables/", view, "selectedUNID}"));
                    rv = true;
                }
            }
        }
        
        // Base processing runs after the DocumentUNID update, and a repaint is requested if either
        // step asked for one.
        boolean uiChanged = super.processInputChange(changedInput);
        return uiChanged || rv;
    }


    /**
     * The method called by the framework when this builder dialogue closes for any reason.
     */
    public void terminate()
    {
        super.terminate();
    }
    
    /**
     * The three fixed entries always come first, so even a null or empty column list yields ["",
     * "UNID", "URL"]; for example ["Name", " ", null, "City"] becomes ["", "UNID", "URL", "Name",
     * "City"].
     */
    protected List normalizeColumnsForDisplay(List choices)
    {
        List normalizedChoices = new ArrayList();
        normalizedChoices.add("");
        normalizedChoices.add("UNID");
        normalizedChoices.add("URL");
        if(choices == null || choices.size() <= 0)
        {
            return normalizedChoices;
        }

        for(int i = 0; i < choices.size(); i++)
        {
            // Each element is cast to String, so the list must hold only strings or nulls.
            String choice = (String)choices.get(i);
            if(choice != null && choice.trim().length() > 0)
            {
                normalizedChoices.add(choice);
            }
        }
        return normalizedChoices;
    }
    
    protected void setDatabaseInputChoices(String inputName)
    {
        Properties properties = DominoViewBuilder.getConnectionProperties(context.getBuilderCall());
        try
        {
            DominoUtil util = new DominoUtil(properties);
            try
            {
                // The list is cleared first, so if fetching the database names throws, the input
                // keeps an empty list instead of names from an earlier server.
                setInputChoices(inputName, emptyList, true);
                setInputChoices(inputName, util.getDatabaseNamesInternal(), true);
            }
            finally
            {
                // Cleanup runs whether or not the lookup succeeds; if the DominoUtil constructor
                // itself throws, there is nothing to clean up and control goes straight to the
                // catch.
                util.cleanup();
            }
        } 
        catch (Exception e)
        {
            // The error text is a bundle prefix, the server name and a bundle suffix, and the
            // exception is attached to the context error for display.
            String serverName = properties.getProperty("ServerName");
            String message = DominoMessages.getString("DominoGenericCoordinator_cannot_get_database_list_1")
                                + serverName
                                + DominoMessages.getString("DominoGenericCoordinator_cannot_get_database_list_2");
            context.setError(message);
            context.getError().addThrowable(e);           
        }
    }
    
    protected void setViewInputChoices(String inputName)
    {
        Properties properties = DominoViewBuilder.getConnectionProperties(
                                                    context.getBuilderCall());
        try 
        {
            DominoUtil util = new DominoUtil(properties);
            try
            {
                // A blank DatabaseName arrives here as null, because getInputString turns blank
                // values into null.
                util.setDatabaseName(getInputString("DatabaseName"));
                // View names are stored as "listDataObject", unlike database names, which go in as
                // "listData".
                setInputChoices(inputName, util.getViewNames(), false);
            }
            finally
            {
                util.cleanup();
            }
        } 
        catch (Exception e)
        {
            String serverName = properties.getProperty("ServerName");
            String message = DominoMessages.getString("DominoGenericCoordinator_cannot_get_view_list_1")
                                + serverName
                                + DominoMessages.getString("DominoGenericCoordinator_cannot_get_view_list_2");
            context.setError(message);
            context.getError().addThrowable(e);
        }
    }
    
    protected void setViewColumnInputChoices(String inputName)
    {
        DominoUtil util = null;
        try 
        {
            // For an existing view the connection comes from the helper variable's stored map; if
            // the variable is missing or has no map, util stays null and the column choices are
            // left as they were.
            if (getInputBoolean("UseExistingView") == true)
            {
                String viewLJO = getInputString("ViewLJO");
                
                if (viewLJO != null && getWebApp().variableExists(viewLJO) == true)
                {
                    Variable helper = getWebApp().getVariable(viewLJO);
                    HashMap helperProperties = (HashMap)helper.getProperty("valvatia.BuilderHelperProperties");
                    
                    if (helperProperties != null)
                    {
                        String serverName = (String)helperProperties.get("ServerName");
                        String userName = (String)helperProperties.get("UserName");
                        String password = (String)helperProperties.get("Password");
                        String databaseName = (String)helperProperties.get("DatabaseName");
                        String viewName = (String)helperProperties.get("ViewName");
                        
                        util = new DominoUtil(serverName, userName, password);
                        util.setDatabaseName(databaseName);
                        util.setViewName(viewName);
                    }
                }
            }
            else if (getInputString("DatabaseName") != null && getInputString("ViewName") != null)
            {
                // This branch needs both DatabaseName and ViewName to be non-blank; otherwise no
                // connection is made.
                Properties properties = DominoViewBuilder.getConnectionProperties(
                        						context.getBuilderCall());
                util = new DominoUtil(properties);
                util.setDatabaseName(getInputString("DatabaseName"));
                util.setViewName(getInputString("ViewName"));
            }
            
            // With no util there is no query, no error and no change to the input.
            if (util != null)
            {
                List columnNames = normalizeColumnsForDisplay(util.getColumnNames());
                setInputChoices(inputName, columnNames, false);
            }
        } 
        catch (Exception e)
        {
            // util is still null when its constructor threw, so the message then carries an empty
            // server name.
            String serverName = util == null ? "" : util.getHostServer();
            String message = DominoMessages.getString("DominoGenericCoordinator_cannot_get_view_column_names_1")
                                + serverName
                                + DominoMessages.getString("DominoGenericCoordinator_cannot_get_view_column_names_2");
            context.setError(message);
            context.getError().addThrowable(e);
        }
        finally
        {
            // A single finally here covers a util built in either branch, including when
            // getColumnNames or setInputChoices failed.
            if (util != null)
            {
                util.cleanup();
            }
        }
    }
    
    protected void setHelperInputChoices(String inputName, String helperObjectClassName)
    {
        // Names are offered in the order the web app's variable iterator returns them.
        List viewLJOs = getHelperVariableNames(getWebApp(), helperObjectClassName);
        setInputChoices(inputName, viewLJOs, false);
    }
    
    protected boolean isHelperVariable(Variable variable, String helperObjectClassName)
    {
        // The class name must match exactly; a null variable or one with no class name never
        // counts as a helper.
        String objectClassName = variable == null ? null : variable.getObjectClassName();
        return objectClassName != null && objectClassName.equals(helperObjectClassName);
    }
    
    protected List getHelperVariableNames(WebApp webApp, String helperObjectClassName)
    {
        List names = new ArrayList();
        if(webApp != null && helperObjectClassName != null)
        {
            // A null iterator from getVariables is treated as an empty set of variables.
            for(Iterator i = webApp.getVariables(); i != null && i.hasNext();)
            {
                Variable variable = (Variable)i.next();
                String name = variable.getName();
                if(isHelperVariable(variable, helperObjectClassName) == true)
                {
                    names.add(name);
                }
            }
        }
        return names;
    }
    
    /**
     * Sets the choices on the named input, either as the "listData"
     * argument or as the "listDataObject" argument.
     * @param inputName
     * @param choices
     * @param asData true to store the choices as "listData"
     */
    protected void setInputChoices(String inputName, List choices, boolean asData)
    {
        // An input name the context does not know is silently ignored.
        DynamicBuilderInputDefinition inputDefinition = context.findInputDefinition(inputName);
        if(inputDefinition != null)
        {
        	if(asData == true)
        	{
        		inputDefinition.setArgument("listData", choices);
        	}
        	else
        	{
        		inputDefinition.setArgument("listDataObject", choices);
        	}
        }
    }
    
    protected String getInputString(String inputName)
    {
        String value = null;
        DynamicBuilderInputDefinition inputDefinition = context.findInputDefinition(inputName);
        if(inputDefinition != null)
        {
            value = inputDefinition.getString();
            // Whitespace-only values become null, so callers only need a null check; for example "
            // " returns null.
            value = value != null && value.trim().length() == 0 ? null : value;
        }
        return value;
    }
    
    protected boolean getInputBoolean(String inputName)
    {
        boolean value = false;
        DynamicBuilderInputDefinition inputDefinition = context.findInputDefinition(inputName);
        if(inputDefinition != null)
        {
            // A missing input reads as false, the same as an unchecked one.
            value = inputDefinition.getBoolean();
        }
        return value;
    }
}
