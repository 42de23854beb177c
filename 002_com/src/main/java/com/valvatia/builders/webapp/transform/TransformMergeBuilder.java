package com.valvatia.builders.webapp.transform;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.builders.webapp.methods.MergeTransformDataRetrieverWrapper;
import com.valvatia.builders.webapp.transform.api.TransformMerge;
import com.valvatia.builderutilities.CodeFormatter;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.util.CollectionMap;
import com.valvatia.util.IXml;
import com.valvatia.util.IdentityHashSet;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.structures.MethodImpl;
import com.valvatia.webapp.util.DataServiceUtils;
import com.valvatia.xml.schema.ElementPathData;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * TransformMergeBuilder - Builds the Valvatia Modeler implementation of the MERGE
 * transform.  This class merges data from the Source Data with data from the Merge
 * Data based on a Join Spec.  There are specific rules regarding how to affect the
 * merge.  These are outlined above each method.
 */
public class TransformMergeBuilder extends SchemaModifyingTransformBuilder {

	/**
	 * Set by checkInputs, from the data service result or the merge data reference, or else the
	 * MergeSchema input. Read when the result schema is generated.
	 */
	protected String mergeSchemaPath;

	@Override
	protected void doTransformBuilderCall() {

		MergeInputs mergeInputs = (MergeInputs) inputs;

		if (!"Inputs".equals(inputs.transformMode)) {
			generateResultSchema();
		}

		String buildMergeMapsMethodName = null;
		String mergeMethodName = null;
		if (StringUtil.isEmpty(inputs.className)) {

			Method buildMergeMapsMethod = generateBuildMergeMapsMethod(webApp, mergeInputs);
			buildMergeMapsMethodName = buildMergeMapsMethod.getName();

			// mergeElement is generated first because mergeElements calls it by name, and merge in
			// turn calls mergeElements.
			Method mergeElementMethod = generateMergeElementMethod(webApp, mergeInputs);
			Method mergeElementsMethod = generateMergeElementsMethod(webApp, mergeInputs,
				mergeElementMethod.getName());

			Method mergeMethod = generateMergeMethod(webApp, mergeInputs,
				mergeElementsMethod.getName(), resultSchemaPath);
			mergeMethodName = mergeMethod.getName();

		} else {

			// With a class supplied, its instance is stored in a variable, and its buildMergeMaps
			// and merge are called through that variable.
			Variable variable = addUniqueLJO(webApp, inputs.name + "_LJO", inputs.className);
			buildMergeMapsMethodName = variable.getName() + ".buildMergeMaps";
			mergeMethodName = variable.getName() + ".merge";
		}

		Method invokeBaseMethod = generateInvokeBaseMethod(mergeInputs, buildMergeMapsMethodName,
			mergeMethodName);

		generateInvokeMethod(invokeBaseMethod.getName());
	}

	private void generateResultSchema() {
		MergeInputs mergeInputs = (MergeInputs) inputs;

		// A schema is generated only when no class is supplied, because the schema is built from
		// the merge inputs.
		if ("Generate".equals(mergeInputs.resultSchemaMode) && StringUtil.isEmpty(mergeInputs.className)) {
			String targetNamespace = getTargetNamespace(webApp.getModelName(), mergeInputs.name, "");
			String schemaString = createResultSchemaString(webApp, targetNamespace, sourceSchemaPath,
				mergeSchemaPath, mergeInputs);
			Schema schema = addUniqueSchema(webApp, mergeInputs.name + "_resultSchema", schemaString);
			String elementPath = StringUtil.substringAfter(sourceSchemaPath, '/');
			// modify the resultSchemaPath to prepend the schemaName (and slash)
			resultSchemaPath = schema.getName() + '/' + elementPath;
		} else if ("UseExisting".equals(mergeInputs.resultSchemaMode)) {
			resultSchemaPath = mergeInputs.resultSchema;
		} else {
			// A null path turns off fitToSchema and leaves the generated methods without a result
			// schema.
			resultSchemaPath = null;
		}
	}

	/*
	 * Build the invokeBase method.  It obtains the merge data (from a data service operation
	 * or an indirect reference), builds the merge maps and then either:
	 * 1) returns a data retriever wrapper that performs the merge, or
	 * 2) performs the merge directly and returns the resulting IXml.
	 */
	protected Method generateInvokeBaseMethod(MergeInputs inputs, String buildMergeMapsMethodName,
		String mergeMethodName) {

		boolean isDataRetriever = isDataRetriever();
		Method invokeBaseMethod = addUniqueMethod(webApp, inputs.name + "_invokeBase",
			isDataRetriever ? DATA_RETRIEVER_CLASS_SHORT : IXML_CLASS_SHORT, resultSchemaPath);
		invokeBaseMethod.setVisibility(WebAppObject.NEVER_VISIBLE);

		// add signature
		invokeBaseMethod.addArgument("sourceData",
			isDataRetriever ? DATA_RETRIEVER_CLASS_SHORT : IXML_CLASS_SHORT);

		CodeFormatter code = new CodeFormatter();
		code.addLine("{");

		if ("DataService".equals(inputs.mergeDataType)) {
			ServiceOperation mergeDataServiceOperation =
				DataServiceUtils.getServiceOperation(webApp, inputs.mergeDataServiceOperation);
			String resultVariableName =
				getDataServiceResultVariableName(inputs.mergeDataServiceOperation);

			code.addLine("// invoke the service operation");
			// The operation runs first, then its result is read from the variable it fills.
			code.addLine(getMethodCallString(mergeDataServiceOperation.getExecutionMethodName(), null)
				+ ";");
			code.addLine("// get the results from the service operation");
			code.addLine("IXml mergeData = webAppAccess.getVariables().getXml(\"" + resultVariableName
				+ "\");");

		} else {
			code.addLine("IXml mergeData = "
				+ webApp.generateIndirectReference(inputs.mergeData, "XMLData") + ";");
		}

		code.addLine("CollectionMap<String, IXml>[] mergeMaps = (CollectionMap<String, IXml>[])"
			+ getMethodCallString(buildMergeMapsMethodName, "mergeData") + ";");

		if (isDataRetriever) {

			// Inner can drop source elements and Duplicate can add copies. The wrapper gets true
			// whenever the merge may change how many source elements there are.
			boolean isFiltering = "Inner".equals(inputs.joinType) || "Duplicate".equals(inputs.multipleMatchHandling);
			// The wrapper gets the result schema path only when fitting is wanted and a path
			// exists.
			if (resultSchemaPath != null && inputs.fitToSchema) {
				code.addLine("return new MergeTransformDataRetrieverWrapper(webAppAccess, sourceData, mergeMaps, \""
					+ mergeMethodName + "\", \"" + resultSchemaPath + "\", " + String.valueOf(isFiltering)
					+ ");");
			} else {
				code.addLine("return new MergeTransformDataRetrieverWrapper(webAppAccess, sourceData, mergeMaps, \""
					+ mergeMethodName + "\", " + String.valueOf(isFiltering) + ");");
			}

		} else {

			code.addLine("IXml result = (IXml)"
				+ getMethodCallString(mergeMethodName, "sourceData, mergeMaps") + ";");

			if (resultSchemaPath != null && inputs.fitToSchema) {
				code.addLine("result = SchemaMatcher.fitToSchema(webAppAccess, \""
					+ resultSchemaPath + "\", result);");
			}
			code.addLine("return result;");
		}

		code.addLine("}");
		invokeBaseMethod.setBody(code.toString());

		invokeBaseMethod.addImport(CollectionMap.class.getName());
		if (isDataRetriever) {
			invokeBaseMethod.addImport(DATA_RETRIEVER_CLASS);
			invokeBaseMethod.addImport(MergeTransformDataRetrieverWrapper.class.getName());
		} else {
			if (resultSchemaPath != null && inputs.fitToSchema) {
				invokeBaseMethod.addImport(SchemaMatcher.class.getName());
			}
		}
		return invokeBaseMethod;
	}

