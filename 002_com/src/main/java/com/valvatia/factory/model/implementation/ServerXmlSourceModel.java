/*
 * Source model whose XML is read lazily through an XmlRetriever and handed to the inherited setXml
 * only when a getter first needs it. One constructor builds the retriever from the file that the
 * manager maps the model ID to; the other takes a retriever and passes its XML straight to the
 * superclass. Most getters call initXModel, which loads only while xModel is still null. Some
 * getters test a different inherited field as the sign that loading is needed, and the list
 * getters return a list that is already set without loading anything.
 */
package com.valvatia.factory.model.implementation;

import com.valvatia.factory.model.Dependency;
import com.valvatia.factory.model.ModelProcessor;
import com.valvatia.factory.model.SourceModel;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.factory.model.XmlRetriever;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IXml;

import java.io.File;
import java.util.List;
import java.util.Set;

public class ServerXmlSourceModel extends XmlSourceModel
{
    private XmlRetriever xmlRetriever = null;

    public ServerXmlSourceModel(SourceModel sourceModel, String modelID)
    {
        super(sourceModel, modelID);
        String fileName = SourceModelManager.getManager().translateModelIDToFilename(modelID, false);
        FileModelContainer fileModelContainer = new FileModelContainer(fileName, modelID);
        File file = new File(fileName);
        xmlRetriever = fileModelContainer.getXmlDataRetriever(file, modelID);
    }

    public ServerXmlSourceModel(XmlRetriever xmlRetriever, String modelIDOverride)
    {
        // Unlike the other constructor, this one reads the XML eagerly, calling getXml before the
        // retriever is even stored.
        super(xmlRetriever.getXml(), modelIDOverride);
        this.xmlRetriever = xmlRetriever;
    }

    private void initXModel()
    {
        // This guard keeps repeated calls from re-reading the XML once xModel is set.
        if (xModel == null)
            super.setXml(xmlRetriever.getXml());
    }

    @Override
    public Object clone()
    {
        initXModel();
        // The copy goes through the first constructor, so it gets its own retriever built from the
        // model's file name rather than sharing this one. The XML is loaded here before copying.
        return new ServerXmlSourceModel(this, super.modelID);
    }

    @Override
    public List<BuilderCall> getBuilderCallList()
    {
        initXModel();
        return super.getBuilderCallList();
    }

    @Override
    public Set<Dependency> getDependencies()
    {
        // Uses xDependencies, not xModel, to decide whether setXml must run, so it loads again
        // whenever that field is null, even if other data is present.
        if (xDependencies == null)
            super.setXml(xmlRetriever.getXml());
        return super.getDependencies();
    }

    @Override
    public String getDescription()
    {
        if (properties == null)
            super.setXml(xmlRetriever.getXml());
        return super.getDescription();
    }

    @Override
    public List<String> getDomains()
    {
        // A list that is already set is returned as is, without touching the retriever.
        if (domains != null)
            return domains;
        initXModel();
        return super.getDomains();
    }

    @Override
    public String getRequiredFactoryVersion()
    {
        if (properties == null)
            super.setXml(xmlRetriever.getXml());
        return super.getRequiredFactoryVersion();
    }

    @Override
    public List<String> getRoles()
    {
        if (roles != null)
            return roles;
        initXModel();
        return super.getRoles();
    }

    @Override
    public List<String> getProfileSetNames()
    {
        if (profileSetNames != null)
            return profileSetNames;
        initXModel();
        return super.getProfileSetNames();
    }

    @Override
    protected List<String> getProfileSetNames(SourceModelManager sourceModelManager) {
    	if (profileSetNames != null)
            return profileSetNames;
        initXModel();
        return super.getProfileSetNames(sourceModelManager);
	}

    @Override
    public List<String> getRuntimeProfileSetNames()
    {
        if (runtimeProfileSetNames != null)
            return runtimeProfileSetNames;
        initXModel();
        return super.getRuntimeProfileSetNames();
    }

    @Override
    public String getVersion()
    {
        initXModel();
        return super.getVersion();
    }

    @Override
    protected boolean getBoolean(String tagName, boolean defaultValue)
    {
        initXModel();
        return super.getBoolean(tagName, defaultValue);
    }

    @Override
    public IXml getXml()
    {
        initXModel();
        return super.getXml();
    }

    @Override
    public void retrieveExternalModelProperties(ModelProcessor.QuadrupleGenerator generator, SourceModelManager sourceModelManager)
    {
        if (xExternalProperties == null)
            super.setXml(xmlRetriever.getXml());
        super.retrieveExternalModelProperties(generator, sourceModelManager);
    }
}
