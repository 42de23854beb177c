/*
 * Combines an editor widget built by WidgetFactory with an alternate plain text field, a revert
 * button and a "..." chooser button, all in one composite. Pressing "..." opens a chooser dialog
 * whose tree createChooserData fills with references. The picked value is merged into the current
 * text at the last remembered selection and written back through setData. When the editor supports
 * toggling and a value starts with "${", the alternate field replaces the editor until revert is
 * pressed. Focus, key and mouse listeners keep the remembered selection current and raise changed
 * events. initializeWidget must run first, because the other methods dereference the controls it
 * creates.
 */
package com.valvatia.designer.builders.widgets;

import com.valvatia.designer.builders.ProfileableEntityProxy;
import com.valvatia.designer.builders.widgets.composites.VisibleChildrenComposite;
import com.valvatia.designer.builders.widgets.dialogs.AbstractTreeActionHandler;
import com.valvatia.designer.builders.widgets.dialogs.ChooserDialog;
import com.valvatia.designer.builders.widgets.dialogs.IChooserDialog;
import com.valvatia.designer.builders.widgets.dialogs.ReferenceTreeActionHandler;
import com.valvatia.designer.builders.widgets.dialogs.TabbedChooserDialog;
import com.valvatia.designer.builders.widgets.factory.ReferenceWidgetHelper;
import com.valvatia.designer.builders.widgets.factory.WebAppWidgetHelper;
import com.valvatia.designer.eclipse.ImageUtil;
import com.valvatia.generation.ProfileableEntity;
import com.valvatia.util.IXml;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

/**
 * A reference is an extended type of text field which
 * user can select from a list of references instead
 * of entering by hand.
 * The extended features are
 * output can be an indirect reference toggle button
 * a dialog pops up when the user presses ... button
 */
