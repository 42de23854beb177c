/*
 * Redirects builder inputs that point at an input of another builder to a child controller for
 * that builder, and spreads the coordinator lifecycle across those children and a dynamically
 * loaded coordinator. setContext or initialize stores the context, then setupSharedCoordinators
 * creates one child per namespace, swaps proxy definitions into the child's input list and records
 * two maps from host input name to base input name and to namespace. initializeInputs,
 * processInputChange and terminate then visit the children before this controller's own
 * coordinator, with the thread context class loader set to this class's loader while they run.
 * Generation calls go to the assigned generator and page notifications to the coordinator.
 */
package com.valvatia.editor.uitools.coordinator;

import com.valvatia.editor.Coordinator;
import com.valvatia.editor.CoordinatorContext;
import com.valvatia.editor.EditableModel;
import com.valvatia.editor.EditableModelProvider;
import com.valvatia.editor.Generator;
import com.valvatia.editor.PageActivationListener;
import com.valvatia.editor.PrepareForPageListener;
import com.valvatia.editor.uitools.IDesigner;
import com.valvatia.editor.uitools.widgets.Widget;
import com.valvatia.factory.model.SourceModel;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderInputDefinition;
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
 * This coordinator class composes the functions of Builder-based coordinators
 * and provides an overall coordinator for a generic 
 * full-panel Builder editor.
 * The coordinator, "handles" inputs whose base input is defined in
 * a subcontext. In other words, the input's definition (and its coordinator) is 
 * redirected to a built-in builder.
 */
