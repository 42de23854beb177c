package com.valvatia.designer.builders.widgets.methodeditor;

import com.valvatia.designer.builders.widgets.Debug;
import com.valvatia.designer.eclipse.StringComparatorUtil;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 *
 * A completion proposal is responsible to compute the necessary display, selection and context information. 
 * It is also responsible to apply the proposal.
 *
 * A `basic` set of optional values is passed through the constructor to to implement the interface. This implies that the set
 * of proposals contributed to the content assistant and the set for which context information or additional information is
 * provided may be different.
 */

public class MutableCompletionProposal implements ICompletionProposal, Comparable {
	private String fDisplayString;
	private String fReplacementString;
	private String startReplacementString;
	private int fReplacementOffset;
	private int fReplacementLength;
	private int fCursorPosition;
	/**
	 * The number of already-typed characters to delete after the replacement is inserted. Zero
	 * means nothing is deleted.
	 */
	private int deltaOffset = 0;
	private Image fImage;
	private IContextInformation fContextInformation;
	private String fAdditionalProposalInfo;

	/**
	 *	Creates a new completion proposal. All fields are initialized based on the provided information.
	 *
	 * @param	replacementString 		the actual string to be inserted into the document
	 * @param	replacementOffset		the offset of the text to be replaced
	 * @param	replacementLength		the length of the text to be replaced
	 * @param	cursorPosition			the position of the cursor following the insert relative to replacementOffset
	 * @param	image					the image to display for this proposal
	 * @param	displayString			the string to be displayed for the completion proposal
	 * @param	contextInformation		the context information associated with this proposal
	 * @param	additionalProposalInfo	the additional information associated with this proposal
	 */
	public MutableCompletionProposal(
		String replacementString,
		int replacementOffset,
		int replacementLength,
		int cursorPosition,
		Image image,
		String displayString,
		IContextInformation contextInformation,
		String additionalProposalInfo) {
			
		// Enforced up front so later offset arithmetic never starts from a negative value.
		Assert.isNotNull(replacementString);
		Assert.isTrue(replacementOffset >= 0);
		Assert.isTrue(replacementLength >= 0);
		Assert.isTrue(cursorPosition >= 0);

			
		this.startReplacementString = replacementString;
		this.fReplacementString = replacementString;
		this.fReplacementOffset = replacementOffset;
		this.fReplacementLength = replacementLength;
		this.fCursorPosition = cursorPosition;
		this.fImage = image;
		this.fDisplayString = displayString;
		this.fContextInformation = contextInformation;
		this.fAdditionalProposalInfo = additionalProposalInfo;
	}

	/*
	 * @see ICompletionProposal#apply(IDocument)
	 */
	public void apply(IDocument document) {
		try {
            // Inserts at the start of the current word, not at the caret. In "Vec|", "Vector" goes
            // in at 0, giving "VectorVec", and the second replace removes the trailing "Vec".
            document.replace(findWordBoundary(document, fReplacementOffset), fReplacementLength, fReplacementString);
            if (deltaOffset > 0)
            	document.replace(findWordBoundary(document, fReplacementOffset) + fReplacementString.length(), deltaOffset, "");

		} catch (BadLocationException x) {
			Debug.debug(x);
		}
	}

	/*
	 * @see ICompletionProposal#getSelection(IDocument)
	 */
	public Point getSelection(IDocument document) {
        
        // The caret goes after the inserted text, stepping back one character when that text ends
        // in ')', so it lands inside the parentheses.
        int end = findWordBoundary(document, fReplacementOffset) + fReplacementString.length();
        
        try {
            if (document.getChar(end - 1) == ')')
                end--;
        }
        catch (Exception e) {
        }
        
        return new Point(end, 0);
	}

	/*
	 * @see ICompletionProposal#getContextInformation()
	 */
	public IContextInformation getContextInformation() {
		return fContextInformation;
	}

	/*
	 * @see ICompletionProposal#getImage()
	 */
	public Image getImage() {
		return fImage;
	}

	/*
	 * @see ICompletionProposal#getDisplayString()
	 */
	public String getDisplayString() {
		// Falls back to the inserted text when no display string was given.
		if (fDisplayString != null)
			return fDisplayString;
		return fReplacementString;
	}

	/*
	 * @see ICompletionProposal#getAdditionalProposalInfo()
	 */
	public String getAdditionalProposalInfo() {
		return fAdditionalProposalInfo;
	}
    
    public void moveStartOffset(int length) {
    	deltaOffset = length;
    }
    
    public void moveCursorPosition() {

    	fCursorPosition--;
    }

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object o) {
		// Uses the raw display field on this side, so a null display string here is passed to the
		// comparator as is.
		return StringComparatorUtil.compare(fDisplayString, ((MutableCompletionProposal)o).getDisplayString());
	}

	/**
	 * Finds the start of the word that ends at offset.
	 * @param document
	 * @param offset
	 * @return the start offset of the word, or -1 if the document could not be read
	 */
	private int findWordBoundary(IDocument document, int offset) {
		
		int ret = offset;
		
		// An offset of 0 returns 0 without scanning. If the scan reaches the document start,
		// the word starts there. If getChar throws, the result becomes -1.
		while (ret > 0) {
			try {
				if (offset == 0)
					return 0;
				offset--;
				char value = document.getChar(offset);
				// A dot also bounds a word, so only the member name after the dot is replaced.
				if (Character.isWhitespace(value) || value == '.')
					return offset + 1;
			}
			catch (Exception e) {
				ret = -1;
			}
		}
		
		// No boundary was found
		return ret;
	}
}
