package com.valvatia.designer.builders;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.builders.widgets.BuilderWidgetChangedEvent;
import com.valvatia.designer.builders.widgets.BuilderWidgetChangedListener;
import com.valvatia.designer.builders.widgets.IBuilderWidget;
import com.valvatia.designer.builders.widgets.WidgetAdapter;
import com.valvatia.designer.eclipse.DesignerUIPlugin;
import com.valvatia.designer.model.ModelContext;
import com.valvatia.editor.AbstractError;
import com.valvatia.editor.Coordinator;
import com.valvatia.editor.uitools.IDesigner;
import com.valvatia.editor.uitools.coordinator.BuilderEditorCoordinatorContext;
import com.valvatia.editor.uitools.coordinator.BuilderEditorCoordinatorController;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.generation.GenContainer;
import com.valvatia.generation.ProfileableEntity;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Runs a builder's coordinator for one BuilderCallEditor. It creates the coordinator, passes on
 * input changes, re-initialization and apply, and reports coordinator errors through
 * DesignerContext. Every call into coordinator code sets this class's loader as the thread context
 * loader and restores the previous loader in a finally block.
 */
public class CoordinatorRunner implements BuilderWidgetChangedListener, BuilderCallEditorActionListener {

	private DesignerContext designer = DesignerContext.getInstance();

	/**
	 * The Coordinator class that the Designer is running. This Coordinator provides custom logic
	 * for the UI of the BuilderCallEditor the Designer is displaying.
	 */
	private Coordinator coordinator;

	private CoordinatorContext coordinatorContext;

	/**
	 * The fully-qualified name of the coordinator instance we are using (for error messages)
	 */
	private String coordinatorClassName; // will be null until 'coordinator' instance created

	private BuilderCallEditor builderCallEditor;
	private BuilderCallEditorContext context;

	/**
	 * Holds BuilderCallEditorRedrawListeners, which are notified in the order they were added.
	 */
	private Vector listeners = new Vector();
	
	/**
	 * Constructor
	 * @param cxt a BuilderCallEditorContext containing all of the inputs needed to get the BuilderCallEditor up and running
	 */
	public CoordinatorRunner(BuilderCallEditorContext cxt) {
		this(cxt, null);
	}

	/**
	* Constructor
	* @param cxt a BuilderCallEditorContext containing all of the inputs needed to get the BuilderCallEditor up and running
	* @param bce the BuilderCallEditor that will be notified by this CoordinatorRunner during coordinator events
	*/
	public CoordinatorRunner(BuilderCallEditorContext cxt, BuilderCallEditor bce) {
		this.context = cxt;
		this.builderCallEditor = bce;
		// The coordinator is created right away, so cxt must already hold the builder def, model
		// context and builder call.
		this.coordinator = initCoordinatorInstance();
	}

	/**
	 * Creates an instance of the user-specified Coordinator to be used by this Designer when
	 * editing Builder calls.
	 * @return the coordinator context that will control the Designer's editing of the Builder call,
	 *			or null if the Coordinator class could not be found
	 */
	private Coordinator initCoordinatorInstance() {
		// Returns null only when the coordinator class is not found. Otherwise it returns
		// coordinatorContext. Failures in setContext or in input initialization are reported, but
		// the context is still returned.
		BuilderDef bdef = context.getBuilderDef();
		String coordClassName = bdef.getCoordinatorClassName();
		Coordinator ret = null;

		coordinatorContext = 
			new CoordinatorContext(
				context.getModelContext(),
				context.getBuilderCall(),
				context.getDynamicInputList(),
				context.isNewBuilderCall(),
				context.getModelContext().getDesigner());

		// The loader in effect before is restored in the finally below, even when a step throws or
		// returns early.
		ClassLoader saveLoader = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
		try {
			try {
				if (coordinatorContext.createCoordinatorInstance()) {
					ret = coordinatorContext.getCoordinator();
				}
				// When no separate coordinator instance is made, the context itself serves as the
				// coordinator.
				if (ret == null) {
					ret = coordinatorContext;
				}
			} catch (ClassNotFoundException cnfe) {
				designer.handleException(Messages.getString("CoordinatorRunner.Could_not_instantiate") + coordClassName, null); //$NON-NLS-1$
				return null;
			}

			if (ret != null) {
				// Until this runs, coordinatorClassName is null and error messages fall back to
				// coordClassName.
				coordinatorClassName = ret.getClass().getName();
			}

			try {
				if (ret != null) {
					ret.setContext(coordinatorContext, context.getDynamicInputList());
				}
				// If setContext throws, setupSharedCoordinators is skipped, but input
				// initialization below still runs.
				coordinatorContext.setupSharedCoordinators();
			} catch (Throwable ex) {
				designer.handleException(Messages.getString("CoordinatorRunner.Error_setting_the_context") + coordClassName, ex); //$NON-NLS-1$
			}

			try {
				coordinatorContext.initializeInputs(context.isNewBuilderCall());
	
				checkForCoordinatorError();
			} catch (Throwable ex) {
				designer.handleException(Messages.getString("CoordinatorRunner.Error_initializing_inputs") + coordClassName, ex); //$NON-NLS-1$
			}
		} finally {
			Thread.currentThread().setContextClassLoader(saveLoader);
		}

		// Returns the context, not ret, so the coordinator field is either null or this
		// CoordinatorContext.
		return coordinatorContext;
	}
	
