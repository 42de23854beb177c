package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.List;

public class SAPTransactionBuilder implements WebAppBuilder {

  public interface Constants {
    String Name                   = "Name";
    String FunctionList           = "FunctionList";
  }
  
  public void doBuilderCall(GenContext cx, WebApp app, BuilderCall call, BuilderInputs inputs)
  {
    // get inputs
    String methodName = inputs.getString(Constants.Name, null);
    IXml   functionList = inputs.getXml(Constants.FunctionList, null);
    
    // create an array of method calls to make
    List<String> methodCalls = new ArrayList<String>();
    // Entries whose FunctionCallName is missing or empty are skipped. The generated method calls
    // only the named functions, in list order.
    for (IXml functionElement : (List<IXml>) functionList.getChildren()) {
      String functionCallName = functionElement.getText("FunctionCallName");
      if ((functionCallName != null) && (functionCallName.length() > 0)) methodCalls.add(functionCallName);
    }
 
    // create the new method
    Method method = app.addMethod(methodName);
    method.setReturnType("void");
    method.addLine("{");
    // With no usable function calls, the generated method body is just an empty block.
    if (methodCalls.size() > 0) {
      // output the first part to get the access object to use in subsequent calls
      String firstCall = methodCalls.get(0);
      // The first function's access object is passed to every call, including the first, so all
      // calls share one client.
      method.addLine("com.valvatia.builders.webapp.methods.SAPAccess sapAccess = " +
                     "(com.valvatia.builders.webapp.methods.SAPAccess)webAppAccess.callMethod(\"" + firstCall + ".getSAPAccess\");");
      // for each call, output the method call, passing in the connection object as an argument
      method.addLine("try {");
      for (String methodCall : methodCalls) {
        method.addLine("webAppAccess.callMethod(\"" + methodCall + ".executeUsingConnection\", sapAccess);");
      }
      method.addLine("}");
      // The finally block releases the shared client even when one of the calls throws.
      method.addLine("finally {");
      method.addLine("sapAccess.releaseClient();");
      method.addLine("}");
    }
    method.addLine("}");
  }

}
