/*
 * Drives the inputs of a merge transform builder: where the merge data comes from, its schema and
 * element, how source and merge elements are joined, and which merge action applies. Changes
 * arrive through processInputChange and flow down a chain. mergeDataTypeChanged calls either
 * mergeDataServiceOperationChanged or mergeDataChanged, each of those calls mergeSchemaChanged,
 * and that calls mergeElementChanged; each stage sets the schemaPath arguments used by the next
 * inputs' editors. mergeSchemaPath is the shared state computed in that chain and read by
 * getMergeSchemaName and refreshResultSchemaPreview. updateVisibility replays the chain so that
 * visibility and editor schemas match the stored values. generateLJOMethods creates mergeElement
 * first because mergeElements takes its name, and mergeElements before merge for the same reason.
 */
package com.valvatia.builders.webapp.transform;

import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.FormattedXml;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.util.DataServiceUtils;
import com.valvatia.xml.schema.Schema;

import java.util.ArrayList;
import java.util.List;

public class TransformMergeCoordinator extends SchemaModifyingTransformCoordinator {

  protected DynamicBuilderInputDefinition preserveSourceDef;
  protected DynamicBuilderInputDefinition mergeDataTypeDef;
  protected DynamicBuilderInputDefinition mergeDataServiceOperationDef;
  protected DynamicBuilderInputDefinition mergeDataDef;
  protected DynamicBuilderInputDefinition mergeSchemaDef;
  protected DynamicBuilderInputDefinition mergeElementDef;
  protected DynamicBuilderInputDefinition joinTypeDef;
  protected DynamicBuilderInputDefinition joinOnDef;
  protected DynamicBuilderInputDefinition sourceJoinElementDef;
  protected DynamicBuilderInputDefinition mergeJoinElementDef;
  protected DynamicBuilderInputDefinition matchModeDef;
  protected DynamicBuilderInputDefinition joinSpecDef;
  protected DynamicBuilderInputDefinition multipleMatchHandlingDef;
  protected DynamicBuilderInputDefinition mergeActionDef;
  protected DynamicBuilderInputDefinition mergeActionsDef;

  /**
   * Schema name, then '/', then an element path. It falls back to the MergeSchema input's value
   * when the merge data has no schema of its own.
   */
  protected String mergeSchemaPath;

  protected void initializeDefinitions() {
    super.initializeDefinitions();
    preserveSourceDef = context.findInputDefinition("PreserveSource");
    mergeDataTypeDef = context.findInputDefinition("MergeDataType");
    mergeDataServiceOperationDef = context.findInputDefinition("MergeDataServiceOperation");
    mergeDataDef = context.findInputDefinition("MergeData");
    mergeSchemaDef = context.findInputDefinition("MergeSchema");
    mergeElementDef = context.findInputDefinition("MergeElement");
    joinTypeDef = context.findInputDefinition("JoinType");
    joinOnDef = context.findInputDefinition("JoinOn");
    sourceJoinElementDef = context.findInputDefinition("SourceJoinElement");
    mergeJoinElementDef = context.findInputDefinition("MergeJoinElement");
    matchModeDef = context.findInputDefinition("MatchMode");
    joinSpecDef = context.findInputDefinition("JoinSpec");
    multipleMatchHandlingDef = context.findInputDefinition("MultipleMatchHandling");
    mergeActionDef = context.findInputDefinition("MergeAction");
    mergeActionsDef = context.findInputDefinition("MergeActions");

    // Join type and multiple-match handling are registered as preview dependencies, while JoinOn,
    // JoinSpec and the two join element inputs are not.
    resultSchemaPreviewDependencies.add(transformModeDef);
    resultSchemaPreviewDependencies.add(targetOperationDef);
		resultSchemaPreviewDependencies.add(sourceDataDef);
    resultSchemaPreviewDependencies.add(sourceSchemaDef);
    resultSchemaPreviewDependencies.add(sourceElementDef);
    resultSchemaPreviewDependencies.add(resultSchemaModeDef);
    resultSchemaPreviewDependencies.add(mergeDataTypeDef);
    resultSchemaPreviewDependencies.add(mergeDataServiceOperationDef);
    resultSchemaPreviewDependencies.add(mergeDataDef);
    resultSchemaPreviewDependencies.add(mergeSchemaDef);
    resultSchemaPreviewDependencies.add(mergeElementDef);
    resultSchemaPreviewDependencies.add(joinTypeDef);
    resultSchemaPreviewDependencies.add(multipleMatchHandlingDef);
    resultSchemaPreviewDependencies.add(mergeActionDef);
    resultSchemaPreviewDependencies.add(mergeActionsDef);

		ljoReplacedInputs.add(sourceElementDef);
		ljoReplacedInputs.add(preserveSourceDef);
		ljoReplacedInputs.add(mergeElementDef);
		ljoReplacedInputs.add(joinTypeDef);
		ljoReplacedInputs.add(joinOnDef);
		ljoReplacedInputs.add(sourceJoinElementDef);
		ljoReplacedInputs.add(mergeJoinElementDef);
		ljoReplacedInputs.add(matchModeDef);
		ljoReplacedInputs.add(joinSpecDef);
		ljoReplacedInputs.add(multipleMatchHandlingDef);
		ljoReplacedInputs.add(mergeActionDef);
		ljoReplacedInputs.add(mergeActionsDef);
  }

