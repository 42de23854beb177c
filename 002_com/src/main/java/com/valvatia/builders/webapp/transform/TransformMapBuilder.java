/*
 * Generates, at build time, the Java source of model methods that turn an input XML document into
 * a new document, following a list of mappings. Each mapping carries SourcePath, TargetPath and
 * CopyText, CopyAttributes and CopyChildren texts. It can also derive a result schema from the
 * source schema. doTransformBuilderCall drives the work: it resolves resultSchemaPath first, then
 * either emits three chained methods (copyNode, mapNode, map) or adds a LJO variable whose map
 * method is used instead, and finally wraps that call in invokeBase and invoke methods. The
 * inherited fields inputs, webApp, resultSchemaPath and sourceSchemaPath are the state these steps
 * share.
 */
package com.valvatia.builders.webapp.transform;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.builders.webapp.methods.TransformDataRetrieverWrapper;
import com.valvatia.builders.webapp.transform.api.TransformMap;
import com.valvatia.builderutilities.CodeFormatter;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.util.CollectionMap;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.structures.MethodImpl;
import com.valvatia.xml.schema.AttributePathData;
import com.valvatia.xml.schema.ElementPathData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Builder that fills in the inherited transform hooks (initInputs, checkInputs,
 * doTransformBuilderCall, getLJOInterface) for path-to-path XML mapping.
 */
public class TransformMapBuilder extends SchemaModifyingTransformBuilder {

    /**
     * Adds the mappings XML to the inherited schema-modifying inputs; isFromCoordinator is passed
     * through to the superclass and is read later by the static generate methods.
     */
    public static class MapInputs extends SchemaModifyingInputs {
        public IXml mappings;


        public MapInputs(BuilderInputs builderInputs, boolean isFromCoordinator) {
            super(builderInputs, isFromCoordinator);

            // An empty top element is passed as the default for the Mappings input; every reader
            // of mappings walks its children and treats each child as one mapping.
            this.mappings = builderInputs.getXml("Mappings", XmlUtil.create("top"));
        }


        /**
         * Supplies UseExisting as this builder's default result schema mode; generateResultSchema
         * compares resultSchemaMode against Generate and UseExisting.
         */
        @Override
        protected String getDefaultResultSchemaMode() {
            return "UseExisting";
        }
    }

    /**
     * The order of steps matters: resultSchemaPath must be settled before generateMapMethod and
     * generateInvokeBaseMethod, which write it into their output. Methods are generated from the
     * innermost outward so that each can embed the actual name of the method it calls.
     */
    @Override
    protected void doTransformBuilderCall() {
		MapInputs mapInputs = (MapInputs) inputs;

        // In Inputs mode generateResultSchema is skipped, so resultSchemaPath keeps whatever value
        // it already had.
        if (!"Inputs".equals(inputs.transformMode)) {
            generateResultSchema();
        }

        String mapMethodName = null;
        // With no class name, the mapping is implemented inside the model. copyNode comes first
        // because mapNode's body calls it by name, and mapNode comes before map for the same
        // reason; the names are always read back with getName() rather than assumed.
        if (StringUtil.isEmpty(inputs.className)) {
            Method copyNodeMethod = generateCopyNodeMethod(webApp, mapInputs);
            Method mapNodeMethod = generateMapNodeMethod(webApp,
                                                         mapInputs,
                                                         copyNodeMethod.getName());
            Method mapMethod = generateMapMethod(webApp,
                                                 mapInputs,
                                                 mapNodeMethod.getName(),
                                                 resultSchemaPath);

            mapMethodName = mapMethod.getName();
        }
        else {
            // With a class name, a LJO variable of that class is added and the call text becomes
            // "<variable>.map". This matches the IMapTransform contract that getLJOInterface
            // reports.
            Variable variable = addUniqueLJO(webApp, inputs.name + "_LJO", inputs.className);
            mapMethodName = variable.getName() + ".map";
        }

        // invokeBase wraps whichever map call was chosen, and the inherited generateInvokeMethod
        // then calls invokeBase by its assigned name.
        Method invokeBaseMethod = generateInvokeBaseMethod(mapInputs, mapMethodName);
        generateInvokeMethod(invokeBaseMethod.getName());
    }


    /**
     * Chooses resultSchemaPath from three cases. Generate builds a new schema, but only when no
     * class name is set. UseExisting takes the resultSchema input. Anything else, including
     * Generate together with a class name, leaves the path null, which later disables fitToSchema.
     */
    private void generateResultSchema() {
        MapInputs mapInputs = (MapInputs) inputs;
        if ("Generate".equals(mapInputs.resultSchemaMode)
        && (StringUtil.isEmpty(mapInputs.className))) {
            // The namespace is derived from the model name and this builder call's name.
            String targetNamespace = getTargetNamespace(webApp.getModelName(), inputs.name, "");
            String schemaString = createResultSchemaString(webApp, targetNamespace, sourceSchemaPath, mapInputs.mappings);

            // The generated schema text is registered under a unique name based on inputs.name +
            // "_resultSchema".
            Schema schema = addUniqueSchema(webApp, inputs.name + "_resultSchema", schemaString);

            // use the top level target element as the root of the resultSchemaPath
            IXml targetPathRoot = TransformMapBuilder.buildTargetPathTree(mapInputs.mappings);
            // Example: mappings targeting "Orders/Order/@id" and "Orders/Total" give a tree whose
            // first child is Orders, so the path becomes "<schema name>/Orders". If no mapping has
            // a TargetPath, resultSchemaPath is not assigned here.
            if (targetPathRoot.getChildren().size() > 0) {
                String topLevelElementPath = targetPathRoot.getFirstChildElement().getName();
                resultSchemaPath = schema.getName() + "/" + topLevelElementPath;
            }
        }
        else if ("UseExisting".equals(mapInputs.resultSchemaMode)) {
            resultSchemaPath = mapInputs.resultSchema;
        }
        else {
            resultSchemaPath = null;
        }
    }


