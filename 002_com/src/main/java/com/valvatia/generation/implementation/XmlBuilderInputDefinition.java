/*
 * Reads one builder input's settings from an XML definition element, filling each setting the
 * element leaves out from a base definition: either another builder's input named in a "base"
 * attribute or a shared default. The input's value lives in a BuilderInputs store under the
 * input's name. Each typed setter writes that store and then pushes the same value into the
 * attached editor widget, if one is set. Static helpers walk a whole inputs element either to
 * replace Prompt, HelpText and chosen editor arguments with resource bundle strings, or to print
 * key=value lines for them. Both helpers use the same key scheme and recurse into nested editors.
 * Type and profile-type text is turned into int codes through a lazily built shared map.
 */
package com.valvatia.generation.implementation;

import com.valvatia.BSConfig;
import com.valvatia.editor.uitools.widgets.NonStringWidget;
import com.valvatia.editor.uitools.widgets.Widget;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.BuilderManager;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Built either from a definition element, which inherits from a base, or directly from field
 * values, which is the path used by makeDynamicCopy and setupDefault.
 */
public class XmlBuilderInputDefinition implements DynamicBuilderInputDefinition {

	/**
	 * A root key for checking key values in resource bundle. Note the trailing '.'
	 */
	protected static final String ARGUMENT_RESOURCE_EXTENSION = "Argument.";

	/**
	 * BSConfig property-list key whose values name the editor arguments whose text is translated;
	 * it is read once into translatedArguments.
	 */
	protected static final String ARGUMENTS_TRANSLATED_KEY = "valvatia.settings.builderInputArguments.translated";
	/**
	 * BSConfig property-list key whose values name the editor arguments that hold nested Editor
	 * elements; these arguments are recursed into instead of translated.
	 */
	protected static final String ARGUMENTS_EDITOR_RECURSION_KEY = "valvatia.settings.builderInputArguments.editorRecursionSignal";
	
	/**
	 * Identifies the default builder input definition for attribute retrieval.
	 */
	protected static XmlBuilderInputDefinition defaultBuilderInputDefinition = null;

	/**
	 * Value store keyed by name; the shared default is built with null here, so every value
	 * accessor checks for null first.
	 */
	protected BuilderInputs builderInputs;
	protected String name;
	protected String prompt;
	protected String helpText;
	protected String groupID;
	protected String pageID;
	protected String namespace;
	protected String baseCall;
	protected String pathFinder = null;
	/**
	 * Type code from intValues: 0 String, 1 Xml, 2 Boolean, 3 Object; getString, setString and
	 * hasValue branch on it.
	 */
	protected int type;
	protected boolean isReq;
	protected boolean isDeprecated;
	protected boolean isVis;
	protected boolean isCall;
	protected boolean isProperty;
	protected boolean useCoord;
	/**
	 * Profile type code from the same map: 0 None, 1 Value, 2 XmlElements.
	 */
	protected int pType;
	protected IXml editorNode;
	protected IXml definition;
	protected Object initialValue;
	protected Object emptyValueReplacement;
	/**
	 * Editor arguments read from editorNode; setArgument writes straight into this map.
	 */
	protected Map arguments = null;
	/**
	 * Becomes true only in setInputEditor, after which setArgument also forwards each argument to
	 * the widget.
	 */
	protected boolean propagateArguments;

	/**
	 * Both UI fields are package-visible and are only stored and returned here.
	 */
	Object widgetPanel;
	Widget inputEditor;
	
