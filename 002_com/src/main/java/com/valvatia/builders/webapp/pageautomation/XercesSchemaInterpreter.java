/*
 * Builds a tree of data-definition elements from an XML schema read through the Xerces XS model:
 * complex content becomes Container nodes, simple content becomes Leaf nodes, and attributes
 * become string leaves. interpretCompleteSchema handles each root element and then each listed
 * type, passing each one through interpretSchema to interpretSchemaRoot. interpretSchemaRoot
 * creates the top node, and buildElementsForModelGroup then recurses through the particles of each
 * model group. Two per-root maps are shared by these methods: elementNames keeps element names
 * unique within one tree, and groupNameSet records container names so that recursive schemas stop
 * expanding. The fields webApp, builderCall, topReference and variable are read throughout, so
 * they need values before interpretation starts.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.builders.webapp.pageautomation.content.XmlDataSourceManager;
import com.valvatia.builders.webapp.pageautomation.content.XmlVariableReference;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.DataDefinitionContainer;
import com.valvatia.webapp.DataDefinitionElement;
import com.valvatia.webapp.DataDefinitionLeaf;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.structures.SchemaInterpreter;
import com.valvatia.xml.schema.Schema;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.xerces.xs.XSAttributeDeclaration;
import org.apache.xerces.xs.XSAttributeUse;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSModelGroup;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSParticle;
import org.apache.xerces.xs.XSTerm;
import org.apache.xerces.xs.XSTypeDefinition;

/**
 * Holds per-run state in instance fields, so one instance should interpret one schema at a time;
 * newInstance gives a fresh copy.
 */
public class XercesSchemaInterpreter extends SchemaInterpreter implements IExemplar {

	public XercesSchemaInterpreter() {
		super();
	}

	/**
	 * The result maps each interpretable root element name or type name to its tree; names whose
	 * root has no type are left out, and any exception comes back wrapped.
	 */
	public Map<String, DataDefinitionElement> interpretCompleteSchema(Schema schema, String webAppSchemaPath) {
		Map<String, DataDefinitionElement> validRoots = new HashMap<String, DataDefinitionElement>();
		try {

			List<String> roots = schema.getRootElements();
			Iterator<String> iter = roots.iterator();
			while (iter.hasNext()) {
				String rootName = iter.next();
				// Reset for each root, so a name used in one root's tree never forces a prefix in
				// another's.
				elementNames = new HashMap<String, Element>();
				// For example, a webAppSchemaPath of "data" and a root of "Order" give
				// "data/Order".
				String elPath = StringUtil.strcat(webAppSchemaPath, "/", rootName);
				DataDefinitionElement ddRoot = interpretSchema(schema, rootName, elPath);
				if (ddRoot != null)
					validRoots.put(rootName, ddRoot);
			}

			// In this second pass the type name is not added to the path, and a type named like a
			// root element replaces that element's entry in the map.
			roots = schema.getTypes(false, false, null);
			iter = roots.iterator();
			while (iter.hasNext()) {
				String rootName = iter.next();
				elementNames = new HashMap<String, Element>();
				DataDefinitionElement ddRoot = interpretSchema(schema, rootName, webAppSchemaPath);
				if (ddRoot != null)
					validRoots.put(rootName, ddRoot);
			}

			return validRoots;

		} catch (Exception e) {
			throw new WrappedException(e);
		}
	}

	/**
	 * Wraps the schema and the name of the element or type in a root adapter; the result is null
	 * when no type can be found for that name.
	 */
	public DataDefinitionElement interpretSchema(Schema schema, String xPath, String webAppSchemaPath) {
		XercesWebAppSchemaRoot wasr = new XercesWebAppSchemaRoot(webApp);
		wasr.setSchema(schema, xPath);
		return interpretSchemaRoot(wasr, webAppSchemaPath);
	}

