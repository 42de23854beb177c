/*
 * Modal JFace dialog that lets the user toggle whether the open model is contained and shows,
 * read-only, the HTTP URL that runs it. The model context is taken from the editor when the dialog
 * is built; createDialogArea lays out a three-column grid, and initializeValues then copies the
 * context's flag into the checkbox. On OK the checkbox value is written back to the context before
 * the dialog closes, and the optional ActionHandler is told afterwards; on Cancel the handler is
 * told first and nothing is written. The URL is assembled from the project configuration
 * properties for host, port and application context.
 */
package com.valvatia.designer.webapp.dialogs;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.IDesignerConstants;
import com.valvatia.designer.eclipse.editors.ModelEditor;
import com.valvatia.designer.eclipse.wizards.project.IValvatiaProjectConstants;
import com.valvatia.designer.model.ConfigurationProperties;
import com.valvatia.designer.model.ModelContext;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for specifying the settings of the current model and showing
 * the URL that runs it.
 */
public class ModelSettingsDialog extends Dialog implements
	IDesignerConstants, IValvatiaProjectConstants {
	
	/**
	 * Optional callback; neither method is invoked unless a handler was passed to the constructor.
	 */
	public interface ActionHandler {
		public void okPressed();
		public void cancel();
	}
	/** Default size of instance description text widget*/
	private final static int SIZE_DEFAULT_DESC_WIDTH = 250;

	private Composite 			panel;
	private Button 				tContained;
	private ModelContext 		context;
	ActionHandler 				handler;

	public ModelSettingsDialog(Shell shell, ModelEditor editor, ActionHandler handler) {
		super(shell);
		this.context = editor.getModelContext();
		this.handler = handler;
		// Adds SWT.RESIZE to the default shell style so the user can resize the dialog.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getString("ModelSettingsDialog.Model_Settings")); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = (Composite) super.createDialogArea(parent);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		panel = createComposite(dialogArea, 3);
		DesignerContext.getInstance().setHelpIDForControl(panel, "model_settings_dialog");
		Label l = createLabel(panel, Messages.getString("ModelSettingsDialog.Specify_settings_for_current_model")); //$NON-NLS-1$
		GridData gd = (GridData)l.getLayoutData();
		// The introductory label spans all three columns, so the next row starts fresh with the
		// label, the checkbox and the description.
		gd.horizontalSpan = 3;
		createLabel(panel, Messages.getString("ModelSettingsDialog.Contained")); //$NON-NLS-1$
		tContained = createCheckBox(panel);
		createText(panel, Messages.getString("ModelSettingsDialog.contained_description")); //$NON-NLS-1$
		
		Label spacer2 = createLabel(panel, ""); //$NON-NLS-1$
		gd = (GridData)spacer2.getLayoutData();
		gd.horizontalSpan = 3;
		Label urlLabel = createLabel(panel, Messages.getString("ModelSettingsDialog.URL_to_run_model")); //$NON-NLS-1$
		gd = (GridData)urlLabel.getLayoutData();
		gd.horizontalSpan = 3;
		Text modelURL = new Text(panel, SWT.BORDER | SWT.READ_ONLY);
		modelURL.setText(getModelURL(getModelName()));
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		modelURL.setLayoutData(gd);
		
		// Must run after the checkbox has been created, since it writes into tContained.
		initializeValues();
		return dialogArea;
	}

	protected void initializeValues() {
		tContained.setSelection(context.getContained());
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	protected void okPressed() {
		// The selection is read before super.okPressed, which closes the dialog and disposes its
		// widgets; reading tContained after that call would fail.
		context.setContained(tContained.getSelection());
		super.okPressed();
		if (handler != null) {
			handler.okPressed();
		}
	}
	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#cancelPressed()
	 */
	protected void cancelPressed() {
		if (handler != null) {
			handler.cancel();
		}		
		super.cancelPressed();
	}

	protected Composite createComposite(Composite parent, int numColumns) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = numColumns;
		layout.marginHeight = 0;
		layout.marginWidth = 2;
		composite.setLayout(layout);

		GridData data =
			new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(data);

		return composite;
	}

	protected Label createLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.LEFT | SWT.WRAP);
		label.setText(text);
		GridData data = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
		label.setLayoutData(data);
		return label;
	}

	protected Text createText(Composite parent, String value) {
		Text text = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);

		text.setText(value);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// Measures the wrapped text at a fixed 250-pixel width and uses the resulting size as
		// hints, so a long description wraps to a known height instead of stretching the dialog.
		Point pt = text.computeSize(SIZE_DEFAULT_DESC_WIDTH, SWT.DEFAULT);
		gd.widthHint = pt.x;
		gd.heightHint = pt.y;
		text.setLayoutData(gd);
		return text;
	}
	protected Button createCheckBox(Composite group) {
		Button button = new Button(group, SWT.CHECK | SWT.LEFT);
		GridData data = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		button.setLayoutData(data);
		return button;
	}
	
	private String getModelName() {
		String modelPath = context.getID();
		return modelPath;
	}
	
	/** Build the URL that runs the model, based on the configuration properties
	 */
	protected String getModelURL(String modelPath) {
	    StringBuffer url = new StringBuffer(80);
		url.append("http://"); //$NON-NLS-1$
		String value = getProjectProperty("valvatia.designer.serverHostName"); //$NON-NLS-1$
		if (value != null && value.length() > 0) {
			url.append(value);
		} else {
			url.append(Messages.getString("ModelSettingsDialog.no_value"));  //$NON-NLS-1$
		}
		value = null;
		value = getProjectProperty("valvatia.designer.serverPort"); //$NON-NLS-1$
		if (value != null && value.length() > 0) {
			url.append(":"); //$NON-NLS-1$
			url.append(value);
		}
		value = null;
		value = getProjectProperty("valvatia.designer.serverAppContext"); //$NON-NLS-1$
		if (value != null && value.length() > 0) {
			url.append("/"); //$NON-NLS-1$
			url.append(value);
		} else {
			url.append(Messages.getString("ModelSettingsDialog.no_value")); //$NON-NLS-1$
		}
		value = "webengine"; //$NON-NLS-1$
		if (value != null && value.length() > 0) {
			url.append("/"); //$NON-NLS-1$
			url.append(value);
		} else {
			url.append(Messages.getString("ModelSettingsDialog.no_value")); //$NON-NLS-1$
		}
		// Adds a separator only when the model ID lacks a leading slash, so "/models/a" and
		// "models/a" produce the same URL.
		if (!modelPath.startsWith("/")) { //$NON-NLS-1$
			url.append("/"); //$NON-NLS-1$
		}
		url.append(modelPath);
		return url.toString();
	}
	/**
	 * Returns "" if the lookup throws, and otherwise whatever the configuration returns, which may
	 * be null; getModelURL checks for both cases.
	 */
	private String getProjectProperty(String ID) {
		String val = ""; //$NON-NLS-1$
		try {
			val= ConfigurationProperties.getInstance().getProperty(ID);
		}
		catch (Exception e) { 
		}
		return val;
	}
}
