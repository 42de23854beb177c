package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.HTMLEventAction;
import com.valvatia.builders.webapp.api.Method;
import com.valvatia.builders.webapp.api.MethodCall;
import com.valvatia.builders.webapp.api.Select;
import com.valvatia.builders.webapp.foundation.WebAppControlBuilder;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationEntry;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.methods.customizer.WebAppCustomizerBase;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebApp;

import java.util.Collection;
import java.util.Iterator;

/**
 * CustomizerSelectProfilesBuilder creates a select list containing the given list of
 * profiles.
 * PageLocation is used for generation of control in page context.
 */
public class CustomizerSelectProfilesBuilder implements WebAppControlBuilder, IExemplar
{
	/**
	 * CustomizerSelectProfilesBuilder constructor
	 */
	public CustomizerSelectProfilesBuilder()
	{
	}
	/**
	 * Do the builder call.
	 * 
	 * @param genContext com.valvatia.generation.GenContext
	 * @param webApp com.valvatia.webapp.WebApp
	 * @param builderCall com.valvatia.generation.BuilderCall
	 * @param builderInputs com.valvatia.generation.BuilderInputs
	 * @param pageLocation com.valvatia.builders.webapp.pagelocation.PageLocation
	 */
	public void doBuilderCall(
		GenContext genContext,
		WebApp webApp,
		BuilderCall builderCall,
		BuilderInputs builderInputs,
		PageLocation pageLocation)
	{
		// In the validation pass, drop the form name warning raised by the generated HTML event.
		if (genContext.getGenerationPhase().equals("Validation"))
		{
			// The same form name warning as in the sample page builder is removed here; the "form"
			// action type set below is the kind that raises it.
			String warnings = builderCall.getMessage(BuilderCall.SEVERITY_WARNING);
			if (warnings !=null && warnings.length() > 0)
			{
				String newWarnings = StringUtil.replace(
					warnings,
					"An HTML Event with Action Type set to form submission should also have the advanced Form Name builder input specified.",
					"");
				builderCall.clearMessage(BuilderCall.SEVERITY_WARNING);
				builderCall.addMessage(BuilderCall.SEVERITY_WARNING, newWarnings);
			}
		}
		else
		{
			// Get the name of this builder.
			String builderName = builderInputs.getString("Name", "ProfileSelector");
			
			// Get the name of the variable containing the list of profiles to show.
			// The variable should be of XML type as per the syntax for a useable Select list
			// for example :
			//    <list>
			//    <item><name>login1_d29fb</name><value>login1_d29fb</value></item>
			//    <item><name>login1_d29fc</name><value>login1_d29fc</value></item>
			//    </list>
			String selectionData = builderInputs.getString("SelectionData", "${Variables/ProfileSelections}");
			
			// Determine from the PageLocation the 'name' of the location.  This name is
			// passed on as the name of the select list control.
			Collection locations = pageLocation.getLocations();
			// Defaults to the builder name; otherwise the name attribute of the first location
			// entry is used.
			String location = builderName;
			if (locations != null && locations.isEmpty() == false)
			{
				Iterator it = locations.iterator();
				if (it.hasNext())
				{
					IXml tag = ((PageLocationEntry)it.next()).getLocation();
					if (tag != null)
					{
						location = tag.getAttribute("name");
					}
				}
			}

			Select profileSelect = new Select(builderCall, genContext);
			profileSelect.setOptions(selectionData);
			profileSelect.setTextKey("name");
			profileSelect.setValueKey("value");
			// The current choice is bound to the SelectedProfiles variable.
			profileSelect.setSelectedValues("${Variables/SelectedProfiles}");
			profileSelect.setPageLocation(pageLocation);
			profileSelect.invokeBuilder();

			// Create a method call that stores the name of this select list control
			// in the WebApp utility object for use by the ensuing methods.
			String assignmentMethodCall = builderName + "_setBuilderNameVariable";
			MethodCall mcSetBuilderNameVar = new MethodCall(builderCall, genContext);
			mcSetBuilderNameVar.setName(assignmentMethodCall);
			// The utility object variable SelectProfileControlName is set to the location name
			// found above.
			mcSetBuilderNameVar.setMethodName(WebAppCustomizerBase.LJO_NAME+".setVariable");
			mcSetBuilderNameVar.setArgumentSource1("SelectProfileControlName");
			mcSetBuilderNameVar.setArgumentSource2(location);
			mcSetBuilderNameVar.invokeBuilder();
			
			// Create a wrapper method that :
			//   1. Associates the name of the select profile list control with the WebApp.
			//   2. Tells the utility object to set the active profiles from the select list's input.
			String selectProfileMethodName = builderName + "_selectProfileMethod";
			Method selectProfileMethod = new Method(builderCall, genContext);
			selectProfileMethod.setName(selectProfileMethodName);
			// The control name is set first so that setActiveProfilesFromInput, called next, can
			// tell which control's input to read.
			selectProfileMethod.setBody(
				"{\n"+
				"    webAppAccess.processAction(\""+assignmentMethodCall+"\");\n"+
				"    webAppAccess.processAction(\""+WebAppCustomizerBase.LJO_NAME+".setActiveProfilesFromInput\");\n"+
				"}\n");
			selectProfileMethod.invokeBuilder();
			// Create an end user event that will call this method upon change in the select list.
			HTMLEventAction  psSelectAction = new HTMLEventAction(builderCall, genContext);
			psSelectAction.setPageLocation(pageLocation);
			psSelectAction.setEventName("onchange");
			psSelectAction.setIsModelAction(true);
			// This form action type is what raises the warning removed in the validation pass.
			psSelectAction.setActionType("form");
			psSelectAction.setAction(selectProfileMethodName);
			psSelectAction.setRenderOuterPage(true);
			psSelectAction.invokeBuilder();
			
			// Defer out this builder.  After all the other builders are generated, re-generate this
			// builder. 
			genContext.deferBuilderCall("Validation", builderCall);					
		}	
	}
	/**
	 * Implements IExemplar. Returns a new instance of this builder.
	 * @return java.lang.Object
	 */
	public Object newInstance()
	{
		return new CustomizerSelectProfilesBuilder();
	}
}
