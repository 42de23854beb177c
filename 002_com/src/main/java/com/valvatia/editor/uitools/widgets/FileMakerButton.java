/*
 * A button that asks the user for a file: a click shows a JFileChooser set up by its
 * FileChooserHelper, and an approved choice is stored as an absolute path and passed on by firing
 * an action event. The button listens to its own action events, and a mouse press clears the
 * stored name first, so the dialog opens only while no name is stored. FileChooserHelper keeps
 * JFileChooser instances in a static map keyed by title, shared by all helpers. ExtensionFilter
 * limits the listing by file extension.
 */
package com.valvatia.editor.uitools.widgets;

import com.valvatia.BSConfig;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class FileMakerButton extends BButton implements ActionListener
{
    /**
     * Absolute path of the last approved file, or null after a mouse press; it also decides
     * whether an action event opens the dialog.
     */
    protected String filename = null;
    FileChooserHelper helper = new FileChooserHelper();
    boolean confirmOverwrite = false;

    public FileMakerButton()
    {
    	super();

    	try
    	{
            this.addActionListener(this);
            // mousePressed runs before the click's action event, so each mouse click opens the
            // dialog; only a mouse press resets the name, so an action fired another way while a
            // name is stored does nothing.
            this.addMouseListener(new MouseAdapter()
                    {
                            public void mousePressed(MouseEvent e)
                            {
                                    filename = null;
                            }
                    });
    	}
    	catch (Exception e)
    	{
            e.printStackTrace();
    	}
    }

    /**
     * The first handler that accepts the name wins: WidgetUtil, then confirmOverwrite, then the
     * helper's chooser settings; only names none of them accepts reach the superclass.
     */
    public void setArgument(String name, Object value)
    {
        if (WidgetUtil.setArgument(this, name, value))
        {
            // do nothing
        }
        else if (name.equalsIgnoreCase("confirmOverwrite"))
        {
            confirmOverwrite = WidgetUtil.getBoolean(value, true);
        }
        else if (! helper.setArgument(name, value))
        {
            super.setArgument( name, value );
        }
    }

    public String getStringData()
    {
        return filename;
    }

    public void setStringData(String value)
    {
        filename = value;
    }

    public void actionPerformed(ActionEvent e)
    {
        if(filename == null)
        {
            // The chooser may be a cached instance shared with other widgets of the same title, so
            // it reopens in the directory it last showed.
            JFileChooser chooser = helper.getJFileChooser();

            boolean chooseAgain=true;
            // The loop repeats only after the user answers No to the overwrite question;
            // cancelling the chooser or closing the question dialog ends it with no file chosen.
            while(chooseAgain)
            {
                chooseAgain = false;
                // Passing null as the button text keeps the approve text the helper has just set.
                int result = chooser.showDialog(null, null);
                if(result == JFileChooser.APPROVE_OPTION)
                {
                    File file = chooser.getSelectedFile();
                    if(file != null)
                    {
                        if(confirmOverwrite && file.exists())
                        {
                            StringBuffer message = new StringBuffer("Overwrite ");
                            message.append(file.getName());
                            message.append("?");
                            int confirmOverwriteResult = javax.swing.JOptionPane.showConfirmDialog(null, message.toString(), "Overwrite file?", javax.swing.JOptionPane.YES_NO_OPTION);
                            if (confirmOverwriteResult == javax.swing.JOptionPane.YES_OPTION)
                            {
                                chooseAgain=false;
                                // do nothing.  overwrite is fine.
                            }
                            else
                            {
                                // only an explicit "No" offers the chooser again
                                chooseAgain = (confirmOverwriteResult == javax.swing.JOptionPane.NO_OPTION);
                                file = null;
                            }
                        }
                        if (file != null)
                        {
                            filename = file.getAbsolutePath();
                            // If this listener is notified again, the filename now set makes that
                            // call return without opening a dialog.
                            fireActionPerformed(e);
                        }
                    }
                }
            }
        }
    }

    public static class FileChooserHelper
    {
        /**
         * Static, so choosers are shared across all helpers: the same title gives the same
         * JFileChooser, which keeps its current directory between uses.
         */
        private static HashMap choosers = new HashMap();
        protected String rootDirectory = BSConfig.getHtmlRootDir();
        protected String title = null;
        protected FileFilter filter = null;
        protected String approveButtonText = "Open";
        protected String approveButtonToolTipText = "Open File";
        protected int selectionMode = JFileChooser.FILES_ONLY;

        /**
         * Returns true when the name is one of the chooser settings, or false so the caller can
         * pass it on. Names are matched ignoring case, and a "filter" value that is neither a
         * FileFilter nor a String is refused.
         */
        public boolean setArgument(String name, Object value)
        {
            boolean result = true;
            if (name.equalsIgnoreCase("InitialPath"))
            {
                rootDirectory = value.toString();
            }
            else if (name.equalsIgnoreCase("rootDirectory"))
            {
                rootDirectory = value.toString();
                // Only rootDirectory expands this prefix, not InitialPath. Example:
                // "${valvatia.rootDirectory}web/img" becomes the HTML root dir + "/web/img" with
                // platform separators.
                final String valvatia_rootDirectory = "${valvatia.rootDirectory}";
                if (rootDirectory.startsWith(valvatia_rootDirectory))
                {
                    rootDirectory = rootDirectory.substring(valvatia_rootDirectory.length());
                    if (!rootDirectory.startsWith("/") && !rootDirectory.startsWith("\\"))
                        rootDirectory = "/" + rootDirectory;
                    rootDirectory = rootDirectory.replace('/', File.separatorChar);
                    rootDirectory = rootDirectory.replace('\\', File.separatorChar);
                    rootDirectory = BSConfig.getHtmlRootDir() + rootDirectory;
                }
            }
            else if (name.equalsIgnoreCase("title"))
            {
                title = value.toString();
            }
            else if (name.equalsIgnoreCase("approveButtonText"))
            {
                approveButtonText = value.toString();
            }
            else if (name.equalsIgnoreCase("approveButtonToolTipText"))
            {
                approveButtonToolTipText = value.toString();
            }
            else if (name.equalsIgnoreCase("filter") && value instanceof FileFilter)
            {
                filter = (FileFilter) value;
            }
            else if (name.equalsIgnoreCase("filter") && value instanceof String)
            {
                filter = new ExtensionFilter((String) value);
            }
            else if (name.equalsIgnoreCase("selectionMode"))
            {
                // The value must be a String; any text other than Files or Directories selects
                // both files and directories.
                String val = ((String) value).trim();
                if (val.equalsIgnoreCase("Files"))
                    selectionMode = JFileChooser.FILES_ONLY;
                else if (val.equalsIgnoreCase("Directories"))
                    selectionMode = JFileChooser.DIRECTORIES_ONLY;
                else
                    selectionMode = JFileChooser.FILES_AND_DIRECTORIES;
            }
            else
            {
                result = false;
            }
            return result;
        }

        /**
         * With a null title the map is never read, so each call builds a new chooser and stores it
         * under the null key. rootDirectory only matters when a chooser is created. Text, title
         * and mode are applied on every call, but a null filter leaves any filter the cached
         * chooser already has.
         */
        public JFileChooser getJFileChooser(int fileType)
        {
            JFileChooser chooser = null;
            if (title != null)
                chooser = (JFileChooser)choosers.get(title);
            if (chooser == null)
            {
                if (rootDirectory == null)
                        rootDirectory = BSConfig.getHomedirCanonical();

                chooser = new JFileChooser(rootDirectory);
                choosers.put(title, chooser);
            }

            chooser.setApproveButtonText(approveButtonText);
            chooser.setApproveButtonToolTipText(approveButtonToolTipText);
            chooser.setDialogTitle( title );
            chooser.setFileSelectionMode( fileType );

            if (filter != null)
            {
                chooser.setFileFilter(filter);
            }
            return chooser;
        }

        public JFileChooser getJFileChooser()
        {
            return getJFileChooser(selectionMode);
        }
    }

    /**
     * Accepts directories, so the user can browse, and files whose lowercase extension is in the
     * set.
     */
    public static class ExtensionFilter extends FileFilter
    {
        private Set set = new HashSet();
        private String description = "Filtered Files";

        /**
         * If the text holds "(...)", the whole text becomes the description and only the part
         * inside the brackets is read; otherwise the description stays "Filtered Files". Spaces,
         * commas, dots and asterisks all separate tokens, so "Images (*.gif, *.JPG)" gives {gif,
         * jpg} and "txt,xml" gives {txt, xml}.
         */
        public ExtensionFilter(String extensions)
        {
            // check if there is a description to this filter
            int start = extensions.indexOf('(');
            int end = extensions.indexOf(')');
            if (start != -1 && end > start)
            {
                description = extensions;
                // get the rest to tokenize over
                extensions = extensions.substring(start+1, end);
            }

            extensions = extensions.toLowerCase();
            StringTokenizer tok = new StringTokenizer(extensions, " ,.*", false);
            while (tok.hasMoreTokens())
            {
                // get the string and add it to the set
                set.add(tok.nextToken());
            }

            // now we have a set full of extension string
        }

        public boolean accept(File f)
        {
            boolean result = false;
            if (f.isDirectory())
            {
                result = true;
            }
            else
            {

                String name = f.getName();
                // Only the text after the last dot counts, so "a.tar.gz" checks "gz"; a name with
                // no dot is rejected.
                int pos = name.lastIndexOf('.');
                if (pos != -1)
                {
                    // we have an extension
                    String ext = name.substring(pos+1);
                    ext = ext.toLowerCase();
                    result = set.contains(ext);

                }
            }
            return result;
        }

        public String getDescription()
        {
            return this.description;
        }
    }
}