	/**
	 * The over-arching rule is that SourceElement selects what the MergeData should be applied to and
	 * MergeElement determines what should be used in MergeData.
	 * 
	 * We use an array of CollectionMap objects for our join table.  Each CollectionMap maps a merge key
	 * onto an IdentityHashSet of merge elements.  The array of CollectionMaps is aligned in parallel with
	 * the joinSpec XML element; the n'th row in the joinSpec refers to the n'th CollectionMap.
	 * 
	 * This method generates the method that builds the array of CollectionMap objects and returns it.
	 * 
	 * There is some extra handling when running under the coordinator.
	 * NOTE: Whenever adding code to the static methods that is specific to the coordinator, make it wrapped by:
	 * if (inputs.isFromCoordinator) {
	 * ...
	 * } else {
	 * ...
	 * }
	 * or make sure that it will not affect the behavior when running in the coordinator
	 */
	public static Method generateBuildMergeMapsMethod(WebApp webApp, MergeInputs inputs) {

		Method buildMergeMapsMethod = null;
		// Under the coordinator the method is built standalone with a fixed name rather than
		// through addUniqueMethod.
		if (inputs.isFromCoordinator) {
			buildMergeMapsMethod = new MethodImpl("buildMergeMaps");
			buildMergeMapsMethod.setReturnType("CollectionMap<String, IXml>[]");
		} else {
			buildMergeMapsMethod = addUniqueMethod(webApp, inputs.name + "_buildMergeMaps",
				"CollectionMap<String, IXml>[]", null);
			buildMergeMapsMethod.setVisibility(WebAppObject.NEVER_VISIBLE);
		}

		// add signature
		buildMergeMapsMethod.addArgument("mergeData", IXML_CLASS_SHORT);

		// An empty join spec leaves these empty, and the generated loops then never run.
		String mergeMaps = "";
		String mergeKeys = "";
		String mergeKeyMethodNames = "";
		Iterator<IXml> iterator = inputs.joinSpec.getChildren().iterator();
		while (iterator.hasNext()) {
			IXml join = iterator.next();
			// mergeMaps, mergeKeys and the method names are built in one pass, so entry n of each
			// array belongs to joinSpec row n.
			mergeMaps += "new CollectionMap<String, IXml>(IdentityHashSet.class)";
			mergeKeys += webApp.generateIndirectReference(join.getText("MergeKey"), "String");
			String mergeKeyMethodName = StringUtil.normalize(join.getText("MergeKeyMethod"));
			// A missing method name is appended as the Java literal null, so the generated array
			// holds null for that row. The generated code then falls back to a plain getValueOf.
			// For example, rows with "fmt" and no method give { "fmt", null }.
			mergeKeyMethodNames += (mergeKeyMethodName == null ? mergeKeyMethodName : '\"'
				+ mergeKeyMethodName + '\"');
			if (iterator.hasNext()) {
				mergeMaps += ", ";
				mergeKeys += ", ";
				mergeKeyMethodNames += ", ";
			}
		}

		CodeFormatter code = new CodeFormatter();
		code.addLine("{");
		code.addLine("// create an array of CollectionMaps to hold the data to be merged");
		code.addLine("CollectionMap<String, IXml>[] mergeMaps = new CollectionMap[]{ "
			+ mergeMaps + " };");
		code.addLine("// create an array to hold the merge keys");
		code.addLine("String[] mergeKeys = new String[]{ " + mergeKeys + " };");
		// The method-name array is emitted only in Advanced mode, the only mode whose generated
		// code reads it.
		if ("Advanced".equals(inputs.joinOn)) {
			code.addLine("// create an array to hold the merge key method names");
			code.addLine("String[] mergeKeyMethodNames = new String[]{ " + mergeKeyMethodNames + " };");
		}
		code.addLine("");
		code.addLine("// iterate over each element to be merged in the mergeData");
		code.addLine("Iterator<IXml> mergeElementIterator = XmlUtil.findElements(mergeData, \""
			+ inputs.mergeElement + "\").iterator();");
		code.addLine("while (mergeElementIterator.hasNext()) {");
		code.addLine("IXml mergeElement = mergeElementIterator.next();");
		code.addLine("// loop through each merge key");
		code.addLine("for (int i = 0; i < mergeKeys.length; i++) {");
		if ("Advanced".equals(inputs.joinOn)) {
			code.addLine("String mergeKey = null;");
			code.addLine("// see if there is a merge key method to be used for this merge key");
			code.addLine("if (mergeKeyMethodNames[i] != null) {");
			// When a method is used, a trailing "/@attribute" step is cut off so the method gets
			// the element rather than an attribute value. The array entry is overwritten, so later
			// merge elements see the shortened path, and indexOf then returns -1.
			code.addLine("int atIndex = mergeKeys[i].indexOf(\"/@\");");
			code.addLine("if (atIndex != -1) {");
			code.addLine("mergeKeys[i] = mergeKeys[i].substring(0, atIndex);");
			code.addLine("}");
			code.addLine("// find the merge key element");
			code.addLine("IXml mergeKeyElement = mergeElement.findElement(mergeKeys[i]);");
			code
				.addLine("// invoke the merge key method passing mergeKeyElement to get the value of the merge key");
			code.addLine("mergeKey = (String)webAppAccess.callMethod(mergeKeyMethodNames[i], mergeKeyElement);");
			code.addLine("} else {");
			code.addLine("// get the value of the merge key");
			code.addLine("mergeKey = mergeElement.getValueOf(mergeKeys[i]);");
			code.addLine("}");
		} else {
			code.addLine("// get the value of the merge key");
			code.addLine("String mergeKey = mergeElement.getValueOf(mergeKeys[i]);");
		}
		code.addLine("// put the mergeKey/mergeElement pair into the mergeMaps");
		// Several merge elements with the same key collect in one identity set, so elements that
		// are equal but distinct are all kept.
		code.addLine("mergeMaps[i].put(mergeKey, mergeElement);");
		code.addLine("}");
		code.addLine("}");
		code.addLine("return mergeMaps;");
		code.addLine("}");
		buildMergeMapsMethod.setBody(code.toString());

		buildMergeMapsMethod.addImport(CollectionMap.class.getName());
		buildMergeMapsMethod.addImport(IdentityHashSet.class.getName());
		buildMergeMapsMethod.addImport(Iterator.class.getName());
		buildMergeMapsMethod.addImport(XmlUtil.class.getName());

		return buildMergeMapsMethod;
	}

