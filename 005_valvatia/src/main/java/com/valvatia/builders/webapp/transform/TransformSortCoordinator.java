/*
 * Coordinates the Sort transform's builder editor: it looks up the PreserveSource and SortBy
 * inputs, points the SortBy table's cell editors at the chosen source element, and generates the
 * single sort method behind the LJO interface.
 */
package com.valvatia.builders.webapp.transform;

import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Method;

import java.util.ArrayList;
import java.util.List;

public class TransformSortCoordinator extends SchemaMaintainingTransformCoordinator {
	protected DynamicBuilderInputDefinition preserveSourceDef;
	protected DynamicBuilderInputDefinition sortByDef;

	protected void initializeDefinitions() {
		preserveSourceDef = context.findInputDefinition("PreserveSource");	
		sortByDef = context.findInputDefinition("SortBy");
	    
	    // The inherited source element input joins the replaced inputs here, alongside
	    // PreserveSource and SortBy.
	    ljoReplacedInputs.add(sourceElementDef);
	    ljoReplacedInputs.add(preserveSourceDef);
	    ljoReplacedInputs.add(sortByDef);
	}

	protected void sourceElementChanged() {
	  String sourceElement = sourceElementDef.getString();
	  // Builds the schema path from schema name and element; for schema Orders and element Row the
	  // editors receive Orders/Row, and an empty element gives Orders/.
	  updateCellEditors(sortByDef, "Editors/Editor[0]/Argument[@name='editor']/Editor", "schemaPath", getSourceSchemaName() + "/" + sourceElement);
	}

  protected List<Method> generateLJOMethods() {
  	TransformSortBuilder.SortInputs inputs = new TransformSortBuilder.SortInputs(context.getBuilderCall().getBuilderInputs(), true);
    Method sortMethod = TransformSortBuilder.generateSortMethod(getWebApp(), inputs, null);

    List<Method> methods = new ArrayList<Method>();
    methods.add(sortMethod);
    return methods;
	}

	protected String getJavadocString(String methodName) {
		if ("sort".equals(methodName)) {
			return "Sorts the elements in sourceData according to the defined sort criteria." + 
			StringUtil.newline + "@param sourceData the data to sort" + 
			StringUtil.newline + "@return the result data";
		}
		return null;
	}

	protected Class<TransformSortBuilder.ISortTransform> getLJOInterface() {
		return TransformSortBuilder.ISortTransform.class;
	}

}
