/*
 * Wraps a builder definition XML document as a BuilderDef, reading its names, class names,
 * categories, keywords and create/modify references once in setXml and building input, group and
 * page definitions lazily on first request. setXml first prunes designer-only elements when
 * running on the server, then merges defaults from any base definition, then reads fields,
 * translating text through a resource bundle keyed by the definition id when one is in use.
 * Missing input and group definitions are borrowed from the shared base builder definition. The
 * error factories build stand-alone definitions that carry an error message in their builder data,
 * and printResourceFile writes the translatable strings out as key=value lines matching the keys
 * that the lookups read back.
 */
package com.valvatia.generation.implementation;

import com.valvatia.BSConfig;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderInputDefinition;
import com.valvatia.generation.BuilderManager;
import com.valvatia.generation.BuilderReference;
import com.valvatia.generation.GenerationManager;
import com.valvatia.generation.GroupDefinition;
import com.valvatia.generation.PageDefinition;
import com.valvatia.util.ExemplarManager;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlIterator;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

public class  XmlBuilderDef implements BuilderDef {
	
    /**
     * Key infixes put between the definition id and a type name when building resource keys, e.g.
     * id "a.B" plus ".Input." gives "a.B.Input." for the input definition translations.
     */
    public static final String INPUT_RESOURCE_EXTENSION          = ".Input.";
    public static final String GROUP_RESOURCE_EXTENSION          = ".Group.";
    public static final String PAGE_RESOURCE_EXTENSION           = ".Page.";
	public static final String CANCREATE_RESOURCE_EXTENSION      = ".CanCreate.";
	public static final String CANMODIFY_RESOURCE_EXTENSION      = ".CanModify.";
    /**
     * Root attribute; when its text parses as true, InputDefinitions survive server-side pruning.
     */
    public static final String NEED_INPUT_DEFS_AT_RUNTIME_ATTRIB = "needInputDefsAtRuntime"; 
	/**
	 * Config property read once into isPruneBdefXml; pruning is on unless the property says
	 * otherwise.
	 */
	public static final String PRUNE_BDEF_AT_RUNTIME             = "valvatia.regen.pruneBdefsAtRuntime";

    protected static final String COMMENT_GENHANDLER = "com.valvatia.builders.core.CommentGenHandler";
	
	protected ResourceBundle resource = null;
	
	protected IXml xml;
	protected IXml builderData;
	protected Collection<String> domainNames;
    protected String readableName;
	protected String uniqueId;
	protected boolean isDeprecated;
	protected String deprecationMessage;
	protected String description;
	protected String requiredVersion;
	protected String helpFile;
	protected String ghClassName;
	protected String coordinatorClassName;
	protected String addFromPaletteListenerClassName;
	protected String jsEventListenerClassName;
	protected String styleListenerClassName;
	protected String category;
	
	/**
	 * Both lists stay null unless a CreateModifyList was processed; the getters turn null into an
	 * empty list.
	 */
	protected List<BuilderReference> canModifyList      = null;
    protected List<BuilderReference> canCreateList      = null;
	protected String canModifyTesterClass          = null;
	protected List<BuilderInputDefinition> inputDefinitions   = null;
	/**
	 * Lazily built name-to-definition index over getInputDefinitons(); reset to null whenever that
	 * list gains entries so it is rebuilt.
	 */
	protected HashMap<String, BuilderInputDefinition> inputDefinitionsMap = null;
	protected Map<String, GroupDefinition> groupDefinitions    = null;
	protected List<PageDefinition> pageDefinitions     = null;
	
	/**
	 * Opaque key handed in by the constructor and returned by getVersionKey; the error factory
	 * without XML passes 0.
	 */
	protected long versionKey;

    protected Collection<String> categories;
    /**
     * Category and keyword text before splitting, kept so printResourceFile can write the
     * delimited form back out.
     */
    protected String origCategoryStr;

    protected Collection<String> keywords;
	protected String origKeywordsStr;

	protected boolean hasDefaultBuilderInputValues;
	public boolean hasDefaultBuilderInputValues(){return hasDefaultBuilderInputValues;}
	/**
	 * Read once at class load, so changing the property later has no effect on already loaded
	 * code.
	 */
	public static boolean isPruneBdefXml = BSConfig.getPropertyBoolean(PRUNE_BDEF_AT_RUNTIME, true);
	/**
	 * Set in setXml before pruning; true when inputs carry EmptyValueReplacement defaults or the
	 * root asks for input definitions at runtime.
	 */
	private boolean bNeedInputDefsAtRuntimeAttrib = false;

	// this is a list of element names that should be stripped out from the 
	// Builder Definitions when running at runtime
	private static HashSet<String> designerOnlyElements = new HashSet<String>(12);
	
	static {
		// Element names removed anywhere in the tree by pruneDesignerOnlyElements; the set is
		// filled in a local first and then assigned.
		HashSet<String> tempSet = new HashSet<String>(12);
		tempSet.add(Names.HELPFILE);
		tempSet.add(Names.DEPRECATED);
		tempSet.add(Names.DESCRIPTION);
		tempSet.add(Names.COORDINATOR_CLASSNAME);
		tempSet.add(Names.REQUIRED);
		tempSet.add(Names.PROMPT);
		tempSet.add(Names.INITIALVALUE);
		tempSet.add(Names.HELPTEXT);
		tempSet.add(Names.VISIBLE);
		tempSet.add(Names.EDITOR);
		tempSet.add(Names.GROUP);
		tempSet.add(Names.GROUPDEFS);
		tempSet.add(Names.INPUTDEFINITIONS);
		tempSet.add(Names.KEYWORDS);
		designerOnlyElements = tempSet;
	}

