/*
 * A JFace cell editor that shows a fixed list of strings in a read-only CCombo. Its value is the
 * selected index as an Integer, not the item text. On default selection the combo takes the index,
 * validates it and then either stores it or sets a formatted error message, and it fires apply in
 * both cases. The base CellEditor constructor calls createControl, so the combo exists before the
 * constructor body runs.
 */
package com.valvatia.designer.dialogs.profileenable;

import java.text.MessageFormat;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ReadOnlyComboBoxCellEditor extends CellEditor
{

    String[] items;
    int selection;
    CCombo comboBox;
    private int style;

    public ReadOnlyComboBoxCellEditor(Composite parent, String[] items)
    {
        super(parent);
        Assert.isNotNull(items);
        this.items = items;
        // The value starts at index 0 before anything is set.
        selection = 0;
        // Must run after both super(parent) and the items assignment: createControl runs inside
        // the superclass constructor, while items is still null, so it cannot add the items
        // itself.
        populateComboBoxItems();
    }

    protected Control createControl(Composite parent)
    {

        comboBox =
            new CCombo(
                parent,
                SWT.READ_ONLY);

        comboBox.setFont(parent.getFont());
        Color bgColor = parent.getDisplay().getSystemColor(SWT.COLOR_WHITE);
        comboBox.setBackground(bgColor);

        comboBox.addKeyListener(new KeyAdapter()
            {
            public void keyPressed(KeyEvent e)
            {
                // Key presses, not releases, are handed to the base class key handling.
                ReadOnlyComboBoxCellEditor.super.keyReleaseOccured(e);
            }
        });

        comboBox.addSelectionListener(
            new SelectionAdapter()
            {
                public void widgetDefaultSelected(SelectionEvent event)
                {
                    selection = comboBox.getSelectionIndex();

                    Object newValue = doGetValue();
                    // On success the same index is written back through doSetValue, which
                    // reselects it in the combo.
                    boolean newValidState = ReadOnlyComboBoxCellEditor.super.isCorrect(newValue);
                    if (newValidState)
                    {
                        doSetValue(newValue);
                    } else
                    {
                        // try to insert the current value into the error message.
                        ReadOnlyComboBoxCellEditor.super.setErrorMessage(
                            MessageFormat.format(
                                getErrorMessage(),
                                new Object[] { items[selection] }));
                    }
                    ReadOnlyComboBoxCellEditor.super.fireApplyEditorValue();
                }
            });

        comboBox.addTraverseListener(
            new TraverseListener()
            {
                public void keyTraversed(TraverseEvent e)
                {
                    if (e.detail == SWT.TRAVERSE_ESCAPE || e.detail == SWT.TRAVERSE_RETURN)
                        e.doit = false;
                }
            });

        return comboBox;
    }

    protected Object doGetValue()
    {
        // The value is the index, not the text; choosing the third item yields 2.
        return new Integer(selection);
    }

    protected void doSetFocus()
    {
        comboBox.setFocus();
    }

    public LayoutData getLayoutData()
    {
        LayoutData layoutData = super.getLayoutData();
        // Keeps the cell at least 50 pixels wide.
        layoutData.minimumWidth = 50;
        return layoutData;
    }
    protected void doSetValue(Object value)
    {
        // Accepts only Integer values, and only after the combo has been created.
        Assert.isTrue(comboBox != null && (value instanceof Integer));
        selection = ((Integer) value).intValue();
        comboBox.select(selection);
    }

    private void populateComboBoxItems()
    {
        // setValueValid(true) marks the initial index 0 as a valid value once the items have been
        // added.
        if (comboBox != null && items != null)
        {
            for (int i = 0; i < items.length; i++)
            {
                comboBox.add(items[i], i);
            }
            setValueValid(true);
        }
    }
}
