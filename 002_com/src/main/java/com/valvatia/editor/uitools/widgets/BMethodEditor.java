package com.valvatia.editor.uitools.widgets;

import com.valvatia.editor.uitools.widgets.methodeditor.JavaContext;
import com.valvatia.editor.uitools.widgets.methodeditor.JavaDocument;
import com.valvatia.editor.uitools.widgets.methodeditor.JavaEditorKit;
import com.valvatia.editor.uitools.widgets.methodeditor.Token;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.FocusListener;

import javax.swing.JEditorPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.plaf.basic.BasicBorders;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

/**
 * Method Editor (BETA)
 * 
 * This widget should be considered unstable and not ready for incorporation in any applications.
 * As such, it should only be used for testing.
 *      
 *  XX: Should this be JTextComponent?  We won't be using most of it...
 */
public class BMethodEditor extends AbstractJScrollPaneWidget implements Widget, FocusListener
{
    private JTextComponent editor = null;
    private Color comment     = new Color( 0,  128,  0);
    private Color stringval   = new Color( 0,    0, 255);
    private Color keyword     = new Color( 0,    0, 128);

    private int height = 200;
    private int tab = 4;
	    

    public BMethodEditor()
    {
	super();
    }


    /**
     * NOTE: this is used to test if the sun.tools.java.Constants class is present,
     * used by the main java editor kit to colorize, etc.  If not, we revert to a basic
     * text area.
     */
    protected void initialize()
    {
	try
	{
	    Class.forName("sun.tools.java.Constants");

	    // Create new document
	    JavaDocument document = new JavaDocument();
	    document.setTabSize(tab);

	    // Create new editor pane with JavaEditorKit settings
	    JEditorPane editorPane = new JEditorPane();
	    JavaEditorKit kit = new JavaEditorKit();
	    editorPane.setEditorKitForContentType("text/java", kit);
	    editorPane.setContentType("text/java");
	    editorPane.setBackground(Color.white);
	    editorPane.setFont(new Font("Courier", Font.PLAIN, 12));
	    editorPane.setEditable(true);
	    editorPane.setDocument(document);
	    editorPane.addFocusListener(this);
	    editor = editorPane;

	    updateColors();
    	}
	catch (Throwable e)
	{
	    System.out.println("add 'addbootpath C:/JBuilder/jdk1.3/lib/tools.jar' to JBuilder.config");

	    // didn't find, revert to basic text area
	    editor = new JTextArea();
	    editor.addFocusListener(this);
	}

	editor.setBorder(BasicBorders.getTextFieldBorder());
	// This reads the scroll pane's preferred size before it is reset to the default size below.
	editor.setPreferredSize(getPreferredSize());

	editor.setBorder(null);
	setMinimumSize(new Dimension(100, 50));
	setPreferredSize(getDefaultSize());
	setBorder(BasicBorders.getTextFieldBorder());	 
	// The viewport fills its whole area with the editor's background so space outside the text
	// matches it.
	setViewport(new FixedViewport());

	setViewportView(editor);
    }


    /**
     * Set syntax-colorized text
     * Keeps original cursor position, as good as possible.
     */
    public void setStringData(String value)
    {
	// The caret offset is clamped to the new length. For example, a caret at 40 with 25 characters
	// of new text lands at 25.
	try
	{
	    // save cursor pos., so it stays the same after replacing doc.'s contents
	    int cursorPos = editor.getCaretPosition();

	    // replace existing content with new
	    Document document = editor.getDocument();
	    document.remove(0, document.getLength());
	    document.insertString(0, value, null);

	    // restore cursor pos, limited to the new content length
	    editor.setCaretPosition(Math.min(cursorPos, document.getLength()));

	    // The preferred size is reset to 500 wide by the current height after every content
	    // change.
	    setPreferredSize(getDefaultSize());
    	}
	catch (BadLocationException e)
	{
	    System.err.println(new StringBuffer("Error in BMethodEditor - setStringData: ").append(e).toString());
        }
    }


    public String getStringData()
    {
	// This stays null if reading the text fails, so callers can receive null.
	String value = null;

	try
	{
	    Document document = editor.getDocument();
	    value = document.getText(0, document.getLength());
	}
	catch (BadLocationException e)
	{
	    System.err.println(new StringBuffer("Error in BMethodEditor - getStringData: ").append(e).toString());
	}
	
        return value;
    }


    public void setArgument(String name, Object value)
    {
	if (name.equalsIgnoreCase("keywordColor"))
	{
	    // The colour is stored even in the plain text area fallback, where updateColors then does
	    // nothing.
	    keyword = WidgetUtil.getColorFromRGB(value.toString());
	    updateColors();
	}
	else if (name.equalsIgnoreCase("commentColor"))
	{
	    comment = WidgetUtil.getColorFromRGB(value.toString());
	    updateColors();
	}
	else if (name.equalsIgnoreCase("stringColor"))
	{
	    stringval = WidgetUtil.getColorFromRGB(value.toString());
	    updateColors();
	}
	else if (name.equalsIgnoreCase("tab"))
	{
	    tab = Integer.parseInt(value.toString());
	    Document doc = editor.getDocument();
	    if (doc instanceof JavaDocument)
		((JavaDocument)doc).setTabSize(tab);
	}
	else if (name.equalsIgnoreCase("height"))
	{
	    WidgetUtil.setArgument(this, name, value);
            // The height is read back from whatever preferred size WidgetUtil left, so
            // getDefaultSize reports it from then on.
            height = getPreferredSize().height;
	}
	else
	{
	    WidgetUtil.setArgument(this, name, value);
    	}
    }


    private void updateColors()
    {
	// Colours only apply to the syntax-colouring pane; the JTextArea fallback has no styles.
	if( !(editor instanceof JEditorPane) )
	    return;

	JEditorPane e = (JEditorPane)editor;
	JavaEditorKit kit = (JavaEditorKit)e.getEditorKitForContentType("text/java");
	JavaContext styles = kit.getStylePreferences();

	// Update attributes for scanvalues
	Style s;
	s = styles.getStyleForScanValue( Token.COMMENT.getScanValue());
	StyleConstants.setForeground( s, comment);

	s = styles.getStyleForScanValue( Token.STRINGVAL.getScanValue());
	StyleConstants.setForeground( s, stringval);

	// Update attributes for keyword values
	for (int code = 70; code <= 130; code++)
	{
	    s = styles.getStyleForScanValue(code);
	    if (s != null)
		StyleConstants.setForeground(s, keyword);
	}
    }


    static class FixedViewport extends JViewport
    {
	/**
	 * Constructor
	 */
	public FixedViewport() 
	{
	    super();
	}

	/**
	 * Override paint so the background gets drawn properly.
	 */
	public void paint(Graphics g)
	{
	    // getView() must be non-null here, because its background is used for the fill.
	    g.setColor(getView().getBackground());

	    int width = getWidth();
	    int height = getHeight();
	    
	    g.fillRect(0, 0, width, height);
	    super.paint(g);
	}
    }


    public Dimension getDefaultSize()
    {
	// The width is fixed at 500, while the height follows the "height" argument (200 until set).
	return new Dimension(500, height);
    }
}
