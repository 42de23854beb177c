/*
 * A mutable DynamicBuilderInputDefinition that keeps its own copies of an input's value, texts,
 * profile data, editor class, arguments and placement fields. It is filled either from an existing
 * ProfileableEntity or from an editor XML node plus explicit values, then edited through its
 * setters and written back with copyTo. When it is built with updateBuilderInput set, it keeps the
 * source definition in actualDef, and setObject writes new values through to it as well.
 * makeDynamicCopy returns the instance itself, and several interface methods return fixed defaults
 * rather than stored state.
 */
package com.valvatia.editor.uitools.coordinator;

import com.valvatia.editor.uitools.widgets.Widget;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.generation.ProfileableEntity;
import com.valvatia.generation.implementation.XmlBuilderCall;
import com.valvatia.generation.implementation.XmlEditorUtil;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlTreeWalker;

import java.util.HashMap;
import java.util.Map;

public class ProfileableEntityProxy implements DynamicBuilderInputDefinition {

	// **************************
	// These data members come from ProfileableEntity
	protected Object value;
	protected String prompt;// TODO: <i18n>
	protected String name;// TODO: <i18n>
	protected int profileType;
	/**
	 * isProfiled treats a non-empty entry here as enough to mark the input profiled.
	 */
	protected String profileEntry;
	protected String helpText;// TODO: <i18n>
	protected boolean isRequired;
	protected int type;

	// **************************
	// These data members come from DynamicBuilderInputDefinition
	protected String editorClassName;
	/**
	 * This starts as an empty map. The ProfileableEntity constructor replaces it with whatever the
	 * source returns from getArguments, and the XML constructor replaces it with the map read from
	 * the editor node.
	 */
	protected Map arguments = new HashMap();
	protected String groupID;
	protected String pageID;
	protected Widget editor;
	/**
	 * Starts as true, and stays true when the source is not a DynamicBuilderInputDefinition.
	 */
	protected boolean isVisible = true;

	// **************************
	// These data members are internal and needed for additional functionality
	protected boolean isProperty = true;
	protected String baseID;
	protected String baseBuilderCall;
	protected String coordinatorNamespace;
	protected boolean useAssociatedCoordinator;

	/**
	 * Stays null unless the ProfileableEntity constructor is called with updateBuilderInput true;
	 * setObject is the only method that writes through it.
	 */
	protected DynamicBuilderInputDefinition actualDef;// to wire things
	                                                  // through to an original
														  // def

	public ProfileableEntityProxy() {
		// All fields keep their initializers: an empty arguments map, visible and property-panel
		// flags true, and everything else null, zero or false.
		super();

	}

	/**
	 * adaption of DynamicBuilderInputDefinition.makeDynamicCopy() will allow for fishing out the actual input def not a copy
	 * @param def
	 */
	public ProfileableEntityProxy(ProfileableEntity def) {
		// Passes false for updateBuilderInput, so the proxy is detached and setObject changes only
		// the proxy.
		this(def, false);
	}
	/**
	 * The value, editor class, prompt, name, profile type, profile entry, help text and required
	 * flag are copied from any ProfileableEntity. type and isCallable are not copied.
	 */
	public ProfileableEntityProxy(ProfileableEntity def, boolean updateBuilderInput) {
		super();
		this.value = def.getObject();
		this.editorClassName = def.getEditorClassName();
		this.prompt = def.getPrompt();
		this.name = def.getName();
		this.profileType = def.getProfileType();
		this.profileEntry = def.getProfileEntry();
		this.helpText = def.getHelpText();
		this.isRequired = def.isRequired();

		DynamicBuilderInputDefinition dbdef = null;
		// Group, page, editor widget, visibility and property-panel flags exist only on
		// DynamicBuilderInputDefinition; a plain entity leaves them at their defaults.
		if (def instanceof DynamicBuilderInputDefinition) {
			dbdef = (DynamicBuilderInputDefinition) def;
		}
		if (dbdef != null) {
			if (updateBuilderInput) {
				this.actualDef = dbdef;
			}
			// This takes the source's arguments map rather than building a new one.
			this.arguments = dbdef.getArguments();
			this.groupID = dbdef.getGroupID();
			this.pageID = dbdef.getPageID();
			this.editor = dbdef.getInputEditor();
			this.isVisible = dbdef.isVisible();
			this.isProperty = dbdef.isAvailableInPropertyPanel();
		} else {
			// A plain entity has no arguments, so the proxy gets an empty map of its own.
			this.arguments = new HashMap();
		}
	}

	/**
	 * Builds a definition from an editor XML node: XmlEditorUtil reads the arguments and editor
	 * class from editorNode, and the other fields come from the parameters. The value stays null
	 * and actualDef stays unset.
	 */
	public ProfileableEntityProxy(
		IXml editorNode,
		String name,
		String prompt,
		int profileType,
		String profileEntry,
		String helpText,
		boolean isRequired) {
		super();
		this.name = name;
		this.prompt = prompt;
		this.profileType = profileType;
		this.profileEntry = profileEntry;
		this.helpText = helpText;
		this.isRequired = isRequired;
		this.isVisible = true;
		this.isProperty = true;

		this.arguments = XmlEditorUtil.getArguments(editorNode);
		this.editorClassName = XmlEditorUtil.getJavaClass(editorNode);
	}

