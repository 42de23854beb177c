/*
 * Four tests of the designer's text editing: HTML partitioning, auto-indent in the method editor,
 * applying a completion proposal, and Java completion after a declaration. viewerOf fakes an
 * ITextViewer with a dynamic proxy. The proxy answers getDocument with the given document and
 * returns null for every other method.
 */
package com.valvatia.designer.builders.widgets.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valvatia.designer.builders.widgets.methodeditor.BJavaAutoIndentStrategy;
import com.valvatia.designer.builders.widgets.methodeditor.JavaCompletionProcessor;
import com.valvatia.designer.builders.widgets.methodeditor.MutableCompletionProposal;

import java.lang.reflect.Proxy;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.rules.DefaultPartitioner;
import org.junit.Test;

public class DesignerTextEditingTest {

	@Test
	public void scriptBlocksOfAPageArePartitionedAsJavaScriptInAnyCase() throws Exception {
		// as HtmlDocumentProvider sets up its documents (its constructor needs a workspace)
		IDocument doc = new Document("<p>x</p><Script>var a = 1;</p>");
		IDocumentPartitioner partitioner = new DefaultPartitioner(new HtmlPartitionScanner(), new String[] {
			HtmlPartitionScanner.TAG, HtmlPartitionScanner.COMMENT, HtmlPartitionScanner.JAVA, HtmlPartitionScanner.JAVASCRIPT });
		doc.setDocumentPartitioner(partitioner);
		partitioner.connect(doc);
		// The script element is written "<Script>" in mixed case and has no closing script tag,
		// yet "var" still falls in the JAVASCRIPT partition.
		assertEquals(HtmlPartitionScanner.JAVASCRIPT, doc.getContentType(doc.get().indexOf("var")));
		// Offset 1 lies inside "<p>", so it is in a tag partition.
		assertEquals(HtmlPartitionScanner.TAG, doc.getContentType(1));
	}

	@Test
	public void aNewLineInTheMethodEditorIsIndentedByTheOpenBraces() {
		// The brace after "//" is inside a line comment and must not count. Two braces stay open,
		// and with an indent of 4 the test expects 8 spaces after the newline.
		IDocument doc = new Document("void f() {\n  if (a) { // }\n");
		DocumentCommand c = new DocumentCommand() {};
		c.offset = doc.getLength();
		c.length = 0;
		c.text = "\n";
		new BJavaAutoIndentStrategy(4).customizeDocumentCommand(doc, c);
		assertEquals("\n        ", c.text);
	}

	@Test
	public void aProposalForAWordAtTheStartOfTheMethodEditorReplacesThatWord() {
		IDocument doc = new Document("Vec");
		MutableCompletionProposal proposal = new MutableCompletionProposal("Vector", 3, 0, 6, null, "Vector", null, null);
		// The assertion checks that the typed "Vec" is replaced, leaving "Vector" rather than
		// "VecVector".
		proposal.moveStartOffset(3);
		proposal.apply(doc);
		assertEquals("Vector", doc.get());
	}

	@Test
	public void aVariableOffersTheInstanceMethodsOfItsClassAfterItsClassNameWasCompleted() {
		JavaCompletionProcessor processor = new JavaCompletionProcessor();
		// a class name with no declaration before it: only its static members are offered
		processor.computeCompletionProposals(viewerOf(new Document("x String")), 8);
		// Offset 12 is the end of the text: "String s;" is 9 characters, the newline 1 and "s." 2.
		ICompletionProposal[] proposals = processor.computeCompletionProposals(viewerOf(new Document("String s;\ns.")), 12);
		boolean length = false;
		for (int i = 0; proposals != null && i < proposals.length; i++)
			length |= proposals[i].getDisplayString().startsWith("length(");
		assertTrue(length);
	}

	private static ITextViewer viewerOf(final IDocument doc) {
		return (ITextViewer) Proxy.newProxyInstance(ITextViewer.class.getClassLoader(), new Class[] { ITextViewer.class },
			(proxy, method, args) -> "getDocument".equals(method.getName()) ? doc : null);
	}
}