	/**
	 * The merge method returns an IXml containing the merged data.
	 * 
	 * This method accepts as its arguments: sourceData and mergeMaps with
	 * no prepared source arguments.
	 * 
	 * This implementation clones the source data if preserveSource is true.
	 * 
	 * The basic algorithm is to loop over each element specified by the sourceElement
	 * attribute.  For each element, look up the corresponding mergeMap and find the 
	 * element set.
	 * 
	 * We then look at the matchMode attribute.  For ALL, we intersect the sets into
	 * a mergeElementSet for elements; for ANY, we simply merge these sets together
	 * into the mergeElementSet.
	 * 
	 * When we obtain the final mergeElementSet (i.e., the one after all of the keys
	 * have been accumulated), we do the actual element merging.
	 * 
	 * If the joinType is Inner, then we need to track the parent elements of the
	 * merged source data element set and the parents of the unmerged source data elements.
	 * When we are all done, we remove all of the unmerged parents that did not have an
	 * associated merged parent.
	 * 
	 * We use identity-based sets for the merge sets since these operations require
	 * identity semantics, not object equality.
	 * 
	 * There is some extra handling when running under the coordinator.
	 * NOTE: Whenever adding code to the static methods that is specific to the coordinator, make it wrapped by:
	 * if (inputs.isFromCoordinator) {
	 * ...
	 * } else {
	 * ...
	 * }
	 * or make sure that it will not affect the behavior when running in the coordinator
	 */
	public static Method generateMergeMethod(WebApp webApp, MergeInputs inputs,
		String mergeElementsMethodName, String resultSchemaPath) {

		Method mergeMethod = null;
		if (inputs.isFromCoordinator) {
			mergeMethod = new MethodImpl("merge");
			mergeMethod.setReturnType(IXML_CLASS_SHORT);
		} else {
			mergeMethod = addUniqueMethod(webApp, inputs.name + "_merge", IXML_CLASS_SHORT, resultSchemaPath);
			mergeMethod.setVisibility(WebAppObject.NEVER_VISIBLE);
		}

		// add signature
		mergeMethod.addArgument("sourceData", IXML_CLASS_SHORT);
		mergeMethod.addArgument("mergeMaps", "CollectionMap<String, IXml>[]");

		String sourceKeys = "";
		String sourceKeyMethodNames = "";
		Iterator<IXml> iterator = inputs.joinSpec.getChildren().iterator();
		while (iterator.hasNext()) {
			IXml join = iterator.next();
			sourceKeys += webApp.generateIndirectReference(join.getText("SourceKey"), "String");
			String sourceKeyMethodName = StringUtil.normalize(join.getText("SourceKeyMethod"));
			sourceKeyMethodNames += (sourceKeyMethodName == null ? sourceKeyMethodName : '\"'
				+ sourceKeyMethodName + '\"');
			if (iterator.hasNext()) {
				sourceKeys += ", ";
				sourceKeyMethodNames += ", ";
			}
		}

		CodeFormatter code = new CodeFormatter();
		code.addLine("{");
		code.addLine("// create an array to hold the source keys");
		code.addLine("String[] sourceKeys = new String[]{ " + sourceKeys + " };");
		if ("Advanced".equals(inputs.joinOn)) {
			code.addLine("// create an array to hold the source key method names");
			code.addLine("String[] sourceKeyMethodNames = new String[]{ " + sourceKeyMethodNames + " };");
		}
		code.addLine("");
		// The merge and the inner-join removal both change the tree. Cloning keeps the caller's
		// sourceData unchanged when preserveSource is set.
		code.addLine("IXml result = "
			+ (inputs.preserveSource ? "sourceData.cloneElement()" : "sourceData")
			+ ";");
		if ("Inner".equals(inputs.joinType)) {
			code
				.addLine("// create a pair of IdentityHashSets to track the set of parent elements that were merged and not merged");
			code.addLine("IdentityHashSet<IXml> mergedParents = new IdentityHashSet<IXml>();");
			code.addLine("IdentityHashSet<IXml> unmergedParents = new IdentityHashSet<IXml>();");
		}
		code.addLine("// iterate over each element to be merged in the source data");
		code.addLine("Iterator<IXml> elementIterator = XmlUtil.findElements(result, \""
			+ inputs.sourceElement + "\").iterator();");
		code.addLine("while (elementIterator.hasNext()) {");
		code.addLine("IXml element = elementIterator.next();");
		code.addLine("// create an empty IdentityHashSet to hold the set of elements to be merged");
		// A fresh set for each source element keeps matches from one element from leaking into the
		// next.
		code.addLine("IdentityHashSet<IXml> mergeElementSet = new IdentityHashSet<IXml>();");
		code.addLine("// loop through each source key");
		code.addLine("for (int i = 0; i < sourceKeys.length; i++) {");
		if ("Advanced".equals(inputs.joinOn)) {
			code.addLine("String sourceKey = null;");
			code.addLine("// see if there is a source key method to be used for this source key");
			code.addLine("if (sourceKeyMethodNames[i] != null) {");
			code.addLine("int atIndex = sourceKeys[i].indexOf(\"/@\");");
			code.addLine("if (atIndex != -1) {");
			code.addLine("sourceKeys[i] = sourceKeys[i].substring(0, atIndex);");
			code.addLine("}");
			code.addLine("// find the source key element");
			code.addLine("IXml sourceKeyElement = element.findElement(sourceKeys[i]);");
			code
				.addLine("// invoke the source key method passing sourceKeyElement to get the value of the source key");
			code.addLine("sourceKey = (String)webAppAccess.callMethod(sourceKeyMethodNames[i], sourceKeyElement);");
			code.addLine("} else {");
			code.addLine("// get the value of the source key");
			code.addLine("sourceKey = element.getValueOf(sourceKeys[i]);");
			code.addLine("}");
		} else {
			code.addLine("// get the value of the source key");
			code.addLine("String sourceKey = element.getValueOf(sourceKeys[i]);");
		}
		code.addLine("// use the sourceKey to obtain the set of elements to be merged from the mergeMaps");
		// mergeMaps[i] and sourceKeys[i] come from the same joinSpec row, because both arrays are
		// built by walking joinSpec children in the same order.
		code.addLine("Collection<IXml> elementSet = mergeMaps[i].get(sourceKey);");
		code.addLine("if (elementSet != null) {");
		// ANY mode takes the union of the matches over all keys.
		if ("Any".equals(inputs.matchMode)) {
			// ANY
			code.addLine("// add all of the elements to the mergeElementSet");
			code.addLine("mergeElementSet.addAll(elementSet);");
		} else {
			// ALL
			code.addLine("// check if this is the first key to added");
			// ALL mode. The first key seeds the set and later keys intersect with it. A key with
			// no match clears the set, and a cleared set stays empty through later retainAll
			// calls, so one missing key means no merge.
			code.addLine("if (i == 0) {");
			code.addLine("// add all of the elements to the mergeElementSet");
			code.addLine("mergeElementSet.addAll(elementSet);");
			code.addLine("} else {");
			code.addLine("// take the set intersection of the current mergeElementSet with this elementSet");
			code.addLine("mergeElementSet.retainAll(elementSet);");
			code.addLine("}");
			code.addLine("} else {");
			code.addLine("// remove all elements from the mergeElementSet");
			code.addLine("mergeElementSet.clear();");
		}
		code.addLine("}");
		code.addLine("}");
		code.addLine("// check if the mergeElementSet is empty");
		// A source element with no matches is left as it is. Under Inner its ancestors are
		// recorded as unmerged instead.
		code.addLine("if (!mergeElementSet.isEmpty()) {");
		code.addLine("// merge the elements in the mergeElementSet into the source element");
		code.addLine(mergeElementsMethodName + "(webAppAccess, element, mergeElementSet);");
		if ("Inner".equals(inputs.joinType)) {
			// remember the parents
			code
				.addLine("// walk up the tree adding the element's parents to the mergedParents set");
			code.addLine("IXml parent = element;");
			// The walk marks the element and every ancestor up to, but not including, result. This
			// is why each parent later removed still has a parent of its own.
			code.addLine("while (parent != result) {");
			code.addLine("mergedParents.add(parent);");
			code.addLine("parent = parent.getParentElement();");
			code.addLine("}");
			code.addLine("} else {");
			code.addLine("// walk up the tree adding the element's parents to the unmergedParents set");
			code.addLine("IXml parent = element;");
			code.addLine("while (parent != result) {");
			code.addLine("unmergedParents.add(parent);");
			code.addLine("parent = parent.getParentElement();");
			code.addLine("}");
		}
		code.addLine("}");
		code.addLine("}");
		if ("Inner".equals(inputs.joinType)) {
			code
				.addLine("// compute the set difference between unmergedParents and mergedParents");
			// Set difference. An ancestor that lies above at least one merged element stays, even
			// if it also lies above unmerged ones. Only branches with no merged descendant are
			// removed. The walk stops below result, so the root itself is never removed.
			code.addLine("unmergedParents.removeAll(mergedParents);");
			code
				.addLine("// iterate over each remaining parent element in the unmergedParents set");
			code.addLine("Iterator<IXml> parentIterator = unmergedParents.iterator();");
			code.addLine("while (parentIterator.hasNext()) {");
			code.addLine("IXml parent = parentIterator.next();");
			code
				.addLine("// remove the unmerged parent element from the result to achieve the inner join");
			code.addLine("parent.getParentElement().removeChildElement(parent);");
			code.addLine("}");
		}
		code.addLine("return result;");
		code.addLine("}");
		mergeMethod.setBody(code.toString());

		mergeMethod.addImport(CollectionMap.class.getName());
		mergeMethod.addImport(Iterator.class.getName());
		mergeMethod.addImport(XmlUtil.class.getName());
		mergeMethod.addImport(IdentityHashSet.class.getName());
		mergeMethod.addImport(Collection.class.getName());

		return mergeMethod;
	}

