package com.valvatia.designer.builders.widgets.html;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.MultiLineRule;

/**
 * A multi-line rule whose start and end sequences match in any case ("<script" as "<SCRIPT").
 */
public class CaseInsensitiveMultiLineRule extends MultiLineRule {

	public CaseInsensitiveMultiLineRule(String startSequence, String endSequence, IToken token) {
		super(startSequence, endSequence, token);
	}

	protected boolean sequenceDetected(ICharacterScanner scanner, char[] sequence, boolean eofAllowed) {
		for (int i = 1; i < sequence.length; i++) {
			int c = scanner.read();
			if (c == ICharacterScanner.EOF && eofAllowed) {
				return true;
			} else if (c == ICharacterScanner.EOF || Character.toUpperCase((char) c) != Character.toUpperCase(sequence[i])) {
				// Unread the characters read so far, this one included.
				for (int j = i; j > 0; j--)
					scanner.unread();
				return false;
			}
		}
		return true;
	}

	/**
	 * Matches the first character of the start sequence in any case too.
	 */
	protected IToken doEvaluate(ICharacterScanner scanner, boolean resume) {
		if (!resume) {
			int c = scanner.read();
			if (Character.toUpperCase((char) c) == Character.toUpperCase(fStartSequence[0])) {
				if (sequenceDetected(scanner, fStartSequence, false)) {
					if (endSequenceDetected(scanner))
						return fToken;
				}
			}
			scanner.unread();
			return org.eclipse.jface.text.rules.Token.UNDEFINED;
		}
		return super.doEvaluate(scanner, resume);
	}
}
