package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.appserver.log4j.LogCategory;
import com.valvatia.builders.webapp.methods.BuilderHelper;
import com.valvatia.builders.webapp.methods.TransformPagedResultsProducer;
import com.valvatia.builders.webapp.service.ServiceBuilderRuntimeUtil;
import com.valvatia.builders.webapp.service.ServiceBuilderUtil;
import com.valvatia.builderutilities.PageAutomationRuntime;
import com.valvatia.factory.model.mapping.ServiceMapper;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.LinkedModel;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebAppAccess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

public class ServiceConsumer2DataHelper extends BuilderHelper {
	/**
	 * Read once when the class loads, so changing the property later has no effect on running
	 * code.
	 */
	private static boolean cloneRuntimeVar = BSConfig.getPropertyBoolean("valvatia.webapp.serviceConsumer.cloneRuntimeVar",false);
	/**
	 * Executes the operation (targetOpName) in the provider model.
	 * @param webAppAccess - the current webAppAccess for the consumer
	 * @param targetOpName
	 * @param withArgs
	 * @return the value of the first output variable, or null if there is none
	 */
	@SneakyThrows
	public Object executeOperation(WebAppAccess webAppAccess, String targetOpName, Boolean withArgs) {
		Object res = null;
		String linkedModelName = null;
		// Builder properties are read once on first use and kept in fields; the provider model
		// name is read again on each call.
		if (!initialized) {
			initialize(webAppAccess);
		}

		if (logger.isDebugEnabled()) {
			String msg = Messages.getString("ServiceConsumer2DataHelper.0");
			logger.info(StringUtil.printf(msg,targetModelName,targetOpName));
		}
		try {
			targetModelName = (String) getProperty(webAppAccess, "ProviderModel");
			String alternateModelName = ServiceMapper.getInstance().getService(targetModelName, getParameterMap(webAppAccess));
			if (!alternateModelName.equals(targetModelName)) {
				if (logger.isDebugEnabled()) {
					String msg = Messages.getString("ServiceConsumer2DataHelper.1");
					logger.info(StringUtil.printf(msg,targetModelName,alternateModelName));
				}
				// Overwrites the field for this call only; each call starts again from the
				// configured provider model name.
				targetModelName = alternateModelName;
			}
		} catch (Exception e) {
			throw new WrappedException(e);
		}

		//Get the target service variables
		WebAppAccess targetModel = getModelInstance(webAppAccess, targetModelName, profileName);
		DataService targetDataService = ServiceBuilderRuntimeUtil.findPublicDataService(targetModel.getWebApp());
		DataService thisDataService = webAppAccess.getWebApp().getDataService(dataServiceName);
		ServiceOperation targetOperation = targetDataService.getOperation(targetOpName);
		List outputVars = new ArrayList();
		for (Iterator targetParams = targetOperation.getParameters(); targetParams.hasNext();) {
			ServiceParameter targetOpParam = (ServiceParameter) targetParams.next();
			Variable targetRuntimeVar = targetModel.getVariables().getVariable(targetOpParam.getVariableName());
			Variable thisRuntimeVar = findRuntimeVarForParam(webAppAccess, thisDataService, targetOperation.getName(), targetOpParam.getName());
			// direction 0 = input, 1 = output, 2 = input/output
			if (targetOpParam.getDirection() == ServiceParameter.INPUT || targetOpParam.getDirection() == ServiceParameter.IN_OUT) {
				//Assign target inputs
				
				//First, conditionally deal with the indirects
				List tmpList = new ArrayList();
				if (indirectRefs.size() > 0) {
					ServiceBuilderRuntimeUtil.collectInputs(webAppAccess.getWebApp(), tmpList, thisRuntimeVar, targetOpName + ".", true);
					for (Iterator refsIter = indirectRefs.iterator(); refsIter.hasNext();) {
						String refName = (String) refsIter.next();
						// Only references that appear among the consumer variable's inputs
						// (collected with the operation name and "." as prefix) are resolved.
						if (tmpList.contains(refName)) {
							Object val = getIndirectValue(webAppAccess, refName);
							// Indirect values are pushed into the consumer variable only when the
							// call has no explicit arguments.
							if (!withArgs .booleanValue()) {
								refName = createReferencePath(refName);
								assignInputToVar(webAppAccess, thisRuntimeVar, val, refName);
							}
						}
					}
				}
				
				//Then set the var, no matter what.
				if (cloneRuntimeVar) {
					targetRuntimeVar.setValue(((Variable)thisRuntimeVar.clone()).getValue());
				} else {
					Object value = thisRuntimeVar.getValue();
					if (value instanceof IXml) {
						targetRuntimeVar.setValue(((IXml)value).cloneElement());
					} else {
						targetRuntimeVar.setValue(value);
					}
				}
				if (logger.isDebugEnabled()) {
					String msg = Messages.getString("ServiceConsumer2DataHelper.3");
					logger.info(StringUtil.printf(msg,thisRuntimeVar.getName(), thisRuntimeVar.getValue()));
				}				
			}

			if (targetOpParam.getDirection() == ServiceParameter.OUTPUT || targetOpParam.getDirection() == ServiceParameter.IN_OUT) {
				//Remember for swizzling after method executed
				outputVars.add(new Variable[] {targetRuntimeVar,thisRuntimeVar});
			}

		}
		
		//Handle context variables
		handleContextVariables(webAppAccess, targetModel, targetOperation);

		//Call the method - this should load the structure of any output variables
		try {
			targetModel.callMethod(targetOperation.getExecutionMethodName());
		}
		finally {
			// Runs even if the provider method throws, so a stateful provider instance is still
			// kept as a linked model. Stateless services just report the provider model name.
			linkedModelName = isStateful(targetDataService) ? saveModelInstance(webAppAccess, targetModel) : targetModelName;
		}

		//Assign target outputs
		boolean firstVar = true;
		// Outputs come back in parameter order, and the first one becomes the return value. With
		// no output parameters the method returns null.
		for (Iterator outputIterator = outputVars.iterator(); outputIterator.hasNext();) {
			Variable[] outVars = (Variable[]) outputIterator.next();
			Variable targetRuntimeResultVar = outVars[0];
			Variable thisRuntimeVar = outVars[1];
			thisRuntimeVar.setValue(targetRuntimeResultVar.getValue());
			//set return value to first var - this isn't even remotely fool proof
			if(firstVar) {
				firstVar = false;
				res = thisRuntimeVar.getValue();
			}
			if (logger.isDebugEnabled()) {
				String msg = Messages.getString("ServiceConsumer2DataHelper.4");
				logger.debug(StringUtil.printf(msg,thisRuntimeVar.getName(), thisRuntimeVar.getValue()));
			}
		}
		// Lets a paged-results producer find its provider again on later page requests.
		if (res instanceof TransformPagedResultsProducer && linkedModelName != null) {
			TransformPagedResultsProducer producer = (TransformPagedResultsProducer)res;
			producer.setProviderModelReference(isStateful(targetDataService), linkedModelName, profileName);
		}

		return res;
	}

