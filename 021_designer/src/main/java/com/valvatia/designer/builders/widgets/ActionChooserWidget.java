package com.valvatia.designer.builders.widgets;

import com.valvatia.designer.builders.widgets.dialogs.AbstractInputDialog;
import com.valvatia.designer.builders.widgets.dialogs.AssignmentActionDialog;
import com.valvatia.designer.builders.widgets.dialogs.CommentActionDialog;
import com.valvatia.designer.builders.widgets.dialogs.ConditionalActionDialog;
import com.valvatia.designer.builders.widgets.dialogs.IChooserDialog;
import com.valvatia.designer.builders.widgets.dialogs.MethodCallArgumentsDialog;
import com.valvatia.designer.builders.widgets.dialogs.ReferenceTreeActionHandler;
import com.valvatia.designer.builders.widgets.dialogs.ReturnActionDialog;
import com.valvatia.designer.builders.widgets.dialogs.SystemOutActionDialog;
import com.valvatia.designer.builders.widgets.dialogs.TreeActionHandler;
import com.valvatia.designer.builders.widgets.factory.ActionChooserHelper;
import com.valvatia.designer.builders.widgets.factory.ReferenceWidgetHelper;
import com.valvatia.designer.builders.widgets.factory.WebAppWidgetHelper;
import com.valvatia.webapp.WebApp;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Chooser that lists categorized actions in a tree, plus a "Special" folder of built-in actions,
 * or a reference tree instead when useIndirectReferencePicker is set.
 */
public class ActionChooserWidget extends AbstractChooserWidget implements IIndirectable {
	/** Message for title when the indirect reference picker is used */
	private static final String TITLE_REF_PICKER = Messages.getString("ActionChooserWidget.Select_Value_for_URL_1"); //$NON-NLS-1$
	/** Message for title (with methods w/ args) */
	private static final String TITLE_WITH_ARGS = Messages.getString("ActionChooserWidget.Select_Action_2"); //$NON-NLS-1$
	/** Message for title (without methods with args) */
	private static final String TITLE_WITHOUT_ARGS = Messages.getString("ActionChooserWidget.Selection_Action_without_Arguments_3"); //$NON-NLS-1$
	/** Title message for this object */
	private String title = TITLE_WITH_ARGS;

	private BuilderWidgetContext context;
	/**
	 * Indicates whether or not methods with arguments should be shown in the tree
	 */
	boolean showMethodsWithArgs = false;
	/**
	 * Indicates whether or not special (build-in) items should be shown in the tree
	 */
	boolean showSpecialActions = true;
	/**
	 * Indicates whether or not only beans should be shown
	 */
	boolean showOnlyBeans = false;
	/**
	 * Indicates whether or not categories starting with "Page" should be shown
	 */
	boolean showPages = true;
	/***
	 * Indicates whether or not a category called "DataServices" should be shown
	 */
	boolean showDataServices = false;
	/**
	 * Indicates whether or not text should be appended rather than replacing the previous contents
	 */
	boolean append = false;

