package com.valvatia.builders.webapp.transform;

import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.xml.schema.AttributePathData;
import com.valvatia.xml.schema.ElementPathData;
import com.valvatia.xml.schema.Schema;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This is the base coordinator class for transform builders that modify the schema. This class adds
 * result schema handling to the default behavior.
 * 
 */
public abstract class SchemaModifyingTransformCoordinator extends TransformBaseCoordinator
{
	protected DynamicBuilderInputDefinition resultSchemaModeDef;
	protected DynamicBuilderInputDefinition resultSchemaDef;
	protected DynamicBuilderInputDefinition fitToSchemaDef;
	protected DynamicBuilderInputDefinition resultSchemaPreviewDef;

	/**
	 * A change to any definition in this set makes processInputChange rebuild the preview.
	 */
	protected Set<DynamicBuilderInputDefinition> resultSchemaPreviewDependencies = new HashSet<DynamicBuilderInputDefinition>();

	@Override
	protected void initializeDefinitions()
	{
		resultSchemaModeDef = context.findInputDefinition("ResultSchemaMode");
		resultSchemaDef = context.findInputDefinition("ResultSchema");
		fitToSchemaDef = context.findInputDefinition("FitToSchema");
		// An empty FitToSchema value defaults to true, but an explicit false is left unchanged.
		if(StringUtil.isEmpty(fitToSchemaDef.getString()))
		{ // default true
			fitToSchemaDef.setBoolean(true);
		}
		resultSchemaPreviewDef = context.findInputDefinition("ResultSchemaPreview");

	}

	@Override
	protected void updateVisibility()
	{
		super.updateVisibility();
		// The preview is rebuilt after the base visibility update, so it follows the mode that is
		// now shown.
		refreshResultSchemaPreview();
	}

	@Override
	protected void targetOperationChanged()
	{
		super.targetOperationChanged();
		String transformMode = transformModeDef.getString();
		if("Inputs".equals(transformMode))
		{
			setVisible(resultSchemaModeDef, false);
			setVisible(resultSchemaDef, false);
			setVisible(resultSchemaPreviewDef, false);
		}
		else if("Results".equals(transformMode))
		{
			setVisible(resultSchemaModeDef, true);
			resultSchemaModeChanged();
		}
	}

	@Override
	protected void sourceDataChanged()
	{
		super.sourceDataChanged();
		// The mode input is shown again and its handler re-run on every source change, whatever
		// the transform mode.
		setVisible(resultSchemaModeDef, true);
		resultSchemaModeChanged();
	}

	/**
	 * Process a change in the result schema mode property
	 */
	protected void resultSchemaModeChanged()
	{
		String resultSchemaMode = resultSchemaModeDef.getString();

		// gotta verify that the class name isn't filled in if mode is 'Generate' - otherwise we
		// can't do it
		// we can't be both, after all...
		if("Generate".equals(resultSchemaMode)
				&& !StringUtil.isEmpty(classNameDef.getString()))
		{
			// The "Generate" mode and a class name cannot both be set. The mode is forced to
			// "UseExisting" in both the local variable and the input, so the visibility settings
			// below follow the corrected mode.
			resultSchemaMode = "UseExisting";
			resultSchemaModeDef.setString(resultSchemaMode);			
			context.messageBox(Messages.getString("SchemaModifyingTransformCoordinator.0")); //$NON-NLS-1$
		}

		boolean useExisting = "UseExisting".equals(resultSchemaMode);
		setVisible(resultSchemaDef, useExisting);
		resultSchemaDef.setRequired(useExisting);

		boolean resultSchemaModeNone = "None".equals(resultSchemaMode);
		setVisible(fitToSchemaDef, !resultSchemaModeNone);
		boolean previewVisible = "Generate".equals(resultSchemaMode);
		setVisible(resultSchemaPreviewDef, previewVisible);
		if(!previewVisible)
		{ // clear the preview
			// The preview is cleared whenever the mode is not "Generate", so no stale preview is
			// kept.
			resultSchemaPreviewDef.setXml(null);
		}

		// This always runs last, after visibility and required flags match the current mode.
		resultSchemaChanged();
	}

	/**
	 * Process a change in the result schema property
	 */
	abstract protected void resultSchemaChanged();

	/**
	 * Refresh the result schema preview property
	 */
	abstract protected void refreshResultSchemaPreview();

	@Override
	protected void switchToLJOMode()
	{
		super.switchToLJOMode();

		// in LJO, we can't have a generated schema
		if("Generate".equals(resultSchemaModeDef.getString()))
		{
			resultSchemaModeDef.setString("UseExisting");

			// The mode handler is re-run so visibility and the preview match the forced mode.
			resultSchemaModeChanged();
		}
	}

	@Override
	public boolean processInputChange(DynamicBuilderInputDefinition changed)
	{
		boolean result = super.processInputChange(changed);

		// These checks are independent. One changed input can trigger several handlers, and the
		// result is true if any of them ran.
		if(resultSchemaModeDef == changed)
		{
			resultSchemaModeChanged();
			result = true;
		}

		if(resultSchemaDef == changed)
		{
			resultSchemaChanged();
			result = true;
		}

		if(resultSchemaPreviewDependencies.contains(changed))
		{
			refreshResultSchemaPreview();
			result = true;
		}
		return result;
	}

