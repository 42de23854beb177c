/*
 * Builds, inside the current webapp, a consumer data service that mirrors operations of the public
 * data service in another (provider) model, together with the variables, schemas, generated call
 * methods and optional lookup tables needed to invoke them. doBuilderCall reads every input into
 * fields, resolves the provider model through the service mapper, checks that it exists and
 * differs from the current model, then runs createDataService and makeHelper in that order.
 * createDataService loads the provider webapp into targetWebApp and picks the operations to copy.
 * For each one, addServiceOperation creates variables (through createVariable, applySchema and
 * addSchemaToWebApp) and addMethodForOperation emits the call methods. makeHelper then registers a
 * helper class carrying the builder name, provider model, profile and the indirect references
 * gathered from overridden inputs, context variables and mapping parameters.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.DiscardableVariable;
import com.valvatia.builders.webapp.api.LookupTable;
import com.valvatia.builders.webapp.api.SchemaFieldModifier;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.BuilderHelperUtil;
import com.valvatia.builders.webapp.service.ServiceBuilderRuntimeUtil;
import com.valvatia.builders.webapp.service.ServiceBuilderUtil;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.factory.model.mapping.ServiceMapper;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.webapp.DataDefinitionContainer;
import com.valvatia.webapp.DataDefinitionElement;
import com.valvatia.webapp.DataDefinitionLeaf;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.LogicalOperationDescriptor;
import com.valvatia.webapp.LookupTableDefinition;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppUtil;
import com.valvatia.webapp.engine.WebAppUtils;
import com.valvatia.webapp.structures.SchemaImpl;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * Keeps per-call state in fields that doBuilderCall overwrites at its start, and the private
 * methods read those fields instead of taking parameters, so they only work during a
 * doBuilderCall.
 */
public class ServiceConsumer2Builder implements WebAppBuilder {

	/**
	 * Builder input names read in doBuilderCall, also used as helper property keys in makeHelper;
	 * note that SelectedOperations holds the text "SelectOperations".
	 */
	public interface Constants {
		public static final String Name = "Name";
		public static final String ProviderModel = "ProviderModel";
		public static final String ProfileName = "ProfileName";
		public static final String InheritProfile = "InheritProfile";
		public static final String OverrideInputs = "OverrideInputs";
		public static final String OperationName = "OperationName";
		public static final String OperationInputs = "OperationInputs";
		public static final String SelectedOperations = "SelectOperations";
		public static final String OverridenInputsData = "OverridenInputsData";
		public static final String UseAllOperations = "UseAllOperations";
		public static final String SingleOperationName = "SingleOperationName";
		public static final String ContextVariables = "ContextVariables";
		public static final String MappingParameters = "MappingParameters";
		public static final String DataDefinitionFile = "DataDefinitionFile";
		public static final String UseDiscardableInputVariables = "UseDiscardableInputVariables";
		public static final String UseDiscardableVariables = "UseDiscardableVariables";
		public static final String EnableCaching = "EnableCaching";
		public static final String CacheSize = "CacheSize";
		public static final String CreateLookupTables = "CreateLookupTables";
		public static final String RefreshInterval = "RefreshInterval";
		public static final String AssociateLookupTables = "AssociateLookupTables";
	}

	/**
	 * Element names for the overridden-inputs XML: each entry holds an Operation text and a top
	 * element whose children each carry a Name and a Value.
	 */
	public interface OverridenInputsElements {
		public static final String OverridenInputs = "OverridenInputs";
		public static final String Top = "top";

		public static final String InputsForOperation = "InputsForOperation";
		public static final String Operation = "Operation";
		public static final String Inputs = "Inputs";
		public static final String Input = "Input";
		public static final String Name = "Name";
		public static final String Value = "Value";
	}

	/**
	 * Element names for the operation-selection XML: each child of top carries an Operation name
	 * and an OperationEnabled flag.
	 */
	public interface SelectedOperationsElements {
		public static final String SelectedOperationInputs = "SelectOperations";
		public static final String Top = "top";

		public static final String OperationSelected = "OperationSelected";
		public static final String Operation = "Operation";
		public static final String OperationEnabled = "OperationEnabled";
		public static final String Description = "Description";
	}

	/**
	 * Only Value is matched by addContextVariableReferences; the text of every Value element
	 * becomes an indirect reference.
	 */
	public interface ContextVariableElements {
		public static final String ContextVariables = "ContextVariables";
		public static final String Top = "top";

		public static final String Mappings = "Mappings";
		public static final String Mapping = "Mapping";
		public static final String Value = "Value";
		public static final String Operation = "Operation";
		public static final String ValuesForOperation = "ValuesForOperation";
		public static final String ID = "ID";
	}

