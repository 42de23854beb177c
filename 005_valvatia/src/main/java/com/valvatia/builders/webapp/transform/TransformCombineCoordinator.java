/*
 * Drives the builder editor for a transform that combines several schema-typed XML sources into
 * one result. It looks up its input definitions, keeps their visibility in step with the chosen
 * transform mode, target operation and result schema mode, and fills in or previews the result
 * schema. The Sources table editor reports edits through notify, which records the edited row in
 * currentRow and then reruns visibility. updateEditorVisibility reads that same row to decide
 * whether its SchemaPath editor shows and which schema path the RepeatingElement editor uses. It
 * also supplies the single combine method, its Javadoc and its interface for the generated class.
 */
package com.valvatia.builders.webapp.transform;

import com.valvatia.editor.uitools.widgets.events.BuilderWidgetEventListener;
import com.valvatia.editor.uitools.widgets.events.CellEditCompleteEvent;
import com.valvatia.editor.uitools.widgets.events.CellEditNotificationEvent;
import com.valvatia.editor.uitools.widgets.events.InputEditCompleteEvent;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.FormattedXml;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.util.DataServiceUtils;
import com.valvatia.xml.schema.Schema;

import java.util.ArrayList;
import java.util.List;

public class TransformCombineCoordinator extends SchemaModifyingTransformCoordinator implements BuilderWidgetEventListener
{
	/**
	 * Table input whose XML keeps top/Row elements holding SourceData and SchemaPath text; notify,
	 * getCurrentRow and updateEditorVisibility read and write these rows.
	 */
	protected DynamicBuilderInputDefinition sourcesDef;
	
	protected DynamicBuilderInputDefinition topLevelElementDef;
	protected DynamicBuilderInputDefinition newRepeatingElementDef;
	
	// used for tracking the currently active editor row
	private int currentRow = 0;
	
	protected void initializeDefinitions()
	{
		super.initializeDefinitions();
		
		sourcesDef = context.findInputDefinition("Sources");
		
		topLevelElementDef = context.findInputDefinition("TopLevelElement");
		newRepeatingElementDef = context.findInputDefinition("NewRepeatingElement");

		// Registers this object as the Sources editor's event listener, which is how notify is
		// reached when a row of the table is edited.
		sourcesDef.setArgument("builderWidgetEventListener", this);
		
		// A change to any of these inputs makes the generated result schema preview stale, so each
		// is listed as a dependency of it.
		resultSchemaPreviewDependencies.add(transformModeDef);
		resultSchemaPreviewDependencies.add(targetOperationDef);
		resultSchemaPreviewDependencies.add(resultSchemaModeDef);
		resultSchemaPreviewDependencies.add(sourcesDef);
		resultSchemaPreviewDependencies.add(topLevelElementDef);
		resultSchemaPreviewDependencies.add(newRepeatingElementDef);
		
		// add additional replaced inputs
		ljoReplacedInputs.add(topLevelElementDef);
		ljoReplacedInputs.add(newRepeatingElementDef);
	}
	
	protected void updateVisibility()
	{
		super.updateVisibility();

		updateEditorVisibility();
	}
	
	/**
	 * Handles changes to the transformMode.
	 */
	protected void transformModeChanged()
	{
		// Only the "Inputs" mode targets an operation, so the target operation is shown and
		// required just then; any other mode hides the transform chain and falls back to result
		// schema mode handling.
		String transformMode = transformModeDef.getString();
		boolean isDataService = "Inputs".equals(transformMode);
		setVisible(targetOperationDef, isDataService);
		targetOperationDef.setRequired(isDataService);
		
		if (isDataService)
		{
			targetOperationChanged();
		}
		else
		{
			setVisible(transformChainDef, false);
			setVisible(resultSchemaModeDef, true);
			resultSchemaModeChanged();
		}
	}
	
	/**
	 * Handles changes to the targetOperation.
	 */
	protected void targetOperationChanged()
	{
		String transformMode = transformModeDef.getString();
		if ("Inputs".equals(transformMode))
		{
			String targetOperation = targetOperationDef.getString();
			
			// When the operation's input parameter resolves to a variable schema path, the result
			// schema mode, schema and preview are all hidden; with no parameter or no schema path
			// the result schema mode is shown instead.
			ServiceParameter inputs = DataServiceUtils.getServiceParameter(getWebApp(), targetOperation, ServiceParameter.INPUT);
			String schemaPath = null;
			
			if (inputs != null)
			{
				schemaPath = TransformBaseBuilder.getVariableSchemaPath(getWebApp(), inputs.getVariableName());
			}
			
			if (schemaPath == null)
			{
				setVisible(resultSchemaModeDef, true);
				resultSchemaModeChanged();
			}
			else
			{
				setVisible(resultSchemaModeDef, false);
				setVisible(resultSchemaDef, false);
				setVisible(resultSchemaPreviewDef, false);
			}
		}
		
		// Runs in every transform mode, after the visibility updates above.
		updateTransformChain();
	}
	
	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.transform.SchemaModifyingTransformCoordinator#sourceElementChanged()
	 */
	protected void sourceElementChanged()
	{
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
		        // The last path segment names the top-level element; for example, a value ending
		        // in "/OrderList" gives "OrderList".
		        String topLevelElement = StringUtil.substringAfterLast(resultSchema, '/');
            	topLevelElementDef.setString(topLevelElement);
            	List<String> subElements = schema.getSubElements(topLevelElement, true);
            	// Only a lone sub-element is taken as the repeating element; with zero or several,
            	// NewRepeatingElement keeps its current value.
            	if (subElements.size() == 1)
            	{
            		String repeatingElement = subElements.get(0);
                	repeatingElement = StringUtil.substringAfterLast(repeatingElement, '/');
                	newRepeatingElementDef.setString(repeatingElement);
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
			// Reads the builder call's current inputs each time; "urn:test" is the namespace given
			// only to this preview schema.
			TransformCombineBuilder.CombineInputs inputs = new TransformCombineBuilder.CombineInputs(context.getBuilderCall().getBuilderInputs(), true);
			
			Schema schema = TransformCombineBuilder.createResultSchema(getWebApp(), "urn:test", inputs);
			schemaPreview = createSchemaPreview(schema, inputs.topLevelElement);

			resultSchemaPreviewDef.setString(new FormattedXml(schemaPreview).toString());
		}
	}
	
