package com.valvatia.builders.webapp.service;

import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IXml;

/**
 * Mutable holder for the settings of one service operation, tied to its service metadata and
 * builder call. No setter validates its input. Booleans default to false and object fields to null
 * until set.
 */
public class OperationMetadata {
	private String operationName;
	private String targetOperation;
	private String operationDescription;
	private String inputDescription;
	private String inputStructureHandling;
	private String inputSchema;
	private boolean inputAllowStructureEdit;
	private IXml inputFieldTable;
	private boolean inputAutomaticMapping;
	private IXml inputMappingTable;
	private String resultStructureHandling;
	private String resultElement;
	private String resultSchema;	
	private String resultStyle;	
	private String resultDescription;
	private boolean resultAllowStructureEdit;
	private IXml resultFieldTable;
	private boolean resultAutomaticMapping;
	private IXml resultMappingTable;
	private IXml contextVariables;
	private ServiceMetadata serviceMetadata;
	private BuilderCall builderCall;
	private String topElementName;
	private boolean outputCached = false;
	/**
	 * Kept as a string; this class does no parsing of the value.
	 */
	private String cachingTimeout;
	private boolean preExecuteEventEnabled = false;
	private String preExecuteAction = null;
	private boolean postExecuteEventEnabled = false;
	private String postExecuteAction = null;
	private String errorAction = null;
	private boolean isPagable = false;
	private boolean isStateful = false;

