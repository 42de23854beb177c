/*
 * Emits a formatted text value into a page control, either through a page-automation formatter
 * call or through a JSP scriptlet that renders with a helper object. handleControl uses the first
 * path only when there is a format expression, a page automation leaf, and Editable is not "Yes".
 * The second path parses Format(...) and NumberFormat(...) expressions into a type and date or
 * number formats. prepareForDesignView shows either a value placeholder or sample text depending
 * on Editable.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.methods.ControlHelperForDesignView;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.generation.GenElement;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;

/**
 * Builder for a formated text entry field.
 * 
 */
public class FormattedTextBuilder extends TextBuilder implements IExemplar {

    private static final String END_CODE = "\");\n";

    /* (non-Javadoc)
     * @see com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder#handleControl(com.valvatia.webapp.Page, com.valvatia.util.IXml)
     */
    protected void handleControl(Page page, IXml element) {
        fixupElement(element);
        
        // The name attribute is read after fixupElement has run and becomes the name set on the
        // helper object in the scriptlet path.
        String inputName = element.getAttribute("name");
        
        // read our inputs
        String id = getBuilderInputs().getString("Name", "formattedText");
        String value = getBuilderInputs().getString("Value", "");
        String editable = getBuilderInputs().getString("Editable", "");
        String type = getBuilderInputs().getString("Type", "");
        String dateInputFormat = getBuilderInputs().getString("DateInputFormat", "");
        String dateOutputFormat = getBuilderInputs().getString("DateOutputFormat", "");
        String numberOutputFormat = getBuilderInputs().getString("NumberOutputFormat", "");

        boolean replaceTarget =  builderInputs.getBoolean("ReplaceTargetElement",false);
        String formatExpression = getBuilderInputs().getString("FormatExpression", null);
        
        String code = null;
        // The value becomes a Java expression that both paths splice into generated code.
        value = generateIndirectReference(value, "String"); //$NON-NLS-1$
        
        // If page automation is on, use the raw value and the call
        // to the utility method to do what we need to do.
        Leaf leaf = (Leaf)getBuilderInputs().getObject("PageAutomationLeaf", null);
        if (!StringUtil.isEmpty(formatExpression) && leaf != null && !"Yes".equalsIgnoreCase(editable)) {
            String formatterVariable;
            // The leaf's own formatter variable is preferred. Otherwise a shared StandardFormatter
            // linked-object variable is used, and it is added to the web app only if no variable
            // of that name exists yet, so several controls reuse one.
            if (leaf.getFormatterVariable() != null) {
                formatterVariable = leaf.getFormatterVariable(); 
            } else {
                formatterVariable = "StandardFormatter";
                if (webApp.getVariable(formatterVariable) == null) {
                    webApp.addLinkedObjectVariable(formatterVariable, 
                        "com.valvatia.builders.webapp.pageautomation.StandardFormatter");
                }
            }
            
            // The expression is quoted so it is passed to getFormattedStringValue as a Java string
            // literal.
            formatExpression = StringUtil.strcat("\"", formatExpression, "\"");
            
            // This builds a ${Java/...} indirect reference that calls
            // JSPSupport.getFormattedStringValue with the raw value, false, the formatter variable
            // name and the quoted expression; generatePageIndirectReference then turns it into
            // page code.
            String result = StringUtil.strcat(
                    "${Java/", "JSPSupport.getFormattedStringValue(webAppAccess, ", 
                    value, ", false, \"", formatterVariable, "\", ", formatExpression, ")", "}");
            code = generatePageIndirectReference(result, "String");
        
        }
        // Otherwise, use the formatted value and generate code
        // to render stuff w/out the help of PA.
        else {
            String clsName = "com.valvatia.builders.webapp.methods.FormattedTextMethods";
            // The scriptlet is enclosed in braces so the local variable named by the Name input is
            // scoped to this block; Name must therefore be a valid Java identifier.
            code = StringUtil.strcat(
                        "<% {\n", 
                        clsName, " ", id, " = new ", clsName, "();\n");
            code = StringUtil.strcat(code, id, ".setName(\"", inputName, "\");\n");
            code = StringUtil.strcat(code, id, ".setValue(", value, ");\n");
            if (formatExpression != null) {
                // "Format(yyyyMMdd$MM/dd/yyyy)" sets type Date, input format "yyyyMMdd" and output
                // format "MM/dd/yyyy". Without a "$" only the type changes and the format inputs
                // are kept. "NumberFormat(#,##0.00)" sets type Number and number format
                // "#,##0.00". Any other expression leaves the inputs as read.
                if (formatExpression.startsWith("Format(")) {
                    type = "Date";
                    int separator = formatExpression.indexOf("$");
                    if (separator != -1) {
                        dateInputFormat = formatExpression.substring("Format(".length(), separator);
                        dateOutputFormat = formatExpression.substring(separator + 1, formatExpression.length() - ")".length());
                    }    
                } else if (formatExpression.startsWith("NumberFormat(")) {
                    type = "Number";
                    numberOutputFormat = formatExpression.substring("NumberFormat(".length(), formatExpression.length() - ")".length());
                }
            }
            // Only non-empty settings produce setter calls, so unset options keep the helper
            // object's own defaults.
            if (editable != null && editable.length() > 0) { 
                code = StringUtil.strcat(code, id, ".setEditable(\"", editable, "\");\n");
            }
            if (type != null && type.length() > 0) { 
                code = StringUtil.strcat(code, id, ".setType(\"", type, "\");\n");
            }
            if (dateInputFormat != null && dateInputFormat.length() > 0) {
                code = StringUtil.strcat(code, id, ".setDateInputFormat(\"", dateInputFormat, "\");\n");
            }
            if (dateOutputFormat != null && dateOutputFormat.length() > 0) {
                code = StringUtil.strcat(code, id, ".setDateOutputFormat(\"", dateOutputFormat, "\");\n");
            }
            if (numberOutputFormat != null && numberOutputFormat.length() > 0) {
                code = StringUtil.strcat(code, id, ".setNumberOutputFormat(\"", numberOutputFormat, "\");\n");
            }
            code = StringUtil.strcat(code, 
                                     "out.print(", id, ".getFormattedText());\n",
                                     "} %>");
        }

        // The code is added as a raw text element so the JSP markup is emitted as is, either
        // replacing the control or appended inside it.
        IXml codeNode = XmlUtil.createRawTextElement(code); 
        if (replaceTarget) {
            replaceElement(element, codeNode);
        } else {
            element.addChildElement(codeNode);
        }
    }


    public boolean prepareForDesignView(GenElement genElement, String tag, IXml control) {
        String editable = getBuilderInputs().getString("Editable", null);
        // An editable field shows its value attribute replaced for the design view, keyed by the
        // element name; a read-only one is shown as sample text.
        if ("Yes".equalsIgnoreCase(editable)) {
            ControlHelperForDesignView.replaceValueAttribute(control, genElement.getName(), webApp);
        } else {
            ControlHelperForDesignView.createTextSample(tag, control);
        }
        return false;
    }


    /* (non-Javadoc)
     * @see com.valvatia.util.IExemplar#newInstance()
     */
    public Object newInstance() {
        return new FormattedTextBuilder();
    }

}
