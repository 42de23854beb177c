package com.valvatia.editor.uitools.widgets.methodeditor;

/**
 * A kind of lexical token of Java source, with the scan value that its style is found under.
 * Keywords have the scan values 70 and up.
 */
public class Token
{
    public static final Token COMMENT = new Token("comment", 1);
    public static final Token STRINGVAL = new Token("string", 2);

    static final String[] KEYWORDS = {
        "abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class", "const",
        "continue", "default", "do", "double", "else", "enum", "extends", "false", "final", "finally",
        "float", "for", "goto", "if", "implements", "import", "instanceof", "int", "interface", "long",
        "native", "new", "null", "package", "private", "protected", "public", "return", "short", "static",
        "strictfp", "super", "switch", "synchronized", "this", "throw", "throws", "transient", "true", "try",
        "void", "volatile", "while"
    };

    static final int FIRST_KEYWORD = 70;

    private final String name;
    private final int scanValue;

    Token(String name, int scanValue)
    {
        this.name = name;
        this.scanValue = scanValue;
    }

    public String getName()
    {
        return name;
    }

    public int getScanValue()
    {
        return scanValue;
    }

    /**
     * The scan value of a keyword, or -1 when the word is not a keyword.
     */
    static int keywordScanValue(String word)
    {
        for (int i = 0; i < KEYWORDS.length; i++)
        {
            if (KEYWORDS[i].equals(word))
                return FIRST_KEYWORD + i;
        }
        return -1;
    }
}
