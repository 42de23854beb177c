/*
 * Generates the objects needed to call an EJB through a hidden EJBCallMethods utility. Hidden home
 * and remote variables are created, and their instantiate methods call the utility's constructor
 * methods. The home constructor can use a cached variant. Method calls are added to set up the
 * JNDI environment, clear the remote handle and initialize. An optional custom constructor method
 * can be generated and named to the initialize call. Initialize is then bound to
 * System:OnWebAppLoad through EventHandlerBuilder.
 */
package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.api.Method;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.webapp.ActionListAction;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

/**
 *
 * Generates the variables and methods for calling an EJB:
 * 1. EJB Home variable with its constructor method
 * 2. EJB remote variable with its constructor method
 * 3. EJB utility variable with environment and initialization calls,
 *    run when the web app loads.
 *
 */
public class EJBCallBuilder implements WebAppBuilder, IExemplar {

   /**
    * Returns a fresh builder for each request made through IExemplar.
    */
   public Object newInstance() {
      return new EJBCallBuilder();
   }


  public void doBuilderCall(GenContext gc,
                         WebApp bo,
                         BuilderCall builderCall,
                         BuilderInputs builderInputs) {

    String builderName = builderInputs.getString("Name", null);
    // Only a missing Name stops the build here. An empty string passes this check.
    if (builderName == null)
    {
	    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, "Name required");
	    return;
    }
    
    String homeClassName = builderInputs.getString("HomeClassName", "");
    String remoteClassName = builderInputs.getString("RemoteClassName", "");
    
    String useCustomConstructor="false";
    
    String serverName = builderInputs.getString("ServerName", "");
    // These JNDI values pass through generateIndirectReference and are later added as argument
    // sources without quotes, unlike serverName.
    String providerURL = bo.generateIndirectReference(builderInputs.getString("JndiUrl", ""),"String");
    String initialContextFactory = bo.generateIndirectReference(builderInputs.getString("JndiContextFactory", ""),"String");
    String username = bo.generateIndirectReference(builderInputs.getString("JndiSecurityPrincipal", ""),"String");
    String password = builderInputs.getString("JndiSecurityCredentials", "");
    boolean useCache = builderInputs.getBoolean("CacheHome", false);

    // A password starting with "{obs}" is un-obscured by BSConfig after dropping its prefix. Only
    // then is it turned into an indirect reference.
    if (password != null && password.startsWith("{obs}"))
    		password = BSConfig.unObscureValue(password.substring(BSConfig.OBSCURED_VALUE_PREFIX_LEN));
    password = bo.generateIndirectReference(password,"String");	
    
    
    Variable util = bo.addLinkedObjectVariable(builderName + "Util", "com.valvatia.builders.webapp.methods.EJBCallMethods");    
    util.setHidden(true);
    
    // The CacheHome input selects homeConstructorUseCache in place of homeConstructor.
    if (useCache)
    		bo.addMethodCall(builderName + "HomeConstructor", builderName + "Util.homeConstructorUseCache");
    else
    		bo.addMethodCall(builderName + "HomeConstructor", builderName + "Util.homeConstructor");
    
    bo.addMethodCall(builderName + "RemoteConstructor", builderName + "Util.remoteConstructor");
    
    // With remote "com.x.AcctRemote" and returnType "AcctRemote", the full remote class name is
    // used. "Acct" does not match, so it stays "Acct". An empty returnType also matches, because
    // every string ends with "".
    String retType = builderInputs.getString("returnType", "");
    
    if(remoteClassName.endsWith(retType))
      retType = remoteClassName;
      
    if(retType==null || retType.equals(""))
      retType = remoteClassName;    
    
    Variable rv = bo.addLinkedObjectVariable(builderName, retType);
    rv.setInstantiateMethod(builderName + "RemoteConstructor");
    
    Variable hv = bo.addLinkedObjectVariable(builderName + "Home", homeClassName);
    hv.setInstantiateMethod(builderName + "HomeConstructor");
    hv.setHidden(true);

    String constr=builderInputs.getString("Constructor", "");
    
    String pkg=builderInputs.getString("imports", "");
    String jndiHomeName = builderInputs.getString("JNDIName", "");
    String instMethod = builderInputs.getString("InstantiateMethod", "");
	// When a Constructor body is given, a method named Name + "Constructor" is generated. Its
	// imports come from the "imports" input plus the log manager package. A non-empty
	// InstantiateMethod also sets the flag, but no method is generated for it.
	if (constr!=null && !constr.equals("")) {
		IXml impt=new TaggedData("Imports");
		impt.addChildWithText("Import", pkg);
        impt.addChildWithText("Import", "com.valvatia.appserver.logmanager.*");
        Method m = new Method(builderCall, gc);
	    
    	
	    m.setName(builderName+"Constructor");
	    m.setBody(constr);
	    m.setReturnType("Object");
	    m.setImports(impt);
	    m.invokeBuilder();
	    useCustomConstructor="true";
	}
	else if(instMethod!=null && !instMethod.equals("")) {
		useCustomConstructor="true";
	}
	
	
    ActionListAction a = 
            bo.addMethodCall(builderName + "InitializeEnvironment", 
                              builderName + "Util.initializeEnvironment");
      a.addArgumentSource("\"" + serverName + "\"");
      a.addArgumentSource(providerURL);
      a.addArgumentSource(initialContextFactory);
      a.addArgumentSource(username);
      a.addArgumentSource(password);
      
	// Adds a parameterless call that maps to the utility's clearRemoteHandle.
	bo.addMethodCall(builderName + "ClearRemoteReference",builderName + "Util.clearRemoteHandle");
	
	a = bo.addMethodCall(builderName + "Initialize", builderName + "Util.initialize");
	  a.addArgumentSource("\"" + builderName + "\"");
      a.addArgumentSource("\"" + jndiHomeName + "\"");
      a.addArgumentSource("\"" + useCustomConstructor + "\"");
      // The fourth argument is InstantiateMethod when set, and otherwise Name + "Constructor". The
      // latter is passed even when no constructor was generated, in which case the flag is
      // "false".
      if(instMethod!=null && !instMethod.equals(""))
         a.addArgumentSource("\"" + instMethod + "\"");
      else
         a.addArgumentSource("\"" + builderName + "Constructor" + "\"");

    
    // Binds the Initialize method call to the System:OnWebAppLoad event through
    // EventHandlerBuilder.
    BuilderInputs bi = gc.makeBuilderInputs();
    bi.setString("Name", builderName + "Initialize");
    bi.setString("EventName", "System:OnWebAppLoad");
    bi.setString("ActionName", builderName + "Initialize");
    
    gc.invokeBuilder(builderCall, 
                     "com.valvatia.builders.webapp.EventHandlerBuilder", 
                     bi);
     
   }
  
}
