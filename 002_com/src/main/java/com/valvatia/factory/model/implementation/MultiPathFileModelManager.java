/*
 * Routes each model-manager operation to a separate FileModelManager chosen by the current root
 * directory, so each root keeps its own scanned models. The static map, shared by all instances,
 * holds one delegate per root string. getCurrentManager looks up the root that
 * FileModelManager.getCurrentRootDirectory reports at call time, and creates and scans a delegate
 * the first time that root is seen. Each overridden method then forwards to that delegate, which
 * runs the base FileModelManager implementation.
 */
package com.valvatia.factory.model.implementation;

import com.valvatia.factory.model.SourceModel;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.SortedSet;

public class MultiPathFileModelManager extends FileModelManager
{

    /**
     * Keyed by the root directory string. Entries are only ever added, so a delegate and its
     * scanned state last as long as the class.
     */
    private static HashMap<String, FileModelManager> managers = new HashMap<String, FileModelManager>();

    /**
     * Synchronized on the class so that two threads meeting a new root create and scan only one
     * delegate. The lock covers only the lookup and creation, not the call that is forwarded
     * afterwards.
     */
    static synchronized private FileModelManager getCurrentManager()
    {
        String currentRoot = FileModelManager.getCurrentRootDirectory();
        FileModelManager manager = managers.get(currentRoot);
        if (manager == null)
        {
            manager = new FileModelManager();
            managers.put(currentRoot, manager);

            // scan the models of the new root without saving the external model properties
            try
            {
                // Saving is switched off while the new delegate scans. The finally block switches
                // it back on even when scanning throws, so later saves are not left disabled.
                MultiPathExternalModelPropertiesStorage.setSkipSave(true);
                manager.scanModels();
            }
            finally
            {
                MultiPathExternalModelPropertiesStorage.setSkipSave(false);
            }
        }
        return manager;
    }
    
    @Override
    protected void scanModels()
    {
        getCurrentManager().scanModels();
    }
    
    @Override
    protected void processAllModels()
    {
        getCurrentManager().processAllModels();
    }
    
    @Override
    protected boolean isProcessingModels()
    {
        return getCurrentManager().isProcessingModels();
    }


    @Override
    public SourceModel loadInternal(String modelID)
    {
        return getCurrentManager().loadInternal(modelID);
    }

    @Override
    public void saveInternal(SourceModel src) throws IOException
    {
        getCurrentManager().saveInternal(src);
    }

    @Override
    public SourceModel saveAsInternal(SourceModel src, String modelID) throws IOException
    {
        return getCurrentManager().saveAsInternal(src, modelID);
    }

    @Override
    public boolean deleteInternal(String modelID) throws SecurityException, IOException
    {
        return getCurrentManager().deleteInternal(modelID);
    }

    @Override
    protected Long getVersionKeyInternal(String modelID)
    {
        return getCurrentManager().getVersionKeyInternal(modelID);
    }

    @Override
    protected boolean modelExistsInternal(String modelID)
    {
        return getCurrentManager().modelExistsInternal(modelID);
    }

    @Override
    public SourceModel createEmptyModel()
    {
        return getCurrentManager().createEmptyModel();
    }

    @Override
    public SortedSet<String> getAllModelIDs()
    {
        return getCurrentManager().getAllModelIDs();
    }

    @Override
    public String translateFilenameToModelID(String filename, boolean shouldExist)
    {
        return getCurrentManager().translateFilenameToModelID(filename, shouldExist);
    }

    @Override
    public String translateModelIDToFilename(String modelID, boolean shouldExist)
    {
        return getCurrentManager().translateModelIDToFilename(modelID, shouldExist);
    }

    @Override
    public Collection<String> getDerivableStartingTemplates()
    {
        return getCurrentManager().getDerivableStartingTemplates();
    }

}
