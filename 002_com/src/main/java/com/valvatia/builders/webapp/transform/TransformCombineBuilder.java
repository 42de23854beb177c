/*
 * Generates web-app code that merges the repeating elements of several XML sources into one new
 * list. doTransformBuilderCall settles the result schema path, then gets a combine method, either
 * written here or taken from a Linked Java Object (LJO) named by the className input. It wraps
 * that method in a hidden invokeBase method and hands the base method's name to
 * generateInvokeMethod. Both invoke-method generators emit code that collects the source variables
 * and their repeating-element paths into two parallel arrays. createResultSchemaString builds a
 * schema for the merged rows by pooling element data from every source schema. The
 * resultSchemaPath field is the shared state: generateResultSchema or checkInputs sets it, and
 * later steps read it.
 */
package com.valvatia.builders.webapp.transform;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.builders.webapp.service.ServiceBuilderUtil;
import com.valvatia.builders.webapp.transform.api.TransformCombine;
import com.valvatia.builderutilities.CodeFormatter;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.util.CollectionMap;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlTreeWalker;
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
import com.valvatia.xml.schema.AttributePathData;
import com.valvatia.xml.schema.ElementPathData;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Builder for transforms that accept multiple data service operations with an array of Lists and
 * returns a combined List.
 *
 */
public class TransformCombineBuilder extends SchemaModifyingTransformBuilder {

    /**
     * Order matters: resultSchemaPath must be settled before generateInvokeBaseMethod reads it,
     * and each generated method must exist before the next one is written to call it by name.
     */
    @Override
    protected void doTransformBuilderCall() {
        CombineInputs combineInputs = (CombineInputs)inputs;

        // In "Inputs" mode no schema is generated here; checkInputs sets the result schema path
        // from the target operation's input variable instead.
        if (!"Inputs".equals(inputs.transformMode)) {
            generateResultSchema();
        }

        // objective of this code is to create a method to actually perform the combine.
        // if a class name was specified in the inputs, then create a UDIO and use the combine
        // method in that class.
        // if no class name was specified in the inputs, then write a method to execute the combine,
        // and call that cached method from the call method.
        String combineMethodName = null;
        // With no class name, a combine method is generated into the web app. Its actual name
        // comes from getName, because addUniqueMethod may not use the requested "<name>_combine"
        // as is.
        if (StringUtil.isEmpty(inputs.className)) {
            Method combineMethod = generateCombineMethod(webApp, combineInputs, resultSchemaPath);
            combineMethodName = combineMethod.getName();
        } else {
            // The LJO variable is named "<name>_LJO" and holds an instance of the given class. The
            // string passed on as the combine method is the variable's name followed by
            // ".combine", matching ICombineTransform.combine.
            Variable variable = addUniqueLJO(webApp, inputs.name + "_LJO", inputs.className);
            combineMethodName = variable.getName() + ".combine";
        }

        // The base method calls the combine method and may fit its result to the schema; its name
        // is what the public invoke method calls.
        Method invokeBaseMethod = generateInvokeBaseMethod(combineInputs, combineMethodName);

        generateInvokeMethod(invokeBaseMethod.getName());
    }

    /**
     * Generate schema if necessary. resultSchemaPath is set based on the generated schema.
     */
    private void generateResultSchema() {
        CombineInputs combineInputs = (CombineInputs)inputs;

        // A schema is generated only when no class is named. With a class, the shape of combine's
        // result is unknown, so the else branch leaves the path null.
        if ("Generate".equals(combineInputs.resultSchemaMode) && StringUtil.isEmpty(combineInputs.className)) {
            String targetNamespace = getTargetNamespace(webApp.getModelName(), combineInputs.name, "");
            String schemaString = createResultSchemaString(webApp, targetNamespace, combineInputs);
            Schema schema = addUniqueSchema(webApp, combineInputs.name + "_resultSchema", schemaString);
            // The path joins the generated schema's name to the top element. For inputs named
            // "orders" with top element "Results", this would be "orders_resultSchema/Results" if
            // the requested name is unused.
            resultSchemaPath = schema.getName() + "/" + combineInputs.topLevelElement;
        } else if ("UseExisting".equals(combineInputs.resultSchemaMode)) {
            resultSchemaPath = combineInputs.resultSchema;
        } else {
            // if a class was specified for Generate, set "no schema" because we don't know what the class method returns
            resultSchemaPath = null;
        }
    }

