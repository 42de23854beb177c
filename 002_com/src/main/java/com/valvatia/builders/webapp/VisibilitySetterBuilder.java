/*
 * Makes a page element conditionally visible by wrapping it in a JSP if block. HideNever or an
 * empty comparison type leaves it alone, and HideAlways removes it, or at design time wraps it in
 * an if (false) block. InlineMethod turns the MethodBody input into a generated boolean method
 * that is tested with the HideWhenFalse comparison. Other types are passed with FirstValue and
 * SecondValue to VisibilitySetter.isVisible in the generated test.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.foundation.WebAppControlGenHandler;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.util.WebAppUIHelper;

public class VisibilitySetterBuilder extends BaseWebAppControlBuilder implements IExemplar
{
    protected void handleControl(Page page, IXml element)
    {
    	WebAppControlGenHandler.removeOverwriteWarning(genContext, builderCall);
    	
    	String type = builderInputs.getString("ComparisonType", "");
        if (type == null || type.length() == 0 || "HideNever".equalsIgnoreCase(type)) {
            return;
        }
        else if ("HideAlways".equalsIgnoreCase(type))
        {
            // At design time the element stays in the JSP, so it can still be seen in the
            // Designer, but it never renders.
            if (genContext.isDesignTime())
            {
                //wrap the element with a permanently "false" test
                String testText = "<% if (false) { /* This section appears in the JSP in the Designer only. */ %>\n";
                wrapElementWithTest(element, testText);
            }
            else
            {
                //remove the entire element 
                element.getParentElement().removeChildElement(element);
            }
            return;
        }
        String firstValue, secondValue;
        if ("InlineMethod".equals(type))
        {
            String name = builderInputs.getString("Name", null);
            // The method is named from Name or the call's readable name plus Method, e.g. Hide1
            // gives Hide1Method before it is made unique.
            if (name == null || name.length() == 0) name = builderCall.getReadableName();
            name += "Method";
            WebApp webApp2 = getWebApp();
            name = webApp2.generateUniqueName(name);
            Method method = webApp2.addMethod(name);
            method.setReturnType("boolean");
            String body = builderInputs.getString("MethodBody", null);
            method.setBody(body);
            firstValue = StringUtil.strcat("${MethodCall/", name, "}");
            secondValue = "";
            // The method call becomes the first value and the comparison switches to
            // HideWhenFalse, so the generated test checks the method's result.
            type = "HideWhenFalse";
            method.setVisibility(WebAppObject.NEVER_VISIBLE);
        }
        else
        {
            firstValue = builderInputs.getString("FirstValue", "");
            secondValue = builderInputs.getString("SecondValue", "");
        }
        type = generateIndirectReference(type, "String");
        // References are checked while still in ${...} form, before they are turned into Java
        // expressions.
        WebAppUIHelper.checkVarRefExists(firstValue, webApp, builderCall);
        firstValue = generateIndirectReference(firstValue, "String");
        WebAppUIHelper.checkVarRefExists(secondValue, webApp, builderCall);
        secondValue = generateIndirectReference(secondValue, "String");
        String cls = "com.valvatia.methods.VisibilitySetter";
        String testText = StringUtil.strcat("<% if (", cls, ".isVisible(", type, ", ", firstValue, ", ", secondValue, ")) { %>");
        wrapElementWithTest(element, testText);
     }
    
    /**
     * Puts the opening test before the element and the closing brace right after it, appending it
     * when the element is the last child, so the if block encloses exactly this element.
     */
    protected void wrapElementWithTest(IXml element, String testText)
    {
        IXml parent = element.getParentElement();
        IXml codeNode = XmlUtil.createRawTextElement(testText);
        parent.insertBefore(codeNode, element);
        codeNode = XmlUtil.createRawTextElement("<% } %>");
        
        //use the next sibling to mimic the addChild method
        IXml sibling = element.getNextSiblingElement();
        if (sibling == null) parent.addChildElement(codeNode);
        else parent.insertBefore(codeNode, sibling);

    }
    
    public Object newInstance()
    {
       return new VisibilitySetterBuilder();
    }

    //no preparation of the element is needed
    protected void preprocessElement(IXml element)
    {
    }

}
