package com.valvatia.editor.uitools.widgets;

import com.valvatia.BSConfig;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.plaf.basic.BasicBorders;

/**
 * The FileChooser is basically a panel that contains a text field showing the currently selected file
 * and a button which, when clicked, opens a standard Swing JFileChooser dialog. When a file is chosen by
 * the user, the text field of the FileChooser gets updated with the new filename.
 *
 * Note that the text field can also be manipulated directly.
 */

public class FileChooser extends AbstractJPanelWidget implements Widget, FocusListener
{
    /**
     * Shared by all instances and loaded on the first initialize. It stays null if loading fails,
     * so the load is tried again by the next instance.
     */
    private static ImageIcon icon = null;

    private BTextField textField;
    private JButton button;
    private File file;

    protected int fileSelectionMode = JFileChooser.FILES_ONLY;
    private String initialPath = BSConfig.getHomedir();

    /**
     * Arguments that useArgument does not handle go to this helper, which builds and shares the
     * JFileChooser.
     */
    FileMakerButton.FileChooserHelper helper = new FileMakerButton.FileChooserHelper();

    /**
        * Returns the currently chosen File (directory or plain file),
        * or null if none has been set.
        */
    public File getFile()
    {
        return file;
    }

    public void setFile(File f)
    {
        this.file = f;
    }

    protected void initialize()
    {
        textField = new BTextField();
        textField.setContext(context);

        // we put the context of this component into the textField so you can
        // figure out where this text field is
        textField.addFocusListener(this);
        // The panel carries the text-field border instead, so the field and button look like one
        // control.
        textField.setBorder(null);

        button = new JButton();
        if (icon == null) loadIcon();
        Chooser.prepareButton(button, icon, "Click to choose a file");

        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                fileChooserActionPerformed(e);
            }
        });

        // FileChooser compositing layout
        this.setLayout(new BorderLayout());
        this.setBorder(BasicBorders.getTextFieldBorder());
        this.add(textField, BorderLayout.CENTER);
        this.add(button, BorderLayout.EAST);
    }

    /**
     * A null value leaves file unchanged and shows empty text. The relative retry uses the raw
     * value, not toFilePath(value). If neither path exists, file keeps the non-existent first
     * path.
     */
    public void setStringData(String value)
    {
        if (value != null)
        {
            file = new File(toFilePath(value));

            // first, verify whether or not file exists
            // if it doesn't, try it as a path relative to the initial browse path
            if (!file.exists())
            {
                File relative = new File(getInitialBrowsePath(), value);
                if (relative.exists()) file = relative;
            }
        }
        if (value == null)
        {
            value = "";
        }
        textField.setStringData(value);
    }

    public String getStringData()
    {
        return textField.getStringData();
    }

    /**
     * InitialPath and rootDirectory both set the same field. allowDirectorySelection can only
     * widen the mode; false leaves it unchanged. value must be non-null.
     */
    protected void useArgument(String name, Object value)
    {
        if (name.equalsIgnoreCase("InitialPath"))
        {
            initialPath = value.toString();
        }
        else if (name.equalsIgnoreCase("rootDirectory"))
        {
            initialPath = value.toString();
        }
        else if (name.equalsIgnoreCase("allowDirectorySelection"))
        {
            Boolean allow = Boolean.valueOf(value.toString());
            if (allow.booleanValue())
            {
                fileSelectionMode = JFileChooser.FILES_AND_DIRECTORIES;
            }
        }
        else
        {
            helper.setArgument(name, value);
        }
    }

    /**
        * whenever the file chooser button is pushed, we expect a browser to appear full of
        * files, and when the user makes a selection, the field should update
        * with that selection
        */
    public void fileChooserActionPerformed(ActionEvent e)
    {
        if (displayFileDialog())
        {
            // displayFileDialog has already set file; setStringData then resolves the displayed
            // form back into file.
            setStringData(toDisplay(file.toString()));
            // we need to call this to notify objects downstream that there is
            // new data now available
            processFocusEvent(new FocusEvent(this, FocusEvent.FOCUS_LOST));
        }
    }

    private boolean displayFileDialog()
    {
        // Passing fileSelectionMode here means the helper's own selectionMode argument is never
        // used by this widget.
        JFileChooser chooser = helper.getJFileChooser(fileSelectionMode);
        chooser.setCurrentDirectory(getBrowsePath());
        // A null approve text leaves the text set by the helper in place.
        int result = chooser.showDialog(null, null);
        if(result == JFileChooser.APPROVE_OPTION)
        {
            file = chooser.getSelectedFile();
            return true;
        }
        return false;
    }

    public Dimension getDefaultSize()
    {
        return new Dimension(500, 100);
    }

    //- Hooks for subclasses that need to override the behavior of the
    // Chooser components.
    protected String toFilePath(String displayValue) { return displayValue; }
    /**
     * Identity by default; a subclass overriding one hook needs the other to invert it, so that
     * setStringData(toDisplay(path)) finds the same file.
     */
    protected String toDisplay(String filePath) { return filePath; }

    protected File getInitialBrowsePath()
    {
        return new File(initialPath);
    }

    /**
     * A plain file here still works for setCurrentDirectory, since JFileChooser then opens its
     * parent directory.
     */
    protected File getBrowsePath()
    {
        if (file != null && file.exists())
        {
            return file;
        }
        else
        {
            return getInitialBrowsePath();
        }
    }


    /**
     * Any failure is swallowed and icon stays null.
     */
    private void loadIcon()
    {
        try
        {
            icon =
                new ImageIcon(getClass().getClassLoader().getResource("com/valvatia/images/filechooser.gif") );
        }
        catch (Exception e) {}
    }
}
