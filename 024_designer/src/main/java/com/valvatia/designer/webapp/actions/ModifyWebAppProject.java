/*
 * Warns the user before re-running the web application project update inherited from
 * AddWebAppProject, and runs that update only if the warning is accepted or suppressed. run first
 * calls displayServerWarning, which reads a plug-in preference and, unless it is "true", shows a
 * modal OK/Cancel dialog whose answer sets cancelUpdate. The dialog subclass builds its own
 * message area, with a wider message label and an accessible name on the image label.
 */
package com.valvatia.designer.webapp.actions;

import com.valvatia.designer.eclipse.DesignerUIPlugin;
import com.valvatia.designer.webapp.DesignerWebAppPlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * This action updates an existing web application project after warning the user.
 */
public class ModifyWebAppProject extends AddWebAppProject {

    /**
     * Set when the warning is declined and read once by run, which resets it so each run starts
     * from the confirmed state.
     */
    private boolean cancelUpdate = false;

    /**
     * Enabled only for projects carrying the web application nature; a null project, or any
     * exception thrown by hasNature, disables the action.
     */
    protected boolean isEnabled(IProject project) {
        if (project == null) {
            return false;
        }

        try {
            return project.hasNature("com.valvatia.designer.webapp.nature");
        } catch(Exception ex) {
            return false;
        }
    }

    /**
     * Action calls this method when it should run.
     */
    public void run(IAction pAction) {
        // The warning must finish before the flag is checked; the syncExec inside it makes the
        // dialog's answer available here.
        displayServerWarning();

        if (!cancelUpdate)
            super.run(pAction);
        else
            cancelUpdate = false;

    }

    protected void displayServerWarning() {
        Preferences prefs = DesignerWebAppPlugin.getDefault().getPluginPreferences();
        // Only a value equal to "true", ignoring case, suppresses the warning; an empty value or
        // any other string shows it.
        String supress = prefs.getString("valvatia.designer.supressUpgradWarning");
        if (supress != null && String.valueOf(true).equalsIgnoreCase(supress))
            return;

        // Display.getCurrent() is non-null only on a user-interface thread, so this must be called
        // from one; syncExec blocks until the dialog has closed.
        Display.getCurrent().syncExec(new Runnable() {
            public void run() {
                MessageDialog diag = new ModifyWebAppProjectDialog(ModifyWebAppProject.this,
                        DesignerUIPlugin.getActiveWorkbenchShell(),
                        Messages.getString("ModifyWebAppProject.0"), null,
                        Messages.getString("ModifyWebAppProject.1"), 
                        MessageDialog.WARNING, 
                        new String[] { 
                            Messages.getString("AbstractRebuildAction.OK_3"), 
                            Messages.getString("AbstractRebuildAction.Cancel_4") }, 0);
                // Button 0 is OK; any other return code, including Cancel at index 1, marks the
                // update as cancelled.
                int retCode = diag.open();   
                if (retCode != 0)
                    cancelUpdate = true;
            }
        });
    }

    /**
     * Message dialog whose message area is laid out here rather than by the superclass, giving the
     * label one and a half times the minimum message width.
     */
    static class ModifyWebAppProjectDialog extends MessageDialog {
        private final ModifyWebAppProject owner;

        /**
         * Constructor for Dialog.
         * @param owner
         * @param parentShell
         * @param dialogTitle
         * @param dialogTitleImage
         * @param dialogMessage
         * @param dialogImageType
         * @param dialogButtonLabels
         * @param defaultIndex
         */
        public ModifyWebAppProjectDialog(ModifyWebAppProject owner, Shell parentShell, String dialogTitle, Image dialogTitleImage, String dialogMessage, int dialogImageType, String[] dialogButtonLabels, int defaultIndex) {
            super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
            this.owner = owner;
        }

        /**
         * @see org.eclipse.jface.dialogs.MessageDialog#createMessageArea(Composite)
         */
        protected Control createMessageArea(Composite composite) {
            // create image
            Image image = getImage();
            if (image != null) {
                imageLabel = new Label(composite, SWT.NULL);
                // The image takes the label's background so it matches the dialog area behind it.
                image.setBackground(imageLabel.getBackground());
                imageLabel.setImage(image);
                // The label gets a screen-reader name that does not depend on the image type the
                // caller chose.
                addAccessibleListeners(imageLabel, image);
                GridData gridData = new GridData();
                gridData.horizontalAlignment = GridData.CENTER;
                gridData.verticalAlignment = GridData.BEGINNING;
                imageLabel.setLayoutData(gridData);
            }

            // create message
            if (message != null) {
                messageLabel = new Label(composite, getMessageLabelStyle());
                messageLabel.setText(message);
                GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
                // For example, if the minimum width converts to 400 pixels, the width hint becomes
                // 400 * 3 / 2 = 600.
                data.widthHint = convertHorizontalDLUsToPixels(
                    IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH) * 3 / 2;
                messageLabel.setLayoutData(data);
            }
            return composite;
        }

        private void addAccessibleListeners(Label label, final Image image) {
            AccessibleAdapter accessibleListener = new AccessibleAdapter() {
                public void getName(AccessibleEvent e) {
                    // When the string is not found, the event result is left as it was.
                    String name = JFaceResources.getString("warning"); //$NON-NLS-1$
                    if (name == null)
                        return;
                    e.result = name;
                }

            };

            label.getAccessible().addAccessibleListener(accessibleListener);
        }

    }
}
