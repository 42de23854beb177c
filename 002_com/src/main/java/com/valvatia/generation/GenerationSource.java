package com.valvatia.generation;

import com.valvatia.factory.model.Dependency;
import com.valvatia.util.MapOfLists;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The model's BuilderCall instance plus
 * name, ID, dependencies, profiles.
 *
 * Wraps a model.
 */
public interface GenerationSource {
    Iterator<BuilderCall> getBuilderCalls();

    String getReadableName();

    String getModelID();

    long getLastModified();

    List<String> getProfileSetNames();

    /// return a set of Dependency objects for this model
    Set<Dependency> getDependencies();

    // The runtime profile set names of the model.
    List<String> getRuntimeProfileSetNames();

    // The entries of the profile sets.
    MapOfLists getProfileSetEntries();

    /**
     * Clears the names reported by getProfileSetNames.
     */
    void clearProfileSetNames();

    /// add a dependency of type DEPTYPE_XYZ for the passed in name
    // name is either a filepath, model id, or class name depending on type
    void addDependency(String type, String name);

    /**
     * Takes the same name and value strings that GenContext.addExternalModelProperty accepts.
     */
    void addExternalModelProperty(String name, String value);

    /**
     * Generation caching and runtime regeneration are separate flags read from the model.
     */
    boolean getEnableGenerationCaching();

    boolean getRuntimeRegenerateFlag();

    void clearModelXml();
}
