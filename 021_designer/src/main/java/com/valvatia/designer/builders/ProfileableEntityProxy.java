/*
 * Holds an editable snapshot of a profileable entity's settings that can later be written back
 * onto an entity. The two-argument constructor reads the value, prompt, name, profile fields, help
 * text and required flag from any entity. When the entity is also a DynamicBuilderInputDefinition,
 * it also reads the arguments, group, path finder, page, editor, visibility, property-panel flag
 * and empty-value replacement. With updateBuilderInput true it keeps that entity, so setObject
 * also forwards new values to it. getString, getBoolean and getXml all derive from the one value
 * field, and isProfiled walks that value's XML tree.
 */
package com.valvatia.designer.builders;

import com.valvatia.editor.uitools.widgets.Widget;
import com.valvatia.generation.BuilderInputDefinition;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.generation.ProfileableEntity;
import com.valvatia.generation.implementation.XmlBuilderCall;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlTreeWalker;

import java.util.HashMap;
import java.util.Map;

/**
 * Proxy holding the data associated with a ProfileableEntity.
 */

public class ProfileableEntityProxy implements DynamicBuilderInputDefinition {
    /**
     * Starts as an empty map; the constructor replaces it with whatever map the source's
     * getArguments returns, or with a new empty map. setArgument writes into the map held at the
     * time of the call.
     */
    protected Map arguments = new HashMap();
    /**
     * Single store behind getObject, getString, getBoolean and getXml. setString, setBoolean and
     * setXml overwrite it locally; only setObject also forwards to actualDef.
     */
    protected Object value;
    protected String editorClassName;
    protected String prompt;
    protected String name;
    protected int profileType;
    protected String profileEntry;
    protected String groupID;
    protected String pathFinder;
    /**
     * Defaults to true and keeps that value when the source entity is not a
     * DynamicBuilderInputDefinition.
     */
    protected boolean availableInPropertyPanel = true;
    protected Object emptyValueReplacement;
    protected String pageID;
    protected Widget editor;
    protected String helpText;
    protected boolean isRequired;
    protected boolean isVisible;
    protected int type;
    protected boolean isCallable;
    protected String baseID;
    /**
     * Set only by the two-argument constructor when updateBuilderInput is true and the source is
     * dynamic; null in every other case.
     */
    protected DynamicBuilderInputDefinition actualDef;
    protected boolean useAssociatedCoordinator;
    protected String coordinatorNamespace;
    protected String baseBuilderCall;
    public ProfileableEntityProxy() {
        super();
    }