	protected static IXml hideDefaultInputs;
	static {
		// Template InputDefinitions block that hides the three builder-call inputs;
		// getErrorBuilderDef adds a clone of it so the static template itself is never put into a
		// definition tree.
		hideDefaultInputs = XmlUtil.create("InputDefinitions");
		IXml input = hideDefaultInputs.addChildElement("InputDefinition");
		input.setAttribute("name", Names.BC_ENABLED);
		input.addChildWithText("Visible", "false");
		input = hideDefaultInputs.addChildElement("InputDefinition");
		input.setAttribute("name", Names.BC_CATEGORY);
		input.addChildWithText("Visible", "false");
		input = hideDefaultInputs.addChildElement("InputDefinition");
		input.setAttribute("name", Names.BC_COMMENT);
		input.addChildWithText("Visible", "false");
	}

	/**
	 * Uses the resource bundle for translations; the other constructor lets the caller skip it.
	 */
	public XmlBuilderDef (IXml xml, long versionKey) {
		setXml(xml, true);
		this.versionKey = versionKey;
	}

	public XmlBuilderDef (IXml xml, long versionKey, boolean useResource) {
		setXml(xml, useResource);
		this.versionKey = versionKey;
	}

	public String getName() {
		return readableName;
	}

	public String getID() {
		return uniqueId;
	}

	public String getDescription() {
		return description;
	}

	public String getRequiredFactoryVersion() {
		return requiredVersion;
	}
	
	public String getHelpFile() {
		return helpFile;
	}
	
	public String getGenHandlerClassName() {
		return ghClassName;
	}
	
	public String getCoordinatorClassName() {
		return coordinatorClassName;
	}
	
	public String getAddFromPaletteListenerClassName() {
		return addFromPaletteListenerClassName;
	}

	public String getjsEventListenerClassName() {
		return jsEventListenerClassName;
	}
	
	public String getStyleListenerClassName() {
		return styleListenerClassName;
	}
	
	public Collection<String> getCategories() {
		return categories;
	}
	
	public Collection<String> getKeywords() {
		return keywords;
	}
	
	public String getCategory() {
		return category;
	}
	
	long getVersionKey () {
		return versionKey;
	}

    void setName (String readable) {
		this.readableName = readable;
	}
	
    /**
	* Determines whether this element is stripped out of the
	* Builder Definition XML when running on the app server
	* (BSConfig.isRunningOnServer()).
	*
	* @param elementName The Element Name being tested
	* @return TRUE if the element is designer-only
	*/
	private boolean isDesignerOnlyElement(String elementName) {
		return designerOnlyElements.contains(elementName);
	}
	
	/**
	 * Walks every element and drops those whose name is in designerOnlyElements, except
	 * InputDefinitions when bNeedInputDefsAtRuntimeAttrib is set, so this must run after that flag
	 * is computed. Elements with an empty name are skipped. A null tree is ignored.
	 */
	private void pruneDesignerOnlyElements(IXml bdefXml) {
		if (bdefXml == null) {
			return;
		}
		
		// walk the element tree
		XmlTreeWalker walker = new XmlTreeWalker(bdefXml);
		while (walker.hasNext()) {
			IXml next = walker.getNext();
			String elementName = next.getName();
			// dont prune the inputdefs if we have to keep them!
			if ((bNeedInputDefsAtRuntimeAttrib &&
				 Names.INPUTDEFINITIONS.equals(elementName)) ||
				StringUtil.isEmpty(elementName)) {
				continue;
			}
			if (isDesignerOnlyElement(elementName)) {
				walker.remove();
			}
		}
	}

