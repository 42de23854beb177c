/*
 * Static front end for simple user dialogs that passes every call to one replaceable
 * DialogProvider. The default provider shows Swing message, input and file-chooser dialogs.
 */
package com.valvatia.util;

import com.valvatia.BSConfig;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class Dialogs
{

	//  Message type constants matching those of JOptionPane.

	/**
	 * Used for error messages.
	 */
	public static int ERROR_MESSAGE = 0;
	/**
	 * Used for information messages.
	 */
	public static int INFORMATION_MESSAGE = 1;
	/**
	 * Used for warning message.
	 */
	public static int WARNING_MESSAGE = 2;

	/**
	 * Used for questions.
	 */
	public static int QUESTION_MESSAGE = 3;

	/**
	 * No icon is used.
	 */
	public static int PLAIN_MESSAGE = -1;

	/**
	 * Type used for <code>showFileDialog</code>.
	 */
	public static final int OPEN_DIALOG = 0;

	/**
	 * Type used for <code>showFileDialog</code>.
	 */
	public static final int SAVE_DIALOG = 1;

	/**
	 * Shared by all static methods, so replacing it changes every later dialog in the process.
	 */
	private static DialogProvider dialogProvider = new DefaultDialogProvider();

	protected Dialogs()
	{
	}

	public static void setDialogProvider(DialogProvider provider)
	{
		// The provider is stored as given; a null here makes later dialog calls throw
		// NullPointerException.
		dialogProvider = provider;
	}

	public static DialogProvider getDialogProvider()
	{
		return dialogProvider;
	}

	public static void messageBox(String message)
	{
		dialogProvider.messageBox(message);
	}

	public static Object showInputDialog(Object message, String title, int messageType, Object[] selectionValues, Object initialSelectionValue)
	{
		return dialogProvider.showInputDialog(message, title, messageType, selectionValues, initialSelectionValue);
	}

	public static File showFileDialog(String title, File initialSelection, int dialogType, String[] extensions, String[] typeDescriptions)
	{
		return dialogProvider.showFileDialog(title, initialSelection, dialogType, extensions, typeDescriptions);
	}

	public static interface DialogProvider
	{
		public void messageBox(String message);

		public Object showInputDialog(Object message, String title, int messageType, Object[] selectionValues, Object initialSelectionValue);

		public File showFileDialog(String title, File initialSelection, int dialogType, String[] extensions, String[] typeDescriptions);
	}

	public static class DefaultDialogProvider implements DialogProvider
	{
		public void messageBox(String message)
		{
			JOptionPane.showMessageDialog(null, message);
		}

		public Object showInputDialog(Object message, String title, int messageType, Object[] selectionValues, Object initialValue)
		{
			// The message type is passed to JOptionPane unchanged. No icon is given, so the look
			// and feel picks one from that type.
			return JOptionPane.showInputDialog(null, message, title, messageType, null, selectionValues, initialValue);
		}

		public File showFileDialog(String title, File initialSelection, int dialogType, final String[] extensions, final String[] typeDescriptions)
		{
			if (initialSelection == null)
			{
				// With no starting point, the chooser opens in the configured home directory.
				initialSelection = new File(BSConfig.getHomedirCanonical());
			}

			if (initialSelection.isDirectory())
			{
				String ext = (extensions.length == 0) ? "*" : extensions[0];
				initialSelection = new File(initialSelection, "*." + ext);
			}

			JFileChooser dlg = new JFileChooser(initialSelection);
			FileFilter filter =
				new FileFilter()
				{
					public boolean accept(File f)
					{
						// Directories always pass the filter so the user can still move between
						// folders.
						if (f.isDirectory())
						{
							return true;
						}
						for (int i = 0; i < extensions.length; i++)
						{
							String ext = extensions[i];

							// A leading '*' is dropped, so "*.txt" and ".txt" both become the same
							// suffix test on the file name.
							if (ext.charAt(0) == '*')
							{
								ext = ext.substring(1);
							}

							if (f.getName().endsWith(ext))
							{
								return true;
							}
						}
						return false;
					}

					public String getDescription()
					{
						String desc = "";
						// Joins the descriptions with ", "; for example, {"XML", "Text"} gives
						// "XML, Text".
						for (int i = 0; i < typeDescriptions.length; i++)
						{
							if (i > 0)
							{
								desc += ", ";
							}
							desc += typeDescriptions[i];
						}
						return desc;
					}
              };

			dlg.setFileFilter(filter);

			// A null or empty title keeps the chooser's default title.
			if (title != null && title.length() > 0)
			{
				dlg.setDialogTitle(title);
			}

			int rv;
			// Any type other than OPEN_DIALOG shows a save dialog.
			if (dialogType == OPEN_DIALOG)
			{
				rv = dlg.showOpenDialog(null);
			}
			else
			{
				rv = dlg.showSaveDialog(null);
			}

			// Cancel or an error in the chooser returns null instead of a file.
			if (rv == JFileChooser.APPROVE_OPTION)
			{
				return dlg.getSelectedFile();
			}

			return null;
		}
	}

}