	/**
	 * The mergeElements method merges each element of the mergeElementSet into a single
	 * source element.
	 * 
	 * If we are doing a duplicate per merge, the source element is cloned for every merge
	 * element except the last, so that each merge element goes into its own copy.
	 * 
	 * There is some extra handling when running under the coordinator.
	 * NOTE: Whenever adding code to the static methods that is specific to the coordinator, make it wrapped by:
	 * if (inputs.isFromCoordinator) {
	 * ...
	 * } else {
	 * ...
	 * }
	 * or make sure that it will not affect the behavior when running in the coordinator
	 */
	public static Method generateMergeElementsMethod(WebApp webApp, MergeInputs inputs, String mergeElementMethodName) {

		Method mergeElementsMethod = null;
		if (inputs.isFromCoordinator) {
			mergeElementsMethod = new MethodImpl("mergeElements");
			mergeElementsMethod.setReturnType("void");
		} else {
			mergeElementsMethod = addUniqueMethod(webApp, inputs.name + "_mergeElements", "void", null);
			mergeElementsMethod.setVisibility(WebAppObject.NEVER_VISIBLE);
		}

		// add signature
		mergeElementsMethod.addArgument("element", IXML_CLASS_SHORT);
		mergeElementsMethod.addArgument("mergeElementSet", "IdentityHashSet<IXml>");

		CodeFormatter code = new CodeFormatter();
		code.addLine("{");
		code.addLine("// iterate over all of the elements in mergeElementSet");
		code.addLine("Iterator<IXml> mergeIterator = mergeElementSet.iterator();");
		code.addLine("while (mergeIterator.hasNext()) {");
		code.addLine("IXml mergeElement = mergeIterator.next();");
		code.addLine("IXml sourceElement = element;");
		if ("Duplicate".equals(inputs.multipleMatchHandling)) {
			code.addLine("// determine if there are multiple elements to be merged");
			// In Duplicate mode every match except the last gets its own clone of the source
			// element, inserted just before the original. The original takes the last match. Each
			// clone is taken before anything is merged into the original, so every copy holds the
			// source content plus exactly one merge element. With 3 matches the result is 2 clones
			// plus the original.
			code.addLine("if (mergeIterator.hasNext()) {");
			code
				.addLine("// clone sourceElement and insert the clone immediately before the original sourceElement");
			code.addLine("sourceElement = element.cloneElement();");
			code.addLine("element.getParentElement().insertBefore(sourceElement, element);");
			code.addLine("}");
		}
		code.addLine("// merge a single element into sourceElement");
		code.addLine(mergeElementMethodName + "(webAppAccess, sourceElement, mergeElement);");
		code.addLine("}");
		code.addLine("}");
		mergeElementsMethod.setBody(code.toString());

		mergeElementsMethod.addImport(IdentityHashSet.class.getName());
		mergeElementsMethod.addImport(Iterator.class.getName());

		return mergeElementsMethod;
	}