	/**
	 * Reads every field from the XML; order matters because later steps depend on earlier ones,
	 * e.g. the resource bundle is looked up by uniqueId, and translated lookups build keys from
	 * both. With null XML all text fields become null, domains an empty set and group definitions
	 * an empty map.
	 */
	protected void setXml (IXml xml, boolean useResource) {
		this.xml = xml;
		if (xml != null) {
			// Checked before pruning, because pruning can strip InputDefinitions and with them
			// this element.
			IXml defVal = xml.findElement(
				"BuilderDef/InputDefinitions/InputDefinition/EmptyValueReplacement");
			this.hasDefaultBuilderInputValues = (defVal != null);				

			// Pruning happens only on the server with pruning enabled; then input definitions are
			// kept if they hold default values or the root attribute asks for them.
			if (BSConfig.isRunningOnServer() && isPruneBdefXml) {
				this.bNeedInputDefsAtRuntimeAttrib = 
					this.hasDefaultBuilderInputValues || 
					(new Boolean(xml.getAttribute(NEED_INPUT_DEFS_AT_RUNTIME_ATTRIB))).booleanValue();
				pruneDesignerOnlyElements(xml);
			}
			
			// A base attribute names another definition; its XML fills in whatever this one lacks
			// before any field is read, so merged values show up below.
			String base = xml.getAttribute(Names.BASE);
			if (!StringUtil.isEmpty(base)) {
		  		BuilderDef baseDef = BuilderManager.getManager().getBuilderDef(base);
				if (baseDef != null){
					XmlBuilderDef xdef = (XmlBuilderDef)baseDef;
					mergeDefXml(xml, xdef.xml);
				}
			}
			uniqueId = safeTrim(xml.getAttribute(Names.BUILDERDEFID));
			
			// With no resource every getTranslated* lookup returns null and the plain XML text is
			// used.
			if (useResource) {
				resource = BuilderManager.getLocalizationResource(uniqueId);
			} else {
				resource = null;
			}
			readableName = getTranslatedXmlText(Names.READABLENAME);
			
			// Any Deprecated element, even an empty one, marks the definition deprecated; its text
			// doubles as the message.
			isDeprecated = (getText(Names.DEPRECATED) != null);
			deprecationMessage = getTranslatedXmlText(Names.DEPRECATED);
			description  = getTranslatedXmlText(Names.DESCRIPTION);
			requiredVersion = getText(Names.REQVERSION);
			helpFile = getText(Names.HELPFILE);
			ghClassName      = getText(Names.GH_CLASSNAME);
			coordinatorClassName = getText(Names.COORDINATOR_CLASSNAME);
			addFromPaletteListenerClassName = getText(Names.ADDFROMPALETTELISTENER_CLASSNAME);
			jsEventListenerClassName = getText(Names.JSEVENTLISTENER_CLASSNAME);
			styleListenerClassName = getText(Names.STYLELISTENER_CLASSNAME);
			canModifyTesterClass = getText(Names.CANMODIFY_TESTER);
			
			category = getTranslatedXmlText(Names.CATEGORY);
			origKeywordsStr = getTranslatedXmlText(Names.KEYWORDS);
			
			// Collects the trimmed texts of the first Domains/Domain and all its following
			// siblings, so duplicates collapse.
			domainNames = getCollection(xml, Names.FIRSTDOMAIN);
			
			// Parse out the category string.
    		// A delimited category string results in a category list; in that case
    		// the first category in the list is used as the single category.
    		
    		this.origCategoryStr = category;
    		// If the parsed list has more than one entry, the single category becomes the first
    		// one the iterator yields, while origCategoryStr keeps the full text.
    		this.categories = StringUtil.parseDelimitedList(category);
    		if (this.categories.size() > 1) {
    			this.category = this.categories.iterator().next(); // category for GenElements
    		}
    		
			// Parse out the Keywords String.
    		// Delimited Keywords are converted to a set.
    		
    		Collection<String> c = StringUtil.parseDelimitedList(this.origKeywordsStr);
    		// Keywords become a set that also holds every category and the readable name, so a
    		// search by name or category finds this definition too.
    		this.keywords = new HashSet<String>(c);
    		
    		// Automatically add the categories and the name as keywords.
    		this.keywords.addAll(this.categories);
    		this.keywords.add(readableName);

			// Create/modify references are only built when at least one domain is not a hidden
			// one; otherwise both lists stay null.
			if (realDomainsExist(domainNames)) {
				IXml createModList = xml.findElement(Names.CREATE_MODIFY_LIST);
				processCreateModifyList(createModList);
			}
			
			builderData = xml.findElement(Names.BUILDERDATA);
			
			// Translates the input, group and page definition subtrees in place, each under its
			// own key prefix such as uniqueId + ".Group.".
			if (resource != null) {
				// Process Input/Group/Page Definitions
				XmlBuilderInputDefinition.translate(
					xml.findElement(Names.INPUTDEFINITIONS), resource, uniqueId + INPUT_RESOURCE_EXTENSION);
				XmlGroupDefinition.translate(
					xml.findElement(Names.GROUPDEFS), resource, uniqueId + GROUP_RESOURCE_EXTENSION);
				XmlPageDefinition.translate(
					xml.findElement(Names.PAGEDEFS), resource, uniqueId + PAGE_RESOURCE_EXTENSION);
			}

		} else {
			uniqueId = null;
			readableName = null;
			deprecationMessage = null;
			description  = null;
			requiredVersion = null;
			helpFile = null;
			ghClassName      = null;
			coordinatorClassName = null;
			addFromPaletteListenerClassName = null;
			jsEventListenerClassName = null;
			styleListenerClassName = null;
			category = null;
			domainNames = new HashSet<String>();
			builderData = null;
			groupDefinitions = Collections.emptyMap();
			hasDefaultBuilderInputValues = false;
		}
		
		// Guarantees builderData is never null after setXml, so builder data lookups always have
		// an element to search.
		if (builderData == null) {
			builderData = XmlUtil.create(Names.BUILDERDATA);
		}
	}
	
