/*
 * Keeps the inputs of a map transform builder in step with the user's choices and generates the
 * methods that perform the transform. Input definitions are looked up in initializeDefinitions.
 * After that, processInputChange and the inherited change hooks repoint the schemaPath of the
 * mapping table's two cell editors: column 0 follows the source schema, and column 1 follows the
 * target or result schema. refreshResultSchemaPreview rebuilds a preview from the current mapping
 * rows. populateMappings walks the source schema's element tree and appends a Row for each element
 * and attribute that is not already listed. generateLJOMethods builds copyNode before mapNode and
 * mapNode before map, because each later method is given the earlier one's name.
 */
package com.valvatia.builders.webapp.transform;

import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.FormattedXml;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.xml.schema.ElementPathData;
import com.valvatia.xml.schema.Schema;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TransformMapCoordinator extends SchemaModifyingTransformCoordinator {
  protected DynamicBuilderInputDefinition mappingsDef;
  protected DynamicBuilderInputDefinition populateMappingsDef;

  protected void initializeDefinitions() {
    super.initializeDefinitions();
    mappingsDef = context.findInputDefinition("Mappings");
    populateMappingsDef = context.findInputDefinition("PopulateMappings");

    // Registers the inputs the result schema preview depends on. mappingsDef is included because
    // refreshResultSchemaPreview derives the generated schema from the mapping rows.
    resultSchemaPreviewDependencies.add(transformModeDef);
    resultSchemaPreviewDependencies.add(targetOperationDef);
		resultSchemaPreviewDependencies.add(sourceDataDef);
    resultSchemaPreviewDependencies.add(sourceSchemaDef);
    resultSchemaPreviewDependencies.add(resultSchemaModeDef);
    resultSchemaPreviewDependencies.add(mappingsDef);

		ljoReplacedInputs.add(mappingsDef);
  }

  public boolean processInputChange(DynamicBuilderInputDefinition changed) {
    boolean result = super.processInputChange(changed);
    // Compared by reference, so only the exact definition found in initializeDefinitions triggers
    // a fill. The result is forced to true after repopulating, even if the base class reported no
    // change.
    if (populateMappingsDef == changed) {
      populateMappings();
      result = true;
    }
    return result;
  }

  protected void targetOperationChanged() {
		super.targetOperationChanged();
    String transformMode = transformModeDef.getString();
    // In Inputs mode, column 1 of the mapping table uses the data target's schema. In every other
    // mode, resultSchemaChanged sets that editor instead.
    if ("Inputs".equals(transformMode)) {
      String schemaPath = TransformBaseBuilder.getSchemaPath(getWebApp(), getDataTargetReference());
      updateCellEditors(mappingsDef, "Editors/Editor[1]", "schemaPath", schemaPath);
    }
	}

  protected void sourceSchemaChanged() {
		super.sourceSchemaChanged();
    // Column 0 of the mapping table picks source paths, so its editor follows sourceSchemaPath.
    updateCellEditors(mappingsDef, "Editors/Editor[0]", "schemaPath", sourceSchemaPath);
	}

  /**
   * Overrides the inherited handler so that a source element change does nothing here.
   * populateMappings always starts from the schema's root element data.
   */
  protected void sourceElementChanged() {
		//do nothing
	}

  protected void resultSchemaChanged() {
    String transformMode = transformModeDef.getString();
    // Skipped in Inputs mode, where targetOperationChanged owns column 1. With UseExisting, the
    // editor gets the chosen result schema. Otherwise its schemaPath is set to null.
    if (!"Inputs".equals(transformMode)) {
	    String resultSchemaMode = resultSchemaModeDef.getString();
			if ("UseExisting".equals(resultSchemaMode)) {
				updateCellEditors(mappingsDef, "Editors/Editor[1]", "schemaPath", resultSchemaDef.getString());
			}
			else {
				updateCellEditors(mappingsDef, "Editors/Editor[1]", "schemaPath", null);
			}
    }
	}

  protected void refreshResultSchemaPreview() {
    String resultSchemaMode = resultSchemaModeDef.getString();
    // Only Generate mode produces a preview here. Other modes leave resultSchemaPreviewDef
    // unchanged.
    if ("Generate".equals(resultSchemaMode)) {
      IXml schemaPreview = null;
      if (sourceSchemaPath != null) {
        IXml mappings = mappingsDef.getXml();
        //create dummy namespace uri
        String namespaceUri = "urn:test";
        Schema schema = TransformMapBuilder.createResultSchema(getWebApp(), namespaceUri, sourceSchemaPath, mappings);
        // The first child of the target path tree names the top-level element the preview is built
        // for.
        IXml targetPathRoot = TransformMapBuilder.buildTargetPathTree(mappings);
        // With no mapped target paths, or no source schema, schemaPreview stays null and the
        // preview is set from FormattedXml of null.
        if (targetPathRoot.getChildren().size() > 0) {
	        String topLevelElementPath = targetPathRoot.getFirstChildElement().getName();
          schemaPreview = createSchemaPreview(schema, topLevelElementPath);
        }
      }
      resultSchemaPreviewDef.setString(new FormattedXml(schemaPreview).toString());
    }
	}

	protected void populateMappings() {
    if (sourceSchemaPath != null) {
		  com.valvatia.webapp.Schema schema = getWebApp().getSchema(getSourceSchemaName());
      if (schema != null) {
			  Schema schemaSchema = schema.getSchema();
				if (schemaSchema != null) {
					// Drops everything up to the first '/' of sourceSchemaPath, so "S/Order/Item"
					// yields "Order/Item" as the element path looked up in the schema.
					ElementPathData epd = schemaSchema.getElementPathData(StringUtil.substringAfter(sourceSchemaPath, '/'));
					if (epd != null) {
		        IXml mappings = mappingsDef.getXml();
            // Existing rows are kept and only missing paths are appended, so running the fill
            // again adds no duplicates. A null table starts from a new "top" root.
            if (mappings == null) {
              mappings = XmlUtil.create("top");
            }
						populateMappings(mappings, epd, null, new HashSet<String>());
	          // Written back so the input holds the result, including a newly created root.
	          mappingsDef.setXml(mappings);
					}
				}
			}
    }
	}

	protected void populateMappings(IXml mappings, ElementPathData epd, String prefix, Set<String> seen) {
		seen.add(epd.getName());
		String path = prefix == null ? epd.getName() : prefix + "/" + epd.getName();
    IXml existing = mappings.findElement("top/Row[SourcePath='" + path + "']");
    if (existing == null) {
			IXml row = mappings.addChildElement("Row");
      row.addChildWithText("SourcePath", path);
      // Element rows default to copying text only, while attribute rows default to copying
      // nothing.
      row.addChildWithText("CopyText", String.valueOf(true));
      row.addChildWithText("CopyAttributes", String.valueOf(false));
      row.addChildWithText("CopyChildren", String.valueOf(false));
    }
		List attributes = epd.getAttributes();
		for (Object element : attributes) {
			String attribute = (String)element;
      String attributePath = path + "/@" + attribute;
      IXml existingAttribute = mappings.findElement("top/Row[SourcePath='" + attributePath + "']");
      if (existingAttribute == null) {
	      IXml row = mappings.addChildElement("Row");
	      row.addChildWithText("SourcePath", attributePath);
	      row.addChildWithText("CopyText", String.valueOf(false));
	      row.addChildWithText("CopyAttributes", String.valueOf(false));
  	    row.addChildWithText("CopyChildren", String.valueOf(false));
      }
    }
		List children = epd.getChildElementPathDataList();
		for (Object element2 : children) {
			ElementPathData child = (ElementPathData)element2;
			if (!seen.contains(child.getName())) {
			  populateMappings(mappings, child, path, seen);
			}
    }
  }

  protected List<Method> generateLJOMethods() {
    // Inputs are read from the current builder call each time, so the generated code reflects the
    // latest mappings.
    TransformMapBuilder.MapInputs inputs = new TransformMapBuilder.MapInputs(context.getBuilderCall().getBuilderInputs(), true);
    Method copyNodeMethod = TransformMapBuilder.generateCopyNodeMethod(getWebApp(), inputs);
    Method mapNodeMethod = TransformMapBuilder.generateMapNodeMethod(getWebApp(), inputs, copyNodeMethod.getName());
    Method mapMethod = TransformMapBuilder.generateMapMethod(getWebApp(), inputs, mapNodeMethod.getName(), null);
    List<Method> methods = new ArrayList<Method>();
    // The returned list puts map first, although it was generated last.
    methods.add(mapMethod);
    methods.add(mapNodeMethod);
    methods.add(copyNodeMethod);
    return methods;
  }

  /**
   * Supplies javadoc text for the three generated method names, joining lines with
   * StringUtil.newline. Any other name gets null.
   */
  protected String getJavadocString(String methodName) {
    String result = null;
    if ("map".equals(methodName)) {
      result = "Copies elements from the sourceData while mapping the elements according to the defined mappings." + StringUtil.newline +
               "@param sourceData the data to copy/map" + StringUtil.newline +
               "@return the result data";
    }
    else if ("mapNode".equals(methodName)) {
      result = "Recursively copies the sourceNode to the result data according to the defined mappings." + StringUtil.newline +
               "@param mappings the mappings for the transform" + StringUtil.newline +
               "@param sourcePathNode the tree containing the source nodes that need to be copied" + StringUtil.newline +
               "@param sourcePath the xpath from the root of the source data to sourceNode" + StringUtil.newline +
               "@param sourceNode the source node to copy" + StringUtil.newline +
               "@param targetNodeMap a map of target paths to target nodes";
    }
    else if ("copyNode".equals(methodName)) {
      result = "Copies the contents of sourceNode to targetNode." + StringUtil.newline +
               "@param sourceNode the element to copy from" + StringUtil.newline +
               "@param targetNode the element to copy into" + StringUtil.newline +
               "@param copyText flag indicating if the text of the element should be copied" + StringUtil.newline +
               "@param copyAttributes flag indicating if the attributes of the element should be copied" + StringUtil.newline +
               "@param copyChildren flag indicating if the children of the element should be copied";
    }
    return result;
  }

  protected Class<TransformMapBuilder.IMapTransform> getLJOInterface() {
    return TransformMapBuilder.IMapTransform.class;
  }

}
