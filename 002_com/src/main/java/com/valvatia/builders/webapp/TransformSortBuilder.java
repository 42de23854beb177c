/*
 * Registers a hidden helper variable that holds a TransformSortHelper configured from the builder
 * inputs, then adds web app methods whose bodies are Java source text that fetch that helper by
 * name and call it. All generated names derive from the Name input. For example, Name "orders"
 * gives the variable "ordersSortHelper", the method "ordersCallSort", the method
 * "ordersCallReverseSort" when ReverseSortMethod is true, and the method "ordersGetSortMap" when a
 * SortBy table is given. The generated bodies only work if the variable name they look up matches
 * the one makeHelper creates.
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

import java.util.Iterator;

public class TransformSortBuilder implements WebAppBuilder {
    /**
     * Name defaults to an empty string here, so a missing Name yields methods such as "CallSort".
     */
    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
        String name = builderInputs.getString(Constants.Name, "");

        makeHelper(builderInputs, webApp);
        Method method = webApp.addMethod(name + "CallSort");
        // The body casts the value of the variable named Name + "SortHelper" to
        // TransformSortHelper and calls invoke(webAppAccess) on it. If makeHelper's naming
        // changes, the string built here must change with it.
        StringBuffer buffer = new StringBuffer("{");
        buffer.append("com.valvatia.builders.webapp.methods.TransformSortHelper ");
        buffer.append(name);
        buffer.append("Helper=(com.valvatia.builders.webapp.methods.TransformSortHelper)webAppAccess.getVariables().getVariable(");
        buffer.append("\"");
        buffer.append(name);
        buffer.append("SortHelper\").getValue();\n");
        buffer.append(name);
        buffer.append("Helper.invoke(webAppAccess);");
        buffer.append("}");
        method.setBody(buffer.toString());
        method.setReturnType("void");

        // The reverse-sort method is generated only when the ReverseSortMethod input is true
        // (default false). It uses the same variable lookup but calls reverseSort instead of
        // invoke.
        if (builderInputs.getBoolean(Constants.ReverseSortMethod, false)) {
        	Method reverseSort = webApp.addMethod(name + "CallReverseSort");
        	reverseSort.setReturnType("void");
        	buffer = new StringBuffer("{\n");
        	buffer.append("com.valvatia.builders.webapp.methods.TransformSortHelper ");
        	buffer.append(name);
        	buffer.append("Helper=(com.valvatia.builders.webapp.methods.TransformSortHelper)webAppAccess.getVariables().getVariable(");
        	buffer.append("\"");
        	buffer.append(name);
        	buffer.append("SortHelper\").getValue();\n");
        	buffer.append(name);
        	buffer.append("Helper.reverseSort(webAppAccess);");
        	buffer.append("}");
        	reverseSort.setBody(buffer.toString());
        }
        // The sort map is built only when the SortBy XML input exists. Each Row child adds one put
        // of element to compare type. LinkedHashMap keeps the Rows in the order they were
        // inserted.
        if (builderInputs.getXml(Constants.SortBy, null)!=null) {
            Method setSortMap = webApp.addMethod(name + "GetSortMap");
            setSortMap.setReturnType("java.util.LinkedHashMap");
            // The sort map method is hidden because it is support code rather than something to
            // call directly.
            setSortMap.setHidden(true);
            StringBuffer sortMapBuffer = new StringBuffer("{");
            sortMapBuffer.append("java.util.LinkedHashMap ret=new LinkedHashMap();\n");
            IXml sortBy = builderInputs.getXml(Constants.SortBy, null);
            Iterator children = sortBy.getChildren("Row").iterator();
            while (children.hasNext()) {
                IXml current = (IXml)children.next();
                sortMapBuffer.append("ret.put(");
                // The Element text is turned into a String-typed reference expression, so the key
                // is computed when the generated code runs.
                sortMapBuffer.append(webApp.generateIndirectReference(current.getText("Element"), "String"));
                sortMapBuffer.append(",\"");
                String compareType = current.getText("CompareType");
                sortMapBuffer.append(compareType);
                // For a Date row with a DateFormat, the value becomes "Date/" joined to the format
                // expression, so the line reads ret.put(<element>,"Date/"+<format>+""). Without a
                // format, or for another compare type, only the compare type literal is written.
                if ("Date".equals(compareType)) {
                    String dateFormat = current.getText("DateFormat");
                    if (!StringUtil.isEmpty(dateFormat)) {
                        sortMapBuffer.append("/\"+");
                        sortMapBuffer.append(webApp.generateIndirectReference(dateFormat, "String"));
                        sortMapBuffer.append("+\"");                        
                    }
                }
                sortMapBuffer.append("\");\n");
            }
            sortMapBuffer.append("return ret;\n}");
            setSortMap.setBody(sortMapBuffer.toString());
        }
    }

    /**
     * Creates the helper variable through BuilderHelperUtil. Plain inputs are copied with
     * setHelperProperty, and the String inputs are added with addIndirectReference so they are
     * evaluated as reference expressions.
     */
    private void makeHelper(BuilderInputs builderInputs, WebApp webApp) {
        String helperName = builderInputs.getString(Constants.Name, null);
        helperName += "SortHelper";
        BuilderHelperUtil util = new BuilderHelperUtil(webApp, helperName, "com.valvatia.builders.webapp.methods.TransformSortHelper", builderInputs);
        util.setHelperProperty(Constants.Name);
        util.setHelperProperty(Constants.InputType);
        util.addIndirectReference(Constants.TargetVariable, "String");
        util.addIndirectReference(Constants.Variable, "String");
        util.addIndirectReference(Constants.BeanClassName, "String");
        util.setHelperProperty(Constants.SortBy);
        util.addIndirectReference(Constants.VariableElement, "String");
        // We don't want this variable displaying (not user editable).
        webApp.getVariable(helperName).setHidden(true);
    }

    /**
     * Builder input names that this builder reads from BuilderInputs.
     */
    public interface Constants {
        public static final String Name = "Name"; 
        public static final String Variable = "Variable";
        public static final String VariableElement = "VariableElement";
        public static final String BeanClassName ="BeanClassName";
        public static final String SortBy = "SortBy";
        public static final String TargetVariable = "TargetVariable";
        public static final String InputType = "InputType";
        public static final String ReverseSortMethod="ReverseSortMethod";
    }
}
