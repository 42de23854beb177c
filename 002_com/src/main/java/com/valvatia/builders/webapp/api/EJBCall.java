/*
 * Typed accessors for the EJBCallBuilder inputs. These cover naming and class-name inputs, lookup
 * settings such as JndiUrl with a security principal and credentials, a home-caching flag, and
 * ConstructorSource together with create and finder method inputs. Most inputs are strings;
 * CacheHome is boolean, and CreateArgs and FinderMethodArgs are XML. Getters read builderInputs
 * under literal keys, and setters write through the inherited typed setters. The constructor binds
 * the definition id with no required inputs, and initializeBuilderInputs seeds CacheHome and
 * ConstructorSource.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * BaseBuilderAPI class for EJBCallBuilder
 * 
 */
public class EJBCall extends BaseBuilderAPI 
{
    /**
     * Key names, some of them lower-case such as ejbType, imports and returnType. The accessor
     * names copy that casing, as in getejbType and setimports.
     */
    public interface BuilderStaticValues
    {
        public static final String 
        	BuilderDefId = "com.valvatia.builders.webapp.EJBCallBuilder",
        	Name = "Name",
			InitialContextFactory = "InitialContextFactory",
			ejbType = "ejbType",
			imports = "imports",
			returnType = "returnType",
			AvailableEJBs = "AvailableEJBs",
			CacheHome = "CacheHome",
			JndiContextFactory = "JndiContextFactory",
			JndiUrl = "JndiUrl",
			JndiSecurityPrincipal = "JndiSecurityPrincipal",
			JndiSecurityCredentials = "JndiSecurityCredentials",
			ConstructorSource = "ConstructorSource",
			InstantiateMethod = "InstantiateMethod",
			CreateMethod = "CreateMethod",
			CreateArgs = "CreateArgs",
			FinderMethod = "FinderMethod",
			FinderMethodArgs = "FinderMethodArgs",
			Generate = "Generate",
			Constructor = "Constructor",
			EJBName = "EJBName",
			JNDIName = "JNDIName",
			RemoteClassName = "RemoteClassName",
			HomeClassName = "HomeClassName";
        
		/**
		 * initializeBuilderInputs stores "Create" in ConstructorSource, the same text as
		 * CSVAL_Create. CSVAL_Specify holds the other fixed string.
		 */
		public static final String CSVAL_Create = "Create";		
        public static final String CSVAL_Specify = "Specify";
	
		/**
		 * CAVAL_Name and FMAVAL_Name both equal "Name", the same text as the Name input key, and
		 * both Value constants equal "Value". A plain string comparison cannot tell these apart.
		 */
		public static final String CAVAL_Name = "Name";		
        public static final String CAVAL_Value = "Value";
		public static final String FMAVAL_Name = "Name";		
        public static final String FMAVAL_Value = "Value";
	
    }
    

    public String getName()
    {
        return builderInputs.getString("Name", null);
    }

    public void setName(String value)
    {
        setStringInput("Name", value);
    }
    public String getInitialContextFactory()
    {
        return builderInputs.getString("InitialContextFactory", null);
    }

    public void setInitialContextFactory(String value)
    {
        setStringInput("InitialContextFactory", value);
    }
    public String getejbType()
    {
        return builderInputs.getString("ejbType", null);
    }

    public void setejbType(String value)
    {
        setStringInput("ejbType", value);
    }
    public String getimports()
    {
        return builderInputs.getString("imports", null);
    }

    public void setimports(String value)
    {
        setStringInput("imports", value);
    }
    public String getreturnType()
    {
        return builderInputs.getString("returnType", null);
    }

    public void setreturnType(String value)
    {
        setStringInput("returnType", value);
    }
    public String getAvailableEJBs()
    {
        return builderInputs.getString("AvailableEJBs", null);
    }

    public void setAvailableEJBs(String value)
    {
        setStringInput("AvailableEJBs", value);
    }
    /**
     * CacheHome is the only boolean input; it starts false, matching its getter fallback.
     */
    public boolean getCacheHome()
    {
        return builderInputs.getBoolean("CacheHome", false);
    }

    public void setCacheHome(boolean value)
    {
        setBooleanInput("CacheHome", value);
    }
    public String getJndiContextFactory()
    {
        return builderInputs.getString("JndiContextFactory", null);
    }

