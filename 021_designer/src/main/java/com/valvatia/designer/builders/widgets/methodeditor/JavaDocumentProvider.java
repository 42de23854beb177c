package com.valvatia.designer.builders.widgets.methodeditor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.DefaultPartitioner;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.ui.editors.text.FileDocumentProvider;

/**
 * Supplies Java documents split into code, javadoc ("__java_javadoc") and block comment
 * ("__java_multiline_comment") partitions, the content types of BstJavaSourceViewerConfiguration.
 */
public class JavaDocumentProvider extends FileDocumentProvider {

	public static final String JAVA_DOC = "__java_javadoc"; //$NON-NLS-1$
	public static final String JAVA_MULTILINE_COMMENT = "__java_multiline_comment"; //$NON-NLS-1$

	private static final String[] TYPES = { JAVA_DOC, JAVA_MULTILINE_COMMENT };

	private static RuleBasedPartitionScanner fgScanner = null;

	/**
	 * Sets up document partitioning for a new, empty document.
	 */
	public IDocument createDocument() throws CoreException {
		IDocument document = new Document(""); //$NON-NLS-1$
		IDocumentPartitioner partitioner = new DefaultPartitioner(getJavaPartitionScanner(), TYPES);
		document.setDocumentPartitioner(partitioner);
		partitioner.connect(document);
		return document;
	}

	private static RuleBasedPartitionScanner getJavaPartitionScanner() {
		if (fgScanner == null) {
			fgScanner = new RuleBasedPartitionScanner();
			IToken javadoc = new Token(JAVA_DOC);
			IToken comment = new Token(JAVA_MULTILINE_COMMENT);
			List rules = new ArrayList();
			// Line comments and strings are matched first so that a "/*" inside them starts no
			// partition.
			rules.add(new EndOfLineRule("//", Token.UNDEFINED)); //$NON-NLS-1$
			rules.add(new SingleLineRule("\"", "\"", Token.UNDEFINED, '\\')); //$NON-NLS-1$ //$NON-NLS-2$
			rules.add(new SingleLineRule("'", "'", Token.UNDEFINED, '\\')); //$NON-NLS-1$ //$NON-NLS-2$
			rules.add(new MultiLineRule("/**", "*/", javadoc)); //$NON-NLS-1$ //$NON-NLS-2$
			rules.add(new MultiLineRule("/*", "*/", comment)); //$NON-NLS-1$ //$NON-NLS-2$
			fgScanner.setPredicateRules((IPredicateRule[]) rules.toArray(new IPredicateRule[rules.size()]));
		}
		return fgScanner;
	}
}
