/*
 * Colors Java source in a Swing text view. The constructor builds one colored style per Token scan
 * value. As view factory it gives each element a JavaView, which paints a line by walking the runs
 * of JavaDocument.scan in their styles' colors. Text between runs is painted in the component's
 * foreground.
 */
package com.valvatia.editor.uitools.widgets.methodeditor;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Iterator;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.PlainView;
import javax.swing.text.Segment;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.Utilities;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * The styles of the Java tokens, one for each scan value, and the views that paint a document
 * in them.
 */
public class JavaContext extends StyleContext implements ViewFactory
{
    private static final long serialVersionUID = 1L;

    /**
     * Indexed by scan value: 70 plus 53 keywords gives 123 slots. Only 1, 2 and 70 to 122 are
     * filled; the rest stay null.
     */
    private final Style[] tokenStyles = new Style[Token.FIRST_KEYWORD + Token.KEYWORDS.length];

    public JavaContext()
    {
        // Each token style is a child of the default style and sets only its foreground color.
        Style root = getStyle(DEFAULT_STYLE);
        tokenStyles[Token.COMMENT.getScanValue()] = addTokenStyle(Token.COMMENT.getName(), root, new Color(0, 128, 0));
        tokenStyles[Token.STRINGVAL.getScanValue()] = addTokenStyle(Token.STRINGVAL.getName(), root, new Color(0, 0, 192));
        for (int i = 0; i < Token.KEYWORDS.length; i++)
            tokenStyles[Token.FIRST_KEYWORD + i] = addTokenStyle(Token.KEYWORDS[i], root, new Color(128, 0, 64));
    }

    private Style addTokenStyle(String name, Style parent, Color color)
    {
        Style style = addStyle(name, parent);
        StyleConstants.setForeground(style, color);
        return style;
    }

    /**
     * The style of a scan value, or null when no token has that scan value.
     */
    public Style getStyleForScanValue(int code)
    {
        // An out-of-range code gives null instead of an exception; unfilled slots such as 3 give
        // null too.
        return code >= 0 && code < tokenStyles.length ? tokenStyles[code] : null;
    }

    public View create(Element elem)
    {
        return new JavaView(elem);
    }

    /**
     * Paints each line of the document with the colors of its tokens.
     */
    class JavaView extends PlainView
    {
        JavaView(Element elem)
        {
            super(elem);
        }

        /**
         * Draws p0 to p1 piece by piece, moving x on after each. E.g. p0 10, p1 30, runs
         * {5,15,comment} and {20,26,70}: 10 to 15 in comment color, 15 to 20 and 26 to 30 in the
         * foreground, and 20 to 26 in keyword color.
         */
        protected int drawUnselectedText(Graphics g, int x, int y, int p0, int p1) throws BadLocationException
        {
            JavaDocument doc = (JavaDocument) getDocument();
            Segment text = getLineBuffer();
            List<int[]> runs = doc.scan();
            int pos = p0;
            for (Iterator<int[]> i = runs.iterator(); i.hasNext() && pos < p1;)
            {
                int[] run = i.next();
                // Runs outside the line are skipped. The loop relies on scan listing runs in
                // ascending, non-overlapping order.
                if (run[1] <= pos || run[0] >= p1)
                    continue;
                if (run[0] > pos)
                    x = drawRun(g, x, y, pos, run[0], doc, text, getContainer().getForeground());
                int end = Math.min(run[1], p1);
                x = drawRun(g, x, y, Math.max(run[0], pos), end, doc, text,
                    StyleConstants.getForeground(getStyleForScanValue(run[2])));
                pos = end;
            }
            if (pos < p1)
                x = drawRun(g, x, y, pos, p1, doc, text, getContainer().getForeground());
            return x;
        }

        /**
         * Loads p0 to p1 into the shared segment and draws it with tabs expanded from offset p0.
         * It returns the x where the next piece starts.
         */
        private int drawRun(Graphics g, int x, int y, int p0, int p1, JavaDocument doc, Segment text, Color color)
            throws BadLocationException
        {
            g.setColor(color);
            doc.getText(p0, p1 - p0, text);
            return Utilities.drawTabbedText(text, x, y, g, this, p0);
        }
    }
}
