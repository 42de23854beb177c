/*
 * Shows a read-only page of upgrade notes: three localized paragraphs followed by the wizard's
 * "user.message" value. The text widget is held in a static field so other code can append
 * paragraphs through addText once the page's control exists.
 */
package com.valvatia.designer.webapp.wizards.project;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.wizards.ValvatiaWizardPage;
import com.valvatia.designer.eclipse.wizards.WizardData;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class UpgradeInfoPage extends ValvatiaWizardPage {
	/**
	 * Static, so it refers to the widget of the most recently created page and is shared by every
	 * instance.
	 */
	private static StyledText text;
	
	/**
	 * Constructor for UpgradeInfoPage.
	 */
	public UpgradeInfoPage(WizardData data) {
		super("WebSphere Portlet Factory Upgrade", data); //$NON-NLS-1$
		setDescription("Our deployment architecture has changed, see below for more information."); //$NON-NLS-1$
	}

	/**
	 * @see ValvatiaWizardPage#validatePage()
	 */
	protected boolean validatePage() {
		return true;
	}

	/*
	 * @see WizardPage#createControl
	 */
	public void createControl(Composite parent) {

		Composite panel = createVisibleChildrenComposite(parent,2);
		panel.setLayoutData(
			new GridData(
				GridData.HORIZONTAL_ALIGN_FILL
					| GridData.FILL_BOTH));
		panel.setLayout(new GridLayout());

		panel.setBackground(parent.getBackground());

		text = new StyledText(panel,
			SWT.MULTI | SWT.WRAP);
		text.setLayoutData(
			new GridData(
			GridData.HORIZONTAL_ALIGN_FILL
			| GridData.FILL_BOTH));
		text.setBackground(parent.getBackground());
		
		text.append(Messages.getString("UpgradeInfoPage.0") + "\n\n"); //$NON-NLS-1$ //$NON-NLS-2$
		text.append(Messages.getString("UpgradeInfoPage.2") + "\n\n"); //$NON-NLS-1$ //$NON-NLS-2$
		text.append(Messages.getString("UpgradeInfoPage.4") + "\n\n"); //$NON-NLS-1$ //$NON-NLS-2$
		// Appended without a trailing blank line, so text added through addText follows it
		// directly.
		text.append(data.getValue("user.message")); //$NON-NLS-1$
		text.setEditable(false);

		DesignerContext.getInstance().setHelpIDForControl(panel, "upgrade_information_page"); //$NON-NLS-1$
		setControl(panel);
	}

	/**
	 * Requires createControl to have run, since text is assigned only there; each message is
	 * followed by a blank line.
	 */
	public static void addText(String message) {
		text.append(message + "\n\n"); //$NON-NLS-1$
	}
}
