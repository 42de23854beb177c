/*
 * Runs on each action event: it builds the help file path from the configured HTML root, checks
 * that the file exists, and starts the browser executable with a file URL. A missing help file and
 * each launch problem get their own error dialog.
 */
package com.valvatia.editor.uitools.wrapper;

import com.valvatia.BSConfig;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JOptionPane;

/**
 * Opens a help file under the HTML root in the browser named by the
 * valvatia.designer.browserCommand system property. Every failure ends in an error dialog.
 */
public class WidgetHelpRequestListener implements ActionListener
{
    Component parent;
    String helpFileRelativePath;

    public WidgetHelpRequestListener(Component parent, String helpFileRelativePath)
    {
        this.parent = parent;
        this.helpFileRelativePath = helpFileRelativePath;
    }

    private String getBrowserTarget()
    {
        return System.getProperty("valvatia.designer.browserCommand");
    }

    private void launchHelp()
    {
        // A null result means the help file was not found on disk.
        String help = getHelpURL();
        if (help != null)
        {
            launchBrowser(help);
        }
        else
        {
            JOptionPane.showMessageDialog(parent, "Unable to locate help file '" + helpFileRelativePath + "'.",
                    "Help Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    private String getHelpURL()
    {
        String htmlDirectory = BSConfig.getHtmlRootDir();
        // The relative path is joined with a forward slash whatever the platform separator is.
        String path = htmlDirectory + "/" + helpFileRelativePath;
        String testpath = path;
        // The anchor is removed only for the existence check and kept in the URL; for
        // "a/b.htm#top" the check uses root + "/a/b.htm" and the URL ends in "a/b.htm#top".
        if (testpath.indexOf("#") != -1)
        {
            testpath = testpath.substring(0, testpath.indexOf("#"));
        }

        if ((new File(testpath)).exists())
        {
            // The file scheme prefix is added to the path as it stands, without encoding spaces or
            // other characters.
            path = "file:///" + path;
        }
        else
        {
            path = null;
        }
        return path;
    }

    private void launchBrowser(String url)
    {
        try
        {
            String browserPath = getBrowserTarget();
            // An unset or empty property is turned into an exception so it reaches the same error
            // dialog as other launch failures.
            if (browserPath == null || browserPath.length() < 1)
            {
                throw new Exception("No configuration setting for Browser found");
            }
            // The setting must be a path to an existing file; a bare command name that is only
            // found on the PATH fails this check.
            if (!(new File(browserPath)).exists())
            {
                throw new Exception("Browser " + browserPath + " not found");
            }
            // The array form passes the URL as a single argument without shell parsing, and exec
            // returns without waiting for the browser.
            Runtime.getRuntime().exec(new String[] { browserPath, url });
        }
        catch (Exception ex)
        {
            // Any failure, including those thrown above, is shown as a message containing the
            // exception text.
            JOptionPane.showMessageDialog(parent, "Unable to launch browser: " + ex.toString(), "Error",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Help is launched on the event thread, so a slow file check or process start briefly blocks
     * the UI.
     */
    public void actionPerformed(ActionEvent ev)
    {
        launchHelp();
    }
}
