package com.valvatia.builders.webapp.transform;

import com.valvatia.builders.webapp.methods.StringComparator;
import com.valvatia.builders.webapp.methods.TransformDataRetrieverWrapper;
import com.valvatia.builders.webapp.transform.api.TransformFilter;
import com.valvatia.builderutilities.CodeFormatter;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.util.IXml;
import com.valvatia.util.IdentityHashSet;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.structures.MethodImpl;

import java.util.Iterator;

/**
 * This class builds the Filter transform for the web application.
 */
public class TransformFilterBuilder extends SchemaMaintainingTransformBuilder {

    //|--------------------------------------------------------------------------------------------|
    //| Methods 
    //|--------------------------------------------------------------------------------------------|

    /**
     * {@inheritDoc}
     */
    protected void doTransformBuilderCall() {
        FilterInputs filterInputs = (FilterInputs)inputs;
        String filterMethodName = null;
        
        // generate the filter code when no LJO class is provided
        if (StringUtil.isEmpty(inputs.className)) {
            Method matchesMethod = null;
            String matchesMethodName = null;
            // if the filter specification is UI or inline code
            if (!"CustomMethod".equals(filterInputs.filterSpecification)) {
                // generate the matches method
                matchesMethod = generateMatchesMethod(webApp, filterInputs);
                matchesMethodName = matchesMethod.getName();
            } else {
                // No matches method is generated here. The user-named method is called directly,
                // and checkInputs rejects an empty name.
                matchesMethodName = filterInputs.filterMethod;
            }
            // generate the filter method
            Method filterMethod = generateFilterMethod(webApp, filterInputs, matchesMethodName, schemaPath);
            filterMethodName = filterMethod.getName();
        } else {
            // add the LJO to the webApp
            Variable variable = addUniqueLJO(webApp, inputs.name + "_LJO", inputs.className);
            // The LJO is invoked through its filter method, matching
            // IFilterTransform.filter(webAppAccess, sourceData).
            filterMethodName = variable.getName() + ".filter";
        }

        // generate the invokeBase method
        Method invokeBaseMethod = generateInvokeBaseMethod(filterInputs, filterMethodName);

        // generate the invoke method
        generateInvokeMethod(invokeBaseMethod.getName());
    }

    /**
     * Generate the invokeBase method
     * for the filter transform. 
     * If this transform is invoked from within a data retriever 
     * then the invokeBase method will return a TransformDataRetrieverWrapper. 
     * If this transform is invoked from within a method 
     * then the invokeBase method will invoke the filter method 
     * directly and will return an IXml result. 
     * 
     * @param inputs The inputs for this transform.
     * @param filterMethodName The name of the filter method previously generated or provided.
     * 
     * @return The invokeBase method.
     */
    protected Method generateInvokeBaseMethod(FilterInputs inputs, String filterMethodName) {
        boolean isDataRetriever = isDataRetriever();

        Method invokeBaseMethod = addUniqueMethod(webApp, 
                                        inputs.name + "_invokeBase", 
                                        (isDataRetriever ? DATA_RETRIEVER_CLASS_SHORT : IXML_CLASS_SHORT), 
                                        schemaPath);
        invokeBaseMethod.setVisibility(WebAppObject.NEVER_VISIBLE);
        // The argument type follows the return type, so a data retriever is wrapped and an IXml is
        // filtered directly.
        invokeBaseMethod.addArgument("sourceData", (isDataRetriever ? DATA_RETRIEVER_CLASS_SHORT : IXML_CLASS_SHORT));

        CodeFormatter code = new CodeFormatter();
        code.addLine("{");
        if (isDataRetriever) {
            // The filter method is passed by name, so the wrapper calls it when the data is
            // retrieved rather than now.
            code.addLine("return new TransformDataRetrieverWrapper(webAppAccess, sourceData, \"" + filterMethodName + "\", true);");
        } else {
            code.addLine("return (IXml)" + getMethodCallString(filterMethodName, "sourceData") + ";");
        }
        code.addLine("}");
        
        invokeBaseMethod.setBody(code.toString());
        if (isDataRetriever) {
            invokeBaseMethod.addImport(DATA_RETRIEVER_CLASS);
            invokeBaseMethod.addImport(TransformDataRetrieverWrapper.class.getName());
        }
        return invokeBaseMethod;
    }
    
