/*
 * Drives the builder editor for a transform that filters the source data's elements. It records
 * which inputs are replaced when the filter is generated as class methods, and shows only the
 * inputs that suit the chosen filter specification. It also points the conditions editor at the
 * selected source element. processInputChange and updateVisibility both route to
 * filterSpecificationChanged, and generateLJOMethods builds a matches method whose name is handed
 * to the generated filter method.
 */
package com.valvatia.builders.webapp.transform;

import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Method;

import java.util.ArrayList;
import java.util.List;

public class TransformFilterCoordinator extends SchemaMaintainingTransformCoordinator
{
	protected DynamicBuilderInputDefinition preserveSourceDef;
	protected DynamicBuilderInputDefinition removeEmptyParentsDef;

	protected DynamicBuilderInputDefinition filterBehaviorDef;
	protected DynamicBuilderInputDefinition filterSpecificationDef;
	
	protected DynamicBuilderInputDefinition matchModeDef;
	protected DynamicBuilderInputDefinition filterConditionsDef;

	protected DynamicBuilderInputDefinition filterMethodDef;
	protected DynamicBuilderInputDefinition filterMethodBodyDef;
	
	protected void initializeDefinitions()
	{
		preserveSourceDef = context.findInputDefinition("PreserveSource");
		removeEmptyParentsDef = context.findInputDefinition("RemoveEmptyParentElements");

		filterBehaviorDef = context.findInputDefinition("FilterBehavior");
		filterSpecificationDef = context.findInputDefinition("FilterSpecification");
		
		matchModeDef = context.findInputDefinition("MatchMode");
		filterConditionsDef = context.findInputDefinition("FilterConditions");

		filterMethodDef = context.findInputDefinition("FilterMethod");
		filterMethodBodyDef = context.findInputDefinition("FilterMethodBody");

		// add additional replaced inputs
		ljoReplacedInputs.add(sourceElementDef);
		ljoReplacedInputs.add(preserveSourceDef);
		ljoReplacedInputs.add(removeEmptyParentsDef);
		ljoReplacedInputs.add(filterBehaviorDef);
		ljoReplacedInputs.add(filterSpecificationDef);
		ljoReplacedInputs.add(matchModeDef);
		ljoReplacedInputs.add(filterConditionsDef);
		ljoReplacedInputs.add(filterMethodDef);
		ljoReplacedInputs.add(filterMethodBodyDef);
	}
	
	protected void updateVisibility()
	{
		super.updateVisibility();

		filterSpecificationChanged();
	}
	
	/**
	 * Handles changes to the sourceElement input by updating the schema path of the
	 * filter conditions editor and the visibility of the removeEmptyParents input
	 * based on whether or not the sourceElement is nested below the top level element.
	 */
	protected void sourceElementChanged()
	{
		String sourceElement = sourceElementDef.getString();

		// update filter conditions editor schema path
		updateCellEditors(filterConditionsDef, "Editors/Editor[0]/Argument[@name='editor']/Editor", "schemaPath", getSourceSchemaName() + "/" + sourceElement);

		// update empty parents visibility
		if (sourceElement != null && sourceElement.indexOf('/') != sourceElement.lastIndexOf('/'))
		{
			setVisible(removeEmptyParentsDef, true);
		}
		else
		{
			setVisible(removeEmptyParentsDef, false);
		}
	}

	protected void filterSpecificationChanged()
	{
		String filterSpecification = filterSpecificationDef.getString();
		
		// update matchMode and filterConditions visibility
		setVisible(matchModeDef, "BuilderUI".equals(filterSpecification));
		setVisible(filterConditionsDef, "BuilderUI".equals(filterSpecification));

		// update filterMethodBody visibility
		setVisible(filterMethodBodyDef, "InlineMethod".equals(filterSpecification));
		filterMethodBodyDef.setRequired("InlineMethod".equals(filterSpecification));

		// update filterMethod visibility
		setVisible(filterMethodDef, "CustomMethod".equals(filterSpecification));
		filterMethodDef.setRequired("CustomMethod".equals(filterSpecification));
	}
	
	/**
	 * Notification of an input definition change from the builder.
	 * 
	 * @param changed the changed input definition
	 * @return true if the change was processed, false if not 
	 */
	public boolean processInputChange(DynamicBuilderInputDefinition changed)
	{
		// The result is true if the superclass handled the change or the filter specification is
		// the changed input.
		boolean result = super.processInputChange(changed);
		
		// check for filterSpecification changed
		if (filterSpecificationDef == changed)
		{
			filterSpecificationChanged();
			result = true;
		}
		
		return result;
	}
	
	protected List<Method> generateLJOMethods()
	{
		TransformFilterBuilder.FilterInputs inputs = new TransformFilterBuilder.FilterInputs(context.getBuilderCall().getBuilderInputs(), true);
		// The matches method is built first because the filter method is generated with its name;
		// the returned list still puts filter before matches.
		Method matchesMethod = TransformFilterBuilder.generateMatchesMethod(getWebApp(), inputs);
		Method filterMethod = TransformFilterBuilder.generateFilterMethod(getWebApp(), inputs, matchesMethod.getName(), null);

		List<Method> methods = new ArrayList<Method>();
		methods.add(filterMethod);
		methods.add(matchesMethod);
		return methods;
	}
	
	protected String getJavadocString(String methodName)
	{
		if ("filter".equals(methodName))
		{
			return "Filters elements from the sourceData." + StringUtil.newline +
				"@param sourceData the data to filter" + StringUtil.newline +
				"@return the filtered data";
		}
		else if ("matches".equals(methodName))
		{
			return "Determines if the provided element matches the filter criteria." + StringUtil.newline +
				"@param element the element to check" + StringUtil.newline +
				"@return true if the element matches the filter, false otherwise";
		}
		
		return null;
	}
	
	protected Class<TransformFilterBuilder.IFilterTransform> getLJOInterface()
	{
		return TransformFilterBuilder.IFilterTransform.class;
	}
}