    /**
     * Emits a hidden method that takes sourceData and returns the mapped result. Both the argument
     * and the return type are the data retriever class when isDataRetriever() is true, and IXml
     * otherwise. The method body is built as source text line by line.
     */
    protected Method generateInvokeBaseMethod(MapInputs inputs, String mapMethodName) {
        boolean isDataRetriever = isDataRetriever();

        // resultSchemaPath, possibly null, is attached to the new method along with its return
        // type.
        Method invokeBaseMethod = addUniqueMethod(webApp, inputs.name + "_invokeBase", (isDataRetriever) ? DATA_RETRIEVER_CLASS_SHORT : IXML_CLASS_SHORT, resultSchemaPath);
        invokeBaseMethod.setVisibility(WebAppObject.NEVER_VISIBLE);
        invokeBaseMethod.addArgument("sourceData", (isDataRetriever) ? DATA_RETRIEVER_CLASS_SHORT : IXML_CLASS_SHORT);
		CodeFormatter code = new CodeFormatter();
        code.addLine("{");

		if (isDataRetriever) {
            // The wrapper receives the map method name, plus resultSchemaPath only when a path
            // exists and fitToSchema is set. In this branch the map method is named as a string
            // literal, not called directly.
            if ((resultSchemaPath != null) && inputs.fitToSchema) {
                code.addLine("return new TransformDataRetrieverWrapper(webAppAccess, sourceData, \"" + mapMethodName + "\", \"" + resultSchemaPath + "\");");
            }
            else {
                code.addLine("return new TransformDataRetrieverWrapper(webAppAccess, sourceData, \"" + mapMethodName + "\");");
            }
		}
		else {
    		// In the IXml branch the map method is called directly and its result cast to IXml;
    		// getMethodCallString builds the call text from the name and argument.
    		code.addLine("IXml result = (IXml)" + getMethodCallString(mapMethodName, "sourceData") + ";");
			if ((resultSchemaPath != null) && inputs.fitToSchema) {
				// Fitting reassigns result only when a result schema path is known and fitToSchema
				// is enabled; the same condition guards the SchemaMatcher import below.
				code.addLine("result = SchemaMatcher.fitToSchema(webAppAccess, \"" + resultSchemaPath + "\", result);");
			}
			code.addLine("return result;");
		}

        code.addLine("}");

		invokeBaseMethod.setBody(code.toString());
		// Imports follow the emitted code exactly. The wrapper branch needs the data retriever and
		// wrapper classes, and the other branch needs SchemaMatcher only when the fit line was
		// written.
		if (isDataRetriever) {
			invokeBaseMethod.addImport(DATA_RETRIEVER_CLASS);
			invokeBaseMethod.addImport(TransformDataRetrieverWrapper.class.getName());
		}
		else if ((resultSchemaPath != null) && inputs.fitToSchema) {
			invokeBaseMethod.addImport(SchemaMatcher.class.getName());
		}

		return invokeBaseMethod;
    }


