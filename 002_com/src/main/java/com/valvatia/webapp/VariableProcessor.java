package com.valvatia.webapp;

/**
 * A framework interface for processing variable initialization.
 */
public interface VariableProcessor
{
	/**
	 * Each callback gets a context giving the running model, the variable and the current request.
	 */
	public void processRequestBegin(VariableProcessorContext context);
	public void processRequestComplete(VariableProcessorContext context);
	public void processVariableValue(VariableProcessorContext context);
}
