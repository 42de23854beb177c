package com.valvatia.webapp;

import com.valvatia.BSConfig;
import com.valvatia.generation.Association;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.DomainObject;
import com.valvatia.generation.GenElement;
import com.valvatia.generation.implementation.AssociationImpl;
import com.valvatia.generation.implementation.BaseGenContainer;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.webapp.structures.PageDomainObject;
import com.valvatia.webapp.structures.PageImpl;
import com.valvatia.webapp.structures.WebAppDomainObject;
import com.valvatia.webapp.structures.WebAppImplDesignTime;
import com.valvatia.webapp.structures.WebAppObjectBase;
import com.valvatia.xml.schema.ElementPathData;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Static helpers that map webapp objects to their GenElements, record associations between them,
 * and resolve schema and variable references. The private constructor prevents instances.
 */
public class WebAppUtil
{
	private static final String		NAME_ATTR			= "name";
	private static final String		VARIABLES_PREFIX	= "${Variables/";
	private static final int		VP_LEN				= VARIABLES_PREFIX.length();

	private WebAppUtil()
	{
	}


	/**
	 * This is for finding GenElements from runtime/design time things. At run time you must have a WebApp object for this
	 * to work well where as at deployment time you can have null or a webapp.
	 *
	 */
	public static GenElement findGenElementFor (WebApp webApp, Object obj)
	{
		// Try the direct lookup first. The search of the design-time element tree runs only when
		// that fails.
		GenElement result = findGenElementFor(obj);
		if (result == null && webApp instanceof WebAppImplDesignTime)
		{
			GenElement webAppGE = ((WebAppImplDesignTime)webApp).getGenElement();

			Collection coll = BaseGenContainer.findElementsReferencing(obj, webAppGE);
			// A match is accepted only if exactly one element references obj. Zero matches or
			// several ambiguous ones leave the result null.
			if (coll != null && coll.size() == 1)
			{
				result = (GenElement)coll.iterator().next();
			}
		}
		return result;
	}



	/**
	 * Resolves by runtime type. A GenElement is returned as is. A domain object gives its first
	 * referencing element. A WebAppObjectBase without a domain object gives null, and so does any
	 * other type.
	 */
	public static GenElement findGenElementFor(Object obj)
	{
		GenElement result = null;

		if (obj == null)
		{
			return null;
		}

		if (obj instanceof GenElement)
		{
			result = (GenElement)obj;
		}
		else if (obj instanceof DomainObject)
		{
			result = DomainObject.DomainObjectImpl.getFirstElementReferencing((DomainObject)obj);
		}
		else if(obj instanceof WebAppObjectBase)
		{
			WebAppObjectBase wao = (WebAppObjectBase)obj;
			WebAppDomainObject wado = wao.getWebAppDomainObject();
			if(wado != null)
			{
				result = DomainObject.DomainObjectImpl.getFirstElementReferencing(wado);
			}
		}
		else if( obj instanceof WebAppImplDesignTime)
		{
			WebAppImplDesignTime webAppImpl  = (WebAppImplDesignTime)obj;
			result = webAppImpl.getGenElement();
		}

		return result;

	}

	/**
	 * @param webApp	the WebApp object whose GenElement is wanted
	 */
	public static GenElement getWebAppGenElement(WebApp webApp)
	{
		// Only a WebAppImplDesignTime yields an element here. Any other WebApp gives null.
		return findGenElementFor(webApp);
	}

	/**
	 * Records the builder as a modifier on the GenElement of a webapp object.
	 *
	 * @param webApp	the WebApp object (not used)
	 * @param object	the webapp object that was modified
	 */
	public static void addModifierReference (WebApp webApp, Object object, String builderId)
	{
		// The webApp argument is ignored. If the object has no GenElement, nothing is recorded.
		GenElement genElement = findGenElementFor(object);

		if (genElement != null)
		{
			genElement.addModifierBuilderId(builderId);
		}
	}




	public static void addAssociation (Object objectFirst, Object objectSecond, String builderId,
										  String type, String comment, int direction)
	{
		GenElement first  = findGenElementFor(objectFirst);
		GenElement second = findGenElementFor(objectSecond);

		// Both ends must resolve. Otherwise the association is dropped without notice.
		if (first != null && second != null)
		{
			first.addAssociation(second, builderId, type, comment, direction);
		}
	}


	/**
	 * Values for the direction argument of addAssociation.
	 */
	public static int ASSODIR_NO_ARROW	= 0;	// no arrow
	public static int ASSODIR_SOURCE	= 1;	// arrow pointing to the source i.e. what called <this>
	public static int ASSODIR_TARGET	= 2;	// arrow pointing to the target i.e. what <this> called
	public static int ASSODIR_BOTH		= 3;	// arrow pointing both ways



