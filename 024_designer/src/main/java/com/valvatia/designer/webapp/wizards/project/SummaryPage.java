/*
 * Shows a read-only text summary of what Finish will do, built from values that earlier wizard
 * pages stored in WizardData. setupPage clears the text and calls generateMessage, which appends
 * paragraphs in a fixed order: project-creation notes for the embedded test servers, what gets
 * copied, the WPS and JSR portlet WARs, and then warnings and restart notes. The server type
 * drives most branches, and isWpLinked falls back to a plugin preference when the wizard holds no
 * link choice. SizedComposite keeps the wrapped text from widening the page.
 */
package com.valvatia.designer.webapp.wizards.project;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.DesignerUIPlugin;
import com.valvatia.designer.eclipse.wizards.ValvatiaWizardPage;
import com.valvatia.designer.eclipse.wizards.WizardData;
import com.valvatia.designer.webapp.wizards.publish.AppServerInfo;

import java.text.MessageFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Summary page of the new webapp project wizard.
 */
public class SummaryPage extends ValvatiaWizardPage {

	/**
	 * Created in createControl; setupPage writes to it, so createControl must run first.
	 */
	private StyledText text;

	/**
	 * Constructor for SummaryPage.
	 */
	public SummaryPage(WizardData data) {
		super(Messages.getString("SummaryPage.Title"), data); //$NON-NLS-1$
		setDescription(Messages.getString("SummaryPage.Description")); //$NON-NLS-1$
	}

	/*
	 * @see WizardPage#createControl
	 */
	public void createControl(Composite parent) {
		// SizedComposite caps its width so the wrapping StyledText breaks lines inside the page
		// instead of growing it.
		Composite panel = new SizedComposite(this, parent, SWT.NONE);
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
		
		// The content comes only from generateMessage.
		text.setEditable(false);

		DesignerContext.getInstance().setHelpIDForControl(panel, "new_project_wizard_finish_page"); //$NON-NLS-1$
		setControl(panel);
	}

