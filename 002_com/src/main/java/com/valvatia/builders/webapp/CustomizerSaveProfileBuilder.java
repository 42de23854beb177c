package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.ActionList;
import com.valvatia.builders.webapp.api.Button;
import com.valvatia.builders.webapp.api.ErrorHandler;
import com.valvatia.builders.webapp.foundation.WebAppControlBuilder;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.webapp.WebApp;

/**
 * CustomizerSaveProfileBuilder creates a button that will attempt to save the active profile
 * in the given WebApp object.
 * <p>
 * "Name" builder input specifies the identifying name for all other generated page builders.
 * This name is prefixed onto any sub-builders being generated.
 * <p>
 * "ButtonText" text of the HTML Button or HTML HREF the builder creates.
 * <p>
 * "RefreshAction" name of the WebApp page or method to call upon saving the profile.
 * <p>
 * "OnErrorAction" name of the WebApp page or method to call if the save fails. Most
 * likely for failure will be a save of existing data and the end user is asked if they wish
 * to overwrite.
 * <p>
 * PageLocation is used for generation of control in page context.
 */
public class CustomizerSaveProfileBuilder implements WebAppControlBuilder, IExemplar
{
	/**
	 * CustomizerSaveProfileBuilder constructor
	 */
	public CustomizerSaveProfileBuilder()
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
		// Get the builder inputs.
		String builderName = builderInputs.getString("Name", "SaveProfile");
		String strText = builderInputs.getString("ButtonText", "Save Profile");
		String strRefresh = builderInputs.getString("RefreshAction",  "");
		String strOnError = builderInputs.getString("OnErrorAction", "");
		// An empty refresh action is left as "" and passed on unchanged as the second action.
		if (strRefresh != null && strRefresh.length() >0)
		{
			// Action type 2 is a method action.
			if (webApp.getActionType(strRefresh) == 2)
			{
				strRefresh = "MethodAction." + strRefresh;
			}
			else
			{
				strRefresh = "PageAction." + strRefresh;
			}
		}
		// Names derive from the Name input, e.g. Name "saveButton" gives
		// "Save_Profiles_saveButton_method" and "Save_Profiles_saveButton_OnSaveError_handler", so
		// Name must differ between save builders in one web app.
		String strPageUniqueName = "Save_Profiles_" + builderName;
		String strPageUniqueMethod = strPageUniqueName + "_method";
		String strOnSaveErrorHandler = strPageUniqueName + "_" + "OnSaveError" + "_handler";

		ActionList onSave = new ActionList(builderCall, genContext);
		onSave.setName(strPageUniqueMethod);
		// The save runs first and the refresh second, so the refresh shows the saved state.
		onSave.setActionListAction1("MethodAction.UpdateAndSaveProfileSets");
		onSave.setActionListAction2(strRefresh);
		onSave.invokeBuilder();
		
		if (strOnError != null && strOnError.length() > 0)
		{
			// If the save method fails, for example because saved values already exist,
			// run the given error action, which can ask the end user whether to overwrite.
			ErrorHandler saveErrorHandler = new ErrorHandler(builderCall, genContext);
			saveErrorHandler.setName(strOnSaveErrorHandler);
			// The handler covers the action list method; the error action name is used as given,
			// without the prefix the refresh action gets.
			saveErrorHandler.setErrorAction(strPageUniqueMethod);
			saveErrorHandler.setActionName(strOnError);
			saveErrorHandler.invokeBuilder();
		}	
		
		// Create the necessary controls
		Button saveBtn = new Button(builderCall, genContext);
		saveBtn.setAction(strPageUniqueMethod);
		saveBtn.setLabel(strText);
		// The button is placed at the page location passed to this builder.
		saveBtn.setPageLocation(pageLocation);
		saveBtn.invokeBuilder();	
	}
	/**
	 * Implements IExemplar. Returns a new instance of this builder.
	 * @return java.lang.Object
	 */
	public Object newInstance()
	{
		return new CustomizerSaveProfileBuilder();
	}
}
