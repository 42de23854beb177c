/*
 * Shows a read-only summary page with a restart-server note whose prefix is bold. The text is
 * built once, when the control is created. The page is always valid, and the wizard uses
 * isPageShowing to decide when Finish is enabled.
 */
package com.valvatia.designer.eclipse.wizards.project;

import com.valvatia.designer.eclipse.wizards.ValvatiaWizardPage;
import com.valvatia.designer.eclipse.wizards.WizardData;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Displays extra information in the case of add refresh features
 *
 */
public class AddFeatureSummaryPage extends ValvatiaWizardPage {
	/**
	 * Read-only wrapping text widget. generateMessage fills it, and it relies on the widget being
	 * empty first.
	 */
	private StyledText text;

	public AddFeatureSummaryPage(WizardData data){
		super(Messages.getString("AddFeatureSummaryPage.Title"),data); //$NON-NLS-1$
		setDescription(Messages.getString("AddFeatureSummaryPage.Description")); //$NON-NLS-1$

	}

	/**
	 * The panel and the text take the parent's background, so the summary blends into the wizard
	 * page.
	 */
	public void createControl(Composite parent) {
		Composite panel =  new SizedComposite(this, parent, SWT.NONE);
		panel.setLayoutData(new GridData(GridData.FILL_BOTH));
		panel.setLayout(new GridLayout());
		panel.setBackground(parent.getBackground());
		text = new StyledText(panel, SWT.MULTI | SWT.WRAP);
		text.setLayoutData(new GridData(GridData.FILL_BOTH));
		text.setBackground(parent.getBackground());
		text.setEditable(false);

		generateMessage();

		setControl(panel);
	}

	private void generateMessage(){
		int line = 0;
		String prefix = Messages.getString("AddFeatureSummaryPage.RestartServerPREFIX"); //$NON-NLS-1$
		text.append(prefix);
		text.append(Messages.getString("AddFeatureSummaryPage.RestartServerNote")); //$NON-NLS-1$
		StyleRange sRange = new StyleRange();
		sRange.fontStyle = SWT.BOLD;
		sRange.start = text.getOffsetAtLine(line);
		sRange.length = prefix.length();
		text.setStyleRange(sRange);
	}

	//Don't allow the label to be very wide
	protected static class SizedComposite extends Composite {
		private final AddFeatureSummaryPage page;
		protected SizedComposite(AddFeatureSummaryPage page, Composite parent, int style) {
			super(parent, style);
			this.page = page;
		}
		/**
		 * Caps the preferred width at the parent's current width, so the wrapping text wraps
		 * instead of widening the dialog. The height is left as computed.
		 */
		public Point computeSize(int wHint, int hHint, boolean changed) {
			Point sz = super.computeSize(wHint, hHint, changed);
			if(sz.x > this.getParent().getSize().x )
				sz.x = this.getParent().getSize().x;
			return sz;
		}
	}

	public boolean isPageShowing(){
		return isCurrentPage();
	}

	/**
	 * No input is needed here, so the page is always complete.
	 */
	protected boolean validatePage(){
		return true;
	}

}
