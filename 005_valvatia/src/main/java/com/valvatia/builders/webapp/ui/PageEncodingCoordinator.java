/*
 * Hides "PageSettings" when "AllPages" is checked. Each time AllPages changes, PageSettings is
 * reset to PageEncodingBuilder's default settings for the web app. Any exception raised while
 * handling a change is added as an error message on the builder call instead of being propagated.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.PageEncodingBuilder;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;

public class PageEncodingCoordinator extends WebAppBaseCoordinator {

	@Override
	public String initializeInputs( boolean isNewBuilderCall ){
		setVisibility();
		return null;
	}
	
	public boolean processInputChange( DynamicBuilderInputDefinition changed ){
		try {
			return handleInputChange( changed );
		} catch (Throwable ex) {
			addError( ex.getMessage() );
			// The change is still reported as handled after a failure, with the error left on the
			// builder call.
			return true;
		}
	}
	
	private boolean handleInputChange( DynamicBuilderInputDefinition changed ) throws Exception {
		if( changed == null ){
			return false;
		}
		if( changed.getName().equals("AllPages") ){
			// The reset happens on every toggle of AllPages, whether it is turned on or off.
			DynamicBuilderInputDefinition settings = context.findInputDefinition("PageSettings");
			IXml pgs = PageEncodingBuilder.getDefaultPageSettings( this.getWebApp() );
			if( settings != null ){
				settings.setXml(pgs);
			}
		}
		setVisibility();
		return true;
	}
	
	private void setVisibility(){
		DynamicBuilderInputDefinition allPgsDef = context.findInputDefinition("AllPages");
		// Both AllPages and PageSettings must exist, because neither lookup here is null-checked.
		boolean allPages = allPgsDef.getBoolean();
		DynamicBuilderInputDefinition settings = context.findInputDefinition("PageSettings");
		settings.setVisible( !allPages );
		
	}
	
	protected void addError( String msg ){
		this.context.getBuilderCall().addMessage( BuilderCall.SEVERITY_ERROR, msg );
	}

}
