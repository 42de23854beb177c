/*
 * Builds a Dojo select by running the Select builder with this builder's inputs. The generated
 * control is then marked with the widget type from the DojoWidgetType input, which defaults to
 * dijit.form.FilteringSelect. selectType is set during handleConstruction and read by
 * handleControl and getRequires, so construction must run first or those methods use the default.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.Select;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Page;

import java.util.ArrayList;
import java.util.List;

public class DojoSelectBuilder extends DojoFormElementsBuilder {
	private static final String DIJIT_FORM_FILTERING_SELECT = "dijit.form.FilteringSelect";
    public interface SelectConstants {
        public static final String DojoSelectWidget = "DojoWidgetType";
    }
    
    private static final String OPTIONS = "Options";
    
    private String selectType = DIJIT_FORM_FILTERING_SELECT;
    
    protected void handleConstruction() {
     
       addLookupTable(OPTIONS);
        
        Select select = new Select(builderCall, genContext);
        select.setBuilderInputs(builderInputs);
        select.invokeBuilder();
      
        // An absent DojoWidgetType input keeps the FilteringSelect default. For example, an input
        // of dijit.form.ComboBox makes both the dojoType attribute and the single require
        // ComboBox.
        selectType = builderInputs.getString(SelectConstants.DojoSelectWidget, DIJIT_FORM_FILTERING_SELECT);

        super.handleConstruction();
    }
    
    protected void handleControl(Page page, IXml control) {
    	try{
    		addDojoType(control, selectType);
    		// The value attribute is written only when the Value input is non-empty. It is taken
    		// through getPageIndirectText rather than copied from the raw input string.
    		if (!StringUtil.isEmpty(builderInputs.getString("Value", null)))
    			control.setAttribute("value", getPageIndirectText("Value", null));
		} catch (Throwable e) {
			// Errors are reported on the builder call as error messages instead of being thrown.
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, e.getMessage());
			e.printStackTrace();
		}
    }

	/**
	 * Gets the list of dojo requires to be added in the required clause.
	 * @return The list of dojo requires
	 */
	protected List<String> getRequires() {
		List<String> requires = new ArrayList<String>();
		requires.add(selectType);

		return requires;
		
	}


}
