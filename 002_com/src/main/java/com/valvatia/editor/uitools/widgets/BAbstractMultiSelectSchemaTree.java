/*
 * Abstract text field with a chooser for picking several schema tree paths and showing them as
 * text. initialize looks up the WebApp for the context. If one is found, it fills the chooser from
 * the title and data supplied by the subclass and makes the field read-only. chooserSetValue
 * writes the selected paths into the field, joined by the subclass separator, then hides the
 * dialog, refocuses the field and fires an action event. The focus handlers record that the field
 * had focus and save its caret and selection.
 */
package com.valvatia.editor.uitools.widgets;

import com.valvatia.webapp.WebApp;

import java.awt.event.FocusEvent;
import java.util.List;

import javax.swing.tree.TreePath;

public abstract class BAbstractMultiSelectSchemaTree
extends BTextFieldMultiSelectChooser
{

    /**
     * Set to true on the first focus gain of the text field and never cleared here;
     * chooserClientHadFocus reports it.
     */
    private boolean bTextHadFocus = false;

    protected abstract String getSchemaTreeTitle();

    protected abstract List getSchemaTreeData();

    protected abstract String getResultSeparator();

    public BAbstractMultiSelectSchemaTree() {
        super(null, false, "Click to choose multiple schemas");
    }

    public BAbstractMultiSelectSchemaTree(String iconName,
                                          boolean buttonOnRight,
                                          String buttonToolTip) {
      super(iconName, buttonOnRight, buttonToolTip);
    }

    /**
     * The superclass is initialized first. With no WebApp the method returns early, leaving the
     * chooser without a title or data and the field's editable state unchanged.
     */
    protected void initialize() {
      super.initialize();

      wa = WidgetUtil.getWebApp(context);

      if ( wa == null ) return;

      chooser.setTitle(getSchemaTreeTitle());
      chooser.initialize(getSchemaTreeData().toArray());
      textField.setEditable(false);
    }


    /* ------------------------------------------------------*
     * focusGained
     *
     * Convenience method intended to assign `bTextHadFocus' variable to ensure
     * that the chooser dialog text will initialize to the visible text value.
     */
    public void focusGained(FocusEvent fe) {
        // Only events from the text field set the flag and select its text; every event is then
        // passed on to the superclass.
        if ( fe.getComponent() == textField ) {
            bTextHadFocus = true;
            textField.selectAll();
        }
        super.focusGained(fe);
    }


    /* ----------------------------------------------------------------- */
    // Section for convenience methods accessing WebApp.
    /* ----------------------------------------------------------------- */
    protected WebApp wa = null;


    /**
     * Caret and selection saved by focusLost when the text field loses focus.
     */
    int caretPosition = 0;
    int selectionStart = 0;
    int selectionEnd = 0;

    /* ------------------------------------------------------*
     * focusLost
     *
     * Obtains position info before leaving the field so its possible to set them
     * later.
     */
    public void focusLost(FocusEvent fe) {
        if (fe.getComponent() == textField) {
            caretPosition = textField.getCaretPosition();
            selectionStart = textField.getSelectionStart();
            selectionEnd = textField.getSelectionEnd();
        }
        super.focusLost(fe);
    }

    /**
     * Every element must be a TreePath. Index 0 and index 2 of each path are dropped and the rest
     * are joined with "/", so [root, A, B, C] gives "A/C". With "," as separator, two such paths
     * give "A/C,X/Z".
     */
    public void updateTextField(Object[] paths) {
        StringBuffer sb = new StringBuffer();
        for (int x = 0; x < paths.length; x++) {
          if (sb.length() > 0) sb.append(getResultSeparator());

          Object[] nodes = ((TreePath)(paths[x])).getPath();
          for ( int i = 1; i < nodes.length; i++ ) {
            // skip the third path node
            if ( i == 2 ) continue;
            if ( i > 1 ) sb.append("/");
            sb.append(nodes[i].toString());
          }
        }

        // The whole text is selected and then replaced, so the new string overwrites the old
        // content, and an empty array clears it.
        textField.setSelectionStart(0);
        textField.setSelectionEnd(textField.getText().length());
        textField.replaceSelection(sb.toString());

    }

    /**
     * The text is updated before the dialog hides and before the event fires, so action listeners
     * read the new value.
     */
    public void chooserSetValue(Object[] value, boolean isLeaf) {
        updateTextField(value);
        // hide the dialog !!!
        chooser.getDialog().setVisible(false);
        textField.requestFocus();

        fireActionEvent();
    }

    public boolean chooserClientHadFocus() {
        return bTextHadFocus;
    }
}
