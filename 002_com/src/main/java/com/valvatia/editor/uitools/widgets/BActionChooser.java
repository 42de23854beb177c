package com.valvatia.editor.uitools.widgets;

import com.valvatia.editor.uitools.widgets.dialogs.AssignmentDialog;
import com.valvatia.editor.uitools.widgets.dialogs.CommentDialog;
import com.valvatia.editor.uitools.widgets.dialogs.ConditionalActionDialog;
import com.valvatia.editor.uitools.widgets.dialogs.MethodArgsDialog;
import com.valvatia.editor.uitools.widgets.dialogs.ReturnDialog;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.MethodInfoHelper;
import com.valvatia.webapp.util.WebAppUIHelper;

import java.awt.Frame;
import java.util.List;

import javax.swing.JDialog;

/**
 * @fname showMethodsWithArguments
 * @fdesc true if methods with arguments should be listed
 * @fargtype Boolean
 * @fargreq false
 * @finstance false
 *
 * @fname showTypePrefix
 * @fdesc true if actions should be uniquely identified by adding their type prefix
 * @fargtype Boolean
 * @see com.valvatia.webapp.util.WebAppUIHelper#getCategorizedActions
 * @fargreq false
 * @finstance false
 *
 * @fname showSpecialActions
 * @fdesc true if special actions should be shown as "choices" in the tree
 * @fargtype Boolean
 * @fargreq false
 * @finstance true
 *
 * @fname AcceptanceFilter
 * @fdesc an AcceptanceFilter for limiting selectable values
 * @fargtype Object
 * @fargreq false
 */
public class BActionChooser extends BTextFieldChooser {

    /**
     * Order matters: initialize, getChooserActionData and chooserGetValue pick entries by index (0
     * Return, 1 Assignment, 2 If, 3 Else, 4 EndIf, 5 Comment).
     */
    private static String[] specialList = {
        "Special/Return",
        "Special/Assignment",
        "Special/Conditional/If",
        "Special/Conditional/Else",
        "Special/Conditional/EndIf",
        "Special/Comment"
    };
    public static final String HELP_DIR = "factory/product_documentation/designer/";

    /**
     * Tree paths of the special entries, shared by all instances and built once in initialize;
     * updateTextField dereferences them, so it must not run before the first initialize.
     */
    private static List returnPath = null;
    private static List assignmentPath = null;
    private static List conditionalIfPath = null;
    private static List conditionalElsePath = null;
    private static List conditionalEndIfPath = null;
    private static List commentPath = null;


    boolean useSpecialActions = true;
    boolean useTypePrefix = false;
    boolean useCategories = true;
    boolean useArguments = false;
    boolean useIndirectReferencePicker = false;
    String args = null;
    private WebAppUIHelper.AcceptanceFilter filter = null;


    /**
     * Creates a BActionChooser
     */
    public BActionChooser() {
        super("com/valvatia/images/actionchooser.gif", true,
                "Click to choose an Action");
    }


    /**
     * Initializes the chooser widget
     */
    protected void initialize() {
        super.initialize();
        // All six paths are assigned together, so testing one is enough.
        if (returnPath == null) {
            returnPath = ChooserUtil.convertStringToPath(specialList[0]);
            assignmentPath = ChooserUtil.convertStringToPath(specialList[1]);
            conditionalIfPath = ChooserUtil.convertStringToPath(specialList[2]);
            conditionalElsePath = ChooserUtil.convertStringToPath(specialList[3]);
            conditionalEndIfPath = ChooserUtil.convertStringToPath(specialList[4]);
            commentPath = ChooserUtil.convertStringToPath(specialList[5]);
        }

        String title = "Select Action";
        chooser.setTitle(title);
        chooser.setHelp(HELP_DIR + "action_chooser.htm");
        chooser.setDirectoriesFirst(true);
        chooser.initialize(getChooserActionData());
    }


