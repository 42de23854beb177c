/*
 * Generates a method that fetches help values for one parameter field through a function-call
 * object, and optionally a lookup table fed by that method. doBuilderCall builds an ActionList
 * whose single action calls getHelpValues on the named object. If UseLookupTable is set, it then
 * invokes the lookup table builder with that method's result as its XML data.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.ActionList;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebApp;

import java.text.MessageFormat;

public class SAPHelpValuesBuilder implements WebAppBuilder {
    
    public interface Constants {
        String Name = "Name";
        String FunctionCallName="FunctionCallName";
        String ObjType = "ObjType";
        String Method = "Method";
        String Parameter = "Parameter";
        String Field = "Field";
        String UseLookupTable="UseLookupTable";
        String TestButton = "TestButton";
        String TestResults = "TestResults";
        String StripValuePrefix = "StripValuePrefix";
    }

    /**
     * Formats the six parameters as a method call, so {fc,o,m,p,f,"true"} gives
     * fc.getHelpValues(o,m,p,f,true); null entries print as null. Returns the Actions root, so the
     * ActionList receives the whole list.
     */
    protected IXml getHelpValuesActionXml (Object[] params) {
        IXml actionsXml = XmlUtil.create("Actions");
        IXml actionXml = actionsXml.addChildElement("Action");
        actionXml.addChildWithText("ActionType", "Method");        
        actionXml.addChildWithText("ActionName", MessageFormat.format("{0}.getHelpValues({1},{2},{3},{4},{5})",params));
        return actionXml.getParentElement();
    }
    
    public void doBuilderCall(GenContext context, WebApp app, BuilderCall call, BuilderInputs inputs) {
        String name = inputs.getString(Constants.Name, null);
        String functionCallName = inputs.getString(Constants.FunctionCallName, null);
        String objType = inputs.getString(Constants.ObjType, null);
        String method = inputs.getString(Constants.Method, null);
        String parameter = inputs.getString(Constants.Parameter, null);
        String field = inputs.getString(Constants.Field, null);
        boolean useLookupTable = inputs.getBoolean(Constants.UseLookupTable, false);
        boolean stripValuePrefix = inputs.getBoolean(Constants.StripValuePrefix, false);
        
        // Name Foo yields method Foo_GetHelpValues, which the lookup table below calls through its
        // MethodCall expression.
        String actionListFunction = name+"_GetHelpValues";
        ActionList actionList = new ActionList(call,context);
        actionList.setName(actionListFunction);
        actionList.setReturnType("com.valvatia.util.IXml");
        actionList.setActions(getHelpValuesActionXml(new Object[]{functionCallName,objType,method,parameter,field,""+stripValuePrefix}));
        actionList.invokeBuilder();
        
        if ( useLookupTable ){
            // Lookup entries take their value from each value element and their label from each
            // text element of the returned XML.
            BuilderInputs dbTableInputs = context.makeBuilderInputs();
            dbTableInputs.setString("DataType","XmlData");
            dbTableInputs.setString("GetDataFrom","BuilderInput");
            dbTableInputs.setString("Name", name);            
            String lookupTableXml = "${MethodCall/"+actionListFunction+"}";
            dbTableInputs.setString("XmlData",lookupTableXml);
            dbTableInputs.setString("ValueElementName","value");
            dbTableInputs.setString("LabelElementName","text");
            
            dbTableInputs.setString("RefreshInterval","300");
            
            context.invokeBuilder(call, "com.valvatia.builders.webapp.LookupTableBuilder",dbTableInputs);
        }
        
    }
}
