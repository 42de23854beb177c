package com.valvatia.editor.uitools.coordinator;

import com.valvatia.editor.Coordinator;
import com.valvatia.editor.CoordinatorContext;
import com.valvatia.editor.EditableModel;
import com.valvatia.editor.EditableModelProvider;
import com.valvatia.editor.Generator;
import com.valvatia.editor.PageActivationListener;
import com.valvatia.editor.uitools.IDesigner;
import com.valvatia.editor.uitools.widgets.Widget;
import com.valvatia.factory.model.SourceModel;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.BuilderManager;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.generation.GenContainer;
import com.valvatia.generation.implementation.XmlBuilderCall;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.IXml;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Controller that owns one builder call's coordinator and, for each shared input, a sub-controller
 * per coordinator namespace. Shared inputs are proxied into the sub-controller so its coordinator
 * edits the host input's value.
 */
public class BuilderEditorCoordinatorController extends BuilderEditorCoordinatorContext implements Coordinator, EditableModelProvider, Generator, PageActivationListener {
    
    /** Keeps track of whether the builder call is new set this value to true if it is.
     */
    protected boolean isNewBuilderCall = false;

	/**
	 * The coordinator instance of this coordinator controller
	 */
	protected Coordinator coordinator;

	/**
	 * Maps the shared coordinator's inputName back to publicly visible inputName that the coordinator references.
	 * Key is a the name of the public Input. Value is the input name visible to the coordinator
	 */
	protected Map inputNameMap = new Hashtable();

	/**
	 * Maps the namespace of the input with the coordinator controller with the shared coordinator.
	 * Key is the input's name. The value is the namespace associated with the coordinator
	 */
	protected Map namespaceMap = new Hashtable();

	/**
	 * Allocates sub coordinators to the namespace of the coordinator
	 * The Key is the namespace, the value is the BuilderEditorCoordinatorController assigned to that namespace.
	 */
	protected Map controllerMap = new Hashtable();

	/**
	 * Housed all the coordinator implementations within this coordinator context
	 */
	protected Map coordinatorMap = new Hashtable();

	/**
	 * The EditableModel provided by this coordinator
	 */
	protected EditableModel editableModel = null;

	/**
	 * The generator provided by this coordinator
	 */
	protected Generator generator = null;

	public BuilderEditorCoordinatorController(GenContainer genContainer, BuilderCall builderCall,
			List builderInputDefs, boolean isNewBuilderCall, IDesigner designer) {
		super(genContainer, builderCall, builderInputDefs, designer);
        this.isNewBuilderCall = isNewBuilderCall;
	}

	/**
	 * Leaves the container, call, defs and designer null until initialize or setContext supplies
	 * them.
	 */
	public BuilderEditorCoordinatorController() {
		super(null, null, null, null);
	}

	/**
	 * Unlike the full constructor, this also builds the shared coordinators.
	 */
	public void initialize(GenContainer genContainer, BuilderCall builderCall, List builderInputDefs, IDesigner designer) {
		this.genContainer = genContainer;
		this.builderCall = builderCall;
		this.builderInputDefs = builderInputDefs;
		this.designer = designer;
		setupSharedCoordinators();
	}