	/**
	 * Given a variable, get the schema for it. The answer might be null. */
	public static Schema getSchema(WebApp webApp, Variable variable)
	{
		// The variable must not be null.
		return getSchema(webApp, variable.getSchemaPath());
	}


	/**
	 * Given a schema path, get the schema. If the path is bad (no separator or no such schema), the result will be null
	 */
	public static Schema getSchema(WebApp webApp, String schemaPath)
	{
		if (webApp == null || schemaPath == null)
		{
			return null;
		}

		Schema result = null;
		// Anything from the first "(" on is dropped before the name is taken. For example,
		// "Orders/Order/Item (x)" gives schema "Orders". A path with no '/' or a leading '/' gives
		// null.
		int idx = schemaPath.indexOf("(");
		if (idx != -1)
		{
			schemaPath = schemaPath.substring(0, idx).trim();
		}
		idx = schemaPath.indexOf('/');
		if (idx > 0)
		{
			String name = schemaPath.substring(0, idx);
			result = webApp.getSchema(name);
		}
		return result;
	}



	/**
	 * Get the variable name in a string of the form ${Variables/xxxxxx} where xxxxx is the variable name.
	 * <br>Return null if the input value is null or is not a variable reference */
	public static String extractVariableName (String ref)
	{
		if(ref != null && ref.startsWith(VARIABLES_PREFIX))
		{
			// The search starts one past the prefix, so the name always keeps at least its first
			// character. A '/' is looked for before '}'. For example, "${Variables/Order/Id}" and
			// "${Variables/Order}" both give "Order". With neither terminator, the rest of the
			// string is returned.
			int pos = ref.indexOf('/', VP_LEN+1);
			if (pos == -1)
			{
				pos = ref.indexOf('}', VP_LEN+1);
			}
			if (pos != -1)
			{
				ref = ref.substring(VP_LEN, pos);
			}
			else
			{
				ref = ref.substring(VP_LEN);
			}
			return ref;
		}
		return null;
	}



	// -------------------------------------------------------------------



	/**
	 * Adds an associated external <b>model</b> association from a webapp object. Use this if something in the
	 * WebApp uses a remote model as an operation.	This should also happen for things that only use <i>might</i>
	 * end up using it at runtime, ie. if a Text used a Translation whose source was a Text+LinkedModel then the
	 * Text also ends up pointing to the model as if it used it.
	 * <p>A modelName containing a ${ reference is skipped.*/
	public static void makeExternalModelAssociation (WebApp webApp, BuilderCall builderCall, Object obj, String modelName)
	{
		GenElement ge = findGenElementFor(webApp, obj);
		// Names that still hold a ${ reference are skipped. builderCall must be non-null here.
		if (ge != null && modelName != null && modelName.indexOf("${") == -1)
		{
			Association.ExternalAssociation asso = new AssociationImpl.ExternalModelAssociation(builderCall.getBuilderCallID(), ge, modelName, null);
			ge.addExternalAssociation(asso);
		}
	}



	/**
	 * Adds an associated external <b>source</b> association from a webapp object to a java class file. Use this if something in the
	 * WebApp uses an external java class e.q. an OpenClose operation.
	 * <p>A className containing a ${ reference is skipped.*/
	public static void makeExternalClassAssociation (WebApp webApp, BuilderCall builderCall, Object obj, String className)
	{
		GenElement ge = findGenElementFor(webApp, obj);
		if (ge != null && className != null && className.indexOf("${") == -1)
		{
			Association.ExternalAssociation asso = new AssociationImpl.ExternalSourceAssociation(builderCall.getBuilderCallID(), ge, className, null);
			ge.addExternalAssociation(asso);
		}
	}



	/**
	 * Adds an associated external <b>servable</b> association from a webapp object to a file/resource reference.
	 * Use this if something in the WebApp refers to a file/resource at runtime.
	 * <p>A filename containing a ${ reference is skipped.*/
	public static void makeExternalServableAssociation (WebApp webApp, BuilderCall builderCall, Object obj, String filename)
	{
		GenElement ge = findGenElementFor(webApp, obj);
		if (ge != null && filename != null && filename.indexOf("${") == -1)
		{
			String builderid = null;
			// Unlike the model and class variants, this one accepts a null builderCall and records
			// a null builder id.
			if(builderCall != null)
				builderid =builderCall.getBuilderCallID();
			Association.ExternalAssociation asso = new AssociationImpl.ExternalServableAssociation(builderid, ge, filename, null);
			ge.addExternalAssociation(asso);
		}
	}