    /**
     * Builds the entry method of the generated mapping code. When isFromCoordinator is set, a bare
     * MethodImpl named map is returned without being added to webApp or hidden here. Otherwise a
     * uniquely named, never-visible method is added to webApp. Each mapping's values are baked
     * into the generated body as string and boolean literals.
     */
    public static Method generateMapMethod(WebApp webApp,
                                           MapInputs inputs,
                                           String mapNodeMethodName,
                                           String resultSchemaPath) {
		Method mapMethod = null;
		if (inputs.isFromCoordinator) {
			mapMethod = new MethodImpl("map");
			mapMethod.setReturnType(IXML_CLASS_SHORT);
		}
		else {
			mapMethod = addUniqueMethod(webApp, inputs.name + "_map", IXML_CLASS_SHORT, resultSchemaPath);
			mapMethod.setVisibility(WebAppObject.NEVER_VISIBLE);
		}
        mapMethod.addArgument("sourceData", IXML_CLASS_SHORT);

		CodeFormatter code = new CodeFormatter();
        code.addLine("{");

        code.addLine("// create a CollectionMap to hold the mappings");
        // In the generated code the CollectionMap holds a list of mappings per key, so several
        // mappings on the same source element are all kept.
        code.addLine("CollectionMap<String, TransformMapBuilder.Mapping> mappings = new CollectionMap<String, TransformMapBuilder.Mapping>(ArrayList.class);");

		// This loop runs at build time and writes one mappings.put line for each usable mapping.
		Iterator<IXml> iterator = inputs.mappings.getChildren().iterator();
		while (iterator.hasNext()) {
			IXml mapping = iterator.next();
			String sourcePath = mapping.getText("SourcePath");
			String targetPath = mapping.getText("TargetPath");

			// ignore if we don't have both a source and target path
			if ((sourcePath != null) && (targetPath != null)) {
				// Boolean.valueOf yields true only for the text "true" in any case; a missing or
				// other value gives false.
				boolean copyText = Boolean.valueOf(mapping.getText("CopyText")).booleanValue();
				boolean copyAttributes = Boolean.valueOf(mapping.getText("CopyAttributes")).booleanValue();
				boolean copyChildren = Boolean.valueOf(mapping.getText("CopyChildren")).booleanValue();

                // The key drops any attribute step, so "Orders/Order/@id" is keyed under
                // "Orders/Order". Attribute and element mappings on one element therefore share a
                // key and are both handled when mapNode reaches that element.
                code.addLine("mappings.put(\"" + StringUtil.substringBefore(sourcePath, "/@") + "\", new TransformMapBuilder.Mapping(\"" + sourcePath + "\", \"" + targetPath + "\", " + copyText + ", " + copyAttributes + ", " + copyChildren + "));");
			}
		}

        code.addLine("");
        code.addLine("// build a XML tree to contain the tree of nodes to be processed for the source and target mappings");
        // The root name is "root" plus the hex clock time. Only the root's children are read
        // afterwards, so its name never appears in any path.
        String uniqueSuffix = Long.toHexString(System.currentTimeMillis());
        code.addLine("IXml sourcePathRoot = XmlUtil.create(\"root" + uniqueSuffix + "\");");
        code.addLine("IXml targetPathRoot = XmlUtil.create(\"root" + uniqueSuffix + "\");");
        // The generated loop grows sourcePathRoot from every source key and targetPathRoot from
        // every target element path, with attribute steps removed in the same way as the keys.
        code.addLine("Iterator<String> iterator = mappings.keySet().iterator();");
        code.addLine("while (iterator.hasNext()) {");

        code.addLine("String sourcePath = iterator.next();");
        code.addLine("sourcePathRoot.createPath(sourcePath);");
        code.addLine("Iterator<TransformMapBuilder.Mapping> mappingIterator = mappings.get(sourcePath).iterator();");
        code.addLine("while (mappingIterator.hasNext()) {");
        code.addLine("TransformMapBuilder.Mapping mapping = mappingIterator.next();");
        code.addLine("String targetElementPath = StringUtil.substringBefore(mapping.targetPath, \"/@\");");
        code.addLine("targetPathRoot.createPath(targetElementPath);");
        code.addLine("}");
        code.addLine("}");
        code.addLine("");
        code.addLine("// create a new map to obtain the result data from");
        // targetNodeMap maps target element paths to the result nodes already created; mapNode
        // puts new top-level nodes into this shared map.
        code.addLine("Map<String, IXml> targetNodeMap = new HashMap<String, IXml>();");
        code.addLine("// begin the recursion in the mapNode method to build the result");
		// Passing null as sourcePath tells mapNode that this is the top-level call.
		code.addLine(mapNodeMethodName + "(webAppAccess, mappings, sourcePathRoot, null, sourceData, targetNodeMap);");
        code.addLine("// retrieve the top level result element from the targetNodeMap");
		// The result is the node stored under the first top-level target name; checkInputs reports
		// an error unless there is exactly one such name.
		code.addLine("IXml result = targetNodeMap.get(targetPathRoot.getFirstChildElement().getName());");
		code.addLine("return result;");
        code.addLine("}");

		mapMethod.setBody(code.toString());
		mapMethod.addImport(CollectionMap.class.getName());
		mapMethod.addImport(ArrayList.class.getName());
		mapMethod.addImport(TransformMapBuilder.class.getName());
		mapMethod.addImport(XmlUtil.class.getName());
		mapMethod.addImport(Iterator.class.getName());
		mapMethod.addImport(Map.class.getName());
		mapMethod.addImport(HashMap.class.getName());

		return mapMethod;
	}


