/*
 * Coordinates the inputs of the aggregate transform builder. It binds three of the builder's
 * inputs and marks them, along with the source element, as replaced in LJO mode. When the source
 * element changes, it points the aggregate operations table's cell editors at that element. For
 * LJO generation it supplies a single aggregate method, its Javadoc text and its interface.
 */
package com.valvatia.builders.webapp.transform;

import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Method;

import java.util.ArrayList;
import java.util.List;

public class TransformAggregateCoordinator extends SchemaMaintainingTransformCoordinator
{
	protected DynamicBuilderInputDefinition preserveSourceDef;
	protected DynamicBuilderInputDefinition aggregateOperationsDef;
	protected DynamicBuilderInputDefinition removeRowElementsDef;

	@Override
	protected void initializeDefinitions()
	{
		preserveSourceDef = context.findInputDefinition("PreserveSource");
		aggregateOperationsDef = context.findInputDefinition("AggregateOperations");
		removeRowElementsDef = context.findInputDefinition("RemoveRowElements");

		// add these properties to the list of inputs replaced in LJO mode
		ljoReplacedInputs.add(sourceElementDef);
		ljoReplacedInputs.add(preserveSourceDef);
		ljoReplacedInputs.add(aggregateOperationsDef);
		ljoReplacedInputs.add(removeRowElementsDef);
	}

	@Override
	protected void sourceElementChanged()
	{
		String sourceElement = sourceElementDef.getString();
		// The first and second cell editors both get the same schemaPath: the source schema name
		// joined to the source element with a slash, so schema S and element R give S/R.
		updateCellEditors(aggregateOperationsDef, "Editors/Editor[0]/Argument[@name='editor']/Editor", "schemaPath", getSourceSchemaName() //$NON-NLS-1$ //$NON-NLS-2$
				+ '/' + sourceElement);
		updateCellEditors(aggregateOperationsDef, "Editors/Editor[1]/Argument[@name='editor']/Editor", "schemaPath", getSourceSchemaName() //$NON-NLS-1$ //$NON-NLS-2$
				+ '/' + sourceElement);
	}

	@Override
	protected List<Method> generateLJOMethods()
	{
		// The returned list always holds just this one method, built from the inputs of the
		// current builder call.
		TransformAggregateBuilder.AggregateInputs inputs = new TransformAggregateBuilder.AggregateInputs(context.getBuilderCall().getBuilderInputs(), true);
		Method aggregateMethod = TransformAggregateBuilder.generateAggregateMethod(getWebApp(), inputs, null);
		List<Method> methods = new ArrayList<Method>();
		methods.add(aggregateMethod);
		return methods;
	}

	@Override
	protected String getJavadocString(String methodName)
	{
		// Only the aggregate method gets Javadoc; any other method name yields null.
		if("aggregate".equals(methodName))
		{
			return "Aggregates data in sourceData according to the defined aggregate operations." //$NON-NLS-1$
					+ StringUtil.newline + "@param sourceData the data to aggregate" + StringUtil.newline //$NON-NLS-1$
					+ "@return the result data";//$NON-NLS-1$
		}
		return null;
	}

	@Override
	protected Class<TransformAggregateBuilder.IAggregateTransform> getLJOInterface()
	{
		return TransformAggregateBuilder.IAggregateTransform.class;
	}

}
