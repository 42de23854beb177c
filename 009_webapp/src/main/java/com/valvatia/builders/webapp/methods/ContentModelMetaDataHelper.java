/*
 * Turns document-type class names into XML: schema text built from the SDO type that TypeRegistry
 * holds for a class, a sorted property list, and a list of base types with their subtypes. A
 * static initializer looks up the login and query services once, when the class loads;
 * getNodeTypes uses them to log in anonymously and ask for subtypes. The schema path loads the
 * named class, walks the SDO properties recursively into nested complex types, and then adds fixed
 * search, get and create criteria types. The WebAppAccess overloads read request parameters and
 * call the static versions.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppRuntimeException;
import com.valvatia.xml.schema.SchemaCreator;
import com.valvatia.xml.schema.SchemaCreatorComponent;
import com.ibm.content.exception.ServiceNotAvailableException;
import com.ibm.content.jcr.cm.service.QueryService;
import com.ibm.content.model.dataTypes.LoginContext;
import com.ibm.content.service.LoginService;
import com.ibm.content.service.ServiceManager;
import com.ibm.content.service.environment.Environment;
import com.ibm.content.service.environment.EnvironmentFactory;
import com.ibm.content.util.TypeRegistry;

import commonj.sdo.Property;
import commonj.sdo.Type;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

/**
 * Helper that provides Content Model metadata services, such as building the
 * schema for a document type and listing document types and their properties.
 */
public class ContentModelMetaDataHelper {
	private static final boolean DEBUG = false;
	/**
	 * Added to the element name when a many-valued property's type has no properties of its own.
	 * For example, property "tags" becomes element "tags_item".
	 */
	public static final String COLLECTION_ITEM_SUFFIX = "_item";
	
	/**
	 * The three services are set only in the static block. If a lookup throws
	 * ServiceNotAvailableException, the unchecked WebAppRuntimeException leaves class
	 * initialization failing, and later uses of the class then fail as well.
	 */
	private static final ServiceManager serviceManager;
    private static final LoginService loginService;
    private static final QueryService queryService;
	
	static {
		try {
			serviceManager = ServiceManager.getInstance();
		    // The lookup key is the fully qualified class name. A missing class makes loadClass
		    // throw NoClassDefFoundError, which the catch below does not handle.
		    loginService = (LoginService) (serviceManager.locateService(loadClass("com.ibm.content.service.LoginService").getName()));
		    queryService = (QueryService) (serviceManager.locateService(loadClass("com.ibm.content.jcr.cm.service.QueryService").getName()));			
		}
		catch (ServiceNotAvailableException e) {
	    	String msg = "Unable to initialize Content Model services.";
	    	throw new WebAppRuntimeException(e, msg);
		}
	}
	
	/**
	 * Reads the builder name, node type and contained-data flag from the request
	 * and returns a schema that describes the node type.
	 */
	public String getNodeTypeSchema(WebAppAccess webAppAccess) {
		HttpServletRequest req = webAppAccess.getHttpServletRequest();
		String builderName = req.getParameter("buildername");
		String nodeType = req.getParameter("nodetype");
		// Boolean.valueOf yields true only for "true" in any letter case; a missing parameter
		// gives false.
		boolean includeContainedData = Boolean.valueOf(req.getParameter("includeContainedData")).booleanValue();
		return ContentModelMetaDataHelper.getNodeTypeSchema(builderName, nodeType, includeContainedData);
	}
	