	/**
	 * The value and the profile entry are always written to def. Prompt, help text, required flag,
	 * editor class, arguments, group, page and visibility are written only when def is a
	 * DynamicBuilderInputDefinition.
	 */
	public void copyTo(ProfileableEntity def) {

		// The value goes through def's own setObject, so a def that forwards values forwards this
		// one too.
		def.setObject(this.value);
		def.setProfileEntry(this.profileEntry);

		DynamicBuilderInputDefinition dbdef = null;
		if (def instanceof DynamicBuilderInputDefinition) {
			dbdef = (DynamicBuilderInputDefinition) def;
			dbdef.setPrompt(this.prompt);
			dbdef.setHelpText(this.helpText);
			dbdef.setRequired(this.isRequired);
			// clearArguments is true, so an implementation that clears on that flag, as this class
			// does, drops def's old arguments before the merge below.
			dbdef.setEditorClassName(this.editorClassName, true);
			Map tgtArgs = dbdef.getArguments();
			// putAll adds new keys and overwrites shared ones; keys that only def has survive
			// unless the previous call cleared them.
			tgtArgs.putAll(this.arguments);
			dbdef.setGroupID(this.groupID);
			dbdef.setPageID(this.pageID);
			dbdef.setVisible(this.isVisible);
		}

	}

	// **************************
	// These methods come from DynamicBuilderInputDefinition

	public Map getArguments() {
		return arguments;
	}
	/**
	 * @param arguments The arguments to set.
	 */
	public void setArguments(Map arguments) {
		this.arguments = arguments;
	}

	/**
	 * Parses the value's string form, ignoring case, so Boolean.TRUE, "true" and "TRUE" give true;
	 * "yes", "1" and null give false.
	 */
	public boolean getBoolean() {
		Object v = getObject();
		if (v == null)
			return false;
		return Boolean.valueOf(v.toString()).booleanValue();
	}
	public String getEditorClassName() {
		return editorClassName;
	}

	public String getGroupID() {
		return groupID;
	}

	public String getPageID() {
		return pageID;
	}

	public Widget getInputEditor() {
		return editor;
	}
	public void setInputEditor(Widget editor) {
		this.editor = editor;
	}
	public Object getObject() {
		return value;
	}
	public String getProfileEntry() {
		return profileEntry;
	}
	public String getString() {
		Object v = getObject();
		return (v == null) ? null : v.toString();
	}
	/**
	 * Casts the raw value without checking its type; a null value comes back as null.
	 */
	public IXml getXml() {
		return (IXml) value;
	}
	public boolean hasValue() {
		return false;
	}
	public void removeValue() {
		// noop
	}
	public void setArgument(String argumentName, Object value) {
		arguments.put(argumentName, value);
	}
	public void setBoolean(boolean value) {
		// Stores a Boolean object, which getBoolean and getString later read back through
		// toString.
		this.value = new Boolean(value);
	}
	/**
	 * With clearArguments true, a new empty map replaces the current one; the old map object
	 * itself is left unchanged.
	 */
	public void setEditorClassName(
		String javaClassName,
		boolean clearArguments) {
		editorClassName = javaClassName;
		if (clearArguments) {
			arguments = new HashMap();
		}
	}

	public void setGroupID(String id) {
		groupID = id;
	}

	/*
	  * (non-Javadoc)
	  * 
	  * @see com.valvatia.generation.DynamicBuilderInputDefinition#setPageID(java.lang.String)
	  */
	public void setPageID(String id) {
		pageID = id;
	}
	public void setHelpText(String text) {
		helpText = text;
	}
	/**
	 * The wired-through definition is updated first, then the local copy. setString, setBoolean
	 * and setXml assign the value directly and do not forward.
	 */
	public void setObject(Object value) {
		if (actualDef != null) {
			actualDef.setObject(value);
		}
		this.value = value;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	public void setProfileType(int type) {
		this.profileType = type;
	}
	public void setRequired(boolean isRequired) {
		this.isRequired = isRequired;
	}
	public void setString(String text) {
		value = text;
	}
	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}
	public void setXml(IXml value) {
		this.value = value;
	}

	// **************************
	// These methods come from ProfileableEntity
	/*
	  * (non-Javadoc)
	  * 
	  * @see com.valvatia.generation.ProfileableEntity#getHelpText()
	  */
	public String getHelpText() {
		return helpText;
	}

	/*
	  * (non-Javadoc)
	  * 
	  * @see com.valvatia.generation.ProfileableEntity#getName()
	  */
	public String getName() {
		return name;
	}

	/**
	 * @return the actual def in a dynamic copy, or null if none was wired through.
	 */
	public final DynamicBuilderInputDefinition getActualDef() {
		return actualDef;
	}

