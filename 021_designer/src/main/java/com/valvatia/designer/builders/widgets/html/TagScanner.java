/*
 * Colours HTML-like markup in a JFace text viewer: quoted strings are blue, and tag names and tag
 * endings are bold dark blue. A single shared scanner is built on first request. At each position
 * its rules are tried in the order they are added, so the quote rules win over the tag rules.
 */
package com.valvatia.designer.builders.widgets.html;

import com.valvatia.designer.builders.widgets.methodeditor.JavaWhitespaceDetector;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

public class TagScanner extends RuleBasedScanner {
  private static TagScanner singleton;
  
  /**
   * The first call builds the scanner, and its colours come from the default Display; every later
   * call returns that same instance.
   */
  public static TagScanner getTagScanner() {
    if (singleton == null)
      singleton = new TagScanner();
    return singleton;
  }

  private TagScanner() {

    IToken tag = new Token(
        new TextAttribute(
            Display.getDefault().getSystemColor(SWT.COLOR_DARK_BLUE), null, SWT.BOLD));
    IToken string = new Token(new TextAttribute(Display.getDefault().getSystemColor(SWT.COLOR_BLUE)));

    List rules = new ArrayList();

    // Add rule for double quotes
    rules.add(new SingleLineRule("\"", "\"", string, '\\'));
    // Add a rule for single quotes
    rules.add(new SingleLineRule("'", "'", string, '\\'));
    
    // Add a rule for a tag name that ends at a space instead of a closing bracket
    rules.add(new SingleLineRule("<", " " , tag));
    // Add rules for opening, closing and self-closing tag ends
    rules.add(new SingleLineRule("<", ">", tag));
    rules.add(new SingleLineRule("</", ">", tag));
    // This rule matches from any slash to a later ">" on the same line, so it covers a
    // self-closing ending such as "/>".
    rules.add(new SingleLineRule("/", ">", tag));
    
    // Add generic whitespace rule.
    rules.add(new WhitespaceRule(new JavaWhitespaceDetector()));

    // Catches ">" and "/>" left over by the rules above, for example the end of a tag whose name
    // stopped at a space; any other run of '>' and '/' characters is not coloured by this rule.
    WordRule bracketRule = new WordRule(new BracketDetector());
    bracketRule.addWord(">", tag);
    bracketRule.addWord("/>", tag);

    rules.add(bracketRule);

    IRule[] result = new IRule[rules.size()];
    rules.toArray(result);
    setRules(result);
  }

  /**
   * Treats only '>' and '/' as word characters, so a word ends at the first other character.
   */
  class BracketDetector implements IWordDetector {

    public boolean isWordPart(char ch) {
      return ch == '>' || ch == '/';
    }

    public boolean isWordStart(char ch) {
      return ch == '>' || ch == '/';
    }

  }
}