    /**
     * Builds the recursive worker that walks the source path tree and the source data together,
     * creating target nodes as mappings are met. Like the map method, it is either a bare
     * MethodImpl for the coordinator or a unique, hidden model method.
     */
    public static Method generateMapNodeMethod(WebApp webApp, MapInputs inputs, String copyNodeMethodName) {
		Method mapNodeMethod = null;
		if (inputs.isFromCoordinator) {
			mapNodeMethod = new MethodImpl("mapNode");
			mapNodeMethod.setReturnType("void");
		}
		else {
			mapNodeMethod = addUniqueMethod(webApp, inputs.name + "_mapNode", "void", null);
			mapNodeMethod.setVisibility(WebAppObject.NEVER_VISIBLE);
		}
        // The generated CollectionMap type argument names TransformMapBuilder.Mapping, which is
        // why that class is imported below.
        mapNodeMethod.addArgument("mappings", "CollectionMap<String, TransformMapBuilder.Mapping>");
        mapNodeMethod.addArgument("sourcePathNode", IXML_CLASS_SHORT);
        mapNodeMethod.addArgument("sourcePath", "String");
        mapNodeMethod.addArgument("sourceNode", IXML_CLASS_SHORT);
        mapNodeMethod.addArgument("targetNodeMap", "Map<String, IXml>");

		CodeFormatter code = new CodeFormatter();
        code.addLine("{");
        code.addLine("// iterate over each child of sourcePathNode");
        // Each child of the path tree is one element step to match against the data under
        // sourceNode.
        code.addLine("Iterator<IXml> sourcePathNodeIterator = sourcePathNode.getChildren().iterator();");
        code.addLine("while (sourcePathNodeIterator.hasNext()) {");
        code.addLine("IXml childSourcePathNode = sourcePathNodeIterator.next();");
        code.addLine("String childSourcePath;");
        code.addLine("Iterator<IXml> sourceNodeIterator;");
        code.addLine("// check if sourcePath is null, indicating an initial call to this method");
        // At top level the path starts as the bare child name and elements are found by that name
        // alone. Deeper down, the search path is the current node's local name plus the child
        // name. For example, at sourcePath "Orders" with child Order, childSourcePath becomes
        // "Orders/Order" and elements are found with "Orders/Order" from sourceNode.
        code.addLine("if (sourcePath == null) {");
        code.addLine("// construct the initial childSourcePath from the node to process");
        code.addLine("childSourcePath = childSourcePathNode.getName();");
        code.addLine("// find all elements starting at sourceNode with the name of the node being processed");
        code.addLine("sourceNodeIterator = XmlUtil.findElements(sourceNode, childSourcePathNode.getName()).iterator();");
        code.addLine("} else {");
        code.addLine("// construct the childSourcePath from the current sourcePath by appending the node being processed");
        code.addLine("childSourcePath = sourcePath + '/' + childSourcePathNode.getName();");
        code.addLine("// find all elements starting at sourceNode with the name of the node being processed");
        code.addLine("sourceNodeIterator = XmlUtil.findElements(sourceNode, sourceNode.getLocalName() + '/' + childSourcePathNode.getName()).iterator();");
        code.addLine("}");
        code.addLine("// iterate over each matching node in the source data");
        code.addLine("while (sourceNodeIterator.hasNext()) {");
        code.addLine("IXml childSourceNode = sourceNodeIterator.next();");
        code.addLine("");
        code.addLine("// copy the reference to targetNodeMap into newTargetNodeMap");
        // newTargetNodeMap is copied only when this path has mappings, so each matched source
        // node, such as each of two Order elements, gets its own targets for its subtree. New
        // top-level nodes are still written to the shared targetNodeMap so that map can find the
        // root.
        code.addLine("Map<String, IXml> newTargetNodeMap = targetNodeMap;");
        code.addLine("// get the collection of mappings for the current source node");
        code.addLine("Collection<TransformMapBuilder.Mapping> pathMappings = mappings.get(childSourcePath);");
        code.addLine("if (pathMappings != null) {");
        code.addLine("// make a clone of targetNodeMap and store it in newTargetNodeMap so that each source node processed will have its own copy of targetNodeMap");
        code.addLine("newTargetNodeMap = new HashMap<String, IXml>(targetNodeMap);");
        code.addLine("// iterate over each mapping for the current source node");
        code.addLine("Iterator<TransformMapBuilder.Mapping> mappingIterator = pathMappings.iterator();");
        code.addLine("while (mappingIterator.hasNext()) {");
        code.addLine("TransformMapBuilder.Mapping mapping = mappingIterator.next();");
        code.addLine("");
        code.addLine("// get the target path for this mapping");
        code.addLine("String targetPath = mapping.targetPath;");
        code.addLine("// try to find an existing target node for this mapping");
        // The lookup starts at the full target path and drops the last step until a match is found
        // or no '/' is left. For example, "Orders/Order/Total" tries that path, then
        // "Orders/Order", then "Orders". An "@id" step is stripped the same way.
        code.addLine("IXml targetNode = newTargetNodeMap.get(targetPath);");
        code.addLine("// walk up the targetPath checking the newTargetNodeMap for each node in the target mapping");
        code.addLine("while ((targetNode == null) && (targetPath.indexOf('/') != -1)) {");
        code.addLine("targetPath = StringUtil.substringBeforeLast(targetPath, '/');");
        code.addLine("targetNode = newTargetNodeMap.get(targetPath);");
        code.addLine("}");
        code.addLine("");
        code.addLine("// check if a targetNode was found");
        // When nothing matched, targetPath is now a single step, the top-level name, and that node
        // becomes a result root.
        code.addLine("if (targetNode == null) {");
        code.addLine("// a targetNode was not found, create it now, this will be the root node for the result");
        code.addLine("targetNode = XmlUtil.create(targetPath);");
        code.addLine("// put the targetNode into the newTargetNodeMap");
        code.addLine("newTargetNodeMap.put(targetPath, targetNode);");
        code.addLine("// also put the targetNode into the targetNodeMap since newTargetNodeMap is a clone");
        code.addLine("targetNodeMap.put(targetPath, targetNode);");
        code.addLine("}");
        code.addLine("");
        code.addLine("IXml childTargetNode = targetNode;");
        code.addLine("// determine the additional path that needs to be added for this mapping");
        // Example: with "Orders" found and mapping.targetPath "Orders/Order/Total", addPath is
        // "/Order/Total". The segments Order and Total are created as new children and registered
        // under "Orders/Order" and "Orders/Order/Total". Segments starting with '@' create no
        // element.
        code.addLine("String addPath = StringUtil.substringAfter(mapping.targetPath, targetPath);");
        code.addLine("String[] segs = StringUtil.tokenize(addPath, \"/\", false);");
        code.addLine("// loop through each segment in the additional path to be added");
        code.addLine("for (int i = 0; i < segs.length; i++) {");
        code.addLine("if (segs[i].charAt(0) != '@') {");
        code.addLine("// add the new target node");
        code.addLine("childTargetNode = childTargetNode.addChildElement(segs[i]);");
        code.addLine("// expand the targetPath with the new node");
        code.addLine("targetPath += '/' + segs[i];");
        code.addLine("// put the new target node into the newTargetNodeMap");
        code.addLine("newTargetNodeMap.put(targetPath, childTargetNode);");
        code.addLine("}");
        code.addLine("}");
        code.addLine("");
        // A '@' anywhere in either path selects value copying. The value is the named source
        // attribute or the source text, and it is written to the named target attribute or the
        // target text. The copy flags are ignored in this branch.
        code.addLine("boolean isSourceAttr = (mapping.sourcePath.indexOf('@') != -1);");
        code.addLine("boolean isTargetAttr = (mapping.targetPath.indexOf('@') != -1);");
        code.addLine("if (isSourceAttr || isTargetAttr) {");
        code.addLine("String value = isSourceAttr ? childSourceNode.getAttribute(StringUtil.substringAfter(mapping.sourcePath, '@')) : childSourceNode.getText();");
        code.addLine("if (isTargetAttr) {");
        code.addLine("childTargetNode.setAttribute(StringUtil.substringAfter(mapping.targetPath, '@'), value);");
        code.addLine("} else {");
        code.addLine("childTargetNode.setText(value);");
        code.addLine("}");
        code.addLine("} else {");
        code.addLine("// copy any text, attributes or children as specified in the mapping");
		// For element-to-element mappings, the mapping's three flags decide what copyNode
		// transfers.
		code.addLine(copyNodeMethodName + "(webAppAccess, childSourceNode, childTargetNode, mapping.copyText, mapping.copyAttributes, mapping.copyChildren);");
        code.addLine("}");
        code.addLine("}");
        code.addLine("}");
        code.addLine("");
        code.addLine("// recursively invoke the mapNode method");
		// Recursion runs for every matched source node, even one with no mappings, and passes
		// newTargetNodeMap. Descendants can therefore attach under targets created for this node.
		code.addLine(mapNodeMethod.getName() + "(webAppAccess, mappings, childSourcePathNode, childSourcePath, childSourceNode, newTargetNodeMap);");
		code.addLine("}");
		code.addLine("}");
		code.addLine("}");

		mapNodeMethod.setBody(code.toString());
		mapNodeMethod.addImport(CollectionMap.class.getName());
		mapNodeMethod.addImport(Map.class.getName());
		mapNodeMethod.addImport(Iterator.class.getName());
		mapNodeMethod.addImport(XmlUtil.class.getName());
		mapNodeMethod.addImport(Collection.class.getName());
		mapNodeMethod.addImport(HashMap.class.getName());
		mapNodeMethod.addImport(TransformMapBuilder.class.getName());
		mapNodeMethod.addImport(StringUtil.class.getName());

        return mapNodeMethod;
	}


