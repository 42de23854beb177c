/*
 * Sets up the source viewer for HTML editing. The optional "tab" argument is parsed as an integer
 * and applied to both the viewer configuration and the text widget, with a default of 4. A fresh
 * document from HtmlDocumentProvider is then installed, and a CoreException goes to the designer's
 * exception handler.
 */
package com.valvatia.designer.builders.widgets;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.builders.widgets.html.HtmlDocumentProvider;
import com.valvatia.designer.builders.widgets.html.HtmlSourceViewerConfiguration;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.custom.StyledText;

public class HtmlWidget extends AbstractStyledTextWidget
{
	private int tabSize = 4;
	
    protected void configureSourceViewer( SourceViewer viewer )
    {
        HtmlSourceViewerConfiguration config = new HtmlSourceViewerConfiguration();
        Object tab = getArgumentFromContext("tab"); //$NON-NLS-1$
        if (tab != null) {
           // A non-numeric value throws NumberFormatException, and a non-String value fails the
           // cast.
           tabSize = Integer.parseInt((String) tab);
           config.setTab(tabSize);
        }
        StyledText text = viewer.getTextWidget();
        // The width applies even without the argument, so the widget falls back to 4.
        text.setTabs(tabSize);
        viewer.configure( config);
        try
        {
            viewer.setDocument( new HtmlDocumentProvider().createDocument() );
        }
        catch( CoreException ce )
        {
            DesignerContext.getInstance().handleException(SET_DOCUMENT_ERROR_MESSAGE, ce);
        }
    }
}
