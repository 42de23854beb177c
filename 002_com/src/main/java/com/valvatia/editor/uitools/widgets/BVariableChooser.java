package com.valvatia.editor.uitools.widgets;

import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.WebAppUIHelper;

import java.awt.event.FocusEvent;
import java.util.List;

import javax.swing.JTextField;

/**
 * Text-field chooser whose tree lists variable references. It saves the field's caret and
 * selection when focus leaves, so a chosen variable replaces exactly what was selected beforehand.
 */
public class BVariableChooser extends BTextFieldChooser 
{
	private boolean bTextHadFocus = false;
	int caretPosition = 0;
	int selectionStart = 0;
	int selectionEnd = 0;


    
	public BVariableChooser() 
	{
		super("com/valvatia/images/referencechooser.gif", false, "Click to choose an indirect reference");
	}

	protected void initialize()
	{
		super.initialize();
		Object data[] = constructData();
		chooser.setTitle("Variable Chooser");
		chooser.setDirectoriesFirst(true);
		chooser.initialize(data);
	}

	protected Object[] constructData()
	{
		// create an object in memory to store the names of hierarchical references
		WebApp wa = WidgetUtil.getWebApp(context);
		// A null result leaves the tree with only its hidden root, because buildTree ignores null
		// data.
		if (wa == null)
		{
			return null;
		}
		WebAppUIHelper wah = new WebAppUIHelper(wa);
		// Accept all variables regardless of type
		List list = wah.getReferences(true, false, false, false);

		Object data[] = list.toArray();
		for (int i=0;i<data.length;i++)
		{
			// The chooser tree splits paths on slashes, so "a.b" becomes "a/b" and shows as nested
			// nodes.
			data[i] = ((String)data[i]).replace('.', '/');
		}

		return data;
	}


	public void focusGained(FocusEvent e)
	{
		if (e.getComponent() == textField)
		{
			// The chooser button checks this flag when it gains focus. While it is set, the
			// field's own selection is kept rather than replaced by select-all.
			bTextHadFocus = true;  // used by the Chooser
			smartSelect(textField);
		}
		super.focusGained(e);
	}
	public void focusLost(FocusEvent e)
	{
		if (e.getComponent() == textField)
		{
			caretPosition = textField.getCaretPosition();
			selectionStart = textField.getSelectionStart();
			selectionEnd = textField.getSelectionEnd();
		}
		super.focusLost(e);
	}

	public static void smartSelect(JTextField textField)
	{
		// if parameter is surrounded by greater than, less than signs, select them as well
		String s = textField.getText();
		int openPos = s.indexOf('<');
		int closePos = s.lastIndexOf('>');
		// Only the first '<' and the last '>' count. For "a<b>c<d>" the selection runs from index
		// 1 to 8, which is "<b>c<d>".
		if (openPos == -1 || closePos == -1)
		{   // not a parameterized string so select all.
			textField.selectAll();
		}
		else
		{
			textField.setSelectionStart(openPos);
			textField.setSelectionEnd(closePos+1);
		}
	}

	public void updateTextField(Object value[])
	{
		String s = formatSelectedVariable(value);
		// Focus was in the dialog, so the selection saved at focus loss is restored before
		// replacing. The caret is set first because moving it collapses any selection.
		textField.setCaretPosition(caretPosition);
		textField.setSelectionStart(selectionStart);
		textField.setSelectionEnd(selectionEnd);
		textField.replaceSelection(s);
		smartSelect(textField);
	}

	/**
	 * Elements 0 and 1 (the root and the section title) are skipped and the rest are joined with
	 * slashes. ["", "S", "a", "b"] gives "a/b", and fewer than three elements give "".
	 */
	public static String formatSelectedVariable(Object value[])
	{
		String s = "";
		for (int i=2;i<value.length;i++)
		{
			s += value[i].toString();
			if (i < value.length-1)
			{
				s += "/";  // Use forward slash as the separator
			}
		}
		return s;
	}

    /**
     * Leaves are always selectable. A non-leaf needs depth 3 or more, must not sit under
     * MethodCall, Methods or Inputs, and at depth 3 must not be "Conditional".
     */
    public static boolean isSelectableReference(Object[] path, boolean isLeaf)
    {
        if (!isLeaf)
        {
            if (path.length <= 2)
            {
                // item 0 is the Root node "", item 1 is the top level section title.
                // Therefore cannot be selected.
                return false;
            }
            
            String refType = path[1] == null ? "" : path[1].toString();
            if ("MethodCall".equals(refType) ||
               "Methods".equals(refType) || 
               "Inputs".equals(refType))
            {
                return false;
            }

            if (path.length == 3) // top level item
            {
                // This code makes the Conditional variables in the data selector
                // not selectable.  If a user is building a new data selector,
                // they cannot select one of the initial 
                // if,  then or else section names for the data selector
                refType = path[2]==null ? "" : path[2].toString();
                if ("Conditional".equals(refType))
                {
                    return false;
                }
            }
        }
        return true;
    }
    
	public void chooserSetValue(Object value[], boolean isLeaf)
	{
        if (!isSelectableReference(value, isLeaf))
        {
            return;
        }
        
		this.updateTextField(value);
		chooser.getDialog().setVisible(false);
		// The dialog is hidden before focus returns, so the field keeps the selection set by
		// smartSelect.
		textField.requestFocus();  // this will force focus to stay on this widget
	}

    /**
     * Called when the button gains focus without the field having had it. Saving a full selection
     * here makes the next choice replace the whole text.
     */
    public void chooserSelectAll() {
        textField.selectAll();
        caretPosition = textField.getCaretPosition();
		selectionStart = textField.getSelectionStart();
		selectionEnd = textField.getSelectionEnd();
        bTextHadFocus = false;
    }


    
	public boolean chooserClientHadFocus()
	{
		return bTextHadFocus;
	}
	public void setArgument(String name, Object value)
	{
		super.setArgument(name, value);
	}

}
