package com.valvatia.designer.builders.widgets.html;

import static org.junit.Assert.assertEquals;

import com.valvatia.designer.builders.widgets.methodeditor.BJavaAutoIndentStrategy;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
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
		assertEquals(HtmlPartitionScanner.JAVASCRIPT, doc.getContentType(doc.get().indexOf("var")));
		assertEquals(HtmlPartitionScanner.TAG, doc.getContentType(1));
	}

	@Test
	public void aNewLineInTheMethodEditorIsIndentedByTheOpenBraces() {
		IDocument doc = new Document("void f() {\n  if (a) { // }\n");
		DocumentCommand c = new DocumentCommand() {};
		c.offset = doc.getLength();
		c.length = 0;
		c.text = "\n";
		new BJavaAutoIndentStrategy(4).customizeDocumentCommand(doc, c);
		assertEquals("\n        ", c.text);
	}
}
