/*
 * Typed string accessors for the EJBBuilder inputs: a name, home and remote class names, a home
 * interface name, a constructor string, and connection settings (provider URL, initial context
 * factory, username and password). Every getter reads builderInputs under a literal key with a
 * null fallback argument, and every setter writes through setStringInput. The constructor binds
 * the definition id with no required inputs, and initializeBuilderInputs stores nothing.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * BaseBuilderAPI class for EJBBuilder
 * 
 */
public class EJB extends BaseBuilderAPI 
{
    /**
     * Key names for the inputs; the accessors use matching literals, so a rename must touch both
     * places.
     */
    public interface BuilderStaticValues
    {
        public static final String 
        	BuilderDefId = "com.valvatia.builders.webapp.EJBBuilder",
        	Name = "Name",
			HomeClassName = "HomeClassName",
			RemoteClassName = "RemoteClassName",
			HomeInterfaceName = "HomeInterfaceName",
			Constructor = "Constructor",
			ProviderURL = "ProviderURL",
			InitialContextFactory = "InitialContextFactory",
			Username = "Username",
			Password = "Password";
    }

    public String getName()
    {
        return builderInputs.getString("Name", null);
    }

    public void setName(String value)
    {
        setStringInput("Name", value);
    }
    public String getHomeClassName()
    {
        return builderInputs.getString("HomeClassName", null);
    }

    public void setHomeClassName(String value)
    {
        setStringInput("HomeClassName", value);
    }
    public String getRemoteClassName()
    {
        return builderInputs.getString("RemoteClassName", null);
    }

    public void setRemoteClassName(String value)
    {
        setStringInput("RemoteClassName", value);
    }
    public String getHomeInterfaceName()
    {
        return builderInputs.getString("HomeInterfaceName", null);
    }

    public void setHomeInterfaceName(String value)
    {
        setStringInput("HomeInterfaceName", value);
    }
    /**
     * Constructor here is an input holding a string, unrelated to the Java constructor of this
     * class.
     */
    public String getConstructor()
    {
        return builderInputs.getString("Constructor", null);
    }

    public void setConstructor(String value)
    {
        setStringInput("Constructor", value);
    }
    public String getProviderURL()
    {
        return builderInputs.getString("ProviderURL", null);
    }

    public void setProviderURL(String value)
    {
        setStringInput("ProviderURL", value);
    }
    public String getInitialContextFactory()
    {
        return builderInputs.getString("InitialContextFactory", null);
    }

    public void setInitialContextFactory(String value)
    {
        setStringInput("InitialContextFactory", value);
    }
    /**
     * Username and Password are ordinary string inputs; these accessors apply no encoding on the
     * way in or out.
     */
    public String getUsername()
    {
        return builderInputs.getString("Username", null);
    }

    public void setUsername(String value)
    {
        setStringInput("Username", value);
    }
    public String getPassword()
    {
        return builderInputs.getString("Password", null);
    }

    public void setPassword(String value)
    {
        setStringInput("Password", value);
    }
    
	/**
	 * Passes the definition id up and gives an empty array, so no input is listed as required.
	 */
	public EJB(BuilderCall parent, GenContext gc)
	{
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		setRequiredInputNames(new String[] {});
	}
	
	/**
	 * Adds no starting values, so each input reads as whatever builderInputs already holds or the
	 * getter's null fallback.
	 */
	public void initializeBuilderInputs()
	{
	}

}