	/**
	 * These texts are both the tree item labels and the prefixes of stored values such as
	 * "Return!x". handleItem reads SystemOut by index 3, so the order matters.
	 */
	private static String[] specialList = { "Return", "Assignment", "Comment", "SystemOut" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	/**
	 * Tree labels for the conditional actions. Their stored forms are "!IF", "!ELSE" and "!ENDIF".
	 */
	private static String[] condList = { "if", "else", "endif" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private IChooserDialog chooserDialog;
	/** createChooserData sets this to the current value */
	private String currentValue = null;
	/** a list of strings representing environment arguments configured by the user */
	protected String environmentArgs = null;
	/** a list of strings representing custom choices */
	protected String customChoices = null;

	/** set if we are configured to show pop up method argument dialog */
	private boolean useMethodArgumentsDialog;
	private boolean closeDialog = false;
	private boolean useIndirectReferencePicker = false;
	private boolean showAssignmentMode = true; // true if we want Assignment dialog to prompt for copy or assign to mode

	private String variableWidgetID = null;

	public void initializeWidget(BuilderWidgetContext context) {
		this.context = context;
		super.initializeWidget(context);
	}

	/**
	 * Boolean flags turn on only for a case-insensitive "true", so any other value, including
	 * null, turns them off. Every argument is still passed on to super.
	 */
	public void setArgument(String name, String data) {
		if ("showMethodsWithArguments".equalsIgnoreCase(name)) { //$NON-NLS-1$
			showMethodsWithArgs = "true".equalsIgnoreCase(data); //$NON-NLS-1$
			if (!showMethodsWithArgs)
				title = TITLE_WITHOUT_ARGS;
		}

		if ("useMethodArgumentsDialog".equalsIgnoreCase(name)) //$NON-NLS-1$
		{
			useMethodArgumentsDialog = "true".equalsIgnoreCase(data); //$NON-NLS-1$
		}

		if ("showAssignmentMode".equalsIgnoreCase(name)) //$NON-NLS-1$
		{
			showAssignmentMode = "true".equalsIgnoreCase(data); //$NON-NLS-1$
		}

		if ("variableWidgetID".equalsIgnoreCase(name)) //$NON-NLS-1$
		{
			variableWidgetID = data;
		}

		if ("showPages".equalsIgnoreCase(name)) //$NON-NLS-1$
			showPages = "true".equalsIgnoreCase(data); //$NON-NLS-1$

		if ("showDataServices".equalsIgnoreCase(name)) //$NON-NLS-1$
			showDataServices = "true".equalsIgnoreCase(data); //$NON-NLS-1$
		else if ("showSpecialActions".equalsIgnoreCase(name)) //$NON-NLS-1$
			showSpecialActions = "true".equalsIgnoreCase(data); //$NON-NLS-1$
		else if ("useIndirectReferencePicker".equalsIgnoreCase(name)) //$NON-NLS-1$
			useIndirectReferencePicker = "true".equalsIgnoreCase(data); //$NON-NLS-1$
		else if ("args".equalsIgnoreCase(name)) //$NON-NLS-1$
			environmentArgs = data;
		else if ("customChoices".equalsIgnoreCase(name)) //$NON-NLS-1$
			customChoices = data;
		else if ("showOnlyBeans".equalsIgnoreCase(name)) //$NON-NLS-1$
			showOnlyBeans = "true".equalsIgnoreCase(data); //$NON-NLS-1$
		super.setArgument(name, data);

	}

	protected Tree createTree(Composite parent, IChooserDialog dialog) {
		Tree tree = new Tree(parent, SWT.BORDER);
		tree.setLayoutData(new GridData(GridData.FILL_BOTH));
		TreeActionHandler treeHandler = new ItemSelectionListener(this, tree, dialog, getAllowNonLeafSelection());
		treeHandler.addAllListeners();
		return tree;
	}

	/**
	 * With the indirect picker on, this returns the reference tree and leaves chooserDialog and
	 * currentValue unchanged.
	 */
	public Control createChooserData(Composite parent, IChooserDialog dialog) {
		if (useIndirectReferencePicker)
			return createReferenceChooser(parent, dialog);
		chooserDialog = dialog;
		Object currentValueObject = getData();
		// Starts as "" rather than null, so the startsWith checks below work when there is no
		// data.
		currentValue = "";
		if (currentValueObject != null) {
			currentValue = currentValueObject.toString().trim();
			// Only the text before the first '(' is matched, e.g. "Page1.doIt(1,2)" becomes
			// "Page1.doIt". A '(' at index 0 is kept.
			int paren = currentValue.indexOf('(');
			if (paren > 0)
				currentValue = currentValue.substring(0, paren);
		}
		Tree tree = createTree(parent, dialog);

		ActionChooserHelper helper = new ActionChooserHelper(context, showOnlyBeans, showPages, showDataServices);
		helper.getCategorizedActions(tree, !showMethodsWithArgs);

		// The Special folder is added after this, and setSelection replaces the selection, so a
		// match there overrides this one.
		TreeHelper.markSelection(tree, currentValue, true);

		if (showSpecialActions) {
			TreeItem ti = new TreeItem(tree, SWT.NONE);
			ti.setText("Special"); //$NON-NLS-1$
			Image folderImg = TreeHelper.FOLDER_IMG;
			if (folderImg != null)
				ti.setImage(folderImg);

			TreeItem child = null;

			TreeItem condNode = new TreeItem(ti, SWT.NONE);
			condNode.setText("Conditional"); //$NON-NLS-1$
			if (folderImg != null)
				condNode.setImage(folderImg);
			// Add if/else/endif actions
			for (int i = 0; i < condList.length; i++) {
				String condType = condList[i];
				child = new TreeItem(condNode, SWT.NONE);
				child.setText(condType);
				child.setImage(TreeHelper.LEAF_NODE_IMG);

				// Each label is matched by the prefix of its stored form. "!ENDIF" does not start
				// with "!ELSE" or "!IF", so at most one of these matches.
				if (("if".equals(condType) && currentValue.startsWith("!IF")) //$NON-NLS-1$ //$NON-NLS-2$
						|| ("else".equals(condType) && currentValue.startsWith("!ELSE")) //$NON-NLS-1$ //$NON-NLS-2$
						|| ("endif".equals(condType) && currentValue.startsWith("!ENDIF"))) //$NON-NLS-1$ //$NON-NLS-2$
					tree.setSelection(new TreeItem[] { child });
			}

			// Add the special actions
			for (int i = specialList.length - 1; i >= 0; i--) {
				// specialList is walked from the end, so the folder shows SystemOut, Comment,
				// Assignment, Return below Conditional.
				child = new TreeItem(ti, SWT.NONE);
				child.setText(specialList[i]);
				child.setImage(TreeHelper.LEAF_NODE_IMG);
				// select if currentValue is a special command with parameter (e.g. Return!123)
				// or a comment starting with "//"
				if (currentValue.startsWith(specialList[i] + "!") || ((specialList[i].equals("Comment") && currentValue.startsWith("//")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				))
					tree.setSelection(new TreeItem[] { child });
			}
		}

		return tree;
	}

	/**
	 * creates a widget in which the user chooses bits of dynamic output to embed in static text.
	 */
	public Control createReferenceChooser(Composite parent, IChooserDialog dialog) {
		Tree tree = new Tree(parent, SWT.BORDER);
		ReferenceTreeActionHandler treeHandler = new ReferenceTreeActionHandler(tree, dialog);
		treeHandler.addAllListeners();
		treeHandler.setDoMethodArgs(true);
		treeHandler.setWidget(this);
		treeHandler.setEnvironmentArgs(environmentArgs);
		treeHandler.setCustomChoices(customChoices);
		ReferenceWidgetHelper helper = new ReferenceWidgetHelper(context);
		// Environment arguments and custom choices are added to the tree before the references.
		ReferenceWidgetHelper.addEnvironmentArguments(tree, environmentArgs);
		ReferenceWidgetHelper.addCustomChoices(tree, customChoices);
		helper.getReferences(tree, true, true, true, true, true);

		Object value = getData();
		if (value != null) {

			// The whole value is matched here, with no cut at '(' as in createChooserData.
			TreeHelper.markSelection(tree, value.toString(), false);

		}

		return tree;
	}

	/**
	 * Selects the leaf item whose text equals currentValue.
	 */
	private void setSelectedTreeItem(Tree tree, String currentValue) {
		// A null or empty value selects nothing.
		if (currentValue == null || currentValue.length() == 0) {
			return;
		}

		TreeItem[] items = tree.getItems();
		if (items == null || items.length == 0) {
			return;
		}

		for (int i = 0; i < items.length; i++) {
			setSelectedTreeItem(tree, items[i], currentValue);
		}
	}

	/**
	 * Recursively selects the leaf item below treeItem whose text equals currentValue.
	 */
	private void setSelectedTreeItem(Tree tree, TreeItem treeItem, String currentValue) {

		TreeItem[] items = treeItem.getItems();

		if (items == null || items.length == 0) {
			// Only leaves are compared. If several match, the last one visited stays selected,
			// because setSelection replaces the selection.
			if (currentValue.equals(treeItem.getText())) {
				tree.setSelection(new TreeItem[] { treeItem });
			}
			return;
		}

		for (int i = 0; i < items.length; i++) {
			setSelectedTreeItem(tree, items[i], currentValue);
		}
	}

	/**
	 * Worked out from the flags on every call. The indirect picker comes first, then methods with
	 * arguments.
	 */
	public String getTitle() {
		String title;
		if (useIndirectReferencePicker)
			title = TITLE_REF_PICKER;
		else if (showMethodsWithArgs)
			title = TITLE_WITH_ARGS;
		else
			title = TITLE_WITHOUT_ARGS;
		return title;
	}

	/**
	 * Null passes through. In indirect mode the value is wrapped, e.g. "Var/x" becomes "${Var/x}".
	 */
	public String formatReturnString(String data) {
		if (data == null) {
			return null;
		}

		if (useIndirectReferencePicker)
			return "${" + data + "}"; //$NON-NLS-1$ //$NON-NLS-2$

		return data;
	}

	/**
	 * Turns the selected tree item into the chooser's value, opening a sub-dialog for
	 * conditionals, special actions and methods that take arguments.
	 */
	class ItemSelectionListener extends TreeActionHandler {
		private IBuilderWidget widget;
		private WebApp webApp;

		ItemSelectionListener(IBuilderWidget widget, Tree tree, IChooserDialog dialog, boolean allowDirSelection) {
			super(tree, dialog, allowDirSelection);
			this.widget = widget;
			// The web app is looked up once, when the handler is built, and is used to get method
			// argument types.
			webApp = WebAppWidgetHelper.getWebApp(widget.getContext());
		}

		/**
		 * Only the first selected item counts. Nothing selected, a top-level item, or a folder
		 * when folders are not allowed returns false.
		 */
		protected boolean handleSelection() {
			// If nothing selected, return false and don't process selection
			TreeItem[] selection = tree.getSelection();
			if ((selection == null) || (selection.length == 0))
				return false;
			TreeItem item = selection[0];

			// top level category nodes are never selectable
			if (item.getParentItem() == null)
				return false;

			if (item.getItemCount() != 0 && allowDirSelection == false)
				return false;
			handleItem(item);
			return true;
		}

		private void handleItem(TreeItem item) {
			AbstractInputDialog sDialog = null;
			// The parent is never null here, because handleSelection passes only items that have a
			// parent.
			String itemText = item.getParentItem().getText();

			// Get category
			String category = ReferenceTreeActionHandler.getCategoryText(item);

			String path = TreeHelper.getItemPathText(item);

			String action = path;
			// Except under DataServices, the first path segment is dropped and the remaining
			// slashes become dots, e.g. "A/B/C" becomes "B.C".
			if (!category.equals("DataServices") && action.indexOf('/') > 0) { //$NON-NLS-1$

				action = action.substring(action.indexOf('/') + 1).replace('/', '.');
			}

			if (category.equals("Methods")) { //$NON-NLS-1$
				path = TreeHelper.formatReferencePath(path);
				String methodName;

				// strip the "Methods" category prefix if present
				if (path.startsWith("Methods/")) //$NON-NLS-1$
					methodName = path.substring("Methods/".length()); //$NON-NLS-1$
				else
					methodName = path;

				// get the total number of args so we can decide to show dialog or not
				String[] argumentTypes = MethodCallArgumentsDialog.getArgumentTypes(webApp, methodName);

				// The arguments dialog opens only when enabled by argument and the method takes at
				// least one argument. Otherwise the dotted action is set directly.
				if (useMethodArgumentsDialog && argumentTypes.length > 0) {
					// show method arguments dialog
					sDialog = new MethodCallArgumentsDialog(chooserDialog.getShell(), widget, methodName, argumentTypes);
				} else {
					// just set the action
					chooserDialog.setSelectedValue(action);
				}
			} else if (itemText.equals("Conditional")) { //$NON-NLS-1$
				if (((Item) item).getText().equalsIgnoreCase("if")) //$NON-NLS-1$
					sDialog = new ConditionalActionDialog(chooserDialog.getShell(), widget, (String) widget.getData());
				else if (((Item) item).getText().equalsIgnoreCase("else")) //$NON-NLS-1$
					chooserDialog.setSelectedValue("!ELSE"); //$NON-NLS-1$
				else if (((Item) item).getText().equalsIgnoreCase("endif")) //$NON-NLS-1$
					chooserDialog.setSelectedValue("!ENDIF"); //$NON-NLS-1$
			} else if (itemText.equals("Special")) { //$NON-NLS-1$ // selected Special action
				// Trimmed to a String, or left null, so the casts to String below hold.
				Object initialData = widget.getData();
				if (initialData != null) {
					initialData = initialData.toString().trim();
				}
				if (((Item) item).getText().equals("Return")) { //$NON-NLS-1$
					sDialog = new ReturnActionDialog(chooserDialog.getShell(), widget, (String) initialData);
				} else if (((Item) item).getText().equals("Assignment")) { //$NON-NLS-1$
					if (variableWidgetID != null)
						sDialog = new AssignmentActionDialog(chooserDialog.getShell(), widget, showAssignmentMode, variableWidgetID, (String) initialData);
					else
						sDialog = new AssignmentActionDialog(chooserDialog.getShell(), widget, showAssignmentMode, (String) initialData);
				} else if (((Item) item).getText().equals("Comment")) { //$NON-NLS-1$
					sDialog = new CommentActionDialog(chooserDialog.getShell(), widget, (String) initialData);
				} else if (((Item) item).getText().equals(specialList[3])) {
					// "SystemOut"...
					sDialog = new SystemOutActionDialog(chooserDialog.getShell(), widget, (String) initialData);
				}
			} else {
				chooserDialog.setSelectedValue(action);
			}

			// Sub-dialogs get the same environment arguments and custom choices. A null result
			// leaves the chooser value unchanged.
			if (sDialog != null) {
				sDialog.setEnvironmentArgs(environmentArgs);
				sDialog.setCustomChoices(customChoices);
				sDialog.open();
				if (sDialog.getSelectedValue() != null)
					chooserDialog.setSelectedValue(sDialog.getSelectedValue());
			}

		}
	}

}
