/*
 * Routes every storage call to a separate XmlExternalModelPropertiesStorage chosen by the current
 * model root setting, so each configured root path keeps its own properties data. The root is read
 * again on every call, so changing the setting switches stores without recreating this facade.
 * Stores live in a static map and are never removed. saveData can be turned off for one thread
 * through a ThreadLocal flag, while the other calls still reach the store.
 */
package com.valvatia.factory.model.implementation;

import com.valvatia.factory.model.ExternalModelPropertiesStorage;
import com.valvatia.factory.model.Quadruple;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * This is a facade that breaks out the properties data based on modelmanager. This allows it to work with multiple 
 * root paths.
 */
public class MultiPathExternalModelPropertiesStorage implements ExternalModelPropertiesStorage
{
	/**
	 * The key is the whole root setting after slash normalization, including any semicolons. For
	 * example, "a/b;c" on a system using '\' becomes "a\b;c", which is one key and not two.
	 */
	private static HashMap<String, ExternalModelPropertiesStorage> managers = new HashMap<String, ExternalModelPropertiesStorage>();
	
	/**
	 * Per thread, so it affects only the thread that set it, as a root's first scan does. While
	 * true, saveData does nothing on that thread.
	 */
	private static ThreadLocal<Boolean> skipSave = new ThreadLocal<Boolean>();

	/**
	 * Not cached: each call reads the setting again through FileModelManager and looks up the map
	 * again.
	 */
	private static ExternalModelPropertiesStorage getCurrentManager()
	{
		String currentRoot = FileModelManager.getCurrentRootDirectory();
		return getManagerForPathInternal(currentRoot);
	}
	
	/**
	 * Normalizing both kinds of slash makes "C:/models" and "C:\models" the same key on Windows.
	 * The class lock makes sure only one store is ever created per key.
	 */
	private static synchronized ExternalModelPropertiesStorage getManagerForPathInternal(String rootPath)
	{
		rootPath = rootPath.replace('\\', File.separatorChar);
		rootPath = rootPath.replace('/', File.separatorChar);
		ExternalModelPropertiesStorage manager = managers.get(rootPath);
		if (manager == null)
		{
			manager = new XmlExternalModelPropertiesStorage();
			managers.put(rootPath, manager);
		}
		return manager;
	}

	/**
	 * The map is static, so every instance of the facade returns the same store for a given path.
	 */
	public ExternalModelPropertiesStorage getManagerForPath(String rootPath)
	{
		return getManagerForPathInternal(rootPath);
	}
	
	@Override
	public void clear()
	{
		getCurrentManager().clear();
	}

	@Override
	public void deleteByModelID(String modelID)
	{
		getCurrentManager().deleteByModelID(modelID);
	}

	@Override
	public void deleteByProcessor(String processorName)
	{
		getCurrentManager().deleteByProcessor(processorName);
	}

	@Override
	public void add(Quadruple quadruple)
	{
		getCurrentManager().add(quadruple);
	}

	@Override
	public void addAll(Collection<Quadruple> quadruples)
	{
		getCurrentManager().addAll(quadruples);
	}

	@Override
	public void setModelVersionKeys(Map<String, Long> versionKeys)
	{
		getCurrentManager().setModelVersionKeys(versionKeys);
	}

	@Override
	public Map<String, Long> getModelVersionKeys()
	{
		return getCurrentManager().getModelVersionKeys();
	}

	@Override
	public void saveData()
	{
		// When skipped, the call is dropped and not queued for later.
		if (!isSkipSave()) getCurrentManager().saveData();
	}

	@Override
	public Collection<Quadruple> findByModelID(String modelID)
	{
		return getCurrentManager().findByModelID(modelID);
	}

	@Override
	public Collection<Quadruple> findByModelIDAndProcessor(String modelID, String processorName)
	{
		return getCurrentManager().findByModelIDAndProcessor(modelID, processorName);
	}

	@Override
	public Collection<Quadruple> findByProcessorPropertyAndValue(String processorName, String propertyName, String value)
	{
		return getCurrentManager().findByProcessorPropertyAndValue(processorName, propertyName, value);
	}

	@Override
	public Collection<Quadruple> findByProcessor(String processorName)
	{
		return getCurrentManager().findByProcessor(processorName);
	}

	@Override
	public Collection<Quadruple> findByProcessorAndProperty(String processorName, String propertyName)
	{
		return getCurrentManager().findByProcessorAndProperty(processorName, propertyName);
	}

	public static boolean isSkipSave() {
		// An unset ThreadLocal gives null, so saving is on by default for each thread.
		return Boolean.TRUE.equals(skipSave.get());
	}

	public static void setSkipSave(boolean skipSave) {
		// The value stays on the thread until it is set again. On a reused thread, a caller that
		// sets true must reset it to false, or later saves on that thread are skipped.
		MultiPathExternalModelPropertiesStorage.skipSave.set(skipSave);
	}

}