    public void setJndiContextFactory(String value)
    {
        setStringInput("JndiContextFactory", value);
    }
    public String getJndiUrl()
    {
        return builderInputs.getString("JndiUrl", null);
    }

    public void setJndiUrl(String value)
    {
        setStringInput("JndiUrl", value);
    }
    public String getJndiSecurityPrincipal()
    {
        return builderInputs.getString("JndiSecurityPrincipal", null);
    }

    public void setJndiSecurityPrincipal(String value)
    {
        setStringInput("JndiSecurityPrincipal", value);
    }
    /**
     * Credentials are held as a plain string input, and these accessors apply no encoding.
     */
    public String getJndiSecurityCredentials()
    {
        return builderInputs.getString("JndiSecurityCredentials", null);
    }

    public void setJndiSecurityCredentials(String value)
    {
        setStringInput("JndiSecurityCredentials", value);
    }
    public String getConstructorSource()
    {
        return builderInputs.getString("ConstructorSource", null);
    }

    public void setConstructorSource(String value)
    {
        setStringInput("ConstructorSource", value);
    }
    /**
     * InstantiateMethod, CreateMethod and FinderMethod are separate string inputs. Nothing here
     * enforces that only one is set or that it agrees with ConstructorSource.
     */
    public String getInstantiateMethod()
    {
        return builderInputs.getString("InstantiateMethod", null);
    }

    public void setInstantiateMethod(String value)
    {
        setStringInput("InstantiateMethod", value);
    }
    public String getCreateMethod()
    {
        return builderInputs.getString("CreateMethod", null);
    }

    public void setCreateMethod(String value)
    {
        setStringInput("CreateMethod", value);
    }
    /**
     * CreateArgs is an XML input read with null as the fallback argument, so callers should be
     * ready for a null result when it is unset.
     */
    public IXml getCreateArgs()
    {
        return builderInputs.getXml("CreateArgs", null);
    }

    public void setCreateArgs(IXml value)
    {
        setXmlInput("CreateArgs", value);
    }
    public String getFinderMethod()
    {
        return builderInputs.getString("FinderMethod", null);
    }

    public void setFinderMethod(String value)
    {
        setStringInput("FinderMethod", value);
    }
    /**
     * FinderMethodArgs mirrors CreateArgs: an XML input with a null fallback.
     */
    public IXml getFinderMethodArgs()
    {
        return builderInputs.getXml("FinderMethodArgs", null);
    }

    public void setFinderMethodArgs(IXml value)
    {
        setXmlInput("FinderMethodArgs", value);
    }
    /**
     * Constructor is a string input, separate from ConstructorSource and from this class's Java
     * constructor.
     */
    public String getConstructor()
    {
        return builderInputs.getString("Constructor", null);
    }

    public void setConstructor(String value)
    {
        setStringInput("Constructor", value);
    }
    public String getEJBName()
    {
        return builderInputs.getString("EJBName", null);
    }

    public void setEJBName(String value)
    {
        setStringInput("EJBName", value);
    }
    public String getJNDIName()
    {
        return builderInputs.getString("JNDIName", null);
    }

    public void setJNDIName(String value)
    {
        setStringInput("JNDIName", value);
    }
    public String getRemoteClassName()
    {
        return builderInputs.getString("RemoteClassName", null);
    }

    public void setRemoteClassName(String value)
    {
        setStringInput("RemoteClassName", value);
    }
    public String getHomeClassName()
    {
        return builderInputs.getString("HomeClassName", null);
    }

    public void setHomeClassName(String value)
    {
        setStringInput("HomeClassName", value);
    }
    
	/**
	 * Binds the EJBCallBuilder definition id and lists no required inputs.
	 */
	public EJBCall(BuilderCall parent, GenContext gc)
	{
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		setRequiredInputNames(new String[] {});
	}
	
	/**
	 * Only two inputs get starting values: CacheHome is set to false and ConstructorSource to
	 * "Create". The Jndi-named inputs, method names and argument XML stay unset here.
	 */
	public void initializeBuilderInputs()
	{
		setCacheHome(false);
		setConstructorSource("Create");
	}

}