    /**
     * Code called everytime the button is pushed.
     */
    public void chooserHandleActionPerformed() {
        // Title, help and tree are rebuilt on every press because setArgument may have changed the
        // flags since initialize.
        chooser.setTitle(getChooserTitleText());
        chooser.setHelp(getChooserHelpPage());
        chooser.updateTreeData(getChooserActionData());
    }


    /**
     * Constructs and returns the data set used by the chooser
     */
    protected Object[] getChooserActionData() {
        WebApp wa = WidgetUtil.getWebApp(context);
        if (wa == null) {
            // Without a WebApp the tree is empty rather than null.
            return new Object[0];
        }
        
        WebAppUIHelper wah = getUIHelper();
        List data;
        // The reference picker takes precedence; useCategories and useArguments are then ignored
        // for the data.
        if (useIndirectReferencePicker) {
            data = wah.getReferences();
        } else {
            // The helper receives the negation, so showMethodsWithArguments=true passes false.
            data = useCategories ? wah.getCategorizedActions(!useArguments) :
                wah.getActions(!useArguments);
        }
        
        // The six special entries are appended after the helper's entries, in specialList order.
        if (useSpecialActions) {
            data.add(specialList[0]);
            data.add(specialList[1]);
            data.add(specialList[2]);
            data.add(specialList[3]);
            data.add(specialList[4]);
            data.add(specialList[5]);
        }


        Object[] dataArray = data.toArray();
        for (int i = 0; i < dataArray.length; i++) {
            // Dots become tree path separators, e.g. "a.b" becomes "a/b"; every entry must be a
            // String or the cast fails.
            dataArray[i] = ((String)dataArray[i]).replace('.', '/');
        }

        return dataArray;
    }


    /**
     * Creates a UI helper for the current WebApp, applying the acceptance filter if set
     */
    protected WebAppUIHelper getUIHelper() {
        WebApp wa = WidgetUtil.getWebApp(context);
        if (wa == null) {
            return null;
        }

        WebAppUIHelper helper = new WebAppUIHelper(wa);
        if (helper == null) {
            return null;
        }

        if (filter != null) {
            helper.setAcceptanceFilter(filter);
        }
        return helper;

    }

    /**
     * Gives "Select Value for URL", "Select Action Without Arguments" or "Select Action".
     */
    protected String getChooserTitleText() {
        String title = "Select Action";
        if (useIndirectReferencePicker) {
            title = "Select Value for URL";
        }  else if (!useArguments) {
            title += " Without Arguments";
        }
        return title;
    }


    protected String getChooserHelpPage() {
        if (useIndirectReferencePicker) {
            return HELP_DIR + "reference_chooser.htm";
        }
        return HELP_DIR + "action_chooser.htm";
    }


    /**
     * Provides a hook for setting arbitrary named arguments
     * @param name name of argument
     * @param value value of argument
     */
    public void setArgument(String name, Object value) {
        // A name handled by WidgetUtil returns at once; every other name also reaches
        // super.setArgument, including those handled here.
        if (WidgetUtil.setArgument(this, name, value)) {
            return;
        } else if (name.equalsIgnoreCase("showMethodsWithArguments")) {
            // Only the exact lowercase text "true" enables a flag; a null value throws.
            useArguments = "true".equals(value.toString());
        } else if (name.equalsIgnoreCase("showTypePrefix")) {
            useTypePrefix = "true".equals(value.toString());
        } else if (name.equalsIgnoreCase("showSpecialActions")) {
            useSpecialActions = "true".equals(value.toString());
        } else if (name.equalsIgnoreCase("useIndirectReferencePicker")) {
            useIndirectReferencePicker = "true".equals(value.toString());
        } else if (name.equalsIgnoreCase("AcceptanceFilter")) {
            // The value must be an AcceptanceFilter or the cast throws.
            filter = (WebAppUIHelper.AcceptanceFilter)value;
        } else if (name.equalsIgnoreCase("args")) {
            args = value.toString(); 
        }

        super.setArgument(name, value);
    }