	private WebApp webApp;
	private BuilderCall builderCall;
	private GenContext genContext;
	private WebApp targetWebApp; //webapp of the provider model
	private String builderName;
	/**
	 * Holds the ProviderModel input as given, before the mapper may replace targetModel;
	 * makeHelper hands this unmapped name to the helper.
	 */
	private String originalTargetModel;
	private String targetModel;
	private String operationName;
	private boolean overrideInputs;
	private boolean useAllOperations;
	private String profileName;
	private boolean inheritProfile;
	private String dataDefinitionFile;
	private BuilderInputs builderInputs;
	private IXml overridenInputData;
	private IXml mappingParameters;
	private IXml selectedOperation;
	private Set<String> parameterIndirectRefs; //Set of incoming parameters (values) that are indirect references

	private boolean useDiscardableInputVariables;
	private boolean useDiscardableVariables;
	private boolean enableCaching;
	private String cacheSize;
	private boolean createLookupTables;
	private String refreshInterval;
	private boolean associateLookupTables;

	/**
	 * Consumer data service named after builderName; it stays null when createDataService returns
	 * before addDataService, for example when the provider has no public data service.
	 */
	private DataService service;

	/**
	 * Entry point for one builder call; stores the context in fields, validates the provider
	 * model, and only then generates the service and the helper, returning early with an error
	 * message on any failed check.
	 */
	@Override
	public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
		this.webApp = webApp;
		this.builderCall = builderCall;
		this.genContext = genContext;
		this.builderInputs = builderInputs;

		builderName = builderInputs.getString(Constants.Name, null);
		targetModel = builderInputs.getString(Constants.ProviderModel, null);
		profileName = builderInputs.getString(Constants.ProfileName, null);
		inheritProfile = builderInputs.getBoolean(Constants.InheritProfile, false);
		useAllOperations = builderInputs.getBoolean(Constants.UseAllOperations, false);
		operationName = builderInputs.getString(Constants.OperationName, null);
		selectedOperation = builderInputs.getXml(SelectedOperationsElements.SelectedOperationInputs, null);
		overrideInputs = builderInputs.getBoolean(Constants.OverrideInputs, false);
		overridenInputData = builderInputs.getXml(Constants.OperationInputs, null);
		mappingParameters = builderInputs.getXml(Constants.MappingParameters, null);
		dataDefinitionFile = builderInputs.getString(Constants.DataDefinitionFile, null);
		useDiscardableInputVariables = builderInputs.getBoolean(Constants.UseDiscardableInputVariables, false);
		useDiscardableVariables = builderInputs.getBoolean(Constants.UseDiscardableVariables, false);
		// Unlike the other flags, caching defaults to true when the input is absent.
		enableCaching = builderInputs.getBoolean(Constants.EnableCaching, true);
		cacheSize = builderInputs.getString(Constants.CacheSize, null);
		createLookupTables = builderInputs.getBoolean(Constants.CreateLookupTables, false);
		refreshInterval = builderInputs.getString(Constants.RefreshInterval, null);
		associateLookupTables = builderInputs.getBoolean(Constants.AssociateLookupTables, false);

		//indirect references found among the mapping parameter values
		parameterIndirectRefs = new HashSet<String>();

		//save the model name if its modified by the mapper service
		originalTargetModel = targetModel;

		//drop the stored operation inputs when they are not overridden
		if (ServiceDefinitionBuilder.optimizeInputs && !overrideInputs) {
			// Only the stored builder input is cleared; overridenInputData already holds the value
			// read above, and makeHelper ignores it anyway unless overrideInputs is true.
			builderInputs.setObject(Constants.OperationInputs, null);
		}

		//call mapping service to get actual model
		try {
			// Mapping parameters whose values are indirect references are kept out of the map
			// given to the mapper and land in parameterIndirectRefs instead; the mapped model
			// replaces targetModel only if such a model exists, so a mapper answer naming an
			// unknown model keeps the original.
			String alternateModel = ServiceMapper.getInstance().getService(targetModel, getParameterMap(mappingParameters, parameterIndirectRefs));
			if (SourceModelManager.getManager().modelExists(alternateModel)) {
				targetModel = alternateModel;
			}
		} catch (Exception mappingException) {
			// Any failure in the mapper or in the existence check aborts generation through
			// WrappedException instead of being reported as a builder message.
			throw new WrappedException(mappingException);
		}