    /**
     * Generate a filter method. 
     * If <code>inputs.isFromCoordinator</code> is <code>true</code> 
     * then a standalone method named <code>filter</code> will be generated and returned 
     * instead of being added to the webapp. 
     * 
     * @param webApp The webapp to generate the method into.
     * @param inputs The inputs specific to the filter transform.
     * @param matchesMethodName The name of the matches method.
     * @param schemaPath The schema path for the generated method.
     * 
     * @return The generated filter method.
     */
    public static Method generateFilterMethod(WebApp webApp, FilterInputs inputs, String matchesMethodName, String schemaPath) {
        Method filterMethod = null;
        // For a coordinator the method is created standalone, is not added to the webapp, and
        // keeps the fixed name "filter".
        if (inputs.isFromCoordinator) {
            filterMethod = new MethodImpl("filter");
            filterMethod.setReturnType(IXML_CLASS_SHORT);
        } else {
            filterMethod = addUniqueMethod(webApp, 
                                            inputs.name + "_filter", 
                                            IXML_CLASS_SHORT, 
                                            schemaPath);
            filterMethod.setVisibility(WebAppObject.NEVER_VISIBLE);
        }
        // Every filter method takes exactly one IXml argument, whichever branch created it.
        filterMethod.addArgument("sourceData", IXML_CLASS_SHORT);

        // generate code for the supported filter specifications
        CodeFormatter code = new CodeFormatter();
        code.addLine("{");

        if ("BuilderUI".equals(inputs.filterSpecification)) {
            String elements = "";
            String operators = "";
            String operands = "";
            String comparators = "";

            // Each condition adds one entry at the same index to all four lists. The generated
            // arrays must stay parallel, because the matches method reads them by a shared index.
            Iterator<IXml> iterator = inputs.filterConditions.getChildren().iterator();
            while (iterator.hasNext()) {
                IXml condition = iterator.next();
                elements += webApp.generateIndirectReference(condition.getText("Element"), "String");
                operators += ("StringComparator.getOperator(" + 
                                    webApp.generateIndirectReference(condition.getText("Operator"), "String") + 
                                ")");
                operands += webApp.generateIndirectReference(condition.getText("Operand"), "String");
                String compareType = condition.getText("CompareType");
                if (StringUtil.isEmpty(compareType)) {
                    // A condition without a CompareType falls back to case-insensitive comparison.
                    compareType = "CaseInsensitive";
                }
                compareType = webApp.generateIndirectReference(compareType, "String");
                comparators += ("new StringComparator(" + compareType);
                String dateFormat = condition.getText("DateFormat");
                // A date format is passed only when one is given, selecting the two-argument
                // StringComparator constructor.
                if (!StringUtil.isEmpty(dateFormat)) {
                    comparators += (", " + webApp.generateIndirectReference(dateFormat, "String"));
                }
                comparators += ")";

                // Separators go only between entries, so the array initializers never end in a
                // dangling comma. An empty condition list produces empty arrays.
                if (iterator.hasNext()) {
                    elements += ", ";
                    operators += ", ";
                    operands += ", ";
                    comparators += ", ";
                }
            }
            
            code.addLine("// create arrays based on the filter criteria");
            code.addLine("String[] elements = new String[]{ " + elements + " };");
            code.addLine("String[] attributes = new String[elements.length];");
            code.addLine("for (int i = 0; i < elements.length; i++) {");
            // Splits a path such as "Row/Name/@id" into element "Row/Name" and attribute "id". The
            // attribute entry is normalized because the matches method tests it against null to
            // choose text comparison.
            code.addLine("attributes[i] = StringUtil.normalize(StringUtil.substringAfter(elements[i], \"/@\"));");
            code.addLine("elements[i] = StringUtil.substringBefore(elements[i], \"/@\");");
            code.addLine("}");
            code.addLine("int[] operators = new int[]{ " + operators + " };");
            code.addLine("String[] operands = new String[]{ " + operands + " };");
            code.addLine("StringComparator[] comparators = new StringComparator[]{ " + comparators + " };");
            code.addLine("");
        }
        
        // get the result ready to return
        code.addLine("IXml result = " + (inputs.preserveSource ? "sourceData.cloneElement()" : "sourceData") + ";");
        
        // create the sets tracking retained and removed parent elements
        if (inputs.removeEmptyParentElements) {
            code.addLine("// create a pair of IdentityHashSets to track the set of parent elements where an element has been retained or removed");
            // Parents are tracked by identity, so two distinct elements with equal content are
            // never merged into one entry.
            code.addLine("IdentityHashSet<IXml> retainedParents = new IdentityHashSet<IXml>();");
            code.addLine("IdentityHashSet<IXml> removedParents = new IdentityHashSet<IXml>();");
        }

        code.addLine("// iterate over the set of elements to filter");
        code.addLine("Iterator<IXml> elementIterator = XmlUtil.findElements(result, \"" + inputs.sourceElement + "\").iterator();");
        code.addLine("while (elementIterator.hasNext()) {");
        code.addLine("IXml element = elementIterator.next();");
        code.addLine("// invoke the matches method for the element");
        if ("CustomMethod".equals(inputs.filterSpecification)) {
            // The custom method's result is cast to Boolean, so it must return a Boolean for every
            // element.
            code.addLine("boolean matches = ((Boolean)" + getMethodCallString(matchesMethodName, "element") + ").booleanValue();");
        } else if ("BuilderUI".equals(inputs.filterSpecification)) {
            // The condition arrays are built once per filter call and shared by every element
            // tested, not rebuilt per element.
            code.addLine("boolean matches = " + matchesMethodName + "(webAppAccess, element, elements, attributes, operators, operands, comparators);");
        } else {
            code.addLine("boolean matches = " + matchesMethodName + "(webAppAccess, element);");
        }

        // With "Retain" the test is negated, so non-matching elements are removed and matches
        // survive; any other filterBehavior removes the matching elements instead.
        code.addLine("if (" + ("Retain".equals(inputs.filterBehavior) ? "!" : "") + "matches) {");
        if (inputs.removeEmptyParentElements) {
            code.addLine("// walk up the tree adding the element's parents to the removedParents set");
            code.addLine("IXml parent = element.getParentElement();");
            // Records every ancestor strictly between the element and result, so a grandparent can
            // be pruned when all its subtrees empty out.
            code.addLine("while (parent != null && parent != result) {");
            code.addLine("removedParents.add(parent);");
            code.addLine("parent = parent.getParentElement();");
            code.addLine("}");
        }
        code.addLine("// remove the element from its parent");
        code.addLine("IXml parentElement = element.getParentElement();");
        // An element with no parent is the result root itself; filtering it out makes the whole
        // method return null.
        code.addLine("if (parentElement != null) {");
        code.addLine("parentElement.removeChildElement(element);");
        code.addLine("} else {");
        code.addLine("result = null;");
        code.addLine("}");
        if (inputs.removeEmptyParentElements) {
            code.addLine("} else {");
            code.addLine("// walk up the tree adding the element's parents to the retainedParents set");
            code.addLine("IXml parent = element.getParentElement();");
            code.addLine("while (parent != null && parent != result) {");
            code.addLine("retainedParents.add(parent);");
            code.addLine("parent = parent.getParentElement();");
            code.addLine("}");
        }
        code.addLine("}");
        code.addLine("}");

        if (inputs.removeEmptyParentElements) {
            code.addLine("// compute the set difference between removedParents and retainedParents");
            // A parent is deleted only if it lost a child and no retained element lies beneath it.
            // For example, if P loses child A but keeps child B, P is in both sets, so the
            // difference drops it and P stays.
            code.addLine("removedParents.removeAll(retainedParents);");
            code.addLine("// iterate over each remaining parent element in the removedParents set");
            code.addLine("Iterator<IXml> parentIterator = removedParents.iterator();");
            code.addLine("while (parentIterator.hasNext()) {");
            code.addLine("IXml parent = parentIterator.next();");
            code.addLine("// remove the empty parent element from the result");
            // Each surviving parent is detached from its own parent. Pruned parents were all below
            // result, so each one has a parent here.
            code.addLine("parent.getParentElement().removeChildElement(parent);");
            code.addLine("}");
        }
        code.addLine("return result;");
        code.addLine("}");

        filterMethod.setBody(code.toString());
        // StringComparator and StringUtil appear in the generated code only for the BuilderUI
        // condition arrays.
        if ("BuilderUI".equals(inputs.filterSpecification)) {
            filterMethod.addImport(StringComparator.class.getName());
            filterMethod.addImport(StringUtil.class.getName());
        }
        filterMethod.addImport(Iterator.class.getName());
        filterMethod.addImport(XmlUtil.class.getName());
        // IdentityHashSet is referenced only when empty parents are pruned.
        if (inputs.removeEmptyParentElements) {
            filterMethod.addImport(IdentityHashSet.class.getName());
        }

        return filterMethod;
    }

