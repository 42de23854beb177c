/*
 * Copies the "PageName" value into the page argument nested inside the Reference cell editor of
 * the "Attributes" input's cellEditors XML. It then stores the edited XML back as the cellEditors
 * argument so the change takes effect. This happens at init and whenever PageName changes.
 * processInputChange returns true only when the page element is found and updated.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.generation.implementation.XmlBuilderInputDefinition;
import com.valvatia.util.IXml;

import java.util.Map;

public class MultiTagAttributeSetterCoordinator extends WebAppBaseCoordinator {

	InputDefinitions defs = new InputDefinitions();

	@Override
	public String initializeInputs( boolean isNewBuilderCall ){

		defs.name = context.findInputDefinition( "Name" );
		defs.pageName = context.findInputDefinition( "PageName" );
		defs.attributes = context.findInputDefinition( "Attributes" );

		// Attributes must be an XmlBuilderInputDefinition whose arguments hold a "cellEditors"
		// IXml; otherwise the cast or the findElement call fails.
		Map args = ((XmlBuilderInputDefinition) defs.attributes ).getArguments();
		IXml ed = (IXml) args.get("cellEditors");
		IXml page = ed.findElement("Editors/Editor[@JavaClass=com.valvatia.widget.Reference]/Argument[@name=editor]/Editor/Argument[@name=page]/");
		if( page != null ){
			page.setText( defs.pageName.getString() );
			defs.attributes.setArgument( "cellEditors", ed );
		}

		return null;
	}

	public boolean processInputChange( DynamicBuilderInputDefinition changed ){
		// The changed input is matched by identity against the definition captured at init.
		if( changed == defs.pageName ){
			Map args = ((XmlBuilderInputDefinition) defs.attributes ).getArguments();
			IXml ed = (IXml) args.get("cellEditors");
			IXml page = ed.findElement("Editors/Editor[@JavaClass=com.valvatia.widget.Reference]/Argument[@name=editor]/Editor/Argument[@name=page]/");
			if( page != null ){
				page.setText( defs.pageName.getString() );
				defs.attributes.setArgument( "cellEditors", ed );
				return true;
			}
		}
		return false;
	}



	@Override
	public void terminate(){
	}

	/**
	 * Holds the input definitions looked up in initializeInputs.
	 */
	static class InputDefinitions {
		DynamicBuilderInputDefinition name;
		DynamicBuilderInputDefinition pageName;
		DynamicBuilderInputDefinition attributes;
	}

}