	/**
	 * Method to get schema for IBM Document Types
	 * 
	 * @param builderName
	 * @param nodeType
	 * @param includeContainedData
	 * @return
	 */
	public static String getNodeTypeSchema(String builderName, String nodeType, boolean includeContainedData) {
		//load up the Class based on the type name
		Class nodeTypeClass = null;
		try {
			// Any class name from the caller is loaded. An unknown name becomes a
			// WebAppRuntimeException whose message comes from the bundle with the name filled in.
			nodeTypeClass = Class.forName(nodeType);
		}
		catch (ClassNotFoundException e) {
	    	String msg = StringUtil.printf(ContentModelMethodsMessages.getString("ContentModelMetaDataHelper.UNABLE_TO_FIND_CLASS_FOR_TYPE"), nodeType);
	    	throw new WebAppRuntimeException(e, msg);	
		}
		//get the SDO Type class from the registry
		Type sdoType = TypeRegistry.getInstance().getType(nodeTypeClass);
		// The schema is made with the fixed string "cmapi" and "urn:" plus the builder name; for
		// builder "Invoice" that gives "urn:Invoice".
		SchemaCreator schemaCreator = new SchemaCreator("cmapi", "urn:" + builderName);
		// The document type, named after the builder, goes in first because the results and
		// criteria types below refer to it by that name.
		addComplexType(schemaCreator, builderName, sdoType, includeContainedData);
		
		//add complex type for {buildername}SearchResults
		SchemaCreatorComponent searchResultsElement = schemaCreator.addComplexType(builderName + "SearchResults");
		// "0" and "unbounded" let a result set hold any number of document elements; for builder
		// "Invoice" this is type "InvoiceSearchResults".
		searchResultsElement.addReferenceToElement(builderName, "0", "unbounded");
		
		//add complex type for {buildername}SearchCriteria
		SchemaCreatorComponent searchCriteriaElement = schemaCreator.addComplexType(builderName + "SearchCriteria");
		// SearchType and SearchSubpaths are required exactly once. SearchString, SearchProperty
		// and MaxDocuments are optional single values.
		searchCriteriaElement.addSimpleElement("SearchType", "int", "1", "1");
		// Refers by name to the SearchPaths type defined just below, with no occurrence bounds
		// given.
		searchCriteriaElement.addReferenceToElement("SearchPaths", null, null);
		searchCriteriaElement.addSimpleElement("SearchSubpaths", "boolean", "1", "1");
		searchCriteriaElement.addSimpleElement("SearchString", "string", "0", "1");
		searchCriteriaElement.addSimpleElement("SearchProperty", "string", "0", "1");
		searchCriteriaElement.addSimpleElement("MaxDocuments", "int", "0", "1");
		
		//add complex type for SearchPaths
		SchemaCreatorComponent searchPathsElement = schemaCreator.addComplexType("SearchPaths");
		searchPathsElement.addSimpleElement("Path", "string", "1", "1");

		//add complex type for {buildername}GetCriteria
		SchemaCreatorComponent getCriteriaElement = schemaCreator.addComplexType(builderName + "GetCriteria");
		getCriteriaElement.addSimpleElement("DocumentID", "string", "1", "1");
		
		//add complex type for {buildername}CreateCriteria
		SchemaCreatorComponent createCriteriaElement = schemaCreator.addComplexType(builderName + "CreateCriteria");
		createCriteriaElement.addSimpleElement("ParentID", "string", "1", "1");
		createCriteriaElement.addSimpleElement("CollectionPropertyName", "string", "1", "1");

		//add complex type for {buildername}WithCreateCriteria
		SchemaCreatorComponent createDocWithCrit = schemaCreator.addComplexType(builderName + "WithCreateCriteria");
		// Pairs the create criteria with a full document, so one element carries both where and
		// what to create.
		createDocWithCrit.addReferenceToElement(builderName + "CreateCriteria", null, null);
		createDocWithCrit.addReferenceToElement(builderName, null, null);
		
		return schemaCreator.getXML();
	}

	/*
	 * Create a complex type
	 */
	private static void addComplexType(SchemaCreator schemaCreator, String builderName, Type sdoDocType, boolean includeContainedData){
		// Containment properties are skipped unless includeContainedData is set. A single-valued
		// property becomes an optional element with its mapped XSD type. A many-valued one gets an
		// optional reference plus its own type, built recursively. For builder "Doc", many-valued
		// "authors" yields reference and type "Doc_authors".
		SchemaCreatorComponent complexType = schemaCreator.addComplexType(builderName);
		//grab the properties for this type of Document and iterate over them to infer the schema
		List complexTypeProps = sdoDocType.getProperties();
		Iterator i = complexTypeProps.iterator();
		while(i.hasNext()) {
			Property prop = (Property) i.next();
			if (includeContainedData || !prop.isContainment()) {
				if (prop.isMany()) {
					// Prefixing with the builder name keeps nested type names distinct between
					// builders that share property names.
					String namePrefix = builderName + "_";
					complexType.addReferenceToElement(namePrefix + prop.getName(), "0", "1");
					addComplexType(schemaCreator, complexType, prop, namePrefix, includeContainedData);
				}
				else {
					complexType.addSimpleElement(prop.getName(), getXSDEquivalent(prop.getType().getName()), "0", "1");
				}
			}
		}		
	}
	
