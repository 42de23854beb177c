/*
 * Resolves which XML variable backs a page data store, either the DataVariable input or, for a
 * data service, the variable behind its output parameter, and builds a reference expression to it.
 * It then calls the DojoDataStore builder, declares three item events with server fire methods,
 * and generates three methods that edit that XML by key. Finally it maps client events to those
 * methods. The generated bodies call fire<name>ItemUpdated, fire<name>ItemCreated and
 * fire<name>ItemDeleted, so they depend on the event declarations using the same name prefix.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.DojoDataStore;
import com.valvatia.builders.webapp.api.EventDeclaration;
import com.valvatia.builders.webapp.api.EventHandler;
import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builderutilities.CodeFormatter;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.util.DataServiceUtils;

/**
 * Builder whose construction step generates a data store, events, methods and handlers for one
 * store name.
 */
public class VariableBasedDojoDataStoreBuilder extends
		BaseWebAppControlBuilder {
	
	/**
	 * Input names read by handleConstruction; each is fetched with a null default.
	 */
	public interface Constants {
		public static final String Name = "Name";
		public static final String DataSource = "DataSource";
		public static final String DataVariable = "DataVariable";
		public static final String RootItem = "RootItem";
		public static final String KeyAttribute = "KeyAttribute";
	}
	
	/**
	 * Generates everything in one pass; the only early exit is a data service with no output
	 * parameter, which leaves nothing generated.
	 */
	protected void handleConstruction() {
		
		String name = builderInputs.getString(Constants.Name, null);
		String dataSource = builderInputs.getString(Constants.DataSource, null);
		String variable = builderInputs.getString(Constants.DataVariable, null);
		String rootItem = builderInputs.getString(Constants.RootItem, null);
		String keyAttr = builderInputs.getString(Constants.KeyAttribute, null);
		
		String varPath = variable;
		
		// A data service overrides the DataVariable input as the source; for example, an output
		// variable named orders gives varPath "Variables/orders".
		if (DataServiceUtils.isDataService(dataSource)) {
			ServiceParameter sparm = DataServiceUtils.getServiceParameter(webApp, dataSource, ServiceParameter.OUTPUT);
			// Missing output parameter is reported as an error and stops generation before any
			// store, event or method exists.
			if (sparm == null) {
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(DojoMessages.getString("DojoDataStoreBuilder.5"), dataSource));
				return;
			}
			varPath = "Variables/" + sparm.getVariableName();
		}
		
		// The path is wrapped as ${...} and turned into the XMLData reference text that opens each
		// generated method body.
		String varRef = generateIndirectReference("${" + varPath + "}", "XMLData");
		
		// The store gets sendQuery false plus the key and root item attributes; DataVariable is
		// passed as given even when a data service replaced varPath.
		DojoDataStore ds = new DojoDataStore(builderCall, genContext);
		ds.setDojoType("wpf.data.WPFXmlStore");
		IXml attrs = XmlUtil.create("Attributes");
		IXml attr = attrs.addChildElement("Attribute");
		attr.addChildWithText("Name", "sendQuery");
		attr.addChildWithText("Value", "false");
		attr = attrs.addChildElement("Attribute");
		attr.addChildWithText("Name", "keyAttribute");
		attr.addChildWithText("Value", keyAttr);
		attr = attrs.addChildElement("Attribute");
		attr.addChildWithText("Name", "rootItem");
		attr.addChildWithText("Value", rootItem);
		ds.setAttributes(attrs);
		ds.setAddRequires(true);
		ds.setDataSource(dataSource);
		ds.setDataVariable(variable);
		ds.setName(name);
		ds.setPageLocation(pageLocation);
		ds.invokeBuilder();
		
		// ItemUpdated carries both the new and the replaced item, while ItemCreated and
		// ItemDeleted carry one item each.
		EventDeclaration ed = new EventDeclaration(builderCall, genContext);
		ed.setName(name + "ItemUpdated");
		ed.setEventName(name + "ItemUpdated");
		ed.setClientSideDelivery(false);
		ed.setServerDelivery(true);
		ed.setCreateFireMethods(true);
		
		IXml args = XmlUtil.create("Arguments");
		IXml arg = args.addChildElement("Argument");
		arg.addChildWithText("Name", "newItem");
		arg.addChildWithText("Type", "IXml");
		
		arg = args.addChildElement("Argument");
		arg.addChildWithText("Name", "oldItem");
		arg.addChildWithText("Type", "IXml");
		
		ed.setArguments(args);
		ed.invokeBuilder();
		
		ed = new EventDeclaration(builderCall, genContext);
		ed.setName(name + "ItemCreated");
		ed.setEventName(name + "ItemCreated");
		ed.setClientSideDelivery(false);
		ed.setServerDelivery(true);
		ed.setCreateFireMethods(true);
		
		args = XmlUtil.create("Arguments");
		arg = args.addChildElement("Argument");
		arg.addChildWithText("Name", "item");
		arg.addChildWithText("Type", "IXml");
		
		ed.setArguments(args);
		ed.invokeBuilder();
		
		ed = new EventDeclaration(builderCall, genContext);
		ed.setName(name + "ItemDeleted");
		ed.setEventName(name + "ItemDeleted");
		ed.setClientSideDelivery(false);
		ed.setServerDelivery(true);
		ed.setCreateFireMethods(true);
		
		args = XmlUtil.create("Arguments");
		arg = args.addChildElement("Argument");
		arg.addChildWithText("Name", "item");
		arg.addChildWithText("Type", "IXml");
		
		ed.setArguments(args);
		ed.invokeBuilder();
		
		// The unique name may differ from name + "DoUpdate", so the returned name is kept for the
		// Update handler below.
		String updateMethName = webApp.generateUniqueName(name + "DoUpdate");
		Method m = webApp.addMethod(updateMethName);
		m.addArgument("xml", "IXml");
		
		CodeFormatter cf = new CodeFormatter();
		
		cf.addLine("{");
		cf.addLine("IXml nodes = " + varRef + ";");
		// In the generated code, a missing key attribute in the incoming XML makes the method do
		// nothing.
		cf.addLine("String key = xml.getText(\"" + keyAttr + "\");");
		cf.addLine("if (key != null) {");
		// The lookup pattern joins rootItem, keyAttr and the runtime key; for example Row, Id and
		// key 7 give "Row[Id=7]".
		cf.addLine("IXml node = nodes.findElement(\"" + rootItem + "[" + keyAttr + "=\" + key + \"]\");");
		cf.addLine("if (node != null) {");
		cf.addLine("nodes.replaceChild(xml, node);");
		cf.addLine("fire" + name + "ItemUpdated(webAppAccess, xml, node);");
		cf.addLine("}");
		cf.addLine("}");
		cf.addLine("}");
		
		
		m.setBody(cf.toString());
		
		// Create acts as an upsert: a node with the same key is replaced, otherwise the XML is
		// appended, and ItemCreated fires in both cases.
		String createMethName = webApp.generateUniqueName(name + "DoCreate");
		m = webApp.addMethod(createMethName);
		m.addArgument("xml", "IXml");
		
		cf = new CodeFormatter();
		
		cf.addLine("{");
		cf.addLine("IXml nodes = " + varRef + ";");
		cf.addLine("String key = xml.getText(\"" + keyAttr + "\");");
		cf.addLine("if (key != null) {");
		cf.addLine("IXml node = nodes.findElement(\"" + rootItem + "[" + keyAttr + "=\" + key + \"]\");");
		cf.addLine("if (node != null) {");
		cf.addLine("nodes.replaceChild(xml, node);");
		cf.addLine("} else {");
		cf.addLine("nodes.addChildElement(xml);");
		cf.addLine("}");
		cf.addLine("fire" + name + "ItemCreated(webAppAccess, xml);");
		cf.addLine("}");
		cf.addLine("}");
		
		
		m.setBody(cf.toString());
		
		// Delete removes the matching node and fires ItemDeleted with the removed node; no match
		// means no event.
		String deleteMethName = webApp.generateUniqueName(name + "DoDelete");
		m = webApp.addMethod(deleteMethName);
		m.addArgument("xml", "IXml");
		
		cf = new CodeFormatter();
		
		cf.addLine("{");
		cf.addLine("IXml nodes = " + varRef + ";");
		cf.addLine("String key = xml.getText(\"" + keyAttr + "\");");
		cf.addLine("if (key != null) {");
		cf.addLine("IXml node = nodes.findElement(\"" + rootItem + "[" + keyAttr + "=\" + key + \"]\");");
		cf.addLine("if (node != null) {");
		cf.addLine("nodes.removeChildElement(node);");
		cf.addLine("fire" + name + "ItemDeleted(webAppAccess, node);");
		cf.addLine("}");
		cf.addLine("}");
		cf.addLine("}");
		
		
		m.setBody(cf.toString());
		
		// Client events name + Update, Create and Delete are routed to the three generated methods
		// as named, non-inline actions.
		EventHandler eh = new EventHandler(builderCall, genContext);
		eh.setUseInlineHandler(false);
		eh.setEventName(name + "Update");
		eh.setActionName(updateMethName);
		eh.invokeBuilder();
		
		eh = new EventHandler(builderCall, genContext);
		eh.setUseInlineHandler(false);
		eh.setEventName(name + "Create");
		eh.setActionName(createMethName);
		eh.invokeBuilder();
		
		eh = new EventHandler(builderCall, genContext);
		eh.setUseInlineHandler(false);
		eh.setEventName(name + "Delete");
		eh.setActionName(deleteMethName);
		eh.invokeBuilder();
	}
	
	/**
	 * No preprocessing of the builder element.
	 */
	protected void preprocessElement(IXml elem) {
	}

	
	/**
	 * Returns a fresh builder instance.
	 */
	public Object newInstance() {
		return new VariableBasedDojoDataStoreBuilder();
	}

}