    /**
     * Builds the helper that copies text, attributes and child elements from one node to another.
     * The three flags act independently, in that order. It is created as a bare MethodImpl or a
     * unique hidden method, in the same way as the other two.
     */
    public static Method generateCopyNodeMethod(WebApp webApp, MapInputs inputs) {
		Method copyNodeMethod = null;
		if (inputs.isFromCoordinator) {
			copyNodeMethod = new MethodImpl("copyNode");
			copyNodeMethod.setReturnType("void");
		}
		else {
			copyNodeMethod = addUniqueMethod(webApp, inputs.name + "_copyNode", "void", null);
			copyNodeMethod.setVisibility(WebAppObject.NEVER_VISIBLE);
		}
        copyNodeMethod.addArgument("sourceNode", IXML_CLASS_SHORT);
        copyNodeMethod.addArgument("targetNode", IXML_CLASS_SHORT);
        copyNodeMethod.addArgument("copyText", "boolean");
        copyNodeMethod.addArgument("copyAttributes", "boolean");
        copyNodeMethod.addArgument("copyChildren", "boolean");

		CodeFormatter code = new CodeFormatter();
        code.addLine("{");

        code.addLine("if (copyText) {");
        code.addLine("// copy the text from sourceNode to targetNode");
        code.addLine("targetNode.setText(sourceNode.getText());");
        code.addLine("}");
        code.addLine("");
        code.addLine("if (copyAttributes) {");
        code.addLine("// iterate through each attribute of the sourceNode");
        code.addLine("Map<String, String> attributes = sourceNode.getAttributes();");
        // getAttributes() may give null, and the generated code then copies no attributes.
        code.addLine("if (attributes != null) {");
        code.addLine("Iterator<String> attributeIterator = attributes.keySet().iterator();");
        code.addLine("while (attributeIterator.hasNext()) {");
        code.addLine("String attributeName = attributeIterator.next();");
        code.addLine("String attributeValue = attributes.get(attributeName);");
        code.addLine("// set the attribute in on the targetNode");
        code.addLine("targetNode.setAttribute(attributeName, attributeValue);");
        code.addLine("}");
        code.addLine("}");
        code.addLine("}");
        code.addLine("");
        code.addLine("if (copyChildren) {");
        code.addLine("// iterate through each child of sourceNode");
        code.addLine("Iterator<IXml> iterator = sourceNode.getChildren().iterator();");
        code.addLine("while (iterator.hasNext()) {");
        code.addLine("IXml child = iterator.next();");
        code.addLine("// clone the child element and add it to the targetNode");
        // Children are added as clones, so the target receives copies rather than the source's own
        // child nodes.
        code.addLine("targetNode.addChildElement(child.cloneElement());");
        code.addLine("}");
        code.addLine("}");
        code.addLine("}");

		copyNodeMethod.setBody(code.toString());
		copyNodeMethod.addImport(Map.class.getName());
		copyNodeMethod.addImport(Iterator.class.getName());

        return copyNodeMethod;
	}