	protected List<Method> generateLJOMethods()
	{
		TransformCombineBuilder.CombineInputs inputs = new TransformCombineBuilder.CombineInputs(context.getBuilderCall().getBuilderInputs(), true);
		// Only one method, combine, is generated for the class, and getJavadocString supplies its
		// text.
		Method combineMethod = TransformCombineBuilder.generateCombineMethod(getWebApp(), inputs, null);

		List<Method> methods = new ArrayList<Method>();
		methods.add(combineMethod);
		return methods;
	}
	
	protected String getJavadocString(String methodName)
	{
		if ("combine".equals(methodName))
		{
			return "Combines elements from two or more schema typed XML data sources." + StringUtil.newline +
				"@param sources the data sources to combine" + StringUtil.newline +
				"@return the result data";
		}
		
		return null;
	}

	protected Class<TransformCombineBuilder.ICombineTransform> getLJOInterface()
	{
		return TransformCombineBuilder.ICombineTransform.class;
	}
	
    // Support for showing the correct schema path on the sources editor
    
    /* (non-Javadoc)
     * @see com.valvatia.editor.uitools.widgets.events.BuilderWidgetEventListener#notify(java.lang.Object)
     */
    public void notify(Object notificationInformation)
    {
    	   // Each handled event first stores its row in currentRow, because getCurrentRow and
    	   // updateEditorVisibility both read that field; events of any other type are ignored.
    	   if (notificationInformation instanceof InputEditCompleteEvent)
    	   {
    		   InputEditCompleteEvent event = (InputEditCompleteEvent)notificationInformation;
               currentRow = event.getRow();
               IXml row = getCurrentRow();
               // Copies the edited value into the row's child of the same name; only a SchemaPath
               // edit changes which editors apply, so only that edit reruns visibility.
               row.setText(event.getInputName(), event.getInputValue());
               if ("SchemaPath".equals(event.getInputName()))
               {
            	   updateVisibility();
               }
    	   }

    	   else if (notificationInformation instanceof CellEditNotificationEvent)
           {
               CellEditNotificationEvent event = (CellEditNotificationEvent) notificationInformation;
               currentRow = event.getRow();
               updateVisibility();
           }
    	   
           else if (notificationInformation instanceof CellEditCompleteEvent)
           {
               CellEditCompleteEvent event = (CellEditCompleteEvent) notificationInformation;
               currentRow = event.getRow();
               updateVisibility();
           }
    }

    private IXml getCurrentRow()
    {
        IXml sources = sourcesDef.getXml();
        // Rows are matched by index under top; if none matches, a new Row is added to the sources
        // XML and returned, so the caller never gets null.
        IXml row = sources.findElement("top/Row[" + currentRow	+ "]");
        if (row == null)
        {
        	row = sources.addChildElement("Row");
        }
        return row;
    }

    private void updateEditorVisibility()
    {
        String schemaPath = null;
        // With no row at currentRow, schemaPath stays null, so the SchemaPath editor is shown and
        // RepeatingElement gets a null path.
        IXml row = sourcesDef.getXml().findElement("top/Row[" + currentRow + "]");
        if (row != null)
        {
            String source = row.getText("SourceData");
            schemaPath = TransformBaseBuilder.getSchemaPath(getWebApp(), source);
        }

        IXml inputEditors = (IXml) sourcesDef.getArguments().get("inputEditors");

        // show the schema path editor only when the source data has no known schema
        setInputEditorArgument(inputEditors, "SchemaPath", "visible", String.valueOf(schemaPath == null));

        // update the repeating element schema path
        if (schemaPath == null && row != null)
        {
            // When the source data has no known schema, the path typed into the row's SchemaPath
            // cell is used instead.
            schemaPath = row.getText("SchemaPath");
        }
        setInputEditorArgument(inputEditors, "RepeatingElement", "schemaPath", schemaPath);
        // The edited editor XML is set back on the Sources input.
        sourcesDef.setArgument("inputEditors", inputEditors);
    }
}