	/**
	 * The mergeElement method merges a single element from the merge data into the
	 * source element.
	 * 
	 * There is some extra handling when running under the coordinator.
	 * NOTE: Whenever adding code to the static methods that is specific to the coordinator, make it wrapped by:
	 * if (inputs.isFromCoordinator) {
	 * ...
	 * } else {
	 * ...
	 * }
	 * or make sure that it will not affect the behavior when running in the coordinator
	 */
	public static Method generateMergeElementMethod(WebApp webApp, MergeInputs inputs) {

		Method mergeElementMethod = null;
		if (inputs.isFromCoordinator) {
			mergeElementMethod = new MethodImpl("mergeElement");
			mergeElementMethod.setReturnType("void");
		} else {
			mergeElementMethod = addUniqueMethod(webApp, inputs.name + "_mergeElement", "void", null);
			mergeElementMethod.setVisibility(WebAppObject.NEVER_VISIBLE);
		}

		// add signature
		mergeElementMethod.addArgument("sourceElement", IXML_CLASS_SHORT);
		mergeElementMethod.addArgument("mergeElement", IXML_CLASS_SHORT);

		CodeFormatter code = new CodeFormatter();
		code.addLine("{");
		if ("CopyElement".equals(inputs.mergeAction)) {
			code.addLine("// clone the mergeElement and add it as a child of sourceElement");
			code.addLine("sourceElement.addChildElement(mergeElement.cloneElement());");
		} else if ("CopyChildren".equals(inputs.mergeAction)) {
			code.addLine("// loop through all of the children of mergeElement");
			code.addLine("Iterator<IXml> iterator = mergeElement.getChildren().iterator();");
			code.addLine("while (iterator.hasNext()) {");
			code.addLine("IXml child = iterator.next();");
			code.addLine("// clone the child element and add it as a child of sourceElement");
			code.addLine("sourceElement.addChildElement(child.cloneElement());");
			code.addLine("}");
		} else {
			// custom merge
			String insertionLocations = "";
			String additionalPaths = "";
			String elementsToInsert = "";
			String overwrite = "";
			int rowNumber = 0;
			Iterator<IXml> iterator = inputs.mergeActions.getChildren().iterator();
			while (iterator.hasNext()) {
				IXml action = iterator.next();
				rowNumber++;

				String insertionLocation = StringUtil.normalize(action.getText("InsertionLocation"));
				// checkInputs reports rows with no InsertionLocation or ElementToInsert, so both
				// are expected to be non-null here.
				insertionLocations += '\"' + insertionLocation + '\"';

				String additionalPath = StringUtil.normalize(action.getText("AdditionalPath"));
				// A missing additional path is emitted as a literal null, which the generated code
				// tests before extending the target.
				additionalPaths += (additionalPath == null ? additionalPath : '\"' + additionalPath + '\"');

				String elementToInsert = StringUtil.normalize(action.getText("ElementToInsert"));
				elementsToInsert += '\"' + elementToInsert + '\"';

				// Boolean.valueOf is true only for "true" in any case, so a missing or other
				// Overwrite value becomes false.
				overwrite += Boolean.valueOf(action.getText("Overwrite")).toString();

				if (iterator.hasNext()) {
					insertionLocations += ", ";
					additionalPaths += ", ";
					elementsToInsert += ", ";
					overwrite += ", ";
				}
			}

			code.addLine("String[] insertionLocations = new String[]{ " + insertionLocations + " };");
			code.addLine("String[] additionalPaths = new String[]{ " + additionalPaths + " };");
			code.addLine("String[] elementsToInsert = new String[]{ " + elementsToInsert + " };");
			code.addLine("boolean[] overwrite = new boolean[]{ " + overwrite + " };");
			code.addLine("// loop through each merge action");
			code.addLine("for (int i = 0; i < insertionLocations.length; i++) {");
			code.addLine("// make sure the insertionLocation exists under sourceElement");
			code.addLine("IXml target = sourceElement.createPath(insertionLocations[i]);");
			code.addLine("if (additionalPaths[i] != null) {");
			code.addLine("// build the additional per-element path");
			code.addLine("IXml temp = XmlUtil.create(\"temp\");");
			code.addLine("IXml dest = temp.createPath(additionalPaths[i]);");
			code.addLine("// extend the insertionLocation with the additionalPath");
			// The chain is built under a throwaway root so it can be created detached. Its first
			// node is then attached under target, and dest is its deepest node.
			code.addLine("target.addChildElement(temp.getFirstChildElement());");
			code.addLine("target = dest;");
			code.addLine("}");
			code.addLine("// iterate over each element to be inserted");
			code.addLine("Iterator<IXml> iterator = XmlUtil.findElements(mergeElement, elementsToInsert[i]).iterator();");
			code.addLine("while (iterator.hasNext()) {");
			code.addLine("IXml elementToInsert = iterator.next();");
			code.addLine("if (overwrite[i]) {");
			// remove any existing elements of the same name under the target
			code
				.addLine("Iterator<IXml> existingElementIterator = XmlUtil.findElements(target, target.getLocalName() + '/' + elementToInsert.getLocalName()).iterator();");
			code.addLine("while (existingElementIterator.hasNext()) {");
			code.addLine("IXml existingElement = existingElementIterator.next();");
			code.addLine("target.removeChildElement(existingElement);");
			code.addLine("}");
			code.addLine("}");
			code.addLine("// clone the element to be inserted and add it to the target");
			code.addLine("target.addChildElement(elementToInsert.cloneElement());");
			code.addLine("}");
			code.addLine("}");
		}

		code.addLine("}");
		mergeElementMethod.setBody(code.toString());

		mergeElementMethod.addImport(XmlUtil.class.getName());

		return mergeElementMethod;
	}

