/*
 * Overrides the page navigation builder's hooks so navigation runs on the client. The selected
 * action, page title and previous page become client variables. Selected-class checks and
 * previous-page navigation become client methods, and target actions become client action lists.
 * The current page and the selected class are read through client script references.
 */
package com.valvatia.builders.webapp.client;

import com.valvatia.builders.webapp.PageNavigationBuilder;
import com.valvatia.builders.webapp.client.api.ClientActionList;
import com.valvatia.builders.webapp.client.api.ClientMethod;
import com.valvatia.builderutilities.CodeFormatter;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

public class ClientPageNavigationBuilder extends PageNavigationBuilder
{
	 protected void handleConstruction()
	 {
		 // After the parent's construction the three variables are declared client side, so
		 // builder name Nav gives NavSelectedAction, NavSelectedPageTitle and NavPreviousPage.
		 super.handleConstruction();
			
			ClientVariableUtils.setClientVariable(webApp, name + "SelectedAction");
			ClientVariableUtils.setClientVariable(webApp, name + "SelectedPageTitle");
			ClientVariableUtils.setClientVariable(webApp, name + "PreviousPage");
			
			// Mark these variables as initial load variables.
			webApp.getVariable(name + "SelectedAction").putProperty("com.valvatia.client.InitialLoadVariable", true);
			// Only the action and title are flagged for initial load; NavPreviousPage is not.
			webApp.getVariable(name + "SelectedPageTitle").putProperty("com.valvatia.client.InitialLoadVariable", true);
	 }

   protected void createGetSelectedClassMethod()
   {
       ClientMethod getSelectedClassClientMethod = new ClientMethod(builderCall, genContext);
       getSelectedClassClientMethod.setName(name + "GetSelectedClass");
   		
       /* Create the arguments */
       IXml args = XmlUtil.create("top");
       IXml arg = args.addChildElement("Argument");
       arg.addChildWithText("Name", "value");
       arg.addChildWithText("Type", "String");
       getSelectedClassClientMethod.setArguments(args);
       
       CodeFormatter code = new CodeFormatter();
       code.addLine("{");
       // Returns the class text "selected" when value equals the SelectedAction variable, and an
       // empty string otherwise.
       code.addLine("if (this.getVariable('" + name + "SelectedAction" + "') == value)");
       code.addLine("return \"selected\";");
       code.addLine("else");
       code.addLine("return \"\";");
       code.addLine("}");
       
       getSelectedClassClientMethod.setBody(code.toString());
       getSelectedClassClientMethod.invokeBuilder();   	
   }
   
   protected void createTargetAction(String actionString, String nameString, String actionListName)
   {
       ClientActionList clientActionList = new ClientActionList(builderCall, genContext);
       clientActionList.setName(actionListName);
   		
       IXml actions = buildTargetAction(actionString, nameString, actionListName);
       clientActionList.setActions(actions);
       
       clientActionList.invokeBuilder(); 	
   }

   
   protected String getCurrentPageCode()
   {
       return "${JavaScript/webAppAccess.getCurrentPage()}";  
   }
   
   protected void createPreviousPageAction()
   {
       ClientMethod method = new ClientMethod(builderCall, genContext);
       method.setName(name + "ToPreviousPage");
       // Navigates by passing the stored PreviousPage variable value to processPage.
       method.setBody("{ this.processPage(this.getVariable(\""+name + "PreviousPage" + "\"));}");

       method.invokeBuilder();
   }
   
   protected String getSelectedClassAttrValue(String itemLoopVar, String targetActionElementName)
   {
       // With name Nav, loop variable Item and element Action this yields [@=
       // this.NavGetSelectedClass('${Variables/Item/Action}') @], calling the client method
       // generated above.
       return "[@= this." + name + "GetSelectedClass" + "('${Variables/" + itemLoopVar + "/" + targetActionElementName + "}') @]";
   }
   
   public Object newInstance()
   {
       return new ClientPageNavigationBuilder();
   }
   

}