	private static void addComplexType(SchemaCreator schemaCreator, SchemaCreatorComponent schemaElement, Property manyValProp, String namePrefix, boolean includeContainedData) {
		// The type is named prefix plus property name. Each many-valued property inside extends
		// the prefix, so "Doc_authors" holding many-valued "emails" yields "Doc_authors_emails".
		// At this level references carry no bounds, and simple elements use the two-argument form.
		SchemaCreatorComponent complexType = schemaCreator.addComplexType(namePrefix + manyValProp.getName());
		List complexTypeProps = manyValProp.getType().getProperties();
		// A type with no properties means the collection holds plain values, handled in the else
		// branch.
		if (complexTypeProps.size() > 0) {
			Iterator i = complexTypeProps.iterator();
			while (i.hasNext()) {
				Property p = (Property) i.next();
				if (includeContainedData || !p.isContainment()) {
					if (p.isMany()) {
						String newNamePrefix = namePrefix + manyValProp.getName() + "_";
						complexType.addReferenceToElement(newNamePrefix + p.getName(), null, null);
						addComplexType(schemaCreator, complexType, p, newNamePrefix, includeContainedData);
					}
					else {
						complexType.addSimpleElement(p.getName(), getXSDEquivalent(p.getType().getName()));
					}
				}
			}
		}
		else {
			//the thing is just a value...
			complexType.addSimpleElement(manyValProp.getName() + COLLECTION_ITEM_SUFFIX, getXSDEquivalent(manyValProp.getType().getName()), "0", "unbounded");
		}
	}
	
	/**
	 * Returns a list of node properties for the specified node type, in the form of UI control options/labels in xml format
	 */
	public static String getNodeTypeProperties(WebAppAccess webAppAccess) {
		HttpServletRequest req = webAppAccess.getHttpServletRequest();
		// Only the nodetype parameter is read.
		return getNodeTypeProperties(req.getParameter("nodetype"));
	}

	/** The properties of the node type, as getNodeTypeProperties(WebAppAccess) gives them. */
	public static String getNodeTypeProperties(String nodeType) {
		StringBuffer xmlBuffer = null;
		// A null or empty node type, or an unknown class below, returns null instead of XML; the
		// class error is only printed.
		if (nodeType == null || nodeType.equals("")) return null;
		xmlBuffer = new StringBuffer();
		Class nodeTypeClass = null;
		try {
			nodeTypeClass = Class.forName(nodeType);
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
			return null;
		}
		
		//build xml buffer for corresponding set of attributes
		xmlBuffer.append("<Properties>");
		// A blank label always comes first, even when the type has no properties. For properties
		// "title" and "author" the output is a blank entry, then "author", then "title".
		xmlBuffer.append("<Property><Label>").append("").append("</Label></Property>");
		//get the SDO Type class from the registry
		Type sdoType = TypeRegistry.getInstance().getType(nodeTypeClass);
		List props = sdoType.getProperties();
		// A null property list gives a null array, and the guard below then skips the loop,
		// leaving only the blank entry.
		Property[] list = (props==null ? null : (Property[]) props.toArray(new Property[0]));
		if (list != null && list.length > 0) {
			// Sorts by property name so the labels come out in alphabetical order whatever the
			// registry order is.
			Arrays.sort(list, new PropertyNameComparator());
			for (int i = 0; i < list.length; i++) {
				Property prop = list[i];
				String propName = prop.getName();
				xmlBuffer.append("<Property><Label>").append(propName).append("</Label></Property>");
			}
		}
		xmlBuffer.append("</Properties>");
		return (xmlBuffer!=null ? xmlBuffer.toString() : null);
	}

	/*
	 * Get XSD equivalent of Document Type Attribute
	 */
	private static String getXSDEquivalent(String typeName) {
		// Only the six E-prefixed names below are mapped; any other name, such as "EDouble", falls
		// through to "anyType".
		String retVal = null;
		if (typeName.equals("EString")) {
			retVal = "string";
		}
		else if (typeName.equals("EBoolean")) {
			retVal = "boolean";
		}
		else if (typeName.equals("EDate")) {
			retVal = "dateTime";
		}
		else if (typeName.equals("ELong")) {
			retVal = "long";
		}
		else if (typeName.equals("EInt")) {
			retVal = "int";
		}
		else if (typeName.equals("EFloat")) {
			retVal = "float";
		}
		else {
			retVal = "anyType";
		}
		return(retVal);
	}
	
