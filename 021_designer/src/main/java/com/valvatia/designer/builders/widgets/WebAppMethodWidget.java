/*
 * Lists the web application's methods in a tree chooser, preselects the stored value and turns a
 * chosen tree path into dotted method form.
 */
package com.valvatia.designer.builders.widgets;

import com.valvatia.designer.builders.widgets.dialogs.IChooserDialog;
import com.valvatia.designer.builders.widgets.factory.WebAppWidgetHelper;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;

public class WebAppMethodWidget extends AbstractChooserWidget implements IIndirectable {

  private final static String TITLE = Messages.getString("WebAppMethodWidget.Choose_Method_1"); //$NON-NLS-1$

  private BuilderWidgetContext context;

  public void initializeWidget(BuilderWidgetContext context) {
    super.initializeWidget(context);
    this.context = context;
  }

  public Control createChooserData(Composite parent, IChooserDialog dialog) {
    Tree tree = createTree(parent, dialog);
    WebAppWidgetHelper helper = new WebAppWidgetHelper(context);
    helper.addMethodsToTree(tree, false);
    Object value = getData();
    // true puts a wildcard first segment in front, so a stored value such as "page.doIt" can match
    // below any top-level item, and the dotted segment is split into "page" and "doIt" on the
    // retry.
    if (value != null)
      TreeHelper.markSelection(tree, value.toString(), true);
    return tree;
  }

  public String getTitle() {
    return TITLE;
  }

  // strips the "Methods/" prefix from the method path and turns the remaining slashes into dots
  public String formatReturnString(String data) {
    if (data != null && data.startsWith("Methods/")) {
      // 8 is the length of "Methods/": "Methods/page/doIt" becomes "page.doIt".
      data = data.substring(8,data.length());
      data = data.replace('/', '.');
    }
    return data;
  }
}
