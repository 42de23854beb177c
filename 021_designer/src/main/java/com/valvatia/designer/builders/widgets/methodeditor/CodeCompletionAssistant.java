/*
 * Content assist processor that gives the same result wherever it is invoked: one proposal that
 * inserts "hello" and one piece of context information.
 */
package com.valvatia.designer.builders.widgets.methodeditor;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ContextInformation;
import org.eclipse.jface.text.contentassist.ContextInformationValidator;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

public class CodeCompletionAssistant implements IContentAssistProcessor {

  public CodeCompletionAssistant() {
    super();
  }

  public ICompletionProposal[] computeCompletionProposals(
    ITextViewer viewer,
    int documentOffset) {
    // Replaces the 5 characters starting at the caret with "hello" and leaves the cursor 1
    // character into the inserted text.
    ICompletionProposal[] proposals =
      new ICompletionProposal[] {
        new CompletionProposal(
          "hello",
          documentOffset,
          5,
          1)};
	return proposals;
  }

  public IContextInformation[] computeContextInformation(
    ITextViewer viewer,
    int documentOffset) {
    IContextInformation[] info =
      new IContextInformation[] { new ContextInformation("one", "two")};
    return info;
  }

  public char[] getCompletionProposalAutoActivationCharacters() {
    // Typing a space triggers proposals, and context information too, when auto-activation is
    // enabled.
    return new char[] { ' ' };
  }

  public char[] getContextInformationAutoActivationCharacters() {
    return new char[] { ' ' };
  }

  public String getErrorMessage() {
    return "Error";
  }

  public IContextInformationValidator getContextInformationValidator() {
    // The validator is built on this processor.
    return new ContextInformationValidator(this);
  }
}
