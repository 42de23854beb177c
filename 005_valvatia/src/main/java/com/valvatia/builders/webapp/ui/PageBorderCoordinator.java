/*
 * Hides "BorderTemplateFile" and "BorderStyleFile" when a visible "UseTheme" is checked. At init
 * only, it fills the class picker's listData in the Attributes cellEditors with every class
 * attribute found in the border template read by PageBorderBuilder. Later UseTheme changes rerun
 * only the visibility step, so the class list is not refreshed when the template changes.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.PageBorderBuilder;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlTreeWalker;

import java.util.Map;

public class PageBorderCoordinator extends WebAppBaseCoordinator {
	
	InputDefinitions defs = new InputDefinitions();

	@Override
	public String initializeInputs( boolean isNewBuilderCall ){

		defs.name = context.findInputDefinition( "Name" );
		defs.pageLocation = context.findInputDefinition( "PageLocation" );
		defs.borderTemplateFile = context.findInputDefinition( "BorderTemplateFile" );
		defs.borderStyleFile = context.findInputDefinition( "BorderStyleFile" );
		defs.borderStyleFile = context.findInputDefinition( "BorderStyleFile" );

		defs.attributes = context.findInputDefinition( "Attributes" );

		showHide();
		loadClassNames();
		
		return null;
	}

	public boolean processInputChange( DynamicBuilderInputDefinition changed ){
		// UseTheme is looked up again on each call and matched by identity.
		if( changed == context.findInputDefinition("UseTheme") ){
			showHide();
			return true;
		}
		return false;
	}
	
	private void showHide() {
		// Modify the visibility of the fields.
		DynamicBuilderInputDefinition useTheme = context.findInputDefinition( "UseTheme" );
		// When UseTheme is missing or hidden, the two file inputs keep whatever visibility they
		// had.
		if( useTheme != null && useTheme.isVisible() ){
			context.findInputDefinition("BorderTemplateFile").setVisible( !useTheme.getBoolean() );
			context.findInputDefinition("BorderStyleFile").setVisible( !useTheme.getBoolean() );
		}
	}

	@Override
	public void terminate(){
		
	}
	
	private void loadClassNames()
	{
	    // Fill the class picker list with the class attributes found in the border template
	    Map arguments = defs.attributes.getArguments();
	    // A missing arguments map, cellEditors entry or listData element leaves the list
	    // unchanged.
	    if (arguments == null)
	        return;
	    IXml editors = (IXml) arguments.get("cellEditors");
	    if (editors == null)
	        return;
	    IXml listData = editors.findElement("//Argument[@name=listData]");
	    if (listData != null)
	    {
	        StringBuffer sb = new StringBuffer();
	        try
            {
                IXml content = PageBorderBuilder.readTemplate(defs.borderTemplateFile.getString());
                // The list starts with " ," so the first choice is a single space. Template
                // elements with class "a" and then "b" as the last node give " ,a,b", and
                // duplicate classes are kept.
                sb.append(" ,");
                XmlTreeWalker treeWalker = new XmlTreeWalker(content);
                // The walker starts on the root, so the root's own class attribute is read before
                // the first getNext.
                do
                {
	                IXml element = treeWalker.getCurrent();
                    String attrClass = element.getAttribute("class");
	                if (!StringUtil.isEmpty(attrClass))
	                {
		                sb.append(attrClass);
		                if (treeWalker.hasNext())
			                sb.append(",");
	                }
                } while (treeWalker.getNext() != null);
                
                listData.setText(sb.toString());
                defs.attributes.setArgument("cellEditors", editors);
            }
        catch (Throwable e)
            {
		        e.printStackTrace();
            }
	    }
	}
	
	static class InputDefinitions {
		DynamicBuilderInputDefinition name;
		DynamicBuilderInputDefinition pageLocation;
		DynamicBuilderInputDefinition borderTemplateFile;
		DynamicBuilderInputDefinition borderStyleFile;
		DynamicBuilderInputDefinition attributes;
	}

}
