/*
 * Supplies editor documents that are already split into HTML partitions. Each new document gets a
 * DefaultPartitioner driven by the shared HtmlPartitionScanner and limited to the four content
 * types in TYPES.
 */
package com.valvatia.designer.builders.widgets.html;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.DefaultPartitioner;
import org.eclipse.ui.editors.text.FileDocumentProvider;

public class HtmlDocumentProvider extends FileDocumentProvider{

    /**
     * These are the content types the partitioner reports. They match the tokens
     * HtmlPartitionScanner returns.
     */
    private static final String [] TYPES =
			{
				HtmlPartitionScanner.TAG,
				HtmlPartitionScanner.COMMENT,
				HtmlPartitionScanner.JAVA,
				HtmlPartitionScanner.JAVASCRIPT
			};

	/**
	 * One scanner is shared by every provider instance. It is created on first use, with no
	 * synchronization.
	 */
	private static HtmlPartitionScanner fgScanner = null;



	/**
	 * Sets up document partitioning for a new document.
	 */
	public IDocument createDocument() throws CoreException {
		IDocument document = new Document("");
		if (document != null) {
			IDocumentPartitioner partitioner= createHtmlPartitioner();
			document.setDocumentPartitioner(partitioner);
			// The partitioner is attached to the document first and then connected, so it
			// partitions this document.
			partitioner.connect(document);
		}
		return document;
	}

	/**
	 * Creates a Html Partitioner.
	 *
	 * @return Html Partitioner
	 */
	private IDocumentPartitioner createHtmlPartitioner() {
		return new DefaultPartitioner(getHtmlPartitionScanner(), TYPES);
	}

	/**
	 * Returns the Html partitions scanner.
	 *
	 * @return Html partitions scanner
	 */
	private HtmlPartitionScanner getHtmlPartitionScanner() {
		if (fgScanner == null)
			fgScanner = new HtmlPartitionScanner();
		return fgScanner;
	}



}