	/**
	 * True as soon as one name contains neither "Hidden" nor "hidden". Example: {"SomeHidden"}
	 * gives false, {"Hidden", "Web"} gives true, an empty collection gives false.
	 */
	private boolean realDomainsExist(Collection<String> names) {
		boolean result = false;
		for (Iterator<String> iter = names.iterator(); iter.hasNext(); ) {
			String name = iter.next();
			if ((name.indexOf("Hidden") == -1) 
					&& (name.indexOf("hidden") == -1)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Builds one BuilderReference per CanCreate or CanModify child; other child names are skipped.
	 * Description comes from the resource, else the node text; category from the resource, else
	 * the category attribute, else a localized default for that list kind. Entries without a type
	 * attribute or description are dropped.
	 */
	protected void processCreateModifyList(IXml createModList) {
		if (createModList != null) {
			canCreateList = new ArrayList<BuilderReference>();
			canModifyList = new ArrayList<BuilderReference>();
			for (IXml node=createModList.getFirstChildElement(); node != null; node=node.getNextSiblingElement()) {
				
				List<BuilderReference> list;
                String translateKey;
				String defaultCategory;
				if (Names.CANCREATE.equals(node.getName())) {
					list = canCreateList;
					translateKey = CANCREATE_RESOURCE_EXTENSION;
					defaultCategory = Messages.getString("XmlBuilderDef.1");
				} else if (Names.CANMODIFY.equals(node.getName())) {
					list = canModifyList;
					translateKey = CANMODIFY_RESOURCE_EXTENSION;
					defaultCategory = Messages.getString("XmlBuilderDef.0");
				} else {
					continue;
				}
				
				String type = node.getAttribute(Names.TYPE_ATTR);
				// The XML-safe form of the type is used in resource keys, e.g. uniqueId +
				// ".CanCreate." + xType + ".Description", matching what
				// printCreateModifyTableResources writes.
				String xType = StringUtil.getSafeXMLName(type);
				
				// Translate the description of this create/modify entry.
				String text = getTranslatedTypedText(translateKey, xType, Names.DESCRIPTION);
				if (text == null) {
					// This translated text doesn't exist?  Use the original as last resort.
					text = node.getText();
				}
				text = safeTrim(text);
						
				if (type != null && text != null) {
					type = type.trim();
					String category = getTranslatedTypedText(translateKey, xType, Names.CATEGORY);
					if (category == null) {
						category = node.getAttribute(Names.CATEGORY_ATTR);
					}
					category = safeTrim(category);
					if (category == null || category.length()==0) {
						category = defaultCategory;
					}
					
					String activator = node.getAttribute(Names.ACTIVATOR_CLASS_ATTR);
					activator = safeTrim(activator);
					BuilderReference ref = new BuilderReference(this, type, category, text, activator);
					list.add(ref);
				}
			}
		}
	}
	
	/**
	 * Starts at the first match and follows every next sibling element regardless of its name,
	 * trimming each text into a set.
	 */
	protected Collection<String> getCollection(IXml xml, String firstElementSearchString) {
		Set<String> set = new HashSet<String>();
		for (IXml domain=xml.findElement(firstElementSearchString); domain != null; domain=domain.getNextSiblingElement()) {
			set.add(safeTrim(domain.getText()));
		}
		return set;
	}


	/**
	 * Returns the trimmed text of the named BuilderDataEntry, or null when no entry has that name.
	 */
	public String getBuilderDataString(String name) {
		IXml node = getBuilderDataNode(name);
		if (node == null) {
			return null;
		}
		return safeTrim(node.getText());
	}


	/**
	 * Returns the named entry, or its only child element when that child has children of its own.
	 * Example: an entry wrapping a single Config element that holds elements returns Config; an
	 * entry whose only child has no child elements returns the entry itself.
	 */
	public IXml getBuilderDataXml(String name) {
		IXml node = getBuilderDataNode(name);
		if (node == null) {
			return null;
		}

		IXml firstChildElement = node.getFirstChildElement();
		if (firstChildElement != null
			&& firstChildElement.getNextSiblingElement()
				== null
			&& firstChildElement.getFirstChildElement()
				!= null) {
			node = firstChildElement;
		}

		return node;
	}
	
	protected IXml getBuilderDataNode(String name) {
		// Closes the BD_SEARCH prefix, e.g. name "Foo" gives
		// "BuilderData/BuilderDataEntry[@name=Foo]".
		String search = StringUtil.strcat(Names.BD_SEARCH, name, "]");
		return builderData.findElement(search);
	}

	/**
	 * Adds a new BuilderDataEntry with the name attribute set when no entry has that name, so
	 * repeated calls return the same element.
	 */
	protected IXml findOrCreateBuilderDataNode(String name) {
		IXml result = getBuilderDataNode(name);
		if (result == null) {
			result = builderData.addChildElement(Names.BUILDERDATAENTRY);
			result.setAttribute(Names.NAME_ATTRIBUTE, name);
		}
		return result;
	}
	
	public Iterator<String> getDomainNames() {
		return domainNames.iterator();
	}
	
	public List<BuilderReference> getCanModifyList() {
		if (canModifyList == null) {
			return Collections.emptyList();
		}
		return canModifyList;
	}
	
	public List<BuilderReference> getCanCreateList() {
		if (canCreateList == null) {
			return Collections.emptyList();
		}
		return canCreateList;
	}
	
	/**
	 * Creates the tester from the CanModifyTester class name through ExemplarManager; null when
	 * the XML names none.
	 */
	public CanModifyTester getCanModifyTester() {
		if (canModifyTesterClass == null) {
			return null;
		}
		return
			(CanModifyTester)
				ExemplarManager.getClassInstance(canModifyTesterClass);
	}
	
	/**
	 * On the server, outside generation, with pruning on and inputs not kept, the input
	 * definitions were pruned away, so this throws instead of returning an empty list.
	 */
	public List<BuilderInputDefinition> getInputDefinitons() {
		if (BSConfig.isRunningOnServer() && 
			!GenerationManager.isGenerationActive() && 
			isPruneBdefXml && !bNeedInputDefsAtRuntimeAttrib) {
			String builderDefId = xml.getAttribute(Names.BUILDERDEFID);
			String msg = StringUtil.printf(
				Messages.getString("XmlBuilderDef.InputDefsPruned"), builderDefId);
			throw new WebAppRuntimeException(msg);
		}
		if (inputDefinitions == null) {
			// The list is assigned before filling so that the getInputDefinition calls below,
			// which build the map through this method, get the partly built list back rather than
			// starting again.
			inputDefinitions = new ArrayList<BuilderInputDefinition>();
			Iterator<IXml> iter = new XmlIterator(xml == null ? null : xml.findElement(Names.INPUTDEFINITIONS));
			while (iter.hasNext()) {
				IXml node = iter.next();
				if (node.getName().equals("InputDefinition")) {
						BuilderInputDefinition biDef = new XmlBuilderInputDefinition(node, null);
						inputDefinitions.add(biDef);
				}
			}

			// Handle automatic inclusion of base builder inputs.
			
			// Embrace the call builder inputs from the base builder definition (com.valvatia.core.Base), but 
			// only if they are missing from this definition.
			
			BuilderDef bDef = BuilderManager.getManager().getBuilderDef(Names.BASEBUILDERDEF);
			if (bDef != null) {
				// Missing builder-call inputs are copied from the base definition and inserted at
				// the front in order enabled, category, comment; i counts insertions and is also
				// the next insert position.
				int i = 0;
				Object def = getInputDefinition(Names.BC_ENABLED);
				if (def == null) {
					BuilderInputDefinition biDef = bDef.getInputDefinition(Names.BC_ENABLED);
					if (biDef != null) {
						inputDefinitions.add(i++, biDef);						
					}
				}
				def = getInputDefinition(Names.BC_CATEGORY);
				if (def == null) {
					BuilderInputDefinition biDef = bDef.getInputDefinition(Names.BC_CATEGORY);
					if (biDef != null) {
						inputDefinitions.add(i++, biDef);						
					}
				}
				def = getInputDefinition(Names.BC_COMMENT);
				if (def == null) {
					BuilderInputDefinition biDef = bDef.getInputDefinition(Names.BC_COMMENT);
					if (biDef != null) {
						inputDefinitions.add(i++, biDef);						
					}
				}
				// The map was built from the list before these insertions, so it is dropped and
				// rebuilt on next use to include them.
				if (i > 0) {
					inputDefinitionsMap = null;
				}
			}
		}
		return inputDefinitions;
	}
	
	/**
	 * Builds the map on first use; names are matched exactly, and with duplicate names the later
	 * definition in list order wins.
	 */
	public BuilderInputDefinition getInputDefinition(String name) {
		if (inputDefinitionsMap == null) {
			prepareInputDefinitionsMap ();
		}
		return inputDefinitionsMap.get(name);
	}
	
	/**
	 * Synchronized and rechecked inside so concurrent first calls build the map once; the finished
	 * map is published only after it is filled.
	 */
	protected synchronized void prepareInputDefinitionsMap () {
		if (inputDefinitionsMap == null) {
			HashMap<String, BuilderInputDefinition> tMap = new HashMap<String, BuilderInputDefinition>();
			for (Iterator<BuilderInputDefinition> iter = getInputDefinitons().iterator(); iter.hasNext(); ) {
				BuilderInputDefinition item = iter.next();
				tMap.put(item.getName(), item);
			}
			inputDefinitionsMap = tMap;
		}
	}
	
	
	/**
	 * Built once and cached. Definitions are keyed by id, so a later duplicate id replaces an
	 * earlier one. Properties is added from the base definition when absent, ProfileTable is added
	 * unless either ProfileTable or NoProfileTable is present, and NoProfileTable is then removed
	 * so it only acts as a marker.
	 */
	public Map<String, GroupDefinition> getGroupDefinitons() {
		if (groupDefinitions == null) {
			Map<String, GroupDefinition> defs = new HashMap<String, GroupDefinition>();
			for (IXml node=xml.findElement(Names.FIRSTGROUPDEF); node != null; node=node.getNextSiblingElement()) {
				GroupDefinition gDef = new XmlGroupDefinition(node);
				defs.put(gDef.getID(), gDef);
			}

			// if there isn't a properties group definition, we'll add one from the base def
			Object def = defs.get(Names.PROPERTIES);
			if (def == null) {
				BuilderDef bDef = BuilderManager.getManager().getBuilderDef(Names.BASEBUILDERDEF);
				if (bDef != null) {
					GroupDefinition gDef = bDef.getGroupDefinition(Names.PROPERTIES);
					defs.put(gDef.getID(), gDef);
				}
			}
			
			// if there isn't a profile table group definition or NoProfileTable group definition, we'll add one from the base def
			def = defs.get(Names.PROFILETABLE);
			Object noProfile = defs.get(Names.NOPROFILETABLE);
			if (def == null && noProfile == null) {
				BuilderDef bDef = BuilderManager.getManager().getBuilderDef(Names.BASEBUILDERDEF);
				if (bDef != null) {
					GroupDefinition gDef = bDef.getGroupDefinition(Names.PROFILETABLE);
					defs.put(gDef.getID(), gDef);
				}
			}
			
			// remove the internal group definition used to suppress profile table addition
			if (noProfile != null) {
				defs.remove(Names.NOPROFILETABLE);
			}
			
			groupDefinitions = defs;
		}
		return groupDefinitions;
	}
	
	/**
	 * Unknown ids get a new blank definition on every call; it is not stored in the cached map.
	 */
	public GroupDefinition getGroupDefinition(String id) {
		GroupDefinition gDef = getGroupDefinitons().get(id);
		if (gDef == null) {
			// return a blank group def
			gDef = new XmlGroupDefinition(id);
		}
		return gDef;
	}
	
	
	/**
	 * Built once and cached, keeping document order from the first PageDefinitions/PageDefinition.
	 */
	public List<PageDefinition> getPageDefinitons() {
		if (pageDefinitions == null) {
			List<PageDefinition> defs = new ArrayList<PageDefinition>();
			for (IXml node=xml.findElement(Names.FIRSTPAGEDEF); node != null; node=node.getNextSiblingElement()) {
				PageDefinition gDef = new XmlPageDefinition(node);
				defs.add(gDef);
			}
			pageDefinitions = defs;
		}
		return pageDefinitions;
	}
	
	/**
	 * Linear search by id over the cached list; the first match wins, otherwise a new blank page
	 * definition is returned.
	 */
	public PageDefinition getPageDefinition(String id) {
		List<PageDefinition> defs = getPageDefinitons();
		for (int x=0; x<defs.size(); x++) {
			PageDefinition pDef = defs.get(x);
			if (pDef.getID().equals(id)) {
				return pDef;
			}
		}
		// return a blank page def
		return new XmlPageDefinition(id);
	}
	
	public boolean isDeprecated() {
		return this.isDeprecated;
	}
	
	public String getDeprecationMessage() {
		return this.deprecationMessage;
	}
	
	/**
	 * Builds a fresh definition whose gen handler is the comment handler, with the base
	 * builder-call inputs hidden and the error text stored under the ErrorMessage builder data
	 * entry; the version key is 0.
	 */
	static BuilderDef getErrorBuilderDef (
			String err, 
			String readableName,
			String description,
			String builderDefID) {
		IXml builderXml = XmlUtil.create(Names.BUILDERDEF);
		builderXml.setAttribute(Names.BUILDERDEFID, builderDefID);
		builderXml.addChildWithText(Names.GH_CLASSNAME, COMMENT_GENHANDLER);
		builderXml.addChildWithText(Names.READABLENAME, readableName);
		builderXml.addChildWithText(Names.DESCRIPTION, description);
		builderXml.addChildElement(hideDefaultInputs.cloneElement());
		
		IXml builderData = builderXml.addChildElement(Names.BUILDERDATA);
		builderData = builderData.addChildWithText(Names.BUILDERDATAENTRY, err);
		builderData.setAttribute(Names.NAME_ATTRIBUTE, "ErrorMessage");
		
		return new XmlBuilderDef (builderXml, 0);
	}

	/**
	 * Changes the given XML in place, setting the comment gen handler and appending an
	 * ErrorMessage entry, creating BuilderData if needed; returns null when no XML is given.
	 */
	static BuilderDef getErrorBuilderDef (String err, IXml builderXml, long versionKey) {

		BuilderDef result = null;
		if (builderXml != null) {
			builderXml.setText(Names.GH_CLASSNAME, COMMENT_GENHANDLER);
			
			IXml builderData = builderXml.findElement(Names.BUILDERDATA);
			if (builderData == null) {
				builderData = builderXml.addChildElement(Names.BUILDERDATA);
			}
			
			builderData = builderData.addChildWithText(Names.BUILDERDATAENTRY, err);
			builderData.setAttribute(Names.NAME_ATTRIBUTE, "ErrorMessage");
			
			result = new XmlBuilderDef (builderXml, versionKey);
		}
		
		return result;
	}

	// ========================================
	// Getter Methods that return possibly 
	// translated values from resource (if any)
	
	protected String getTranslatedTypedText (String translateKey, String type, String subType) {
		// Key shape is id + infix + type + "." + subType, e.g. "a.B" + ".CanModify." + "Page" +
		// "." + "Category" gives "a.B.CanModify.Page.Category".
		String resKey = StringUtil.strcat(uniqueId, translateKey, type, ".", subType);
		return getTranslatedText(resKey);
	}
	
	/**
	 * Looks up id + "." + key in the resource and falls back to the trimmed XML text of that
	 * element when the bundle is absent or lacks the key.
	 */
	protected String getTranslatedXmlText (String key) {
		String resKey = StringUtil.strcat(uniqueId, ".", key);
		String result = getTranslatedText(resKey);
		if (result == null) {
			result = getText(key);
		}
		return result;
	}
	
	/**
	 * A missing key is treated the same as having no resource: null is returned so callers can
	 * fall back.
	 */
	protected String getTranslatedText (String resKey) {
		String text = null;
		if (resource != null) {
			try {
				text = resource.getString(resKey);
				text = safeTrim(text);
			} catch (MissingResourceException e) {
			}
		}
		return text;
	}
	
	protected String getText (String key) {
		return safeTrim(xml.getText(key));
	}
	
	protected static String safeTrim (String str) {
		if (str != null) {
			str = str.trim();
		}
		return str;
	}
	
	
    /**
     * Writes each non-empty value as keyBase + type + "=" + value; for the keys to match what
     * getTranslatedXmlText reads, keyBase needs to be the id followed by a dot. Create/modify,
     * input, group and page keys use getID() plus the matching infix.
     */
    public void printResourceFile(PrintStream out, String keyBase) {
		printOneResourceValue(out, keyBase, Names.READABLENAME, getName());
		if (isDeprecated) {
			printOneResourceValue(out, keyBase, Names.DEPRECATED, getDeprecationMessage());
		}
		printOneResourceValue(out, keyBase, Names.DESCRIPTION,  getDescription());
		printOneResourceValue(out, keyBase, Names.CATEGORY, origCategoryStr);
		printOneResourceValue(out, keyBase, Names.KEYWORDS,   origKeywordsStr);
		
		printCreateModifyTableResources(out, canCreateList, getID() + CANCREATE_RESOURCE_EXTENSION);
		printCreateModifyTableResources(out, canModifyList, getID() + CANMODIFY_RESOURCE_EXTENSION);
		
		IXml xInputs = xml.findElement(Names.INPUTDEFINITIONS);
		XmlBuilderInputDefinition.buildResources(xInputs, out, getID() + INPUT_RESOURCE_EXTENSION);

		IXml xGroups = xml.findElement(Names.GROUPDEFS);
		XmlGroupDefinition.buildResources(xGroups, out, getID() + GROUP_RESOURCE_EXTENSION);

		IXml xPages = xml.findElement(Names.PAGEDEFS);
		XmlPageDefinition.buildResources(xPages, out, getID() + PAGE_RESOURCE_EXTENSION);
	}
	
	/**
	 * Null or empty values produce no line at all.
	 */
	protected static void printOneResourceValue (PrintStream out, String keyBase, String type, String value) {
		if (value != null && value.length() != 0) {
			out.print(keyBase);
			out.print(type);
			out.print("=");
			out.println(value);
		}
	}
	
	
	/**
	 * A null list, as left when no create/modify references were built, writes nothing.
	 */
	protected static void printCreateModifyTableResources (
			PrintStream out,
			List<BuilderReference> list, 
			String createBase) {
		if (list != null) {
			for (Iterator<BuilderReference> iter = list.iterator(); iter.hasNext(); ) {
				BuilderReference ref = iter.next();
				String type = ref.getGenElementType();
				type = StringUtil.getSafeXMLName(type);
				printOneResourceValue(out, createBase, StringUtil.strcat(type, ".", Names.DESCRIPTION), ref.getDescription());
				printOneResourceValue(out, createBase, StringUtil.strcat(type, ".", Names.CATEGORY), ref.getCategory());
			}
		}
	}
	
	/**
	 * Copy in the elements from base that specify defaults for builder data and inputs if such data is missing
	 */
	protected void mergeDefXml(IXml values, IXml baseValues) {
		// List-like elements are merged child by child: builder data and inputs match on the name
		// attribute, group and page definitions on id, domains on text. Every other element is
		// copied from the base only when this definition's text is missing or empty.
		if (baseValues == null) {
			return;
		}
		
		String[] elementNames = { Names.READABLENAME, Names.GH_CLASSNAME, Names.HELPFILE, Names.REQVERSION, Names.DESCRIPTION, Names.DOMAINS, Names.CATEGORY, Names.BUILDERDATA, Names.COORDINATOR_CLASSNAME, Names.INPUTDEFINITIONS, Names.GROUPDEFS, Names.PAGEDEFS };
		for (int i = 0; i < elementNames.length; i++) {
			String elementName = elementNames[i];
			IXml value = values.findElement(elementName);
			IXml baseValue = baseValues.findElement(elementName);
			if (baseValue != null) {
				if (elementName.equals(Names.BUILDERDATA) || elementName.equals(Names.INPUTDEFINITIONS)) {
					mergeMatching(values, value, baseValue, Names.NAME_ATTRIBUTE);
				} else if (elementName.equals(Names.GROUPDEFS) || elementName.equals(Names.PAGEDEFS)) {
					mergeMatching(values, value, baseValue, Names.BUILDERDEFID);
				} else if (elementName.equals(Names.DOMAINS)) {
					mergeMatching(values, value, baseValue, null);
				} else {
					String text = (value == null ? null : value.getText());
					if (StringUtil.isEmpty(text)) {
						String baseText = baseValue.getText();
						if (baseText != null) {
							values.setText(elementName, baseText);
						}
					}
				}
			}
		}
	}

	/**
	 * Looks for matching children (either by the given attribute or
	 * matching text) but will add the child if its not found.
	 * 
	 * @param values example: values for a given builderdef
	 * @param value example: domains for that value
	 * @param baseValue example: domains for initial creator
	 * @param attrName name of the attribute to match on, or null to match on text
	 */
	protected void mergeMatching(IXml values, IXml value, IXml baseValue, String attrName) {
		if (value == null) {
			if (baseValue == null) {
				return;
			}
			value = values.addChildElement(baseValue.getName());
		}
		
		// get each of the base value children and look for a matching value child
		for (IXml child = baseValue.getFirstChildElement(); child != null; child = child.getNextSiblingElement()) {
			String tagName = child.getName();
			String path;
			if (attrName != null) {
				// path looks like tag[@attr=value]
				String attrVal = child.getAttribute(attrName);
				// Example: an InputDefinition child with name Foo gives the path
				// InputDefinition[@name=Foo].
				path = StringUtil.strcat(tagName, "[@", attrName, "=", attrVal, "]");
			} else {
				// path looks like [tag='text']
				path = StringUtil.strcat("[", tagName, "='" + child.getText() + "']");
			}
			IXml orig = value.findElement(path);
			if (orig == null) {
				// could not find the default value, so use the base value
				value.addChildElement(child.cloneElement());
			}
		}
	}

	
	/**
	 * Element, attribute and path strings shared by the XML lookups; the FIRST* paths select the
	 * first matching element, which callers then follow through its siblings.
	 */
	public interface Names {
		public static final String BASE = "base";
		public static final String READABLENAME = "ReadableName";
		public static final String BUILDERDEF = "BuilderDef";
		public static final String BUILDERDEFID = "id";
		public static final String GH_CLASSNAME = "GenHandlerClassName";
		public static final String COORDINATOR_CLASSNAME = "CoordinatorClassName";
		public static final String ADDFROMPALETTELISTENER_CLASSNAME = "AddFromPaletteListenerClassName";
		public static final String JSEVENTLISTENER_CLASSNAME = "jsEventListenerClassName";
		public static final String STYLELISTENER_CLASSNAME = "StyleListenerClassName";
		public static final String BUILDERDATA = "BuilderData";
		public static final String BUILDERDATAENTRY = "BuilderDataEntry";
		public static final String DESCRIPTION = "Description";
		public static final String DEPRECATED = "Deprecated";
		public static final String HELPFILE = "HelpFile";
		public static final String NAME_ATTRIBUTE = "name";
		public static final String DOMAINS = "Domains";
		public static final String DOMAIN = "Domain";
		public static final String CREATE_MODIFY_LIST = "CreateModifyList";
		public static final String CANMODIFY = "CanModify";
		public static final String CANCREATE = "CanCreate";
		public static final String TYPE_ATTR = "type";
		public static final String CATEGORY_ATTR = "category";
		public static final String ACTIVATOR_CLASS_ATTR = "activator_class";
		public static final String CANMODIFY_TESTER = "CanModifyTester";
		public static final String INPUTDEFINITIONS = "InputDefinitions";
		public static final String INPUTDEFINITION = "InputDefinition";
		public static final String INPUTDEFSNODE = "xsd:schema";
		public static final String EDITORS = "Editors";
		public static final String EDITOR = "Editor";
		public static final String ED_CLASSNAME = "JavaClass";
		public static final String REQVERSION = "RequiredFactoryVersion";
		public static final String CATEGORY="Category";
		public static final String KEYWORDS="Keywords";
		public static final String GROUPDEFS = "GroupDefinitions";
		public static final String GROUPDEF = "GroupDefinition";
		public static final String PAGEDEFS = "PageDefinitions";
		public static final String PAGEDEF = "PageDefinition";
		public static final String GROUP = "Group";
		public static final String REQUIRED = "Required";
		public static final String PROMPT = "Prompt";
		public static final String INITIALVALUE = "InitialValue";
		public static final String HELPTEXT = "HelpText";
		public static final String VISIBLE = "Visible";
		public static final String FIRSTGROUPDEF = "GroupDefinitions/GroupDefinition[0]";
		public static final String FIRSTPAGEDEF = "PageDefinitions/PageDefinition[0]";
		public static final String FIRSTDOMAIN = "Domains/Domain[0]";
		/**
		 * Prefix only; getBuilderDataNode appends the name and the closing bracket.
		 */
		public static final String BD_SEARCH = "BuilderData/BuilderDataEntry[@name=";
		public static final String PROPERTIES = "Properties";
		public static final String BC_ENABLED = "BuilderCallEnabled";
		public static final String BC_COMMENT = "BuilderCallComment";
		public static final String BC_CATEGORY = "BuilderCallCategory";
		/**
		 * Id of the definition that supplies missing builder-call inputs and the Properties and
		 * ProfileTable group definitions.
		 */
		public static final String BASEBUILDERDEF = "com.valvatia.core.Base";
		public static final String PROFILETABLE = "ProfileTable";
		/**
		 * Group id that suppresses adding ProfileTable and is removed from the group map
		 * afterwards.
		 */
		public static final String NOPROFILETABLE = "NoProfileTable";
	}


}
