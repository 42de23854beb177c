/*
 * Colors the default HTML partition: quoted strings in blue, tags in bold dark gray, with runs of
 * whitespace read as one token. A single shared instance is created lazily by getHtmlScanner, and
 * the private constructor blocks any other.
 */
package com.valvatia.designer.builders.widgets.html;

import com.valvatia.designer.builders.widgets.methodeditor.JavaWhitespaceDetector;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

public class HtmlScanner extends RuleBasedScanner {

    static private HtmlScanner singleton;
    static public HtmlScanner getHtmlScanner() {
        if (singleton == null)
            singleton = new HtmlScanner();
        return singleton;
    }

    private HtmlScanner() {

    	// The colors are system colors owned by the display, taken from Display.getDefault.
    	IToken tag= new Token(new TextAttribute(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY), null, SWT.BOLD));
    	IToken string= new Token(new TextAttribute(Display.getDefault().getSystemColor(SWT.COLOR_BLUE)));

    	List rules= new ArrayList();

    	// Add rule for strings.
    	rules.add(new SingleLineRule("\"", "\"", string, '\\'));

    	// Add generic whitespace rule.
    	rules.add(new WhitespaceRule(new JavaWhitespaceDetector()));

    	// Add rule for tags.
    	rules.add(new SingleLineRule("<", ">", tag));

    	IRule[] result= new IRule[rules.size()];
    	rules.toArray(result);
    	setRules(result);
    }
}