	/*
	 * Create message based on user choices
	 */
	private void generateMessage()
	{
		// These flags decide which paragraphs appear; the summary only reports the choices and
		// changes nothing.
		boolean createWpsPortlet = data.getBoolean("wps.portlet"); //$NON-NLS-1$
		boolean createJsrPortlet = data.getBoolean("jsr.portlet"); //$NON-NLS-1$
		boolean isModify = data.getBoolean("wizard.isModifyWebapp"); //$NON-NLS-1$
		boolean isAdd = data.getBoolean("wizard.isAddWizard"); //$NON-NLS-1$
		// Requires that "valvatia.designer.project.outputLocation" and "wpf.servertype" are never
		// null here, since both are dereferenced.
		boolean copyProject = data.getValue("valvatia.designer.project.outputLocation").length() > 0; //$NON-NLS-1$
		boolean warnWebXmlOverwrite = "Embedded Test Application Server".equals(data.getValue("wpf.servertype")); //$NON-NLS-1$ //$NON-NLS-2$ 
		boolean doWASAdmin = data.getBoolean("do.was.admin"); //$NON-NLS-1$
		boolean doPortletAdmin = data.getBoolean("do.wps.admin"); //$NON-NLS-1$
		
		String sType = data.getValue("wpf.servertype"); //$NON-NLS-1$
		
		// The three embedded test server types: they get the project-creation intro and skip the
		// "after Finish" header unless a portlet is requested.
		boolean isWsad = sType.equals("Embedded Test Application Server") //$NON-NLS-1$
			|| sType.equals("Embedded Test Portal Server") //$NON-NLS-1$
			|| sType.equals("Embedded Test Portal Server PTK 5.0.2.2"); //$NON-NLS-1$
		// WebSphere here means version 4 or any type that AppServerInfo reports as newer than 4.
		boolean serverIsWebsphere =
				AppServerInfo.isWASGreaterThan4(sType)  || sType.equals("WebSphere4"); //$NON-NLS-1$
		
		boolean isRad6 = data.getBoolean("is.rad6"); //$NON-NLS-1$

		if (isWsad) {
			if (isModify || isAdd) {
				text.append(Messages.getString("SummaryPage.This_operation_will_add_Valvatia_support_to_the_specified_Web_module_project_1"));
			} else {
				String pName = data.getValue("valvatia.designer.serverAppContext"); //$NON-NLS-1$
				text.append(Messages.getString("SummaryPage.This_operation_will_create_two_projects__n_1")); //$NON-NLS-1$
				text.append("\n"); //$NON-NLS-1$
				// With is.rad6 set, the names get suffixes: context "shop" gives an application
				// project "shopEAR" and a Web project "shopWeb"; otherwise both use "shop".
				StringBuffer appProjectName = new StringBuffer(pName);
				if (isRad6)
					appProjectName.append("EAR"); //$NON-NLS-1$
				String message = MessageFormat.format(Messages.getString("SummaryPage.A_J2EE_Enterprise_Application_Project_named__2"),   //$NON-NLS-1$
						new Object[] {appProjectName.toString()});
				text.append(message + "\n"); //$NON-NLS-1$
				StringBuffer webProjectName = new StringBuffer(pName);
				if (isRad6)
					webProjectName.append("Web"); //$NON-NLS-1$
				message = MessageFormat.format(Messages.getString("SummaryPage.A_module_Web_Project_named__4"),   //$NON-NLS-1$
						new Object[] {webProjectName.toString()});
				text.append(message + "\n"); //$NON-NLS-1$
				text.append(Messages.getString("SummaryPage.Valvatia_WebApp_Project_support_will_be_added_to_the_module_Web_Project._n_6")); //$NON-NLS-1$
				text.append("\n"); //$NON-NLS-1$
			}
		} 
		// The "After you select Finish" line introduces the list of outputs that follows.
		if (!isWsad || createWpsPortlet || createJsrPortlet) {
			text.append(" "); //$NON-NLS-1$
			text.append(Messages.getString("SummaryPage.After_you_select___Finish")); //$NON-NLS-1$
			text.append("\n"); //$NON-NLS-1$
		}
		// A non-empty project output location means the project is copied; WebSphere gets the
		// installableApps wording and other servers get the generic copy message.
		if (copyProject) {
			if (serverIsWebsphere) {
				text.append(Messages.getString("SummaryPage.A_Factory_Development_WAR_in_the_installableApps_directory._1")); //$NON-NLS-1$
				// Automatic deployment is promised only for "WebSphere5" with WAS admin enabled.
				if (sType.equals("WebSphere5") && doWASAdmin) { //$NON-NLS-1$
					text.append("  "); //$NON-NLS-1$
					text.append(Messages.getString("SummaryPage.__The_WAR_automatically_will_be_deployed_to_WebSphere_App_Server._1")); //$NON-NLS-1$
				} 
			} else {
				text.append(Messages.getString("SummaryPage.CopyFactoryMessage")); //$NON-NLS-1$
			}
			text.append("\n"); //$NON-NLS-1$
		}		
		if (createWpsPortlet) {
			String pName = data.getValue("wps.portlet.name"); //$NON-NLS-1$
			text.append(MessageFormat.format(Messages.getString("SummaryPage.A_WPS_portlet_WAR_named"),   //$NON-NLS-1$
				new Object[] {pName}));
			// The copy-on-modify note needs both the WP link and an available WPS server.
			if (isWpLinked() && data.getBoolean("wps.server.available")) { //$NON-NLS-1$
				text.append("  "); //$NON-NLS-1$
				text.append(Messages.getString("SummaryPage.__Project_file_modifications_will_automatically_be_copied_to_the_WAR._1")); //$NON-NLS-1$
			}	
			if (data.getBoolean("do.wps.admin")) { //$NON-NLS-1$
				text.append("  "); //$NON-NLS-1$
				text.append(Messages.getString("SummaryPage.deploy_portlet_message")); //$NON-NLS-1$							
			}	
			text.append("\n"); //$NON-NLS-1$
		}
		if (createJsrPortlet) {
			String pName = data.getValue("jsr.portlet.name"); //$NON-NLS-1$
			text.append(MessageFormat.format(Messages.getString("SummaryPage.A_JSR_168_portlet_WAR_named"),   //$NON-NLS-1$
				new Object[] {pName}));
			if (data.getBoolean("link.jsr168")) { //$NON-NLS-1$
				text.append("  "); //$NON-NLS-1$
				text.append(Messages.getString("SummaryPage.project_modification_message")); //$NON-NLS-1$							
			}	
			text.append("\n"); //$NON-NLS-1$
		}

		// Blank line separating the list of outputs from the notes below.
		text.append("\n"); //$NON-NLS-1$
            
        if (warnWebXmlOverwrite) {
			text.append(Messages.getString("SummaryPage.overwriteWarning"));  //$NON-NLS-1$
        	text.append("\n\n"); //$NON-NLS-1$
        } 
		
		// On WebSphere without automatic WAS admin, the user is told to restart the server.
		if (!doWASAdmin && serverIsWebsphere) {
			text.append(Messages.getString("SummaryPage.RestartServerNote"));  //$NON-NLS-1$
			text.append("\n\n\n"); //$NON-NLS-1$
		} 
			
		// The restart message applies to WebSphere, SunOne, the embedded test application server
		// and Generic.
		if (serverIsWebsphere || sType.equals("SunOne") || sType.equals("Embedded Test Application Server") || sType.equals("Generic")) {  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			text.append(Messages.getString("SummaryPage.RestartMessage_2"));  //$NON-NLS-1$
			text.append("\n\n"); //$NON-NLS-1$
		} 
		// Shown when a WPS portlet is created but the wizard will not deploy it.
		if (createWpsPortlet && !doPortletAdmin) {
			text.append(Messages.getString("SummaryPage.PortletMessage_1")); //$NON-NLS-1$
				text.append("\n");	 //$NON-NLS-1$
		}
		// Shown when either portlet WAR is linked to the project.
		if (data.getBoolean("link.jsr168") || isWpLinked()) //$NON-NLS-1$
			text.append(Messages.getString("SummaryPage.nodeployMessage")); //$NON-NLS-1$
	}