	/**
	 * Walks the target path tree and the schema node tree in parallel and declares an element or
	 * attribute for each mapped target. currentTargetPath is null at the top level and otherwise
	 * holds the path of the last node that got its own schema node. Here the mappings are keyed by
	 * target element path.
	 */
	private static void buildSchema(SchemaNode currentSchemaNode,
                                    String currentTargetPath,
                                    IXml targetPathNode,
                                    com.valvatia.xml.schema.Schema sourceSchema,
                                    CollectionMap<String, Mapping> mappings) {
        Iterator<IXml> iterator = targetPathNode.getChildren().iterator();
        while (iterator.hasNext()) {
            IXml childTargetPathNode = iterator.next();
            String targetPath = childTargetPathNode.getLocalName();

            // compute full path of this node
            IXml temp = childTargetPathNode.getParentElement();
            while (temp.getParentElement() != null) {
                targetPath = temp.getLocalName() + "/" + targetPath;
                temp = temp.getParentElement();
            }

            SchemaNode childSchemaNode = null;
            String childTargetPath = null;
            Collection<Mapping> mappingCollection = mappings.get(targetPath);
            if (mappingCollection != null) {
                Iterator<Mapping> mappingIterator = mappingCollection.iterator();
                while (mappingIterator.hasNext()) {
                    Mapping mapping = mappingIterator.next();
                    SchemaNode schemaNode = currentSchemaNode;
                    // Unmapped nodes below the top level declare nothing, so their steps show up
                    // here as intermediate segments. With currentTargetPath "Orders" and
                    // targetPath "Orders/Order/Total", the segments are Order and Total. Order is
                    // then added as an optional repeating element, while Total, the last segment,
                    // is handled below. This happens only for the first mapping that creates
                    // childSchemaNode.
                    String intermediatePath = (currentTargetPath == null) ? targetPath : StringUtil.substringAfter(targetPath, currentTargetPath);
                    String[] intermediateSegments = StringUtil.tokenize(intermediatePath, "/", false);
                    for (int i = 0; (childSchemaNode == null) && (i < (intermediateSegments.length - 1)); i++) {
                        schemaNode = schemaNode.addElement(intermediateSegments[i], null, "0", "unbounded");
                    }

                    // Descendants measure their intermediate paths from this node.
                    childTargetPath = targetPath;
                    // Source details are looked up by element path, with any attribute step
                    // removed.
                    ElementPathData sourceElementPathData = sourceSchema.getElementPathData(StringUtil.substringBefore(mapping.sourcePath, "/@"));
                    boolean isSourceAttr = mapping.sourcePath.indexOf('@') != -1;
                    boolean isTargetAttr = mapping.targetPath.indexOf('@') != -1;
                    // Attribute source: the type comes from the source attribute's value type and
                    // falls back to string. It becomes an attribute on the target element, or the
                    // target element's simple type.
                    if (isSourceAttr) {
                        String sourceType = null;
                        if (sourceElementPathData != null) {
                            AttributePathData sourceAttributePathData = sourceElementPathData.getAttributePathData(StringUtil.substringAfter(mapping.sourcePath, "/@"));
                            if (sourceAttributePathData != null) {
                                sourceType = sourceAttributePathData.getValueType();
                            }
                        }
                        if (sourceType == null) {
                            sourceType = "string";
                        }
                        if (isTargetAttr) {
                            if (childSchemaNode == null) {
                                childSchemaNode = schemaNode.addElement(childTargetPathNode.getName());
                            }
                            ((SchemaElement)childSchemaNode).addAttribute(StringUtil.substringAfter(mapping.targetPath, "/@"), sourceType);
                        }
                        else {
                            if (childSchemaNode == null) {
                                childSchemaNode = schemaNode.addElement(childTargetPathNode.getName(), sourceType);
                            }
                        }
                    }
                    else if (isTargetAttr) {
                        String sourceType = null;
                        if (sourceElementPathData != null) {
                            sourceType = sourceElementPathData.getValueType();
                            if (sourceElementPathData.getValueType().equals("complex")) {
                                if (sourceElementPathData.hasChildElements()) {
                                    sourceType = "string";
                                }
                                else {
                                    sourceType = sourceElementPathData.getBaseTypeName();
                                }
                            }
                        }
                        if (sourceType == null) {
                            sourceType = "string";
                        }
                        if (childSchemaNode == null) {
                            childSchemaNode = schemaNode.addElement(childTargetPathNode.getName());
                        }
                        ((SchemaElement)childSchemaNode).addAttribute(StringUtil.substringAfter(mapping.targetPath, "/@"), sourceType);
                    }
                    else {
                        // Element to element: if an earlier mapping already created the element,
                        // nothing more is declared for it. Otherwise a target with children in the
                        // tree becomes a complex element. Occurrence bounds are taken from the
                        // source only below the top level, so the top-level element gets null
                        // bounds.
                        if (childSchemaNode != null) {
                            // the element was already declared by an earlier mapping on this target
                        }
                        else if (childTargetPathNode.getChildren().size() > 0) {
                            String minOccurs = null;
                            String maxOccurs = null;
                            if (sourceElementPathData != null) {
                                // try to reasonably determine min and max occurs
                                if (currentTargetPath != null) {
                                    minOccurs = getMinOccurs(sourceElementPathData);
                                    maxOccurs = getMaxOccurs(sourceElementPathData);
                                }
                            }
                            // complex type
                            childSchemaNode = schemaNode.addElement(childTargetPathNode.getName(), null, minOccurs, maxOccurs);
                        }
                        else {
                            // Leaf target: a complex source with children gives a complex element,
                            // a complex source without them gives its base type, and any other
                            // known source gives its value type. An unknown source gives string
                            // with 0..unbounded.
                            if (sourceElementPathData != null
                            && sourceElementPathData.getValueType().equals("complex")) {
                                if (sourceElementPathData.hasChildElements()) {
                                    // complex type
                                    childSchemaNode = schemaNode.addElement(childTargetPathNode.getName(), null, getMinOccurs(sourceElementPathData), getMaxOccurs(sourceElementPathData));
                                }
                                else {
                                    // simple type
                                    childSchemaNode = schemaNode.addElement(childTargetPathNode.getName(), sourceElementPathData.getBaseTypeName(), getMinOccurs(sourceElementPathData), getMaxOccurs(sourceElementPathData));
                                }
                            }
                            else {
                                if (sourceElementPathData != null) {
                                    // non-complex type
                                    childSchemaNode = schemaNode.addElement(childTargetPathNode.getName(), sourceElementPathData.getValueType(), getMinOccurs(sourceElementPathData), getMaxOccurs(sourceElementPathData));
                                }
                                else {
                                    // unknown type
                                    childSchemaNode = schemaNode.addElement(childTargetPathNode.getName(), "string", "0", "unbounded");
                                }
                            }
                        }

                        // copyAttributes declares every attribute of the source element on the new
                        // element.
                        if (mapping.copyAttributes && (sourceElementPathData != null)) {
                            Iterator<String> attributeIterator = sourceElementPathData.getAttributeXPathRefs().iterator();
                            while (attributeIterator.hasNext()) {
                                String attributeXPathRef = attributeIterator.next();
                                AttributePathData apd = sourceElementPathData.getAttributePathData(attributeXPathRef);
                                ((SchemaElement)childSchemaNode).addAttribute(apd.getName(), apd.getValueType());
                            }
                        }

                        // copyChildren copies each source child declaration beneath the new
                        // element, giving each call a fresh HashMap.
                        if (mapping.copyChildren && (sourceElementPathData != null)) {
                            Iterator<ElementPathData> i = sourceElementPathData.getChildElementPathDataList().iterator();
                            while (i.hasNext()) {
                                ElementPathData childElementPathData = i.next();
                                copySchema(new HashMap(), childElementPathData, childSchemaNode);
                            }
                        }
                    }
                }
            }
            else {
                // no mapping defined
                if (currentTargetPath == null) {
                    // An unmapped top-level node still needs an element to hold its subtree, so it
                    // gets one with no type.
                    childTargetPath = targetPath;
                    childSchemaNode = currentSchemaNode.addElement(childTargetPathNode.getName(), null);
                }
                else {
                    // Deeper unmapped nodes reuse the current node and path; their mapped
                    // descendants later create them as intermediate elements.
                    childTargetPath = currentTargetPath;
                    childSchemaNode = currentSchemaNode;
                }
            }

            // Recurses with whichever schema node and path this node settled on.
            buildSchema(childSchemaNode, childTargetPath, childTargetPathNode, sourceSchema, mappings);
        }
    }


