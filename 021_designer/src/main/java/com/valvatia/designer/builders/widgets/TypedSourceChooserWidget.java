/*
 * Shows one chooser tree holding variable references, schema types, data service references and a
 * category of fixed choices, then preselects the widget's current value. The showSchemas and
 * showSpecialChoices arguments turn the schema part and the fixed-choice part off.
 * initializeWidget also sets "append" to false through setArgument.
 */
package com.valvatia.designer.builders.widgets;

import com.valvatia.builders.webapp.pageautomation.DataPageBuilder;
import com.valvatia.designer.builders.widgets.dialogs.IChooserDialog;
import com.valvatia.designer.builders.widgets.factory.SchemaChooserHelper;
import com.valvatia.designer.builders.widgets.factory.WebAppWidgetHelper;
import com.valvatia.util.StringUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class TypedSourceChooserWidget extends SchemaChooserWidget {

  private final static String TITLE = Messages.getString("TypedSourceChooserWidget.Choose_Variable_or_Schema_1"); //$NON-NLS-1$

  private BuilderWidgetContext context;
  private boolean showSpecialChoices = true;
  private boolean showSchemas = true;

  public void initializeWidget(BuilderWidgetContext context) {
    super.initializeWidget(context);
    setArgument("append", "false"); //$NON-NLS-1$ //$NON-NLS-2$
    this.context = context;
  }

  public Control createChooserData(Composite parent, IChooserDialog dialog) {
    Tree tree = new Tree(parent, SWT.BORDER);
    SchemaChooserWidget.SchemaSelectionListener listener = new SchemaChooserWidget.SchemaSelectionListener(this, tree, dialog);
    listener.addAllListeners();
    WebAppWidgetHelper helper = new WebAppWidgetHelper(getContext());
    helper.addVariableReferences(tree);
    if (showSchemas)
      new SchemaChooserHelper(context).addSchemaTypes(tree, true, true, true);
    helper.addDataServiceReferences(tree);

    if (showSpecialChoices) {
      TreeItem categoryItem = null;
      for (int i = 0; i < DataPageBuilder.Fields.FIXED_CHOICES.length; i++) {
        String path = DataPageBuilder.Fields.FIXED_CHOICES[i];
        String[] elements = StringUtil.tokenize(path, "/", false);
        // Only paths with at least two segments are used, and only their first two segments: the
        // first such entry's category becomes the one folder, each second segment becomes a leaf
        // under it, and createTreeItem merges repeated names.
        if (elements != null && elements.length >= 2) {
          if (categoryItem == null) {
            categoryItem = TreeHelper.createTreeItem(tree, elements[0], TreeHelper.FOLDER_IMG);
          }
          TreeHelper.createTreeItem(categoryItem, elements[1], TreeHelper.LEAF_NODE_IMG);
        }
      }
    }

    Object value = getData();
    // false keeps the top-level category in the match, so the stored value must start with it.
    if (value != null)
      TreeHelper.markSelection(tree, value.toString(), false);
    return tree;
  }

  public String getTitle() {
    return TITLE;
  }

  public void setArgument(String name, String value) {
    if ("showSpecialChoices".equalsIgnoreCase(name)) {
      // Only "true", in any case, turns the option on; any other value, null included, turns it
      // off.
      showSpecialChoices = String.valueOf(true).equalsIgnoreCase(value);
    } else if ("showSchemas".equalsIgnoreCase(name)) {
      showSchemas = String.valueOf(true).equalsIgnoreCase(value);
    }
    super.setArgument(name, value);
  }

}