	// ---------------------------------------------------------------------
	// Names needed for our genElements
	// Note that these correspond to the defs for WebAppImplDesignTime.
	public static interface KnownGenElementTypes extends WebAppImplDesignTime.Names
	{
	}



	// Known association types
	// ---------------------------------------------------------------------
	public static interface KnownAssociationTypes
	{
		/**
		 * Several types share one value ("calls", "defines", "uses", "wraps"), so the stored type
		 * string alone cannot tell these kinds apart.
		 */
		String	DEFINES							= "defines";
		String	USED_TO_INSTANTIATE				= "usedToInstantiate";
		String	ACTIONLIST_CALLS_PAGE			= "calls";
		String	ACTIONLIST_CALLS_METHOD			= "calls";
		String	ACTIONLIST_CALLS_LINKEDMODEL	= "calls";
		String	ACTIONLIST_CALLS_LJO			= "calls";
		String	ACTIONLIST_MODIFIES_VARIABLE	= "modifies";
		String	ACTIONLIST_FIRES_EVENT			= "fires";
		String	PAGEAUTOMATION_ISBASEDON_VARIABLE		= "isBasedOn";
		String	SCHEMA_DEFINES_VARIABLE					= "defines";
		String	TEXT_TRANSLATESTHROUGH_LOOKUPTABLE		= "uses";
		String	SELECT_TRANSLATESTHROUGH_LOOKUPTABLE	= "uses";
		String	LOOKUPTABLE_RELIESON_SERVICE			= "reliesOn";
		String	DATASERVICE_WRAPS_METHOD				= "wraps";
		String	DATASERVICE_WRAPS_VARIABLE				= "wraps";
		String	REFERENCES_MODEL						= "referencesModel";
		String	REFERENCES_SOURCE						= "referencesClass";
		String	REFERENCES_SERVABLE						= "referencesFile";

	}


	/**
	 * Locate a GenElement for a control in a PageDomain object
	 *
	 * @param parent
	 * @param controlLocation
	 */
	public static GenElement findControlGenElement(GenElement parent, IXml controlLocation)
	{
		GenElement result = null;

		// Depth-first, pre-order search that returns the first match. Controls are compared by
		// identity (==), not equality. parent must not be null.
		Object obj = parent.getDomainObject();

		if (obj instanceof PageDomainObject)
		{
			PageDomainObject pdo = (PageDomainObject)obj;
			if (controlLocation == pdo.getControl())
			{
				return parent;
			}
		}

		Collection children = parent.getChildElements("*");

		if (children != null)
		{
			Iterator iter = children.iterator();
			while (iter.hasNext())
			{
				GenElement child = (GenElement)iter.next();
				result = findControlGenElement(child, controlLocation);
				if (result != null)
				{
					break;
				}
			}
		}

		return result;
	}



	/**
	 * Locate a GenElement for a control in a Page
	 *
	 * @param page
	 * @param controlLocation
	 */
	public static GenElement findControlGenElement(Page page, IXml controlLocation)
	{
		GenElement result = null;

		if (page != null && controlLocation != null)
		{
			// Any Page that is not a PageImpl throws ClassCastException here.
			WebApp webApp = ((PageImpl) page).getWebApp();
			if (webApp != null)
			{
				GenElement pageElement = findGenElementFor(webApp, page);
				if (pageElement != null)
				{
					result = findControlGenElement(pageElement, controlLocation);
				}
			}
		}

		return result;
	}



	private static final String NAMED_ELEMENT_MAP = "NamedElementMap";
	/**
	 * Get a Map of name/control key pairs for a Page. Note results are convenience only and SHOULD NOT BE MODIFIED.
	 * Use the "include named elements" option when getting the page contents to make use of the "_name_"
	 * special attribute; otherwise the "name" attribute is used.
	 *
	 * @param page
	 * @return Map of name/elementNode pairs
	 */
	public static Map<String, IXml> getNamedElementMap(Page page, boolean forceRefresh)
	{
		// The map is cached as a page property and handed out shared, so a caller that changes it
		// changes every later result. forceRefresh rebuilds the map and replaces the cache.
		Map<String, IXml> map = null;
		if (!forceRefresh)
		{
			map = (Map<String, IXml>) page.getProperty(NAMED_ELEMENT_MAP);
		}
		if (map == null)
		{
			map = new HashMap<String, IXml>();
			IXml contents = page.getContents();
			XmlTreeWalker walker = new XmlTreeWalker(contents);
			while (walker.hasNext())
			{
				IXml node = walker.getNext();
				// Use SpecialAttrs
				String name = node.getAttribute("_name_");
				// An empty "_name_" falls back to the plain name attribute.
				if (name == null || name.length() == 0)
				{
					name = node.getAttribute(NAME_ATTR);
				}
				if (name != null)
				{
					// When names repeat, the node visited last in walk order wins.
					map.put(name, node);
				}
			}
			page.putProperty(NAMED_ELEMENT_MAP, map);
		}
		return map;
	}


