/*
 * Hosts a BuilderCallEditor for one BuilderCall in a resizable dialog with OK, Cancel, Apply and
 * Help buttons. The constructor makes a single BuilderCallEditorEventHandler and shares it among
 * the OK, Cancel and Apply handlers and the BuilderCallEditorContext from which the editor is
 * built. buttonPressed sends each button id to its handler before running the JFace default. The
 * shell size is saved in DesignerContext on every resize and reused by later dialogs, with 830x640
 * as the fallback.
 */
package com.valvatia.designer.eclipse.editors;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.builders.BuilderCallEditor;
import com.valvatia.designer.builders.BuilderCallEditorActionHandler;
import com.valvatia.designer.builders.BuilderCallEditorContext;
import com.valvatia.designer.builders.BuilderCallEditorEventHandler;
import com.valvatia.designer.eclipse.EclipseDesignerContext;
import com.valvatia.designer.eclipse.help.BuilderHelpContext;
import com.valvatia.designer.model.ModelContext;
import com.valvatia.generation.BuilderCall;

import java.util.Vector;

import org.eclipse.help.IContext;
import org.eclipse.help.IHelp;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

/**
 * Dialog hosting a BuilderCallEditor with OK, Cancel, Apply and Help buttons.
 */
public class BuilderCallEditorDialog extends Dialog {

	/**
	 * Custom id for the Apply button; buttonPressed compares against it to reach the apply
	 * handler.
	 */
	private static final int APPLY_BUTTON_ID = 5555;
	private static final int SIZE_DEFAULT_HEIGHT = 640;
	private static final int SIZE_DEFAULT_WIDTH = 830;

	public class BCEDialogOKHandler extends BuilderCallEditorActionHandler {
		public BCEDialogOKHandler(ModelContext modelContext,
								  BuilderCallEditorEventHandler handler,
								  BuilderCall builderCall,
								  boolean isNewBuilder,
								  BuilderCall insertBefore) {
			super(modelContext, handler, builderCall, isNewBuilder, insertBefore);
		}
		public void actionPerformed() {
			// Applies the edits first and then closes.
			apply();
			close();
		}
	}
	public class BCEDialogCancelHandler extends BuilderCallEditorActionHandler {
		public BCEDialogCancelHandler(ModelContext modelContext,
									  BuilderCallEditorEventHandler handler,
									  BuilderCall builderCall,
									  boolean isNewBuilder,
									  BuilderCall insertBefore) {
			super(modelContext,handler,builderCall, isNewBuilder, insertBefore);
		}
		public void actionPerformed() {
			close();
		}
	}
	public class BCEDialogApplyHandler extends BuilderCallEditorActionHandler {
		public BCEDialogApplyHandler(ModelContext modelContext,
									 BuilderCallEditorEventHandler okHandler,
									 BuilderCall builderCall,
									 boolean isNewBuilder,
									 BuilderCall insertBefore) {
			super(modelContext,okHandler, builderCall, isNewBuilder, insertBefore);
		}
		public void actionPerformed() {
			// After an apply, only the OK handler's new-builder flag is cleared. A later OK then
			// does not treat the builder call as new a second time.
			apply();
			BuilderCallEditorDialog.this.okHandler.setIsNewBuilder(false);
		}
		
	}

	// change listeners
	private Vector changeListeners = new Vector();
	// event handlers
	public BCEDialogOKHandler okHandler;
	public BCEDialogCancelHandler cancelHandler;
	public BCEDialogApplyHandler applyHandler;

	private String dialogTitle;
	private BuilderCallEditorContext bceContext;

	public BuilderCallEditorDialog(Shell parentShell, 
								   ModelContext modelContext,
								   BuilderCall builderCall,
								   boolean isNewBuilder,
								   BuilderCall insertBefore) {
		super(parentShell);
		// A resizable, application-modal shell with a close box.
		setShellStyle(SWT.DIALOG_TRIM | SWT.CLOSE |
					  SWT.RESIZE | SWT.APPLICATION_MODAL );
		BuilderCallEditorEventHandler eventHandler = new BuilderCallEditorEventHandler();
		// ok handler
		okHandler = new BCEDialogOKHandler(	modelContext,
										eventHandler,
										builderCall,
										isNewBuilder,
										insertBefore);
		// cancel handler
		cancelHandler = new BCEDialogCancelHandler(	modelContext,
											eventHandler, 
											builderCall,
											isNewBuilder,
											insertBefore);
		// apply Handler
		applyHandler = new BCEDialogApplyHandler(	modelContext,
											   eventHandler,
											   builderCall,
											   isNewBuilder,
											   insertBefore);

		bceContext = new BuilderCallEditorContext(parentShell,
										builderCall,
										modelContext,
										changeListeners,
										isNewBuilder,
										eventHandler);
		// The shell title is the name of the builder definition.
		this.dialogTitle = builderCall.getBuilderDef().getName();
	}

