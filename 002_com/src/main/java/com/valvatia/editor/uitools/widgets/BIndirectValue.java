package com.valvatia.editor.uitools.widgets;

import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.WebAppUIHelper;

import java.awt.event.FocusEvent;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JTextField;

/**
 * A text field with a chooser for indirect references.
 */
public class BIndirectValue extends BTextFieldChooser {

    // remembers whether the text field had focus
    private boolean bTextHadFocus = false;

    // the caret position and selection recorded when the text field loses focus,
    // restored when a reference is inserted
    int caretPosition = 0;
    int selectionStart = 0;
    int selectionEnd = 0;

    // users can set these attributes to determine which type of references are included
    boolean variables = true;
    boolean inputs = true;
    boolean methods = true;
    boolean java = true;

    /**
     * Whitespace-separated argument names, added to the tree as ${Arguments/name}.
     */
    String arguments = null;

    public void setArguments (String arguments) {
        this.arguments = arguments;
    }

    /**
     * Creates a BIndirectValue
     */
    public BIndirectValue() {
        super("com/valvatia/images/referencechooser.gif", false, "Click to choose an indirect reference");
    }

    /**
     * Initializes the chooser widget
     */
    protected void initialize() {
        super.initialize();
        Object[] data = constructData();
        chooser.setTitle("Reference Chooser");
        chooser.setDirectoriesFirst(true);
        chooser.initialize(data);
    }

    protected Object[] constructData() {
        WebApp wa = WidgetUtil.getWebApp(context);
        if (wa == null) {
            // Returns null when there is no WebApp, not an empty array.
            return null;
        }

        WebAppUIHelper wah = new WebAppUIHelper(wa);
        List list = wah.getReferences(variables, methods, inputs, java);

        if (arguments != null && arguments.length() > 0) {
            StringTokenizer st = new StringTokenizer(arguments);
            int i = 0;
            while (st.hasMoreTokens()) {
                // Arguments are inserted at the front in their given order: "a b" puts
                // ${Arguments/a} first, then ${Arguments/b}.
                list.add(i++, "${Arguments/" + st.nextToken() + "}");
            }
        }

        Object[] data = list.toArray();
        for (int i = 0; i < data.length; i++) {
            // Dots become tree separators, e.g. "x.y" becomes "x/y".
            data[i] = ((String)data[i]).replace('.', '/');
        }

        return data;
    }

    /**
     * Selects text when the field gains focus.
     */
    public void focusGained(FocusEvent e) {
        if (e.getComponent() == textField) {
            bTextHadFocus = true;
            smartSelect(textField);
        }
        super.focusGained(e);
    }

    /**
     * Save caret position when focus is lost.
     */
    public void focusLost(FocusEvent e) {
        if (e.getComponent() == textField) {
            // Saved so that a reference picked after focus moves to the chooser lands at the last
            // caret or selection.
            caretPosition = textField.getCaretPosition();
            selectionStart = textField.getSelectionStart();
            selectionEnd = textField.getSelectionEnd();
        }
        super.focusLost(e);
    }


    /**
     * If the text contains angle brackets, select from the first '<'
     * through the last '>'.
     * Otherwise, select ALL of the text in the field.
     */
    public static void smartSelect(JTextField textField) {
        String s = textField.getText();
        // "Hi <name> x" selects "<name>"; text without both brackets is selected whole.
        int openPos = s.indexOf('<');
        int closePos = s.lastIndexOf('>');
        if (openPos != -1 && closePos != -1) {
            textField.setSelectionStart(openPos);
            textField.setSelectionEnd(closePos + 1);
        } else {
            textField.selectAll();
        }
    }


