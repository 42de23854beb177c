package com.valvatia.editor.uitools.widgets.methodeditor;

import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.ViewFactory;

/**
 * Editor kit for "text/java": Java documents painted with the token styles.
 */
public class JavaEditorKit extends DefaultEditorKit
{
    private static final long serialVersionUID = 1L;

    private JavaContext preferences;

    /**
     * The styles the kit paints with; changing them changes the colors of the editor.
     */
    public JavaContext getStylePreferences()
    {
        if (preferences == null)
            preferences = new JavaContext();
        return preferences;
    }

    public String getContentType()
    {
        return "text/java";
    }

    public Document createDefaultDocument()
    {
        return new JavaDocument();
    }

    public ViewFactory getViewFactory()
    {
        return getStylePreferences();
    }
}
