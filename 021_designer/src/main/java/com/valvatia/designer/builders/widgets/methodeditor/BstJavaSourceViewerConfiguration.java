/*
 * Sets up a JFace source viewer for editing Java code in three content types: ordinary code,
 * javadoc and multi-line comments. Code is coloured by JavaScanner and both comment types a flat
 * dark green. Code also gets Java-aware auto-indent with a settable width, content assist from
 * JavaCompletionProcessor and "//" as the prefix for commenting lines out. The viewer reads these
 * settings when it is configured, so setTab only affects indent strategies created after it is
 * called.
 */
package com.valvatia.designer.builders.widgets.methodeditor;

import org.eclipse.jface.text.DefaultAutoIndentStrategy;
import org.eclipse.jface.text.IAutoIndentStrategy;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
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

public class BstJavaSourceViewerConfiguration extends SourceViewerConfiguration {

  /**
   * Has no rules, so every character of a partition returns the default token and the whole
   * partition takes one colour.
   */
  static class SingleTokenScanner extends BufferedRuleBasedScanner {
    public SingleTokenScanner(TextAttribute attribute) {
      setDefaultReturnToken(new Token(attribute));
    }
  }
  /**
   * Indent width handed to BJavaAutoIndentStrategy; it is separate from getTabWidth, which always
   * returns 4.
   */
  int tab = 4;
  public void setTab(int tab) {
    this.tab = tab;
  }

  public IAutoIndentStrategy getAutoIndentStrategy(
      ISourceViewer sourceViewer,
      String contentType) {
    // Only the code partition gets the Java indent strategy; comment partitions use the default
    // strategy, which copies the previous line's indentation.
    return IDocument.DEFAULT_CONTENT_TYPE.equals(contentType)
      ? new BJavaAutoIndentStrategy(tab)
      : new DefaultAutoIndentStrategy();
  }

  /**
   * Damager and repairer entries for these types only take effect if the document's partitioner
   * produces partitions with these exact names.
   */
  public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
    return new String[] {
      IDocument.DEFAULT_CONTENT_TYPE,
      "__java_javadoc",
      "__java_multiline_comment" };
  }

  public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
    ContentAssistant assistant = new ContentAssistant();
    assistant.setContentAssistProcessor(
      new JavaCompletionProcessor(),
      IDocument.DEFAULT_CONTENT_TYPE);
    assistant.enableAutoActivation(true);
    // Proposals pop up 500 ms after an auto-activation character is typed.
    assistant.setAutoActivationDelay(500);
    assistant.setProposalPopupOrientation(IContentAssistant.PROPOSAL_OVERLAY);
    assistant.setContextInformationPopupOrientation(
      IContentAssistant.CONTEXT_INFO_ABOVE);
    assistant.setContextInformationPopupBackground(
      Display.getCurrent().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
    return assistant;
  }
  
  public String getDefaultPrefix(ISourceViewer sourceViewer, String contentType) {
    return IDocument.DEFAULT_CONTENT_TYPE.equals(contentType) ? "//" : null;
  }
  
  public String[] getIndentPrefixes(
    ISourceViewer sourceViewer,
    String contentType) {
    // Shifting text left strips either one tab or four spaces.
    return new String[] { "\t", "    "};
  }
  
  public IPresentationReconciler getPresentationReconciler(
      ISourceViewer sourceViewer) {
    PresentationReconciler reconciler = new PresentationReconciler();

    DefaultDamagerRepairer dr =
      new DefaultDamagerRepairer(JavaScanner.getJavaScanner());
    reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
    reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);

    // Each comment type gets its own DefaultDamagerRepairer, though both use the same colour.
    dr =
      new DefaultDamagerRepairer(
        new SingleTokenScanner(
          new TextAttribute(
            Display.getDefault().getSystemColor(SWT.COLOR_DARK_GREEN))));
    reconciler.setDamager(dr, "__java_javadoc");
    reconciler.setRepairer(dr, "__java_javadoc");

    dr =
      new DefaultDamagerRepairer(
        new SingleTokenScanner(
          new TextAttribute(
            Display.getDefault().getSystemColor(SWT.COLOR_DARK_GREEN))));
    reconciler.setDamager(dr, "__java_multiline_comment");
    reconciler.setRepairer(dr, "__java_multiline_comment");

    return reconciler;
  }

  public int getTabWidth(ISourceViewer sourceViewer) {
    return 4;
  }

}