		// Checked after mapping, so an unknown ProviderModel still passes if the mapper resolved
		// it to an existing model.
		if (!SourceModelManager.getManager().modelExists(targetModel)) {
			String msg = Messages.getString("ServiceConsumer2Builder.0"); //$NON-NLS-1$
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, targetModel));
			return;
		}

		// A model may not consume itself; this compares the resolved model name, not the original
		// input.
		if (webApp.getModelName().equals(targetModel)) {
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("ServiceConsumer2Builder.1")); //$NON-NLS-1$
			return;
		}
		
		// An empty profile with InheritProfile set falls back to the explicit profiles of the
		// current generation.
		if (StringUtil.isEmpty(profileName) && inheritProfile) {
			profileName = genContext.getProfileData().getExplicitProfiles();
		}		

		if (genContext.isDesignTime()) {
			// Records the provider model as a generation dependency, at design time only.
			genContext.addDependency("Model", targetModel);
		}

		// createDataService can stop early after adding an error message, yet makeHelper still
		// runs afterwards.
		createDataService(targetModel, profileName, genContext.isDesignTime(), builderCall);

		makeHelper();
		
		if (genContext.isDesignTime()) {
			WebAppUtil.makeExternalModelAssociation(webApp, builderCall, service, targetModel);
		}
	}

	/**
	 * Builds the name/value map from the mapping parameters. Values that contain
	 * an indirect reference are not put in the map but collected in indirectRefs.
	 */
	private Map<String, String> getParameterMap(IXml mappingParameters, Set<String> indirectRefs) {
		Map<String, String> map = new HashMap<String, String>();

		if (mappingParameters == null) {
			return map;
		}

		// Walks the direct children of the parameters element; each child must carry Name and
		// Value texts.
		IXml param = mappingParameters.getFirstChildElement();

		while (param != null) {
			String name = param.getText("Name");
			String value = param.getText("Value");
			
			// Entries with an empty name or value are skipped outright and appear neither in the
			// map nor among the indirect references.
			if (StringUtil.isEmpty(name) || StringUtil.isEmpty(value)) {
				param = param.getNextSiblingElement();
				continue;
			}

			// The set keys on the value itself, so two parameters with the same reference value
			// collapse into one entry; a plain value such as Name=region, Value=east goes into the
			// map as region to east.
			if (ServiceBuilderUtil.containsIndirectReference(value)) {
				indirectRefs.add(value);
			} else {
				map.put(name, value);
			}

			param = param.getNextSiblingElement();
		}

		return map;
	}

	private void createDataService(String targetModel, String profileName, boolean isDesignTime, BuilderCall builderCall) {
		// Stays null outside design time, so the finally block pops only a stack that was actually
		// pushed.
		Stack<String> trackLinkedModelsStack = null;

		try {
			if (isDesignTime) {
				//track the linked models while the provider webapp is loaded
				trackLinkedModelsStack = LinkedModelBuilder.pushModelId(webApp.getModelName());
			}
			targetWebApp = WebAppUtils.getWebApp(targetModel, profileName);
		} finally {
			if (isDesignTime && trackLinkedModelsStack != null) {
				LinkedModelBuilder.popModelId(trackLinkedModelsStack);
			}
		}

		// Copies generation warnings and errors of the provider webapp onto this builder call, at
		// design time only.
		if (isDesignTime && targetWebApp != null) {
			//Add any model-level warnings/errors that occurred when the webapp was loaded
			LinkedModelBuilder.addModelMessages(builderCall, targetWebApp, "valvatia.GenerationErrors", "ServiceConsumer2Builder.Error_in_Service_Provider_Model"); //$NON-NLS-1$
		}

		DataService targetService = ServiceBuilderRuntimeUtil.findPublicDataService(targetWebApp);

		// Without a public data service in the provider nothing is created, not even the consumer
		// data service.
		if (targetService == null) {
			String msg = Messages.getString("ServiceConsumer2Builder.5"); //$NON-NLS-1$
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, targetModel));
			return;
		}

		//create a new dataservice with the user given name
		this.service = webApp.addDataService(builderName);

		//map provider operation names to their logical operation descriptors
		Map<String, LogicalOperationDescriptor> logicalOperationMap = new HashMap<String, LogicalOperationDescriptor>();
		// Operations with an empty name are left out of the map; when two descriptors share a
		// name, the later one wins.
		for (Iterator<LogicalOperationDescriptor> iterator = targetService.getLogicalOperations(); iterator.hasNext();) {
			LogicalOperationDescriptor md = iterator.next();
			String mdName = md.getOperationName();
			if (!StringUtil.isEmpty(mdName)) {
				logicalOperationMap.put(mdName, md);
			}
		}

		// Runs before operations are added and needs only the service objects.
		setupProperties(service, targetModel, targetService);

		//get the list of operations that should be added to this consumer
		Iterator<ServiceOperation> opIter = null;
		ArrayList<ServiceOperation> arrayList = new ArrayList<ServiceOperation>();
		if (useAllOperations) {
			opIter = targetService.getOperations();
			// Selecting all operations of a provider that has none is an error and stops the
			// build.
			if (!opIter.hasNext()) {
				String msg = Messages.getString("ServiceConsumer2Builder.6"); //$NON-NLS-1$
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, targetModel));
				return;
			}
		}
		else if(selectedOperation != null) {
			IXml top = selectedOperation;
			// When the selection XML contains a top element anywhere below it, that element's
			// children are the entries; otherwise the root's own children are.
			if(selectedOperation.findElement("//" + SelectedOperationsElements.Top) != null) {
				top = selectedOperation.findElement("//" + SelectedOperationsElements.Top);
			}
			List opData = top.getChildren();
			for (Iterator i = opData.iterator(); i.hasNext();) {
				IXml operation = (IXml)i.next();
				String operationName = operation.getText(SelectedOperationsElements.Operation);
				ServiceOperation tmpOp = targetService.getOperation(operationName);
				// A listed operation missing from the provider aborts the whole loop even if its
				// entry is disabled, because the check happens before the enabled flag is read.
				if (tmpOp == null) {
					String msg = Messages.getString("ServiceConsumer2Builder.7"); //$NON-NLS-1$
					builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, targetModel, operationName));
					return;
				}
				
				String operationEnabled = operation.getText(SelectedOperationsElements.OperationEnabled);
				// Only the exact text true enables an operation; any other value, or a missing
				// flag, leaves it out.
				if(operationEnabled != null && operationEnabled.equals("true")) {
					arrayList.add(tmpOp);
				}
			}
			opIter = arrayList.iterator();

		} else {
			//lookup the given operation
			ServiceOperation tmpOp = targetService.getOperation(operationName);
			if (tmpOp == null) {
				String msg = Messages.getString("ServiceConsumer2Builder.7"); //$NON-NLS-1$
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, targetModel, operationName));
				return;
			}
			opIter = Arrays.asList(new ServiceOperation[] { tmpOp }).iterator();
		}

		//loop through all the operations that we need to process
		if (opIter != null && opIter.hasNext()) {
			// Maps provider field names to lookup table names; when several operations declare the
			// same field, the last processed operation wins.
			Map<String, String> enabledLookupTables = new HashMap<String, String>();
			while (opIter.hasNext()) {
				ServiceOperation targetOperation = opIter.next();
				// Order matters: addMethodForOperation reads the consumer variables that
				// addServiceOperation just created for this operation's parameters.
				ServiceOperation thisSrvOperation = addServiceOperation(service, targetOperation);
				addMethodForOperation(thisSrvOperation);

				// Add logical operation to the consumer if the provider has one for this operation
				String opName = targetOperation.getName();
				LogicalOperationDescriptor md = logicalOperationMap.get(opName);
				if (md != null) {
					service.addLogicalOperation(md.getLogicalName(), opName, md.getKeyFieldRequired(), md.getKeyFieldProduced());
				}
				
				if (createLookupTables) {
					LookupTableDefinition lookupTableDefinition = targetService.getLookupTable(opName);
					if (lookupTableDefinition != null) {
						// For an operation fetchCodes the table is named fetchCodesLookup, and it
						// is built only when the webapp has no action named
						// fetchCodesLookupGetLookupTable.
						String lookupTableName = opName + "Lookup";
						if (webApp.getAction(lookupTableName + "GetLookupTable") == null) {
							LookupTable lookupTable = new LookupTable(builderCall, genContext);

							lookupTable.setName(lookupTableName);
							lookupTable.setDataType("DataServiceData");
							// The lookup table reads its data from this consumer's own data
							// service operation, not from the provider.
							lookupTable.setDataServiceData("DataServices/" + builderName + "/" + opName);
							lookupTable.setValueElementName(lookupTableDefinition.getValueElementName());
							lookupTable.setLabelElementName(lookupTableDefinition.getLabelElementName());
							lookupTable.setAddBlankSelection(lookupTableDefinition.getAddBlank());
							lookupTable.setLabelValueFilterMode("LabelValue");
							lookupTable.setRefreshInterval(refreshInterval);

							lookupTable.invokeBuilder();
						}
						// The fields are recorded even when the table already existed, so
						// association still works for tables created earlier.
						Set<String> fields = lookupTableDefinition.getFields();
						if (fields != null) {
							for (Iterator<String> i = fields.iterator(); i.hasNext();) {
								enabledLookupTables.put(i.next(), lookupTableName);
							}
						}
					}
				}
			}
			// Runs after every operation exists and walks the parameter variables of all consumer
			// operations, not just those processed in this call.
			if (associateLookupTables && enabledLookupTables.size() > 0) {
				for (opIter = service.getOperations(); opIter.hasNext();) {
					ServiceOperation operation = opIter.next();
					for (Iterator<ServiceParameter> parameterIterator = operation.getParameters(); parameterIterator.hasNext();) {
						ServiceParameter parameter = parameterIterator.next();
						String variableName = parameter.getVariableName();
						Variable variable = webApp.getVariable(variableName);
						DataDefinitionElement element = variable.getDataDefinition();
						if (element != null) {
							List<DataDefinitionElement> elementList = new ArrayList<DataDefinitionElement>();
							elementList.add(element);
							// Breadth-first walk of the variable's data definition: containers
							// queue their children, and each leaf whose name matches a recorded
							// field gets OptionsSource set to its lookup table name.
							while (!elementList.isEmpty()) {
								element = elementList.remove(0);
								if (element instanceof DataDefinitionContainer) {
									List<DataDefinitionElement> children = ((DataDefinitionContainer) element).getChildren();
									elementList.addAll(children);
								} else
								if (element instanceof DataDefinitionLeaf) {
									String fieldName = element.getName();
									String lookupTableName = enabledLookupTables.get(fieldName);
									if (lookupTableName != null) {
										element.putLocalProperty("OptionsSource", lookupTableName);
									}
								}
							}
						}
					}
				}
			}
		} else {
			String msg = Messages.getString("ServiceConsumer2Builder.9"); //$NON-NLS-1$
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, builderName));
		}
	}

	private void setupProperties(DataService service, String targetModelName, DataService targetService) {
		// Only Maintain State is copied from the provider; Type and Provider Model are always set
		// here, the latter to the resolved model name.
		List<String> propertiesToCopy = Arrays.asList(new String[] { "Maintain State" });
		service.putProperty("Type", "Service Consumer");
		service.putProperty("Provider Model", targetModelName);
		for (Iterator<String> i = targetService.getProperties(); i.hasNext();) {
			String key = i.next();
			if (propertiesToCopy.contains(key)) {
				service.putProperty(key, targetService.getProperty(key));
			}
		}
	}

	private ServiceOperation addServiceOperation(DataService service, ServiceOperation targetOperation) {
		// Execution method name is builderName plus the capitalised operation name; for builder
		// orders and operation fetch this gives ordersFetch.
		String opExecuteMethod = builderName + StringUtil.ucFirstChar(targetOperation.getName());
		ServiceOperation operation = service.addOperation(targetOperation.getName(), opExecuteMethod);
		operation.setDescription(targetOperation.getDescription());
		operation.setStateful(targetOperation.isStateful());

		boolean hasOutputParameter = false;

		Iterator<ServiceParameter> i = targetOperation.getParameters();
		while (i.hasNext()) {
			ServiceParameter sp = i.next();
			Variable newVar = createVariable(targetOperation.getName(), sp);
			// A parameter whose provider variable is missing gets no consumer parameter;
			// createVariable has already reported the error.
			if (newVar == null) {
				continue;
			}
			ServiceParameter newParam = operation.addParameter(sp.getName(), newVar.getName(), sp.getDirection());
			newParam.setDescription(null, sp.getDescription(null));
			// INPUT and IN_OUT parameters get a discardable variable; OUTPUT parameters are
			// skipped here.
			if (useDiscardableInputVariables && (sp.getDirection() != ServiceParameter.OUTPUT)) {
				DiscardableVariable dv = new DiscardableVariable(builderCall, genContext);
				dv.setSelectionType("SpecifiedVariable");
				dv.setVariableName(newVar.getName());
				dv.setEnableCaching(enableCaching);
				if (enableCaching) {
					dv.setCacheSize(cacheSize);
				}
				dv.invokeBuilder();
			}
			// OUTPUT and IN_OUT parameters both set the flag, because only INPUT is excluded.
			hasOutputParameter |= (sp.getDirection() != ServiceParameter.INPUT);
		}

		//copy properties from target operation
		for (Iterator<String> props = targetOperation.getProperties(); props.hasNext();) {
			// Every operation property is copied, unlike setupProperties, which copies just one
			// service property.
			String name = props.next();
			operation.putProperty(name, targetOperation.getProperty(name));
		}

		// A discardable variable for the whole operation is built only when the operation produces
		// some output.
		if (useDiscardableVariables) {
			if (hasOutputParameter) {
				DiscardableVariable dv = new DiscardableVariable(builderCall, genContext);
				dv.setSelectionType("DataServiceOperation");
				dv.setServiceOperation("DataServices/" + builderName + "/" + operation.getName());
				dv.setEnableCaching(enableCaching);
				if (enableCaching) {
					dv.setCacheSize(cacheSize);
				}
				dv.invokeBuilder();
			}
		}

		return operation;
	}

	private Variable createVariable(String opName, ServiceParameter opParam) {
		Variable res = null;
		// For builder orders, operation fetch and parameter id this gives ordersFetchId, the name
		// of an INPUT variable.
		String newVarName = builderName + StringUtil.ucFirstChar(opName) + StringUtil.ucFirstChar(opParam.getName());
		Variable targetVar = targetWebApp.getVariable(opParam.getVariableName());
		// The type and schema come from the provider variable, so a missing one yields no consumer
		// variable and a null return.
		if (targetVar == null) {
			String msg = Messages.getString("ServiceConsumer2Builder.8"); //$NON-NLS-1$
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, opParam.getVariableName(), targetModel));
		} else {
			if (opParam.getDirection() != ServiceParameter.OUTPUT && opParam.getDirection() != ServiceParameter.IN_OUT) {
				res = webApp.addVariable(newVarName, targetVar.getType());
			} else {
				//output variables get a 'Result' suffix unless the name already ends with 'Result' or 'Results'
				String suffix = newVarName.endsWith("Result") || newVarName.endsWith("Results") ? "" : "Result";
				res = webApp.addVariable(newVarName + suffix, targetVar.getType());
			}

			// Only XMLData variables carry a schema that has to be copied.
			if (res.getType().equals("XMLData")) {
				applySchema(res, targetVar);
			}
		}
		return res;
	}

	private void applySchema(Variable newVar, Variable targetVar) {
		String targetSchemaPath = targetVar.getSchemaPath();
		int pos;
		// Schema paths have the form schemaName/elementPath; a null path or one without a slash
		// leaves the consumer variable with an empty schema path.
		if (targetSchemaPath == null || (pos = targetSchemaPath.indexOf("/")) == -1) {
			newVar.setSchemaPath("");
		} else {
			String targetSchemaName = targetSchemaPath.substring(0, pos);
			Schema targetSchema = targetWebApp.getSchema(targetSchemaName);
			if (targetSchema == null) {
				String msg = Messages.getString("ServiceConsumer2Builder.14"); //$NON-NLS-1$
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, targetSchemaName, targetModel));
			} else {
				Schema newSchema = addSchemaToWebApp(targetSchema);
				// The provider schema prefix is replaced by the copied schema's name: for builder
				// orders, Cust/Customer becomes ordersCust/Customer.
				String newSchemaPath = newSchema.getName() + targetSchemaPath.substring(targetSchemaName.length());
				newVar.setSchemaPath(newSchemaPath);
				// The initial value is copied only in this branch, once a schema has been
				// attached.
				newVar.setValue(targetVar.getValue());
			}
		}
	}

	private Schema addSchemaToWebApp(Schema fromSchema) {
		// Copied schemas are named builderName plus the capitalised source name; an existing copy
		// is reused, so variables sharing a schema share one copy.
		String name = builderName + StringUtil.ucFirstChar(fromSchema.getName());
		Schema toSchema = webApp.getSchema(name);
		if (toSchema != null) {
			return toSchema;
		}
		String schemaSource = fromSchema.getSchema().getSchemaSource();
		String imports = ((SchemaImpl) fromSchema).getImportsLoc();
		List otherSchemas = ((SchemaImpl) fromSchema).getOtherSchemas();

		if (imports == null && fromSchema.getType() == Schema.SCHEMA_ORIGIN_URL) {
			URL sourceURL = (URL) fromSchema.getOriginObject();
			imports = sourceURL.getPath();
		}
		// URL-origin schemas are added again from the same URL; the others are rebuilt from their
		// source text, import location and other schemas.
		if (fromSchema.getType() == Schema.SCHEMA_ORIGIN_URL) {
			toSchema = webApp.addSchema(name, (URL) fromSchema.getOriginObject());
		} else {
			toSchema = webApp.addSchema(name, schemaSource, imports, otherSchemas);
		}
		// Field modifications are applied only when a data definition file is given, under a
		// builder named after the copied schema.
		if (!StringUtil.isEmpty(dataDefinitionFile)) {
			SchemaFieldModifier sfm = new SchemaFieldModifier(builderCall, genContext);
			sfm.setName(name);
			sfm.setSchemaName(name);
			sfm.setDataDefinitionFile(dataDefinitionFile);
			sfm.invokeBuilder();
		}

		return toSchema;
	}

	/**
	 * Emits up to two methods per operation: one with no arguments that relies on webapp variables
	 * set beforehand, and a WithArgs variant that first assigns its String arguments into those
	 * variables.
	 */
	private void addMethodForOperation(ServiceOperation operation) {
		String methodName = operation.getExecutionMethodName();
		StringBuffer methodBody = new StringBuffer();
		StringBuffer argsInit = new StringBuffer();
		StringBuffer methodComments = new StringBuffer();
		boolean isTitleCommentPrinted = false;
		List<String> argVars = new ArrayList<String>();
		List<Variable> outParamList = new ArrayList<Variable>();
		for (Iterator<ServiceParameter> i = operation.getParameters(); i.hasNext();) {
			ServiceParameter sp = i.next();
			// INPUT and IN_OUT parameters add their variable to the pre-call comment and their
			// input paths to argVars, using the variable name plus a dot as prefix; IN_OUT and
			// OUTPUT parameters also count as outputs.
			if (sp.getDirection() == ServiceParameter.INPUT || sp.getDirection() == ServiceParameter.IN_OUT) {
				if (!isTitleCommentPrinted) {
					methodComments.append("//\tThe following webapp variables should be populated prior to invoking this method.\n");
					isTitleCommentPrinted = true;
				}
				methodComments.append("//\t").append(sp.getVariableName()).append("\n");
				Variable tmpVar = webApp.getVariable(sp.getVariableName());
				ServiceBuilderRuntimeUtil.collectInputs(webApp, argVars, tmpVar, tmpVar.getName() + ".", false);
				if (sp.getDirection() == ServiceParameter.IN_OUT) {
					outParamList.add(tmpVar);
				}
			} else {
				outParamList.add(webApp.getVariable(sp.getVariableName()));
			}
		}
		if (isTitleCommentPrinted) {
			methodComments.append("\n");
		}

		String returnType = null;
		// The return type comes from the first output parameter only; later outputs do not affect
		// the signature.
		if (outParamList.size() > 0) {
			returnType = ServiceBuilderUtil.getJavaTypeForVarType(outParamList.get(0).getType());
		}

		methodBody.append((outParamList.size() > 0) ? "\tObject result = " : "\t");
		// The ##WITH_ARGS## placeholder is filled in by addMethodToWebApp, with Boolean.TRUE in
		// the WithArgs variant and Boolean.FALSE in the plain one.
		methodBody.append("webAppAccess.callMethod(\"").append(builderName).append(".executeOperation\", \"").append(operation.getName()).append("\", ##WITH_ARGS## )").append(";\n");
		if (outParamList.size() > 0) {
			// The generated code rebinds a WebAppAccessConsumer result to the caller's
			// webAppAccess before returning it.
			methodBody.append("\tif (result instanceof WebAppAccessConsumer) {\n");
			methodBody.append("\t\t((WebAppAccessConsumer)result).setWebAppAccess(webAppAccess);\n");
			methodBody.append("\t}\n");
		}
		methodBody.append((outParamList.size() > 0) ? ("\treturn (" + returnType + ")result" + ";\n") : "");

		// Passing null arguments makes addMethodToWebApp emit the plain variant with the pre-call
		// comments.
		addMethodToWebApp(methodName, methodComments.toString() + methodBody.toString(), null, returnType);

		int count = 1;
		for (Iterator<String> i1 = argVars.iterator(); i1.hasNext();) {
			String argVar = i1.next();
			// Each collected input path has its dots turned into slashes and is assigned from
			// arg1, arg2 and so on, in the same order that addMethodToWebApp declares the
			// arguments.
			argsInit.append("\tcom.valvatia.builderutilities.PageAutomationRuntime.assign(webAppAccess,").append("\"").append(argVar.replace('.', '/')).append("\", ").append("arg" + count++)
					.append(", false );\n");
		}

		addMethodToWebApp(methodName, argsInit.toString() + methodBody.toString(), argVars, returnType);
	}

	private void addMethodToWebApp(String name, String body, List<String> args, String returnType) {
		Method method = null;
		// A non-null list gives the WithArgs method only when it holds 1 to 253 entries; an empty
		// list, or one with 254 or more, adds no method at all.
		if (args != null && (args.size() > 0) && (args.size() < 254)) {
			method = webApp.addMethod(name + "WithArgs");
			method.setBody("{\n" + StringUtil.replace(body.toString(), "##WITH_ARGS##", "Boolean.TRUE") + "}\n");
			int count = 1;
			for (Iterator<String> i = args.iterator(); i.hasNext();) {
				// Declares one String argument per list entry; only the count is used, and the
				// names match the numbering in the assignment code.
				method.addArgument("arg" + count++, "String");
				i.next();
			}
		} else if (args == null) {
			method = webApp.addMethod(name);
			method.setBody("{\n" + StringUtil.replace(body.toString(), "##WITH_ARGS##", "Boolean.FALSE") + "}\n");
		}
		// The import lets the generated WebAppAccessConsumer cast compile whenever the method
		// returns a value.
		if (method != null && !StringUtil.isEmpty(returnType)) {
			method.setReturnType(returnType);
			method.addImport("com.valvatia.builders.webapp.methods.WebAppAccessConsumer");
		}
	}

	private void makeHelper() {
		// The helper is registered under builderName, and the ProviderModel property is set to the
		// unmapped model name.
		BuilderHelperUtil util = new BuilderHelperUtil(webApp, builderName, "com.valvatia.builders.webapp.ServiceConsumer2DataHelper", builderInputs);

		util.setHelperProperty(Constants.Name, builderName);
		util.setHelperProperty(ServiceConsumer2Builder.Constants.ProviderModel, originalTargetModel);
		util.setHelperProperty(ServiceConsumer2Builder.Constants.ProfileName, profileName);

		List<String> indirectRefs = new ArrayList<String>();
		//check whether overriden inputs data is available and process
		if (overridenInputData != null && overrideInputs) {
			
			// With all operations selected, every child of the overridden-inputs XML is processed
			// as an operation entry.
			if(useAllOperations) {
				List opData = overridenInputData.getChildren();
				for (Iterator i = opData.iterator(); i.hasNext();) {
					IXml opDataEntry = (IXml)i.next();
					addIndirectReferencesForOperationInputs(util, indirectRefs, opDataEntry);
				}
			}
			else if (selectedOperation != null) {
				IXml top = selectedOperation;
				if (selectedOperation.findElement("//" + SelectedOperationsElements.Top) != null) {
					top = selectedOperation.findElement("//" + SelectedOperationsElements.Top);
				}
				List opData = top.getChildren();
				for (Iterator i = opData.iterator(); i.hasNext();) {
					IXml operation = (IXml)i.next();
					String opName = operation.getText(SelectedOperationsElements.Operation);
					String operationEnabled = operation.getText(SelectedOperationsElements.OperationEnabled);
					if(operationEnabled != null && operationEnabled.equals("true")) {
						// The XPath selects the parent of the element whose Operation child equals
						// opName, which is the entry for that operation; a missing entry yields
						// null and is skipped.
						String operationFinderXPath = StringUtil.strcat("//[Operation=", opName, "]/..");
						IXml opDataEntry = overridenInputData.findElement(operationFinderXPath);
						addIndirectReferencesForOperationInputs(util, indirectRefs, opDataEntry);
					}
				}
			}
			else {
				String operationFinderXPath = StringUtil.strcat("//[Operation=", operationName, "]/..");
				IXml opDataEntry = overridenInputData.findElement(operationFinderXPath);
				addIndirectReferencesForOperationInputs(util, indirectRefs, opDataEntry);
			}
		}
		// Set even when empty, so the helper always receives the list of operation.input reference
		// names.
		util.setHelperProperty(ServiceConsumer2Builder.Constants.OverridenInputsData, indirectRefs);

		util.setHelperProperty(Constants.ContextVariables);
		// The ContextVariables key is set first, then every Value text in that XML is added as an
		// Object reference.
		addContextVariableReferences(util, builderInputs.getXml(Constants.ContextVariables, null));

		util.setHelperProperty(ServiceConsumer2Builder.Constants.MappingParameters);
		addMappingParameterReferences(util, parameterIndirectRefs);
	}

	private void addMappingParameterReferences(BuilderHelperUtil util, Collection<String> parameterIndirectRefs) {
		if (parameterIndirectRefs == null) {
			return;
		}
		for (Iterator<String> i = parameterIndirectRefs.iterator(); i.hasNext();) {
			String referenceValue = i.next();
			// The reference value serves as both name and value, with type String.
			util.addIndirectReference(referenceValue, referenceValue, "String");
		}
	}

	private void addContextVariableReferences(BuilderHelperUtil util, IXml contextVariables) {
		if (contextVariables == null) {
			return;
		}

		// Walks the whole tree, so Value elements at any depth are picked up, including those with
		// empty text.
		XmlTreeWalker tw = new XmlTreeWalker(contextVariables);
		while (tw.hasNext()) {
			IXml el = (IXml) tw.next();
			if (ContextVariableElements.Value.equals(el.getName())) {
				String referenceValue = el.getText();
				util.addIndirectReference(referenceValue, referenceValue, "Object");
			}
		}
	}

	private void addIndirectReferencesForOperationInputs(BuilderHelperUtil util, List<String> indirectRefs, IXml opDataEntry) {
		if (opDataEntry == null) {
			return;
		}
		// The input list sits under a top element anywhere inside the entry, and the operation
		// name is a direct child text.
		IXml top = opDataEntry.findElement("//"+OverridenInputsElements.Top);
		String operationName = opDataEntry.getText(OverridenInputsElements.Operation);
		IXml tmpElement = null;
		String inputName = null;
		String inputVal = null;
		// Looks up the consumer data service, so this must run after createDataService; if that
		// service or the operation is absent, nothing is added.
		DataService ds = webApp.getDataService(builderName);
		if (ds == null) {
			return;
		}
		ServiceOperation so = ds.getOperation(operationName);
		if (so == null) {
			return; //operation not present
		}

		// The input choices are computed from the consumer webapp passed in here, using the
		// consumer operation's parameters.
		List<String> inputChoices = getOperationInputChoices(webApp, ds, so);
		if (top != null) {
			List arguments = top.getChildren();

			for (Iterator args = arguments.iterator(); args.hasNext();) {
				IXml arg = (IXml)args.next();
				tmpElement = arg.findElement(OverridenInputsElements.Name);
				// A missing Name or Value element becomes an empty string, and entries with an
				// empty value are skipped below.
				inputName = (tmpElement != null) ? tmpElement.getText() : "";
				tmpElement = arg.findElement(OverridenInputsElements.Value);
				inputVal = (tmpElement != null) ? tmpElement.getText() : "";
				if (!StringUtil.isEmpty(inputVal)) {
					String refName = operationName + "." + inputName;
					// For operation fetch and input id the name is fetch.id, and it is recorded
					// only when the operation actually accepts that input path.
					if (inputChoices.contains(refName)) {
						indirectRefs.add(refName);
						util.addIndirectReference(refName, inputVal, "IXml");
					}
				}
			}
		}
	}

	/**
	 * Collects the input paths of every INPUT and IN_OUT parameter, each prefixed with the
	 * operation name and a dot (for operation fetch, fetch.), so that they match the reference
	 * names built in addIndirectReferencesForOperationInputs.
	 */
	private List<String> getOperationInputChoices(WebApp providerWebApp, DataService ds, ServiceOperation op) {
		List<String> inputList = new ArrayList<String>();

		Iterator<ServiceParameter> paramIter = op.getParameters();
		while (paramIter.hasNext()) {
			ServiceParameter param = paramIter.next();

			if (param.getDirection() == ServiceParameter.INPUT || param.getDirection() == ServiceParameter.IN_OUT) {
				Variable var = providerWebApp.getVariable(param.getVariableName());
				ServiceBuilderRuntimeUtil.collectInputs(providerWebApp, inputList, var, op.getName() + ".", true);
			}
		}

		return inputList;
	}
}