	/*
	  * (non-Javadoc)
	  * 
	  * @see com.valvatia.generation.ProfileableEntity#getProfileType()
	  */
	public int getProfileType() {
		return profileType;
	}
	/*
	  * (non-Javadoc)
	  * 
	  * @see com.valvatia.generation.ProfileableEntity#getPrompt()
	  */
	public String getPrompt() {
		return prompt;
	}

	/*
	  * (non-Javadoc)
	  * 
	  * @see com.valvatia.generation.ProfileableEntity#getType()
	  */
	public int getType() {
		return type;
	}

	/*
	  * (non-Javadoc)
	  * 
	  * @see com.valvatia.generation.ProfileableEntity#isCallable()
	  */
	protected boolean isCallable;
	public boolean isCallable() {
		return isCallable;
	}

	/*
	  * (non-Javadoc)
	  * 
	  * @see
	  * com.valvatia.generation.ProfileableEntity#isAvailableInPropertyPanel()
	  */
	public boolean isAvailableInPropertyPanel() {
		return isProperty;
	}

	/*
	  * (non-Javadoc)
	  * 
	  * @see com.valvatia.generation.ProfileableEntity#isRequired()
	  */
	public boolean isRequired() {
		return isRequired;
	}

	/*
	  * (non-Javadoc)
	  * 
	  * @see com.valvatia.generation.ProfileableEntity#isDeprecated()
	  */
	public boolean isDeprecated() {
		return false;
	}

	/*
	  * (non-Javadoc)
	  * 
	  * @see com.valvatia.generation.ProfileableEntity#isVisible()
	  */
	public boolean isVisible() {
		return isVisible;
	}

	/**
	 * builderInputs is ignored and this instance is returned, so the "copy" shares all state with
	 * the proxy.
	 */
	public DynamicBuilderInputDefinition makeDynamicCopy(
		BuilderInputs builderInputs) {
		return this;
	}

	public void setProfileEntry(String entry) {
		profileEntry = entry;
	}

	public int getFixedWidth() {
		return 0;
	}

	public String getBaseInputID() {
		return baseID;
	}

	public Object getInitialValue() {
		return null;
	}

	/**
	 * An input counts as profiled if its own profile entry is non-empty. Otherwise the value is
	 * read as XML, and every node the walker visits is checked through
	 * XmlBuilderCall.getProfileEntryForNode, returning true at the first non-empty entry. For
	 * example, an empty entry whose value holds one node with a profile entry gives true; a null
	 * value gives false.
	 */
	public boolean isProfiled() {
		String entry = getProfileEntry();
		if (entry != null && entry.length() != 0) {
			return true;
		} else {
			IXml value = getXml();
			if (value != null) {
				// check every node of the value for a profile entry
				XmlTreeWalker walker = new XmlTreeWalker(value);
				for (IXml node = walker.getCurrent(); node != null; node =
					walker.getNext()) {
					entry = XmlBuilderCall.getProfileEntryForNode(node);
					if (entry != null && entry.length() != 0) {
						return true;
					}
				}
			}
			return false;
		}

	}

	/**
	 * @see com.valvatia.generation.DynamicBuilderInputDefinition#getBaseBuilderCall()
	 */
	public String getBaseBuilderCall() {
		return baseBuilderCall;
	}

	/**
	 * @see com.valvatia.generation.DynamicBuilderInputDefinition#getCoordinatorNamespace()
	 */
	public String getCoordinatorNamespace() {
		return coordinatorNamespace;
	}

	/**
	 * @see com.valvatia.generation.DynamicBuilderInputDefinition#getUseAssociatedCoordinator()
	 */
	public boolean getUseAssociatedCoordinator() {
		return useAssociatedCoordinator;
	}

	/**
	 * @see com.valvatia.generation.DynamicBuilderInputDefinition#setBaseBuilderCall(String)
	 */
	public void setBaseBuilderCall(
		String modelAndCallID) {
		this.baseBuilderCall = modelAndCallID;
	}

	/**
	 * @see com.valvatia.generation.DynamicBuilderInputDefinition#setCoordinatorNamespace(String)
	 */
	public void setCoordinatorNamespace(String namespace) {
		coordinatorNamespace = namespace;
	}

	/**
	 * @see com.valvatia.generation.DynamicBuilderInputDefinition#setUseAssociatedCoordinator(boolean)
	 */
	public void setUseAssociatedCoordinator(boolean useCoord) {
		useAssociatedCoordinator = useCoord;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.generation.DynamicBuilderInputDefinition#getPathFinder()
	 */
	public String getPathFinder() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.generation.DynamicBuilderInputDefinition#setPathFinder(String)
	 */
	public void setPathFinder(String pathFinder) {

	}

	/* (non-Javadoc)
	 * @see com.valvatia.generation.ProfileableEntity#getEmptyValueReplacement()
	 */
	public Object getEmptyValueReplacement() {
		return null;
	}

}
