/*
 * Configures the HTML source viewer. It declares the content types that HtmlPartitionScanner
 * produces and gives each one a DefaultDamagerRepairer with its own scanner, so each partition is
 * recolored on its own. Comments get a single flat color.
 */
package com.valvatia.designer.builders.widgets.html;

import com.valvatia.designer.builders.widgets.methodeditor.JavaScanner;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.BufferedRuleBasedScanner;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

public class HtmlSourceViewerConfiguration extends SourceViewerConfiguration {

    /**
     * The scanner has no rules, so every character gets the default token. A whole comment
     * partition is therefore drawn in one color.
     */
    static class SingleTokenScanner extends BufferedRuleBasedScanner {
        public SingleTokenScanner(TextAttribute attribute) {
            setDefaultReturnToken(new Token(attribute));
        }
    }

    int tab = 4;

    public void setTab(int tab) {
        this.tab = tab;
    }
         
	
	/**
	 * This list matches the partitioner's types plus the default type. Every type listed here is
	 * given a damager and repairer below.
	 */
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
	    return new String[] {
			IDocument.DEFAULT_CONTENT_TYPE,
			HtmlPartitionScanner.TAG,
			HtmlPartitionScanner.COMMENT,
			HtmlPartitionScanner.JAVA,
			HtmlPartitionScanner.JAVASCRIPT
		};
	}


	public String getDefaultPrefix(ISourceViewer sourceViewer, String contentType) {
		// Only default content gets the "//" prefix. Every other partition type gets null.
		return (IDocument.DEFAULT_CONTENT_TYPE.equals(contentType) ? "//" : null);
	}

	public int getTabWidth(ISourceViewer sourceViewer) {
        return 4;
	}	  
  
    public String[] getIndentPrefixes(ISourceViewer sourceViewer, String contentType) {
        // These are the prefixes the viewer uses to shift lines: a tab or four spaces.
        return new String[] { "\t", "    " };
    }

	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		
		PresentationReconciler reconciler= new PresentationReconciler();

		// The HTML, Java, tag and JavaScript scanners are shared instances from static getters.
		// Every viewer configured by this method uses the same four.
		DefaultDamagerRepairer dr= new DefaultDamagerRepairer(HtmlScanner.getHtmlScanner());
		reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
		reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);

		dr= new DefaultDamagerRepairer(JavaScanner.getJavaScanner());
		reconciler.setDamager(dr, HtmlPartitionScanner.JAVA);
		reconciler.setRepairer(dr, HtmlPartitionScanner.JAVA);
		
		dr= new DefaultDamagerRepairer(TagScanner.getTagScanner());
		reconciler.setDamager(dr, HtmlPartitionScanner.TAG);
		reconciler.setRepairer(dr, HtmlPartitionScanner.TAG);

		dr= new DefaultDamagerRepairer(JavaScriptScanner.getJavaScanner());
		reconciler.setDamager(dr, HtmlPartitionScanner.JAVASCRIPT);
		reconciler.setRepairer(dr, HtmlPartitionScanner.JAVASCRIPT);

		// A new comment scanner is created on each call. It colors comments dark green.
		dr= new DefaultDamagerRepairer(new SingleTokenScanner(new TextAttribute(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GREEN))));
		reconciler.setDamager(dr, HtmlPartitionScanner.COMMENT);
		reconciler.setRepairer(dr, HtmlPartitionScanner.COMMENT);

		return reconciler;
	}
}
