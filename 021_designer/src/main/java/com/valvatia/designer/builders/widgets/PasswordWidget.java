/*
 * Text field whose typed characters are shown as asterisks.
 */
package com.valvatia.designer.builders.widgets;

import org.eclipse.swt.widgets.Text;

/**
 * A simple password text field.
 */
public class PasswordWidget extends TextFieldWidget {
    /**
     * @see com.valvatia.designer.builders.widgets.TextFieldWidget#initializeWidget(BuilderWidgetContext)
     */
    public void initializeWidget(BuilderWidgetContext context) {
        super.initializeWidget(context);
        Text control = (Text) getControl();
        // The echo character masks input on screen, while getText still returns the real
        // characters.
        control.setEchoChar('*');
    }

    /**
     * @see com.valvatia.designer.builders.widgets.AbstractTextWidget#toggleEditor()
     */
    public boolean toggleEditor() {
        return true;
    }
}