    /**
     * Handles the update of the textfield by the chooser
     * @see BTextFieldChooser
     * @param nodes the list of nodes to format
     */
    public void updateTextField(Object[] nodes) {
        if (nodes != null) {
            // Special nodes are matched first, in specialList order; each dialog gets the current
            // text and args.
            if (ChooserUtil.compareNodes(nodes, returnPath.toArray())) {
                Frame f = ChooserUtil.getFrameForComponent(this);
                JDialog dReturn = new ReturnDialog(f, textField.getText(),
                        this, args);
                dReturn.pack();
                dReturn.setLocationRelativeTo(this);
                dReturn.show();
            } else if (ChooserUtil.compareNodes(nodes,
                        assignmentPath.toArray())) {
                Frame f = ChooserUtil.getFrameForComponent(this);
                JDialog dAssign = new AssignmentDialog(f, textField.getText(),
                        this, args);
                dAssign.pack();
                dAssign.setLocationRelativeTo(this);
                dAssign.show();
            } else if (ChooserUtil.compareNodes(nodes,
                        conditionalIfPath.toArray())) {
                Frame f = ChooserUtil.getFrameForComponent(this);
                JDialog dCondAction = new ConditionalActionDialog(f,
                        textField.getText(), this, args);
                dCondAction.pack();
                dCondAction.setLocationRelativeTo(this);
                dCondAction.show();
            } else if (ChooserUtil.compareNodes(nodes,
                        conditionalElsePath.toArray())) {
                // Else and EndIf need no dialog, so the text is written directly and the chooser
                // closes.
                textField.setText("Conditional!ELSE");
                chooser.getDialog().setVisible(false);
                chooserRequestFocus();
            } else if (ChooserUtil.compareNodes(nodes,
                        conditionalEndIfPath.toArray())) {
                textField.setText("Conditional!ENDIF");
                chooser.getDialog().setVisible(false);
                chooserRequestFocus();
            } else if (ChooserUtil.compareNodes(nodes, commentPath.toArray())) {
                Frame f = ChooserUtil.getFrameForComponent(this);
                JDialog dComment = new CommentDialog(f, textField.getText(),
                        this);
                dComment.pack();
                dComment.setLocationRelativeTo(this);
                dComment.show();
            } else {
                String formattedAction = null;
                if (useIndirectReferencePicker) {
                    formattedAction = BIndirectValue.formatSelectedReference(nodes);
                } else {
                    formattedAction = formatSelectedReference(nodes);
                }
                
                // A Method action that takes arguments opens the arguments dialog.
                if ((formattedAction != null) && formattedAction.startsWith("Methods")) {
                    // A "Methods" prefix is present only when formatSelectedReference kept the
                    // category, i.e. useCategories equals useTypePrefix: "Methods ! foo" gives
                    // method "foo".
                    int methodIndex = formattedAction.indexOf('!');
                    if (methodIndex != -1) {
                        String method = formattedAction.substring(methodIndex + 1).trim();
                        String[] argTypes = getMethodArgumentTypes(method);
                        // A method without argument types falls through and is written as plain
                        // text.
                        if (argTypes.length > 0) {
                            Frame f = ChooserUtil.getFrameForComponent(this);
                            JDialog dMethodArgs = new MethodArgsDialog(f, this, method, textField.getText(), argTypes, args);
                            dMethodArgs.pack();
                            dMethodArgs.setLocationRelativeTo(this);
                            dMethodArgs.show();
                            // Returns without setting the text or hiding the chooser dialog.
                            return;
                        }
                    }
                }

                textField.setText(formattedAction);
                chooser.getDialog().setVisible(false);
                chooserRequestFocus();
            }
        }
    }

    
    protected void insertTextField(Object[] nodes) {
        updateTextField(nodes);
    }