    /**
     * Generate the matches method. This will only be called when 
     * <code>inputs.filterSpecification</code> is <code>BuilderUI</code> 
     * or <code>InlineMethod</code>.
     * 
     * @param webApp The webapp to generate the method into.
     * @param inputs The inputs specific to the filter transform.
     * 
     * @return The matches method.
     */
    public static Method generateMatchesMethod(WebApp webApp, FilterInputs inputs) {
        Method matchesMethod = null;
        if (inputs.isFromCoordinator) {
            matchesMethod = new MethodImpl("matches");
            matchesMethod.setReturnType("boolean");
        } else {
            matchesMethod = addUniqueMethod(webApp, 
                                            inputs.name + "_matches", 
                                            "boolean", 
                                            null);
            // inline matches methods get a different visibility
            matchesMethod.setVisibility((("InlineMethod".equals(inputs.filterSpecification)) ? 5 : 0));
        }
        matchesMethod.addArgument("element", IXML_CLASS_SHORT);
        
        // These array arguments must match, in order, the call generated by generateFilterMethod
        // for BuilderUI.
        if ("BuilderUI".equals(inputs.filterSpecification)) {
            matchesMethod.addArgument("elements", "String[]");
            matchesMethod.addArgument("attributes", "String[]");
            matchesMethod.addArgument("operators", "int[]");
            matchesMethod.addArgument("operands", "String[]");
            matchesMethod.addArgument("comparators", "StringComparator[]");
    
            boolean matchAny = "Any".equals(inputs.matchMode);
            CodeFormatter code = new CodeFormatter();
            code.addLine("{");
            // With Any, matching starts false and the loop stops at the first true condition. With
            // All, it starts true and stops at the first false one. With zero conditions, Any
            // yields false and All yields true.
            code.addLine("boolean matches = " + (!matchAny) + ";");
            code.addLine("// loop through each filter condition");
            code.addLine("for (int i = 0; (" + (matchAny ? "!" : "") + "matches) && (i < elements.length); i++) {");
            code.addLine("boolean conditionMatches = false;");
            code.addLine("// iterate over each element identified in the filter condition");
            code.addLine("Iterator<IXml> iterator = XmlUtil.findElements(element, elements[i]).iterator();");
            // A condition holds if any one element found at its path satisfies it. Scanning stops
            // at the first such element.
            code.addLine("while ((!conditionMatches) && (iterator.hasNext())) {");
            code.addLine("IXml filterElement = iterator.next();");
            code.addLine("// get the value to be compared");
            // A null attribute entry means the condition compares the element's text rather than
            // an attribute value.
            code.addLine("String value = (attributes[i]==null) ? filterElement.getText() : filterElement.getAttribute(attributes[i]);");
            code.addLine("// compare the value using the specific comparator");
            code.addLine("conditionMatches = comparators[i].compareUsingOperator(value, operands[i], operators[i]);");
            code.addLine("}");
            // Any combines condition results with OR and All with AND. The loop guard has already
            // stopped at the deciding result.
            code.addLine("matches " + (matchAny ? "|=" : "&=") + " conditionMatches;");
            code.addLine("}");
            code.addLine("return matches;");
            code.addLine("}");
    
            matchesMethod.setBody(code.toString());
            matchesMethod.addImport(StringComparator.class.getName());
            matchesMethod.addImport(Iterator.class.getName());
            matchesMethod.addImport(XmlUtil.class.getName());
        } else if ("InlineMethod".equals(inputs.filterSpecification)) {
            // The inline body is used verbatim as the method body. It sees only the element
            // argument.
            matchesMethod.setBody(inputs.filterMethodBody);
        }

        return matchesMethod;
    }

