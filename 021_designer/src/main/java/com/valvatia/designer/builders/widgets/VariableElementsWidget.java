/*
 * Shows the elements of one variable, named by the variableName argument, as a tree and preselects
 * the current value. trimParentPath is passed to the tree builder, and allowLeafSelectOnly decides
 * whether items with children can be chosen. These arguments are read when createChooserData runs,
 * so they must be set before the dialog opens, except that allowLeafSelectOnly is also passed to a
 * handler that already exists.
 */
package com.valvatia.designer.builders.widgets;

import com.valvatia.designer.builders.widgets.dialogs.AbstractTreeActionHandler;
import com.valvatia.designer.builders.widgets.dialogs.IChooserDialog;
import com.valvatia.designer.builders.widgets.factory.WebAppWidgetHelper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;

public class VariableElementsWidget extends AbstractChooserWidget {

  private final static String TITLE = Messages.getString("VariableElementsWidget.Choose_SubElement_1"); //$NON-NLS-1$

  private BuilderWidgetContext context;
  private String _vname;
  private boolean _trimParentPath;
  /**
   * Defaults to true, so items with children cannot be chosen unless the argument says otherwise.
   */
  private boolean _allowLeafSelectOnly = true;

  private VariableElementsChooserActionHandler actionHandler;

  public void initializeWidget(BuilderWidgetContext context) {
    super.initializeWidget(context);
    this.context = context;
  }

  public Control createChooserData(Composite parent, IChooserDialog dialog) {
    Tree tree = new Tree(parent, SWT.NONE);
    actionHandler = new VariableElementsChooserActionHandler(tree, dialog, !_allowLeafSelectOnly);
    actionHandler.addAllListeners();
    WebAppWidgetHelper helper = new WebAppWidgetHelper(context);
    helper.addVariableElementsToTree(tree, _vname, _trimParentPath);
    Object value = getData();
    if (value != null)
      TreeHelper.markSelection(tree, value.toString(), false);
    return tree;
  }

  public void setArgument(String name, String value) {
    if ("variableName".equalsIgnoreCase(name)) {
      _vname = value;
    } else if ("trimParentPath".equalsIgnoreCase(name)) {
      _trimParentPath = "true".equalsIgnoreCase(value);
    } else if ("allowLeafSelectOnly".equalsIgnoreCase(name)) {
      _allowLeafSelectOnly = "true".equalsIgnoreCase(value);
      // The handler exists only after createChooserData, so a later change is passed on to it here
      // as well.
      if (actionHandler != null) {
        actionHandler.setAllowDirSelection(!_allowLeafSelectOnly);
      }
    }
    super.setArgument(name, value);
  }

  public String getTitle() {
    return TITLE;
  }

  class VariableElementsChooserActionHandler extends AbstractTreeActionHandler {

    /**
     * Both constructors take the directory-selection flag from the widget's _allowLeafSelectOnly
     * field.
     */
    public VariableElementsChooserActionHandler(Tree tree, IChooserDialog dialog) {
      super(tree, dialog, !_allowLeafSelectOnly);
    }

    public VariableElementsChooserActionHandler(Tree tree, IChooserDialog dialog, boolean allowDirSelection) {
      super(tree, dialog, !_allowLeafSelectOnly);
    }

    protected boolean handleSelection() {
      if (setSelectedValueInChooser()) {
        return true;
      }
      return false;
    }

    /**
     * Overwrites the inherited allowDirSelection flag that was set at construction.
     */
    protected void setAllowDirSelection(boolean dirSelectionAllowed) {
      this.allowDirSelection = dirSelectionAllowed;
    }
  }
}