    /**
     * Builds the public invoke method used when sources are named by reference: it reads each
     * source, calls the base method, stores the result in a "<name>_results" variable and returns
     * it.
     */
    protected Method generateInvokeMethodReference(String invokeBaseMethodName) {
        String resultSchemaPath = getResultSchemaPath();

        // create the results variable
        Variable resultsVariable = addUniqueVariable(webApp, inputs.name + "_results", "XMLData", resultSchemaPath);
        resultsVariable.setVisibility(WebAppObject.SOMETIMES_VISIBLE);
        // With no result schema, the results variable and method are untyped, so a warning is
        // added to the builder call.
        if (resultSchemaPath == null) {
            builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("TransformBaseBuilder.7"));
        }

        // create an operation to execute the transform
        Method invokeMethod = addUniqueMethod(webApp, inputs.name + "_invoke", IXML_CLASS_SHORT, resultSchemaPath);

        CodeFormatter code = new CodeFormatter();
        code.addLine("{");
        code.addLine("// get the source data");
        code.addLine("ArrayList<IXml> sourceList = new ArrayList<IXml>();");
        // paths collects Java array-literal text in the same order as the sourceList.add lines, so
        // index i of sources matches index i of paths. Sources with empty SourceData are left out
        // of both. Two sources with repeating elements "A/Row" and "B/Item" give "\"A/Row\",
        // \"B/Item\"".
        String paths = "";
        Iterator<IXml> iterator = ((CombineInputs)inputs).sources.getChildren().iterator();
        while (iterator.hasNext()) {
            IXml source = iterator.next();
            String reference = source.getText("SourceData");
            if (!StringUtil.isEmpty(reference)) {
                code.addLine("sourceList.add(" + webApp.generateIndirectReference(reference, "XMLData") + ");");
                String repeatingElement = source.getText("RepeatingElement");
                // A separator goes before every entry but the first, so the literal has no
                // trailing comma.
                if (paths.length() > 0)
                    paths += ", ";
                paths += "\"" + repeatingElement + "\"";
            }
        }
        code.addLine("IXml[] sources = sourceList.toArray(new IXml[sourceList.size()]);");
        code.addLine("String[] paths = new String[]{ " + paths + " };");
        code.addLine("// invoke the transform");
        code.addLine("IXml transformResults = " + invokeBaseMethodName + "(webAppAccess, sources, paths);");
        code.addLine("// set the results of the transform in the result variable");
        code.addLine("webAppAccess.getVariables().setXml(\"" + resultsVariable.getName() + "\", transformResults);");
        code.addLine("return transformResults;");
        code.addLine("}");
        invokeMethod.setBody(code.toString());
        // Registers the invoke method as a data service operation with no input variable and the
        // results variable as its output.
        addDataServiceOperation(invokeMethod, null, resultsVariable);

