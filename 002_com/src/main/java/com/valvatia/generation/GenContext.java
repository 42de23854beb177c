package com.valvatia.generation;

/**
 * The manager of the generation of a project or app.
 */
public interface GenContext {
    /**
     * GenerationManager runs the phases in the declared order by default. A custom phase list is
     * always made to begin with Construction.
     */
    public static final String PHASE_CONSTRUCTION = "Construction";

    public static final String PHASE_POSTCONSTRUCTION = "PostConstruction";

    public static final String PHASE_MODIFICATION = "Modification";

    public static final String PHASE_VALIDATION = "Validation";

    public static final String PHASE_PROCESS = "Process";

    /**
     * Externalize ends the default phase list. GenerationManager flags whichever phase ends its
     * list as the last one.
     */
    public static final String PHASE_EXTERNALIZE = "Externalize";

    /**
     * An imported file.
     */
    public static final String DEPTYPE_FILE = "File";

    /**
     * An imported model.
     */
    public static final String DEPTYPE_MODEL = "Model";

    /**
     * An imported java class.
     */
    public static final String DEPTYPE_CLASS = "Class";

    /**
     * The GenContainer holding the generated elements.
     */
    public GenContainer getGenContainer();

    /**
     * Whether in Builder Studio or running in an application server.
     */
    public boolean isDesignTime();

    /**
     * Creates a fresh BuilderInputs, separate from any call already made.
     */
    public BuilderInputs makeBuilderInputs();

    /**
     * Makes a builder call.
     *
     * @param bc The BuilderCall to be performed.
     * @param parentId The ID of the model element on which the call is made.
     * @param builderInputs The inputs to the call.
     *
     * @see #invokeBuilderBC
     */
    public void invokeBuilder(BuilderCall bc, String parentId, BuilderInputs builderInputs);

    /**
     * Makes a builder call and returns the BuilderCall instance used.
     *
     * @param bc The BuilderCall to be performed.
     * @param parentID The ID of the model element on which the call is made.
     * @param builderInputs The inputs to the call.
     *
     * @see #invokeBuilder
     */
    public BuilderCall invokeBuilderBC(BuilderCall bc, String parentID, BuilderInputs builderInputs);

    /**
     * During generation, the generation phase that
     * generation is currently in.
     *
     * @see #PHASE_CONSTRUCTION
     * @see #PHASE_POSTCONSTRUCTION
     * @see #PHASE_MODIFICATION
     * @see #PHASE_VALIDATION
     * @see #PHASE_PROCESS
     * @see #PHASE_EXTERNALIZE
     */
    public String getGenerationPhase();

    public void deferBuilderCall(String parentID, BuilderCall deferredCall);

    public Object getClassInstance(String fullClassName);

    public ProfileData getProfileData();

    /**
     * This is a general attribute store. GenerationManager puts the HTTP request and model
     * instance creator here under HTTP_REQUEST and MODEL_INSTANCE_CREATOR during a generation.
     */
    public Object getAttribute(String attributeName);

    public void setAttribute(String attributeName, Object attributeValue);

    /**
     * The GenerationSource being generated.
     */
    public GenerationSource getSourceModel();

    /**
     * Records a dependency of the given type on the source model.
     *
     * @see #getSourceModel
     */
    public void addDependency(String type, String attribute);

    /**
     * @see #addDependency
     */
    public void addExternalModelProperty(String attribute, String value);

    /**
     * The builder call currently being invoked.
     */
    public BuilderCall getCurrentBuilderCall();
}