	/**
	 * Returns a single Leaf when the type has no particles, otherwise an XmlVariableReference
	 * whose children are built recursively; groupNameSet is reset so recursion tracking starts
	 * again for each root.
	 */
	protected Element interpretSchemaRoot(XercesWebAppSchemaRoot schemaRoot, String webAppSchemaPath) {
		Element result = null;
		groupNameSet = new HashSet<String>();
		try {
			XSElementDeclaration component = schemaRoot.getComponent();
			XSTypeDefinition type = schemaRoot.getType();
			// Reports the error and returns null, which the caller treats as "skip this root".
			if (type == null) {
				String msg = StringUtil.printf(Res.getString("XercesSchemaInterpreter.1"), variable);
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
				return null;
			}

			XSModelGroup group = XercesWebAppSchemaRoot.getModelGroup(type);
			String typeName = XercesWebAppSchemaRoot.getUsefulTypeName(type);

			// The type name is used only when there is no element declaration, which is the case
			// for roots taken from the type list.
			String rootName = typeName;
			if (component != null)
				rootName = component.getName();

			XSObjectList children = null;
			if (group != null)
				children = group.getParticles();			

			// Simple or empty content: the root becomes one optional leaf, typed "string" when the
			// type has no useful name.
			if (children == null || children.getLength() == 0) {
				Leaf ref = new Leaf(webApp, builderCall, topReference, rootName, typeName);
				result = ref;
				// completeElement returns false on a name clash, and the rejected leaf then gets
				// no type or minOccurs.
				if (completeElement(topReference, ref, rootName, null, null)) {
					if (typeName == null)
						typeName = "string";
					addTypeInfoToLeaf(ref, typeName);
					ref.setMinOccurs(0);
				}
			} else {
				// Example: a prefix of "data" with a schema path of "Order" gives "data/Order"; a
				// null schema path becomes just "data".
				String spath = schemaRoot.getSchemaPath();
				// Prefix the schema path with the WebApp schema path
				if (webAppSchemaPath != null && webAppSchemaPath.length() > 0) {
					if (spath == null)
						spath = webAppSchemaPath;
					else
						spath = StringUtil.strcat(webAppSchemaPath, "/", spath);
				}
				XmlVariableReference variableReference = new XmlVariableReference(webApp, builderCall, topReference,
						rootName, typeName, spath, variable);
				result = variableReference;
				if (completeElement(topReference, variableReference, rootName, null, null)) {
					variableReference.putProperty("DataSourceManager", new XmlDataSourceManager());
					XSObjectList attributes = XercesWebAppSchemaRoot.getAttributes(type);
					addAttributes(variableReference, attributes);
					buildElementsForModelGroup(variableReference, group, spath, 0);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new WrappedException(e);
		}
		return result;
	}

	/**
	 * Names of containers already expanded under the current root; a repeated name starts the
	 * recursion check.
	 */
	private Set<String> groupNameSet = new HashSet<String>(); 
	
	/**
	 * Nested model groups add their particles to the same container, while element particles
	 * become leaves or sub-containers. Expansion stops when a container name recurs among its
	 * ancestors more than the allowed number of times.
	 */
	private void buildElementsForModelGroup(Container container, XSModelGroup group, String schemaPath, int depth) {
		if (group == null)
			return;
		// Recursion check
		int recursionCount = 0;
		String myName = container.getName() ;
		// Counts the same-named ancestors above the nearest one whose child names match that
		// nearest one. For a path A/B/A/B/A with matching children, the innermost A gives a count
		// of 1.
		if (groupNameSet.contains(myName)) {
			// Find the parent
			Container parent = findNameMatchParent(container, myName);
			// See how many ancestorial matches there are
			Container ancestor = parent;
			while ((ancestor = findNameMatchParent(ancestor, myName)) != null) {
				// Check to make sure that the children are equal
				if (childrenMatch(parent, ancestor)) {
					recursionCount++;
				}
			}
			if (recursionCount > 0) {
				// The warning appears once for each builder call, because setBuilderCall clears
				// the flag.
				if (! savedRecursiveSchemaError && builderCall != null) {
					savedRecursiveSchemaError = true;
					builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Res.getString("recursion_error"));
				}
				// Stop once the recursion count reaches the allowed limit,
				// which may be overridden per element name.
				String prop = RECURSIONS_ALLOWED_PROP + "." + myName;
				// Looks up "valvatia.pageautomation.recursions_allowed.<name>" first and falls
				// back to recursionsAllowed, which is 3 unless configured.
				int allowed = BSConfig.getPropertyInt(prop, recursionsAllowed);
				if (recursionCount >= allowed)
					return;			
			}
		}
		else {
			groupNameSet.add(myName);
		}
		
		XSObjectList children = null;
		children = group.getParticles();

		for (int i = 0; i < children.getLength(); i++) {
			Element element = null;
			XSParticle child = (XSParticle) children.item(i);
			XSTerm term = child.getTerm();
			if (term.getType() == XSConstants.MODEL_GROUP) {
				// A nested sequence, choice or all group adds its particles to the current
				// container instead of creating a new level.
				buildElementsForModelGroup(container, (XSModelGroup) term, schemaPath, ++depth);
			} else if (term.getType() == XSConstants.ELEMENT_DECLARATION) {
				XSElementDeclaration comp = (XSElementDeclaration) term;
				XSTypeDefinition type = comp.getTypeDefinition();
				String name = comp.getName();
				String usefulTypeName = XercesWebAppSchemaRoot.getUsefulTypeName(type);
				int max = child.getMaxOccurs();
				// Xerces reports unbounded maxOccurs as -1, and this code treats that as 10.
				if (max == -1)
					max = 10;
				boolean isRepeated = (max > 1);
				boolean isAnyType = false;
				// An anyType element always becomes a plain string leaf, even when it has
				// attributes or a content model.
				if ("anyType".equals(usefulTypeName)) {
					usefulTypeName = "string";
					isAnyType = true;
				}
				String tSchemaPath = StringUtil.strcat(schemaPath, "/", name);
				XSObjectList attributes = XercesWebAppSchemaRoot.getAttributes(type);
				XSModelGroup subGroup = XercesWebAppSchemaRoot.getModelGroup(type);
				if ((subGroup == null) || isAnyType) {
					// A separate container and leaf are used when the element has
					// attributes, or when it repeats and the
					// force_separate_leaf_when_repeated property is set.
					Leaf leaf = null;
					// A plain leaf is used for anyType, or for an element with no attributes that
					// is not repeated while the force property is on; in every other case a
					// container is built with an inner "_string" leaf.
					if (isAnyType || (attributes == null && (!forceSeparateLeafWhenRepeated || !isRepeated))) {
						leaf = new Leaf(webApp, builderCall, container, name, usefulTypeName);
						element = leaf;
						if (completeElement(container, element, name, name, null)) {
							addTypeInfoToLeaf(leaf, usefulTypeName);
						}
					} else {
						String containerTypeName = usefulTypeName;
						// For string, date and time types the type stays on the leaf and the
						// container is untyped; other types stay on the container and the leaf
						// gets "<type>_string", for example "int" becomes "int_string", or
						// "string" when the type name is null.
						if (containerTypeName != null &&
							(containerTypeName.equals("string") ||
							 containerTypeName.equals("dateTime") ||
							 containerTypeName.equals("date") ||
							 containerTypeName.equals("time"))){
							containerTypeName = null;
						}
						else {
							usefulTypeName = (usefulTypeName == null) ? "string" : usefulTypeName + "_string";
						}
						Container sub = new Container(webApp, builderCall, container, name, containerTypeName, tSchemaPath);
						element = sub;
						if (completeElement(container, element, name, name, null)){
							addAttributes(sub, attributes);
							String leafName = name + "_string";
							leaf = new Leaf(webApp, builderCall, sub, leafName, usefulTypeName);
							// The inner leaf's clash result is ignored; its label is set back to
							// the element name so the suffix stays out of the label.
							completeElement(sub, leaf, leafName, null, null);
							leaf.setLabel(name);
							addTypeInfoToLeaf(leaf, usefulTypeName);
						}
					}
					// leaf is still null when the container was rejected as a duplicate, and then
					// no enumeration values are attached.
					List enumValues = XercesWebAppSchemaRoot.getEnumerationValues(type);
					if (leaf != null && enumValues != null && enumValues.size() != 0)
						leaf.setEnumerationValues(enumValues);
				} else {
					Container sub = new Container(webApp, builderCall, container, name, usefulTypeName, tSchemaPath);
					element = sub;
					if (completeElement(container, element, name, name, null)) {
						addAttributes(sub, attributes);
						buildElementsForModelGroup(sub, subGroup, tSchemaPath, depth+1);
					}
				}
				// Occurrence bounds are set even on an element that completeElement rejected as a
				// duplicate.
				int min = child.getMinOccurs();
				// Nillable elements are treated as optional
				if (min > 0 && comp.getNillable())
					min = 0;
				element.setMinOccurs(min);
				element.setMaxOccurs(max);
			}
		}
	}

	/**
	 * True only when both containers have the same number of children with equal names in the same
	 * order; two empty containers match.
	 */
	private static boolean childrenMatch(Container c1, Container c2) {
		boolean result = true;
		Iterator iter1 = c1.getChildren().iterator();
		Iterator iter2 = c2.getChildren().iterator();
		while (iter1.hasNext() && iter2.hasNext()) {
			Element element1 = (Element)iter1.next();
			Element element2 = (Element)iter2.next();
			if (! element1.getName().equals(element2.getName())) {
				result = false;
				break;
			}
		}
		if (result) {
			if (iter1.hasNext() || iter2.hasNext())
				result = false;
		}
		return result;
	}
	
	/**
	 * Searches strict ancestors only, starting from the parent, and returns the nearest one with
	 * the given name, or null when there is none or the container is null.
	 */
	private Container findNameMatchParent(Container container, String myName) {
		if (container == null)
			return null;
		Container parent = container;
		while ((parent = parent.getParent()) != null) {
			if (myName.equals(parent.getName()))
				break;
		}
		return parent;
	}

	private void addAttributes(Container container, XSObjectList attributes) {
		if (attributes != null) {
			for (int i = 0; i < attributes.getLength(); i++) {
				XSAttributeUse attr = (XSAttributeUse) attributes.item(i);
				boolean required = attr.getRequired();
				XSAttributeDeclaration attrDeclaration = attr.getAttrDeclaration();
				String attrName = attrDeclaration.getName();
				Leaf attrLeaf = new Leaf(webApp, builderCall, container, attrName, "string");
				completeElement(container, attrLeaf, attrName, "@" + attrName, null);
				addTypeInfoToLeaf (attrLeaf, "string");
				attrLeaf.setMinOccurs(required ? 1 : 0);
				attrLeaf.setMaxOccurs(1);
			}
		}
	}

	public static final String RECURSIONS_ALLOWED_PROP = "valvatia.pageautomation.recursions_allowed"; 
	/**
	 * Configuration values are read once, when the class is loaded.
	 */
	public static final int recursionsAllowed = BSConfig.getPropertyInt(RECURSIONS_ALLOWED_PROP, 3);
	public static final String FORCE_SEPARATE_LEAF_WHEN_REPEATED = "valvatia.pageautomation.force_separate_leaf_when_repeated";
	public static final boolean forceSeparateLeafWhenRepeated = BSConfig.getPropertyBoolean(FORCE_SEPARATE_LEAF_WHEN_REPEATED);
	/**
	 * May be null, in which case the recursion warning is skipped.
	 */
	BuilderCall builderCall = null;
	boolean savedRecursiveSchemaError = false;
	WebApp webApp;
	Container topReference;
	String variable;
	public static int debugDataPage = 0;

	/**
	 * Maps each final name, including any parent prefixes, to the element that owns it within the
	 * current root.
	 */
	protected Map<String,Element> elementNames = new HashMap<String,Element>();
	public static boolean debugEvenIfOnServer;

	static {
		debugDataPage = BSConfig.getPropertyInt("debug.datapage", 0);
		// A setting of 10 or more turns on debugEvenIfOnServer and keeps the remainder as the
		// level, so 12 gives level 2 with the flag set.
		if (debugDataPage >= 10){
			debugDataPage -= 10;
			debugEvenIfOnServer = true;
		}
		else
			debugEvenIfOnServer = false;
	}
	
	/**
	 * Sets the data source extension, a reserved-name-checked name and a default label, then makes
	 * the name unique. On a clash, the names of containers further up are added in front one by
	 * one: if "id" is taken, it becomes "order_id" and then "root_order_id". If it is still taken
	 * after the ancestors run out, the existing element is marked repeated, the new one is not
	 * added, and false is returned.
	 */
	protected boolean completeElement(Container container, Element element, String name, String dataSourceExtension,
			IXml node) {
		boolean result = true;
		if (element != null) {
			element.setDataSourceExtension(dataSourceExtension);
			name = checkReservedName(name);
			element.setName(name);
			// The default label comes from the name before any prefixing.
			AutomationHelper.setDefaultLabel(element, name);
			Element found;
			Container parent = container;
			while ((found = elementNames.get(name)) != null) {
				if (parent == null)
					break;
				name = StringUtil.strcat(parent.getName(), "_", name);
				parent = parent.getParent();
			}
			if (found == null) {
				element.setName(name);
				elementNames.put(name, element);
				if (container != null)
					container.addChild(element);
			} else {
				// Raising the existing element's maxOccurs marks it as repeated.
				found.setMaxOccurs(10); // Repeated: alert users to this repeat
				result = false;
			}
		}
		return result;
	}

	public String checkReservedName(String name) {
		return AutomationHelper.checkReservedName(name, this.builderCall);
	}
	
	protected void addTypeInfoToLeaf(Leaf leaf, String type) {
		leaf.setType(type);
	}

	public BuilderCall getBuilderCall() {
		return builderCall;
	}

	public WebApp getWebApp() {
		return webApp;
	}

	public void setBuilderCall(BuilderCall call) {
		// Clearing the flag lets each new builder call get its own recursion warning.
		builderCall = call;
		savedRecursiveSchemaError = false;
	}

	public void setWebApp(WebApp app) {
		webApp = app;
	}

	public DataDefinitionContainer createContainer(WebApp webApp, BuilderCall builderCall,
			DataDefinitionContainer parent, String name, String type, String schemaPath) {
		// The parent must be a Container, or null; any other DataDefinitionContainer causes a
		// ClassCastException.
		return new Container(webApp, builderCall, (Container) parent, name, type, schemaPath);
	}

	public DataDefinitionLeaf createLeaf(WebApp webApp, BuilderCall builderCall, DataDefinitionContainer parent,
			String name, String type) {
		return new Leaf(webApp, builderCall, (Container) parent, name, type);
	}

	/**
	 * @see com.valvatia.util.IExemplar#newInstance()
	 */
	public Object newInstance() {
		// The new instance has no webApp or builderCall, so these must be set before use.
		return new XercesSchemaInterpreter();
	}

}
