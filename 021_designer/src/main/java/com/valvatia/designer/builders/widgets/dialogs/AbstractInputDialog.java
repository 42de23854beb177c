/*
 * Base class for modal SWT input dialogs that return a string. The constructor creates the dialog
 * shell. open() calls the subclass's createDialogData, adds OK and Cancel buttons below that
 * content, shows the shell and runs the event loop until the shell is disposed, then returns
 * getReturnValue(). The OK button is enabled only while isValidInputState() is true. That check
 * runs again on mouse moves over the dialog's controls and on changes in the nested input helpers.
 * Three of those helpers build builder widgets through WidgetFactory, using argument maps that
 * include environmentArgs and customChoices, so these must be set before the helpers are
 * constructed.
 */
package com.valvatia.designer.builders.widgets.dialogs;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.builders.ProfileableEntityProxy;
import com.valvatia.designer.builders.widgets.BuilderWidgetChangedEvent;
import com.valvatia.designer.builders.widgets.BuilderWidgetChangedListener;
import com.valvatia.designer.builders.widgets.BuilderWidgetContext;
import com.valvatia.designer.builders.widgets.IBuilderWidget;
import com.valvatia.designer.builders.widgets.IChooserWidget;
import com.valvatia.designer.builders.widgets.WidgetFactory;
import com.valvatia.designer.builders.widgets.factory.WebAppWidgetHelper;
import com.valvatia.editor.EditorFactory;
import com.valvatia.util.IXml;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

public abstract class AbstractInputDialog {
	
	private static final String WEBAPP = "WebApp"; //$NON-NLS-1$
	/**
	 * Default widget ID for IndirectInput's sub-widget, used unless the "inputDialogSubwidget" XML
	 * supplies its own "ID" argument.
	 */
	public static final String INDIRECT_ID = "com.valvatia.editor.uitools.widgets.BReference"; //$NON-NLS-1$
	
	protected Shell shell;
	/**
	 * Cleared to null by dialogCancel; subclasses set and read it through the accessors.
	 */
	private String selectedValue;
	protected Tree tree;
	private Vector images;
	private WebAppWidgetHelper helper;

	protected IBuilderWidget widget;
	//Environment specific args and custom choices
	protected String environmentArgs="";
	/**
	 * The input helpers treat null or empty as unset: they only pass a non-empty value into the
	 * sub-widget arguments.
	 */
	protected String customChoices="";
	/**
	 * Closed together with this dialog's shell when OK is pressed.
	 */
	protected Shell parent;
	
	protected static final String DEFAULT_HELP_CONTEXT_ID="reference_chooser";  //$NON-NLS-1$
	