	/**
	 * A supplied class must provide these two methods, which invokeBase calls on the LJO variable.
	 */
	public interface IMergeTransform {

		public CollectionMap<String, IXml>[] buildMergeMaps(WebAppAccess webAppAccess, IXml mergeData);

		public IXml merge(WebAppAccess webAppAccess, IXml sourceData, CollectionMap<String, IXml>[] mergeMaps);
	}

	public static class MergeInputs extends SchemaModifyingInputs {
		public String mergeDataType;
		public String mergeDataServiceOperation;
		public String mergeData;
		public String mergeSchema;

		public String mergeElement;

		public String joinType;
		public String joinOn;
		public String matchMode;
		public IXml joinSpec;

		public String multipleMatchHandling;

		public String mergeAction;
		public IXml mergeActions;

		public MergeInputs(BuilderInputs builderInputs, boolean isFromCoordinator) {
			super(builderInputs, isFromCoordinator);
			this.mergeDataType =
				builderInputs.getString("MergeDataType", "Reference");
			this.mergeDataServiceOperation =
				builderInputs.getString("MergeDataServiceOperation", null);
			this.mergeData = builderInputs.getString("MergeData", null);
			this.mergeSchema = builderInputs.getString("MergeSchema", null);
			this.mergeElement = builderInputs.getString("MergeElement", null);

			this.joinType = builderInputs.getString("JoinType", "LeftOuter");
			this.joinOn = builderInputs.getString("JoinOn", "SingleValue");
			this.matchMode = builderInputs.getString("MatchMode", "Any");
			this.joinSpec = getJoinSpec(builderInputs);

			this.multipleMatchHandling =
				builderInputs.getString("MultipleMatchHandling",
					"Duplicate");

			this.mergeAction = builderInputs.getString("MergeAction", "CopyElement");
			this.mergeActions = builderInputs.getXml("MergeActions", XmlUtil.create("top"));
		}

		private static IXml getJoinSpec(BuilderInputs builderInputs) {

			IXml joinSpec = null;
			String joinOn = builderInputs.getString("JoinOn", "SingleValue");
			// SingleValue builds a one-row join spec from the two join elements. If either is
			// empty the spec has no rows, which checkInputs reports.
			if ("SingleValue".equals(joinOn)) {
				// generate a fake join spec from SourceJoinElement and MergeJoinElement
				joinSpec = XmlUtil.create("top");

				String sourceKey = builderInputs.getString("SourceJoinElement", null);
				String mergeKey = builderInputs.getString("MergeJoinElement", null);
				if (!(StringUtil.isEmpty(sourceKey) || StringUtil.isEmpty(mergeKey))) {
					IXml row = joinSpec.addChildElement("Row");
					row.addChildWithText("SourceKey", sourceKey);
					row.addChildWithText("MergeKey", mergeKey);
				}

			} else {
				joinSpec = builderInputs.getXml("JoinSpec", XmlUtil.create("top"));
			}

			return joinSpec;
		}

		@Override
		protected String getDefaultResultSchemaMode() {
			return "Generate";
		}
	}

	/*
	 * All of the methods below implement steps needed to generate the result schema.  All
	 * of this code depends upon the fact that the sourceSchemaPath is related to the 
	 * sourceElement and the mergeSchemaPath is related to the mergeElement.
	 */

