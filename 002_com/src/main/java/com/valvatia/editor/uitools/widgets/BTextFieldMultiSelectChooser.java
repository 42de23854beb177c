/*
 * Text field chooser that uses a MultiSelectChooser, always placed on the east side, with one
 * text-field border drawn around the whole panel.
 */
package com.valvatia.editor.uitools.widgets;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.FocusListener;

import javax.swing.plaf.basic.BasicBorders;

public class BTextFieldMultiSelectChooser
    extends BTextFieldChooser
    implements Widget, FocusListener, IChooser
{

    public BTextFieldMultiSelectChooser() {
	super(null,false, "Click to choose multiple selections");
    }

    public BTextFieldMultiSelectChooser(String iconName, boolean buttonOnRight, String buttonToolTip) {
	super(iconName,buttonOnRight,buttonToolTip);
    }

    /**
     * Initialize
     */
    protected void initialize()
    {
	textField = new BTextField();
	textField.setContext(context);
	textField.addFocusListener(this);
	// The inner field's border is removed so that only the panel's border shows, around field and
	// button together.
	textField.setBorder(null);

	chooser = new MultiSelectChooser ();
	chooser.setClient(this);

	this.setLayout(new BorderLayout());
	this.add(textField, BorderLayout.CENTER);
	this.add(chooser, BorderLayout.EAST);
	this.setBorder (BasicBorders.getTextFieldBorder());

	this.setPreferredSize(new Dimension(300,25));
    }

}
