/*
 * Base class for generation sources that describe a model: its names, builder calls, profile sets,
 * run-model XML and saving. Every method in this class has an empty body or returns a fixed
 * default of null, false or 0. A caller gets real results only where a subclass overrides a
 * method. The static isSessionSingletonHandle cannot be overridden and answers false for any
 * handle.
 */
package com.valvatia.common;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.GenerationSource;
import com.valvatia.model.IProfileData;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.IXml;
import com.valvatia.util.MapOfLists;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public abstract class SourceModel implements GenerationSource {

    public static final String NUMERIC_HANDLE_PREFIX = "n_";
    /**
     * Derived from the prefix when the class is initialized, so it equals 2 and stays correct if
     * the prefix text changes.
     */
    public static final int NUMERIC_HANDLE_PREFIX_LEN = NUMERIC_HANDLE_PREFIX.length();

    public SourceModel() {
    }

    public SourceModel(TaggedData tdTemplate) {
    }

    public void setAsGen3Model() {
    }

    public void updateBuilderCalls() {
    }

    public String getTemplateName() {
        return null;
    }

    public String getName() {
        return null;
    }

    @Override
    public String getReadableName() {
        return null;
    }

    @Override
    public String getModelID() {
        return null;
    }

    public boolean getIsFileTemplate() {
        return false;
    }

    /**
     * Returns 0 here, so any comparison against a real timestamp treats this source as the oldest.
     */
    @Override
    public long getLastModified() {
        return 0;
    }

    public TaggedData getTaggedData() {
        return null;
    }

    @Override
    public boolean getRuntimeRegenerateFlag() {
        return false;
    }

    public boolean isSessionSingleton() {
        return false;
    }

    public IXml getModelProperties(String propertyName) {
        return null;
    }

    @Override
    public boolean getEnableGenerationCaching() {
        return false;
    }

    public String getTemplateProperty(String elementName) {
        return null;
    }

    public TaggedData getFeatures() {
        return null;
    }

    public TaggedData getBuilderList() {
        return null;
    }

    /**
     * Returns null here, just like getBuilderList, so callers must handle null even from this
     * method.
     */
    public TaggedData ensureBuilderList() {
        return null;
    }

    @Override
    public List getProfileSetNames() {
        return null;
    }

    @Override
    public List getRuntimeProfileSetNames() {
        return null;
    }

    @Override
    public MapOfLists getProfileSetEntries() {
        return null;
    }

    @Override
    public void clearProfileSetNames() {
    }

    /**
     * Returns false for any timestamp, so callers never see a profile-set change unless a subclass
     * overrides this method.
     */
    public boolean hasProfileSetsChanged(long profileSetLastUpdate) {
        return false;
    }

    public TaggedData getTemplateProfiles() {
        return null;
    }

    public Model getStaticModel() {
        return null;
    }

    public TaggedData getStaticRunModelXML() {
        return null;
    }

    public void setStaticRunModelXML(TaggedData runModel) {
    }

    public String createModelHandle() {
        return null;
    }

    /**
     * Ignores both arguments and returns null, so callers must check the result before using it as
     * a model.
     */
    public Model makeModelInstance(Model model, IProfileData profileData) {
        return null;
    }

    public boolean isRunModel() {
        return false;
    }

    /**
     * Static, so subclasses cannot override it; it returns false for every handle, including one
     * starting with NUMERIC_HANDLE_PREFIX.
     */
    public static boolean isSessionSingletonHandle(String handle) {
        return false;
    }

    /**
     * Declares IOException but does nothing here, so nothing is written and nothing is thrown.
     */
    public void save() throws IOException {
    }

    /**
     * @return <code>TaggedData</code> representing the model. The API does not consider ownership; this method may return a
     *         reference to a newly-constructed <code>TaggedData</code> or it may return the model's underlying
     *         <code>TaggedData</code> object.
     */
    public TaggedData getModelCopy() {
        return null;
    }

    public Iterator getBuilderCalls() {
        return null;
    }

    public List getBuilderCallList() {
        return null;
    }

    public BuilderCall createBuilderCall(BuilderDef builderDef) {
        return null;
    }

    public String getUniqueBuilderCallID() {
        return null;
    }

    public void addDependency(String type, String id) {
    }

    public void addExternalModelProperty(String propertyName, String propertyValue) {
    }
}
