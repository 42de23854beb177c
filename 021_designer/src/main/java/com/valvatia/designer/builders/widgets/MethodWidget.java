/*
 * Sets up a styled-text widget as a Java source editor. configureSourceViewer applies the Java
 * viewer configuration, takes the tab width from an optional context argument, and attaches a
 * newly created Java document.
 */
package com.valvatia.designer.builders.widgets;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.builders.widgets.methodeditor.BstJavaSourceViewerConfiguration;
import com.valvatia.designer.builders.widgets.methodeditor.JavaDocumentProvider;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.custom.StyledText;

public class MethodWidget extends AbstractStyledTextWidget {
	private int tabSize = 4;
	private boolean lineWrap = false;
	/**
	 * Constructor for MethodWidget.
	 */
	public MethodWidget() {
		super();
	}

	/**
	 * @see com.valvatia.designer.builders.widgets.AbstractStyledTextWidget#configureSourceViewer(SourceViewer)
	 */
	protected void configureSourceViewer(SourceViewer viewer) {
		BstJavaSourceViewerConfiguration config = new BstJavaSourceViewerConfiguration();
		// The "tab" argument must be a decimal string, and a non-numeric value throws
		// NumberFormatException. Without it, the text widget keeps a width of 4 and the
		// configuration keeps its own setting.
		Object tab = getArgumentFromContext("tab"); //$NON-NLS-1$
		if (tab != null) {
			tabSize = Integer.parseInt((String) tab);
			config.setTab(tabSize);
		}
		
		StyledText text = viewer.getTextWidget();
        text.setTabs(tabSize);

		viewer.configure(config);
		// A failure to create the document is reported to the designer context, and the viewer is
		// left without that document.
		try {
			viewer.setDocument(new JavaDocumentProvider().createDocument());
		} catch (CoreException ce) {
			DesignerContext.getInstance().handleException(AbstractStyledTextWidget.SET_DOCUMENT_ERROR_MESSAGE, ce);
		}
	}

}
