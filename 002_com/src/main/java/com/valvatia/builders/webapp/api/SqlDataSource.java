/*
 * Typed wrapper over the generic builder-input store for the builder definition named by
 * BuilderDefId. It covers the data source name, JNDI context settings, user and password,
 * timeouts, and statistics and event flags. Getters read from the inherited builderInputs, passing
 * null as the fallback for strings and false for booleans. Setters write through the inherited
 * setStringInput and setBooleanInput. initializeBuilderInputs seeds nothing, so every input reads
 * as its fallback until a setter is called.
 */
package com.valvatia.builders.webapp.api;

public class SqlDataSource extends com.valvatia.builders.BaseBuilderAPI
{


  public String getName()
  {
    return builderInputs.getString(BuilderStaticValues.Name, null);
  }
  public void setName(String val)
  {
    setStringInput(BuilderStaticValues.Name, val);
  }
  public String getDataSourceName()
  {
    return builderInputs.getString(BuilderStaticValues.DataSourceName, null);
  }
  public void setDataSourceName(String val)
  {
    setStringInput(BuilderStaticValues.DataSourceName, val);
  }
  /**
   * Like the stats and event flags below, this reads false until set, because no default is seeded
   * for it.
   */
  public boolean getVerifyConnectivity()
  {
    return builderInputs.getBoolean(BuilderStaticValues.VerifyConnectivity, false);
  }
  public void setVerifyConnectivity(boolean val)
  {
    setBooleanInput(BuilderStaticValues.VerifyConnectivity, val);
  }
  public String getJndiContextFactory()
  {
    return builderInputs.getString(BuilderStaticValues.JndiContextFactory, null);
  }
  public void setJndiContextFactory(String val)
  {
    setStringInput(BuilderStaticValues.JndiContextFactory, val);
  }
  public String getJndiUrl()
  {
    return builderInputs.getString(BuilderStaticValues.JndiUrl, null);
  }
  public void setJndiUrl(String val)
  {
    setStringInput(BuilderStaticValues.JndiUrl, val);
  }
  public String getJndiSecurityPrincipal()
  {
    return builderInputs.getString(BuilderStaticValues.JndiSecurityPrincipal, null);
  }
  public void setJndiSecurityPrincipal(String val)
  {
    setStringInput(BuilderStaticValues.JndiSecurityPrincipal, val);
  }
  /**
   * Principal and credentials are ordinary string inputs, read with the same null fallback as
   * every other string here.
   */
  public String getJndiSecurityCredentials()
  {
    return builderInputs.getString(BuilderStaticValues.JndiSecurityCredentials, null);
  }
  public void setJndiSecurityCredentials(String val)
  {
    setStringInput(BuilderStaticValues.JndiSecurityCredentials, val);
  }
  public String getDataSourceUser()
  {
    return builderInputs.getString(BuilderStaticValues.DataSourceUser, null);
  }
  public void setDataSourceUser(String val)
  {
    setStringInput(BuilderStaticValues.DataSourceUser, val);
  }
  /**
   * Stored and returned as a plain string input, like the user name above.
   */
  public String getDataSourcePassword()
  {
    return builderInputs.getString(BuilderStaticValues.DataSourcePassword, null);
  }
  public void setDataSourcePassword(String val)
  {
    setStringInput(BuilderStaticValues.DataSourcePassword, val);
  }
  /**
   * Both timeouts are kept as strings rather than numbers. This class does no parsing or range
   * check, so whatever consumes them must convert them and handle empty or non-numeric text.
   */
  public String getLoginTimeout()
  {
    return builderInputs.getString(BuilderStaticValues.LoginTimeout, null);
  }
  public void setLoginTimeout(String val)
  {
    setStringInput(BuilderStaticValues.LoginTimeout, val);
  }
  public String getAcquireTimeout()
  {
    return builderInputs.getString(BuilderStaticValues.AcquireTimeout, null);
  }
  public void setAcquireTimeout(String val)
  {
    setStringInput(BuilderStaticValues.AcquireTimeout, val);
  }
  public boolean getLogServerStats()
  {
    return builderInputs.getBoolean(BuilderStaticValues.LogServerStats, false);
  }
  public void setLogServerStats(boolean val)
  {
    setBooleanInput(BuilderStaticValues.LogServerStats, val);
  }
  public boolean getFireAcquireEvents()
  {
    return builderInputs.getBoolean(BuilderStaticValues.FireAcquireEvents, false);
  }
  public void setFireAcquireEvents(boolean val)
  {
    setBooleanInput(BuilderStaticValues.FireAcquireEvents, val);
  }
  public boolean getFireReleaseEvents()
  {
    return builderInputs.getBoolean(BuilderStaticValues.FireReleaseEvents, false);
  }
  public void setFireReleaseEvents(boolean val)
  {
    setBooleanInput(BuilderStaticValues.FireReleaseEvents, val);
  }

  /**
   * The empty requiredNames array declares no input as required.
   */
  public SqlDataSource(com.valvatia.generation.BuilderCall parentBuilder, com.valvatia.generation.GenContext context)
  {
    super(parentBuilder, context, com.valvatia.builders.webapp.api.SqlDataSource.BuilderStaticValues.BuilderDefId);
    String[] requiredNames =
    {
    };
    setRequiredInputNames(requiredNames);
  }

  /**
   * Deliberately empty: unlike SqlDataServices, no defaults are written, so getters return null or
   * false for any input not set explicitly.
   */
  public void initializeBuilderInputs()
  {
  
  }

  /**
   * Input key strings. FetchDataSourceNames and DataSourceNameValues have no getter or setter in
   * this class.
   */
  public interface BuilderStaticValues
  {
    /**
     * Identifier passed to the base constructor to select this builder definition.
     */
    String BuilderDefId = "com.valvatia.builders.webapp.SqlDataSourceBuilder";
    String Name = "Name";
    String FetchDataSourceNames = "FetchDataSourceNames";
    String DataSourceName = "DataSourceName";
    String VerifyConnectivity = "VerifyConnectivity";
    String JndiContextFactory = "JndiContextFactory";
    String JndiUrl = "JndiUrl";
    String JndiSecurityPrincipal = "JndiSecurityPrincipal";
    String JndiSecurityCredentials = "JndiSecurityCredentials";
    String DataSourceUser = "DataSourceUser";
    String DataSourcePassword = "DataSourcePassword";
    String LoginTimeout = "LoginTimeout";
    String AcquireTimeout = "AcquireTimeout";
    String LogServerStats = "LogServerStats";
    String FireAcquireEvents = "FireAcquireEvents";
    String FireReleaseEvents = "FireReleaseEvents";
    String DataSourceNameValues = "DataSourceNameValues";
  }
}
