package com.valvatia.builders.webapp.transform;

/**
 * This is the base class for transform coordinators that don't modify the schema.
 * 
 */
abstract public class SchemaMaintainingTransformCoordinator extends TransformBaseCoordinator
{

	@Override
	protected void targetOperationChanged()
	{
		super.targetOperationChanged();
		String transformMode = transformModeDef.getString();
		if("Inputs".equals(transformMode))
		{
			// only show the source schema when the target has no schema of its own
			String schemaPath = TransformBaseBuilder.getSchemaPath(getWebApp(),getDataTargetReference());					
			setVisible(sourceSchemaDef,schemaPath==null);			
		}

	}
	
	/**
	 * In "Inputs" mode the data target also serves as the source, so source lookups resolve
	 * against the target. Every other mode uses the base class's source reference.
	 */
	@Override
	protected String getDataSourceReference()
	{
		String dataSourceReference = null;
		String transformMode = transformModeDef.getString();
		if("Inputs".equals(transformMode))
		{
			dataSourceReference = getDataTargetReference();
		}
		else
		{
			dataSourceReference = super.getDataSourceReference();
		}

		return dataSourceReference;
	}
	

}