    /**
     * Produces schema text with target prefix tns, qualified elements and unqualified attributes.
     * If the source schema cannot be found, the returned schema has only the root settings and
     * declares nothing.
     */
    private static String createResultSchemaString(WebApp webApp,
                                                          String namespace,
                                                          String sourceSchemaPath,
                                                          IXml mappings) {
        SchemaRoot schemaRoot = new SchemaRoot("tns", namespace);
        schemaRoot.setElementFormDefault(true);
        schemaRoot.setAttributeFormDefault(false);

        // look up the source schema
        com.valvatia.xml.schema.Schema sourceSchema = getSchema(webApp, sourceSchemaPath);

        if (sourceSchema != null) {
            CollectionMap<String, Mapping> mappingsMap = new CollectionMap<String, Mapping>(ArrayList.class);

            // build a XML tree to contain the tree of nodes to be processed for the target mappings
            String uniqueSuffix = Long.toHexString(System.currentTimeMillis());
            IXml targetPathRoot = XmlUtil.create("root" + uniqueSuffix);

            Iterator<IXml> iterator = mappings.getChildren().iterator();
            while (iterator.hasNext()) {
                IXml mapping = iterator.next();
                String sourcePath = mapping.getText("SourcePath");
                String targetPath = mapping.getText("TargetPath");

                // ignore if we don't have both a source and target path
                if ((sourcePath != null) && (targetPath != null)) {
                    boolean copyText = Boolean.valueOf(mapping.getText("CopyText")).booleanValue();
                    boolean copyAttributes = Boolean.valueOf(mapping.getText("CopyAttributes")).booleanValue();
                    boolean copyChildren = Boolean.valueOf(mapping.getText("CopyChildren")).booleanValue();

                    // Keyed by target element path, unlike the generated map method, which keys by
                    // source path. "Orders/Order/@id" becomes "Orders/Order".
                    String targetElementPath = StringUtil.substringBefore(targetPath, "/@");
                    targetPathRoot.createPath(targetElementPath);
                    mappingsMap.put(targetElementPath, new Mapping(sourcePath, targetPath, copyText, copyAttributes, copyChildren));
                }
            }

            buildSchema(schemaRoot, null, targetPathRoot, sourceSchema, mappingsMap);
        }

        return schemaRoot.toSchema();
    }