	/**
	 * @see org.eclipse.jface.window.Window#configureShell(Shell)
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(dialogTitle);
		// Every resize stores the current shell size in the shared DesignerContext, so the next
		// dialog of this class opens at the same size.
		newShell.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				Shell shell = getShell();
				if (shell != null) {
					DesignerContext dc = DesignerContext.getInstance();
					dc.setDialogPreferredSize(shell.getSize());
				}
			}
		});
		Point preferredSize = 
			DesignerContext.getInstance().getDialogPreferredSize();
		// If no size has been stored yet, the default 830x640 is used.
		if (preferredSize == null) {
			newShell.setSize(SIZE_DEFAULT_WIDTH, SIZE_DEFAULT_HEIGHT);
		} else {
			newShell.setSize(preferredSize.x, preferredSize.y);
		}
	}

	/**
	 * JFace sizes the shell from this value after configureShell, so it is the remembered size
	 * that finally takes effect.
	 */
	protected Point getInitialSize() {
		Point preferredSize = DesignerContext.getInstance().getDialogPreferredSize();
		if (preferredSize == null) {
			return new Point(SIZE_DEFAULT_WIDTH, SIZE_DEFAULT_HEIGHT);
		}
		return new Point(preferredSize.x, preferredSize.y);
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		BuilderCallEditor bce = new BuilderCallEditor(composite, SWT.NONE, bceContext);
		// Gives the editor's first control the keyboard focus.
		bce.setInitialControlFocus();
		return composite;
	}

	private String getHelpID(BuilderCall bc) {
		String builderDefID = bc.getBuilderDef().getID();
		// Dots in the builder definition id become underscores, so "a.b.c" gives "a_b_c".
		return builderDefID.replace('.', '_');
	}

	/**
	 * For OK and Cancel, super.buttonPressed then also runs JFace's okPressed or cancelPressed.
	 * The base class ignores the Apply and Help ids.
	 */
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) { 
			okHandler.actionPerformed(); 
		} else if (buttonId == IDialogConstants.CANCEL_ID) {
			cancelHandler.actionPerformed();
		} else if (buttonId == APPLY_BUTTON_ID) {
			applyHandler.actionPerformed();
		} else if (buttonId == IDialogConstants.HELP_ID) {
			try {
				IWorkbenchHelpSystem helpSupport = org.eclipse.ui.PlatformUI.getWorkbench().getHelpSystem();
				// If there is no help system, Help does nothing.
				if (helpSupport == null) return;
				BuilderCall bc = bceContext.getBuilderCall();
				// The help context id is the documentation plugin id, a dot, and the id from
				// getHelpID.
				IContext helpCxt = org.eclipse.help.HelpSystem.getContext(EclipseDesignerContext.getDesignerDocPluginID() + '.' +
					this.getHelpID(bc));
				// When no context is found, or it has no text, a BuilderHelpContext with a generic
				// popup text is shown in its place.
				if (helpCxt == null || helpCxt.getText() == null) {
					helpCxt = new BuilderHelpContext(Messages.getString("BuilderCallEditorPage.help_popup_text"), //$NON-NLS-1$
													 bc.getBuilderDef().getID());
				}
				helpSupport.displayHelp(helpCxt);
			} catch (Exception ex) {
				// Help errors are reported through DesignerContext and are not thrown, so the
				// dialog stays open.
				DesignerContext.getInstance().handleException(
					Messages.getString("BuilderCallEditorPage.HelpError"),  //$NON-NLS-1$
					ex);
			}
		}
		super.buttonPressed(buttonId);
	}

	/**
	 * Contributes additional buttons to the bottom of the dialog's button bar.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// super adds OK and Cancel, and Apply and Help are added after them.
		super.createButtonsForButtonBar(parent);
		createButton(parent, APPLY_BUTTON_ID, Messages.getString("BuilderCallEditorDialog.Apply_1"), false); //$NON-NLS-1$
		createButton(parent, IDialogConstants.HELP_ID, IDialogConstants.HELP_LABEL, false);
	}

}
