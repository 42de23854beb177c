/*
 * Keeps the table editors of the Styles input aimed at the page chosen in PageName and in step
 * with the ExternalCss sheet list. initializeInputs looks up the four input definitions into defs,
 * writes the page name into the page arguments inside the cellEditors XML, and records it in
 * lastPage. processInputChange repeats that work when PageName or ExternalCss changes, and also
 * copies the sheet names into the style chooser's styleSheets argument. Because processInputChange
 * reads defs, initializeInputs must run first. A real page switch clears the stored Styles XML.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.generation.implementation.XmlBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StyleCoordinator extends WebAppBaseCoordinator
{

	/**
	 * Filled by initializeInputs; processInputChange reads these definitions, so they are null
	 * until initialization has run.
	 */
	InputDefinitions defs = new InputDefinitions();
	
	/**
	 * Page name seen at the last initialization or handled change, compared in processInputChange
	 * to tell a page switch from a sheet-list change.
	 */
	private String lastPage;

    static class InputDefinitions
    {
		DynamicBuilderInputDefinition name;
		DynamicBuilderInputDefinition pageName;
		DynamicBuilderInputDefinition styles;
		DynamicBuilderInputDefinition externalSheets;
    }	

    
    
public StyleCoordinator()
{
}

	/* (non-Javadoc)
	 * @see com.valvatia.editor.uitools.coordinator.IBuilderCoordinator#initializeInputs(boolean)
	 */
	public String initializeInputs(boolean isNewBuilderCall) {
		
		defs.name = context.findInputDefinition("Name");
		defs.pageName = context.findInputDefinition("PageName");
		defs.styles = context.findInputDefinition("Styles");
		defs.externalSheets = context.findInputDefinition("ExternalCss");
				
		// The cellEditors argument of Styles is an IXml tree describing the editors; it is edited
		// in place here and stored back below.
		Map args = ((XmlBuilderInputDefinition)defs.styles).getArguments();
		IXml ed = (IXml) args.get("cellEditors");
		// This path does not filter on the inner editor's class, while the next one requires a
		// StyleClassChooser; either may be absent, so each result is null-checked.
		IXml page = ed.findElement( "Editors/Editor[@JavaClass=com.valvatia.widget.Reference]/Argument[@name=editor]/Editor/Argument[@name=page]/");
		if (page != null) {
			page.setText(defs.pageName.getString());
		}
		page = ed.findElement( "Editors/Editor[@JavaClass=com.valvatia.widget.Reference]/Argument[@name=editor]/Editor[@JavaClass=com.valvatia.widget.StyleClassChooser]/Argument[@name=page]/");
		if (page != null) {
			page.setText(defs.pageName.getString());
		}
		// Stores the edited tree back as the cellEditors argument of Styles.
		defs.styles.setArgument("cellEditors", ed );
		lastPage = defs.pageName.getString();
		return null;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.editor.uitools.coordinator.IBuilderCoordinator#processInputChange(com.valvatia.generation.DynamicBuilderInputDefinition)
	 */
	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		// Only page or sheet-list changes are handled; any other input returns false untouched.
		if (changed == defs.pageName || changed == defs.externalSheets) {
			Map args = ((XmlBuilderInputDefinition)defs.styles).getArguments();
			IXml ed = (IXml) args.get("cellEditors");
			IXml page = ed.findElement( "Editors/Editor[@JavaClass=com.valvatia.widget.Reference]/Argument[@name=editor]/Editor/Argument[@name=page]/");
			if (page != null) {
				page.setText(defs.pageName.getString());
			}
			else {
				// With no page argument in the editor tree nothing further is done: false is
				// returned and lastPage and the Styles XML stay as they were.
				return false;
			}
			
			IXml edArgs = ed.findElement( "Editors/Editor[@JavaClass=com.valvatia.widget.Reference]/Argument[@name=editor]/Editor[@JavaClass=com.valvatia.widget.StyleClassChooser]");
			if (edArgs != null) {
				page = edArgs.findElement("Argument[@name=page]");
				if (page !=null) {
					page.setText(defs.pageName.getString());
				}
				IXml css = edArgs.findElement("Argument[@name=styleSheets]");
				if (css != null) {
					IXml eStyles = defs.externalSheets.getXml();
					// Example: ExternalCss children with texts a.css and b.css give
					// "a.css;b.css;", every name followed by a semicolon, the last too. With no
					// ExternalCss XML the styleSheets text is left unchanged.
					StringBuffer value = new StringBuffer();
					if (eStyles != null) {
						List children = eStyles.getChildren();
						for (Iterator iterator = children.iterator(); iterator.hasNext();) {
							IXml file = (IXml) iterator.next();
							value.append( file.getText() + ";" );
						}
						css.setText(value.toString());
					}
				}
			}
			defs.styles.setArgument("cellEditors", ed );
			// a different page invalidates the existing style entries
			if (!StringUtil.equals(defs.pageName.getString(),lastPage )) {
				defs.styles.setXml(null);
			}
			// Updated only after the comparison, so the next change is compared against this page.
			lastPage = defs.pageName.getString();
			return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.editor.uitools.coordinator.IBuilderCoordinator#terminate()
	 */
	public void terminate() {

	}

}
