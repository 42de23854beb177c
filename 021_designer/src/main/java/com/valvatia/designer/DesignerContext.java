package com.valvatia.designer;

import com.valvatia.designer.eclipse.EclipseDesignerContext;
import com.valvatia.util.IXml;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

/**
 * Abstract designer services with a single shared instance; the instance is always an
 * EclipseDesignerContext, created on first request.
 */
public abstract class DesignerContext
{
	private static DesignerContext context;
	private String currentBuilderCategory;
	private String currentBuilder;
	private Point dialogPreferredSize;
	/** Set while a project's feature sets are being upgraded; resource changes are not acted on then. */
	private static boolean inUpgrade = false;

	/**
	 * ERROR is 4, not 3, so the non-zero severities 1, 2 and 4 each occupy a distinct bit.
	 */
	public static final int STATUS_OK = 0;
	public static final int STATUS_INFO = 1;
	public static final int STATUS_WARNING = 2;
	public static final int STATUS_ERROR = 4;

    /**
     * Delegates to the synchronized getContext so concurrent first calls still create only one
     * instance.
     */
    public static boolean inUpgrade()
    {
        return inUpgrade;
    }

    public static void setInUpgrade(boolean upgrading)
    {
        inUpgrade = upgrading;
    }

    public static DesignerContext getInstance()
	{
        return getContext();
    }

	/**
	 * Get the context instance, creating it lazily on first use.
	 */
    private static synchronized DesignerContext getContext()
	{
		if (context == null)
		{
			context = new EclipseDesignerContext();
		}
		return context;
	}

    public abstract void saveAllOpenProfileSets();
	public abstract void setStatusBar(String statusMessage);


	//Undo stack bounds.
	public int getUndoSize()
	{
		// Fixed bound of 10 entries; a subclass can override it to change the limit.
		return 10;
	}


	//Returns the unique identifier of the category of builders that are shown when the "Builders" dialog is opened.

	//This can be a string representing one of the builder categories or null if
	//all builders should be shown.

	public String getCurrentBuilderCategory()
	{
		return currentBuilderCategory;
	}

	//For remembering what category of builders was currently displayed last by the "Builders" dialog.

	//@param String A String that uniquely identifies the builder category to be shown by default,
	//		or null for all builders.

	public void setCurrentBuilderCategory(String currentCategory)
	{
		currentBuilderCategory = currentCategory;
	}

	/**
	 * @return The xml elements describing the user's builder palette
	 */
    public abstract IXml getUserBuilderPaletteData();

    /**
     * Store the xml element describing the user's builder palette.
     *
     * @param paletteData
     */
    public abstract void setUserBuilderPaletteData(IXml paletteData);

	public abstract void setHelpIDForControl(Control ctl,String context);

    /**
     * Override to provide information indicating that debugging info
     * should be displayed.
     *
     * @return True if debugging should be turned on.
     */
    public abstract boolean isDebugging();

    /**
     * Get the value of a debugging option.
     *
     * @param option A String of the option to check out
     * @return A String representation of the named option or null if that option has not been defined
     */
	public abstract String getDebugOption(String option);

    /**
     * Quickly determine if the main debugging flag is on and if so
     * determine if a specific option has been turned on.
     *
     * @param option The name of the option to check.
     * @return True if the two conditions are met
     * @see #getDebugOption
     */
    public boolean isDebuggingOption(String option)
	{
        // True only when debugging is on and the option's value parses as "true", ignoring case; a
        // null, undefined or any other value gives false.
        if (isDebugging())
		{
			String o= getDebugOption(option);
			if (o!=null)
			{
				if (Boolean.valueOf(o).booleanValue())
				{
					return true;
				}
			}
		}
        return false;
    }

    /**
     * Write a debug message to the debug output (System.out)
     * @param m
     */
	public void debugOut(String m)
	{
		if (isDebugging())
			System.out.println(m);
	}

    /**
     * Write a debug message to the debug out (System.out)
     *
     * <p>The message is only displayed when debugging is on and
     * the named debug option is enabled.</p>
     *
     * @param option The name of the option to check
     * @param m  The message to display
     */
	public void debugOut(String option, String m)
	{
		// Same two-step test as isDebuggingOption, so the message is printed only when debugging
		// is on and the option reads "true".
		if (isDebugging())
		{
			String o = getDebugOption(option);
			if (o!=null)
			{
				if (Boolean.valueOf(o).booleanValue())
					System.out.println(m);
			}
		}
	}
    public abstract void handleException(String msg, Throwable t);

	public abstract void logOK(String msg, Exception e);
	public abstract void logInfo(String msg, Exception e);
	public abstract void logWarning(String msg, Exception e);
	public abstract void logError(String msg, Exception e);
	public abstract void log(int sev, String msg, Exception e);

    /**
     * @return The ID of the current builder being accessed
     */
    public String getCurrentBuilder() {
        return currentBuilder;
    }

    /**
     * Store the ID of the current builder being accessed/modified
     *
     * @param currentBuilder The ID of the builder to store
     */
    public void setCurrentBuilder(String currentBuilder) {
        this.currentBuilder = currentBuilder;
    }


/**
 * Set the preferred size of the default Builders dialog.

 * For remembering the size of the Builders dialog so that it can be reopened with the same size each time it is opened.

 * @param dialogSize The initial size of the builder dialog, to be remembered for subsequent openings
 *                   of the dialog during this session.
 */
    public void setDialogPreferredSize(Point dialogSize) {
		// Keeps the given Point object itself, not a copy, so later changes to it show through;
		// null is stored as is and returned by the getter.
		dialogPreferredSize = dialogSize;
	}

/**
 * Get the preferred size of the default Builders dialog.

 * @return The preferred size of the Builders dialog.
 */
	public Point getDialogPreferredSize() {
		return dialogPreferredSize;
	}
}
