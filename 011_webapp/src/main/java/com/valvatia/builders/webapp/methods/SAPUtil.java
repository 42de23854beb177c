/*
 * Works with SAP function metadata for a builder. It holds a connection made from the builder's
 * properties, derives the names of the model variables that hold a function's data, and generates
 * an XML Schema describing a function's imports, exports and tables. Schema generation first
 * builds sample XML from the function template's metadata, with placeholder text for simple fields
 * and two identical rows for each table. createSchemaFromSampleData then turns that sample into
 * xsd:element declarations.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IMetaData;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class SAPUtil {

	private String	builderName;
	private SAPAccess	sapAccess;
	private Properties properties;

	public SAPUtil(String BuilderName, Properties SAPConnectionPropertiesObject) {
		this.builderName = BuilderName;
		this.properties = SAPConnectionPropertiesObject;
		// The connection object is created eagerly from the given properties and shared by
		// getSchema and getFunctionTemplate.
		this.sapAccess = new SAPAccess(  this.properties );
	}

	public SAPAccess getSAPAccess() {
		return this.sapAccess;
	}

	public String makeVariableName(String functionName, String suffix) {
		return makeVariableName(builderName, functionName, suffix);
	}

	/**
	 * makeNiceName returns builderName, so functionName has no effect here: all functions called
	 * through one builder map to the same variable for a given suffix.
	 */
	public static String makeVariableName(String builderName, String functionName, String suffix) {

		return StringUtil.strcat(makeNiceName(builderName, functionName), suffix);
	}

	public static String makeNiceName( String builderName, String functionName ) {
		return builderName;
	}

	public IXml getSchema(String functionName, String namespacePrefix, String targetNamespace) {
		IXml jsvar = XmlUtil.create( "Function" );
		IXml i, e, t;

		i = jsvar.addChildElement("Imports");
		e = jsvar.addChildElement("Exports");
		t = jsvar.addChildElement("Tables");

		IFunctionTemplate ft = sapAccess.getFunctionTemplate(functionName);

		// A missing template yields null rather than a partial schema.
		if (ft == null)
			return null;

		getSampleXMLFromMetaData(i, ft.getImportParameterList());
		getSampleXMLFromMetaData(e, ft.getExportParameterList());
		getSampleXMLFromMetaData(t, ft.getTableParameterList());

		return createSchemaFromSampleData(jsvar, namespacePrefix, targetNamespace);
	}

	public IFunctionTemplate getFunctionTemplate( String name ) {
		return sapAccess.getFunctionTemplate(name);
	}

	protected void getSampleXMLFromMetaData(IXml xml, IMetaData md) {

		if (md == null)
			return;

		IXml ele = null;
		String name, tabName;
		int type;
		int tcount = 0;

		for (int i = 0; i < md.getFieldCount(); i++) {
			name = md.getName(i);
			type = md.getType(i);

			// A structure or table field whose name matches this element or any ancestor is
			// skipped, which stops recursion when a type contains itself.
			if (type == IMetaData.TYPE_STRUCTURE
					|| type == IMetaData.TYPE_TABLE) {
				// check up the chain for this name
				for (IXml p = xml; p != null; p = p.getParentElement()) {
					if (p.getName().equals(name))
						name = null;
				}

				// name will be null if we matched a parent
				if (name == null)
					continue;
			}

			ele = xml.addChildElement(StringUtil.getSafeXMLName(name));

			if (type == IMetaData.TYPE_STRUCTURE) {
				getSampleXMLFromMetaData(ele, md.getMetaData(i));
			} else if (type == IMetaData.TYPE_TABLE) {
				tabName = md.getTabName(i);
				tcount++;
				// A table field becomes a FIELD element holding two identical ROWTYPE children:
				// the row is built once and cloned, and the second copy is what makes
				// addSchemaElement mark the row maxOccurs="unbounded".
				IXml t = ele.addChildElement(StringUtil.getSafeXMLName(tabName));
				getSampleXMLFromMetaData(t, md.getMetaData(i));
				ele.addChildElement(t.cloneElement());
			} else {
				// Placeholder text marks a leaf, which the schema step types as xsd:string.
				ele.setText("abc");
			}
		}
	}

	public IXml getSampleExports( String functionName ) {

		IXml xml = XmlUtil.create( "Exports" );
		IXml x = xml.addChildElement( "CompanyCodeAddress" );
		x.setText( "NAME", "" );
		x.setText( "CITY", "" );
		x.setText( "DISTRICT", "" );
		x = xml.addChildElement( "Return" );
		x.setText( "TYPE", "" );
		x.setText( "ID", "" );
		x.setText( "NUMBER", "" );
		return xml;
	}


	public IXml getSampleTables( String functionName ) {

		IXml xml = XmlUtil.create( "Tables" );
		IXml xxml  = xml.addChildElement("CompanyCodeList");
		IXml yxml = xxml.addChildElement("item");
		yxml.setText( "COMP_CODE", "a");
		yxml.setText( "COMP_NAME", "a");
		// Cloning the item gives the sample table two rows, so a schema built from it allows
		// repeated items.
		xxml.addChildElement(yxml.cloneElement());
		return xml;
		
	}

	public static IXml createSchemaFromSampleData(IXml sampleData, String prefix, String targetNamespace) {
		IXml schema = XmlUtil.create( "xsd:schema" );
		schema.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");

		String namespace;

		// The namespace declarations and the prefix on refs are used only when both prefix and
		// target namespace are given; otherwise refs carry no prefix.
		if (prefix != null && targetNamespace != null) {
			schema.setAttribute("xmlns:" + prefix, targetNamespace);
			schema.setAttribute("targetNamespace", targetNamespace);
			namespace = prefix + ":";
		} else
			namespace = "";

		addSchemaElement(schema, sampleData, namespace);

		return schema;
	}

	/**
	 * Declares doc as an xsd:element directly under the schema and recurses into its complex
	 * children, which are referenced by ref rather than nested. If findElement already locates an
	 * xsd:element with this name, nothing is added, which keeps one declaration per name and ends
	 * recursion on repeated elements.
	 */
	private static void addSchemaElement(IXml schema, IXml doc, String namespace) {

		if (doc == null || schema == null)
			return;

		String name = doc.getName();

		if (schema.findElement("xsd:element[@name=" + name + "]") != null)
			return;

		List kids = doc.getChildren();

		IXml e = schema.addChildElement("xsd:element");
		e.setAttribute("name", name);

		if (kids == null || kids.size() == 0) {
			// simple type
			e.setAttribute("type", "xsd:string");
		} else {
			// complex type
			IXml ct = e.addChildElement("xsd:complexType");
			IXml se = ct.addChildElement("xsd:sequence");
			for (Iterator i = kids.iterator(); i.hasNext();) {
				IXml k = (IXml) i.next();
				String kidName = k.getName();
				String refName = namespace + kidName;

				// A second child with the same ref turns the first reference into
				// maxOccurs="unbounded"; for table samples this is how two cloned rows become a
				// repeating element.
				IXml kid = se.findElement("xsd:element[@ref=" + refName + "]");

				if (kid != null) {
					kid.setAttribute("maxOccurs", "unbounded");
				} else {
					// Children with their own elements are referenced and declared separately;
					// leaves are declared inline as strings, so a repeated leaf is added again
					// rather than marked unbounded.
					boolean isComplex = k.getFirstChildElement() != null;

					if (isComplex) {
						kid = se.addChildElement("xsd:element");
						kid.setAttribute("ref", refName);
						kid.setAttribute("minOccurs", "1");
						kid.setAttribute("maxOccurs", "1");
						addSchemaElement(schema, k, namespace);
					} else {
						kid = se.addChildElement("xsd:element");
						kid.setAttribute("type", "xsd:string");
						kid.setAttribute("name", k.getName());
					}
				}
			}
		}
	}
}
