/*
 * Lets the user choose a variable type from a tree and returns its slash path with any "elements"
 * or "types" grouping segment left out. The editable argument is forced to false before the
 * superclass initializes. The listener takes only selections that name an actual type or element.
 */
package com.valvatia.designer.builders.widgets;

import com.valvatia.designer.builders.widgets.dialogs.AbstractTreeActionHandler;
import com.valvatia.designer.builders.widgets.dialogs.IChooserDialog;
import com.valvatia.designer.builders.widgets.factory.VariableTypeChooserHelper;
import com.valvatia.designer.builders.widgets.factory.WebAppWidgetHelper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class WebAppVariableTypeWidget extends AbstractChooserWidget {

  private String TITLE = Messages.getString("WebAppVariableTypeWidget.Choose_Variable_Type_1"); //$NON-NLS-1$
  private BuilderWidgetContext context;

  public void initializeWidget(BuilderWidgetContext context) {
    // Put in before super.initializeWidget so the value is already there while the superclass
    // initializes.
    context.getArguments().put("editable", "false");
    super.initializeWidget(context);
    this.context = context;
  }

  public Control createChooserData(Composite parent, IChooserDialog dialog) {
    Tree tree = new Tree(parent, SWT.NONE);
    VariableTypeChooserHelper helper = new VariableTypeChooserHelper(context);
    helper.addVariableTypes(tree);
    new WebAppVariableTypeWidgetListener(tree, dialog).addAllListeners();
    Object value = getData();
    if (value != null)
      TreeHelper.markSelection(tree, value.toString(), false);
    return tree;
  }

  public String getTitle() {
    return TITLE;
  }

  class WebAppVariableTypeWidgetListener extends AbstractTreeActionHandler {

    private WebAppWidgetHelper helper;
    private boolean allowDirSelection;

    WebAppVariableTypeWidgetListener(Tree tree, IChooserDialog dialog) {
      super(tree, dialog);
    }

    /**
     * Returns false to refuse a top-level item that has children, or a grouping item named
     * "elements" or "types". An empty selection returns true without setting a value.
     */
    public boolean handleSelection() {
      TreeItem[] selection = tree.getSelection();
      if (selection == null || selection.length == 0)
        return true;
      TreeItem item = selection[0];
      // A top-level item counts as a type only when it has no children.
      if (item.getParentItem() == null) {
        if (item.getItemCount() != 0)
          return false;
      } else {
        String itemText = item.getText();
        if ("elements".equals(itemText))
          return false;
        if ("types".equals(itemText))
          return false;
      }
      String path = getItemPathText(item);
      dialog.setSelectedValue(path);
      return true;
    }

    /**
     * Grouping items add no segment: a leaf "name" under "Order/elements" gives "Order/name", and
     * the "elements" item itself gives "Order".
     */
    public String getItemPathText(TreeItem item) {
      String pfx = "";
      TreeItem parent = item.getParentItem();
      if (parent != null) {
        pfx = getItemPathText(parent) + "/";
      }
      if (item.getText().equals("elements") || item.getText().equals("types")) {
        return pfx.substring(0,pfx.length()-1);
      }
      return pfx + item.getText();
    }

  }

}