	/* (non-Javadoc)
	 * @see com.valvatia.designer.builders.widgets.BuilderWidgetChangedListener#builderWidgetChanged(com.valvatia.designer.builders.widgets.BuilderWidgetChangedEvent)
	 */
	public void builderWidgetChanged(BuilderWidgetChangedEvent e) {
		// Widget changes are ignored while the model context has event processing turned off.
		if (context.getModelContext().isEventProcessingActive()) {
		
			IBuilderWidget widget = e.widget;
			ProfileableEntity profileableEntity = widget.getContext().getProfileableEntity();
			
			// Only events of type 0 copy the widget value into the entity and run the coordinator.
			if (e.type == BuilderWidgetChangedEvent.CHANGED) {
				//take care of widget disable/enable when touching widgets
				if (profileableEntity instanceof DynamicBuilderInputDefinition) {
					com.valvatia.editor.uitools.widgets.Widget inputEditor = ((DynamicBuilderInputDefinition)profileableEntity).getInputEditor();
					if (inputEditor instanceof WidgetAdapter) {
						((WidgetAdapter)inputEditor).disableWidgetChanges();
					}
				}
				profileableEntity.setObject(widget.getData());
				if (profileableEntity instanceof DynamicBuilderInputDefinition) {
					com.valvatia.editor.uitools.widgets.Widget inputEditor = ((DynamicBuilderInputDefinition)profileableEntity).getInputEditor();
					if (inputEditor instanceof WidgetAdapter) {
						((WidgetAdapter)inputEditor).enableWidgetChanges();
					}
				}
			}
	
			if (coordinator != null && profileableEntity instanceof DynamicBuilderInputDefinition) {
				if (e.type == BuilderWidgetChangedEvent.CHANGED) {
					ClassLoader saveLoader = Thread.currentThread().getContextClassLoader();
					Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
	
					Cursor cursor = null;
					try {
						// Display.getCurrent returns null when not on an SWT UI thread, so the
						// wait cursor is set only on the UI thread.
						Display display = Display.getCurrent();
						if (display != null && builderCallEditor != null) {
						    cursor = new Cursor(Display.getCurrent(), SWT.CURSOR_WAIT);
						    builderCallEditor.setCursor(cursor);
						}
						
						boolean editorRedrawNeeded = coordinatorContext.processInputChange((DynamicBuilderInputDefinition)profileableEntity);
						if (editorRedrawNeeded) {
							// A redraw event is sent only when the coordinator reports that the
							// editor needs a full redraw.
							BuilderCallEditorRedrawEvent redrawEvent = new BuilderCallEditorRedrawEvent(1);
							notifyAllListeners(redrawEvent);						
						}
						checkForCoordinatorError();		
					} catch (Throwable ex) {
						designer.handleException(Messages.getString("CoordinatorRunner.Error_running_processInputChange") + coordinatorClassName, ex); //$NON-NLS-1$
						// The finally block still runs after this return, restoring the loader and
						// the cursor.
						return;
					} finally {
						Thread.currentThread().setContextClassLoader(saveLoader);
						// The cursor was created in this method, so it is disposed here,
						// after setCursor(null) restores the default cursor.
						if (cursor != null) {
							builderCallEditor.setCursor(null);
							cursor.dispose();
						}
					}
				}
			}
		}
	}

	/**
	 * Runs the coordinator's input-change logic after a profile value is applied. Unlike
	 * builderWidgetChanged, it ignores the event processing flag and sends no redraw event.
	 */
	public void profileValueApplied(ProfileableEntity pe) {
		if (coordinator != null && pe instanceof DynamicBuilderInputDefinition) {
			ClassLoader saveLoader = Thread.currentThread().getContextClassLoader();
			Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
			
			try {
				coordinatorContext.processInputChange((DynamicBuilderInputDefinition)pe);
				checkForCoordinatorError();		
			} catch (Throwable ex) {
				designer.handleException(Messages.getString("CoordinatorRunner.Error_running_processInputChange") + coordinatorClassName, ex); //$NON-NLS-1$
				return;
			} finally {
				Thread.currentThread().setContextClassLoader(saveLoader);
			}
		}
	}

