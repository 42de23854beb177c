/*
 * Drives the editor inputs of the client input form builder. initializeInputs caches each input
 * definition in _inputs, seeds the HTML template field for a new call, and then sets visibility.
 * processInputChange re-runs that visibility logic whenever the input method or the theme flag
 * changes. initializeInputs must run before processInputChange, because updateVisibility
 * dereferences the cached definitions.
 */
package com.valvatia.builders.webapp.client.ui;

import com.valvatia.builders.webapp.client.api.ClientInputForm;
import com.valvatia.builders.webapp.pageautomation.DataPageCoordinator;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.util.DataServiceUtils;

/**
 * Coordinates the UI for {@link com.valvatia.builders.webapp.client.api.ClientInputForm ClientInputForms}.
 *
 */
public class ClientInputFormCoordinator extends WebAppBaseCoordinator implements ClientInputForm.BuilderStaticValues 
{
    static class InputDefinitions 
    {
        DynamicBuilderInputDefinition name;
        DynamicBuilderInputDefinition inputMethod;
        DynamicBuilderInputDefinition inputPageVariable;
        DynamicBuilderInputDefinition inputSuccessAction;
        DynamicBuilderInputDefinition inputPageURL;
        DynamicBuilderInputDefinition inputPageHTMLTemplate;
        DynamicBuilderInputDefinition inputPageStyleSheetOverride;
        DynamicBuilderInputDefinition enableInputValidation;
        DynamicBuilderInputDefinition inputSubmitText;
        DynamicBuilderInputDefinition resourceBundleName;
        DynamicBuilderInputDefinition createInitialClientAction;
        DynamicBuilderInputDefinition useTheme;
    }
    
    /**
     * Filled only by initializeInputs; updateVisibility reads these fields directly, so they stay
     * null until that call has run.
     */
    InputDefinitions _inputs = new InputDefinitions();

    /**
     * Looks up the builder input definitions and sets their initial visibility.
     */
    public String initializeInputs(boolean isNewBuilderCall) 
    {
        _inputs.name = context.findInputDefinition("Name");
        _inputs.inputMethod = context.findInputDefinition("InputMethod");
        _inputs.inputPageVariable = context.findInputDefinition("InputPageVariable");
        _inputs.inputSuccessAction = context.findInputDefinition("InputSuccessAction");
        _inputs.inputPageURL = context.findInputDefinition("InputPageURL");
        _inputs.inputPageHTMLTemplate = context.findInputDefinition("InputPageHTMLTemplate");
        _inputs.inputPageStyleSheetOverride = context.findInputDefinition("InputPageStyleSheetOverride");
        _inputs.enableInputValidation = context.findInputDefinition("EnableInputValidation");
        _inputs.inputSubmitText = context.findInputDefinition("InputSubmitText");
        _inputs.resourceBundleName = context.findInputDefinition("ResourceBundleName");
        _inputs.createInitialClientAction = context.findInputDefinition("CreateInitialClientAction");
        _inputs.useTheme = context.findInputDefinition("UseTheme");

        // For a new builder call, initialize the HTML template file field
        if (isNewBuilderCall) {
            // Only a new call gets the template field seeded, so a template already stored in an
            // existing call is left as it is when the call is reopened.
            DataPageCoordinator.initializeHTMLTemplateFileField("InputPageHTMLTemplate", context);
        }

        // Runs once here so the initial layout matches the stored input values before any change
        // event arrives.
        updateVisibility();

        return null;
    }
    
    public boolean processInputChange(DynamicBuilderInputDefinition changed) 
    {
        boolean retVal = super.processInputChange(changed);
        // Only these two inputs feed updateVisibility, so a change to any other input keeps the
        // base class result; after a refresh the method returns true.
        if (changed == _inputs.inputMethod || changed == _inputs.useTheme)
        {
            updateVisibility();
            retVal = true;
        }
        return retVal;
    }
    
    private void updateVisibility()
    {
        // Method variable
        boolean usingDataService = false;
        String inputMethodName = _inputs.inputMethod.getString();
        if (DataServiceUtils.isDataService(inputMethodName))
        {
            usingDataService = true;
        }
        
        // The page variable input shows only for a named method that is not a data service. For
        // example, a plain method name that isDataService rejects shows it, while an empty name or
        // a data service name hides it.
        _inputs.inputPageVariable.setVisible(!usingDataService && !StringUtil.isEmpty(inputMethodName));
        
        // With a theme in use, the template, style sheet override and page URL inputs are hidden;
        // turning the theme flag off shows all three again.
        boolean isVisible = !_inputs.useTheme.getBoolean();
        _inputs.inputPageHTMLTemplate.setVisible(isVisible);
        _inputs.inputPageStyleSheetOverride.setVisible(isVisible);
        _inputs.inputPageURL.setVisible(isVisible);
    }

    public void terminate()
    {
    }
}
