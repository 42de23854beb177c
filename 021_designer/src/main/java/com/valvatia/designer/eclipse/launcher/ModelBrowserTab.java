/*
 * Builds a launch configuration tab with one text field for a browser command and moves that value
 * between the field and the ATTR_BROWSER_COMMAND attribute. setDefaults seeds it from a plugin
 * preference, initializeFrom loads it into the field, performApply writes the field back, and
 * isValid rejects a blank command. createControl must run before the other three, since they all
 * use browserCommandText.
 */
package com.valvatia.designer.eclipse.launcher;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.core.launching.IModelLaunchConfigurationConstants;
import com.valvatia.designer.eclipse.DesignerUIPlugin;
import com.valvatia.designer.eclipse.IDesignerConstants;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ModelBrowserTab 
    extends AbstractLaunchConfigurationTab
    implements IModelLaunchConfigurationConstants, IDesignerConstants {
  
    /**
     * Created in createControl and null until then.
     */
    protected Text browserCommandText;
    
    private static final String THIS_TAB_NAME = Messages.getString("ModelBrowserTab.Browser"); //$NON-NLS-1$
    
    /**
     * @see ILaunchConfigurationTab#createControl(Composite)
     */
    public void createControl(Composite parent) {
        Composite comp = new Composite(parent, SWT.NONE);
        // Registers comp as this tab's top-level control so the launch dialog can show it.
        setControl(comp);
		GridLayout compLayout = new GridLayout();
		compLayout.numColumns = 2;
		compLayout.marginHeight = 10;
		compLayout.marginWidth = 10;
		comp.setLayout(compLayout);
		GridData gd;

		// The spacer spans both grid columns and sits above the label and field row.
		createVerticalSpacer(comp, 2);
		
        Label browserCommandLabel = new Label(comp, SWT.NONE);
        browserCommandLabel.setText(Messages.getString("ModelBrowserTab.Browser_Command")); //$NON-NLS-1$

        browserCommandText = new Text(comp, SWT.SINGLE | SWT.BORDER);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        browserCommandText.setLayoutData(gd);
        // Every edit asks the dialog to refresh, which re-runs isValid, so clearing the field
        // blocks the launch at once.
        browserCommandText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                updateLaunchConfigurationDialog();
            }
		});

		createVerticalSpacer(comp, 1);
		
        // The one-column spacer before it fills the label column, so this hint lands in the second
        // column, under the text field.
        Label browserCommandHint = new Label(comp, SWT.NONE);
        browserCommandHint.setText(Messages.getString("ModelBrowserTab.Example_browser_URL")); //$NON-NLS-1$
        
        DesignerContext.getInstance().setHelpIDForControl(comp, "launch_configuration"); //$NON-NLS-1$
	}

	public void setDefaults(ILaunchConfigurationWorkingCopy config) {
        Preferences prefs = DesignerUIPlugin.getDefault().getPluginPreferences();
        // A new configuration starts with the plugin-wide browser command stored under this
        // preference key.
        String command = prefs.getString("valvatia.designer.browserCommand"); //$NON-NLS-1$
        if (command != null) {
            config.setAttribute(ATTR_BROWSER_COMMAND, command);
        }
	}
	
	public void initializeFrom(ILaunchConfiguration config) {
        String command = ""; //$NON-NLS-1$
        try {
            // Falls back to "" when the attribute is absent; after a CoreException is logged the
            // value also stays "".
            command = config.getAttribute(ATTR_BROWSER_COMMAND, ""); //$NON-NLS-1$
        } catch (CoreException ce) {
            DesignerContext.getInstance().logInfo(
                Messages.getString("ModelBrowserTab.exception_getting_config_attribute") + ATTR_BROWSER_COMMAND, ce); //$NON-NLS-1$
        }
        // An empty stored value clears whatever the field already shows.
        if (command != null) {
            browserCommandText.setText(command);
        }
	}

	public void performApply(ILaunchConfigurationWorkingCopy config) {
        config.setAttribute(ATTR_BROWSER_COMMAND, browserCommandText.getText());
	}

    /**
     * @see ILaunchConfigurationTab#getName()
     */
    public String getName() {
        return THIS_TAB_NAME;
    }

    public boolean isValid(ILaunchConfiguration config) {
        String text = browserCommandText.getText();
        // Whitespace counts as blank: "  " trims to length 0 and the tab is invalid.
        if (text != null && text.trim().length() != 0) {
            return true;
        }
        return false;
    }
}
