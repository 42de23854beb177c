/*
 * Resolves a place inside an XML Schema, read through the Xerces XSModel, to a type definition
 * and, where reached by element path, an element declaration, starting from a web app variable
 * name or a schema path string. selectSchema strips the variable wrapping, splits off everything
 * after the first '/' as an inset, reads the variable's schema path and passes both to
 * setSchemaPath, which loads the Schema and calls setSchema. setSchema merges the schema path's
 * own sub-path with the inset. It then tries a top-level named type for single-segment paths, and
 * otherwise walks element declarations segment by segment through the two getComponentByPath
 * methods. Results live in xsModel, type and component, read by getName and the getters, while
 * errorMessage reports a missing variable or schema path without throwing.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.WebAppSchema;
import com.valvatia.xml.schema.Schema;
import com.valvatia.xml.schema.SchemaPath;

import java.util.ArrayList;
import java.util.List;

import org.apache.xerces.xs.StringList;
import org.apache.xerces.xs.XSAttributeDeclaration;
import org.apache.xerces.xs.XSAttributeUse;
import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSModel;
import org.apache.xerces.xs.XSModelGroup;
import org.apache.xerces.xs.XSMultiValueFacet;
import org.apache.xerces.xs.XSNamedMap;
import org.apache.xerces.xs.XSObject;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSParticle;
import org.apache.xerces.xs.XSSimpleTypeDefinition;
import org.apache.xerces.xs.XSTerm;
import org.apache.xerces.xs.XSTypeDefinition;

public class XercesWebAppSchemaRoot {

	/**
	 * Element declaration reached by the last path walk; stays null when the path matched a named
	 * type directly or matched nothing.
	 */
	protected XSElementDeclaration component;
	
	public XSElementDeclaration getComponent() {
		return component;
	}

	protected XSModel xsModel = null;
	protected XSTypeDefinition type;
	
	protected WebApp webApp;
	/**
	 * The full string given to setSchemaPath, including any "/sub-path" suffix that setSchemaPath
	 * splits off before loading.
	 */
	protected String schemaPath;
	
	
	public XSModel getModel() {
		return xsModel;
	}
	
	public XSTypeDefinition getType() {
		return type;
	}
	public String getSchemaPath() {
		return schemaPath;
	}

	
	
	
	/**
	 * Cleared at the start of each selectSchema and set when the variable is missing or has no
	 * schema path; in those cases model, type and component keep their earlier values.
	 */
	protected String errorMessage = null;
	public String getErrorMessage() {
		return errorMessage;
	}
	protected void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}


	
	
	/**
	 * Selects the schema at once, so errors from selectSchema reach the caller of the constructor.
	 */
	public XercesWebAppSchemaRoot(WebApp webApp, String schemaSource) throws PageAutomationException 
	{
		this.webApp = webApp;
		selectSchema(schemaSource);
	}

	/**
	 * Leaves xsModel, type and component null until selectSchema, setSchemaPath or setSchema is
	 * called.
	 */
	public XercesWebAppSchemaRoot(WebApp webApp) throws PageAutomationException 
	{
		this.webApp = webApp;
	}
	
	
	public void selectSchema(String source) throws PageAutomationException 
	{
		setErrorMessage(null);
		// Example: "${Variables/Order/Item}" becomes "Order/Item", giving variable name "Order"
		// and inset "Item".
		source = cleanUpSchemaSource(source);

		String inset = null;
		// Only the first '/' splits, so "Order/Item/Price" gives inset "Item/Price", which
		// setSchema later resolves as a multi-segment path.
		int pos = source.indexOf('/');
		if(pos != -1) {
			inset = source.substring(pos+1);
			source = source.substring(0, pos);
		}
		String varName = source;

		//Get the variable
		Variable tv = webApp.getVariable(varName);

		// A missing variable is reported through errorMessage rather than thrown, so callers must
		// check getErrorMessage after this call.
		if (tv == null) {
			String msg = StringUtil.printf(Res.getString("XercesWebAppSchemaRoot.1"), varName);
			setErrorMessage(msg);
			return;
		}
		String schemainput = tv.getSchemaPath();

		// An empty schema path is treated the same as a missing one.
		if (schemainput != null && schemainput.length() != 0) {
			setSchemaPath(schemainput, inset);
		} else {
			
			String msg = StringUtil.printf(Res.getString("XercesWebAppSchemaRoot.0"), varName);
			setErrorMessage(msg);
			return;
		}

	}
	
	
	public void setSchemaPath(String schemaInput) {
		setSchemaPath(schemaInput, null);
	}

	/**
	 * Splits at the first '/' only when it is past index 0, so "S/Order" gives schema path "S" and
	 * xPath "Order", while a leading '/' keeps the whole string as the schema path.
	 */
	private void setSchemaPath(String schemainput, String inset) {
		this.schemaPath = schemainput;
		String xPath = null;
		
		int idx = schemainput.indexOf("/");
		
		if ( idx > 0 ){
			xPath = schemainput.substring(idx + 1);
			schemainput = schemainput.substring(0, idx);
		}
		
		
		//Get the searchable abstracts
		SchemaPath sp =  WebAppSchema.getSchemaPath( schemainput, webApp);
		
		// Unlike a missing variable in selectSchema, a schema path that cannot be resolved raises
		// an exception.
		if (sp == null)
		{
			String msg = StringUtil.printf(Res.getString("XercesWebAppSchemaRoot.2"), schemainput);
			throw new PageAutomationException(msg);
		}
		
		Schema schema = null;
		
		try {
			schema = WebAppSchema.getSchema(sp, webApp);
		} catch (Exception e) {
			// Any failure while loading is wrapped with the schema path appended to the message,
			// keeping the cause.
			throw new PageAutomationException(e, Res.getString(
							"WebAppSchemaRoot.Could_not_get_the_schema_from_the_schema_paths___8") //$NON-NLS-1$
							+ sp.getPath());
		}
		setSchema(schema, xPath, inset);
		
		
	}
	

	public void setSchema(Schema schema, String xPath) {
		setSchema(schema, xPath, null);
	}	
	
	/**
	 * Replaces the model, then clears type and component before searching, so a failed lookup
	 * leaves both null instead of values from an earlier schema.
	 */
	private void setSchema(Schema schema, String xPath, String inset) {
		this.xsModel = schema.getXSModel();
		this.type = null;
		this.component = null;
		
		try {
			if (xPath == null) {
				// With no sub-path from the schema path, the inset alone is the path; with
				// neither, the path is the empty string.
				if (inset != null)
					xPath = inset;
				else xPath = "";
			}
			else {
				// The inset replaces the path when it starts with the schema's own path, and is
				// appended otherwise. With xPath "Order", inset "Item" gives "Order/Item" and
				// inset "Order/Item" stays "Order/Item". The check is a whole-segment prefix test,
				// so inset "OrderLine" is appended.
				if (inset != null) {
					// An empty xPath also takes the inset unchanged.
					if (xPath.length() == 0 || inset.equals(xPath) || inset.startsWith(xPath + "/"))
						xPath = inset;
					else xPath = StringUtil.strcat(xPath, "/", inset);
				}
			}
			
			
			// A single-segment path is first tried as a global type name; types with a null
			// namespace or one under the W3C prefix, such as the built-in schema types, are
			// skipped. The loop does not stop at a match, so the last matching type in map order
			// wins.
			if (xPath.indexOf('/') == -1) // means there was no path, i.e: no "/" was found
			{
	        	XSNamedMap map = this.xsModel.getComponents(XSConstants.TYPE_DEFINITION);
	        	
	            for (int i = 0; i < map.getLength(); i++)
	            {
	                XSObject child = map.item(i);
	                
	                String namespace = child.getNamespace();
	                
	                if (xPath.equals(child.getName())
	                		&& namespace != null
	                		&& !namespace.startsWith("http://www.w3.org") )
	                {
	                	this.type = (XSTypeDefinition) child;
	                }
	            }
			}

			// Falls back to an element path when no named type matched; the type then comes from
			// the element, so a single-segment path matching both a type and an element resolves
			// to the type with component null.
			if (this.type == null) {
				this.component = getComponentByPath(xPath);

				if (this.component != null)
				{
					this.type = component.getTypeDefinition();
				}
				
			}
			
		} 
		
		catch (PageAutomationException pax){
			// Rethrown unchanged so only other exceptions are wrapped with the
			// could-not-find-component message.
			throw pax;
		}
		catch (Exception ex) {
			String msg = StringUtil.printf(Res.getString("WebAppSchemaRoot.Could_not_find_component__11"), xPath);
			throw new PageAutomationException(ex, msg);
		}
	}
	
	/**
	 * Prints a diagnostic dump of each global element, its attributes, first-level particles and
	 * multi-value facets; it assigns this.type on each pass, so afterwards type holds the last
	 * element's type definition.
	 */
	protected void test() {
		System.out.println("\n\nelements");
		XSNamedMap components = this.xsModel.getComponents(XSConstants.ELEMENT_DECLARATION);
        for (int i = 0; i < components.getLength(); i++)
        {
            XSObject child = components.item(i);
            System.out.println("child = " + child);
            System.out.println("child.getName() = " + child.getName());
            System.out.println("child.getClass().getName() = " + child.getClass().getName());
            
            
            XSElementDeclaration ed = (XSElementDeclaration) child;
            this.type = ed.getTypeDefinition();

            System.out.println("type = " + this.type);
            System.out.println("type.getName() = " + this.type.getName());
            System.out.println("type.getClass().getName() = " + this.type.getClass().getName());
            System.out.println("type.getType() = " + this.type.getType());
            
            
      
            if (this.type instanceof XSComplexTypeDefinition) {
            	
            	XSComplexTypeDefinition ctd = (XSComplexTypeDefinition) this.type;
            	XSObjectList attributes = ctd.getAttributeUses();

            	for (int k = 0; k < attributes.getLength(); k++){
            		XSAttributeUse attr = (XSAttributeUse) attributes.item(k);
            		System.out.println("attr.getName() = " + attr.getName());
                    System.out.println("attr.getRequired() = " + attr.getRequired());

                    XSAttributeDeclaration attrDeclaration = attr.getAttrDeclaration();
                    System.out.println("attrDeclaration.getName() = " + attrDeclaration.getName());
            	}

            	XSParticle particle = ctd.getParticle();

            	showInfo("particle", particle);
            	
            	if (particle != null) {
                	XSTerm term = particle.getTerm();
                	System.out.println("term = " + term);
            		System.out.println("term.getClass().getName() = " + term.getClass().getName());

                	// Only particles directly inside the top model group are printed; nested
                	// groups and wildcards print the "Wasn't an XSElementDecl" line instead.
                	if (term instanceof XSModelGroup) {

                		XSModelGroup modelGroup = (XSModelGroup) term;
						XSObjectList children = modelGroup.getParticles();

						for(int j=0; j < children.getLength(); j++) {

							System.out.println("----");
							XSParticle ch = (XSParticle) children.item(j);
                			System.out.println("ch = " + ch);
                			System.out.println("ch.getClass().getName() = " + ch.getClass().getName());
                			System.out.println("ch.getType() = " + ch.getType());

                			XSTerm chTerm = ch.getTerm();
	               			System.out.println("chTerm = " + chTerm);
                			System.out.println("chTerm.getType() = " + chTerm.getType());
                			System.out.println("chTerm.getClass().getName() = " + chTerm.getClass().getName());
                    		
	               			
	               			if (chTerm instanceof XSElementDeclaration) {
                    			
                    			XSElementDeclaration comp = (XSElementDeclaration) chTerm;
                    			System.out.println("comp.getConstraintValue() = " + comp.getConstraintValue());
                    			System.out.println("comp.getIdentityConstraints() = " + comp.getIdentityConstraints());
                    			
                    			XSTypeDefinition type = comp.getTypeDefinition();
                    			
                    			System.out.println("type.getClass().getName() = " + type.getClass().getName());
                    			
                    		}
                			else {
                				System.out.println("Wasn't an XSElementDecl");
                			}
						}
                    	

                	}
            		
            	}
            	
            	
            	
            }
            else if (this.type instanceof XSSimpleTypeDefinition) {

            	XSSimpleTypeDefinition std = (XSSimpleTypeDefinition) this.type;
            	XSObjectList mvfs = std.getMultiValueFacets();
            	
            	
            	for(int j=0; j < mvfs.getLength(); j++) {


            		XSMultiValueFacet facet = (XSMultiValueFacet) mvfs.item(j);
        			System.out.println("facet = " + facet);
        			System.out.println("facet.getName() = " + facet.getName());
        			System.out.println("facet.getClass().getName() = " + facet.getClass().getName());
        			System.out.println("facet.getType() = " + facet.getType());
        			

            		StringList values = facet.getLexicalFacetValues();
            		
                	
            		for (int k = 0; k < values.getLength(); k++){
                		String value = values.item(k);
                		System.out.println("value = " + value);
                	}
            		
            	}
            	
            }
            
            System.out.println("\n\n");
        }

	}

	/**
	 * Prints the value and, when it is not null, its runtime class name.
	 */
	private void showInfo(String type, Object obj) {
		System.out.println(type + " = " + obj);
    	
    	if (obj != null) {
    		System.out.println(type + ".getClass().getName() = " + obj.getClass().getName());
    	}
		
	}
	
	

	
	
	
	/**
	 * getComponentByPath()
	 * 
	 * An Abstract object	
	 * <Test>
	 * 	 <Component1></Component1>
	 *   <Component2><Component2A></Component2A></Component2>
	 * </Test>
	 * 
	 *  you can search for  Component1 by calling this function with the path "Test/Component1"
	 *  you can search for  Component2A by calling this function with the path "Test/Component2/Component2A"
	 *  
	 *  <WARNING>
	 *   doesn't currently work with RefElements
	 *  <WARNING>
	 *  
	 * <Test>
	 * <Test/Component1>
	 * <Test/Component2>
	 * etc - there are no RefElements here.
	 */
	protected XSElementDeclaration getComponentByPath(String path) {

		// Splits off the first segment, matches it against global element declarations by local
		// name only, and passes the rest of the path to the static walk.
		XSElementDeclaration result = null;
		
		String continuation = null;
		int index = path.indexOf('/');
		
		//continuation is everything after the "/", this can be null.
		if(index != -1) {
			continuation = path.substring(index+1);
			path = path.substring(0, index);
		}
		
		//get a list of all the elements
		XSNamedMap components = this.xsModel.getComponents(XSConstants.ELEMENT_DECLARATION);
		
		//loop through the list
        for (int i = 0; i < components.getLength(); i++){
        	
            //The /Test part of the example
        	XSElementDeclaration ed = (XSElementDeclaration) components.item(i);
        	
            // The loop does not stop at a match, so when several global elements share the name,
            // the last one's walk gives the result.
            if (path.equals(ed.getName())){
                //compare /Tests/Component1 with Test and then process
                //the parents against the remaining path - Component1.
                result = getComponentByPath(ed, continuation);
            }
        }
        
        return result;
	}


	
	
	
	
	/**
	 * getComponentByPath()
	 * 	
	 * <Test>
	 * 	 <Component1></Component1>
	 *   <Component2><Component2A></Component2A></Component2>
	 * </Test>
	 *   
	 * So lets use passing this root element <Test> with the path 
	 * "Component1" in this example will return this type of thing:
	 * <Test/Component1>.
	 */
	protected  static XSElementDeclaration getComponentByPath(final XSElementDeclaration root, String continuation) {
		
		// Starting from root means a null or empty continuation returns root itself, and so does
		// any step where no child matches; "Test/Missing" yields the Test element.
		XSElementDeclaration result = root;
		
		if(continuation == null || continuation.length() == 0)
			return(result);

		String subContinuation = null;
		int index = continuation.indexOf('/');
		
		// subContinuation has to do with the continuation
		// so if I was passed the path Component2/Component2A
		// then the continuation equals Component2 and the subcontinuation would equal 
		// Component2A
		if(index != -1) {
			subContinuation = continuation.substring(index+1);
			continuation = continuation.substring(0, index);
		}
		
		//get the type from the current parent element
        XSTypeDefinition pType = root.getTypeDefinition();

        // we can only deal with complex types - xs:sequences
        if(pType instanceof XSComplexTypeDefinition) {

        	//cast the type to a more specific type
            XSComplexTypeDefinition pComplex = (XSComplexTypeDefinition) pType;
            
            //get the XSseqence
            XSParticle particle = pComplex.getParticle();
            // A complex type with empty content has no particle, so term is null, the instanceof
            // check below fails and root is returned.
            XSTerm term = particle == null ? null : particle.getTerm();
            
            
            // Only particles directly under the top model group are searched; elements inside a
            // nested sequence or choice, and any element under a simple type, are not reached.
            if (term instanceof XSModelGroup)
            {
                //the nodes underneath <xs:sequence> in the XSD
                XSObjectList children = ((XSModelGroup) term).getParticles();

                for(int i=0; i < children.getLength(); i++) {

                	//cast to a particle a "chunk" of the schema has a 
                	//minOccurs, maxOccurs and references a term like a
                	//XSModelGroup (an xs:sequence for example), an XSWildcard
                	//or an XSElementDeclaration
                    XSParticle child = (XSParticle) children.item(i);
                    XSTerm childTerm = child.getTerm();
                    
                    // Trace for "Component2/Component2A" from Test: continuation "Component2" and
                    // subContinuation "Component2A"; the child Component2 matches and the
                    // recursive call returns Component2A. If two children share a name, the last
                    // one wins.
                    if (childTerm instanceof XSElementDeclaration
                    		&& continuation.equals(childTerm.getName()) ) {
                    	//<Test><Component2> Component2
                    	result = getComponentByPath((XSElementDeclaration) childTerm, subContinuation);
                    	}
                }
            }
        }
		
		return (result);
	}

	
	/**
	 * Prefers the element's name over the type's, and returns null when there is no component and
	 * the type is anonymous or unset.
	 */
	public String getName() {
		String result = null;
		
		if (this.component != null)
			result = this.component.getName();
		else if (this.type != null)
			result = this.type.getName();
		
		return result;
	}

	
	/**
	 * "${" drops the first two characters and the last one, assuming a closing brace, and
	 * "Variables/" is then stripped by its ten-character length; "${Variables/Order}" becomes
	 * "Order".
	 */
	public static String cleanUpSchemaSource(String source)	{

		if (source.startsWith("${"))
			source = source.substring(2, source.length() - 1);
		if (source.startsWith("Variables/"))
			source = source.substring(10);

		return source;
	}
	
	public static String getUsefulTypeName(XSElementDeclaration comp) {
		return getUsefulTypeName(comp.getTypeDefinition());
	}

	/**
	 * A named type is returned at once, so a type named anyType comes back as "anyType"; only
	 * anonymous types climb base types, and reaching anyType that way yields null.
	 */
	public static String getUsefulTypeName(XSTypeDefinition base) {
		
		String result = base.getName();
		
	    // if it is an anonymous type, we need to go to the base type until we get a name
	    if (result == null)	{

		    // Stops at the first non-empty name or when a type has no base type, leaving result
		    // null in the latter case.
		    while (base != null && (result == null || result.length() == 0))
			{
		    	result = base.getName();
				XSTypeDefinition typeDef = base.getBaseType();
				base = typeDef;
			}
		    
		    // if we don't have a name, then we can't figure out the type name
		    if ("anyType".equals(result))
				result = null;
	    }

	    return result;
	}
	
	/**
	 * Returns the top model group of a complex type, and null for simple types, empty content,
	 * terms that are not model groups, and groups with no particles, so callers never receive an
	 * empty group.
	 */
	public static XSModelGroup getModelGroup(XSTypeDefinition type) {
		
		XSModelGroup group = null;
		if (type instanceof XSComplexTypeDefinition) {
			
			XSComplexTypeDefinition ctd = (XSComplexTypeDefinition) type;
	        XSParticle particle = ctd.getParticle();
	        
	        if (particle != null) {
		        XSTerm term = particle.getTerm();
		        
		        if (term instanceof XSModelGroup) {

		        	group = (XSModelGroup) term;
		        	
		        	if (group.getParticles().getLength() == 0)
		        		group = null;
		        }
	        }
		}

        return group;
	}
	
	
	public static XSObjectList getAttributes(XSTypeDefinition type) {
		
		XSObjectList result = null;
		
		if (type instanceof XSComplexTypeDefinition) {
			
        	XSComplexTypeDefinition ctd = (XSComplexTypeDefinition) type;
	        result = ctd.getAttributeUses();

	        // Null rather than an empty list signals a complex type without attributes, matching
	        // what non-complex types return.
	        if (result.getLength() == 0)
	        	result = null;
	        
        }

		return result;
	}
	
	
	/**
	 * Returns null for non-simple types or types without multi-value facets, but an empty list
	 * when such facets exist and none is an enumeration, for example only pattern facets.
	 */
	public static List getEnumerationValues(XSTypeDefinition type) {
		List result = null;
		
		if (type instanceof XSSimpleTypeDefinition) {

	        	XSSimpleTypeDefinition std = (XSSimpleTypeDefinition) type;
	        	XSObjectList mvfs = std.getMultiValueFacets();
	        	
	        	if (mvfs != null && mvfs.getLength() > 0) {
	        	
	    			result = new ArrayList();
	            	
	            	for(int j=0; j < mvfs.getLength(); j++)
	            	{
	            	
	            		XSMultiValueFacet facet = (XSMultiValueFacet) mvfs.item(j);
	            		
	            		// Values come from enumeration facets only and in lexical form, in facet
	            		// order, with duplicates kept.
	            		if (facet.getFacetKind() == XSSimpleTypeDefinition.FACET_ENUMERATION) {
	            		
	                		StringList values = facet.getLexicalFacetValues();
	                		
	                    	
	                		for (int k = 0; k < values.getLength(); k++){
	                    		String value = values.item(k);
                    			result.add(value);
	                    	}
	                		
	            		}
	            		
	            	}
	        	}
	    		
	        }
		
		return result;
	}

}
