/*
 * Adapts the action chooser so that it offers only methods, including those with arguments and
 * none of the special actions. A filter passed in as an argument asks WebAppUtils for the base
 * action type of each candidate name and accepts only types 2 and 3. The chooser dialog gets its
 * own title.
 */
package com.valvatia.editor.uitools.widgets.webapp;

import com.valvatia.editor.uitools.widgets.BActionChooser;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.WebAppUtils;
import com.valvatia.webapp.util.WebAppUIHelper;

public class WebAppMethod extends BActionChooser
{
    protected void initialize()
    {
        super.initialize();
        // These arguments are set after super.initialize(), so they apply on top of any defaults
        // the base chooser sets up there.
        setArgument("showMethodsWithArguments", "true");
        setArgument("showSpecialActions", "false");

        // Filter out the non-methods
        WebAppUIHelper.AcceptanceFilter filter = new WebAppUIHelper.AcceptanceFilter()
        {
            public boolean accept(WebApp webApp, String objectName)
            {
                // The type is looked up again for each candidate name each time the chooser calls
                // the filter.
                int type = WebAppUtils.getBaseActionType(webApp, objectName);
                // base action types 2 and 3 are methods
                if ((type == 2) || (type == 3))
                {
                    return true;
                }
                else
                    return false;
            }
        };

        // The filter is handed over as a plain argument object, keyed by the name the chooser
        // looks it up under.
        setArgument("AcceptanceFilter", filter);
    }

    // Over-ride the dialog title

    protected String getChooserTitleText()
    {
        return "Select Method";
    }

}