  protected void updateVisibility() {
    super.updateVisibility();
    // The data-type chain sets mergeSchemaPath, which refreshResultSchemaPreview reads, so the
    // preview must run after it.
    mergeDataTypeChanged();
    joinOnChanged();
    mergeActionChanged();
		refreshResultSchemaPreview();
  }

  protected String getMergeSchemaName() {
    // Keeps the text before the first '/', so "M/Customers/Customer" gives "M".
    return StringUtil.substringBefore(mergeSchemaPath, '/');
  }

  protected void sourceElementChanged() {
    String sourceElement = sourceElementDef.getString();
    // The element is relative to the source schema. For example, schema "S" with element
    // "Orders/Order" gives "S/Orders/Order". That path feeds the join element picker, the source
    // column of the join spec's nested editor, and column 0 of the merge actions table.
    String sourceSchemaElement = getSourceSchemaName() + "/" + sourceElement;
    sourceJoinElementDef.setArgument("schemaPath", sourceSchemaElement);
    updateCellEditors(joinSpecDef, "Editors/Editor[0]/Argument[@name='editor']/Editor", "schemaPath", sourceSchemaElement);
    updateCellEditors(mergeActionsDef, "Editors/Editor[0]", "schemaPath", sourceSchemaElement);
	}

  protected void mergeDataTypeChanged() {
    String mergeDataType = mergeDataTypeDef.getString();
    // Exactly one of the operation and data inputs is visible and required. The chain then
    // continues down the matching branch so that mergeSchemaPath reflects it.
    boolean isDataService = "DataService".equals(mergeDataType);
    setVisible(mergeDataServiceOperationDef, isDataService);
    mergeDataServiceOperationDef.setRequired(isDataService);
    setVisible(mergeDataDef, !isDataService);
    mergeDataDef.setRequired(!isDataService);
    if (isDataService) {
      mergeDataServiceOperationChanged();
    }
    else {
      mergeDataChanged();
    }
	}

  protected void mergeDataServiceOperationChanged() {
    String mergeDataServiceOperation = mergeDataServiceOperationDef.getString();
    // Looks up the operation's output parameter. If its variable has a known schema, the
    // MergeSchema input is hidden. This local schemaPath is not stored, because mergeSchemaChanged
    // recomputes mergeSchemaPath itself.
    ServiceParameter results = DataServiceUtils.getServiceParameter(getWebApp(), mergeDataServiceOperation, ServiceParameter.OUTPUT);
    String schemaPath = null;
    if (results != null) {
      schemaPath = TransformBaseBuilder.getVariableSchemaPath(getWebApp(), results.getVariableName());
    }
    setVisible(mergeSchemaDef, schemaPath == null);
		mergeSchemaChanged();
  }

  protected void mergeDataChanged() {
    String mergeData = mergeDataDef.getString();
    // This value is immediately recomputed from the same MergeData value in mergeSchemaChanged;
    // here it only decides whether MergeSchema is shown.
    mergeSchemaPath = TransformBaseBuilder.getSchemaPath(getWebApp(), mergeData);
    setVisible(mergeSchemaDef, mergeSchemaPath == null);
		mergeSchemaChanged();
  }