        return invokeMethod;
    }

    /**
     * Builds the invoke method for "Inputs" mode. The combined XML becomes the input variable of
     * the target operation, that operation's execution method is called, and the method returns
     * whatever the operation leaves in its result variable.
     */
    protected Method generateInvokeMethodInputs(String invokeBaseMethodName) {
        ServiceOperation targetOperation = DataServiceUtils.getServiceOperation(webApp, inputs.targetOperation);
        String targetInputVariableName = getDataServiceInputVariableName(inputs.targetOperation);
        String targetResultVariableName = getDataServiceResultVariableName(inputs.targetOperation);

        // get the schema path and create variables for the operation parameters
        Variable resultsVariable = null;
        String resultSchemaPath = null;
        Variable targetResultVariable = null;
        // The results variable copies the target result variable's type, schema and persist flag.
        // For "Object" variables it is an LJO of the same class; if the target has no result
        // variable, none is made.
        if (targetResultVariableName != null) {
            targetResultVariable = webApp.getVariable(targetResultVariableName);
            if (targetResultVariable != null) {
                resultSchemaPath = getVariableSchemaPath(webApp, targetResultVariableName);
                if ("Object".equals(targetResultVariable.getType())) {
                    resultsVariable = addUniqueLJO(webApp, inputs.name + "_results", targetResultVariable.getObjectClassName(), resultSchemaPath);
                } else {
                    resultsVariable = addUniqueVariable(webApp, inputs.name + "_results", targetResultVariable.getType(), resultSchemaPath);
                }
                resultsVariable.setVisibility(WebAppObject.SOMETIMES_VISIBLE);
                resultsVariable.setPersistFlag(targetResultVariable.getPersistFlag());
            }
        }

        // create an operation to execute the transform
        Method invokeMethod = null;
        // args fills the {0} placeholders when the body goes through MessageFormat. It holds the
        // Java return type, or stays empty for a void method that has no placeholders.
        String[] args = new String[0];
        if (targetResultVariable != null) {
        	String returnType = null;
        	// For an "Object" result the object's class name is the return type, with "Object"
        	// when none is set; other variable types are mapped to Java types by
        	// ServiceBuilderUtil.
        	if ("Object".equals(targetResultVariable.getType())) {
        		returnType = targetResultVariable.getObjectClassName();
        		if (returnType == null)
        			returnType = "Object";
        	} else {
        		returnType = ServiceBuilderUtil.getJavaTypeForVarType(targetResultVariable.getType());
        	}
            invokeMethod = addUniqueMethod(webApp, inputs.name + "_invoke", returnType, resultSchemaPath);
            args = new String[]{returnType};
        } else {
            invokeMethod = addUniqueMethod(webApp, inputs.name + "_invoke", "void", null);
        }

        CodeFormatter code = new CodeFormatter();
        // Literal braces are quoted as '{' and '}' because the whole body is passed through
        // MessageFormat, where an unquoted brace starts a format element.
        code.addLine("'{'");
        code.addLine("// get the source data");
        code.addLine("ArrayList<IXml> sourceList = new ArrayList<IXml>();");
        String paths = "";
        Iterator<IXml> iterator = ((CombineInputs)inputs).sources.getChildren().iterator();
        while (iterator.hasNext()) {
            IXml source = iterator.next();
            String reference = source.getText("SourceData");
            if (!StringUtil.isEmpty(reference)) {
                code.addLine("sourceList.add(" + webApp.generateIndirectReference(reference, "XMLData") + ");");
                String repeatingElement = source.getText("RepeatingElement");
                if (paths.length() > 0)
                    paths += ", ";
                paths += "\"" + repeatingElement + "\"";
            }
        }
        code.addLine("IXml[] sources = sourceList.toArray(new IXml[sourceList.size()]);");
        // The array literal's braces are quoted for MessageFormat; the paths text between them is
        // inserted unquoted.
        code.addLine("String[] paths = new String[]'{' " + paths + " '}';");
        code.addLine("// invoke the transform");
        code.addLine("IXml transformResults = " + invokeBaseMethodName + "(webAppAccess, sources, paths);");
        code.addLine("// set the results of the transform in the input variable for the wrapped service operation");
        code.addLine("webAppAccess.getVariables().setXml(\"" + targetInputVariableName + "\", transformResults);");
        code.addLine("// invoke the wrapped service operation");
        // Calls the wrapped operation after its input variable is set, so the operation runs on
        // the combined data.
        code.addLine(getMethodCallString(targetOperation.getExecutionMethodName(), null) + ";");
        // The result lines exist only when a results variable was made. With a return type of
        // "IXml", the placeholder line becomes "IXml targetOperationResults = (IXml)...".
        if (resultsVariable != null) {
            code.addLine("// get the results from the wrapped service operation");
            code.addLine("{0} targetOperationResults = ({0})webAppAccess.getVariables().getObject(\"" + targetResultVariableName + "\");");
            code.addLine("// set the results of the wrapped service operation in the result variable");
            code.addLine("webAppAccess.getVariables().setObject(\"" + resultsVariable.getName() + "\", targetOperationResults);");
            code.addLine("return targetOperationResults;");
        }
        code.addLine("'}'");
        invokeMethod.setBody(MessageFormat.format(code.toString(), (Object[])args));
        // resultsVariable may be null here when the target operation has no result variable.
        addDataServiceOperation(invokeMethod, null, resultsVariable);

        // make the new operation stateful if the target is stateful
        serviceOperation.setStateful(targetOperation.isStateful());

        // if we apply to a PagedDataResource, make us one too.
        if (Boolean.TRUE.equals(targetOperation.getProperty("PagedDataResource")))
            serviceOperation.putProperty("PagedDataResource", Boolean.TRUE);

        // The operation is returned after it is made stateful like the target and, if the target
        // is a PagedDataResource, marked as one too.
        return invokeMethod;
    }

    /*
     * This code generates a method to invoke the combiner method and coerce the results to a given schema path.
     */
    protected Method generateInvokeBaseMethod(CombineInputs inputs, String combineMethodName) {
        // create the method
        Method invokeBaseMethod = addUniqueMethod(webApp, inputs.name + "_invokeBase", IXML_CLASS_SHORT, resultSchemaPath);
        // The base method stays hidden; only the invoke method is meant to be visible.
        invokeBaseMethod.setVisibility(WebAppObject.NEVER_VISIBLE);
        // The sources and paths arguments match the two arrays the invoke methods build and pass
        // on to the combine method.
        invokeBaseMethod.addArgument("sources", IXML_CLASS_SHORT + "[]");
        invokeBaseMethod.addArgument("paths", "String[]");

        // start writing the method
        CodeFormatter code = new CodeFormatter();
        code.addLine("{");
        // The cast to IXml covers the LJO case, whose combine call is written through
        // getMethodCallString like a generated method.
        code.addLine("IXml result = (IXml)" + getMethodCallString(combineMethodName, "sources, paths") + ";");
        // Fitting runs only when a schema path is known and fitToSchema is set, since
        // SchemaMatcher needs a target path.
        if (resultSchemaPath != null && inputs.fitToSchema) {
            // coerce the results to a given schema path
            code.addLine("result = SchemaMatcher.fitToSchema(webAppAccess, \"" + resultSchemaPath + "\", result);");
        }
        code.addLine("return result;");
        code.addLine("}");

        // set the method body
        invokeBaseMethod.setBody(code.toString());

        // any other method housekeeping
        if (resultSchemaPath != null && inputs.fitToSchema) {
            // The import is added under the same condition as the fitToSchema call, so the
            // generated code compiles only with what it uses.
            invokeBaseMethod.addImport(SchemaMatcher.class.getName());
        }

        return invokeBaseMethod;
    }

    /**
     * Writes the combine method. In coordinator mode it is a standalone MethodImpl named "combine"
     * that is not added to the web app; otherwise it is a hidden, uniquely named web-app method.
     * The generated body scans sources[i] at paths[i] and appends a renamed clone of each match
     * under a new top element. Two sources with 3 and 2 matches give 5 children, in source order.
     */
    public static Method generateCombineMethod(WebApp webApp, CombineInputs inputs, String resultSchemaPath) {
        Method combineMethod = null;
        if (inputs.isFromCoordinator) {
            combineMethod = new MethodImpl("combine");
            combineMethod.setReturnType(IXML_CLASS_SHORT);
        } else {
            combineMethod = addUniqueMethod(webApp, inputs.name + "_combine", IXML_CLASS_SHORT, resultSchemaPath);
            combineMethod.setVisibility(WebAppObject.NEVER_VISIBLE);
        }
        combineMethod.addArgument("sources", IXML_CLASS_SHORT + "[]");
        combineMethod.addArgument("paths", "String[]");

        CodeFormatter code = new CodeFormatter();
        code.addLine("{");
        code.addLine("IXml result = XmlUtil.create(\"" + inputs.topLevelElement + "\");");
        code.addLine("for (int i = 0; i < sources.length; i++) {");
        code.addLine("Iterator<IXml> iterator = XmlUtil.findElements(sources[i], paths[i]).iterator();");
        code.addLine("while (iterator.hasNext()) {");
        code.addLine("IXml element = iterator.next();");
        // Clones are appended so the source documents are left unchanged while their elements are
        // renamed and reparented.
        code.addLine("IXml clone = element.cloneElement();");
        code.addLine("clone.setName(\"" + inputs.newRepeatingElement + "\");");
        code.addLine("result.addChildElement(clone);");
        code.addLine("}");
        code.addLine("}");
        code.addLine("return result;");
        code.addLine("}");
        combineMethod.setBody(code.toString());

        // any other method housekeeping
        combineMethod.addImport(XmlUtil.class.getName());
        // Iterator and XmlUtil are imported because the generated loop uses both.
        combineMethod.addImport(Iterator.class.getName());

        return combineMethod;
    }

    /**
     * Walks the element tree depth first, keying each descendant by its XPath with the prefix
     * removed. With prefix "Orders/Order/", "Orders/Order/Customer/Name" becomes "Customer/Name".
     * The same relative path from different sources is gathered under one key.
     */
    private static void collectSchemaPaths(CollectionMap<String, ElementPathData> paths, String pathPrefix, ElementPathData elementPathData) {
        Iterator<ElementPathData> childElementIterator = elementPathData.getChildElementPathDataList().iterator();
        while (childElementIterator.hasNext()) {
            ElementPathData childElementPathData = childElementIterator.next();
            String path = childElementPathData.getXPathRef();
            paths.put(StringUtil.substringAfter(path, pathPrefix), childElementPathData);
            collectSchemaPaths(paths, pathPrefix, childElementPathData);
        }
    }

    /**
     * Builds schema text for the combined result: a top element holding a 0..unbounded row
     * element, whose content merges the elements under every source's repeating element.
     */
    private static String createResultSchemaString(WebApp webApp, String namespace, CombineInputs inputs) {
        SchemaRoot schemaRoot = new SchemaRoot("tns", namespace);
        schemaRoot.setElementFormDefault(true);
        schemaRoot.setAttributeFormDefault(false);
        SchemaElement top = schemaRoot.addElement(inputs.topLevelElement, null);
        SchemaElement row = top.addElement(inputs.newRepeatingElement, null, "0", "unbounded");

        // The ArrayList collection type lets a key hold one ElementPathData per source, which the
        // later cast of paths.get to a List relies on.
        CollectionMap<String, ElementPathData> paths = new CollectionMap<String, ElementPathData>(ArrayList.class);

        Iterator<IXml> iterator = inputs.sources.getChildren().iterator();
        while (iterator.hasNext()) {
            IXml source = iterator.next();
            String reference = source.getText("SourceData");
            if (StringUtil.isEmpty(reference))
                continue;

            // The schema comes from the referenced variable when it has one, otherwise from the
            // source's SchemaPath entry. Sources with no resolvable schema add nothing.
            String schemaPath = getSchemaPath(webApp, reference);
            if (schemaPath == null) {
                schemaPath = source.getText("SchemaPath");
            }
            com.valvatia.xml.schema.Schema schema = getSchema(webApp, schemaPath);
            if (schema == null) {
                continue;
            }
            String repeatingElementPath = source.getText("RepeatingElement");
            ElementPathData elementPathData = getElementPathData(schema, repeatingElementPath);
            if (elementPathData != null) {
                // The trailing '/' is part of the prefix so the stored keys are relative, without
                // a leading slash.
                collectSchemaPaths(paths, repeatingElementPath + '/', elementPathData);
            }
        }

        // Creating every relative path in one XML tree merges the sources' paths, so each distinct
        // path becomes one node with its parents created above it.
        IXml tree = XmlUtil.create("root");

        Iterator<String> pathIterator = paths.keySet().iterator();
        while (pathIterator.hasNext()) {
            String path = pathIterator.next();
            tree.createPath(path);
        }

        Map<String, SchemaElement> pathMap = new HashMap<String, SchemaElement>();
        // The null key stands for top-level paths, which have no '/' and so hang directly under
        // the row element.
        pathMap.put(null, row);
        XmlTreeWalker xtw = new XmlTreeWalker(tree);
        while (xtw.hasNext()) {
            IXml node = xtw.getNext();
            String path = node.getLocalName();
            // Rebuilds the node's relative path by climbing to the tree root; a Name node under
            // Customer gives "Customer/Name", matching the keys in paths.
            for (IXml parent = node.getParentElement(); parent != tree; parent = parent.getParentElement()) {
                path = parent.getLocalName() + '/' + path;
            }

            // These start values make the first source's occurrence counts win, and later sources
            // only widen the range.
            int minOccurs = Integer.MAX_VALUE;
            int maxOccurs = -1;
            String type = null;
            String baseType = null;
            boolean hasChildren = false;
            boolean hasAttributes = false;
            List<ElementPathData> nodes = (List<ElementPathData>) paths.get(path);
            Iterator<ElementPathData> nodeIterator = nodes.iterator();
            while (nodeIterator.hasNext()) {
                ElementPathData elementPathData = nodeIterator.next();
                minOccurs = Math.min(minOccurs, elementPathData.getMinOccurs());
                maxOccurs = Math.max(maxOccurs, elementPathData.getMaxOccurs());
                String valueType = elementPathData.getValueType();
                // Types merge across sources: the first type is kept, "complex" beats anything,
                // and differing simple types fall back to "string". For example int with int stays
                // int, while int with date becomes string.
                if (type == null)
                    type = valueType;
                else if ("complex".equals(type) || "complex".equals(valueType))
                    type = "complex";
                else if (!type.equals(valueType))
                    type = "string";
                // Base types of complex entries merge the same way, with a mismatch giving
                // "string".
                if ("complex".equals(valueType)) {
                    String currentBaseType = elementPathData.getBaseTypeName();
                    if (baseType == null)
                        baseType = currentBaseType;
                    else if (!baseType.equals(currentBaseType))
                        baseType = "string";
                }
                hasChildren |= elementPathData.hasChildElements();
                hasAttributes |= (elementPathData.getAttributeXPathRefs().size() > 0);
            }

            String parentPath = path.indexOf('/') == -1 ? null : StringUtil.substringBeforeLast(path, '/');
            // The parent's SchemaElement must already be in pathMap, so the walk has to reach a
            // parent before its children.
            SchemaElement schemaElement = pathMap.get(parentPath);
            SchemaElement child;
            if ("complex".equals(type)) {
                // A complex element with children is added without a type so its children nest
                // inside it; without children it takes the merged base type. A maximum of
                // Integer.MAX_VALUE is written as "unbounded".
                if (hasChildren)
                    child = schemaElement.addElement(node.getLocalName(), null, String.valueOf(minOccurs), maxOccurs == Integer.MAX_VALUE ? "unbounded" : String.valueOf(maxOccurs));
                else
                    child = schemaElement.addElement(node.getLocalName(), baseType, String.valueOf(minOccurs), maxOccurs == Integer.MAX_VALUE ? "unbounded" : String.valueOf(maxOccurs));

                // Attributes are added from every source's entry for this path, not only from the
                // first.
                if (hasAttributes) {
                    nodeIterator = nodes.iterator();
                    while (nodeIterator.hasNext()) {
                        ElementPathData elementPathData = nodeIterator.next();
                        Iterator<String> attributeIterator = elementPathData.getAttributeXPathRefs().iterator();
                        while (attributeIterator.hasNext()) {
                            String attributeXPathRef = attributeIterator.next();
                            AttributePathData apd = elementPathData.getAttributePathData(attributeXPathRef);
                            child.addAttribute(apd.getName(), apd.getValueType());
                        }
                    }
                }
            } else {
                child = schemaElement.addElement(node.getLocalName(), type, String.valueOf(minOccurs), maxOccurs == Integer.MAX_VALUE ? "unbounded" : String.valueOf(maxOccurs));
            }
            // Registering the element under its path lets its children find it as their parent.
            pathMap.put(path, child);
        }

        return schemaRoot.toSchema();
    }

    /**
     * Parses the generated schema text. Any exception is logged as a model error and null is
     * returned, so callers must handle a null schema.
     */
    public static com.valvatia.xml.schema.Schema createResultSchema(WebApp webApp, String namespace, CombineInputs inputs) {
        String schemaString = createResultSchemaString(webApp, namespace, inputs);

        try {
            return new com.valvatia.xml.schema.Schema(schemaString);
        } catch (Exception e) {
            LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, e);
            return null;
        }
    }

    /**
     * The interface a class named in the className input is expected to implement.
     */
    public Class<ICombineTransform> getLJOInterface() {
        return ICombineTransform.class;
    }

    /**
     * The contract for a custom combiner: it receives the sources with their matching
     * repeating-element paths and returns the combined XML.
     */
    public static interface ICombineTransform {
        public IXml combine(WebAppAccess webAppAccess, IXml[] sources, String[] paths);
    }

    /**
     * Every check runs, rather than stopping at the first failure, so all error messages reach the
     * builder call. Inside the "Inputs" block, though, the checks stop at the first missing piece.
     */
    protected boolean checkInputs() {
        boolean inputsGood = true;

        if ("Inputs".equals(inputs.transformMode)) {
            if (inputs.targetOperation == null) {
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("TransformBaseBuilder.2"));
                inputsGood = false;
            } else if (DataServiceUtils.getServiceOperation(webApp, inputs.targetOperation) == null) {
                String message = StringUtil.printf(Messages.getString("TransformBaseBuilder.9"), inputs.targetOperation);
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
                inputsGood = false;
            } else {
                ServiceParameter inputParameter = DataServiceUtils.getServiceParameter(webApp, inputs.targetOperation, ServiceParameter.INPUT);
                if (inputParameter == null) {
                    String message = StringUtil.printf(Messages.getString("TransformBaseBuilder.4"), inputs.targetOperation);
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
                    inputsGood = false;
                } else {
                    // The combined output is written into the target operation's input variable,
                    // so that variable's schema becomes the result schema path.
                    setResultSchemaPath(TransformBaseBuilder.getVariableSchemaPath(webApp, inputParameter.getVariableName()));
                }
            }
        }

        if (!checkClassNameInput())
            inputsGood = false;

        if (!checkResultSchemaInputs())
            inputsGood = false;

        return inputsGood;
    }

    protected Inputs initInputs() {
        // The builder itself is never the coordinator, so isFromCoordinator is false and the
        // combine method is added to the web app.
        return new CombineInputs(builderInputs, false);
    }

    /*
     * Builder-specific inputs
     */
    public static class CombineInputs extends SchemaModifyingInputs {
        /**
         * Each child of sources describes one source through SourceData, RepeatingElement and an
         * optional SchemaPath. The default is an empty "top" element, so with no input every loop
         * over its children does nothing.
         */
        public IXml sources;
        public String topLevelElement;
        public String newRepeatingElement;

        public CombineInputs(BuilderInputs builderInputs, boolean isFromCoordinator) {
            super(builderInputs, isFromCoordinator);

            this.sources = builderInputs.getXml("Sources", XmlUtil.create("top"));
            // Both names default to null when unset; the generated code and schema use them as
            // element names.
            this.topLevelElement = builderInputs.getString("TopLevelElement", null);
            this.newRepeatingElement = builderInputs.getString("NewRepeatingElement", null);
        }

        /**
         * Generate is the default, so a result schema is built from the sources unless another
         * mode is chosen.
         */
        protected String getDefaultResultSchemaMode() {
            return "Generate";
        }

    }

    /*
     * Builder-specific static values
     */
    public interface Constants extends TransformCombine.BuilderStaticValues { }

}
