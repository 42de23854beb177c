/*
 * Keeps one shared, reference-counted ProfileSetContext for each project and profile set ID, so
 * every editor on the same set works through the same context. A context is created on the first
 * getContext and counted again on each later request. It leaves the map when releaseContext finds
 * that its reference reports released. openAs moves an entry to a new key through changeID. Keys
 * join the project name and the ID with a colon, or are the bare ID when project is null.
 */
package com.valvatia.designer.profiles;

import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public class ProfileSetContextManager
{
    public static ProfileSetContextManager getInstance()
    {
        // Created on the first call and reused afterwards.
        if (instance == null)
        {
            instance = new ProfileSetContextManager();
        }
        return instance;
    }

    private String key(IProject project, String ID)
    {
        // For example, project "demo" with ID "base" gives "demo:base", and a null project gives
        // "base".
        return project == null ? ID : ((IResource) project).getName() + ":" + ID; //$NON-NLS-1$
    }

    private ContextReference findContext(IProject project, String ID)
    {
        // Look up context based on ID and project
        // If project is null look up based on ID only - legacy case

        if (contextRefs.containsKey(key(project, ID)))
        {
            return (ContextReference) contextRefs
                    .get(key(project, ID));
        }
        return null;
    }

    public boolean oneReference(IProject project, String ID)
    {
        // Gives false when no context is registered for the key.
        ContextReference ref = findContext(project, ID);
        if (ref != null)
            return ref.oneReference();
        return false;
    }

    public ProfileSetContext getContext(IProject project, String ID)
    {
        // Each call must be matched by a releaseContext with the same project and ID, or the entry
        // stays in the map.
        ContextReference ref = findContext(project, ID);
        if (ref != null)
        {
            ref.addRef();
            return ref.context();
        }
        ProfileSetContext context = new ProfileSetContext(project, ID);
        ref = new ContextReference(context);
        ref.addRef();
        contextRefs.put(key(project, ID), ref);
        return context;
    }

    public void releaseContext(IProject project, String ID)
    {
        ContextReference ref = findContext(project, ID);
        if (ref == null)
            return;
        ref.removeRef();
        if (ref.released())
        {
            contextRefs.remove(key(project, ID));
        }
    }

    void changeID(IProject project, String oldID, String newID)
    {
        // Does nothing if no context is registered under oldID; an entry already at newID is
        // replaced.
        ContextReference ref = findContext(project, oldID);
        if (ref != null)
        {
            contextRefs.remove(key(project, oldID));
            contextRefs.put(key(project, newID), ref);
        }
    }

    /**
     * A TreeMap with natural ordering, so a null key, which comes from a null project together
     * with a null ID, throws.
     */
    private Map                        contextRefs   = new TreeMap();

    private static ProfileSetContextManager instance;

    private ProfileSetContextManager()
    {
    }

}
