/*
 * Gives access to a generated model's builder call list, GenContainer, name and IDs, editor file,
 * selected and default profiles, profile data, XML form and several flags, with
 * performModelGenerate to run generation and report a boolean.
 */
package com.valvatia.generation;

import com.valvatia.editor.BuilderCallList;
import com.valvatia.util.IXml;

import java.io.File;
import java.util.Map;

/**
 * The context of a generated model.
 */
public interface GeneratedModelContext {
    public boolean performModelGenerate();

    public BuilderCallList getBuilderCallList();

    public GenContainer getGenContainer();

    public String getModelName();

    public String getModelID();

    public String getID();

    public File getEditorModelFile();

    public boolean isModelWritable();

    public Map getSelectedProfiles();

    public Map getDefaultProfiles();

    public boolean isProfilingActive();

    public IXml getAsXml();

    public boolean getContained();

    public boolean getEnableFailover();

    public boolean getPropagateChanges();

    public ProfileData getProfileData();
}