    /**
     * Formats the passed nodes as a reference to supply to the textfield
     * @param nodes an array of Strings to construct the reference from
     */
    protected String formatSelectedReference(Object[] nodes) {
        // Node 0 is skipped. The first component is joined with " ! ", later ones with ".", e.g.
        // [root, Methods, a, b] gives "Methods ! a.b" with the type prefix, or "a.b" without it.
        String s = "";
        for (int i = 1; i < nodes.length; i++) {
            String component = nodes[i].toString();
            boolean isSpecial = component.equals("Assignment") ||
                component.equals("Return");
            // The first component is dropped when useCategories differs from useTypePrefix, unless
            // it is named Assignment or Return; Comment nodes are dropped at any depth.
            if (i == 1 && !isSpecial && useCategories != useTypePrefix) {
                // do nothing -- the category name is left out of the selected value
            } else if (component.equals("Comment")) {
                // the comment node adds nothing to the reference
            } else {
                s += nodes[i].toString();
                if (i < nodes.length - 1) {
                    if (i == 1) {
                        s += " ! ";
                    } else {
                        s += ".";
                    }
                }
            }
        }
        return s;
    }


    /**
     * Get the value of the chooser (the current value of the text field)
     * @return Object[] an array of strings identifying the node in the chooser
     */
    public Object[] chooserGetValue() {
        String value = getStringData().trim();
        if (value == null) {
            value = "";
        }
        // Text starting with "//" selects the Comment node.
        if (value.startsWith("//")) {
            value = specialList[5];
        } else {
            int bangIndex = value.indexOf('!');
            // Without '!', an action of type 1 goes under Pages, anything else under Methods with
            // any "(...)" stripped, e.g. "foo(1,2)" gives "Methods/foo".
            if (bangIndex < 0) {
                WebApp webApp = WidgetUtil.getWebApp(context);
                int type = webApp.getActionType(value);
                if (type == 1) {
                    value = "Pages/" + value;
                } else {
                    int argIndex = value.indexOf('(');
                    if (argIndex == -1) {
                        value = "Methods/" + value;
                    } else {
                        value = "Methods/" + value.substring(0, argIndex);
                    }
                }
            } else if (bangIndex == 0) {
                String condAction = value.substring(1);
                if (condAction.startsWith("IF")) {
                    value = specialList[2];
                } else if (condAction.equals("ELSE")) {
                    value = specialList[3];
                } else if (condAction.equals("ENDIF")) {
                    value = specialList[4];
                }
            } else {
                // "Assignment!x" gives "Special/Assignment".
                value = "Special/" + value.substring(0, bangIndex);
            }
            // Dots become slashes to match the separators used in the tree data.
            value = value.replace('.', '/');
        }

        List l = ChooserUtil.convertStringToPath(value);
        if (l != null) {
            return l.toArray();
        }
        return null;
    }


    /**
     * Sets the value of the chooser
     * @param value an array of strings identifying the node in the chooser
     * @param isLeaf whether the selected node is a leaf
     */
    public void chooserSetValue(Object[] value, boolean isLeaf) {
        // Nodes rejected by the shared reference rule are ignored.
        if (!BIndirectValue.isSelectableReference(value, isLeaf)) {
            return;
        }
        super.chooserSetValue(value, isLeaf);
    }


    /**
     * Return an array of String objects representing the arguments of the method
     * @param methodName the name of the method
     */
    private String[] getMethodArgumentTypes(String methodName) {
        WebApp webApp = WidgetUtil.getWebApp(context);
        MethodInfoHelper methodInfo =
            new MethodInfoHelper(webApp, methodName,
                                 MethodInfoHelper.SMALLEST_LJO_PARAM_SET);
        String[] types = methodInfo.getArgumentTypes();
        // A null result becomes an empty array so callers can test length.
        if (types == null) {
            return new String[0];
        }
        return types;
    }    
    
}
