package com.valvatia.factory.model;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.GenerationSource;
import com.valvatia.util.IXml;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The model is a tree-based interface to the source model to be rendered.
 * 
 */
public interface SourceModel extends GenerationSource
{
	/**
	 * Shared prefix for dependency names; the constants below give "depends.profile" and
	 * "depends.Class", case as written.
	 */
	public static final String DEPENDS = "depends.";
	public static final String DEPENDS_PROFILE = DEPENDS + "profile";
	public static final String DEPENDS_CLASS = DEPENDS + "Class";

	/** returns the model ID */
	public String getModelID();
	
	/** returns the root of the model XML */
	public IXml getXml();

	/** returns the list of profile sets supported by this model */
	public List<String> getProfileSetNames();
	
	/** clear profile array list */
	public void clearProfileSetNames();

	/** returns an iterator object that traverses the list of builder calls */
	public Iterator<BuilderCall> getBuilderCalls();
	
	/**	returns a List object for direct access to the list of builder calls */
	public List<BuilderCall> getBuilderCallList();
	
	/** Constructs a new builder call using the given builder definition */
	public BuilderCall createBuilderCall(BuilderDef def);

	/** Constructs unique builder call id within the factory generation source */
	public String getUniqueBuilderCallID();
	
	/**
	 * Declared to return Object, so callers cast; ModelGenerator casts the result back to
	 * SourceModel and works on that copy.
	 */
	public Object clone();
	
	// support for preprocessed dependencies, namespace mappings, external model properties
	
	/**
	 * adds a dependency to an internal data structure that will be stored in the external property database 
	 */
	void addDependency(String dependencyName, String dependencyValue);
	
	/**
	 * Dependencies are returned as a Set, so this signature promises no order.
	 */
	Set<Dependency> getDependencies();
	
	/**
	 * adds an external model property to an internal data structure that will be stored in the external property database 
	 */
	void addExternalModelProperty(String propertyName, String propertyValue);
	
	/**
	 * retrieves external model properties for later storage to the external property database 
	 */
	void retrieveExternalModelProperties(ModelProcessor.QuadrupleGenerator quadrupleGenerator, SourceModelManager sourceModelManager);
	
	// paths and configuration properties
	
	long getLastModified();	// get modification date
	
	String getReadableName();

	String getName();
	
	String getDescription();
	void setDescription(String description);

	String getVersion();
	void setVersion(String version);

	String getRequiredFactoryVersion();
	void setRequiredFactoryVersion(String requiredFactoryVersion);

	List<String> getDomains();
	
	boolean getEnableFailover();
	void setEnableFailover(boolean enableFailover);

	/**
	 * Some accessors are declared public and some are not; in an interface both forms are public.
	 */
	public boolean getEnableGenerationCaching();
	public void setEnableGenerationCaching(boolean enableGenerationCaching);

	boolean isContained();
	void setIsContained(boolean isContained);

	List<String> getRoles();

	public boolean getRuntimeRegenerateFlag();
	
	public ProfileRemapper getProfileRemapper();
}
