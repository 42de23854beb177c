/*
 * Drives the builder editor for a transform that groups the source data's elements by a chosen
 * group-by element into a result with top-level, group and group value elements. It lists the
 * inputs that make the result schema preview stale and those replaced when the transform is
 * generated as a class. It also keeps the group-by input and the filterRepeatedChildren input in
 * step with the selected source element. Several steps depend on the inherited sourceSchemaPath;
 * when it is null, the preview is formatted from a null schema.
 */
package com.valvatia.builders.webapp.transform;

import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.FormattedXml;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Method;
import com.valvatia.xml.schema.Schema;

import java.util.ArrayList;
import java.util.List;

public class TransformGroupCoordinator extends SchemaModifyingTransformCoordinator
{
	protected DynamicBuilderInputDefinition groupByElementDef;
	protected DynamicBuilderInputDefinition getGroupValueMethodDef;
	protected DynamicBuilderInputDefinition filterRepeatedChildrenDef;
	
	protected DynamicBuilderInputDefinition topLevelElementDef;
	protected DynamicBuilderInputDefinition groupElementDef;
	protected DynamicBuilderInputDefinition groupValueElementDef;
	
	protected void initializeDefinitions()
	{
		super.initializeDefinitions();
		
		groupByElementDef = context.findInputDefinition("GroupByElement");
		getGroupValueMethodDef = context.findInputDefinition("GetGroupValueMethod");
		filterRepeatedChildrenDef = context.findInputDefinition("FilterRepeatedChildren");
		
		topLevelElementDef = context.findInputDefinition("TopLevelElement");
		groupElementDef = context.findInputDefinition("GroupElement");
		groupValueElementDef = context.findInputDefinition("GroupValueElement");
		
		// A change to any of these inputs makes the generated result schema preview stale.
		resultSchemaPreviewDependencies.add(transformModeDef);
		resultSchemaPreviewDependencies.add(targetOperationDef);
		resultSchemaPreviewDependencies.add(sourceDataDef);
		resultSchemaPreviewDependencies.add(sourceSchemaDef);
		resultSchemaPreviewDependencies.add(sourceElementDef);
		resultSchemaPreviewDependencies.add(resultSchemaModeDef);
		resultSchemaPreviewDependencies.add(topLevelElementDef);
		resultSchemaPreviewDependencies.add(groupElementDef);
		resultSchemaPreviewDependencies.add(groupValueElementDef);
		
		// add additional replaced inputs
		ljoReplacedInputs.add(sourceElementDef);
		ljoReplacedInputs.add(groupByElementDef);
		ljoReplacedInputs.add(getGroupValueMethodDef);
		ljoReplacedInputs.add(filterRepeatedChildrenDef);
		ljoReplacedInputs.add(topLevelElementDef);
		ljoReplacedInputs.add(groupElementDef);
		ljoReplacedInputs.add(groupValueElementDef);
	}
	
	/**
	 * Handles changes to the sourceElement input by updating the schema path of the groupByElement path.
	 */
	protected void sourceElementChanged()
	{
		String sourceElement = sourceElementDef.getString();

		// update group by element schemaPath
		String sourceSchemaElement = getSourceSchemaName() + "/" + sourceElement;
		// Sets the group-by input's schemaPath argument to the source element, for example
		// "OrderSchema" and "Orders/Order" give "OrderSchema/Orders/Order"; the repeated check
		// then reruns against the new element.
		groupByElementDef.setArgument("schemaPath", sourceSchemaElement);
		
		groupByElementChanged();
	}
	
	/**
	 * Handles changes to the groupByElement input by updating the visibility of the filterRepeatedChildren input.
	 */
	protected void groupByElementChanged()
	{
        // update the filterRepeatedChildren visibility
        TransformGroupBuilder.GroupInputs inputs = new TransformGroupBuilder.GroupInputs(context.getBuilderCall().getBuilderInputs(), true);
        // Reads the builder call's current inputs each time; filterRepeatedChildren is shown only
        // when the group-by element is reported as repeated within the source schema.
        boolean isRepeated = TransformGroupBuilder.isGroupByElementRepeated(getWebApp(), sourceSchemaPath, inputs);
        setVisible(filterRepeatedChildrenDef, isRepeated);
	}
	
	protected void resultSchemaChanged()
	{
		String resultSchemaMode = resultSchemaModeDef.getString();
		if ("UseExisting".equals(resultSchemaMode))
		{
			String resultSchema = resultSchemaDef.getString();
			Schema schema = SchemaModifyingTransformBuilder.getSchema(getWebApp(), resultSchema);
			
			if (schema != null)
			{
		        // The last path segment becomes the top-level element, and a lone sub-element
		        // becomes the group element; with zero or several sub-elements, GroupElement keeps
		        // its current value.
		        String topLevelElement = StringUtil.substringAfterLast(resultSchema, '/');
            	topLevelElementDef.setString(topLevelElement);
            	List<String> subElements = schema.getSubElements(topLevelElement, true);
            	if (subElements.size() == 1)
            	{
            		String repeatingElement = subElements.get(0);
                	repeatingElement = StringUtil.substringAfterLast(repeatingElement, '/');
                	groupElementDef.setString(repeatingElement);
            	}
			}
		}
	}
	
	protected void refreshResultSchemaPreview()
	{
		String resultSchemaMode = resultSchemaModeDef.getString();
		if ("Generate".equals(resultSchemaMode))
		{
			IXml schemaPreview = null;
			// Without a source schema path no preview schema is built, and schemaPreview stays
			// null when it is formatted.
			if (sourceSchemaPath != null)
			{
				TransformGroupBuilder.GroupInputs inputs = new TransformGroupBuilder.GroupInputs(context.getBuilderCall().getBuilderInputs(), true);

				Schema schema = TransformGroupBuilder.createResultSchema(getWebApp(), "urn:test", sourceSchemaPath, inputs);
				schemaPreview = createSchemaPreview(schema, inputs.topLevelElement);
			}
			resultSchemaPreviewDef.setString(new FormattedXml(schemaPreview).toString());
		}
	}

	public boolean processInputChange(DynamicBuilderInputDefinition changed)
	{
		// True if the superclass handled the change or the group-by element is the changed input.
		boolean result = super.processInputChange(changed);
		
		// check for groupByElement changed
		if (groupByElementDef == changed)
		{
			groupByElementChanged();
			result = true;
		}
		
		return result;
	}

	protected List<Method> generateLJOMethods()
	{
		TransformGroupBuilder.GroupInputs inputs = new TransformGroupBuilder.GroupInputs(context.getBuilderCall().getBuilderInputs(), true);
		// The group method is generated against the inherited source schema path, and it is the
		// only method returned.
		Method groupMethod = TransformGroupBuilder.generateGroupMethod(getWebApp(), inputs, sourceSchemaPath, null);

		List<Method> methods = new ArrayList<Method>();
		methods.add(groupMethod);
		return methods;
	}
	
	protected String getJavadocString(String methodName)
	{
		if ("group".equals(methodName))
		{
			return "Groups elements contained in the sourceData according to the defined grouping criteria." + StringUtil.newline +
				"@param sourceData the data to group" + StringUtil.newline +
				"@return the result data";
		}
		
		return null;
	}

	protected Class<TransformGroupBuilder.IGroupTransform> getLJOInterface()
	{
		return TransformGroupBuilder.IGroupTransform.class;
	}
}
