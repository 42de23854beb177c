package com.valvatia.factory.model;

import java.util.List;

/**
 * A model processor evaluates source models and records external model
 * properties for them.
 * 
 */

public interface ModelProcessor
{
	/**
	 * Binds a model ID and processor name so each add supplies only property name and value;
	 * quadruples are appended to the list passed in, which getList returns as is.
	 */
	public class QuadrupleGenerator
	{
		private String modelID;
		private String processorName;
		private List<Quadruple> list;

		public List<Quadruple> getList()
		{
			return this.list;
		}
		
		public QuadrupleGenerator(String modelID, String processorName, List<Quadruple> list)
		{
			this.modelID = modelID;
			this.processorName = processorName;
			this.list = list;
		}
		
		public void add(String propertyName, String propertyValue)
		{
			list.add(new Quadruple(modelID, processorName, propertyName, propertyValue));
		}
	}
	
	public void evaluateModel(SourceModel sourceModel, QuadrupleGenerator quadrupleGenerator, SourceModelManager sourceModelManager);
	
	/**
	 * Notification that source model has been deleted. Implementations can delete any
	 * model-specific resources for that model.
	 */

	public void modelDeleted(String modelID);

	public void clearAll();
}
