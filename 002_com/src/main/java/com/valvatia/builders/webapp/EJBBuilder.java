/*
 * Sets up access to an EJB through a utility object of type EJBMethods. It adds home and remote
 * variables whose instantiate methods call the utility's constructors. It also adds
 * InitializeEnvironment and Initialize method calls with literal string arguments. Initialize is
 * then bound to the System:OnWebAppLoad event through EventHandlerBuilder. The builder does
 * nothing except report an error when Name is not a valid web app object name.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.webapp.ActionListAction;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppUtil;
import com.valvatia.webapp.structures.WebAppImpl;

/**
 *
 * Generates the EJB variables and methods used by the model:
 * 1. EJB Home variable with its constructor method
 * 2. EJB remote variable with its constructor method
 * 3. EJB utility variable with environment and initialization calls,
 *    run when the web app loads.
 *
 */
public class EJBBuilder implements WebAppBuilder, IExemplar {

   /**
    * Returns a fresh builder for each request made through IExemplar.
    */
   public Object newInstance() {
      return new EJBBuilder();
   }


  public void doBuilderCall(GenContext gc,
                         WebApp bo,
                         BuilderCall builderCall,
                         BuilderInputs builderInputs) {
   
    String builderName = builderInputs.getString("Name", null);
    if (WebAppImpl.isValidName (builderName)) {
      String homeClassName = builderInputs.getString("HomeClassName", "");
      String remoteClassName = builderInputs.getString("RemoteClassName", "");
      String homeInterfaceName = builderInputs.getString("HomeInterfaceName", "");
      String constructor = builderInputs.getString("Constructor", "");
      // Strips the action prefix, so "MethodAction.doInit" becomes "doInit".
      if (constructor.startsWith("MethodAction.")) {
          constructor = constructor.substring("MethodAction.".length(),constructor.length());
      }
      String providerURL = builderInputs.getString("ProviderURL", "");
      String initialContextFactory = builderInputs.getString("InitialContextFactory", "");
      String username = builderInputs.getString("Username", "");
      String password = builderInputs.getString("Password", "");
      
      // Values that start with "${" are replaced by generateIndirectReference, and other values
      // are used as written.
      if (username.startsWith("${")){
    	  username = bo.generateIndirectReference(username,"String");
      }
      
      if (password.startsWith("${")){
    	  password = bo.generateIndirectReference(password,"String");
      }
      
      // For Name "acct" this creates acctUtil, acctHomeConstructor, acctHome,
      // acctRemoteConstructor, acct, acctInitializeEnvironment and acctInitialize.
      bo.addLinkedObjectVariable(builderName + "Util", "com.valvatia.builders.webapp.methods.EJBMethods");
      bo.addMethodCall(builderName + "HomeConstructor", builderName + "Util.homeConstructor");
      Variable hv = bo.addLinkedObjectVariable(builderName + "Home", homeClassName);
      hv.setInstantiateMethod(builderName + "HomeConstructor");
      
      // The external class association is made only at design time.
      if (gc.isDesignTime()){
      	WebAppUtil.makeExternalClassAssociation(bo, builderCall, hv, homeClassName);
      }
      
      bo.addMethodCall(builderName + "RemoteConstructor", builderName + "Util.remoteConstructor");
      Variable rv = bo.addLinkedObjectVariable(builderName, remoteClassName);
      rv.setInstantiateMethod(builderName + "RemoteConstructor");
      ActionListAction a = 
            bo.addMethodCall(builderName + "InitializeEnvironment", 
                              builderName + "Util.initializeEnvironment");
      // Each argument is wrapped in double quotes, so it reaches initializeEnvironment as a string
      // literal.
      a.addArgumentSource("\"" + providerURL + "\"");
      a.addArgumentSource("\"" + initialContextFactory + "\"");
      a.addArgumentSource("\"" + username + "\"");
      a.addArgumentSource("\"" + password + "\"");
      
      a = bo.addMethodCall(builderName + "Initialize", builderName + "Util.initialize");
      String bConstructor = "false";
      // The flag is "true" whenever a constructor was given, so an empty Constructor input yields
      // "false".
      if (constructor != null && constructor.length() > 0) bConstructor = "true";      
      a.addArgumentSource("\"" + builderName + "\"");
      a.addArgumentSource("\"" + homeInterfaceName + "\"");
      a.addArgumentSource("\"" + bConstructor + "\"");
      a.addArgumentSource("\"" + constructor + "\"");
      

      // Builds inputs for EventHandlerBuilder so that acctInitialize runs when the web app loads.
      BuilderInputs bi = gc.makeBuilderInputs();
      bi.setString("Name", builderName + "Initialize");
      bi.setString("EventName", "System:OnWebAppLoad");
      bi.setString("ActionName", builderName + "Initialize");
      
      gc.invokeBuilder(builderCall, 
                     "com.valvatia.builders.webapp.EventHandlerBuilder", 
                     bi);
     
      
    }
    else builderCall.addMessage(BuilderCall.SEVERITY_ERROR, 
      builderName + Messages.getString("EJBBuilder._is_not_a_valid_webApp_object_name._62") + 
      Messages.getString("EJBBuilder.__The_name_must_be_a_valid_Java_identifier_and_cannot_include_spaces._63"));
  }

}
