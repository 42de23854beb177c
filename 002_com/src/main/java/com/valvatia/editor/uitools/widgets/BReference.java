package com.valvatia.editor.uitools.widgets;

import com.valvatia.editor.Editor;
import com.valvatia.editor.EditorFactory;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.WebAppUIHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * BReference is a widget that can be toggled between a standard (alternate)
 * widget and a BTextField which is used to hold an indirect reference. A
 * pushbutton toggles between the alternate editor and a
 * reference editor. The default alternate editor is a BTextField. This can be changed by specifying its
 * definition in an "Editor" attribute set from within the page definition XML.
 */
public class BReference
extends AbstractJPanelWidget
implements NonStringWidget, FocusListener, ActionListener, IChooser
{

    /**
	 * Standard resource name for the button icon
	 */
    public final static String REFERENCE_ICON = "com/valvatia/images/referencechooser.gif";

    public final static String ALTERNATE_ICON = "com/valvatia/images/revertinput.gif";

    public final static String REFERENCE_TOOLTIP = "Click to choose an indirect reference";
    public final static String BTEXTFIELD_MULTISELECT_TOOLTIP = "Click to choose multiple selections";
    public final static String SELECT_SCHEMA_TOOLTIP = "Click to choose a schema";
    public final static String MULTI_SELECT_SCHEMA_TOOLTIP = "Click to choose multiple schemas";

    protected Chooser referenceEditorButton;
    protected BTextField referenceEditor;
    protected JButton alternateEditorButton;
    protected Component alternateEditor;
    /**
     * True while innerPanel (revert button plus reference field) fills the center slot. getValue
     * and setValue read or write the reference text only while it is set.
     */
    protected boolean bReferenceEditorActive;
    /**
     * Set when the chooser was opened from the alternate editor. While set, chooserRequestFocus
     * drops back to the alternate editor instead of staying in reference mode.
     */
    protected boolean bCancelReferenceOnEscape;
    /**
     * Holds arguments that arrive before the "Editor" definition. saveEditor replays them and then
     * clears this map.
     */
    protected Map pendingArguments;
    private boolean bTextHadFocus;
    /**
     * Caret and selection of referenceEditor are saved on focus loss. updateTextField restores
     * them, so a chosen reference replaces what the user had selected.
     */
    int caretPosition = 0;
    int selectionStart = 0;
    int selectionEnd = 0;
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel innerPanel = new JPanel();
    BorderLayout borderLayout2 = new BorderLayout();
    /**
     * Shared by all instances. It stays null if loading fails, and the next constructor tries
     * again.
     */
    private static ImageIcon alternateIcon = null;
    private static final Dimension minSize = new Dimension(300, 25);

    /**
     * Constructor for BReference
     */
    public BReference()
    {
        super();
        referenceEditorButton = new Chooser(REFERENCE_ICON, REFERENCE_TOOLTIP);

        referenceEditor = new BTextField();
        alternateEditorButton = new JButton();
        alternateEditor = null;

        bReferenceEditorActive = false;
        bCancelReferenceOnEscape = false;

        pendingArguments = null;
        bTextHadFocus = false;
        borderLayout1.setHgap(0);
        this.setLayout(borderLayout1);
        if(alternateIcon==null) loadIcon();
        Chooser.prepareButton(alternateEditorButton, alternateIcon, "Click to exit 'Indirect Reference' mode and return to the original widget");

        alternateEditorButton.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    toggleEditor(false);
                }
            }
            );

        borderLayout2.setHgap(0);
        innerPanel.setLayout(borderLayout2);
        innerPanel.add(alternateEditorButton, BorderLayout.WEST);
        // innerPanel is built only once, here. toggleEditor(true) swaps it into the center slot.
        innerPanel.add(referenceEditor, BorderLayout.CENTER);

        setMinimumSize(minSize);



    }

    /**
     * Get the value of the widget.
     * When the reference editor is active, the raw reference text is returned;
     * otherwise the value of the alternate editor is returned.
     */
    public Object getValue ()
    {
        Object oData = null;
        if (bReferenceEditorActive)
        {
            if (referenceEditor != null)
            {
                oData = referenceEditor.getText ();
            }
        }
        else
        {
            if (alternateEditor != null)
                if (alternateEditor instanceof NonStringWidget)
                {
                    oData = ((NonStringWidget)alternateEditor).getValue();
                }
                else
                {
                    if (alternateEditor instanceof Widget)
                    {
                        oData = ((Widget)alternateEditor).getStringData();
                    }
                }
        }

        return oData;
    }

    /**
     * Set the string representation
     */
    public void setValue (Object data)
    {
        if (referenceEditor != null && data instanceof String)
        {
            String s = data.toString();
            // A string starting with "${" is taken as an indirect reference and shown in reference
            // mode. Any other value goes to the alternate editor.
            if (s.startsWith("${"))
            {
                referenceEditor.setText (s);
                toggleEditor(true);
                return;
            }
        }

        // This yields null from getValue if the alternate editor is neither NonStringWidget nor
        // Widget.
        if (alternateEditor != null)
        {
            if (alternateEditor instanceof NonStringWidget)
            {
                ((NonStringWidget)alternateEditor).setValue(data);
            }
            else
            {
                if (alternateEditor instanceof Widget)
                {
                    ((Widget)alternateEditor).setStringData( data != null ? data.toString() : null);
                }
            }
        }

        // toggleEditor(false) adds and invalidates alternateEditor, so this needs saveEditor to
        // have created one.
        toggleEditor(false);
    }


    /**
     * Toggle the active editor
     */
    protected void toggleEditor (boolean bReferenceActive)
    {
        // The chooser button always stays WEST. The center holds either innerPanel or
        // alternateEditor, never both.
        removeAll();
        add (referenceEditorButton, BorderLayout.WEST);

        if (bReferenceActive)
        {
            // Reference mode uses a fixed 300x25. Alternate mode uses width 200 with the alternate
            // editor's height.
            this.setPreferredSize(this.minSize);
            add(innerPanel, BorderLayout.CENTER);

            alternateEditorButton.setBorderPainted(false);

            innerPanel.invalidate();
        }
        else
        {
            this.setPreferredSize(this.getDefaultSize());
            add (alternateEditor, BorderLayout.CENTER);
            alternateEditor.invalidate();
        }

        bReferenceEditorActive = bReferenceActive;
        // The layout must be recomputed and repainted because components were swapped after
        // display.
        this.invalidate();
        this.validate();
        this.repaint();
    }


    /**
     * Perform an action when an argument is received from the XML
     */
    protected void useArgument(String name, Object oValue)
    {
        // Null is stored as an empty string, so pendingArguments never holds null values.
        if (oValue == null)
            oValue = "";

        if (name.equalsIgnoreCase("Editor"))
        {
            if (oValue != null && oValue instanceof IXml)
            {
                saveEditor((IXml)oValue);

                // Re-pick the mode from the value the new editor now carries. A non-String value
                // leaves the mode that saveEditor set.
                Object v = getValue();
                if (v != null && v instanceof String)
                {
                    String s = (String)v;
                    if (s.startsWith("${"))
                        toggleEditor(true);
                    else
                        toggleEditor(false);
                }
            }
        }
        else
        {
            if (pendingArguments == null)
                pendingArguments = new HashMap ();

            pendingArguments.put(name, oValue);

            // Every pending argument is reapplied on each call, not only the new one.
            if (alternateEditor != null && alternateEditor instanceof Editor)
                EditorFactory.applyArguments(pendingArguments, (Editor)alternateEditor);
        }
    }


    /**
     * Process editor attribute set to create the standard editor
     */
    protected void saveEditor(IXml node)
    {
        // Read before alternateEditor is replaced, so the value can be copied into the new editor.
        Object currentValue = getValue();

        Editor editor = EditorFactory.createEditor(node);
        // A null editor, or one that is not a Component, leaves the current alternate editor in
        // place.
        if (editor == null || !(editor instanceof Component))
            return;

        alternateEditor = (Component)editor;
        Widget widget = null;

        if (alternateEditor instanceof Widget)
        {
            widget = (Widget)alternateEditor;
            addSubWidget(widget);
        }

        // Set arguments from XML
        EditorFactory.applyArguments (EditorFactory.getArguments(node), editor);

        // Set arguments received before definition
        if (pendingArguments != null)
        {
            EditorFactory.applyArguments(pendingArguments, editor);
            pendingArguments = null;
        }

        if (widget != null)
        {
            widget.addActionListener(this);
            // The value is carried over as a string. A non-Widget editor starts without it.
            if (currentValue != null)
                widget.setStringData(currentValue.toString());
        }

        // Action-only widgets get no focus listener
        if (!(alternateEditor instanceof ActionOnlyWidget))
            alternateEditor.addFocusListener(this);

        // In reference mode the new editor stays hidden until the user toggles back.
        if (!bReferenceEditorActive)
            toggleEditor(false);

    }



    /**
     * Initialization after context is set
     */
    protected void initialize()
    {
        super.initialize();
        WebApp wa = WidgetUtil.getWebApp(context);

        // Without a WebApp the chooser is never filled and no default editor is created.
        if (wa == null)
            return;

        WebAppUIHelper wah = new WebAppUIHelper(wa);
        Object data[] = wah.getReferences().toArray();

        // Replace "." with "/" in the reference names
        for (int i = 0; i < data.length; i++)
        {
            // For example, "a.b.c" becomes "a/b/c". Every reference must be a String.
            data[i] = ((String)data[i]).replace('.', '/');
        }

        referenceEditorButton.setTitle("Reference Chooser");
        referenceEditorButton.setClient(this);
        referenceEditorButton.initialize(data);

        referenceEditor.addFocusListener(this);

        // The default alternate editor is a BTextField. A later "Editor" argument replaces it
        // through saveEditor.
        IXml node = XmlUtil.create ("Editor");
        node.setAttribute("JavaClass", "com.valvatia.editor.uitools.widgets.BTextField");
        saveEditor(node);
        toggleEditor(true);
    }




    /**
     * This method identifies the default size to use for the widget:
     * a width of 200 and the alternate editor's preferred height.
     * The result is also set as the preferred size.
     *
     * @return A preferred (w,h) dimension for the widget.
     *
     */
    public Dimension getDefaultSize()
    {
        // Besides returning the size, this also sets it as preferred size. A 500x25 alternate
        // editor gives 200x25.
        Dimension d = alternateEditor.getPreferredSize();
        int h = d.height;
        int w = 200;

        d.setSize(w, h);
        this.setPreferredSize(d);
        return d;
    }

    /**
     * Actions from the alternate editor are forwarded to this widget's listeners.
     */
    public void actionPerformed(ActionEvent e)
    {
        fireActionEvent();
    }

    public void focusGained(FocusEvent e)
    {
        if (e.getComponent() == referenceEditor)
        {
            bTextHadFocus = true;
            BIndirectValue.smartSelect(referenceEditor);
        }

        super.focusGained(e);
    }

    public void focusLost(FocusEvent e)
    {
        if (e.getComponent() == referenceEditor)
        {
            caretPosition = referenceEditor.getCaretPosition();
            selectionStart = referenceEditor.getSelectionStart();
            selectionEnd = referenceEditor.getSelectionEnd();
        }

        super.focusLost(e);
    }

    protected void updateTextField(Object[] nodes)
    {
        // Format the reference or format a set of references
        //
        String s = BIndirectValue.formatSelectedReference(nodes);

        // The caret must be set first, because setCaretPosition clears any selection. The saved
        // selection is then reapplied and replaced.
        referenceEditor.setCaretPosition(caretPosition);
        referenceEditor.setSelectionStart(selectionStart);
        referenceEditor.setSelectionEnd(selectionEnd);

        referenceEditor.replaceSelection(s);
        BIndirectValue.smartSelect(referenceEditor);
    }

    /* ****************  IChooser methods ************** */

    public Object[] chooserGetValue()
    {
        // Convert the current string data into a path
        List l = ChooserUtil.convertStringToPath(getStringData());
        if(l!=null) return l.toArray();
        else return null;
    }



    public void chooserSetValue(Object[] nodes, boolean isLeafOnly)
    {

        // Update the text field with the selected reference
        //
        updateTextField(nodes);

        // Hide the dialog
        //
        referenceEditorButton.getDialog().setVisible(false);

        // A completed choice keeps reference mode. chooserRequestFocus no longer reverts to the
        // alternate editor.
        bCancelReferenceOnEscape = false;
        referenceEditor.requestFocus();
    }


    public void chooserRequestFocus()
    {
        // The chooser was opened from alternate mode and closed without a choice, so return to the
        // alternate widget.
        if (bCancelReferenceOnEscape)
        {
            toggleEditor(false);
            alternateEditor.requestFocus();
        }
        else
        {
            referenceEditor.requestFocus();
        }
    }


    // Select the current contents of the field
    //
    public void chooserSelectAll()
    {
        referenceEditor.selectAll();
        // Saving the full-text selection makes the next chosen reference replace all existing
        // text.
        caretPosition = referenceEditor.getCaretPosition();
        selectionStart = referenceEditor.getSelectionStart();
        selectionEnd = referenceEditor.getSelectionEnd();
        bTextHadFocus = false;
    }

    // Return whether the reference text field had focus
    //
    public boolean chooserClientHadFocus()
    {
        return bTextHadFocus;
    }

    // If activating from an alternate widget property, always highlight
    // all of the text
    //
    public void chooserHandleActionPerformed()
    {
        // When opened from the alternate editor, all text is selected and the flag is set, so
        // closing without a choice reverts.
        if (!bReferenceEditorActive)
        {
            chooserSelectAll();
            bCancelReferenceOnEscape = true;
        }
        else
        {
            bCancelReferenceOnEscape = false;
        }

        toggleEditor(true);
    }

    /* ****************  End IChooser methods ************** */

    private void loadIcon() {
        try{
            // Any failure here is only reported on stderr. alternateIcon then stays null.
            alternateIcon = new ImageIcon(getClass().getClassLoader().getResource(this.ALTERNATE_ICON));
        }catch(Exception e){
            System.err.println("Unable to load Reference Chooser Revert button icon.");
        }
    }
}
