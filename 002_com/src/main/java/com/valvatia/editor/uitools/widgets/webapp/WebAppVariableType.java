/*
 * Offers a schema tree for choosing a variable type. The tree holds the web app's own variable
 * types followed by schema types, and its chooser links to a help page.
 */
package com.valvatia.editor.uitools.widgets.webapp;

import com.valvatia.editor.uitools.widgets.BAbstractSchemaTree;
import com.valvatia.webapp.util.WebAppUIHelper;

import java.util.ArrayList;
import java.util.List;

public class WebAppVariableType extends BAbstractSchemaTree
{
    private static final String HELP_URL = "factory/product_documentation/designer/ui_type_chooser.htm";

    protected void initialize()
    {
        super.initialize();
        // The chooser may not exist after initialization, so the help link is set only when it
        // does.
        if ( chooser != null )
    	{
    		chooser.setHelp( HELP_URL );
    	}
    }
	protected String getSchemaTreeTitle() { return "Variable Type Chooser"; }
	protected List getSchemaTreeData()
	{
	    List list = new ArrayList();
	    // The web app is the wa field taken from the superclass, not looked up from the context
	    // here.
	    WebAppUIHelper wah = new WebAppUIHelper(wa);
		list.addAll(wah.getVariableTypes());
		// Schema types are appended after the web app's types, so those come first in the tree.
		addSchemaTypes(list, wa, "");

	    return list;
	}
}
