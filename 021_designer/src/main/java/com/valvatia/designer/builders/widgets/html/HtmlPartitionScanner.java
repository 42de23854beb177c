/*
 * Splits HTML and JSP text into partitions for comments, JSP Java blocks, script and tags using
 * predicate rules. Text that no rule matches stays in the default content type.
 * RuleBasedPartitionScanner tries the rules in list order and the first match wins, so the order
 * below decides overlaps.
 */
package com.valvatia.designer.builders.widgets.html;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;

public class HtmlPartitionScanner extends RuleBasedPartitionScanner {
    
	private static final String SKIP= "__skip";
	public final static String COMMENT= "__comment";
	public final static String TAG= "__tag";
	public final static String JAVA= "__java";
	public final static String JAVASCRIPT= "__javascript";

	/**
	 * Constructor for HtmlPartitionScanner.
	 */
	public HtmlPartitionScanner() {
		IToken tag= new Token(TAG);
		IToken comment= new Token(COMMENT);
		IToken java= new Token(JAVA);
		IToken javascript= new Token(JAVASCRIPT);

		List rules= new ArrayList();

		// Add rules for multi-line comments.
		rules.add(new MultiLineRule("<!--", "-->", comment));
		// The JSP comment rule comes before the "<%" rule, so "<%--" blocks become comments rather
		// than Java.
		rules.add(new MultiLineRule("<%--", "--%>", comment));

		rules.add(new MultiLineRule("<%", "%>", java));
		rules.add(new MultiLineRule("<%=", "%>", java));
		rules.add(new CaseInsensitiveMultiLineRule("<SCRIPT", "<", javascript));
		rules.add(new CaseInsensitiveMultiLineRule("function", "<", javascript));

		// Add special case tag rule.
		rules.add(new SingleLineRule("<" , ">" , tag));
		rules.add(new SingleLineRule("</" , ">", tag));

		IPredicateRule[] result= new IPredicateRule[rules.size()];
		rules.toArray(result);
		setPredicateRules(result);
	}

}
