/*
 * Base for composite cell editors whose current value is read back as a string.
 */
package com.valvatia.designer.dialogs.profileenable;

import org.eclipse.swt.widgets.Composite;

public abstract class ProfileCellEditor extends Composite
{
    public ProfileCellEditor(Composite parent, int style)
    {
        super(parent,style);
    }
    public abstract String getValue();
}
