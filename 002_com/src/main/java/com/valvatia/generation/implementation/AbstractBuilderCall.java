package com.valvatia.generation.implementation;

import com.valvatia.builders.webapp.pagelocation.PageLocationParser;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.PropertyResolver;
import com.valvatia.util.ExemplarManager;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

public abstract class AbstractBuilderCall implements BuilderCallInternal {

	/**
	 * The name under which the default cache data is stored
	 */
	public static final String	DEFAULT_CACHE_NAME					= "Default.CacheData";

	public static final String	TRUE								= "true";								//$NON-NLS-1$

	public static final String	FALSE								= "false";								//$NON-NLS-1$

	public static final String	ENABLED								= "Enabled";									//$NON-NLS-1$

	public static final String	DISABLED							= "Disabled";									//$NON-NLS-1$

	public static final String	ENABLE								= "Enabled";								//$NON-NLS-1$

	public static final String	DISABLE								= "disable";							//$NON-NLS-1$

	private String				savedBuilderDataEntryName			= null;

	private Object			builderClassInstance			= null;

	private Object			genHandlerData					= null;

	protected PropertyResolver propertyResolver = null;

	@Override
	public Object getGenHandlerData() {
		return genHandlerData;
	}

	@Override
	public void setGenHandlerData(Object obj) {
		genHandlerData = obj;
	}

	@Override
	public void clearClassInstance() {
		savedBuilderDataEntryName = null;
		builderClassInstance = null;
	}

	@Override
	public void clearModelXml() {
		// Only the instance is dropped and the saved name is kept. The next getClassInstance call
		// still rebuilds, because it checks for a null instance.
		builderClassInstance = null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.valvatia.generation.implementation.BuilderCallInternal#getClassInstance(java.lang.String)
	 */
	@Override
	public Object getClassInstance(String builderDataEntryName) {
		// The cached instance is rebuilt when no entry name is saved, when the instance was
		// cleared, or when a different entry name is asked for. Otherwise the same object is
		// returned again.
		if (savedBuilderDataEntryName == null || builderClassInstance == null || !savedBuilderDataEntryName.equals(builderDataEntryName)) {
			savedBuilderDataEntryName = builderDataEntryName;
			String className = null;
			if (propertyResolver != null) {
				// A class name mapped by builder ID through the property resolver takes precedence
				// over the class named in the builder data entry.
				className = propertyResolver.getString("valvatia.builderCall.classMapper", getBuilderDef().getID());
			}
			if (StringUtil.isEmpty(className)) {
				className = getBuilderDef().getBuilderDataString(builderDataEntryName);
			}
			builderClassInstance = ExemplarManager.getClassInstance(className);
		}
		return builderClassInstance;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.generation.BuilderCall#getReadableName()
	 */
	@Override
	public String getReadableName() {
		// Name lookup order is Name, then DefaultName, then the name parsed from PageLocation. The
		// result is null if none of them gives one.
		String result = getBuilderInputs().getString("Name", null);
		/*
		 * Fall back to the "DefaultName" input.
		 */
		if (result == null) {
			result = getBuilderInputs().getString("DefaultName", null);
		}

		/*
		 * If neither of the above, and it's a page call, try to get a name
		 * from the page location.
		 */
		if (result == null) {
			Object obj = getBuilderInputs().getObject("PageLocation", null);
			if (obj != null) {
				result = PageLocationParser.extractName(obj, null);
			}
		}

		return result;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.generation.implementation.BuilderCallInternal#setCacheData(com.valvatia.util.IXml)
	 */
	@Override
	public void setCacheData(IXml cacheData) {
		setCacheData(DEFAULT_CACHE_NAME, cacheData);
	}

	/* (non-Javadoc)
	 * @see com.valvatia.generation.implementation.BuilderCallInternal#getCacheData()
	 */
	@Override
	public IXml getCacheData() {
		// Profiled calls never expose the default cache data, even if some was stored.
		if (isProfiled()) {
			return null;
		} else {
			return getCacheData(DEFAULT_CACHE_NAME);
		}
	}

	/* (non-Javadoc)
	 * @see com.valvatia.generation.BuilderCall#getCategory()
	 */
	@Override
	public String getCategory() {
		return getBuilderInputs().getString("BuilderCallCategory", null);
	}

	/* (non-Javadoc)
	 * @see com.valvatia.generation.BuilderCall#getComment()
	 */
	@Override
	public String getComment() {
		return getBuilderInputs().getString("BuilderCallComment", null);
	}

	/* (non-Javadoc)
	 * @see com.valvatia.generation.BuilderCall#getBuilderInputs()
	 */
	@Override
	public abstract BuilderInputs getBuilderInputs();

	/* (non-Javadoc)
	 * @see com.valvatia.generation.BuilderCall#isEnabled()
	 */
	@Override
	public boolean isEnabled() {
		String enableValue = getBuilderInputs().getString("BuilderCallEnabled", null);

		return isEnabled(enableValue);
	}
	
	/**
	 * "Enabled" and "true" match case-sensitively, while "disabled" and "disable" match in any
	 * case. So "FALSE" and any unknown value such as "no" yield true, and "DISABLED" yields false.
	 */
	public static boolean isEnabled(String enableValue) {

		/*
		 * A missing or empty value defaults to enabled; only explicit
		 * disabling values turn the builder call off.
		 */
		if (enableValue == null || enableValue.equals(ENABLED) || enableValue.length() == 0 || enableValue.equals(TRUE)) {
			return true;
		} else if (enableValue.equals(FALSE) || enableValue.equalsIgnoreCase(DISABLED) || enableValue.equalsIgnoreCase(DISABLE)) {
			return false;
		} else {
			return true;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	@Override
	public abstract Object clone();

	/**
	 * @param propertyResolver the propertyResolver to set
	 */
	@Override
	public void setPropertyResolver(PropertyResolver propertyResolver) {
		this.propertyResolver = propertyResolver;
	}

	/**
	 * @return the propertyResolver
	 */
	@Override
	public PropertyResolver getPropertyResolver() {
		return this.propertyResolver;
	}

}