	/**
	 * Initializes the shared coordinators. This method finds the base builder
	 * for the shared elements for the coordinators, creates a coordinator controller for each namespace of
	 * the shared coordinators, and sets up the associations between the coordinator controller and the
	 * shared coordinator input elements (DynamicBuilderInputs)
	 */
	public void setupSharedCoordinators() {
		// Each entry is cast to DynamicBuilderInputDefinition. Any exception inside the loop, such
		// as a failed cast, skips only that input.
		Iterator i = builderInputDefs.iterator();
		while (i.hasNext()) {
			try {
				// Get the shared input defition
				DynamicBuilderInputDefinition inputDef = (DynamicBuilderInputDefinition) i.next();
                if (!inputDef.getUseAssociatedCoordinator()) continue;
				
				// get the registered ID of the builder input def for the coordinator
				String baseID = inputDef.getBaseInputID();
				if (baseID == null || baseID.length() == 0) {
					continue;
				}

				// Parse the fully qualified input definition ID to builder ID and input name
				int lastDot = baseID.lastIndexOf('.');
				// A base ID with no dot makes substring throw, which skips this input. For example
				// "a.b.Name" gives builder "a.b" and input "Name".
				String baseBuilderID = baseID.substring(0, lastDot);
				String baseInputName = baseID.substring(lastDot + 1);

				BuilderDef baseBuilderDef = BuilderManager.getManager().getBuilderDef(baseBuilderID);
				if (baseBuilderDef == null) {
					continue;
				}

				// get the registered namespace of the coordinator. If the namespace has not been set,
				// then use the base builder call.

				String namespaceID = inputDef.getCoordinatorNamespace();
				// The namespace falls back from the coordinator namespace to the base builder call
				// string, then to the base builder ID. Inputs that resolve to the same namespace
				// share one sub-controller.
				if(namespaceID != null && namespaceID.length() != 0) {
				} else {
					namespaceID = inputDef.getBaseBuilderCall();
				}
				if(namespaceID != null && namespaceID.length() !=0) {
				} else {
					namespaceID = baseBuilderID;
				}

				// Grab the coordinator controller for the namespace if one exists
				// If not then create a new one and register it
				BuilderEditorCoordinatorController controller = (BuilderEditorCoordinatorController) controllerMap.get(namespaceID);
				List inputDefs;

				if (controller == null) {
					// Get the base builder call, if a builder call has not been specified,
					// then create a new XmlBuilderCall
					BuilderCall subCall = getBaseBuilderCall(inputDef);
					if (subCall == null) {
						subCall = new XmlBuilderCall(baseBuilderDef, baseBuilderDef.getID());
					}

					// Create a copy of the base input definitiions for the controller.
					inputDefs = new ArrayList();
					Iterator iSub = baseBuilderDef.getInputDefinitons().iterator();
					while (iSub.hasNext()) {
						DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition) iSub.next();
						// The copies are bound to the sub-call's inputs, so the sub-controller
						// reads and writes the base call's values, not the builder def's
						// originals.
						inputDefs.add(def.makeDynamicCopy(subCall.getBuilderInputs()));
					}

					controller = new BuilderEditorCoordinatorController(genContainer, subCall, inputDefs, this.isNewBuilderCall, designer);
					// The controller is registered before its coordinator is created. If creation
					// throws, it stays in the map for later inputs in this namespace, but this
					// input gets no name or namespace mapping.
					controllerMap.put(namespaceID, controller);
					controller.createCoordinatorInstance();
				}

				// Connect the controller's input def to this coordinator. (share widgets, and namemap the names)
				// note, there can be several input definitions in the coordinator namespace that represent a
				// shared input.
				// The initialization of a shared input def must run through ALL coordinator input definitions
				// in the namespace.
				inputDefs = controller.getInputDefinitions();
				initializeInputDef(inputDef, baseInputName, inputDefs, controller);
				inputNameMap.put(inputDef.getName(), baseInputName);
				namespaceMap.put(inputDef.getName(), namespaceID);
			} catch (Exception e) {
			}
		}
	}
    
    /**
     * Every definition named baseInputName is replaced by a proxy of the host input. The
     * sub-coordinator then sees its own input name while the values live on the host input.
     */
    private void initializeInputDef(DynamicBuilderInputDefinition inputDef, String baseInputName, List inputDefs, BuilderEditorCoordinatorController controller) {
        for (int iDef = 0; iDef < inputDefs.size(); iDef++) {
            DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition) inputDefs.get(iDef);
            if (def.getName().equals(baseInputName)) {
                DynamicBuilderInputDefinition proxy = new IndirectBuilderInputDefinition(inputDef, baseInputName);
                inputDefs.set(iDef, proxy);
                // For a new call whose host input has no initial value, the proxy is seeded from
                // the base call's existing value. The seed goes through the proxy, so it lands on
                // the host input.
                if(isNewBuilderCall) {
                    Object value = proxy.getInitialValue();
                    if(value == null) {
                        value = controller.getBuilderCall().getBuilderInputs().getObject(baseInputName, null);
                        if(value != null) {
                            proxy.setObject(value);
                        }
                    }
                }
            }
        }
    }
    
	/**
	 * Creates the base builder call specified in the input definition by the user. The base Builder call
	 * uses the following grammar:
	 * modelID: builderCallID
	 */
	protected BuilderCall getBaseBuilderCall(DynamicBuilderInputDefinition inputDef) {
		BuilderCall subCall = null;
		String baseCall = inputDef.getBaseBuilderCall();
		if (baseCall != null && baseCall.length() >= 0) {
			int sepIx = baseCall.lastIndexOf(':');
			if (sepIx > 0) {
				String modelID = baseCall.substring(0, sepIx);
				String builderCallID = baseCall.substring(sepIx + 1);
				SourceModelManager modelMgr = SourceModelManager.getManager();
				SourceModel sourceModel = modelMgr.load(modelID);
				Iterator builderCalls = sourceModel.getBuilderCalls();
				while (builderCalls.hasNext()) {
					BuilderCall call = (BuilderCall) builderCalls.next();
					if (builderCallID.equals(call.getBuilderCallID())) {
						subCall = call;
						break;
					}
				}
			}
		}
		return subCall;
	}

	/**
	 * Returns false without loading anything when there is no call, no builder def or no
	 * coordinator class name.
	 */
	public boolean createCoordinatorInstance() throws ClassNotFoundException {
		if (builderCall == null) {
			return false;
		}
		BuilderDef builderDef = builderCall.getBuilderDef();
		if (builderDef == null) {
			return false;
		}
		String coordClassName = builderDef.getCoordinatorClassName();
		if (coordClassName == null || coordClassName.length() == 0) {
			return false;
		}
		Coordinator coord = null;
		boolean found = false;
		String errMsg = "";
		try {
			coord = (Coordinator) DynamicClassLoader.getClassInstance(coordClassName);
			found = coord != null;
		} catch (Exception e) {
			found = false;
			errMsg = e.getMessage();
		}
		if (found == false) {
			// This is thrown both when loading fails and when the loader returns null. In the null
			// case the message is empty.
			throw new ClassNotFoundException(errMsg);
		}

		// A loaded controller is not installed as coordinator. The current coordinator is left
		// unchanged.
		if (coord instanceof BuilderEditorCoordinatorController) {
			return false;
		}
		setCoordinator(coord);
		return true;
	}

	public Coordinator getCoordinator() {
    	return coordinator;
	}

	public void setCoordinator(Coordinator coordinator){
		this.coordinator = coordinator;
	}

	public List getInputDefinitions() {
		return builderInputDefs;
	}

	public EditableModel getEditableModel() {
		return editableModel;
	}

	public void setEditableModel(EditableModel editableModel) {
		this.editableModel = editableModel;
	}

	//Editor Coordinator methods
	public String initializeInputs(boolean isNewBuilderCall) {
		// The context class loader points at this class's loader while dynamically loaded
		// coordinators run. The finally block restores it even if one throws.
		ClassLoader saveLoader = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
		String err = null;
		try {
			Iterator i = controllerMap.values().iterator();
			// Sub-controllers are initialized first and the loop stops at the first error. The own
			// coordinator runs only if all of them succeed.
			while (err == null && i.hasNext()) {
				BuilderEditorCoordinatorController c = (BuilderEditorCoordinatorController) i.next();
				err = c.initializeInputs(isNewBuilderCall);
			}
			if (err == null && coordinator != null) {
				// The context must be set before initializeInputs so the coordinator can look up
				// this controller's definitions.
				coordinator.setContext(this, builderInputDefs);
				err = coordinator.initializeInputs(isNewBuilderCall);
			}
		} finally {
			Thread.currentThread().setContextClassLoader(saveLoader);
		}
		return err;
	}

	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		if (changed == null) {
			return false;
		}
		boolean update = false;
		ClassLoader saveLoader = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
		try {
			String hostName = changed.getName();
			// A host input is forwarded only when it was mapped in setupSharedCoordinators. Both
			// maps are filled together there, so a mapped namespace always has a controller.
			String subspaceName = (String) inputNameMap.get(hostName);
			if (subspaceName != null) {
				String namespaceID = (String) namespaceMap.get(hostName);
				if (namespaceID != null) {
					BuilderEditorCoordinatorController controller = (BuilderEditorCoordinatorController) controllerMap
							.get(namespaceID);
					DynamicBuilderInputDefinition subInput = controller.findInputDefinition(subspaceName);
					if (subInput != null) {
						// The |= operator does not short-circuit, so the host's own coordinator
						// below still sees the change after a sub-controller handles it.
						update |= controller.processInputChange(subInput);
					}
				}
			}
			if (coordinator != null) {
				update |= coordinator.processInputChange(changed);
			}
		} finally {
			Thread.currentThread().setContextClassLoader(saveLoader);
		}
		return update;
	}

	public void terminate() {
		ClassLoader saveLoader = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
		try {
			Iterator i = controllerMap.values().iterator();
			while (i.hasNext()) {
				BuilderEditorCoordinatorController c = (BuilderEditorCoordinatorController) i.next();
				c.terminate();
			}
			if (coordinator != null) {
				coordinator.terminate();
			}
		} finally {
			Thread.currentThread().setContextClassLoader(saveLoader);
		}
	}

	/**
	 * Lets a controller serve as another context's coordinator. It takes that context's container,
	 * call and designer with the given definitions.
	 */
	public void setContext(CoordinatorContext context, List builderInputDefs) {
		initialize(context.getGenContainer(), context.getBuilderCall(), builderInputDefs, context.getDesigner());
	}

	/**
	 * Returns false when no generator has been set.
	 */
	public boolean generate() {
		if (generator == null) {
			return false;
		}
		return generator.generate();
	}

	public boolean generate(Map errors, Map warnings) {
		if (generator == null) {
			return false;
		}
		return generator.generate(errors, warnings);
	}

	public Generator getGenerator() {
		return generator;
	}

	public void setGenerator(Generator generator) {
		this.generator = generator;
	}

	public Coordinator getCoordinatorImplementation() {
		if (coordinator == null) {
			return null;
		}
		if (coordinator instanceof BuilderEditorCoordinatorController) {
			return ((BuilderEditorCoordinatorController) coordinator).getCoordinatorImplementation();
		} else {
			return coordinator;
		}
	}
	
	/**
	 * A null or non-listening coordinator ignores page activation.
	 */
	public void pageActivated(String pageID) {
		if(coordinator instanceof PageActivationListener) {
			((PageActivationListener)coordinator).pageActivated(pageID);
		}
	}

	/**
	 * Proxy that reports the sub-coordinator's input name, while every value and setting is
	 * delegated to the wrapped host input.
	 */
	public class IndirectBuilderInputDefinition implements DynamicBuilderInputDefinition {

		private DynamicBuilderInputDefinition def;

		private String name;

		//Need to save name of the definition and underlying definition
		public IndirectBuilderInputDefinition(DynamicBuilderInputDefinition def, String name) {
			super();
			this.def = def;
			this.name = name;
		}

		//All public accessors of the dynamic builder input definition have to be processed here
		//and correctly delegated to def
		public void setVisible(boolean isVisible) {
			def.setVisible(isVisible);
		}

		public String getCoordinatorNamespace() {
			return def.getCoordinatorNamespace();
		}
		public void setCoordinatorNamespace(String namespace) {
			def.setCoordinatorNamespace(namespace);
		}
		public String getBaseBuilderCall() {
			return def.getBaseBuilderCall();
		}

		public void setBaseBuilderCall(String modelAndCallID) {
			def.setBaseBuilderCall(modelAndCallID);
		}
		
		public boolean getUseAssociatedCoordinator() {
			return def.getUseAssociatedCoordinator();
		}

		public void setUseAssociatedCoordinator(boolean useCoordinator) {
			def.setUseAssociatedCoordinator(useCoordinator);
		}
		public String getEditorClassName() {
			return def.getEditorClassName();
		}

		public Map getArguments() {
			return def.getArguments();
		}

		public void setEditorClassName(String javaClassName, boolean clearArguments) {
			def.setEditorClassName(javaClassName, clearArguments);
		}

		public void setArgument(String argumentName, Object value) {
			def.setArgument(argumentName, value);
		}

		public String getGroupID() {
			return def.getGroupID();
		}

		public void setGroupID(String id) {
			def.setGroupID(id);
		}

		public String getPageID() {
			return def.getPageID();
		}

		public void setPageID(String id) {
			def.setPageID(id);
		}

		public Widget getInputEditor() {
			return def.getInputEditor();
		}

		public void setInputEditor(Widget editor) {
			def.setInputEditor(editor);
		}

		public boolean hasValue() {
			return def.hasValue();
		}
		
		public void removeValue() {
			def.removeValue();
		}

		public String getProfileEntry() {
			return def.getProfileEntry();
		}

		public boolean getBoolean() {
			return def.getBoolean();
		}

		public void setBoolean(boolean value) {
			def.setBoolean(value);
		}

		public String getString() {
			return def.getString();
		}

		public void setString(String value) {
			def.setString(value);
		}

		public IXml getXml() {
			return def.getXml();
		}

		public void setXml(IXml value) {
			def.setXml(value);
		}

		public Object getObject() {
			return def.getObject();
		}
        
        public Object getInitialValue() {
            return def.getInitialValue();   
        }

		public void setObject(Object value) {
			def.setObject(value);
		}
		
		public void setPrompt(String prompt) {
			def.setPrompt(prompt);
		}

		public void setHelpText(String text) {
			def.setHelpText(text);
		}

		public void setRequired(boolean isRequired) {
			def.setRequired(isRequired);
		}
		
		public String getBaseInputID() {
			return def.getBaseInputID();
		}

		public String getName() {
			return name;
		}

		public String getPrompt() {
			return def.getPrompt();
		}
		public String getHelpText() {
			return def.getHelpText();
		}

		public int getType() {
			return def.getType();
		}

		public boolean isRequired() {
			return def.isRequired();
		}

		public boolean isVisible() {
			return def.isVisible();
		}

        public boolean isCallable() {
            return def.isCallable();
        }
        public boolean isDeprecated() {
            return def.isDeprecated();
        }

		public int getProfileType() {
			return def.getProfileType();
		}

		/**
		 * Returns itself, so copying a proxied input keeps it bound to the host input.
		 */
		public DynamicBuilderInputDefinition makeDynamicCopy(BuilderInputs builderInputs) {
			return this;
		}

		public void setProfileEntry(String entry) {
			def.setProfileEntry(entry);
		}

		public boolean isProfiled() {
			return def.isProfiled();
		}
		public int getFixedWidth() {
			return def.getFixedWidth();
		}
	}
}
