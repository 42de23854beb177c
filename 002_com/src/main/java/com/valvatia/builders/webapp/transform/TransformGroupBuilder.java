package com.valvatia.builders.webapp.transform;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.builders.webapp.transform.api.TransformGroup;
import com.valvatia.builderutilities.CodeFormatter;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.util.IXml;
import com.valvatia.util.IdentityHashSet;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.structures.MethodImpl;
import com.valvatia.xml.schema.ElementPathData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class TransformGroupBuilder extends SchemaModifyingTransformBuilder
{		
	public TransformGroupBuilder()
	{
	}

	protected void doTransformBuilderCall()
	{
		/************************************************
		 * extract the group by inputs
		 ************************************************/
		GroupInputs groupInputs = (GroupInputs) inputs;
		
		/************************************************
		 * Generate the result schema
		 ************************************************/
		if (!"Inputs".equals(inputs.transformMode)) {
			generateResultSchema();
		}
		
		/************************************************
		 * Generate the group method
		 ************************************************/
		String groupMethodName = null;
		if (StringUtil.isEmpty(inputs.className)) {
			Method groupMethod = generateGroupMethod(webApp, groupInputs, sourceSchemaPath, resultSchemaPath);
			groupMethodName = groupMethod.getName();
		} else {
			// With a class name, no group method is generated. The call goes to the LJO's group
			// method, whose shape is given by IGroupTransform.
			Variable variable = addUniqueLJO(webApp, inputs.name + "_LJO", inputs.className);
			groupMethodName = variable.getName() + ".group";
		}
		
		/************************************************
		 * Generate invokeBase
		 ************************************************/
		Method invokeBaseMethod = generateInvokeBaseMethod(groupInputs, groupMethodName);
		generateInvokeMethod(invokeBaseMethod.getName());		
	
	}

	private void generateResultSchema() {

		GroupInputs groupInputs = (GroupInputs) inputs;

		// A schema is generated only for the inline group method. With an LJO class and Generate
		// mode, resultSchemaPath becomes null, so the result is neither typed nor fitted.
		if ("Generate".equals(groupInputs.resultSchemaMode)
			&& StringUtil.isEmpty(groupInputs.className)) {
			// Generate result schema.
			String targetNamespace = getTargetNamespace(webApp.getModelName(), groupInputs.name, "");
			String schemaString = createResultSchemaString(webApp, targetNamespace, sourceSchemaPath, groupInputs);
			Schema schema = addUniqueSchema(webApp, groupInputs.name + "_resultSchema", schemaString);
			resultSchemaPath = schema.getName() + "/" + groupInputs.topLevelElement;
		} else if ("UseExisting".equals(groupInputs.resultSchemaMode)) {
			resultSchemaPath = groupInputs.resultSchema;
		} else {
			resultSchemaPath = null;
		}
	}

	protected boolean isDataRetriever() {
		if (super.isDataRetriever()) {
			// It is a data retriever; generate a message to that effect.
			builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("TransformGroupBuilder.0")); //$NON-NLS-1$
		}
		// This always answers false. When the base class would have treated the call as a data
		// retriever, a message is added instead.
		return false;
	}

	protected Method generateInvokeBaseMethod(GroupInputs inputs, String groupMethodName)
	{
		/********************************************
		 * Create the invokeBase method
		 * <code>
		 *    IXml ABC_invokeBase(IXml sourceData)
		 *    {
		 *        IXml result = (IXml)ABC_group(sourceData);
		 *        return result;
		 *    }
		 * </code>
		 *********************************************/
		Method invokeBaseMethod = addUniqueMethod(webApp, inputs.name + "_invokeBase",	//$NON-NLS-1$
			IXML_CLASS_SHORT, resultSchemaPath);
		invokeBaseMethod.setVisibility(WebAppObject.NEVER_VISIBLE);
		invokeBaseMethod.addArgument("sourceData", IXML_CLASS_SHORT);	//$NON-NLS-1$

		CodeFormatter code = new CodeFormatter();
		code.addLine("{"); //$NON-NLS-1$
		code.addLine("IXml result = (IXml)" + getMethodCallString(groupMethodName, "sourceData") + ";");	//$NON-NLS-1$ //$NON-NLS-2$
		// This condition must match the import below, so SchemaMatcher is imported exactly when
		// the fitToSchema call is emitted.
		if (resultSchemaPath != null && inputs.fitToSchema) {
			code.addLine("result = SchemaMatcher.fitToSchema(webAppAccess, \"" + resultSchemaPath + "\", result);"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		code.addLine("return result;"); //$NON-NLS-1$
		code.addLine("}"); //$NON-NLS-1$
		invokeBaseMethod.setBody(code.toString());

		if (resultSchemaPath != null && inputs.fitToSchema) {
			invokeBaseMethod.addImport(SchemaMatcher.class.getName());
		}
		
		return invokeBaseMethod;
	}

	public static Method generateGroupMethod(WebApp webApp, GroupInputs inputs, String sourceSchemaPath, String resultSchemaPath)
	{
		/********************************************
		 * Create the group method. The generated code creates the top level
		 * result element, adds one group element per distinct group value and
		 * puts a clone of each source element under every group it belongs to.
		 * Optionally, repeated children that don't match the group value are
		 * removed from the clones.
		 *********************************************/
		Method groupMethod = null;
		
		// From a coordinator, the method is built detached under the fixed name "group" and is not
		// added to webApp here. The caller decides where it goes.
		if (inputs.isFromCoordinator) {
			groupMethod = new MethodImpl("group");
			groupMethod.setReturnType(IXML_CLASS_SHORT);
		} else {
			groupMethod = addUniqueMethod(webApp, inputs.name + "_group", IXML_CLASS_SHORT, resultSchemaPath);
			groupMethod.setVisibility(WebAppObject.NEVER_VISIBLE);
		}
		
		groupMethod.addArgument("sourceData", IXML_CLASS_SHORT);	//$NON-NLS-1$

		CodeFormatter code = new CodeFormatter();
		code.addLine("{");	//$NON-NLS-1$

		code.addLine("// create the new top level result element");	//$NON-NLS-1$
		code.addLine("IXml result = XmlUtil.create(\"" + inputs.topLevelElement + "\");");	//$NON-NLS-1$ //$NON-NLS-2$
		code.addLine("");		
		code.addLine("// split the group by element into an element path and attribute name");	//$NON-NLS-1$
		code.addLine("String elementPath = StringUtil.substringBefore(\"" + inputs.groupByElement + "\", \"/@\");");	//$NON-NLS-1$ //$NON-NLS-2$
		if (inputs.getGroupValueMethod == null) {
			// attributeName exists in the generated code only when no value method is set. The
			// same condition must guard its uses in the group-value lines, or the generated code
			// will not compile.
			code.addLine("String attributeName = StringUtil.normalize(StringUtil.substringAfter(\"" + inputs.groupByElement + "\", \"/@\"));");	//$NON-NLS-1$ //$NON-NLS-2$
		}
		code.addLine("");		
		code.addLine("// create a map to store the group elements that are added");	//$NON-NLS-1$
		code.addLine("HashMap<String, IXml> groups = new HashMap<String, IXml>();");	//$NON-NLS-1$
		code.addLine("// iterate over all of the elements to be grouped");	//$NON-NLS-1$
		code.addLine("Iterator<IXml> elementIterator = XmlUtil.findElements(sourceData, \"" + inputs.sourceElement + "\").iterator();");	//$NON-NLS-1$ //$NON-NLS-2$
		code.addLine("while (elementIterator.hasNext()) {");	//$NON-NLS-1$
		code.addLine("IXml element = elementIterator.next();");	//$NON-NLS-1$
		code.addLine("");		
		code.addLine("// create a set to track the groups that this element is a member of");	//$NON-NLS-1$
		// Because this is a set, an element whose group-by elements share a value is cloned only
		// once into that group. Two values A and B give exactly two clones.
		code.addLine("HashSet<String> groupsAdded = new HashSet<String>();");	//$NON-NLS-1$
		code.addLine("// iterate over all of the group by elements for this element");	//$NON-NLS-1$
		code.addLine("Iterator<IXml> groupByElementIterator = XmlUtil.findElements(element, elementPath).iterator();");	//$NON-NLS-1$
		code.addLine("while (groupByElementIterator.hasNext()) {");	//$NON-NLS-1$
		code.addLine("IXml groupByElement = groupByElementIterator.next();");	//$NON-NLS-1$
		code.addLine("// compute the group value for the group by element");	//$NON-NLS-1$
		if (inputs.getGroupValueMethod != null) {
			code.addLine("String groupValue = (String)" + getMethodCallString(inputs.getGroupValueMethod, "groupByElement") + ";");	//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} else {
			code.addLine("String groupValue = (attributeName == null) ? groupByElement.getText() : groupByElement.getAttribute(attributeName);");	//$NON-NLS-1$
		}
		code.addLine("// add this group value to the groupsAdded set");	//$NON-NLS-1$
		code.addLine("groupsAdded.add(groupValue);");	//$NON-NLS-1$
		code.addLine("// try to locate the group element for this group");	//$NON-NLS-1$
		code.addLine("IXml group = groups.get(groupValue);");	//$NON-NLS-1$
		// Group elements are appended on first sight of a value, so the result lists groups in
		// order of first occurrence. The map is used only for lookup.
		code.addLine("if (group == null) {");	//$NON-NLS-1$
		code.addLine("// this is a new group, add a new group element under the top level element");	//$NON-NLS-1$
		code.addLine("group = result.addChildElement(\"" + inputs.groupElement + "\");");	//$NON-NLS-1$ //$NON-NLS-2$
		if (inputs.groupValueElement != null) {
			code.addLine("// add the group value element with the group value as the text");	//$NON-NLS-1$
			code.addLine("group.addChildWithText(\"" + inputs.groupValueElement + "\", groupValue);");	//$NON-NLS-1$ //$NON-NLS-2$
		}
		code.addLine("// put the group element into the groups map");	//$NON-NLS-1$
		code.addLine("groups.put(groupValue, group);");	//$NON-NLS-1$
		code.addLine("}");	//$NON-NLS-1$
		code.addLine("}");	//$NON-NLS-1$
		code.addLine("");		

		// The filter code is emitted only when the input asks for it and the path may repeat. An
		// unknown or missing schema counts as repeated, so filtering is kept rather than skipped.
		boolean filterRepeatedChildren = isGroupByElementRepeated(webApp, sourceSchemaPath, inputs) && inputs.filterRepeatedChildren;
		if (filterRepeatedChildren) {
			code.addLine("// create a pair of IdentityHashSets to track the set of parent elements where an element has been retained or removed");	//$NON-NLS-1$
			code.addLine("IdentityHashSet<IXml> retainedParents = new IdentityHashSet<IXml>();");	//$NON-NLS-1$
			code.addLine("IdentityHashSet<IXml> removedParents = new IdentityHashSet<IXml>();");	//$NON-NLS-1$
		}
		code.addLine("// iterate over each group added for this element");	//$NON-NLS-1$
		code.addLine("Iterator<String> groupIterator = groupsAdded.iterator();");	//$NON-NLS-1$
		code.addLine("while (groupIterator.hasNext()) {");	//$NON-NLS-1$
		code.addLine("String groupValue = groupIterator.next();");	//$NON-NLS-1$
		code.addLine("// get the group element for this group");	//$NON-NLS-1$
		code.addLine("IXml group = groups.get(groupValue);");	//$NON-NLS-1$
		code.addLine("");		
		code.addLine("// clone the element and add it as a child of the group element");	//$NON-NLS-1$
		code.addLine("IXml clone = element.cloneElement();");	//$NON-NLS-1$
		code.addLine("group.addChildElement(clone);");	//$NON-NLS-1$
		if (filterRepeatedChildren) {
			code.addLine("");		
			code.addLine("// iterate over each of the group by elements under this element");	//$NON-NLS-1$
			code.addLine("Iterator<IXml> cloneGroupByElementIterator = XmlUtil.findElements(clone, elementPath).iterator();");	//$NON-NLS-1$
			code.addLine("while (cloneGroupByElementIterator.hasNext()) {");	//$NON-NLS-1$
			code.addLine("IXml cloneGroupByElement = cloneGroupByElementIterator.next();");	//$NON-NLS-1$
			code.addLine("// compute the group value for the group by element");	//$NON-NLS-1$
			if (inputs.getGroupValueMethod != null) {
				code.addLine("String cloneGroupValue = (String)" + getMethodCallString(inputs.getGroupValueMethod, "cloneGroupByElement") + ";");	//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			} else {
				code.addLine("String cloneGroupValue = (attributeName == null) ? cloneGroupByElement.getText() : cloneGroupByElement.getAttribute(attributeName);");	//$NON-NLS-1$
			}
			code.addLine("// determine whether this group by element is retained or removed");	//$NON-NLS-1$
			code.addLine("IdentityHashSet<IXml> parentSet = ((groupValue == null) ? (cloneGroupValue == null) : groupValue.equals(cloneGroupValue)) ? retainedParents : removedParents;");	//$NON-NLS-1$
			code.addLine("// walk up the tree adding the group by element's parents to the appropriate parent set");	//$NON-NLS-1$
			code.addLine("IXml parent = cloneGroupByElement.getParentElement();");	//$NON-NLS-1$
			// Walks from the group-by element's parent up to, but not including, the clone, so
			// only intermediate ancestors are marked. The clone itself is never removed, and a
			// group-by element sitting directly under the clone marks nothing.
			code.addLine("while (parent != clone) {");	//$NON-NLS-1$
			code.addLine("parentSet.add(parent);");	//$NON-NLS-1$
			code.addLine("parent = parent.getParentElement();");	//$NON-NLS-1$
			code.addLine("}");	//$NON-NLS-1$
			code.addLine("}");	//$NON-NLS-1$
		}
		code.addLine("}");	//$NON-NLS-1$
		if (filterRepeatedChildren) {
			code.addLine("");		
			code.addLine("// compute the set difference between removedParents and retainedParents");	//$NON-NLS-1$
			// An ancestor is dropped only if it holds no group-by element matching this group.
			// Example: Order/Items/Item/Type with Types A and B, clone in group A. Both Items are
			// marked, so Items stays; the B Item is only in removedParents, so it goes.
			code.addLine("removedParents.removeAll(retainedParents);");	//$NON-NLS-1$
			code.addLine("// iterate over each remaining parent element in the removedParents set");	//$NON-NLS-1$
			code.addLine("Iterator<IXml> parentIterator = removedParents.iterator();");	//$NON-NLS-1$
			// Removal is deferred until every group for this element has been marked, so an
			// ancestor shared by matching and non-matching group-by elements is judged on both
			// sets. The sets hold clone nodes by identity, so each group's clone is filtered on
			// its own.
			code.addLine("while (parentIterator.hasNext()) {");	//$NON-NLS-1$
			code.addLine("IXml parent = parentIterator.next();");	//$NON-NLS-1$
			code.addLine("// remove the unmatched parent element from the result");	//$NON-NLS-1$
			code.addLine("parent.getParentElement().removeChildElement(parent);");	//$NON-NLS-1$
			code.addLine("}");	//$NON-NLS-1$
		}
		code.addLine("}");	//$NON-NLS-1$
		code.addLine("return result;");	//$NON-NLS-1$
		code.addLine("}");	//$NON-NLS-1$

		groupMethod.setBody(code.toString());
		groupMethod.addImport(XmlUtil.class.getName());
		groupMethod.addImport(StringUtil.class.getName());
		groupMethod.addImport(HashMap.class.getName());
		groupMethod.addImport(Iterator.class.getName());
		groupMethod.addImport(HashSet.class.getName());
		groupMethod.addImport(IdentityHashSet.class.getName());

		return groupMethod;
	}

	private static String createResultSchemaString(WebApp webApp, String namespace, String sourceSchemaPath, GroupInputs inputs) {

		SchemaRoot schemaRoot = new SchemaRoot("tns", namespace);	//$NON-NLS-1$
		schemaRoot.setElementFormDefault(true);
		schemaRoot.setAttributeFormDefault(false);

		// If either element name is missing, the schema has no elements.
		if (inputs.topLevelElement != null && inputs.groupElement != null) {
			SchemaElement top = schemaRoot.addElement(inputs.topLevelElement);
			// Groups may be absent, but every group holds at least one source element. That is why
			// the copied source element is 1..unbounded.
			SchemaElement group = top.addElement(inputs.groupElement, null, "0", "unbounded");
			if (inputs.groupValueElement != null) {
				// This is one string element per group, matching the single addChildWithText
				// emitted for each new group.
				group.addElement(inputs.groupValueElement, "string", "1", "1");
			}

			Map<String, SchemaNode> pathMap = new HashMap<String, SchemaNode>();
			com.valvatia.xml.schema.Schema schema = getSchema(webApp, sourceSchemaPath);
			// With no readable source schema, group elements carry only the optional group value
			// element.
			if (schema != null) {
				ElementPathData elementPathData = getElementPathData(schema, inputs.sourceElement);
				if (elementPathData != null) {
					copySchema(pathMap, elementPathData, group, "1", "unbounded");
				}
			}
		}

		return schemaRoot.toSchema();
	}

	/**
	 * Returns null if the generated string does not parse; the error is logged.
	 */
	public static com.valvatia.xml.schema.Schema createResultSchema(WebApp webApp, String namespace, String sourceSchemaPath, GroupInputs inputs) {

		String schemaString = createResultSchemaString(webApp, namespace, sourceSchemaPath, inputs);
		com.valvatia.xml.schema.Schema schema = null;
		try {
			schema = new com.valvatia.xml.schema.Schema(schemaString);
		} catch (Exception e) {
			LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, e);
		}
		return schema;
	}

	/**
	 * Determines whether the group by element is repeated in the specified source schema.  If no source schema is provided,
	 * this method will always return true.  If the source schema doesn't have element path data for an element on the
	 * path to the group by element this method will always return true.
	 * 
	 * @param webApp - the web application whose schemas contains the source schema
	 * @param sourceSchemaPath - the path of the source schema
	 * @param inputs - the builder inputs
	 * @return true if an element on the path below the source element is repeated or can't be resolved, false otherwise
	 */
	public static boolean isGroupByElementRepeated(WebApp webApp, String sourceSchemaPath, GroupInputs inputs) {

		// If no source schema was provided, always return true.
		if (sourceSchemaPath == null) {
			return true;
		}

		// Get the source schema.  If no schema was found with the specified path, always return true.
		com.valvatia.xml.schema.Schema schema = getSchema(webApp, sourceSchemaPath);
		if (schema == null) {
			return true;
		}

		// Walk down the path starting at the source element and determine if any of the elements on the path are repeated.
		String path = inputs.sourceElement;
		// Segment 0 is skipped because it names the source element itself, which the path already
		// starts with. Example: source "Orders/Order" and group-by "Order/Item/Type" check
		// "Orders/Order/Item", then "Orders/Order/Item/Type".
		String[] segments = StringUtil.tokenize(inputs.groupByElement, "/", false); //$NON-NLS-1$
		for (int i = 1; i < segments.length; i++) {
			path += ("/" + segments[i]);
			ElementPathData elementPathData = getElementPathData(schema, path);
			// Any element on the path that cannot be resolved counts as repeated.
			if (elementPathData == null || (elementPathData.getMaxOccurs() > 1)) {
				return true;
			}
		}

		// None of the elements below the source element on the path is repeated, so return false.
		return false;
	}
	
	public static interface IGroupTransform
	{
		public IXml group(WebAppAccess wa, IXml source);
	}
	
	public Class<IGroupTransform> getLJOInterface()
	{
		return IGroupTransform.class;
	}

	protected TransformBaseBuilder.Inputs initInputs()
	{
		// A direct builder call never comes from a coordinator.
		return new TransformGroupBuilder.GroupInputs(builderInputs, false);
	}

	public static interface Constants extends TransformGroup.BuilderStaticValues {
	}

	/*************************************************
	 * Builder Inputs
	 *************************************************/
	public static class GroupInputs extends SchemaModifyingInputs
	{
		public String groupByElement;
		public String getGroupValueMethod;
		public boolean filterRepeatedChildren;
		public String topLevelElement;
		public String groupElement;
		public String groupValueElement;
		
		public GroupInputs(BuilderInputs builderInputs, boolean isFromCoordinator)
		{
			super(builderInputs, isFromCoordinator);
			this.groupByElement = builderInputs.getString("GroupByElement", null); //$NON-NLS-1$
			this.getGroupValueMethod = builderInputs.getString("GetGroupValueMethod", null); //$NON-NLS-1$
			this.filterRepeatedChildren = builderInputs.getBoolean("FilterRepeatedChildren", false); //$NON-NLS-1$
			this.topLevelElement = builderInputs.getString("TopLevelElement", null); //$NON-NLS-1$
			this.groupElement = builderInputs.getString("GroupElement", null); //$NON-NLS-1$
			this.groupValueElement = builderInputs.getString("GroupValueElement", null); //$NON-NLS-1$
		}

		/**
		 * A group builder generates its own result schema unless told otherwise.
		 */
		protected String getDefaultResultSchemaMode() {
			return "Generate";
		}
	}

}
