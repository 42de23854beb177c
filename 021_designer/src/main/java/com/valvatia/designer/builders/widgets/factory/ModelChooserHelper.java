/*
 * Lists model names for a chooser in sorted order. With no processor, it returns every model ID as
 * given by the manager. Otherwise it returns the IDs of models whose external properties match the
 * processor, and optionally the property name and value, each with ".model" appended.
 */
package com.valvatia.designer.builders.widgets.factory;

import com.valvatia.designer.eclipse.StringComparatorUtil;
import com.valvatia.factory.model.Quadruple;
import com.valvatia.factory.model.SourceModelManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Helper class for the ModelChooser Panel
 */
public class ModelChooserHelper {
	public ModelChooserHelper() {
		super();
	}

	public List getModelList(String modelProcessor,String externalPropertyName, String externalPropertyValue) {
		
		ArrayList list = new ArrayList();

		// Now go through the models
		if (modelProcessor == null) {
			// IDs in this branch are added without the ".model" suffix used below.
			list.addAll(SourceModelManager.getManager().getAllModelIDs());
		}
		else {					
			Collection quads = null;
			if (externalPropertyName != null) {
				quads = SourceModelManager.getExternalModelProperties().findByProcessorAndProperty(modelProcessor,externalPropertyName);					
			}
			else {
				quads = SourceModelManager.getExternalModelProperties().findByProcessor(modelProcessor);
			}				
			if (quads != null) {
				String ext = ".model";
				Iterator iter = quads.iterator();
				while (iter.hasNext()) {					
					Quadruple item = (Quadruple) iter.next();	
					// A non-null value keeps only entries whose property value equals it. For
					// example, "x" drops entries with any other value. A null value keeps every
					// entry.
					if (externalPropertyValue != null ) {
						if (externalPropertyValue.equals(item.getPropertyValue()) ) {
							list.add(item.getModelID() + ext);
						}						
					}
					else {
						list.add(item.getModelID() + ext);
					}	

				} 
			}
		}
		Collections.sort(list, StringComparatorUtil.getDefaultComparator());
		return list;
	}
}