	/**
	 * Composite whose preferred width never exceeds its parent's current width; the height is left
	 * as computed.
	 */
	protected static class SizedComposite extends Composite {

		private final SummaryPage summaryPage;

		protected SizedComposite(SummaryPage summaryPage, Composite parent, int style) {
			super(parent, style);
			this.summaryPage = summaryPage;
		}

		public Point computeSize(int wHint, int hHint, boolean changed) {
			Point sz =
				super.computeSize(wHint, hHint, changed);
			// Example: a preferred width of 900 inside a parent 600 wide returns 600, so the
			// wrapped text reflows to fit.
			if (sz.x > getParent().getSize().x)
				sz.x = getParent().getSize().x;
			return sz;
		}
	}

	public void setupPage() {
		// Clearing first keeps repeated visits from appending a second copy of the summary.
		text.setText(""); //$NON-NLS-1$
		generateMessage();
	}

	/**
	 * Delegates to the wizard's current-page check.
	 */
	public boolean isPageShowing() {
		return isCurrentPage();
	}

	/**
	 * @see ValvatiaWizardPage#validatePage()
	 */
	protected boolean validatePage() {
		// The summary has no inputs, so there is nothing to validate.
		return true;
	}

	/**
	 * An explicit "link.wp" value wins and is compared case-insensitively with "true"; when it is
	 * absent or empty, the "valvatia.designer.publish.wpPortlet" preference decides.
	 */
	private boolean isWpLinked() {
		String key = data.getValue("link.wp"); //$NON-NLS-1$
		if (key == null || key.length() == 0) {
			return DesignerUIPlugin.getDefault().getPreferenceStore().getBoolean("valvatia.designer.publish.wpPortlet"); //$NON-NLS-1$
		} else {
			return key.equalsIgnoreCase(String.valueOf(true));
		}
	}
}