  protected void mergeSchemaChanged() {
    String mergeData = null;
    String mergeDataType = mergeDataTypeDef.getString();
    if ("DataService".equals(mergeDataType)) {
      String mergeDataServiceOperation = mergeDataServiceOperationDef.getString();
      ServiceParameter results = DataServiceUtils.getServiceParameter(getWebApp(), mergeDataServiceOperation, ServiceParameter.OUTPUT);
      if (results != null) {
        // Builds a reference to the operation's output variable, so a variable named "results"
        // gives "${Variables/results}". getSchemaPath then resolves it like a directly entered
        // MergeData value.
        mergeData = "${Variables/" + results.getVariableName() + '}';
      }
    }
    else {
      mergeData = mergeDataDef.getString();
    }
    mergeSchemaPath = TransformBaseBuilder.getSchemaPath(getWebApp(), mergeData);
    // The explicit MergeSchema choice is used only when the data carries no schema, which matches
    // the visibility rule in the two handlers above.
    if (mergeSchemaPath == null) {
      mergeSchemaPath = mergeSchemaDef.getString();
    }
    mergeElementDef.setArgument("schemaPath", mergeSchemaPath);
    mergeElementChanged();
  }

  protected void mergeElementChanged() {
    String mergeElement = mergeElementDef.getString();
    // Same prefixing as sourceElementChanged, but with the merge schema name. The result drives
    // the merge join picker, the merge column of the join spec, and column 2 of the merge actions
    // table.
    String mergeSchemaElement = getMergeSchemaName() + "/" + mergeElement;
    mergeJoinElementDef.setArgument("schemaPath", mergeSchemaElement);
    updateCellEditors(joinSpecDef, "Editors/Editor[1]/Argument[@name='editor']/Editor", "schemaPath", mergeSchemaElement);
    updateCellEditors(mergeActionsDef, "Editors/Editor[2]", "schemaPath", mergeSchemaElement);
  }

  protected void joinOnChanged() {
    String joinOn = joinOnDef.getString();
    // SingleValue shows and requires the two join element pickers. Every other mode hides them and
    // shows match mode and the join spec table.
    setVisible(sourceJoinElementDef, "SingleValue".equals(joinOn));
    sourceJoinElementDef.setRequired("SingleValue".equals(joinOn));
    setVisible(mergeJoinElementDef, "SingleValue".equals(joinOn));
    mergeJoinElementDef.setRequired("SingleValue".equals(joinOn));
    setVisible(matchModeDef, !"SingleValue".equals(joinOn));
    setVisible(joinSpecDef, !"SingleValue".equals(joinOn));
		// The key method columns are hidden for MultipleValues and shown for Advanced. For
		// SingleValue they are left as they were, since the whole table is hidden.
		if ("MultipleValues".equals(joinOn)) {
			updateInputEditors(joinSpecDef, "SourceKeyMethod", "visible", String.valueOf(false));
			updateInputEditors(joinSpecDef, "MergeKeyMethod", "visible", String.valueOf(false));
		}
		else if ("Advanced".equals(joinOn)) {
			updateInputEditors(joinSpecDef, "SourceKeyMethod", "visible", String.valueOf(true));
			updateInputEditors(joinSpecDef, "MergeKeyMethod", "visible", String.valueOf(true));
		}
		if (!"SingleValue".equals(joinOn)) {
	    IXml joinSpecXml = joinSpecDef.getXml();
      if (joinSpecXml == null) {
        joinSpecXml = XmlUtil.create("top");
      }
	    IXml row = joinSpecXml.createPath("Row");
      String sourceKey = row.getText("SourceKey");
      String mergeKey = row.getText("MergeKey");
      // Seeds the join spec row from the single-value join elements only when both keys are empty.
      // This carries the chosen elements over when leaving SingleValue without overwriting keys
      // the user already entered.
      if ((sourceKey == null || sourceKey.length() == 0) && (mergeKey == null || mergeKey.length() == 0)) {
	      row.createPath("SourceKey").setText(sourceJoinElementDef.getString());
	      row.createPath("MergeKey").setText(mergeJoinElementDef.getString());
      }
		  // Written back so that a newly created "top" table is stored in the input.
		  joinSpecDef.setXml(joinSpecXml);
		}
  }

  protected void mergeActionChanged() {
    String mergeAction = mergeActionDef.getString();
    // The per-element merge actions table is shown only for the CustomMerge action.
    setVisible(mergeActionsDef, "CustomMerge".equals(mergeAction));
  }

  /**
   * Left empty, so a result schema change retargets no editor in this builder.
   */
  protected void resultSchemaChanged() {
	}

