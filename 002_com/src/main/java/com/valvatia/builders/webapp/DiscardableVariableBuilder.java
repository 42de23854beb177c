/*
 * Turns an existing web app variable into a request-scoped value that is produced on demand by a
 * generated DiscardableVariableHelper object. During the Construction phase the call is deferred
 * to PostConstruction. In the later pass the target variable is resolved, either from the output
 * parameter of a data service operation or from the VariableName input. The code then adds the
 * helper, points the variable's instantiate method at the helper, and registers the helper as the
 * variable's change listener. Paging variables linked to the target are also switched to request
 * scope.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.BuilderHelperUtil;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.structures.VariableUtil;
import com.valvatia.webapp.util.DataServiceUtils;

import java.text.MessageFormat;
import java.util.Iterator;

public class DiscardableVariableBuilder implements WebAppBuilder
{
	public DiscardableVariableBuilder()
	{
		super();
	}
	/**
	 * Adds the helper object named helperName and copies the builder settings onto it.
	 * ReloadingMethod and VariableName receive the values resolved in doBuilderCall, and each
	 * other call passes only a property name.
	 */
	private void makeHelper(BuilderInputs bi, WebApp bo, String helperName, String variableName, String reloader)
	{
		BuilderHelperUtil helper = new BuilderHelperUtil(
			bo,
			helperName,
			"com.valvatia.builders.webapp.methods.DiscardableVariableHelper", //$NON-NLS-1$
			bi );
		helper.setHelperProperty(Constants.SelectionType);
		helper.setHelperProperty(Constants.ServiceOperation);
		helper.setHelperProperty(Constants.ReloadingMethod,reloader);
		helper.setHelperProperty(Constants.VariableName,variableName);
		helper.setHelperProperty(Constants.EnableCaching);
		helper.setHelperProperty(Constants.CacheSize);
		helper.setHelperProperty(Constants.CacheName);
		helper.setHelperProperty(Constants.AutoFetch);
	}
	@Override
    public void doBuilderCall(
		GenContext gc,
		WebApp bo,
		BuilderCall builderCall,
		BuilderInputs builderInputs)
	{
		// The builder does its work only in the deferred PostConstruction pass, after Construction
		// has finished.
		if (gc.getGenerationPhase().equals("Construction")) //$NON-NLS-1$
		{
			gc.deferBuilderCall("PostConstruction",builderCall); //$NON-NLS-1$
		}
		else
		{
			String selectionType = builderInputs.getString(Constants.SelectionType,null);
			String serviceOperation = builderInputs.getString(Constants.ServiceOperation,null);
			String variableName = builderInputs.getString(Constants.VariableName,null);
			String reloadingMethod = builderInputs.getString(Constants.ReloadingMethod,null);
			String cacheSize = builderInputs.getString(Constants.CacheSize,null);
			// Checks only that the value is a non-negative integer. For "abc" the parse fails and
			// size stays -1, and "-5" gives -5, so both add an error. "0" is accepted, and an
			// empty value skips the check. Processing continues after the message.
			if (!StringUtil.isEmpty(cacheSize))
			{
				int size = -1;
				try { size = Integer.parseInt(cacheSize); } catch (Exception ex) { }
				if (size < 0)
				{
					builderCall.addMessage(
						BuilderCall.SEVERITY_ERROR,
						Messages.getString("DiscardableVariableBuilder.1")); //$NON-NLS-1$
				}
			}
			// In service operation mode, the operation supplies both the reloading method and the
			// variable name, replacing the ReloadingMethod and VariableName inputs.
			if (Constants.SelectionType_ServiceOperation.equals(selectionType))
			{
				ServiceOperation op = DataServiceUtils.getServiceOperation(bo,serviceOperation);
				if (op == null)
				{
					String tg = Messages.getString("DiscardableVariableBuilder.2"); //$NON-NLS-1$
					tg = MessageFormat.format(tg,serviceOperation);
					builderCall.addMessage(BuilderCall.SEVERITY_ERROR,tg);
					return;
				}
				reloadingMethod = op.getExecutionMethodName();
				ServiceParameter param = DataServiceUtils.getServiceParameter(bo,serviceOperation,ServiceParameter.OUTPUT);
				if (param == null)
				{
					String tg = Messages.getString("DiscardableVariableBuilder.3"); //$NON-NLS-1$
					tg = MessageFormat.format(tg,serviceOperation);
					builderCall.addMessage(BuilderCall.SEVERITY_ERROR,tg);
					return;
				}
				variableName = param.getVariableName();
			}
			else
			{ // assume specified variable
				// Any other selection type, including null, needs an explicit variable name.
				if (StringUtil.isEmpty(variableName))
				{
					builderCall.addMessage(
						BuilderCall.SEVERITY_ERROR,
						Messages.getString("DiscardableVariableBuilder.4")); //$NON-NLS-1$
					return;
				}
			}
			// Stores the resolved variable name back into the inputs under "Name".
			builderInputs.setString("Name",variableName); //$NON-NLS-1$
			Variable target = bo.getVariable(variableName);
			if (target == null)
			{
				String tg = Messages.getString("DiscardableVariableBuilder.5"); //$NON-NLS-1$
				tg = MessageFormat.format(tg,variableName);
				builderCall.addMessage(
					BuilderCall.SEVERITY_ERROR,
					tg);
				return;
			}
			// For variable "orders", helperName is "ordersHelper" and the default getter is
			// "ordersHelper.getVariableValue".
			String helperName = variableName+"Helper"; //$NON-NLS-1$
			String previm = target.getInstantiateMethod();

			String getter = StringUtil.strcat(helperName,".getVariableValue"); //$NON-NLS-1$
			// With no previous instantiate method, the variable reads its value straight from the
			// helper's getVariableValue.
			if ( (previm != null) && (previm.length() > 0) )
			{
				///////////////////////////////////////////////////////////////////
				// When there is an existingInstantiateMethod, we just make a method wrapper
				// for it and call it if the getter returns null
				///////////////////////////////////////////////////////////////////
				String body = StringUtil.strcat(
					"{\n" + //$NON-NLS-1$
					"    Object value = webAppAccess.callMethod(\"", //$NON-NLS-1$
					getter,
					"\");\n" + //$NON-NLS-1$
					"    if (value != null) return value;\n" + //$NON-NLS-1$
					"    return webAppAccess.callMethod(\"", //$NON-NLS-1$
					previm,
					"\");\n" + //$NON-NLS-1$
					"}"); //$NON-NLS-1$
				// getter now names the wrapper, for example "ordersHelperInstantiator", so the
				// setInstantiateMethod call below installs the wrapper rather than the helper
				// getter.
				getter = helperName+"Instantiator"; //$NON-NLS-1$
				Method instantiator = bo.addMethod(getter);
				instantiator.setBody(body);
				instantiator.setReturnType("Object"); //$NON-NLS-1$
				instantiator.setVisibility(WebAppObject.NEVER_VISIBLE);
			}
			target.setInstantiateMethod(getter);
			makeHelper(builderInputs,bo,helperName,variableName,reloadingMethod);

			// Hides the variable registered under the helper's name, if one exists.
			Variable presentation = bo.getVariable(helperName);
			if (presentation != null)
			{
				presentation.setHidden(true);
			}
			// This property holds the name of the paging assistant variable for the target.
			String pagingAssistantVariableName = 
				(String)target.getProperty("valvatia.IsPagingSourceVariable"); //$NON-NLS-1$
			if (pagingAssistantVariableName != null)
			{
				Variable v = bo.getVariable(pagingAssistantVariableName);
				if (v != null)
				{
					v.putProperty("valvatia.useRequestDataCache","true"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				// Finds the data retriever and data variables whose property value equals that
				// assistant name, and puts each one found in request scope.
				v = findPagingAssociatedVariable(bo,pagingAssistantVariableName,"valvatia.IsPagingDataRetrieverVariable"); //$NON-NLS-1$
				if (v != null)
				{
					v.setPersistFlag(Variable.PERSIST_REQUEST_SCOPE);
				}
				v = findPagingAssociatedVariable(bo,pagingAssistantVariableName,"valvatia.IsPagingDataVariable"); //$NON-NLS-1$
				if (v != null)
				{
					v.setPersistFlag(Variable.PERSIST_REQUEST_SCOPE);
				}
			}
			target.setPersistFlag(Variable.PERSIST_REQUEST_SCOPE);
			// Changes to the target are sent to the helper's onVariableChange method.
			VariableUtil.addChangeListener(target,StringUtil.strcat(helperName,".onVariableChange")); //$NON-NLS-1$
		}
	} // end doBuilderCall
	
	/**
	 * Scans every variable in iteration order and returns the first one whose propertyName value
	 * equals pagingAssistantVariableName. Returns null if none matches.
	 */
	private Variable findPagingAssociatedVariable(WebApp bo, String pagingAssistantVariableName, String propertyName)
	{
		Iterator vars = bo.getVariables();
		while (vars.hasNext())
		{
			Variable v = (Variable)vars.next();
			Object oref = v.getProperty(propertyName);
			if (oref != null)
			{
				if (oref.equals(pagingAssistantVariableName))
				{
					return v;
				}
			}
		}
		return null;
	}

	/**
	 * Input names read from BuilderInputs and copied onto the helper, plus the selection type
	 * values.
	 */
	public interface Constants
	{
		String SelectionType = "SelectionType"; //$NON-NLS-1$
		String ServiceOperation = "ServiceOperation"; //$NON-NLS-1$
		String VariableName = "VariableName"; //$NON-NLS-1$
		String ReloadingMethod = "ReloadingMethod"; //$NON-NLS-1$
		String EnableCaching = "EnableCaching"; //$NON-NLS-1$
		String CacheSize = "CacheSize"; //$NON-NLS-1$
		String CacheName = "CacheName"; //$NON-NLS-1$
		String AutoFetch = "AutoFetch"; //$NON-NLS-1$
		String SelectionType_ServiceOperation = "DataServiceOperation" ; //$NON-NLS-1$
		String SelectionType_SpecifiedVariable = "SpecifiedVariable" ; //$NON-NLS-1$
	} // end Constants interface
	
} // end DiscardableVariableBuilder