	/**
	 * Add the child components of a Variable as a child of a GenElement.
	 *
	 * @param parent	the parent GenElement to attach to.
	 * @param variableName
	 */
	public static void addVariableChildren (WebApp webApp, GenElement parent, String parentName, String variableName)
	{
		// The parent's builder call must be non-null, because every branch reads its id. webApp
		// must not be null.
		BuilderCall bCall = parent.getBuilderCall();

		Variable variable = webApp.getVariable(variableName);
		if (variable != null)
		{
			// A schema path takes precedence over an XMLData value.
			if (variable.getSchemaPath() != null)
			{
				addSchemaElements(webApp, parent, parentName, variable.getSchemaPath(), bCall);
			}
			else if(variable.getType().equals("XMLData") && variable.getValue() != null)
			{
				addVariableElements (parent, parentName, (IXml)variable.getValue(), bCall);
			}
			else
			{
				// No schema and no XML value: add the variable itself as a single child
				parent.addChildDomainObject(parentName, variableName, bCall, bCall.getBuilderCallID(), variableName);
			}
		}
		else
		{
			// Not a known variable: add the name itself as a single child
			parent.addChildDomainObject(parentName, variableName, bCall, bCall.getBuilderCallID(), variableName);
		}
	}

	/**
	 *Build a GenElement tree from a variable IXml tree.  Note, this method will recurse and add all
	 *descendent nodes of the passed IXml node as children of the passed GenElement parent.
	 */
	private static void addVariableElements(GenElement parent, String parentName, IXml xml, BuilderCall bCall)
	{
		//Local Names can be taken as unique w/in a node context
		String nodeName = xml.getLocalName();
		// The new child becomes the parent for all descendants. Only the top node gets parentName,
		// and deeper levels pass null.
		parent = parent.addChildDomainObject(parentName, nodeName, bCall, bCall.getBuilderCallID(), nodeName);
		for (IXml child = xml.getFirstChildElement(); child != null; child = child.getNextSiblingElement())
		{
			addVariableElements(parent, null, child, bCall);
		}
	}


	/**
	 * Build a GenElement tree from a schema ElementPathData tree. Note, this method will recurse and add all
	 * descendent nodes of the passed ElementPathData as children of the passed GenElement parent.
	 * @param webApp    webapp context
	 * @param parent    parent genelement to attach to
	 * @param schemaPath    schema path to get appropriate schema
	 */
	private static void addSchemaElements(WebApp webApp, GenElement parent, String parentName,
										  String schemaPath, BuilderCall bCall)
	{
		String dsDispay = BSConfig.getProperty("designer.display.dataservice.schema", "true");
		// Boolean.valueOf is true only for "true" in any case. Any other value of this setting
		// adds no schema children at all. The default is "true".
		if(!Boolean.valueOf(dsDispay))
			return;
		// Unlike getSchema, no "(" suffix is stripped here. For example, "Orders/Order/Item" gives
		// schema "Orders" and element path "Order/Item".
		int idx = schemaPath.indexOf("/");
		if (idx <= 0)
			return;

		String name = schemaPath.substring(0, idx);
		String elementPathName = schemaPath.substring(idx + 1);
		try
		{
			Schema webAppSchema = webApp.getSchema(name);
			if (webAppSchema == null)
				return;
			com.valvatia.xml.schema.Schema schema = webAppSchema.getSchema();
			ElementPathData element = schema.getElementPathData(elementPathName);
			addItems(parent, parentName, element, bCall);
		}
		catch (Exception ignore)
		{
			return;
		}
	}

	private static void addItems(GenElement parent, String parentName, ElementPathData selector, BuilderCall bCall)
	{
		// Same pattern as addVariableElements: each level hangs its children under the node just
		// added.
		parent = parent.addChildDomainObject(parentName, selector.getName(), bCall, bCall.getBuilderCallID(), selector.getName());
		if (selector.hasChildElements())
		{
			List<ElementPathData> items = selector.getChildElementPathDataList();
			Iterator<ElementPathData> iter = items.iterator();
			while (iter.hasNext())
			{
				ElementPathData element = iter.next();
				addItems(parent, null, element, bCall);
			}
		}
	}
}