	@Override
	public void terminate()
	{
		super.terminate();
		resultSchemaPreviewDef.setString(null);
	}

	/**
	 * Create a schema preview based on a skeleton XML instance with sample data generated from a full
	 * schema and an optional top level element path
	 * 
	 * @param schema
	 *            the full origination schema
	 * @param topLevelElementPath
	 *            the top level element path
	 * @return an XML skeleton filled with sample data
	 */
	protected IXml createSchemaPreview(Schema schema, String topLevelElementPath)
	{
		// Returns null when there is no schema or the top level element path is not found.
		IXml result = null;
		if(schema != null)
		{
			ElementPathData elementPathData = SchemaModifyingTransformBuilder.getElementPathData(schema, topLevelElementPath);
			if(elementPathData != null)
			{
				result = XmlUtil.create(elementPathData.getName());
				buildXml(elementPathData, result);
			}
		}
		return result;
	}

	/**
	 * Create XML from an element path
	 * 
	 * @param elementPathData
	 *            the element path data
	 * @param node
	 *            the dom tree root
	 */
	protected void buildXml(ElementPathData elementPathData, IXml node)
	{
		// This recurses through addNode for every child that has children of its own, so the depth
		// follows the schema's nesting.
		Iterator<ElementPathData> iterator = elementPathData.getChildElementPathDataList().iterator();
		while(iterator.hasNext())
		{
			ElementPathData childElementPathData = iterator.next();
			IXml childNode = addNode(childElementPathData, node);
			if(childElementPathData.getMaxOccurs() > 1)
			{
				// A child allowed to occur more than once is added twice, the built node followed
				// by a copy, so repetition shows in the preview.
				node.addChildElement(childNode.cloneElement()); // clone it
			}

		}
	}

	/**
	 * Add a node corresponding to an element path
	 * 
	 * @param elementPathData
	 *            the element path data
	 * @param node
	 *            the input node
	 * @return the newly added node
	 */
	protected IXml addNode(ElementPathData elementPathData, IXml node)
	{
		IXml childNode;
		if(elementPathData.hasChildElements())
		{
			childNode = node.addChildElement(elementPathData.getName());
			buildXml(elementPathData, childNode);
		}
		else
		{
			childNode = node.addChildWithText(elementPathData.getName(), getSampleData(elementPathData));
		}

		Iterator<String> iterator = elementPathData.getAttributeXPathRefs().iterator();
		while(iterator.hasNext())
		{
			String attributeXPathRef = iterator.next();
			AttributePathData attributePathData = elementPathData.getAttributePathData(attributeXPathRef);

			// Attributes are set after the node's children are built.
			childNode.setAttribute(attributePathData.getName(), getSampleData(attributePathData));
		}
		return childNode;
	}

	/**
	 * Return sample data for the provided type
	 * 
	 * @param type
	 *            the type
	 * @return sample data
	 */
	protected String getSampleData(String type)
	{
		// Returns null for a null type, "complex", or any type not listed below.
		if((type == null) || type.equals("complex"))
		{ //$NON-NLS-1$
			return null;
		}
		if(type.equals("string"))
		{ //$NON-NLS-1$
			return "string";
		}
		if(type.equals("integer"))
		{ //$NON-NLS-1$
			return "123";
		}
		if(type.equals("float"))
		{ //$NON-NLS-1$
			return "0.0";
		}
		if(type.equals("double"))
		{ //$NON-NLS-1$
			return "1.1";
		}
		if(type.equals("decimal"))
		{ //$NON-NLS-1$
			return "3.14159";
		}
		if(type.equals("boolean"))
		{ //$NON-NLS-1$
			return "true";
		}
		if(type.equals("datetime") || type.equals("datetimetz"))
		{ //$NON-NLS-1$ //$NON-NLS-2$
			return "2000-07-04T12:34:00.000";
		}
		return null;
	}

	/**
	 * Return sample data for a certain element path
	 * 
	 * @param elementPathData
	 *            the element path data
	 * @return the sample data for the element path
	 */
	protected String getSampleData(ElementPathData elementPathData)
	{
		// A declared default takes precedence over the type sample. For example, a default of "5"
		// on an integer element yields "5", not "123".
		String value = elementPathData.getDefault();
		if(value != null)
		{
			return value;
		}
		String valueType = elementPathData.getValueType();
		// A leaf element typed "complex" would otherwise get null and carry no sample text.
		if(elementPathData.hasChildElements() == false && valueType.equals("complex"))
		{
			valueType = "string"; // assume it's a simple type with extra metadata
		}
		return getSampleData(valueType);
	}

	/**
	 * Return sample data for an attribute
	 * 
	 * @param attributePathData
	 *            the attribute path data
	 * @return sample data for that attribute
	 */
	protected String getSampleData(AttributePathData attributePathData)
	{
		String value = attributePathData.getDefaultValue();
		if(value != null)
		{
			return value;
		}
		return getSampleData(attributePathData.getValueType());
	}
}