	/**
	 * The mergeAction has a major effect here since we require some additional information.  If
	 * we are not doing a customMerge, we simply let the method find the elementPathData for the
	 * mergeElementPath and copy that.  When we are doing a customMerge, we need to make sure a
	 * branch exists in the output tree for the element(s) being added to the target.
	 */
	private static void addMergeSchema(Map<String, SchemaNode> pathMap,
		com.valvatia.xml.schema.Schema mergeSchema, String sourceElementPath, String mergeElementPath,
		String mergeAction, IXml mergeActions, String joinType, String multipleMatchHandling) {

		if (!"CustomMerge".equals(mergeAction)) {

			SchemaNode schemaNode = pathMap.get(sourceElementPath);

			ElementPathData mergeElementPathData = getElementPathData(mergeSchema, mergeElementPath);
			if (mergeElementPathData != null) {

				if ("CopyElement".equals(mergeAction)) {

					// CopyElement. A left outer join makes the copied element optional. Duplicate
					// gives each copy exactly one merge element, so maxOccurs is 1. Otherwise
					// every match is added, so it is unbounded.
					String minOccurs = ("LeftOuter".equals(joinType) ? "0" : "1");
					String maxOccurs =
						("Duplicate".equals(multipleMatchHandling) ? "1" : "unbounded");

					copySchema(pathMap, mergeElementPathData, schemaNode, minOccurs, maxOccurs);
				} else {
					// copy children
					Iterator<ElementPathData> iterator =
						mergeElementPathData.getChildElementPathDataList().iterator();
					while (iterator.hasNext()) {
						ElementPathData childElementPathData = iterator.next();

						// CopyChildren keeps each child's own cardinality unless the join makes it
						// optional, or several merge elements' children can pile up under one
						// source element.
						String minOccurs =
							("LeftOuter".equals(joinType) ? "0" : getMinOccurs
								(childElementPathData));
						String maxOccurs =
							("Duplicate".equals(multipleMatchHandling) ? getMaxOccurs
								(childElementPathData) : "unbounded");

						copySchema(pathMap, childElementPathData, schemaNode, minOccurs, maxOccurs);
					}
				}
			}

		} else {
			// custom merge
			Iterator<IXml> iterator = mergeActions.getChildren().iterator();
			while (iterator.hasNext()) {
				IXml action = iterator.next();
				String insertionLocation = StringUtil.normalize(action.getText("InsertionLocation"));
				String additionalPath = StringUtil.normalize(action.getText("AdditionalPath"));
				String elementToInsert = StringUtil.normalize(action.getText("ElementToInsert"));

				// Actions without an element to insert add nothing to the schema.
				if (elementToInsert != null) {

					// compute the complete element to insert relative to mergeElementPath
					String mergePath = concatPaths(mergeElementPath, elementToInsert);

					ElementPathData mergeElementPathData = getElementPathData(mergeSchema, mergePath);
					if (mergeElementPathData != null) {

						SchemaNode schemaNode = pathMap.get(sourceElementPath);

						String path = sourceElementPath;
						String[] segments = StringUtil.tokenize(insertionLocation, "/", false);

						/* 
						 * tracks whether any node of the insertion location had to be added; only the
						 * first added node is made optional for a left outer join.
						 */
						boolean childNodeAdded = false;

						for (int i = 0; i < segments.length; i++) {

							/*
							 * skip the first segment when the source element path already ends with it
							 */
							if (i != 0 || !sourceElementPath.endsWith('/' + segments[i])) {
								path += '/' + segments[i];
								SchemaNode child = pathMap.get(path);
								if (child == null) {

									// Only the first node this action creates is optional for a
									// left outer join. Nodes beneath it are required relative to
									// it.
									String minOccurs = "LeftOuter".equals(joinType) && !childNodeAdded ? "0" : "1";

									/* should we add this type? there's no way to know now */
									child =
										schemaNode.addElement(segments[i], null, minOccurs, "1");

									pathMap.put(path, child);
									childNodeAdded = true;
								}
								schemaNode = child;
							}
						}

						// used below to determine whether to assign the mergePath cardinality
						boolean isMergeElementPath = (mergePath.length() == mergeElementPath.length());

						// create any remaining parts of the additionalPath
						segments = StringUtil.tokenize(additionalPath, "/", false);
						for (int i = 0; i < segments.length; i++) {
							path += '/' + segments[i];
							SchemaNode child = pathMap.get(path);
							if (child == null) {

								String minOccurs = "LeftOuter".equals(joinType) && !childNodeAdded ? "0" : "1";
								String maxOccurs = "1";

								// only set maxOccurs the first time and only if we're not duplicating
								if (!"Duplicate".equals(multipleMatchHandling) && i == 0) {
									maxOccurs = "unbounded";
								}

								child =
									schemaNode.addElement(segments[i], null, minOccurs, maxOccurs);
								pathMap.put(path, child);
								childNodeAdded = true;
							}
							schemaNode = child;
						}

						String minOccurs = null;
						String maxOccurs = null;

						if (isMergeElementPath) {

							// the mergeElementPathData will be on schemaNode; set the 
							// cardinality for it...
							minOccurs = "LeftOuter".equals(joinType) && !childNodeAdded ? "0" : "1";
							maxOccurs =
								("Duplicate".equals(multipleMatchHandling) ? "1" : "unbounded");
						} else {

							// determine the minimum and maximum cardinalities
							int min = 1;
							int max = 1;
							ElementPathData top = getElementPathData(mergeSchema, mergeElementPath);
							ElementPathData current = mergeElementPathData;
							while (current != top) {
								min *= current.getMinOccurs();

								if (max == Integer.MAX_VALUE || current.getMaxOccurs() == Integer.MAX_VALUE) {
									max = Integer.MAX_VALUE;
								} else {
									max *= current.getMaxOccurs();
								}
								current = current.getParent();
							}
							minOccurs = String.valueOf(min);
							maxOccurs = (max == Integer.MAX_VALUE ? "unbounded" : String.valueOf(max));

							// These values are the ones passed to copySchema for a nested
							// elementToInsert.
							minOccurs =
								"LeftOuter".equals(joinType) && !childNodeAdded ? "0"
									: minOccurs;
							maxOccurs =
								("Duplicate".equals(multipleMatchHandling) ? maxOccurs : "unbounded");
						}

						copySchema(pathMap, mergeElementPathData, schemaNode, minOccurs, maxOccurs);
					}
				}
			}
		}
	}

	/**
	 * This method takes two schema paths on input; both of these paths include the root
	 * element. The output is a string which is the full XML from a schema model.
	 */
	private static String createResultSchemaString(WebApp webApp, String namespace, String sourceSchemaPath,
		String mergeSchemaPath, MergeInputs inputs) {
		// create a new resultSchema...
		SchemaRoot schemaRoot = new SchemaRoot("tns", namespace);

		schemaRoot.setElementFormDefault(true);
		schemaRoot.setAttributeFormDefault(false);

		// trace a path in the sourceSchema that is the same as the sourceSchemaPath...
		com.valvatia.xml.schema.Schema sourceSchema = TransformBaseBuilder.getSchema(webApp, sourceSchemaPath);
		if (sourceSchema != null) {

			String sourceSchemaPathSuffix = getSchemaPathSuffix(sourceSchemaPath);
			String topLevelElement = StringUtil.substringBefore(sourceSchemaPathSuffix, '/');
			ElementPathData sourceElementPathData = getElementPathData(sourceSchema, topLevelElement);

			if (sourceElementPathData != null) {

				Map<String, SchemaNode> pathMap = new HashMap<String, SchemaNode>();

				// first copy over the source schema from its top-level element
				copySchema(pathMap, sourceElementPathData, schemaRoot);

				String sourceElementPath = concatPaths(sourceSchemaPathSuffix, inputs.sourceElement);

				// trace a path in the mergeSchema that is the same as the mergeSchemaPath...
				com.valvatia.xml.schema.Schema mergeSchema = TransformBaseBuilder.getSchema(webApp, mergeSchemaPath);
				if (mergeSchema != null) {
					String mergeSchemaPathSuffix = getSchemaPathSuffix(mergeSchemaPath);
					// concatPaths needs a non-null suffix, so the merge part is skipped without
					// one.
					if (mergeSchemaPathSuffix != null && inputs.mergeElement != null) {

						String mergeElementPath = concatPaths(mergeSchemaPathSuffix, inputs.mergeElement);

						addMergeSchema(pathMap, mergeSchema, sourceElementPath, mergeElementPath,
							inputs.mergeAction, inputs.mergeActions, inputs.joinType,
							inputs.multipleMatchHandling);
					}
				}
			}
		}

		return schemaRoot.toSchema();
	}