	/**
	 * Strips the leading segment and turns the remaining dots into slashes, e.g.
	 * "getOrders.Inputs.Id" becomes "Inputs/Id". A name with no dot is returned unchanged.
	 */
	private String createReferencePath(String refName) {
		int index = refName.indexOf('.');
		if (index != -1) {
			refName = refName.substring(index+1);
			refName = refName.replace('.','/');
		}
		return refName;
	}

	private Map getParameterMap(WebAppAccess webAppAccess) {
		Map map = new HashMap();
		//Get parms
		IXml mappingParameters = (IXml) getProperty(webAppAccess, "MappingParameters");
		if (mappingParameters == null) return map;
		
		// Rows with an empty name or value are skipped. Values holding an indirect reference are
		// resolved before they go to the service mapper.
		for (IXml param = mappingParameters.getFirstChildElement(); param != null; param = param.getNextSiblingElement()){
			//get name
			String name = param.getText("Name");
			String value = param.getText("Value");
			if (!StringUtil.isEmpty(name) && !StringUtil.isEmpty(value)) {
				if (ServiceBuilderUtil.containsIndirectReference(value)) {
					value = (String) getIndirectValue(webAppAccess, value);
				}
				map.put(name, value);
			}
		}
		return map;
	}
	/**
	 * Save the target model instance and store an instance of LinkedModel
	 * @param webAppAccess
	 * @param targetModel
	 * @return the linked model name
	 */
	private String saveModelInstance(WebAppAccess webAppAccess, WebAppAccess targetModel) {
		//use existing linked model name if one exists for this provider/profile
		//otherwise add a new entry to the consumer's webApp for the service instance on the provider webApp
		String linkedModelName = getLinkedModelName(targetModelName, profileName);
		if (linkedModelName == null) {
			// Saving the name under the model/profile key makes getModelInstance reuse this
			// instance on later calls instead of asking for a new one.
			linkedModelName = targetModel.getWebApp().generateUniqueName(targetModelName + "LinkedModel");
			linkedModelNames.put(getLinkedModelKey(targetModelName, profileName), linkedModelName);
			LinkedModel lm = webAppAccess.addLinkedModel(linkedModelName, targetModelName, false);
			if (!StringUtil.isEmpty(profileName)) {
				lm.setProfileName(profileName);
			}
			//careful about how this gets serialized
			lm.setLinkedModelInstance(targetModel);
		}
		
		return linkedModelName;
	}
	