  protected void refreshResultSchemaPreview() {
    String resultSchemaMode = resultSchemaModeDef.getString();
    if ("Generate".equals(resultSchemaMode)) {
      IXml schemaPreview = null;
      if (sourceSchemaPath != null) {
        // Merge inputs are rebuilt from the current builder call so the preview reflects unsaved
        // edits.
        TransformMergeBuilder.MergeInputs inputs = new TransformMergeBuilder.MergeInputs(context.getBuilderCall().getBuilderInputs(), true);
        //create dummy namespace uri
        String namespaceUri = "urn:test";
        Schema schema = TransformMergeBuilder.createResultSchema(getWebApp(), namespaceUri, sourceSchemaPath, mergeSchemaPath, inputs);
        // The top-level element is the first segment after the schema name, so "S/Orders/Order"
        // gives "Orders".
        String topLevelElementPath = StringUtil.substringBefore(StringUtil.substringAfter(sourceSchemaPath, '/'), '/');
        schemaPreview = createSchemaPreview(schema, topLevelElementPath);
      }
      // When there is no source schema, schemaPreview stays null and the preview is set from
      // FormattedXml of null.
      resultSchemaPreviewDef.setString(new FormattedXml(schemaPreview).toString());
    }
	}

  public boolean processInputChange(DynamicBuilderInputDefinition changed) {
    // Each check runs independently by reference. The result becomes true whenever one of this
    // class's handlers ran, regardless of the base class result.
    boolean result = super.processInputChange(changed);
    if (mergeDataTypeDef == changed) {
      mergeDataTypeChanged();
      result = true;
    }
    if (mergeDataServiceOperationDef == changed) {
      mergeDataServiceOperationChanged();
      result = true;
    }
    if (mergeDataDef == changed) {
      mergeDataChanged();
      result = true;
    }
    if (mergeSchemaDef == changed) {
      mergeSchemaChanged();
      result = true;
    }
    if (mergeElementDef == changed) {
      mergeElementChanged();
      result = true;
    }
    if (joinOnDef == changed) {
      joinOnChanged();
      result = true;
    }
    if (mergeActionDef == changed) {
      mergeActionChanged();
      result = true;
    }
    return result;
  }

  protected List<Method> generateLJOMethods() {
    TransformMergeBuilder.MergeInputs inputs = new TransformMergeBuilder.MergeInputs(context.getBuilderCall().getBuilderInputs(), true);
    // mergeElement is generated first because its name is passed into mergeElements, whose name is
    // passed into merge. buildMergeMaps stands alone.
    Method mergeElementMethod = TransformMergeBuilder.generateMergeElementMethod(getWebApp(), inputs);
    Method mergeElementsMethod = TransformMergeBuilder.generateMergeElementsMethod(getWebApp(), inputs, mergeElementMethod.getName());
    Method mergeMethod = TransformMergeBuilder.generateMergeMethod(getWebApp(), inputs, mergeElementsMethod.getName(), null);
    Method buildMergeMapsMethod = TransformMergeBuilder.generateBuildMergeMapsMethod(getWebApp(), inputs);
    List<Method> methods = new ArrayList<Method>();
	  methods.add(buildMergeMapsMethod);
	  methods.add(mergeMethod);
	  methods.add(mergeElementsMethod);
	  methods.add(mergeElementMethod);
    return methods;
	}

  /**
   * Returns javadoc text for the four generated method names and null for any other name.
   */
  protected String getJavadocString(String methodName) {
    String result = null;
    if ("merge".equals(methodName)) {
      result = "Merges elements from the mergeMaps into sourceData." + StringUtil.newline +
               "@param sourceData the data to merge into" + StringUtil.newline +
               "@param mergeMaps an array of CollectionMaps keyed by the merge key and containing the data to be merged" + StringUtil.newline +
               "@return the result data";
    }
    else if ("buildMergeMaps".equals(methodName)) {
      result = "Builds an array of CollectionMaps keyed by the merge key and containing the data to be merged." + StringUtil.newline +
               "@param mergeData the data to be merged" + StringUtil.newline +
               "@return an array of CollectionMaps keyed by the merge key and containing the data to be merged";
    }
    else if ("mergeElements".equals(methodName)) {
      result = "Merges the data from the mergeElementSet into element." + StringUtil.newline +
               "@param element the element to merge the data into" + StringUtil.newline +
               "@param mergeElementSet a set of elements to be merged";
    }
    else if ("mergeElement".equals(methodName)) {
      result = "Merges the mergeElement into the sourceElement." + StringUtil.newline +
               "@param sourceElement the element to merge the data into" + StringUtil.newline +
               "@param mergeElement the element to be merged";
  	}
    return result;
	}

  protected Class<TransformMergeBuilder.IMergeTransform> getLJOInterface() {
    return TransformMergeBuilder.IMergeTransform.class;
	}

}