	/**
	 * The name attribute is mandatory; a missing or empty name throws before any inheritance is
	 * done.
	 */
	public XmlBuilderInputDefinition(
		IXml definition,
		BuilderInputs inputs) {
			
		this.definition = definition;
		builderInputs = inputs;
		name = definition.getAttribute("name");
		if (name == null || name.length() == 0) {
			throw new RuntimeException(
				Messages.getString("XmlBuilderInputDefinition.1"));//$NON-NLS-1$
		}

		/*
		 * First, make sure we have the default copied over
		 */
		if (defaultBuilderInputDefinition == null)
			setupDefault();

		// Starts from the shared default, so inputs without a usable base still get complete
		// settings.
		XmlBuilderInputDefinition base = defaultBuilderInputDefinition;
		/*
		 * If a base attribute exists, then get it, and retrieve it.
		 */
		String baseStr = definition.getAttribute("base"); //$NON-NLS-1$
		// The base attribute is "builderID.inputName", split at the last dot; for example
		// "a.b.Foo.label" gives builder "a.b.Foo" and input "label". Text with no dot throws. An
		// unknown builder, or an unknown input name within a known builder, leaves the shared
		// default as the base.
		if (baseStr != null && baseStr.length() != 0) {
			int pos = baseStr.lastIndexOf("."); //$NON-NLS-1$
			if (pos == -1) {
				String msg =
					StringUtil.printf(
						Messages.getString("XmlBuilderInputDefinition.0"),
						name);
				throw new RuntimeException(msg);
			}
			String baseName = baseStr.substring(pos + 1);
			baseStr = baseStr.substring(0, pos);
			BuilderDef bDef =
				BuilderManager.getManager().getBuilderDef(baseStr);
			if (bDef != null) {
				// The base input must itself be an XmlBuilderInputDefinition, or this cast fails.
				base =
					(XmlBuilderInputDefinition) bDef.getInputDefinition(
						baseName);
				if (base == null) {
					base = defaultBuilderInputDefinition;
				}
			}

		}

		// Each string setting takes the element's text when it is non-empty and trimmed, otherwise
		// the base's value. The order of these assignments does not matter, because each one reads
		// only the definition and the base.
		prompt = chooseOne(definition.getText("Prompt"), base.getPrompt());
		groupID = chooseOne(definition.getText("Group"), base.getGroupID());
		pageID = chooseOne(definition.getText("Page"), base.getPageID());
		helpText =
			chooseOne(definition.getText("HelpText"), base.getHelpText());
                 pathFinder =
                         chooseOne(definition.getText("PathFinder"), base.getPathFinder());
		// Type text must match a key in intValues exactly; unknown or missing text keeps the
		// base's code.
		type = chooseOne(definition.getText("Type"), base.getType());
		// For boolean settings, any non-empty text other than "true" (any case) gives false, not
		// the base value; for example, "yes" gives false.
		isReq =
			chooseOne(definition.getText("Required"), base.isRequired());
		isDeprecated =
			chooseOne(
				definition.getText("Deprecated"),
				base.isDeprecated());
		isVis =
			chooseOne(definition.getText("Visible"), base.isVisible());
		isCall =
			chooseOne(definition.getText("Callable"), base.isCallable());
		isProperty =
			chooseOne(
				definition.getText("Property"),
				base.isAvailableInPropertyPanel());
		pType =
			chooseOne(
				definition.getText("ProfileType"),
				base.getProfileType());
		baseCall =
			chooseOne(
				definition.getText("BaseBuilderCall"),
				base.getBaseBuilderCall());
		useCoord =
			chooseOne(
				definition.getText("UseAssociatedCoordinator"),
				base.getUseAssociatedCoordinator());
		namespace =
			chooseOne(
				definition.getText("CoordinatorNamespace"),
				base.getCoordinatorNamespace());
		// See evalObjectTypeValue: a present element overrides the base even when it is empty.
		initialValue = evalObjectTypeValue(definition.findElement("InitialValue"), base.getInitialValue());
		emptyValueReplacement = evalObjectTypeValue(definition.findElement("EmptyValueReplacement"), base.getEmptyValueReplacement());

		/*
		 * The Editor element is copied into the new definition, inheriting from the base editor
		 */
		editorNode = XmlEditorUtil.duplicateAndInherit(definition.findElement("Editor"), base.getEditorNode());
		arguments = XmlEditorUtil.getArguments(editorNode);
	}
	
	/**
	 * A present node gives its trimmed text as a String when non-empty, otherwise its first child
	 * element, which is null for an empty element such as <InitialValue/>. Only an absent node
	 * falls back to baseVal.
	 */
	private Object evalObjectTypeValue(IXml node, Object baseVal) {
		Object value;
		if (node != null) {
			String initStr = safeTrim(node.getText());
			if (initStr != null && initStr.length() != 0) {
					value = initStr;
				} else {
					value = node.getFirstChildElement();
				}			
		} else {
			value =	 baseVal;
		}
		
		return value;
	}