	/**
	 * Returns a tree built from each TargetPath with attribute steps removed; mappings without a
	 * TargetPath are skipped. The root's children are what generateResultSchema and checkInputs
	 * treat as top-level target elements.
	 */
	public static IXml buildTargetPathTree(IXml mappings) {
		IXml targetPathRoot = XmlUtil.create("root" + Long.toHexString(System.currentTimeMillis()));

		Iterator<IXml> iterator = mappings.getChildren().iterator();
		while (iterator.hasNext()) {
			IXml mapping = iterator.next();
			String targetPath = mapping.getText("TargetPath");

            if (targetPath != null) {
                targetPathRoot.createPath(StringUtil.substringBefore(targetPath, "/@"));
            }
		}

		return targetPathRoot;
	}


    /**
     * Parses the generated schema text. Any exception is logged at ERROR and null is returned, so
     * callers must handle null.
     */
    public static com.valvatia.xml.schema.Schema createResultSchema(WebApp webApp,
                                            String namespace,
                                            String sourceSchemaPath,
                                            IXml mappings) {
        String schemaString = createResultSchemaString(webApp, namespace, sourceSchemaPath, mappings);
        try {
            return new com.valvatia.xml.schema.Schema(schemaString);
        }
        catch (Exception e) {
            LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, e);
            return null;
        }
    }


	/**
	 * Inputs created here are never marked as coming from the coordinator, so the generate methods
	 * add unique, hidden methods to webApp.
	 */
	@Override
	protected TransformBaseBuilder.Inputs initInputs() {
		return new MapInputs(builderInputs, false);
    }

    /**
     * Reports the interface that a user-supplied class is expected to implement when a class name
     * is given.
     */
    @Override
    public Class<IMapTransform> getLJOInterface() {
        return IMapTransform.class;
    }


	/**
	 * Adds mapping checks to the inherited ones, and only when no class name is set. Zero
	 * top-level target elements is an error, and so are several, for example [Orders, Customers],
	 * whose names are listed in the message. Either case makes the result false.
	 */
	@Override
	protected boolean checkInputs() {
		boolean result = super.checkInputs();
		// only need to check mappings if we're not using a LJO
		if (StringUtil.isEmpty(inputs.className)) {
			MapInputs mapInputs = (MapInputs)inputs;
			// one and only one root element must be specified in the mappings
			IXml targetPathRoot = TransformMapBuilder.buildTargetPathTree(mapInputs.mappings);
			if (targetPathRoot.getChildren().size() == 0) {
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("TransformMapBuilder.0"));
				result = false;
			}
			else if (targetPathRoot.getChildren().size() > 1) {
                List<String> elements = new ArrayList<String>();
				Iterator<IXml> iterator = targetPathRoot.getChildren().iterator();
				while (iterator.hasNext()) {
					IXml element = iterator.next();
					elements.add(element.getName());
				}

                String message = StringUtil.printf(Messages.getString("TransformMapBuilder.1"), elements.toString());
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
				result = false;
			}
		}
		return result;
	}


	/**
	 * Plain holder for one mapping. It is public because generated code constructs
	 * TransformMapBuilder.Mapping and reads its fields, and buildSchema uses the same class at
	 * build time.
	 */
	public static class Mapping {
        public String sourcePath;
        public String targetPath;
        public boolean copyText;
        public boolean copyAttributes;
        public boolean copyChildren;

		public Mapping(String sourcePath, String targetPath, boolean copyText, boolean copyAttributes, boolean copyChildren) {
			this.sourcePath = sourcePath;
			this.targetPath = targetPath;
			this.copyText = copyText;
			this.copyAttributes = copyAttributes;
			this.copyChildren = copyChildren;
		}
	}

    /**
     * Contract for a LJO class named in the inputs; the generated invokeBase calls its map method
     * through the added variable.
     */
    public static interface IMapTransform {
        public IXml map(WebAppAccess webAppAccess, IXml sourceData);
    }

    /**
     * Adds no members of its own and only inherits the constants of
     * TransformMap.BuilderStaticValues.
     */
    public interface Constants extends TransformMap.BuilderStaticValues {
	}

}