    //|--------------------------------------------------------------------------------------------|
    //| Inner Classes
    //|--------------------------------------------------------------------------------------------|
    
    public static interface IFilterTransform {
        public IXml filter(WebAppAccess webAppAccess, IXml sourceData);
    }

    public static interface Constants extends TransformFilter.BuilderStaticValues {}

    public Class<IFilterTransform> getLJOInterface() {
        return IFilterTransform.class;
    }

    protected Inputs initInputs() {
        // Builder-created inputs are never marked as coming from a coordinator, so generated
        // methods are added to the webapp under unique names.
        return new FilterInputs(builderInputs, false);
    }

    protected boolean checkInputs() {
        boolean result = super.checkInputs();
        if (StringUtil.isEmpty(inputs.className)) {
            FilterInputs filterInputs = (FilterInputs)inputs;
            // A custom specification needs a method name. The check is skipped when an LJO class
            // supplies the filter.
            if("CustomMethod".equals(filterInputs.filterSpecification) && StringUtil.isEmpty(filterInputs.filterMethod)) {
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("TransformFilterBuilder.0")); //$NON-NLS-1$
                result = false;
            }
        }
        return result;
    }

    /**
     * The set of inputs used by this transform.
     * 
     * This transform supports three filter specifications: CustomMethod, BuilderUI and InlineMethod. 
     * CustomMethod uses a custom method for evaluating if a source element should be filtered or retained. 
     * BuilderUI uses conditions defined in the builder inputs to be evaluated. 
     * InlineMethod allows the evaluation logic to be inlined as part of the transform.
     * 
     * The UI defines one or more conditions and a matchMode. The matchMode is either Any or All. If 
     * Any is selected then if any of the conditions are met then the source element will be filtered 
     * or retained depending on the value of filterBehavior. If All is selected then all conditions 
     * must be met for the source element to be filtered or retained depending on the value of 
     * filterBehavior.
     * 
     * When inlining the evaluation logic the developer gets access to the matched source element stored 
     * in a variable called element. The developer is responsible for doing whatever processing is necessary 
     * to determine if the source element should be filtered or retained. 
     * 
     * @see com.valvatia.builders.webapp.transform.TransformBaseBuilder.Inputs
     */
    public static class FilterInputs extends Inputs {
        public FilterInputs(BuilderInputs builderInputs, boolean isFromCoordinator) {
            super(builderInputs, isFromCoordinator);
            // The defaults are: keep matching elements, evaluate UI conditions, require any one
            // condition, and leave empty parents in place.
            removeEmptyParentElements = builderInputs.getBoolean("RemoveEmptyParentElements", false);
            filterBehavior = builderInputs.getString("FilterBehavior", "Retain");
            filterSpecification = builderInputs.getString("FilterSpecification", "BuilderUI");
            matchMode = builderInputs.getString("MatchMode", "Any");
            // An absent FilterConditions input yields an empty "top" element, so the BuilderUI
            // loop produces empty arrays rather than failing.
            filterConditions = builderInputs.getXml("FilterConditions", XmlUtil.create("top"));
            // FilterMethod defaults to null, and checkInputs reports it for CustomMethod.
            filterMethod = builderInputs.getString("FilterMethod", null);
            filterMethodBody = builderInputs.getString("FilterMethodBody", "");
        }

        public boolean removeEmptyParentElements;
        public String filterBehavior;
        public String filterSpecification;
        public String matchMode;
        public IXml filterConditions;
        public String filterMethod;
        public String filterMethodBody;
    }
}
