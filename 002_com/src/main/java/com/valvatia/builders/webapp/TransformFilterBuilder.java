/*
 * Generates the methods and helper variable that filter a variable's data. "<Name>CallFilter"
 * fetches the "<Name>FilterHelper" variable and calls invoke on it. A hidden
 * "<Name>setFilterDescriptions" method clears the helper's filters and then adds one filter per
 * FilterBy row. makeHelper registers the helper with its properties and indirect references.
 * Checks on the input variables run last and only add messages, so the methods are generated
 * either way.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.BuilderHelperUtil;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.WebApp;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class TransformFilterBuilder implements WebAppBuilder {

    /**
     * Builder input names, read here and passed to the helper through makeHelper.
     */
    public interface Constants {
	    String Name = "Name";
	    String InputType = "InputType";
	    String Variable = "Variable";
	    String ElementToFilter = "ElementToFilter";
	    String BeanClassName = "BeanClassName";
	    String FilterBehavior = "FilterBehavior";
	    String FilterBy = "FilterBy";
	    String TargetVariable = "TargetVariable";
	    String ElementTypeMapping = "ElementTypeMapping";
	}

    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
        // An absent Name gives "", which yields method names such as "CallFilter".
        String name = builderInputs.getString(Constants.Name, "");
        
        Method method = webApp.addMethod(name + "CallFilter");
        // Generated body: fetch the helper from "<name>FilterHelper" and call invoke; no exception
        // wrapping is added.
        StringBuffer buffer = new StringBuffer("{");
        buffer.append("com.valvatia.builders.webapp.methods.TransformFilterHelper ");
        buffer.append(name);
        buffer.append("Helper=(com.valvatia.builders.webapp.methods.TransformFilterHelper)");
        buffer.append("webAppAccess.getVariables().getVariable(");
        buffer.append("\"");
        buffer.append(name);
        buffer.append("FilterHelper\").getValue();\n");
        buffer.append(name);
        buffer.append("Helper.invoke(webAppAccess);");
        buffer.append("}");

        method.setBody(buffer.toString());
        method.setReturnType("void");

        // Hidden method whose body is rebuilt from the FilterBy rows on each generation.
        Method setSortMap = webApp.addMethod(name + "setFilterDescriptions");
        setSortMap.setReturnType("void");
        setSortMap.setHidden(true);
        StringBuffer buffer21 = new StringBuffer("{\n");

        buffer21.append("\tcom.valvatia.builders.webapp.methods.TransformFilterHelper helper=");
        buffer21.append("(com.valvatia.builders.webapp.methods.TransformFilterHelper)");
        buffer21.append("webAppAccess.getVariables().getVariable(");
        buffer21.append("\"");
        buffer21.append(name);
        buffer21.append("FilterHelper\").getValue();\n");
        buffer21.append("\thelper.clearFilters();\n");

        IXml sortBy = builderInputs.getXml(Constants.FilterBy, null);
        // With no FilterBy input, the loop adds nothing, so the generated body only clears the
        // filters.
        Iterator children = (sortBy == null) ? Collections.EMPTY_LIST.iterator() : sortBy.getChildren("Row").iterator();
        IXml current;
        while (children.hasNext()) {
            current = (IXml) children.next();
            // Each row emits helper.addFilter(element, "operator", operand, "compareBy",
            // dateFormat). Element, Operand and DateFormat go through generateIndirectReference,
            // while Operator and CompareBy are pasted as quoted literals, so those two values must
            // be valid inside a Java string literal.
            buffer21.append("\thelper.addFilter(");
            buffer21.append(webApp.generateIndirectReference(current.getText("Element"), "String"));
            buffer21.append(",\"");
            buffer21.append(current.getText("Operator"));
            buffer21.append("\",");
            buffer21.append(webApp.generateIndirectReference(current.getText("Operand"), "String"));
            buffer21.append(",\"");
            buffer21.append(current.getText("CompareBy"));
            buffer21.append("\",");
            buffer21.append(webApp.generateIndirectReference(current.getText("DateFormat"), "String"));
            buffer21.append(");\n");
        }
        buffer21.append("}\n");
        setSortMap.setBody(buffer21.toString());

        // Runs before the checks below, so the helper exists even when a warning or error is
        // added.
        makeHelper(builderInputs, webApp);

        // The checks run in order and only the first failure is reported: first Variable, then
        // TargetVariable, then a missing ElementToFilter when the input type is XMLData (the
        // default).
        if (webApp.getVariable(builderInputs.getString(Constants.Variable, "")) == null){
            String msg = Messages.getString("TransformFilterBuilder.VariableNotFound");
            builderCall.addMessage(BuilderCall.SEVERITY_WARNING, StringUtil.printf(msg,new Object[] { builderInputs.getString(Constants.Variable, "") }));
        }
        else if (webApp.getVariable(builderInputs.getString(Constants.TargetVariable, "")) == null){
            String msg = Messages.getString("TransformFilterBuilder.VariableNotFound");
            builderCall.addMessage(BuilderCall.SEVERITY_WARNING, StringUtil.printf(msg,new Object[] { builderInputs.getString(Constants.TargetVariable, "") }));
        }
        // If we are filtering XMLData and the user didn't supply an element name, notify them.
        else if ("".equals(builderInputs.getString(Constants.ElementToFilter, "")) && ("XMLData".equals(builderInputs.getString(Constants.InputType, "XMLData")))) {
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("TransformFilterBuilder.ElementToFilterInputMissing"));
        }

    }

    /**
     * Registers a hidden TransformFilterHelper under Name + "FilterHelper", the same name both
     * generated methods fetch. For each FilterBy row it also adds an indirect reference named name
     * + "_operand" + index, counting from 0 in row order. For example, name "f" with two rows
     * gives "f_operand0" and "f_operand1".
     */
    private void makeHelper(BuilderInputs builderInputs, WebApp webApp) {
        String helperName = builderInputs.getString(Constants.Name, null);
        helperName += "FilterHelper";

        BuilderHelperUtil util = new BuilderHelperUtil(webApp, helperName, "com.valvatia.builders.webapp.methods.TransformFilterHelper",
                builderInputs);
        // Read with "" as the default, unlike helperName above, which uses null.
        String name = builderInputs.getString(Constants.Name, "");
        util.setHelperProperty(Constants.Name);
        util.setHelperProperty(Constants.InputType);
        util.addIndirectReference(Constants.TargetVariable, "String");
        util.addIndirectReference(Constants.Variable, "String");
        util.addIndirectReference(Constants.BeanClassName, "String"); 
        util.setHelperProperty(Constants.FilterBehavior);
        util.setHelperProperty(Constants.FilterBy);
        util.addIndirectReference(Constants.ElementToFilter, "String");
        IXml filterBy = builderInputs.getXml(Constants.FilterBy, null);
        if (filterBy != null) {
            List children = filterBy.getChildren("Row");
            IXml current = null;
            Iterator iter = children.iterator();
            int counter = 0;
            while (iter.hasNext()) {
                current = (IXml) iter.next();
                util.addIndirectReference(name + "_operand" + String.valueOf(counter++), current.getText("Operand"), "String");
            }

        }
        webApp.getVariable(helperName).setHidden(true);
    }

}