	/**
	 * Constructor for XmlBuilderInputDefinition. This is a convenience constructor
	 * for main-line builder documents.
	 */
	public XmlBuilderInputDefinition(
		String name,
		String prompt,
		String groupID,
		String helpText,
		int type,
		boolean isReq,
		boolean isVis,
		int profileType,
		IXml editorNode,
		BuilderInputs inputs) {
			
		// No inheritance happens here: pageID, pathFinder, namespace, baseCall and useCoord stay
		// null or false unless the caller sets them afterwards.
		this.name = name;
		this.prompt = prompt;
		this.groupID = groupID;
		this.helpText = helpText;
		this.type = type;
		this.isReq = isReq;
		this.isVis = isVis;
		pType = profileType;
		this.editorNode = editorNode;
		isDeprecated = false;
		// A null editor is replaced by a freshly parsed text-input editor, after making sure the
		// shared default exists, so getArguments and getEditorClassName have a node to read when
		// the parse succeeds.
		if (this.editorNode == null) {
			if (defaultBuilderInputDefinition == null)
				setupDefault();
			this.editorNode = newDefaultEditor();
		}
		arguments = XmlEditorUtil.getArguments(this.editorNode);
		builderInputs = inputs;
		/*
		 * If you're going to call this constructor directly, please remember to make
		 * sure these are set to the right values.
		 */
		isCall = true;
		isProperty = true;
		initialValue = null;
		emptyValueReplacement = null;
	}
	
        public String getPathFinder() {
          return pathFinder;
        }

        public void setPathFinder(String pathFinder) {
          this.pathFinder = pathFinder;
        }
        