    /**
     * Handles the update of the textfield by the chooser
     * @see BTextFieldChooser
     * @param nodes the list of nodes to format
     */
    public void updateTextField(Object[] nodes) {
        String s = formatSelectedReference(nodes);
        String oldText = textField.getText();

        // set caret to most recent location
        int length = oldText.length();
        // Saved positions are reused only while they still fit the current text, which may have
        // shrunk since focus was lost.
        if (caretPosition >= 0 && caretPosition <= length
            && selectionStart >= 0 && selectionStart <= length
            && selectionEnd >= 0 && selectionEnd <= length) {

            textField.setCaretPosition(caretPosition);
            textField.setSelectionStart(selectionStart);
            textField.setSelectionEnd(selectionEnd);
        }

        // The reference replaces the selection, or is inserted at the caret when nothing is
        // selected.
        textField.replaceSelection(s);
        smartSelect(textField);
    }

    /**
     * Formats the passed nodes as a reference to supply to the textfield
     * @param nodes an array of String nodes to construct the reference from
     */
    public static String formatSelectedReference(Object[] nodes) {
        // Node 0 is skipped: [root, Variables, x, y] gives "${Variables/x/y}", [root, Inputs, g,
        // f] gives "${Inputs/f}", and [root, MethodCall, a, b] gives "${MethodCall/a.b}".
        String s = "${";
        for (int i = 1; i < nodes.length; i++) {
             boolean bUseDot = false;

             if (i == 2 && nodes[1].toString().equals("Inputs")) {
                // the node below Inputs is left out of the reference
             } else {
                 if (i >= 2 && nodes[1].toString().equals("MethodCall")
                     && nodes.length > 2) {
                     bUseDot = true;
                 }

                 s += nodes[i].toString();
                 if (i < nodes.length - 1) {
                     if (bUseDot) {
                         s += ".";
                     } else {
                         s += "/";
                     }
                 }
            }
        }
        s += "}";
        return s;
    }

    /**
     * Returns whether the node at the given path may be selected as a reference
     */
    public static boolean isSelectableReference(Object[] path, boolean isLeaf) {
        // Leaves are always selectable; folders only below depth two, never under MethodCall,
        // Methods or Inputs, and not a Conditional folder at depth three.
        if (!isLeaf) {
            if (path.length <= 2) {
                return false;
            }

            String refType = path[1] == null ? "" : path[1].toString();
            if ("MethodCall".equals(refType) || "Methods".equals(refType) || "Inputs".equals(refType)) {
                return false;
            }

            // a "Conditional" folder directly below the category is not selectable
            if (path.length == 3) {
                refType = path[2] == null ? "" : path[2].toString();
                if ("Conditional".equals(refType)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Sets the value of the chooser
     * @param value an array of strings identifying the node in the chooser
     * @param isLeaf whether the selected node is a leaf
     */
    public void chooserSetValue(Object[] value, boolean isLeaf) {
        if (!isSelectableReference(value, isLeaf)) {
          return;
        }
        updateTextField(value);
        chooser.getDialog().setVisible(false);
        textField.requestFocus();
    }

    /**
     * Selects all text in the field and records the resulting caret and selection.
     */
    public void chooserSelectAll() {
        // Recorded so the next inserted reference replaces the whole text.
        textField.selectAll();
        caretPosition = textField.getCaretPosition();
        selectionStart = textField.getSelectionStart();
        selectionEnd = textField.getSelectionEnd();
        bTextHadFocus = false;
    }

    public boolean chooserClientHadFocus() {
        return bTextHadFocus;
    }


    /**
     * Provides a hook for setting arbitrary named arguments
     * @param name name of argument
     * @param value value of argument
     */
    public void setArgument(String name, Object value) {
         // Names are case sensitive; any value other than "true", in any case, gives false.
         if (name.equals("Variables") && value != null) {
             String s = value.toString();
             variables = Boolean.valueOf(s).booleanValue();
         } else if (name.equals("Inputs") && value != null) {
             String s = value.toString();
             inputs = Boolean.valueOf(s).booleanValue();
         } else if (name.equals("Methods") && value != null) {
             String s = value.toString();
             methods = Boolean.valueOf(s).booleanValue();
         } else if (name.equals("Java") && value != null) {
             String s = value.toString();
             java = Boolean.valueOf(s).booleanValue();
         } else {
             super.setArgument(name, value);
         }
         // The tree is rebuilt after every argument, including those passed to super.
         Object[] data = constructData();
         chooser.updateTreeData(data);
    }
}