public class BuilderEditorCoordinatorController 
		extends BuilderEditorCoordinatorContext 
		implements Coordinator, EditableModelProvider, Generator, PageActivationListener, PrepareForPageListener {
	/**
	 * Passed to each child controller and used by initializeInputDef to decide whether proxies are
	 * seeded from the values stored in the base call.
	 */
	protected boolean isNewBuilderCall = false;
	/**
	 * The loaded coordinator that lifecycle calls reach after the children; null until
	 * createCoordinatorInstance or setCoordinator assigns it.
	 */
	protected Coordinator coordinator;
	/**
	 * Host input name to the input name within the base builder, e.g. a host input whose base ID
	 * is "pkg.Button.Label" maps to "Label".
	 */
	protected Map<String, String> inputNameMap = new Hashtable<String, String>();
	/**
	 * Host input name to the controllerMap key, so processInputChange can find the child that owns
	 * the redirected input.
	 */
	protected Map<String, String> namespaceMap = new Hashtable<String, String>();
	/**
	 * One child controller per namespace; host inputs that resolve to the same namespace share one
	 * controller and one base builder call.
	 */
	protected Map<String, BuilderEditorCoordinatorController> controllerMap = new Hashtable<String, BuilderEditorCoordinatorController>();
	protected Map coordinatorMap = new Hashtable();
	protected EditableModel editableModel = null;

	/**
	 * Target of both generate methods, which return false while it is null.
	 */
	protected Generator generator = null;

	/**
	 * Last page ID passed to pageActivated or prepareForPage.
	 */
	private String pageId = null;
	
	public BuilderEditorCoordinatorController(GenContainer genContainer, BuilderCall builderCall,
		List<BuilderInputDefinition> builderInputDefs, boolean isNewBuilderCall, IDesigner designer) {
		super(genContainer, builderCall, builderInputDefs, designer);
		this.isNewBuilderCall = isNewBuilderCall;
	}
	
	/**
	 * Leaves every context field null, so initialize (usually through setContext) must run before
	 * use, since setupSharedCoordinators iterates builderInputDefs.
	 */
	public BuilderEditorCoordinatorController() {
		super(null, null, null, null);
	}

	/**
	 * Writes the inherited context fields directly and then builds the children; the maps are not
	 * cleared, so a repeated call reuses existing children by namespace and adds to them.
	 */
	public void initialize(GenContainer genContainer, BuilderCall builderCall,
		List<BuilderInputDefinition> builderInputDefs, IDesigner designer) {
		this.genContainer = genContainer;
		this.builderCall = builderCall;
		this.builderInputDefs = builderInputDefs;
		this.designer = designer;
		setupSharedCoordinators();
	}

	/**
	 * Creates the coordinator for the sub edit boxes (if any)
	 */
	public void setupSharedCoordinators() {
		// Each input is handled on its own and skipped if it opts out of the associated
		// coordinator, has no base ID, names an unknown base builder, or throws while being wired,
		// in which case the catch drops only that input.
		Iterator<BuilderInputDefinition> i = builderInputDefs.iterator();
		while (i.hasNext()) {
		  try {
			DynamicBuilderInputDefinition inputDef = (DynamicBuilderInputDefinition) i.next();
			if (inputDef.getUseAssociatedCoordinator() == false) {
				continue;
			}

			String baseID = inputDef.getBaseInputID();
			if (baseID == null || baseID.length() == 0) {
				continue;
			}

			// Isolate the builder and input part of the baseID
			int lastDot = baseID.lastIndexOf('.');
			// Everything before the last dot is the builder ID and the rest the input name, e.g.
			// "pkg.Button.Label" gives "pkg.Button" and "Label"; an ID with no dot throws here, so
			// the input is skipped.
			String baseBuilderID = baseID.substring(0, lastDot);
			String baseInputName = baseID.substring(lastDot + 1);
			
			// Retrieve the base builder definition
			BuilderDef baseBuilderDef = BuilderManager.getManager().getBuilderDef(baseBuilderID);
			if (baseBuilderDef == null) {
				continue;
			}
			
			// Retrieve the coordinator for the base builder definition
			String namespaceID = inputDef.getCoordinatorNamespace();
			// The namespace key falls back from the explicit coordinator namespace to the base
			// builder call reference and then to the base builder ID.
			if (namespaceID == null || namespaceID.length() == 0) {
				namespaceID = inputDef.getBaseBuilderCall();
			}
			if (namespaceID == null || namespaceID.length() == 0) {
				namespaceID = baseBuilderID;
			}
			BuilderEditorCoordinatorController controller = controllerMap.get(namespaceID);
			if (controller == null) {
				// See if we have a builder call reference
				Object baseBuilderCall = getBaseBuilderCall(inputDef);
				// When the reference is absent or resolves to no call, a fresh call is built from
				// the base builder definition.
				if (baseBuilderCall == null) {				
					// Create a default (new) builder call for the given rule
					baseBuilderCall = new XmlBuilderCall(baseBuilderDef, baseBuilderDef.getID());
				}
				
				// Get a list of the input definitions for the given rule
				List<BuilderInputDefinition> inputDefs = new ArrayList<BuilderInputDefinition>();
				// Each base input definition is copied as a dynamic definition bound to the base
				// call's inputs, giving the child its own list to modify.
				Iterator<BuilderInputDefinition> iSub = baseBuilderDef.getInputDefinitons().iterator();
				while (iSub.hasNext()) {
					BuilderInputDefinition def = iSub.next();
					inputDefs.add(def.makeDynamicCopy(((BuilderCall) baseBuilderCall).getBuilderInputs()));
				}

				// Make a new coordinator for the given rule
				controller = new BuilderEditorCoordinatorController(
					genContainer, (BuilderCall) baseBuilderCall, inputDefs, isNewBuilderCall, designer);
				// The child shares this controller's property page elements and is put in the map
				// before its coordinator is loaded, so if loading throws, the child stays
				// registered but this input is not mapped.
				controller.setPropertyPageGenElements(getPropertyPageGenElements());
				controllerMap.put(namespaceID, controller);
				controller.createCoordinatorInstance();
			}
			
			// Pass this inputDef to the base coordinator
			List<BuilderInputDefinition> inputDefs = controller.getInputDefinitions();
			initializeInputDef(inputDef, baseInputName, inputDefs, controller);
			inputNameMap.put(inputDef.getName(), baseInputName);
			namespaceMap.put(inputDef.getName(), namespaceID);
		  } catch (Exception e) {
		  }
		}
	}

	/**
	 * Replaces every entry named baseInputName in the child's list with a proxy that forwards to
	 * the host definition but reports the base name, so the base coordinator reads and writes the
	 * host's value under its own input name.
	 */
	private void initializeInputDef(DynamicBuilderInputDefinition inputDef, String baseInputName, List inputDefs,
		BuilderEditorCoordinatorController controller) {
		for (int iDef = 0; iDef < inputDefs.size(); ++iDef) {
			DynamicBuilderInputDefinition def 
				= (DynamicBuilderInputDefinition) inputDefs.get(iDef);
			if (def.getName().equals(baseInputName)) {
				DynamicBuilderInputDefinition proxy 
					= new IndirectBuilderInputDefinition(inputDef, baseInputName);
				inputDefs.set(iDef, proxy);
				// For a new call with no initial value on the host input, the proxy is seeded from
				// the value already stored under the base name in the child's builder call.
				if (isNewBuilderCall) {
					Object value = proxy.getInitialValue();
					if (value == null) {
						value = controller.getBuilderCall().getBuilderInputs().getObject(baseInputName, null);
						if (value != null) {
							proxy.setObject(value);
						}
					}
				}
			}
		}
	}

	/**
	 * Resolves a reference of the form "modelID:builderCallID" by loading the source model and
	 * scanning its calls for a matching ID; returns null when the reference is absent, has no
	 * colon, starts with the colon, or matches no call.
	 */
	protected BuilderCall getBaseBuilderCall(DynamicBuilderInputDefinition inputDef) {
		BuilderCall subCall = null;
		String baseCall = inputDef.getBaseBuilderCall();
		if (baseCall == null || baseCall.length() < 0) {
			return subCall;
		}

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
		return subCall;
	}

	/**
	 * Returns whether a coordinator instance could be created and set.
	 */
	public boolean createCoordinatorInstance() throws ClassNotFoundException {
		// Returns false when there is no call, builder definition or coordinator class name,
		// leaving the coordinator unset.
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
			// A null instance or any exception is turned into a ClassNotFoundException carrying
			// the exception's message, or an empty message when the result was null.
			coord = (Coordinator) DynamicClassLoader.getClassInstance(coordClassName);
			found = (coord != null);
		} catch (Exception e) {
			found = false;
			errMsg = e.getMessage();
		}
		if (!found) {
			throw new ClassNotFoundException(errMsg);
		}
		// A loaded coordinator that is itself a controller is not installed, and false is
		// returned.
		if (coord instanceof BuilderEditorCoordinatorController) {
			return false;
		}
		setCoordinator(coord);
		return true;
	}

	public Coordinator getCoordinator() {
		return coordinator;
	}

	public void setCoordinator(Coordinator coordinator) {
		this.coordinator = coordinator;
	}

	/**
	 * Returns the live list that initializeInputDef modifies in place when a parent wires its
	 * proxies.
	 */
	public List getInputDefinitions() {
		return builderInputDefs;
	}

	/**
	 * @see com.valvatia.editor.EditableModelProvider#getEditableModel()
	 */
	public EditableModel getEditableModel() {
		return editableModel;
	}

	/**
	 * @param editableModel The editableModel to set.
	 */
	public void setEditableModel(EditableModel editableModel) {
		this.editableModel = editableModel;
	}
	
	/**
	 * Children initialize first and the first non-null error stops the loop and is returned
	 * without reaching this controller's coordinator, which is given this controller as its
	 * context just before its own initialization.
	 */
	public String initializeInputs(boolean isNewBuilderCall) {
		ClassLoader saveLoader = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
		String err = null;
		try {
			for (Iterator<BuilderEditorCoordinatorController> i = controllerMap.values().iterator(); 
				err == null && i.hasNext(); ) {
				BuilderEditorCoordinatorController c = i.next();
				err = c.initializeInputs(isNewBuilderCall);
			}
			if (err == null && coordinator != null) {
				coordinator.setContext(this, builderInputDefs);
				err = coordinator.initializeInputs(isNewBuilderCall);
			}
		} finally {
			Thread.currentThread().setContextClassLoader(saveLoader);
		}
		return err;
	}

	/**
	 * Routes a change of a host input to the child that owns the redirected counterpart, found by
	 * base name in the child's list, then offers it to this controller's coordinator if set;
	 * returns true if either reports an update.
	 */
	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		if (changed == null) {
			return false;
		}
		boolean update = false;
		ClassLoader saveLoader = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
		try {
			String hostName = changed.getName();
			String subspaceName = inputNameMap.get(hostName);
			if (subspaceName != null) {
				String namespaceID = namespaceMap.get(hostName);
				if (namespaceID != null) {
					BuilderEditorCoordinatorController controller 
						= controllerMap.get(namespaceID);
					DynamicBuilderInputDefinition subInput 
						= controller.findInputDefinition(subspaceName);
					if (subInput != null) {
						update = controller.processInputChange(subInput) || update; 
					}
				}
			}
			if (coordinator != null) {
				update = coordinator.processInputChange(changed) || update;
			}
		} finally {
			Thread.currentThread().setContextClassLoader(saveLoader);
		}
		return update;
	}

	/**
	 * Terminates every child before this controller's coordinator, under the same context class
	 * loader swap as initializeInputs.
	 */
	public void terminate() {
		ClassLoader saveLoader = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
		try {	
			for (Iterator<BuilderEditorCoordinatorController> i = controllerMap.values().iterator(); 
				i.hasNext(); ) {
				BuilderEditorCoordinatorController c = i.next();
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
	 * Uses the context's container, call and designer with the given list, so the children are
	 * built through initialize.
	 */
	public void setContext(CoordinatorContext context, List builderInputDefs) {
		initialize(context.getGenContainer(), context.getBuilderCall(), builderInputDefs, context.getDesigner());
	}
	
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
	/**
	 * In some cases, especially when collaborating with the core editors
	 * package, it is necessary to "look behind" the coordinator to access
	 * its implementation. This method attempts to discover this implementation's
	 * coordinator.
	 */
	public Coordinator getCoordinatorImplementation() {
		if (coordinator == null) {
			return null;
		}
		
		// If implemented, fetch it
		if (coordinator instanceof BuilderEditorCoordinatorController) {
			// Unwraps nested controllers recursively until it reaches a coordinator that is not a
			// controller, or null.
			return ((BuilderEditorCoordinatorController) coordinator).getCoordinatorImplementation();
		}
		
		// Implementing Java code - return it
		return coordinator;
	}
	
	/**
	 * Proxy definition that forwards every call to the host definition except getName, which
	 * returns the base input name, and makeDynamicCopy, which returns the proxy itself so a copy
	 * keeps the redirection.
	 */
	public class IndirectBuilderInputDefinition 
			implements DynamicBuilderInputDefinition {
		
		private DynamicBuilderInputDefinition def;
		private String name;
		public IndirectBuilderInputDefinition(DynamicBuilderInputDefinition def, String name) {
			this.def = def;
			this.name = name;
		}
	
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

		public void setEditorClassName(String javaClassName,
				boolean clearArguments) {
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
			// Forwarded, like the help text.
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

		public boolean isAvailableInPropertyPanel() {
			return def.isAvailableInPropertyPanel();
		}

		public String getPathFinder() {
			return def.getPathFinder();
		}

		public void setPathFinder(String pathFinder) {
			def.setPathFinder(pathFinder);
		}

		public Object getEmptyValueReplacement() {
			return def.getEmptyValueReplacement();
		}
	}

	/**
	 * Records the page and forwards it only when the coordinator implements
	 * PageActivationListener; children are not notified.
	 */
	public void pageActivated(String pageId) {
		this.pageId = pageId;
		if (coordinator instanceof PageActivationListener) {
			((PageActivationListener) coordinator).pageActivated(pageId);
		}
	}

	/**
	 * Same as pageActivated, for coordinators implementing PrepareForPageListener.
	 */
	public void prepareForPage(String pageId) {
		this.pageId = pageId;
		if (coordinator instanceof PrepareForPageListener) {
			((PrepareForPageListener) coordinator).prepareForPage(pageId);
		}
	}
	
	public String getPageId() {
		return pageId;
	}
}