	/**
	 * Returns the given base document types and their subtypes in xml string format.
	 */
	public static String getNodeTypes(WebAppAccess webAppAccess) {
	    HttpServletRequest req = webAppAccess.getHttpServletRequest();
		// Expected to be XML whose child elements each hold a class name at
		// DocumentTypes/DocumentType.
		String baseDocumentTypes = req.getParameter("baseDocumentTypes");
	    // Anonymous login with a null locale, so the default environment is used.
	    LoginContext loginContext = getLoginContext(true, null);
	    
	    // The TreeSet orders types by name and keeps the first type it meets for any name that
	    // compares equal, so a base type that is also another base's subtype is listed once.
	    Set filteredNodeTypes = new TreeSet(new NodeTypeNameComparator());
	    
	    try {
		    IXml baseDocumentTypesXml = XmlUtil.parseXml(baseDocumentTypes);
		    Iterator i = baseDocumentTypesXml.getChildren().iterator();
		    
		    while (i.hasNext()) {
		    	// A bad child, such as an unknown class name, is printed and skipped, and the
		    	// remaining children are still processed.
		    	try {
				    IXml baseDocType = (IXml) i.next();
					String baseTypeName = baseDocType.getText("DocumentTypes/DocumentType");
					Class baseClass = Class.forName(baseTypeName);
				    Type baseType = TypeRegistry.getInstance().getType(baseClass);
				    filteredNodeTypes.add(baseType);
				    Type[] nodeTypes = queryService.getSubTypes(loginContext, baseType);
				    filteredNodeTypes.addAll(Arrays.asList(nodeTypes));
		    	}
		    	catch (Exception e) {
		    		e.printStackTrace();
		    	}
		    }
	    }
	    catch (Exception e) {
	    	// If the whole string fails to parse, the set stays empty and the result is a
	    	// CMNodeTypes root with no children.
	    	e.printStackTrace();
	    }
	    
	    return typesToXml((Type[])filteredNodeTypes.toArray(new Type[0]));
	}
	
	/**
	 * Transform result values to xml
	 */
	private static String typesToXml(Type[] nodeTypes) {
		// Each type whose name StringUtil.normalize keeps non-null gets a CMNodeType entry holding
		// its instance class name and its type name. A null or empty array yields the bare root.
		IXml root = XmlUtil.create("CMNodeTypes");
		if (nodeTypes != null && nodeTypes.length > 0) {
			for (int i=0; i<nodeTypes.length; i++) {
				String name = StringUtil.normalize(nodeTypes[i].getName());
				if (name != null) {
					IXml child = root.addChildElement("CMNodeType");
					child.addChildElement("ClassName").setText(nodeTypes[i].getInstanceClass().getName());
					child.addChildElement("NodeName").setText(name);
				}
			}
		}
		return(root.toString());
	}
	
	/**
	 * Create a LoginContext
	 */
	public static LoginContext getLoginContext(boolean isAnonymous, Locale preferredLocale) {
		LoginContext loginContext = null;
		try {
			// A null locale uses the factory's default environment; otherwise the environment is
			// built for the given locale.
			Environment environment = (preferredLocale != null ? EnvironmentFactory.getInstance().createEnvironment(preferredLocale) :  EnvironmentFactory.getInstance().createEnvironment());
			// The only difference between the two calls is the second argument: "" for anonymous,
			// null otherwise. Any failure becomes a WebAppRuntimeException with the bundle
			// message.
			loginContext = (isAnonymous ? loginService.loginLocal(environment, "", null, null, null) : loginService.loginLocal(environment, null, null, null, null));
		}
		catch (Exception e) {
	    	String msg = ContentModelMethodsMessages.getString("ContentModelMetaDataHelper.ERROR_GETTING_LOGIN_CONTEXT");
	    	throw new WebAppRuntimeException(e, msg);			
		}
		return(loginContext);
	}
	
	//comparator for the data elements within a node type
	protected static class PropertyNameComparator implements Comparator {
		/**
		 * Orders by getName using String.compareTo. A null first argument, or one with a null
		 * name, always compares as greater.
		 */
		public int compare(Object o1, Object o2) {
			Property p1 = (Property) o1;
			Property p2 = (Property) o2;
			String name1 = (p1==null ? null : p1.getName());
			String name2 = (p2==null ? null : p2.getName());
			return(name1==null ? 1 : name1.compareTo(name2));
		}
	};
	
	//comparator for node types
	protected static class NodeTypeNameComparator implements Comparator {
		/**
		 * Same ordering as PropertyNameComparator, applied to SDO types. getNodeTypes relies on it
		 * both to sort and to drop duplicates.
		 */
		public int compare(Object o1, Object o2) {
			Type t1 = (Type) o1;
			Type t2 = (Type) o2;
			String name1 = (t1==null ? null : t1.getName());
			String name2 = (t2==null ? null : t2.getName());
			return(name1==null ? 1 : name1.compareTo(name2));
		}
	};
	
	//Gets the class for the String passed in
	static Class loadClass(String className) {
		// ClassNotFoundException is turned into the error NoClassDefFoundError with the same
		// message, so it passes through catch blocks that handle only exceptions.
		try {
	        return Class.forName(className);
	    } catch (ClassNotFoundException e) {
	            throw new NoClassDefFoundError(e.getMessage());
	    }
	}
}
