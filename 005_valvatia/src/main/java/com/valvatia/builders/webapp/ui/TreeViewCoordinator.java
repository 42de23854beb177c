/*
 * Keeps a tree builder's TreeData input in step with whichever of XMLTreeData or FileTreeData
 * matches DataType, and shows only the inputs for that data type. initializeInputs caches the
 * input definitions in defs, seeds the type-specific input from TreeData, then replays a DataType
 * change to copy the value back and set visibility. Later changes are matched by identity against
 * those cached definitions.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

public class TreeViewCoordinator extends WebAppBaseCoordinator {
	
	static class InputDefinitions {
		DynamicBuilderInputDefinition name;
		DynamicBuilderInputDefinition pageLocation;
		DynamicBuilderInputDefinition dataType;
		DynamicBuilderInputDefinition treeData;
		DynamicBuilderInputDefinition fileTreeData;
		DynamicBuilderInputDefinition xmlTreeData;
		DynamicBuilderInputDefinition expandedFolderImage;
		DynamicBuilderInputDefinition collapsedFolderImage;
		DynamicBuilderInputDefinition leafImage;
		DynamicBuilderInputDefinition fireEvents;
		DynamicBuilderInputDefinition enableMain;
		DynamicBuilderInputDefinition initPageLocation;
		
		DynamicBuilderInputDefinition displayStyle;
		DynamicBuilderInputDefinition dataStyle;
	}

	InputDefinitions defs = new InputDefinitions();
	
    public String initializeInputs(boolean isNewBuilderCall) {
		defs.name                   = context.findInputDefinition("Name");
		defs.pageLocation           = context.findInputDefinition("PageLocation");
		defs.dataType               = context.findInputDefinition("DataType");
		defs.treeData               = context.findInputDefinition("TreeData");
		defs.fileTreeData           = context.findInputDefinition("FileTreeData");
		defs.xmlTreeData            = context.findInputDefinition("XMLTreeData");
		defs.expandedFolderImage    = context.findInputDefinition("ExpandedFolderImage");
		defs.collapsedFolderImage   = context.findInputDefinition("CollapsedFolderImage");
		defs.leafImage              = context.findInputDefinition("LeafImage");
		defs.fireEvents             = context.findInputDefinition("FireEvents");
		defs.enableMain             = context.findInputDefinition("EnableMain");
		defs.initPageLocation       = context.findInputDefinition("InitPageLocation");
		defs.displayStyle           = context.findInputDefinition("DisplayStyle");
		defs.dataStyle              = context.findInputDefinition("DataStyle");

		// Seeds the type-specific input; for example, DataType "xml" copies TreeData into
		// XMLTreeData, and any other value copies it into FileTreeData.
		if (defs.dataType.getString().equals("xml"))
            defs.xmlTreeData.setString(defs.treeData.getString());
		else
            defs.fileTreeData.setString(defs.treeData.getString());
		processInputChange(defs.dataType);
        return null;
    }

    public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		// Only a DataType change returns true. Edits to the xml or file input update TreeData but
		// return false.
		if (changed == defs.dataType) {
			if (defs.dataType.getString().equals("xml"))
                 defs.treeData.setString(defs.xmlTreeData.getString());
			else defs.treeData.setString(defs.fileTreeData.getString());
			
			showHide();			
			return true;
		}

		if (changed == defs.xmlTreeData)
			defs.treeData.setString(defs.xmlTreeData.getString());

		if (changed == defs.fileTreeData)
			defs.treeData.setString(defs.fileTreeData.getString());
			
		return false;
    }

    public void terminate() {
    }
    
    /**
     * DisplayStyle and DataStyle apply only to xml data.
     */
    private void showHide() {
		boolean isXML = defs.dataType.getString().equals("xml");
		defs.xmlTreeData.setVisible(isXML);
		defs.fileTreeData.setVisible(!isXML);
		defs.displayStyle.setVisible(isXML);
		defs.dataStyle.setVisible(isXML);
	}
}