	/**
	 * Get an instance of the provider (service) webAppAccess for the current consumer call.
	 * @param webAppAccess - the current webAppAccess for the consumer
	 * @param targetModelName
	 * @param profileName
	 * @return an instance of the provider (service) webAppAccess for the current call
	 */
	private WebAppAccess getModelInstance(WebAppAccess webAppAccess, String targetModelName, String profileName) {
		String linkedModelName = getLinkedModelName(targetModelName, profileName);
		// A model/profile pair that was saved earlier gets its stored instance back, which keeps
		// provider state across calls.
		if (linkedModelName != null) {
			return webAppAccess.getLinkedModelInstance(linkedModelName);
		} else {
			return webAppAccess.getModelInstance(targetModelName, profileName, false);
		}
	}

	private String getLinkedModelName(String targetModelName, String profileName) {
		return (String) linkedModelNames.get(getLinkedModelKey(targetModelName, profileName));
	}

	/**
	 * For example, model "Orders" with profile "gold" gives "Orders:gold". With no profile the key
	 * is just "Orders".
	 */
	private String getLinkedModelKey(String targetModelName, String profileName) {
		String key = targetModelName;
		if (!StringUtil.isEmpty(profileName)) {
			key = key + ":" + profileName;
		}
		return key;
	}
	/**
	 * Returns true if the data service is maintain state
	 * @param ds
	 * @return true if the "Maintain State" property is set to true
	 */
	private boolean isStateful(DataService ds) {
		// A missing "Maintain State" property counts as stateless.
		Boolean maintainState = (Boolean) ds.getProperty("Maintain State");
		if (maintainState != null) {
			return maintainState.booleanValue();
		}
		return false;
	}

	/**
	 * Find the runtime variable that corresponds to the given service parameter
	 * @param webAppAccess
	 * @param dataService
	 * @param opName
	 * @param paramName
	 * @return the runtime variable bound to the parameter
	 */
	private Variable findRuntimeVarForParam(WebAppAccess webAppAccess, DataService dataService, String opName, String paramName) {
		ServiceOperation so = dataService.getOperation(opName);
        ServiceParameter opParam = so.getParameter(paramName);
					
		return webAppAccess.getVariables().getVariable(opParam.getVariableName());
	}
	/**
	 * Assign the value to the given input name
	 * @param webAppAccess
	 * @param var
	 * @param val
	 * @param inputPath
	 */
	@SuppressWarnings("deprecation")
	private void assignInputToVar(
		WebAppAccess webAppAccess,
		Variable var,
		Object val,
		String inputPath) {
		PageAutomationRuntime.assign(webAppAccess, var.getName(), inputPath, val, false);
	}
	private void handleContextVariables(WebAppAccess webAppAccess, WebAppAccess serviceWebAppAccess, ServiceOperation operation) {
		if ((contextVariables == null) || (operation == null)) {
			return;
		}

		Map vars = (Map)operation.getProperty("Context Variables");
		if (vars == null) {
			return;
		}
		
		String xpath = "//[Operation=" + operation.getName() + "]/../" + "Mappings";
		IXml values = contextVariables.findElement(xpath);
		if (values == null) {
			return;
		}

		// Rows sit one level below the first child of the Mappings element. Only IDs listed in the
		// operation's "Context Variables" map are set.
		for (IXml valueElementRow = values.getFirstChildElement().getFirstChildElement(); valueElementRow != null; valueElementRow = valueElementRow.getNextSiblingElement()) {
			String id = valueElementRow.getText("ID");
			String ref = valueElementRow.getText("Value");
			String variable = (String)vars.get(id);
			if (variable != null) {
				Object value = ref;
				// An empty reference is passed through as is rather than resolved.
				if (!StringUtil.isEmpty(ref)) {
					value = getIndirectValue(webAppAccess, ref);
				}
				serviceWebAppAccess.getVariables().setObject(variable, value);
			}
		}
	}
	
	private String dataServiceName = null;
	private String targetModelName = null;
	private String profileName = null;
	private List indirectRefs = null;
	private IXml contextVariables = null;
	private final LogCategory logger = LogCategory.getInstance("valvatia.builders.webapp.serviceConsumer");
	private boolean initialized = false;
	private Map linkedModelNames = new HashMap();

	private void initialize(WebAppAccess webAppAccess) {
		if (!initialized ) {
			dataServiceName = (String) getProperty(webAppAccess, "Name");
			targetModelName = (String) getProperty(webAppAccess, "ProviderModel");
			profileName = (String) getProperty(webAppAccess, "ProfileName");
			indirectRefs = (List) getProperty(webAppAccess, "OverridenInputsData");
			contextVariables = (IXml) getProperty(webAppAccess, "ContextVariables");
			// An empty list lets executeOperation test indirectRefs.size() without a null check.
			if (indirectRefs == null) {
				indirectRefs = Collections.EMPTY_LIST;
			}
			initialized = true;
		}
	}
}
