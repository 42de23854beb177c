/*
 * Forwards a call to a method of another model instance. On first use it reads the target model,
 * profile and per-method argument and reply variable names from builder properties. Each call then
 * gathers the caller's variable values as arguments and invokes the method on the target. If a
 * reply variable is mapped for that method, the result is stored there. The fields filled by
 * initialize persist across calls, while methodName is overwritten by each call.
 */
package com.valvatia.builders.webapp;

import com.valvatia.appserver.log4j.LogCategory;
import com.valvatia.builders.webapp.methods.BuilderHelper;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebAppAccess;

import java.util.Hashtable;
import java.util.Vector;

public class ServiceConsumerDataHelper extends BuilderHelper {
  private String modelName;
  private String profile;
  private String methodName;
  /**
   * Maps a method name to a Vector of the caller's variable names, in argument order.
   */
  private Hashtable argvars;
  /**
   * Maps a method name to the variable that receives its result.
   */
  private Hashtable replyvars;
  private boolean initialized = false;
  private LogCategory logger = LogCategory.getInstance("com.valvatia.builders.webapp.ServiceConsumer");

  public void executeMethod(WebAppAccess webAppAccess, String mName) {
    if (!initialized) {
      initialize(webAppAccess);
    }
    WebAppAccess target = webAppAccess.getModelInstance(modelName, profile, false);
    String msg = "ServiceConsumerDataHelper: Target model: {0} Target method: {1}";
    logger.debug(StringUtil.printf(msg, modelName, mName));
    methodName = mName;

    Vector values = new Vector();
    StringBuffer sb = new StringBuffer("");
    // A method with no entry, or no argument map at all, is called with an empty argument array.
    Vector argsvec = ((argvars == null) ? null : (Vector) argvars.get(methodName));
    if (argsvec != null) { //when no arguments there's no vector

      for (int i = 0; i < argsvec.size(); i++) {
        String varname = (String) ((Vector) argvars.get(methodName)).get(i);
        Variable var = webAppAccess.getVariables().getVariable(varname);
        // Stops at the first variable that does not exist, so it and every later name are left out
        // and the call receives fewer arguments.
        if (var==null){
            
            //perhaps there is not corresponding argname for
            //this val, we can quit processing
            //this list.
            break;
        }
        if (logger.isDebugEnabled()) {
          String msg2 = "\narg name={0} value={1}";
          sb.append(StringUtil.printf(msg2, varname, var.getValue()));
          Object value = var.getValue();
          debugArray(sb,value);

        }
        // A value beginning with "${" is resolved through a property instead of passed as-is; the
        // index is 1-based, so i = 0 reads arg_1_reference.
        if (isIndirectReference( var)){
          values.add(getIndirectValue( webAppAccess, "arg_"+(i+1)+"_reference"));
        } else
        values.add(var.getValue());
      }
    }
    if (logger.isDebugEnabled() && sb.length() > 0)
      logger.debug(sb.toString());
    Object[] args = values.toArray();
    String msg1 = "Calling method: {0}";
    logger.debug(StringUtil.printf(msg1, methodName));
    // Without a reply mapping the result of the call is discarded.
    if (replyvars.get(methodName) == null) {
      target.callMethod(methodName, args);
      String msg2 = "returned from {0}";
      logger.debug(StringUtil.printf(msg2, methodName));
    } else {
      Object res = target.callMethod(methodName, args);
      if (logger.isDebugEnabled()) {
        sb = new StringBuffer();
        String msg2 = "{0} result: {1}";
        sb.append(StringUtil.printf(msg2, methodName, res));
        debugArray(sb,res);
        logger.debug(sb.toString());
      }
      webAppAccess.getVariables().getVariable((String) replyvars.get(methodName)).setValue(res);
    }
  }

    private boolean isIndirectReference(Variable var) {
        Object varVal = var.getValue();
        if (varVal == null) {
            return false;
        }
        // Uses toString, so any value type whose text starts with "${" counts.
        return varVal.toString().startsWith("${");
    }

    private void debugArray(StringBuffer sb, Object o){
        // Only object arrays are expanded one element per line; other values add nothing here.
        if (o instanceof Object[]){
          Object[] items = (Object[])o;
          for (int j=0; j < items.length; j++){
                  sb.append("\n\t["+j+"]: "+items[j]);
          }
        }
  }

  private void initialize(WebAppAccess webAppAccess) {
    if (!initialized) {
      name = (String) getProperty(webAppAccess, "Name");
      modelName = (String) getProperty(webAppAccess, "TargetModel");
      methodName = (String) getProperty(webAppAccess, "MethodName");
      profile = (String) getProperty(webAppAccess, "ProfileName");
      argvars = (Hashtable) getProperty(webAppAccess, "ArgNames");
      replyvars = (Hashtable) getProperty(webAppAccess, "ReplyName");
      initialized = true;
    }
  }
}