    /**
     * Creates a proxy holding a copy of the given entity's data.
     */
    public ProfileableEntityProxy(ProfileableEntity def) {
    	// Passes false, so values later set through setObject stay in this proxy and are not
    	// pushed to the source entity.
    	this(def, false);
    }
    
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
        // Entities that are not dynamic definitions supply only the basic fields read above.
        if (def instanceof DynamicBuilderInputDefinition) {
            dbdef = (DynamicBuilderInputDefinition) def;
        }
        if (dbdef != null) {
        	// Keeping the source here is what lets setObject keep the source in step with the
        	// proxy.
        	if (updateBuilderInput) this.actualDef = dbdef;
            this.arguments = dbdef.getArguments();
            this.groupID = dbdef.getGroupID();
            this.pathFinder = dbdef.getPathFinder();
            this.pageID = dbdef.getPageID();
            this.editor = dbdef.getInputEditor();
            // Visibility is read through the BuilderInputDefinition type.
            this.isVisible = ((BuilderInputDefinition) dbdef).isVisible();
            this.availableInPropertyPanel = dbdef.isAvailableInPropertyPanel();
            this.emptyValueReplacement = dbdef.getEmptyValueReplacement();
        }
        else {
            // A non-dynamic source still gets a map, so setArgument and the putAll in copyTo have
            // one to work on; the other dynamic fields stay null or false.
            this.arguments = new HashMap();
        }
    }

    /**
     * Value and profile entry are written to every target. Prompt, help text, required flag, editor
     * class, arguments, group, page and visibility are written only to DynamicBuilderInputDefinition
     * targets.
     */
    public void copyTo(ProfileableEntity def) {
        // Name, profile type, path-finder-free fields such as availableInPropertyPanel and
        // emptyValueReplacement are not part of what is written back.
        def.setObject(value);
        def.setProfileEntry(profileEntry);
        DynamicBuilderInputDefinition dbdef = null;
        if (def instanceof DynamicBuilderInputDefinition) {
            dbdef = (DynamicBuilderInputDefinition) def;
            dbdef.setPrompt(prompt);
            dbdef.setHelpText(helpText);
            dbdef.setRequired(isRequired);
            // Called before the arguments are merged below, so any clearing the target does for
            // clearArguments=true happens first and the proxy's arguments land afterwards.
            dbdef.setEditorClassName(editorClassName, true);
            Map tgtArgs = dbdef.getArguments();
            // Merges rather than replaces: keys present in both take the proxy's value, and target
            // keys absent from the proxy remain, unless the previous call cleared them.
            tgtArgs.putAll(arguments);
            dbdef.setGroupID(groupID);
            dbdef.setPathFinder(pathFinder);
            dbdef.setPageID(pageID);
            dbdef.setVisible(isVisible);
        }
    }

    public Widget createInputEditor() {
        // Always throws, so callers must not ask the proxy to build an editor widget.
        throw new UnsupportedOperationException(this.getClass().getName() + ".createInputEditor()");
    }

    /**
     * @return arguments
     */
    public java.util.Map getArguments() {
        return arguments;
    }

    /**
     * @param arguments
     */
    public void setArguments(java.util.Map arguments) {
        this.arguments = arguments;
    }

    /**
     * @return boolean
     */
    public boolean getBoolean() {
        // Null counts as false rather than throwing.
        if (value == null) {
            return false;
        }
        else {
            // Parses the value's text, which is true only for "true" in any case. For example,
            // Boolean.TRUE or "TRUE" gives true, while "yes" or "1" gives false.
            return (new Boolean(value.toString())).booleanValue();
        }
    }

    /**
     * @return java.lang.String
     */
    public java.lang.String getEditorClassName() {
        return editorClassName;
    }

    /**
     * @see com.valvatia.generation.DynamicBuilderInputDefinition#getGroupID()
     */
    public boolean isAvailableInPropertyPanel() {
        return availableInPropertyPanel;
    }

    public Object getEmptyValueReplacement() {
        return emptyValueReplacement;
    }

    public String getPathFinder() {
        return pathFinder;
    }

    public void setPathFinder(String pathFinder) {
        this.pathFinder = pathFinder;
    }

    public String getGroupID() {
        return groupID;
    }

    /**
     * @see com.valvatia.generation.DynamicBuilderInputDefinition#getPageID()
     */
    public String getPageID() {
        return pageID;
    }

    /**
     * @return always null
     */
    public Widget getInputEditor() {
        return null;
    }

    /**
     * @param editor
     */
    public void setInputEditor(Widget editor) {
        this.editor = editor;
    }

    /**
     * @return java.lang.Object
     */
    public java.lang.Object getObject() {
        return value;
    }

    /**
     * @return java.lang.String
     */
    public java.lang.String getProfileEntry() {
        return profileEntry;
    }

    /**
     * @return java.lang.String
     */
    public java.lang.String getString() {
        // Null-safe; any non-null value is rendered with toString.
        return (value == null) ? null : value.toString();
    }

    /**
     * @return com.valvatia.util.IXml
     */
    public com.valvatia.util.IXml getXml() {
        // A value that is not an IXml gives null, as a builder input's getXml does.
        return (value instanceof IXml) ? (IXml) value : null;
    }

    public boolean hasValue() {
        return false;
    }

    public void removeValue() {
    }

    /**
     * @param argumentName
     * @param value
     */
    public void setArgument(java.lang.String argumentName, java.lang.Object value) {
        // Writes into the map the proxy currently holds, which may be the map obtained from the
        // source entity.
        arguments.put(argumentName, value);
    }

    /**
     * @param value
     */
    public void setBoolean(boolean value) {
        this.value = new Boolean(value);
    }

    /**
     * @param javaClassName
     * @param clearArguments
     */
    public void setEditorClassName(java.lang.String javaClassName, boolean clearArguments) {
        editorClassName = javaClassName;
        if (clearArguments) {
            // Replaces the map instead of clearing it, so a map obtained from the source entity is
            // left as it was.
            arguments = new HashMap();
        }
    }

    /**
     * @see com.valvatia.generation.DynamicBuilderInputDefinition#setGroupID(java.lang.String)
     */
    public void setGroupID(String id) {
        groupID = id;
    }

    /**
     * @see com.valvatia.generation.DynamicBuilderInputDefinition#setPageID(java.lang.String)
     */
    public void setPageID(String id) {
        pageID = id;
    }

    /**
     * @param text
     */
    public void setHelpText(String text) {
        helpText = text;
    }

    /**
     * @param value
     */
    public void setObject(java.lang.Object value) {
    	// Forwarded first, so the source entity kept by the two-argument constructor sees the same
    	// value as the proxy.
    	if (actualDef != null) {
    		actualDef.setObject(value);
    	}
        this.value = value;
    }

    /**
     * @param prompt
     */
    public void setPrompt(java.lang.String prompt) {
        this.prompt = prompt;
    }

    /**
     * @param type
     */
    public void setProfileType(int type) {
        profileType = type;
    }

    /**
     * @param isRequired
     */
    public void setRequired(boolean isRequired) {
        this.isRequired = isRequired;
    }

    /**
     * @param text
     */
    public void setString(java.lang.String text) {
        // Stores locally only; unlike setObject, nothing is forwarded to actualDef.
        value = text;
    }

    /**
     * @see com.valvatia.generation.BuilderInputDefinition#setVisible(boolean)
     */
    public void setVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    /**
     * @param value
     */
    public void setXml(com.valvatia.util.IXml value) {
        // Stores locally only, like setString; getXml returns it as long as it is an IXml.
        this.value = value;
    }

    /**
     * @return String
     */
    public String getHelpText() {
        return helpText;
    }

    /**
     * @return String
     */
    public String getName() {
        return name;
    }

    /**
     * @return int
     */
    public int getProfileType() {
        return profileType;
    }

    /**
     * @return String
     */
    public String getPrompt() {
        return prompt;
    }

    /**
     * @return int
     */
    public int getType() {
        return type;
    }

    /**
     * @return boolean
     */
    public boolean isCallable() {
        return isCallable;
    }

    /**
     * @return boolean
     */
    public boolean isRequired() {
        return isRequired;
    }

    /**
     * @see com.valvatia.generation.BuilderInputDefinition#isDeprecated()
     */
    public boolean isDeprecated() {
        return false;
    }

    /**
     * @see com.valvatia.generation.BuilderInputDefinition#isVisible()
     */
    public boolean isVisible() {
        return isVisible;
    }

    /**
     * @see com.valvatia.generation.DynamicBuilderInputDefinition#makeDynamicCopy(BuilderInputs)
     */
    public DynamicBuilderInputDefinition makeDynamicCopy(BuilderInputs builderInputs) {
        // Returns this same object rather than a copy, so any "copy" shares all state with the
        // proxy.
        return this;
    }

    /**
     * @see com.valvatia.generation.ProfileableEntity#setProfileEntry(java.lang.String)
     */
    public void setProfileEntry(String entry) {
        profileEntry = entry;
    }

    /**
     * @see com.valvatia.generation.DynamicBuilderInputDefinition#getFixedWidth()
     */
    public int getFixedWidth() {
        return 0;
    }

    /**
     * @return the base input ID
     */
    public String getBaseInputID() {
        return baseID;
    }

    /**
     * @return always null
     */
    public Object getInitialValue() {
        return null;
    }

    /**
     * @see com.valvatia.generation.ProfileableEntity#isProfiled()
     */
    public boolean isProfiled() {
        // Profiled if the entity has its own non-empty profile entry, or if any node of its XML
        // value has one. A null or non-IXml value gives false.
        String entry = getProfileEntry();
        // An empty string counts as no entry, so only then is the XML value searched.
        if ((entry == null) || (entry.length() == 0)) {
            IXml value = getXml();
            if (value != null) {
                // The walk starts at the walker's current node and follows getNext until it yields
                // null. The first node with a non-empty entry ends the search with true.
                XmlTreeWalker walker = new XmlTreeWalker(value);
                IXml node = walker.getCurrent();
                while (node != null) {
                    String profile = XmlBuilderCall.getProfileEntryForNode(node);
                    if ((profile != null) && (profile.length() != 0)) {
                        return true;
                    }
                    node = walker.getNext();
                }
                // Every node was visited and none had a profile entry.
                return false;
            }
            else {
                return false;
            }
        }
        else {
            return true;
        }
    }

    /**
     * @see com.valvatia.generation.BuilderCallInputDefinition#getBaseBuilderCall()
     */
    public String getBaseBuilderCall() {
        return baseBuilderCall;
    }

    /**
     * @see com.valvatia.generation.BuilderCallInputDefinition#getCoordinatorNamespace()
     */
    public String getCoordinatorNamespace() {
        return coordinatorNamespace;
    }

    /**
     * @see com.valvatia.generation.BuilderCallInputDefinition#getUseAssociatedCoordinator()
     */
    public boolean getUseAssociatedCoordinator() {
        return this.useAssociatedCoordinator;
    }

    /**
     * @see com.valvatia.generation.BuilderCallInputDefinition#setBaseBuilderCall(java.lang.String)
     */
    public void setBaseBuilderCall(String modelAndCallID) {
        baseBuilderCall = modelAndCallID;
    }

    /**
     * @see com.valvatia.generation.BuilderCallInputDefinition#setCoordinatorNamespace(java.lang.String)
     */
    public void setCoordinatorNamespace(String namespace) {
        coordinatorNamespace = namespace;
    }

    /**
     * @see com.valvatia.generation.BuilderCallInputDefinition#setUseAssociatedCoordinator(boolean)
     */
    public void setUseAssociatedCoordinator(boolean useCoord) {
        useAssociatedCoordinator = useCoord;
    }

}