	public void addBuilderCallEditorRedrawListener(BuilderCallEditorRedrawListener listener) {
		listeners.add(listener);
	}

	public void removeBuilderCallEditorRedrawListener(BuilderCallEditorRedrawListener listener) {
		listeners.remove(listener);
	}

	/**
	 * The Vector iterator fails fast with ConcurrentModificationException if a listener is added
	 * during notification.
	 */
	public void notifyAllListeners(BuilderCallEditorRedrawEvent e) {
		Iterator i = listeners.iterator();
		while(i.hasNext()) {
			BuilderCallEditorRedrawListener curListener = (BuilderCallEditorRedrawListener)i.next();
			curListener.redrawEditor(e);
		}
	}	
	/**
	 * Called when the Editor that contains the builderCall is OK'd by the user.
	 * @see com.valvatia.designer.builders.BuilderCallEditor#editorApplied
	 */
	public void editorApplied(BuilderCallEditorActionEvent event) {
		if (coordinator != null) {
			ClassLoader saveLoader = Thread.currentThread().getContextClassLoader();
			Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
			
			try {
				// terminate runs only when the user OKs the editor; editorClosed does nothing.
				coordinatorContext.terminate();
				checkForCoordinatorError();
			} catch (Throwable ex) {
				designer.handleException(Messages.getString("CoordinatorRunner.Error_running_terminate") + coordinatorClassName, ex); //$NON-NLS-1$
				return;
			} finally {
				Thread.currentThread().setContextClassLoader(saveLoader);
			}
		}
	}

	/**
	 * Called when the Editor that contains the builderCall is closed, usually
	 * after editorApplied is called.
	 * @see com.valvatia.designer.builders.BuilderCallEditor#editorClosed
	 */
	public void editorClosed(BuilderCallEditorActionEvent event) {
	}

	public void reinitializeData(ModelContext modelContextToReinit) {
		// Only the runner whose model context is this very instance (identity, not equals)
		// re-initializes. CoordinatorUpdateManager calls this on every registered runner.
		if (coordinator == null || context.getModelContext() == null || context.getModelContext() != modelContextToReinit) {
			return;
		}
		
		ClassLoader saveLoader = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());