	/**
	 * Only the two owning objects are set here. Every other field keeps its default until its
	 * setter is called.
	 */
	public OperationMetadata(ServiceMetadata serviceMetadata, BuilderCall builderCall) {
		this.serviceMetadata = serviceMetadata;
		this.builderCall = builderCall;
	}
	/**
	 * @return Returns the inputAllowStructureEdit.
	 */
	public boolean isInputAllowStructureEdit() {
		return inputAllowStructureEdit;
	}
	/**
	 * @param inputAllowStructureEdit The inputAllowStructureEdit to set.
	 */
	public void setInputAllowStructureEdit(boolean inputAllowStructureEdit) {
		this.inputAllowStructureEdit = inputAllowStructureEdit;
	}
	/**
	 * @return Returns the inputAutomaticMapping.
	 */
	public boolean getInputAutomaticMapping() {
		// Named with "get" while the result counterpart uses "is", so callers must use these exact
		// names.
		return inputAutomaticMapping;
	}
	/**
	 * @param inputAutomaticMapping The inputAutomaticMapping to set.
	 */
	public void setInputAutomaticMapping(boolean inputAutomaticMapping) {
		this.inputAutomaticMapping = inputAutomaticMapping;
	}
	/**
	 * @return Returns the inputDescription.
	 */
	public String getInputDescription() {
		return inputDescription;
	}
	/**
	 * @param inputDescription The inputDescription to set.
	 */
	public void setInputDescription(String inputDescription) {
		this.inputDescription = inputDescription;
	}
	/**
	 * @return Returns the inputFieldTable.
	 */
	public IXml getInputFieldTable() {
		return inputFieldTable;
	}
	/**
	 * @param inputFieldTable The inputFieldTable to set.
	 */
	public void setInputFieldTable(IXml inputFieldTable) {
		this.inputFieldTable = inputFieldTable;
	}
	/**
	 * @return Returns the inputMappingTable.
	 */
	public IXml getInputMappingTable() {
		return inputMappingTable;
	}
	/**
	 * @param inputMappingTable The inputMappingTable to set.
	 */
	public void setInputMappingTable(IXml inputMappingTable) {
		this.inputMappingTable = inputMappingTable;
	}
	/**
	 * @return Returns the inputSchema.
	 */
	public String getInputSchema() {
		return inputSchema;
	}
	/**
	 * @param inputSchema The inputSchema to set.
	 */
	public void setInputSchema(String inputSchema) {
		this.inputSchema = inputSchema;
	}
	/**
	 * @return Returns the inputStructureHandling.
	 */
	public String getInputStructureHandling() {
		return inputStructureHandling;
	}
	/**
	 * @param inputStructureHandling The inputStructureHandling to set.
	 */
	public void setInputStructureHandling(String inputStructureHandling) {
		this.inputStructureHandling = inputStructureHandling;
	}
	/**
	 * @return Returns the operationDescription.
	 */
	public String getOperationDescription() {
		return operationDescription;
	}
	/**
	 * @param operationDescription The operationDescription to set.
	 */
	public void setOperationDescription(String operationDescription) {
		this.operationDescription = operationDescription;
	}
	/**
	 * @return Returns the operationName.
	 */
	public String getOperationName() {
		return operationName;
	}
	/**
	 * @param operationName The operationName to set.
	 */
	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}
	/**
	 * @return Returns the resultAllowStructureEdit.
	 */
	public boolean isResultAllowStructureEdit() {
		return resultAllowStructureEdit;
	}
	/**
	 * @param resultAllowStructureEdit The resultAllowStructureEdit to set.
	 */
	public void setResultAllowStructureEdit(boolean resultAllowStructureEdit) {
		this.resultAllowStructureEdit = resultAllowStructureEdit;
	}
	/**
	 * @return Returns the resultAutomaticMapping.
	 */
	public boolean isResultAutomaticMapping() {
		return resultAutomaticMapping;
	}
	/**
	 * @param resultAutomaticMapping The resultAutomaticMapping to set.
	 */
	public void setResultAutomaticMapping(boolean resultAutomaticMapping) {
		this.resultAutomaticMapping = resultAutomaticMapping;
	}
	/**
	 * @return Returns the resultDescription.
	 */
	public String getResultDescription() {
		return resultDescription;
	}
	/**
	 * @param resultDescription The resultDescription to set.
	 */
	public void setResultDescription(String resultDescription) {
		this.resultDescription = resultDescription;
	}
	/**
	 * @return Returns the resultFieldTable.
	 */
	public IXml getResultFieldTable() {
		return resultFieldTable;
	}
	/**
	 * @param resultFieldTable The resultFieldTable to set.
	 */
	public void setResultFieldTable(IXml resultFieldTable) {
		this.resultFieldTable = resultFieldTable;
	}
	/**
	 * @return Returns the resultMappingTable.
	 */
	public IXml getResultMappingTable() {
		return resultMappingTable;
	}
	/**
	 * @param resultMappingTable The resultMappingTable to set.
	 */
	public void setResultMappingTable(IXml resultMappingTable) {
		this.resultMappingTable = resultMappingTable;
	}
	/**
	 * @return Returns the contextVariables.
	 */
	public IXml getContextVariables() {
		return contextVariables;
	}
	/**
	 * @param contextVariables The contextVariables to set; a copy is stored.
	 */
	public void setContextVariables(IXml contextVariables) {
		// A null argument stores null instead of being cloned.
		this.contextVariables = contextVariables == null ? null : contextVariables.cloneElement();
	}
	/**
	 * @return Returns the resultSchema.
	 */
	public String getResultSchema() {
		return resultSchema;
	}
	/**
	 * @param resultSchema The resultSchema to set.
	 */
	public void setResultSchema(String resultSchema) {
		this.resultSchema = resultSchema;
	}
	/**
	 * @return Returns the resultStructureHandling.
	 */
	public String getResultStructureHandling() {
		return resultStructureHandling;
	}
	/**
	 * @param resultStructureHandling The resultStructureHandling to set.
	 */
	public void setResultStructureHandling(String resultStructureHandling) {
		this.resultStructureHandling = resultStructureHandling;
	}
	/**
	 * @return Returns the resultStyle.
	 */
	public String getResultStyle() {
		return resultStyle;
	}
	/**
	 * @param resultStyle The resultStyle to set.
	 */
	public void setResultStyle(String resultStyle) {
		this.resultStyle = resultStyle;
	}
	/**
	 * @return Returns the serviceMetadata.
	 */
	public ServiceMetadata getServiceMetadata() {
		return serviceMetadata;
	}
	/**
	 * @param serviceMetadata The serviceMetadata to set.
	 */
	public void setServiceMetadata(ServiceMetadata serviceMetadata) {
		this.serviceMetadata = serviceMetadata;
	}
	/**
	 * @return Returns the targetOperation.
	 */
	public String getTargetOperation() {
		return targetOperation;
	}
	/**
	 * @param targetOperation The targetOperation to set.
	 */
	public void setTargetOperation(String targetOperation) {
		this.targetOperation = targetOperation;
	}
	/**
	 * @return Returns the builderCall.
	 */
	public BuilderCall getBuilderCall() {
		return builderCall;
	}
	/**
	 * @param builderCall The builderCall to set.
	 */
	public void setBuilderCall(BuilderCall builderCall) {
		this.builderCall = builderCall;
	}
	/**
	 * @return Returns the resultElement.
	 */
	public String getResultElement() {
		return resultElement;
	}
	/**
	 * @param resultElement The resultElement to set.
	 */
	public void setResultElement(String resultElement) {
		this.resultElement = resultElement;
	}
	/**
	 * @return Returns the outputCached.
	 */
	public boolean isOutputCached() {
		return outputCached;
	}
	/**
	 * @param outputCached The outputCached to set.
	 */
	public void setOutputCached(boolean outputCached) {
		this.outputCached = outputCached;
	}
	/**
	 * @return Returns the cachingTimeout.
	 */
	public String getCachingTimeout() {
		return cachingTimeout;
	}
	/**
	 * @param cachingTimeout The cachingTimeout to set.
	 */
	public void setCachingTimeout(String cachingTimeout) {
		this.cachingTimeout = cachingTimeout;
	}
	/**
	 * @return Returns the postExecuteEventEnabled.
	 */
	public boolean isPostExecuteEventEnabled() {
		return postExecuteEventEnabled;
	}
	/**
	 * @param postExecuteEventEnabled The postExecuteEventEnabled to set.
	 */
	public void setPostExecuteEventEnabled(boolean postExecuteEventEnabled) {
		this.postExecuteEventEnabled = postExecuteEventEnabled;
	}
	/**
	 * @return Returns the postExecuteAction.
	 */
	public String getPostExecuteAction() {
		return postExecuteAction;
	}
	/**
	 * @param postExecuteAction The postExecuteAction to set.
	 */
	public void setPostExecuteAction(String postExecuteAction) {
		this.postExecuteAction = postExecuteAction;
	}
	/**
	 * @return Returns the preExecuteEventEnabled.
	 */
	public boolean isPreExecuteEventEnabled() {
		return preExecuteEventEnabled;
	}
	/**
	 * @param preExecuteEventEnabled The preExecuteEventEnabled to set.
	 */
	public void setPreExecuteEventEnabled(boolean preExecuteEventEnabled) {
		this.preExecuteEventEnabled = preExecuteEventEnabled;
	}
	/**
	 * @return Returns the preExecuteAction.
	 */
	public String getPreExecuteAction() {
		return preExecuteAction;
	}
	/**
	 * @param preExecuteAction The preExecuteAction to set.
	 */
	public void setPreExecuteAction(String preExecuteAction) {
		this.preExecuteAction = preExecuteAction;
	}
	/**
	 * @return Returns the errorAction.
	 */
	public String getErrorAction() {
		return errorAction;
	}
	/**
	 * @param errorAction The errorAction to set.
	 */
	public void setErrorAction(String errorAction) {
		this.errorAction = errorAction;
	}

	/**
	 * Both accessors carry the "Is" prefix, unlike the other boolean properties in this class.
	 */
	public void setIsPagable(boolean isPagable) {
		this.isPagable = isPagable;
	}

	public boolean getIsPagable() {
		return isPagable;
	}
    
    public void setIsStateful(boolean isStateful) {
        this.isStateful = isStateful;
    }

    public boolean getIsStateful() {
        return isStateful;
    }
	
	/**
	 * Not set by the constructor, so this is null until setTopElementName is called.
	 */
	public String getTopElementName() {
		return topElementName;
	}
	public void setTopElementName(String topElementName) {
		this.topElementName = topElementName;
	}
}