	/* (non-Javadoc)
	 * @see com.valvatia.generation.DynamicBuilderInputDefinition#getName()
	 */
	public String getName() {
		return name;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.generation.DynamicBuilderInputDefinition#getPrompt()
	 */
	public String getPrompt() {
		return prompt;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.generation.DynamicBuilderInputDefinition#getGroupID()
	 */
	public String getGroupID() {
		return groupID;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.generation.DynamicBuilderInputDefinition#getPageID()
	 */
	public String getPageID() {
		return pageID;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.generation.DynamicBuilderInputDefinition#getHelpText()
	 */
	public String getHelpText() {
		return helpText;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.generation.DynamicBuilderInputDefinition#getType()
	 */
	public int getType() {
		return type;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.generation.DynamicBuilderInputDefinition#isRequired()
	 */
	public boolean isRequired() {
		return isReq;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.generation.DynamicBuilderInputDefinition#isDeprecated()
	 */
	public boolean isDeprecated() {
		return isDeprecated;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.generation.DynamicBuilderInputDefinition#isVisible()
	 */
	public boolean isVisible() {
		return isVis;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.generation.DynamicBuilderInputDefinition#isCallable()
	 */
	public boolean isCallable() {
		return isCall;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.generation.DynamicBuilderInputDefinition#isAvailableInPropertyPanel()
	 */
	public boolean isAvailableInPropertyPanel() {
		return isProperty;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.generation.DynamicBuilderInputDefinition#getProfileType()
	 */
	public int getProfileType() {
		return pType;
	}

	public IXml getDefinition() {
		return definition;
	}

	public IXml getEditorNode() {
		return editorNode;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.generation.DynamicBuilderInputDefinition#getCoordinatorNamespace()
	 */
	public String getCoordinatorNamespace() {
		return namespace;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.generation.DynamicBuilderInputDefinition#getBaseBuilderCall()
	 */
	public String getBaseBuilderCall() {
		return baseCall;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.generation.DynamicBuilderInputDefinition#getUseAssociatedCoordinator()
	 */
	public boolean getUseAssociatedCoordinator() {
		return useCoord;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.generation.DynamicBuilderInputDefinition#setVisible(boolean)
	 */
	public void setVisible(boolean isVisible) {
		this.isVis = isVisible;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.generation.DynamicBuilderInputDefinition#setGroupID(java.lang.String)
	 */
	public void setGroupID(String id) {
		groupID = id;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.generation.DynamicBuilderInputDefinition#setPageID(java.lang.String)
	 */
	public void setPageID(String id) {
		pageID = id;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.generation.DynamicBuilderInputDefinition#setHelpText(java.lang.String)
	 */
	public void setHelpText(String text) {
		helpText = text;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.generation.DynamicBuilderInputDefinition#setPrompt(java.lang.String)
	 */
	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	public void setProfileType(int pType) {
		this.pType = pType;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.generation.DynamicBuilderInputDefinition#setCoordinatorNamespace(java.lang.String)
	 */
	public void setCoordinatorNamespace(String namespace) {
		this.namespace = namespace;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.generation.DynamicBuilderInputDefinition#setBaseBuilderCall(java.lang.String)
	 */
	public void setBaseBuilderCall(String modelAndCallID) {
		this.baseCall = modelAndCallID;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.generation.DynamicBuilderInputDefinition#setUseAssociatedCoordinator(boolean)
	 */
	public void setUseAssociatedCoordinator(boolean useCoordinator) {
		this.useCoord = useCoordinator;
	}
	/**
	 * Only a BuilderInputsInternal store keeps profile entries; with any other store this returns
	 * null, and isProfiled then relies on the XML value alone.
	 */
	public String getProfileEntry() {
		if (builderInputs instanceof BuilderInputsInternal) {
			return ((BuilderInputsInternal) builderInputs).getProfileEntry(
				name);
		} else
			return null;
	}
	/**
	 * With any other store the entry is dropped without notice.
	 */
	public void setProfileEntry(String entry) {
		if (builderInputs instanceof BuilderInputsInternal) {
			((BuilderInputsInternal) builderInputs).setProfileEntry(
				name,
				entry);
		}
	}
	/**
	 * @param isRequired boolean
	 */
	public void setRequired(boolean isRequired) {
		this.isReq = isRequired;
	}
	/**
	 * @return The string ID of the base model for this input
	 * definition, if any.
	 */
	public String getBaseInputID() {
		// Returns the raw "builderID.inputName" attribute, unsplit, from the definition element.
		return definition.getAttribute("base");
	}

	public Object getInitialValue() {
		return initialValue;
	}

	public Object getEmptyValueReplacement() {
		return emptyValueReplacement;
	}

	protected void setInitialValue(Object object) {
		initialValue = object;
	}

	protected void setEmptyValueReplacement(Object object) {
		emptyValueReplacement = object;
	}

	/**
	 * The constructor stores editorNode as given, so the copy and the original share one editor
	 * XML node. The copy's callable flag comes from the constructor (true) and its deprecated flag
	 * is false, whatever the original holds.
	 */
	public DynamicBuilderInputDefinition makeDynamicCopy(BuilderInputs inputs) {
		XmlBuilderInputDefinition copy =
			new XmlBuilderInputDefinition(
				name,
				prompt,
				groupID,
				helpText,
				type,
				isReq,
				isVis,
				pType,
				editorNode,
				inputs);
		copy.definition = definition;
		copy.pageID = pageID;
		copy.useCoord = useCoord;
		copy.namespace = namespace;
		copy.baseCall = baseCall;
		copy.isProperty = isProperty;
		copy.setInitialValue(getInitialValue());
		copy.setEmptyValueReplacement(getEmptyValueReplacement());
		copy.setPathFinder(getPathFinder());
		return copy;

	}

	public String getEditorClassName() {
		return XmlEditorUtil.getJavaClass(editorNode);
	}
	
	/**
	 * The map is reloaded from editorNode only when it is null; setEditorClassName does not reset
	 * it.
	 */
	public Map getArguments() {
		if (arguments == null) {
			arguments = XmlEditorUtil.getArguments(editorNode);
		}
		return arguments;
	}
	
	public void setEditorClassName(String className, boolean clearArguments) {
		XmlEditorUtil.setEditorClassName(editorNode, className, clearArguments);
	}
	
	/**
	 * The argument is always kept in the map; it reaches the widget only once setInputEditor has
	 * switched propagation on.
	 */
	public void setArgument(String argumentName, Object value) {
		arguments.put(argumentName, value);
		if (propagateArguments) {
			if (inputEditor != null) {
				inputEditor.setArgument(argumentName, value);
			}
		}

	}
	
	public boolean hasValue() {
		return hasValue(builderInputs, name, type);
	}
	
	public void removeValue() {
		builderInputs.removeValue(name);
	}
	
	/**
	 * Static method so that other objects may know if there are any values in a class besides
	 * the dynamic version.
	 */
	static boolean hasValue(BuilderInputs builderInputs, String name, int type) {
		// Codes 0 and 2 (String, Boolean) read the string value and fall back to an object value;
		// code 1 reads XML; code 3 reads an object. Any other code leaves result false.
		boolean result = false;
		if (builderInputs != null) {
			Object val = null;
			switch (type) {
				case 0 :
				case 2 :
					val = builderInputs.getString(name, null);
					// A text input may also hold an object, as the PageLocation page automation hands its controls.
					if (val == null)
						val = builderInputs.getObject(name, null);
					break;
				case 1 :
					val = builderInputs.getXml(name, null);
					break;
				case 3 :
					val = builderInputs.getObject(name, null);
					break;
			}
			if (val != null)
				result = true;
		}
		return result;
	}

	/**
	 * @return Returns the inputEditor.
	 */
	public Widget getInputEditor() {
		return inputEditor;
	}
	/**
	 * @param editor The inputEditor to set.
	 */
	public void setInputEditor(Widget editor) {
		// Propagation stays on from here; there is no setter that turns it off.
		this.inputEditor = editor;
		this.propagateArguments = true;
	}
	
	/**
	 * @return Returns the widgetPanel.
	 */
	public Object getWidgetPanel() {
		return widgetPanel;
	}
	/**
	 * @param widgetPanel The widgetPanel to set.
	 */
	public void setWidgetPanel(Object widgetPanel) {
		this.widgetPanel = widgetPanel;
	}
	
	  /**
	   * Checks to see if there are any profile entries in the profiling node.
	   * Should fast fail.
	   */
	public boolean isProfiled() {

		//Check the profile entry on the builder input
		String entry = getProfileEntry();
		// Returns at the first hit: a non-empty profile entry on the input, otherwise any node in
		// the XML value, visited depth-first by XmlTreeWalker, for which XmlBuilderCall reports a
		// non-empty profile entry.
		if ((entry != null) && (entry.length() != 0))
			return true;

		//Check the values of the builder input.
		IXml value = getXml();
		if (value != null) {
			IXml node;
			XmlTreeWalker walker = new XmlTreeWalker(value);
			for (node = walker.getCurrent();
				node != null;
				node = walker.getNext()) {
				String profile = XmlBuilderCall.getProfileEntryForNode(node);
				if (profile != null && profile.length() != 0) {
					return true;
				}

			}
		}
		return false;

	}

	/**
	 * Volatile so that the fully filled map published by initializeIntValues is seen by
	 * chooseOne's unsynchronized null check.
	 */
	protected static volatile HashMap intValues = null;

	/**
	 * Only null or zero-length text falls back. Whitespace-only text such as "  " is kept and
	 * trims to "".
	 */
	protected static String chooseOne(String one, String two) {
		if (one == null || one.length() == 0)
			return two;
		else
			return one.trim();
	}

	/**
	 * The lookup is exact and untrimmed, so "xml" or " Xml" is not found and the fallback is
	 * returned.
	 */
	protected static int chooseOne(String one, int two) {
		if (one == null || one.length() == 0)
			return two;
		else {
			if (intValues == null)
				initializeIntValues();
			Integer i = (Integer) intValues.get(one);
			if (i == null)
				return two;
			else
				return i.intValue();
		}
	}

	/**
	 * Synchronized and re-checked, so only one thread builds the map. It is filled in a local
	 * variable and assigned last, so readers never see a partly filled map.
	 */
	protected static synchronized void initializeIntValues() {
		if (intValues == null) {
			HashMap intValues = new HashMap();
			intValues.put(Names.PT_NONE1, new Integer(0));
			intValues.put(
				Names.PT_VALUE1,
				new Integer(1));
			intValues.put(
				Names.PT_ELEMENTS1,
				new Integer(2));
			intValues.put(
				Names.TY_STRING1,
				new Integer(0));
			intValues.put(
				Names.TY_XML1,
				new Integer(1));
			intValues.put(
				Names.TY_BOOLEAN1,
				new Integer(2));
			intValues.put(
				Names.TY_OBJECT1,
				new Integer(3));
			XmlBuilderInputDefinition.intValues = intValues;
		}
	}

	/**
	 * Returns true only for "true" in any case; any other non-empty text returns false.
	 */
	protected static boolean chooseOne(String one, boolean two) {
		if (one == null || one.length() == 0)
			return two;
		else
			return one.equalsIgnoreCase("true");
	}

	/**
	 * On a parse failure the stack trace is printed and null is returned.
	 */
	protected IXml newDefaultEditor() {
		IXml edNode = null;
		try {
			edNode = XmlUtil
					.parseXml(
							"<Editor JavaClass=\"com.valvatia.ide.edittools.TextWidget\"><UIType>TextInput</UIType><ExtraData>400</ExtraData></Editor>");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return edNode;
	}

	/**
	 * The shared base has a null name and null strings, type 0 (String), is not required, is
	 * visible, has profile type 1 (Value), has no store and is kept out of the property panel.
	 * Like initializeIntValues, it is created once under the class lock.
	 */
	protected static synchronized void setupDefault() {
		if (defaultBuilderInputDefinition == null) {
			IXml edNode = null;
			try {
				edNode = XmlUtil
						.parseXml("<Editor JavaClass=\"com.valvatia.ide.edittools.TextWidget\"><UIType>TextInput</UIType><ExtraData>400</ExtraData></Editor>");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			defaultBuilderInputDefinition =
				new XmlBuilderInputDefinition(
					null,
					null,
					null,
					null,
					0,
					false,
					true,
					1,
					edNode,
					null);
			defaultBuilderInputDefinition.isProperty = false;
		}
	}

	/**
	 * Returns false when there is no store, and false when the store has no value.
	 */
	public boolean getBoolean() {
		if (builderInputs == null)
			return false;

		return builderInputs.getBoolean(name, false);

	}
	/**
	 * The editor gets the text "true" or "false"; a NonStringWidget receives it through setValue
	 * rather than setStringData.
	 */
	public void setBoolean(boolean value) {

		if (builderInputs != null) {
			builderInputs.setBoolean(name, value);
		}
		if (inputEditor != null) {
			String strValue = value ? "true" : "false";
			if (inputEditor instanceof NonStringWidget)
				((NonStringWidget) inputEditor).setValue(strValue);
			else
				inputEditor.setStringData(strValue);
		}
	}
	/**
	 * For an XML-typed input, a BadXML wrapper made by safeParseXML returns its text, so what the
	 * user typed comes back. Any other node is serialized.
	 */
	public String getString() {
		String result = null;
		if (builderInputs != null) {
			if (type == 1) {

				//Handle XML whose values ought to be strings.

				IXml xml = builderInputs.getXml(name, null);

				if (xml != null) {
					if (xml.getName().equals(BADXML))
						result = xml.getText();
					else
						result = xml.toString();
				}

			} else {
				result = builderInputs.getString(name, null);
			}
		}
		return result;
	}
	/**
	 * An XML-typed input is parsed through safeParseXML, so the store gets a node even for blank
	 * or malformed text. The editor still receives the raw string.
	 */
	public void setString(String value) {

		if (builderInputs != null) {
			if (type == 1) {

				builderInputs.setXml(name, XmlBuilderInputDefinition.safeParseXML(value));

			} else {
				builderInputs.setString(name, value);
			}
		}
		if (inputEditor != null) {
			if (inputEditor instanceof NonStringWidget)
				((NonStringWidget) inputEditor).setValue(value);
			else
				inputEditor.setStringData(value);
		}
	}
	/**
	 * Returns the stored XML, or null when there is no store or no value.
	 */
	public IXml getXml() {
		if (builderInputs == null)
			return null;

		return builderInputs.getXml(name, null);
		
	}
	/**
	 * A NonStringWidget gets the node itself; other widgets get its serialized text, or null.
	 */
	public void setXml(IXml value) {

		if (builderInputs != null) {
			builderInputs.setXml(name, value);
		}
		if (inputEditor != null) {
			if (inputEditor instanceof NonStringWidget)
				((NonStringWidget) inputEditor).setValue(value);
			else
				inputEditor.setStringData(value == null ? null : value.toString());
		}
		
	}
	public Object getObject() {
		if (builderInputs == null)
			return null;
		
		return builderInputs.getObject(name, null);			
		
	}
	/**
	 * Strings go through setString, so XML-typed inputs parse them; setString has then already
	 * updated the editor, which is set again below.
	 */
	public void setObject(Object value) {

		if (value instanceof String) {
			setString((String) value);
		} else if (builderInputs != null) {
			builderInputs.setObject(name, value);
		}
		if (inputEditor != null) {
			if (inputEditor instanceof NonStringWidget)
				((NonStringWidget) inputEditor).setValue(value);
			else
				inputEditor.setStringData(value == null ? null : value.toString());
		}
	}

	/**
	 * A "width" argument value that is not a String fails this cast; a missing value passes null,
	 * and -1 is the fallback given to safeParseInt.
	 */
	public int getFixedWidth() {
		String val = (String) getArguments().get("width");
		return StringUtil.safeParseInt(val, -1);
	}

	/**
	 * Null or blank text gives an empty BadXML element. Text whose first non-blank character is
	 * not '<', or that fails to parse, gives a BadXML element whose CDATA is an error comment
	 * followed by the trimmed text. For example, "abc" becomes "<!-- Error in XML parse: " plus
	 * the message, "-->", a newline and "abc".
	 */
	protected static IXml safeParseXML(String xs) {
		IXml result = null;
		if (xs != null && xs.trim().length() != 0) {
			try {
				xs = xs.trim();
				if (xs.charAt(0) != '<')
					throw new Exception(Messages.getString("XmlBuilderInputDefinition.2"));//$NON-NLS-1$
				result = XmlUtil.parseXml(xs);
			} catch (Exception ex) {
				result = XmlUtil.create(XmlBuilderInputDefinition.BADXML);
				xs =
					StringUtil.strcat(
						"<!-- Error in XML parse: ",
						ex.getMessage(),
						"-->\n",
						xs);
				result.addCDATASection(xs);
			}
		} else
			result = XmlUtil.create(XmlBuilderInputDefinition.BADXML);
		return result;
	}
	/**
	 * Element name marking unparsable text; getString checks it to return the text instead of
	 * serializing.
	 */
	protected static final String BADXML = "BadXML";
	
	/**
	 * Null passes through unchanged.
	 */
	protected static String safeTrim(String str) {
		if (str != null) str = str.trim();
		return str;
	}
	
	/**
	 * Each child input gets the key root keyRoot + name + "."; for example, keyRoot "B." and input
	 * "label" give "B.label.Prompt". Keys missing from the bundle leave the text as it is.
	 */
	public static void translate(IXml xInputs, ResourceBundle resource, String keyRoot) {
		if (xInputs == null) return;
		for (IXml input = xInputs.getFirstChildElement(); input != null; input = input.getNextSiblingElement()) {
			String inputName = input.getAttribute("name");
			String inputKeyRoot = StringUtil.strcat(keyRoot, inputName, ".");
			translate(input, resource, inputKeyRoot, "Prompt");
			translate(input, resource, inputKeyRoot, "HelpText");
			
			IXml editorNode = input.findElement("Editor");
			translateEditorNode(resource, editorNode, inputKeyRoot);
		}
	}

	/**
	 * Argument keys are inputKeyRoot + "Argument." + the lowercased argument name; for example,
	 * argument "Title" gives "B.label.Argument.title".
	 */
	protected static void translateEditorNode(ResourceBundle resource, IXml editorNode, String inputKeyRoot) {
		if (editorNode != null) {
			String argRoot = StringUtil.strcat(inputKeyRoot, XmlBuilderInputDefinition.ARGUMENT_RESOURCE_EXTENSION);
			for (IXml argument = editorNode.getFirstChildElement(); argument != null; argument = argument.getNextSiblingElement()) {
				String argName = argument.getAttribute("name");
				if (argName != null) {
					argName = argName.toLowerCase();
					// The first child decides the layout: if it is not an Editor, it is treated as
					// a wrapper, its name joins the key, and only its children are scanned.
					if (editorRecursionArguments.contains(argName)) {
						//Recurse into nested editors, at most one wrapping element deep
						IXml editorsParent = argument;
						IXml child = argument.getFirstChildElement();
						if (child != null) {
							String subArgRoot = StringUtil.strcat(argRoot, argName, ".");
							if (!child.getName().equalsIgnoreCase("Editor")) {
								subArgRoot = StringUtil.strcat(subArgRoot, child.getName(), ".");
								editorsParent = child;
							}
							// The index counts every sibling element, not only Editors; for
							// example, with wrapper "List", the third child gives
							// "B.label.Argument.columns.List.2.", which becomes the sub-editor's
							// own input key root.
							int count = 0;
							IXml subEditor = editorsParent.getFirstChildElement();
							while (subEditor != null) {
								if (subEditor.getName().equalsIgnoreCase("Editor")) {
									String subInputKey = subArgRoot + count + ".";
									translateEditorNode(resource, subEditor, subInputKey);
								}
								subEditor = subEditor.getNextSiblingElement();
								count++;
							}
						}
					} else if (translatedArguments.contains(argName)) {
						// A missing or empty bundle value keeps the argument's current text.
						String argKey = argRoot + argName;
						String value = null;
						try {
							value = resource.getString(argKey);
						}
						catch (MissingResourceException e) {}
						if (value != null && value.length() != 0) {
							argument.setText(value);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Mirrors translate and uses the same keys, so its output lists exactly the entries translate
	 * would look up.
	 */
	public static void buildResources(IXml xInputs, PrintStream out, String keyRoot) {
		if (xInputs == null) return;
		for (IXml input = xInputs.getFirstChildElement(); input != null; input = input.getNextSiblingElement()) {
			String inputName = input.getAttribute("name");
			String inputKeyRoot = StringUtil.strcat(keyRoot, inputName, ".");
			buildOneResourceValue(out, inputKeyRoot, "Prompt", input.getText("Prompt"));
			buildOneResourceValue(out, inputKeyRoot, "HelpText", input.getText("HelpText"));
	 		IXml editorNode = input.findElement("Editor");
			if (editorNode != null) {
				buildEditorResources(out, editorNode, inputKeyRoot);
			}
		}
	}
	//Recursively writes resource entries for an editor and the editors nested inside it
	protected static void buildEditorResources(PrintStream out, IXml editorNode, String inputKeyRoot) {
		// The caller checks editorNode for null, and recursion only passes Editor elements.
		String argRoot = StringUtil.strcat(inputKeyRoot, XmlBuilderInputDefinition.ARGUMENT_RESOURCE_EXTENSION);
		for (IXml argument = editorNode.getFirstChildElement(); argument != null; argument = argument.getNextSiblingElement()) {
			String argName = argument.getAttribute("name");
			if (argName != null) {
				argName = argName.toLowerCase();
				if (editorRecursionArguments.contains(argName)) {
					//Recurse into nested editors, at most one wrapping element deep
					IXml editorsParent = argument;
					IXml child = argument.getFirstChildElement();
					if (child != null) {
						String subArgRoot = StringUtil.strcat(argRoot, argName, ".");
						if (!child.getName().equalsIgnoreCase("Editor")) {
							subArgRoot = StringUtil.strcat(subArgRoot, child.getName(), ".");
							editorsParent = child;
						}
						// This numbering must match translateEditorNode exactly, or the keys
						// written here will not be found when translating.
						int count = 0;
						IXml subEditor = editorsParent.getFirstChildElement();
						while (subEditor != null) {
								if (subEditor.getName().equalsIgnoreCase("Editor")) {
									String subInputKey = subArgRoot + count + ".";
									buildEditorResources(out, subEditor, subInputKey);
								}
								subEditor = subEditor.getNextSiblingElement();
								count++;
						}
					}
				} else if (translatedArguments.contains(argName)) {
					buildOneResourceValue(out, argRoot, argName, argument.getText());
				}
			}
		}

	}
	/**
	 * Empty or null values print nothing; the value is printed as is, with no escaping.
	 */
	static void buildOneResourceValue(PrintStream out, String keyRoot, String nodeName, String value) {
		if (value != null && value.length() != 0) {
			out.print(keyRoot);
			out.print(nodeName);
			out.print("=");
			out.println(value);
		}
	}
	/**
	 * Both sets are built once when the class loads and hold lowercase names, matching the
	 * lowercased argument names they are compared with.
	 */
	protected static Set translatedArguments = getLowerCaseStringSetFromProperties(XmlBuilderInputDefinition.ARGUMENTS_TRANSLATED_KEY);
	protected static Set editorRecursionArguments = getLowerCaseStringSetFromProperties(XmlBuilderInputDefinition.ARGUMENTS_EDITOR_RECURSION_KEY);

	/**
	 * Only the values of the BSConfig property list are used, each lowercased; its keys are
	 * ignored.
	 */
	protected static Set getLowerCaseStringSetFromProperties(String str) {
		Set s = new HashSet();
		Map map = BSConfig.getPropertiesList(str);
		for (Iterator iter = map.values().iterator(); iter.hasNext();) {
			String element = (String) iter.next();
			s.add(element.toLowerCase());
		}
		return s;
		
	}
	
	/**
	 * The key is keyRoot + nodeName; a missing or empty bundle value leaves the child element's
	 * text unchanged.
	 */
	static void translate(IXml input, ResourceBundle resource, String keyRoot, String nodeName) {
		String key = keyRoot + nodeName;
		String value = null;
		try {
			value = resource.getString(key);
		}
		catch (MissingResourceException e) {}
		if (value != null && value.length() != 0) {
			input.setText(nodeName, value);
		}		
	}
	
	/**
	 * Element and attribute names read from a definition. The PT_ and TY_ values are the texts
	 * that initializeIntValues maps to profile-type and type codes.
	 */
	public interface Names {
		String NAME = "name";
		String BASE = "base";
		String PROMPT = "Prompt";
		String GROUP = "Group";
		String PAGE = "Page";
		String HELPTEXT = "HelpText";
                String PATHFINDER = "PathFinder";
		String TYPE = "Type";
		String REQUIRED = "Required";
		String DEPRECATED = "Deprecated";
		String VISIBLE = "Visible";
		String CALLABLE = "Callable";
		String PROPERTY = "Property";
		String PROFILETYPE = "ProfileType";
		String EDITOR = "Editor";
		String INITIALVALUE = "InitialValue";
		String EMPTYVALUEREPLACEMENT = "EmptyValueReplacement";
		String USE_ASSOCIATED_COORDINATOR = "UseAssociatedCoordinator";
		
		String COORDINATOR_NAMESPACE = "CoordinatorNamespace";
		String BASE_BUILDER_CALL = "BaseBuilderCall";
		
		String PT_NONE1 = "None";
		String PT_VALUE1 = "Value";
		String PT_ELEMENTS1 = "XmlElements";
		String TY_STRING1 = "String";
		String TY_XML1 = "Xml";
		String TY_BOOLEAN1 = "Boolean";
		String TY_OBJECT1 = "Object";

	}

}