		try {
			// false: re-initialization always treats the builder call as existing.
			coordinatorContext.initializeInputs(false);
		
			checkForCoordinatorError();
		} catch (Throwable e) {
			designer.handleException(Messages.getString("CoordinatorRunner.Error_initializing_inputs") + coordinatorClassName, e); //$NON-NLS-1$
			return;
		} finally {
			Thread.currentThread().setContextClassLoader(saveLoader);
		}
	}
	
	/**
	 * Reports errors from the shared controllers first and then this context's own error. Each
	 * reported error is cleared so that it is reported only once.
	 */
	private void checkForCoordinatorError() {
		ClassLoader saveLoader = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
		try {
			if (coordinatorContext != null) {
				coordinatorContext.checkForCoordinatorErrors(designer);
	
				com.valvatia.editor.Error error = ((BuilderEditorCoordinatorContext)this.coordinatorContext).getError();
				if (error != null && error.getErrorNum() != AbstractError.SUCCESS.intValue()) {
					Iterator i = error.getThrowables();
					Throwable errorTrace = null;
					// Only the first throwable is passed on as the trace. The summary leaves out
					// messages and throwables.
					if (i.hasNext()) {
						errorTrace = (Throwable)i.next();
					}
					designer.handleException(getSummary(error, false, false), errorTrace);
					error.clear();
				}
			}
		} finally {
			Thread.currentThread().setContextClassLoader(saveLoader);
		}
	}

	/**
	 * Returns a diagnostic string that provides basic information about the
	 * Error state held internally by this object.
	 * If includeMessages is true, any messages set into this Error will be
	 * included. If includeThrowables is true, the toString of each Throwable
	 * set into this Error will be included.
	 */
	private static String getSummary(com.valvatia.editor.Error error, boolean includeMessages, boolean includeThrowables) {
		// Builds the subsystem name, a label, the error number, a separator, the error text and a
		// newline, then optionally one line per message and per throwable.
		StringBuffer sb = new StringBuffer();
		if (error.getErrorNum() == AbstractError.SUCCESS.intValue()) {
			sb.append(Messages.getString("CoordinatorRunner.No_errors_were_detected._1")); //$NON-NLS-1$
		} else {
			sb.append(error.getSubsystemName());
			sb.append(Messages.getString("CoordinatorRunner._Error___2")); //$NON-NLS-1$
			sb.append(error.getErrorNum());
			sb.append(Messages.getString("CoordinatorRunner.___3")); //$NON-NLS-1$
			sb.append(error.getError());
			sb.append("\n"); //$NON-NLS-1$
			if (includeMessages) {
				for (Iterator i = error.getMessages(); i.hasNext();) {
					sb.append(i.next());
					sb.append("\n"); //$NON-NLS-1$
				}
			}
			if (includeThrowables) {
				for (Iterator i = error.getThrowables(); i.hasNext();) {
					sb.append(i.next());
					sb.append("\n"); //$NON-NLS-1$
				}
			}
		}

		return sb.toString();
	}

	public Coordinator getCoordinator() {
		return coordinator;
	}

	/**
	 * Shows coordinator messages in a JFace dialog and takes the gen container from the model
	 * context.
	 */
	static class CoordinatorContext extends BuilderEditorCoordinatorController {


		private ModelContext modelContext;


		public CoordinatorContext(
			ModelContext modelContext,
			BuilderCall builderCall, 
			List dynamicInputs, 
			boolean isNewBuilderCall, 
			IDesigner designer) {

			// extended to override messageBox()
			super(modelContext.getGenContainer(), builderCall, dynamicInputs, isNewBuilderCall, designer);
			this.modelContext = modelContext;
			
		}

		/* (non-Javadoc)
		 * @see com.valvatia.editor.uitools.coordinator.BuilderEditorCoordinatorController#messageBox(java.lang.String)
		 */
		public void messageBox(final String message) {
			
			final Shell parentShell = DesignerUIPlugin.getActiveWorkbenchShell();
								
			// asyncExec queues the dialog on the UI thread and returns at once, so messageBox
			// never waits for the dialog to close.
			parentShell.getDisplay().asyncExec(new Runnable() {
				public void run() {
					String dialogTitle = Messages.getString("CoordinatorRunner.Error_dialog_title");
					MessageDialog dlg = new MessageDialog(
						parentShell,
						dialogTitle,
						null,
						message,
						MessageDialog.INFORMATION,
						new String[] { Messages.getString("CoordinatorRunner.Error_dialog_OK_label") },
						0
					);
		
					dlg.open();
				}
			});
		}

		/* (non-Javadoc)
		 * @see com.valvatia.editor.uitools.coordinator.BuilderEditorCoordinatorController#getGenContainer()
		 */
		public GenContainer getGenContainer() {
			// The constructor dereferences modelContext before this field is set, so the field is
			// null only while the superclass constructor runs.
			if (this.modelContext == null) {
				return super.getGenContainer();
			} else {
				return this.modelContext.getGenContainer();
			}
		}
		
		/**
		 * Reports and clears the error of every shared coordinator controller that holds one.
		 */
		public void checkForCoordinatorErrors(DesignerContext designer) {
			// Nothing is reported while controllerMap is null.
			if (super.controllerMap != null) {
				for (Iterator i = super.controllerMap.values().iterator(); i.hasNext();) {
					BuilderEditorCoordinatorController controller = (BuilderEditorCoordinatorController) i.next();
					com.valvatia.editor.Error error = ((BuilderEditorCoordinatorContext)controller).getError();
					if (error != null && error.getErrorNum() != AbstractError.SUCCESS.intValue()) {
						Iterator j = error.getThrowables();
						Throwable errorTrace = null;
						if (j.hasNext()) {
							errorTrace = (Throwable)j.next();
						}
						designer.handleException(CoordinatorRunner.getSummary(error, false, false), errorTrace);
						error.clear();
					}
				}
			}
		}
		
		/**
		 * Processes an input change that the CoordinatorRunner detects. This is basically a wrapper around the
		 * BuilderEditorCoordinatorController.processInputChange() method. This subclass method is overridden
		 * because we want to call checkForCoordinatorErrors() after the call.
		 * @param changed the DynamicBuilderInputDefinition that has changed
		 * @return a boolean indicating whether a full editor redraw should occur after this call
		 */
		public boolean processInputChange(DynamicBuilderInputDefinition changed) {
			boolean isChanged = super.processInputChange(changed);
			// No designer is passed in, so errors go to the DesignerContext singleton.
			checkForCoordinatorErrors(DesignerContext.getInstance());
			return isChanged;
		}				
	}
}