	/**
	 * getHelpContextID is called here, during the superclass constructor, so a subclass override
	 * runs before the subclass's own fields are initialised and must not depend on them.
	 */
	public AbstractInputDialog(Shell parent, String title, IBuilderWidget widget) {
		this.parent = parent;
		this.helper = new WebAppWidgetHelper();

		shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.PRIMARY_MODAL);
        shell.setText(title);
		shell.setLayout(new GridLayout(1, false));
		this.widget = widget;
		// context help for the input dialog
		DesignerContext.getInstance().setHelpIDForControl(shell, getHelpContextID());
	}
	
	protected String getHelpContextID() { return DEFAULT_HELP_CONTEXT_ID; }
	
	private Button okButton;
	private Button cancelButton;
	/**
	 * Runs after createDialogData, so in the shell's single-column grid the centred button row
	 * sits below the subclass content.
	 */
	private void createControlButtons() {
		Composite composite = new Composite(shell,SWT.NONE);
		composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		composite.setLayout(layout);
		okButton = new Button(composite,SWT.PUSH);
		okButton.setText(Messages.getString("AbstractInputDialog.OK_4")); //$NON-NLS-1$
		// OK runs dialogOK, then closes both this dialog and its parent shell.
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				dialogOK();
				shell.close();
				parent.close();
			}
		});
		cancelButton = new Button(composite, SWT.PUSH);
		cancelButton.setText(Messages.getString("AbstractInputDialog.Cancel_5")); //$NON-NLS-1$
		// Cancel clears selectedValue through dialogCancel and closes only this dialog.
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				dialogCancel();
				shell.close();
			}
		});
		// Makes Enter in the shell activate OK.
		shell.setDefaultButton(okButton);
	}
	
	/**
	 * Hook run just before OK closes the shells; it does nothing by default.
	 */
	protected void dialogOK() {
	}

	protected void dialogCancel() {
		setSelectedValue(null);
	}
	
	/**
	 * Subclasses add their controls to shell here; it runs first in open().
	 */
	protected abstract void createDialogData();

	/**
	 * Blocks the caller until the dialog closes, then returns getReturnValue(). Call it once per
	 * instance, because the shell is disposed on return.
	 */
	public String open() {
		createDialogData();
		createControlButtons();
		// Re-evaluates OK enablement whenever the pointer moves over any control in the dialog.
		MouseMoveListener detectMove = new MouseMoveListener() {
			public void mouseMove(MouseEvent ev) {
				setButtonVisibility();
			}
			
		};
		KeyListener detectKey = new KeyAdapter() {
			public void keyPressed(KeyEvent ev) {
			}
			
		};
		// Listeners are attached only to controls that exist at this point, so any control created
		// after open() starts gets none.
		addListeners(shell, detectMove, detectKey);
		shell.pack();
		shell.open();
		// Sets the initial OK state once the dialog is visible, before any user input.
		setButtonVisibility();
		Display display = shell.getDisplay();
		// Dispatches events until OK, Cancel, close() or the window frame disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		// The dialog's widgets are disposed by now, and SWT throws on access to disposed widgets,
		// so getReturnValue must use values stored earlier, such as selectedValue.
		return getReturnValue();
	}
	
	/**
	 * Depth-first walk that adds both listeners to every descendant control, recursing into nested
	 * composites.
	 */
	private void addListeners(Composite parent, MouseMoveListener detectMove, KeyListener detectKey) {
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; ++i) {
			children[i].addMouseMoveListener(detectMove);
			children[i].addKeyListener(detectKey);
			if (children[i] instanceof Composite)
				addListeners((Composite) children[i], detectMove, detectKey);
		}
	}
	
	public void setTitle(String title) {
		shell.setText(title);
	}
	
	public void setSelectedValue(String selectedValue) {
		this.selectedValue = selectedValue; 
	}

	public String getSelectedValue() {
		return selectedValue; 
	}

	public void close() {
		shell.close();
	}

	public abstract String getReturnValue();

	/**
	 * Default allows OK at all times; subclasses override it to disable OK for incomplete input.
	 */
	protected boolean isValidInputState() {
		return true;
	}
	
	public String getEnvironmentArgs() {
		return environmentArgs;
	}

	public String getCustomChoices() {
		return customChoices;
	}

	public void setEnvironmentArgs(String environmentArgs) {
		this.environmentArgs = environmentArgs;
	}

	public void setCustomChoices(String customChoices) {
		this.customChoices = customChoices;
	}
	
	/**
	 * Modify listeners can fire during createDialogData, before createControlButtons has created
	 * okButton, so null is skipped.
	 */
	private void setButtonVisibility() {
		if (okButton != null)
			okButton.setEnabled(isValidInputState());
	}
	
	/**
	 * Places the shell at the chooser button's display position, shifted left by offset and
	 * clamped at x = 0. Example: a button at display (300, 120) with offset 50 gives (250, 120);
	 * with offset 400 the x of -100 becomes 0. A widget that is not an IChooserWidget leaves the
	 * location unchanged.
	 */
	protected void setLocationRelativeToChooser(Shell shell, IBuilderWidget widget, int offset) {
		if (widget instanceof IChooserWidget) {
			IChooserWidget chooser = (IChooserWidget) widget;
			Point buttonLoc = chooser.getControl().toDisplay(chooser.getButtonLocation());
			Point loc = new Point(buttonLoc.x - offset, buttonLoc.y);
			if (loc.x < 0)
				loc.x = 0;
			shell.setLocation(loc);
		}
	}
	/*
	 * This is a version of the Composite with a size which is given when 
	 * it is initially created and only grows to fit the default size.
	 */
    public static class SizedComposite extends Composite {
    	
    	/**
    	 * Minimum size from the constructor; it only ever grows.
    	 */
    	private Point size;
    	
    	public SizedComposite(Composite parent, int flags, int width, int height) {
    		super(parent, flags);
    		size = new Point(width,height);
    	}
    	
    	public Point getCurrentSize() {
    		return size;
    	}
    	
    	/**
    	 * Raises each dimension of the stored size to the default size, then returns the stored
    	 * Point itself, so a caller that changes the result changes this composite's size.
    	 * Example: created as 200x100, a default of 250x80 gives 250x100; a later default of
    	 * 220x90 still gives 250x100.
    	 */
    	@Override
		public Point computeSize(int wHint, int hHint,
				boolean changed) {
    		Point defSize = super.computeSize(wHint, hHint, changed);
    		if (defSize.x > size.x)
    			size.x = defSize.x;
    		if (defSize.y > size.y)
    			size.y = defSize.y;
			return size;
		}
	}
	
    /**
     * A label followed by a single-line text field, added to the parent in that order; each edit
     * re-checks whether OK is enabled.
     */
    class TextInput {
    	
    	private Text text;
    	private Label label;
    	
    	public TextInput(Composite parent, String name) {
    		label = new Label(parent, SWT.NONE);
    		label.setText(name);
    		text = new Text(parent, SWT.NONE);
    		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    		text.addModifyListener(new ModifyListener() {
    			public void modifyText(ModifyEvent ev) {
    				setButtonVisibility();
    			}
    		});
    	}
    	
    	public void setVisible(boolean visible) {
    		text.setVisible(visible);
    		label.setVisible(visible);
    	}
    	
    	public Text getText() {
    		return text;
    	}
    	
    }    
	   	
    class ComboInput {
    	
    	private Combo combo;
    	private Label label;
    	private ModifyListener savedListener;
    	
    	/**
    	 * The combo is read-only unless isEditable, so non-editable combos accept only the given
    	 * items.
    	 */
    	public ComboInput(Composite parent, String name, String[] items, boolean isEditable) {
    		label = new Label(parent, SWT.NONE);
    		label.setText(name);
    		int style;
    		if (isEditable)
    			style = SWT.DROP_DOWN;
    		else
    			style = SWT.DROP_DOWN | SWT.READ_ONLY;
    		combo = new Combo(parent, style);
    		combo.setItems(items);
    		combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    		savedListener = new ModifyListener() {
    			public void modifyText(ModifyEvent ev) {
    				setButtonVisibility();
    			}
    		};
    		// The listener is kept in a field so suspendModifyLisener can remove and re-add the
    		// same instance.
    		combo.addModifyListener(savedListener);
    	}

    	public void setVisible(boolean visible) {
    		label.setVisible(visible);
    		combo.setVisible(visible);
    	}
    	
    	public Combo getCombo() {
    		return combo;
    	}

    	/**
    	 * Removing the saved listener lets callers change the combo's text without re-checking OK.
    	 * Pass false afterwards to restore it.
    	 */
    	public void suspendModifyLisener(boolean suspend) {
    		if (suspend)
    			combo.removeModifyListener(savedListener);
    		else 
    			combo.addModifyListener(savedListener);
    	}
    }
    
    
    class IndirectInput {
    	
    	private Composite composite;
    	private Label label;
    	private Text text;
    	private Point cSize;
    	private Point lSize;
    	private IBuilderWidget subWidget;
    	private Map sourceWidgetArgs;
    	
    	/**
    	 * A label, then a one-column composite holding a builder widget for a reference value,
    	 * whose control must be a Text. sourceWidgetArgs must be non-null, because it is read
    	 * directly.
    	 */
    	public IndirectInput(Composite parent, String name, String initialValue, Map sourceWidgetArgs) {
    		label = new Label(parent, SWT.NONE);
    		label.setText(name);
    		composite = new Composite(parent, SWT.NONE);
    		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    		composite.setLayout(new GridLayout(1, true));
    		
    		Map args = null;
    		this.sourceWidgetArgs = sourceWidgetArgs;
    		
    		// When the dialog has no environment arguments, this assigns the outer field from the
    		// source widget's "args" entry, so later inputs in the same dialog see that value too.
    		if ((environmentArgs == null) || (environmentArgs.length() == 0))
    			environmentArgs = (String) sourceWidgetArgs.get("args"); //$NON-NLS-1$
			if (environmentArgs != null && environmentArgs.length() > 0) {
				args = new HashMap();
				args.put("args", environmentArgs); //$NON-NLS-1$
			}
    		if (customChoices != null && customChoices.length() > 0) {
    			args = new HashMap();
    			args.put("customChoices", customChoices);
    		}
    		
    		ProfileableEntityProxy inputDef = new ProfileableEntityProxy();
    		inputDef.setObject(initialValue);
    		String widgetID = INDIRECT_ID;
     		// An IXml "inputDialogSubwidget" entry adds its parsed arguments and can replace the
     		// widget ID through its "ID" argument.
     		Object sw = sourceWidgetArgs.get("inputDialogSubwidget"); //$NON-NLS-1$
    		Map subargs = new HashMap();
    		if (sw != null && sw instanceof IXml) {
    			subargs = EditorFactory.getArguments((IXml) sw);
    			Object o = subargs.get("ID"); //$NON-NLS-1$
    			if (o != null)
    				widgetID = o.toString();   			
    		}
    		// putAll runs in order, so for a key present in both maps, sourceWidgetArgs overrides
    		// subargs. When neither environmentArgs nor customChoices was set, only subargs reach
    		// the widget.
    		if (args != null) {
    			args.putAll(subargs);
    			args.putAll(sourceWidgetArgs);
    		} else
    			args = subargs;
			BuilderWidgetContext newContext = new BuilderWidgetContext(composite, 
					widgetID, 
					inputDef,
					widget.getContext().getModelContext(), 
					args);
			subWidget = WidgetFactory.getWidget(newContext);  		
    		// OK is re-checked only while the model context's event processing is active.
    		subWidget.addBuilderWidgetChangedListener(new BuilderWidgetChangedListener() {
    			public void builderWidgetChanged(BuilderWidgetChangedEvent ev) {
    				if (widget.getContext().getModelContext().isEventProcessingActive())
    					setButtonVisibility();
    			}
    		});
    		// Throws ClassCastException if the created widget's control is not a Text.
    		text = (Text) subWidget.getControl();
    		Control ctl = text; 
    		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
    		ctl.setLayoutData(gridData);
    		// If the Text is wrapped in its own composite, the wrapper also gets fill layout data
    		// so the field stretches; only one level up is handled.
    		if (ctl.getParent() != composite) {
    			ctl = ctl.getParent();
    			gridData = new GridData(GridData.FILL_HORIZONTAL);
        		ctl.setLayoutData(gridData);
    		}
    		gridData = new GridData(GridData.FILL_HORIZONTAL);
    		composite.setLayoutData(gridData);
    	    cSize = composite.getSize();
    	    lSize = label.getSize();
    	}

    	public void setVisible(boolean visible) {
    		composite.setVisible(visible);
    		label.setVisible(visible);
    	}
    	
    	public Text getControl() {
    		return text;
    	}
    	
    	public IBuilderWidget getWidget() {
    		return subWidget;
    	}
    	
    	public void setValue(String value) {
    		subWidget.setData(value);
    	}
    	
    	/**
    	 * Returns "" rather than null when the sub-widget has no data.
    	 */
    	public String getValue() {
    		Object value = subWidget.getData();
    		return (value != null) ? value.toString() : ""; //$NON-NLS-1$
    	}
    }

    /**
     * A label followed by an arbitrary builder widget created directly in parent, with no wrapping
     * composite.
     */
    class GenericWidgetInput {
    	
    	private Label label;
    	private Point cSize;
    	private Point lSize;
    	private IBuilderWidget inputWidget;
    	
    	public GenericWidgetInput(Composite parent, 
    			String name, 
    			String widgetID, 
    			Map args, 
    			String initialValue) {
    		label = new Label(parent, SWT.NONE);
    		label.setText(name);
	
    		ProfileableEntityProxy inputDef = new ProfileableEntityProxy();
    		inputDef.setObject(initialValue);

    		// A null map is replaced by a new one. A non-null map is the caller's own and is
    		// modified by the puts below.
    		if (args == null)
    			args = new HashMap();
     		// An IXml "variableWidget" entry adds its parsed arguments and can replace widgetID
     		// through its "ID" argument.
     		Object sw = args.get("variableWidget"); //$NON-NLS-1$
    		Map subargs = new HashMap();
    		if (sw != null && sw instanceof IXml) {
    			subargs = EditorFactory.getArguments((IXml) sw);
    			Object o = subargs.get("ID"); //$NON-NLS-1$
    			if (o != null)
    				widgetID = o.toString();   			
    		}
   	 		args.putAll(subargs);
    		
    		// These run after the subargs merge, so non-empty dialog values override "args" or
    		// "customChoices" that came from the XML.
    		if (environmentArgs != null && environmentArgs.length() > 0) {
    			args.put("args", environmentArgs);
    		}
    		if (customChoices != null && customChoices.length() > 0) {
    			args.put("customChoices", customChoices);
    		}
    		
			BuilderWidgetContext newContext = new BuilderWidgetContext(parent, 
					widgetID, 
					inputDef,
					widget.getContext().getModelContext(), 
					args);
			inputWidget = WidgetFactory.getWidget(newContext);  		
			
    		// OK is re-checked only while model event processing is active.
    		inputWidget.addBuilderWidgetChangedListener(new BuilderWidgetChangedListener() {
    			public void builderWidgetChanged(BuilderWidgetChangedEvent ev) {
    				if (widget.getContext().getModelContext().isEventProcessingActive())
    					setButtonVisibility();
    			}
    		});
			
    		Control ctl = inputWidget.getControl();
    		ctl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    	}

    	public void setVisible(boolean visible) {
    		getControl().setVisible(visible);
    		label.setVisible(visible);
    	}
    	
    	public IBuilderWidget getWidget() {
    		return inputWidget;
    	}
    	
    	public Control getControl() {
    		return inputWidget.getControl();
    	}
    	
    	public void setValue(String value) {
    		inputWidget.setData(value);
    	}
    	
    	/**
    	 * Returns "" rather than null when the widget has no data.
    	 */
    	public String getValue() {
    		Object value = inputWidget.getData();
    		return (value != null) ? value.toString() : ""; //$NON-NLS-1$
    	}
    }   
    
    /**
     * Like IndirectInput, but the widget ID and arguments come from the caller. The caller's args
     * map is modified in place and must be non-null whenever environmentArgs or customChoices is
     * non-empty.
     */
    class VariablePickerInput {
    	
    	private Composite composite;
    	private Label label;
    	private Text text;
    	private Point cSize;
    	private Point lSize;
    	private IBuilderWidget subWidget;
    	private Map sourceWidgetArgs;
    	
    	public VariablePickerInput(Composite parent, 
    			String name, 
    			String widgetID, 
    			Map args, 
    			String initialValue) {
    		label = new Label(parent, SWT.NONE);
    		label.setText(name);
    		composite = new Composite(parent, SWT.NONE);
    		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    		composite.setLayout(new GridLayout(1, true));
 		
    		ProfileableEntityProxy inputDef = new ProfileableEntityProxy();
    		inputDef.setObject(initialValue);
    		if (environmentArgs != null && environmentArgs.length() > 0) {
    			args.put("args", environmentArgs);
    		}
    		if (customChoices != null && customChoices.length() > 0) {
    			args.put("customChoices", customChoices);
    		}
			BuilderWidgetContext newContext = new BuilderWidgetContext(composite, 
					widgetID, 
					inputDef,
					widget.getContext().getModelContext(), 
					args);
			subWidget = WidgetFactory.getWidget(newContext);  		
    		subWidget.addBuilderWidgetChangedListener(new BuilderWidgetChangedListener() {
    			public void builderWidgetChanged(BuilderWidgetChangedEvent ev) {
    				if (widget.getContext().getModelContext().isEventProcessingActive())
    					setButtonVisibility();
    			}
    		});
    		// Throws ClassCastException if the created widget's control is not a Text.
    		text = (Text) subWidget.getControl();
    		Control ctl = text; 
    		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
    		ctl.setLayoutData(gridData);
    		// If the Text is wrapped in its own composite, that wrapper also gets fill layout
    		// data; only one level up is handled.
    		if (ctl.getParent() != composite) {
    			ctl = ctl.getParent();
    			gridData = new GridData(GridData.FILL_HORIZONTAL);
        		ctl.setLayoutData(gridData);
    		}
    		gridData = new GridData(GridData.FILL_HORIZONTAL);
    		composite.setLayoutData(gridData);
    	    cSize = composite.getSize();
    	    lSize = label.getSize();
    	}

    	public void setVisible(boolean visible) {
    		composite.setVisible(visible);
    		label.setVisible(visible);
    	}
    	
    	public Text getControl() {
    		return text;
    	}
    	
    	public IBuilderWidget getWidget() {
    		return subWidget;
    	}
    	
    	public void setValue(String value) {
    		subWidget.setData(value);
    	}
    	
    	/**
    	 * Returns "" rather than null when the sub-widget has no data.
    	 */
    	public String getValue() {
    		Object value = subWidget.getData();
    		return (value != null) ? value.toString() : ""; //$NON-NLS-1$
    	}
    }
}
