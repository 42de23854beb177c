/*
 * Provides a launch configuration tab with two text fields, application context and servlet path,
 * which are stored under ATTR_APP_CONTEXT and ATTR_SERVLET_PATH. The debug framework calls
 * createControl to build the widgets, initializeFrom to fill them from a saved configuration, and
 * performApply to write them back. The last two use the Text fields, which stay null until
 * createControl runs. Any edit in either field asks the dialog to refresh.
 */
package com.valvatia.designer.eclipse.launcher;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.core.launching.IModelLaunchConfigurationConstants;
import com.valvatia.designer.eclipse.IDesignerConstants;

import org.eclipse.core.runtime.CoreException;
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

public class AdvancedTab extends AbstractLaunchConfigurationTab implements
        IModelLaunchConfigurationConstants, IDesignerConstants {

    protected Text appContextText;
    protected Text servletPathText;
    /**
     * Resolved once, when the class loads, and returned unchanged by getName.
     */
    private final static String TAB_NAME = Messages.getString("AdvancedTab.Advanced"); //$NON-NLS-1$

    /*
     *  (non-Javadoc)
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {

        Composite comp = new Composite(parent, SWT.NONE);

        // Registers the composite as this tab's top-level control; the launch dialog shows
        // whatever is set here.
        setControl(comp);
        GridLayout compLayout = new GridLayout();
        // Each row is a label in column one and a field in column two.
        compLayout.numColumns = 2;
        compLayout.marginHeight = 10;
        compLayout.marginWidth = 10;
        comp.setLayout(compLayout);

        Label appContextLabel = new Label(comp, SWT.NONE);
        appContextLabel.setText(Messages.getString("ModelServerTab.Application_Context")); //$NON-NLS-1$
        appContextText = new Text(comp, SWT.SINGLE | SWT.BORDER);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        appContextText.setLayoutData(gd);
        appContextText.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {

                // AdvancedTab.super reaches the tab's inherited method rather than a member of the
                // anonymous listener; it makes the launch dialog re-check the tab after every
                // keystroke.
                AdvancedTab.super.updateLaunchConfigurationDialog();
            }

        });

        // A one-column spacer fills column one so the hint label lands in column two, directly
        // under the field.
        createVerticalSpacer(comp, 1);
        Label appContextHint = new Label(comp, SWT.NONE);
        appContextHint.setText(Messages.getString("ModelServerTab.Example_app_context")); //$NON-NLS-1$

        // A two-column spacer takes a whole row, leaving a gap between the two field groups.
        createVerticalSpacer(comp, 2);

        Label servletPathLabel = new Label(comp, SWT.NONE);
        servletPathLabel.setText(Messages.getString("ModelServerTab.Servlet_Path")); //$NON-NLS-1$
        servletPathText = new Text(comp, SWT.SINGLE | SWT.BORDER);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        servletPathText.setLayoutData(gd);
        servletPathText.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {

                AdvancedTab.super.updateLaunchConfigurationDialog();
            }

        });

        createVerticalSpacer(comp, 1);
        Label servletPathHint = new Label(comp, SWT.NONE);
        servletPathHint.setText(Messages.getString("ModelServerTab.Example_servlet_path")); //$NON-NLS-1$
        
        // The help ID is attached to the whole composite, so help requested anywhere on the tab
        // resolves to the same topic.
        DesignerContext.getInstance().setHelpIDForControl(comp,
				"launch_configuration"); //$NON-NLS-1$
    }

    /*
     *  (non-Javadoc)
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#setDefaults(org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
     */
    public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {

    }

    /*
     *  (non-Javadoc)
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#initializeFrom(org.eclipse.debug.core.ILaunchConfiguration)
     */
    public void initializeFrom(ILaunchConfiguration config) {

        String s = null;
        try {
            // The "" default means a configuration without this attribute clears the field instead
            // of keeping an earlier value.
            s = config.getAttribute(ATTR_APP_CONTEXT, ""); //$NON-NLS-1$
            // An empty stored value clears the field.
            if (s != null) {
                appContextText.setText(s);
            }

            s = config.getAttribute(ATTR_SERVLET_PATH, ""); //$NON-NLS-1$
            if (s != null) {
                servletPathText.setText(s);
            }
        } catch (CoreException e) {
            // If the second lookup fails, the application context field has already been updated
            // while the servlet path keeps its old text.
            e.printStackTrace();
        }
    }

    /*
     *  (non-Javadoc)
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#performApply(org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
     */
    public void performApply(ILaunchConfigurationWorkingCopy config) {
        // Field text is stored exactly as typed, with no trimming, so an empty field saves "".
        config.setAttribute(ATTR_APP_CONTEXT, appContextText.getText());
        config.setAttribute(ATTR_SERVLET_PATH, servletPathText.getText());

    }

    /*
     *  (non-Javadoc)
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#getName()
     */
    public String getName() {

        return TAB_NAME;
    }

}
