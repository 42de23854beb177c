/*
 * Holds the text of the method editor and splits it into colored runs. Each call of scan walks the
 * whole text again and marks line and block comments, quoted literals and keywords with Token's
 * scan values. JavaContext's view paints the text from those runs.
 */
package com.valvatia.editor.uitools.widgets.methodeditor;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * The text of a Java method being edited. It finds the comments, string literals and keywords
 * of the text for the coloring view.
 */
public class JavaDocument extends PlainDocument
{
    private static final long serialVersionUID = 1L;

    public void setTabSize(int tabSize)
    {
        // Stored as the tab size property, which PlainView reads when it expands tabs.
        putProperty(tabSizeAttribute, Integer.valueOf(tabSize));
    }

    /**
     * The colored runs of the text: for each, its start, end and scan value.
     */
    List<int[]> scan()
    {
        String text;
        try
        {
            text = getText(0, getLength());
        }
        catch (BadLocationException e)
        {
            // Rethrown unchecked, so scan and its callers need not declare it.
            throw new IllegalStateException(e);
        }
        List<int[]> runs = new ArrayList<int[]>();
        int i = 0;
        int n = text.length();
        while (i < n)
        {
            char c = text.charAt(i);
            int start = i;
            if (c == '/' && i + 1 < n && text.charAt(i + 1) == '/')
            {
                // A line comment stops before its newline, which is not part of the run.
                while (i < n && text.charAt(i) != '\n')
                    i++;
                runs.add(new int[] { start, i, Token.COMMENT.getScanValue() });
            }
            else if (c == '/' && i + 1 < n && text.charAt(i + 1) == '*')
            {
                int end = text.indexOf("*/", i + 2);
                i = end < 0 ? n : end + 2;
                runs.add(new int[] { start, i, Token.COMMENT.getScanValue() });
            }
            else if (c == '"' || c == '\'')
            {
                i++;
                while (i < n && text.charAt(i) != c && text.charAt(i) != '\n')
                    i += text.charAt(i) == '\\' ? 2 : 1;
                // The closing quote or newline is included. Math.min keeps the end inside the text
                // when the literal is unclosed or an escape jumped past the end.
                i = Math.min(n, i + 1);
                runs.add(new int[] { start, i, Token.STRINGVAL.getScanValue() });
            }
            else if (Character.isJavaIdentifierStart(c))
            {
                while (i < n && Character.isJavaIdentifierPart(text.charAt(i)))
                    i++;
                // Each identifier is consumed whole, but only keywords get a run, so "interval"
                // does not color "int".
                int code = Token.keywordScanValue(text.substring(start, i));
                if (code >= 0)
                    runs.add(new int[] { start, i, code });
            }
            else
                i++;
        }
        return runs;
    }
}