	/**
	 * Given a path consisting of possibly multiple elements (localNames) from an element,
	 * determine the full path from the root.
	 */
	private static String concatPaths(String schemaPathSuffix, String elementPath) {

		String path = schemaPathSuffix;
		if (elementPath != null) {
			// Examples: suffix "Orders/Order" with "Order" stays "Orders/Order". With "Order/Item"
			// or "Item" it becomes "Orders/Order/Item". A null elementPath returns the suffix
			// unchanged.
			String lastSegment = schemaPathSuffix.substring(schemaPathSuffix.lastIndexOf('/') + 1);
			if (!elementPath.equals(lastSegment)) {
				if (elementPath.startsWith(lastSegment + "/")) {
					// the elementPath contains the same first segment, extract it...
					path += elementPath.substring(lastSegment.length());
				} else {
					path += "/" + elementPath;
				}
			}
		}

		return path;
	}

	/**
	 * Given two schema paths, create the output Schema.
	 */
	public static com.valvatia.xml.schema.Schema createResultSchema(WebApp webApp, String namespace,
		String sourceSchemaPath,
		String mergeSchemaPath,
		MergeInputs inputs) {
		com.valvatia.xml.schema.Schema resultSchema = null;

		String schemaString =
			createResultSchemaString(webApp, namespace, sourceSchemaPath, mergeSchemaPath, inputs);
		try {
			resultSchema = new com.valvatia.xml.schema.Schema(schemaString);
		} catch (Exception e) {
			// A result schema that does not parse is logged, and null is returned.
			LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, e);
		}

		return resultSchema;
	}

	// ******************************************************************************

	@Override
	public Class<IMergeTransform> getLJOInterface() {

		return IMergeTransform.class;
	}

	@Override
	protected TransformBaseBuilder.Inputs initInputs() {

		// Inputs built here are never from the coordinator.
		return (new MergeInputs(builderInputs, false));
	}

	@Override
	protected boolean checkInputs() {
		boolean result = super.checkInputs();
		MergeInputs mergeInputs = (MergeInputs) inputs;

		if ("DataService".equals(mergeInputs.mergeDataType)) {

			if (mergeInputs.mergeDataServiceOperation == null) {

				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages
					.getString("TransformMergeBuilder.5"));
				result = false;

			} else if (DataServiceUtils.getServiceOperation(webApp, mergeInputs.mergeDataServiceOperation) == null) {

				String message =
					StringUtil.printf(Messages.getString("TransformMergeBuilder.6"),
						mergeInputs.mergeDataServiceOperation);
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
				result = false;

			} else {
				// a service operation has been selected; get its result parameter
				ServiceParameter results =
					DataServiceUtils.getServiceParameter(webApp,
						mergeInputs.mergeDataServiceOperation, ServiceParameter.OUTPUT);
				if (results == null) {
					String message =
						StringUtil.printf(Messages.getString("TransformMergeBuilder.7"),
							mergeInputs.mergeDataServiceOperation);
					builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
					result = false;

				} else {
					// set the mergeSchemaPath since we know it is valid...
					mergeSchemaPath =
						TransformBaseBuilder
							.getVariableSchemaPath(webApp, results.getVariableName());
				}
			}

		} else {
			// Reference
			if (mergeInputs.mergeData == null) {

				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages
					.getString("TransformMergeBuilder.5"));
				result = false;

			} else {
				mergeSchemaPath = getSchemaPath(webApp, mergeInputs.mergeData);
			}
		}

		// Falls back to the MergeSchema input when no schema path could be found from the merge
		// data.
		if (mergeSchemaPath == null) {
			mergeSchemaPath = mergeInputs.mergeSchema;
		}

		// Key and action checks apply only when methods are generated. Action rows are checked
		// whatever mergeAction is.
		if (StringUtil.isEmpty(inputs.className)) {

			if ("SingleValue".equals(mergeInputs.joinOn)) {
				String sourceKey = builderInputs.getString("SourceJoinElement", null);
				if (StringUtil.isEmpty(sourceKey)) {
					builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages
						.getString("TransformMergeBuilder.2"));
					result = false;
				}

				String mergeKey = builderInputs.getString("MergeJoinElement", null);
				if (StringUtil.isEmpty(mergeKey)) {
					builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages
						.getString("TransformMergeBuilder.3"));
					result = false;
				}

			} else if (mergeInputs.joinSpec.getChildren().size() == 0) {

				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages
					.getString("TransformMergeBuilder.4"));
				result = false;
			}

			int rowNumber = 0;
			Iterator<IXml> iterator = mergeInputs.mergeActions.getChildren().iterator();
			while (iterator.hasNext()) {
				IXml action = iterator.next();
				// Row numbers in the messages count from 1.
				rowNumber++;
				String insertionLocation = StringUtil.normalize(action.getText("InsertionLocation"));
				if (insertionLocation == null) {

					String msg =
						StringUtil
							.printf(Messages.getString("TransformMergeBuilder.0"), String.valueOf(rowNumber));

					builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
					result = false;
				}

				String elementToInsert = StringUtil.normalize(action.getText("ElementToInsert"));
				if (elementToInsert == null) {

					String msg =
						StringUtil
							.printf(Messages.getString("TransformMergeBuilder.1"), String.valueOf(rowNumber));
					builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
					result = false;
				}
			}
		}

		return result;
	}

	public interface Constants extends TransformMerge.BuilderStaticValues {
	}
}