public class ReferenceWidget extends AbstractBuilderWidget implements IChooserWidget,
		SelectionListener, MouseListener, BuilderWidgetChangedListener,
		FocusListener, KeyListener, ICompositeWidget, DisposeListener {

	public static final String INPUTS_PREFIX = "Inputs";

	public static final String VARIABLES_PREFIX = "Variables";

	/**
	 * Used to build the Java expression placeholder reference that widgetSelected compares the
	 * dialog result against.
	 */
	public static final String JAVA_PREFIX = "Java";

	/**
	 * References starting with this prefix have their path passed through
	 * TreeHelper.formatReferencePath in formatReturnString.
	 */
	public static final String METHODS_PREFIX = "MethodCall";

	private static final String TITLE = Messages.getString("ReferenceWidget.Choose_Reference_1"); 

	/**
	 * Factory id of the plain text widget, used as the default editor and always as the alternate
	 * field.
	 */
	private static final String TEXT_WIDGET_ID =
		"com.valvatia.widget.TextField";

	private static final String REVERT_IMAGE = "revert_icon.gif";
	
	private static final Boolean VISIBLE = new Boolean(true);

	private static final Boolean NOT_VISIBLE = new Boolean(false);
	

	/**
	 * Built from the "editor" argument; replaced by an ErrorWidget when it does not implement
	 * IIndirectable.
	 */
	private IBuilderWidget subWidget;

	private Button button;

	private Composite composite;

	private BuilderWidgetContext context;

	/**
	 * Arguments handed to both the sub widget and the alternate field; stays null when no editor
	 * child elements and no "editable" argument exist.
	 */
	private HashMap args;

	private String editor;

	protected boolean modified = false;

	protected Object data;

	private String errorMessage;

	/**
	 * Value captured on focus gain; focusLost compares against it to decide whether to raise a
	 * changed event.
	 */
	private String originalData;

	/**
	 * Flags choosing which reference categories the chooser tree loads; each becomes false when
	 * its argument has any value other than "true", ignoring case.
	 */
	private boolean variables = true;
	private boolean inputs = true;
	private boolean methods = true;
	private boolean java = true;
	private boolean dataServices = true;

	/**
	 * When false, formatReturnString returns the reference without the "${...}" wrapper.
	 */
	private boolean curlyBrace = true;

	private String environmentArgs = null;

	private String customChoices = null;

	/**
	 * True only when the "defaultTab" argument equals "reference"; passed as the third
	 * TabbedChooserDialog argument.
	 */
	private boolean referenceDefaultTab = true;

	private Text altTextInput;

	private IBuilderWidget altTextWidget;

	private Button revertButton;



	/**
	 * True only when the sub widget is IIndirectable and its toggleEditor() says so; only then can
	 * a "${" value switch to the alternate field.
	 */
	private boolean toggleEditor;

	/**
	 * When false, formatReturnString drops everything up to and including the first "/" of the
	 * picked path.
	 */
	private boolean returnCategories = true;

	private String title = TITLE;
	/**
	 * ALL means no specific range and is compared by identity in generateReturnString, so only
	 * this instance counts; ZERO_POINT is returned when the visible control is neither Text nor
	 * Combo.
	 */
	private static final Point ALL = new Point(SWT.DEFAULT,SWT.DEFAULT);
	private static final Point ZERO_POINT = new Point(0,0);

	/**
	 * Last known selection range of the visible text control
	 */
	private Point selection = ALL;

	/**
	 * Set at the end of initializeWidget; decides whether editor child elements become args or go
	 * straight to the existing sub widget.
	 */
	private boolean initialized = false;

	/**
	 * This widget is instantiated in two ways.  When the full widget is
	 * created from the description, it instantiates the subwidget.  When it is
	 * a subwidget of another widget, it gets instantiated when the editor is instantiated by
	 * the widget factory
	 */
	public void initializeWidget(BuilderWidgetContext context) {
		super.initializeWidget(context);
		this.context = context;

		composite = new VisibleChildrenComposite(context.getParent(), SWT.NONE);
		composite.setBackground(context.getParent().getBackground());
		GridData cData = null;
		// A numeric "width" argument fixes the width hint; a missing or unparsable width makes the
		// composite fill horizontally.
		if(getArgumentFromContext("width") != null) {
			try{
				cData = new GridData();
				cData.widthHint = Integer.parseInt((String)getArgumentFromContext("width"));
			}catch (NumberFormatException ne){
				cData = new GridData(GridData.FILL_HORIZONTAL);
			}
		}else{
			cData = new GridData(GridData.FILL_HORIZONTAL);
		}
		composite.setLayoutData(cData);
		GridLayout gLayout = new GridLayout(3, false);
		gLayout.marginHeight = 0;
		gLayout.marginWidth = 0;
		composite.setLayout(gLayout);
		// Passing the editor element through setArgument before initialized is set fills editor
		// and args ahead of building the sub widget.
		Object ed = null;
		Map map = context.getArguments();
		if (map != null) {
			ed = map.get("editor");
		}
		if (ed != null)
			setArgument("editor", (IXml) ed);
		// Without an editor class the plain text widget is used, with only the "editable" argument
		// forwarded.
		if (editor == null || editor.equals("")) {
			editor = TEXT_WIDGET_ID;
			String editable = (String) getArgumentFromContext("editable");
			if (editable != null) {
				args = new HashMap();
				args.put("editable", editable);
			}

		}
		
		// The sub widget and the alternate field are both built on this one proxy of the entity.
		ProfileableEntity profileableEntity = context.getProfileableEntity();
		ProfileableEntityProxy entityProxy = new ProfileableEntityProxy(profileableEntity,
				true);
		BuilderWidgetContext ctx =
			new BuilderWidgetContext(
				composite,
				editor,
				entityProxy,
				context.getModelContext(),
				args);
		subWidget = WidgetFactory.getWidget(ctx);


		
		// if the data starts with ${ and the editor toggles, show the alternate text field by default
		boolean showAlt = false;
		// Example: a toggling editor whose stored value is "${Variables/x}" starts with the editor
		// hidden and the alternate field shown.
		toggleEditor = (subWidget instanceof IIndirectable) && ((IIndirectable)subWidget).toggleEditor();
		if (toggleEditor && profileableEntity != null){
			Object data = profileableEntity.getObject();
			if (data != null && ((String)data).startsWith("${")){
				showAlt = true;
			}
		}
		
		// Changes from the sub widget reach this widget's listeners through builderWidgetChanged.
		subWidget.addBuilderWidgetChangedListener(this);
		
		// The focus listener drives change detection; mouse and key listeners record the selection
		// for later insertion.
		Control control = subWidget.getControl();
		if (control.getLayoutData() == null)
			control.setLayoutData(new GridData(GridData.FILL_BOTH));
		control.setVisible(!showAlt);
		control.addFocusListener(this);
		control.addMouseListener(this);
		control.addKeyListener(this);

			// The alternate field is built even when toggling is unsupported, because getData,
			// setData and getVisibleControl dereference altTextInput.
			BuilderWidgetContext altCtx =
			new BuilderWidgetContext(
				composite,
				TEXT_WIDGET_ID,
				entityProxy,
				context.getModelContext(),
				args);

			altTextWidget = WidgetFactory.getWidget(altCtx);
			altTextWidget.addBuilderWidgetChangedListener(this);
			altTextInput = (Text)altTextWidget.getControl() ;
			altTextInput.setLayoutData(new GridData(
						GridData.FILL_HORIZONTAL));
			altTextInput.setVisible(showAlt);
			altTextInput.addMouseListener(this) ;
			altTextInput.addKeyListener(this) ;
			initControl();


		
		// A non-indirectable editor is swapped for an ErrorWidget and the method returns before
		// the revert and chooser buttons are created and before initialized is set.
		if (!(subWidget instanceof IIndirectable)) {
			GridData gData = new GridData(GridData.FILL_HORIZONTAL);
			errorMessage = Messages.getString("ReferenceWidget.Not_Indirectable"); 
			subWidget = new ErrorWidget(errorMessage);
			subWidget.initializeWidget(ctx);
			subWidget.getControl().setLayoutData(gData);
			return;
		}


		
		
			// The image is sized to one text line; setData(null) runs before toggle(false), so it
			// clears the still-visible alternate field to "" rather than the editor.
			this.revertButton = new Button(composite, SWT.PUSH);
			Image image = ImageUtil.getSizedImage(REVERT_IMAGE, new Point(altTextInput.getLineHeight(), altTextInput.getLineHeight())) ;
			image.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_GRAY)) ; 
			this.revertButton.setImage(image);
			this.revertButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					setData(null);
					toggle(false);
					throwBuilderChangedEvent();
				}
			}) ;

			this.revertButton.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING)) ;
			this.revertButton.setVisible(showAlt) ;
		

		// This widget is the button's selection listener, so pressing it runs widgetSelected.
		button = new Button(composite, SWT.PUSH);
		button.setText(Messages.getString("IChooserWidget.Ellipse_1")); 
		button.addSelectionListener(this);

		button.setLayoutData(
			new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		altTextInput.addFocusListener(this);
		// From here on, editor arguments are applied to the existing sub widget instead of
		// rebuilding args.
		this.initialized = true;
		composite.addDisposeListener(this);

	}
	/**
	 * Reads from whichever input is visible and turns null into "", so callers such as focusLost
	 * can call equals on the result.
	 */
	public Object getData() {
		Object data = null;
		if (this.altTextInput.getVisible()) {
			data = altTextInput.getText();
		} else {
			data = subWidget.getData();
		}
		if (data == null)
			data = "";
		return data;
	}

	/**
	 * Writes only to the visible input, so the hidden one keeps its old value; null is stored as
	 * "".
	 */
	public void setData(Object data) {
		if (data == null)
			data = "";
		if (this.altTextInput.getVisible()) {
			altTextInput.setText((String) data);
		} else {
			subWidget.setData(data);
		}
	}

	/**
	 * Returns the visible input rather than the whole composite; the composite is returned only
	 * when that lookup gives null.
	 */
	public Control getControl() {
		if (getVisibleControl() != null) {
			return getVisibleControl();
		}
		return composite;
	}

	/**
	 * Names match ignoring case, and every argument is also passed on to the superclass.
	 */
	public void setArgument(final String name, final String data) {
		if ("variables".equalsIgnoreCase(name)) {
			variables = "true".equalsIgnoreCase(data);
		} else if ("inputs".equalsIgnoreCase(name)) {
			inputs = "true".equalsIgnoreCase(data);
		} else if ("methods".equalsIgnoreCase(name)) {
			methods = "true".equalsIgnoreCase(data);
		} else if ("java".equalsIgnoreCase(name)) {
			java = "true".equalsIgnoreCase(data);
		} else if ("dataServices".equalsIgnoreCase(name)) {
			dataServices = "true".equalsIgnoreCase(data);
		} else if ("useCurlyBrace".equalsIgnoreCase(name)) {
			curlyBrace = "true".equalsIgnoreCase(data);
		} else if ("defaultTab".equalsIgnoreCase(name)) {

			// Any other value, such as "tabs", makes referenceDefaultTab false.
			referenceDefaultTab = "reference".equalsIgnoreCase(data);

		} else if ("args".equalsIgnoreCase(name)) {
			// The environment arguments
			environmentArgs = data;
		} else if ("customChoices".equalsIgnoreCase(name)) {
			customChoices = data;
		} else if ("title".equalsIgnoreCase(name)) {
			title = data;
		} else if ("returnCategories".equalsIgnoreCase(name)) { 
			// return the category of the selection or not
			returnCategories = data.equalsIgnoreCase(String.valueOf(Boolean.TRUE));
		}
		super.setArgument(name, data);
	}

	// The editor argument names the Java class of the sub widget in its
	// JavaClass attribute; its child elements become arguments for that widget.
	public void setArgument(String name, IXml data) {
		if (name.equalsIgnoreCase("editor")) {
			//save the java class
			IXml editorElem = data;

			editor = editorElem.getAttribute("JavaClass");
			// The class name is also routed through the String overload so the superclass records
			// it.
			setArgument("editor", editor);

			//save all sub elements as arguments for the wiget to be created

			List subArgList = editorElem.getChildren();
			// Example: before initialization, a child with name "rows" and text "3" gives args
			// {rows=3, contained=true}, plus "editable" when present; afterward, each child is set
			// directly on the sub widget and args is left unchanged.
			if ( !initialized) {
				HashMap map = new HashMap();
				for (int i = 0; i < subArgList.size(); i++) {
					IXml element = (IXml) subArgList.get(i);
					map.put(element.getAttribute("name"),  element.getText());
				}
				args = map;
				args.put("contained", "true");
				String editable = (String) getArgumentFromContext("editable");
				if (editable != null) {
					args.put("editable", editable);
				}
			} else {
				if (subWidget != null) {
					for (int i = 0; i < subArgList.size(); i++) {
						IXml element = (IXml) subArgList.get(i);
						subWidget.setArgument( element.getAttribute("name"),  element.getText()) ;
					}
				}

			}
		}
		super.setArgument(name, data);
	}


	/**
	 * Captures the remembered range and current text before the dialog opens, then merges the pick
	 * into that text, writes it, focuses the input, raises a changed event and selects the result.
	 */
	public void widgetSelected(SelectionEvent se) {
		//notice the selected text range
		Point initialPosition = getInitialSelectionRange();
		String initialText = getInitialText();
		IChooserDialog dialog = null;
		// A sub widget that is itself a chooser gets a tabbed dialog, with referenceDefaultTab
		// choosing the third argument.
		if (subWidget instanceof IChooserWidget) {
			if(referenceDefaultTab){
			dialog =
				new TabbedChooserDialog(
						this, (IChooserWidget) subWidget, true);
			}else{
				dialog =
					new TabbedChooserDialog(
							this, (IChooserWidget) subWidget, false);
			}
		} else {
			dialog = new ChooserDialog(this);
		}

		// A null result leaves the value untouched.
		String pickedData = dialog.open();

		if(pickedData == null){
			return;
		}
		if(toggleEditor && pickedData.startsWith("${")){
			initialText = null; //indirectables always use the entire string
			//we need to toggle
			toggle(true);
		}
		// Switching before this point makes setData write the result into the alternate field.
		String retStr = generateReturnString(initialText, pickedData,initialPosition);
		setData(retStr);
		//set focus to the data and throw a changed event
		getVisibleControl().setFocus();
		this.throwBuilderChangedEvent();

		// For the Java placeholder, 30 characters starting at the placeholder are selected; for
		// any other pick, the whole value is selected.
		if (pickedData.equals("${" + JAVA_PREFIX + "/<"+WebAppWidgetHelper.JAVA_EXPR_STRING+">}")) {
			//select the java expression placeholder
			int javaPos = ((String)getData()).indexOf(WebAppWidgetHelper.JAVA_EXPR_STRING);
			setVisibleControlSelection(new Point(javaPos,javaPos+30));
		} else {
			int pos = ((String)getData()).length();
			//select the entire string
			setVisibleControlSelection(new Point(0,pos));
		}
		// Remembered so a second chooser pick replaces the just-inserted text.
		selection = getVisibleControlSelection();
	}

	public void focusGained(FocusEvent event) {
		originalData = (String) getData();
	}

	/**
	 * A changed event is raised only when the visible text differs from the value captured on
	 * focus gain.
	 */
	public void focusLost(FocusEvent event) {
		// get Data and notify the dataChanged;
		if (!getData().equals(originalData)) {
			throwBuilderChangedEvent();

		}

		//restore the selection when focus moved to the chooser button, otherwise reset it
		if (button.isFocusControl()) {
			if (this.selection != null){
				setVisibleControlSelection(selection);
			}
		} else {
			// Resetting to ALL makes the next pick replace the whole value, since
			// generateReturnString returns the pick unchanged for ALL.
			this.selection = ALL;
		}

	}

	public void widgetDefaultSelected(SelectionEvent se) {
	}

	/**
	 * The handler gets the dialog, this widget, the environment arguments and the custom choices;
	 * the tree is filled with environment arguments, then custom choices, then the categories
	 * enabled by the flags, and the current value is marked.
	 */
	public Control createChooserData(Composite parent, IChooserDialog dialog) {
		Tree tree = new Tree(parent, SWT.BORDER);
		ReferenceTreeActionHandler treeHandler =
			new ReferenceTreeActionHandler(tree, dialog);
		treeHandler.addAllListeners();
        treeHandler.setDoMethodArgs(true);
        treeHandler.setWidget(this);
		treeHandler.setEnvironmentArgs(environmentArgs);
		treeHandler.setCustomChoices(customChoices);
		ReferenceWidgetHelper helper = new ReferenceWidgetHelper(context);
		ReferenceWidgetHelper.addEnvironmentArguments(tree, environmentArgs);

		ReferenceWidgetHelper.addCustomChoices(tree, customChoices) ;
		helper.getReferences(
			tree,
			variables,
			methods,
			inputs,
			java,
			this.dataServices);

		Object value = getData();
		if (value != null)
			TreeHelper.markSelection(tree, value.toString(), false);
		return tree;
	}

	public String formatReturnString(String data) {
		if(data == null){
			return null;
		}
		if (data.startsWith(METHODS_PREFIX)) {
			// strip the parameters
			data = TreeHelper.formatReferencePath(data);
		}
		// Example: with returnCategories false and curlyBrace true, "Variables/name" becomes
		// "${name}"; a path starting with "/" is kept whole because index must be above 0.
		if(!returnCategories){
			// If the category isn't included strip
			// everything up to and including the /
			int index = data.indexOf("/");
			if(index > 0)
				data = data.substring(index + 1);
		}
		if (!curlyBrace)
			return data;
		return "${" + data + "}";

	}

	public String getTitle() {
		return title;
	}

	/**
	 * Relays events from the sub widget and the alternate field unchanged to this widget's
	 * listeners.
	 */
	public void builderWidgetChanged(BuilderWidgetChangedEvent e) {
		super.notifyAllListeners(e);
	}

	public void setReadOnly(boolean flag) {
		super.setReadOnly(flag);
		// Disabling the composite also blocks input to its child controls; the sub widget is told
		// separately.
		composite.setEnabled(!flag);
		subWidget.setReadOnly(flag);
	}

	/**
	 * Shows exactly one of the editor and the alternate field, with the revert button following
	 * the alternate field; the parent is then packed and laid out so sizes follow the change.
	 */
	final void toggle(boolean showAltEditor) {
		subWidget.getControl().setVisible(!showAltEditor) ;

			this.revertButton.setVisible(showAltEditor);
			this.altTextInput.setVisible(showAltEditor);

		Control compositeParent = composite.getParent();
		compositeParent.pack(true) ;
		composite.getParent().layout(true);
	}
	private Point getInitialSelectionRange(){
		// Falls back to the live selection only when nothing is remembered; it starts as ALL.
		if (selection != null) {
			return selection;
		}
		return getVisibleControlSelection();
	}

	/**
	 * The visible editor gives its full text (Text or Combo, otherwise ""), while the alternate
	 * field gives only its selected text.
	 */
	private String getInitialText(){
		Control subControl = subWidget.getControl() ;
		if(subControl != null && subControl.isVisible()){
			if(subControl instanceof Text){
				return ((Text)subControl).getText();
			}else if( subControl instanceof Combo) {
				return ((Combo)subControl).getText();
			}
			return "";
		}
		if(altTextInput != null && altTextInput.isVisible()){
				return altTextInput.getSelectionText(); 
		}
		return "";
	}
	/**
	 *
	 * @param initial
	 * @param selected
	 * @param selection - will be null if no field had been selected prior
	 */
	private String generateReturnString(String initial, String selected, Point selection){
		// Example with initial "abc" and pick "X": range (3,3) appends to give "abcX", (1,1)
		// inserts to give "aXbc", and (1,2) replaces to give "aXc".
		if(initial == null || initial == "" || selection == null){
			// we did not have a range when chosen the selected string
			return selected;
		}else if(selection == ALL){
			return selected;
		}
		if(selection.x == selection.y){
			if(selection.x == initial.length()){
				// cursor at the end, append
				return initial +  selected;
			}else{
				// we had a selection but was empty
				// need to insert the selected into
				// the text where the cursor was
				StringBuffer buffer = new StringBuffer(initial);
				buffer.insert(selection.x,selected);
				return buffer.toString();
			}
		}
		if(initial.length() == selection.x - selection.y ){
			return selected;
		}
		String startString = initial.substring(0,selection.x);
		String endString = initial.substring(selection.y, initial.length());
		return startString + selected + endString;
	}
	/**
	 * Return whichever control is visible
	 */
	private Control getVisibleControl(){
		// When the editor is hidden, the alternate field is returned even if it is hidden too.
		if( subWidget.getControl().isVisible()){
			return subWidget.getControl() ;
		}
		return this.altTextInput;
	}

	/**
	 * Raises a CHANGED event with this widget as its source.
	 */
	final void throwBuilderChangedEvent(){
		BuilderWidgetChangedEvent widgetEvent = new BuilderWidgetChangedEvent(this,BuilderWidgetChangedEvent.CHANGED);
		super.notifyAllListeners(widgetEvent);
	}
	/**
	 * Location of the "..." button relative to the composite.
	 */
	public Point getButtonLocation() {
		return button.getLocation();
	}

	public void mouseDoubleClick(MouseEvent e) {
		// no action to double click

	}

	public void mouseDown(MouseEvent e) {
		// no action yet on mouse down

	}

	/**
	 * Records the selection after every click so a later pick is inserted at that point.
	 */
	public void mouseUp(MouseEvent e) {

		selection = getVisibleControlSelection();
	}

	/**
	 * get the selected text location as a Point, x is the start offset, y is the end offset
	 */
	private Point getVisibleControlSelection(){
		// For other control types, ZERO_POINT makes a pick insert at the start of the text.
		Control c = getVisibleControl() ;
		if( c instanceof Text){
			return ((Text)c).getSelection();
		} else if( c instanceof Combo){
			return ((Combo)c).getSelection();
		}
		return ZERO_POINT;
	}
	
	/**
	 * Does nothing for controls that are neither Text nor Combo.
	 */
	private void setVisibleControlSelection(Point point){
		Control c = getVisibleControl() ;
		if( c instanceof Text){
			((Text)c).setSelection(point);
		} else if( c instanceof Combo){
			((Combo)c).setSelection(point);
		}
	}

	public void keyPressed(KeyEvent e) {
		// no action yet on keyPress

	}

	/**
	 * Records the caret after every key so moving with the keyboard also sets the insertion point.
	 */
	public void keyReleased(KeyEvent e) {
		// get the new cursor position
		selection = getVisibleControlSelection();

	}

	/**
	 * Returns the whole composite, whereas getControl returns only the visible input.
	 */
	public Control getCompositeControl() {
		return composite;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.DisposeListener#widgetDisposed(org.eclipse.swt.events.DisposeEvent)
	 */
	public void widgetDisposed(DisposeEvent e) {
		data = null;

	}

}
