package com.valvatia.editor.uitools.widgets;

import com.valvatia.BSConfig;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * File chooser rooted at the html root directory; it displays paths relative to that root, using
 * '/'.
 */
public class ServableContentChooser extends FileChooser {


    private final static String HTML_DIR = BSConfig.getHtmlRootDir();
    
	/**
	 * Converts the displayed text to a full path.  
	 * Relative paths are resolved against the html root. 
	 * If text contains an absolute path, runs as normal.
	 * 
	 * @param displayValue
	 */
    protected String toFilePath(String displayValue)
    {
        // Displayed paths use '/', so they are converted to the platform separator before the
        // absolute-path test.
        String fileName = displayValue.replace('/', File.separatorChar);
        File fullPath = new File(fileName);
        if (!fullPath.isAbsolute()
                || (fileName.startsWith(File.separator) && !fileName.startsWith(HTML_DIR) && !fullPath.exists()))
        {
            //stick html root in front of the name.
            if (!(fileName.startsWith("/") || fileName.startsWith("\\")))
                fileName = File.separator+fileName;
            fileName = HTML_DIR + fileName;
            fullPath = new File(fileName);
        }
        return fullPath.toString();
    }

    /**
     * Handles file selection mode "Directory" here; other arguments go to the superclass.
     */
    public void setArgument(String name, Object value)
    {
        // Generic arguments such as width or enabled are applied first. Any fileSelectionMode
        // value other than "Directory" leaves the mode unchanged.
        WidgetUtil.setArgument(this, name, value);
        if (name.equalsIgnoreCase("fileSelectionMode"))
        {
            if ("Directory".equalsIgnoreCase(value.toString()))
                fileSelectionMode = JFileChooser.DIRECTORIES_ONLY;
        }
        else 
            super.setArgument(name, value);
    }

    /**
     * Strips the html root from the front of the path for display.
     */
    protected String toDisplay(String filePath)
    {
        // This reverses toFilePath and keeps the leading separator: HTML_DIR + "\images\a.gif" is
        // shown as "/images/a.gif".
        if (filePath.startsWith(HTML_DIR))
            filePath = filePath.substring(HTML_DIR.length());
        return filePath.replace(File.separatorChar, '/');
    }
    
	protected java.io.File getInitialBrowsePath()
	{
        return new File(HTML_DIR);   
	}
}
